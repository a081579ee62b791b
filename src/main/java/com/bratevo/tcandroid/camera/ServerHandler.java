/*
 * Handles one HTTP client socket on its own thread for the camera server. run reads the request
 * headers, then either serves a file from documentRoot or, for the two cgi-bin camera paths,
 * checks Basic credentials and subscribes to the shared Preview as a DataListener. Each frame then
 * arrives in video_capture, which writes it on a worker thread: a single JPEG response for
 * fwcamimg.cgi, or one multipart part for fwstream.cgi. CloseClient closes the socket, removes it
 * from the server and from the preview listeners, and schedules a preview stop five seconds later
 * when no clients remain.
 */
package com.bratevo.tcandroid.camera;

import android.util.Base64;

import com.bratevo.tcandroid.utils.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.ByteOrder;
import java.security.MessageDigest;

class ServerHandler extends Thread implements DataListener{
	private String documentRoot = null;
	private Socket toClient = null;
	private Preview preview = null;
	CamServer server = null;
	/**
	 * True for a one-shot snapshot, which closes after the first frame; false keeps streaming
	 * until a send fails.
	 */
	private boolean	bIsOnlyOnePicture = false;
	public static final int MAX_CLIENT_CNT = 15;
	private Thread 			thTCPCmd = null;
	private boolean			bIsTCPCmdThreadStop = false;
	DataListener listener;
	 
	boolean bIsActionEnd = true;
	/**
	 * The multipart response header must go out once per connection, before the first part.
	 */
	boolean bIsSendHeader = false;
	public Logger log = new Logger(getClass().getSimpleName(), Logger.Levels.DEBUG);

	public ServerHandler(String documentRoot, Socket toClient, CamServer server) {
		this.documentRoot = documentRoot;
		this.toClient = toClient;
		this.preview = server.preview;
		this.server = server;
	}

	@Override
	public void run() {
		String strMsg = "";
		String strPath = "";
		String strAuth = "";
		
		try {
			// At or above the cap, clearAllSocket runs before this socket is added. The check
			// after adding answers 403 only if the count then exceeds 15.
			if( server.GetClientCnt() >= MAX_CLIENT_CNT )
			{
				server.clearAllSocket();
			}
			
			server.addListSocket(toClient);

			if( server.GetClientCnt() > MAX_CLIENT_CNT )
			{
				log.print("[ServerHandler]over!! then return");

				showHtml("403.html");

				return;
			}
			
			BufferedReader inFromClient = new BufferedReader(new InputStreamReader(toClient.getInputStream()));

			while (true) {
				// Reads until the blank line that ends the headers. If the client closes early,
				// readLine returns null, trim throws, and the catch answers 403.
				String s = inFromClient.readLine().trim();
				if (!s.toLowerCase().startsWith("authorization"))
					log.print("[ServerHandler] s : "+ s);
				if (s.equals(""))
					break;

				// For "GET /cgi-bin/x HTTP/1.1" this gives "cgi-bin/x", because substring(5) drops
				// "GET /". A line shorter than three characters throws here and leads to 403.
				if(s.substring(0,3).equals("GET"))
					strMsg = s.substring(5, s.indexOf(" HTTP/"));
				
				strMsg = strMsg.replaceAll("[/]+", "/");
				
				strPath = strMsg;
				
				if( s.toLowerCase().startsWith("authorization"))
				{
					// 21 is the length of "Authorization: Basic ", so what remains is the Base64
					// credentials.
					strAuth = s.substring(21);	
				}
							
			}

			// startsWith matching lets query strings or extra path follow the cgi name.
			if(strPath.startsWith("cgi-bin/fwcamimg.cgi")) {
						
				bIsOnlyOnePicture = true;
				
				CameraCaptureTasks(strAuth);
			} else if(strPath.startsWith("cgi-bin/fwstream.cgi")) {
				
				// Streaming is refused to loopback clients; the snapshot path still accepts them.
				if( toClient.getInetAddress().toString().endsWith("127.0.0.1"))
				{
					log.print("[ServerHandler]then return");
					
					showHtml("403.html");
					
					return;	
				}
				bIsOnlyOnePicture = false;
				
				CameraCaptureTasks(strAuth);
			} else {
				showHtml(strMsg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			showHtml("403.html");
		}
	}

	private void CameraCaptureTasks(String strAuth)
	{			 
			log.print("[ServerHandler] CameraCaptureTasks server.GetClientCnt() : "+ server.GetClientCnt());	
	
			try
			{
				boolean bIsAuth = true;
				
				// Credentials are required only when an ID or password is configured; otherwise
				// every client passes.
				if ( (server.strID != null && server.strID.length() > 0) || (server.strPW != null && server.strPW.length() > 0) )
				{
					bIsAuth = false;
					if ( strAuth.length() == 0 )
					{
						showHtml("401.html");
						
						return;
					}
					
					
					byte[] data = Base64.decode(strAuth, Base64.NO_WRAP);
					String strTemp;
					strTemp = new String(data);
					// The decoded text must equal "id:pw" exactly; with ID "a" and password "b"
					// that is "a:b". A null ID with a set password formats as "null:b".
					if ( MessageDigest.isEqual(strTemp.getBytes(), String.format("%s:%s", server.strID, server.strPW).getBytes()) )
					{
						bIsAuth = true;
					}
					
				}
				
				if ( bIsAuth == false )
				{	
					showHtml("403.html");

					return;
				}
				
				// Subscribing before StartPreview lets the first frame reach this handler;
				// StartPreview also cancels a pending delayed stop.
				preview.SetCaptureListener(this);

				preview.StartPreview();
				
			}	
			catch ( Exception ex )
			{
				ex.printStackTrace();
				showHtml("403.html");
			}
			
	
	}
	
	@Override
	public int video_capture(final byte[] data) throws Exception {
		
		// Skips the frame only for this client if its previous send is still running, so one slow
		// socket does not hold up the other listeners. Always returns 0.
		if ( isThreadAlive() )
		{
			log.print("[ServerHandler] toClient.getInetAddress() : "+ String.format("%s is busy.", toClient.getInetAddress().toString()));
			return 0;
		}
		
    	thTCPCmd = new Thread(new Runnable(){					
			@Override
			public void run() 
			{
				try
				{
					SendImage(data);
	            }
				catch (Exception e) 
				{
					e.printStackTrace();
				}
            }
		});
    	
    	thTCPCmd.start();
    	
    	return 0;
	}
	
	void SendImage(byte[] data)
	{
		try
		{			
			
    		// An empty array is ignored and the connection stays open.
    		if ( data.length == 0 )
    			return;
    		
    		OutputStream out = toClient.getOutputStream();
	    	
	    	if(bIsOnlyOnePicture) {
		  
	    		// Content-Length includes the 60-byte prefix that SetJPEGFileFormat adds: a
	    		// 1000-byte frame announces 1060.
	    		out.write(("HTTP/1.1 200 ok\r\n" +
						"Server: AndroidWebserver/3.0\r\n" +
						"Content-Length: " + Integer.toString(data.length+60) + "\r\n" +
						"Content-Type:image/jpeg\r\n\r\n").getBytes());

				byte[] jpeg_data = SetJPEGFileFormat(data);

				out.write(jpeg_data);
				out.flush();

				CloseClient();
			} else {
				
				if(!bIsSendHeader)
				{
					out.write(("HTTP/1.1 200 ok\r\n" +
							"Server: AndroidWebserver/3.0\r\n" +
							"Pragma: no-cache\r\n" +
							"Cache-Control: no-cache\r\n" +
							"Content-Type: multipart/x-mixed-replace;boundary=myboundary\r\n" +
							"\r\n").getBytes());
					
					bIsSendHeader = true;
				}
				
				out.write(("--myboundary\r\n" +
						 "Content-type:image/jpeg\r\n" +
						 "DaemonId:0x001a0027\r\n"+
						 "\r\n").getBytes());
	
				// Unless bytes 2 and 3 are both 0x01, the frame is patched in place: byte 3
				// becomes 0xfe and bytes 48..51 get the big-endian length. The array is the one
				// given to every listener of the frame, so other handlers see these bytes too. A
				// frame shorter than 52 bytes throws here and closes the client.
				if ( data[2] != 0x01 ||  data[3] != 0x01 )
				{
					data[3] = (byte)0xfe; 
					byte[] temp = Util.intToByte( data.length, ByteOrder.BIG_ENDIAN );
					System.arraycopy(temp, 0, data, 48, 4);
				}
				
				out.write(data);
	
				out.flush();
			}
			
		}
		catch ( Exception ex )
		{
			ex.printStackTrace();
			log.print("[ServerHandler] SendImage() error : " + ex);
			CloseClient();
		}
	}
	
	void CloseClient()
	{
		log.print("[ServerHandler] CloseClient() client is closed!! - "+ toClient.getInetAddress().toString() );
		
		try
		{
			// Order matters: close the socket, drop it from the server count, unsubscribe, then
			// check the count to decide whether to stop the preview.
			toClient.close();

			server.Remove(toClient);
			
			preview.RemoveCaptureListener(this);
			
			// The five-second delay lets a client that reconnects cancel the stop through
			// StartPreview.
			if( server.GetClientCnt() == 0 )
				preview.StopPreview(5*1000);
			
			log.print("[ServerHandler] CloseClient() client cnt = "+ server.GetClientCnt() );
			
			server.logListSocket();
		}
		catch ( Exception ex )
		{
			ex.printStackTrace();
			log.print("[ServerHandler] CloseClient() error : " +ex);
		}
		finally
		{
			log.print("[ServerHandler] CloseClient() - end");
		}
	}
	
	/**
	 * Returns a new array of length n+60: a fixed 60-byte prefix followed by the input. Only bytes
	 * 48..51 vary, holding n+60 big-endian; for n = 1000 they hold 0x00000424 (1060).
	 */
	byte[] SetJPEGFileFormat(byte[] jpeg_data) throws Exception {

		byte[] date	= jpeg_data;
		byte[] data = new byte[date.length+60];
		
		
		byte[] jpegdata = new byte[60];
		
		Util.memset(jpegdata, jpegdata.length);
 		
		jpegdata[0] = (byte)0xff;
		jpegdata[1] = (byte)0xd8;
		jpegdata[2] = (byte)0xff;
		jpegdata[3] = (byte)0xfe;
		jpegdata[4] = (byte)0x00;
		jpegdata[5] = (byte)0x3a;
		jpegdata[6] = (byte)0x46;
		jpegdata[7] = (byte)0x6c;
		jpegdata[8] = (byte)0x65;
		jpegdata[9] = (byte)0x78;
		jpegdata[10] = (byte)0x57;
		jpegdata[11] = (byte)0x41;
		jpegdata[12] = (byte)0x54;
		jpegdata[13] = (byte)0x43;
		jpegdata[14] = (byte)0x48;
		jpegdata[15] = (byte)0x00;
		jpegdata[16] = (byte)0x00;
		jpegdata[17] = (byte)0x00;
		jpegdata[18] = (byte)0x04;
		jpegdata[19] = (byte)0x00;
		jpegdata[20] = (byte)0xb1;
		jpegdata[21] = (byte)0x00;
		jpegdata[22] = (byte)0x00;
		jpegdata[23] = (byte)0x01;
		jpegdata[24] = (byte)0x54;
		jpegdata[25] = (byte)0xb4;
		jpegdata[26] = (byte)0x8f;
		jpegdata[27] = (byte)0xe6;
		jpegdata[28] = (byte)0x00;
		jpegdata[29] = (byte)0x00;
		jpegdata[30] = (byte)0x00;
		jpegdata[31] = (byte)0x02;
		jpegdata[32] = (byte)0x07;
		jpegdata[33] = (byte)0xdf;
		jpegdata[34] = (byte)0x01;
		jpegdata[35] = (byte)0x0d;
		jpegdata[36] = (byte)0x0c;
		jpegdata[37] = (byte)0x18;
		jpegdata[38] = (byte)0x16;
		jpegdata[39] = (byte)0x60;
		jpegdata[40] = (byte)0x00;
		jpegdata[41] = (byte)0x03;
		jpegdata[42] = (byte)0x00;
		jpegdata[43] = (byte)0x03;
		jpegdata[44] = (byte)0x00;
		jpegdata[45] = (byte)0x01;
		jpegdata[46] = (byte)0x00;
		jpegdata[47] = (byte)0x00;
		

		byte[] temp = Util.intToByte( date.length + 60, ByteOrder.BIG_ENDIAN );
		
		System.arraycopy(temp, 0, jpegdata, 48, 4);
		
		jpegdata[52] = (byte)0x00;
		jpegdata[53] = (byte)0x1f;
		jpegdata[54] = (byte)0xb8;
		jpegdata[55] = (byte)0x18;
		jpegdata[56] = (byte)0x00;
		jpegdata[57] = (byte)0x27;
		jpegdata[58] = (byte)0x00;
		jpegdata[59] = (byte)0x00;

		System.arraycopy(jpegdata, 0, data, 0, jpegdata.length);
		System.arraycopy(date, 0, data, jpegdata.length, date.length);

		log.print("[ServerHandler] SetJPEGFileFormat " + String.format("SetJPEGFileFormat() - jpeg_date length = %d", data.length ));
		
		return data;
	}
	
	
	
	private void showHtml(String page) {
		// An empty path maps to index.html and any ".." maps to 403.html before joining with
		// documentRoot.
		if(page.equals(""))
			page = "index.html";
		if(page.indexOf("..") != -1)
			page = "403.html";
		if(page.equals("401.html"))
		{
			
			log.print("[ServerHandler] Unauthorized");

			String fileName = documentRoot + page;

			log.print("[ServerHandler] Got " + fileName);

			try
			{
				// Content-Length is 18, the length of the fixed "401 - Unauthorized" body.
				String str_http = getHeaderAuth().replace("%length%", "" + ("401 - Unauthorized").length());
				PrintWriter out = new PrintWriter(toClient.getOutputStream(), true);
				out.print(str_http);
				out.print(("401 - Unauthorized"));
				out.flush();
				
				CloseClient();
				
				log.print("[ServerHandler] Serving " + fileName);
				
			}
			catch ( Exception ex )
			{
				ex.printStackTrace();
			}
			
			
			
			return;
		}
		else
		{
			String originalFile = null;
			String fileName = documentRoot + page;
			log.print("[ServerHandler] Got " + fileName);
			
			originalFile = fileName.replaceAll("[/]+", "/");
			String str_http = getHeaderBase().replace("%code%", "403 Forbidden");
			
			// A path ending in "/" is served as documentRoot's 404.html.
			if (originalFile.charAt(originalFile.length() - 1) == '/')
				originalFile = documentRoot + "404.html";
			
			try {
				
				File f_0 = new File(originalFile);
				if (f_0.exists()) {
					fileName = originalFile;
				} else {
					// The name set here has no documentRoot prefix; if that name does not exist,
					// the branch below sends the built-in 404 text.
					originalFile = "404.html";
					str_http = getHeaderBase();
					str_http = str_http.replace("%code%", "404 File not found");
				}
			} catch (Exception e) {
				
			}
				
			// Every served file except documentRoot's 403.html ends with 200 OK, replacing the 403
			// or 404 header chosen above.
			if( !originalFile.equals( documentRoot + "403.html"))
			{
				str_http = getHeaderBase().replace("%code%", "200 OK");
			}
			
			log.print("[ServerHandler] Serving " + originalFile);
			try {
				File f = new File(originalFile);
				if (f.exists()) {
					BufferedInputStream in = new BufferedInputStream( new FileInputStream(originalFile));
					BufferedOutputStream out = new BufferedOutputStream(toClient.getOutputStream());
					
					// The whole file is buffered first so that Content-Length can be filled in
					// before any bytes are written.
					ByteArrayOutputStream temp = new ByteArrayOutputStream();
					
					byte[] buffer = new byte[4096];
					int len;

					while ((len = in.read(buffer)) != -1) {
						temp.write(buffer, 0, len);
					}
					in.close();

					temp.flush();
					str_http = str_http.replace("%length%", "" + temp.size());
					
					out.write(str_http.getBytes());
					out.write(temp.toByteArray());
					out.flush();
				} else {
					String str = getHeaderBase().replace("%code%", "404 File not found");
					str = str.replace("%length%", "" + ("404 - File not Found").length());
					PrintWriter out = new PrintWriter(toClient.getOutputStream(), true);
					out.print(str);
					out.print(("404 - File not Found"));
					out.flush();
				}
				
				// Every file response closes the connection, which matches "Connection: close" in
				// the header.
				CloseClient();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
	}

	public boolean isThreadAlive()
	{
		if ( thTCPCmd == null )
			return false;
		
		return thTCPCmd.isAlive();
	}
    
	/**
	 * Only sets the stop flag unless bIsWait is true, in which case it joins the send worker and
	 * clears the flag.
	 */
	public void ThreadStop(boolean bIsWait)
    {
    	try
    	{
			if( thTCPCmd != null && thTCPCmd.isAlive() )
			{
				log.print( "[ServerHandler] ServerHandler::thTCPCmd.join()" );
				bIsTCPCmdThreadStop = true;
				
				if ( bIsWait == true )
				{
					thTCPCmd.join();
					bIsTCPCmdThreadStop = false;
				}
				
				log.print( "[ServerHandler] ServerHandler::thTCPCmd.join() - end" );
			}
    	}
    	catch ( java.lang.Exception ex)
    	{   
    		log.print( "[ServerHandler] ServerHandler::ThreadStop() Error :" + ex);
    	}
    }

	
	/**
	 * Lines end with bare "\n", and %length% is filled in by showHtml before sending.
	 */
	private String getHeaderAuth() {
		return "HTTP/1.1 401 Unauthorized\n"
				+ "Server: AndroidWebserver/1.0\n"
				+ "WWW-Authenticate : Basic realm=\"TC Android Webserver\"\n"
				+ "Content-Length: %length%\n"
				+ "Keep-Alive : timeout=5, max=99\n"
				+ "Connection: keep-Alive\n"
				+ "Content-Type: text/html; charset=iso-8859-1\n" + "\n";
	}
	
	private String getHeaderBase() {
		return "HTTP/1.1 %code%\n"
				+ "Server: AndroidWebserver/1.0\n"
				+ "Content-Length: %length%\n"
				+ "Connection: close\n"
				+ "Content-Type: text/html; charset=iso-8859-1\n" + "\n";
	}
}
