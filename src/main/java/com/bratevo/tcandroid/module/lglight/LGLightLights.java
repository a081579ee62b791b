/*
 * Shows one list screen of lights or scenes, either for a room, shared, across rooms, or in an
 * adjust mode, chosen by the owning module's nTypeScreen value from 0 to 6. The module pMain
 * supplies the data through setData, runs UI work through SetUiRunnable, and receives every
 * handled button touch through onTouch. The layout is built by populateViewForOrientation, then
 * setUI and registerEvent adapt titles, icons, margins, button visibility and listeners to the
 * screen type. Scroll position is tracked in itemPos and copied to itemPosRotate, so a rebuilt
 * list can be restored after rotation. A two-entry popup menu offers the other screen types, and
 * each entry is tagged with a MENU_ITEM constant.
 */
package com.bratevo.tcandroid.module.lglight;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.lglight.adapter.AdapterLGLight;
import com.bratevo.tcandroid.module.lglight.data.ClassLGLightData;
import com.bratevo.tcandroid.utils.TimeCheck;
import com.bratevo.tcandroid.viewtype.DefaultFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class LGLightLights extends DefaultFragment implements OnClickListener, OnTouchListener, OnScrollListener {

    /**
     * Menu item codes stored as view tags on the popup entries; setButtonBackground maps each code
     * to its icon.
     */
    private final int MENU_ITEM_LIGITS = 0;
    private final int MENU_ITEM_LIGHTS_ROOMS = 1;
    private final int MENU_ITEM_LIGHTS_SHARED = 2;
    private final int MENU_ITEM_SCENES = 3;
    private final int MENU_ITEM_SCENES_ROOMS = 4;
    private final int MENU_ITEM_SCENES_SHARED = 5;

    private TextView    overlayTitle = null;
    private TextView    overlaySubTitle = null;
    private AdapterLGLight adapter = null;
    private ListView    list = null;

    /**
     * Index of the first fully visible row, updated by onScroll and moved by the up and down
     * buttons.
     */
    private int     itemPos = 0;
    /**
     * Scroll position kept across re-inflation; showData restores it with setSelection, and setUI
     * resets it to 0 when the screen type changes.
     */
    private int     itemPosRotate = 0;
    /**
     * Row count compared against the list size for down scrolling and arrow state; stays -1 until
     * init reads it from resources.
     */
    private int     itemMaxCnt = -1;
    private ImageButton ibtn_exit;
    private ImageButton ibtn_cancel;
    private ImageButton ibtn_save;
    private ImageButton ibtn_menu;
    private ImageButton ibtn_menu_;

    private LGLightMainModule pMain;
    public View mRoot;

    public LGLightLights() {
	}

    /**
     * The owning module must be given here, because onCreateView and most methods dereference
     * pMain; the no-argument constructor leaves it null.
     */
    public LGLightLights(LGLightMainModule pMain) {
    	this.pMain		= pMain;
	}

    /**
     * Clears the container and inflates the layout into it, then sizes the container and binds
     * views; init must follow inflate because it looks views up through mRoot.
     */
    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
        viewGroup.removeAllViewsInLayout();
		mRoot = inflater.inflate(R.layout.lglight_module_lights, viewGroup);
		setLayoutParams();
		init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
		// Define root layout
		FrameLayout root = new FrameLayout(getActivity());
		// Consumes every touch that reaches the root, so touches on empty areas do not pass
		// through to views below this fragment.
		root.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
		// populate
		populateViewForOrientation(inflater, root);
		// setUI must run after populateViewForOrientation, because it uses the buttons that
		// registerEvent stored during init.
		setUI(pMain.strRoomName);
		// Showing the list and the title is queued on the module's UI runnable rather than done
		// inline.
		pMain.SetUiRunnable(new Runnable() {
            @Override
            public void run() {
            	pMain.showList();
            	setTextTitle(pMain.strControlTypeName);
            }
        });
		return root;
    }

    @Override
    public void onConfigurationChanged(Configuration _newConfig) {
		log.print("onConfigurationChanged()");
		// The flag stays true only while the layout is re-inflated; setVisibleListMenuOption
		// checks it to skip the fade animation.
		isConfigurationChanged = true;
		super.onConfigurationChanged(_newConfig);
		
		// populate
		populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup) getView());
		isConfigurationChanged = false;
		// After re-inflation the popup is restored to match pMain.bIsOpenMenu, either reopened or
		// closed at once without animation, then the list and title are refreshed.
		pMain.SetUiRunnable(new Runnable() {
            @Override
            public void run() {
        		if (pMain.bIsOpenMenu) {
        			openPopupMenu(pMain.strRoomName);
        		} else {
        			closePopupMenu(false);
        		}
            	pMain.showList();
            	setTextTitle(pMain.strControlTypeName);
            }
        });
    }

	/**
	 * Resizes the module container to the main bar size from TCApp; if the container or its layout
	 * params are missing, nothing changes.
	 */
	public void setLayoutParams () {
		View v = (View) mRoot.findViewById ( R.id.id_lglight_module_container );
		if( v != null ) {
            int nWidth = TCApp.getMainBarWidth();
            int nHeight = TCApp.getMainBarHeight();
			log.print("setLayoutParams");
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            if (lp != null) {
            	lp.width = nWidth;
            	lp.height = nHeight;
            }
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void updateView() {

	}

    @Override
    public void dispatchTouchEvent(MotionEvent ev) {

    }

    /**
     * Binds the title views and list, scales their text sizes, and registers button listeners. Any
     * exception is logged and swallowed, so a missing view leaves later fields null.
     */
    public void init() {

		try {
	        // get TextView
	        overlayTitle = (TextView)mRoot.findViewById(R.id.overlay_title);
	        overlayTitle.setTypeface(mFontNormal);
	        overlaySubTitle = (TextView)mRoot.findViewById(R.id.overlay_sub_title);
	        overlaySubTitle.setTypeface(mFontNormal);
	        // The maximum row count is stored as a string resource and parsed here; a non-numeric
	        // value throws and ends init before registerEvent.
	        itemMaxCnt = Integer.valueOf(getString(R.string.overlay_max_cnt));

			// get Listview
			list = (ListView) mRoot.findViewById(R.id.list);

			overlayTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(mApp,Float.valueOf(getString(R.string.j_menu_title))));
	        overlaySubTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(mApp,Float.valueOf(getString(R.string.j_menu_sub_title))));
			//-----------------Event Listener Starting-----------------------//
			registerEvent();

		}
		catch ( Exception ex) {
			log.e("init() " + ex.getMessage());
			ex.printStackTrace();
		}
    }

    /**
     * Adapts the screen to pMain.nTypeScreen: list margins, subtitle text, overlay icon and
     * colour, and which buttons show. Types outside 0 to 6 match no case and leave those settings
     * unchanged.
     */
    public void setUI( String strRoomName ) {
    	try {
    		log.print("setUI nTypeScreen = "+pMain.nTypeScreen);
        	// A change of screen type starts the restored scroll position at the top instead of
        	// the previous screen's row.
        	if ( pMain.nTypeScreenOld != pMain.nTypeScreen ) {
        		itemPosRotate = 0;
        		pMain.nTypeScreenOld = pMain.nTypeScreen;
        	}

        	FrameLayout fl = (FrameLayout)mRoot.findViewById(R.id.fl_list_margin);
        	LayoutParams lp = (LayoutParams) fl.getLayoutParams();
        	switch ( pMain.nTypeScreen ) {
				case 0 : // Room Lights
				case 1 : // Shared Lights
				case 6 : // Adjust
		    		// Landscape keeps the margins from the layout; only portrait sets them, 8 dp
		    		// on both sides for lights and adjust, and 10 left and 6 right for the other
		    		// types.
		    		if ( TCApp.isOrientationLandscape() ) {
		    		} else {
		    			lp.leftMargin	= (int)ClassCommon.dpChangeToPx(8.f);
		    			lp.rightMargin	= (int)ClassCommon.dpChangeToPx(8.f);
		    		}
					break;
				case 2 : // Rooms - Lights
				case 3 : // Room Scenes
				case 4 : // Shared Scenes
				case 5 : // Rooms - Scenes
		    		if ( TCApp.isOrientationLandscape() ) {
		    		} else {
		    			lp.leftMargin	= (int)ClassCommon.dpChangeToPx(10.f);
		    			lp.rightMargin	= (int)ClassCommon.dpChangeToPx(6.f);
		    		}
					break;
			}
        	fl.setLayoutParams(lp);

			String strValue = "";
	        switch(pMain.nTypeScreen){
				case 0 : // Room Lights
					// For example, room name Kitchen gives Kitchen Lights for type 0, Kitchen
					// Scenes for type 3, and Adjust Kitchen for type 6; types 2 and 5 format to
					// Rooms -  Lights and Rooms -  Scenes with two spaces.
					strValue = String.format("%s Lights", strRoomName);
					break;
				case 1 : // Shared Lights
					strValue = String.format("%s Lights", "Shared");
					break;
				case 2 : // Rooms - Lights
					strValue = String.format("%s Lights", "Rooms - ");
					break;
				case 3 : // Room Scenes
					strValue = String.format("%s Scenes", strRoomName);
					break;
				case 4 : // Shared Scenes
					strValue = String.format("%s Scenes", "Shared");
					break;
				case 5 : // Rooms - Scenes
					strValue = String.format("%s Scenes", "Rooms - ");
					break;
				case 6 : // Adjust
					strValue = String.format("Adjust %s", strRoomName);
					break;
			}
			setTextSubTitle( strValue );

			ImageView ivOverlay = (ImageView)mRoot.findViewById(R.id.overlay_icon);
	        switch(pMain.nTypeScreen){
			case 0 : // Room Lights
			case 1 : // Shared Lights
			case 2 : // Rooms - Lights
				ivOverlay.setImageResource(R.drawable.sysui_icon_lighting);
				overlaySubTitle.setTextColor(Color.WHITE);
	    		// Landscape hides with INVISIBLE so the button keeps its space, while portrait
	    		// uses GONE so the space collapses.
	    		if ( TCApp.isOrientationLandscape() ) {
	    			ibtn_cancel.setVisibility(View.INVISIBLE);
	    			ibtn_save.setVisibility(View.INVISIBLE);
	    		} else {
	    			ibtn_cancel.setVisibility(View.GONE);
	    			ibtn_save.setVisibility(View.GONE);
	    		}
    			ibtn_exit.setVisibility(View.VISIBLE);
    			ibtn_menu.setVisibility(View.VISIBLE);
				break;
			case 3 : // Room Scenes
			case 4 : // Shared Scenes
			case 5 : // Rooms - Scenes
				ivOverlay.setImageResource(R.drawable.sysui_icon_scenes);
				overlaySubTitle.setTextColor(Color.WHITE);
	    		if ( TCApp.isOrientationLandscape() ) {
	    			ibtn_cancel.setVisibility(View.INVISIBLE);
	    			ibtn_save.setVisibility(View.INVISIBLE);
	    		} else {
	    			ibtn_cancel.setVisibility(View.GONE);
	    			ibtn_save.setVisibility(View.GONE);
	    		}
    			ibtn_exit.setVisibility(View.VISIBLE);
    			ibtn_menu.setVisibility(View.VISIBLE);
				break;
			// Adjust mode swaps the buttons: save and cancel show, exit and menu hide, and the
			// subtitle turns red.
			case 6 : // Adjust
		    	// Show Adjust Mode
				ivOverlay.setImageResource(R.drawable.sysui_icon_scenes);
				overlaySubTitle.setTextColor(Color.RED);
	    		if ( TCApp.isOrientationLandscape() ) {
	    			ibtn_exit.setVisibility(View.INVISIBLE);
	    			ibtn_menu.setVisibility(View.INVISIBLE);
	    		} else {
	    			ibtn_exit.setVisibility(View.GONE);
	    			ibtn_menu.setVisibility(View.GONE);
	    		}
    			ibtn_cancel.setVisibility(View.VISIBLE);
    			ibtn_save.setVisibility(View.VISIBLE);
				break;
	        }
    	}
    	catch ( Exception ex) {
    		log.e("setUI "+ex.getMessage());
    		ex.printStackTrace();
    	}
			
    }
    
    /**
     * Finds the control buttons, sizes them square, and attaches touch listeners by screen type.
     * It runs from init and again from showData, so listeners follow the current nTypeScreen.
     */
    public void registerEvent() {
    	try {
			ImageButton ibtn_up=(ImageButton)mRoot.findViewById(R.id.ibtn_up);
			ImageButton ibtn_down=(ImageButton)mRoot.findViewById(R.id.ibtn_down);
			ibtn_up.setOnClickListener(this);
			ibtn_down.setOnClickListener(this);
			
			// Scales a 70-pixel reference size to the current width, with integer division: if
			// getWidth is twice REFERENCE_WIDTH the buttons become 140 pixels square.
			int nWidthButton = TCApp.getWidth() * 70 / TCApp.REFERENCE_WIDTH;

			ibtn_exit = (ImageButton) mRoot.findViewById(R.id.ibtn_exit);
            ViewGroup.LayoutParams lp = (ViewGroup.LayoutParams)ibtn_exit.getLayoutParams();
            // A button without layout params gets new ones; otherwise the existing params are
            // changed in place.
            if( lp == null ) {
                ibtn_exit.setLayoutParams( new ViewGroup.LayoutParams( nWidthButton, nWidthButton ));
            }
            else {
            	lp.width = nWidthButton;
            	lp.height = nWidthButton;
            }
			ibtn_cancel = (ImageButton) mRoot.findViewById(R.id.ibtn_cancel);
            lp = (ViewGroup.LayoutParams)ibtn_cancel.getLayoutParams();
            if( lp == null ) {
                ibtn_cancel.setLayoutParams( new ViewGroup.LayoutParams( nWidthButton, nWidthButton ));
            }
            else {
            	lp.width = nWidthButton;
            	lp.height = nWidthButton;
            }
			ibtn_save = (ImageButton) mRoot.findViewById(R.id.ibtn_save);
            lp = (ViewGroup.LayoutParams)ibtn_save.getLayoutParams();
            if( lp == null ) {
                ibtn_save.setLayoutParams( new ViewGroup.LayoutParams( nWidthButton, nWidthButton ));
            }
            else {
            	lp.width = nWidthButton;
            	lp.height = nWidthButton;
            }

			ibtn_menu = (ImageButton) mRoot.findViewById(R.id.ibtn_menu);
            lp = (ViewGroup.LayoutParams)ibtn_menu.getLayoutParams();
            if( lp == null ) {
                ibtn_menu.setLayoutParams( new ViewGroup.LayoutParams( nWidthButton, nWidthButton ));
            }
            else {
            	lp.width = nWidthButton;
            	lp.height = nWidthButton;
            }
			ibtn_menu_ = (ImageButton) mRoot.findViewById(R.id.ibtn_menu_);
            lp = (ViewGroup.LayoutParams)ibtn_menu_.getLayoutParams();
            if( lp == null ) {
                ibtn_menu_.setLayoutParams( new ViewGroup.LayoutParams( nWidthButton, nWidthButton ));
            }
            else {
            	lp.width = nWidthButton;
            	lp.height = nWidthButton;
            }
            
            // This button may be absent from a layout, so it is sized only when found.
            ImageButton ibtn_exit_null = (ImageButton) mRoot.findViewById(R.id.ibtn_exit_null);
            if ( ibtn_exit_null != null ) {
	            lp = (ViewGroup.LayoutParams)ibtn_exit_null.getLayoutParams();
	            if( lp == null ) {
	            	ibtn_exit_null.setLayoutParams( new ViewGroup.LayoutParams( nWidthButton, nWidthButton ));
	            }
	            else {
	            	lp.width = nWidthButton;
	            	lp.height = nWidthButton;
	            }
            }
	
			// Only buttons that are shown for the type get touch feedback: normal screens feed
			// exit and menu, adjust mode feeds cancel and save, and ibtn_menu_ is fed in both.
			switch ( pMain.nTypeScreen ) {
			case 0 : // Room Lights
			case 1 : // Shared Lights
			case 2 : // Rooms - Lights
			case 3 : // Room Scenes
			case 4 : // Shared Scenes
			case 5 : // Rooms - Scenes
				ibtn_cancel.setOnTouchListener(null);
				ibtn_save.setOnTouchListener(null);
				ibtn_exit.setOnTouchListener(this);
				ibtn_menu.setOnTouchListener(this);
				ibtn_menu_.setOnTouchListener(this);
				break;
			case 6 : // Adjust
				ibtn_cancel.setOnTouchListener(this);
				ibtn_save.setOnTouchListener(this);
				ibtn_exit.setOnTouchListener(null);
				ibtn_menu.setOnTouchListener(null);
				ibtn_menu_.setOnTouchListener(this);
				break;
			}

	    }
    	catch ( Exception ex) {
    		log.e("registerEvent "+ex.getMessage());
    		ex.printStackTrace();
    	}
    }
    
    
	/**
	 * Builds a fresh adapter from pMain.setData and attaches it with this fragment as scroll and
	 * touch listener. The adapter is assigned before the null list check, so onUIUpdate can still
	 * use it.
	 */
	public void showData() {
		try {
			ArrayList<ClassLGLightData> items = (ArrayList<ClassLGLightData>) pMain.setData();
			log.print("showData() : "+items.size());
			adapter = new AdapterLGLight(mApp,0,items,pMain,pMain.nTypeScreen);
			
			if(list==null)
				return;

			list.setDivider(null);
			list.setAdapter(adapter);
			list.setOnScrollListener(this);
			list.setOnTouchListener(this);
			// Restores the row saved in itemPosRotate, which keeps position after rotation and is
			// 0 after a type change.
			list.setSelection(itemPosRotate);
			
			// Listeners are attached again because the screen type may have changed since init.
			registerEvent();
		} 
		catch ( Exception ex) {
			log.e("showData "+ex.getMessage());
			ex.printStackTrace();
		}
		
		TimeCheck.print("LGLight Show");

	}

    @Override
	public void onClick(View view) {
		
		
		// The list is looked up by id each time; it is the list in the current mRoot.
		ListView lv=(ListView)mRoot.findViewById(R.id.list);
		
		switch(view.getId()){
			case R.id.ibtn_up :
				// Up moves the first row back by one, stopping at 0.
				if( itemPos != 0 )
					lv.setSelectionFromTop(--itemPos, 0);
				break;
			case R.id.ibtn_down :
	
				// Down stops once the last row would be shown: with 10 rows and itemMaxCnt 6,
				// itemPos can reach 4, showing rows 4 to 9.
				if( itemPos < (lv.getCount()-itemMaxCnt) )
					lv.setSelectionFromTop(++itemPos,0);
				break;
		}
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		try {
			log.print("onTouch view ++");
			if ( view == null ) {
				log.print("onTouch view is null");
				return false;
			}
	    	int action = event.getAction();
	    	int nID = view.getId();
	    	switch(nID) { 
	    	case R.id.ibtn_exit :
	    		ImageButton ibtn_exit = (ImageButton)view;
	    		// Exit uses different pressed and normal images in landscape and portrait; only
	    		// down, up and cancel change the image.
	    		if ( TCApp.isOrientationLandscape() ) {
		    		if(action == MotionEvent.ACTION_DOWN) {
		    			ibtn_exit.setImageResource(R.drawable.sysui_control_exit_normal_l_p);
		    		}
		    		else if (MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action) {
		    			ibtn_exit.setImageResource(R.drawable.sysui_control_exit_press_l_p);
		    		}
	    		}
	    		else {
	    			if ( action == MotionEvent.ACTION_DOWN ) {
		    			ibtn_exit.setImageResource(R.drawable.button_exit_press);
		    		}
		    		else if (MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action) {
		    			ibtn_exit.setImageResource(R.drawable.button_exit_normal);
		    		}
	    		}
	    		break;
	    	case R.id.ibtn_menu :
	    		ImageButton ibtn_menu = (ImageButton)view;
	    		if(action == MotionEvent.ACTION_DOWN) {
	    			ibtn_menu.setImageResource(R.drawable.sysui_control_menu_press_r_p);
	    		}
	    		else if (MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action) {
	    			ibtn_menu.setImageResource(R.drawable.sysui_control_menu_normal_r_p);
	    		}
	    		break;
	    	case R.id.ibtn_menu_ :
	    		ImageButton ibtn_menu_ = (ImageButton)view;
	    		if(action == MotionEvent.ACTION_DOWN) {
	    			ibtn_menu_.setImageResource(R.drawable.sysui_control_menu_normal_r_p);
	    		}
	    		else if (MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action) {
	    			ibtn_menu_.setImageResource(R.drawable.sysui_control_menu_press_r_p);
	    		}
	    		break;
	    	case R.id.ibtn_save :
	    		ImageButton ibtn_save = (ImageButton)view;
	    		if ( action == MotionEvent.ACTION_DOWN ) {
	    			ibtn_save.setImageResource(R.drawable.button_save_press);
	    		}
	    		else if (MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action) {
	    			ibtn_save.setImageResource(R.drawable.button_save_normal);
	    		}
	    		break;
	    	case R.id.ibtn_cancel :
	    		ImageButton ibtn_cancel = (ImageButton)view;
	    		if ( TCApp.isOrientationLandscape() ) {
		    		if ( action == MotionEvent.ACTION_DOWN ) {
		    			ibtn_cancel.setImageResource(R.drawable.button_cancel_press);
		    		}
		    		else if ( MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action) {
		    			ibtn_cancel.setImageResource(R.drawable.button_cancel_normal);
		    		}
	    		}
	    		else {
	    			if ( action == MotionEvent.ACTION_DOWN ) {
		    			ibtn_cancel.setImageResource(R.drawable.button_cancel_press_l_p);
		    		}
	    			else if ( MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action) {
		    			ibtn_cancel.setImageResource(R.drawable.button_cancel_normal_l_p);
		    		}
	    		}
	    		break;
	    	case R.id.iv_popup3_fisrt :
	    	case R.id.iv_popup3_second :	
	    		// Popup entries carry their MENU_ITEM code as a tag, set by setPopup3FirstMenu or
	    		// setPopup3SecondMenu before their listener is attached.
	    		int nTag = (Integer) view.getTag();
	    		if ( action == MotionEvent.ACTION_DOWN ) {
	    			setButtonBackground( nTag, (ImageView)view, true);
	    		}
	    		else if (MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action) {
	    			setButtonBackground( nTag, (ImageView)view, false);
	    		}
	    		break;
	    	// Returning false leaves the touch to ListView, and pMain.onTouch is not called.
	    	case R.id.list :  // list items handle their own touches
	    		return false;
	    	default :
	    		return true;
    		} 
		    pMain.onTouch(nID, action);
		} catch(Exception e) {
            log.e("onTouch " + e.getMessage());
			return false;
		}
    	log.print("onTouch view --");
		return true;
	}
	
    public void setTextTitle( String szTitle ) {
		// A null title shows as empty text; before init binds the view the call does nothing.
		if( overlayTitle != null ) overlayTitle.setText( (szTitle==null)?"":szTitle );
	}

    public void setTextSubTitle( String szSubTitle ) {
		if( overlaySubTitle != null ) overlaySubTitle.setText( (szSubTitle==null)?"":szSubTitle );
	}
	
	/**
	 * Refreshes the current adapter in place with new data from pMain instead of rebuilding it, so
	 * scroll position is kept; before showData it only logs and returns.
	 */
	public void onUIUpdate() {
		if ( adapter == null ) {
			log.print("adapter == null then return");
			return;
		}
		pMain.SetUiRunnable(new Runnable() {
            @Override
            public void run() {
            	adapter.setItems((ArrayList<ClassLGLightData>)pMain.setData());
        		adapter.notifyDataSetChanged();
        		// After the refresh, the module's action counter is set to 3.
        		pMain.m_comm.nActionCnt = 3;
            }
        });
	}

	@Override
	public void onScroll(AbsListView view, int first, int visible, int totalItem) {

		// The first row shown whole, kept current for the up/down buttons.
		itemPos = ClassCommon.getFirstWholeItem(view, first);
		
		// Updates the scroll arrows from the first whole row, the total count and the visible row
		// limit.
		ClassCommon.setScrollArrowStatus( mRoot, itemPos, totalItem, itemMaxCnt);

	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if ( adapter != null ) {
			adapter.setScrollState(scrollState);
		}
		// The position is saved whenever the scroll state changes, so a later rebuild returns to
		// where scrolling stopped.
		itemPosRotate = itemPos;
	}
	
	/**
	 * Forwards to the adapter; before showData creates one, the call has no effect.
	 */
	public void setListItemTouchAble(boolean bTouchAble) {
		if ( adapter != null ) {
			adapter.setAbleTouch(bTouchAble);
		}
	}

	public boolean isConfigurationChanged = false;

	/**
	 * Fills the popup title and both entries for the current screen type, then shows it, all in
	 * one posted runnable so the text is set before it appears.
	 */
	public void openPopupMenu( final String strRoomName ) {
		pMain.SetUiRunnable(new Runnable() {
            @Override
            public void run() {
                setPopup3RoomName( strRoomName );
                setPopup3FirstMenu( strRoomName );
                setPopup3SecondMenu( strRoomName );
				setVisibleListMenuOption(true);
            }
        });
    }

	public void closePopupMenu() {
		pMain.SetUiRunnable(new Runnable() {
            @Override
            public void run() {
				setVisibleListMenuOption(false);
            }
        });
	}

	/**
	 * Hides the popup at once with no animation and restores the menu button; this form runs
	 * directly, not through pMain.
	 */
	public void closePopupMenu(boolean bAnimation) {
		LinearLayout ll_popup3 = (LinearLayout) mRoot.findViewById(R.id.ll_popup3);
		ibtn_menu.setVisibility(View.VISIBLE);
		ll_popup3.setVisibility(View.GONE);
		ll_popup3.setOnTouchListener(null);
    }

	/**
	 * Titles the popup: room screens use the room name, shared and rooms screens use fixed labels,
	 * and adjust mode leaves it empty.
	 */
	public void setPopup3RoomName( String strRoomName ) {
		TextView tv_popup3_roomname = (TextView) mRoot.findViewById(R.id.tv_popup3_roomname);
		if( tv_popup3_roomname == null ) return;

		setTextFont( tv_popup3_roomname );
		String strValue = "";
		switch(pMain.nTypeScreen) {
			case 0 : // Room Lights
			case 3 : // Room Scenes
				strValue = strRoomName;
				break;
			case 1 : // Shared Lights
				strValue = "Shared Lights";
				break;
			case 2 : // Rooms - Lights
				strValue = "Rooms - Lights";
				break;
			case 4 : // Shared Scenes
				strValue = "Shared Scenes";
				break;
			case 5 : // Rooms - Scenes
				strValue = "Rooms - Scenes";
				break;
		}
		tv_popup3_roomname.setText( strValue );
    }

	/**
	 * The first entry offers the opposite of the current scope: room screens offer shared, shared
	 * or rooms screens offer the room. In adjust mode the tag stays -1 and no icon is set.
	 */
	public void setPopup3FirstMenu( String strRoomName ) {
		ImageView iv_popup3_fisrt = (ImageView) mRoot.findViewById(R.id.iv_popup3_fisrt);
		ImageView iv_popup3_fisrt_img = (ImageView) mRoot.findViewById(R.id.iv_popup3_fisrt_img);
		TextView tv_popup3_fisrt = (TextView) mRoot.findViewById(R.id.tv_popup3_fisrt);

		log.print("setPopup3FirstMenu");
		if( iv_popup3_fisrt == null ) {
			log.print("setPopup3FirstMenu view is null");
			return;
		}

		String strValue = "";
		int nTag = -1;
		switch(pMain.nTypeScreen) {
			case 0 : // Room Lights
				strValue = "Shared Lights";
				nTag = MENU_ITEM_LIGHTS_SHARED;
				break;
			case 1 : // Shared Lights
				strValue = strRoomName + " Lights";
				nTag = MENU_ITEM_LIGITS;
				break;
			case 2 : // Rooms - Lights
				strValue = strRoomName + " Lights";
				nTag = MENU_ITEM_LIGITS;
				break;
			case 3 : // Room Scenes
				strValue = "Shared Scenes";
				nTag = MENU_ITEM_SCENES_SHARED;
				break;
			case 4 : // Shared Scenes
				strValue = strRoomName + " Scenes";
				nTag = MENU_ITEM_SCENES;
				break;
			case 5 : // Rooms - Scenes
				strValue = strRoomName + " Scenes";
				nTag = MENU_ITEM_SCENES;
				break;
		}
		// The tag must be set before the touch listener, because onTouch reads it to choose the
		// pressed background.
		iv_popup3_fisrt.setTag(nTag);
		tv_popup3_fisrt.setText( strValue );
		iv_popup3_fisrt.setOnTouchListener(this);
		log.print("setPopup3FirstMenu setOnTouchListener");
		setTextFont( tv_popup3_fisrt, true );
		setButtonBackground( nTag, iv_popup3_fisrt_img );
    }

	/**
	 * The second entry offers rooms from room or shared screens and shared from rooms screens, for
	 * lights or scenes to match the current type.
	 */
	public void setPopup3SecondMenu( String strRoomName ) {
		ImageView iv_popup3_second = (ImageView) mRoot.findViewById(R.id.iv_popup3_second);
		ImageView iv_popup3_second_img = (ImageView) mRoot.findViewById(R.id.iv_popup3_second_img);
		TextView tv_popup3_second = (TextView) mRoot.findViewById(R.id.tv_popup3_second);

		if( iv_popup3_second == null ) return;
		
		String strValue = "";
		int nTag = -1;
		switch(pMain.nTypeScreen) {
			case 0 : // Room Lights
			case 1 : // Shared Lights
				strValue = "Rooms \"Lights\"";
				nTag = MENU_ITEM_LIGHTS_ROOMS;
				break;
			case 2 : // Rooms - Lights
				strValue = "Shared Lights";
				nTag = MENU_ITEM_LIGHTS_SHARED;
				break;
			case 3 : // Room Scenes
			case 4 : // Shared Scenes
				strValue = "Rooms \"Scenes\"";
				nTag = MENU_ITEM_SCENES_ROOMS;
				break;
			case 5 : // Rooms - Scenes
				strValue = "Shared Scenes";
				nTag = MENU_ITEM_SCENES_SHARED;
				break;
		}
		iv_popup3_second.setTag(nTag);
		tv_popup3_second.setText( strValue );
		iv_popup3_second.setOnTouchListener(this);
		setTextFont( tv_popup3_second, true );
		setButtonBackground( nTag, iv_popup3_second_img );
    }
	
	private void setTextFont( TextView tv_fisrt, boolean bFormat ) {
		tv_fisrt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Float.valueOf(this.getString(R.string.lg_light_menu_pop_btn)));
	}
	
	private void setTextFont( TextView tv) {
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Float.valueOf(this.getString(R.string.lg_light_menu_pop_text)));
	}
	
	/**
	 * Clears any pressed background, then sets the entry icon for the menu code; codes outside the
	 * six constants leave the icon unchanged.
	 */
	private void setButtonBackground( int nMenuType, ImageView iv_bg ) {
		setButtonBackground( nMenuType, iv_bg, false );
		
		switch( nMenuType ) {
		case MENU_ITEM_LIGITS : // Lights
			iv_bg.setImageResource(R.drawable.menupop3_lights);
			break;
		case MENU_ITEM_LIGHTS_ROOMS : // Rooms - Lights
			iv_bg.setImageResource(R.drawable.menupop3_roomslights);
			break;
		case MENU_ITEM_LIGHTS_SHARED : // Shared - Lights
			iv_bg.setImageResource(R.drawable.menupop3_sharedlights);
			break;		
		case MENU_ITEM_SCENES : // Scenes
			iv_bg.setImageResource(R.drawable.menupop3_scenes);
			break;
		case MENU_ITEM_SCENES_ROOMS : // Rooms - Scenes
			iv_bg.setImageResource(R.drawable.menupop3_roomsscenes);
			break;		
		case MENU_ITEM_SCENES_SHARED : // Shared - Scenes
			iv_bg.setImageResource(R.drawable.menupop3_sharedscenes);
			break;
		}
	}
	
	/**
	 * Pressed entries show a highlight background, and released entries have their background
	 * removed.
	 */
	private void setButtonBackground( int nMenuType, ImageView iv_bg, boolean bPress ) {
		if ( bPress ) {
			iv_bg.setBackgroundResource(R.drawable.menupop3_press);
		}
		else {
			iv_bg.setBackgroundDrawable(null);
		}
	}
	
	/**
	 * Shows or hides the popup with a 500 ms fade. When showing, the popup consumes touches so
	 * they do not reach the list beneath.
	 */
	private void setVisibleListMenuOption( boolean bVisible ) {
		final LinearLayout ll_popup3 = (LinearLayout) mRoot.findViewById(R.id.ll_popup3);
		Animation anim;
		if ( bVisible ) {
			ll_popup3.setVisibility(View.VISIBLE);
			ll_popup3.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			// During re-inflation the popup appears without the fade, and the menu button keeps
			// its current state, since it is hidden only when the fade starts.
			if( isConfigurationChanged ) return;
			anim = AnimationUtils.loadAnimation(mApp, android.R.anim.fade_in);
			anim.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					ibtn_menu.setVisibility(View.INVISIBLE);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {}
			});
		} else {
			// On closing, the menu button reappears at once, but the popup stays in place and
			// keeps blocking touches until the fade ends.
			ibtn_menu.setVisibility(View.VISIBLE);
			anim = AnimationUtils.loadAnimation(mApp, android.R.anim.fade_out);
			anim.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					ll_popup3.setVisibility(View.GONE);
					ll_popup3.setOnTouchListener(null);
				}
			});
		}
		anim.setDuration(500);
		ll_popup3.startAnimation(anim);
	}
	
}
