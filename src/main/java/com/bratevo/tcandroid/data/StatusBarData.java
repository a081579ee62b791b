/*
 * Keeps the client's room tables and its four status-bar slots, filling them by sending requests
 * to the base station and decoding the binary replies. Every request goes through SendToBS, which
 * writes the reply into the one shared m_pRecvBSData buffer, so each parser reads that buffer
 * right after its own request and before any other call. SetStatusData loads room names, link
 * groups and DMS device types into m_RoomInfoMap and m_RoomLinkMap; the link, power-off and lookup
 * methods then read and update those maps. The getters for vacation, temperature, surround mode,
 * alarm, sunrise and sunset each write a text and value pair into a slot 0 to 3, and on failure
 * SetFailStatusData puts back the last good pair for up to two failures in a row.
 */
package com.bratevo.tcandroid.data;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.utils.TCTimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * All methods share the instance's fields: the room maps, the reply buffer, the four slot pairs
 * and the per-function failure caches persist between calls, so results depend on the order in
 * which the loaders and getters run.
 */
public class StatusBarData {

    private static final Logger log = new Logger(StatusBarData.class.getSimpleName(), Logger.Levels.DEBUG);

    public static final byte TSP_GET_TSP_INFO = 10;
    public static final int TSP_CONTROL_CMD = 51000;
    /**
     * Works out to 51001, one above TSP_CONTROL_CMD.
     */
    public static final int TSP_AVR_CMD = TSP_CONTROL_CMD + 1;

    // LINK STATE //////////////////////////////////////////////////////////////////
    public static final int LINK_STATE_OFF = 0;
    /**
     * Values stored in m_RoomLinkMap and in RoomInfo.nLinkState; getRoomLinking turns them into
     * slot text.
     */
    public static final int LINK_STATE_ON = 1;

    // DMS info //////////////////////////////////////////////////////////////////
    public static final int DMS_NO = 0;    // DMS 장비 없음
    /**
     * The DMS parsers pick these codes by exact match on the device type string in a reply:
     * "DMS-1200" and "DMS-100" both give DMS_1200, "DMS-AV" gives DMS_AV, and any other name gives
     * DMS_NO.
     */
    public static final int DMS_1200 = 1;  // DMS-1200 / DMS-100
    public static final int DMS_AV = 2;        // DMS-AV

    private TCCore mCore;
    /**
     * Single reply buffer reused by every SendToBS call; each call overwrites it, so a parser must
     * finish reading it before the next request, and a method that sends twice, such as
     * SetRoomLinkData, can parse only the latest reply.
     */
    private ITCData.Recv_Bs_Data m_pRecvBSData = new ITCData.Recv_Bs_Data();
    /**
     * Device type of one room as last set by SetDMSInfo; it is kept apart from the per-room
     * nDMSDeviceType in m_RoomInfoMap, which GetDMSZoneInfo and GetRoomDeviceType read instead.
     */
    int m_nDMSDeviceType;

    // test tone & mute
    public static final byte cmd_MuteOnOff = 5;
    public static final byte cmd_TesttoneOnOff = 6;
    public static final byte cmd_MainVolume = 8;

    /**
     * Starts empty and changes only through SetDefaultCityCode; GetZipCode hands it back without
     * any request.
     */
    private String m_strCityCode = "";

    // status bar
    public static final int VACATION_STATE_OFF = 0;
    /**
     * getVacationMode maps VACATION_STATE_ON to "ON" and the off state to an empty string, which
     * clears the caption.
     */
    public static final int VACATION_STATE_ON = 1;

    public static final int ALARM_STATE_OFF = 0;
    public static final int ALARM_STATE_ON = 1;
    /**
     * The alarm parsers count an alarm as active only when its state byte equals ALARM_STATE_ON;
     * getAlarmClock maps ON and SNOOZE to "ON" and "SNOOZE".
     */
    public static final int ALARM_STATE_SNOOZE = 2;

    /**
     * Caption halves of the four status-bar slots, written only through setStatusText, where
     * positions 0 to 3 map to fields 1 to 4; each holds a caption such as "Alarm Clock: " or an
     * empty string when nothing is shown.
     */
    public String m_strText1 = "";
    public String m_strText2 = "";
    public String m_strText3 = "";
    public String m_strText4 = "";

    /**
     * Value halves of the same four slots, written only through setStatusValue with the same
     * position mapping.
     */
    public String m_strValue1 = "";
    public String m_strValue2 = "";
    public String m_strValue3 = "";
    public String m_strValue4 = "";

    // all room info
    public HashMap<Integer, Integer> m_RoomLinkMap = new HashMap<Integer, Integer>(256);
    /**
     * Room ID to RoomInfo (name, link ID, link state, DMS type, DMS-zone and fixed-volume flags),
     * filled by SetRoomLinkData; SetRoomLinkID can add bare entries for rooms no table listed. The
     * map above holds only each room's LINK_STATE value and is the room list that SetRoomDMSData
     * and the power-off methods iterate. The 256 is only an initial capacity.
     */
    public HashMap<Integer, ITCData.RoomInfo> m_RoomInfoMap = new HashMap<Integer, ITCData.RoomInfo>(256);

    // status data info
    public static final int    ESD_GET_SYSTEM_STATUS = 60000;
    /**
     * The status constants run consecutively from ESD_GET_SYSTEM_STATUS, so ESD_SET_SYSTEM_STATUS
     * through ESD_SYSTEM_NACK are 60001 to 60004.
     */
    public static final int    ESD_SET_SYSTEM_STATUS = ESD_GET_SYSTEM_STATUS + 1;
    public static final int    ESD_SYSTEM_STATUS_CHANGED = ESD_GET_SYSTEM_STATUS + 2;
    public static final int    ESD_SYSTEM_ACK = ESD_GET_SYSTEM_STATUS + 3;
    public static final int    ESD_SYSTEM_NACK = ESD_GET_SYSTEM_STATUS + 4;

    // THZ-100
    int m_nFailCount_THZ0 = 0;
    /**
     * Per-slot thermostat cache: a count of failures in a row plus the last good caption and
     * value, one set for each position 0 to 3 because each slot may show a different module.
     */
    String m_strOldValue_THZ0 = "";
    String m_strOldText_THZ0 = "";

    int m_nFailCount_THZ1 = 0;
    String m_strOldValue_THZ1 = "";
    String m_strOldText_THZ1 = "";

    int m_nFailCount_THZ2 = 0;
    String m_strOldValue_THZ2 = "";
    String m_strOldText_THZ2 = "";

    int m_nFailCount_THZ3 = 0;
    String m_strOldValue_THZ3 = "";
    String m_strOldText_THZ3 = "";

    // alarm
    int m_nFailCount_Alarm = 0;
    /**
     * The alarm, vacation, TSP, sunrise and sunset caches below follow the same pattern with a
     * single set each, so each of those functions keeps one last good pair whichever slot it was
     * shown in.
     */
    String m_strOldValue_Alarm = "";
    String m_strOldText_Alarm = "";

    // vacation
    int m_nFailCount_Vacation = 0;
    String m_strOldValue_Vacation = "";
    String m_strOldText_Vacation = "";

    // TSP
    int m_nFailCount_TSP = 0;
    String m_strOldValue_TSP = "";
    String m_strOldText_TSP = "";

    // Sunrise
    int m_nFailCount_Sunrise = 0;
    String m_strOldValue_Sunrise = "";
    String m_strOldText_Sunrise = "";

    // Sunset
    int m_nFailCount_Sunset = 0;
    String m_strOldValue_Sunset = "";
    String m_strOldText_Sunset = "";

    /**
     * Repeat type codes from the alarm records; the parsers only compare against NEVER_REPEAT,
     * skipping one-time alarms and treating every other type as repeating.
     */
    public static final int EVERYDAY = 3;
    public static final int DAYS_OF_THE_WEEK = 2;
    public static final int NEVER_REPEAT = 1;

    // current time used as the base for the alarm gap calculation
    long m_curTimeMillis = 0;

    /**
     * Indexed directly by the mode byte of the surround-mode reply. It has 73 entries, 0 to 72,
     * which is why GetSurroundMode maps indexes above 72 to an empty string; index 0 is empty so
     * mode 0 clears the slot, and for example index 3 gives "STEREO".
     */
    public String[] m_strSurroundModes = {"", "PURE AUDIO", "2CH DOWNMIX", "STEREO", "MULTI PCM",
            "MULTI PCM + DOLBY EX", "MULTI PCM + PLIIx MOVIE", "MULTI PCM + PLIIx MUSIC",
            "MULTI PCM + PLIIz", "MULTI PCM DIRECT", "DOLBY PLII MOVIE", "DOLBY PLII MUSIC",
            "DOLBY PLII GAME", "DOLBY PLIIx MOVIE", "DOLBY PLIIx MUSIC", "DOLBY PLIIx GAME",
            "DOLBY PLIIz HEIGHT", "DOLBY DIGITAL", "DOLBY DIGITAL EX", "DOLBY D + PLIIx MOVIE",
            "DOLBY D + PLIIx MUSIC", "DOLBY D + PLIIz", "DOLBY DIGITAL +", "DOLBY D + EX",
            "DOLBY D + PLIIx MOVIE", "DOLBY D + PLIIx MUSIC", "DOLBY D + PLIIz", "DOLBY TrueHD",
            "DOLBY HD + EX", "DOLBY HD + PLIIx MOVIE", "DOLBY HD + PLIIx MUSIC", "DOLBY HD + PLIIz",
            "NEO:6 CINEMA", "NEO:6 MUSIC", "DTS SURROUND", "DTS + NEO:6", "DTS + PLIIx MOVIE",
            "DTS + PLIIx MUSIC", "DTS + PLIIz", "DTS-ES Matrix", "DTS-ES Discrete", "DTS 96/24",
            "DTS 96/24 ES Matrix", "DTS-HD Master Audio", "DTS-HD High Resolution", "DTS-HD + NEO:6",
            "DTS-HD + PLIIx MOVIE", "DTS-HD + PLIIx MUSIC", "DTS-HD + PLIIz", "DTS Express",
            "DTS-HD LBR", "Reserved1", "Reserved2", "Reserved3", "Reserved4", "Reserved5",
            "Reserved6", "Reserved7", "Reserved8", "Reserved9", "Reserved10", "Reserved11",
            "THEATER", "MOVIE", "HALL", "GAME", "STADIUM", "MCH STEREO", "F.S.S", "A.L.C", "Reserved12", "Reserved13", "DSD"};

    /**
     * Orders AlarmTimeInfo entries by ascending lGapTimeMillis, so after sorting the first element
     * is the alarm due soonest; comparing rather than subtracting keeps the sign right for any
     * pair of long gaps.
     */
    class AlarmComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            long timeMillis1 = ((ITCData.AlarmTimeInfo) o1).lGapTimeMillis;
            long timeMillis2 = ((ITCData.AlarmTimeInfo) o2).lGapTimeMillis;
            if (timeMillis1 < timeMillis2) {
                return -1;
            } else if (timeMillis1 > timeMillis2) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Takes the core from the application singleton, so the application object must already hold a
     * core before this object is built; both maps start empty.
     */
    public StatusBarData() {
        mCore = TCApp.getInstance().getTCCore();
        m_RoomLinkMap.clear();
        m_RoomInfoMap.clear();
    }

    /**
     * Runs the full room load in order: the link table first, then DMS types, which need the room
     * IDs it collected, then the running room's DMS type and a DMZ status request. If either table
     * load fails it arms the reload timer for 500 ms and returns, leaving the later steps for the
     * next attempt. Any exception is swallowed, and the finally block clears m_bLoadingRoomlist on
     * every path, early returns included.
     */
    public void SetStatusData() {
        try {
            log.print("900 []========================= init");
            // Raised while the maps are being rebuilt; both the normal path and the finally block
            // lower it again.
            mCore.m_bLoadingRoomlist = true;
            if(!SetRoomLinkData()){
                mCore.SetTimer(ITCData.TimerType.TIMER_RELOADLINKDATA, 500);
                return;
            }
            if(!SetRoomDMSData()){
                mCore.SetTimer(ITCData.TimerType.TIMER_RELOADLINKDATA, 500);
                return;
            }

            // This result goes to m_nDMSDeviceType, separate from the per-room types just loaded
            // into m_RoomInfoMap.
            SetDMSInfo(mCore.m_nRunRoomID);
            // The loading flag is cleared before the DMZ status request is sent, so that request
            // runs with loading already marked done.
            mCore.m_bLoadingRoomlist = false;
            mCore.RequestGetDMZStatus(mCore.m_nRunRoomID);
        }catch (Exception e){

        }finally {
            mCore.m_bLoadingRoomlist = false;
            log.print("901 []========================= done");
        }

    }

    /**
     * Wraps one acknowledged request: copies the payload into a new Send_Bs_Data, sends it on port
     * 0 to the given module and waits up to nWaitTime ms, with the reply landing in m_pRecvBSData.
     * Success is nResult > 0, except that a reply whose command is 82 counts as success only when
     * the request was command 70.
     */
    private boolean SendToBS(int nCmd, byte[] pSendData, int nDataLen, int nModuleFlag, int nWaitTime) {
        ITCData.Send_Bs_Data data = new ITCData.Send_Bs_Data();
        data.nModuleFlag = nModuleFlag;
        data.nCmd = nCmd;

        // Copies exactly nDataLen bytes, so nDataLen must not exceed the payload or byData length
        // or arraycopy throws; with a null payload nothing is copied, and callers pass length 0.
        if(pSendData != null)
            System.arraycopy(pSendData, 0, data.byData, 0, nDataLen);

        data.nDataLen = nDataLen;
        data.nPort = 0;
        data.bWaitAck = true;
        data.nWaitTime = nWaitTime;

        // The reply replaces whatever an earlier request left in m_pRecvBSData.
        int nResult = mCore.SendToBSByModule(data, m_pRecvBSData);
        log.print("260 [SendToBS] status bar>>>   SendToBS Result :" + nResult + " RecvCmd:" + m_pRecvBSData.nCmd + " len:" + m_pRecvBSData.nDataLen);
        // Reply command 82 overrides the send result: for example, a request with command 4331
        // answered with 82 returns false even when nResult is positive.
        if(m_pRecvBSData.nCmd == 82){
            if(nCmd == 70)
                return true;
            return false;
        }
        return nResult > 0;
    }

    /**
     * Returns the code last stored by SetDefaultCityCode, or an empty string if none was set.
     */
    public String GetZipCode() {

        log.print("281 [GetZipCode] status bar>>>   GetCityCode:" + m_strCityCode);
        return m_strCityCode;
    }
    /**
     * Stores the argument as given, null included; GetZipCode returns it later.
     */
    public void SetDefaultCityCode(String zipCode){
        log.print("288 [SetDefaultCityCode] status bar>>>   SetDefaultCityCode:" + zipCode);
        m_strCityCode = zipCode;
    }

    //--------------------------------------------------------------------------------
    // vacation 에 대한 Status Bar 처리
    //--------------------------------------------------------------------------------
    public int GetVacationState(int nPos){
        // Sends command 4331 to module 12 and reads the vacation flag from the second-to-last byte
        // of the reply: with nDataLen 10 that is byData[8], and only a value of 1 counts as on.
        // The slot gets "Vacation Mode: " with "ON", or an empty caption and value when off.
        // Returns 1 or 0, or -1 when the request fails or the reply is shorter than two bytes; in
        // the short case the negative index throws and the catch leaves -1.
        int nVacationState = -1;
        String strValue = "";
        try {
            boolean bRetn = false;
            bRetn = SendToBS(4331, null, 0, 12, 3000);
            if(!bRetn){
                log.print("346 [GetVacationState] status bar>>>   VACATION_CMD_GET_TABLE fail");
                // The cache is emptied before SetFailStatusData runs, so during the first two
                // failures the slot is refilled with empty strings rather than the last shown
                // state.
                m_strOldText_Vacation = "";
                m_strOldValue_Vacation = "";
                SetFailStatusData(STATUS_BAR_FUNC_TYPE_VACATION, nPos);
                return nVacationState;
            }

            int iIndex = m_pRecvBSData.nDataLen  -2;

            log.print("352 [GetVacationState] status bar>>>   VACATION State:" + m_pRecvBSData.byData[iIndex]);

            if(m_pRecvBSData.byData[iIndex] == 1)
                nVacationState = 1;
            else
                nVacationState = 0;

            strValue = getVacationMode(nVacationState);
            setStatusValue(nPos, strValue);
            if(strValue.equals(""))
                setStatusText(nPos, "");
            else
                setStatusText(nPos, "Vacation Mode: ");
            // Success resets the failure streak. The cached caption is stored even when the value
            // is empty, so a later restore shows "Vacation Mode: " with an empty value.
            m_nFailCount_Vacation = 0;
            m_strOldText_Vacation = "Vacation Mode: ";
            m_strOldValue_Vacation = strValue;
        } catch (Exception e) {
            e.printStackTrace();
        }
        log.print("370 [GetVacationState] status bar>>>   Text:Vacation Mode: Value:" + strValue);
        return nVacationState;
    }

    /**
     * Sends the same request and reads the flag from the same byte as GetVacationState but touches
     * no slot or cache; returns VACATION_STATE_ON, VACATION_STATE_OFF, or -1 on a failed request
     * or a reply shorter than two bytes.
     */
    public int GetVacationInfo(){
        boolean bRetn = false;
        int nVacationState = -1;

        try {
            bRetn = SendToBS(4331, null, 0, 12, 3000);
            if(!bRetn){
                log.print("372 [GetVacationInfo] status bar>>>   VACATION_CMD_GET_TABLE fail");
                return -1;
            }

            int iIndex = m_pRecvBSData.nDataLen  -2;
            // Stops at nDataLen below 2, which would index before the start of the buffer.
            if (iIndex < 0) {
                return -1;
            }
            log.print("377 [GetVacationInfo] status bar>>>   VACATION State:" + m_pRecvBSData.byData[iIndex]);
            if (m_pRecvBSData.byData[iIndex] == 1)
                nVacationState = VACATION_STATE_ON;
            else
                nVacationState = VACATION_STATE_OFF;

            log.print("384 [GetVacationInfo] status bar>>>   Text:Vacation Mode: Value:");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return nVacationState;
    }

    /**
     * Loads two tables in sequence: the room object table (command 1, module 2) with the cached
     * base-station DB ID as payload, then the link table (command 164 or 2, depending on
     * BASESTATION_PACKET_VERSION). Returns false on a failed request, a link-table reply other
     * than 3 after one retry, a link group claiming more than 100 rooms, or any exception, such as
     * a read past the reply buffer. Entries are added to the maps, not cleared, so rooms from an
     * earlier load stay unless overwritten.
     */
    public boolean SetRoomLinkData() {
        try {
            log.print("[SetRoomLinkData] ROOMS_CMD_SEND_ROOM_OBJ_TABLE_WITH_DBID, TCCore.BASESTATION_DB_ID : " + TCCore.BASESTATION_DB_ID);
            byte[] pDBId = new byte[4];
            // The four bytes from IntToByte are the whole payload of the room table request.
            System.arraycopy(DBParser.IntToByte(TCCore.BASESTATION_DB_ID), 0, pDBId, 0, 4);
            if(!SendToBS(1, pDBId, 4, 2, 3000)) {
                log.print("[SetRoomLinkData] status bar>>>   ROOMS_CMD_GET_ROOM_OBJ_TABLE Fail");
                return false;

            } else {
                log.print("[SetRoomLinkData] status bar>>>   ROOMS_CMD_GET_ROOM_OBJ_TABLE Sucess, m_pRecvBSData.nCmd, m_pRecvBSData.nCmd : " + m_pRecvBSData.nCmd);
                byte[] pTemp = new byte[4];
                int nRoomID;
                int nOffset = 0;

                // Reply 29 carries no room table and leaves the maps as they were; any other reply
                // is parsed as one, and reply 28 is prefixed by a new 4-byte DB ID that replaces
                // TCCore.BASESTATION_DB_ID for the next request.
                if(m_pRecvBSData.nCmd == 29) {
                    log.print("[SetRoomLinkData] ROOMS_CMD_SAME_DB !!");
                } else {
                    // Room ID & BaseStation DB ID
                    if(m_pRecvBSData.nCmd == 28) {
                        System.arraycopy(m_pRecvBSData.byData, 0, pTemp, 0, 4);
                        TCCore.BASESTATION_DB_ID = DBParser.ByteToInt(pTemp);
                        log.print("[SetRoomLinkData] ROOMS_CMD_SEND_ROOM_OBJ_TABLE_WITH_DBID, TCCore.BASESTATION_DB_ID : " + TCCore.BASESTATION_DB_ID);
                        nOffset += 4;
                    }

                    // Four bytes are skipped before the 4-byte room count, so the count sits at
                    // offset 8 after a reply 28 and at offset 4 otherwise.
                    nOffset += 4;
                    System.arraycopy(m_pRecvBSData.byData, nOffset, pTemp, 0, 4);
                    nOffset += 4;
                    int nRoomListCnt = DBParser.ByteToInt(pTemp);

                    // Each room record is 17 + L bytes for a name of L bytes: 4-byte ID, 4 skipped
                    // bytes, the length byte, the name, one more byte, the DMS-zone flag, 5
                    // skipped bytes and the fixed-volume byte. For L = 6 the next record starts 23
                    // bytes later.
                    for (int i = 0; i < nRoomListCnt; i++) {
                        System.arraycopy(m_pRecvBSData.byData, nOffset, pTemp, 0, 4);
                        nOffset += 4;
                        nRoomID = DBParser.ByteToInt(pTemp);

                        // Each listed room gets a fresh RoomInfo and starts unlinked in both maps;
                        // the link table read afterwards switches the linked rooms on.
                        ITCData.RoomInfo roomInfo = new ITCData.RoomInfo();
                        roomInfo.nLinkState = LINK_STATE_OFF;
                        m_RoomLinkMap.put(new Integer(nRoomID), new Integer(LINK_STATE_OFF));

                        // The length byte is signed: a value above 127 reads as negative, the copy
                        // loop does nothing, and the String constructor then throws, which the
                        // outer catch turns into false.
                        int nNameByteLen = m_pRecvBSData.byData[nOffset + 4];
                        byte[] pszRoom = new byte[1024];
                        for (int j = 0; j < nNameByteLen; j++) {
                            pszRoom[j] += m_pRecvBSData.byData[nOffset + 5 + j];
                        }
                        roomInfo.szRoomName = new String(pszRoom, 0, nNameByteLen); // room name byte based
                        // The last byte of the name is dropped and a space appended, so a 6-byte
                        // name "Study" followed by a NUL becomes "Study "; a length of 0 makes
                        // substring(0, -1) throw and ends the load with false.
                        roomInfo.szRoomName = roomInfo.szRoomName.substring(0, roomInfo.szRoomName.length() - 1) + " "; // drop the trailing null character
                        log.print("[SetRoomLinkData] status bar>>>   szRoomName:" + roomInfo.szRoomName);

                        nOffset = nOffset + 5 + nNameByteLen + 1;
                        // Only a flag byte of exactly 1 marks the room as having a DMS zone;
                        // IsExistDMSZone reports this flag later.
                        if (m_pRecvBSData.byData[nOffset] == 1) {
                            roomInfo.bExistDMSZon = true;
                        } else {
                            roomInfo.bExistDMSZon = false;
                        }
                        nOffset++;

                        // Five bytes between the DMS-zone flag and the fixed-volume byte are
                        // skipped; a fixed-volume byte of 1 is what IsFixedVolume reports as
                        // fixed.
                        nOffset += 5;
                        roomInfo.byIsFixed = m_pRecvBSData.byData[nOffset];

                        nOffset = nOffset + 1;
                        m_RoomInfoMap.put(new Integer(nRoomID), roomInfo);
                    }
                }
            }

            // A 70 ms pause separates the room table and link table requests; the retry below
            // waits the same time.
            Thread.sleep(70);

            int nOffset;
            // Link Table
            if(TCCore.BASESTATION_PACKET_VERSION > 1) {
                log.print("9999 [CConnBS] [K-Enc] SetRoomLinkData ==>  ");
                if(!SendToBS(164, null, 0, 2, 3000)) {
                    return false;
                }
            } else {
                if(!SendToBS(2, null, 0, 2, 3000)) {
                    log.print("[SetRoomLinkData] status bar>>>   ROOMS_CMD_GET_ROOM_LINK_TABLE Fail");
                    return false;
                }
            }

            // The link table is accepted only when the reply command is 3; otherwise the request
            // is sent once more, its send result is ignored, and a second reply other than 3 ends
            // the load with false.
            if(m_pRecvBSData.nCmd == 3) {
                log.print("[SetRoomLinkData] status bar>>>   ROOMS_CMD_GET_ROOM_LINK_TABLE Sucess");
            } else {
                log.print("[SetRoomLinkData] status bar>>>   ROOMS_CMD_GET_ROOM_LINK_TABLE Fail");
                Thread.sleep(70);
                if(TCCore.BASESTATION_PACKET_VERSION > 1) {
                    SendToBS(164, null, 0, 2, 3000);
                } else {
                    SendToBS(2, null, 0, 2, 3000);
                }
                if(m_pRecvBSData.nCmd != 3) {
                    log.print("[SetRoomLinkData] status bar>>>   ROOMS_CMD_GET_ROOM_LINK_TABLE Fail");
                    return false;
                }
            }

            nOffset = 0;
            // link room id count
            if(TCCore.BASESTATION_PACKET_VERSION > 1) {
                nOffset += 0;
            } else {
                nOffset += 4;
            }

            byte[] pTemp = new byte[4];
            System.arraycopy(m_pRecvBSData.byData, nOffset, pTemp, 0, 4);

            nOffset += 4;
            int nNumRoomLink = DBParser.ByteToInt(pTemp);
            log.print("[SetRoomLinkData] status bar>>>   ROOMS_CMD_GET_ROOM_LINK_TABLE nNumRoomLink: " + nNumRoomLink);

            // Link Room ID
            int nTempLen = 0;
            // Each link group record is: name length L, the name, 2 more bytes, a 4-byte room
            // count N, N room IDs (4 bytes each, plus a volume-type byte each above version 1),
            // one skipped byte, the link ID byte, and above version 1 four trailing bytes. For
            // version 2 with L = 5 and N = 2 that is 1 + 5 + 2 + 4 + 10 + 1 + 1 + 4 = 28 bytes.
            for (int i = 0; i < nNumRoomLink; i++) {
                if(TCCore.BASESTATION_PACKET_VERSION > 1) {
                    nOffset += 0;
                } else {
                    nOffset += 4;
                }

                // Link Name Length
                nTempLen = m_pRecvBSData.byData[nOffset];

                // Skips the length byte, the L name bytes and two further bytes in one step.
                nOffset = nOffset + nTempLen + 3;
                // Link Room Count
                System.arraycopy(m_pRecvBSData.byData, nOffset, pTemp, 0, 4);
                int dwNumOfRoom = DBParser.ByteToInt(pTemp);
                nOffset = nOffset + 4;

                // A count above 100 aborts the whole load with false, after the room table has
                // already been written to the maps.
                if(dwNumOfRoom > 100)
                    return false;

                int[] pLinkRoomIDArray = new int[dwNumOfRoom];

                // Room ID Array ~ Link ID
                for (int j = 0; j < dwNumOfRoom; j++) {
                    System.arraycopy(m_pRecvBSData.byData, nOffset, pTemp, 0, 4);
                    nOffset += 4;
                    int nRoomID = DBParser.ByteToInt(pTemp);

                    // Only IDs already known from the room table are switched on; an unknown ID
                    // leaves its slot in pLinkRoomIDArray at 0.
                    if (m_RoomLinkMap.containsKey(new Integer(nRoomID))) {
                        pLinkRoomIDArray[j] = nRoomID;
                        m_RoomLinkMap.put(new Integer(nRoomID), new Integer(LINK_STATE_ON));
                    }

                    if(TCCore.BASESTATION_PACKET_VERSION > 1) {
                        log.print("9999 [CConnBS] [K-Enc] SetRoomLinkData ==>>>  nLinkRoomID : " + nRoomID + ", volumeType : " + m_pRecvBSData.byData[nOffset]);
                        nOffset += 1;
                    } else {
                        nOffset += 0;
                    }
                }
                // One byte is skipped before the link ID.
                nOffset += 1;
                byte nLinkID = m_pRecvBSData.byData[nOffset];

                // Every listed room of the group gets the same link ID and LINK_STATE_ON in its
                // RoomInfo, which SetLinkedRoomPowerOff later uses to switch the whole group off
                // together.
                for (int j = 0; j < dwNumOfRoom; j++) {
                    int roomID = pLinkRoomIDArray[j];
                    if (m_RoomInfoMap.containsKey(new Integer(roomID))) {
                        ITCData.RoomInfo info = m_RoomInfoMap.get(new Integer(roomID));
                        info.nLinkState = LINK_STATE_ON;
                        info.nLinkID = nLinkID;
                        m_RoomInfoMap.put(new Integer(roomID), info);
                    }
                }

                nOffset = nOffset + 1;

                if(TCCore.BASESTATION_PACKET_VERSION > 1) {
                    nOffset = nOffset + 4;
                }

            }
        } catch (OutOfMemoryError e) {
            log.e("[SetRoomLinkData] status bar>>> SetRoomLinkData OutOfMemoryError ");
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            log.e("[SetRoomLinkData] status bar>>> SetRoomLinkData Exception ");
            e.printStackTrace();
            return false;
        }

        // Iterator 인터페이스 얻기
        Iterator<Map.Entry<Integer, Integer>> entries = m_RoomLinkMap.entrySet().iterator();

        // 반복하면서 데이터 출력
        while( entries.hasNext() ){
            log.print("[SetRoomLinkData] status bar>>>    ROOM LINK DATA :" + entries.next());
        }

        log.print("[SetRoomLinkData] End");
        return true;
    }

    /**
     * Fills nDMSDeviceType for the rooms in m_RoomLinkMap, so it must run after SetRoomLinkData.
     * When the firmware type and CCC room and port settings are not all valid it first asks for a
     * list of all devices (command 4086) and returns after parsing it; if that request fails, or
     * the settings are valid, it queries room by room, 50 ms apart. Returns false only on an
     * exception.
     */
    public boolean SetRoomDMSData(){
        try {
            int nRoomId;
            Iterator<Map.Entry<Integer, Integer>> entries = m_RoomLinkMap.entrySet().iterator();
            boolean bOld = false;
            // bOld stays false only when the firmware type is 1, the CCC room ID is non-negative
            // and the CCC port is at least 1; SetDMSInfo and GetRoomDMSData test the same
            // condition the other way round.
            if (mCore.mDBParser.getFirmwareType() != 1 || mCore.mDBParser.m_nCCCRoomID < 0 || mCore.mDBParser.m_nCCCPort < 1) {
                bOld = true;
            }

            if (bOld) {
                log.print("[SetRoomLinkData] improved setRoomData process start...");
                boolean bRetn = SendToBS(4086, null, 0, 2, 5000);
                log.print("[SetRoomLinkData] REQ_CON_AVR_DEV_INFO_LIST retn : " + bRetn);
                if(bRetn) {
                    log.print("[SetRoomLinkData]*--- Data Len : " + m_pRecvBSData.nDataLen);
                    // After the 4-byte count, each device record is: 4-byte room ID, 4 + 1 + 1
                    // skipped bytes, a 2-byte name length, the name, a 1-byte type length T and T
                    // type bytes whose last byte is dropped. With an 8-byte name and a 9-byte type
                    // the next record starts 4 + 6 + 2 + 8 + 1 + 9 = 30 bytes later.
                    int offset = 4, i;
                    byte[] temp = new byte[4];
                    System.arraycopy(m_pRecvBSData.byData, 0, temp, 0, 4);
                    int count = DBParser.ByteToInt(temp);
                    log.print("[SetRoomLinkData]*--- AVR Num : " + count);
                    for (i=0; i < count; i++) {
                        log.print("[SetRoomLinkData]*--- index : " + i + "----------------------------------");
                        int avrRoomID, avrNameLength, avrTypeLength;
                        String strType;
                        System.arraycopy(m_pRecvBSData.byData, offset, temp, 0, 4);
                        avrRoomID = DBParser.ByteToInt(temp);
                        log.print("[SetRoomLinkData]*--- nRoomID : " + avrRoomID);
                        offset += 4;
                        offset += 4;
                        offset += 1;
                        offset += 1;
                        System.arraycopy(m_pRecvBSData.byData, offset, temp, 0, 2);
                        avrNameLength = DBParser.ByteToInt(temp); // length of name
                        log.print("[SetRoomLinkData]*--- avrNameLength : " + avrNameLength); // length of name
                        offset += 2;
                        offset += avrNameLength; // except name
                        avrTypeLength = m_pRecvBSData.byData[offset]; // length of type
                        log.print("[SetRoomLinkData]*--- avrTypeLength : " + avrTypeLength); // length of type
                        offset += 1;
                        byte[] buff = new byte[1024];
                        for (int j=0; j<avrTypeLength; j++) {
                            buff[j] += m_pRecvBSData.byData[offset + j];
                        }
                        strType = new String(buff, 0, avrTypeLength);
                        strType = strType.substring(0, avrTypeLength - 1);
                        offset += avrTypeLength; // device type end
                        // Devices for rooms absent from m_RoomInfoMap are only logged; the
                        // literals 1 and 2 here equal DMS_1200 and DMS_AV.
                        if (m_RoomInfoMap.containsKey(new Integer(avrRoomID))) {
                            log.print("[SetRoomLinkData]*--- nRoomID : contains!");
                            ITCData.RoomInfo info = m_RoomInfoMap.get(avrRoomID);
                            info.nDMSDeviceType = 0;
                            if (strType.equals("DMS-1200") || strType.equals("DMS-100")) {
                                info.nDMSDeviceType = 1;
                            } else if (strType.equals("DMS-AV")) {
                                info.nDMSDeviceType = 2;
                            }
                            log.print("[SetRoomLinkData]*--- info.nDMSDeviceType : " + info.nDMSDeviceType);
                            m_RoomInfoMap.put(avrRoomID, info);
                        } else {
                            log.print("[SetRoomLinkData]*--- nRoomID : no contains!");
                        }
                    }
                    log.print("[SetRoomLinkData] improved setRoomData process success...");
                    return true;
                }
            }

            // Reached when the device list path was not taken or its request failed.
            while(entries.hasNext()){
                nRoomId = entries.next().getKey();
                log.print("[SetRoomDMSData] SetRoomDMSData ROOM ID :" + nRoomId);

                Thread.sleep(50);

                String strDevTypeName;
                byte [] byBuffer;
                int nDevTypeNameLen;
                boolean bRetn;

                // With valid CCC settings every room gets the same request, command 157 with the
                // CCC room ID and port as a 5-byte payload; otherwise command 4058 carries the
                // room ID. Either reply starts with a length byte followed by the device type
                // name.
                if (!bOld) {
                    byte[] srcDMSGroup = new byte[5];
                    System.arraycopy(DBParser.IntToByte(mCore.mDBParser.m_nCCCRoomID), 0, srcDMSGroup, 0, 4);
                    srcDMSGroup[4] = (byte) mCore.mDBParser.m_nCCCPort;
                    bRetn = SendToBS(157, srcDMSGroup, srcDMSGroup.length, 2, 3000);
                } else {
                    bRetn = SendToBS(4058, DBParser.IntToByte(nRoomId), 4, 2, 3000);
                }
                // A failed request records DMS_NO for a known room and moves on, so one room's
                // failure does not stop the loop.
                if (!bRetn) {
                    if (m_RoomInfoMap.containsKey(new Integer(nRoomId))) {
                        ITCData.RoomInfo info = m_RoomInfoMap.get(new Integer(nRoomId));
                        info.nDMSDeviceType = DMS_NO;
                        m_RoomInfoMap.put(new Integer(nRoomId), info); // udpate DMS Info..
                    }
                    continue;
                } else {
                    byBuffer = m_pRecvBSData.byData;
                    nDevTypeNameLen = byBuffer[0];

                    byte[] pszRoom = new byte[1024];
                    for (int j = 0; j < nDevTypeNameLen; j++) {
                        pszRoom[j] += byBuffer[1 + j];
                    }
                    strDevTypeName = new String(pszRoom, 0, nDevTypeNameLen);
                    // Drops the last byte of the name; a length byte of 0 makes substring throw,
                    // which ends the whole loop with false.
                    strDevTypeName = strDevTypeName.substring(0, nDevTypeNameLen - 1);

                    // For a room absent from m_RoomInfoMap a throwaway RoomInfo is filled and then
                    // not stored, because the put below only updates existing keys.
                    ITCData.RoomInfo info = m_RoomInfoMap.containsKey(new Integer(nRoomId)) ? m_RoomInfoMap.get(new Integer(nRoomId)) : new ITCData.RoomInfo();
                    info.nDMSDeviceType = DMS_NO;
                    if (strDevTypeName.equals("DMS-1200") || strDevTypeName.equals("DMS-100")) {
                        info.nDMSDeviceType = DMS_1200;
                    } else if (strDevTypeName.equals("DMS-AV")) {
                        info.nDMSDeviceType = DMS_AV;
                    }

                    if (m_RoomInfoMap.containsKey(new Integer(nRoomId))) {
                        m_RoomInfoMap.put(new Integer(nRoomId), info); // udpate DMS Info..
                    }
                }
            }

        } catch (Exception e) {
            log.e("553 [SetRoomDMSData] status bar>>> SetRoomDMSData Exception ");
            e.printStackTrace();
            return false;
        }
        log.print("621 [SetRoomDMSData] End");
        return true;
    }

    /**
     * Queries the DMS device of one room with the same request choice as SetRoomDMSData and stores
     * the result only in m_nDMSDeviceType, not in m_RoomInfoMap. A failed request or an unknown
     * type name sets DMS_NO, while an exception thrown before the assignment, such as a zero
     * length byte, keeps the previous value.
     */
    public void SetDMSInfo(int nRoomID){
        boolean bRetn = false;

        try {
            int nRoomId;
            String strDevTypeName;
            byte [] byBuffer;
            int nDevTypeNameLen;
            nRoomId = nRoomID;
            log.print("637 [SetDMSInfo][K01-12] SetDMSInfo ROOM ID :" + nRoomId);

            byte byRoomId[];
            byRoomId = DBParser.IntToByte(nRoomId);

            if (mCore.mDBParser.getFirmwareType() == 1 && mCore.mDBParser.m_nCCCRoomID >= 0 && mCore.mDBParser.m_nCCCPort >= 1) {
                byte[] srcDMSGroup = new byte[5];
                System.arraycopy(DBParser.IntToByte(mCore.mDBParser.m_nCCCRoomID), 0, srcDMSGroup, 0, 4);
                srcDMSGroup[4] = (byte) mCore.mDBParser.m_nCCCPort;
                bRetn = SendToBS(157, srcDMSGroup, srcDMSGroup.length, 2, 3000);
            } else {
                bRetn = SendToBS(4058, DBParser.IntToByte(nRoomId), 4, 2, 3000);
            }

            if (!bRetn) {
                log.print("645 [SetDMSInfo][K01-12] status bar> RefreshLinkState 1050 GET_CON_DEV_INFO FAIL!!! ");
                log.print("646 [SetDMSInfo][K01-12] status bar> RefreshLinkState nRoomID:" + nRoomId + " NO DMS ");
                m_nDMSDeviceType = DMS_NO;
            } else {
                log.print("651 [SetDMSInfo][K01-12] status bar> RefreshLinkState 1055 GET_CON_DEV_INFO Sucess!!! ");
                byBuffer = m_pRecvBSData.byData;
                nDevTypeNameLen = byBuffer[0];
                log.print("655 [SetDMSInfo][K01-12] status bar> RefreshLinkState nDevTypeNameLen:" + nDevTypeNameLen);

                byte[] pszRoom = new byte[1024];
                for (int j = 0; j < nDevTypeNameLen; j++) {
                    pszRoom[j] += byBuffer[1 + j];
                }
                strDevTypeName = new String(pszRoom, 0, nDevTypeNameLen);
                strDevTypeName = strDevTypeName.substring(0, nDevTypeNameLen - 1);

                log.print("662 [SetDMSInfo][K01-12] status bar> RefreshLinkState strDevTypeName:" + strDevTypeName);

                ITCData.RoomInfo info = m_RoomInfoMap.get(new Integer(nRoomId));
                m_nDMSDeviceType = DMS_NO;
                if (strDevTypeName.equals("DMS-1200") || strDevTypeName.equals("DMS-100")) {
                    m_nDMSDeviceType = DMS_1200;
                    log.print("675 [SetDMSInfo][K01-12] status bar> RefreshLinkState nRoomID:" + nRoomId + " DMS-1200 ");
                } else if (strDevTypeName.equals("DMS-AV")) {
                    m_nDMSDeviceType = DMS_AV;
                    log.print("680 [SetDMSInfo][K01-12] status bar> RefreshLinkState nRoomID:" + nRoomId + " DMS-AV ");
                } else {
                    log.print("684 [SetDMSInfo][K01-12] status bar> RefreshLinkState nRoomID:" + nRoomId + " not define device");
                }
            }

        } catch (Exception e) {
            log.e("705 [SetDMSInfo] status bar>>> SetDMSInfo Exception ");
            e.printStackTrace();
        }
    }

    /**
     * Uses the room the core marks as running.
     */
    public int GetRoomLinkState(int nPos){
        return GetRoomLinkState(mCore.m_nRunRoomID, nPos);
    }

    //--------------------------------------------------------------------------------
    // Room Linked 에 대한 Status Bar 처리
    //--------------------------------------------------------------------------------
    public int GetRoomLinkState(int nRoomID, int nPos){
        // Writes the room's link state into slot nPos: LINK_STATE_ON becomes the value " " with
        // the caption "Room Linked: ", LINK_STATE_OFF an empty caption and value. A room missing
        // from m_RoomLinkMap leaves the slot untouched and returns -1; otherwise the stored state
        // is returned.
        log.print("705 [GetRoomLinkState] nRoomID:" + nRoomID + " position:" + nPos);

        int nState = -1;
        String strValue = "";

        try {
            if (m_RoomLinkMap.containsKey(new Integer(nRoomID))) {
                nState = m_RoomLinkMap.get(new Integer(nRoomID));
                strValue = getRoomLinking(nState);
                setStatusValue(nPos, strValue);

                if(strValue.equals("") || strValue == null)
                    setStatusText(nPos, "");
                else
                    setStatusText(nPos, "Room Linked: ");
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        log.print("725 [GetRoomLinkState] status bar>>>   Text:Room Linked: Value:" + strValue + " pos:" + nPos);
        return nState;
    }

    /**
     * Falls back to the database's default room when no room is running and stores that choice in
     * mCore.m_nRunRoomID, so this read changes the core's state.
     */
    public int GetDataRoomLinkState(){
        if(mCore.m_nRunRoomID == -1)
            mCore.m_nRunRoomID = mCore.mDBParser.getDefaultRoomID();
        log.print("735 [GetDataRoomLinkState] m_nCurrRoomID:" + mCore.m_nRunRoomID);
        return GetDataRoomLinkState(mCore.m_nRunRoomID);
    }

    /**
     * Reads m_RoomLinkMap only, with no request; -1 means the room is unknown.
     */
    public int GetDataRoomLinkState(int nRoomID){
        int nState = -1;

        if (m_RoomLinkMap.containsKey(new Integer(nRoomID))) {
            nState = m_RoomLinkMap.get(new Integer(nRoomID));
        }

        log.print("[GetDataRoomLinkState] :" + nState + " nRoomID:" + nRoomID);

        return nState;
    }

    // 해당 룸의 Link 상태와 Link ID를 초기화한다.
    public void SetRoomPowerOff(int nRoomID){
        // Only the link map entry and the link ID change, and RoomInfo.nLinkState keeps its value;
        // SetRoomLinkState and SetRoomLinkID create the entries if the room was not known.
        log.print("757 [SetRoomPowerOff] status bar>>> SetRoomPowerOff nRoomID:" + nRoomID);
        SetRoomLinkState(nRoomID, false);
        SetRoomLinkID(nRoomID, 0); // 0 : invalid link id
    }

    // MasterRoom의 Room이 Off될 때, 그 Link ID에 해당하는 모든 룸을 Off한다.
    public void SetLinkedRoomPowerOff(int nLinkID){
        // Turns off every room whose RoomInfo carries the given link ID, clearing its link ID to 0
        // and setting it off in both maps. Link ID 0 marks rooms with no link, so it is rejected
        // first; otherwise every unlinked room would match.
        int nRoomID;

        log.print("[SetLinkedRoomPowerOff] status bar>>> SetLinkedRoomPowerOff nLinkID:" + nLinkID);

        if(nLinkID == 0)
            return;

        // Iterator 인터페이스 얻기
        Iterator<Map.Entry<Integer, ITCData.RoomInfo>> entries = m_RoomInfoMap.entrySet().iterator();

        while( entries.hasNext() ){
            Map.Entry<Integer, ITCData.RoomInfo> entry = entries.next();
            nRoomID = entry.getKey();
            ITCData.RoomInfo info = entry.getValue();

            if (info.nLinkID == nLinkID) {
                log.print("[SetLinkedRoomPowerOff] status bar>>> SetLinkedRoomPowerOff nRoomID:" + nRoomID);
                info.nLinkID = 0; // 0 : invalid link id
                info.nLinkState = LINK_STATE_OFF;
                // Putting an existing key while iterating is not a structural change to a HashMap,
                // so the iterator stays valid; the object stored is the one already changed in
                // place.
                m_RoomInfoMap.put(new Integer(nRoomID), info); // udpate link id <--

                if (m_RoomLinkMap.containsKey(new Integer(nRoomID))) {
                    m_RoomLinkMap.put(new Integer(nRoomID), new Integer(LINK_STATE_OFF));
                }
            }
        }
    }

    // 모든 룸의 Off 상태를 StatusBarData에 업데이트 한다.
    public void SetWholeRoomPowerOff(){
        // Sets every known room unlinked in both maps and every link ID to 0, without any request.
        log.print("[SetWholeRoomPowerOff] status bar>>> SetWholeRoomPowerOff");

        int nRoomID;

        Iterator<Map.Entry<Integer, Integer>> linkEntries = m_RoomLinkMap.entrySet().iterator();

        // 모든 룸의 Link 상태를 OFF 한다!!!!
        while( linkEntries.hasNext() ){
            Map.Entry<Integer, Integer> entry = linkEntries.next();
            nRoomID = entry.getKey();

            // Only values of existing keys are replaced, which HashMap allows during iteration.
            m_RoomLinkMap.put(new Integer(nRoomID), new Integer(LINK_STATE_OFF));
        }

        // Iterator 인터페이스 얻기
        Iterator<Map.Entry<Integer, ITCData.RoomInfo>> entries = m_RoomInfoMap.entrySet().iterator();
        // 모든 룸의 Link 상태를 OFF 한다!!!!
        while( entries.hasNext() ){
            Map.Entry<Integer, ITCData.RoomInfo> entry = entries.next();
            nRoomID = entry.getKey();
            ITCData.RoomInfo info = entry.getValue();

            info.nLinkID = 0; // 0 : invalid link id
            info.nLinkState = LINK_STATE_OFF;
            m_RoomInfoMap.put(new Integer(nRoomID), info);
        }

    }

    /**
     * Writes the state for any room ID, adding an entry to m_RoomLinkMap if the room was not
     * listed before.
     */
    public void SetRoomLinkState(int nRoomID, boolean bLink){
        log.debug("[SetRoomLinkState] status bar2>>>   SetRoomLinkState nRoomID:" + nRoomID + " bLink:" + bLink);
        if (bLink) {
            m_RoomLinkMap.put(new Integer(nRoomID), new Integer(LINK_STATE_ON));
        } else {
            m_RoomLinkMap.put(new Integer(nRoomID), new Integer(LINK_STATE_OFF));
        }
    }

    /**
     * -1 means the room is not in m_RoomInfoMap; 0 means it is known but belongs to no link group.
     */
    public int GetRoomLinkID(int nRoomID){
        int nLinkID = -1;

        if (m_RoomInfoMap.containsKey(new Integer(nRoomID))) {
            nLinkID = m_RoomInfoMap.get(new Integer(nRoomID)).nLinkID;
        }

        log.print("[GetRoomLinkID] status bar>>>   GetRoomLinkID nRoomID:" + nRoomID + " nLinkID:" + nLinkID);

        return nLinkID;
    }

    /**
     * Returns the cached per-room DMS type (DMS_NO, DMS_1200 or DMS_AV), or -1 for an unknown
     * room.
     */
    public int GetRoomDeviceType(int nRoomID) {
        int nDevType = -1;

        if (m_RoomInfoMap.containsKey(new Integer(nRoomID))) {
            nDevType = m_RoomInfoMap.get(new Integer(nRoomID)).nDMSDeviceType;
        }

        return nDevType;
    }

    /**
     * Updates the RoomInfo in place, or for an unknown room creates one holding only this link ID
     * with all other fields at their defaults, so later lookups find that room.
     */
    public void SetRoomLinkID(int nRoomID, int nLinkID){
        log.debug("858 [SetRoomLinkID] status bar>>>   SetRoomLinkID nRoomID:" + nRoomID + " nLinkID:" + nLinkID);

        if (m_RoomInfoMap.containsKey(new Integer(nRoomID))) {
            m_RoomInfoMap.get(new Integer(nRoomID)).nLinkID = nLinkID;
        }else{
            ITCData.RoomInfo info = new ITCData.RoomInfo();
            info.nLinkID = nLinkID;
            m_RoomInfoMap.put(new Integer(nRoomID), info);
        }
    }

    /**
     * Uses the running room, though the request below is addressed by module ID and the room ID
     * only reaches the log.
     */
    public String GetTHZInfo(int nModuleID, int nPosition){
        return GetTHZInfo(mCore.m_nRunRoomID, nModuleID, nPosition);
    }

    /**
     * Reads a thermostat module's temperature and model name, writes them into slot nPosition as
     * "<model>: " and a whole-degree value such as "21º", caches them for that position and
     * returns the value. It returns "" without touching the slot for a module ID below 1, a
     * temperature outside ±1000 or a missing model name; a failed request or a reply with command
     * 71 goes through SetFailStatusData.
     */
    public String GetTHZInfo(int nRoomID, int nModuleID, int nPosition){
        log.print("876 [GetTHZInfo][K01-21] nRoomID:" + nRoomID + " ModleID:" + nModuleID);
        String strValue = "";
        String szModelName = "";

        double fCurrentTemp;
        int nResultValue ;
        byte tempScale;
        int nOffset = 0;

        try {
            if(nModuleID < 1) {
                log.print("889 [GetTHZInfo][K01-21] Invalid ModleID!!! " + nModuleID);
                return strValue;
            }

            // The 9-byte payload is the 4-byte module ID followed by five single bytes, so nOffset
            // ends at 9 and is sent as the length.
            byte [] pSendData = new byte[9];
            byte[] byID = DBParser.IntToByte(nModuleID);
            System.arraycopy(byID, nOffset, pSendData, 0, 4);
            nOffset += 4;

            // MODULE ID
            pSendData[nOffset] = (byte)3;
            nOffset++;
            // CMD ID
            pSendData[nOffset] = (byte)0;
            nOffset++;
            // TID
            pSendData[nOffset] = (byte)0xf3;
            nOffset++;
            // GID
            pSendData[nOffset] = (byte)0x23; // get temperature info byte
            nOffset++;
            // AddressID
            pSendData[nOffset] = (byte)0;
            nOffset++;

            // Command 82 to module 14 with a 5 s wait; since the request is not command 70,
            // SendToBS reports a reply whose command is 82 as failure.
            boolean bRecv = SendToBS(82, pSendData, nOffset, 14, 5000);
            if(!bRecv) {
                log.print("927 [GetTHZInfo][K01-21] URC_THERMO_CMD_GET_INFO fail");
                SetFailStatusData(STATUS_BAR_FUNC_TYPE_TEMPERATURE, nPosition);
                return strValue;
            } else {
                if(m_pRecvBSData.nCmd == 71) {
                    log.print("934 [GetTHZInfo][K01-21] URC_THERMO_CMD_GET_INFO fail");
                    SetFailStatusData(STATUS_BAR_FUNC_TYPE_TEMPERATURE, nPosition);
                    return strValue;
                }
            }

            byte[] pTemp = new byte[4];
            int nDeviceID;
            // Reply layout read here: device ID at bytes 5 to 8, five skipped bytes, the scale
            // byte at 14 and the 4-byte raw temperature at 15 to 18.
            nOffset = 5;
            System.arraycopy(m_pRecvBSData.byData, nOffset, pTemp, 0, 4);
            nOffset +=4;
            nDeviceID = DBParser.ByteToInt(pTemp);
            log.print("943 [GetTHZInfo][K01-21] nDeviceID:" + nDeviceID);

            nOffset += 5;
            tempScale = m_pRecvBSData.byData[nOffset];
            nOffset += 1;

            // normalize the scale to 0 (value as is) or 1 (value in tenths)
            if (tempScale != 0) {
                // Only a raw scale of 2 selects tenths; raw 0, 1 and every other value read the
                // number as whole degrees.
                if (1 == tempScale)
                    tempScale = 0;
                else if (2 == tempScale)
                    tempScale = 1;
                else
                    tempScale = 0;
            }

            log.print("961 [GetTHZInfo][K01-21] nTempScale : " + tempScale);
            System.arraycopy(m_pRecvBSData.byData, nOffset, pTemp, 0, 4);
            nOffset += 4;
            nResultValue = DBParser.ByteToInt(pTemp);

            // Example: scale byte 2 and raw 215 give 21.5, while scale byte 1 and raw 21 give
            // 21.0.
            if(tempScale == 0)
                fCurrentTemp = nResultValue;
            else if(tempScale == 1)
                fCurrentTemp = 0.1 * nResultValue;
            else
                fCurrentTemp = 0.0;

            log.print("971 [GetTHZInfo][K01-21] fCurrentTemp : " + fCurrentTemp);

            // value가 너무 클 경우 처리하지 않음
            if(fCurrentTemp > 1000.0 || fCurrentTemp < -1000.0)
                return strValue;

            // The loop acts only at index 47, where the name section starts, and breaks there, so
            // it amounts to a jump to byte 47; a reply buffer of 47 bytes or fewer leaves the
            // model name empty and the caption becomes ": ".
            for(int j = 0; j < m_pRecvBSData.byData.length; j++) {
                if(j == 47) {
                    // Get THERMO_NAME, Model Name, WifiName
                    byte nTHZSensorNameLen = m_pRecvBSData.byData[j];
                    j++;
                    log.print("1044 [GetTHZInfo][K21] nTHZSensorNameLen " + nTHZSensorNameLen);
                    if(nTHZSensorNameLen != 0) {
                        j += nTHZSensorNameLen;
                    }
                    byte nWiredSensorNameLen = m_pRecvBSData.byData[j];
                    j++;
                    log.print("1051 [GetTHZInfo][K21] nWiredSensorNameLen " + nWiredSensorNameLen);
                    if(nWiredSensorNameLen != 0) {
                        j += nWiredSensorNameLen + 1 + 1;
                    }
                    byte nNumOfWirelessSensor = m_pRecvBSData.byData[j];
                    j++;
                    log.print("1063 [GetTHZInfo][K21] nNumOfWirelessSensor " + nNumOfWirelessSensor);
                    if(nNumOfWirelessSensor != 0) {
                        byte nWirelessSensorNameLen = m_pRecvBSData.byData[j];
                        j++;
                        log.print("1070 [GetTHZInfo][K21] nWirelessSensorNameLen " + nWirelessSensorNameLen);
                        j += nWirelessSensorNameLen + 1 + 1;
                    }
                    byte bIsUseLocalWebTemp  = m_pRecvBSData.byData[j];
                    j++;
                    log.print("1081 [GetTHZInfo][K21] bIsUseLocalWebTemp " + bIsUseLocalWebTemp);
                    if(bIsUseLocalWebTemp == 1)
                        j += 2;
                    // Example: sensor name length 4, no wired or wireless sensor and flag 0 put
                    // the model length at byte 55 and the name at 56.
                    byte nModelNameLen = m_pRecvBSData.byData[j];
                    j++;
                    log.print("1093 [GetTHZInfo][K21] nModelNameLen " + nModelNameLen);
                    // A zero or negative length returns "" before the slot is written, so the slot
                    // keeps its old content and no failure is counted.
                    if (nModelNameLen <= 0) {
                        return strValue;
                    }
                    byte[] pName = new byte[256];
                    for (int k = 0; k < nModelNameLen; k++) {
                        pName[k] += m_pRecvBSData.byData[j + k];
                    }
                    String szTempName = new String(pName, 0, nModelNameLen);
                    // Drops the last byte of the model name, as the other name parsers here do.
                    szModelName = szTempName.substring(0, szTempName.length() - 1);
                    log.print("1101 [GetTHZInfo][K21] nModelName " + szModelName);
                    break;
                }
            }
            // The cast truncates toward zero, so 21.5 shows as "21º" and -3.7 as "-3º".
            strValue = (int)fCurrentTemp + "º";

            setStatusValue(nPosition , strValue);
            setStatusText(nPosition, szModelName + ": ");

            // Success resets the failure streak for this position only; a position outside 0 to 3
            // writes no slot and caches nothing.
            if (nPosition == 0) {
                m_nFailCount_THZ0 = 0;
                m_strOldText_THZ0 = szModelName + ": ";
                m_strOldValue_THZ0 = strValue;
            } else if (nPosition == 1) {
                m_nFailCount_THZ1 = 0;
                m_strOldText_THZ1 = szModelName + ": ";
                m_strOldValue_THZ1 = strValue;
            } else if (nPosition == 2) {
                m_nFailCount_THZ2 = 0;
                m_strOldText_THZ2 = szModelName + ": ";
                m_strOldValue_THZ2 = strValue;
            } else if (nPosition == 3) {
                m_nFailCount_THZ3 = 0;
                m_strOldText_THZ3 = szModelName + ": ";
                m_strOldValue_THZ3 = strValue;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        log.print("1133 [GetTHZInfo][K01-21] status bar>>>   Text:THZ-100: Value:" + strValue + " pos:" + nPosition);
        return strValue;
    }

    /**
     * Uses the room the core marks as running.
     */
    public String GetTSPSurroundMode(int nPosition){
        return GetTSPSurroundMode(mCore.m_nRunRoomID, nPosition);
    }

    /**
     * Asks module 15 (command 102) for the room's surround mode and shows the name from
     * m_strSurroundModes picked by reply byte 6 after "Surround Mode: ". An empty name, as for
     * index 0 or any index above 72, clears the caption. Failures go through SetFailStatusData;
     * the return value is the name or "".
     */
    public String GetTSPSurroundMode(int nRoomID, int nPosition){
        String strValue = "";

        // room id + header
        byte[] pSendData = new byte[512];
        int iOffset = 0;
        byte b_room[];

        b_room = DBParser.IntToByte(nRoomID);
        System.arraycopy(b_room, 0, pSendData, iOffset, 4);
        iOffset += 4;

        // GET, SET, Hearbeat 구분
        pSendData[iOffset] = (byte)1;
        iOffset++;
        // Transport ID
        pSendData[iOffset] = (byte)56;
        iOffset++;
        // Callback TID
        pSendData[iOffset] = (byte)0xC7;
        iOffset++;
        // Callback Gid(wGid)
        pSendData[iOffset] = (byte)10;
        iOffset++;
        // Address
        pSendData[iOffset] = (byte)0;
        iOffset++;

        try {
            // Only the first 9 bytes of the 512-byte buffer are filled and sent: the room ID and
            // the five header bytes.
            boolean bRetn = SendToBS(102, pSendData, iOffset, 15, 3000);
            if(!bRetn) {
                log.print("1232 [GetTSPSurroundMode] URC_AVR_CMD_CTRL fail");
                SetFailStatusData(STATUS_BAR_FUNC_TYPE_TSP, nPosition);
                return strValue;
            } else {
                // The byte is signed, so a mode byte of 128 or more arrives negative; the array
                // access then throws, the catch below runs, and "" is returned with the slot
                // unchanged.
                strValue = GetSurroundMode(m_pRecvBSData.byData[6]);
            }

            setStatusValue(nPosition , strValue);

            if(strValue.equals(""))
                setStatusText(nPosition, "");
            else
                setStatusText(nPosition, "Surround Mode: ");

            m_nFailCount_TSP = 0;
            m_strOldValue_TSP = strValue;
            m_strOldText_TSP = "Surround Mode: ";
        } catch (Exception e){
            e.printStackTrace();
        }

        log.print("1251 [GetTSPSurroundMode] status bar>>>   Text:Surround Mode: Value:" + strValue);
        return strValue;
    }

    /**
     * Returns -1 while the core reports the network busy, leaving mCore.m_nAlarmState unchanged;
     * otherwise the result of the full alarm read is also stored there.
     */
    public int GetAlarmState(int nPosition) {
        if(mCore.IsNetworkBusy())
            return -1;

        mCore.m_nAlarmState = GetAlarmState(mCore.m_nRunRoomID, nPosition);
        return mCore.m_nAlarmState;
    }

    /**
     * Fetches the room's alarm table (command 4321, module 7), finds the active repeating alarm
     * due soonest and shows it after "Alarm Clock: " with a value such as " 7:00 am (W)". Returns
     * 1 when at least one active repeating alarm exists, 0 when none does, and -1 when the request
     * fails, the clock data is missing or an exception occurs.
     */
    public int GetAlarmState(int nRoomID, int nPosition){
        int iIndex  = 30; // db index 시작, iIndex - 30 is the position in the received data
        int nState = -1;

        // Nine bytes are allocated but only the 4-byte room ID is filled and sent.
        byte[] byRoomID = new byte[9];
        String strValue = "";

        try
        {
            byte[] b_room = DBParser.IntToByte(nRoomID);

            System.arraycopy(b_room, 0, byRoomID, 0, 4);
            log.print("1295 [GetAlarmState] SendToBS(DataMap.ALARM_CMD_GET_TABLE, byBuffer, 4, DataMap.MODULE_ALARM, 3000)");
            if (!SendToBS(4321, byRoomID, 4, 7, 3000)) {
                log.print("1298 [GetAlarmState][K01-2] status bar>>>   GetAlarmState Fail");
                SetFailStatusData(STATUS_BAR_FUNC_TYPE_ALARM, nPosition);
            } else {
                log.print("1283 DBParser.ThreadSleep(10)");
                Calendar c = Calendar.getInstance();
                ITCData.tm stTime = TCTimeUtil.getInstance().struTime;
                ITCData.URC_TIME_INFO sTime = TCTimeUtil.getInstance().pStruSysTime;

                // Without clock data no slot is written and -1 is returned.
                if(stTime == null || sTime == null)
                    return nState;

                // Year, month, day and minute come from struTime, the hour from pStruSysTime;
                // Calendar months count from 0, hence tm_mon - 1, and seconds and milliseconds
                // keep the values from getInstance.
                c.set(stTime.tm_year, stTime.tm_mon - 1, stTime.tm_mday, sTime.wHour, stTime.tm_min);

                log.print("1306 [GetAlarmState][K01-2] status bar>>> --------------------------curTime:" + c.getTimeInMillis() + " wDayOfWeek:" + mCore.m_pTimeInfo.wDayOfWeek + " ==>" + c.get(Calendar.YEAR) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH) + " " + c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE));

                // Must be set before SetNextAlarmTime runs, because that method measures every
                // alarm against this instant.
                m_curTimeMillis = c.getTimeInMillis();
                // db count
                int iAlarmCount;
                byte[] pInt = new byte[4];

                // Offsets into the reply are iIndex - 30; the alarm count is its first 4 bytes.
                System.arraycopy(m_pRecvBSData.byData, iIndex - 30, pInt, 0, pInt.length);
                iAlarmCount = DBParser.ByteToInt(pInt);
                iIndex += 4;

                // db strings
                int iLen;

                byte iRepeatType = 0;
                byte iDaysofWeek = 0;
                int wHour = 0;
                int wMin = 0;
                byte bIsActivate = 0;

                int nDayofWeek = 0;

                ArrayList<ITCData.AlarmTimeInfo> alarmTimeList = new ArrayList<ITCData.AlarmTimeInfo>();
                // ALARM STATE 값 업데이트 용
                boolean bAlarmState = false;

                // Each record is 4 skipped bytes, a 4-byte name length L, the name, the repeat
                // type byte and 18 more bytes: days mask, 2 + 2 skipped, 2-byte weekday, 2
                // skipped, 2-byte hour, 2-byte minute, 4 skipped, state byte. One-time alarms skip
                // those 18 bytes at once, so every record is 27 + L bytes.
                for (int i = 0; i < iAlarmCount; i++)
                {
                    iIndex += 4;
                    // 이름 skip
                    System.arraycopy(m_pRecvBSData.byData, iIndex - 30, pInt, 0, pInt.length);
                    iLen = DBParser.ByteToInt(pInt);
                    iIndex += 4;
                    iIndex += iLen;

                    iRepeatType = m_pRecvBSData.byData[iIndex - 30];
                    iIndex++;

                    // 일회용 알람은 무시.
                    if(iRepeatType != NEVER_REPEAT) {
                        iDaysofWeek = m_pRecvBSData.byData[iIndex - 30];
                        iIndex++;

                        // A days mask of 0 is treated as all seven days, bits 0 to 6 standing for
                        // Sunday to Saturday as in m_strDayArr.
                        if (iDaysofWeek == 0)
                            iDaysofWeek = 0x7F;

                        iIndex += 2;

                        iIndex += 2;
                        System.arraycopy(m_pRecvBSData.byData, iIndex - 30, pInt, 0, 2);
                        nDayofWeek = DBParser.ByteToInt(pInt);
                        iIndex += 2;

                        iIndex += 2;
                        System.arraycopy(m_pRecvBSData.byData, iIndex - 30, pInt, 0, 2);
                        wHour = DBParser.ByteToInt(pInt);
                        iIndex += 2;

                        System.arraycopy(m_pRecvBSData.byData, iIndex - 30, pInt, 0, 2);
                        wMin = DBParser.ByteToInt(pInt);
                        iIndex += 2;

                        iIndex += 4;

                        // state
                        bIsActivate = m_pRecvBSData.byData[iIndex - 30];

                        iIndex = iIndex + 1;

                        log.print("1369 [GetAlarmState][K01-2] status bar>>>   ALARM[" + i + "] state:" + bIsActivate + " Time:" + wHour + ":" + wMin + " byDaysofWeek:" + iDaysofWeek + " wDayOfWeek:" + nDayofWeek);

                        // Only a state of exactly 1 counts, so snoozed or off alarms stay out of
                        // the list and do not make the result 1.
                        if(bIsActivate == ALARM_STATE_ON) {

                            if(iRepeatType != NEVER_REPEAT) {
                                bAlarmState = true;

                                ITCData.AlarmTimeInfo alarmTimeInfo = new ITCData.AlarmTimeInfo();
                                alarmTimeInfo.byRepeatType = iRepeatType;
                                alarmTimeInfo.byDaysofWeek = iDaysofWeek;
                                alarmTimeInfo.wDayOfWeek = nDayofWeek;
                                alarmTimeInfo.nHour = wHour;
                                alarmTimeInfo.nMin = wMin;

                                SetNextAlarmTime(alarmTimeInfo);

                                alarmTimeList.add(alarmTimeInfo);
                            }
                        }
                    } else {
                        // skip the rest of the one-time alarm record
                        iIndex += 18;
                    }
                }

                // An empty list or an unsynchronised clock gives "", which clears the caption;
                // with active alarms but no clock sync, bAlarmState is still true, so 1 is
                // returned and "" is cached as the last good value.
                strValue = GetWillGoingOffAlarm(alarmTimeList);
                setStatusValue(nPosition , strValue);
                if(strValue.equals(""))
                    setStatusText(nPosition, "");
                else
                    setStatusText(nPosition, "Alarm Clock: ");

                // When no active repeating alarm is found, the failure streak and cache are left
                // as they were.
                if(bAlarmState) {
                    log.print("1399 [GetAlarmState][K01-2] status bar>>> --------------------------Text:Alarm Clock: Value:" + strValue);

                    m_nFailCount_Alarm = 0;
                    m_strOldText_Alarm = "Alarm Clock: ";
                    m_strOldValue_Alarm = strValue;
                    nState = 1;
                } else {
                    nState = 0;
                    log.print("1409 [GetAlarmState][K01-2] status bar>>> No Active Alarm Data!");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nState;
    }

    /**
     * Same busy check as GetAlarmState(int), and the result is also stored in mCore.m_nAlarmState;
     * parse exceptions become -1 here because the inner method has no catch.
     */
    public int GetDataAlarmState() {
        try {
            if(mCore.IsNetworkBusy())
                return -1;

            mCore.m_nAlarmState = GetDataAlarmState(mCore.m_nRunRoomID);
            return mCore.m_nAlarmState;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Reports only whether the room has an active repeating alarm: 1, 0, or -1 if the request
     * fails. It walks the same 27 + L byte records as GetAlarmState but computes no times, writes
     * no slot and stops at the first active repeating alarm.
     */
    public int GetDataAlarmState(int nRoomID){
        int iIndex = 30; // db index 시작, iIndex - 30 is the position in the received data
        int nState = -1;

        boolean bAlarmState = false;
        byte[] byRoomID = new byte[9];

        byte[] b_room = DBParser.IntToByte(nRoomID);
        System.arraycopy(b_room, 0, byRoomID, 0, 4);

        if (!SendToBS(4321, byRoomID, 4, 7, 3000)) {
            log.print("1433 [GetDataAlarmState] status bar>>>   GetAlarmState Fail");
            return -1;
        }

        // db count
        int iAlarmCount;
        byte[] pInt = new byte[4];

        System.arraycopy(m_pRecvBSData.byData, iIndex - 30, pInt, 0, pInt.length);
        iAlarmCount = DBParser.ByteToInt(pInt);
        iIndex += 4;

        // db strings
        int iLen;

        byte iRepeatType = 0;
        byte iDaysofWeek = 0;
        int wHour = 0;
        int wMin = 0;
        byte bIsActivate = 0;

        int nDayofWeek = 0;

        for (int i = 0; i < iAlarmCount; i++) {
            iIndex += 4;
            // 이름 skip
            System.arraycopy(m_pRecvBSData.byData, iIndex - 30, pInt, 0, pInt.length);
            iLen = DBParser.ByteToInt(pInt);
            iIndex += 4;
            iIndex += iLen;

            // stop at the end of the received data
            if (iIndex - 30 >= m_pRecvBSData.byData.length)
                break;

            iRepeatType = m_pRecvBSData.byData[iIndex - 30];
            iIndex++;

            if (iRepeatType != NEVER_REPEAT) {
                iDaysofWeek = m_pRecvBSData.byData[iIndex - 30];
                iIndex++;

                iIndex += 2;

                iIndex += 2;
                System.arraycopy(m_pRecvBSData.byData, iIndex - 30, pInt, 0, 2);
                nDayofWeek = DBParser.ByteToInt(pInt);
                iIndex += 2;

                iIndex += 2;
                System.arraycopy(m_pRecvBSData.byData, iIndex - 30, pInt, 0, 2);
                wHour = DBParser.ByteToInt(pInt);
                iIndex += 2;

                System.arraycopy(m_pRecvBSData.byData, iIndex - 30, pInt, 0, 2);
                wMin = DBParser.ByteToInt(pInt);
                iIndex += 2;

                iIndex += 4;

                // state
                bIsActivate = m_pRecvBSData.byData[iIndex - 30];

                iIndex = iIndex + 1;

                log.print("1491 [GetDataAlarmState] status bar>>>   ALARM[" + i + "] state:" + bIsActivate + " Time:" + wHour + ":" + wMin + " byDaysofWeek:" + iDaysofWeek + " wDayOfWeek:" + nDayofWeek);

                if (bIsActivate == ALARM_STATE_ON) {
                    // 일회용 알람은 무시.
                    if (iRepeatType != NEVER_REPEAT) {
                        bAlarmState = true;

                        ITCData.AlarmTimeInfo alarmTimeInfo = new ITCData.AlarmTimeInfo();
                        alarmTimeInfo.byRepeatType = iRepeatType;
                        alarmTimeInfo.byDaysofWeek = iDaysofWeek;
                        alarmTimeInfo.wDayOfWeek = nDayofWeek;
                        alarmTimeInfo.nHour = wHour;
                        alarmTimeInfo.nMin = wMin;

                        break;
                    }
                }
            } else {
                // skip the rest of the one-time alarm record
                iIndex += 18;
            }
        }

        if(bAlarmState)
            nState = 1;
        else
            nState = 0;

        log.print("1513 [GetDataAlarmState] GetDataAlarmState:" + nState + " nRoomID:" + nRoomID);
        return nState;
    }

    /**
     * Uses the room the core marks as running.
     */
    public String GetAlarmInfo(){
        return GetAlarmInfo(mCore.m_nRunRoomID);
    }

    /**
     * Returns the soonest active repeating alarm as text such as " 1:05 pm (M)" without writing a
     * slot, or "" on a failed request, missing clock data, no such alarm or an unsynchronised
     * clock. It sets m_curTimeMillis and parses records exactly as GetAlarmState does, but
     * exceptions are not caught here.
     */
    public String GetAlarmInfo(int nRoomID){
        int iIndex  = 30; // db index 시작, iIndex - 30 is the position in the received data
        byte[] byRoomID = new byte[9];

        byte[] b_room = DBParser.IntToByte(nRoomID);
        System.arraycopy(b_room, 0, byRoomID, 0, 4);

        if (!SendToBS(4321, byRoomID, 4, 7, 3000)) {
            log.print("1537 [GetAlarmInfo] status bar>>>   ALARM_CMD_GET_TABLE Fail");
            return "";
        }

        Calendar c = Calendar.getInstance();
        ITCData.tm stTime = TCTimeUtil.getInstance().struTime;
        ITCData.URC_TIME_INFO sTime = TCTimeUtil.getInstance().pStruSysTime;

        if(stTime == null || sTime == null)
            return "";

        c.set(stTime.tm_year, stTime.tm_mon - 1, stTime.tm_mday, sTime.wHour, stTime.tm_min);

        log.print("1544 [GetAlarmInfo] status bar>>> curTime:" + c.getTimeInMillis() + " wDayOfWeek:" + mCore.m_pTimeInfo.wDayOfWeek + " ==>" + c.get(Calendar.YEAR) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH) + " " + c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE));

        m_curTimeMillis = c.getTimeInMillis();
        // db count
        int iAlarmCount;
        byte[] pInt = new byte[4];

        System.arraycopy(m_pRecvBSData.byData, iIndex - 30, pInt, 0, pInt.length);
        iAlarmCount = DBParser.ByteToInt(pInt);
        iIndex += 4;

        // db strings
        int iLen;

        byte iRepeatType = 0;
        byte iDaysofWeek = 0;
        int wHour = 0;
        int wMin = 0;
        byte bIsActivate = 0;

        int nDayofWeek = 0;

        ArrayList<ITCData.AlarmTimeInfo> alarmTimeList = new ArrayList<ITCData.AlarmTimeInfo>();

        for (int i = 0; i < iAlarmCount; i++)
        {
            iIndex += 4;
            System.arraycopy(m_pRecvBSData.byData, iIndex - 30, pInt, 0, pInt.length);
            iLen = DBParser.ByteToInt(pInt);
            iIndex += 4;
            iIndex += iLen;

            iRepeatType = m_pRecvBSData.byData[iIndex - 30];
            iIndex++;

            if(iRepeatType != 1) {
                // 일회용 알람이 아닌 경우에만 처리

                iDaysofWeek = m_pRecvBSData.byData[iIndex - 30];
                iIndex++;

                iIndex += 2;

                iIndex += 2;
                System.arraycopy(m_pRecvBSData.byData, iIndex - 30, pInt, 0, 2);
                nDayofWeek = DBParser.ByteToInt(pInt);
                iIndex += 2;

                iIndex += 2;
                System.arraycopy(m_pRecvBSData.byData, iIndex - 30, pInt, 0, 2);
                wHour = DBParser.ByteToInt(pInt);
                iIndex += 2;

                System.arraycopy(m_pRecvBSData.byData, iIndex - 30, pInt, 0, 2);
                wMin = DBParser.ByteToInt(pInt);
                iIndex += 2;

                iIndex += 4;

                // state
                bIsActivate = m_pRecvBSData.byData[iIndex - 30];
                iIndex += 1;

                log.print("1603 [GetAlarmInfo] status bar>>>   ALARM[" + i + "] state:" + bIsActivate + " Time:" + wHour + ":" + wMin + " byDaysofWeek:" + iDaysofWeek + " wDayOfWeek:" + nDayofWeek);
                if (bIsActivate == 1) {
                    // 일회용 알람은 무시.
                    if (iRepeatType != 1) {
                        ITCData.AlarmTimeInfo alarmTimeInfo = new ITCData.AlarmTimeInfo();
                        alarmTimeInfo.byRepeatType = iRepeatType;
                        alarmTimeInfo.byDaysofWeek = iDaysofWeek;
                        alarmTimeInfo.wDayOfWeek = nDayofWeek;
                        alarmTimeInfo.nHour = wHour;
                        alarmTimeInfo.nMin = wMin;

                        SetNextAlarmTime(alarmTimeInfo);

                        alarmTimeList.add(alarmTimeInfo);
                    }
                }
            } else {
                // skip the rest of the one-time alarm record
                iIndex += 18;
            }
        }

        String strInfo = GetWillGoingOffAlarm(alarmTimeList);

        if(strInfo.equals(""))
            log.print("1622 [GetAlarmInfo] status bar>>>  GetAlarmInfo:" + "No Alarm ON");
        else
            log.print("1624 [GetAlarmInfo] status bar>>>  GetAlarmInfo:" + strInfo);
        return strInfo;
    }

    /**
     * Sorts the list in place by gap and formats the first entry in 12-hour form: hour 13 and
     * minute 5 give " 1:05 pm", hour 0 with minute 30 gives " 12:30 am", and hour 12 stays " 12:..
     * pm". The day in parentheses is m_strDayArr[nNextDayofWeek] from SetNextAlarmTime; the list
     * must not be empty and the core's sync flag must be set, or "" is returned.
     */
    private String GetWillGoingOffAlarm(ArrayList<ITCData.AlarmTimeInfo> alarmTimeList) {

        log.print("1644 [GetWillGoingOffAlarm] Start");

        if(alarmTimeList.size() == 0)
            return "";

        if(!mCore.m_bSyncTimeOK)
            return "";

        Collections.sort(alarmTimeList, new AlarmComparator());

        ITCData.AlarmTimeInfo info = alarmTimeList.get(0);

        // Display am / pm
        if(info.nHour > 12)
            return String.format(" %d:%02d pm (%s)", info.nHour - 12, info.nMin, m_strDayArr[info.nNextDayofWeek]);
        else if(info.nHour == 0)
            return String.format(" 12:%02d am (%s)", info.nMin, m_strDayArr[info.nNextDayofWeek]);
        else if(info.nHour == 12)
            return String.format(" %d:%02d pm (%s)", info.nHour, info.nMin, m_strDayArr[info.nNextDayofWeek]);
        else
            return String.format(" %d:%02d am (%s)", info.nHour, info.nMin, m_strDayArr[info.nNextDayofWeek]);
    }

    /**
     * Day abbreviations indexed 0 (Sunday) to 6 (Saturday), matching the weekday numbers and mask
     * bits SetNextAlarmTime uses.
     */
    private String[] m_strDayArr = {"Su", "M", "Tu", "W", "Th", "F", "Sa"};
    /**
     * Sets lGapTimeMillis, how far ahead the alarm is, and nNextDayofWeek, the weekday it rings,
     * relative to m_curTimeMillis and mCore.m_pTimeInfo.wDayOfWeek. It measures today's date at
     * the alarm's hour and minute against the current time; if that is still ahead the alarm's own
     * weekday sets the day offset, otherwise the next enabled day in byDaysofWeek after the
     * alarm's weekday does. Missing clock data leaves info untouched.
     */
    private void SetNextAlarmTime(ITCData.AlarmTimeInfo info) {
        Calendar c = Calendar.getInstance();

        ITCData.tm stTime = TCTimeUtil.getInstance().struTime;
        ITCData.URC_TIME_INFO sTime = TCTimeUtil.getInstance().pStruSysTime;

        long lGapTime = 0;

        if(stTime == null || sTime == null)
            return;

        // Same date as the current time but with the alarm's hour and minute; the month is
        // converted to Calendar's 0-based count.
        c.set(stTime.tm_year, stTime.tm_mon - 1, stTime.tm_mday, info.nHour, info.nMin);
        long compareTimeMillis = c.getTimeInMillis();

        lGapTime = compareTimeMillis - m_curTimeMillis;
        int iDay = 0;
        // Example: now Monday (1) 08:00, alarm at 09:00 with wDayOfWeek 3: the gap is 3,600,000
        // plus (3 - 1) days, 176,400,000 ms, and the next day is Wednesday.
        if(lGapTime > 0) {
            iDay = info.wDayOfWeek;
            int iGapDay = iDay - mCore.m_pTimeInfo.wDayOfWeek;

            info.lGapTimeMillis = lGapTime + (iGapDay * 24 * 60 * 60 * 1000);

            log.print("1688 [SetNextAlarmTime][K01-2] compareTimeMillis1:" + compareTimeMillis + " iGapDay:" + iGapDay + " lGapTimeMillis:" + info.lGapTimeMillis);
        } else {
            // first enabled day after the alarm day; from Sunday when the alarm day is Saturday
            int iGapDay = 0;
            int iTempDaysofWeek = 0;

            // Example: now Tuesday (2) 08:00, alarm at 07:00 on Tuesday with mask 0x7F: the gap is
            // -3,600,000, bit 3 is the first set bit found, so iDay is 3 and lGapTimeMillis =
            // -3,600,000 + 86,400,000 = 82,800,000, shown as Wednesday. If no bit matches, iDay
            // stays 0, Sunday.
            if (info.wDayOfWeek == 6) {
                for (int j = 0; j < 7; j++) {
                    iTempDaysofWeek = 1 << j;

                    if ((info.byDaysofWeek & iTempDaysofWeek) != 0) {
                        iDay = j;
                        break;
                    }
                }
            } else {
                for (int j = info.wDayOfWeek + 1; j <= info.wDayOfWeek + 7; j++) {
                    iTempDaysofWeek = 1 << (j % 7);

                    if ((info.byDaysofWeek & iTempDaysofWeek) != 0) {
                        iDay = j % 7;
                        break;
                    }
                }
            }

            iGapDay = iDay - mCore.m_pTimeInfo.wDayOfWeek;

            info.lGapTimeMillis = lGapTime + (iGapDay * 24 * 60 * 60 * 1000);
            log.print("1725 [SetNextAlarmTime][K01-2] compareTimeMillis2:" + compareTimeMillis + " iGapDay:" + iGapDay + " lGapTimeMillis:" + info.lGapTimeMillis);
        }

        log.print("1728 [SetNextAlarmTime][K01-2] \t\tnNextDay:" + iDay + " " + m_strDayArr[iDay] + " lGapTimeMillis:" + info.lGapTimeMillis + " GapH/M:" + info.lGapTimeMillis / 1000 / 60 / 60 + "/" + info.lGapTimeMillis / 1000 / 60);
        info.nNextDayofWeek = iDay;
    }

    //--------------------------------------------------------------------------------
    // Sunrise / Sunset 처리
    //--------------------------------------------------------------------------------
    public boolean GetSunrise(int nPos) {
        // Sends no request; the value comes from mCore. It is written before the check, so on
        // failure the slot first gets the empty string; SetFailStatusData then restores the last
        // good pair only during the first two failures, and from the third on the slot keeps the
        // empty value with its previous caption.
        setStatusValue(nPos , mCore.m_szSunrise);

        if(mCore.m_szSunrise.equals("")){
            SetFailStatusData(STATUS_BAR_FUNC_TYPE_SUNRISE, nPos);
            return false;
        }
        else
            setStatusText(nPos, "Sunrise: ");

        m_nFailCount_Sunrise = 0;
        m_strOldText_Sunrise = "Sunrise: ";
        m_strOldValue_Sunrise = mCore.m_szSunrise;

        log.print("1748 [GetSunrise] status bar>>>   Text:Sunrise: " + " Value:" + mCore.m_szSunrise);
        return true;
    }

    /**
     * Like GetSunrise but also treats a null sunset string as missing; with null the value is not
     * written at all, so after two failures the slot keeps whatever it showed before.
     */
    public boolean GetSunset(int nPos) {
        if (mCore.m_szSunset != null) {
            setStatusValue(nPos, mCore.m_szSunset);
        }

        if(mCore.m_szSunset == null || mCore.m_szSunset.equals("")){
            SetFailStatusData(STATUS_BAR_FUNC_TYPE_SUNSET, nPos);
            return false;
        }
        else
            setStatusText(nPos, "Sunset: ");

        m_nFailCount_Sunset = 0;
        m_strOldText_Sunset = "Sunset: ";
        m_strOldValue_Sunset = mCore.m_szSunset;

        log.print("1768 [GetSunrise] status bar>>>   Text:Sunset: " + " Value:" + mCore.m_szSunset);

        return true;
    }

    // status bar의 Text를 설정해 준다.
    public void setStatusText(int iPos, String strText) {
        // Positions 0 to 3 select m_strText1 to m_strText4; any other position is ignored without
        // error.
        switch (iPos) {
            case 0:
                m_strText1 = strText;
                break;
            case 1:
                m_strText2 = strText;
                break;
            case 2:
                m_strText3 = strText;
                break;
            case 3:
                m_strText4 = strText;
                break;
        }
    }

    // status bar의 Value를 설정해 준다.
    public void setStatusValue(int iPos, String strValue) {
        // Positions 0 to 3 select m_strValue1 to m_strValue4; any other position is ignored
        // without error.
        switch (iPos) {
            case 0:
                m_strValue1 = strValue;
                break;
            case 1:
                m_strValue2 = strValue;
                break;
            case 2:
                m_strValue3 = strValue;
                break;
            case 3:
                m_strValue4 = strValue;
                break;
        }
    }

    public boolean IsExistDMSZone() {
        return IsExistDMSZone(mCore.m_nRunRoomID);
    }

    /**
     * False for an unknown room; otherwise the DMS-zone flag read from the room table.
     */
    public boolean IsExistDMSZone(int nRoomID) {
        boolean bExistDMSZone = false;

        if(m_RoomInfoMap.containsKey(new Integer(nRoomID)))
            bExistDMSZone = m_RoomInfoMap.get(new Integer(nRoomID)).bExistDMSZon;

        log.print("1881 [IsExistDMSZone] status bar>>>   IsExistDMSZone nRoomID:" + nRoomID + " bExistDMSZone:" + bExistDMSZone);
        return bExistDMSZone;
    }

    /**
     * Reads the running room's type from m_RoomInfoMap, not the m_nDMSDeviceType field SetDMSInfo
     * sets; -1 for an unknown room.
     */
    public int GetDMSZoneInfo() {
        int nDevType = -1;
        int nRoomID = -1;

        nRoomID = mCore.m_nRunRoomID;

        if (m_RoomInfoMap.containsKey(new Integer(nRoomID))) {
            nDevType = m_RoomInfoMap.get(new Integer(nRoomID)).nDMSDeviceType;
        }
        log.print("1896 [GetDMSZoneInfo] status bar>>>   GetDMSZoneInfo m_nDMSDeviceType:" + nDevType);
        return nDevType;
    }

    public int GetDMSZoneInfo(int nRoomID) {
        int nDevType = -1;

        if (m_RoomInfoMap.containsKey(new Integer(nRoomID))) {
            nDevType = m_RoomInfoMap.get(new Integer(nRoomID)).nDMSDeviceType;
        }
        log.print("[GetDMSZoneInfo] status bar>>>   GetDMSZoneInfo m_nDMSDeviceType:" + nDevType);
        return nDevType;
    }

    public String GetSurroundMode(int nIndex) {
        log.print("1903 [GetSurroundMode] status bar>>>   GetSurroundMode nIndex:" + nIndex);
        // Indexes 0 to 72 are valid, 72 being the array's last; only larger indexes are mapped to
        // "".
        if (nIndex > 72)
            return "";
        return m_strSurroundModes[nIndex];
    }

    /**
     * There is no containsKey check here: for an unknown room get returns null and the field
     * access throws NullPointerException.
     */
    public String GetRoomName(int nRoomID){
        ITCData.RoomInfo info = m_RoomInfoMap.get(new Integer(nRoomID));

        return info.szRoomName;
    }

    public boolean IsFixedVolume() {
        return IsFixedVolume(mCore.m_nRunRoomID);
    }

    /**
     * True only when the room is known and the byIsFixed byte read from the room table is exactly
     * 1.
     */
    public boolean IsFixedVolume(int nRoomID) {
        boolean bFixedVolume = false;

        if(m_RoomInfoMap.containsKey(new Integer(nRoomID))) {
            if (m_RoomInfoMap.get(new Integer(nRoomID)).byIsFixed == 1)
                bFixedVolume = true;
        }

        log.print("1941 [IsFixedVolume] status bar>>>   IsFixedVolume nRoomdID:" + nRoomID + " bFixedVolume:" + bFixedVolume);
        return bFixedVolume;
    }

    /**
     * Function codes used only as switch keys in SetFailStatusData, choosing which counter and
     * cache apply.
     */
    private final static int STATUS_BAR_FUNC_TYPE_TEMPERATURE = 0x80;
    private final static int STATUS_BAR_FUNC_TYPE_TSP = 0x20;
    private final static int STATUS_BAR_FUNC_TYPE_ALARM = 0x02;
    private final static int STATUS_BAR_FUNC_TYPE_VACATION = 0x03;
    private final static int STATUS_BAR_FUNC_TYPE_SUNRISE = 0x04;
    private final static int STATUS_BAR_FUNC_TYPE_SUNSET = 0x05;

    // keeps the previous text and value on screen for up to two failures in a row
    private void SetFailStatusData(int nFuncType, int nPos) {
        // Increments the function's failure count; on the first and second failure in a row it
        // writes the cached caption and value back, and from the third on it leaves the slot as
        // the caller left it. Each getter resets its count to 0 on success. Temperature keeps a
        // count and cache per position, and an unknown position or function code does nothing.
        switch(nFuncType)
        {
            case STATUS_BAR_FUNC_TYPE_TEMPERATURE:
            {
                switch(nPos)
                {
                    case 0:
                        m_nFailCount_THZ0++;
                        log.print("2003 [SetFailStatusData] status bar>>> SetFailStatusData m_nFailCount_THZ0:" + m_nFailCount_THZ0);
                        if(m_nFailCount_THZ0 < 3) {
                            SetOldTHZData(nPos);
                        }
                        break;
                    case 1:
                        m_nFailCount_THZ1++;
                        log.print("2010 [SetFailStatusData] status bar>>> SetFailStatusData m_nFailCount_THZ1:" + m_nFailCount_THZ1);
                        if(m_nFailCount_THZ1 < 3) {
                            SetOldTHZData(nPos);
                        }
                        break;
                    case 2:
                        m_nFailCount_THZ2++;
                        log.print("2017 [SetFailStatusData] status bar>>> SetFailStatusData m_nFailCount_THZ2:" + m_nFailCount_THZ2);
                        if(m_nFailCount_THZ2 < 3) {
                            SetOldTHZData(nPos);
                        }
                        break;
                    case 3:
                        m_nFailCount_THZ3++;
                        log.print("2024 [SetFailStatusData] status bar>>> SetFailStatusData m_nFailCount_THZ3:" + m_nFailCount_THZ3);
                        if(m_nFailCount_THZ3 < 3) {
                            SetOldTHZData(nPos);
                        }
                        break;
                }
            }
            break;

            case STATUS_BAR_FUNC_TYPE_TSP:		//TSP 정보
            {
                m_nFailCount_TSP++;
                log.print("1992 [SetFailStatusData] status bar>>> SetFailStatusData m_nFailCount_TSP:" + m_nFailCount_TSP);
                if(m_nFailCount_TSP < 3) {
                    setStatusValue(nPos, m_strOldValue_TSP);
                    setStatusText(nPos, m_strOldText_TSP);
                }
            }
            break;

            case STATUS_BAR_FUNC_TYPE_ALARM:
            {
                m_nFailCount_Alarm++;
                log.print("1954 [SetFailStatusData] status bar>>> SetFailStatusData m_nFailCount_Alarm:" + m_nFailCount_Alarm);
                if(m_nFailCount_Alarm < 3) {
                    setStatusValue(nPos, m_strOldValue_Alarm);
                    setStatusText(nPos, m_strOldText_Alarm);
                }
            }
            break;

            case STATUS_BAR_FUNC_TYPE_VACATION:
            {
                m_nFailCount_Vacation++;
                log.print("1963 [SetFailStatusData] status bar>>> SetFailStatusData m_nFailCount_Vacation:" + m_nFailCount_Vacation);
                if(m_nFailCount_Vacation < 3) {
                    setStatusValue(nPos, m_strOldValue_Vacation);
                    setStatusText(nPos, m_strOldText_Vacation);
                }
            }
            break;

            case STATUS_BAR_FUNC_TYPE_SUNRISE:
            {
                m_nFailCount_Sunrise++;
                log.print("1972 [SetFailStatusData] status bar>>> SetFailStatusData m_nFailCount_Sunrise:" + m_nFailCount_Sunrise);
                if(m_nFailCount_Sunrise < 3) {
                    setStatusValue(nPos, m_strOldValue_Sunrise);
                    setStatusText(nPos, m_strOldText_Sunrise);
                }
            }
            break;

            case STATUS_BAR_FUNC_TYPE_SUNSET:
            {
                m_nFailCount_Sunset++;
                log.print("1981 [SetFailStatusData] status bar>>> SetFailStatusData m_nFailCount_Sunset:" + m_nFailCount_Sunset);
                if(m_nFailCount_Sunset < 3) {
                    setStatusValue(nPos, m_strOldValue_Sunset);
                    setStatusText(nPos, m_strOldText_Sunset);
                }
            }
            break;
        }
    }

    /**
     * Copies the cached thermostat pair for positions 0 to 3 back into the same slot; other
     * positions are ignored.
     */
    private void SetOldTHZData(int nPos) {
        if(nPos == 0) {
            setStatusValue(nPos, m_strOldValue_THZ0);
            setStatusText(nPos, m_strOldText_THZ0);
        } else if (nPos == 1) {
            setStatusValue(nPos, m_strOldValue_THZ1);
            setStatusText(nPos, m_strOldText_THZ1);
        } else if (nPos == 2) {
            setStatusValue(nPos, m_strOldValue_THZ2);
            setStatusText(nPos, m_strOldText_THZ2);
        } else if (nPos == 3) {
            setStatusValue(nPos, m_strOldValue_THZ3);
            setStatusText(nPos, m_strOldText_THZ3);
        }
    }

    /**
     * Clears every failure count, every cached pair and all four slots, so later failures restore
     * empty strings until a read succeeds; the room maps and city code are left as they are.
     */
    public void InitStatusBarData(){
        log.print("2063 [InitStatusBarData] status bar>>> InitStatusDataCount");

        // THZ 100
        m_nFailCount_THZ0 = 0;
        m_strOldValue_THZ0 = "";
        m_strOldText_THZ0 = "";

        m_nFailCount_THZ1 = 0;
        m_strOldValue_THZ1 = "";
        m_strOldText_THZ1 = "";

        m_nFailCount_THZ2 = 0;
        m_strOldValue_THZ2 = "";
        m_strOldText_THZ2 = "";

        m_nFailCount_THZ3 = 0;
        m_strOldValue_THZ3 = "";
        m_strOldText_THZ3 = "";

        // Alarm
        m_nFailCount_Alarm = 0;
        m_strOldValue_Alarm = "";
        m_strOldText_Alarm = "";

        // Vacation
        m_nFailCount_Vacation = 0;
        m_strOldValue_Vacation = "";
        m_strOldText_Vacation = "";

        // TSP
        m_nFailCount_TSP = 0;
        m_strOldValue_TSP = "";
        m_strOldText_TSP = "";

        // Sunrise
        m_nFailCount_Sunrise = 0;
        m_strOldValue_Sunrise = "";
        m_strOldText_Sunrise = "";

        // Sunset
        m_nFailCount_Sunset = 0;
        m_strOldValue_Sunset = "";
        m_strOldText_Sunset = "";

        m_strText1 = "";
        m_strText2 = "";
        m_strText3 = "";
        m_strText4 = "";

        m_strValue1 = "";
        m_strValue2 = "";
        m_strValue3 = "";
        m_strValue4 = "";
    }

    /**
     * Re-reads the link table (command 164 or 2, to module 7) and rebuilds link state: every room
     * in m_RoomLinkMap is first set off with link ID 0, then each room listed in a group is set on
     * and, when the group's link ID is non-zero, given that ID; the raw table then goes to the
     * room manager. It returns quietly on a failed request, a reply other than 3, an implausible
     * room count or any exception, and it leaves RoomInfo.nLinkState as it was.
     */
    public void RefreshLinkState() {
        try {
            if(TCCore.BASESTATION_PACKET_VERSION > 1) {
                log.D("TCT-4331 StatusBarData RefreshLinkState SendToBS ROOMS_CMD_GET_LINK_INFO_EX start");
                if(!SendToBS(164, null, 0, 7, 3000)) {
                    log.D("TCT-4331 StatusBarData RefreshLinkState SendToBS ROOMS_CMD_GET_LINK_INFO_EX fail");
                    return;
                }
            } else {
                log.D("TCT-4331 StatusBarData RefreshLinkState SendToBS ROOMS_CMD_GET_ROOM_LINK_TABLE start");
                if(!SendToBS(2, null, 0, 7, 3000)) {
                    log.D("TCT-4331 StatusBarData RefreshLinkState SendToBS ROOMS_CMD_GET_ROOM_LINK_TABLE fail");
                    return;
                }
            }

            if(m_pRecvBSData.nCmd != 3) {
                log.D("TCT-4331 StatusBarData RefreshLinkState SendToBS end. cmd: " + m_pRecvBSData.nCmd);
                return;
            }

            log.D("TCT-4331 StatusBarData RefreshLinkState SendToBS end. ROOMS_CMD_ACK");
            byte[] pLinkTable = new byte[4096];
            // The first 4096 bytes are copied for the room manager before parsing; if the reply
            // buffer is shorter the copy throws, and the caught exception ends the refresh before
            // any state is reset.
            System.arraycopy(m_pRecvBSData.byData, 0, pLinkTable, 0, 4096);

            byte[] pTemp = new byte[4];
            int nOffset = 0;

            if(TCCore.BASESTATION_PACKET_VERSION > 1) {
                nOffset += 0;
            } else {
                nOffset += 4;
            }

            System.arraycopy(m_pRecvBSData.byData, nOffset, pTemp, 0, 4);
            int nNumRoomLink = DBParser.ByteToInt(pTemp);
            nOffset +=4;

            log.print("[RefreshLinkState]status bar> RefreshLinkState NumRoomLink:" + nNumRoomLink);

            int nRoomID;
            int nLinkID;

            // Resetting every room before applying the table means rooms in no group end up
            // unlinked; setting values of existing keys while iterating is allowed by HashMap.
            Iterator<Map.Entry<Integer, Integer>> linkEntries = m_RoomLinkMap.entrySet().iterator();

            // 모든 룸의 Link 상태를 OFF 한다!!!!
            while( linkEntries.hasNext() ){
                Map.Entry<Integer, Integer> entry = linkEntries.next();
                nRoomID = entry.getKey();

                SetRoomLinkState(nRoomID, false); // room link 상태
                SetRoomLinkID(nRoomID, 0); // room link ID
            }

            for(int j = 0; j < nNumRoomLink; j++){
                if(TCCore.BASESTATION_PACKET_VERSION > 1) {
                    nOffset += 0;
                } else {
                    nOffset += 4;
                }

                // skip the group name
                int nNameByteLen = m_pRecvBSData.byData[nOffset];
                nOffset++;

                // Skips the name and two more bytes, the same 1 + L + 2 bytes as in
                // SetRoomLinkData.
                nOffset = nOffset + nNameByteLen + 1;
                nOffset = nOffset + 1;

                System.arraycopy(m_pRecvBSData.byData, nOffset, pTemp, 0, 4);
                int dwNumOfRoom = DBParser.ByteToInt(pTemp);     // num of rooms at this link group
                nOffset = nOffset + 4;

                log.print("[RefreshLinkState]status bar> RefreshLinkState dwNumOfRoom:" + dwNumOfRoom);

                // The count must be non-negative and fit in the bytes left after nOffset at 4 per
                // room; otherwise the refresh stops with the reset rooms and the groups already
                // applied left as they are.
                if (dwNumOfRoom < 0 || dwNumOfRoom > (m_pRecvBSData.byData.length - nOffset) / 4) {
                    log.E("TCT-4331 StatusBarData RefreshLinkState invalid dwNumOfRoom: " + dwNumOfRoom);
                    return;
                }

                int[] nRoomIDArray = new int[dwNumOfRoom];

                for(int i = 0; i < dwNumOfRoom; i++){
                    System.arraycopy(m_pRecvBSData.byData, nOffset, pTemp, 0, 4);
                    nRoomID = DBParser.ByteToInt(pTemp);

                    nRoomIDArray[i] = nRoomID;
                    log.print("[RefreshLinkState]status bar> RefreshLinkState RoomID:" + nRoomID);

                    SetRoomLinkState(nRoomID, true);
                    nOffset = nOffset + 4;
                    if(TCCore.BASESTATION_PACKET_VERSION > 1) {
                        log.print("[RefreshLinkState]status bar> RefreshLinkState volumeType: " + m_pRecvBSData.byData[nOffset]);
                        nOffset = nOffset + 1;
                    }
                }

                nOffset += 1;
                nLinkID = m_pRecvBSData.byData[nOffset];

                // A link ID of 0 means no link, so those rooms keep the 0 set during the reset.
                if(nLinkID != 0) {
                    for (int nLoopRoom = 0; nLoopRoom < dwNumOfRoom; nLoopRoom++) {
                        SetRoomLinkID(nRoomIDArray[nLoopRoom], nLinkID);
                    }
                }

                nOffset = nOffset + 1;

                if(TCCore.BASESTATION_PACKET_VERSION > 1) {
                    nOffset = nOffset + 4;
                }
            }

            // The room manager gets the copy taken before parsing, the same bytes just decoded.
            mCore.m_pRoomManager.RefreshLinkState(pLinkTable);
        } catch (OutOfMemoryError e) {
            log.E("TCT-4331 StatusBarData RefreshLinkState OutOfMemoryError: " + e);
            log.printStackTrace(e);
        } catch (Exception e) {
            log.E("TCT-4331 StatusBarData RefreshLinkState Exception: " + e);
            log.printStackTrace(e);
        }
    }

    /**
     * Refreshes one room's DMS type in m_RoomInfoMap with the same request choice as SetDMSInfo. A
     * failed request stores DMS_NO for a known room; a successful one reads a length byte and that
     * many name bytes, converts them with DBParser.ByteToString and maps the name to DMS_1200,
     * DMS_AV or DMS_NO. Returns false only on an exception, including the null info of a room
     * missing from the map on the success path.
     */
    public boolean GetRoomDMSData(int nRoomId) {
        try {

            log.print("2230 [GetRoomDMSData] SetRoomDMSData ROOM ID :" + nRoomId);

            String strDevTypeName;
            byte [] byBuffer;
            int nDevTypeNameLen;
            boolean bRetn;

            if (mCore.mDBParser.getFirmwareType() == 1 && mCore.mDBParser.m_nCCCRoomID >= 0 && mCore.mDBParser.m_nCCCPort >= 1) {
                byte[] srcDMSGroup = new byte[5];
                System.arraycopy(DBParser.IntToByte(mCore.mDBParser.m_nCCCRoomID), 0, srcDMSGroup, 0, 4);
                srcDMSGroup[4] = (byte) mCore.mDBParser.m_nCCCPort;
                bRetn = SendToBS(157, srcDMSGroup, srcDMSGroup.length, 2, 3000);
            } else {
                bRetn = SendToBS(4058, DBParser.IntToByte(nRoomId), 4, 2, 3000);
            }

            if (!bRetn) {
                log.print("2244 [GetRoomDMSData][K01-12] status bar> RefreshLinkState 1050 GET_CON_DEV_INFO FAIL!!! ");
                if (m_RoomInfoMap.containsKey(new Integer(nRoomId))) {
                    ITCData.RoomInfo info = m_RoomInfoMap.get(new Integer(nRoomId));
                    info.nDMSDeviceType = DMS_NO;
                    m_RoomInfoMap.put(new Integer(nRoomId), info); // udpate DMS Info..
                    log.print("2251 [GetRoomDMSData][K01-12] status bar> RefreshLinkState nRoomID:" + nRoomId + " NO DMS ");
                }
            } else {
                byBuffer = m_pRecvBSData.byData;
                nDevTypeNameLen = byBuffer[0];
                log.print("2260 [GetRoomDMSData][K01-12] status bar> RefreshLinkState nDevTypeNameLen:" + nDevTypeNameLen);
                // Unlike the other name parsers the full length is kept and the conversion is left
                // to DBParser.ByteToString; a negative length byte makes this allocation throw.
                byte[] pDevTypeName = new byte[nDevTypeNameLen];
                System.arraycopy(m_pRecvBSData.byData, 1, pDevTypeName, 0, nDevTypeNameLen);
                strDevTypeName = DBParser.ByteToString(pDevTypeName);

                log.print("2269 [GetRoomDMSData][K01-12] status bar> RefreshLinkState strDevTypeName:" + strDevTypeName);

                ITCData.RoomInfo info = m_RoomInfoMap.get(new Integer(nRoomId));
                info.nDMSDeviceType = DMS_NO;

                if (strDevTypeName.equals("DMS-1200") || strDevTypeName.equals("DMS-100")) {
                    info.nDMSDeviceType = DMS_1200;
                } else if (strDevTypeName.equals("DMS-AV")) {
                    info.nDMSDeviceType = DMS_AV;
                    log.print("2283 [GetRoomDMSData][K01-12] status bar> RefreshLinkState nRoomID:" + nRoomId + " DMS-AV ");
                } else {
                    log.print("2287 [GetRoomDMSData][K01-12] status bar> RefreshLinkState nRoomID:" + nRoomId + " not define device");
                }

                if (m_RoomInfoMap.containsKey(new Integer(nRoomId))) {
                    m_RoomInfoMap.put(new Integer(nRoomId), info); // udpate DMS Info..
                }
            }
        } catch (Exception e) {
            log.e("2296 [GetRoomDMSData]status bar>>> SetRoomDMSData Exception ");
            e.printStackTrace();
            return false;
        }
        log.print("2300 [GetRoomDMSData] End");
        return true;
    }

    /**
     * Maps an alarm state to slot text: 1 gives "ON", 2 gives "SNOOZE", and -1, 0 or any other
     * value give "".
     */
    public String getAlarmClock(int nAlarmState) {
        String strState = "";
        switch(nAlarmState)
        {
            case -1:
            case ALARM_STATE_OFF :
                strState = "";
                break;
            case ALARM_STATE_ON :
                strState = "ON";
                break;
            case ALARM_STATE_SNOOZE :
                strState = "SNOOZE";
                break;
        }
        return strState;
    }

    /**
     * LINK_STATE_ON maps to a single space, a non-empty value, which is what makes
     * GetRoomLinkState show the "Room Linked: " caption; off, -1 and any other value give "".
     */
    public String getRoomLinking(int nLinkState) {
        String strState = "";
        switch (nLinkState) {
            case -1:
            case LINK_STATE_OFF :
                strState = "";
                break;
            case LINK_STATE_ON :
                strState = " ";
                break;
        }
        return strState;
    }

    /**
     * Maps VACATION_STATE_ON to "ON"; off, -1 and any other value give "", so GetVacationState
     * clears the caption.
     */
    public String getVacationMode(int nLinkState) {
        String strState = "";
        switch (nLinkState) {
            case -1:
            case VACATION_STATE_OFF :
                strState = "";
                break;
            case VACATION_STATE_ON :
                strState = "ON";
                break;
        }
        return strState;
    }
}
