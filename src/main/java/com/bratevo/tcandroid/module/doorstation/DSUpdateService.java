/*
 * Downloads and installs app updates for a list of package and brand pairs passed in the start
 * intent. For each pair, onStartCommand launches an updateCheckTask that fetches a remote .info
 * version file; if its text differs from the locally stored one, a downloadTask fetches the .apk,
 * writes a .ok marker and runs a package install. downloadCnt counts unfinished pairs and is
 * decremented once per pair on each final outcome; on model ID 49672 with a screen option other
 * than 1, a wake lock and the DS-downloading flag are set at start and cleared when it reaches
 * zero. Failures are logged, reported with sendToMCSMust and make the core start this service
 * again.
 */
package com.bratevo.tcandroid.module.doorstation;

import android.app.Service;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.common.SystemSettings;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.utils.StorageHelper;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

public class DSUpdateService extends Service {

    /**
     * Base of every download URL; getDownloadURL appends the brand, a model-dependent segment, the
     * brand again and an extension.
     */
    private final static String DOWNLOAD_URL_HEAD       = "http://updates.example/support/apps/";
    /**
     * Segment used when packageName is null, or when it is the demo package on a model ID that
     * getDownloadURL does not list.
     */
    private static String DOWNLOAD_URL_TAIL             = "/tablet/";

    /**
     * One local folder for all downloaded files; downloadFile creates it when missing.
     */
    public final static String DOWNLOAD_FOLDER_PATH     = StorageHelper.getInternalDir() + "/data/DoorStation/";

    public final static String DOWNLOAD_EXTENSION_VERSION = ".info";
    private final static String DOWNLOAD_EXTENSION_APK    = ".apk";
    /**
     * Marker extension: an empty .ok file is created after a successful APK download, and its
     * presence tells deleteVersionFile to keep the stored .info so the next check compares against
     * it.
     */
    private final static String DOWNLOAD_EXTENSION_OK     = ".ok";

    /**
     * Version text read from the local .info before the fresh download overwrites it;
     * onStartCommand seeds "" and onPreExecute replaces it.
     */
    private HashMap<String, String> arrVersionInfo = null;

    /**
     * Pairs not yet finished. It is only changed in onStartCommand and onPostExecute, which
     * AsyncTask runs on the main thread, so the decrements do not race.
     */
    private int downloadCnt = 0;

    /**
     * Index-paired with arrBrandName; both persist between starts because they are replaced only
     * when their extra is present.
     */
    private ArrayList<String> arrPackageName = null;

    private ArrayList<String> arrBrandName = null;

    /**
     * Type selectors shared by getFilePath, getDownloadURL and downloadFile's error mapping.
     */
    private static final int FILE_TYPE_VERSION = 100;
    private static final int FILE_TYPE_APK     = 101;
    private static final int FILE_TYPE_OK      = 102;

    private static final int DOWNLOAD_OK        = 200;

    /**
     * Codes returned by downloadFile: the hundreds digit gives the exception kind and the last
     * digit is 1 for the version file and 2 for the APK; 601 and 701 are only passed to
     * showErrorMsg.
     */
    private static final int ERROR_SOCKETTIMEOUT_VERSION    = 201;
    private static final int ERROR_SOCKETTIMEOUT_APK        = 202;
    private static final int ERROR_FILENOTFOUND_VERSION      = 301;
    private static final int ERROR_FILENOTFOUND_APK          = 302;
    private static final int ERROR_IOEXCEPTION_VERSION       = 401;
    private static final int ERROR_IOEXCEPTION_APK           = 402;
    private static final int ERROR_EXCEPTION_VERSION        = 501;
    private static final int ERROR_EXCEPTION_APK            = 502;
    private static final int ERROR_EMPTY_PACKAGE            = 601;
    private static final int ERROR_SAME_VERSION             = 701;

    private Logger log;

    private MediaScannerConnection                              mMediaScanner;
    private MediaScannerConnection.MediaScannerConnectionClient mMediaScannerClient;

    @Override
    public void onCreate() {
        // onCreate runs before onStartCommand, so log exists for every later call.
        log = new Logger(this.getClass().getSimpleName(), Logger.Levels.DEBUG);
        log.print("DSUpdateService Oncreate");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        log.print("DSUpdateService onStartCommand");

        // A start without this extra reuses the list from a previous start.
        if(intent.getExtras().containsKey("packageName"))
            arrPackageName = intent.getStringArrayListExtra("packageName");

        if(intent.getExtras().containsKey("brandName"))
            arrBrandName = intent.getStringArrayListExtra("brandName");

        arrVersionInfo = new HashMap<>();

        // Requires both lists, at least one brand and a brand for every package index; an empty
        // package list passes the guard but launches nothing and takes no wake lock.
        if( (arrPackageName != null) && (arrBrandName != null) && (arrBrandName.size() > 0) && (arrBrandName.size() >= arrPackageName.size()) ) {
            TCCore tcCore = TCApp.getInstance().getTCCore();
            // Overwritten, not added to, so a start while earlier tasks are still running resets
            // the count.
            downloadCnt = arrPackageName.size();

            // The release paths test the same model ID and screen option, so a wake lock taken
            // here is the one they release.
            if( (downloadCnt > 0) && ( TCCore.MODEL.mID == 49672 ) ) {
                if ((tcCore.mSystemSettings.getScreenOption() != 1)) {
                    tcCore.mSystemSettings.sendToWakeLock(SystemSettings.ModuleNum.WAKELOCK_DOOR_DOWNLOAD);
                    tcCore.mSystemSettings.setDSDownloading(true);
                }
            }

            log.print("DSUpdateService updateCheckTask onStartCommand downloadCnt : " + downloadCnt);
            log.print("DSUpdateService updateCheckTask onStartCommand mCore.mSystemSettings.getScreenOption() : " + tcCore.mSystemSettings.getScreenOption());

            for (int nCnt = 0; nCnt < arrPackageName.size(); nCnt++) {
                String pkgName = arrPackageName.get(nCnt);
                String brName  = arrBrandName.get(nCnt);

                arrVersionInfo.put(pkgName, "");
                // A .info without its .ok marker comes from an interrupted update, so it is
                // deleted and the stored version becomes "", which makes any non-empty remote
                // version trigger a fresh APK download.
                deleteVersionFile(pkgName, brName);
                // THREAD_POOL_EXECUTOR runs the checks for all pairs in parallel instead of on
                // AsyncTask's default serial executor.
                new updateCheckTask(pkgName, brName).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            showErrorMsg("", ERROR_EMPTY_PACKAGE);
        }

        // Not restarted by the system if the process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        log.print("DSUpdateService onTaskRemoved");
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        log.print("DSUpdateService onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        log.print("DSUpdateService onBind");
        return null;
    }

    @Override
    public void onDestroy() {
        log.print("DSUpdateService onDestroy");
        super.onDestroy();
    }

    private class updateCheckTask extends AsyncTask<String, Boolean, Integer>{
        private String packageName = null;
        private String brandName = null;

        public updateCheckTask(String packageName, String brandName ) {
            this.packageName = packageName;
            this.brandName = brandName;
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the caller's thread before doInBackground, so the old version
            // is captured before downloadFile deletes and rewrites the same .info path.
            String filePath = getFilePath(packageName, brandName, FILE_TYPE_VERSION);
            String oldVersion = "";
            oldVersion = readVersionFile(filePath);

            log.print("DSUpdateService updateCheckTask onPreExecute version " + oldVersion);
            log.print("DSUpdateService updateCheckTask onPreExecute filePath " + filePath);

            arrVersionInfo.put(packageName, oldVersion);
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Boolean... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Integer doInBackground(String... params) {
            int retVal = 0;
            // Writes the remote .info over the local path and returns DOWNLOAD_OK or a version
            // error code.
            retVal = downloadFile(packageName, brandName, FILE_TYPE_VERSION);

            log.print("DSUpdateService updateCheckTask doInBackground result "+ retVal);

            return retVal;
        }

        @Override
        protected void onPostExecute(Integer result) {
            log.print("DSUpdateService updateCheckTask onPostExecute");
            TCCore tcCore = TCApp.getInstance().getTCCore();
            if(result == DOWNLOAD_OK){
                String filePath = getFilePath(packageName, brandName, FILE_TYPE_VERSION);
                mediaScanning(filePath);
                String version = readVersionFile(filePath);

                log.print("DSUpdateService updateCheckTask onPostExecute version "+ version);
                log.print("DSUpdateService updateCheckTask onPostExecute filePath "+ filePath);

                // readVersionFile never returns null, so a text difference is the trigger: stored
                // "1.2" and fetched "1.3" start an APK download, while both "1.3" count the pair
                // as done.
                if ( (version != null) && ( !version.equals( arrVersionInfo.get(packageName) ) ) ) {
                    // With .ok removed, if the process dies before the APK finishes, the next
                    // start's deleteVersionFile discards this new .info and the update is retried.
                    deleteDownloadOkFile(packageName, brandName);
                    new downloadTask(packageName, brandName).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    // Finished without an APK download; the last pair to finish releases the wake
                    // lock.
                    downloadCnt--;

                    if( (downloadCnt <= 0) && ( TCCore.MODEL.mID == 49672 ) ) {
                        if( (tcCore.mSystemSettings.getScreenOption() != 1) ) {
                            tcCore.mSystemSettings.sendToReleaseWakeLock(SystemSettings.ModuleNum.WAKELOCK_DOOR_DOWNLOAD);
                            tcCore.mSystemSettings.setDSDownloading(false);
                        }
                    }

                    log.print("DSUpdateService updateCheckTask onPostExecute version same downloadCnt : " + downloadCnt);
                    showErrorMsg(packageName, ERROR_SAME_VERSION);
                }
            }else{
                log.sendToMCSMust("DSUpdateService updateCheckTask " + packageName + " D/L fail : " + result);
                // A failed version download asks the core to start this service again, besides
                // being reported and counted as finished.
                tcCore.startDSUpdateService(true);

                downloadCnt--;

                if( (downloadCnt <= 0) && ( TCCore.MODEL.mID == 49672 ) ) {
                    if( (tcCore.mSystemSettings.getScreenOption() != 1) ) {
                        tcCore.mSystemSettings.sendToReleaseWakeLock(SystemSettings.ModuleNum.WAKELOCK_DOOR_DOWNLOAD);
                        tcCore.mSystemSettings.setDSDownloading(false);
                    }
                }

                log.print("DSUpdateService updateCheckTask onPostExecute downlaod fail downloadCnt : " + downloadCnt);
                showErrorMsg(packageName, result);
            }
            super.onPostExecute(result);
        }
    }

    private class downloadTask extends AsyncTask<String, Boolean, Integer>{

        private String packageName = null;
        private String brandName = null;

        public downloadTask(String packageName, String brandName) {
            this.packageName = packageName;
            this.brandName = brandName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {
            int retVal = 0;
            retVal = downloadFile(packageName, brandName, FILE_TYPE_APK);

            log.print("DSUpdateService downloadTask doInBackground result "+ retVal);

            return retVal;
        }

        @Override
        protected void onPostExecute(Integer result) {
            TCCore tcCore = TCApp.getInstance().getTCCore();

            if(result == DOWNLOAD_OK)
            {
                // The pair is finished whether or not the install below succeeds.
                downloadCnt--;

                if( (downloadCnt <= 0) && ( TCCore.MODEL.mID == 49672 ) ) {
                    if( (tcCore.mSystemSettings.getScreenOption() != 1) ) {
                        tcCore.mSystemSettings.sendToReleaseWakeLock(SystemSettings.ModuleNum.WAKELOCK_DOOR_DOWNLOAD);
                        tcCore.mSystemSettings.setDSDownloading(false);
                    }
                }

                log.print("DSUpdateService downloadTask onPostExecute download success downloadCnt : "+downloadCnt);

                // The marker is created before the install is started and removed only if starting
                // the install process throws.
                String path = getFilePath(packageName, brandName, FILE_TYPE_OK);
                File downloadOkFile = new File(path);
                try {
                    downloadOkFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                String filePath = getFilePath(packageName, brandName, FILE_TYPE_APK);

                mediaScanning(filePath);

                log.print("DSUpdateService downloadTask onPostExecute filePath "+ filePath);
                File apkFile = new File(filePath);

                log.print("DSUpdateService downloadTask onPostExecute apkFile.exists() "+ apkFile.exists());

                if ( apkFile.exists() ) {
                    try {
                        // The -r option reinstalls over an existing package; the process is
                        // started and not waited on.
                        String command = "pm install -r " + filePath;
                        Runtime.getRuntime().exec(command);
                    } catch (IOException e) {
                        if(downloadOkFile.exists()){
                            downloadOkFile.delete();
                        }
                        e.printStackTrace();
                    }
                }
            }
            else
            {
                // A failed APK download still counts the pair as finished.
                downloadCnt--;

                if( (downloadCnt <= 0) && ( TCCore.MODEL.mID == 49672 ) ) {
                    if( (tcCore.mSystemSettings.getScreenOption() != 1) ) {
                        tcCore.mSystemSettings.sendToReleaseWakeLock(SystemSettings.ModuleNum.WAKELOCK_DOOR_DOWNLOAD);
                        tcCore.mSystemSettings.setDSDownloading(false);
                    }
                }

                log.sendToMCSMust("DSUpdateService updateCheckTask " + packageName + " D/L fail : " + result);
                tcCore.startDSUpdateService(true);

                // Deleting the freshly fetched .info makes the next check read "" and download the
                // APK again.
                String filePath = getFilePath(packageName, brandName, FILE_TYPE_VERSION);

                log.print("DSUpdateService downloadTask onPostExecute versionilePath "+ filePath);
                File versionFile = new File(filePath);

                log.print("DSUpdateService downloadTask onPostExecute versionFile.exists() "+ versionFile.exists());

                if(versionFile.exists()){
                    versionFile.delete();
                }

                showErrorMsg(packageName, result);

            }
            super.onPostExecute(result);
        }
    }

    /**
     * Joins all lines without separators, so "1.0\n2\n" reads as "1.02"; a missing or unreadable
     * file gives "", never null.
     */
    private String readVersionFile(String filePath) {
        String retVersion = "";
        File file = new File(filePath);

        if( !file.exists() ) {
            return "";
        }
        else {
            try {
                FileInputStream fis = new FileInputStream(file);

                BufferedReader in = new BufferedReader(new InputStreamReader(fis));

                String buffer;

                while ((buffer = in.readLine()) != null) {
                    retVersion += buffer;
                }
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }

        return retVersion;
    }

    /**
     * Downloads one remote file of the given type to its local path and returns DOWNLOAD_OK, or an
     * error code chosen by exception kind and type; for a type other than version or APK the
     * result stays DOWNLOAD_OK even after an exception.
     */
    private int downloadFile(String packageName, String brandName, int type) {
        int retVal = DOWNLOAD_OK;
        int length = 0;
        int dataLength = 0;
        InputStream in = null;
        OutputStream output = null;

        try {
            String downloadUrl = getDownloadURL(packageName, brandName, type);
            String downloadPath = getFilePath(packageName, brandName, type);

            log.print("DSUpdateService downloadFile downloadUrl "+ downloadUrl);
            log.print("DSUpdateService downloadFile downloadPath "+ downloadPath);

            File file = new File(DOWNLOAD_FOLDER_PATH);
            if( !file.exists() ){
                file.mkdirs();
            }

            // An existing file is deleted and a missing one created; either way the
            // FileOutputStream below starts it empty.
            File downloadFile = new File(downloadPath);
            if( !downloadFile.exists() ){
                downloadFile.createNewFile();
            } else
                downloadFile.delete();

            URL url = new URL(downloadUrl);
            URLConnection uc = url.openConnection();
            // The content length is read from this connection, while the bytes come from a
            // separate stream opened by url.openStream().
            uc.connect();

            // input stream to read file - with 8k buffer
            in = new BufferedInputStream(url.openStream());

            // Output stream to write file
            output = new FileOutputStream(downloadFile);

            // fixed-size chunk buffer; the content length may be 0 or unknown (-1)
            byte data[] = new byte[8192];
            int count;

            // Only logged and never compared with dataLength, so a short transfer still returns
            // DOWNLOAD_OK.
            length = uc.getContentLength();

            while ((count = in.read(data)) != -1) {
                // writing data to file
                dataLength += count;
                output.write(data, 0, count);
            }

            // flushing output
            output.flush();

            // closing streams
            output.close();
            in.close();

            log.print("DSUpdateService downloadFile " + "Success" + " length "+ length);
            log.print("DSUpdateService downloadFile " + "Success" + " dataLength "+ dataLength);

        } catch (SocketTimeoutException e) { //try catch 순서 바꾸지 말것
            e.printStackTrace();
            switch (type) {
                case FILE_TYPE_APK:
                    retVal =  ERROR_SOCKETTIMEOUT_APK;
                    break;
                case FILE_TYPE_VERSION:
                    retVal =  ERROR_SOCKETTIMEOUT_VERSION;
                    break;
                default:
                    break;
            }
        } catch (FileNotFoundException e) { //try catch 순서 바꾸지 말것
            e.printStackTrace();
            switch (type) {
                case FILE_TYPE_APK:
                    retVal = ERROR_FILENOTFOUND_APK;
                    break;
                case FILE_TYPE_VERSION:
                    log.print("DSUpdateService downloadFile " + "Fail" + " length "+ length);
                    log.print("DSUpdateService downloadFile " + "Fail" + " dataLength "+ dataLength);
                    retVal = ERROR_FILENOTFOUND_VERSION;
                    break;
                default:
                    break;
            }
        } catch (IOException e) { //try catch 순서 바꾸지 말것
            e.printStackTrace();
            switch (type) {
                case FILE_TYPE_APK:
                    retVal = ERROR_IOEXCEPTION_APK;
                    break;
                case FILE_TYPE_VERSION:
                    retVal = ERROR_IOEXCEPTION_VERSION;
                    break;
                default:
                    break;
            }
        } catch (Exception e){
            e.printStackTrace();
            switch (type) {
                case FILE_TYPE_APK:
                    retVal = ERROR_EXCEPTION_APK;
                    break;
                case FILE_TYPE_VERSION:
                    retVal = ERROR_EXCEPTION_VERSION;
                    break;
                default:
                    break;
            }
        } finally {
            // On success the streams were already closed above; closing them again has no effect,
            // and on failure this is what releases them.
            try {
                if (output != null) output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (in != null) in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return retVal;
    }

    /**
     * Scans the given file with the media scanner: connect, scan once connected, then disconnect
     * when the scan completes.
     */
    public void mediaScanning(final String path) {
        // A one-element array lets the anonymous client reach the connection that is created after
        // it; both callbacks check it for null.
        final MediaScannerConnection[] connection = new MediaScannerConnection[1];

        mMediaScannerClient = new MediaScannerConnection.MediaScannerConnectionClient() {

            @Override
            public void onMediaScannerConnected() {
                if (connection[0] != null && connection[0].isConnected()) {
                    connection[0].scanFile(path, null);
                }
            }

            @Override
            public void onScanCompleted(String s, Uri uri) {
                if (connection[0] != null) {
                    connection[0].disconnect();
                }
            }
        };

        // Each call replaces mMediaScanner, but every callback uses its own captured array, so
        // overlapping scans each disconnect their own connection.
        mMediaScanner = new MediaScannerConnection(this, mMediaScannerClient);
        connection[0] = mMediaScanner;
        mMediaScanner.connect();
    }

    public void apkInstall(File file){
        Uri uri = Uri.fromFile(file);

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: brand "B", a non-demo package and the APK type give DOWNLOAD_URL_HEAD +
     * "B/tablet/B.apk"; an unlisted type leaves extension null, which the concatenation writes as
     * "null".
     */
    private String getDownloadURL(String packageName, String brandName, int type){
        String extension = null;

        switch (type) {
            case FILE_TYPE_VERSION:
                extension = DOWNLOAD_EXTENSION_VERSION;
                break;
            case FILE_TYPE_APK:
                extension = DOWNLOAD_EXTENSION_APK;
                break;
            case FILE_TYPE_OK:
                extension = DOWNLOAD_EXTENSION_OK;
                break;
        }

        String urlTail = DOWNLOAD_URL_TAIL;
        if(packageName != null){
            // Only the demo package gets a per-model segment; the four listed model IDs each map
            // to their own folder.
            if(packageName.equals("com.bratevo.tcandroid.demo")){
                if(TCCore.MODEL.mID == 36873)
                    urlTail = "/TKP-7600/";
                else if(TCCore.MODEL.mID == 49672)
                    urlTail = "/TDC-7100/";
                else if(TCCore.MODEL.mID == 36872)
                    urlTail = "/TKP-5500/";
                else if(TCCore.MODEL.mID == 36875)
                    urlTail = "/TKP-5600/";
            }
            else
                urlTail = "/tablet/";
        }

        return DOWNLOAD_URL_HEAD + brandName + urlTail + brandName + extension;
    }

    /**
     * packageName is not used, so the path depends only on brand and type and two packages with
     * the same brand share files; brand "B" with the APK type gives DOWNLOAD_FOLDER_PATH +
     * "B.apk".
     */
    private String getFilePath(String packageName, String brandName, int type){
        String extension = null;

        switch (type) {
            case FILE_TYPE_VERSION:
                extension = DOWNLOAD_EXTENSION_VERSION;
                break;
            case FILE_TYPE_APK:
                extension = DOWNLOAD_EXTENSION_APK;
                break;
            case FILE_TYPE_OK:
                extension = DOWNLOAD_EXTENSION_OK;
                break;
        }
        return DOWNLOAD_FOLDER_PATH + brandName + extension;
    }
    /**
     * Keeps the .info only when its .ok marker is present.
     */
    private void deleteVersionFile(String packageName, String brandName){
        String filePath = getFilePath(packageName, brandName, FILE_TYPE_OK);
        File okFile = new File(filePath);

        String filePath2 = getFilePath(packageName, brandName, FILE_TYPE_VERSION);
        File versionFile = new File(filePath2);

        log.print("DSUpdateService deleteVersionFile versionFile.exists() "+ versionFile.exists());
        log.print("DSUpdateService deleteVersionFile downloadOkFile.exists() "+ okFile.exists());

        if(versionFile.exists() && !okFile.exists()){
            versionFile.delete();
        }
    }

    /**
     * Removes the .ok only when both files exist, just before a new APK download.
     */
    private void deleteDownloadOkFile(String packageName, String brandName){
        String filePath = getFilePath(packageName, brandName, FILE_TYPE_OK);
        File okFile = new File(filePath);

        String filePath2 = getFilePath(packageName, brandName, FILE_TYPE_VERSION);
        File versionFile = new File(filePath2);

        log.print("DSUpdateService deleteDownloadOkFile versionFile.exists() "+ versionFile.exists());
        log.print("DSUpdateService deleteDownloadOkFile downloadOkFile.exists() "+ okFile.exists());

        if(versionFile.exists() && okFile.exists()){
            okFile.delete();
        }
    }

    /**
     * Only logs; codes not listed, such as DOWNLOAD_OK, produce no output.
     */
    private void showErrorMsg(String packageName, int errorCode) {
        switch (errorCode) {
            case ERROR_SOCKETTIMEOUT_VERSION:
                log.print("DSUpdateService " + packageName +  " version file downLoad failed(SocketTimeoutException)");
                break;
            case ERROR_SOCKETTIMEOUT_APK:
                log.print("DSUpdateService " + packageName +  " apk file downLoad failed(SocketTimeoutException)");
                break;
            case ERROR_FILENOTFOUND_VERSION:
                log.print("DSUpdateService " + packageName +  " version file downLoad failed(FileNotFoundException)");
                break;
            case ERROR_FILENOTFOUND_APK:
                log.print("DSUpdateService " + packageName +  " apk file downLoad failed(FileNotFoundException)");
                break;
            case ERROR_IOEXCEPTION_VERSION:
                log.print("DSUpdateService " + packageName +  " version file downLoad failed(IOException)");
                break;
            case ERROR_IOEXCEPTION_APK:
                log.print("DSUpdateService " + packageName +  " apk file downLoad failed(IOException)");
                break;
            case ERROR_EXCEPTION_VERSION:
                log.print("DSUpdateService " + packageName +  " version file downLoad failed(Exception)");
                break;
            case ERROR_EXCEPTION_APK:
                log.print("DSUpdateService " + packageName +  " apk file downLoad failed(Exception)");
                break;
            case ERROR_SAME_VERSION:
                log.print("DSUpdateService " + packageName +  " version is same(Need not update)");
                break;
            case ERROR_EMPTY_PACKAGE:
                log.print("DSUpdateService Empty Package List.");
                break;
            default:
                break;
        }
    }

}
