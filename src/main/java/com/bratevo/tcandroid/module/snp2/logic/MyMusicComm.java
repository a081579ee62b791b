/*
 * Sends the device's music-library requests over TCP and copies the replies into caller-owned
 * objects. Each public method opens its own socket, packs a payload in a ByteBuffer, wraps it with
 * CommandFormat.PacketFormat and RespnsePacketFormat, writes it (through COffSite.SetOffSiteData
 * when pMain.bIsOffSite is set), reads one reply with snp_Recv_packet, and sends an error reply to
 * getReturnError or parses the reply arguments. The list and search methods parse through
 * parsingMyMusicList and end with SetSearchResult. Every method shares the inherited fields
 * bIsStop, m_nCommPort and nTimeout, clears pMain.m_Ret first, and closes its socket and sets
 * nTimeout back to 3000 in finally, so calls need no set order.
 */
package com.bratevo.tcandroid.module.snp2.logic;

import com.bratevo.tcandroid.common.COffSite;
import com.bratevo.tcandroid.module.snp2.SNP2MainModule;
import com.bratevo.tcandroid.module.snp2.data.MyMusicImageData;
import com.bratevo.tcandroid.utils.Logger;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Builds on SNP2TCPComm, whose fields (m_strSNP2Ip, m_nCommPort, nTimeout, bIsStop) and helpers
 * (snp_Recv_packet, getReturnError, SetSearchResult) every request method here uses. Each call
 * opens and closes its own connection, so no connection state carries from one call to the next.
 */
public class MyMusicComm extends SNP2TCPComm {

	private static final Logger log = new Logger("MyMusicComm", Logger.Levels.DEBUG);

	/**
	 * pMain is kept by the superclass and read on every call for the off-site flag, the off-site
	 * address and port, and the m_Ret collection that each method clears.
	 */
	public MyMusicComm(SNP2MainModule pMain) {
		super(pMain);
	}

	/**
	 * Fills pItemList with one page of the library. At the top level it adds a fixed menu without
	 * any network traffic, and otherwise it asks the device for a page and appends the parsed
	 * rows. pItemList is both the request (ids, start index, count, list type) and the result
	 * (counts, alpha index data, rows, title), so its fields change even when the call throws.
	 */
	public void GetListInfo(SNP2_ITEM_LIST pItemList) throws Exception {
		bIsStop = false;

		Socket socket = null;
		OutputStream outputStream = null;

		try {

			log.print(String.format("MyMusicComm::GetListInfo()"));
			pMain.m_Ret.clear();

			CommandFormat.PacketFormat requestPacketFormat = null;
			CommandFormat.PacketFormat responsePacketFormat = null;
			byte[] pRequestMessage;
			byte[] pData;

			// The port is set on the shared field because the off-site branch passes the same
			// value to SetOffSiteData as the device port it wraps.
			m_nCommPort = 57031;
			socket = new Socket();

			// Locally the socket goes straight to the device at m_strSNP2Ip. Off-site it goes to
			// pMain.strOffSiteIP:nOffSitePort, and the device address travels inside the wrapped
			// message instead. Connect waits up to 5000 ms and throws SocketTimeoutException when
			// that runs out.
			if (pMain.bIsOffSite == false) {
				socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort),
						5000);
			} else {
				socket.connect(new InetSocketAddress(pMain.strOffSiteIP,
						pMain.nOffSitePort), 5000);
			}

			byte[] sCommand;
			ByteBuffer payload;

			// setGobackData runs before the request fields below are read, and only when
			// nSelectType is 1.
			if (pItemList.nSelectType == 1) {
				pItemList.setGobackData();
			}

			// parsingMyMusicList only appends to rows, so this call is what comes first for depth
			// 1 with select type 3.
			if (pItemList.nDepth == 1 && pItemList.nSelectType == 3) {
				pItemList.clear(); // clear sublist
			}

			log.print("Genre Id  = " + pItemList.nGenreId);
			log.print("Artist Id = " + pItemList.nArtistId);
			log.print("Album Id  = " + pItemList.nAlbumId);

			// Depth 0 means the fixed top menu, except for page details 317, 309 and 308, which go
			// to the device even at depth 0. For example, depth 0 with page detail 309 sends a
			// request, while depth 0 with page detail 100 builds the menu locally. The finally
			// block repeats this test to pick the title.
			if (pItemList.nDepth == 0
					&& (pItemList.nPageDetail != 317
							&& pItemList.nPageDetail != 309 && pItemList.nPageDetail != 308)) {
				// Top
				getTopListInfo(pItemList);
				// The top-menu branch leaves the socket connected but writes nothing; finally
				// closes it.
				bIsStop = false;
			} else {
				sCommand = CommandDefine.SNP_REQ_MYMUSIC_LIST;

				// The alpha-index flag is sent as 1 unless the list type is 2 and a playlist or
				// album id is positive. For example, btListType 2 with nAlbumId 12 sends 0. The
				// reply's own flag later overwrites this field.
				pItemList.btAlphaIndexFlag = 1;
				if (pItemList.btListType == 2) {
					if (pItemList.nPlaylistId > 0) {
						pItemList.btAlphaIndexFlag = 0;
					}
					if (pItemList.nAlbumId > 0) {
						pItemList.btAlphaIndexFlag = 0;
					}
				}

				byte[] strAlphaIndexChars = CommandFormat
						.makeBytesForString(pItemList.strAlphaIndexChars);
				// 22 covers the list-type byte, the five Int32 ids and the flag byte; 1 is the
				// terminator after the index chars; 4 + 4 hold the start index and the count. With
				// 3 index-char bytes the buffer is 34 bytes, exactly what the puts below fill.
				payload = ByteBuffer.allocate(22 + 1 + 4 + 4
						+ strAlphaIndexChars.length);

				// *--- UInt8 nListType
				// *--- Int32 nArtistId
				// *--- Int32 nAlbumId
				// *--- Int32 nGenreId
				// *--- Int32 nComposerId
				// *--- Int32 nPlaylistId
				// *--- UInt8 defaultIndexChars Flag
				// *--- String indexChars
				// *--- String Null Delimeter( '\0' )
				// *--- Int32 nStartIndex
				// *--- Int32 request count
				payload.put(pItemList.btListType);
				// The ids go out as artist, album, genre, composer, playlist. PlayTrack sends
				// composer before genre, so each request must keep its own order.
				payload.put(CommandFormat.makeBytesForInt(pItemList.nArtistId,
						4));
				payload.put(CommandFormat.makeBytesForInt(pItemList.nAlbumId, 4));
				payload.put(CommandFormat
						.makeBytesForInt(pItemList.nGenreId, 4));
				payload.put(CommandFormat.makeBytesForInt(pItemList.nComposerId,
						4));
				payload.put(CommandFormat.makeBytesForInt(pItemList.nPlaylistId,
						4));
				payload.put(pItemList.btAlphaIndexFlag);
				payload.put(strAlphaIndexChars);
				payload.put((byte) 0);
				payload.put(CommandFormat
						.makeBytesForInt(pItemList.nStartIndex, 4));
				payload.put(CommandFormat.makeBytesForInt(
						pItemList.nListGetCount, 4));

				// array() returns the whole backing array whatever the position, so the allocated
				// size must equal the bytes put; any extra room would be sent as trailing zero
				// bytes.
				payload.flip();
				requestPacketFormat = new CommandFormat.PacketFormat(sCommand,
						payload == null ? null : payload.array());
				pRequestMessage = CommandFormat
						.RespnsePacketFormat(requestPacketFormat);

				outputStream = socket.getOutputStream();
				// Off-site, the packet is wrapped together with the device IP and port before it
				// is written. Locally the packet is written as is.
				if (pMain.bIsOffSite == false) {
					outputStream.write(pRequestMessage);
				} else {
					outputStream.write(COffSite.SetOffSiteData(m_strSNP2Ip,
							m_nCommPort, pRequestMessage,
							pRequestMessage.length));
				}
				outputStream.flush();

				// Reads one reply on the same socket; its mId decides between the error path and
				// parsing.
				responsePacketFormat = snp_Recv_packet(socket, null);
				// check response packet
				log.print("MyMusicComm::GetListInfo() check ");
				// For an error reply nothing is parsed and rows keep what they held, yet finally
				// still sets the title and calls SetSearchResult.
				if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR,
						responsePacketFormat.mId)) {
					getReturnError(responsePacketFormat.mArguments);
				} else {
					// A non-error reply with no arguments throws, so the exception is logged and
					// rethrown after finally runs.
					if (responsePacketFormat.mArguments == null)
						throw new Exception(
								"requestPacketFormat.mArguments == null");

					pData = responsePacketFormat.mArguments;
					if (pData == null)
						throw new Exception("arguments == null");

					// parse the list response
					log.print("MyMusicComm::GetListInfo() parsing ");
					// Clearing the keyword makes parsingMyMusicList use the browse layout. Without
					// this, a keyword left over from a search would make a browse reply be parsed
					// with the search layout.
					pItemList.strSearchKeyword = "";
					parsingMyMusicList(pData, pItemList);
					bIsStop = false;
				}
			}
		} catch (SocketTimeoutException e) {
			// A timeout is rethrown with this fixed user-facing message and is not logged. All
			// other exceptions are logged and rethrown as they are.
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		} catch (Exception e) {
			log.e("MyMusicComm::GetListInfo() Error :" + e);
			throw e;
		} finally {
			// Runs on success, on an error reply and on an exception. Closing the stream also
			// closes the socket, and the second close then has no further effect.
			if (outputStream != null)
				outputStream.close();
			if (socket != null)
				socket.close();

			// Every method here sets the inherited nTimeout back to 3000 on exit, whatever it held
			// during the call.
			nTimeout = 3000;
			// Top-level pages get the "My Music" title. Every other page keeps the title the
			// caller already set.
			if (pItemList.nDepth == 0
					&& (pItemList.nPageDetail != 317
							&& pItemList.nPageDetail != 309 && pItemList.nPageDetail != 308)) {
				pItemList.strLeftTitle = "My Music";
			} else {
				pItemList.strLeftTitle = pItemList.strLeftTitle;
			}
			// Called on every exit path, including after an exception, so the result state is
			// updated even when the request failed.
			SetSearchResult(pItemList, "My Music");

			log.print(String.format("MyMusicComm::GetListInfo() - end"));
		}
	}

	/**
	 * Adds seven fixed menu entries with nNo 0 to 6 and the same text as id and name. The logged
	 * entry at index i matches the one just added only when rows started empty.
	 */
	private void getTopListInfo(SNP2_ITEM_LIST pItemList) {
		String str_MyMusic_Menu[] = { "Search", "Artists", "Albums", "Tracks",
				"Genres", "Composers", "Playlists" };
		for (int i = 0; i < str_MyMusic_Menu.length; i++) {
			SNP2_ITEM item = new SNP2_ITEM();
			item.nNo = i;
			item.strItemId = str_MyMusic_Menu[i];
			item.strItemName = str_MyMusic_Menu[i];

			pItemList.rows.add(item);
			log.print(String.format("No : %d, [%s]", pItemList.rows.get(i).nNo,
					pItemList.rows.get(i).strItemName));
		}
	}

	/**
	 * Reads a list reply sequentially, with n as the running byte offset. The layout depends on
	 * the flag in the reply, on the list type, and on whether strSearchKeyword is empty. A reply
	 * shorter than this layout makes pData[n] throw ArrayIndexOutOfBoundsException, which the
	 * callers log and rethrow.
	 */
	private void parsingMyMusicList(byte[] pData,
			SNP2_ITEM_LIST pReturnItemList) {
		int n = 0;

		// Initialize
		pReturnItemList.nListTotalCount = CommandFormat.makeIntForBytes(pData,
				0, 4);
		pReturnItemList.nListCount = CommandFormat.makeIntForBytes(pData,
				4, 4);
		// Header offsets: total count at 0, list count at 4, start index at 8, get count at 12,
		// flag byte at 16, so the item data starts at 17 when the flag is 0. The start index and
		// get count from the reply replace the values that were sent.
		n = n + 4 + 4;

		pReturnItemList.nStartIndex = CommandFormat.makeIntForBytes(pData, n,
				4);
		n += 4;
		pReturnItemList.nListGetCount = CommandFormat.makeIntForBytes(pData, n,
				4);
		n += 4;

		// The 28 Int32 counts are present only when the reply's flag is 1. They take 112 bytes, so
		// the item data then starts at offset 129.
		pReturnItemList.btAlphaIndexFlag = pData[n];
		n++;

		// default
		if (pReturnItemList.btAlphaIndexFlag == 1) {
			// After the 0 placeholder at index 0 the list holds 29 entries, so the first value
			// read from the reply sits at index 1.
			pReturnItemList.arrAlphaIndexCharsCnt.clear();
			pReturnItemList.arrAlphaIndexCharsCnt.add(0);
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < 28; i++) {
				int nItemData = CommandFormat.makeIntForBytes(pData, n, 4);
				n += 4;
				pReturnItemList.arrAlphaIndexCharsCnt.add(nItemData); // first read is the total count
				if (i == 0)
					sb.append("Alphabet Count: " + nItemData + " | ");
				else
					sb.append(nItemData + " | ");
			}
			log.print(String.format("[%s]", sb.toString()));
		}

		// Parsing each Item
		if (pReturnItemList.strSearchKeyword.length() == 0) {
			// Browse replies of type 1 or 2 carry one byte before the items, and search replies of
			// type 0 or 2 carry one too. That byte is skipped unread. For example, a search for
			// albums (type 2) starting at offset 17 reads its first item id at 18.
			switch (pReturnItemList.btListType) {
			case 0x01:
				n++;
				break;
			case 0x02:
				n++;
				break;
			default:
				break;
			}
		} else {
			// GetSearchListInfo keeps the keyword, so this search layout applies only when that
			// keyword is non-empty; an empty search keyword is parsed with the browse layout.
			if (pReturnItemList.btListType == 0x00
					|| pReturnItemList.btListType == 0x02) {
				n++;
			}
		}

		// nListCount from the reply drives the loop, so zero or a negative count adds no rows, and
		// each pass appends exactly one item.
		for (int i = 0; i < pReturnItemList.nListCount; i++) {
			CommandFormat.ReturnString sRet;
			SNP2_ITEM item = new SNP2_ITEM();
			int nItemData;

			// item id
			nItemData = CommandFormat.makeIntForBytes(pData, n, 4);
			n += 4;
			// Ids are stored as decimal strings. PlayTrack later turns its track id back into an
			// int with Integer.parseInt.
			item.strItemId = String.format("%d", nItemData);

			// item name
			sRet = CommandFormat.makeStringForBytes(pData, n);
			item.strItemName = sRet.mReturnString;
			n += sRet.mReturnStringBytesLength; // total length

			// Parent
			if (pReturnItemList.strSearchKeyword.length() == 0) {
				// In browse layout, types 1 and 5 add a parent name and an artwork byte, type 2
				// also adds a parent id between them, and other types carry no extra fields.
				switch (pReturnItemList.btListType) {
				case 0x01: // artist
					// Parent data Name
					sRet = CommandFormat.makeStringForBytes(pData, n);
					item.strParentItemName = sRet.mReturnString;
					n += sRet.mReturnStringBytesLength;

					// Albumart Type
					item.btArtworkType = pData[n];
					n++;
					break;
				case 0x02:
					// Parent data Name & id
					sRet = CommandFormat.makeStringForBytes(pData, n);
					item.strParentItemName = sRet.mReturnString;
					n += sRet.mReturnStringBytesLength;

					item.strParentItemId = String.format("%d",
							CommandFormat.makeIntForBytes(pData, n, 4));
					n += 4;

					// Albumart Type
					item.btArtworkType = pData[n];
					n++;
					break;
				case 0x05:
					// Parent data Name
					sRet = CommandFormat.makeStringForBytes(pData, n);
					item.strParentItemName = sRet.mReturnString;
					n += sRet.mReturnStringBytesLength;

					// Albumart Type
					item.btArtworkType = pData[n];
					n++;
					break;
				default:
					break;

				}
			} else {
				// In search layout, type 0 adds a parent name, a parent id and an artwork byte,
				// type 2 adds a parent name and an artwork byte, and other types add nothing.
				if (pReturnItemList.btListType == 0x00) { // Track
					// Parent data Name & id
					sRet = CommandFormat.makeStringForBytes(pData, n);
					item.strParentItemName = sRet.mReturnString;
					n += sRet.mReturnStringBytesLength;

					// parent id
					item.strParentItemId = String.format("%d",
							CommandFormat.makeIntForBytes(pData, n, 4));
					n += 4;

					// albumart Type
					item.btArtworkType = pData[n];
					n++;
				} else if (pReturnItemList.btListType == 0x02) { // Album
					// Parent data Name
					sRet = CommandFormat.makeStringForBytes(pData, n);
					item.strParentItemName = sRet.mReturnString;
					n += sRet.mReturnStringBytesLength;

					// albumart Type
					item.btArtworkType = pData[n];
					n++;
				}
			}

			// Every list type except 5 ends with artwork type 2 whatever was read, so only type 5
			// keeps a value taken from the reply.
			if(pReturnItemList.btListType != 5)
				item.btArtworkType = 2;
			
			// Numbers are absolute positions in the whole list. For example, a reply with start
			// index 40 gives its third item (i = 2) nNo 42.
			item.nNo = pReturnItemList.nStartIndex + i;

			pReturnItemList.rows.add(item);

			log.print(String.format("%d, Item Id : [%s][%s],[%s][%s]",
					item.nNo, item.strItemId, item.strItemName,
					item.strParentItemId, item.strParentItemName));
		}
	}

	/**
	 * Runs a keyword search over one list type and parses the reply into pItemList with the search
	 * layout. It shares the connection, error and cleanup steps of GetListInfo but sends no ids,
	 * and the title it sets follows the list type.
	 */
	public void GetSearchListInfo(SNP2_ITEM_LIST pItemList) throws Exception {
		bIsStop = false;

		Socket socket = null;
		OutputStream outputStream = null;

		try {

			log.print(String.format("MyMusicComm::GetSearchListInfo()"));
			pMain.m_Ret.clear();

			CommandFormat.PacketFormat requestPacketFormat = null;
			CommandFormat.PacketFormat responsePacketFormat = null;
			byte[] pRequestMessage;
			byte[] pData;

			m_nCommPort = 57031;
			socket = new Socket();

			if (pMain.bIsOffSite == false) {
				socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort),
						5000);
			} else {
				socket.connect(new InetSocketAddress(pMain.strOffSiteIP,
						pMain.nOffSitePort), 5000);
			}

			byte[] sCommand;
			ByteBuffer payload;

			if (pItemList.nSelectType == 1) {
				pItemList.setGobackData();
			}

			// Unlike the browse request, this payload starts with the list type followed by the
			// keyword and its terminator, and it carries no artist, album, genre, composer or
			// playlist ids.
			sCommand = CommandDefine.SNP_REQ_MYMUSIC_SEARCH_LIST;

			// UInt8 nListType
			// String strSearchKeyword
			// String Null Delimeter( '\0' )
			// UInt8 btDefaultIndexCharsFlag
			// String indexChars
			// String Null Delimeter( '\0' )
			// Int32 StartIndex( Start Point )
			// Int32 i32RequestCount

			// default
			pItemList.btAlphaIndexFlag = 1;

			byte[] strAlphaIndexChars = CommandFormat
					.makeBytesForString(pItemList.strAlphaIndexChars);
			byte[] strSearchKeyword = CommandFormat
					.makeBytesForString(pItemList.strSearchKeyword);
			// Size = 1 list type + keyword + 1 terminator + 1 flag + index chars + 1 terminator
			// + 4 + 4, which matches the puts below. For a 5-byte keyword and 2 index-char bytes
			// that is 19.
			payload = ByteBuffer.allocate(strSearchKeyword.length + 1 + 1 + 1
					+ strAlphaIndexChars.length + 1 + 4 + 4);

			payload.put(pItemList.btListType);
			payload.put(strSearchKeyword);
			payload.put((byte) 0);
			// The flag is always sent as 1 here, whatever the list type, unlike GetListInfo, which
			// can send 0.
			payload.put(pItemList.btAlphaIndexFlag);
			payload.put(strAlphaIndexChars);
			payload.put((byte) 0);
			payload.put(CommandFormat.makeBytesForInt(pItemList.nStartIndex, 4));
			payload.put(CommandFormat.makeBytesForInt(pItemList.nListGetCount,
					4));

			payload.flip();
			requestPacketFormat = new CommandFormat.PacketFormat(sCommand,
					payload == null ? null : payload.array());
			pRequestMessage = CommandFormat
					.RespnsePacketFormat(requestPacketFormat);

			outputStream = socket.getOutputStream();
			if (pMain.bIsOffSite == false) {
				outputStream.write(pRequestMessage);
			} else {
				outputStream.write(COffSite.SetOffSiteData(m_strSNP2Ip,
						m_nCommPort, pRequestMessage, pRequestMessage.length));
			}
			outputStream.flush();

			responsePacketFormat = snp_Recv_packet(socket, null);
			// check response packet
			log.print("MyMusicComm::GetSearchListInfo() check ");
			if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR,
					responsePacketFormat.mId)) {
				getReturnError(responsePacketFormat.mArguments);
			} else {
				if (responsePacketFormat.mArguments == null)
					throw new Exception(
							"requestPacketFormat.mArguments == null");

				pData = responsePacketFormat.mArguments;
				if (pData == null)
					throw new Exception("arguments == null");

				// parse the list response
				log.print("MyMusicComm::GetSearchListInfo() parsing ");

				// strSearchKeyword is not cleared, so a non-empty keyword selects the search
				// layout in parsingMyMusicList.
				parsingMyMusicList(pData, pItemList);
				bIsStop = false;
			}

		} catch (SocketTimeoutException e) {
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		} catch (Exception e) {
			log.e("MyMusicComm::GetSearchListInfo() Error :" + e);
			throw e;
		} finally {
			if (outputStream != null)
				outputStream.close();
			if (socket != null)
				socket.close();

			nTimeout = 3000;

			// List types 0, 1 and 2 get a search-results title. Any other type keeps the title the
			// caller set.
			switch (((SNP2_ITEM_LIST) pItemList).btListType) {
			case 0:
				pItemList.strLeftTitle = "Track Search Results";
				break;
			case 1:
				pItemList.strLeftTitle = "Artist Search Results";
				break;
			case 2:
				pItemList.strLeftTitle = "Album Search Results";
				break;
			}
			SetSearchResult(pItemList, "My Music");

			log.print(String.format("MyMusicComm::GetSearchListInfo() - end"));
		}
	}

	// Get AlbumArt For Image
	public void GetAlumartImage(byte btAlbumArtType, int nTrackId,
			MyMusicImageData pMyMusicImageData) throws Exception {
		// Fetches artwork for one item and fills pMyMusicImageData with either a URL or raw image
		// bytes, chosen by the type byte in the reply rather than the one requested.
		bIsStop = false;

		Socket socket = null;
		OutputStream outputStream = null;

		try {
			log.print("MyMusicComm::GetAlumartImage()");
			log.print(String.format("*--- Albumart Type = 0x%02X, Item id = %d",
					btAlbumArtType, nTrackId));

			pMain.m_Ret.clear();

			CommandFormat.PacketFormat requestPacketFormat = null;
			CommandFormat.PacketFormat responsePacketFormat = null;
			byte[] pRequestMessage;
			byte[] pData;

			m_nCommPort = 57031;
			socket = new Socket();

			if (pMain.bIsOffSite == false) {
				socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort),
						5000);
			} else {
				socket.connect(new InetSocketAddress(pMain.strOffSiteIP,
						pMain.nOffSitePort), 5000);
			}

			byte[] sCommand;
			ByteBuffer payload;

			// send request command
			sCommand = CommandDefine.SNP_REQ_MYMUSIC_ALBUMART_IMAGE;
			byte[] strTrackId = CommandFormat.makeBytesForInt(nTrackId, 4);
			// The request is 5 bytes: the artwork type byte, then the Int32 item id.
			payload = ByteBuffer.allocate(1 + 4);

			payload.put(btAlbumArtType);
			payload.put(strTrackId);

			payload.flip();
			requestPacketFormat = new CommandFormat.PacketFormat(sCommand,
					payload == null ? null : payload.array());
			pRequestMessage = CommandFormat
					.RespnsePacketFormat(requestPacketFormat);

			outputStream = socket.getOutputStream();
			if (pMain.bIsOffSite == false) {
				outputStream.write(pRequestMessage);
			} else {
				outputStream.write(COffSite.SetOffSiteData(m_strSNP2Ip,
						m_nCommPort, pRequestMessage, pRequestMessage.length));
			}
			outputStream.flush();
			// Unlike the other requests, this read passes a third argument, false, to
			// snp_Recv_packet.
			responsePacketFormat = snp_Recv_packet(socket, null, false);

			// check response packet
			log.print("MyMusicComm::GetAlumartImage() parsing ");
			if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR,
					responsePacketFormat.mId)) {
				getReturnError(responsePacketFormat.mArguments);
			} else {
				if (responsePacketFormat.mArguments == null)
					throw new Exception(
							"requestPacketFormat.mArguments == null");

				pData = responsePacketFormat.mArguments;
				if (pData == null)
					throw new Exception("arguments == null");

				// Reply layout: Int32 id at 0 and type byte at 4, then either a string at 5 or an
				// Int32 length at 5 followed by the data from offset 9. The stored track id comes
				// from the reply, not from nTrackId.
				pMyMusicImageData.nTrackId = CommandFormat.makeIntForBytes(
						pData, 0, 4);
				pMyMusicImageData.btAlbumArtworkType = pData[4];

				CommandFormat.ReturnString sRet = null;

				// 0x01: album art image url
				// 0x02: album art image data
				switch (pMyMusicImageData.btAlbumArtworkType) {
				// Any type other than 0x01 and 0x02 leaves strURL and imageBuffer as they were.
				case 0x01:
					sRet = CommandFormat.makeStringForBytes(pData, 4 + 1);
					pMyMusicImageData.strURL = sRet.mReturnString;
					break;
				case 0x02:
					pMyMusicImageData.nAlbumArtworkDataLength = CommandFormat
							.makeIntForBytes(pData, 4 + 1, 4);
					// The length must fit in what follows offset 9. For example, a 109-byte reply
					// allows up to 100 and copies bytes 9 to 108, while a length of 101 or a
					// negative length throws before anything is allocated.
					if (pMyMusicImageData.nAlbumArtworkDataLength < 0
							|| pMyMusicImageData.nAlbumArtworkDataLength > pData.length
									- ((4 + 1) + 4))
						throw new Exception("invalid albumart data length");
					pMyMusicImageData.imageBuffer = new byte[pMyMusicImageData.nAlbumArtworkDataLength];
					for (int i = 0; i < pMyMusicImageData.nAlbumArtworkDataLength; i++) {
						pMyMusicImageData.imageBuffer[i] = 
								pData[(4 + 1) + 4 + i];
					}
					break;
				default:
					break;
				}
				bIsStop = false;
			}
		} catch (SocketTimeoutException e) {
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		} catch (Exception e) {
			log.e("MyMusicComm::GetAlumartImage() Error :" + e);
			throw e;
		} finally {
			if (outputStream != null)
				outputStream.close();
			if (socket != null)
				socket.close();

			nTimeout = 3000;

			log.print(String.format("MyMusicComm::GetAlumartImage() - end"));
		}
	}

	/**
	 * Asks the device to play strTrackId in the context of the ids held by pItemList, starting at
	 * nCurrentItemIndex. A non-error reply is only checked, and nothing is copied into pItemList
	 * or pTrackInfo.
	 */
	public void PlayTrack(SNP2_ITEM_LIST pItemList, String strTrackId,
			SNP2_TRACK_INFO pTrackInfo) throws Exception {
		bIsStop = false;

		Socket socket = null;
		OutputStream outputStream = null;

		try {

			log.print("MyMusicComm::PlayTrack()");
			pMain.m_Ret.clear();

			CommandFormat.PacketFormat requestPacketFormat = null;
			CommandFormat.PacketFormat responsePacketFormat = null;
			byte[] pRequestMessage;

			m_nCommPort = 57031;
			socket = new Socket();

			if (pMain.bIsOffSite == false) {
				socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort),
						5000);
			} else {
				socket.connect(new InetSocketAddress(pMain.strOffSiteIP,
						pMain.nOffSitePort), 5000);
			}
			log.print("------------------------------------");
			log.print("Artist Id = " + pItemList.nArtistId);
			log.print("Album Id  = " + pItemList.nAlbumId);
			log.print("Composer Id  = " + pItemList.nComposerId);
			log.print("Genre Id  = " + pItemList.nGenreId);
			log.print("Playlist Id  = " + pItemList.nPlaylistId);
			log.print("Track Id  = " + strTrackId);
			log.print("PlayIndex  = " + pItemList.nCurrentItemIndex);
			log.print("------------------------------------");

			int nPlayIndex = pItemList.nCurrentItemIndex;

			byte[] sCommand;
			ByteBuffer payload;

			sCommand = CommandDefine.SNP_REQ_MYMUSIC_PLAYTO;

			// 28 bytes are seven Int32 values: artist, album, composer, genre, playlist, track id,
			// play index.
			payload = ByteBuffer.allocate(28);

			payload.put(CommandFormat
					.makeBytesForInt(pItemList.nArtistId, 4));
			payload.put(CommandFormat.makeBytesForInt(pItemList.nAlbumId, 4));
			payload.put(CommandFormat.makeBytesForInt(pItemList.nComposerId, 4));
			payload.put(CommandFormat.makeBytesForInt(pItemList.nGenreId, 4));
			payload.put(CommandFormat
					.makeBytesForInt(pItemList.nPlaylistId, 4));
			// A strTrackId that is not a decimal int throws NumberFormatException here, after
			// connecting but before anything is written; finally still closes the socket.
			payload.put(CommandFormat.makeBytesForInt(
					Integer.parseInt(strTrackId), 4));

			payload.put(CommandFormat.makeBytesForInt(nPlayIndex, 4));

			payload.flip();
			requestPacketFormat = new CommandFormat.PacketFormat(sCommand,
					payload == null ? null : payload.array());
			pRequestMessage = CommandFormat
					.RespnsePacketFormat(requestPacketFormat);

			outputStream = socket.getOutputStream();
			if (pMain.bIsOffSite == false) {
				outputStream.write(pRequestMessage);
			} else {
				outputStream.write(COffSite.SetOffSiteData(m_strSNP2Ip,
						m_nCommPort, pRequestMessage, pRequestMessage.length));
			}
			outputStream.flush();

			responsePacketFormat = snp_Recv_packet(socket, null);
			// check response packet
			log.print("MyMusicComm::PlayTrack() parsing ");
			// A non-error reply of any id counts as success, and bIsStop is left false.
			if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR,
					responsePacketFormat.mId)) {
				getReturnError(responsePacketFormat.mArguments);
			}
			// SNP2 now playing
			else {
				byte[] pData2 = null;

				log.print("MyMusicComm::PlayTrack() parsing - SNP_RES_MYMUSIC_NOW_PLAYING_TRACK_INFO");

				pData2 = new byte[responsePacketFormat.mArguments.length + 1];
				pData2[0] = 0x01; // result code
				System.arraycopy(responsePacketFormat.mArguments, 0, pData2, 1,
						responsePacketFormat.mArguments.length);

				bIsStop = false;
				log.print("MyMusicComm::PlayTrack() parsing - end");
			}
		} catch (SocketTimeoutException e) {
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		} catch (Exception e) {
			log.e("MyMusicComm::PlayTrack() Error :" + e);
			throw e;
		} finally {
			if (outputStream != null)
				outputStream.close();
			if (socket != null)
				socket.close();

			nTimeout = 3000;

			log.print(String.format("MyMusicComm::PlayTrack() - end"));
		}
	}

	/**
	 * Sends one now-playing control byte for a track. The reply is only checked for the error id,
	 * and the method returns nothing.
	 */
	public void NowPlayingSetControl(byte bySubCmd, int nTrackID)
			throws Exception {
		bIsStop = false;

		Socket socket = null;
		OutputStream outputStream = null;

		try {

			log.print("MyMusicComm::NowPlayingSetControl() trackID =  " + nTrackID);
			pMain.m_Ret.clear();

			CommandFormat.PacketFormat requestPacketFormat = null;
			CommandFormat.PacketFormat responsePacketFormat = null;
			byte[] pRequestMessage;

			m_nCommPort = 57031;
			socket = new Socket();

			if (pMain.bIsOffSite == false) {
				socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort),
						5000);
			} else {
				socket.connect(new InetSocketAddress(pMain.strOffSiteIP,
						pMain.nOffSitePort), 5000);
			}
			// Int32 nTrackId
			// uint8 btMode

			byte[] sCommand;
			ByteBuffer payload;

			sCommand = CommandDefine.SNP_REQ_MYMUSIC_NOW_PLAYING_SET_CONTROL;
			// 5 bytes: the Int32 track id first, then the sub-command byte.
			payload = ByteBuffer.allocate(5);

			// TrackID - 4 byte
			payload.put(CommandFormat.makeBytesForInt(nTrackID, 4));
			payload.put(bySubCmd);

			payload.flip();
			requestPacketFormat = new CommandFormat.PacketFormat(sCommand,
					payload == null ? null : payload.array());
			pRequestMessage = CommandFormat
					.RespnsePacketFormat(requestPacketFormat);

			outputStream = socket.getOutputStream();
			if (pMain.bIsOffSite == false) {
				outputStream.write(pRequestMessage);
			} else {
				outputStream.write(COffSite.SetOffSiteData(m_strSNP2Ip,
						m_nCommPort, pRequestMessage, pRequestMessage.length));
			}
			outputStream.flush();

			responsePacketFormat = snp_Recv_packet(socket, null);
			// check response packet
			log.print("MyMusicComm::NowPlayingSetControl() parsing ");
			if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR,
					responsePacketFormat.mId)) {
				getReturnError(responsePacketFormat.mArguments);
			} else {
				bIsStop = false;
			}
		} catch (SocketTimeoutException e) {
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		} catch (Exception e) {
			log.e("MyMusicComm::NowPlayingSetControl() Error :" + e);
			throw e;
		} finally {
			if (outputStream != null)
				outputStream.close();
			if (socket != null)
				socket.close();

			nTimeout = 3000;

			log.print(String.format("MyMusicComm::NowPlayingSetControl() - end"));
		}

	}

	// Command 0x03 (shuffle this) returns a playlist name
	public String NowPlayingMoreOptionSuffle(byte Command, int nTrackID)
			throws Exception {
		// Stays empty unless the reply is the shuffle-data reply to command 0x03.
		String strPlayListName = "";
		bIsStop = false;

		Socket socket = null;
		OutputStream outputStream = null;

		try {

			log.print("MyMusicComm::NowPlayingMoreOptionSuffle() trackID =  "
					+ nTrackID);
			pMain.m_Ret.clear();

			CommandFormat.ReturnString sRet = null;
			CommandFormat.PacketFormat requestPacketFormat = null;
			CommandFormat.PacketFormat responsePacketFormat = null;
			byte[] pRequestMessage;
			byte[] pData = null;

			m_nCommPort = 57031;
			socket = new Socket();

			if (pMain.bIsOffSite == false) {
				socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort),
						5000);
			} else {
				socket.connect(new InetSocketAddress(pMain.strOffSiteIP,
						pMain.nOffSitePort), 5000);
			}

			byte[] sCommand;
			ByteBuffer payload;

			sCommand = CommandDefine.SNP_REQ_MYMUSIC_NOW_PLAYING_OPTIONS;

			payload = ByteBuffer.allocate(5);

			// The command byte comes before the track id here, the reverse of
			// NowPlayingSetControl.
			payload.put(Command);
			payload.put(CommandFormat.makeBytesForInt(nTrackID, 4));

			payload.flip();
			requestPacketFormat = new CommandFormat.PacketFormat(sCommand,
					payload == null ? null : payload.array());
			pRequestMessage = CommandFormat
					.RespnsePacketFormat(requestPacketFormat);

			outputStream = socket.getOutputStream();
			if (pMain.bIsOffSite == false) {
				outputStream.write(pRequestMessage);
			} else {
				outputStream.write(COffSite.SetOffSiteData(m_strSNP2Ip,
						m_nCommPort, pRequestMessage, pRequestMessage.length));
			}
			outputStream.flush();

			responsePacketFormat = snp_Recv_packet(socket, null);
			// check response packet
			log.print("MyMusicComm::NowPlayingMoreOptionSuffle() parsing ");
			// The name is read from offset 1, so byte 0 of the reply is skipped. Any other
			// non-error reply, or command 0x03 answered with a different id, returns the empty
			// string.
			if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR,
					responsePacketFormat.mId)) {
				getReturnError(responsePacketFormat.mArguments);
			} else {
				// shuffle this
				if (Arrays.equals(
						CommandDefine.SNP_RES_MYMUSIC_SHUFFLE_THIS_DATA,
						responsePacketFormat.mId) && Command == 0x03) {
					if (responsePacketFormat.mArguments == null)
						throw new Exception(
								"requestPacketFormat.mArguments == null");

					pData = responsePacketFormat.mArguments;
					if (pData == null)
						throw new Exception("arguments == null");
					// get the playlist name
					sRet = CommandFormat.makeStringForBytes(pData, 1);
					strPlayListName = sRet.mReturnString;
				}
				bIsStop = false;
			}
		} catch (SocketTimeoutException e) {
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		} catch (Exception e) {
			log.e("MyMusicComm::NowPlayingMoreOptionSuffle() Error :" + e);
			throw e;
		} finally {
			if (outputStream != null)
				outputStream.close();
			if (socket != null)
				socket.close();

			nTimeout = 3000;

			log.print(String.format("MyMusicComm::NowPlayingMoreOptionSuffle() - end"));
		}

		return strPlayListName;
	}

	/**
	 * Result holder filled by AddToFavorites. As a non-static inner class it is created through an
	 * instance of this class, for example comm.new ReturnDataAddToFavorites().
	 */
	public class ReturnDataAddToFavorites {
		public byte[] ResultType =
			{
			0, 0};
		public String strPlaylistName = "";
	}

	/**
	 * Adds one item to favorites and writes the two result bytes and a playlist name into
	 * returnData. On an error reply returnData keeps its earlier values.
	 */
	public void AddToFavorites(byte nType, int itemId,
			ReturnDataAddToFavorites returnData) throws Exception {
		bIsStop = false;

		Socket socket = null;
		OutputStream outputStream = null;

		try {

			log.print("MyMusicComm::AddToFavorites() ID =  " + itemId);
			pMain.m_Ret.clear();

			CommandFormat.PacketFormat requestPacketFormat = null;
			CommandFormat.PacketFormat responsePacketFormat = null;
			byte[] pRequestMessage;
			byte[] pData = null;

			m_nCommPort = 57031;
			socket = new Socket();

			if (pMain.bIsOffSite == false) {
				socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort),
						5000);
			} else {
				socket.connect(new InetSocketAddress(pMain.strOffSiteIP,
						pMain.nOffSitePort), 5000);
			}

			byte[] sCommand;
			ByteBuffer payload;

			// 0x01 selects the library add command. Any other value selects the now-playing
			// variant.
			if (nType == 0x01) {
				sCommand = CommandDefine.SNP_REQ_MYMUSIC_ADDFAVORITES;
			} else {
				sCommand = CommandDefine.SNP_REQ_MYMUSIC_NOW_PLAYING_ADDFAVORITES;
			}

			// The payload is only the 4-byte item id for both commands.
			payload = ByteBuffer.allocate(4);
			// Item Id
			payload.put(CommandFormat.makeBytesForInt(itemId, 4));

			payload.flip();
			requestPacketFormat = new CommandFormat.PacketFormat(sCommand,
					payload == null ? null : payload.array());
			pRequestMessage = CommandFormat
					.RespnsePacketFormat(requestPacketFormat);

			outputStream = socket.getOutputStream();
			if (pMain.bIsOffSite == false) {
				outputStream.write(pRequestMessage);
			} else {
				outputStream.write(COffSite.SetOffSiteData(m_strSNP2Ip,
						m_nCommPort, pRequestMessage, pRequestMessage.length));
			}
			outputStream.flush();

			responsePacketFormat = snp_Recv_packet(socket, null);
			// check response packet
			log.print("MyMusicComm::AddToFavorites() parsing ");
			if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR,
					responsePacketFormat.mId)) {
				getReturnError(responsePacketFormat.mArguments);
			} else {
				// result type, param type, playlist name

				if (responsePacketFormat.mArguments == null)
					throw new Exception(
							"requestPacketFormat.mArguments == null");

				pData = responsePacketFormat.mArguments;
				if (pData == null)
					throw new Exception("arguments == null");

				// Reply bytes 0 and 1 are copied as is, and the name string starts at offset 2. A
				// reply shorter than 2 bytes throws ArrayIndexOutOfBoundsException.
				returnData.ResultType[0] = pData[0];
				returnData.ResultType[1] = pData[1];

				CommandFormat.ReturnString sRet = null;
				sRet = CommandFormat.makeStringForBytes(pData, 2);
				returnData.strPlaylistName = sRet.mReturnString;
				bIsStop = false;
			}
		} catch (SocketTimeoutException e) {
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		} catch (Exception e) {
			log.e("MyMusicComm::AddToFavorites() Error :" + e);
			throw e;
		} finally {
			if (outputStream != null)
				outputStream.close();
			if (socket != null)
				socket.close();

			nTimeout = 3000;

			log.print(String.format("MyMusicComm::AddToFavorites() - end"));
		}

	}

	/**
	 * Adds to a playlist and returns the string the device replies with when process type 0x00 is
	 * used. For any other process type, strPlaylistNameOrItemId must be a decimal item id and the
	 * method returns the empty string.
	 */
	public String AddPlaylist(byte nIdExistType, byte nProcessType,
			int nPlaylistId, String strPlaylistNameOrItemId) throws Exception {
		String strNewPlaylistId = "";
		bIsStop = false;

		Socket socket = null;
		OutputStream outputStream = null;

		try {

			log.print("MyMusicComm::AddPlaylist()");
			pMain.m_Ret.clear();

			CommandFormat.ReturnString sRet = null;
			CommandFormat.PacketFormat requestPacketFormat = null;
			CommandFormat.PacketFormat responsePacketFormat = null;
			byte[] pRequestMessage;
			byte[] pData = null;

			m_nCommPort = 57031;
			socket = new Socket();

			if (pMain.bIsOffSite == false) {
				socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort),
						5000);
			} else {
				socket.connect(new InetSocketAddress(pMain.strOffSiteIP,
						pMain.nOffSitePort), 5000);
			}

			log.print("MyMusicComm::AddPlaylist() ID = " + nPlaylistId);

			byte[] sCommand;
			ByteBuffer payload;

			sCommand = CommandDefine.SNP_REQ_MYMUSIC_ADD_PLAYLIST;

			// process type 0x00 sends a playlist name, otherwise an item id
			if (nProcessType == 0x00) {
				// Layout: id-exist byte, Int32 playlist id, process type byte, name bytes, so the
				// size is 6 plus the name length. Unlike the list and search requests, no 0 byte
				// follows the name.
				byte[] strPlaylistName = CommandFormat
						.makeBytesForString(strPlaylistNameOrItemId);
				payload = ByteBuffer.allocate(4 + 1 + 1 + strPlaylistName.length);
				payload.put(nIdExistType);
				payload.put(CommandFormat.makeBytesForInt(nPlaylistId, 4));
				payload.put(nProcessType);
				payload.put(strPlaylistName);

				payload.flip();
			}
			else {
				// A non-numeric string throws NumberFormatException before anything is sent.
				int nItemId = Integer.parseInt(strPlaylistNameOrItemId);
				// 10 bytes: id-exist byte, Int32 playlist id, process type byte, Int32 item id.
				payload = ByteBuffer.allocate(10);
				payload.put(nIdExistType);
				payload.put(CommandFormat.makeBytesForInt(nPlaylistId, 4));
				payload.put(nProcessType);
				payload.put(CommandFormat.makeBytesForInt(nItemId, 4));

				payload.flip();
			}

			requestPacketFormat = new CommandFormat.PacketFormat(sCommand,
					payload == null ? null : payload.array());
			pRequestMessage = CommandFormat
					.RespnsePacketFormat(requestPacketFormat);

			outputStream = socket.getOutputStream();
			if (pMain.bIsOffSite == false) {
				outputStream.write(pRequestMessage);
			} else {
				outputStream.write(COffSite.SetOffSiteData(m_strSNP2Ip,
						m_nCommPort, pRequestMessage, pRequestMessage.length));
			}
			outputStream.flush();

			responsePacketFormat = snp_Recv_packet(socket, null);
			// check response packet
			log.print("MyMusicComm::AddPlaylist() parsing ");
			if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR,
					responsePacketFormat.mId)) {
				getReturnError(responsePacketFormat.mArguments);
			} else {
				// Only process type 0x00 reads the reply string from offset 0. Other types return
				// "" even when the reply carries data.
				if (nProcessType == 0x00) {
					if (responsePacketFormat.mArguments == null)
						throw new Exception(
								"requestPacketFormat.mArguments == null");

					pData = responsePacketFormat.mArguments;
					if (pData == null)
						throw new Exception("arguments == null");

					sRet = CommandFormat.makeStringForBytes(pData, 0);
					strNewPlaylistId = sRet.mReturnString;
				}
				bIsStop = false;
			}
		} catch (SocketTimeoutException e) {
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		} catch (Exception e) {
			log.e("MyMusicComm::AddPlaylist() Error :" + e);
			throw e;
		} finally {
			if (outputStream != null)
				outputStream.close();
			if (socket != null)
				socket.close();

			nTimeout = 3000;

			log.print(String.format("MyMusicComm::AddPlaylist() - end"));
		}

		return strNewPlaylistId;
	}

	/**
	 * Edits a playlist: process type 0x00 sends a track id parsed from the string, and any other
	 * type sends the string as a new name. Both forms return the string found at offset 0 of a
	 * non-error reply.
	 */
	public String EditPlaylist(byte nProcessType, int nPlaylistId,
			String strTrackIdOrNewPlaylistName) throws Exception {
		String strNewPlaylistId = "";
		bIsStop = false;

		Socket socket = null;
		OutputStream outputStream = null;

		try {

			log.print("MyMusicComm::EditPlaylist()");
			pMain.m_Ret.clear();

			CommandFormat.ReturnString sRet = null;
			CommandFormat.PacketFormat requestPacketFormat = null;
			CommandFormat.PacketFormat responsePacketFormat = null;
			byte[] pRequestMessage;
			byte[] pData = null;

			m_nCommPort = 57031;
			socket = new Socket();

			if (pMain.bIsOffSite == false) {
				socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort),
						5000);
			} else {
				socket.connect(new InetSocketAddress(pMain.strOffSiteIP,
						pMain.nOffSitePort), 5000);
			}

			byte[] sCommand;
			ByteBuffer payload;

			sCommand = CommandDefine.SNP_REQ_MYMUSIC_EDIT_PLAYLIST;

			// [nProcessType] [nPlaylistId] [ItemId]
			if (nProcessType == 0x00) {
				// Integer.valueOf throws NumberFormatException for a non-numeric string, and the
				// Integer is unboxed into nTrackId.
				int nTrackId = Integer.valueOf(strTrackIdOrNewPlaylistName);
				log.print(String.format("nPlayistId = %d, trackId = %d", nPlaylistId, nTrackId));
				payload = ByteBuffer.allocate(1 + 4 + 4);
				payload.put(nProcessType);
				payload.put(CommandFormat.makeBytesForInt(nPlaylistId, 4));
				payload.put(CommandFormat.makeBytesForInt(nTrackId, 4));

				payload.flip();
			}
			// [nProcessType] [nPlaylistId] [Playlist Name]
			else {

				byte[] strNewPlaylistName = CommandFormat
						.makeBytesForString(strTrackIdOrNewPlaylistName);
				// Name form: process type byte, Int32 playlist id, then the name bytes, so the
				// size is 5 plus the name length with no terminator added.
				payload = ByteBuffer.allocate(1 + 4 + strNewPlaylistName.length);
				payload.put(nProcessType);
				payload.put(CommandFormat.makeBytesForInt(nPlaylistId, 4));
				payload.put(strNewPlaylistName);

				payload.flip();
			}
			requestPacketFormat = new CommandFormat.PacketFormat(sCommand,
					payload == null ? null : payload.array());
			pRequestMessage = CommandFormat
					.RespnsePacketFormat(requestPacketFormat);

			outputStream = socket.getOutputStream();
			if (pMain.bIsOffSite == false) {
				outputStream.write(pRequestMessage);
			} else {
				outputStream.write(COffSite.SetOffSiteData(m_strSNP2Ip,
						m_nCommPort, pRequestMessage, pRequestMessage.length));
			}
			outputStream.flush();

			responsePacketFormat = snp_Recv_packet(socket, null);
			// check response packet
			log.print("MyMusicComm::EditPlaylist() parsing ");
			if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR,
					responsePacketFormat.mId)) {
				getReturnError(responsePacketFormat.mArguments);
			} else {
				if (responsePacketFormat.mArguments == null)
					throw new Exception(
							"requestPacketFormat.mArguments == null");

				pData = responsePacketFormat.mArguments;
				if (pData == null)
					throw new Exception("arguments == null");

				// Unlike AddPlaylist, the reply string is read for both process types.
				sRet = CommandFormat.makeStringForBytes(pData, 0);
				strNewPlaylistId = sRet.mReturnString;
				bIsStop = false;
			}
		} catch (SocketTimeoutException e) {
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		} catch (Exception e) {
			log.e("MyMusicComm::EditPlaylist() Error :" + e);
			throw e;
		} finally {
			if (outputStream != null)
				outputStream.close();
			if (socket != null)
				socket.close();

			nTimeout = 3000;

			log.print(String.format("MyMusicComm::EditPlaylist() - end"));
		}

		return strNewPlaylistId;
	}

	/**
	 * Same request and reply shape as EditPlaylist under its own command id, except that process
	 * type 0x00 sends a position instead of a track id.
	 */
	public String EditPlaylist2(byte nProcessType, int nPlaylistId,
			String strPlaylistName) throws Exception {
		String strNewPlaylistId = "";
		bIsStop = false;

		Socket socket = null;
		OutputStream outputStream = null;

		try {

			// The log lines in this method use the EditPlaylist name, so traces from the two
			// methods look alike.
			log.print("MyMusicComm::EditPlaylist()");
			pMain.m_Ret.clear();

			CommandFormat.ReturnString sRet = null;
			CommandFormat.PacketFormat requestPacketFormat = null;
			CommandFormat.PacketFormat responsePacketFormat = null;
			byte[] pRequestMessage;
			byte[] pData = null;

			m_nCommPort = 57031;
			socket = new Socket();

			if (pMain.bIsOffSite == false) {
				socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort),
						5000);
			} else {
				socket.connect(new InetSocketAddress(pMain.strOffSiteIP,
						pMain.nOffSitePort), 5000);
			}

			byte[] sCommand;
			ByteBuffer payload;

			sCommand = CommandDefine.SNP_REQ_MYMUSIC_EDIT_PLAYLIST2;

			if (nProcessType == 0x00) {
				// The string must be a decimal position for process type 0x00; otherwise
				// NumberFormatException is thrown before sending.
				int nPosition = Integer.valueOf(strPlaylistName);
				log.print(String.format("nPlayistId = %d, Postion = %d", nPlaylistId, nPosition));
				payload = ByteBuffer.allocate(1 + 4 + 4);
				payload.put(nProcessType);
				payload.put(CommandFormat.makeBytesForInt(nPlaylistId, 4));
				payload.put(CommandFormat.makeBytesForInt(nPosition, 4));

				payload.flip();
			}
			else {

				byte[] NewPlaylistName = CommandFormat
						.makeBytesForString(strPlaylistName);
				payload = ByteBuffer.allocate(1 + 4 + NewPlaylistName.length);
				payload.put(nProcessType);
				payload.put(CommandFormat.makeBytesForInt(nPlaylistId, 4));
				payload.put(NewPlaylistName);

				payload.flip();
			}
			requestPacketFormat = new CommandFormat.PacketFormat(sCommand,
					payload == null ? null : payload.array());
			pRequestMessage = CommandFormat
					.RespnsePacketFormat(requestPacketFormat);

			outputStream = socket.getOutputStream();
			if (pMain.bIsOffSite == false) {
				outputStream.write(pRequestMessage);
			} else {
				outputStream.write(COffSite.SetOffSiteData(m_strSNP2Ip,
						m_nCommPort, pRequestMessage, pRequestMessage.length));
			}
			outputStream.flush();

			responsePacketFormat = snp_Recv_packet(socket, null);
			// check response packet
			log.print("MyMusicComm::EditPlaylist() parsing ");
			if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR,
					responsePacketFormat.mId)) {
				getReturnError(responsePacketFormat.mArguments);
			} else {
				if (responsePacketFormat.mArguments == null)
					throw new Exception(
							"requestPacketFormat.mArguments == null");

				pData = responsePacketFormat.mArguments;
				if (pData == null)
					throw new Exception("arguments == null");

				sRet = CommandFormat.makeStringForBytes(pData, 0);
				strNewPlaylistId = sRet.mReturnString;
				bIsStop = false;
			}
		} catch (SocketTimeoutException e) {
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		} catch (Exception e) {
			log.e("MyMusicComm::EditPlaylist() Error :" + e);
			throw e;
		} finally {
			if (outputStream != null)
				outputStream.close();
			if (socket != null)
				socket.close();

			nTimeout = 3000;

			log.print(String.format("MyMusicComm::EditPlaylist() - end"));
		}

		return strNewPlaylistId;
	}

	/**
	 * Moves one track within a playlist by nDist. A non-error reply is only checked, and the
	 * method returns nothing.
	 */
	public void ReorderPlaylist(int nPlaylistId, int nDist, int nTrackId)
			throws Exception {
		bIsStop = false;

		Socket socket = null;
		OutputStream outputStream = null;

		try {

			log.print("MyMusicComm::ReorderPlaylist()");
			pMain.m_Ret.clear();

			CommandFormat.PacketFormat requestPacketFormat = null;
			CommandFormat.PacketFormat responsePacketFormat = null;
			byte[] pRequestMessage;

			m_nCommPort = 57031;
			socket = new Socket();

			if (pMain.bIsOffSite == false) {
				socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort),
						5000);
			} else {
				socket.connect(new InetSocketAddress(pMain.strOffSiteIP,
						pMain.nOffSitePort), 5000);
			}

			byte[] sCommand;
			ByteBuffer payload;

			// Playlist Id - Int32
			// nDist - Int32
			// Item Id to Move - Int32
			sCommand = CommandDefine.SNP_REQ_MYMUSIC_REORDER_PLAYLIST;
			// 12 bytes are three Int32 values in the order playlist id, nDist, track id.
			payload = ByteBuffer.allocate(12);

			payload.put(CommandFormat.makeBytesForInt(nPlaylistId, 4));
			payload.put(CommandFormat.makeBytesForInt(nDist, 4));
			payload.put(CommandFormat.makeBytesForInt(nTrackId, 4));

			payload.flip();
			requestPacketFormat = new CommandFormat.PacketFormat(sCommand,
					payload == null ? null : payload.array());
			pRequestMessage = CommandFormat
					.RespnsePacketFormat(requestPacketFormat);

			outputStream = socket.getOutputStream();
			if (pMain.bIsOffSite == false) {
				outputStream.write(pRequestMessage);
			} else {
				outputStream.write(COffSite.SetOffSiteData(m_strSNP2Ip,
						m_nCommPort, pRequestMessage, pRequestMessage.length));
			}
			outputStream.flush();

			responsePacketFormat = snp_Recv_packet(socket, null);
			// check response packet
			log.print("MyMusicComm::ReorderPlaylist() parsing ");
			if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR,
					responsePacketFormat.mId)) {
				getReturnError(responsePacketFormat.mArguments);
			} else {
				bIsStop = false;
			}
		} catch (SocketTimeoutException e) {
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		} catch (Exception e) {
			log.e("MyMusicComm::ReorderPlaylist() Error :" + e);
			throw e;
		} finally {
			if (outputStream != null)
				outputStream.close();
			if (socket != null)
				socket.close();

			nTimeout = 3000;

			log.print(String.format("MyMusicComm::ReorderPlaylist() - end"));
		}

	}

}
