/*
 * Shows the call types available for one intercom device, found by the deviceIP entry in the
 * fragment's data, and starts the call the user taps. onCreateView resolves the device, inflates
 * the layout and calls initModule, which shows a waiting indicator, queues a work-thread command
 * whose handler posts a UI message that hides it again, and builds the list rows with
 * makeListItem. The intercom manager is given a weakly held handler, so any message it sends makes
 * the fragment compare current video and monitor availability with the values from the last list
 * build and rebuild on a change. selectItem checks for a call already in progress and for repeated
 * taps, configures the call on the manager, quits this fragment and opens the calling module with
 * a bundle describing the call.
 */
package com.bratevo.tcandroid.module.intercom;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.module.intercom.adapter.IntercomCallTypeListAdapter;
import com.bratevo.tcandroid.module.intercom.data.IntercomCallTypeListData;
import com.bratevo.tcandroid.module.intercom.data.IntercomNotificationData;
import com.bratevo.tcandroid.module.intercom.manager.SignalManager;
import com.bratevo.tcandroid.module.intercom.signal.multicast.IntercomInfo;
import com.bratevo.tcandroid.viewtype.EventFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class IntercomCallTypeModule extends EventFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    // Defines a custom constant for Thread Event.
    public static final int CMD_INTERCOM_CALL_TYPE_ASYNC_LOAD = 200;

    private static final int MSG_INTERCOM_CALL_TYPE_INDEX_START = 2900;
    // Defines a custom constant for Ui Message.
    public static final int MSG_INTERCOM_CALL_TYPE_SHOW_PAGE = MSG_INTERCOM_CALL_TYPE_INDEX_START;

    /**
     * Built with this fragment as its third argument; onClick below reads the row position from
     * the clicked view's tag.
     */
    private IntercomCallTypeListAdapter intercomCallTypeListAdapter;

    private View id_intercom_call_list_border;
    private ListView id_intercom_call_list;
    private TextView id_intercom_call_list_name;
    private ImageButton id_intercom_call_list_close;

    /**
     * Device the list is built for; the title, the enable checks and selectItem all read it.
     */
    private IntercomInfo intercomInfo = null;

    private boolean m_bStartIntercomNotificationTypeSetting = false;

    private View mRoot;

    /**
     * Availability snapshots taken on every makeListItem call; handleMessage compares them with
     * the current state to decide whether to rebuild.
     */
    private boolean isPreVideoCall = false;
    private boolean isPreMonitorCall = false;

    /**
     * Set by the first accepted selection and cleared in onResume, so taps while a call is being
     * set up are ignored.
     */
    private boolean isButtonClicked = false;

    private Handler mHandler = new MyHandler(this);

    /**
     * Holds the fragment weakly so a handler kept by the intercom manager does not keep a
     * discarded fragment reachable; messages that arrive after the fragment is collected are
     * dropped.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<IntercomCallTypeModule> mRefs;
        MyHandler(IntercomCallTypeModule intercomCallTypeModule) {
            mRefs = new WeakReference<>(intercomCallTypeModule);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            IntercomCallTypeModule ref = mRefs.get();

            if (ref != null) {
                ref.handleMessage(msg);
            }
        }
    }

    public void dispatchTouchEvent(MotionEvent ev) {
    }

    public IntercomCallTypeModule() {
        super(true);
    }
    public void updateView() {
    }
    @Override
    public void handleUIMessage(Message msg) {
        if (msg.what == MSG_INTERCOM_CALL_TYPE_SHOW_PAGE) {
            HideWaiting();
        }
    }

    @Override
    public void handleWorkThread(int cmd, Object pData) {
        if (cmd == CMD_INTERCOM_CALL_TYPE_ASYNC_LOAD) {
            SetUiTimer(MSG_INTERCOM_CALL_TYPE_SHOW_PAGE, 0, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        isQuit = false;
        // module id of the intercom call type selector
        this.mCore.m_nCurrModule = 29;

        String strIntercomIp = mData.getString("deviceIP");
        log.print("[IntercomCallTypeModule][onCreateView] deviceIP : "+strIntercomIp);
        intercomInfo = mApp.getIntercomManager().getIntercomInfo(strIntercomIp);

        mRoot = inflater.inflate(R.layout.intercom_module_call_type, null);
        // Returning true consumes every touch on the root, so touches do not pass through to views
        // behind this fragment.
        mRoot.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        initModule();

        // Registered after the first list build, so later manager messages can compare against
        // snapshots that already exist.
        mApp.getIntercomManager().setHandler(mHandler);

        return mRoot;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Returning to this screen allows a new selection.
        isButtonClicked = false;
    }

    /**
     * Also used to rebuild the screen: each call shows the indicator again, queues another load
     * command, creates a new adapter from a fresh makeListItem and reapplies sizes. Any exception
     * is logged and swallowed, leaving the views as far as they got.
     */
    public void initModule() {
        try {
            ShowWaiting();
            setThreadEvent(CMD_INTERCOM_CALL_TYPE_ASYNC_LOAD);
            id_intercom_call_list_border = mRoot.findViewById(R.id.id_intercom_call_list_border);
            intercomCallTypeListAdapter = new IntercomCallTypeListAdapter(this.getActivity(), makeListItem(), this);
            id_intercom_call_list = (ListView) mRoot.findViewById(R.id.id_intercom_call_list);
            id_intercom_call_list.setOnItemClickListener(this);
            id_intercom_call_list.setAdapter(intercomCallTypeListAdapter);
            id_intercom_call_list_close = (ImageButton) mRoot.findViewById(R.id.id_intercom_call_list_close);
            id_intercom_call_list_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCore.PlayHapticBeep();
                    // Restores the current module id to the top running module and detaches the
                    // handler before quitting, so the manager stops delivering messages to this
                    // fragment.
                    mCore.m_nCurrModule = mModuleManager.getTopRunning();
                    log.print("[IntercomCallTypeModule] mCore.m_nCurrModule : " + mCore.m_nCurrModule);
                    mApp.getIntercomManager().setHandler(null);
                    quit();
                }
            });

            id_intercom_call_list_name = (TextView) mRoot.findViewById(R.id.id_intercom_call_list_name);
            id_intercom_call_list_name.setTypeface(mFontNormal);
            id_intercom_call_list_name.setText("Intercom "+intercomInfo.getName());

            setLayoutSize(mRoot);

        } catch (Exception e) {
            log.printStackTrace(e);
        }
    }

    /**
     * Scales sizes from the device height against a reference height of 600 in landscape or 1024
     * in portrait. For a portrait height of 1280, the close button is 58*1280/1024 = 72 px square,
     * the title text is 36 px, the border is 1280*410/1024 = 512 px and the divider is 2 px.
     */
    private void setLayoutSize(View view) {
        int ResHeight = 0;

        View container_title = view.findViewById(R.id.id_intercom_call_list_title_container);

        if (container_title != null) {
            // The title bar consumes its own touches.
            container_title.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }

        if (id_intercom_call_list_close != null) {
            ViewGroup.LayoutParams params = id_intercom_call_list_close.getLayoutParams();

            if (params != null) {
                if (TCApp.isOrientationLandscape()) {
                    ResHeight = (int) ((double) TCApp.getDeviceHeight() * 58 / 600);
                } else {
                    ResHeight = (int) ((double) TCApp.getDeviceHeight() * 58 / 1024);
                }

                log.print("[IntercomCallTypeModule][setLayoutSize] id_main_device_list_close height : "+ResHeight);

                params.width = ResHeight;
                params.height = ResHeight;

                id_intercom_call_list_close.setLayoutParams(params);
            }
        }

        // Recomputed here so the title text size is set even when the close button has no layout
        // params.
        if (TCApp.isOrientationLandscape()) {
            ResHeight = (int) ((double) TCApp.getDeviceHeight() * 58 / 600);
        } else {
            ResHeight = (int) ((double) TCApp.getDeviceHeight() * 58 / 1024);
        }
        id_intercom_call_list_name.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (float) (ResHeight * 0.5));

        LinearLayout.LayoutParams mLinearLayoutParam = (LinearLayout.LayoutParams) id_intercom_call_list_name.getLayoutParams();
        // Reserves an end margin as wide as the close button.
        mLinearLayoutParam.setMarginEnd(id_intercom_call_list_close.getLayoutParams().width);

        if (id_intercom_call_list_border != null) {
            if (TCApp.isOrientationLandscape()) {
                // In landscape the border follows the main bar height instead of a ratio.
                ResHeight = TCApp.getMainBarHeight();
                id_intercom_call_list_border.getLayoutParams().height = ResHeight;
            } else {
                ResHeight = (TCApp.getDeviceHeight() * 410) / 1024;
                id_intercom_call_list_border.getLayoutParams().height = ResHeight;
            }
        }

        if (id_intercom_call_list != null) {
            if (TCApp.isOrientationLandscape()) {
                ResHeight = (TCApp.getDeviceHeight() * 2) / 600;
            } else {
                ResHeight = (TCApp.getDeviceHeight() * 2) / 1024;
            }
            id_intercom_call_list.setDividerHeight(ResHeight);
        }

        log.print("[IntercomMainModule] id_intercom_call_list_name.getLayoutParams().height : "+id_intercom_call_list_name.getLayoutParams().height);
    }

    /**
     * Rows come in a fixed order: type 0 always, type 1 if video is enabled, type 2 if monitor is
     * enabled. Building stops at the first disabled type, so with video off the monitor row is
     * left out even when monitor is on, and each row's position equals its type. The availability
     * snapshots are also refreshed here.
     */
    private ArrayList<IntercomCallTypeListData> makeListItem() {
        isPreVideoCall = isIntercomVideoEnabled();
        isPreMonitorCall = isMonitorEnabled();

        ArrayList<IntercomCallTypeListData> arCallTypeListData = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            IntercomCallTypeListData callTypeListData = new IntercomCallTypeListData();
            switch (i) {
                case 0:
                    callTypeListData.setiType(0);
                    callTypeListData.setStrTopLineText(IntercomCallTypeListData.arrCallTypeName[i]);
                    break;
                case 1:
                    // Returning early instead of skipping keeps later types from shifting into
                    // lower positions.
                    if (isIntercomVideoEnabled()) {
                        callTypeListData.setiType(1);
                        callTypeListData.setStrTopLineText(IntercomCallTypeListData.arrCallTypeName[i]);
                    } else
                        return arCallTypeListData;
                    break;
                case 2:
                    if (isMonitorEnabled()) {
                        callTypeListData.setiType(2);
                        callTypeListData.setStrTopLineText(IntercomCallTypeListData.arrCallTypeName[i]);
                    } else
                        return arCallTypeListData;
                    break;
            }

            arCallTypeListData.add(callTypeListData);
        }

        return arCallTypeListData;
    }

    /**
     * Needs both the manager-wide monitor flag and the device's monitor value of 1.
     */
    private boolean isMonitorEnabled() {
        return (mApp.getIntercomManager().isEnabledMonitor() && (this.intercomInfo.getMonitor() == 1));
    }

    /**
     * Needs both the manager-wide video flag and the device's video mode of 1.
     */
    private boolean isIntercomVideoEnabled() {
        return (mApp.getIntercomManager().isEnabledVideo() && (this.intercomInfo.getVideoMode() == 1));
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        log.print("[IntercomCallTypeModule][onItemClick]");


    }

    @Override
    public void onClick(View v) {
        log.print("[IntercomCallTypeModule][onClick]");
        // The tag must be an Integer. It is read before the id check, so every view routed here
        // needs one.
        int iPos = ((Integer)v.getTag()).intValue();
        log.print("[IntercomCallTypeModule][onClick] : "+iPos);

        // Only clicks on a row's root view start a selection.
        if (v.getId() == R.id.id_intercom_module_call_root) {
            // Click Listener
            mCore.PlayHapticBeep();
            selectItem(iPos);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Detaches the handler so the manager no longer posts to this fragment once it is
        // detached.
        mApp.getIntercomManager().setHandler(null);
    }

    public void selectItem(int position) {
        // A CALL_REQ_READY state makes the tap do nothing.
        if (mApp.getIntercomManager().getCallSignalState() == SignalManager.SignalState.CALL_REQ_READY) {
            log.print("[Intercom][IntercomSelectCallTypeActivity] already intercom started 2...");
            return;
        }

        if (intercomInfo == null) {
            return;
        }

        // Guards against starting a second call from repeated taps. Only onResume, or a tap on a
        // row the rebuilt list below no longer has, clears it.
        if (isButtonClicked) {
            return;
        }
        isButtonClicked = true;

        // The list is rebuilt from current availability, because the shown rows may be out of
        // date. If the tapped position no longer exists, the guard is cleared and the screen
        // rebuilt. For example, if video was switched off, only row 0 remains and a tap on
        // position 1 rebuilds the screen.
        ArrayList<IntercomCallTypeListData> mCallTypeListData = makeListItem();
        if (position >= mCallTypeListData.size()) {
            isButtonClicked = false;
            initModule();
            return;
        }
        IntercomCallTypeListData info = mCallTypeListData.get(position);
        log.print("[IntercomCallTypeModule][selectItem] info : "+info.getStrTopLineText());
        log.print("[IntercomCallTypeModule][selectItem] ip="+intercomInfo.getIp()+", mode=1001");
        // 4 is the notification type for voice and video calls. Monitor uses 3 and any other type
        // 0, though makeListItem only produces types 0 to 2.
        int iNotificationType = 4;
        IntercomNotificationData intercomNotificationData = new IntercomNotificationData();

        switch (info.getiType()) {
            case 0:
                // The call code follows the row type: 1000 for type 0, 1001 for type 1 and 1002
                // for type 2.
                mApp.getIntercomManager().setCallInfo(intercomInfo.getIp(), 1000);
                intercomNotificationData.setStrNotificationTitle("Calling...");
                intercomNotificationData.setStrNotificationBodyText(intercomInfo.getName());
                intercomNotificationData.setStrNotificationBtn1Text("Cancel");
                intercomNotificationData.setTimeOut(20);
                intercomNotificationData.setShowCoreBtnBar(true);
                break;
            case 1:
                mApp.getIntercomManager().setCallInfo(intercomInfo.getIp(), 1001);
                intercomNotificationData.setStrNotificationTitle("Calling...");
                intercomNotificationData.setStrNotificationBodyText(intercomInfo.getName());
                intercomNotificationData.setStrNotificationBtn1Text("Cancel");
                intercomNotificationData.setTimeOut(20);
                intercomNotificationData.setShowCoreBtnBar(true);
                break;
            case 2:
                mApp.getIntercomManager().setCallInfo(intercomInfo.getIp(), 1002);
                iNotificationType = 3;
                intercomNotificationData.setStrNotificationTitle("Notification");
                intercomNotificationData.setStrNotificationBodyText("Attempting Monitor Call.");
                intercomNotificationData.setTimeOut(15);
                intercomNotificationData.setShowCoreBtnBar(true);
                break;
            default:
                iNotificationType = 0;
                break;
        }

        // The call is started only after setCallInfo has run in the switch above.
        mApp.getIntercomManager().intercomCall();

        // The fragment is detached and closed before the state becomes CALL_REQ and the calling
        // module starts. The notification data filled in after quit still goes into the bundle.
        mApp.getIntercomManager().setHandler(null);
        quit();

        mApp.getIntercomManager().setCallSignalState(SignalManager.SignalState.CALL_REQ);

        intercomNotificationData.setClientName(intercomInfo.getName());
        intercomNotificationData.setCallSource(false);

        Bundle arg = new Bundle();
        // The bundle keys come from string resources, so the receiving module must read the same
        // resource names.
        arg.putParcelable(getString(R.string.EXTRA_DATA_CALL_TYPE_INFO), info);
        arg.putParcelable(getString(R.string.EXTRA_DATA_NOTIFICATION_INFO), intercomNotificationData);
        arg.putInt(getString(R.string.EXTRA_DATA_NOTIFICATION_TYPE), iNotificationType);
        mCore.RunIntercomCallingModule(arg);
    }

    /**
     * The message content is ignored: any message from the manager triggers the check, and the
     * screen is rebuilt only when video or monitor availability differs from the last list build.
     */
    private void handleMessage(Message msg) {
        if (isPreVideoCall != isIntercomVideoEnabled() || isPreMonitorCall != isMonitorEnabled()) {
            initModule();
        }
    }

}
