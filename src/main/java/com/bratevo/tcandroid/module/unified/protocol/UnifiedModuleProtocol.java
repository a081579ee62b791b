/*
 * Sends device commands and callback register/unregister requests to the base station as HTTP
 * POSTs, and hands parsed replies and multicast callbacks to one UnifiedModuleProtocolListener.
 * startProtocol starts the HTTP request manager and registers a screen on/off receiver. When the
 * app is not off site, it also starts the multicast manager. stopProtocol undoes all three.
 * Replies come back through onReceivedResponse and onReceivedError, and multicast payloads come
 * back through onCallbackDataRecvied. The off-site flag is copied from TCCore at start and, while
 * set, decides whether command replies are filtered against m_strLastResponse before being
 * forwarded.
 */
package com.bratevo.tcandroid.module.unified.protocol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.custom.CustomAlertDialog;
import com.bratevo.tcandroid.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnifiedModuleProtocol implements
        UnifiedHttpRequestManager.UnifiedHttpRequestListener,
        UnifiedMulticastManager.UnifiedMulticastListener {

    private final static String TAG = UnifiedModuleProtocol.class.getSimpleName();

    /**
     * Shared by every instance. Only startProtocol sets it.
     */
    private static boolean m_bOffSite = false;
    /**
     * Read on every request rather than cached, so each URL uses the base station IP current at
     * that moment, and each start uses the current crypto util.
     */
    private final UnifiedProtocolControl.UnifiedProtocolBaseInfo mUnifiedProtocolBaseInfo;
    private final UnifiedModuleProtocolListener mUnifiedModuleProtocolListener;
    private UnifiedMulticastManager mUnifiedMulticastManager;
    private UnifiedHttpRequestManager mUnifiedHttpRequestManager = new UnifiedHttpRequestManager();
    private static final int HTTP_BASESTATION_PORT = 54211;
    /**
     * Every URL built in this class uses this port.
     */
    private static final int HTTP_AES_BASESTATION_PORT = 54216;
    private static final String HTTP = "http";
    private static final String HTTP_URL_FORMAT_COMMAND = "%s://%s:%d/deviceguard_api/unified_ui/command/%s";
    private static final String HTTP_URL_REGISTER_UNIFIED_UI_CALLBACK = "%s://%s:%d/deviceguard_api/unified_ui/command/register_unified_ui_callback";
    private static final String HTTP_URL_UNREGISTER_UNIFIED_UI_CALLBACK = "%s://%s:%d/deviceguard_api/unified_ui/command/unregister_unified_ui_callback";

    private static final String KEY_IP = "ip";
    private static final String KEY_MAC = "mac";
    private static final String KEY_MODULE = "module";
    private static final String KEY_PORT = "port";
    private static final String KEY_UNIFIED_ID = "unified_id";
    private static final String KEY_CCSID = "ccsid";
    private static final String RESULT_SUCCESS = "success";

    BroadcastReceiver mBroadcastReceiver = null;

    /**
     * Whole text of the last device-list reply forwarded while off site; it is assigned only when
     * such a reply is forwarded, and is compared by string equality to drop repeats.
     */
    private String m_strLastResponse;

    /**
     * Only wires this object as listener of both managers; nothing is started until startProtocol
     * runs.
     */
    public UnifiedModuleProtocol(
            final UnifiedModuleProtocolListener listener,
            final UnifiedProtocolControl.UnifiedProtocolBaseInfo baseInfo) {
        mUnifiedHttpRequestManager.setHttpRequestListener(this);
        mUnifiedMulticastManager = new UnifiedMulticastManager();
        mUnifiedMulticastManager.setMulticastListener(this);
        mUnifiedModuleProtocolListener = listener;
        mUnifiedProtocolBaseInfo = baseInfo;
    }

    String getBaseStationIP() {
        return mUnifiedProtocolBaseInfo.getBaseStationIP();
    }

    public int getReqQueNum() {
        return mUnifiedHttpRequestManager.getReqQueNum();
    }

    /**
     * The HTTP manager starts in both modes; only the on-site branch starts multicast. Because
     * m_bOffSite is copied here, a later change to TCCore's flag has no effect until startProtocol
     * is called again.
     */
    public void startProtocol() {
        Log.d(TAG, "startProtocol");
        mUnifiedHttpRequestManager.start(mUnifiedProtocolBaseInfo.getCryptoUtil());
        if (!TCApp.getInstance().getTCCore().m_bOffSite) {
            m_bOffSite = false;
            mUnifiedMulticastManager.start(mUnifiedProtocolBaseInfo.getCryptoUtil());
            RegistBroadcastReceiver();
        } else {
            m_bOffSite = true;
            RegistBroadcastReceiver();
        }
    }


    /**
     * The receiver is unregistered first, so a later screen-on broadcast can no longer restart the
     * multicast clients that are stopped next.
     */
    public void stopProtocol() {
        UnregistBroadcastReceiver();
        mUnifiedHttpRequestManager.stop();
        mUnifiedMulticastManager.stop();
    }
    
    
	/*
     * HTTP
	 */

    /*
        [Request]  http://<ip>:54216/deviceguard_api/unified_ui/command/<cmdtype>
        - Method: POST
        - Body:   { "light_id": 10001, "cmd": "on", "data":""}

        [ Example ]
        http://<ip>:54216/deviceguard_api/unified_ui/command/set_light_command
        - Method: POST
        - Body:     {"light_id": 159, "cmd": "set", "data": "e004a051"}

        [ Response ]
        {"result":"success","header":{"timestamp":"Sat, 05 Mar 2016 15:47:01 +0900"}}
    */

    public void requestPropertyCommandAPI(final UnifiedPropertyCommand command) {

        String baseStation = getBaseStationIP();
        // A null base station IP yields a null URL, which is still passed on to the request
        // manager.
        String url = baseStation == null ? null : String.format(HTTP_URL_FORMAT_COMMAND, HTTP, baseStation, HTTP_AES_BASESTATION_PORT, command.getType());

        HashMap<String, String> httpHeadersAfterSend = new HashMap<String, String>();

        String body = command.toJSONString();

        // The command is stored on the request so onReceivedResponse can ask it whether reply data
        // must be forwarded.
        mUnifiedHttpRequestManager.requestUrl(UnifiedHttpRequestManager.UnifiedHttpRequest.CMD_COMMAND_API, command, url, body, "POST", httpHeadersAfterSend);

    }


    /*
        [Request]
        http://<ip>:54216/deviceguard_api/unified_ui/command/register_unified_ui_callback
        - Method: POST
        - Body:
        {"ip", "mac", "module", "port"}
    */

    private void requestRegisterUnregisterCommand(final boolean isRegister, final String module, final int port) {
        // URL and body are built inside the Runnable, so the base station IP, local IP and MAC are
        // read when the request manager runs it, not when register or unregister is called.
        mUnifiedHttpRequestManager.runOnThread(new Runnable() {
            @Override
            public void run() {
                String urlFormat = isRegister ? HTTP_URL_REGISTER_UNIFIED_UI_CALLBACK : HTTP_URL_UNREGISTER_UNIFIED_UI_CALLBACK;
                String baseStation = getBaseStationIP();
                String url = baseStation == null ? null : String.format(urlFormat, HTTP, baseStation, HTTP_AES_BASESTATION_PORT);
                HashMap<String, String> httpHeadersAfterSend = new HashMap<String, String>();
                final JSONObject json = new JSONObject();

                try {
                    json.put(KEY_IP, getIP());
                    json.put(KEY_MAC, getMAC());
                    json.put(KEY_MODULE, module);
                    // The port is sent as a JSON string, e.g. 55173 becomes "55173".
                    json.put(KEY_PORT, String.valueOf(port));
                } catch (JSONException e) {
                    // On failure the body is still sent, holding only the keys put before the
                    // exception.
                    e.printStackTrace();
                }

                String body = json.toString();
                // These requests carry no command, and onReceivedResponse acts only on
                // CMD_COMMAND_API, so their replies produce no listener call.
                mUnifiedHttpRequestManager.requestUrl(UnifiedHttpRequestManager.UnifiedHttpRequest.CMD_REGISTER_COMMAND_API, null, url, body, "POST", httpHeadersAfterSend);
            }
        });
    }

    public void requestRegisterCommand(final String module, final int port) {
        requestRegisterUnregisterCommand(true, module, port);
    }

    public void requestUnregisterCommand(final String module, final int port) {
        requestRegisterUnregisterCommand(false, module, port);
    }

    private String getIP() {
        boolean isIPv4 = true;
        return NetworkUtils.getIPAddress(isIPv4);
    }

    private String getMAC() {
        final String mac = NetworkUtils.getMacAddress(TCCore.MODEL.mNetType);
        Log.d(TAG, "getMAC: " + mac);
        // Colons are stripped, e.g. AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF.
        return mac.replaceAll(":", "");
    }

    /*
     * UnifiedHttp onRecevied
	 */
    @Override
    public void onReceivedResponse(
            final UnifiedHttpRequestManager.UnifiedHttpRequest request) throws JSONException {
        int cmdType = request.getType();
        final String response = request.getResponse();

        // A missing body ends handling with only a log line; the listener gets no onError.
        if (response == null) {
            Log.e(TAG, "onReceivedResponse, response is null");
            return;
        }

        JSONWrapper root = null;
        try {
            root = new JSONWrapper(new JSONObject(response));
        } catch (JSONException e) {
            e.printStackTrace();
            // A body that is not a JSON object is rethrown to the request manager after logging,
            // and the listener is not told.
            throw e;
        }
        Log.d(TAG, "didHttpReceiveFinished, cmdType : " + cmdType);

        switch (cmdType) {
            case UnifiedHttpRequestManager.UnifiedHttpRequest.CMD_COMMAND_API:

                if (mUnifiedModuleProtocolListener == null) {
                    Log.d(TAG, "onReceivedResponse protocol listener is null");
                    return;
                }

                // Any result other than the exact text success is handled as a failure below.
                if (UnifiedModuleProtocol.RESULT_SUCCESS.equals(root.getString("result"))) {
                    // Successful commands that need no reply data end here without any listener
                    // call.
                    if (request.getCommand().needReceiveData()) {
                        // Off site: only forward responses that carry a changed device list
                        if (m_bOffSite) {
                            // Off site, a reply identical to the last forwarded one is dropped. A
                            // different reply is forwarded only if its text contains a device
                            // array, written as "device" : [ or "device":[. Any other reply is
                            // dropped.
                            if (response.equals(m_strLastResponse)) {
                                Log.d(TAG, "Same device list value. dont need to update");
                                return;
                            } else if (response.contains("\"device\" : [") || response.contains("\"device\":[")) {
                                m_strLastResponse = response;
                                mUnifiedModuleProtocolListener.onDataReceived(request, root);
                            } else {
                                Log.d(TAG, "Same device list value. dont need to update");
                                return;
                            }
                        } else {
                            mUnifiedModuleProtocolListener.onDataReceived(request, root);
                        }
                    }
                } else {
                    // Only the first entry of the error array is checked; a database-locked
                    // failure is swallowed. Any other failure, including one with no error array,
                    // reaches onError.
                    boolean resultFailDBLock = false;
                    JSONArray errors = root.getJSONArray("error");
                    if (errors != null && errors.length() > 0) {
                        Object error = errors.get(0);
                        if (error != null && error instanceof JSONObject) {
                            JSONObject errorObj = (JSONObject) error;
                            String errorText = errorObj.getString("err_text");;
                            // {"result":"fail","device":[],"error":[{"err_code":278,"err_text":"database is locked"}],"header":{"timestamp":"Wed, 08 Feb 2017 14:59:16 +0900"}}
                            if ("database is locked".equals(errorText)) {
                                resultFailDBLock = true;
                            }
                        }
                    }

                    Log.d(TAG, "onReceivedResponse, result is not success. " + root);
                    if (!resultFailDBLock && mUnifiedModuleProtocolListener != null) {
                        mUnifiedModuleProtocolListener.onError(request);
                    }
                }
                break;
            default:
                break;
        }// end switch

    }

    /*
     * didHttpReceiveError
     */
    @Override
    public void onReceivedError(UnifiedHttpRequestManager.UnifiedHttpRequest request, String message) {
        Log.d(TAG, "onReceivedError, message : " + message);
        // Register and unregister failures are only logged; other request types match no case and
        // are ignored.
        switch (request.getType()) {
            case UnifiedHttpRequestManager.UnifiedHttpRequest.CMD_REGISTER_COMMAND_API:
                Log.d(TAG, "onReceivedError, CMD_REGISTER_COMMAND_API");
                break;

            case UnifiedHttpRequestManager.UnifiedHttpRequest.CMD_COMMAND_API:
                Log.d(TAG, "onReceivedError, CMD_COMMAND_API");

                if (mUnifiedModuleProtocolListener != null) {
                    mUnifiedModuleProtocolListener.onError(request);
                }

                break;
        }
    }

    /*
     * REST API UDP onCallbackRecevied
	 */
    @Override
    public void onCallbackDataRecvied(JSONWrapper data) {
        // Multicast data is forwarded as is, with no off-site or duplicate filtering.
        if (mUnifiedModuleProtocolListener != null)
            mUnifiedModuleProtocolListener.onMulticastDataReceived(data);
        else
            Log.d(TAG, "onCallbackDataRecvied, mUnifiedModuleProtocolListener is null.");
    }

    @Override
    public void onError() {
        // Multicast receive errors stop here with a log line; the listener is not told.
        Log.d(TAG, "onError: ");
    }

    public void RegistBroadcastReceiver() {
        // A second registration is skipped while one receiver is held, so startProtocol can be
        // called again without doubling broadcasts.
        if (null != mBroadcastReceiver) {
            CustomAlertDialog.log.print("UnifiedMulticastManager::[RegistBroadcastReceiver] already registerd!");
            return;
        }
        mBroadcastReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                CustomAlertDialog.log.print("UnifiedModuleProtocol::[onReceive] action : " + action);
                if (mUnifiedMulticastManager == null) {
                    CustomAlertDialog.log.print("UnifiedModuleProtocol::mUnifiedMulticastManager is null");
                    return;
                }
                if (mUnifiedProtocolBaseInfo == null) {
                    CustomAlertDialog.log.print("UnifiedModuleProtocol::mUnifiedProtocolBaseInfo is null.");
                    return;
                }

                // Screen events change multicast only when TCCore.MODEL.mID equals 49672; for any
                // other model the receiver just logs.
                if( TCCore.MODEL.mID == 49672 ) {
                    try {
                        // Screen on restarts only clients that are not already running and only on
                        // site; screen off stops all clients in either mode.
                        if (action.equals(Intent.ACTION_SCREEN_ON) && !m_bOffSite)
                            mUnifiedMulticastManager.start(mUnifiedProtocolBaseInfo.getCryptoUtil());
                        else if (action.equals(Intent.ACTION_SCREEN_OFF))
                            mUnifiedMulticastManager.stop();
                    } catch (Exception e) {
                        CustomAlertDialog.log.e("join / leave error: " + e);
                    }
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registered on the application object, so it stays active until UnregistBroadcastReceiver
        // runs.
        TCApp.getInstance().registerReceiver(mBroadcastReceiver, intentFilter);
        CustomAlertDialog.log.print("UnifiedModuleProtocol::SCREEN_ON / OFF registered...");
    }

    public void UnregistBroadcastReceiver() {
        // Does nothing when no receiver is held; clearing the field lets RegistBroadcastReceiver
        // register again later.
        if (null != mBroadcastReceiver) {
            TCApp.getInstance().unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
        else {
            return;
        }
        CustomAlertDialog.log.print("UnifiedModuleProtocol::SCREEN_ON / OFF Unregistered...");
    }

    public interface AuthenticationProtocolListener {
        void onAuthDataLoaded(final UnifiedPropertyCommand command,
                              HashMap<String, ArrayList<JSONWrapper>> authData);

        void onAuthError(final UnifiedPropertyCommand command);
    }

    public interface UnifiedModuleProtocolListener {
        /**
         * Gets the original request together with the parsed reply root.
         */
        void onDataReceived(UnifiedHttpRequestManager.UnifiedHttpRequest request, JSONWrapper response);

        void onMulticastDataReceived(final JSONWrapper data);

        void onError(UnifiedHttpRequestManager.UnifiedHttpRequest request);
    }

}
