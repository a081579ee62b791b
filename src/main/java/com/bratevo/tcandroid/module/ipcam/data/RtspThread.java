/*
 * Pulls video from an RTSP camera through FFmpeg over JNI, decodes it, scales each frame into an
 * Android Bitmap and passes the bitmap to the owning ProtocolRtsp's view. When the thread runs,
 * startConnection enters connector. Connector calls createConnection to open the input, find the
 * video stream and set up the decoder, scaler and picture buffer. It then blocks in drawing until
 * reading stops, and afterwards tries again unless a stop was requested. Native contexts are kept
 * as long handles in fields, with 0 meaning not allocated. The volatile flags coordinate this
 * thread with callers of stopConnection, terminator and destroy.
 */
package com.bratevo.tcandroid.module.ipcam.data;

import android.graphics.Bitmap;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.utils.Logger;

public class RtspThread extends Thread{
	public static final String TAG = "RTSP";
	private static final Logger log = new Logger(RtspThread.class.getSimpleName(), Logger.Levels.DEBUG);
	/**
	 * Passed to setMaxPictureBufferKB once the video stream has been found.
	 */
	private static final int MAX_PICTURE_BUFFER_SIZE_KB = 1024;
	/**
	 * Reset value for drawing's read retry counter; with 3, four consecutive avReadFrame failures
	 * are tolerated and the fifth ends drawing (3, 2, 1, 0, then -1 breaks).
	 */
	private static final int READ_FAIL_COUNT = 3;
	
	/**
	 * Cross-thread state: bConnect while a decoder session is open, bStart while a session is
	 * wanted, bStop once a stop is requested, bReady while drawing runs, bCreate while a setup is
	 * in progress, bDrawing while the draw loop runs.
	 */
	volatile boolean bConnect = false;
	volatile boolean bStart = false;
	volatile boolean bStop = false;
	volatile boolean bReady = false;
	volatile boolean bCreate = false;
	volatile boolean bDrawing = false;
	 
	private static final int SIZE_ERR_BUFFER = 256;
	private static final long TIMEOUT_READ_FRAME_MS = 3000L;

	/**
	 * While true, drawing frees packets whose getFrameInfo is 0 without decoding them and does not
	 * draw a decode result of 2; it is set when playback drifts too far behind.
	 */
	boolean ignorePFrame = false;

	ProtocolRtsp protocolRtsp = null;
	private long lastRendered = 0;
	/**
	 * Passed to convertOffsiteUrl and setImageBitmap and used to tell sessions apart in logs.
	 */
	int indexDB = -1;

	/**
	 * Drift limit in PTS ticks; with drawing's clock of 90 ticks per millisecond, 10000 ticks is
	 * about 111 ms behind.
	 */
	private static final int SKIP_MAX_TIME = 10*1000;
	
	/**
	 * Raw native pointers; terminator and forcedTerminator zero each one after freeing it, so a
	 * repeated teardown skips it.
	 */
	long pFormatCtx = 0;
	long pCodecCtx = 0;
	long pFrame = 0;
	long packet = 0;
	/**
	 * Created once in the constructor and kept for the thread's lifetime; only picture's pixel
	 * buffer is reallocated for each connection through avpictureAlloc.
	 */
	long picture = 0;
	long img_convert_ctx= 0;
	long format_opts = 0;
	long pCodec = 0;
	/**
	 * True while packet holds data from avReadFrame that avFreePacket has not yet released.
	 */
	boolean hasPacket = false;
	/**
	 * Index chosen by avFindBestStream; packets from other streams are read but not decoded.
	 */
	int videoStream = 0;

	/**
	 * RGB_565 bitmap at the target size, created again for each connection and reused for every
	 * frame of it.
	 */
	Bitmap currentImage = null;
	
	// video time stamp
	double duration = 0;
	double currentTime = 0;

	/**
	 * Set by freeConnection while terminator runs; connector idles while it is set, and destroy
	 * waits for it to clear.
	 */
	boolean bDestroy = false;
	/**
	 * Filled by avStrerror before error text is logged; cleared before each connection attempt.
	 */
	byte errbuf[] = new byte[SIZE_ERR_BUFFER];
	/**
	 * Tracks whether picture's pixel buffer is allocated, so it is freed before reallocation or on
	 * failure.
	 */
	private boolean isAvPictureAlloced = false;

	/**
	 * Thread count given to setAVCodecContextInit.
	 */
	private static final int AV_CODEC_CONTEXT_THREAD_COUNT = 1;

	static {
		// Loads the JNI library and runs FFmpeg's global registration and network init once, when
		// the class is first initialized, before any instance can call a native method.
		System.loadLibrary("ffmpeg_jni");
		avRegisterAll();
		avcodecRegisterAll();
		avformatNetworkInit();
	}

	/**
	 * Allocates the long-lived picture and packet handles and calls network init again for this
	 * instance, which destroy balances with avformatNetworkDeinit.
	 */
	public RtspThread (ProtocolRtsp owner, int indexDB) {
		protocolRtsp = owner ;
		this.indexDB = indexDB;
		picture = allocPicture();
		packet = allocPacket();
		avformatNetworkInit();
		hasPacket = false;
		
		format_opts = 0;
		
		bDestroy = false;
	}

	/**
	 * Runs the whole session on this thread: startConnection returns only after connector gives up
	 * or is stopped. super.run() then returns at once, since no Runnable was given to this Thread.
	 */
	public void run() {
		log.print("RtspThread started: tid=" + getId());
		bConnect = false;
		if(bStop) {
			return;
		}
		startConnection();
		super.run();
		
		log.print("RtspThread finished: tid=" + getId());
	}

	void connector()
	{
		String url = protocolRtsp.getUrl();
		// The converted URL is only logged here; createConnection fetches protocolRtsp.getUrl()
		// itself.
		String strUrl = protocolRtsp.m_pMain.convertOffsiteUrl(url, indexDB);
		log.print("[IPCam3] connector thread started "+ strUrl);
		
		while( bConnect == false ){
			if(bStart == false){
				log.print("[IPCam3] Connection Closed : " + strUrl);
				return;
			}
			if(bStop) {
				log.print("[IPCam3] connector::bStop is true, so don't connect");
				return;
			}
			
			// While a teardown is running, poll every 100 ms instead of opening a new session
			// alongside it.
			if (bDestroy) {
				log.print("[IPCam3] connector::bDestroy is true, so sleep 1sec");
				try {
					Thread.sleep(100);
				} catch (Exception e) {
					
				}
				continue;
			}
			
			log.debug("[jdoe] "+indexDB+" init. bCreate :  "+bCreate);
			// Setting bCreate around createConnection lets terminator see a setup in progress and
			// interrupt it; a stop while waiting here clears the flag and exits.
			while(bCreate) {
				if (bStop) {
					bCreate = false;
					log.print("[IPCam3] connector::bStop is true, so don't connect");
					return; // force exit
				}
				try {
					Thread.sleep(100); 
				} catch (InterruptedException e) {
					e.printStackTrace();
				}			
			}
			bCreate = true;

			log.debug("[jdoe] " + indexDB + " start ");
			// createConnection(1) tries to open the input at most twice.
			bConnect = createConnection(1);
			log.debug("[jdoe] " + indexDB + " end ");
			
			bCreate = false;
			// onConnectSuccess is reported before the stop check, so a stop that arrives during
			// setup still gets the callback and then returns without drawing.
			if (bConnect){
				protocolRtsp.ipCamView.onConnectSuccess();
				if (bStop || bDestroy) {
					return;
				}
				bStop = false;
				bReady = true;
				// drawing blocks until reading stops and leaves bConnect false; bStart is then set
				// true again, so the outer loop opens a new connection unless a stop has been
				// requested.
				drawing();
				bStart = true;
				bReady = false;
			} else {
				// Only the thread that protocolRtsp still reports as active sends the failure; any
				// other thread ends silently.
				if(protocolRtsp.isActiveThread(Thread.currentThread().getId())) {
					log.print("onConnectFailed send, tid=" + Thread.currentThread().getId());

					protocolRtsp.onConnectFailed();
				} else {
					log.print("onConnectFailed skip, tid=" + Thread.currentThread().getId());
				}
				return;
			}
		}		
	}
	/* *********************************************************
	 * @fn     : createConnection
	 * @brief  : open the stream and set up the decoder; retry opening while readFailCount > 0
	 * @retval : connection created. return true, else return false.
	 *********************************************************** */	
	boolean createConnection(int readFailCount)
	{
		// Each bStop check between blocking native steps lets stopConnection abort setup early;
		// connector clears bCreate after this returns in every case. On success the format
		// context, codec context, frame, picture buffer, bitmap and scaler are all live; on most
		// failures the contexts made so far are freed and zeroed.
		log.print("[IPCam3] createConnection called");
		log.debug("[jdoe] " + indexDB + " 11 ");
		if(bStop) {
			bCreate = false;
			log.print("[IPCam3] connector::bStop is true, so don't connect");
			return false;
		}
		
		String url = protocolRtsp.getUrl();
		
		Size viewSize = protocolRtsp.getViewSize();
		int w = viewSize.getWidth();
		int h = viewSize.getHeight();
		// The view must already have a positive size, because the bitmap, picture buffer and
		// scaler output all use it; otherwise setup fails with no retry.
		if(w > 0 && h > 0) {
			
			log.print("RtspThread::createConnection: success, w=" + w + ", h=" + h);
		} else {
			log.e("RtspThread::createConnection: failed, w=" + w + ", h=" + h);
			return false;
		}

		try {
			// shrink the target size for this model in portrait orientation
			if(TCCore.MODEL.mID==36873 && TCApp.isOrientationLandscape() == false){
				// For example, a 1280x720 view becomes a 1232x693 target.
				w = w - 48;
				h = h - 27;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		log.debug("[jdoe] "+indexDB+" 22 " );
		pCodec = 0;

		// A previous session's picture buffer is released here before avpictureAlloc allocates it
		// again below.
		if (isAvPictureAlloced) {
			avpictureFree(picture);
		}
		isAvPictureAlloced = false;

		pFormatCtx = avformatAllocContext();
		if (pFormatCtx == 0) {
			log.e("[IPCam3] createConnection: pFormatCtx is null");
			return false;
		}
		if(bStop) {
			bCreate = false;
			log.print("[IPCam3] connector::bStop is true, so don't connect");
			return false;
		}
		log.debug("[jdoe] "+indexDB+" 33 " );
		clearBuffer(errbuf, SIZE_ERR_BUFFER);
		log.debug("[jdoe] "+indexDB+" 33 aa" );
		// Drops the dictionary from an earlier attempt so its options do not carry over.
		if (format_opts != 0) {
			avDictFree(format_opts);
			format_opts = 0;
		}
		
		log.debug("[jdoe] "+indexDB+" 33 bb" );
		// Requests RTSP over TCP, 1.5 s of stream analysis, yuv420p and a 2 s socket timeout;
		// FFmpeg reads both durations in microseconds.
		avDictSet(format_opts, "rtsp_transport", "tcp", 0);
        avDictSet(format_opts, "analyzeduration", "1500000", 0);
        avDictSet(format_opts, "pixel_format", "yuv420p", 0);
		avDictSet(format_opts, "stimeout", "2000000", 0);

		int ret = 0;
		try {
			
			// A rejected URL fails at once, without the retry.
			if (isValidUrl(url)==false) {
				log.print("::not vailid url" + url);
				return false;
			}
			if(bStop) {
				bCreate = false;
				log.print("[IPCam3] connector::bStop is true, so don't connect");
				return false;
			}
			log.debug("[jdoe] "+indexDB+" 33 cc" );
			ret = avformatOpenInput(pFormatCtx, url, 0, format_opts);
			log.debug("[jdoe] "+indexDB+" 33 dd" );
			
		} catch (Exception e) {
			e.printStackTrace();
			log.e("Exception occured: avformatOpenInput " + e.getLocalizedMessage());
			return false;
		}
		log.debug("[jdoe] "+indexDB+" 44 " );
		if(bStop) {
			bCreate = false;
			log.print("[IPCam3] connector::bStop is true, so don't connect");
			return false;
		}

		// After a failed open only the allocated context needs freeing, and a retry allocates a
		// fresh one. With readFailCount 1 there is one more attempt with 0, and if that fails the
		// result is false.
		if (ret != 0) {
			avStrerror(ret, errbuf, SIZE_ERR_BUFFER);
			if (pFormatCtx != 0) {
				avformatFreeContext(pFormatCtx);
				pFormatCtx = 0;
			}
			String err_str = new String(errbuf);
			log.print("[IPCam3] *** Couldn't open url : err=" + err_str + ", url=" + url + ", ret=" + ret);
			if(readFailCount > 0) {
				readFailCount--;				
				log.print("Rtsp, tryCount=" + readFailCount);
				return createConnection(readFailCount);
			}
			return false; // Couldn't open file
		}
		log.print("[jdoe] "+indexDB+" 55 " );
		if(bStop) {
			bCreate = false;
			log.print("[IPCam3] connector::bStop is true, so don't connect");
			return false;
		}
		
		// Retrieve stream information
		log.print("[jdoe] [IPCam3] avformatFindStreamInfo called - " + indexDB);
		ret = avformatFindStreamInfo(pFormatCtx,format_opts);
		log.debug("[jdoe] [IPCam3] avformatFindStreamInfo completed - "+indexDB+", ret_find_stream_info "+ret);
		if (ret < 0) {
			avStrerror(ret, errbuf, SIZE_ERR_BUFFER);
			if (pFormatCtx != 0) {
				avformatCloseInput(pFormatCtx);
				avformatFreeContext(pFormatCtx);
				pFormatCtx = 0;
			}
			String err_str = new String(errbuf);
			log.e("[IPCam3] Couldn't find stream information: errbuf=" + err_str + ", strUrl=" + url);
			return false; // Couldn't find stream information
		}
		log.print("[IPCam3] avformatFindStreamInfo done"+indexDB+" 66 " );
		if(bStop) {
			bCreate = false;
			log.print("[IPCam3] connector::bStop is true, so don't connect");
			return false;
		}
		// Find the video stream
		log.print("[IPCam3] avFindBestStream called");
		videoStream = avFindBestStream(pFormatCtx, pCodec);
		if (videoStream < 0) {
			if (pFormatCtx != 0) {
				avformatCloseInput(pFormatCtx);
				avformatFreeContext(pFormatCtx);
				pFormatCtx = 0;
			}
			avStrerror(videoStream, errbuf, SIZE_ERR_BUFFER);
			String err_str = new String(errbuf);
			log.e("[IPCam3] Cannot find a video stream in the input file: err=" + err_str + ", url="+ url);
			return false; // Didn't find a video stream
		}
		log.print("[IPCam3] avFindBestStream done");
		if(bStop) {
			bCreate = false;
			log.print("[IPCam3] connector::bStop is true, so don't connect");
			return false;
		}
		setMaxPictureBufferKB(pFormatCtx, MAX_PICTURE_BUFFER_SIZE_KB);
		log.print("[IPCam3] setMaxPictureBuffer done");
		
		if(bStop) {
			bCreate = false;
			log.print("[IPCam3] connector::bStop is true, so don't connect");
			return false;
		}
		
		log.print("[IPCam3] getCodecContext called: pFormatCtx=" + pFormatCtx + ", videoStream=" + videoStream);
		
		//get video info
		pCodecCtx = getCodecContext(pFormatCtx, videoStream);
		log.print("[IPCam3] getCodecContext done"+indexDB+" 77 " );
		int codecId = getCodecId(pCodecCtx);
	
		log.print("[IPCam3] avcodecFindDecoder called: codec id=" + codecId);
		pCodec = avcodecFindDecoder(codecId);
		if (pCodec == 0) {
			if (pCodecCtx != 0) {
				avcodecClose(pCodecCtx);
				pCodecCtx = 0;
			}
			if (pFormatCtx != 0) {
				avformatCloseInput(pFormatCtx);
				avformatFreeContext(pFormatCtx);
				pFormatCtx = 0;
			}
			log.print("[IPCam3] * Unsupported codec! : url=" + url + ", codec_id=" + codecId);
			return false; // Codec not found
		}
		log.print("[IPCam3] avcodecFindDecoder done");
		if(bStop) {
			bCreate = false;
			log.print("[IPCam3] connector::bStop is true, so don't connect");
			return false;
		}
		log.print("[IPCam3] avcodecOpen2 called");
	
		// The same format options dictionary is also passed to the decoder open.
		if (avcodecOpen2(pCodecCtx, pCodec, format_opts) < 0) {
			if (pCodecCtx != 0) {
				avcodecClose(pCodecCtx);
				pCodecCtx = 0;
			}
			if (pFormatCtx != 0) {
				avformatCloseInput(pFormatCtx);
				avformatFreeContext(pFormatCtx);
				pFormatCtx = 0;
			}
			log.print("[IPCam3] * Cannot open video decoder: url=" + url);
			return false; // Could not open codec
		}
		
		log.print("[IPCam3] avcodecOpen2 done");

		log.print("[IPCam3] setAVCodecContextInit called: pCodecCtx=" + pCodecCtx);
		if(pCodecCtx==0)
		{
			log.print("[IPCam3] setAVCodecContextInit failed: pCodecCtx=" + pCodecCtx);
			if (pCodecCtx != 0) {
				avcodecClose(pCodecCtx);
				pCodecCtx = 0;
			}
			if (pFormatCtx != 0) {
				avformatCloseInput(pFormatCtx);
				avformatFreeContext(pFormatCtx);
				pFormatCtx = 0;
			}
			return false; // Could not open codec
		}
		
		if(bStop) {
			bCreate = false;
			log.print("[IPCam3] connector::bStop is true, so don't connect");
			return false;
		}
		setAVCodecContextInit(pCodecCtx, AV_CODEC_CONTEXT_THREAD_COUNT);
		log.print("[IPCam3] setAVCodecContextInit done: pCodecCtx=" + pCodecCtx);
		
		if(bStop) {
			bCreate = false;
			log.print("[IPCam3] connector::bStop is true, so don't connect");
			return false;
		}
		
		// Allocate video frame
		log.print("[IPCam3] avcodecAllocFrame called");
		// A frame left from a previous session is freed before a new one is allocated.
		if (pFrame != 0) {
			avFree(pFrame);
		}
		pFrame = avcodecAllocFrame();
		log.print("[IPCam3] avcodecAllocFrame done");
		
		if (pFrame == 0) {
			log.print("[IPCam3] avcodecAllocFrame failed: pCodecCtx=" + pFrame);
			if (pCodecCtx != 0) {
				avcodecClose(pCodecCtx);
				pCodecCtx = 0;
			}
			if (pFormatCtx != 0) {
				avformatCloseInput(pFormatCtx);
				avformatFreeContext(pFormatCtx);
				pFormatCtx = 0;
			}
			return false;
		}
		if(bStop) {
			bCreate = false;
			log.print("[IPCam3] connector::bStop is true, so don't connect");
			return false;
		}	
		
		// The bitmap and picture buffer are both w by h, matching the scaler's destination size
		// below; renderFrame copies the picture into the bitmap using the bitmap's own dimensions.
		currentImage = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);

		log.print("[IPCam3] target size : " + w + "x" + h);

		// Allocate a buffer to store one frame
		log.print("[IPCam3] avpictureAlloc called");
		avpictureAlloc(picture, w, h);
		isAvPictureAlloced  = true;
		log.print("[IPCam3] avpictureAlloc done");
		
		if (img_convert_ctx != 0) {
			swsFreeContext(img_convert_ctx);
			img_convert_ctx = 0;
		}
		if (pCodecCtx != 0) {
			log.print("[IPCam3] swsGetContext called");
			// Converts from the decoder's width, height and pixel format to the target size, for
			// example a 1920x1080 stream into a 1280x720 view.
			img_convert_ctx = swsGetContext(getAVCodecContextWidth(pCodecCtx),
					getAVCodecContextHeight(pCodecCtx), getAVCodecContextPixelFormat(pCodecCtx),
					w, h);
			log.print("[IPCam3] swsGetContext done");
		}
		if (img_convert_ctx == 0) {
			log.print("[IPCam3] *** fail to create context");
			if (pCodecCtx != 0) {
				avcodecClose(pCodecCtx);
				pCodecCtx = 0;
			}
			if (pFormatCtx != 0) {
				avformatCloseInput(pFormatCtx);
				avformatFreeContext(pFormatCtx);
				pFormatCtx = 0;
			}
			if(isAvPictureAlloced)
			{
				isAvPictureAlloced = false;
				avpictureFree(picture);
				picture = 0;
			}
			return false;
		}
		
		log.print("[IPCam3] createConnection success!!!");
		return true;
	}

	/**
	 * Rejects null and any URL still containing a brace or the CAM_ADDR token.
	 */
	private boolean isValidUrl(String strUrl) {
		if (strUrl==null) return false;
		if (strUrl.contains("}")) return false;
		if (strUrl.contains("{")) return false;
		if (strUrl.contains("CAM_ADDR")) return false;
		
		return true;
		
	}

	/**
	 * Waits first for setup to end, calling interruptBlocking every 100 ms to break blocked native
	 * I/O, then waits for drawing to finish. Only then does it free the scaler, packet, frame,
	 * codec and format contexts. The picture buffer is kept for createConnection to release, and
	 * clearing bDestroy at the end releases connector and destroy.
	 */
	void terminator(){
		
		log.print("[IPCamera3Connection] terminator start");

		while(bCreate) {
			log.print("[IPCamera3Connection] wait connection thread bDrawing : "+bDrawing+"  bConnect : "+bConnect+" bCreate :"+bCreate+ " index : "+indexDB + " interrupt call!");
			interruptBlocking();
			try {
				Thread.sleep(100); 
			} catch (InterruptedException e) {
				e.printStackTrace();
			}			
		}
		
		// No interrupt here: drawing leaves once shouldContinueDrawing sees the flags that
		// freeConnection cleared, and it frees the codec and format contexts itself before
		// clearing bDrawing.
		while(bDrawing) {
			log.print("[IPCamera3Connection] wait drawing thread index "+indexDB);
			try {
				Thread.sleep(100); 
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		log.print("[IPCamera3Connection] terminator crash 1");

		log.print("[IPCamera3Connection] terminator crash 2");
		log.print("[IPCamera3Connection] terminator crash 3");
			if (img_convert_ctx != 0) {
				swsFreeContext(img_convert_ctx);
				img_convert_ctx = 0;
			}
			
			log.print("[IPCamera3Connection] terminator crash 4");
		
		
		log.print("[IPCamera3Connection] terminator crash 5");
		
		if (hasPacket) {
			avFreePacket(packet);
			hasPacket = false;
		}
		log.print("[IPCamera3Connection] terminator crash 6");
		if (pFrame != 0) {
			avFree(pFrame);
			pFrame = 0;
		}
		log.print("[IPCamera3Connection] terminator crash 7");
		if (pCodecCtx != 0) {
			avcodecClose(pCodecCtx);
			pCodecCtx = 0;
		}
		log.print("[IPCamera3Connection] terminator crash 8");
		if (pFormatCtx != 0) {
			avformatCloseInput(pFormatCtx);
			pFormatCtx = 0;
		}
		log.print("[IPCamera3Connection] terminator crash 9");
		if (pFormatCtx != 0) {
			avformatFreeContext(pFormatCtx);
			pFormatCtx = 0;
		}
		log.print("[IPCamera3Connection] terminator crash 10");

		log.print("[IPCamera3Connection] terminator crash 11");
		bDestroy = false;

		log.print("[IPCamera3Connection] terminator end");	
	}

	/**
	 * Performs the same releases as terminator plus the picture buffer, but without waiting on
	 * bCreate or bDrawing.
	 */
	void forcedTerminator() {
		log.print("[IPCamera3Connection] forced terminator start");

		if(isAvPictureAlloced)
		{
			isAvPictureAlloced = false;
			avpictureFree(picture);
			picture = 0;
		}
		log.print("[IPCamera3Connection] forced terminator crash 2");
		log.print("[IPCamera3Connection] forced terminator crash 3");
		if (img_convert_ctx != 0) {
			swsFreeContext(img_convert_ctx);
			img_convert_ctx = 0;
		}

		log.print("[IPCamera3Connection] forced terminator crash 4");


		log.print("[IPCamera3Connection] forced terminator crash 5");

		if (hasPacket) {
			avFreePacket(packet);
			hasPacket = false;
		}
		log.print("[IPCamera3Connection] forced terminator crash 6");
		if (pFrame != 0) {
			avFree(pFrame);
			pFrame = 0;
		}
		log.print("[IPCamera3Connection] forced terminator crash 7");
		if (pCodecCtx != 0) {
			avcodecClose(pCodecCtx);
			pCodecCtx = 0;
		}
		log.print("[IPCamera3Connection] forced terminator crash 8");
		if (pFormatCtx != 0) {
			avformatCloseInput(pFormatCtx);
			pFormatCtx = 0;
		}
		log.print("[IPCamera3Connection] forced terminator crash 9");
		if (pFormatCtx != 0) {
			avformatFreeContext(pFormatCtx);
			pFormatCtx = 0;
		}
		log.print("[IPCamera3Connection] forced terminator crash 10");

		log.print("[IPCamera3Connection] forced terminator crash 11");
		bDestroy = false;

		log.print("[IPCamera3Connection] forced terminator end");
	}

	/**
	 * Clears the session flags first so drawing's loop condition fails, then runs terminator
	 * unless a teardown is already running.
	 */
	void	freeConnection()
	{
		bConnect = false;
		bStart  = false;
		bReady = false;

		if(bDestroy) {
			return; // terminator 를 호출 중이면 더 이상 안한다.
		}

		bDestroy = true;
		
		terminator();
	}

	/**
	 * Drawing continues only while a session is wanted and connected, no stop is pending, and both
	 * the format context and packet exist.
	 */
	private boolean shouldContinueDrawing() {
		if(!bStart) return false;

		if(!bConnect) return false;

		if(bStop) return false;

		if(pFormatCtx==0) return false;

		if(packet==0) return false;
		return true;
	}

	/**
	 * Reads packets, decodes video-stream packets and paces frames against wall-clock time,
	 * skipping frames that fall too far behind. It renders each remaining frame into currentImage
	 * and publishes it. Leaving the loop frees the codec and format contexts and resets the
	 * session flags.
	 */
	void drawing ()	{
		log.i("[IPCamera3Connection] *** drawing thread start!");

		bDrawing = true;

		int read_fail_count = READ_FAIL_COUNT;

		int read_ret;
		long currentFramePTS;
		int received_frame = 0;

		protocolRtsp.getIntervalRendering();

		// Anchors the wall clock that frame PTS values are compared against.
		long start_time = System.currentTimeMillis();

		while(shouldContinueDrawing())
		{
			read_ret = avReadFrame(pFormatCtx, packet); // timeout
			if(read_ret<0)
			{
				log.e("drawing::avReadFrame failed: recvbyte=" + read_ret);
				// The counter resets to READ_FAIL_COUNT after every successful read, so only
				// consecutive failures count toward stopping.
				if(read_fail_count >= 0) {
					read_fail_count--;
					log.print("drawing::avReadFrame failed: continue drawing , read_fail_count=" + read_fail_count);
					avStrerror(read_ret, errbuf, SIZE_ERR_BUFFER);
					String err_str = new String(errbuf);
					log.print("drawing::avReadFrame failed:  strErr= " + err_str);
					continue;
				} else {
					log.print("drawing::avReadFrame failed: stop drawing , read_fail_count=" + read_fail_count);
					break;
				}
			}
			hasPacket = true;
			read_fail_count = READ_FAIL_COUNT;
			if(ignorePFrame && getFrameInfo(packet) == 0){
				avFreePacket(packet);
				hasPacket = false;
				continue;
			}
			
			if(getAVPacketStreamIndex(packet) == videoStream)
			{
				received_frame = avcodecDecodeVideo2(pCodecCtx, pFrame, packet);
			}

			avFreePacket(packet);
			hasPacket = false;

			// A decode result of 1 ends skipping; a result of 2 is not drawn while skipping is
			// active.
			if(received_frame==1){
				ignorePFrame = false;
			}
			if(received_frame != 0 && (!ignorePFrame || received_frame != 2)){
				currentFramePTS = getFramePTS(pFrame);
				// A negative PTS ends drawing altogether.
				if(currentFramePTS<0){
					log.I("[jdoe] currentFramePTS is minus!!");
					break;
				}

				// elapsed time in 90kHz PTS units
				long clock = System.currentTimeMillis() - start_time;

				clock*=90;

				// After 2000 ms the clock is 180000; a frame with PTS 165000 drifts 15000 past the
				// 10000 limit, so skipping starts and it is not drawn, while PTS 175000 drifts
				// 5000 and is drawn.
				long drift = clock - currentFramePTS;

				if(drift>SKIP_MAX_TIME) {
					// too far behind: skip P frames until the next key frame
					ignorePFrame = true;
					continue;
				}
				if(img_convert_ctx != 0)
				{
					swsScale(img_convert_ctx, pFrame, pCodecCtx, picture);

					renderFrame(pCodecCtx, currentImage, picture, currentImage.getWidth(), currentImage.getHeight());

					if(currentImage != null) {
						// The same currentImage is handed to setImageBitmap on a new short-lived
						// thread for each frame, so this loop does not wait on the view; the next
						// renderFrame writes into that same bitmap.
						new Thread() {
							@Override
							public void run() {
								protocolRtsp.ipCamView.setImageBitmap(currentImage, indexDB, 0);						
							}
						}.start();
					} else {
						log.i("setImageBitmap failed: null");
					}					
					
				}
				else
				{
					log.e("swsScale fail: img_convert_ctx is null");
				}
			}

			try {
				// A 1 ms pause between passes.
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			received_frame = 0;
		}
	
		log.print("[IPCamera3Connection] *** drawing thread end: memory dealloc start");

		// These contexts are freed here so terminator later finds them zero; bDrawing is cleared
		// last so a waiting terminator resumes only after this cleanup.
		if (pCodecCtx != 0) {
			avcodecClose(pCodecCtx);
			pCodecCtx = 0;
		}
		if (pFormatCtx != 0) {
			avformatCloseInput(pFormatCtx);
			avformatFreeContext(pFormatCtx);
			pFormatCtx = 0;
		}
		
		bConnect = false;
		bStart  = false;
		bReady = false;
		
		bDrawing = false;

		log.print("[IPCamera3Connection] *** drawing thread end: memory dealloc done");		
	}

	/**
	 * Read from the codec context, so it is meaningful only while pCodecCtx is open.
	 */
	int sourceWidth()
	{
		return getAVCodecContextWidth(pCodecCtx);
	}
	
	int sourceHeight()
	{
		return getAVCodecContextHeight(pCodecCtx);
	}

	/**
	 * Refuses to start when already started, connected or stopped; otherwise sets bStart and runs
	 * connector on the calling thread until it returns.
	 */
	void startConnection()
	{
		if (bStart) {
			log.print("[IPCam3] session is started already.");
			return;
		}
		
		if(bConnect) {
			log.print("[IPCam3] connection is started already.");
			return;
		}
		
		if(bStop) {
			log.print("[IPCam3] startConnection::bStop is true, so don't connect");
			return;
		}
		
		bStart = true;
		connector();
	}

	/**
	 * Sets bStop so every setup check and the draw loop give up, and interrupts any blocking
	 * native call. It then frees the session through freeConnection, whose terminator waits for
	 * setup and drawing to end.
	 */
	void	stopConnection()
	{
		log.print("[IPCamera3Connection] Stop connection...pFormatCtx : " + pFormatCtx + ", indexDB : " + indexDB);		
		
		bStop = true;
		interruptBlocking();
		freeConnection();
	}

	/**
	 * Marks the session stopped and releases native state at once through forcedTerminator,
	 * without interrupting or waiting.
	 */
	void forcedStopConnection() {
		log.print("[IPCamera3Connection] forced Stop connection...");
		bStop = true;
		bConnect = false;
		bStart  = false;
		bReady = false;
		forcedTerminator();
	}
	
	
	boolean isReady(){
		return bReady;
	}
	
	/**
	 * Zeroes every element of in.
	 */
	private void clearBuffer(byte[] in, int len)
	{
		int i = 0;

		for(i=0; i < in.length; i++) {
			in[i] = 0;
		}
	}
	
	/**
	 * Polls every 10 ms until setup, drawing and teardown are all done, so it waits as long as a
	 * session is still drawing. It then frees the constructor's picture and packet and the option
	 * dictionary, and undoes the constructor's network init.
	 */
	public void destroy() {
		log.print("destory called");
		
		while(bCreate || bDrawing || bDestroy) {
			log.print("[IPCamera3Connection] wait destroy");
			try {
				Thread.sleep(10); 
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	
		deallocPicture(picture);
		deallocPacket(packet);
		
		hasPacket = false;

		if (format_opts != 0) {
			avDictFree(format_opts);
			format_opts = 0;
		}
		
		avformatNetworkDeinit();
		
		log.print("destory done");
	}
	
	/**
	 * Frees the same handles as destroy, but without waiting on any flag and without network
	 * deinit.
	 */
	public void forcedDestroy() {
		log.print("forced destory called");
		deallocPicture(picture);
		deallocPacket(packet);
		hasPacket = false;

		if (format_opts != 0) {
			avDictFree(format_opts);
			format_opts = 0;
		}

		log.print("forced destory done");
	}
	
	/**
	 * Implemented in the ffmpeg_jni library loaded above; pointer arguments are the long handles
	 * held in this class's fields.
	 */
	native long allocPicture();
	native void deallocPicture(long ptr);
	
	
	native long allocPacket();
	native void deallocPacket(long ptr);
	
	native static void avRegisterAll();
	native static void avcodecRegisterAll();
	native static void avformatNetworkInit();
	native static void avformatNetworkDeinit();
	
	native void avDictSet(long dict, final String key, final String value,
			int flags);
	native void avDictFree(long ptr);
	native long getCodecContext(long avFormatContext, int videoStream);
	native int getCodecId(long ptr);

	native int getFrameInfo(long packet);
	native long avcodecAllocFrame();
	native int avcodecOpen2(long ptr, long codec, long format_opts);
	native long avcodecFindDecoder(int codecId);
	native void  avcodecClose(long ptr);
	native int avcodecDecodeVideo2(long pCodecCtx, long pFrame, long packet);
	
	native long avformatAllocContext();
	native int avformatOpenInput(long formatCtx, final String path,
			long fmt, long options);
	
	
	native int avformatFindStreamInfo(long ptr, long options);
	native int avFindBestStream(long formatCtx, long probezise);
	
	native void avpictureAlloc(long ptr, int width, int height);
	native void avpictureFree(long ptr);
	
	native void avStrerror(int err, byte [] buffer, int len);
	native  void  avformatCloseInput(long formatCtx);
	native void  avFreePacket(long packet);
	native void  avFree(long ptr);
	
	native void avformatFreeContext(long formatCtx);
	/**
	 * Called by terminator and stopConnection to break a native call that is blocked during setup.
	 */
	native void interruptBlocking();
	
	native void swsFreeContext(long swsCtx);
	native long swsGetContext(int src_w, int src_h, int fmt, int dst_w, int dst_h);
	native void swsScale(long swsCtx, long pFrame, long pCodecCtx, long pict);
	native int getAVPacketStreamIndex(long packet);
	native long getFramePTS(long frame);
	native int getAVCodecContextWidth(long pCodecCtx);
	native int getAVCodecContextHeight(long pCodecCtx);
	native int getAVCodecContextPixelFormat(long ptr);
	native void renderFrame(long pCodecCtx, Bitmap target, long pict, int w, int h);
	native void renderYUV420P(long pCodecCtx, Bitmap target, long pict);
	native int avReadFrame(long ptr, long packet);
	native void setAVCodecContextInit(long ptr, int thread_count);
	native void setMaxPictureBufferKB(long ptr, int maxKB);
	native int getPacketData(long packet, byte [] buffer, int len);
	native String getAVFormatContextFileName(long packet);
	
	
}
