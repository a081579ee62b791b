/*
 * A per-room volume panel that inflates its layout, looks up the room's VolumeInfo and shows
 * either a notice (off or fixed) or a volume control: a OneWay control for volume type 0 and a
 * TwoWay control for any other type. It registers with VolumeMainModule for update and
 * three-second callbacks, and unregisters on detach. An auto-collapse timer counts idle seconds in
 * m_iCloseCount; touches and tracking calls reset that count and also forward to the module's own
 * timer. init must be called before the view is detached, because onDetachedFromWindow uses pMain
 * and the controller view that init looks up.
 */
package com.bratevo.tcandroid.module.volume.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.volume.MultiVolume;
import com.bratevo.tcandroid.module.volume.VolumeMainModule;
import com.bratevo.tcandroid.module.volume.data.VolumeInfo;
import com.bratevo.tcandroid.utils.Logger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ExeVolume extends FrameLayout {
    private final static Logger log = new Logger(ExeVolume.class.getSimpleName(), Logger.Levels.INFO);

    public  VolumeMainModule pMain;
    private TCApp mApp;
    private Typeface typeFace = null;
    private int mHeight;
    private FrameLayout id_volume_module_exe_controller1;
    private FrameLayout id_volume_module_exe_controller2;
    private View id_volume_module_exe_volum_group;
    private View id_volume_module_exe_noti_group;

    private TextView id_volume_module_exe_vol_noti_room_name;
    private ScheduledExecutorService m_timer = null;
    /**
     * Idle seconds since the last reset. The timer thread increments it while UI callbacks reset
     * it, so writes lock on this instance.
     */
    private int m_iCloseCount = 0;
    private OneWay mOneWay;
    private TwoWay mTwoWay;
    /**
     * 0 selects the OneWay layout; any other value selects TwoWay and makes the OneWay control
     * collapsible.
     */
    private int byVolumeType=0;
    private TextView id_volume_module_exe_tost;

    private int roomid;

    public ExeVolume(Context context) {
        this(context, null);
    }
    
    public ExeVolume(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * inflate with this as root attaches the layout and returns this view. The touch listener
     * therefore sits on the panel itself: it consumes every touch that reaches it and restarts the
     * idle count.
     */
    public ExeVolume(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mApp  = TCApp.getInstance();
        typeFace = ClassCommon.getFont(mApp);

        View pRoot = inflate(mApp, R.layout.volume_module_exe_volume, this);
        pRoot.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                resetTimeout();
                return true;
            }
        });
    }

    /**
     * Both controllers are hidden first so that setLayoutinit alone decides which one shows. Off
     * wins over fixed; if no VolumeInfo exists, both groups keep the visibility set in the layout
     * XML.
     */
    public void init(VolumeMainModule pMain, int roomid) {
        this.pMain = pMain;
        this.roomid = roomid;
        this.mHeight = pMain.nVolume_container_height;

        id_volume_module_exe_volum_group = (View)findViewById(R.id.id_volume_module_exe_volum_group);
        id_volume_module_exe_noti_group = (View)findViewById(R.id.id_volume_module_exe_noti_group);
        id_volume_module_exe_tost = (TextView)findViewById(R.id.id_volume_module_exe_tost);
        id_volume_module_exe_tost.setTypeface(typeFace);

        id_volume_module_exe_vol_noti_room_name = (TextView)findViewById(R.id.id_volume_module_exe_vol_noti_room_name);
        id_volume_module_exe_vol_noti_room_name.setTypeface(typeFace);

        id_volume_module_exe_controller1 = (FrameLayout)findViewById(R.id.id_volume_module_exe_controller1);
        id_volume_module_exe_controller1.setVisibility(View.GONE);
        id_volume_module_exe_controller2 = (FrameLayout)findViewById(R.id.id_volume_module_exe_controller2);
        id_volume_module_exe_controller2.setVisibility(View.GONE);

        setLayoutinit();

        VolumeInfo data = pMain.volumeManager.getVolumeInfo(roomid);
        if(data!=null){
            if(data.isOff()){
                id_volume_module_exe_volum_group.setVisibility(View.GONE);
                id_volume_module_exe_noti_group.setVisibility(View.VISIBLE);
                id_volume_module_exe_tost.setText("Off");
                // The "Off" notice is 8% larger than the fixed notice, for example 50px becomes
                // 54px.
                id_volume_module_exe_tost.setTextSize(TypedValue.COMPLEX_UNIT_PX, pMain.mFixedVolumeTextSize*1.08f);
                id_volume_module_exe_tost.setTextColor(Color.RED);
            } else if(data.isFixed()) {
                id_volume_module_exe_volum_group.setVisibility(View.GONE);
                id_volume_module_exe_noti_group.setVisibility(View.VISIBLE);
                id_volume_module_exe_tost.setText("Volume has been set to fixed,\nand cannot be adjusted from this device");
                id_volume_module_exe_tost.setTextSize(TypedValue.COMPLEX_UNIT_PX, pMain.mFixedVolumeTextSize);
                id_volume_module_exe_tost.setTextColor(Color.WHITE);
            } else {
                id_volume_module_exe_volum_group.setVisibility(View.VISIBLE);
                id_volume_module_exe_noti_group.setVisibility(View.GONE);
            }
        }

        // Registered last, so callbacks cannot reach updateView before the controls exist.
        pMain.registerUpdateListener(updateListener);    
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        
        // Removes only the OneWay control; the listener is dropped and the timer stopped so
        // nothing calls back into a detached view.
        id_volume_module_exe_controller1.removeAllViews();
        pMain.unregisterUpdateListener(updateListener);
        stopTimer();
    }
    /**
     * OnTime3Sec may arrive off the UI thread, so it posts unExpand through the view's queue.
     * OnUpdate calls updateView directly.
     */
    private VolumeMainModule.UpdateListener updateListener = new VolumeMainModule.UpdateListener() {

        @Override
        public void OnUpdate() {
            updateView();
        }

        @Override
        public void OnTime3Sec() {
            post(new Runnable() {

                @Override
                public void run() {
                    unExpand();
                }
            });
        }
    };
    
    /**
     * Creates a single-thread scheduler only if none is running; later calls just zero the count.
     * Ticks at 0s, 1s and 2s raise the count to 3, and the tick at 3s posts unExpand. The count
     * then stays at 3, so unExpand is posted every second until stopTimer or a reset runs.
     */
    public void startTimer() {
        if (m_timer == null) {
            m_timer = Executors.newScheduledThreadPool(1);

            // Ticks once a second; collapses the view after three idle ticks
            Runnable command = new Runnable() {
                
                @Override
                public void run() {
                    if (m_iCloseCount >= 3) {
                        post(new Runnable() {
                            
                            @Override
                            public void run() {
                                unExpand();
                            }
                        });
                    }
                    else {
                        synchronized (ExeVolume.this) { m_iCloseCount++; }
                    }
                }
            };
            
            m_timer.scheduleAtFixedRate(command, 0, 1000, TimeUnit.MILLISECONDS);
        }
        synchronized (ExeVolume.this) { m_iCloseCount = 0; }
    }
    /**
     * shutdownNow stops future ticks and nulling the field lets the next startTimer build a fresh
     * executor; any exception is printed and swallowed.
     */
    public void stopTimer() {
        try {
            if (m_timer != null) {
                m_timer.shutdownNow();
                m_timer = null;
            }
            synchronized (ExeVolume.this) { m_iCloseCount = 0; }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Touch path: clears the local idle count and lets the module restart its own timeout.
     */
    public void resetTimeout() {
        synchronized (ExeVolume.this) { m_iCloseCount = 0; }
        pMain.resetTimeout();
    }
    /**
     * Called when a drag begins: both the local and the module timers are stopped, so no collapse
     * fires while the value is changing.
     */
    public void startTracking() {
        synchronized (ExeVolume.this) { m_iCloseCount = 0; }
        stopTimer();

        pMain.stopTimer();
    }
    /**
     * Called when a drag ends: both timers start again with a zeroed count.
     */
    public void stopTracking() {
        synchronized (ExeVolume.this) { m_iCloseCount = 0; }
        startTimer();

        pMain.startTimer();
    }
    /**
     * Reports whether the user is currently acting on either control; OneWay is checked first, and
     * a missing control counts as not pressed.
     */
    public boolean isPressedVolumeItem() {
        if (mOneWay != null && mOneWay.isPressed()) {
            log.print("[mqtt] mOneWay pressed!");
            return true;
        }
        if (mTwoWay != null && mTwoWay.isFromUser()) {
            log.print("[mqtt] mTwoWay is FromUser");
            return true;
        }
        return false;
    }

    /**
     * Returns early when the room has no VolumeInfo, leaving mOneWay and mTwoWay null, so
     * updateView and isPressedVolumeItem do nothing. Both controls are always built and added;
     * only visibility picks one.
     */
    private void setLayoutinit() {
        VolumeInfo data = pMain.volumeManager.getVolumeInfo(roomid);
        if (data == null)
            return ;

        byVolumeType = data.getVolumeType();

        mOneWay = new OneWay(mApp);
        mOneWay.init(this, roomid, byVolumeType == 0 ? mHeight : pMain.nTitle_container_height);

        mTwoWay = new TwoWay(mApp);
        mTwoWay.init(this, roomid, mHeight);

        if (id_volume_module_exe_controller1 != null) {
            ViewGroup.LayoutParams pParams = id_volume_module_exe_controller1.getLayoutParams();

            // For type 0 the OneWay control fills the full container height; otherwise it uses the
            // shorter title height, because it then acts as an expandable strip.
            int h = byVolumeType == 0 ? mHeight : pMain.nTitle_container_height;
            if (pParams == null) {
                id_volume_module_exe_controller1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
            } else {
                pParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                pParams.height = h;
            }
            id_volume_module_exe_controller1.addView(mOneWay);
        }

        if (id_volume_module_exe_controller2 != null) {
            ViewGroup.LayoutParams pParams = id_volume_module_exe_controller2.getLayoutParams();

            if (pParams == null) {
                id_volume_module_exe_controller2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight));
            } else {
                pParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                pParams.height = mHeight;
            }
            id_volume_module_exe_controller2.addView(mTwoWay);
        }

        if (byVolumeType == 0) {
            id_volume_module_exe_controller1.setVisibility(View.VISIBLE);
            id_volume_module_exe_controller2.setVisibility(View.GONE);
        } else {
            id_volume_module_exe_controller1.setVisibility(View.GONE);
            id_volume_module_exe_controller2.setVisibility(View.VISIBLE);
        }

        if (id_volume_module_exe_vol_noti_room_name != null) {
            ViewGroup.LayoutParams pParams = id_volume_module_exe_vol_noti_room_name.getLayoutParams();

            // Scales a 31px reference row to the screen width. For example, a screen twice
            // REFERENCE_WIDTH wide gives h = 62.
            int h = (int) ((double)TCApp.getWidth() * 31 / TCApp.REFERENCE_WIDTH);
            if (pParams == null) {
                id_volume_module_exe_vol_noti_room_name.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
            } else {
                pParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                pParams.height = h;
            }
            // Text is 68% of the row height plus 8%: for h = 62 that is 42.16 × 1.08 ≈ 45.53px.
            double d = h * 0.68f;
            d += d * 0.08;
            id_volume_module_exe_vol_noti_room_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)d);
            id_volume_module_exe_vol_noti_room_name.setText(data.getStrRoomName());
        }
        if (id_volume_module_exe_tost != null) {
            ViewGroup.LayoutParams pParams = id_volume_module_exe_tost.getLayoutParams();

            // The notice fills what remains of mHeight below the room-name row, for example 200 −
            // 62 = 138.
            int h = mHeight - (int) ((double)TCApp.getWidth() * 31 / TCApp.REFERENCE_WIDTH);
            if (pParams == null) {
                id_volume_module_exe_tost.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
            } else {
                pParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                pParams.height = h;
            }
        }

        // Pushes the current room state into both new controls right away.
        updateView();
    }

    public void updateView() {
        if (mOneWay != null)
            mOneWay.updateView(roomid);
        if (mTwoWay != null)
            mTwoWay.updateView(roomid);
    }

    /**
     * Does nothing for the room whose ID matches pMain.mCore.m_nRunRoomID. If controller1 is
     * hidden, MultiVolume is asked to unExpand and to refresh with true and the title height
     * before controller1 is shown. The timer starts or resets even when the controller was already
     * visible.
     */
    public void doExpand() {
        if (roomid != pMain.mCore.m_nRunRoomID) {
            if(id_volume_module_exe_controller1.getVisibility()!=View.VISIBLE) {
                if (pMain.volume instanceof MultiVolume) {
                    MultiVolume vv = (MultiVolume) pMain.volume;
                    vv.unExpand();
                    vv.notifyDataSetChanged(true, pMain.nTitle_container_height);
                }
                id_volume_module_exe_controller1.setVisibility(View.VISIBLE);
            }

            startTimer();
        }
    }
    
    /**
     * Type 0 returns early because OneWay is its main control and must stay visible. Otherwise the
     * controller is hidden, MultiVolume refreshes with false, and the timer stops.
     */
    public void unExpand() {
        if (roomid != pMain.mCore.m_nRunRoomID) {
            if(byVolumeType==0) return;

            if(id_volume_module_exe_controller1.getVisibility()==View.VISIBLE) {
                if (pMain.volume instanceof MultiVolume) {
                    ((MultiVolume) pMain.volume).notifyDataSetChanged(false, pMain.nTitle_container_height);
                }
                id_volume_module_exe_controller1.setVisibility(View.GONE);
            }
            stopTimer();
        }
    }

    /**
     * Acts only for volume type 1, and only when the manager reports that a work-thread request is
     * available; otherwise it just logs.
     */
    public void updateMute3rdParty() {

        log.print("[SetVolume] updateMute3rdParty");
        VolumeInfo data = pMain.volumeManager.getVolumeInfo(roomid);
        if (data != null && data.getVolumeType() == 1) {

            log.print("[SetVolume] updateMute3rdParty getVolumeType() == 1");

            if (pMain.volumeManager.isAvailWorkThreadRequest()) {

                log.print("[SetVolume] updateMute3rdParty getVolumeType() == 1 isAvailWorkThreadRequest true");

                if (mOneWay != null)
                    mOneWay.updateMute3rdParty();
                if (mTwoWay != null)
                    mTwoWay.updateMute3rdParty();
            } else {

                log.print("[SetVolume] updateMute3rdParty getVolumeType() == 1 isAvailWorkThreadRequest false");
            }
        }
    }

    /**
     * Forwards to the module's delayed MQTT trigger; this panel's own timers are left unchanged.
     */
    public void notifyStopTracking() {
        log.print("[jdoe] receiveDelayMessage");
        pMain.startTimerMQTTDelayTrigger();
    }
}
