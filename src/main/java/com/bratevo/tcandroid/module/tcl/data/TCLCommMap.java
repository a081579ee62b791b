/*
 * Defines the fixed-layout binary packets exchanged with a two-way device over TCP, and TCLComm,
 * the client that connects, authenticates, sends and receives them. Every packet starts with a
 * 6-byte CmdHeader holding a marker, a command ordinal and the total length. Outgoing command
 * classes add their body size to that length in the constructor and serialize with getBytes;
 * incoming ones are parsed from the payload that follows the header. TCLComm runs a receive thread
 * that reads a header, then exactly Length-6 payload bytes, unmasks them once authorized and
 * dispatches them by command, mostly to the TCLMainModule. A handshake derives a random pool from
 * a server seed, and after it succeeds payloads in both directions are XORed with that pool. On a
 * read failure the client schedules an error notice and reconnects from a background thread with
 * growing delays, first waiting for connectivity when no network is active.
 */
package com.bratevo.tcandroid.module.tcl.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.common.COffSite;
import com.bratevo.tcandroid.common.RMS;
import com.bratevo.tcandroid.custom.topbar.TitleBar;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.kiosk.KioskHelper;
import com.bratevo.tcandroid.module.tcl.RandomPool;
import com.bratevo.tcandroid.module.tcl.TCLMainModule;
import com.bratevo.tcandroid.module.tcl.Util;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.utils.StorageHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

/**
 * Serves as a namespace: classes nested in an interface are implicitly public and static, so each
 * can be created without an outer instance.
 */
public interface TCLCommMap
{
	/************************************************************************************/

	class CmdHeader
	{
		/**
		 * The receive loop drops any header whose first field differs from this value.
		 */
		public short Header = (short) 0xA55A;		// 고정값 
		/**
		 * Command codes on the wire are RUI_CMD ordinals, so reordering that enum changes the
		 * values sent and received.
		 */
		public short Cmd = (short) Rui.RUI_CMD.CMD_Dummy.ordinal();		// 무슨 Command인지 구분하기 위해서...
		/**
		 * Starts at 6, the header alone; each packet class adds its body size, so a bare header
		 * such as the heartbeat goes out as 6 bytes.
		 */
		public short Length = 6;	// 이 패킷의 전체길이

		/**
		 * Read position during parsing: 6 after the byte-array constructor, 0 for the default one.
		 */
		int nOffset = 0;

		public CmdHeader()
		{

		}		

		/**
		 * Parses the three 2-byte fields at offsets 0, 2 and 4. Each is copied into a freshly
		 * zeroed 4-byte buffer, so the two unused bytes are zero before conversion. bytes must
		 * hold at least 6 entries or arraycopy throws.
		 */
		public CmdHeader(byte[] bytes)
		{
			byte[] byTemp = new byte[4];

			DBParser.memset(byTemp, byTemp.length);
			System.arraycopy(bytes, nOffset, byTemp, 0, 2);
			Header = (short)DBParser.ByteToInt(byTemp);
			nOffset += 2;

			DBParser.memset(byTemp, byTemp.length);
			System.arraycopy(bytes, nOffset, byTemp, 0, 2);
			Cmd = (short)DBParser.ByteToInt(byTemp);
			nOffset += 2;

			DBParser.memset(byTemp, byTemp.length);
			System.arraycopy(bytes, nOffset, byTemp, 0, 2);
			Length = (short)DBParser.ByteToInt(byTemp);
			nOffset += 2;

		}

		public int getOffset()
		{
			return nOffset;
		}

		public byte[] getBytes()
		{
			int nSize = (Short.SIZE / Byte.SIZE) * 3;		// short(2byte형) * 3개 : CmdHeader구조체의 크기는 6byte
			byte[] byBuffer = new byte[nSize];

			DBParser.memset(byBuffer, byBuffer.length);

			// Only the first two bytes of each converted value are copied, placing the fields at
			// 0, 2 and 4, the same positions the parsing constructor reads.
			System.arraycopy(DBParser.IntToByte(Header), 0, byBuffer, 0, Short.SIZE / Byte.SIZE);
			System.arraycopy(DBParser.IntToByte(Cmd), 0, byBuffer, 2, Short.SIZE / Byte.SIZE);
			System.arraycopy(DBParser.IntToByte(Length), 0, byBuffer, 4, Short.SIZE / Byte.SIZE);

			return byBuffer;
		}
	}

	/************************************************************************************/

	class CmdHandShake
	{
		/**
		 * The same class is sent and parsed: the client opens with state 0, the server answers
		 * state 0 with a seed, the client replies state 1 with its ack, and the server answers
		 * state 1 with its own ack.
		 */
		public CmdHeader head = new CmdHeader();		// 6byte(size)
		public String strMac = "";						// 13byte
		public byte[] seed = new byte[1024];			// 1024byte
		/**
		 * Kept as a long so the unsigned 32-bit value read from the wire survives; only the low 32
		 * bits are written back.
		 */
		public long ackNumber = 0;						// 4byte
		public int state = 0;							// 4byte

		public CmdHandShake()
		{
			init();
		}

		/**
		 * Parses the handshake body that follows the header, 1045 bytes: MAC text at 0, seed at
		 * 13, ackNumber at 1037 and state at 1041.
		 */
		public CmdHandShake(byte[] bytes)
		{
			init();

			int nOffset = 0;

			byte[] byTemp = new byte[13];

			DBParser.memset(byTemp, byTemp.length);
			System.arraycopy(bytes, nOffset, byTemp, 0, 13);		// 밖에서 memset을 한 번에 해줬기 때문에 사용하지 않으면 0으로 세팅되어 있음!!
			strMac = DBParser.ByteToString(byTemp);
			nOffset += 13;

			Util.Log(String.format("this.strMac = [%s]", strMac));

			// The seed is kept as received; SendCmdHandShake(handshake) turns it into the random
			// pool.
			System.arraycopy(bytes, nOffset, seed, 0, 1024);
			nOffset += 1024;

			System.arraycopy(bytes, nOffset, byTemp, 0, 4);
			// Masking with 0xFFFFFFFFL reads the value as unsigned: an int of -1 becomes
			// 4294967295.
			ackNumber = (long)DBParser.ByteToInt(byTemp) & 0xFFFFFFFFL;
			nOffset += 4;

			Util.Log("this.ackNumber = " + ackNumber);

			System.arraycopy(bytes, nOffset, byTemp, 0, 4);
			state = DBParser.ByteToInt(byTemp);
			nOffset += 4;

			Util.Log(String.format("this.state = [%d]", state));
		}

		/**
		 * Shared by both constructors, so a parsed handshake can be re-serialized with the same
		 * Cmd and a Length of 6 + 13 + 1024 + 4 + 4 = 1051.
		 */
		private void init()
		{
			head.Cmd = (short) Rui.RUI_CMD.CMD_Handshake.ordinal();
			head.Length += 13;
			head.Length += 1024;
			head.Length += 4;
			head.Length += 4;
		}

		public byte[] getBytes()
		{
			// Sized by that 1051-byte Length and zero-filled, so unused bytes of the fixed slots
			// stay zero.
			byte[] byBuffer = new byte[head.Length];

			DBParser.memset(byBuffer, byBuffer.length);

			int nOffset = 0;

			System.arraycopy(head.getBytes(), 0, byBuffer, 0, 6);
			nOffset += 6;

			Util.Log(String.format("this.strMac = [%s]", strMac));

			// The MAC text is copied at its own byte length into the 13-byte slot and the offset
			// then jumps by 13; a 12-byte string leaves one zero byte after it.
			System.arraycopy(strMac.getBytes(), 0, byBuffer, nOffset, strMac.getBytes().length);
			nOffset += 13;

			System.arraycopy(seed, 0, byBuffer, nOffset, 1024);
			nOffset += 1024;

			// The cast keeps the low 32 bits of ackNumber.
			System.arraycopy(DBParser.IntToByte((int) ackNumber), 0, byBuffer, nOffset, 4);
			nOffset += 4;

			System.arraycopy(DBParser.IntToByte(state), 0, byBuffer, nOffset, 4);
			nOffset += 4;

			return byBuffer;
		}

	}

	/************************************************************************************/

	class CmdLaunch
	{
		public CmdHeader head = new CmdHeader();		// 6byte(size)
		/**
		 * 8-byte slot; SendCmdLaunch fills only the first 6 bytes and the rest stay zero from the
		 * memset below.
		 */
		public byte[] byMac = new byte[8];				// 8byte
		public String strDeviceIp = "";					// 32byte
		public int nDevicePort = 0;						// 4byte
		public int nZoneNum = 0;						// 4byte
		public String strDeviceName = "";				// 256byte
		public int nUserDataLen = 0;					// 4byte
		public String strUserData = "";					// 10240byte
		public String strTCLfileName = "";				// 256byte
		public String strReserved = "TKP-7000";				// 48byte
		public String strRoomName = "";					// 4 + strRoomName.getBytes().length (at most 256) byte
		public String strDataFile = "";

		public CmdLaunch()
		{
			head.Cmd = (short) Rui.RUI_CMD.CMD_Launch.ordinal();
			// The body slots sum to 11060, giving 11066 with the header; the next step adds the
			// 4-byte room-name count and the 256-byte maximum name, for 11326 in all, which still
			// fits in a short.
			head.Length += 8 + 32 + 4 + 4 + 256 + 4 + 10240 + 256 + 48 + 208;
			head.Length += 256 + 4;

			DBParser.memset(byMac, byMac.length);
		}

		public byte[] getBytes()
		{
			// Sized by Length, so the packet always goes out at its full 11326 bytes and any slot
			// a shorter string does not fill stays zero.
			byte[] byBuffer = new byte[head.Length];
			byte[] byTemp = null;

			DBParser.memset(byBuffer, byBuffer.length);

			int nOffset = 0;

			System.arraycopy(head.getBytes(), 0, byBuffer, nOffset, 6);
			nOffset += 6;

			System.arraycopy(byMac, 0, byBuffer, nOffset, byMac.length);
			nOffset += byMac.length;

			// Each string is copied at its byte length into its slot and the offset then jumps by
			// the slot size, which keeps every later field at a fixed position.
			System.arraycopy(strDeviceIp.getBytes(), 0, byBuffer, nOffset, strDeviceIp.getBytes().length);
			nOffset += 32;

			System.arraycopy(DBParser.IntToByte(nDevicePort), 0, byBuffer, nOffset, 4);
			nOffset += 4;

			System.arraycopy(DBParser.IntToByte(nZoneNum), 0, byBuffer, nOffset, 4);
			nOffset += 4;

			System.arraycopy(strDeviceName.getBytes(), 0, byBuffer, nOffset, strDeviceName.getBytes().length);
			nOffset += 256;

			System.arraycopy(DBParser.IntToByte(nUserDataLen), 0, byBuffer, nOffset, 4);
			nOffset += 4;

			System.arraycopy(strUserData.getBytes(), 0, byBuffer, nOffset, strUserData.getBytes().length);
			nOffset += 10240;

			System.arraycopy(strTCLfileName.getBytes(), 0, byBuffer, nOffset, strTCLfileName.getBytes().length);
			nOffset += 256;

			System.arraycopy(strReserved.getBytes(), 0, byBuffer, nOffset, strReserved.getBytes().length);
			nOffset += 48;

			// 단말 종류 (208byte)
			String model = "phone";
			// The device kind written into the 208-byte slot depends on the model IDs compared
			// here; any other model reports as a phone.
			if (TCCore.MODEL.mID == 36866 || TCCore.MODEL.mID == 36873 || TCCore.MODEL.mID == 49672 || RMS.RMS_MODEL_ID == 0xE206)
			{
				model = "tablet";
			}

			byTemp = model.getBytes();
			System.arraycopy(byTemp, 0, byBuffer, nOffset, byTemp.length);
			nOffset += 208;

			byTemp = strRoomName.getBytes();
			// The room name is capped at 256 bytes and preceded by its actual byte count: a
			// 10-byte name writes 10, then the 10 bytes, leaving 246 zero bytes at the end of the
			// buffer.
			int nRoomNameLen = Math.min(byTemp.length, 256);
			System.arraycopy(DBParser.IntToByte(nRoomNameLen), 0, byBuffer, nOffset, 4);
			nOffset += 4;

			System.arraycopy(byTemp, 0, byBuffer, nOffset, nRoomNameLen);
			nOffset += nRoomNameLen;

			return byBuffer;
		}
	}

	/************************************************************************************/

	class CmdMessage
	{
		public CmdHeader head = new CmdHeader();		// 6byte(size)
		public String strId = "";						// 256byte
		public String strHandler = "";					// 65byte
		public int nParam = 0;							// 4byte
		public int nEventType = 0;						// 4byte
		public int nParam2 = 0;							// 4byte

		public CmdMessage()
		{
			head.Cmd = (short) Rui.RUI_CMD.CMD_Message.ordinal();
			// Length = 6 + 256 + 65 + 4 + 4 + 4 = 339 bytes.
			head.Length += 256 + 65 + 4 + 4 + 4;
		}

		/**
		 * Writes the id at 6, the handler at 262, then nParam, nEventType and nParam2 at 327, 331
		 * and 335.
		 */
		public byte[] getBytes()
		{
			int nOffset = 0;

			byte[] byBuffer = new byte[head.Length];

			DBParser.memset(byBuffer, byBuffer.length);

			System.arraycopy(head.getBytes(), 0, byBuffer, nOffset, 6);
			nOffset += 6;

			System.arraycopy(strId.getBytes(), 0, byBuffer, nOffset, strId.getBytes().length);
			nOffset += 256;

			System.arraycopy(strHandler.getBytes(), 0, byBuffer, nOffset, strHandler.getBytes().length);
			nOffset += 65;

			System.arraycopy(DBParser.IntToByte(nParam), 0, byBuffer, nOffset, 4);
			nOffset += 4;

			System.arraycopy(DBParser.IntToByte(nEventType), 0, byBuffer, nOffset, 4);
			nOffset += 4;

			System.arraycopy(DBParser.IntToByte(nParam2), 0, byBuffer, nOffset, 4);
			nOffset += 4;

			return byBuffer;
		}
	}

	/************************************************************************************/

	class CmdSetPage
	{
		public String strPageName = "";					// 256byte

		/**
		 * Reads the page name from the first 256 bytes of the payload; a shorter payload makes
		 * arraycopy throw.
		 */
		public CmdSetPage(byte[] bytes)
		{
			int nOffset = 0;
			byte[] byTemp = new byte[256];

			DBParser.memset(byTemp, byTemp.length);
			System.arraycopy(bytes, nOffset, byTemp, 0, 256);
			strPageName = DBParser.ByteToString(byTemp);
			nOffset += 256;
		}
	}

	/************************************************************************************/

	class CmdSetValue
	{
		public String strWidgetId = "";					// 256byte
		public int nProperty;
		public int nIndex1;
		public int nIndex2;
		public int nValue;
		public String strValue= "";			// 가변길이

		/**
		 * Layout: widget id in bytes 0 to 255, then property, index1, index2 and value as 4-byte
		 * ints at 256, 260, 264 and 268, and the rest from 272 to the end as text. A payload
		 * shorter than 272 bytes makes a copy or the array size fail with an exception.
		 */
		public CmdSetValue(byte[] bytes)
		{
			int nOffset = 0;
			byte[] byTemp = new byte[256];

			DBParser.memset(byTemp, byTemp.length);
			System.arraycopy(bytes, nOffset, byTemp, 0, 256);
			strWidgetId = DBParser.ByteToString(byTemp);
			nOffset += 256;

			DBParser.memset(byTemp, byTemp.length);
			System.arraycopy(bytes, nOffset, byTemp, 0, 4);
			nProperty = DBParser.ByteToInt(byTemp);
			nOffset += 4;

			DBParser.memset(byTemp, byTemp.length);
			System.arraycopy(bytes, nOffset, byTemp, 0, 4);
			nIndex1 = DBParser.ByteToInt(byTemp);
			nOffset += 4;

			DBParser.memset(byTemp, byTemp.length);
			System.arraycopy(bytes, nOffset, byTemp, 0, 4);
			nIndex2 = DBParser.ByteToInt(byTemp);
			nOffset += 4;

			DBParser.memset(byTemp, byTemp.length);
			System.arraycopy(bytes, nOffset, byTemp, 0, 4);
			nValue = DBParser.ByteToInt(byTemp);
			nOffset += 4;

			// The text takes whatever remains, so a 300-byte payload yields a 28-byte value.
			byTemp = new byte[bytes.length - nOffset];		// 가변길이일 수 있기 때문에, bytes.length에서 왔던것만큼 빼준다.
			System.arraycopy(bytes, nOffset, byTemp, 0, byTemp.length);
			strValue = DBParser.ByteToString(byTemp);
			nOffset += bytes.length - nOffset;

			Util.Log(String.format("strWidgetId = [%s]", strWidgetId));
			Util.Log(String.format("Property = %d, index1 = %d, index2 = %d, value = %d", nProperty, nIndex1, nIndex2, nValue));
			Util.Log(String.format("strValue = [%s]", strValue));
		}
	}

	/************************************************************************************/

	class CmdSetContent
	{
		public String strWidgetId = "";						// 256byte
		public int nMode = 0;										// 4byte
		public String strPayload = "";						// 701byte

		/**
		 * Fixed 961-byte layout: widget id (256), mode (4) and payload text (701). The 701-byte
		 * buffer first holds the 256-byte id, and its tail stays zero from the memset.
		 */
		public CmdSetContent(byte[] bytes)
		{
			int nOffset = 0;
			byte[] byTemp = new byte[701];

			DBParser.memset(byTemp, byTemp.length);
			System.arraycopy(bytes, nOffset, byTemp, 0, 256);
			strWidgetId = DBParser.ByteToString(byTemp);
			nOffset += 256;

			DBParser.memset(byTemp, byTemp.length);
			System.arraycopy(bytes, nOffset, byTemp, 0, 4);
			nMode = DBParser.ByteToInt(byTemp);
			nOffset += 4;

			byTemp = new byte[701];
			DBParser.memset(byTemp, byTemp.length);
			System.arraycopy(bytes, nOffset, byTemp, 0, 701);
			strPayload = DBParser.ByteToString(byTemp);
			nOffset += 701;

			Util.Log(String.format("strWidgetId = [%s]", strWidgetId));
			Util.Log(String.format("nMode = %d, ", nMode));
		}
	}

	/************************************************************************************/

	class CmdSetHKey
	{
		public int nId = 0;						// 2byte
		public int nKeyValue = 0;				// 4byte
		public int nHasPress = 0;				// 4byte
		public int nHasRelease = 0;			// 4byte

		/**
		 * Reads 14 bytes: a 2-byte id followed by three 4-byte ints. The id goes into a zeroed
		 * 4-byte buffer, so its other two bytes are zero before conversion.
		 */
		public CmdSetHKey(byte[] bytes)
		{
			int nOffset = 0;
			byte[] byTemp = new byte[4];

			DBParser.memset(byTemp, byTemp.length);
			System.arraycopy(bytes, nOffset, byTemp, 0, 2);
			nId = DBParser.ByteToInt(byTemp);
			nOffset += 2;

			DBParser.memset(byTemp, byTemp.length);
			System.arraycopy(bytes, nOffset, byTemp, 0, 4);
			nKeyValue = DBParser.ByteToInt(byTemp);
			nOffset += 4;

			DBParser.memset(byTemp, byTemp.length);
			System.arraycopy(bytes, nOffset, byTemp, 0, 4);
			nHasPress = DBParser.ByteToInt(byTemp);
			nOffset += 4;

			DBParser.memset(byTemp, byTemp.length);
			System.arraycopy(bytes, nOffset, byTemp, 0, 4);
			nHasRelease = DBParser.ByteToInt(byTemp);
			nOffset += 4;

			Util.Log(String.format("Id : %d, nKeyValue : 0x%X, nHasPress : %d, nHasRelease : %d",
					nId, nKeyValue, nHasPress, nHasRelease));
		}

	}

	/************************************************************************************/

	class CmdActivateHKey
	{
		public int nId = 0;						// 2byte
		public int nKeyValue = 0;				// 4byte
		public int nKeyEvent = 0;					// 4byte

		/**
		 * Reads 10 bytes: a 2-byte id, then the key value and the key event; the dispatcher passes
		 * on only the value and the event.
		 */
		public CmdActivateHKey(byte[] bytes)
		{
			int nOffset = 0;
			byte[] byTemp = new byte[4];

			DBParser.memset(byTemp, byTemp.length);
			System.arraycopy(bytes, nOffset, byTemp, 0, 2);
			nId = DBParser.ByteToInt(byTemp);
			nOffset += 2;

			DBParser.memset(byTemp, byTemp.length);
			System.arraycopy(bytes, nOffset, byTemp, 0, 4);
			nKeyValue = DBParser.ByteToInt(byTemp);
			nOffset += 4;

			DBParser.memset(byTemp, byTemp.length);
			System.arraycopy(bytes, nOffset, byTemp, 0, 4);
			nKeyEvent = DBParser.ByteToInt(byTemp);
			nOffset += 4;

			Util.Log(String.format("Id : %d, nKeyValue : 0x%X, nKeyEvent : %d",
					nId, nKeyValue, nKeyEvent));
		}
	}

	/************************************************************************************/

	class CmdOpenKeyboard
	{
		public String strHeaderText = "";		// 65byte
		public String strDefaultText = "";		// 65byte
		public String strOkButtonText = "Ok";		// 65byte
		public String strCancelButtonText = "Cancel";		// 65byte
		public int nFlag = 0;										// 4byte

		/**
		 * Reads four 65-byte text fields and a 4-byte flag, 264 bytes in all; the dispatcher uses
		 * the header text, the default text and the flag.
		 */
		public CmdOpenKeyboard(byte[] bytes)
		{
			int nOffset = 0;
			byte[] byTemp = new byte[65];

			DBParser.memset(byTemp, byTemp.length);
			System.arraycopy(bytes, nOffset, byTemp, 0, 65);
			strHeaderText = DBParser.ByteToString(byTemp);
			nOffset += 65;

			DBParser.memset(byTemp, byTemp.length);
			System.arraycopy(bytes, nOffset, byTemp, 0, 65);
			strDefaultText = DBParser.ByteToString(byTemp);
			nOffset += 65;

			DBParser.memset(byTemp, byTemp.length);
			System.arraycopy(bytes, nOffset, byTemp, 0, 65);
			strOkButtonText = DBParser.ByteToString(byTemp);
			nOffset += 65;

			DBParser.memset(byTemp, byTemp.length);
			System.arraycopy(bytes, nOffset, byTemp, 0, 65);
			strCancelButtonText = DBParser.ByteToString(byTemp);
			nOffset += 65;

			DBParser.memset(byTemp, byTemp.length);
			System.arraycopy(bytes, nOffset, byTemp, 0, 4);
			nFlag = DBParser.ByteToInt(byTemp);
			nOffset += 4;

			Util.Log(String.format("Header Text       : [%s]", strHeaderText));
			Util.Log(String.format("Default Text      : [%s]", strDefaultText));
			Util.Log(String.format("OkButton Text     : [%s]", strOkButtonText));
			Util.Log(String.format("CancelButton Text : [%s]", strCancelButtonText));
			Util.Log(String.format("Flag              : [%d]", nFlag));
		}
	}

	/************************************************************************************/

	class CmdNotification
	{
		public String strHead = "";		// 65byte
		public String strNote = "";		// 65byte
		public String strBtnName = "";		// 65byte
		public int nFlag = 0;										// 4byte

		/**
		 * Reads three 65-byte text fields and a 4-byte flag, 199 bytes in all.
		 */
		public CmdNotification(byte[] bytes)
		{
			int nOffset = 0;
			byte[] byTemp = new byte[65];

			DBParser.memset(byTemp, byTemp.length);
			System.arraycopy(bytes, nOffset, byTemp, 0, 65);
			strHead = DBParser.ByteToString(byTemp);
			nOffset += 65;

			DBParser.memset(byTemp, byTemp.length);
			System.arraycopy(bytes, nOffset, byTemp, 0, 65);
			strNote = DBParser.ByteToString(byTemp);
			nOffset += 65;

			DBParser.memset(byTemp, byTemp.length);
			System.arraycopy(bytes, nOffset, byTemp, 0, 65);
			strBtnName = DBParser.ByteToString(byTemp);
			nOffset += 65;

			DBParser.memset(byTemp, byTemp.length);
			System.arraycopy(bytes, nOffset, byTemp, 0, 4);
			nFlag = DBParser.ByteToInt(byTemp);
			nOffset += 4;

			Util.Log(String.format("strHead = [%s]", strHead));
			Util.Log(String.format("strNote = [%s], strBtnName = [%s]", strNote, strBtnName));
			Util.Log(String.format("nFlag = %d", nFlag));
		}
	}

	/************************************************************************************/

	class TCLComm
	{
		private final static Logger log = new Logger("TCLComm", Logger.Levels.ERROR);
		private TCLMainModule m_pMain = null;
		/**
		 * Port for the direct connection; it is also passed to the off-site wrapper on every send.
		 */
		private int m_nCommPort = 51530;

		private Socket m_hSocket = null;
		private InputStream m_inputStream = null;
		private OutputStream m_outputStream = null;
		private Thread m_Thread = null;
		/**
		 * Checked at the top of each receive pass, on receive errors and by the reconnect loop.
		 * ThreadStop sets it and StartThread clears it again.
		 */
		private boolean m_bIsThreadStop = false;

		/**
		 * Turns the server's seed into randomPool during the handshake.
		 */
		private RandomPool m_rp = null;

		// 초기접속후 자신의 mac주소, seedcode를 보낸 다음, 서버의 정상인증을 받고나서 패킷을 주고받을 때 사용하는 변수
		// 0부터 255까지의 random값을 작성해 놓은 것.
		private byte[] randomPool = null;

		// 실제 인증조건이 갖추어졌을 때 이 값을 true로 바꿔 줄 것.
		private boolean bAuthorized = false;

		// 이 이후부터 내부에서 쓰이는 메세지(패킷)은 random값을 이용해서 XOR를 해 줘야 한다.
		private boolean bLaunched = false;

		/**
		 * Release number reduced to major.minor, so "7.1.1" becomes 7.1. It stays 0 if parsing
		 * fails, which sends messages on the caller's thread.
		 */
		private double myAndroidVersion = 0;


		/**
		 * Notified after each SendCmdMessage with the command and whether the write succeeded, on
		 * whichever thread did the send.
		 */
		private ArrayList<SendListener> mSendListener = new ArrayList<SendListener>();
		/**
		 * While true, a new current background image is only recorded in displayImgPath and not
		 * applied.
		 */
		public boolean isHidden = false;
		/**
		 * Last path from a current-background command; null when the path fell outside its image
		 * folder.
		 */
		public String displayImgPath;

		/**
		 * The field initializers create the Handler and the idle reconnect thread before this body
		 * runs. Handler's no-argument constructor binds to the calling thread's Looper, so the
		 * object must be built on a thread that has one.
		 */
		public TCLComm(TCLMainModule module)
		{
			m_pMain = module;
			m_rp = new RandomPool();

			try
			{
				String ver = Build.VERSION.RELEASE;
				log.print("Android Build.VERSION.RELEASE = [" + ver + "]");
				String[] splitVerStr = ver.split("[.]");
				String verStr = ver;
				// Only versions with three or more parts are trimmed; "10" parses as 10.0 and
				// "8.0" stays 8.0.
				if (splitVerStr.length > 2)
				{
					verStr = splitVerStr[0]+"."+splitVerStr[1];
				}
				myAndroidVersion = Double.parseDouble(verStr);
			}
			catch (Exception e)
			{
				log.print("parseDouble(Build.VERSION.RELEASE) Error :" + e.getMessage());
			}
		}

		public boolean addSendListener(SendListener listener)
		{
			return mSendListener.add(listener);
		}

		public boolean removeSendListener(SendListener listener)
		{
			return mSendListener.remove(listener);
		}

		public void clearSendListener(SendListener listener)
		{
			mSendListener.clear();
		}

		/**
		 * Shutdown order: raise the stop flag, close the socket, then drop the connectivity
		 * receiver. Unregistering a receiver that was never registered throws
		 * IllegalArgumentException, which is caught here.
		 */
		public void finalize2()
		{
			log.print("TCLComm::finalize2()");

			ThreadStop();

			closeTCP();

			try
			{
				TCApp.getInstance().unregisterReceiver(mConnectivityBroadcastReceiver);
			}
			catch (IllegalArgumentException e)
			{
				log.print("Receiver not registered.");
			}
		}

		/**
		 * Sets the stop flag and interrupts the receive thread without waiting for it. A blocked
		 * socket read does not end on interrupt, so the loop sees the flag after the read fails or
		 * its 1-second timeout passes.
		 */
		private void ThreadStop()
		{
			try
			{
				m_bIsThreadStop = true;

				if (m_Thread != null && m_Thread.isAlive())
				{
					log.print("TCLComm::m_Thread.join()");
					m_Thread.interrupt();
					log.print("TCLComm::m_Thread.join() - end");
				}
			}
			catch (Exception e)
			{
				log.print("TCLComm::ThreadStop() Error :" + e.getMessage());
			}
		}

		/**
		 * Stops any previous receive thread first, then clears the flag and starts a fresh thread
		 * running onRecvData.
		 */
		public void StartThread()
		{
			log.print("TCLComm::StartThread()");

			ThreadStop();

			m_bIsThreadStop = false;

			m_Thread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					onRecvData();
				}
			});

			m_Thread.start();
		}

		/**
		 * Connects to the two-way server on the fixed port, or to the off-site address and port,
		 * with a 5-second connect timeout, then starts the receive thread. Any failure is logged
		 * and rethrown so connectBackOff can retry.
		 */
		public void openTCP() throws Exception
		{
			log.print("TCLComm::openTCP()");

			try
			{
				InetSocketAddress inetSocketAddress = null;
				if (!m_pMain.bIsOffSite)
				{
					log.print("TCLComm::openTCP()");
					inetSocketAddress = new InetSocketAddress(m_pMain.tway_server_ip, m_nCommPort);
				}
				else
				{
					inetSocketAddress = new InetSocketAddress(m_pMain.strOffSiteIP, m_pMain.nOffSitePort);
				}

				m_hSocket = new Socket();
				m_hSocket.connect(inetSocketAddress, 5000);
				// onRecvData sends a heartbeat after MAX_WAIT_COUNT (7) read timeouts in a row: one every 7 idle seconds.
				m_hSocket.setSoTimeout(1000);

				if (m_hSocket.isConnected())
				{
					m_inputStream = m_hSocket.getInputStream();
					m_outputStream = m_hSocket.getOutputStream();
				}

				StartThread();
			}
			catch (Exception e)
			{
				log.print("Error : "+e);
				throw e;
			}
		}

		/**
		 * Closes the streams and the socket only when the socket reports connected. The
		 * authorization and launch flags are reset in the same branch, so the next connection's
		 * handshake goes out unmasked. Errors are logged, not thrown, so callers can close
		 * unconditionally.
		 */
		public void closeTCP()
		{
			log.print("TCLComm::closeTCP()");

			try
			{
				if (m_hSocket == null)
				{
					return;
				}

				log.print("isConnected() = " + m_hSocket.isConnected());

				if (m_hSocket.isConnected())
				{
					if (m_inputStream != null)
					{
						m_inputStream.close();
						m_inputStream = null;
					}

					if (m_outputStream != null)
					{
						m_outputStream.close();
						m_outputStream = null;
					}

					m_hSocket.close();
					m_hSocket = null;

					bAuthorized = false;
					bLaunched = false;
				}
			}
			catch(Exception e)
			{
				log.print("Error : " + e);
			}
		}

		/**
		 * Reports the socket's own connected state, which stays true after the peer closes; the
		 * read loop detects end of stream instead.
		 */
		public boolean isConnected()
		{
			if (m_hSocket == null)
				return false;

			return m_hSocket.isConnected();
		}

		/**
		 * Masks and writes one packet. Until bAuthorized is set, the bytes go out as built.
		 * Masking changes the caller's array in place.
		 */
		public void sendData(byte[] byBuffer) throws Exception
		{
			try
			{
				if (isConnected() == false)
				{
					throw new Exception("Socket is not Connected!!!!");
				}

				// parsingData sends the launch packet right after setting bAuthorized, so that
				// packet is masked from byte 14 and its 6-byte header and 8-byte MAC slot stay
				// readable. Every later packet is masked from byte 6, leaving only the header
				// plain; for example, byte 10 of a message is XORed with randomPool[4].
				if(bAuthorized)
				{
					if (bLaunched)
					{
						for (int i = 6; i < byBuffer.length; i++)
						{
							byBuffer[i] = (byte) (byBuffer[i] ^ randomPool[i - 6]);
						}
					}
					else
					{
						for (int i = 14; i < byBuffer.length; i++)
						{
							byBuffer[i] = (byte) (byBuffer[i] ^ randomPool[i - 14]);
						}
					}
				}

				// Off-site, COffSite wraps the already masked bytes before they are written.
				if (m_pMain.bIsOffSite)
				{
					m_outputStream.write(COffSite.SetOffSiteData("127.0.0.1", m_nCommPort, byBuffer, byBuffer.length));
				}
				else
				{
					m_outputStream.write(byBuffer);
				}
				m_outputStream.flush();

				// Set only after a successful write, so a failed launch leaves the next send
				// masked from byte 14 again.
				if(bAuthorized && !bLaunched)
				{
					bLaunched = true;
				}
			}
			catch(Exception e)
			{
				log.print("sendData() Error :" +e);
				throw e;
			}
		}

		/**
		 * Receive loop run by the thread from StartThread. Each pass reads a 6-byte header, then
		 * exactly Length-6 payload bytes, skipping off-site framing headers on the way, unmasks
		 * the payload once authorized and dispatches it. The loop ends on a stop request, on end
		 * of stream, or on any other error after recovery has been started.
		 */
		public void onRecvData()
		{
			log.print("TCLComm::onRecvData()");

			CmdHeader ph = null;
			int nRecvLen = 0;
			byte[] byBuffer = null;
			int nTimeoutCount = 0;
			// Bytes still expected in the current off-site chunk; only consulted for off-site
			// connections.
			int nOffSiteLeft = 0;
			
			final int MAX_WAIT_COUNT = 7;

			while (true)
			{
				try
				{
					if (m_bIsThreadStop)
					{
						log.print("@@@ m_bIsThreadStop == true");

						break;
					}

					try
					{
						// Both modes start by reading up to 6 bytes. Off-site, these may be the
						// start of a framing header rather than a packet header.
						if (m_pMain.bIsOffSite)
						{
							byBuffer = new byte[6];
							Util.memset(byBuffer, byBuffer.length);
							nRecvLen = m_inputStream.read(byBuffer, 0, byBuffer.length);
						}
						else
						{
							byBuffer = new byte[6];
							Util.memset(byBuffer, byBuffer.length);

							nRecvLen = m_inputStream.read(byBuffer, 0, byBuffer.length);
						}
					}
					catch (SocketTimeoutException e)
					{
						/* 연속으로 Timeout난 횟수가 MAX_WAIT_COUNT회에 도달하면 heartbeat패킷을 전송 */
						nTimeoutCount++;
						if (nTimeoutCount >= MAX_WAIT_COUNT)
						{
							nTimeoutCount = 0;
							try
							{
								// A failed heartbeat is only printed; the loop keeps reading, so a
								// broken socket shows up on a later read.
								SendCmdHeartbeat();
							}
							catch (Exception e1)
							{
								e1.printStackTrace();
							}
						}
						continue;
					}

					// Any received data resets the idle count.
					nTimeoutCount = 0;

					if (nRecvLen == 0)
					{
						log.print("nRecvLen == 0");
						continue;
					}
					else if (nRecvLen == -1)
					{
						if (m_pMain.bIsOffSite)
						{
							log.print("1. nRecvLen == -1");
						}
						else
						{
							log.print("2. nRecvLen == -1");
						}
						// End of stream means the peer closed the connection: an error page is
						// shown and the loop ends without starting a reconnect.
						m_pMain.ShowNoti1Page("Unable to connect to two-way device.", "Error", "Ok", false);
						break;
					}
					else
					{
						// A short read is completed to the full 6 bytes. DataInputStream adds no
						// buffering, so wrapping the stream anew each time loses no data.
						new java.io.DataInputStream(m_inputStream).readFully(byBuffer, nRecvLen, byBuffer.length - nRecvLen);
						// 오프사이트 접속에서 byBuffer의 첫번째 값이 0xD3, 두번째 값이 0xE2일 경우, offsite header를 건너뛴다.
						if (m_pMain.bIsOffSite && byBuffer[0] == (byte) 0xD3 && byBuffer[1] == (byte) 0xE2)
						{
							// The 6 bytes read so far begin an off-site header. The rest of it is
							// read, and the chunk length comes from bytes 12 and 13 of the whole
							// header, low byte first, so 0x20 then 0x01 give 288. Then the real
							// 6-byte packet header is read.
							byBuffer = new byte[COffSite.OFF_SITE_HEADER_LEN - 6];
							Util.memset(byBuffer, byBuffer.length);
							new java.io.DataInputStream(m_inputStream).readFully(byBuffer);
							// The header's last two bytes give its chunk's data length.
							nOffSiteLeft = (byBuffer[6] & 0xFF) | (byBuffer[7] & 0xFF) << 8;

							byBuffer = new byte[6];
							Util.memset(byBuffer, byBuffer.length);
							new java.io.DataInputStream(m_inputStream).readFully(byBuffer);
						}
						// The 6 header bytes count against the chunk, so a 288-byte chunk leaves
						// 282 for the payload.
						nOffSiteLeft -= 6;

						ph = new CmdHeader(byBuffer);
						// A header without the marker is dropped, and the loop reads the next 6
						// bytes.
						if (ph.Header != (short) 0xA55A)
						{
							log.print(String.format("1 Header = 0x%04X", ph.Header));
							continue;
						}

						// Length includes the header, so a 339-byte message leaves 333 to read. A
						// Length below 6 gives a negative size, and the exception that follows
						// takes the error path below.
						int nRemainSize = ph.Length - 6;

						log.print("@@@---받을길이 = " + nRemainSize);

						byte[] byProcessBuffer = new byte[nRemainSize];
						DBParser.memset(byProcessBuffer, byProcessBuffer.length);

						int offset = 0;
						int readSize = 0;
						
						// Reads until the payload is complete; off-site, each read is capped at
						// what remains in the chunk. For 333 bytes with 282 left, it reads 282,
						// skips the next framing header, then reads the last 51 from the new
						// chunk.
						while(nRemainSize > 0)
						{
							// Off-site, a chunk used up before the packet ends is followed by the
							// next off-site header, which is skipped here and not read as data.
							if (m_pMain.bIsOffSite && nOffSiteLeft <= 0)
							{
								byte[] byOffSite = new byte[COffSite.OFF_SITE_HEADER_LEN];
								new java.io.DataInputStream(m_inputStream).readFully(byOffSite);
								// A full framing header carries its chunk length in bytes 12 and
								// 13, low byte first.
								nOffSiteLeft = (byOffSite[12] & 0xFF) | (byOffSite[13] & 0xFF) << 8;
							}
							readSize = m_inputStream.read(byProcessBuffer, offset, m_pMain.bIsOffSite ? Math.min(nRemainSize, nOffSiteLeft) : nRemainSize);
							// End of stream in mid-packet becomes an IOException, so the error
							// path starts recovery.
							if (readSize == -1)
							{
								throw new IOException("Connection closed while reading packet");
							}
							offset += readSize;
							nRemainSize -= readSize;
							nOffSiteLeft -= readSize;
						}

						if (ph.Header != (short) 0xA55A)
						{
							log.print(String.format("2 Header = 0x%04X", ph.Header));
							continue;
						}

						// The payload is read before the command is checked, so an unknown command
						// is skipped without leaving its bytes in the stream.
						Rui.RUI_CMD type = Rui.RUI_CMD.convert1(ph.Cmd);

						if (type == null) {
							log.print("Cmd = " + ph.Cmd);
							continue;
						} else {
							log.print("RUI_CMD = " + ph.Cmd);
						}


						// Payload byte i is XORed with randomPool[i], mirroring the outgoing
						// masking that starts right after the header.
						if(bAuthorized)
						{
							for (int i = 0; i < byProcessBuffer.length; i++) {
								byProcessBuffer[i] = (byte) (byProcessBuffer[i] ^ randomPool[i]);
							}
						}


						// Dispatch runs on this receive thread, so a slow handler delays reading,
						// and an exception from it takes the error path and reconnects.
						parsingData(type, byProcessBuffer);
					}
				}
				catch (SocketTimeoutException e)
				{
					// 패킷을 읽는 도중의 Timeout은 한 번의 Timeout으로 센다.
					nTimeoutCount = 1;
				}
				catch(Exception e)
				{
					e.printStackTrace();
					log.print("onRecvData() Error :" + e);

					// Shutdown closes the socket, which makes the read fail; breaking here keeps a
					// stop from starting a reconnect.
					if (m_bIsThreadStop) {
						break;
					}

					// The error notice is posted 1 second later and is cancelled if connectBackOff
					// reconnects first. Removing earlier copies keeps only one pending.
					mHandler.removeMessages(HANDLE_MESSAGE_NETWORK_CONNECTION_TIMEOUT);
					mHandler.sendEmptyMessageDelayed(HANDLE_MESSAGE_NETWORK_CONNECTION_TIMEOUT, 1000);
					ConnectivityManager conMan = (ConnectivityManager) TCApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo netInfo = conMan.getActiveNetworkInfo();
					// With no active network, the reconnect waits for the connectivity receiver.
					// Otherwise the reconnect thread is started, or, if it is already running,
					// interrupted to cut its sleep short and retry at once with the shortest
					// delay.
					if (netInfo == null) {
						log.print("Network unactivated.");
						IntentFilter intentFilter = new IntentFilter();
						intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
						TCApp.getInstance().registerReceiver(mConnectivityBroadcastReceiver, intentFilter);
					} else {
						log.print("Network activated.");
						if (mBackOffThread.isAlive()) {
							log.print("Network activated. Thread is alive.");
							mBackOffThread.interrupt();
						} else {
							log.print("Network activated. Thread is not alive.");
							mBackOffThread = newBackOffThread();
							mBackOffThread.start();
						}
					}

					break;
				}
			}
			// Runs after every exit from the loop, so a stopped, closed or failed connection
			// releases its socket.
			closeTCP();

			log.print("TCLComm::onRecvData() - end");
		}
		
		/**
		 * Builds the command object from the unmasked payload and acts on it. Dummy, heartbeat,
		 * message and any unlisted command are ignored, and handshake states other than 0 and 1 do
		 * nothing.
		 */
		private void parsingData(Rui.RUI_CMD type, byte[] data) throws Exception
		{
			log.print("### CMD_Type : "+type+" --------------------###");

			switch (type)
			{
				case CMD_Dummy:
				case CMD_Heartbeat:
				case CMD_Message:
				default:
				{
					break;
				}
				case CMD_Handshake:
				{
					CmdHandShake cmdHandShake = new CmdHandShake(data);

					// State 0 carries the server's seed, and the client answers with its own ack
					// in state 1.
					if(cmdHandShake.state == 0)
					{
						SendCmdHandShake(cmdHandShake);
					}
					else if(cmdHandShake.state == 1)
					{
						// Authorization is granted only when the server's ack equals randomPool[1]
						// read as 0 to 255; a pool byte of -3 must be acked as 253. The launch
						// packet follows either way, and without authorization it and every later
						// packet travel unmasked.
						if(cmdHandShake.ackNumber == ((randomPool[1] + 256) % 256)) 		// byte값을 0~255 범위로 바꿔서 비교한다.
						{
							log.print("The ackNumber from the server should match the second number in our pool.");
							bAuthorized = true;
						}
						SendCmdLaunch();
					}
					break;
				}
				case CMD_SetPage:
				{
					CmdSetPage cmdSetPage = new CmdSetPage(data);

					log.print(String.format("PageName = [%s]", cmdSetPage.strPageName));

					m_pMain.ShowPage(cmdSetPage.strPageName);		// page전환
					break;
				}
				case CMD_SetValue:
				{
					CmdSetValue cmdSetValue = new CmdSetValue(data);

					// Properties 100 to 103 carry a background image location. Other values are
					// matched against the kiosk properties and are otherwise passed on as a widget
					// update.
					if(cmdSetValue.nProperty >= 100 && cmdSetValue.nProperty <= 103)
					{
						String strValue = cmdSetValue.strValue;
						String strNewValue = null;
						String strExternalPath = StorageHelper.getInternalDataDir() + "/" + m_pMain.mApp.getTCCore().m_szMultiPath;

						log.print("CMD_SetValue MainBG Prop ="+cmdSetValue.nProperty+", org url=" + strValue);
						// Web URLs are kept as given. A value containing "C:" has its first two
						// characters removed and is looked up under customImg in the folder named
						// by the first segment of the module's data file path; any other value is
						// looked up under .TCLImages. resolveInside yields null for names that
						// would leave the folder.
						if (!strValue.contains("http://") && !strValue.contains("https://"))
						{
							if(strValue.contains("C:"))
							{
								strValue = strValue.substring(2);
								try
								{
									strNewValue = resolveInside(strExternalPath + ".data/TwoWay/" + m_pMain.tway_data_file.split("\\/")[0] + "/customImg/", strValue);
								}
								catch (Exception e)
								{
									e.printStackTrace();

									strNewValue = null;
								}
							}
							else
							{
								strNewValue = resolveInside(strExternalPath + ".TCLImages/", strValue);
							}
						}
						else
						{
							strNewValue = strValue;
						}
						log.print("CMD_SetValue MainBG Prop =" + cmdSetValue.nProperty+", new url=" + strNewValue);

						// Only the current image is applied at once, and only while the module is
						// not hidden; its path is always kept for getTCLImagePath.
						if (Rui.RUI_SET_PROPERTIES.convert1(cmdSetValue.nProperty) == Rui.RUI_SET_PROPERTIES.PIMAGE_MAIN_BGIMG_CURRENT)
						{
							log.print("CMD_SetValue PIMAGE_MAIN_BGIMG_CURRENT");
							displayImgPath = strNewValue;
							if(!isHidden)
							{
								m_pMain.mApp.getTCCore().setTclCurrentMainBackground(strNewValue, false);
							}
						}
						else if (Rui.RUI_SET_PROPERTIES.convert1(cmdSetValue.nProperty) == Rui.RUI_SET_PROPERTIES.PIMAGE_MAIN_BGIMG_DISPLAYED)
						{
							log.print("CMD_SetValue PIMAGE_MAIN_BGIMG_DISPLAYED");
						}
						else if (Rui.RUI_SET_PROPERTIES.convert1(cmdSetValue.nProperty) == Rui.RUI_SET_PROPERTIES.PIMAGE_MAIN_BGIMG_DEFAULT)
						{
							log.print("CMD_SetValue PIMAGE_MAIN_BGIMG_DEFAULT");
							m_pMain.mApp.getTCCore().setTclDefaultMainBackground(strNewValue);
						}
						else if (Rui.RUI_SET_PROPERTIES.convert1(cmdSetValue.nProperty) == Rui.RUI_SET_PROPERTIES.PIMAGE_MAIN_BGIMG_QUEUED)
						{
							log.print("CMD_SetValue PIMAGE_MAIN_BGIMG_QUEUED");
							m_pMain.mApp.getTCCore().setTclQueueMainBackground(strNewValue);
						}
					}
					else if (Rui.RUI_SET_PROPERTIES.convert1(cmdSetValue.nProperty) == Rui.RUI_SET_PROPERTIES.KIOSK_BGIMG_BLUR)
					{
						log.print("CMD_SetValue KIOSK_BGIMG_BLUR status : " + cmdSetValue.nValue);

						// Kiosk properties take effect only in kiosk mode; elsewhere the command
						// is dropped.
						if(!KioskHelper.getInstance().isKiosk())
						{
							break;
						}

						// 0 turns the background effect off and any other value turns it on.
						if (cmdSetValue.nValue == 0)
							TCApp.getMainActivity().setBackground(false);
						else
							TCApp.getMainActivity().setBackground(true);
					}
					else if (Rui.RUI_SET_PROPERTIES.convert1(cmdSetValue.nProperty) == Rui.RUI_SET_PROPERTIES.KIOSK_NOWPLAY_TEXT)
					{
						log.print("CMD_SetValue KIOSK_NOWPLAY_TEXT text : " + cmdSetValue.strValue);

						if(!KioskHelper.getInstance().isKiosk())
						{
							break;
						}

						TitleBar tb = TCApp.getTitleBar();
						if (tb != null)
							tb.setNowPlaying(cmdSetValue.strValue, true);
					}
					else if (Rui.RUI_SET_PROPERTIES.convert1(cmdSetValue.nProperty) == Rui.RUI_SET_PROPERTIES.KIOSK_CORE_AREA_COLOR)
					{
						log.print("CMD_SetValue KIOSK_CORE_AREA_COLOR value : " + cmdSetValue.strValue);

						if(!KioskHelper.getInstance().isKiosk())
						{
							break;
						}

						// Expects four space-separated fields: flash color, color, flash time and
						// duration. Four fields ending in "500 3000" give a flash time of 500 and
						// a duration of 3000. Extra fields are ignored, and a bad number is only
						// logged.
						String[] values = cmdSetValue.strValue.split(" ");
						if (values.length < 4)
						{
							log.print("CMD_SetValue KIOSK_CORE_AREA_COLOR split error. length : " + values.length);
						}
						else
						{
							try
							{
								int colorFlash = KioskHelper.getInstance().parseColor(values[0]);
								int color = KioskHelper.getInstance().parseColor(values[1]);
								int flashTime = Integer.parseInt(values[2]);
								int duration = Integer.parseInt(values[3]);

								KioskHelper.getInstance().startColorFlash(colorFlash, color, flashTime, duration);
							}
							catch (NumberFormatException e)
							{
								log.print("CMD_SetValue KIOSK_CORE_AREA_COLOR number format error.");
								e.printStackTrace();
							}
						}
					}
					else
					{
						// Every property not handled above goes to the module as a widget update.
						m_pMain.SetWidgetValue(cmdSetValue);
					}
					break;
				}
				case CMD_SetContent:
				{
					CmdSetContent cmdSetContent = new CmdSetContent(data);

					m_pMain.AddListData(cmdSetContent);
					break;
				}
				case CMD_SetHKey:
				{
					CmdSetHKey cmdSetHKey = new CmdSetHKey(data);

					m_pMain.SetHardKey(cmdSetHKey);
					break;
				}
				case CMD_ActivateHKey:
				{
					CmdActivateHKey cmdActivateHKey = new CmdActivateHKey(data);

					// Sets m_bHBtnSimul to 1 before replaying the key; CMD_CloseModule sets the
					// same flag before quitting.
					m_pMain.m_bHBtnSimul = 1;
					m_pMain.onTouchHardKey(cmdActivateHKey.nKeyValue, cmdActivateHKey.nKeyEvent);		// key동작을 실행시킨다.
					break;
				}
				case CMD_OpenKeyboard:
				{
					CmdOpenKeyboard cmdOpenKeyboard = new CmdOpenKeyboard(data);

					// Flag to keyboard type: 1 gives 0, 2 gives 2, and 0 or any other value gives
					// 1.
					int nKeyBoardType = 1;
					if (cmdOpenKeyboard.nFlag != 0) {
						if (cmdOpenKeyboard.nFlag == 1) {
							nKeyBoardType = 0;
						} else if (cmdOpenKeyboard.nFlag == 2) {
							nKeyBoardType = 2;
						}
					}
					m_pMain.ShowKeyboardPage(cmdOpenKeyboard.strHeaderText, cmdOpenKeyboard.strDefaultText, nKeyBoardType);

					break;
				}
				case CMD_CloseModule:
				{
					log.print("CMD_CloseModule - S");
					m_pMain.m_bHBtnSimul = 1;
					m_pMain.quit();
					log.print("CMD_CloseModule - E");
					break;
				}
				case CMD_Notification:
				{
					CmdNotification cmdNotification = new CmdNotification(data);
					m_pMain.ShowNoti1Page(cmdNotification.strNote, cmdNotification.strHead, cmdNotification.strBtnName, false);
					break;
				}
			}
		}

		/**
		 * Accepts name only if its canonical path lies strictly inside the canonical base folder.
		 * "bg.png" returns base + "bg.png", while "../x.png" or a name that resolves to the folder
		 * itself returns null. Appending the separator keeps a sibling folder such as "customImg2"
		 * from matching "customImg". The result is base + name as given, not the canonical path.
		 */
		private static String resolveInside(String base, String name)
		{
			try
			{
				File baseDir = new File(base).getCanonicalFile();
				File target = new File(baseDir, name).getCanonicalFile();
				if (target.getPath().startsWith(baseDir.getPath() + File.separator))
				{
					return base + name;
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			log.print("Image path outside of image folder : " + name);
			return null;
		}

		public void setTCLMainHidden(boolean isHidden){
			this.isHidden = isHidden;
		}

		public String getTCLImagePath(){
			return this.displayImgPath;
		}

		/**
		 * Opens the handshake after connecting by sending state 0 with the MAC text stripped of
		 * colons; it is sent before any authorization, so it goes out unmasked.
		 */
		public void SendCmdHandShake() throws Exception
		{
			log.print("TCLComm::SendCmdHandShake()");

			try
			{
				CmdHandShake cmdHandShake = new CmdHandShake();

				cmdHandShake.strMac = DBParser.getMACID(m_pMain.mCore.m_bMyAddress).replace(":", "");
				cmdHandShake.state = 0;			/* 그냥 초기값을 쓴다. */
				DBParser.memset(cmdHandShake.seed, cmdHandShake.seed.length);

				byte[] byBuffer = cmdHandShake.getBytes();
				sendData(byBuffer);
			}
			catch(Exception e)
			{
				log.print("SendCmdHandShake() Error :" + e);
				throw e;
			}
			finally
			{
				log.print("TCLComm::SendCmdHandShake() - end");
			}
		}

		/**
		 * Answers the server's state-0 handshake. It builds randomPool from the received seed,
		 * puts randomPool[0], read as 0 to 255, into ackNumber, sets state 1 and clears the seed
		 * before sending. randomPool is replaced here, so later masking uses the pool from the
		 * latest handshake.
		 */
		public void SendCmdHandShake(CmdHandShake handshake) throws Exception
		{
			log.print("TCLComm::SendCmdHandShake(cmd)");

			try
			{
				randomPool = m_rp.getRandomPool(handshake.seed);

				for(int i=0;i<10;i++)
				{
					log.print(String.format("randomPool[%d] : 0x%02X, %d, %d", i, randomPool[i], randomPool[i], (randomPool[i] + 256) % 256));
				}

				handshake.ackNumber = (randomPool[0] + 256) % 256;
				handshake.state = 1;
				DBParser.memset(handshake.seed, handshake.seed.length);

				byte[] byBuffer = handshake.getBytes();
				sendData(byBuffer);
			}
			catch(Exception e)
			{
				log.print("TCLComm::SendCmdHandShake(cmd) Error :" + e);
				throw e;
			}
			finally
			{
				log.print("TCLComm::SendCmdHandShake(cmd) - end");
			}
		}

		/**
		 * Fills the launch packet from the module's two-way settings. Port, zone and user-data
		 * length must be decimal integers, or NumberFormatException is logged and rethrown.
		 */
		public void SendCmdLaunch() throws Exception
		{
			log.print("TCLComm::SendCmdLaunch()");

			try
			{
				CmdLaunch cmdLaunch = new CmdLaunch();

				System.arraycopy(m_pMain.mCore.m_bMyAddress, 0, cmdLaunch.byMac, 0, 6);		// 앞의 6byte만 byMac으로 카피한다.
				cmdLaunch.strDeviceIp = m_pMain.tway_device_ip;
				cmdLaunch.nDevicePort = Integer.parseInt(m_pMain.tway_device_port);
				cmdLaunch.nZoneNum = Integer.parseInt(m_pMain.tway_zone_num);
				cmdLaunch.strDeviceName = m_pMain.tway_device_name;
				// The hex round trip returns the same number for non-negative values: 40 becomes
				// "28" and parses back to 40.
				cmdLaunch.nUserDataLen = Integer.parseInt(Integer.toHexString(Integer.valueOf(m_pMain.tway_param_len)), 16);
				cmdLaunch.strUserData = m_pMain.tway_param;
				cmdLaunch.strTCLfileName = m_pMain.tway_module_tcl;
				cmdLaunch.strReserved = m_pMain.tway_device;
				cmdLaunch.strRoomName = m_pMain.tway_room_name;
				cmdLaunch.strDataFile = m_pMain.tway_data_file;

				byte[] byBuffer = cmdLaunch.getBytes();
				sendData(byBuffer);
			}
			catch(Exception e)
			{
				log.print("SendCmdLaunch() Error :" + e);
				throw e;
			}
			finally
			{
				log.print("TCLComm::SendCmdLaunch() - end");
			}
		}

		/**
		 * A bare 6-byte header; once launched, masking starts at byte 6, so none of it changes.
		 */
		public void SendCmdHeartbeat() throws Exception
		{
			log.print("TCLComm::SendCmdHeartbeat()");

			try
			{
				CmdHeader cmdHeader = new CmdHeader();

				cmdHeader.Cmd = (short) Rui.RUI_CMD.CMD_Heartbeat.ordinal();

				sendData(cmdHeader.getBytes());
			}
			catch(Exception e)
			{
				log.print("SendCmdHeartbeat() Error :" + e);
				throw e;
			}
			finally
			{
				log.print("TCLComm::SendCmdHeartbeat() - end");
			}
		}


		/**
		 * On Android 7.0 or later, the write runs on a new thread and this call waits for it, so
		 * errors reach the listeners only and are not thrown. Older versions write on the caller's
		 * thread, notify the listeners and rethrow failures.
		 */
		public void SendCmdMessage(final CmdMessage pCmd) throws Exception
		{
			log.print("TCLComm::SendCmdMessage()");

			if (myAndroidVersion >= 7.0)
			{
				final TCLComm pThis = this;

				Thread t = new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						boolean bSuccess = false;
						try
						{
							pThis.sendData(pCmd.getBytes());
							bSuccess = true;
						}
						catch (Exception e)
						{
							log.print("SendCmdMessage() Error :" + e);
						}
						finally
						{
							log.print("TCLComm::SendCmdMessage() - thread end");

							for (int i=0; i<mSendListener.size(); i++)
							{
								mSendListener.get(i).onResult(pCmd.head.Cmd, bSuccess);
							}
						}
					}
				});
				t.start();
				// join blocks until the send thread ends, so the listeners have been notified
				// before this method returns.
				t.join();

				try
				{
					t.join();
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}

				log.print("TCLComm::SendCmdMessage() - end");

				return;
			}

			boolean bSuccess = false;
			try
			{
				sendData(pCmd.getBytes());
				bSuccess = true;
			}
			catch (Exception e)
			{
				log.print("SendCmdMessage() Error :" + e);

				throw e;
			}
			finally
			{
				for (int i=0; i<mSendListener.size(); i++)
				{
					mSendListener.get(i).onResult(pCmd.head.Cmd, bSuccess);
				}

				log.print("TCLComm::SendCmdMessage() - end");
			}
		}

		/**
		 * cmd is the packet's Cmd field, and success is true only when the write completed without
		 * an exception.
		 */
		public interface SendListener
		{
			void onResult(int cmd, boolean success);
		}

		/**
		 * Carries the delayed connection-timeout notice back to the thread that built this object.
		 */
		private Handler mHandler = new MyHandler(this);

		private static final int HANDLE_MESSAGE_NETWORK_CONNECTION_TIMEOUT = 1000;

		/**
		 * Holds TCLComm weakly so that a pending delayed message does not keep a discarded
		 * instance alive; messages that arrive after it is collected are dropped.
		 */
		private static class MyHandler extends Handler
		{
			private final WeakReference<TCLComm> mRef;

			public MyHandler(TCLComm ref)
			{
				mRef = new WeakReference<TCLComm>(ref);
			}

			@Override
			public void handleMessage(Message msg)
			{
				TCLComm comm = mRef.get();
				if (comm != null)
				{
					comm.handleMessage(msg);
				}
			}
		}

		/**
		 * Only the connection-timeout message is handled, and it shows the same error page as a
		 * closed connection.
		 */
		private void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case HANDLE_MESSAGE_NETWORK_CONNECTION_TIMEOUT:
				{
					log.print("Network connection timeout.");
					m_pMain.ShowNoti1Page("Unable to connect to two-way device.", "Error", "Ok", false);
					break;
				}
				default:
					break;
			}
		}

		/**
		 * Registered only when a receive error finds no active network. On a CONNECTED state it
		 * starts or interrupts the reconnect thread, the same way the error path does, and
		 * connectBackOff unregisters it after a successful reconnect.
		 */
		private BroadcastReceiver mConnectivityBroadcastReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// "networkInfo" is the extra under which connectivity broadcasts carry the network
				// state; intents without it are ignored.
				NetworkInfo networkInfo = intent.getParcelableExtra("networkInfo");
				if (null != networkInfo)
				{
					if (networkInfo.getState() == NetworkInfo.State.CONNECTED)
					{
						log.print("Network connected.");

						if (mBackOffThread.isAlive()) {
							log.print("Network connected. Thread is alive.");
							mBackOffThread.interrupt();
						} else {
							log.print("Network connected. Thread is not alive.");
							mBackOffThread = newBackOffThread();
							mBackOffThread.start();
						}
					}
				}
			}
		};

		/**
		 * Created unstarted, so isAlive is false until the first error starts a replacement.
		 */
		private Thread mBackOffThread = newBackOffThread();

		// 한 번 끝난 Thread는 다시 start할 수 없으므로, 시작할 때마다 새로 만든다.
		private Thread newBackOffThread()
		{
			return new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					connectBackOff();
				}
			});
		}

		/**
		 * Retries close, connect and handshake until one round succeeds or a stop is requested.
		 * Success cancels the pending error notice and removes the connectivity receiver; failure
		 * sleeps with exponential backoff.
		 */
		private void connectBackOff()
		{
			int i = 0;
			while (!m_bIsThreadStop)
			{
				log.print("connectBackOff() start");

				try
				{
					closeTCP();
					openTCP();
					SendCmdHandShake();

					mHandler.removeMessages(HANDLE_MESSAGE_NETWORK_CONNECTION_TIMEOUT);

					try
					{
						TCApp.getInstance().unregisterReceiver(mConnectivityBroadcastReceiver);
					}
					catch (IllegalArgumentException e)
					{
						e.printStackTrace();
					}

					log.print("connectBackOff() done");

					break;
				}
				catch (Exception e)
				{
					e.printStackTrace();

					try
					{
						//2^n x 300ms
						int nMaxTime = 300;
						// The delay is 300 ms × 2^i capped at 300000, plus a quarter of that up to
						// 2500, capped again at 300000. i = 0 gives 375 ms, i = 4 gives 4800 +
						// 1200 = 6000, i = 6 gives 19200 + 2500 = 21700, and from i = 10 on it
						// stays at 300000.
						double num = Math.pow(2,i++);

						double t = nMaxTime * num;

						int t2 = (int)Math.min(t, 300000);

						t2 = t2 + Math.min((t2/4), 2500);		//시간을 늘리고, 이로 인한 뒷 시간에 더 길지 않도록 max를 잡는다.

						//위 재접속 시간을 5min까지는 유효하도록 한다.
						if (t2 > 300000)
						{
							t2 = 300000;
						}

						log.print("connectBackOff() sleep : " + t2 + ", isInterrupted : " + Thread.currentThread().isInterrupted());
						// An interrupt ends this sleep early, and the handler below resets i, so
						// the next attempt uses the shortest delay again.
						Thread.sleep(t2);
					}
					catch (InterruptedException e1)
					{
						log.print("connectBackOff() interrupted");
						e1.printStackTrace();

						// 대기를 멈추고 처음부터 다시 재접속을 시도한다.
						i = 0;
					}
					catch (Exception e1)
					{
						e1.printStackTrace();
					}
				}
			}
		}
	}

	/************************************************************************************/

}
