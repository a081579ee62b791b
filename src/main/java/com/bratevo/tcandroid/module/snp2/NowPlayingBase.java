/*
 * Drives a now-playing screen for a music module: it inflates one layout, fills the song, artist,
 * album, time and format fields and the LCD, transport and option bars from the shared track,
 * status and play records held by pMain, and varies artwork, titles and icons by a numeric music
 * service type. Background work reaches the UI through the FromThread and show methods, which wrap
 * their work in Runnables handed to pMain.SetUiRunnable. The playInfo record is passed to
 * pMain.g_playInfo.Copy in onCreateView and onPause and compared field by field in onResume, which
 * then rebuilds the page, redraws status or reloads track text and artwork. The three title lines
 * marquee one after another through finishedTextScroll, a Timer and the mStartNextScroll handler.
 */
package com.bratevo.tcandroid.module.snp2;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.custom.CustomScrollTextView;
import com.bratevo.tcandroid.module.snp2.custom.CustomLCDPlayBar;
import com.bratevo.tcandroid.module.snp2.custom.CustomSNP2OptionBar;
import com.bratevo.tcandroid.module.snp2.custom.CustomTransportPlayBar;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_STATUS_INFO_DEZ;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_STATUS_INFO_MYM;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_STATUS_INFO_RHA;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_STATUS_INFO_VTU;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_TIME_INFO;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class NowPlayingBase extends SNP2Base implements View.OnClickListener, CustomScrollTextView.finishedTextScrollListener{
	protected TextView deviceName = null;
	/**
	 * Scrolling title views; they are looked up again by init after every inflate, so earlier
	 * references go stale after a rotation.
	 */
	private CustomScrollTextView song = null;
	private CustomScrollTextView artist = null;
	private CustomScrollTextView album = null;
	/**
	 * Null until init finds them; the status setters below check for null so they can run before
	 * init or after it fails.
	 */
	public CustomLCDPlayBar LCDPlayBar  = null;
	public CustomTransportPlayBar TransPortBar  = null;
	
	/**
	 * Fallback drawable picked by initArtWork from mTypeNowPlaying; updateArtwork decodes it
	 * whenever it gets no bitmap. Stays -1 until initArtWork runs.
	 */
	private int m_ImgLgResId = -1;
	/**
	 * True while the song, artist, album marquee chain runs; cleared when the album finishes or
	 * when a title is clicked.
	 */
	public boolean isTextScrollAllStart = false;
	/**
	 * Holds the title whose scroll last finished; mStartNextScroll reads it to choose the next
	 * title to scroll.
	 */
	public int scrollStatus = -1;
	public static final int SCROLL_STOP = -1;
	public static final int SCROLL_ITEM_SONG = 0;
	public static final int SCROLL_ITEM_ARTIST = 1;
	public static final int SCROLL_ITEM_ALBUM = 2;
	/**
	 * Play record compared against pMain.g_playInfo in onResume to decide how much of the page to
	 * refresh.
	 */
	SNP2_TIME_INFO playInfo = null;
	/**
	 * Set by every non-playing state so that the next playing state shows the play icon once;
	 * cleared whenever playing is reported.
	 */
	public boolean bIsShowPlayImg = false;
	/**
	 * State codes accepted by statusPlay, each selecting one status icon.
	 */
	public static final int PLAY_MENU_PAUSED = 0;
	public static final int PLAY_MENU_PLAY = 1;
	public static final int PLAY_MENU_STOP = 2;
	public static final int PLAY_MENU_GONE = 3;
	public static final int PLAY_MENU_REWIND = 4;
	public static final int PLAY_MENU_FORWARD = 5;
	
	public static final int STATUS_REPEAT_OFF = 0;
	public static final int STATUS_REPEAT_ONCE = 1;
	public static final int STATUS_REPEAT_ALL = 2;
	
	public static final int STATUS_THUMBS_UP = 0;
	public static final int STATUS_THUMBS_DOWN = 1;
	public static final int STATUS_THUMBS_BASIC = 2;
	
	
	/**
	 * mTypeNowPlaying picks the layout variant for the LCD, transport and option bars and the
	 * fallback artwork.
	 */
	public NowPlayingBase(SNP2MainModule activity, int TypeNowPlaying) {
		super(activity);
		mTypeNowPlaying = TypeNowPlaying; 
	}
	
	/**
	 * Clears the container and inflates into it, so a rotation rebuilds the views inside the same
	 * FrameLayout. The layout params must be set before init, which finds every view and fills
	 * them.
	 */
	private void populateViewForOrientation(LayoutInflater inflater, ViewGroup layout) {
		layout.removeAllViewsInLayout();
		// With a non-null root, inflate attaches the layout to it and returns that root, so mRoot
		// is the container itself.
		mRoot = inflater.inflate(R.layout.snp2_module_nowplaying, layout);
		setLayoutParams();
		init();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);
		// Creates a fresh record and hands it to the shared play record's Copy, giving onResume a
		// baseline to compare against.
		playInfo = new SNP2_TIME_INFO();
		pMain.g_playInfo.Copy(playInfo);
		pMain.nSearchCategory = 0;
		FrameLayout layout = new FrameLayout(getActivity());
		// Returning true consumes every touch on the container so touches do not pass through to
		// views underneath.
		layout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		populateViewForOrientation(inflater, layout);
		// Starts the artwork fetch after the views exist, so the image has a view to land in.
		pMain.StartThread_GetArtWorkImg();
		return layout;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The popup belongs to the option bar that is about to be replaced, so it is closed before
		// the views are rebuilt.
		OptionBar.closeCtrlBarPopup();
		super.onConfigurationChanged(newConfig);
		// getView() is the FrameLayout returned by onCreateView, so the new layout is inflated
		// into the same container.
		populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup)getView());
		// Reuses the artwork bytes already held by pMain; a new fetch starts only when none are
		// held.
		if(pMain.imgData != null) {
			SetArtwork(pMain.imgData);
		}
		else {
			pMain.StartThread_GetArtWorkImg();
		}
	}
	
	/**
	 * Counts resumes; the return-to-service checks below are skipped on the first resume, which
	 * comes right after onCreateView.
	 */
	long lonResumeCnt = 0;
	@Override
	public void onResume() {		
		super.onResume();
		if(lonResumeCnt > 0) {
			// When the main module now reports no service (type 0) but this page's record still
			// holds one, the page returns to that service's top page. One check reads the play
			// record and the next reads the status record.
			if(pMain.g_playInfo.statInfo.nMusicServiceType == 0 && playInfo.statInfo.nMusicServiceType != 0) {
				pMain.GotoServiceTop(playInfo.statInfo.nMusicServiceType);
				return;
			}
			else if(pMain.g_statInfo.nMusicServiceType == 0 && playInfo.statInfo.nMusicServiceType != 0) {
				pMain.GotoServiceTop(playInfo.statInfo.nMusicServiceType);
				return;
			}
		}
		
		// A different service type or now-playing mode means a different layout, so the whole page
		// is rebuilt and nothing else is refreshed.
		if(pMain.g_playInfo.statInfo.nMusicServiceType != playInfo.statInfo.nMusicServiceType) {
			pMain.ShowNowPlayingPage(true);
			return;
		}
		
		if(pMain.g_playInfo.statInfo.NowPlayingModeType != playInfo.statInfo.NowPlayingModeType) {
			pMain.ShowNowPlayingPage(true);
			return;
		}
		
		// Changed status bytes only need the icons redrawn. Both the play and status records are
		// checked, so SetStatusInfo can be posted twice.
		if(!Arrays.equals(pMain.g_playInfo.statInfo.baStatusType, playInfo.statInfo.baStatusType)) {
			pMain.SetUiRunnable(new Runnable() {
				public void run() {
					SetStatusInfo();
				}
			});
		}

		if(!Arrays.equals(pMain.g_statInfo.baStatusType, playInfo.statInfo.baStatusType)) {
			pMain.SetUiRunnable(new Runnable() {
				public void run() {
					SetStatusInfo();
				}
			});
		}
		
		// Records which page is showing in the main module.
		pMain.nPageDetail = 10;
	    
	    log.print(String.format("***--- playinfo.NowPlayingValidValue : before = %d, Now = %d", 
	    				playInfo.statInfo.nNowPlayingValidValue,
	    				pMain.g_playInfo.statInfo.nNowPlayingValidValue));
	    
	    // nNowPlayingValidValue acts as a change marker. If the play record's marker differs, the
	    // artwork and track text are reloaded. Otherwise the track record's marker is compared,
	    // and a reload follows only when the status record's service type is 3.
	    if(playInfo.statInfo.nNowPlayingValidValue != pMain.g_playInfo.statInfo.nNowPlayingValidValue) {
			pMain.StartThread_GetArtWorkImg();
			pMain.SetUiRunnable(new Runnable() {
				public void run() {
					SetTrackInfo();
					SetTopTitle();
				}
			});
		}
	    else {
	    	log.print(String.format("***--- trackinfo.NowPlayingValidValue : before = %d, Now = %d", 
    				playInfo.statInfo.nNowPlayingValidValue,
    				pMain.g_trackInfo.statInfo.nNowPlayingValidValue));
	    	
	    	if(playInfo.statInfo.nNowPlayingValidValue != pMain.g_trackInfo.statInfo.nNowPlayingValidValue) {
	    		log.print("nNowPlayingValidValue is not same!!");
	    		
	    		if(pMain.g_statInfo.nMusicServiceType == 3) {
	    			pMain.StartThread_GetArtWorkImg();
	    			pMain.SetUiRunnable(new Runnable() {
						public void run() {
							SetTrackInfo();
							SetTopTitle();
						}
					});
	    		}
	    	}
	    }		
	    
	    // Counted only when no branch above returned early, and the artwork is squared again for
	    // the current size.
	    lonResumeCnt++;
	    setArtWorkWidth();
	}

	@Override
	public void onPause() {
	    super.onPause();
	    log.print("onPause()");
	    // Hands the record to the shared play record's Copy and stops every marquee. The marquee
	    // Timer is cancelled here, so no scroll message fires after the pause.
	    pMain.g_playInfo.Copy(playInfo);
	    textScrollAllStop();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The option bar popup would otherwise outlive the views it belongs to.
		OptionBar.closeCtrlBarPopup();
	}
	
	/**
	 * Sizes the module container to the main bar's width and height by editing its existing params
	 * object, so the size takes effect on the next layout pass. Does nothing when the container or
	 * its params are missing.
	 */
	public void setLayoutParams() {
		View mCommandLayout = mRoot.findViewById(R.id.id_snp2_module_container);
		if(mCommandLayout != null) {
			log.print("setLayoutParams");
			ViewGroup.LayoutParams param = mCommandLayout.getLayoutParams();
			if(param != null) {
				param.width = TCApp.getMainBarWidth();
				param.height = TCApp.getMainBarHeight();
			}
		}
	}
	    
	/**
	 * The three FromThread wrappers let non-UI threads refresh status, track or time text by
	 * posting the work through pMain.
	 */
	public void SetStatusInfoFromThread() {
		pMain.SetUiRunnable(new Runnable() {
			public void run() {
				SetStatusInfo();
			}
		});
	}
	
	public void SetTrackInfoFromThread() {
		pMain.SetUiRunnable(new Runnable() {
			public void run() {
				SetTrackInfo();
			}
		});
	}
	

	public void SetTimeInfoFromThread() {
		pMain.SetUiRunnable(new Runnable() {
			public void run() {
				SetTimeInfo();
			}
		});
	}
	
	@Override 
	public void init(){
		super.init();
		try{
			
			deviceName = (TextView)mRoot.findViewById(R.id.tv_device_name);
			song = (CustomScrollTextView)mRoot.findViewById(R.id.tv_song); 
			artist = (CustomScrollTextView)mRoot.findViewById(R.id.tv_artist);
			album = (CustomScrollTextView)mRoot.findViewById(R.id.tv_album);
			
			scrollStatus = SCROLL_STOP;
			
			initText();
			
			log.print("NowplayingBaseActivity onStart is " + mTypeNowPlaying);
			LCDPlayBar = (CustomLCDPlayBar)mRoot.findViewById(R.id.snp2_nowplaying_lcd_bar);
			LCDPlayBar.setLayout(this,mTypeNowPlaying);
			
			TransPortBar = (CustomTransportPlayBar)mRoot.findViewById(R.id.snp2_nowplaying_tp_bar);
			TransPortBar.setLayout(this,mTypeNowPlaying);
			
			// Static flag shared by every option bar, set before this bar's setLayout runs.
			CustomSNP2OptionBar.CTRL_HIDEMENUBUTTON = true;
			OptionBar = (CustomSNP2OptionBar)mRoot.findViewById(R.id.snp2_option_bar);
			OptionBar.setSNP2Base(this);
			OptionBar.setLayout(mTypeNowPlaying);
			
			CustomSNP2OptionBar.CTRL_HIDEMENUBUTTON = true;
			
			// Listeners are attached before SetTrackInfo starts the marquee chain, so each title's
			// finish callback reaches finishedTextScroll.
			registerEvent();
			setArtWorkWidth();
			SetTrackInfo();
			SetTopTitle();
			SetStatusInfo();

		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Applies font, colour and scaled size to each text view. Sizes come from string resources
	 * parsed with Float.valueOf and scaled by ClassCommon.getScaleTextSize; a non-numeric value or
	 * a missing view throws, and the catch skips every view after it.
	 */
	private void initText(){
		log.print("NowPlayingBaseActivity::initText()");
		try{
		    deviceName.setTypeface(mFontNormal);
			deviceName.setTextColor(getResources().getColor(R.color.light_gray));
			deviceName.setTextSize(ClassCommon.getScaleTextSize(mApp,
					Float.valueOf(getString(R.string.common_sub_title_1))));

			song.setTypeface(mFontNormal);
			song.setTextColor(getResources().getColor(R.color.white));
			song.setTextSize(ClassCommon.getScaleTextSize(mApp,
					Float.valueOf(getString(R.string.nowplay_size_title))));

			artist.setTypeface(mFontBold);
			artist.setTextColor(getResources().getColor(R.color.psx_gray));
			artist.setTextSize(ClassCommon.getScaleTextSize(mApp,
					Float.valueOf(getString(R.string.nowplay_size_detail))));
			
			album.setTypeface(mFontBold);
			album.setTextColor(getResources().getColor(R.color.psx_gray));
			album.setTextSize(ClassCommon.getScaleTextSize(mApp,
					Float.valueOf(getString(R.string.nowplay_size_detail))));
			
			TextView currentTime = (TextView)mRoot.findViewById(R.id.tv_current_time);
			currentTime.setTypeface(mFontBold);
			currentTime.setTextColor(getResources().getColor(R.color.light_gray));
			currentTime.setTextSize(ClassCommon.getScaleTextSize(mApp,
					Float.valueOf(getString(R.string.psx_running_time))));

			TextView trackNumber = (TextView)mRoot.findViewById(R.id.tv_track_number);
			trackNumber.setTypeface(mFontBold);
			trackNumber.setTextColor(getResources().getColor(R.color.light_gray));
			trackNumber.setTextSize(ClassCommon.getScaleTextSize(mApp,
					Float.valueOf(getString(R.string.psx_running_time))));
			
			TextView remainTime = (TextView)mRoot.findViewById(R.id.tv_remaining_time);
			remainTime.setTypeface(mFontBold);
			remainTime.setTextColor(getResources().getColor(R.color.light_gray));
			remainTime.setTextSize(ClassCommon.getScaleTextSize(mApp,
					Float.valueOf(getString(R.string.psx_running_time))));
			
			TextView info1 = (TextView)mRoot.findViewById(R.id.tv_info1);
			info1.setTypeface(mFontBold);
			info1.setTextColor(getResources().getColor(R.color.light_gray));
			info1.setTextSize(ClassCommon.getScaleTextSize(mApp,
					Float.valueOf(getString(R.string.psx_running_time))));
			
			TextView info2 = (TextView)mRoot.findViewById(R.id.tv_info2);
			info2.setTypeface(mFontBold);
			info2.setTextColor(getResources().getColor(R.color.light_gray));
			info2.setTextSize(ClassCommon.getScaleTextSize(mApp,
					Float.valueOf(getString(R.string.psx_running_time))));
			
			TextView info3 = (TextView)mRoot.findViewById(R.id.tv_info3);
			info3.setTypeface(mFontBold);
			info3.setTextColor(getResources().getColor(R.color.light_gray));
			info3.setTextSize(ClassCommon.getScaleTextSize(mApp,
					Float.valueOf(getString(R.string.psx_running_time))));
		}catch(Exception e){
			e.printStackTrace();
		}
		log.print("NowPlayingBaseActivity::initText()-end");
	}
	
	/**
	 * Maps mTypeNowPlaying 0 to 10 to a large fallback drawable, with several pairs sharing one
	 * image; other values leave the id at -1. It then shows that drawable.
	 */
	public void initArtWork(){
		log.print("initArtWork() - mTypeNowPlaying = " + mTypeNowPlaying);
		int resId = -1;
		switch(mTypeNowPlaying){
		case 0 :
			resId = R.drawable.snp2_art_mymusic_lg;
			break;
		case 1 :
			resId = R.drawable.snp2_art_wm_lg;
			break;
		case 2 :
			resId = R.drawable.snp2_art_napster_lg;
			break;
		case 3 :
			resId = R.drawable.snp2_art_napster_lg;
			break;
		case 4 :
			resId = R.drawable.snp2_art_pandora_lg;
			break;
		case 5 :
			resId = R.drawable.snp2_art_siriusxm_lg;
			break;
		case 6 :
			resId = R.drawable.snp2_art_siriusxm_lg;
			break;
		case 7 :
			resId = R.drawable.snp2_art_vtuner_lg;
			break;
		case 8 :
			resId = R.drawable.snp2_art_vtuner_lg;
			break;
		case 9 :
			resId = R.drawable.snp2_art_deezer_lg;
			break;
		case 10 :
			resId = R.drawable.snp2_art_deezer_lg;
			break;
		}
		m_ImgLgResId = resId;
		// Passing null makes updateArtwork decode m_ImgLgResId instead of a fetched image.
		updateArtwork((Bitmap)null);
	} 


	/**
	 * Posts the text change, so it can be called from any thread. A null name is shown as empty
	 * text.
	 */
	public void setDevName(String value) {
		if(deviceName != null) {
			final String devName = value;
			pMain.SetUiRunnable(new Runnable(){
				public void run(){
					deviceName.setText(devName == null ? "" : devName);
				}});
		}
	}	
	
	/**
	 * This setter and those below change views directly without posting, so they must run on the
	 * UI thread, as they do inside SetTrackInfo and SetTimeInfo when those are posted by the
	 * FromThread wrappers.
	 */
	public void setSongText(String value) {
		if(song != null) 
			song.setText(value == null ? "" : value);
	}	
	
	public void setArtistText(String value) {
		if(artist != null) 
			artist.setText(value == null ? "" : value);
	}	
	
	public void setAlbumText(String value) {
		if(album != null) 
			album.setText(value == null ? "" : value);
	}	
	
	/**
	 * These views are looked up on each call rather than cached, so they always point at the
	 * current inflation.
	 */
	public void setCurrentTime(String value) {
		TextView tv = (TextView)mRoot.findViewById(R.id.tv_current_time);
		if(tv != null) 
			tv.setText(value == null ? "" : value);
	}	
	
	public void setTrackNumber(String value) {
		TextView tv = (TextView)mRoot.findViewById(R.id.tv_track_number);
		if(tv != null) 
			tv.setText(value == null ? "" : value);
	}	
	public void setRemainTime(String value) {
		TextView tv = (TextView)mRoot.findViewById(R.id.tv_remaining_time);
		if(tv != null) 
			tv.setText(value == null ? "" : value);
	}
	
	/**
	 * Receives the percentage computed in SetTimeInfo, or 0 and 100 for the reset and
	 * listening-time cases.
	 */
	public void setProgressPlayTime(int value) {
		ProgressBar tv = (ProgressBar)mRoot.findViewById(R.id.pb_play_time);
		if(tv != null) 
			tv.setProgress(value);
	}	
	
	public void setInfo1(String value) {
		TextView tv = (TextView)mRoot.findViewById(R.id.tv_info1);
		if(tv != null) 
			tv.setText(value == null ? "" : value);
	}
	
	public void setInfo2(String value) {
		TextView tv = (TextView)mRoot.findViewById(R.id.tv_info2);
		if(tv != null) 
			tv.setText(value == null ? "" : value);
	}
	
	public void setInfo3(String value) {
		TextView tv = (TextView)mRoot.findViewById(R.id.tv_info3);
		if(tv != null) 
			tv.setText(value == null ? "" : value);
	}
	
	
	/**
	 * Swallows touches while the configuration is changing; otherwise returns false so normal
	 * touch handling runs.
	 */
	public boolean onTouch(View v, MotionEvent event){
		try{
			if(isConfigurationChanged) return true;
		}catch(Exception e){		
		}
		return false;
	}
	
	/**
	 * Acts only on ACTION_UP. The menu buttons open the browser page for the service in the track
	 * record, and the options button only beeps.
	 */
	public void osTouch(int nFocus, int touchAct){
		super.osTouch(nFocus, touchAct);
		log.print("onTouch()");
		if(touchAct != MotionEvent.ACTION_UP) return;
		switch(nFocus){
		case R.id.btn_snp2_now_playing_menu :
		case R.id.ibtn_menu:
			try{
				// While a hold is active, the release does not open the menu.
				if(bIsHold) {
					log.print("super.bIsHold == true then pass~~");
					return;
				}
				
				pMain.playBeep();
				
				// With no browse history the list uses select type 0, otherwise 3.
				if(pMain.pList.arrHistory.size() == 0)
					pMain.pList.nSelectType = 0;
				else
					pMain.pList.nSelectType = 3;
				
				int nPlayCategory = pMain.g_trackInfo.statInfo.nMusicServiceType;
				log.print("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@--- nPlayCategory = " + nPlayCategory);
				
				// For types 1, 3, 4, 5 and 7, a different category or at most one history entry
				// clears the list and opens the service root page (300, 200, 500, 400 or 900).
				// Otherwise the saved page is reopened. Types 2 and 6 always open pages 100 and
				// 600, and other types open nothing.
				switch(nPlayCategory) {
					case 1 :
						if(!pMain.bIsEqualCategory) {
							pMain.pList.clear();
							pMain.pList.nPageDetail = 300;
							pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
						}
						else {
							if(pMain.pList.arrHistory.size() <= 1) {
								pMain.pList.clear();
								pMain.pList.nPageDetail = 300;
								pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
							}
							else {
								switch(pMain.pList.nPageDetail) {
									case 0:
											pMain.pList.clear();
											pMain.pList.nPageDetail = 300;
											pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
										break;
									// Page 317 opens the page before it in the history instead of
									// itself, using select type 1.
									case 317:
										if(pMain.pList.arrHistory.size() == 1) {
											pMain.pList.clear();
											pMain.pList.nPageDetail = 300;
											pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
										}
										else {
											pMain.pList.nSelectType = 1;
											int nBackHistory = pMain.pList.GetBeforePageDetail();
											pMain.ShowMenuBrowserPage(nBackHistory);
										}
										break;
									default:
										pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
										break;
								}
							}
						}
						break;
					case 2 :
						pMain.ShowMenuBrowserPage(100);
						break;
					case 3 :
						if(!pMain.bIsEqualCategory) {
							pMain.pList.clear();
							pMain.pList.nPageDetail = 200;
							pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
						}
						else {
							if(pMain.pList.arrHistory.size() <= 1) {
								pMain.pList.clear();
								pMain.pList.nPageDetail = 200;
								pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
							}
							else {
								log.print("*--- this.pMain.pList.nPageDetail = " + pMain.pList.nPageDetail);
								// From page 212 the list first goes back one page without a
								// search, then opens whatever page is current.
								if(pMain.pList.nPageDetail == 212)
									pMain.pList.GoBackPageNoSearch();
								
								pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
							}
						}
						break;
					case 4:
						if(!pMain.bIsEqualCategory) {
							pMain.pList.clear();
							pMain.pList.nPageDetail = 500;
							pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
						}
						else {
							if(pMain.pList.arrHistory.size() <= 1) {
								pMain.pList.clear();
								pMain.pList.nPageDetail = 500;
								// The type 4 root page reached with a short history also sets list
								// type 99.
								pMain.pList.btListType = 99;
								pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
							}
							else {
								pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
							}
						}
						break;
					case 5:
						if(!pMain.bIsEqualCategory) {
							pMain.pList.clear();
							pMain.pList.nPageDetail = 400;
							pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
						}
						else {
							log.print("type " + pMain.pList.nSelectType + ", history " + pMain.pList.arrHistory.size());
							if(pMain.pList.arrHistory.size() <= 1) {
								pMain.pList.clear();
								pMain.pList.nPageDetail = 400;
								pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
							}
							else {
								pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
							} 
						}
						break;
					case 6:
						pMain.ShowMenuBrowserPage(600);
						break;
					case 7:
						log.print("this.pMain.pList.arrHistory.size() = " + pMain.pList.arrHistory.size());
						log.print("pMain.bIsEqualCategory = " + pMain.bIsEqualCategory);
						if(!pMain.bIsEqualCategory) {
							pMain.pList.clear();
							pMain.pList.nPageDetail = 900;
							pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
						}
						else {
							if(pMain.pList.arrHistory.size() <= 1) {
								pMain.pList.clear();
								pMain.pList.nPageDetail = 900;
								pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
							}
							else {
								log.print("*--- this.pMain.pList.nPageDetail = " + pMain.pList.nPageDetail);
								// From page 999 the list first goes back one page without a
								// search, then opens the current page.
								if(pMain.pList.nPageDetail == 999)
									pMain.pList.GoBackPageNoSearch();
								
								pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
							}
						}
						break;
				}
				// Called after any page choice, including for types with no page.
				pMain.GetListPointer(nPlayCategory);
			}catch(Exception e){
				e.printStackTrace();
				
				// On any failure the event is passed to setEventMenuBtn with the same focus id.
				setEventMenuBtn(nFocus);
			}
			break;
			case R.id.ibtn_options:
				pMain.playBeep();
				break;
		}
	}
	
	/**
	 * Pending fade messages are removed first so an old fade cannot hide the icon about to be
	 * shown. All five icons are hidden, then the state picks one; PLAY also queues a fade after
	 * 2000 ms, and GONE uses INVISIBLE so the icons keep their space.
	 */
	public void statusPlay(int play_state){
		
		log.print("playMenu : "+play_state);
		
		mHandler.removeMessages(1);
		mHandler.removeMessages(2);
		
		ImageButton btnPaused = (ImageButton)mRoot.findViewById(R.id.img_status_paused);
		ImageButton btnPlayLiveRadio = (ImageButton)mRoot.findViewById(R.id.img_status_play);
		ImageButton btnStopLiveRadio = (ImageButton)mRoot.findViewById(R.id.img_status_stop);
		ImageButton btnRewind = (ImageButton)mRoot.findViewById(R.id.img_status_rewind);
		ImageButton btnForward = (ImageButton)mRoot.findViewById(R.id.img_status_forward);
		
		btnPaused.setVisibility(View.GONE);
		btnPlayLiveRadio.setVisibility(View.GONE);
		btnStopLiveRadio.setVisibility(View.GONE);
		btnRewind.setVisibility(View.GONE);
		btnForward.setVisibility(View.GONE);

		switch(play_state){
		case PLAY_MENU_PAUSED :
			btnPaused.setVisibility(View.VISIBLE);
			break;
		case PLAY_MENU_PLAY :
			btnPlayLiveRadio.setVisibility(View.VISIBLE);
			mHandler.sendEmptyMessageDelayed(1, 2000);
			break;
		case PLAY_MENU_STOP :
			btnStopLiveRadio.setVisibility(View.VISIBLE);
			break;
		case PLAY_MENU_REWIND :
			btnRewind.setVisibility(View.VISIBLE);
			break;
		case PLAY_MENU_FORWARD :
			btnForward.setVisibility(View.VISIBLE);
			break;
		case PLAY_MENU_GONE :
			btnPaused.setVisibility(View.INVISIBLE);
			btnPlayLiveRadio.setVisibility(View.INVISIBLE);
			btnStopLiveRadio.setVisibility(View.INVISIBLE);
			btnForward.setVisibility(View.INVISIBLE);
			btnRewind.setVisibility(View.INVISIBLE);
			break;
		}
	}
	
	/**
	 * Sets each title to one line, routes clicks to onClick and scroll ends to finishedTextScroll.
	 * The menu button gets this touch listener only in landscape.
	 */
	public void registerEvent(){
		try{
			song.setShowLine(1);			
			artist.setShowLine(1);
			album.setShowLine(1);
			
			song.setOnClickListener(this);
			artist.setOnClickListener(this);
			album.setOnClickListener(this);
			
			song.setFinishedTextScrollListener(this);
			artist.setFinishedTextScrollListener(this);
			album.setFinishedTextScrollListener(this);
			
			ImageButton btnPaused = (ImageButton)mRoot.findViewById(R.id.img_status_paused);
			ImageButton btnPlayLiveRadio = (ImageButton)mRoot.findViewById(R.id.img_status_play);
			ImageButton btnStopLiveRadio = (ImageButton)mRoot.findViewById(R.id.img_status_stop);
			
			btnPlayLiveRadio.setOnTouchListener(this);
			btnPaused.setOnTouchListener(this);
			btnStopLiveRadio.setOnTouchListener(this);
			
			if(TCApp.isOrientationLandscape()) {
				((ImageButton)mRoot.findViewById(R.id.btn_snp2_now_playing_menu)).setOnTouchListener(this);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	// Fades out the play (what == 1) or stop status icon
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			AlphaAnimation alpha=new AlphaAnimation(1.0f,0.0f);
			alpha.setDuration(2000);
			ImageButton btn = null;
			// Any message other than 1 fades the stop icon.
			if(msg.what == 1)
				btn = (ImageButton)mRoot.findViewById(R.id.img_status_play);
			else
				btn = (ImageButton)mRoot.findViewById(R.id.img_status_stop);
			
			if(btn != null) {
				btn.setAnimation(alpha);
				btn.startAnimation(alpha);
				btn.setVisibility(View.GONE);	
			}
		}
	};
	
	public void updateView(){		
		
	}
	
	/**
	 * Uses the given bitmap, or decodes the fallback drawable when it is null. Types 5 and 6 keep
	 * the image's aspect ratio with FIT_CENTER; every other type stretches it with FIT_XY to the
	 * square set by setArtWorkWidth.
	 */
	public void updateArtwork(Bitmap bitmapImg){
		try{
			Bitmap mBackgroundAlb = null;
			if(bitmapImg == null)
				mBackgroundAlb = BitmapFactory.decodeResource(getResources(), m_ImgLgResId);
			else
				mBackgroundAlb = bitmapImg;
			
			ImageView imgView = (ImageView)mRoot.findViewById(R.id.img_art_work);
			switch(mTypeNowPlaying) {
				case 5 :
				case 6 :
					imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					break;
				default:
					imgView.setScaleType(ImageView.ScaleType.FIT_XY);
					break;
			}
			imgView.setImageBitmap(mBackgroundAlb);
			imgView.buildDrawingCache();
		}catch(Exception e){
			log.print("updateArtwork() error : "+e);
			e.printStackTrace();
		}		
	}
	
	/**
	 * Starting the marquee is all it takes; the view reports its end through finishedTextScroll.
	 */
	public void textScrollStart(View v){
		CustomScrollTextView tv = (CustomScrollTextView)v;
		tv.setIsMarquee(true);
	}
	
	/**
	 * True when the view's text is long enough to need scrolling, as the view itself reports.
	 */
	public boolean bIsScroll(View v) {
		CustomScrollTextView tv = (CustomScrollTextView)v;
		return tv.bIsScroll();
	}
	
	/**
	 * A cancelled Timer cannot schedule again, so the old one is cancelled and a new one made on
	 * every call. When a title finishes, the next one starts after 2 seconds if it needs
	 * scrolling; otherwise the method calls itself as if that title had finished too. Example:
	 * song ends, artist fits, album is long, so the artist step is skipped, scrollStatus becomes
	 * ARTIST and the album starts 2 seconds later.
	 */
	public void finishedTextScroll(int id) {
		if(mTimer != null)
			mTimer.cancel();
		mTimer = new Timer();
		if(isTextScrollAllStart) {
			switch(id) {
			case R.id.tv_song:
				scrollStatus = SCROLL_ITEM_SONG;
				if(artist.bIsScroll()) {
					TimerTask task = new TimerTask() {
		                public void run() {
		                	// The TimerTask runs on the Timer's thread, so it sends a message and
		                	// the Handler starts the scroll on the UI thread.
		                	mStartNextScroll.sendEmptyMessage(0);
		                }
		            };
		            mTimer.schedule(task, 2000);
				}
				else
					finishedTextScroll(R.id.tv_artist);
				
				break;
			case R.id.tv_artist:
				scrollStatus = SCROLL_ITEM_ARTIST;
				if(album.bIsScroll()) {
					TimerTask task = new TimerTask() {
		                public void run() {
		                	mStartNextScroll.sendEmptyMessage(0);
		                }
		            };
		            mTimer.schedule(task, 2000);
				}
				else
					finishedTextScroll(R.id.tv_album);
				
				break;
			case R.id.tv_album:
				// The album is last in the chain, so the chain ends here.
				isTextScrollAllStart = false;
				scrollStatus = SCROLL_STOP;
				break;
			}
		}
	}
	
	 Handler mStartNextScroll = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Drops the message when the chain was stopped during the 2-second wait.
			if(!isTextScrollAllStart)
				return;
			
			// A STOP status, as set by textScrollAllStop, matches no case, so a stray message does
			// nothing.
			switch(scrollStatus) {
				case SCROLL_ITEM_SONG:
					textScrollStart(artist);
					break;
				case SCROLL_ITEM_ARTIST:
					textScrollStart(album);
					break;
			}
		}
	};
	
	/**
	 * A click on any title beeps only if that title needs scrolling. It stops the chain and every
	 * marquee, then scrolls just the clicked title.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_album :
			case R.id.tv_artist :
			case R.id.tv_song :
				if(bIsScroll(v))
					pMain.playBeep();     
				
				isTextScrollAllStart = false;
				
				textScrollAllStop();
				textScrollStart(v);
				
				break;
			default:
				break;
		}		
	}
	
	public void setShuffleStatus(boolean enable) {
		log.print("setShuffleStatus() : LCDPlayBar " + LCDPlayBar);
		if(LCDPlayBar == null) return;
		LCDPlayBar.setShuffleStatus(enable);
	}
	
	public void setRepeatStatus(int status) {
		log.print("setRepeatStatus() : LCDPlayBar " + LCDPlayBar);
		if(LCDPlayBar == null) return;
		LCDPlayBar.setRepeatStatus(status);
	}
	
	public void setThumbsStatus(int status) {
		log.print("setThumbsStatus() : LCDPlayBar " + LCDPlayBar);
		if(LCDPlayBar == null) return;
		LCDPlayBar.setThumbsStatus(status);
	}
	
	public void setGoToLiveStatus(boolean enable) {
		if(LCDPlayBar == null) return;
		LCDPlayBar.setGoToLiveStatus(enable);
	}
	
	public void setPlayStatus(int status) {
		log.print("setPlayStatus() : TransPortBar " + TransPortBar);
		if(TransPortBar == null) return;
		TransPortBar.setPlayStatus(status);
	}
	
	/**
	 * Stops all three marquees and cancels the Timer. isTextScrollAllStart is left unchanged, but
	 * the STOP status keeps mStartNextScroll from starting anything.
	 */
	public void textScrollAllStop() {
		scrollStatus = SCROLL_STOP;
		textScrollStop(song);
		textScrollStop(artist);
		textScrollStop(album);
		
		if(mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	/**
	 * Starts the chain at the song; each later title is started from finishedTextScroll.
	 */
	public void textScrollAllStart() {
		isTextScrollAllStart = true;
		scrollStatus = SCROLL_ITEM_SONG;
		song.setIsMarquee(true);
	}
	
	public void textScrollStop(View v){
		CustomScrollTextView tv = (CustomScrollTextView)v;
		// Only calls stopScroll when the view reports a non-zero scroll status.
		if(tv.getScrollStatus() != 0)
			tv.stopScroll();
	}
	
	/**
	 * The show methods post to the UI thread and check TransPortBar when the Runnable runs, not
	 * when it is posted.
	 */
	public void showTransportProgress(final boolean bValue) {		
		pMain.SetUiRunnable(new Runnable() {
			public void run() {
				if(TransPortBar != null)
					TransPortBar.showTransportProgress(bValue);
			}
		});
	}
	
	public void showSkipMinus(final int status) {		
		pMain.SetUiRunnable(new Runnable() {
			public void run() {
				if(TransPortBar != null)
					TransPortBar.showSkipMinus(status);
			}
		});
	}
	
	public void showSkipPlus(final int status) {		
		pMain.SetUiRunnable(new Runnable() {
			public void run() {
				if(TransPortBar != null)
					TransPortBar.showSkipPlus(status);
			}
		});
	}
	
	public void showRewind(final int status) {		
		pMain.SetUiRunnable(new Runnable() {
			public void run() {
				if(TransPortBar != null)
					TransPortBar.showRewind(status);
			}
		});
	}
	
	public void showForward(final int status) {		
		pMain.SetUiRunnable(new Runnable() {
			public void run() {
				if(TransPortBar != null)
					TransPortBar.showForward(status);
			}
		});
	}
	
	/**
	 * Counts retries while the artwork view has no height yet; reset to 0 once a measurement
	 * succeeds and otherwise kept at its last value.
	 */
	private int m_nFocusOutCnt = 0;
	// Makes the artwork square; retries a few times while the view has no height yet
	private void setArtWorkWidth() {
		pMain.SetUiRunnable(new Runnable() {
			public void run() {
				// A configuration change in progress skips the resize; the rebuilt layout runs its
				// own pass from init.
				if(isConfigurationChanged) return;
				ImageView imgView = (ImageView)mRoot.findViewById(R.id.img_art_work);
				LinearLayout llStatus = (LinearLayout)mRoot.findViewById(R.id.ll_status);
				try {
					int nTemp = imgView.getHeight();
					
					if(nTemp > 0) {
						// Takes the smaller side so the artwork becomes square. Example: 600 by
						// 480 gives 480 by 480, and the status overlay gets the same size so its
						// icons sit over the image.
						nTemp = imgView.getWidth() < imgView.getHeight() ? imgView.getWidth() : imgView.getHeight();
						
						imgView.getLayoutParams().height = nTemp;
						imgView.getLayoutParams().width = nTemp;
						
						llStatus.getLayoutParams().height = nTemp;
						llStatus.getLayoutParams().width = nTemp;
						
						imgView.setVisibility(View.VISIBLE);
						llStatus.setVisibility(View.VISIBLE);
						
						imgView.requestLayout();
						llStatus.requestLayout();
						
						m_nFocusOutCnt = 0;
					}
					else {
						
						if(isConfigurationChanged) return;
						
						// Starting from 0, the count reaches 4 after four retries 500 ms apart, so
						// the fifth check without a height gives up.
						if(m_nFocusOutCnt > 3) return;
						
						m_nFocusOutCnt++;
						
						pMain.SetUiRunnable(new Runnable(){
							public void run(){
								setArtWorkWidth();
							}}, 500);
					}
					
					
				} catch (Exception e) {
					
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Both option bar setters do nothing before the option bar is found.
	 */
	public void setDeezerNowPlayingAddFavorites(boolean enable) {
		if(OptionBar==null) return;
		OptionBar.setDeezerNowPlayingAddFavorites(enable);
	}
	
	public void setDeezerNowPlayingArtistPage(boolean enable) {
		if(OptionBar==null) return;
		OptionBar.setDeezerNowPlayingArtistPage(enable);
	}
	
	
	/**
	 * Song and artist always come from the track record. The third line and track number depend on
	 * the service type, then times, format info and skip buttons are reset, and the marquee chain
	 * restarts from the song.
	 */
	public void SetTrackInfo() {
		setSongText(pMain.g_trackInfo.strTrackName); //tv_song
		setArtistText(pMain.g_trackInfo.strArtistName);
		int nPlayCategory = pMain.g_trackInfo.statInfo.nMusicServiceType;
		SNP2_STATUS_INFO_DEZ authDatas = null;
		switch(nPlayCategory) {
			case 1 :
				setAlbumText(pMain.g_trackInfo.strAlbumName); //tv_album
				// The index is zero-based, so nNowTrackIndex 2 of 12 shows "track 3 of 12".
				setTrackNumber(String.format("track %d of %d", pMain.g_trackInfo.nNowTrackIndex + 1, pMain.g_trackInfo.nTotalTrackCount));
				break;
			case 3:
				setAlbumText(pMain.g_trackInfo.strAlbumName);
				if(pMain.g_trackInfo.statInfo.NowPlayingModeType == 0) 
					setTrackNumber(String.format("track %d of %d", pMain.g_trackInfo.nNowTrackIndex + 1, pMain.g_trackInfo.nTotalTrackCount));
				else
					setTrackNumber("");
				break;
			case 4:
				setTrackNumber("");
				// Type 4 shows the location name where the album would go, with no track number.
				setAlbumText(pMain.g_trackInfo.statInfo.strLocName);
				break;
			case 5:
				setAlbumText(pMain.g_trackInfo.strAlbumName);
				if(pMain.g_trackInfo.statInfo.NowPlayingModeType == 0) {
					setAlbumText(pMain.g_trackInfo.strAlbumName);
				}
				else if(pMain.g_trackInfo.statInfo.NowPlayingModeType == 1) {
					// In mode 1 the location comes from the status record, not the track record.
					// Rewind and forward become state 2 when their off flag is 1, otherwise state
					// 0.
					setAlbumText(pMain.g_statInfo.strLocName);
					if(pMain.g_trackInfo.statInfo.nRewindOff == 1) showRewind(2);
					else showRewind(0);
					if(pMain.g_trackInfo.statInfo.nForwardOff == 1) showForward(2);
					else showForward(0);
				}
				setTrackNumber("");
				break;
			case 6:
				setAlbumText(pMain.g_trackInfo.strAlbumName);
				setTrackNumber(String.format("track %d of %d", pMain.g_trackInfo.nNowTrackIndex + 1, pMain.g_trackInfo.nTotalTrackCount));
				break;
			case 7:
				setAlbumText(pMain.g_trackInfo.strAlbumName);
				if(pMain.g_trackInfo.statInfo.NowPlayingModeType != 0)
					setTrackNumber("");
				else
					setTrackNumber(String.format("track %d of %d", pMain.g_trackInfo.nNowTrackIndex + 1, pMain.g_trackInfo.nTotalTrackCount));
				// For type 7 the track record's authDatas must be an SNP2_STATUS_INFO_DEZ, or the
				// cast throws.
				authDatas = (SNP2_STATUS_INFO_DEZ)pMain.g_trackInfo.statInfo.authDatas;
				
				// Adding to favorites is enabled only for play types 1, 2 and 3.
				switch(authDatas.NowPlayingPlayType) {
				case 1: case 2: case 3: 
					setDeezerNowPlayingAddFavorites(true); 
					break;
				default:
					setDeezerNowPlayingAddFavorites(false); 
					break;
				}
				
				// A negative track id disables the artist page. Long.parseLong throws
				// NumberFormatException for a non-numeric id, and that exception propagates to the
				// caller.
				if(Long.parseLong(authDatas.strTrackId) < 0) 
					setDeezerNowPlayingArtistPage(false); 
				else 
					setDeezerNowPlayingArtistPage(true);
				break;
			default :
				setAlbumText(pMain.g_trackInfo.strAlbumName);
				setTrackNumber("");
				break;
		}
		
		// Resets the time fields before the next SetTimeInfo fills them.
		SetInitTimeInfo();
		log.print("------------------------------------------------------------");
    	log.print(String.format("*--- [%s] [%s] [%s]", 
    						pMain.g_trackInfo.strFileFormatType,
    						pMain.g_trackInfo.strSoundField,
    						pMain.g_trackInfo.strAudioQuality
    						));
    	log.print("------------------------------------------------------------");
		setInfo1(pMain.g_trackInfo.strFileFormatType);
		setInfo2(pMain.g_trackInfo.strSoundField);
		setInfo3(pMain.g_trackInfo.strAudioQuality);
		
		// An off flag of 1 maps to skip state 2, anything else to state 0.
		if(pMain.g_trackInfo.statInfo.nSkipMinusOff == 1) showSkipMinus(2);
		else showSkipMinus(0);
		if(pMain.g_trackInfo.statInfo.nSkipPlusOff == 1) showSkipPlus(2);
		else showSkipPlus(0);
		
		// Stopping first cancels any chain still running on the old text before the new chain
		// starts at the song.
		textScrollAllStop();
		textScrollAllStart();
	}
	
	public void SetTopTitle() {
		log.print("SetTopTitle()");
		String strService = "";
		
		int nPlayCategory = pMain.g_trackInfo.statInfo.nMusicServiceType;
		strService = GetServiceName(nPlayCategory);
		SNP2_STATUS_INFO_MYM authDatasMym = null;
		SNP2_STATUS_INFO_DEZ authDatasDez = null;
		SNP2_STATUS_INFO_RHA tmpTrackInfo = null;
		
		
		switch(nPlayCategory) {
			case 1 :
				authDatasMym = (SNP2_STATUS_INFO_MYM)pMain.g_trackInfo.statInfo.authDatas;
				// A playlist id of 0 means no playlist name is appended.
				if(authDatasMym.nPlaylistId != 0)
					strService = String.format("%s \u2022 %s", strService, authDatasMym.strPlaylistName);
			    		
				break;
			case 2 :
				strService = String.format("%s \u2022 %s", strService, pMain.g_trackInfo.statInfo.strLocName);
				break;
			case 3:
				tmpTrackInfo = (SNP2_STATUS_INFO_RHA)pMain.g_trackInfo.statInfo.authDatas;
				// Play types 1 and 2 set the title and return; other play types show the service
				// name alone.
				switch(tmpTrackInfo.NowPlayingPlayType) {
				case 1: 
					strService = String.format("%s \u2022 %s", strService, pMain.g_trackInfo.statInfo.strLocName);
					setDevName(strService);
					return;
				case 2: 
					strService = String.format("%s \u2022 %s playlist", strService, pMain.g_trackInfo.statInfo.strLocName);
					setDevName(strService);
					return;
				}
				break;
			case 4 :
				strService = String.format("%s \u2022 %s", strService, pMain.g_trackInfo.statInfo.strLocName);
				break;
			case 5:
				if(pMain.g_trackInfo.statInfo.NowPlayingModeType == 0) {
					// Station name comes from the status record's authDatas, which must be an
					// SNP2_STATUS_INFO_VTU.
					SNP2_STATUS_INFO_VTU tmpStatusInfo = (SNP2_STATUS_INFO_VTU)pMain.g_statInfo.authDatas;
					strService = String.format("%s \u2022 %s", strService, tmpStatusInfo.strStationName);
				}
				break;
			case 6:
				strService = String.format("%s \u2022 %s", strService, pMain.g_trackInfo.statInfo.strLocName);
				break;
			case 7:
				// With an empty location name the title stays the service name alone.
				if(pMain.g_trackInfo.statInfo.strLocName.length() == 0) break;
				authDatasDez = (SNP2_STATUS_INFO_DEZ)pMain.g_trackInfo.statInfo.authDatas;
				if(authDatasDez.NowPlayingPlayType == 2)
					strService = String.format("%s \u2022 %s playlist", strService, pMain.g_trackInfo.statInfo.strLocName);
				else
					strService = String.format("%s \u2022 %s", strService, pMain.g_trackInfo.statInfo.strLocName);
				break;
			default :
				break;
		}
		
		setDevName(strService);
	}
	
	/**
	 * Type 5 shows a "Listening Time:" label with elapsed time on the right; other types show
	 * zeroed elapsed and remaining times. The progress bar goes back to 0 in both cases.
	 */
	public void SetInitTimeInfo() {
		if(pMain.g_trackInfo.statInfo.nMusicServiceType != 5) {
			setCurrentTime("0:00");
			setRemainTime("-0:00");
		}
		else {
			setCurrentTime("Listening Time:");
			setRemainTime("0:00");
		}
		setProgressPlayTime(0);
	}
	
	/**
	 * Times in the play record are in milliseconds. Type 4 shows h:mm:ss, type 5 shows m:ss with
	 * no minus sign, and other types show m:ss with a minus on the remaining time. Example:
	 * 125,400 ms gives 2:05.
	 */
	public void SetTimeInfo() {
		String tmpCurrentTime = "";
		String tmpRemainingTime = "";
		
		int nMusicCategory = pMain.g_playInfo.statInfo.nMusicServiceType;
		int nTime = 0;
		
		switch(nMusicCategory) {	
			case 4:
				nTime = pMain.g_playInfo.nCurrentTime / 1000;
				// Whole days are removed first, so 90,000 s becomes 3,600 s and shows as 1:00:00;
				// 3,725 s shows as 1:02:05.
				nTime = (nTime) - (nTime/86400) * 60 * 60 * 24;
				int nHour = nTime / 3600;
				int nTemp = nTime - (nHour * 3600);
				int nMin = nTemp / 60;
				int nSec = nTime % 60;
				
				tmpCurrentTime = String.format("%d:%02d:%02d",
						nHour,
						nMin,
						nSec
				);
				
				nTime = pMain.g_playInfo.nRemainingTime / 1000;
				nTime = (nTime) - (nTime/86400) * 60 * 60 * 24;
				nHour = nTime / 3600;
				nTemp = nTime - (nHour * 3600);
				nMin = nTemp / 60;
				nSec = nTime % 60;
				tmpRemainingTime = String.format("-%d:%02d:%02d",
						nHour,
						nMin,
						nSec
				);
				break;
			case 5:
				tmpCurrentTime = String.format("%d:%02d",
						pMain.g_playInfo.nCurrentTime / 60000,
						(int) (pMain.g_playInfo.nCurrentTime % 60000) / 1000
				);
				tmpRemainingTime = String.format("%d:%02d",
						pMain.g_playInfo.nRemainingTime / 60000,
						(int) (pMain.g_playInfo.nRemainingTime % 60000) / 1000
				);
				break;
			default:
				tmpCurrentTime = String.format("%d:%02d",
						pMain.g_playInfo.nCurrentTime / 60000,
						(int) (pMain.g_playInfo.nCurrentTime % 60000) / 1000
				);
				tmpRemainingTime = String.format("-%d:%02d",
						pMain.g_playInfo.nRemainingTime / 60000,
						(int) (pMain.g_playInfo.nRemainingTime % 60000) / 1000
				);
				break;
		}
		
		switch(nMusicCategory) {	
			case 4:
				// With nLiveOff 0 the fixed texts "5:00:00" and "Live" replace the computed times.
				if(pMain.g_playInfo.statInfo.nLiveOff == 0) { //if not goto live(0) --> live
					setCurrentTime("5:00:00");
					setRemainTime("Live");
				}
				else {
					setCurrentTime(tmpCurrentTime);
					setRemainTime(tmpRemainingTime);
				}
				
				break;
			case 5:
				// Mode 0 shows elapsed listening time in the remaining-time slot and fills the
				// bar, then returns before the percentage step. Modes other than 0 and 1 leave
				// both texts unchanged but still update the bar.
				if(pMain.g_playInfo.statInfo.NowPlayingModeType == 0) {
					setCurrentTime("Listening Time:");
					setRemainTime(tmpCurrentTime);
					setProgressPlayTime(100);
					return;
				}
				else if(pMain.g_playInfo.statInfo.NowPlayingModeType == 1) {
					setCurrentTime(tmpCurrentTime);
					setRemainTime(tmpRemainingTime);
				}
				break;
			default :
				setCurrentTime(tmpCurrentTime);
				setRemainTime(tmpRemainingTime);
				break;
		}
		
		// Progress is elapsed over total as a percentage. Example: 30,000 ms elapsed and 90,000 ms
		// left gives 25. A total of zero or less shows 0.
		int nAllTime = pMain.g_playInfo.nCurrentTime + pMain.g_playInfo.nRemainingTime;
		
		if(nAllTime <= 0)
			setProgressPlayTime(0);
		else
			setProgressPlayTime(pMain.g_playInfo.nCurrentTime * 100 / nAllTime);
	}
	
	/**
	 * Only service types 1 to 7 update the icons; type 0 and anything else leave them as they are.
	 */
	public void SetStatusInfo() {
		int nCategory = pMain.g_statInfo.nMusicServiceType;
		switch(nCategory) {
			case 1 :
			case 2 :
			case 3 :
			case 4:
			case 5:
			case 6 :
			case 7:
				SetPlayImage();
				SetOtherStatusImage();
				break;
			default :
				break;
		}
	}
	
	/**
	 * Maps play status 0 to 4 (stop, pause, play, rewind, forward) to transport codes 2, 0, 1, 4,
	 * 5 and to the matching status icon. The play icon shows and then fades only when the previous
	 * status was not playing; a repeated play status, or one on a new page, leaves every icon
	 * invisible.
	 */
	private void SetPlayImage() {
		
		log.print("SetPlayImage() this.bIsShowPlayImg : " + this.bIsShowPlayImg);
		log.print("SetPlayImage() *--- nPlayStatus : " + pMain.g_statInfo.nPlayStatus);
		
		switch(pMain.g_statInfo.nPlayStatus) {
			case 0:
				setPlayStatus(2);
				statusPlay(NowPlayingBase.PLAY_MENU_STOP);
				this.bIsShowPlayImg = true;
				break;
			case 1:
				setPlayStatus(0);
				statusPlay(NowPlayingBase.PLAY_MENU_PAUSED);
				this.bIsShowPlayImg = true;
				break;
			case 2:
				setPlayStatus(1);
				if(this.bIsShowPlayImg)
					statusPlay(NowPlayingBase.PLAY_MENU_PLAY);
				else
					statusPlay(NowPlayingBase.PLAY_MENU_GONE);
				 
				this.bIsShowPlayImg = false;
				break;
			case 3:
				setPlayStatus(4);
				statusPlay(NowPlayingBase.PLAY_MENU_REWIND);
				this.bIsShowPlayImg = true;
				break;
			case 4:
				setPlayStatus(5);
				statusPlay(NowPlayingBase.PLAY_MENU_FORWARD); 
				this.bIsShowPlayImg = true;
				break;
		}
		
		log.print("SetPlayImage() this.bIsShowPlayImg : " + this.bIsShowPlayImg + "-end");
	}
	
	/**
	 * Types 1, 3, 6 and 7 set repeat and shuffle, and a shuffle value other than 0 or 1 leaves the
	 * shuffle icon unchanged. Type 2 sets thumbs, and type 4 sets go-to-live and skip states.
	 * Other types, including 5, change nothing here.
	 */
	private void SetOtherStatusImage() {
		
		log.print("SetOtherStatusImage() : " + pMain.g_statInfo.nMusicServiceType);
		log.print("SetOtherStatusImage() : nRepeat " + pMain.g_statInfo.nRepeat);
		log.print("SetOtherStatusImage() : nSuffle " + pMain.g_statInfo.nSuffle);
		log.print("SetOtherStatusImage() : nThumbs " + pMain.g_statInfo.nThumbs);
		
		switch(pMain.g_statInfo.nMusicServiceType) {
		case 1 :
		case 3:
		case 6:
			setRepeatStatus(pMain.g_statInfo.nRepeat);
			if(pMain.g_statInfo.nSuffle == 0) setShuffleStatus(false);
			else if(pMain.g_statInfo.nSuffle == 1) setShuffleStatus(true);
			break;
		case 2 :
			setThumbsStatus(pMain.g_statInfo.nThumbs);
			break;
		case 4:
			// nLiveOff 0 disables the go-to-live control, any other value enables it.
			if(pMain.g_statInfo.nLiveOff == 0) setGoToLiveStatus(false);
			else setGoToLiveStatus(true);
			
			if(pMain.g_statInfo.nSkipMinusOff == 1) showSkipMinus(2);
			else showSkipMinus(0);
			if(pMain.g_statInfo.nSkipPlusOff == 1) showSkipPlus(2);
			else showSkipPlus(0);
			break;
		case 7: 
			log.print("this.pMain.g_statInfo.nRepeat = " + pMain.g_statInfo.nRepeat + ", " + pMain.g_statInfo.nSuffle);
			setRepeatStatus(pMain.g_statInfo.nRepeat);
			if(pMain.g_statInfo.nSuffle == 0) setShuffleStatus(false);
			else if(pMain.g_statInfo.nSuffle == 1) setShuffleStatus(true);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Decodes the bytes with TCCore's bitmap options. If decodeByteArray returns null for bytes it
	 * cannot decode, updateArtwork falls back to the drawable; null bytes go straight to
	 * initArtWork.
	 */
	public void SetArtwork(byte[] imgData){

		log.print("SetArtwork()");
		Bitmap mBackgroundAlb = null;
		if(imgData != null){
			log.print(String.format("imgData.length = %d", imgData.length));
			mBackgroundAlb = BitmapFactory.decodeByteArray(imgData, 0, imgData.length, TCCore.GetBitmapOption());
			updateArtwork(mBackgroundAlb);
		}
		else
			initArtWork();
	}

	@Override
	public void dispatchTouchEvent(MotionEvent event) {
	}

}
