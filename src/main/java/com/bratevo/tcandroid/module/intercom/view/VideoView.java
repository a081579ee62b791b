/*
 * Displays a live H.264 stream. Callers append encoded frames with addVideoFrame. Once the
 * TextureView's surface is available, a VideoViewer thread takes frames from the head of the
 * shared list and feeds them to a MediaCodec decoder that renders straight onto that surface,
 * removing each frame once it is queued. On a sequence gap, a backlog over 14 frames or a decoder
 * stall, the thread drops frames back to the newest I-frame, and after a stall it also rebuilds
 * the codec. UI work goes through a main-looper Handler, and destroying the surface interrupts the
 * thread, which then releases the codec and surface.
 */
package com.bratevo.tcandroid.module.intercom.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.module.intercom.codec.CodecHelper;
import com.bratevo.tcandroid.module.intercom.manager.IntercomManager;
import com.bratevo.tcandroid.module.intercom.rtsp.client.model.AVFrame;
import com.bratevo.tcandroid.utils.Logger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoView extends TextureView implements TextureView.SurfaceTextureListener {
    private final String TAG = getClass().getSimpleName();
    private final Logger log = new Logger(TAG, Logger.Levels.DEBUG);

    /**
     * Frames waiting to be decoded, oldest at index 0. Collections.synchronizedList locks on the
     * list itself, so the synchronized(mAVFrames) blocks below make check-then-act steps atomic
     * against other callers.
     */
    private final List<AVFrame> mAVFrames;

    /**
     * Message codes for mHandler; handleMessage handles both on the main thread.
     */
    private final int MSG_ORIENTATION_CHANGED = 100;
    private final int MSG_REMOVE_VIEW_FROM_PARENT = 200;

    private VideoViewer _thread;
    /**
     * Size given to the decoder format. The VideoViewer constructor can lower it to 320x240, and
     * because these are view fields, the lower size stays for any later VideoViewer of this view.
     */
    private int width = 640;
    private int height = 480;

    private OnOrientationChangedListener mListener;

    private Handler mHandler = new MyHandler(this);

    /**
     * Runs on the main looper and holds the view only weakly, so queued messages do not keep a
     * discarded view reachable; a message arriving after the view is collected is dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<VideoView> mRefs;

        MyHandler(VideoView view) {
            super(Looper.getMainLooper());
            mRefs = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            VideoView view = mRefs.get();
            if (view != null) {
                view.handleMessage(msg);
            }
        }
    }

    /**
     * Decoder loop thread; one is started per available surface, and it owns that Surface,
     * releasing it when run ends.
     */
    class VideoViewer extends Thread {
        /**
         * Wall-clock times of the last accepted input buffer and last released output buffer; 0
         * means none since the codec was started, which keeps the stall check from firing.
         */
        private long mLastDequeueInputBufferTime = 0l;
        private long mLastDequeueOutputBufferTime = 0l;
        /**
         * Set after a stall reset; while true, the loop only discards frames up to the newest
         * I-frame.
         */
        private boolean mForceDropFrame = false;
        private final String codec = "video/avc";
        private Surface _surface;
        private MediaCodec mediaCodec;
        MediaCodec.BufferInfo info;
        private VideoView _panel;
        public VideoViewer(Surface surface, VideoView panel) {
            this._surface = surface;
            this._panel = panel;
            // Network type 1 on either side selects 320x240; any other value keeps the current
            // size.
            if (TCCore.MODEL.mNetType == 1
                    || IntercomManager.getInstance().getOtherSideNetwork() == 1 ) {
                log.d("low bit rate");
                width = 320;
                height = 240;
            }
        }

        /**
         * Creates and starts a fresh decoder bound to _surface so output is rendered there, and
         * zeroes both stall timestamps for the new codec. run calls it lazily whenever mediaCodec
         * is null.
         */
        private void initCodec() {
            log.I("Decoding initialized.");
            log.i("initCodec()");
            try {
                mediaCodec = MediaCodec.createDecoderByType(codec);
            } catch (IOException e) {
                log.printStackTrace(e);
            }
            MediaFormat mediaformat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);

            mediaCodec.configure(mediaformat, _surface, null, 0);
            mediaCodec.start();

            info = new MediaCodec.BufferInfo();
            mLastDequeueInputBufferTime = 0l;
            mLastDequeueOutputBufferTime = 0l;
        }

        /**
         * Discards queued frames older than the newest I-frame but keeps SPS and PPS frames, so
         * decoding can restart at that I-frame. Returns false and removes nothing when no I-frame
         * is queued.
         */
        private boolean removeFrames() {
            int lastIIndex = -1;
            // Scan from the tail so the newest I-frame wins; null entries are skipped.
            for (int i = mAVFrames.size() - 1; i > -1; i--) {
                AVFrame AVFrame = mAVFrames.get(i);
                if (AVFrame == null) {
                    log.i("removeFrames() AVFrame is null.");
                    continue;
                }
                if (CodecHelper.isIFrame(AVFrame.getData())) {
                    lastIIndex = i;
                    break;
                }
            }
            if (lastIIndex != -1) {
                int parameterSetsIndex = 0;
                // Runs lastIIndex times. Each pass either keeps one SPS/PPS frame and advances
                // parameterSetsIndex, or removes the frame at that index, which shifts the rest
                // down, so the index stays. Example: [SPS, PPS, P, P, I] gives lastIIndex 4; the
                // passes keep SPS, keep PPS, remove P, remove P, leaving [SPS, PPS, I].
                for (int j = 0; j < lastIIndex; j++) {
                    log.i("removeFrames() Last I-Frame parameterSetsIndex : " + parameterSetsIndex);
                    byte[] data = mAVFrames.get(parameterSetsIndex).getData();
                    if (CodecHelper.isSPS(data) || CodecHelper.isPPS(data)) {
                        parameterSetsIndex++;
                        continue;
                    }
                    log.i("removeFrames() Last I-Frame index : " + lastIIndex + ", remove i : " + j + ", hex : " + CodecHelper.byteArrayToHexString(data));
                    removeVideoFrame(parameterSetsIndex);
                }
                // An I-frame already at the head also returns true with nothing removed.
                return true;
            }
            log.i("removeFrames() no I-Frame. index : " + lastIIndex);
            return false;
        }

        @Override
        public void run() {
            long lastFrameTime               = System.currentTimeMillis();
            // -1 means no frame has been queued yet or frames were just dropped, which skips the
            // gap check for the next frame. newFormat stays false until the codec reports an
            // output format.
            int lastSequenceNumber = -1;
            boolean newFormat                = false;
            while (!Thread.currentThread().isInterrupted()) {
                // Checked on every pass, so the thread also ends when the intercom stops without
                // an interrupt.
                if (!IntercomManager.getInstance().isIntercomActive()) {
                    log.d("VideoView intercom inactive .....");
                    break;
                }

                // Empty queue: poll again after 10 ms. Re-interrupting after a caught
                // InterruptedException keeps the flag set, so the while condition ends the loop.
                if (mAVFrames.size() <= 0) {
                    try {
                        sleep(10l);
                    } catch (InterruptedException e) {
                        log.printStackTrace(e);
                        Thread.currentThread().interrupt();
                    }
                    continue;
                }

                AVFrame AVFrame = mAVFrames.get(0);
                if (AVFrame == null) {
                    log.i("AVFrame is null.");
                    removeVideoFrame(0);
                    try {
                        sleep(10l);
                    } catch (InterruptedException e) {
                        log.printStackTrace(e);
                        Thread.currentThread().interrupt();
                    }
                    continue;
                }

                //判断丢包，需移除 后续B、P帧数据
                if (lastSequenceNumber != -1 && ((lastSequenceNumber + 1) & 0x0000FFFF) != AVFrame.getFirstSequenceNumber()) {
                    // Sequence numbers are 16-bit and wrap: after 65535 the expected next value is
                    // 0. If no I-frame is queued yet, lastSequenceNumber is kept, so this branch
                    // repeats every 10 ms until one arrives and the older frames are discarded.
                    log.i("Frame sequence error. lastSequenceNumber : " + lastSequenceNumber + ", AVFrame.getFirstSequenceNumber() : " + AVFrame.getFirstSequenceNumber());
                    if (removeFrames()) {
                        log.i("Frame removed.");
                        lastSequenceNumber = -1;
                    }
                    try {
                        sleep(10l);
                    } catch (InterruptedException e) {
                        log.printStackTrace(e);
                        Thread.currentThread().interrupt();
                    }
                    continue;
                }

                // More than 14 queued frames means decoding has fallen behind, so skip ahead to
                // the newest I-frame, then re-read the head because removeFrames may have changed
                // it.
                if (mAVFrames.size() > 14) {
                    log.i("Buffer is too large. Remove buffer. buffer size : " + mAVFrames.size());
                    if (removeFrames()) {
                        log.i("Frame removed.");
                        lastSequenceNumber = -1;
                    }
                    AVFrame = mAVFrames.get(0);
                    if (AVFrame == null) {
                        log.i("AVFrame is null.");
                        removeVideoFrame(0);
                        try {
                            sleep(10l);
                        } catch (InterruptedException e) {
                            log.printStackTrace(e);
                            Thread.currentThread().interrupt();
                        }
                        continue;
                    }
                }

                // Stays set until an I-frame is queued, so after a stall nothing is decoded until
                // the rebuilt codec can start from an I-frame.
                if (mForceDropFrame) {
                    log.I("Force drop frame. Remove buffer. buffer size : " + mAVFrames.size());
                    if (removeFrames()) {
                        log.I("Force frame removed.");
                        mForceDropFrame = false;
                        lastSequenceNumber = -1;
                    }
                    try {
                        sleep(10l);
                    } catch (InterruptedException e) {
                        log.printStackTrace(e);
                        Thread.currentThread().interrupt();
                    }
                    continue;
                }

                // Stall check at 5000 ms: the last output came at least 5 s after the last input,
                // or at least 5 s have passed since the last input was accepted. This is reached
                // only with a frame queued, so a 5 s pause in incoming frames also resets the
                // codec on the next frame.
                if ((mLastDequeueInputBufferTime > 0 && mLastDequeueOutputBufferTime > 0
                        && (mLastDequeueOutputBufferTime - mLastDequeueInputBufferTime) >= 5000)
                        ||
                        (mLastDequeueInputBufferTime > 0
                                && (System.currentTimeMillis() - mLastDequeueInputBufferTime) >= 5000)) {
                    log.I("Decoding is too long time.");
                    // Release nulls the codec and zeroes both timestamps so this check does not
                    // fire again; initCodec rebuilds it once the forced drop has found an I-frame.
                    releaseCodec();
                    mForceDropFrame = true;
                    try {
                        sleep(10l);
                    } catch (InterruptedException e) {
                        log.printStackTrace(e);
                        Thread.currentThread().interrupt();
                    }
                    continue;
                }

                if (mediaCodec == null) {
                    initCodec();
                }

                // Waits up to 66000 microseconds (66 ms) for an input buffer; on timeout the frame
                // stays at the head and is retried on the next pass.
                int inIndex = mediaCodec.dequeueInputBuffer(66000l);
                if (inIndex >= 0) {
                    mLastDequeueInputBufferTime = System.currentTimeMillis();
                    ByteBuffer buffer = mediaCodec.getInputBuffers()[inIndex];
                    buffer.clear();

                    buffer.put(AVFrame.getData());

                    // Presentation time and flags are both 0. The frame leaves the queue only
                    // after it was queued, removed by object rather than by index 0.
                    mediaCodec.queueInputBuffer(inIndex, 0, AVFrame.getDataLength(), 0, 0);

                    // The next frame's first sequence number is checked against this frame's last
                    // one.
                    lastSequenceNumber = AVFrame.getLastSequenceNumber();
                    removeVideoFrame(AVFrame);
                }

                if (!IntercomManager.getInstance().isIntercomActive()) {
                    log.d("VideoView intercom inactive ..... 2");
                    break;
                }

                // Non-blocking poll, so at most one output buffer is handled per pass.
                int outIndex = mediaCodec.dequeueOutputBuffer(info, 0);
                switch (outIndex) {
                    case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                        log.d("INFO_OUTPUT_BUFFERS_CHANGED");
                        mediaCodec.getOutputBuffers();
                        break;

                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                        log.d("INFO_OUTPUT_FORMAT_CHANGED format : " + mediaCodec.getOutputFormat());
                        MediaFormat format = mediaCodec.getOutputFormat();
                        // Posted to the main thread, where handleMessage passes the other side's
                        // orientation and model to the listener.
                        mHandler.sendEmptyMessage(MSG_ORIENTATION_CHANGED);
                        newFormat = true;
                        break;

                    case MediaCodec.INFO_TRY_AGAIN_LATER:
                        break;

                    default:
                        if (outIndex >= 0) {
                            mLastDequeueOutputBufferTime = System.currentTimeMillis();
                            // Renders to the surface only once a format change has been seen;
                            // earlier buffers are returned unrendered.
                            mediaCodec.releaseOutputBuffer(outIndex, newFormat);
                            long now = System.currentTimeMillis();
                        }
                        break;
                }

                // info holds the flags of the most recently dequeued output buffer; end of stream
                // ends the loop.
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    log.d("OutputBuffer BUFFER_FLAG_END_OF_STREAM");
                    break;
                }
            }
            // Both break and interrupt exits reach here, releasing the codec and the Surface
            // created for this thread.
            log.d("mediaCodec Stop");
            releaseCodec();
            _surface.release();
        }

        /**
         * Does nothing when no codec exists, so it can run after a stall release and again at loop
         * end.
         */
        private void releaseCodec() {
            log.i("releaseCodec()");
            if (mediaCodec != null) {
                mediaCodec.stop();
                mediaCodec.release();
                mediaCodec = null;
                mLastDequeueInputBufferTime = 0l;
                mLastDequeueOutputBufferTime = 0l;
            }
        }
    }

    /**
     * The view listens to its own SurfaceTexture, so the decoder thread starts only once a surface
     * exists.
     */
    public VideoView(Context context) {
        super(context);
        mAVFrames = Collections.synchronizedList(new ArrayList<AVFrame>());
        this.setSurfaceTextureListener(this);
        log.d("onSurfaceTextureAvailable -- VideoView constructer");
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        log.d("onSurfaceTextureAvailable");
        // A new Surface and decoder thread per available texture; the thread releases the Surface
        // when it ends.
        Surface s = new Surface(this.getSurfaceTexture());
        _thread = new VideoViewer(s, this);
        _thread.start();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        log.d("onSurfaceTextureDestroyed() ");
        // The interrupt stops the loop at its next check, and the join waits at most 3 s before
        // returning. Returning true lets the TextureView release the SurfaceTexture itself.
        _thread.interrupt();
        try {
            _thread.join(3000l);
        } catch (InterruptedException e) {
            log.d("onSurfaceTextureDestroyed Thread Join Error");
        }
        log.d("onSurfaceTextureDestroyed() joined ");
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        log.d("onSurfaceTextureSizeChanged() width : " + width + ", height : " + height);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Producer side appends to the tail; the decoder consumes from index 0.
     */
    public void addVideoFrame(AVFrame avFrame) {
        synchronized (mAVFrames) {
            mAVFrames.add(avFrame);
        }
    }

    /**
     * Out-of-range indexes are ignored. The size check and removal run under the list's lock so
     * nothing changes in between.
     */
    public void removeVideoFrame(int index) {
        synchronized (mAVFrames) {
            if (mAVFrames.size() > index) {
                mAVFrames.remove(index);
            }
        }
    }

    public void removeVideoFrame(AVFrame avFrame) {
        synchronized (mAVFrames) {
            mAVFrames.remove(avFrame);
        }
    }

    /**
     * Drops every queued frame; a running decoder then waits in its empty-queue poll.
     */
    public void clearVideoFrame() {
        synchronized (mAVFrames) {
            mAVFrames.clear();
        }
    }

    public void setOnOrientationChangedListener(OnOrientationChangedListener listener) {
        this.mListener= listener;
    }

    /**
     * Receives the other side's orientation and model after the decoder reports a new output
     * format.
     */
    public interface OnOrientationChangedListener {
        void onChanged(String orient, int model);
    }

    /**
     * View hierarchy changes are made on the main thread. From any other thread this posts
     * MSG_REMOVE_VIEW_FROM_PARENT, whose handler calls back here on the main thread. Nothing
     * happens when the parent is not a ViewGroup.
     */
    public void removeViewFromParent() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            log.d("removeViewFromParent parent: " + getParent());
            if (getParent() instanceof  ViewGroup) {
                log.d("removeViewFromParent");
                ((ViewGroup)getParent()).removeView(this);
            }
        } else {
            mHandler.sendEmptyMessage(MSG_REMOVE_VIEW_FROM_PARENT);
        }
    }

    /**
     * Runs on the main thread via MyHandler. The listener is called only when the other side's
     * orientation is known and a listener is set.
     */
    private void handleMessage(Message message) {
        if (message.what == MSG_ORIENTATION_CHANGED) {
            String orient = IntercomManager.getInstance().getOtherSideOrient();
            int model = IntercomManager.getInstance().getOtherSideModel();
            log.d("handleMessage orientation changed orientation: " + orient + ", model: " + model);
            if (orient != null && mListener != null) {
                mListener.onChanged(orient, model);
            }
        } else if (message.what == MSG_REMOVE_VIEW_FROM_PARENT) {
            log.d("handleMessage remove from parent: " + getParent());
            removeViewFromParent();
        }
    }

}
