/*
 * Application singleton that holds process-wide state for the UI, the camera and crash handling.
 * init creates the shared TCCore and ModuleManager, measures the display, and installs the crash
 * handler. getDisplayInfo turns raw display pixels into bar sizes scaled from a 1024x600 reference
 * layout. The static getters read these cached values and refresh them when the orientation
 * changes. The class also passes camera preview frames to two listeners, caches bitmaps by file
 * name, and records each uncaught crash before rebooting through TCCore.
 */
package com.bratevo.tcandroid;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.multidex.MultiDex;

import com.bratevo.tcandroid.camera.CamService;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.common.SharedPreference;
import com.bratevo.tcandroid.custom.corebar.CoreBtnBar;
import com.bratevo.tcandroid.custom.corebar.StatusBar;
import com.bratevo.tcandroid.custom.topbar.MenuBar;
import com.bratevo.tcandroid.custom.topbar.TitleBar;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.DateTime;
import com.bratevo.tcandroid.data.RandomAccessFileEX;
import com.bratevo.tcandroid.module.ModuleManager;
import com.bratevo.tcandroid.module.intercom.manager.IntercomManager;
import com.bratevo.tcandroid.module.main.MainModule;
import com.bratevo.tcandroid.module.main.data.CatagoryInfo;
import com.bratevo.tcandroid.module.main.data.DeviceInfo;
import com.bratevo.tcandroid.module.tcl.data.TCLDBParser;
import com.bratevo.tcandroid.module.tcl.data.TCLMap;
import com.bratevo.tcandroid.network.NetworkManager;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.utils.LoggerFileSaveHelper;
import com.bratevo.tcandroid.utils.StorageHelper;
import com.bratevo.tcandroid.utils.SystemProperty;
import com.bratevo.tcandroid.utils.glide.GlideManager;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import org.conscrypt.Conscrypt;

/**
 * The constructor stores the instance in sMe, so the static getters can reach instance fields once
 * Android has created the Application.
 */
public class TCApp extends Application {
    private final static Logger log = new Logger("TCApp", Logger.Levels.INFO);
    public static final int _REFERENCE_WIDTH = 1024;
    public static final int _REFERENCE_HEIGHT = 600;
    /**
     * Mutable copies of the reference size: getDisplayInfo swaps them to 600x1024 in portrait and
     * restores 1024x600 in landscape.
     */
    public static int REFERENCE_WIDTH = _REFERENCE_WIDTH;
    public static int REFERENCE_HEIGHT = _REFERENCE_HEIGHT;

    private static TCApp sMe;
    /**
     * Static and created at most once, inside the synchronized block in init, so later init calls
     * reuse the same core.
     */
    private static TCCore tcCore;

    private IntercomManager intercomManager = null;

    // Devices
    private ModuleManager moduleManager;
    private int versionCode;
    private String versionName;
    /**
     * Raw pixel size of the display, taken from DisplayMetrics in getDisplayInfo.
     */
    private int deviceWidth;
    private int deviceHeight;
    /**
     * Content area used for scaling: width may be narrower than deviceWidth in portrait, and
     * height always equals deviceHeight.
     */
    private int width;
    private int height;

    /**
     * Bar sizes in pixels, set by getDisplayInfo from deviceHeight and width scaled against
     * REFERENCE_HEIGHT and REFERENCE_WIDTH.
     */
    private int topBarHeight;
    private int mainBarHeight;
    private int mainBarWidth;
    private int bottomBarHeight;
    private int volumeBarWidth;
    private int coreBtnBarHeight;

    private float density;
    private int densityDpi;

    private MainActivity mMainActivity;
    private TitleBar mTitleBar;
    private MenuBar mMenuBar;
    private StatusBar mStatusBar;
    private CoreBtnBar mCoreBtnBar;

    //TCL 전용 DB
    public Hashtable<String, ArrayList<TCLMap.DeviceData>> htTCLDB;	//< TCL DB 관리 하시 테이블
    /**
     * Stays null until init runs, so addBitmap and getBitmap need init to have been called first.
     */
    public Hashtable<String, Bitmap> htBitmap = null;

    public boolean m_bTclDbPreload = false;
    public ArrayList<TCLDBParser> m_pArrTCLDB = new ArrayList<TCLDBParser>();
    public ArrayList<String> m_pArrTCLDBName = new ArrayList<String>();

    private boolean isOrientationLandscape = false;
    private boolean isCoreBtnBarLarge;

    public static  boolean m_bTclShowLog = false;

    public CamService m_CamService;

    private Camera m_pCamera;
    private CameraDataListener IntercomServerDataListener;
    private CameraDataListener CameraServerDataListener;

    /**
     * Values stored in nModuleIdCameraOpend; SetCameraPointer(null) puts it back to
     * CAMERA_OPENED_NOT.
     */
    public static final int CAMERA_OPENED_NOT = 0;
    public static final int CAMERA_OPENED_BY_INTERCOM_SERVER = 1;
    public static final int CAMERA_OPENED_BY_CAMERA_SERVER = 2;
    private int nModuleIdCameraOpend = 0;                   // 카메라를 연 인터컴서버/카메라서버를 구분한다.

    public TCApp()
    {
        sMe = this;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so classes from secondary dex files can be loaded before
        // onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        PackageManager manager = getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The version fields come from the installed package info, looked up with no extra flags.
        versionCode = info.versionCode;
        versionName = info.versionName;

        SystemProperty property = SystemProperty.getInstance();
        LoggerFileSaveHelper logHelper = LoggerFileSaveHelper.getInstance();

        GlideManager glideManager = GlideManager.getInstance();
        NetworkManager networkManager = NetworkManager.getInstance();

        if(!"mobile".equals("mobile"))
            init();
    }

        public void init(){

        // The presence of this file alone decides the orientation flag that DBParser keeps; the
        // file's content is never read.
        File f = new File("/data/isLandscape.txt");
        log.print("[TCApp:onCreate()] f.exists():"+f.exists());
        if( f.exists() )
        {
            DBParser.m_bIsLandscape = true;
            log.print("Start by Landscape Mode");
        }
        else
        {
            DBParser.m_bIsLandscape = false;
            log.print("Start by Portrait Mode");
        }

        // The lock on the application instance keeps concurrent init calls from creating two
        // TCCore objects.
        synchronized (this) {
            if (tcCore == null) {
                tcCore = new TCCore(this);
            }
        }

        if(moduleManager == null)
            moduleManager = new ModuleManager(this);

        // Fills every size field from the current configuration; getDisplayInfo also reads
        // TCCore.MODEL to decide which metrics to use.
        getDisplayInfo();

        boolean isSMP_TP70 = TCCore.MODEL.bIsURCModel;
        intercomManager = IntercomManager.getInstance();

        // A new table is made on each init call, so any DB entries or bitmaps cached earlier are
        // dropped.
        htTCLDB = new Hashtable<>();    //< URC DB 초기화
        htBitmap = new Hashtable<>();   //< 이미지 관리 테이블 초기화

        try {
            log.print("[MCS] TCCore.MODEL.mID : " + TCCore.MODEL.mID);
            // For these four model IDs only, the Conscrypt provider is inserted at position 1, the
            // most preferred one; insertProviderAt returns -1 if the provider was already
            // installed.
            if (TCCore.MODEL.mID == 36872 || TCCore.MODEL.mID == 36875 ||
                    TCCore.MODEL.mID == 49672 || TCCore.MODEL.mID == 36873) {

                int insertRslt = Security.insertProviderAt(Conscrypt.newProvider(), 1);
                log.print("[MCS] Security - insertRslt : " + insertRslt);
            }
        } catch(Exception e){
            e.printStackTrace();
        }

        // Threads without their own handler now reach onRuntimeError, which records the crash and
        // then reboots.
        Thread.setDefaultUncaughtExceptionHandler(onRuntimeError);

        try
        {
            if("inhouse".equals("mobile"))
            {
                log.print("minsu ***Settings.Global.putInt");
                boolean setAutoTime = Settings.Global.putInt(getContentResolver(), Settings.Global.AUTO_TIME, 0);
                log.print("minsu ***Settings.Global.putInt AUTO_TIME : " + setAutoTime);
                boolean setAutoTimeZone = Settings.Global.putInt(getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 0);
                log.print("minsu ***Settings.Global.putInt AUTO_TIME_ZONE : " + setAutoTimeZone);
                log.print("minsu ***Settings.Global.putInt fin.");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public IntercomManager getIntercomManager()
    {
        return intercomManager;
    }

    /**
     * Needs init to have run, because intercomManager stays null until init assigns it.
     */
    public boolean isInitializedIntercom()
    {
        return intercomManager.isInitialized();
    }

    public void initializeIntercom()
    {
        // The intercom is started only on models whose bIsURCModel flag is set; on all other
        // models this call does nothing.
        boolean isSMP_TP70 = TCCore.MODEL.bIsURCModel;
        if(isSMP_TP70)
        {
            log.print("This device model is not TKP-7600");
            intercomManager.onCreate(this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration _newConfig) {
        log.print("onConfigurationChanged()");
        super.onConfigurationChanged(_newConfig);
    }

    public static TCApp getInstance() {
        return sMe;
    }

    public TCCore getTCCore() {

        return tcCore;
    }

    public ModuleManager getModuleManager() {
        return moduleManager;
    }

    public static int getVersionCode() {
        return sMe.versionCode;
    }

    public static String getVersionName() {
        return sMe.versionName;
    }

    public static int getDeviceWidth() {
        return sMe.deviceWidth;
    }

    public static int getDeviceHeight() {
        return sMe.deviceHeight;
    }

    public static int getWidth() {
        return sMe.width;
    }

    public static int getHeight() {
        return sMe.height;
    }

    /**
     * Only landscape can return true. For example, 2400x1080 gives a ratio of 2.22, which returns
     * true, while 1920x1080 gives 1.78, which returns false. Calling isOrientationLandscape may
     * refresh the metrics first.
     */
    public static boolean isOverRatio2X()
    {
        try
        {
            if(isOrientationLandscape())
            {
                float ratio = sMe.deviceWidth * 1.0f / sMe.deviceHeight;
                if (2.0f < ratio)
                    return true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }
    public static int getTopBarHeight() {
        return sMe.topBarHeight;
    }

    public static int getMainBarHeight() {
        return sMe.mainBarHeight;
    }

    public static int getMainBarWidth() {
        return sMe.mainBarWidth;
    }

    public static int getBottomBarHeight() {
        return sMe.bottomBarHeight;
    }

    public static int getCoreBtnBarHeight() {
        return sMe.coreBtnBarHeight;
    }

    public static int getVolumeBarWidth() {
        return sMe.volumeBarWidth;
    }

    public static int getDensityDpi() {
        return sMe.densityDpi;
    }

    public static float getDensity() {
        return sMe.density;
    }

    public static TitleBar getTitleBar() {
        return sMe.mTitleBar;
    }

    public static MenuBar getMenuBar() {
        return sMe.mMenuBar;
    }

    public static StatusBar getStatusBar() {
        return sMe.mStatusBar;
    }

    public static CoreBtnBar getCoreBtnBar() {
        return sMe.mCoreBtnBar;
    }

    public static MainActivity getMainActivity() {
        return sMe.mMainActivity;
    }

    /**
     * Refreshes the cached metrics lazily: getDisplayInfo reruns only when the configuration
     * orientation differs from the cached flag.
     */
    public static boolean isOrientationLandscape() {
        if(sMe.isOrientationChanged()){
            sMe.getDisplayInfo();
        }
        return sMe.isOrientationLandscape;
    }

    public static boolean isCoreBtnBarLarge() {
        return sMe.isCoreBtnBarLarge;
    }

    public void setTitleBar(TitleBar bar) {
        mTitleBar = bar;
    }

    public void setMenuBar(MenuBar bar) {
        mMenuBar = bar;
    }

    public void setStatusBar(StatusBar bar) {
        mStatusBar = bar;
    }

    public void setCoreBtnBar(CoreBtnBar bar) {
        mCoreBtnBar = bar;
    }

    public void setMainActivity(MainActivity activity) {
        mMainActivity = activity;
    }

    /**
     * Every configuration value other than ORIENTATION_LANDSCAPE, including undefined, is treated
     * as portrait when compared with the cached flag.
     */
    private boolean isOrientationChanged() {
        int orientation = getResources().getConfiguration().orientation;
        if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if(isOrientationLandscape) {
                return false;
            }else {
                return true;
            }
        }else {
            if(isOrientationLandscape) {
                return true;
            }else {
                return false;
            }
        }
    }

    /**
     * Recomputes every size from the current display. In landscape on 1280x800, topBar is
     * 800*59/600=78, bottomBar is 118, coreBtnBar is 78 and mainBar is 604. In portrait on
     * 800x1280 the reference becomes 600x1024, so topBar is 73, bottomBar is 111 and mainBar is
     * 1096.
     */
    public void getDisplayInfo() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            REFERENCE_WIDTH = _REFERENCE_WIDTH;
            REFERENCE_HEIGHT = _REFERENCE_HEIGHT;
            isOrientationLandscape = true;
        } else {
            REFERENCE_WIDTH = _REFERENCE_HEIGHT;
            REFERENCE_HEIGHT = _REFERENCE_WIDTH;
            isOrientationLandscape = false;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(metrics);
        if (TCCore.MODEL.mID == 36872 || TCCore.MODEL.mID == 36875 ||
                TCCore.MODEL.mID == 49672 || TCCore.MODEL.mID == 36873 ) {
            // For these four model IDs, getRealMetrics reports the full display size without
            // subtracting system decoration areas.
            display.getRealMetrics(metrics);
        }
        density = metrics.density;
        densityDpi = metrics.densityDpi;
        deviceWidth = metrics.widthPixels;
        deviceHeight = metrics.heightPixels;

        log.print("deviceWidth  : " + deviceWidth);
        log.print("deviceHeight  : " + deviceHeight);

        // The casts truncate after the double math, so each bar height is rounded down to a whole
        // pixel.
        topBarHeight = (int) ((double) deviceHeight * 59 / REFERENCE_HEIGHT);
        bottomBarHeight = (int) ((double) deviceHeight * 89 / REFERENCE_HEIGHT);

        coreBtnBarHeight = (int) ((double) deviceHeight * 59 / REFERENCE_HEIGHT);

        mainBarHeight = deviceHeight - topBarHeight - bottomBarHeight;
        mainBarWidth = deviceWidth;

        // In portrait, a display wider than the reference aspect gets its width capped. For
        // 800x1280, 600*1280=768000 is less than 800*1024=819200, so width=1280*600/1024=750.
        if (TCCore.MODEL.bIsURCModel || isOrientationLandscape) {
            width = mainBarWidth;
        } else if (REFERENCE_WIDTH * deviceHeight < deviceWidth * REFERENCE_HEIGHT) {
            width = deviceHeight * REFERENCE_WIDTH / REFERENCE_HEIGHT;
        } else {
            width = mainBarWidth;
        }
        height = deviceHeight;
        // Defaults to true; only the narrow-portrait branch below sets it to false.
        isCoreBtnBarLarge = true;
        if (isOrientationLandscape) {
            // In landscape, the volume bar takes 380/1024 of the content width, for example 475
            // when width is 1280.
            volumeBarWidth = width * 380 / REFERENCE_WIDTH;
        } else {
            // The width converted by ClassCommon.pxChangeToDp is compared with REFERENCE_WIDTH,
            // which is 600 in portrait. Wider screens get 60% of width, and others get the full
            // deviceWidth with the small core button bar.
            if ((int) ClassCommon.pxChangeToDp(deviceWidth) > REFERENCE_WIDTH) {
                volumeBarWidth = (int) (width * 0.6f);
                isCoreBtnBarLarge = true;
            } else {
                volumeBarWidth = deviceWidth;
                isCoreBtnBarLarge = false;
            }
        }

        log.print("setDisplayInfo width  : " + width);
        log.print("setDisplayInfo height  : " + height);
        log.print("setDisplayInfo topBarHeight  : " + topBarHeight);
        log.print("setDisplayInfo mainBarWidth  : " + mainBarWidth);
        log.print("setDisplayInfo mainBarHeight  : " + mainBarHeight);
        log.print("setDisplayInfo bottomBarHeight  : " + bottomBarHeight);
        log.print("setDisplayInfo coreBtnBarHeight  : " + coreBtnBarHeight);

        // If the main activity is registered, it is asked to re-apply layout params so that views
        // pick up the new sizes.
        if (mMainActivity != null) {
            log.print("setDisplayInfo mMainActivity is not null");
            mMainActivity.setLayoutParams();
        } else {
            log.print("setDisplayInfo mMainActivity is null");
        }
    }

    /**
     * Scales a size from the 1024-wide landscape design. In portrait it uses height instead of
     * width, so for a 1280-pixel side, 100 becomes 125 in either orientation; integer division
     * truncates.
     */
    public int getViewWidth(int originWidth) {
        if (isOrientationLandscape()) {
            return width * originWidth / _REFERENCE_WIDTH;
        } else {
            return (height * originWidth / _REFERENCE_WIDTH);
        }
    }

    /**
     * Returns the largest text size between 20 and 100 whose measured width of str stays below
     * targetWidth. The range of 80 halves about eight times before the 0.5 gap is reached. If the
     * text does not fit even near 20, the result is still about 20.
     */
    public float getFontSize(String str, Typeface tf, int targetWidth) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(tf);
        float fontSizeMax = 100.0F;
        float fontSizeMin = 20.0F;
        float half_fontSize;
        // Binary search for the largest text size that still fits the target width
        while (fontSizeMax - fontSizeMin > 0.5F) {
            half_fontSize = (fontSizeMax + fontSizeMin) / 2.0F;
            paint.setTextSize(half_fontSize);
            if (targetWidth <= paint.measureText(str)) {
                fontSizeMax = half_fontSize;
            } else {
                fontSizeMin = half_fontSize;
            }
        }
        // The lower bound is returned because it is the last size that was measured and found to
        // fit.
        return fontSizeMin;
    }

    /**
     * Measured pixel width of str drawn with the given typeface at textSize, the reverse of
     * getFontSize.
     */
    public float geTargetWidth(String str, Typeface tf, float textSize) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(tf);
        paint.setTextSize(textSize);
        return paint.measureText(str);
    }

    public Camera GetCameraPointer() {
        return m_pCamera;
    }

    /**
     * Clearing the camera also resets the owner to CAMERA_OPENED_NOT, so a released camera never
     * keeps a stale owner.
     */
    public synchronized void SetCameraPointer(Camera pCamera) {
        m_pCamera=pCamera;
        if(m_pCamera == null)
        {
            nModuleIdCameraOpend =0;
        }
    }

    public int GetModuleIdCameraOpend() {
        return nModuleIdCameraOpend;
    }

    public synchronized void SetModuleIdCameraOpend(int nModuleId){
        nModuleIdCameraOpend = nModuleId;
    }

    public synchronized void SetIntercomServerDataListener( CameraDataListener pListener )
    {
        IntercomServerDataListener = pListener;
    }

    public synchronized void SetCameraServerDataListener( CameraDataListener pListener )
    {
        CameraServerDataListener = pListener;
    }

    /**
     * The owner, camera and both listeners are cleared before the service restarts, so cb stops
     * passing frames to the old listeners. The restart is skipped if no CamService is set.
     */
    public void RestartCameraServer()
    {
        SetModuleIdCameraOpend(CAMERA_OPENED_NOT);
        SetCameraPointer(null);
        SetIntercomServerDataListener(null);
        SetCameraServerDataListener(null);
        if(m_CamService!= null)
        {
            m_CamService.RestartService();
        }
    }
    /**
     * Passes each preview frame to the intercom listener first, then to the camera listener. If
     * the first listener throws, the catch skips the second one for that frame.
     */
    public Camera.PreviewCallback cb = new Camera.PreviewCallback(){
        @Override
        public void onPreviewFrame(byte[] data, Camera camera){
            try
            {
                if (IntercomServerDataListener != null) {
                    IntercomServerDataListener.onPreviewFrame(data, camera);
                }
                if (CameraServerDataListener != null) {
                    CameraServerDataListener.onPreviewFrame(data, camera);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    public void addBitmap(String filename, Bitmap bitmap)
    {
        // Replaces any bitmap already stored under the same file name.
        htBitmap.put(filename, bitmap);
    }


    public Bitmap getBitmap(String filename)
    {
        return htBitmap.get(filename);
    }
    /**
     * Stores a UTC-stamped stack trace in the MCS_LOG_CRASHLIST preference set and appends the
     * stack frames to ErrorLog.txt. The finally block then reboots through TCCore, whether or not
     * the logging succeeded.
     */
    private final Thread.UncaughtExceptionHandler onRuntimeError = new Thread.UncaughtExceptionHandler()
    {
        @Override
        public void uncaughtException(Thread t, Throwable e)
        {
            try
            {
                SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                Date d = new Date(System.currentTimeMillis());
                // The timestamp is converted to UTC with DateTime before formatting, so the stored
                // crash entries use UTC rather than local time.
                Date uctDate = DateTime.LocalTimeToUTCTime(d);
                String stFileLogTime = (simpleDate.format(uctDate)).toString();
                StringWriter strSw = new StringWriter();
                PrintWriter prWr = new PrintWriter(strSw);
                e.printStackTrace(prWr);
                prWr.flush();
                String strException = strSw.toString();
                strException = stFileLogTime + " " + strException;
                Set<String> emptySet = new HashSet<>();
                Set<String> crashLogSet = SharedPreference.getSharedPreferenceSet(TCApp.getInstance(), "MCS_LOG_CRASHLIST");

                if (crashLogSet == null) {
                    crashLogSet = emptySet;
                }
                // The entries are copied into a new set, so the set returned by the preference
                // lookup is not changed in place.
                Set<String> addCrashLogSet = new HashSet<>(crashLogSet);

                // One entry is removed, the first in HashSet iteration order, whenever the set
                // holds more than five. After the add, the list therefore holds at most six
                // entries, and identical strings collapse into one.
                if (addCrashLogSet.size() > 5) {
                    log.w("[MCS] addCrashLogSet.size() > 5");
                    Iterator<String> iterator = addCrashLogSet.iterator();
                    iterator.next();
                    iterator.remove();
                }

                log.w("[MCS] addCrashLogSet.size() >> " + addCrashLogSet.size());
                addCrashLogSet.add(strException);

                SharedPreference.putSharedPreferenceSet(TCApp.getInstance(), "MCS_LOG_CRASHLIST", addCrashLogSet);
                log.e("[MCS] error exception : " + e.toString() + ", addCrashLogSet.size() : " + addCrashLogSet.size());

                log.e("[uncaughtException] Exception Fire!");
                log.e("[uncaughtException] stopService(bindIntent)");
                e.printStackTrace();
                // The frames are written only while the file is under 1,000,000 bytes, which stops
                // it from growing without limit across crashes.
                RandomAccessFileEX raf = new RandomAccessFileEX(StorageHelper.getInternalDataDir() + "/ErrorLog.txt", "rw");
                try {
                if (1000000L > raf.length()) {
                    // Skips over the existing length so that the new lines are written after the
                    // current content.
                    raf.skip(raf.length());
                    StackTraceElement[] tet = e.getStackTrace();

                    for (StackTraceElement tel : tet) {
                        String s = "[" + stFileLogTime + "] " + tel.toString();
                        raf.writeBytes(s + "\n");
                    }
                    raf.writeBytes("\n");
                }
                } finally {
                    raf.close();
                }

            }
            catch (final Exception e1)
            {
                log.e("[FileOpen] Exception Message : " + e1.getMessage());
                e1.printStackTrace();
            }
            catch (Throwable e2)
            {
                e2.printStackTrace();
            }
            finally
            {
                log.w("[MCS] reboot");
                tcCore.Reboot();
            }
            log.e("[uncaughtException]-End");
        }
    };

    /**
     * Receives raw preview bytes from cb. Exceptions it throws are caught and printed there.
     */
    public interface CameraDataListener
    {
        public void onPreviewFrame(byte[] data, Camera camera) throws Exception;
    }
    /**
     * Returns -1 unless the module with ID 1 is a MainModule with a matching category. With no
     * shortcut (shortCutDeviceID -1), it uses the current category's color. Otherwise it returns
     * the color of the first category that holds a device with that ID or whose menu ID equals it.
     */
    public static int getCurrentMainMenuColor()
    {
        int nCurCatColor = -1;
        TCApp myApp = TCApp.getInstance();
        ModuleManager MM = myApp == null ? null : myApp.getModuleManager();
        Object module = MM != null ? MM.getModule(1) : null;
        if(module != null
                && module instanceof MainModule)
        {
            MainModule mainModule = (MainModule)module;
            if(mainModule.shortCutDeviceID == -1)
            {
                if(mainModule.mCurCatagoryInfo != null)
                    nCurCatColor = mainModule.mCurCatagoryInfo.getColor();
            }
            else
            {
                boolean bFind = false;
                if(module != null )
                {
                    if(mainModule.mCatagoryInfos!= null)
                    {
                        for(CatagoryInfo catagoryInfo : mainModule.mCatagoryInfos)
                        {
                            if(catagoryInfo.getArrDevInfo() != null)
                                for(DeviceInfo deviceInfo : catagoryInfo.getArrDevInfo())
                                {
                                    log.print("[minsu] deviceInfo : " + deviceInfo.getDeviceId() + ",  deviceInfo.getDeviceName() : " + deviceInfo.getDeviceName());
                                    if(deviceInfo.getDeviceId() == mainModule.shortCutDeviceID)
                                    {
                                        nCurCatColor = catagoryInfo.getColor();
                                        bFind = true;
                                        // This break leaves only the device loop, so the same
                                        // category's menu ID is still checked before bFind ends
                                        // the outer loop.
                                        break;
                                    }
                                }

                            if(catagoryInfo.getMenuId() == mainModule.shortCutDeviceID)
                            {
                                nCurCatColor = catagoryInfo.getColor();
                                bFind = true;
                            }
                            if(bFind)
                                break;
                        }
                    }
                }
            }
        }
        return nCurCatColor;
    }

    /**
     * Delegates to TCCore; any exception is printed and swallowed so the caller continues.
     */
    public void resetDownloadFailTimer()
    {
        try
        {
            tcCore.resetDownloadFailTimer();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
