/*
 * Drives a shuffle control page for a docked player: a 3x4 grid of actions plus a back button,
 * inflated into a plain FrameLayout that this fragment returns as its view. On creation and on
 * every configuration change the layout is rebuilt and init styles the labels, binds touch
 * handlers and sets each cell's enabled state, first from the cached state in pMain.m_statInfo and
 * then from fresh device queries run on a worker thread whose results are posted back to the UI.
 * Touches act on release: shuffle on or off and the "another" items do their device calls on a
 * worker thread, while all songs, jukebox and the "this" items arm MainTimer ids 10, 11 and 12,
 * whose onTimer_ handlers step through play, notice and exit. Most state lives in pMain's shared
 * m_statInfo, m_playInfo and m_trackInfo, written from both worker and timer paths, and nCategory
 * carries the chosen category from thisXXX into onTimer_ThisXXX.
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
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.custom.CustomScrollTextView;
import com.bratevo.tcandroid.module.ipod.logic.IIPODData;
import com.bratevo.tcandroid.module.ipod.logic.MainTimer;

/**
 * Acts as touch listener for every grid cell itself; the page's state is rebuilt from pMain each
 * time the layout is inflated, so little survives a rebuild beyond timer and nCategory.
 */
public class ConShuffle extends iPodBase implements View.OnTouchListener , View.OnClickListener{
	
	/**
	 * Holds the container the layout was inflated into, not the layout's own top view, because
	 * inflate with a non-null root attaches the views and returns that root; all findViewById
	 * lookups go through it.
	 */
	private View mRoot;
	
	/**
	 * Cell indexes for setItemEnable, in grid order: 0 to 3 are row one, 4 to 7 row two, 8 to 11
	 * row three.
	 */
	public static final int ITEM_SHUFFLE_ON = 0;
	public static final int ITEM_SHUFFLE_OFF = 1;
	public static final int ITEM_ALL_SONGS = 2;
	public static final int ITEM_JUKEBOX = 3;
	public static final int ITEM_THIS_ALBUM = 4;
	public static final int ITEM_THIS_ARTIST = 5;
	public static final int ITEM_THIS_PLAYLIST = 6;
	public static final int ITEM_THIS_GENRE = 7;
	public static final int ITEM_ANOTHER_ALBUM = 8;
	public static final int ITEM_ANOTHER_ARTIST = 9;
	public static final int ITEM_ANOTHER_PLAYLIST = 10;
	public static final int ITEM_ANOTHER_GENRE = 11;
	
	/**
	 * Owning module that supplies device comms, shared state, beeps, timers and page navigation;
	 * every action on this page goes through it.
	 */
	private iPodMainModule pMain;

	/**
	 * Category code set by thisXXX just before timer 12 is armed and read later by
	 * onTimer_ThisXXX: 3 album, 2 artist, 1 playlist, 4 genre.
	 */
	private int nCategory;
	
	/**
	 * Looked up in init on each inflate, so after a configuration change these point at the new
	 * views.
	 */
	public TextView deviceName = null;
	public TextView subTitle = null;
	
	/**
	 * Created once in onCreateView and kept across re-inflation; onDestroyView hands it back
	 * through finalize2.
	 */
	public MainTimer timer=null;


	/**
	 * Keeps only the module reference; views and the timer are made later in onCreateView.
	 */
	public ConShuffle(iPodMainModule pMain) {
		this.pMain = pMain;
	}
	/**
	 * Clears the container before inflating so a rebuild after rotation does not stack a second
	 * copy of the layout; init must follow because every view reference it sets belongs to the new
	 * inflation.
	 */
	private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
		viewGroup.removeAllViewsInLayout();

		mRoot = inflater.inflate(R.layout.ipod_module_ctrl_menu,
				viewGroup);
		init();
	}


	/**
	 * The timer is created before the layout is populated because init may arm it indirectly only
	 * through touches, but must exist before any touch arrives.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		timer =new MainTimer(this);
		FrameLayout mFrameLayout = new FrameLayout(getActivity());
		// Consumes every touch that reaches the frame itself, so presses on empty parts of the
		// page do not fall through to whatever lies beneath this fragment.
		mFrameLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		populateViewForOrientation(inflater, (ViewGroup) mFrameLayout);
		return mFrameLayout;
	}

	/**
	 * Re-inflates into the existing root view so the orientation-specific layout is picked up;
	 * this reruns init, which re-registers listeners and issues fresh state queries, while timer
	 * and nCategory carry over unchanged.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		populateViewForOrientation(LayoutInflater.from(getActivity()),
				(ViewGroup) getView());
	}
	
	/**
	 * Runs the base handling first, then zeroes the counter held by pMain on every event routed
	 * through here.
	 */
	@Override
	public void dispatchTouchEvent(MotionEvent ev) {
		super.dispatchTouchEvent(ev);
		pMain.nGotoNowPlayCnt = 0;
	}
	public void onResume() {
		super.onResume();
	}

	/**
	 * Pairs with the MainTimer created in onCreateView.
	 */
	public void onDestroyView() {
		super.onDestroyView();
		timer.finalize2();
	}
	@Override
	public void updateView() {
	}
	@Override
	public void setTitle(int nStatus) {
		// nothing to show on this page
	}
	@Override
	public void setArtwork(byte[] bts) {
		// not needed
	}
	/**
	 * Order matters: the title views must be looked up before setText styles them, and
	 * registerEvent sets the selector images that the setItemEnable calls below then replace for
	 * the cells they touch.
	 */
	public void init() {
		deviceName = (TextView)mRoot.findViewById(R.id.tv_device_name);
		subTitle = (TextView)mRoot.findViewById(R.id.overlay_sub_title);
		ImageView mIcon = (ImageView)mRoot.findViewById(R.id.overlay_icon);
		mIcon.setImageResource(R.drawable.icon_shuffle);
		
		setText();
		registerEvent();

		deviceName.setText(pMain.dockInfo.strIPodName + " on PSX-2");
		subTitle.setText("Shuffle");
		
		// Both queries run asynchronously and overwrite the cell states set below once their
		// results come back; the synchronous block after them shows the cached state in the
		// meantime.
		SetStateInfo();
		getAndSetThisButton();
		// Both calls are no-ops on this page, kept to satisfy the base contract.
		setArtwork(pMain.imgData);
		setTitle(pMain.m_nTitlePlayInfoNo);
		
		// Exactly one of the pair is enabled: a cached shuffle value of 0 enables the "shuffle on"
		// cell and disables "shuffle off", any other value the reverse.
		if (pMain.m_statInfo.dwShuffle == 0) {
			setItemEnable(ITEM_SHUFFLE_ON, true);
			setItemEnable(ITEM_SHUFFLE_OFF, false);
		} else {
			setItemEnable(ITEM_SHUFFLE_ON, false);
			setItemEnable(ITEM_SHUFFLE_OFF, true);
		}
		
		// A cached play status of 0 disables all four "this" cells; any other value enables them,
		// subject to the empty-playlist rule in setThisButton.
		if (pMain.m_statInfo.dwPlayStatus == 0) {
			setThisButton(false);
		} else {
			setThisButton(true);
		}
	}

	/**
	 * Applies the common font and colours to the device name and subtitle, then gives each of the
	 * twelve grid labels two lines, light gray text and a size scaled by
	 * ClassCommon.getScaleTextSize from the same dimension string.
	 */
	private void setText() {

		deviceName.setTypeface(mFontNormal);
		deviceName.setTextColor(mApp.getResources().getColor(R.color.j_default));
		deviceName.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.j_menu_title))));

		// Same view as subTitle, fetched again by id.
		TextView tv = (TextView)mRoot.findViewById(R.id.overlay_sub_title);
		tv.setTypeface(mFontNormal);
		tv.setTextColor(mApp.getResources().getColor(R.color.j_white));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.j_menu_sub_title))));;

		//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
		
		CustomScrollTextView tv_1_1 = (CustomScrollTextView)mRoot.findViewById(R.id.tv_item1_1);
		// Row one holds shuffle on, shuffle off, all songs and jukebox; labels with an embedded
		// newline in later rows are meant to fill both of the two shown lines.
		tv_1_1.setShowLine(2);
		tv_1_1.setTypeface(mFontNormal);
		tv_1_1.setTextColor(mApp.getResources().getColor(R.color.light_gray));
		tv_1_1.setTextSize(ClassCommon.getScaleTextSize(mApp,Float.valueOf(getString(R.string.j_psx_jukebox_item))));
		tv_1_1.setText("shuffle on");
		
		CustomScrollTextView tv_1_2 = (CustomScrollTextView)mRoot.findViewById(R.id.tv_item1_2);
		tv_1_2.setShowLine(2);
		tv_1_2.setTypeface(mFontNormal);
		tv_1_2.setTextColor(mApp.getResources().getColor(R.color.light_gray));
		tv_1_2.setTextSize(ClassCommon.getScaleTextSize(mApp,Float.valueOf(getString(R.string.j_psx_jukebox_item))));
		tv_1_2.setText("shuffle off");
		
		CustomScrollTextView tv_1_3 = (CustomScrollTextView)mRoot.findViewById(R.id.tv_item1_3);
		tv_1_3.setShowLine(2);
		tv_1_3.setTypeface(mFontNormal);
		tv_1_3.setTextColor(mApp.getResources().getColor(R.color.light_gray));
		tv_1_3.setTextSize(ClassCommon.getScaleTextSize(mApp,Float.valueOf(getString(R.string.j_psx_jukebox_item))));
		tv_1_3.setText("all songs");
		
		CustomScrollTextView tv_1_4 = (CustomScrollTextView)mRoot.findViewById(R.id.tv_item1_4);
		tv_1_4.setShowLine(2);
		tv_1_4.setTypeface(mFontNormal);
		tv_1_4.setTextColor(mApp.getResources().getColor(R.color.light_gray));
		tv_1_4.setTextSize(ClassCommon.getScaleTextSize(mApp,Float.valueOf(getString(R.string.j_psx_jukebox_item))));
		tv_1_4.setText("jukebox");
		
		//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
		
		CustomScrollTextView tv_2_1 = (CustomScrollTextView)mRoot.findViewById(R.id.tv_item2_1);
		// Row two holds the "this" actions, which act on whatever is now playing.
		tv_2_1.setShowLine(2);
		tv_2_1.setTypeface(mFontNormal);
		tv_2_1.setTextColor(mApp.getResources().getColor(R.color.light_gray));
		tv_2_1.setTextSize(ClassCommon.getScaleTextSize(mApp,Float.valueOf(getString(R.string.j_psx_jukebox_item))));
		tv_2_1.setText("this album");
		
		CustomScrollTextView tv_2_2 = (CustomScrollTextView)mRoot.findViewById(R.id.tv_item2_2);
		tv_2_2.setShowLine(2);
		tv_2_2.setTypeface(mFontNormal);
		tv_2_2.setTextColor(mApp.getResources().getColor(R.color.light_gray));
		tv_2_2.setTextSize(ClassCommon.getScaleTextSize(mApp,Float.valueOf(getString(R.string.j_psx_jukebox_item))));
		tv_2_2.setText("this artist");
		
		CustomScrollTextView tv_2_3 = (CustomScrollTextView)mRoot.findViewById(R.id.tv_item2_3);
		tv_2_3.setShowLine(2);
		tv_2_3.setTypeface(mFontNormal);
		tv_2_3.setTextColor(mApp.getResources().getColor(R.color.light_gray));
		tv_2_3.setTextSize(ClassCommon.getScaleTextSize(mApp,Float.valueOf(getString(R.string.j_psx_jukebox_item))));
		tv_2_3.setText("this\nplaylist");
		
		CustomScrollTextView tv_2_4 = (CustomScrollTextView)mRoot.findViewById(R.id.tv_item2_4);
		tv_2_4.setShowLine(2);
		tv_2_4.setTypeface(mFontNormal);
		tv_2_4.setTextColor(mApp.getResources().getColor(R.color.light_gray));
		tv_2_4.setTextSize(ClassCommon.getScaleTextSize(mApp,Float.valueOf(getString(R.string.j_psx_jukebox_item))));
		tv_2_4.setText("this genre");
		
		//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
		
		CustomScrollTextView tv_3_1 = (CustomScrollTextView)mRoot.findViewById(R.id.tv_item3_1);
		// Row three holds the "another" actions, which open the menu browser rather than start
		// playback.
		tv_3_1.setShowLine(2);
		tv_3_1.setTypeface(mFontNormal);
		tv_3_1.setTextColor(mApp.getResources().getColor(R.color.light_gray));
		tv_3_1.setTextSize(ClassCommon.getScaleTextSize(mApp,Float.valueOf(getString(R.string.j_psx_jukebox_item))));
		tv_3_1.setText("another\nalbum");
		
		CustomScrollTextView tv_3_2 = (CustomScrollTextView)mRoot.findViewById(R.id.tv_item3_2);
		tv_3_2.setShowLine(2);
		tv_3_2.setTypeface(mFontNormal);
		tv_3_2.setTextColor(mApp.getResources().getColor(R.color.light_gray));
		tv_3_2.setTextSize(ClassCommon.getScaleTextSize(mApp,Float.valueOf(getString(R.string.j_psx_jukebox_item))));
		tv_3_2.setText("another\nartist");
		
		CustomScrollTextView tv_3_3 = (CustomScrollTextView)mRoot.findViewById(R.id.tv_item3_3);
		tv_3_3.setShowLine(2);
		tv_3_3.setTypeface(mFontNormal);
		tv_3_3.setTextColor(mApp.getResources().getColor(R.color.light_gray));
		tv_3_3.setTextSize(ClassCommon.getScaleTextSize(mApp,Float.valueOf(getString(R.string.j_psx_jukebox_item))));
		tv_3_3.setText("another\nplaylist");
		
		CustomScrollTextView tv_3_4 = (CustomScrollTextView)mRoot.findViewById(R.id.tv_item3_4);
		tv_3_4.setShowLine(2);
		tv_3_4.setTypeface(mFontNormal);
		tv_3_4.setTextColor(mApp.getResources().getColor(R.color.light_gray));
		tv_3_4.setTextSize(ClassCommon.getScaleTextSize(mApp,Float.valueOf(getString(R.string.j_psx_jukebox_item))));
		tv_3_4.setText("another\ngenre");
		
	}
	
	/**
	 * Each cell gets its selector image here, and both its button and its label get this class as
	 * touch listener, so a touch on either reaches the same case in onTouch; onTouch also has
	 * cases for ibtn_menu and the img_btn_ctrl_ ids, which are not registered in this method.
	 */
	public void registerEvent() {
		ImageButton ibtn_go_back = (ImageButton) mRoot.findViewById(R.id.ibtn_go_back);
		ibtn_go_back.setOnTouchListener(this);
		
		ImageButton ibtn_1_1 = (ImageButton) mRoot.findViewById(R.id.ibtn_item1_1);
		ibtn_1_1.setImageResource(R.drawable.selector_shuffle_on);
		TextView tv_1_1 = (TextView) mRoot.findViewById(R.id.tv_item1_1);
		
		ImageButton ibtn_1_2 = (ImageButton) mRoot.findViewById(R.id.ibtn_item1_2);
		ibtn_1_2.setImageResource(R.drawable.selector_shuffle_off);
		TextView tv_1_2 = (TextView) mRoot.findViewById(R.id.tv_item1_2);
		
		ImageButton ibtn_1_3 = (ImageButton) mRoot.findViewById(R.id.ibtn_item1_3);
		ibtn_1_3.setImageResource(R.drawable.selector_shuffle_all_songs);
		TextView tv_1_3 = (TextView) mRoot.findViewById(R.id.tv_item1_3);
		
		ImageButton ibtn_1_4 = (ImageButton) mRoot.findViewById(R.id.ibtn_item1_4);
		ibtn_1_4.setImageResource(R.drawable.selector_shuffle_jukebox);
		TextView tv_1_4 = (TextView) mRoot.findViewById(R.id.tv_item1_4);
		
		ImageButton ibtn_2_1 = (ImageButton) mRoot.findViewById(R.id.ibtn_item2_1);
		ibtn_2_1.setImageResource(R.drawable.selector_shuffle_album);
		TextView tv_2_1 = (TextView) mRoot.findViewById(R.id.tv_item2_1);
		
		ImageButton ibtn_2_2 = (ImageButton) mRoot.findViewById(R.id.ibtn_item2_2);
		ibtn_2_2.setImageResource(R.drawable.selector_shuffle_artist);
		TextView tv_2_2 = (TextView) mRoot.findViewById(R.id.tv_item2_2);
		
		ImageButton ibtn_2_3 = (ImageButton) mRoot.findViewById(R.id.ibtn_item2_3);
		ibtn_2_3.setImageResource(R.drawable.selector_shuffle_playlist);
		TextView tv_2_3 = (TextView) mRoot.findViewById(R.id.tv_item2_3);
		
		ImageButton ibtn_2_4 = (ImageButton) mRoot.findViewById(R.id.ibtn_item2_4);
		ibtn_2_4.setImageResource(R.drawable.selector_shuffle_genre);
		TextView tv_2_4 = (TextView) mRoot.findViewById(R.id.tv_item2_4);
		
		ImageButton ibtn_3_1 = (ImageButton) mRoot.findViewById(R.id.ibtn_item3_1);
		ibtn_3_1.setImageResource(R.drawable.selector_shuffle_other_album);
		TextView tv_3_1 = (TextView) mRoot.findViewById(R.id.tv_item3_1);
		
		ImageButton ibtn_3_2 = (ImageButton) mRoot.findViewById(R.id.ibtn_item3_2);
		ibtn_3_2.setImageResource(R.drawable.selector_shuffle_other_artist);
		TextView tv_3_2 = (TextView) mRoot.findViewById(R.id.tv_item3_2);
		
		ImageButton ibtn_3_3 = (ImageButton) mRoot.findViewById(R.id.ibtn_item3_3);
		ibtn_3_3.setImageResource(R.drawable.selector_shuffle_other_playlist);
		TextView tv_3_3 = (TextView) mRoot.findViewById(R.id.tv_item3_3);
		
		ImageButton ibtn_3_4 = (ImageButton) mRoot.findViewById(R.id.ibtn_item3_4);
		ibtn_3_4.setImageResource(R.drawable.selector_shuffle_other_genre);
		TextView tv_3_4 = (TextView) mRoot.findViewById(R.id.tv_item3_4);
		
		// Registration happens after all lookups; any id missing from the inflated layout would
		// make findViewById return null and the call here throw.
		ibtn_1_1.setOnTouchListener(this);
		ibtn_1_2.setOnTouchListener(this);
		ibtn_1_3.setOnTouchListener(this);
		ibtn_1_4.setOnTouchListener(this);
		
		ibtn_2_1.setOnTouchListener(this);
		ibtn_2_2.setOnTouchListener(this);
		ibtn_2_3.setOnTouchListener(this);
		ibtn_2_4.setOnTouchListener(this);
		
		ibtn_3_1.setOnTouchListener(this);
		ibtn_3_2.setOnTouchListener(this);
		ibtn_3_3.setOnTouchListener(this);
		ibtn_3_4.setOnTouchListener(this);
		
		tv_1_1.setOnTouchListener(this);
		tv_1_2.setOnTouchListener(this);
		tv_1_3.setOnTouchListener(this);
		tv_1_4.setOnTouchListener(this);
		
		tv_2_1.setOnTouchListener(this);
		tv_2_2.setOnTouchListener(this);
		tv_2_3.setOnTouchListener(this);
		tv_2_4.setOnTouchListener(this);
		
		tv_3_1.setOnTouchListener(this);
		tv_3_2.setOnTouchListener(this);
		tv_3_3.setOnTouchListener(this);
		tv_3_4.setOnTouchListener(this);
	}
	/**
	 * Despite its name it sets the button's image content through setImageResource, not its
	 * background, so it replaces the selector image set in registerEvent.
	 */
	private void setBackgroundImage(ImageView imv,int res){
		imv.setImageResource(res);
		return;
	}
	

	/**
	 * Every case acts only on ACTION_UP except ibtn_menu, so a press that slides off and is
	 * cancelled does nothing; the method returns true to consume the touch, or false if any
	 * exception is raised.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		try {
			int viewID = v.getId();
			switch (viewID) {
			case R.id.ibtn_go_back:
				if(event.getAction()==MotionEvent.ACTION_UP){
					pMain.playBeep();
					pMain.goBackFromControlPage();
					quit();
				}
				break;
				
			// A press arms pMain's timer 4 for 3000; the menu browser opens on release only while
			// that timer is still alive, so a release after it has fired opens nothing here.
			case R.id.ibtn_menu:
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					pMain.playBeep();
					pMain.timer.setTimer(3000, 4, true);
				}
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(pMain.timer.isAlive(4)){
						pMain.timer.killTimer(4, true);		
						pMain.ShowMenuBrowserPage(false, 0);
					}
				}
				break;
			
			// Shuffle on passes 1 and shuffle off passes 0 to setShuffle, which writes that value
			// straight into dwShuffle.
			case R.id.ibtn_item1_1:
			case R.id.tv_item1_1:
				if(event.getAction()==MotionEvent.ACTION_UP){
					pMain.playBeep();
					setShuffle(1);
				}
				break;
			case R.id.ibtn_item1_2:
			case R.id.tv_item1_2:
				if(event.getAction()==MotionEvent.ACTION_UP){
					pMain.playBeep();
					setShuffle(0);
				}
				break;
				
			case R.id.ibtn_item1_3:
			case R.id.tv_item1_3:
				if(event.getAction()==MotionEvent.ACTION_UP){
					pMain.playBeep();
					allSongs();
				}
				break;
				
			case R.id.ibtn_item1_4:
			case R.id.tv_item1_4:
				if(event.getAction()==MotionEvent.ACTION_UP){
					pMain.playBeep();
					jukeBox();
				}
				break;
					
			// The "this" cells map to category codes 3 album, 2 artist, 1 playlist and 4 genre,
			// which onTimer_ThisXXX uses both for playMore and to pick its notice text.
			case R.id.ibtn_item2_1:
			case R.id.tv_item2_1:
				if(event.getAction()==MotionEvent.ACTION_UP){
					pMain.playBeep();
					thisXXX(3);
				}
				break;
				
			case R.id.ibtn_item2_2:
			case R.id.tv_item2_2:
				if(event.getAction()==MotionEvent.ACTION_UP){
					pMain.playBeep();
					thisXXX(2);
				}
				break;
				
			case R.id.ibtn_item2_3:
			case R.id.tv_item2_3:
				if(event.getAction()==MotionEvent.ACTION_UP){
					pMain.playBeep();
					thisXXX(1);
				}
				break;
				
			case R.id.ibtn_item2_4:
			case R.id.tv_item2_4:
				if(event.getAction()==MotionEvent.ACTION_UP){
					pMain.playBeep();
					thisXXX(4);
				}
				break;
				
			// The "another" cells pass menu indexes 2 album, 1 artist, 0 playlist and 5 genre;
			// AnotherXXX treats any value other than 0, 1 or 2 as genre.
			case R.id.ibtn_item3_1:
			case R.id.tv_item3_1:
				if(event.getAction()==MotionEvent.ACTION_UP){
					pMain.playBeep();
					AnotherXXX(2);
				}
				break;
				
			case R.id.ibtn_item3_2:
			case R.id.tv_item3_2:
				if(event.getAction()==MotionEvent.ACTION_UP){
					pMain.playBeep();
					AnotherXXX(1);
				}
				break;
				
			case R.id.ibtn_item3_3:
			case R.id.tv_item3_3:
				if(event.getAction()==MotionEvent.ACTION_UP){
					pMain.playBeep();
					AnotherXXX(0);
				}
				break;
				
			case R.id.ibtn_item3_4:
			case R.id.tv_item3_4:
				if(event.getAction()==MotionEvent.ACTION_UP){
					pMain.playBeep();
					AnotherXXX(5);
				}
				break;
				
			// These cases route to sibling control pages through pMain.
			case R.id.img_btn_ctrl_shuffle:	
				if(event.getAction()==MotionEvent.ACTION_UP){
					pMain.playBeep();
					pMain.ShowConShufflePage();
				}	
				break;
			case R.id.img_btn_ctrl_more:
				if(event.getAction()==MotionEvent.ACTION_UP){
					pMain.playBeep();
					pMain.ShowConPlayMorePage();
				}	
				
				break;
			case R.id.img_btn_ctrl_jukebox:
				if(event.getAction()==MotionEvent.ACTION_UP){
					pMain.playBeep();
					pMain.ShowConJukeboxPage();
				}	
				break;
			case R.id.img_btn_ctrl_shortcuts:
				if(event.getAction()==MotionEvent.ACTION_UP){
					pMain.playBeep();
					pMain.ShowConShortcutsPage();
				}	
				break;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	/**
	 * Looks up all 24 views on every call although only the pair for nIndex is used; an index
	 * outside 0 to 11 reaches the default case and changes nothing.
	 */
	public void setItemEnable(int nIndex, boolean bEnable) {
		ImageButton ibtn_1_1 = (ImageButton) mRoot.findViewById(R.id.ibtn_item1_1);
		TextView tv_1_1 = (TextView) mRoot.findViewById(R.id.tv_item1_1);
		
		ImageButton ibtn_1_2 = (ImageButton) mRoot.findViewById(R.id.ibtn_item1_2);
		TextView tv_1_2 = (TextView) mRoot.findViewById(R.id.tv_item1_2);
		
		ImageButton ibtn_1_3 = (ImageButton) mRoot.findViewById(R.id.ibtn_item1_3);
		TextView tv_1_3 = (TextView) mRoot.findViewById(R.id.tv_item1_3);
		
		ImageButton ibtn_1_4 = (ImageButton) mRoot.findViewById(R.id.ibtn_item1_4);
		TextView tv_1_4 = (TextView) mRoot.findViewById(R.id.tv_item1_4);
		
		ImageButton ibtn_2_1 = (ImageButton) mRoot.findViewById(R.id.ibtn_item2_1);
		TextView tv_2_1 = (TextView) mRoot.findViewById(R.id.tv_item2_1);
		
		ImageButton ibtn_2_2 = (ImageButton) mRoot.findViewById(R.id.ibtn_item2_2);
		TextView tv_2_2 = (TextView) mRoot.findViewById(R.id.tv_item2_2);
		
		ImageButton ibtn_2_3 = (ImageButton) mRoot.findViewById(R.id.ibtn_item2_3);
		TextView tv_2_3 = (TextView) mRoot.findViewById(R.id.tv_item2_3);
		
		ImageButton ibtn_2_4 = (ImageButton) mRoot.findViewById(R.id.ibtn_item2_4);
		TextView tv_2_4 = (TextView) mRoot.findViewById(R.id.tv_item2_4);
		
		ImageButton ibtn_3_1 = (ImageButton) mRoot.findViewById(R.id.ibtn_item3_1);
		TextView tv_3_1 = (TextView) mRoot.findViewById(R.id.tv_item3_1);
		
		ImageButton ibtn_3_2 = (ImageButton) mRoot.findViewById(R.id.ibtn_item3_2);
		TextView tv_3_2 = (TextView) mRoot.findViewById(R.id.tv_item3_2);
		
		ImageButton ibtn_3_3 = (ImageButton) mRoot.findViewById(R.id.ibtn_item3_3);
		TextView tv_3_3 = (TextView) mRoot.findViewById(R.id.tv_item3_3);
		
		ImageButton ibtn_3_4 = (ImageButton) mRoot.findViewById(R.id.ibtn_item3_4);
		TextView tv_3_4 = (TextView) mRoot.findViewById(R.id.tv_item3_4);
		// Disabling a view also stops its OnTouchListener from firing, since Android skips touch
		// listeners on disabled views, so a disabled cell cannot start its action from either the
		// button or the label.
		switch (nIndex) {
		case ITEM_SHUFFLE_ON :
			ibtn_1_1.setEnabled(bEnable);
			tv_1_1.setEnabled(bEnable);
			// Enabled cells use the normal drawable with light gray text, disabled ones the
			// disabled drawable with dark gray, mirroring the colour setText applied.
			if(bEnable){
				setBackgroundImage(ibtn_1_1, R.drawable.shuffle_on_normal);
				tv_1_1.setTextColor(mApp.getResources().getColor(R.color.light_gray));
			}else{
				setBackgroundImage(ibtn_1_1, R.drawable.shuffle_on_disabled);
				tv_1_1.setTextColor(mApp.getResources().getColor(R.color.dark_gray));
			}
			break;
		case ITEM_SHUFFLE_OFF :
			ibtn_1_2.setEnabled(bEnable);
			tv_1_2.setEnabled(bEnable);
			if(bEnable){
				setBackgroundImage(ibtn_1_2, R.drawable.shuffle_off_normal);
				tv_1_2.setTextColor(mApp.getResources().getColor(R.color.light_gray));
			}else{
				setBackgroundImage(ibtn_1_2, R.drawable.shuffle_off_disabled);
				tv_1_2.setTextColor(mApp.getResources().getColor(R.color.dark_gray));
			}
			break;
		case ITEM_ALL_SONGS :
			ibtn_1_3.setEnabled(bEnable);
			tv_1_3.setEnabled(bEnable);
			if(bEnable){
				setBackgroundImage(ibtn_1_3, R.drawable.shuffle_all_songs_normal);
				tv_1_3.setTextColor(mApp.getResources().getColor(R.color.light_gray));
			}else{
				setBackgroundImage(ibtn_1_3, R.drawable.shuffle_all_songs_disabled);
				tv_1_3.setTextColor(mApp.getResources().getColor(R.color.dark_gray));
			}
			break;
		case ITEM_JUKEBOX :
			ibtn_1_4.setEnabled(bEnable);
			tv_1_4.setEnabled(bEnable);
			if(bEnable){
				setBackgroundImage(ibtn_1_4, R.drawable.shuffle_jukebox_normal);
				tv_1_4.setTextColor(mApp.getResources().getColor(R.color.light_gray));
			}else{
				setBackgroundImage(ibtn_1_4, R.drawable.shuffle_jukebox_disabled);
				tv_1_4.setTextColor(mApp.getResources().getColor(R.color.dark_gray));
			}
			break;
		case ITEM_THIS_ALBUM :
			ibtn_2_1.setEnabled(bEnable);
			tv_2_1.setEnabled(bEnable);
			if(bEnable){
				setBackgroundImage(ibtn_2_1, R.drawable.shuffle_album_normal);
				tv_2_1.setTextColor(mApp.getResources().getColor(R.color.light_gray));
			}else{
				setBackgroundImage(ibtn_2_1, R.drawable.shuffle_album_disabled);
				tv_2_1.setTextColor(mApp.getResources().getColor(R.color.dark_gray));
			}
			break;
		case ITEM_THIS_ARTIST :
			ibtn_2_2.setEnabled(bEnable);
			tv_2_2.setEnabled(bEnable);
			if(bEnable){
				setBackgroundImage(ibtn_2_2, R.drawable.shuffle_artist_normal);
				tv_2_2.setTextColor(mApp.getResources().getColor(R.color.light_gray));
			}else{
				setBackgroundImage(ibtn_2_2, R.drawable.shuffle_artist_disabled);
				tv_2_2.setTextColor(mApp.getResources().getColor(R.color.dark_gray));
			}
			break;
		case ITEM_THIS_PLAYLIST :
			ibtn_2_3.setEnabled(bEnable);
			tv_2_3.setEnabled(bEnable);
			if(bEnable){
				setBackgroundImage(ibtn_2_3, R.drawable.shuffle_playlist_normal);
				tv_2_3.setTextColor(mApp.getResources().getColor(R.color.light_gray));
			}else{
				setBackgroundImage(ibtn_2_3, R.drawable.shuffle_playlist_disabled);
				tv_2_3.setTextColor(mApp.getResources().getColor(R.color.dark_gray));
			}
			break;
		case ITEM_THIS_GENRE :
			ibtn_2_4.setEnabled(bEnable);
			tv_2_4.setEnabled(bEnable);
			if(bEnable){
				setBackgroundImage(ibtn_2_4, R.drawable.shuffle_genre_normal);
				tv_2_4.setTextColor(mApp.getResources().getColor(R.color.light_gray));
			}else{
				setBackgroundImage(ibtn_2_4, R.drawable.shuffle_genre_disabled);
				tv_2_4.setTextColor(mApp.getResources().getColor(R.color.dark_gray));
			}
			break;
		case ITEM_ANOTHER_ALBUM :
			ibtn_3_1.setEnabled(bEnable);
			tv_3_1.setEnabled(bEnable);
			if(bEnable){
				setBackgroundImage(ibtn_3_1, R.drawable.shuffle_other_album_normal);
				tv_3_1.setTextColor(mApp.getResources().getColor(R.color.light_gray));
			}else{
				setBackgroundImage(ibtn_3_1, R.drawable.shuffle_other_album_disabled);
				tv_3_1.setTextColor(mApp.getResources().getColor(R.color.dark_gray));
			}
			break;
		case ITEM_ANOTHER_ARTIST :
			ibtn_3_2.setEnabled(bEnable);
			tv_3_2.setEnabled(bEnable);
			if(bEnable){
				setBackgroundImage(ibtn_3_2, R.drawable.shuffle_other_artist_normal);
				tv_3_2.setTextColor(mApp.getResources().getColor(R.color.light_gray));
			}else{
				setBackgroundImage(ibtn_3_2, R.drawable.shuffle_other_artist_disabled);
				tv_3_2.setTextColor(mApp.getResources().getColor(R.color.dark_gray));
			}
			break;
		case ITEM_ANOTHER_PLAYLIST :
			ibtn_3_3.setEnabled(bEnable);
			tv_3_3.setEnabled(bEnable);
			if(bEnable){
				setBackgroundImage(ibtn_3_3, R.drawable.shuffle_other_playlist_normal);
				tv_3_3.setTextColor(mApp.getResources().getColor(R.color.light_gray));
			}else{
				setBackgroundImage(ibtn_3_3, R.drawable.shuffle_other_playlist_disabled);
				tv_3_3.setTextColor(mApp.getResources().getColor(R.color.dark_gray));
			}
			break;
		case ITEM_ANOTHER_GENRE :
			ibtn_3_4.setEnabled(bEnable);
			tv_3_4.setEnabled(bEnable);
			if(bEnable){
				setBackgroundImage(ibtn_3_4, R.drawable.shuffle_other_genre_normal);
				tv_3_4.setTextColor(mApp.getResources().getColor(R.color.light_gray));
			}else{
				setBackgroundImage(ibtn_3_4, R.drawable.shuffle_other_genre_disabled);
				tv_3_4.setTextColor(mApp.getResources().getColor(R.color.dark_gray));
			}
			break;
		default :
			break;
		}
	}
	
	/**
	 * Queries the device's state on a worker thread with mask 395 into the shared m_statInfo, then
	 * posts the shuffle-pair update to the UI thread; on a failed query it logs and posts nothing,
	 * leaving whatever state the cells already show.
	 */
	public void SetStateInfo() {
		pMain.setThreadRunnable(new Runnable() {
			public void run() {
				log.print(String.format("OConShuffleActivity::SetStateInfo()"));
				pMain.m_statInfo.dwMask = 395;
				boolean nResult = pMain.m_msComm.GetStateInfo(pMain.m_statInfo);
				if (!nResult) {
					log.print("GetStateInfo() == FALSE");
					return;
				}
				pMain.SetUiRunnable(new Runnable() {
					public void run() {
						log.print(String.format("m_statInfo.dwShuffle = %d", pMain.m_statInfo.dwShuffle));
						if (pMain.m_statInfo.dwShuffle == 0) {
							setItemEnable(ConShuffle.ITEM_SHUFFLE_ON, true);
							setItemEnable(ConShuffle.ITEM_SHUFFLE_OFF, false);
						} else {
							setItemEnable(ConShuffle.ITEM_SHUFFLE_ON, false);
							setItemEnable(ConShuffle.ITEM_SHUFFLE_OFF, true);
						}
					}
				}); // set UI
			}
		}); // Set Thread
	}
	/**
	 * Issues the same state query as SetStateInfo in its own runnable, but always posts a UI
	 * update: a failed query disables the "this" cells, otherwise play status 0 disables and any
	 * other value enables them.
	 */
	private void getAndSetThisButton() {
		pMain.setThreadRunnable(new Runnable() {
			public void run() {
				pMain.m_statInfo.dwMask = 395;
				// Declared final so the anonymous UI runnable can read it.
				final boolean nResult = pMain.m_msComm.GetStateInfo(pMain.m_statInfo);
				pMain.SetUiRunnable(new Runnable() {
					public void run() {
						if (!nResult) {
							log.print("GetStateInfo() == FALSE");
							setThisButton(false);
						} else {
							if (pMain.m_statInfo.dwPlayStatus == 0) {
								setThisButton(false);
							} else {
								setThisButton(true);
							}
						}
					}
				});
			}
		});
	}
	/**
	 * Sets all four "this" cells together, then, only when enabling, turns the playlist cell back
	 * off if the current playlist name is empty; for example with play status nonzero and
	 * strPlayList "" the album, artist and genre cells end enabled and playlist disabled.
	 */
	@Override
	public void setThisButton(boolean bEnable) {
		setItemEnable(ITEM_THIS_ALBUM, bEnable);
		setItemEnable(ITEM_THIS_ARTIST, bEnable);
		setItemEnable(ITEM_THIS_PLAYLIST, bEnable);
		setItemEnable(ITEM_THIS_GENRE, bEnable);

		if (bEnable) {
			if (pMain.m_playInfo.strPlayList.length() == 0) {
				setItemEnable(ITEM_THIS_PLAYLIST, false);
			}
		}
	}
	/**
	 * Runs on a worker thread: mask 128 selects the shuffle field and nFlag is written into
	 * dwShuffle, so tapping "shuffle on" sends 1. The page returns to the default page whether the
	 * call succeeds or not; a failure is only logged.
	 */
	private void setShuffle(final int nFlag) {
		pMain.setThreadRunnable(new Runnable() {
			public void run() {
				pMain.m_statInfo.dwMask = 128;
				pMain.m_statInfo.dwShuffle = nFlag;
				boolean bResult = pMain.m_msComm
						.SetStateInfo(pMain.m_statInfo, 0);
				if (!bResult) {
					log.print("m_msComm.SetStateInfo() - false");
				}
				pMain.goToDefaultPage(false);
			}
		});
	}
	
	
	/**
	 * Arms timer id 10 with 100; onTimer_AllSong reads its step through getStep(10).
	 */
	private void allSongs() {
		timer.setTimer(100, 10);
	}
	
	/**
	 * Arms timer id 11 with 100; onTimer_JukeBoxs reads its step through getStep(11).
	 */
	private void jukeBox() {
		timer.setTimer(100, 11);
	}
	
	/**
	 * nCategory must be stored before the timer is armed, because onTimer_ThisXXX reads the field
	 * rather than receiving the value.
	 */
	private void thisXXX(int ncategory) {
		this.nCategory = ncategory;
		timer.setTimer(100, 12);
	}
	
	/**
	 * On a worker thread, goes to the top menu, enters nMenuIndex, refreshes m_playInfo, then
	 * picks the current item's name and a browser mode: album gives mode 3, artist keeps mode 2,
	 * playlist mode 1, and any other index, such as 5 from the genre cell, fetches track info and
	 * uses mode 4.
	 */
	private void AnotherXXX(final int nMenuIndex) {
		pMain.setThreadRunnable(new Runnable() {
			@Override
			public void run() {
				pMain.m_msComm.GoTop();
				pMain.m_msComm.GoIn(nMenuIndex, 0, "");
				pMain.m_msComm.GetPlayStatus(pMain.m_playInfo);
  
				int nIndex = 0;
				int nMode = 2;
				String strItem = null;
				if (nMenuIndex == 2) { // Album
					strItem = pMain.m_playInfo.strAlbum;
					nMode = 3;
				} else if (nMenuIndex == 1) { // Artist
					strItem = pMain.m_playInfo.strArtistName;
				} else if (nMenuIndex == 0) { // Playlist
					strItem = pMain.m_playInfo.strPlayList;
					nMode = 1;
				} else {
					pMain.m_msComm.GetTrackInfo(pMain.m_playInfo.dwTrackIndex,
							pMain.m_trackInfo);
					strItem = pMain.m_trackInfo.strGenre;
					nMode = 4;
				}

				// The name is searched only when player status is nonzero; with status 0 the index
				// stays 0. A negative search result is logged and passed on unchanged.
				if (pMain.m_playInfo.dwPlayerStatus != 0) {
					log.print(String.format("nMenu Name : [%s]", strItem));
					nIndex = pMain.m_msComm.SearchAlpha(strItem);
					if (nIndex < 0) {
						log.print("SearchAlpha() = FALSE");
					}
				}

				// Playlist always opens at index 0, overriding any search result above.
				if (nMenuIndex == 0) {
					nIndex = 0;
				}

				log.print(String.format("nIndex = %d", nIndex));
				pMain.ShowMenuBrowserPage(false, nIndex, nMode);
			}
		});
	}
	/*
	 * Recieve Time INterrupt
	 */
	public void onTimer_AllSong() {

		// Step 0 turns shuffle on, enters top-menu item 3 and tries up to three times to read the
		// item list; the last attempt's result is not checked, so dwTotalNum is read either way.
		int nStep = timer.getStep(10);

		switch (nStep) {

		case 0:
			pMain.m_statInfo.dwMask = 128;
			pMain.m_statInfo.dwShuffle = 1;
			boolean bResult = pMain.m_msComm.SetStateInfo(pMain.m_statInfo, 0);
			if(!bResult) {
				log.print("m_msComm.SetStateInfo() - false");
			}
			
			pMain.m_msComm.GoTop();
			pMain.m_msComm.GoIn(3, 0, "");
			IIPODData.MS_ITEM_LIST itemList = new IIPODData.MS_ITEM_LIST();

			int i=0;
			for(i=0; i<3; i++) {
				if(pMain.m_msComm.GetItemList(0, 0, itemList))
					break;
				log.print("GetItemList(0, 0, &itemList) - false");
			}

			log.print(String.format("itemList.dwTotalNum = %d", itemList.dwTotalNum));
			
			// only start playback when there are songs
			if(itemList.dwTotalNum>0){
				// Play(-1) starts playback; success shows a notice and re-arms timer 10 for 3000
				// with 2, a failure or an empty list shows an error notice and re-arms with 1.
				if(pMain.m_msComm.Play(-1)) {
					log.print("Play(nIndex) success");
					pMain.ShowNotiPage("Now Shuffling All Songs.");
					timer.setTimer(3000, 10,2);
				} else {
					log.print("Play(nIndex) - error");
					pMain.ShowNotiPage("Now Shuffling All Songs Error.\n\nPlease Try again.",true);
					timer.setTimer(3000, 10,1);
				}
			}else{
				pMain.ShowNotiPage("Now Shuffling All Songs Error.\n\nThere is no Song.",true);
				timer.setTimer(3000, 10,1);
			}
			break;
		// Step 1 ends after an error: the timer is stopped and the page quits without changing the
		// default page.
		case 1:
			timer.killTimer(10,true);
			quit();
			break;
			
		// Step 2 follows a successful start: the page quits and then returns to the default page,
		// unlike the jukebox and "this" handlers, which do not call quit on this step.
		case 2:
			timer.killTimer(10,true);
			quit();
			pMain.goToDefaultPage(false);
			break;
		}
	}

	public void onTimer_JukeBoxs() {

		int nStep = timer.getStep(11);

		// Step 0 does all device work in one pass; each of the three failure exits re-arms timer
		// 11 for 3000 with 1 and breaks out early so playJukebox is never reached.
		switch (nStep) {

		case 0:
			IIPODData.MS_JUKEBOX_LIST jukeList = new IIPODData.MS_JUKEBOX_LIST();
			boolean r = false;
			// Up to three attempts to read the jukebox list. A failed read shows an error and an
			// empty list a notice; both end on step 1 without trying to play.
			for(int i=0; i<3; i++) {
				r = pMain.m_msComm.getJukeboxItemList(0, 0, jukeList);
				if(r)
					break;
				log.print("GetJukeboxItemList(0, 0, jukeList) - false");
			}
			
			if(!r) {
				pMain.ShowNotiPage("Now Shuffling Jukebox Error.\n\nPlease Try again.",true);
				timer.setTimer(3000, 11, 1);
				break;
			}
			
			if(jukeList.dwTotalNum == 0) {
				pMain.ShowNotiPage("The Jukebox is empty.\n\nPlease add songs.",true);
				timer.setTimer(3000, 11, 1);
				break;
			}
			
			// Playback starts with argument 1; a false return is treated like a failed list read.
			if(!pMain.m_msComm.playJukebox(1)) {
				log.print("PlayJukebox(1) - false");
				pMain.ShowNotiPage("Now Shuffling Jukebox Error.\n\nPlease Try again.",true);
				timer.setTimer(3000, 11, 1);
				break;
			}
			
			// Success leaves the notice up and re-arms with 2, whose case returns to the default
			// page.
			pMain.ShowNotiPage("Now Shuffling Jukebox.");
			timer.setTimer(3000, 11,2);
			break;
		// Step 1 stops timer 11 and quits, leaving the page after the error notice has been shown
		// for the 3000 delay.
		case 1:
			timer.killTimer(11,true);
			quit();
			break;
		// Step 2 stops timer 11 and goes to the default page without calling quit.
		case 2:
			timer.killTimer(11,true);
			pMain.goToDefaultPage(false);
			break;
		}
	}

	public void onTimer_ThisXXX() {

		boolean bResult = false;
		// Step 0 tries playMore up to three times with the stored category; if all three fail an
		// error notice is shown and step 1 follows.
		int nStep = timer.getStep(12);

		switch (nStep) {

		case 0:
			for(int i=0; i<3; i++) {
				bResult = pMain.m_msComm.playMore(nCategory, "", 1);
				if(bResult)
					break;
				log.print("PlayMore(, NULL, 1) - false");
			}
			
			if(!bResult) {
				pMain.ShowNotiPage("Suffle Failed.\n\nPlease Try again.",true);
				timer.setTimer(3000, 12, 1);
				break;
			}
			
			// After success the play status is refreshed so the notice names what is now
			// shuffling; for nCategory 3 with album "A" and artist "B" the text becomes "Now
			// Shuffling A" then a new line and "by B.". Categories other than 3, 2 and 1 fetch
			// track info and show the genre.
			pMain.m_msComm.GetPlayStatus(pMain.m_playInfo);
			String strText = null;
			if (nCategory == 3) {
				strText = String.format("Now Shuffling %s\nby %s.", pMain.m_playInfo.strAlbum, pMain.m_playInfo.strArtistName);
			} else if (nCategory == 2) {
				strText = String.format("Now Shuffling\n%s.", pMain.m_playInfo.strArtistName);
			} else if (nCategory == 1) {
				strText = String.format("Now Shuffling\n%s.", pMain.m_playInfo.strPlayList);
			} else {
				pMain.m_msComm.GetTrackInfo(pMain.m_playInfo.dwTrackIndex, pMain.m_trackInfo);
				strText = String.format("Now Shuffling\n%s.", pMain.m_trackInfo.strGenre);
			}
			
			log.print(strText);
			pMain.ShowNotiPage(strText);
			timer.setTimer(3000, 12,2);
			break;
		// Step 1 stops timer 12 and quits after a failure.
		case 1:
			timer.killTimer(12,true);
			quit();
			break;
		// Step 2 stops timer 12 and returns to the default page.
		case 2:
			timer.killTimer(12,true);
			pMain.goToDefaultPage(false);
			break;
		}
	}
	/**
	 * No view in this class registers it as a click listener, so it does nothing; touches go
	 * through onTouch instead.
	 */
	@Override
	public void onClick(View v) {
	}
}
