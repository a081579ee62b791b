/*
 * Pulls a multipart MJPEG stream over HTTP on a worker thread and hands each JPEG part to the
 * camera view for decoding. The outer class is a thin facade: init creates and starts an
 * HttpMjpegThread in the stopped state, setCam loads the camera record, and resume, pause and
 * forcedPause flip the thread's work flag. While work is enabled, the run loop calls startWork
 * over and over; it connects with Basic authentication, checks the response headers once per
 * connection, then reads one part per call by scanning for the boundary. Parsing state (header,
 * boundary, m_streamEnd) lives on the thread and is reset by init before each resume and each
 * connection.
 */
package com.bratevo.tcandroid.module.ipcam.data;

import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.module.ipcam.IPCamInterface;
import com.bratevo.tcandroid.module.ipcam.widget.IPCam;
import com.bratevo.tcandroid.utils.EventWait;
import com.bratevo.tcandroid.utils.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.apache.commons.codec.binary.Base64;

public class ProtocolHttpMjpeg implements IPCamProtocol
{
  private final static Logger log       = new Logger("ProtocolHttpMjpeg",Logger.Levels.INFO);
  private IPCamInterface     m_pMain         = null;
  private IPCam ipCamView=null; 
  
  @Override
  public void init( int idx ) {
    // The thread starts already stopped, so nothing connects until resume clears the work flag.
    // Connecting reads the camera record that setCam loads through SetCamDbIndex.
    camThread = new HttpMjpegThread(idx);
    camThread.setName("ipcam-HttpMjpeg");
    camThread.StopWork();
    camThread.start();

  }
  
  public ProtocolHttpMjpeg( IPCamInterface pMain ,IPCam ip) 
  {
    m_pMain = pMain;
    ipCamView = ip;
  }
  
  @Override
  public void destroy() {
    try{
      camThread.StopThread();
      camThread.interrupt();
    }catch( Exception e ){
      e.printStackTrace();
    }
  }
  
  @Override
  public void setCam( ITCData.CCamData cam, int camIdx) {
    camThread.SetCamDbIndex(camIdx);
  }
  
  private HttpMjpegThread camThread = null;

  @Override
  public void resume() {
    log.print("HTTP resume called");
    camThread.ResumeWork();
  }

  @Override
  public void pause() {
    log.print("http pause called: id=" + ipCamView.getId());
    camThread.StopWork();
  }

  public String getIp() {
    return camThread.getIp();
  }
  
  @Override
  public int getIndexDB() {
    return camThread.getCamDBIndex();
  }
  
  public  boolean isPlaying(){
    return camThread.isPlaying();
  }
  
  @Override
  public boolean isValidUrl(){
    String URL = camThread.getUrl();
    if( URL == null )
      return false;
    log.print(URL+"");
    StringTokenizer st = new StringTokenizer(URL,":");
    if( st.hasMoreElements() ) {
      String protocal = st.nextToken();
      if(protocal!=null)
      {
        if( protocal.equals("http"))
        {
          return true;
        }else if( protocal.equals("HTTP"))
        {
          return true;
        }
      }
    }
    return false;
  }
  
  @Override
  public void forcedPause() {
    // Unlike pause, this does not wait for a frame read in progress before disconnecting.
    log.print("http forced pause called: id=" + ipCamView.getId());
    camThread.forcedStopWork();
  }
  
  public class HttpMjpegThread extends Thread
  {
    private static final long DELAY_IDLE_MS = 500;
    /**
     * Size of JpegBuffer. A frame or boundary line longer than this cannot be read:
     * readToBoundary2 gives up with 0 and skipToBoundary2 marks the stream ended.
     */
    private static final int SIZE_JPEG_MAX = 64000;

    private static final int HEADER_MAX_LENGTH = 10000;
    private static final int FRAME_MAX_LENGTH = 60000;

    private static final int JES_HEADER_SIZE = 60;
    private static final int FWSTRAM_HEADER_SIZE = 62;
    private static final int header_size = (JES_HEADER_SIZE+FWSTRAM_HEADER_SIZE);

    private static final String CONTENT_TYPE = "content-type";
    private static final String BOUNDARY_MARKER_PREFIX = "--";
    /**
     * A boundary followed by this extra "--" is the closing delimiter, which skipToBoundary2 turns
     * into stream end.
     */
    private static final String BOUNDARY_MARKER_TERM = BOUNDARY_MARKER_PREFIX;

    /**
     * Set by the readers when input ends, a read fails or the closing boundary is seen;
     * readMultipartJpegFrame reports it as RECV_ERR_END_OF_STREAM.
     */
    private boolean m_streamEnd = false;
    /**
     * Null means the current connection's response headers have not yet been accepted as
     * multipart/x-mixed-replace, so each frame read checks them again.
     */
    private Hashtable<String, String> header = null;
    /**
     * Stored with a leading "--" once checkHeaders finds a boundary parameter, so it matches the
     * delimiter line byte for byte.
     */
    private String boundary = null;
    
    // 현재 스레드가 가리키는 카메라 정보를 담은 변수 
    ITCData.CCamData m_pCam = null;
    int          m_camDbIndex = -1;

    private final static int TIME_INTEVAL_RETRY_SEC = 0;

    /**
     * Read timeout in ms. A stalled stream throws SocketTimeoutException, which startWork treats
     * as a connection failure and stops work.
     */
    private final static int TIME_OUT_READ = 3000;
    
    private final static int RECV_ERR_END_OF_STREAM  = -1;
    private final static int RECV_ERR_NOT_MJPEG_TYPE = -2;

    
    private final static int RECV_SUCCESS = 1;
    private final static int RECV_SKIP= -3;
    
    // 스레드를 즉시 종료시키려면 bIsStopThread = true, mWait.signal();  두 코드를 연달아 호출해야 함.
    boolean bIsStopThread = false;
    
    public boolean bIsConnected = false;
    /**
     * Volatile so a change made through pause, resume or forcedPause is seen by the run loop on
     * the worker.
     */
    protected volatile boolean bIsStopWork = true;
    
    /**
     * Replaced on every connectCam and cleared by disconnectCam; readToBoundary2 reopens the
     * stream from m_con if it is null.
     */
    protected HttpURLConnection m_con = null;
    protected DataInputStream m_inputStream = null;
    
    private byte[] headerBuffer = null;
    private byte[] JpegBuffer = null;
    
    byte[] temp = new byte[256]; 
    
    public HttpMjpegThread(int dbIdx)
    {
      headerBuffer = new byte[header_size];
      DBParser.memset(headerBuffer, header_size);

      JpegBuffer = new byte[SIZE_JPEG_MAX];
      DBParser.memset(JpegBuffer, SIZE_JPEG_MAX);
      
      // 변수 초기화
      mWait = new EventWait();
 
    }

    

    public void StopThread()
    {
      bIsStopThread = true;
      mWait.signal();
    }

    public void SetCamDbIndex(int camDbIndex)
    {
      log.print("IPCamCommThread::SetCamData()");
      // The record is cached here for getIp, the URL credentials and the port toggle; getUrl
      // fetches its own copy on every connect.
      m_camDbIndex = camDbIndex;
      m_pCam = m_pMain.getCamData(m_camDbIndex);
      log.print(String.format("CamIndex = %d, Mac :[%s], Name : [%s], ip :[%s], port : %d, id:[%s], pwd:[%s]", 
          camDbIndex, DBParser.getMACID(m_pCam.m_struNetAddr.byMAC), m_pCam.m_strLabelName, m_pCam.strIP, m_pCam.dwPort, m_pCam.m_strUserName, "****"));
    }

    public void ResumeWork()
    {
      // Resets parse state so the next frame read starts with header validation rather than
      // reusing a boundary from an earlier stream.
      init();
      
      bIsStopWork = false;
    }
    
    private void init() {
      header = null;
      boundary = null;
      m_streamEnd = false;
      if( headerBuffer != null )
        DBParser.memset(headerBuffer, header_size);
      if( JpegBuffer != null )
        DBParser.memset(JpegBuffer, SIZE_JPEG_MAX);
      if( temp != null )
        DBParser.memset(temp, 256);
    }

    public void StopWork()
    {
      log.print("IPCamCommThread::StopWork()");
      // The flag is set first so the worker stops after the current frame. The loop then polls in
      // 100 ms steps until the read finishes, so the connection is not closed under an active
      // read. When startWork calls this on the worker itself, bIsReading is already false and the
      // wait is skipped.
      bIsStopWork = true;

      while(bIsReading) {
        try {
          mWait.await(100);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
      
      if( bIsConnected )
        disconnectCam();
    }
    
    
    protected boolean bIsNowStopThread()
    {
      // Either the owning fragment stopping or StopThread ends the thread. The wait loops in
      // startWork, Sleep and the stream readers check this, so a stop is seen within about 100 ms
      // there.
      if( m_pMain.isStopFragment() )
      {
        log.print("this.m_pMain.m_bIsStopAllThread == true then break");
        return true;
      }
      
      if( bIsStopThread )
      {
        log.print("this.bIsStopThread == true then break");
        return true;
      }
      return false;
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////
    // overriding method
    ////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void run()
    {
      // Each pass either idles up to 500 ms while work is stopped or handles one frame through
      // startWork. The finally closes any open connection however the loop ends, including on an
      // unexpected exception.
      log.print( "IPCamCommThread::run()" );
      
      try {
        while(true )
        {
          // 스레드를 즉시 중지한다면
          if( bIsNowStopThread() )
          {
            break;
          }

          // 작업을 정지시켰다면 대기한다.
          if( bIsStopWork )
          {
            mWait.await(500);
          } else {
            // 문제 발생시 루프를 빠져나간다.
            int nRst = startWork();
            if( nRst == 0 )
            {
              log.E("nRst == 0 then break");
              break;
            }
          }  // else------------------------------------------------------
        }  // while-----------------------------------------------------------
      } catch( Exception e ){
        log.e("IPCamCommThread::run() error : " + e);
      }finally {
        if( bIsConnected )
          disconnectCam();
      }
      log.E("IPCamCommThread::run() - end");
    }
    
    /**
     * Waits nSec seconds as ten 100 ms waits per second and returns true early if the thread must
     * stop. With TIME_INTEVAL_RETRY_SEC at 0 the loop never runs and the result is false.
     */
    private boolean Sleep(int nSec) {
      try {
        for (int i = 0; i < (nSec * 10); i++) {
          mWait.await(100);
          if( bIsNowStopThread() )
            return true;
        }
      }catch( Exception e ){
        log.e("Sleep error : " + e);
      }
      return false;

    }

    /**
     * 카메라에 연결하고 MJPEG 프레임 하나를 읽는다.
     * @return [ 1] : 계속 작업해도 됩니다. 
     *    [-4] : 스트림 종료 후 대기 중 스레드 중지 
     *    [-5] : MJPEG 형식 아님, 대기 중 스레드 중지 
     */
    protected int startWork(){

      // Holds off while disconnectCam runs, so a reconnect does not start on a connection being
      // torn down.
      while( bIsDisconnecting && !bIsNowStopThread() ) {
        try {
          mWait.await(100);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }

      if( bIsStopWork ) {
        return RECV_SUCCESS;
      }

      try {    
        // bIsConnecting keeps connectCam from running twice at once. connectCam(2, 500) starts
        // with a 500 ms connect timeout and may retry with longer ones.
        if( !bIsConnected ) {
          while(bIsConnecting) {
            if( bIsNowStopThread() )
              return RECV_SUCCESS;
            mWait.await(100);
          }

          bIsConnecting = true;
          int nResult = this.connectCam(2, 500);
          bIsConnecting = false;
          // Any result other than RECV_SUCCESS is a failure: work is stopped, so the run loop
          // idles until resume, and the view is told. RECV_SUCCESS is still returned so run keeps
          // looping.
          if( nResult != RECV_SUCCESS ) {
            StopWork();

            log.e("onConnectFailed will called");
            ipCamView.onConnectFailed();
            return RECV_SUCCESS;
          }else {
            ipCamView.onConnectSuccess();
          }
        }

        // bIsReading brackets the frame read so StopWork on another thread waits for it before
        // disconnecting.
        bIsReading = true;
        int nResult = readMultipartJpegFrame();
        bIsReading = false;

        // The connection is dropped here, so the next startWork reconnects; connectCam's init
        // clears header, so the new response is checked again.
        if(nResult == RECV_ERR_END_OF_STREAM) { 
          log.print("RECV_ERR_END_OF_STREAM");
          nRecvTryCnt = 0;
          if( bIsConnected )
            this.disconnectCam();	
          if( m_pCam.m_strUserName == null )
            log.e("No image");  // 상태: 없는 이미지 
          else
            log.e("No Accesses"); // 상태: 접근 권한 없음 
          if( Sleep(TIME_INTEVAL_RETRY_SEC) )
            return -4;

          return RECV_SUCCESS;
        }else if(nResult == RECV_ERR_NOT_MJPEG_TYPE) {
          log.print("RECV_ERR_NOT_MJPEG_TYPE");
          nRecvTryCnt = 0;
          if( bIsConnected )
            this.disconnectCam();
          if( m_pCam.nPortID == 1 )
            log.e("No jpeg"); // 상태: 지원되지 않는 포멧 
          m_pCam.nPortID = ( m_pCam.nPortID == 0 ) ? 1 : 0;
          if( Sleep(TIME_INTEVAL_RETRY_SEC) )
            return -5;

          return RECV_SUCCESS;
        }else if( nResult == RECV_SKIP ){
          return RECV_SUCCESS;
        }

        nRecvTryCnt = 0;
      }catch(SocketTimeoutException e) {
        // A read timeout ends like any other failure below: disconnect, notify the view, stop
        // work, so reconnecting waits for resume.
        bIsReading = false;
        log.E("SocketTimeoutException: ex=" + e.toString());	  	 
        if( bIsConnected )
          this.disconnectCam();
        ipCamView.onException();
        StopWork();
        log.E("onConnectFailed will called");
        ipCamView.onConnectFailed();
      }catch(Exception e) {
        bIsReading = false;
        log.E("exception: ex=" + e.toString());
        e.printStackTrace();
        if( bIsConnected )
          this.disconnectCam();
        ipCamView.onException();
        StopWork();
        log.E("onConnectFailed will called");
        ipCamView.onConnectFailed();
      }finally{
        bIsReading = false;
      }

      return RECV_SUCCESS;
    }
    
    private volatile boolean bIsReading = false;
    private boolean bIsConnecting = false;
    
    
    /**
     * Exposes count so the logical length can be set without copying; after resize(n) with n below
     * the written size, size and toByteArray see only the first n bytes.
     */
    class ResizableByteArrayOutputStream extends ByteArrayOutputStream {

      public ResizableByteArrayOutputStream() {
      }

      public void resize(int count) {
        this.count = count;
      }
    }


    /**
     * Walks the response headers by index. Index 0 of HttpURLConnection has a null key (the status
     * line) and is skipped; the first null key after it ends the walk. Keys are lowercased so
     * content-type is found in any case, and a repeated key keeps its last value.
     */
    public Hashtable<String, String> readHeaders(URLConnection con)
    {
      log.print("readHeaders static called");
      Hashtable<String, String> ret = new  Hashtable<String, String>();	
      int i = 0;
      while(true)
      {
        String hkey = con.getHeaderFieldKey(i);
        if(hkey == null)
        {
          if(i == 0)
          {
            // first line was the http headers, and next are keyed, so continue
            i++;
            continue;
          }
          else
          {
            break;
          }
        }
        String value = con.getHeaderField(i);
        hkey = hkey.toLowerCase();
        ret.put(hkey, value);
        i++;
      }
      log.print("header size=" + i);
      return ret;
    }

    /**
     * Splits at the first colon, so "Content-Length: 1234" stores content-length as 1234 and a
     * value with its own colons keeps them; lines with no colon, blank ones included, are ignored.
     */
    protected void addPropValue(String line, Hashtable<String, String> ret)
    {
      int idx = line.indexOf(":");
      if(idx == -1)
        return;
      String hkey = line.substring(0, idx);
      String hvalue = line.substring(idx+1).trim();

      hkey = hkey.toLowerCase();
      ret.put(hkey, hvalue);
    }
    
    /**
     * Accepts the response only if content-type exists, does not contain "text", and has a
     * boundary parameter. A text response is read to its end and logged as a likely denial, which
     * lasts until the stream closes or the read timeout fires.
     */
    public boolean checkHeaders(Hashtable<String, String> header)
    {
      Enumeration<String> e = header.keys();
      while (e.hasMoreElements()) {
        String hkey = e.nextElement();
        String value = header.get(hkey);
        log.i("checkHeaders: hkey=" + hkey + ", value="+value);
      }

      String invalid = null;
      try
      {
        String content_type = header.get(CONTENT_TYPE);
        if (content_type == null)
        {
          invalid = "No main content type";
        }
        else
        {
          if(content_type.indexOf("text") != -1)
          {
            String str;
            while((str = m_inputStream.readLine()) != null)
            {
              if( bIsNowStopThread() ) 
                return false;
              log.i("response=" + str);
            }
            invalid = "Failed to connect to server (denied?)";
          }
        }

        if(invalid != null)
        {
          log.e("Check failed for :"+invalid);
          return false;
        }

        // For example, multipart/x-mixed-replace; boundary="frame" loses its spaces. The nine
        // characters of "boundary=" are skipped to get "frame" with its quotes, the quotes are
        // stripped, and "--" is added to give --frame.
        content_type = content_type.replaceAll(" ", "");
        int boundary_idx = content_type.indexOf("boundary=");
        boundary = BOUNDARY_MARKER_PREFIX;
        if(boundary_idx == -1) {
          log.e("Check failed for boundary string");
          return false;
        }else {
          boundary = content_type.substring(boundary_idx+9);
          String main_content_type = content_type.substring(0, boundary_idx);
          if (boundary.startsWith("\"") && boundary.endsWith("\""))
          {
            boundary = boundary.substring(1, boundary.length()-1);
          }
          if (!boundary.startsWith(BOUNDARY_MARKER_PREFIX))
          {
            boundary = BOUNDARY_MARKER_PREFIX + boundary;
          }
          // Only this main type stores header, ending revalidation, and skips to the first
          // boundary. Any other type with a boundary still returns true but leaves header null, so
          // the next call checks it again.
          if(main_content_type.startsWith("multipart/x-mixed-replace"))
          {
            this.header = header;
            log.e("skipToBoundary2 will called");
            skipToBoundary2(boundary);
          }
        }
      }catch( IOException e2 ){
        e2.printStackTrace();
        return false;
      }
      return true;
    }
    
    /**
     * Reads one byte at a time, gathering each line up to CR or LF, until a line has the boundary
     * starting at its first "--". A line such as --frame-- marks stream end, as do end of input, a
     * read error or a line over SIZE_JPEG_MAX. After a CR the LF stays in the stream and becomes a
     * blank line that readHeaders skips.
     */
    public void skipToBoundary2(String boundary2) throws IOException
    {
      StringBuffer buffer = new StringBuffer();
      byte[] buf = new byte[10];
      while (!bIsNowStopThread()) {
        try {
          int n = m_inputStream.read(buf, 0, 1);
          if( n < 0 || buffer.length() > SIZE_JPEG_MAX ) {
            log.e("length<0 || lastLine.length()>SIZE_JPEG_MAX");
            m_streamEnd = true;

            return;
          }
        }catch( Exception e ){
          log.e("Exception occured");
          m_streamEnd = true;
          return;
        }
        if(buf[0] == '\n' || buf[0] == '\r')
        {
          String temp1 = buffer.toString();
          int idx2 = temp1.indexOf(BOUNDARY_MARKER_PREFIX);
          if(idx2 !=  -1)
          {
            String temp2 = buffer.substring(idx2);
            if(temp2.startsWith(boundary2))
            {
              String borderTerm = temp2.substring(boundary2.length());
              if( borderTerm.equals(BOUNDARY_MARKER_TERM) )
              {
                m_streamEnd = true;
              }
              break;
            }
          }
          buffer = new StringBuffer();
        } 
        else
        {
          buffer.append((char) buf[0]);
        }
      }
    }
    
    /**
     * Fills JpegBuffer chunk by chunk until getBoundaryIndex finds the boundary. It then rewinds
     * to the mark and rereads exactly the bytes before it, leaving the stream at the CRLF or
     * boundary line for skipToBoundary2. Returns the frame length, or 0 on stop, error, end of
     * input, or SIZE_JPEG_MAX bytes with no boundary.
     */
    public int readToBoundary2(String boundary2) throws IOException
    {
      int index = 0;
      while(true)
      {
        int length = SIZE_JPEG_MAX - index;
        if(length <= 0)
          break;
        try
        {
          if( bIsNowStopThread() )
            return 0;
          
          if(m_inputStream == null)
          {
            if(m_con == null)
            {
              m_streamEnd = true;
              return 0;
            }
            m_inputStream = new DataInputStream(new BufferedInputStream(m_con.getInputStream(), FRAME_MAX_LENGTH));	
          }
          
          // The mark is taken before the first chunk with a limit equal to the most that can be
          // read, so reset always returns to the frame start.
          if(index == 0)
            m_inputStream.mark(SIZE_JPEG_MAX);
          length = m_inputStream.read(JpegBuffer, index, length);
        }catch(Exception e)
        {
          m_streamEnd = true;
          return 0;
        }
        if(length == -1)
        {
          log.e( "read error"+length);
          return 0;
        }
        int i = getBoundaryIndex(JpegBuffer, index, length);
        if(i > 0)
        {
          m_inputStream.reset();
          m_inputStream.readFully(JpegBuffer, 0, i);
          return i;
        }
        index += length;

      }//end of while  
      log.print("index not found, sequence="+sequence);
      return 0;
    }

    private int sequence = 0;
    
    /**
     * Scans the bytes just read, starting up to n-1 bytes earlier so a boundary split across two
     * reads is still found. With --frame (n=7), offset 100 and 50 new bytes: offset becomes 94,
     * length 56, len 49, and start points 94 to 143 are tried. A hit returns the preceding CRLF
     * position if there is one, so the frame excludes it; 0 means none found.
     */
    private int getBoundaryIndex(byte[] buffer, int offset, int length)
    {
      if(boundary == null)
        return 0;
      byte[] b = boundary.getBytes();
      int n = b.length;
      int back = Math.min(offset, n-1);
      offset -= back;
      length += back;
      int len = length-n;
      if(len < 0)
        return 0;
      
      for(int i=0; i<=len; i++)
      {
        int i_offset = i+offset;
        if(buffer[i_offset] == '-' && buffer[i_offset+1] == '-')
        {
          boolean same = true;
          for(int j=0; j<n; j++)
          {
            if(buffer[i_offset+j] != b[j])
            {
              same = false;
              break;
            }
          }
          if(same)
          {
            if(i_offset > 2 && buffer[i_offset-2] == '\r' && buffer[i_offset-1] == '\n' )
              return i_offset-2;
            else 
              return i_offset;
          }
        }
      }
      return 0;
    }
    
    public boolean isAtStreamEnd() {
      return m_streamEnd;
    }

    public int readMultipartJpegFrame() throws IOException
    {
      // sequence counts calls and is passed to decode with each frame.
      sequence++;
      if(header == null)
      {
        Hashtable<String, String> header = this.readHeaders(m_con);
        boolean ret = checkHeaders(header);
        log.print("isValidHeader=" + ret);
        if( ret == false ) {
          return RECV_ERR_NOT_MJPEG_TYPE;
        }
      }
      int content_length = -1;
      String contentType = null;
      if(boundary != null)
      {
        Hashtable<String, String> partHeader = readHeaders();

        Enumeration<String> e = partHeader.keys();
        while (e.hasMoreElements()) {
          String hkey = e.nextElement();
          String value = partHeader.get(hkey);
          if(hkey.equals("content-length"))
          {
            // Tokenizing on space and colon takes the first token as the number; a non-numeric
            // value throws NumberFormatException, which startWork's catch handles like any
            // failure.
            StringTokenizer st = new StringTokenizer(value, " :");
            if(st.hasMoreTokens())
            {
              content_length = Integer.valueOf(st.nextToken());
            }
          }
        }
        // Checked after the part headers, since readHeaders marks stream end when input runs out
        // mid-header.
        if(isAtStreamEnd())
        {
          return RECV_ERR_END_OF_STREAM;
        }
        contentType = partHeader.get(CONTENT_TYPE);
      }
      if(contentType == null)
      {
        log.print("No part content type, sequence="+sequence);
      }
      else if(contentType.startsWith("multipart/x-mixed-replace"))
      {
        // The nested boundary is taken as written, without the quote stripping or "--" prefix that
        // checkHeaders applies.
        boundary = contentType.substring(contentType.indexOf("boundary=")+9);
        this.skipToBoundary2(boundary);
      }
      else 
      {
        int length = readToBoundary2(boundary);
        // A frame is shown when no content-length was sent, or the length found equals it or is
        // two bytes short, e.g. 4998 against a declared 5000. With no content-length, a 0 from
        // readToBoundary2 passes an empty array.
        if(content_length == -1 || (length == content_length || length == content_length-2))
        {
          byte[] imgBuffer = new byte[length];
          System.arraycopy(JpegBuffer, 0, imgBuffer, 0, length);
          showImage(imgBuffer, length);
        }
        else
        {
          log.e("Length miss matched! : length=" + length + ", content_length=" + content_length);
        }
        // Consumes the boundary line so the next call starts at the part headers.
        skipToBoundary2(boundary);
      }
      return RECV_SUCCESS;
    }

    /**
     * Reads part header lines until a blank line that follows at least one non-blank one. Blank
     * lines before the first header, such as the LF left after the boundary's CR, are skipped; a
     * null line marks stream end and returns what was gathered.
     */
    public Hashtable<String, String> readHeaders() throws IOException
    {
      Hashtable<String, String> ret = new  Hashtable<String, String>();      
      boolean gotHeaderLine = false;
      while(true)
      {
        String line = m_inputStream.readLine();
        if(line == null)
        {
          m_streamEnd = true;
          return ret;
        }
        if(line.equals(""))
        {
          if( gotHeaderLine )
            break; 
        }
        else
        {
          gotHeaderLine = true;
        }
        addPropValue(line, ret);
      }
      return ret;
    }

    private void showImage(byte[] buf, int length) {
      // A frame finished after pause is dropped instead of being shown.
      if( bIsStopWork ) 
        return;
      
      if( buf == null )
        return;
      ipCamView.decode(buf, m_camDbIndex, length, sequence);
    }
    

    private int connectCam( int retryCount, int timeout)
    {
      log.print("connectCam called");
      // Parse state is cleared so the new connection's headers are validated from scratch.
      init();
      int nRtnValue = 0;
      try{
        bIsConnected = false;
        String url = this.getUrl();
          
        String newurl = m_pMain.convertOffsiteUrl(url, m_camDbIndex);

        // Every occurrence of the user name and password text in the URL is replaced by its
        // URL-encoded form, e.g. a password "a b" becomes "a+b".
        newurl = newurl.replace(m_pCam.m_strUserName, URLEncoder.encode(m_pCam.m_strUserName, "UTF-8"));
        newurl = newurl.replace(m_pCam.m_strPass, URLEncoder.encode(m_pCam.m_strPass, "UTF-8"));    


        // Any earlier connection is released first, including when this method calls itself to
        // retry.
        if( m_con != null ) {
          m_con.disconnect();
          m_con = null;
        }
        m_con = (HttpURLConnection)new URL(newurl).openConnection();
        String user_password = String.format("%s:%s", m_pCam.m_strUserName, m_pCam.m_strPass);
        // The Basic credential is user:password encoded in Base64 from the platform default
        // charset bytes.
        String encoding = new String(Base64.encodeBase64(user_password.getBytes()));
        m_con.setConnectTimeout(timeout);
        m_con.setReadTimeout(TIME_OUT_READ);
        m_con.setRequestProperty("Authorization", "Basic " + encoding);
        //The below line might throw an exception
        m_inputStream = new DataInputStream(new BufferedInputStream(m_con.getInputStream(), FRAME_MAX_LENGTH));

        bIsConnected = true;

        nRtnValue = RECV_SUCCESS;

      } catch (FileNotFoundException e) {
        // For HttpURLConnection, getInputStream reports HTTP errors such as 404 as
        // FileNotFoundException, mapped here to RECV_ERR_END_OF_STREAM without retry.
        log.print("HttpMJpeg, connectCam() " + e);
        nRtnValue = RECV_ERR_END_OF_STREAM;
      } catch (SocketTimeoutException e1) {
        log.print("HttpMJpeg, connectCam() SocketTimeoutException : " + e1);
        // From connectCam(2, 500), a timeout or IOException allows attempts at 500, 1000 and 1500
        // ms connect timeouts before giving up with -2 or -4.
        if( retryCount > 0 ) {
          // 조급하게 굴지 말자 
          retryCount--;
          timeout += 500;  // msec

          log.print("HttpMJpeg, tryCount="+retryCount+", timeOut="+timeout);
          return connectCam(retryCount, timeout);
        }
        nRtnValue = -2;
      } catch (ConnectException e1) {
        log.print("HttpMJpeg, connectCam() ConnectException : " + e1);
        // Retries only while retryCount is above 1, so from 2 there are two attempts, at 500 and
        // 1000 ms, before -3.
        if( retryCount > 1 ) {
          // 처음 실패면 OK, 두번 이상 실패면 기권
          retryCount--;
          timeout += 500;  // msec

          log.print("HttpJpeg, tryCount="+retryCount+", timeOut="+timeout);
          return connectCam(retryCount, timeout);
        }
        nRtnValue = -3;
      } catch (IOException e1) {
        log.print("HttpMJpeg, connectCam() IOException : " + e1);
        if( retryCount > 0 ) {
          // 조급하게 굴지 말자 
          retryCount--;
          timeout += 500;  // msec

          log.print("HttpMJpeg, tryCount="+retryCount+", timeOut="+timeout);
          return connectCam(retryCount, timeout);
        }
        nRtnValue = -4;
      } catch (Exception e) {
        // Any other exception leaves the result 0, which startWork also treats as failure.
        log.e("HttpMJpeg, connectCam() Exception : " + e);
      }

      // On every failure the half-open connection is released, so m_con is null unless connected.
      if( nRtnValue != RECV_SUCCESS && m_con != null ) {
        m_con.disconnect();
        m_con = null;
      }
      return nRtnValue;
    }
    
    public String getUrl()
    {
      // The record is fetched anew on each connect, and the view builds the URL from it.
      ITCData.CCamData cam = m_pMain.getCamData(m_camDbIndex);
      return ipCamView.getConnectableUrl(cam, m_camDbIndex);
    }
    
    
    private boolean bIsDisconnecting = false;
    protected void disconnectCam()
    {
      log.print("disconnectCam called");
  
      // bIsDisconnecting lets startWork wait until teardown ends; the stream is closed before its
      // connection.
      bIsDisconnecting = true;
      
      try{
        if( m_inputStream != null)
          m_inputStream.close();
        
        m_inputStream = null;
        
        if( m_con != null ) 
          m_con.disconnect();
        
        m_con = null;
        bIsConnected = false;
      }catch( Exception e ){
        log.e("disconnectCam() "+e);
      }
      bIsDisconnecting = false;
    }
    
    int nConTryCnt = 0;
    int nRecvTryCnt = 0;
    /**
     * Shared wait object: timed awaits pace the idle and polling loops, and StopThread's signal
     * wakes them early.
     */
    private EventWait mWait = null;
    
    
    public String getIp()
    {
      return m_pCam.strIP;
    }
    
    public int getCamDBIndex() {
      return m_camDbIndex;
    }
    
    public  boolean isPlaying(){
      // Reflects only the work flag, so it is true from resume on, even before a connection
      // succeeds.
      return !this.bIsStopWork ;
    }


    public void forcedStopWork() {
      log.print("IPCamCommThread::forcedStopWork()");

      // bIsReading is cleared rather than waited on, so disconnecting happens at once even if the
      // worker is mid-read; any error from that read ends in startWork's catch blocks.
      bIsStopWork = true;
      bIsReading = false;
      bIsConnected = false;

      disconnectCam();
    }
  }



}
