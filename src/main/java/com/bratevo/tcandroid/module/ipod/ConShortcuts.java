/*
 * Shows a shortcuts page of nine category tiles, each an icon button with a scrolling label, plus
 * a back button and a title naming the docked device. onCreateView wraps the inflated layout in a
 * touch-swallowing FrameLayout, and onConfigurationChanged inflates into that same container
 * again; both paths go through init, which finds the views, styles the labels, hides the unused
 * third-row cells and registers this object as touch listener. onTouch acts mainly on ACTION_UP:
 * it beeps, then either navigates through pMain or calls MenuShortcuts. MenuShortcuts drives
 * pMain.m_msComm to the chosen category and, while something is playing, searches for the current
 * item so the browser page opens at that position. setItemEnable greys out a tile by ITEM_*
 * constant.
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

public class ConShortcuts extends iPodBase implements View.OnTouchListener,
		View.OnClickListener {
	private int nCategory;

	public TextView deviceName = null;
	public TextView subTitle = null;

	/**
	 * Because the layout is inflated with a parent, inflate returns that parent, so this holds the
	 * FrameLayout container itself rather than the layout's own top view. Every later findViewById
	 * searches it.
	 */
	private View mRoot;

	/**
	 * Numbering used only by setItemEnable. It differs from the numbers onTouch passes to
	 * MenuShortcuts: songs is ITEM_SONGS = 2 here but MenuShortcuts(3) there, and albums is 3 here
	 * but 2 there.
	 */
	public static final int 	ITEM_PLAYLISTS     = 0;
	public static final int 	ITEM_ARTISTS       = 1;
	public static final int 	ITEM_SONGS         = 2;
	public static final int 	ITEM_ALBUMS        = 3;
	public static final int 	ITEM_GENRES        = 4;
	public static final int 	ITEM_PODCASTS      = 5;
	public static final int 	ITEM_AUDIOBOOKS    = 6;
	public static final int 	ITEM_VIDEOS        = 7;
	public static final int 	ITEM_COMPOSERS     = 8;

	/**
	 * Owner module that supplies the dock link, playback state, timer, beep and page navigation.
	 * It is fixed at construction and must be non-null before any view callback runs.
	 */
	private iPodMainModule pMain = null;

	public ConShortcuts(iPodMainModule pMain) {
		this.pMain = pMain;
	}

    /**
     * Called on first creation and on every configuration change. The container is emptied first
     * so a second inflate does not stack a new copy of the layout on top of the old one. init then
     * rebinds every view reference and listener to the fresh views.
     */
    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
        viewGroup.removeAllViewsInLayout();
        
        // The two-argument inflate attaches the layout to viewGroup and returns viewGroup, not the
        // layout's root.
        mRoot = inflater.inflate(R.layout.ipod_module_ctrl_menu, viewGroup);
        init();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// This plain container is what getView later returns, which is why onConfigurationChanged
		// can refill it in place.
		FrameLayout view = new FrameLayout(getActivity());
		// swallow touches so they do not reach views underneath
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch that no child handled, so taps on empty
				// areas stop at this page.
				return true;
			}
		});

		populateViewForOrientation(inflater, (ViewGroup)view);
		
        return view;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

        // Relies on getView() being the container built in onCreateView. It must therefore run
        // only while the view exists, or the cast value is null and emptying it throws.
        populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup)getView());
	}
	
	@Override
	public void dispatchTouchEvent(MotionEvent ev) {
		
		super.dispatchTouchEvent(ev);
		// Runs after the base class has dispatched the event, so each touch on this page resets
		// the owner's counter to zero.
		pMain.nGotoNowPlayCnt = 0;
	}	
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	/**
	 * Left empty: no click listeners are set; all input on this page arrives through onTouch.
	 */
	@Override
	public void onClick(View v) {
	}
	
	/**
	 * Views are looked up before setText because setText styles deviceName. The two title strings
	 * are set last, after the label styling.
	 */
	private void init() {

		deviceName = (TextView) mRoot.findViewById(R.id.tv_device_name);
		subTitle = (TextView) mRoot.findViewById(R.id.overlay_sub_title);
		ImageView img = (ImageView) mRoot.findViewById(R.id.overlay_icon);
		img.setImageResource(R.drawable.icon_shortcuts); 
				
		setText();
		setButton();
		registerEvent();

		
		// Plain concatenation: a null device name shows as the text "null" followed by the fixed
		// suffix.
		deviceName.setText(pMain.dockInfo.strIPodName + " on PSX-2");
		subTitle.setText("Shortcuts");			
	}
	
	/**
	 * Styles the title, the subtitle and all nine tile labels, and sets each label's text. Sizes
	 * come from numeric string resources passed through ClassCommon.getScaleTextSize; a resource
	 * that is not a number makes Float.valueOf throw.
	 */
	private void setText() { 
		
		deviceName.setTypeface(mFontNormal);
        deviceName.setTextColor(getResources().getColor(R.color.j_default));
        // Only this call names the unit explicitly. The single-argument setTextSize calls below
        // also use sp, since that is TextView's default unit.
        deviceName.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.j_menu_title))));
        
        // This local shadows the field of the same name but resolves to the same view.
        TextView subTitle = (TextView) mRoot.findViewById(R.id.overlay_sub_title);
        subTitle.setTypeface (mFontNormal);
        subTitle.setTextColor (getResources().getColor(R.color.j_white));
        subTitle.setTextSize (ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.j_menu_sub_title))));
        
		// Font and Text	
		CustomScrollTextView tvItem_1_1 = (CustomScrollTextView) mRoot.findViewById(R.id.tv_item1_1);
		tvItem_1_1.setShowLine(2);
		tvItem_1_1.setTypeface(mFontNormal);
		// light_gray is also the enabled colour in setItemEnable, so a freshly built page shows
		// every tile as enabled.
		tvItem_1_1.setTextColor(getResources().getColor(R.color.light_gray));
		tvItem_1_1.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.j_psx_jukebox_item))));
		tvItem_1_1.setText("playlists");
		
		CustomScrollTextView tvItem_1_2 = (CustomScrollTextView) mRoot.findViewById(R.id.tv_item1_2);
		tvItem_1_2.setShowLine(2);
		tvItem_1_2.setTypeface(mFontNormal);
		tvItem_1_2.setTextColor(getResources().getColor(R.color.light_gray));
		tvItem_1_2.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.j_psx_jukebox_item))));
		tvItem_1_2.setText("artists");
		
		CustomScrollTextView tvItem_1_3 = (CustomScrollTextView) mRoot.findViewById(R.id.tv_item1_3);
		tvItem_1_3.setShowLine(2);
		tvItem_1_3.setTypeface(mFontNormal);
		tvItem_1_3.setTextColor(getResources().getColor(R.color.light_gray));
		tvItem_1_3.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.j_psx_jukebox_item))));
		tvItem_1_3.setText("songs");
		
		CustomScrollTextView tvItem_1_4 = (CustomScrollTextView) mRoot.findViewById(R.id.tv_item1_4);
		tvItem_1_4.setShowLine(2);
		tvItem_1_4.setTypeface(mFontNormal);
		tvItem_1_4.setTextColor(getResources().getColor(R.color.light_gray));
		tvItem_1_4.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.j_psx_jukebox_item))));
		tvItem_1_4.setText("albums");
				
		CustomScrollTextView tvItem_2_1 = (CustomScrollTextView) mRoot.findViewById(R.id.tv_item2_1);
		tvItem_2_1.setShowLine(2);
		tvItem_2_1.setTypeface(mFontNormal);
		tvItem_2_1.setTextColor(getResources().getColor(R.color.light_gray));
		tvItem_2_1.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.j_psx_jukebox_item))));
		tvItem_2_1.setText("genres");
		
		CustomScrollTextView tvItem_2_2 = (CustomScrollTextView) mRoot.findViewById(R.id.tv_item2_2);
		tvItem_2_2.setShowLine(2);
		tvItem_2_2.setTypeface(mFontNormal);
		tvItem_2_2.setTextColor(getResources().getColor(R.color.light_gray));
		tvItem_2_2.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.j_psx_jukebox_item))));
		tvItem_2_2.setText("podcasts");
		
		CustomScrollTextView tvItem_2_3 = (CustomScrollTextView) mRoot.findViewById(R.id.tv_item2_3);
		tvItem_2_3.setShowLine(2);
		tvItem_2_3.setTypeface(mFontNormal);
		tvItem_2_3.setTextColor(getResources().getColor(R.color.light_gray));
		tvItem_2_3.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.j_psx_jukebox_item))));
		tvItem_2_3.setText("audio books");
		
		CustomScrollTextView tvItem_2_4 = (CustomScrollTextView) mRoot.findViewById(R.id.tv_item2_4);
		tvItem_2_4.setShowLine(2);
		tvItem_2_4.setTypeface(mFontNormal);
		tvItem_2_4.setTextColor(getResources().getColor(R.color.light_gray));
		tvItem_2_4.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.j_psx_jukebox_item))));
		tvItem_2_4.setText("videos");
		
		CustomScrollTextView tvItem_3_1 = (CustomScrollTextView) mRoot.findViewById(R.id.tv_item3_1);
		tvItem_3_1.setShowLine(2);
		tvItem_3_1.setTypeface(mFontNormal);
		tvItem_3_1.setTextColor(getResources().getColor(R.color.light_gray));
		tvItem_3_1.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.j_psx_jukebox_item))));
		tvItem_3_1.setText("composers");
		
	}	
	
	/**
	 * Only cell 1 of the third row (composers) is used. INVISIBLE, unlike GONE, keeps the space
	 * the other three cells take in the layout.
	 */
	private void setButton() {
		LinearLayout layout_line_3_item_2 = (LinearLayout) mRoot.findViewById(R.id.layout_line_3_item_2);
		LinearLayout layout_line_3_item_3 = (LinearLayout) mRoot.findViewById(R.id.layout_line_3_item_3);
		LinearLayout layout_line_3_item_4 = (LinearLayout) mRoot.findViewById(R.id.layout_line_3_item_4);
		layout_line_3_item_2.setVisibility(View.INVISIBLE);
		layout_line_3_item_3.setVisibility(View.INVISIBLE);
		layout_line_3_item_4.setVisibility(View.INVISIBLE);
	}	
	
	/**
	 * Sets each tile's icon selector and routes the back button, all nine image buttons and all
	 * nine labels to onTouch. Each label is looked up only so it can get the listener, which makes
	 * a tap on either the icon or the text act the same.
	 */
	public void registerEvent() {
		
        ImageButton back_button = (ImageButton)mRoot.findViewById(R.id.ibtn_go_back);
        back_button.setOnTouchListener(this);
        
		// Image button
		ImageButton ibBtnItem_1_1 = (ImageButton) mRoot.findViewById(R.id.ibtn_item1_1);
		ibBtnItem_1_1.setImageResource(R.drawable.selector_shortcuts_playlists);
		TextView tvItem_1_1 = (TextView) mRoot.findViewById(R.id.tv_item1_1);
		
		ImageButton ibBtnItem_1_2 = (ImageButton) mRoot.findViewById(R.id.ibtn_item1_2);
		ibBtnItem_1_2.setImageResource(R.drawable.selector_shortcuts_artists);
		TextView tvItem_1_2 = (TextView) mRoot.findViewById(R.id.tv_item1_2);
				
		ImageButton ibBtnItem_1_3 = (ImageButton) mRoot.findViewById(R.id.ibtn_item1_3);
		ibBtnItem_1_3.setImageResource(R.drawable.selector_shortcuts_songs);
		TextView tvItem_1_3 = (TextView) mRoot.findViewById(R.id.tv_item1_3);
		
		ImageButton ibBtnItem_1_4 = (ImageButton) mRoot.findViewById(R.id.ibtn_item1_4);
		ibBtnItem_1_4.setImageResource(R.drawable.selector_shortcuts_albums);
		TextView tvItem_1_4 = (TextView) mRoot.findViewById(R.id.tv_item1_4);
		
		ImageButton ibBtnItem_2_1 = (ImageButton) mRoot.findViewById(R.id.ibtn_item2_1);
		ibBtnItem_2_1.setImageResource(R.drawable.selector_shortcuts_genres);
		TextView tvItem_2_1 = (TextView) mRoot.findViewById(R.id.tv_item2_1);
				
		ImageButton ibBtnItem_2_2 = (ImageButton) mRoot.findViewById(R.id.ibtn_item2_2);
		ibBtnItem_2_2.setImageResource(R.drawable.selector_shortcuts_podcasts);
		TextView tvItem_2_2 = (TextView) mRoot.findViewById(R.id.tv_item2_2);
		
		ImageButton ibBtnItem_2_3 = (ImageButton) mRoot.findViewById(R.id.ibtn_item2_3);
		ibBtnItem_2_3.setImageResource(R.drawable.selector_shortcuts_audiobooks);
		TextView tvItem_2_3 = (TextView) mRoot.findViewById(R.id.tv_item2_3);
		
		ImageButton ibBtnItem_2_4 = (ImageButton) mRoot.findViewById(R.id.ibtn_item2_4);
		ibBtnItem_2_4.setImageResource(R.drawable.selector_shortcuts_videos);
		TextView tvItem_2_4 = (TextView) mRoot.findViewById(R.id.tv_item2_4);
		
		ImageButton ibBtnItem_3_1 = (ImageButton) mRoot.findViewById(R.id.ibtn_item3_1);
		ibBtnItem_3_1.setImageResource(R.drawable.selector_shortcuts_composers);
		TextView tvItem_3_1 = (TextView) mRoot.findViewById(R.id.tv_item3_1);
		// Listener Event
		
		ibBtnItem_1_1.setOnTouchListener(this);
		ibBtnItem_1_2.setOnTouchListener(this);
		ibBtnItem_1_3.setOnTouchListener(this);
		ibBtnItem_1_4.setOnTouchListener(this);
		
		ibBtnItem_2_1.setOnTouchListener(this);
		ibBtnItem_2_2.setOnTouchListener(this);
		ibBtnItem_2_3.setOnTouchListener(this);
		ibBtnItem_2_4.setOnTouchListener(this);
		
		ibBtnItem_3_1.setOnTouchListener(this);
		
		// text event

		tvItem_1_1.setOnTouchListener(this);     
		tvItem_1_2.setOnTouchListener(this);     
		tvItem_1_3.setOnTouchListener(this);     
		tvItem_1_4.setOnTouchListener(this);     
		
		tvItem_2_1.setOnTouchListener(this);           
		tvItem_2_2.setOnTouchListener(this);               
		tvItem_2_3.setOnTouchListener(this);               
		tvItem_2_4.setOnTouchListener(this);               
				
		tvItem_3_1.setOnTouchListener(this);
			
	}
	
	/**
	 * Returns true for every event, including ACTION_DOWN; Android only sends the later ACTION_UP
	 * to a view whose listener took the DOWN. Apart from the menu button, actions fire on UP, so a
	 * press that is cancelled or released elsewhere does nothing.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		try {
			log.print("3412 onTouch event = " + event.getAction());

			// Buttons and their labels share a case, so each pair maps to one action.
			switch (v.getId()) {
			case R.id.ibtn_go_back:
				if (event.getAction() == MotionEvent.ACTION_UP) {
					pMain.playBeep();
					pMain.goBackFromControlPage();
					// Navigation back through the owner happens before this page quits.
					this.quit();
				}
				break;
				
		    case R.id.img_btn_ctrl_jukebox: 
		    	if (event.getAction() == MotionEvent.ACTION_UP) {
					pMain.playBeep();
		    		pMain.ShowConJukeboxPage();
		    	}
		    	break;
		    case R.id.img_btn_ctrl_shuffle:
		    	if (event.getAction() == MotionEvent.ACTION_UP) {
					pMain.playBeep();		    	
		    		pMain.ShowConShufflePage();
		    	}
		    	break;
		    case R.id.img_btn_ctrl_more:
		    	if (event.getAction() == MotionEvent.ACTION_UP) {
					pMain.playBeep();
		    		pMain.ShowConPlayMorePage();
		    	}
		    	break;
		    case R.id.img_btn_ctrl_shortcuts:
		    	if (event.getAction() == MotionEvent.ACTION_UP) {
					pMain.playBeep();		    	
		    		pMain.ShowConShortcutsPage();
		    	}
		    	break;
		    	
		    // DOWN starts timer 4 with 3000 ms. UP opens the browser at index 0 only while that
		    // timer is still reported alive, killing it first, so the browse action belongs to a
		    // release inside the timer's window.
		    case R.id.ibtn_menu:
		    	if(event.getAction() == MotionEvent.ACTION_DOWN){
					pMain.playBeep();
					pMain.timer.setTimer(3000, 4, true);
	    		}
		    	
		    	if (event.getAction() == MotionEvent.ACTION_UP && pMain.timer.isAlive(4)){
					pMain.timer.killTimer(4, true);
					pMain.ShowMenuBrowserPage(false, 0);
		    	}
		    	break;
			// the numbers passed below are the dock's category indices, as handled in MenuShortcuts
			case R.id.ibtn_item1_1:
			case R.id.tv_item1_1:
				// Example: tapping "songs" sends 3, "albums" sends 2, "genres" 5, "podcasts" 4,
				// "audio books" 7, "videos" 8 and "composers" 6.
				if (event.getAction()==MotionEvent.ACTION_UP) {
					pMain.playBeep();
					this.MenuShortcuts(0);
				}
				break;
			case R.id.ibtn_item1_2:
			case R.id.tv_item1_2:
				if (event.getAction()==MotionEvent.ACTION_UP) {
					pMain.playBeep();
					this.MenuShortcuts(1);
				}
				break;
			case R.id.ibtn_item1_3:
			case R.id.tv_item1_3:
				if (event.getAction()==MotionEvent.ACTION_UP) {
					pMain.playBeep();
					this.MenuShortcuts(3);
				}
				break;
			case R.id.ibtn_item1_4:
			case R.id.tv_item1_4:
				if (event.getAction()==MotionEvent.ACTION_UP) {
					pMain.playBeep();
					this.MenuShortcuts(2);
				}
				break;
			case R.id.ibtn_item2_1:
			case R.id.tv_item2_1:
				if (event.getAction()==MotionEvent.ACTION_UP) {
					pMain.playBeep();
					this.MenuShortcuts(5);
				}
				break;
			case R.id.ibtn_item2_2:
			case R.id.tv_item2_2:
				if (event.getAction()==MotionEvent.ACTION_UP) {
					pMain.playBeep();
					this.MenuShortcuts(4);
				}
				break;
			case R.id.ibtn_item2_3:
			case R.id.tv_item2_3:
				if (event.getAction()==MotionEvent.ACTION_UP) {
					pMain.playBeep();
					this.MenuShortcuts(7);
				}
				break;
			case R.id.ibtn_item2_4:
			case R.id.tv_item2_4:
				if (event.getAction()==MotionEvent.ACTION_UP) {
					pMain.playBeep();
					this.MenuShortcuts(8);
				}
				break;
			case R.id.ibtn_item3_1:
			case R.id.tv_item3_1:
				if (event.getAction()==MotionEvent.ACTION_UP) {
					pMain.playBeep();
					this.MenuShortcuts(6);
				}
				break;

			}

		} catch (Exception ex) {
			// Any exception, for example from a failed lookup or owner call, is logged and
			// reported as an unconsumed touch.
			log.print("ConShortcuts::onTouch() - exception : " + ex);
			return false;
		}

		return true;
	}

	/**
	 * nCategory is an ITEM_* constant. A value outside 0–8 matches no case and changes nothing.
	 * mRoot must already be inflated, so this is valid only after onCreateView. Disabling sets the
	 * button and label disabled and paints the label dark_gray; enabling restores light_gray.
	 */
	public void setItemEnable(int nCategory, boolean bEnabled) {
		ImageButton ibBtnItem_1_1 = (ImageButton) mRoot.findViewById(R.id.ibtn_item1_1);
		TextView tvItem_1_1 = (TextView) mRoot.findViewById(R.id.tv_item1_1);
		
		ImageButton ibBtnItem_1_2 = (ImageButton) mRoot.findViewById(R.id.ibtn_item1_2);
		TextView tvItem_1_2 = (TextView) mRoot.findViewById(R.id.tv_item1_2);
				
		ImageButton ibBtnItem_1_3 = (ImageButton) mRoot.findViewById(R.id.ibtn_item1_3);
		TextView tvItem_1_3 = (TextView) mRoot.findViewById(R.id.tv_item1_3);
		
		ImageButton ibBtnItem_1_4 = (ImageButton) mRoot.findViewById(R.id.ibtn_item1_4);
		TextView tvItem_1_4 = (TextView) mRoot.findViewById(R.id.tv_item1_4);
		
		ImageButton ibBtnItem_2_1 = (ImageButton) mRoot.findViewById(R.id.ibtn_item2_1);
		TextView tvItem_2_1 = (TextView) mRoot.findViewById(R.id.tv_item2_1);
				
		ImageButton ibBtnItem_2_2 = (ImageButton) mRoot.findViewById(R.id.ibtn_item2_2);
		TextView tvItem_2_2 = (TextView) mRoot.findViewById(R.id.tv_item2_2);
		
		ImageButton ibBtnItem_2_3 = (ImageButton) mRoot.findViewById(R.id.ibtn_item2_3);
		TextView tvItem_2_3 = (TextView) mRoot.findViewById(R.id.tv_item2_3);
		
		ImageButton ibBtnItem_2_4 = (ImageButton) mRoot.findViewById(R.id.ibtn_item2_4);
		TextView tvItem_2_4 = (TextView) mRoot.findViewById(R.id.tv_item2_4);
		
		ImageButton ibBtnItem_3_1 = (ImageButton) mRoot.findViewById(R.id.ibtn_item3_1);
		TextView tvItem_3_1 = (TextView) mRoot.findViewById(R.id.tv_item3_1);
		
		switch (nCategory) {
		case ITEM_PLAYLISTS:
			ibBtnItem_1_1.setEnabled(bEnabled);
			tvItem_1_1.setEnabled(bEnabled);
			if(bEnabled)
				tvItem_1_1.setTextColor(getResources().getColor(R.color.light_gray));
			else
				tvItem_1_1.setTextColor(getResources().getColor(R.color.dark_gray));	
			break;
		case ITEM_ARTISTS:
			ibBtnItem_1_2.setEnabled(bEnabled);
			tvItem_1_2.setEnabled(bEnabled);
			if(bEnabled)
				tvItem_1_2.setTextColor(getResources().getColor(R.color.light_gray));
			else
				tvItem_1_2.setTextColor(getResources().getColor(R.color.dark_gray));
			break;
		case ITEM_SONGS:
			ibBtnItem_1_3.setEnabled(bEnabled);
			tvItem_1_3.setEnabled(bEnabled);
			if(bEnabled)
				tvItem_1_3.setTextColor(getResources().getColor(R.color.light_gray));
			else
				tvItem_1_3.setTextColor(getResources().getColor(R.color.dark_gray));
			break;
		case ITEM_ALBUMS:
			ibBtnItem_1_4.setEnabled(bEnabled);
			tvItem_1_4.setEnabled(bEnabled);
			if(bEnabled)
				tvItem_1_4.setTextColor(getResources().getColor(R.color.light_gray));
			else
				tvItem_1_4.setTextColor(getResources().getColor(R.color.dark_gray));	
			
			break;
		case ITEM_GENRES:
			ibBtnItem_2_1.setEnabled(bEnabled);
			tvItem_2_1.setEnabled(bEnabled);
			if(bEnabled)
				tvItem_2_1.setTextColor(getResources().getColor(R.color.light_gray));
			else
				tvItem_2_1.setTextColor(getResources().getColor(R.color.dark_gray));	
			
			break;
		case ITEM_PODCASTS:
			ibBtnItem_2_2.setEnabled(bEnabled);
			tvItem_2_2.setEnabled(bEnabled);
			if(bEnabled)
				tvItem_2_2.setTextColor(getResources().getColor(R.color.light_gray));
			else
				tvItem_2_2.setTextColor(getResources().getColor(R.color.dark_gray));	
			
			break;
		case ITEM_AUDIOBOOKS:
			ibBtnItem_2_3.setEnabled(bEnabled);
			tvItem_2_3.setEnabled(bEnabled);
			if(bEnabled)
				tvItem_2_3.setTextColor(getResources().getColor(R.color.light_gray));
			else
				tvItem_2_3.setTextColor(getResources().getColor(R.color.dark_gray));	
			break;
		case ITEM_VIDEOS:
			ibBtnItem_2_4.setEnabled(bEnabled);
			tvItem_2_4.setEnabled(bEnabled);
			if(bEnabled)
				tvItem_2_4.setTextColor(getResources().getColor(R.color.light_gray));
			else
				tvItem_2_4.setTextColor(getResources().getColor(R.color.dark_gray));	
			break;
		case ITEM_COMPOSERS:
			ibBtnItem_3_1.setEnabled(bEnabled);
			tvItem_3_1.setEnabled(bEnabled);
			if(bEnabled)
				tvItem_3_1.setTextColor(getResources().getColor(R.color.light_gray));
			else
				tvItem_3_1.setTextColor(getResources().getColor(R.color.dark_gray));	
			break;
		}
	}

	/**
	 * Sends the dock to the chosen category and opens the browser page at an index found by
	 * searching for the name of what is playing now. Example: "songs" gives 3; with a non-zero
	 * player status the current track title is searched, and a result of 12 opens the browser at
	 * 12. With status 0 no search runs and the browser opens at 0.
	 */
	private void MenuShortcuts(int nCategory) {
		log.print(String.format("OConShortcutsActivity::MenuShortcuts(%d)", nCategory));
		// Stays 0 when nothing is playing, so the browser then starts at the first entry.
		int nIndex = 0;
		String strCategoryName="";
		
		// The reset to top comes first so the GoIn below starts from the top level rather than
		// wherever browsing was left.
		pMain.m_msComm.GoTop();
		
		// Go in Screen
        pMain.m_msComm.GoIn(nCategory, 0, "");
        
	    // get status
	    pMain.m_msComm.GetPlayStatus(pMain.m_playInfo);

	    // Zero status skips both the name lookup and the search.
	    if(pMain.m_playInfo.dwPlayerStatus != 0){
	    	// Cases 0–3 read names already held in the play info filled just above; 5 and 6 need a
	    	// track lookup first; 4, 7 and 8 search with an empty string.
	    	switch (nCategory) {
	    	case 0:
				strCategoryName = pMain.m_playInfo.strPlayList;
				break;
			case 1:
				strCategoryName = pMain.m_playInfo.strArtistName;
				break;
			case 2:
				strCategoryName = pMain.m_playInfo.strAlbum;
				break;
			case 3:
				strCategoryName = pMain.m_playInfo.strTrackTitle;
				break;
			case 4:
				strCategoryName = "";
				break;
			case 5:
				// Genre and composer are not read from play info here. The current track index
				// fetches them into the owner's shared m_trackInfo, which this call overwrites.
				pMain.m_msComm.GetTrackInfo(pMain.m_playInfo.dwTrackIndex, pMain.m_trackInfo);
				strCategoryName = pMain.m_trackInfo.strGenre;
				break;
			case 6:
				pMain.m_msComm.GetTrackInfo(pMain.m_playInfo.dwTrackIndex, pMain.m_trackInfo);
				strCategoryName = pMain.m_trackInfo.strComposer;
				break;
			case 7:
				strCategoryName = "";
				break;
			case 8:
				strCategoryName = "";
				break;
			}
	    	
	    	log.print(String.format("category Name : [%s]", strCategoryName));
	    	// The index returned here, negative or not, is the one passed to ShowMenuBrowserPage;
	    	// a negative value is only logged in addition.
	    	nIndex = pMain.m_msComm.SearchAlpha(strCategoryName);
	    	
	    	if (nIndex < 0) {
	    		log.print("OConShortcutsActivity::SearchAlpha() - error");
	    	}
	    }
        
	    log.print(String.format("nIndex = %d", nIndex));
	    
	    pMain.ShowMenuBrowserPage(false, nIndex);
	}

	/**
	 * Empty: this page has nothing that this refresh hook updates.
	 */
	@Override
	public void updateView() {
	}

	/**
	 * Empty: the titles are set once in init and this hook does not change them.
	 */
	@Override
	public void setTitle(int title) {
	}

	/**
	 * Empty: calls through this hook have no effect on this page's buttons.
	 */
	@Override
	public void setThisButton(boolean bEnabled) {
	}

	/**
	 * Empty: artwork passed to this page is ignored, and the page icon stays the fixed shortcuts
	 * drawable.
	 */
	@Override
	public void setArtwork(byte[] artwork) {
	}
}
