/*
 * Runs request-and-reply exchanges with an SNP-2 device over TCP. Each request method opens a new
 * socket, either to the device or to the off-site relay address in pMain, writes one encoded
 * command, reads one reply through snp_Recv_packet and closes the socket in finally.
 * snp_Recv_packet frames the reply from a 4-byte length prefix or from off-site chunks with
 * 14-byte headers, and readFully absorbs read timeouts up to the nRecvWatingTimeout limit. Error
 * replies go to getReturnError, which fills pMain.m_Ret. The fields bIsStop, nTimeout,
 * nRecvWatingTimeout and m_nCommPort are shared by every call, and each request rewrites them.
 */
package com.bratevo.tcandroid.module.snp2.logic;

import com.bratevo.tcandroid.common.COffSite;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.module.snp2.SNP2MainModule;
import com.bratevo.tcandroid.utils.Logger;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class SNP2TCPComm
{
	/**
	 * Largest body length accepted from a reply's 4-byte prefix, 1048576 bytes (1 MiB). A prefix
	 * outside 0..this value aborts the receive before any buffer is allocated, so a reply buffer
	 * never exceeds this plus 4 bytes.
	 */
	public static final int SNP2_MAX_TCP_BUF_SIZE = 1048576;

	private final static Logger log = new Logger( SNP2TCPComm.class.getSimpleName(), Logger.Levels.DEBUG );
	/**
	 * Owner module. Its target IP, off-site flag and address, the m_Ret result holder and the
	 * bIsTCPCommuicating flag are all read or written here, so it must be non-null before any
	 * request method runs.
	 */
	public 		SNP2MainModule	pMain 			= null;

	/**
	 * Milliseconds given to Socket.connect. A device that has not accepted within 5 s makes
	 * connect throw, and the request methods report that as TIMEOUT_ERROR_MSG.
	 */
	protected	final	int		TCP_CONNECT_TIMEOUT			= 5000;
	/**
	 * Default per-read timeout in milliseconds. snp_Recv_packet applies nTimeout to the socket,
	 * and the finally block of every request method restores nTimeout to this value.
	 */
	protected	final	int		TCP_RECV_TIMEOUT			= 3000;
	/**
	 * Default count of timed-out waits allowed per reply. snp_Recv_packet puts nRecvWatingTimeout
	 * back to this on every way out, so a lowered limit lasts for one receive only.
	 */
	public		final	int		TCP_DEFAULT_WATING_TIMEOUT	= 124;
	/**
	 * Current wait limit, read by both the outer loop of snp_Recv_packet and readFully. The
	 * now-playing requests set it to 4 just before they receive.
	 */
	public				int		nRecvWatingTimeout			= TCP_DEFAULT_WATING_TIMEOUT;
	protected	final	String	UNKNOWN_ERROR_MSG			= "Unknown error.\n\nPlease try again.";
	protected	final	String	TIMEOUT_ERROR_MSG			= "TimeOut error.\n\nPlease try again.";

	/**
	 * Device address, copied from pMain at construction. In off-site mode it is not dialled; it is
	 * passed with m_nCommPort and the command bytes to COffSite.SetOffSiteData.
	 */
	public	String	m_strSNP2Ip					= null;
	/**
	 * Port chosen per request: 57000 for menu commands and 57011 for now-playing status, track and
	 * time. It keeps the last value used until the next request sets it.
	 */
	public	int		m_nCommPort					= 0;
	/**
	 * Per-read socket timeout in milliseconds. With the defaults, one idle wait lasts 3000 ms
	 * before the receive loop counts it.
	 */
	public	int		nTimeout					= TCP_RECV_TIMEOUT;

	/**
	 * Stop flag checked by readFully and by the receive loop. finalize2 sets it, and most request
	 * methods clear it on entry, so a stop requested before a call starts has no effect on that
	 * call.
	 */
	public	boolean	bIsStop						= false;

	public	final	int		TCP_MUSIC_SERVICE_WATING_TIMEOUT	= 4;

	/**
	 * Leaves pMain null. pMain must be assigned before any request, because each request reads
	 * pMain.m_Ret and pMain.bIsOffSite.
	 */
	public SNP2TCPComm()
	{

	}

	/**
	 * Takes the device IP from pMain once, so a later change to pMain.strTargetIP is not seen by
	 * this instance. The port starts at 57000.
	 */
	public SNP2TCPComm( SNP2MainModule pMain )
	{
		log.print( "SNP2TCPComm::SNP2WiDockComm()" );
		this.pMain = pMain;

		m_strSNP2Ip	= this.pMain.strTargetIP;
		m_nCommPort = 57000;
	}

	/**
	 * Sets bIsStop so that a receive in progress gives up at its next read timeout: readFully
	 * rethrows, the receive loop condition fails, and snp_Recv_packet throws an Exception with the
	 * message "0001".
	 */
	public void finalize2()
	{
		log.print( "SNP2TCPComm::finalize2()" );
		bIsStop = true;
	}

	/**
	 * Receives with the communicating flag held at true for the whole wait.
	 */
	protected CommandFormat.PacketFormat snp_Recv_packet( Socket socket, InputStream input )  throws Exception
	{
		return snp_Recv_packet(socket, input, true);
	}

	/**
	 * Reads exactly len bytes into b starting at off, repeating short reads. A read timeout is
	 * rethrown in two cases: when nothing of a not-yet-started packet has arrived, so the caller's
	 * outer loop counts it as an idle wait, or when bIsStop is set. Otherwise the timeout is
	 * counted and the read is retried, so with 3000 ms reads and a limit of 124 a stalled packet
	 * fails after about 372 s. Returns -1 on end of stream, even after partial data, and len
	 * otherwise.
	 */
	private int readFully( InputStream input, byte[] b, int off, int len, boolean bStarted ) throws Exception
	{
		int nRead = 0;
		int nWait = 0;
		while ( nRead < len )
		{
			int n;
			try {
				n = input.read( b, off + nRead, len - nRead );
			} catch ( SocketTimeoutException t ) {
				if ( ( !bStarted && nRead == 0 ) || bIsStop )
					throw t;
				// nWait is local, so each readFully call gets its own full allowance of timeouts,
				// separate from the nRecvCnt count in the caller.
				if ( ++nWait >= nRecvWatingTimeout )
					throw new Exception( "SNP-2 firmware is not responding to requests." );
				continue;
			}
			// End of stream: the partial count is dropped, and every caller treats -1 as a
			// disconnect.
			if ( n == -1 )
				return -1;
			nRead += n;
		}
		return nRead;
	}

	/**
	 * Reads one reply and returns its command id and arguments. Each timeout that escapes to the
	 * outer catch restarts the loop and raises nRecvCnt. Because the check follows the
	 * post-increment, a limit of 4 allows three idle waits (about 9 s at 3000 ms) and fails on the
	 * fourth pass, while a limit of 124 allows 123 waits (about 369 s).
	 */
	protected CommandFormat.PacketFormat snp_Recv_packet( Socket socket, InputStream input, boolean bIsTCPCommuicate )  throws Exception
	{

		// pMain.bIsTCPCommuicating mirrors the argument during the wait and is set to false on
		// every exit path below.
		pMain.bIsTCPCommuicating	= bIsTCPCommuicate;

		int		 nRecvCnt 			= 0;
		// Applies nTimeout to every read on this socket. The input argument is replaced by the
		// socket's own stream, which is why callers can pass null.
		socket.setSoTimeout( nTimeout );		// Blocking reading TCP
		input 	= socket.getInputStream();

		while ( bIsStop == false ) {
			try {

				pMain.bIsTCPCommuicating = bIsTCPCommuicate;

				log.print( String.format( "Wating... (%d/%d)", nRecvCnt++, nRecvWatingTimeout ) );

				if ( nRecvCnt == nRecvWatingTimeout ) {
					log.print("SNP2TCPComm::snp_Recv_packet() nRecvCnt == this.nErrorTimeout break!!");
					nRecvWatingTimeout = TCP_DEFAULT_WATING_TIMEOUT;
					throw new Exception("SNP-2 firmware is not responding to requests.");
				}

				// In both branches totalRead ends up holding the 4-byte length prefix followed by
				// the body, so RequestPacketFormat sees one layout whichever transport is used.
				ByteBuffer totalRead = null;
				int		nRealDataLenTotal 	= 0;
				if(pMain.bIsOffSite)
				{
					// off-site data arrives in chunks, each with a 14-byte header whose last 2 bytes hold the chunk length
					int nRealDataLen		= 0;
					do
					{
						byte buf[] = new byte[14];
						DBParser.memset( buf, buf.length );
						// The first header waits like any idle reply. Once totalRead exists a
						// packet is in progress, so later header timeouts are retried inside
						// readFully instead of escaping to the outer loop, which would drop the
						// chunks collected so far along with the local totalRead.
						int nRet = readFully( input, buf, 0, buf.length, totalRead != null );
						if(nRet == -1)
							throw new Exception( "SNP-2 firmware has been disconnected." );

						// Offset 12 of the 14-byte header: the chunk length sits in the last two
						// bytes and is read by makeIntForBytes as a 2-byte integer.
						nRet = buf.length - 2;
						int nRealCurDataLen = CommandFormat.makeIntForBytes(buf, nRet, 2);
						// The running sum of chunk lengths is what ends the do-while. It is
						// compared with the announced body length plus its 4-byte prefix.
						nRealDataLenTotal += nRealCurDataLen;
						log.print("@@@ nOffsite Data Len = " + nRealCurDataLen);
						byte data[] = new byte[nRealCurDataLen];
						DBParser.memset( data, data.length );

						int nRecvLen = 0;
						while ( nRealCurDataLen > 0 )
						{
							// readFully returns either -1 or the full remaining count, so one pass
							// of this loop completes the chunk.
							int n = readFully( input, data, nRecvLen, nRealCurDataLen, true );
							if ( n == -1 ) {
								throw new Exception( "SNP-2 firmware has been disconnected." );
							}
							nRecvLen += n;
							nRealCurDataLen -= n;
						}
						log.print("@@@ nRecvLen Len = " + nRecvLen);

						// Only the first chunk carries the body length, in its first 4 bytes. The
						// buffer is sized from that length plus the prefix, and every chunk, the
						// first included, is appended whole. For example, a 100-byte body sent as
						// chunks of 60 and 44 bytes allocates 104 bytes, and the loop ends when 60
						// + 44 = 104.
						if(nRealDataLen == 0)
						{
							nRealDataLen = CommandFormat.makeIntForBytes( data, 0, 4 );
							log.print("@@@ Real Data Len = " + nRealDataLen);
							// Rejects negative or over-limit lengths before allocating, which caps
							// the allocation below at SNP2_MAX_TCP_BUF_SIZE + 4 bytes.
							if(nRealDataLen < 0 || nRealDataLen > SNP2_MAX_TCP_BUF_SIZE)
								throw new Exception( "SNP-2 received data length is too big!" );
							totalRead = ByteBuffer.allocate(nRealDataLen + 4);
						}
						totalRead.put(data);
					}while(nRealDataLenTotal != nRealDataLen + 4);
				}
				else
				{
					int nRealDataLen = 0;

					byte buf[] = new byte[4];
					DBParser.memset( buf, buf.length );

					// Direct replies start with a plain 4-byte body length. A timeout before any
					// byte arrives goes back to the outer loop as an idle wait.
					int nRet = readFully( input, buf, 0, 4, false );
					if(nRet == -1)
						throw new Exception( "SNP-2 firmware has been disconnected." );
					
					nRealDataLen = CommandFormat.makeIntForBytes(buf, 0, 4);
					
					log.print("@@@ Real Data Len = " + nRealDataLen);
					
					// Same bounds check as the off-site branch, done before the body array is
					// allocated.
					if(nRealDataLen < 0 || nRealDataLen > SNP2_MAX_TCP_BUF_SIZE)
						throw new Exception( "SNP-2 received data length is too big!" );
					
					byte data[] = new byte[nRealDataLen];
					DBParser.memset( data, data.length );

					int nRecvLen = 0;
					while ( nRealDataLen > 0 )
					{
						int n = readFully( input, data, nRecvLen, nRealDataLen, true );
						if ( n == -1 )
							throw new Exception( "SNP-2 firmware has been disconnected." );
						nRecvLen += n;
						nRealDataLen -= n;
					}
					log.print("@@@ nRecvLen Len = " + nRecvLen);
					
					// The prefix is put back in front of the body so the buffer matches the
					// off-site layout; a 20-byte body gives a 24-byte buffer.
					nRecvLen += 4;
					totalRead = ByteBuffer.allocate(nRecvLen);
					totalRead.put(buf);
					totalRead.put(data);
				}

				//////////////////////////////////////////////////////////////
				// data reveal
				totalRead.flip();
				// Parsing starts at the prefix because flip reset the position to 0 and the limit
				// to the bytes written. A null result is turned into an exception below.
				CommandFormat.PacketFormat requestPacketFormat = CommandFormat.RequestPacketFormat( totalRead	);
				//////////////////////////////////////////////////////////////
				if ( requestPacketFormat != null )
				{
					log.print("Recv CommandID: "+ String.format("0x%02x, 0x%02x", requestPacketFormat.mId[0], requestPacketFormat.mId[1]));
				}
				else
				{
					throw new Exception( "requestPacketFormat == NULL" );
				}
				// Success path: clears the communicating flag and restores the default wait limit
				// before returning a new PacketFormat built from the parsed id and arguments.
				pMain.bIsTCPCommuicating = false;
				nRecvWatingTimeout = TCP_DEFAULT_WATING_TIMEOUT;

				return new CommandFormat.PacketFormat(requestPacketFormat.mId, requestPacketFormat.mArguments		);

			} catch ( SocketTimeoutException t )
			{
				// A timeout that left readFully, either an idle wait or a timeout during a stop,
				// restarts the loop; the while condition then ends the loop if bIsStop is set.
				continue;
			} catch ( Exception e )
			{
				// Any other failure, such as a disconnect, an out-of-range length or an exhausted
				// wait limit, restores the shared state and is rethrown unchanged.
				log.e("snp_Recv_packet() Error :" + e);
				nRecvWatingTimeout = TCP_DEFAULT_WATING_TIMEOUT;
				pMain.bIsTCPCommuicating = false;
				throw e;
			}
		}

		// Reached only when bIsStop was seen at the top of the loop; the caller gets an Exception
		// with the message "0001".
		log.print("SNP2TCPComm::snp_Recv_packet() this.bIsStop == true then break!!");
		nRecvWatingTimeout = TCP_DEFAULT_WATING_TIMEOUT;
		pMain.bIsTCPCommuicating = false;
		throw new Exception( "0001" );
	}

	/**
	 * Decodes an error reply. Bytes 0 and 1 are the error code, followed by a title string and a
	 * message string read with makeStringForBytes. The method sets bIsError and stores the code,
	 * title and message in pMain.m_Ret. For codes it recognises, it then replaces the texts and
	 * may set nNotiType, bIsAlert or nTimeOut. Any code that is not matched keeps the device's own
	 * texts.
	 */
	protected void getReturnError( byte[] requestPacket )
	{
		pMain.m_Ret.bIsError = true;
		pMain.m_Ret.Code[0] = requestPacket[0];
		pMain.m_Ret.Code[1] = requestPacket[1];
        CommandFormat.ReturnString stringReturn = CommandFormat.makeStringForBytes( requestPacket, 2 );
		pMain.m_Ret.strTitle = stringReturn.mReturnString;
		// The message starts at offset 2 plus the title's byte length; if the title took 7 bytes,
		// the message is read from offset 9.
		stringReturn = CommandFormat.makeStringForBytes( requestPacket, 2 + stringReturn.mReturnStringBytesLength );
		pMain.m_Ret.strMsg = stringReturn.mReturnString;
		int dataLen = stringReturn.mReturnStringBytesLength;

		log.print("------------------------------------------------------------");
		log.print( String.format( "ErrCode : 0x%02x 0x%02x",  pMain.m_Ret.Code[0],  pMain.m_Ret.Code[1]) );
		log.print( String.format( "ErrTitle : [%s]", pMain.m_Ret.strTitle ) );
		log.print( String.format( "ErrMsg : [%s]", pMain.m_Ret.strMsg) );
		log.print("------------------------------------------------------------");
		
		// Each branch compares the two code bytes by content with Arrays.equals, and only the
		// first match applies. The first two codes replace only the title and message, leaving the
		// other m_Ret fields as clear() set them in the caller.
		if( Arrays.equals( pMain.m_Ret.Code, ReturnArgumentsDefine.SNP_RES_ERROR_CODE_PANDORA_INTERNET_NO_SKIPS_REMAINING) )
		{
			pMain.m_Ret.strTitle = "No Skips Remaining";
			pMain.m_Ret.strMsg = "You may skip six times per\nhour on each station.";
		}
		else if( Arrays.equals( pMain.m_Ret.Code, ReturnArgumentsDefine.SNP_RES_ERROR_CODE_PANDORA_INTERNET_ADVERTISEMENT_FUNCTION_NOT_AVAILABLE) )
		{
			pMain.m_Ret.strTitle = "Function Not Available";
			pMain.m_Ret.strMsg = "The requested action is not available during an advertisement.";
		}
		else if( Arrays.equals( pMain.m_Ret.Code, ReturnArgumentsDefine.SNP_RES_ERROR_CODE_PANDORA_INTERNET_MAX_STATIONS_REACHED) )
		{
			// From this code on, most branches also set nNotiType to 1.
			pMain.m_Ret.strTitle = "Maximum Stations";
			pMain.m_Ret.strMsg = "You have reached the maximum amount of stations\nthat can be created.";
			pMain.m_Ret.nNotiType = 1;
		}
		else if( Arrays.equals( pMain.m_Ret.Code, ReturnArgumentsDefine.SNP_RES_ERROR_CODE_PANDORA_INTERNET_NOT_AVAILABLE_IN_THIS_COUNTRY) )
		{
			pMain.m_Ret.strTitle = "Pandora Not Available";
			pMain.m_Ret.strMsg = "Pandora Radio is not available in your country.";
			pMain.m_Ret.nNotiType = 1;
		}
		else if( Arrays.equals( pMain.m_Ret.Code, ReturnArgumentsDefine.SNP_RES_ERROR_CODE_PANDORA_INTERNET_READ_ONLY_MODE) )
		{
			pMain.m_Ret.strTitle = "Notification";
			pMain.m_Ret.strMsg = "Pandora is performing system maintenance.\nPlease tyr again later.";
			pMain.m_Ret.nNotiType = 1;
		}
		else if( Arrays.equals( pMain.m_Ret.Code, ReturnArgumentsDefine.SNP_RES_ERROR_CODE_PANDORA_INTERNET_USER_NOT_ACTIVE) )
		{
			pMain.m_Ret.strTitle = "Account Notification";
			pMain.m_Ret.strMsg = "Sorry, this account is no longer active. Please contact\nPandora listener support at:\n\n"
					+ "pandora-support@pandora.com";
			pMain.m_Ret.nNotiType = 1;
		}
		else if( Arrays.equals( pMain.m_Ret.Code, ReturnArgumentsDefine.SNP_RES_ERROR_CODE_PANDORA_INTERNET_SERVICE_NOT_ALLOWED_SHARED_TRACK) )
		{
			pMain.m_Ret.strTitle = "Notification";
			pMain.m_Ret.strMsg = "You can not rename a shared station.";
			pMain.m_Ret.nNotiType = 1;
		}
		else if( Arrays.equals( pMain.m_Ret.Code, ReturnArgumentsDefine.SNP_RES_ERROR_CODE_PANDORA_INTERNET_UNABLE_BOOKMARK_ARTIST) )
		{
			pMain.m_Ret.strTitle = "Notification";
			pMain.m_Ret.strMsg = "Unable to bookmark Artist at this time";
			pMain.m_Ret.nNotiType = 1;
		}
		else if( Arrays.equals( pMain.m_Ret.Code, ReturnArgumentsDefine.SNP_RES_ERROR_CODE_PANDORA_INTERNET_UNABLE_BOOKMARK_TRACK) )
		{
			pMain.m_Ret.strTitle = "Notification";
			pMain.m_Ret.strMsg = "Unable to bookmark Track at this time";
			pMain.m_Ret.nNotiType = 1;
		}
		else if( Arrays.equals( pMain.m_Ret.Code, ReturnArgumentsDefine.SNP_RES_ERROR_CODE_PANDORA_INTERNET_UNABLE_TO_TIRED) )
		{
			pMain.m_Ret.strTitle = "Notification";
			pMain.m_Ret.strMsg = "Unable to \"sleep\" the track a this time.";
			pMain.m_Ret.nNotiType = 1;
		}
		else if( Arrays.equals( pMain.m_Ret.Code, ReturnArgumentsDefine.SNP_RES_ERROR_CODE_GENERAL_UNKNOWN) )
		{
			// From here through the max-logins branch, bIsAlert is set as well as nNotiType.
			pMain.m_Ret.strTitle = "Alert";
			pMain.m_Ret.strMsg = "Error.\nPlease contact the service support center.";
			pMain.m_Ret.nNotiType = 1;
			pMain.m_Ret.bIsAlert = true;
		}
		else if( Arrays.equals( pMain.m_Ret.Code, ReturnArgumentsDefine.SNP_RES_ERROR_CODE_NETWORK_UNKNOWN_HOST) )
		{
			pMain.m_Ret.strTitle = "Alert";
			pMain.m_Ret.strMsg = "Error. Service not found.\nPlease contact the service support center.";
			pMain.m_Ret.nNotiType = 1;
			pMain.m_Ret.bIsAlert = true;
		}
		else if( Arrays.equals( pMain.m_Ret.Code, ReturnArgumentsDefine.SNP_RES_ERROR_CODE_NETWORK_SERVER_NOT_RESPONSE) )
		{
			pMain.m_Ret.strTitle = "Alert";
			pMain.m_Ret.strMsg = "Service temporarily unavailable.\nMaintenance is being performed.\nPlease try again.";
			pMain.m_Ret.nNotiType = 1;
			pMain.m_Ret.bIsAlert = true;
		}
		else if( Arrays.equals( pMain.m_Ret.Code, ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_AUTH_REQUIRED) )
		{
			pMain.m_Ret.strTitle = "Alert";
			pMain.m_Ret.strMsg = "Authorizastion required.\nPlease contact support center.";
			pMain.m_Ret.nNotiType = 1;
			pMain.m_Ret.bIsAlert = true;
		}
		else if( Arrays.equals( pMain.m_Ret.Code, ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_LOGIN_ERROR) )
		{
			pMain.m_Ret.strTitle = "Alert";
			pMain.m_Ret.strMsg = "Unable to validate user.\nPlease check the login password.";
			pMain.m_Ret.nNotiType = 1;
			pMain.m_Ret.bIsAlert = true;
		}
		else if( Arrays.equals( pMain.m_Ret.Code, ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_AUTH_FAILED_ERROR) )
		{
			pMain.m_Ret.strTitle = "Alert";
			pMain.m_Ret.strMsg = "Unable to validate user.\nPlease contact service support center.";
			pMain.m_Ret.nNotiType = 1;
			pMain.m_Ret.bIsAlert = true;
		}
		else if( Arrays.equals( pMain.m_Ret.Code, ReturnArgumentsDefine.SNP_RES_ERROR_CODE_NETWORK_SSL) )
		{
			pMain.m_Ret.strTitle = "Alert";
			pMain.m_Ret.strMsg = "The authorization has expired.";
			pMain.m_Ret.nNotiType = 1;
			pMain.m_Ret.bIsAlert = true;
		}
		else if( Arrays.equals( pMain.m_Ret.Code, ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_AUTH_SEQUENCE_ERROR) )
		{
			pMain.m_Ret.strTitle = "Alert";
			pMain.m_Ret.strMsg = "Sequence number is invalid.";
			pMain.m_Ret.nNotiType = 1;
			pMain.m_Ret.bIsAlert = true;
		}
		else if( Arrays.equals( pMain.m_Ret.Code, ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_AUTH_BAD_SESSION_ERROR) )
		{
			pMain.m_Ret.strTitle = "Alert";
			pMain.m_Ret.strMsg = "Badsessions error.\nPlease tyr to reconnect.\nor contact the service support center.";
			pMain.m_Ret.nNotiType = 1;
			pMain.m_Ret.bIsAlert = true;
		}
		else if( Arrays.equals( pMain.m_Ret.Code, ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_PASSWORD_EXPIRED_ERROR) )
		{
			pMain.m_Ret.strTitle = "Alert";
			pMain.m_Ret.strMsg = "Password expired.\nPlease contact service support center.";
			pMain.m_Ret.nNotiType = 1;
			pMain.m_Ret.bIsAlert = true;
		}
		else if( Arrays.equals( pMain.m_Ret.Code, ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_INVALID_CLIENT_CERTIFICATE_ERROR) )
		{
			pMain.m_Ret.strTitle = "Alert";
			pMain.m_Ret.strMsg = "Invalid client centificate error\nPlease contact service suport center.";
			pMain.m_Ret.nNotiType = 1;
			pMain.m_Ret.bIsAlert = true;
		}
		else if( Arrays.equals( pMain.m_Ret.Code, ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_INSUFFICIENT_AUTH_LEVEL_ERROR) )
		{
			pMain.m_Ret.strTitle = "Alert";
			pMain.m_Ret.strMsg = "Unable to process request.";
			pMain.m_Ret.nNotiType = 1;
			pMain.m_Ret.bIsAlert = true;
		}
		else if( Arrays.equals( pMain.m_Ret.Code, ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SNP_SERVICE_NOT_LOGGEDIN) )
		{
			pMain.m_Ret.strTitle = "Alert";
			pMain.m_Ret.strMsg = "Service login required.\nPlase contact service support center.";
			pMain.m_Ret.nNotiType = 1;
			pMain.m_Ret.bIsAlert = true;
		}
		else if( Arrays.equals( pMain.m_Ret.Code, ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_LOGIN_FAILED) )
		{
			pMain.m_Ret.strTitle = "Alert";
			pMain.m_Ret.strMsg = "Login failed.\nThe user name and password are nt valid.";
			pMain.m_Ret.nNotiType = 1;
			pMain.m_Ret.bIsAlert = true;
		}
		else if( Arrays.equals( pMain.m_Ret.Code, ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_RADIO_AUTH_FAIL) )
		{
			pMain.m_Ret.strTitle = "Alert";
			pMain.m_Ret.strMsg = "Radio authentication failure. Please try again.\nIf the problem countinues,\nconact the service support center.";
			pMain.m_Ret.nNotiType = 1;
			pMain.m_Ret.bIsAlert = true;
		}
		else if( Arrays.equals( pMain.m_Ret.Code, ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_UNABLE_TO_CONNECT_TO_RADIO) )
		{
			pMain.m_Ret.strTitle = "Alert";
			pMain.m_Ret.strMsg = "Unable to connect to SiriusXM Radio.\nThe trial version has expired.";
			pMain.m_Ret.nNotiType = 1;
			pMain.m_Ret.bIsAlert = true;
		}
		else if( Arrays.equals( pMain.m_Ret.Code, ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_ACCOUNT_INACTIVE) )
		{
			pMain.m_Ret.strTitle = "Alert";
			pMain.m_Ret.strMsg = "Account inactive.\nCall 1-888-538-SIRUS to subscribe.";
			pMain.m_Ret.nNotiType = 1;
			pMain.m_Ret.bIsAlert = true;
		}
		else if( Arrays.equals( pMain.m_Ret.Code, ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_ACCOUNT_CLOSED) )
		{
			pMain.m_Ret.strTitle = "Alert";
			pMain.m_Ret.strMsg = "Account closed.\nCall 1-888-538-SIRUS to subscribe.";
			pMain.m_Ret.nNotiType = 1;
			pMain.m_Ret.bIsAlert = true;
		}
		else if( Arrays.equals( pMain.m_Ret.Code, ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_MAX_LOGINS_EXCEEDS_ERROR) )
		{
			pMain.m_Ret.strTitle = "Alert";
			pMain.m_Ret.strMsg = "Max logins exceeded.\nYou have exceeded the maximum daily logins.";
			pMain.m_Ret.nNotiType = 1;
			pMain.m_Ret.bIsAlert = true;
		}		
		else if( Arrays.equals( pMain.m_Ret.Code, ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_FAIL_TO_OBTAIN_32K_CHUNK) )
		{
			// This code keeps the device's title, sets only the message and nNotiType, and sets
			// nTimeOut to -1.
			pMain.m_Ret.strMsg = "Service is currently unavailable.\nPlease try again later.";
			pMain.m_Ret.nNotiType = 1;
			pMain.m_Ret.nTimeOut = -1;
		}
		else if( Arrays.equals( pMain.m_Ret.Code, ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_SERVICE_MAX_IDLE_TIME_STATE) )
		{
			// no notification for this code
		}
		else if( Arrays.equals( pMain.m_Ret.Code, ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_BYPASS_MODE) )
		{
			pMain.m_Ret.strTitle = "Bypass";
			pMain.m_Ret.strMsg = "Some features might not be available during bypass.";
			pMain.m_Ret.nNotiType = 1;
			pMain.m_Ret.bIsAlert = true;
		}
		else if( Arrays.equals( pMain.m_Ret.Code, ReturnArgumentsDefine.SNP_RES_ERROR_CODE_RHAPSODY_INTERNET_SECURITY_FAILURE_EXCEPTION) )
		{
			// The last two codes replace the texts but set neither nNotiType nor bIsAlert.
			pMain.m_Ret.strTitle = "Notification:";
			pMain.m_Ret.strMsg = "Logon to Napster is unsuccessful.\nPlease check username and password.";
		}
		else if( Arrays.equals( pMain.m_Ret.Code, ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SNP_SERVICE_SKIP_LIMIT_REACHED) )
		{
			pMain.m_Ret.strTitle = "Skip Limit Reached";
			pMain.m_Ret.strMsg = "You have reached the maximum number of skips for this station.";
		}

	}


	/**
	 * Sends the menu item list request and appends one SNP2_ITEM per entry to pList.rows; rows
	 * already in pList are kept. The reply arguments are a 4-byte count followed by one byte per
	 * entry. On an error reply the list is left alone and the error is decoded into pMain.m_Ret
	 * instead, so callers must check m_Ret.bIsError.
	 */
	public void GetSNP2TopListInfo( SNP2_ITEM_LIST pList ) throws Exception
	{
		bIsStop					= false;

		Socket					socket	= null;
		OutputStream			output 	= null;
		InputStream				input	= null;

		byte[] data				= null;

		try {

			log.print( String.format("GetSNP2TopListInfo()") );
			pMain.m_Ret.clear();

			// The port is reset on every call because the now-playing requests leave it at 57011.
			m_nCommPort = 57000;
			socket = new Socket();

			// Off-site mode dials the relay address from pMain instead of the device. The device
			// address and port still travel inside the payload built by COffSite.SetOffSiteData.
			if( pMain.bIsOffSite == false )
				socket.connect( new InetSocketAddress( m_strSNP2Ip, m_nCommPort ), TCP_CONNECT_TIMEOUT );
			else
				socket.connect( new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), TCP_CONNECT_TIMEOUT );

			////////////////////////////////////////////////////////////////////////
			// sending command
			CommandFormat.PacketFormat packetFormat = new CommandFormat.PacketFormat( CommandDefine.SNP_REQ_MUSIC_MENU_ITEM_LIST, null );
			data = CommandFormat.RespnsePacketFormat( packetFormat );
			output = socket.getOutputStream();

			// sending command
			if(pMain.bIsOffSite == false)
				output.write( data );
			else
				output.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, data, data.length));
			output.flush();
			////////////////////////////////////////////////////////////////////////

			////////////////////////////////////////////////////////////////////////
			// receiving command
			CommandFormat.PacketFormat requestPacketFormat = snp_Recv_packet( socket, input );
			log.print( "GetSNP2TopListInfo() parsing " );

			// The reply id decides the path: the return-error id sends the arguments to
			// getReturnError, and any other id is parsed as a list.
			if ( Arrays.equals( CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId ) )
				getReturnError( requestPacketFormat.mArguments );
			else
			{
				if ( requestPacketFormat.mArguments == null )
					throw new Exception( "requestPacketFormat.mArguments == null" );

				int offset = 0;

				byte[] pArguments = requestPacketFormat.mArguments;
				if ( pArguments == null )
					throw new Exception( "arguments == null"      );

				// 1. make listTotalCount
				int listTotalCount = CommandFormat.makeIntForBytes( pArguments, offset, 4 );
				offset += 4;

				log.print( "GetSNP2TopListInfo() listTotalCount = " + listTotalCount );
				// Each entry takes one byte, so the count may not exceed the bytes left after the
				// 4-byte count; with 7 argument bytes, at most 3 entries pass.
				if ( listTotalCount < 0 || listTotalCount > pArguments.length - offset )
					throw new Exception( "invalid listTotalCount : " + listTotalCount );
				for ( int i = 0; i < listTotalCount; i++ )
				{
					// 2. make nNo
					int nNo = CommandFormat.makeIntForBytes( pArguments, offset, 1 );
					offset += 1;

					// 3. make strItemName
					SNP2_ITEM item = new SNP2_ITEM();
					item.nNo = nNo;
					// Values 0 to 7 get a fixed display name. Any other value is still added, with
					// strItemName left as SNP2_ITEM sets it.
					switch( nNo ) {
						case 0:	item.strItemName = "Favorites";	break;
						case 1:	item.strItemName = "Napster";	break;
						case 2:	item.strItemName = "Pandora";	break;
						case 3:	item.strItemName = "My Music";	break;
						case 4:	item.strItemName = "vTuner";	break;
						case 5:	item.strItemName = "SiriusXM";	break;
						case 6:	item.strItemName = "Windows Media";	break;
						case 7:	item.strItemName = "Deezer";	break;
						default:								break;
					}
					pList.rows.add( item );

					log.print( String.format( "No : %d, [%s]", pList.rows.get(i).nNo, pList.rows.get(i).strItemName	) );
				}

				bIsStop = false;
			}

			////////////////////////////////////////////////////////////////////////

		} catch ( SocketTimeoutException t )
		{
			// A SocketTimeoutException here comes from connecting or sending, since
			// snp_Recv_packet absorbs read timeouts. It is replaced by a new one carrying
			// TIMEOUT_ERROR_MSG, so the original message and stack are not passed on.
			throw new SocketTimeoutException( TIMEOUT_ERROR_MSG );
		} catch ( Exception e )
		{
			log.e( "GetSNP2TopListInfo() Error :" + e );
			e.printStackTrace();
			throw e;
		} finally
		{
			// The output stream and then the socket are closed on every path. nTimeout is reset so
			// that a changed read timeout does not carry into the next request.
			if ( output != null )
				output.close();

			if ( socket != null )
				socket.close();

			nTimeout = TCP_RECV_TIMEOUT;
			log.print( String.format( "GetSNP2TopListInfo - end" ) );
		}
	}

	/**
	 * Sends the same menu item list command as GetSNP2TopListInfo. Instead of building a list, it
	 * stores the returned service numbers in the static SNP2MainModule.m_MusicService, which is
	 * shared across instances. An error reply goes to pMain.m_Ret as elsewhere.
	 */
	public void GetMusicServiceShowInfo() throws Exception
	{
		Socket					socket	= null;
		OutputStream			output 	= null;
		InputStream 			input	= null;

		byte[] data				= null;

		try {

			log.print( String.format("[GetMusicServiceShowInfo] Start" ) );

			pMain.m_Ret.clear();

			m_nCommPort = 57000;
			socket = new Socket();

			if( pMain.bIsOffSite == false )
				socket.connect( new InetSocketAddress( m_strSNP2Ip, m_nCommPort ), TCP_CONNECT_TIMEOUT );
			else
				socket.connect( new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), TCP_CONNECT_TIMEOUT );

			////////////////////////////////////////////////////////////////////////
			// sending command
			CommandFormat.PacketFormat packetFormat = new CommandFormat.PacketFormat( CommandDefine.SNP_REQ_MUSIC_MENU_ITEM_LIST, null );
			data = CommandFormat.RespnsePacketFormat( packetFormat );
			output = socket.getOutputStream();

			// sending command
			if(pMain.bIsOffSite == false)
				output.write( data );
			else
				output.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, data, data.length));
			output.flush();

			////////////////////////////////////////////////////////////////////////

			////////////////////////////////////////////////////////////////////////
			// receiving command
			CommandFormat.PacketFormat requestPacketFormat = snp_Recv_packet( socket, input );
			log.print( "[GetMusicServiceShowInfo] Parsing..." );

			if ( Arrays.equals( CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId ) )
				getReturnError( requestPacketFormat.mArguments );
			else
			{
				if ( requestPacketFormat.mArguments == null )
					throw new Exception( "requestPacketFormat.mArguments == null" );

				int offset = 0;

				byte[] pArguments = requestPacketFormat.mArguments;
				if ( pArguments == null )
					throw new Exception( "arguments == null"      );

				// 1. make listTotalCount
				int listTotalCount = CommandFormat.makeIntForBytes( pArguments, offset, 4 );
				offset += 4;

				log.print( "[GetMusicServiceShowInfo] TotalCount = " + listTotalCount );
				// The array is replaced and zero-filled before the count is checked, so a rejected
				// reply still leaves nine zeros behind. For a count of 3 with bytes 2, 5 and 1,
				// the result is {2, 5, 1, 0, 0, 0, 0, 0, 0}.
				SNP2MainModule.m_MusicService = new int[9];
				DBParser.memset( SNP2MainModule.m_MusicService, 9, 0 );
				// The count must fit both the 9 slots and the one-byte entries that remain after
				// the count.
				if ( listTotalCount < 0 || listTotalCount > SNP2MainModule.m_MusicService.length || listTotalCount > pArguments.length - offset )
					throw new Exception( "invalid listTotalCount : " + listTotalCount );
				
				for ( int i = 0; i < listTotalCount; i++ )
				{
					// 2. make nNo
					int nMusicService = CommandFormat.makeIntForBytes( pArguments, offset, 1 );
					offset += 1;
					// Each number must index MusicServiceName, which the log line below reads. An
					// out-of-range value aborts the call after earlier slots have already been
					// written.
					if ( nMusicService < 0 || nMusicService >= SNP2MainModule.MusicServiceName.length )
						throw new Exception( "invalid music service : " + nMusicService );

					SNP2_ITEM item = new SNP2_ITEM();
					item.nNo = nMusicService;
					SNP2MainModule.m_MusicService[i] = nMusicService;
					
					log.print(String.format("[GetMusicServiceShowInfo] Music service : %s[%d]", SNP2MainModule.MusicServiceName[nMusicService], nMusicService) );
				}

			}

			////////////////////////////////////////////////////////////////////////

		} catch ( SocketTimeoutException t )
		{
			throw new SocketTimeoutException( TIMEOUT_ERROR_MSG );
		} catch ( Exception e )
		{
			log.e( "GetMusicServiceShowInfo() Error :" + e );
			e.printStackTrace();
			throw e;
		} finally
		{
			if ( output != null )
				output.close();

			if ( socket != null )
				socket.close();

			nTimeout = TCP_RECV_TIMEOUT;
			log.print( String.format( "[GetMusicServiceShowInfo] End" ) );
		}
	}
	
	/**
	 * Sends the login confirm command with a single argument byte holding the service index. The
	 * reply is only checked for the return-error id, whose details land in pMain.m_Ret.
	 */
	public void GetLogIn( byte nMusicSeviceIdx ) throws Exception {
		bIsStop = false;

		Socket					socket	= null;
		OutputStream			output 	= null;
		InputStream 			input	= null;
		byte[]					data	= null;
		try {
			log.print( String.format( "GetLogIn(%d)", nMusicSeviceIdx ) );
			pMain.m_Ret.clear();

			m_nCommPort = 57000;
			socket = new Socket();
			if ( pMain.bIsOffSite == false )
				socket.connect( new InetSocketAddress( m_strSNP2Ip, m_nCommPort ), TCP_CONNECT_TIMEOUT );
			else
				socket.connect( new InetSocketAddress( pMain.strOffSiteIP, pMain.nOffSitePort ), TCP_CONNECT_TIMEOUT );

			////////////////////////////////////////////////////////////////////////
			// sending command

			ByteBuffer arguments = ByteBuffer.allocate( 1 );
			// The buffer holds one byte, so array() below yields exactly nMusicSeviceIdx as the
			// argument.
			arguments.put( nMusicSeviceIdx );
			arguments.flip();

			CommandFormat.PacketFormat packetFormat = new CommandFormat.PacketFormat( CommandDefine.SNP_REQ_MUSIC_MENU_LOGIN_CONFIRM, arguments == null ? null : arguments.array() );
			data = CommandFormat.RespnsePacketFormat( packetFormat );
			output = socket.getOutputStream();

			// sending command
			if ( pMain.bIsOffSite == false )
				output.write( data );
			else
				output.write( COffSite.SetOffSiteData( m_strSNP2Ip, m_nCommPort, data, data.length ) );
			output.flush();

			////////////////////////////////////////////////////////////////////////

			////////////////////////////////////////////////////////////////////////
			// receiving command
			CommandFormat.PacketFormat requestPacketFormat = snp_Recv_packet( socket, input );
			log.print( "GetLogIn() parsing " );

			if ( Arrays.equals( CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId ) )
				getReturnError( requestPacketFormat.mArguments );

			bIsStop = false;
			////////////////////////////////////////////////////////////////////////

		} catch ( SocketTimeoutException t ) {
			throw new SocketTimeoutException( TIMEOUT_ERROR_MSG );
		} catch ( Exception e ) {
			log.e( "GetLogIn() Error :" + e );
			throw e;
		} finally {
			if ( output != null )
				output.close();

			if ( socket != null )
				socket.close();

			nTimeout = TCP_RECV_TIMEOUT;
			log.print( String.format( "GetLogIn - end" ) );
		}

	}
	
	
	/**
	 * Requests activation details and returns a formatted message containing the site and the
	 * code. The reply holds two strings: the code first, then the site. On an error reply,
	 * getReturnError fills pMain.m_Ret and the method returns null after the finally block, so
	 * callers must treat null as a failure and read m_Ret.
	 */
	public String GetPandoraActiviateCode() throws Exception {
		Socket					socket	= null;
		OutputStream			output 	= null;
		InputStream 			input	= null;
		byte[]					data	= null;
		bIsStop	= false;
		try {
			
			log.print( String.format( "GetActiviateCode()"	) );
			pMain.m_Ret.clear();

			m_nCommPort = 57000;
			socket = new Socket();
			
			if( pMain.bIsOffSite == false )
				socket.connect(new InetSocketAddress( m_strSNP2Ip, m_nCommPort ), TCP_CONNECT_TIMEOUT);
			else
				socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), TCP_CONNECT_TIMEOUT );
			
			////////////////////////////////////////////////////////////////////////
			// sending command
			CommandFormat.PacketFormat packetFormat = new CommandFormat.PacketFormat( CommandDefine.SNP_REQ_MUSIC_MENU_PANDORA_ACTIVATION_CODE, null );
			data = CommandFormat.RespnsePacketFormat( packetFormat );
			output = socket.getOutputStream();

			// sending command
			if( pMain.bIsOffSite == false )
				output.write( data );
			else
				output.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, data, data.length));
			output.flush();
			////////////////////////////////////////////////////////////////////////

			////////////////////////////////////////////////////////////////////////
			// receiving command
			CommandFormat.PacketFormat requestPacketFormat = snp_Recv_packet( socket, input );
			log.print( "GetActiviateCode() parsing " );

			if ( Arrays.equals( CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId ) ) {
				
				getReturnError( requestPacketFormat.mArguments );
				
			} else {

				int offset = 0;
				byte[] pArguments = requestPacketFormat.mArguments;

				// The strings are read in sequence; each offset is advanced by the previous
				// string's byte length.
				CommandFormat.ReturnString actCode = CommandFormat.makeStringForBytes( pArguments, offset );
				String strActCode = actCode.mReturnString;
				offset += actCode.mReturnStringBytesLength;
				
				CommandFormat.ReturnString actSite = CommandFormat.makeStringForBytes( pArguments, offset );
				String strActSite = actSite.mReturnString;
				offset += actSite.mReturnStringBytesLength;

				String strMsgActivate = String.format("Go to: %s and follow\nthe instructions to create a new account.\nYour activation code is: %s.", strActSite, strActCode );

				bIsStop = false;
				return strMsgActivate;
			}
			
			////////////////////////////////////////////////////////////////////////

		} catch ( SocketTimeoutException t )
		{
			throw new SocketTimeoutException( TIMEOUT_ERROR_MSG );
		} catch ( Exception e )
		{
			log.e( "GetLogIn() Error :" + e );
			throw e;
		} finally{
			if( output != null )					output.close();
			if( socket != null )					socket.close();
			nTimeout = TCP_RECV_TIMEOUT;
			log.print( String.format( "GetActiviateCode() - end" ) );
		}
		
		return null;
	
	}
	
	/**
	 * Sends the validation-by-device-id command with no arguments. Success returns nothing, and an
	 * error reply is reported only through pMain.m_Ret.
	 */
	public void PandoraValidationByDeviceId() throws Exception {
		Socket					socket	= null;
		OutputStream			output 	= null;
		InputStream 			input	= null;
		byte[]					data	= null;
		
		bIsStop					= false;
		try {

			log.print( String.format( "PandoraValidationByDeviceId()") );
			pMain.m_Ret.clear();

			m_nCommPort = 57000;
			socket = new Socket();
			
			if( pMain.bIsOffSite == false )
				socket.connect(new InetSocketAddress( m_strSNP2Ip, m_nCommPort ), TCP_CONNECT_TIMEOUT);
			else
				socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), TCP_CONNECT_TIMEOUT );

			////////////////////////////////////////////////////////////////////////
			// sending command
			CommandFormat.PacketFormat packetFormat = new CommandFormat.PacketFormat( CommandDefine.SNP_REQ_MUSIC_MENU_PANDORA_VALIDATION_BY_DEVICEID, null );
			data = CommandFormat.RespnsePacketFormat( packetFormat );
			output = socket.getOutputStream();

			// sending command
			if( pMain.bIsOffSite == false )
				output.write( data );
			else
				output.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, data, data.length));
			output.flush();
			////////////////////////////////////////////////////////////////////////

			////////////////////////////////////////////////////////////////////////
			// receiving command
			CommandFormat.PacketFormat requestPacketFormat = snp_Recv_packet( socket, input );
			if ( Arrays.equals( CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId ) )
				getReturnError( requestPacketFormat.mArguments );

			bIsStop = false;
			////////////////////////////////////////////////////////////////////////

		} catch ( SocketTimeoutException t )
		{
			throw new SocketTimeoutException( TIMEOUT_ERROR_MSG );
		} catch ( Exception e )
		{
			log.e( "PandoraValidationByDeviceId() Error :" + e );
			throw e;
		} finally{
			if( output != null )					output.close();
			if( socket != null )					socket.close();
			nTimeout = TCP_RECV_TIMEOUT;
			log.print( String.format( "PandoraValidationByDeviceId() - end" ) );
		}
	}

	/**
	 * Asks for now-playing status on port 57011 and passes the parsed reply to pInfo. The reply
	 * wait is cut to 4 passes for this call only, since snp_Recv_packet resets the limit whenever
	 * it returns or throws; at 3000 ms per read, that is about 9 s of idle waiting.
	 */
	public void GetStatusInfo( SNP2_STATUS_INFO pInfo )  throws Exception
	{
		bIsStop 				= false;

		Socket					socket	= null;
		OutputStream			output 	= null;

		byte[] data				= null;

		try {

			log.print( String.format( "GetStatusInfo()"	) );
			pMain.m_Ret.clear();

			// The port is 57011 here and stays set until a menu request resets it to 57000.
			m_nCommPort = 57011;
			socket = new Socket();
			
			if( pMain.bIsOffSite == false )
				socket.connect(new InetSocketAddress( m_strSNP2Ip, m_nCommPort ), TCP_CONNECT_TIMEOUT);
			else
				socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), TCP_CONNECT_TIMEOUT );

			////////////////////////////////////////////////////////////////////////
			// sending command
			CommandFormat.PacketFormat packetFormat = new CommandFormat.PacketFormat( CommandDefine.SNP_REQ_MUSIC_SERVICE_NOW_PLAYING_STATUS_INFO, null );
			data = CommandFormat.RespnsePacketFormat( packetFormat );
			output = socket.getOutputStream();

			// sending command
			if( pMain.bIsOffSite == false )
				output.write( data );
			else
				output.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, data, data.length));
			output.flush();
			////////////////////////////////////////////////////////////////////////
			
			
			nRecvWatingTimeout = 4;

			////////////////////////////////////////////////////////////////////////
			// receiving command
			CommandFormat.PacketFormat requestPacketFormat = snp_Recv_packet( socket, null );
			log.print( "GetStatusInfo() parsing " );

			///////////////////////////////////////////////////////////////////
			if( Arrays.equals( CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId ) )
			{
				getReturnError( requestPacketFormat.mArguments		);
				return;
			}

			// parsing
			SNP2_STATUS_INFO parseStatusInfo = new  SNP2_STATUS_INFO( requestPacketFormat.mArguments );
			// The reply is parsed into a new SNP2_STATUS_INFO first, and Copy is called with pInfo
			// only once that constructor returns, so a parse failure leaves pInfo as it was.
			parseStatusInfo.Copy( pInfo );

			bIsStop	= false;
			////////////////////////////////////////////////////////////////////////

		} catch ( SocketTimeoutException t ) {
			// This timeout can only come from connect or send; it is logged before being
			// rewrapped.
			log.e( "GetStatusInfo() SocketTimeoutException :" + t );
			throw new SocketTimeoutException( TIMEOUT_ERROR_MSG );
		} catch ( Exception e ) {
			log.e( "GetStatusInfo() Error :" + e );
			throw e;
		} finally{
			if( output != null )					output.close();
			if( socket != null )					socket.close();
			nTimeout = TCP_RECV_TIMEOUT;
			log.print( String.format( "GetStatusInfo() - end" ) );
		}
	}

	/**
	 * Same exchange as GetStatusInfo for the now-playing track: port 57011, a 4-pass wait limit,
	 * and an error reply decoded into pMain.m_Ret with pInfo left unchanged.
	 */
	public void GetTrackInfo( SNP2_TRACK_INFO pInfo ) throws Exception {
		bIsStop = false;

		Socket					socket	= null;
		OutputStream			output 	= null;

		byte[] data				= null;

		try {

			log.print( String.format( "GetTrackInfo()"	) );
			pMain.m_Ret.clear();

			m_nCommPort = 57011;
			socket = new Socket();
			if( pMain.bIsOffSite == false )
				socket.connect( new InetSocketAddress( m_strSNP2Ip, m_nCommPort ), TCP_CONNECT_TIMEOUT);
			else
				socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), TCP_CONNECT_TIMEOUT );

			////////////////////////////////////////////////////////////////////////
			// sending command
			CommandFormat.PacketFormat packetFormat = new CommandFormat.PacketFormat( CommandDefine.SNP_REQ_MUSIC_SERVICE_NOW_PLAYING_TRACK_INFO, null );
			data = CommandFormat.RespnsePacketFormat( packetFormat );
			output = socket.getOutputStream();

			// sending command
			if( pMain.bIsOffSite == false )
				output.write( data );
			else
				output.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, data, data.length));
			output.flush();
			////////////////////////////////////////////////////////////////////////

			////////////////////////////////////////////////////////////////////////
			// receiving command
			nRecvWatingTimeout = 4;

			CommandFormat.PacketFormat requestPacketFormat = snp_Recv_packet( socket, null );
			log.print( "GetTrackInfo() parsing " );

			///////////////////////////////////////////////////////////////////
			if( Arrays.equals( CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId ) )
			{
				getReturnError( requestPacketFormat.mArguments		);
				return;
			}

			// parsing
			SNP2_TRACK_INFO parseTrackInfo = new SNP2_TRACK_INFO( requestPacketFormat.mArguments );
			// Copy with pInfo runs only after the SNP2_TRACK_INFO constructor has parsed the whole
			// argument array.
			parseTrackInfo.Copy( pInfo );

            bIsStop	= false;
			////////////////////////////////////////////////////////////////////////

		} catch ( SocketTimeoutException t ) {
            throw new SocketTimeoutException( TIMEOUT_ERROR_MSG );
		} catch ( Exception e ) {
			log.e( "GetTrackInfo() Error :" + e );
			throw e;
		} finally{
			if( output != null )					output.close();
			if( socket != null )					socket.close();
			nTimeout = TCP_RECV_TIMEOUT;
			log.print( String.format( "GetTrackInfo() - end" ) );
		}
	}

	/**
	 * Same exchange for now-playing time, on port 57011 with a 4-pass wait. An error reply returns
	 * straight away without calling getReturnError, so pInfo stays unchanged and m_Ret keeps only
	 * what clear() set.
	 */
	public void GetTimeInfo( SNP2_TIME_INFO pInfo ) throws Exception {

		bIsStop = false;

		Socket					socket	= null;
		OutputStream			output 	= null;
		byte[] data				= null;

		try {

			log.print( String.format( "GetTimeInfo()"	) );
			pMain.m_Ret.clear();

			m_nCommPort = 57011;
			socket = new Socket();

			if( pMain.bIsOffSite == false )
				socket.connect(new InetSocketAddress( m_strSNP2Ip, m_nCommPort), TCP_CONNECT_TIMEOUT);
			else
				socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), TCP_CONNECT_TIMEOUT );

			////////////////////////////////////////////////////////////////////////
			// sending command
			CommandFormat.PacketFormat packetFormat = new CommandFormat.PacketFormat( CommandDefine.SNP_REQ_MUSIC_SERVICE_NOW_PLAYING_TIME_INFO, null );
			data = CommandFormat.RespnsePacketFormat( packetFormat );
			output = socket.getOutputStream();

			// sending command
			if( pMain.bIsOffSite == false )
				output.write( data );
			else
				output.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, data, data.length));
			output.flush();
			////////////////////////////////////////////////////////////////////////

			nRecvWatingTimeout = 4;

			////////////////////////////////////////////////////////////////////////
			// receiving command
			CommandFormat.PacketFormat requestPacketFormat = snp_Recv_packet( socket, null );
			log.print( "GetTimeInfo() parsing " );

			///////////////////////////////////////////////////////////////////
			if( Arrays.equals( CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId ) )
				return;

			// parsing
			SNP2_TIME_INFO parseTimeInfo = new SNP2_TIME_INFO( 	requestPacketFormat.mArguments		);
			parseTimeInfo.Copy( pInfo );

			bIsStop	= false;
			////////////////////////////////////////////////////////////////////////

		} catch ( SocketTimeoutException t ) {
            throw new SocketTimeoutException( TIMEOUT_ERROR_MSG	);
		} catch ( Exception e ) {
			log.e( "GetTimeInfo() Error :" + e );
			throw e;
		} finally {
			if ( output != null )
				output.close();
			if ( socket != null )
				socket.close();
			nTimeout = TCP_RECV_TIMEOUT;
			log.print( String.format( "GetTimeInfo() - end" ) );
		}
	}
	
	/**
	 * Updates list navigation state only, with no network traffic. An nSelectType of 0 raises
	 * nDepth and calls AddHistory, 1 raises nDepth and calls RemoveHistory, and any other value
	 * only sets strTopTitle. For example, a list at depth 2 with type 0 ends at depth 3 after one
	 * AddHistory call.
	 */
	public void SetSearchResult( SNP2_ITEM_LIST pList, String strTopTitle )
	{
		log.print("***** SetSearchResult()"); 
		log.print(String.format("list.nSelectType : %d", pList.nSelectType));

		pList.strTopTitle = strTopTitle;

		if ( pList.nSelectType == 0 || pList.nSelectType == 1 )
			pList.nDepth++;

		if ( pList.nSelectType == 0 )
			pList.AddHistory();
		else if( pList.nSelectType == 1 )
			pList.RemoveHistory();

		log.print( String.format( "Depth = %d, History Cnt = %d", pList.nDepth, pList.arrHistory.size() ) );
		log.print("***** SetSearchResult() - end");
	}

}
