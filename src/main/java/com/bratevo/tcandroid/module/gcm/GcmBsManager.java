/*
 * Singleton that sends commands to a base station on background AsyncTasks and reports each
 * outcome to a listener on the main thread. request() hands an ITCData.Send_Bs_Data to the TCCore
 * module channel, retrying up to five times until a reply in the accepted command range arrives.
 * requestToHttpServer() packs a Send_HttpBs_Data into a Base64 payload, builds a GET URL and
 * passes it to sendToSIPServer(), also retrying up to five times. The context set by setContext()
 * and the core captured by request() are instance state read later on worker threads, so they must
 * be set before a task runs.
 */
package com.bratevo.tcandroid.module.gcm;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.codec.binary.Base64;

public class GcmBsManager {
    private final static Logger log = new Logger("GCM", Logger.Levels.DEBUG);

    /**
     * Created eagerly and returned by getInstance(); the private constructor means every task
     * shares this one instance's m_pMain and mContext.
     */
    private final static GcmBsManager gcmBsManager = new GcmBsManager();
    private TCCore m_pMain = null;
    private Context mContext = null;

    private GcmBsManager() {
    }

    public static GcmBsManager getInstance() {
        return gcmBsManager;
    }

    /**
     * URL-encodes the text form of any value as UTF-8, so a null value becomes the text null. If
     * UTF-8 is reported unsupported, the raw text is returned unencoded.
     */
    private static String enc(Object value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    public void setContext(Context context){
        mContext = context;
    }

    public void request(ITCData.Send_Bs_Data data, OnResponseListener listener) {
        // Captured on the calling thread before execute() because doInBackground reads m_pMain; if
        // the app has no core, every attempt yields 0 and the listener receives null.
        m_pMain = TCApp.getInstance().getTCCore();
        BsAsyncTask bsAsyncTask = new BsAsyncTask(listener);
        bsAsyncTask.execute(data);
    }

    public void requestToHttpServer(Send_HttpBs_Data data, OnHttpResponseListener listener) {
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(listener);
        httpAsyncTask.execute(data);
    }

    /**
     * Reports a status code instead of throwing: 1 when the server answers 200 with message OK, -3
     * for 200 with any other message, 0 for any other HTTP status, -1 on socket timeout and -2 on
     * any other exception, including a non-HTTPS URL whose cast fails. The finally block releases
     * the connection on every path.
     */
    int sendToSIPServer(String strURL) {
        HttpsURLConnection conn = null;
        try {
            URL url = new URL(strURL);
            conn = (HttpsURLConnection) url.openConnection();

            conn.setUseCaches(false);

            conn.setRequestMethod("GET");
            conn.connect();

            int resCode = conn.getResponseCode();
            if (resCode == HttpURLConnection.HTTP_OK) {
                String resMsg = conn.getResponseMessage();
                log.d("[GCM][GcmBsManager]resMsg = "+ resMsg);
                if (resMsg.equals("OK")) {
                    return 1;
                } else {
                    return -3;
                }
            } else {
                return 0;
            }

        } catch(SocketTimeoutException e) {
            log.d("[GCM][GcmBsManager]Thread_SetMobilelInfo::SetMobileInfo() ERROR:" + e);
            return -1;
        } catch(Exception e) {
            log.d("[GCM][GcmBsManager]Thread_SetMobilelInfo::SetMobileInfo() ERROR:" + e);
            e.printStackTrace();
            return -2;
        } finally {
            if(conn != null) {
                conn.disconnect();
            }
            log.d("[GCM][GcmBsManager]Thread_SetMobilelInfo::SetMobileInfo() - end");
        }
    }

    protected class BsAsyncTask extends AsyncTask<ITCData.Send_Bs_Data, Void, ITCData.Recv_Bs_Data> {
        private OnResponseListener mListener;
        protected BsAsyncTask(OnResponseListener listener){
            mListener = listener;
        }
        @Override
        protected ITCData.Recv_Bs_Data doInBackground(ITCData.Send_Bs_Data... bsData) {
            ITCData.Recv_Bs_Data recvBsData = new ITCData.Recv_Bs_Data();
            ITCData.Send_Bs_Data sendBsData = bsData[0];

            // Up to five attempts; a reply counts only when the send returns a positive value and
            // nCmd lies in 8000..8399, so 8302 is accepted while 8400 is not. After five misses
            // null is returned.
            for (int i = 0; i < 5; i++) {
                log.d("[GCM][GcmBsManager]Start ....m_pRecvBSData.nCmd: " + recvBsData.nCmd);
                int n = 0;
                if (m_pMain != null) {
                    n = m_pMain.SendToBSByModule(sendBsData, recvBsData);
                }
                log.d("[GCM][GcmBsManager]End ....m_pRecvBSData.nCmd: " + recvBsData.nCmd);

                if (n > 0) {
                    if (recvBsData.nCmd >= 8000 && recvBsData.nCmd < 8400) {
                        return recvBsData;
                    }
                }

                log.d("[GCM][GcmBsManager]Oh my God  ....................... n =" + n);
            }
            return null;
        }

        @Override
        protected void onPostExecute(ITCData.Recv_Bs_Data result) {
            log.d("[GCM][GcmBsManager]onPostExcute");
            // Runs on the main thread; result is null after five failed attempts, so listeners
            // must handle null.
            mListener.onDone(result);
        }
    }

    protected class HttpAsyncTask extends AsyncTask<Send_HttpBs_Data, Void, Integer> {
        private OnHttpResponseListener mListener;
        private String mBsId;
        protected HttpAsyncTask(OnHttpResponseListener listener){
            mListener = listener;
        }

        @Override
        protected Integer doInBackground(Send_HttpBs_Data... bsData) {
            Send_HttpBs_Data sendBsData = bsData[0];
            // Two extra bytes hold the command word ahead of the payload; with nDataLen 5 the
            // buffer is 7 bytes, the command at offsets 0-1 and the payload at 2-6.
            byte[] unpackedData = new byte[sendBsData.nDataLen + 2];

            GcmCommon.setWord(sendBsData.nCmd, unpackedData, 0);

            System.arraycopy(sendBsData.byData, 0, unpackedData, 2, sendBsData.nDataLen);

            byte[] encoded = Base64.encodeBase64(unpackedData);
            String b64String = new String(encoded);
            // Reads mContext, so setContext() must have been called before this task was executed.
            String mac = GcmCommon.getUniqueIdStr(mContext);

            final String url = "https://rms.example/service_api/app/mobileapp_send_nfs_cmd?bs_mac=" + enc(sendBsData.sBsMac) +
                    "&device_id=" + enc(mac) +
                    "&security_code=" + enc(sendBsData.sProfileFolder) +
                    "&cmd_id=" + enc(sendBsData.sUniqueId) +
                    "&cmd_data=" + enc(b64String) +
                    "&key=YOUR_API_KEY";

            // The key parameter is left out of the log.
            Log.d("HTTP", "[GCM] url = " + url.substring(0, url.indexOf("&key=")));
            int n = 0;
            // Stops at the first positive status; otherwise returns the last failure code (0, -1,
            // -2 or -3) after five tries.
            for (int i = 0; i < 5; i++) {
                    n = sendToSIPServer(url);

                   if (n > 0) {
                        return n;
                    }
                log.d("[GCM][GcmBsManager]Oh my God  ....................... n =" + n);
             }
            return n;
        }

        @Override
        protected void onPostExecute(Integer result) {
            log.d("[GCM][GcmBsManager]onPostExcute");
            // Delivered on the main thread; the Integer result is unboxed for onDone(int).
            mListener.onDone(result);
        }
    }

    public static interface OnResponseListener {
        public void onDone(ITCData.Recv_Bs_Data recvBsData);
    }

    public static interface OnHttpResponseListener {
        public void onDone(int result);
    }
}
