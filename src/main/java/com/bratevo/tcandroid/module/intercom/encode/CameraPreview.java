/*
 * Captures camera preview frames, converts them from YV12 to planar YUV 4:2:0, halves their size
 * when a lower resolution was chosen, encodes them to H.264 with MediaCodec and hands each encoded
 * unit to a VideoRTPPacketSender. The surface callbacks drive the life cycle. surfaceCreated opens
 * and configures the shared camera and starts an EncoderThread, surfaceChanged starts the preview,
 * and surfaceDestroyed quits the encoder looper and releases the camera. Frames arrive in
 * onPreviewFrame, are rate-limited and posted to the encoder thread's handler, which encodes each
 * one and then returns its byte array to the camera's callback-buffer pool. The codec is created
 * lazily on the encoder thread and torn down when the intercom goes inactive, when encoding
 * stalls, or when the looper ends.
 */
package com.bratevo.tcandroid.module.intercom.encode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.module.intercom.codec.CodecHelper;
import com.bratevo.tcandroid.module.intercom.manager.IntercomManager;
import com.bratevo.tcandroid.module.intercom.manager.SessionManager;
import com.bratevo.tcandroid.module.intercom.rtsp.server.VideoRTPPacketSender;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.utils.StorageHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Serves both as the preview display surface and as the camera data listener that startVideo
 * registers with TCApp.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback, TCApp.CameraDataListener {

    private final String TAG = this.getClass().getSimpleName();
    private final Logger log = new Logger(TAG, Logger.Levels.DEBUG);

    private SessionManager sessionManager = null;
    /**
     * Scratch space for one quarter-size chroma plane used by YV12toYUV420Planar; it is allocated
     * on first use and sized for the dimensions of that first call.
     */
    private byte[] temp = null;
    private VideoRTPPacketSender rtpVideoPacket = null;

    private String codecName = "video/avc";
    /**
     * Encoder output settings; initLowQuality may lower them in the constructor, before
     * EncoderThread and the codec read them.
     */
    private int mWidth = 640;
    private int mHeight = 480;
    /**
     * The camera preview size is fixed; when mWidth differs from it, frames are downscaled before
     * encoding.
     */
    private final int mCameraWidth = 640;
    private final int mCameraHeight = 480;
    private int mBitRate = 400000;
    private int FRAME_RATE = 15;
    private int IFRAME_INTERVAL = 1;

    /**
     * Codec buffer arrays fetched in initCodec; the output array is fetched again on each encode()
     * call and on INFO_OUTPUT_BUFFERS_CHANGED.
     */
    private ByteBuffer[] mInputBuffers = null;
    private ByteBuffer[] mOutputBuffers = null;

    /**
     * Message code for frames posted to the encoder thread's handler.
     */
    private final int VIDEO_ENCODER = 100;
    /**
     * Last SPS and PPS seen in encoder output, prepended to I-frames that arrive without them.
     */
    private byte[] mSPS;
    private byte[] mPPS;

    private MediaCodec mediaCodec;

    private SurfaceHolder videoCaptureViewHolder;
    private Camera mCamera = null;
    Context context = null;

    int frameCount = 0;
    long prevTime = 0;

    long beforeTime = 0;
    long startTime = 0;

    private EncoderThread encoderThread = null;

    private boolean FILE_SAVE = false;
    private File file = null;
    private FileOutputStream fileOutputStream = null;

    /**
     * Wall-clock times of the last successful input and output dequeue; encode() uses them to
     * detect a stalled codec, and 0 means no dequeue since the codec was created.
     */
    private long mLastDequeueInputBufferTime = 0;
    private long mLastDequeueOutputBufferTime = 0;
    /**
     * Time the last frame was handed to the encoder, used to cap the posting rate at FRAME_RATE.
     */
    long mLastPreviewFrameTime = 0;

    public CameraPreview(Context context, SessionManager sessionManager) {
        super(context);
        log.d("[Intercom][CameraPreview]  CameraPreview() create s");
        this.sessionManager = sessionManager;

        rtpVideoPacket = new VideoRTPPacketSender(sessionManager);
        this.context = context;
        videoCaptureViewHolder = getHolder();
        // The push-buffer type lets the camera feed preview frames into this surface; the callback
        // added next drives the camera and encoder life cycle.
        videoCaptureViewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        videoCaptureViewHolder.addCallback(this);
        // Runs before any EncoderThread exists, so the thread's scaled buffer is sized for any
        // lowered resolution.
        initLowQuality();
        log.d("[Intercom][CameraPreview]  CameraPreview() create e -(" + this.getWidth() + "," + this.getHeight() + ")");
    }

    /**
     * Creates and starts an H.264 encoder for mWidth x mHeight with planar YUV input, the layout
     * YV12toYUV420Planar produces; encode() calls it lazily on the encoder thread.
     */
    private void initCodec() {
        log.I("Encoding initialized.");
        log.d("[Intercom][CameraPreview] initCodec()");
        try {
            mediaCodec = MediaCodec.createEncoderByType(codecName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        MediaFormat format = MediaFormat.createVideoFormat(codecName, mWidth, mHeight);

        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);

        log.d("[Intercom][CameraPreview] mBitRate = " + mBitRate);

        format.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        // The I-frame interval is in seconds, so with the value 1 a key frame is requested about
        // once per second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);

        mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

        mediaCodec.start();
        // Input buffers are fetched once here and indexed by the result of dequeueInputBuffer in
        // encode().
        mInputBuffers = mediaCodec.getInputBuffers();
        mOutputBuffers = mediaCodec.getOutputBuffers();

        // Resets the stall timers so the new codec is not treated as stalled straight away.
        mLastDequeueInputBufferTime = 0;
        mLastDequeueOutputBufferTime = 0;

        // Raw encoded output is written to a file only when FILE_SAVE is set.
        if (FILE_SAVE) {
            log.d("[Intercom][CameraPreview] PATH =  " + StorageHelper.getExternalFilesDir() + "/interCom.h264");
            file = new File(StorageHelper.getExternalFilesDir() + "/interCom.h264");
            if (null != file && !file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                fileOutputStream = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Drops to 320x240 at 150 kbps when this device's network type or the far side's reported
     * network is 1; otherwise keeps 640x480 at 400 kbps. Both cases use 15 fps with a one-second
     * I-frame interval.
     */
    private void initLowQuality() {
        if (1 == TCCore.MODEL.mNetType
                || IntercomManager.getInstance().getOtherSideNetwork() == 1) {
            log.d("[Intercom][CameraPreview] low bit rate");
            mBitRate = 150000;
            mWidth = 320;
            mHeight = 240;
            FRAME_RATE = 15;
            IFRAME_INTERVAL = 1;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        log.d("[Intercom][CameraPreview] surfaceCreated() - start");
        try {
            // A true result means the camera and encoder thread are running, so no placeholder is
            // drawn.
            if (startVideo())
                return;

            Canvas c = null;
            boolean bFlag = false;
            // Otherwise draws a "No Image" placeholder, retrying lockCanvas up to three times one
            // second apart while it returns null; the loop ends after the first canvas is drawn or
            // after the third attempt.
            for (int i = 0; i < 3; i++) {
                c = holder.lockCanvas(null);
                if (null != c) {
                    try {
                        Paint paint = new Paint();
                        paint.setColor(Color.BLACK);
                        c.drawRect(0, 0, 174, 126,
                                paint);

                        paint.setStyle(Paint.Style.STROKE);
                        paint.setColor(Color.argb(255, 105, 105, 105));

                        c.drawRect(0, 0, 174, 126,
                                paint);

                        paint.setColor(Color.WHITE);

                        paint.setTextSize(18);
                        c.drawText("No Image", 51, 71, paint);

                        holder.unlockCanvasAndPost(c);
                    } catch (Exception e) {
                        // The canvas is posted back even when drawing throws, or the surface would
                        // stay locked.
                        holder.unlockCanvasAndPost(c);
                    }
                    bFlag = true;
                }
                if (bFlag || i == 2) {
                    break;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            log.printStackTrace(e);
        } finally {
            log.d("[Intercom][CameraPreview] surfaceCreated() - end");
        }

        log.d("[Intercom][CameraPreview] surfaceCreated e -(" + this.getWidth() + "," + this.getHeight() + ")");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        log.d("[Intercom][CameraPreview] surfaceChanged() - start");
        // There is nothing to preview when startVideo failed to obtain a camera.
        if (null == mCamera) {
            log.d("[Intercom][CameraPreview] camera is null ....");
            return;
        }

        log.d("[Intercom][CameraPreview] surfaceChanged() mCamera.startPreview() - s");
        mCamera.startPreview();
        log.d("[Intercom][CameraPreview] surfaceChanged() mCamera.startPreview() - e");

        log.d("[Intercom][CameraPreview] surfaceChanged e -(" + this.getWidth() + "," + this.getHeight() + ")");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        log.d("[Intercom][CameraPreview] surfaceDestroyed() - start");
        // Quitting the looper lets EncoderThread.run() leave Looper.loop() and release the codec
        // on its own thread; clearing the reference makes onPreviewFrame stop posting frames.
        if (null != encoderThread) {
            if (null != encoderThread.handler) {
                encoderThread.handler.getLooper().quit();
            }
            encoderThread = null;
        }

        try {
            releaseCamera();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            log.d("[Intercom][CameraPreview] surfaceDestroyed() - end");
        }
    }

    /**
     * Returns the first front-facing camera, or else the last camera enumerated, because index and
     * facing are overwritten on each pass that finds no front camera. Example: two back cameras
     * give index 1. Returns null when there are no cameras or when Camera.open throws.
     */
    public Camera openFrontFacingCameraGingerbread() {
        int cameraCount = 0;
        Camera cam = null;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

        cameraCount = Camera.getNumberOfCameras();
        log.d("[Intercom][CameraPreview]  openFrontFacingCameraGingerbread() - 1 count =" + cameraCount);
        int index = -1;
        int facing = Camera.CameraInfo.CAMERA_FACING_FRONT;

        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                index = camIdx;
                facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
                break;
            }
            facing = cameraInfo.facing;
            index = camIdx;
        }

        if (index == -1) {
            log.e("[Intercom][CameraPreview]  openFrontFacingCameraGingerbread() - no valid camera");
            return null;
        }

        try {
            log.d("[Intercom][CameraPreview]  openFrontFacingCameraGingerbread() - try to open index=" + index + (facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? " front" : " back"));
            cam = Camera.open(index);
            log.d("[Intercom][CameraPreview]  openFrontFacingCameraGingerbread() - success to open");
        } catch (RuntimeException e) {
            log.d("[Intercom][CameraPreview]  Camera failed to open:" + e.getLocalizedMessage());
            cam = null;
        }
        return cam;
    }

    /**
     * Obtains the camera shared through TCApp or opens one, configures a 640x480 YV12 preview with
     * 15 callback buffers, attaches it to this surface and starts the encoder thread. Returns
     * false on any failure, which makes surfaceCreated draw the placeholder.
     */
    private boolean startVideo() {
        log.d("[Intercom][CameraPreview] startVideo() - s");
        TCApp tcApp = TCApp.getInstance();
        mCamera = tcApp.GetCameraPointer();

        if (null == mCamera) {
            log.d("[Intercom][CameraPreview] startVideo()  mCamera is null  so re open ...... ");
            mCamera = openFrontFacingCameraGingerbread();
        }

        if (null == mCamera) {
            log.d("[Intercom][CameraPreview] startVideo()  Camera open error ");
            return false;
        }

        // A module id of 2 means another module's preview is running, so it is stopped before this
        // module takes the camera as id 1 and publishes it back to TCApp.
        if (tcApp.GetModuleIdCameraOpend() == 2) {
            mCamera.stopPreview();
        }
        tcApp.SetModuleIdCameraOpend(1);
        tcApp.SetIntercomServerDataListener(this);
        tcApp.SetCameraPointer(mCamera);

        if (null == mCamera) {
            log.d("[Intercom][CameraPreview] startVideo() Camera is null ohhh .... reture ...");
            return false;
        }

        try {
            // Parameters are set inside the try because getParameters and setParameters throw
            // RuntimeException on failure.
            Camera.Parameters camParam = mCamera.getParameters();
            camParam.setPreviewFormat(ImageFormat.YV12);
            camParam.setPreviewSize(mCameraWidth, mCameraHeight);

            mCamera.setParameters(camParam);
        } catch (RuntimeException e) {
            log.d("[Intercom][CameraPreview] startVideo() mCamera.getParameters() error  ....");
            return false;
        }

        log.d("[Intercom][CameraPreview] startVideo()  - s5");
        byte[] callBackBuffer;
        // Each buffer holds one 640x480 YV12 frame: 640*480*3/2 = 460800 bytes. Frames are
        // delivered only while a buffer is queued, so every array taken in onPreviewFrame must be
        // returned with addCallbackBuffer.
        for (int i = 0; i < 15; i++) {
            callBackBuffer = new byte[(mCameraWidth * mCameraHeight * 3) / 2];
            mCamera.addCallbackBuffer(callBackBuffer);
        }

        log.d("[Intercom][CameraPreview] startVideo()  - s6");

        try {
            mCamera.setPreviewDisplay(getHolder());
        } catch (Exception e1) {
            log.d("[Intercom][CameraPreview] startVideo() filed" + e1);
            try {
                // Releasing here also clears mCamera and restarts the camera server.
                releaseCamera();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        // Frames go to the callback object owned by TCApp; this view was registered with TCApp as
        // the listener just above.
        mCamera.setPreviewCallbackWithBuffer(tcApp.cb);

        int cameraId = getFrontCameraId();
        // Falls back to the last camera index when there is no front camera, the same choice
        // openFrontFacingCameraGingerbread makes.
        setCameraDisplayOrientation(context, cameraId >= 0 ? cameraId : Camera.getNumberOfCameras() - 1, mCamera);
        log.d("[Intercom][CameraPreview] startVideo()  - s7");

        // Started last so the camera is configured before frames can be posted; until run() sets
        // the handler, onPreviewFrame returns frames to the camera.
        encoderThread = new EncoderThread();
        encoderThread.start();

        log.d("[Intercom][CameraPreview] startVideo()  - e");
        return true;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) throws Exception {
        if (mCamera == null) {
            log.d("[Intercom][CameraPreview] onPreviewFrame() mCamera is null ");
            return;
        }
        // While the intercom is inactive the frame goes back to the pool unencoded.
        if (false == IntercomManager.getInstance().isIntercomActive()) {
            mCamera.addCallbackBuffer(data);
            return;
        }

        // Every 90 frames it logs the measured frame rate and restarts the count; the first call
        // only records the start time. Example: 90 frames over 6000 ms logs 15 FPS.
        if ((frameCount % 90) == 0) {
            if (frameCount == 0) {
                prevTime = System.currentTimeMillis();
            } else {
                long tempTime = System.currentTimeMillis() - prevTime;
                log.d("[Intercom][CameraPreview] duration = " + tempTime + ",count = " + frameCount + ",FPS = " + frameCount * 1000.0 / tempTime);
                prevTime = System.currentTimeMillis();
                frameCount = 0;
            }
        }
        frameCount++;

        if (data.length > 0 && sessionManager.isVideoPlay()) {
            long currTime = System.currentTimeMillis();
            long intervalCurrTime = currTime - beforeTime;
            // Gaps over 150 ms between delivered frames are only logged.
            if (beforeTime != 0 && intervalCurrTime > 150)
                log.d("[Intercom][CameraPreview] delayed  ---  " + intervalCurrTime);

            beforeTime = currTime;

            if (null != encoderThread && null != encoderThread.handler) {
                long nextTime = System.currentTimeMillis();
                // Throttles to FRAME_RATE: at 15 fps the minimum spacing is 1000/15, about 66.7
                // ms, so a frame arriving 40 ms after the last posted one goes back to the camera
                // unencoded.
                if (0 != mLastPreviewFrameTime && (nextTime - mLastPreviewFrameTime) <= (1000d / FRAME_RATE)) {
                    mCamera.addCallbackBuffer(data);
                    return;
                }

                // arg2 carries the capture time masked to 31 bits so it fits a non-negative int;
                // the encoder thread masks its own clock the same way to measure the queueing
                // delay. The array travels as obj and the encoder thread returns it to the camera.
                encoderThread.handler.obtainMessage(VIDEO_ENCODER, data.length, (int) (currTime & 0x7fffffffL), data).sendToTarget();
                mLastPreviewFrameTime = nextTime;
            } else {
                log.d("[Intercom][CameraPreview] encorderThread == null");
                mCamera.addCallbackBuffer(data);
            }
        } else {
            log.d("[Intercom][CameraPreview] sessionManager.isVideoPlay() false !!!!! ");
            mCamera.addCallbackBuffer(data);
        }
    }

    /**
     * Converts a YV12 frame in place to planar YUV 4:2:0 by swapping its two chroma planes, since
     * YV12 stores V after Y and then U. Example for 640x480: Y takes 307200 bytes and each chroma
     * plane 76800, so the planes at offsets 307200 and 384000 are exchanged through temp.
     */
    private void YV12toYUV420Planar(byte[] input, int width, int height) {

        int frameSize = width * height;
        int qFrameSize = frameSize / 4;

        if (null == temp) {
            temp = new byte[qFrameSize];
        }
        System.arraycopy(input, frameSize, temp, 0, qFrameSize); // Cr (V)

        System.arraycopy(input, frameSize + qFrameSize, input, frameSize, qFrameSize); // Cb (U)
        System.arraycopy(temp, 0, input, frameSize + qFrameSize, qFrameSize); // Cr (V)
    }

    // Halves the frame by taking every other sample and skipping every other row of each plane
    private byte[] scale(byte[] input, byte[] scaledData) {
        // For 320x240 output from a 640x480 frame, each luma row copies 320 samples stepping by 2
        // through 640 input bytes, then skips 640 bytes to drop the next row; the chroma planes
        // repeat this with 160 samples and 320-byte skips. k ends at 320*240*3/2 = 115200, the
        // size of scaledData.
        int offset = 0;
        int j = mHeight, h = mWidth;
        for (int plane = 0, k = 0; plane < 3; ) {
            for (int i = 0; i < j; i++) {
                for (int x = 0; x < h; x++, k++) {
                    scaledData[k] = input[offset];
                    offset += 2;
                }
                offset += h * 2;
            }
            plane++;
            j = mHeight / 2;
            h = mWidth / 2;
        }

        return scaledData;
    }

    /**
     * Encodes one planar frame and collects every output unit already available, wrapping each in
     * RTP. Only the encoder thread runs it, and that thread alone creates and uses mediaCodec.
     */
    private void encode(byte[] data) {
        // When the intercom goes inactive the codec is torn down; the next active frame recreates
        // it below.
        if (false == IntercomManager.getInstance().isIntercomActive()) {
            log.d("[Intercom][CameraPreview] encode() intercam inactive 1");
            log.d("[Intercom][CameraPreview] encode() release codec call at Encoder function ... ");
            releaseCodec();
            return;
        }

        // Treats the codec as stalled when the last output dequeue came 5 s or more after the last
        // input dequeue, or when 5 s have passed since the last input dequeue; releasing it lets
        // the null check below rebuild it. Example: last input at 10000 ms and now 15200 ms gives
        // 5200, which is at least 5000.
        if ((mLastDequeueInputBufferTime > 0 && mLastDequeueOutputBufferTime > 0
                && mLastDequeueOutputBufferTime - mLastDequeueInputBufferTime >= 5000)
                || (mLastDequeueInputBufferTime > 0 && System.currentTimeMillis() - mLastDequeueInputBufferTime >= 5000)) {
            log.I("Encoding is too long time.");
            releaseCodec();
        }

        if (mediaCodec == null) {
            Log.i("CameraPreview", "encode() mediaCodec == null");
            initCodec();
        }

        /* keep current output buffers reference!!! */
        mOutputBuffers = mediaCodec.getOutputBuffers();
        // Waits up to 100000 µs (100 ms) for an input buffer; if none is free the frame is
        // dropped, though output is still collected.
        int mInputBufferIndex = mediaCodec.dequeueInputBuffer(100000);
        if (mInputBufferIndex >= 0) {
            mLastDequeueInputBufferTime = System.currentTimeMillis();
            ByteBuffer inputBuffer = mInputBuffers[mInputBufferIndex];
            ((Buffer) inputBuffer).clear();
            inputBuffer.put(data);
            // The presentation time is passed as 0 for every frame.
            mediaCodec.queueInputBuffer(mInputBufferIndex, 0, data.length, 0, 0);
        }

        MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
        // Output is polled with a zero timeout, so only units that are already encoded are
        // collected.
        int mOutputBufferIndex = mediaCodec.dequeueOutputBuffer(mBufferInfo, 0);

        do {
            if (mOutputBufferIndex >= 0) {
                mLastDequeueOutputBufferTime = System.currentTimeMillis();
                ByteBuffer outBuf = mOutputBuffers[mOutputBufferIndex];

                // The encoded unit is copied out because the codec reuses this buffer once it is
                // released below.
                byte[] outData = new byte[mBufferInfo.size];
                outBuf.get(outData, 0, mBufferInfo.size);

                ((Buffer) outBuf).rewind();

                boolean isSPS = CodecHelper.isSPS(outData);
                boolean isPPS = CodecHelper.isPPS(outData);
                boolean isIFrame = CodecHelper.isIFrame(outData);

                // SPS and PPS from the codec output are cached, and each I-frame lacking them gets
                // the cached copies added, so every key frame carries the parameter sets needed to
                // decode it.
                if (isSPS) {
                    mSPS = CodecHelper.getSPS(outData);
                    Log.d(TAG, "encode() SPS : " + CodecHelper.byteArrayToHexString(mSPS));
                }
                if (isPPS) {
                    mPPS = CodecHelper.getPPS(outData);
                    Log.d(TAG, "encode() PPS : " + CodecHelper.byteArrayToHexString(mPPS));
                }

                if (isIFrame) {
                    if (!isPPS) {
                        outData = CodecHelper.addPPS(mPPS, outData);
                    }
                    if (!isSPS) {
                        outData = CodecHelper.addSPS(mSPS, outData);
                    }
                }

                if (FILE_SAVE) {
                    byte[] outDataTemp = new byte[mBufferInfo.size];
                    outBuf.get(outDataTemp, 0, mBufferInfo.size);
                    try {
                        fileOutputStream.write(outDataTemp, 0, mBufferInfo.size);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    ((Buffer) outBuf).clear();
                }
                // The unit, with any parameter sets added, is wrapped as a ByteBuffer and handed
                // to the RTP sender.
                if (null != outData) {
                    ByteBuffer buf = ByteBuffer.wrap(outData);
                    rtpVideoPacket.makeRTPPacket(buf, outData.length);
                }

                // Returns the buffer to the codec without rendering, since it was configured with
                // no output surface, then polls for the next unit.
                mediaCodec.releaseOutputBuffer(mOutputBufferIndex, false);
                mOutputBufferIndex = mediaCodec.dequeueOutputBuffer(mBufferInfo, 0);
            } else if (mOutputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                mOutputBuffers = mediaCodec.getOutputBuffers();
            } else if (mOutputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                mediaCodec.getOutputFormat();
            }
        } while (mOutputBufferIndex >= 0 && IntercomManager.getInstance().isIntercomActive());
    }

    /**
     * Stops and frees the codec and clears the stall timers; it does nothing when mediaCodec is
     * already null, so repeated calls have no further effect.
     */
    private void releaseCodec() {
        log.d("[Intercom][CameraPreview] releaseCodec()");
        if (mediaCodec != null) {
            mediaCodec.stop();
            mediaCodec.release();
            mediaCodec = null;
            mLastDequeueInputBufferTime = 0;
            mLastDequeueOutputBufferTime = 0;
        }
    }

    /**
     * Clears the preview callback before stopping and releasing so no further frames arrive, then
     * asks TCApp to restart its camera server even when no camera was held.
     */
    public void releaseCamera() throws Exception {
        log.d("[Intercom][CameraPreview] releaseCamera() - start");

        // Holds the same monitor the encoder thread takes before returning a buffer, so no frame
        // is queued on a camera while it is being released here.
        synchronized (this) {
            if (mCamera != null) {
                mCamera.setPreviewCallbackWithBuffer(null);
                mCamera.stopPreview();
                mCamera.release();
            }
            mCamera = null;
        }

        TCApp.getInstance().RestartCameraServer();

        log.d("[Intercom][CameraPreview] releaseCamera() - end");
    }

    /**
     * Owns a looper so frames are encoded one at a time, in arrival order, away from the camera
     * callback thread; scaledData holds the downscaled frame and is sized from mWidth and mHeight
     * when the thread is constructed.
     */
    private class EncoderThread extends Thread {
        /**
         * Volatile because onPreviewFrame and surfaceDestroyed read it from other threads while
         * run() assigns it.
         */
        public volatile Handler handler;
        public byte[] scaledData = null;

        public EncoderThread() {
            scaledData = new byte[mWidth * mHeight * 3 / 2];
        }

        @Override
        public void run() {
            // The looper is prepared on this thread before the Handler is created, so the Handler
            // dispatches messages here.
            Looper.prepare();
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // This check only logs; encoding continues on whichever thread runs the
                    // handler.
                    if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                        log.d("[Intercom][CameraPreview] EncoderThread() - Main Thread ....");
                    }
                    if (msg.what == VIDEO_ENCODER) {
                        byte[] data = (byte[]) msg.obj;
                        // Encodes only while the intercom is active and a camera is held;
                        // otherwise it releases the codec. In both cases the frame is returned
                        // afterwards.
                        if (IntercomManager.getInstance().isIntercomActive() && null != mCamera) {
                            int size = msg.arg1;
                            int currTime = msg.arg2;
                            // Both times are masked to 31 bits, so the difference is how long the
                            // frame waited in the queue; waits over 50 ms are logged.
                            int deltaTime = (int) (System.currentTimeMillis() & 0x7fffffffL) - currTime;
                            if (deltaTime > 50) {
                                log.d("[Intercom][CameraPreview] EncoderThread() - deltaTime too big ..." + deltaTime);
                            }
                            long t1 = System.currentTimeMillis();
                            // Downscales only when the encoder size differs from the 640x480
                            // camera size; the conversion then works on scaledData, and the camera
                            // array keeps its YV12 order.
                            if (mWidth != mCameraWidth) {
                                scale(data, scaledData);
                                YV12toYUV420Planar(scaledData, mWidth, mHeight);
                                encode(scaledData);
                            } else {
                                YV12toYUV420Planar(data, mWidth, mHeight);
                                encode(data);
                            }
                            long t2 = System.currentTimeMillis();
                            if (t2 - t1 > 50) {
                                log.d("[Intercom][CameraPreview] EncoderThread() - encode time too big ..." + (t2 - t1));
                            }
                        } else {
                            log.d("[Intercom][CameraPreview] EncoderThread() - releaseCodec()");
                            releaseCodec();
                        }
                        // Returning the array keeps the 15-buffer pool full; this is skipped once
                        // the camera has been released.
                        synchronized (CameraPreview.this) {
                            if (null != mCamera) {
                                mCamera.addCallbackBuffer(data);
                            }
                        }
                    }
                }
            };
            // Dispatches messages until surfaceDestroyed quits this looper; the cleanup below then
            // runs on this thread.
            Looper.loop();

            if (FILE_SAVE) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    log.printStackTrace(e);
                }
            }

            log.d("[Intercom][CameraPreview] release codec call at after Looper ...");
            releaseCodec();
        }
    }

    /**
     * Logs the name, supported MIME types and encoder flag of each codec MediaCodecList reports.
     */
    private void logSupportedCodecs() {
        int numCodecs = MediaCodecList.getCodecCount();
        Log.i("CameraPreview", "logSupportedCodecs numCodecs : " + numCodecs);
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

            Log.i("CameraPreview", "logSupportedCodecs codecInfo : " + codecInfo);
            Log.i("CameraPreview", "logSupportedCodecs name : " + codecInfo.getName());

            String[] supportedTypes = codecInfo.getSupportedTypes();
            for (int j = 0; j < supportedTypes.length; ++j) {
                Log.i("CameraPreview", "logSupportedCodecs() supportedTypes[" + j + "] : " + supportedTypes[j]);
            }
            Log.i("CameraPreview", "logSupportedCodecs isEncoder : " + codecInfo.isEncoder());
        }
    }

    /**
     * Combines the display rotation, adjusted per device model, with the camera sensor's mounting
     * orientation to set the preview rotation. Model 0x900B shifts the standard 0/90/180/270
     * mapping by 90 degrees, and models 0x9009 and 0xC208 shift it by 270.
     */
    private void setCameraDisplayOrientation(Context context, int cameraId, android.hardware.Camera camera) {
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(cameraId, info);
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).
                getDefaultDisplay().getRotation();
        int degrees = 0;

        switch (rotation) {
            case Surface.ROTATION_0: {
                if (TCCore.MODEL.mID == 0x900B) {
                    degrees = 90;
                } else if (TCCore.MODEL.mID == 0x9009 || TCCore.MODEL.mID == 0xC208) {
                    degrees = 270;
                } else {
                    degrees = 0;
                }

                break;
            }
            case Surface.ROTATION_90:
                if (TCCore.MODEL.mID == 0x900B) {
                    degrees = 180;
                } else if (TCCore.MODEL.mID == 0x9009 || TCCore.MODEL.mID == 0xC208) {
                    degrees = 0;
                } else {
                    degrees = 90;
                }
                break;
            case Surface.ROTATION_180:
                if (TCCore.MODEL.mID == 0x900B) {
                    degrees = 270;
                } else if (TCCore.MODEL.mID == 0x9009 || TCCore.MODEL.mID == 0xC208) {
                    degrees = 90;
                } else {
                    degrees = 180;
                }
                break;
            case Surface.ROTATION_270:
                if (TCCore.MODEL.mID == 0x900B) {
                    degrees = 0;
                } else if (TCCore.MODEL.mID == 0x9009 || TCCore.MODEL.mID == 0xC208) {
                    degrees = 180;
                } else {
                    degrees = 270;
                }
                break;
        }

        int result;
        if (info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera example: sensor orientation 270 with degrees 0 gives 270, and the
            // mirror step then gives (360 - 270) % 360 = 90.
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            // Back camera example: orientation 90 with degrees 90 gives (90 - 90 + 360) % 360 = 0;
            // adding 360 keeps the result non-negative.
            result = (info.orientation - degrees + 360) % 360;
        }
        log.d("setCameraDisplayOrientation result : " + result + ", degrees : " + degrees + ", camera orientation : " + info.orientation + ", display rotation : " + rotation);
        camera.setDisplayOrientation(result);
    }

    /**
     * Returns the index of the first front-facing camera, or -1 when there is none.
     */
    private int getFrontCameraId() {
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        int numberOfCameras = android.hardware.Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            android.hardware.Camera.getCameraInfo(i, info);
            if (info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT) {
                log.d("getFrontCameraId id : " + i);
                return i;
            }
        }
        log.d("getFrontCameraId front camera is not exists.");
        return -1;
    }
}
