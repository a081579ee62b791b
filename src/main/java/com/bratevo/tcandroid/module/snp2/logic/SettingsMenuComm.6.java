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
 * Each public call opens its own TCP connection, sends one request packet, reads one reply and
 * closes. It also resets the shared base fields m_nCommPort, nTimeout and bIsStop.
 */
public class SettingsMenuComm extends SNP2TCPComm {

	private static final Logger log = new Logger(SettingsMenuComm.class.getSimpleName(), Logger.Levels.DEBUG);

	public void setArtistDisplay(byte byEnable) throws Exception {
		bIsStop = false;
		Socket s = null;
		OutputStream os = null;

		try {
			log.print("SettingsMenuComm::setArtistDisplay()");
			// Cleared before each request so that nothing from an earlier call remains in m_Ret.
			pMain.m_Ret.clear();

			m_nCommPort = 57071;

			s = new Socket();

			if (pMain.bIsOffSite == false) {
				// A connect that does not finish within 5000 ms fails with a timeout.
				s.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			}else {
				s.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort),5000);
			}

			CommandFormat.PacketFormat p;

			byte[] byCommandId = CommandDefine.SNP_REQ_SETTINGS_MENU_ARTIST_DISPLAY;
			ByteBuffer byBuffer = ByteBuffer.allocate(2);
			ByteBuffer byBufferTemp = ByteBuffer.allocate(1);
			byBufferTemp.put((byte)byEnable);
			byBufferTemp.flip();
			p = new CommandFormat.PacketFormat(byCommandId, byBufferTemp == null ? null : byBufferTemp.array());

			byte[] byPacket = CommandFormat.RespnsePacketFormat(p);

			os = s.getOutputStream();

			if (pMain.bIsOffSite == false) {
				os.write(byPacket);
			}else {
				// In off-site mode the socket is connected to the relay, so the device IP and port
				// travel inside the payload built by COffSite.SetOffSiteData.
				os.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort,byPacket, byPacket.length));
			}

			os.flush();

			p = snp_Recv_packet(s, null);	//Response

			log.print("SettingsMenuComm::setArtistDisplay()" + " parsing ");

			// An error reply goes to getReturnError. Any other reply must carry arguments, or the
			// call throws.
			if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, p.mId))
			{
				getReturnError(p.mArguments);
			}else{
				if(p.mArguments == null)
					throw new Exception("arguments == null");

				bIsStop = false;
			}
		} catch (SocketTimeoutException e) {
			// The message is meant for display, and the original exception is not attached as the
			// cause.
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		} catch (Exception e) {
			log.e("SettingsMenuComm::setArtistDisplay() Error :" + e);
			throw e;
		}finally{
			if(os != null)
				os.close();

			if(s != null)
				s.close();

			// nTimeout is reset here so that it is 3000 after every call, whatever path was taken.
			nTimeout = 3000;
			log.print(String.format("SettingsMenuComm::setArtistDisplay() - end"));
		}
	}

	public void setCompilationSort(byte byEnable) throws Exception {
		bIsStop = false;
		Socket s = null;
		OutputStream os = null;

		try {
			log.print("SettingsMenuComm::setCompilationSort()");
			pMain.m_Ret.clear();

			m_nCommPort = 57071;

			s = new Socket();

			if (pMain.bIsOffSite == false) {
				s.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			}else {
				s.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort),5000);
			}

			CommandFormat.PacketFormat p;

			byte[] byCommandId = CommandDefine.SNP_REQ_SETTINGS_MENU_COMPILATION_SORT;
			ByteBuffer byBuffer = ByteBuffer.allocate(2);
			ByteBuffer byBufferTemp = ByteBuffer.allocate(1);
			byBufferTemp.put((byte)byEnable);
			byBufferTemp.flip();
			p = new CommandFormat.PacketFormat(byCommandId, byBufferTemp == null ? null : byBufferTemp.array());

			byte[] byPacket = CommandFormat.RespnsePacketFormat(p);

			os = s.getOutputStream();

			if (pMain.bIsOffSite == false) {
				os.write(byPacket);
			}else {
				os.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort,byPacket, byPacket.length));
			}

			os.flush();

			p = snp_Recv_packet(s, null);	//Response

			log.print("SettingsMenuComm::setCompilationSort()" + " parsing ");

			if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, p.mId))
			{
				getReturnError(p.mArguments);
			}else{
				if(p.mArguments == null)
					throw new Exception("arguments == null");

				bIsStop = false;
			}
		} catch (SocketTimeoutException e) {
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		} catch (Exception e) {
			log.print("SettingsMenuComm::setCompilationSort() Error :" + e);
			throw e;
		}finally{
			if(os != null)
				os.close();

			if(s != null)
				s.close();

			nTimeout = 3000;
			log.print(String.format("SettingsMenuComm::setCompilationSort() - end"));
		}
	}

	/**
	 * Requests one page of shared folders starting at nStartNumber and appends the parsed items to
	 * list.rows.
	 */
	public void getSharedFolderManagerList(SNP2_ITEM_LIST list, int nStartNumber) throws Exception {
		bIsStop = false;
		Socket s = null;
		OutputStream os = null;

		try {
			log.print("SettingsMenuComm::getSharedFolderManagerList()");
			pMain.m_Ret.clear();

			m_nCommPort = 57071;

			s = new Socket();

			if (pMain.bIsOffSite == false) {
				s.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			}else {
				s.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort),5000);
			}

			CommandFormat.PacketFormat p;

			byte[] byCommandId = CommandDefine.SNP_REQ_SETTINGS_MENU_SHARED_FOLDER_MANAGER_LIST;

			ByteBuffer byBufferTemp = ByteBuffer.allocate(8);
			byBufferTemp.put(CommandFormat.makeBytesForInt((byte)nStartNumber, 4));
			// Each request asks for a page of at most 100 items.
			byBufferTemp.put(CommandFormat.makeBytesForInt((byte)100, 4));
			byBufferTemp.flip();
			p = new CommandFormat.PacketFormat(byCommandId, byBufferTemp == null ? null : byBufferTemp.array());

			byte[] byPacket = CommandFormat.RespnsePacketFormat(p);

			os = s.getOutputStream();

			if (pMain.bIsOffSite == false) {
				os.write(byPacket);
			}else {
				os.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort,byPacket, byPacket.length));
			}

			os.flush();

			p = snp_Recv_packet(s, null);	//Response

			log.print("SettingsMenuComm::getSharedFolderManagerList()" + " parsing ");

			if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, p.mId))
			{
				getReturnError(p.mArguments);
			}else{
				int nCurrentIndex = 0;
				byte[] byData = p.mArguments;

				if(p.mArguments == null)
					throw new Exception("arguments == null");

				// Replies shorter than the 16-byte header are rejected before any offset is read.
				if(byData.length < 16)
					throw new Exception("invalid response length");

				// The loop count comes from bytes 4 to 7 of the header. Every fixed-size read
				// inside the loop is checked against byData.length first.
				int nTotalItemCount = CommandFormat.makeIntForBytes(byData, 4, 4);
				int nItemCount = nTotalItemCount;

				// Items start after the fixed 16-byte header
				nCurrentIndex = 16;

				// Each item is a 4-byte folder ID, four strings, then a 4-byte file count. If a
				// bounds check fails, the exception leaves any rows already added in list.rows.
				for(int i=0; i<nItemCount; i++)
				{
					SNP2_ITEM item = new SNP2_ITEM();

					// Item ID
					if(nCurrentIndex < 0 || nCurrentIndex > byData.length - 4)
						throw new Exception("invalid item data");
					int nFolderID = CommandFormat.makeIntForBytes(byData, nCurrentIndex, 4);	nCurrentIndex += 4;
					item.strItemId = String.format("%d", nFolderID);

					// Advance by the byte count the parser reports for this string so that the
					// next field starts at the right offset.
					CommandFormat.ReturnString str1 = CommandFormat.makeStringForBytes(byData, nCurrentIndex);
					nCurrentIndex += str1.mReturnStringBytesLength;

					// A null string becomes "", and surrounding whitespace is trimmed.
					item.strURL = str1.mReturnString == null ? "" : str1.mReturnString.trim();

					CommandFormat.ReturnString str2 = CommandFormat.makeStringForBytes(byData, nCurrentIndex);
					nCurrentIndex += str2.mReturnStringBytesLength;

					item.strItemName = str2.mReturnString == null ? "" : str2.mReturnString.trim();

					CommandFormat.ReturnString str3 = CommandFormat.makeStringForBytes(byData, nCurrentIndex);
					nCurrentIndex += str3.mReturnStringBytesLength;

					item.strEtc1 = str3.mReturnString == null ? "" : str3.mReturnString.trim();

					CommandFormat.ReturnString str4 = CommandFormat.makeStringForBytes(byData, nCurrentIndex);
					nCurrentIndex += str4.mReturnStringBytesLength;

					item.strEtc2 = str4.mReturnString == null ? "" : str4.mReturnString.trim();

					if(nCurrentIndex < 0 || nCurrentIndex > byData.length - 4)
						throw new Exception("invalid item data");
					int nTotalFile = CommandFormat.makeIntForBytes(byData, nCurrentIndex, 4);	nCurrentIndex += 4;
					// The grouped format depends on the locale. For example, 12345 becomes "12,345
					// files found" in an English locale.
					item.strData = String.format("%,d files found", nTotalFile);
					// Numbering continues from the requested start. With nStartNumber 100, the
					// third item gets nNo 102.
					item.nNo = nStartNumber + i;

					list.rows.add(item);


					log.print(String.format("%d, Item Id : [%s], [%s]", item.nNo, item.strItemId, item.strItemName));
				}

				bIsStop = false;
			}
		} catch (SocketTimeoutException e) {
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		} catch (Exception e) {
			log.print("SettingsMenuComm::getSharedFolderManagerList() Error :" + e);
			throw e;
		}finally{
			if(os != null)
				os.close();

			if(s != null)
				s.close();

			nTimeout = 3000;
			log.print(String.format("SettingsMenuComm::getSharedFolderManagerList() - end"));
		}
	}

	/**
	 * Sends the shared-folder item-select command with nIndex as the item ID.
	 */
	public void deleteSharedFolder(int nIndex) throws Exception {
		bIsStop = false;
		Socket s = null;
		OutputStream os = null;

		try {
			log.print("SettingsMenuComm::deleteSharedFolder() : SharedFolderId = " + nIndex);
			pMain.m_Ret.clear();

			m_nCommPort = 57071;

			s = new Socket();

			if (pMain.bIsOffSite == false) {
				s.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			}else {
				s.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort),5000);
			}

			CommandFormat.PacketFormat p;

			byte[] byCommandId = CommandDefine.SNP_REQ_SETTINGS_MENU_SHARED_FOLDER_MANAGER_LIST_ITEM_SELECT;

			ByteBuffer byBufferTemp = ByteBuffer.allocate(6);
			// The buffer holds exactly 1 + 1 + 4 bytes: two fixed bytes and then the item ID.
			byBufferTemp.put((byte)1);
			byBufferTemp.put((byte)0);
			byBufferTemp.put(CommandFormat.makeBytesForInt(nIndex, 4));	// ItemID
			byBufferTemp.flip();
			p = new CommandFormat.PacketFormat(byCommandId, byBufferTemp == null ? null : byBufferTemp.array());

			byte[] byPacket = CommandFormat.RespnsePacketFormat(p);

			os = s.getOutputStream();

			if (pMain.bIsOffSite == false) {
				os.write(byPacket);
			}else {
				os.write(COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort,byPacket, byPacket.length));
			}

			os.flush();

			p = snp_Recv_packet(s, null);	//Response

			log.print("SettingsMenuComm::deleteSharedFolder()" + " parsing ");

			if(Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, p.mId))
			{
				getReturnError(p.mArguments);
			}else{
				if(p.mArguments == null)
					throw new Exception("arguments == null");

				bIsStop = false;
			}
		} catch (SocketTimeoutException e) {
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		} catch (Exception e) {
			log.e("SettingsMenuComm::deleteSharedFolder() Error :" + e);
			throw e;
		}finally{
			if(os != null)
				os.close();

			if(s != null)
				s.close();

			nTimeout = 3000;
			log.print(String.format("SettingsMenuComm::deleteSharedFolder() - end"));
		}
	}

}
