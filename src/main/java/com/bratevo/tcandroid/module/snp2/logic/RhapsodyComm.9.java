package com.bratevo.tcandroid.module.snp2.logic;

import com.bratevo.tcandroid.common.COffSite;
import com.bratevo.tcandroid.utils.Logger;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Each request opens its own TCP connection, either straight to the device on port 57041 or to the
 * off-site endpoint, and closes it before returning.
 */
public class RhapsodyComm extends SNP2TCPComm  {

    private final static Logger log = new Logger(RhapsodyComm.class.getSimpleName(), Logger.Levels.DEBUG);	
		
	public void MyPlaylistRemovePlaylist(String strPlaylistId) throws Exception {
		bIsStop = false;
		
		OutputStream 	out         = null;
		Socket 			client_sock = null;

		try {

			log.print("RhapsodyComm::MyPlaylistRemovePlaylist()");
			
			pMain.m_Ret.clear();

			m_nCommPort = 57041;

			client_sock = new Socket();
			byte[] requestPacketData 					= null;
			CommandFormat.PacketFormat requestPacketFormat = null;

			if(pMain.bIsOffSite == false)				
				client_sock.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			else		
				client_sock.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);

			log.print("RhapsodyComm::MyPlaylistRemovePlaylist() strPlaylistId = " + strPlaylistId);

			byte[] strPlaylistIdBytes = CommandFormat.makeBytesForString(strPlaylistId);
			// One extra byte holds the leading value 1 ahead of the id bytes; a 12-byte encoded id
			// gives a 13-byte argument.
			ByteBuffer buffer = ByteBuffer.allocate(strPlaylistIdBytes.length + 1);
			buffer.put((byte)1);
			buffer.put(strPlaylistIdBytes);		
		    buffer.flip();		

		    requestPacketFormat = new CommandFormat.PacketFormat(CommandDefine.SNP_REQ_RHAPSODY_MY_PLAYLISTS_LIST_OPTIONS,
		    		buffer == null ? null : buffer.array());
		    
			// Set REQUEST Packet
			requestPacketData = CommandFormat.RespnsePacketFormat(requestPacketFormat);
            
			out = client_sock.getOutputStream();

			if(pMain.bIsOffSite == false)
			{
				out.write(requestPacketData);
			}
			else
			{					
				// The socket is connected to the off-site endpoint here, so the packet is wrapped
				// together with the device address and port.
				byte[] offSitePocket = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, requestPacketData, requestPacketData.length);
				out.write(offSitePocket);
			}

			out.flush();

			// Receive RESPONSE of the command.
			
			CommandFormat.PacketFormat responsePacketFormat = snp_Recv_packet(client_sock, null);

			// Parsing

			byte[] arguments = responsePacketFormat.mArguments;
						
			log.print("RhapsodyComm::MyPlaylistRemovePlaylist() parsing ");				
			if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, responsePacketFormat.mId))
			{
				getReturnError(arguments);
			}
			else
			{
				bIsStop = false;
				return;
			}

		}
		catch (SocketTimeoutException e)
		{
			// The caller gets a fixed user-facing message instead of the original timeout
			// exception.
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		}
		catch (Exception e)
		{
			log.e("RhapsodyComm::MyPlaylistRemovePlaylist() Error :" + e);
			throw e;
		}
		finally
		{
			// This runs on every path, including the early return after a non-error response.
			if (out != null) {
				out.close();
			}

			if (client_sock != null) {
				client_sock.close();
			}

			// nTimeout is set back to 3000 whatever the outcome.
			nTimeout = 3000;

			log.print(String.format("RhapsodyComm::MyPlaylistRemovePlaylist() - end"));
		}
        
	}

	/**
	 * Fills oCont from the device, except list type 99, which is built locally. The search result
	 * is always set in the finally block, even after an error.
	 */
	public void GetMyLibraryListInfo(SNP2_ITEM_LIST oCont) throws Exception {
    	bIsStop = false;

    	Socket client_sock = null;
    	OutputStream out = null;


		try {
			log.print(String.format("RhapsodyComm::GetMyLibraryListInfo()"));
			
			pMain.m_Ret.clear();

			m_nCommPort = 57041;

			client_sock = new Socket();
			CommandFormat.PacketFormat responsePacketFormat = null;
			byte[] requestPacketData = null;
			CommandFormat.PacketFormat requestPacketFormat = null;

			if(pMain.bIsOffSite == false)				
				client_sock.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			else		
				client_sock.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);

			// Send COMMAND.

			if(oCont.nSelectType == 1)
			{
				// This runs before the request fields are logged and encoded, so the request uses
				// the values as they stand after it.
				oCont.setGobackData();
			}
			
			log.print("RhapsodyComm::GetMyLibraryListInfo() list.btListType = " + oCont.btListType);
			log.print("RhapsodyComm::GetMyLibraryListInfo() list.strGetItemId = " + oCont.strGetItemId);
			log.print("RhapsodyComm::GetMyLibraryListInfo() list.strLeftTitle = " + oCont.strLeftTitle);
			
			// List type 99 is the fixed top-level menu, built locally
			if (oCont.btListType != 99) {
				byte[] strItemIdBytes = CommandFormat.makeBytesForString(oCont.strGetItemId);
				byte[] strLeftTitleBytes = CommandFormat.makeBytesForString(oCont.strLeftTitle);
				ByteBuffer buffer = null;
				
				switch(oCont.btListType) {
				case 0:
				case 3:
				case 4:
					// Ten bytes: 1 for the type, 4 for the start index, 4 for the count and 1 for
					// the trailing value 1.
					buffer = ByteBuffer.allocate(10); 
					buffer.put(oCont.btListType);	// get list type for parent
					buffer.put(CommandFormat.makeBytesForInt(oCont.nStartIndex, 4));		//	startIndex	4byte
					buffer.put(CommandFormat.makeBytesForInt(oCont.nListGetCount, 4));			//	length		4byte
					buffer.put((byte)1);
					break;
				case 1:
					// The same 10 bytes, then the id and title bytes; an 8-byte id and a 10-byte
					// title give 28.
					buffer = ByteBuffer.allocate(10 + strItemIdBytes.length + strLeftTitleBytes.length); 
					buffer.put(oCont.btListType);	// get list type for parent
					buffer.put(CommandFormat.makeBytesForInt(oCont.nStartIndex, 4));		//	startIndex	4byte
					buffer.put(CommandFormat.makeBytesForInt(oCont.nListGetCount, 4));			//	length		4byte
					buffer.put((byte)1);
					buffer.put(strItemIdBytes);
					buffer.put(strLeftTitleBytes);
					break;
				case 2:
					// Nine bytes, because this type has no trailing byte 1 before the id and
					// title.
					buffer = ByteBuffer.allocate(9 + strItemIdBytes.length + strLeftTitleBytes.length); 
					buffer.put(oCont.btListType);	// get list type for parent
					buffer.put(CommandFormat.makeBytesForInt(oCont.nStartIndex, 4));		//	startIndex	4byte
					buffer.put(CommandFormat.makeBytesForInt(oCont.nListGetCount, 4));			//	length		4byte
					buffer.put(strItemIdBytes);
					buffer.put(strLeftTitleBytes);
					break;
				case 5:
					throw new Exception("Use SNP_REQ_RHAPSODY_MY_PLAYLISTS_LIST");
				case 6:
					throw new Exception("Use SNP_REQ_RHAPSODY_RADIO_LIST");
				default:
					buffer = null;
					break;
				}
			    buffer.flip();		
				
				// array() returns the whole backing array, so each allocation above must exactly
				// match what is put into it.
				requestPacketFormat = new CommandFormat.PacketFormat(CommandDefine.SNP_REQ_RHAPSODY_MY_LIBRARY_LIST,
						buffer == null ? null : buffer.array());

				// Set REQUEST Packet
				requestPacketData = CommandFormat.RespnsePacketFormat(requestPacketFormat);
	            
				out = client_sock.getOutputStream();

				if(pMain.bIsOffSite == false)
				{
					out.write(requestPacketData);
				}
				else
				{					
					byte[] offSitePocket = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, requestPacketData, requestPacketData.length);
					out.write(offSitePocket);
				}

				out.flush();

				// Receive RESPONSE of the command.
				
				responsePacketFormat = snp_Recv_packet(client_sock, null);

				// Parsing

				log.print("RhapsodyComm::GetMyLibraryListInfo() check ");				
				// After an error response the method returns without parsing, but the finally
				// block still runs.
				if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, responsePacketFormat.mId))					
				{
					getReturnError(responsePacketFormat.mArguments);
					return;
				}

				if(responsePacketFormat.mArguments ==null)
					throw new Exception("requestPacketFormat.mArguments == null");
				
				byte[] arguments = responsePacketFormat.mArguments;
				if(arguments == null)
					throw new Exception("arguments == null");

				log.print("RhapsodyComm::GetMyLibraryListInfo() parsing ");					
				parsingMyLibraryList(arguments, oCont);
			}else{
				getMyLibraryTopListInfo(oCont);
			}
			bIsStop = false;
		}
		catch (SocketTimeoutException e)
		{
			e.printStackTrace();
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			log.e("RhapsodyComm::GetMyLibraryListInfo() Error :" + e);
			throw e;
		}
		finally
		{
			if (out != null) {
				out.close();
			}

			if (client_sock != null) {
				client_sock.close();
			}

			nTimeout = 3000;
			SetSearchResult(oCont, "Napster");
			log.print(String.format("RhapsodyComm::GetRadioListInfo() - end"));
		}
    }
	
	/**
	 * Appends five fixed rows numbered 0 to 4, each using its label as both id and name.
	 */
	private void getMyLibraryTopListInfo(SNP2_ITEM_LIST oCont) {
		log.print("RhapsodyComm::getMyLibraryTopListInfo()");
		String[] arrTopMenus = {"My Artists", "My Albums", "My Tracks", "My Playlists", "My Stations"};
		oCont.strLeftTitle = "My Library";
		for(int i=0; i<arrTopMenus.length; i++)
		{
			SNP2_ITEM prow = new SNP2_ITEM();
			prow.nNo = i;
			prow.strItemId = arrTopMenus[i];
			prow.strItemName = arrTopMenus[i];
			oCont.rows.add(prow);
			log.print(String.format("No : %d, [%s]", oCont.rows.get(i).nNo, oCont.rows.get(i).strItemName));
		}
		log.print("RhapsodyComm::getMyLibraryTopListInfo() - end");
			
	}
}
