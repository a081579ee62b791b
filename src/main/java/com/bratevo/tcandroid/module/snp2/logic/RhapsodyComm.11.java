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
 * Sends Rhapsody library requests to the SNP2 device over a new TCP connection per call, on port
 * 57041 directly or through the off-site relay.
 */
public class RhapsodyComm extends SNP2TCPComm
{

	private static final Logger log = new Logger("RhapsodyComm",
			Logger.Levels.DEBUG);

	/**
	 * Sends a play-now (v = 0) or remove (v = 1) action for one library item and copies any
	 * now-playing reply into Ret_Info.
	 */
	public void MyLibraryListHold(final SNP2_ITEM_LIST plist, final byte v,
			SNP2_TRACK_INFO Ret_Info) throws Exception
	{

		bIsStop = false;

		Socket socket = null;
		OutputStream out = null;

		try
		{
			log.print("RhapsodyComm::MyLibraryListHold()");

			// Results from the previous request are cleared before a new one starts.
			pMain.m_Ret.clear();
			m_nCommPort = 57041;
			socket = new Socket();

			if (pMain.bIsOffSite == false)
				socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort),
						5000);
			else
				socket.connect(new InetSocketAddress(pMain.strOffSiteIP,
						pMain.nOffSitePort), 5000);

			byte[] strCommand = CommandDefine.SNP_REQ_RHAPSODY_MY_LIBRARY_LIST_ITEM_HOLD;
			ByteBuffer SNPBuf = null;

			log.print("RhapsodyComm::MyLibraryListHold() list.btListType = "
					+ plist.btListType);
			log.print("RhapsodyComm::MyLibraryListHold() btActionType = " + v);
			log.print("RhapsodyComm::MyLibraryListHold() list.strGetItemId = "
					+ plist.strGetItemId);
			log.print("RhapsodyComm::MyLibraryListHold() list.strLeftTitle = "
					+ plist.strLeftTitle);
			log.print("RhapsodyComm::MyLibraryListHold() list.nCurrentItemIndex = "
					+ plist.nCurrentItemIndex);

			byte[] getID = CommandFormat.makeBytesForString(plist.strGetItemId);
			byte[] str = CommandFormat.makeBytesForString(plist.strLeftTitle);
			// Only list types 0 to 4 with action 0 or 1 build a payload; any other pair leaves
			// SNPBuf null.
			int index = plist.nCurrentItemIndex;

			// action 0 = play now, 1 = remove from library
			switch (plist.btListType)
			{
				// Types 0, 1 and 3 send type, action, id and title, plus one keep-play byte for
				// play; with a 6-byte id and a 10-byte title that is 19 bytes.
				case 0:
					switch (v)
					{
						case 0:
							log.print("*--- Play Now");
							SNPBuf = ByteBuffer.allocate(getID.length + 2
									+ str.length + 1);
							SNPBuf.put(plist.btListType);
							SNPBuf.put(v);
							SNPBuf.put(getID);
							SNPBuf.put(str);
							SNPBuf.put(plist.btkeepPlayType);
							break;

						case 1:
							log.print("*--- Remove from library");
							SNPBuf = ByteBuffer.allocate(getID.length + 2
									+ str.length);
							SNPBuf.put(plist.btListType);
							SNPBuf.put(v);
							SNPBuf.put(getID);
							SNPBuf.put(str);
							break;
					}
					break;
				case 2:
					switch (v)
					{
						case 0:

							log.print("*--- Play Now");
							// Type 2 sends a 4-byte index instead of the title, so a 6-byte id
							// gives 13 bytes for play and 12 for remove.
							SNPBuf = ByteBuffer.allocate(getID.length + 2 + 4
									+ 1);
							SNPBuf.put(plist.btListType);
							SNPBuf.put(v);
							SNPBuf.put(getID);
							SNPBuf.put(CommandFormat.makeBytesForInt(index, 4));
							SNPBuf.put(plist.btkeepPlayType);
							break;

						case 1:
							log.print("*--- Remove from library");
							SNPBuf = ByteBuffer.allocate(getID.length + 2 + 4);
							SNPBuf.put(plist.btListType);
							SNPBuf.put(v);
							SNPBuf.put(getID);
							SNPBuf.put(CommandFormat.makeBytesForInt(index, 4));
							break;
					}
					break;
				case 4:
					switch (v)
					{
						case 0:
							log.print("*--- Play Now");
							// Type 4 play sends no item id: type, action, 4-byte index and
							// keep-play byte make the fixed 7 bytes.
							SNPBuf = ByteBuffer.allocate(7);
							SNPBuf.put(plist.btListType);
							SNPBuf.put(v);
							SNPBuf.put(CommandFormat.makeBytesForInt(index, 4));
							SNPBuf.put(plist.btkeepPlayType);
							break;

						case 1:
							log.print("*--- Remove from library");
							SNPBuf = ByteBuffer.allocate(getID.length + 2);
							SNPBuf.put(plist.btListType);
							SNPBuf.put(v);
							SNPBuf.put(getID);
							break;
					}
					break;
				case 3:
				case 1:
					switch (v)
					{
						case 0:
							log.print("*--- Play Now");
							SNPBuf = ByteBuffer.allocate(getID.length + 2
									+ str.length + 1);
							SNPBuf.put(plist.btListType);
							SNPBuf.put(v);
							SNPBuf.put(getID);
							SNPBuf.put(str);
							SNPBuf.put(plist.btkeepPlayType);
							break;

						case 1:
							log.print("*--- Remove from library");
							SNPBuf = ByteBuffer.allocate(getID.length + 2
									+ str.length);
							SNPBuf.put(plist.btListType);
							SNPBuf.put(v);
							SNPBuf.put(getID);
							SNPBuf.put(str);
							break;
					}
					break;
			}
			((Buffer) SNPBuf).flip();

			CommandFormat.PacketFormat pPacketSetFormat = new CommandFormat.PacketFormat(
					strCommand, SNPBuf == null ? null : SNPBuf.array());

			byte[] Request = CommandFormat
					.RespnsePacketFormat(pPacketSetFormat);

			out = socket.getOutputStream();

			if (pMain.bIsOffSite == false)
				out.write(Request);
			else
			{
				// Off-site, the socket reaches the relay, so the device address and port travel
				// inside the wrapped request.
				byte[] RequestOff = COffSite.SetOffSiteData(m_strSNP2Ip,
						m_nCommPort, Request, Request.length);
				out.write(RequestOff);
			}

			out.flush();

			CommandFormat.PacketFormat responsePacketFormat = snp_Recv_packet(
					socket, null);

			log.print("RhapsodyComm::MyLibraryListHold() parsing ");
			byte[] arguments = responsePacketFormat.mArguments;
			if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR,
					responsePacketFormat.mId))
			{
				getReturnError(responsePacketFormat.mArguments);
			}
			else
			{
				// Only a now-playing reply fills Ret_Info; any other reply id leaves it unchanged.
				if (Arrays.equals(responsePacketFormat.mId,
						CommandDefine.SNP_RES_RHAPSODY_NOW_PLAYING_TRACK_INFO))
				{
					if (responsePacketFormat.mArguments == null)
						throw new Exception("requestPacketFormat.mArguments == null");
					if (arguments == null)
						throw new Exception("arguments == null");

					ByteBuffer byteBuffer = ByteBuffer
							.allocate(arguments.length + 1);
					// The track-info record is parsed from a 3 byte followed by the reply
					// arguments, so 20 argument bytes give a 21-byte buffer.
					byteBuffer.put((byte) 3);
					byteBuffer.put(arguments);
					((Buffer) byteBuffer).flip();
					new SNP2_TRACK_INFO(byteBuffer.array()).Copy(Ret_Info);
				}

				bIsStop = false;
			}

		}
		catch (SocketTimeoutException e)
		{
			// The new exception keeps only the fixed message, not the original trace.
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		}
		catch (Exception e)
		{
			log.e("RhapsodyComm::MyLibraryListHold() Error :"
					+ e.toString());
			throw e;
		}
		finally
		{
			if (out != null)
				out.close();
			if (socket != null)
				socket.close();
			// The timeout goes back to 3000 on every exit, including errors.
			nTimeout = 3000;
			log.print(String
					.format("RhapsodyComm::MyLibraryListHold() - end"));
		}
	}

	/**
	 * Searches the library and parses the returned list into plist.
	 */
	public void GetSearchMyLibraryListInfo(SNP2_ITEM_LIST plist)
			throws Exception
	{
		bIsStop = false;
		Socket socket = null;
		OutputStream out = null;
		log.print(String
				.format("RhapsodyComm::GetSearchMyLibraryListInfo()"));
		try
		{
			pMain.m_Ret.clear();
			m_nCommPort = 57041;
			socket = new Socket();

			if (pMain.bIsOffSite == false)
				socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort),
						5000);
			else
				socket.connect(new InetSocketAddress(pMain.strOffSiteIP,
						pMain.nOffSitePort), 5000);

			// This runs before the fields below are read, so the logged and sent values are the
			// ones it leaves.
			if (plist.nSelectType == 1)
				plist.setGobackData();

			log.print("RhapsodyComm::GetSearchMyLibraryListInfo() list.btListType = "
					+ plist.btListType);
			log.print("RhapsodyComm::GetSearchMyLibraryListInfo() list.strSearchKeyword = "
					+ plist.strSearchKeyword);
			log.print("RhapsodyComm::GetSearchMyLibraryListInfo() list.strGetItemId = "
					+ plist.strGetItemId);
			log.print("RhapsodyComm::GetSearchMyLibraryListInfo() list.strLeftTitle = "
					+ plist.strLeftTitle);

			byte[] strCommand = CommandDefine.SNP_REQ_RHAPSODY_SEARCHING_MY_LIBRARY_LIST;
			ByteBuffer SNPBuf = null;
			byte[] SearchWord = CommandFormat
					.makeBytesForString(plist.strSearchKeyword);
			byte[] mGetItemID = CommandFormat
					.makeBytesForString(plist.strGetItemId);

			byte[] str = CommandFormat.makeBytesForString(plist.strLeftTitle);
			switch (plist.btListType)
			{
				case 0:
				case 3:
				case 4:
				{
					// Type byte, keyword, 4-byte start index and 4-byte count; an 8-byte keyword
					// gives 17 bytes.
					SNPBuf = ByteBuffer.allocate(SearchWord.length + 1 + 4 + 4);
					SNPBuf.put(plist.btListType);
					SNPBuf.put(SearchWord);
					SNPBuf.put(CommandFormat
							.makeBytesForInt(plist.nStartIndex, 4));

					SNPBuf.put(CommandFormat.makeBytesForInt(
							plist.nListGetCount, 4));
				}
					break;
				case 1:
				case 2:
				{
					// Types 1 and 2 also append the item id and title after the count.
					SNPBuf = ByteBuffer.allocate(SearchWord.length + 1 + 4 + 4
							+ mGetItemID.length + str.length);
					SNPBuf.put(plist.btListType);
					SNPBuf.put(SearchWord);
					SNPBuf.put(CommandFormat
							.makeBytesForInt(plist.nStartIndex, 4));
					SNPBuf.put(CommandFormat.makeBytesForInt(
							plist.nListGetCount, 4));

					SNPBuf.put(mGetItemID);
					SNPBuf.put(str);
				}
					break;
			}
			((Buffer) SNPBuf).flip();

			CommandFormat.PacketFormat pPacketSetFormat = new CommandFormat.PacketFormat(
					strCommand, SNPBuf == null ? null : SNPBuf.array());

			byte[] Request = CommandFormat
					.RespnsePacketFormat(pPacketSetFormat);

			out = socket.getOutputStream();

			if (pMain.bIsOffSite == false)
				out.write(Request);
			else
			{
				byte[] RequestOff = COffSite.SetOffSiteData(m_strSNP2Ip,
						m_nCommPort, Request, Request.length);
				out.write(RequestOff);
			}

			out.flush();

			CommandFormat.PacketFormat responsePacketFormat = snp_Recv_packet(
					socket, null);

			log.print("RhapsodyComm::GetSearchMyLibraryListInfo() check ");

			if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR,
					responsePacketFormat.mId))
			{
				getReturnError(responsePacketFormat.mArguments);
			}
			else
			{
				if (responsePacketFormat.mArguments == null)
					throw new Exception("requestPacketFormat.mArguments == null");
				byte[] arguments = responsePacketFormat.mArguments;
				if (arguments == null)
					throw new Exception("arguments == null");

				log.print("RhapsodyComm::GetSearchMyLibraryListInfo() parsing ");
				parsingMyLibraryList(arguments, plist);
				bIsStop = false;
			}
		}
		catch (SocketTimeoutException e)
		{
			e.printStackTrace();
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			log.e("RhapsodyComm::GetSearchMyLibraryListInfo() Error :"
					+ e.toString());
			throw e;
		}
		finally
		{
			if (out != null)
				out.close();
			if (socket != null)
				socket.close();
			nTimeout = 3000;
			// Runs even when the request failed or returned an error.
			SetSearchResult(plist, "Napster");
			log.print(String
					.format("RhapsodyComm::GetSearchMyLibraryListInfo() - end"));
		}
	}
}
