package com.bratevo.tcandroid.module.snp2.logic;

import com.bratevo.tcandroid.common.COffSite;
import com.bratevo.tcandroid.module.snp2.SNP2MainModule;
import com.bratevo.tcandroid.utils.Logger;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.net.SocketAddress;
import java.nio.Buffer;


/**
 * Keeps no connection open between calls: each operation creates, uses and closes its own Socket
 * inside one method. The operations do write the inherited fields m_nCommPort, nTimeout and
 * bIsStop, so whichever call ran last leaves its values there.
 */
public class DeezerComm extends SNP2TCPComm {

	/**
	 * One static logger, made with the tag and DEBUG level shown, serves every instance. Methods
	 * trace request fields and each parsed row through log.print and report failures through log.e
	 * just before rethrowing them.
	 */
	private static final Logger log = new Logger("DeezerComm", Logger.Levels.DEBUG);
	
	/**
	 * The module handed in goes straight to the superclass constructor and nothing else happens
	 * here. The methods below read the off-site flag, address and port from the inherited pMain
	 * and clear its m_Ret.
	 */
	public DeezerComm(SNP2MainModule pMainModule) {
		super(pMainModule);
	}

	/** 디저 Top List 리스트 받기.
	 * @param cResList 결과를 채울 리스트
	 * @throws Exception 실패 시
	 */
	public void GetTopListInfo(SNP2_ITEM_LIST cResList) throws Exception {
		// Builds the top menu locally. No socket is opened and nothing is read from the other end,
		// so this call cannot time out. bIsStop is cleared here and cleared again after the rows
		// are added.
		bIsStop = false;
		
		try {
			log.print(String.format("DeezerComm::GetTopListInfo()"));
			
			// pMain.m_Ret is emptied even though no request follows, as in the networked methods,
			// so nothing an earlier call left there outlives this one.
			pMain.m_Ret.clear();
			
			// With nSelectType 1, the list's setGobackData runs before any row is added. Most list
			// builders in this class apply the same check before they change the list.
			if(cResList.nSelectType == 1) {
				cResList.setGobackData();
			}
			
			// 고정된 Top List 항목
			String[] t_ListNameArry = null;
			
			// Each entry uses the same text as its id and its display name, so a caller reacting
			// to a selection gets the label itself back in strItemId. The order of the seven
			// labels fixes their nNo values, 0 to 6.
			t_ListNameArry = new String[]{"Search","Start Flow","Hear This","Explore","Charts","Radio Stations","My Library"};			
			
			// Total and page count are both the array length, 7. The menu is therefore one
			// complete page, with no further index to ask for.
			cResList.nListTotalCount = t_ListNameArry.length; 
			cResList.nListCount = t_ListNameArry.length;
			
			// Rows are appended to whatever cResList.rows already holds, while nNo restarts at 0
			// here instead of continuing from existing rows.
			for (int q = 0; q < t_ListNameArry.length; q++) {
				SNP2_ITEM item = new SNP2_ITEM();
				item.nNo = q;
				item.strItemId = t_ListNameArry[q];
				item.strItemName = t_ListNameArry[q];
				cResList.rows.add(item);
				
				log.print(String.format("No : %d, [%s]", cResList.rows.get(q).nNo, cResList.rows.get(q).strItemName));
			}
			
			bIsStop = false;
		} catch (Exception e) {
			log.e("DeezerComm::GetTopListInfo() Error :" + e);
			throw e;
		} finally {
			// The finally block sets the left title and calls SetSearchResult on success and on
			// failure alike. A caller therefore gets the list published even when the catch above
			// rethrows.
			cResList.strLeftTitle = "Deezer";
			SetSearchResult(cResList, "Deezer");
			log.print(String.format("DeezerComm::GetTopListInfo() - end"));
		}
	}

	/** 디저 리스트 검색! 
	 * @param cResList 검색 조건과 결과를 담는 리스트
	 * @throws Exception 통신 오류 또는 타임아웃 시
	 */
	public void GetSearchListInfo(SNP2_ITEM_LIST cResList) throws Exception {
		// Sends a keyword search with paging values and appends the decoded reply rows to
		// cResList. The socket opened below is closed in finally whatever the outcome.
		bIsStop = false;
		
		Socket t_Socket = null;
		OutputStream t_WriteStream = null;
		
		try {
			log.print(String.format("DeezerComm::GetSearchListInfo()"));
			
			pMain.m_Ret.clear();
			
			// The port is set to 57012 before connecting. In off-site mode the socket dials a
			// different address, but m_nCommPort is still packed into the wrapped request, so it
			// must hold the right value before the write below.
			m_nCommPort=57012;
			t_Socket = new Socket();
			
			// Connect waits at most 5000 ms, and an expired wait arrives as the
			// SocketTimeoutException handled below. Local mode dials m_strSNP2Ip directly;
			// off-site mode dials pMain.strOffSiteIP and pMain.nOffSitePort instead.
			if(pMain.bIsOffSite == false) {
				t_Socket.connect((new InetSocketAddress(m_strSNP2Ip, m_nCommPort)), 5000);
			} else 	{
				t_Socket.connect((new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort)), 5000);
			}

			// setGobackData runs only after the connect has succeeded, so a failed connect leaves
			// cResList exactly as the caller passed it.
			if(cResList.nSelectType == 1) {
				cResList.setGobackData();
			}
			
			// SNP Packet 생성
			log.print("DeezerComm::GetSearchListInfo() list.strSearchKeyword = " + cResList.strSearchKeyword );
			log.print("DeezerComm::GetSearchListInfo() list.nStartIndex = " + cResList.nStartIndex );
			log.print("DeezerComm::GetSearchListInfo() list.nListGetCount = " + cResList.nListGetCount );
			
			// 1. 디저 리스트 조회 보내기...
			byte[] t_YouTubeSearchListAssemble = CommandDefine.SNP_REQ_DEEZER_SEARCH_LIST;
			// The keyword goes through CommandFormat.makeBytesForString. The length of that
			// output, not the Java string length, sizes the buffer below.
			byte[] t_YouTubeSearchKeyword = CommandFormat.makeBytesForString(cResList.strSearchKeyword);
			// The buffer holds the list type byte, the encoded keyword, a 4-byte start index and a
			// 4-byte count. For a 10-byte keyword that is 1 + 10 + 4 + 4 = 19 bytes.
			ByteBuffer t_Buffer = ByteBuffer.allocate(1 + t_YouTubeSearchKeyword.length + 4 + 4);
			//Arguments 에 nListType, 검색 keyword, 시작 index, 개수 저장
			t_Buffer.put(cResList.btListType);
			t_Buffer.put(t_YouTubeSearchKeyword);
			// Start index and count follow the keyword as fixed-width integers. Asking for items
			// from 20 onwards, 10 at a time, sends 20 and then 10.
			t_Buffer.put(CommandFormat.makeBytesForInt(cResList.nStartIndex, 4));
			t_Buffer.put(CommandFormat.makeBytesForInt(cResList.nListGetCount, 4));
			// flip does not change what is sent, because array() returns the whole backing array
			// whatever the position and limit. The allocation above counts every piece put into
			// it, so that array holds exactly the request arguments.
			t_Buffer.flip();

			// The command id and the argument bytes are paired in a PacketFormat, and
			// RespnsePacketFormat turns that pair into the bytes written below.
			CommandFormat.PacketFormat t_PacketFormat = new CommandFormat.PacketFormat(t_YouTubeSearchListAssemble, t_Buffer == null ? null : t_Buffer.array());
			byte[] t_MakePacket = CommandFormat.RespnsePacketFormat(t_PacketFormat);
			t_WriteStream = t_Socket.getOutputStream();
			
			// Off-site mode is connected to a different address, so the packet is wrapped with
			// COffSite.SetOffSiteData together with m_strSNP2Ip and m_nCommPort rather than
			// written as it is.
			if(pMain.bIsOffSite == false) {
				t_WriteStream.write(t_MakePacket);
			} else {
				t_WriteStream.write(COffSite.SetOffSiteData(m_strSNP2Ip,m_nCommPort,t_MakePacket,t_MakePacket.length));
			}
			
			// flush pushes the whole request out before the reply is read. The stream stays open
			// until the finally block.
			t_WriteStream.flush();

			// Exactly one reply packet is read. An error id hands its arguments to getReturnError
			// and returns at once, and finally still closes the socket, resets nTimeout and
			// publishes cResList.
			CommandFormat.PacketFormat t_ReadPacketFormat1  = snp_Recv_packet(t_Socket,null);
			log.print("DeezerComm::GetSearchListInfo() check ");
			if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, t_ReadPacketFormat1.mId)) {
				getReturnError(t_ReadPacketFormat1.mArguments);
				return;
			} else {
				// A non-error reply with no arguments counts as a failure. The generic catch logs
				// that exception and rethrows it to the caller.
				if(t_ReadPacketFormat1.mArguments == null) {
					throw new Exception("requestPacketFormat.mArguments == null");
				}
				
				// 성공이기 때문에 
				byte[] arguments = t_ReadPacketFormat1.mArguments;
				
				if (arguments == null) {
					throw new Exception("arguments == null");
				}
				
				// The reply starts with four 4-byte integers (total, count in this reply, start
				// index, requested count) and one list-type byte, so item data begins at offset
				// 17.
				int t_Position = 0;
				
				log.print("DeezerComm::GetSearchListInfo() parsing ");
				
				// The reply's paging values replace the ones that were sent, so the list ends up
				// describing what actually came back.
				cResList.nListTotalCount	= CommandFormat.makeIntForBytes(arguments, t_Position, 4);	
				t_Position += 4;
				
				cResList.nListCount = CommandFormat.makeIntForBytes(arguments, t_Position, 4);
				t_Position += 4;
				
				cResList.nStartIndex= CommandFormat.makeIntForBytes(arguments, t_Position, 4);
				t_Position += 4;
				
				cResList.nListGetCount = CommandFormat.makeIntForBytes(arguments, t_Position, 4);
				t_Position += 4;
				
				log.print(String.format("list.nListGetCount = %d", cResList.nListGetCount));
				
				// The list type from the reply overwrites the one sent, and it alone selects the
				// item layout decoded in the switch below.
				cResList.btListType = arguments[t_Position];
				t_Position += 1;
				
				// The loop runs nListCount times, as read from the reply. Each string read
				// advances t_Position by mReturnStringBytesLength, so every field of every item
				// must be consumed in order or all later items would be read from the wrong
				// offsets.
				for(int i=0; i < cResList.nListCount; i++) {
					SNP2_ITEM item = new SNP2_ITEM();
					
					//artworkType
					item.btArtworkType = arguments[t_Position];
					t_Position += 1;
					
					// Only artwork type 1 is followed by a URL string. Any other value means no
					// URL bytes follow, and strURL becomes the empty string rather than null.
					if (item.btArtworkType == 1) {
						CommandFormat.ReturnString t_artworkId = CommandFormat.makeStringForBytes(arguments, t_Position);
						item.strURL = t_artworkId.mReturnString;
						t_Position += t_artworkId.mReturnStringBytesLength;
					} else {
						item.strURL = "";
					}
					
					// Item layouts by list type: 0 has id and name; 1 adds a parent name; 2 adds a
					// parent name and a readable byte; 3 has id and name. Any other type reads
					// nothing after the artwork field.
					switch (cResList.btListType) {
   						case 0:
						{
							CommandFormat.ReturnString t_itemId = CommandFormat.makeStringForBytes(arguments, t_Position);  
							item.strItemId = t_itemId.mReturnString;
							t_Position += t_itemId.mReturnStringBytesLength;
							
							CommandFormat.ReturnString t_itemName = CommandFormat.makeStringForBytes(arguments, t_Position);  
							item.strItemName = t_itemName.mReturnString;

							t_Position += t_itemName.mReturnStringBytesLength;
							break;
						}
   						case 1:
   						{
   							CommandFormat.ReturnString t_itemId = CommandFormat.makeStringForBytes(arguments, t_Position);  
							item.strItemId = t_itemId.mReturnString;
							t_Position += t_itemId.mReturnStringBytesLength;
							
							CommandFormat.ReturnString t_itemName = CommandFormat.makeStringForBytes(arguments, t_Position);  
							item.strItemName = t_itemName.mReturnString;
							t_Position += t_itemName.mReturnStringBytesLength;
							
							CommandFormat.ReturnString t_itemParentName = CommandFormat.makeStringForBytes(arguments, t_Position);  
							item.strParentItemName = t_itemParentName.mReturnString;
							t_Position += t_itemParentName.mReturnStringBytesLength;
							break;
   						}
   						case 2:	
   						{
   							// Case 2 ids go through Integer.parseInt below, so a non-numeric id
   							// raises NumberFormatException and aborts the whole parse. Clearing
   							// the URL for a negative id happens after its bytes were already
   							// consumed, so the offsets stay aligned.
   							CommandFormat.ReturnString t_itemId = CommandFormat.makeStringForBytes(arguments, t_Position);  
							item.strItemId = t_itemId.mReturnString;
							t_Position += t_itemId.mReturnStringBytesLength;
							
							//ListItemID 값이 음수이면 Artwork의 값을 무시한다.
							if (Integer.parseInt(item.strItemId) < 0) {
								item.strURL = "";
							}
							
							CommandFormat.ReturnString t_itemName = CommandFormat.makeStringForBytes(arguments, t_Position);  
							item.strItemName = t_itemName.mReturnString;
							t_Position += t_itemName.mReturnStringBytesLength;
							
							CommandFormat.ReturnString t_itemParentName = CommandFormat.makeStringForBytes(arguments, t_Position);  
							item.strParentItemName = t_itemParentName.mReturnString;
							t_Position += t_itemParentName.mReturnStringBytesLength;
							
							// The readable flag is one raw byte stored as received, and it follows
							// the parent name only in type 2 rows.
							item.btIsReadable = arguments[t_Position];
							t_Position += 1;
							break;
   						}
   						case 3:
   						{
   							CommandFormat.ReturnString t_itemId = CommandFormat.makeStringForBytes(arguments, t_Position);
							item.strItemId = t_itemId.mReturnString;
							t_Position += t_itemId.mReturnStringBytesLength;
							
							CommandFormat.ReturnString t_itemName = CommandFormat.makeStringForBytes(arguments, t_Position);  
							item.strItemName = t_itemName.mReturnString;
							t_Position += t_itemName.mReturnStringBytesLength;
							break;
   						}
   						default:
   							break;
   					}
					
					// nNo continues from the reply's start index. With nStartIndex 20, rows are
					// numbered 20, 21, 22 and so on, so pages appended one after another keep a
					// running number.
					item.nNo = cResList.nStartIndex + i;
					
					cResList.rows.add(item);
					log.print(String.format("%d, Item Id : [%s], [%s][%s]", item.nNo, item.strItemId, item.strItemName, item.strParentItemName));
				}
					
				bIsStop = false;
	   		}
		} catch (SocketTimeoutException e)  {
			throw  new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		} catch (Exception e)  {
			// Any other failure, including a parse error caused by a short or malformed reply, is
			// logged and rethrown unchanged.
			log.e("DeezerComm::GetSearchListInfo() Error :" + e);
			throw e;
		} finally {
			// Cleanup closes the stream before the socket, puts nTimeout back to 3000 and
			// publishes cResList. Rows appended before a parse failure are therefore published
			// too.
			if(t_WriteStream!=null) {
				t_WriteStream.close();
			}
			if(t_Socket!=null) {
				t_Socket.close();
			}
			nTimeout=3000;
			SetSearchResult(cResList, "Deezer");
			log.print(String.format("DeezerComm::GetSearchListInfo() - end"));
		}
	}

	/** 리스트에서 선택한 아이템의 트랙 정보 받아 오기.
	 * @param cResList 선택한 아이템 정보를 담은 리스트
	 * @param cTrackInfo 받아온 트랙 정보를 채울 객체
	 * @throws Exception 통신 오류 또는 타임아웃 시
	 */
	public void PlaySearchTrack(SNP2_ITEM_LIST cResList, SNP2_TRACK_INFO cTrackInfo) throws Exception {
		// Asks for the track behind a selected list item and hands the decoded track to
		// cTrackInfo. Unlike the list methods, it publishes nothing through SetSearchResult.
		bIsStop = false;

		Socket t_Socket = null; 
		OutputStream t_WriteStream = null;		

		try {
			log.print(String.format("DeezerComm::PlaySearchTrack()"));
			
			pMain.m_Ret.clear();
			
			// m_nCommPort is set here as well, because the off-site wrapper below reads it even
			// though the socket may dial the off-site address.
			m_nCommPort=57012;
			t_Socket = new Socket();			
						
			if(pMain.bIsOffSite == false) {
				t_Socket.connect((new InetSocketAddress(m_strSNP2Ip, m_nCommPort)), 5000);
			} else {
				t_Socket.connect((new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort)), 5000);
			}
			
			// SNP Packet 생성
			log.print("DeezerComm::PlaySearchTrack() list.strGetItemId = " + cResList.strGetItemId );
			log.print("DeezerComm::PlaySearchTrack() list.strGetItemName = " + cResList.strGetItemName );
			
			// 1. 디저 트랙 리스트 가져오기... 리스트에서 선택한 아이템의 트랙 정보 받아오기
			byte[] t_YouTubeListInfoAssemble = CommandDefine.SNP_REQ_DEEZER_SEARCH_LIST_ITEM_SELECT;
			// Item id and item name are encoded and placed after the list-type byte, with no
			// paging integers. The buffer size is 1 plus the two encoded lengths.
			byte[] t_YouTubeListItemId = CommandFormat.makeBytesForString(cResList.strGetItemId);
			byte[] t_YouTubeListItemName = CommandFormat.makeBytesForString(cResList.strGetItemName);
						
			ByteBuffer t_Buffer = ByteBuffer.allocate(1 + t_YouTubeListItemId.length + t_YouTubeListItemName.length);
			//Arguments 에 list Type Id 저장
			t_Buffer.put(cResList.btListType);
			t_Buffer.put(t_YouTubeListItemId);
			t_Buffer.put(t_YouTubeListItemName);
			// After the three puts the buffer is exactly full, so array() below carries just the
			// type byte, id and name.
			t_Buffer.flip();
			
			CommandFormat.PacketFormat t_PacketFormat = new CommandFormat.PacketFormat(t_YouTubeListInfoAssemble, t_Buffer == null ? null : t_Buffer.array());
			byte[] t_MakePacket = CommandFormat.RespnsePacketFormat(t_PacketFormat);
			t_WriteStream = t_Socket.getOutputStream();
			
			if(pMain.bIsOffSite == false) {
				t_WriteStream.write(t_MakePacket);
			} else {
				t_WriteStream.write(COffSite.SetOffSiteData(m_strSNP2Ip,m_nCommPort,t_MakePacket,t_MakePacket.length));
			}
			
			t_WriteStream.flush();

			// One reply packet is read. An error reply returns after getReturnError and leaves
			// cTrackInfo untouched.
			CommandFormat.PacketFormat t_ReadPacketFormat1  = snp_Recv_packet(t_Socket, null);
			log.print("DeezerComm::PlaySearchTrack() check ");
			if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, t_ReadPacketFormat1.mId)) {
				getReturnError(t_ReadPacketFormat1.mArguments);
				return;
			} else {
				if(t_ReadPacketFormat1.mArguments == null) {
					throw  new Exception("requestPacketFormat.mArguments == null");
				}
	   			
				// 성공이기 때문에 
				byte[] arguments = t_ReadPacketFormat1.mArguments;
				
				if (arguments == null) {
					throw new Exception("arguments == null");
				}
				
				log.print("DeezerComm::PlaySearchTrack() parsing ");
				
				// 응답 앞에 7 을 붙여 SNP2_TRACK_INFO 로 변환
				ByteBuffer tmpBuffer = ByteBuffer.allocate(1 + arguments.length);
				
				tmpBuffer.put((byte) 7);
				tmpBuffer.put(arguments);
				tmpBuffer.flip();
				
				// cTrackInfo is touched only through this Copy call on the freshly built object.
				// If the SNP2_TRACK_INFO constructor throws, Copy is never reached and cTrackInfo
				// keeps its earlier contents.
				new SNP2_TRACK_INFO(tmpBuffer.array()).Copy(cTrackInfo);
				
				bIsStop = false;
			}
		} catch (SocketTimeoutException e)  {
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		} catch (Exception e)  {
			log.e("DeezerComm::PlaySearchTrack() Error :" + e);
			throw e;
		} finally {
			// Stream and socket are closed on every path and nTimeout returns to 3000. No list is
			// published, because this call produces a track rather than rows.
			if(t_WriteStream != null) {
				t_WriteStream.close();
			}
			if(t_Socket != null) {
				t_Socket.close();
			}
			nTimeout=3000;
			
			log.print(String.format("DeezerComm::PlaySearchTrack() - end"));
		}
	}
	
	/** 플레이리스트에서 선택한 트랙의 정보 받아 오기.
	 * @param cResList 선택한 플레이리스트와 아이템 정보를 담은 리스트
	 * @param cTrackInfo 받아온 트랙 정보를 채울 객체
	 * @throws Exception 통신 오류 또는 타임아웃 시
	 */
	public void PlayTrackOfPlaylist(SNP2_ITEM_LIST cResList, SNP2_TRACK_INFO cTrackInfo) throws Exception {
		// Selects a track inside a playlist. The playlist and the item are both sent as an id and
		// a name, and the decoded reply is handed to cTrackInfo.
		bIsStop = false;

		Socket t_Socket = null; 
		OutputStream t_WriteStream = null;		

		try {
			log.print(String.format("DeezerComm::PlayTrackOfPlaylist()"));
			
			pMain.m_Ret.clear();
			
			m_nCommPort=57012;
			t_Socket = new Socket();			
						
			if(pMain.bIsOffSite == false) {
				t_Socket.connect((new InetSocketAddress(m_strSNP2Ip, m_nCommPort)), 5000);
			} else {
				t_Socket.connect((new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort)), 5000);
			}
			
			// SNP Packet 생성
			log.print("DeezerComm::PlaySearchTrack() list.strPlaylistId = " + cResList.strPlaylistId );
			log.print("DeezerComm::PlaySearchTrack() list.strPlaylistName = " + cResList.strPlaylistName );
			log.print("DeezerComm::PlaySearchTrack() list.strGetItemId = " + cResList.strGetItemId );
			log.print("DeezerComm::PlaySearchTrack() list.strGetItemName = " + cResList.strGetItemName );
			
			// 1. 디저 플레이리스트 가져오기... 리스트에서 선택한 아이템의 트랙 정보 받아오기
			byte[] t_SnpMessage = CommandDefine.SNP_REQ_DEEZER_TRACKS_OF_PLAYLIST_LIST_ITEM_SELECT;
			// Four encoded strings go back to back: playlist id, playlist name, item id, item
			// name. There is no list-type byte in front, unlike PlaySearchTrack.
			byte[] t_PlaylistId = CommandFormat.makeBytesForString(cResList.strPlaylistId);
			byte[] t_PlaylistName = CommandFormat.makeBytesForString(cResList.strPlaylistName);
			byte[] t_ItemId = CommandFormat.makeBytesForString(cResList.strGetItemId);
			byte[] t_ItemName = CommandFormat.makeBytesForString(cResList.strGetItemName);
						
			// The buffer is sized to the sum of the four encoded lengths, so it is exactly full
			// after the puts below.
			ByteBuffer t_Buffer = ByteBuffer.allocate(t_PlaylistId.length + t_PlaylistName.length
					+ t_ItemId.length + t_ItemName.length);
			
			t_Buffer.put(t_PlaylistId);
			t_Buffer.put(t_PlaylistName);
			t_Buffer.put(t_ItemId);
			t_Buffer.put(t_ItemName);
			t_Buffer.flip();
			
			CommandFormat.PacketFormat t_PacketFormat = new CommandFormat.PacketFormat(t_SnpMessage, t_Buffer == null ? null : t_Buffer.array());
			byte[] t_MakePacket = CommandFormat.RespnsePacketFormat(t_PacketFormat);
			t_WriteStream = t_Socket.getOutputStream();
			
			if(pMain.bIsOffSite == false) {
				t_WriteStream.write(t_MakePacket);
			} else {
				t_WriteStream.write(COffSite.SetOffSiteData(m_strSNP2Ip,m_nCommPort,t_MakePacket,t_MakePacket.length));
			}
			
			t_WriteStream.flush();

			// An error reply returns after getReturnError, and finally still closes the connection
			// and resets nTimeout.
			CommandFormat.PacketFormat t_ReadPacketFormat1  = snp_Recv_packet(t_Socket, null);
			log.print("DeezerComm::PlayTrackOfPlaylist() check ");
			if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, t_ReadPacketFormat1.mId)) {
				getReturnError(t_ReadPacketFormat1.mArguments);
				return;
			} else {
				if(t_ReadPacketFormat1.mArguments == null) {
					throw  new Exception("requestPacketFormat.mArguments == null");
				}
	   			
				// 성공이기 때문에 
				byte[] arguments = t_ReadPacketFormat1.mArguments;
				
				if (arguments == null) {
					throw new Exception("arguments == null");
				}
				
				log.print("DeezerComm::PlayTrackOfPlaylist() parsing ");
				
				// 응답 앞에 7 을 붙여 SNP2_TRACK_INFO 로 변환
				ByteBuffer tmpBuffer = ByteBuffer.allocate(1 + arguments.length);
				
				tmpBuffer.put((byte) 7);
				tmpBuffer.put(arguments);
				tmpBuffer.flip();
				
				// The decoded track reaches the caller only through Copy with cTrackInfo, as in
				// PlaySearchTrack.
				new SNP2_TRACK_INFO(tmpBuffer.array()).Copy(cTrackInfo);
				
				bIsStop = false;
			}
		} catch (SocketTimeoutException e)  {
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		} catch (Exception e)  {
			log.e("DeezerComm::PlayTrackOfPlaylist() Error :" + e);
			throw e;
		} finally {
			// Resources close in reverse order of acquisition: the stream first, then the socket.
			if(t_WriteStream != null) {
				t_WriteStream.close();
			}
			if(t_Socket != null) {
				t_Socket.close();
			}
			nTimeout=3000;
			
			log.print(String.format("DeezerComm::PlayTrackOfPlaylist() - end"));
		}
	}
	
    /**
     * Fetches one screen of an artist or album view. list.btListType picks the request body, and
     * the reply id decides whether an artist header or a paged row list is decoded.
     */
    public void GetListInfo(SNP2_ITEM_LIST list) throws Exception
    {
        CommandFormat.PacketFormat requestPacketFormat;
        byte[] responseByteStream;
        Socket socket = null;
        OutputStream out = null;

        try 
        {
            // bIsStop is cleared inside the try, before the connect, and cleared again after a
            // successful parse.
            bIsStop = false;
            log.print(String.format("DeezerComm::GetListInfo()"));

            pMain.m_Ret.clear();
            m_nCommPort = 57012;
            socket = new Socket();

            // The connect limit is held in a local, the same 5000 ms that the other methods pass
            // directly.
            int timeoutMilliSec = 5000;

            if(!pMain.bIsOffSite)
            {
            	socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), timeoutMilliSec);
            }
            else
            {
            	socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), timeoutMilliSec);
            }

            // setGobackData runs after a successful connect and before the request is built, so
            // the request below is built from list as that call leaves it.
            if(list.nSelectType == 1)
            {
                list.setGobackData();
            }
            
            log.print("DeezerComm::GetListInfo() list.btListType = "  + list.btListType );
            log.print("DeezerComm::GetListInfo() list.strGetItemId = "  + list.strGetItemId);
            log.print("DeezerComm::GetListInfo() list.strLeftTitle = "  + list.strLeftTitle);
            
			// Every branch uses this one command id; only the argument layout changes with the
			// list type.
			byte[] arrReqListType = CommandDefine.SNP_REQ_DEEZER_LIST;
			byte[] arrGetItemID = null;
			byte[] arrLeftTitle = null;
			
			ByteBuffer bufferW = null;
			
			// Item id and left title are encoded up front for every type, though only the type 2
			// branch sends them.
			arrGetItemID = CommandFormat.makeBytesForString(list.strGetItemId);
			// The "Albums by\n" prefix that parsingListScreen puts before the artist name for
			// album lists is removed, so the bare name is sent. A title without the prefix is sent
			// unchanged.
			arrLeftTitle = CommandFormat.makeBytesForString(list.strLeftTitle.replace("Albums by\n", ""));
			
			// There is no default branch. An unhandled list type leaves bufferW null, and the
			// packet is then sent with null arguments.
			switch(list.btListType)
			{
				// Type 0, the artist header: just the type byte and the artist id, with no paging
				// integers.
				case 0:
					log.print("DeezerComm::GetListInfo() list.strArtistId = "  + list.strArtistId );
					
					byte[] arrArtistID_Item_Deezer = CommandFormat.makeBytesForString(list.strArtistId);
					bufferW = ByteBuffer.allocate(1 + arrArtistID_Item_Deezer.length);
					bufferW.put(list.btListType);
					bufferW.put(arrArtistID_Item_Deezer);
					break;
					
				// Type 1: type byte, start index, count, then artist id and artist name, which is
				// 1 + 8 bytes plus both encoded strings.
				case 1:
					log.print("DeezerComm::GetListInfo() list.strArtistId = "  + list.strArtistId );
					log.print("DeezerComm::GetListInfo() list.strArtistName = "  + list.strArtistName );
					
					byte[] arrArtistID_RadioStation_Deezer = CommandFormat.makeBytesForString(list.strArtistId);
					byte[] arrArtistName = CommandFormat.makeBytesForString(list.strArtistName);

					bufferW = ByteBuffer.allocate(1 + 8 + arrArtistID_RadioStation_Deezer.length + arrArtistName.length);
					bufferW.put(list.btListType);
					bufferW.put(CommandFormat.makeBytesForInt(list.nStartIndex, 4));
					bufferW.put(CommandFormat.makeBytesForInt(list.nListGetCount, 4));					
					bufferW.put(arrArtistID_RadioStation_Deezer);
					bufferW.put(arrArtistName);
					break;
					
				case 2: // Tracks
					// Type 2 sends the item id and the stripped left title after the paging
					// integers. A 6-byte encoded id and a 9-byte encoded title give 1 + 8 + 6 + 9
					// = 24 bytes.
					bufferW = ByteBuffer.allocate(1 + 8 + arrGetItemID.length + arrLeftTitle.length);
					bufferW.put(list.btListType);
					bufferW.put(CommandFormat.makeBytesForInt(list.nStartIndex, 4));
					bufferW.put(CommandFormat.makeBytesForInt(list.nListGetCount, 4));
					bufferW.put(arrGetItemID);
					bufferW.put(arrLeftTitle);
					break;
					
				// Types 3 and 4 share one layout: type byte, start index, count, artist id.
				case 3: // Artist
				case 4:
					log.print("DeezerComm::GetListInfo() list.strArtistId = "  + list.strArtistId );
					
					byte[] arrArtistID = CommandFormat.makeBytesForString(list.strArtistId);
					bufferW = ByteBuffer.allocate(1 + 8 + arrArtistID.length);
					bufferW.put(list.btListType);
					bufferW.put(CommandFormat.makeBytesForInt(list.nStartIndex, 4));
					bufferW.put(CommandFormat.makeBytesForInt(list.nListGetCount, 4));
					bufferW.put(arrArtistID);
					break;
			}

			// flip is guarded only because bufferW stays null for unhandled types. array() ignores
			// position and limit either way.
			if(bufferW != null) 
			{
                bufferW.flip();
            }
			
            // A null bufferW becomes a packet with null arguments instead of raising an exception.
            byte[] requestBytes = CommandFormat.RespnsePacketFormat(new CommandFormat.PacketFormat(arrReqListType, (bufferW == null) ? null : bufferW.array()));
            out = socket.getOutputStream();	
        
            if(!pMain.bIsOffSite)
            {
			    out.write(requestBytes);
            }
			else
			{
				out.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, requestBytes, requestBytes.length));
			}
			
			out.flush();

            //receive packet
            requestPacketFormat = snp_Recv_packet(socket, null);

            // After the single reply is read, an error id ends the method through getReturnError,
            // and finally still publishes list.
            log.print("DeezerComm::GetListInfo() check ");
            if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId))
            {
                getReturnError(requestPacketFormat.mArguments);
                return;
            }
            else
            {
                if (requestPacketFormat.mArguments == null) {
                    throw new Exception("requestPacketFormat.mArguments == null");
                }
            }

            // responseByteStream holds the reply's arguments, which one of the two parsers below
            // consumes.
            responseByteStream = requestPacketFormat.mArguments;

            if (responseByteStream == null) {
                throw new Exception("arguments == null");
            }

            log.print("DeezerComm::GetListInfo() parsing ");
            // The parser is chosen by the reply id, not by the list type that was sent. The
            // artist-screen id yields header fields only; any other id yields a paged row list.
            if(Arrays.equals(requestPacketFormat.mId, CommandDefine.SNP_RES_DEEZER_ARTISTS_LIST_SCREEN)) {
            	parsingArtistsListScreen(responseByteStream, list);
            }
            else {
            	parsingListScreen(responseByteStream, list); 
            }            

            bIsStop = false;
        } 
        catch (SocketTimeoutException stte) 
        {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        } 
        catch (Exception e) 
        {
            log.e("DeezerComm::GetListInfo() Error :" + e);
            // The stack trace is printed as well as logged before the exception propagates.
            e.printStackTrace();
            throw e;
        } 
        finally 
        {
            if (out != null)
                out.close();

            if (socket != null)
                socket.close();

            // 3 * 1000 is the same 3000 that the other methods restore.
            nTimeout = 3 * 1000;

            // SetSearchResult runs in finally, so the header-only call that GetArtistsListInfo
            // makes on its own list object is published as well.
            SetSearchResult(list, "Deezer");
            log.print(String.format("DeezerComm::GetListInfo() - end"));
        }
    }

    /*
    [UINT8 ArtworkType] 1 : [UINT16 URLLength] [CHAR[URLLength] URL], 0 : No ARTWORK
    [UINT16 StringLength] [CHAR[StringLength]] Artist Id,
    [UINT16 StringLength] [CHAR[StringLength]] Artist Name,
    [UINT8 IsExistInMyLibrary],
    [UINT32 Artist Fans Number]
    */
    private void parsingArtistsListScreen(final byte[] arguments, final SNP2_ITEM_LIST list)
    {
		// Fills header fields of list only and appends no rows. nIdx follows the read position
		// through the layout described in the block above.
		CommandFormat.ReturnString sCommandfmt;
		int nIdx = 0;
        
        // The post-increment reads the artwork flag at offset 0 and moves past it. With flag 0,
        // the artist id string starts at offset 1.
        if(arguments[nIdx++] == 1) 
		{			
			sCommandfmt = CommandFormat.makeStringForBytes(arguments, nIdx);
			list.strArtworkURL = sCommandfmt.mReturnString;
			nIdx += sCommandfmt.mReturnStringBytesLength;
		}
		else {
			// With no artwork the URL is the empty string, never null.
			list.strArtworkURL = "";
		}
        log.print("Artist URL = " + list.strArtworkURL);
        
        sCommandfmt = CommandFormat.makeStringForBytes(arguments, nIdx);
        list.strArtistId = sCommandfmt.mReturnString;
        nIdx += sCommandfmt.mReturnStringBytesLength;
        
        sCommandfmt = CommandFormat.makeStringForBytes(arguments, nIdx);
        list.strArtistName = sCommandfmt.mReturnString;
        nIdx += sCommandfmt.mReturnStringBytesLength;
        
        // The library flag is kept as the raw byte, and the fan count is the 4-byte integer right
        // after it. Nothing past that is read.
        list.btIsExistInMyLibrary = arguments[nIdx++];
        list.nNumberOfFans = CommandFormat.makeIntForBytes(arguments, nIdx, 4);
    }

    /**
     * Decodes a paged screen whose item layout depends on the list type at byte 16. The header
     * integers sit at fixed offsets 0, 4, 8 and 12.
     */
    private void parsingListScreen(final byte[] arguments, final SNP2_ITEM_LIST list) {
        // 1.Get ListHrader Data
        list.nListTotalCount = CommandFormat.makeIntForBytes(arguments, 0, 4);
        list.nListCount = CommandFormat.makeIntForBytes(arguments, 4, 4);
        list.nStartIndex = CommandFormat.makeIntForBytes(arguments, 8, 4);
        list.nListGetCount = CommandFormat.makeIntForBytes(arguments, 12, 4);
        // The list type from the reply overwrites the caller's, so both the switch below and any
        // later request built from list follow what came back.
        list.btListType = arguments[16];
        // Item data starts right after the 17-byte header. A list type outside 1 to 4 matches no
        // case below, so only the header fields change.
        int nIdx = 17;
        
        CommandFormat.ReturnString sCommandfmt;

        // 2.Get List Item Data
        switch (list.btListType) {
            // Album list: one artist name comes before the items and also builds the left title,
            // which GetListInfo strips again before sending it back.
            case 1:	// Album
            	sCommandfmt = CommandFormat.makeStringForBytes(arguments, nIdx);
            	list.strArtistName = sCommandfmt.mReturnString;
                nIdx += sCommandfmt.mReturnStringBytesLength;
                // For an artist name X the title becomes "Albums by", a newline, then X.
                list.strLeftTitle = String.format("Albums by\n%s", list.strArtistName);
            	
            	for (int i = 0; i < list.nListCount; i++) {
                    SNP2_ITEM item = new SNP2_ITEM();
                    // Each album row opens with two raw bytes, a divide type stored as received
                    // and then the artwork flag.
                    item.btDevideType = arguments[nIdx++];
                    item.btArtworkType = arguments[nIdx++];	//Artwork
                    
                    // Artwork
                    if(item.btArtworkType == 1) 
					{						
						sCommandfmt = CommandFormat.makeStringForBytes(arguments, nIdx);
						item.strURL= sCommandfmt.mReturnString;
						nIdx += sCommandfmt.mReturnStringBytesLength;
					}
					else {
						item.strURL = "";
					}
                    
                    // Album Id
                    sCommandfmt = CommandFormat.makeStringForBytes(arguments, nIdx);
                	item.strItemId = sCommandfmt.mReturnString;
                    nIdx += sCommandfmt.mReturnStringBytesLength;
                    // Album Name
                    sCommandfmt = CommandFormat.makeStringForBytes(arguments, nIdx);
                    item.strItemName = sCommandfmt.mReturnString;
                    nIdx += sCommandfmt.mReturnStringBytesLength;
                    // nNo is the reply's start index plus the row's position on this page.
                    item.nNo = list.nStartIndex + i;
                    list.rows.add(item);
                    log.print(String.format("%d, Item Id : [%s], [%s][%s]", item.nNo, item.strItemId, item.strItemName, item.strParentItemName));	
                }
            	break;
            	
            // Track list: album-level fields come first (library flag, album type byte, artwork
            // flag with an optional URL, album id, parent album name) and then the track rows.
            case 2: // Track
            	list.btIsExistInMyLibrary = arguments[nIdx++];
            	list.btAlbumtype = arguments[nIdx++];
            	// Artwork
            	if(arguments[nIdx++] == 1) 
				{							
					sCommandfmt = CommandFormat.makeStringForBytes(arguments, nIdx);
					list.strArtworkURL = sCommandfmt.mReturnString;
					nIdx += sCommandfmt.mReturnStringBytesLength;
				}
				else {
					list.strArtworkURL = "";
				}
            	
                log.print("Album URL = " + list.strArtworkURL);
            	
            	sCommandfmt = CommandFormat.makeStringForBytes(arguments, nIdx);
            	list.strAlbumId = sCommandfmt.mReturnString;
                nIdx += sCommandfmt.mReturnStringBytesLength;
            	
            	//Parent Album name
                sCommandfmt = CommandFormat.makeStringForBytes(arguments, nIdx);
            	// The parent album name is read only to move nIdx past it; its value is not
            	// stored.
            	nIdx += sCommandfmt.mReturnStringBytesLength;
            	
            	for (int i = 0; i < list.nListCount; i++) {
                    SNP2_ITEM item = new SNP2_ITEM();
                    // The 0-based nNo set here is replaced further down by nStartIndex + i.
                    item.nNo = i;
                    sCommandfmt = CommandFormat.makeStringForBytes(arguments, nIdx);
                    // Each track row opens with a CD name string, followed by track id, track name
                    // and one readable byte.
                    item.strCDName = sCommandfmt.mReturnString;
                    nIdx += sCommandfmt.mReturnStringBytesLength;
                	
                    // Track
                    sCommandfmt = CommandFormat.makeStringForBytes(arguments, nIdx);
                    item.strItemId = sCommandfmt.mReturnString;
                    nIdx += sCommandfmt.mReturnStringBytesLength;
                	
                    // Track Name
                    sCommandfmt = CommandFormat.makeStringForBytes(arguments, nIdx);
                    item.strItemName = sCommandfmt.mReturnString;
                    nIdx += sCommandfmt.mReturnStringBytesLength;
                	
                    item.btIsReadable = arguments[nIdx++];
                    item.nNo = list.nStartIndex + i;
                    list.rows.add(item);
                    log.print(String.format("%d, CD %s, Item Id : [%s], [%s][%s]", item.nNo, item.strCDName, item.strItemId, item.strItemName, item.strParentItemName));	
                }
            	break;
            	
            case 3:
            	// Fixed menu entries come first on the first page
            	String[] strArray;
            	// When the reply has at least one row, the fixed entries include a fourth, "Top
            	// Tracks". An empty page gets only the first three.
            	if(list.nListCount > 0)
            		strArray = new String[]{"Radio Station", "Discography","Similar Artists", "Top Tracks"};
            	else
            		strArray = new String[]{"Radio Station", "Discography","Similar Artists"};
            	
            	// Fixed entries are added only when the start index is 0, so later pages are not
            	// prefixed with them again.
            	if(list.nStartIndex == 0) {
        			for(int i = 0; i < strArray.length; i++ ){
        				SNP2_ITEM item = new SNP2_ITEM();
        				item.nNo = i;
        				item.strItemId = list.strGetItemId;
        				item.strItemName = strArray[i];
        				// Only the entry at index 3 is marked as a divider. That entry exists only
        				// when the fourth fixed label was included.
        				item.isDevider =  i == 3 ? true : false;
        				list.rows.add(item);
        				log.print(String.format("%d, Item Id : [%s], [%s][%s]", item.nNo, item.strItemId, item.strItemName, item.strParentItemName));
        			}
        		}
            	
            	// Rows from the reply carry artwork, id, name, a third string that is only
            	// skipped, and a readable byte.
            	for (int i = 0; i < list.nListCount; i++) {
            		SNP2_ITEM item = new SNP2_ITEM();
            		// Artwork
            		item.btArtworkType = arguments[nIdx++];
                	if(item.btArtworkType == 1) 
    				{							
    					sCommandfmt = CommandFormat.makeStringForBytes(arguments, nIdx);
    					item.strURL = sCommandfmt.mReturnString;
    					nIdx += sCommandfmt.mReturnStringBytesLength;
    				}
    				else {
    					item.strURL = "";
    				}
                	
                	sCommandfmt = CommandFormat.makeStringForBytes(arguments, nIdx);
                	item.strItemId = sCommandfmt.mReturnString;
                	nIdx += sCommandfmt.mReturnStringBytesLength;
                	sCommandfmt = CommandFormat.makeStringForBytes(arguments, nIdx);
                	item.strItemName = sCommandfmt.mReturnString;
                	nIdx += sCommandfmt.mReturnStringBytesLength;
                	sCommandfmt = CommandFormat.makeStringForBytes(arguments, nIdx);
                	nIdx += sCommandfmt.mReturnStringBytesLength;
                	
                	item.btIsReadable = arguments[nIdx++];
                	// Reply rows are numbered after the fixed entries. With four entries and start
                	// index 0, the first reply row gets nNo 4. The array length is added on later
                	// pages too, so start index 20 gives 24.
                	item.nNo = strArray.length + list.nStartIndex + i;
                    list.rows.add(item);
                    log.print(String.format("%d, Item Id : [%s], [%s][%s]", item.nNo, item.strItemId, item.strItemName, item.strParentItemName));	
                }
            	
                // On the first page the header counts include the fixed entries. With four
                // entries, total 30, count 20, start 0 and get count 20 become 34, 24, 4 and 24.
                if(list.nStartIndex == 0) {
                	list.nListTotalCount += strArray.length;
                	list.nListCount += strArray.length;
                	list.nStartIndex += strArray.length;
                	list.nListGetCount += strArray.length;
                }
            	break;
            	
            // Type 4 rows carry artwork, id and name only, numbered from the reply's start index.
            case 4:
            	for (int i = 0; i < list.nListCount; i++) {
            		SNP2_ITEM item = new SNP2_ITEM();
            		// Artwork
            		item.btArtworkType = arguments[nIdx++];
                	if(item.btArtworkType == 1) 
    				{							
    					sCommandfmt = CommandFormat.makeStringForBytes(arguments, nIdx);
    					item.strURL = sCommandfmt.mReturnString;
    					nIdx += sCommandfmt.mReturnStringBytesLength;
    				}
    				else {
    					item.strURL = "";
    				}
                	
                	sCommandfmt = CommandFormat.makeStringForBytes(arguments, nIdx);
                	item.strItemId = sCommandfmt.mReturnString;
                	nIdx += sCommandfmt.mReturnStringBytesLength;
                	
                	sCommandfmt = CommandFormat.makeStringForBytes(arguments, nIdx);
                	item.strItemName = sCommandfmt.mReturnString;
                	nIdx += sCommandfmt.mReturnStringBytesLength;
                	
                	item.nNo = list.nStartIndex + i;
                    list.rows.add(item);
                    log.print(String.format("No.%d, Item Id : [%s], [%s]", item.nNo, item.strItemId, item.strItemName));	
                }
            	break;
        };

    }

    /**
     * Loads an artist page in up to two GetListInfo round trips. Unless nSelectType is 4 or 5, a
     * type 0 header request comes first; a type 3 request for the artist's rows always follows.
     */
    public void GetArtistsListInfo(SNP2_ITEM_LIST list) throws Exception {
        // artisitsListHeader is another reference to list, not a copy, so every change made
        // through it lands in the caller's list.
        SNP2_ITEM_LIST artisitsListHeader = list;

        switch (list.nSelectType) {
            // Select types 4 and 5 skip the header request and keep the artist fields that list
            // already holds.
            case 4:
            case 5:
                break;

            default:
            	// The header request uses a separate list with type 0 and select type 0. It
            	// therefore adds no rows to list and does not trigger setGobackData, and its
            	// artist id is the selected item's id.
            	SNP2_ITEM_LIST headerList = new SNP2_ITEM_LIST();
            	headerList.btListType  = 0;
            	headerList.nSelectType = 0;
            	headerList.strArtistId = list.strGetItemId;
                // The nested call opens and closes its own socket and publishes headerList through
                // SetSearchResult in its own finally block.
                GetListInfo(headerList);
                
                // The header fields are copied into list, and the artist name also becomes the
                // left title.
                list.strArtworkURL = headerList.strArtworkURL;
                list.strArtistId = headerList.strArtistId;
                list.strArtistName = headerList.strArtistName;
                list.strLeftTitle = headerList.strArtistName;
                list.btIsExistInMyLibrary = headerList.btIsExistInMyLibrary;
                list.nNumberOfFans = headerList.nNumberOfFans;
                
            	break;
        }

        // The second request reuses list itself as type 3, with the selected item id as artist id,
        // so rows from the reply are appended to list.
        artisitsListHeader.btListType = 3;
        artisitsListHeader.strArtistId = list.strGetItemId;
        GetListInfo(artisitsListHeader);
        
        // The type is set back to 0 afterwards, replacing whatever type the second reply wrote
        // into list. If that request throws, this line is not reached.
        artisitsListHeader.btListType = 0;
    }

    //================================================================================
//Deezer command interface
//================================================================================

    public void PlayTrack(SNP2_ITEM_LIST srcItem, SNP2_TRACK_INFO trackItem) throws Exception {
        // Starts playback of one list item. The list type picks one of three argument layouts, and
        // any other type throws after the socket is already open; finally then closes it.
        bIsStop = false;
        Socket sock = null;
        OutputStream snsSockOs = null;
        try {
            log.print( "DeezerComm::PlayTrack()");
            pMain.m_Ret.clear();
            m_nCommPort = 57012;

            // send through TcpSocket
            sock = new Socket();
            if (pMain.bIsOffSite == false) {
                sock.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
            } else {
                sock.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
            }

            // 2. send through TcpSocket

            byte[] preqId = CommandDefine.SNP_REQ_DEEZER_LIST_ITEM_SELECT;
            byte[] pData;

            log.print( "DeezerComm::PlayTrack() list.strGetItemId = " + srcItem.strGetItemId);
            log.print( "DeezerComm::PlayTrack() list.strArtistName = " + srcItem.strArtistName);
            log.print( "DeezerComm::PlayTrack() list.nCurrentItemIndex = " + srcItem.nCurrentItemIndex);

            // Type 0 sends the type byte, a literal zero byte, then artist id and artist name, so
            // its buffer is 2 plus the two encoded lengths.
            switch (srcItem.btListType) {
                case 0: {
                    byte[] bArtistId = CommandFormat.makeBytesForString(srcItem.strArtistId);
                    byte[] bArtistName = CommandFormat.makeBytesForString(srcItem.strArtistName);

                    ByteBuffer buffer = ByteBuffer.allocate(2 + bArtistId.length
                            + bArtistName.length);

                    buffer.put(srcItem.btListType);
                    buffer.put((byte) 0);
                    buffer.put(bArtistId);
                    buffer.put(bArtistName);

                    buffer.flip();
                    pData = buffer.array();
                    break;
                }
                // Type 3 sends the type byte followed by artist id, artist name, item id and item
                // name.
                case 3: {
                    byte[] bArtistId = CommandFormat.makeBytesForString(srcItem.strArtistId);
                    byte[] bArtistName = CommandFormat.makeBytesForString(srcItem.strArtistName);
                    byte[] bItemId = CommandFormat.makeBytesForString(srcItem.strGetItemId);
                    byte[] bItemName = CommandFormat.makeBytesForString(srcItem.strGetItemName);

                    ByteBuffer buffer = ByteBuffer.allocate(1 + bArtistId.length
                            + bArtistName.length
                            + bItemId.length
                            + bItemName.length);

                    buffer.put(srcItem.btListType);
                    buffer.put(bArtistId);
                    buffer.put(bArtistName);
                    buffer.put(bItemId);
                    buffer.put(bItemName);

                    buffer.flip();
                    pData = buffer.array();
                    break;
                }
                // Type 2 sends the album id and the list's left title ahead of the item id and
                // name.
                case 2: {
                    byte[] bAlbumId = CommandFormat.makeBytesForString(srcItem.strAlbumId);
                    byte[] bLeftTitle = CommandFormat.makeBytesForString(srcItem.strLeftTitle);
                    byte[] bItemId = CommandFormat.makeBytesForString(srcItem.strGetItemId);
                    byte[] bItemName = CommandFormat.makeBytesForString(srcItem.strGetItemName);

                    ByteBuffer buffer = ByteBuffer.allocate(1 + bAlbumId.length
                            + bLeftTitle.length
                            + bItemId.length
                            + bItemName.length);

                    buffer.put(srcItem.btListType);
                    buffer.put(bAlbumId);
                    buffer.put(bLeftTitle);
                    buffer.put(bItemId);
                    buffer.put(bItemName);

                    buffer.flip();
                    pData = buffer.array();
                    break;
                }
                // Any other type is rejected before anything is written. The generic catch logs
                // the exception and rethrows it.
                default: {
                    throw new Exception("This is no track.");

                }
            }

            // pData always holds one of the layouts above at this point, because the default
            // branch throws.
            CommandFormat.PacketFormat requestPacket = new CommandFormat.PacketFormat(preqId, pData);
            byte responsePacket[] = CommandFormat.RespnsePacketFormat(requestPacket);

            snsSockOs = sock.getOutputStream();
            if (pMain.bIsOffSite == false) {
                snsSockOs.write(responsePacket);
            } else {
                snsSockOs.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, responsePacket, responsePacket.length));
            }
            snsSockOs.flush();
            // 3. recv through TcpSocket

            CommandFormat.PacketFormat requestPacketFormat = snp_Recv_packet(sock, null);
            log.print( "DeezerComm::PlayTrack() parsing ");
            // On an error id the method returns after getReturnError and leaves trackItem
            // unchanged.
            if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId)) {
                getReturnError(requestPacketFormat.mArguments);
                return;
            } else {
                if (requestPacketFormat.mArguments == null) {
                    throw new Exception("requestPacketFormat.mArguments == null");
                }
            }

            byte[] arguments = requestPacketFormat.mArguments;
            if (arguments == null) {
                throw new Exception("arguments == null");
            }

            // The buffer is one byte longer than the arguments, to make room for the leading byte
            // written next.
            ByteBuffer buffer = ByteBuffer.allocate(1 + arguments.length);

            // list type byte in front of the received track data
            buffer.put((byte) 7);
            buffer.put(arguments);

            buffer.flip();

            // A new SNP2_TRACK_INFO is decoded from the shifted bytes, and trackItem receives the
            // result only through Copy.
            SNP2_TRACK_INFO trackInfo = new SNP2_TRACK_INFO(buffer.array());
            trackInfo.Copy(trackItem);

            bIsStop = false;

        } catch (SocketTimeoutException e) {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        } catch (Exception ex) {
            log.e("DeezerComm::PlayTrack() Error :" + ex);
            throw ex;
        } finally {
            // The stream and then the socket are closed when they exist, and nTimeout returns to
            // 3000.
            if (snsSockOs != null) snsSockOs.close();
            if (sock != null) sock.close();
            nTimeout = 3000;
            log.print( String.format("DeezerComm::PlayTrack() - end"));
        }
    }

    /**
     * Sends a hold command for a list item. Only list type 1 is accepted; anything else throws
     * after the connect.
     */
    public void PlayAlbum(SNP2_ITEM_LIST srcAlbumItem, SNP2_TRACK_INFO trackItem) throws Exception {
        bIsStop = false;
        Socket sock = null;
        OutputStream snsSockOs = null;
        try {
            log.print( "DeezerComm::PlayAlbum()");
            pMain.m_Ret.clear();
            m_nCommPort = 57012;

            // send through TcpSocket
            sock = new Socket();
            if (pMain.bIsOffSite == false) {
                sock.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
            } else {
                sock.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
            }
            // 2. send through TcpSocket

            byte[] preqId = CommandDefine.SNP_REQ_DEEZER_LIST_ITEM_HOLD;
            byte[] pData;

            log.print( "DeezerComm::PlayTrackHold() list.btListType = " + (int) srcAlbumItem.btListType);
            log.print( "DeezerComm::PlayTrackHold() list.strGetItemId = " + srcAlbumItem.strGetItemId);
            log.print( "DeezerComm::PlayTrackHold() list.strGetItemName = " + srcAlbumItem.strGetItemName);

            // Type 1 sends two leading bytes, both 0, then the item id and name. AddToLibrary
            // sends this same command for type 1 with leading bytes 0 and 1.
            if (srcAlbumItem.btListType == 1) {
                byte btAlbumPayLoad = 0;
                byte btPreViewMode = 0;

                byte[] bPlaylistId = CommandFormat.makeBytesForString(srcAlbumItem.strGetItemId);
                byte[] bPlaylistName = CommandFormat.makeBytesForString(srcAlbumItem.strGetItemName);

                // The size is 2 for the leading bytes plus both encoded strings; an 8-byte id and
                // a 12-byte name give 22.
                int size = 2 + bPlaylistId.length + bPlaylistName.length;
                ByteBuffer sndbuffer = ByteBuffer.allocate(size);

                sndbuffer.put(btAlbumPayLoad);
                sndbuffer.put(btPreViewMode);

                sndbuffer.put(bPlaylistId);
                sndbuffer.put(bPlaylistName);

                sndbuffer.flip();
                pData = sndbuffer.array();

            } else {
                // Other types fail before any write, so no request reaches the other end.
                throw new Exception("UnSupported Command Check Protocol Document!");
            }

            CommandFormat.PacketFormat requestPacket = new CommandFormat.PacketFormat(preqId, pData);
            byte responsePacket[] = CommandFormat.RespnsePacketFormat(requestPacket);

            snsSockOs = sock.getOutputStream();
            if (pMain.bIsOffSite == false) {
                snsSockOs.write(responsePacket);
            } else {
                snsSockOs.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, responsePacket, responsePacket.length));
            }
            snsSockOs.flush();
            // 3. recv through TcpSocket

            CommandFormat.PacketFormat requestPacketFormat = snp_Recv_packet(sock, null);
            log.print( "DeezerComm::PlayAlbum() parsing ");
            // An error reply returns after getReturnError, so trackItem is only written on
            // success.
            if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId)) {
                getReturnError(requestPacketFormat.mArguments);
                return;
            } else {
                if (requestPacketFormat.mArguments == null) {
                    throw new Exception("requestPacketFormat.mArguments == null");
                }
            }

            byte[] arguments = requestPacketFormat.mArguments;
            if (arguments == null) {
                throw new Exception("arguments == null");
            }

            // The reply arguments are shifted one byte to the right to make room for the leading
            // byte.
            ByteBuffer buffer = ByteBuffer.allocate(1 + arguments.length);

            // list type byte in front of the received track data
            buffer.put((byte) 7);
            buffer.put(arguments);

            buffer.flip();


            // As in PlayTrack, the caller's trackItem is updated only through Copy.
            SNP2_TRACK_INFO trackInfo = new SNP2_TRACK_INFO(buffer.array());
            trackInfo.Copy(trackItem);
            bIsStop = false;

        } catch (SocketTimeoutException e) {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        } catch (Exception ex) {
            log.e("DeezerComm::PlayAlbum() Error :" + ex);
            throw ex;
        } finally {
            // Cleanup runs on every path, including the unsupported-type exception thrown above.
            if (snsSockOs != null) snsSockOs.close();
            if (sock != null) sock.close();
            nTimeout = 3000;
            log.print( String.format("DeezerComm::PlayAlbum() - end"));
        }
    }

    /**
     * Starts playback of a playlist by id and name. It uses the same command id as
     * AddToLibraryForPlaylist, and the two requests differ only in their second byte.
     */
    public void PlayPlaylist(SNP2_ITEM_LIST srcAlbumItem, SNP2_TRACK_INFO trackItem) throws Exception {
        bIsStop = false;
        Socket sock = null;
        OutputStream snsSockOs = null;
        try {
            log.print( "DeezerComm::PlayPlaylist()");
            pMain.m_Ret.clear();
            m_nCommPort = 57012;

            // send through TcpSocket
            sock = new Socket();
            if (pMain.bIsOffSite == false) {
                sock.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
            } else {
                sock.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
            }
            // 2. send through TcpSocket

            byte[] preqId = CommandDefine.SNP_REQ_DEEZER_CHARTS_TOP_LIST_ITEM_HOLD;
            byte[] pData;

            log.print( "DeezerComm::PlayPlaylist() list.strGetItemId = " + srcAlbumItem.strGetItemId);
            log.print( "DeezerComm::PlayPlaylist() list.strGetItemName = " + srcAlbumItem.strGetItemName);

            byte[] bPlaylistId = CommandFormat.makeBytesForString(srcAlbumItem.strGetItemId);
            byte[] bPlaylistName = CommandFormat.makeBytesForString(srcAlbumItem.strGetItemName);

            // The first byte is 2 and the second 0 here, where AddToLibraryForPlaylist sends 2 and
            // 1.
            byte btPlaylistDataType = 2;
            byte btPlayMode = 0;

            // The two fixed bytes plus both encoded strings fill the buffer exactly.
            int size = 2 + bPlaylistId.length + bPlaylistName.length;
            ByteBuffer buffer = ByteBuffer.allocate(size);

            buffer.put(btPlaylistDataType);
            buffer.put(btPlayMode);

            buffer.put(bPlaylistId);
            buffer.put(bPlaylistName);

            buffer.flip();
            pData = buffer.array();

            CommandFormat.PacketFormat requestPacket = new CommandFormat.PacketFormat(preqId, pData);
            byte responsePacket[] = CommandFormat.RespnsePacketFormat(requestPacket);

            snsSockOs = sock.getOutputStream();
            if (pMain.bIsOffSite == false) {
                snsSockOs.write(responsePacket);
            } else {
                snsSockOs.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, responsePacket, responsePacket.length));
            }
            snsSockOs.flush();
            // 3. recv through TcpSocket

            CommandFormat.PacketFormat requestPacketFormat = snp_Recv_packet(sock, null);
            log.print( "DeezerComm::PlayPlaylist() parsing ");
            // An error reply returns after getReturnError without touching trackItem.
            if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId)) {
                getReturnError(requestPacketFormat.mArguments);
                return;
            } else {
                if (requestPacketFormat.mArguments == null) {
                    throw new Exception("requestPacketFormat.mArguments == null");
                }
            }

            byte[] arguments = requestPacketFormat.mArguments;
            if (arguments == null) {
                throw new Exception("arguments == null");
            }

            ByteBuffer trackInfobuffer = ByteBuffer.allocate(1 + arguments.length);

            // list type byte in front of the received track data
            trackInfobuffer.put((byte) 7);
            trackInfobuffer.put(arguments);

            trackInfobuffer.flip();


            // The decoded playlist track reaches the caller only through Copy.
            SNP2_TRACK_INFO trackInfo = new SNP2_TRACK_INFO(trackInfobuffer.array());
            trackInfo.Copy(trackItem);
            bIsStop = false;

        } catch (SocketTimeoutException e) {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        } catch (Exception ex) {
            log.e("DeezerComm::PlayPlaylist() Error :" + ex);
            throw ex;
        } finally {
            // Stream and socket are closed and nTimeout reset whether playback started or not.
            if (snsSockOs != null) snsSockOs.close();
            if (sock != null) sock.close();
            nTimeout = 3000;
            log.print( String.format("DeezerComm::PlayPlaylist() - end"));
        }
    }

/* ----------------------------------------------------------------------------
	*
	*  Add To library for playlist
	*  @param list SNP2_ITEM_LIST	-
	*
	------------------------------------------------------------------------------*/
	public void AddToLibraryForPlaylist(SNP2_ITEM_LIST list) throws Exception 
	{
		// Sends the playlist hold command with bytes 2 and 1 ahead of the item id and name. The
		// reply is checked, but nothing in it is decoded.
		bIsStop = false;
		OutputStream out = null;
		Socket sock = null;
		CommandFormat.PacketFormat requestPacketFormat;
		try 
		{
			log.print(String.format("DeezerComm::AddToLibraryForPlaylist()"));
			pMain.m_Ret.clear();
			byte[] reqSndPacket;
			m_nCommPort = 57012;
			sock = new Socket();
			if(!pMain.bIsOffSite)
			{
				// The address is built as a SocketAddress before connecting; the 5000 ms limit
				// matches the other calls.
				SocketAddress sockaddr = new InetSocketAddress(m_strSNP2Ip, m_nCommPort);
				sock.connect(sockaddr, 5000);
			}
			else
			{
				SocketAddress sockaddr = new InetSocketAddress(
						pMain.strOffSiteIP, pMain.nOffSitePort);
				sock.connect(sockaddr, 5000);
			}
			
			// Same command id as PlayPlaylist; only the second byte written below differs.
			byte[] bCommand = CommandDefine.SNP_REQ_DEEZER_CHARTS_TOP_LIST_ITEM_HOLD;

			/* Argument Setting*/
			log.print("DeezerComm::PlayPlaylist() list.strGetItemId = " + list.strGetItemId);	
			log.print("DeezerComm::PlayPlaylist() list.strGetItemName = " + list.strGetItemName);	
			
			byte[] byTemp = CommandFormat.makeBytesForString(list.strGetItemId);
			byte[] byTemp2 = CommandFormat.makeBytesForString(list.strGetItemName);
			
			// Two fixed bytes plus the encoded id and name size the buffer exactly.
			ByteBuffer buffer = ByteBuffer.allocate(byTemp.length+byTemp2.length+2);
			buffer.put((byte) 0x02);
			buffer.put((byte) 0x01); //default
			buffer.put(byTemp); //strGetItemId
			buffer.put(byTemp2); //strGetItemName
			buffer.flip();
				
			requestPacketFormat = new CommandFormat.PacketFormat(bCommand, buffer == null? null : buffer.array());
			reqSndPacket = CommandFormat.RespnsePacketFormat(requestPacketFormat);
			
			out = sock.getOutputStream();		
			if(!pMain.bIsOffSite)
				out.write(reqSndPacket);
			else
				out.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, reqSndPacket, reqSndPacket.length));
			out.flush();		
			
			requestPacketFormat = snp_Recv_packet(sock, null);				
			
			log.print("DeezerComm::AddToLibraryForPlaylist() parsing ");

			// An error reply does not return early here. It skips the success branch and falls
			// through to finally.
			if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId))
			{
				getReturnError(requestPacketFormat.mArguments);
			}
			else
			{
				// A non-error reply must carry arguments, but their contents are never read.
				if( requestPacketFormat.mArguments == null )
					throw new Exception("requestPacketFormat.mArguments == null");
				
				byte[] arguments = requestPacketFormat.mArguments;
				
				if( arguments == null )
					throw new Exception("arguments == null");

				bIsStop = false;
			}
		}
		catch(SocketTimeoutException e1)
		{
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		}
		catch( Exception err )
		{
			log.e("DeezerComm::AddToLibraryForPlaylist() Error :" + err);
			throw err;
		} 
		finally 
		{
			if( out != null )
				out.close();
			if( sock != null )
				sock.close();
			nTimeout = 3000;
			log.print(String.format("DeezerComm::AddToLibraryForPlaylist() - end"));
		}
	}
	
	/* ----------------------------------------------------------------------------
	*
	*  Add To library 
	*
	*
	*  @param list SNP2_ITEM_LIST	-
	*
	------------------------------------------------------------------------------*/
	public void AddToLibrary(SNP2_ITEM_LIST list) throws Exception 
	{
		// Adds an item through the list-item hold command. The caller's list type is mapped to a
		// different byte before it is sent, and unmapped types throw.
		bIsStop = false;
		OutputStream out = null;
		Socket sock = null;
		CommandFormat.PacketFormat requestPacketFormat;
		try 
		{
			log.print(String.format("DeezerComm::AddToLibrary()"));
			pMain.m_Ret.clear();
			byte[] reqSndPacket;
			m_nCommPort = 57012;
			sock = new Socket();
			if(!pMain.bIsOffSite)
			{
				SocketAddress sockaddr = new InetSocketAddress(m_strSNP2Ip, m_nCommPort);
				sock.connect(sockaddr, 5000);
			}
			else
			{
				SocketAddress sockaddr = new InetSocketAddress(
						pMain.strOffSiteIP, pMain.nOffSitePort);
				sock.connect(sockaddr, 5000);
			}
			
			byte[] bCommand = CommandDefine.SNP_REQ_DEEZER_LIST_ITEM_HOLD;
			// The -1 start value is never sent, because every case assigns a value and the default
			// throws.
			byte btListType = -1;
			/* Argument Setting*/

			log.print("DeezerComm::AddToLibrary() list.btListType = " + list.btListType);	
			log.print("DeezerComm::AddToLibrary() list.strGetItemId = " + list.strGetItemId);	
			log.print("DeezerComm::AddToLibrary() list.strGetItemName = " + list.strGetItemName);	
			
			// map the list type onto the protocol's hold type
			switch(list.btListType)
			{
				// Mapping: list type 0 is sent as 2, type 1 as 0 and type 2 as 1.
				case 0:
					btListType = 0x02;
			    	break;
				case 1:
					btListType = 0x00;
			    	break;
				case 2:
					btListType = 0x01;
			    	break;
				// Types other than 0, 1 and 2 throw after the connect and before any write;
				// finally still closes the socket.
				default:
					throw new Exception("UnSupported Command Check Protocol Document!");
			}
			
			byte[] byTemp = CommandFormat.makeBytesForString(list.strGetItemId);
			byte[] byTemp2 = CommandFormat.makeBytesForString(list.strGetItemName);
			
			// Buffer: the mapped type byte, a fixed 1, then id and name.
			ByteBuffer buffer = ByteBuffer.allocate(byTemp.length+byTemp2.length+2);
			buffer.put(btListType);
			buffer.put((byte) 0x01); //default
			buffer.put(byTemp); //strGetItemId
			buffer.put(byTemp2); //strGetItemName
			buffer.flip();
				
			requestPacketFormat = new CommandFormat.PacketFormat(bCommand, buffer == null? null : buffer.array());
			reqSndPacket = CommandFormat.RespnsePacketFormat(requestPacketFormat);
			
			out = sock.getOutputStream();		
			if(!pMain.bIsOffSite)
				out.write(reqSndPacket);
			else
				out.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, reqSndPacket, reqSndPacket.length));
			out.flush();		
			
			requestPacketFormat = snp_Recv_packet(sock, null);				
			
			log.print("DeezerComm::AddToLibrary() parsing ");

			// Any reply other than an error id counts as success. Its arguments are neither
			// checked for null nor decoded.
			if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId))
			{
				getReturnError(requestPacketFormat.mArguments);
			}
			else
			{				
				bIsStop = false;
			}
		}
		catch(SocketTimeoutException e1)
		{
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		}
		catch( Exception err )
		{
			log.e("DeezerComm::AddToLibrary() Error :" + err);
			throw err;
		} 
		finally 
		{
			if( out != null )
				out.close();
			if( sock != null )
				sock.close();
			nTimeout = 3000;
			log.print(String.format("DeezerComm::AddToLibrary() - end"));
		}
	}
	
	/* ----------------------------------------------------------------------------
	*
	*   set library
	*
	*
	*  @param list SNP2_ITEM_LIST	-
	*
	------------------------------------------------------------------------------*/
	public void SetLibrary(SNP2_ITEM_LIST list) throws Exception 
	{
		// Sends a list-options command with the caller's list type unchanged, followed by the item
		// id and name. The reply is only checked for an error id.
		bIsStop = false;
		OutputStream out = null;
		Socket sock = null;
		CommandFormat.PacketFormat requestPacketFormat;
		try 
		{
			log.print(String.format("DeezerComm::SetLibrary()"));
			pMain.m_Ret.clear();
			byte[] reqSndPacket;
			m_nCommPort = 57012;
			sock = new Socket();
			if(!pMain.bIsOffSite)
			{
				SocketAddress sockaddr = new InetSocketAddress(m_strSNP2Ip, m_nCommPort);
				sock.connect(sockaddr, 5000);
			}
			else
			{
				SocketAddress sockaddr = new InetSocketAddress(
						pMain.strOffSiteIP, pMain.nOffSitePort);
				sock.connect(sockaddr, 5000);
			}
			
			byte[] bCommand = CommandDefine.SNP_REQ_DEEZER_LIST_OPTIONS;
			/* Argument Setting*/

			log.print("DeezerComm::SetLibrary() list.btListType = " + list.btListType);	
			log.print("DeezerComm::SetLibrary() list.strGetItemId = " + list.strGetItemId);	
			log.print("DeezerComm::SetLibrary() list.strGetItemName = " + list.strGetItemName);	
			
			// Unlike AddToLibrary, the list type is sent as it is, without mapping.
			byte btListType = list.btListType;
			byte[] byTemp = CommandFormat.makeBytesForString(list.strGetItemId);
			byte[] byTemp2 = CommandFormat.makeBytesForString(list.strGetItemName);
			
			ByteBuffer buffer = ByteBuffer.allocate(byTemp.length+byTemp2.length+2);
			buffer.put(btListType);
			buffer.put(byTemp); //strGetItemId
			buffer.put(byTemp2); //strGetItemName
			buffer.flip();
				
			requestPacketFormat = new CommandFormat.PacketFormat(bCommand, buffer == null? null : buffer.array());
			reqSndPacket = CommandFormat.RespnsePacketFormat(requestPacketFormat);
			
			out = sock.getOutputStream();		
			if(!pMain.bIsOffSite)
				out.write(reqSndPacket);
			else
				out.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, reqSndPacket, reqSndPacket.length));
			out.flush();		
			
			requestPacketFormat = snp_Recv_packet(sock, null);				
			
			log.print("DeezerComm::SetLibrary() parsing ");

			// There is no early return on an error; finally closes the connection and resets
			// nTimeout either way.
			if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId))
			{
				getReturnError(requestPacketFormat.mArguments);
			}
			else
			{				
				bIsStop = false;
			}
		}
		catch(SocketTimeoutException e1)
		{
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		}
		catch( Exception err )
		{
			log.e("DeezerComm::SetLibrary() Error :" + err);
			throw err;
		} 
		finally 
		{
			if( out != null )
				out.close();
			if( sock != null )
				sock.close();
			nTimeout = 3000;
			log.print(String.format("DeezerComm::SetLibrary() - end"));
		}
	}

	/* ----------------------------------------------------------------------------
	*
	*  Get Add To Playlist List Info
	*  @param list SNP2_ITEM_LIST	-
	*
	------------------------------------------------------------------------------*/
	public void GetAddToPlaylistListInfo(SNP2_ITEM_LIST list) throws Exception 
	{
		// Fetches a page of playlists that an item can be added to and decodes it with
		// parsingAddToPlaylistList.
		bIsStop = false;
		OutputStream out = null;
		Socket sock = null;
		CommandFormat.PacketFormat requestPacketFormat;
		try 
		{
			log.print(String.format("DeezerComm::GetAddToPlaylistListInfo()"));
			pMain.m_Ret.clear();
			byte[] reqSndPacket;
			m_nCommPort = 57012;
			sock = new Socket();
			if(!pMain.bIsOffSite)
			{
				SocketAddress sockaddr = new InetSocketAddress(m_strSNP2Ip, m_nCommPort);
				sock.connect(sockaddr, 5000);
			}
			else
			{
				SocketAddress sockaddr = new InetSocketAddress(
						pMain.strOffSiteIP, pMain.nOffSitePort);
				sock.connect(sockaddr, 5000);
			}
			if(list.nSelectType == 1) //goback mode.
			{
				list.setGobackData();
			}
			log.print("DeezerComm::GetAddToPlaylistListInfo() list.btListType = " + list.btListType);			
			log.print("DeezerComm::GetAddToPlaylistListInfo() list.strGetItemId = " + list.strGetItemId);	
			log.print("DeezerComm::GetAddToPlaylistListInfo() list.strGetItemName = " + list.strGetItemName);	
			
			byte[] byActionCode = CommandDefine.SNP_REQ_DEEZER_ADD_ITEM_PLAYLIST_LIST;
			byte[] byTemp = CommandFormat.makeBytesForString(list.strGetItemId);
			byte[] byTemp2 = CommandFormat.makeBytesForString(list.strGetItemName);
			
			// 4 + 1 + 4 counts the type byte and the two paging integers. The puts below write
			// them in the order type, start, count, before the id and name.
			ByteBuffer buffer = ByteBuffer.allocate(byTemp.length + byTemp2.length + 4 + 1 + 4);
			buffer.put(list.btListType);
			buffer.put(CommandFormat.makeBytesForInt(list.nStartIndex, 4));
			buffer.put(CommandFormat.makeBytesForInt(list.nListGetCount, 4));
			buffer.put(byTemp); //strGetItemId
			buffer.put(byTemp2); // strGetItemName
			buffer.flip();
				
			requestPacketFormat = new CommandFormat.PacketFormat(byActionCode, buffer == null? null : buffer.array());
			reqSndPacket = CommandFormat.RespnsePacketFormat(requestPacketFormat);			
			
			out = sock.getOutputStream();		
			if(!pMain.bIsOffSite)
				out.write(reqSndPacket);
			else
				out.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, reqSndPacket, reqSndPacket.length));
			out.flush();		
			
			requestPacketFormat = snp_Recv_packet(sock, null);				
			
			log.print("DeezerComm::GetAddToPlaylistListInfo() check ");

			// An error reply goes to getReturnError without an early return, so list keeps its
			// rows and finally still publishes it.
			if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId))
			{
				getReturnError(requestPacketFormat.mArguments);
			}
			else
			{
				if( requestPacketFormat.mArguments == null )
					throw new Exception("requestPacketFormat.mArguments == null");
				
				byte[] arguments = requestPacketFormat.mArguments;
				
				if( arguments == null )
					throw new Exception("arguments == null");
				
				log.print("DeezerComm::GetAddToPlaylistListInfo() parsing ");
				// Rows are decoded only for a non-error reply that carries arguments.
				parsingAddToPlaylistList(arguments, list);
				bIsStop = false;
			}
		}
		catch(SocketTimeoutException e1)
		{
			// Both catch blocks print the stack trace before rethrowing. The timeout path replaces
			// the exception with one that carries a user-facing message.
			e1.printStackTrace();	
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		}
		catch( Exception err )
		{
			err.printStackTrace();
			log.e("DeezerComm::GetAddToPlaylistListInfo() Error :" + err);
			throw err;
		} 
		finally 
		{
			if( out != null )
				out.close();
			if( sock != null )
				sock.close();
			nTimeout = 3000;
			SetSearchResult(list, "Napster");
			log.print(String.format("DeezerComm::GetAddToPlaylistListInfo() - end"));
		}
	}

    /**
     * Reads the 17-byte paging header including the list type, then a parent id, then nListCount
     * playlist rows, appending each one to list.rows.
     */
    private void parsingAddToPlaylistList(byte[] arguments, SNP2_ITEM_LIST list)
    {
        int offset = 0;
        list.nListTotalCount = CommandFormat.makeIntForBytes(arguments, offset, 4);
        offset += 4;

        list.nListCount = CommandFormat.makeIntForBytes(arguments, offset, 4);
        offset += 4;

        list.nStartIndex = CommandFormat.makeIntForBytes(arguments, offset, 4);
        offset += 4;

        list.nListGetCount = CommandFormat.makeIntForBytes(arguments, offset, 4);
        offset += 4;

        list.btListType = arguments[offset];
        offset++;

        // The parent id comes from the reply, while the parent name is copied from
        // list.strGetItemName rather than from the reply.
        CommandFormat.ReturnString retStr = CommandFormat.makeStringForBytes(arguments, offset);
        list.strParentItemId = retStr.mReturnString;
        offset += retStr.mReturnStringBytesLength;

        list.strParentItemName = list.strGetItemName;

        // get items data
        for (int i = 0; i < list.nListCount; i++) {
            SNP2_ITEM row = new SNP2_ITEM();

            // Each row opens with an artwork flag, and only value 1 is followed by a URL string.
            row.btArtworkType = arguments[offset];
            offset++;

            if (row.btArtworkType == 1) {
                retStr = CommandFormat.makeStringForBytes(arguments, offset);
                row.strURL = retStr.mReturnString;
                offset += retStr.mReturnStringBytesLength;
            } else {
                row.strURL = "";
            }

            retStr = CommandFormat.makeStringForBytes(arguments, offset);
            row.strItemId = retStr.mReturnString;
            offset += retStr.mReturnStringBytesLength;

            retStr = CommandFormat.makeStringForBytes(arguments, offset);
            row.strItemName = retStr.mReturnString;
            offset += retStr.mReturnStringBytesLength;

            // After id and name, each row carries a 4-byte track count and a creator string, and
            // both are used only in the subtitle.
            int tracks = CommandFormat.makeIntForBytes(arguments, offset, 4);
            offset += 4;

            retStr = CommandFormat.makeStringForBytes(arguments, offset);
            String creator = retStr.mReturnString;
            offset += retStr.mReturnStringBytesLength;

            // subtitle - [# of tracks] [Creator]
            row.strParentItemName = String.format("%d Tracks - %s", tracks, creator);

            // With 12 tracks and creator X the subtitle reads "12 Tracks - X". nNo follows the
            // reply's start index.
            row.nNo = list.nStartIndex + i;
            list.rows.add(row);

            log.print(String.format("%d, Item Id : [%s], [%s]", row.nNo, row.strItemId, row.strItemName));
        }
    }

    /*
     *	Add To Playlist
     */
    public void AddToPlaylist(SNP2_ITEM_LIST _list, byte _btItemType) throws Exception {

        // Adds an item to a playlist. Item type 0x00 sends the item id only; 0x01 also sends the
        // list type and the parent playlist's id and name.
        bIsStop = false;
        Socket socket = null;
        OutputStream writer = null;

		try {
            log.print("DeezerComm::AddToPlaylist()");
            pMain.m_Ret.clear();

            m_nCommPort = 57012;
            socket = new Socket();
            if(!pMain.bIsOffSite)
                socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
            else
                socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);

            byte[] id = CommandDefine.SNP_REQ_DEEZER_ADD_ITEM_PLAYLIST_LIST_ITEM_SELECT;
            byte[] arguments = null;
            ByteBuffer command = null;

            log.print("DeezerComm::AddToPlaylist() btItemType = "  +_btItemType);
            log.print("DeezerComm::AddToPlaylist() list.btListType = "  +_list.btListType);
            log.print("DeezerComm::AddToPlaylist() list.strGetItemId = "  +_list.strGetItemId);
            log.print("DeezerComm::AddToPlaylist() list.strParentItemId = " +_list.strParentItemId);
            log.print("DeezerComm::AddToPlaylist() list.strParentItemName = " +_list.strParentItemName);

            switch (_btItemType)
            {
                // Type 0x00: the type byte and the item id.
                case 0x00:
                    byte[] itemIdBytes = CommandFormat.makeBytesForString(_list.strGetItemId);
                    command = ByteBuffer.allocate(1 + itemIdBytes.length);
                    command.put(_btItemType);
                    command.put(itemIdBytes);
                    break;

                // Type 0x01: type byte, item id, list type byte, parent id, parent name.
                // itemIdBytes is declared in the previous case and reused here, which Java allows
                // because all case labels share one block.
                case 0x01:
                    itemIdBytes = CommandFormat.makeBytesForString(_list.strGetItemId);
                    byte[] parentIdBytes = CommandFormat.makeBytesForString(_list.strParentItemId);
                    byte[] parentNameBytes = CommandFormat.makeBytesForString(_list.strParentItemName);

                    command = ByteBuffer.allocate(1 + itemIdBytes.length + 1 + parentIdBytes.length + parentNameBytes.length);
                    command.put(_btItemType);
                    command.put(itemIdBytes);
                    command.put(_list.btListType);
                    command.put(parentIdBytes);
                    command.put(parentNameBytes);
                    break;
            }

            // After flip the limit equals the bytes written, and get copies exactly that many into
            // a new array. The other methods instead pass the backing array from array().
            command.flip();
            arguments = new byte[command.limit()];
            command.get(arguments);

            CommandFormat.PacketFormat requestPacketFormat = new CommandFormat.PacketFormat(id, arguments);
            byte[] requestMsg = CommandFormat.RespnsePacketFormat(requestPacketFormat);

            writer = socket.getOutputStream();

            if(!pMain.bIsOffSite)
                writer.write(requestMsg);
            else
                writer.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, requestMsg, requestMsg.length));

            writer.flush();

            requestPacketFormat = snp_Recv_packet(socket, null);

            log.print("DeezerComm::AddToPlaylist() parsing ");

            // An error id goes to getReturnError. Any other reply counts as success, and only a
            // create-new-playlist reply is decoded.
            if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId)) {
                getReturnError(requestPacketFormat.mArguments);
            } else {
                // That reply's first string replaces _list.strGetItemId, so the caller sees the id
                // it carries. The second string is read but not kept.
                if (Arrays.equals(requestPacketFormat.mId, CommandDefine.SNP_RES_DEEZER_CREATE_NEW_PLAYLIST)) {

                    if(requestPacketFormat.mArguments == null) throw new Exception("requestPacketFormat.mArguments == null");
                    arguments = requestPacketFormat.mArguments;
                    if(arguments == null) throw new Exception("arguments == null");

                    int offset = 0;

                    CommandFormat.ReturnString retStr = CommandFormat.makeStringForBytes(arguments, offset);
                    _list.strGetItemId = retStr.mReturnString;
                    offset += retStr.mReturnStringBytesLength;

                    retStr = CommandFormat.makeStringForBytes(arguments, offset);

                }
                bIsStop = false;
            }

        } catch (SocketTimeoutException e) {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");

        } catch (Exception e) {
            log.e("DeezerComm::AddToPlaylist() Error :" + e);
            throw e;

        } finally {
            // Locals are set to null after closing, and nTimeout is reset as in the other methods.
            if (writer != null) {
                writer.close();
                writer = null;
            }

            if (socket != null) {
                socket.close();
                socket = null;
            }

            nTimeout = 3000;
            log.print(String.format("DeezerComm::AddToPlaylist() - end"));
        }
    }


    /**
     * Fetches one page of tracks in a playlist. The request puts the playlist id before the paging
     * integers, and the reply has playlist header fields before the list type.
     */
    public void GetTracksOfPlaylistListInfo(SNP2_ITEM_LIST _list) throws Exception {
        bIsStop = false;
        Socket socket = null;
        OutputStream writer = null;

		try {
        	log.print(String.format("DeezerComm::GetTracksOfPlaylistListInfo()"));
        	pMain.m_Ret.clear(); 

            m_nCommPort = 57012;
            socket = new Socket();
            if(!pMain.bIsOffSite)
            	socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
            else
            	socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);


            if (_list.nSelectType == 1) {
                _list.setGobackData();
            }

            log.print("DeezerComm::GetTracksOfPlaylistListInfo() list.strGetItemId = " + _list.strGetItemId);
            log.print("DeezerComm::GetTracksOfPlaylistListInfo() list.nStartIndex = " + _list.nStartIndex);
            log.print("DeezerComm::GetTracksOfPlaylistListInfo() list.nListGetCount = " + _list.nListGetCount);

            byte[] id = CommandDefine.SNP_REQ_DEEZER_TRACKS_OF_PLAYLIST_LIST;

            byte[] itemIdBytes = CommandFormat.makeBytesForString(_list.strGetItemId);

            // Buffer: the encoded id first, then start index and count, 8 bytes after the string.
            ByteBuffer command = ByteBuffer.allocate(8 + itemIdBytes.length);
            command.put(itemIdBytes);
            command.put(CommandFormat.makeBytesForInt(_list.nStartIndex,4));
            command.put(CommandFormat.makeBytesForInt(_list.nListGetCount,4));
            command.flip();

            // get copies the limit's worth of bytes into a new array, which becomes the packet
            // arguments.
            byte[] arguments = new byte[command.limit()];
            command.get(arguments);

            CommandFormat.PacketFormat requestPacketFormat = new CommandFormat.PacketFormat(id, arguments);
            byte[] requestMsg = CommandFormat.RespnsePacketFormat(requestPacketFormat);			

            writer = socket.getOutputStream();

            if(!pMain.bIsOffSite)
            	writer.write(requestMsg);
            else
            	writer.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, requestMsg, requestMsg.length));

            writer.flush();

            requestPacketFormat = snp_Recv_packet(socket, null);

            log.print("DeezerComm::GetTracksOfPlaylistListInfo() check ");

            if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId)) {
            	getReturnError(requestPacketFormat.mArguments);
            }
            else{
            	if (requestPacketFormat.mArguments == null) throw new Exception("requestPacketFormat.mArguments == null");
            	arguments = requestPacketFormat.mArguments;
            	if (arguments == null) throw new Exception("arguments == null");

                log.print("DeezerComm::GetTracksOfPlaylistListInfo() parsing ");

                int offset = 0;
                // This reply's 16-byte paging header has no list-type byte; that byte comes after
                // the playlist header strings.
                _list.nListTotalCount = CommandFormat.makeIntForBytes(arguments, offset, 4);
                offset += 4;

                _list.nListCount = CommandFormat.makeIntForBytes(arguments, offset, 4);
                offset += 4;

                _list.nStartIndex = CommandFormat.makeIntForBytes(arguments, offset, 4);
                offset += 4;

                _list.nListGetCount = CommandFormat.makeIntForBytes(arguments, offset, 4);
                log.print(String.format("list.nListGetCount = %d", _list.nListGetCount));
                offset += 4;

                // The artwork flag is widened to int, and only 1 means a URL string follows.
                int temp = (int) arguments[offset];
                offset++;
                if (temp == 1) {
                    CommandFormat.ReturnString retStr = CommandFormat.makeStringForBytes(arguments, offset);
                    _list.strArtworkURL = retStr.mReturnString;
                    offset += retStr.mReturnStringBytesLength;
                } else {
                    _list.strArtworkURL = "";
                }
                log.print("Playlist URL = " + _list.strArtworkURL);

                // Playlist id, playlist name, creator id and creator name follow in that order and
                // are stored on the list itself.
                CommandFormat.ReturnString retStr = CommandFormat.makeStringForBytes(arguments, offset);
                _list.strPlaylistId = retStr.mReturnString;
                offset += retStr.mReturnStringBytesLength;

                retStr = CommandFormat.makeStringForBytes(arguments, offset);
                _list.strPlaylistName = retStr.mReturnString;
                offset += retStr.mReturnStringBytesLength;

                retStr = CommandFormat.makeStringForBytes(arguments, offset);
                _list.strCreatorId = retStr.mReturnString;
                offset += retStr.mReturnStringBytesLength;

                retStr = CommandFormat.makeStringForBytes(arguments, offset);
                _list.strCreatorName = retStr.mReturnString;
                offset += retStr.mReturnStringBytesLength;

                // The list type sits after the four header strings here, unlike the replies that
                // carry it at offset 16.
                _list.btListType = arguments[offset];
                offset++;

                /**	Get Items Data	**/
                for (int i = 0; i < _list.nListCount; i++) {
                    SNP2_ITEM row = new SNP2_ITEM();

                    row.btArtworkType = arguments[offset];
                    offset++;

                    if (row.btArtworkType == 1) {
                        retStr = CommandFormat.makeStringForBytes(arguments, offset);
                        row.strURL = retStr.mReturnString;
                        offset += retStr.mReturnStringBytesLength;
                    } else
                        row.strURL = "";

                    // Track ids must be decimal integers for the parseInt check below. A negative
                    // id clears the URL that was already read.
                    retStr = CommandFormat.makeStringForBytes(arguments, offset);
                    row.strItemId = retStr.mReturnString;
                    offset += retStr.mReturnStringBytesLength;

                    // if id < 0, do not load artwork
                    if (Integer.parseInt(row.strItemId) < 0) row.strURL = "";

                    retStr = CommandFormat.makeStringForBytes(arguments, offset);
                    row.strItemName = retStr.mReturnString;
                    offset += retStr.mReturnStringBytesLength;

                    retStr = CommandFormat.makeStringForBytes(arguments, offset);
                    row.strParentItemId = retStr.mReturnString;
                    offset += retStr.mReturnStringBytesLength;

                    retStr = CommandFormat.makeStringForBytes(arguments, offset);
                    row.strParentItemName = retStr.mReturnString;
                    offset += retStr.mReturnStringBytesLength;

                    // The readable byte closes each track row and is stored as received.
                    row.btIsReadable = arguments[offset];
                    offset++;

                    // Row numbers continue from the reply's start index, so appended pages keep a
                    // running count.
                    row.nNo = _list.nStartIndex + i;
                    _list.rows.add(row);

                    log.print(String.format("%d, Item Id : [%s], [%s][%s]", row.nNo, row.strItemId, row.strItemName, row.strParentItemName));
                }

                bIsStop = false;
            }

        } catch(SocketTimeoutException e) {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        } catch(Exception e) {
            log.e("DeezerComm::GetTracksOfPlaylistListInfo() Error :" + e);
            throw e;
        } finally {
            if(writer != null) {
                writer.close();
                writer = null;
            }

            if(socket != null) {
                socket.close();
                socket = null;
            }

            nTimeout = 3000;
            // The list is published from finally whether the reply was decoded, was an error, or
            // the call failed.
            SetSearchResult(_list, "Deezer");
            log.print(String.format("DeezerComm::GetTracksOfPlaylistListInfo() - end"));
		}
	}

	/**
	 * Sends list type, item id and item name under the add-to-favorites command. A non-error reply
	 * must carry arguments, but they are not decoded.
	 */
	public void AddToFavorites(SNP2_ITEM_LIST list) throws Exception
	{
		bIsStop = false ;
		OutputStream  oSs = null;
		Socket socket = null;
        try 
        {
        	log.print("DeezerComm::AddToFavorites()");
        	pMain.m_Ret.clear();
        	
			m_nCommPort = 57012;
			socket = new Socket();
			if (!pMain.bIsOffSite)
				socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			else
				socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
            
			byte[] id = CommandDefine.SNP_REQ_DEEZER_ADD_TO_FAVORITES;
			
			log.print("DeezerComm::AddToFavorites() list.btListType = " + list.btListType);
			log.print("DeezerComm::AddToFavorites() list.strGetItemId = " + list.strGetItemId);
			log.print("DeezerComm::AddToFavorites() list.strGetItemName = " + list.strGetItemName);
			
			byte[] itemIdBytes = CommandFormat.makeBytesForString(list.strGetItemId);
			byte[] itemNameBytes = CommandFormat.makeBytesForString(list.strGetItemName);
			
			// 1 for the type byte plus both encoded strings.
			ByteBuffer completedPacket = ByteBuffer.allocate(1 + itemIdBytes.length + itemNameBytes.length);
			
			completedPacket.put(list.btListType);
			completedPacket.put(itemIdBytes);
			completedPacket.put(itemNameBytes);
			
			completedPacket.flip();

			CommandFormat.PacketFormat requestPacketFormat;
        	requestPacketFormat = new CommandFormat.PacketFormat(id, completedPacket.array());
        	byte[] bbuf = CommandFormat.RespnsePacketFormat(requestPacketFormat);
			
        	oSs = socket.getOutputStream();

        	if (!pMain.bIsOffSite)
				oSs.write(bbuf);
			else
				oSs.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, bbuf, bbuf.length));
			oSs.flush();

			CommandFormat.PacketFormat receivePacketFormat = snp_Recv_packet(socket, null);
			log.print("DeezerComm::PlayTrackHold() parsing ");

			// An error reply goes to getReturnError without an early return, and finally still
			// runs.
			if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, receivePacketFormat.mId))
			{
				getReturnError(receivePacketFormat.mArguments);
			}
			else
			{
				if(receivePacketFormat.mArguments == null)
                    throw new Exception("requestPacketFormat.mArguments == null");
				
				byte[] arg = receivePacketFormat.mArguments;
				if(arg == null)
	                throw new Exception("arguments == null");
				
				bIsStop = false;
			}
        } 
        catch (SocketTimeoutException e) 
        {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        } 
        catch (Exception e) 
        {
        	log.e("DeezerComm::AddToFavorites() Error :" + e);
			throw e;
        } 
        finally
        {
        	if (oSs != null)
        		oSs.close();
			if (socket != null)
				socket.close();
			nTimeout = 3000;
			log.print(String.format("DeezerComm::AddToFavorites() - end"));
        }
	}
	
	/**
	 * Starts the flow for a user and hands the decoded track to trackInfo. Only a creator id is
	 * sent.
	 */
	public void PlayStartFlow(SNP2_ITEM_LIST list, SNP2_TRACK_INFO trackInfo) throws Exception
	{
		bIsStop = false ;
		OutputStream  oSs = null;
		Socket socket = null;
        try 
        {
        	log.print("DeezerComm::PlayStartFlow()");
        	pMain.m_Ret.clear();
        	
			m_nCommPort = 57012;
			socket = new Socket();
			if (!pMain.bIsOffSite)
				socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			else
				socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
            
			byte[] id = CommandDefine.SNP_REQ_DEEZER_START_FLOW_SELECT;
			
			log.print("DeezerComm::PlayStartFlow() strUserId = " + list.strCreatorId);
			// The creator id is encoded first and then replaced by the encoded "-1" when the list
			// is not for another user, so only another user's flow sends a real id.
			byte[] c = CommandFormat.makeBytesForString(list.strCreatorId);
			if (!list.bIsAnotherUser)
				c = CommandFormat.makeBytesForString("-1");
			
			// The buffer holds the one encoded string and nothing else.
			ByteBuffer completedPacket = ByteBuffer.allocate(c.length);
			completedPacket.put(c);
			
			completedPacket.flip();

			CommandFormat.PacketFormat requestPacketFormat;
        	requestPacketFormat = new CommandFormat.PacketFormat(id, completedPacket.array());
        	byte[] bbuf = CommandFormat.RespnsePacketFormat(requestPacketFormat);
			
        	oSs = socket.getOutputStream();

        	if (!pMain.bIsOffSite)
				oSs.write(bbuf);
			else
				oSs.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, bbuf, bbuf.length));
			oSs.flush();

			CommandFormat.PacketFormat receivePacketFormat = snp_Recv_packet(socket, null);
			log.print("DeezerComm::PlayStartFlow() parsing ");

			if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, receivePacketFormat.mId))
			{
				getReturnError(receivePacketFormat.mArguments);
			}
			else
			{
				if(receivePacketFormat.mArguments == null)
                    throw new Exception("requestPacketFormat.mArguments == null");
				byte[] arguments = receivePacketFormat.mArguments;
				if(arguments == null)
	                throw new Exception("arguments == null");
				
				ByteBuffer objBuffer = ByteBuffer.allocate(arguments.length + 1);
				// Byte.parseByte("7") is the value 7, the same leading byte the other play methods
				// write as (byte) 7.
				objBuffer.put(Byte.parseByte("7"));
				objBuffer.put(arguments);
				objBuffer.flip();

				// trackInfo receives the decoded flow track only through Copy.
				SNP2_TRACK_INFO info = new SNP2_TRACK_INFO(objBuffer.array());
				info.Copy(trackInfo);
				
				bIsStop = false;
			}
        } 
        catch (SocketTimeoutException e) 
        {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        } 
        catch (Exception e) 
        {
        	log.e("DeezerComm::PlayStartFlow() Error :" + e);
			throw e;
        } 
        finally
        {
        	if (oSs != null)
        		oSs.close();
			if (socket != null)
				socket.close();
			nTimeout = 3000;
			log.print(String.format("DeezerComm::PlayStartFlow() - end"));
        }
	}
	
	/**
	 * Fetches a page of mixed items. Each item carries its own type byte, and the item layout
	 * follows that byte rather than a list type.
	 */
	public void GetHearThisListInfo(SNP2_ITEM_LIST list) throws Exception
	{
		bIsStop = false ;
		OutputStream  oSs = null;
		Socket socket = null;
        try 
        {
        	log.print(String.format("DeezerComm::GetHearThisListInfo()"));
        	pMain.m_Ret.clear();
        	
			m_nCommPort = 57012;
			socket = new Socket();
			if (!pMain.bIsOffSite)
				socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			else
				socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
            
			if (list.nSelectType == 1)
				list.setGobackData();
			
			log.print("DeezerComm::GetHearThisListInfo() list.nStartIndex = " + list.nStartIndex);
			log.print("DeezerComm::GetHearThisListInfo() list.nListGetCount = " + list.nListGetCount);
			
			// Arguments: start index (4 bytes), number of items to get (4 bytes)
			byte[] id = CommandDefine.SNP_REQ_DEEZER_HEAR_THIS_LIST;
			ByteBuffer completedPacket = ByteBuffer.allocate(8);
			completedPacket.put(CommandFormat.makeBytesForInt(list.nStartIndex, 4));
			completedPacket.put(CommandFormat.makeBytesForInt(list.nListGetCount, 4));
			
			completedPacket.flip();

			CommandFormat.PacketFormat requestPacketFormat;
        	requestPacketFormat = new CommandFormat.PacketFormat(id, completedPacket.array());
        	byte[] bbuf = CommandFormat.RespnsePacketFormat(requestPacketFormat);
			
        	oSs = socket.getOutputStream();

        	if (!pMain.bIsOffSite)
				oSs.write(bbuf);
			else
				oSs.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, bbuf, bbuf.length));
			oSs.flush();

			CommandFormat.PacketFormat receivePacketFormat = snp_Recv_packet(socket, null);
			log.print("DeezerComm::GetHearThisListInfo() check ");

			if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, receivePacketFormat.mId))
			{
				getReturnError(receivePacketFormat.mArguments);
			}
			else
			{
				if(receivePacketFormat.mArguments == null)
                    throw new Exception("requestPacketFormat.mArguments == null");
				byte[] arguments = receivePacketFormat.mArguments;
				if(arguments == null)
	                throw new Exception("arguments == null");
				
				log.print("DeezerComm::GetHearThisListInfo() parsing ");
				int nOffset = 0;;
				// This reply's header is four integers at offsets 0, 4, 8 and 12 with no list-type
				// byte, so item data starts at 16.
				list.nListTotalCount = CommandFormat.makeIntForBytes(arguments, 0, 4);	//nTotalCount
				list.nListCount = CommandFormat.makeIntForBytes(arguments, 4, 4);	//nCount
				list.nStartIndex = CommandFormat.makeIntForBytes(arguments, 8, 4);
				list.nListGetCount = CommandFormat.makeIntForBytes(arguments, 12, 4);
					
				log.print(String.format("list.nListGetCount = %d", list.nListGetCount));

				nOffset = 16;
				for(int i=0; i<list.nListCount ;i++)
				{
					SNP2_ITEM item = new SNP2_ITEM();
					
					// Each item opens with its item type and then its artwork flag.
					item.btItemType			= arguments[nOffset++];
					item.btArtworkType		= arguments[nOffset++];
					
					// 앨범아트 URL 이 있을경우 복사.
					if (item.btArtworkType == 0x01)
					{
						CommandFormat.ReturnString ret = CommandFormat.makeStringForBytes(arguments, nOffset);
						item.strURL = ret.mReturnString;
						nOffset += ret.mReturnStringBytesLength;
					}
					else
						item.strURL = "";
					
					// Type 0 tracks: id, name, parent name, readable byte. Types 1 and 2: id,
					// name, parent name. Type 3: id and name with a fixed parent label. Other
					// types read nothing past the artwork.
					switch(item.btItemType)
					{
						// case 0 : .. Track ..
						case 0x00:
							{
								CommandFormat.ReturnString ret = CommandFormat.makeStringForBytes(arguments, nOffset);
								item.strItemId = ret.mReturnString;
								nOffset += ret.mReturnStringBytesLength;
								// Track ids go through Integer.parseInt. A negative id clears the
								// URL, and a non-numeric id aborts the parse.
								if (Integer.parseInt(item.strItemId) < 0)
									item.strURL = "";

								ret = CommandFormat.makeStringForBytes(arguments, nOffset);
								item.strItemName =  ret.mReturnString;
								nOffset += ret.mReturnStringBytesLength;
								
								ret = CommandFormat.makeStringForBytes(arguments, nOffset);
								item.strParentItemName = ret.mReturnString;
								nOffset += ret.mReturnStringBytesLength;
								
								// The parent name gets a fixed suffix ending in the word for the
								// item kind, here Track, so the row's subtitle shows what the item
								// is.
								item.strParentItemName += " ??" + "Track";

								item.btIsReadable = arguments[nOffset++];
							}
							break;
							
						// case 1 : - Album -
						case 0x01:
							{
								CommandFormat.ReturnString ret = CommandFormat.makeStringForBytes(arguments, nOffset);
								item.strItemId = ret.mReturnString;
								nOffset += ret.mReturnStringBytesLength;
								
								ret = CommandFormat.makeStringForBytes(arguments, nOffset);
								item.strItemName =  ret.mReturnString;
								nOffset += ret.mReturnStringBytesLength;
								
								ret = CommandFormat.makeStringForBytes(arguments, nOffset);
								item.strParentItemName = ret.mReturnString;
								nOffset += ret.mReturnStringBytesLength;
								
								// Album rows get the same fixed suffix, ending in Album.
								item.strParentItemName += " ??" + "Album";
							}
							break;
							
						// case 2 : - Playlist -
						case 0x02:
							{
								CommandFormat.ReturnString ret = CommandFormat.makeStringForBytes(arguments, nOffset);
								item.strItemId = ret.mReturnString;
								nOffset += ret.mReturnStringBytesLength;
								
								ret = CommandFormat.makeStringForBytes(arguments, nOffset);
								item.strItemName =  ret.mReturnString;
								nOffset += ret.mReturnStringBytesLength;
								
								ret = CommandFormat.makeStringForBytes(arguments, nOffset);
								item.strParentItemName = ret.mReturnString;
								nOffset += ret.mReturnStringBytesLength;
								
								// Playlist rows get the same fixed suffix, ending in Playlist.
								item.strParentItemName += " ??" + "Playlist";
							}
							break;
							
						// case 3 : - Radio -
						case 0x03:
							{
								CommandFormat.ReturnString ret = CommandFormat.makeStringForBytes(arguments, nOffset);
								item.strItemId = ret.mReturnString;
								nOffset += ret.mReturnStringBytesLength;
								
								ret = CommandFormat.makeStringForBytes(arguments, nOffset);
								item.strItemName =  ret.mReturnString;
								nOffset += ret.mReturnStringBytesLength;
								// Radio rows carry no parent name in the reply, so a fixed label
								// is used instead.
								item.strParentItemName =  "Radio Station";
							}
							break;
					}
					
					// nNo follows the reply's start index, the same for every item type.
					item.nNo = list.nStartIndex + i;
					list.rows.add(item);

					log.print(String.format("%d, Item Id : [%s], [%s][%s]", item.nNo, item.strItemId, item.strItemName, item.strParentItemName));
				}
				
				bIsStop = false;
			}
        } 
        catch (SocketTimeoutException e) 
        {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        } 
        catch (Exception e) 
        {
        	log.e("DeezerComm::GetHearThisListInfo() Error :" + e);
			throw e;
        } 
        finally
        {
        	if (oSs != null)
        		oSs.close();
			if (socket != null)
				socket.close();
			nTimeout = 3000;
			// finally publishes list even when parsing failed partway through.
			SetSearchResult(list, "Deezer");
			log.print(String.format("DeezerComm::GetHearThisListInfo() - end"));
        }
	}
	
	
	/**
	 * HEAR THIS 리스트 아이템 재생
	 * 
	 * @param list
	 * @param track
	 * @throws Exception
	 */	
	public void PlayHearThis(SNP2_ITEM_LIST list, SNP2_TRACK_INFO track) throws Exception
	{		
		// Plays an item from that mixed list. List types 0, 1 and 3 send id and name after the
		// type byte; type 2 sends only the id.
		bIsStop = false;

		Socket sock = null;
		OutputStream os = null;

		try 
		{
			log.print(String.format("DeezerComm::PlayHearThis()"));
			pMain.m_Ret.clear();
			
			m_nCommPort = 57012;

			byte[] byRecvBuf = null;
			sock = new Socket();
        	
			if(pMain.bIsOffSite == false)		// 지역 > 최초 접속
			{
				sock.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			}
			else								// 타 지역 > 오프 사이트
			{
				sock.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
			}
			
			log.print("DeezerComm::PlayHearThis() list.btListType = " + list.btListType);
			log.print("DeezerComm::PlayHearThis() list.strGetItemId = " + list.strGetItemId);
			log.print("DeezerComm::PlayHearThis() list.strGetItemName = " + list.strGetItemName);

			byte[] m_Command = CommandDefine.SNP_REQ_DEEZER_HEAR_THIS_LIST_ITEM_SELECT;

			ByteBuffer bb = null;
			final byte[] byItemId = CommandFormat.makeBytesForString(list.strGetItemId);
			final byte[] byItemName = CommandFormat.makeBytesForString(list.strGetItemName);

			// Each case writes back into list.btListType the value it already holds before putting
			// it into the buffer.
			switch (list.btListType) 
			{
				case 0:
				{
					list.btListType = 0;
					
					bb = ByteBuffer.allocate(1 + byItemId.length + byItemName.length);
					bb.put(list.btListType);
					bb.put(byItemId);
					bb.put(byItemName);
					
					break;
				}
				case 1:
				{
					list.btListType = 1;
					
					bb = ByteBuffer.allocate(1 + byItemId.length + byItemName.length);
					bb.put(list.btListType);
					bb.put(byItemId);
					bb.put(byItemName);
					
					break;
				}
				case 2:
				{
					list.btListType = 2;
					
					// Type 2 leaves out the name, so its buffer is 1 plus the encoded id.
					bb = ByteBuffer.allocate(1 + byItemId.length);
					bb.put(list.btListType);
					bb.put(byItemId);
					
					break;
				}
				case 3:
				{
					list.btListType = 3;
					
					bb = ByteBuffer.allocate(1 + byItemId.length + byItemName.length);
					bb.put(list.btListType);
					bb.put(byItemId);
					bb.put(byItemName);
					
					break;
				}
				default:
					break;
			}
			
			((Buffer) bb).flip();
			// The flip just above goes through a Buffer cast. From Java 9, ByteBuffer overrides
			// flip with a ByteBuffer return type, and calling it through Buffer keeps code built
			// on newer JDKs linkable on older runtimes.
			final byte[] arguments = bb == null ? null : bb.array();

			CommandFormat.PacketFormat requestPacketFormat = new CommandFormat.PacketFormat(m_Command, arguments);

			byte[] command = CommandFormat.RespnsePacketFormat(requestPacketFormat);

			os = sock.getOutputStream();

			if(pMain.bIsOffSite == false)		// 지역 > 최초 접속
			{
				os.write(command);
			}
			else								// 타 지역 > 오프 사이트
			{
				byte[] byWriteBuf = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, command, command.length);
				os.write(byWriteBuf);
			}
			
			os.flush();
			
			requestPacketFormat = snp_Recv_packet(sock, null);

			log.print("DeezerComm::PlayHearThis() check ");
			
			// An error reply goes to getReturnError, and track is then left untouched.
			if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId)) 
			{
				getReturnError(requestPacketFormat.mArguments);
			}
			else
			{
				if (requestPacketFormat.mArguments == null) 
				{
					throw new Exception("requestPacketFormat.mArguments == null");
				}
	
				final byte[] arguments2 = requestPacketFormat.mArguments;
				if (arguments2 == null) 
				{
					throw new Exception("arguments == null");
				}

				log.print("DeezerComm::PlayHearThis() parsing ");
				
				// One extra byte in front of the reply arguments holds the leading value 7 before
				// decoding.
				ByteBuffer bb2 = ByteBuffer.allocate(arguments2.length + 1);
				bb2.put((byte) 7);
				bb2.put(arguments2);
				((Buffer) bb2).flip();

				// The caller's track receives the decoded result only through Copy.
				SNP2_TRACK_INFO temp = new SNP2_TRACK_INFO(bb2.array());
				temp.Copy(track);
								
				bIsStop = false;
			}
		} 
		catch(SocketTimeoutException e) 
		{
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		}
		catch(Exception e)
		{
			log.e("DeezerComm::PlayHearThis() Error :" + e);
			throw e;
		}
		finally
		{
			// Stream and socket are closed on every path.
			if(os != null)
				os.close();

			if(sock != null)
				sock.close();
			
			nTimeout = 3000;

			log.print(String.format("DeezerComm::PlayHearThis() - end"));
		}
	}

	
	/**
	 * Explore 탑 리스트 정보 얻기 (Deezer > Explore)
	 * 
	 * @param list
	 * @throws Exception
	 */
	public void GetExploreTopListInfo(SNP2_ITEM_LIST list) throws Exception 
	{
		// Builds a two-entry menu locally with no socket. Each entry's id and name are its label.
		bIsStop = false;

		try 
		{
			log.print(String.format("DeezerComm::GetExploreTopListInfo()"));
			pMain.m_Ret.clear();

			if (list.nSelectType == 1) 
			{
				list.setGobackData();
			}

			String[] strTopList = new String[] 
			{
				"Deezer Picks",
				"Genres"
			};

			// Both counts are 2, one complete page.
			list.nListTotalCount = strTopList.length;
			list.nListCount = strTopList.length;

			for(int i = 0; i < strTopList.length; i++) 
			{
				SNP2_ITEM item = new SNP2_ITEM();

				// Numbering restarts at 0 whatever rows list already holds.
				item.nNo = i; 
				item.strItemId = strTopList[i];
				item.strItemName = strTopList[i];

				list.rows.add(item);

				log.print(String.format("No : %d, [%s]", list.rows.get(i).nNo, list.rows.get(i).strItemName));
			}

			bIsStop = false;
		} 
		catch(Exception e) 
		{
			log.e("DeezerComm::GetExploreTopListInfo() Error :" + e);
			throw e;
		}
		finally
		{
			SetSearchResult(list, "Deezer");					// 메인으로 결과전달

			log.print(String.format("DeezerComm::GetExploreTopListInfo() - end"));
		}
	}
	
	
	/**
	 * 아이템 리스트 얻기 (Deezer > Explore > Deezer Picks)
	 * 
	 * @param list
	 * @throws Exception
	 */	
	public void GetExploreDeezerPicksListInfo(SNP2_ITEM_LIST list) throws Exception
	{
		// Fetches a page of picks. The request carries only start index and count, and each reply
		// item has artwork, id, name and a parent name.
		bIsStop = false;

		Socket sock = null;
		OutputStream os = null;

		try 
		{
			log.print(String.format("DeezerComm::GetExploreDeezerPicksListInfo()"));
			pMain.m_Ret.clear();

			m_nCommPort = 57012;

			byte[] byRecvBuf = null;
			sock = new Socket();
        	
			if(pMain.bIsOffSite == false)		// 지역 > 최초 접속
			{
				sock.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			}
			else								// 타 지역 > 오프 사이트
			{
				sock.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
			}

			if (list.nSelectType == 1) 
			{
				list.setGobackData();
			}
			
			log.print("DeezerComm::GetExploreDeezerPicksListInfo() list.nStartIndex = " + list.nStartIndex);
			log.print("DeezerComm::GetExploreDeezerPicksListInfo() list.nListGetCount = " + list.nListGetCount);

			final byte[] m_Command = CommandDefine.SNP_REQ_DEEZER_EXPLORE_DEEZER_PICKS_LIST;

			ByteBuffer bb = null;

			// 8 bytes: two 4-byte integers, start then count.
			bb = ByteBuffer.allocate(8);
			bb.put(CommandFormat.makeBytesForInt(list.nStartIndex, 4));
			bb.put(CommandFormat.makeBytesForInt(list.nListGetCount, 4));

			((Buffer) bb).flip();
			final byte[] arguments = bb == null ? null : bb.array();

			CommandFormat.PacketFormat requestPacketFormat = new CommandFormat.PacketFormat(m_Command, arguments);

			byte[] command = CommandFormat.RespnsePacketFormat(requestPacketFormat);

			os = sock.getOutputStream();

			if(pMain.bIsOffSite == false)		// 지역 > 최초 접속
			{
				os.write(command);
			}
			else								// 타 지역 > 오프 사이트
			{
				byte[] byWriteBuf = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, command, command.length);
				os.write(byWriteBuf);
			}
			
			os.flush();
			
			requestPacketFormat = snp_Recv_packet(sock, null);

			log.print("DeezerComm::GetExploreDeezerPicksListInfo() check ");
			
			if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId)) 
			{
				getReturnError(requestPacketFormat.mArguments);
			}
			else
			{
				if (requestPacketFormat.mArguments == null) 
				{
					throw new Exception("requestPacketFormat.mArguments == null");
				}

				final byte[] arguments2 = requestPacketFormat.mArguments;
				if (arguments2 == null) 
				{
					throw new Exception("arguments == null");
				}
	
				log.print("DeezerComm::GetExploreDeezerPicksListInfo() parsing ");

				// i walks the reply. The header has no list-type byte, so items begin at 16.
				int i = 0;

				// 0 ~ 3, 4 byte = list.nListTotalCount
				list.nListTotalCount = CommandFormat.makeIntForBytes(arguments2, i, 4);
				i+= 4;

				// 4 ~ 7, 4 byte = list.nListCount
				list.nListCount = CommandFormat.makeIntForBytes(arguments2, i, 4);
				i+= 4;

				// 8 ~ 11, 4 byte = list.nStartIndex
				list.nStartIndex = CommandFormat.makeIntForBytes(arguments2, i, 4);
				i+= 4;

				// 12 ~ 15, 4 byte = list.nListGetCount
				list.nListGetCount = CommandFormat.makeIntForBytes(arguments2, i, 4);
				i+= 4;

				log.print(String.format("list.nListGetCount = %d", list.nListGetCount));

				for (int k = 0; k < list.nListCount; k++) 
				{
					SNP2_ITEM item = new SNP2_ITEM();
					
					// Only artwork type 1 is followed by a URL; any other value gives an empty
					// URL.
					item.btArtworkType = arguments2[i];
					i++;
					
					if(item.btArtworkType == 1)
					{
						CommandFormat.ReturnString temp = CommandFormat.makeStringForBytes(arguments2, i);
						item.strURL = temp.mReturnString;
						i += temp.mReturnStringBytesLength;
					}
					else
						item.strURL = "";

					CommandFormat.ReturnString temp1 = CommandFormat.makeStringForBytes(arguments2, i);
					item.strItemId = temp1.mReturnString;
					i += temp1.mReturnStringBytesLength;

					CommandFormat.ReturnString temp2 = CommandFormat.makeStringForBytes(arguments2, i);
					item.strItemName = temp2.mReturnString;
					i += temp2.mReturnStringBytesLength;

					// The third string of each item is stored as its parent name.
					CommandFormat.ReturnString temp3 = CommandFormat.makeStringForBytes(arguments2, i);
					item.strParentItemName = temp3.mReturnString;
					i += temp3.mReturnStringBytesLength;

					// nNo follows the reply's start index.
					item.nNo = list.nStartIndex + k;
					list.rows.add(item);

					log.print(String.format("%d, Item Id : [%s], [%s][%s]", item.nNo, item.strItemId, item.strItemName, item.strParentItemName));
				}

				bIsStop = false;
			}
		} 
		catch(SocketTimeoutException e) 
		{
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		}
		catch(Exception e)
		{
			log.e("DeezerComm::GetExploreDeezerPicksListInfo() Error :" + e);
			throw e;
		}
		finally
		{
			if(os != null)
				os.close();

			if(sock != null)
				sock.close();

			nTimeout = 3000;
			
			SetSearchResult(list, "Deezer");
			log.print(String.format("DeezerComm::GetExploreDeezerPicksListInfo() - end"));
		}
	}


	/**
	 * 장르 아이템 리스트 얻기 (Deezer > Explore > Genres)
	 * 
	 * @param list
	 * @throws Exception
	 */
	public void GetExploreGenresListInfo(SNP2_ITEM_LIST list) throws Exception
	{
		// Fetches a page of genres. Each item is just an id string and a name string.
		bIsStop = false;

		Socket sock = null;
		OutputStream os = null;

		try 
		{
			log.print(String.format("DeezerComm::GetExploreGenresListInfo()"));
			pMain.m_Ret.clear();

			m_nCommPort = 57012;

			byte[] byRecvBuf = null;
			sock = new Socket();
        	
			if(pMain.bIsOffSite == false)		// 지역 > 최초 접속
			{
				sock.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			}
			else								// 타 지역 > 오프 사이트
			{
				sock.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
			}

			if (list.nSelectType == 1) 
			{
				list.setGobackData();
			}
			
			log.print("DeezerComm::GetExploreGenresListInfo() list.nStartIndex = " + list.nStartIndex);
			log.print("DeezerComm::GetExploreGenresListInfo() list.nListGetCount = " + list.nListGetCount);

			final byte[] m_Command = CommandDefine.SNP_REQ_DEEZER_EXPLORE_GENRES_LIST;

			ByteBuffer bb = null;

			// 8 bytes carrying start index and count, with nothing else in the request.
			bb = ByteBuffer.allocate(8);
			bb.put(CommandFormat.makeBytesForInt(list.nStartIndex, 4));
			bb.put(CommandFormat.makeBytesForInt(list.nListGetCount, 4));

			((Buffer) bb).flip();
			final byte[] arguments = bb == null ? null : bb.array();

			CommandFormat.PacketFormat requestPacketFormat = new CommandFormat.PacketFormat(m_Command, arguments);

			byte[] command = CommandFormat.RespnsePacketFormat(requestPacketFormat);

			os = sock.getOutputStream();

			if(pMain.bIsOffSite == false)		// 지역 > 최초 접속
			{
				os.write(command);
			}
			else								// 타 지역 > 오프 사이트
			{
				byte[] byWriteBuf = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, command, command.length);
				os.write(byWriteBuf);
			}
			
			os.flush();
			
			requestPacketFormat = snp_Recv_packet(sock, null);

			log.print("DeezerComm::GetExploreGenresListInfo() check ");
			
			if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId)) 
			{
				getReturnError(requestPacketFormat.mArguments);
			}
			else
			{
				if (requestPacketFormat.mArguments == null) 
				{
					throw new Exception("requestPacketFormat.mArguments == null");
				}
	
				final byte[] arguments2 = requestPacketFormat.mArguments;
				if (arguments2 == null) 
				{
					throw new Exception("arguments == null");
				}
	
				log.print("DeezerComm::GetExploreGenresListInfo() parsing ");

				int i = 0;

				// 0 ~ 3, 4 byte = list.nListTotalCount
				list.nListTotalCount = CommandFormat.makeIntForBytes(arguments2, i, 4);
				i+= 4;

				// 4 ~ 7, 4 byte = list.nListCount
				list.nListCount = CommandFormat.makeIntForBytes(arguments2, i, 4);
				i+= 4;

				// 8 ~ 11, 4 byte = list.nStartIndex
				list.nStartIndex = CommandFormat.makeIntForBytes(arguments2, i, 4);
				i+= 4;

				// 12 ~ 15, 4 byte = list.nListGetCount
				list.nListGetCount = CommandFormat.makeIntForBytes(arguments2, i, 4);
				i+= 4;

				log.print(String.format("list.nListGetCount = %d", list.nListGetCount));

				for (int k = 0; k < list.nListCount; k++) 
				{
					SNP2_ITEM item = new SNP2_ITEM();
					
					// Genre rows have no artwork flag, so each id string starts right after the
					// header or the previous row.
					CommandFormat.ReturnString temp1 = CommandFormat.makeStringForBytes(arguments2, i);
					item.strItemId = temp1.mReturnString;
					i += temp1.mReturnStringBytesLength;

					CommandFormat.ReturnString temp2 = CommandFormat.makeStringForBytes(arguments2, i);
					item.strItemName = temp2.mReturnString;
					i += temp2.mReturnStringBytesLength;

					// Numbered from the reply's start index so later pages continue the sequence.
					item.nNo = list.nStartIndex + k;
					list.rows.add(item);

					log.print(String.format("%d, Item Id : [%s], [%s][%s]", item.nNo, item.strItemId, item.strItemName, item.strParentItemName));
				}

				bIsStop = false;
			}
		} 
		catch(SocketTimeoutException e) 
		{
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		}
		catch(Exception e)
		{
			log.e("DeezerComm::GetExploreGenresListInfo() Error :" + e);
			throw e;
		}
		finally
		{
			if(os != null)
				os.close();

			if(sock != null)
				sock.close();

			nTimeout = 3000;
			
			SetSearchResult(list, "Deezer");
			log.print(String.format("DeezerComm::GetExploreGenresListInfo() - end"));
		}
	}
    /**
     * Fetches the albums of a selected genre. The genre id and then the paging integers are sent,
     * and the reply carries the genre id and one more string ahead of the album rows.
     */
    public void GetExploreAlbumsOfGenreListInfo(SNP2_ITEM_LIST list) throws Exception {
        bIsStop = false;
        Socket socket = null;
        OutputStream os = null;

        try {
            log.print(String.format("DeezerComm::GetExploreAlbumsOfGenreListInfo()"));

            pMain.m_Ret.clear();

            // 0xDEB4 equals 57012, the same port the other methods write in decimal.
            m_nCommPort = 0xDEB4;    // Deezer
            socket = new Socket();
            if(pMain.bIsOffSite == false)
            {
                socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
            }
            else
            {
                socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
            }

            // setGobackData runs after a successful connect, when nSelectType is 1.
            if(list.nSelectType == 1) list.setGobackData();

            byte[] pPacket = null;

            log.print("DeezerComm::GetExploreGenresListInfo() list.strGetItemId = " + list.strGetItemId);
            log.print("DeezerComm::GetExploreGenresListInfo() list.nStartIndex = " + list.nStartIndex);
            log.print("DeezerComm::GetExploreGenresListInfo() list.nListGetCount = " + list.nListGetCount);

            byte[] pItemId = CommandFormat.makeBytesForString(list.strGetItemId);
            // The buffer holds the encoded item id followed by 4 + 4 bytes of paging.
            ByteBuffer buff = ByteBuffer.allocate(((4 + 4) + pItemId.length));
            buff.put(pItemId);
            buff.put(CommandFormat.makeBytesForInt(list.nStartIndex, 4));
            buff.put(CommandFormat.makeBytesForInt(list.nListGetCount, 4));

            ((Buffer) buff).flip();

            byte[] pId = CommandDefine.SNP_REQ_DEEZER_EXPLORE_GENRES_SELECTED_GENRE_LIST;
            byte[] pArguments = (buff == null ? null : buff.array());

            CommandFormat.PacketFormat requestPacketFormat = new CommandFormat.PacketFormat(pId, pArguments);
            pPacket = CommandFormat.RespnsePacketFormat(requestPacketFormat);
            os = socket.getOutputStream();
            if(pMain.bIsOffSite == false){
                os.write(pPacket);
            }else{
                byte[] strData = COffSite.SetOffSiteData(this.m_strSNP2Ip, this.m_nCommPort, pPacket, pPacket.length);
                os.write(strData);
            }
            os.flush();


            requestPacketFormat = snp_Recv_packet(socket, null);
            log.print("DeezerComm::GetExploreAlbumsOfGenreListInfo() check ");
            if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId))
            {
                getReturnError(requestPacketFormat.mArguments);
                // Early return on an error reply; finally still closes and publishes list.
                return;
            }

            byte [] tempob = requestPacketFormat.mArguments;
            if (tempob == null) {
                throw new Exception("requestPacketFormat.mArguments == null");
            }
            byte [] arguments = requestPacketFormat.mArguments;

            if (arguments == null) {
                throw new Exception("arguments == null");
            }

            log.print("DeezerComm::GetExploreAlbumsOfGenreListInfo() parsing ");
            int nIdx = 0;

            list.nListTotalCount	= CommandFormat.makeIntForBytes(arguments, nIdx, 4); nIdx +=4;			// Sequeoia 요청에 의한 List의 총 개수
            list.nListCount		= CommandFormat.makeIntForBytes(arguments, nIdx, 4); nIdx +=4;				// Sequeoia 현 리스트의 개수
            list.nStartIndex		= CommandFormat.makeIntForBytes(arguments, nIdx, 4); nIdx +=4;			// Sequeoia 리스트의 시작 위치
            list.nListGetCount	= CommandFormat.makeIntForBytes(arguments, nIdx, 4); nIdx += 4;			// Sequeoia size
            log.print(String.format("list.nListGetCount = %d", list.nListGetCount));

            CommandFormat.ReturnString strResult;
            //Top List Type ID Name
            strResult = CommandFormat.makeStringForBytes(arguments, nIdx); list.strGenreId = strResult.mReturnString; nIdx +=strResult.mReturnStringBytesLength;
            // The string after the genre id is read only to move nIdx past it.
            strResult = CommandFormat.makeStringForBytes(arguments, nIdx); nIdx +=strResult.mReturnStringBytesLength;

            for (int i = 0; i < list.nListCount; i++) {
                SNP2_ITEM row = new SNP2_ITEM();

                // Each album row opens with an artwork flag read as one byte.
                row.btArtworkType = arguments[nIdx++];

                if(row.btArtworkType == 0x01)
                {
                    strResult = CommandFormat.makeStringForBytes(arguments, nIdx); row.strURL = strResult.mReturnString; nIdx +=strResult.mReturnStringBytesLength;
                }
                else
                {
                    row.strURL = "";
                }

                strResult = CommandFormat.makeStringForBytes(arguments, nIdx); row.strItemId = strResult.mReturnString; nIdx +=strResult.mReturnStringBytesLength;
                strResult = CommandFormat.makeStringForBytes(arguments, nIdx); row.strItemName = strResult.mReturnString; nIdx +=strResult.mReturnStringBytesLength;
                strResult = CommandFormat.makeStringForBytes(arguments, nIdx); row.strParentItemName = strResult.mReturnString; nIdx +=strResult.mReturnStringBytesLength;
                // nNo follows the reply's start index.
                row.nNo = list.nStartIndex + i;

                // Rows are appended. This method never clears list.rows.
                list.rows.add(row);

                log.print(String.format("%d, Item Id : [%s], [%s][%s]", row.nNo, row.strItemId, row.strItemName, row.strParentItemName));
            }

            bIsStop = false;
        } catch (SocketTimeoutException ste) {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        } catch (Exception e) {
            log.e("DeezerComm::GetExploreAlbumsOfGenreListInfo() Error :" + e);
            throw e;
        } finally {
            if (os != null)
            {
                os.close();
            }
            if (socket != null)
            {
                socket.close();
            }
            // finally runs on success, on an error reply and on exceptions. It closes the stream
            // before the socket, resets nTimeout to 3000 and always publishes list through
            // SetSearchResult.
            nTimeout = 3000;

            SetSearchResult(list, "Deezer");

            log.print(String.format("DeezerComm::GetExploreAlbumsOfGenreListInfo() - end"));
        }
    }
    /**
     * Builds the five-entry chart menu locally; no request is sent.
     */
    public void GetChartMainListInfo(SNP2_ITEM_LIST list) throws Exception {
        bIsStop = false;

        try {
            log.print(String.format("DeezerComm::GetChartMainListInfo()"));

            pMain.m_Ret.clear();

            if (list.nSelectType == 1) list.setGobackData();

            String[] strChartType =
                    {
                            "Charts by Genre",
                            "Top Albums",
                            "Top Artists",
                            "Top Playlists",
                            "Top Tracks"
                    };

            // Both counts are 5, so the menu is one complete page.
            list.nListTotalCount = strChartType.length;
            list.nListCount = strChartType.length;

            for (int i = 0; i < strChartType.length; i++) {
                SNP2_ITEM row = new SNP2_ITEM();
                row.nNo = i;
                row.strItemId = strChartType[i];
                row.strItemName = strChartType[i];

                list.rows.add(row);

                // get(i) shows the row just added only when list.rows was empty on entry.
                log.print(String.format("No : %d, [%s]", list.rows.get(i).nNo, list.rows.get(i).strItemName));
            }

            bIsStop = false;
        } catch (Exception e) {
            log.e("DeezerComm::GetChartMainListInfo() Error :" + e);
            throw e;
        } finally {
            SetSearchResult(list, "Deezer");
            log.print(String.format("DeezerComm::GetChartMainListInfo() - end"));
        }
    }
    /**
     * Fetches a page of chart genres. The request carries start and count only, and reply rows are
     * an id and a name.
     */
    public void GetChartGenresListInfo(SNP2_ITEM_LIST list) throws Exception {
        bIsStop = false;
        Socket socket = null;
        OutputStream os = null;

        try {
            log.print(String.format("DeezerComm::GetChartGenresListInfo()"));

            pMain.m_Ret.clear();

            m_nCommPort = 0xDEB4;	// Deezer
            socket = new Socket();
            if(pMain.bIsOffSite == false)
            {
                socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
            }
            else
            {
                socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
            }

            if(list.nSelectType == 1) list.setGobackData();

            byte[] pPacket = null;

            log.print("DeezerComm::GetChartGenresListInfo() list.nStartIndex = " + list.nStartIndex);
            log.print("DeezerComm::GetChartGenresListInfo() list.nListGetCount = " + list.nListGetCount);

            // 8 bytes: start index then count.
            ByteBuffer buff = ByteBuffer.allocate((4 + 4));
            buff.put(CommandFormat.makeBytesForInt(list.nStartIndex, 4));
            buff.put(CommandFormat.makeBytesForInt(list.nListGetCount, 4));

            ((Buffer) buff).flip();

            byte[] pId = CommandDefine.SNP_REQ_DEEZER_CHARTS_BY_GENRE_LIST;
            byte[] pArguments = (buff == null ? null : buff.array());

            CommandFormat.PacketFormat requestPacketFormat = new CommandFormat.PacketFormat(pId, pArguments);
            pPacket = CommandFormat.RespnsePacketFormat(requestPacketFormat);
            os = socket.getOutputStream();
            if(pMain.bIsOffSite == false){
                os.write(pPacket);
            }else{
                byte[] strData = COffSite.SetOffSiteData(this.m_strSNP2Ip, this.m_nCommPort, pPacket, pPacket.length);
                os.write(strData);
            }
            os.flush();


            requestPacketFormat = snp_Recv_packet(socket, null);
            log.print("DeezerComm::GetChartGenresListInfo() check ");
            if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId))
            {
                getReturnError(requestPacketFormat.mArguments);
                return;
            }

            byte [] tempob = requestPacketFormat.mArguments;
            if (tempob == null) {
                throw new Exception("requestPacketFormat.mArguments == null");
            }
            byte [] arguments = requestPacketFormat.mArguments;

            if (arguments == null) {
                throw new Exception("arguments == null");
            }

            log.print("DeezerComm::GetChartGenresListInfo() parsing ");

            int nIdx = 0;

            list.nListTotalCount	= CommandFormat.makeIntForBytes(arguments, nIdx, 4); nIdx +=4;			// Sequeoia 요청에 의한 List의 총 개수
            list.nListCount		= CommandFormat.makeIntForBytes(arguments, nIdx, 4); nIdx +=4;				// Sequeoia 현 리스트의 개수
            list.nStartIndex		= CommandFormat.makeIntForBytes(arguments, nIdx, 4); nIdx +=4;			// Sequeoia 리스트의 시작 위치
            list.nListGetCount	= CommandFormat.makeIntForBytes(arguments, nIdx, 4); nIdx += 4;			// Sequeoia size
            log.print(String.format("list.nListGetCount = %d", list.nListGetCount));

            CommandFormat.ReturnString strResult;

            for (int i = 0; i < list.nListCount; i++) {
                SNP2_ITEM row = new SNP2_ITEM();

                // These rows have no artwork flag; each is just two strings.
                strResult = CommandFormat.makeStringForBytes(arguments, nIdx); row.strItemId = strResult.mReturnString; nIdx +=strResult.mReturnStringBytesLength;
                strResult = CommandFormat.makeStringForBytes(arguments, nIdx); row.strItemName = strResult.mReturnString; nIdx +=strResult.mReturnStringBytesLength;

                row.nNo = list.nStartIndex + i;

                list.rows.add(row);

                log.print(String.format("%d, Item Id : [%s], [%s][%s]", row.nNo, row.strItemId, row.strItemName, row.strParentItemName));
            }

            bIsStop = false;

        } catch (SocketTimeoutException ste) {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        } catch (Exception e) {
            log.e("DeezerComm::GetChartGenresListInfo() Error :" + e);
            throw e;
        } finally {
            if (os != null)
            {
                os.close();
            }
            if (socket != null)
            {
                socket.close();
            }
            nTimeout = 3000;

            SetSearchResult(list, "Deezer");

            log.print(String.format("DeezerComm::GetChartGenresListInfo() - end"));
        }
    }
    /**
     * Builds a four-entry submenu locally, with the labels used as ids.
     */
    public void GetChartGenresTopListInfo(SNP2_ITEM_LIST list) throws Exception {
        bIsStop = false;

        try {
            log.print(String.format("DeezerComm::GetChartGenresTopListInfo()"));

            pMain.m_Ret.clear();

            if (list.nSelectType == 1) list.setGobackData();

            String[] strChartType =
                    {
                            "Albums",
                            "Artists",
                            "Playlists",
                            "Tracks"
                    };

            // Both counts are 4, one complete page.
            list.nListTotalCount = strChartType.length;
            list.nListCount = strChartType.length;

            for (int i = 0; i < strChartType.length; i++) {
                SNP2_ITEM row = new SNP2_ITEM();
                row.nNo = i;
                row.strItemId = strChartType[i];
                row.strItemName = strChartType[i];

                list.rows.add(row);

                log.print(String.format("No : %d, [%s]", list.rows.get(i).nNo, list.rows.get(i).strItemName));
            }

            bIsStop = false;
        } catch (Exception e) {
            log.e("DeezerComm::GetChartGenresTopListInfo() Error :" + e);
            throw e;
        } finally {
            SetSearchResult(list, "Deezer");
            log.print(String.format("DeezerComm::GetChartGenresTopListInfo() - end"));
        }
    }
    /**
     * Fetches a genre's chart of one kind. The caller's paging is overridden, so one request asks
     * for up to 1000 rows from the start.
     */
    public void GetChartByGenreListInfo(SNP2_ITEM_LIST list) throws Exception {
        bIsStop = false;
        Socket socket = null;
        OutputStream os = null;

        try {
            log.print(String.format("DeezerComm::GetChartByGenreListInfo()"));

            pMain.m_Ret.clear();

            m_nCommPort = 0xDEB4;	// Deezer
            socket = new Socket();
            if(pMain.bIsOffSite == false)
            {
                socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
            }
            else
            {
                socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
            }

            if(list.nSelectType == 1) list.setGobackData();

            byte[] pPacket = null;

            // Start 0 and count 1000 replace whatever the caller set, before they are logged and
            // sent.
            list.nStartIndex = 0;
            list.nListGetCount = 1000;

            log.print("DeezerComm::GetChartByGenreListInfo() list.strGenreId = " + list.strGenreId);
            log.print("DeezerComm::GetChartByGenreListInfo() list.btListType = " + list.btListType);
            log.print("DeezerComm::GetChartByGenreListInfo() list.nStartIndex = " + list.nStartIndex);
            log.print("DeezerComm::GetChartByGenreListInfo() list.nListGetCount = " + list.nListGetCount);

            byte[] pGenreId = CommandFormat.makeBytesForString(list.strGenreId);
            // Buffer: encoded genre id, list-type byte, start, count, which is 1 + 4 + 4 bytes
            // beyond the string.
            ByteBuffer buff = ByteBuffer.allocate(((1 + 4 + 4) + pGenreId.length));
            buff.put(pGenreId);
            buff.put(list.btListType);
            buff.put(CommandFormat.makeBytesForInt(list.nStartIndex, 4));
            buff.put(CommandFormat.makeBytesForInt(list.nListGetCount, 4));

            ((Buffer) buff).flip();

            byte[] pId = CommandDefine.SNP_REQ_DEEZER_CHARTS_BY_GENRE_SELECTD_GENRE_LIST;
            byte[] pArguments = (buff == null ? null : buff.array());

            CommandFormat.PacketFormat requestPacketFormat = new CommandFormat.PacketFormat(pId, pArguments);
            pPacket = CommandFormat.RespnsePacketFormat(requestPacketFormat);
            os = socket.getOutputStream();
            if(pMain.bIsOffSite == false){
                os.write(pPacket);
            }else{
                byte[] strData = COffSite.SetOffSiteData(this.m_strSNP2Ip, this.m_nCommPort, pPacket, pPacket.length);
                os.write(strData);
            }
            os.flush();


            // The reply is parsed only after the error id check. An error reply leaves list's rows
            // as they were before the call.
            requestPacketFormat = snp_Recv_packet(socket, null);
            log.print("DeezerComm::GetChartByGenreListInfo() check ");
            if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId))
            {
                getReturnError(requestPacketFormat.mArguments);
                return;
            }

            byte [] tempob = requestPacketFormat.mArguments;
            if (tempob == null) {
                throw new Exception("requestPacketFormat.mArguments == null");
            }
            byte [] arguments = requestPacketFormat.mArguments;

            if (arguments == null) {
                throw new Exception("arguments == null");
            }

            log.print("DeezerComm::GetChartByGenreListInfo() parsing ");
            // parsingChartTopList decodes the rows and gives each a 1-based chart rank.
            parsingChartTopList(arguments, list);
            bIsStop = false;
        } catch (SocketTimeoutException ste) {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        } catch (Exception e) {
            log.e("DeezerComm::GetChartByGenreListInfo() Error :" + e);
            throw e;
        } finally {
            if (os != null)
            {
                os.close();
            }
            if (socket != null)
            {
                socket.close();
            }
            nTimeout = 3000;

            SetSearchResult(list, "Deezer");

            log.print(String.format("DeezerComm::GetChartByGenreListInfo() - end"));
        }
    }

	/**
	 * Shared by both chart requests. Reads the 17-byte header including the list type, then
	 * nListCount rows whose layout depends on that type.
	 */
	private void parsingChartTopList(byte[] arguments, SNP2_ITEM_LIST list) {
		int offset = 0;
		int i = 0;
		SNP2_ITEM item = null;
		list.nListTotalCount = CommandFormat.makeIntForBytes(arguments, 0, 4);
		offset += 4;
		list.nListCount = CommandFormat.makeIntForBytes(arguments, offset, 4);
		offset += 4;
		list.nStartIndex = CommandFormat.makeIntForBytes(arguments, offset, 4);
		offset += 4;
		list.nListGetCount = CommandFormat.makeIntForBytes(arguments, offset, 4);
		offset += 4;
		list.btListType = arguments[offset];
		offset += 1;
		for (i = 0; i < list.nListCount; i++) {
			item = new SNP2_ITEM();
			// Types 0 and 2: artwork, id, name, parent name. Type 1: id and name only. Type 3:
			// artwork, id, name, parent name, readable byte. Any other type gives rows with only
			// nNo and nChartNo set.
			switch (list.btListType) {
			case 0:
				item.btArtworkType = arguments[offset];
				offset += 1;
				if (item.btArtworkType == 1) {
					CommandFormat.ReturnString returnString = CommandFormat
							.makeStringForBytes(arguments, offset);
					item.strURL = returnString.mReturnString;
					offset += returnString.mReturnStringBytesLength;
				} else {
					item.strURL = "";
				}

				// result is declared in case 0 but stays in scope for the later cases, since a
				// switch forms one block. Each later case assigns it before reading it.
				CommandFormat.ReturnString result = CommandFormat
						.makeStringForBytes(arguments, offset);
				item.strItemId = result.mReturnString;
				offset += result.mReturnStringBytesLength;

				result = CommandFormat.makeStringForBytes(arguments, offset);
				item.strItemName = result.mReturnString;
				offset += result.mReturnStringBytesLength;

				result = CommandFormat.makeStringForBytes(arguments, offset);
				item.strParentItemName = result.mReturnString;
				offset += result.mReturnStringBytesLength;
				break;

			case 1:
				result = CommandFormat.makeStringForBytes(arguments, offset);
				item.strItemId = result.mReturnString;
				offset += result.mReturnStringBytesLength;

				result = CommandFormat.makeStringForBytes(arguments, offset);
				item.strItemName = result.mReturnString;
				offset += result.mReturnStringBytesLength;
				break;

			case 2:
				item.btArtworkType = arguments[offset];
				offset += 1;
				if (item.btArtworkType == 1) {
					CommandFormat.ReturnString returnString = CommandFormat
							.makeStringForBytes(arguments, offset);
					item.strURL = returnString.mReturnString;
					offset += returnString.mReturnStringBytesLength;
				} else {
					item.strURL = "";
				}

				result = CommandFormat.makeStringForBytes(arguments, offset);
				item.strItemId = result.mReturnString;
				offset += result.mReturnStringBytesLength;

				result = CommandFormat.makeStringForBytes(arguments, offset);
				item.strItemName = result.mReturnString;
				offset += result.mReturnStringBytesLength;

				result = CommandFormat.makeStringForBytes(arguments, offset);
				item.strParentItemName = result.mReturnString;
				offset += result.mReturnStringBytesLength;
				break;

			case 3:
				item.btArtworkType = arguments[offset];
				offset += 1;
				if (item.btArtworkType == 1) {
					CommandFormat.ReturnString returnString = CommandFormat
							.makeStringForBytes(arguments, offset);
					item.strURL = returnString.mReturnString;
					offset += returnString.mReturnStringBytesLength;
				} else {
					item.strURL = "";
				}

				result = CommandFormat.makeStringForBytes(arguments, offset);
				item.strItemId = result.mReturnString;
				offset += result.mReturnStringBytesLength;

				// Type 3 ids are parsed as integers. A negative id drops the URL just read, and a
				// non-numeric id aborts the parse.
				if (Integer.parseInt(item.strItemId) < 0)
					item.strURL = "";

				result = CommandFormat.makeStringForBytes(arguments, offset);
				item.strItemName = result.mReturnString;
				offset += result.mReturnStringBytesLength;

				result = CommandFormat.makeStringForBytes(arguments, offset);
				item.strParentItemName = result.mReturnString;
				offset += result.mReturnStringBytesLength;

				item.btIsReadable = arguments[offset];
				offset += 1;
				break;
			}

			item.nNo = list.nStartIndex + i;
			// nChartNo is nNo plus one, a 1-based rank: the first row of a reply starting at 0
			// gets nNo 0 and rank 1.
			item.nChartNo = item.nNo + 1;
			list.rows.add(item);
			log.print(String.format("%d, Item Id : [%s], [%s]", item.nNo,
					item.strItemId, item.strItemName));
		}
	}

	/**
	 * Fetches a top chart of the list's type without a genre. Paging is forced to start 0 and 1000
	 * rows, and the rows are decoded by parsingChartTopList.
	 */
	public void GetChartTopListInfo(SNP2_ITEM_LIST list) throws Exception {
		byte[] request = null;

		Socket socket = null;
		OutputStream outputStream = null;

		bIsStop = false;
		try {
			log.print(String.format("DeezerComm::GetChartTopListInfo()"));
			pMain.m_Ret.clear();

			m_nCommPort = 57012;
			socket = new Socket();

			if (!pMain.bIsOffSite)
				socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort),
						5000);
			else
				socket.connect(
						new InetSocketAddress(pMain.strOffSiteIP,
								pMain.nOffSitePort), 5000);

			if (list.nSelectType == 1) {
				list.setGobackData();
			}

			// The caller's start index and count are overridden here, before they are logged and
			// sent.
			list.nStartIndex = 0;
			list.nListGetCount = 1000;

			log.print("DeezerComm::GetChartByGenreListInfo() list.btListType = "
					+ list.btListType);

			log.print("DeezerComm::GetChartByGenreListInfo() list.nStartIndex = "
					+ list.nStartIndex);
			log.print("DeezerComm::GetChartByGenreListInfo() list.nListGetCount = "
					+ list.nListGetCount);

			request = CommandDefine.SNP_REQ_DEEZER_CHARTS_TOP_LIST;
			byte[] temp = CommandFormat.makeBytesForString(list.strGenreId);

			// 9 bytes: one type byte plus two 4-byte integers.
			ByteBuffer buf = ByteBuffer.allocate(9);
			buf.put(list.btListType);
			buf.put(CommandFormat.makeBytesForInt(list.nStartIndex, 4));
			buf.put(CommandFormat.makeBytesForInt(list.nListGetCount, 4));
			buf.flip();

			request = CommandFormat.RespnsePacketFormat(
					new CommandFormat.PacketFormat(request, buf == null ? null
							: buf.array()));

			outputStream = socket.getOutputStream();
			if (!pMain.bIsOffSite) {
				outputStream.write(request);
			} else {
				outputStream
						.write(COffSite.SetOffSiteData(m_strSNP2Ip,
								m_nCommPort, request, request.length));
			}
			outputStream.flush();

			CommandFormat.PacketFormat requestPacketFormat = snp_Recv_packet(
					socket, null);
			log.print("DeezerComm::GetChartTopListInfo() check ");

			// An error reply goes to getReturnError without an early return, so no rows are added
			// and finally publishes list unchanged.
			if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR,
					requestPacketFormat.mId)) {
				getReturnError(requestPacketFormat.mArguments);
			} else {
				if (requestPacketFormat.mArguments == null)
					throw new Exception("requestPacketFormat.mArguments == null");

				byte[] arguments = requestPacketFormat.mArguments;
				if (arguments == null)
					throw new Exception("arguments == null");

				log.print("DeezerComm::GetChartTopListInfo() parsing ");
				parsingChartTopList(arguments, list);
				bIsStop = false;
			}
		} catch (SocketTimeoutException e) {
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		} catch (Exception e) {
			log.e("DeezerComm::GetChartTopListInfo() Error :" + e);
			throw e;
		} finally {
			if (outputStream != null)
				outputStream.close();
			if (socket != null)
				socket.close();
			nTimeout = 3000;
			SetSearchResult(list, "Deezer");

			log.print(String.format("DeezerComm::GetChartTopListInfo() - end"));
		}
	}

	/**
	 * Fetches a page of radio genres. Rows are id and name strings after the 16-byte header.
	 */
	public void GetRadioStationGenresListInfo(SNP2_ITEM_LIST list)
			throws Exception {
		byte[] request = null;

		Socket socket = null;
		OutputStream outputStream = null;

		bIsStop = false;
		try {
			log.print(String
					.format("DeezerComm::GetRadioStationGenresListInfo()"));
			pMain.m_Ret.clear();

			m_nCommPort = 57012;
			socket = new Socket();

			if (!pMain.bIsOffSite)
				socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort),
						5000);
			else
				socket.connect(
						new InetSocketAddress(pMain.strOffSiteIP,
								pMain.nOffSitePort), 5000);

			if (list.nSelectType == 1) {
				list.setGobackData();
			}

			log.print("DeezerComm::GetRadioStationGenresListInfo() list.nStartIndex = "
					+ list.nStartIndex);
			log.print("DeezerComm::GetRadioStationGenresListInfo() list.nListGetCount = "
					+ list.nListGetCount);

			request = CommandDefine.SNP_REQ_DEEZER_RADIO_STATIONS_GENRE_LIST;

			// 8 bytes: start index then count.
			ByteBuffer buf = ByteBuffer.allocate(8);
			buf.put(CommandFormat.makeBytesForInt(list.nStartIndex, 4));
			buf.put(CommandFormat.makeBytesForInt(list.nListGetCount, 4));
			buf.flip();

			request = CommandFormat.RespnsePacketFormat(
					new CommandFormat.PacketFormat(request, buf == null ? null
							: buf.array()));

			outputStream = socket.getOutputStream();
			if (!pMain.bIsOffSite) {
				outputStream.write(request);
			} else {
				outputStream
						.write(COffSite.SetOffSiteData(m_strSNP2Ip,
								m_nCommPort, request, request.length));
			}
			outputStream.flush();

			CommandFormat.PacketFormat requestPacketFormat = snp_Recv_packet(
					socket, null);
			log.print("DeezerComm::GetRadioStationGenresListInfo() check ");

			if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR,
					requestPacketFormat.mId)) {
				getReturnError(requestPacketFormat.mArguments);
			} else {
				if (requestPacketFormat.mArguments == null)
					throw new Exception("requestPacketFormat.mArguments == null");

				byte[] arguments = requestPacketFormat.mArguments;
				if (arguments == null)
					throw new Exception("arguments == null");

				log.print("DeezerComm::GetRadioStationGenresListInfo() parsing ");

				// 0000 총 XX개
				list.nListTotalCount = CommandFormat.makeIntForBytes(arguments,
						0, 4);
				// 0004 화면에 보일 개수
				list.nListCount = CommandFormat.makeIntForBytes(arguments, 4, 4);
				// 0008 시작지점
				list.nStartIndex = CommandFormat.makeIntForBytes(arguments, 8,
						4);
				// 0012 한번에 가져온 개수
				list.nListGetCount = CommandFormat.makeIntForBytes(arguments,
						12, 4);
				log.print(String.format("list.nListGetCount = %d",
						list.nListGetCount));

				// Rows begin at offset 16, right after the four header integers.
				int offset = 16;
				for (int i = 0; i < list.nListCount; i++) {
					SNP2_ITEM item = new SNP2_ITEM();
					CommandFormat.ReturnString result = CommandFormat
							.makeStringForBytes(arguments, offset);
					item.strItemId = result.mReturnString;
					offset += result.mReturnStringBytesLength;

					result = CommandFormat.makeStringForBytes(arguments, offset);
					item.strItemName = result.mReturnString;
					offset += result.mReturnStringBytesLength;

					item.nNo = list.nStartIndex + i;
					list.rows.add(item);
					log.print(String.format("%d, Item Id : [%s], [%s][%s]",
							item.nNo, item.strItemId, item.strItemName,
							item.strParentItemName));
				}
				bIsStop = false;
			}
		} catch (SocketTimeoutException e) {
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		} catch (Exception e) {
			log.e("DeezerComm::GetRadioStationGenresListInfo() Error :" + e);
			throw e;
		} finally {
			if (outputStream != null)
				outputStream.close();
			if (socket != null)
				socket.close();
			nTimeout = 3000;
			SetSearchResult(list, "Deezer");

			log.print(String
					.format("DeezerComm::GetRadioStationGenresListInfo() - end"));
		}
	}

    /**
     * Fetches the stations of a genre. The reply repeats the genre id and supplies a name, and
     * both are stored on the list before the station rows.
     */
    public void GetRadioStationListByGenreInfo(SNP2_ITEM_LIST list) throws Exception {
        bIsStop = false;
        Socket socketInput = null;
        OutputStream out = null;
        try {
            log.print(String.format("DeezerComm::GetRadioStationListByGenreInfo()"));
            pMain.m_Ret.clear();
            m_nCommPort = 57012;

            socketInput = new Socket();
            if (pMain.bIsOffSite) {

                socketInput.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
            } else {

                socketInput.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
            }


            if (list.nSelectType == 1) {
                list.setGobackData();
            }

            log.print("DeezerComm::GetRadioStationListByGenreInfo() list.strGenreId = " + list.strGenreId);
            log.print("DeezerComm::GetRadioStationListByGenreInfo() list.nStartIndex = " + list.nStartIndex);
            log.print("DeezerComm::GetRadioStationListByGenreInfo() list.nListGetCount = " + list.nListGetCount);

            byte[] ID = CommandDefine.SNP_REQ_DEEZER_RADIO_STATIONS_GENRE_STATIONS_LIST;

            byte[] stringByte = CommandFormat.makeBytesForString(list.strGenreId);


            // Integer.SIZE / 8 is 4, so both paging values use the same 4-byte width as elsewhere.
            ByteBuffer byteBuffer = ByteBuffer.allocate(stringByte.length + 1 + 4 + 4);
            byteBuffer.put(stringByte);
            byteBuffer.put(list.btListType);
            byteBuffer.put(CommandFormat.makeBytesForInt(list.nStartIndex, Integer.SIZE / 8));
            byteBuffer.put(CommandFormat.makeBytesForInt(list.nListGetCount, Integer.SIZE / 8));


            ((Buffer) byteBuffer).flip();

            CommandFormat.PacketFormat requestPacketFormat = new CommandFormat.PacketFormat(ID, byteBuffer == null ? null : byteBuffer.array());

            byte[] send = CommandFormat.RespnsePacketFormat(requestPacketFormat);


            out = socketInput.getOutputStream();

            if (pMain.bIsOffSite) {
                out.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, send, send.length));
            } else {

                out.write(send);
            }

            out.flush();


            CommandFormat.PacketFormat responsePacketFormat = snp_Recv_packet(socketInput, null);

            log.print("DeezerComm::GetRadioStationListByGenreInfo() check ");

            if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, responsePacketFormat.mId)) {

                getReturnError(responsePacketFormat.mArguments);
            } else {
                if (responsePacketFormat.mArguments == null) {
                    throw new Exception("requestPacketFormat.mArguments == null");
                }
                byte[] arguments = responsePacketFormat.mArguments;
                if (arguments == null)
                    throw new Exception("arguments == null");

                log.print("DeezerComm::GetRadioStationListByGenreInfo() parsing ");

                list.nListTotalCount = CommandFormat.makeIntForBytes(arguments, 0, 4);
                list.nListCount = CommandFormat.makeIntForBytes(arguments, 4, 4);
                list.nStartIndex = CommandFormat.makeIntForBytes(arguments, 8, 4);
                list.nListGetCount = CommandFormat.makeIntForBytes(arguments, 12, 4);
                log.print(String.format("list.nListGetCount = %d", Integer.valueOf(list.nListGetCount)));

                // After the 16-byte header come the genre id, which replaces list.strGenreId, and
                // a name, which is stored into list.strGetItemName.
                int index = 16;
                CommandFormat.ReturnString returnString = CommandFormat.makeStringForBytes(arguments, index);
                list.strGenreId = returnString.mReturnString;
                index += returnString.mReturnStringBytesLength;

                returnString = CommandFormat.makeStringForBytes(arguments, index);
                list.strGetItemName = returnString.mReturnString;
                index += returnString.mReturnStringBytesLength;

                for (int i = 0; i < list.nListCount; i++) {
                    SNP2_ITEM item = new SNP2_ITEM();
                    item.btArtworkType = arguments[index];
                    index++;
                    // an artwork URL follows only when the artwork type is 1
                    if (item.btArtworkType == 1) {
                        returnString = CommandFormat.makeStringForBytes(arguments, index);
                        item.strURL = returnString.mReturnString;
                        index += returnString.mReturnStringBytesLength;
                    } else {
                        item.strURL = "";
                    }

                    // Station rows carry an id and a name after the artwork fields.
                    returnString = CommandFormat.makeStringForBytes(arguments, index);
                    item.strItemId = returnString.mReturnString;
                    index += returnString.mReturnStringBytesLength;

                    returnString = CommandFormat.makeStringForBytes(arguments, index);
                    item.strItemName = returnString.mReturnString;
                    index += returnString.mReturnStringBytesLength;

                    // nNo follows the reply's start index.
                    item.nNo = list.nStartIndex + i;
                    list.rows.add(item);
                    log.print(String.format("%d, Item Id : [%s], [%s][%s]", Integer.valueOf(item.nNo),
                            item.strItemId, item.strItemName, item.strParentItemName));
                }

                bIsStop = false;
            }
        } catch (SocketTimeoutException e) {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        } catch (Exception e) {
            log.e("DeezerComm::GetRadioStationListByGenreInfo() Error :" + e);
            throw e;
        } finally {
            if (out != null) {
                out.close();
            }
            if (socketInput != null) {
                socketInput.close();
            }
            nTimeout = 3000;
            SetSearchResult(list, "Deezer");
            log.print(String.format("DeezerComm::GetRadioStationListByGenreInfo() - end"));
        }
    }


    /**
     * Plays a selected station. Only its id and name are sent, with no type byte, and the decoded
     * track is handed to trackInfo.
     */
    public void PlayRadioStation(SNP2_ITEM_LIST list, SNP2_TRACK_INFO trackInfo) throws Exception {
        bIsStop = false;
        OutputStream out = null;
        Socket socketOutput = null;
        try {
            log.print(String.format("DeezerComm::PlayRadioStation()"));
            pMain.m_Ret.clear();
            m_nCommPort = 57012;

            socketOutput = new Socket();
            if (pMain.bIsOffSite) {

                socketOutput.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
            } else {

                socketOutput.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
            }


            log.print("DeezerComm::PlayRadioStation() list.strGetItemId = " + list.strGetItemId);
            log.print("DeezerComm::PlayRadioStation() list.strGetItemName = " + list.strGetItemName);

            byte[] ID = CommandDefine.SNP_REQ_DEEZER_RADIO_STATIONS_GENRE_STATIONS_LIST_ITEM_SELECT;

            byte[] stringByte1 = CommandFormat.makeBytesForString(list.strGetItemId);
            byte[] stringByte2 = CommandFormat.makeBytesForString(list.strGetItemName);

            // The buffer is exactly the two encoded strings.
            ByteBuffer byteBuffer = ByteBuffer.allocate(stringByte1.length + stringByte2.length);
            byteBuffer.put(stringByte1);
            byteBuffer.put(stringByte2);

            ((Buffer) byteBuffer).flip();

            CommandFormat.PacketFormat requestPacketFormat = new CommandFormat.PacketFormat(ID, byteBuffer == null ? null : byteBuffer.array());

            byte[] send = CommandFormat.RespnsePacketFormat(requestPacketFormat);

            out = socketOutput.getOutputStream();

            if (pMain.bIsOffSite) {
                out.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, send, send.length));
            } else {

                out.write(send);
            }

            out.flush();


            CommandFormat.PacketFormat responsePacketFormat = snp_Recv_packet(socketOutput, null);

            log.print("DeezerComm::PlayRadioStation() check ");

            // There are three outcomes: an error id goes to getReturnError, missing arguments
            // raise an exception, and otherwise the track is decoded.
            if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, responsePacketFormat.mId)) {

                getReturnError(responsePacketFormat.mArguments);
            } else if (responsePacketFormat.mArguments == null) {
                throw new Exception("requestPacketFormat.mArguments == null");
            } else {
                byte[] arguments = responsePacketFormat.mArguments;
                if (arguments == null)
                    throw new Exception("arguments == null");

                log.print("DeezerComm::PlayRadioStation() parsing ");

                // the track info decoder expects a leading type byte before the payload
                ByteBuffer byteBufferSNP2TIT = ByteBuffer.allocate(arguments.length + 1);
                byteBufferSNP2TIT.put((byte) 7);
                byteBufferSNP2TIT.put(arguments);

                ((Buffer) byteBufferSNP2TIT).flip();
                // trackInfo receives the decoded station track only through Copy.
                SNP2_TRACK_INFO track_decode = new SNP2_TRACK_INFO(byteBufferSNP2TIT.array());
                track_decode.Copy(trackInfo);

                bIsStop = false;
            }
        } catch (SocketTimeoutException e) {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        } catch (Exception e) {
            log.e("DeezerComm::PlayRadioStation() Error :" + e);
            throw e;
        } finally {
            if (out != null) {
                out.close();
            }
            if (socketOutput != null) {
                socketOutput.close();
            }
            nTimeout = 3000;
            log.print(String.format("DeezerComm::PlayRadioStation() - end"));
        }
    }


    /**
     * Sends a hold command for a station with its list type, id and name. The reply is only
     * checked for an error id.
     */
    public void RadioStationByGenreHold(SNP2_ITEM_LIST list) throws Exception {
        bIsStop = false;
        OutputStream out = null;
        Socket socketOutput = null;
        try {
            log.print(String.format("DeezerComm::RadioStationByGenreHold()"));
            pMain.m_Ret.clear();
            m_nCommPort = 57012;

            socketOutput = new Socket();
            if (pMain.bIsOffSite) {

                socketOutput.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
            } else {

                socketOutput.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
            }


            byte[] ID = CommandDefine.SNP_REQ_DEEZER_RADIO_STATIONS_GENRE_STATIONS_LIST_ITEM_HOLD;

            log.print("DeezerComm::RadioStationByGenreHold() list.btListType = " + list.btListType);
            log.print("DeezerComm::RadioStationByGenreHold() list.strGetItemId = " + list.strGetItemId);
            log.print("DeezerComm::RadioStationByGenreHold() list.strGetItemName = " + list.strGetItemName);

            byte[] stringByte1 = CommandFormat.makeBytesForString(list.strGetItemId);
            byte[] stringByte2 = CommandFormat.makeBytesForString(list.strGetItemName);

            ByteBuffer byteBuffer = ByteBuffer.allocate(stringByte1.length + 2 + stringByte2.length);
            byteBuffer.put(list.btListType);
            byteBuffer.put(stringByte1);
            byteBuffer.put(stringByte2);

            ((Buffer) byteBuffer).flip();

            CommandFormat.PacketFormat requestPacketFormat = new CommandFormat.PacketFormat(ID, byteBuffer == null ? null : byteBuffer.array());

            byte[] send = CommandFormat.RespnsePacketFormat(requestPacketFormat);

            out = socketOutput.getOutputStream();

            if (pMain.bIsOffSite) {
                out.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, send, send.length));
            } else {

                out.write(send);
            }

            out.flush();


            CommandFormat.PacketFormat responsePacketFormat = snp_Recv_packet(socketOutput, null);

            log.print("DeezerComm::RadioStationByGenreHold() parsing ");

            // Any reply other than an error id counts as success, and nothing in it is decoded.
            if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, responsePacketFormat.mId)) {

                getReturnError(responsePacketFormat.mArguments);
            } else {
                bIsStop = false;
            }
        } catch (SocketTimeoutException e) {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        } catch (Exception e) {
            log.e("DeezerComm::RadioStationByGenreHold() Error :" + e);
            throw e;
        } finally {
            if (out != null) {
                out.close();
            }
            if (socketOutput != null) {
                socketOutput.close();
            }
            nTimeout = 3000;
            log.print(String.format("DeezerComm::RadioStationByGenreHold() - end"));
        }
    }


    /**
     * Returns the account's user name, or "UnKnown" when the reply is an error or carries a
     * different id. The request has no arguments.
     */
    public String GetUserName() throws Exception {
        String strUserName = "UnKnown";
        bIsStop = false;
        Socket socketInput = null;
        OutputStream out = null;
        try {
            log.print(String.format("DeezerComm::GetUserName()"));
            pMain.m_Ret.clear();
            m_nCommPort = 57012;

            socketInput = new Socket();
            if (pMain.bIsOffSite) {

                socketInput.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
            } else {

                socketInput.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
            }


            byte[] ID = CommandDefine.SNP_REQ_DEEZER_MY_LIBRARY_USERNAME;


            // PacketFormat gets null arguments, so the command id alone forms the request.
            CommandFormat.PacketFormat requestPacketFormat = new CommandFormat.PacketFormat(ID, null);

            byte[] send = CommandFormat.RespnsePacketFormat(requestPacketFormat);

            out = socketInput.getOutputStream();

            if (pMain.bIsOffSite) {
                out.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, send, send.length));
            } else {

                out.write(send);
            }

            out.flush();

            CommandFormat.PacketFormat responsePacketFormat = snp_Recv_packet(socketInput, null);

            log.print("DeezerComm::GetUserName() parsing ");

            if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, responsePacketFormat.mId)) {

                getReturnError(responsePacketFormat.mArguments);
            } else {
                // Only a reply whose id is the user-name response is decoded, and its first string
                // is the name.
                if (Arrays.equals(responsePacketFormat.mId, CommandDefine.SNP_RES_DEEZER_MY_LIBRARY_USERNAME)) {
                    if (responsePacketFormat.mArguments == null) {
                        throw new Exception("requestPacketFormat.mArguments == null");
                    }
                    byte[] arguments = responsePacketFormat.mArguments;
                    if (arguments == null)
                        throw new Exception("arguments == null");
                    //*********************user name************************//
                    int index = 0;

                    CommandFormat.ReturnString returnString = CommandFormat.makeStringForBytes(arguments, index);
                    strUserName = returnString.mReturnString;
                    index += returnString.mReturnStringBytesLength;

                }

                // bIsStop is cleared for any non-error reply, including one with an unexpected id.
                bIsStop = false;
            }
        } catch (SocketTimeoutException e) {
            throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        } catch (Exception e) {
            log.e("DeezerComm::GetUserName() Error :" + e);
            throw e;
        } finally {
            if (out != null) {
                out.close();
            }
            if (socketInput != null) {
                socketInput.close();
            }

            nTimeout = 3000;
            log.print(String.format("DeezerComm::GetUserName() - end"));
        }

        // The value is returned after finally has closed the connection. When an exception is
        // thrown, nothing is returned.
        return strUserName;
    }

	/**
	 * Library view. List types 99 and 98 are built locally as fixed menus; every other type sends
	 * a library or library-search request and decodes it with parsingLibraryList.
	 */
	public void GetLibraryListInfo(SNP2_ITEM_LIST list) throws Exception
	{
		bIsStop = false;
		
		Socket socket = null;
		OutputStream sOs = null;
		try
		{
			log.print(String.format("DeezerComm::GetLibraryListInfo()"));
			
			// setGobackData runs before the type switch, so it applies to the local menus as well.
			if (list.nSelectType == 1)
				list.setGobackData();
			
			switch (list.btListType)
			{
			// Types 99 and 98 open no socket and do not clear pMain.m_Ret. finally still runs,
			// skips the closes, resets nTimeout and publishes list.
			case 99:
				getTopListInfo(list);
				bIsStop = false;
				break;
			case 98:
				getTopAnotherUserListInfo(list);
				bIsStop = false;
				break;
			default:
				pMain.m_Ret.clear();
				m_nCommPort = 57012;
				socket = new Socket();
				if (!pMain.bIsOffSite)
					socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
				else
					socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
				
				log.print("DeezerComm::GetLibraryListInfo() list.btListType = " + (int) list.btListType);
				log.print("DeezerComm::GetLibraryListInfo() list.strSearchKeyword = " + list.strSearchKeyword);
				log.print("DeezerComm::GetLibraryListInfo() list.strCreatorId = " + list.strCreatorId);
				log.print("DeezerComm::GetLibraryListInfo() list.strCreatorName = " + list.strCreatorName);
				
				ByteBuffer dataBuf = null;
				byte[] data = null;
				// A non-empty keyword switches to the searching command. The same test later
				// decides whether the keyword bytes are written.
				byte [] cmd = CommandDefine.SNP_REQ_DEEZER_MY_LIBRARY_LIST;
				if (list.strSearchKeyword.length() > 0)
					cmd = CommandDefine.SNP_REQ_DEEZER_MY_LIBRARY_SEARCHING_LIST;
				
				byte [] searchKeyword = CommandFormat.makeBytesForString(list.strSearchKeyword);
				byte [] creatorId = CommandFormat.makeBytesForString(list.strCreatorId);
				byte [] creatorName = CommandFormat.makeBytesForString(list.strCreatorName);
				
				// For the user's own library, the creator id is sent as "-1" with an empty name,
				// replacing whatever the list held.
				if (!list.bIsAnotherUser)
				{
					creatorId = CommandFormat.makeBytesForString("-1");
					creatorName = CommandFormat.makeBytesForString("");
				}
				
				// Layout: type byte, the keyword only when searching, start, count, creator id,
				// creator name. The allocation follows the same choice, so the buffer is exactly
				// full.
				if (list.strSearchKeyword.length() > 0)
					dataBuf = ByteBuffer.allocate(1 + searchKeyword.length + 4 + 4 + creatorId.length + creatorName.length);
				else
					dataBuf = ByteBuffer.allocate(1 + 4 + 4 + creatorId.length + creatorName.length);
				
				dataBuf.put(list.btListType);
				if (list.strSearchKeyword.length() > 0)
					dataBuf.put(searchKeyword);
					
				dataBuf.put(CommandFormat.makeBytesForInt(list.nStartIndex, 4));
				dataBuf.put(CommandFormat.makeBytesForInt(list.nListGetCount, 4));
				dataBuf.put(creatorId);
				dataBuf.put(creatorName);
				
				((Buffer) dataBuf).flip();

				if (dataBuf != null)
					data = dataBuf.array();
				
				CommandFormat.PacketFormat requestPacketFormat = new CommandFormat.PacketFormat(cmd, data);
				data = CommandFormat.RespnsePacketFormat(requestPacketFormat);
				
				sOs = socket.getOutputStream();
				
				if (!pMain.bIsOffSite)
				{
					sOs.write(data);
				}
				else
				{
					byte[] writeData = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, data, data.length);
					sOs.write(writeData);
				}
				
				sOs.flush();
				
				requestPacketFormat = snp_Recv_packet(socket, null);
				log.print("DeezerComm::GetLibraryListInfo() check ");
				if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId))
				{
					getReturnError(requestPacketFormat.mArguments);
				}
				else
				{
					if( null == requestPacketFormat.mArguments )
						throw new Exception("requestPacketFormat.mArguments == null");
				
					byte [] arguments = requestPacketFormat.mArguments;
					if (null == arguments)
						throw new Exception("arguments == null");
							
					log.print("DeezerComm::GetLibraryListInfo() parsing ");
					// Rows are decoded only from a non-error reply that carries arguments.
					parsingLibraryList(arguments, list);
					bIsStop = false;
				}
			}
		} catch (SocketTimeoutException tE) {
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        } catch (Exception e) {
        	log.e("DeezerComm::GetLibraryListInfo() Error :" + e);
			e.printStackTrace();
				
			throw e;
		} finally {
			if (sOs != null)
				sOs.close();

			if (socket != null)
				socket.close();
			
			nTimeout = 3000;
			SetSearchResult(list, "Deezer");
			log.print(String.format("DeezerComm::GetLibraryListInfo() - end"));
		}
	}
	
	/**
	 * Fills the eight-entry menu used for list type 99. The labels serve as ids, and nNo runs from
	 * 0 to 7.
	 */
	private void getTopListInfo(SNP2_ITEM_LIST list)
	{
		log.print("DeezerComm::getTopListInfo()");
		
		String [] pList = {"Favorite Tracks","Playlists","Albums","Artists","Radio Stations","My MP3's", "Following", "Followers"};
		list.nListTotalCount = pList.length;
		list.nListCount = pList.length;
		for( int i=0; i<list.nListCount; i++ )
		{
			SNP2_ITEM item = new SNP2_ITEM();
			item.nNo			=i;
			item.strItemId		= pList[i];
			item.strItemName	= pList[i];
			list.rows.add(item);
			log.print(String.format("No : %d, [%s]", list.rows.get(i).nNo, list.rows.get(i).strItemName));
		}
		
		log.print("DeezerComm::getTopListInfo() - end");
	}
	
	/**
	 * Fills the six-entry menu used for list type 98. The labels serve as ids, and nNo runs from 0
	 * to 5.
	 */
	private void getTopAnotherUserListInfo(SNP2_ITEM_LIST list)
	{
		log.print("DeezerComm::getTopAnotherUserListInfo()");
		
		String [] pList = {"Start Flow","Favorite Tracks","Playlists","Albums","Favorite Artists","Radio Stations"};
		list.nListTotalCount = pList.length;
		list.nListCount = pList.length;
		for( int i=0; i<list.nListCount; i++ )
		{
			SNP2_ITEM item = new SNP2_ITEM();
			item.nNo			=i;
			item.strItemId		= pList[i];
			item.strItemName	= pList[i];
			list.rows.add(item);
			log.print(String.format("No : %d, [%s]", list.rows.get(i).nNo, list.rows.get(i).strItemName));
		}
		
		log.print("DeezerComm::getTopAnotherUserListInfo() - end");
	}
	
	/**
	 * Reads four paging integers, a parent id and a parent name, then the list type. Where the
	 * type byte sits therefore depends on the two string lengths, and the items follow it.
	 */
	private void parsingLibraryList(byte[] arguments, SNP2_ITEM_LIST list)
	{	
		int pos = 0;
		list.nListTotalCount	= CommandFormat.makeIntForBytes(arguments, pos, 4);
		pos += 4;
		list.nListCount			= CommandFormat.makeIntForBytes(arguments, pos, 4);
		pos += 4;
		list.nStartIndex		= CommandFormat.makeIntForBytes(arguments, pos, 4);
		pos += 4;
		list.nListGetCount		= CommandFormat.makeIntForBytes(arguments, pos, 4);
		pos += 4;
		
		// Parent id and parent name come from the reply and are stored on the list itself.
		CommandFormat.ReturnString returnString = CommandFormat.makeStringForBytes(arguments, pos);
		list.strParentItemId	= returnString.mReturnString;
		pos += returnString.mReturnStringBytesLength;
		
		returnString = CommandFormat.makeStringForBytes(arguments, pos);
		list.strParentItemName	= returnString.mReturnString;
		pos += returnString.mReturnStringBytesLength;
		
		list.btListType = arguments[pos];
		pos += 1; 
		
		for( int i=0; i<list.nListCount; i++ )
		{
			SNP2_ITEM item = new SNP2_ITEM();
			
			// The artwork flag, with its optional URL, is read for every item before the
			// type-specific fields.
			item.btArtworkType = arguments[pos];
			pos += 1;
			
			// artwork type 1 carries an artwork URL string
			if( 1 == item.btArtworkType )
			{
				returnString = CommandFormat.makeStringForBytes(arguments, pos);
				item.strURL = returnString.mReturnString;
				pos += returnString.mReturnStringBytesLength;
			}
			else
				item.strURL = "";
				
			// item layout depends on the list type
			switch( list.btListType )
			{
			// Types 0 and 5: id, name, parent name, readable byte. A negative numeric id clears
			// the URL, and a non-numeric id aborts the parse.
			case 0:
			case 5:
				returnString = CommandFormat.makeStringForBytes(arguments, pos);
				item.strItemId	= returnString.mReturnString;
				pos += returnString.mReturnStringBytesLength;
				
				if (Integer.parseInt(item.strItemId) < 0)
					item.strURL = "";
					
				returnString = CommandFormat.makeStringForBytes(arguments, pos);
				item.strItemName	= returnString.mReturnString;
				pos += returnString.mReturnStringBytesLength;
				
			    returnString = CommandFormat.makeStringForBytes(arguments, pos);
				item.strParentItemName	= returnString.mReturnString;
				pos += returnString.mReturnStringBytesLength;
				
				item.btIsReadable = arguments[pos];
				pos += 1;
				break;
				
			// Type 1: id, name, a 4-byte track count and a string, combined into the subtitle, so
			// 8 and X give "8 Tracks - X".
			case 1:
				returnString = CommandFormat.makeStringForBytes(arguments, pos);
				item.strItemId	= returnString.mReturnString;
				pos += returnString.mReturnStringBytesLength;
				
				returnString = CommandFormat.makeStringForBytes(arguments, pos);
				item.strItemName	= returnString.mReturnString;
				pos += returnString.mReturnStringBytesLength;
				
				int trackCount =  CommandFormat.makeIntForBytes(arguments,pos, 4);
				pos += 4;
				
				String trackString = null;
				returnString = CommandFormat.makeStringForBytes(arguments, pos);
				trackString	= returnString.mReturnString;
				pos += returnString.mReturnStringBytesLength;
				
				item.strParentItemName = String.format("%d Tracks - %s", trackCount, trackString);
				break;
				
			// Types 3, 4, 6 and 7 carry an id and a name only.
			case 3:
			case 4:
			case 6:
			case 7:
				returnString = CommandFormat.makeStringForBytes(arguments, pos);
				item.strItemId	= returnString.mReturnString;
				pos += returnString.mReturnStringBytesLength;
				
				returnString = CommandFormat.makeStringForBytes(arguments, pos);
				item.strItemName	= returnString.mReturnString;
				pos += returnString.mReturnStringBytesLength;
				break;
				
			// Type 2: id, name and parent name, with no readable byte.
			case 2:
				returnString = CommandFormat.makeStringForBytes(arguments, pos);
				item.strItemId	= returnString.mReturnString;
				pos += returnString.mReturnStringBytesLength;
				
				returnString = CommandFormat.makeStringForBytes(arguments, pos);
				item.strItemName	= returnString.mReturnString;
				pos += returnString.mReturnStringBytesLength;
				
				returnString = CommandFormat.makeStringForBytes(arguments, pos);
				item.strParentItemName	= returnString.mReturnString;
				pos += returnString.mReturnStringBytesLength;
			    break;
			}
			
			// nNo follows the reply's start index. A type matching no case still yields a row that
			// carries only the artwork fields and this number.
			item.nNo = list.nStartIndex + i;

			list.rows.add(item);
			
			log.print(String.format("%d, Item Id : [%s], [%s]", item.nNo, item.strItemId, item.strItemName));
		}
	}
	
	/**
	 * Plays a library item. List type 5 sends id and name; type 0 also sends a creator id, which
	 * is "-1" for the user's own library.
	 */
	public void PlayLibraryTrack(SNP2_ITEM_LIST list, SNP2_TRACK_INFO info) throws Exception
	{
		bIsStop = false;
		
		Socket socket = null;
		OutputStream sOs = null;
		try
		{
			log.print(String.format("DeezerComm::PlayLibraryTrack()"));
			
			pMain.m_Ret.clear();
			m_nCommPort = 57012;
			socket = new Socket();
			if (!pMain.bIsOffSite)
				socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			else
				socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
			
			log.print("DeezerComm::PlayLibraryTrack() list.btListType = " + (int) list.btListType);
			log.print("DeezerComm::PlayLibraryTrack() list.strGetItemId = " + list.strGetItemId);
			log.print("DeezerComm::PlayLibraryTrack() list.strGetItemName = " + list.strGetItemName);
			
			ByteBuffer dataBuf = null;
			byte[] data = null;
			byte [] cmd = CommandDefine.SNP_REQ_DEEZER_MY_LIBRARY_LIST_ITEM_SELECT;
			
			byte [] getItemId = CommandFormat.makeBytesForString(list.strGetItemId);
			byte [] getItemName = CommandFormat.makeBytesForString(list.strGetItemName);
			
			switch( list.btListType )
			{
			case 5:
				dataBuf = ByteBuffer.allocate(1 + getItemId.length + getItemName.length);
				dataBuf.put(list.btListType);
				
				dataBuf.put(getItemId);
				dataBuf.put(getItemName);
				break;
			case 0:
				log.print("DeezerComm::PlayLibraryTrack() strUserId = " + list.strCreatorId);
				// The creator id is encoded and then replaced by "-1" unless the list is for
				// another user.
				byte [] creatorId = CommandFormat.makeBytesForString(list.strCreatorId);
				if (!list.bIsAnotherUser)
					creatorId = CommandFormat.makeBytesForString("-1");	
					
				dataBuf = ByteBuffer.allocate(1 + getItemId.length + getItemName.length + creatorId.length);
				dataBuf.put(list.btListType);
				dataBuf.put(getItemId);
				dataBuf.put(getItemName);
				dataBuf.put(creatorId);
				break;
			}
			
			((Buffer) dataBuf).flip();

			if (dataBuf != null)
				data = dataBuf.array();
			
			CommandFormat.PacketFormat requestPacketFormat = new CommandFormat.PacketFormat(cmd, data);
			data = CommandFormat.RespnsePacketFormat(requestPacketFormat);
			
			sOs = socket.getOutputStream();
			
			if (!pMain.bIsOffSite)
			{
				sOs.write(data);
			}
			else
			{
				byte[] writeData = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, data, data.length);
				sOs.write(writeData);
			}
			
			sOs.flush();
			
			requestPacketFormat = snp_Recv_packet(socket, null);
			log.print("DeezerComm::PlayLibraryTrack() check ");
			if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId))
			{
				getReturnError(requestPacketFormat.mArguments);
			}
			else
			{
				if( null == requestPacketFormat.mArguments )
					throw new Exception("requestPacketFormat.mArguments == null");
			
				byte [] arguments = requestPacketFormat.mArguments;
				if (null == arguments)
					throw new Exception("arguments == null");
						
				log.print("DeezerComm::PlayLibraryTrack() parsing ");

				// the track info parser expects a leading type byte
				ByteBuffer retBuf = ByteBuffer.allocate(1 + requestPacketFormat.mArguments.length);
				retBuf.put((byte) 0x07);
				retBuf.put(requestPacketFormat.mArguments);
				((Buffer) retBuf).flip();
				
				// info receives the decoded track only through Copy.
				SNP2_TRACK_INFO resultInfo = new SNP2_TRACK_INFO(retBuf.array());
				resultInfo.Copy(info);
				
				bIsStop = false;
			}
		} catch (SocketTimeoutException tE) {
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
        } catch (Exception e) {
        	log.e("DeezerComm::PlayLibraryTrack() Error :" + e);
			
			throw e;
		} finally {
			if (sOs != null)
				sOs.close();

			if (socket != null)
				socket.close();
			
			nTimeout = 3000;
			log.print(String.format("DeezerComm::PlayLibraryTrack() - end"));
		}
	}

  /**
   * Removes an item, identified by list type and id. An error reply returns early, and a non-error
   * reply only has to carry arguments.
   */
  public void RemoveFromLibrary(final SNP2_ITEM_LIST list) throws Exception {
    bIsStop = false;
    OutputStream oStream = null;
    byte[] packet = null;
    CommandFormat.PacketFormat requestPacketFormat, responsePacketFormat;
    Socket socketClient = null;
    try {
      log.print(""
          + String.format("DeezerComm::RemoveFromLibrary()"));
      pMain.m_Ret.clear();
      m_nCommPort = 57012;
      socketClient = new Socket();
      if (pMain.bIsOffSite == false) {
        socketClient.connect(new InetSocketAddress(m_strSNP2Ip,
            m_nCommPort),
            5000);
      } else {
        socketClient.connect(
            new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort),
            5000);
      }

      log.print("DeezerComm::RemoveFromLibrary() list.btListType = " + list.btListType);
      log.print("DeezerComm::RemoveFromLibrary() list.strGetItemId = " + list.strGetItemId);

      packet = CommandDefine.SNP_REQ_DEEZER_REMOVE_FROM_LIBRARY;
      byte[] strGetItemId = CommandFormat.makeBytesForString(list.strGetItemId);

      // 1 for the type byte plus the encoded id.
      ByteBuffer byteBuffer = ByteBuffer.allocate(1 + strGetItemId.length);
      byteBuffer.put(list.btListType);
      byteBuffer.put(strGetItemId);
      byteBuffer.flip();

      requestPacketFormat = new CommandFormat.PacketFormat(packet, (byteBuffer == null ? null : byteBuffer.array()));
      packet = CommandFormat.RespnsePacketFormat(requestPacketFormat);

      oStream = socketClient.getOutputStream();
      if (pMain.bIsOffSite == false) {
        oStream.write(packet);
      } else {
        // In off-site mode the wrapped bytes replace packet before it is written.
        packet = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, packet, packet.length);
        oStream.write(packet);
      }
      oStream.flush();

      responsePacketFormat = snp_Recv_packet(socketClient, null);
      log.print("DeezerComm::RemoveFromLibrary() check ");

      // After an error reply the method returns, and finally still closes and resets nTimeout.
      if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, responsePacketFormat.mId)) {
        getReturnError(responsePacketFormat.mArguments);
        return;
      }
      if (responsePacketFormat.mArguments == null) {
        throw new Exception("requestPacketFormat.mArguments == null");
      }
      if (responsePacketFormat.mArguments == null) {
        throw new Exception("arguments == null");
      }
      bIsStop = false;

    } catch (SocketTimeoutException ste) {
      throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
    } catch (final Exception e) {
      log.e("DeezerComm::RemoveFromLibrary() Error :" + e);
      throw e;
    } finally {
      if (oStream != null) oStream.close();
      if (socketClient != null) socketClient.close();
      nTimeout = 3000;
      log.print(""
          + String.format("DeezerComm::RemoveFromLibrary() - end"));
    }
  }

  /**
   * Removes a track from a playlist. Playlist id, playlist name, item id and item name are sent
   * back to back with no type byte.
   */
  public void RemoveTrackFromPlaylist(final SNP2_ITEM_LIST list) throws Exception {
    bIsStop = false;
    OutputStream oStream = null;
    byte[] packet = null;
    CommandFormat.PacketFormat requestPacketFormat, responsePacketFormat;
    Socket socketClient = null;
    try {
      log.print(""
          + String.format("DeezerComm::RemoveTrackFromPlaylist()"));
      pMain.m_Ret.clear();
      m_nCommPort = 57012;
      socketClient = new Socket();
      if (pMain.bIsOffSite == false) {
        socketClient.connect(new InetSocketAddress(m_strSNP2Ip,
            m_nCommPort),
            5000);
      } else {
        socketClient.connect(
            new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort),
            5000);
      }

      log.print("DeezerComm::RemoveFromLibrary() list.strPlaylistId = " + list.strPlaylistId);
      log.print("DeezerComm::RemoveFromLibrary() list.strPlaylistName = " + list.strPlaylistName);
      log.print("DeezerComm::RemoveFromLibrary() list.strGetItemId = " + list.strGetItemId);
      log.print("DeezerComm::RemoveFromLibrary() list.strGetItemName = " + list.strGetItemName);

      packet = CommandDefine.SNP_REQ_DEEZER_REMOVE_TRACK_FROM_PLAYLIST;
      byte[] strPlaylistId = CommandFormat.makeBytesForString(list.strPlaylistId);
      byte[] strPlaylistName = CommandFormat.makeBytesForString(list.strPlaylistName);
      byte[] strGetItemId = CommandFormat.makeBytesForString(list.strGetItemId);
      byte[] strGetItemName = CommandFormat.makeBytesForString(list.strGetItemName);

      // The buffer is exactly the four encoded strings.
      ByteBuffer byteBuffer = ByteBuffer.allocate(strPlaylistId.length +
          strPlaylistName.length + strGetItemId.length + strGetItemName.length);
      byteBuffer.put(strPlaylistId);
      byteBuffer.put(strPlaylistName);
      byteBuffer.put(strGetItemId);
      byteBuffer.put(strGetItemName);
      byteBuffer.flip();

      requestPacketFormat = new CommandFormat.PacketFormat(packet, (byteBuffer == null ? null : byteBuffer.array()));
      packet = CommandFormat.RespnsePacketFormat(requestPacketFormat);

      oStream = socketClient.getOutputStream();
      if (pMain.bIsOffSite == false) {
        oStream.write(packet);
      } else {
        packet = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, packet, packet.length);
        oStream.write(packet);
      }
      oStream.flush();

      responsePacketFormat = snp_Recv_packet(socketClient, null);
      log.print("DeezerComm::RemoveTrackFromPlaylist() check ");

      if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, responsePacketFormat.mId)) {
        getReturnError(responsePacketFormat.mArguments);
        return;
      }
      if (responsePacketFormat.mArguments == null) {
        throw new Exception("requestPacketFormat.mArguments == null");
      }
      if (responsePacketFormat.mArguments == null) {
        throw new Exception("arguments == null");
      }
      bIsStop = false;

    } catch (SocketTimeoutException ste) {
      throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
    } catch (final Exception e) {
      log.e("DeezerComm::RemoveTrackFromPlaylist() Error :" + e);
      throw e;
    } finally {
      if (oStream != null) oStream.close();
      if (socketClient != null) socketClient.close();
      nTimeout = 3000;
      log.print(""
          + String.format("DeezerComm::RemoveTrackFromPlaylist() - end"));
    }
  }

  /**
   * Sends one control byte and returns 0 whenever it returns normally, on success and on an error
   * reply alike. Failures show up only as exceptions or through getReturnError.
   */
  public int NowPlayingSetControl(final byte btControl) throws Exception {
    bIsStop = false;
    OutputStream oStream = null;
    byte[] packet = null;
    CommandFormat.PacketFormat requestPacketFormat, responsePacketFormat;
    Socket socketClient = null;
    try {
      log.print("DeezerComm::NowPlayingSetControl()");
      pMain.m_Ret.clear();
      m_nCommPort = 57012;
      socketClient = new Socket();
      if (pMain.bIsOffSite == false) {
        socketClient.connect(new InetSocketAddress(m_strSNP2Ip,
            m_nCommPort),
            5000);
      } else {
        socketClient.connect(
            new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort),
            5000);
      }

      packet = CommandDefine.SNP_REQ_DEEZER_NOW_PLAYING_SET_CONTROL;

      // The one-byte argument is the caller's control value, passed through unchanged.
      ByteBuffer byteBuffer = ByteBuffer.allocate(1);
      byteBuffer.put(btControl);
      byteBuffer.flip();

      requestPacketFormat = new CommandFormat.PacketFormat(packet, (byteBuffer == null ? null : byteBuffer.array()));
      packet = CommandFormat.RespnsePacketFormat(requestPacketFormat);

      oStream = socketClient.getOutputStream();
      if (pMain.bIsOffSite == false) {
        oStream.write(packet);
      } else {
        packet = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, packet, packet.length);
        oStream.write(packet);
      }
      oStream.flush();

      responsePacketFormat = snp_Recv_packet(socketClient, null);
      log.print("DeezerComm::NowPlayingSetControl() parsing ");

      // An error reply returns 0 after getReturnError, the same value as success.
      if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, responsePacketFormat.mId)) {
        getReturnError(responsePacketFormat.mArguments);
        return 0;
      }
      bIsStop = false;

    } catch (SocketTimeoutException ste) {
      throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
    } catch (final Exception e) {
      log.e("DeezerComm::NowPlayingSetControl() Error :" + e);
      throw e;
    } finally {
      if (oStream != null) oStream.close();
      if (socketClient != null) socketClient.close();
      nTimeout = 3000;
      log.print(""
          + String.format("DeezerComm::NowPlayingSetControl() - end"));
    }
    // Reached after a non-error reply, once finally has run.
    return 0;
  }

  /**
   * Sends list type, option type and action type bytes, followed by the item id and name. Only an
   * error id in the reply is acted on.
   */
  public void NowPlayingSetOption(final byte btOptionType , final byte btActionType, final SNP2_ITEM_LIST list) throws Exception {
    bIsStop = false;
    OutputStream oStream = null;
    byte[] packet = null;
    CommandFormat.PacketFormat requestPacketFormat, responsePacketFormat;
    Socket socketClient = null;
    try {
      log.print(""
          + String.format("DeezerComm::NowPlayingSetOption()"));
      pMain.m_Ret.clear();
      m_nCommPort = 57012;
      socketClient = new Socket();
      if (pMain.bIsOffSite == false) {
        socketClient.connect(new InetSocketAddress(m_strSNP2Ip,
            m_nCommPort),
            5000);
      } else {
        socketClient.connect(
            new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort),
            5000);
      }

      packet = CommandDefine.SNP_REQ_DEEZER_NOW_PLAYING_OPTIONS;

      log.print("DeezerComm::NowPlayingSetOption() list.btListType = " + list.btListType);
      log.print("DeezerComm::NowPlayingSetOption() btOptionType = " + btOptionType);
      log.print("DeezerComm::NowPlayingSetOption() btActionType = " + btActionType);
      log.print("DeezerComm::NowPlayingSetOption() list.strGetItemId = " + list.strGetItemId);
      log.print("DeezerComm::NowPlayingSetOption() list.strGetItemName = " + list.strGetItemName);

      byte[] strGetItemId = CommandFormat.makeBytesForString(list.strGetItemId);
      byte[] strGetItemName = CommandFormat.makeBytesForString(list.strGetItemName);

      // 3 covers the three leading bytes, so a 5-byte id and a 7-byte name give a 15-byte buffer.
      ByteBuffer byteBuffer = ByteBuffer.allocate(3 + strGetItemId.length + strGetItemName.length);
      byteBuffer.put(list.btListType);
      byteBuffer.put(btOptionType);
      byteBuffer.put(btActionType);
      byteBuffer.put(strGetItemId);
      byteBuffer.put(strGetItemName);
      byteBuffer.flip();

      requestPacketFormat = new CommandFormat.PacketFormat(packet, (byteBuffer == null ? null : byteBuffer.array()));
      packet = CommandFormat.RespnsePacketFormat(requestPacketFormat);

      oStream = socketClient.getOutputStream();
      if (pMain.bIsOffSite == false) {
        oStream.write(packet);
      } else {
        packet = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, packet, packet.length);
        oStream.write(packet);
      }
      oStream.flush();

      responsePacketFormat = snp_Recv_packet(socketClient, null);
      log.print("DeezerComm::NowPlayingSetOption() parsing ");

      // An error reply returns after getReturnError; otherwise success is recorded with no reply
      // decoding.
      if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, responsePacketFormat.mId)) {
        getReturnError(responsePacketFormat.mArguments);
        return;
      }
      bIsStop = false;

    } catch (SocketTimeoutException ste) {
      throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
    } catch (final Exception e) {
      log.e("DeezerComm::NowPlayingSetOption() Error :" + e);
      throw e;
    } finally {
      if (oStream != null) oStream.close();
      if (socketClient != null) socketClient.close();
      nTimeout = 3000;
      log.print(""
          + String.format("DeezerComm::NowPlayingSetOption() - end"));
    }
  }
	
}
