/*
 * Drives an Apple TV remote screen. Buttons and a device list send binary requests through
 * AppleTvProtocol. Replies reaching a NetworkListener are matched to pending requests by session
 * ID and turned into Handler messages that update the title, the list and the popups. Each
 * outgoing request is recorded in mRequests under a lock; onError and onCloseSession drop the
 * matching entry, while onReceive only reads a snapshot. An ADD_ACCESSORY info request goes out
 * when the fragment is created or shown, and whenever a control is touched before a device name is
 * known. Its answer decides between the add-accessory popup, the QR-code popup and the title. Siri
 * audio runs through RtpAudioManager, and doFinish tears down audio, listeners and popups when the
 * screen is destroyed, hidden or rebuilt.
 */
package com.bratevo.tcandroid.module.appletv;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.data.TC_CoreModel;
import com.bratevo.tcandroid.module.appletv.adapter.AppleTvListAdapter;
import com.bratevo.tcandroid.module.appletv.dto.AppleTvInfoDTO;
import com.bratevo.tcandroid.module.appletv.protocol.AppleTvParser;
import com.bratevo.tcandroid.module.appletv.protocol.AppleTvProtocol;
import com.bratevo.tcandroid.module.appletv.protocol.AppleTvRequest;
import com.bratevo.tcandroid.network.NetworkListener;
import com.bratevo.tcandroid.network.NetworkManager;
import com.bratevo.tcandroid.rtp.audio.RtpAudioDTO;
import com.bratevo.tcandroid.rtp.audio.RtpAudioManager;
import com.bratevo.tcandroid.viewtype.EventFragment;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Remote-control page fragment; network replies and touches both lead to requests or to messages
 * on mHandler.
 */
public class AppleTvMainModule extends EventFragment {

    /**
     * Message codes for mHandler; each one maps to a single case in handleMessage, which runs on
     * the handler's looper rather than in the network callback.
     */
    private final int HANDLE_MESSAGE_SHOW_LIST = 0;
    private final int HANDLE_MESSAGE_SHOW_INFO = 1;
    private final int HANDLE_MESSAGE_SHOW_ADD_ACCESSORY = 2;
    private final int HANDLE_MESSAGE_SHOW_QR_CODE = 3;
    private final int HANDLE_MESSAGE_CLOSE_ADD_ACCESSORY = 4;
    private final int HANDLE_MESSAGE_AUDIO_OPEN = 5;

    private View mViewRoot;
    private Button mButtonMenu, mButtonHome, mButtonSiri, mButtonPlayPause;
    private Button mButtonNavigationUp, mButtonNavigationDown, mButtonNavigationLeft, mButtonNavigationRight, mButtonNavigationSelect;
    private Button mButtonListOpen, mButtonListClose;
    private AppCompatTextView mTextTitle;
    private ConstraintLayout mLayoutBase, mLayoutList, mLayoutListBottom;
    private ListView mList;
    private View mListHeader;
    private View mListFooter;

    /**
     * Apple TV currently bound to this remote. A null or empty name counts as not set up and turns
     * every control touch into an ADD_ACCESSORY query. It is filled by parseAddAccessory or by a
     * SET_APPLE_TV ACK, and reset after a factory-default end action.
     */
    private AppleTvInfoDTO mInfo;
    /**
     * Backing list handed to the adapter; it is only cleared and refilled in place, never
     * replaced, so the adapter keeps seeing the current rows.
     */
    private ArrayList<AppleTvInfoDTO> mItems;
    private AppleTvListAdapter mAdapter;
    /**
     * The popup fragments are created once and reused by every show and close call, so a popup's
     * state and its QR-code data persist between showings.
     */
    private AppleTvAddAccessoryPopup mPopupAddAccessory;
    private AppleTvQrCodePopup mPopupQrCode;
    private AppleTvHomekitLogoutPopup mPopupHomekitLogout;
    private RtpAudioManager mRtpAudioManager;

    /**
     * Requests awaiting replies, matched to callbacks by session ID; every access in this class is
     * synchronized on the list itself.
     */
    private ArrayList<AppleTvRequest> mRequests;

    public AppleTvMainModule() {
        super(true);

        mInfo = new AppleTvInfoDTO();
        mItems = new ArrayList<>();
        mPopupAddAccessory = new AppleTvAddAccessoryPopup();
        mPopupQrCode = new AppleTvQrCodePopup();

        mPopupHomekitLogout = new AppleTvHomekitLogoutPopup();
        // Audio manager obtained through getInstance; all Siri streaming below goes through it.
        mRtpAudioManager = RtpAudioManager.getInstance();


        mRequests = new ArrayList();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // For these three model IDs the RTP stream is opened early, 10 ms after creation through
        // the handler, and later only its sending is toggled. Other models start RTP when a
        // START_SIRI reply arrives and stop it entirely afterwards.
        if(TCCore.MODEL.mID == 0x900B || TCCore.MODEL.mID == 0x9009 || TCCore.MODEL.mID == 0xC208) {
            Message msg = mHandler.obtainMessage(HANDLE_MESSAGE_AUDIO_OPEN);
            mHandler.sendMessageDelayed(msg,10);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Asks for ADD_ACCESSORY info once the activity exists; the ACK decides whether the
        // add-accessory popup, the QR-code popup or just the title is shown.
        requestGetInfo(AppleTvProtocol.InfoType.ADD_ACCESSORY);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only the first tracked request's session is closed, and only while NetworkManager
        // reports a request in progress; the listeners for all tracked requests are then dropped
        // by doFinish.
        if(NetworkManager.getInstance().isRequest() && mRequests.size() > 0 )
            mCore.CloseBS(mRequests.get(0).getSessionId());

        doFinish();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Becoming visible repeats the startup ADD_ACCESSORY query. Hiding does the same teardown
        // as onDestroy, so a hidden fragment keeps no audio, listeners or popups.
        if(!hidden)
            requestGetInfo(AppleTvProtocol.InfoType.ADD_ACCESSORY);
        else {
            if (NetworkManager.getInstance().isRequest() && mRequests.size() > 0)
                mCore.CloseBS(mRequests.get(0).getSessionId());

            doFinish();
        }
    }

    // Re-attach the fragment so the view is rebuilt for the new configuration
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Tears down audio, listeners and popups first, because the detach and attach below
        // rebuild the view and onCreateView reinflates every widget.
        doFinish();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Disabling reordering on API 26 and later keeps the detach and attach from being
        // collapsed into nothing, so the view really is destroyed and recreated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            fragmentTransaction.setReorderingAllowed(false);

        fragmentTransaction.detach(this).attach(this).commit();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        TCApp.getStatusBar().setPageInfo(makePageIndicator(null,false));

        mViewRoot = inflater.inflate(R.layout.appletv_module_main, null);

        mButtonMenu = mViewRoot.findViewById(R.id.button_menu);
        mButtonHome = mViewRoot.findViewById(R.id.button_home);
        mButtonSiri = mViewRoot.findViewById(R.id.button_siri);
        mButtonPlayPause = mViewRoot.findViewById(R.id.button_playpause);
        mButtonNavigationUp = mViewRoot.findViewById(R.id.button_navu);
        mButtonNavigationDown = mViewRoot.findViewById(R.id.button_navd);
        mButtonNavigationLeft = mViewRoot.findViewById(R.id.button_navl);
        mButtonNavigationRight = mViewRoot.findViewById(R.id.button_navr);
        mButtonNavigationSelect = mViewRoot.findViewById(R.id.button_navs);

        mButtonListOpen = mViewRoot.findViewById(R.id.button_list_open);
        mButtonListClose = mViewRoot.findViewById(R.id.button_list_close);
        mTextTitle = mViewRoot.findViewById(R.id.text_title);

        mLayoutBase = mViewRoot.findViewById(R.id.layout_base);
        mLayoutList = mViewRoot.findViewById(R.id.layout_list);
        mLayoutListBottom = mViewRoot.findViewById(R.id.layout_list_bottom);
        mList = mViewRoot.findViewById(R.id.list);

        // 리스너 연결
        mButtonMenu.setOnTouchListener(mOnTouchListener);
        mButtonHome.setOnTouchListener(mOnTouchListener);
        mButtonSiri.setOnTouchListener(mOnTouchListener);
        mButtonPlayPause.setOnTouchListener(mOnTouchListener);
        mButtonNavigationUp.setOnTouchListener(mOnTouchListener);
        mButtonNavigationDown.setOnTouchListener(mOnTouchListener);
        mButtonNavigationLeft.setOnTouchListener(mOnTouchListener);
        mButtonNavigationRight.setOnTouchListener(mOnTouchListener);
        mButtonNavigationSelect.setOnTouchListener(mOnTouchListener);
        mButtonListOpen.setOnTouchListener(mOnTouchListener);
        mButtonListClose.setOnTouchListener(mOnTouchListener);
        // The two list buttons get both touch and click listeners. The touch listener only beeps
        // for them and returns false, so the click listener still fires and does the real work.
        mButtonListOpen.setOnClickListener(mOnClickListener);
        mButtonListClose.setOnClickListener(mOnClickListener);
        // The list overlay also routes its touches to mOnTouchListener, which consumes them so the
        // buttons behind it do not react.
        mLayoutList.setOnTouchListener(mOnTouchListener);

        //리스트 기본 invisible
        mLayoutList.setVisibility(View.GONE);
        mLayoutListBottom.setVisibility(View.GONE);

        mListHeader = inflater.inflate(R.layout.appletv_list_header,null,false);
        mListFooter = inflater.inflate(R.layout.appletv_list_footer,null,false);

        // The header and footer shift adapter positions: 0 is the header, 1..size are mItems
        // entries and size+1 is the footer, as mOnItemClickListener expects.
        mList.addHeaderView(mListHeader);
        mList.addFooterView(mListFooter);

        // The adapter is given mItems itself, which is why handleMessage refills that list instead
        // of swapping it.
        mAdapter = new AppleTvListAdapter(getContext(), R.layout.appletv_list_row, mItems);

        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(mOnItemClickListener);


        // With mItems still empty here, setListParam takes the wrap-content branch.
        setListParam();

        // The title stays blank until a SHOW_INFO message supplies a device name.
        mTextTitle.setText(null);

        // Siri button is hidden on non-URC models and on model 0x9008
        if(!TCCore.MODEL.bIsURCModel || TCCore.MODEL.mID == 0x9008)
            mButtonSiri.setVisibility(View.GONE);

        return mViewRoot;
    }


    @Override
    public void updateView() {

    }


    /**
     * Configures and starts the Siri RTP stream from a parsed START_SIRI payload. The destination
     * host comes from mCore.m_dwBS_IP, not from the DTO; only the port and audio settings come
     * from dto. Any exception, such as a null dto, is printed and ends the setup at that point.
     */
    private void setSiriParams(RtpAudioDTO dto){

        InetAddress addr = null;
        int port = 0;
        int encodeType = 0;
        int channel = 0;
        int bitRate = 0;
        int sampleRate = 0;
        int frameSize = 0;

        //IP
        try {
            int bs_ip1, bs_ip2, bs_ip3, bs_ip4;
            String serverIP = null;
            // Octets are read from the least significant byte upward. For example, 0x0A01A8C0
            // gives 192, 168, 1 and 10, which become the string 192.168.1.10.
            bs_ip1 = (int) (mCore.m_dwBS_IP & 0x000000FF);
            bs_ip2 = (int) ((mCore.m_dwBS_IP & 0x0000FF00) >> 8);
            bs_ip3 = (int) ((mCore.m_dwBS_IP & 0x00FF0000) >> 16);
            bs_ip4 = (int) ((mCore.m_dwBS_IP & 0xFF000000) >> 24);
            // If sign extension makes the top octet negative, adding 256 restores its 0..255
            // value; for example, -64 becomes 192.
            if (bs_ip4 < 0) { //최고위 비트 1인 경우
                bs_ip4 += 256;
            }
            serverIP = Integer.toString(bs_ip1) + "." + Integer.toString(bs_ip2) + "." + Integer.toString(bs_ip3) + "." + Integer.toString(bs_ip4);
            // A dotted numeric literal is parsed directly by getByName, without a name lookup.
            addr = InetAddress.getByName(serverIP);

            port = dto.getPort();
            encodeType = dto.getEncodeType();
            channel = dto.getChannel();
            bitRate = dto.getBitRate();
            sampleRate = dto.getSampleRate();
            frameSize = dto.getFrameSize();

            log.print("setSiriParams() ip : " + serverIP + ", port : " + port + ", encodeType : " + encodeType + ", channel : " + channel + ", bitRate : " + bitRate + ", sampleRate : " + sampleRate + ", frameSize : " + frameSize);

            // Each setting is pushed to the manager only when it differs from the current one.
            if(channel != mRtpAudioManager.getChannel()){
                mRtpAudioManager.setChannel(channel);
            }
            // In effect the bit rate is updated whenever it differs from the manager's value. With
            // a current value of 16 and a new value of 24, both clauses hold; with a new value of
            // 16, neither does.
            if(mRtpAudioManager.getBitRate() == 16 && bitRate !=0 && bitRate!=16 || bitRate != mRtpAudioManager.getBitRate()){
                mRtpAudioManager.setBitRate(bitRate);
            }
            if(sampleRate != mRtpAudioManager.getSampleRate()){
                mRtpAudioManager.setSampleRate(sampleRate);
            }
            if(frameSize != mRtpAudioManager.getFrameSize()){
                mRtpAudioManager.setFrameSize(frameSize);
            }
            // startRtp runs before the encoding flag and the destination are set. Sending itself
            // is enabled by the caller with setSend(true) after this method returns.
            mRtpAudioManager.startRtp();
            // Encode types above 1 turn encoding on; 0 and 1 leave it off.
            mRtpAudioManager.setIsEncode(encodeType > 1 ? true : false);
            mRtpAudioManager.setIpPort(addr, port);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Thin wrappers over the manager's setters; setSiriParams calls the manager directly instead.
     */
    private void setIsEncode(boolean isEncode){
        mRtpAudioManager.setIsEncode(isEncode);
    }

    private void setIpPort(InetAddress ip, int port) {
        log.print("startSiriRtp() ip : " + ip + ", port : " + port);
        mRtpAudioManager.setIpPort(ip, port);
    }


    /**
     * These hooks are left empty; UI work in this class goes through mHandler and handleMessage
     * instead.
     */
    @Override
    public void handleUIMessage(Message msg) {

    }

    @Override
    public void handleWorkThread(int what, Object obj) {

    }

    @Override
    public void dispatchTouchEvent(MotionEvent ev) {

    }

    /**
     * replace() puts the popup into the layout_popup container and removes whatever fragment was
     * there. commitAllowingStateLoss lets this run after the host's state has been saved instead
     * of throwing.
     */
    public void showPopup(Fragment f, String tag){
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.layout_popup, f, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * Called for each popup whether or not it is shown; doFinish closes all three in a row.
     */
    private void closePopup(Fragment f){
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.remove(f);
        ft.commitAllowingStateLoss();
    }


    private void showPopupAddAccessory(){
        showPopup(mPopupAddAccessory, AppleTvAddAccessoryPopup.TAG);
    }

    private void showPopupQrCode(){
        showPopup(mPopupQrCode, AppleTvQrCodePopup.TAG);
    }

    private void showPopupHomekitLogout(){
        showPopup(mPopupHomekitLogout, AppleTvHomekitLogoutPopup.TAG);
    }

    public void closePopupAddAccessory(){
        closePopup(mPopupAddAccessory);
    }

    public void closePopupQrCode(){
        closePopup(mPopupQrCode);
    }

    public void closePopupHomekitLogout(){
        closePopup(mPopupHomekitLogout);
    }

    /**
     * Applies the UI changes requested by network replies, one case per message code; it runs on
     * mHandler's looper.
     */
    private void handleMessage(Message msg){

        switch (msg.what){
            case HANDLE_MESSAGE_SHOW_LIST:
                log.print("handleMessage() SHOW_LIST");
                mItems.clear();
                // msg.obj is the freshly parsed list from the APPLE_TV_LIST ACK. setListParam runs
                // after the refill, so the height rule sees the new row count.
                mItems.addAll((ArrayList<AppleTvInfoDTO>) msg.obj);
                setListParam();
                mAdapter.notifyDataSetChanged();
                mLayoutList.setVisibility(View.VISIBLE);
                mLayoutListBottom.setVisibility(View.VISIBLE);
                break;
            case HANDLE_MESSAGE_SHOW_INFO:
                // An empty title is posted after a factory-default end action and the device name
                // otherwise; either way the list overlay is hidden.
                String title = (String)msg.obj;

                log.print("handleMessage() SHOW_INFO title : " + title);
                mTextTitle.setText(title);
                mLayoutList.setVisibility(View.GONE);
                mLayoutListBottom.setVisibility(View.GONE);
                break;
            case HANDLE_MESSAGE_SHOW_ADD_ACCESSORY:
                log.print("handleMessage() SHOW_ADD_ACCESSORY");
                showPopupAddAccessory();
                break;
            case HANDLE_MESSAGE_SHOW_QR_CODE:
                log.print("handleMessage() HANDLE_MESSAGE_SHOW_QR_CODE");
                showPopupQrCode();
                break;
            case HANDLE_MESSAGE_CLOSE_ADD_ACCESSORY:
                log.print("handleMessage() HANDLE_MESSAGE_CLOSE_ADD_ACCESSORY");
                closePopupAddAccessory();
                break;
            // Reached only from the delayed message posted in onCreate for the three models.
            case HANDLE_MESSAGE_AUDIO_OPEN:
                mRtpAudioManager.startRtp();
                break;
        }
    }

    /**
     * Looks up the stored device for the running room and device and returns its
     * keyboard.con_dev_id, or -1 when the database has no such device. That -1 is then sent as the
     * device id in every request.
     */
    private int getConnectedDeviceId(int nRoomID, int nDeviceID){

        log.print("getConnectedDeviceId() nRoomID : " + nRoomID + ", nDeviceID : " + nDeviceID);

        int con_dev_id = -1;
        TC_CoreModel.DeviceInfo device = mDBParser.getDeviceData(nRoomID, nDeviceID);

        if(device != null){
            con_dev_id = device.keyboard.con_dev_id;
        }

        log.print("getConnectedDeviceId() con_dev_id : " + con_dev_id);

        return con_dev_id;
    }

    /**
     * Picks the list height from the row count. Up to 4 rows in landscape or 6 in portrait, the
     * list wraps its content. Beyond that, the height is set to 0 so the ConstraintLayout sizes it
     * by a width-to-height ratio of 300 to 64*(rows+2), which is 300:384 in landscape and 300:512
     * in portrait.
     */
    private void setListParam(){

        int size = mItems.size();
        int distance = 4;
        int ratioGridCount = 64;

        if(TCApp.isOrientationLandscape()){
            distance = 4;
        }else{
            distance = 6;
        }

        // content 가 적을경우 high 값 랩핑.
        if(size <= distance){
            ViewGroup.LayoutParams lp = mList.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mList.setLayoutParams(lp);
        }else{
            ViewGroup.LayoutParams lp = mList.getLayoutParams();
            // In a ConstraintLayout a height of 0 means match-constraint, which the dimension
            // ratio below needs in order to take effect.
            lp.height = 0;
            mList.setLayoutParams(lp);

            ConstraintSet set = new ConstraintSet();
            // The set is cloned from the current layout, so applyTo changes only the list's ratio
            // and keeps the other constraints.
            set.clone(mLayoutList);
            set.setDimensionRatio(R.id.list, "300:" + ratioGridCount *(distance + 2));
            set.applyTo(mLayoutList);
        }
    }

    /**
     * Maps positions around the header and footer. With 3 items, position 0 sends POWER, position
     * 2 selects mItems.get(1), and position 4 (greater than 3) opens the HomeKit logout popup.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            mCore.PlayHapticBeep();
            //header
            if(position == 0){
                //tv power
                requestSetControl(AppleTvProtocol.Control.POWER);
            }//footer
            else if(position > mItems.size()) {

                showPopupHomekitLogout();
            }//list
            else {

                requestSetAppleTv((AppleTvInfoDTO)mItems.get(position-1));
            }
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Opening the list does not show it directly. It asks for APPLE_TV_LIST, and the
            // overlay becomes visible only when SHOW_LIST arrives with the parsed rows.
            if(v.equals(mButtonListOpen)) {

                requestGetInfo(AppleTvProtocol.InfoType.APPLE_TV_LIST);
            }
           else if(v.equals(mButtonListClose)) {

                mLayoutList.setVisibility(View.GONE);
                mLayoutListBottom.setVisibility(View.GONE);
            }
        }
    };

    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {


            // Touches on the list overlay are consumed here, before any beep or request.
            if(v.equals(mLayoutList))
                return true;

            switch (event.getAction()){

                case MotionEvent.ACTION_DOWN:
                    mCore.PlayHapticBeep();

                    // The list buttons only get the beep here; their action lives in
                    // mOnClickListener.
                    if(v.equals(mButtonListOpen) || v.equals(mButtonListClose)){
                        break;
                    }
                    //ADD ACCESSORY 전 버튼 터치 막음
                    if(mInfo.getName() == null || mInfo.getName().equals("")){
                        requestGetInfo(AppleTvProtocol.InfoType.ADD_ACCESSORY);
                        break;
                    }
                    if(v.equals(mButtonMenu)){

                        requestSetControl(AppleTvProtocol.Control.MENU);
                    }else if(v.equals(mButtonHome)){
                        requestSetControl(AppleTvProtocol.Control.TV_HOME);
                    }else if(v.equals(mButtonSiri)) {

                        // On these models RTP is already scheduled by onCreate. The pending
                        // message is cancelled and RTP is started now, so it is running before the
                        // SIRI request goes out.
                        if(TCCore.MODEL.mID == 0x900B || TCCore.MODEL.mID == 0x9009 || TCCore.MODEL.mID == 0xC208) {
                            mHandler.removeMessages(HANDLE_MESSAGE_AUDIO_OPEN);
                            mRtpAudioManager.startRtp();
                        }

                        // setSave stays true while the Siri button is held and is cleared on
                        // ACTION_UP or ACTION_CANCEL below.
                        mRtpAudioManager.setSave(true);
                        requestSetControl(AppleTvProtocol.Control.SIRI);

                    }else if(v.equals(mButtonPlayPause)){
                        requestSetControl(AppleTvProtocol.Control.PLAY_PAUSE);
                    }else if(v.equals(mButtonNavigationUp)){
                        requestSetControl(AppleTvProtocol.Control.ARROW_UP);
                    }else if(v.equals(mButtonNavigationDown)){
                        requestSetControl(AppleTvProtocol.Control.ARROW_DOWN);
                    }else if(v.equals(mButtonNavigationLeft)){
                        requestSetControl(AppleTvProtocol.Control.ARROW_LEFT);
                    }else if(v.equals(mButtonNavigationRight)){
                        requestSetControl(AppleTvProtocol.Control.ARROW_RIGHT);
                    }else if(v.equals(mButtonNavigationSelect)){
                        requestSetControl(AppleTvProtocol.Control.SELECT);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    break;

                case MotionEvent.ACTION_UP:
                    mRtpAudioManager.setSave(false);
                    break;

                case MotionEvent.ACTION_CANCEL:
                    mRtpAudioManager.setSave(false);
                    break;
            }

             // Returning false leaves the event unconsumed, so pressed states and click listeners
             // still work.
             return false;
        }
    };

    /**
     * Sends APPLE_REMOTE_GET_INFO for the given type. The 9-byte payload is the connected device
     * id, one byte of info type, then the model id, each copied at the running offset pos. The
     * size fits four-byte ids; a longer IntToByte result would make arraycopy throw.
     */
    public void requestGetInfo(AppleTvProtocol.InfoType infoType){

        log.print("requestGetInfo() infoType : " + infoType.name());

        int pos = 0;
        int conDevId = getConnectedDeviceId(mCore.m_nRunRoomID, mCore.m_nRunDeviceID);
        int modelId = mDBParser.getModelID();
        byte[] data = new byte[9];
        byte[] idArr = DBParser.IntToByte(conDevId);
        byte[] modelIdArr = DBParser.IntToByte(modelId);

        System.arraycopy(idArr, 0, data, pos, idArr.length);
        pos += idArr.length;
        data[pos] = (byte) infoType.getValue();
        pos += 1;
        System.arraycopy(modelIdArr, 0, data, pos, modelIdArr.length);
        pos += modelIdArr.length;

        AppleTvRequest request = new AppleTvRequest();
        request.setCommand(AppleTvProtocol.Command.APPLE_REMOTE_GET_INFO);
        request.setInfoType(infoType);
        request.setData(data);

        // The request is recorded before sending, so it is already in the list when any callback
        // for it runs.
        synchronized (mRequests) { mRequests.add(request); }
        AppleTvProtocol.send(request, mNetworkListener);
    }


    /**
     * Uses the same 9-byte layout as requestGetInfo, with the control code in the middle byte. The
     * Control is also stored on the request so that NACK, error and close handling can pick out a
     * SIRI request.
     */
    public void requestSetControl(AppleTvProtocol.Control control){
        int pos = 0;
        int conDevId = getConnectedDeviceId(mCore.m_nRunRoomID, mCore.m_nRunDeviceID);
        int modelId = mDBParser.getModelID();

        log.print("requestSetControl() control : " + control.name() + ", conDevId : " + conDevId + ", modelId : " + modelId);

        byte[] data = new byte[9];
        byte[] idArr = DBParser.IntToByte(conDevId);
        byte[] modelIdArr = DBParser.IntToByte(modelId);

        System.arraycopy(idArr, 0, data, pos, idArr.length);
        pos += idArr.length;
        data[pos] = (byte) control.getValue();
        pos += 1;
        System.arraycopy(modelIdArr, 0, data, pos, modelIdArr.length);
        pos += modelIdArr.length;

        AppleTvRequest request = new AppleTvRequest();
        request.setCommand(AppleTvProtocol.Command.APPLE_REMOTE_SET_CONTROL);
        request.setControl(control);
        request.setData(data);

        synchronized (mRequests) { mRequests.add(request); }
        AppleTvProtocol.send(request, mNetworkListener);
    }

    /**
     * Binds the chosen list entry with a 12-byte payload: connected device id, the entry's id and
     * the model id. The DTO is kept on the request so the ACK can copy its id and name into mInfo.
     */
    private void requestSetAppleTv(AppleTvInfoDTO info){

        log.print("requestSetAppleTv() info id : " + info.getId() + ", name : " + info.getName());

        int pos = 0;
        int conDevId = getConnectedDeviceId(mCore.m_nRunRoomID, mCore.m_nRunDeviceID);
        int modelId = mDBParser.getModelID();
        byte[] data = new byte[12];
        byte[] idArr = DBParser.IntToByte(conDevId);
        byte[] infoIdAttr = DBParser.IntToByte(info.getId());
        byte[] modelIdAttr = DBParser.IntToByte(modelId);

        System.arraycopy(idArr, 0, data, pos, idArr.length);
        pos += idArr.length;
        System.arraycopy(infoIdAttr, 0, data, pos, infoIdAttr.length);
        pos += infoIdAttr.length;
        System.arraycopy(modelIdAttr, 0, data, pos, modelIdAttr.length);
        pos += modelIdAttr.length;

        AppleTvRequest request = new AppleTvRequest();
        request.setCommand(AppleTvProtocol.Command.APPLE_REMOTE_SET_APPLE_TV);
        request.setInfo(info);
        request.setData(data);

        synchronized (mRequests) { mRequests.add(request); }
        AppleTvProtocol.send(request, mNetworkListener);
    }

    /**
     * Unregisters the network listener for every tracked request but leaves the entries in
     * mRequests.
     */
    private void unregisterRequest(){

        synchronized (mRequests) {
        for(AppleTvRequest request : mRequests){
            NetworkManager.getInstance().unregisterListener(request);
        }
        }
    }

    private void unregisterRequest(AppleTvRequest request){
        NetworkManager.getInstance().unregisterListener(request);
    }

    /**
     * Receives the callbacks for every request this fragment sends and matches them to mRequests
     * by session ID.
     */
    private NetworkListener mNetworkListener = new NetworkListener() {
        @Override
        public void onSendComplete(String sessId) {

            if(sessId == null) {

                log.print("onSendComplete() sessionId is null.");
                return;
            }

            log.print("onSendComplete() sessionId : " + sessId);

        }

        @Override
        public void onReceive(String sessId, ITCData.Recv_Bs_Data recvData) {

            if(sessId == null) {

                log.print("onReceive() sessionId is null.");
                return;
            }

            if(recvData == null) {

                log.print("onReceive() recvData is null.");
                return;
            }

            log.print("onReceive() sessionId : " + sessId);

            ArrayList<AppleTvRequest> requests;
            // Iterates a snapshot taken under the lock, so the list can change during handling
            // without disturbing this loop; matched requests are not removed here.
            synchronized (mRequests) { requests = new ArrayList<>(mRequests); }
            for(AppleTvRequest request : requests){

                if(sessId.equals(request.getSessionId())){

                    log.print("onReceive() request command : " + request.getCommand().name() + "(" + request.getCommand().getValue() + ")" + ", sessionId : " + request.getSessionId());
                } else {

                    continue;
                }


                // Dispatches on the reply command. After the first request with a matching session
                // is handled, the loop ends at the break, whatever the command was.
                if(recvData.nCmd == AppleTvProtocol.Command.APPLE_REMOTE_ACK.getValue()){

                    log.print("onReceive() ACK");

                    if(request.getCommand() == AppleTvProtocol.Command.APPLE_REMOTE_GET_INFO){

                        AppleTvProtocol.InfoType infoType = AppleTvParser.parseGetInfoType(recvData.byData);

                        if(infoType == null) {

                            log.print("onReceive() infoType is null.");
                            break;
                        }

                        log.print("onReceive() infoType : " + infoType.name());

                        if(infoType == AppleTvProtocol.InfoType.ADD_ACCESSORY) {

                            // parseAddAccessory fills the QR-code DTO and mInfo and reports
                            // whether an accessory still has to be added. If it does and the popup
                            // is resumed, a setup code equal to the compared literal closes the
                            // popup, and any other code shows the QR code. If the popup is not
                            // resumed, it is shown. If no accessory is needed, the popup is closed
                            // when resumed and the stored name becomes the title.
                            boolean isAdd = AppleTvParser.parseAddAccessory(recvData.byData, mPopupQrCode.getQrCodeDto(), mInfo);

                            if(isAdd) {
                                if(mPopupAddAccessory.getState() == ITCData.FragmentState.RESUMED){
                                    //HOMEKIT SETUP CODE 값
                                    if(mPopupQrCode.getQrCodeDto().getSetupCode().equals("00000000")){
                                        mHandler.obtainMessage(HANDLE_MESSAGE_CLOSE_ADD_ACCESSORY).sendToTarget();
                                    }else{
                                        mHandler.obtainMessage(HANDLE_MESSAGE_SHOW_QR_CODE).sendToTarget();
                                    }
                                }else{
                                    mHandler.obtainMessage(HANDLE_MESSAGE_SHOW_ADD_ACCESSORY).sendToTarget();
                                }
                            }else {

                                if(mPopupAddAccessory.getState() == ITCData.FragmentState.RESUMED){

                                    mHandler.obtainMessage(HANDLE_MESSAGE_CLOSE_ADD_ACCESSORY).sendToTarget();
                                }
                                mHandler.obtainMessage(HANDLE_MESSAGE_SHOW_INFO, mInfo.getName()).sendToTarget();
                            }
                        }else if(infoType == AppleTvProtocol.InfoType.APPLE_TV_LIST) {

                            // Parsed into a new list here; mItems is cleared and refilled in place
                            // on the UI thread so the adapter's reference to mItems stays valid.
                            ArrayList<AppleTvInfoDTO> items = new ArrayList<>();
                            AppleTvParser.parseTvList(recvData.byData, items);
                            mHandler.obtainMessage(HANDLE_MESSAGE_SHOW_LIST, items).sendToTarget();
                        }
                    }else if(request.getCommand() == AppleTvProtocol.Command.APPLE_REMOTE_SET_APPLE_TV){

                        // A SET_APPLE_TV ACK confirms the list choice, so the id and name from the
                        // request's DTO become the current device.
                        mInfo.setId(request.getInfo().getId());
                        mInfo.setName(request.getInfo().getName());
                        mHandler.obtainMessage(HANDLE_MESSAGE_SHOW_INFO, request.getInfo().getName()).sendToTarget();
                    }
                }else if(recvData.nCmd == AppleTvProtocol.Command.APPLE_REMOTE_NACK.getValue()){

                    log.print("onReceive() NACK");

                    // A refused SIRI request ends the audio. The three models keep RTP open and
                    // only stop sending, while others stop RTP outright, matching how each started
                    // it.
                    if(request.getCommand() == AppleTvProtocol.Command.APPLE_REMOTE_SET_CONTROL && request.getControl() == AppleTvProtocol.Control.SIRI){

                        if(TCCore.MODEL.mID == 0x900B || TCCore.MODEL.mID == 0x9009 || TCCore.MODEL.mID == 0xC208)
                            mRtpAudioManager.setSend(false);
                        else
                            mRtpAudioManager.stopRtp();
                    }

                }else if(recvData.nCmd == AppleTvProtocol.Command.APPLE_REMOTE_START_SIRI.getValue()){

                    log.print("onReceive() APPLE_REMOTE_START_SIRI");

                    // The reply carries the stream settings; setSiriParams opens and aims RTP, and
                    // then sending is enabled.
                    RtpAudioDTO dto = AppleTvParser.parserRtp(recvData.byData);
                    setSiriParams(dto);
                    mRtpAudioManager.setSend(true);

                }else if(recvData.nCmd == 2012){

                    log.print("onReceive() CMD_END_ACTION");

                    //매크로 액션
                    if(TCCore.MODEL.mID == 0x900B || TCCore.MODEL.mID == 0x9009 || TCCore.MODEL.mID == 0xC208)
                        mRtpAudioManager.setSend(false);
                    else
                        mRtpAudioManager.stopRtp();

                    // When the finished request was a FACTORY_DEFAULT control, the stored device
                    // is reset, the logout popup is closed and the title is cleared, so the next
                    // control touch queries ADD_ACCESSORY again.
                    if(request.getControl() == AppleTvProtocol.Control.FACTORY_DEFAULT){

                        mInfo.reset();
                        closePopupHomekitLogout();
                        mHandler.obtainMessage(HANDLE_MESSAGE_SHOW_INFO, "").sendToTarget();
                    }
                }else if(recvData.nCmd == 2011){
                    log.print("onReceive() CMD_START_ACTION");

                }else if(recvData.nCmd == AppleTvProtocol.Command.APPLE_REMOTE_CONTROL_ERROR.getValue()){
                    log.print("onReceive() APPLE_REMOTE_CONTROL_ERROR");
                    // A control error reopens the add-accessory popup.
                    mHandler.obtainMessage(HANDLE_MESSAGE_SHOW_ADD_ACCESSORY).sendToTarget();
                }else {
                     log.print("onReceive() recvData.nCmd : " + recvData.nCmd);
                }
                break;
            }
        }

        @Override
        public void onError(String sessId) {

            if(sessId == null) {

                log.print("onError() sessionId is null.");
                return;
            }

            log.print("onError() sessionId : " + sessId);

            synchronized (mRequests) {
            // Drops the matching request under the lock. Its listener is unregistered and the
            // entry is removed through the iterator, which allows removal in mid-iteration.
            for(Iterator<AppleTvRequest> iterator = mRequests.iterator(); iterator.hasNext(); ) {

                AppleTvRequest request = iterator.next();

                if(sessId.equals(request.getSessionId())){

                    log.print("onError() request command : " + request.getCommand().name() + ", sessionId : " + sessId);
                } else {

                    continue;
                }

                unregisterRequest(request);
                iterator.remove();

                // The && short-circuit means getControl is read only for SET_CONTROL requests; a
                // failed SIRI request ends audio per model, as on a NACK.
                if(request.getCommand().getValue() == AppleTvProtocol.Command.APPLE_REMOTE_SET_CONTROL.getValue() && request.getControl().getValue() == AppleTvProtocol.Control.SIRI.getValue()){
                    if(TCCore.MODEL.mID == 0x900B || TCCore.MODEL.mID == 0x9009 || TCCore.MODEL.mID == 0xC208)
                        mRtpAudioManager.setSend(false);
                    else
                        mRtpAudioManager.stopRtp();
                }

                // Only the first request with this session is handled.
                break;
            }
            }
        }

        @Override
        public void onCloseSession(String sessId) {

            if(sessId == null) {

                log.print("onCloseSession() sessionId is null.");
                return;
            }

            log.print("onCloseSession() sessionId : " + sessId);


            synchronized (mRequests) {
            // A closed session is handled like an error, with the same unregistering, removal and
            // Siri audio stop for the first matching request.
            for(Iterator<AppleTvRequest> iterator = mRequests.iterator(); iterator.hasNext(); ) {

                AppleTvRequest request = iterator.next();

                if(sessId.equals(request.getSessionId())){

                    log.print("onCloseSession() request command : " + request.getCommand().name() + ", sessionId : " + sessId);
                } else {

                    continue;
                }

                unregisterRequest(request);
                iterator.remove();

                if(request.getCommand().getValue() == AppleTvProtocol.Command.APPLE_REMOTE_SET_CONTROL.getValue() && request.getControl().getValue() == AppleTvProtocol.Control.SIRI.getValue()){
                    if(TCCore.MODEL.mID == 0x900B || TCCore.MODEL.mID == 0x9009 || TCCore.MODEL.mID == 0xC208)
                        mRtpAudioManager.setSend(false);
                    else
                        mRtpAudioManager.stopRtp();
                }
                break;
            }
            }
        }
    };

    /**
     * Created during field initialization with the no-argument Handler constructor, so messages
     * run on the looper of the thread that builds the fragment.
     */
    private Handler mHandler = new MyHandler(this);

    /**
     * Holds the fragment only weakly, so queued messages do not keep it alive; once it has been
     * collected, messages are dropped.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<AppleTvMainModule> mWeakReference;

        MyHandler(AppleTvMainModule f) {
            mWeakReference = new WeakReference<>(f);
        }

        @Override
        public void handleMessage(Message msg) {
            AppleTvMainModule f = mWeakReference.get();
            if (f != null)
                f.handleMessage(msg);
        }
    }

    /**
     * Shared teardown for destroy, hide and configuration change. It stops RTP, unregisters all
     * request listeners and removes all three popups, but it neither clears mRequests nor closes
     * sessions.
     */
    private void doFinish(){
        mRtpAudioManager.stopRtp();

        unregisterRequest();
        closePopupAddAccessory();
        closePopupQrCode();
        closePopupHomekitLogout();

    }
}
