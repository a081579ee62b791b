/*
 * Shows a "Play More From..." page where the user picks the current track's artist, album, genre
 * or composer, and asks the connected iPod to keep playing from that category. Building the view
 * fills in labels, hides the unused second and third rows, and enables the four choices only while
 * play status is non-zero. It first uses the cached status, then re-reads it on a worker thread. A
 * touch on a choice stores a category code and starts timer 30 on this page's own MainTimer.
 * onTimer_PlayMore then sends the command, shows a result notice, and after three seconds either
 * quits or returns to the default page.
 */
package com.bratevo.tcandroid.module.ipod;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.custom.CustomScrollTextView;
import com.bratevo.tcandroid.module.ipod.logic.MainTimer;

/**
 * The ITEM_ constants index the four choices in setItemEnable; they differ from the category codes
 * 2, 3, 4 and 6 that onTouch passes to playMore.
 */
public class ConPlayMore extends iPodBase implements View.OnTouchListener, View.OnClickListener {
	
	private iPodMainModule pMain = null;
	public static final int ITEM_ARTISTS = 0;
	public static final int ITEM_ALBUMS = 1;
	public static final int ITEM_GENRE = 2;
	public static final int ITEM_COMPOSER = 3;
	
	private View mRoot;	
	
	public TextView deviceName = null;
	public TextView subTitle = null;
	
	/**
	 * Created in onCreateView and torn down in onDestroyView, so it exists only while the view
	 * does.
	 */
	public MainTimer timer = null;
	
	public ConPlayMore(iPodMainModule main) {
		pMain = main;
	}
	
	private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
		// Clearing the frame first stops a second inflate, after rotation, from stacking a new
		// layout on top of the old one.
		viewGroup.removeAllViewsInLayout();
		mRoot = inflater.inflate(R.layout.ipod_module_ctrl_menu, viewGroup);
		
		// Runs after every inflate because all view lookups and listeners belong to the newly
		// inflated views.
		init();
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);	
		// The timer must exist before the user can touch a choice, since playMore schedules on it.
		timer = new MainTimer(this);
		
		FrameLayout frame = new FrameLayout(getActivity());
		// The frame returns true for every touch, so touches that no child handles stop here and
		// do not reach views behind this page.
		frame.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// event block
				return true;
			}
		});
		
		populateViewForOrientation(inflater, frame);
		
		return frame;
	}
	
	// Rotate - Screen
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // getView() is the FrameLayout built in onCreateView, so the layout is rebuilt inside the
        // same frame and init() re-applies text, icons, listeners and enable state.
        populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup) getView());
    }
    
	@Override
	public void dispatchTouchEvent(MotionEvent event) {
		super.dispatchTouchEvent(event);
		// Every touch on this page resets the shared counter nGotoNowPlayCnt in the main module to
		// zero.
		pMain.nGotoNowPlayCnt = 0;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		timer.finalize2();
	}	
	
	// init members
	private void init() {
		deviceName = (TextView)mRoot.findViewById(R.id.tv_device_name);
		subTitle = (TextView)mRoot.findViewById(R.id.overlay_sub_title);
		
		// Overlay Icon
		ImageView icon = (ImageView)mRoot.findViewById(R.id.overlay_icon);
		icon.setImageResource(R.drawable.icon_more_from);
		
		setText();
		setButton();
		registerEvent();
		
		// init members
		deviceName.setText(pMain.dockInfo.strIPodName + " on PSX-2");
		subTitle.setText("Play More From...");

        // The choices are set twice: first by the asynchronous refresh, then at once from the
        // cached status below. Whichever write runs last on the UI thread decides the final state.
        getAndSetButton();

		// status 0 means playback is stopped
		if(pMain.m_statInfo.dwPlayStatus == 0) {
			this.setThisButton(false);
		} else {
			this.setThisButton(true);	
		}		
	}
	
	private void setText() {
		// Title - Device Name
		TextView tvTitle = deviceName;
		tvTitle.setTypeface(mFontNormal);
		tvTitle.setTextColor(getResources().getColor(R.color.j_default));
		// The size comes from a string resource parsed as a float and scaled by ClassCommon, for
		// example a resource value of "20" gives 20 sp before scaling.
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.j_menu_title))));
		
		// Title - Sub Title
		TextView tvSubTitle = (TextView)mRoot.findViewById(R.id.overlay_sub_title);
		tvSubTitle.setTypeface(mFontNormal);
		tvSubTitle.setTextColor(getResources().getColor(R.color.j_white));
		tvSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.j_menu_sub_title))));

		CustomScrollTextView itemDesc = (CustomScrollTextView)mRoot.findViewById(R.id.tv_item1_1);
		// Each label may wrap to two lines, which is why the composer text has an explicit line
		// break.
		itemDesc.setShowLine(2);
		itemDesc.setTypeface(mFontNormal);
		itemDesc.setTextColor(getResources().getColor(R.color.light_gray));
		itemDesc.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.j_psx_jukebox_item))));
		itemDesc.setText("this artist");
		
		itemDesc  = (CustomScrollTextView)mRoot.findViewById(R.id.tv_item1_2);
		itemDesc.setShowLine(2);
		itemDesc.setTypeface(mFontNormal);
		itemDesc.setTextColor(getResources().getColor(R.color.light_gray));
		itemDesc.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.j_psx_jukebox_item))));
		itemDesc.setText("this album");
		
		itemDesc  = (CustomScrollTextView)mRoot.findViewById(R.id.tv_item1_3);
		itemDesc.setShowLine(2);
		itemDesc.setTypeface(mFontNormal);
		itemDesc.setTextColor(getResources().getColor(R.color.light_gray));
		itemDesc.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.j_psx_jukebox_item))));
		itemDesc.setText("this genre");
		
		itemDesc  = (CustomScrollTextView)mRoot.findViewById(R.id.tv_item1_4);
		itemDesc.setShowLine(2);
		itemDesc.setTypeface(mFontNormal);
		itemDesc.setTextColor(getResources().getColor(R.color.light_gray));
		itemDesc.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.j_psx_jukebox_item))));
		itemDesc.setText("this\ncomposer");
	}

	private void setButton() {
		LinearLayout ll = (LinearLayout)mRoot.findViewById(R.id.layout_line_2);
		LinearLayout ll2 = (LinearLayout)mRoot.findViewById(R.id.layout_line_3);

		// INVISIBLE keeps the rows' space in the layout, so the first row stays where the layout
		// places it.
		ll.setVisibility(View.INVISIBLE);
		ll2.setVisibility(View.INVISIBLE);		
	}
		
	public void registerEvent() {		
		ImageButton ibtn = (ImageButton)mRoot.findViewById(R.id.ibtn_go_back);
		// Back is handled on touch, not click, because onClick is empty.
		ibtn.setOnTouchListener(this);		
		
		ImageButton ibtn1 = (ImageButton)mRoot.findViewById(R.id.ibtn_item1_1);
		ibtn1.setImageResource(R.drawable.more_artist_normal);
		TextView tv = (TextView)mRoot.findViewById(R.id.tv_item1_1);
		
		ImageButton ibtn2 = (ImageButton)mRoot.findViewById(R.id.ibtn_item1_2);
		ibtn2.setImageResource(R.drawable.more_album_normal);
		TextView tv2 = (TextView)mRoot.findViewById(R.id.tv_item1_2);
		
		ImageButton ibtn3 = (ImageButton)mRoot.findViewById(R.id.ibtn_item1_3);
		ibtn3.setImageResource(R.drawable.more_genre_normal);
		TextView tv3 = (TextView)mRoot.findViewById(R.id.tv_item1_3);
		
		ImageButton ibtn4 = (ImageButton)mRoot.findViewById(R.id.ibtn_item1_4);
		ibtn4.setImageResource(R.drawable.more_composer_normal);
		TextView tv4 = (TextView)mRoot.findViewById(R.id.tv_item1_4);
		
		ImageButton ibtn5 = (ImageButton)mRoot.findViewById(R.id.ibtn_item2_1);
		ibtn4.setImageResource(R.drawable.more_composer_normal);
		TextView tv5 = (TextView)mRoot.findViewById(R.id.tv_item2_1);

		ImageButton ibtn6 = (ImageButton)mRoot.findViewById(R.id.ibtn_item2_2);
		ibtn4.setImageResource(R.drawable.more_composer_normal);
		TextView tv6 = (TextView)mRoot.findViewById(R.id.tv_item2_2);
		
		// Only the first row's four choices get listeners; the two items in row two are hidden and
		// left without listeners.
		ibtn5.setVisibility(View.INVISIBLE);
		ibtn6.setVisibility(View.INVISIBLE);
		tv5.setVisibility(View.INVISIBLE);
		tv6.setVisibility(View.INVISIBLE);		
		
		ibtn1.setOnTouchListener(this);
		ibtn2.setOnTouchListener(this);
		ibtn3.setOnTouchListener(this);
		ibtn4.setOnTouchListener(this);
		tv.setOnTouchListener(this);
		tv2.setOnTouchListener(this);
		tv3.setOnTouchListener(this);
		tv4.setOnTouchListener(this);
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Any exception inside a handler makes the touch unconsumed (false) rather than
		// propagating; otherwise every touch, matched or not, is consumed.
		try {
			switch(view.getId()) {
				case R.id.ibtn_go_back:
					// Action fires on ACTION_UP, so a press that slides off and is cancelled does
					// nothing.
					if(event.getAction() == MotionEvent.ACTION_UP) {	
						pMain.playBeep();
						
						pMain.goBackFromControlPage();
						
						quit();
					}
					break;					
				case R.id.ibtn_menu:
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						pMain.playBeep();
						// Uses the main module's timer 4, not this page's timer: pressing down
						// starts a 3000 ms timer.
						pMain.timer.setTimer(3000, 4, true);						
					}
					if(event.getAction() == MotionEvent.ACTION_UP) {							
						// If timer 4 is still alive at release, the press was shorter than 3000
						// ms, so it counts as a short tap and opens the menu browser.
						if(pMain.timer.isAlive(4)) {
							// released before the long-press timer fired
							pMain.timer.killTimer(4, true);

							pMain.ShowMenuBrowserPage(false, 0);
						}
					}
					break;					
				case R.id.ibtn_item1_1:
				case R.id.tv_item1_1:
					if(event.getAction() == MotionEvent.ACTION_UP) {
						pMain.playBeep();
						// Code 2 is the artist category; album, genre and composer below use 3, 4
						// and 6, and onTimer_PlayMore builds its message from these same codes.
						playMore(2);
					}
					break;
				case R.id.ibtn_item1_2:
				case R.id.tv_item1_2:
					if(event.getAction() == MotionEvent.ACTION_UP) {
						pMain.playBeep();
						playMore(3);
					}
					break;
				case R.id.ibtn_item1_3:
				case R.id.tv_item1_3:
					if(event.getAction() == MotionEvent.ACTION_UP) {
						pMain.playBeep();
						playMore(4);
					}
					break;
				case R.id.ibtn_item1_4:
				case R.id.tv_item1_4:
					if(event.getAction() == MotionEvent.ACTION_UP) {
						pMain.playBeep();
						playMore(6);
					}
					break;
				
				// Handle Menu Change button
				case R.id.img_btn_ctrl_shortcuts:
					if(event.getAction() == MotionEvent.ACTION_UP) {
						pMain.playBeep();
						pMain.ShowConShortcutsPage();
					}
					break;
				case R.id.img_btn_ctrl_more:
					if(event.getAction() == MotionEvent.ACTION_UP) {
						pMain.playBeep();
						pMain.ShowConPlayMorePage();
					}
					break;
				case R.id.img_btn_ctrl_shuffle:
					if(event.getAction() == MotionEvent.ACTION_UP) {
						pMain.playBeep();
						pMain.ShowConShufflePage();
					}
					break;
				case R.id.img_btn_ctrl_jukebox:
					if(event.getAction() == MotionEvent.ACTION_UP) {
						pMain.playBeep();
						pMain.ShowConJukeboxPage();
					}
					break;
			}
						
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Updates one choice's enabled flag, icon and label colour together. An nType outside the four
	 * ITEM_ constants matches no case and changes nothing.
	 */
	public void setItemEnable(int nType, boolean bEnable) {
		ImageButton ibtn = (ImageButton)mRoot.findViewById(R.id.ibtn_item1_1);
		TextView tv = (TextView)mRoot.findViewById(R.id.tv_item1_1);
		
		ImageButton ibtn2 = (ImageButton)mRoot.findViewById(R.id.ibtn_item1_2);
		TextView tv2 = (TextView)mRoot.findViewById(R.id.tv_item1_2);
		
		ImageButton ibtn3 = (ImageButton)mRoot.findViewById(R.id.ibtn_item1_3);
		TextView tv3 = (TextView)mRoot.findViewById(R.id.tv_item1_3);
		
		ImageButton ibtn4 = (ImageButton)mRoot.findViewById(R.id.ibtn_item1_4);
		TextView tv4 = (TextView)mRoot.findViewById(R.id.tv_item1_4);
		
		switch(nType) {
			case ITEM_ARTISTS:
				ibtn.setEnabled(bEnable);
				tv.setEnabled(bEnable);
				
				if(bEnable) {
					ibtn.setImageResource(R.drawable.more_artist_normal);
					tv.setTextColor(getResources().getColor(R.color.light_gray));
				} else {
					ibtn.setImageResource(R.drawable.more_artist_disabled);
					tv.setTextColor(getResources().getColor(R.color.dark_gray));						
				}
				break;
			case ITEM_ALBUMS:
				ibtn2.setEnabled(bEnable);
				tv2.setEnabled(bEnable);
				
				if(bEnable) {
					ibtn2.setImageResource(R.drawable.more_album_normal);
					tv2.setTextColor(getResources().getColor(R.color.light_gray));
				} else {
					ibtn2.setImageResource(R.drawable.more_album_disabled);
					tv2.setTextColor(getResources().getColor(R.color.dark_gray));						
				}
				break;
			case ITEM_GENRE:
				ibtn3.setEnabled(bEnable);
				tv3.setEnabled(bEnable);
				
				if(bEnable) {
					ibtn3.setImageResource(R.drawable.more_genre_normal);
					tv3.setTextColor(getResources().getColor(R.color.light_gray));
				} else {
					ibtn3.setImageResource(R.drawable.more_genre_disabled);
					tv3.setTextColor(getResources().getColor(R.color.dark_gray));						
				}
				break;
			case ITEM_COMPOSER:
				ibtn4.setEnabled(bEnable);
				tv4.setEnabled(bEnable);
				
				if(bEnable) {
					ibtn4.setImageResource(R.drawable.more_composer_normal);
					tv4.setTextColor(getResources().getColor(R.color.light_gray));
				} else {
					ibtn4.setImageResource(R.drawable.more_composer_disabled);
					tv4.setTextColor(getResources().getColor(R.color.dark_gray));						
				}
				break;
		}		
	}
	
	private void getAndSetButton() {
		// Reads the state off the UI thread; setThisButton then posts the view changes back to the
		// UI thread.
		pMain.setThreadRunnable(new Runnable(){

			@Override
			public void run() {
	    		pMain.m_statInfo.dwMask = 395;
	    		
	    		// When the state query fails, the choices are disabled rather than left as they
	    		// were.
	    		if(!pMain.m_msComm.GetStateInfo(pMain.m_statInfo)) {
	    			log.print("GetStateInfo() == FALSE");
	    			ConPlayMore.this.setThisButton(false);
	    			return;
	    		}
	    		
				if(pMain.m_statInfo.dwPlayStatus == 0) {
					ConPlayMore.this.setThisButton(false);					
				} else {
					ConPlayMore.this.setThisButton(true);						
				}
			}			
		});			
	}

	@Override
	public void setThisButton(final boolean bEnable) {		
		log.print("OConPlayMoreActivity::setThisButton() : " + bEnable);
		
		pMain.SetUiRunnable(new Runnable(){
			public void run() {
				ConPlayMore.this.setItemEnable(ITEM_ARTISTS, bEnable);
				ConPlayMore.this.setItemEnable(ITEM_ALBUMS, bEnable);
				ConPlayMore.this.setItemEnable(ITEM_GENRE, bEnable);
				ConPlayMore.this.setItemEnable(ITEM_COMPOSER, bEnable);
			}
		});
	}

	/**
	 * Holds the chosen category code between playMore and the later timer callback, since the
	 * method parameter shadows it.
	 */
	private int nCategory;
	private void playMore(int nCategory) {
		log.print("OConPlayMoreActivity::playMore() : " + nCategory);
		
		this.nCategory = nCategory;
		
		// Defers the command by 100 ms onto timer 30 instead of sending it inside the touch
		// handler; onTimer_PlayMore reads nCategory when it runs.
		timer.setTimer(100, 30);
	}	

	public void onTimer_PlayMore() {
		log.print("OConPlayMoreActivity::onTimer_PlayMore()");
		
		// Steps 1 and 2 are reached only through the 3000 ms reschedules made in step 0, so each
		// notice stays up about three seconds before the page moves on.
		switch(timer.getStep(30)) {
			case 0:
				// it attempts 3 times, until it goes success
				String strStart = "";
				boolean bCmdRes = false;				
				// At most three sends: it stops at the first true result, for example failing,
				// failing, then succeeding ends after the third call with bCmdRes true.
				for(int i=0;i<3;i++) {
					bCmdRes = pMain.m_msComm.playMore(nCategory, strStart, 0);
					if(bCmdRes) {
						break;
					}
					log.print("PlayMore(, NULL, 0) - false");
				}				
				
				if(!bCmdRes) {
					pMain.ShowNotiPage("Now Playing More from Failed.\n\nPlease Try again.", true);
					// Failure path: step 1 later kills the timer and leaves this page with quit().
					timer.setTimer(3000, 30, 1);
				} else {
					// receive Artist,Album,Genre,Composer
					pMain.m_msComm.GetPlayStatus(pMain.m_playInfo);
								
					String tempText = "";
					// A code other than 2, 3, 4 or 6 leaves tempText empty, and an empty notice is
					// shown.
					if(nCategory == 2) {
						// artist
						tempText = String.format("Now Playing More From\n%s.", pMain.m_playInfo.strArtistName); 			
					} else if (nCategory == 3) {
						tempText = String.format("Now Playing More From %s\nby %s.", pMain.m_playInfo.strAlbum, pMain.m_playInfo.strArtistName);
					} else if (nCategory == 4) {
						// Genre and composer are not part of the play info, so they are read from
						// the track info at the current track index.
						pMain.m_msComm.GetTrackInfo(pMain.m_playInfo.dwTrackIndex, pMain.m_trackInfo);
						tempText = String.format("Now Playing More From\n%s.", pMain.m_trackInfo.strGenre); 

					} else if (nCategory == 6) {
						// composer
						pMain.m_msComm.GetTrackInfo(pMain.m_playInfo.dwTrackIndex, pMain.m_trackInfo);
						tempText = String.format("Now Playing More From\n%s.", pMain.m_trackInfo.strComposer); 
					}
					
					log.print(tempText);
					pMain.ShowNotiPage(tempText);		
					
					// Success path: step 2 later kills the timer and goes to the default page
					// instead of quitting.
					timer.setTimer(3000, 30, 2);
				}				
				break;
			case 1:
				// Killing timer 30 stops it from firing this callback again after the step's
				// action.
				timer.killTimer(30, true);
				quit();
				break;
			case 2:
				timer.killTimer(30, true);
				pMain.goToDefaultPage(false);
				break;
		}
	}

	@Override
	public void setArtwork(byte[] iArtwork) {
	}

	@Override
	public void setTitle(int iResID) {
	}

	@Override
	public void updateView() {
	}

	@Override
	public void onClick(View v) {
		// event block
	}
}
