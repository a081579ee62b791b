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

/**
 * Each network method opens a new socket, sends one request, reads one reply and closes the socket
 * in finally. No connection is kept between calls.
 */
public class DeezerComm extends SNP2TCPComm 
{
    private final static Logger log = new Logger(DeezerComm.class.getSimpleName(), Logger.Levels.DEBUG);
	
	
	/**
	 * HEAR THIS 리스트 아이템 재생
	 * 
	 * @param list
	 * @param track
	 * @throws Exception
	 */	
	public void PlayHearThis(SNP2_ITEM_LIST list, SNP2_TRACK_INFO track) throws Exception
	{		
		// bIsStop is cleared at the start and again after a successful parse.
		bIsStop = false;

		Socket sock = null;
		OutputStream os = null;

		try 
		{
			log.print(String.format("DeezerComm::PlayHearThis()"));
			pMain.m_Ret.clear();
			
			// The port is set before connecting because the off-site branch also passes it to
			// SetOffSiteData.
			m_nCommPort = 57012;

			byte[] byRecvBuf = null;
			sock = new Socket();
        	
			if(pMain.bIsOffSite == false)		// 지역 > 최초 접속
			{
				// The connect waits up to 5000 ms before it fails.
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

			// The payload is one type byte followed by the id string. Every type except 2 also
			// appends the name string. Each case writes the same value back to btListType.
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
					
					// Type 2 sends only the type byte and the item id. The item name is not part
					// of its payload.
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
				// Off-site, the socket goes to the off-site address, and the local SNP2 address
				// and port are passed to SetOffSiteData together with the packet.
				byte[] byWriteBuf = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, command, command.length);
				os.write(byWriteBuf);
			}
			
			os.flush();
			
			requestPacketFormat = snp_Recv_packet(sock, byRecvBuf);

			log.print("DeezerComm::PlayHearThis() check ");
			
			if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId)) 
			{
				// An error reply goes to getReturnError and nothing is parsed, so track is left
				// untouched.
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
				
				ByteBuffer bb2 = ByteBuffer.allocate(arguments2.length + 1);
				// SNP2_TRACK_INFO is built from the reply with one byte of value 7 placed in
				// front. A 40-byte reply therefore becomes a 41-byte buffer.
				bb2.put((byte) 7);
				bb2.put(arguments2);
				((Buffer) bb2).flip();

				SNP2_TRACK_INFO temp = new SNP2_TRACK_INFO(bb2.array());
				temp.Copy(track);
								
				bIsStop = false;
			}
		} 
		catch(SocketTimeoutException e) 
		{
			// A timeout is rethrown with a fixed message and is not logged. The general catch
			// below never sees it.
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		}
		catch(Exception e)
		{
			log.e("DeezerComm::PlayHearThis() Error :" + e);
			throw e;
		}
		finally
		{
			if(os != null)
				os.close();

			if(sock != null)
				sock.close();
			
			// nTimeout is set back to 3000 on every exit, including failures.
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
		bIsStop = false;

		try 
		{
			log.print(String.format("DeezerComm::GetExploreTopListInfo()"));
			pMain.m_Ret.clear();

			if (list.nSelectType == 1) 
			{
				list.setGobackData();
			}

			// The top list is fixed and needs no network call. Each entry uses its title as both
			// id and name, and the entries are numbered 0 and 1.
			String[] strTopList = new String[] 
			{
				"Deezer Picks",
				"Genres"
			};

			list.nListTotalCount = strTopList.length;
			list.nListCount = strTopList.length;

			for(int i = 0; i < strTopList.length; i++) 
			{
				SNP2_ITEM item = new SNP2_ITEM();

				item.nNo = i; 
				item.strItemId = strTopList[i];
				item.strItemName = strTopList[i];

				list.rows.add(item);

				// rows.get(i) is the item just added only when rows starts empty.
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
			// This runs even if building the list throws, so the main side always receives the
			// list.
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

			// setGobackData runs only after the connection succeeded, so a failed connect skips
			// it.
			if (list.nSelectType == 1) 
			{
				list.setGobackData();
			}
			
			log.print("DeezerComm::GetExploreDeezerPicksListInfo() list.nStartIndex = " + list.nStartIndex);
			log.print("DeezerComm::GetExploreDeezerPicksListInfo() list.nListGetCount = " + list.nListGetCount);

			final byte[] m_Command = CommandDefine.SNP_REQ_DEEZER_EXPLORE_DEEZER_PICKS_LIST;

			ByteBuffer bb = null;

			// The request payload is 8 bytes: the start index, then the item count, each written
			// as a 4-byte int.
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
			
			requestPacketFormat = snp_Recv_packet(sock, byRecvBuf);

			log.print("DeezerComm::GetExploreDeezerPicksListInfo() check ");
			
			if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, requestPacketFormat.mId)) 
			{
				// An error reply adds no rows, but the finally block still reports the list.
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

				// The loop runs nListCount times, which is the count the reply declares, not the
				// requested nListGetCount. Every string read moves i by its full encoded length,
				// so one wrong length shifts every later field.
				for (int k = 0; k < list.nListCount; k++) 
				{
					SNP2_ITEM item = new SNP2_ITEM();
					
					item.btArtworkType = arguments2[i];
					i++;
					
					// Only artwork type 1 carries a URL string. Any other type consumes no bytes
					// and leaves strURL empty.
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

					CommandFormat.ReturnString temp3 = CommandFormat.makeStringForBytes(arguments2, i);
					item.strParentItemName = temp3.mReturnString;
					i += temp3.mReturnStringBytesLength;

					// nStartIndex is the value taken from the reply. With a start of 20, items are
					// numbered 20, 21, 22 and so on.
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
			
			// SetSearchResult runs on every exit. The main side therefore receives the list even
			// after an error reply or an exception, holding whatever rows were added before it.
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
			
			requestPacketFormat = snp_Recv_packet(sock, byRecvBuf);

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
					
					// Genre items hold only id and name strings, with no artwork byte and no
					// parent name.
					CommandFormat.ReturnString temp1 = CommandFormat.makeStringForBytes(arguments2, i);
					item.strItemId = temp1.mReturnString;
					i += temp1.mReturnStringBytesLength;

					CommandFormat.ReturnString temp2 = CommandFormat.makeStringForBytes(arguments2, i);
					item.strItemName = temp2.mReturnString;
					i += temp2.mReturnStringBytesLength;

					item.nNo = list.nStartIndex + k;
					list.rows.add(item);

					// Genre items never set strParentItemName, so the last field logs whatever
					// that field already holds.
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
	
}
