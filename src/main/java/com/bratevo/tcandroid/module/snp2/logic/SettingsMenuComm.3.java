package com.bratevo.tcandroid.module.snp2.logic;

import com.bratevo.tcandroid.common.COffSite;
import com.bratevo.tcandroid.module.snp2.data.DateAndTime;
import com.bratevo.tcandroid.module.snp2.logic.CommandFormat.PacketFormat;
import com.bratevo.tcandroid.utils.Logger;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * 
 * Settings Menu communication class
 * 
 */
public class SettingsMenuComm extends SNP2TCPComm
{
	private static final Logger log = new Logger("SettingsMenuComm", Logger.Levels.DEBUG);

	/**
	 * Sends the chosen video output resolution as a message counter byte followed by the
	 * resolution byte, then waits for one reply whose arguments must not be null.
	 */
	public void setVideoOutputResolution(byte res) throws Exception
	{
		bIsStop = false;
		Socket socket = null;
		OutputStream os = null;
		InputStream is = null;

		try
		{
			log.print("SettingsMenuComm::setHideShowServiceList()");

			pMain.m_Ret.clear();
			m_nCommPort = 57071;

			socket = new Socket();

			if( pMain.bIsOffSite == false )
			{
				// The connection attempt gives up after 5000 ms.
				socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			}
			else
			{
				socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
			}

			byte id[] = CommandDefine.SNP_REQ_SETTINGS_MENU_VIDEO_SETUP_LIST_ITEM_SELECT;

			byte bCounter = 0; // need message counter

			ByteBuffer packet_bb = ByteBuffer.allocate(2);												        // 2BYTE
			packet_bb.put(bCounter); 							            // 1 BYTE : message counter
			packet_bb.put(res); 											// 1 BYTE : resolution

			((Buffer) packet_bb).flip();

			// array() returns the whole backing array whatever flip did, so the arguments are
			// always the 2 allocated bytes. A longer payload needs a larger allocate.
			byte arguments[] = packet_bb == null ? null : packet_bb.array();
			byte[] arrSend = CommandFormat.RespnsePacketFormat(new PacketFormat(id, arguments));

			os = socket.getOutputStream();

			if( pMain.bIsOffSite == false )
			{
				os.write(arrSend);
			}
			else
			{
				// Off site, the socket is connected to the relay, so the packet is wrapped with
				// the controller's address and port. m_nCommPort must already hold 57071 here.
				arrSend = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, arrSend, arrSend.length);
				os.write(arrSend);
			}

			os.flush();

			/* Receive packet data & parsing */
			PacketFormat data = snp_Recv_packet(socket, is);
			byte ID[] = { 0x00, 0x00 };

			log.print("SettingsMenuComm::setHideShowServiceList() parsing ");
			{
				ID = data.mId;
				// An error reply is passed to getReturnError, and the method then returns normally
				// without throwing.
				if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, ID))
				{
					getReturnError(data.mArguments);
					return;
				}

				byte[] res_parsing	= data.mArguments;

				if (res_parsing == null)
				{
					throw new Exception("arguments == null");
				}

				bIsStop = false;
			}
		}

		catch (SocketTimeoutException e)
		{
			// The timeout is rethrown with a message for the user, and the original exception and
			// its details are dropped.
			throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
		}
		catch (Exception e)
		{
			log.e("SettingsMenuComm::setHideShowServiceList() Error :" + e);
			throw e;
		}
		finally
		{
			if (os != null)
				os.close();
			if (socket != null)
				socket.close();

			// Set back to 3000 on every exit path, on success or failure.
			nTimeout = 3000;

			log.print(String.format("SettingsMenuComm::setHideShowServiceList() - end"));
		}
	}

	/**
	 * Sends an audio setup selection as two bytes, type then size, then waits for one reply whose
	 * arguments must not be null.
	 */
	public void setAudioSetting(byte type, byte size) throws Exception
	{
		bIsStop = false;
		Socket socket = null;
		OutputStream os = null;
		InputStream is = null;

		try
		{
			log.print("SettingsMenuComm::setAudioSetting()");

			pMain.m_Ret.clear();
			m_nCommPort = 57071;

			socket = new Socket();

			if( pMain.bIsOffSite == false )
			{
				socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			}
			else
			{
				socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
			}

			byte id[] = CommandDefine.SNP_REQ_SETTINGS_MENU_AUDIO_SETUP_LIST_ITEM_SELECT;

			ByteBuffer packet_bb = ByteBuffer.allocate(2);
			packet_bb.put(type); 							            // 1 BYTE
			packet_bb.put(size); 											// 1 BYTE

			((Buffer) packet_bb).flip();

			byte arguments[] = packet_bb == null ? null : packet_bb.array();
			byte[] arrSend = CommandFormat.RespnsePacketFormat(new PacketFormat(id, arguments));

			os = socket.getOutputStream();

			if( pMain.bIsOffSite == false )
			{
				os.write(arrSend);
			}
			else
			{
				arrSend = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, arrSend, arrSend.length);
				os.write(arrSend);
			}

			os.flush();

			/* Receive packet data & parsing */
			PacketFormat data = snp_Recv_packet(socket, is);
			byte ID[] = { 0x00, 0x00 };

			log.print("SettingsMenuComm::setAudioSetting() parsing ");
			{
				ID = data.mId;
				if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, ID))
				{
					getReturnError(data.mArguments);
					return;
				}

				byte[] res_parsing	= data.mArguments;

				if (res_parsing == null)
				{
					throw new Exception("arguments == null");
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
			log.e("SettingsMenuComm::setAudioSetting() Error :" + e);
			throw e;
		}
		finally
		{
			if (os != null)
				os.close();
			if (socket != null)
				socket.close();

			nTimeout = 3000;

			log.print(String.format("setAudioSetting::setAudioFade() - end"));
		}
	}

	/**
	 * Requests the audio setup list and adds one row per item to mList. strData is "On" only when
	 * the action byte is 1, and bEnable is set only when the enable byte is 1.
	 */
	public void getAudioSetupList(SNP2_ITEM_LIST mList) throws Exception
	{
		bIsStop = false;
		Socket socket = null;
		OutputStream os = null;
		InputStream is = null;

		try
		{
			log.print("SettingsMenuComm::getAudioSetupList()");

			pMain.m_Ret.clear();
			m_nCommPort = 57071;

			socket = new Socket();

			if( pMain.bIsOffSite == false )
			{
				socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			}
			else
			{
				socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
			}

			byte id[] = CommandDefine.SNP_REQ_SETTINGS_MENU_AUDIO_SETUP_LIST;
			byte[] arguments = null;

			byte[] arrSend = CommandFormat.RespnsePacketFormat(new PacketFormat(id, arguments));

			os = socket.getOutputStream();

			if( pMain.bIsOffSite == false )
			{
				os.write(arrSend);
			}
			else
			{
				arrSend = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, arrSend, arrSend.length);
				os.write(arrSend);
			}

			os.flush();

			/* Receive packet data & parsing */
			PacketFormat data = snp_Recv_packet(socket, is);
			byte ID[] = { 0x00, 0x00 };

			log.print("SettingsMenuComm::getAudioSetupList() parsing ");
			{
				ID = data.mId;
				if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, ID))
				{
					getReturnError(data.mArguments);
					return;
				}

				arguments	= data.mArguments;

				if (arguments == null)
				{
					throw new Exception("arguments == null");
				}

				int nSize = 0;
				// Reply layout: a 4-byte item count at offset 0, then three one-byte fields per
				// item (list type, action type, enable). With a count of 2 the items sit at bytes
				// 4 to 9, so the reply needs 10 bytes.
				nSize	= CommandFormat.makeIntForBytes(arguments, nSize, 0x04);
				int nOffset = 4;
				for(int i = 0; i < nSize; i ++)
				{
					SNP2_ITEM sItem = new SNP2_ITEM();

					log.print(String.format("===========================Audio Setup Info (%d)=========================\n", i + 1));
					int tempval	= CommandFormat.makeIntForBytes(arguments, nOffset, 0x01);
					nOffset ++;
					log.print(String.format("List Type: "+ tempval +"\n"));

					tempval = CommandFormat.makeIntForBytes(arguments, nOffset, 0x01);
					nOffset ++;
					log.print(String.format("Action Type: "+ tempval +"\n"));
					sItem.strData = tempval == 1 ? "On" : "Off";

					tempval = CommandFormat.makeIntForBytes(arguments, nOffset, 0x01);
					nOffset ++;
					sItem.bEnable = (tempval == 1) ? true : false;
					log.print(String.format("3412 Enable Type: " +  tempval));

					// Rows are appended to mList without clearing it first, so earlier rows stay.
					mList.rows.add(sItem);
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
			log.e("SettingsMenuComm::getAudioSetupList() Error :" + e);
			// Unlike the other methods, any failure other than a timeout, including a parse error,
			// reaches the caller as this generic message. The cause is only logged.
			throw new Exception("Unknown error.\n\nPlease try again.");
		}
		finally
		{
			if (os	!= null)
				os.close();
			if (socket != null)
				socket.close();

			nTimeout = 3000;
			log.print(String.format("SettingsMenuComm::getAudioSetupList() - end"));
		}
	}

	/**
	 * Requests the date and time list and adds one row per item to mList.
	 */
	public void	getDateAndTime(SNP2_ITEM_LIST mList)	throws Exception
	{
		bIsStop = false;
		Socket socket = null;
		OutputStream os = null;
		InputStream is = null;

		try
		{
			log.print("SettingsMenuComm::getDateAndTime()");

			pMain.m_Ret.clear();
			m_nCommPort = 57071;

			socket = new Socket();

			if( pMain.bIsOffSite == false )
			{
				socket.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
			}
			else
			{
				socket.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
			}

			byte id[] = CommandDefine.SNP_REQ_SETTINGS_MENU_DATE_AND_TIME_LIST;
			byte[] arguments = null;

			byte[] arrSend = CommandFormat.RespnsePacketFormat(new PacketFormat(id, arguments));

			os = socket.getOutputStream();

			if( pMain.bIsOffSite == false )
			{
				os.write(arrSend);
			}
			else
			{
				arrSend = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, arrSend, arrSend.length);
				os.write(arrSend);
			}

			os.flush();

			/* Receive packet data & parsing */
			PacketFormat data = snp_Recv_packet(socket, is);
			byte ID[] = { 0x00, 0x00 };

			log.print("SettingsMenuComm::getDateAndTime() parsing ");
			{
				ID = data.mId;
				if (Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, ID))
				{
					getReturnError(data.mArguments);
					return;
				}

				arguments	= data.mArguments;

				if (arguments == null)
				{
					throw new Exception("arguments == null");
				}

				int nSize = 0;
				// Reply layout: a 4-byte item count at offset 0, then one flag byte per item. Only
				// a flag of 1 is followed by eight one-byte fields (month, day, year, hour,
				// minutes, AM, clock front, time zone). Two items flagged 1 and 0 take 4 + 9 + 1 =
				// 14 bytes.
				nSize	= CommandFormat.makeIntForBytes(arguments, nSize, 0x04);
				int nOffset = 4;
				for(int i = 0; i < nSize; i ++)
				{
					SNP2_ITEM sItem = new SNP2_ITEM();
					int tempval	= CommandFormat.makeIntForBytes(arguments, nOffset, 0x01);
					nOffset ++;
					// Any other flag uses only the flag byte and still adds a row, with dateNtime
					// left unset.
					if(tempval != 0)
					{
						if(0x01 == tempval)
						{
							sItem.dateNtime = new DateAndTime();

							tempval	= CommandFormat.makeIntForBytes(arguments, nOffset, 0x01);
							nOffset ++;
							sItem.dateNtime.nMonth = tempval;

							tempval	= CommandFormat.makeIntForBytes(arguments, nOffset, 0x01);
							nOffset ++;
							sItem.dateNtime.nDay = tempval;

							tempval	= CommandFormat.makeIntForBytes(arguments, nOffset, 0x01);
							nOffset ++;
							sItem.dateNtime.nYear = tempval;

							tempval	= CommandFormat.makeIntForBytes(arguments, nOffset, 0x01);
							nOffset ++;
							sItem.dateNtime.nHour = tempval;

							tempval	= CommandFormat.makeIntForBytes(arguments, nOffset, 0x01);
							nOffset ++;
							sItem.dateNtime.nMinutes = tempval;

							tempval	= CommandFormat.makeIntForBytes(arguments, nOffset, 0x01);
							nOffset ++;
							sItem.dateNtime.nAM = tempval;

							tempval	= CommandFormat.makeIntForBytes(arguments, nOffset, 0x01);
							nOffset ++;
							sItem.dateNtime.nClockFront = tempval;

							tempval	= CommandFormat.makeIntForBytes(arguments, nOffset, 0x01);
							nOffset ++;
							sItem.dateNtime.nTimeZone = tempval;
						}
					}

					// Rows are appended to mList without clearing it first, so earlier rows stay.
					mList.rows.add(sItem);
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
			log.e("SettingsMenuComm::getDateAndTime() Error :" + e);
			throw e;
		}
		finally
		{
			if (os	!= null)
				os.close();
			if (socket != null)
				socket.close();

			nTimeout = 3000;
			log.print(String.format("getAboutList::getDateAndTime() - end"));
		}
	}

}
