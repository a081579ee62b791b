package com.bratevo.tcandroid.module.snp2.logic;

import com.bratevo.tcandroid.common.COffSite;
import com.bratevo.tcandroid.utils.Logger;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class DeezerComm extends SNP2TCPComm {

	private static final Logger log = new Logger("DeezerComm",
			Logger.Levels.DEBUG);

	/**
	 * Reads the chart reply: 4-byte total, visible count, start index and fetched count at 0, 4, 8
	 * and 12, then the list type byte at 16, so items start at offset 17. Fields are read back to
	 * back, so one wrong length shifts every item after it.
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
		// The item count comes from nListCount, not from the total or fetched count.
		for (i = 0; i < list.nListCount; i++) {
			item = new SNP2_ITEM();
			// Types 0 and 2 read an artwork byte, a URL only when the artwork type is 1, then id,
			// name and parent name. Type 1 reads only id and name. Type 3 adds a readable byte at
			// the end. Any other type consumes no bytes and adds items with only their numbering
			// set.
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

				// A negative id drops any artwork URL read above. A non-numeric id makes parseInt
				// throw NumberFormatException, which ends the parse and fails the whole request.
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

			// nNo is the absolute position and nChartNo the 1-based rank; with start index 20, the
			// fifth item gets nNo 24 and nChartNo 25.
			item.nNo = list.nStartIndex + i;
			item.nChartNo = item.nNo + 1;
			list.rows.add(item);
			log.print(String.format("%d, Item Id : [%s], [%s]", item.nNo,
					item.strItemId, item.strItemName));
		}
	}

	/**
	 * Opens a new connection per call on port 57012 with a 5-second connect timeout. Off-site, the
	 * socket goes to the off-site address and the request is wrapped with the SNP2 address and
	 * port.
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

			// The chart always asks from index 0 for up to 1000 items, overriding whatever the
			// caller or setGobackData left in these fields.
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

			// 9 bytes: list type, then start index and count as 4-byte values; a larger payload
			// would overflow the buffer.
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

			// An error reply goes to getReturnError and the list is left unparsed.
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
	 * Unlike the chart request, this sends the list's current start index and count unchanged, and
	 * the reply has no list-type byte.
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

				// Items follow the 16-byte header. Each is an id then a name, with no artwork or
				// chart number.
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

}
