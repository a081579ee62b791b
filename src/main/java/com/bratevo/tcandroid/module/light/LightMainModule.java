/*
 * Shows a room's scenes and lights and sends light commands for them. onCreateView inflates the
 * layout and queues CMD_LIGHT_ASYNC_LOAD. handleWorkThread then fetches the room's devices with
 * command 35, parses the reply into LIGHTDEVICE records and row items, builds a fixed scene list,
 * and requests MSG_LIGHT_SHOW_MAIN, whose handler binds both lists. Row touches from the adapters
 * are packed into ITCData.EventInfo and queued back to handleWorkThread, which sends action
 * commands through sendToBS. For a given row, m_pArrDispLights and arrLight share the same index,
 * and that index becomes the item id used to look up the device.
 */
package com.bratevo.tcandroid.module.light;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.module.light.adapter.AdapterOneWayLight;
import com.bratevo.tcandroid.module.light.adapter.AdapterOneWayScene;
import com.bratevo.tcandroid.module.light.data.ClassOneWayLightInfo;
import com.bratevo.tcandroid.module.light.data.ClassOneWaySceneInfo;
import com.bratevo.tcandroid.notification.NotificationType1;
import com.bratevo.tcandroid.utils.TimeCheck;
import com.bratevo.tcandroid.viewtype.EventFragment;
import com.bratevo.tcandroid.viewtype.NotificationFragment;

import java.util.ArrayList;

public class LightMainModule extends EventFragment implements View.OnTouchListener, View.OnClickListener, AbsListView.OnScrollListener
{
	/**
	 * Rows shown per page in landscape; used both as the scroll-arrow page size and as the stop
	 * point for the down button.
	 */
	public static final int		LIGHT_LIST_MAX_ITEM = 3;
	public static final int		SCENE_LIST_MAX_ITEM = 3;

	/**
	 * Rows per page in portrait, used the same way as the landscape values.
	 */
	public static final int		LIGHT_LIST_MAX_ITEM_P = 5;
	public static final int		SCENE_LIST_MAX_ITEM_P = 5;

	/**
	 * Values of type: TYPE_SCENE shows listScene, and TYPE_LIGHT shows listLight.
	 */
	private static final int	TYPE_SCENE 				= 0x00;
	private static final int	TYPE_LIGHT				= 0x01;

	/**
	 * Work-thread commands, dispatched by handleWorkThread.
	 */
	public static final int 	CMD_LIGHT_ASYNC_LOAD		= 300;
	public static final int 	CMD_LIGHT_ASYNC_SCENEACTION	= 301;
	public static final int 	CMD_LIGHT_ASYNC_LIGHTACTION = 302;	
	
	/**
	 * UI messages handled by handleUIMessage.
	 */
	private static final int	MSG_LIGHT_INDEX_START		= 600; 
	public static final int		MSG_LIGHT_SHOW_MAIN			= MSG_LIGHT_INDEX_START + 0; 
	
	/* Resource */
	public  View mRoot;
	
	/* Control */
	public int		type = TYPE_SCENE;
	public ListView	listScene = null;
	public ListView	listLight = null;
	/**
	 * Index of the top visible row in each list. onScroll and the up/down buttons keep it current,
	 * so the buttons step from wherever the user last scrolled.
	 */
	public int		sceneItemPos = 0;
	public int		lightItemPos = 0;
	
	/**
	 * Page size for the scroll arrows, set by init to 3 in landscape or 5 in portrait.
	 */
	private int				itemMaxCnt = -1;
	private AdapterOneWayScene adapterScene = null;
	private AdapterOneWayLight adapterLight = null;
	public boolean 				isDown = false; 
	
	
	/* Flag */
	public boolean isConfigurationChangedSean = true;
	public boolean isConfigurationChangedLight = false;
	public int listPositionSean = 0;
	public int listPositionLight = 0;
	
	/* Title, SubTitle */
	public String title = null;
	public String subtitle = null;
	
	/**
	 * Room whose devices are listed, read from mData in init and placed in every request payload.
	 */
	private int 												nRoomID = 0;			

	/**
	 * Reply buffer filled by SendToBSByModule in sendToBS, then read byte by byte in
	 * setLightDeviceList.
	 */
	ITCData.Recv_Bs_Data					m_pRecvBSData = new ITCData.Recv_Bs_Data();
	/**
	 * Parsed devices, indexed by the same k that becomes each light row's id. The scene actions
	 * use entry 0's room code and base station for the whole room.
	 */
	ArrayList<LIGHTDEVICE>				m_pArrDispLights = new ArrayList<LIGHTDEVICE>();
	
	boolean m_bDestroy = false;
	
	/**
	 * One device record from the command-35 reply.
	 */
	class LIGHTDEVICE
	{
		int				nDeviceID;			// Device Index
		byte			nType;
		byte			nNameLen;			// Device Name Length
		String			szDevName;			// Device Name
		int				nRoomCode;			// Room Code
		int				nIndividualCode;	// Individual Code
		int				nBStationID;
	}

	/* Light State Information */
	ArrayList<ClassOneWaySceneInfo> arrScene = null;	// UI
	ArrayList<ClassOneWayLightInfo> arrLight = null;	// UI
	/**
	 * Scene row latched on ACTION_DOWN, then read by SetSceneActionDown.
	 */
	ClassOneWaySceneInfo		m_info = null;

	/* Constructor */
	public LightMainModule()
	{
		super(true);
	}


	/**
	 * handle a UI message
	 */
	@Override
	public void handleUIMessage(Message msg) 
	{
		switch(msg.what)
		{
			case MSG_LIGHT_SHOW_MAIN:
			    // With no lights, a notification is shown, and both its button and its 3-second
			    // timeout close the notification and this module. The lists are still bound below.
			    if(arrLight.size() == 0) {
	                Bundle bundle = new Bundle();
	                bundle.putString("title", "Notification");
	                bundle.putString("btn", "OK");
	                bundle.putString("content", "There is no Light Device in this room.");
	                bundle.putInt("timeout", 3);

	                final NotificationType1 mNotificationType1 = new NotificationType1();
	                mNotificationType1.setOnBtnListener(new NotificationFragment.OnBtnListener(){
	                    @Override
	                    public void onBtnClicked(NotificationFragment notification, int btn, int which) {
	                        log.print("[onNoti1BtnClick] nModuleUsing : " + which);
	                        mNotificationType1.quit();
	                        quit();                        
	                    }

	                    @Override
	                    public void onDestroy(NotificationFragment notification) {

	                    }

	                    @Override
	                    public void onTimeOut(NotificationFragment notification) {
	                        mNotificationType1.quit();
	                        quit();
	                    }
	                    
	                });
	                mCore.send2UI(110, mNotificationType1, bundle);
	            }
			    
				setLightList(arrLight);
				setSceneList(arrScene);
				break;

			default:
				break;			
		}
	}

	@Override
	public void handleWorkThread(int what, Object obj) 
	{
		switch(what)
		{
    		// Runs the whole load sequence. Any exception quits the module instead of showing
    		// partial lists.
    		case CMD_LIGHT_ASYNC_LOAD:
    			try{
    				setLightDeviceList();
    	            setSceneList();
    	            SetUiTimer(MSG_LIGHT_SHOW_MAIN, 0, null);
    			} catch (final Exception ex) {
    				log.e("handleWorkThread() " +ex.getMessage());
    				ex.printStackTrace();
    				quit();
    				return;
    			}
    			break;
        

    		case CMD_LIGHT_ASYNC_SCENEACTION:
    			try {
	    			final ITCData.EventInfo info_ = (ITCData.EventInfo)obj; 
	    			// Scene commands are sent only on press. They need at least one parsed device,
	    			// because the payload takes its room code and base station from entry 0.
	    			if( info_.cmd == MotionEvent.ACTION_DOWN) { // down
	    				log.print("------------------------> selectedSceneItem() ACTION_DOWN");
	    				if( m_pArrDispLights.size() > 0) {
		    				playBeep();
		    				m_info = (ClassOneWaySceneInfo)info_.obj;
		    				log.print("202 m_bLoadingRoomlist = true");
		    				mCore.m_bLoadingRoomlist = true;
		    				SetSceneActionDown();
	    				}
	    			}
	    			else if( info_.cmd == MotionEvent.ACTION_UP) { // up
	    				log.print("------------------------> selectedSceneItem() ACTION_UP");
	    				if( m_pArrDispLights.size() > 0) {
		    				log.print("211 m_bLoadingRoomlist = false");
		    				mCore.m_bLoadingRoomlist = false;
		    				SetSceneActionUp();	
	    				}
	    				log.print("selectedSceneItem() - end");
	    			}
	    			else {
	    				log.print("------------------------> selectedSceneItem() ACTION_OTHER :" + DBParser.EventName(info_.cmd));
	    				if( m_pArrDispLights.size() > 0) {
		    				log.print("224 m_bLoadingRoomlist = false");
		    				mCore.m_bLoadingRoomlist = false;
		    				SetSceneActionUp();	
	    				}
	    				log.print("selectedSceneItem() - end");
	    			}
    			}catch (final Exception ex) {
    				ex.printStackTrace();
    			}
    			break;

    		// The light row's button id in arg1 selects command 30, 31, 33 or 34, and the item id
    		// selects the device.
    		case CMD_LIGHT_ASYNC_LIGHTACTION:{
    			try {
	    			final ITCData.EventInfo info_ = (ITCData.EventInfo)obj; 
	    			if( info_.cmd == MotionEvent.ACTION_DOWN) { // down
	    				log.print("------------------------> selectedLightItem() ACTION_DOWN");
	    				final ClassOneWayLightInfo item = (ClassOneWayLightInfo)info_.obj;
	    				log.print("-------------------------------------------------------");
	    				log.print("OOneWayLightActivity::selectedLightItem()");
	    				
	    				playBeep();
	    				
	    				mCore.m_bLoadingRoomlist = true;
	    				switch(info_.arg1)
	    				{
	    				case R.id.btn_on: setLigh(30, item.getId());
	      				break;
	    				case R.id.btn_off: setLigh(31, item.getId());
	    				break;
	    				case R.id.btn_brighten: setLigh(33, item.getId());
	    				break;
	    				case R.id.btn_dim: setLigh(34, item.getId());
	    				break;
	    				}
	    			}
	    			else if( info_.cmd == MotionEvent.ACTION_UP || info_.cmd == MotionEvent.ACTION_CANCEL) { // up
	    				log.print("------------------------> selectedLightItem() ACTION_UP");
	    				mCore.m_bLoadingRoomlist = false;
		    			mCore.SetButtonState(0);
	    				log.print("OOneWayLightActivity::selectedLightItem() - end");	 
	    				log.print("-------------------------------------------------------");
	    			}
    			}catch (final Exception ex) {
    				ex.printStackTrace();
    			}
    			}break;
    	}
	}

	/*
	 *  Override Methods
	 */
	@Override 
	public void dispatchTouchEvent(MotionEvent ev) 
	{
		
	}

	/*
	 *  Life Cycle Methods
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		// Rebuilds the view from the layout for the new orientation. The new ListViews have no
		// adapters, so the lists are rebound below.
		final ViewGroup v = (ViewGroup)(getView());
		populateViewForOrientation(LayoutInflater.from(getActivity()), v);
		
		// A list still loading is bound by MSG_LIGHT_SHOW_MAIN once complete.
		if(arrLight != null) setLightList(arrLight);
		if(arrScene != null) setSceneList(arrScene);
	}
	
	private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) 
	{
		// Clears the old views first, so that each orientation change leaves a single inflated
		// layout in the frame.
		viewGroup.removeAllViewsInLayout();
		mRoot = inflater.inflate(R.layout.light_module_main, viewGroup);
		
		setLayoutParams();
		
		// init looks up the new controls, so it must run after inflate and before any list
		// binding.
		init();
		TCApp.getStatusBar().setPageInfo(null);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);

		// The frame returned to the host holds the inflated layout.
		final FrameLayout frameLayout = new FrameLayout(getActivity());
		frameLayout.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Prevent module click to passDown
				return true;				
			}
		});
		populateViewForOrientation(inflater, frameLayout);
		
		// Loading starts only after the views exist, because MSG_LIGHT_SHOW_MAIN binds into
		// listLight and listScene.
		setThreadEvent(CMD_LIGHT_ASYNC_LOAD);
		return frameLayout;
	}
	
	/**
	 * Sizes the theme background to the main bar dimensions, and does nothing when the view or its
	 * layout params are absent.
	 */
	public void setLayoutParams()
	{		
		final View mView = mRoot.findViewById(R.id.theme_bg);
		
		if(null != mView)
		{
			log.print("setLayoutParams");
			ViewGroup.LayoutParams param = mView.getLayoutParams();
			
			if(null != param)
			{
				param.width = TCApp.getMainBarWidth();
				param.height = TCApp.getMainBarHeight();
			}
		}
	}  	
	
	@Override
	public void onResume() 
	{
		super.onResume();
		TimeCheck.print("1way Lighting Show");
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		
		// Nulling the lists makes the next load fetch the devices and rebuild the scenes again.
		if(arrLight != null) arrLight.clear();
		arrLight = null;
		if(arrScene != null) arrScene.clear();
		arrScene = null;
	}
		
	/*
	 *  Public Methods
	 */
	public void init() 
	{
		// find control
		listScene = (ListView)mRoot.findViewById(R.id.list_scene);
		listLight = (ListView)mRoot.findViewById(R.id.list_light);
		
		ImageView imageView = (ImageView)mRoot.findViewById(R.id.overlay_icon);
		imageView.setImageResource(R.drawable.sysui_icon_lighting);
		
		// Sets the page size for the scroll arrows: 3 rows in landscape and 5 in portrait.
		if(TCApp.isOrientationLandscape()) {
			itemMaxCnt = LIGHT_LIST_MAX_ITEM;
		} else {
			itemMaxCnt = LIGHT_LIST_MAX_ITEM_P;
		}
		
		// Change View
		if(isConfigurationChangedSean) {
			chgType(type);
		} else {
			chgType(0);
		}
		// Listeners are attached here rather than in onCreateView, because each orientation change
		// inflates fresh buttons and lists.
		registerEvent();
 
	 	nRoomID = mData.getInt("nRoomID", 0);
     
		setLightTitle(mData.getString("DeviceName"));
		setLightSubTitle(mData.getString("szRoomName"));		
		
		
		// Clears the core loading flag and the button state, so that no press carries over into a
		// newly built view.
		StopComunication();
	}

	private void chgType(int type) {
		
		this.type = type; 

		TextView tvSubTitle = (TextView)mRoot.findViewById(R.id.tv_sub_title);
		ImageButton ibtnLight =  (ImageButton)mRoot.findViewById(R.id.ibtn_light);
		
		// The toggle button shows the other list's icon, so it names what a tap switches to.
		if(this.type == TYPE_SCENE) {
			listScene.setVisibility(View.VISIBLE);
			listLight.setVisibility(View.GONE);
			
			ibtnLight.setImageResource(R.drawable.sysui_button_lights_normal_r_p);			
			tvSubTitle.setText("Scenes");
			if(adapterScene != null) {
				int count = adapterScene.getCount();
				log.print("chgType Scenes size : " + count);
				// Before the adapters exist, the arrows are set up for zero rows.
				ClassCommon.setScrollArrowInit(mRoot, count, itemMaxCnt, TCApp.isOrientationLandscape());
			} else {
				ClassCommon.setScrollArrowInit(mRoot, 0, itemMaxCnt, TCApp.isOrientationLandscape());
			}			
		} else {
			listScene.setVisibility(View.GONE);
			listLight.setVisibility(View.VISIBLE);	
			
			ibtnLight.setImageResource(R.drawable.sysui_button_scenes_normal_r_p);
			tvSubTitle.setText("Lights");
			if(adapterLight != null) {
				int count = adapterLight.getCount();
				log.print("chgType Lights size : " + count);
				ClassCommon.setScrollArrowInit(mRoot, count, itemMaxCnt, TCApp.isOrientationLandscape());
			} else {
				ClassCommon.setScrollArrowInit(mRoot, 0, itemMaxCnt, TCApp.isOrientationLandscape());
			}				
			
		}		
	}
	
	public void registerEvent()
	{
		// The exit and toggle buttons use touch listeners to swap pressed images. The up/down
		// buttons need only clicks.
		ImageButton ibtn_ = (ImageButton)mRoot.findViewById(R.id.ibtn_exit);
	   	ibtn_.setOnTouchListener(this);
	   	
	   	ibtn_ = (ImageButton)mRoot.findViewById(R.id.ibtn_light);
	   	ibtn_.setOnTouchListener(this);

		ibtn_ = (ImageButton)mRoot.findViewById(R.id.ibtn_up);
	   	ibtn_.setOnClickListener(this);
	   	
	   	ibtn_ = (ImageButton)mRoot.findViewById(R.id.ibtn_down);
	   	ibtn_.setOnClickListener(this);
		
	   	// Both lists report scrolling to onScroll, which tells them apart by view id.
	   	listScene.setOnScrollListener(this);
	   	listLight.setOnScrollListener(this);
	}
	
		  	
	public void setLightTitle(String title)
	{
		TextView tv = (TextView)mRoot.findViewById(R.id.tv_title);
		
		tv.setTypeface(mFontNormal);
		tv.setText(title);
		tv.setTextColor(getResources().getColor(R.color.light_gray));
		tv.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_sub_title_1)).floatValue()));	
	}
	
	/**
	 * Only styles tv_sub_title. Its text comes from chgType ("Scenes" or "Lights"), which init
	 * calls earlier.
	 */
	public void setLightSubTitle(String subTitle)
	{
		TextView tv = (TextView)mRoot.findViewById(R.id.tv_sub_title);
		
		tv.setTypeface(mFontNormal);
		tv.setTextColor(getResources().getColor(R.color.light_gray));
		tv.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_title_1)).floatValue()));			
	}
	
	public void setSceneList(ArrayList<ClassOneWaySceneInfo> arrScene)
	{
				// A new adapter is created on each call, so the rebind after rotation and the one
				// after loading both work the same way. A null list gives zero rows for the
				// arrows.
				adapterScene = new AdapterOneWayScene(mApp, R.layout.light_module_scenes_row, arrScene, LightMainModule.this);
				listScene.setAdapter(adapterScene);
				int count = arrScene != null ? arrScene.size() : 0; 
				ClassCommon.setScrollArrowInit(mRoot, count, itemMaxCnt, TCApp.isOrientationLandscape());
	}
	
	public void setLightList(ArrayList<ClassOneWayLightInfo> arrLight)
	{
			adapterLight = new AdapterOneWayLight(mApp, R.layout.light_module_lights_row, arrLight, LightMainModule.this);
			listLight.setAdapter(adapterLight);			
			int count = arrLight != null ? arrLight.size() : 0;
			ClassCommon.setScrollArrowInit(mRoot, count, itemMaxCnt, TCApp.isOrientationLandscape());
	}
	
	/*
	 *  Event Listener
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		ImageButton ib_ = null;
		int id = v.getId();
		
		switch (id) {
			// Swaps the pressed and normal images, and releasing the button closes the module.
			case R.id.ibtn_exit:
				ib_ = (ImageButton)v;
				if( event.getAction() == MotionEvent.ACTION_DOWN) {
					ib_.setImageResource(R.drawable.button_exit_press);
				} else if( event.getAction() == MotionEvent.ACTION_CANCEL) {
					ib_.setImageResource(R.drawable.button_exit_normal);
				} else if(event.getAction() == MotionEvent.ACTION_UP) { // UP
					ib_.setImageResource(R.drawable.button_exit_normal);
					quit();
				}
				break;
			
			case R.id.ibtn_light:
				ib_ = (ImageButton)v;
				
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					if(type == TYPE_SCENE) {
						ib_.setImageResource(R.drawable.sysui_button_lights_press_r_p);
					} else {
						ib_.setImageResource(R.drawable.sysui_button_scenes_press_r_p);
					}
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					if(type == TYPE_SCENE) {
						ib_.setImageResource(R.drawable.sysui_button_lights_normal_r_p);
					} else {
						ib_.setImageResource(R.drawable.sysui_button_scenes_normal_r_p);
					}
				} else if(event.getAction() == MotionEvent.ACTION_UP) {
					// The list type flips only on release. Down and cancel only change the button
					// image to match the current type.
					if(type == TYPE_SCENE) {
						chgType(TYPE_LIGHT);
					} else {
						chgType(TYPE_SCENE);
					}					
				}
				break;
		}
		
		// osTouch runs for every touched view, after the switch above.
		osTouch(v, event);
		// Always consumes the touch, so the buttons do not also receive click handling for these
		// events.
		return true;
	}
	
	@Override
	public void onClick(View view)
	{	
		switch( view.getId()) {
   			case R.id.ibtn_down:
   				if(type == TYPE_SCENE) {
   					// Stepping down stops once the top row is one page from the end: 3 rows in
   					// landscape and 5 rows in portrait.
   					if(sceneItemPos < listScene.getCount() - (TCApp.isOrientationLandscape() ? SCENE_LIST_MAX_ITEM : SCENE_LIST_MAX_ITEM_P)) {
   						// For example, with 10 scenes in landscape, the top row advances up to
   						// index 7, which leaves rows 7 to 9 on screen.
   						listScene.setSelectionFromTop(++sceneItemPos, 0);
   					}
   				} else {
   					if(lightItemPos < listLight.getCount() - (TCApp.isOrientationLandscape() ? LIGHT_LIST_MAX_ITEM : LIGHT_LIST_MAX_ITEM_P)) {
   						listLight.setSelectionFromTop(++lightItemPos, 0);
   					}
   				}
   				break;
   				
   			case R.id.ibtn_up: 				
   	    	   	if(type == TYPE_SCENE) {
   					// Stepping up stops at the first row.
   					if(sceneItemPos != 0) {
   						listScene.setSelectionFromTop(--sceneItemPos, 0);
   					}
   				} else {
   					if(lightItemPos != 0) {
   						listLight.setSelectionFromTop(--lightItemPos, 0);
   					}
   				}
   				break; 				
   		}		
		
   		osClick(view);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
	{
		switch( view.getId()) {
			
			case R.id.list_scene:
				sceneItemPos = firstVisibleItem;
				break;
				
			case R.id.list_light:
				lightItemPos = firstVisibleItem;
				break;				
		}
		
		// Updates the scroll arrows from the visible range reported for whichever list scrolled.
		ClassCommon.setScrollArrowStatus(mRoot, view, firstVisibleItem, visibleItemCount, totalItemCount, 0.9, TCApp.isOrientationLandscape(), true);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) { }
	
	public void osClick(View view) { }
	public void osTouch(View view, MotionEvent event)
	{
		// On release of the exit button, this adds a haptic beep and calls quit.
		int viewID = view.getId();
		if(viewID == R.id.ibtn_exit) {						
			if( event.getAction() == MotionEvent.ACTION_UP) {
				playBeep();				
				quit();
			}
		}		
	}
	
	public Object setData() { return null; }	
	public void getData() { }
	public ArrayList<?> setArrayData() { return null; }	
	public void showData() { }	
	@Override public void updateView() { }
	
	/**
	 * Called with a scene row touch. Each motion action is queued separately, so down and up reach
	 * handleWorkThread in the order they occur.
	 */
	public void selectedSceneItem(View view, MotionEvent event, ClassOneWaySceneInfo info) 
	{
		log.print("selectedSceneItem()");
		
		final ITCData.EventInfo eventInfo_ = new ITCData.EventInfo();
		eventInfo_.cmd = event.getAction();
		eventInfo_.obj = info;
		setThreadEvent(CMD_LIGHT_ASYNC_SCENEACTION, 0, eventInfo_);		
	}
	
	/**
	 * Like selectedSceneItem, but also records the touched button's id, which selects the light
	 * command.
	 */
	public void selectedLightItem(View view, MotionEvent event, ClassOneWayLightInfo info) 
	{
		log.print("selectedLightItem()");
	
		final ITCData.EventInfo eventInfo_ = new ITCData.EventInfo();
		eventInfo_.cmd = event.getAction();
		eventInfo_.arg1 = view.getId();
		eventInfo_.obj = info;
		setThreadEvent(CMD_LIGHT_ASYNC_LIGHTACTION, 0, eventInfo_);		
	}
		
	public void playBeep() {
	    mCore.PlayHapticBeep();
	}
	
	private void setSceneList()
	{
		// Built only once per view lifetime: 10 entries, where id 0 is "All Off", id 9 is "All On"
		// and ids 1 to 8 are "Scene 1" to "Scene 8". The id becomes the scene index in
		// SetSceneActionDown.
		if( null == arrScene) {
			arrScene = new ArrayList<ClassOneWaySceneInfo>();			
			int i;
			for(i = 0; i < 10 ; i++) {				
				final ClassOneWaySceneInfo info = new ClassOneWaySceneInfo();
				if(i == 0) {
					info.setName("All Off");
				} else if(i == 9) {
					info.setName("All On");
				} else {
					info.setName("Scene " + i);
				}
				info.setId(i);
				arrScene.add(i, info);
			}
		}
	}
	
	private boolean setLightDeviceList()
	{
		log.print(String.format("[GetLightDeviceList] - Start !!! - RoomID = %d", nRoomID));
		
		// The device list is fetched only while arrLight is null; onDestroyView sets it back to
		// null so that the next load fetches again. The list is filled locally and published to
		// arrLight only once complete.
		ArrayList<ClassOneWayLightInfo> arrLight_ = null;
		// Sends command 35 with the 4-byte room id and waits for the reply in m_pRecvBSData. If
		// the send fails, an empty list is published.
		if( null == arrLight) {
			arrLight_ = new ArrayList<ClassOneWayLightInfo>();			
			int nIndex_, nCount_ = 0;
			int k, nLen_ = 0;
			byte ntemp_[] = new byte[4];
			
			// Load Device List
			if(!sendToBS(35, DBParser.IntToByte(nRoomID), 4, false))
			{
				log.print("Get LightDeviceInfo Fail!!!");
				arrLight = arrLight_;
				return false;
			}
			
			// GET RECEIVE DATA AFTER SEND	
			nIndex_ = 0;
			
			// Byte 0 of the reply is the device count. Because Java bytes are signed, a count byte
			// of 128 or more reads as negative and is treated as no devices.
			log.print(String.format("*** LoadLightDevice => [%d]", m_pRecvBSData.byData[nIndex_]));
			
			// Check Device Count
			if(m_pRecvBSData.byData[nIndex_] <= 0)
			{
				// Room ids of 255 and above fail in both branches. Below that, zero devices is a
				// successful empty result.
				if(nRoomID < 255)
				{
					arrLight = arrLight_;
					return true;
				}
				else
				{
					log.print(String.format("*** LoadLightDevice Fail !!! - Room Index is out of Boundary - %d", nRoomID));
					arrLight = arrLight_;
					return false;
				}
			}
			else
			{				
				if(nRoomID < 255)
				{
					// Set Device Count
					nCount_ = m_pRecvBSData.byData[nIndex_];
					// Set Received Data Index
					nIndex_ ++;					
					
					// Load Received Device Info
					for(k = 0; k < nCount_; k++)
					{
						// Record layout after the count byte: 4-byte device id, 1-byte type,
						// 1-byte name length, the name, 2-byte room code, 2-byte individual code
						// and 4-byte base station id. With a 5-byte name, one record takes 19
						// bytes, so the second record starts at index 20.
						final LIGHTDEVICE dev_ = new LIGHTDEVICE();
						
						// Load Device ID
						System.arraycopy(m_pRecvBSData.byData, nIndex_, ntemp_, 0, 4);
						dev_.nDeviceID = DBParser.ByteToInt(ntemp_);
						// Set Received Data Index
						nIndex_+= 4;
						log.print("================================");
						// Load Device Type
						dev_.nType = m_pRecvBSData.byData[nIndex_];
						// Set Received Data Index
						nIndex_ ++;
						
						// Load Device Name Length
						dev_.nNameLen = m_pRecvBSData.byData[nIndex_];
						// Set Received Data Index
						nIndex_ ++;
						
						// Load Device Name
						byte tname[] = new byte[1024];
						// The buffer starts zeroed, so adding each byte copies it.
						for(int i = 0; i < dev_.nNameLen; i++)
							tname[i] += m_pRecvBSData.byData[nIndex_ + i];
						// Decodes the name with the platform default charset.
						dev_.szDevName = new String(tname, 0, dev_.nNameLen); 
						
						// Set Received Data Index
						nIndex_ += (int)dev_.nNameLen;
						
						// Load Room Code
						nLen_ = 2;
						// The 4-byte temp is zeroed before each 2-byte copy, so its upper two
						// positions do not keep bytes from the previous field.
						DBParser.memset(ntemp_, 4);
						System.arraycopy(m_pRecvBSData.byData, nIndex_, ntemp_, 0, nLen_);
						dev_.nRoomCode = DBParser.ByteToInt(ntemp_);
						nIndex_ +=2;
						
						// Load Individual Code
						DBParser.memset(ntemp_, 4);
						System.arraycopy(m_pRecvBSData.byData, nIndex_, ntemp_, 0, nLen_);
						dev_.nIndividualCode = DBParser.ByteToInt(ntemp_);
						nIndex_ +=2;
						
						// Load Base Station ID
						System.arraycopy(m_pRecvBSData.byData, nIndex_, ntemp_, 0, 4);
						// This copy fills all 4 bytes, so no clearing is needed.
						dev_.nBStationID = DBParser.ByteToInt(ntemp_);
						nIndex_+= 4;						
						
						log.print("nDeviceID : \t\t" + dev_.nDeviceID);
						log.print("nType : \t\t\t" + dev_.nType);
						log.print("szDevName : \t\t" + dev_.szDevName);
						log.print("nRoomCode : \t\t" + dev_.nRoomCode);
						log.print("nIndividualCode : " + dev_.nIndividualCode);
						log.print("nBStationID : \t" + dev_.nBStationID);
						log.print(String.format("nBStationID : \t0x%X", dev_.nBStationID));
						
						// Positions k in both lists match, so a light row's id indexes straight
						// into m_pArrDispLights.
						m_pArrDispLights.add(k, dev_);
						
						final ClassOneWayLightInfo info = new ClassOneWayLightInfo();
						info.setId(k);
						info.setName(dev_.szDevName);
						// Type 1 marks a device without the on/off switch flag, and every other
						// type gets it.
						info.setLightSwitch(dev_.nType != 1 ? true : false);
						arrLight_.add(info);						
					}					
				}
				else
				{
					log.print(String.format("*** LoadLightDevice Fail !!! - Room ID is out of Boundary - %d", nRoomID));
					arrLight = arrLight_;
					return false;
				}				
			}
		}
		
		
		// A list loaded after the module closed is dropped, so the next open fetches again.
		if(null != arrLight_ && !isStopFragment()) arrLight = arrLight_;
		// If arrLight was already loaded, nothing is fetched and the existing list stays.
		log.print("[GetLightDeviceList] - End !!!");
		return true;
	}
	
	/**
	 * Waits for an ack for up to 3000.
	 */
	boolean sendToBS(int nCmd, byte[] pSendData, int nSendDataLen, boolean bAction)
	{
		return sendToBS(nCmd, pSendData, nSendDataLen, bAction, true, 3000);
	}
	
	/**
	 * Builds a module-6 request and sends it. It returns false at once while a macro is running. A
	 * non-action call succeeds only when the reply command is 36, and an action call succeeds when
	 * the send does not report failure.
	 */
	boolean sendToBS(int nCmd, byte[] pSendData, int nSendDataLen, boolean bAction , boolean bWaitAck, int nWaitTime)
	{
		final ITCData.Send_Bs_Data sendBSData = new ITCData.Send_Bs_Data();
		
		sendBSData.nModuleFlag = 6;
		sendBSData.nCmd = nCmd;
		if(pSendData != null) {
			System.arraycopy(pSendData, 0, sendBSData.byData, 0, nSendDataLen);
		}		
		sendBSData.nDataLen = nSendDataLen;
		sendBSData.nPort = 0;
		sendBSData.bWaitAck = bWaitAck;
		sendBSData.nWaitTime = nWaitTime;	

		// While a macro runs, nothing is sent, and callers see the same false as a failed send.
		if(true == mCore.IsWorkMacro())
		{
			log.print("429 [SendToBSByModule_Action]-Already Working Macro");
			return false;
		}
		log.print("434 [SendToBSByModule_Action]-m_iSocketWaitCount:" + mCore.m_iSocketWaitCount + " m_bConnected:" + mCore.m_pConnBS.m_bConnected);
		// Waits for up to 2000 before sending.
		mCore.WaitSendToBS(2000);
		if(!bAction)
		{
			// Non-action calls fill m_pRecvBSData with the reply, which setLightDeviceList then
			// parses.
			if(mCore.SendToBSByModule(sendBSData, m_pRecvBSData) < 0)
			{
				mCore.setFlagMacro(TCCore.FlagMacro.BUSY_MACRO_REMOTE, false);
				// Send failed.
				return false;
			}
			else
			{
				if(m_pRecvBSData.nCmd != 36)
				{
					return false;
				}
				log.print("*** LIGHTS_CMD_ACK");				
				return true;
			}
		}
		else // for Action Command
		{
			// Action commands produce no parsed reply. A failure resets the button state and
			// clears the remote busy-macro flag.
			if(mCore.SendToBSByModule_Action(sendBSData) < 0)
			{
				log.print("================================================");
				log.print("*** Failure to send MC_SEND_TO_BS_ACTION !!!");
				log.print("================================================");
				mCore.SetButtonState(0);
				mCore.setFlagMacro(TCCore.FlagMacro.BUSY_MACRO_REMOTE, false);
				return false;
			}
			return true;
		}
	}
	
	/**
	 * Sends a 10-byte payload for one device: 2-byte individual code, 4-byte room id, 4-byte base
	 * station id. For example, btn_on maps to command 30.
	 */
	private void setLigh(int nCmd_, int nLightIndex_)
	{
		log.print(String.format("=========> sendToBS LIGHTS_CMD_SET_%d Start!", nCmd_));
		
		byte SendBuf_[] = new byte[11];		
		
		// nLightIndex_ is the row id, which equals the device's position in m_pArrDispLights.
		final LIGHTDEVICE dev_ = m_pArrDispLights.get(nLightIndex_);			

		System.arraycopy(DBParser.IntToByte(dev_.nIndividualCode), 0, SendBuf_, 0, 2);
		System.arraycopy(DBParser.IntToByte(nRoomID), 0, SendBuf_, 2, 4);
		System.arraycopy(DBParser.IntToByte(dev_.nBStationID), 0, SendBuf_, 6, 4);
		
		if(!sendToBS(nCmd_, SendBuf_, 10, true))
		{
			log.print(String.format("=========> sendToBS LIGHTS_CMD_SET_%d FAIL!!!", nCmd_));				
			return;
		}
		log.print(String.format("=========> sendToBS LIGHTS_CMD_SET_%d Success!!!", nCmd_));
	}
	
	/**
	 * Ends a scene press by resetting the button state and sending it to the core.
	 */
	private void SetSceneActionUp()
	{
		log.print("SetSceneActionUp : STOP UDP Networking!!!!");
		mCore.SetButtonState(0);
		mCore.SendButtonState(true);
	}
	
	/**
	 * Sends command 31 for id 0, command 30 for id 9, and command 32 for any other id, each
	 * addressed by the room code and base station of device 0.
	 */
	private void SetSceneActionDown()
	{
		log.print("SetSceneActionDown");
		
		byte SendBuf_[] = new byte[11];
		
		mCore.SetButtonState(0);
		
		int nSceneIndex_ = m_info.getId();
		final LIGHTDEVICE dev_ = m_pArrDispLights.get(0);
		switch(nSceneIndex_)
		{			
		case 0:			// Set All Off
			{
				System.arraycopy(DBParser.IntToByte(dev_.nRoomCode), 0, SendBuf_, 0, 2);
				System.arraycopy(DBParser.IntToByte(nRoomID), 0, SendBuf_, 2, 4);
				System.arraycopy(DBParser.IntToByte(dev_.nBStationID), 0, SendBuf_, 6, 4);				
				
				if(!sendToBS(31, SendBuf_, 10, true))
				{
					log.print("LIGHTS_CMD_SET_OFF FAIL!!! ");						
					return;
				}
				log.print("LIGHTS_CMD_SET_OFF Success!!! ");
			}
			break;
			
		case 9:			// Set All On
			{
				System.arraycopy(DBParser.IntToByte(dev_.nRoomCode), 0, SendBuf_, 0, 2);
				System.arraycopy(DBParser.IntToByte(nRoomID), 0, SendBuf_, 2, 4);
				System.arraycopy(DBParser.IntToByte(dev_.nBStationID), 0, SendBuf_, 6, 4);				
				
				if(!sendToBS(30, SendBuf_, 10, true))
				{
					log.print("LIGHTS_CMD_SET_ON FAIL!!! ");						
					return;
				}
				log.print("LIGHTS_CMD_SET_ON Success!!! ");
			}
			break;
			
		default:		// Set Scene
			{
				// The scene payload is 11 bytes: room code, then the scene index byte at offset 2,
				// which shifts the room id to offset 3 and the base station to offset 7.
				System.arraycopy(DBParser.IntToByte(dev_.nRoomCode), 0, SendBuf_, 0, 2);
				SendBuf_[2] = (byte)nSceneIndex_;
				System.arraycopy(DBParser.IntToByte(nRoomID), 0, SendBuf_, 3, 4);
				System.arraycopy(DBParser.IntToByte(dev_.nBStationID), 0, SendBuf_, 7, 4);			
				
				if(!sendToBS(32, SendBuf_, 11, true))
				{
					log.print("LIGHTS_CMD_SET_SCENE FAIL!!! ");						
					return;
				}
				log.print("LIGHTS_CMD_SET_SCENE Success!!! ");
			}
			break;
		}
	}
	
	/**
	 * Resets the core loading flag and the button state, the same pair that a light release
	 * clears.
	 */
	public void StopComunication()
	{
		mCore.m_bLoadingRoomlist = false;
		mCore.SetButtonState(0);
		
		log.print("selectedLightItem() - end");	 
		log.print("-------------------------------------------------------");
	}
}
