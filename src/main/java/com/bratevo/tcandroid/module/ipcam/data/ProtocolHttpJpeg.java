/*
 * Streams JPEG frames from a camera over one long-lived HTTP request. A worker thread connects,
 * reads one framed image per pass and hands it to the IPCam view for decoding. The outer class
 * only forwards lifecycle calls to that thread: init creates it paused, setCam loads the camera
 * record, resume and pause toggle a volatile flag the loop polls, and destroy ends it. On each
 * pass run calls startWork, which waits out any disconnect in progress, connects when needed,
 * calls recvDataCam and, on stream errors, disconnects and flips the camera's port id before the
 * next pass. init must come first, and setCam must come before resume, because the thread reads
 * the camera record when it builds the URL.
 */
package com.bratevo.tcandroid.module.ipcam.data;

import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.module.ipcam.IPCamInterface;
import com.bratevo.tcandroid.module.ipcam.widget.IPCam;
import com.bratevo.tcandroid.utils.EventWait;
import com.bratevo.tcandroid.utils.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.StringTokenizer;

import org.apache.commons.codec.binary.Base64;

public class ProtocolHttpJpeg implements IPCamProtocol
{
	private static final Logger log = new Logger("ProtocolHttpJpeg", Logger.Levels.INFO);

	private IPCamInterface m_pMain = null;

	private HttpJpegThread camThread = null;
	private IPCam ipCamView = null;

	public ProtocolHttpJpeg(IPCamInterface main, IPCam ipCamView)
	{
		this.m_pMain = main;
		this.ipCamView = ipCamView;
	}

	@Override
	public void init(int fps) {
		// The fps value is kept for getUrl, where it sets the PauseTime query parameter.
		camThread = new HttpJpegThread(fps);
		camThread.setName("ipcam-HttpJpeg");
		// Nothing is reading or connected yet, so StopWork only sets bIsStopWork, and the thread
		// starts idle until resume.
		camThread.StopWork();
		camThread.start();
	}

	@Override
	public void destroy() {
		try {
			// The flag is checked by bIsNowStopThread at the top of every run pass and inside
			// every wait and read loop. Once run leaves its loop, its finally block closes any
			// open connection.
			camThread.StopThread();
			camThread.interrupt();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setCam(ITCData.CCamData camData, int indexDB) {
		// Loads the camera record through m_pMain. This must happen before resume, because getUrl
		// and connectCam dereference that record.
		camThread.SetCamDbIndex(indexDB);

	}

	@Override
	public void resume() {
		log.print("HTTP resume called");
		camThread.ResumeWork();
	}

	@Override
	public void pause() {
		log.print("http pause called: id="+ipCamView.getId());
		// Blocks the caller, polling every 100 ms, until any frame read in progress returns, then
		// closes the connection.
		camThread.StopWork();
	}


	@Override
	public void forcedPause() {
		log.print("http forced pause called: id="+ipCamView.getId());
		// Unlike pause, this does not wait for a read in progress; it clears the flags and closes
		// the connection at once.
		camThread.forcedStopWork();
	}

	public String getIp()
	{
		return camThread.getIp();
	}

	@Override
	public int getIndexDB()
	{
		return camThread.getCamDBIndex();
	}

	public boolean isPlaying() {return camThread.isPlaying();}

	@Override
	public boolean isValidUrl()
	{
		// getUrl dereferences the camera record, so calling this before setCam throws
		// NullPointerException.
		String url = camThread.getUrl();
		log.e("url ="+url);
		if(url == null ) {
			return false;
		}
		// Only the text before the first colon is compared, and only exactly "http" or "HTTP"
		// passes, so "Http" is rejected. The URL checked is the one before connectCam applies
		// convertOffsiteUrl.
		StringTokenizer st = new StringTokenizer(url, ":");
		if(st.hasMoreElements())
		{
			String scheme = st.nextToken();
			if(scheme != null)
			{
				if(scheme.equals("http"))
					return true;

				if(scheme.equals("HTTP"))
					return true;
			}
		}
		return false;
	}

	/**
	 * Owns the connection, the stream and the frame buffers, and does all connecting and reading.
	 * StopWork, forcedStopWork and the setters run on other threads and coordinate with it through
	 * bIsStopWork, bIsReading and bIsDisconnecting.
	 */
	public class HttpJpegThread extends Thread
    {
        /**
         * Idle wait per pass while paused; also the base of PauseTime in getUrl.
         */
        private static final long DELAY_MS = 200;
    	/**
    	 * Seconds passed to Sleep between retries; at 0 Sleep returns immediately.
    	 */
    	private static final int TIME_INTEVAL_RETRY_SEC = 0;
    	
    	/**
    	 * Each frame starts with a 62-byte stream header and then a 60-byte block that opens the
    	 * JPEG data. Both are read together as header_size, 122 bytes.
    	 */
    	private static final int FWSTRAM_HEADER_SIZE = 62;
    	private static final int JES_HEADER_SIZE = 60;
    	private static final int TIME_OUT_READ = 3000;
    	
    	private static final int RECV_SUCCESS = 1;
    	/**
    	 * Equals -1, so it can be compared directly with the end-of-stream value from
    	 * InputStream.read.
    	 */
    	private static final int RECV_ERR_END_OF_STREAM = -1;
    	private static final int RECV_ERR_NOT_JPEG_TYPE = -2;
    	private static final int RECV_ERR_READ_TIME_OUT = -3;
    	/**
    	 * Upper bound on the frame size taken from the header; larger values force a reconnect
    	 * instead of overrunning JpegBuffer.
    	 */
    	private static final int SIZE_JPEG_MAX = 64000;
    	
    	private static final int header_size = (FWSTRAM_HEADER_SIZE + JES_HEADER_SIZE);

    	ITCData.CCamData m_pCam = null;
        int m_camDbIndex = -1;

        boolean bIsStopThread = false;
        public boolean bIsConnected = false;
        /**
         * Written by pause and resume on other threads and polled by run. It starts true, so no
         * work happens until ResumeWork.
         */
        protected volatile boolean bIsStopWork = true;
        
        protected HttpURLConnection m_con = null;
        private InputStream m_inputStream = null;

        public int m_nErrorImgFileIndex = 0;
        
        private byte[] headerBuffer = null;
        private byte[] JpegBuffer = null;
        private byte[] bufSize = null;

        private int fpsRender = 0;

        int nConTryCnt = 0;
        /**
         * Counts consecutive read timeouts; any other result from recvDataCam resets it to 0.
         */
        int nRecvTryCnt = 0;
        
        /**
         * True while disconnectCam runs, so startWork waits instead of reconnecting during
         * teardown.
         */
        private boolean bIsDisconnecting = false;
        /**
         * Set only around the recvDataCam call, so StopWork on another thread can wait until the
         * read returns.
         */
        private volatile boolean bIsReading = false;
        private boolean bIsConnecting = false;
        /**
         * Passed unchanged to decode; nothing in this class changes it from 0.
         */
        private int sequence = 0;
        
        private EventWait mWait = null;
        
        public HttpJpegThread(int fps_render)
        {
        	fpsRender = fps_render;
        	
        	mWait = new EventWait();
        	// The buffers are allocated once and reused for every frame.
        	headerBuffer = new byte[header_size];
        	bufSize = new byte[4];
        	DBParser.memset(headerBuffer, headerBuffer.length);
        	JpegBuffer = new byte[SIZE_JPEG_MAX];
        	DBParser.memset(JpegBuffer, JpegBuffer.length);
        }
        
        public void StopThread() {
        	bIsStopThread = true;
        }
        
        public void SetCamDbIndex(int camDbIndex) 
        {
        	log.print( "IPCamCommThread::SetCamData()");
        	
            m_camDbIndex = camDbIndex;

            // m_pCam is the shared record: the port-id flips in startWork write into it, and
            // getUrl reads it.
            m_pCam = m_pMain.getCamData(m_camDbIndex);

            log.print( String.format("CamIndex = %d, Mac :[%s], Name : [%s], ip :[%s], port : %d, id:[%s], pwd:[***]",
            		camDbIndex, DBParser.getMACID(m_pCam.m_struNetAddr.byMAC), 
            		m_pCam.m_strLabelName, m_pCam.strIP, m_pCam.dwPort, m_pCam.m_strUserName));
        }
        
        public void ResumeWork()
        {
        	bIsStopWork = false;
        }
        public void StopWork()
        {
        	log.print( "IPCamCommThread::StopWork()");

        	// 처리중일 경우는 끊을때까지 Thread Sleep
        	bIsStopWork = true;
    		// The wait can last up to a full read timeout or the rest of a frame, because
    		// recvDataCam's read loops check bIsNowStopThread but not bIsStopWork.
    		while(bIsReading){
    			try {
					mWait.await(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
    		}

    		// 모든 처리가 멈춘후 disconnect..
    		if(bIsConnected){
    			// Disconnecting only after reading has stopped keeps the stream from being closed
    			// under an active read.
    			disconnectCam();
    		}
        }
        
        public void forcedStopWork()
        {
        	log.print( "IPCamCommThread::forcedStopWork()");

        	bIsStopWork = true;
        	// Clearing bIsReading also ends any StopWork wait running on another thread.
        	bIsReading = false;
        	bIsConnected = false;

        	disconnectCam();
        }
        
        /**
         * Every wait and read loop calls this, so a stop of the fragment or the thread can end a
         * pass even mid-frame.
         */
        protected boolean bIsNowStopThread() {
    		if( m_pMain.isStopFragment() == true) {
    			log.print("this.m_pMain.m_bIsStopAllThread == true then break");
    			return true;
    		}
    		else if(bIsStopThread == true) {
    			log.print("this.bIsStopThread == true then break");
    			return true;
        	}
    		return false;
    	}
        
        @Override
        public void run() 
        {
        	log.print( "IPCamCommThread::run()");
        	
        	try {
        		int nRst = 0;
        		// The loop ends when bIsNowStopThread reports a stop, when startWork returns 0, or
        		// when an exception escapes.
        		while(true) {
        			if(bIsNowStopThread()){
        				break;
        			}
        			if(bIsStopWork){
        				mWait.await(DELAY_MS);
        			}
        			else{
        				nRst = startWork();
        				if(nRst == 0){
        					log.print("nRst == 0 then break");
        					break;
        				}
        			}
        		}
            } catch( Exception ex) {
            	log.print( "IPCamCommThread::run() error : " + ex);
            } finally {
            	// Runs however the loop ends, so the HTTP stream is not left open after the thread
            	// exits.
            	if(bIsConnected){
            		disconnectCam();
            	}
            }
        	log.print( "IPCamCommThread::run() - end");
        }
        
        private boolean Sleep(int time)
        {
            // Waits time seconds in 100 ms steps, for example 2 gives 20 waits. It returns true
            // early on a stop, and false after all steps or when a wait throws; with 0 the loop
            // never runs.
            int nLast = time * 10;
        	for(int i = 0; i < nLast; i++)
            {
            	try {
					mWait.await(100);
            	} catch (Exception ex) {
            		ex.printStackTrace();
            		break;
            	}
                if(bIsNowStopThread())
                {
                    return true;
                }
            }
            
            return false;
        }
        
        protected int startWork()
        {
        	// One pass returns 1, or -4, -5 or -6 when a stop request arrives during the retry
        	// pause after end of stream, a non-JPEG block or repeated timeouts.
        	int nResult = 1;
        	int nRst;

        	// Another thread may be in disconnectCam; connecting now would race its teardown of
        	// m_con and m_inputStream.
        	while(bIsDisconnecting)
        	{
        		if(bIsNowStopThread()){
        			return nResult;
        		}
        		try {
        			log.print("bIsDisconnecting == true");
					mWait.await(100);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
        	}

        	// Checked again after the wait, since a pause may have arrived meanwhile.
        	if(bIsStopWork){
        		return nResult;
        	}

        	try
        	{
        		if(bIsConnected == false)
        		{
        			//
        			// 연결 시도 중일때는 .. 기다린다.
        			//
        			while(bIsConnecting)
        			{
        				if(bIsNowStopThread()){
        					return nResult;
        				}
        				log.print("bIsConnecting == true");
        				mWait.await(100);
        			}

        			bIsConnecting = true;
        			// Two retries starting at a 3000 ms connect timeout; see connectCam for how
        			// each error type spends them.
        			nRst = connectCam(2, 3000);
        			bIsConnecting = false;

        			// These three codes mean timeout, connection refused and other I/O failures.
        			// Only they trigger an IP lookup by MAC, and if it succeeds one more full
        			// connect attempt follows. A -1 (an HTTP error) or 0 goes straight to failure.
        			if((nRst == -2) || (nRst == -3)
        					|| (nRst == -4))
        			{
        				log.print("HttpJpegThread Find IP");

        				if(m_pMain.GetIPByMac(this.m_camDbIndex) == true)
        				{
        					nRst = connectCam(2, 3000);
        				}
        			}

        			//
        			// 접속이 실패했을 경우 처리
        			//
        			if(nRst != 1)
        			{
        				//
        				// 일단 Thread 중지 처리를 한다.
        				//
        				StopWork();

        				// The StopWork just above returns at once here, because nothing is reading
        				// and bIsConnected is false. The thread then idles until resume.
        				log.print( "onConnectFailed will called");
        				ipCamView.onConnectFailed();
        				return nResult;
        			}else{
        				ipCamView.onConnectSuccess();
        			}
        		}

        		//
        		// 데이터 수신을 시도한다.
        		//
        		bIsReading = true;
        		// bIsReading wraps this call so that StopWork on another thread waits for it to
        		// finish.
        		nRst = recvDataCam();
        		bIsReading = false;

        		// recvDataCam also returns this code for an invalid frame size, a stop request and
        		// unexpected exceptions.
        		if(nRst == RECV_ERR_END_OF_STREAM) {
        			nRecvTryCnt = 0;

        			//
        			// 접속을 끊는다.
        			//
        			if(bIsConnected){
        				disconnectCam();
        			}

        			if(this.m_pCam.m_strUserName == null)
        			{
        				log.print("No ID");
        			}
        			else {
        				log.print("No Accesses");
        			}

        			// 방향을 바꾼다.
        			this.m_pCam.nPortID = (this.m_pCam.nPortID == 0) ? 1:0;
        			// nPortID toggles between 0 and 1 and becomes the PortId query parameter, so
        			// the next connect requests the other stream. Sleep with a retry time of 0
        			// returns false, leaving nResult at 1.
        			if(Sleep(TIME_INTEVAL_RETRY_SEC) == true) {
        				nResult = -4;
        			}
        		}
        		else if(nRst == RECV_ERR_NOT_JPEG_TYPE)
        		{
        			nRecvTryCnt = 0;

        			//
        			// 접속을 끊는다.
        			//
        			if(bIsConnected){
        				disconnectCam();
        			}

        			if(m_pCam.nPortID == 1) {
        				log.print("No jpeg");
        			}

        			// 방향을 바꾼다.
        			m_pCam.nPortID = (m_pCam.nPortID == 0) ? 1:0;
        			if(Sleep(TIME_INTEVAL_RETRY_SEC) == true) {
        				nResult = -5;
        			}
        		}
        		else if(nRst == RECV_ERR_READ_TIME_OUT) // read timeout
        		{
        			++nRecvTryCnt;

        			// The first two consecutive timeouts keep the connection and just read again;
        			// the third (count 3) disconnects and flips the port id.
        			if(nRecvTryCnt > 2) {
        				//
        				// 접속을 끊는다.
        				//
        				if(bIsConnected){
        					disconnectCam();
        				}
        				// 방향을 바꾼다.
        				m_pCam.nPortID = (m_pCam.nPortID == 0) ? 1:0;
        				if(Sleep(TIME_INTEVAL_RETRY_SEC) == true) {
        					nResult = -6;
        				}
        			}
        		}
        		else {
        			//
        			// 데이터를 정상적으로 받았을 경우..
        			//
        			nRecvTryCnt = 0;
        		}
        	}catch(Exception e) {
        		log.e( "exception: ex=" + e.toString());
				// The pass still returns 1, so run tries again on its next pass.
				ipCamView.onException();
        	}

        	return nResult;
        }

        private int recvDataCam()
        {
        	int nRst = RECV_SUCCESS;
        	int nReceived = 0, totalReadSize = header_size;
        	int nSequenceNo = 0;

        	try
        	{
        		//
        		// 헤더 정보를 읽는다.
        		//
        		while(totalReadSize > 0) // read head block, header size 122 byte
        		{
        			if(bIsNowStopThread()) {
        				return RECV_ERR_END_OF_STREAM;
        			}
                	
                	if (headerBuffer == null) {
                		return RECV_ERR_END_OF_STREAM;
                	}
					// read may return fewer bytes than asked, so the offset advances and the
					// remainder shrinks until all 122 bytes are in.
					nReceived = m_inputStream.read(headerBuffer, nSequenceNo, totalReadSize);
        			if(nReceived == RECV_ERR_END_OF_STREAM) {
        				log.print( "nRet = " + nReceived);
        				break;
        			}

        			totalReadSize -= nReceived;
        			nSequenceNo += nReceived;
        		}

        		if(nReceived == RECV_ERR_END_OF_STREAM) {
        			return RECV_ERR_END_OF_STREAM;	// need reconnect
        		}

        		// Offset 62 is the start of the 60-byte block that follows the stream header.
        		System.arraycopy(headerBuffer, 62, bufSize, 0, 4);

        		int a = bufSize[0];
        		int b = bufSize[1];
        		int c = bufSize[2];
        		int d = bufSize[3];

        		// Java bytes are signed; adding 256 maps them to 0..255, so byte -1 becomes 255.
        		if (a < 0) {
        			a += 256;
        		}
        		if (b < 0) {
        			b += 256;
        		}
        		if (c < 0) {
        			c += 256;
        		}
        		if (d < 0) {
        			d += 256;
        		}

        		//data time out
        		if (c == 0x01 && d == 0x01)
        		{
        			// Third and fourth bytes of 0x01 mark a block with no image. Reporting success
        			// resets the timeout counter, and nothing is decoded.
        			return RECV_SUCCESS;
        		}
        		else if(a == 0xff && b == 0xd8)	// file size
        		{
        			// 0xFF 0xD8 is the JPEG start-of-image marker. The frame's total length is a
        			// big-endian 32-bit value at offset 110, inside the bytes already read.
        			System.arraycopy(headerBuffer, 110, bufSize, 0, 4);

        			// Example: bytes 00 00 4E 20 give 0x4E20, which is 20000.
        			int size = (int)((bufSize[3] & 0xFF) | ((bufSize[2] << 8) & 0xFF00) | ((bufSize[1] << 16) & 0xFF0000) | ((bufSize[0] << 24 & 0xFF000000)));
        			// A size below 60 would make the remaining length negative, and a size above
        			// the buffer length would overrun JpegBuffer.
        			if (size < JES_HEADER_SIZE || size > JpegBuffer.length) {
        				log.e( "IPCamCommThread::recvDataCam() invalid frame size : " + size);
        				return RECV_ERR_END_OF_STREAM;	// need reconnect
        			}
        			int bodySize = size;
        			// Example: a 20000-byte frame leaves 19940 bytes to read.
        			totalReadSize = size-JES_HEADER_SIZE;

        			// 헤더를 현재 스트림에 복사한다.
        			System.arraycopy(headerBuffer, 62, JpegBuffer, 0, 60);
    				
        			// headerBuffer[62..121] was just copied to JpegBuffer[0..59], so body reads
        			// start at 60 and the frame sits contiguously in the buffer.
        			nSequenceNo = JES_HEADER_SIZE;
        			nReceived = RECV_ERR_END_OF_STREAM;

        			//
        			// 이미지 내용을 읽어들인다.
        			//
        			while(totalReadSize > 0) // read body block, jes file size
        			{
        				if(bIsNowStopThread()) {
        					return RECV_ERR_END_OF_STREAM;
        				}
                    	
                    	if (JpegBuffer == null) {
                    		return RECV_ERR_END_OF_STREAM;
                    	}
						nReceived = m_inputStream.read(JpegBuffer, nSequenceNo, totalReadSize);
        				if(nReceived == RECV_ERR_END_OF_STREAM) {
        					log.print( "nRet2 = " + nReceived);
        					break;
        				}
        				totalReadSize -= nReceived;
        				nSequenceNo += nReceived;
        			}

        			if(nReceived == RECV_ERR_END_OF_STREAM) {
        				return RECV_ERR_END_OF_STREAM;	// need reconnect
        			}

        			// Passes the frame's own length; bytes past it in JpegBuffer may be left over
        			// from earlier frames.
        			showImage(JpegBuffer, bodySize);
        		}
        		else {
        			log.print( "Not JPEG Type");
        			return RECV_ERR_NOT_JPEG_TYPE; // not jpeg file, reconnect
        		}
        	}catch( SocketTimeoutException stx) {
        		log.e( "IPCamCommThread::recvDataCam() error -3: " + stx);
        		// A timeout in either the header or the body read discards the partial frame. The
        		// next pass reads a new header from the current stream position.
        		return RECV_ERR_READ_TIME_OUT;
        	}catch( Exception ex) {
        		log.e( "IPCamCommThread::recvDataCam() error : " + ex);
        		ex.printStackTrace();
        		// Any other failure is mapped to end of stream, so startWork disconnects and flips
        		// the port id.
        		return RECV_ERR_END_OF_STREAM;
        	}
        	return (nRst);
        }
        
        private void showImage(byte[] img, int size)
        {
        	// A frame that finishes reading after a pause is dropped.
        	if (bIsStopWork)
        		return;
            // 이미지 파일이 제대로 만들어져 있다면
            m_nErrorImgFileIndex = 0;
            
            // The same JpegBuffer is refilled by the next read, overwriting the bytes passed here.
            ipCamView.decode(img, m_camDbIndex, size, sequence);
        }
        
        private int connectCam( int tryCount, int timeOut )
        {
            log.print( "HttpJpegThread::connectCam called, id=" + getId());

            int nRst = -1;

            try
            {
            	// Cleared first so that every failure path below leaves the thread marked as not
            	// connected.
            	bIsConnected = false;
            	
            	String url = getUrl();
            	
            	String strTemp;
            	String strAuth;
            	
            	// 접속이 안될때 오프사이트 서비스를 이용하기 위한 옵션 정보
                String newURL = m_pMain.convertOffsiteUrl(url, m_camDbIndex);
                log.print(newURL);

                // Opens the URL returned by convertOffsiteUrl, not the one from getUrl.
                m_con = (HttpURLConnection) new URL(newURL).openConnection();
                m_con.setUseCaches(false);
    			
    			// Basic authentication sends the base64 of "user:password". A null name or
    			// password becomes the text "null" through String.format.
    			strTemp = String.format("%s:%s", m_pCam.m_strUserName, m_pCam.m_strPass);
    			strAuth = new String(Base64.encodeBase64(strTemp.getBytes()));
    			
    			m_con.setConnectTimeout(timeOut);
    			m_con.setReadTimeout(TIME_OUT_READ);
    			
    			m_con.setRequestProperty("Authorization", "Basic " + strAuth);
    			
    			try {
    				// getInputStream is where the request is sent and failures surface. The
    				// connection is released here before the exception is rethrown to the handlers
    				// below.
    				m_inputStream = m_con.getInputStream();
    			} catch (IOException ioe) {
    				m_con.disconnect();
    				m_con = null;
    				throw ioe;
    			}

            	bIsConnected = true;
            	
            	if(m_inputStream != null){
            		log.print("connectCam: m_inputStream"+m_inputStream);
            	}
            	
            	log.print( "HttpJpegThread::connectCam done, id=" + getId());
            	nRst = 1;
            	
            } catch(FileNotFoundException ex) {
            	// HttpURLConnection raises this for HTTP error statuses such as 404. It is an
            	// IOException subclass, so it must be caught first; the result stays -1 with no
            	// retry.
            	log.e("HttpJpeg, connectCam() " + ex);
            } catch(SocketTimeoutException ex) {
            	log.e("HttpJpeg, connectCam() SocketTimeoutException : " + ex);
                // With tryCount 2, attempts run at 3000, 3500 and 4000 ms, then the result is -2.
                if ( tryCount > 0 ) {
                	tryCount--;
                    // 접속 타임아웃 500ms 증가시켜서 접속을 재시도한다.
                    timeOut += 500;
                    log.print( "HttpJpeg, tryCount=" + tryCount + ", timeOut=" + timeOut);
                    return connectCam( tryCount, timeOut);
                }
                nRst = -2;
            } catch(ConnectException ex) {
            	// The test is tryCount > 1, so starting from 2 gives only two attempts, at 3000
            	// and 3500 ms, before -3.
            	log.e("HttpJpeg, connectCam() ConnectException : " + ex);
                // 접속이 되어 있지 않는 상태일때 retry 한다.
                if( tryCount > 1 ) {
                	tryCount--;
                    // 접속 타임아웃 500ms 증가시켜서 접속을 재시도한다.
                    timeOut += 500;
                    log.print( "HttpJpeg, tryCount=" + tryCount + ", timeOut=" + timeOut);
                    return connectCam( tryCount, timeOut);
                }
                nRst = -3;
            } catch ( IOException ex ) {
            	// Same three attempts as for a timeout, then -4. The timeout and connect
            	// exceptions are subclasses of IOException, so their catches must stay above this
            	// one.
            	log.e("HttpJpeg, connectCam() IOException : " + ex);
            	
                if ( tryCount > 0 ) {
                	tryCount--;
                    // 접속 타임아웃 500ms 증가시켜서 접속을 재시도한다.
                    timeOut += 500;
                    log.print( "HttpJpeg, tryCount=" + tryCount + ", timeOut=" + timeOut);
                    return connectCam( tryCount, timeOut);
                }
                nRst = -4;	// change IP
            } catch(Exception ex) {
            	log.e( "HttpJpeg, connectCam() Exception : " + ex);
            	// startWork treats 0 as a plain failure and skips the IP lookup.
            	nRst = 0;
            }
            
            return nRst;
        }

        public String getUrl()
        {
			// 200/2/fps, in integer division: fps 10 gives 10, fps 30 gives 3, and any fps above
			// 100 gives 0. An fps of 0 throws ArithmeticException.
			int PauseTime = (int)( DELAY_MS/2 / fpsRender);
			
			String strUrl;
            // Built from the camera's IP, port and current nPortID.
            strUrl = String.format("http://%s:%d/cgi-bin/fwstream.cgi?FwModId=0&AppKey=0x0450f000&PortId=%d&PauseTime=%d&MuteFlag=1&FwCgiVer=0x0001",
									m_pCam.strIP, m_pCam.dwPort, m_pCam.nPortID, PauseTime);				
            return strUrl;
        }

        protected void disconnectCam()
        {
             log.print( "disconnectCam called, id=" + getId());

             // Makes startWork on the worker wait until teardown ends.
             bIsDisconnecting = true;
             try
             {
                 if(m_inputStream != null)
                 {
                     m_inputStream.close();
                     m_inputStream = null;
                 }
                 
                 if(m_con != null)
                 {
                     m_con.disconnect();
                 }
                 
                 m_con = null;
                 bIsConnected = false;
             }catch( Exception ex) {
            	 log.e( "disconnectCam() " + ex);
             }
             // Reset after the catch, so an exception from close still releases startWork.
             bIsDisconnecting = false;
             
             log.print( "disconnectCam done, id=" + getId());
        }
        
        public String getIp()
        {
        	return this.m_pCam.strIP;
        }

        public int getCamDBIndex()
        {
        	return this.m_camDbIndex;
        }

		public boolean isPlaying() {
			// Reflects only the pause flag, not whether a connection is open.
			return !bIsStopWork;
		}
    }
}
