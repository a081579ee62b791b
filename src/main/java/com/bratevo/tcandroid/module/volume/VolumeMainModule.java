/*
 * Shows a volume popup whose body is one of three child fragments, chosen by the "type" value in
 * mData: OneWayVolume for 0 or any other value, SingleVolume for 1, and MultiVolume for 2 (linked
 * rooms). Loading runs in two hops: init or updateView posts CMD_VOLUME_ASYNC_LOAD to a
 * HandlerThread, handleWorkThread prepares the linked room IDs, then MSG_VOLUME_SHOW_VIEWPAGER
 * goes to the main-thread handler, which creates or refreshes the child. A one-second scheduled
 * task counts idle seconds and quits the popup when the limit is reached; resetTimeout restarts
 * that count. A second scheduled task, armed after volume control, later drops and re-creates the
 * MQTT status subscriptions. The handlers built in onAttach must exist before onCreateView calls
 * init, because init posts the first load.
 */
package com.bratevo.tcandroid.module.volume;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.common.MQTTClientManager;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.module.volume.data.VolumeInfo;
import com.bratevo.tcandroid.utils.TimeCheck;
import com.bratevo.tcandroid.viewtype.DefaultFragment;
import com.bratevo.tcandroid.viewtype.ViewType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class VolumeMainModule extends DefaultFragment {

    // Timeout
    public static final int TIMEOUT_3SEC = 3;
    /**
     * Idle limits, counted in ticks of the one-second monitor in startTimer. Types 0 and 1 quit
     * once m_iCloseCount reaches TIMEOUT_3SEC; type 2 quits once it reaches this value.
     */
    public static final int TIMEOUT_10SEC = 10;

    // Command ID
    public static final int CMD_VOLUME_ASYNC_LOAD = 200;
    /**
     * Command tag inside the WorkThread queue. It tells run() to execute data.obj as a Runnable
     * instead of passing it to handleWorkThread, so it must not equal any command that
     * handleWorkThread handles.
     */
    private static final int MSG_SET_RUNNABLE = 0;

    // 커맨드 ID
    public static final int MSG_VOLUME_INDEX_START = 500;
    /**
     * Equals 501. It is posted to the UI handler after the async load, and it is the only message
     * that handleMessage acts on.
     */
    public static final int MSG_VOLUME_SHOW_VIEWPAGER = MSG_VOLUME_INDEX_START + 1;

    /**
     * Created in onAttach on the calling thread, so it uses that thread's looper. It is set to
     * null in onDetach, which makes SetUiTimer and KillUiTimer no-ops from then on.
     */
    private UIHandler mUiHandler;
    /**
     * Bound to a HandlerThread started in onAttach, so handleWorkThread runs off the main thread
     * when it is reached through setThreadEvent.
     */
    private TimerThread mTimerHandler; // can handle message
    /**
     * Created lazily by setThreadRunnable and stopped in onDetach.
     */
    private WorkThread mWorkThread; // worker thread (it does not use looper)


	/**
	 * The child fragment currently placed in id_volume_container. It is set only by
	 * updateVolumeFragment and cleared when the child reports DETACHED or in onDestroyView.
	 */
	public Fragment volume;
	private View mRoot;

	/**
	 * Stays -1 until onCreateView fits the sample sentence into the volume bar width.
	 */
	public float mFixedVolumeTextSize = -1;

    /** Views */
	private View id_volume_container;
    private View id_volume_title_container;
	private ImageButton id_volume_close;
	private ImageButton id_volume_expander;

    /** Layouts Height */
    public int nTitle_container_height; // 58 scaled to the reference size
    /**
     * Row height from setLayoutSize. Example in landscape: 700px available with a 58px title gives
     * (700-58)/4 = 160 after integer division, so volume_list_height_max becomes 480.
     */
    public int nVolume_container_height;

    /** Layout Max Height */
    public int volume_list_height_max;      // scroll 시 높이 제한 메뉴(동일한 방의 룸 음량 조절 리스트)


    /** Volume type (2: linked rooms) */
    public int mType = 0;
    /**
     * Assigned from mCore.m_pVolumeManager in init. It is the same object the core holds, so the
     * clear() and type reset in onDestroyView change the core's state too.
     */
    public VolumeManager volumeManager;

	/**
	 * Static, so it is built once at the title height of the first instance and reused by every
	 * later instance.
	 */
	private static Drawable mBg;
    /**
     * Idle monitor executor; null means not running. m_timer2 below works the same way for the
     * MQTT delay trigger.
     */
    private ScheduledExecutorService m_timer = null;
    private ScheduledExecutorService m_timer2 = null;

    /**
     * Seconds since the last resetTimeout. Writes happen under the lock on this instance.
     */
    private int m_iCloseCount = 0;
    /**
     * Tick count of m_timer2. Each startTimerMQTTDelayTrigger call sets it back to 1, and the task
     * fires at 4.
     */
    private int m_iVolumeControlCheck = 0;
    /**
     * Wall-clock millis of the last startTimerMQTTDelayTrigger call. 0 means it has never been
     * triggered.
     */
    private long lastVolumeControlTime = 0;

	/**
	 * Created in onCreateView. It must exist before register, unregister or onDetach are called.
	 */
	private ArrayList<UpdateListener> mUpdateListeners;


	public VolumeMainModule() {
		super(ViewType.VOLUME);
	}

	/**
	 * Re-reads the type and queues a fresh load, so a popup that is already open can switch
	 * between child kinds. It also restarts the idle countdown.
	 */
	@Override
	public void updateView() {
		mType = mData.getInt("type", 0);
		log.e("updateView()~~ mType : " + mType);

		setThreadEvent(CMD_VOLUME_ASYNC_LOAD);
		
		resetTimeout();		
	}

    /**
     * Runs on the HandlerThread or on WorkThread. For type 2 it stores a shallow ArrayList clone
     * of MakeLinkVolInfo's result, so later changes to the returned list do not reach the manager.
     * It then queues the UI step with no delay.
     */
    public void handleWorkThread(int cmd, Object data) {
        if ( cmd == CMD_VOLUME_ASYNC_LOAD){

            if(mType == 2){
                volumeManager.m_arrLinkRoomIDs = (ArrayList<Integer>)volumeManager.MakeLinkVolInfo().clone();
            }
            log.e("CMD_VOLUME_ASYNC_LOAD");
            SetUiTimer(MSG_VOLUME_SHOW_VIEWPAGER, 0, null);
        }

    }

	/**
	 * Does nothing new if the monitor is already running, apart from resetting the count. The
	 * first tick runs at once, and each tick checks before it increments. Traced from 0, the ticks
	 * see 0, 1, 2 and 3, so types 0 and 1 quit on the fourth tick, about 3 seconds after the last
	 * reset.
	 */
	public void startTimer() {
		log.print("[trace] [mqtt] VolumeMain startTimer 11");
		if (m_timer == null ) {

            subScribeLinkedZone();

            log.print("[trace] [mqtt] VolumeMain startTimer 22");
			m_timer = Executors.newScheduledThreadPool(1);

			final Runnable monitorTask = new Runnable() {
				public void run() {
					switch(mType)
					{
					case 0:
					case 1:
						if( m_iCloseCount >= TIMEOUT_3SEC)
						{
							quit();
						}						
						break;

                    case 2:
                        if( m_iCloseCount >= TIMEOUT_10SEC)
                        {
                            quit();
                        }
                        break;

					default:
						break;
					}

					synchronized (VolumeMainModule.this) { m_iCloseCount++; }
				}
			};

			m_timer.scheduleAtFixedRate(monitorTask, 0, 1000, TimeUnit.MILLISECONDS);
		}
		resetTimeout();
	}

	/**
	 * Every call re-arms the countdown by setting the count to 1. Traced: ticks see 1, 2 and 3,
	 * and at about 3 seconds they see 4, resubscribe and shut the executor down. Calls within that
	 * window push the resubscribe later.
	 */
	public void startTimerMQTTDelayTrigger() {

		m_iVolumeControlCheck = 1;
		lastVolumeControlTime = System.currentTimeMillis();
		if (m_timer2 == null ) {

			log.print("[trace] [mqtt] VolumeMain startTimer 22");
			m_timer2 = Executors.newScheduledThreadPool(1);

			final Runnable monitorTask = new Runnable() {
				public void run() {

					log.print("[trace] [mqtt] startTimer2 m_iVolumeControlCheck : "+m_iVolumeControlCheck);

					if( m_iVolumeControlCheck >= 4)
					{
						m_iVolumeControlCheck = 0;
						receiveDelayMessage();
						stopTimerMQTTDelayTrigger();

					}else {
						m_iVolumeControlCheck++;
					}
				}
			};

			m_timer2.scheduleAtFixedRate(monitorTask, 0, 1000, TimeUnit.MILLISECONDS);
		}
	}

	public int getVolumeControlCheck(){
		return m_iVolumeControlCheck;
	}

    /**
     * True when no volume control has happened yet or when at least 3000ms have passed since the
     * last one. For example, 1200ms after a trigger it logs 1200 and returns false.
     */
    public boolean isAvaiUpdateVolumeInfo(){
        if(lastVolumeControlTime == 0 || (System.currentTimeMillis() - lastVolumeControlTime) >= 3000 ) {
            return true;
        }else {
            log.print("[trace] isAvaiUpdateVolumeInfo value : "+ (System.currentTimeMillis() - lastVolumeControlTime) );
        }
        return false;
    }

    /**
     * A non-null topic means this instance subscribed to it. The unsubscribe methods null it, so
     * calling them again does nothing.
     */
    private String mLinkStatusTopic;
    private  String mZoneStatusTopic;
	/**
	 * Subscribes only when the model supports MQTT volume and the running room has a link ID above
	 * 0. For example, link ID 7 gives a topic ending in link_id_7. Any exception is printed and
	 * ignored.
	 */
	private void subScribeLinkedZone(){

		try
		{
			log.print("[trace] [mqtt] subScribeLinkedZone start");
			TCCore core = TCApp.getInstance().getTCCore();
			if(core.MODEL.bIsSupportMQTTVolume) {
				int nLinkID = core.m_pStatusBarData.GetRoomLinkID(core.m_nRunRoomID);
				log.print("[trace] [mqtt] roomID : "+core.m_nRunRoomID+", nLinkID : "+nLinkID);
				if(nLinkID > 0){
					VolumeMQTTHelper helper = VolumeMQTTHelper.getInstance();
					mLinkStatusTopic = String.format("tcsystem/global/room_event/link_status/link_id_%d", nLinkID);

					MQTTClientManager clientManager = MQTTClientManager.getInstance();
					clientManager.subscribe(mLinkStatusTopic);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Room IDs of 0 and up are accepted; -1 is treated as no running room.
	 */
	public void subScribeZoneStatus(){
		try {

			TCCore core = TCApp.getInstance().getTCCore();
			if(core.MODEL.bIsSupportMQTTVolume) {
				if ( core.m_nRunRoomID > -1 ) {

					VolumeMQTTHelper helper = VolumeMQTTHelper.getInstance();
					String strMQTT = String.format("tcsystem/global/room_event/zone_status/room_id_%d", core.m_nRunRoomID);
					mZoneStatusTopic = strMQTT;

					MQTTClientManager clientManager = MQTTClientManager.getInstance();
					clientManager.subscribe(mZoneStatusTopic);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void unSubScribeLinkedZone(){
		log.print("[trace] [mqtt] unSubScribeLinkedZone start");
		try {
			TCCore core = TCApp.getInstance().getTCCore();
			if (core.MODEL.bIsSupportMQTTVolume) {
				if (mLinkStatusTopic != null) {
					MQTTClientManager clientManager = MQTTClientManager.getInstance();
					clientManager.unsubscribe(mLinkStatusTopic);
					mLinkStatusTopic = null;
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void unSubScribeZoneStatus(){
		log.print("[trace] [mqtt] unSubScribeZoneStatus start");
		try {
			
			TCCore core = TCApp.getInstance().getTCCore();
			if(core.MODEL.bIsSupportMQTTVolume) {
				if( mZoneStatusTopic != null )
				{
					MQTTClientManager clientManager = MQTTClientManager.getInstance();
					clientManager.unsubscribe(mZoneStatusTopic);
					mZoneStatusTopic = null;
				}
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * shutdownNow interrupts a tick that is in progress. Nulling the field lets the next
	 * startTimer create a fresh executor.
	 */
	public void stopTimer() {
		try {
			if (m_timer != null) {
				m_timer.shutdownNow();
				m_timer = null;
			}
			resetTimeout();
		} catch(Exception ex){
            ex.printStackTrace();
        }
	}

	/**
	 * Also clears the count, so a later trigger starts from a known state.
	 */
	public void stopTimerMQTTDelayTrigger() {
		try {
			if (m_timer2 != null) {
				m_timer2.shutdownNow();
				m_timer2 = null;
			}
			m_iVolumeControlCheck = 0;
		} catch(Exception ex){
            ex.printStackTrace();
        }
	}
	
	public void resetTimeout() {
		synchronized (VolumeMainModule.this) { m_iCloseCount = 0; }
	}

    /**
     * The HandlerThread runs at display priority. Both handlers are created here, before
     * onCreateView, because init posts its load through mTimerHandler.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        HandlerThread handlerThread = new HandlerThread(getClass().getSimpleName(), android.os.Process.THREAD_PRIORITY_DISPLAY);
        handlerThread.start();
        mTimerHandler = new TimerThread(handlerThread.getLooper(), this);

        mUiHandler = new UIHandler(this);
    }

	/**
	 * Pending messages are dropped before the looper quits, which ends the HandlerThread. The
	 * worker is flagged to stop and then interrupted so that a blocked wait() returns.
	 */
	@Override
	public void onDetach() {
	    super.onDetach();

	    if(null != mUiHandler) {
            mUiHandler.removeCallbacksAndMessages(null);
        }

		if(null != mTimerHandler) {
            mTimerHandler.removeCallbacksAndMessages(null);
            mTimerHandler.getLooper().quit();
        }

        if(null != mWorkThread) {
            mWorkThread.stopThread();
            mWorkThread.interrupt();
        }
        mUiHandler = null;
        mWorkThread = null;
			
		mUpdateListeners.clear();
	}

	/**
	 * Order matters here. mType is read before setLayoutSize because the container height depends
	 * on it. init runs last because it posts the load, which needs the views and listeners in
	 * place.
	 */
	@SuppressLint("ClickableViewAccessibility")
    @Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		mRoot = inflater.inflate(R.layout.volume_module_main, container, false);

		mType = mData.getInt("type", 0);
		
		// Consume touches on the root so they do not reach the views underneath
		mRoot.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
		
				return true;
			}
		});

		id_volume_container = mRoot.findViewById(R.id.id_volume_container);
		
		id_volume_close = (ImageButton)mRoot.findViewById(R.id.id_volume_close);
		id_volume_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	mCore.PlayHapticBeep();
                quit();
            }
        });
		
		id_volume_expander = (ImageButton)mRoot.findViewById(R.id.id_volume_expander);
		id_volume_expander.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) 
            {
            	mCore.PlayHapticBeep();
                if (volume != null && volume instanceof MultiVolume) {
                	
                	if( ((MultiVolume) volume).setExpander() == true )
                	{
                		id_volume_expander.setImageResource(R.drawable.popdown);
                	}else
                	{
                		id_volume_expander.setImageResource(R.drawable.popup);
                	}
                }

            }
        });
		
		setLayoutSize();

		mUpdateListeners = new ArrayList<VolumeMainModule.UpdateListener>();
					
		// Volume bar text width: subtract padding on both sides unless the core button bar is large
		int nBalanceWidht = 0;

        double current_width = TCApp.getDeviceWidth();
        // The padding is cast to int before doubling. For example, 10.6 becomes 10, so 20px is
        // subtracted from the bar width.
        double padding_width = current_width * 10 / TCApp.REFERENCE_WIDTH;

		if ( TCApp.isCoreBtnBarLarge() == true ) {
			nBalanceWidht = TCApp.getVolumeBarWidth();
		} else {
			nBalanceWidht = TCApp.getVolumeBarWidth() - (int) padding_width * 2;
		}
		
		
		// The text size that fits this sample sentence into the bar width is kept for the child
		// views.
		mFixedVolumeTextSize = mApp.getFontSize(" and cannot be adjusted from this device ", mFontNormal, nBalanceWidht);

		init();

		return mRoot;
	}

	/**
	 * Sizes are computed only once in setLayoutSize, so a configuration change closes the popup
	 * instead of laying it out again.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		quit();
	}
	
	
	/**
	 * Drops the link-status subscription and quits the child before this fragment quits itself.
	 */
	@Override
	public boolean quit() {

		log.print("[trace] [mqtt] VolumeMain quit()");

		unSubScribeLinkedZone();

		if(volume != null)
			((DefaultFragment)volume).quit();
		
		return super.quit();
	}
	
	/**
	 * Ties the idle monitor to the resumed state. onPause stops both timers.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		startTimer();
	}

	@Override
	public void onPause() {
		super.onPause();
		
		stopTimer();
		stopTimerMQTTDelayTrigger();
	}

	/**
	 * Restores the bars hidden in init; the status bar comes back only outside full-panel mode. It
	 * resets the shared manager so the next popup starts without stale link IDs.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	
		if ( TCApp.getMainActivity().isShowFullPanel == false )
        {
            TCApp.getStatusBar().showView();
        }

		
		TCApp.getCoreBtnBar().showView();
		
		id_volume_container.setVisibility(View.GONE);
		
		
		volumeManager.m_arrLinkRoomIDs.clear();
		volumeManager.type = -1;
		volume = null;
	}

	/**
	 * Must run after onAttach, because setThreadEvent silently does nothing while mTimerHandler is
	 * null.
	 */
	public void init() {
		TCApp.getStatusBar().hideView();
		TCApp.getCoreBtnBar().hideView();
		
		volumeManager = mCore.m_pVolumeManager;

		setThreadEvent(CMD_VOLUME_ASYNC_LOAD);
	}

	/**
	 * Available height is the screen minus the top bar and the core button bar. Landscape splits
	 * it into 4 rows (3 for the list), portrait with a large bar into 8 (7), and other portrait
	 * layouts into 6 (5). The title height is 58 scaled by width in landscape and by height in
	 * portrait.
	 */
	public void setLayoutSize() {

		double current_height = TCApp.getHeight() - (TCApp.getTopBarHeight() + TCApp.getCoreBtnBarHeight());
		int max_volume_layout_height = (int) current_height;

		log.print("max_volume_layout_height "+max_volume_layout_height);
		if ( TCApp.isOrientationLandscape() == true )
		{
            nTitle_container_height  = (int)(58.0 * TCApp.getWidth() / TCApp.REFERENCE_WIDTH);
            nVolume_container_height = (max_volume_layout_height - nTitle_container_height) / 4;
            volume_list_height_max    = nVolume_container_height * 3;
			
		}
		else
		{
            nTitle_container_height  = (int)(58.0 * TCApp.getHeight() / TCApp.REFERENCE_HEIGHT);
			if ( TCApp.isCoreBtnBarLarge() == true )
			{
                nVolume_container_height = (max_volume_layout_height - nTitle_container_height) / 8;
                volume_list_height_max    = nVolume_container_height * 7;
			}
			else
			{
                nVolume_container_height = (max_volume_layout_height - nTitle_container_height) / 6;
                volume_list_height_max    = nVolume_container_height * 5;
			}
		}


		if(mBg == null) {
			Bitmap bitmap_bg;
			Bitmap bitmap_winmask;

			BitmapDrawable dr;
			Resources res = getResources();
			
			dr = (BitmapDrawable)res.getDrawable(R.drawable.winmask);
			bitmap_winmask = dr.getBitmap();
			
			// The window mask is scaled to a square the size of the title, and the drawable bounds
			// are set 2px tall.
			bitmap_bg = Bitmap.createScaledBitmap(bitmap_winmask, nTitle_container_height, nTitle_container_height , true);
			mBg = new BitmapDrawable(res, bitmap_bg);
			mBg.setBounds(0, 0, mBg.getIntrinsicWidth(), 2);
		}
		
		log.print("nTitle_container_height "+nTitle_container_height);
		log.print("nVolume_container_height "+nVolume_container_height);

		id_volume_title_container = mRoot.findViewById(R.id.id_volume_title_container);
		if ( id_volume_title_container != null )
		{
			// The title stays hidden until a child reports RESUMED or handleMessage refreshes an
			// existing child.
			id_volume_title_container.setVisibility(View.GONE);
			
			ViewGroup.LayoutParams layoutParams = id_volume_title_container.getLayoutParams();
			if ( layoutParams == null )
			{
				id_volume_title_container.setLayoutParams(new ViewGroup.LayoutParams(  
						ViewGroup.LayoutParams.MATCH_PARENT, 
						nTitle_container_height ));
			}
			else
			{
				layoutParams.width  = ViewGroup.LayoutParams.MATCH_PARENT;
				layoutParams.height = nTitle_container_height;
			}
			
			id_volume_title_container.setBackgroundColor(Color.rgb(30,30,30));
			
			TextView id_volume_title = (TextView)id_volume_title_container.findViewById(R.id.id_volume_title);
			// 47% of the title height; for example, a 58px title gives 27.26px text.
			id_volume_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(nTitle_container_height * 0.47f) );
			id_volume_title.setTypeface(mFontNormal);
		}
		
		if ( id_volume_close != null)
		{
			ViewGroup.LayoutParams layoutParams = id_volume_close.getLayoutParams();
			if ( layoutParams == null )
			{
				id_volume_close.setLayoutParams(new ViewGroup.LayoutParams(  
						nTitle_container_height, 
						nTitle_container_height ));
			}
			else
			{
				layoutParams.width  = nTitle_container_height;
				layoutParams.height = nTitle_container_height;
			}
		}
		
		if ( id_volume_expander != null)
		{
			ViewGroup.LayoutParams layoutParams = id_volume_expander.getLayoutParams();
			if ( layoutParams == null )
			{
				id_volume_expander.setLayoutParams(new ViewGroup.LayoutParams(  
						nTitle_container_height, 
						nTitle_container_height ));
			}
			else
			{
				layoutParams.width  = nTitle_container_height;
				layoutParams.height = nTitle_container_height;
			}
		}
		
		if ( id_volume_container != null )
		{
			ViewGroup.LayoutParams layoutParams = id_volume_container.getLayoutParams();
		
			// Type 0 gets a fixed title-height strip. Other types wrap their content, which is
			// bounded by volume_list_height_max.
			if(mType == 0 ) {
				if ( layoutParams == null )
				{
					id_volume_container.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, nTitle_container_height));
				}
				else
				{
					layoutParams.width  = ViewGroup.LayoutParams.MATCH_PARENT;
					layoutParams.height = nTitle_container_height;
				}
			}
			else
			{
				if ( layoutParams == null )
				{
					id_volume_container.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				else
				{
					layoutParams.width  = ViewGroup.LayoutParams.MATCH_PARENT;
					layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				}
			}
		}		
	}

    /**
     * Returns the manager's live list, not a copy.
     */
    public ArrayList<Integer> getLinkRoomIDs(){
        return volumeManager.m_arrLinkRoomIDs;
    }


    /**
     * QUIT removes the child through the child fragment manager. DETACHED hides the container and
     * drops the reference, so the next show creates a new child. RESUMED reveals the container and
     * the title. Other states are only logged.
     */
    private DefaultFragment.OnFragmentStateListener mFragmentStateListener = new DefaultFragment.OnFragmentStateListener(){
		@Override
		public void onState(DefaultFragment fragment, ITCData.FragmentState state) {
			try {
				if(state == ITCData.FragmentState.QUIT || state == ITCData.FragmentState.DETACHED || state == ITCData.FragmentState.RESUMED) {					
					if(state == ITCData.FragmentState.QUIT){
						FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
						transaction.remove(fragment);
						transaction.commit();					
					}
					else if (state == ITCData.FragmentState.DETACHED ) {
						id_volume_container.setVisibility(View.GONE);
						volume = null;
					}else {
						id_volume_container.setVisibility(View.VISIBLE);
						id_volume_title_container.setVisibility(View.VISIBLE);
					}
					
	            }
			} catch (Exception e) {
				e.printStackTrace();
			}
				
			log.print("mFragmentStateListener  fragment : " + fragment + " state : " + state);

		}
	};



	/**
	 * Passing the same instance or null does nothing. Otherwise the child replaces whatever is in
	 * the container. commitAllowingStateLoss lets this commit even after state is saved, at the
	 * risk of losing the change.
	 */
	private void updateVolumeFragment(Fragment volume_new) {
		if (volume != null && volume == volume_new) {
			log.print("updateVolumeFragment  volume == new fragment return");
			return;
		}
		
		FragmentManager fragmentManager = getChildFragmentManager();
		if (volume_new != null) {
			volume = volume_new;

			log.print("updateVolumeFragment " + volume_new);
			
			((DefaultFragment) volume_new).setOnFragmentStateListener(mFragmentStateListener);

			FragmentTransaction transaction = fragmentManager.beginTransaction();

			transaction.replace(R.id.id_volume_container, volume_new);
			transaction.commitAllowingStateLoss();
			
		}
	}

	public interface UpdateListener {
		void OnUpdate();
		void OnTime3Sec();		
	}

	/**
	 * Null listeners are ignored, and duplicates are skipped using equals.
	 */
	public void registerUpdateListener(UpdateListener listener) {
		if (listener == null)
			return;

		if(!mUpdateListeners.contains(listener)) {
			mUpdateListeners.add(listener);
		}
	}

	public void unregisterUpdateListener(UpdateListener listener) {
		if (listener == null)
			return;

		mUpdateListeners.remove(listener);
	}
	
	/**
	 * Iterates the live list, so listeners must not register or unregister from inside OnUpdate or
	 * OnTime3Sec.
	 */
	public void VolumeUpdate() {
		if(mUpdateListeners != null && mUpdateListeners.size() > 0) {
			for (UpdateListener listener : mUpdateListeners)
				listener.OnUpdate();
		}
	}
	
	public void OnTime3Sec() {
		if(mUpdateListeners != null && mUpdateListeners.size() > 0) {
			for (UpdateListener listener : mUpdateListeners)
				listener.OnTime3Sec();
		}
	}

    public void KillUiTimer(int what) {
        if(null != mUiHandler) {
            mUiHandler.removeMessages(what);
        }
    }

    /**
     * Removes any pending message with the same what first, so only the latest one is delivered.
     */
    public void SetUiTimer(int what, int delay, Object obj) {
        KillUiTimer(what);
        if(null != mUiHandler) {
            Message message = Message.obtain();

            message.what = what;
            message.obj = obj;

            mUiHandler.sendMessageDelayed(message, delay);
        }
    }

    public void KillThreadTimer(int what) {
        if(null != mTimerHandler) {
            mTimerHandler.removeMessages(what);
        }
    }

    /**
     * Coalesces commands in the same way: a pending load is replaced by the new one.
     */
    public void setThreadEvent(int cmd) {
        KillThreadTimer(cmd);
        if(null != mTimerHandler) {
            Message message = Message.obtain();

            message.what = cmd;

            mTimerHandler.sendMessageDelayed(message, 0);
        }
    }

    /**
     * Starts a new worker when there is none or the old one has finished, then queues the runnable
     * under MSG_SET_RUNNABLE.
     */
    public void setThreadRunnable(Runnable runnable) {
        if(null == mWorkThread || mWorkThread.getState() == Thread.State.NEW || mWorkThread.getState() == Thread.State.TERMINATED) {
            mWorkThread = new WorkThread();
            mWorkThread.setName(getClass().getSimpleName() + "WorkThread");
            mWorkThread.setPriority(Thread.NORM_PRIORITY);
            mWorkThread.start();
        }

        if(null != mWorkThread) {
            ITCData.EventInfo data = new ITCData.EventInfo();

            data.cmd = MSG_SET_RUNNABLE;
            data.obj = runnable;

            mWorkThread.setEvent(data);
        }
    }
	/**
	 * Runs on the UI thread. For type 2, any existing child counts as present and is refreshed
	 * through the listeners. Types 1 and 0 refresh only when the child is of the matching class
	 * and replace it otherwise. A blank title from the manager keeps the previous text.
	 */
	private void handleMessage(Message msg) {
		try {
			if( msg.what ==  MSG_VOLUME_SHOW_VIEWPAGER) {

				log.e("MSG_VOLUME_SHOW_VIEWPAGER mType : " + mType);

				if(mType == 2) {
					id_volume_expander.setVisibility(View.VISIBLE);

					if( volume != null && mType == 2 ){
						VolumeUpdate();
						id_volume_title_container.setVisibility(View.VISIBLE);

					}else {
						updateVolumeFragment(new MultiVolume(this));
					}
				}else if ( mType == 1 ){
					id_volume_expander.setVisibility(View.INVISIBLE);

					if( volume instanceof SingleVolume )
					{
						((SingleVolume)volume).updateView();
						id_volume_title_container.setVisibility(View.VISIBLE);

					}else {
						updateVolumeFragment(new SingleVolume(this));
					}
				}else {
					id_volume_expander.setVisibility(View.INVISIBLE);

					if( volume instanceof OneWayVolume )
					{
						((OneWayVolume)volume).updateView();
						id_volume_title_container.setVisibility(View.VISIBLE);

					}else {
						updateVolumeFragment(new OneWayVolume(this));
					}
				}

				try {
					VolumeInfo volumeInfo;
					volumeInfo = volumeManager.getVolumeInfo(mCore.m_nRunRoomID );

					if( volumeInfo.getVolumeTitle() != null && volumeInfo.getVolumeTitle().trim().length() > 0){
						TextView id_volume_title = (TextView)id_volume_title_container.findViewById(R.id.id_volume_title);
						id_volume_title.setText( volumeInfo.getVolumeTitle() );
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// setBackground exists from API 16; older releases need the deprecated setter.
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN ) {
					mRoot.setBackground(mBg);
				}else {
					mRoot.setBackgroundDrawable(mBg);
				}

				TimeCheck.print("[SpeedTest] Volume Show");
			}

		} catch(Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Catching here keeps the HandlerThread alive when a load throws.
     */
    private void handleTimerThread(Message msg) {
        try {
            handleWorkThread(msg.what, msg.obj);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns false when there is no child or the child is a OneWayVolume.
     */
    public boolean isPressedVolume(){

		if(volume instanceof MultiVolume){
			return ((MultiVolume)volume).isPressed();
		}else if( volume instanceof SingleVolume){
			return  ((SingleVolume)volume).isPressed();
		} 

    	return false;
    }

	/**
	 * Empty override: touch events delivered through this method are ignored.
	 */
	@Override
	public void dispatchTouchEvent(MotionEvent ev) {
	}

	/**
	 * Runs on the m_timer2 thread. Both topics are dropped and then subscribed again, zone status
	 * first and link status second.
	 */
	public void receiveDelayMessage() {
		log.print("[trace] receiveDelayMessage");
		
		unSubScribeLinkedZone();

		unSubScribeZoneStatus();
		
		subScribeZoneStatus();
		subScribeLinkedZone();
	}
	
	/**
	 * Holds the fragment weakly so queued messages do not keep a detached fragment alive. Messages
	 * that arrive after it is collected are dropped.
	 */
	private static class TimerThread extends Handler {
		private final WeakReference<VolumeMainModule> mFragment;
		public TimerThread(Looper looper, VolumeMainModule fragment) {
			super(looper);
			mFragment = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			VolumeMainModule fragment = mFragment.get();
			if(null != fragment) {
				fragment.handleTimerThread(msg);
			}
		}
	}

    /**
     * Same weak-reference pattern as TimerThread, delivering to handleMessage on the looper it was
     * created on.
     */
    private static class UIHandler extends Handler {
		private final WeakReference<VolumeMainModule> mFragment;
		public UIHandler(VolumeMainModule fragment) {
			mFragment = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			VolumeMainModule fragment = mFragment.get();
			if(null != fragment) {
				fragment.handleMessage(msg);
			}
		}
	}

    /**
     * FIFO queue guarded by the mRequest monitor. The worker waits while the queue is empty and
     * sleeps 10ms after each item.
     */
    private class WorkThread extends Thread {
        private boolean mThreadStop = false;
        private LinkedList<ITCData.EventInfo> mRequest;
        public WorkThread() {
            mThreadStop = false;
            mRequest = new LinkedList<>();
        }

        @Override
        public void run() {
            // After wait() returns, the loop goes back to the top, so the stop flag and emptiness
            // are checked again; spurious wakeups and interrupts just loop. An
            // InterruptedException from stopThread is caught, and the flag then ends the loop.
            while(!mThreadStop) {
                try {
                    synchronized (mRequest) {
                        if(mRequest.isEmpty()) {
                            mRequest.wait();
                            continue;
                        }
                    }

                	ITCData.EventInfo data = null;
                    synchronized (mRequest) {
                        data = mRequest.poll();
                    }

                    if(null != data && !mThreadStop) {
                        if(data.cmd == MSG_SET_RUNNABLE) {
                            Runnable runnable = (Runnable)data.obj;
                            if(null != runnable) {
                                runnable.run();
                            }
                        } else {
                            handleWorkThread(data.cmd, data.obj);
                        }
                        Thread.sleep(10);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Appends the event and wakes the waiting worker.
         */
        public void setEvent(ITCData.EventInfo data) {
            synchronized (mRequest) {
                mRequest.addLast(data);
                mRequest.notifyAll();
            }
        }

        /**
         * Queued events are discarded. notifyAll together with interrupt wakes the worker whether
         * it is waiting or sleeping.
         */
        public void stopThread() {
            try {
                mThreadStop = true;
                synchronized (mRequest) {
                    mRequest.clear();
                    mRequest.notifyAll();
                }
                interrupt();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

}
