/*
 * Shows the intercom clients and groups that can receive an audio broadcast, lets the user select
 * them, and starts one broadcast call to the selected ones. In onCreate, initList fills mItems
 * from the database parser. In onCreateView, the layout is inflated, the adapter is bound to that
 * same list, views are sized and click handlers are wired. The handler is also registered with the
 * intercom manager, and every message it delivers re-renders the list. startBroadCast turns the
 * current selections into client IP addresses, leaves this screen and hands over to the intercom
 * call module. The manager's handler is cleared on close, on detach and before the call starts.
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
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.data.TC_Model;
import com.bratevo.tcandroid.module.intercom.adapter.IntercomAudioBroadcastAdapter;
import com.bratevo.tcandroid.module.intercom.data.IntercomAudioBroadcastData;
import com.bratevo.tcandroid.module.intercom.data.IntercomCallTypeListData;
import com.bratevo.tcandroid.module.intercom.data.IntercomNotificationData;
import com.bratevo.tcandroid.module.intercom.manager.IntercomManager;
import com.bratevo.tcandroid.module.intercom.signal.multicast.IntercomInfo;
import com.bratevo.tcandroid.viewtype.EventFragment;
import com.bratevo.tcandroid.viewtype.ViewType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class IntercomBroadCastModule extends EventFragment
        implements AdapterView.OnItemClickListener {
    private View mRoot;
    /**
     * Blocks a second startBroadCast. It becomes true only at the very end of a successful start,
     * and onCreate resets it.
     */
    private boolean mIsCall = false;

    private LinearLayout id_intercom_audio_broadcast_list_border;
    private ListView id_intercom_audio_broadcast_list;
    private ImageButton id_intercom_audio_broadcast_close;
    private ImageButton id_intercom_audio_broadcast_ok;
    private TextView id_intercom_audio_broadcast_name;
    private IntercomAudioBroadcastAdapter intercomAudioBroadcastAdapter;

    /**
     * The handler holds the fragment only through a weak reference, so messages still queued
     * cannot keep a discarded fragment reachable.
     */
    private final Handler mHandler = new MyHandler(this);

    /**
     * The adapter shares this list object. initList rebuilds its contents, onItemClick flips each
     * entry's isSelected flag, and startBroadCast reads those flags.
     */
    final private ArrayList<IntercomAudioBroadcastData> mItems = new ArrayList<>();

    public IntercomBroadCastModule() {
    }

    public IntercomBroadCastModule(ViewType type) {
        super(type);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        log.d("onCreate isCall: " + mIsCall);
        mIsCall = false;
        // The list is filled here, before onCreateView creates the adapter, so the first render
        // already shows every entry.
        initList();
    }

    @Override
    public void dispatchTouchEvent(MotionEvent ev) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        isQuit = false;
        // Marks module 33 as the current module. The close button later sets this back to the
        // module manager's top running module.
        mCore.m_nCurrModule = 33;

        mRoot = inflater.inflate(R.layout.intercom_module_audio_broadcast, null);
        // Consumes every touch on the root, so taps never reach views lying behind this screen.
        mRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        initModule();
        registerEvent();

        // From here on, any message the intercom manager sends arrives in handleMessage, which
        // only redraws the list. Client status is re-read during that redraw.
        mApp.getIntercomManager().setHandler(mHandler);
        return mRoot;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the manager from posting to a fragment that is no longer attached.
        mApp.getIntercomManager().setHandler(null);
    }

    /**
     * Any exception while binding views is caught and printed, so a view that cannot be found does
     * not stop onCreateView here.
     */
    public void initModule() {
        try {
            id_intercom_audio_broadcast_list_border = mRoot.findViewById(R.id.id_intercom_audio_broadcast_list_border);
            id_intercom_audio_broadcast_list = mRoot.findViewById(R.id.id_intercom_audio_broadcast_list);

            id_intercom_audio_broadcast_close = mRoot.findViewById(R.id.id_intercom_audio_broadcast_close);
            id_intercom_audio_broadcast_ok = mRoot.findViewById(R.id.id_intercom_audio_broadcast_ok);
            id_intercom_audio_broadcast_name = mRoot.findViewById(R.id.id_intercom_audio_broadcast_name);

            id_intercom_audio_broadcast_list.setOnItemClickListener(this);

            intercomAudioBroadcastAdapter = new IntercomAudioBroadcastAdapter(getContext(), mItems);
            id_intercom_audio_broadcast_list.setAdapter(intercomAudioBroadcastAdapter);

            id_intercom_audio_broadcast_name.setTypeface(mFontNormal);
            id_intercom_audio_broadcast_name.setText("AvailableClients<Audio Broadcast Call>");

            setLayoutSize(mRoot);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sizes views in proportion to device height, using 600 px as the reference height in
     * landscape and 1024 px in portrait. For example, on a portrait device 2048 px tall the
     * buttons become 2048*58/1024 = 116 px square, and the title text becomes 116*0.4 = 46.4 px.
     */
    private void setLayoutSize(View parentView) {

        View id_intercom_audio_broadcast_title_container = (View) parentView.findViewById(R.id.id_intercom_audio_broadcast_title_container);
        if (id_intercom_audio_broadcast_title_container != null) {
            id_intercom_audio_broadcast_title_container.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }

        int h = 0;
        if (id_intercom_audio_broadcast_close != null) {
            ViewGroup.LayoutParams params = id_intercom_audio_broadcast_close.getLayoutParams();
            if (params != null) {
                if (TCApp.isOrientationLandscape())
                    h = (int) (TCApp.getDeviceHeight() * 58.0 / 600.0);
                else
                    h = (int) (TCApp.getDeviceHeight() * 58.0 / 1024.0);

                log.print("[IntercomBroadCastModule][setLayoutSize] id_main_device_list_close height : " + h);

                params.width = h;
                params.height = h;

                id_intercom_audio_broadcast_close.setLayoutParams(params);
                // The ok button is given the same params object as the close button, so the two
                // buttons always share one size.
                id_intercom_audio_broadcast_ok.setLayoutParams(params);
            }
        }

        if (TCApp.isOrientationLandscape())
            h = (int) (TCApp.getDeviceHeight() * 58.0 / 600.0);
        else
            h = (int) (TCApp.getDeviceHeight() * 58.0 / 1024.0);

        // Model 36875 uses a title text ratio of 0.35 instead of 0.4.
        if (TCCore.MODEL.mID == 36875) {
            double ratio = 0.35;
            id_intercom_audio_broadcast_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (h * ratio));
        } else {
            id_intercom_audio_broadcast_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (h * 0.4));
        }

        if (id_intercom_audio_broadcast_list_border != null) {
            // In portrait, the list area is 447/1024 of device height, e.g. 2048*447/1024 = 894
            // px. In landscape it takes the main bar height.
            if (TCApp.isOrientationLandscape())
                h = TCApp.getMainBarHeight();
            else
                h = (int) (TCApp.getDeviceHeight() * 447 / 1024);

            id_intercom_audio_broadcast_list_border.getLayoutParams().height = h;
        }

        if (id_intercom_audio_broadcast_list != null) {
            // Integer division truncates the divider height. A 1200 px landscape height gives
            // 1200*5/600 = 10 px, and any landscape height under 120 px gives 0.
            if (TCApp.isOrientationLandscape())
                h = TCApp.getDeviceHeight() * 5 / 600;
            else
                h = TCApp.getDeviceHeight() * 5 / 1024;

            id_intercom_audio_broadcast_list.setDividerHeight(h);
        }
    }

    private void registerEvent() {
        id_intercom_audio_broadcast_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCore.PlayHapticBeep();

                // Hands the current-module marker back to the top running module before this
                // screen quits.
                mCore.m_nCurrModule = mModuleManager.getTopRunning();
                log.print("[IntercomAudioBroadcastAdapter] mCore.m_nCurrModule : " + mCore.m_nCurrModule);

                mApp.getIntercomManager().setHandler(null);
                quit();
            }
        });

        id_intercom_audio_broadcast_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCore.PlayHapticBeep();
                startBroadCast();
            }
        });
    }

    /**
     * A single client can be toggled only if the intercom manager knows its id and reports status
     * 1; otherwise the tap just beeps. A group entry toggles on every tap.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mCore.PlayHapticBeep();

        IntercomAudioBroadcastData item = mItems.get(position);

        if (item.info != null) {
            final String key = String.valueOf(item.info.id);
            IntercomInfo target = (IntercomInfo) IntercomManager.getInstance().getAllIntercomInfo().get(key);
            if (target != null) {
                if (target.getIntercomStatus() == 1) {
                    item.isSelected = !item.isSelected;
                    intercomAudioBroadcastAdapter.notifyDataSetChanged();
                }
            }
        } else if (item.group != null) {
            item.isSelected = !item.isSelected;
            intercomAudioBroadcastAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Synchronized together with the mIsCall check, so two quick taps on ok cannot both start a
     * call.
     */
    private synchronized void startBroadCast() {
        if (mIsCall) {
            log.i("Already audio broadcast calling.");
            return;
        }

        // The device's own model id, used to keep this device out of the call list.
        final int id = mDBParser.getModelID();
        final List<TC_Model.IntercomInfo> infos = mDBParser.getIntercomInfos();
        HashMap<String, IntercomInfo> callList = new HashMap<>();

        for (IntercomAudioBroadcastData item : mItems) {
            if (item.isSelected) {
                if (item.info != null) {
                    // The broadcast flag and the own-id check are applied again here, even though
                    // initList already filtered on them.
                    if (item.info.id != id && item.info.broadcast == 1) {
                        final String key = String.valueOf(item.info.id);

                        // callList is keyed by the client id as a string, so each client is added
                        // once. For example, client 5 selected on its own and also through a group
                        // yields one entry.
                        if (callList.containsKey(key))
                            continue;

                        IntercomInfo target = (IntercomInfo) IntercomManager.getInstance().getAllIntercomInfo().get(key);

                        // only clients known to the intercom manager are added to the call list
                        if (target == null)
                            continue;
                        else
                            callList.put(key, target);
                    }
                } else if (item.group != null) {
                    // A group is stored whole, so each member is checked again: the member needs a
                    // matching entry in infos with broadcast 1. A member missing from infos is
                    // skipped.
                    for (TC_Model.IntercomDevice device : item.group.devices) {
                        if (device.id == id)
                            continue;

                        boolean supportAudioBroadcast = false;
                        for (TC_Model.IntercomInfo info : infos) {
                            if (device.id == info.id) {
                                if (info.broadcast == 1)
                                    supportAudioBroadcast = true;
                                break;
                            }
                        }

                        // 방송 기능 지원 여부 확인
                        if (!supportAudioBroadcast)
                            continue;

                        final String key = String.valueOf(device.id);
                        if (callList.containsKey(key))
                            continue;

                        IntercomInfo target = (IntercomInfo) IntercomManager.getInstance().getAllIntercomInfo().get(key);

                        // only clients known to the intercom manager are added to the call list
                        if (target == null)
                            continue;
                        else
                            callList.put(key, target);
                    }
                }
            }
        }

        // When no selection resolves to a known client, the method returns while the screen stays
        // open and mIsCall stays false.
        if (callList.isEmpty()) {
            log.i("Audio broadcast call list is empty.");
            return;
        }

        // call audio broadcasting
        String[] list = new String[callList.size()];
        int index = 0;
        // The list is filled from a HashMap, so the order of IP addresses is unspecified.
        for (String key : callList.keySet()) {
            IntercomInfo info = callList.get(key);
            list[index++] = info.getIp();
        }

        log.d("Audio broadcast call IPs: " + Arrays.toString(list));
        // Order of steps: hand the IPs to the manager, detach its handler, leave this screen,
        // place the call, then open the call module.
        mApp.getIntercomManager().setCallInfo(list);
        mApp.getIntercomManager().setHandler(null);
        quit();
        mApp.getIntercomManager().intercomCall();

        IntercomCallTypeListData info = new IntercomCallTypeListData();
        // Index 3 is used both as the call type and to pick that type's display name from
        // arrCallTypeName.
        info.setiType(3);
        info.setStrTopLineText(IntercomCallTypeListData.arrCallTypeName[3]);

        IntercomNotificationData notiInfo = getNotificationInfo();
        notiInfo.setClientName(mApp.getIntercomManager().getIntercomName());
        // The call is marked with this device as the caller, using the manager's intercom name as
        // the client name.
        notiInfo.setCallSource(true);

        Bundle param = new Bundle();
        param.putParcelable(getString(R.string.EXTRA_DATA_CALL_TYPE_INFO), info);
        param.putParcelable(getString(R.string.EXTRA_DATA_NOTIFICATION_INFO), notiInfo);

        log.print("TitleTest startBroadCast : callInfo=" + info);
        log.print("TitleTest startBroadCast : notiInfo=" + notiInfo);

        mCore.RunIntercomCallModule(param);
        // Set only after every earlier step has succeeded. If anything before this throws, another
        // start can still be attempted.
        mIsCall = true;
    }

    @Override
    public void updateView() {

    }

    @Override
    public void handleUIMessage(Message msg) {

    }

    @Override
    public void handleWorkThread(int key, Object value) {

    }

    /**
     * Fills in only the fixed title, body and cancel-button texts. The caller adds the client name
     * and the call-source flag.
     */
    private IntercomNotificationData getNotificationInfo() {
        final IntercomNotificationData info = new IntercomNotificationData();

        info.setStrNotificationTitle("Notification");
        info.setStrNotificationBodyText(
                "Executing an Audio Call to <name of selected Call Receive Client>...Please Wait ");
        info.setStrNotificationBtn1Text("Cancel");
        return info;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Builds the list with single clients first, then groups. Both leave out this device's own id
     * and anything whose broadcast flag is not 1.
     */
    private void initList() {
        log.d("initList");
        mItems.clear();

        final int id = mDBParser.getModelID();
        final List<TC_Model.IntercomInfo> infos = mDBParser.getIntercomInfos();
        final List<TC_Model.IntercomGroup> groups = mDBParser.getIntercomGroups();

        // Support Audio Broadcast
        for (TC_Model.IntercomInfo info : infos) {
            // self, not support audio broadcasting는 제외한다
            if (info.broadcast != 1 || info.id == id)
                continue;

            log.d("initList info id: " + info.id);
            mItems.add(new IntercomAudioBroadcastData(info));
        }
        // Group
        for (TC_Model.IntercomGroup group : groups) {
            // included is only checked for emptiness. The entry keeps the full group, not the
            // filtered members, which is why startBroadCast filters them again.
            List<TC_Model.IntercomDevice> included = new ArrayList<>();

            for (TC_Model.IntercomDevice source : group.devices) {
                // self는 제외한다
                if (source.id == id)
                    continue;

                // Support Audio Broadcast
                for (TC_Model.IntercomInfo info : infos) {
                    if (info.id != source.id)
                        continue;

                    if (info.broadcast == 1)
                        included.add(source);
                    break;
                }
            }

            // 포함되는 item이 없으면 추가하지 않는다
            if (included.isEmpty())
                continue;

            log.d("initList group id: " + group.id);
            mItems.add(new IntercomAudioBroadcastData(group));
        }

        // Logs the final list and changes nothing.
        for (IntercomAudioBroadcastData item : mItems) {
            if (item.info != null) {
                log.d("item info id: " + item.info.id);
            } else if (item.group != null) {
                log.d("item group id: " + item.group.id);
            }
        }
    }

    /**
     * Passes each message on to the fragment if it still exists. Once the fragment has been
     * collected, messages are dropped.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<IntercomBroadCastModule> mRefs;

        MyHandler(IntercomBroadCastModule clazz) {
            mRefs = new WeakReference<>(clazz);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            IntercomBroadCastModule clazz = mRefs.get();
            if (clazz != null) {
                clazz.handleMessage(msg);
            }
        }
    }

    /**
     * The message's content is ignored; every message simply redraws the list.
     */
    private void handleMessage(Message msg) {
        log.print("handleMessage msg: " + msg);
        intercomAudioBroadcastAdapter.notifyDataSetChanged();
    }
}
