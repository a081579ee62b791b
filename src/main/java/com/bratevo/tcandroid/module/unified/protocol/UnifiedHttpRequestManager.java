/*
 * Queues outgoing HTTP requests and runs them on a small thread pool, encrypting request bodies
 * and decrypting responses with the CryptoUtil passed to start. Callers add requests through
 * requestUrl or retryRequst, which put them in mQueue and notify mLock. A single dispatcher
 * thread, created by start, waits on that lock, takes the head of the queue and hands it to the
 * executor, which calls runRequest. runRequest picks the local or off-site path from mIsOffSite,
 * retries on EOFException, and then reports the result to the registered listener. start must run
 * before anything is dispatched, and stop ends the dispatcher loop and discards pending requests.
 */
package com.bratevo.tcandroid.module.unified.protocol;

import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.webkit.URLUtil;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.utils.CryptoUtil;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;

public class UnifiedHttpRequestManager {
    private static final String TAG = UnifiedHttpRequestManager.class.getSimpleName();
    public static final String METHOD_POST = "POST";
    /**
     * 29 seconds; doConnect uses it as both the connect timeout and the read timeout.
     */
    public static final int SOCKET_TIMEOUT = 1000 * 29;
    /**
     * Used as the pool's core size and as the process-wide http.maxConnections property.
     */
    public static final int MAX_CONNECTIONS = 2;
    public static final boolean USE_AES = true;
    private static final int HTTP_STATUSCODE_OK = 200;
    public static final boolean UNIFIED_OFFSITE_ENABLED = true;
    public static final boolean UNIFIED_OFFSITE_TESTMODE = false;

    /**
     * Monitor the dispatcher thread waits on; requestUrl, retryRequst and stop notify it after
     * changing the queue or the running flag.
     */
    private Object mLock = new Object();
    /**
     * Pending requests in dispatch order: requestUrl appends at the tail, and retryRequst inserts
     * at index 0 so a retried request is taken next.
     */
    private Vector<UnifiedHttpRequest> mQueue = new Vector<>();
    private boolean mIsRunning;
    private Thread mRequestQueueThread;
    private UnifiedHttpRequestListener mHttpRequestListener;
    private CryptoUtil mCryptoUtil;
    /**
     * Built lazily on the first HTTPS request and reused by every later one; it wraps the socket
     * factory of the TLS context set up in doRequest.
     */
    private NoSSLv3SocketFactory mNoSSLv3Factory;
    /**
     * Read once in the constructor from the app core; runRequest uses it to choose doRequest or
     * doRequest_OffSite for every request.
     */
    public boolean mIsOffSite;

    static {
        // Runs once when the class loads and sets process-wide properties: no keep-alive for HTTP
        // or HTTPS, the connection cap, and the TLS protocol list.
        System.setProperty("http.keepAlive", "false");
        System.setProperty("https.keepAlive", "false");
        System.setProperty("http.maxConnections", String.valueOf(MAX_CONNECTIONS));
        System.setProperty("https.protocols", "TLSv1.2,TLSv1.1,TLSv1"); // ssl only tls
    }

    public UnifiedHttpRequestManager() {
        // Requires TCApp and its core to be initialised before the manager is constructed.
        mIsOffSite = TCApp.getInstance().getTCCore().m_bOffSite;

        // Field initializers run before this body, so the executor already exists here; threads
        // are numbered as they are created, e.g. the third is named "thread-vm-cmdworking3".
        mThreadPoolExecutor.setThreadFactory(new ThreadFactory() {
            int mThreadCount = 0;

            @Override
            public Thread newThread(Runnable runnable) {
                mThreadCount++;
                return new Thread(runnable, "thread-vm-cmdworking" + mThreadCount);
            }
        });
    }

    // ThreadPool Executor
    private final ArrayBlockingQueue<Runnable> mWorkingQueue = new ArrayBlockingQueue<Runnable>(32);
    /**
     * Two core threads, growing to 32 only after the 32-slot queue is full; extra idle threads end
     * after 40 s. With 32 busy threads and 32 queued tasks, execute throws
     * RejectedExecutionException, which the dispatcher catches and reports as an error for that
     * request.
     */
    private ThreadPoolExecutor mThreadPoolExecutor = new ThreadPoolExecutor(MAX_CONNECTIONS, 32, 40,
            TimeUnit.SECONDS, mWorkingQueue);

    public int getReqQueNum() {
        return mQueue.size();
    }

    /**
     * The CryptoUtil is replaced on every call, but a second call while running starts no new
     * dispatcher thread.
     */
    public void start(CryptoUtil cryptoUtil) {
        mCryptoUtil = cryptoUtil;
        if (mIsRunning) {
            return;
        }
        mIsRunning = true;

        mRequestQueueThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (mIsRunning) {
                    synchronized (mLock) {
                        // Looping rather than waiting once handles spurious wakeups; the loop also
                        // exits when stop clears mIsRunning.
                        while (mIsRunning && mQueue.isEmpty()) {
                            try {
                                mLock.wait();
                            } catch (InterruptedException e) {
                            }
                        }
                    }

                    // Checked again outside the lock because stop may have cleared the queue after
                    // the wait ended.
                    if (!mQueue.isEmpty()) {
                        UnifiedHttpRequest takenRequest = null;
                        try {
                            // takenRequest is set only after the removal succeeds, so the error
                            // path reports only a request that actually left the queue.
                            final UnifiedHttpRequest finalRequest = mQueue.remove(0);
                            takenRequest = finalRequest;
                            mThreadPoolExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    runRequest(finalRequest);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (takenRequest != null && mHttpRequestListener != null) {
                                mHttpRequestListener.onReceivedError(takenRequest, "fail request : " + takenRequest);
                            }
                        }
                    }
                }
                Log.d(TAG, "run: end");
            }
        }, "thread-unifiedRequestQueue");
        mRequestQueueThread.start();
    }

    /**
     * some request need retry
     */
    private void runRequest(UnifiedHttpRequest request) {
        // Attempts are repeated only on EOFException: after failures with retryCount 0, 1, 2 and 3
        // it is incremented, and the fifth failure, with retryCount 4, is rethrown, giving five
        // attempts in all; any other exception goes straight to the outer catch.
        int retryCount = 0;
        try {
            while (true) {
                try {
                    if (!mIsOffSite) {  // local
                        request.doRequest();    // http request
                    } else {  // offsite
                        request.doRequest_OffSite();
                    }
                    break;
                } catch (EOFException e) {
                    if (3 < retryCount) {
                        throw e;
                    }
                    Log.d(TAG, "do request failed, EOFEException. retry count : " + retryCount);
                    retryCount++;
                }
            }

            if (mHttpRequestListener != null) {
                try {
                    // A JSONException from the listener is reported as "fail json."; any other
                    // exception it throws reaches the outer catch and is reported as a failed
                    // request.
                    mHttpRequestListener.onReceivedResponse(request);
                } catch (JSONException e) {
                    e.printStackTrace();
                    mHttpRequestListener.onReceivedError(request, "fail json.");
                    e.printStackTrace();
                }
            } else {
                Log.d(TAG, "http request listener is null.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHttpRequestListener.onReceivedError(request, "fail request : " + request);
        }
    }

    /**
     * Clearing the flag, interrupting the thread and notifying the lock together wake a waiting
     * dispatcher so it leaves its loop. Requests already handed to the executor keep running, and
     * the executor itself is not shut down.
     */
    public void stop() {
        Log.d(TAG, "stop: ");

        mIsRunning = false;
        mQueue.clear();

        if (mRequestQueueThread != null) {
            mRequestQueueThread.interrupt();

            synchronized (mLock) {
                mLock.notifyAll();
            }
        }
    }

    /**
     * The task shares the pool, and therefore its capacity and rejection limit, with the HTTP
     * requests.
     */
    public void runOnThread(Runnable runnable) {
        if (mThreadPoolExecutor != null) {
            mThreadPoolExecutor.execute(runnable);
        }
    }

    public void retryRequst(UnifiedHttpRequest request) {
        mQueue.add(0, request);
        synchronized (mLock) {
            mLock.notifyAll();
        }
    }

    public void requestUrl(int type, UnifiedPropertyCommand command, String strURL, String bodyString, String method,
            HashMap<String, String> header) {
        UnifiedHttpRequest request = new UnifiedHttpRequest(type, command, strURL, bodyString, method, header);
        mQueue.add(request);

        synchronized (mLock) {
            mLock.notifyAll();
        }
    }

    public class UnifiedHttpRequest {
        public static final int CMD_COMMAND_API = 3;
        public static final int CMD_REGISTER_COMMAND_API = 4;

        private int mType;

        private final UnifiedPropertyCommand mCommand;
        private final String mStrURL;
        private final String mBodyString;
        private final String mMethod;
        private final HashMap<String, String> mHeader;
        private String mResponse;

        public UnifiedHttpRequest(int type, UnifiedPropertyCommand command, String strURL,
                String bodyString, String method, HashMap<String, String> header) {

            mType = type;
            mCommand = command;
            mStrURL = strURL;
            mBodyString = bodyString;
            mMethod = method;
            mHeader = header;
        }

        /**
         * Builds the URL, installs the TLS socket factory for HTTPS, and then connects through
         * doConnect, which stores the decrypted reply in mResponse. An SSLException triggers
         * another attempt, while any other exception propagates at once, so an EOFException
         * reaches runRequest's retry loop.
         */
        public void doRequest() throws Exception {
            HttpURLConnection conn = null;
            boolean isConnected;
            URL url = null;
            int tryCnt;
            boolean isHttps = URLUtil.isHttpsUrl(mStrURL);

            try {
                url = new URL(mStrURL); // http : https :is included
            } catch (MalformedURLException e) {
                e.printStackTrace();
                throw e;
            }

            try {
                if (isHttps) {
                    if (mNoSSLv3Factory == null) {
                        final X509TrustManager defaultTrustManager = getDefaultTrustManager();
                        SSLContext ctx = SSLContext.getInstance("TLS");
                        // Server certificates are checked by the platform's default trust manager;
                        // the client check only logs.
                        ctx.init(null, new TrustManager[]{new X509TrustManager() {

                            @Override
                            public X509Certificate[] getAcceptedIssuers() {
                                Log.d(TAG, "getAcceptedIssuers");
                                return new X509Certificate[]{};
                            }

                            @Override
                            public void checkClientTrusted(X509Certificate[] chain, String authTypeString) throws CertificateException {
                                Log.d(TAG, "checkClientTrusted, authType : " + authTypeString);
                            }

                            @Override
                            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                                Log.d(TAG, "checkServerTrusted, authType : " + authType);
                                defaultTrustManager.checkServerTrusted(chain, authType);
                            }
                        }}, null);

                        Log.d(TAG, "doRequest, ssl context : " + ctx);
                        mNoSSLv3Factory = new NoSSLv3SocketFactory(ctx.getSocketFactory());
                    }

                    // setDefaultSSLSocketFactory is static, so it applies to every
                    // HttpsURLConnection the process opens afterwards, not just this request.
                    HttpsURLConnection.setDefaultSSLSocketFactory(mNoSSLv3Factory);
                }

                tryCnt = 0;
                isConnected = false;
                // retry on SSL failures, giving up after 4 attempts
                while (!isConnected && tryCnt < 4) {
                    try {
                        conn = (HttpURLConnection) url.openConnection();

                        doConnect(conn, url, isHttps);
                        isConnected = true;
                    } catch (SSLException e) {
                        Log.d(TAG, "doRequest: fail to connect. SSLException. retryCount : " + tryCnt);
                        if (conn != null) {
                            conn.disconnect();
                        }
                        // Pauses before the next attempt. On the fourth failure tryCnt reaches 4
                        // and the SSLException is rethrown instead of looping again.
                        Thread.sleep(200);
                        tryCnt++;
                        if (4 <= tryCnt) {
                            e.printStackTrace();
                            throw e;
                        }
                    }
                }
            } finally {
                // Runs on success and on failure alike; mResponse may still be null here if no
                // reply was read.
                Log.d(TAG, "REST_API RES " + "[url : " + url + ", response : " + mResponse);
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        /**
         * Sets the JSON headers first and then adds the caller's headers, with addRequestProperty,
         * so values for the same name are added rather than replaced. It then sets the method and
         * timeouts and connects. For POST it writes the body, throws on any status other than 200,
         * and reads and decrypts the reply into mResponse.
         */
        private void doConnect(HttpURLConnection conn, URL url, boolean isHttps) throws Exception {
            boolean isDoOutput = METHOD_POST.equals(mMethod);

            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");

            // mHeader must be non-null; iterating a null map throws NullPointerException.
            for (Map.Entry<String, String> entry : mHeader.entrySet()) {
                conn.addRequestProperty(entry.getKey(), entry.getValue());
            }

            conn.setRequestMethod(mMethod);

            // On API levels above 13, asks the server to close the connection after the response.
            if (Build.VERSION.SDK != null && Build.VERSION.SDK_INT > 13) {
                conn.setRequestProperty("Connection", "close");
            }

            conn.setDoOutput(isDoOutput);
            conn.setDoInput(true);
            conn.setConnectTimeout(SOCKET_TIMEOUT);
            conn.setReadTimeout(SOCKET_TIMEOUT);
            conn.connect();

            // Only a POST with a non-null body writes output: the UTF-8 bytes are encrypted with
            // the seed key and then Base64-encoded without line breaks.
            if (mBodyString != null && isDoOutput) {
                OutputStream os = conn.getOutputStream();
                final byte[] postBody = mBodyString == null ? null : AESEncryption(mBodyString);
                os.write(postBody != null ? Base64.encode(postBody, 0, postBody.length, Base64.NO_WRAP) : null);
                os.flush();
            }

            Log.d(TAG, "REST_API REQ " + "[url : " + url + ", input json : " +
                    mBodyString);

            // Reading the status code completes the request and waits for the server's response
            // line.
            int responseCode = conn.getResponseCode();
            Log.d(TAG, "execute, responseCode : " + responseCode);

            if (HTTP_STATUSCODE_OK != responseCode) {
                throw new Exception("http response error, code : " + responseCode + ", url : " + url.toString());
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            mResponse = readResponse(reader);
        }

        public String getReqURL() {
            return mStrURL;
        }

        public String getReqBody() {
            return mBodyString;
        }

        public String getReqMethod() {
            return mMethod;
        }

        public HashMap<String, String> getReqHeader() {
            return mHeader;
        }

        public String getResponse() {
            return mResponse;
        }

        public UnifiedPropertyCommand getCommand() {
            return mCommand;
        }

        /**
         * Returns the outer manager's CryptoUtil, which is the one last set by start.
         */
        public CryptoUtil getCryptoUtil() {
            return mCryptoUtil;
        }

        public int getType() {
            return mType;
        }

        public void setResponse(String response) {
            mResponse = response;
        }

        @Override
        public String toString() {
            return "UnifiedHttpRequest, " +
                    "mType=" + mType +
                    ", mCommand=" + mCommand +
                    ", mStrURL='" + mStrURL + '\'' +
                    ", mBodyString='" + mBodyString + '\'' +
                    ", mMethod='" + mMethod + '\'' +
                    ", mHeader=" + mHeader +
                    ", mResponse='" + mResponse + '\'';
        }

        /**
         * Hands this request to UnifiedOffsiteProtocol instead of using doConnect.
         */
        public void doRequest_OffSite() throws Exception {
            UnifiedOffsiteProtocol offsiteProtocol = new UnifiedOffsiteProtocol(this);
            offsiteProtocol.OffSite_doRequest();
        }

    }

    /**
     * Joins the lines of the body with "\n" after each, Base64-decodes the result and decrypts it;
     * an empty body yields null.
     */
    private String readResponse(BufferedReader reader) throws IOException {
        String line = null;
        StringBuilder response = new StringBuilder();

        while ((line = reader.readLine()) != null) {
            response.append(line);
            response.append("\n");
        }

        String responseString = null;
        if (response.length() > 0) {
            byte[] contents = Base64.decode(response.toString(), Base64.DEFAULT);
            if (contents != null) {
                responseString = AESDecryption(contents);
            }
        }

        return responseString;
    }

    private String AESDecryption(byte[] bytes) {
        byte[] values = mCryptoUtil.decryptBySeedKey(bytes);
        // Decrypted bytes are turned into a string with the platform default charset, and a null
        // result from decryption becomes null.
        return values == null ? null : new String(values);
    }

    private byte[] AESEncryption(String bodyString) {
        if (bodyString != null) {
            try {
                // Returns null when the string is null or UTF-8 encoding is unavailable.
                return mCryptoUtil.encryptBySeedKey(bodyString.getBytes("UTF8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns the first X509TrustManager from the default factory initialised with a null
     * KeyStore, which means the system trust store.
     */
    private static X509TrustManager getDefaultTrustManager() throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        throw new IllegalStateException("no default X509TrustManager");
    }

    public interface UnifiedHttpRequestListener {
        void onReceivedResponse(UnifiedHttpRequest request) throws JSONException;

        void onReceivedError(UnifiedHttpRequest request, String error);
    }

    /**
     * The argument must be a UnifiedModuleProtocol, which the assignment requires to implement
     * UnifiedHttpRequestListener.
     */
    public void setHttpRequestListener(UnifiedModuleProtocol listener) {
        mHttpRequestListener = listener;
    }

}
