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
 * Each public call opens its own TCP connection, sends one request, reads one reply, and closes
 * the connection in finally.
 */
public class RhapsodyComm extends SNP2TCPComm {
	private static final Logger log = new Logger("RhapsodyComm", Logger.Levels.DEBUG);
	
	public void PlayMusicGuideTrack(SNP2_ITEM_LIST select, SNP2_TRACK_INFO fInfo) throws Exception{
		bIsStop = false;
		Socket socket = null;
		OutputStream os = null;
		
		// send
		final byte[] id = CommandDefine.SNP_REQ_RHAPSODY_MUSIC_GUIDE_LIST_ITEM_SELECT;
		
		try{
			log.print("RhapsodyComm::PlayMusicGuideTrack()");
			pMain.m_Ret.clear();
			// socket
			m_nCommPort = 57041;
			socket = new Socket();
			// In off-site mode the socket goes to the relay address instead of the device. The
			// packet is then wrapped by COffSite with the device IP and port.
			if(!pMain.bIsOffSite){
				socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			}else{
				socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
			}
			
			ByteBuffer requestData = null;
			
			log.print("RhapsodyComm::PlayMusicGuideTrack() list.btListType = " + select.btListType);
			log.print("RhapsodyComm::PlayMusicGuideTrack() list.strGetItemId = " + select.strGetItemId);
			log.print("RhapsodyComm::PlayMusicGuideTrack() list.strLeftTitle = " + select.strLeftTitle);
			log.print("RhapsodyComm::PlayMusicGuideTrack() list.nCurrentItemIndex = " + select.nCurrentItemIndex);
			
			// The item id is encoded once and reused by the 0x0A and 0x0F layouts; the 0x04 layout
			// does not send it.
			byte[] stringBtyes = CommandFormat.makeBytesForString(select.strGetItemId);
			int nCurrentIndex = select.nCurrentItemIndex;
			
			// Only list types 0x04, 0x0A and 0x0F build a request body. Each allocate size must
			// equal the sum of the bytes put, because array() sends the whole backing array.
			switch(select.btListType){
			case 0x04:
				// Type byte, 4-byte item index and keep-play byte: 1 + 4 + 1 = 6 bytes.
				requestData = ByteBuffer.allocate(1 + 4 + 1);
				requestData.put(select.btListType);
				// Item Index
				requestData.put(CommandFormat.makeBytesForInt(nCurrentIndex, 4));
				requestData.put(select.btkeepPlayType);
				break;
				
			case 0x0A:
				byte[] stringBtyes2 = CommandFormat.makeBytesForString(select.strLeftTitle);
				// Type byte, id string, title string, 4-byte index and keep-play byte, in this
				// order.
				requestData = ByteBuffer.allocate(1 + stringBtyes.length + stringBtyes2.length + 4 + 1);
				requestData.put(select.btListType);
				requestData.put(stringBtyes);
				requestData.put(stringBtyes2);
				// Item Index
				requestData.put(CommandFormat.makeBytesForInt(nCurrentIndex, 4));
				requestData.put(select.btkeepPlayType);
				break;
				
			case 0x0F:
				requestData = ByteBuffer.allocate(1 + stringBtyes.length + 4 + 1);
				requestData.put(select.btListType);
				requestData.put(stringBtyes);
				// Item Index
				requestData.put(CommandFormat.makeBytesForInt(nCurrentIndex, 4));
				requestData.put(select.btkeepPlayType);
				break;
			}
			// flip only moves the position and limit; array() below still returns every allocated
			// byte.
			requestData.flip();
			
			// Command Packet
			CommandFormat.PacketFormat commandPacket = new CommandFormat.PacketFormat(id, requestData==null ? null : requestData.array());
			
			byte[] send_pkt_rhapsody = CommandFormat.RespnsePacketFormat(commandPacket);
			// OutputStream
			os = socket.getOutputStream();
			
			if(!pMain.bIsOffSite){
				os.write(send_pkt_rhapsody);
			}else{
				byte[] sendBuf = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, send_pkt_rhapsody, send_pkt_rhapsody.length);
				os.write(sendBuf);
			}
			
			os.flush();
			
			// receive
			CommandFormat.PacketFormat requestPacketFormat = null;
			requestPacketFormat = snp_Recv_packet(socket, null);
			
			// parsing start
			log.print("RhapsodyComm::PlayMusicGuideTrack() parsing ");
            // An error reply goes to getReturnError, and fInfo is left unfilled.
            if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId)) {
            	getReturnError(requestPacketFormat.mArguments);
            }else{
            	if(requestPacketFormat.mArguments==null)throw new Exception("requestPacketFormat.mArguments == null");
            	
            	// TRACK_INFO
            	byte[] arguments = requestPacketFormat.mArguments;
            	if(arguments==null)throw new Exception("arguments == null");
            	final byte[] TYPE_TRACK_INFO = {(byte) 0x03};
            	
            	// The reply arguments get a leading 0x03 type byte before parsing, so the parsed
            	// buffer is one byte longer than the reply.
            	ByteBuffer trackData = ByteBuffer.allocate(1+arguments.length);
            	trackData.put(TYPE_TRACK_INFO);
            	trackData.put(arguments);
            	trackData.flip();
            	
            	// The parsed track is copied into the caller's fInfo rather than returned.
            	new SNP2_TRACK_INFO(trackData.array()).Copy(fInfo);
    			
            	 // 가도 좋습니다.
    			bIsStop = false;
            }
			
		}catch(SocketTimeoutException e){
			// The timeout is rethrown with a user-facing message, and the original exception is
			// dropped.
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		}catch(Exception e){
			e.printStackTrace();
			log.e("RhapsodyComm::PlayMusicGuideTrack() Error :" + e);
			throw e;
		}finally {
			// The stream closes before the socket. This runs on success and on every failure path.
			if (os != null)
				os.close();

			if (socket != null)
				socket.close();
			
			// nTimeout is put back to 3000 after every call, whatever the request changed it to.
			nTimeout = 3000;
			log.print(String.format("RhapsodyComm::PlayMusicGuideTrack() - end"));
		}
	}
	
	// RHAPSODY - RADIO LIST
	public void GetRadioListInfo(SNP2_ITEM_LIST select) throws Exception{
		bIsStop = false;
		Socket socket = null;
		OutputStream os = null;
		
		// send
		final byte[] id = CommandDefine.SNP_REQ_RHAPSODY_RADIO_LIST;
		
		try{
			log.print(String.format("RhapsodyComm::GetRadioListInfo()"));
			pMain.m_Ret.clear();
			// socket
			m_nCommPort = 57041;
			socket = new Socket();
			socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			
			// With nSelectType 1, setGobackData runs before anything is logged or encoded, so the
			// request uses the restored fields.
			if(select.nSelectType == 1) select.setGobackData();
			
			ByteBuffer requestData = null;
			CommandFormat.PacketFormat packetFormat = null;
			
			log.print("RhapsodyComm::GetRadioListInfo() list.btListType = " + select.btListType);
			log.print("RhapsodyComm::GetRadioListInfo() list.strGetItemId = " + select.strGetItemId);
			log.print("RhapsodyComm::GetRadioListInfo() list.strLeftTitle = " + select.strLeftTitle);
			
			// Type 99 is the fixed top menu, built locally. The socket is opened and closed
			// without sending anything.
			if(select.btListType == 99){
				getRadioTopListInfo(select);
			}else{
				if(select.btListType == (byte) 0x03){
					byte[] stringBtyes = CommandFormat.makeBytesForString(select.strGetItemId);
					byte[] stringBtyes2 = CommandFormat.makeBytesForString(select.strLeftTitle);
					// Type 0x03 appends id and title strings after start index and count. Other
					// types send only the 9 bytes 1 + 4 + 4.
					requestData = ByteBuffer.allocate(1 + 4 + 4 + stringBtyes.length + stringBtyes2.length);
					requestData.put(select.btListType);
					// startIndex
					requestData.put(CommandFormat.makeBytesForInt(select.nStartIndex, 4));
					requestData.put(CommandFormat.makeBytesForInt(select.nListGetCount, 4));
					requestData.put(stringBtyes);
					requestData.put(stringBtyes2);
				}else{
					requestData = ByteBuffer.allocate(1 + 4 + 4);
					requestData.put(select.btListType);
					// startIndex
					requestData.put(CommandFormat.makeBytesForInt(select.nStartIndex, 4));
					requestData.put(CommandFormat.makeBytesForInt(select.nListGetCount, 4));
				}
				requestData.flip();
				
				// Command Packet
				packetFormat = new CommandFormat.PacketFormat(id, requestData==null ? null : requestData.array());
				byte[] send_pkt_rhapsody = CommandFormat.RespnsePacketFormat(packetFormat);
				
				// OutputStream
				os = socket.getOutputStream();
				
				if(!pMain.bIsOffSite){
					os.write(send_pkt_rhapsody);
				}else{
					byte[] sendBuf = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, send_pkt_rhapsody, send_pkt_rhapsody.length);
					os.write(sendBuf);
				}
				
				os.flush();
				
				// receive
				CommandFormat.PacketFormat requestPacketFormat = null;
				requestPacketFormat = snp_Recv_packet(socket, null);
				
				// parsing start
				log.print("RhapsodyComm::GetRadioListInfo() check ");
	            if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId)) {
	            	getReturnError(requestPacketFormat.mArguments);
	            } else{
	            	if(requestPacketFormat.mArguments==null)throw new Exception("requestPacketFormat.mArguments == null");
	            	
	            	// RADIO LIST
	            	byte[] arguments = requestPacketFormat.mArguments;
	            	if(arguments==null)throw new Exception("arguments == null");
	            	
	            	log.print("RhapsodyComm::GetRadioListInfo() parsing ");
	            	parsingRadioList(arguments, select);
	            }
			}
			
			bIsStop = false;
			
		}catch(SocketTimeoutException e){
			e.printStackTrace();
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		}catch(Exception e){
			e.printStackTrace();
			log.e("RhapsodyComm::GetRadioListInfo() Error :" + e);
			throw e;
		}finally {
			if (os != null)
				os.close();

			if (socket != null)
				socket.close();
			
			nTimeout = 3000;
			// This runs in finally, so the search result is set even when the request failed.
			SetSearchResult(select, "Napster"); 
			log.print(String.format("RhapsodyComm::GetRadioListInfo() - end"));
		}
	}
	
	/**
	 * Reply layout: total count at bytes 0-3, count at 4-7, start index at 8-11, get count at
	 * 12-15, list type at 16. Then comes an optional title string and nCount id/name string pairs.
	 */
	private void parsingRadioList(byte[] arguments, SNP2_ITEM_LIST select){	
		int nTotalCount = CommandFormat.makeIntForBytes(arguments, 0, 4);
		int nCount = CommandFormat.makeIntForBytes(arguments, 4, 4);
		int nStartIndex = CommandFormat.makeIntForBytes(arguments, 8, 4);
		int nListGetCount = CommandFormat.makeIntForBytes(arguments, 12, 4);
		
		select.nListTotalCount = nTotalCount;
		select.nListCount = nCount;
		select.nStartIndex = nStartIndex;
		select.nListGetCount = nListGetCount;
		
		// The list type in select is replaced by the type from the reply, and that decides whether
		// a title string follows.
		select.btListType = arguments[16];
		
		int offset = 17;
		
		if(select.btListType == (byte) 0x03){
			// Title String			
			CommandFormat.ReturnString titleString = CommandFormat.makeStringForBytes(arguments, offset); // eString값 계산
			// Strings vary in length, so each read advances offset by the bytes it consumed.
			offset += titleString.mReturnStringBytesLength;
			// The title is set only when nSelectType is 0; other select types keep the current
			// title.
			if(select.nSelectType == 0) select.strLeftTitle = String.format("%s Stations", titleString.mReturnString);
		}
		
		for(int i=0; i<nCount; i++){
			// RADIO DATA
			SNP2_ITEM item = new SNP2_ITEM();
			item.nNo = i;
			// Item Id String
			CommandFormat.ReturnString Id = CommandFormat.makeStringForBytes(arguments, offset); // eString값 계산
			offset += Id.mReturnStringBytesLength;
			item.strItemId = Id.mReturnString;
			
			// Item Name String
			CommandFormat.ReturnString Name = CommandFormat.makeStringForBytes(arguments, offset); // eString값 계산
			offset += Name.mReturnStringBytesLength;
			item.strItemName = Name.mReturnString;
			
			// nNo becomes the absolute index. For example, start index 20 and i = 3 give 23.
			item.nNo = select.nStartIndex + i;
			
			// Rows are appended; this method never clears the list.
			select.rows.add(item);
			log.print(String.format("%d, Item Id : [%s], [%s]", item.nNo,
					item.strItemId,
					item.strItemName));
		}
	}
	
	private void getRadioTopListInfo(SNP2_ITEM_LIST select){
		log.print("RhapsodyComm::getRadioTopListInfo()");
		
		// The three fixed entries use the display text as their id, and nNo runs from 0 to 2.
		String[] strItem = {"My Stations", "Top Stations", "Stations by Genre"};
		
		select.strLeftTitle = "Radio";
		for(int i=0; i<strItem.length; i++){
			SNP2_ITEM item = new SNP2_ITEM();
			item.nNo =i;
			item.strItemId = strItem[i];
			item.strItemName = strItem[i];
			select.rows.add(item);
			// rows.get(i) matches the new item only if rows was empty on entry.
			log.print(String.format("No : %d, [%s]", select.rows.get(i).nNo, select.rows.get(i).strItemName));
		}
		
		log.print("RhapsodyComm::getRadioTopListInfo() - end");
	}
	
	public void PlayRadioTrack(SNP2_ITEM_LIST select, SNP2_TRACK_INFO fInfo) throws Exception{
		bIsStop = false;
		Socket socket = null;
		OutputStream os = null;
		
		// send
		final byte[] id = CommandDefine.SNP_REQ_RHAPSODY_RADIO_LIST_ITEM_SELECT;
		
		try{
			log.print("RhapsodyComm::PlayRadioTrack()");
			pMain.m_Ret.clear();
			// socket
			m_nCommPort = 57041;
			socket = new Socket();
			if(!pMain.bIsOffSite){
				socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			}else{
				socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
			}
			
			ByteBuffer requestData = null;
			
			log.print("RhapsodyComm::PlayRadioTrack() list.btListType = " + select.btListType);
			log.print("RhapsodyComm::PlayRadioTrack() list.strGetItemId = " + select.strGetItemId);
			log.print("RhapsodyComm::PlayRadioTrack() list.strLeftTitle = " + select.strLeftTitle);
			
			byte[] stringBtyes = CommandFormat.makeBytesForString(select.strGetItemId);
			byte[] stringBtyes2 = CommandFormat.makeBytesForString(select.strLeftTitle);
			
			// Type byte, id string, title string and keep-play byte; this request carries no item
			// index.
			requestData = ByteBuffer.allocate(1 + stringBtyes.length + stringBtyes2.length + 1);
			requestData.put(select.btListType);
			requestData.put(stringBtyes);
			requestData.put(stringBtyes2);
			requestData.put(select.btkeepPlayType);

			requestData.flip();
			
			// Command Packet
			CommandFormat.PacketFormat commandPacket = new CommandFormat.PacketFormat(id, requestData==null ? null : requestData.array());
			
			byte[] send_pkt_rhapsody = CommandFormat.RespnsePacketFormat(commandPacket);
			// OutputStream
			os = socket.getOutputStream();
			
			if(!pMain.bIsOffSite){
				os.write(send_pkt_rhapsody);
			}else{
				byte[] sendBuf = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, send_pkt_rhapsody, send_pkt_rhapsody.length);
				os.write(sendBuf);
			}
			
			os.flush();
			
			// receive
			CommandFormat.PacketFormat requestPacketFormat = null;
			requestPacketFormat = snp_Recv_packet(socket, null);
			
			// parsing start
			log.print("RhapsodyComm::PlayRadioTrack() parsing ");
            if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId)) {
            	getReturnError(requestPacketFormat.mArguments);
            }else{
            	if(requestPacketFormat.mArguments==null)throw new Exception("requestPacketFormat.mArguments == null");
            	
            	// TRACK_INFO
            	byte[] arguments = requestPacketFormat.mArguments;
            	if(arguments==null)throw new Exception("arguments == null");
            	final byte[] TYPE_TRACK_INFO = {(byte) 0x03};
            	
            	ByteBuffer trackData = ByteBuffer.allocate(1+arguments.length);
            	trackData.put(TYPE_TRACK_INFO);
            	trackData.put(arguments);
            	trackData.flip();
            	
            	new SNP2_TRACK_INFO(trackData.array()).Copy(fInfo);
    			
            	 // 가도 좋습니다.
    			bIsStop = false;
            }
			
		}catch(SocketTimeoutException e){
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		}catch(Exception e){
			e.printStackTrace();
			log.e("RhapsodyComm::PlayRadioTrack() Error :" + e);
			throw e;
		}finally {
			if (os != null)
				os.close();

			if (socket != null)
				socket.close();
			
			nTimeout = 3000;
			log.print(String.format("RhapsodyComm::PlayRadioTrack() - end"));
		}
	}
}
