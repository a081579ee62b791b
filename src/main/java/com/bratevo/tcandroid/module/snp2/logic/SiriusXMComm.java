/*
 * Talks to the SNP2 device's SiriusXM service over short TCP connections, one connection per
 * public method call. Every public method resets the inherited bIsStop, clears pMain.m_Ret, and
 * connects to port 57091 on m_strSNP2Ip, or to the off-site relay address when pMain.bIsOffSite is
 * set. Except for the two menus GetListInfo builds locally, each method then encodes a payload
 * with CommandFormat, frames it as a PacketFormat, writes it (wrapped by COffSite.SetOffSiteData
 * when off-site), and reads one reply with snp_Recv_packet. An error reply goes to getReturnError
 * and the method returns; any other reply is parsed into the caller's list or holder object by
 * walking a byte cursor whose string steps come from ReturnString.mReturnStringBytesLength. Every
 * finally block closes the stream and socket and puts nTimeout back to 3000.
 */
package com.bratevo.tcandroid.module.snp2.logic;

import com.bratevo.tcandroid.common.COffSite;
import com.bratevo.tcandroid.module.snp2.SNP2MainModule;
import com.bratevo.tcandroid.module.snp2.logic.CommandFormat.PacketFormat;
import com.bratevo.tcandroid.module.snp2.logic.CommandFormat.ReturnString;
import com.bratevo.tcandroid.utils.Logger;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * Builds on SNP2TCPComm, which supplies the connection fields m_strSNP2Ip, m_nCommPort and
 * nTimeout, the bIsStop flag, the pMain module reference and the helpers snp_Recv_packet,
 * getReturnError and SetSearchResult. The only state this class keeps between calls is what those
 * inherited fields hold.
 */
public class SiriusXMComm extends SNP2TCPComm {

	/**
	 * Holder that GetUpCommingInfo fills from its reply. It is a non-static inner class, so
	 * callers must create it through an instance, as in comm.new UpCommingInfo().
	 */
	public class UpCommingInfo {
		public String strShowName;
		public long lAiringStartTime;
		public long lAiringDuration;
		public String strShowDesc;
		public String strTimeZone;

		/**
		 * Strings start empty and times start at zero, so a field that no reply fills reads back
		 * as empty or zero instead of null.
		 */
		public UpCommingInfo() {
			strShowName = "";
			lAiringStartTime = 0;
			lAiringDuration = 0;
			strShowDesc = "";
			strTimeZone = "";
		}
	}

	/**
	 * Holder that GetShowInfo fills from its reply. It is a non-static inner class, so it is
	 * created through a SiriusXMComm instance.
	 */
	public class ShowInfo {
		public String strShowName;
		public String strShowDesc;
		public String strArtistName;
		public String strExpires;
		public long lRunningTime;
		public long lOriginallyAired;
		public String strChannelName;
		public String strTimeZone;

		/**
		 * Same empty-or-zero defaults as UpCommingInfo, so any field the reply parsing does not
		 * touch keeps a usable value.
		 */
		public ShowInfo() {
			strShowName = "";
			strShowDesc = "";
			strArtistName = "";
			strExpires = "";
			lRunningTime = 0;
			lOriginallyAired = 0;
			strChannelName = "";
			strTimeZone = "";
		}
	}

	/**
	 * Holder for GetChannelInfo, which writes its four fields from four consecutive reply strings
	 * in declaration order.
	 */
	public class ChannelInfo {
		public String strChannelName;
		public String strChannelDesc;
		public String strArtistName;
		public String strArtistDesc;

		/**
		 * All four strings start empty, so an error reply, which returns before parsing, leaves
		 * empty strings instead of nulls.
		 */
		public ChannelInfo() {
			strChannelName = "";
			strChannelDesc = "";
			strArtistName = "";
			strArtistDesc = "";
		}
	}

	/**
	 * Logs at DEBUG level under the class name. The call sites use print for tracing and e for
	 * some failure paths.
	 */
	private static final Logger LOG = new Logger("SiriusXMComm", Logger.Levels.DEBUG);

	/**
	 * Adds no state of its own. All connection settings come from the base class.
	 */
	public SiriusXMComm(SNP2MainModule snp) {
		super(snp);

	}

	/**
	 * Fills list for the browse level named by list.btListType. Types 0x63 and 0x62 are answered
	 * from fixed menus built here. Every other type becomes one SNP_REQ_SIRIUSXM_LIST request, and
	 * the parser for the reply is picked by the reply's packet id, not by the type that was
	 * requested. Rows are appended to list.rows, and the paging fields are overwritten from the
	 * reply header. An error reply is handed to getReturnError and the method returns without
	 * throwing; only connect, I/O and parse failures throw.
	 */
	public void GetListInfo(SNP2_ITEM_LIST list) throws Exception {

		Socket sock = null;
		OutputStream os = null;

		// Cleared at the start and again after a successful exchange, so the flag reads false
		// whenever this method returns normally.
		bIsStop = false;

		try {

			LOG.print(String.format("SiriusXMComm::GetListInfo()"));

			// Cleared before every exchange, as in every method here, so whatever m_Ret holds
			// afterwards was added during this call or later.
			pMain.m_Ret.clear();

			// The port is assigned before connecting on every call. The off-site path also passes
			// m_nCommPort to SetOffSiteData at write time, so it has to be set before the write as
			// well.
			m_nCommPort = 57091;
			// Direct mode connects to the device. Off-site mode connects to pMain's relay address,
			// and the device address and port are handed to SetOffSiteData together with the
			// frame. Both paths use a 5000 ms connect timeout, whose expiry throws
			// SocketTimeoutException into the first catch below.
			sock = new Socket();
			if (!pMain.bIsOffSite) {
				sock.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort),
						5000);
			} else {
				sock.connect(new InetSocketAddress(pMain.strOffSiteIP,
						pMain.nOffSitePort), 5000);
			}

			// setGobackData runs before the request fields are encoded and logged below, so any
			// list values it changes are the ones that get sent.
			if (list.nSelectType == 1) {

				list.setGobackData();
			}

			LOG.print("SiriusXMComm::GetListInfo() list.btListType = "
					+ list.btListType);
			LOG.print("SiriusXMComm::GetListInfo() list.strGetItemId = "
					+ list.strGetItemId);
			LOG.print("SiriusXMComm::GetListInfo() list.strGetItemName = "
					+ list.strGetItemName);
			LOG.print("SiriusXMComm::GetListInfo() list.strLeftTitle = "
					+ list.strLeftTitle);

			// Both strings are encoded up front, even for list types that send neither. Their byte
			// lengths are what the exact buffer sizes below are computed from.
			byte[] strItemId = CommandFormat
					.makeBytesForString(list.strGetItemId);
			byte[] strItemName = CommandFormat
					.makeBytesForString(list.strGetItemName);

			// The socket is already connected at this point. The two locally built menus therefore
			// still need the connect to succeed, and the finally block closes a connection that
			// carried no request.
			switch (list.btListType) {
			// Top level: four fixed rows, no request sent, no reply parsed.
			case 0x63: {
				this.getTopListInfo(list);
			}
				break;
			// Shows and on-demand submenu: four fixed rows, built like the top level.
			case 0x62: {
				this.getOnDemandAndShowsListInfo(list);
			}
				break;
			default: {

				// Every remaining list type uses this one request id; only the payload below
				// differs between them.
				byte[] requestId = CommandDefine.SNP_REQ_SIRIUSXM_LIST;
				ByteBuffer bff_items = null;

				// Each payload starts with the type byte, a 4-byte start index and a 4-byte count;
				// the cases differ in what follows. ByteBuffer.array() returns the whole backing
				// array whatever the position, so each allocation must equal the bytes put, or
				// trailing zero bytes would be sent.
				switch (list.btListType) {
				case 0x01:
				case 0x03:
				{
					// Just the 9-byte header: type, start index and count taken from the list.
					bff_items = ByteBuffer.allocate(1 + 4 + 4);
					bff_items.put(list.btListType);
					bff_items.put(CommandFormat.makeBytesForInt(
							list.nStartIndex, 4));
					bff_items.put(CommandFormat.makeBytesForInt(
							list.nListGetCount, 4));
				}
					break;
				case 0x02:
				case 0x0a:
				{
					// Header followed by the encoded item id. For example, an id that encodes to 6
					// bytes gives 9 + 6 = 15 bytes.
					bff_items = ByteBuffer.allocate(1 + 4 + 4
							+ strItemId.length);

					bff_items.put(list.btListType);
					bff_items.put(CommandFormat.makeBytesForInt(
							list.nStartIndex, 4));
					bff_items.put(CommandFormat.makeBytesForInt(
							list.nListGetCount, 4));
					bff_items.put(strItemId);
				}
					break;
				case 0x04: // Featured Shows
				{
					// Featured shows ignore the list's paging fields: start 0 and count 1000 are
					// always sent, followed by the flag byte 0x03 (0x01 | 0x02). That is 10 bytes
					// in all.
					bff_items = ByteBuffer.allocate(1 + 4 + 4 + 1);

					bff_items.put(list.btListType);
					bff_items.put(CommandFormat.makeBytesForInt(0, 4));
					bff_items.put(CommandFormat.makeBytesForInt(1000, 4));
					bff_items.put((byte) (0x01 | 0x02));
				}
					break;
				case 0x05:
				case 0x06:
				case 0x07:
				{
					// Header from the list's own paging fields plus a single 0x01 flag byte, 10
					// bytes in all.
					bff_items = ByteBuffer.allocate(1 + 4 + 4 + 1);

					bff_items.put(list.btListType);
					bff_items.put(CommandFormat.makeBytesForInt(
							list.nStartIndex, 4));
					bff_items.put(CommandFormat.makeBytesForInt(
							list.nListGetCount, 4));
					bff_items.put((byte) 0x01);
				}
					break;
				case 0x08:
				{
					// Header, then list.btShowListType, a 0x01 flag, the item id and the item
					// name. That is 11 bytes plus both encoded strings.
					bff_items = ByteBuffer.allocate(1 + 4 + 4 + 1 + 1
							+ strItemId.length + strItemName.length);

					bff_items.put(list.btListType);
					bff_items.put(CommandFormat.makeBytesForInt(
							list.nStartIndex, 4));
					bff_items.put(CommandFormat.makeBytesForInt(
							list.nListGetCount, 4));
					bff_items.put(list.btShowListType);
					bff_items.put(((byte) 0x01));
					bff_items.put(strItemId);
					bff_items.put(strItemName);

				}
					break;
				case 0x09:
				{
					// Like featured shows, uses start 0 and count 1000 regardless of the list.
					// Here the id and name come before the trailing 0x03 flag, while case 0x08
					// puts its flags ahead of the strings.
					bff_items = ByteBuffer.allocate(1 + 4 + 4 + strItemId.length
							+ strItemName.length + 1);
					bff_items.put(list.btListType);
					bff_items.put(CommandFormat.makeBytesForInt(0, 4));
					bff_items.put(CommandFormat.makeBytesForInt(1000, 4));

					bff_items.put(strItemId);
					bff_items.put(strItemName);
					bff_items.put((byte) 0x03);
				}
					break;
				default: {
					// A list type not named above sends the request with no argument bytes at all.
					bff_items = null;
				}
					break;
				}

				// A null buffer becomes a packet with null arguments instead of an empty array.
				PacketFormat attr_packet = new PacketFormat(requestId,
						bff_items == null ? null : bff_items.array());
				// Serializes the id and arguments into the single byte frame written below.
				byte[] buff = CommandFormat.RespnsePacketFormat(attr_packet);

				// The stream is kept in os so the finally block can close it along with the
				// socket.
				os = sock.getOutputStream();

				// Off-site, the relay receives SetOffSiteData's wrapped form of the frame together
				// with the device address and port; direct, the raw frame goes straight to the
				// device.
				if (!pMain.bIsOffSite) {
					os.write(buff);
				} else {
					byte[] bytSetBuff = COffSite.SetOffSiteData(m_strSNP2Ip,
							m_nCommPort, buff, buff.length);
					os.write(bytSetBuff);
				}
				// Flushed before blocking in snp_Recv_packet, so the whole request has been handed
				// to the socket while the reply is awaited.
				os.flush();

				// Exactly one reply packet is read. Its id decides both the error handling and
				// which parser runs.
				PacketFormat packet = this.snp_Recv_packet(sock, null);
				LOG.print("SiriusXMComm::GetListInfo() check ");
				// An error reply stops here. Its arguments go to getReturnError, and the finally
				// block still closes the socket and calls SetSearchResult.
				if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, packet.mId)) { // Error
					this.getReturnError(packet.mArguments);
					return;
				} else {

					// A non-error reply must carry arguments. Without them the method throws, and
					// the generic catch logs and rethrows.
					if (packet.mArguments == null)
						throw new Exception("requestPacketFormat.mArguments == null");

					byte[] arguments = packet.mArguments;

					if (arguments == null)
						throw new Exception("arguments == null");
					LOG.print("SiriusXMComm::GetListInfo() parsing ");

					// Reset before parsing, so only the two parsers that read an alpha-index flag
					// from the reply (all shows, and shows by name) can leave it set.
					list.btAlphaIndexFlag = 0;

					// Dispatch is on the reply id. A reply id matched by none of these branches
					// leaves list.rows as it was and still returns normally.
					if (Arrays.equals(CommandDefine.SNP_RES_SIRIUSXM_CATEGORIES_LIST,
							packet.mId)) {
						// Categories List
						parsingCategoriesList(arguments, list);
					} else if (Arrays.equals(
							CommandDefine.SNP_RES_SIRIUSXM_CHANNELS_BY_CATEGORIES,
							packet.mId)) {
						// Channels by Categories List
						parsingChannelsByCategoriesList(arguments, list);

					} else if (Arrays.equals(
							CommandDefine.SNP_RES_SIRIUSXM_FEATURED_SHOWS_OR_SELECT_EPISODE_LIST,
							packet.mId)) {
						// Featured Shows List or Select Episode List
						parsingFeaturedShowsOrSelectEpisodeList(arguments, list);

					} else if (Arrays.equals(
							CommandDefine.SNP_RES_SIRIUSXM_ALL_SHOWS, packet.mId)) {
						// All Shows List
						parsingAllShowsList(arguments, list);

					} else if (Arrays.equals(
							CommandDefine.SNP_RES_SIRIUSXM_SELECTED_CHANNEL_OR_CATEGORY_BY_SHOW_NAME,
							packet.mId)) {
						// Selected Channel or Category by Show Name
						parsingSelectedChannelOrCategoryByShowNameList(
								arguments, list);
					} else if (Arrays.equals(
							CommandDefine.SNP_RES_SIRIUSXM_START_NOW, packet.mId)) {
						// Start Now List
						parsingStartNowList(arguments, list);
					}
				}
			}
			}// end switch
			// Reached only on a successful exchange or a local menu; the error path returns before
			// this line.
			bIsStop = false;

		} catch (SocketTimeoutException e) {
			// Connect and read timeouts are rethrown as a new SocketTimeoutException with fixed
			// message text. The original exception is not attached as the cause.
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		} catch (Exception e) {
			// Every other failure is logged and rethrown unchanged, so callers see the original
			// type.
			LOG.print("SiriusXMComm::GetListInfo() Error :" + e);
			throw e;
		} finally {
			// The finally block runs on every exit, including the early return after an error
			// reply and any exception. It closes the stream first; for a socket stream, closing it
			// also closes the socket, which makes the following close a no-op.
			if (os != null) {
                os.close();
            }

			if (sock != null) {
				sock.close();
			}

			// Puts the inherited nTimeout back to 3000 after every call, whatever it was before.
			nTimeout = 3000;

			// SetSearchResult runs after errors and exceptions as well, with whatever rows list
			// holds at that point.
			SetSearchResult(list, "SiriusXM");

			LOG.print(String.format("SiriusXMComm::GetListInfo() - end"));
		}
	}

	/**
	 * Builds the four top-level rows without any network traffic. Each row's id and name are the
	 * same display string, and rows are numbered 0 to 3 in array order.
	 */
	private void getTopListInfo(SNP2_ITEM_LIST list) {

		String[] strTopListName = { "SiriusXM Favorites", "Categories",
				"Channels", "Shows & On Demand" };

		// The title is fixed here because no reply exists to supply one.
		list.strLeftTitle = "SiriusXM";
		SNP2_ITEM item;
		// Rows are appended, not replacing earlier contents of list.rows.
		for (int i = 0; i < strTopListName.length; i++) {
			item = new SNP2_ITEM();
			item.nNo = i;
			item.strItemId = strTopListName[i];
			item.strItemName = strTopListName[i];
			list.rows.add(item);
			LOG.print(String.format("No : %d, [%s]", list.rows.get(i).nNo, list.rows.get(i).strItemName));
		}
	}

	/**
	 * Same construction as getTopListInfo for the shows submenu, except that strLeftTitle is left
	 * as the caller set it.
	 */
	private void getOnDemandAndShowsListInfo(SNP2_ITEM_LIST list) {

		String[] strTopListName = { "Featured Shows", "All Shows By Channel",
				"All Shows By Category", "All Shows By Show Name" };

		SNP2_ITEM item;
		for (int i = 0; i < strTopListName.length; i++) {
			item = new SNP2_ITEM();
			item.nNo = i;
			item.strItemId = strTopListName[i];
			item.strItemName = strTopListName[i];
			list.rows.add(item);
			LOG.print(String.format("No : %d, [%s]", list.rows.get(i).nNo, list.rows.get(i).strItemName));
		}
	}

	/**
	 * The header is four 4-byte ints at offsets 0, 4, 8 and 12: total count, rows in this reply,
	 * start index and requested count. Rows follow from offset 16, each an id string and then a
	 * name string. makeStringForBytes reports how many bytes each string took, and that value
	 * advances the cursor.
	 */
	private void parsingCategoriesList(byte[] arguments, SNP2_ITEM_LIST list) {
		list.nListTotalCount = CommandFormat.makeIntForBytes(arguments, 0, 4);
		list.nListCount = CommandFormat.makeIntForBytes(arguments, 4, 4);
		list.nStartIndex = CommandFormat.makeIntForBytes(arguments, 8, 4);
		list.nListGetCount = CommandFormat.makeIntForBytes(arguments, 12, 4);

		SNP2_ITEM item;
		// 16 is the end of the fixed header; every later position is reached only by adding
		// consumed lengths.
		int nCurrentPos = 16;
		// The loop runs to the row count the reply declares, not to the count the request asked
		// for.
		for (int i = 0; i < list.nListCount; i++) {
			item = new SNP2_ITEM();

			item.nNo = i;

			ReturnString itemID = CommandFormat.makeStringForBytes(arguments,
					nCurrentPos);
			item.strItemId = itemID.mReturnString;
			nCurrentPos += itemID.mReturnStringBytesLength;

			ReturnString itemName = CommandFormat.makeStringForBytes(arguments,
					nCurrentPos);
			item.strItemName = itemName.mReturnString;
			nCurrentPos += itemName.mReturnStringBytesLength;

			// The provisional nNo = i is replaced by the absolute position in the whole list. For
			// example, start index 20 and i = 3 give 23.
			item.nNo = list.nStartIndex + i;
			list.rows.add(item);
			LOG.print(String.format("%d, Item Id : [%s][%s]", item.nNo, item.strItemId,
					item.strItemName));
		}
	}

	/**
	 * Same 16-byte header as the categories list, then one channel id string. Every row shares
	 * that id as its strItemId, and it is also stored in list.strChannelId.
	 */
	private void parsingStartNowList(byte[] arguments, SNP2_ITEM_LIST list) {

		list.nListTotalCount = CommandFormat.makeIntForBytes(arguments, 0, 4);
		list.nListCount = CommandFormat.makeIntForBytes(arguments, 4, 4);
		list.nStartIndex = CommandFormat.makeIntForBytes(arguments, 8, 4);
		list.nListGetCount = CommandFormat.makeIntForBytes(arguments, 12, 4);

		// The shared channel id sits at fixed offset 16, directly after the header, and comes
		// before any row.
		ReturnString strChannelID = CommandFormat.makeStringForBytes(arguments,
				16);

		list.strChannelId = strChannelID.mReturnString;

		// The rows start right after the channel id, however many bytes its encoding took.
		int nCurrentPos = 16 + strChannelID.mReturnStringBytesLength;

		SNP2_ITEM item;
		ReturnString itemName;
		ReturnString parentName;

		// Each row is a name string, a parent name string, a 1-byte availability type and two
		// 8-byte times. With strings that take 10 and 8 bytes, a row spans 10 + 8 + 1 + 8 + 8 = 35
		// bytes.
		for (int i = 0; i < list.nListCount; i++) {

			item = new SNP2_ITEM();

			item.nNo = i;
			item.strItemId = list.strChannelId;

			itemName = CommandFormat.makeStringForBytes(arguments, nCurrentPos);
			item.strItemName = itemName.mReturnString;
			nCurrentPos += itemName.mReturnStringBytesLength;

			parentName = CommandFormat.makeStringForBytes(arguments,
					nCurrentPos);
			item.strParentItemName = parentName.mReturnString;
			nCurrentPos += parentName.mReturnStringBytesLength;

			// The availability type is a raw byte taken without conversion, so values above 0x7F
			// become negative Java bytes.
			item.btStartNowAvailableType = arguments[nCurrentPos];
			nCurrentPos += 1;

			item.lStartTime = CommandFormat.makeLongForBytes(arguments,
					nCurrentPos, 8);
			nCurrentPos += 8;

			item.lStartTimeWithTimeZone = CommandFormat.makeLongForBytes(
					arguments, nCurrentPos, 8);
			nCurrentPos += 8;

			// The absolute row number is start index plus position in this reply, as in the
			// categories parser.
			item.nNo = list.nStartIndex + i;
			list.rows.add(item);
			LOG.print(String.format("%d, Item Id : [%s], [%s]", item.nNo, item.strItemId,
					item.strItemName));
		}
	}

	/**
	 * Flattens a two-level reply, in which each category holds channels, into one row list. Each
	 * row is stamped with the name of the category it came from.
	 */
	private void parsingChannelsByCategoriesList(byte[] arguments,
			SNP2_ITEM_LIST list) {

		// The title is fixed regardless of which category or channel was requested.
		list.strLeftTitle = "All Channels";

		list.nListTotalCount = CommandFormat.makeIntForBytes(arguments, 0, 4);
		list.nListCount = CommandFormat.makeIntForBytes(arguments, 4, 4);
		list.nStartIndex = CommandFormat.makeIntForBytes(arguments, 8, 4);
		list.nListGetCount = CommandFormat.makeIntForBytes(arguments, 12, 4);

		// The category count sits right after the 16-byte header, so the first category starts at
		// offset 20.
		int nCategoryCount = CommandFormat
				.makeIntForBytes(arguments, 16, 4);

		LOG.print("*--- nCategoryCount = " + nCategoryCount);

		ReturnString categoryName;
		ReturnString returnString;
		SNP2_ITEM item;
		// Set to 20 rather than 16 because of the 4-byte category count just read.
		int nCurrentPos = 20;
		// Counts channels across all categories, so nNo keeps rising from one category to the next
		// instead of restarting at each category.
		int nCategoryNumber = 0;

		for (int category = 0; category < nCategoryCount; category++) {

			categoryName = CommandFormat.makeStringForBytes(arguments,
					nCurrentPos);
			String strCategoryName = categoryName.mReturnString;
			nCurrentPos += categoryName.mReturnStringBytesLength;

			// Each category is its name string followed by a 4-byte count of the channel records
			// that come next.
			int nChannelCount = CommandFormat.makeIntForBytes(arguments,
					nCurrentPos, 4);
			nCurrentPos += 4;

			LOG.print("*--- nChannelCount = " + nChannelCount);
			// The inner loop consumes exactly nChannelCount channel records before the outer loop
			// reads the next category name, so a wrong per-channel step shifts every later
			// category.
			for (int channel = 0; channel < nChannelCount; channel++) {
				item = new SNP2_ITEM();

				// Artwork Reference Type: 1 byte
				item.btArtworkType = arguments[nCurrentPos];
				// An artwork type other than 1 consumes no path bytes, so the next string read is
				// the channel id.
				nCurrentPos += 1;

				// Artwork Image Path, present only for type 1
				if (item.btArtworkType == 1) {
					returnString = CommandFormat.makeStringForBytes(arguments,
							nCurrentPos);
					item.strURL = returnString.mReturnString;
					nCurrentPos += returnString.mReturnStringBytesLength;
				} else {
					// strURL is set to empty explicitly, so every row ends up with a defined URL
					// whatever the artwork type.
					item.strURL = "";
				}

				// Channel Id: String
				returnString = CommandFormat.makeStringForBytes(arguments,
						nCurrentPos);
				item.strItemId = returnString.mReturnString;
				nCurrentPos += returnString.mReturnStringBytesLength;

				// Channel Name: String
				returnString = CommandFormat.makeStringForBytes(arguments,
						nCurrentPos);
				item.strItemName = returnString.mReturnString;
				nCurrentPos += returnString.mReturnStringBytesLength;

				// two further strings are skipped
				returnString = CommandFormat.makeStringForBytes(arguments,
						nCurrentPos);
				nCurrentPos += returnString.mReturnStringBytesLength;

				returnString = CommandFormat.makeStringForBytes(arguments,
						nCurrentPos);
				nCurrentPos += returnString.mReturnStringBytesLength;

				// The category name is copied onto every channel row, because the flattened list
				// keeps no separate category entries.
				item.strCategoryName = strCategoryName;
				// For example, with start 0, a first category of 3 channels and a second of 2, the
				// rows are numbered 0, 1, 2 and then 3, 4.
				item.nNo = list.nStartIndex + nCategoryNumber;
				nCategoryNumber++;

				list.rows.add(item);
				LOG.print(String.format("%d, Item Id : [%s], [%s][%s]",
						item.nNo, item.strItemId, item.strItemName,
						item.strCategoryName));
			}

		}

	}

	/**
	 * This reply has its own layout: a type byte, a name string, the four header ints, a sub-list
	 * flag, and then typed groups of rows whose fields depend on each group's type.
	 */
	private void parsingFeaturedShowsOrSelectEpisodeList(byte[] arguments,
			SNP2_ITEM_LIST list) {

		// The title is chosen from the requested btListType, which is why this test must come
		// before the next statement replaces that field with the reply's type byte.
		if (list.btListType != 0x04)
			list.strLeftTitle = list.strGetItemName;
		else
			list.strLeftTitle = "Featured Shows";

		// From here on, list.btListType holds the reply's type rather than the requested one.
		list.btListType = arguments[0];
		int nCurrentPos = 1;

		// The name string is read only to step past it; its text is not kept.
		ReturnString itemName = CommandFormat.makeStringForBytes(arguments,
				nCurrentPos);
		nCurrentPos += itemName.mReturnStringBytesLength;

		list.nListTotalCount = CommandFormat.makeIntForBytes(arguments,
				nCurrentPos, 4);
		nCurrentPos += 4;

		list.nListCount = CommandFormat.makeIntForBytes(arguments,
				nCurrentPos, 4);
		nCurrentPos += 4;

		list.nStartIndex = CommandFormat.makeIntForBytes(arguments,
				nCurrentPos, 4);
		nCurrentPos += 4;

		list.nListGetCount = CommandFormat.makeIntForBytes(arguments,
				nCurrentPos, 4);
		nCurrentPos += 4;

		// Only flag 0x03 is followed by a 4-byte group count. Any other flag value leaves the
		// count at zero, so no rows are added.
		byte btSubListTypeFlag = arguments[nCurrentPos];
		nCurrentPos += 1;

		int nSubListTypeCount = 0;

		if (btSubListTypeFlag == 0x03) {
			nSubListTypeCount = CommandFormat.makeIntForBytes(arguments,
					nCurrentPos, 4);
			nCurrentPos += 4;
		}

		LOG.print("*--- nSubListTypeCount = " + nSubListTypeCount);

		SNP2_ITEM item;
		// A running index across all groups, so row numbers continue from one group to the next.
		int nSubListDataNumber = 0;

		for (int typeCount = 0; typeCount < nSubListTypeCount; typeCount++) {
			// Each group starts with a 1-byte type and a 4-byte count of the rows in that group.
			byte btSubDataType = arguments[nCurrentPos];
			nCurrentPos += 1;

			int nSubListDataCount = CommandFormat.makeIntForBytes(arguments,
					nCurrentPos, 4);
			nCurrentPos += 4;

			LOG.print(String.format("*--- Type : %d, nSubListDataCount = %d", btSubDataType, nSubListDataCount));

			for (int count = 0; count < nSubListDataCount; count++) {
				item = new SNP2_ITEM();
				// Each row carries its group's type byte in btDevideType.
				item.btDevideType = btSubDataType;
				ReturnString returnString;
				switch (btSubDataType) {
				// Type 0x00 rows hold a name, a parent name and then an id. The id comes last
				// here, while types 0x01 and 0x02 put it first.
				case (byte) 0x00:
				{
					returnString = CommandFormat.makeStringForBytes(arguments,
							nCurrentPos);
					item.strItemName = returnString.mReturnString;
					nCurrentPos += returnString.mReturnStringBytesLength;

					returnString = CommandFormat.makeStringForBytes(arguments,
							nCurrentPos);
					item.strParentItemName = returnString.mReturnString;
					nCurrentPos += returnString.mReturnStringBytesLength;

					returnString = CommandFormat.makeStringForBytes(arguments,
							nCurrentPos);
					item.strItemId = returnString.mReturnString;
					nCurrentPos += returnString.mReturnStringBytesLength;
				}
					break;
				// Type 0x01 rows hold five strings that are kept, then fields read only for their
				// length: 1 byte, one string and two 8-byte values, which is 17 fixed bytes plus
				// that string.
				case (byte) 0x01:
				{
					returnString = CommandFormat.makeStringForBytes(arguments,
							nCurrentPos);
					item.strItemId = returnString.mReturnString;
					nCurrentPos += returnString.mReturnStringBytesLength;

					returnString = CommandFormat.makeStringForBytes(arguments,
							nCurrentPos);
					item.strItemName = returnString.mReturnString;
					nCurrentPos += returnString.mReturnStringBytesLength;

					returnString = CommandFormat.makeStringForBytes(arguments,
							nCurrentPos);
					item.strParentItemName = returnString.mReturnString;
					nCurrentPos += returnString.mReturnStringBytesLength;

					returnString = CommandFormat.makeStringForBytes(arguments,
							nCurrentPos);
					item.strEtc1 = returnString.mReturnString;
					nCurrentPos += returnString.mReturnStringBytesLength;

					returnString = CommandFormat.makeStringForBytes(arguments,
							nCurrentPos);
					item.strEtc2 = returnString.mReturnString;
					nCurrentPos += returnString.mReturnStringBytesLength;

					// skip 1 byte and a string
					nCurrentPos += 1;
					// This string is decoded only for its byte length; its text is discarded.
					returnString = CommandFormat.makeStringForBytes(arguments,
							nCurrentPos);
					nCurrentPos += returnString.mReturnStringBytesLength;

					// skip two 8-byte values
					nCurrentPos += 8;
					nCurrentPos += 8;

				}
					break;
				// Type 0x02 rows have the same first four strings as type 0x01 rows and nothing
				// after them.
				case (byte) 0x02:
				{
					returnString = CommandFormat.makeStringForBytes(arguments,
							nCurrentPos);
					item.strItemId = returnString.mReturnString;
					nCurrentPos += returnString.mReturnStringBytesLength;

					returnString = CommandFormat.makeStringForBytes(arguments,
							nCurrentPos);
					item.strItemName = returnString.mReturnString;
					nCurrentPos += returnString.mReturnStringBytesLength;

					returnString = CommandFormat.makeStringForBytes(arguments,
							nCurrentPos);
					item.strParentItemName = returnString.mReturnString;
					nCurrentPos += returnString.mReturnStringBytesLength;

					returnString = CommandFormat.makeStringForBytes(arguments,
							nCurrentPos);
					item.strEtc1 = returnString.mReturnString;
					nCurrentPos += returnString.mReturnStringBytesLength;
				}
					break;
				}

				// Numbered from the reply's start index plus the running count across groups. For
				// example, start 0 with groups of 2 and 3 rows gives 0 to 4.
				item.nNo = list.nStartIndex + nSubListDataNumber;
				nSubListDataNumber++;
				list.rows.add(item);
				LOG.print(String.format("%d, Item Id : [%s]", item.nNo, item.strItemId));
			}
			// end of nSubListDataCount
		}// end of nSubListTypeCount
	}

	/**
	 * After the 16-byte header come the list type byte at offset 16 and the alpha-index flag at
	 * offset 17. Rows start at offset 18 unless the flag is 0x01, in which case an index table
	 * sits in between.
	 */
	private void parsingAllShowsList(byte[] arguments, SNP2_ITEM_LIST list) {

		list.nListTotalCount = CommandFormat.makeIntForBytes(arguments, 0, 4);
		list.nListCount = CommandFormat.makeIntForBytes(arguments, 4, 4);
		list.nStartIndex = CommandFormat.makeIntForBytes(arguments, 8, 4);
		list.nListGetCount = CommandFormat.makeIntForBytes(arguments, 12, 4);
		// The reply's type replaces the requested one in list.btListType.
		list.btListType = arguments[16];
		int nCurrentPos = 16 + 1;
		// The flag is kept in the list as well as steering the parse, so it stays set after this
		// method returns.
		list.btAlphaIndexFlag = arguments[nCurrentPos];
		nCurrentPos += 1;

		// The table is a 4-byte count followed by that many pairs of a string key and a 4-byte
		// value.
		if (list.btAlphaIndexFlag == 0x01) {
			int nAlphaIndexCount = CommandFormat.makeIntForBytes(arguments,
					nCurrentPos, 4);
			nCurrentPos += 4;

			// The buffer only gathers a log line; it does not affect the parse.
			StringBuffer sb = new StringBuffer();
			Hashtable<String, Integer> alphaMap = new Hashtable<String, Integer>();

			for (int i = 0; i < nAlphaIndexCount; i++) {
				ReturnString alphaIndexString = CommandFormat.makeStringForBytes(
						arguments, nCurrentPos);
				// Keys are upper-cased so lower-case letters in the reply still match the
				// upper-case alphabet in SetAlphaIndexData. A repeated key keeps its last value.
				String strAlphaIndex = alphaIndexString.mReturnString.toUpperCase();
				nCurrentPos += alphaIndexString.mReturnStringBytesLength;

				int nAlphaIndexInt = CommandFormat.makeIntForBytes(arguments,
						nCurrentPos, 4);
				nCurrentPos += 4;

				// Hashtable rejects null keys and values; the key is the decoded string after
				// upper-casing and the value is a primitive int boxed here.
				alphaMap.put(strAlphaIndex, nAlphaIndexInt);

				if (i == 0)
					sb.append("AlphaIndex Data: " + strAlphaIndex + ":"
							+ nAlphaIndexInt + " | ");
				else if (i == nAlphaIndexCount - 1) {
					sb.append(strAlphaIndex + ":" + nAlphaIndexInt);
				} else
					sb.append(strAlphaIndex + ":" + nAlphaIndexInt + " | ");
			}
			LOG.print(String.format("[%s]", sb.toString()));
			// Converts the per-key values into per-symbol counts in list.arrAlphaIndexCharsCnt
			// before any rows are parsed.
			SetAlphaIndexData(list, alphaMap);
		}

		SNP2_ITEM item;
		ReturnString returnString;
		for (int i = 0; i < list.nListCount; i++) {

			item = new SNP2_ITEM();

			item.nNo = i;

			returnString = CommandFormat.makeStringForBytes(arguments,
					nCurrentPos);
			item.strItemId = returnString.mReturnString;
			nCurrentPos += returnString.mReturnStringBytesLength;

			returnString = CommandFormat.makeStringForBytes(arguments,
					nCurrentPos);
			item.strItemName = returnString.mReturnString;
			nCurrentPos += returnString.mReturnStringBytesLength;

			// show count
			int nShowCount = CommandFormat.makeIntForBytes(arguments,
					nCurrentPos, 4);
			// Each row ends with this 4-byte count, which is shown in place of a parent name.
			nCurrentPos += 4;

			// For example, a count of 12 becomes "12 Shows".
			item.strParentItemName = String.format("%d Shows", nShowCount);

			// The absolute number is start index plus position, as in the other paged parsers.
			item.nNo = list.nStartIndex + i;
			list.rows.add(item);
			LOG.print(String.format("%d, Item Id : [%s], [%s]", item.nNo, item.strItemId,
					item.strItemName));
		}
	}

	/**
	 * Uses the same header and optional alpha-index block as parsingAllShowsList. The byte at
	 * offset 16, however, is a show list type that decides the title and whether one more string
	 * comes before the rows.
	 */
	private void parsingSelectedChannelOrCategoryByShowNameList(
			byte[] arguments, SNP2_ITEM_LIST list) {
		list.nListTotalCount = CommandFormat.makeIntForBytes(arguments, 0, 4);
		list.nListCount = CommandFormat.makeIntForBytes(arguments, 4, 4);
		list.nStartIndex = CommandFormat.makeIntForBytes(arguments, 8, 4);
		list.nListGetCount = CommandFormat.makeIntForBytes(arguments, 12, 4);
		// Stored into btShowListType here rather than btListType, which keeps its requested value.
		list.btShowListType = arguments[16];
		int nCurrentPos = 16 + 1;
		// As in parsingAllShowsList, the flag is kept in the list and also decides whether the
		// index table is read.
		list.btAlphaIndexFlag = arguments[nCurrentPos];
		nCurrentPos += 1;

		if (list.btAlphaIndexFlag == 0x01) {
			int nAlphaIndexCount = CommandFormat.makeIntForBytes(arguments,
					nCurrentPos, 4);
			nCurrentPos += 4;

			StringBuffer sb = new StringBuffer();
			Hashtable<String, Integer> alphaMap = new Hashtable<String, Integer>();

			for (int i = 0; i < nAlphaIndexCount; i++) {
				ReturnString alphaIndexString = CommandFormat.makeStringForBytes(
						arguments, nCurrentPos);
				String strAlphaIndex = alphaIndexString.mReturnString.toUpperCase();
				nCurrentPos += alphaIndexString.mReturnStringBytesLength;

				int nAlphaIndexInt = CommandFormat.makeIntForBytes(arguments,
						nCurrentPos, 4);
				nCurrentPos += 4;

				alphaMap.put(strAlphaIndex, nAlphaIndexInt);

				if (i == 0)
					sb.append("AlphaIndex Data: " + strAlphaIndex + ":"
							+ nAlphaIndexInt + " | ");
				else if (i == nAlphaIndexCount - 1) {
					sb.append(strAlphaIndex + ":" + nAlphaIndexInt);
				} else
					sb.append(strAlphaIndex + ":" + nAlphaIndexInt + " | ");
			}
			LOG.print(String.format("[%s]", sb.toString()));
			SetAlphaIndexData(list, alphaMap);
		}

		// Types 0x01 and 0x02 carry one string that is skipped; the title is built from the
		// request's strGetItemName instead, so "Jazz" gives "Jazz by Show Name". Type 0x00 carries
		// no such string. Other values change neither the title nor the cursor.
		switch (list.btShowListType) {
		case 0x00:
			list.strLeftTitle = "All Shows by Show Name";
			break;
		case 0x01:
		case 0x02:
		{
			// Read only to advance nCurrentPos past it; the returned text is not used.
			ReturnString returnString = CommandFormat.makeStringForBytes(
					arguments, nCurrentPos);
			list.strLeftTitle = list.strGetItemName + " by Show Name";
			nCurrentPos += returnString.mReturnStringBytesLength;
		}
			break;
		}

		SNP2_ITEM item;
		ReturnString returnString;
		for (int i = 0; i < list.nListCount; i++) {

			item = new SNP2_ITEM();

			item.nNo = i;

			returnString = CommandFormat.makeStringForBytes(arguments,
					nCurrentPos);
			item.strItemId = returnString.mReturnString;
			nCurrentPos += returnString.mReturnStringBytesLength;

			returnString = CommandFormat.makeStringForBytes(arguments,
					nCurrentPos);
			item.strItemName = returnString.mReturnString;
			nCurrentPos += returnString.mReturnStringBytesLength;

			// Each row is an id string, a name string, a 1-byte match category and a 4-byte count.
			byte btMatchCategory = arguments[nCurrentPos];
			nCurrentPos += 1;

			// The count is always consumed, even for categories whose label does not use it, so
			// the cursor steps by 5 fixed bytes per row.
			int nCount = CommandFormat.makeIntForBytes(arguments, nCurrentPos, 4);
			nCurrentPos += 4;

			// Only match category 0x00 uses the count; for example, 5 gives "5 On Demand
			// Episodes". The other listed categories use fixed text, and unlisted values leave
			// strParentItemName as the new item had it.
			switch (btMatchCategory) {
			case 0x00: // OnDemand
				item.strParentItemName = String.format("%d On Demand Episodes",
						nCount);
				break;
			case 0x01: // Now Playing
				item.strParentItemName = "Now Playing";
				break;
			case 0x02: // Upcoming
				item.strParentItemName = "Upcoming Guide Only";
				break;
			case 0x03: // OnDemand & Now Playing
				item.strParentItemName = "Now Playing & On Demand Episode";
				break;
			}

			// The absolute row number is start index plus position in this reply.
			item.nNo = list.nStartIndex + i;
			list.rows.add(item);
			LOG.print(String.format("%d, Item Id : [%s], [%s]", item.nNo, item.strItemId, item.strItemName));
		}

	}

	/**
	 * Turns the reply's per-letter values into a 29-entry list in list.arrAlphaIndexCharsCnt: a
	 * leading 2, then one value for each of the 28 symbols ('+', '#', A to Z) in that order. Each
	 * symbol's value is the gap between its value and the next symbol's. Keys outside these 28
	 * symbols are ignored.
	 */
	private void SetAlphaIndexData(SNP2_ITEM_LIST list,
			Hashtable<String, Integer> alphaMap) {

		// Cleared first, because the list is built by appending and would otherwise grow with each
		// call.
		list.arrAlphaIndexCharsCnt.clear();

		// The order of this array fixes the list positions, and the second pass relies on it to
		// pair each symbol with the one after it.
		String[] alphabet = { "+", "#", "A", "B", "C", "D", "E", "F", "G", "H",
				"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
				"U", "V", "W", "X", "Y", "Z" };

		int nAlphaIndexValue;
		StringBuffer sb = new StringBuffer();

		// First pass: a symbol absent from the map takes the value of the next present symbol
		// after it, or 0 if none follows. With {A:0, B:3, D:7}, the values are '+' 0, '#' 0, A 0,
		// B 3, C 7, D 7, and E to Z 0.
		for (int i = 0; i < alphabet.length; i++) {
			// The inner search starts at i itself, but i is already known to be absent, so the
			// first match is always a later symbol.
			if (!alphaMap.containsKey(alphabet[i])) {
				nAlphaIndexValue = 0;
				for (int j = i; j < alphabet.length; j++) {
					if (alphaMap.containsKey(alphabet[j])) {
						nAlphaIndexValue = alphaMap.get(alphabet[j]);
						break;
					}
				}
			} else {
				nAlphaIndexValue = alphaMap.get(alphabet[i]);
			}
			list.arrAlphaIndexCharsCnt.add(nAlphaIndexValue);

			sb.append(alphabet[i] + ":" + nAlphaIndexValue);

			if (i < alphabet.length - 1)
				sb.append(" | ");
		}

		LOG.print(String.format("[%s]", sb.toString()));

		sb = new StringBuffer();

		// Second pass: each entry becomes the next entry minus itself. This works in place because
		// entry i + 1 is only overwritten after entry i has read it. For the example the result is
		// '+' 0, '#' 0, A 3, B 4, C 0, D 1, and E to Z 0.
		for (int i = 0; i < list.arrAlphaIndexCharsCnt.size(); i++) {
			int nValue = 0;

			// The last symbol, Z, has no successor, so it becomes 1 if its first-pass value is
			// non-zero and 0 otherwise.
			if (i == list.arrAlphaIndexCharsCnt.size() - 1) {
				if (list.arrAlphaIndexCharsCnt.get(i) == 0)
					nValue = 0;
				else
					nValue = 1;
			} else {
				// Both operands are still first-pass values here, because only index i is
				// overwritten in this iteration.
				nValue = list.arrAlphaIndexCharsCnt.get(i + 1)
						- list.arrAlphaIndexCharsCnt.get(i);
				// A negative gap occurs at the last present symbol, whose successors fell back to
				// 0. In the example, D gives 0 - 7 = -7, which becomes 1.
				if (nValue < 0)
					nValue = 1;
			}

			list.arrAlphaIndexCharsCnt.set(i, nValue);
			sb.append(alphabet[i] + ":" + nValue);

			if (i < list.arrAlphaIndexCharsCnt.size() - 1)
				sb.append(" | ");
		}

		LOG.print(String.format("[%s]", sb.toString()));

		// Inserting 2 at index 0 shifts the 28 symbol values to indexes 1 to 28, giving 29 entries
		// in all.
		list.arrAlphaIndexCharsCnt.add(0, 2);
	}

	// Playback (Now Playing) Commands
	public void PlayChannel(String strChannelId, SNP2_TRACK_INFO pPlayItem)
			throws Exception
	{
		// Selects channel strChannelId with SNP_REQ_SIRIUSXM_CHANNELS_LIST_ITEM_SELECT. The
		// payload is only the encoded channel id, and a non-error reply must carry arguments,
		// which are then not parsed. Connection, framing, error handling and cleanup follow the
		// same steps as GetListInfo.
		Socket sock = null;
		OutputStream os = null;

		// Reset so that a successful call leaves the flag false, as in every method here.
		bIsStop = false;

		try {

			LOG.print("SiriusXMComm::PlayChannel()");

			pMain.m_Ret.clear();

			// Same port assignment and direct or off-site connect as GetListInfo, with a 5000 ms
			// connect timeout.
			m_nCommPort = 57091;
			sock = new Socket();
			if (!pMain.bIsOffSite) {
				sock.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort),
						5000);
			} else {
				sock.connect(new InetSocketAddress(pMain.strOffSiteIP,
						pMain.nOffSitePort), 5000);
			}

			// Make Packet Start
			byte[] requestId = CommandDefine.SNP_REQ_SIRIUSXM_CHANNELS_LIST_ITEM_SELECT;

			LOG.print("SiriusXMComm::PlayChannel() strChannelId = " + strChannelId);

			// The channel id is the entire payload, so the buffer is sized to its encoded length
			// and no more.
			byte[] strItemId = CommandFormat.makeBytesForString(strChannelId);
			int nByteBufferSize = strItemId.length;

			ByteBuffer bff_items = ByteBuffer.allocate(nByteBufferSize);
			bff_items.put(strItemId);

			// flip does not change what array() returns; the whole backing array, sized exactly to
			// the id, is what gets sent.
			bff_items.flip();

			// array() is taken after flip, but both give the same bytes because the buffer was
			// filled to capacity.
			PacketFormat attr_packet = new PacketFormat(requestId, bff_items
					.array());
			byte[] buff = CommandFormat.RespnsePacketFormat(attr_packet);

			os = sock.getOutputStream();
			if (!pMain.bIsOffSite) {
				os.write(buff);
			} else {
				byte[] bytSetBuff = COffSite.SetOffSiteData(m_strSNP2Ip,
						m_nCommPort, buff, buff.length);
				os.write(bytSetBuff);
			}
			os.flush();
			// Make Packet End

			// / PARSING START ///

			PacketFormat packet = this.snp_Recv_packet(sock, null);

			LOG.print("SiriusXMComm::PlayChannel() parsing ");

			// An error reply goes to getReturnError and the method returns normally; the finally
			// block still closes the connection.
			if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR,
					packet.mId)) { // Error
				this.getReturnError(packet.mArguments);
				return;
			} else {

				// A non-error reply without arguments is treated as a failure: the exception is
				// logged by the generic catch and rethrown.
				if (packet.mArguments == null)
					throw new Exception("requestPacketFormat.mArguments == null");

				if (packet.mArguments == null)
					throw new Exception("arguments == null");
			}
			// / PARSING END ///
			bIsStop = false;

		} catch (SocketTimeoutException e) {
			// Timeouts reach the caller with the same fixed message that GetListInfo uses.
			throw new SocketTimeoutException(
					"TimeOut error.\n\nPlease try again.");
		} catch (Exception e) {
			LOG.print("SiriusXMComm::PlayChannel() Error :" + e);
			throw e;
		} finally {
			// Cleanup matches GetListInfo except that no search result is recorded here.
			if (os != null) {
                os.close();
            }

			if (sock != null) {
				sock.close();
			}

			nTimeout = 3000;

			LOG.print(String.format("SiriusXMComm::PlayChannel() - end"));
		}
	}

	/**
	 * Sends SNP_REQ_SIRIUSXM_TUNE_TO_NEW_CHANNEL with play type 0x00 and the channel id. These are
	 * the same bytes the overload below builds when its play type is 0x00.
	 */
	public void PlayToNewChannel(String strChannelId, SNP2_TRACK_INFO pPlayItem)
			throws Exception
	{
		Socket sock = null;
		OutputStream os = null;
		bIsStop = false;

		try {

			LOG.print("SiriusXMComm::PlayToNewChannel()");

			pMain.m_Ret.clear();

			m_nCommPort = 57091;
			sock = new Socket();
			if (!pMain.bIsOffSite) {
				sock.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort),
						5000);
			} else {
				sock.connect(new InetSocketAddress(pMain.strOffSiteIP,
						pMain.nOffSitePort), 5000);
			}

			// Make Packet Start
			byte[] requestId = CommandDefine.SNP_REQ_SIRIUSXM_TUNE_TO_NEW_CHANNEL;

			LOG.print("SiriusXMComm::PlayToNewChannel() strChannelId = " + strChannelId);

			byte[] strChannelIdBytes = CommandFormat
					.makeBytesForString(strChannelId);
			// One play-type byte plus the encoded id. For example, an id that encodes to 6 bytes
			// gives a 7-byte payload.
			int nByteBufferSize = 1 + (strChannelIdBytes.length);

			ByteBuffer bff_items = ByteBuffer.allocate(nByteBufferSize);
			// The play type 0x00 is written before the id, matching the type-first layout of the
			// overload.
			bff_items.put((byte) 0x00);

			bff_items.put(strChannelIdBytes);

			bff_items.flip();

			PacketFormat attr_packet = new PacketFormat(requestId, bff_items
					.array());
			byte[] buff = CommandFormat.RespnsePacketFormat(attr_packet);

			os = sock.getOutputStream();
			if (!pMain.bIsOffSite) {
				os.write(buff);
			} else {
				byte[] bytSetBuff = COffSite.SetOffSiteData(m_strSNP2Ip,
						m_nCommPort, buff, buff.length);
				os.write(bytSetBuff);
			}
			os.flush();
			// Make Packet End

			// / PARSING START ///

			PacketFormat packet = this.snp_Recv_packet(sock, null);

			LOG.print("SiriusXMComm::PlayToNewChannel() parsing ");

			if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR,
					packet.mId)) { // Error
				this.getReturnError(packet.mArguments);
				return;
			} else {

				if (packet.mArguments == null)
					throw new Exception("requestPacketFormat.mArguments == null");

				if (packet.mArguments == null)
					throw new Exception("arguments == null");
			}
			// / PARSING END ///
			bIsStop = false;

		} catch (SocketTimeoutException e) {
			throw new SocketTimeoutException(
					"TimeOut error.\n\nPlease try again.");
		} catch (Exception e) {
			LOG.print("SiriusXMComm::PlayToNewChannel() Error :" + e);
			throw e;
		} finally {

			if (os != null) {
                os.close();
            }

			if (sock != null) {
				sock.close();
			}

			nTimeout = 3000;

			LOG.print(String.format("SiriusXMComm::PlayToNewChannel() - end"));
		}

	}
	/**
	 * Builds one of two TUNE_TO_NEW_CHANNEL payloads from pPlayList according to btPlayType. Type
	 * 0x00 sends the type and the channel id; type 0x01 adds the access control key and the show
	 * id, in that order. Only the request layout differs from the String overload; the exchange
	 * and cleanup are the same.
	 */
	public void PlayToNewChannel(byte btPlayType, SNP2_ITEM_LIST pPlayList,SNP2_TRACK_INFO pPlayItem) throws Exception
	{
		Socket sock = null;
		OutputStream os = null;
		
		bIsStop = false;
		
		try
		{
			
			LOG.print("SiriusXMComm::PlayToNewChannel()");

			pMain.m_Ret.clear();
			
			m_nCommPort = 57091;
			sock = new Socket();
			if (!pMain.bIsOffSite)
				sock.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			else
				sock.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
			
			// Make Packet Start
			byte[] requestId = CommandDefine.SNP_REQ_SIRIUSXM_TUNE_TO_NEW_CHANNEL;

			LOG.print("SiriusXMComm::PlayToNewChannel() list.strShowId = " + pPlayList.strShowId);
			LOG.print("SiriusXMComm::PlayToNewChannel() list.strChannelId = " + pPlayList.strChannelId);
			// the access control key itself is not written to the log
			LOG.print("SiriusXMComm::PlayToNewChannel() list.strAccessControlKey = ***");
			
			ByteBuffer bff_items = null;
			
			// The play type byte is copied into the payload as its first byte, so the device sees
			// the same value used to pick the layout.
			switch (btPlayType)
			{
				// Channel-only layout: 1 + channel id bytes.
				case 0x00:
				{
					byte[] strChannelIdBytes = CommandFormat.makeBytesForString(pPlayList.strChannelId);
					bff_items = ByteBuffer.allocate(1 + strChannelIdBytes.length);
					bff_items.put(btPlayType);
					bff_items.put(strChannelIdBytes);
				}
				break;
				// Channel, key and show layout. The three strings must be written in the order
				// channel, key, show to match the sizes summed below.
				case 0x01:
				{
					byte[] strChannelIdBytes = CommandFormat.makeBytesForString(pPlayList.strChannelId);
					byte[] strAccessControlKeyBytes = CommandFormat.makeBytesForString(pPlayList.strAccessControlKey);
					byte[] strShowIdBytes = CommandFormat.makeBytesForString(pPlayList.strShowId);
					// For example, with a 4-byte channel id, a 20-byte key and a 10-byte show id,
					// the payload is 1 + 4 + 20 + 10 = 35 bytes.
					bff_items = ByteBuffer.allocate(1 +
							strChannelIdBytes.length +
							strAccessControlKeyBytes.length +
							strShowIdBytes.length);
					
					bff_items.put(btPlayType);
					bff_items.put(strChannelIdBytes);
					bff_items.put(strAccessControlKeyBytes);
					bff_items.put(strShowIdBytes);
				}
				break;
			}
			
			// flip leaves the backing array unchanged; array() below sends it whole, so the exact
			// allocation above is what keeps the frame free of padding.
			bff_items.flip();
			
			PacketFormat attr_packet = new PacketFormat(requestId, bff_items.array());
			byte[] buff =  CommandFormat.RespnsePacketFormat(attr_packet);
			
			os = sock.getOutputStream();
			if (!pMain.bIsOffSite)
				os.write(buff);
			else
			{
				byte[] bytSetBuff = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, buff, buff.length);
				os.write(bytSetBuff);
			}
			os.flush();
			// Make Packet End
			
			
			// / PARSING START ///
			
			PacketFormat packet = this.snp_Recv_packet(sock, null);
			
			LOG.print("SiriusXMComm::PlayToNewChannel() parsing ");
			
			if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, packet.mId)) {	// Error
				this.getReturnError(packet.mArguments);
				return;
			} else {
				
				if ( packet.mArguments == null)
					throw new Exception("requestPacketFormat.mArguments == null");
				
				if (packet.mArguments == null)
					throw new Exception("arguments == null");
			}
			// / PARSING END ///
			
			bIsStop = false;
			
		}
		catch(SocketTimeoutException e){
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		}
		catch (Exception e) 
		{
			// Failures are logged at error level here, not through print as in the String
			// overload.
			LOG.e("SiriusXMComm::PlayToNewChannel() Error :" + e);
			throw e; 
		}
		finally
		{
			// Closing the socket's stream also closes the socket, so the second close is a no-op
			// on the normal path.
			if( os != null ) os.close();
			if(sock != null) sock.close();
			
			nTimeout = 3000;
			
			LOG.print(String.format("SiriusXMComm::PlayToNewChannel() - end"));
		}
	}
	
	/**
	 * Sends the SNP_REQ_SIRIUSXM_CHANNELS_LIST_ITEM_HOLD request that GetChannelInfo also uses.
	 * The byte after the channel id tells the two apart, 1 here and 2 there, and here the channel
	 * name follows it.
	 */
	public void AddToFavorites(String strChannelId, String strChannelName) throws Exception
	{
		Socket sock = null;
		OutputStream os = null;

		bIsStop = false;

		try {

			LOG.print("SiriusXMComm::AddToFavorites()");

			pMain.m_Ret.clear();

			m_nCommPort = 57091;
			sock = new Socket();
			if (!pMain.bIsOffSite) {
				sock.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort),
						5000);
			} else {
				sock.connect(new InetSocketAddress(pMain.strOffSiteIP,
						pMain.nOffSitePort), 5000);
			}

			// Make Packet Start
			byte[] requestId = CommandDefine.SNP_REQ_SIRIUSXM_CHANNELS_LIST_ITEM_HOLD;

			LOG.print("SiriusXMComm::PlayChannel() strChannelId = " + strChannelId);
			LOG.print("SiriusXMComm::PlayChannel() strChannelName = " +
					strChannelName);

			byte[] strChannelIdBytes = CommandFormat
					.makeBytesForString(strChannelId);
			byte[] strChannelNameBytes = CommandFormat
					.makeBytesForString(strChannelName);

			// The channel id, the action byte and the name. For example, ids of 6 bytes and names
			// of 12 bytes give 6 + 1 + 12 = 19 bytes.
			int nByteBufferSize = (strChannelIdBytes.length) + 1 + (strChannelNameBytes.length);

			ByteBuffer bff_items = ByteBuffer.allocate(nByteBufferSize);
			bff_items.put(strChannelIdBytes);
			// Action byte 1 sits between the two strings, unlike the play payloads, where a type
			// byte comes first.
			bff_items.put((byte) 1);
			bff_items.put(strChannelNameBytes);

			bff_items.flip();

			PacketFormat attr_packet = new PacketFormat(requestId, bff_items.array());
			byte[] buff = CommandFormat.RespnsePacketFormat(attr_packet);

			os = sock.getOutputStream();
			if (!pMain.bIsOffSite) {
				os.write(buff);
			} else {
				byte[] bytSetBuff = COffSite.SetOffSiteData(m_strSNP2Ip,
						m_nCommPort, buff, buff.length);
				os.write(bytSetBuff);
			}
			os.flush();
			// Make Packet End

			// / PARSING START ///

			PacketFormat packet = this.snp_Recv_packet(sock, null);

			LOG.print("SiriusXMComm::AddToFavorites() parsing ");

			// Only an error reply is checked. A normal reply's arguments are not examined, so an
			// empty reply counts as success.
			if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, packet.mId)) { // Error
				this.getReturnError(packet.mArguments);
				return;
			}
			// / PARSING END ///
			bIsStop = false;

		} catch (SocketTimeoutException e) {
			throw new SocketTimeoutException(
					"TimeOut error.\n\nPlease try again.");
		} catch (Exception e) {
			LOG.e("SiriusXMComm::AddToFavorites() Error :" + e);
			throw e;
		} finally {

			if (os != null) {
                os.close();
            }

			if (sock != null) {
				sock.close();
			}

			nTimeout = 3000;

			LOG.print(String.format("SiriusXMComm::AddToFavorites() - end"));
		}
	}
	
	/**
	 * Sends the channel id followed by action byte 2 on the ITEM_HOLD request, then copies four
	 * reply strings in order into pChannelInfo. On an error reply, pChannelInfo is left as it was.
	 */
	public void GetChannelInfo(String strChannelId, ChannelInfo pChannelInfo)	throws Exception
	{
		Socket sock = null;
		OutputStream os = null;
		
		bIsStop = false;
		
		try
		{
			
			LOG.print("SiriusXMComm::GetChannelInfo()");

			pMain.m_Ret.clear();
			
			m_nCommPort = 57091;
			sock = new Socket();
			if (!pMain.bIsOffSite)
				sock.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			else
				sock.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
			
			// Make Packet Start
			byte[] requestId = CommandDefine.SNP_REQ_SIRIUSXM_CHANNELS_LIST_ITEM_HOLD;
			
			LOG.print("SiriusXMComm::GetChannelInfo() strChannelId = " + strChannelId);
			
			byte[] strChannelIdBytes = CommandFormat.makeBytesForString(strChannelId);
			
			// The id plus one trailing action byte; no name is sent for this action.
			int nByteBufferSize =(strChannelIdBytes.length) + 1;
			
			ByteBuffer bff_items = ByteBuffer.allocate(nByteBufferSize);
			bff_items.put(strChannelIdBytes);
			// Action byte 2 follows the id, where AddToFavorites puts 1 and then the name.
			bff_items.put((byte)2);
			
			bff_items.flip();
			
			PacketFormat attr_packet = new PacketFormat(requestId, bff_items.array());
			byte[] buff =  CommandFormat.RespnsePacketFormat(attr_packet);
			
			os = sock.getOutputStream();
			if (!pMain.bIsOffSite)
				os.write(buff);
			else
			{
				byte[] bytSetBuff = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, buff, buff.length);
				os.write(bytSetBuff);
			}
			os.flush();
			// Make Packet End
			
			
			// / PARSING START ///
			
			PacketFormat packet = this.snp_Recv_packet(sock, null);
			
			LOG.print("SiriusXMComm::GetChannelInfo() parsing ");
			
			// On an error the holder is not touched, so it keeps its constructor defaults or
			// earlier values.
			if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, packet.mId)) {	// Error
				this.getReturnError(packet.mArguments);
				return;
			} else {
				
				if ( packet.mArguments == null)
					throw new Exception("requestPacketFormat.mArguments == null");
				
				byte[] arguments = packet.mArguments;
				
				if (arguments == null)
					throw new Exception("arguments == null");
				
				// The reply is four consecutive strings from offset 0: channel name, channel
				// description, artist name and artist description. Each string's consumed length
				// moves the cursor to the next one.
				ReturnString returnString;
				int nCurrentPos = 0;
				returnString = CommandFormat.makeStringForBytes(arguments, nCurrentPos);
				pChannelInfo.strChannelName = returnString.mReturnString;
				nCurrentPos += returnString.mReturnStringBytesLength;
				
				returnString = CommandFormat.makeStringForBytes(arguments, nCurrentPos);
				pChannelInfo.strChannelDesc = returnString.mReturnString;
				nCurrentPos += returnString.mReturnStringBytesLength;
				
				returnString = CommandFormat.makeStringForBytes(arguments, nCurrentPos);
				pChannelInfo.strArtistName = returnString.mReturnString;
				nCurrentPos += returnString.mReturnStringBytesLength;
				
				returnString = CommandFormat.makeStringForBytes(arguments, nCurrentPos);
				pChannelInfo.strArtistDesc = returnString.mReturnString;
				nCurrentPos += returnString.mReturnStringBytesLength;
				
				LOG.print("Channel Name: " + pChannelInfo.strChannelName);
				LOG.print("Channel Description: " + pChannelInfo.strChannelDesc);
				LOG.print("Artist Name: " + pChannelInfo.strArtistName);
				LOG.print("Artist Description: " + pChannelInfo.strArtistDesc);
				
			}
			// / PARSING END ///
			bIsStop = false;
			
		}
		catch(SocketTimeoutException e){
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		}
		catch (Exception e) 
		{
			LOG.print("SiriusXMComm::GetChannelInfo() Error :" + e);
			throw e; 
		}
		finally
		{
			if( os != null ) os.close();
			if(sock != null) sock.close();
			
			nTimeout = 3000;
			
			LOG.print(String.format("SiriusXMComm::GetChannelInfo() - end"));
		}
	}
	
	/**
	 * Uses the same two payload shapes as the PlayToNewChannel overload, keyed by btTrackType, but
	 * sends them on the SNP_REQ_SIRIUSXM_FEATURED_SHOWS_OR_SELECT_EPISODE_LIST_ITEM_SELECT2
	 * request. The reply is only checked for an error id and for non-null arguments.
	 */
	public void PlayTrack(byte btTrackType, SNP2_ITEM_LIST pPlayList, SNP2_TRACK_INFO pPlayItem) throws Exception
	{
		Socket sock = null;
		OutputStream os = null;
		
		bIsStop = false;
		
		try
		{
			
			LOG.print("SiriusXMComm::PlayTrack()");

			pMain.m_Ret.clear();

			m_nCommPort = 57091;
			sock = new Socket();
			if (!pMain.bIsOffSite)
				sock.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			else
				sock.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
			
			// Make Packet Start
			byte[] requestId = CommandDefine.SNP_REQ_SIRIUSXM_FEATURED_SHOWS_OR_SELECT_EPISODE_LIST_ITEM_SELECT2;

			LOG.print("SiriusXMComm::PlayTrack() list.strShowId = " + pPlayList.strShowId);
			LOG.print("SiriusXMComm::PlayTrack() list.strChannelId = " +
					pPlayList.strChannelId);
			// the access control key itself is not written to the log
			LOG.print("SiriusXMComm::PlayTrack() list.strAccessControlKey = ***");

			ByteBuffer bff_items = null;
			
			// Type 0x01 adds the key and the show id after the channel id, sized exactly as in the
			// PlayToNewChannel overload.
			switch (btTrackType)
			{
				case 0x00:
				{
					// [btTrackType (0x00)][Channel Id (string)]
					byte[] strChannelIdBytes = CommandFormat.makeBytesForString(pPlayList.strChannelId);
					bff_items = ByteBuffer.allocate(1 + strChannelIdBytes.length);
					bff_items.put(btTrackType);
					bff_items.put(strChannelIdBytes);
				}
				break;
				case 0x01:
				{
					byte[] strChannelIdBytes = CommandFormat.makeBytesForString(pPlayList.strChannelId);
					byte[] strAccessControlKeyBytes = CommandFormat.makeBytesForString(pPlayList.strAccessControlKey);
					byte[] strShowIdBytes = CommandFormat.makeBytesForString(pPlayList.strShowId);
					bff_items = ByteBuffer.allocate(1 +
							strChannelIdBytes.length +
							strAccessControlKeyBytes.length +
							strShowIdBytes.length);
					
					bff_items.put(btTrackType);
					bff_items.put(strChannelIdBytes);
					bff_items.put(strAccessControlKeyBytes);
					bff_items.put(strShowIdBytes);
				}
				break;
			}
			
			// The payload is sent whole through array(), as in the other builders.
			bff_items.flip();
			
			PacketFormat attr_packet = new PacketFormat(requestId, bff_items.array());
			byte[] buff =  CommandFormat.RespnsePacketFormat(attr_packet);
			
			os = sock.getOutputStream();
			if (!pMain.bIsOffSite)
				os.write(buff);
			else
			{
				byte[] bytSetBuff = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, buff, buff.length);
				os.write(bytSetBuff);
			}
			os.flush();
			// Make Packet End
			
			
			// / PARSING START ///
			
			PacketFormat packet = this.snp_Recv_packet(sock, null);
			
			LOG.print("SiriusXMComm::PlayTrack() parsing ");
			
			// Handled like the other play requests: an error reply returns after getReturnError,
			// and a reply without arguments throws.
			if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, packet.mId)) {	// Error
				this.getReturnError(packet.mArguments);
				return;
			} else {
				
				if ( packet.mArguments == null)
					throw new Exception("requestPacketFormat.mArguments == null");
				
				if (packet.mArguments == null)
					throw new Exception("arguments == null");
			}
			// / PARSING END ///
			
			bIsStop = false;
			
		}
		catch(SocketTimeoutException e){
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		}
		catch (Exception e) 
		{
			LOG.print("SiriusXMComm::PlayTrack() Error :" + e);
			throw e; 
		}
		finally
		{
			if( os != null ) os.close();
			if(sock != null) sock.close();
			
			nTimeout = 3000;
			
			LOG.print(String.format("SiriusXMComm::PlayTrack() - end"));
		}
	}
	/**
	 * Shares the SELECT2 request id with PlayTrack. The leading 0x02 sets it apart from
	 * PlayTrack's 0x00 and 0x01, and the strings come in the order show id then key, while
	 * PlayTrack sends the key before the show id.
	 */
	public void GetUpCommingInfo(String strShowId, String strAccessControlKey, UpCommingInfo pUpCommingInfo) throws Exception
	{
		Socket sock = null;
		OutputStream os = null;
		
		bIsStop = false;
		
		try
		{
			
			LOG.print("SiriusXMComm::UpCommingInfo()");

			pMain.m_Ret.clear();
			
			m_nCommPort = 57091;
			sock = new Socket();
			if (!pMain.bIsOffSite)
				sock.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			else
				sock.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
			
			// Make Packet Start
			byte[] requestId = CommandDefine.SNP_REQ_SIRIUSXM_FEATURED_SHOWS_OR_SELECT_EPISODE_LIST_ITEM_SELECT2;
			
			LOG.print("SiriusXMComm::UpCommingInfo() strShowId = " + strShowId);
			
			byte[] strShowIdBytes = CommandFormat.makeBytesForString(strShowId);
			byte[] strAccessControlKeyBytes = CommandFormat.makeBytesForString(strAccessControlKey);
			
			// One action byte plus both strings. For example, a 10-byte show id and a 20-byte key
			// give 31 bytes.
			int nByteBufferSize = 1 +
									strShowIdBytes.length +						
									strAccessControlKeyBytes.length;
			
			ByteBuffer bff_items = ByteBuffer.allocate(nByteBufferSize);
			// Action 0x02 must come first, ahead of both strings.
			bff_items.put((byte)0x02);
			bff_items.put(strShowIdBytes);
			bff_items.put(strAccessControlKeyBytes);
			
			
			bff_items.flip();
			
			PacketFormat attr_packet = new PacketFormat(requestId, bff_items.array());
			byte[] buff =  CommandFormat.RespnsePacketFormat(attr_packet);
			
			os = sock.getOutputStream();
			if (!pMain.bIsOffSite)
				os.write(buff);
			else
			{
				byte[] bytSetBuff = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, buff, buff.length);
				os.write(bytSetBuff);
			}
			os.flush();
			// Make Packet End
			
			
			// / PARSING START ///
			
			PacketFormat packet = this.snp_Recv_packet(sock, null);
			
			LOG.print("SiriusXMComm::UpCommingInfo() parsing ");
			
			if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, packet.mId)) {	// Error
				this.getReturnError(packet.mArguments);
				return;
			} else {
				
				if ( packet.mArguments == null)
					throw new Exception("requestPacketFormat.mArguments == null");
				
				byte[] arguments = packet.mArguments;
				
				if (arguments == null)
					throw new Exception("arguments == null");
				
				// The reply layout is a show name string, three 8-byte values and then a
				// description string. Each long advances the cursor by exactly 8, so the
				// description is found only if all three are stepped over.
				ReturnString returnString;
				int nCurrentPos = 0;
				returnString = CommandFormat.makeStringForBytes(arguments, nCurrentPos);
				pUpCommingInfo.strShowName = returnString.mReturnString;
				nCurrentPos += returnString.mReturnStringBytesLength;
				
				// The longs are read at fixed 8-byte widths with makeLongForBytes, the same width
				// StartNow uses for its start time.
				pUpCommingInfo.lAiringStartTime = CommandFormat.makeLongForBytes(arguments, nCurrentPos, 8);
				nCurrentPos += 8;
				
				pUpCommingInfo.lAiringStartTime = CommandFormat.makeLongForBytes(arguments, nCurrentPos, 8);
				nCurrentPos += 8;
				
				pUpCommingInfo.lAiringDuration = CommandFormat.makeLongForBytes(arguments, nCurrentPos, 8);
				nCurrentPos += 8;
				
				returnString = CommandFormat.makeStringForBytes(arguments, nCurrentPos);
				pUpCommingInfo.strShowDesc = returnString.mReturnString;
				nCurrentPos += returnString.mReturnStringBytesLength;
				
				LOG.print("Show Name: " + pUpCommingInfo.strShowName);
				LOG.print("Airing Start Time: " + pUpCommingInfo.lAiringStartTime);
				LOG.print("Airing Duration: " + pUpCommingInfo.lAiringDuration);
				LOG.print("Show Description: " + pUpCommingInfo.strShowDesc);
			}
			// / PARSING END ///
			bIsStop = false;
			
			
		}
		catch(SocketTimeoutException e){
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		}
		catch (Exception e) 
		{
			LOG.e("SiriusXMComm::UpCommingInfo() Error :" + e);
			throw e; 
		}
		finally
		{
			if( os != null ) os.close();
			if(sock != null) sock.close();
			
			nTimeout = 3000;
			
			LOG.print(String.format("SiriusXMComm::UpCommingInfo() - end"));
		}
	}
	
	/**
	 * Asks for the current filter with no payload and turns the first reply byte, a bit mask, into
	 * three rows appended to pFilterList. The list is not cleared first.
	 */
	public void GetFilterList(SNP2_ITEM_LIST pFilterList)throws Exception
	{
		Socket sock = null;
		OutputStream os = null;
		
		bIsStop = false;
		
		try
		{
			
			LOG.print(String.format("SiriusXMComm::GetFilterList()"));

			pMain.m_Ret.clear();
			
			m_nCommPort = 57091;
			sock = new Socket();
			if (!pMain.bIsOffSite)
				sock.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			else
				sock.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
			
			// Make Packet Start
			byte[] requestId = CommandDefine.SNP_REQ_SIRIUSXM_GET_FILTER;
			// A null argument array makes this a request with only the id and no payload.
			PacketFormat attr_packet = new PacketFormat(requestId, null);
			byte[] buff =  CommandFormat.RespnsePacketFormat(attr_packet);
			
			os = sock.getOutputStream();
			if (!pMain.bIsOffSite)
				os.write(buff);
			else
			{
				byte[] bytSetBuff = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, buff, buff.length);
				os.write(bytSetBuff);
			}
			os.flush();
			// Make Packet End
			
			
			// / PARSING START ///
			
			PacketFormat packet = this.snp_Recv_packet(sock, null);
			
			LOG.print("SiriusXMComm::GetFilterList() check ");
			
			if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, packet.mId)) {	// Error
				this.getReturnError(packet.mArguments);
				return;
			} else {
				
				if ( packet.mArguments == null)
					throw new Exception("requestPacketFormat.mArguments == null");
				
				byte[] arguments = packet.mArguments;
				
				if (arguments == null)
					throw new Exception("arguments == null");
				
				LOG.print("SiriusXMComm::GetFilterList() parsing ");
				
				// Only the first reply byte is used; any further bytes are ignored.
				byte btList = arguments[0];
				LOG.print(String.format("SNP_RES_SIRIUSXM_GET_FILTER -- : %d, 0x%02X", btList, btList));
				
				// The flags start at 0, so a bit that is not set leaves its row marked 0.
				Integer[] arrList = new Integer[3];
				
				arrList[0] = 0; arrList[1] = 0; arrList[2] = 0;
				
				if ((btList & 0x00) > 0)		
				{ 	arrList[0] = 0;
					arrList[1] = 0;
					arrList[2] = 0;	
				}
				
				// Bits 0x01, 0x02 and 0x04 map in order to Now Playing, On Demand and Upcoming.
				// For example, 0x05 gives 1, 0, 1. Bits above 0x04 are ignored.
				if ((btList & 0x01) > 0 )
				{
					arrList[0] = 1;
				}
				if ((btList & 0x02) > 0)
				{
					arrList[1] = 1;
				}
				if ((btList & 0x04) > 0)
				{
					arrList[2] = 1;
				}
				
				// The names are positional: index i here pairs with arrList[i] and with the bit
				// that set it.
				String strListName[] = { "Now Playing", "On Demand", "Upcoming" };
				
				SNP2_ITEM item;
				
				for (int i = 0; i < strListName.length; i++)
				{
					item = new SNP2_ITEM();
					item.nNo = i;
					item.strItemId = strListName[i];
					item.strItemName = strListName[i];
					// The 0 or 1 flag travels in btDevideType, the same field the featured-shows
					// parser uses for group types.
					item.btDevideType = arrList[i].byteValue();
					pFilterList.rows.add(item);
					LOG.print(String.format("%d, Item Id : [%s], [%s]",  item.nNo, item.strItemId,
							item.strItemName));
				}
			}
			// / PARSING END ///
			bIsStop = false;
			
		}
		catch(SocketTimeoutException e){
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		}
		catch (Exception e) 
		{
			LOG.e("SiriusXMComm::GetFilterList() Error :" + e);
			throw e; 
		}
		finally
		{
			if( os != null ) os.close();
			if(sock != null) sock.close();
			
			nTimeout = 3000;
			
			LOG.print(String.format("SiriusXMComm::GetFilterList() - end"));
		}
	}
	
	/**
	 * Builds the same mask GetFilterList reads, so the flags sent here read back as the same rows.
	 * For example, true, false, true sends 0x05. The reply is only checked for an error id.
	 */
	public void SetFilter(boolean bNowPlaying, boolean bOnDemand, boolean bUpcoming ) throws Exception
	{
		Socket sock = null;
		OutputStream os = null;
		
		bIsStop = false;
		
		try
		{
			
			LOG.print(String.format("SiriusXMComm::SetFilter()"));

			pMain.m_Ret.clear();

			m_nCommPort = 57091;
			sock = new Socket();
			if (!pMain.bIsOffSite)
				sock.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			else
				sock.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
			
			// Make Packet Start
			byte[] requestId = CommandDefine.SNP_REQ_SIRIUSXM_SET_FILTER;
			// Starts from zero so that each false argument leaves its bit clear.
			byte btBuff = 0x00;
			if (bNowPlaying)
			{
				btBuff |= 0x01;
			}
			if (bOnDemand)
			{
				btBuff |= 0x02;
			}
			
			if (bUpcoming)
			{
				btBuff |= 0x04;
			}
			
			// The whole payload is this one mask byte.
			ByteBuffer bff_items = ByteBuffer.allocate(1);
			bff_items.put(btBuff);
			
			bff_items.flip();
			
			PacketFormat attr_packet = new PacketFormat(requestId, bff_items.array());
			byte[] buff =  CommandFormat.RespnsePacketFormat(attr_packet);
			
			os = sock.getOutputStream();
			if (!pMain.bIsOffSite)
				os.write(buff);
			else
			{
				byte[] bytSetBuff = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, buff, buff.length);
				os.write(bytSetBuff);
			}
			os.flush();
			// Make Packet End
			
			
			// / PARSING START ///
			
			PacketFormat packet = this.snp_Recv_packet(sock, null);
			
			LOG.print("SiriusXMComm::SetFilter() check ");
			
			if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, packet.mId)) {	// Error
				this.getReturnError(packet.mArguments);
				return;
			} else {
				// nothing to parse
			}
			// / PARSING END ///
			bIsStop = false;
			
		}
		catch(SocketTimeoutException e){
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		}
		catch (Exception e) 
		{
			LOG.e("SiriusXMComm::SetFilter() Error :" + e);
			throw e; 
		}
		finally
		{
			if( os != null ) os.close();
			if(sock != null) sock.close();
			
			nTimeout = 3000;
			
			LOG.print(String.format("SiriusXMComm::SetFilter() - end"));
		}
	}
	
	/**
	 * Sends the featured-shows ITEM_HOLD request with a leading 0x01, the show id and then the
	 * key, and fills pShowInfo from the reply. On an error reply the holder is left unchanged.
	 */
	public void GetShowInfo(String strShowId,String strAccessControlKey, ShowInfo pShowInfo) throws Exception
	{
		Socket sock = null;
		OutputStream os = null;
		
		bIsStop = false;
		
		try
		{
			
			LOG.print("SiriusXMComm::GetShowInfo()");

			pMain.m_Ret.clear();

			m_nCommPort = 57091;
			sock = new Socket();
			if (!pMain.bIsOffSite)
				sock.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			else
				sock.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
			
			// Make Packet Start
			byte[] requestId = CommandDefine.SNP_REQ_SIRIUSXM_FEATURED_SHOWS_OR_SELECT_EPISODE_LIST_ITEM_HOLD;

			LOG.print("SiriusXMComm::UpCommingInfo() strShowId = " + strShowId);

			byte[] strShowIdBytes = CommandFormat.makeBytesForString(strShowId);
			byte[] strAccessControlKeyBytes = CommandFormat
					.makeBytesForString(strAccessControlKey);
	
			// One action byte plus the show id and key, summed the same way as in
			// GetUpCommingInfo.
			int nByteBufferSize = 1 + 
									strShowIdBytes.length +
									strAccessControlKeyBytes.length;

			ByteBuffer bff_items = ByteBuffer.allocate(nByteBufferSize);
			// Action 0x01 here against 0x02 in GetUpCommingInfo; the string order after it is the
			// same in both.
			bff_items.put((byte) 0x01);
			bff_items.put(strShowIdBytes);
			bff_items.put(strAccessControlKeyBytes);

			bff_items.flip();

			PacketFormat attr_packet = new PacketFormat(requestId, bff_items.array());
			byte[] buff = CommandFormat.RespnsePacketFormat(attr_packet);

			os = sock.getOutputStream();
			if (!pMain.bIsOffSite) {
				os.write(buff);
			} else {
				byte[] bytSetBuff = COffSite.SetOffSiteData(m_strSNP2Ip,
						m_nCommPort, buff, buff.length);
				os.write(bytSetBuff);
			}
			os.flush();
			// Make Packet End

			// / PARSING START ///

			PacketFormat packet = this.snp_Recv_packet(sock, null);

			LOG.print("SiriusXMComm::GetShowInfo() parsing ");

			if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, packet.mId)) { // Error

				this.getReturnError(packet.mArguments);
				return;

			} else {

				if (packet.mArguments == null)
					throw new Exception("requestPacketFormat.mArguments == null");

				byte[] arguments = packet.mArguments;

				if (arguments == null)
					throw new Exception("arguments == null");

				// The reply holds four strings (name, description, artist, expiry text), then
				// three 8-byte values, then the channel name. The first long is the running time,
				// and all three must be stepped over to reach the channel name.
				ReturnString returnString;
				int nCurrentPos = 0;
				returnString = CommandFormat.makeStringForBytes(arguments,
						nCurrentPos);
				pShowInfo.strShowName = returnString.mReturnString;
				nCurrentPos += returnString.mReturnStringBytesLength;

				returnString = CommandFormat.makeStringForBytes(arguments,
						nCurrentPos);
				pShowInfo.strShowDesc = returnString.mReturnString;
				nCurrentPos += returnString.mReturnStringBytesLength;

				returnString = CommandFormat.makeStringForBytes(arguments,
						nCurrentPos);
				pShowInfo.strArtistName = returnString.mReturnString;
				nCurrentPos += returnString.mReturnStringBytesLength;

				returnString = CommandFormat.makeStringForBytes(arguments,
						nCurrentPos);
				pShowInfo.strExpires = returnString.mReturnString;
				nCurrentPos += returnString.mReturnStringBytesLength;

				// Each long is read at the current cursor with a fixed width of 8 and then stepped
				// past.
				pShowInfo.lRunningTime = CommandFormat.makeLongForBytes(
						arguments, nCurrentPos, 8);
				nCurrentPos += 8;

				pShowInfo.lOriginallyAired = CommandFormat.makeLongForBytes(
						arguments, nCurrentPos, 8);
				nCurrentPos += 8;

				pShowInfo.lOriginallyAired = CommandFormat.makeLongForBytes(
						arguments, nCurrentPos, 8);
				nCurrentPos += 8;

				returnString = CommandFormat.makeStringForBytes(arguments,
						nCurrentPos);
				pShowInfo.strChannelName = returnString.mReturnString;
				nCurrentPos += returnString.mReturnStringBytesLength;

				LOG.print("Show Name: " + pShowInfo.strShowName);
				LOG.print("Show Desc.: " + pShowInfo.strShowDesc);
				LOG.print("Artist Name: " + pShowInfo.strArtistName);
				LOG.print("Expires: " + pShowInfo.strExpires);
				LOG.print("lRunningTime: " + pShowInfo.lRunningTime);
				LOG.print("lOriginallyAired: " + pShowInfo.lOriginallyAired);
				LOG.print("strChannelName: " + pShowInfo.strChannelName);

			}
			// / PARSING END ///
			bIsStop = false;

		} catch (SocketTimeoutException e) {
			throw new SocketTimeoutException(
					"TimeOut error.\n\nPlease try again.");
		} catch (Exception e) {
			LOG.print("SiriusXMComm::GetShowInfo() Error :" + e);
			throw e;
		} finally {
			if (os != null) {
                os.close();
            }

			if (sock != null) {
                sock.close();
            }

			nTimeout = 3000;

			LOG.print(String.format("SiriusXMComm::GetShowInfo() - end"));
		}
	}
	/**
	 * Sends btButtonType unchanged as a one-byte payload on
	 * SNP_REQ_SIRIUSXM_NOW_PLAYING_SET_CONTROL. The reply is checked only for an error id.
	 */
	public void NowPlayingSetControl(byte btButtonType) throws Exception
	{
		Socket sock = null;
		OutputStream os = null;
		
		bIsStop = false;
		
		try
		{
			
			LOG.print("SiriusXMComm::NowPlayingSetControl()");

			pMain.m_Ret.clear();
			
			m_nCommPort = 57091;
			sock = new Socket();
			if (!pMain.bIsOffSite)
				sock.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			else
				sock.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
			
			// Make Packet Start
			byte[] requestId = CommandDefine.SNP_REQ_SIRIUSXM_NOW_PLAYING_SET_CONTROL;
				
			// Values are not checked here; whatever byte the caller passes is sent.
			ByteBuffer bff_items = ByteBuffer.allocate(1);
			bff_items.put(btButtonType);
			
			bff_items.flip();
			
			PacketFormat attr_packet = new PacketFormat(requestId, bff_items.array());
			byte[] buff =  CommandFormat.RespnsePacketFormat(attr_packet);
			
			os = sock.getOutputStream();
			if (!pMain.bIsOffSite)
				os.write(buff);
			else
			{
				byte[] bytSetBuff = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, buff, buff.length);
				os.write(bytSetBuff);
			}
			os.flush();
			// Make Packet End
			
			
			// / PARSING START ///
			
			PacketFormat packet = this.snp_Recv_packet(sock, null);
			
			LOG.print("SiriusXMComm::NowPlayingSetControl() parsing ");
			
			if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, packet.mId)) {	// Error
				this.getReturnError(packet.mArguments);
				return;
			} else {
				// nothing to parse
			}
			// / PARSING END ///
			bIsStop = false;
			
		}
		catch(SocketTimeoutException e){
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		}
		catch (Exception e) 
		{
			LOG.print("SiriusXMComm::NowPlayingSetControl() Error :" + e);
			throw e; 
		}
		finally
		{
			if( os != null ) os.close();
			if(sock != null) sock.close();
			
			nTimeout = 3000;
			
			LOG.print(String.format("SiriusXMComm::NowPlayingSetControl() - end"));
		}
	}
	
	/**
	 * Sends SNP_REQ_SIRIUSXM_NOW_PLAYING_OPTIONS with the bytes 0x00 and 0x01 followed by the
	 * channel id, and checks the reply only for an error.
	 */
	public void GoToLive(String strChannelId) throws Exception
	{
		Socket sock = null;
		OutputStream os = null;
		
		bIsStop = false;
		
		try
		{
			
			LOG.print("SiriusXMComm::GoToLive()");

			pMain.m_Ret.clear();
			
			LOG.print("SiriusXMComm::GoToLive() : strChannelId = " +
					strChannelId);
			
			m_nCommPort = 57091;
			sock = new Socket();
			if (!pMain.bIsOffSite)
				sock.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			else
				sock.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
			
			// Make Packet Start
			byte[] requestId = CommandDefine.SNP_REQ_SIRIUSXM_NOW_PLAYING_OPTIONS;
			
			byte[] strChannelIdBytes = CommandFormat.makeBytesForString(strChannelId);
			// Two fixed bytes plus the id. For example, an 8-byte id gives 10 bytes.
			int nByteBufferSize = 1 + 1 +
					strChannelIdBytes.length;
			
			ByteBuffer bff_items = ByteBuffer.allocate(nByteBufferSize);
			
			// Both fixed bytes must come before the id, in this order, to match the allocation
			// above.
			bff_items.put((byte)0x00);
			bff_items.put((byte)0x01);
			bff_items.put(strChannelIdBytes);
						
			bff_items.flip();
			
			PacketFormat attr_packet = new PacketFormat(requestId, bff_items.array());
			byte[] buff =  CommandFormat.RespnsePacketFormat(attr_packet);
			
			os = sock.getOutputStream();
			if (!pMain.bIsOffSite)
				os.write(buff);
			else
			{
				byte[] bytSetBuff = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, buff, buff.length);
				os.write(bytSetBuff);
			}
			os.flush();
			// Make Packet End
			
			
			// / PARSING START ///
			
			PacketFormat packet = this.snp_Recv_packet(sock, null);
			
			LOG.print("SiriusXMComm::GoToLive() parsing ");
			
			if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, packet.mId)) {	// Error
				this.getReturnError(packet.mArguments);
				return;
			} else {
				// nothing to parse
			}
			// / PARSING END ///
			bIsStop = false;
			
			
		}
		catch(SocketTimeoutException e){
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		}
		catch (Exception e) 
		{
			LOG.print("SiriusXMComm::GoToLive() Error :" + e);
			throw e; 
		}
		finally
		{
			if( os != null ) os.close();
			if(sock != null) sock.close();
			
			nTimeout = 3000;
			
			LOG.print(String.format("SiriusXMComm::GoToLive() - end"));
		}
	}
	
	/**
	 * The payload is the channel id followed by lStartTime as 8 bytes, the same width
	 * parsingStartNowList uses for its start times. For example, a 10-byte id gives 18 bytes.
	 */
	public void StartNow(String strChannelId, long lStartTime) throws Exception
	{
		Socket sock = null;
		OutputStream os = null;
		
		bIsStop = false;
		
		try
		{
			
			LOG.print("SiriusXMComm::StartNow()");

			pMain.m_Ret.clear();
			
			LOG.print("SiriusXMComm::StartNow() : strChannelId = " +
					strChannelId);
			LOG.print("SiriusXMComm::StartNow() : lStartTime = " +
					lStartTime);
			
			m_nCommPort = 57091;
			sock = new Socket();
			if (!pMain.bIsOffSite)
				sock.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			else
				sock.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
			
			// Make Packet Start
			byte[] requestId = CommandDefine.SNP_REQ_SIRIUSXM_START_NOW_LIST_ITEM_SELECT;
			
			byte[] strChannelIdBytes = CommandFormat.makeBytesForString(strChannelId);
			// The time is encoded at an 8-byte width to match the fixed 8 added to the size below.
			byte[] byLStartTime = CommandFormat.makeBytesForLong(lStartTime, 8);
			
			// Unlike most payloads here there is no leading type byte; the id comes first.
			int nByteBufferSize = strChannelIdBytes.length + 8;
			
			ByteBuffer bff_items = ByteBuffer.allocate(nByteBufferSize);
			bff_items.put(strChannelIdBytes);
			bff_items.put(byLStartTime);
			
			bff_items.flip();
			
			PacketFormat attr_packet = new PacketFormat(requestId, bff_items.array());
			byte[] buff =  CommandFormat.RespnsePacketFormat(attr_packet);
			
			os = sock.getOutputStream();
			if (!pMain.bIsOffSite)
				os.write(buff);
			else
			{
				byte[] bytSetBuff = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, buff, buff.length);
				os.write(bytSetBuff);
			}
			os.flush();
			// Make Packet End
			
			
			// / PARSING START ///
			
			PacketFormat packet = this.snp_Recv_packet(sock, null);
			
			LOG.print("SiriusXMComm::StartNow() parsing ");
			
			if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, packet.mId)) {	// Error
				this.getReturnError(packet.mArguments);
				return;
			} else {
				// nothing to parse
			}
			// / PARSING END ///
			bIsStop = false;
			
			
		}
		catch(SocketTimeoutException e){
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		}
		catch (Exception e) 
		{
			LOG.print("SiriusXMComm::StartNow() Error :" + e);
			throw e; 
		}
		finally
		{
			if( os != null ) os.close();
			if(sock != null) sock.close();
			
			nTimeout = 3000;
			
			LOG.print(String.format("SiriusXMComm::StartNow() - end"));
		}
	}
	
	/**
	 * Resumes play from a status snapshot. authDatas must be a SNP2_STATUS_INFO_SIR, or the cast
	 * throws ClassCastException, which the generic catch logs and rethrows. The payload layout is
	 * chosen by NowPlayingModeType.
	 */
	public void ContinueListening(SNP2_STATUS_INFO pSNP2_STATUS_INFO) throws Exception
	{
		Socket sock = null;
		OutputStream os = null;
		
		bIsStop = false;
		
		try
		{
			
			LOG.print("SiriusXMComm::ContinueListening()");

			pMain.m_Ret.clear();

			m_nCommPort = 57091;
			sock = new Socket();
			if (!pMain.bIsOffSite)
				sock.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			else
				sock.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
			
			// Make Packet Start
			byte[] requestId = CommandDefine.SNP_REQ_SIRIUSXM_KEEP_PLAY;
			
			// Assigned by one of the two cases below.
			ByteBuffer bff_items = null;
			
			// The cast happens after the connect, so a wrong type still costs a connection, which
			// the finally block closes.
			SNP2_STATUS_INFO_SIR statusInfoSir = (SNP2_STATUS_INFO_SIR)pSNP2_STATUS_INFO.authDatas;
			
			// The channel id is encoded once, before the switch, and both modes reuse it.
			byte[] strChannelIdBytes = CommandFormat.makeBytesForString(statusInfoSir.strChannelId);
			LOG.print("SiriusXMComm::ContinueListening() : strChannelId = " +
									statusInfoSir.strChannelId);
			
			// Mode 0x00 sends the mode byte and the channel id. Mode 0x01 also sends the key and
			// the show id, in the same order as play type 0x01 in the PlayToNewChannel overload.
			switch (pSNP2_STATUS_INFO.NowPlayingModeType)
			{
			// 1 + channel id bytes.
			case 0x00:
			{
				bff_items = ByteBuffer.allocate(1 + strChannelIdBytes.length);
				bff_items.put((byte) 0x00);
				bff_items.put(strChannelIdBytes);
			}
				break;
			// 1 + channel + key + show bytes. For example, 4, 20 and 10 byte strings give 35
			// bytes.
			case 0x01:
			{
				// the access control key itself is not written to the log
				LOG.print("SiriusXMComm::ContinueListening() : strAccessControlKey = ***");
				LOG.print("SiriusXMComm::ContinueListening() : strShowId = " +
						statusInfoSir.strShowId);
				
				byte[] strAccessControlKeyBytes = CommandFormat.makeBytesForString(statusInfoSir.strAccessControlKey);
				byte[] strShowIdBytes = CommandFormat.makeBytesForString(statusInfoSir.strShowId);
				bff_items = ByteBuffer.allocate(1 +
						strChannelIdBytes.length +
						strAccessControlKeyBytes.length +
						strShowIdBytes.length);
				
				bff_items.put((byte) 0x01);
				bff_items.put(strChannelIdBytes);
				bff_items.put(strAccessControlKeyBytes);
				bff_items.put(strShowIdBytes);
			}
				break;
			}
			
			// The filled buffer is sent whole through array(), as in the play requests.
			bff_items.flip();
			
			PacketFormat attr_packet = new PacketFormat(requestId, bff_items.array());
			byte[] buff =  CommandFormat.RespnsePacketFormat(attr_packet);
			
			os = sock.getOutputStream();
			if (!pMain.bIsOffSite)
				os.write(buff);
			else
			{
				byte[] bytSetBuff = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, buff, buff.length);
				os.write(bytSetBuff);
			}
			os.flush();
			// Make Packet End
			
			
			// / PARSING START ///
			
			PacketFormat packet = this.snp_Recv_packet(sock, null);
			
			LOG.print("SiriusXMComm::ContinueListening() parsing ");
			
			if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, packet.mId)) {	// Error
				this.getReturnError(packet.mArguments);
				return;
			} else {
				// nothing to parse
			}
			// / PARSING END ///
			bIsStop = false;
			
		}
		catch(SocketTimeoutException e){
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		}
		catch (Exception e) 
		{
			LOG.print("SiriusXMComm::ContinueListening() Error :" + e);
			throw e; 
		}
		finally
		{
			if( os != null ) os.close();
			if(sock != null) sock.close();
			
			nTimeout = 3000;
			
			LOG.print(String.format("SiriusXMComm::ContinueListening() - end"));
		}
	}

}
