package com.bratevo.tcandroid.module.snp2.logic;

import com.bratevo.tcandroid.common.COffSite;
import com.bratevo.tcandroid.utils.Logger;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * Every request opens its own socket, writes one packet, reads one response and closes the socket.
 */
public class RhapsodyComm  extends SNP2TCPComm {
	private static final Logger log = new Logger("RhapsodyComm", Logger.Levels.DEBUG);
	
	
	/**
	 *  플레이 되고 있는 Radio List  덜었다 때었다 했을때 하는... 
	 */
 
	public void PlayRadioTrackHold(SNP2_ITEM_LIST list, SNP2_TRACK_INFO  item) throws Exception {
		bIsStop = false;
		Socket			socket 		 				= null;
		OutputStream	oStrm				 		= null;
		try {
			log.print("RhapsodyComm::PlayRadioTrackHold()");
			// Results are cleared at the start of each call, before connecting.
			pMain.m_Ret.clear();
			
			m_nCommPort = 57041;
			socket		= new Socket();

			// Off site, the socket goes to the off-site address, and the packet below is wrapped
			// together with the SNP2 address and port.
			if(pMain.bIsOffSite == false)
				socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			else
				socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
			
			byte[] bReq = CommandDefine.SNP_REQ_RHAPSODY_RADIO_LIST_ITEM_HOLD;

			log.print("RhapsodyComm::PlayRadioTrackHold() list.btListType = " + list.btListType);
			log.print("RhapsodyComm::PlayRadioTrackHold() list.strGetItemId = " + list.strGetItemId);
			log.print("RhapsodyComm::PlayRadioTrackHold() list.strLeftTitle = " + list.strLeftTitle);
			
			byte[] strItemIdBuf 				= CommandFormat.makeBytesForString(list.strGetItemId);
			byte[] strLeftTitleBuf 				= CommandFormat.makeBytesForString(list.strLeftTitle);
			
			// Only the item id gets an explicit zero byte after it. For example, a 5-byte id and a
			// 7-byte title give 1 + 5 + 1 + 7 + 1 = 15 bytes.
			ByteBuffer arg = ByteBuffer.allocate( 	1 +								//btListType
													strItemIdBuf.length + 1 +		//strItemIdBuf
													strLeftTitleBuf.length +		//strLeftTitleBuf
													1								//keep(N)Play
													);					

			arg.put(list.btListType);
			arg.put(strItemIdBuf);					//You have to put a NULL character.
			arg.put((byte) 0);						//You have to put a NULL character.
			arg.put(strLeftTitleBuf);
			arg.put(list.btkeepPlayType);
			// array() returns the whole backing array whatever the position, so the allocation
			// above must match the bytes put exactly, or unused trailing zero bytes would be sent.
			arg.flip();								//Before reading the ByteBuffer, flip() must be called.

			byte[] requestPacket = CommandFormat.RespnsePacketFormat(new CommandFormat.PacketFormat(bReq, arg == null ? null : arg.array()));				//Here, make form of final packet
			oStrm = socket.getOutputStream();
			
			//write value
			if(pMain.bIsOffSite == false)
				oStrm.write(requestPacket);
			else
				oStrm.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, requestPacket, requestPacket.length));
			
			oStrm.flush();
			
			//Receive packet
			CommandFormat.PacketFormat requestPacketFormat	= snp_Recv_packet(socket, null);
			log.print("RhapsodyComm::PlayRadioTrackHold() parsing ");
			
			// On an error reply only getReturnError runs, and item is left unchanged.
			if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId)) {
				getReturnError(requestPacketFormat.mArguments);
			} else {
				if (requestPacketFormat.mArguments == null) {
					throw new Exception("requestPacketFormat.mArguments == null");
				}
				
				byte[] mArguments = requestPacketFormat.mArguments;
				if (mArguments == null) {
					throw new Exception("arguments == null");
				}
				
		    	// The response arguments are handed to SNP2_TRACK_INFO behind one extra leading
		    	// byte of value 3, so the buffer is one byte longer; for example, 20 argument
		    	// bytes become a 21-byte array with 3 at index 0.
		    	ByteBuffer arg1 = ByteBuffer.allocate( mArguments.length + 1 );
		    	
		    	arg1.put((byte) 3); //add id
		        arg1.put(mArguments);
		        arg1.flip();
				
				new SNP2_TRACK_INFO(arg1.array()).Copy(item);
				
				bIsStop = false;
			}

		} catch(SocketTimeoutException ex) {
			// This must be caught before Exception, because SocketTimeoutException is a subclass.
			// The rethrow carries a user-facing message in place of the original exception.
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		} catch(Exception ex) {
			log.e("RhapsodyComm::PlayRadioTrackHold() Error :" + ex);
			throw ex;
		} finally {
			if (oStrm != null) {
				oStrm.close();
			}
			if(socket != null) {
				socket.close();
			}
			// This is reset on every exit, including failures.
			nTimeout = 3000;
			log.print(String.format("AddToLibrary::PlayRadioTrackHold() - end"));
		}
	}
	
	public void RadioListHold(SNP2_ITEM_LIST list, byte btActionType) throws Exception {
		bIsStop = false;
		Socket			socket 		 				= null;
		OutputStream	oStrm				 		= null;
		try {
			log.print("RhapsodyComm::RadioListHold()");
			pMain.m_Ret.clear();
			
			m_nCommPort = 57041;
			socket		= new Socket();

			if(pMain.bIsOffSite == false)
				socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			else
				socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
			
			byte[] bReq = CommandDefine.SNP_REQ_RHAPSODY_RADIO_LIST_ITEM_HOLD;

			log.print("RhapsodyComm::RadioListHold() list.btListType = " + list.btListType);
			log.print("RhapsodyComm::RadioListHold() btActionType = " + btActionType);
			log.print("RhapsodyComm::RadioListHold() list.strGetItemId = " + list.strGetItemId);
			log.print("RhapsodyComm::RadioListHold() list.strLeftTitle = " + list.strLeftTitle);
			
			byte[] strItemIdBuf 				= CommandFormat.makeBytesForString(list.strGetItemId);
			byte[] strLeftTitleBuf 				= CommandFormat.makeBytesForString(list.strLeftTitle);
			
			ByteBuffer arg = null;
			
			// Types 1 and 2 send list type, id and action. Type 3 also appends the left title.
			switch(btActionType) {
				case 1 :
				case 2 :
				
					arg = ByteBuffer.allocate( 	1 +								//1.RadioListType
												strItemIdBuf.length +			//2.strItemIdBuf
												1								//3.ActionType
												);

					arg.put(list.btListType);
					arg.put(strItemIdBuf);
					arg.put(btActionType);					//3.ActionType
					
					break;
					
				case 3 :
					arg = ByteBuffer.allocate( 	1 +										//1.RadioListType
												strItemIdBuf.length +					//2.strItemIdBuf
												1 +										//3.ActionType
												strLeftTitleBuf.length 					//4.strLeftTitleBuf
												);		
					arg.put(list.btListType);
					arg.put(strItemIdBuf);
					arg.put(btActionType);					//3.ActionType
					arg.put(strLeftTitleBuf);
					break;
					
				default:
					break;
			}

			arg.flip();								//Before reading the ByteBuffer, flip() must be called.

			byte[] requestPacket = CommandFormat.RespnsePacketFormat(new CommandFormat.PacketFormat(bReq, arg == null ? null : arg.array()));				//Here, make form of final packet
			oStrm = socket.getOutputStream();
			
			//write value
			if(pMain.bIsOffSite == false)
				oStrm.write(requestPacket);
			else
				oStrm.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, requestPacket, requestPacket.length));
			
			oStrm.flush();
			
			//Receive packet
			CommandFormat.PacketFormat requestPacketFormat	= snp_Recv_packet(socket, null);
			log.print("RhapsodyComm::RadioListHold() parsing ");
			
			if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId)) {
				getReturnError(requestPacketFormat.mArguments);
				
			} 
			else {
				//ACK
				bIsStop = false;
			}

		} catch(SocketTimeoutException ex) {
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		} catch(Exception ex) {
			log.e("RhapsodyComm::RadioListHold() Error :" + ex);
			throw ex;
		} finally {
			if (oStrm != null) {
				oStrm.close();
			}
			if(socket != null) {
				socket.close();
			}
			nTimeout = 3000;
			log.print(String.format("RhapsodyComm::RadioListHold() - end"));
		}
	}
	
	public void GetMyPlaylistsListInfo(SNP2_ITEM_LIST list) throws Exception {
		bIsStop = false;
		Socket			socket 		 				= null;
		OutputStream	oStrm				 		= null;
		try {
			log.print(String.format("RhapsodyComm::GetMyPlaylistsListInfo()"));
			pMain.m_Ret.clear();
			
			m_nCommPort = 57041;
			socket		= new Socket();
			
			socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			
			// This runs before any list field is read, so the request is built from whatever it
			// leaves in the list.
			if (list.nSelectType == 1) {
				list.setGobackData();
			}
			
			log.print("RhapsodyComm::GetMyPlaylistsListInfo() list.btListType = " + list.btListType);
			log.print("RhapsodyComm::GetMyPlaylistsListInfo() list.strGetItemId = " + list.strGetItemId);
			log.print("RhapsodyComm::GetMyPlaylistsListInfo() list.strLeftTitle = " + list.strLeftTitle);
			
			byte[] bReq = CommandDefine.SNP_REQ_RHAPSODY_MY_PLAYLISTS_LIST;
			
			ByteBuffer arg = null;
			
			switch(list.btListType) {
			
				case 0 : //LT0
					
					// LT0 sends a fixed 10 bytes: type, start, count and a trailing 1.
					arg = ByteBuffer.allocate( 	1 +								//btListType
												4 +								//nStartIndex
												4 +								//nListGetCount
												1
												);
									
					arg.put(list.btListType);
					arg.put(CommandFormat.makeBytesForInt(list.nStartIndex, 4));		//nStartIndex
					arg.put(CommandFormat.makeBytesForInt(list.nListGetCount, 4));	//nListGetCount
					arg.put((byte)1);
					
					break;
					
				case 1 : //LT1
					
					byte[] strItemIdBuf 		= CommandFormat.makeBytesForString(list.strGetItemId);
					byte[] strLeftTitleBuf 		= CommandFormat.makeBytesForString(list.strLeftTitle);
					
					// LT1 is 9 fixed bytes followed by the id and title bytes.
					arg = ByteBuffer.allocate( 	1 +								//btListType
												4 +								//nStartIndex
												4 +								//nListGetCount
												strItemIdBuf.length + 				//strGetItemId
												strLeftTitleBuf.length 				//strLeftTitle
												);
					
					arg.put(list.btListType);
					arg.put(CommandFormat.makeBytesForInt(list.nStartIndex, 4));				//nStartIndex
					arg.put(CommandFormat.makeBytesForInt(list.nListGetCount, 4));			//nListGetCount
					arg.put(strItemIdBuf);				//strGetItemId
					arg.put(strLeftTitleBuf);				//strLeftTitle
					
					break;
					
				default:
					break;
			}
			
			arg.flip();								//Before reading the ByteBuffer, flip() must be called.


			byte[] requestPacket = CommandFormat.RespnsePacketFormat(new CommandFormat.PacketFormat(bReq, arg == null ? null : arg.array()));				//Here, make form of final packet
			oStrm = socket.getOutputStream();
			
			//write value
			if(pMain.bIsOffSite == false)
				oStrm.write(requestPacket);
			else
				oStrm.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, requestPacket, requestPacket.length));
			
			oStrm.flush();
			
			//Receive packet
			CommandFormat.PacketFormat requestPacketFormat	= snp_Recv_packet(socket, null);
			
			log.print("RhapsodyComm::GetMyPlaylistsListInfo() check ");
			
			if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId)) {
				getReturnError(requestPacketFormat.mArguments);
				
			} 
			else {
				if (requestPacketFormat.mArguments == null) {
					throw new Exception("requestPacketFormat.mArguments == null");
				}
				else if (requestPacketFormat.mArguments != null) {
					byte[] mArguments = requestPacketFormat.mArguments;
					if (mArguments == null) {
						throw new Exception("arguments == null");
					}
					
					log.print("RhapsodyComm::GetMyPlaylistsListInfo() parsing ");
					
					parsingMyPlaylistsList(mArguments, list);

				}
		
				bIsStop = false;
			}

		} catch(SocketTimeoutException ex) {
			ex.printStackTrace();
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		} catch(Exception ex) {
			ex.printStackTrace();
			log.e("RhapsodyComm::GetMyPlaylistsListInfo() Error :" + ex);
			throw ex;
		} finally {
			if (oStrm != null) {
				oStrm.close();
			}
			if(socket != null) {
				socket.close();
			}
			nTimeout = 3000;
			// This is in finally, so it runs even after a failure, with whatever the list holds by
			// then.
			SetSearchResult(list,"Rhapsody");
			log.print(String.format("RhapsodyComm::GetMyPlaylistsListInfo() - end"));
		}
	}
	
private void parsingMyPlaylistsList(byte[] arguments, SNP2_ITEM_LIST list) {
		
		CommandFormat.ReturnString 	strReturn = null;
		// The header is four 4-byte ints at 0 to 15 and the list type at 16, so variable fields
		// start at 17. Arguments shorter than 17 bytes throw.
		int offset = 17, nCount = 0;
		
		// These overwrite the request's nStartIndex and nListGetCount with the values the response
		// reports.
		list.nListTotalCount 	= CommandFormat.makeIntForBytes(arguments, 0, 4);
		list.nListCount 		= CommandFormat.makeIntForBytes(arguments, 4, 4);
		list.nStartIndex 		= CommandFormat.makeIntForBytes(arguments, 8, 4);
		list.nListGetCount 		= CommandFormat.makeIntForBytes(arguments, 12, 4);
		list.btListType 		= arguments[16];	
		
		switch(list.btListType) {
			case 0 : //LT0
				
				list.btAlphaIndexFlag	= arguments[offset];
				offset += 1;
				
				if (list.btAlphaIndexFlag == 0x01) {
					
					nCount 					= CommandFormat.makeIntForBytes(arguments, offset, 4);		//nCount
					
					StringBuffer mlogtemp = new StringBuffer();
					Hashtable<String, Integer> alphaTable = new Hashtable<String, Integer>();
					
					offset += 4;

					// Each entry is a string followed by a 4-byte position. The offset advances by
					// the string's encoded byte length, so the entries must be read in this order.
					// A repeated key keeps its last position.
					for (int i = 0; i<nCount; i++) {
						strReturn 			= CommandFormat.makeStringForBytes(arguments, offset);
						String strAlphaVal 	= strReturn.mReturnString; 			//AlphaIndex 
						offset = offset + strReturn.mReturnStringBytesLength;
						int nPosition 		= CommandFormat.makeIntForBytes(arguments, offset, 4); 	//Position
						offset +=4 ;
						
						alphaTable.put(strAlphaVal, nPosition);
						
						// The first entry carries the prefix and the last has no separator. With
						// nCount 1, the only entry takes the first branch and keeps a trailing " |
						// ".
						if (i ==0) 			mlogtemp.append("AlphaIndex Data: " + strAlphaVal + ":" + nPosition + " | ");
						else if ( i==(nCount-1)) 	mlogtemp.append(strAlphaVal + ":" +  nPosition);
						else					mlogtemp.append(strAlphaVal + ":" + nPosition + " | ");
						
					}
					
					log.print(String.format("[%s]", mlogtemp.toString()));
					
					SetAlphaIndexData(list, alphaTable);
					
				}
				break;
				
			case 1 : //LT1
				// LT1 has no alpha index. Its title comes from the response and replaces the one
				// sent.
				list.btAlphaIndexFlag	= 0x00;		//alphaIndex flag : none

				strReturn 				= CommandFormat.makeStringForBytes(arguments, offset);
				list.strLeftTitle		= strReturn.mReturnString;	
				offset += strReturn.mReturnStringBytesLength;
				break;
		}
		
		// Each row holds an id and a name, and in LT1 also a parent name. For a list type other
		// than 0 or 1, rows are read from offset 17.
		for (int i = 0; i < list.nListCount; i++) {

			SNP2_ITEM item 			= new SNP2_ITEM();
			item.nNo 				= i;
			
			strReturn 				= CommandFormat.makeStringForBytes(arguments, offset);
			item.strItemId 			= strReturn.mReturnString;	
			offset += strReturn.mReturnStringBytesLength;
			
			strReturn 				= CommandFormat.makeStringForBytes(arguments, offset);
			item.strItemName 		= strReturn.mReturnString;	
			offset += strReturn.mReturnStringBytesLength;
			
			if(list.btListType == 1) {		//Get Parent Name of ListType1
				strReturn 				= CommandFormat.makeStringForBytes(arguments, offset);
				item.strParentItemName 	= strReturn.mReturnString;	
				offset += strReturn.mReturnStringBytesLength;
			}

			//List number counted from the start index
			item.nNo 				= list.nStartIndex + i;

			list.rows.add(item);

			log.print(String.format("%d, Item Id : [%s], [%s]", item.nNo, item.strItemId, item.strItemName));
		}
		
		//add Title

		if (list.nPageDetail == 212) {
			// This overrides any title read from the response for this page.
			list.strLeftTitle = "Select a playlist to add items";
		}
	}
	
	
	
}
