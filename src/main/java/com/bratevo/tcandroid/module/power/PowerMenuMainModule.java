/*
 * Shows a power menu overlay as a fragment. On creation it inflates the layout and, on a worker
 * thread, sends a request through SendToBS for the room's power entries. It lists those entries
 * under two fixed rows for turning off the room and the whole house. getPowerInfo parses the reply
 * buffer RxData into m_pArrPower, whose order matches the list rows, so a row position indexes
 * straight into it. A tap on a row only records the position and raises m_bRunPower; a one-second
 * scheduled task started in onResume sees the flag and runs PowerProcess, which builds and sends
 * the off command. The same task counts idle seconds and quits the overlay after 60, and touches
 * reset that count under a lock on this fragment.
 */
package com.bratevo.tcandroid.module.power;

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
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.module.normal_device2.NormalDeviceMainModule2;
import com.bratevo.tcandroid.module.power.adapter.AdapterPowerMenu;
import com.bratevo.tcandroid.module.power.data.ClassPowerMenuInfo;
import com.bratevo.tcandroid.viewtype.EventFragment;

import java.util.ArrayList;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Fields below are shared between the UI thread, the worker started by getData and the timer
 * thread; only m_iCloseCount is guarded, by synchronizing on this instance.
 */
public class PowerMenuMainModule extends EventFragment implements View.OnClickListener, AbsListView.OnScrollListener,
        View.OnTouchListener {
    public static final int POWER_BTN_MODE_DIRECT_OFF = 0;
    public static final int POWER_BTN_MODE_CONFIRM_OFF = 1;
    public static final int POWER_BTN_MODE_OPEN_POWER_MENU = 2;

    public static final int POWERMENU_LIST_ITEM_CNT = 5;

    public TextView overlayTitle = null;
    public TextView overlaySubTitle = null;
    private ArrayList<ClassPowerMenuInfo> arrInfo = null;
    private AdapterPowerMenu adapter = null;

    /**
     * First visible list row, kept in step by onScroll and moved one row at a time by the up and
     * down buttons; it is -1 until the list first reports a scroll.
     */
    private int itemPos = -1;
    /**
     * Number of rows that fit on screen, read from the overlay_max_cnt string resource in init; it
     * limits scrolling down and feeds the scroll arrows.
     */
    private int itemMaxCnt = -1;

    /**
     * When set before getData runs, the fetch is skipped and the arrInfo already held is shown
     * again; the timer also drops a pending power command while it is true.
     */
    public boolean isConfigurationChanged = false;
    public boolean isConfigurationChangedScroll = false;
    public int listPosition = 0;

    public boolean m_bRotation = false;
    /**
     * Raw reply buffer parsed by getPowerInfo; it is filled from m_pRecvBSData or by ReceiveData,
     * which swaps in a fresh 1024-byte array on each call.
     */
    byte[] RxData = new byte[1024];
    int m_dwRoomID;
    /**
     * Parsed entries: index 0 and 1 are the fixed room and house rows, then global entries, then
     * local ones, in the same order as the list rows.
     */
    ArrayList<ITCData.Power_Info> m_pArrPower = new ArrayList<ITCData.Power_Info>();
    ITCData.Power_Info m_nPower;
    /**
     * Reply slot handed to SendToBSByModule by SendToBS and read afterwards by getPowerInfo.
     */
    ITCData.Recv_Bs_Data m_pRecvBSData = new ITCData.Recv_Bs_Data();
    /**
     * Counts of global and local entries from the last reply; PowerProcess uses m_dwGloPWR_Num to
     * decide whether an entry is sent with global scope.
     */
    int m_dwGloPWR_Num, m_dwLocalPWR_Num;
    ScheduledExecutorService m_ptimer = null;
    TimerTask m_ptask;
    /**
     * Idle seconds, counted up by the timer thread and reset by touches on the UI thread, so it is
     * read and written under synchronized(this).
     */
    public int m_iCloseCount = 0;
    int m_iPosition = -1;
    /**
     * Set on the UI thread by osTouch and cleared by the timer task, which then runs PowerProcess
     * once for m_iPosition.
     */
    boolean m_bRunPower = false;
    /**
     * Once a row is tapped this stays true, as nothing here clears it, so the timer stops counting
     * toward auto-close.
     */
    boolean m_bHold = false;
    String m_szRoomName = "";
    /**
     * Marks a press seen by osTouch, so a release only counts as a tap when it follows a press.
     */
    boolean m_bDownEvent = false;
    /**
     * Last action seen by dispatchTouchEvent; while it is ACTION_DOWN the idle count is paused.
     */
    int m_bTouchEvent = -1;
    boolean m_bLoadDevice = false;
    private View mRoot;

    public PowerMenuMainModule() {
        super(true);
    }

    /**
     * Clears the container, inflates into it and runs init, so views, listeners and the data fetch
     * are wired to the new mRoot; used at creation and after a configuration change.
     */
    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
        viewGroup.removeAllViewsInLayout();

        mRoot = inflater.inflate(R.layout.powermenu_module_main, viewGroup);

        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // A plain FrameLayout is the returned root so onConfigurationChanged can re-inflate into
        // it; its listener returns true so touches reaching it do not fall through to views
        // beneath.
        FrameLayout root = new FrameLayout(getActivity());
        root.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });

        populateViewForOrientation(inflater, root);

        TCApp.getStatusBar().setPageInfo(makePageIndicator(null, false));

        return root;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // getView() is the FrameLayout from onCreateView, so the new orientation's layout replaces
        // the old one in place, and init fetches again unless isConfigurationChanged is set.
        populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup) getView());
    }

    /**
     * Any touch resets the idle count; storing the action lets the timer hold off counting while a
     * finger is down.
     */
    public void dispatchTouchEvent(MotionEvent ev) {
        synchronized (PowerMenuMainModule.this) { m_iCloseCount = 0; }
        m_bTouchEvent = ev.getAction();
    }

    public void onResume() {
        super.onResume();

        /**
         * 한 초마다 호출되는 타이머
         */
        if (m_ptimer == null) {
            // Only one executor exists at a time; releaseTimer nulls it in onPause so a later
            // onResume creates a fresh one.
            m_ptimer = Executors.newScheduledThreadPool(1);

            Runnable runnable = new Runnable() {

                public void run() {
                    // The power command runs here on the timer thread, so PowerProcess and its
                    // blocking waits stay off the UI thread; it starts at most about one second
                    // after the tap.
                    if (true == m_bRunPower) {
                        m_bRunPower = false;

                        /** 설정 창이 바뀌었다면 명령을 보내지 않도록 */
                        if (isConfigurationChanged)
                            return;

                        // GetRoomName fills m_szRoomName from the tapped position before the
                        // message below is built.
                        GetRoomName(m_iPosition);

                        log.print("[run] Start PowerProcess");

                        // Only rows 0 and 1 get a 'Turning off' message through SetTimer; for
                        // example, position 1 gives 'Turning off system.'.
                        if (m_iPosition < 2) {
                            mCore.SetTimer(11, 0, "Turning off "
                                    + m_szRoomName + ".");
                        }

                        PowerProcess(m_iPosition);
                    }

                    // Counting stops once a row has been tapped or while a press is in progress,
                    // so the overlay does not close under the user.
                    if (m_bHold) {
                        return;
                    }

                    if (m_bTouchEvent == MotionEvent.ACTION_DOWN) {
                        return;
                    }

                    synchronized (PowerMenuMainModule.this) { m_iCloseCount++; }

                    log.print("[run] OPowerMenuActivity Timer Count : " + m_iCloseCount);

                    // With a one-second period, 60 ticks without a touch means about one idle
                    // minute before quit.
                    if (m_iCloseCount >= 60) {
                        quit();
                    }
                }
            }; // end of Runnable

            // Starts with no delay, then runs every 1000 ms at a fixed rate on the single pool
            // thread.
            m_ptimer.scheduleAtFixedRate(runnable, 0, 1000L, TimeUnit.MILLISECONDS);
        }

        TCApp.getStatusBar().setPageInfo(null);
    }

    public void onPause() {
        super.onPause();

        // Idle counting and pending commands pause while not resumed; m_iCloseCount is not reset
        // here, so counting continues from where it stopped.
        releaseTimer();
    }

    public void onDestroyView() {
        super.onDestroyView();
        releaseTimer();

        if (arrInfo != null)
            arrInfo.clear();

        arrInfo = null;

        synchronized (PowerMenuMainModule.this) { m_iCloseCount = 0; }
    }

    public void updateView() {
    }

    public Object setData() {
        return null;
    }

    public void init() {
        // The room is copied from the core here, so a later change to m_nRunRoomID only applies on
        // the next init.
        m_dwRoomID = mCore.m_nRunRoomID;

        overlayTitle = (TextView) mRoot.findViewById(R.id.overlay_title);
        overlayTitle.setTypeface(mFontNormal);

        overlaySubTitle = (TextView) mRoot.findViewById(R.id.overlay_sub_title);
        overlaySubTitle.setTypeface(mFontNormal);
        overlaySubTitle.setTextColor(getResources().getColor(R.color.j_white));

        ImageView overlayIcon = (ImageView) mRoot.findViewById(R.id.overlay_icon);
        overlayIcon.setImageResource(R.drawable.icon_power);

        // Integer.valueOf throws NumberFormatException if the resource is not a plain integer.
        itemMaxCnt = Integer.valueOf(getString(R.string.overlay_max_cnt));

        registerEvent();

        overlayTitle.setTextSize(ClassCommon.getScaleTextSize(mApp,
                Float.valueOf(getString(R.string.common_sub_title_1))));
        overlaySubTitle.setTextSize(ClassCommon.getScaleTextSize(mApp,
                Float.valueOf(getString(R.string.common_list_title_1))));

        overlayTitle.setText("Power");
        overlaySubTitle.setText("Power Menu");

        // getData runs last because showData binds to the list found in mRoot, which must already
        // be inflated.
        getData();
    }

    public void registerEvent() {
        ((ImageButton) mRoot.findViewById(R.id.ibtn_exit)).setOnClickListener(this);
        ((ImageButton) mRoot.findViewById(R.id.ibtn_up)).setOnClickListener(this);
        ((ImageButton) mRoot.findViewById(R.id.ibtn_down)).setOnClickListener(this);

        ((ListView) mRoot.findViewById(R.id.list)).setOnScrollListener(this);
    }

    public void getData() {
        // The waiting indicator stays up until showData has run on the UI thread, or until quit
        // when every try fails.
        ShowWaiting();

        setThreadRunnable(new Runnable() {

            @Override
            public void run() {
                // Reuse path: the flag is cleared and the existing arrInfo is shown again without
                // a new request.
                if (isConfigurationChanged) {
                    isConfigurationChanged = false;

                } else {
                    arrInfo = (ArrayList<ClassPowerMenuInfo>) setArrayData();

                    // 정보가 없을 경우 3회 재시도
                    if (arrInfo == null) {
                        // setArrayData returns null only when SendToBS fails, so this makes up to
                        // three more sends 100 ms apart, four tries in all.
                        for (int i = 0; i < 3; i++) {
                            DBParser.ThreadSleep(100);
                            arrInfo = (ArrayList<ClassPowerMenuInfo>) setArrayData();
                            if (arrInfo != null) {
                                break;
                            }
                        }

                        if (arrInfo == null) {
                            // 그래도 정보를 못 얻었을 땐, Overlay 종료
                            quit();
                            return;
                        }
                    }
                }

                // Adapter and list changes must happen on the UI thread, so showData is posted
                // there.
                SetUiRunnable(new Runnable() {

                    @Override
                    public void run() {
                        showData();
                        HideWaiting();
                    }
                });

            }
        });
    }

    public void showData() {
        // A new adapter is built around arrInfo on every call, with this fragment passed in as
        // well.
        adapter = new AdapterPowerMenu(mApp, R.layout.powermenu_module_overlay_in_one_line_list_row,
                arrInfo, this);
        ((ListView) mRoot.findViewById(R.id.list)).setAdapter(adapter);

        if (isConfigurationChanged) {
            isConfigurationChanged = false;
        }

        isConfigurationChangedScroll = false;

        int itemCount = 0;
        if (arrInfo != null) {
            itemCount = arrInfo.size();
        }

        // Scroll arrows are set up from the row count and itemMaxCnt; a null arrInfo is passed as
        // zero rows.
        ClassCommon.setScrollArrowInit(mRoot, itemCount, itemMaxCnt);
    }

    public void onClick(View v) {
        log.print("[onClick] onClick");

        ListView list = (ListView) mRoot.findViewById(R.id.list);

        switch (v.getId()) {
        case R.id.ibtn_exit:
            mCore.PlayHapticBeep();
            quit();
            break;

        case R.id.ibtn_up:
            if (0 != itemPos) {
                list.setSelectionFromTop(--itemPos, 0);
            }
            break;

        case R.id.ibtn_down:
            // Down stops once the last page is in view: with 8 rows and itemMaxCnt 5, itemPos can
            // reach at most 3, showing rows 3 to 7.
            if (itemPos < (list.getCount() - itemMaxCnt)) {
                list.setSelectionFromTop(++itemPos, 0);
            }
            break;
        }
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // Recording the first visible row keeps button stepping in line with drag scrolling.
        itemPos = firstVisibleItem;
        ClassCommon.setScrollArrowStatus(mRoot, view, firstVisibleItem, visibleItemCount,
                totalItemCount, 0.9);
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Turns a press then release on a row into a power request; nothing is sent here, the timer
     * task sends it when it sees m_bRunPower on its next tick.
     */
    public void osTouch(View v, MotionEvent event, int iPosition) {
        log.print("[onTouch] onTouch position : " + iPosition);

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            m_bDownEvent = true;

        } else if (event.getAction() == MotionEvent.ACTION_UP) {

            if (m_bDownEvent == false) {
                return;
            } else {
                m_bDownEvent = false;

                mCore.PlayHapticBeep();

                // m_iPosition is set before the flag that the timer task checks.
                m_iPosition = iPosition;
                synchronized (PowerMenuMainModule.this) { m_iCloseCount = 0; }

                m_bHold = true;
                m_bRunPower = true;
            }
        }
    }

    /**
     * 1초마다 호출되는 타이머 해제
     */
    private void releaseTimer() {
        // shutdown lets a task already running finish but schedules no more ticks; nulling the
        // field lets onResume build a new executor.
        try {
            log.print("[releaseTimer]");
            if (m_ptimer != null) {
                m_ptimer.shutdown();
                m_ptimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true to consume every touch given to this listener.
     */
    public boolean onTouch(View v, MotionEvent ev) {
        return true;
    }

    public ArrayList<?> setArrayData() {
        byte[] data = DBParser.IntToByte(m_dwRoomID);

        log.print("[setArrayData] SendToBS m_dwRoomID:" + m_dwRoomID);

        // Firmware type 1 uses command 138 and any other type uses command 18; both send the same
        // 4-byte room ID.
        if (mDBParser.getFirmwareType() == 1) {
            if (!SendToBS(138, data, 4)) {
                log.print("[setArrayData] SendToBS Fail!");
                return null;
            }
        } else {
            if (!SendToBS(18, data, 4)) {
                log.print("[setArrayData] SendToBS Fail!");
                return null;
            }
        }
        log.print("[setArrayData] SendToBS OK!");

        // On success the reply sits in m_pRecvBSData; getPowerInfo parses it into m_pArrPower
        // before it becomes list rows.
        getPowerInfo();

        return getArrPower();
    }

    public ArrayList<ClassPowerMenuInfo> getArrPower() {
        // One row per entry in m_pArrPower, so row i matches index i, which PowerProcess and
        // GetRoomName rely on; m_nPower is left pointing at the last entry.
        ArrayList<ClassPowerMenuInfo> arr = new ArrayList<ClassPowerMenuInfo>();

        for (int i = 0; i < m_pArrPower.size(); i++) {
            m_nPower = m_pArrPower.get(i);

            ClassPowerMenuInfo info = new ClassPowerMenuInfo();

            info.setPowerItemId(m_nPower.nPowerID);
            info.setPowerItemName(m_nPower.szPowerName);

            arr.add(info);
        }

        return arr;
    }

    /**
     * Sends the off command for the tapped row; it runs on the timer thread and blocks while
     * waiting for the send.
     */
    public void PowerProcess(int nPosition) {
        int dwPowerID = 0;
        int nCmd;
        // The local copy shadows the field, so the whole method uses one room ID value.
        int m_dwRoomID = this.m_dwRoomID;
        byte[] pData = null;
        int nDataLen = 0;

        log.print("[PowerProcess] Start nPosition:" + nPosition);

        switch (nPosition) {
        // Row 0 sends command 13 with the 4-byte room ID, after the status bar data marks this
        // room off.
        case 0:
            pData = DBParser.IntToByte(m_dwRoomID);
            nCmd = 13;
            nDataLen = 4;

            mCore.m_pStatusBarData.SetRoomPowerOff(m_dwRoomID);
            break;

        case 1: // System
            // Row 1 sends command 14 with a null payload of length 0, after marking every room off
            // in the status bar data.
            nCmd = 14;
            mCore.m_pStatusBarData.SetWholeRoomPowerOff();
            break;

        default:
            mCore.SetTimer(9, 0, Integer.valueOf(3));

            // Firmware type 1 sends command 139 with 8 bytes: a 4-byte scope, then the 4-byte
            // power ID.
            if (mDBParser.getFirmwareType() == 1) {
                nCmd = 139;
                pData = new byte[8];

                // index counts from the first device entry because rows 0 and 1 are fixed;
                // dwPowerID stays 0 when the lookup is skipped.
                int index = nPosition - 2;

                if (index < m_pArrPower.size()) {
                    dwPowerID = m_pArrPower.get(nPosition).nPowerID;
                    mCore.m_szButtonName = m_pArrPower.get(nPosition).szPowerName;
                } else {
                    log.print("[PowerProcess] *** Power List nIndex is out of boundary !"
                            + nPosition);
                }

                // Entries before m_dwGloPWR_Num are global and get scope 255, while later ones
                // carry mDBParser.m_nCCCRoomID; with 2 global entries, row 3 gives index 1 and
                // scope 255, and row 4 gives index 2 and the room ID.
                if (m_dwGloPWR_Num > index) {
                    System.arraycopy(DBParser.IntToByte(255), 0, pData, 0, 4);
                } else {
                    System.arraycopy(DBParser.IntToByte(mDBParser.m_nCCCRoomID), 0, pData, 0, 4);
                }

                nDataLen = 8;
                System.arraycopy(DBParser.IntToByte(dwPowerID), 0, pData, 4, 4);
            } else {
                // Other firmware sends command 19 with 5 bytes: one scope byte, then the 4-byte
                // power ID.
                nCmd = 19;
                pData = new byte[5];

                int index = nPosition;

                if (index < m_pArrPower.size()) {
                    dwPowerID = m_pArrPower.get(nPosition).nPowerID;
                    mCore.m_szButtonName = m_pArrPower.get(nPosition).szPowerName;
                    log.print("[PowerProcess] dwPowerID:" + dwPowerID + " m_szButtonName:"
                            + mCore.m_szButtonName);
                } else {
                    log.print("[PowerProcess] *** Power List nIndex is out of boundary !"
                            + nPosition);
                }

                log.print("[PowerProcess] m_dwGloPWR_Num:" + m_dwGloPWR_Num);

                // 글로벌인지 체크
                if (m_dwGloPWR_Num > nPosition - 2) {
                    // Global entries send 0xFF; local ones send only the low byte of the room ID,
                    // so room 0x105 goes out as 0x05.
                    pData[0] = (byte) 0xFF;
                } else {
                    pData[0] = (byte) (m_dwRoomID & 0xFF);
                }

                nDataLen = 5;
                System.arraycopy(DBParser.IntToByte(dwPowerID), 0, pData, 1, 4);
            }
            break;
        }

        // WaitSendToBS(4000) runs before the send, and m_bLoadingRoomlist stays true across the
        // send and is cleared afterwards whatever the result.
        mCore.WaitSendToBS(4000);
        mCore.m_bLoadingRoomlist = true;

        log.print("[PowerProcess] nCmd:" + nCmd + " dwPowerID:" + dwPowerID);

        // Sent with an ack wait and a 20000 ms limit; any result other than 1 counts as failure
        // and triggers SetTimer(40, 3000).
        if (1 != mCore.SendToBS(nCmd, pData, nDataLen, true, 20000)) {
            log.print("315 [PowerProcess] SendToBS Fail!");
            mCore.SetTimer(40, 3000);
        }

        log.print("[PowerProcess] End!");
        mCore.m_bLoadingRoomlist = false;

        try {
            // When panels exist, module 25 is cast to NormalDeviceMainModule2 and its page reset
            // to 0; a failed lookup or cast is caught and only printed.
            if (mCore.mDBParser.get_panel_cnt() != 0) {
                NormalDeviceMainModule2 landscape2 = (NormalDeviceMainModule2) mApp
                        .getModuleManager().getModule(25);
                landscape2.nActivePage = 0;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 전원 정보를 얻는다.
     */
    public void getPowerInfo() {
        byte[] szVal = new byte[4];

        log.print("[getPowerInfo] Start!");

        // The list is rebuilt from scratch each time, starting with the two fixed rows with IDs 0
        // and 1.
        m_pArrPower.clear();

        m_nPower = new ITCData.Power_Info();
        m_nPower.nPowerID = 0;
        m_nPower.szPowerName = "Turn Off this Room";

        m_pArrPower.add(m_nPower);

        m_nPower = new ITCData.Power_Info();
        m_nPower.nPowerID = 1;
        m_nPower.szPowerName = "Turn Off House";

        m_pArrPower.add(m_nPower);

        // Copies the reply into RxData, bounded by the reported length and both array sizes; if
        // byData is null, RxData keeps whatever it held before.
        if (null != m_pRecvBSData.byData) {
            int nCopyLen = Math.min(m_pRecvBSData.nDataLen,
                    Math.min(m_pRecvBSData.byData.length, RxData.length));
            if (nCopyLen > 0) {
                System.arraycopy(m_pRecvBSData.byData, 0, RxData, 0, nCopyLen);
            }
        }

        // Reply layout is a 4-byte global count, then for each entry a 4-byte ID, a 4-byte name
        // length and the name bytes, then a 4-byte local count and local entries in the same form.
        int nOffSet = 0;
        System.arraycopy(RxData, nOffSet, szVal, 0, 4);
        nOffSet += 4;
        m_dwGloPWR_Num = DBParser.ByteToInt(szVal);

        log.print("[getPowerInfo] Global Power Menu Count:" + m_dwGloPWR_Num);

        for (int i = 0; i < m_dwGloPWR_Num; i++) {
            // Each entry needs 8 bytes for ID and length; when too few remain, parsing stops and
            // keeps the entries already added, so the list may be partial.
            if (nOffSet > RxData.length - 8) {
                log.print("[getPowerInfo] Global Power Menu data is out of boundary!");
                return;
            }

            m_nPower = new ITCData.Power_Info();

            // define power code ID
            System.arraycopy(RxData, nOffSet, szVal, 0, 4);
            nOffSet += 4;

            m_nPower.nPowerID = DBParser.ByteToInt(szVal);

            // define power name
            System.arraycopy(RxData, nOffSet, szVal, 0, 4);
            nOffSet += 4;

            int nSize = DBParser.ByteToInt(szVal);
            // A negative length or one past the buffer end ends parsing, again keeping earlier
            // entries.
            if (nSize < 0 || nSize > RxData.length - nOffSet) {
                log.print("[getPowerInfo] Global Power Menu name size is out of boundary!");
                return;
            }
            byte[] byPowerName = new byte[nSize];

            System.arraycopy(RxData, nOffSet, byPowerName, 0, nSize);
            nOffSet += nSize;

            m_nPower.szPowerName = DBParser.ByteToString(byPowerName);

            log.print("[getPowerInfo] Global Power Menu:" + m_nPower.szPowerName + " PowerID:"
                    + m_nPower.nPowerID);
            // add Power info
            m_pArrPower.add(m_nPower);
        }

        // Stops if fewer than 4 bytes remain for the local count; global entries stay in the list.
        if (nOffSet > RxData.length - 4) {
            log.print("[getPowerInfo] Local Power Menu data is out of boundary!");
            return;
        }

        System.arraycopy(RxData, nOffSet, szVal, 0, 4);
        nOffSet += 4;

        m_dwLocalPWR_Num = DBParser.ByteToInt(szVal);
        log.print("[getPowerInfo] Local Power Menu Count:" + m_dwLocalPWR_Num);

        // Local power
        for (int i = 0; i < m_dwLocalPWR_Num; i++) {
            if (nOffSet > RxData.length - 8) {
                log.print("[getPowerInfo] Local Power Menu data is out of boundary!");
                return;
            }

            m_nPower = new ITCData.Power_Info();

            // define power code ID
            System.arraycopy(RxData, nOffSet, szVal, 0, 4);
            nOffSet += 4;

            m_nPower.nPowerID = DBParser.ByteToInt(szVal);

            // define power name
            System.arraycopy(RxData, nOffSet, szVal, 0, 4);
            nOffSet += 4;

            int nSize = DBParser.ByteToInt(szVal);
            // Same bounds rule as the global loop: a name length of 1020 at offset 12 fails, since
            // only 1012 bytes remain.
            if (nSize < 0 || nSize > RxData.length - nOffSet) {
                log.print("[getPowerInfo] Local Power Menu name size is out of boundary!");
                return;
            }

            byte[] byPowerName = new byte[nSize];

            System.arraycopy(RxData, nOffSet, byPowerName, 0, nSize);
            nOffSet += nSize;

            m_nPower.szPowerName = DBParser.ByteToString(byPowerName);

            log.print("[getPowerInfo] Local Power Menu:" + m_nPower.szPowerName + " PowerID:"
                    + m_nPower.nPowerID);

            // add Power info
            m_pArrPower.add(m_nPower);
        }
    }

    public void handleUIMessage(Message msg) {
    }

    public void handleWorkThread(int paramInt, Object paramObj) {
    }

    /**
     * RxData is replaced by a fresh 1024-byte buffer on every call, whatever the command, so any
     * earlier reply is dropped; only command 20 copies its payload in.
     */
    public void ReceiveData(int nCmd, byte[] data, int dataLen) {
        RxData = new byte[1024];

        log.print("287 \t\t\t\t\t\t\t\t[ReceiveData] ReceiveData");
        switch (nCmd) {
        case 20:
            // A payload of 1024 bytes or more is not copied and only logged, leaving the new
            // buffer without reply data.
            if (dataLen < RxData.length) {
                System.arraycopy(data, 0, RxData, 0, dataLen);
            } else {
                log.print("138 [ReceiveData] Start!");
            }
            break;
        }
    }

    /**
     * Wraps a command with module flag 1, port 0 and a 3000 ms ack wait; the reply lands in
     * m_pRecvBSData, and only a positive result returns true.
     */
    public boolean SendToBS(int nCmd, byte[] pData, int nDataLen) {
        ITCData.Send_Bs_Data sSendTCData = new ITCData.Send_Bs_Data();

        sSendTCData.nModuleFlag = 1;
        sSendTCData.nCmd = nCmd;

        // A null payload copies nothing, yet nDataLen is still sent as given.
        if (null != pData)
            System.arraycopy(pData, 0, sSendTCData.byData, 0, nDataLen);

        sSendTCData.nDataLen = nDataLen;
        sSendTCData.nPort = 0;
        sSendTCData.bWaitAck = true;
        sSendTCData.nWaitTime = 3000;

        int result = 0;

        log.print("[SendToBS] m_pMain.SendToBSByModule");
        mCore.m_bLoadingRoomlist = true;

        result = mCore.SendToBSByModule(sSendTCData, m_pRecvBSData);
        mCore.m_bLoadingRoomlist = false;
        log.print("m_bLoadingRoomlist = false");

        if (result > 0) {
            return true;
        }

        return false;
    }

    /**
     * Builds the name for the 'Turning off' message: row 0 gives 'the', a line break and the room
     * name from the status bar data, row 1 gives 'system', and other rows give 'the ' plus the
     * entry name, or an empty string when the index is past the list.
     */
    public void GetRoomName(int nPosition) {
        log.print("[GetRoomName] Start nPosition:" + nPosition);
        switch (nPosition) {
        case 0:
            m_szRoomName = "the \n" + mCore.m_pStatusBarData.GetRoomName(m_dwRoomID);
            break;
        case 1:
            m_szRoomName = "system";
            break;
        default:
            int nCount = nPosition - 2;

            if (nCount < m_pArrPower.size()) {
                m_szRoomName = "the " + m_pArrPower.get(nPosition).szPowerName;
            } else {
                m_szRoomName = "";
            }

            break;
        }
    }
}
