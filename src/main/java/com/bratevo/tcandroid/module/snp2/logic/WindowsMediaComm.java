/*
 * Sends Windows Media commands to an SNP2 device, each over its own short-lived TCP connection.
 * Every public method clears pMain.m_Ret, connects either to the device or, when pMain.bIsOffSite
 * is set, to the off-site relay, writes one packet built by CommandFormat, reads one reply with
 * snp_Recv_packet and closes the socket. A reply whose id equals SNP_RES_RETURN_ERROR goes to
 * getReturnError; any other reply is decoded into the caller's SNP2_TRACK_INFO or SNP2_ITEM_LIST.
 * All four methods rewrite the inherited fields bIsStop, m_nCommPort and nTimeout, so calls on one
 * instance share that state.
 */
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

/**
 * Adds Windows Media requests on top of the connection, receive and error helpers inherited from
 * SNP2TCPComm.
 */
public class WindowsMediaComm extends SNP2TCPComm {

	private static final Logger log = new Logger("WindowsMediaComm",
			Logger.Levels.DEBUG);

	public WindowsMediaComm(SNP2MainModule pMain) {
		super(pMain);
	}

	/**
	 * Selects one item for playback by storage device id and item id. The decoded track details
	 * reach the caller only through Track, because the method returns nothing.
	 */
	public void PlayTrack(String strStorageDeviceId, String strItemId,
			SNP2_TRACK_INFO Track) throws Exception {
		bIsStop = false;

		Socket socket = null;
		byte[] packetFormat;
		OutputStream os = null;
		try {
			log.print("WindowsMediaComm::PlayTrack()");
			pMain.m_Ret.clear();
			// The port is set before connecting because the off-site branch still needs it:
			// SetOffSiteData wraps the packet with the device address and this port.
			m_nCommPort = 57051;
			socket = new Socket();
			// In off-site mode the socket goes to the relay, and the real destination travels
			// inside the wrapped packet. The 5000 ms connect timeout applies to both paths.
			if (pMain.bIsOffSite) {
				socket.connect(new InetSocketAddress(pMain.strOffSiteIP,
						pMain.nOffSitePort), 5000);
			} else {
				socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort),
						5000);
			}
			byte[] storageDeviceId = CommandFormat.makeBytesForString(strStorageDeviceId);
			byte[] itemId = CommandFormat.makeBytesForString(strItemId);
			// A tag byte precedes each encoded string. For example, ids that encode to 10 and 6
			// bytes give 1 + 10 + 1 + 6 = 18 bytes. param.array() returns the whole backing array,
			// which is exactly this size.
			ByteBuffer param = ByteBuffer.allocate(1 + storageDeviceId.length + 1 + itemId.length);
			param.put((byte) 2);
			param.put(storageDeviceId);
			param.put((byte) 1);
			param.put(itemId);
			param.flip();
			CommandFormat.PacketFormat requestPacketFormat = new CommandFormat.PacketFormat(
					CommandDefine.SNP_REQ_WINDOWS_MEDIA_LIST_ITEM_SELECT,
					param.array());
			// The byte array returned here is the complete request written to the socket, or
			// wrapped for the relay.
			packetFormat = CommandFormat.RespnsePacketFormat(requestPacketFormat);
			os = socket.getOutputStream();
			if (pMain.bIsOffSite)
				os.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort,
						packetFormat, packetFormat.length));
			else
				os.write(packetFormat);
			os.flush();
			// Blocks until one reply packet arrives. A SocketTimeoutException raised here or
			// during connect is rethrown below with a user-facing message.
			CommandFormat.PacketFormat RequestRecvPacketFormat = snp_Recv_packet(socket, null);
			log.print("WindowsMediaComm::PlayTrack() parsing ");
			// On an error reply Track is left untouched, whether or not getReturnError throws.
			if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR,
					RequestRecvPacketFormat.mId))
				getReturnError(RequestRecvPacketFormat.mArguments);
			else {
				// The reply arguments are passed to SNP2_TRACK_INFO with byte 0x06 in front. For
				// example, 40 argument bytes become a 41-byte array whose first byte is 0x06.
				ByteBuffer Arg = ByteBuffer.allocate(1 + RequestRecvPacketFormat.mArguments.length);
				Arg.put((byte) 0x06);
				Arg.put(RequestRecvPacketFormat.mArguments);
				Arg.flip();
				SNP2_TRACK_INFO TrackInfo = new SNP2_TRACK_INFO(Arg.array());
				TrackInfo.Copy(Track);
				bIsStop = false;
			}
		} catch (SocketTimeoutException e) {
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		} catch (Exception e) {
			log.e("WindowsMediaComm::PlayTrack() Error :" + e);
			throw e;
		} finally {
			if (os != null)
				os.close();

			if (socket != null)
				socket.close();

			// nTimeout is reset to 3000 on every exit, including after an exception.
			nTimeout = 3000;
			log.print(String.format("WindowsMediaComm::PlayTrack() - end"));
		}
	}

	/**
	 * Same as the two-id PlayTrack, but it sends ITEM_SELECT2 and appends nIndex as a 4-byte
	 * integer after the item id.
	 */
	public void PlayTrack(String strStorageDeviceId, String strItemId,
			int nIndex, SNP2_TRACK_INFO Track)
			throws Exception {
		bIsStop = false;

		Socket socket = null;
		byte[] packetFormat;
		OutputStream os = null;
		try {
			log.print("WindowsMediaComm::PlayTrack()");
			pMain.m_Ret.clear();
			m_nCommPort = 57051;
			socket = new Socket();
			if (pMain.bIsOffSite) {
				socket.connect(new InetSocketAddress(pMain.strOffSiteIP,
						pMain.nOffSitePort), 5000);
			} else {
				socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort),
						5000);
			}
			byte[] storageDeviceId = CommandFormat.makeBytesForString(strStorageDeviceId);
			byte[] itemId = CommandFormat.makeBytesForString(strItemId);
			// Four bytes are reserved at the end for nIndex. With the 10- and 6-byte ids from the
			// earlier example, the request is 18 + 4 = 22 bytes.
			ByteBuffer param = ByteBuffer.allocate(1 + storageDeviceId.length + 1 + itemId.length + 4);
			param.put((byte) 2);
			param.put(storageDeviceId);
			param.put((byte) 1);
			param.put(itemId);
			param.put(CommandFormat.makeBytesForInt(nIndex, 4));
			param.flip();
			CommandFormat.PacketFormat requestPacketFormat = new CommandFormat.PacketFormat(
					CommandDefine.SNP_REQ_WINDOWS_MEDIA_LIST_ITEM_SELECT2,
					param.array());
			packetFormat = CommandFormat.RespnsePacketFormat(requestPacketFormat);
			os = socket.getOutputStream();
			if (pMain.bIsOffSite)
				os.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort,
						packetFormat, packetFormat.length));
			else
				os.write(packetFormat);
			os.flush();
			CommandFormat.PacketFormat RequestRecvPacketFormat = snp_Recv_packet(socket, null);
			log.print("WindowsMediaComm::PlayTrack() parsing ");
			if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR,
					RequestRecvPacketFormat.mId))
				getReturnError(RequestRecvPacketFormat.mArguments);
			else {
				// The reply is decoded exactly as in the two-id PlayTrack.
				ByteBuffer Arg = ByteBuffer.allocate(1 + RequestRecvPacketFormat.mArguments.length);
				Arg.put((byte) 0x06);
				Arg.put(RequestRecvPacketFormat.mArguments);
				Arg.flip();
				SNP2_TRACK_INFO TrackInfo = new SNP2_TRACK_INFO(Arg.array());
				TrackInfo.Copy(Track);
				bIsStop = false;
			}
		} catch (SocketTimeoutException e) {
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		} catch (Exception e) {
			log.e("WindowsMediaComm::PlayTrack() Error :" + e);
			throw e;
		} finally {
			if (os != null)
				os.close();

			if (socket != null)
				socket.close();

			nTimeout = 3000;
			log.print(String.format("WindowsMediaComm::PlayTrack() - end"));
		}
	}

	/**
	 * Requests one page of a list whose shape depends on List.nDepth, and appends the rows to
	 * List.rows. nStartIndex and nListGetCount are sent in the request and then overwritten by the
	 * values in the reply.
	 */
	public void GetListInfo(SNP2_ITEM_LIST List) throws Exception {
		bIsStop = false;

		Socket socket = null;
		byte[] packetFormat;
		OutputStream os = null;
		try {
			log.print(String.format("WindowsMediaComm::ListInfo() - Depth = "
					+ List.nDepth));
			pMain.m_Ret.clear();
			m_nCommPort = 57051;
			socket = new Socket();
			if (pMain.bIsOffSite) {
				socket.connect(new InetSocketAddress(pMain.strOffSiteIP,
						pMain.nOffSitePort), 5000);
			} else {
				socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort),
						5000);
			}
			byte[] byReq = CommandDefine.SNP_REQ_WINDOWS_MEDIA_LIST2;
			byte[] param1 = {};
			// These preparation steps run before the request is built. The list is cleared here
			// only when nDepth is 1 and nSelectType is 3.
			if (List.nSelectType == 1) {
				List.setGobackData();
			}
			if (List.nDepth == 1 && List.nSelectType == 3)
				List.clear();

			// At depth 0 the request holds type byte 0x00, start index and count: 1 + 4 + 4 = 9
			// bytes.
			if (List.nDepth == 0) {
				param1 = new byte[9];
				ByteBuffer bs = ByteBuffer.allocate(param1.length);
				List.btListType = (byte) 0x00;
				bs.put(List.btListType);
				bs.put(CommandFormat.makeBytesForInt(List.nStartIndex, 4));
				bs.put(CommandFormat.makeBytesForInt(List.nListGetCount, 4));
				bs.flip();
				param1 = bs.array();
			} else if (List.nDepth == 1) {
				byte[] strItemId = {};
				log.print(String.format("strStorageDeviceId = [%s]",
						List.strStorageDeviceId));
				strItemId = CommandFormat.makeBytesForString(List.strGetItemId);
				// At depth 1 only the item id is encoded. For example, an id of 7 encoded bytes
				// gives 1 + 7 + 4 + 4 = 16 bytes.
				param1 = new byte[1 + strItemId.length + 4 + 4];
				ByteBuffer bs = ByteBuffer.allocate(param1.length);
				List.btListType = (byte) 0x01;
				bs.put(List.btListType);
				bs.put(strItemId);
				bs.put(CommandFormat.makeBytesForInt(List.nStartIndex, 4));
				bs.put(CommandFormat.makeBytesForInt(List.nListGetCount, 4));
				bs.flip();
				param1 = bs.array();
			} else {
				byte[] strStorageDeviceId = {};
				byte[] strParentItemId = {};

				log.print(String.format("strStorageDeviceId = [%s]",
						List.strStorageDeviceId));
				log.print(String.format("strGetItemId = [%s]", List.strGetItemId));
				strStorageDeviceId = CommandFormat.makeBytesForString(List.strStorageDeviceId);
				strParentItemId = CommandFormat.makeBytesForString(List.strGetItemId);
				// At deeper levels both strings follow the type byte back to back, without the tag
				// bytes that PlayTrack inserts.
				param1 = new byte[1 + strStorageDeviceId.length + strParentItemId.length + 4 + 4];
				ByteBuffer bs = ByteBuffer.allocate(param1.length);
				List.btListType = (byte) 0x01;
				bs.put(List.btListType);
				bs.put(strStorageDeviceId);
				bs.put(strParentItemId);
				bs.put(CommandFormat.makeBytesForInt(List.nStartIndex, 4));
				bs.put(CommandFormat.makeBytesForInt(List.nListGetCount, 4));
				bs.flip();
				param1 = bs.array();
			}
			CommandFormat.PacketFormat requestPacketFormat = new CommandFormat.PacketFormat(byReq, param1);
			packetFormat = CommandFormat.RespnsePacketFormat(requestPacketFormat);
			os = socket.getOutputStream();
			if (pMain.bIsOffSite)
				os.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort,
						packetFormat, packetFormat.length));
			else
				os.write(packetFormat);
			os.flush();
			CommandFormat.PacketFormat RequestRecvPacketFormat = snp_Recv_packet(socket, null);
			log.print("WindowsMediaComm::ListInfo() check ");
			if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR,
					RequestRecvPacketFormat.mId))
				getReturnError(RequestRecvPacketFormat.mArguments);
			else {
				if (RequestRecvPacketFormat.mArguments == null)
					throw new Exception("requestPacketFormat.mArguments == null");

				byte[] arguments = RequestRecvPacketFormat.mArguments;
				if (arguments == null)
					throw new Exception("arguments == null");

				log.print("WindowsMediaComm::ListInfo() parsing ");
				// The reply header holds four 4-byte integers at offsets 0, 4, 8 and 12, so the
				// rows start at offset 16.
				List.nListTotalCount = CommandFormat.makeIntForBytes(arguments, 0, 4);
				List.nListCount = CommandFormat.makeIntForBytes(arguments, 4, 4);
				List.nStartIndex = CommandFormat.makeIntForBytes(arguments, 8, 4);
				List.nListGetCount = CommandFormat.makeIntForBytes(arguments, 12, 4);
				log.print(String.format("Count : %d/%d", List.nListCount,
						List.nListTotalCount));

				int nIndex = 16;
				// Reads exactly nListCount rows. nIndex advances by each string's encoded length,
				// so the fields must be decoded in this order or every later offset shifts.
				for (int i = 0; i < List.nListCount; i++) {
					SNP2_ITEM Item = new SNP2_ITEM();
					Item.btItemType = arguments[nIndex++];
					switch (Item.btItemType) {
					case 0: { // storage device: its id becomes the current storage device
						CommandFormat.ReturnString name = CommandFormat
								.makeStringForBytes(arguments, nIndex);
						Item.strItemId = name.mReturnString;
						nIndex += name.mReturnStringBytesLength;
						List.strStorageDeviceId = Item.strItemId;
						CommandFormat.ReturnString iname = CommandFormat
								.makeStringForBytes(arguments, nIndex);
						Item.strItemName = iname.mReturnString;
						nIndex += iname.mReturnStringBytesLength;
					}
						break;
					case 1:
					// Storage and parent ids are copied onto the list for each such row, so after
					// the loop they hold the values of the last type 1 or 2 row.
					case 2: {
						CommandFormat.ReturnString sid = CommandFormat
								.makeStringForBytes(arguments, nIndex);
						List.strStorageDeviceId = sid.mReturnString;
						nIndex += sid.mReturnStringBytesLength;
						CommandFormat.ReturnString pid = CommandFormat
								.makeStringForBytes(arguments, nIndex);
						List.strParentItemId = pid.mReturnString;
						nIndex += pid.mReturnStringBytesLength;
						CommandFormat.ReturnString name = CommandFormat
								.makeStringForBytes(arguments, nIndex);
						Item.strItemId = name.mReturnString;
						nIndex += name.mReturnStringBytesLength;
						CommandFormat.ReturnString iname = CommandFormat
								.makeStringForBytes(arguments, nIndex);
						Item.strItemName = iname.mReturnString;
						nIndex += iname.mReturnStringBytesLength;
					}
						break;
					}

					// Row numbers continue from the start index in the reply. For example, with a
					// start of 20 the third row (i = 2) gets nNo 22. A type byte outside 0 to 2
					// reads no fields, yet that row is still added.
					Item.nNo = i + List.nStartIndex;
					// Rows are appended to whatever the list already holds.
					List.rows.add(Item);

					log.print(String.format("%d, Item Id : [%s], [%s]", Item.nNo,
							Item.strItemId, Item.strItemName));
				}

				bIsStop = false;
			}
		} catch (SocketTimeoutException e) {
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		} catch (Exception e) {
			log.e("WindowsMediaComm::ListInfo() Error :" + e);
			throw e;
		} finally {
			if (os != null)
				os.close();

			if (socket != null)
				socket.close();

			nTimeout = 3000;

			// Titles are set in finally, so they change even when the request failed. At depth 2
			// or more, unless nSelectType is 3, the previous left title becomes part of the top
			// title and the left title becomes "Tracks".
			if (List.nDepth >= 2) {
				if (List.nSelectType != 3) {
					List.strTopTitle = String.format("Windows Media ??%s",
							List.strLeftTitle);
					List.strLeftTitle = "Tracks";
				}
			} else {
				List.strTopTitle = "Windows Media";
				if (List.nDepth == 0)
					List.strLeftTitle = "Storage Devices";
				else
					List.strLeftTitle = List.strLeftTitle;
			}
			// Overrides the id left by parsing. For example, storage rows A then B leave B after
			// the loop, and this step picks A, the first row.
			if (List.nDepth == 0 && List.rows.size() > 0) {
				List.strStorageDeviceId = List.rows.get(0).strItemId;
				List.btListType = (byte) 0x01;
			}

			// Called on every exit, including after an error, with whatever the list holds at that
			// point.
			SetSearchResult(List, List.strTopTitle);
			log.print(String.format("WindowsMediaComm::ListInfo() - end"));
		}
	}

	/**
	 * Sends a playback control byte for a parent item. The reply is checked only for an error id;
	 * its arguments are otherwise ignored.
	 */
	public void NowPlayingSetControl(byte btControl, String strStorageDeviceId, String strParentItemId) throws Exception {
		bIsStop = false;

		Socket socket = null;
		byte[] packetFormat;
		OutputStream os = null;
		try {
			log.print("WindowsMediaComm::NowPlayingSetControl()");
			pMain.m_Ret.clear();
			m_nCommPort = 57051;
			socket = new Socket();
			if (pMain.bIsOffSite) {
				socket.connect(new InetSocketAddress(pMain.strOffSiteIP,
						pMain.nOffSitePort), 5000);
			} else {
				socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort),
						5000);
			}
			byte[] storageDeviceId = CommandFormat.makeBytesForString(strStorageDeviceId);
			byte[] parentItemId = CommandFormat.makeBytesForString(strParentItemId);
			// Both strings are followed by the control byte, with no tag bytes. For example, ids
			// of 10 and 6 encoded bytes give 17 bytes.
			ByteBuffer param = ByteBuffer.allocate(storageDeviceId.length + parentItemId.length + 1);
			param.put(storageDeviceId);
			param.put(parentItemId);
			param.put(btControl);
			param.flip();
			CommandFormat.PacketFormat requestPacketFormat = new CommandFormat.PacketFormat(
					CommandDefine.SNP_REQ_WINDOWS_MEDIA_NOW_PLAYING_SET_CONTROL,
					param.array());
			packetFormat = CommandFormat.RespnsePacketFormat(requestPacketFormat);
			os = socket.getOutputStream();
			if (pMain.bIsOffSite)
				os.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort,
						packetFormat, packetFormat.length));
			else
				os.write(packetFormat);
			os.flush();
			CommandFormat.PacketFormat RequestRecvPacketFormat = snp_Recv_packet(socket, null);
			log.print("WindowsMediaComm::NowPlayingSetControl() parsing ");
			if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, RequestRecvPacketFormat.mId))
				getReturnError(RequestRecvPacketFormat.mArguments);
			else
				bIsStop = false;
		} catch (SocketTimeoutException e) {
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		} catch (Exception e) {
			log.e("WindowsMediaComm::NowPlayingSetControl() Error :" + e);
			throw e;
		} finally {
			if (os != null)
				os.close();

			if (socket != null)
				socket.close();

			// As in the other methods, the timeout is reset and the method returns with no result
			// beyond the exception on failure.
			nTimeout = 3000;
			log.print(String.format("WindowsMediaComm::NowPlayingSetControl() - end"));
		}
	}
}
