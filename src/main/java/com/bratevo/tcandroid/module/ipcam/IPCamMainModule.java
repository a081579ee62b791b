/*
 * Hosts the IP camera screen: on creation it shows a waiting dialog, registers a handler that
 * closes the full-screen view, and asks its work thread to load cameras from the database. The
 * load builds the camera list from visible cameras plus one selected hidden camera. It then picks
 * the first screen from a popup camera id in mData, the core's special camera id, or the camera
 * count. Screen changes go through handleUIMessage, which either swaps a child page fragment
 * (single, multi, cycle or list) or opens a full view, and records the mode and current index that
 * isActive and the tap handlers read. A child-fragment state listener keeps mPageView in step with
 * the page actually attached.
 */
package com.bratevo.tcandroid.module.ipcam;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.data.ITCData.CCamData;
import com.bratevo.tcandroid.data.ITCData.CCamFuncObj;
import com.bratevo.tcandroid.data.ITCData.FragmentState;
import com.bratevo.tcandroid.data.TC_Model;
import com.bratevo.tcandroid.utils.TimeCheck;
import com.bratevo.tcandroid.viewtype.DefaultFragment;
import com.bratevo.tcandroid.viewtype.EventFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class IPCamMainModule extends EventFragment implements IPCamInterface  {

    public DefaultFragment  mPageView;
    /**
     * Current screen mode, one of the MSG_* view ids; handleUIMessage sets it, and
     * dispatchTouchEvent, isActive and the tap handlers branch on it.
     */
    public int              mScreenMode             = MSG_NONE_VIEW;
    /**
     * Mode before the latest switch; set by the single, full, multi and cycle cases of
     * handleUIMessage but not by the list case.
     */
    public int              mScreenModeOld          = MSG_NONE_VIEW;
    /**
     * Camera id read from mData's ipCamPopupID entry, or -1; a positive id that matches no loaded
     * camera makes initIPCam quit the module.
     */
    public int              ipCamPopupID      		= -1;


    /**
     * Work-thread command that handleWorkThread answers by running initIPCam.
     */
    public final static int    CMD_ASYNC_IPCAM     = 200;

    // Main class ArrayList of cameras
    private ArrayList<ITCData.CCamData> m_pArrCam       = null;
    /**
     * Size of m_pArrCam after initIPCam; 0 until then, and the upper bound that setSingleViewPage
     * and the list view use.
     */
    public int                  m_nCamTotCount      = 0;

    /**
     * Full-screen view opened by MSG_FULL_VIEW; each path in this class that closes it calls
     * quit() and then nulls this field.
     */
    public IPCamFullView mIpCamFullView = null;

    // Camera index lists used by the multi view, keyed by page index
    public static final Map<Integer, ArrayList<Integer>> sMulticamIdsMap = new WeakHashMap<>();

    // Current camera index and cycle interval
    private boolean bLock = false;
    /**
     * Camera index shown in single, full or cycle view, and the key into sMulticamIdsMap that
     * isActive uses in multi view.
     */
    public int mIndex = 0;
    /**
     * Cycle interval from the camera table, raised to at least 5 on load; it is 1 only before
     * loading.
     */
    public int cycle_time = 1;

    public IPCamMainModule() {
        super(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        super.onCreateView(inflater, container, saveInstanceState);
        View view = inflater.inflate(R.layout.ipcam_module_main, container, false);
        // init starts the camera load, so the view is returned before any cameras exist and
        // m_pArrCam is still null at this point.
        init();
        return view;
    }

    @Override
    public void dispatchTouchEvent(MotionEvent event) {
        log.print("[IPCamMainModule] dispatchTouchEvent : mScreenMode : " + mScreenMode + ", MSG_SINGLE_VIEW : 800");

        // Touches reach the page view only in single view; in every other mode they are dropped
        // here.
        if(mScreenMode == MSG_SINGLE_VIEW){
            log.print("[IPCamMainModule] MSG_SINGLE_VIEW!!");
            if(mPageView != null){
                mPageView.dispatchTouchEvent(event);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters cameraFullViewHandler from both places init gave it to, so neither can post
        // into a destroyed view.
        mApp.getIntercomManager().setCameraViewHandler(null);
        mCore.m_pConnDownload.setCameraViewHandler(null);

        mScreenMode = MSG_NONE_VIEW;
        if(m_pArrCam != null) {
            m_pArrCam.clear();
        }
        m_pArrCam = null;

        if(mIpCamFullView != null) {
            mIpCamFullView.quit();
        }
        mIpCamFullView = null;

        // The map is static and so outlives this fragment unless it is cleared here.
        sMulticamIdsMap.clear();
    }

    private void replacePageView(final DefaultFragment fragment) {
        // Nothing is committed once the fragment is stopping.
        if(isStopFragment()){
            return;
        }
        if(fragment != null){
            FragmentManager fragMgr     = getChildFragmentManager();
            if(fragment != null){
                // The listener is attached before the transaction, so mPageView is set by the new
                // fragment's state callbacks, not by this method.
                fragment.setOnFragmentStateListener(mPageViewStateListener);
                FragmentTransaction trans   = fragMgr.beginTransaction();
                trans.replace(R.id.id_ipcam_pageview,fragment);
                // commitAllowingStateLoss lets the swap go through even after state has been
                // saved, where commit would throw.
                trans.commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void updateView() {
        // mPageView is null until the page fragment reports a state, and again after it reports
        // DETACHED.
        if(isStopFragment()||mPageView==null) return;
        mPageView.updateView();
    }

    private DefaultFragment.OnFragmentStateListener mPageViewStateListener = new DefaultFragment.OnFragmentStateListener() {
        @Override
        public void onState(DefaultFragment fragment, FragmentState state) {

            try {
                // QUIT removes the fragment through the child fragment manager; mPageView itself
                // is cleared only when a DETACHED state arrives.
                if(state == FragmentState.QUIT){
                    FragmentManager fragMgr = getChildFragmentManager();
                    FragmentTransaction ft  = fragMgr.beginTransaction();
                    ft.remove(fragment);
                    ft.commitAllowingStateLoss();
                }
                else if(state == FragmentState.DETACHED){
                    mPageView = null;
                }
                else {
                    // Any other state marks this fragment as the current page, so updateView and
                    // touch forwarding reach it.
                    mPageView = fragment;
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }

            log.print("mPageViewStateListener " + " fragment : " + fragment  + " state : " + state );
        }
    };

    /**
     * Initialization
     */
    public void init(){
        try {
            // Marks this module as current; isActive checks the same value before reporting a
            // camera as active.
            mCore.m_nCurrModule = 8;

            // Show waiting Dialog
            ShowWaiting();

            // Set Camera Handler
            mApp.getIntercomManager().setCameraViewHandler(cameraFullViewHandler);
            // Both the intercom manager and the download connection get cameraFullViewHandler;
            // onDestroyView unregisters it from both.
            mCore.m_pConnDownload.setCameraViewHandler(cameraFullViewHandler);

            // Queues CMD_ASYNC_IPCAM, which handleWorkThread answers with initIPCam; the waiting
            // dialog stays up until handleUIMessage receives a message.
            setThreadEvent(CMD_ASYNC_IPCAM);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public void handleUIMessage(Message msg) {
        int nMsgID = msg.what;
        // Every UI message closes the waiting dialog shown in init, including ids the switch
        // ignores.
        HideWaiting();
        switch (nMsgID) {
            case MSG_SINGLE_VIEW :
                log.e("MSG_SINGLE_VIEW");
                mScreenModeOld = mScreenMode;
                mScreenMode = MSG_SINGLE_VIEW;
                // msg.obj carries the camera index, which becomes the current index before the
                // single page is built.
                mIndex = (int)msg.obj;

                replacePageView(new IPCamSinglePageView(IPCamMainModule.this));
                break;

            case MSG_FULL_VIEW :
                log.e("MSG_FULL_VIEW");
                mScreenModeOld = mScreenMode;
                mScreenMode = MSG_FULL_VIEW;
                int camIdx = (int)msg.obj;
                // The full view is not a child page: it goes to the core through send2UI instead
                // of replacePageView, so mPageView does not change here.
                mIpCamFullView = new IPCamFullView(IPCamMainModule.this, camIdx);
                mCore.send2UI(110, mIpCamFullView);
                mIndex = camIdx;
                break;

            case MSG_MULTI_VIEW :
                log.e("MSG_MULTI_VIEW");
				mScreenModeOld = mScreenMode;
                mScreenMode = MSG_MULTI_VIEW;
                // Drops the id lists of any earlier multi view, so isActive starts from an empty
                // map.
                sMulticamIdsMap.clear();
                replacePageView(new IPCamMultiPageView(IPCamMainModule.this));
                break;

            case MSG_CYCLE_VIEW :
                log.e("MSG_CYCLE_VIEW");
				mScreenModeOld = mScreenMode;
                mScreenMode = MSG_CYCLE_VIEW;
                replacePageView(new IPCamCyclePageView(IPCamMainModule.this));
                break;

            case MSG_LIST_VIEW :
                // Leaving full view for the list closes the full view first.
                if(mIpCamFullView != null) {
                    mIpCamFullView.quit();
                    mIpCamFullView = null;
                }
                log.e("MSG_LIST_VIEW");

                ArrayList<CCamData> pCamera = new ArrayList<>();
                // Builds the list from getCamData for indexes 0 to m_nCamTotCount-1; for example,
                // three cameras give indexes 0, 1 and 2.
                for(int i=0;i<m_nCamTotCount;i++){
                    pCamera.add(getCamData(i));
                }
                replacePageView(new IPCamListView(IPCamMainModule.this, pCamera));
                TCApp.getStatusBar().setPageInfo(null);
                break;

            default :
                break;
        }
    }

    public Handler cameraFullViewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            log.print("[intCameraTable] mIpCamFullView : " + mIpCamFullView);
            if(mIpCamFullView != null){
                mIpCamFullView.quit();
                mIpCamFullView = null;
            }
        }
    };

    @Override
    public void handleWorkThread(int msg, Object obj){
        switch(msg){
            case CMD_ASYNC_IPCAM :

                // The TimeCheck prints bracket the database load so its duration shows in the log.
                TimeCheck.print("[SpeedTest] IPCam DB로딩 ++");

                initIPCam();

                TimeCheck.print("[SpeedTest] IPCam DB로딩 --");

                break;
        }
    }

    /**
     * DB에서 카메라 정보 가져오기
     *
     */
    private void intCameraTable(){

        TC_Model.CameraTable        cameraTable = mDBParser.getCameraTable();
        // Interval floor of 5: a table value of 3 becomes 5, while 10 stays 10.
        cycle_time = cameraTable.cycle_time < 5 ? 5 : cameraTable.cycle_time;
        List<TC_Model.CameraInfo>   pCamera     = cameraTable.items;

        // A fresh list on each call, so loading twice never duplicates cameras.
        m_pArrCam = new ArrayList<CCamData>();

        for(int i = 0 ; i < pCamera.size(); i++) {

            TC_Model.CameraInfo camInfo = cameraTable.items.get(i);

            // A camera with hidden == 1 is skipped unless its id equals a positive
            // m_nSpecialCamID; any other hidden value counts as visible.
            if( camInfo.hidden != 1 || ( mCore.m_nSpecialCamID > 0 && mCore.m_nSpecialCamID == camInfo.id )) { // 요구사항 : 선택된 카메라만 추가

                CCamData    camData     = new CCamData();

                // CAMERA PRIMARY ID
                camData.m_nCamID               = camInfo.id;
                camData.m_nModelID             = camInfo.model_id;

                camData.m_byIsHidden           = camInfo.hidden;
                camData.m_byType               = camInfo.camera_type;
                camData.m_dwVersion            = camInfo.version;
                camData.m_struNetAddr          = mDBParser.getNet_Addr_Info(camInfo.net);

                // Camera 명칭
                camData.m_strTypeName          = camInfo.model_type;
                camData.m_strLabelName         = camInfo.label;

                // Credentials and stream addresses are stored encoded and pass through
                // getStringS_ENC before use.
                camData.m_strUserName          = mDBParser.getStringS_ENC(camInfo.username);
                camData.m_strPass              = mDBParser.getStringS_ENC(camInfo.password);

                camData.m_strStreamType        = camInfo.stream_type;
                camData.nRTSPPort              = camInfo.rtsp_port;

                // LOW
                camData.m_strLowAddrInfo        = mDBParser.getStringS_ENC(camInfo.addr_info.low);
                camData.m_strLowOrgAddrInfo     = mDBParser.getStringS_ENC(camInfo.addr_info.low_org);

                // MID
                camData.m_strMidAddrInfo        = mDBParser.getStringS_ENC(camInfo.addr_info.medium);
                camData.m_strMidOrgAddrInfo     = mDBParser.getStringS_ENC(camInfo.addr_info.medium_org);

                // HIGH
                camData.m_strHighAddrInfo       = mDBParser.getStringS_ENC(camInfo.addr_info.high);
                camData.m_strHighOrgAddrInfo    = mDBParser.getStringS_ENC(camInfo.addr_info.high_org);
                
                // HTTP PORT
                camData.dwPort      = (camData.m_struNetAddr.dwPort == 0) ? 80 : camData.m_struNetAddr.dwPort;

                camData.strIP       = DBParser.getIPAddress(camData.m_struNetAddr.dwIP);
                camData.dwExtPort   = camInfo.external_port;

                // The function list is filled only when sub_info is present; otherwise no entries
                // are added to pArrFunc here.
                camData.m_byIsCamFuncList = ((camInfo.sub_info != null) ? 1 : 0);

                if(camData.m_byIsCamFuncList == 1) {

                    ITCData.TcAndroid_Cam_Func  func = new ITCData.TcAndroid_Cam_Func();
                    func.pszParam    = camInfo.sub_info.param;
                    // The loop count comes from funcs.size(), so every function in sub_info is
                    // copied in order.
                    func.dwFuncCnt   = camInfo.sub_info.funcs.size();

                    for(int j = 0; j < func.dwFuncCnt; j++) {

                        TC_Model.Function model_func = camInfo.sub_info.funcs.get(j);

                        ITCData.TcAndroid_Cam_Func_Obj  funcObj     = new ITCData.TcAndroid_Cam_Func_Obj();

                        funcObj.dwFunctionID        = model_func.id;
                        funcObj.pszName             = model_func.name;
                        funcObj.byRepeatType        = model_func.repeat_type;
                        funcObj.byRepeatTime        = model_func.repeat_time;
                        funcObj.dwInterval          = model_func.interval;
                        funcObj.byDataMode          = model_func.data_mode;
                        funcObj.byMethod            = model_func.method;

                        // Data mode 0 reads one command block into the N fields, and mode 1 reads
                        // cmd_n into the N fields and cmd_p into the P fields; any other mode
                        // leaves all command data unset.
                        if(funcObj.byDataMode == 0) {
                            funcObj.vpFuncNData     = mDBParser.getStringS_64(model_func.cmd.data);
                            funcObj.vpOrgFuncNData  = mDBParser.getStringS_64(model_func.cmd.data_org);
                            funcObj.vpFuncNData2    = mDBParser.getStringS_64(model_func.cmd.data2);
                            funcObj.vpOrgFuncNData2 = mDBParser.getStringS_64(model_func.cmd.data2_org);
                        }
                        else if(funcObj.byDataMode == 1) {
                            funcObj.vpFuncNData     = mDBParser.getStringS_64(model_func.cmd_n.data);
                            funcObj.vpOrgFuncNData  = mDBParser.getStringS_64(model_func.cmd_n.data_org);
                            funcObj.vpFuncNData2    = mDBParser.getStringS_64(model_func.cmd_n.data2);
                            funcObj.vpOrgFuncNData2 = mDBParser.getStringS_64(model_func.cmd_n.data2_org);

                            funcObj.vpFuncPData     = mDBParser.getStringS_64(model_func.cmd_p.data);
                            funcObj.vpOrgFuncPData  = mDBParser.getStringS_64(model_func.cmd_p.data_org);
                            funcObj.vpFuncPData2    = mDBParser.getStringS_64(model_func.cmd_p.data2);
                            funcObj.vpOrgFuncPData2 = mDBParser.getStringS_64(model_func.cmd_p.data2_org);
                        }

                        // Copies the parsed function into the CCamFuncObj form kept on the camera,
                        // carrying both the converted strings and their _org counterparts.
                        CCamFuncObj func_obj = new CCamFuncObj();

                        func_obj.m_nFuncID              = funcObj.dwFunctionID;
                        func_obj.m_strFuncName          = funcObj.pszName;
                        func_obj.m_byRepeatType         = funcObj.byRepeatType;
                        func_obj.m_byRepeatTime         = funcObj.byRepeatTime;
                        func_obj.m_byInterval           = funcObj.dwInterval;

                        func_obj.m_strFuncNData         = (String)funcObj.vpFuncNData;
                        func_obj.m_strFuncNData2        = (String)funcObj.vpFuncNData2;
                        func_obj.m_strFuncPData         = (String)funcObj.vpFuncPData;
                        func_obj.m_strFuncPData2        = (String)funcObj.vpFuncPData2;

                        func_obj.m_nMode                = funcObj.byDataMode;
                        func_obj.m_nMethod              = funcObj.byMethod;
                        func_obj.m_strOrgFuncNData      = (String)funcObj.vpOrgFuncNData;
                        func_obj.m_strOrgFuncNData2     = (String)funcObj.vpOrgFuncNData2;
                        func_obj.m_strOrgFuncPData      = (String)funcObj.vpOrgFuncPData;
                        func_obj.m_strOrgFuncPData2     = (String)funcObj.vpOrgFuncPData2;

                        camData.pArrFunc.add(func_obj);
                    }
                }

                // The password is masked so it never reaches the log
                log.print(String.format("[intCameraTable] CamIndex = %d, Mac :[%s], Name : [%s], ip :[%s], port : %d, id:[%s], pwd:[%s], type name:[%s], StreamType:[%s]", i, DBParser.getMACID(camData.m_struNetAddr.byMAC), camData.m_strLabelName, camData.strIP, camData.dwPort, camData.m_strUserName, "****", camData.m_strTypeName, camData.m_strStreamType));

                // Only cameras that pass the hidden filter are added, so list indexes can differ
                // from table rows: rows A (hidden), B and C give B index 0 and C index 1.
                m_pArrCam.add(camData);
            }
        }
    }


    /**
     * DB에서 IPCameraModule 정보 가져오기
     * 
     */
    public void initIPCam() {

        // This must run first, because every lookup below reads m_pArrCam.
        intCameraTable();

        m_nCamTotCount = m_pArrCam.size();

        log.print("m_nCamTotCount : "+m_nCamTotCount);

        int ipCamPopupIndex = 0;

        log.print("[MQTT IPCamMain] >> initIPCam");

        if(mData != null) {
            // A missing key yields -1, which counts as no popup camera.
            ipCamPopupID    = mData.getInt( "ipCamPopupID", -1);
            ipCamPopupIndex = getCamIndexFromPopupCamId( ipCamPopupID );

            log.print("[MQTT IPCamMain] >> ipCamPopupID : "+ipCamPopupID);
            log.print("[MQTT IPCamMain] >> ipCampopupIndex="+ipCamPopupIndex);

            // A positive popup id that matches no camera ends the module instead of showing
            // another camera.
            if( ipCamPopupID > 0 && ipCamPopupIndex < 0) { //Popup Camera ID값이 있음에도 목록에 존재하지 않는 카메라라면
                quit();
                return;
            }
        }
        else {
            ipCamPopupID = -1;
        }

        // Start-screen priority: the popup camera, then the core's special camera, then single
        // view for 0 or 1 cameras and multi view for more.
        if(ipCamPopupID > 0 && ipCamPopupIndex >= 0) {
            setSingleViewPage(ipCamPopupIndex);
        }
        else if(mCore.m_nSpecialCamID > 0 ) {
            log.print("initial cam m_nSpecialCamID ="+mCore.m_nSpecialCamID);
            // An unmatched special id falls back to index 0, so the first camera is shown; with no
            // cameras, setSingleViewPage rejects 0 and nothing is scheduled.
            ipCamPopupIndex=getCamIndexFromSpecialCamId(mCore.m_nSpecialCamID);
            log.print("initial cam index="+ipCamPopupIndex);
            setSingleViewPage(ipCamPopupIndex);
        }
        else {
            // With no cameras this still requests single view with index 0.
            if(m_nCamTotCount <= 1)
                SetUiTimer(MSG_SINGLE_VIEW, 0, 0);
            else
                SetUiTimer(MSG_MULTI_VIEW, 0, 0);
        }
        
        displayCamInfo();
        
    }

    private int getCamIndexFromSpecialCamId(int special_cam_id) {
        // Defaults to 0, not -1, so a missing special id still selects the first camera.
        int index = 0;
        int nTotCam = m_pArrCam.size();
        
        for (int i = 0; i < nTotCam; i++) {
            // Null entries are skipped rather than compared.
            CCamData camData = (CCamData) (m_pArrCam.get(i));

            if (camData == null)
                continue;

            if(camData.m_nCamID == special_cam_id) {
                index = i;
                break;
            }
        }
            
        return index;
    }
    public int getCamIndexFromPopupCamId(int popup_camera_id) {
        // Returns -1 when no camera has the id, which initIPCam treats as a missing popup camera;
        // for duplicate ids the first match wins.
        int index=-1;
        int nTotCam = m_pArrCam.size();
        for (int i = 0; i < nTotCam; i++) {
            CCamData camData = (CCamData) (m_pArrCam.get(i));

            if (camData == null)
                continue;

            if(camData.m_nCamID == popup_camera_id) {
                index = i;
                break;
            }
        }

        return index;
    }

    public boolean setSingleViewPage(int index) {
        // Accepts only indexes 0 to m_nCamTotCount-1; with 4 cameras, both 4 and -1 return false
        // and schedule nothing.
        if( index>= m_nCamTotCount)
            return false;
        if(index<0)
            return false;

        SetUiTimer(MSG_SINGLE_VIEW, 0, index);

        return true;

    }

    public void displayCamInfo(){
        int nCount = m_pArrCam.size();
        for(int i = 0 ; i< nCount; i++){
            CCamData camData = m_pArrCam.get(i);

            log.print("m_nCamID:"+camData.m_nCamID+", m_strStreamType:"+camData.m_strStreamType+", m_nRTSPPort:"+camData.nRTSPPort+", m_strAddrInfo:"+camData.m_strLowAddrInfo+", m_strMidAddrInfo:"+camData.m_strMidAddrInfo+", m_strHighAddrInfo:"+camData.m_strHighAddrInfo);

        }
    }

    /**
     * Get m_pArrCam of camera
     */
    @Override
    public CCamData getCamData(int index){
        // This and the lookups below delegate to the IPCamUtilHelper singleton with this module's
        // list, which is null before initIPCam and after onDestroyView.
        return IPCamUtilHelper.getInstance().getCamData(m_pArrCam ,index);
    }

    @Override
    public boolean GetIPByMac(int index) {
        return IPCamUtilHelper.getInstance().GetIPByMac(m_pArrCam ,index);
    }

    @Override
    public String getPwFromDbUrl(int index) {
        return IPCamUtilHelper.getInstance().getPwFromDbUrl(m_pArrCam, index);
    }

    @Override
    public String getIdFromDbUrl(int index) {
        return IPCamUtilHelper.getInstance().getIdFromDbUrl(m_pArrCam, index);
    }

    @Override
    public int getCamTotCount() {
        // 0 until the load finishes.
        return m_nCamTotCount;
    }

    public static String GetIP(long dwIP) {
        long lTempIP = dwIP;
        String strIP;
        // Splits dwIP into four bytes from most to least significant; for example, 3232235521
        // (0xC0A80001) gives 192.168.0.1.
        int iFirst = (int) ((lTempIP & 0xFF000000) >> 24);
        int iSecond = (int) ((lTempIP & 0x00FF0000) >> 16);
        int iThird = (int) ((lTempIP & 0x0000FF00) >> 8);
        int iFourth = (int) (lTempIP & 0x000000FF);
        // The literal 0xFF000000 is a negative int that widens to a long mask also keeping bits
        // above 31, so a negative dwIP such as -1 yields -1 here; adding 256 turns that into 255.
        if (iFirst < 0)
            iFirst += 256;
        strIP = Integer.toString(iFirst) + "." + Integer.toString(iSecond)
                + "." + Integer.toString(iThird) + "."
                + Integer.toString(iFourth);

        return strIP;
    }

    @Override
    public boolean isActive(int camIndex) {
        // Reports whether a camera index is on screen in the current mode; any mode without a case
        // here falls through to false.
        switch (mScreenMode) {
            case MSG_MULTI_VIEW: {
                // Multi view looks up the id list stored under mIndex and scans it for camIndex.
                ArrayList<Integer> idList = sMulticamIdsMap.get(mIndex);
                boolean exist = false;
                // check if the request Id is being used by this module
                if (idList != null) {
                    for (int i = 0; i < idList.size(); i++) {
                        // Comparing an Integer with an int unboxes it, so this is a value
                        // comparison.
                        if (idList.get(i) == camIndex) {
                            exist = true;
                            break;
                        }
                    }
                }
                // Even a listed camera counts as inactive once another module is current.
                if (TCApp.getInstance().getTCCore().m_nCurrModule == 8) {
                    return exist;
                } else {
                    return false;
                }

            }

            case MSG_SINGLE_VIEW: {
                if (mIndex == camIndex && TCApp.getInstance().getTCCore().m_nCurrModule == 8) {
                    return true;
                } else {
                    return false;
                }
            }
            case MSG_CYCLE_VIEW: {
                if (mIndex == camIndex && TCApp.getInstance().getTCCore().m_nCurrModule == 8) {
                    return true;
                } else {
                    return false;
                }
            }
            case MSG_FULL_VIEW: {
                // Full view reports every index as active, without checking mIndex or the current
                // module.
                return true;
            }
        }

        return false;
    }

    @Override
    public String convertOffsiteUrl(String url, int subType) {
        return IPCamUtilHelper.getInstance().convertOffsiteUrl(m_pArrCam, url, subType);
    }

    /**
     * [IPCam] IPCam Double Tap으로 전체 화면으로 전환
     * [IPCamMain] DoubleTap 한 IPCamView를 전체화면으로 바꾼다.
     *
     * @param camIndex IPCam Index
     */
    @Override
    public void onDoubleTapIPCamView(int camIndex) {
        mCore.PlayHapticBeep();
        // Double tap toggles the view: in full view it closes the full view, and in any other mode
        // it quits the page and requests MSG_FULL_VIEW for camIndex with a delay argument of 10.
        if (mScreenMode == MSG_FULL_VIEW) {
            if (mIpCamFullView != null) {
                mIpCamFullView.quit();
                mIpCamFullView = null;
            }

        } else {
            if (mPageView != null) {
                mPageView.quit();
            }
            SetUiTimer(MSG_FULL_VIEW, 10, camIndex);
        }
    }

    /**
     * [IPCam] IPCam Single Tap으로 화면 전환
     * - IPCamMain 클래스에서 싱글탭한 IPCamViewIndex를 MSG_SINGLE_VIEW 화면전환 요청(SetUiTimer)
     *
     * @param camIndex IPCam Index
     */
    @Override
    public void onSingleTapIPCamView(int camIndex) {
        // Taps switch to single view only from multi or cycle view; in any other mode they are
        // ignored, and no haptic beep plays.
        if(mScreenMode == MSG_MULTI_VIEW) {
            mCore.PlayHapticBeep();
            SetUiTimer(MSG_SINGLE_VIEW, 20, camIndex);
        }
        else if(mScreenMode == MSG_CYCLE_VIEW) {
            mCore.PlayHapticBeep();
            SetUiTimer(MSG_SINGLE_VIEW, 20, camIndex);
        }

    }

    /**
     * [IPCam] 선택한 카메라를 싱글 화면으로 전환
     *
     * @param camIndex IPCam Index
     */
    public void onSinglePCamView(int camIndex) {

        log.print("onSinglePCamView() ScreenMode : " + mScreenMode);
        // Unlike the tap handler, this requests single view from any mode.
        SetUiTimer(MSG_SINGLE_VIEW, 20, camIndex);

    }

    /**
     * [IPCam] 현재 화면 모드와 현재 카메라로 화면을 다시 전환
     */
    public void onCurrentIPCamView() {

        log.print("onCurrentIPCamView() ScreenMode : " + mScreenMode);
        // Replays the current mode with mIndex; in single view of camera 2, for example, it
        // requests MSG_SINGLE_VIEW with 2 again, which builds a new page fragment.
        SetUiTimer(mScreenMode, 20, mIndex);
    }

    /**
     * [IPCam] Cycle IPCam으로 화면 전환
     *
     */
    public void onCycleIPCamView() {
        log.print("onCycleIPCamView() ScreenMode : " + mScreenMode);
        // The cycle case in handleUIMessage does not read msg.obj, so the 0 passed here leaves
        // mIndex unchanged.
        SetUiTimer(MSG_CYCLE_VIEW, 20, 0);
    }

    /**
     * [IPCam] Multi IPCam으로 화면 전환
     *
     */
    public void onMultiIPCamView() {

        log.print("onMultiIPCamView() ScreenMode : " + mScreenMode);
        // The multi case clears sMulticamIdsMap and, like the cycle case, ignores the 0 passed
        // here.
        SetUiTimer(MSG_MULTI_VIEW, 20, 0);
    }
}
