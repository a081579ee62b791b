/*
 * A single-room volume strip for one channel. It inflates a layout with a room name and three
 * buttons (down, mute, up), sizes them in proportion to the screen width, and sends volume events
 * to the volume manager reached through pMain.pMain. Pressing down or up sends one step at once,
 * marks the button's tag true and arms a delayed MSG_PRESSHOLD message; while the tag stays true,
 * each firing sends another step and re-arms the message. Release clears the tag and cancels the
 * message. Every interaction resets pMain's timeout. init must run before the other methods, since
 * it stores pMain and finds the child views.
 */
package com.bratevo.tcandroid.module.volume.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.module.volume.data.VolumeInfo;
import com.bratevo.tcandroid.utils.Logger;

import java.lang.ref.WeakReference;

public class OneWay extends FrameLayout implements View.OnTouchListener {
    private static final Logger log = new Logger("OneWay", Logger.Levels.INFO);

    /**
     * Owning ExeVolume, set only in init. Its resetTimeout is called on every interaction, and its
     * pMain field supplies volumeManager and mCore.
     */
    private ExeVolume pMain;
    private Typeface  typeFace = null;
    /**
     * Room whose VolumeInfo is shown and which is sent as arg1 of every event; set in init and
     * replaced by updateView.
     */
    private int roomid;

    private TCApp mApp = TCApp.getInstance();

    /**
     * Queues MSG_PRESSHOLD messages for press-and-hold repeats; it is created in the constructor,
     * so the timer methods work even before init.
     */
    private UIHandler mUiHandler;

    private ImageView id_volume_module_one_way_vol_bg;
    private ImageButton id_volume_module_one_way_vol_d, id_volume_module_one_way_vol_u, id_volume_module_one_way_mute;
    private TextView id_volume_module_room_name;
    private View id_volume_module_one_way_vol_group;

    public OneWay(Context context) {
        this(context, null);
    }

    public OneWay(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OneWay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The font is loaded once here and applied to the room name in init.
        typeFace = ClassCommon.getFont(mApp);
        mUiHandler = new UIHandler(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping pending hold messages on detach stops repeat steps from being sent for a view
        // no longer on screen.
        mUiHandler.removeMessages(MSG_PRESSHOLD);
    }

    /**
     * id is the room id; volumeType is not read here. The views and pMain must be set before
     * setLayoutinit, which reads both, so that call comes last.
     */
    public void init(ExeVolume pMain, int id, int volumeType) {
        this.pMain = pMain;
        roomid = id;
        View view = inflate(mApp, R.layout.volume_module_oneway, this);
        // Touches anywhere on the inflated layout reset the timeout and are consumed by returning
        // true.
        view.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                OneWay.this.pMain.resetTimeout();
                return true;
            }
        });

        id_volume_module_room_name          = (TextView) view.findViewById(R.id.id_volume_module_room_name);
        id_volume_module_room_name.setTypeface(typeFace);
        id_volume_module_one_way_vol_group  = view.findViewById(R.id.id_volume_module_one_way_vol_group);
        id_volume_module_one_way_vol_bg     = (ImageView) view.findViewById(R.id.id_volume_module_one_way_vol_bg);
        id_volume_module_one_way_vol_d      = (ImageButton) view.findViewById(R.id.id_volume_module_one_way_vol_d);
        id_volume_module_one_way_mute       = (ImageButton) view.findViewById(R.id.id_volume_module_one_way_mute);
        id_volume_module_one_way_vol_u      = (ImageButton) view.findViewById(R.id.id_volume_module_one_way_vol_u);

        setLayoutinit();
    }

    /**
     * Each size is TCApp.getWidth() scaled against REFERENCE_WIDTH; existing layout params are
     * edited in place, otherwise new ones are set. For example, on a screen twice REFERENCE_WIDTH
     * wide, each button becomes 116 px square.
     */
    private void setLayoutinit(){
        if(id_volume_module_room_name != null){
            ViewGroup.LayoutParams lp = id_volume_module_room_name.getLayoutParams();
            // -1 equals ViewGroup.LayoutParams.MATCH_PARENT.
            int width = -1;
            int height = (int)(TCApp.getWidth() * 31.0 / TCApp.REFERENCE_WIDTH);
            if (lp == null)
                id_volume_module_room_name.setLayoutParams(new ViewGroup.LayoutParams(width, height));
            else {
                lp.width = width;
                lp.height = height;
            }

            double TEXT_WEIGHT = 0.08;
            // Text fills 68% of the row height plus 8%. For example, a 31 px row gives 31 * 0.68 =
            // 21.08, then 21.08 * 1.08 ≈ 22.77 px.
            double textSize = height * 0.68f;
            textSize += (TEXT_WEIGHT * textSize);
            id_volume_module_room_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textSize);
            id_volume_module_room_name.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    pMain.resetTimeout();
                    return true;
                }
            });

            VolumeInfo info =  pMain.pMain.volumeManager.getVolumeInfo(roomid);
            if(info != null){
                id_volume_module_room_name.setText(info.getStrRoomName());

                // The room name is shown only for volume type 0 and removed from layout (GONE)
                // otherwise.
                if(info.getVolumeType() == 0) id_volume_module_room_name.setVisibility(VISIBLE);
                else id_volume_module_room_name.setVisibility(GONE);
            }
        }

        if(id_volume_module_one_way_vol_group != null){
            ViewGroup.LayoutParams lp = id_volume_module_one_way_vol_group.getLayoutParams();
            // The button group takes half the volume bar width, or 70% when the core button bar is
            // large.
            int width = (int)(TCApp.getVolumeBarWidth() * 0.5f);
            if(TCApp.isCoreBtnBarLarge()) width = (int)(TCApp.getVolumeBarWidth() * 0.7f);
            int height = (int)(TCApp.getWidth() * 58.0 / TCApp.REFERENCE_WIDTH);
            if (lp == null)
                id_volume_module_one_way_vol_group.setLayoutParams(new ViewGroup.LayoutParams(width, height));
            else {
                lp.width = width;
                lp.height = height;
            }
        }

        if(id_volume_module_one_way_vol_bg != null){
            ViewGroup.LayoutParams lp = id_volume_module_one_way_vol_bg.getLayoutParams();
            int width = -1;
            int height = (int)(TCApp.getWidth() * 42.0 / TCApp.REFERENCE_WIDTH);
            if (lp == null)
                id_volume_module_one_way_vol_bg.setLayoutParams(new ViewGroup.LayoutParams(width, height));
            else
                lp.height = height;
        }

        if(id_volume_module_one_way_vol_d != null){
            ViewGroup.LayoutParams lp = id_volume_module_one_way_vol_d.getLayoutParams();
            int width = (int)(TCApp.getWidth() * 58.0 / TCApp.REFERENCE_WIDTH);
            int height = (int)(TCApp.getWidth() * 58.0 / TCApp.REFERENCE_WIDTH);
            if (lp == null)
                id_volume_module_one_way_vol_d.setLayoutParams(new ViewGroup.LayoutParams(width, height));
            else {
                lp.width = width;
                lp.height = height;
            }
            // Down and up go through this class's onTouch for press-and-hold, while mute uses a
            // plain click below.
            id_volume_module_one_way_vol_d.setOnTouchListener(this);
        }
        if(id_volume_module_one_way_mute != null){
            ViewGroup.LayoutParams lp = id_volume_module_one_way_mute.getLayoutParams();
            int width = (int)(TCApp.getWidth() * 58.0 / TCApp.REFERENCE_WIDTH);
            int height = (int)(TCApp.getWidth() * 58.0 / TCApp.REFERENCE_WIDTH);
            if (lp == null)
                id_volume_module_one_way_mute.setLayoutParams(new ViewGroup.LayoutParams(width, height));
            else {
                lp.width = width;
                lp.height = height;
            }
            id_volume_module_one_way_mute.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pMain.pMain.mCore.PlayHapticBeep();
                    // Command 2 is the mute toggle, which also refreshes the mute icon in
                    // RequestVolume.
                    RequestVolume(2);
                }
            });
        }
        if(id_volume_module_one_way_vol_u != null){
            ViewGroup.LayoutParams lp = id_volume_module_one_way_vol_u.getLayoutParams();
            int width = (int)(TCApp.getWidth() * 58.0 / TCApp.REFERENCE_WIDTH);
            int height = (int)(TCApp.getWidth() * 58.0 / TCApp.REFERENCE_WIDTH);
            if (lp == null)
                id_volume_module_one_way_vol_u.setLayoutParams(new ViewGroup.LayoutParams(width, height));
            else {
                lp.width = width;
                lp.height = height;
            }
            id_volume_module_one_way_vol_u.setOnTouchListener(this);
        }
    }

    /**
     * Sets the mute icon from the stored state; an unmuted room or missing info shows the normal
     * mute selector.
     */
    public void updateView(int id) {
        roomid = id;
        VolumeInfo info =  pMain.pMain.volumeManager.getVolumeInfo(roomid);

        if(info != null){
            if (info.isMute()) {
                id_volume_module_one_way_mute.setImageResource(R.drawable.muted);
            } else {
                id_volume_module_one_way_mute.setImageResource(R.drawable.selector_btn_mute_u_sm);
            }
        }else{
            id_volume_module_one_way_mute.setImageResource(R.drawable.selector_btn_mute_u_sm);
        }
    }

    /**
     * Builds an EventInfo with cmd and the room in arg1 and hands it to the volume manager. Down
     * sends 0, up sends 1 and mute sends 2. For mute, the owner's updateMute3rdParty runs before
     * the event is dispatched.
     */
    private void RequestVolume(int cmd) {
        pMain.resetTimeout();
        ITCData.EventInfo stEventInfo = new ITCData.EventInfo();
        stEventInfo.cmd         = cmd;
        stEventInfo.arg1        = roomid;
        stEventInfo.module      = ITCData.ModuleID.MODULE_VOLUME;

        if (cmd == 2) {
            pMain.updateMute3rdParty();
        }
        pMain.pMain.volumeManager.DoVolumeEvent(stEventInfo);
    }

    /**
     * Same event as RequestVolume but dispatched through DoVolumeEventLast; used when a hold timer
     * fires and finds the button no longer held.
     */
    private void DoVolumeEventLast(int cmd) {
        pMain.resetTimeout();
        ITCData.EventInfo stEventInfo = new ITCData.EventInfo();
        stEventInfo.cmd         = cmd;
        stEventInfo.arg1        = roomid;
        stEventInfo.module      = ITCData.ModuleID.MODULE_VOLUME;

        pMain.pMain.volumeManager.DoVolumeEventLast(stEventInfo);
    }

    public void KillUiTimer(int nTimerID) {
        if(mUiHandler != null)
            mUiHandler.removeMessages(nTimerID);
    }

    /**
     * Any pending message with the same id is removed first, so at most one per id is queued; cmd
     * rides in arg1 and is read back by handleUIMessage.
     */
    public void SetUiTimer(int nTimerID, int nTimerVal, int cmd) {
        KillUiTimer(nTimerID);
        if(mUiHandler != null) {
            Message msg = Message.obtain();
            msg.what = nTimerID;
            msg.arg1 = cmd;
            mUiHandler.sendMessageDelayed(msg, nTimerVal);
        }
    }

    /**
     * In milliseconds: the first repeat comes 500 ms after the press, then one every 100 ms.
     */
    protected static final int LONGCLICK_TIMEOUT = 500;
    protected static final int PRESSHOLD_TIMEOUT = 100;
    protected static final int MSG_PRESSHOLD = 1;

    @Override
    public boolean isPressed(){
        if(id_volume_module_one_way_vol_d == null || id_volume_module_one_way_vol_u == null)
            return false;

        if( id_volume_module_one_way_vol_d.getTag() != null && ((boolean) id_volume_module_one_way_vol_d.getTag())){
            log.print("[jdoe] one_way_vol_d true");
            return true;
        }else{
            if( id_volume_module_one_way_vol_u.getTag() != null && ((boolean) id_volume_module_one_way_vol_u.getTag())){
                log.print("[jdoe] one_way_vol_u true");
                return true;
            }
        }
        return false;
    }

    /**
     * Handles the hold timer. For example, holding down for 750 ms sends steps at 0 (from
     * onTouch), 500, 600 and 700 ms; the release at 750 ms cancels the message due at 800.
     */
    public void handleUIMessage(Message msg) {
        switch (msg.what) {
            case MSG_PRESSHOLD:
                KillUiTimer(MSG_PRESSHOLD);

                int cmd = msg.arg1;
                log.print("MSG_PRESSHOLD cmd : " + cmd);
                if(cmd == 0){
                    if((boolean) id_volume_module_one_way_vol_d.getTag()){
                        log.print("SetUiTimer MSG_PRESSHOLD");
                        RequestVolume(0);
                        SetUiTimer(MSG_PRESSHOLD, PRESSHOLD_TIMEOUT, 0);
                    }else{
                        // The tag is false when the timer fires, so the final event for this
                        // direction is sent and no new timer is armed.
                        DoVolumeEventLast(0);
                    }
                }else if(cmd == 1){
                    if((boolean) id_volume_module_one_way_vol_u.getTag()) {
                        log.print("SetUiTimer MSG_PRESSHOLD");
                        RequestVolume(1);
                        SetUiTimer(MSG_PRESSHOLD, PRESSHOLD_TIMEOUT, 1);
                    }else{
                        DoVolumeEventLast(1);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Any exception from handling one message is printed rather than thrown out of the handler.
     */
    private void handleMessage(Message msg) {
        try {
            handleUIMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true for every non-null view, so the whole gesture stays with this listener.
     * ACTION_DOWN plays the haptic beep, shows the pressed state, sends one step, sets the tag and
     * arms the hold timer. ACTION_UP or ACTION_CANCEL undoes the pressed state and tag and cancels
     * the timer. Other actions, such as moves, change nothing.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        log.print("onTouch view ");
        if (view == null) {
            log.print("onTouch view is null");
            return false;
        }

        int a = event.getAction();

        switch (view.getId()) {
            case R.id.id_volume_module_one_way_vol_d:
                if (a == MotionEvent.ACTION_DOWN) {
                    pMain.resetTimeout();
                    pMain.pMain.mCore.PlayHapticBeep();
                    id_volume_module_one_way_vol_d.setPressed(true);
                }else if (a == MotionEvent.ACTION_UP || a == MotionEvent.ACTION_CANCEL) {
                    id_volume_module_one_way_vol_d.setPressed(false);
                }

                if (a == MotionEvent.ACTION_DOWN) {
                    // Both buttons share MSG_PRESSHOLD, so cancelling first also stops a hold
                    // still running on the other button; only one direction repeats at a time.
                    KillUiTimer(MSG_PRESSHOLD);
                    RequestVolume(0);
                    id_volume_module_one_way_vol_d.setTag(true);
                    SetUiTimer(MSG_PRESSHOLD, LONGCLICK_TIMEOUT, 0);
                } else if (a == MotionEvent.ACTION_UP || a == MotionEvent.ACTION_CANCEL) {
                    id_volume_module_one_way_vol_d.setTag(false);
                    KillUiTimer(MSG_PRESSHOLD);
                }
                break;
            case R.id.id_volume_module_one_way_vol_u:
                if (a == MotionEvent.ACTION_DOWN) {
                    pMain.resetTimeout();
                    pMain.pMain.mCore.PlayHapticBeep();
                    id_volume_module_one_way_vol_u.setPressed(true);
                }else if (a == MotionEvent.ACTION_UP || a == MotionEvent.ACTION_CANCEL) {
                    id_volume_module_one_way_vol_u.setPressed(false);
                }

                if (a == MotionEvent.ACTION_DOWN) {
                    KillUiTimer(MSG_PRESSHOLD);
                    RequestVolume(1);
                    id_volume_module_one_way_vol_u.setTag(true);
                    SetUiTimer(MSG_PRESSHOLD, LONGCLICK_TIMEOUT, 1);
                } else if (a == MotionEvent.ACTION_UP || a == MotionEvent.ACTION_CANCEL) {
                    id_volume_module_one_way_vol_u.setTag(false);
                    KillUiTimer(MSG_PRESSHOLD);
                }
            // The up case runs on into default, which only breaks.
            default:
                break;
        }
        return true;
    }

    // Shows the state the pending mute toggle will lead to, so the icon is the opposite of the current mute state.
    public void updateMute3rdParty(){
        log.print("[SetVolume] oneWay updateMute3rdParty");
        VolumeInfo info = pMain.pMain.volumeManager.getVolumeInfo(roomid);
        if(info != null){
            if (!info.isMute()) {
                id_volume_module_one_way_mute.setImageResource(R.drawable.muted);
            } else {
                id_volume_module_one_way_mute.setImageResource(R.drawable.selector_btn_mute_u_sm);
            }
        }else{
            id_volume_module_one_way_mute.setImageResource(R.drawable.selector_btn_mute_u_sm);
        }
    }

    /**
     * Holds the view through a WeakReference so queued messages do not keep it alive; messages
     * that arrive after the view is collected are dropped. The no-argument Handler constructor
     * binds it to the Looper of the thread that builds the view.
     */
    private static class UIHandler extends Handler {
        private final WeakReference<OneWay> mOneWay;
        public UIHandler(OneWay oneWay) {
            mOneWay = new WeakReference<>(oneWay);
        }

        @Override
        public void handleMessage(Message msg) {
            OneWay oneWay = mOneWay.get();
            if(oneWay != null)
                oneWay.handleMessage(msg);
        }
    }
}
