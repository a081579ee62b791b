/*
 * Serves camera preview frames to registered DataListeners without any display surface. OpenCamera
 * either reuses the camera already stored in the TCApp singleton or opens one itself, sets a fixed
 * 640x480 NV21 preview, and registers this object with TCApp as the camera-server data listener.
 * Each frame passed to onPreviewFrame is encoded on a worker thread and given to a snapshot of the
 * listener list; frames that arrive while a worker is busy are dropped. StopPreview schedules
 * stopPreview on the main looper after a delay, and StartPreview cancels any pending stop, so a
 * quick restart keeps the camera open. The camera pointer and the module id held in TCApp are
 * shared state, and they decide whether this class may release the camera.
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
import android.view.WindowManager;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.module.intercom.manager.IntercomManager;
import com.bratevo.tcandroid.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("deprecation")
public class PreviewWithoutSurface implements Preview, TCApp.CameraDataListener {
	/**
	 * Camera in use. It may be the same object TCApp stores, so releasing it affects every holder
	 * of that pointer.
	 */
	@SuppressWarnings("deprecation")
	private Camera camera;
	/**
	 * Read once in the constructor. Only a rotation of 0 makes OpenCamera set the display
	 * orientation to 90 degrees.
	 */
	private int	nRotation = 0;

	/**
	 * Guarded by this object's monitor: add, remove and clear are synchronized, and onPreviewFrame
	 * copies the list under the same lock, so listeners can unsubscribe while a frame is being
	 * delivered.
	 */
	@SuppressWarnings("deprecation")
	public LinkedList<DataListener> capturelistener = new LinkedList<DataListener>();
	
	/**
	 * Defaults that only ScreenSize overwrites; the camera preview size is fixed at 640x480
	 * separately.
	 */
	private int				width = 640;
	private int				height = 480;

	private CamServer 		camServer = null;
	/**
	 * Worker for the frame currently being encoded and delivered; while it is alive, new frames
	 * are skipped.
	 */
	private Thread 			thTCPCmd = null;
	private boolean			bIsTCPCmdThreadStop = false;
	YuvDecoder mYuvDecoder = null;
	/**
	 * Main-looper handler that carries the delayed stop as message 0. StopPreview replaces it each
	 * time, and StartPreview uses it to cancel a pending stop.
	 */
	public Handler m_handler = null;
	public Logger log = new Logger(getClass().getSimpleName(), Logger.Levels.DEBUG);
	Context context;
	
	/**
	 * The display rotation is captured here only, so later rotation changes never reach nRotation.
	 */
	public PreviewWithoutSurface(Context context) {
		
        log.print("[Preview] start()");
        
        WindowManager display = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        
        nRotation = display.getDefaultDisplay().getRotation();
        
        this.context = context;
        mYuvDecoder = new YuvDecoder();
        
    }

	@Override
	public void setCamServer(CamServer camServer) {
		this.camServer = camServer;
	}
	
	@Override
	public Camera getCamera() {
		return camera;
	}
	
	@Override
	@SuppressWarnings("deprecation")
	public synchronized void OpenCamera() throws Exception {
			    
		TCApp app = TCApp.getInstance();

		// Module id 2 with a stored camera means this class opened it earlier, so the camera is
		// reused without reconfiguring. A null stored pointer falls through and reopens the
		// camera.
		if ( app.GetModuleIdCameraOpend() == 2 )
		{
			log.print("[Preview] OpenCamera() camera is not null - end");
			
			camera = app.GetCameraPointer();
			
			if ( camera != null )
			{
				return;
			}
		}
		
		// Module id 1 (logged as opened by the intercom server): only the pointer is taken and
		// this object registers for data; parameters, orientation and the preview callback are
		// left as they are.
		if ( app.GetModuleIdCameraOpend() == 1 )
		{
			log.print("[Preview] OpenCamera() camera is opened by intercom server.");
			
			camera = app.GetCameraPointer();
			
			app.SetCameraServerDataListener( this );
			
			
			return;
		}
		
		log.print("[Preview] OpenCamera()");

		// Opens and publishes the camera with module id 2 so that later calls and stopPreview
		// treat it as owned here. The helper returns null when no camera can be opened, and the
		// steps below need a non-null camera.
		camera = openFrontFacingCameraGingerbread();

		app.SetCameraPointer(camera);
		app.SetModuleIdCameraOpend(2);
		
		app.SetCameraServerDataListener( this );
			
			if ( nRotation == 0 )
			{
				camera.setDisplayOrientation(90);
			}

		Camera.Parameters param =  camera.getParameters();
		
		// Fixed size and format, independent of the width and height fields.
		param.setPreviewSize(640, 480);
		param.setPreviewFormat(ImageFormat.NV21);
	    
		camera.setParameters(param);
		
		// Only logs the supported picture sizes and frame rates; nothing is selected from them.
		List<Camera.Size> previewSizes = camera.getParameters().getSupportedPictureSizes();
		
		for(int i=0;i<previewSizes.size();i++){
			Camera.Size getSize = previewSizes.get(i);
			log.print("[Preview] OpenCamera : " + String.format("OpenCamera() \ufffd\u063b\ufffd : %d x %d", getSize.width, getSize.height));
		}

		List<Integer> frameRate = camera.getParameters().getSupportedPreviewFrameRates();
		
		for(int i=0;i<frameRate.size();i++){
			log.print("[Preview] OpenCamera : " + String.format("OpenCamera() frame rate : %d", frameRate.get(i)));
		}

		// Frames go to TCApp's shared callback object, not directly to this class.
		camera.setPreviewCallback(app.cb);

		log.print("[Preview] OpenCamera() - end");

	}

	@Override
	public void onPreviewFrame( final byte[] data, Camera camera) throws Exception {

		// At most one encode-and-deliver worker runs at a time, so slow listeners cause frames to
		// be skipped rather than queued.
		if ( isThreadAlive() )
		{
			return;
		}
		
    	thTCPCmd = new Thread(new Runnable(){					
			@Override
			public void run() 
			{
				try
				{
					if (mYuvDecoder == null){
						mYuvDecoder = new YuvDecoder();
					}
					
					byte[] jpeg_date = null;
					// When no IP camera is available, a fixed four-byte array is sent instead of
					// an encoded frame. ServerHandler.SendImage sees 0x01 at bytes 2 and 3 and
					// sends it unpatched.
					if(!IntercomManager.getInstance().isAvailableIPCam()){
						jpeg_date = new byte[]{(byte)0xFF,(byte)0xD8,0x01,0x01};
					}else{
						jpeg_date = mYuvDecoder.GetJpegDataN(data);
					}   
					
                    List<DataListener> listeners;
                    // Snapshot under the lock, so SetCaptureListener and RemoveCaptureListener
                    // cannot change the list during iteration.
                    synchronized ( PreviewWithoutSurface.this )
                    {
                    	listeners = new LinkedList<DataListener>( capturelistener );
                    }
                    for( int i = 0; i < listeners.size(); i++ )
                    {
                    	DataListener listener = listeners.get(i);
                    	
                    	if ( listener != null )
                    	{
	                    	listener.video_capture(jpeg_date);
                    	}
                    }
                    
	            }
				catch (Exception e) 
				{
					e.printStackTrace();
				}
            }
		});
    	
    	thTCPCmd.start();
    	

	}
	
	public boolean isThreadAlive()
	{
		if ( thTCPCmd == null )
			return false;
		
		return thTCPCmd.isAlive();
	}
    
	/**
	 * With bIsWait false it only sets the flag and returns without joining; every call in this
	 * class passes false.
	 */
	public void ThreadStop(boolean bIsWait)
    {
    	try
    	{
			if( thTCPCmd != null && thTCPCmd.isAlive() )
			{
				log.print( "[Preview] thTCPCmd.join()" );
				bIsTCPCmdThreadStop = true;
				
				if ( bIsWait == true )
				{
					thTCPCmd.join();
					bIsTCPCmdThreadStop = false;
				}
				
				log.print( "[Preview] thTCPCmd.join() - end" );
			}
    	}
    	catch ( java.lang.Exception ex)
    	{   
    		log.print( "[Preview] ThreadStop() Error :" + ex);
    	}
    }
	
	/**
	 * Runs on the main looper when the delayed message fires. It does nothing unless a CamServer
	 * is set and reports zero clients, so a client that connects during the delay keeps the camera
	 * running.
	 */
	synchronized void stopPreview() throws Exception {
		if ( camServer != null )
		{
	    	if( camServer.GetClientCnt() == 0 )
	    	{
	    		ThreadStop(false);
	    		
	    		// Under module id 1 the camera belongs to the other owner and is neither released
	    		// nor cleared from TCApp.
	    		if ( camera != null && TCApp.getInstance().GetModuleIdCameraOpend() != 1 )
		    	{
					camera.setPreviewCallbackWithBuffer(null);
					camera.stopPreview();
					camera.release();
		    	}
	 
		    	if ( TCApp.getInstance().GetModuleIdCameraOpend() != 1 )
		    	{
		    		camera = null;
		    		TCApp.getInstance().SetCameraPointer(null);
		    	}
		    }
		}

	}
	    
	@Override
	public void ReleaseCamera() throws Exception{
		ThreadStop(false);

			
		log.print("[Preview] ReleaseCamera::releaseCamera() - start");
    	if ( camera != null && TCApp.getInstance().GetModuleIdCameraOpend() != 1 )
    	{
			camera.setPreviewCallbackWithBuffer(null);
			camera.stopPreview();
			camera.release();
    	}
		
		camera = null;
		
			TCApp.getInstance().RestartCameraServer();	
		
		log.print("[Preview] releaseCamera() - end");
	}
	

	@SuppressWarnings("deprecation")
	void ScreenSize(Context context)
	{
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager display = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		display.getDefaultDisplay().getMetrics(dm);
	
		
		height = dm.heightPixels;
		width  = dm.widthPixels;
	}
	
	/**
	 * Stops at the first front-facing camera; otherwise cam_info ends at the last index scanned.
	 * Example: two back cameras at 0 and 1 give index 1, and zero cameras give null. A
	 * RuntimeException from Camera.open is logged and also yields null.
	 */
	private Camera openFrontFacingCameraGingerbread()
    {

        Camera cam = null;
        int cameraCount = 0;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        cameraCount = Camera.getNumberOfCameras();
        log.d("[CameraService][CameraPreview]  openFrontFacingCameraGingerbread() - 1 count ="+cameraCount );
        
        int cam_info=-1;
        int facing = Camera.CameraInfo.CAMERA_FACING_FRONT;

        // Prefer the front camera, otherwise fall back to the last one found
        for ( int camIdx = 0; camIdx < cameraCount; camIdx++ ) {
            Camera.getCameraInfo( camIdx, cameraInfo );
            if ( cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ) {
            	
            	facing = cameraInfo.facing ;
                cam_info = camIdx;
                break;
            }
            facing = cameraInfo.facing ;
            cam_info=camIdx;
        }

        if(   cam_info < 0  )
        {
            log.e("[CameraService][CameraPreview]  openFrontFacingCameraGingerbread() - no valid camera");
		    return null;
        }        

        try {
            log.d("[CameraService][CameraPreview]  openFrontFacingCameraGingerbread() - try to open index="+cam_info+((facing==Camera.CameraInfo.CAMERA_FACING_FRONT)?" front":" back") );
            cam = Camera.open(cam_info);
            log.d("[CameraService][CameraPreview]  openFrontFacingCameraGingerbread() - success to open");
        } catch (RuntimeException e) {
        	log.d("[CameraService][CameraPreview]  Camera failed to open:" + e.getLocalizedMessage());
        }
        
       return cam;
    }

	@Override
	@SuppressWarnings({ "deprecation" })
	public synchronized void SetCaptureListener(DataListener listener) {

		capturelistener.add(listener);
		
	}

	@Override
	@SuppressWarnings("deprecation")
	public synchronized void RemoveCaptureListener(DataListener listener) {

		capturelistener.remove(listener);

	}
	
	@Override
	public synchronized void RemoveAllCaptureListener() throws Exception {
		
		StopPreview(0);
		
		capturelistener.clear();
		
	}
	
	@Override
	@SuppressWarnings("deprecation")
	public void StartPreview() throws Exception {

		log.print("[Preview] StartPreview() - start");
		
		// Cancelling the pending stop first means StopPreview followed by StartPreview within the
		// delay keeps the same camera.
		if ( m_handler != null )
		{
			if ( m_handler.hasMessages(0) )
			{
				m_handler.removeMessages(0);
			}
		}
		
		OpenCamera();
		
		camera.startPreview();
		
		log.print("[Preview] StartPreview() - end");
		
	}
	
	@Override
	public void StopPreview(int delayMillis) throws Exception {
		
		log.print("[Preview] StopPreview() - start");
		
		if ( m_handler != null )
		{
			if ( m_handler.hasMessages(0) )
			{
				m_handler.removeMessages(0);
			}
		}
		
		// A new handler replaces the field, and handleMessage calls stopPreview after delayMillis.
		m_handler = new Handler(Looper.getMainLooper() ){
			@Override
			public void handleMessage(Message msg) {
				try {
					stopPreview();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
    	m_handler.sendEmptyMessageDelayed( 0, delayMillis );
		
		log.print("[Preview] StopPreview() - end");
	}
	
	@SuppressWarnings("deprecation")
	private boolean startVideo() {
		int rotation = 0;

		int degrees = 90;
		WindowManager display = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		rotation = display.getDefaultDisplay().getRotation();
		
        // Orientation from display rotation: ROTATION_0 and ROTATION_180 give 90, ROTATION_270
        // gives 180, and ROTATION_90 gives 0.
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
		
		TCApp app = TCApp.getInstance();
		// Module id 1 returns at once with the shared camera. Module id 2 stops that preview and
		// switches the id to 1, and with no id a camera is opened and marked 1.
		if ( app.GetModuleIdCameraOpend() == 1 )
		{
			camera = app.GetCameraPointer();
			return true;
		}
		else if ( app.GetModuleIdCameraOpend() == 2 )
		{
			camera = app.GetCameraPointer();
			if ( camera == null )
			{
				camera = openFrontFacingCameraGingerbread();
				app.SetCameraPointer(camera);
			}
			camera.stopPreview();
			app.SetModuleIdCameraOpend(1);
			app.SetIntercomServerDataListener(this);
		}
		else
		{
			camera = openFrontFacingCameraGingerbread();
			app.SetCameraPointer(camera);
			app.SetModuleIdCameraOpend(1);
			app.SetIntercomServerDataListener(this);
		}
		
		if ( camera == null )
		{
			return false;
		}
		
		camera = openFrontFacingCameraGingerbread();
	
		app.SetCameraPointer(camera);
		app.SetModuleIdCameraOpend(2);
		app.SetCameraServerDataListener(this);
        Camera.Parameters param =  camera.getParameters();
        param.setPreviewSize(640, 480);
        param.setPreviewFormat(ImageFormat.NV21);
        camera.setParameters(param);
        // 15 buffers of 460800 bytes each; 460800 = 640 * 480 * 1.5, the size of one NV21 frame at
        // 640x480.
        int i = 0;
        for ( i = 0; i < 15; i++ )
        {
        	byte[] cb = new byte[460800];
    		camera.addCallbackBuffer(cb);
        }
		camera.setPreviewCallbackWithBuffer(app.cb);
        
        
        camera.setDisplayOrientation( degrees );
 
		return true;
	}
	/**
	 * Decodes compressed image bytes, rotates them by 270 degrees, and re-encodes the result as
	 * PNG rather than JPEG.
	 */
	public byte[] rotateImageData(byte[] imageData) {
	    	
		byte[] image2 = null;
	    	Bitmap originalImage;
	    	
	    	BitmapFactory.Options options = new BitmapFactory.Options();
	    	options.inSampleSize = 1;
	    	options.inPurgeable = true;
	        options.inDither    = false;
	        options.inScaled = true;
	        
	        originalImage = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
	        Bitmap image1 = rotateImage(originalImage);
	        image2 = imageToByte(image1);

	        return image2;
	    }

	/**
	 * Recycles the input bitmap, so callers must not use it after this returns.
	 */
	public Bitmap rotateImage(Bitmap input){
		Bitmap image = null;
		Matrix matrix  = new Matrix();
		matrix.postRotate(270f);
		image = Bitmap.createBitmap(input, 0, 0, input.getWidth(), input.getHeight(), matrix, true);

		input.recycle();

		return image;
	}


    /**
     * PNG is lossless, so the quality argument 100 has no effect on the output.
     */
    public byte[] imageToByte(Bitmap image){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] imageInByte = null;
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        imageInByte = baos.toByteArray();
        return imageInByte;
    }
	
}
