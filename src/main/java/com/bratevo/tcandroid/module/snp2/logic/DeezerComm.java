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

public class DeezerComm extends SNP2TCPComm {

	private static final Logger log = new Logger("DeezerComm", Logger.Levels.DEBUG);
	
	public DeezerComm(SNP2MainModule pMainModule) {
		super(pMainModule);
	}

	/** 디저 Top List 리스트 받기.
	 * @param cResList 결과를 채울 리스트
	 * @throws Exception 실패 시
	 */
	public void GetTopListInfo(SNP2_ITEM_LIST cResList) throws Exception {
		bIsStop = false;
		
		try {
			log.print(String.format("DeezerComm::GetTopListInfo()"));
			
			// Any previous return state is cleared before the request, so a later error reflects
			// only this call.
			pMain.m_Ret.clear();
			
			if(cResList.nSelectType == 1) {
				cResList.setGobackData();
			}
			
			// 고정된 Top List 항목
			String[] t_ListNameArry = null;
			
			// The top list is fixed and needs no network call. Each entry uses its label as both
			// id and name and is numbered 0 to 6.
			t_ListNameArry = new String[]{"Search","Start Flow","Hear This","Explore","Charts","Radio Stations","My Library"};			
			
			cResList.nListTotalCount = t_ListNameArry.length; 
			cResList.nListCount = t_ListNameArry.length;
			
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
			// The title and the search result are set even when an exception is thrown.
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
		bIsStop = false;
		
		Socket t_Socket = null;
		OutputStream t_WriteStream = null;
		
		try {
			log.print(String.format("DeezerComm::GetSearchListInfo()"));
			
			pMain.m_Ret.clear();
			
			m_nCommPort=57012;
			t_Socket = new Socket();
			
			if(pMain.bIsOffSite == false) {
				// Connects with a 5000 ms timeout. A timeout here surfaces through the
				// SocketTimeoutException catch as the retry message.
				t_Socket.connect((new InetSocketAddress(m_strSNP2Ip, m_nCommPort)), 5000);
			} else 	{
				t_Socket.connect((new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort)), 5000);
			}

			// The go-back state is saved only after the connect succeeds, so a failed connect
			// leaves it unchanged.
			if(cResList.nSelectType == 1) {
				cResList.setGobackData();
			}
			
			// SNP Packet 생성
			log.print("DeezerComm::GetSearchListInfo() list.strSearchKeyword = " + cResList.strSearchKeyword );
			log.print("DeezerComm::GetSearchListInfo() list.nStartIndex = " + cResList.nStartIndex );
			log.print("DeezerComm::GetSearchListInfo() list.nListGetCount = " + cResList.nListGetCount );
			
			// 1. 디저 리스트 조회 보내기...
			byte[] t_YouTubeSearchListAssemble = CommandDefine.SNP_REQ_DEEZER_SEARCH_LIST;
			byte[] t_YouTubeSearchKeyword = CommandFormat.makeBytesForString(cResList.strSearchKeyword);
			// The buffer holds the list type byte, the encoded keyword, a 4-byte start index, a
			// 4-byte count and one more byte that nothing writes. For a 10-byte keyword that is 1
			// + 10 + 4 + 4 + 1 = 20 bytes, and the last byte stays zero.
			ByteBuffer t_Buffer = ByteBuffer.allocate(1 + t_YouTubeSearchKeyword.length + 4 + 4 + 1);
			//Arguments 에 nListType, 검색 keyword, 시작 index, 개수 저장
			t_Buffer.put(cResList.btListType);
			t_Buffer.put(t_YouTubeSearchKeyword);
			t_Buffer.put(CommandFormat.makeBytesForInt(cResList.nStartIndex, 4));
			t_Buffer.put(CommandFormat.makeBytesForInt(cResList.nListGetCount, 4));
			t_Buffer.flip();

			// array() returns the whole backing array whatever the position and limit are, so all
			// allocated bytes are sent, including any that were never written.
			CommandFormat.PacketFormat t_PacketFormat = new CommandFormat.PacketFormat(t_YouTubeSearchListAssemble, t_Buffer == null ? null : t_Buffer.array());
			byte[] t_MakePacket = CommandFormat.RespnsePacketFormat(t_PacketFormat);
			t_WriteStream = t_Socket.getOutputStream();
			
			// On site, the packet goes straight to the SNP2 port. Off site, the socket is
			// connected to the off-site address, and the packet is wrapped with the real SNP2 ip
			// and port.
			if(pMain.bIsOffSite == false) {
				t_WriteStream.write(t_MakePacket);
			} else {
				t_WriteStream.write(COffSite.SetOffSiteData(m_strSNP2Ip,m_nCommPort,t_MakePacket,t_MakePacket.length));
			}
			
			t_WriteStream.flush();

			CommandFormat.PacketFormat t_ReadPacketFormat1  = snp_Recv_packet(t_Socket,null);
			log.print("DeezerComm::GetSearchListInfo() check ");
			// An error response is handed to getReturnError and the method returns normally, so
			// the caller gets no exception, and finally still runs SetSearchResult with whatever
			// cResList holds.
			if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, t_ReadPacketFormat1.mId)) {
				getReturnError(t_ReadPacketFormat1.mArguments);
				return;
			} else {
				if(t_ReadPacketFormat1.mArguments == null) {
					throw new Exception("requestPacketFormat.mArguments == null");
				}
				
				// 성공이기 때문에 
				byte[] arguments = t_ReadPacketFormat1.mArguments;
				
				if (arguments == null) {
					throw new Exception("arguments == null");
				}
				
				int t_Position = 0;
				
				log.print("DeezerComm::GetSearchListInfo() parsing ");
				
				// The response header is four 4-byte ints (total, count, start index, get count)
				// followed by one list type byte, so the first item starts at offset 17.
				cResList.nListTotalCount	= CommandFormat.makeIntForBytes(arguments, t_Position, 4);	
				t_Position += 4;
				
				cResList.nListCount = CommandFormat.makeIntForBytes(arguments, t_Position, 4);
				t_Position += 4;
				
				cResList.nStartIndex= CommandFormat.makeIntForBytes(arguments, t_Position, 4);
				t_Position += 4;
				
				cResList.nListGetCount = CommandFormat.makeIntForBytes(arguments, t_Position, 4);
				t_Position += 4;
				
				log.print(String.format("list.nListGetCount = %d", cResList.nListGetCount));
				
				cResList.btListType = arguments[t_Position];
				t_Position += 1;
				
				// The item count comes from the server, and each item is appended to rows. Nothing
				// here clears rows first.
				for(int i=0; i < cResList.nListCount; i++) {
					SNP2_ITEM item = new SNP2_ITEM();
					
					//artworkType
					item.btArtworkType = arguments[t_Position];
					t_Position += 1;
					
					// The artwork string is present only when the artwork type byte is 1. Any
					// other value means no string follows, and the URL is left empty.
					if (item.btArtworkType == 1) {
						CommandFormat.ReturnString t_artworkId = CommandFormat.makeStringForBytes(arguments, t_Position);
						item.strURL = t_artworkId.mReturnString;
						t_Position += t_artworkId.mReturnStringBytesLength;
					} else {
						item.strURL = "";
					}
					
					// The fields after the artwork depend on the list type returned by the server,
					// not on the one sent. The reads must match that layout exactly, or every
					// later item is read from the wrong offset.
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
							
							// Only list type 2 carries this trailing readable byte.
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
   						// Unknown list types read nothing past the artwork, so the position moves
   						// forward only by the artwork bytes for each item.
   						default:
   							break;
   					}
					
					// Numbers continue from the returned start index. With a start of 20 the items
					// are numbered 20, 21, 22 and so on.
					item.nNo = cResList.nStartIndex + i;
					
					cResList.rows.add(item);
					log.print(String.format("%d, Item Id : [%s], [%s][%s]", item.nNo, item.strItemId, item.strItemName, item.strParentItemName));
				}
					
				bIsStop = false;
	   		}
		} catch (SocketTimeoutException e)  {
			// The timeout is replaced by a user-facing message, and the original exception and its
			// stack are dropped. This catch has to stay above the general Exception catch.
			throw  new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		} catch (Exception e)  {
			log.e("DeezerComm::GetSearchListInfo() Error :" + e);
			throw e;
		} finally {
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
		bIsStop = false;

		Socket t_Socket = null; 
		OutputStream t_WriteStream = null;		

		try {
			log.print(String.format("DeezerComm::PlaySearchTrack()"));
			
			pMain.m_Ret.clear();
			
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
			byte[] t_YouTubeListItemId = CommandFormat.makeBytesForString(cResList.strGetItemId);
			byte[] t_YouTubeListItemName = CommandFormat.makeBytesForString(cResList.strGetItemName);
						
			// This request is the list type byte followed by the encoded item id and name, and the
			// buffer is sized to fit exactly.
			ByteBuffer t_Buffer = ByteBuffer.allocate(1 + t_YouTubeListItemId.length + t_YouTubeListItemName.length);
			//Arguments 에 list Type Id 저장
			t_Buffer.put(cResList.btListType);
			t_Buffer.put(t_YouTubeListItemId);
			t_Buffer.put(t_YouTubeListItemName);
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

			// cTrackInfo is filled only on a successful response. On an error response or an
			// exception it is left as it was.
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
				
				new SNP2_TRACK_INFO(tmpBuffer.array()).Copy(cTrackInfo);
				
				bIsStop = false;
			}
		} catch (SocketTimeoutException e)  {
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		} catch (Exception e)  {
			log.e("DeezerComm::PlaySearchTrack() Error :" + e);
			throw e;
		} finally {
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
			byte[] t_PlaylistId = CommandFormat.makeBytesForString(cResList.strPlaylistId);
			byte[] t_PlaylistName = CommandFormat.makeBytesForString(cResList.strPlaylistName);
			byte[] t_ItemId = CommandFormat.makeBytesForString(cResList.strGetItemId);
			byte[] t_ItemName = CommandFormat.makeBytesForString(cResList.strGetItemName);
						
			// Unlike PlaySearchTrack, this request carries no list type byte, only the four
			// encoded strings in this order.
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
				
				new SNP2_TRACK_INFO(tmpBuffer.array()).Copy(cTrackInfo);
				
				bIsStop = false;
			}
		} catch (SocketTimeoutException e)  {
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		} catch (Exception e)  {
			log.e("DeezerComm::PlayTrackOfPlaylist() Error :" + e);
			throw e;
		} finally {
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
	
}
