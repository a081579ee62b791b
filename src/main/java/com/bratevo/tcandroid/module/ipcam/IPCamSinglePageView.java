/*
 * Shows one IP camera at a time, full size, in a ViewPager that holds one IPCamSingleView page for
 * each of pMain's cameras, with a control bar, optional pan/tilt, zoom and focus panels, and an
 * advanced function list. Every size is scaled from the screen against TCApp's reference width and
 * height, and the video area is fixed at 16:9. The current camera is always read through
 * pMain.mIndex, which onPageSelected updates before it rebuilds the layout, function list, option
 * panels and popup bar in the same order init uses. Press-and-hold buttons send continuous
 * commands through a ControlFunctionThread, which exists only while the current camera has some
 * option. When the module was opened for a camera popup, a once-a-second timer quits the module
 * after the popup's timeout unless touches keep resetting the shared idle count.
 */
package com.bratevo.tcandroid.module.ipcam;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.common.MyPagerAdapter;
import com.bratevo.tcandroid.custom.indicator.LPageIndicator;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.data.ITCData.CCamData;
import com.bratevo.tcandroid.data.ITCData.CCamFuncObj;
import com.bratevo.tcandroid.data.TC_CoreModel;
import com.bratevo.tcandroid.data.TC_CoreModel.CameraPopupInfo;
import com.bratevo.tcandroid.module.ipcam.adapter.FunctionAdapter;
import com.bratevo.tcandroid.module.ipcam.data.FunctionListItem;
import com.bratevo.tcandroid.module.ipcam.widget.IPCamSingleView;
import com.bratevo.tcandroid.viewtype.DefaultFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class IPCamSinglePageView extends DefaultFragment 
{
	/**
	 * Pseudo function ids for the three "extra" entries of the advanced list; setFunction maps
	 * them back to moveExtra, zoomExtra and focusExtra. They are negative, so they stay apart from
	 * the positive camera function ids that initFunction adds from pArrFunc.
	 */
	private static final int FUNC_MOVE_EX = -1;
	private static final int FUNC_ZOOM_EX = -2;
	private static final int FUNC_FOCUS_EX = -3;

	/**
	 * Root the layout is inflated into; because inflate is given a non-null container, this is the
	 * touch-eating FrameLayout built in onCreateView, and every findViewById in this class
	 * searches from it.
	 */
	public View 		mRoot;

	private ViewPager	mViewPager;	
	private LPageIndicator mLPageIndicator;
	
	/**
	 * Rebuilt by every initFunction call, so initOption must run after initFunction to attach the
	 * current adapter to the advanced ListView.
	 */
	private FunctionAdapter mFunctionAdapter = null;

	private ListView id_ipcam_module_option_advanced;

	/**
	 * Owning module, set only by the one-argument constructor; it supplies the bundle mData, the
	 * current camera index mIndex, the camera count and the camera data used throughout.
	 */
	private IPCamMainModule pMain = null;
	/**
	 * Video area size in pixels, set in init: width is 580 reference units and height is
	 * width*9/16. With a screen exactly at the reference width, 580 gives a height of 5220/16 =
	 * 326.
	 */
	private int mItemWidth;
	private int mItemHeight;

	private View id_ipcam_module_ipcam_control_option;
	private View id_ipcam_module_ipcam_control_close;
	private ImageButton id_ipcam_module_ipcam_control_list;
	private TextView id_ipcam_module_ipcam_control_title;
	
	/**
	 * Whether the option panels are shown; toggled by the option button, forced false on create
	 * and on each page change, and read by initOption to decide panel visibility.
	 */
	private boolean isOptionOpen = false;	
	
	/**
	 * Worker that sends camera control commands; it is started only when the current camera has at
	 * least one option, and it is stopped by setting its kill flag and interrupting it, never
	 * reused after that.
	 */
	private ControlFunctionThread controlFunctionThread = null;
	/**
	 * Idle timeout in whole seconds, derived from the popup timeout in startTimer and read by the
	 * timer task.
	 */
	public int m_nTimeout = -1;
	/**
	 * Popup entry whose id matched the "ipCamPopupID" from the module data, found once in init;
	 * while it is non-null the popup bar, close message and idle timer are active.
	 */
	private TC_CoreModel.CameraPopupInfo cameraPopupInfo = null;

	/**
	 * Seconds counted since the last touch, static and guarded by the class lock so
	 * dispatchTouchEvent and the timer thread see the same value.
	 */
	public static int m_iCloseCount = 0;
	/**
	 * Single-thread scheduler for the idle timer; null means no timer is running, which lets
	 * startTimer create at most one.
	 */
	private ScheduledExecutorService m_timer = null;
	
	public IPCamSinglePageView()
	{
	}
	
	/**
	 * The constructor the module uses; the no-argument form leaves pMain null.
	 */
	public  IPCamSinglePageView(IPCamMainModule pMain)
	{
		this.pMain = pMain;
	}

	/**
	 * Clears the container and inflates a fresh single-page layout into it, then runs init; used
	 * on first creation and again on every configuration change so sizes follow the new
	 * orientation.
	 */
	private void populateViewForOrientation(LayoutInflater inflater, ViewGroup container) 
	{
		container.removeAllViewsInLayout();

		// inflate with a non-null root attaches the layout and returns that root, so mRoot ends up
		// being the container itself.
		mRoot = (View) inflater.inflate(R.layout.ipcam_module_single_page, container);
		init();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		isOptionOpen = false;
		
		// Wrapper frame whose listener returns true for every touch, so touches that no child
		// handles stop here instead of reaching views behind this fragment.
		FrameLayout frame = new FrameLayout(getActivity());
		frame.setOnTouchListener( new View.OnTouchListener() {
	        @SuppressLint("ClickableViewAccessibility")
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            return true;
	        }
	    });
		// The frame is returned as the fragment view, so onConfigurationChanged can later get it
		// back through getView and inflate into it again.
		populateViewForOrientation(inflater, frame);
		return frame;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		// Rebuilds the whole page for the new configuration; init calls clearAll, so the pages of
		// the previous adapter are removed before new ones are added.
		populateViewForOrientation(LayoutInflater.from(getActivity()),
				(ViewGroup) getView());
	}
	
	@Override
	public void updateView()
	{
		// Hands the page indicator to the status bar so it shows this fragment's page position
		// when the fragment is brought up again.
		TCApp.getStatusBar().setPageInfo(mLPageIndicator);
	}
	
	@Override
	public void dispatchTouchEvent(MotionEvent event)
	{
		log.print("[IPCamSinglePageView] dispatchTouchEvent");
		// Any touch restarts the idle count, so the popup timer measures seconds since the last
		// touch rather than since opening.
		synchronized (IPCamSinglePageView.class) {
			m_iCloseCount = 0;
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onDestroyView() 
	{
		log.print("[devuser] onDestroyView start");
		super.onDestroyView();
		// The timer stops first so its task cannot call pMain.quit while the views and pages are
		// being torn down.
		stopTimer();
		clearAll();

		// The control thread is stopped by its kill flag plus interrupt, which wakes it if it is
		// waiting; the reference is dropped so a later init starts a new one.
		if(controlFunctionThread != null)
		{
			controlFunctionThread.shouldKilledControlFunctionThread = true;
			controlFunctionThread.interrupt();
		}
		controlFunctionThread = null;

		log.print("[devuser] onDestroyView start");
	}	
	
	/**
	 * Removes every page fragment of the current adapter from the child fragment manager, one
	 * transaction per page, and then detaches the adapter. commitAllowingStateLoss lets it also
	 * run from onDestroyView, after state may already be saved.
	 */
	public void clearAll()
	{
		if(mViewPager != null)
		{
			MyPagerAdapter pagerAdapter = (MyPagerAdapter) mViewPager.getAdapter();
			if(pagerAdapter != null)
			{
				// getCount is read on each pass, but removing fragments does not change the
				// adapter's list, so each position is visited once.
				for( int i=0; i<pagerAdapter.getCount(); i++ )
				{
					Fragment fragment = pagerAdapter.getItem(i);
					FragmentManager fm = getChildFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.remove(fragment);
					ft.commitAllowingStateLoss();
				}				
			}
			// Clearing the adapter makes a second clearAll call find no adapter and do nothing.
			mViewPager.setAdapter(null);
		}
	}

	private void init() 
	{
		// Both orientations use the same formula, so the video area always has the same size for a
		// given screen width.
		if(TCApp.isOrientationLandscape())
		{
			mItemWidth = (TCApp.getWidth() * 580) / TCApp.REFERENCE_WIDTH; // 16:9  width:height  
			mItemHeight = (mItemWidth * 9) / 16;
		}
		else
		{
			mItemWidth = (TCApp.getWidth() * 580) / TCApp.REFERENCE_WIDTH; // 16:9  width:height  
			mItemHeight = (mItemWidth * 9) / 16;
		}
		
		log.print("mItemWidth :  "+mItemWidth);
		log.print("mItemHeight :  "+mItemHeight);
		
		// Stays -1 when the bundle has no popup id, and then no CameraPopupInfo is matched, so the
		// popup bar and idle timer stay off.
		int ipCamPopupId = -1;
		
		if( pMain.mData != null )
		{
			ipCamPopupId = pMain.mData.getInt("ipCamPopupID", -1 );

			log.print("[IPCamSinglePageView]pMain.mIndex : " + pMain.mIndex + ",  ipCamPopupID : " + ipCamPopupId
				+ ", pMain.getCamIndexFromSpecialCamId(ipCamPopupID) : " + pMain.getCamIndexFromPopupCamId(ipCamPopupId));

			// Only the first popup entry whose id equals the requested id is kept; with an empty
			// or null list cameraPopupInfo stays null.
			List<TC_CoreModel.CameraPopupInfo> cameraPopupInfoList = mCore.mDBParser.getCameraPopupList();
			if (cameraPopupInfoList != null && cameraPopupInfoList.size() > 0) {
				for (TC_CoreModel.CameraPopupInfo cameraPopupInfo : cameraPopupInfoList) {
					if (ipCamPopupId == cameraPopupInfo.id) {
						this.cameraPopupInfo = cameraPopupInfo;
						break;
					}
				}
			} else {
				log.print("[MQTT TCApp.getInstance().getTCCore().m_nSpecialCamID = -1;] cameraPopupInfoList null or size 0");
			}
		}

		// Must follow the size and popup lookup above, since the container heights use mItemHeight
		// and add a popup bar when isCameraPopup finds one.
		initContainerLayout();

		// Drops pages left from an earlier inflate before a new adapter is built for the fresh
		// ViewPager.
		clearAll();

		mViewPager = (ViewPager)mRoot.findViewById(R.id.ipcam_viewpager);
		if( mViewPager != null )
		{
			LayoutParams lp = mViewPager.getLayoutParams();
			if( lp != null )
			{
				lp.width = mItemWidth;
				lp.height = mItemHeight;
				mViewPager.setLayoutParams(lp);
			}
			
			List<Fragment> fragments = new ArrayList<Fragment>();
			// One IPCamSingleView per camera, indexed 0 to m_nCamTotCount-1; with a count of 0 the
			// pager gets an empty adapter.
			for( int j=0; j<pMain.m_nCamTotCount; j++ )
			{
				fragments.add(new IPCamSingleView(pMain, j));				
			}
			log.e("MSG_SINGLE_VIEW "+fragments.size());	
			
			// Child fragment manager, so the pages belong to this fragment and clearAll can remove
			// them from the same manager.
			MyPagerAdapter pagerAdapter = new MyPagerAdapter(getChildFragmentManager(), fragments);
			mViewPager.setAdapter(pagerAdapter);
			
			mLPageIndicator = makePageIndicator(mViewPager, false);
			mLPageIndicator.setOnPageChangeListener(pageChangeListener);

			TCApp.getStatusBar().setPageInfo(mLPageIndicator);
			// Opens on the camera the module was already showing; the indicator's listener is set
			// first, so this selection can reach onPageSelected.
			mViewPager.setCurrentItem(pMain.mIndex);

		}
		
		initFunction();
		initOption();

		initPopupLayout();

		View id_ipcam_module_ipcam_control_container = (View)mRoot.findViewById(R.id.id_ipcam_module_ipcam_control_container);
		if( id_ipcam_module_ipcam_control_container != null )
		{
			int width = mItemWidth;
			// Control bar height is 58 reference units of screen height, the same unit used for
			// the popup bar and the option buttons.
			int height = (TCApp.getHeight() * 58) / TCApp.REFERENCE_HEIGHT; 
			
			ViewGroup.LayoutParams lp = id_ipcam_module_ipcam_control_container.getLayoutParams();
			if( lp != null )
			{
				lp.width = width;
				lp.height = height;
				
				id_ipcam_module_ipcam_control_container.setLayoutParams(lp);
			}
			 
			 id_ipcam_module_ipcam_control_close = id_ipcam_module_ipcam_control_container.findViewById(R.id.id_ipcam_module_ipcam_control_close);
			 if( id_ipcam_module_ipcam_control_close != null )
			 {				
				 int size;
				 int widthSize = (TCApp.getWidth() * 58) / TCApp.REFERENCE_WIDTH; 
				 int heightSize = (TCApp.getHeight() * 58) / TCApp.REFERENCE_HEIGHT; 
				 // Square side: the larger of the two scaled sizes, except when the screen is over
				 // a 2x ratio, where the height-based size is kept. For example widthSize 70 and
				 // heightSize 60 give 70 normally and 60 on an over-2x screen.
				 if( widthSize < heightSize )
				 {
					 size = heightSize; 
				 }
				 else if( TCApp.isOverRatio2X() )
				 {
					 size = heightSize;
				 }
				 else
				 {
					 size = widthSize;
				 }
				 
				 LayoutParams lpSize = id_ipcam_module_ipcam_control_close.getLayoutParams();
				 if( lpSize != null )
				 {
					 lpSize.width = size;
					 lpSize.height = size;
					 
					 id_ipcam_module_ipcam_control_close.setLayoutParams(lpSize);
				 }
				 // Tells the server the popup is closed (only when a popup entry was matched)
				 // before quitting the module.
				 id_ipcam_module_ipcam_control_close.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) 
					{
						sendMessagePopupClose();
						mCore.PlayHapticBeep();
						pMain.quit();	
					}
				});
			 }
			 
			 id_ipcam_module_ipcam_control_list = (ImageButton)id_ipcam_module_ipcam_control_container.findViewById(R.id.id_ipcam_module_ipcam_control_list);
			 if( id_ipcam_module_ipcam_control_list != null )
			 {				 
				 int size;
				 int widthSize = (TCApp.getWidth() * 58) / TCApp.REFERENCE_WIDTH; 
				 int heightSize = (TCApp.getHeight() * 58) / TCApp.REFERENCE_HEIGHT; 
				 if( widthSize < heightSize )
				 {
					 size = heightSize; 
				 }
				 else if( TCApp.isOverRatio2X() )
				 {
					 size = heightSize;
				 }
				 else
				 {
					 size = widthSize;
				 }
				 
				 LayoutParams lpSize = id_ipcam_module_ipcam_control_list.getLayoutParams();
				 if( lpSize != null )
				 {
					 lpSize.width = size;
					 lpSize.height = size;
					 
					 id_ipcam_module_ipcam_control_list.setLayoutParams(lpSize);
				 }
				 // The camera list button is hidden when there is only one camera.
				 if(pMain.m_nCamTotCount <=1)
				 	 id_ipcam_module_ipcam_control_list.setVisibility(View.GONE);
				 
				 id_ipcam_module_ipcam_control_list.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) 
					{
						mCore.PlayHapticBeep();
						pMain.SetUiTimer(803,10,null);
					}
				});				
			 }
	 
			 id_ipcam_module_ipcam_control_option = id_ipcam_module_ipcam_control_container.findViewById(R.id.id_ipcam_module_ipcam_control_option);
			 if( id_ipcam_module_ipcam_control_option != null )
			 {
				 width = (TCApp.getWidth() * 58) / TCApp.REFERENCE_WIDTH; 
				 height = (TCApp.getHeight() * 58) / TCApp.REFERENCE_HEIGHT; 
				 LayoutParams lpSize = id_ipcam_module_ipcam_control_option.getLayoutParams();
				 if( lpSize != null )
				 {
					 lpSize.width = width;
					 lpSize.height = height;
					 
					 id_ipcam_module_ipcam_control_option.setLayoutParams(lpSize);
				 }
				 id_ipcam_module_ipcam_control_option.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) 
					{
						// Each tap flips the state and swaps the button image; initOption then
						// shows or hides the option panels to match.
						isOptionOpen = !isOptionOpen;
						
						if( isOptionOpen )
						{
							id_ipcam_module_ipcam_control_option.setBackgroundResource(R.drawable.selector_btn_op_close);
						}
						else
						{
							id_ipcam_module_ipcam_control_option.setBackgroundResource(R.drawable.selector_btn_op_open);
						}						
						mCore.PlayHapticBeep();
						// initOption also re-sets every touch listener and the advanced list
						// adapter, which is harmless because each listener reads
						// controlFunctionThread when touched.
						initOption();
					}
				});
				 
				 // Without any option on the current camera there is nothing to control, so the
				 // thread is stopped and the option button hidden; onPageSelected repeats this
				 // check for each camera.
				 if(isAnyOptions() == false)
				 {
						if(controlFunctionThread!=null )
						{
							controlFunctionThread.shouldKilledControlFunctionThread = true;
							controlFunctionThread.interrupt();						
						}
						
						controlFunctionThread = null;
						isOptionOpen = false;
						id_ipcam_module_ipcam_control_option.setVisibility(View.INVISIBLE);
				 }
				 else
				 {
					 // Starts the control thread only if none is running, so reopening the view
					 // with options keeps a single worker.
					 if(controlFunctionThread == null)
					 {
						 controlFunctionThread = new ControlFunctionThread(pMain);
						 controlFunctionThread.start();
					 }					 
					 id_ipcam_module_ipcam_control_option.setVisibility(View.VISIBLE);
				 }
			 }
	 
			 id_ipcam_module_ipcam_control_title = (TextView)id_ipcam_module_ipcam_control_container.findViewById(R.id.id_ipcam_module_ipcam_control_title);
			 if( id_ipcam_module_ipcam_control_title != null )
			 { 
				 height = (TCApp.getHeight() * 58) / TCApp.REFERENCE_HEIGHT; 
				 
				 LayoutParams lpSize = id_ipcam_module_ipcam_control_title.getLayoutParams();
				 if( lpSize != null )
				 {
					 // Title height is 70% of the bar height, e.g. a 58-pixel bar gives (int)40.6
					 // = 40.
					 lpSize.height = (int) (height * 0.7);
				 }
	
				 id_ipcam_module_ipcam_control_title.setTypeface(mFontNormal);
				 CCamData pCamData = pMain.getCamData( pMain.mIndex );
				 if(pCamData!=null)
				 {
					String titleText = pCamData.m_strLabelName;
					id_ipcam_module_ipcam_control_title.setText(titleText);
				 }
			 }
		}
	}
	
	/**
	 * Returns the visible popup entry for the current camera when this module was opened for a
	 * popup and that entry has at least one macro; otherwise null. Callers use it to add the popup
	 * bar height and to fill the macro buttons.
	 */
	private CameraPopupInfo isCameraPopup() {
		if (cameraPopupInfo != null) {
			ITCData.CCamData pCamData = pMain.getCamData( pMain.mIndex );
            TC_CoreModel.CameraPopupInfo cameraPopupInfoTemp =
                    mCore.mDBParser.getCameraPopupNotHiddenInfo(pCamData.m_nCamID);
			// Requiring a non-empty funcs list keeps initPopupLayout's funcs.get(0) in range.
			if (cameraPopupInfoTemp != null && cameraPopupInfoTemp.cmds.funcs.size() > 0) {
				return cameraPopupInfoTemp;
			}
		}
		return null;
	}
	
	private void initContainerLayout()
	{

		View id_ipcam_module_single_container = (View)mRoot.findViewById(R.id.id_ipcam_module_single_container);
		if( id_ipcam_module_single_container != null )
		{
			int width;
			int height;
			 // Landscape uses the full screen width and the exact content height: control bar +
			 // video + a 4-unit gap, plus one more bar for popups. With the screen at the
			 // reference height and a 326-pixel video: 58 + 326 + 4 = 388, or 446 with a popup.
			 if(TCApp.isOrientationLandscape()) 
			 {
				 width = TCApp.getWidth();
				 height = 
						(( TCApp.getHeight() * 58) / TCApp.REFERENCE_HEIGHT) + mItemHeight + 
					 	(( TCApp.getHeight() * 4) / TCApp.REFERENCE_HEIGHT);

				 if (isCameraPopup() != null) {
					 height += (( TCApp.getHeight() * 58) / TCApp.REFERENCE_HEIGHT);
				 }
			 }
			 else
			 {
				 // Portrait keeps the video width and lets the height fill the parent.
				 width = mItemWidth;
				 height = ViewGroup.LayoutParams.MATCH_PARENT;
			 }	
			
			LayoutParams lp = id_ipcam_module_single_container.getLayoutParams();
			// With no layout params yet, new ones are created and set; existing ones are changed
			// in place.
			if( lp == null )
			{
				lp = new LayoutParams(width, height);
				
				id_ipcam_module_single_container.setLayoutParams(lp);
			}
			else
			{
				lp.width = width;
				lp.height = height;
			}			
		}
		
		View id_ipcam_module_ipcam_container = (View)mRoot.findViewById(R.id.id_ipcam_module_ipcam_container);
		if( id_ipcam_module_ipcam_container != null )
		{
			int width = mItemWidth;
			// Same content height as the landscape container above, but always at the video width.
			int height = 
				(( TCApp.getHeight() * 58) / TCApp.REFERENCE_HEIGHT) + mItemHeight + 
			 	(( TCApp.getHeight() * 4) / TCApp.REFERENCE_HEIGHT);

			if (isCameraPopup() != null) {
				height += (( TCApp.getHeight() * 58) / TCApp.REFERENCE_HEIGHT);
			}
			LayoutParams lp = id_ipcam_module_ipcam_container.getLayoutParams();
			if( lp != null )
			{
				lp.width = width;
				lp.height = height;
				
				id_ipcam_module_ipcam_container.setLayoutParams(lp);
			}			
		}

	}
	
	private void initPopupLayout()
	{
		// Fills and shows the popup macro bar when isCameraPopup finds an entry for the current
		// camera, and hides it otherwise; then starts or stops the idle timer.
		View id_ipcam_module_ipcam_popup_container = (View)mRoot.findViewById(R.id.id_ipcam_module_ipcam_popup_container);
		CameraPopupInfo cameraPopupInfoTemp = isCameraPopup();

		if( cameraPopupInfoTemp != null) {
			log.i("[MQTT IPCamSinglePageView] popup macro setting");

			if( id_ipcam_module_ipcam_popup_container != null )
			{
				id_ipcam_module_ipcam_popup_container.setVisibility(View.VISIBLE);
				int width = mItemWidth;
				int height = 
					 	(( TCApp.getHeight() * 58) / TCApp.REFERENCE_HEIGHT);
				
				LayoutParams lp = id_ipcam_module_ipcam_popup_container.getLayoutParams();
				if( lp != null )
				{
					lp.width = width;
					lp.height = height;
					
					id_ipcam_module_ipcam_popup_container.setLayoutParams(lp);
				}

				log.i("[MQTT IPCamSinglePageView] cameraPopupInfo.cmds.funcs value");
				for (String fun : cameraPopupInfoTemp.cmds.funcs) {
					log.i("[MQTT IPCamSinglePageView] fun : " + fun);
				}
				final int popup_id = cameraPopupInfoTemp.id;

				TextView id_ipcam_module_ipcam_popup_macro1 = (TextView)id_ipcam_module_ipcam_popup_container.findViewById(R.id.id_ipcam_module_ipcam_popup_macro1);
				{
					id_ipcam_module_ipcam_popup_macro1.setTypeface(mFontNormal);
					// Text height in pixels is half the bar height, e.g. 29 px for a 58-pixel bar.
					int textSize = (int) (height*0.5);
					id_ipcam_module_ipcam_popup_macro1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
					// The first macro is always present here, because isCameraPopup returns only
					// entries with at least one func.
					id_ipcam_module_ipcam_popup_macro1.setText(cameraPopupInfoTemp.cmds.funcs.get(0));
					id_ipcam_module_ipcam_popup_macro1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mCore.PlayHapticBeep();
							log.i("[MQTT Change onPageSelected po] macro1 -> popup_id : "+popup_id);
							sendMessagePopupAction(popup_id, 0);
						}
					});
				}

				TextView id_ipcam_module_ipcam_popup_macro2 = (TextView)id_ipcam_module_ipcam_popup_container.findViewById(R.id.id_ipcam_module_ipcam_popup_macro2);
				// The second macro button appears only when the entry has a second func; any funcs
				// past the second get no button.
				if(cameraPopupInfoTemp.cmds.funcs.size() > 1)
				{
					id_ipcam_module_ipcam_popup_macro2.setVisibility(View.VISIBLE);
					id_ipcam_module_ipcam_popup_macro2.setTypeface(mFontNormal);
					int textSize = (int) (height*0.5);
					id_ipcam_module_ipcam_popup_macro2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
					id_ipcam_module_ipcam_popup_macro2.setText(cameraPopupInfoTemp.cmds.funcs.get(1));
					id_ipcam_module_ipcam_popup_macro2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mCore.PlayHapticBeep();
							log.i("[MQTT IPCamSinglePageView] macro2 -> popup_id : "+popup_id);
							sendMessagePopupAction(popup_id, 1);
						}
					});
				}
				else
				{
					id_ipcam_module_ipcam_popup_macro2.setVisibility(View.GONE);
                }
			}
		}
		else
		{
			if( id_ipcam_module_ipcam_popup_container != null )
			{
				id_ipcam_module_ipcam_popup_container.setVisibility(View.GONE);
			}
		}

		// The timer depends on the popup matched at init, not on the current camera, so it keeps
		// running after paging to a camera without a popup; each call restarts the idle count.
		if (cameraPopupInfo != null) {
			startTimer(cameraPopupInfo.cmds.timeout);
		} else {
			stopTimer();
		}
	}



	/**
	 * Sizes the option panels and their buttons, attaches the press-and-hold handlers and the
	 * advanced list adapter, and sets each panel visible only when isOptionOpen is true and the
	 * current camera has that kind of option. Every panel is first made invisible, so closing the
	 * options hides them all.
	 */
	public void initOption()
	{
		View id_ipcam_module_option_group = (View)mRoot.findViewById(R.id.id_ipcam_module_option_group);
		if( id_ipcam_module_option_group != null )
		{
			int group_width = mItemWidth;
			int group_height =  
				(( TCApp.getHeight() * 58) / TCApp.REFERENCE_HEIGHT) + mItemHeight + 
			 	(( TCApp.getHeight() * 4) / TCApp.REFERENCE_HEIGHT);

			 // The group gets half of the height left between the main bar and the content, e.g.
			 // (900 - 388)/2 = 256 for a 900-pixel main bar.
			 group_height = (TCApp.getMainBarHeight()-group_height)/2;
			 
			LayoutParams lp = id_ipcam_module_option_group.getLayoutParams();
			if( lp != null )
			{
				lp.width = group_width;
				lp.height = group_height;
				
				id_ipcam_module_option_group.setLayoutParams(lp);
			}			
		}
		
		TextView id_ipcam_module_option_pantilt_name = (TextView)mRoot.findViewById(R.id.id_ipcam_module_option_pantilt_name);
		if( id_ipcam_module_option_pantilt_name != null )
		{
			int width = (TCApp.getWidth() * 58) / TCApp.REFERENCE_WIDTH; 
			int height = (TCApp.getHeight() * 58) / TCApp.REFERENCE_HEIGHT; 
			
			LayoutParams lp = id_ipcam_module_option_pantilt_name.getLayoutParams();
			// New params get the full 58-unit height; existing ones get 70% of it, matching the
			// title label.
			if( lp == null )
			{
				lp = new LayoutParams(width, height);
				
				id_ipcam_module_option_pantilt_name.setLayoutParams(lp);
			}
			else
			{
				lp.width = width;
				lp.height = (int) (height*0.7);
			}
			
			id_ipcam_module_option_pantilt_name.setTypeface(mFontNormal);
			String strName = "Move";
			id_ipcam_module_option_pantilt_name.setText(strName);
		}		
		TextView id_ipcam_module_option_focus_name = (TextView)mRoot.findViewById(R.id.id_ipcam_module_option_focus_name);
		if( id_ipcam_module_option_focus_name != null )
		{
			int width = (TCApp.getWidth() * 58) / TCApp.REFERENCE_WIDTH; 
			int height = (TCApp.getHeight() * 58) / TCApp.REFERENCE_HEIGHT; 
			
			LayoutParams lp = id_ipcam_module_option_focus_name.getLayoutParams();
			if( lp == null )
			{
				lp = new LayoutParams(width, height);
				
				id_ipcam_module_option_focus_name.setLayoutParams(lp);
			}
			else
			{
				lp.width = width;
				lp.height = (int) (height*0.7);
			}
			
			id_ipcam_module_option_focus_name.setTypeface(mFontNormal);
			String strName = "Focus";
			id_ipcam_module_option_focus_name.setText(strName);
		}		
		TextView id_ipcam_module_option_zoom_name = (TextView)mRoot.findViewById(R.id.id_ipcam_module_option_zoom_name);
		if( id_ipcam_module_option_zoom_name != null )
		{
			int width = (TCApp.getWidth() * 58) / TCApp.REFERENCE_WIDTH; 
			int height = (TCApp.getHeight() * 58) / TCApp.REFERENCE_HEIGHT; 
			
			LayoutParams lp = id_ipcam_module_option_zoom_name.getLayoutParams();
			if( lp == null )
			{
				lp = new LayoutParams(width, height);
				
				id_ipcam_module_option_zoom_name.setLayoutParams(lp);
			}
			else
			{
				lp.width = width;
				lp.height = (int) (height*0.7);
			}
			
			id_ipcam_module_option_zoom_name.setTypeface(mFontNormal);
			String strName = "Zoom";
			id_ipcam_module_option_zoom_name.setText(strName);
		}

		View id_ipcam_module_option_pantilt_left = (View)mRoot.findViewById(R.id.id_ipcam_module_option_pantilt_left);
		if( id_ipcam_module_option_pantilt_left != null )
		{
			int width = (TCApp.getWidth() * 58) / TCApp.REFERENCE_WIDTH; 
			int height = (TCApp.getHeight() * 58) / TCApp.REFERENCE_HEIGHT; 
			LayoutParams lp = id_ipcam_module_option_pantilt_left.getLayoutParams();
			if( lp == null )
			{
				lp = new LayoutParams(width, height);
				
				id_ipcam_module_option_pantilt_left.setLayoutParams(lp);
			}
			else
			{
				lp.width = width;
				lp.height = height;
			}
			// Press starts a continuous left pan on the current camera; release or cancel stops
			// it. The same pattern holds for every direction, zoom and focus button below.
			id_ipcam_module_option_pantilt_left.setOnTouchListener(new OnTouchListener() 
			{	                
	            @SuppressLint("ClickableViewAccessibility")
				@Override
	            public boolean onTouch(final View view, MotionEvent event) {
	            	
	            	log.print("pantilt_left event.getAction() : " + event.getAction());

	            	// ACTION_CANCEL is handled like ACTION_UP so a gesture taken away by a parent
	            	// still stops the motion.
	            	switch( event.getAction() )
	            	{	            	
		            	case MotionEvent.ACTION_DOWN:
		            	{	    	            
		            		if(controlFunctionThread!=null)
		            		{
		            			mCore.PlayHapticBeep();
		            			 controlFunctionThread.panLeft(pMain.mIndex, true);
		            		}
		            		break;
		            	}
		            	
		            	case MotionEvent.ACTION_CANCEL:
		            	case MotionEvent.ACTION_UP:
		            	{
		            		if(controlFunctionThread!=null)
		            		{
		            			controlFunctionThread.cancelContinue();
		            		}	
		            		break;
		            	}
		            	default:
		            		break;
	            	}
					// Returning true for ACTION_DOWN is what makes Android deliver the later
					// ACTION_UP or ACTION_CANCEL to this listener.
					return true;
				}});			
			
		}
		View id_ipcam_module_option_pantilt_right = (View)mRoot.findViewById(R.id.id_ipcam_module_option_pantilt_right);
		if( id_ipcam_module_option_pantilt_right != null )
		{
			int width = (TCApp.getWidth() * 58) / TCApp.REFERENCE_WIDTH; 
			int height = (TCApp.getHeight() * 58) / TCApp.REFERENCE_HEIGHT; 
			LayoutParams lp = id_ipcam_module_option_pantilt_right.getLayoutParams();
			if( lp == null )
			{
				lp = new LayoutParams(width, height);
				
				id_ipcam_module_option_pantilt_right.setLayoutParams(lp);
			}
			else
			{
				lp.width = width;
				lp.height = height;
			}
			id_ipcam_module_option_pantilt_right.setOnTouchListener(new OnTouchListener() 
			{	                
				@SuppressLint("ClickableViewAccessibility")
				@Override
	            public boolean onTouch(final View view, MotionEvent event) {
	            	
	            	log.print("pantilt_right event.getAction() : " + event.getAction());

	            	switch( event.getAction() )
	            	{	            	
		            	case MotionEvent.ACTION_DOWN:
		            	{	    	            
		            		if(controlFunctionThread!=null)
		            		{
		            			mCore.PlayHapticBeep();
		            			 controlFunctionThread.panRight(pMain.mIndex, true);
		            		}
		            		break;
		            	}
		            	
		            	case MotionEvent.ACTION_CANCEL:
		            	case MotionEvent.ACTION_UP:
		            	{
		            		if(controlFunctionThread!=null)
		            		{
		            			controlFunctionThread.cancelContinue();
		            		}	
		            		break;
		            	}
		            	default:
		            		break;
	            	}
					return true;
				}});			
			
		}
		View id_ipcam_module_option_pantilt_up = (View)mRoot.findViewById(R.id.id_ipcam_module_option_pantilt_up);
		if( id_ipcam_module_option_pantilt_up != null )
		{
			int width = (TCApp.getWidth() * 58) / TCApp.REFERENCE_WIDTH; 
			int height = (TCApp.getHeight() * 58) / TCApp.REFERENCE_HEIGHT; 
			LayoutParams lp = id_ipcam_module_option_pantilt_up.getLayoutParams();
			if( lp == null )
			{
				lp = new LayoutParams(width, height);
				
				id_ipcam_module_option_pantilt_up.setLayoutParams(lp);
			}
			else
			{
				lp.width = width;
				lp.height = height;
			}

			id_ipcam_module_option_pantilt_up.setOnTouchListener(new OnTouchListener() 
			{	                
				@SuppressLint("ClickableViewAccessibility")
				@Override
	            public boolean onTouch(final View view, MotionEvent event) {
	            	
	            	log.print("pantilt_up event.getAction() : " + event.getAction());

	            	switch( event.getAction() )
	            	{	            	
		            	case MotionEvent.ACTION_DOWN:
		            	{	    	            
		            		if(controlFunctionThread!=null)
		            		{
		            			mCore.PlayHapticBeep();
		            			 controlFunctionThread.tiltUp(pMain.mIndex, true);
		            		}
		            		break;
		            	}
		            	
		            	case MotionEvent.ACTION_CANCEL:
		            	case MotionEvent.ACTION_UP:
		            	{
		            		if(controlFunctionThread!=null)
		            		{
		            			controlFunctionThread.cancelContinue();
		            		}	
		            		break;
		            	}
		            	default:
		            		break;
	            	}
					return true;
				}});			
			
		}

		View id_ipcam_module_option_pantilt_dn = (View)mRoot.findViewById(R.id.id_ipcam_module_option_pantilt_dn);
		if( id_ipcam_module_option_pantilt_up != null )
		{
			int width = (TCApp.getWidth() * 58) / TCApp.REFERENCE_WIDTH; 
			int height = (TCApp.getHeight() * 58) / TCApp.REFERENCE_HEIGHT; 
			LayoutParams lp = id_ipcam_module_option_pantilt_dn.getLayoutParams();
			if( lp == null )
			{
				lp = new LayoutParams(width, height);
				
				id_ipcam_module_option_pantilt_dn.setLayoutParams(lp);
			}
			else
			{
				lp.width = width;
				lp.height = height;
			}

			id_ipcam_module_option_pantilt_dn.setOnTouchListener(new OnTouchListener() 
			{	                
	            @SuppressLint("ClickableViewAccessibility")
				@Override
	            public boolean onTouch(final View view, MotionEvent event) {
	            	
	            	log.print("pantilt_dn event.getAction() : " + event.getAction());

	            	switch( event.getAction() )
	            	{	            	
		            	case MotionEvent.ACTION_DOWN:
		            	{	    	            
		            		if(controlFunctionThread!=null)
		            		{
		            			mCore.PlayHapticBeep();
		            			 controlFunctionThread.tiltDown(pMain.mIndex, true);
		            		}
		            		break;
		            	}
		            	
		            	case MotionEvent.ACTION_CANCEL:
		            	case MotionEvent.ACTION_UP:
		            	{
		            		if(controlFunctionThread!=null)
		            		{
		            			controlFunctionThread.cancelContinue();
		            		}	
		            		break;
		            	}
		            	default:
		            		break;
	            	}
					return true;
				}});			
			
		}
		
		View id_ipcam_module_option_left = (View)mRoot.findViewById(R.id.id_ipcam_module_option_left);
		if( id_ipcam_module_option_left != null )
		{
			// Side panels are 220 reference units wide and as tall as the control bar plus the
			// video plus 1 dp.
			int width = (int) ( TCApp.getWidth() * 220.0 / TCApp.REFERENCE_WIDTH); 
			int height = (int) ( (TCApp.getHeight() * 58) / TCApp.REFERENCE_HEIGHT + mItemHeight +  ClassCommon.dpChangeToPx(1));
			LayoutParams lp = id_ipcam_module_option_left.getLayoutParams();
			if( lp == null )
			{
				lp = new LayoutParams(width, height);
				
				id_ipcam_module_option_left.setLayoutParams(lp);
			}
			else
			{
				lp.width = width;
				lp.height = height;
			}
		}
		
		View id_ipcam_module_option_right = (View)mRoot.findViewById(R.id.id_ipcam_module_option_right);
		if( id_ipcam_module_option_right != null )
		{
			int width = (int) ( TCApp.getWidth() * 220.0/ TCApp.REFERENCE_WIDTH); 
			int height = (int) ( (TCApp.getHeight() * 58) / TCApp.REFERENCE_HEIGHT + mItemHeight +  ClassCommon.dpChangeToPx(1));
			
			LayoutParams lp = id_ipcam_module_option_right.getLayoutParams();
			if( lp == null )
			{
				lp = new LayoutParams(width, height);
				
				id_ipcam_module_option_right.setLayoutParams(lp);
			}
			else
			{
				lp.width = width;
				lp.height = height;
			}
		}

		id_ipcam_module_option_advanced = (ListView)mRoot.findViewById(R.id.id_ipcam_module_option_advanced);
		if( id_ipcam_module_option_advanced != null )
		{
			id_ipcam_module_option_advanced.setAdapter(mFunctionAdapter);
			id_ipcam_module_option_advanced.setDivider(null);	
			id_ipcam_module_option_advanced.setSelector(R.color.transparency);
			
			id_ipcam_module_option_advanced.setVisibility(View.INVISIBLE);		
			
			// The advanced list appears for option types 5 or 8, or when the camera has any of
			// these function ids, the same ids initFunction turns into the extra entries.
			int[] functionList = {5378, 8198, 4098};
			if((isAnyOption(5) || isAnyOption(8) || isFunctionList(functionList)) && isOptionOpen ) 
			{
				id_ipcam_module_option_advanced.setVisibility(View.VISIBLE);
			}
		}
	
		View id_ipcam_module_option_focus = (View)mRoot.findViewById(R.id.id_ipcam_module_option_focus);
		if( id_ipcam_module_option_focus != null )
		{
			// Focus panel needs option type 3, pan/tilt type 1 and zoom type 2.
			id_ipcam_module_option_focus.setVisibility(View.INVISIBLE);
			
			if(isAnyOption(3) && isOptionOpen )
			{
				id_ipcam_module_option_focus.setVisibility(View.VISIBLE);
			}

			View id_ipcam_module_option_focus_dn = (View)mRoot.findViewById(R.id.id_ipcam_module_option_focus_dn);
			id_ipcam_module_option_focus_dn.setOnTouchListener(new OnTouchListener() 
			{	                
				@SuppressLint("ClickableViewAccessibility")
				@Override
	            public boolean onTouch(final View view, MotionEvent event) {
	            	
	            	log.print("focus_dn event.getAction() : " + event.getAction());

	            	switch( event.getAction() )
	            	{	            	
		            	case MotionEvent.ACTION_DOWN:
		            	{	    	            
		            		if(controlFunctionThread!=null)
		            		{
		            			mCore.PlayHapticBeep();
		            			 controlFunctionThread.focusOut(pMain.mIndex, true);
		            		}
		            		break;
		            	}
		            	
		            	case MotionEvent.ACTION_CANCEL:
		            	case MotionEvent.ACTION_UP:
		            	{
		            		if(controlFunctionThread!=null)
		            		{
		            			controlFunctionThread.cancelContinue();
		            		}
		            		break;
		            	}
		            	default:
		            		break;
	            	}
					return true;
				}});			
			
			View id_ipcam_module_option_focus_up = (View)mRoot.findViewById(R.id.id_ipcam_module_option_focus_up);
			id_ipcam_module_option_focus_up.setOnTouchListener(new OnTouchListener() 
			{	                
				@SuppressLint("ClickableViewAccessibility")
				@Override
	            public boolean onTouch(final View view, MotionEvent event) {
	            	
	            	log.print("focus_up event.getAction() : " + event.getAction());

	            	switch( event.getAction() )
	            	{	            	
		            	case MotionEvent.ACTION_DOWN:
		            	{	    	            
		            		if(controlFunctionThread!=null)
		            		{
		            			mCore.PlayHapticBeep();
		            			 controlFunctionThread.focusIn(pMain.mIndex, true);
		            		}
		            		break;
		            	}
		            	
		            	case MotionEvent.ACTION_CANCEL:
		            	case MotionEvent.ACTION_UP:
		            	{
		            		if(controlFunctionThread!=null)
		            		{
		            			controlFunctionThread.cancelContinue();
		            		}
		            		break;
		            	}
		            	default:
		            		break;
	            	}
					return true;
				}});			
			
		}
		
		View id_ipcam_module_option_pantilt = (View)mRoot.findViewById(R.id.id_ipcam_module_option_pantilt);
		// Unlike the other panels, this one is looked up without a null check.
		id_ipcam_module_option_pantilt.setVisibility(View.INVISIBLE);
		
		if(isAnyOption(1) && isOptionOpen ) 
		{
			id_ipcam_module_option_pantilt.setVisibility(View.VISIBLE);
		}
		
		View id_ipcam_module_option_zoom = (View)mRoot.findViewById(R.id.id_ipcam_module_option_zoom);
		if( id_ipcam_module_option_zoom != null )
		{
			id_ipcam_module_option_zoom.setVisibility(View.INVISIBLE);
			
			if(isAnyOption(2) && isOptionOpen )
			{
				id_ipcam_module_option_zoom.setVisibility(View.VISIBLE);
			}
			
			View id_ipcam_module_option_zoom_dn = (View)mRoot.findViewById(R.id.id_ipcam_module_option_zoom_dn);
			id_ipcam_module_option_zoom_dn.setOnTouchListener(new OnTouchListener() 
			{	                
				@SuppressLint("ClickableViewAccessibility")
				@Override
	            public boolean onTouch(final View view, MotionEvent event) {
	            	
	            	log.print("zoom_dn event.getAction() : " + event.getAction());

	            	switch( event.getAction() )
	            	{	            	
		            	case MotionEvent.ACTION_DOWN:
		            	{	    	            
		            		if(controlFunctionThread!=null)
		            		{
		            			mCore.PlayHapticBeep();
		            			 controlFunctionThread.zoomOut(pMain.mIndex, true);
		            		}
		            		break;
		            	}
		            	
		            	case MotionEvent.ACTION_CANCEL:
		            	case MotionEvent.ACTION_UP:
		            	{
		            		if(controlFunctionThread!=null)
		            		{
		            			controlFunctionThread.cancelContinue();
		            		}
		            		break;
		            	}
		            	default:
		            		break;
	            	}
					return true;
				}});			
			
			View id_ipcam_module_option_zoom_up = (View)mRoot.findViewById(R.id.id_ipcam_module_option_zoom_up);
			id_ipcam_module_option_zoom_up.setOnTouchListener(new OnTouchListener() 
			{	                
				@SuppressLint("ClickableViewAccessibility")
				@Override
	            public boolean onTouch(final View view, MotionEvent event) {
	            	
	            	log.print("zoom_up event.getAction() : " + event.getAction());

	            	switch( event.getAction() )
	            	{	            	
		            	case MotionEvent.ACTION_DOWN:
		            	{	    	            
		            		if(controlFunctionThread!=null)
		            		{
		            			mCore.PlayHapticBeep();
		            			 controlFunctionThread.zoomIn(pMain.mIndex, true);
		            		}
		            		break;
		            	}
		            	
		            	case MotionEvent.ACTION_CANCEL:
		            	case MotionEvent.ACTION_UP:
		            	{
		            		if(controlFunctionThread!=null)
		            		{
		            			controlFunctionThread.cancelContinue();
		            		}
		            		break;
		            	}
		            	default:
		            		break;
	            	}
					return true;
				}});			
			
		}
	}
	
	/**
	 * Runs an advanced list entry: the three negative pseudo ids map to the extra commands, and
	 * any other id is sent as a preset for the current camera. Nothing happens while there is no
	 * control thread, i.e. when the camera has no options.
	 */
	public void setFunction(FunctionListItem functionItem)
	{
		if(controlFunctionThread!=null && functionItem != null )
		{
			mCore.PlayHapticBeep();
			
			log.print("advanced FunctionId : "+functionItem.getFunctionId());
			
			if(functionItem.getFunctionId() == FUNC_MOVE_EX)
			{
				log.print("advanced FUNC_MOVE_EX");
				controlFunctionThread.moveExtra(pMain.mIndex);				
			}
			else if(functionItem.getFunctionId() == FUNC_ZOOM_EX)
			{
				log.print("advanced FUNC_ZOOM_EX");
				controlFunctionThread.zoomExtra(pMain.mIndex);				
			}
			else if(functionItem.getFunctionId() == FUNC_FOCUS_EX)
			{
				log.print("advanced FUNC_FOCUS_EX");
				controlFunctionThread.focusExtra(pMain.mIndex);				
			}
			else
			{
		        // Ids from the two pArrFunc ranges added by initFunction arrive here as their own
		        // function ids.
		        controlFunctionThread.presetApply(pMain.mIndex, functionItem.getFunctionId());
			}
		}
	}
	
	/**
	 * Swiping to another camera redoes everything that depends on the current camera: options
	 * closed, control thread started or stopped, then container, function list, option panels and
	 * popup bar rebuilt and the title updated.
	 */
	private OnPageChangeListener pageChangeListener = new OnPageChangeListener() 
	{
		@Override
		public void onPageSelected(int position) 
		{
			log.print("PageChange onPageSelected position : " + position);
			// Must come first: every helper below reads the camera through pMain.mIndex.
			pMain.mIndex = position;
			
			if( id_ipcam_module_ipcam_control_option != null )
			{
				// Each camera starts with its options closed, so panels of the previous camera are
				// not left open.
				isOptionOpen = false;
				id_ipcam_module_ipcam_control_option.setBackgroundResource(R.drawable.selector_btn_op_open);
				
				if(isAnyOptions() == false)
				{
					if(controlFunctionThread!=null)
					{
						controlFunctionThread.shouldKilledControlFunctionThread = true;
						controlFunctionThread.interrupt();						
					}
					
					controlFunctionThread = null;
					
					id_ipcam_module_ipcam_control_option.setVisibility(View.INVISIBLE);
				}
				else
				{
					if(controlFunctionThread==null)
					{
						controlFunctionThread = new ControlFunctionThread(pMain);
						controlFunctionThread.start();
					}
					id_ipcam_module_ipcam_control_option.setVisibility(View.VISIBLE);
				}
			}

			// Same order as init: initFunction builds the new adapter before initOption attaches
			// it to the list.
			initContainerLayout();
			
			initFunction();
			
			initOption();

			initPopupLayout();

			if( id_ipcam_module_ipcam_control_title != null )
			{
				CCamData pCamData = pMain.getCamData( pMain.mIndex );
				 if(pCamData!=null)
				 {
					String titleText = pCamData.m_strLabelName;
					id_ipcam_module_ipcam_control_title.setText(titleText);
				 }
			}
		}

		// Only logs the scroll state; no state changes here.
		@Override
		public void onPageScrollStateChanged(int state) 
		{ 
			log.print("PageChange onPageScrollStateChanged state : " + state);
			
			switch(state)
			{
				case ViewPager.SCROLL_STATE_DRAGGING :
				{
					log.print("PageChange ViewPager.SCROLL_STATE_DRAGGING");
					break;
				}
				
				case ViewPager.SCROLL_STATE_SETTLING :
				{
					log.print("PageChange ViewPager.SCROLL_STATE_SETTLING");
					break;
				}

				case ViewPager.SCROLL_STATE_IDLE :
				{
					log.print("PageChange ViewPager.SCROLL_STATE_IDLE");
					break;
				}

				default :
				{
					break;
				}
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
		{ 
			log.print("PageChange onPageScrolled position : " + position);
			
		}
	};	
	
	/**
	 * Builds a new advanced list for the current camera: the extra focus, move and zoom entries
	 * when their function ids exist, then camera functions in ids 20480–20505, then those in
	 * 28672–28697. With no camera data the adapter stays empty.
	 */
	private void initFunction()
	{
		// A new adapter on every call, so entries from the previous camera never carry over.
		mFunctionAdapter = new FunctionAdapter(mApp, this);
				
		CCamData pCamData = pMain.getCamData( pMain.mIndex );
		if( pCamData == null )
		{
			return;
		}
		
		// Extras keep this fixed order (focus, move, zoom) whatever order the camera lists them
		// in.
		if (isFunction(5378)) 
		{
			String strName = getFunctionName(5378);
			FunctionListItem data = new FunctionListItem(strName, FUNC_FOCUS_EX);				
			mFunctionAdapter.addItem(data);			
		}
		
		if (isFunction(8198)) 
		{
			String strName = getFunctionName(8198);
			FunctionListItem data = new FunctionListItem(strName, FUNC_MOVE_EX);				
			mFunctionAdapter.addItem(data);			
		}

		if (isFunction(4098)) 
		{
			String strName = getFunctionName(4098);
			FunctionListItem data = new FunctionListItem(strName, FUNC_ZOOM_EX);				
			mFunctionAdapter.addItem(data);			
		}
		
		
		// Two passes keep every id in the first range ahead of every id in the second, each in
		// pArrFunc order; null entries are skipped.
		for( CCamFuncObj pFUNC : pCamData.pArrFunc )
		{
			if(pFUNC == null)
			{
				continue;
			}
			
			if( pFUNC.m_nFuncID >= 20480 && pFUNC.m_nFuncID <= 20505)
			{
				FunctionListItem data = new FunctionListItem(pFUNC.m_strFuncName, pFUNC.m_nFuncID);				
				mFunctionAdapter.addItem(data);
			}
		}
		
		// Second range; its entries follow all first-range entries in the list.
		for( CCamFuncObj pFUNC : pCamData.pArrFunc )
		{
			if(pFUNC == null)
			{
				continue;
			}
			
			if( pFUNC.m_nFuncID >= 28672 && pFUNC.m_nFuncID <= 28697)
			{
				FunctionListItem data = new FunctionListItem(pFUNC.m_strFuncName, pFUNC.m_nFuncID);
				mFunctionAdapter.addItem(data);
			}
		}
	}
	
	/**
	 * True when the current camera's stream type is RTSP or HTTP written all upper or all lower
	 * case; mixed case such as "Rtsp" or a missing camera gives false.
	 */
	public boolean is3rdParty() {
		CCamData pCamData = pMain.getCamData( pMain.mIndex );
		
		if( pCamData != null)
		{
			if( pCamData.m_strStreamType.equals("RTSP") || pCamData.m_strStreamType.equals("rtsp") )
			{
				return true;				
			}
			else if( pCamData.m_strStreamType.equals("HTTP") || pCamData.m_strStreamType.equals("http") )
			{
				return true;
			}
		}
		return false;		
	}
	
	/**
	 * The query helpers below forward to the current camera's data and answer false (or null for
	 * the name) when pMain has no data for mIndex.
	 */
	public boolean isAnyOption(int nType)
	{
		CCamData pCamData = pMain.getCamData( pMain.mIndex );
		if( pCamData == null )
		{
			return false;
		}
		return pCamData.isAnyOption(nType);
	}
	
	public boolean isFunction(int nFuncID)
	{
		CCamData pCamData = pMain.getCamData( pMain.mIndex );
		if( pCamData == null )
		{
			return false;
		}
		return pCamData.isFunction(nFuncID);
	}

	public boolean isFunctionList(int functions[])
	{
		CCamData pCamData = pMain.getCamData( pMain.mIndex );
		if( pCamData == null )
		{
			return false;
		}
		return pCamData.isFunctionList(functions);
	}

	public String getFunctionName(int nFuncID)
	{
		CCamData pCamData = pMain.getCamData( pMain.mIndex );
		if( pCamData == null )
		{
			return null;
		}
		return pCamData.getFunctionName(nFuncID);
	}

	/**
	 * True when the current camera has any of option types 1, 2, 3, 8 or 5, the same types that
	 * gate the option panels; each type is also logged, so every call queries the camera data
	 * twice.
	 */
	private boolean isAnyOptions() 
	{
		log.print("isAnyOptionsPanTilt : " + isAnyOption(1));
		log.print("isAnyOptionsZoom : " + isAnyOption(2));
		log.print("isAnyOptionsFocus : " + isAnyOption(3));
		log.print("isAnyOptionsPreset : " + isAnyOption(8));
		log.print("isAnyOptionsAdvanced : " + isAnyOption(5));

		return isAnyOption(1) || isAnyOption(2) || isAnyOption(3)
			|| isAnyOption(8) || isAnyOption(5);
	}

	/**
	 * Starts the idle timer, which quits the module after timeout milliseconds without a touch. It
	 * creates a new scheduler only when none is running; a repeated call just resets the count and
	 * the timeout the running task reads.
	 */
	private void startTimer(int timeout) 
	{
		log.print("[IPCamSinglePageView] startTimer - timeout : " + timeout);
		synchronized (IPCamSinglePageView.class) {
			m_iCloseCount = 0;
		}
		// Integer division to whole seconds, e.g. 30000 gives 30; below 1000 it gives 0 and no
		// timer starts.
		m_nTimeout = timeout / 1000;

		// A timeout of zero or less disables the close timer.
		if (m_timer == null && m_nTimeout > 0) {
			m_timer = Executors.newScheduledThreadPool(1);
			final Runnable timerRunnable = new Runnable() {			
				@Override
				public void run() {			
					synchronized (IPCamSinglePageView.class) {
					log.print("[IPCamSinglePageView] timer m_iCloaseCount: " + m_iCloseCount + ", m_nTimeout : " + m_nTimeout);
					// Checked before counting, so with a 3-second timeout ticks at 0, 1 and 2 s
					// raise the count to 3 and the tick at 3 s quits. If quit throws, the count
					// still rises and the next tick tries again.
					if(m_nTimeout <= m_iCloseCount) {
						try {
							pMain.quit();
							return;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// The whole tick runs under the class lock, so a touch resetting the count
					// cannot interleave with the check and increment.
					m_iCloseCount++;
					}
				}
			};

			// First run is immediate, then one per second on the scheduler thread, not the UI
			// thread.
			m_timer.scheduleAtFixedRate(timerRunnable, 0, 1000, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * Shuts the scheduler down and clears it so a later startTimer builds a fresh one; by the
	 * executor's default policy the periodic task does not run again after shutdown.
	 */
	private void stopTimer() {
		try {
			if(m_timer!=null) {
				m_timer.shutdown();
				m_timer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the chosen macro index for the popup on a new thread so the call stays off the UI
	 * thread; each tap starts its own thread.
	 */
	private void sendMessagePopupAction(final int popup_id, final int funIndex)
	{
		Runnable runnableSend = new Runnable() {
			public void run() {
				mCore.SendCameraPopupAction(popup_id, funIndex);
			}
		};
		new Thread(runnableSend).start();
	}

	/**
	 * Only a module opened for a matched popup sends the close message, on its own thread so the
	 * quit that follows is not held up.
	 */
	private void sendMessagePopupClose()
	{
		if( cameraPopupInfo != null )
		{
			Runnable runnableSend = new Runnable() {
				public void run() {
					mCore.sendCameraPopupSetClose(cameraPopupInfo.id);
				}
			};

			new Thread(runnableSend).start();
		}
	}
}
