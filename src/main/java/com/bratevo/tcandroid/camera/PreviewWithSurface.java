/*
 * SurfaceView implementation of Preview that shares one Camera with another module through the
 * TCApp singleton, which holds the camera pointer, a module id of 1 or 2, and the preview
 * callback. OpenCamera and startVideo either reuse the shared camera or open the front camera at
 * 640x480 NV21 and record it in TCApp. Each frame reaching onPreviewFrame is converted on a worker
 * thread and delivered to a snapshot of the DataListeners; frames arriving while that worker runs
 * are dropped. Stopping goes through a Handler on the main looper. stopPreview releases the camera
 * only when the CamServer has no clients and the camera is not marked with id 1.
 */
package com.bratevo.tcandroid.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.module.intercom.manager.IntercomManager;
import com.bratevo.tcandroid.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.util.LinkedList;
import java.util.List;

public class PreviewWithSurface extends SurfaceView implements Preview, SurfaceHolder.Callback, TCApp.CameraDataListener {

    private Camera camera;
    private SurfaceHolder  mHolder;
    /**
     * Display rotation is captured once at construction; OpenCamera uses it to choose the display
     * orientation.
     */
    private int nRotation = 0;
    /**
     * Public, but the synchronized add, remove and clear methods and the snapshot in
     * onPreviewFrame all lock this object.
     */
    public LinkedList<DataListener> capturelistener = new LinkedList<DataListener>();

    private int width  = 640;
    private int height = 480;

    private CamServer 	camServer = null;

    /**
     * The single frame worker; isThreadAlive checks it so at most one frame is converted at a
     * time.
     */
    private Thread thTCPCmd = null;

    private boolean bIsTCPCmdThreadStop = false;
    YuvDecoder mYuvDecoder = null;

    Context context = null;

    /**
     * Starts true and is cleared only by surfaceCreated, so StartPreview does nothing until the
     * surface exists.
     */
    private boolean isSurfaceDestroyed = true;

    public Handler m_handler		= null;

    public Logger	log = new Logger(getClass().getSimpleName(), Logger.Levels.DEBUG);

    @Override
    public void setCamServer(CamServer camServer)
    {
        this.camServer = camServer;
    }

    public PreviewWithSurface(Context context) {
        super(context);

        log.print("[Preview] start()");

        mHolder = getHolder();
        mHolder.addCallback(this);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        nRotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

        // Places this surface above its window so the preview draws over other views.
        setZOrderOnTop(true);
        this.context = context;

        mYuvDecoder = new YuvDecoder();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        log.print("[Preview] surfaceCreated()");
        isSurfaceDestroyed = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        log.print("[Preview] surfaceChanged()");

        if(mYuvDecoder == null)
            mYuvDecoder = new YuvDecoder();

        // Until a camera has been opened, a surface change only makes sure the decoder exists.
        if (camera == null) {
            return;
        }

        // Stop the preview before reconfiguring the camera.
        try
        {
            camera.stopPreview();
            startVideo();
            camera.startPreview();

        } catch (Exception e) {
            e.printStackTrace();
        }
        log.print("[Preview] surfaceChanged() - end");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        log.print("[Preview] surfaceDestroyed()");

        // Set first so StartPreview returns early until the surface is created again.
        isSurfaceDestroyed = true;

        try {
            ReleaseCamera();

            if(mYuvDecoder != null)
                mYuvDecoder.Destory();

        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            log.print("[Preview] surfaceDestroyed() - end");
        }

    }


    @Override
    public  Camera getCamera() {
        return camera;
    }

    @Override
    public synchronized void OpenCamera() throws Exception
    {
        TCApp mTCApp = TCApp.getInstance();

        // Id 2 with a stored pointer means this class already opened the camera, so it is reused
        // without reconfiguring. With a null pointer, control falls through and a new camera is
        // opened.
        if (mTCApp.GetModuleIdCameraOpend() == 2) {
            log.print("[Preview] OpenCamera() camera is not null - end");
            camera = mTCApp.GetCameraPointer();

            if (camera != null) {
                return;
            }
        }

        // Id 1, logged as the intercom server's, means the other module holds the camera. The
        // pointer is taken and this object is registered as a listener, but no parameters, display
        // or callback are changed.
        if (mTCApp.GetModuleIdCameraOpend() == 1) {
            log.print("[Preview] OpenCamera() camera is opened by intercom server.");
            camera = mTCApp.GetCameraPointer();
            mTCApp.SetCameraServerDataListener(this);
            return;
        }

        log.print("[Preview] OpenCamera()");

        // The new camera is stored in TCApp and marked with id 2 before it is configured.
        camera = openFrontFacingCameraGingerbread();
        mTCApp.SetCameraPointer(camera);
        mTCApp.SetModuleIdCameraOpend(2);
        mTCApp.SetCameraServerDataListener(this);

        // Only in ROTATION_0 is the display turned 90 degrees; other rotations keep the default.
        if(nRotation == 0) {
            camera.setDisplayOrientation(90);
        }

        Camera.Parameters parameters = camera.getParameters();

        parameters.setPreviewSize(640, 480);
        parameters.setPreviewFormat(ImageFormat.NV21);

        camera.setParameters(parameters);

        // Supported picture sizes and frame rates are only logged; nothing below depends on them.
        List<Camera.Size> listSize = camera.getParameters().getSupportedPictureSizes();
        for(int i=0; i<listSize.size(); i++)
        {
            Camera.Size cSize = listSize.get(i);
            log.print("[Preview] OpenCamera : " + String.format("OpenCamera() \ufffd\u063b\ufffd : %d x %d",
                        cSize.width, cSize.height ));
        }

        List<Integer> iframe = camera.getParameters().getSupportedPreviewFrameRates();
        for(int i=0; i<iframe.size(); i++){
            log.print("[Preview] OpenCamera : " + String.format("OpenCamera() frame rate : %d",
                        iframe.get(i) ));
        }

        camera.setPreviewDisplay(mHolder);
        camera.setPreviewCallback(mTCApp.cb);

        log.print("[Preview] OpenCamera() - end");
    }






    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) throws Exception
    {
        // A frame arriving while the previous one is still being handled is dropped, not queued.
        if(isThreadAlive())
            return;

        thTCPCmd = new Thread( new Runnable() {
                @Override
                public void run() {
                    try
                    {
                        if(mYuvDecoder == null)
                            mYuvDecoder = new YuvDecoder();

                        byte[] capture = null;

                        // When IntercomManager reports the IP camera unavailable, listeners get a
                        // fixed four-byte array instead of a converted frame.
                        if(!IntercomManager.getInstance().isAvailableIPCam()) {
                            capture = new byte[]{-1, -40, 1, 1};
                        } else {
                            capture = mYuvDecoder.GetJpegDataN( data );
                        }


                        List<DataListener> listeners;
                        // The copy is taken under the same lock as SetCaptureListener and
                        // RemoveCaptureListener, so listeners can change while a frame is being
                        // delivered.
                        synchronized (PreviewWithSurface.this) {
                            listeners = new LinkedList<DataListener>(capturelistener);
                        }
                        for(int i=0; i<listeners.size(); i++)
                        {
                            DataListener pPreview = listeners.get(i);

                            if(pPreview != null) {
                                // An exception from one listener ends delivery of this frame to
                                // the listeners after it.
                                pPreview.video_capture( capture );
                            }
                        }            }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        );

        thTCPCmd.start();
    }

    public  boolean isThreadAlive() {
        if(thTCPCmd == null)
            return false;

        return thTCPCmd.isAlive();
    }

    public  void ThreadStop(boolean bComplete)
    {

        try
        {
            // With bComplete false only the flag is set and the worker finishes on its own. With
            // true the call waits for the worker and then clears the flag.
            if(thTCPCmd != null && thTCPCmd.isAlive())
            {
                log.print("[Preview] thTCPCmd.join()");

                bIsTCPCmdThreadStop = true;

                if (bComplete) {
                    thTCPCmd.join();
                    bIsTCPCmdThreadStop = false;
                }

                log.print("[Preview] thTCPCmd.join() - end");
            }

        }
        catch (Exception e)
        {
            log.print("[Preview] ThreadStop() Error :" + e);
        }
    }

    synchronized void stopPreview() throws Exception
    {
        // Reached from the main-looper handler set up in StopPreview. Nothing happens while the
        // CamServer still has clients, or when no CamServer has been set.
        if(camServer != null && camServer.GetClientCnt() == 0)
        {
            ThreadStop(false);

            TCApp mTCApp = TCApp.getInstance();

            // A camera marked with id 1 is left open and the field kept, since the other module
            // still uses it.
            if (camera != null && mTCApp.GetModuleIdCameraOpend() != 1) {

                camera.setPreviewCallbackWithBuffer(null);
                camera.stopPreview();

                camera.release();
            }

            if (mTCApp.GetModuleIdCameraOpend() != 1) {
                camera = null;

                mTCApp.SetCameraPointer(camera);
            }

        }
    }

    @Override
    public void ReleaseCamera() throws Exception
    {
        ThreadStop(false);

        TCApp mTCApp = TCApp.getInstance();

        log.print("[Preview] ReleaseCamera::releaseCamera() - start");

        // Unlike stopPreview, this ignores the client count. With id 1 the camera stays open, but
        // this object still drops its reference.
        if (camera != null && mTCApp.GetModuleIdCameraOpend() != 1)
        {
            camera.setPreviewCallbackWithBuffer(null);
            camera.stopPreview();

            camera.release();
        }

        camera = null;

        mTCApp.RestartCameraServer();

        log.print("[Preview] releaseCamera() - end");
    }

    void ScreenSize(Context context)
    {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager mWM = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mWM.getDefaultDisplay().getMetrics(dm);

        height = dm.heightPixels;
        width  = dm.widthPixels;
    }



    private Camera openFrontFacingCameraGingerbread()
    {
        int cameraCount = 0;
        Camera cam = null;

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        cameraCount = Camera.getNumberOfCameras();
        log.d("[CameraService][CameraPreview]  openFrontFacingCameraGingerbread() - 1 count ="+cameraCount);

        int id = -1;
        int face = Camera.CameraInfo.CAMERA_FACING_FRONT;

        // Prefer the front camera, otherwise fall back to the last one found
        for ( int camIdx = 0; camIdx < cameraCount; camIdx++ ) {
            // id follows every index inspected, so the loop stops at the first front camera or, if
            // there is none, ends on the last camera; face records that camera's facing for the
            // log. For cameras [back, front] the result is index 1 front; for [back, back] it is
            // index 1 back.
            Camera.getCameraInfo( camIdx, cameraInfo );
            id = camIdx;
            face = cameraInfo.facing;

            if ( cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ) {
                id = camIdx;
                break;
            }
        }

        // With zero cameras id stays -1 and null is returned; an open failure is logged and also
        // returns null.
        if ( id != -1 ) {
            try {
                log.d("[CameraService][CameraPreview]  openFrontFacingCameraGingerbread() - try to open index="+id + (face==Camera.CameraInfo.CAMERA_FACING_FRONT ? " front" : " back"));
                cam = Camera.open( id );
                log.d("[CameraService][CameraPreview]  openFrontFacingCameraGingerbread() - success to open");
            } catch ( RuntimeException e ) {
                log.d("[CameraService][CameraPreview]  Camera failed to open:" + e.getLocalizedMessage());
            }
        } else {
            log.e("[CameraService][CameraPreview]  openFrontFacingCameraGingerbread() - no valid camera");
        }
        return cam;
    }




    @Override
    public synchronized void SetCaptureListener(DataListener capture) {
        capturelistener.add( capture );
    }

    @Override
    public synchronized void RemoveCaptureListener(DataListener capture) {
        capturelistener.remove( capture );
    }

    @Override
    public synchronized void RemoveAllCaptureListener() throws Exception {

        // Schedules the stop with no delay, but it runs on the main looper under this same lock,
        // so it runs after the list below is cleared. Called from CamServer.StopServer, the client
        // list is already empty, so the stop can release the camera.
        StopPreview(0);

        capturelistener.clear();
    }

    @Override
    public void StartPreview() throws Exception {
        log.print("[Preview] StartPreview() - start " + isSurfaceDestroyed);

        if(isSurfaceDestroyed)
            return;

        // Cancels a pending delayed stop so a quick restart does not have the camera released
        // under it.
        if(m_handler != null && m_handler.hasMessages(0))  {
            m_handler.removeMessages(0);
        }

        OpenCamera();

        camera.startPreview();

        log.print("[Preview] StartPreview() - end");
    }

    @Override
    public void StopPreview(int nDelay) throws Exception
    {
        log.print("[Preview] StopPreview() - start");

        if(m_handler != null && m_handler.hasMessages(0)) {
            m_handler.removeMessages(0);
        }

        // Each call cancels the old handler's message and replaces the handler, so only the most
        // recent delay stays pending.
        m_handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg)
            {
                try
                {
                    stopPreview();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        };

        m_handler.sendEmptyMessageDelayed( 0, nDelay );

        log.print("[Preview] StopPreview() - end");

    }


    private boolean  startVideo()
    {
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();

        // ROTATION_0 and ROTATION_180 keep 90 degrees, ROTATION_270 gives 180, and ROTATION_90
        // falls to the default 0.
        int degrees = 90;
        switch (rotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                break;
            case Surface.ROTATION_270:
                degrees = 180;
                break;
            default:
                degrees = 0;
                break;
        }

        Camera.Parameters parameters = null;


        TCApp mTCApp = TCApp.getInstance();

        // While id 1 is set, the camera is taken as is and no buffers, callback or display are
        // configured here.
        if (mTCApp.GetModuleIdCameraOpend() == 1)
        {
            camera = mTCApp.GetCameraPointer();
            return true;
        }

        if (mTCApp.GetModuleIdCameraOpend() == 2)
        {
            camera = mTCApp.GetCameraPointer();

            if(camera == null) {
                camera = openFrontFacingCameraGingerbread();
                mTCApp.SetCameraPointer(camera);
            }

            // The existing camera's preview is stopped and the id set to 1, then set back to 2
            // below once it is reconfigured.
            camera.stopPreview();
            mTCApp.SetModuleIdCameraOpend( 1 );
            mTCApp.SetIntercomServerDataListener( this );
        }
        else
        {
            camera = openFrontFacingCameraGingerbread();
            mTCApp.SetCameraPointer(camera);
            mTCApp.SetModuleIdCameraOpend( 1 );
            mTCApp.SetIntercomServerDataListener( this );
        }

        if(camera == null) {
            return false;
        }

        Camera camera = this.camera;
        mTCApp.SetCameraPointer(this.camera);
        // Both branches reach here with id 2 and this object as camera-server listener, so a later
        // OpenCamera reuses this camera.
        mTCApp.SetModuleIdCameraOpend( 2 );

        mTCApp.SetCameraServerDataListener(this);
        parameters = this.camera.getParameters();

        parameters.setPreviewSize(640, 480);
        parameters.setPreviewFormat(ImageFormat.NV21);

        this.camera.setParameters(parameters);



        // One NV21 frame of 640x480 per buffer
        for(int i = 0; i < 15; i++){
            // 640 x 480 = 307200 luma bytes plus half that again for chroma gives 460800. With
            // setPreviewCallbackWithBuffer, a frame is delivered only when one of these queued
            // buffers is free.
            byte[] preallocated = new byte[460800];
            this.camera.addCallbackBuffer(preallocated);
        }

        try {
            this.camera.setPreviewDisplay(getHolder());
        } catch (Exception e) {
            // If the surface cannot be attached, the camera is released, which also clears the
            // field, and false is returned.
            try {
                ReleaseCamera();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return false;
        }

        this.camera.setPreviewCallbackWithBuffer(mTCApp.cb);
        this.camera.setDisplayOrientation(degrees);

        return true;
    }

    public  byte [] rotateImageData(byte [] yuvByte)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize			= 1;
        options.inPurgeable 			= true;
        options.inDither 				= false;
        options.inScaled 				= true;

        // The input must be an encoded image BitmapFactory can decode, such as JPEG, not raw YUV.
        Bitmap mBitmap = BitmapFactory.decodeByteArray(yuvByte, 0, yuvByte.length,  options);
        mBitmap = rotateImage(mBitmap);

        return imageToByte(mBitmap);
    }

    public  Bitmap rotateImage(Bitmap src)
    {
        Matrix matrix = new Matrix();

        matrix.postRotate(270);
        Bitmap rotatedBitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);

        // The source is recycled, so callers must not use the bitmap they passed in after this
        // returns.
        src.recycle();

        return rotatedBitmap;
    }

    public  byte[] imageToByte(Bitmap src)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        // PNG is lossless, so the quality value 100 does not change the output.
        src.compress(Bitmap.CompressFormat.PNG, 100, out);

        byte[] result = out.toByteArray();

        return result;
    }

}
