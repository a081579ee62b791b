/*
 * A fragment that shows a touch-blocking panel listing door-station apps, intercom devices known
 * to the intercom manager, an audio broadcast entry and a do-not-disturb toggle. onCreateView
 * registers a weakly referencing handler with the intercom manager, then initModule reads door
 * stations from the database, builds intercomList and binds it to a ListView through
 * IntercomListAdapter. Whatever message the handler receives, the list is rebuilt and compared
 * with a snapshot, and the adapter and layout are refreshed only when something differs. Row
 * clicks reach selectItem, which branches on each row's device ID. The handler is cleared before
 * the fragment quits and in onDetach.
 */
package com.bratevo.tcandroid.module.intercom;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.data.TC_CoreModel;
import com.bratevo.tcandroid.module.doorstation.DSManager;
import com.bratevo.tcandroid.module.doorstation.DSUpdateService;
import com.bratevo.tcandroid.module.intercom.adapter.IntercomListAdapter;
import com.bratevo.tcandroid.module.intercom.data.IntercomListData;
import com.bratevo.tcandroid.module.intercom.signal.multicast.IntercomInfo;
import com.bratevo.tcandroid.module.intercom.test.MicTestActivity;
import com.bratevo.tcandroid.module.intercom.test.SpeakerTestActivity;
import com.bratevo.tcandroid.utils.SystemProperty;
import com.bratevo.tcandroid.viewtype.EventFragment;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Every row's device ID decides its click behaviour, so the ID constants below act as row types
 * rather than device identities.
 */
public class IntercomMainModule extends EventFragment implements View.OnClickListener {

    /**
     * Null when the database returns none, in which case no door-station rows are built.
     */
    private List<TC_CoreModel.DoorStationInfo> doorStationList;
    /**
     * Package of the last selected door-station row, used to check whether that app is running or
     * installed.
     */
    private String DSpackageName;
    private View mRoot;
    /**
     * Handed to the intercom manager in onCreateView; each message it receives triggers a rebuild
     * and compare in handleMessage.
     */
    private Handler mHandler = new MyHandler(this);

    private ListView id_intercom_list;
    private View id_intercom_list_border;
    private ImageButton id_intercom_list_close;
    private TextView id_intercom_list_name;

    /**
     * Copy of intercomList taken just before a rebuild, so the old rows can be compared with the
     * new ones.
     */
    private ArrayList<IntercomListData> previewIntercomList;
    /**
     * Rows in display order: door stations, intercom devices, broadcast, do-not-disturb, then any
     * test rows. selectItem indexes into this list by row position.
     */
    private ArrayList<IntercomListData> intercomList;
    private IntercomListAdapter intercomListAdapter;

    /**
     * Intercom device rows get this base plus their position in the manager's key array; for
     * example the third key becomes 212.
     */
    public static final int _INTERCOM_APP_SUB_MENU_FIRST_ID = 210;
    public static final int _DOOR_STATION_ICON_ID = 400;
    public static final int _INTERCOM_AUDIO_BROCADCAST_APP_SUB_ID = 300;
    public static final int _INTERCOM_SET_DO_NOT_DISTURB_APP_SUB_ID = 301;
    public static final int _INTERCOM_TURN_OFF_DISTURB_APP_SUB_ID = 302;

    public IntercomMainModule() {
        super(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Resets the inherited quit flag so this fresh view counts as running.
        isQuit = false;
        // Marks this module as current with code 23; the close button later restores the top
        // running module's code.
        mCore.m_nCurrModule = 23;

        mRoot = inflater.inflate(R.layout.intercom_module_main, null);
        // Consumes every touch so presses on empty parts of the panel do not fall through to views
        // underneath.
        mRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Registered before the list is built so later changes reported by the manager reach
        // handleMessage.
        mApp.getIntercomManager().setHandler(mHandler);
        initModule();
        return mRoot;
    }

    /**
     * Order matters: door stations must be loaded before getIntercomMenuItem reads them, and the
     * list must exist before the adapter is made. Any exception stops the remaining setup after
     * printing its stack trace, leaving later views unbound.
     */
    public void initModule() {
        try {
            getDoorStationItem();
            getIntercomMenuItem();
            id_intercom_list_border = mRoot.findViewById(R.id.id_intercom_list_border);
            intercomListAdapter = new IntercomListAdapter(getActivity(), intercomList, this);
            id_intercom_list = mRoot.findViewById(R.id.id_intercom_list);
            id_intercom_list.setAdapter(intercomListAdapter);

            id_intercom_list_close = mRoot.findViewById(R.id.id_intercom_list_close);
            id_intercom_list_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Plays a haptic beep, hands "current module" back to the top running module,
                    // detaches the handler so no further rebuilds happen, then quits.
                    mCore.PlayHapticBeep();
                    mCore.m_nCurrModule = mModuleManager.getTopRunning();
                    log.print("[IntercomMainModule] mCore.m_nCurrModule : " + mCore.m_nCurrModule);
                    mApp.getIntercomManager().setHandler(null);
                    quit();
                }
            });

            id_intercom_list_name = mRoot.findViewById(R.id.id_intercom_list_name);
            id_intercom_list_name.setTypeface(mFontNormal);
            id_intercom_list_name.setText("Intercom");
            // Runs last because it uses the title, border and list views found above.
            setLayoutSize(mRoot);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales views from the device height against reference heights of 600 in landscape and 1024
     * in portrait. Example in portrait with height 2048: close button 58*2048/1024 = 116 px
     * square, title text 58 px, border 447*2048/1024 = 894 px, divider 10 px.
     */
    private void setLayoutSize(View view) {
        View id_intercom_list_title_container = view.findViewById(R.id.id_intercom_list_title_container);
        if (id_intercom_list_title_container != null) {
            // The title bar also swallows touches so they do not reach the list or anything below.
            id_intercom_list_title_container.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }

        if (id_intercom_list_close != null) {
            ViewGroup.LayoutParams params = id_intercom_list_close.getLayoutParams();
            if (params != null) {
                int height = 0;
                if (TCApp.isOrientationLandscape())
                    height = (int) (58 * TCApp.getDeviceHeight() / 600f);
                else
                    height = (int) (58 * TCApp.getDeviceHeight() / 1024f);
                log.print("[IntercomMainModule] id_main_device_list_close height : " + height);
                params.width = params.height = height;
                id_intercom_list_close.setLayoutParams(params);
            }
        }

        // Computed again here, independent of the button, so the title text size is set even when
        // the close button or its params are missing.
        int id_main_device_list_close_height = 0;
        if (TCApp.isOrientationLandscape())
            id_main_device_list_close_height = (int) (58 * TCApp.getDeviceHeight() / 600.0);
        else
            id_main_device_list_close_height = (int) (58 * TCApp.getDeviceHeight() / 1024.0);

        // Title text is half the close-button height; the title view must already be found, as
        // initModule does before calling this.
        id_intercom_list_name.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)(id_main_device_list_close_height * 0.50));

        int height = 0;
        if (id_intercom_list_border != null) {
            // Landscape uses the app's main bar height directly; portrait scales 447 against a
            // 1024 reference height.
            if (TCApp.isOrientationLandscape())
                height = TCApp.getMainBarHeight();
            else
                height = (int) (447 * TCApp.getDeviceHeight() / 1024.0f);
            ViewGroup.LayoutParams params = id_intercom_list_border.getLayoutParams();
            // Height is written into the border's existing layout params object.
            params.height = height;
        }

        if (id_intercom_list != null) {
            int divider_height = 0;
            if (TCApp.isOrientationLandscape())
                divider_height = (int) (5 * TCApp.getDeviceHeight() / 600.0f);
            else
                divider_height = (int) (5 * TCApp.getDeviceHeight() / 1024.0f);
            // Divider is 5 px per reference height, e.g. 10 px on a 1200 px landscape screen.
            id_intercom_list.setDividerHeight(divider_height);
        }
    }

    /**
     * Gives the adapter the current list object, which getIntercomMenuItem replaces on each
     * rebuild, then redraws.
     */
    private void refreshIntercomList() {
        intercomListAdapter.setListItem(intercomList);
        intercomListAdapter.notifyDataSetChanged();
    }

    /**
     * Reports a change when either list is null, sizes differ, or any new row with an IP has no
     * old row with the same IP, or its match differs in status, mode or name. Rows without an IP
     * are judged by the old row at the same index, so both lists must keep the same order. Only
     * the do-not-disturb rows count there; door-station and broadcast rows are skipped. An
     * exception is caught and the value reached so far is returned.
     */
    boolean checkIntercomChanged(final ArrayList<IntercomListData> oldList, final ArrayList<IntercomListData> newList) {
        log.print("[IntercomMainModule][checkIntercomChanged] start");
        boolean bChanged = false;
        try {
            IntercomListData info = null;
            if (newList == null || oldList == null) {
                log.print("[IntercomMainModule] [checkIntercomChanged] bChanged = true");
                bChanged = true;
            } else if (newList.size() != oldList.size()) {
                log.print("[IntercomMainModule] [checkIntercomChanged] bChanged = true");
                bChanged = true;
            } else {
                for (int i = 0;i < newList.size();i++) {
                    // Rows with an IP are intercom devices; they are matched by IP, not by
                    // position, so reordering alone is not a change.
                    if ((info = newList.get(i)).getDeviceIp() != null) {
                        boolean bExist = false;
                        IntercomListData infoHis = null;
                        for (int j = 0;j < oldList.size();j++) {
                            if ((infoHis = oldList.get(j)).getDeviceIp() == null)
                                continue;
                            if (infoHis.getDeviceIp().equals(info.getDeviceIp())) {
                                bExist = true;
                                break;
                            }
                        }

                        if (!bExist)
                            bChanged = true;
                        else if (infoHis.getIntercomStatus() != info.getIntercomStatus() ||
                                infoHis.getIntercomMode() != info.getIntercomMode() ||
                                !infoHis.getDeviceName().equals(info.getDeviceName()) ||
                                !infoHis.getDeviceIp().equals(info.getDeviceIp())) {
                            log.print("[IntercomMainModule][checkIntercomChanged] bChanged = true");
                            bChanged = true;
                        }
                    } else {
                        // Takes the old row at the same position; sizes were already checked
                        // equal.
                        info = oldList.get(i);
                        log.print("[IntercomMainModule][checkIntercomChanged] oldInfo.getDeviceID():" + info.getDeviceID() +
                                ",mApp.getIntercomManager().getIntercomStatus():" + mApp.getIntercomManager().getIntercomStatus());
                        // The old "set" row only fits while the manager still reports status 1.
                        // Example: old row has ID 301 and the status is now 0, so the list is
                        // reported changed.
                        if (info.getDeviceID() == _INTERCOM_SET_DO_NOT_DISTURB_APP_SUB_ID) {
                            if (mApp.getIntercomManager().getIntercomStatus() != 1) {
                                bChanged = true;
                                break;
                            }
                        } else if (info.getDeviceID() == _INTERCOM_TURN_OFF_DISTURB_APP_SUB_ID) {
                            if (mApp.getIntercomManager().getIntercomStatus() == 1) {
                                bChanged = true;
                                break;
                            }
                        } else
                            continue;
                    }

                    // Stops at the first difference since one is enough to trigger a refresh.
                    if (bChanged)
                        break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        log.print("[IntercomMainModule][checkIntercomChanged] bChanged return " + bChanged);
        return bChanged;
    }

    @Override
    public void updateView() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Touch events, UI messages and work-thread requests from the base class are not used here;
     * list updates arrive through mHandler instead.
     */
    @Override
    public void dispatchTouchEvent(MotionEvent ev) {

    }

    @Override
    public void handleUIMessage(Message msg) {

    }

    @Override
    public void handleWorkThread(int which, Object param) {

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the handler so the manager stops delivering messages to a detached fragment.
        mApp.getIntercomManager().setHandler(null);
    }

    public void getDoorStationItem() {
        // Must run before getIntercomMenuItem, which reads doorStationList.
        doorStationList = mCore.mDBParser.getDoorStation();
    }

    public void getIntercomMenuItem() {
        // A new list object is built on each call, so the snapshot taken in handleMessage keeps
        // the old rows untouched.
        intercomList = new ArrayList<IntercomListData>();
        Drawable normalIcon = null;
        Drawable pressIcon = null;
        ArrayList<String> tempDoorStationList = new ArrayList<>();
        if (doorStationList != null) {
            log.print("[IntercomMainModule] [getIntercomMenuItem]doorStationList.size() : " + doorStationList.size());
            for (int i = 0; i < doorStationList.size(); i++) {
                TC_CoreModel.DoorStationInfo info = doorStationList.get(i);
                log.print("[IntercomMainModule] [getIntercomMenuItem]info.m_strBrandName : " + info.brand);
                log.print("[IntercomMainModule] [getIntercomMenuItem]info.m_strPackageName : " + info.package_name);
                log.print("[IntercomMainModule] [getIntercomMenuItem]info.m_strModelName : " + info.model);
                if (info.package_name != null) {
                    // The demo package never gets a row.
                    if (info.package_name.equals("com.bratevo.tcandroiddemo"))
                        continue;
                }
                // Only the first door station of each brand gets a row; a second entry with the
                // same brand is skipped.
                if (tempDoorStationList.indexOf(info.brand) != -1)
                    continue;

                // Door Bird packages and entries without a package get the doorbird icon, Ring
                // gets the ring icon; any other package keeps the icon left from the previous row,
                // or null on the first.
                if (info.package_name != null) {
                    if (info.package_name.equals("com.doorbird.doorbird"))
                        normalIcon = getResources().getDrawable(R.drawable.doorbird);
                    else if (info.package_name.equals("com.ringapp"))
                        normalIcon = getResources().getDrawable(R.drawable.ring);
                } else {
                    normalIcon = getResources().getDrawable(R.drawable.doorbird);
                }
                pressIcon = null;
                IntercomListData listData = new IntercomListData();
                listData.setPackageName(info.package_name);
                listData.setDeviceName(info.brand);
                listData.setNormalIcon(normalIcon);
                listData.setPressIcon(pressIcon);
                // All door-station rows share ID 400; selectItem tells them apart by package name.
                listData.setDeviceID(_DOOR_STATION_ICON_ID);
                intercomList.add(listData);
                tempDoorStationList.add(info.brand);
            }
        }

        Map<String, IntercomInfo> intercoms = mApp.getIntercomManager().getAllIntercomInfo();
        if (intercoms != null) {
            // Keys are copied to an array so index i can be turned into a row ID; the order is the
            // map's iteration order.
            Object[] ids = intercoms.keySet().toArray(new String[intercoms.size()]);
            for (int i = 0; i < ids.length; i++) {
                String deviceID = (String) ids[i];
                if (deviceID == null) {
                    continue;
                }

                IntercomInfo info = intercoms.get(deviceID);
                if (info == null) {
                    continue;
                }
                int intercomState = info.getIntercomStatus();
                int intercomMode = info.getIntercomMode();
                log.d("intercomMode:" + intercomMode + "intercomState:" + intercomState);
                // In mode 1 the icon follows status: 1 available, 0 do not disturb, 2 away, 3
                // offline; any other status keeps the previous icon. Any other mode shows away.
                if (intercomMode == 1) {
                    switch (intercomState) {
                        case 1:
                            normalIcon = getResources().getDrawable(R.drawable.available);
                            break;

                        case 0:
                            normalIcon = getResources().getDrawable(R.drawable.do_not_disturb);
                            break;

                        case 2:
                            normalIcon = getResources().getDrawable(R.drawable.away);
                            break;

                        case 3:
                            normalIcon = getResources().getDrawable(R.drawable.offline);
                            break;
                    }
                } else {
                    normalIcon = getResources().getDrawable(R.drawable.away);
                }
                pressIcon = null;
                IntercomListData listData = new IntercomListData();
                listData.setDeviceName(info.getName());
                listData.setDeviceIdStr(deviceID);
                listData.setDeviceIp(info.getIp());
                listData.setNormalIcon(normalIcon);
                listData.setPressIcon(pressIcon);
                // i also counts keys skipped above, so IDs can have gaps.
                listData.setDeviceID(_INTERCOM_APP_SUB_MENU_FIRST_ID + i);
                listData.setIntercomStatus(info.getIntercomStatus());
                listData.setIntercomMode(info.getIntercomMode());
                intercomList.add(listData);
            }
        }

        IntercomListData info = new IntercomListData();
        info.setDeviceName("Audio Broadcast Call");
        info.setNormalIcon(getResources().getDrawable(R.drawable.broadcast));
        info.setPressIcon(null);
        info.setDeviceID(_INTERCOM_AUDIO_BROCADCAST_APP_SUB_ID);
        intercomList.add(info);

        //do not disturb
        IntercomListData infoNotDisturb = new IntercomListData();
        // Status 1 means available, so the row offers to set do-not-disturb (ID 301); any other
        // status offers to turn it off (ID 302).
        if (mApp.getIntercomManager().getIntercomStatus() == 1) {
            infoNotDisturb.setDeviceName("Set Do Not Disturb Mode");
            infoNotDisturb.setNormalIcon(getResources().getDrawable(R.drawable.switchoff_n));
            infoNotDisturb.setPressIcon(getResources().getDrawable(R.drawable.switchoff_p));
            infoNotDisturb.setDeviceID(_INTERCOM_SET_DO_NOT_DISTURB_APP_SUB_ID);
        } else {
            infoNotDisturb.setDeviceName("Turn Off Do Not Disturb");
            infoNotDisturb.setNormalIcon(getResources().getDrawable(R.drawable.switchon_n));
            infoNotDisturb.setPressIcon(getResources().getDrawable(R.drawable.switchon_p));
            infoNotDisturb.setDeviceID(_INTERCOM_TURN_OFF_DISTURB_APP_SUB_ID);
        }
        intercomList.add(infoNotDisturb);
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        // Only clicks on a row root are handled; its tag must hold an Integer that is the row's
        // index into intercomList.
        if (id == R.id.id_intercom_module_item_root) {
            mCore.PlayHapticBeep();
            int index = (Integer) (v.getTag());

            selectItem(index);
        }
    }

    public static final int _SPEAKER_TEST_MODE = 500;
    public static final int _MIC_TEST_MODE = 501;
    /**
     * Branches on the clicked row's device ID: door station, broadcast, do-not-disturb set or
     * clear, speaker or mic test, and otherwise an intercom device.
     */
    public void selectItem(int index) {
        IntercomListData info = intercomList.get(index);
        info.getDeviceIp();
        int deviceId = info.getDeviceID();
        log.print("onItemClick info : " + info);
        if (deviceId == _DOOR_STATION_ICON_ID) {
            DSpackageName = info.getPackageName();
            log.print("[onItemClick] _DOOR_STATION_ICON_ID onTouch position : " + index);
            log.print("[onItemClick] _DOOR_STATION_ICON_ID onTouch deviceName : " + info.getDeviceName());
            log.print("[onItemClick] _DOOR_STATION_ICON_ID onTouch packageName : " + DSpackageName);

            // Selecting a door-station app that is already running does nothing.
            String packageName = DSManager.getInstance(getActivity()).getRunningPackageName();
            if (packageName != null && packageName.equals(DSpackageName)) {
                log.print("[onItemClick] [DSUpdateService] [BackButtonService] already running. " + DSpackageName);
                return;
            }

            // Scans installed packages for an exact package-name match.
            final List<PackageInfo> packages = getActivity().getPackageManager().getInstalledPackages(0);
            boolean isExist = false;
            for (PackageInfo packageInfo : packages) {
                if (packageInfo.packageName.equals(DSpackageName)) {
                    isExist = true;
                    break;
                }
            }

            if (isExist) {
                DSManager.getInstance(getContext()).startDoorStation(DSpackageName);
            } else {
                // When the app is missing, the cached "<brand>.info" file is deleted if present
                // (under tcandroid/Prg on Eindhoven models, the update service's download folder
                // otherwise) and the door-station update service is started with 0. A failed
                // delete is only logged.
                Toast.makeText(getActivity(), DSpackageName + " Not installed. \nTry to check for update...", Toast.LENGTH_LONG).show();

                try {
                    log.sendToMCSMust("[DSUpdateService] Not Installed. " + DSpackageName + ". try to check for update");
                    String path;
                    if (TCCore.MODEL.isEindhoven) {
                        path = Environment.getExternalStorageDirectory() + "/tcandroid/Prg/" + info.getDeviceName() + ".info";
                    } else {
                        path = DSUpdateService.DOWNLOAD_FOLDER_PATH + info.getDeviceName() + ".info";
                    }
                    File infoFile = new File(path);
                    if (infoFile.exists()) {
                        boolean bResult = infoFile.delete();
                        log.sendToMCSMust("[DSUpdateService] infoFile delete. " + path + " result : " + bResult);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                mCore.startDSUpdateService(0);
            }
            return;
        }

        switch (deviceId) {
            case _INTERCOM_AUDIO_BROCADCAST_APP_SUB_ID:
                // Clears the handler before quitting so no rebuild runs on a fragment that is
                // closing, then starts the broadcast module.
                mApp.getIntercomManager().setHandler(null);
                quit();
                mCore.RunIntercomAudioBroadcastModule();
                break;
            case _INTERCOM_SET_DO_NOT_DISTURB_APP_SUB_ID:
                // The row flips only when the manager accepts the new status; on failure it stays
                // as it was. Example: tapping ID 301 with setIntercomStatus(0) returning true
                // turns the row into ID 302, "Turn Off Do Not Disturb".
                if (mApp.getIntercomManager().setIntercomStatus(0)) {
                    info.setDeviceID(_INTERCOM_TURN_OFF_DISTURB_APP_SUB_ID);
                    info.setNormalIcon(getResources().getDrawable(R.drawable.switchon_n));
                    info.setPressIcon(getResources().getDrawable(R.drawable.switchon_p));
                    info.setDeviceName("Turn Off Do Not Disturb");
                    // Stores the same, already updated object back at its index.
                    intercomList.set(index, info);
                    refreshIntercomList();
                }
                break;
            case _INTERCOM_TURN_OFF_DISTURB_APP_SUB_ID:
                if (mApp.getIntercomManager().setIntercomStatus(1)) {
                    info.setDeviceID(_INTERCOM_SET_DO_NOT_DISTURB_APP_SUB_ID);
                    info.setNormalIcon(getResources().getDrawable(R.drawable.switchoff_n));
                    info.setPressIcon(getResources().getDrawable(R.drawable.switchoff_p));
                    info.setDeviceName("Set Do Not Disturb Mode");
                    intercomList.set(index, info);
                    refreshIntercomList();
                }
                break;
            default:
                switch (deviceId) {
                    case _SPEAKER_TEST_MODE:
                        startActivity(new Intent(getContext(), SpeakerTestActivity.class));
                        break;
                    case _MIC_TEST_MODE:
                        startActivity(new Intent(getContext(), MicTestActivity.class));
                        break;
                    default:
                        // Intercom devices that can't be called produce a notification: mode 0
                        // gives type 11, status 0 gives 0, status 2 gives 1, status 3 gives 7. Any
                        // other case, such as status 1 in mode 1, starts a call.
                        if(info.getIntercomMode() == 0) {
                            IntercomNotificationType.getInstance(getActivity()).createNotification(11);
                        }else if(info.getIntercomStatus() == 0){
                            IntercomNotificationType.getInstance(getActivity()).createNotification(0);
                        }else if(info.getIntercomStatus() == 2){
                            IntercomNotificationType.getInstance(getActivity()).createNotification(1);
                        }else if(info.getIntercomStatus() == 3){
                            IntercomNotificationType.getInstance(getActivity()).createNotification(7);
                        }else {
                            mApp.getIntercomManager().setHandler(null);
                            quit();
                            // The call module receives the device IP and the row's numeric ID (210
                            // plus key position), both as strings, not the manager's key.
                            Bundle info1 = new Bundle();
                            info1.putString("deviceIP", info.getDeviceIp());
                            info1.putString("deviceID", "" + info.getDeviceID());

                            mCore.RunIntercomCallTypeModule(info1);
                        }
                        break;
                }
                break;
        }
    }

    private void initTestMode() {
        // Reads the system property without blocking; only a successful read equal to "true" adds
        // the speaker and mic test rows with IDs 500 and 501.
        SystemProperty.getInstance().getNonBlocking("persist.urc.config.inter.test", new SystemProperty.OnCompletedListener() {
            @Override
            public void onCompleted(final SystemProperty.Result result) {
                if (!result.isSuccess) {
                    return;
                }
                if ("true".equals(result.value)) {
                    IntercomListData info = new IntercomListData();
                    info.setDeviceName("Speaker Test");
                    info.setDeviceID(_SPEAKER_TEST_MODE);
                    // Rows are appended to the current list without notifying the adapter, and a
                    // later rebuild drops them.
                    intercomList.add(info);

                    IntercomListData infoMic = new IntercomListData();
                    infoMic.setDeviceName("Mic Test");
                    infoMic.setDeviceID(_MIC_TEST_MODE);
                    intercomList.add(infoMic);
                }
            }
        });
    }

    /**
     * Message content is ignored. The old rows are copied, the list rebuilt from the database
     * result and the manager, and the adapter and sizes refreshed only when checkIntercomChanged
     * finds a difference.
     */
    private void handleMessage(Message msg) {
        previewIntercomList = new ArrayList<>();
        previewIntercomList.addAll(intercomList);
        getIntercomMenuItem();
        if (checkIntercomChanged((ArrayList<IntercomListData>) previewIntercomList.clone(), (ArrayList<IntercomListData>) intercomList.clone())) {
            log.print("[IntercomMainModule] intercomHandler checkIntercomChanged() true");
            refreshIntercomList();
            setLayoutSize(mRoot);
        }
    }

    /**
     * Static with a weak reference so a queued message does not keep the fragment reachable;
     * messages arriving after it is collected are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<IntercomMainModule> mRefs;

        MyHandler(IntercomMainModule intercomMainModule) {
            mRefs = new WeakReference<>(intercomMainModule);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            IntercomMainModule intercomMainModule = mRefs.get();
            if (intercomMainModule != null) {
                intercomMainModule.handleMessage(msg);
            }
        }
    }
}
