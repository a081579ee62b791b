/*
 * Turns each press on a remote-control button grid into a 14-byte set-control request, sends it
 * through the module's protocol class and keeps it in mRequests so that the shared
 * mNetworkListener can match replies by session id. A NACK reply fills the popup's error data and
 * posts a UI message that shows the popup. A voice-control reply sets up the RTP audio manager and
 * starts sending audio. For three model ids the RTP stream is opened early by a delayed worker
 * event, and a failure only stops sending; for other models it stops the stream. Hiding,
 * destroying or reconfiguring the fragment runs doFinish, which stops RTP, unregisters every held
 * request and removes the popup.
 */
package com.bratevo.tcandroid.module.comcast;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.data.TC_CoreModel;
import com.bratevo.tcandroid.module.comcast.protocol.ComcastParser;
import com.bratevo.tcandroid.module.comcast.protocol.ComcastProtocol;
import com.bratevo.tcandroid.module.comcast.protocol.ComcastRequest;
import com.bratevo.tcandroid.network.NetworkListener;
import com.bratevo.tcandroid.network.NetworkManager;
import com.bratevo.tcandroid.rtp.audio.RtpAudioDTO;
import com.bratevo.tcandroid.rtp.audio.RtpAudioManager;
import com.bratevo.tcandroid.viewtype.EventFragment;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ComcastMainModule extends EventFragment {

    //region Private Member Variable
    //==========================================================================================
    private final int HANDLE_MESSAGE_SHOW_POPUP = 0;
    /**
     * Worker-thread event code: onCreate schedules it with setThreadEvent for three model ids, a
     * mic press cancels it with KillThreadTimer, and handleWorkThread starts RTP when it fires.
     */
    private final int HANDLE_MESSAGE_AUDIO_OPEN = 5;

    /**
     * Root of the inflated layout; every view lookup in onCreateView goes through it, and it is
     * the view the fragment returns.
     */
    private View mViewRoot;

    private ImageView mImageViewMic;
    /**
     * Both branches of onCreateView set this image to GONE, yet each mic click still flips its
     * selected state to mirror mIsComcastMicEnabled.
     */
    private ImageView mImageViewMicToggle;
    private AppCompatTextView mTextViewTitle;

    private Button mButtonChannelUp;
    private Button mButtonChannelPrev;
    private Button mButtonChannelDown;
    private Button mButton1;
    private Button mButton2;
    private Button mButton3;
    private Button mButton4;
    private Button mButton5;
    private Button mButton6;
    private Button mButton7;
    private Button mButton8;
    private Button mButton9;
    private Button mButton0;
    private Button mButtonXfinity;
    private Button mButtonGuide;
    private Button mButtonInfo;
    private Button mButtonBack;
    private Button mButtonLeft;
    private Button mButtonRight;
    private Button mButtonUp;
    private Button mButtonDown;
    private Button mButtonSelect;
    private Button mButtonA;
    private Button mButtonB;
    private Button mButtonC;
    private Button mButtonD;
    private Button mButtonPlay;
    private Button mButtonPause;
    private Button mButtonRewind;
    private Button mButtonForward;
    private Button mButtonRecord;
    private Button mButtonMic;
    private Button mButtonRefresh;
    private Button mButtonLive;
    private Button mButtonPageUp;
    private Button mButtonPageDown;
    private Button mButtonFavorite;

    /**
     * Starts true and is inverted on every click of the mic button; in this file it is read only
     * through isComcastMicEnabled.
     */
    private boolean mIsComcastMicEnabled = true;

    /**
     * One popup instance is reused: the NACK handler writes the parsed error into its error DTO
     * before showing it, and closePopup removes this same instance.
     */
    private ComcastPopup mComcastPopup = new ComcastPopup();

    /**
     * Every sent request is appended here. Only onError and onCloseSession remove an entry, and
     * only the first one whose session id matches; onReceive leaves its matches in place.
     * onDestroy and onHiddenChanged close the session of the entry at index 0.
     */
    private ArrayList<ComcastRequest> mRequests = new ArrayList<>();
    private boolean mIsAlexaMicEnabled;

    /**
     * Taken from RtpAudioManager.getInstance() when the fragment is built; getRtpAudioManager
     * hands out this same reference, so stopRtp in doFinish acts on whatever else holds it.
     */
    private com.bratevo.tcandroid.rtp.audio.RtpAudioManager mRtpAudioManager = RtpAudioManager.getInstance();
    //==========================================================================================
    //endregion

    //region Constructor
    //==========================================================================================
    public ComcastMainModule() {
        super(true);
    }
    //==========================================================================================
    //endregion

    //region Override Method From EventFragment
    //==========================================================================================
    @Override
    public void handleUIMessage(Message msg) {
        // Only the show-popup code has an action; any other message code is ignored.
        switch (msg.what) {
            case HANDLE_MESSAGE_SHOW_POPUP:
                showPopup();
                break;
            default:
                break;
        }
    }

    @Override
    public void dispatchTouchEvent(MotionEvent ev) {

    }

    @Override
    public void updateView() {

    }

    @Override
    public void handleWorkThread(int wp, Object lp) {
        // The worker-thread path handles only the audio-open event. It starts RTP away from the UI
        // thread, and any other event code does nothing.
        switch (wp) {
            case HANDLE_MESSAGE_AUDIO_OPEN:
                mRtpAudioManager.startRtp();
                break;
        }
    }
    //==========================================================================================
    //endregion

    //region Override Method From Fragment
    //==========================================================================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // For these three model ids the audio stream is prepared ahead of time. The event is
        // queued with the argument 10, and a mic press before it fires cancels it and starts RTP
        // directly.
        if (TCCore.MODEL.mID == 36875
                || TCCore.MODEL.mID == 36873
                || TCCore.MODEL.mID == 49672) {
            setThreadEvent(HANDLE_MESSAGE_AUDIO_OPEN, 10);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        TCApp.getStatusBar().setPageInfo(makePageIndicator(null, false));

        // Inflated with a null parent, so the root does not take layout parameters from container;
        // the fragment machinery attaches the returned view.
        mViewRoot = inflater.inflate(R.layout.comcast_module_main, null);

        mImageViewMic = mViewRoot.findViewById(R.id.imageView_mic);
        mImageViewMicToggle = mViewRoot.findViewById(R.id.imageView_micToggle);
        mTextViewTitle = mViewRoot.findViewById(R.id.text_title);
        mButtonChannelUp = mViewRoot.findViewById(R.id.button_channelUp);
        mButtonChannelPrev = mViewRoot.findViewById(R.id.button_channelPrev);
        mButtonChannelDown = mViewRoot.findViewById(R.id.button_channelDown);
        mButton1 = mViewRoot.findViewById(R.id.button_1);
        mButton2 = mViewRoot.findViewById(R.id.button_2);
        mButton3 = mViewRoot.findViewById(R.id.button_3);
        mButton4 = mViewRoot.findViewById(R.id.button_4);
        mButton5 = mViewRoot.findViewById(R.id.button_5);
        mButton6 = mViewRoot.findViewById(R.id.button_6);
        mButton7 = mViewRoot.findViewById(R.id.button_7);
        mButton8 = mViewRoot.findViewById(R.id.button_8);
        mButton9 = mViewRoot.findViewById(R.id.button_9);
        mButton0 = mViewRoot.findViewById(R.id.button_0);
        mButtonXfinity = mViewRoot.findViewById(R.id.button_xfinity);
        mButtonGuide = mViewRoot.findViewById(R.id.button_guide);
        mButtonInfo = mViewRoot.findViewById(R.id.button_info);
        mButtonBack = mViewRoot.findViewById(R.id.button_back);
        mButtonLeft = mViewRoot.findViewById(R.id.button_left);
        mButtonRight = mViewRoot.findViewById(R.id.button_right);
        mButtonUp = mViewRoot.findViewById(R.id.button_up);
        mButtonDown = mViewRoot.findViewById(R.id.button_down);
        mButtonSelect = mViewRoot.findViewById(R.id.button_select);
        mButtonA = mViewRoot.findViewById(R.id.button_a);
        mButtonB = mViewRoot.findViewById(R.id.button_b);
        mButtonC = mViewRoot.findViewById(R.id.button_c);
        mButtonD = mViewRoot.findViewById(R.id.button_d);
        mButtonPlay = mViewRoot.findViewById(R.id.button_play);
        mButtonPause = mViewRoot.findViewById(R.id.button_pause);
        mButtonRewind = mViewRoot.findViewById(R.id.button_rewind);
        mButtonForward = mViewRoot.findViewById(R.id.button_forward);
        mButtonRecord = mViewRoot.findViewById(R.id.button_record);
        mButtonMic = mViewRoot.findViewById(R.id.button_mic);
        mButtonRefresh = mViewRoot.findViewById(R.id.button_refresh);
        mButtonLive = mViewRoot.findViewById(R.id.button_live);
        mButtonPageUp = mViewRoot.findViewById(R.id.button_pageUp);
        mButtonPageDown = mViewRoot.findViewById(R.id.button_pageDown);
        mButtonFavorite = mViewRoot.findViewById(R.id.button_favorite);

        // All keys share one touch listener, which decides the control by comparing the touched
        // view with each field on ACTION_DOWN.
        mButtonChannelUp.setOnTouchListener(mOnTouchListener);
        mButtonChannelPrev.setOnTouchListener(mOnTouchListener);
        mButtonChannelDown.setOnTouchListener(mOnTouchListener);
        mButton1.setOnTouchListener(mOnTouchListener);
        mButton2.setOnTouchListener(mOnTouchListener);
        mButton3.setOnTouchListener(mOnTouchListener);
        mButton4.setOnTouchListener(mOnTouchListener);
        mButton5.setOnTouchListener(mOnTouchListener);
        mButton6.setOnTouchListener(mOnTouchListener);
        mButton7.setOnTouchListener(mOnTouchListener);
        mButton8.setOnTouchListener(mOnTouchListener);
        mButton9.setOnTouchListener(mOnTouchListener);
        mButton0.setOnTouchListener(mOnTouchListener);
        mButtonXfinity.setOnTouchListener(mOnTouchListener);
        mButtonGuide.setOnTouchListener(mOnTouchListener);
        mButtonInfo.setOnTouchListener(mOnTouchListener);
        mButtonBack.setOnTouchListener(mOnTouchListener);
        mButtonLeft.setOnTouchListener(mOnTouchListener);
        mButtonRight.setOnTouchListener(mOnTouchListener);
        mButtonUp.setOnTouchListener(mOnTouchListener);
        mButtonDown.setOnTouchListener(mOnTouchListener);
        mButtonSelect.setOnTouchListener(mOnTouchListener);
        mButtonA.setOnTouchListener(mOnTouchListener);
        mButtonB.setOnTouchListener(mOnTouchListener);
        mButtonC.setOnTouchListener(mOnTouchListener);
        mButtonD.setOnTouchListener(mOnTouchListener);
        mButtonPlay.setOnTouchListener(mOnTouchListener);
        mButtonPause.setOnTouchListener(mOnTouchListener);
        mButtonRewind.setOnTouchListener(mOnTouchListener);
        mButtonForward.setOnTouchListener(mOnTouchListener);
        mButtonRecord.setOnTouchListener(mOnTouchListener);
        mButtonMic.setOnTouchListener(mOnTouchListener);
        mButtonRefresh.setOnTouchListener(mOnTouchListener);
        mButtonLive.setOnTouchListener(mOnTouchListener);
        mButtonPageUp.setOnTouchListener(mOnTouchListener);
        mButtonPageDown.setOnTouchListener(mOnTouchListener);
        mButtonFavorite.setOnTouchListener(mOnTouchListener);

        // Mic and favorite also get click listeners. The touch listener returns false, so a mic
        // press sends the MIC request on ACTION_DOWN and then also toggles the mic flag when the
        // click completes.
        mButtonMic.setOnClickListener(mOnClickListener);
        mButtonFavorite.setOnClickListener(mOnClickListener);

        // The device id comes from mData and falls back to 0. If no matching device exists, the
        // title keeps the text from the layout.
        int nDeviceID = mData.getInt("nDeviceID", 0);

        // The search covers the devices of the room the core is running (m_nRunRoomID), not a room
        // passed in through mData.
        TC_CoreModel.Device currentDevice = getCurrentDevice(mCore.mDBParser.getRoomData(mCore.m_nRunRoomID).devices, nDeviceID);
        if (currentDevice != null) {
            mTextViewTitle.setText(currentDevice.obj.name);
        }

        // The mic button appears only on URC models other than id 36872. In the else branch
        // INVISIBLE keeps the button's space in the layout, while both mic images are removed with
        // GONE.
        if (TCCore.MODEL.bIsURCModel && TCCore.MODEL.mID != 36872) {
            mButtonMic.setVisibility(View.VISIBLE);
            mImageViewMic.setVisibility(View.VISIBLE);
            mImageViewMicToggle.setVisibility(View.GONE);
        } else {
            mButtonMic.setVisibility(View.INVISIBLE);
            mImageViewMic.setVisibility(View.GONE);
            mImageViewMicToggle.setVisibility(View.GONE);
        }

        return mViewRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A session is closed only when NetworkManager reports isRequest and at least one request
        // is held; only the session of the first held request is closed here.
        if (NetworkManager.getInstance().isRequest()) {
            if (mRequests.size() > 0) {
                mCore.CloseBS(mRequests.get(0).getSessionId());
            }
        }

        // Runs whether or not a session was closed, releasing audio, listeners and the popup.
        doFinish();
    }

    /**
     * Releases audio and pending requests, then re-attaches this fragment so the layout is rebuilt
     * for the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Audio and listeners are released before the detach/attach, which runs onCreateView again
        // and rebuilds every view field from a freshly inflated layout.
        doFinish();

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // The reordering call is applied only on API 26 and above. False asks the manager to run
        // the detach and the attach strictly as written so the view is rebuilt.
        if (Build.VERSION.SDK_INT >= 26) {
           transaction.setReorderingAllowed(false);
        }
        transaction.detach(this).attach(this).commit();
    }

    /**
     * When hidden, performs the same cleanup as onDestroy.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Only the hidden transition acts; becoming visible again restarts nothing, so audio
        // resumes only after a new voice-control reply or a mic press.
        if (hidden) {
            if (NetworkManager.getInstance().isRequest()) {
                if (mRequests.size() > 0) {
                    mCore.CloseBS(mRequests.get(0).getSessionId());
                }
            }

            doFinish();
        }
    }
    //==========================================================================================
    //endregion

    //region Private Method
    //==========================================================================================
    private TC_CoreModel.Device getCurrentDevice(List<TC_CoreModel.Device> devices, int nDeviceID) {
        // Scans the whole list and skips entries whose obj.type is 1. If several devices share the
        // id the last one wins, and it returns null for an empty list or no match.
        TC_CoreModel.Device currentDevice = null;

        for (TC_CoreModel.Device device : devices) {
            log.d("getCurrentDevice: nDeviceID : " + nDeviceID);

            if (device.obj.type == 1) {
                continue;
            }

            if (device.obj.id == nDeviceID) {
                log.d("getCurrentDevice: device name : " + device.obj.name);
                currentDevice = device;
            }
        }

        return currentDevice;
    }

    private int getConnectedDeviceId(int nRoomID, int nDeviceID) {
        log.print("getConnectedDeviceId() nRoomID : " + nRoomID + ", nDeviceID : " + nDeviceID);
        // Stays -1 when the database has no record for the room and device, and that -1 is then
        // written into the request bytes by requestMdscSetControl.
        int con_dev_id = -1;

        TC_CoreModel.DeviceInfo deviceInfo = mDBParser.getDeviceData(nRoomID, nDeviceID);
        if (deviceInfo != null) {
            con_dev_id = deviceInfo.keyboard.con_dev_id;
        }

        log.print("getConnectedDeviceId() con_dev_id : " + con_dev_id);
        return con_dev_id;
    }

    private void requestMdscSetControl(ComcastProtocol.Control control) {
        // Addresses the core's running room and device ids, which may differ from the nDeviceID
        // used for the title.
        int conDevId = getConnectedDeviceId(mCore.m_nRunRoomID, mCore.m_nRunDeviceID);
        int modelId = mDBParser.getModelID();

        log.print("requestSetControl() control : " + control.name() + ", conDevId : " + conDevId + ", modelId : " + modelId);

        // Payload layout: bytes 0–3 hold the connected device id, bytes 4–7 the model id, bytes
        // 8–9 the control value with the low byte first, and bytes 10–13 are zero. The offsets
        // assume IntToByte returns 4 bytes.
        byte[] data = new byte[14];
        byte[] byDevId = DBParser.IntToByte(conDevId);
        byte[] byModelId = DBParser.IntToByte(modelId);

        System.arraycopy(byDevId, 0, data, 0, byDevId.length);
        System.arraycopy(byModelId, 0, data, 4, byModelId.length);

        // The control value is narrowed to a short, so only its low 16 bits are sent. For example,
        // value 0x0123 gives data[8] = 0x23 and data[9] = 0x01.
        Integer integer = new Integer(control.getValue());
        short temp = integer.shortValue();

        data[8] = (byte) (temp & 0x00ff);
        data[9] = (byte) ((temp >> 8) & 0x00ff);
        data[10] = (byte) 0;
        data[11] = (byte) 0;
        data[12] = (byte) 0;
        data[13] = (byte) 0;

        ComcastRequest request = new ComcastRequest();
        request.setCommand(ComcastProtocol.Command.URC_MDSC_SET_CTRL);
        request.setControl(control);
        request.setData(data);

        // The send is given the shared mNetworkListener, so replies, errors and session closes for
        // this request all arrive in the callbacks below.
        ComcastProtocol.send(request, mNetworkListener);

        log.print("requestMdscSetControl() control : " + control.name() + ", sessionId : " + request.getSessionId());
        // Keeping the request lets the listener callbacks find it by session id and lets onDestroy
        // close its session.
        mRequests.add(request);
    }

    private void setRtpParams(RtpAudioDTO dto) {
        try {
            String ip_0 = Integer.toString((int) ((mCore.m_dwBS_IP & 0x00000000FF)));
            String ip_1 = Integer.toString((int) ((mCore.m_dwBS_IP & 0x000000FF00) >> 8));
            String ip_2 = Integer.toString((int) ((mCore.m_dwBS_IP & 0x0000FF0000) >> 16));
            int ip_3 = (int) ((mCore.m_dwBS_IP & 0xFF000000) >> 24);
            // The top octet can come out negative after masking and shifting, so 256 is added to
            // it; for example, -64 becomes 192.
            if (ip_3 < 0) {
                ip_3 = 256 + ip_3;
            }

            String chgIP = ip_0 + "." + ip_1 + "." + ip_2 + "." + Integer.toString(ip_3);
            // The string is a dotted numeric literal, so getByName parses it; a malformed result
            // throws and is caught below.
            InetAddress ip = InetAddress.getByName(chgIP);

            int port = dto.getPort();

            int encodeType = dto.getEncodeType();
            int channel = dto.getChannel();
            int bitRate = dto.getBitRate();
            int sampleRate = dto.getSampleRate();
            int frameSize = dto.getFrameSize();

            log.print("setRtpParams() ip : " + chgIP + ", port : " + port + ", encodeType : " + encodeType + ", channel : " + channel + ", bitRate : " + bitRate + ", sampleRate : " + sampleRate + ", frameSize : " + frameSize);

            // Each audio parameter is written only when it differs from the manager's current
            // value.
            if (channel != mRtpAudioManager.getChannel()) {
                mRtpAudioManager.setChannel(channel);
            }

            // Apply the received bit rate whenever it differs from the current one.
            if (mRtpAudioManager.getBitRate() == 16 && bitRate != 0 && bitRate != 16) {
                mRtpAudioManager.setBitRate(bitRate);
            } else if (bitRate != mRtpAudioManager.getBitRate()) {
                mRtpAudioManager.setBitRate(bitRate);
            }

            if (sampleRate != mRtpAudioManager.getSampleRate()) {
                mRtpAudioManager.setSampleRate(sampleRate);
            }

            if (frameSize != mRtpAudioManager.getFrameSize()) {
                mRtpAudioManager.setFrameSize(frameSize);
            }

            // Starts the stream, then sets encoding on for encodeType 2 or more (0 and 1 mean
            // raw), then sets the destination address and port from the reply.
            mRtpAudioManager.startRtp();
            mRtpAudioManager.setIsEncode(encodeType > 1);
            mRtpAudioManager.setIpPort(ip, port);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes one request's listener registration; onError and onCloseSession call it for the
     * request they drop from mRequests.
     */
    private void unregisterRequest(ComcastRequest request) {
        NetworkManager.getInstance().unregisterListener(request);
    }

    /**
     * Unregisters every held request but does not clear mRequests, so the entries stay for later
     * callbacks and for the session close in onDestroy.
     */
    private void unregisterRequest() {
        for (ComcastRequest request : mRequests) {
            NetworkManager.getInstance().unregisterListener(request);
        }
    }

    /**
     * Stops audio first, then drops listener registrations, then removes the popup. It is shared
     * by onDestroy, the hidden transition and configuration changes.
     */
    private void doFinish() {
        mRtpAudioManager.stopRtp();
        unregisterRequest();
        closePopup();
    }
    //==========================================================================================
    //endregion

    //region Getter / Setter
    //==========================================================================================
    public boolean isComcastMicEnabled() {
        return mIsComcastMicEnabled;
    }

    /**
     * Returns the shared manager so callers outside the fragment work on the same audio state.
     */
    public RtpAudioManager getRtpAudioManager() {
        return mRtpAudioManager;
    }
    //==========================================================================================
    //endregion

    //region Implement / Extends
    //==========================================================================================
    private NetworkListener mNetworkListener = new NetworkListener() {
        // Send completion is only logged; the request stays in mRequests until an error or a
        // session close removes it.
        @Override
        public void onSendComplete(String sessionId) {
            if (sessionId == null) {
                log.print("onSendComplete() sessionId is null.");
                return;
            }

            log.print("onSendComplete() sessionId : " + sessionId);
        }

        @Override
        public void onReceive(String sessionId, ITCData.Recv_Bs_Data recvData) {
            // A null session id or null data ends the callback early, since neither can be matched
            // to a request.
            if (sessionId == null) {
                log.print("onReceive() sessionId is null.");
                return;
            }

            if (recvData == null) {
                log.print("onReceive() recvData is null.");
                return;
            }

            log.print("onReceive() sessionId : " + sessionId);
            // There is no break, so every held request with this session id is handled, and
            // matched requests stay in the list after a reply.
            for (ComcastRequest request : mRequests) {
                if (sessionId.equals(request.getSessionId())) {
                    log.print("onReceive() request command : " + request.getCommand().name() + "(" + request.getCommand().getValue() + ")" + ", sessionId : " + request.getSessionId() + ", response command : " + recvData.nCmd);

                    // An ACK changes no state; it is logged and nothing more.
                    if (recvData.nCmd == ComcastProtocol.Command.URC_MDSC_ACK.getValue()) {
                        log.print("onReceive() ACK");
                    } else if (recvData.nCmd == ComcastProtocol.Command.URC_MDSC_NACK.getValue()) {
                        log.print("onReceive() NACK");

                        // A rejected MIC request keeps the stream open on the three pre-opened
                        // models and only stops sending; other models stop RTP entirely.
                        if (request.getCommand() == ComcastProtocol.Command.URC_MDSC_SET_CTRL && request.getControl() == ComcastProtocol.Control.MIC) {
                            if (TCCore.MODEL.mID == 36875
                                    || TCCore.MODEL.mID == 36873
                                    || TCCore.MODEL.mID == 49672) {
                                mRtpAudioManager.setSend(false);
                            } else {
                                mRtpAudioManager.stopRtp();
                            }
                        }

                        // The error bytes are parsed into the popup's own DTO before the show
                        // message is posted, so the popup displays this reply's error.
                        ComcastParser.parseError(recvData.byData, mComcastPopup.getComcastErrorDto());
                        SetUiTimer(HANDLE_MESSAGE_SHOW_POPUP, 0, null);
                    } else if (recvData.nCmd == ComcastProtocol.Command.URC_MDSC_SET_VOICE_CTRL.getValue()) {
                        log.print("onReceive() URC_MDSC_SET_VOICE_CTRL");

                        // A voice-control reply carries the audio settings: they are applied and
                        // the stream started in setRtpParams, then sending is turned on.
                        RtpAudioDTO rtp = ComcastParser.parserRtp(recvData.byData);
                        setRtpParams(rtp);
                        mRtpAudioManager.setSend(true);
                    }
                }
            }
        }

        @Override
        public void onError(String sessionId) {
            if (sessionId == null) {
                log.print("onError() sessionId is null.");
                return;
            }

            log.print("onError() sessionId : " + sessionId);
            // An explicit iterator lets the matching request be removed during the loop without a
            // ConcurrentModificationException; break stops after the first match.
            for (Iterator<ComcastRequest> it = mRequests.iterator(); it.hasNext(); ) {
                ComcastRequest request = it.next();

                if (sessionId.equals(request.getSessionId())) {
                    log.print("onError() request command : " + request.getCommand().name() + ", sessionId : " + sessionId);
                    unregisterRequest(request);
                    it.remove();

                    // Compares command and control by their numeric values. A MIC failure stops
                    // sending on the three pre-opened models and stops RTP elsewhere, as in the
                    // NACK case.
                    if (request.getCommand().getValue() == ComcastProtocol.Command.URC_MDSC_SET_CTRL.getValue()
                            && request.getControl().getValue() == ComcastProtocol.Control.MIC.getValue()) {
                        if (TCCore.MODEL.mID == 36875
                                || TCCore.MODEL.mID == 36873
                                || TCCore.MODEL.mID == 49672) {
                            mRtpAudioManager.setSend(false);
                        } else {
                            mRtpAudioManager.stopRtp();
                        }
                    }

                    break;
                }
            }
        }

        @Override
        public void onCloseSession(String sessionId) {
            // A null session id is logged and ignored, since no held request can match it.
            if (sessionId == null) {
                log.print("onCloseSession() sessionId is null.");
                return;
            }

            log.print("onCloseSession() sessionId : " + sessionId);
            // Same removal and mic handling as onError, run when the session for a held request is
            // closed.
            for (Iterator<ComcastRequest> it = mRequests.iterator(); it.hasNext(); ) {
                ComcastRequest request = it.next();

                if (sessionId.equals(request.getSessionId())) {
                    log.print("onCloseSession() request command : " + request.getCommand().name() + ", sessionId : " + sessionId);
                    unregisterRequest(request);
                    it.remove();

                    if (request.getCommand().getValue() == ComcastProtocol.Command.URC_MDSC_SET_CTRL.getValue()
                            && request.getControl().getValue() == ComcastProtocol.Control.MIC.getValue()) {
                        if (TCCore.MODEL.mID == 36875
                                || TCCore.MODEL.mID == 36873
                                || TCCore.MODEL.mID == 49672) {
                            mRtpAudioManager.setSend(false);
                        } else {
                            mRtpAudioManager.stopRtp();
                        }
                    }

                    break;
                }
            }
        }
    };
    //==========================================================================================
    //endregion

    //region Popup
    //==========================================================================================
    public void showPopup(Fragment fragment, String tag) {
        // Puts the fragment into the layout_popup container. commitAllowingStateLoss lets the call
        // succeed even after the state has been saved, at the cost of losing the change if the
        // state is restored.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.layout_popup, fragment, tag);
        transaction.commitAllowingStateLoss();
    }

    private void closePopup(Fragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.remove(fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Public entry that removes the shared popup instance; doFinish calls it too.
     */
    public void closePopup() {
        closePopup(mComcastPopup);
    }

    private void showPopup() {
        showPopup(mComcastPopup, ComcastPopup.TAG);
    }
    //==========================================================================================
    //endregion

    //region Listener
    //==========================================================================================
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // getAction is not masked, so multi-touch pointer actions match none of the cases and
            // only the single-pointer down, up and cancel are handled.
            int action = event.getAction();

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // The haptic beep plays on every press before the control is chosen, including
                    // the favorite button, which has no branch here and only beeps.
                    mCore.PlayHapticBeep();

                    if (v.equals(mButtonChannelUp)) {
                        requestMdscSetControl(ComcastProtocol.Control.CHANNEL_UP);
                    } else if (v.equals(mButtonChannelPrev)) {
                        requestMdscSetControl(ComcastProtocol.Control.CHANNEL_PREV);
                    } else if (v.equals(mButtonChannelDown)) {
                        requestMdscSetControl(ComcastProtocol.Control.CHANNEL_DOWN);
                    } else if (v.equals(mButton1)) {
                        requestMdscSetControl(ComcastProtocol.Control.KEYPAD_1);
                    } else if (v.equals(mButton2)) {
                        requestMdscSetControl(ComcastProtocol.Control.KEYPAD_2);
                    } else if (v.equals(mButton3)) {
                        requestMdscSetControl(ComcastProtocol.Control.KEYPAD_3);
                    } else if (v.equals(mButton4)) {
                        requestMdscSetControl(ComcastProtocol.Control.KEYPAD_4);
                    } else if (v.equals(mButton5)) {
                        requestMdscSetControl(ComcastProtocol.Control.KEYPAD_5);
                    } else if (v.equals(mButton6)) {
                        requestMdscSetControl(ComcastProtocol.Control.KEYPAD_6);
                    } else if (v.equals(mButton7)) {
                        requestMdscSetControl(ComcastProtocol.Control.KEYPAD_7);
                    } else if (v.equals(mButton8)) {
                        requestMdscSetControl(ComcastProtocol.Control.KEYPAD_8);
                    } else if (v.equals(mButton9)) {
                        requestMdscSetControl(ComcastProtocol.Control.KEYPAD_9);
                    } else if (v.equals(mButton0)) {
                        requestMdscSetControl(ComcastProtocol.Control.KEYPAD_0);
                    } else if (v.equals(mButtonXfinity)) {
                        requestMdscSetControl(ComcastProtocol.Control.XFINITY);
                    } else if (v.equals(mButtonGuide)) {
                        requestMdscSetControl(ComcastProtocol.Control.GUIDE);
                    } else if (v.equals(mButtonInfo)) {
                        requestMdscSetControl(ComcastProtocol.Control.INFO);
                    } else if (v.equals(mButtonBack)) {
                        requestMdscSetControl(ComcastProtocol.Control.BACK);
                    } else if (v.equals(mButtonLeft)) {
                        requestMdscSetControl(ComcastProtocol.Control.LEFT);
                    } else if (v.equals(mButtonRight)) {
                        requestMdscSetControl(ComcastProtocol.Control.RIGHT);
                    } else if (v.equals(mButtonUp)) {
                        requestMdscSetControl(ComcastProtocol.Control.UP);
                    } else if (v.equals(mButtonDown)) {
                        requestMdscSetControl(ComcastProtocol.Control.DOWN);
                    } else if (v.equals(mButtonSelect)) {
                        requestMdscSetControl(ComcastProtocol.Control.SELECT);
                    } else if (v.equals(mButtonA)) {
                        requestMdscSetControl(ComcastProtocol.Control.A);
                    } else if (v.equals(mButtonB)) {
                        requestMdscSetControl(ComcastProtocol.Control.B);
                    } else if (v.equals(mButtonC)) {
                        requestMdscSetControl(ComcastProtocol.Control.C);
                    } else if (v.equals(mButtonD)) {
                        requestMdscSetControl(ComcastProtocol.Control.D);
                    } else if (v.equals(mButtonPlay)) {
                        requestMdscSetControl(ComcastProtocol.Control.PLAY);
                    } else if (v.equals(mButtonPause)) {
                        requestMdscSetControl(ComcastProtocol.Control.PAUSE);
                    } else if (v.equals(mButtonRewind)) {
                        requestMdscSetControl(ComcastProtocol.Control.REWIND);
                    } else if (v.equals(mButtonForward)) {
                        requestMdscSetControl(ComcastProtocol.Control.FORWARD);
                    } else if (v.equals(mButtonRecord)) {
                        requestMdscSetControl(ComcastProtocol.Control.RECORD);
                    } else if (v.equals(mButtonMic)) {
                        // On the three pre-opened models, a pending audio-open event is cancelled
                        // and RTP is started at once, so the stream is running before the MIC
                        // request is sent.
                        if (TCCore.MODEL.mID == 36875
                                || TCCore.MODEL.mID == 36873
                                || TCCore.MODEL.mID == 49672) {
                            KillThreadTimer(HANDLE_MESSAGE_AUDIO_OPEN);
                            mRtpAudioManager.startRtp();
                        }

                        // setSave stays true while the mic is held; ACTION_UP or ACTION_CANCEL
                        // sets it back to false.
                        mRtpAudioManager.setSave(true);
                        requestMdscSetControl(ComcastProtocol.Control.MIC);
                    } else if (v.equals(mButtonRefresh)) {
                        requestMdscSetControl(ComcastProtocol.Control.REPLAY);
                    } else if (v.equals(mButtonLive)) {
                        requestMdscSetControl(ComcastProtocol.Control.LIVE);
                    } else if (v.equals(mButtonPageUp)) {
                        requestMdscSetControl(ComcastProtocol.Control.PAGE_UP);
                    } else if (v.equals(mButtonPageDown)) {
                        requestMdscSetControl(ComcastProtocol.Control.PAGE_DOWN);
                    }
                    break;
                // Releases on any key clear the save flag, not just releases on the mic button.
                case MotionEvent.ACTION_UP:
                    mRtpAudioManager.setSave(false);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mRtpAudioManager.setSave(false);
                    break;
            }

            // Returning false leaves the event unconsumed, so the click listeners on the mic and
            // favorite buttons still fire.
            return false;
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each mic click inverts the flag and mirrors it in the toggle image's selected state.
            if (v.equals(mButtonMic)) {
                mIsComcastMicEnabled = !mIsComcastMicEnabled;
                mImageViewMicToggle.setSelected(mIsComcastMicEnabled);
            } else if (v.equals(mButtonFavorite)) {
                // Hands the main activity's favorite popup fragment to the core under UI code 110.
                mCore.send2UI(110, TCApp.getMainActivity().getFavoriteFragmentModulePopup());
            }
        }
    };
    //==========================================================================================
    //endregion
}
