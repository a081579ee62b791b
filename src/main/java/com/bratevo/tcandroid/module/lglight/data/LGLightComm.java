/*
 * Talks to the base station for the light module. Each request method packs a command code and a
 * byte payload, sends it through the module's core with sendToBS, and then decodes the reply that
 * the core leaves in the shared m_pRecvBSData buffer. The result is a list of ClassLGLightData, a
 * label string or a result code. Replies are walked with a running offset over fixed-size fields
 * and length-prefixed names, and checkNameLen guards each name. The set methods send m_nSendTick
 * and replace it with the tick the reply returns, while a separate thread started by StartUIUpdate
 * asks the main module to refresh after a short countdown.
 */
package com.bratevo.tcandroid.module.lglight.data;

import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.module.lglight.LGLightMainModule;
import com.bratevo.tcandroid.utils.Logger;

import java.util.ArrayList;

/**
 * Every request method reads its reply from the same m_pRecvBSData object and its decoding happens
 * right after its own send, so a reply must be fully decoded before this instance sends the next
 * request.
 */
public class LGLightComm {

	private static final Logger log = new Logger("LGLightComm", Logger.Levels.DEBUG);
	
	//////////////////////////////////////////////////////
	// Define Value
	public static final int		TWO_WAY_LIGHT_CMD_ACK = 0x5a;
	public static final int		TWO_WAY_LIGHT_CMD_NACK = 0x5b;
	
	/**
	 * Request codes placed in Send_Bs_Data.nCmd; each getter below pairs one of these with the
	 * reply layout it parses, and ACK is the only reply code sendToBS compares against.
	 */
	public static final int		TWO_WAY_LIGHT_CMD_GET_GROUP_LIST = 0x5c;
	public static final int		TWO_WAY_LIGHT_CMD_GET_SCENE_LIST = 0x5d;
	public static final int		TWO_WAY_LIGHT_CMD_GET_GROUP_INFO = 0x5e;
	public static final int		TWO_WAY_LIGHT_CMD_SET_GROUP_INFO = 0x5f;
	public static final int		TWO_WAY_LIGHT_CMD_SET_SCENE_INFO = 0x60;
	public static final int		TWO_WAY_LIGHT_CMD_GET_SCENE_INFO = 0x61;
	public static final int		TWO_WAY_LIGHT_CMD_SET_BULB_VALUE = 0x63;
	public static final int		TWO_WAY_LIGHT_CMD_EDIT_SCENE_INFO = 0x62;
	
	public static final int		TW_OWAY_LIGHT_CMD_GET_SHARED_GROUP_LIST = 0x6e;
	public static final int		TWO_WAY_LIGHT_CMD_GET_LIGHT_ROOMS_LIST = 0x70;
	public static final int		TWO_WAY_LIGHT_CMD_GET_SCENE_ROOMS_LIST = 0x71;
	public static final int		TWO_WAY_LIGHT_CMD_GET_GROUP_LABEL = 0x73;
	public static final int		TWO_WAY_LIGHT_CMD_SET_LIGHT_DEV_IN_ROOM = 0x72;
	public static final int		TWO_WAY_LIGHT_CMD_GET_SHARED_SCENE_LIST = 0x6f;
	public static final int		TWO_WAY_LIGHT_CMD_GET_SHARED_GROUP_LABEL = 0x74;
	public static final int		TWO_WAY_LIGHT_CMD_GET_SCENE_LABEL =	0x75;

	
	/**
	 * Set only by the second constructor; sendToBS reaches the core through pMain.mCore and the
	 * refresh loop calls back into pMain, so an instance built with the no-argument constructor
	 * needs this assigned before any of that runs.
	 */
	public LGLightMainModule			pMain;

	///////////////////////////////////////////////////////////////
	// Instance
	///////////////////////////////////////////////////////////////
	ITCData.Recv_Bs_Data		m_pRecvBSData = new ITCData.Recv_Bs_Data();
	/**
	 * Current refresh thread; OnRecvTCP keeps looping only while the running thread is the one
	 * stored here, so replacing or clearing this reference also ends an older thread's loop even
	 * if the stop flag is false again.
	 */
	private volatile TCPRecvThread	m_TCPRecvThread = null;
	/**
	 * True until StartUIUpdate clears it, and set back to true by StopUIUpdate before the thread
	 * is interrupted.
	 */
	private boolean				m_bIsTCPRecvThreadStop = true;

	/**
	 * Tick written into the last four bytes of each set request and replaced by the tick in the
	 * reply, so SetGroupInfo, SetSceneInfo and SetBulbValue chain one tick through successive
	 * calls.
	 */
	int 						m_nSendTick = 0;
	
	
	/**
	 * While true the refresh loop only sleeps one second per pass and leaves nActionCnt unchanged,
	 * so the countdown resumes where it stopped.
	 */
	public boolean 				bIsPause = false;
	/**
	 * Countdown of one-second passes before refreshing starts; it is reset to 3 when the loop
	 * starts and after any error, and it keeps going negative while refreshes run.
	 */
	public int 					nActionCnt = 3;
	
	/////////////////////////////////////////////////////////////////
	// Constructor
	/////////////////////////////////////////////////////////////////
	public LGLightComm()
	{
	}
	
	public LGLightComm(LGLightMainModule pController) {
		log.print("LGLightComm()");
		pMain = pController;
	}

	/**
	 * Only stops the refresh thread; the core connection and the tick are left as they are.
	 */
	public void finalize2() {
		log.print("finalize2()");
		
		StopUIUpdate();
		
		log.print("finalize2() - end");
	}
	
	//////////////////////////////////////////////////////////////////
	// Proc
	//////////////////////////////////////////////////////////////////
	
	private boolean sendToBS(int nCmd, byte[] pData, int nDataLen, boolean bAction) throws Exception {
		// Shorthand that always waits for an ACK with a wait time of 5000; both values are just
		// passed to the core inside Send_Bs_Data.
		return sendToBS(nCmd, pData, nDataLen, bAction, true, 5000);
	}
	/**
	 * Returns false only when a macro is running or the core's send call returns a negative value,
	 * and true otherwise. On the non-action path the core is given m_pRecvBSData, which the
	 * callers then parse.
	 */
	private boolean sendToBS(int nCmd, byte[] pData, int nDataLen, boolean bAction, boolean bWaitACK, int nWaitTime) throws Exception {
		try {
			ITCData.Send_Bs_Data data = new ITCData.Send_Bs_Data();

			// Module flag 7 and port 0 are the same for every request this class sends.
			data.nModuleFlag = 7;
			data.nCmd = nCmd;
			// A null payload skips the copy but nDataLen is still sent as given; the empty arrays
			// the getters pass with length 0 copy nothing.
			if (pData != null)
				System.arraycopy(pData, 0, data.byData, 0, nDataLen);
			data.nDataLen = nDataLen;
			
			data.nPort = 0;
			data.bWaitAck = bWaitACK;
			data.nWaitTime = nWaitTime;
			
			// The macro check comes before any connection handling, so a request refused here
			// leaves the core's connection and flags untouched.
			if(true == pMain.mCore.IsWorkMacro())
			{
				log.print("429 [SendToBSByModule_Action]-Already Working Macro");
				return false;
			}	
			log.print("434 [SendToBSByModule_Action] m_bConnected:" + pMain.mCore.m_pConnBS.m_bConnected);		
			// When the core reports a connection (m_bConnected above zero), CloseBS is called
			// before the request is sent.
			if(pMain.mCore.m_pConnBS.m_bConnected > 0)
			{
				pMain.mCore.CloseBS();
			}

			// The action path sends without a receive buffer, so m_pRecvBSData keeps whatever the
			// last non-action request left in it; EditSceneInfo and SetLightRoomValue use this
			// path.
			if (bAction) {
				if (pMain.mCore.SendToBSByModule_Action(data) < 0) {
					log.print("================================================");
					log.print("*** Failure to send MC_SEND_TO_BS_ACTION !!!");
					log.print("================================================");

					// On a failed action send the button state is reset to 0 and the remote-macro
					// busy flag is cleared before reporting failure.
					pMain.mCore.SetButtonState(0);
					pMain.mCore.setFlagMacro(TCCore.FlagMacro.BUSY_MACRO_REMOTE, false);
					return false;
				}

				return true;
			}
		
			// A negative result clears the same busy flag but, unlike the action path, leaves the
			// button state alone.
			if (pMain.mCore.SendToBSByModule(data, m_pRecvBSData) < 0) {
				log.print("================================================");
				log.print("*** Failure to send MC_SEND_TO_BS !!!");
				log.print("================================================");

				pMain.mCore.setFlagMacro(TCCore.FlagMacro.BUSY_MACRO_REMOTE, false);
				return false;
			}

			// A reply with any other command code also falls through to the final return true, so
			// callers judge a reply by nDataLen and its bytes rather than by this result.
			if (m_pRecvBSData.nCmd == TWO_WAY_LIGHT_CMD_ACK) {
				log.print("*** TWO_WAY_LIGHT_CMD_ACK");
				
				return true;
			}
		}
		catch (Exception e) {
			throw e;
		}

		return true;
	}

	/**
	 * Rejects a negative length, one above nMaxLen, or one running past the end of the receive
	 * buffer; for example, with offset 9 and length 20 the buffer must hold at least 29 bytes.
	 * Every caller runs it before copying a name.
	 */
	private void checkNameLen(int nNameLen, int dwOffset, int nMaxLen) throws Exception {
		if (nNameLen < 0 || nNameLen > nMaxLen || nNameLen > m_pRecvBSData.byData.length - dwOffset)
			throw new Exception("Invalid name length.");
	}

	/**
	 * Reply layout: a 4-byte count, then per item a 1-byte type, 4-byte ID, 4-byte name length,
	 * the name, a 1-byte status and a 1-byte brightness. A 5-byte name makes a 16-byte record, so
	 * the first item spans offsets 4 to 19 and the next starts at 20.
	 */
	public ArrayList<ClassLGLightData> getLightsList(int nRoomID) throws Exception {
		log.print(String.format("[getLightsList] - Start !!! - RoomID = %d", nRoomID));

		ArrayList<ClassLGLightData> lightList = new ArrayList<ClassLGLightData>();

		// The room ID is the whole 4-byte payload.
		byte[] bytesValue = DBParser.IntToByte(nRoomID);

		if (!sendToBS(TWO_WAY_LIGHT_CMD_GET_GROUP_LIST, bytesValue, 4, false)) {
			log.print("getLightsList Fail!!!");

			throw new Exception("Failure to request data.");
		}

		lightList.clear();

		log.print("*--- Data Len : " + m_pRecvBSData.nDataLen);

		byte[] bytesValue4 = new byte[4];
		System.arraycopy(m_pRecvBSData.byData, 0, bytesValue4, 0, 4);
		// A count of zero skips the loop and returns an empty list without reading further.
		int nGroupNum = DBParser.ByteToInt(bytesValue4);

		log.print("*--- Group Num : " + nGroupNum);

		int dwOffset = 4;

		for (int i = 0; i < nGroupNum; i++) {
			log.print("*--- index : " + i + "----------------------------------");

			// 1. Item Type
			byte byItemType = m_pRecvBSData.byData[dwOffset];
			dwOffset++;

			log.print("*--- byItemType : " + byItemType);

			// 2. Item ID
			System.arraycopy(m_pRecvBSData.byData, dwOffset, bytesValue4, 0, 4);
			int nItemID = DBParser.ByteToInt(bytesValue4);
			dwOffset = dwOffset + 4;

			log.print("*--- nItemID : " + nItemID);

			// 3. Group Name
			System.arraycopy(m_pRecvBSData.byData, dwOffset, bytesValue4, 0, 4);
			int nNameLen = DBParser.ByteToInt(bytesValue4);
			dwOffset = dwOffset + 4;

			log.print("*--- nNameLen : " + nNameLen);

			byte[] bytesValueName = new byte[1024];
			// A fresh 1024-byte array per name caps the name length at 1024 and also bounds it by
			// the bytes left after dwOffset.
			checkNameLen(nNameLen, dwOffset, bytesValueName.length);
			// The new array starts at zero, so adding each received byte to it stores exactly that
			// byte.
			for (int j = 0; j < nNameLen; j++ ) 
				bytesValueName[j] = (byte) (bytesValueName[j] + m_pRecvBSData.byData[dwOffset + j]);

			// Decodes exactly nNameLen bytes with the platform default charset and trims
			// surrounding whitespace, so the record offset still advances by the full received
			// length.
			String strName = new String(bytesValueName, 0, nNameLen).trim();
			dwOffset = dwOffset + nNameLen;

			log.print("*--- Group Name : " + strName);

			// 4. OnOff Status
			byte byOnOffLineStatus = m_pRecvBSData.byData[dwOffset];
			dwOffset++;

			log.print("*--- byOnOffLineStatus : " + byOnOffLineStatus);

			// 5. Light Value
			byte nLightValue = m_pRecvBSData.byData[dwOffset];
			dwOffset++;

			log.print("*--- nLightValue : " + nLightValue);


			// 6. Set
			ClassLGLightData classLightData = new ClassLGLightData();

			classLightData.byItemType = byItemType;
			classLightData.nId = nItemID;
			classLightData.strValue = strName;
			// A status byte of 0 marks the light offline; any other value marks it online.
			classLightData.bLightOffline = (byOnOffLineStatus == 0) ? true : false;
			classLightData.nLightBrightness = nLightValue;

			lightList.add(classLightData);
		}

		return lightList;
	}

	/**
	 * Same record layout as getLightsList, but the request carries no payload, so it is not tied
	 * to a room.
	 */
	public ArrayList<ClassLGLightData> getSharedLightList() throws Exception {
		log.print("[getSharedLightList] - Start !!!");

		ArrayList<ClassLGLightData> lightList = new ArrayList<ClassLGLightData>();

		byte[] bytesData = { };

		if (!sendToBS(TW_OWAY_LIGHT_CMD_GET_SHARED_GROUP_LIST, bytesData, 0, false)) {
			log.print("getSharedLightList Fail!!!");

			throw new Exception("Failure to request data.");
		}

		lightList.clear();

		log.print("*--- Data Len : " + m_pRecvBSData.nDataLen);

		byte[] bytesValue4 = new byte[4];
		System.arraycopy(m_pRecvBSData.byData, 0, bytesValue4, 0, 4);
		int nGroupNum = DBParser.ByteToInt(bytesValue4);

		log.print("*--- Shared Group Num : " + nGroupNum);

		int dwOffset = 4;

		for (int i = 0; i < nGroupNum; i++) {
			log.print("*--- index : " + i + "----------------------------------");

			// 1. Item Type
			byte byItemType = m_pRecvBSData.byData[dwOffset];
			dwOffset++;

			log.print("*--- byItemType : " + byItemType);

			// 2. Item ID
			System.arraycopy(m_pRecvBSData.byData, dwOffset, bytesValue4, 0, 4);
			int nItemID = DBParser.ByteToInt(bytesValue4);
			dwOffset = dwOffset + 4;

			log.print("*--- nItemID : " + nItemID);

			// 3. Group Name
			System.arraycopy(m_pRecvBSData.byData, dwOffset, bytesValue4, 0, 4);
			int nNameLen = DBParser.ByteToInt(bytesValue4);
			dwOffset = dwOffset + 4;

			byte[] bytesValueName = new byte[1024];
			checkNameLen(nNameLen, dwOffset, bytesValueName.length);
			for (int j = 0; j < nNameLen; j++ ) 
				bytesValueName[j] = (byte) (bytesValueName[j] + m_pRecvBSData.byData[dwOffset + j]);

			String strName = new String(bytesValueName, 0, nNameLen).trim();
			dwOffset = dwOffset + nNameLen;

			log.print("*--- Group Name : " + strName);

			// 4. OnOff Status
			byte byOnOffLineStatus = m_pRecvBSData.byData[dwOffset];
			dwOffset++;

			log.print("*--- byOnOffLineStatus : " + byOnOffLineStatus);

			// 5. Light Value
			byte nLightValue = m_pRecvBSData.byData[dwOffset];
			dwOffset++;

			log.print("*--- nLightValue : " + nLightValue);


			// 6. Set
			ClassLGLightData classLightData = new ClassLGLightData();

			classLightData.byItemType = byItemType;
			classLightData.nId = nItemID;
			classLightData.strValue = strName;
			classLightData.bLightOffline = (byOnOffLineStatus == 0) ? true : false;
			classLightData.nLightBrightness = nLightValue;

			lightList.add(classLightData);
		}

		return lightList;
	}

	/**
	 * Reply layout: a 4-byte count, then per room a 4-byte ID, 4-byte name length and the name, so
	 * a 6-byte name makes a 14-byte record; only nId and strValue are filled.
	 */
	public ArrayList<ClassLGLightData> getLightRoomsList() throws Exception {
		log.print("[getLightRoomsList] - Start !!!");

		ArrayList<ClassLGLightData> roomList = new ArrayList<ClassLGLightData>();

		byte[] bytesData = { };

		if (!sendToBS(TWO_WAY_LIGHT_CMD_GET_LIGHT_ROOMS_LIST, bytesData, 0, false)) {
			log.print("getLightRoomsList Fail!!!");

			throw new Exception("Failure to request data.");
		}

		log.print("*--- Data Len : " + m_pRecvBSData.nDataLen);

		byte[] bytesValue4 = new byte[4];
		System.arraycopy(m_pRecvBSData.byData, 0, bytesValue4, 0, 4);
		int nRoomNum = DBParser.ByteToInt(bytesValue4);

		log.print("*--- Room Num : " + nRoomNum);

		int dwOffset = 4;

		for (int i = 0; i < nRoomNum; i++) {
			log.print("*--- index : " + i + "----------------------------------");

			// 1. Room ID
			System.arraycopy(m_pRecvBSData.byData, dwOffset, bytesValue4, 0, 4);
			int nRoomID = DBParser.ByteToInt(bytesValue4);
			dwOffset = dwOffset + 4;

			log.print("*--- nRoomID : " + nRoomID);

			// 2. Room Name
			System.arraycopy(m_pRecvBSData.byData, dwOffset, bytesValue4, 0, 4);
			int nNameLen = DBParser.ByteToInt(bytesValue4);
			dwOffset = dwOffset + 4;

			byte[] bytesValueName = new byte[1024];
			checkNameLen(nNameLen, dwOffset, bytesValueName.length);
			for (int j = 0; j < nNameLen; j++ ) 
				bytesValueName[j] = (byte) (bytesValueName[j] + m_pRecvBSData.byData[dwOffset + j]);

			String strName = new String(bytesValueName, 0, nNameLen).trim();
			dwOffset = dwOffset + nNameLen;

			log.print("*--- Room Name : " + strName);


			// 3. Set
			ClassLGLightData classLightData = new ClassLGLightData();

			classLightData.nId = nRoomID;
			classLightData.strValue = strName;

			roomList.add(classLightData);
		}

		return roomList;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
	// Ui Update Thread Manager
	/////////////////////////////////////////////////////////////////
	public void StartUIUpdate() {
		// Stopping first means at most one thread is stored at a time; the flag is cleared before
		// the new thread starts so its first loop check passes.
		try {
			StopUIUpdate();

			m_bIsTCPRecvThreadStop = false;
			m_TCPRecvThread = new TCPRecvThread(this);
			m_TCPRecvThread.start();
		}
		catch (Exception e) {
			e.printStackTrace();
			log.print("openTCP() Error :" + e);
		}
	}

	/**
	 * Does nothing when no thread is stored. The flag is set before the interrupt so the woken
	 * thread sees it on its next loop check.
	 */
	public void StopUIUpdate() {
		try {
			if (m_TCPRecvThread != null) {
				m_bIsTCPRecvThreadStop = true;
				// The interrupt cuts short the one-second sleep; the loop's catch then sleeps once
				// more before the loop check ends it.
				m_TCPRecvThread.interrupt();
																						
				m_TCPRecvThread = null;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			log.print("closeTCP() Error :" + e);
		}
	}
	
	/////////////////////////////////////////////////////////////////////
	// UI Update Main Thread
	public void OnRecvTCP() {
		log.print("LGLightComm::OnRecvTCP()");
		
		// With 3 here, passes 1 to 3 only count down (3, 2, 1 become 2, 1, 0) and the fourth pass,
		// about three seconds in, makes the first refresh; after that every pass refreshes.
		nActionCnt = 3;

		// Both conditions are needed: the flag stops the current thread, and the identity check
		// stops a thread whose reference was replaced by a later StartUIUpdate.
		while (!m_bIsTCPRecvThreadStop && Thread.currentThread() == m_TCPRecvThread) {
			try {
				if (bIsPause) {
					log.print("@@@ bIsPause == true");
					Thread.sleep(1000);
					continue;
				}
				
				// Leaves the loop directly without touching the stop flag or the stored thread
				// reference.
				if (pMain.isStopFragment()) {
					log.print("@@@ this.pMain.getIsThisModule() == false");
					return;
				}

				// pMain.GetListDataAndUIUpdate(true) runs on this thread, not on the UI thread,
				// once the countdown reaches zero or below.
				if (nActionCnt <= 0) {
					// UI Update
					pMain.GetListDataAndUIUpdate(true);	
				}

				log.print("LGLightComm::OnRecvTCP() nActionCnt = " + nActionCnt);
				nActionCnt--;

				Thread.sleep(1000);

			} catch (Exception e) {
				e.printStackTrace();
				log.print("LGLightComm::OnRecvTCP() Error :" + e);
				try {
					// After any failure, including the interrupt from StopUIUpdate, the countdown
					// restarts at 3 and the loop waits a second before checking its conditions
					// again.
					nActionCnt = 3;
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}

		log.print("@@@ m_bIsTCPRecvThreadStop == true");
	}
	
	
	/////////////////////////////////////////////////////////////////////
	// TCP Receive Thread
	class TCPRecvThread extends Thread 
	{
		/**
		 * The owning LGLightComm whose OnRecvTCP loop this thread runs.
		 */
		LGLightComm m_pTCP;

		public TCPRecvThread(LGLightComm pTCP) {
			m_pTCP = pTCP;
		}
		
		@Override
		public void run() {
			// The whole thread body is the refresh loop; the thread ends when OnRecvTCP returns.
			m_pTCP.OnRecvTCP();
		}
	}

	/**
	 * Sends the 4-byte room ID; each reply record is a 4-byte scene ID, a 4-byte name length and
	 * the name, decoded into nId and strValue.
	 */
	public ArrayList<ClassLGLightData> getScenesList(int nRoomID) throws Exception {
		log.print(String.format("[getScenesList] - Start !!! - RoomID = %d", nRoomID));

		ArrayList<ClassLGLightData> sceneList = new ArrayList<ClassLGLightData>();

		byte[] bytesValue = DBParser.IntToByte(nRoomID);

		if (!sendToBS(TWO_WAY_LIGHT_CMD_GET_SCENE_LIST, bytesValue, 4, false)) {
			log.print("getScenesList Fail!!!");

			throw new Exception("Failure to request data.");
		}

		log.print("*--- Data Len : " + m_pRecvBSData.nDataLen);

		byte[] bytesValue4 = new byte[4];
		System.arraycopy(m_pRecvBSData.byData, 0, bytesValue4, 0, 4);
		int nSceneNum = DBParser.ByteToInt(bytesValue4);

		log.print("*--- Scene Num : " + nSceneNum);

		int dwOffset = 4;

		for (int i = 0; i < nSceneNum; i++) {
			log.print("*--- index : " + i + "----------------------------------");

			// 1. Scene ID
			System.arraycopy(m_pRecvBSData.byData, dwOffset, bytesValue4, 0, 4);
			int nSceneID = DBParser.ByteToInt(bytesValue4);
			dwOffset = dwOffset + 4;

			log.print("*--- nSceneID : " + nSceneID);

			// 2. Scene Name
			System.arraycopy(m_pRecvBSData.byData, dwOffset, bytesValue4, 0, 4);
			int nNameLen = DBParser.ByteToInt(bytesValue4);
			dwOffset = dwOffset + 4;

			byte [] bytesValueName = new byte[1024];
			checkNameLen(nNameLen, dwOffset, bytesValueName.length);

			for (int j = 0; j < nNameLen; j++)
				bytesValueName[j] = (byte) (bytesValueName[j] + m_pRecvBSData.byData[dwOffset + j]);

			String strName = new String(bytesValueName, 0, nNameLen).trim();
			dwOffset = dwOffset + nNameLen;

			log.print("*--- Scene Name : " + strName);

			ClassLGLightData classLightData = new ClassLGLightData();

			classLightData.nId = nSceneID;
			classLightData.strValue = strName;

			sceneList.add(classLightData);
		}

		return sceneList;
	}

	/**
	 * Same record layout as getScenesList with an empty request payload.
	 */
	public ArrayList<ClassLGLightData> getSharedSceneList() throws Exception {
		log.print("[getSharedSceneList] - Start !!!");

		ArrayList<ClassLGLightData> sceneSharedList = new ArrayList<ClassLGLightData>();

		byte[] bytesValue = { };

		if (!sendToBS(TWO_WAY_LIGHT_CMD_GET_SHARED_SCENE_LIST, bytesValue, 0, false)) {
			log.print("getScenesList Fail!!!");

			throw new Exception("Failure to request data.");
		}

		log.print("*--- Data Len : " + m_pRecvBSData.nDataLen);

		byte[] bytesValue4 = new byte[4];
		System.arraycopy(m_pRecvBSData.byData, 0, bytesValue4, 0, 4);
		int nSceneNum = DBParser.ByteToInt(bytesValue4);

		log.print("*--- Scene Num : " + nSceneNum);

		int dwOffset = 4;

		for (int i = 0; i < nSceneNum; i++) {
			log.print("*--- index : " + i + "----------------------------------");

			// 1. Scene ID
			System.arraycopy(m_pRecvBSData.byData, dwOffset, bytesValue4, 0, 4);
			int nSceneID = DBParser.ByteToInt(bytesValue4);
			dwOffset = dwOffset + 4;

			log.print("*--- nSceneID : " + nSceneID);

			// 2. Scene Name
			System.arraycopy(m_pRecvBSData.byData, dwOffset, bytesValue4, 0, 4);
			int nNameLen = DBParser.ByteToInt(bytesValue4);
			dwOffset = dwOffset + 4;

			byte[] bytesValueName = new byte[1024];
			checkNameLen(nNameLen, dwOffset, bytesValueName.length);

			for (int j = 0; j < nNameLen; j++)
				bytesValueName[j] = (byte) (bytesValueName[j] + m_pRecvBSData.byData[dwOffset + j]);

			String strName = new String(bytesValueName, 0, nNameLen).trim();
			dwOffset = dwOffset + nNameLen;

			log.print("*--- Scene Name : " + strName);

			ClassLGLightData classLightData = new ClassLGLightData();

			classLightData.nId = nSceneID;
			classLightData.strValue = strName;

			sceneSharedList.add(classLightData);
		}

		return sceneSharedList;
	}

	/**
	 * Same record layout as getLightRoomsList, requested with its own command and no payload.
	 */
	public ArrayList<ClassLGLightData> getSceneRoomsList() throws Exception {
		log.print("[getSceneRoomsList] - Start !!!");

		ArrayList<ClassLGLightData> roomList = new ArrayList<ClassLGLightData>();

		byte[] bytesData = { };

		if (!sendToBS(TWO_WAY_LIGHT_CMD_GET_SCENE_ROOMS_LIST, bytesData, 0, false)) {
			log.print("getScenesList Fail!!!");

			throw new Exception("Failure to request data.");
		}

		log.print("*--- Data Len : " + m_pRecvBSData.nDataLen);

		byte[] bytesValue4 = new byte[4];
		System.arraycopy(m_pRecvBSData.byData, 0, bytesValue4, 0, 4);
		int nRoomNum = DBParser.ByteToInt(bytesValue4);

		log.print("*--- Room Num : " + nRoomNum);

		int dwOffset = 4;

		for (int i = 0; i < nRoomNum; i++) {
			log.print("*--- index : " + i + "----------------------------------");

			// 1. Room ID
			System.arraycopy(m_pRecvBSData.byData, dwOffset, bytesValue4, 0, 4);
			int nRoomID = DBParser.ByteToInt(bytesValue4);
			dwOffset = dwOffset + 4;

			log.print("*--- nRoomID : " + nRoomID);

			// 2. Room Name
			System.arraycopy(m_pRecvBSData.byData, dwOffset, bytesValue4, 0, 4);
			int nNameLen = DBParser.ByteToInt(bytesValue4);
			dwOffset = dwOffset + 4;

			byte[] bytesValueName = new byte[1024];
			checkNameLen(nNameLen, dwOffset, bytesValueName.length);

			for (int j = 0; j < nNameLen; j++)
				bytesValueName[j] = (byte) (bytesValueName[j] + m_pRecvBSData.byData[dwOffset + j]);

			String strName = new String(bytesValueName, 0, nNameLen).trim();
			dwOffset = dwOffset + nNameLen;

			log.print("*--- Room Name : " + strName);

			ClassLGLightData classLightData = new ClassLGLightData();

			classLightData.nId = nRoomID;
			classLightData.strValue = strName;

			roomList.add(classLightData);
		}

		return roomList;
	}

	/**
	 * Request payload is the room ID at bytes 0 to 3 and the scene ID at bytes 4 to 7. Reply
	 * layout: a 4-byte scene name length, the scene name, a 4-byte light count, then per light a
	 * 1-byte type, 4-byte ID, on value, delay, status, 4-byte name length and name.
	 */
	public ArrayList<ClassLGLightData> getSceneLightList(int nRoomID, int nSceneID) throws Exception {
		log.print(String.format("[getSceneLightList] - Start !!! - RoomID = %d, Scene ID = %d", nRoomID, nSceneID));
	
		ArrayList<ClassLGLightData> pListSceneGroup = new ArrayList<ClassLGLightData>();

		int dwOffset = 0;

		byte[] bytesDataBuf = new byte[8];
		System.arraycopy(DBParser.IntToByte(nRoomID), 0, bytesDataBuf, 0, 4);
		System.arraycopy(DBParser.IntToByte(nSceneID), 0, bytesDataBuf, 4, 4);

		if (!sendToBS(TWO_WAY_LIGHT_CMD_GET_SCENE_INFO, bytesDataBuf, 8, false)) {
			log.print("getSceneInfo Fail!!!");

			throw new Exception("Failure to request data.");
		}

		log.print("*--- Data Len : " + m_pRecvBSData.nDataLen);

		// An empty reply gives an empty list before any bytes are read.
		if (m_pRecvBSData.nDataLen == 0)
			return pListSceneGroup;

		byte[] bytesValue4 = new byte[4];
		System.arraycopy(m_pRecvBSData.byData, 0, bytesValue4, 0, 4);
		int nSceneNameLen = DBParser.ByteToInt(bytesValue4);

		log.print("*--- nSceneNameLen : " + nSceneNameLen);

		// Here the limit is the buffer length itself, so only negative values and the bytes
		// remaining after offset 4 are checked, and the name array is sized to the exact length.
		checkNameLen(nSceneNameLen, 4, m_pRecvBSData.byData.length);
		byte[] bytesValueName = new byte[nSceneNameLen];

		for (int i = 0; i < nSceneNameLen; i++)
			bytesValueName[i] = (byte) (bytesValueName[i] + m_pRecvBSData.byData[4 + i]);

		String strName = new String(bytesValueName, 0, nSceneNameLen).trim();
		// With a 4-byte scene name the light count sits at offsets 8 to 11 and the first light
		// record starts at 12.
		dwOffset = 4 + nSceneNameLen;

		log.print(String.format("*--- SceneName Name : [%s]", strName));

		// Light Num
		System.arraycopy(m_pRecvBSData.byData, dwOffset, bytesValue4, 0, 4);
		int nLightNum = DBParser.ByteToInt(bytesValue4);
		dwOffset = dwOffset + 4;

		log.print("*--- Light Num : " + nLightNum);

		// Each light record is 12 fixed bytes plus its name, the same layout EditSceneInfo writes,
		// so a list read here can be sent back unchanged.
		for (int i = 0; i < nLightNum; i++) {
			log.print("*--- index : " + i + "----------------------------------");

			// 1. Item Type
			byte byItemType = m_pRecvBSData.byData[dwOffset];
			dwOffset = dwOffset + 1;

			log.print("*--- byItemType : " + byItemType);

			// 2. Item ID
			System.arraycopy(m_pRecvBSData.byData, dwOffset, bytesValue4, 0, 4);
			int nItemID = DBParser.ByteToInt(bytesValue4);
			dwOffset = dwOffset + 4;

			log.print("*--- nItemID : " + nItemID);

			// 3. Turn On/Off Value
			byte byTurnOnValue = m_pRecvBSData.byData[dwOffset];
			dwOffset = dwOffset + 1;

			log.print("*--- byTurnOnValue : " + byTurnOnValue);
			
			// 4. Delay Sec
			byte btDelaySec = m_pRecvBSData.byData[dwOffset];
			dwOffset = dwOffset + 1;
			
			log.print("*--- btDelaySec : " + btDelaySec);
			
			// 5. OnOff Status
			byte byOnOffLineStatus = m_pRecvBSData.byData[dwOffset];
			dwOffset = dwOffset + 1;
			
			log.print("*--- byOnOffLineStatus : " + byOnOffLineStatus);

			// 6. Name Len
			System.arraycopy(m_pRecvBSData.byData, dwOffset, bytesValue4, 0, 4);
			int nNameLen = DBParser.ByteToInt(bytesValue4);
			dwOffset = dwOffset + 4;

			log.print("*--- nNameLen : " + nNameLen);

			// 7. Name
			bytesValueName = new byte[1024];
			checkNameLen(nNameLen, dwOffset, bytesValueName.length);

			for (int j = 0; j < nNameLen; j++) 
				bytesValueName[j] = (byte) (bytesValueName[j] + m_pRecvBSData.byData[dwOffset + j]);

			strName = new String(bytesValueName, 0, nNameLen).trim();
			dwOffset = dwOffset + nNameLen;

			log.print(String.format("*--- Light Device Name : [%s]", strName));

			// 8. Set
			ClassLGLightData classLightData = new ClassLGLightData();

			classLightData.byItemType = byItemType;
			classLightData.nId = nItemID;
			classLightData.strValue = strName;
			// The scene's on value is stored in nLightBrightness, and EditSceneInfo writes that
			// same field back to the same position.
			classLightData.nLightBrightness = byTurnOnValue;
			classLightData.bLightOffline = (byOnOffLineStatus == 0) ? true : false;
			
			// Delay. 
			classLightData.btDelaySec = btDelaySec;

			pListSceneGroup.add(classLightData);
		}

		return pListSceneGroup;
	}

	/**
	 * Request payload is the 4-byte room ID; the reply is a 4-byte name length followed by the
	 * name, which is returned trimmed.
	 */
	public String getTitleLabel(int nControlType, int nRoomID) throws Exception {
		log.print(String.format("[getGroupLabel] - Start !!! - nControlType = %d, RoomID = %d", nControlType, nRoomID));

		byte[] bytesDataBuf = DBParser.IntToByte(nRoomID);
		// Control type 2 requests the scene label, anything else the group label
		int nReqCmd = (2 == nControlType) ? TWO_WAY_LIGHT_CMD_GET_SCENE_LABEL : TWO_WAY_LIGHT_CMD_GET_GROUP_LABEL;

		if (!sendToBS(nReqCmd, bytesDataBuf, 4, false)) {
			log.print("getTitleLabel Fail!!!");

			throw new Exception("Failure to request data.");
		}

		log.print("*--- Data Len : " + m_pRecvBSData.nDataLen);

		byte[] bytesValue4 = new byte[4];
		System.arraycopy(m_pRecvBSData.byData, 0, bytesValue4, 0, 4);
		int nNameLen = DBParser.ByteToInt(bytesValue4);

		log.print("*--- nNameLen : " + nNameLen);

		byte[] bytesValueName = new byte[1024];
		// The label is capped at 1024 bytes and must fit in the buffer after offset 4.
		checkNameLen(nNameLen, 4, bytesValueName.length);

		for (int j = 0; j < nNameLen; j++) 
			bytesValueName[j] = (byte) (bytesValueName[j] + m_pRecvBSData.byData[4 + j]);

		String strName = new String(bytesValueName, 0, nNameLen).trim();

		log.print("*--- Label Name : " + strName);

		return strName;
	}

	/**
	 * Payload is 16 bytes: room ID 0 to 3, item type 4, item ID 5 to 8, control type 9, requested
	 * value 10, last value 11, tick 12 to 15. Returns -1 on a failed send or an empty reply,
	 * otherwise the reply's first byte.
	 */
	public int SetGroupInfo(int nRoomID, byte byItemType, int nItemID, int nCtrlType, int nReqValue, int nLastValue) throws Exception{
		log.print(String.format("[SetGroupInfo] - Start !!! - RoomID = %d, Item Type = %d Item Id = %d", nRoomID, byItemType, nItemID));
		log.print(String.format("[SetGroupInfo] - nCtrlType = %d, nReqValue = %d", nCtrlType, nReqValue));
		log.print(String.format("[SetGroupInfo] - nLastValue = %d, nSendTick = %d", nLastValue, m_nSendTick));

		byte[] bytesDataBuf = new byte[16];

		System.arraycopy(DBParser.IntToByte(nRoomID), 0, bytesDataBuf, 0, 4);
		bytesDataBuf[4] = byItemType;
		System.arraycopy(DBParser.IntToByte(nItemID), 0, bytesDataBuf, 5, 4);
		// The int arguments are narrowed to their low 8 bits, so 300 is sent as 44.
		bytesDataBuf[9] = (byte) nCtrlType;
		bytesDataBuf[10] = (byte) nReqValue;
		bytesDataBuf[11] = (byte) nLastValue;

		// The reply's tick is copied back into this same 4-byte array before it is decoded.
		byte[] bytesTick = DBParser.IntToByte(m_nSendTick);
		System.arraycopy(bytesTick, 0, bytesDataBuf, 12, 4);

		if (!sendToBS(TWO_WAY_LIGHT_CMD_SET_GROUP_INFO, bytesDataBuf, 16, false)) {
			log.print("SetGroupInfo Fail!!!");

			return -1;
		}

		log.print("*--- Data Len : " + m_pRecvBSData.nDataLen);

		// An empty reply returns -1 and keeps the old tick.
		if (m_pRecvBSData.nDataLen == 0)
			return -1;

		// 1. Res Value
		byte byResValue = m_pRecvBSData.byData[0];

		log.print("*--- nResValue : " + byResValue);

		// 2. Tick
		System.arraycopy(m_pRecvBSData.byData, 1, bytesTick, 0, 4);
		// The tick starts at reply offset 1, right after the result byte.
		m_nSendTick = DBParser.ByteToInt(bytesTick);

		log.print("*--- nSendTick : " + m_nSendTick);
		
		// The byte widens to an int with its sign, so a reply byte of 0xFF is returned as -1, the
		// same value as a failed send.
		return byResValue;
	}

	/**
	 * Payload is 13 bytes: room ID 0 to 3, scene ID 4 to 7, the fixed byte 1 at 8, tick 9 to 12.
	 * Unlike the other set calls, a failed send throws instead of returning -1.
	 */
	public void SetSceneInfo(int nRoomID, int nSceneID) throws Exception {
		log.print(String.format("[SetSceneInfo] - Start !!! - RoomID = %d, Scene ID = %d", nRoomID, nSceneID));

		byte[] bytesDataBuf = new byte[13];

		System.arraycopy(DBParser.IntToByte(nRoomID), 0, bytesDataBuf, 0, 4);
		System.arraycopy(DBParser.IntToByte(nSceneID), 0, bytesDataBuf, 4, 4);

		bytesDataBuf[8] = 1;

		byte[] btSendTick = DBParser.IntToByte(m_nSendTick);
		System.arraycopy(btSendTick, 0, bytesDataBuf, 9, 4);

		if (!sendToBS(TWO_WAY_LIGHT_CMD_SET_SCENE_INFO, bytesDataBuf, 13, false)) {
			log.print("SetSceneInfo Fail!!!");

			throw new Exception("Failed Set Scene Information.");
		}

		log.print("*--- Data Len : " + m_pRecvBSData.nDataLen);

		// With an empty reply the method returns quietly and the old tick stays.
		if (m_pRecvBSData.nDataLen == 0)
			return;

		// Tick
		System.arraycopy(m_pRecvBSData.byData, 0, btSendTick, 0, 4);
		// This reply has no result byte, so the tick is read from offset 0.
		m_nSendTick = DBParser.ByteToInt(btSendTick);

		log.print("*--- nSendTick : " + m_nSendTick);
	}

	/**
	 * Payload is 12 bytes: item type 0, device ID 1 to 4, control type 5, value 6, last value 7,
	 * tick 8 to 11. The reply is handled exactly as in SetGroupInfo: -1 for a failed send or empty
	 * reply, otherwise the first byte, with the tick read from offset 1.
	 */
	public int SetBulbValue(byte byItemType, int nDeviceID, int nCtrlType, int nValue, int nLastValue) throws Exception {
		log.print(String.format("[SetBulbValue] - Start !!! - Item Type = %d, Device ID = %d, value = %d, nLastValue = %d", byItemType, nDeviceID, nValue, nLastValue));

		byte[] bytesDataBuf = new byte[12];

		bytesDataBuf[0] = byItemType;
		System.arraycopy(DBParser.IntToByte(nDeviceID), 0, bytesDataBuf, 1, 4);

		bytesDataBuf[5] = (byte) nCtrlType;
		bytesDataBuf[6] = (byte) nValue;
		bytesDataBuf[7] = (byte) nLastValue;

		byte[] btSendTick = DBParser.IntToByte(m_nSendTick);
		System.arraycopy(btSendTick, 0, bytesDataBuf, 8, 4);

		if (!sendToBS(TWO_WAY_LIGHT_CMD_SET_BULB_VALUE, bytesDataBuf, 12, false)) {
			log.print("SetBulbValue Fail!!!");

			return -1;
		}

		log.print("*--- Data Len : " + m_pRecvBSData.nDataLen);

		if (m_pRecvBSData.nDataLen == 0)
			return -1;

		// 1. Res Value
		byte byResValue = m_pRecvBSData.byData[0];

		log.print("*--- nResValue : " + byResValue);

		// 2. Tick
		System.arraycopy(m_pRecvBSData.byData, 1, btSendTick, 0, 4);
		m_nSendTick = DBParser.ByteToInt(btSendTick);

		log.print("*--- nSendTick : " + m_nSendTick);
		
		return byResValue;
	}

	/**
	 * Writes room ID, scene ID, scene name length and name, light count, then one
	 * 12-byte-plus-name record per light. The scene name "Eve" with two lights named with 4 and 6
	 * bytes gives 3 + 16 = 19, plus 16 and 18, so 53 bytes.
	 */
	public void EditSceneInfo(int nRoomID, ClassLGLightData pLightData, ArrayList<ClassLGLightData> pListLightData) throws Exception {
		log.print(String.format("[EditSceneInfo] - Start !!! - nRoomID = %d, Scene Id = %d", nRoomID, pLightData.nId));
		log.print(String.format("[EditSceneInfo]- Scene Name = %s, light count = %d", pLightData.strValue, pListLightData.size()));

		int nDataLen = 0;
		// Light Count
		int nLightCount = pListLightData.size();

		// Sizes come from getBytes with the default charset, so a name is counted in encoded bytes
		// rather than characters, matching what is copied below.
		nDataLen = pLightData.strValue.getBytes().length + 4 + 4 + 8;

		for (int i = 0; i < nLightCount; i++)
			nDataLen = nDataLen + pListLightData.get(i).strValue.getBytes().length + 12;

		log.print("*--- nDataLen = " + nDataLen);

		byte[] bytesDataBuf = new byte[nDataLen];

		int dwOffset = 0;

		System.arraycopy(DBParser.IntToByte(nRoomID), 0, bytesDataBuf, dwOffset, 4);
		dwOffset = dwOffset + 4;

		System.arraycopy(DBParser.IntToByte(pLightData.nId), 0, bytesDataBuf, dwOffset, 4);
		dwOffset = dwOffset + 4;

		byte[] bytesTemp = pLightData.strValue.getBytes();

		System.arraycopy(DBParser.IntToByte(bytesTemp.length), 0, bytesDataBuf, dwOffset, 4);
		dwOffset = dwOffset + 4;

		System.arraycopy(bytesTemp, 0, bytesDataBuf, dwOffset, bytesTemp.length);
		dwOffset = dwOffset + bytesTemp.length;

		System.arraycopy(DBParser.IntToByte(nLightCount), 0, bytesDataBuf, dwOffset, 4);
		dwOffset = dwOffset + 4;

		for (int i = 0; i < nLightCount; i++) {
			ClassLGLightData pLightItem = pListLightData.get(i);

			bytesDataBuf[dwOffset] = pLightItem.byItemType;
			dwOffset = dwOffset + 1;

			System.arraycopy(DBParser.IntToByte(pLightItem.nId), 0, bytesDataBuf, dwOffset, 4);
			dwOffset = dwOffset + 4;

			bytesDataBuf[dwOffset] = (byte) pLightItem.nLightBrightness;
			dwOffset = dwOffset + 1;
			
			bytesDataBuf[dwOffset] = pLightItem.btDelaySec;
			dwOffset = dwOffset + 1;

			// Inverse of the getters' mapping: an offline light is written as 0 and an online one
			// as 1.
			bytesDataBuf[dwOffset] = (byte) ((pLightItem.bLightOffline) ? 0 : 1);
			dwOffset = dwOffset + 1;

			bytesTemp = pLightItem.strValue.getBytes();

			System.arraycopy(DBParser.IntToByte(bytesTemp.length), 0, bytesDataBuf, dwOffset, 4);
			dwOffset = dwOffset + 4;

			System.arraycopy(bytesTemp, 0, bytesDataBuf, dwOffset, bytesTemp.length);
			dwOffset = dwOffset + bytesTemp.length;
		}

		log.print("*--- dwOffset = " + dwOffset);

		// Sent on the action path, so no reply is parsed and the tick is not updated; dwOffset
		// equals the size computed above.
		if (!sendToBS(TWO_WAY_LIGHT_CMD_EDIT_SCENE_INFO, bytesDataBuf, dwOffset, true)) {
			log.print("EditSceneInfo Fail!!!");

			throw new Exception("Failed Eidt Scene Information.");
		}
	}

	/**
	 * Payload is 6 bytes: room ID 0 to 3, control type 4, value 5, sent on the action path.
	 */
	public int SetLightRoomValue(int nRoomID, int nCtrlType, int nValue) throws Exception {
		log.print(String.format("[SetLightRoomValue] - Start !!! - Room ID = %d, Ctrl Type = %d, value = %d", nRoomID, nCtrlType, nValue));

		byte[] bytesDataBuf = new byte[6];

		System.arraycopy(DBParser.IntToByte(nRoomID), 0, bytesDataBuf, 0, 4);

		bytesDataBuf[4] = (byte) nCtrlType;
		bytesDataBuf[5] = (byte) nValue;

		if (!sendToBS(TWO_WAY_LIGHT_CMD_SET_LIGHT_DEV_IN_ROOM, bytesDataBuf, 6, true)) {
			log.print("SetLightRoomValue Fail!!!");

			return -1;
		}

		// Success returns the requested value, not anything from the base station; a failed send
		// returns -1.
		return nValue;
	}
}
