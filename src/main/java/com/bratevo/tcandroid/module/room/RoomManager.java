/*
 * Loads the room list from a base station over a request/reply channel, turns it into lists the
 * room screens can show, and sends edited room-link tables back. A refresh runs in a fixed order:
 * RequestRoomTable parses the room table, RequestRoomLinkTable parses the link table,
 * MakeDispRoomList merges the two into m_pArrDispRoom, and UpdateUIRoomData turns that into
 * CRoomInfo rows published as m_arrUI. Every request goes through SendToBS, which writes the reply
 * into the single shared m_pRecvBSData, so each caller parses the reply before the next request. A
 * background thread polls per-room device and control data into the static maps, a page of rooms
 * at a time.
 */
package com.bratevo.tcandroid.module.room;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.data.TC_CoreModel;
import com.bratevo.tcandroid.module.ModuleManager;
import com.bratevo.tcandroid.module.room.data.CRoomInfo;
import com.bratevo.tcandroid.module.room.data.RoomImage;
import com.bratevo.tcandroid.utils.EventWait;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.utils.StorageHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class RoomManager {
    private final static Logger log = new Logger("RoomManager", Logger.Levels.DEBUG);

    /**
     * Room id to volume/light availability, written only by GetRoomsInfos and SetRoomInfo. Being
     * static, it is shared by every RoomManager, and constructing or closing any instance empties
     * it.
     */
    public static final Map<Integer, ITCData.RoomInfomations> sRoomInfoMap = new HashMap<Integer, ITCData.RoomInfomations>();
    /**
     * Room id to meta data, of which only nDeviceID is filled from replies here. Static and
     * cleared by the constructor and close, like sRoomInfoMap.
     */
    public static final HashMap<Integer, ITCData.Meta_Data> sMetaDatas = new HashMap<Integer, ITCData.Meta_Data>(); //roomid, meta_data
    /**
     * Set true once a room table reply has been parsed or the base station answered with the
     * same-DB code. RefreshRoom sets it back to false before each refresh, and SendToBS only waits
     * for a pending request while it is true.
     */
    public static boolean m_bSetInitRoomTable = false;
    // for Meta data
    boolean m_bSetLightInfo = false;
    /**
     * Max name size
     */
    final int MAX_NAME_LEN = 256;
    // for link
    int m_nLastLinkID = 0;
    /**
     * protect UI updating !!!
     */
    public boolean m_bUpdatingUIData = false;
    /**
     * Serialises UpdateUIRoomData so two rebuilds of m_arr cannot interleave; m_bUpdatingUIData is
     * true only inside that locked block.
     */
    private final Object mUIDataLock = new Object();
    /**
     * room linking in progress
     */
    private boolean isLinkProc = false;
    /**
     * True from the moment SendToBS starts building a request until its finally block; other
     * SendToBS calls poll it before sending.
     */
    private boolean isRequestRoomData = false;
    /**
     * protect both: room link & rebuild
     *
     * @return true while room linking is in progress
     */
    public boolean isLinkProc() {
        return isLinkProc;
    }

    int m_nSNPBufferingCnt = 0;
    int m_nGetMetaErr = 0;
    /**
     * TC Application object
     */
    private TCApp mApp;
    /**
     * Reference to TCCore
     */
    private TCCore m_pMain;
    /**
     * Background poller started by the constructor and stopped by close.
     */
    private MetaDataWorkThread mMetaDataWorkThread;
    /**
     * Used here only for timed pauses between requests; its await can throw InterruptedException,
     * which ReloadRoomData catches.
     */
    private EventWait mWait = null;
    /*
     * Recv data parsed
     */
    private ITCData.Recv_Bs_Data m_pRecvBSData = new ITCData.Recv_Bs_Data();
    /**
     * Only nDefaultRoomID is read, by UpdateRoomModule, to tell the current room from the others.
     */
    private ITCData.Module_Data_Rooms m_struModuleData = new ITCData.Module_Data_Rooms();
    /**
     * Room list
     */
    public ITCData.Room_Obj_Table m_tableRoom = new ITCData.Room_Obj_Table();
    /**
     * Room link list
     */
    public ITCData.Room_Link_Table m_tableRoomLink = new ITCData.Room_Link_Table();
    /**
     * Final display room list - processed
     * with m_tableRoom and m_tableRoomLink
     */
    public ArrayList<ITCData.Disp_Room_Obj> m_pArrDispRoom = new ArrayList<ITCData.Disp_Room_Obj>();
    public ArrayList<ITCData.LightDevice> m_pArrDispLights = new ArrayList<ITCData.LightDevice>();

    /**
     * Working list that UpdateUIRoomData clears and refills; m_arrUI below receives a shallow copy
     * of it once each rebuild ends, so screens reading m_arrUI never see a half-built list.
     */
    public ArrayList<CRoomInfo> m_arr = new ArrayList<CRoomInfo>();
    public ArrayList<CRoomInfo> m_arrUI = new ArrayList<CRoomInfo>();
    /*
     * Room Images
    */
    private Hashtable<Integer, RoomImage> mRoomImages = new Hashtable<Integer, RoomImage>();
    /*
     * Globalized resource
     */
    private Hashtable<Integer, Drawable> mRoomRes = new Hashtable<Integer, Drawable>();

    /**
     * Creating an instance empties the static maps, so any data cached by an earlier RoomManager
     * is lost.
     */
    public RoomManager() {
        mApp = TCApp.getInstance();
        m_pMain = mApp.getTCCore();
        mWait = new EventWait();
        sRoomInfoMap.clear();
        sMetaDatas.clear();
        m_arr.clear();
        m_arrUI.clear();
        m_bUpdatingUIData = false;
        // The drawables are loaded once here and later served by getResourceDrawable.
        initResource();
        try {
            // In the constructor the thread field is still null, so this always creates and starts
            // a new poller thread.
            if (mMetaDataWorkThread == null
                    || mMetaDataWorkThread.getState() == Thread.State.NEW || mMetaDataWorkThread.getState() == Thread.State.TERMINATED) {
                mMetaDataWorkThread = new MetaDataWorkThread();
                mMetaDataWorkThread.setName("MetaDataWorkThread");
                mMetaDataWorkThread.setPriority(Thread.NORM_PRIORITY);
                mMetaDataWorkThread.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the shared maps and lists and asks the poller to stop; it does not wait for the
     * thread to end.
     */
    public void close(){
    	sRoomInfoMap.clear();
        sMetaDatas.clear();
        m_arr.clear();
        m_arrUI.clear();
    	
    	if(mMetaDataWorkThread!=null){
    		mMetaDataWorkThread.stopThread();
    	}
    }
    
    /**
     * Loads the room list from the base station and builds the UI room data.
     */
    public void LoadRoomData() {
        // Blocks first until the core's pending sends are done (up to 3000 ms), then refreshes the
        // tables and rebuilds the UI list.
        log.D("TCT-4331 RoomManager LoadRoomData start");

    	 /*
         * RoomList Update algorithm
         * 1) Request Room table
         * 2) Request Room Link table
         * 3) Make Display room table(from 1,2)
         */
        try {
        	// wait until...
            m_pMain.WaitSendToBS(3000);

            log.D("TCT-4331 RoomManager LoadRoomData RefreshRoom start");
            // A failed refresh gets one retry after 200 ms. If that also fails, the UI lists are
            // left as they were, core timer 60 is set with 3000, and the method returns.
            if(!RefreshRoom()){
                DBParser.ThreadSleep(200);
                log.D("TCT-4331 RoomManager LoadRoomData RefreshRoom retry");

                if(!RefreshRoom()){//2nd
                    m_bUpdatingUIData = false;
                    
                    m_pMain.SetTimer(60, 3000);
                    log.D("TCT-4331 RoomManager LoadRoomData RefreshRoom retry fail");
                    return;
                }
            } 
            log.D("TCT-4331 RoomManager LoadRoomData RefreshRoom end");

            log.D("TCT-4331 RoomManager LoadRoomData UpdateUIRoomData start");
            // Parse room data
            UpdateUIRoomData();
            log.D("TCT-4331 RoomManager LoadRoomData UpdateUIRoomData end");

        } catch (Exception e) {
        	log.E("TCT-4331 RoomManager LoadRoomData Exception: " + e);
        	log.printStackTrace(e);
        }
        finally {
            // Runs on every path, including the early return after two failed refreshes and any
            // exception, so the core's loading flag never stays set after this method.
            m_pMain.m_bLoadingRoomlist = false;
        }
        
        log.D("TCT-4331 RoomManager LoadRoomData end");
    }
    
    /**
     * Builds the UI room list (m_arr, m_arrUI) from the display room list.
     *
     * Used by LoadRoomData, RefreshLinkState and ReloadRoomData.
     */
    private void UpdateUIRoomData()
    {
        // Walks m_pArrDispRoom in order and builds one CRoomInfo per non-null entry, also pushing
        // each room's link state into the status bar. It relies on MakeDispRoomList having put all
        // members of a link next to each other.
        log.debug("[UpdateUIRoomData] Num of Room : " + m_pArrDispRoom.size());
        synchronized (mUIDataLock) {
    	try {
            /*
             * Make Room List for RoomModule
             */
            m_bUpdatingUIData = true;
           
            // The clone in the finally block publishes whatever m_arr holds at that point; if an
            // exception stops the loop early, the rows added before it are still published.
            m_arr.clear();

            // Link id of the previous row, starting at -1 so the first row is never taken as a
            // continuation of a link.
            int linkid_pre = -1;
            for (int i = 0; i < m_pArrDispRoom.size(); i++) {
                ITCData.Disp_Room_Obj room = m_pArrDispRoom.get(i);
                if (room != null) {
                    CRoomInfo roomInfo = new CRoomInfo();
                    ITCData.Meta_Data metaData = GetMetaData(room.nRoomID);
                    log.debug("[UpdateUIRoomData] Room[" + room.nRoomID + "]" + room.szRoomName+" activity:"+room.szActivity);
                    log.debug("[UpdateUIRoomData] LinkID:" + room.byLinkID + " IsEnableLink :" + room.objAvrDmzInfo.byIsEnableLink + " IsPermanent:" + room.byIsPermanent + " IsUsedDevice:" + room.byIsUsedDevice +" nWorkDeviceID:" + metaData.nDeviceID);
                    TC_CoreModel.Room room1 = m_pMain.mDBParser.getRoomData(room.nRoomID);
                    // Room images live under the app's internal data dir, in a per-profile folder
                    // named from m_szMultiPath followed by .data/Room/.
                    String root = StorageHelper.getInternalDataDir() + "/" + m_pMain.m_szMultiPath + ".data/Room/";
                    // The stored image name carries an R: prefix that is removed; when nothing is
                    // left, no background path is set.
                    String imageName = room1.info.obj.room_image.replace("R:", "");
                    if (!TextUtils.isEmpty(imageName)) {
                        roomInfo.setBg(root + imageName);
                    }
                    roomInfo.setColor(0);

                    roomInfo.setRoomId(room.nRoomID);
                    // The parent room id holds the row's index in the display list, not a room id.
                    roomInfo.setParentRoomId(i);

                    roomInfo.setRoomName(room.szRoomName);
                    roomInfo.setWork(room.szActivity);

                    roomInfo.setLinkID(room.byLinkID);
                    roomInfo.setWorkDeviceID(metaData.nDeviceID);
                    roomInfo.setHavePowerOpt(true);

                    if (room.objAvrDmzInfo.byIsEnableLink == 1) {
                        roomInfo.setHaveLinkPage(true);

                    } else {
                        roomInfo.setHaveLinkPage(false);
                    }
                    // A link id of 0 marks a room outside any link: it is its own group head and
                    // draws no link connector.
                    if (room.byLinkID == 0) {
                    	m_pMain.m_pStatusBarData.SetRoomLinkState(room.nRoomID, false);
                    	m_pMain.m_pStatusBarData.SetRoomLinkID(room.nRoomID, 0);
                        roomInfo.setParents(true);
                        roomInfo.setLink(false);


                    } else {
                    	m_pMain.m_pStatusBarData.SetRoomLinkState(room.nRoomID, true);
                    	m_pMain.m_pStatusBarData.SetRoomLinkID(room.nRoomID, room.byLinkID);
                        // The first row of each run of equal link ids becomes the group head.
                        // Example: ids 0, 3, 3 give heads true, true, false.
                        if (linkid_pre != room.byLinkID) {
                            roomInfo.setParents(true);

                        } else {
                            roomInfo.setParents(false);
                        }

                        roomInfo.setLink(true);

                        // The last row of the whole list never gets a link connector. For ids 0,
                        // 3, 3 the link flags become false, true, false, so only the first member
                        // of the final link shows one.
                        if(i+1 == m_pArrDispRoom.size()&& room.byLinkID!=0){
                        	roomInfo.setLink(false);
                        }

                    }
                    linkid_pre = room.byLinkID;

                    // Images are cached per room id the first time the room is seen and never
                    // reloaded here, so a later change of image path for the same room keeps the
                    // old bitmap.
                    if(mRoomImages.get(roomInfo.getRoomId()) == null ){
                    	RoomImage rImage = new RoomImage();
                    	rImage.id = roomInfo.getRoomId();
                    	rImage.path = roomInfo.getBg();
                    	// BitmapFactory.decodeFile returns null when the file is missing or cannot
                    	// be decoded, so a cache entry may hold a null bitmap.
                    	rImage.bitmap = BitmapFactory.decodeFile(roomInfo.getBg());
                    	
                    	mRoomImages.put(rImage.id, rImage);
                    }
                    

                    m_arr.add(roomInfo);
                    log.debug("[UpdateUIRoomData] m_arr : " + m_arr.size());
                }
            }
          
    	}
        catch (Exception e) {
            log.E("TCT-4331 RoomManager Exception: " + e);
            log.printStackTrace(e);
        }
        finally {
            // displaying data
            m_arrUI = (ArrayList<CRoomInfo>)m_arr.clone();
            
            m_bUpdatingUIData = false;
        }
        }
    }
    /**
     * Counts the working list m_arr, which is cleared during a rebuild, not the published m_arrUI.
     */
    public int getRoomDataSize(){
        return m_arr.size();
    }
    /**
     * Refresh Room table & Room link table & display room list
     *
     * @return true - OK<br/>
     * false - Cannot refresh room<br/>
     */
    private boolean RefreshRoom() {
        // Returns true only if all three steps succeed; any failing step or exception yields false
        // and may leave the room and link tables partly refreshed.
        boolean bRet = false;
        try{
        	/*
                 * RoomList Update algorithm
                 * 1) Request Room table
                 * 2) Request Room Link table
                 * 3) Make Display room table(from 1,2)
                 */
                m_bSetInitRoomTable = false;
            log.D("TCT-4331 RoomManager [RefreshRoom] m_bSetInitRoomTable : " + m_bSetInitRoomTable);
            // The flag was just set to false, so this branch always runs and the room table is
            // always requested.
            if (m_bSetInitRoomTable == false) {
                // A 150 ms pause before the first request of a refresh.
                mWait.await(150);
                /*
                 * initial request room table
                 */
                log.D("TCT-4331 RoomManager [RefreshRoom] ========================= RequestRoomTable");
                // The link table must come after the room table because MakeDispRoomList looks up
                // link members in the room table.
                if (RequestRoomTable() == false) {
                	log.D("TCT-4331 RoomManager [RefreshRoom]__________ RequestRoomTable - Get Room Table Fail");
                    return false;
                }

                
            }

            log.D("TCT-4331 RoomManager [RefreshRoom] ========================= RequestRoomLinkTable");
            /*
             * link Table
             */
            if (RequestRoomLinkTable() == false) {
            	log.D("TCT-4331 RoomManager [RefreshRoom]__________ RequestRoomLinkTable - Get Room Link Table Fail");
                return false;
            }
            /*
             * Make Display List using Room Table and Link Table
             */
            log.D("TCT-4331 RoomManager [RefreshRoom] ========================= MakeDispRoomList");
            // MakeDispRoomList always returns true, so this check never fails as the code stands.
            if (MakeDispRoomList() == false) {
            	log.D("TCT-4331 RoomManager [RefreshRoom]__________ MakeDispRoomList - Make Display Room List Fail");
                return false;
            }
            log.D("TCT-4331 RoomManager [RefreshRoom] ========================= MakeDispRoomList success");
            bRet = true;
        }
        catch(Exception e){
            log.e("[RefreshRoom] " + e.getMessage());
            e.printStackTrace();
            bRet = false;
        }
        
        return bRet;
    }

    /**
     * Sends the last known DB id and parses the reply into m_tableRoom. Reply codes 3 and 28 carry
     * a table, 28 with a leading new DB id; 29, logged as same DB, keeps the current table and
     * succeeds. Any other code, a send failure, an out-of-range room count or an exception returns
     * false.
     */
    public synchronized boolean RequestRoomTable() {
        try {
            log.print("[RequestRoomTable] RequestRoomTable Start, TCCore.BASESTATION_DB_ID : " + TCCore.BASESTATION_DB_ID);

            // When no UI rooms are loaded, the DB id is reset to 0 before sending, so the request
            // does not carry the id of a database the client has no rooms for.
            if(m_arr.size()==0){
            	log.print("[RequestRoomTable] m_arr size is 0!!");
            	TCCore.BASESTATION_DB_ID = 0;
            }
            // The request body is exactly the 4-byte DB id as produced by DBParser.IntToByte.
            byte[] byData = new byte[4]; // base station DB id
            System.arraycopy(DBParser.IntToByte(TCCore.BASESTATION_DB_ID), 0, byData, 0, 4);

            if (false == SendToBS(1, byData, 4)) {
                log.print("[RequestRoomTable] ROOMS_CMD_GET_ROOM_OBJ_TABLE Fail and" + " SendToBS Start ");
                return false;
            } else {
                log.print("[RequestRoomTable] m_pRecvBSData.nCmd : " + m_pRecvBSData.nCmd);
                if (m_pRecvBSData.nCmd == 3 || m_pRecvBSData.nCmd == 28) {
                    log.print("[RequestRoomTable] ROOMS_CMD_GET_ROOM_OBJ_TABLE OK");
                } else if (m_pRecvBSData.nCmd == 29) {
                    log.print("[RequestRoomTable] ROOMS_CMD_SAME_DB !!");
                    m_bSetInitRoomTable = true;
                    return true;
                } else {
                    log.print("[RequestRoomTable] ROOMS_CMD_GET_ROOM_OBJ_TABLE Fail" + " nCmd:" +
                            m_pRecvBSData.nCmd);
                    return false;
                }
            }

            log.print("[RequestRoomTable] m_tableRoom.NumRoomObj : " + m_tableRoom.NumRoomObj);

            /*
             * clear previous room table
             */
            for (int i = 0; i < m_tableRoom.pObjRoom.length; i++)
                m_tableRoom.pObjRoom[i] = null;


            // Reply layout: [4-byte DB id, only for code 28][4-byte table size][4-byte room
            // count], then per room: 4-byte id, 4-byte object size, 1-byte name length, name
            // bytes, line-of-sight byte, enable-link byte, 4-byte connected device id, zone byte,
            // fixed byte.
            int nCurPos = 0;
            byte[] byBuf = new byte[4];
            // reply with DB id: the table is preceded by the new DB id
            if (m_pRecvBSData.nCmd == 28) {
                System.arraycopy(m_pRecvBSData.byData, nCurPos, byBuf, 0, 4);
                TCCore.BASESTATION_DB_ID = DBParser.ByteToInt(byBuf);
                log.print("[RequestRoomTable] ROOMS_CMD_SEND_ROOM_OBJ_TABLE_WITH_DBID, TCCore" +
                        ".BASESTATION_DB_ID : " + TCCore.BASESTATION_DB_ID);
                nCurPos += 4;
            }

            System.arraycopy(m_pRecvBSData.byData, nCurPos, byBuf, 0, 4);
            m_tableRoom.BytesRoomObjTable = DBParser.ByteToInt(byBuf);
            nCurPos += 4;
            System.arraycopy(m_pRecvBSData.byData, nCurPos, byBuf, 0, 4);
            int nNumRoomObj = DBParser.ByteToInt(byBuf);
            // The count must fit the fixed pObjRoom array; otherwise the count is set to 0 and the
            // call fails with the old entries already cleared.
            if (nNumRoomObj < 0 || nNumRoomObj > m_tableRoom.pObjRoom.length) {
                log.print("[RequestRoomTable] invalid NumRoomObj : " + nNumRoomObj);
                m_tableRoom.NumRoomObj = 0;
                return false;
            }
            m_tableRoom.NumRoomObj = nNumRoomObj;
            log.print("[RequestRoomTable] m_tableRoom.NumRoomObj !!!! " +
                    m_tableRoom.NumRoomObj);
            nCurPos += 4;
            // A reply shorter than the declared layout makes arraycopy or an index throw, and the
            // catch turns that into false.
            for (int i = 0; i < m_tableRoom.NumRoomObj; i++) {
                ITCData.Room_Obj room_Obj = new ITCData.Room_Obj();
                System.arraycopy(m_pRecvBSData.byData, nCurPos, byBuf, 0, 4);
                room_Obj.nRoomObjID = DBParser.ByteToInt(byBuf);
                nCurPos += 4;
                System.arraycopy(m_pRecvBSData.byData, nCurPos, byBuf, 0, 4);
                room_Obj.dwBytesOfObj = DBParser.ByteToInt(byBuf);
                nCurPos += 4;
                room_Obj.byRoomNameLen = m_pRecvBSData.byData[nCurPos];
                nCurPos += 1;
                // The scratch array starts zeroed, so the += below is a plain copy of the name
                // bytes.
                byte[] sz = new byte[1024];
                for (int k = 0; k < room_Obj.byRoomNameLen; k++) {
                    sz[k] += m_pRecvBSData.byData[nCurPos + k];
                }

                room_Obj.szRoomName = new String(sz, 0, room_Obj.byRoomNameLen);
                // drop the last character of the name and append a space
                int nRoomNameLen = 0;
                // The last character of the name is replaced by a space. The cut uses the decoded
                // length when it is shorter than the byte count: 6 bytes decoding to 5 characters
                // keep the first 4 plus a space. A name of 0 or 1 bytes becomes a single space.
                if (room_Obj.byRoomNameLen > 1) {
                    if (room_Obj.szRoomName.length() < room_Obj.byRoomNameLen) {
                        nRoomNameLen = room_Obj.szRoomName.length();
                    } else {
                        nRoomNameLen = room_Obj.byRoomNameLen;
                    }
                    room_Obj.szRoomName = room_Obj.szRoomName.substring(0, nRoomNameLen - 1) + " ";
                } else{
                    room_Obj.szRoomName =  " ";
                }

                // The cursor advances by the byte length, not the decoded character count, to stay
                // aligned with the wire format.
                nCurPos += room_Obj.byRoomNameLen;

                room_Obj.byIsLineOfSight = m_pRecvBSData.byData[nCurPos];
                nCurPos += 1;
                room_Obj.objAvrDmzInfo.byIsEnableLink = m_pRecvBSData.byData[nCurPos];
                nCurPos += 1;

                System.arraycopy(m_pRecvBSData.byData, nCurPos, byBuf, 0, 4);
                room_Obj.objAvrDmzInfo.nConnDeviceID = DBParser.ByteToInt(byBuf);
                nCurPos += 4;
                room_Obj.objAvrDmzInfo.byZoneIndex = m_pRecvBSData.byData[nCurPos];
                nCurPos += 1;
                room_Obj.objAvrDmzInfo.byIsFixed = m_pRecvBSData.byData[nCurPos];
                nCurPos += 1;

                m_tableRoom.pObjRoom[i] = room_Obj;
            }

            // Marks the table as loaded, which also makes later SendToBS calls wait for any
            // pending request.
            m_bSetInitRoomTable = true;
        } catch(Exception e){
            log.e("[RequestRoomTable] " + e.getMessage());
            e.printStackTrace();
            return false;
        }
        log.print("[RequestRoomTable] RequestRoomTable End");
        return true;
    }

    /**
     * Requests the link table, with command 164 for packet version above 1 and 2 otherwise, and
     * parses it into m_tableRoomLink. Only reply code 3 is accepted, with one resend on any other
     * code. At most 16 links are kept; an exception empties the table and returns false.
     */
    public synchronized boolean RequestRoomLinkTable() {
        log.print("9999 [CConnBS] [K-Enc] TCCore.BASESTATION_PACKET_VERSION : " + TCCore.BASESTATION_PACKET_VERSION);
        try {
            if (TCCore.BASESTATION_PACKET_VERSION > 1) {
                log.print("9999 [CConnBS] [K-Enc] RequestRoomLinkTable ==>  ");
                if (false == SendToBS(164, null, 0)) {
                    return false;
                }
            } else {
                if (false == SendToBS(2, null, 0)) {
                    return false;
                }
            }


            // If the first SendToBS fails outright, the method has already returned; the resend
            // below only follows a completed exchange with a reply code other than 3.
            if (m_pRecvBSData.nCmd == 3) {
                log.print("[RequestRoomLinkTable] ROOMS_CMD_GET_ROOM_LINK_TABLE OK");
            } else {
                log.print("[RequestRoomLinkTable] ROOMS_CMD_GET_ROOM_LINK_TABLE Fail" + " nCmd:" +
                        m_pRecvBSData.nCmd);
                // retry once
                if (TCCore.BASESTATION_PACKET_VERSION > 1) {
                    log.print("9999 [CConnBS] [K-Enc] RequestRoomLinkTable ==>  ");
                    // The result of the resend is not checked; only the reply code left in
                    // m_pRecvBSData decides.
                    SendToBS(164, null, 0);
                } else {
                    SendToBS(2, null, 0);
                }
                if (m_pRecvBSData.nCmd != 3) {
                    log.print("[RequestRoomLinkTable] ROOMS_CMD_GET_ROOM_LINK_TABLE Fail!!" +
                            " nCmd:" + m_pRecvBSData.nCmd);
                    return false;
                }
            }


            // A 30 ms pause before parsing.
            mWait.await(30);

            try {
                log.print("[RequestRoomLinkTable] m_tableRoomLink.NumRoomLink:" +
                        m_tableRoomLink.NumRoomLink);
                // Old slots are cleared only when the previous count was at most 16; readers
                // always stop at NumRoomLink, so slots past the new count are never read.
                if (m_tableRoomLink.NumRoomLink <= 16) {
                    for (int i = 0; i < m_tableRoomLink.NumRoomLink; i++) {
                        m_tableRoomLink.pObjRoomLink[i] = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

            }

            // Version 1 layout: [4-byte table size][4-byte count], then per link 4-byte object
            // size, name length byte, name, type byte, permanent byte, 4-byte room count, 4 bytes
            // per room id, changed byte, link id byte. Later versions drop both size fields, add a
            // volume-type byte after each room id and end each link with a 4-byte source room id.
            int nCurPos = 0;
            byte[] byBuf = new byte[4];

            // packet version 1 starts with the table byte count
            if (TCCore.BASESTATION_PACKET_VERSION > 1) {
            } else {
                System.arraycopy(m_pRecvBSData.byData, nCurPos, byBuf, 0, 4);
                m_tableRoomLink.BytesRoomLinkTable = DBParser.ByteToInt(byBuf);
                nCurPos += 4;
            }

            System.arraycopy(m_pRecvBSData.byData, nCurPos, byBuf, 0, 4);
            m_tableRoomLink.NumRoomLink = DBParser.ByteToInt(byBuf);
            // If the number of link rooms is more than 16, limit it to 16.
            if (m_tableRoomLink.NumRoomLink > 16) {
                // Links beyond the 16th are not parsed; their bytes are ignored.
                m_tableRoomLink.NumRoomLink = 16;
            }
            nCurPos += 4;
            for (int i = 0; i < m_tableRoomLink.NumRoomLink; i++) {
                ITCData.Room_Link_Obj linkObj = new ITCData.Room_Link_Obj();

                if (TCCore.BASESTATION_PACKET_VERSION > 1) {
                } else {
                    System.arraycopy(m_pRecvBSData.byData, nCurPos, byBuf, 0, 4);
                    linkObj.dwBytesOfObj = DBParser.ByteToInt(byBuf);
                    nCurPos += 4;
                }

                linkObj.byLinkNameLen = m_pRecvBSData.byData[nCurPos];
                nCurPos += 1;
                byte[] sz = new byte[1024];
                for (int k = 0; k < linkObj.byLinkNameLen; k++) {
                    sz[k] += m_pRecvBSData.byData[nCurPos + k];
                }
                linkObj.szLinkName = new String(sz, 0, linkObj.byLinkNameLen);
                log.print("[RequestRoomLinkTable] szLinkName !!! " + linkObj.szLinkName);


                nCurPos += linkObj.byLinkNameLen;
                linkObj.byLinkType = m_pRecvBSData.byData[nCurPos];
                nCurPos += 1;
                linkObj.byIsPermanent = m_pRecvBSData.byData[nCurPos];
                nCurPos += 1;
                System.arraycopy(m_pRecvBSData.byData, nCurPos, byBuf, 0, 4);
                linkObj.dwNumOfRoom = DBParser.ByteToInt(byBuf);
                nCurPos += 4;
                // A room count that does not fit the arrays stops parsing; the table keeps only
                // the links parsed before this one. Example: a bad third link leaves NumRoomLink
                // at 2.
                if (!isNumOfRoomInRange(linkObj)) {
                    log.print("[RequestRoomLinkTable] invalid dwNumOfRoom : " + linkObj.dwNumOfRoom);
                    m_tableRoomLink.NumRoomLink = i;
                    break;
                }
                // A negative room count passes the range check and this loop then runs zero times.
                for (int k = 0; k < linkObj.dwNumOfRoom; k++) {
                    System.arraycopy(m_pRecvBSData.byData, nCurPos, byBuf, 0, 4);
                    linkObj.arrRoomID[k] = DBParser.ByteToInt(byBuf);
                    nCurPos += 4;

                    if (TCCore.BASESTATION_PACKET_VERSION > 1) {
                        linkObj.arrVolumeType[k] = m_pRecvBSData.byData[nCurPos];
                        nCurPos += 1;
                    }
                }

                // Both trailing bytes follow the room list directly in every packet version.
                linkObj.bIsChanged = m_pRecvBSData.byData[nCurPos];
                nCurPos += 1;
                linkObj.byLinkID = m_pRecvBSData.byData[nCurPos];
                nCurPos += 1;

                // For later versions the source room id is skipped, so a parsed link keeps no
                // source room.
                if (TCCore.BASESTATION_PACKET_VERSION > 1) {
                    // skip source room id
                    nCurPos += 4;
                }

                // Tracks the largest link id seen in any parse; nothing here resets it.
                if(m_nLastLinkID < linkObj.byLinkID)
                    m_nLastLinkID = linkObj.byLinkID;
                m_tableRoomLink.pObjRoomLink[i] = linkObj;
            }


        } catch (Exception e) {
            log.print("[RequestRoomLinkTable] RequestRoomLinkTable Exception");
            e.printStackTrace();
            // A failed parse leaves the table empty rather than half-filled.
            m_tableRoomLink.NumRoomLink = 0;
            return false;

        }

        return true;
    }

    /**
     * Parses a link table pushed in lParam with the same layout rules as RequestRoomLinkTable,
     * then rebuilds the display and UI lists and, when the rooms module is running, asks it to
     * reload. It always returns true; a parse or rebuild exception is only logged.
     */
    public boolean RefreshLinkState(byte[] lParam) {
        try {
            int nCurPos = 0;
            byte[] byBuf = new byte[4];

            // packet version 1 starts with the table byte count
            if (TCCore.BASESTATION_PACKET_VERSION > 1) {
            } else {
                System.arraycopy(lParam, nCurPos, byBuf, 0, 4);
                m_tableRoomLink.BytesRoomLinkTable = DBParser.ByteToInt(byBuf);
                nCurPos += 4;
            }

            // Unlike RequestRoomLinkTable, old slots are not cleared here; loops bounded by
            // NumRoomLink ignore any leftovers.
            System.arraycopy(lParam, nCurPos, byBuf, 0, 4);
            m_tableRoomLink.NumRoomLink = DBParser.ByteToInt(byBuf);
            // If the number of link rooms is more than 16, limit it to 16.
            if (m_tableRoomLink.NumRoomLink > 16) {
                m_tableRoomLink.NumRoomLink = 16;
            }
            nCurPos += 4;
            log.debug("[RequestRoomLinkTable] NumRoomLink !!! " + m_tableRoomLink.NumRoomLink);
            for (int i = 0; i < m_tableRoomLink.NumRoomLink; i++) {
                ITCData.Room_Link_Obj linkObj = new ITCData.Room_Link_Obj();

                if (TCCore.BASESTATION_PACKET_VERSION > 1) {
                } else {
                    System.arraycopy(lParam, nCurPos, byBuf, 0, 4);
                    linkObj.dwBytesOfObj = DBParser.ByteToInt(byBuf);
                    nCurPos += 4;
                }

                linkObj.byLinkNameLen = lParam[nCurPos];
                nCurPos += 1;
                byte[] sz = new byte[1024];
                for (int k = 0; k < linkObj.byLinkNameLen; k++) {
                    sz[k] += lParam[nCurPos + k];
                }
                linkObj.szLinkName = new String(sz, 0, linkObj.byLinkNameLen);
                log.print("[RequestRoomLinkTable] szLinkName !!! " + linkObj.szLinkName);


                nCurPos += linkObj.byLinkNameLen;
                linkObj.byLinkType = lParam[nCurPos];
                nCurPos += 1;
                linkObj.byIsPermanent = lParam[nCurPos];
                nCurPos += 1;
                System.arraycopy(lParam, nCurPos, byBuf, 0, 4);
                linkObj.dwNumOfRoom = DBParser.ByteToInt(byBuf);
                nCurPos += 4;
                if (!isNumOfRoomInRange(linkObj)) {
                    log.print("[RequestRoomLinkTable] invalid dwNumOfRoom : " + linkObj.dwNumOfRoom);
                    m_tableRoomLink.NumRoomLink = i;
                    break;
                }
                for (int k = 0; k < linkObj.dwNumOfRoom; k++) {
                    System.arraycopy(lParam, nCurPos, byBuf, 0, 4);
                    linkObj.arrRoomID[k] = DBParser.ByteToInt(byBuf);
                    nCurPos += 4;

                    if (TCCore.BASESTATION_PACKET_VERSION > 1) {
                        linkObj.arrVolumeType[k] = lParam[nCurPos];
                        nCurPos += 1;
                    }
                }

                linkObj.bIsChanged = lParam[nCurPos];
                nCurPos += 1;
                linkObj.byLinkID = lParam[nCurPos];
                nCurPos += 1;

                if (TCCore.BASESTATION_PACKET_VERSION > 1) {
                    // skip source room id
                    nCurPos += 4;
                }

                if(m_nLastLinkID < linkObj.byLinkID)
                    m_nLastLinkID = linkObj.byLinkID;
                m_tableRoomLink.pObjRoomLink[i] = linkObj;
            }

            // Uses the room table from the last refresh, so only link membership changes take
            // effect.
            log.D("TCT-4331 RoomManager RefreshLinkState MakeDispRoomList start");
            MakeDispRoomList();
            log.D("TCT-4331 RoomManager RefreshLinkState MakeDispRoomList end");

            log.D("TCT-4331 RoomManager RefreshLinkState UpdateUIRoomData start");
            UpdateUIRoomData();
            log.D("TCT-4331 RoomManager RefreshLinkState UpdateUIRoomData end");

            // The module is told to reload only after m_arrUI has been republished.
            ModuleManager manager = mApp.getModuleManager();
            if(manager.isRunning(ITCData.ModuleID.MODULE_ROOMS)) {
                RoomMainModule mainModule = (RoomMainModule) manager.getModule(ITCData.ModuleID.MODULE_ROOMS);
                log.D("TCT-4331 RoomManager RefreshLinkState ReloadReloadRoomData");
                mainModule.ReloadReloadRoomData();
            }else{
                log.D("TCT-4331 RoomManager RefreshLinkState Room Module is not running.");
            }

        } catch (Exception e){
            log.E("TCT-4331 RoomManager [RequestRoomLinkTable] RequestRoomLinkTable Exception");
            log.printStackTrace(e);
        }

        return true;
    }

    /**
     * Checks that the declared room count fits arrRoomID and, for packet version above 1, also
     * arrVolumeType.
     */
    private boolean isNumOfRoomInRange(ITCData.Room_Link_Obj linkObj) {
        if (linkObj.dwNumOfRoom > linkObj.arrRoomID.length) {
            return false;
        }
        return !(TCCore.BASESTATION_PACKET_VERSION > 1
                && linkObj.dwNumOfRoom > linkObj.arrVolumeType.length);
    }

    /**
     * Make Display room list with Room Table, Room Link Table<br/>
     * Called after refreshing room table and room link table.<br/>
     *
     * @return always true<br/>
     */
    public boolean MakeDispRoomList() {
        // Walks the room table in order. A room already listed, or belonging to a permanent link,
        // is skipped. A room in no link, or in a link of at most one room, is added alone;
        // otherwise every member of its link is added at once in link order. Example: rooms 1, 2,
        // 3 and a link {3, 1} give the display order 3, 1, 2.
        log.debug("[MakeDispRoomList]--------------------------------------------------------------------");
        log.debug("[MakeDispRoomList] CurRoom:" + m_pMain.m_nRunRoomID);
        // The list is rebuilt from scratch each time.
        m_pArrDispRoom.clear();
        /*
         * Add rooms to the display list: single rooms, or every room of their link
         */
        ITCData.Room_Obj room_Obj;
        for (int i = 0; i < m_tableRoom.NumRoomObj; i++) {
            room_Obj = m_tableRoom.pObjRoom[i];
            if (room_Obj == null) {
                log.debug("[MakeDispRoomList] 4. ADD skip room is null[" + i + "]");
                continue;
            }
            // skip rooms already listed or belonging to a permanent link
            if ((true == IsExistAtDispRoomList(room_Obj.nRoomObjID)) ||
                    (true == IsPermanentLink(room_Obj.nRoomObjID))) {
                log.debug("[MakeDispRoomList] 4. ADD skip room:" + room_Obj.szRoomName);
                continue;
            }
            ITCData.Room_Link_Obj roomLink =
                    GetRoomLinkObjByRoomID(room_Obj.nRoomObjID);
            // Single rooms get no link name or link id here; UpdateUIRoomData treats link id 0 as
            // unlinked.
            if ((roomLink == null) || (1 >= roomLink.dwNumOfRoom)) {
                ITCData.Disp_Room_Obj dispRoom = new ITCData.Disp_Room_Obj(); // single room
                dispRoom.nRoomID = room_Obj.nRoomObjID;
                dispRoom.szRoomName = room_Obj.szRoomName;
                dispRoom.byIsLineOfSight = room_Obj.byIsLineOfSight;
                dispRoom.objAvrDmzInfo = room_Obj.objAvrDmzInfo;
                dispRoom.nWorkDeviceID = -1;
                log.debug("[MakeDispRoomList] 4. ADD Single room:" + dispRoom.szRoomName);
                m_pArrDispRoom.add(dispRoom);
            } else {
                // linked rooms (multi room)
                for (int k = 0; k < roomLink.dwNumOfRoom; k++) {
                    // Link members missing from the room table are left out of the display list.
                    ITCData.Room_Obj room_Const =
                            GetRoomObj(roomLink.arrRoomID[k]);
                    // Display entries share the objAvrDmzInfo object of the room table entry
                    // rather than holding their own.
                    if (room_Const != null) {
                        ITCData.Disp_Room_Obj dispRoom = new ITCData.Disp_Room_Obj();
                        dispRoom.nRoomID = room_Const.nRoomObjID;
                        dispRoom.szLinkName = roomLink.szLinkName;
                        dispRoom.szRoomName = room_Const.szRoomName;
                        dispRoom.byIsLineOfSight = room_Const.byIsLineOfSight;
                        dispRoom.objAvrDmzInfo = room_Const.objAvrDmzInfo;
                        dispRoom.byLinkType = roomLink.byLinkType;
                        dispRoom.byIsPermanent = roomLink.byIsPermanent;
                        dispRoom.byLinkID = roomLink.byLinkID;
                        dispRoom.nWorkDeviceID = -1;
                        log.debug("[MakeDispRoomList] 4. ADD Linked room:" + dispRoom.szRoomName);
                        m_pArrDispRoom.add(dispRoom);
                    }
                }
            }
        }
        log.debug("857 [MakeDispRoomList]--------------------------------------------------------------------");

        return true;
    }

    /**
     * Get Meta Data from Basestation for each room
     *
     * @return always true<br/>
     */
    public boolean UpdateRoomModule()
    {
        // Makes one request per room that passes the check below, so the time taken grows with the
        // number of display rooms; the result of RequestRoom is ignored.
        for (int i = 0; i < m_pArrDispRoom.size(); i++) {
            ITCData.Disp_Room_Obj room = m_pArrDispRoom.get(i);
            // Rooms with a non-zero line-of-sight value that are not the default room get
            // placeholder text and device id -1 without any request.
            if (room.byIsLineOfSight > 0 && room.nRoomID != m_struModuleData.nDefaultRoomID)
            {
                //--------------------------------------------------------------------
                // non current room
                //--------------------------------------------------------------------
                room.szActivity = "This Room is not available.";
                room.szFocus = "This Room is not available.";
                room.nWorkDeviceID = -1;
            } else {

                //--------------------------------------------------------------------
                // current room or working room
                //--------------------------------------------------------------------

                RequestRoom(room);
            }
        }

        return true;
    }

    /**
     * Request Meta Data to Basestation
     *
     * @param roomObj: display room object<br/>
     * @return<br/>
     * true: success to get Meta Data<br/>
     * false: fail<br/>
     */
    public boolean RequestRoom(ITCData.Disp_Room_Obj roomObj) {
        // Returns false only when the request cannot be sent; a malformed reply throws, is logged,
        // and still returns true.
        boolean bRet = true;

        try {

            boolean bCmdRet;
            // Five bytes cover the longest request: a 4-byte room id plus one port byte.
            byte[] byData = new byte[4 + 1];
            // With firmware type 1 the request targets the configured CCC room and port, or a
            // one-byte body of 0 when they are not set, so the room passed in only matters for
            // other firmware types.
            if(m_pMain.mDBParser.getFirmwareType() == 1) {
                if ((m_pMain.mDBParser.m_nCCCRoomID >= 0) && (m_pMain.mDBParser.m_nCCCPort >= 1)) {
                    System.arraycopy(DBParser.IntToByte(m_pMain.mDBParser.m_nCCCRoomID), 0, byData, 0, 4);
                    byData[4] = (byte) m_pMain.mDBParser.m_nCCCPort;
                    bCmdRet = SendToBS(156, byData, 5);
                } else {
                    bCmdRet = SendToBS(132, byData, 1);
                }
            }else{
                // Only the low byte of the room id is sent; room 300 goes out as 44.
                byData[0] = (byte)roomObj.nRoomID;
                bCmdRet = SendToBS(12, byData, 1);
            }

            if (false == bCmdRet) {
                log.print("[RequestRoom] ROOMS_CMD_GET_ACTIVITY FAIL");
                bRet = false;
            } else {
                // Reply layout: meta length byte, meta bytes, URC flag byte, activity length byte,
                // activity bytes, used-device byte, 4-byte device id.
                int nCurPos = 0;
                ITCData.Activity_Data activity = new ITCData.Activity_Data();
                activity.byMetaDataLen = m_pRecvBSData.byData[nCurPos];
                nCurPos += 1;
                System.arraycopy(m_pRecvBSData.byData, nCurPos, activity.byMetaData, 0,
                        activity.byMetaDataLen);
                nCurPos += activity.byMetaDataLen;
                activity.byIsURCDevice = m_pRecvBSData.byData[nCurPos];
                nCurPos += 1;
                activity.byActivityDataLen = m_pRecvBSData.byData[nCurPos];
                nCurPos += 1;
                System.arraycopy(m_pRecvBSData.byData, nCurPos, activity.byActivityData, 0,
                        activity.byActivityDataLen);
                nCurPos += activity.byActivityDataLen;
                activity.byIsUsedDevice = m_pRecvBSData.byData[nCurPos];
                nCurPos += 1;
                byte[] byBuf = new byte[4];
                System.arraycopy(m_pRecvBSData.byData, nCurPos, byBuf, 0, 4);
                activity.nDeviceID = DBParser.ByteToInt(byBuf);

                // The activity text is stored in szFocus first, but both branches below overwrite
                // szActivity and szFocus with the meta text, so the activity text is only logged.
                roomObj.szFocus = DBParser.ByteToString(activity.byActivityData);
                log.print("[RequestRoom]room " + roomObj.szRoomName + " byActivityData: " + roomObj.szFocus);
                if (1 == activity.byIsURCDevice) {

                    roomObj.szActivity = DBParser.ByteToString(activity.byMetaData);
                    roomObj.szFocus = DBParser.ByteToString(activity.byMetaData);

                }
                // 3rd party player
                else {

                    roomObj.szActivity = DBParser.ByteToString(activity.byMetaData);
                    roomObj.szFocus = DBParser.ByteToString(activity.byMetaData);
                }

                roomObj.byIsUsedDevice = activity.byIsUsedDevice;
                roomObj.nWorkDeviceID = activity.nDeviceID;

            }
        }
        catch(Exception e){
            log.e("[RequestRoom] Exception"+e.getMessage());
            e.printStackTrace();
        }

        return bRet;
    }

    /**
     * Send a room command to BS and wait for ACK.
     * The reply is stored in m_pRecvBSData.<br/>
     *
     * @param nCmd        : Packet command<br/>
     * @param pData       : Packet data<br/>
     * @param nDataLen    : Packet data size<br/>
     * @return true if the command was sent and answered<br/>
     */
    public synchronized boolean SendToBS(int nCmd, byte[] pData, int nDataLen) {
        // Builds a module request (module flag 2, port 0) that waits up to 7000 ms for an
        // acknowledgement; the core writes the reply into m_pRecvBSData. Returns true only when
        // the core returns a positive result.
        boolean bSuccessToTransmit = true;
        try {
            int nRet = -1;
            try {
                // The wait only applies once the room table is loaded: up to 701 checks 10 ms
                // apart, about 7 seconds, and it sends anyway when the time runs out.
                if (m_bSetInitRoomTable) {
                    // wait for a pending room request
                    int nCount = 0;
                    while (isRequestRoomData && (nCount <= 700)) {

                        DBParser.ThreadSleep(10);
                        nCount++;
                    }

                }

                isRequestRoomData = true;
                ITCData.Send_Bs_Data sendBsData = new ITCData.Send_Bs_Data();

                sendBsData.nModuleFlag = 2;
                sendBsData.nCmd = nCmd;
                // A null body is allowed; nDataLen is still sent as given, so such callers pass 0.
                if(pData!=null)
                	System.arraycopy(pData, 0, sendBsData.byData, 0, nDataLen);
                sendBsData.nDataLen = nDataLen;
                sendBsData.nPort = 0;
                sendBsData.bWaitAck = true;
                sendBsData.nWaitTime = 7000;
                nRet = m_pMain.SendToBSByModule(sendBsData, m_pRecvBSData);
                log.print("[SendToBS]m_pRecvBSData.nCmd: " + m_pRecvBSData.nCmd);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An exception in the send leaves nRet at -1, which is reported as failure.
            if (nRet <= 0) {
                bSuccessToTransmit = false;
            }
        }finally {
            // Every call ends with a 100 ms sleep, on success or failure, which spaces out
            // consecutive requests.
            isRequestRoomData = false;
            DBParser.ThreadSleep(100);
        }


        return bSuccessToTransmit;
    }
    /**
     * Get Room Link from Room ID
     *
     * @param nRoomID
     * @return room link object<br/>
     * null<br/>
     */
    public ITCData.Room_Link_Obj GetRoomLinkObjByRoomID(int nRoomID) {
        // Returns the first link, in table order, that lists the room; the object created here is
        // only a placeholder that the loop replaces.
        ITCData.Room_Link_Obj roomLinkObj = new ITCData.Room_Link_Obj();

        for (int j = 0; j < m_tableRoomLink.NumRoomLink; j++) {
            roomLinkObj = m_tableRoomLink.pObjRoomLink[j];
            for (int k = 0; k < roomLinkObj.dwNumOfRoom; k++) {
                if (nRoomID == roomLinkObj.arrRoomID[k]) {
                    return roomLinkObj;
                }
            }
        }

        return null;
    }

    /**
     * Get Room Object from Room ID
     *
     * @param nRoomID
     * @return room object<br/>
     * null<br/>
     */
    public ITCData.Room_Obj GetRoomObj(int nRoomID) {
        // Linear search over the parsed entries, skipping null slots; null when the id is absent.
        ITCData.Room_Obj roomObj = new ITCData.Room_Obj();

        for (int i = 0; i < m_tableRoom.NumRoomObj; i++) {
            roomObj = m_tableRoom.pObjRoom[i];
            if (roomObj != null && roomObj.nRoomObjID == nRoomID) {
                return roomObj;
            }
        }

        return null;
    }

    /**
     * Check whether room is already added in display room list
     *
     * @param nRoomID: room id<br/>
     * @return true:   room exist in m_pArrDispRoom<br/>
     * false:  room not exist<br/>
     */
    public boolean IsExistAtDispRoomList(int nRoomID)
    {
        // Linear search of the current display list by room id.
        ITCData.Disp_Room_Obj dispRoom = new ITCData.Disp_Room_Obj();

        for (int i = 0; i < m_pArrDispRoom.size(); i++) {
            dispRoom = m_pArrDispRoom.get(i);
            if (dispRoom.nRoomID == nRoomID) {
                return true;
            }
        }

        return false;
    }

    /**
     * Check whether linked room is Permanent room
     *
     * @param nRoomID: room id<br/>
     * @return true:  room belongs to a permanent link<br/>
     * false: not permanent<br/>
     */
    public boolean IsPermanentLink(int nRoomID) {
        // True only if some link with byIsPermanent equal to 1 lists the room; MakeDispRoomList
        // hides such rooms.
        ITCData.Room_Link_Obj roomLinkObj = new ITCData.Room_Link_Obj();

        for (int i = 0; i < m_tableRoomLink.NumRoomLink; i++) {
            roomLinkObj = m_tableRoomLink.pObjRoomLink[i];
            if (1 == roomLinkObj.byIsPermanent) {
                for (int j = 0; j < roomLinkObj.dwNumOfRoom; j++) {
                    if (nRoomID == roomLinkObj.arrRoomID[j]) {
                        return true;
                    }
                }
            }
        }

        return false;
    }


    // ---------------------------------------------------------------------------------------
    // ROOMLINKEDITOR
    // ---------------------------------------------------------------------------------------

    /**
     * Rebuilds the room link table from the link editor selections and sends it to BS.
     *
     * @param nTargetLinkID
     * @param nSourceRoomID
     * @param tableLinkEdit
     * @param nLinkTotalRoomCnt
     */
    public void ModifyRoomLinkTable(int nTargetLinkID, int nSourceRoomID, ITCData.Link_Edit_Table tableLinkEdit, int nLinkTotalRoomCnt) {
        // Builds a complete new link table from the current one and the editor's check marks,
        // serialises it and sends it with command 21. Called with nTargetLinkID at most 0, it
        // creates a new link from the checked rooms and removes those rooms from every existing
        // link. Otherwise the target link is replaced by the checked rooms and the checked rooms
        // are removed from every other link.
        log.print("[ModifyRoomLinkTable] START!! nTargetLinkID:" + nTargetLinkID +
                " nTargetRoomID:" + nSourceRoomID + " nLinkTotalRoomCnt:" + nLinkTotalRoomCnt);

        // With no editor rows nothing is built or sent.
        if (nLinkTotalRoomCnt <= 0) {
            return;
        }
        ITCData.Room_Link_Obj pObjRoomLink_Add = new ITCData.Room_Link_Obj();
        if (nTargetLinkID <= 0) {
            // add new link with editor list
            pObjRoomLink_Add.dwNumOfRoom = 0;
            // Room ids start as -1 so unused slots never match a real room.
            DBParser.memset(pObjRoomLink_Add.arrRoomID, 256, -1);
            int nFirstRoom = 0;
            // The editor list ends at the first null entry or negative room id, or after
            // nLinkTotalRoomCnt entries, whichever comes first.
            for (int j = 0; ((tableLinkEdit.objLinkEdit[j] != null)&&(tableLinkEdit.objLinkEdit[j].nRoomID>=0));
                 j++) {
                // The first checked room that is found in the room table names the new link; if
                // none is found, the name stays unset.
                if (tableLinkEdit.objLinkEdit[j].bChecked) {
                    // the first checked room gives the link its name
                    if (nFirstRoom == 0) {
                        ITCData.Room_Obj tmpRoom_Obj;
                        tmpRoom_Obj =
                                GetRoomObj(tableLinkEdit.objLinkEdit[j].nRoomID);
                        if (tmpRoom_Obj != null) {

                            pObjRoomLink_Add.byLinkNameLen = tmpRoom_Obj.byRoomNameLen;
                            pObjRoomLink_Add.szLinkName = tmpRoom_Obj.szRoomName;
                            log.print(" Len" + tmpRoom_Obj.byRoomNameLen + " real len:" + tmpRoom_Obj.szRoomName.length());
                        	nFirstRoom = 1;
                    	}
                    }

                    // Add link room id if its checked.
                    pObjRoomLink_Add.arrRoomID[pObjRoomLink_Add.dwNumOfRoom] =
                            tableLinkEdit.objLinkEdit[j].nRoomID;
                    log.print("[ModifyRoomLinkTable] pObjRoomLink_Add [" + pObjRoomLink_Add.dwNumOfRoom + "] - arrRoomID :" + pObjRoomLink_Add.arrRoomID[pObjRoomLink_Add.dwNumOfRoom]);
                    pObjRoomLink_Add.dwNumOfRoom++;
                }

                if (j + 1 >= nLinkTotalRoomCnt) {
                    break;
                }
            }

            // A new link needs at least two rooms; with fewer it is not appended, but the other
            // links are still rebuilt and sent.
            if (1 < pObjRoomLink_Add.dwNumOfRoom) {
                pObjRoomLink_Add.byLinkType = 0;
                pObjRoomLink_Add.byIsPermanent = 0;
                pObjRoomLink_Add.bIsChanged = 1;
                // With all 254 ids taken, nothing is sent.
                int nNewLinkID = GetUsableLinkID();
                log.print("[ModifyRoomLinkTable] nNewLinkID:" + nNewLinkID);
                if (0 == nNewLinkID) {
                    log.print("[ModifyRoomLinkTable] 0 == nNewLinkID and return");
                    return;
                }
                pObjRoomLink_Add.byLinkID = nNewLinkID;

                // keep the given source room if it is part of the link
                boolean bExist = false;
                // The source room is the given one if it is a member, otherwise the first member.
                for(int j = 0; j < pObjRoomLink_Add.dwNumOfRoom; j++) {
                    if(nSourceRoomID == pObjRoomLink_Add.arrRoomID[j]) {
                        pObjRoomLink_Add.nSourceRoomID = nSourceRoomID;
                        bExist = true;
                        break;
                    }
                }
                if(!bExist)
                    pObjRoomLink_Add.nSourceRoomID = pObjRoomLink_Add.arrRoomID[0];

                // The object size is 12 plus the name length plus 4 per room: a name of 6 bytes
                // and 3 rooms gives 30, and the table size below grows by 34.
                pObjRoomLink_Add.dwBytesOfObj =
                        4 * 4;
                pObjRoomLink_Add.dwBytesOfObj -= 4; // except dwBytesOfObj
                pObjRoomLink_Add.dwBytesOfObj += (pObjRoomLink_Add.byLinkNameLen);// + linkName
                pObjRoomLink_Add.dwBytesOfObj += (pObjRoomLink_Add.dwNumOfRoom * 4);// roomID
                log.print("[ModifyRoomLinkTable]  pObjRoomLink_Add dwBytesOfObj =" + pObjRoomLink_Add.dwBytesOfObj);


            }
        }

        // check every room link list
        ITCData.Room_Link_Table tableRoomLink_New = new ITCData.Room_Link_Table();
        log.print("[ModifyRoomLinkTable]  m_tableRoomLink.NumRoomLink =" + m_tableRoomLink.NumRoomLink);
        // Room id reported at the end of the packet; it stays -1 unless the target link is left
        // with exactly one room.
        int nNeverDieRoomID = -1;
        for (int i = 0; i < m_tableRoomLink.NumRoomLink; i++) {
            ITCData.Room_Link_Obj pObjRoomLink = m_tableRoomLink.pObjRoomLink[i];
            log.print("[ModifyRoomLinkTable] pObjRoomLink[" + i + "] in m_tableRoomLink :" + pObjRoomLink.szLinkName + "-" + pObjRoomLink.byLinkID);
            // When a new link is being created, no existing link matches here, so all of them go
            // through the removal branch.
            if (nTargetLinkID > 0 &&
                    nTargetLinkID == pObjRoomLink.byLinkID) {
                log.print("[ModifyRoomLinkTable] nTargetLinkID pObjRoomLink.byLinkID SAME!!! ID=" + nTargetLinkID);
                ITCData.Room_Link_Obj pObjRoomLink_NEW =
                        new ITCData.Room_Link_Obj();
                // The target link's new members come only from the editor's checked rooms, not
                // from its previous members.
                DBParser.memset(pObjRoomLink_NEW.arrRoomID, 256, -1);
                // target link: take the checked rooms from the editor list
                for (int j = 0;
                     ((tableLinkEdit.objLinkEdit[j] != null)&&(tableLinkEdit.objLinkEdit[j].nRoomID>=0));
                     j++) {
                    log.print("[ModifyRoomLinkTable] Link Editor ID=" + tableLinkEdit.objLinkEdit[j].nRoomID + " bChecked :" + tableLinkEdit.objLinkEdit[j].bChecked);
                    if (true == tableLinkEdit.objLinkEdit[j].bChecked) {
                        pObjRoomLink_NEW.arrRoomID[pObjRoomLink_NEW.dwNumOfRoom] =
                                tableLinkEdit.objLinkEdit[j].nRoomID;
                        pObjRoomLink_NEW.dwNumOfRoom++;
                    }

                    // count of room
                    if (j + 1 >= nLinkTotalRoomCnt) {
                        break;
                    }
                }

                // new room link object has multi room
                if (1 < pObjRoomLink_NEW.dwNumOfRoom) {
                    // The rebuilt target link keeps its type, permanent flag, link id and name,
                    // and is marked changed.
                    pObjRoomLink_NEW.byLinkType = pObjRoomLink.byLinkType;
                    pObjRoomLink_NEW.byIsPermanent = pObjRoomLink.byIsPermanent;
                    pObjRoomLink_NEW.bIsChanged = 1;
                    pObjRoomLink_NEW.byLinkID = pObjRoomLink.byLinkID;
                    // keep the given source room if it is part of the link
                    boolean bExist = false;
                    for(int j = 0; j < pObjRoomLink_NEW.dwNumOfRoom; j++) {
                        if(nSourceRoomID == pObjRoomLink_NEW.arrRoomID[j]) {
                            pObjRoomLink_NEW.nSourceRoomID = nSourceRoomID;
                            bExist = true;
                            break;
                        }
                    }
                    if(!bExist)
                        pObjRoomLink_NEW.nSourceRoomID = pObjRoomLink_NEW.arrRoomID[0];

                    pObjRoomLink_NEW.byLinkNameLen = pObjRoomLink.byLinkNameLen;
                    pObjRoomLink_NEW.szLinkName = pObjRoomLink.szLinkName;
                    pObjRoomLink_NEW.dwBytesOfObj =
                            4 * 4;
                    pObjRoomLink_NEW.dwBytesOfObj -= 4; // except dwBytesOfObj
                    pObjRoomLink_NEW.dwBytesOfObj +=
                            (pObjRoomLink_NEW.byLinkNameLen);// + linkName
                    pObjRoomLink_NEW.dwBytesOfObj += (pObjRoomLink_NEW.dwNumOfRoom *
                            4);// roomID

                    tableRoomLink_New.BytesRoomLinkTable +=
                            pObjRoomLink_NEW.dwBytesOfObj + 4;
                    tableRoomLink_New.pObjRoomLink[tableRoomLink_New.NumRoomLink] = pObjRoomLink_NEW;
                    tableRoomLink_New.NumRoomLink++;
                    log.print("[ModifyRoomLinkTable] tableRoomLink_New NumRoomLink =" + tableRoomLink_New.NumRoomLink);
                } else if (1 == pObjRoomLink_NEW.dwNumOfRoom) {
                    // a single remaining room is reported separately
                    nNeverDieRoomID = pObjRoomLink_NEW.arrRoomID[0];
                    // A target link left with one room is dropped from the table and that room
                    // goes out as the trailing id; with no checked rooms it is dropped with
                    // nothing reported.
                    log.print("[ModifyRoomLinkTable] nNeverDieRoomID =" + nNeverDieRoomID);
                }
            } else {
                // other links: remove rooms checked in the editor
                log.print("[ModifyRoomLinkTable] nTargetLinkID pObjRoomLink.byLinkID DIFFERENT!!! ID=" + nTargetLinkID);
                // For every other link, each member that is checked in the editor is removed.
                // Example: link {1, 2, 3} with rooms 3 and 4 checked becomes {1, 2}.
                ITCData.Room_Link_Obj pObjRoomLink_NonTarget =
                        new ITCData.Room_Link_Obj();
                pObjRoomLink_NonTarget.dwNumOfRoom = 0;
                DBParser.memset(pObjRoomLink_NonTarget.arrRoomID, 256, -1);

                // For each member, the editor list is scanned with the same end rules as above.
                for (int j = 0; j < pObjRoomLink.dwNumOfRoom; j++) {
                    int k = 0;
                    boolean bSameFlag = false;
                    for (k = 0;
                         ((tableLinkEdit.objLinkEdit[k] != null)&&(tableLinkEdit.objLinkEdit[k].nRoomID>=0));
                         k++) {
                        if (true == tableLinkEdit.objLinkEdit[k].bChecked) {
                            if (tableLinkEdit.objLinkEdit[k].nRoomID ==
                                    pObjRoomLink.arrRoomID[j]) {
                                bSameFlag = true;
                                break;
                            }
                        }
                        if (k + 1 >= nLinkTotalRoomCnt) {
                            break;
                        }
                    }

                    // The link is marked changed as soon as any member is removed.
                    pObjRoomLink_NonTarget.bIsChanged |=
                            bSameFlag ? 1 : 0;
                    if (false == bSameFlag) {
                        pObjRoomLink_NonTarget.arrRoomID[pObjRoomLink_NonTarget.dwNumOfRoom] =
                                pObjRoomLink.arrRoomID[j];
                        pObjRoomLink_NonTarget.dwNumOfRoom++;
                    }

                }

                // non target link is multi room mode
                if (1 < pObjRoomLink_NonTarget.dwNumOfRoom) {
                    // A non-target link left with one or no rooms is dropped and, unlike the
                    // target link, reports no room.
                    pObjRoomLink_NonTarget.byLinkType = pObjRoomLink.byLinkType;
                    pObjRoomLink_NonTarget.byIsPermanent = pObjRoomLink.byIsPermanent;
                    pObjRoomLink_NonTarget.byLinkID = pObjRoomLink.byLinkID;
                    // keep the given source room if it is part of the link
                    boolean bExist = false;
                    for(int j = 0; j < pObjRoomLink_NonTarget.dwNumOfRoom; j++) {
                        if(nSourceRoomID == pObjRoomLink_NonTarget.arrRoomID[j]) {
                            pObjRoomLink_NonTarget.nSourceRoomID = nSourceRoomID;
                            bExist = true;
                            break;
                        }
                    }
                    if(!bExist)
                        pObjRoomLink_NonTarget.nSourceRoomID = pObjRoomLink_NonTarget.arrRoomID[0];

                    pObjRoomLink_NonTarget.byLinkNameLen = pObjRoomLink.byLinkNameLen;
                    pObjRoomLink_NonTarget.szLinkName = pObjRoomLink.szLinkName;
                    pObjRoomLink_NonTarget.dwBytesOfObj = 4 * 4;
                    pObjRoomLink_NonTarget.dwBytesOfObj -= 4; // except dwBytesOfObj
                    pObjRoomLink_NonTarget.dwBytesOfObj +=
                            (pObjRoomLink_NonTarget.byLinkNameLen);// + linkName
                    pObjRoomLink_NonTarget.dwBytesOfObj += (pObjRoomLink_NonTarget.dwNumOfRoom *
                            4);// roomID
                    tableRoomLink_New.BytesRoomLinkTable +=
                            pObjRoomLink_NonTarget.dwBytesOfObj + 4;
                    tableRoomLink_New.pObjRoomLink[tableRoomLink_New.NumRoomLink] =
                            pObjRoomLink_NonTarget;
                    tableRoomLink_New.NumRoomLink++;
                    log.print("[ModifyRoomLinkTable] tableRoomLink_New NumRoomLink =" + tableRoomLink_New.NumRoomLink);
                }
            }
        }

        // append the newly created link
        if (pObjRoomLink_Add.dwNumOfRoom > 1) {
            // The new link is appended after all rebuilt existing links.
            tableRoomLink_New.BytesRoomLinkTable += pObjRoomLink_Add.dwBytesOfObj + 4;
            tableRoomLink_New.pObjRoomLink[tableRoomLink_New.NumRoomLink] = pObjRoomLink_Add;
            tableRoomLink_New.NumRoomLink++;
            log.print("[ModifyRoomLinkTable] tableRoomLink_New NumRoomLink =" + tableRoomLink_New.NumRoomLink);
        }

        // The last 4 bytes counted belong to the table size; the count field and the trailing room
        // id are not included.
        tableRoomLink_New.BytesRoomLinkTable += 4;

        // serialize the new link table
        byte byLinkEditData[] = new byte[4096];
        // Packet layout: 4-byte table size, 4-byte link count, then per link 4-byte object size,
        // name length byte, name bytes, type byte, permanent byte, 4-byte room count, 4 bytes per
        // room id, changed byte, link id byte, 4-byte source room id; the trailing 4-byte room id
        // closes the packet.
        int nCurPos = 0;
        System.arraycopy(DBParser.IntToByte(tableRoomLink_New.BytesRoomLinkTable), 0, byLinkEditData, nCurPos, 4);
        nCurPos += 4;
        System.arraycopy(DBParser.IntToByte(tableRoomLink_New.NumRoomLink), 0, byLinkEditData, nCurPos, 4);
        nCurPos += 4;

        // The packet is written into a fixed 4096-byte buffer.
        for (int i = 0; i < tableRoomLink_New.NumRoomLink; i++) {
            ITCData.Room_Link_Obj tmpRoom_Link = tableRoomLink_New.pObjRoomLink[i];

            System.arraycopy(DBParser.IntToByte(tmpRoom_Link.dwBytesOfObj), 0, byLinkEditData, nCurPos, 4);
            nCurPos += 4;
            // Single-byte fields take the first byte of IntToByte's 4-byte output.
            System.arraycopy(DBParser.IntToByte(tmpRoom_Link.byLinkNameLen), 0, byLinkEditData, nCurPos, 1);
            nCurPos += 1;
            // At most byLinkNameLen bytes of the encoded name are copied, but the cursor always
            // advances by byLinkNameLen; a shorter encoded name leaves zero bytes in the gap.
            System.arraycopy(tmpRoom_Link.szLinkName.getBytes(), 0, byLinkEditData, nCurPos, Math.min(tmpRoom_Link.szLinkName.getBytes().length, tmpRoom_Link.byLinkNameLen));
            
            nCurPos += tmpRoom_Link.byLinkNameLen;
            System.arraycopy(DBParser.IntToByte(tmpRoom_Link.byLinkType), 0, byLinkEditData, nCurPos, 1);
            nCurPos += 1;
            System.arraycopy(DBParser.IntToByte(tmpRoom_Link.byIsPermanent), 0, byLinkEditData, nCurPos, 1);
            nCurPos += 1;
            System.arraycopy(DBParser.IntToByte(tmpRoom_Link.dwNumOfRoom), 0, byLinkEditData, nCurPos, 4);
            nCurPos += 4;

            for (int j = 0; j < tmpRoom_Link.dwNumOfRoom; j++) {
                System.arraycopy(DBParser.IntToByte(tmpRoom_Link.arrRoomID[j]), 0, byLinkEditData, nCurPos, 4);
                nCurPos += 4;
            }
            System.arraycopy(DBParser.IntToByte(tmpRoom_Link.bIsChanged), 0, byLinkEditData, nCurPos, 1);
            nCurPos += 1;
            System.arraycopy(DBParser.IntToByte(tmpRoom_Link.byLinkID), 0, byLinkEditData, nCurPos, 1);
            nCurPos += 1;
            System.arraycopy(DBParser.IntToByte(tmpRoom_Link.nSourceRoomID), 0, byLinkEditData, nCurPos, 4);
            nCurPos += 4;
        }

        log.print("[ModifyRoomLinkTable] Update Room Link - NaverDieRoomID:" +nNeverDieRoomID);
        System.arraycopy(DBParser.IntToByte(nNeverDieRoomID), 0, byLinkEditData, nCurPos, 4);
        nCurPos += 4;

        // While isLinkProc is set, the poller thread skips its requests; the loading flag is set
        // for the same period.
        isLinkProc = true;
        m_pMain.m_bLoadingRoomlist = true;

        /*
         * send to BS
         */
        log.print("[ModifyRoomLinkTable] Update Room Link SendToBS ");
        // Waits up to 60000 ms for the acknowledgement; both outcomes clear the two flags, and
        // only success refreshes the status bar link state.
        if (m_pMain.SendToBS(21, byLinkEditData, nCurPos, true, 60000) < 0) {
            log.print("[ModifyRoomLinkTable] Update Room Link FAIL!!! ");
            isLinkProc = false;
            m_pMain.m_bLoadingRoomlist = false;
        } else {
            log.print("[ModifyRoomLinkTable] Update Room Link SUCESS!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! ");
            m_pMain.m_pStatusBarData.RefreshLinkState();
            isLinkProc = false;
            m_pMain.m_bLoadingRoomlist = false;
        }
    }

    /**
     * Reloads room data and refreshes the status bar.
     */
    public void ReloadRoomData() {
		// Same refresh as LoadRoomData, but with a 500 ms pause before the retry and a status bar
		// refresh at the end.
		try {
			log.e("[ReloadRoomData] START~~~~~~~~~~");
			m_pMain.m_bLoadingRoomlist = true;

			if(!RefreshRoom()){
				mWait.await(500);
				// On the second failure the UI lists keep their old content.
				if(!RefreshRoom()){
					log.print("[ReloadRoomData] RefreshRoom fail");
					m_bUpdatingUIData = false;
					return ;
				}
			}

			UpdateUIRoomData();

		} catch (InterruptedException e) {
			e.printStackTrace();

		} finally {
			// Runs on every exit, including the early return, so the loading flag is cleared and
			// the status bar refreshed each time.
			m_pMain.m_bLoadingRoomlist = false;
			log.print("m_bLoadingRoomlist = false");
			m_pMain.m_pStatusBarData.SetStatusData();
			log.e("[ReloadRoomData] END !!!!!!!!!!!!");
		}
    }

    /**
     * Returns the lowest link id (1..254) not used in the link table.
     *
     * @return unused link id, or 0 if none is free
     */
    int GetUsableLinkID() {
        // Tries 1 through 254 in order and returns the first id no parsed link uses. Example: used
        // ids 1, 2 and 4 give 3.
        ITCData.Room_Link_Obj pObjRoomLink = new ITCData.Room_Link_Obj();
        for (int i = 1; i < 255; i++) {
            boolean bFound = false;
            for (int j = 0; j < m_tableRoomLink.NumRoomLink; j++) {
                pObjRoomLink = m_tableRoomLink.pObjRoomLink[j];
                if (i == pObjRoomLink.byLinkID) {
                    bFound = true;
                    break;
                }
            }
            if (!bFound) {
                return i;
            }
        }

        return 0;
    }

    // ***********************************************************
    // Meta data & Room Resource
    // ***********************************************************
    public void resetMetaData(ITCData.Meta_Data metaData){
        // Blanks all text and length fields and sets the device id to -1, the value used for no
        // device.
        metaData.byJacketImageType = 0;
        metaData.wDevNameLen = 0;
        metaData.szDevName = "";
        metaData.dwPlayerStatus = 0;
        metaData.wTrackTitlelen = 0;
        metaData.szTrackTitle = "";
        metaData.wAlbumNameLen = 0;
        metaData.szAlbum = "";
        metaData.wArtistNameLen = 0;
        metaData.szArtistName = "";

        metaData.wPlaylistLen = 0;
        metaData.szPlaylist  = "";

        metaData.byJacketImageType = 0;
        metaData.wJacketInfolen = 0;
        metaData.szJacketInfo = "";
        metaData.nDeviceID = -1;
    }
    
    public ITCData.Meta_Data GetMetaData(int roomID)
    {
        // Stored objects are returned as they are, so callers can change them in place. A missing
        // room gets a fresh default object that is not stored.
        ITCData.Meta_Data metaData = sMetaDatas.get(roomID);
        if(metaData == null){
            metaData = new ITCData.Meta_Data();
            resetMetaData(metaData);
        }
        return metaData;
    }
    
    public void SetMetaData(int nRoomID, ITCData.Meta_Data metaData)
    {

        sMetaDatas.put(nRoomID, metaData);
    }

    public void resetRoomInfo(ITCData.RoomInfomations room){
        room.byIsExistVolumeCtrl = 0; //1: exist
        room.byIsExistLightCtrl = 0; //1: exist
    }

    public ITCData.RoomInfomations GetRoomInfo(int roomID){
        // A missing room gets a fresh object with both control flags at 0, not stored in the map.
        ITCData.RoomInfomations roomInfo = sRoomInfoMap.get(roomID);
        if(roomInfo == null){
            roomInfo = new ITCData.RoomInfomations();
            resetRoomInfo(roomInfo);
        }
        return roomInfo;
    }

    public void SetRoomInfo(int roomID, ITCData.RoomInfomations roomInfo){
        sRoomInfoMap.put(roomID, roomInfo);
    }
    /**
     * Runs the room switch on a new thread per call, so the caller is not blocked. The status bar
     * data is reset only when the selected room differs from the running room; core command 7 is
     * sent in both cases.
     */
    public void selectRoom(final ITCData.Run_Data_Default m_struRunData) {
        new Thread(new Runnable() {


            @Override
            public void run() {
                try {
                    ITCData.Module_WParam uParam = new ITCData.Module_WParam();
                    uParam.nData = 1;
                    ITCData.Module_LParam wParam = new ITCData.Module_LParam();
                    wParam.pRunData = m_struRunData;


                    if (m_pMain.m_nRunRoomID != m_struRunData.nRoomID) {

                        m_pMain.m_pStatusBarData.InitStatusBarData();

                    } else {
                        log.print("[selectRoom]status bar> Same room!!!");
                    }
                    m_pMain.ModuleCommandProc(7, uParam, wParam);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Does the same as selectRoom.
     */
    public void selectNowPlaying(final ITCData.Run_Data_Default m_struRunData) {
        new Thread(new Runnable() {


            @Override
            public void run() {
                try {
                    ITCData.Module_WParam uParam = new ITCData.Module_WParam();
                    uParam.nData = 1;
                    ITCData.Module_LParam wParam = new ITCData.Module_LParam();
                    wParam.pRunData = m_struRunData;


                    if (m_pMain.m_nRunRoomID != m_struRunData.nRoomID) {

                        m_pMain.m_pStatusBarData.InitStatusBarData();

                    } else {
                        log.print("[selectRoom]status bar> Same room!!!");
                    }
                    m_pMain.ModuleCommandProc(7, uParam, wParam);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    public boolean RequestRoomMetaData(int nRoomID){
        // Returns false only when the request cannot be sent; exceptions are logged and still
        // return true.
        boolean bRet = true;
        try{	
            log.print("[RequestRoomMetaData] nRoomID : "+nRoomID);
            
            ITCData.Meta_Data metaData = new ITCData.Meta_Data();
            resetMetaData(metaData);
            // With a base station IP of 0, the default object is stored at once; the same object
            // may still receive the device id below.
            if (0 == m_pMain.m_dwBS_IP) {
                SetMetaData(nRoomID, metaData);
            }
            
            boolean bSuccess = false;
            // The request is built exactly as in RequestRoom, including the low-byte room id for
            // other firmware types.
            byte[] byData = new byte[4 + 1];
            if(m_pMain.mDBParser.getFirmwareType() == 1) {
                if((m_pMain.mDBParser.m_nCCCRoomID >= 0)&&(m_pMain.mDBParser.m_nCCCPort >= 1)){
                    System.arraycopy(DBParser.IntToByte(m_pMain.mDBParser.m_nCCCRoomID), 0, byData, 0, 4);
                    byData[4] = (byte)m_pMain.mDBParser.m_nCCCPort;
                    bSuccess = SendToBS(156, byData, 5);
                }else{
                    bSuccess = SendToBS(132, byData, 1);
                }
            }else{
                byData[0] = (byte)nRoomID;
                bSuccess = SendToBS(12, byData, 1);
            }

            // The reply follows RequestRoom's layout; only the device id is kept.
            if (bSuccess) {
                int nCurPos = 0;
                ITCData.Activity_Data activity = new ITCData.Activity_Data();
                activity.byMetaDataLen = m_pRecvBSData.byData[nCurPos];
                nCurPos += 1;
                System.arraycopy(m_pRecvBSData.byData, nCurPos, activity.byMetaData, 0, activity.byMetaDataLen);
                nCurPos += activity.byMetaDataLen;
                activity.byIsURCDevice = m_pRecvBSData.byData[nCurPos];
                nCurPos += 1;
                activity.byActivityDataLen = m_pRecvBSData.byData[nCurPos];
                nCurPos += 1;
                System.arraycopy(m_pRecvBSData.byData, nCurPos, activity.byActivityData, 0, activity.byActivityDataLen);
                nCurPos += activity.byActivityDataLen;
                activity.byIsUsedDevice = m_pRecvBSData.byData[nCurPos];
                nCurPos += 1;
                byte [] byBuf = new byte[4];
                System.arraycopy(m_pRecvBSData.byData, nCurPos, byBuf, 0, 4);
                activity.nDeviceID = DBParser.ByteToInt(byBuf);

                // Only device ids from -1 to 99999 are stored; any other value leaves the map as
                // it was, apart from the IP-0 case above.
                log.print("[RequestRoomMetaData] MetaData nDeviceID : "+activity.nDeviceID);
                // ignore out-of-range device ids
                if ((activity.nDeviceID < 100000) && (activity.nDeviceID >= -1)) {
                    metaData.nDeviceID = activity.nDeviceID;
                    sMetaDatas.put(nRoomID, metaData);
                }
            } else {
                bRet = false;
                log.print("[RequestRoomMetaData] ROOMS_CMD_GET_ACTIVITY FAIL");
            }
        }catch(Exception e){
            log.e("[RequestRoomMetaData] Exception Message : " + e.getMessage());
            e.printStackTrace();
        }finally{

                // Adds a further 100 ms to the 100 ms SendToBS already sleeps.
                DBParser.ThreadSleep(100);
        }

        
        return bRet;
    }

    // request volume/light availability and meta data for the given rooms
    public synchronized boolean GetRoomsInfos(int[] arrRoomID){
        // Asks for device and control info for the given rooms with command 166, retrying once
        // when the reply code is not 3. On success it fills sMetaDatas and sRoomInfoMap for every
        // room in the reply. It returns false on send failure, a second bad reply, a room count
        // mismatch or any exception.
        boolean ulRet_bRet = true;
        try {
            int nRoom_ID;

            // The body is a 4-byte count plus 4 bytes per id, so 132 bytes hold at most 32 rooms;
            // more makes arraycopy throw, which returns false. The poller sends at most 9.
            byte[] byData = new byte[132];
            int nCurPos = 0;
            int nDataLen = 0;

            int nRoom_Cnt = arrRoomID.length;
            System.arraycopy(DBParser.IntToByte(nRoom_Cnt), 0, byData, nCurPos, 4);
            nCurPos += 4;
            for (int i = 0; i < arrRoomID.length; i++) {
                nRoom_ID = arrRoomID[i];
                log.debug("[GetRoomsInfos] room_id : " + nRoom_ID);
                System.arraycopy(DBParser.IntToByte(nRoom_ID), 0, byData, nCurPos, 4);
                nCurPos += 4;
            }
            nDataLen = nCurPos;

            log.D("TCT-4331 RoomManager GetRoomsInfos SendToBS ROOMS_CMD_GET_ROOMS_INFOS");
            // A failed first send is not retried; only a completed exchange with a reply code
            // other than 3 is.
            boolean ret = SendToBS(166, byData, nDataLen);

            if (false == ret) {

                log.E("TCT-4331 RoomManager GetRoomsInfos SendToBS ROOMS_CMD_GET_ROOMS_INFOS fail");
                ulRet_bRet = false;
            } else {
                if(m_pRecvBSData.nCmd == 3 ){
                    log.D("TCT-4331 RoomManager GetRoomsInfos SendToBS ROOMS_CMD_GET_ROOMS_INFOS ROOM_CMD_ACK");

                } else{
                    log.D("TCT-4331 RoomManager GetRoomsInfos SendToBS ROOMS_CMD_GET_ROOMS_INFOS retry");
                    //retry:once
                    ret = SendToBS(166, byData, nDataLen);
                    if (false == ret) {
                        log.E("TCT-4331 RoomManager GetRoomsInfos SendToBS ROOMS_CMD_GET_ROOMS_INFOS retry fail");
                        return false;
                    } else{
                        if(m_pRecvBSData.nCmd == 3){
                            log.D("TCT-4331 RoomManager GetRoomsInfos SendToBS ROOMS_CMD_GET_ROOMS_INFOS retry ROOMS_CMD_ACK");
                        } else{
                            log.D("TCT-4331 RoomManager GetRoomsInfos SendToBS ROOMS_CMD_GET_ROOMS_INFOS retry. cmd: "+m_pRecvBSData.nCmd);
                            return false;
                        }
                    }

                }

                // The reply body is read from the core's m_pRecvBSData, not this class's reply,
                // and copied into a local object so parsing works on a snapshot of it.
                ITCData.Recv_Bs_Data recvData = new ITCData.Recv_Bs_Data();
                recvData.nCmd = m_pMain.m_pRecvBSData.nCmd;
                recvData.nDataLen = m_pMain.m_pRecvBSData.nDataLen;
                if(m_pMain.m_pRecvBSData.byData != null) {
                    log.debug("[GetRoomsInfos] pRecvBSData.byData.length :" + recvData.byData.length + ", m_pMain.m_pRecvBSData.byData.length : " + m_pMain.m_pRecvBSData.byData.length + ", m_pMain.m_pRecvBSData.nDataLen : " + m_pMain.m_pRecvBSData.nDataLen);
                    // A larger array is made only when the local one is shorter than the core's
                    // array; the copy length is the core's nDataLen.
                    if (recvData.byData.length < m_pMain.m_pRecvBSData.byData.length) {
                        recvData.byData = new byte[m_pMain.m_pRecvBSData.nDataLen];
                    }
                    recvData.nDataLen = m_pMain.m_pRecvBSData.nDataLen;
                    System.arraycopy(m_pMain.m_pRecvBSData.byData, 0, recvData.byData, 0, recvData.nDataLen);
                }

                byte[] byBuf = new byte[4];
                nCurPos = 0;
                // Reply layout: 4-byte count, then per room a 4-byte id, meta length and meta
                // bytes, URC byte, activity length and activity bytes, used-device byte, 4-byte
                // device id, volume-control byte and light-control byte.
                System.arraycopy(recvData.byData, nCurPos, byBuf, 0, 4);
                int dwNumOfRoomInfos = DBParser.ByteToInt(byBuf);
                nCurPos += 4;

                // The reply must cover exactly as many rooms as were asked for; otherwise neither
                // map is touched.
                if(nRoom_Cnt == dwNumOfRoomInfos ){
                    int nRoomID = 0 ;
                    log.debug("[GetRoomsInfos] dwNumOfRoomInfos !!! " + dwNumOfRoomInfos);
                    for (int i = 0; i < dwNumOfRoomInfos; i++) {
                        System.arraycopy(recvData.byData, nCurPos, byBuf, 0, 4);
                        nRoomID = DBParser.ByteToInt(byBuf);
                        nCurPos += 4;
                        log.debug("[GetRoomsInfos] nRoomID !!! " + nRoomID);
                        ITCData.Activity_Data room_activity = new ITCData.Activity_Data();
                        room_activity.byMetaDataLen = recvData.byData[nCurPos];
                        log.debug("[GetRoomsInfos] byMetaDataLen !!! " + room_activity.byMetaDataLen);

                        // The meta and activity texts are skipped by their lengths; only device
                        // and control data are kept.
                        nCurPos += 1;
                        // meta data text is skipped
                        nCurPos += room_activity.byMetaDataLen;
                        room_activity.byIsURCDevice = recvData.byData[nCurPos];
                        nCurPos += 1;
                        room_activity.byActivityDataLen = recvData.byData[nCurPos];
                        log.debug("[GetRoomsInfos] byActivityDataLen !!! " + room_activity.byActivityDataLen);
                        nCurPos += 1;
                        // activity text is skipped
                        nCurPos += room_activity.byActivityDataLen;
                        room_activity.byIsUsedDevice = recvData.byData[nCurPos];
                        nCurPos += 1;

                        System.arraycopy(recvData.byData, nCurPos, byBuf, 0, 4);
                        room_activity.nDeviceID = DBParser.ByteToInt(byBuf);
                        nCurPos += 4;
                        log.debug("[GetRoomsInfos] nDevID !!! " + room_activity.nDeviceID);

                        ITCData.Meta_Data metaData = new ITCData.Meta_Data();
                        resetMetaData(metaData);
                        // With a base station IP of 0, a default entry with device id -1 is
                        // stored; otherwise device ids outside -1 to 99999 leave the old entry in
                        // place.
                        if (0 == m_pMain.m_dwBS_IP) {
                            SetMetaData(nRoomID, metaData);
                        } else {
                            // ignore out-of-range device ids
                            if ((room_activity.nDeviceID >= 100000) || (room_activity.nDeviceID < -1)) {
                                ;
                            } else {
                                metaData.nDeviceID = room_activity.nDeviceID;
                                sMetaDatas.put(nRoomID, metaData);
                            }
                        }


                        // Room info is stored for each room in the reply, whatever its device id.
                        ITCData.RoomInfomations roomInfo = new ITCData.RoomInfomations();
                        roomInfo.byIsExistVolumeCtrl = recvData.byData[nCurPos];
                        nCurPos += 1;
                        log.debug("[GetRoomsInfos] byIsExistVolumeCtrl !!! " + roomInfo.byIsExistVolumeCtrl);

                        roomInfo.byIsExistLightCtrl = recvData.byData[nCurPos];
                        nCurPos += 1;
                        log.debug("[GetRoomsInfos] byIsExistLightCtrl !!! " + roomInfo.byIsExistLightCtrl);


                        sRoomInfoMap.put(nRoomID, roomInfo);
                    }
                }else{
                    log.e("[GetRoomsInfos] room_cnt != dwNumOfRoomInfos room_cnt : " + nRoom_Cnt + ", dwNumOfRoomInfos : " + dwNumOfRoomInfos);
                    ulRet_bRet = false;
                }
            }
        } catch (Exception e) {
            log.e("[GetRoomsInfos] Exception Message : " + e.getMessage());
            e.printStackTrace();
            return false;
        } finally {
            DBParser.ThreadSleep(100);
        }

        return ulRet_bRet;
    }
    
    /**
     * Wakes the poller from its current wait so the next poll starts at once.
     */
    public void notifyMetaDataWork(){
    	if(mMetaDataWorkThread != null)
    		mMetaDataWorkThread.signal();
    }
    /**
     * The page is applied on the poller's next batch selection, which recomputes reqIndex from it
     * and then clears the flag.
     */
    public void setActivePage(int page){
    	if(mMetaDataWorkThread != null){
    		mMetaDataWorkThread.callRoomModule = true;
    		mMetaDataWorkThread.nActivePage = page;
    	}
    }
    
    /**
     * Returns null when the room was never seen by UpdateUIRoomData or its image could not be
     * decoded.
     */
    public Bitmap getRoomImageBitmap(int roomId){
    	RoomImage rImage = mRoomImages.get(roomId); 
    	
    	if(rImage==null)
    		return null;
    	return rImage.bitmap;
    }
    /**
     * Polls the base station in a loop until stopped, fetching room info for a batch of rooms and
     * then refreshing the status bar link state. How long it waits depends on whether the rooms
     * module is running and whether the last batch succeeded.
     */
    private class MetaDataWorkThread extends Thread{

        /**
         * A separate wait object, so signal and stopThread wake only this thread's waits.
         */
        private EventWait mWait = null;
        private boolean mThreadStop = false;

        /**
         * Batch size: at most 9 room ids per request.
         */
        private final int REQ_ROOM_CNT = 9;
        /**
         * 1-based batch number into the room id list; it advances after each successful batch and
         * wraps to 1 past the end.
         */
        private int reqIndex = 1;

        /**
         * Written by setActivePage from other threads and read by getArrRommID.
         */
        public boolean callRoomModule = false;
    	public int nActivePage = 0;
        

    	public MetaDataWorkThread(){
            mWait = new EventWait();
            mThreadStop = false;
    	}

    	@Override
    	public void run() {

            // Poll nothing unless start state 6 is reached and no protected event, download mode
            // or link edit is in progress.
            ModuleManager moduleManager = mApp.getModuleManager();
            while(!mThreadStop)
            {
                try{
                    if(!mThreadStop){
                        if(m_pMain.mStartState == 6){
                            if(!m_pMain.isProtectEvent() && !m_pMain.m_bDownloadMode && !isLinkProc){// skip while a room link edit is in progress

                                boolean ret = false;
                                if (!m_pMain.IsWorkMacro()) { //room macro running...
                                    // get Room Module info
                                    log.D("TCT-4331 RoomManager MetaDataWorkThread GetRoomInfos start");
                                    // A batch is skipped while a macro runs, so ret stays false
                                    // and the longer idle wait is used when the rooms module is
                                    // not running.
                                    ret = GetRoomsInfos(getArrRommID(moduleManager));
                                    log.D("TCT-4331 RoomManager MetaDataWorkThread GetRoomInfos end. ret: "+ret);
                                    // Advancing even when the rooms module is not running has no
                                    // effect, since getArrRommID resets the index to 1 in that
                                    // case.
                                    if(ret) {
                                        reqIndex++;
                                    }
                                }
                                
                                if(!m_pMain.IsWorkMacro()){
                                    // refresh status bar link state
                                    log.D("TCT-4331 RoomManager MetaDataWorkThread RefreshLinkState start");
                                	m_pMain.m_pStatusBarData.RefreshLinkState();
                                    log.D("TCT-4331 RoomManager MetaDataWorkThread RefreshLinkState end");
                                }
                            	
                                // Polls every 1000 ms while the rooms module runs; otherwise every
                                // 5000 ms after success and 3000 ms after failure.
                                if(moduleManager.isRunning(ITCData.ModuleID.MODULE_ROOMS)){
                                    if(ret) {
                                        mWait.await(1000);
                                    }else{
                                        mWait.await(1000);
                                    }
                                }else{
                                    if(ret) {
                                        mWait.await(5000);
                                    }else{
                                        mWait.await(3000);
                                    }
                                }
                            }else{
                                // A blocked poll retries after 500 ms; before start state 6 the
                                // loop waits 3000 ms.
                                mWait.await(500);
                            }
                        }else{
                            mWait.await(3000);
                        }

                    }else{
                    	break;
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    // Any exception, including an interrupt from stopThread, ends the loop for
                    // good; a new thread is only started by a new RoomManager.
                    mThreadStop = true;
                }
    		}
    		
    	}

        public void signal(){
            mWait.signal();
        }

        /**
         * Sets the stop flag, then signals and interrupts so a thread sleeping in a wait sees the
         * flag at once.
         */
        public void stopThread(){
    		try{
				mThreadStop = true;
        		mWait.signal();
        		interrupt();
    		}catch(Exception e){
				e.printStackTrace();
			}
        	
        }

        /**
         * While the rooms module runs, returns the next slice of up to 9 room ids from the room
         * list; otherwise returns just the current room.
         */
        private int[] getArrRommID(ModuleManager moduleManager){
            int[] arrRoomID = new int[0];
            try{
                String log_str = "";
                if(moduleManager.isRunning(ITCData.ModuleID.MODULE_ROOMS)) {
                    List<Integer> roomIds = m_pMain.mDBParser.getRooms();

                    int room_cnt = roomIds.size();
                    // A page change moves the batch to the one holding that page's first room,
                    // with 3 rooms per page in landscape and 4 in portrait. Example: page 5 in
                    // portrait gives 20 / 9 + 1 = 3, rooms 18 to 26.
                    if(callRoomModule){
                        if(TCApp.isOrientationLandscape()){
                            reqIndex = (((nActivePage*3)/REQ_ROOM_CNT)+1);
                        }else{
                            reqIndex = (((nActivePage*4)/REQ_ROOM_CNT)+1);
                        }

                        callRoomModule = false;
                    }
                    int nPagePos = (reqIndex - 1) * REQ_ROOM_CNT;
                    int start = nPagePos;
                    int end = reqIndex * REQ_ROOM_CNT;

                    // Past the end, the batch wraps to the first. With 20 rooms, batch 4 starts at
                    // 27 and becomes batch 1.
                    if(start >=room_cnt){
                        log.print("[GetRoomsInfos]A >>> last reqIndex.. set index '1'. reqIndex : "+reqIndex+", room_cnt : "+room_cnt);
                        reqIndex = 1;
                        nPagePos = (reqIndex - 1) * REQ_ROOM_CNT;
                        start = nPagePos;
                        end = reqIndex * REQ_ROOM_CNT;
                    }
                    log.print("[GetRoomsInfos]A startIdx : "+start+", endIdx : "+end);
                    // A full batch when it fits, otherwise the rest of the list: with 20 rooms,
                    // batch 3 asks for rooms 18 and 19. An empty room list yields an empty array,
                    // so the request carries a count of 0.
                    if(end<=room_cnt){
                        arrRoomID = new int[REQ_ROOM_CNT];
                        for (int i = start, j= 0; i < start+REQ_ROOM_CNT; i++, j++) {
                            arrRoomID[j] = roomIds.get(i);
                        }
                    }else{// request the remaining rooms from start
                        arrRoomID = new int[(room_cnt-start)];
                        for (int i = start, j= 0; i < room_cnt; i++, j++) {
                            arrRoomID[j] = roomIds.get(i) ;
                        }
                    }
                }else{
                    // Outside the rooms module only the running room is polled, and the batch
                    // index goes back to 1.
                    arrRoomID = new int[]{m_pMain.m_nRunRoomID};//only current room
                    reqIndex = 1;
                }
                for (int roomid : arrRoomID) {
                    log_str += roomid+", ";
                }

            }catch(Exception e){
                e.printStackTrace();
            }
            return arrRoomID;
        }

    }
    // ***********************************************************
    // Room Resource
    // ***********************************************************
    private void initResource(){
    	// Five drawables are cached; getResourceDrawable returns null for any other id.
    	initResource(R.drawable.selector_btn_vol_open);
    	initResource(R.drawable.selector_btn_liteoff);
    	initResource(R.drawable.selector_btn_pwr);
    	initResource(R.drawable.progress_wait);
    	initResource(R.drawable.complete);
    }
    /**
     * Keyed by resource id; a second call for the same id replaces the cached drawable.
     */
    private void initResource(int resId){
    	mRoomRes.put(resId, mApp.getResources().getDrawable(resId) );
    }
    public Drawable getResourceDrawable(int resId) {
    	return mRoomRes.get(resId);
    }
    
}
