/*
 * Base for the bottom core button bar variants. At construction it wires up the app, core, module
 * and volume managers. It provides a delayed-message timer backed by a Handler and holds the
 * shared room power-off flow. Subclasses schedule messages with SetUiTimer, receive them in
 * handleUIMessage, and implement showing, hiding, updating, touch handling and the volume-press
 * state. The handler holds the bar weakly and is dropped when the view leaves the window; after
 * that, timer calls do nothing.
 */
package com.bratevo.tcandroid.custom.corebar;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.common.NotificationHelper;
import com.bratevo.tcandroid.data.TC_CoreModel;
import com.bratevo.tcandroid.module.ModuleManager;
import com.bratevo.tcandroid.module.volume.VolumeManager;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.utils.TimeCheck;

import java.lang.ref.WeakReference;

/**
 * Base class of the core button bar shown at the bottom of the screen.
 */
public abstract class CoreBtnBar extends FrameLayout {
    protected static final int LONGCLICK_TIMEOUT = 3000;
    //handler/////////////////
    protected final static int MSG_LONGCLICK_ROOMOFF = 1;
    /**
     * Message codes for SetUiTimer and KillUiTimer. Each code has at most one pending message,
     * because SetUiTimer cancels the earlier one first.
     */
    protected final static int MSG_UPDATE_VIEW = 2;

    //메인 Font 셋팅
    public Typeface typeFace = null;

    //Long Click에 의해 전송되는지 판단하는 Flag
    protected boolean isPowerSend = false;

    //components.
    public Logger log;
    public TCApp mApp;
    public TCCore mCore;
    public ModuleManager mModuleManager;
    public VolumeManager mVolumeManager;

    private UIHandler mUiHandler;

    public CoreBtnBar(Context context) {
        this(context, null);
    }

    public CoreBtnBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoreBtnBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Tagged with the runtime subclass name, so log lines show which bar variant wrote them.
        this.log = new Logger(getClass().getSimpleName(), Logger.Levels.DEBUG);

        //component
        this.mApp = TCApp.getInstance();
        this.mCore = this.mApp.getTCCore();
        this.mModuleManager = this.mApp.getModuleManager();
        this.mUiHandler = new UIHandler(this);
        // Read through mCore, so mCore must be assigned before this line.
        this.mVolumeManager = this.mCore.m_pVolumeManager;

        typeFace = ClassCommon.getFont(mApp);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing every pending message and dropping the handler stops delayed callbacks from
        // reaching a detached view. Later SetUiTimer and KillUiTimer calls become no-ops because
        // both check for null.
        if (mUiHandler != null)
            mUiHandler.removeCallbacksAndMessages(null);
        mUiHandler = null;
    }

    /**
     * {@code Handler}에서 사용되는 UI {@code Timer}를 종료하는 메서드
     */
    public void KillUiTimer(int what) {
        if (this.mUiHandler != null)
            this.mUiHandler.removeMessages(what);
    }

    /**
     * {@code Handler}에서 사용되는 UI Timer 설정 메서드
     */
    public void SetUiTimer(int what, int delayMS, Object obj) {
        // Cancelling first makes each call re-arm the timer: calling SetUiTimer(MSG_UPDATE_VIEW,
        // 500, null) twice leaves one message, due 500 ms after the second call.
        KillUiTimer(what);

        if (this.mUiHandler != null) {
            // Takes a Message from the shared pool instead of allocating a new one.
            Message msg = Message.obtain();
            msg.what = what;
            msg.obj = obj;
            this.mUiHandler.sendMessageDelayed(msg, delayMS);
        }
    }

    /**
     * Static, holding a weak reference, so a queued message does not keep the view alive. If the
     * bar has already been collected, the message is ignored.
     */
    private static class UIHandler extends Handler {
        private final WeakReference<CoreBtnBar> mCoreBtnBar;

        public UIHandler(CoreBtnBar btn_bar) {
            mCoreBtnBar = new WeakReference<CoreBtnBar>(btn_bar);
        }

        @Override
        public void handleMessage(Message msg) {
            final CoreBtnBar btnBar = mCoreBtnBar.get();
            if (btnBar != null) {
                btnBar.handleMessage(msg);
            }
        }
    };

    private void handleMessage(Message message) {
        // Exceptions from a subclass's handleUIMessage are printed and swallowed, so they do not
        // escape the handler's dispatch.
        try {
            handleUIMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract void handleUIMessage(Message message);

    /**
     * 커런트 룸에 Power Off 하는 함수
     */
    public void CurRoomPowerOff(boolean isPoweroff) {
        TimeCheck.print("Power \ubc84\ud2bc \ud074\ub9ad");

        mModuleManager.quitModule(2);

        // When isPoweroff is true, the power module runs at once. Otherwise, the mode read from
        // the database chooses the path.
        if (!isPoweroff) {
            // Stays 0 if the database read throws, which sends control into the last branch.
            int type = 0;
            try {
                type = mCore.mDBParser.get_power_btn_mode();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A mode other than 0, 1 or 2 does nothing here beyond the quitModule call above.
            if (2 == type) {
                //확인 없이 바로 모듈실행
                mCore.RunPowerModule(-1);
            } else if (1 == type) {
                // Shows a two-button prompt built from the current room's name.
                final Bundle bundle = getRoomOffConfirmBundle();
                NotificationHelper.getInstance().ShowNoti2Btn(bundle, 101);
            } else if (0 == type) {
                // A link state of 1 shows the linked-power notice instead of sending the power-off
                // request.
                if (mCore.m_pStatusBarData.GetDataRoomLinkState() == 1) {
                    NotificationHelper.getInstance().showLinkedPower();
                } else {
                    TCApp.getInstance().getTCCore().RequestCurRoomPowerOff();
                }
            }
        } else {
            mCore.RunPowerModule(-1);
        }
    }

    private Bundle getRoomOffConfirmBundle() {
        // Kept when the room lookup throws, returns null, or the room has no name.
        String room_name = "this room";
        try {
            final TC_CoreModel.Room room_data = mCore.mDBParser.getRoomData(mCore.m_nRunRoomID);
            if (room_data != null && room_data.info.obj.name != null)
                room_name = room_data.info.obj.name;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // For a room named Lounge, the content reads "Are you sure you want to", then on a new
        // line "turn Lounge off?".
        String content = "Are you sure you want to\n" + "turn " + room_name;
        content += " off?";

        final Bundle bundle = new Bundle();
        bundle.putString("title", "Turn Room Off?");
        bundle.putString("content", content);
        bundle.putInt("timeout", 10);
        bundle.putString("btn_ok", "Yes");
        bundle.putString("btn_no", "No");
        bundle.putInt("nModuleUsing", 301);

        return bundle;
    }

    /**
     * Each bar variant implements these hooks for visibility, refresh, touch and volume state.
     */
    public abstract void hideView();

    public abstract void showView();

    public abstract void updateView();

    public abstract boolean onTouch(int x, int y);

    public abstract boolean isVolumePressed();
}
