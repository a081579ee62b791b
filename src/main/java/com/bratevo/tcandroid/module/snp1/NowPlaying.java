/*
 * Runs a now-playing screen fragment. It shows the track text, play times, artwork and button
 * states read from the shared state on pMain (g_playInfo, g_statInfo, g_trackInfo), and turns
 * touches into device commands sent through pMain.m_msComm on worker threads. Refreshes enter
 * through SetPlayInfo and SetStateInfo, which branch on pMain.g_statInfo.nPlayCategory and call
 * setters such as setPlayStatus, setRepeatStatus and updatePlayTime; each setter stores its field
 * and redraws the matching view. The integer menu decides which layout areas, button groups,
 * option items and status-button actions apply. Two java.util.Timer fields hold delayed work, one
 * for chained text scrolling and one for overlays and the waiting indicator, and their tasks post
 * to Handlers so views change on the handlers' thread.
 */
package com.bratevo.tcandroid.module.snp1;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.custom.CustomScrollTextView;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.module.ipod.data.ClassNowPlayingTimeInfo;
import com.bratevo.tcandroid.module.snp1.custom.CustomOptionsBar;
import com.bratevo.tcandroid.module.snp1.data.ClassSNP1NowPlayingInfo;
import com.bratevo.tcandroid.module.snp1.data.MainTimer;
import com.bratevo.tcandroid.utils.BitmapUtil;
import com.bratevo.tcandroid.viewtype.DefaultFragment;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
* @Class Name : NowPlaying
* @ package type : SNP1 
* @Description :	SNP1 Modul Now Play Screen
*/
public class NowPlaying extends DefaultFragment implements View.OnTouchListener, View.OnClickListener, CustomScrollTextView.finishedTextScrollListener
{
	/**
	 * Values stored in scrollStatus; they record which text view last finished scrolling in the
	 * song, artist, album chain that finishedTextScroll and mStartNextScroll drive.
	 */
	public static final int SCROLL_STOP			= -1;
	public static final int SCROLL_ITEM_SONG	= 0;
	public static final int SCROLL_ITEM_ARTIST	= 1;
	public static final int SCROLL_ITEM_ALBUM	= 2;
	
	
	/**
	 * Overlay and button states taken by statusPlay and setPlayStatus. setPlayStatus draws the
	 * opposite control: PAUSED (0) shows the play button area, PLAY (1) shows the pause area, STOP
	 * (2) shows the stop area.
	 */
	public static final int PLAY_MENU_PAUSED	= 0;
	public static final int PLAY_MENU_PLAY		= 1;
	public static final int PLAY_MENU_STOP		= 2;
	public static final int PLAY_MENU_GONE		= 3;
	
	/**
	 * Repeat states; SetStateInfo maps g_trackInfo.btRepeat 0x00, 0x01 and 0x02 onto these in the
	 * same order.
	 */
	public static final int STATUS_REPEAT_OFF	= 0;
	public static final int STATUS_REPEAT_ONCE	= 1;
	public static final int STATUS_REPEAT_ALL	= 2;

	/**
	 * Thumbs states. The device byte order differs from these values: SetStateInfo maps
	 * btThumbstatus 0x00 to BASIC (2), 0x01 to DOWN (1) and 0x02 to UP (0).
	 */
	public static final int STATUS_THUMBS_UP	 = 0;
	public static final int STATUS_THUMBS_DOWN	= 1;
	public static final int STATUS_THUMBS_BASIC	= 2;
	
	/**
	 * Holds what inflate returns. Because a non-null parent is passed, LayoutInflater attaches the
	 * layout and returns that parent, so every findViewById here searches the FrameLayout built in
	 * onCreateView (or getView() after rotation).
	 */
	public View mRoot;
	public CustomOptionsBar optionsBar = null;
	private CustomScrollTextView song = null;
	private CustomScrollTextView artist = null;
	private CustomScrollTextView album = null;
	private TextView deviceName= null;
	/**
	 * Selects layout and actions; stays -1 until onCreateView reads "menu" from mData with a
	 * default of 0, and is overwritten by setPlayGroupBarMenu and setMenu.
	 */
	private int menu = -1;
	private boolean isRhapsodyStation = false;
	/**
	 * Last value passed to setPlayStatus; -1 until then. Rotation and updateView pass it back so
	 * the fresh views show the same button.
	 */
	private int playStatus = -1;
	private int repeatStatus = STATUS_REPEAT_OFF;
	private int thumbsStatus = STATUS_THUMBS_BASIC;
	private boolean isShuffle = false;
	private ClassSNP1NowPlayingInfo info = null;
	/**
	 * One of the SCROLL_* constants; mStartNextScroll reads it to decide which view scrolls next.
	 */
	public int scrollStatus = -1;
	/**
	 * Gates the chained scrolling. While false, finishedTextScroll and mStartNextScroll return at
	 * once, which is how a single clicked line scrolls alone.
	 */
	public boolean isTextScrollAllStart = false;
	/**
	 * Timer for the 2-second gap between chained scrolls; recreated on each finishedTextScroll and
	 * cancelled by exitTimer.
	 */
	private java.util.Timer mTimer = null;
	/**
	 * Shared by statusPlay (overlay fade) and setProgressBar (waiting indicator); setting one
	 * cancels whatever the other had pending.
	 */
	private java.util.Timer mOverlayTimer = null;
	private LinearLayout progress = null;
	/**
	 * True from ShowWaiting until HideWaiting. onTouch and onClick drop all input while it is set,
	 * even during the delay before the indicator appears.
	 */
	public boolean isProgress = false;
	/**
	 * True between onConfigurationChanged and the end of the runnable it posts; onTouch swallows
	 * every event in that window.
	 */
	public boolean isConfigurationChanged = false;

	/**
	 * Created in onCreateView with this fragment and released with finalize2 in osDestroy.
	 */
	public MainTimer timer = null;
	boolean bisRefreshTitleTimerStarted = false;

	/**
	 * Set only by the one-argument constructor. osResume, osPause, the refresh methods and every
	 * command method read it directly.
	 */
	public SNP1MainModule pMain;

	public NowPlaying(){
		
	}
	public NowPlaying(SNP1MainModule main){
		this.pMain = main;
	}
	
	/**
	 * Clears the parent and inflates the now-playing layout into it, then wires the new views
	 * through init. Used at creation and after a configuration change so the layout resource is
	 * resolved again for the current orientation.
	 */
	private void populateViewForOrientation(LayoutInflater inflater, ViewGroup parent)
	{
		parent.removeAllViewsInLayout();
		
		mRoot = inflater.inflate(R.layout.snp1_module_now_playing, parent);
		init();
	}

	/**
	 * Reads menu and the station flag from mData before any view code runs, because init and
	 * initView branch on them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		menu = mData.getInt("menu", 0);
		isRhapsodyStation = mData.getBoolean("rhapsody_is_station", false);
		timer = new MainTimer(this);
		FrameLayout frame = new FrameLayout(getActivity());
		// consume touches so they do not reach the views below
		frame.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionevent) { return true; }
		});
		// The frame is filled here, so optionsBar exists for the landscape check below.
		populateViewForOrientation(inflater, frame);
		if (TCApp.isOrientationLandscape())
			optionsBar.setNotVisibleBlankBtn();
		// Called by hand so the options bar popup is built, the artwork is sized and SetPlayInfo
		// fills the views as soon as the screen is created.
		onWindowFocusChanged(true);
		return frame;
	}

	/**
	 * Marks the rotation first, so touches are ignored, and closes the popup before its anchor
	 * views are replaced. It then re-inflates into the existing root and posts a runnable that
	 * replays the stored states into the new views.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		isConfigurationChanged = true;
		optionsBar.closeOptionsBarPopup(0);
		populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup) getView());
		pMain.SetUiRunnable(new Runnable() {
			
			@Override
			public void run() {
				
				onResume();
				onWindowFocusChanged(true);
				// Each setter stores its argument and redraws, so passing the stored field back
				// re-applies the state to the freshly inflated views.
				setPlayStatus(playStatus);
				statusPlay(nBeforStatus);
				setPlayGroupBarMenu(menu);
				setRepeatStatus(repeatStatus);
				setThumbsStatus(thumbsStatus);
				setShuffleStatus(isShuffle);
				if (TCApp.isOrientationLandscape())
					optionsBar.setNotVisibleBlankBtn();
				// The new views have not been measured yet, so artwork sizing waits 500 ms;
				// setArtWorkWidth retries on its own if they still report zero height.
				mSsetArtWorkWidthHandler.sendEmptyMessageDelayed(0, 500);
				// Cleared last, so input stays blocked until every state has been redrawn.
				isConfigurationChanged = false;
			}
		});
	}

	/**
	 * Performs the same replay as rotation, but first re-reads menu and the station flag from
	 * mData; it does nothing once the fragment is stopped.
	 */
	@Override
	public void updateView() {
		if (!isStopFragment()) {
			menu = mData.getInt("menu", 0);
			isRhapsodyStation = mData.getBoolean("rhapsody_is_station", false);
			onResume();
			onWindowFocusChanged(true);
			setPlayStatus(playStatus);
			statusPlay(nBeforStatus);
			setPlayGroupBarMenu(menu);
			setRepeatStatus(repeatStatus);
			setThumbsStatus(thumbsStatus);
			setShuffleStatus(isShuffle);
			if (TCApp.isOrientationLandscape())
				optionsBar.setNotVisibleBlankBtn();
			mSsetArtWorkWidthHandler.sendEmptyMessageDelayed(0, 500);
		}
	}

	@Override
	public void dispatchTouchEvent(MotionEvent m) {
		// Any new touch resets pMain.nGoBackCnt to -1.
		if (m.getAction() == MotionEvent.ACTION_DOWN) {
			pMain.nGoBackCnt = -1;
		}
	}

    @Override
    public boolean quit() {
        // Sends the back commands on a worker thread before the base class handles the quit.
        goBack();
        return super.quit();
    }

	@Override
	public void onResume() {
		// osResume picks the artwork source and refreshes the state icons.
		super.onResume();
		osResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Both timers are cancelled so no scroll step, overlay fade or waiting indicator fires on
		// a paused screen.
		exitTimer();
		exitOverlayTimer();
		// optionsBar can be null if pause arrives before init has run.
		if (optionsBar != null)
			optionsBar.closeOptionsBarPopup(0);
		osPause();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// textScrollAllStop also cancels the scroll timer; the overlay timer is cancelled
		// separately.
		textScrollAllStop();
		exitOverlayTimer();
		// osDestroy waits for the current command thread to finish.
		osDestroy();
	}

	public void setTitle(int resId) {
	}

	public Object onRetainNonConfigurationInstance() {
		return null;
	}

	public void init()
	{
		// optionsBar must be found first: initView calls setOptionsBarMenu, and registerEvent
		// attaches the options listener to it.
		optionsBar = (CustomOptionsBar) mRoot.findViewById(R.id.custom_options_bar);
		optionsBar.init(this);
		song = (CustomScrollTextView) mRoot.findViewById(R.id.tv_song);
		artist = (CustomScrollTextView) mRoot.findViewById(R.id.tv_artist);
		album = (CustomScrollTextView) mRoot.findViewById(R.id.tv_album);
		song.setShowLine(2);
		artist.setShowLine(2);
		album.setShowLine(2);
		deviceName = (TextView) mRoot.findViewById(R.id.tv_device_name);
		progress = (LinearLayout) mRoot.findViewById(R.id.progress_area);
		// Starts each inflation with no scroll recorded, so a stale SCROLL_* value from the old
		// views cannot start the wrong line.
		scrollStatus = SCROLL_STOP; // reset
		// initView needs the views found above, setText styles them, and registerEvent attaches
		// the listeners last.
		initView();
		setText();
		registerEvent();
	}

	public void initView()
	{
		// Sets visibility of the time, progress and info areas by menu. Menus 0 and 4 show time
		// and progress and hide info_area; menu 1 shows all of them. Menus 2 and 3 hide time and
		// progress, show info_area and make tv_info2 INVISIBLE. Any other value keeps the layout's
		// defaults.
		initArtWorkOverlay();
		setPlayGroupBarMenu(menu);
		setOptionsBarMenu(menu);
		FrameLayout progressbar_area = (FrameLayout) mRoot.findViewById(R.id.progressbar_area);
		LinearLayout info_area = (LinearLayout) mRoot.findViewById(R.id.info_area);
		LinearLayout time_area = (LinearLayout) mRoot.findViewById(R.id.time_area);
		TextView tv_info2 = ((TextView) mRoot.findViewById(R.id.tv_info2));
		switch (menu)
		{
			default: break;
			
			case 1:
				time_area.setVisibility(View.VISIBLE);
				progressbar_area.setVisibility(View.VISIBLE);
				info_area.setVisibility(View.VISIBLE);
				tv_info2.setVisibility(View.VISIBLE);
				break;
				
			case 4:
				time_area.setVisibility(View.VISIBLE);
				progressbar_area.setVisibility(View.VISIBLE);
				info_area.setVisibility(View.GONE);
				tv_info2.setVisibility(View.VISIBLE);
				break;

			case 0:
				time_area.setVisibility(View.VISIBLE);
				progressbar_area.setVisibility(View.VISIBLE);
				info_area.setVisibility(View.GONE);
				tv_info2.setVisibility(View.VISIBLE);
				break;

			case 2:
			case 3: // Local Radio
				time_area.setVisibility(View.GONE);
				progressbar_area.setVisibility(View.GONE);
				info_area.setVisibility(View.VISIBLE);
				// INVISIBLE keeps tv_info2's space in the layout, unlike GONE, so the neighbouring
				// info lines stay where they are.
				tv_info2.setVisibility(View.INVISIBLE);
				break;
		}
	}
	
	private void setText()
	{
		// Font sizes are stored as string resources, parsed with Float.valueOf and scaled by
		// ClassCommon.getScaleTextSize; a resource that is not a number throws
		// NumberFormatException here.
		deviceName.setTypeface(mFontNormal);
		deviceName.setTextColor(getResources().getColor(R.color.j_default));
		deviceName.setTextSize(ClassCommon.getScaleTextSize(mApp,Float.valueOf(getString(R.string.j_menu_title)).floatValue()));
		
		song.setTypeface(mFontNormal);
		song.setTextColor(getResources().getColor(R.color.white));
		song.setTextSize(ClassCommon.getScaleTextSize(mApp,Float.valueOf(getString(R.string.nowplay_size_title)).floatValue()));
		
		artist.setTypeface(mFontNormal);
		artist.setTextColor(getResources().getColor(R.color.psx_gray));
		artist.setTextSize(ClassCommon.getScaleTextSize(mApp,Float.valueOf(getString(R.string.nowplay_size_detail)).floatValue()));

		album.setTypeface(mFontNormal);
		album.setTextColor(getResources().getColor(R.color.psx_gray));
		album.setTextSize(ClassCommon.getScaleTextSize(mApp,Float.valueOf(getString(R.string.nowplay_size_detail)).floatValue()));
		
		TextView tv_current_time = (TextView)mRoot.findViewById(R.id.tv_current_time);
		tv_current_time.setTypeface(mFontNormal);
		tv_current_time.setTextColor(getResources().getColor(R.color.j_default));
		tv_current_time.setTextSize(ClassCommon.getScaleTextSize(mApp,Float.valueOf(getString(R.string.j_menu_title)).floatValue()));

		TextView tv_remaining_time = (TextView)mRoot.findViewById(R.id.tv_remaining_time);
		tv_remaining_time.setTypeface(mFontNormal);
		tv_remaining_time.setTextColor(getResources().getColor(R.color.j_default));
		tv_remaining_time.setTextSize(ClassCommon.getScaleTextSize(mApp,Float.valueOf(getString(R.string.j_menu_title)).floatValue()));

		TextView tv_info1 = (TextView)mRoot.findViewById(R.id.tv_info1);
		tv_info1.setTypeface(mFontNormal);
		tv_info1.setTextColor(getResources().getColor(R.color.j_default));
		tv_info1.setTextSize(ClassCommon.getScaleTextSize(mApp,Float.valueOf(getString(R.string.j_menu_title)).floatValue()));
		
		TextView tv_info2 = (TextView)mRoot.findViewById(R.id.tv_info2);
		tv_info2.setTypeface(mFontNormal);
		tv_info2.setTextColor(getResources().getColor(R.color.j_default));
		tv_info2.setTextSize(ClassCommon.getScaleTextSize(mApp,Float.valueOf(getString(R.string.j_menu_title)).floatValue()));
		
		TextView tv_info3 = (TextView)mRoot.findViewById(R.id.tv_info3);
		tv_info3.setTypeface(mFontNormal);
		tv_info3.setTextColor(getResources().getColor(R.color.j_default));
		tv_info3.setTextSize(ClassCommon.getScaleTextSize(mApp,Float.valueOf(getString(R.string.j_menu_title)).floatValue()));
		
	}
	
	public void registerEvent()
	{
		// Routing: the three text views and the three overlay images use onClick, which goes to
		// osClick. The transport and status buttons use onTouch. The progress area also uses
		// onTouch, so touches on it are consumed while it is shown.
		optionsBar.setOnOptionsBarItemTouchListener(optionsBarItemTouchListener);
		
		song.setShowLine(2);
		artist.setShowLine(2);
		album.setShowLine(2);
		
		song.setOnClickListener(this);
		artist.setOnClickListener(this);
		album.setOnClickListener(this);
		song.setFinishedTextScrollListener(this);
		artist.setFinishedTextScrollListener(this);
		album.setFinishedTextScrollListener(this);
		
		ImageButton img_status_paused = (ImageButton)mRoot.findViewById(R.id.img_status_paused);
		ImageButton img_status_play = (ImageButton)mRoot.findViewById(R.id.img_status_play);
		ImageButton img_status_stop = (ImageButton)mRoot.findViewById(R.id.img_status_stop);
		img_status_play.setOnClickListener(this);
		img_status_paused.setOnClickListener(this);
		img_status_stop.setOnClickListener(this);
		
		ImageButton ibtn_status1 = (ImageButton) mRoot.findViewById(R.id.ibtn_status1);
		ImageButton ibtn_status2 = (ImageButton) mRoot.findViewById(R.id.ibtn_status2);
		ImageButton ibtn_skip_back = (ImageButton) mRoot.findViewById(R.id.ibtn_skip_back);
		ImageButton ibtn_pause = (ImageButton) mRoot.findViewById(R.id.ibtn_pause);
		ImageButton ibtn_play = (ImageButton) mRoot.findViewById(R.id.ibtn_play);
		ImageButton ibtn_stop = (ImageButton) mRoot.findViewById(R.id.ibtn_stop);
		ImageButton ibtn_skip_ahead = (ImageButton) mRoot.findViewById(R.id.ibtn_skip_ahead);
		
		ibtn_status1.setOnTouchListener(this);
		ibtn_status2.setOnTouchListener(this);
		ibtn_skip_back.setOnTouchListener(this);
		ibtn_pause.setOnTouchListener(this);
		ibtn_play.setOnTouchListener(this);
		ibtn_stop.setOnTouchListener(this);
		ibtn_skip_ahead.setOnTouchListener(this);
		
		progress.setOnTouchListener(this);
		
	}
	
	public void getData()
	{
		// setData returns trackInfo, so this must run only after a SetPlayInfo branch has built
		// it; showData dereferences info without a null check.
		info = (ClassSNP1NowPlayingInfo)setData();
		showData();
	}
	
	public void showData()
	{
		// A null title, artist or album is shown as an empty string.
		song.setText((info.getSong() != null) ? info.getSong() : "");
		artist.setText((info.getArtist() != null) ? info.getArtist() : "");
		album.setText((info.getAlbum() != null) ? info.getAlbum() : "");
		
		ProgressBar pb = (ProgressBar)mRoot.findViewById(R.id.pb_play_time);
		// SetPlayInfo01 sets the maximum to 100, which matches the percentage it passes to
		// updatePlayTime.
		pb.setMax(info.getProgressMaxValue());
		
		if (menu == 3) {
			
		}
		else {
			
		}
	}
	
	public void initArtWorkOverlay()
	{
		((ImageButton)mRoot.findViewById(R.id.img_status_paused)).setVisibility(View.GONE);
		((ImageButton)mRoot.findViewById(R.id.img_status_play)).setVisibility(View.GONE);
		((ImageButton)mRoot.findViewById(R.id.img_status_stop)).setVisibility(View.GONE);
	}
	
	public void updateArtwork(Bitmap artwork)
	{
		// A null bitmap is replaced by the bundled default album art, so the image view never
		// shows a stale picture.
		if(artwork == null)
		{
			artwork = BitmapFactory.decodeResource(getResources(), R.drawable.album_art_def);
		}
		((ImageView)mRoot.findViewById(R.id.img_art_work)).setImageBitmap(artwork);
	}

	
	public void updatePlayTime(ClassNowPlayingTimeInfo timeInfo)
	{
		TextView tv_current_time = (TextView)mRoot.findViewById(R.id.tv_current_time);
		// Formats minutes without padding and seconds with two digits, for example 2 minutes 5
		// seconds gives "2:05".
		String current_time = String.format("%d:%02d", timeInfo.getCurrentMin(),timeInfo.getCurrentSec());
		tv_current_time.setText(current_time);
			
		// Menus 2 and 3 have no time or progress area (see initView), so the elapsed time is
		// written into the info lines instead.
		if (menu == 3 || menu == 2) {
			TextView tv_info1 = ((TextView)mRoot.findViewById(R.id.tv_info1));
			TextView tv_info2 = ((TextView)mRoot.findViewById(R.id.tv_info2));
			TextView tv_info3 = ((TextView)mRoot.findViewById(R.id.tv_info3));
			tv_info1.setText("Listening Time:");
			tv_info2.setText("");
			tv_info3.setText(current_time);
		} else {
			// Guards against a play time past the total. For example, total 200 s and play 210 s
			// give a remainder of -10, which SetPlayInfo01 splits into -10/60 = 0 min and -10%60 =
			// -10 s, so "-00:00" is shown.
			if (timeInfo.getRemainSec() < 0 || timeInfo.getRemainMin() < 0) {
				((TextView)mRoot.findViewById(R.id.tv_remaining_time)).setText("-00:00");
			} else {
				((TextView)mRoot.findViewById(R.id.tv_remaining_time)).setText(String.format("-%d:%02d", timeInfo.getRemainMin(), timeInfo.getRemainSec()));
			}
			((ProgressBar)mRoot.findViewById(R.id.pb_play_time)).setProgress(timeInfo.getNowProgressValue());
		}
	}
	
	public int getMenu()
	{
		return this.menu;
	}
	
	public void setMenu(int menu)
	{
		// Re-running initView also redraws the play and status groups and the options bar for the
		// new menu.
		this.menu = menu;
		initView();
	}
	
	public boolean isRhapsodyStation()
	{
		return this.isRhapsodyStation;
	}
	
	public int getPlayStatus()
	{
		return this.playStatus;
	}
	
	public int getRepeatStatus()
	{
		return this.repeatStatus;
	}
	
	public int isThumbsUP()
	{
		// Returns the stored STATUS_THUMBS_* value, not a yes or no.
		return this.thumbsStatus;
	}
	
	public boolean isShuffle()
	{
		return this.isShuffle;
	}
	
	public void setDevName(String devName)
	{
		// Checks for null because this can be called before init has found the view.
		if(deviceName != null) deviceName.setText(devName != null ? devName : "");
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Events are dropped while the views are being replaced after rotation or while the
		// waiting indicator is requested. The method still returns true, so the touched view's own
		// handling never runs.
		if(isConfigurationChanged)
			return true;
		
		log.print("540 [NowPlayingActivity:onTouch] event:"+DBParser.EventName(event.getAction()));
		if(isProgress == true)
			return true;
		
		switch(v.getId())
		{
			// Status buttons get their press images and actions from onTouchStatusGroup and skip
			// the transport handling below.
			case R.id.ibtn_status1: case R.id.ibtn_status2:
				onTouchStatusGroup(v, event);
				return true;
			
			// Each transport case shows the pressed image on down and restores the normal image on
			// move, cancel or up. A finger that moves off the button therefore loses the pressed
			// look, but its later up still fires the action.
			case R.id.ibtn_skip_back: 
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					((ImageButton)v).setImageResource(R.drawable.trans_skip_back_press);			
				}
				else if(event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_CANCEL)
				{
					((ImageButton)v).setImageResource(R.drawable.trans_skip_back_normal);
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					((ImageButton)v).setImageResource(R.drawable.trans_skip_back_normal);
				}
				break;
			}
				
			case R.id.ibtn_pause:
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					((ImageButton)v).setImageResource(R.drawable.trans_pause_press);			
				}
				else if(event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_CANCEL)
				{
					((ImageButton)v).setImageResource(R.drawable.trans_pause_normal);
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					((ImageButton)v).setImageResource(R.drawable.trans_pause_normal);
				}
				break;
			}
				
			case R.id.ibtn_play:
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					((ImageButton)v).setImageResource(R.drawable.trans_play_press);			
				}
				else if(event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_CANCEL)
				{
					((ImageButton)v).setImageResource(R.drawable.trans_play_normal);
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					((ImageButton)v).setImageResource(R.drawable.trans_play_normal);
				}
				break;
			}
				
			case R.id.ibtn_stop:
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					((ImageButton)v).setImageResource(R.drawable.trans_stop_press);			
				}
				else if(event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_CANCEL)
				{
					((ImageButton)v).setImageResource(R.drawable.trans_stop_normal);
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					((ImageButton)v).setImageResource(R.drawable.trans_stop_normal);
				}
				break;
			}
				
			case R.id.ibtn_skip_ahead:
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					((ImageButton)v).setImageResource(R.drawable.trans_skip_ahead_press);			
				}
				else if(event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_CANCEL)
				{
					((ImageButton)v).setImageResource(R.drawable.trans_skip_ahead_normal);
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					((ImageButton)v).setImageResource(R.drawable.trans_skip_ahead_normal);
				}
				break;
			}
		}
		
		// A cancel event returns here after its button image is reset, so no action is fired.
		if(event.getAction() == MotionEvent.ACTION_CANCEL)
			return true;
		
		// Only ACTION_UP fires a command; the progress area's id matches no case there, so
		// touching it does nothing further.
		selectedPlayGroupBtn(v, event);
		
		return true;
	}
	
	private void onTouchStatusGroup(View view, MotionEvent event)
	{
		// Only menu 3 changes press images here; in the other menus the status icons show device
		// state, set by setRepeatStatus, setShuffleStatus or setThumbsStatus.
		if(menu == 3)
		{
			if(view.getId() == R.id.ibtn_status1)
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					((ImageButton)view).setImageResource(R.drawable.indicator_local_radio_on);
				}
				else if(event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_CANCEL)
				{
					((ImageButton)view).setImageResource(R.drawable.indicator_local_radio_off);
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					((ImageButton)view).setImageResource(R.drawable.indicator_local_radio_off);
				}
			}
			else if(view.getId() == R.id.ibtn_status2)
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					((ImageButton)view).setImageResource(R.drawable.indicator_favorites_on);
				}
				else if(event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_CANCEL)
				{
					((ImageButton)view).setImageResource(R.drawable.indicator_favorites_off);
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					((ImageButton)view).setImageResource(R.drawable.indicator_favorites_off);
				}
			}
		}
		
		// Every event is forwarded; selectedStatusGroupBtn acts only on ACTION_UP and only for the
		// current menu.
		selectedStatusGroupBtn(view, event);
	}

	public void setOptionsBarMenu(int menu)
	{
		// Menus 0, 1 and 3 get the setBtn(6, 1) configuration and pass the menu to the bar; every
		// other menu gets setBtn(0, 7).
		switch(menu)
		{
			case 0:
			case 1:
			case 3: // local Radio
				optionsBar.setBtn(6, 1);
				optionsBar.setMenu(menu);
				break;
				
			default:
				optionsBar.setBtn(0, 7);
				break;
		}
	}
	
	/**
	 * 좌우로 스크롤이 있는 TextView에 Touch시 호출된다.
	 * TextView의 VIEW ID값에 따라 좌우 스크롤을 한다.
	 */
	@Override
	public void onClick(View view)
	{
		// Taps are ignored while a command is waiting for the device.
		if(isProgress == true)
			return;
		osClick(view);
	}
	
	/**
	 * 해당 TextView의 스크롤 Flag값을 해제하고 스크롤 동작을 멈춘다.
	 */
	public void textScrollAllStop()
	{
		// Does not clear isTextScrollAllStart; callers that want to end the chain, such as
		// osClick, clear it themselves.
		scrollStatus = SCROLL_STOP;
		textScrollStop(song);
		textScrollStop(artist);
		textScrollStop(album);
        // Cancels any pending 2-second step, so a scroll scheduled for the old text cannot start
        // after a stop.
        exitTimer();
	}

	public synchronized void exitOverlayTimer()
	{
		// Synchronized with statusPlay and setProgressBar because all three replace mOverlayTimer,
		// and HideWaiting reaches setProgressBar from worker threads.
		if (mOverlayTimer != null) {
			mOverlayTimer.cancel();
			mOverlayTimer = null;
		}
	}

	public void exitTimer()
	{
		// Cancelling drops the pending task; a cancelled Timer cannot take new tasks, so
		// finishedTextScroll always creates a fresh one.
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	/**
	 * 좌우로 스크롤이 있는 텍스트뷰에 스크롤 플래그값을 true로 하고 스크롤 상태값을 Song으로한다.
	 */
	public void textScrollAllStart()
	{
		// Only the song line starts here; artist and album follow when finishedTextScroll reports
		// each line done.
		isTextScrollAllStart = true;
		scrollStatus = SCROLL_ITEM_SONG;
		song.setIsMarquee(true);	
	}
	
	/**
	 * Stops the scrolling of the given view if it is scrolling.
	 * @param v
	 */
	public void textScrollStop(View v)
	{
		CustomScrollTextView scroll = (CustomScrollTextView)v;
		// stopScroll is called only when the view reports a nonzero scroll status.
		if(scroll.getScrollStatus() != 0)
			scroll.stopScroll();
	}
	
	/**
	 * Starts the marquee of the given view.
	 * @param v
	 */
	public void textScrollStart(View v)
	{
		CustomScrollTextView scroll = (CustomScrollTextView)v;
		// Only turns on the marquee; whether it chains to the next line depends on
		// isTextScrollAllStart.
		scroll.setIsMarquee(true);
	}
	
	/**
	 * Returns the scroll state reported by the given scroll text view.
	 * @param v
	 * @return
	 */
	public boolean bIsScroll(View v)
	{
		CustomScrollTextView scroll = (CustomScrollTextView)v;
		
		// osClick uses this to beep only for lines that actually scroll.
		return scroll.bIsScroll();
	}
	
	/**
	 * Called when a text view finished scrolling; schedules the next item
	 * (song -> artist -> album) if its text is wider than the view.
	 */
	@Override
	public void finishedTextScroll(int view)
	{
		// Trace with a short artist and a long album: the song ends and the artist fits, so the
		// method calls itself for tv_artist. That sets scrollStatus to ARTIST, finds the album
		// wider than its view and schedules a task. Two seconds later mStartNextScroll starts the
		// album, and when the album ends the chain stops.
		if(isTextScrollAllStart == false)
			return;
		
		// The previous Timer is cancelled before a new one is assigned.
		exitTimer();
		mTimer = new Timer();
		
		switch(view)
		{
			case R.id.tv_song:
				scrollStatus = SCROLL_ITEM_SONG;
				// getScrollLength measures the full text against the current width; text that fits
				// is skipped rather than scrolled.
				if(artist.getScrollLength(artist.getText().toString()) > artist.getWidth())
				{
					TimerTask tt = new TimerTask() {
						@Override
						public void run() {
							mStartNextScroll.sendEmptyMessage(0);
						}
					};
					mTimer.schedule(tt, 2000);
				}
				else
				{
					// The recursive call cancels the timer created above, which has no task yet,
					// and makes its own.
					finishedTextScroll(R.id.tv_artist);
				}
				break;
			case R.id.tv_artist:
				scrollStatus = SCROLL_ITEM_ARTIST;
				if(album.getScrollLength(album.getText().toString()) > album.getWidth())
				{
					TimerTask tt = new TimerTask() {
						@Override
						public void run() {
							mStartNextScroll.sendEmptyMessage(0);
						}
					};
					mTimer.schedule(tt, 2000);
				}
				else
				{
					finishedTextScroll(R.id.tv_album);
				}
				break;
			case R.id.tv_album:
				// The album is the last line, so the chain is cleared and later finish callbacks
				// return early.
				isTextScrollAllStart = false;
				scrollStatus = SCROLL_STOP;
				break;
		}
	}
	
	/**
	 * 다음 item 스크롤 시작을 할 핸들러 초기화
	 */
	Handler mStartNextScroll = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			// Checks the flag again because a tap or a track change may have stopped the chain
			// during the 2-second wait.
			super.handleMessage(msg);
			
			if(isTextScrollAllStart == false)
				return;
			
			switch(scrollStatus)
			{
				// scrollStatus names the line that just finished, so the next line is started.
				case SCROLL_ITEM_SONG: // song finished, start artist
					textScrollStart(artist);
					break;
				case SCROLL_ITEM_ARTIST: // artist finished, start album
					textScrollStart(album);
					break;
			}
		}
	};
	
	/**
	 * Last status given to statusPlay; rotation and updateView replay it so the same overlay shows
	 * on the new views.
	 */
	int nBeforStatus = -1;
	
	/**
	 * play 상태에 따른 화면의 이미지의 상태에 따라 이미지 가져옴
	 * @param status
	 */
	public synchronized void statusPlay(int status)
	{
		// Every call hides all overlays and cancels any pending fade or waiting task first, so
		// only the newest status is shown. PLAY and STOP show their image and post mHandler
		// message 1 or 2 after 2 seconds to fade it. PAUSED shows its image with no fade. GONE
		// leaves the pause and play images INVISIBLE rather than GONE. Any other value leaves all
		// three hidden.
		initArtWorkOverlay();
		
		if (mOverlayTimer != null)
		{
			mOverlayTimer.cancel();
			mOverlayTimer = null;
		}
		
		ImageButton ibtnPause = (ImageButton)mRoot.findViewById(R.id.img_status_paused);
		ImageButton ibtnPlay = (ImageButton)mRoot.findViewById(R.id.img_status_play);
		ImageButton ibtnStop = (ImageButton)mRoot.findViewById(R.id.img_status_stop);
		
		switch (status)
		{
			default: break;
			case PLAY_MENU_PAUSED:
				ibtnPause.setVisibility(View.VISIBLE);
				break;
			case PLAY_MENU_PLAY:
				ibtnPlay.setVisibility(View.VISIBLE);
				
				TimerTask tt = new TimerTask()
				{
					@Override
					public void run() { mHandler.sendEmptyMessage(1); }
				};
				// A new Timer is needed because the previous one was cancelled above.
				mOverlayTimer = new Timer();
				mOverlayTimer.schedule(tt, 2000);
				break;
			case PLAY_MENU_STOP:
				ibtnStop.setVisibility(View.VISIBLE);
				
				TimerTask tts = new TimerTask()
				{
					@Override
					public void run() { mHandler.sendEmptyMessage(2); }
				};
				mOverlayTimer = new Timer();
				mOverlayTimer.schedule(tts, 2000);
				break;
			case PLAY_MENU_GONE:
				ibtnPause.setVisibility(View.INVISIBLE);
				ibtnPlay.setVisibility(View.INVISIBLE);
				break;
		}
		// Stored even for values the switch ignores.
		nBeforStatus = status;
	}
	
	public void setPlayGroupBarMenu(int menu)
	{
		// Also stores menu, which later setters such as setRepeatStatus check.
		this.menu = menu;
		LinearLayout status_layout = (LinearLayout)mRoot.findViewById(R.id.status_btn_group);
		LinearLayout play_layout = (LinearLayout)mRoot.findViewById(R.id.play_btn_group);
		ImageButton ibtn_status1 = (ImageButton) mRoot.findViewById(R.id.ibtn_status1);
		ImageButton ibtn_status2 = (ImageButton) mRoot.findViewById(R.id.ibtn_status2);
		ImageButton ibtn_stop = (ImageButton) mRoot.findViewById(R.id.ibtn_stop);
		ImageButton ibtn_skip_back = (ImageButton) mRoot.findViewById(R.id.ibtn_skip_back);
		switch(menu)
		{
			// Menu 0 shows both groups with the thumbs icons, and skip back is disabled and
			// greyed. Menu 1 without the station flag hides the status group and disables skip
			// back; with the flag it shows the repeat and shuffle icons. Menu 3 shows only the
			// status group. Menu 4 shows both groups and forces the stop button visible. Every
			// other value hides both groups. No case re-enables skip back; fresh views come only
			// from re-inflation.
			case 0:
				status_layout.setVisibility(View.VISIBLE);
				play_layout.setVisibility(View.VISIBLE);
				ibtn_skip_back.setEnabled(false);
				ibtn_skip_back.setImageResource(R.drawable.snp_trans_skip_back_disable);
				ibtn_status1.setImageResource(R.drawable.thumbs_dn_off);
				ibtn_status2.setImageResource(R.drawable.thumbs_up_off);
				break;
			case 1:
				if(!isRhapsodyStation) {
					status_layout.setVisibility(View.INVISIBLE);
					ibtn_skip_back.setEnabled(false);
					ibtn_skip_back.setImageResource(R.drawable.snp_trans_skip_back_disable);
				} else {
					status_layout.setVisibility(View.VISIBLE);
					ibtn_status1.setImageResource(R.drawable.indicator_repeat_off);
					ibtn_status2.setImageResource(R.drawable.indicator_shuffle_off);
				}
				play_layout.setVisibility(View.VISIBLE);
				break;
				
			case 3: // Local Radio
				status_layout.setVisibility(View.VISIBLE);
				play_layout.setVisibility(View.INVISIBLE);
				ibtn_status1.setImageResource(R.drawable.indicator_local_radio_off);
				ibtn_status2.setImageResource(R.drawable.indicator_favorites_off);
				break;
				
			default:
				status_layout.setVisibility(View.INVISIBLE);
				play_layout.setVisibility(View.INVISIBLE);
				break;
				
			case 4:
				status_layout.setVisibility(View.VISIBLE);
				play_layout.setVisibility(View.VISIBLE);
				ibtn_status1.setImageResource(R.drawable.indicator_repeat_off);
				ibtn_status2.setImageResource(R.drawable.indicator_shuffle_off);
				ibtn_stop.setVisibility(View.VISIBLE);
				break;
		}
	}
	
	/**
	 * Play 상태에 따른 버튼 그룹을 표시
	 * @param playStatus
	 */
	public void setPlayStatus(int playStatus)
	{
		// Hides all three button areas first, so at most one play control shows (menu 4 also keeps
		// stop). Example: a paused track (0) shows the play area so the user can resume. Values
		// other than 0 to 2 leave only menu 4's stop area visible.
		this.playStatus = playStatus;
		LinearLayout ll_pause_btn = (LinearLayout)mRoot.findViewById(R.id.ll_btn_pause_area);
		LinearLayout ll_play_btn = (LinearLayout)mRoot.findViewById(R.id.ll_btn_play_area);
		LinearLayout ll_stop_btn = (LinearLayout)mRoot.findViewById(R.id.ll_btn_stop_area);
		ll_pause_btn.setVisibility(View.GONE);
		ll_play_btn.setVisibility(View.GONE);
		ll_stop_btn.setVisibility(View.GONE);
		
		if (menu == 4)
			ll_stop_btn.setVisibility(View.VISIBLE);
		
		switch (playStatus) {
		default:
			break;
		case 0:
			ll_play_btn.setVisibility(View.VISIBLE);
			break;
		case 1:
			ll_pause_btn.setVisibility(View.VISIBLE);
			break;
		case 2: 
			ll_stop_btn.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * 셔플상태에 따른 아이콘 변화 (menu 1, 4)
	 * @param isShuffle
	 */
	public void setShuffleStatus(boolean isShuffle)
	{
		// The value is always stored; the icon is drawn only in menus 1 and 4, where ibtn_status2
		// is the shuffle indicator.
		this.isShuffle = isShuffle;
		ImageButton ibtn_status2 = (ImageButton)mRoot.findViewById(R.id.ibtn_status2);
		if(menu == 4 || menu == 1)
		{
			if (isShuffle)
				ibtn_status2.setImageResource(R.drawable.indicator_shuffle_on);
			else
				ibtn_status2.setImageResource(R.drawable.indicator_shuffle_off);
		}		
	}
	
	/**
	 * 리피트 상태에 따른 아이콘 변화
	 * @param repeatStatus
	 */
	public void setRepeatStatus(int repeatStatus)
	{
		// The value is always stored; the icon changes only in menus 1 and 4. A value outside the
		// three constants keeps the previous icon.
		this.repeatStatus = repeatStatus;
		ImageButton ibtn_status1 = (ImageButton)mRoot.findViewById(R.id.ibtn_status1);
		if(menu == 4 || menu == 1)
		{
			switch (repeatStatus)
			{
				default: break;
				case STATUS_REPEAT_OFF:
					ibtn_status1.setImageResource(R.drawable.indicator_repeat_off);
					break;
				case STATUS_REPEAT_ONCE:
					ibtn_status1.setImageResource(R.drawable.indicator_repeat_once);
					break;
				case STATUS_REPEAT_ALL:
					ibtn_status1.setImageResource(R.drawable.indicator_repeat_all);
					break;
			}
		}
	}
	
	/**
	 * Updates the thumbs up/down icons (menu 0 only).
	 * @param thumbsStatus
	 */
	public void setThumbsStatus(int thumbsStatus)
	{
		// In menu 0, ibtn_status1 is thumbs down and ibtn_status2 is thumbs up; UP lights only the
		// up icon, DOWN only the down icon, and BASIC turns both off.
		this.thumbsStatus = thumbsStatus;
		
		ImageButton ibtn_status1 = (ImageButton)mRoot.findViewById(R.id.ibtn_status1);
		ImageButton ibtn_status2 = (ImageButton)mRoot.findViewById(R.id.ibtn_status2);
		
		if(menu == 0)
		{
			switch(thumbsStatus)
			{
				case 0:
					ibtn_status1.setImageResource(R.drawable.thumbs_dn_off);
					ibtn_status2.setImageResource(R.drawable.thumbs_up_on);
					break;
				case 1:
					ibtn_status1.setImageResource(R.drawable.thumbs_dn_on);
					ibtn_status2.setImageResource(R.drawable.thumbs_up_off);
					break;
				case 2:
					ibtn_status1.setImageResource(R.drawable.thumbs_dn_off);
					ibtn_status2.setImageResource(R.drawable.thumbs_up_off);
					break;
			}
		}
	}
	
	/**
	 * On focus, builds the options bar popup for the current orientation and sizes the artwork.
	 */
    public void onWindowFocusChanged(boolean hasFocus)
	{
		// Not a system callback here: onCreateView, the rotation runnable and updateView call it
		// with true. getActivity() must therefore be attached when it runs.
		if(hasFocus)
		{
			// Only menus with an options bar configuration (see setOptionsBarMenu) build the
			// popup, sized from the screen: height alone in portrait, width and height in
			// landscape.
			if(menu == 0 || menu == 1 || menu == 3)
			{
				DisplayMetrics metrics = new DisplayMetrics();
				((WindowManager) getActivity().getSystemService("window")).getDefaultDisplay().getMetrics(metrics);
				int heightPixels = metrics.heightPixels;
				int widthPixels = metrics.widthPixels;
				if(!TCApp.isOrientationLandscape())
					optionsBar.createOptionsBarPopupForPortait(heightPixels);
				else
					optionsBar.createOptionsBarPopupForLandscape(widthPixels, heightPixels);
			}
			// Artwork is resized on every refresh because the artwork view's size depends on the
			// current layout.
			setArtWorkWidth();
		}
		
		// Fills the views from pMain's play state through SetPlayInfo.
		osWindowFocusChanged(hasFocus);
	}
	
	public void ShowWaiting()
	{
		// The 500 ms delay means a command that answers quickly never shows the indicator,
		// although input is blocked at once.
		setProgressBar(true, 500);
	}
	
	public void ShowWaiting(long ShowDelay)
	{
		setProgressBar(true, ShowDelay);
	}
	
	public void HideWaiting()
	{
		setProgressBar(false, 500);
	}
	
	public synchronized void setProgressBar(boolean status, long ShowDelay)
	{
		// Set before the delay, so onTouch and onClick block input straight away.
		isProgress = status;
		
		// Shares the overlay timer with statusPlay, so showing or hiding the waiting indicator
		// cancels a pending play or stop fade.
		exitOverlayTimer();
		
		if(isProgress)
		{
			// Example: ShowWaiting then HideWaiting 200 ms later cancels this task before it
			// fires, so the indicator never appears.
			mOverlayTimer = new Timer();
			TimerTask tt = new TimerTask()
			{
				@Override
				public void run() { mProgressHandler.sendEmptyMessage(0); }
			};
			mOverlayTimer.schedule(tt, ShowDelay);
		}
		else
			mProgressHandler.sendEmptyMessage(1);
	}
	
	/**
	 * Fades out the play (what == 1) or stop overlay image.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			// msg.what 1 fades the play overlay; any other value fades the stop overlay. The alpha
			// runs from 1.0 to 0.0 over 2000 ms and the view is marked GONE right after the
			// animation starts.
			super.handleMessage(msg);
			
			AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
			alphaAnimation.setDuration(2000);
			
			ImageButton animationTgt = null;
			
			if (msg.what == 1)
			{
				animationTgt = (ImageButton)mRoot.findViewById(R.id.img_status_play);
			}
			else
			{
				animationTgt = (ImageButton)mRoot.findViewById(R.id.img_status_stop);
			}
			
			animationTgt.setAnimation(alphaAnimation);
			animationTgt.startAnimation(alphaAnimation);
			animationTgt.setVisibility(View.GONE);
		}
	};
	
	Handler mProgressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// 0 shows the waiting area and any other value hides it; posting here lets worker
			// threads call setProgressBar without touching views.
			if (msg.what == 0)
				progress.setVisibility(View.VISIBLE);
			else
				progress.setVisibility(View.GONE);
		}
	};
	
	private CustomOptionsBar.onOptionsBarItemTouchListener optionsBarItemTouchListener = new CustomOptionsBar.onOptionsBarItemTouchListener() {
		
		@Override
		public void onTouch(View view, MotionEvent event)
		{
			// Routes options bar touches: options and menu buttons go to osTouch, up and down go
			// to osClick, and the two favorites buttons become option positions 1 and 2 for
			// selectedOptionBtn, which acts only on ACTION_UP.
			switch(view.getId())
			{
				case R.id.btn_options:
					osTouch(view, event);
					break;
					
				case R.id.ibtn_up:
				case R.id.ibtn_down:
					osClick(view);
					break;
					
				case R.id.ibtn_menu:
				case R.id.ibtn_menu_r:
					osTouch(view, event);
					break;
					
				case R.id.ibtn_add_to_favorites:
					selectedOptionBtn(view, event, 1);
					break;
					
				case R.id.ibtn_remove_from_favs:
					selectedOptionBtn(view, event, 2);
					break;
			}
		}
	};
	
	/**
	 * Retry count for unmeasured artwork. Calls with counts 0 to 3 each schedule one more try, so
	 * at most four retries run 500 ms apart; a successful sizing resets it to 0.
	 */
	private int m_nFocusOutCnt = 0;

	/**
	 * 매 업데이트 될때마다 아트워그 가로 세로 크기를 맞춰준다.
	 */
	private void setArtWorkWidth()
	{
		// Makes the artwork square using the smaller side, and gives ll_status the same square so
		// the overlay images sit over the art. Example: a 480 wide by 360 high view becomes 360 by
		// 360. Layouts without ll_status skip sizing completely.
		ImageView artwork = (ImageView) mRoot.findViewById(R.id.img_art_work);
		
		LinearLayout statusLayout = (LinearLayout) mRoot.findViewById(R.id.ll_status);

		if(statusLayout == null)
			return;
		
		// A height of 0 means the view has not been laid out yet, which happens right after
		// inflation.
		int width = artwork.getHeight();
		
		if(width > 0) {
			if(artwork.getWidth() < artwork.getHeight())
				width = artwork.getWidth();
			
			artwork.getLayoutParams().height = width;
			artwork.getLayoutParams().width = width;
			
			statusLayout.getLayoutParams().height = width;
			statusLayout.getLayoutParams().width = width;
			artwork.setVisibility(View.VISIBLE);
			statusLayout.setVisibility(View.VISIBLE);
			
			artwork.requestLayout();
			statusLayout.requestLayout();
			m_nFocusOutCnt = 0;
		} else {
			// view not measured yet: retry a few times
			if(m_nFocusOutCnt > 3) {
				return;
			} else {
				m_nFocusOutCnt++;
				mSsetArtWorkWidthHandler.sendEmptyMessageDelayed(0, 500);
			}
		}
	}
	
	Handler mSsetArtWorkWidthHandler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Each delayed message runs one sizing attempt; setArtWorkWidth decides whether to
			// queue another.
			setArtWorkWidth();
		}
	};
	
	/**
	 * Built by SetPlayInfo01, 03 or 04 when the track changes and read back through setData.
	 */
	ClassSNP1NowPlayingInfo trackInfo = null;
	
	public ArrayList<?> setArrayData() {
		return null;
	}
	
	public void osResume()
	{
		log.print("onResume()");
		
		// Records page number 18 on pMain for this screen.
		pMain.nPageDetail = 18;

		// The names saved at osPause decide the artwork source: the same track and title reuse the
		// cached pMain.imgData, anything else starts a new fetch. The saved strings start as "",
		// so a first resume with a real track fetches.
		if (strTrackTitle.equals(pMain.g_playInfo.strTrackName) && strTitle.equals(pMain.g_playInfo.strTitle))
			setArtwork(pMain.imgData);
		else
			pMain.StartThread_GetArtWorkImg();
		SetStateInfo();
		
		// Set last, after the artwork and state icons are in place.
		pMain.bIsChildResumed = true;
	}

	/**
	 * Cancellation signal for command work: ThreadStop sets it before joining, and NewSation's
	 * wait loop checks it so a newer request can end that wait early.
	 */
	protected boolean bIsTCPCmdThreadStop = true;
	
	public Object setData() {
		return trackInfo;
	}
	
	
	public void selectedOptionBtn(View view, MotionEvent event, final int position)
	{
		// Touch down and move only reach here from the options bar; the command runs once, on
		// release.
		if(event.getAction() != MotionEvent.ACTION_UP)
			return;

		log.print(String.format("========= selectedOptionBtn() : %d =========", position));
		
		if(optionsBar != null)
			optionsBar.closeOptionsBarPopup(50);
		
		// Waits on the calling thread for any earlier command thread, so two option commands never
		// run at once.
		ThreadStop();		
		bIsTCPCmdThreadStop = false;
		
		// OptionClicked may block on the device, so it runs off the caller's thread; HideWaiting
		// in finally clears the input block even when it throws.
		thTCPCmd = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try	{ OptionClicked(position); }
				catch(Exception e) { log.print("selectedOptionBtn() Error : " + e); }
				finally { HideWaiting(); }
			}
		});
		thTCPCmd.setName("ONowPlayingActivity-selectedOptionBtn");
		
		pMain.playBeep();
		// The indicator is requested before the thread starts, so input is blocked from the moment
		// of the tap.
		ShowWaiting();
		
		thTCPCmd.start();
	}
	
	/**
	 * play 관련 버튼 클릭에 따른 기능
	 * @param view
	 * @param event
	 */
	public void selectedPlayGroupBtn(View view, MotionEvent event)
	{
		// Only releases trigger commands; the pressed images are handled in onTouch.
		if(event.getAction() != MotionEvent.ACTION_UP)
			return;
		
		switch(view.getId())
		{
			default:
				break;
			case R.id.ibtn_skip_back:
				SkipMinus();
				break;
			case R.id.ibtn_pause:
			// Both ids send the same command, so whichever button setPlayStatus shows does the
			// toggle.
			case R.id.ibtn_play:
				PlayORPause();
				break;
			case R.id.ibtn_stop:
				Stop();
				break;
			case R.id.ibtn_skip_ahead:
				SkipPlus();
				break;
		}
	}
	
	/**
	 * media 풀 타입별 
	 * 선택된 탭의 해당기능을 구현
	 * @param event
	 */
	public void selectedStatusGroupBtn(View view, MotionEvent event)
	{
		// The same two buttons mean different things per menu: 0 thumbs down and up, 1 and 4
		// repeat and shuffle, 3 the two radio actions. Other menus ignore them.
		switch(getMenu())
		{
			default:
				break;
			case 0:
				if(view.getId() == R.id.ibtn_status1)
				{
					if(event.getAction() == MotionEvent.ACTION_UP) // Thumbs Down
					{
						ThumbDown();
					}
				}
				else if(view.getId() == R.id.ibtn_status2)
				{
					if(event.getAction() == MotionEvent.ACTION_UP) // Thumbs Up
					{
						ThumbUp();
					}
				}
				break;
				
			case 1:
			case 4:
				if(view.getId() == R.id.ibtn_status1)
				{
					if(event.getAction() == MotionEvent.ACTION_UP)
					{
						Repeat();
					}
				}
				else if(view.getId() == R.id.ibtn_status2)
				{
					if(event.getAction() == MotionEvent.ACTION_UP)
						Shuffle();
				}
				break;
				
			case 3: // Local Radio
				if(view.getId() == R.id.ibtn_status1)
				{
					if(event.getAction() == MotionEvent.ACTION_UP)
						Local();
				}
				else if(view.getId() == R.id.ibtn_status2)
				{
					if(event.getAction() == MotionEvent.ACTION_UP)
						Favorites();
				}
				break;
		}
	}
	
	public void osTouch(View view, MotionEvent event)
	{
		switch(view.getId())
		{
		case R.id.btn_options:
			// The options button only beeps here; the bar opens its own popup.
			if(event.getAction() == MotionEvent.ACTION_DOWN)
				pMain.playBeep();
			break;
		case R.id.ibtn_menu:
		case R.id.ibtn_menu_r:
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				pMain.playBeep();

				// Starts pMain timer 4 for 3000 ms when the menu button is pressed.
				pMain.timer.setTimer(3 * 1000, 4, true);
			}

			if (event.getAction() == MotionEvent.ACTION_UP)
			{
				// Waits for the current command thread before deciding, so goBack does not overlap
				// a running command.
				ThreadStop();

				// goBack runs only when timer 4 is still alive at release; if it is no longer
				// alive, the release does nothing more.
				if (pMain.timer.isAlive(4))
				{
					pMain.timer.killTimer(4, true);
					goBack();
				}
			}
			break;
		}
	}
	
	public void osClick(View view)
	{
		switch(view.getId())
		{
			case R.id.tv_song:
				// A tap on a line that scrolls beeps, stops the chain and all scrolling, then
				// scrolls just that line. isTextScrollAllStart stays false, so its finish does not
				// chain onward.
				if (bIsScroll(view))
					pMain.playBeep();
				isTextScrollAllStart = false;
				textScrollAllStop();
				textScrollStart(view);
				break;
				
			case R.id.tv_artist:
				if (bIsScroll(view))
					pMain.playBeep();
				isTextScrollAllStart = false;
				textScrollAllStop();
				textScrollStart(view);
				break;
				
			case R.id.tv_album:
				if (bIsScroll(view))
					pMain.playBeep();
				isTextScrollAllStart = false;
				textScrollAllStop();
				textScrollStart(view);
				break;
				
			case R.id.img_status_paused:
				// Tapping the pause overlay toggles play, like the transport button.
				PlayORPause();
				break;
		}
	}
	
	public void osPause()
	{
		log.print("ONowPlayingActivity::onPause()");
		
		// Saved for osResume's artwork check. strTrackTitle is written only here, so the
		// scroll-restart test in SetPlayInfo01, 03 and 04 compares against the name saved at the
		// last pause.
		strTrackTitle	= pMain.g_playInfo.strTrackName;
		strTitle		= pMain.g_playInfo.strTitle;
		
		pMain.bIsChildResumed = false;
		
		textScrollAllStop();
	}
	
	public void osDestroy()
	{
		log.print("ONowPlayingActivity::onDestroy()");
		// Releases the MainTimer before waiting for the command thread.
		timer.finalize2();	
		ThreadStop();
	}
	
	public void osWindowFocusChanged(boolean hasFocus)
	{
		if(hasFocus == true)
		{
			// Exceptions from the refresh are only logged, so a bad play state cannot break
			// creation or rotation.
			try { SetPlayInfo(); }
			catch(Exception e) { log.print("onWindowFocusChanged() error : " + e); }
		}
	}
	
	/**
	 * The most recently created command thread. selectedOptionBtn, SkipPlus, ThumbUp, ThumbDown,
	 * Local, Favorites and goBack overwrite it, and ThreadStop joins only the current reference.
	 */
	Thread thTCPCmd;
	
	/** Waits for the running command thread to finish. */
	private void ThreadStop() {
		// join has no timeout, so the caller blocks until the thread ends; an interruption is only
		// logged.
		try {
			if (thTCPCmd != null && thTCPCmd.isAlive()) {
				log.print("ONowPlayingActivity::thTCPCmd.join()");
				bIsTCPCmdThreadStop = true;
				thTCPCmd.join();

				log.print("ONowPlayingActivity::thTCPCmd.join() - end");
			}
		} catch (Exception e) {
			log.print("ONowPlayingActivity::ThreadStop() Error :" + e.getMessage());
		}
	}
	
	protected void OptionClicked(int position)
	{
		// Cleared at the start and set again in finally, so the flag reads true once the option's
		// work returns or fails.
		bIsTCPCmdThreadStop = false;
		try
		{
			// Menu 0 positions 1 to 6 need nPlayStatus 3 or 4, or a short notice is shown with
			// close count 3. Positions 7 and 8 run without that check, and 9 and 10 need
			// nCurrentCategory 24. Example: menu 0, position 3, status 4 calls NewSation("Track").
			// Menu 1 maps 3, 4 and 5 to keyboard pages 2, 3 and 5. Menu 3 handles only 1 and 2.
			switch(getMenu())
			{
				case 0:
					switch(position)
					{
						case 1:
							switch (pMain.g_statInfo.nPlayStatus) {
								case 3: case 4:
									WhyThisTrack();
									break;
								default:
									pMain.ShowNoti1Page("There is no playing track.\n\nPlease try again");
									pMain.nNotiCloseCnt = 3;
									break;
							}
							break;
						case 2: // Create New Station by Artist
							switch (pMain.g_statInfo.nPlayStatus) {
								case 3: case 4:
									NewSation("Artist");
									break;
								default:
									pMain.ShowNoti1Page("There is no playing track.\n\nPlease try again");
									pMain.nNotiCloseCnt = 3;
									break;
							}
							break;
						case 3: // Create New Station by Track
							switch (pMain.g_statInfo.nPlayStatus) {
								case 3: case 4:
									NewSation("Track");
									break;
								default:
									pMain.ShowNoti1Page("There is no playing track.\n\nPlease try again");
									pMain.nNotiCloseCnt = 3;
									break;
							}
							break;
						case 4: // Bookmark -> artist
							switch (pMain.g_statInfo.nPlayStatus) {
								case 3: case 4:
									BookmarkSation("Artist");
									break;
								default:
									pMain.ShowNoti1Page("There is no playing track.\n\nPlease try again");
									pMain.nNotiCloseCnt = 3;
									break;
							}
							break;
						case 5: // Bookmark -> track
							switch (pMain.g_statInfo.nPlayStatus) {
								case 3: case 4:
									BookmarkSation("Track");
									break;
								default:
									pMain.ShowNoti1Page("There is no playing track.\n\nPlease try again");
									pMain.nNotiCloseCnt = 3;
									break;
							}
							break;
						case 6: // Tired Station
							switch (pMain.g_statInfo.nPlayStatus) {
								case 3: case 4:
									TiredStation();
									break;
								default:
									pMain.ShowNoti1Page("There is no playing track.\n\nPlease try again");
									pMain.nNotiCloseCnt = 3;
									break;
							}
							break;
						case 7: // Delete Station
							DeleteStation();
							break;
						case 8: // Delete Stations
							DeleteStations();
							break;
						case 9:
							if(pMain.g_statInfo.nCurrentCategory == 24) {
								pMain.m_msComm.snpCommandControl((byte) -62);
							} else {
								pMain.ShowNoti1Page("Current menu is not Pandora.\nPlease select pandora menu.");
								pMain.nNotiCloseCnt = 3;
							}
							break;
						case 10:
							if(pMain.g_statInfo.nCurrentCategory == 24) {
								pMain.m_msComm.snpCommandControl((byte) -61);
							} else {
								pMain.ShowNoti1Page("Current menu is not Pandora.\nPlease select pandora menu.");
								pMain.nNotiCloseCnt = 3;
							}
							break;
					}
					break;
					
				case 1:
					switch(position)
					{
						case 1: AddToMyLibrary(); break;
						case 2: RemoveFromMyLibrary(); break;
							
						case 3: pMain.ShowKeyboardPage(2); break;
						case 4: pMain.ShowKeyboardPage(3); break;
						case 5: pMain.ShowKeyboardPage(5); break;
					}
					break;
					
				case 3:	// Local Radio
					switch(position)
					{
						case 1: AddToFavorities(); break;
						case 2: RemoveFromFavorities(); break;
					}
					break;
			}
		}
		catch(Exception e) { log.e("OptionClicked() error :" + e); }
		finally { bIsTCPCmdThreadStop = true; }
	}

	// Pandora ###########################################################
	private void WhyThisTrack() 
	{
		// Runs on pMain's thread runnable. It shows a wait notice, pauses 2 s, then sets a 4000 ms
		// timeout for the query.
		pMain.setThreadRunnable(new Runnable() {
			@Override
			public void run() {
				try {
					pMain.ShowNoti0Page("One moment please...");
					Thread.sleep(2000);
					pMain.m_msComm.nTimeout = 4000;
					// "%s" turns a null reply into the text "null" instead of failing.
					String strRetValue1 = String.format("%s", pMain.m_msComm.PandoraWhy());
					pMain.ShowNoti1Page(strRetValue1, "Why Is This Track Playing?", false);
					// A successful answer gets page 22 and a close count of 30, longer than the
					// count of 3 used for errors.
					pMain.nPageDetail = 22;
					pMain.nNotiCloseCnt = 30;
				} catch (SocketTimeoutException e) {
					log.e("WhyThisTrack() timeout error :"+e);
					String strRetValue1 = String.format(e.getMessage());
					pMain.ShowNoti1Page(strRetValue1, "Why Is This Track Playing?", true);
					pMain.nNotiCloseCnt = 3;
				} catch (Exception e) {
					log.e("WhyThisTrack() error :"+e);
					// String.valueOf shows "null" when the exception has no message.
					String strRetValue1 = String.valueOf(e.getMessage());
					pMain.ShowNoti1Page(strRetValue1, "Why Is This Track Playing?", true);
					pMain.nNotiCloseCnt = 3;
				}
			}
		});
	}

	private void NewSation(final String strTitle)
	{
		pMain.setThreadRunnable(new Runnable() {
			@Override
			public void run() {
				// The station title is captured before the create command, so the loop below can
				// tell when the device has moved to a new station.
				String strTrackTitle = pMain.g_playInfo.strTitle;
				try {
					pMain.ShowNoti0Page("Creating Station.\nPlease Wait...");
					Thread.sleep(2000);
					pMain.m_msComm.createNewStation(strTitle, "");
					if (strTitle.equals("Artist"))
						pMain.ShowNoti0Page(String.format("Starting %s Radio.\n\nPlease Wait...",pMain.g_playInfo.strArtistName));
					else
						pMain.ShowNoti0Page(String.format("Starting %s Radio.\n\nPlease Wait...",pMain.g_playInfo.strTrackName));
					bIsTCPCmdThreadStop = false;
					// wait up to 10 seconds for the station to change
					for (int i = 0; i < 10; i++) {
						if (bIsTCPCmdThreadStop)
							break;
						if (!strTrackTitle.equals(pMain.g_playInfo.strTitle))
							break;
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}
					}
				} catch (SocketTimeoutException e) {
					log.e("WhyThisTrack() timeout error :"+e);
					String strRetValue1 = String.format(e.getMessage());
					pMain.ShowNoti1Page(strRetValue1, "Alert", true);
					// Errors stay visible for 3 s before the finally block hides the notice.
					try {
						Thread.sleep(3000);
					} catch (Exception e2) {
					}
				} catch (Exception e) {
					log.e("WhyThisTrack() error :"+e);
					String strRetValue1 = String.format(e.getMessage());
					pMain.ShowNoti1Page(strRetValue1, "Alert", true);
					try {
						Thread.sleep(3000);
					} catch (Exception e2) {
					}
				} finally {
					// The notice is hidden on every path, including success after the wait.
					pMain.HideNoti();
				}
			}
		});
	}

	private void BookmarkSation(final String strTitle)
	{
		pMain.setThreadRunnable(new Runnable() {
			@Override
			public void run() {
				try {
					String strTo = String.format("Bookmarked %s", strTitle);
					String strRetValue1 = String.format("This %s has been\nbookmarked. Item can be purchased\nthrough Pandora.com.",
							strTitle);
					
					// "Artist" selects one command byte; any other title selects the other.
					if (strTitle.equals("Artist")) {
						pMain.m_msComm.snpCommandControl((byte) -39);
					} else {
						pMain.m_msComm.snpCommandControl((byte) -38);
					}
					pMain.ShowNoti1Page(strRetValue1, strTo, false);
				} catch (SocketTimeoutException e) {
					log.e("BookmarkSation() timeout error :"+e);
					String strRetValue1 = String.format(e.getMessage());
					pMain.ShowNoti1Page(strRetValue1, "Alert", true);
				} catch (Exception e) {
					log.e("BookmarkSation() error :"+e);
					String strRetValue1 = String.format(e.getMessage());
					pMain.ShowNoti1Page(strRetValue1, "Alert", true);
				} finally {
					// Runs on every path, after either the confirmation or the alert.
					pMain.nNotiCloseCnt = 3;
 					pMain.HideNoti();
				}
			}
		});
	}
	
	private void TiredStation()
	{
		pMain.setThreadRunnable(new Runnable() {
			@Override
			public void run() {
				try {
					String strTo = String.format("I'm tired of this track.");
					String strRetValue1 = String.format("This track will not be played for one month.");
					
					// This command gets a 30000 ms timeout, longer than the 10000 ms used by the
					// other station commands.
					pMain.m_msComm.nTimeout = 30000;
					pMain.m_msComm.snpCommandControl((byte) -63);
					pMain.ShowNoti1Page(strRetValue1, strTo, false);
				} catch (SocketTimeoutException e) {
					log.e("TiredStation() timeout error :"+e);
					String strRetValue1 = String.format(e.getMessage());
					pMain.ShowNoti1Page(strRetValue1, "Alert", true);
				} catch (Exception e) {
					log.e("TiredStation() error :"+e);
					String strRetValue1 = String.format(e.getMessage());
					pMain.ShowNoti1Page(strRetValue1, "Alert", true);
				} finally {
					pMain.nNotiCloseCnt = 3;
 					pMain.HideNoti();
				}
			}
		});
	}
	
	private void DeleteStation()
	{
		pMain.setThreadRunnable(new Runnable() {
			@Override
			public void run() {
				try {
					String strTo = String.format("Delete this station");
					// Built before sending, so the message names the station that was playing when
					// the option was chosen.
					String strRetValue1 = String.format("%s has been deleted.", pMain.g_playInfo.strTitle);
					pMain.m_msComm.nTimeout = 10000;
					pMain.m_msComm.snpCommandControl((byte) -37);
					pMain.ShowNoti1Page(strRetValue1, strTo, false);
				} catch (SocketTimeoutException e) {
					log.e("DeleteStation() timeout error :"+e);
					String strRetValue1 = String.format(e.getMessage());
					pMain.ShowNoti1Page(strRetValue1, "Alert", true);
				} catch (Exception e) {
					log.e("DeleteStation() error :"+e);
					String strRetValue1 = String.format(e.getMessage());
					pMain.ShowNoti1Page(strRetValue1, "Alert", true);
				} finally {
					pMain.nNotiCloseCnt = 3;
				}
			}
		});
	}
	
	private void DeleteStations()
	{
		try {
			// Runs directly on the option thread rather than through setThreadRunnable. For
			// category 24 it flags the back navigation, calls pMain.goBack, and then copies
			// nPageDetail into nBeforePage as it stands after goBack returns.
			if(pMain.g_statInfo.nCurrentCategory == 24) {
				pMain.bIsGobackForDeleteStations = true;
				pMain.goBack();
				pMain.nBeforePage = pMain.nPageDetail;
			} else {
				pMain.ShowNoti1Page("Current menu is not Pandora.\nPlease select pandora menu.");
			}
		} catch (Exception e) {
			// A failure clears the flag, so the back navigation is not treated as part of station
			// deletion.
			pMain.bIsGobackForDeleteStations = false;
			log.e("DeleteStation() error :"+e);
			String strRetValue1 = String.format(e.getMessage());
			pMain.ShowNoti1Page(strRetValue1, "Alert", true);
		} finally {
			pMain.nNotiCloseCnt = 3;
		}
	}
	
	private void AddToMyLibrary()
	{
		pMain.setThreadRunnable(new Runnable() {
			@Override
			public void run() {
				try {
					// The notice names the track as it stood before the command was sent.
					String strRetValue1 = String.format("%s has been added to My Library.", pMain.g_playInfo.strTrackName);
					// A 10000 ms timeout for the library command; it is not reset afterwards.
					pMain.m_msComm.nTimeout = 10000;
					pMain.m_msComm.snpCommandControl((byte)61);
					pMain.ShowNoti1Page(strRetValue1);
				} catch (SocketTimeoutException e) {
					log.e("AddToMyLibrary() timeout error :"+e);
					String strRetValue1 = String.format(e.getMessage());
					pMain.ShowNoti1Page(strRetValue1, "Alert", true);
				} catch (Exception e) {
					log.e("AddToMyLibrary() error :"+e);
					String strRetValue1 = String.format(e.getMessage());
					pMain.ShowNoti1Page(strRetValue1, "Alert", true);
				} finally {
					pMain.nNotiCloseCnt = 3;
				}
			}
		});
	}

	private void RemoveFromMyLibrary()
	{
		pMain.setThreadRunnable(new Runnable() {
			@Override
			public void run() {
				try {
					// Same pattern as AddToMyLibrary with a different command byte.
					String strRetValue1 = String.format("%s has been removed from My Library.", pMain.g_playInfo.strTrackName);
					pMain.m_msComm.nTimeout = 10000;
					pMain.m_msComm.snpCommandControl((byte)79);
					pMain.ShowNoti1Page(strRetValue1);
				} catch (SocketTimeoutException e) {
					log.e("RemoveFromMyLibrary() timeout error :"+e);
					String strRetValue1 = String.format(e.getMessage());
					pMain.ShowNoti1Page(strRetValue1, "Alert", true);
				} catch (Exception e) {
					log.e("RemoveFromMyLibrary() error :"+e);
					String strRetValue1 = String.format(e.getMessage());
					pMain.ShowNoti1Page(strRetValue1, "Alert", true);
				} finally {
					pMain.nNotiCloseCnt = 3;
				}
			}
		});
	}

	private void AddToFavorities()
	{
		try
		{
			// Runs directly on the option thread, with a 5000 ms timeout.
			String RetMsg = String.format("\n%s\nhas been added\nto your\nFavorites List.", pMain.g_playInfo.strTitle);
			pMain.m_msComm.nTimeout = 5000;
			pMain.m_msComm.snpCommandControl((byte)100);
			pMain.ShowNoti1Page(RetMsg);
		}
		catch(SocketTimeoutException e)
		{
			log.e("AddToFavorities() timeout error :"+e);
			String szBuffer = String.format(e.getMessage());
			pMain.ShowNoti1Page(szBuffer, "Alert", true);
		}
		catch(Exception e)
		{
			// Any failure other than a timeout is reported as the item already existing. A timeout
			// shows its message in an alert.
			log.e("AddToFavorities() error :"+e.getMessage());
			pMain.ShowNoti1Page("Already Exist.");
		}
		finally
		{
			pMain.nNotiCloseCnt = 3;
		}
	}

	private void RemoveFromFavorities()
	{
		try
		{
			// The success notice uses the alert form with the title "Alert".
			String RetMsg = String.format("%s\nhas been removed\nfrom your\nFavorites List.", pMain.g_playInfo.strTitle);
			pMain.m_msComm.nTimeout = 5000;
			pMain.m_msComm.snpCommandControl((byte)108);
			pMain.ShowNoti1Page(RetMsg, "Alert", true);
		}
		catch(SocketTimeoutException e)
		{
			// A timeout is only logged; no notice is shown for it.
			log.e("RemoveFromFavorities() timeout error :"+e.getMessage());
			String szBuffer = String.format(e.getMessage());
		}
		catch(Exception e)
		{
			// Any other failure shows its message as an alert.
			log.e("RemoveFromFavorities() error :"+e.getMessage());
			String szBuffer = String.format(e.getMessage());
			pMain.ShowNoti1Page(szBuffer, "Alert", true);
		}
		finally
		{
			pMain.nNotiCloseCnt = 3;
		}
	}
	
	/**
	 * Track name and station title saved at osPause; both start empty.
	 */
	String strTrackTitle = "";
	String strTitle = "";
	
	public void SetPlayInfoFM(final boolean bIsTrackChanged, final boolean bIsPlayStateChanged)
	{
		// Lets code off the UI thread request a refresh by posting through pMain.SetUiRunnable,
		// the same path the rotation code uses to touch views.
		pMain.SetUiRunnable(new Runnable() {
			@Override
			public void run() { SetPlayInfo(bIsTrackChanged, bIsPlayStateChanged, true); }
		});
	}
	
	/**
	 * 아트 워크 내에 정보 업데이트
	 */
	public void SetPlayInfo()
	{
		// Treats both the track and the play state as changed, so every view is refreshed.
		SetPlayInfo(true, true);
	}

	public void SetPlayInfo(boolean bIsTrackChanged, boolean bIsPlayStateChanged)
	{
		SetPlayInfo(bIsTrackChanged, bIsPlayStateChanged, true);
	}
	
	public void SetPlayInfo(boolean bIsTrackChanged, boolean bIsPlayStateChanged, boolean bUpdateUi)
	{
		// The device line shows the category name and the station title joined by a bullet, and
		// changes only when the play state changes.
		if(bIsPlayStateChanged)
			setDevName(String.format("%s \u2022 %s", pMain.getPlayCategoryName(), pMain.g_playInfo.strTitle));
		
		try
		{
			// Categories 4, 24 and 14 use the timed view, 3 and 18 have their own layouts, and any
			// other category refreshes nothing beyond the device line. Exceptions are logged, not
			// rethrown.
			switch (pMain.g_statInfo.nPlayCategory)
			{
				case 4: case 24:
					SetPlayInfo01(bIsTrackChanged, bIsPlayStateChanged);
					break;
				case 3:
					SetPlayInfo04(bIsTrackChanged);
					break;
				case 18:
					SetPlayInfo03(bIsTrackChanged);
					break;
				case 14:
					SetPlayInfo01(bIsTrackChanged, bIsPlayStateChanged);
					break;
			}
		}
		catch(Exception e) { log.print("SetPlayInfo() Error : " + e); }
	}
	
	/**
	 * Time관련 정보 업데이트 처리 
	 * 현재시간 재생시간등 
	 * SetPlayInfo01
	 * @param bIsTrackChanged
	 * @param bIsPlayStateChanged
	 */
	private void SetPlayInfo01(boolean bIsTrackChanged, boolean bIsPlayStateChanged)
	{
		ClassNowPlayingTimeInfo timeInfo = new ClassNowPlayingTimeInfo();
		// Percentage played: for example, 90 s of 240 s gives 9000/240 = 37. A zero total gives 0
		// instead of dividing by zero.
		int nProVal = pMain.g_playInfo.dwTotalTime > 0
					? pMain.g_playInfo.dwPlayTime*100/pMain.g_playInfo.dwTotalTime
					: 0;
					
		// Clamped so a play time past the total still fills the bar no further than 100.
		nProVal = nProVal > 100 ?  100 : nProVal;
		
		timeInfo.setNowProgressValue(nProVal);
		
		int nPlayTimeConvert = pMain.g_playInfo.dwPlayTime;
		timeInfo.setCurrentMin(nPlayTimeConvert / 60);
		timeInfo.setCurrentSec(nPlayTimeConvert % 60);
		
		//전체 시간과 플레이 타임의 시간을 뺀 시간
		int nRemainTime = pMain.g_playInfo.dwTotalTime - pMain.g_playInfo.dwPlayTime; // time remaining
		// Example: 240 - 90 = 150 s gives 2 min 30 s. A negative remainder is turned into "-00:00"
		// by updatePlayTime.
		timeInfo.setRemainMin(nRemainTime / 60);
		timeInfo.setRemainSec(nRemainTime % 60);

		updatePlayTime(timeInfo);

		if (bIsTrackChanged)
		{
			trackInfo = new ClassSNP1NowPlayingInfo();
			trackInfo.setSong(pMain.g_playInfo.strTrackName);
			trackInfo.setArtist(pMain.g_playInfo.strArtistName);
			trackInfo.setAlbum(pMain.g_playInfo.strAlbumName);
			trackInfo.setProgressMaxValue(100);
			
			// Track type, channel count and bit rate are stored for every category here except 4.
			if(pMain.g_statInfo.nPlayCategory != 4)
			{
				trackInfo.setInfo1(pMain.g_trackInfo.strTrackType);
				trackInfo.setInfo2(pMain.g_trackInfo.strNumOfChannel);
				trackInfo.setInfo3(pMain.g_trackInfo.strBitRate);
			}
			getData();
			// restart the scrolling only when the track changed
			if(strTrackTitle.equals(pMain.g_playInfo.strTrackName) == false)
			{
				textScrollAllStop();
				textScrollAllStart();
			}
			
			// A new track starts without the play overlay; see SetPlayImage.
			bIsShowPlayImg = false;
		}

		// Time and track refreshes skip the play buttons when only the position changed.
		if (bIsPlayStateChanged == false)
			return;
		
		switch (pMain.g_statInfo.nPlayCategory) {
		case 14:
			// Category 14 shows the stop state when the channels flag is set, and otherwise
			// follows the device play status.
			if(!pMain.g_statInfo.bIsRaphsodyChannelsPlayed)
				SetPlayImage();
			else
				setPlayStatus(PLAY_MENU_STOP);
			break;
		case 4: case 24:
			SetPlayImage();
			break;
		}
	}
	
	/**
	 * Updates the time and track info for play category 18.
	 * @param bIsTrackChanged
	 */
	private void SetPlayInfo03( boolean bIsTrackChanged)
	{
		ClassNowPlayingTimeInfo timeInfo = new ClassNowPlayingTimeInfo();
				
		// Only elapsed time is set; the remaining fields and progress stay at their defaults.
		int nPlayTimeConvert = pMain.g_playInfo.dwPlayTime;
		timeInfo.setCurrentMin(nPlayTimeConvert / 60);
		timeInfo.setCurrentSec(nPlayTimeConvert % 60);
		
		updatePlayTime(timeInfo);
		
		if(bIsTrackChanged)
		{
			trackInfo = new ClassSNP1NowPlayingInfo();
			trackInfo.setSong(pMain.g_playInfo.strTrackName);
			trackInfo.setArtist(pMain.g_playInfo.strArtistName);
			// The album line shows the station title, not an album name.
			trackInfo.setAlbum("Station: " + pMain.g_playInfo.strTitle);
			
			getData();
			if(strTrackTitle.equals(pMain.g_playInfo.strTrackName) == false)
			{
				textScrollAllStop();
				textScrollAllStart();
			}
			
			bIsShowPlayImg = false;
		}
	}
	
	/**
	 * Updates the time and track info for play category 3.
	 * @param bIsTrackChanged
	 */
	private void SetPlayInfo04(boolean bIsTrackChanged)
	{
		ClassNowPlayingTimeInfo timeInfo = new ClassNowPlayingTimeInfo();
		
		int nPlayTimeConvert = pMain.g_playInfo.dwPlayTime;
		// Play times at or above 60000 are reduced by 60000 once. Example: 60125 becomes 125,
		// shown as "2:05".
		if (nPlayTimeConvert >= 60000)	nPlayTimeConvert -= 60000;
		
		timeInfo.setCurrentMin(nPlayTimeConvert / 60);
		timeInfo.setCurrentSec(nPlayTimeConvert % 60);
		
		updatePlayTime(timeInfo);
		
		if(bIsTrackChanged)
		{
			trackInfo = new ClassSNP1NowPlayingInfo();
			// Fields are mapped differently from the other categories: the song line shows the
			// title and the album line shows the track name.
			trackInfo.setSong(pMain.g_playInfo.strTitle);
			trackInfo.setArtist(pMain.g_playInfo.strArtistName);
			trackInfo.setAlbum(pMain.g_playInfo.strTrackName);
			
			getData();
			if(strTrackTitle.equals(pMain.g_playInfo.strTrackName) == false)
			{
				textScrollAllStop();
				textScrollAllStart();
			}
			bIsShowPlayImg = false;
			
			// Overrides the chain started just above: all three lines then scroll at the same
			// time, and with the flag cleared their finish callbacks do not chain.
			isTextScrollAllStart = false;
			textScrollAllStop();
			textScrollStart(album);
			textScrollStart(artist);
			textScrollStart(song);
		}
	}
	
	/**
	 * Cleared on each track change and set when a pause is shown. Trace: a new track plays with no
	 * overlay; a pause shows the pause overlay and sets this; the next play shows the play
	 * overlay, which fades 2 s later.
	 */
	public boolean bIsShowPlayImg = false;
	/**
	 * nPlayStatus 3 and 4 are handled as the existing markers say. Any other status still sets
	 * PLAY_MENU_PLAY, so the pause button area shows, and the overlay is left as it was.
	 */
	private void SetPlayImage()
	{
		log.print("SetPlayImage() ############################ nPlayStatus : "+pMain.g_statInfo.nPlayStatus);
		log.print("this.bIsShowPlayImg : " + bIsShowPlayImg);
		
		if(pMain.g_statInfo.nPlayStatus == 3) // PLAY
		{
			setPlayStatus(PLAY_MENU_PLAY);
			
			if(bIsShowPlayImg)
				statusPlay(PLAY_MENU_PLAY);
			else
				statusPlay(PLAY_MENU_GONE);
		}
		else if(pMain.g_statInfo.nPlayStatus == 4) // PAUSE
		{
			setPlayStatus(PLAY_MENU_PAUSED);
			statusPlay(PLAY_MENU_PAUSED);
			bIsShowPlayImg = true;
		}
		else
		{
			setPlayStatus(PLAY_MENU_PLAY);
			log.print("#$#$#$#$#$#$");
		}
	}
	
	public void SetStateInfoFM()
	{
		// Posts the state refresh through pMain.SetUiRunnable so it can be requested from any
		// thread.
		pMain.SetUiRunnable(new Runnable() {
			@Override
			public void run() { SetStateInfo(); }
		});
	}
	
	/**
	 * 음악의 thumbs , 리피트등에 대한 상태를 업데이트 함.
	 */
	public void SetStateInfo()
	{
		log.print("CNowPlayingDlg::SetStateInfo()");
		
		// Category 14 falls through to 4's repeat and shuffle handling unless its channels flag is
		// set. Category 24 maps the thumbs byte. Bytes outside the listed values leave the current
		// state unchanged.
		switch(pMain.g_statInfo.nPlayCategory)
		{
		case 14:
			log.print("bIsRaphsodyChannelsPlayed = " + pMain.g_statInfo.bIsRaphsodyChannelsPlayed);
			if(pMain.g_statInfo.bIsRaphsodyChannelsPlayed)
				break;
			//no break
		case 4:
			if(pMain.g_trackInfo.btRepeat == 0x00)
				setRepeatStatus(STATUS_REPEAT_OFF);
			else if(pMain.g_trackInfo.btRepeat == 0x01)
				setRepeatStatus(STATUS_REPEAT_ONCE);
			else if(pMain.g_trackInfo.btRepeat == 0x02)
				setRepeatStatus(STATUS_REPEAT_ALL);
			
			if(pMain.g_trackInfo.btShuffle == 0x00)
				setShuffleStatus(false);
			else if(pMain.g_trackInfo.btShuffle == 0x01)
				setShuffleStatus(true);
			break;
			
		case 24:
			if(pMain.g_trackInfo.btThumbstatus == 0x00)
				setThumbsStatus(STATUS_THUMBS_BASIC);
			else if(pMain.g_trackInfo.btThumbstatus == 0x01)
				setThumbsStatus(STATUS_THUMBS_DOWN);
			else if(pMain.g_trackInfo.btThumbstatus == 0x02)
				setThumbsStatus(STATUS_THUMBS_UP);
			break;
		}
	}
	
	//******** SNP1 Class Action Events ********
	private void PlayORPause()
	{
		// Runs on pMain's thread runnable. The play status is read there, and a track that is
		// neither playing nor paused gets a notice instead of the command.
		pMain.setThreadRunnable(new Runnable() {
			@Override
			public void run() {
				try {
					switch(pMain.g_statInfo.nPlayStatus)
					{
					case 3:
					case 4:
						pMain.playBeep();
						pMain.m_msComm.snpCommandControl((byte) 51);
						break;
					default:
						pMain.ShowNoti1Page("There is no playing track.\n\nPlease try again");
						pMain.nNotiCloseCnt = 3;
						break;
					}
				} catch (Exception e) {
					log.e("PlayORPause() Error : "+e);
				}				
			}
		});
	}
	
	private void Stop()
	{
		// Same guard as PlayORPause, sending the stop command.
		pMain.setThreadRunnable(new Runnable() {
			@Override
			public void run() {
				try {
					switch(pMain.g_statInfo.nPlayStatus)
					{
					case 3:
					case 4:
						pMain.playBeep();
						pMain.m_msComm.snpCommandControl((byte) 50);
						break;
					default:
						pMain.ShowNoti1Page("There is no playing track.\n\nPlease try again");
						pMain.nNotiCloseCnt = 3;
						break;
					}
				} catch (Exception e) {
					log.e("Stop() Error : "+e);
				}				
			}
		});
	}
	
	private void SkipPlus()
	{
		// Unlike PlayORPause, the status check runs on the caller's thread, and the thread is
		// started only when a track is playing or paused. It is still assigned to thTCPCmd
		// otherwise, where ThreadStop finds it not alive.
		log.print("###-----------------------------SkipPlus() : "+pMain.g_statInfo.nPlayStatus);
		
		thTCPCmd = new Thread(new Runnable()
		{
			@Override
			public void run() {
				try {
					pMain.m_msComm.nTimeout = 10000;
					pMain.m_msComm.snpCommandControl((byte) -86);
					// HideWaiting runs on each path, so the input block from ShowWaiting below
					// always ends.
					HideWaiting();
				} catch (SocketTimeoutException e) {
					HideWaiting();
					log.print("SkipPlus() timeout Error : " + e);
					pMain.ShowNoti1Page(e.getMessage(), "Alert", true);
					
					// keep the alert visible for a while before hiding it
					try { Thread.sleep(3000); } catch (Exception e2) { }

					pMain.HideNoti();
				} catch (Exception e) {
					HideWaiting();
					log.print("SkipPlus() Error : " + e);
					pMain.ShowNoti1Page(e.getMessage(), "Alert", true);
					
					try { Thread.sleep(3000); } catch (Exception e2) { }

					pMain.HideNoti();
				}
			}
		});
		thTCPCmd.setName("ONowPlayingActivity-SkipPlus");
		
		switch(pMain.g_statInfo.nPlayStatus)
		{
		case 3:
		case 4:			
			ShowWaiting();
			pMain.playBeep();
			thTCPCmd.start();
			break;
		default:
			pMain.ShowNoti1Page("There is no playing track.\n\nPlease try again");
			pMain.nNotiCloseCnt = 3;
			break;
		}
	}
	
	private void SkipMinus()
	{
		// No waiting indicator is shown for skip back; failures are only logged.
		pMain.setThreadRunnable(new Runnable() {
			@Override
			public void run() {
				try {
					switch(pMain.g_statInfo.nPlayStatus)
					{
					case 3:
					case 4:
						pMain.playBeep();
						pMain.m_msComm.snpCommandControl((byte) -85);
						break;
					default:
						pMain.ShowNoti1Page("There is no playing track.\n\nPlease try again");
						pMain.nNotiCloseCnt = 3;
						break;
					}
				} catch (Exception e) {
					log.e("SkipMinus() Error : "+e);
				}				
			}
		});
	}
	
	private void ThumbUp()
	{
		thTCPCmd = new Thread(new Runnable()
		{
			@Override
			public void run() {
				// Reads the field before touching the icon, so a failed command can restore it. If
				// the device already reports thumbs up (2) nothing is sent.
				final int nPrevThumbs = thumbsStatus;
				try {
					if(pMain.g_trackInfo.btThumbstatus == 2)
					{
						log.print("ThumbUp() already thumbs up, then pass!!");
						return;
					}
						
					switch(pMain.g_statInfo.nPlayStatus)
					{
					case 3:
					case 4:
						// The icon is switched to up on the UI thread before the command is sent,
						// and it is set back to its previous state if the command fails.
						pMain.SetUiRunnable(new Runnable() {
							@Override
							public void run() { setThumbsStatus(STATUS_THUMBS_UP); }
						});
						pMain.playBeep();
						// No waiting indicator is shown, so the buttons stay usable while this
						// command runs.
						pMain.m_msComm.snpCommandControl((byte) -43);
						break;
					default:
						pMain.ShowNoti1Page("There is no playing track.\n\nPlease try again");
						pMain.nNotiCloseCnt = 3;
						break;
					}
				}
				catch(SocketTimeoutException e) { log.e("ThumbUp() timeout Error : " + e); restoreThumbsStatus(nPrevThumbs); }
				catch(Exception e) { log.e("ThumbUp() Error : " + e); restoreThumbsStatus(nPrevThumbs); }
			}
		});
		
		thTCPCmd.start();
	}
	
	private void restoreThumbsStatus(final int status)
	{
		// Posts the restore, so the worker thread never touches the views itself.
		pMain.SetUiRunnable(new Runnable() {
			@Override
			public void run() { setThumbsStatus(status); }
		});
	}
	
	private void ThumbDown()
	{
		// On success the icons go to BASIC; on failure they are left as they were set before the
		// send, and an alert shows for 3 s.
		thTCPCmd = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					pMain.m_msComm.nTimeout = 10000;
					pMain.m_msComm.snpCommandControl((byte) -42);
					HideWaiting();
					pMain.SetUiRunnable(new Runnable() {
						@Override
						public void run() { setThumbsStatus(STATUS_THUMBS_BASIC); }
					});
				} catch (SocketTimeoutException e) {
					HideWaiting();
					log.e("ThumbDown() timeout Error : " + e);
					pMain.ShowNoti1Page(e.getMessage(), "Alert", true);
					
					try {Thread.sleep(3000);} 
					catch(Exception e2){ }
					
					pMain.HideNoti();
				} catch (Exception e) {
					HideWaiting();
					log.e("ThumbDown() Error : " + e);
					pMain.ShowNoti1Page(e.getMessage(), "Alert", true);

					try {Thread.sleep(3000);} 
					catch(Exception e2){ }
					
					pMain.HideNoti();
				}
			}
		});
		thTCPCmd.setName("ONowPlayingActivity-ThumbDown");
		
		switch(pMain.g_statInfo.nPlayStatus)
		{
		case 3:
		case 4:			
			// The down icon is set on the caller's thread before the command starts.
			setThumbsStatus(STATUS_THUMBS_DOWN);
			
			ShowWaiting();
			pMain.playBeep();
			thTCPCmd.start();
			break;
			
		default:
			pMain.ShowNoti1Page("There is no playing track.\n\nPlease try again");
			pMain.nNotiCloseCnt = 3;
			break;
		}
	}
	
	
	
	private void Repeat()
	{
		pMain.setThreadRunnable(new Runnable() {
			@Override
			public void run() {
				try {
					// Cycles off or once to all, and all to off; any other byte is sent unchanged.
					// Example: once (1) sends 2. The icon updates only when SetStateInfo later
					// reads the device's btRepeat.
					byte nRepeat = pMain.g_trackInfo.btRepeat;
					if(nRepeat == 0x00 || nRepeat == 0x01)
						nRepeat = 0x02;
					else if(nRepeat == 0x02)
						nRepeat = 0x00;
					
					switch(pMain.g_statInfo.nPlayStatus)
					{
					case 3:
					case 4:
						pMain.playBeep();
						pMain.m_msComm.snpCommandControl((byte) 86, nRepeat);
						break;
					default:
						pMain.ShowNoti1Page("There is no playing track.\n\nPlease try again");
						pMain.nNotiCloseCnt = 3;
						break;
					}
				} catch (SocketTimeoutException e) {
					log.e("Repeat() timeout Error : "+e);
				} catch (Exception e) {
					log.e("Repeat() Error : "+e);
				}
			}
		});
	}
	
	
	
	private void Shuffle()
	{
		pMain.setThreadRunnable(new Runnable() {
			@Override
			public void run() {
				try {
					// Any value other than 0 is treated as on and turned off; 0 is turned on.
					int nShuffle = pMain.g_trackInfo.btShuffle;
					if(nShuffle == 0x00)
						nShuffle = 0x01;
					else
						nShuffle = 0x00;
					
					switch(pMain.g_statInfo.nPlayStatus)
					{
					case 3:
					case 4:
						pMain.playBeep();
						pMain.m_msComm.snpCommandControl((byte) 87, (byte)nShuffle);
						break;
					default:
						pMain.ShowNoti1Page("There is no playing track.\n\nPlease try again");
						pMain.nNotiCloseCnt = 3;
						break;
					}
				} catch (SocketTimeoutException e) {
					log.e("Shuffle() timeout Error : "+e);
				} catch (Exception e) {
					log.e("Shuffle() Error : "+e);
				}
			}
		});
	}
	
	private void Local()
	{
		// No play-status check. A timeout shows an alert for 3 s; any other error only clears the
		// waiting state and logs.
		thTCPCmd = new Thread(new Runnable()
		{
			@Override
			public void run() {
				try {
					pMain.m_msComm.nTimeout = 10000;
					pMain.m_msComm.snpCommandControl((byte) 113);
					HideWaiting();
				} catch (SocketTimeoutException e) {
					HideWaiting();
					log.e("Local() timeout Error : " + e);
					pMain.ShowNoti1Page(e.getMessage(), "Alert", true);
					
					try {Thread.sleep(3000);} 
					catch(Exception e2){ }
					
					pMain.HideNoti();
				}
				catch(Exception e)
				{
					HideWaiting();
					log.e("Local() Error : " + e);
				}
			}
		});
		thTCPCmd.setName("ONowPlayingActivity-Local");
		ShowWaiting();
		pMain.playBeep();
		thTCPCmd.start();
	}
	
	private void Favorites()
	{
		// A timeout shows an alert with close count 3 and no HideNoti; any other error only clears
		// the waiting state and logs.
		thTCPCmd = new Thread(new Runnable()
		{
			@Override
			public void run() {
				try {
					pMain.m_msComm.nTimeout = 10000;
					pMain.m_msComm.snpCommandControl((byte) 112);
					HideWaiting();
				} catch (SocketTimeoutException e) {
					HideWaiting();
					log.e("Favorites() timeout Error : " + e);
					pMain.ShowNoti1Page(e.getMessage(), "Alert", true);
					pMain.nNotiCloseCnt = 3;
				}
				catch(Exception e)
				{
					HideWaiting();
					log.e("Favorites() Error : " + e);
				}
			}
		});
		thTCPCmd.setName("ONowPlayingActivity-Favorites");
		
		ShowWaiting();
		pMain.playBeep();
		thTCPCmd.start();
	}
	
	/**
	 * Sends the back commands to the device on a worker thread.
	 */
	public void goBack()
	{
		// If the device is on view 10, it sends the first back command and waits up to 3 x 300 ms
		// for view 2. A timeout on that send is ignored because the loop checks the view anyway.
		// The second command is sent only if the device is then on view 2.
		thTCPCmd = new Thread(new Runnable()
		{
			@Override
			public void run() {
				try {
					
					if(pMain.g_statInfo.nCurrView == 10)
					{
						try {
							pMain.m_msComm.snpCommandControl((byte) -76);
						} catch (SocketTimeoutException e) {
							// a timeout is ignored; the view is checked below
						}
						
						// wait for the device to switch the view
						int cnt = 0;
 						while (cnt < 3 && pMain.g_statInfo.nCurrView != 2) {
							log.print("nowplaying page로 이동하지않아 체크 : cnt = "+cnt+1);
							Thread.sleep(300);
							cnt++;
						}
					}
 					
					if(pMain.g_statInfo.nCurrView == 2)
					{
						pMain.m_msComm.snpCommandControl((byte) 91);
					}
					
				} catch (Exception e) { 
					log.e("goBack() Error : " + e);
				}
				finally 
				{ 
					// Clears the waiting state that ShowWaiting(0) set before the thread started.
					HideWaiting();
				}
			}
		});
		thTCPCmd.setName("ONowPlayingActivity-goBack");
		
		// A delay of 0 shows the indicator at once, since going back has no quick-answer case to
		// hide.
		ShowWaiting(0);
		thTCPCmd.start();
	}

	//******** Album Art Data ********
	/**
	 * Shows the given artwork, or the default image when there is none.
	 * @param imgData
	 */
	public void setArtwork(byte[] imgData)
	{
		log.print("ONowPlayingActivity::setArtwork()");
		try
		{
			// Null data shows the bundled default art.
			if(imgData == null)
			{
				updateArtwork(BitmapUtil.getDecodeFromRes(R.drawable.album_art_def));
				return;
			}

			log.print(String.format("imgData.length = %d", imgData.length));

			// If decoding yields null, updateArtwork substitutes the default art as well; decode
			// exceptions are only logged.
			updateArtwork(BitmapUtil.getDecodeFromBuffer(imgData));
		}
		catch(Exception e) { log.e("ONowPlayingActivity::setArtwork() error : " + e); }
	}
}
