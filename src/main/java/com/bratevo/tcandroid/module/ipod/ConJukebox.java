/*
 * Shows a jukebox control page with five actions: add the current song, add its album, view, play
 * and clear the jukebox. Touches on each button or its label go through onTouch; view switches
 * straight to another page, while the other four arm this page's MainTimer with ids 40 to 43 after
 * 100 ms. The matching onTimer_ method does the dock work through pMain.m_msComm in its step 0
 * branch, shows a notice, and rearms the same id for 3000 ms to step 1 after a failure or step 2
 * after a success, which closes the notice or leaves the page. On creation, a state query handed
 * to pMain.setThreadRunnable enables or disables the two add items by play status, with the widget
 * changes posted through pMain.SetUiRunnable.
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
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.custom.CustomScrollTextView;
import com.bratevo.tcandroid.module.ipod.logic.IIPODData;
import com.bratevo.tcandroid.module.ipod.logic.MainTimer;

/**
 * Registered as the touch listener of its own buttons and labels; onClick is empty, so all actions
 * come from onTouch.
 */
public class ConJukebox extends iPodBase implements View.OnTouchListener, View.OnClickListener{

	/**
	 * Host module that holds the dock link, the shared play and state info, notices and page
	 * navigation used by every action here.
	 */
	private iPodMainModule pMain;
	/**
	 * Container the layout is inflated into; because inflate is given a non-null root, it attaches
	 * the layout and returns that root, so lookups search the whole page.
	 */
	private View mRoot;
	public TextView deviceName = null;
	public TextView subTitle = null;
	/**
	 * Page-owned timer for ids 40 to 43, distinct from pMain.timer; built in onCreateView and
	 * released in onDestroyView.
	 */
	public com.bratevo.tcandroid.module.ipod.logic.MainTimer timer = null; 

	public ConJukebox(iPodMainModule element) 
	{
		pMain = element;
	}	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		// A new timer is made on each view creation, matching the finalize2 call in onDestroyView.
		timer = new com.bratevo.tcandroid.module.ipod.logic.MainTimer(this);
		FrameLayout mainLayout = new FrameLayout(getActivity());
		// Consumes every touch reaching the background so it does not fall through to views
		// beneath this page.
		mainLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		populateViewForOrientation(inflater, (ViewGroup) mainLayout);
		return mainLayout;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-inflates into the same FrameLayout returned by onCreateView, so the orientation's
		// layout is picked up; init runs again and redoes styling, listeners and the state query.
		populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup)getView());
	}
	
	@Override
	public void dispatchTouchEvent(MotionEvent event) 
	{
		super.dispatchTouchEvent(event);
		// Any touch on the page zeroes this host counter, after the base class has handled the
		// event.
		pMain.nGotoNowPlayCnt = 0;
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		timer.finalize2();
	}
	
	private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
		// Clears the previous children first so a configuration change does not stack a second
		// copy of the layout.
		viewGroup.removeAllViewsInLayout();

		mRoot = inflater.inflate(R.layout.ipod_module_ctrl_menu, viewGroup);
		
		init();
	}
	
	private void init()
	{
		deviceName = (TextView)mRoot.findViewById(R.id.tv_device_name);
		subTitle = (TextView)mRoot.findViewById(R.id.overlay_sub_title);
		
		ImageView ivOverlayIcon = (ImageView)mRoot.findViewById(R.id.overlay_icon);
		ivOverlayIcon.setImageResource(R.drawable.icon_jukebox);
		
		// Order matters: the fields above must be found before setText styles deviceName, and
		// registerEvent sets the normal drawables before getAndSetButton may later swap in
		// disabled ones.
		setText();
		setButton();
		registerEvent();
		
		// Title is the docked device name from pMain.dockInfo with a fixed suffix.
		deviceName.setText( pMain.dockInfo.strIPodName + " on PSX-2");
		subTitle.setText("Jukebox");
		
		getAndSetButton();
	}
	
	private void setText()
	{
		deviceName.setTypeface(mFontNormal);
		deviceName.setTextColor(getResources().getColor(R.color.j_default));
		// Sizes come from string resources parsed with Float.valueOf, which throws
		// NumberFormatException if a resource is not numeric, then scaled by
		// ClassCommon.getScaleTextSize.
		deviceName.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.j_menu_title))));
		
		TextView textSubTitle = (TextView)mRoot.findViewById(R.id.overlay_sub_title);
		textSubTitle.setTypeface(mFontNormal);
		textSubTitle.setTextColor(getResources().getColor(R.color.j_white));
		textSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.j_menu_sub_title))));
		
		CustomScrollTextView textItem1_1 = (CustomScrollTextView)mRoot.findViewById(R.id.tv_item1_1);
		// Two lines are shown because each label below carries an embedded newline.
		textItem1_1.setShowLine(2);
		textItem1_1.setTypeface(mFontNormal);
		textItem1_1.setTextColor(getResources().getColor(R.color.light_gray));
		textItem1_1.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.j_psx_jukebox_item))));
		textItem1_1.setText("add song\nto jukebox");
		
		CustomScrollTextView textItem1_2 = (CustomScrollTextView)mRoot.findViewById(R.id.tv_item1_2);
		textItem1_2.setShowLine(2);
		textItem1_2.setTypeface(mFontNormal);
		textItem1_2.setTextColor(getResources().getColor(R.color.light_gray));
		textItem1_2.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.j_psx_jukebox_item))));
		textItem1_2.setText("add album\nto jukebox");
		
		CustomScrollTextView textItem1_3 = (CustomScrollTextView)mRoot.findViewById(R.id.tv_item1_3);
		textItem1_3.setShowLine(2);
		textItem1_3.setTypeface(mFontNormal);
		textItem1_3.setTextColor(getResources().getColor(R.color.light_gray));
		textItem1_3.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.j_psx_jukebox_item))));
		textItem1_3.setText("view\njukebox");
		
		CustomScrollTextView textItem1_4 = (CustomScrollTextView)mRoot.findViewById(R.id.tv_item1_4);
		textItem1_4.setShowLine(2);
		textItem1_4.setTypeface(mFontNormal);
		textItem1_4.setTextColor(getResources().getColor(R.color.light_gray));
		textItem1_4.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.j_psx_jukebox_item))));
		textItem1_4.setText("play\njukebox");
	
		CustomScrollTextView textItem2_1 = (CustomScrollTextView)mRoot.findViewById(R.id.tv_item2_1);
		textItem2_1.setShowLine(2);
		textItem2_1.setTypeface(mFontNormal);
		textItem2_1.setTextColor(getResources().getColor(R.color.light_gray));
		textItem2_1.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.j_psx_jukebox_item))));
		textItem2_1.setText("clear\njukebox");
	}
	
	private void setButton() 
	{
		// Landscape hides rows 2 and 3; portrait hides only row 3.
		if (TCApp.isOrientationLandscape())
		{
			LinearLayout item2_line2 = (LinearLayout)mRoot.findViewById(R.id.layout_line_2);
			item2_line2.setVisibility(View.INVISIBLE);
			
			LinearLayout item2_line3 = (LinearLayout)mRoot.findViewById(R.id.layout_line_3);
			item2_line3.setVisibility(View.INVISIBLE);
		}
		else
		{
			LinearLayout item2_line3 = (LinearLayout)mRoot.findViewById(R.id.layout_line_3);
			item2_line3.setVisibility(View.INVISIBLE);
		}
		
		// In either orientation, only the first slot of row 2, the clear item, is left visible by
		// this method.
		LinearLayout item2_line2 = (LinearLayout)mRoot.findViewById(R.id.layout_line_2_item_2);
		item2_line2.setVisibility(View.INVISIBLE);
		
		LinearLayout item2_line3 = (LinearLayout)mRoot.findViewById(R.id.layout_line_2_item_3);
		item2_line3.setVisibility(View.INVISIBLE);
		
		LinearLayout item2_line4 = (LinearLayout)mRoot.findViewById(R.id.layout_line_2_item_4);
		item2_line4.setVisibility(View.INVISIBLE);
	}	

	public void registerEvent()
	{		
		ImageButton goBack = (ImageButton) mRoot.findViewById(R.id.ibtn_go_back);
		goBack.setOnTouchListener(this);

		ImageButton item1_1 = (ImageButton) mRoot.findViewById(R.id.ibtn_item1_1);
		item1_1.setImageResource(R.drawable.jukebox_add_song_normal);
		TextView item1_1Text = (TextView) mRoot.findViewById(R.id.tv_item1_1);
		
		ImageButton item1_2 = (ImageButton) mRoot.findViewById(R.id.ibtn_item1_2);
		item1_2.setImageResource(R.drawable.jukebox_add_album_normal);
		TextView item1_2Text = (TextView) mRoot.findViewById(R.id.tv_item1_2);
		
		ImageButton item1_3 = (ImageButton) mRoot.findViewById(R.id.ibtn_item1_3);
		item1_3.setImageResource(R.drawable.jukebox_view_normal);
		TextView item1_3Text = (TextView) mRoot.findViewById(R.id.tv_item1_3);
		
		ImageButton item1_4 = (ImageButton) mRoot.findViewById(R.id.ibtn_item1_4);
		item1_4.setImageResource(R.drawable.jukebox_play_normal);
		TextView item1_4Text = (TextView) mRoot.findViewById(R.id.tv_item1_4);
		
		ImageButton item2_1 = (ImageButton) mRoot.findViewById(R.id.ibtn_item2_1);
		item2_1.setImageResource(R.drawable.jukebox_clear_normal);
		TextView item2_1Text = (TextView) mRoot.findViewById(R.id.tv_item2_1);

		
		// Image and label share this listener, and onTouch maps both ids of a pair to the same
		// action, so tapping either works.
		item1_1.setOnTouchListener(this);
		item1_2.setOnTouchListener(this);
		item1_3.setOnTouchListener(this);
		item1_4.setOnTouchListener(this);
		item2_1.setOnTouchListener(this);
		
		item1_1Text.setOnTouchListener(this);
		item1_2Text.setOnTouchListener(this);
		item1_3Text.setOnTouchListener(this);
		item1_4Text.setOnTouchListener(this);
		item2_1Text.setOnTouchListener(this);
	}

	/**
	 * Returns true to consume the event; any exception thrown by an action makes it return false.
	 * Every action fires on ACTION_UP after a beep.
	 */
	public boolean onTouch(View v, MotionEvent m_Event) 
	{
		try
		{
			switch(v.getId())
			{
			case R.id.ibtn_menu:
				// a long press on the menu key opens the menu browser
				if (m_Event.getAction() == MotionEvent.ACTION_DOWN)
				{
					pMain.playBeep();
					// Uses the host's timer with id 4, not this page's timer; on release the menu
					// browser opens only if pMain.timer still reports id 4 alive.
					pMain.timer.setTimer(3000, 4, true);
				}
				if (m_Event.getAction() == MotionEvent.ACTION_UP)
				{
					if (pMain.timer.isAlive(4))
					{
						pMain.timer.killTimer(4, true); 
						pMain.ShowMenuBrowserPage(false, 0);
					}
				}
				break;
			case R.id.ibtn_go_back:
				if (m_Event.getAction() == MotionEvent.ACTION_UP)
				{
					pMain.playBeep();
					// Host navigation runs before this page quits.
					pMain.goBackFromControlPage(); 
					quit();
				}
				break;	

			case R.id.img_btn_ctrl_shuffle:
				if (m_Event.getAction() == MotionEvent.ACTION_UP)
				{
					pMain.playBeep();
					pMain.ShowConShufflePage();
				}
				break;	
			case R.id.img_btn_ctrl_jukebox:
				if (m_Event.getAction() == MotionEvent.ACTION_UP)
				{
					pMain.playBeep();
					pMain.ShowConJukeboxPage();
				}
				break;	
			case R.id.img_btn_ctrl_shortcuts:
				if (m_Event.getAction() == MotionEvent.ACTION_UP)
				{
					pMain.playBeep();
					pMain.ShowConShortcutsPage();
				}
				break;	
			case R.id.img_btn_ctrl_more:
				if (m_Event.getAction() == MotionEvent.ACTION_UP)
				{
					pMain.playBeep();
					pMain.ShowConPlayMorePage();
				}
				break;
			case R.id.ibtn_item1_1:
			case R.id.tv_item1_1:
				if (m_Event.getAction() == MotionEvent.ACTION_UP)
				{
					pMain.playBeep();
					addJukebox();
				}
				break;
			case R.id.ibtn_item1_2:
			case R.id.tv_item1_2:
				if (m_Event.getAction() == MotionEvent.ACTION_UP)
				{
					pMain.playBeep();
					addJukeboxAlbum();
				}
				break;
			case R.id.ibtn_item1_3:
			case R.id.tv_item1_3:
				if (m_Event.getAction() == MotionEvent.ACTION_UP)
				{
					pMain.playBeep();
					viewJukebox();
				}
				break;
			case R.id.ibtn_item1_4:
			case R.id.tv_item1_4:
				if (m_Event.getAction() == MotionEvent.ACTION_UP)
				{
					pMain.playBeep();
					playJukebox();
				}
				break;
				
			case R.id.ibtn_item2_1:
			case R.id.tv_item2_1:
				if (m_Event.getAction() == MotionEvent.ACTION_UP)
				{
					pMain.playBeep();
					clearJukebox();
				}
				break;
			}
		}
		catch(Exception e){return false;}
		
		return true;
	}

	@Override
	public void setTitle(int title) { }
	@Override
	public void setArtwork(byte[] artwork) { }	
	@Override
	public void updateView() { }
	@Override
	public void onClick(View v) { }
	
	private void setBackgroundImage(final ImageView v, int resid)
	{
		v.setImageResource(resid);
	}
	
	/**
	 * Index follows the ITEM_ constants, 0 to 4; enabling restores the normal drawable and light
	 * gray label, disabling sets the disabled drawable and dark gray label. All ten views are
	 * looked up on every call.
	 */
	public void setItemEnable(int index, boolean bEnable)
	{
		ImageButton item1_1 = (ImageButton) mRoot.findViewById(R.id.ibtn_item1_1);
		TextView item1_1Text = (TextView) mRoot.findViewById(R.id.tv_item1_1);
		
		ImageButton item1_2 = (ImageButton) mRoot.findViewById(R.id.ibtn_item1_2);
		TextView item1_2Text = (TextView) mRoot.findViewById(R.id.tv_item1_2);
		
		ImageButton item1_3 = (ImageButton) mRoot.findViewById(R.id.ibtn_item1_3);
		TextView item1_3Text = (TextView) mRoot.findViewById(R.id.tv_item1_3);
		
		ImageButton item1_4 = (ImageButton) mRoot.findViewById(R.id.ibtn_item1_4);
		TextView item1_4Text = (TextView) mRoot.findViewById(R.id.tv_item1_4);
		
		ImageButton item2_1 = (ImageButton) mRoot.findViewById(R.id.ibtn_item2_1);
		TextView item2_1Text = (TextView) mRoot.findViewById(R.id.tv_item2_1);
		
		
		// An index outside 0 to 4 matches no case and changes nothing.
		switch( index )
		{
		case 0:	// Add song to jukebox
			item1_1.setEnabled(bEnable);
			item1_1Text.setEnabled(bEnable);
			
			if( bEnable )
			{
				setBackgroundImage(item1_1, R.drawable.jukebox_add_song_normal);
				item1_1Text.setTextColor(getResources().getColor(R.color.light_gray));
			}
			else
			{
				setBackgroundImage(item1_1, R.drawable.jukebox_add_song_disabled);
				item1_1Text.setTextColor(getResources().getColor(R.color.dark_gray));
			}
			break;
		case 1: // Add album to jukebox
			item1_2.setEnabled(bEnable);
			item1_2Text.setEnabled(bEnable);
			
			if( bEnable )
			{
				setBackgroundImage(item1_2, R.drawable.jukebox_add_album_normal);
				item1_2Text.setTextColor(getResources().getColor(R.color.light_gray));
			}
			else
			{
				setBackgroundImage(item1_2, R.drawable.jukebox_add_album_disabled);
				item1_2Text.setTextColor(getResources().getColor(R.color.dark_gray));
			}
			break;
		case 2:	// View jukebox
			item1_3.setEnabled(bEnable);
			item1_3Text.setEnabled(bEnable);
			
			if( bEnable )
			{
				setBackgroundImage(item1_3, R.drawable.jukebox_view_normal);
				item1_3Text.setTextColor(getResources().getColor(R.color.light_gray));
			}
			else
			{
				setBackgroundImage(item1_3, R.drawable.jukebox_view_disabled);
				item1_3Text.setTextColor(getResources().getColor(R.color.dark_gray));
			}
			break;
		case 3:	// Play jukebox
			item1_4.setEnabled(bEnable);
			item1_4Text.setEnabled(bEnable);
			
			if( bEnable )
			{
				setBackgroundImage(item1_4, R.drawable.jukebox_play_normal);
				item1_4Text.setTextColor(getResources().getColor(R.color.light_gray));
			}
			else
			{
				setBackgroundImage(item1_4, R.drawable.jukebox_play_disabled);
				item1_4Text.setTextColor(getResources().getColor(R.color.dark_gray));
			}
			break;
		case 4:	// Clear jukebox
			item2_1.setEnabled(bEnable);
			item2_1Text.setEnabled(bEnable);
			
			if( bEnable )
			{
				setBackgroundImage(item2_1, R.drawable.jukebox_clear_normal);
				item2_1Text.setTextColor(getResources().getColor(R.color.light_gray));
			}
			else
			{
				setBackgroundImage(item2_1, R.drawable.jukebox_clear_disabled);
				item2_1Text.setTextColor(getResources().getColor(R.color.dark_gray));
			}
			break;
		}
	}
	
	private void getAndSetButton()
	{
		pMain.setThreadRunnable( new Runnable() {
			public void run() {
				// 0x0181 + 0x0002 + 0x0008 gives 0x018B; the three values share no set bits, so
				// the sum equals their bitwise OR.
				pMain.m_statInfo.dwMask = 0x0181 + 
										  0x0002 +
										  0x0008;
				
				boolean r = pMain.m_msComm.GetStateInfo(pMain.m_statInfo);

				// A failed query is treated like stopped playback, so the add items are disabled.
				if (r == false)
				{
					log.print("GetStateInfo() == FALSE");
					setThisButton(false);
					return;
				}

				// A play status of 0 disables the two add items; any other value, such as 1,
				// enables them.
				if (pMain.m_statInfo.dwPlayStatus == 0)
				{
					setThisButton(false);
				}
				else
				{
					setThisButton(true);
				}
			}
		});
	}
	
	/**
	 * Posts the change to the UI runnable and touches only items 0 and 1; view, play and clear
	 * keep the state set by registerEvent.
	 */
	@Override
	public void setThisButton(final boolean bEnable)
	{
		log.print("OConJukeboxActivity::setThisButton() : "+bEnable);
		pMain.SetUiRunnable(new Runnable() {
			@Override
			public void run() {
				// The page may have stopped before the posted runnable runs; its views are then
				// left alone.
				if(isStopFragment())
					return;

				setItemEnable(0, bEnable);
				setItemEnable(1, bEnable);
			}
		});
	}
	
	
	
	/**
	 * Match the index values setItemEnable switches on.
	 */
	public static final int ITEM_ADD_SONG_TO_JUKEBOX = 0;
	public static final int ITEM_ADD_SONG_TO_ALBUM = 1;
	public static final int ITEM_VIEW_JUKEBOX = 2;
	public static final int ITEM_PLAY_JUKEBOX = 3;
	public static final int ITEM_CLEAR_JUKEBOX = 4;

	private void addJukebox()
	{
		// Timer id 40 is the one onTimer_AddSongToJukebox reads its step from; 41 to 43 follow the
		// same pattern below.
		timer.setTimer(100, 40);
	}
	
	private void addJukeboxAlbum()
	{
		timer.setTimer(100, 41);
	}
	
	private int nCategory;
	
	private void viewJukebox()
	{
		// Viewing needs no dock call here, so it skips the timer and switches pages directly after
		// the waiting indicator.
		pMain.ShowWaiting();
		pMain.ShowViewJukeboxPage();
	}
		
	private void playJukebox()
	{
		timer.setTimer(100, 42);
	}
		
	private void clearJukebox()
	{
		timer.setTimer(100, 43);
	}
	
	public void onTimer_AddSongToJukebox()
	{
		log.print("OConJukeboxActivity::onTimer_AddSongToJukebox()");
		switch (timer.getStep(40))
		{
		case 0:
			boolean r = false;
			// Up to three attempts; r keeps the last result, so false after the loop means all
			// three failed.
			for (int i=0; i<3; i++)
			{
				r = pMain.m_msComm.addJukebox();
				if (r)
					break;
				log.print("addJukebox() - false");
			}

			if (!r)
			{
				pMain.ShowNotiPage("Add Song to Jukebox Failed.\n\nPlease Try again.", true);
				// Step 1 ends the failure case by leaving this page only.
				timer.setTimer(3000, 40, 1);
			}
			else
			{
				// Refreshes pMain.m_playInfo so the notice names the current track and artist.
				pMain.m_msComm.GetPlayStatus(pMain.m_playInfo);
				String str = String.format("%s\nby\n%s\nhas been added for play\nat the end of the jukebox list.", pMain.m_playInfo.strTrackTitle, pMain.m_playInfo.strArtistName);
				log.print(str);
				pMain.ShowNotiPage(str);
				// Step 2 goes to the default page without calling quit here.
				timer.setTimer(3000, 40, 2);
			}
			break;
		case 1:
			timer.killTimer(40, true);
			quit();
			break;
		case 2:
			timer.killTimer(40, true);
			pMain.goToDefaultPage(false);
			break;
		}
	}
	
	public void onTimer_AddSongToAlbum()
	{
		log.print("OConJukeboxActivity::onTimer_AddSongToAlbum()");
		switch (timer.getStep(41))
		{
		case 0:
			// The menu position is saved before navigating for the search, and both exit steps
			// call recoverMenu to restore it.
			pMain.m_msComm.backupMenu();
			
			pMain.m_msComm.GoTop();
			pMain.m_msComm.GoIn(2, 0, "");
			
			// The album name comes from m_playInfo as last filled; it is not refreshed before the
			// search.
			String s = pMain.m_playInfo.strAlbum;
			log.print(String.format("category Name : [%s]", s));
			
			int nIndex = pMain.m_msComm.SearchAlpha(s);
			// A negative index is the search failure; the return skips the add, and the menu is
			// restored when step 1 runs.
			if( nIndex < 0 )
			{
				log.print("OConShortcutsActivity::SearchAlpha() - error");
				pMain.ShowNotiPage("Add Song to album Failed.\n\nPlease Try again.", true);
				timer.setTimer(3000, 41, 1);
				return;
			}
			
			log.print(String.format("nIndex = %d", nIndex));
			
			boolean r = false;
			for (int i=0; i<3; i++)
			{
				r = pMain.m_msComm.addJukeboxCategory(nIndex);
				if (r)
					break;
				log.print("addJukeboxCategory() - false");
			}

			if (!r)
			{
				pMain.ShowNotiPage("Add Song to album Failed.\n\nPlease Try again.", true);
				timer.setTimer(3000, 41, 1);
			}
			else
			{
				pMain.m_msComm.GetPlayStatus(pMain.m_playInfo);
				// The notice names the album string found earlier, not the refreshed play info.
				String str = String.format("%s\nhas been added for play\nat the end of the jukebox list.", s);
				log.print(str);
				pMain.ShowNotiPage(str);
				timer.setTimer(3000, 41, 2);
			}
			break;
		case 1:
			timer.killTimer(41, true);
			quit();
			// Each exit step quits the page first, then restores the saved menu.
			pMain.m_msComm.recoverMenu();
			break;
		case 2:
			timer.killTimer(41, true);
			quit();
			pMain.m_msComm.recoverMenu();
			pMain.goToDefaultPage(false);
			break;
		}
	}
	
	public void onTimer_PlayJukebox()
	{
		// getStep is read once for the log and again for the switch.
		log.print("OConJukeboxActivity::onTimer_PlayJukebox() - "+timer.getStep(42));
		switch (timer.getStep(42))
		{
		case 0:
			IIPODData.MS_JUKEBOX_LIST jukeList = new IIPODData.MS_JUKEBOX_LIST();
			boolean r = false;
			// Up to three attempts; if none succeeds an error is shown instead of reading
			// jukeList.
			for (int i=0; i<3; i++)
			{
				r = pMain.m_msComm.getJukeboxItemList(0, 0, jukeList);
				if (r)
					break;
				log.print("GetJukeboxItemList(0, 0, jukeList) - false");
			}

			if (!r)
			{
				pMain.ShowNotiPage("Now Playing the Jukebox Error.\n\nPlease Try again.", true);
				timer.setTimer(3000, 42, 1);
				return;
			}

			if (jukeList.dwTotalNum == 0)
			{
				pMain.ShowNotiPage("The Jukebox is empty.\n\nPlease add songs.", false);
				
				// Host field set only on the empty-list path, before step 1 closes the notice.
				pMain.nAfterPageHnd = 7;
				
				timer.setTimer(3000, 42, 1);
				return;
			}
			
			// Uses the shuffle value m_statInfo last held, which getAndSetButton fills on this
			// page; for example dwShuffle 2 gives nShuffle 1, and 0 gives 0.
			int nShuffle = pMain.m_statInfo.dwShuffle > 0 ? 1 : 0;
			r = pMain.m_msComm.playJukebox(nShuffle);
			if (!r)
			{
				log.print("PlayJukebox() - false");
				pMain.ShowNotiPage("Now Playing the Jukebox Error.\n\nPlease Try again.", true);
				timer.setTimer(3000, 42, 1);
			}
			else
			{
				pMain.ShowNotiPage("Now Playing the Jukebox");
				timer.setTimer(3000, 42, 2);
			}
			break;
		case 1:
			timer.killTimer(42, true);
			// Step 1 only closes the notice, so after an error or an empty jukebox the page stays
			// open.
			pMain.closeNoti();
			break;
		case 2:
			timer.killTimer(42, true);
			// Step 2 quits and goes to the default page after a successful start.
			quit();
			pMain.goToDefaultPage(false);
			break;
		}
	}
	
	public void onTimer_ClearJukebox()
	{
		log.print("OConJukeboxActivity::onTimer_ClearJukebox()");
		switch (timer.getStep(43))
		{
		case 0:
			boolean r = false;
			// Same three-attempt pattern as adding a song, with the last result kept in r.
			for (int i=0; i<3; i++)
			{
				r = pMain.m_msComm.clearJukebox();
				if (r)
					break;
				log.print("addJukebox() - false");
			}

			if (!r)
			{
				pMain.ShowNotiPage("The Jukebox has been cleared Failed.\n\nPlease Try again.", true);
				timer.setTimer(3000, 43, 1);
			}
			else
			{
				// Refreshes pMain.m_playInfo after the clear; the notice text itself is fixed.
				pMain.m_msComm.GetPlayStatus(pMain.m_playInfo);
				String str = String.format("The Jukebox has been cleared");
				log.print(str);
				pMain.ShowNotiPage(str);
				timer.setTimer(3000, 43, 2);
			}
			break;
		case 1:
			timer.killTimer(43, true);
			quit();
			break;
		case 2:
			timer.killTimer(43, true);
			quit();
			// Unlike the other success paths, this one passes true to goToDefaultPage.
			pMain.goToDefaultPage(true);
			break;
		}
	}
	

}
