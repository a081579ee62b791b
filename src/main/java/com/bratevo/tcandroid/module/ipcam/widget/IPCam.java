/*
 * A custom View that shows frames from one network camera and reconnects when the connection
 * fails. update sets the host interface and builds a protocol object from the camera's stream type
 * (RTSP, HTTP MJPEG, or single HTTP JPEG otherwise), and start resumes it once the view has a
 * non-zero size. The protocol hands encoded frames to decode, which passes a decoded bitmap
 * through setImageBitmap into pushQueue; pushQueue keeps only the latest frame under a lock, and
 * onDraw reads that frame under the same lock and scales it to fit. A failed connection shows a
 * no-image cover and schedules a delayed message that pauses and restarts the protocol. update
 * must run before the view is sized or laid out, because those paths call the host interface.
 */
package com.bratevo.tcandroid.module.ipcam.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.module.ipcam.IPCamInterface;
import com.bratevo.tcandroid.module.ipcam.data.IPCamBitmap;
import com.bratevo.tcandroid.module.ipcam.data.IPCamProtocol;
import com.bratevo.tcandroid.module.ipcam.data.ProtocolHttpJpeg;
import com.bratevo.tcandroid.module.ipcam.data.ProtocolHttpMjpeg;
import com.bratevo.tcandroid.module.ipcam.data.ProtocolRtsp;
import com.bratevo.tcandroid.module.ipcam.data.Size;
import com.bratevo.tcandroid.utils.BitmapUtil;
import com.bratevo.tcandroid.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class IPCam extends View {

    /**
     * Milliseconds, as passed to sendEmptyMessageDelayed, between a failure and the next
     * reconnection attempt.
     */
    private static final long DELAY_RECONNECTION = 5000;
    private static final float FONT_SIZE = 30;

    /*
     * FPS rate for rendering one stream.
     */
    public static final int FPS_RENDER_SINGLE = 30;

    private static final Logger log = new Logger("IPCamView", Logger.Levels.DEBUG);
    private TCApp mApp;
    private IPCamInterface pMain;

    /**
     * Created in update and destroyed and nulled in stop; while it is null, getIndexDB returns -1
     * and start returns early.
     */
    private IPCamProtocol protocol;

    /*
     * Used to calculate rendering interval to limit maximum fps.
     */
    public long timeRecentRendered = 0;
    /**
     * decode compares the time since the last draw with this delay, but it only logs when the gap
     * is shorter and still processes the frame.
     */
    public long timeRenderDelay = 0;

    /**
     * Set on the first positive size, or by resetIPCamStatus. start requires it and stop clears
     * it.
     */
    private boolean bCreatedView = false;
    private boolean bPlaying = false;
    private boolean bLoading = false;
    private boolean isNoImage = true;

    /**
     * Chooses what onLayout does on a real layout change: show the cover, or push a black frame
     * and start. release sets it to false.
     */
    private boolean isNeedInitNoImage = true;

    /**
     * Guards lastBitmap between pushQueue, which may run on a protocol thread, and onDraw on the
     * UI thread.
     */
    private Lock mLock = new ReentrantLock();
    private IPCamBitmap lastBitmap;
    private IPCamBitmap recentBitmap = null;
    /**
     * Reused on every draw so that onDraw allocates nothing.
     */
    private Rect src = new Rect(0, 0, 0, 0);
    private Rect dest = new Rect(0, 0, 0, 0);

    private ReConnectionHandler mReConnectionHandler;
    private ArrayList<OnSizeChangedListener> mOnSizeChangedListeners;
    private Bitmap bitmapNoImage = null;
    private GestureDetector mGestureDetector;

    /**
     * Set from the layout bounds in onLayout and used by onDraw for fitting, so frames drawn
     * before the first layout are fitted to zero size.
     */
    public int ipCamWidth = 0;

    public int ipCamHeight = 0;

    private BitmapFactory.Options option = new BitmapFactory.Options();

    private int ipcamBitmap_width = -1;
    private int ipcamBitmap_height = -1;
    private IPCamBitmap ipCamBlackBGBitmap;// 업데이트되지 않을때 까만색 이미지를 뿌려준다.

    public IPCam(Context context) {
        this(context, null);
    }

    public IPCam(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The paint field's initializer runs before this body, so paint is already non-null when it is
     * configured here.
     */
    public IPCam(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        mApp = TCApp.getInstance();
        mReConnectionHandler = new ReConnectionHandler(this);
        mOnSizeChangedListeners = new ArrayList<OnSizeChangedListener>();

        // Image Decoding , for Memory Usage
        if (TCCore.MODEL.bIsURCModel) {
            // A sample size of 2 halves each dimension, so a 1280x720 frame decodes to 640x360 (a
            // quarter of the pixels), and RGB_565 stores 2 bytes per pixel instead of 4.
            option.inSampleSize = 2;
            option.inPreferredConfig = Bitmap.Config.RGB_565;
        } else {
            option.inSampleSize = 1;
        }
        option.inDither = false; // Disable Dithering mode
        option.inScaled = true;
        setBackgroundColor(Color.BLACK);
        // Loaded at full size here. onLayout later replaces it with a resized copy.
        bitmapNoImage = BitmapFactory.decodeResource(getResources(), R.drawable.nocam);

        mGestureDetector = new GestureDetector(context, new MyGestureDetector());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        log.print("onDetachedFromWindow() ");
        // Destroys the protocol when the view leaves the window, so a detached view stops
        // streaming.
        stop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true so the view keeps receiving the rest of the gesture; without the down event
        // the detector could not report taps.
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        log.print("[devtrace] ipcam onLayout (" + getIndexDB() + ")::onLayout changed : " + changed + ", left : " + left + " | " + right + " | " + top + " | " + bottom);
        ipCamWidth = right - left;
        ipCamHeight = bottom - top;
        if (changed == true) {
            if ((ipCamWidth != 0) && (ipCamHeight != 0)) {
                if (bitmapNoImage == null) {
                    bitmapNoImage = BitmapFactory.decodeResource(getResources(), R.drawable.nocam);
                }
                // The cover becomes a square a quarter of the view height on each side, so a
                // 480-pixel-high view gets 120x120. On later changes, the previously resized cover
                // is the source.
                bitmapNoImage = BitmapUtil.resizeBitmap(bitmapNoImage, ipCamHeight / 4, ipCamHeight / 4);
                if (isNeedInitNoImage == true) {
                    showCoverNoImage();
                }
                else {
                    // A 10x10 black frame. When isNoImage is false, onDraw scales it to the fitted
                    // area; otherwise it draws it unscaled at the centre.
                    Bitmap blackBgIcon = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
                    blackBgIcon.eraseColor(Color.BLACK);
                    ipCamBlackBGBitmap = new IPCamBitmap(blackBgIcon, getIndexDB(), 0);
                    pushQueue(ipCamBlackBGBitmap);
                    invalidate();
                    start();//이때 시작하자.
                }
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        log.print("IPCamView(" + getIndexDB() + ")::onSizeChanged called:w=" + w + ", h=" + h + ", oldw=" + oldw + ", oldh=" + oldh);
        // Only the first positive size starts playback, until stop clears the flag again.
        if ((bCreatedView == false) && (w > 0) && (h > 0)) {
            log.print("onSizeChanged will call resume()");
            bCreatedView = true;
            start();
        }
    }

    /**
     * Returns false when no frame has been pushed, when no black frame was ever created, or when
     * the current frame equals the latest black frame; the no-image cover counts as updated.
     */
    public boolean isUpdateImage() {
         if(lastBitmap == null){
            log.print("[devtrace] isUpdateImage lastBitmap == null");
            return false;
        }
        else if(ipCamBlackBGBitmap == null){
            log.print("[devtrace] isUpdateImage ipCamBlackBGBitmap == null");
            return false;
        } if(lastBitmap.equals(ipCamBlackBGBitmap)){
           log.print("[devtrace] isUpdateImage lastBitmap.equals(ipCamBlackBGBitmap)");
           return false;
       }
        log.print("[devtrace] isUpdateImage true");
        return true;
    }

    public void release() {
        // pause comes first because stop leaves bPlaying unchanged. stop also nulls the protocol,
        // so the black frame built below is tagged with index -1.
        pause();
        stop();
        isNeedInitNoImage = false;
        Bitmap blackBgIcon = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        blackBgIcon.eraseColor(Color.BLACK);
        ipCamBlackBGBitmap = new IPCamBitmap(blackBgIcon, getIndexDB(), 0);
        pushQueue(ipCamBlackBGBitmap);
        invalidate();
    }

    /**
     * Replaces ipCamBlackBGBitmap, so isUpdateImage compares against the newest black frame,
     * without stopping the protocol.
     */
    public void pushBlackBG(){
        Bitmap blackBgIcon = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        blackBgIcon.eraseColor(Color.BLACK);
        ipCamBlackBGBitmap = new IPCamBitmap(blackBgIcon, getIndexDB(), 0);
        pushQueue(ipCamBlackBGBitmap);
        invalidate();
    }

    public void isNeedInitNoImage(boolean isNeedInitNoImage) {
        this.isNeedInitNoImage = isNeedInitNoImage;
    }

    public void sizeChanged(final int w, final int h) {

        // Listeners are called on the UI thread through the host, so pMain must already be set by
        // update.
        pMain.SetUiRunnable(new Runnable() {
            @Override
            public void run() {
                if ((mOnSizeChangedListeners != null) && (mOnSizeChangedListeners.size() > 0)) {
                    for (OnSizeChangedListener listener : mOnSizeChangedListeners) {
                        listener.OnSizeChanged(w, h);
                    }
                }
            }
        });
    }

    public void registerListener(OnSizeChangedListener listener) {
        if (listener == null) {
            return;
        }

        // Null and duplicate listeners are ignored, so each listener is notified at most once per
        // size change.
        if (mOnSizeChangedListeners.contains(listener) == false) {
            log.e("registerListener Listener " + listener);
            mOnSizeChangedListeners.add(listener);
        }
    }

    public void unregisterListener(OnSizeChangedListener listener) {
        if (listener == null) {
            return;
        }
        log.e("unregisterListener Listener " + listener);
        mOnSizeChangedListeners.remove(listener);
    }

    /**
     * the handler class of this class to reconnect the disconnected IPCamera
     */
    private static class ReConnectionHandler extends Handler {

        /**
         * A weak reference, so a pending delayed message does not keep a discarded view alive; the
         * message is dropped once the view is collected.
         */
        private final WeakReference<IPCam> mIPCam;

        public ReConnectionHandler(IPCam v) {
            mIPCam = new WeakReference<IPCam>(v);
        }

        @Override
        public void handleMessage(Message msg) {

            IPCam mView = mIPCam.get();
            if (mView != null) {
                mView.handleMessage(msg);
            }
        }
    }

    /**
     * The reconnection retries only while the view is visible and the fragment is running,
     * otherwise it cancels pending attempts. pause comes before start because start returns early
     * while bPlaying is still true.
     */
    private void handleMessage(Message msg) {

        if ((getVisibility() == View.VISIBLE) && (pMain.isStopFragment() == false)) {
            log.print("reconnectionHandler processing");

            pause();
            start();
        } else {
            reconnectionStop();
        }
        return;

    }

    /**
     * This function will restart playing the IPCam
     */
    public void start() {
        log.print("IPCamView :camDbIndex:" + getIndexDB() + " startipcam() called");

        // A stopped fragment is handled as a failure: the cover is shown and a retry is scheduled,
        // which handleMessage cancels if the fragment is still stopped.
        if (pMain.isStopFragment()) {
            onConnectFailed();
            return;
        }

        // Set before the checks below, so it stays true if start returns early; only
        // onConnectSuccess and onConnectFailed clear it.
        bLoading = true;

        if (protocol == null) {
            log.print("startipcam failed : protocolCurrent is null");
            return;
        }
        if (isPlaying() == true) {
            log.e("startipcam: Already playing");
            return;
        }

        if (this.isCreatedView() == false) {
            log.print("startipcam camDbIndex:" + getIndexDB() + " !this.isCreatedView() so return");
            return;
        } else {
            log.print("startipcam camDbIndex:" + getIndexDB() + "  isCreatedView() OK!");
        }

        // Set before the URL check, so after an invalid URL the view still counts as playing, and
        // a later start returns until pause runs.
        bPlaying = true;

        if (protocol.isValidUrl() == true) {
            protocol.resume();
        } else {
            log.e("invalid URL");
            onConnectFailed();
        }
    }

    public void pause() {
        log.print("IPCamView camDbIndex:" + getIndexDB() + " stopipcam() called");

        // Does nothing when not playing. Unlike stop, it keeps the protocol so start can resume
        // it.
        if (isPlaying() == false) {
            log.e("stopipcam:: not playing");
            return;
        }

        bPlaying = false;

        if (protocol != null) {
            protocol.pause();
        }
    }

    /**
     * This function will stop playing the IPCam and change the IPCam status
     */
    public void stop() {
        log.print("IPCamView camDbIndex:" + getIndexDB() + " stop() called");

        // BEGIN: Stop reconnection handler
        reconnectionStop();
        // END: Stop reconnection handler

        // BEGIN: Remove the protocolCurrent
        if (protocol != null) {
            protocol.destroy();
            protocol = null;
        }
        // END: Remove the protocolCurrent

        bCreatedView = false;
    }

    /**
     * pMain is stored before any check, so it is set even when the camera data is missing; in that
     * case the previous protocol is kept.
     */
    public void update(IPCamInterface pMain, int indexAtCamData) {
        log.print("update()");
        this.pMain = pMain;
        ITCData.CCamData camData = pMain.getCamData(indexAtCamData);
        if (camData == null) {
            log.e("setCamInfo camData is null");// 워터마크 출력하고 백화면임.
            return;
        }

        if (camData.m_strStreamType == null) {
            log.e("IPCamView::setCam camData.m_strStreamType is null");
            return;
        }

        // Only the exact spellings match, so a value such as "Rtsp" falls through to the
        // single-JPEG protocol.
        if (camData.m_strStreamType.equals("RTSP") || camData.m_strStreamType.equals("rtsp")) {
            protocol = new ProtocolRtsp(pMain, this);
        } else if (camData.m_strStreamType.equals("HTTP") || camData.m_strStreamType.equals("http")) {
            protocol = new ProtocolHttpMjpeg(pMain, this);
        } else {
            protocol = new ProtocolHttpJpeg(pMain, this);
        }

        if (protocol != null) {
            // The frame rate is set through init before setCam hands over the camera data.
            protocol.init(IPCam.FPS_RENDER_SINGLE);
            protocol.setCam(camData, indexAtCamData);
        }
    }

    public boolean is3rdParty() {

        if (protocol == null) {
            return false;
        }

        // Only the RTSP protocol counts as third-party.
        if (protocol instanceof ProtocolRtsp) {
            return true;
        }
        return false;

    }

    public Size getSize() {
        return new Size(getWidth(), this.getHeight());
    }

    public String getConnectableUrl(ITCData.CCamData camData, int camDBIndex) {
        String LAN = null;

        // Takes the first non-null address in the order low, mid, high.
        if (camData.m_strLowAddrInfo != null) {
            LAN = camData.m_strLowAddrInfo;
        } else if (camData.m_strMidAddrInfo != null) {
            LAN = camData.m_strMidAddrInfo;
        } else if (camData.m_strHighAddrInfo != null) {
            LAN = camData.m_strHighAddrInfo;
        }

        if (LAN != null) {
            LAN = LAN.replace("HTTP://", "http://");
            LAN = LAN.replace("RTSP://", "rtsp://");
        }

        pMain.convertOffsiteUrl(LAN, camDBIndex);

        return LAN;
    }

    /**
     * get the index of the cam in the cam database
     */
    public int getIndexDB() {
        // -1 when there is no protocol. decode compares incoming indexes with this value, so no
        // frame matches after stop.
        if (protocol == null) {
            log.print("IPCamView::getIndexDB protocolCurrent is null");
            return -1;
        }

        return protocol.getIndexDB();

    }

    private Paint paint = new Paint();

    /**
     * IPCam Queue 저장
     *
     * @param ipcamBitmap
     */
    private void pushQueue(IPCamBitmap ipcamBitmap) {
        // The null input path unlocks explicitly because it runs before the try block. A
        // bitmap-less input leaves lastBitmap unchanged.
        mLock.lock();

        if (ipcamBitmap == null) {
            mLock.unlock();
            return;
        }

        try {
            if (ipcamBitmap.getBitmap() == null) {
                return;
            }

            // Only the newest frame is kept, so a frame that arrives before the previous one was
            // drawn replaces it.
            this.lastBitmap = ipcamBitmap;
        } finally {
            mLock.unlock();
        }
    }

    /*
     * Decodes the byte array that the Protocol class provides into a Bitmap.
     */
    public void decode(byte[] data, int indexDB, int index, int rcb_id) {
        long renderCheckTime;

        renderCheckTime = System.currentTimeMillis();

        // log if last rendered time is already too close to this request.
        if ((renderCheckTime - timeRecentRendered) < timeRenderDelay) {
            log.print("Skipping Render, current=" + renderCheckTime + "timeRecentRendered=" + timeRecentRendered + ", sequence=" + rcb_id);
        }

        // Frames tagged with another camera index are dropped, for example late frames after the
        // view switched cameras.
        if (getIndexDB() != indexDB) {
            log.print("Skipping Render, m_camDbIndex=" + getIndexDB() + "  index_db=" + indexDB);
            return;
        }

        Bitmap decodedBitmap = null;

        try {
            // AVOID FORCE CLOSE
            if (data == null) {
                return;
            }

            if (pMain.isActive(getIndexDB()) == false) {
                return;
            }

            // Decodes only the first index bytes, so the buffer may be longer than the frame.
            // decodeByteArray returns null for undecodable data, and setImageBitmap ignores null.
            decodedBitmap = BitmapFactory.decodeByteArray(data, 0, index, option);

            setImageBitmap(decodedBitmap, indexDB, rcb_id);
        } catch (OutOfMemoryError e) {
            log.e("decode() index_db : " + indexDB + " error : " + e);
        }
    }

    /**
     * this function will set the new bitmap to the view and let the UI to do
     * the reDraw of the view
     */
    public void setImageBitmap(Bitmap bm, int indexDB, int rcb_id) {

        if (pMain.isStopFragment()) {
            log.print("isStopFragment()");
            return;
        }

        // While a protocol exists but is paused, only the cover bitmap may pass.
        if ((protocol != null) && (isPlaying() == false) && (bm != bitmapNoImage)) {
            log.e("setImageBitmap: protocolCurrent is not playing");
            return;
        }

        if ((bm == null) || pMain.isStopFragment()) {
            log.print("setImageBitmap:return,  bm==null");// 영상 안올라옴... 테스트용 로그
            return;
        }

        if (indexDB == getIndexDB()) {
            // A real frame clears isNoImage, so onDraw fits it to the view instead of drawing it
            // unscaled.
            isNoImage = false;
            pushQueue(new IPCamBitmap(bm, indexDB, rcb_id));
            // Posted because the caller is usually the decoding thread, and invalidate is called
            // on the UI thread.
            post(new Runnable() {

                @Override
                public void run() {
                    invalidate();
                }
            });
        }
    }

    /**
     * This function will draw the image on the canvas if view provided by UI,
     * after the image fit with the view size, and this is called from the UI
     * thread, not IPCam thread after setImageBitmap.
     *
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {

        // The lock is held for the whole draw, so pushQueue waits and cannot swap the frame
        // mid-draw.
        mLock.lock();
        try {
            if ((lastBitmap == null) || (lastBitmap.getBitmap() == null)) {
                log.print("onDraw skipped, ipcamBitmap.getBitmap()==null");
                return;
            }

            // fit the image into the view, keeping its aspect ratio
            int dstWidth;
            int dstHeight;
            int dx;
            int dy;
            // These two cross-products compare aspect ratios without floats. For a 1280x720 frame
            // in a 640x480 view, viewRatio is 614400 and imageRatio is 460800, so the first branch
            // applies: width 640, height 460800/1280=360, dy=(480-360)/2=60.
            int viewRatio = lastBitmap.getWidth() * ipCamHeight;
            int imageRatio = ipCamWidth * lastBitmap.getHeight();

            if (viewRatio > imageRatio) {
                dstWidth = ipCamWidth;
                dx = 0;

                dstHeight = imageRatio / lastBitmap.getWidth();
                dy = (ipCamHeight - dstHeight) / 2;
            } else if (viewRatio < imageRatio) {
                dstHeight = ipCamHeight;
                dy = 0;

                // A 10x10 frame in a 640x480 view gives 4800 < 6400, so the height is 480, the
                // width is 4800/10=480, and dx=80.
                dstWidth = viewRatio / lastBitmap.getHeight();
                dx = (ipCamWidth - dstWidth) / 2;
            } else {
                dstWidth = ipCamWidth;
                dx = 0;
                dstHeight = ipCamHeight;
                dy = 0;
            }

            src.set(0, 0, lastBitmap.getWidth(), lastBitmap.getHeight());
            dest.set(dx, dy, dx + dstWidth, dy + dstHeight);
            try {
                // The cover, and any frame while isNoImage is set, keeps its own pixel size
                // centred: a 120x120 cover in 640x480 lands at (260,180).
                if ((lastBitmap.getBitmap().equals(bitmapNoImage)== true ) || isNoImage == true) {
                        // the no-image cover is drawn unscaled in the center
                        src.set(0, 0, lastBitmap.getWidth(), lastBitmap.getHeight());
                        dx = (ipCamWidth - lastBitmap.getWidth()) / 2;
                        dy = (ipCamHeight - lastBitmap.getHeight()) / 2;
                        dest.set(dx, dy, dx + lastBitmap.getWidth(), dy + lastBitmap.getHeight());
                        canvas.drawBitmap(lastBitmap.getBitmap(), src, dest, paint);
                } else {
                    canvas.drawBitmap(lastBitmap.getBitmap(), src, dest, paint);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            super.onDraw(canvas);

            // set recently rendered time for rendering_delay.
            timeRecentRendered = System.currentTimeMillis();

        } finally {
            mLock.unlock();
        }
    }

    public void showCoverNoImage() {
        log.print("showCoverNoImage, indexDB=" + getIndexDB());
        // The cover is tagged with the current index, and isNoImage is set so that onDraw centres
        // it unscaled until a real frame arrives.
        pushQueue(new IPCamBitmap(bitmapNoImage, getIndexDB(), 0));
        isNoImage = true;

        pMain.SetUiRunnable(new Runnable() {

            @Override
            public void run() {

                invalidate();
            }
        });
    }

    /**
     * This function will called after the IPCam loaded sucessfully
     */
    public void onConnectSuccess() {
        log.print("onConnectSuccess called");

        bLoading = false;
        // A successful connection cancels any pending retry, so the failure loop ends here.
        reconnectionStop();

        if (pMain.isStopFragment()) {
            log.print("error return: isStopFragment");
            return;
        }
    }

    /**
     * This function will be called when the IPCam fail to connect
     */
    public void onConnectFailed() {

        // With a retry scheduled on each failure, the loop of onConnectFailed, a delayed message,
        // then pause/start repeats every five seconds until success, invisibility or a stopped
        // fragment.
        log.print("IPCamView::onConnectFailed idCam=" + getId());

        bLoading = false;

        showCoverNoImage();

        // Reconnection
        reconnectionStart();
    }

    public void onException() {
    }

    /*
     * ######################## ######################## # Util Methods. # ########################
     * ########################
     */
    private boolean isCreatedView() {
        return bCreatedView;
    }

    public boolean isLoading() {
        return bLoading;
    }

    private boolean isPlaying() {
        return bPlaying;
    }

    /*
     * ############################### ############################### # Reconnection Handler # ###############################
     * ###############################
     */

    /**
     * This function schedules a reconnection attempt after the reconnection delay
     */
    public void reconnectionStart() {
        // Removing first means hasMessages is then false and a message is always sent, so each
        // call restarts the full five-second countdown.
        reconnectionStop();
        if (mReConnectionHandler.hasMessages(0) == false) {
            mReConnectionHandler.sendEmptyMessageDelayed(0, DELAY_RECONNECTION);
        }
    }

    void reconnectionStop() {
        mReConnectionHandler.removeMessages(0);
    }

    public void resetIPCamStatus() {
        // Forces the created flag so start can proceed after stop cleared it; start still returns
        // early if no protocol has been set since stop.
        bCreatedView = true;
        start();
    }

    /**
     * Treats a touch on an edge pixel as a proximity touch: in landscape, x at or beyond the app
     * width minus one and y at or below zero, so with a 1920 width, x≥1919 and y≤0. getX and getY
     * are relative to this view, while the bounds are the app's dimensions.
     */
    private boolean isProximityTouch(MotionEvent event) {
        boolean isProximity = false;

        int pointX = (int) event.getX();
        int pointY = (int) event.getY();
        log.print("[IPCam] " + event.getAction() + " | " + pointX + ", " + pointY + " | " + TCApp.getWidth() + ", " + TCApp.getHeight());
        if (TCApp.isOrientationLandscape()) {
            if ((TCApp.getWidth() - 1 <= pointX) && (pointY <= 0)) {
                isProximity = true;
            }
        } else {
            // && binds tighter than ||, so the second alternative is the exact origin (0,0).
            if (((TCApp.getWidth() - 1 <= pointX) && (TCApp.getHeight() - 1 <= pointY)) || (pointX == 0) && (pointY == 0)) {
                isProximity = true;
            }
        }

        return isProximity;
    }


    /**
     * the interface class for the SizeChangedListener
     */
    public interface OnSizeChangedListener {

        void OnSizeChanged(int w, int h);
    }

    public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            log.print("onFling");
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {

            log.print("onDoubleTap");

            // A double tap is forwarded only when it is not a proximity touch, whereas a confirmed
            // single tap is always forwarded.
            if (isProximityTouch(event) == false) {
                pMain.onDoubleTapIPCamView(getIndexDB());
            }
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent event) {
            return super.onDoubleTapEvent(event);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {

            log.print("onSingleTapConfirmed");

            pMain.onSingleTapIPCamView(getIndexDB());

            return super.onSingleTapConfirmed(event);
        }
    }

}
