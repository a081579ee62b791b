package com.bratevo.tcandroid;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.data.TC_CoreModel;
import com.bratevo.tcandroid.module.ModuleManager;
import com.bratevo.tcandroid.module.tcl.TCLMainModule;
import com.bratevo.tcandroid.utils.BitmapUtil;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.utils.StorageHelper;
import com.bratevo.tcandroid.utils.TCTimeUtil;
import com.bratevo.tcandroid.utils.glide.GlideManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Holds the running room, device and module state, the reserved-action list, and the room and TCL
 * main-screen background images.
 */
public class TCCore {

    private static final Logger log = new Logger("TCCore", Logger.Levels.DEBUG);

    public enum FlagMacro {
        BUSY_MACRO, BUSY_MACRO_REMOTE, SEND_BTN_STATE, SCENE_ACTION, IS_REQUEST,
    }

    public boolean m_bWaitEndAction;
    public boolean m_bProcessingPowerOFF;
    public boolean m_bSendBtnStat;
    public int m_nRunRoomID;
    public int m_nRunDeviceID;
    public int m_nRealPrevDeviceID;
    public int m_nCurrModule;
    public byte[] m_byButtonState = new byte[1];

    public DBParser mDBParser = null;
    public ArrayList<ITCData.Resv_Act_Data> m_pArrResvAct = null;
    public String m_szMultiPath = "";
    public boolean m_bOffSite = false;
    public boolean m_bSelectRooms = false;
    private HashMap<Integer, Bitmap> blurBackgroundMap;
    private String currentImgPath;
    private String defalutImgPath;
    private String queueImgPath;
    public String displayImgPath;
    private Bitmap currentImg;
    private Bitmap defaultImg;
    private Bitmap queueImg;
    public BackgroundCallback backgroundCallback;
    public TCLBackgroundCallback TCLbackgroundCallback;
    public RestoreMainbackgroundCallback RestoreMainbackgroundCallback;
    private String selectMenuColor;
    private String mTclCurrentMainBackgroundPath;
    private String mTclDefaultMainBackgroundPath;
    private BitmapDrawable mBackgroundHolder;

    private TCApp mApp;

    /**
     * Copies the first len bytes of data, so the caller may reuse its buffer afterwards; len must
     * not exceed data.length.
     */
    public void AddReserveAction(int nActionType, byte[] data, int len) {
        ITCData.Resv_Act_Data pData = new ITCData.Resv_Act_Data();
        pData.nActionType = nActionType;
        pData.pData = new byte[len];
        System.arraycopy(data, 0, pData.pData, 0, len);
        pData.nDataLen = len;
        m_pArrResvAct.add(pData);
    }

    public void setBackgroundCallback(BackgroundCallback backgroundCallback) {
        this.backgroundCallback = backgroundCallback;
    }

    /**
     * Builds the path as internal dir + "/" + m_szMultiPath + ".data/Room/" + the room background
     * with "R:" removed. For example "R:bg.png" with an empty multi path gives
     * "<internal>/.data/Room/bg.png".
     */
    private void loadBackground(int roomId) {
        try {
            StringBuilder tempPath = new StringBuilder(StorageHelper.getInternalDataDir()+"/");
            tempPath.append(m_szMultiPath).append(".data/Room/");
            tempPath.append(mDBParser.getRoomData(roomId).info.obj.background.replace("R:", ""));

            String path = tempPath.toString();
            log.e("loadBackground path : "+path);

            // The full image is decoded from file on every call; only the blurred copy is cached.
            Bitmap bitmap = LoadingBackground(path);
            if (blurBackgroundMap == null)
                blurBackgroundMap = new HashMap<>();
            // Blur is computed once per roomId. A failed decode stores null, and a null entry is
            // recomputed on the next call.
            Bitmap blur = blurBackgroundMap.get(roomId);
            if (blur == null) {
                // Room backgrounds go through the legacy blur (isTrans true); TCL backgrounds use
                // the other one.
                blur = LoadingBlurBackground(bitmap, true);
                blurBackgroundMap.put(roomId,blur);
            }
            if (backgroundCallback != null)
                backgroundCallback.run(bitmap, blur);
        } catch (Exception e) {
            e.printStackTrace();
            log.e("loadBackground error : "+e.getMessage());
        }
    }

    public interface BackgroundCallback {
        void run(Bitmap backgroundImg, Bitmap backgroundBlurImg);
    }

    public interface TCLBackgroundCallback {
        void run(Bitmap backgroundImg);
    }

    public interface RestoreMainbackgroundCallback {
        void run();
    }

    public void setTCLBackgroundCallback(TCLBackgroundCallback backgroundCallback) {
        TCLbackgroundCallback = backgroundCallback;
    }

    public void restoreMainBackgroundCallback(RestoreMainbackgroundCallback callback) {
        RestoreMainbackgroundCallback = callback;
    }

    public void restoreMainBackground() {
        if (RestoreMainbackgroundCallback != null) {
            log.e("[AnimationEnd] backgroundCallback : "+ RestoreMainbackgroundCallback);
            RestoreMainbackgroundCallback.run();
        }
    }

    public void recycleTclBackground() {
        log.i("recycleTclBackground()");
        mTclCurrentMainBackgroundPath = null;
        mTclDefaultMainBackgroundPath = null;
        mBackgroundHolder = null;
        Glide.with(TCApp.getInstance()).clear(TCApp.getMainActivity().getBackgroundView());
        GlideManager.getInstance().removeRequest(TCApp.getMainActivity().getBackgroundView(), mTclCurrentMainBackgroundPath);
    }

    public synchronized void setTclDefaultMainBackground(String path) {
        log.i("setTclDefaultMainBackground() path : "+path);
        mTclDefaultMainBackgroundPath = path;
        preloadTclMainBackground(path);
    }

    /**
     * A null path is ignored. A path equal to the current one reloads only when update is true.
     */
    public synchronized void setTclCurrentMainBackground(String path, boolean update) {
        log.i("setTclCurrentMainBackground() path : "+path);
        if (path == null) {
            return;
        }

        String before = mTclCurrentMainBackgroundPath;
        if (update || !path.equals(before)) {
            // The path is recorded before the module checks, so if the TCL module is missing or
            // hidden, a later call with the same path is skipped unless update is true.
            mTclCurrentMainBackgroundPath = path;
            ModuleManager mManager = mApp.getModuleManager();
            Object currentModule = mManager.getModule(mManager.getTopRunning());
            if (!(currentModule instanceof TCLMainModule)) {
                log.i("setTclCurrentMainBackground() No TCL Module.");
                return;
            } else if (((TCLMainModule) currentModule).isHidden()) {
                log.i("setTclCurrentMainBackground() TCL Module is hidden.");
                return;
            }
            log.i("setTclCurrentMainBackground() mBackgroundHolder : "+ mBackgroundHolder);
            // Drops the request registered under the previous path so the old load cannot land on
            // the view after the new one.
            GlideManager.getInstance().removeRequest(TCApp.getMainActivity().getBackgroundView(), before);
            // 6000 ms cross-fade from the placeholder, which is the last shown background, to the
            // new image.
            DrawableCrossFadeFactory factory = new DrawableCrossFadeFactory.Builder(6000).setCrossFadeEnabled(true).build();
            RequestBuilder<Drawable> request = Glide.with(TCApp.getInstance()).load(path).transition(DrawableTransitionOptions.withCrossFade(factory)).placeholder(mBackgroundHolder).apply(RequestOptions.bitmapTransform(new BlurTransformation()))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            log.i("setTclCurrentMainBackground().onLoadFailed() e : "+e+", model : "+model+", target : "+target+", isFirstResource : "+isFirstResource);
                            GlideManager.getInstance().removeRequest(target, (String) model);

                            // Fall back to the default background
                            if (mTclDefaultMainBackgroundPath != null) {
                                DrawableCrossFadeFactory factory = new DrawableCrossFadeFactory.Builder(6000).setCrossFadeEnabled(true).build();
                                RequestBuilder<Drawable> request = Glide.with(TCApp.getInstance()).load(mTclDefaultMainBackgroundPath).transition(DrawableTransitionOptions.withCrossFade(factory)).placeholder(mBackgroundHolder).apply(RequestOptions.bitmapTransform(new BlurTransformation()))
                                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).addListener(new RequestListener<Drawable>() {
                                                    @Override
                                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                        GlideManager.getInstance().removeRequest(target, (String) model);
                                                        return false;
                                                    }

                                                    @Override
                                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                        return false;
                                                    }
                                                });
                                GlideManager.getInstance().addRequest(mTclDefaultMainBackgroundPath, request, TCApp.getMainActivity().getBackgroundView());
                            }
                            // Returning false lets Glide carry on with its normal failure handling
                            // for the target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            log.i("setTclCurrentMainBackground().onResourceReady() resource : "+resource+", model : "+model+", target : "+target+", dataSource : "+ dataSource+", isFirstResource : "+isFirstResource);
                            if (resource instanceof BitmapDrawable) {
                                Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                                // Keeps a mutable copy rather than Glide's bitmap, because Glide
                                // may recycle its own bitmap once the request is cleared. The copy
                                // serves as the next cross-fade placeholder.
                                mBackgroundHolder = new BitmapDrawable(bitmap.copy(bitmap.getConfig(), true));
                                log.i("setTclCurrentMainBackground().onResourceReady() mBackgroundHolder : "+ mBackgroundHolder);
                            }
                            return false;
                        }
                    });

            GlideManager.getInstance().addRequest(path, request, TCApp.getMainActivity().getBackgroundView());
        } else {
            log.i("setTclCurrentMainBackground() current path equals before path");
        }
    }

    public synchronized void setTclQueueMainBackground(String path) {
        log.i("setTclQueueMainBackground() path : "+path);
        preloadTclMainBackground(path);
    }

    /**
     * Warms the load without a target view; null is ignored.
     */
    private synchronized void preloadTclMainBackground(String path) {
        log.i("preloadTclMainBackground() path : "+path);
        if (path == null)
            return;
        RequestBuilder<Drawable> preload = Glide.with(TCApp.getInstance()).load(path).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).addListener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                log.i("preloadTclMainBackground().onLoadFailed() e : "+e+", model : "+model+", target : "+target+", isFirstResource : "+isFirstResource);
                GlideManager.getInstance().removeRequest(target, (String) model);
                return false;
            }
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                log.i("preloadTclMainBackground().onResourceReady() resource : "+resource+", model : "+model+", target : "+target+", dataSource : "+ dataSource+", isFirstResource : "+isFirstResource);
                return false;
            }
        });

        GlideManager.getInstance().addRequest(path, preload);
    }

    public void SetTCLMainBackground(String pName) {

        currentImgPath = pName;
        log.e("[SetTCLMainBackground] displayImgPath : " + displayImgPath);
        log.e("[SetTCLMainBackground] currentImgPath : " + currentImgPath);
        log.e("[SetTCLMainBackground] queueImgPath : " + queueImgPath);

        // 현재 적용된 백그라운드와 같은지 비교
        if (displayImgPath != null && displayImgPath.equals(currentImgPath)) {
            // already displayed, nothing to do
        } else if (queueImgPath != null && queueImgPath.equals(currentImgPath)) {
            log.e("[SetTCLMainBackground] queueImgPath same currentImgPath");
            if (TCLbackgroundCallback != null) {
                // If the queued decode failed, the default image is shown and displayImgPath
                // points at the default path.
                if (queueImg != null) {
                    TCLbackgroundCallback.run(queueImg);
                    displayImgPath = queueImgPath;
                } else {
                    // 디폴트 패스로 움직임
                    TCLbackgroundCallback.run(defaultImg);
                    displayImgPath = defalutImgPath;
                }
            }
        } else {
            log.e("[SetTCLMainBackground] queueImgPath different currentImgPath");
            // Paths starting with "http" are handed to DownloadImageTask, with code 100 for the
            // current image here, 101 for the queue and 102 for the default. displayImgPath is not
            // updated on this branch.
            if (currentImgPath.startsWith("http")) {
                log.e("[SetTCLMainBackground] currentImgPath is download path");

                new DownloadImageTask(currentImgPath, 100).execute();
            } else {
                log.e("[SetTCLMainBackground] currentImgPath is file path");
                // decodeFile returns null on failure, and the blur passes null through, so the
                // default branch below handles unreadable files.
                currentImg = BitmapFactory.decodeFile(currentImgPath, GetTCLMainBitmapOption());
                currentImg = LoadingBlurBackground(currentImg);

                if (TCLbackgroundCallback != null) {
                    log.e("[SetTCLMainBackground] backgroundImg : "+ currentImg);
                    if (currentImg != null) {
                        TCLbackgroundCallback.run(currentImg);
                        displayImgPath = currentImgPath;
                    } else {
                        // 디폴트 패스로 움직임
                        TCLbackgroundCallback.run(defaultImg);
                        displayImgPath = defalutImgPath;
                    }
                }
            }
        }
    }

    public void SetDefaultTCLMainBackground(String pName) {
        defalutImgPath = pName;
        if (defalutImgPath.startsWith("http")) {
            log.e("[SetDefaultTCLMainBackground] defaultPath is download path");
            new DownloadImageTask(defalutImgPath, 102).execute();
        } else {
            log.e("[SetDefaultTCLMainBackground] defaultPath is file path");
            defaultImg = BitmapFactory.decodeFile(defalutImgPath, GetTCLMainBitmapOption());
            defaultImg = LoadingBlurBackground(defaultImg);
            log.e("[SetDefaultTCLMainBackground] defaultImg : "+ defaultImg);
        }
    }

    public void queueTCLMainBackground(String pName) {
        // A null name re-queues the current path.
        if (pName == null)
            pName = currentImgPath;
        // 현재 적용된 백그라운드와 같은지 비교
        if (displayImgPath != null && displayImgPath.equals(pName)) {
            log.e("[queueTCLMainBackground] displayImgPath same queuePath");
        } else {
            log.e("[queueTCLMainBackground] displayImgPath different queuePath");
            // For http paths queueImg is not changed here, yet queueImgPath is still set below.
            if (pName.startsWith("http")) {
                log.e("[queueTCLMainBackground] queuePath is download path");

                new DownloadImageTask(pName, 101).execute();
            } else {
                log.e("[queueTCLMainBackground] queuePath is file path");
                queueImg = BitmapFactory.decodeFile(pName, GetTCLMainBitmapOption());
                queueImg = LoadingBlurBackground(queueImg);
            }
            queueImgPath = pName;
        }
    }

    public void setSelectMenuColor(String path) {
        selectMenuColor = path;
    }

    public String getSelectMenuColor() {
        return selectMenuColor;
    }

    private Bitmap LoadingBackground(String pName) {
        Bitmap backgroundImg = null;
        try {
            backgroundImg = BitmapUtil.getDecodeFromFileOrg(pName);
        } catch (Exception e) {
            log.e("[LoadingBackground] " + e.getMessage());
            e.printStackTrace();
        }
        return backgroundImg;
    }

    /**
     * Returns null for null input or when blurring throws; never throws itself.
     */
    private Bitmap LoadingBlurBackground(Bitmap backgroundImg, boolean isTrans) {
        Bitmap blurBackgroundImg = null;
        try {
            if (backgroundImg != null) {
                if (isTrans) {
                    blurBackgroundImg = BitmapUtil.blurBitmapLegacy(backgroundImg);
                } else {
                    blurBackgroundImg = BitmapUtil.blurBitmap(backgroundImg);
                }
            }
        } catch (Exception e) {
            log.e("[LoadingBlurBackground] " + e.getMessage());
            e.printStackTrace();
        }
        return blurBackgroundImg;
    }

    private Bitmap LoadingBlurBackground(Bitmap backgroundImg) {
        return LoadingBlurBackground(backgroundImg, false);
    }

    public void StartRoomsModule() {
        log.print("[StartRoomsModule] Start");
        m_bSelectRooms = true;
        // In the isCCC case, command 18 is sent (logged as MC_ACTION_ROOM_BTN); otherwise the UI
        // is notified.
        if (isCCC()) {
            log.print("[StartRoomsModule] MC_ACTION_ROOM_BTN");
            ModuleCommandProc(18, null, null);
        } else {
            send2UI(109, 2);
        }
    }

    //
    // Moves to the next or previous device of the current room
    //
    private void StartDevice(boolean bNext) {
        // Cycles with wrap-around. With devices [A, B, C]: next from C gives A, and previous from
        // A gives C.
        List devices = mDBParser.getDevices(m_nRunRoomID);
        log.print("[StartDevice] Device Count:" + devices.size());
        // With zero or one device there is nothing to switch to.
        if (devices.size() <= 1)
            return;

        boolean bGoDev = false;
        int nDevID = -1;
        for (int i = 0; i < devices.size(); i++) {
            TC_CoreModel.Device pDeviceData = (TC_CoreModel.Device) devices.get(i);
            log.print("[StartDevice] pDeviceData.m_nDeviceID:" + pDeviceData.obj.id + " m_nRunDeviceID:" + m_nRealPrevDeviceID);
            // The position is found by m_nRealPrevDeviceID, not m_nRunDeviceID. If that id is not
            // in the list, nothing changes.
            if (m_nRealPrevDeviceID == pDeviceData.obj.id) {
                if (i == 0) {
                    if (bNext) {
                        if (i + 1 < devices.size()) {
                            TC_CoreModel.Device nextDeviceData = (TC_CoreModel.Device) devices.get(i + 1);
                            nDevID = nextDeviceData.obj.id;
                        }
                    } else {
                        TC_CoreModel.Device nextDeviceData = (TC_CoreModel.Device) devices.get(devices.size() - 1);
                        nDevID = nextDeviceData.obj.id;
                    }
                    bGoDev = true;
                } else if (i == devices.size() - 1) {
                    if (bNext) {
                        TC_CoreModel.Device nextDeviceData = (TC_CoreModel.Device) devices.get(0);
                        nDevID = nextDeviceData.obj.id;
                    } else {
                        if (i - 1 >= 0) {
                            TC_CoreModel.Device nextDeviceData = (TC_CoreModel.Device) devices.get(i - 1);
                            nDevID = nextDeviceData.obj.id;
                        }
                    }
                    bGoDev = true;
                } else {
                    if (bNext) {
                        if (i + 1 < devices.size()) {
                            TC_CoreModel.Device nextDeviceData = (TC_CoreModel.Device) devices.get(i + 1);
                            nDevID = nextDeviceData.obj.id;
                        }
                    } else {
                        if (i - 1 >= 0) {
                            TC_CoreModel.Device nextDeviceData = (TC_CoreModel.Device) devices.get(i - 1);
                            nDevID = nextDeviceData.obj.id;
                        }
                    }
                    bGoDev = true;
                }
            }
        }

        // A device id missing from the parser aborts without touching state.
        if (bGoDev && nDevID != -1) {
            TC_CoreModel.DeviceInfo deviceData = mDBParser.getDeviceData(m_nRunRoomID, nDevID);
            if (deviceData == null)
                return;
            m_nRunDeviceID = deviceData.id;
            // Both ids are set together so the next call starts from this device.
            m_nRealPrevDeviceID = m_nRunDeviceID;
            log.print("[StartDevice] LoadDevice DeviceID:" + nDevID);

            int nModuleID = getModuleFlag(deviceData);
            // The module is restarted only if the device maps to a valid module different from the
            // one running.
            if (nModuleID > 0 && nModuleID != m_nCurrModule) {
                RunModule(nModuleID, 0);
            }
        }
    }

    /**
     * Process update time(screen)
     */
    public boolean SetLocalTime() {
        TCTimeUtil.getInstance().onTimeTick();

        // Fallback delay used if reading the seconds throws.
        int nTimeUpdate = 30000;
        try {
            // Schedules the next tick at the top of the minute. For example, tm_sec 45 gives
            // (60-45)*1000 = 15000 ms, and tm_sec 0 gives 60000 ms.
            nTimeUpdate = (60 - TCTimeUtil.getInstance().struTime.tm_sec) * 1000;// msec
            log.print("[dijeon] time struTime.tm_sec : " + TCTimeUtil.getInstance().struTime.tm_sec);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Any value outside 1..60000 ms, such as tm_sec 60 giving 0, falls back to 30000.
            if (nTimeUpdate > 60000 || nTimeUpdate <= 0)
                nTimeUpdate = 30000;
            // Timer 14 is killed before being set, so only one update is ever pending.
            KillTimer(14);
            SetTimer(14, nTimeUpdate);
        }
        log.print("[dijeon] time msecLocalTimeUpdate : " + nTimeUpdate);
        return true;
    }

    //
    // Closes the BS socket on timeout unless a macro is still running
    //
    private void CheckBSSocket() {
        // While off-site with a button-state send pending and button state 1, the close counter is
        // restarted instead of closing.
        if (m_bOffSite && m_bSendBtnStat && m_byButtonState[0] == 1) {
            log.print("[CheckBSSocket] Continue wait.");
            SetCloseSocketCounter();
        } else if (IsWorkMacro() || m_bProcessingPowerOFF) {
            log.print("[CheckBSSocket] IsWorkMacro is true");
        } else {
            log.print("[CheckBSSocket] TCP Timeout and CloseBS()");

            // Busy, button-state and scene flags are cleared before closing, so no macro state
            // outlives the socket.
            m_bWaitEndAction = false;
            setFlagMacro(FlagMacro.BUSY_MACRO, false);
            setFlagMacro(FlagMacro.BUSY_MACRO_REMOTE, false);
            setFlagMacro(FlagMacro.SEND_BTN_STATE, false);
            setFlagMacro(FlagMacro.SCENE_ACTION, false);

            CloseBS();
        }
    }
}
