/*
 * Declares, as classes nested in one interface, the records and code tables that the app's
 * network, module and UI code pass to one another: fixed-size send and receive buffers, parsed
 * database tables, room, camera, timer and event records, and integer command and id constants.
 * Classes nested in an interface are implicitly public and static, so any code can create them
 * without an ITCData instance, and an implementing class can name them unqualified. Most types are
 * plain field holders whose constructors pre-allocate child objects and fixed-length arrays,
 * leaving array elements null and length fields unchecked. A few carry logic: TCModel works out
 * the device profile while it is constructed, the MCS classes copy fields to and from
 * little-endian byte buffers at fixed offsets, CCamData searches its camera functions by exact id
 * or by a range taken from FunctionType, and the MessageType, StartType, ModuleID, TimerType and
 * ModelType helpers turn a code back into its constant name by reflection.
 */
package com.bratevo.tcandroid.data;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.utils.StorageHelper;
import com.bratevo.tcandroid.utils.SystemProperty;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * TC 데이터
 *
 */
public interface ITCData {
    /**
     * Argument bundle pairing a receive buffer with a press-hold flag and a default run target.
     * Only pRunData is allocated here; recvData starts null, so whoever fills this bundle must
     * attach a Recv_Bs_Data before any reader touches it.
     */
    class Module_LParam {
        public int nData;
        public Recv_Bs_Data recvData;
        public boolean bPressHold;
        public Run_Data_Default pRunData;

        public Module_LParam() {
            pRunData = new Run_Data_Default();
        }
    }

    /**
     * Outgoing counterpart of Module_LParam: struRunData is created with the object, while macro
     * and sendData start null and are left for the caller to attach before the bundle is used.
     */
    class Module_WParam {
        public List<TC_CoreModel.Macro> macro;
        public int nData;
        public Send_Bs_Data sendData;
        public Run_Data_Power struRunData;

        public Module_WParam() {
            struRunData = new Run_Data_Power();
        }
    }

    /**
     * Per-macro run state. The action list and the active-text record exist from construction, so
     * callers can append actions and fill text fields without null checks; byStep starts at 0 and
     * bWork and bPressHold at false.
     */
    class Macro_Data {
        public ArrayList<CActionData> pArrAction;
        public boolean bPressHold;
        public int byStep;
        public boolean bWork;
        public Active_Text_Data pStruATextData;

        public Macro_Data() {
            pArrAction = new ArrayList<CActionData>();
            pStruATextData = new Active_Text_Data();
        }
    }

    /**
     * Raw action record. pData starts null and nothing here ties nDataLen to pData.length, so a
     * reader has to bound its loops by the array it actually received.
     */
    class Resv_Act_Data {
        public int nActionType;
        public int nDataLen;
        public byte[] pData;
    }

    /**
     * Toggle holder: m_pArrAction is created empty, while m_addrAction and m_byStep start at 0
     * until a loader fills them.
     */
    class CToggle {
        public ArrayList<CActionData> m_pArrAction;
        public long m_addrAction;
        public int m_byStep;

        public CToggle() {
            m_pArrAction = new ArrayList<CActionData>();
        }
    }

    /**
     * Version record with long fields and a string; no code here fills or checks it.
     */
    class OSVERSIONINFO {
        public long dwBuildNumber;
        public long dwMajorVersion;
        public long dwMinorVersion;
        public long dwOSVersionInfoSize;
        public long dwPlatformId;
        public String szCSDVersion;
    }

    class Context_Obj {
        public int nDeviceID;
        public int nPageID;
    }

    /**
     * History record for one context: three ids plus a list of Main_History entries, created empty
     * so entries can be appended straight away.
     */
    class History_Info {
        public int nDeviceID;
        public int nPageID;
        public int nRoomID;
        public ArrayList<Main_History> m_pArrMHist;

        public History_Info() {
            m_pArrMHist = new ArrayList<Main_History>();
        }
    }

    class Main_History {
        public int nDeviceID;
        public int nPageID;
    }

    /**
     * Three display names kept together; each starts null until assigned.
     */
    class Context_Name {
        public String szDeviceName;
        public String szPageName;
        public String szRoomName;
    }

    class Shortcuts_Info {
        public int nRoomsID;
        public int nButtonID;
        public String szButtonName;
    }

    /**
     * Volume state held in signed Java bytes, so stored values above 127 read back negative unless
     * masked. Example: a stored 0xC8 reads as -56, while (byVol & 0xFF) gives 200; the same holds
     * for byMin and byMax.
     */
    class Vol_Info_Obj {
        public byte byIsFixed;
        public byte byMute;
        public byte byVol;
        public byte byMin;
        public byte byMax;

        public int nRoomID;
    }

    /**
     * Target triple of room, device and page ids; all start at 0, which is indistinguishable from
     * a real id 0.
     */
    class Run_Data_Default {
        public int nRoomID;
        public int nDeviceID;
        public int nPageID;
    }

    class Run_Data_Power {
        public int nRoomID;
        public String szRoomName;
    }

    /**
     * Holds 64 slots, the same count as DataMap.MAX_ROOM_NUM. The array elements start null, so
     * each Link_Edit_Obj has to be created before its fields are set.
     */
    class Link_Edit_Table {
        public Link_Edit_Obj[] objLinkEdit;

        public Link_Edit_Table() {
            objLinkEdit = new Link_Edit_Obj[64];
        }
    }

    class Link_Edit_Obj {
        public int nRoomID;
        public boolean bChecked;
    }

    class Power_Info {
        public int                nPowerID;
        public String             szPowerName;
    }

    /**
     * Fixed buffers: eight message rows of 40 bytes each plus a 256-byte header. nMsgLine is a
     * separate count and is not checked against the eight rows here, so a value above 8 has no row
     * to back it.
     */
    class Noti_Msg_Info {
        public boolean bIsOkBtn;
        public int nMsgLine;
        public int nStartText_Y;
        public int nTextOffet;
        public byte[] szHeader;
        public byte[][] szMsg;

        public Noti_Msg_Info() {
            szMsg = new byte[8][40];
            szHeader = new byte[256];
        }
    }

    /**
     * Timer record whose name length is kept apart from the name string and is not derived from it
     * here.
     */
    class Event_Timer {
        public int dwEventTimerID;
        public int dwButNameLen; // byte number of button name
        public String szButName; // button name
        public byte byIsPairMacro;
    }

    /**
     * Generic envelope of module and command codes, two ints and an Object; no code here ties any
     * field to another, so the receiver decides which ones a given command uses.
     */
    class EventInfo {
        public int module;
        public int arg1;
        public int arg2;
        public Object obj;
        public int cmd;
    }

    /**
     * Device profile built once when constructed: it decides model id, name, network type and
     * feature flags either from a model file on external storage or, when that file is absent,
     * from a system property. Every boolean defaults to false and mID to 0, and those defaults
     * remain when no branch matches.
     */
    class TCModel {
        private final String TAG = TCModel.class.getSimpleName();

        public int mID;
        public String mModelName;
        /**
         * Set to 0 or 1 by the constructor; the TDC-9100 branch chooses from the active network,
         * every other branch uses a fixed value for its model.
         */
        public int mNetType;
        public boolean bIsURCModel;
        /**
         * Starts false and is switched on at the end of the constructor for every profile that set
         * bIsURCModel.
         */
        public boolean bIsSupportMQTTVolume = false;
        public boolean isPickup;
        public boolean isProximity;
        public boolean isIntercom;
        public boolean isPower;
        public boolean isEindhoven;
        public boolean isBluetooth;
        public boolean isVoice;
        public boolean isDemo;

        /**
         * Reuses isEindhoven, which only the system-property branches (TDC-9100, TKP-9600,
         * TKP-8600) set; every profile read from Modelsys.dat therefore returns false.
         */
        public boolean isRestartByLauncher() {
            return isEindhoven;
        }

        /**
         * All detection runs inside one try, so a failure such as a storage error, a null first
         * line or a property lookup error is logged and leaves whichever fields were set before
         * it. The finally block closes the model file only if it was opened.
         */
        public TCModel() {
            RandomAccessFileEX file = null;

            try {
                File nomediaFile = new File(DBParser.getExternalStorageDirectory() + "/tcmobile/.nomedia");
                if (!nomediaFile.exists()) {
                    if ("inhouse".equals("mobile")) {
                        nomediaFile.getParentFile().mkdir();
                        nomediaFile.createNewFile();
                    }
                }

                // Whether Modelsys.dat exists picks the source: without it the model comes from
                // the urc.hw.model system property, with it from the first line of the file.
                File simpleFile = new File(DBParser.getExternalStorageDirectory() + "/tcmobile/data/Modelsys.dat");
                if (!simpleFile.exists()) {
                    // TextUtils.isEmpty treats both null and "" as empty, so a missing property
                    // value also lands in the first branch below.
                    String szModel = SystemProperty.getInstance().getBlockingFromSystem("urc.hw.model").value;
                    if (TextUtils.isEmpty(szModel)) {
                        mID = ModelType.MODEL_TCPHONE;
                        mModelName = ModelType.MODEL_NAME_TCPHONE;
                        mNetType = 1;
                        bIsURCModel = false;
                        Log.d(TAG, "Model: TC-Android Tablet!");
                    } else if (ModelType.MODEL_NAME_TDC9100.equals(szModel)) {
                        mID = ModelType.MODEL_TDC9100;
                        mModelName = ModelType.MODEL_NAME_TDC9100;
                        mNetType = 1;

                        // Starts from network type 1 and switches to 0 only when the network
                        // active at this moment is Ethernet; with no connectivity service or no
                        // active network the value stays 1. The check runs once, so a later change
                        // of network is not reflected in mNetType.
                        ConnectivityManager connectivityManager = (ConnectivityManager) TCApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
                        if (connectivityManager != null) {
                            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                            if (info != null && ConnectivityManager.TYPE_ETHERNET == info.getType()) {
                                mNetType = 0;
                            }
                        }

                        bIsURCModel = true;
                        isPickup = true;
                        isProximity = true;
                        isIntercom = true;
                        isPower = true;
                        isEindhoven = true;

                        Log.d(TAG, "Model: TDC-9100");
                    } else if (ModelType.MODEL_NAME_TKP9600.equals(szModel)) {
                        mID = ModelType.MODEL_TKP9600;
                        mModelName = ModelType.MODEL_NAME_TKP9600;
                        mNetType = 0;
                        bIsURCModel = true;
                        isProximity = true;
                        isIntercom = true;
                        isEindhoven = true;

                        Log.d(TAG, "Model: TKP-9600");
                    } else {
                        mID = ModelType.MODEL_TKP8600;
                        mModelName = ModelType.MODEL_NAME_TKP8600;
                        mNetType = 0;
                        bIsURCModel = true;
                        isProximity = true;
                        isIntercom = true;
                        isBluetooth = true;
                        isVoice = true;
                        isEindhoven = true;

                        Log.d(TAG, "Model: TKP-8600");
                    }
                } else {
                    // Opened only after exists() returned true. Only the first line is read; on an
                    // empty file readLine returns null and the contains() call below throws, which
                    // the catch logs, leaving all defaults.
                    file = new RandomAccessFileEX(DBParser.getExternalStorageDirectory() + "/tcmobile/data/Modelsys.dat", "rw");

                    String szModel = file.readLine();
                    Log.d(TAG, "szModel:" + szModel);

                    // Substring checks run in a fixed order and the first match wins; a line
                    // containing "9009" selects TKP-7600 even if it also contains a later pattern.
                    // A line matching none of the six leaves mID 0, mModelName null and every flag
                    // false, so bIsSupportMQTTVolume stays false too.
                    if (szModel.contains("ME205")) {
                        mID = ModelType.MODEL_TCPHONE;
                        mModelName = ModelType.MODEL_NAME_TCPHONE;
                        mNetType = 1;
                        bIsURCModel = false;
                        Log.d(TAG, "TC-Android Phone!");
                    } else if (szModel.contains("ME206")) {
                        mID = ModelType.MODEL_TCTAB;
                        mModelName = ModelType.MODEL_NAME_TCTAB;
                        mNetType = 1;
                        bIsURCModel = false;
                        Log.d(TAG, "Model: TC-Android Tablet!");
                    } else if (szModel.contains("9009")) {
                        // Every URC profile read from the file sets isDemo, which none of the
                        // system-property branches do.
                        mID = ModelType.MODEL_TKP7600;
                        mModelName = ModelType.MODEL_NAME_TKP7600;
                        mNetType = 0;
                        bIsURCModel = true;
                        isProximity = true;
                        isIntercom = true;

                        isDemo = true;

                        Log.d(TAG, "Model: TKP-7600");
                    } else if (szModel.contains("C208")) {
                        mID = ModelType.MODEL_TDC7100;
                        mModelName = ModelType.MODEL_NAME_TDC7100;
                        mNetType = 1;
                        bIsURCModel = true;
                        isPickup = true;
                        isProximity = true;
                        isIntercom = true;

                        isDemo = true;
                        isPower = true;

                        Log.d(TAG, "Model: TKP-7100");
                    } else if (szModel.contains("9008")) {
                        mID = ModelType.MODEL_TKP5500;
                        mModelName = ModelType.MODEL_NAME_TKP5500;
                        mNetType = 0;
                        bIsURCModel = true;

                        isDemo = true;

                        Log.d(TAG, "Model: TKP-5500");
                    } else if (szModel.contains("900B")) {
                        mID = ModelType.MODEL_TKP5600;
                        mModelName = ModelType.MODEL_NAME_TKP5600;
                        mNetType = 0;
                        bIsURCModel = true;
                        isProximity = true;
                        isIntercom = true;

                        isDemo = true;
                        Log.d(TAG, "Model: TKP-5600");
                    }
                }

                // Evaluated last so it reflects whichever branch ran; the phone and tablet
                // profiles, which clear bIsURCModel, keep it false.
                if (bIsURCModel) {
                    bIsSupportMQTTVolume = true;
                }
            } catch (Exception e) {
                // The exception is swallowed, so construction does not fail on an Exception;
                // callers receive a partly or wholly default profile instead of an error.
                Log.d(TAG, "Model: Exception");
                e.printStackTrace();
            } finally {
                // Closing here also covers the path where readLine or a branch threw after the
                // file had been opened.
                if (file != null) {
                    try {
                        file.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Re-checks the profile against files in the current configuration folder on internal
         * storage: the first regular file whose name contains both ".info" and "ME206" switches
         * mID to the tablet id and stops the scan. Only mID changes; mModelName, mNetType and the
         * flags keep the constructor's values, and when no file matches nothing changes at all.
         */
        public void checkMobileType() {
            try {
                File configStore = new File(StorageHelper.getInternalDataDir() + "/" + TCApp.getInstance().getTCCore().m_szMultiPath);

                if (configStore.exists()) {
                    // File.listFiles returns null when the folder cannot be listed; the for loop
                    // then throws NullPointerException, which the catch below absorbs, leaving mID
                    // unchanged.
                    File[] files = configStore.listFiles();
                    for (File file : files) {
                        if ((file.isFile() == true) && (file.getName().indexOf(".info") != -1) &&
                                (file.getName().indexOf("ME206") != -1)) {
                            mID = ModelType.MODEL_TCTAB;
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Default module data: the image and hard-key lists exist from construction and start empty.
     */
    class Module_Data_Default {
        public int byRoomBtnType;
        public ArrayList<CImageData> pArrImage;
        public ArrayList<Integer> pArrHardKey;

        public Module_Data_Default() {
            pArrImage = new ArrayList<CImageData>();
            pArrHardKey = new ArrayList<Integer>();
        }
    }

    /**
     * The PIC_* codes here are static but not final, so an assignment to one changes it for every
     * reader; CPicObj declares the same six codes as final instance fields.
     */
    class CImageData {
        public static int PIC_UNKNOWN = 0;
        public static int PIC_BMP = 1;
        public static int PIC_GIF = 2;
        public static int PIC_JPG = 3;
        public static int PIC_PNG = 4;
        public static int PIC_SWF = 0x10;

        public int m_nImageID;
        public String m_strName;
        public int m_nThumbnailID;
        public int m_byType;
        public int m_dwDataLen;       // image size
        /**
         * Created with the image, but its cx and cy fields are package-private, so only classes in
         * this package can read or set the size.
         */
        public tagSize m_szImg;
        public byte[] m_pData;

        public CImageData() {
            m_szImg = new tagSize();
        }
    }

    class CImageSubData {
        public int m_nImageID;
        public int m_nThumbnailID;
        public String m_strName;
    }

    /**
     * cx and cy carry no access modifier, so only classes in com.bratevo.tcandroid.data can reach
     * them, even though tagSize itself is public through the interface.
     */
    class tagSize {
        long cx;
        long cy;
    }

    /**
     * byBS_MAC is a 6-byte buffer created with the object; nNameLen is stored separately from
     * szRoomName and not computed from it here.
     */
    class Module_Data_Light {
        public byte[] byBS_MAC;
        public long dwBS_IP;
        public int byRoomBtnType;
        public int nRoomID;
        public int nNameLen;
        public String szRoomName;

        public ArrayList<Integer> pArrHardKey;

        public Module_Data_Light() {
            byBS_MAC = new byte[6];
            pArrHardKey = new ArrayList<Integer>();
        }

    }

    /**
     * Two 6-byte MAC buffers, an IP held as long and a hard-key list, all allocated at
     * construction; the event, sleep and vacation module classes below repeat this shape with
     * small differences in their name fields.
     */
    class Module_Data_Alarm {
        public byte[] byMY_MAC;
        public byte[] byBS_MAC;
        public long dwBS_IP;      // BS IP
        public int byRoomBtnType;
        public int nRoomID;

        public ArrayList<Integer> pArrHardKey;

        public String szRoomName;

        public Module_Data_Alarm() {
            byMY_MAC = new byte[6];
            byBS_MAC = new byte[6];
            pArrHardKey = new ArrayList<Integer>();
        }
    }

    /**
     * Rooms module state: the MAC buffer and hard-key list exist from construction, and bStartup
     * and bOffOnly start false.
     */
    class Module_Data_Rooms {

        public long dwBS_IP;
        public byte[] byBS_MAC;

        public int byRoomBtnType;
        public int nCurrRoomID;
        public int nDefaultRoomID;

        public boolean bStartup;
        public boolean bOffOnly;
        public ArrayList<Integer> pArrHardKey;
        public String szCurrRoomName;

        public Module_Data_Rooms() {
            byBS_MAC = new byte[6];
            pArrHardKey = new ArrayList<Integer>();
        }
    }

    /**
     * Same layout as Module_Data_Alarm, but the room name is held in szCurrRoomName.
     */
    class Module_Data_Event {
        public byte[] byMY_MAC;
        public byte[] byBS_MAC;
        public long dwBS_IP;      // BS IP
        public int byRoomBtnType;
        public int nRoomID;

        public ArrayList<Integer> pArrHardKey;

        public String szCurrRoomName;

        public Module_Data_Event() {
            byMY_MAC = new byte[6];
            byBS_MAC = new byte[6];
            pArrHardKey = new ArrayList<Integer>();
        }
    }

    /**
     * Same layout as Module_Data_Alarm plus nNameLen, which is kept apart from szRoomName.
     */
    class Module_Data_Sleep {
        public byte[] byMY_MAC;
        public byte[] byBS_MAC;
        public long dwBS_IP;      // BS IP
        public int byRoomBtnType;
        public int nRoomID;

        public ArrayList<Integer> pArrHardKey;

        public String szRoomName;
        public int nNameLen;

        public Module_Data_Sleep() {
            byMY_MAC = new byte[6];
            byBS_MAC = new byte[6];
            pArrHardKey = new ArrayList<Integer>();
        }
    }

    /**
     * Same layout as Module_Data_Alarm; the room name string starts null.
     */
    class Module_Data_Vacation {
        public byte[] byMY_MAC;
        public byte[] byBS_MAC;
        public long dwBS_IP;      // BS IP
        public int byRoomBtnType;
        public int nRoomID;

        public ArrayList<Integer> pArrHardKey;
        public String szRoomName;

        public Module_Data_Vacation() {
            byMY_MAC = new byte[6];
            byBS_MAC = new byte[6];
            pArrHardKey = new ArrayList<Integer>();
        }
    }

    /**
     * Single 6-byte MAC buffer and IP, with the hard-key list created empty.
     */
    class Module_Data_IPOD {
        public byte[] byMAC;
        public long dwIP;
        public int byRoomBtnType;

        public ArrayList<Integer> pArrHardKey;

        public Module_Data_IPOD() {
            byMAC = new byte[6];
            pArrHardKey = new ArrayList<Integer>();
        }
    }

    /**
     * Like Module_Data_IPOD plus a service number and two name strings, which start null.
     */
    class Module_Data_SNP {
        public byte[] byMAC;
        public long dwIP;
        public int nService;
        public int byRoomBtnType;

        public ArrayList<Integer> pArrHardKey;

        public String szRoomName;
        public String szSNPName;

        public Module_Data_SNP() {
            byMAC = new byte[6];
            pArrHardKey = new ArrayList<Integer>();
        }
    }

    /**
     * Only a service number and hard keys; no address fields.
     */
    class Module_Data_RSS {
        public int byRoomBtnType;
        public int nService;
        public ArrayList<Integer> pArrHardKey;

        public Module_Data_RSS() {
            pArrHardKey = new ArrayList<Integer>();
        }
    }

    /**
     * Each of byDatNameLen, byTclNameLen, byParamLen and byDeviceNameLen sits beside the string it
     * goes with, and nothing here keeps the pairs in step.
     */
    class Module_Data_TCL {
        public int byDatNameLen;
        public int byTclNameLen;

        public int ByRoomBtnType;

        public long dwBS_IP;      // BS IP
        public long dwTWay_IP;
        public long dwTWay_Port;

        public int dwZone_Num;

        public ArrayList<Integer> pArrHardKey;
        public String szTclName;
        public String szDatName;

        public int byParamLen;
        public String byParam;
        public int byDeviceNameLen;
        public String szDeviceName;

        public Module_Data_TCL() {
            pArrHardKey = new ArrayList<Integer>();
        }
    }

    /**
     * Up to 32 camera slots; CamInfo elements start null, so each entry up to nCamCount has to be
     * created before use, and a count above 32 cannot be stored in this array.
     */
    class Module_Data_IPCam {

        public int nCamCount;
        public int nCycleTime;

        public int byRoomBtnType;
        public CAM_INFO[] CamInfo;
        public ArrayList<Integer> pArrHardKey;
        public String szUIType;

        public Module_Data_IPCam() {
            CamInfo = new CAM_INFO[32];
            pArrHardKey = new ArrayList<Integer>();
        }
    }

    /**
     * Same shape as Module_Data_IPCam but with IPCamInfo slots, which carry the extra szTypeName
     * field.
     */
    class IPCamDBData {

        public int nCamCount;
        public int nCycleTime;

        public int byRoomBtnType;
        public IPCamInfo[] CamInfo;
        public ArrayList<Integer> pArrHardKey;
        public String szUIType;

        public IPCamDBData() {
            CamInfo = new IPCamInfo[32];
            pArrHardKey = new ArrayList<Integer>();
        }
    }

    /**
     * One string per camera control (directions, wheels, mute, ok, presets, record and so on),
     * plus address and login fields; byMacID is a 6-byte buffer and nPortID defaults to 0.
     */
    class IPCamInfo {
        public byte[] byMacID = new byte[6];
        public String strIP;
        public int dwPort;
        public String szID;
        public String szPassword;

        public int nCamNo;
        public String szHostName;
        public int nLabelSize;
        public String szTypeName;
        public String szLabel;
        public int nHiddenCam;
        public int nChannelID;
        public int nCamType;
        public String szUp;
        public String szDown;
        public String szLeft;
        public String szRight;
        public String szLeftWheel;
        public String szRightWheel;
        public String szMute;
        public String szOk;
        public String szExit;
        public String szGuide;
        public String szInfo;
        public String szVolUp;
        public String szVolDown;
        public String szPosition1;
        public String szPosition2;
        public String szPosition3;
        public String szPosition4;
        public String szChUp;
        public String szChDown;
        public String szRecStart;
        public String szRecStop;
        public String szActive;
        public String szDisplay;

        public int nPortID = 0;
    }

    /**
     * Field-for-field the same as IPCamInfo except that it has no szTypeName, so a copy between
     * the two must skip that one field.
     */
    class CAM_INFO {
        public byte[] byMacID = new byte[6];
        public String strIP;
        public int dwPort;
        public String szID;
        public String szPassword;

        public int nCamNo;
        public String szHostName;
        public int nLabelSize;
        public String szLabel;
        public int nHiddenCam;
        public int nChannelID;
        public int nCamType;
        public String szUp;
        public String szDown;
        public String szLeft;
        public String szRight;
        public String szLeftWheel;
        public String szRightWheel;
        public String szMute;
        public String szOk;
        public String szExit;
        public String szGuide;
        public String szInfo;
        public String szVolUp;
        public String szVolDown;
        public String szPosition1;
        public String szPosition2;
        public String szPosition3;
        public String szPosition4;
        public String szChUp;
        public String szChDown;
        public String szRecStart;
        public String szRecStop;
        public String szActive;
        public String szDisplay;

        public int nPortID = 0;
    }

    /**
     * 32 device slots that start null; byNumOfObj is stored apart from the array and not checked
     * against its length.
     */
    class IPCam_Device_Table {
        public int byNumOfObj;
        public IPCam_Device_Info[] pObjIPCamInfo;

        public IPCam_Device_Table() {
            pObjIPCamInfo = new IPCam_Device_Info[32];
        }
    }

    /**
     * The three length fields are kept next to their strings and not derived from them; byMAC is
     * allocated with the object.
     */
    class IPCam_Device_Info {
        public byte[] byMAC;
        public int dwIpAddr;
        public int dwPort;
        public int dwUserNameLen;
        public int dwPasswordLen;
        public int dwLableNameLen;
        public int nCameraType;
        public String szUserName;
        public String szPassword;
        public String szLableName;
        public int byIsSupportPassword;
        public int nChannelCnt;
        public int nDevID;

        public IPCam_Device_Info() {
            byMAC = new byte[6];
        }
    }

    /**
     * Two 256-byte buffers with separate used-length fields; a length above 256 has no backing
     * space in these arrays.
     */
    class Activity_Data {
        public byte[] byMetaData;
        public byte[] byActivityData;
        public int byMetaDataLen;
        public int byActivityDataLen;
        public int nDeviceID;
        public int byIsUsedDevice;
        public int byIsURCDevice;

        public Activity_Data() {
            byMetaData = new byte[256];
            byActivityData = new byte[256];
        }
    }

    /**
     * nType and nNameLen are Java bytes, so values of 128 and above read back negative unless
     * masked with & 0xFF.
     */
    class LightDevice {
        public int nBStationID;
        public byte nType;
        public int nDeviceID;
        public int nRoomID;
        public int nRoomCode;
        public int nIndividualCode;
        public byte nNameLen;
        public String szDevName;

        public LightDevice() {

        }
    }

    /**
     * Display entry for a room; objAvrDmzInfo is created with the object, so its fields can be set
     * without a null check.
     */
    class Disp_Room_Obj {
        public int byIsLineOfSight;
        public int byIsPermanent;
        public int byIsUsedDevice;
        public int byLinkID;
        public int byLinkType;
        public int nRoomID;
        public int nWorkDeviceID;
        public String szActivity;
        public String szFocus;
        public String szLinkName;
        public String szRoomName;
        public Udb_Avr_Dmz_Info_Obj objAvrDmzInfo;

        public Disp_Room_Obj() {
            objAvrDmzInfo = new Udb_Avr_Dmz_Info_Obj();
        }
    }

    //---------------------------UDB , Room Obj Table  structure --------------------------------------

    class Room_Obj_Table {
        /**
         * The table holds 64 room slots, matching DataMap.MAX_ROOM_NUM; slots start null and
         * NumRoomObj is kept apart from the array.
         */
        public int BytesRoomObjTable;
        public int NumRoomObj;   	// Number of room object
        public Room_Obj[] pObjRoom;

        public Room_Obj_Table() {
            pObjRoom = new Room_Obj[64];
        }

    }

    /**
     * One room entry with its name length stored beside the name and its AVR/DMZ info allocated up
     * front.
     */
    class Room_Obj {
        public int dwBytesOfObj;
        public int nRoomObjID;
        public int byRoomNameLen;
        public String szRoomName;
        public Udb_Avr_Dmz_Info_Obj objAvrDmzInfo;
        public int byIsLineOfSight;

        public Room_Obj() {
            objAvrDmzInfo = new Udb_Avr_Dmz_Info_Obj();
        }
    }

    /**
     * Four integer settings with no behaviour; all start at 0.
     */
    class Udb_Avr_Dmz_Info_Obj {
        public int nConnDeviceID;
        public int byZoneIndex;
        public int byIsEnableLink;
        public int byIsFixed;
    }

    //---------------------------UDB , Room Link Table  structure ---------------------------
    class Room_Link_Table {
        /**
         * The table holds 32 link slots, matching DataMap.MAX_LINK_NUM; slots start null until
         * each link is created.
         */
        public int BytesRoomLinkTable;
        public int NumRoomLink;   	// Number of Room Link

        public Room_Link_Obj[] pObjRoomLink;

        public Room_Link_Table() {
            pObjRoomLink = new Room_Link_Obj[32];
        }

    }

    /**
     * arrRoomID and arrVolumeType are two 256-entry arrays allocated together; dwNumOfRoom is
     * stored apart from them and nothing here caps it at 256.
     */
    class Room_Link_Obj {
        public int dwBytesOfObj;           // Room Link structure byte number
        public int nSourceRoomID;   // source room obj id
        public int byLinkID;	        // Link ID
        public int byLinkType;          // Link Type
        public int byLinkNameLen;
        public String szLinkName;
        public int[] arrRoomID;		        // Destination Room ID
        public int[] arrVolumeType;
        public int dwNumOfRoom;			// Destination Room Count
        public int byIsPermanent;
        public int bIsChanged;

        public Room_Link_Obj() {
            arrRoomID = new int[256];
            arrVolumeType = new int[256];
        }

    }

    /**
     * Every setting is a signed byte, so a stored 0xFF reads as -1 unless masked with & 0xFF.
     */
    class DMZ_Status {
        public byte Source;    // Current DMS Source
        public byte Volume;    // Current DMS Volume
        public byte Mute;      // Current DMS Mute Status
        public byte On;        // Current DMS Power status
        public byte EQPreset;  // Current Preset status
        public byte Bass;      // Current Bass status
        public byte Treble;    // Current Treble status
        public byte Balance;   // Current Balance status
        public byte MaxVolume; // Max Volume Limit status
        public byte TurnOnVolEn; // Turn On Volume enable/disable status
        public byte TurnOnVol; // Turn On Volume status
        public byte LineOutLevel; // LineOut Volume Level Status
        public byte LVLC;
        public byte VarOutputEn; // Variable Output enable/disable status
        public byte TurnOnRate;  // Turn On Rate status
        public byte ZoneLimit;   // Zone limit status
    }

    /**
     * Command id plus a 512-byte payload; nDataLen is separate and not checked against the buffer
     * size.
     */
    class Remote_Action_Data {
        public int nCmdID;
        public int nDataLen;
        public byte[] byData;

        public Remote_Action_Data() {
            byData = new byte[512];
        }

    }

    /**
     * Two flags followed by a reserved block of six bytes, zero-filled at construction.
     */
    class RoomInfomations {
        public int byIsExistVolumeCtrl;
        public int byIsExistLightCtrl;
        public byte[] reserved;                // Reserved

        public RoomInfomations(){
            reserved = new byte[6];
        }
    }

    /**
     * Volume levels and mute state as ints, with a reserved block of 15 zero bytes.
     */
    class VolumeInfomations {
        public int byVolumeType;
        public int wCurrentVolumeLevel;   	// Current volume level
        public int wMinVolumeLevel;   		// Min volume level
        public int wMaxVolumeLevel;   		// Max volume level
        public int wOrgMinVolumeLevel;   	// Original device's Min volume level
        public int wOrgMaxVolumeLevel;   	// Original device's Max volume level
        public int wMuteStatus;   			// Mute Status
        public int byDmsZoneState;
        public byte[] reserved;               // Reserved

        public VolumeInfomations(){
            reserved = new byte[15];
        }

    }

    // ------------------------------------ TSP2000 -----------------------------------------
    class TSP2000Info {
        /**
         * Input name, mode strings and two flags; strings start null.
         */
        public String inputName;
        public String strModeIcon;
        public String strMode;
        public boolean bOnOff;
        public boolean bMute;
    }

    /**
     * Field names follow the C struct tm; no code here fills it or fixes the base of the year and
     * month values.
     */
    class tm {
        public int tm_year;
        public int tm_mon;
        public int tm_mday;
        public int tm_hour;
        public int tm_min;
        public int tm_sec;
        public int tm_wday;
        public int tm_yday;
        public int tm_isdst;
    }

    /**
     * Repeat type and weekday mask are bytes, while the other time fields are ints and the gap is
     * a long.
     */
    class AlarmTimeInfo {
        public long lGapTimeMillis;
        public byte byRepeatType;
        public byte byDaysofWeek;
        public int wDayOfWeek;
        public int nNextDayofWeek;
        public int nHour;
        public int nMin;
    }

    //
    // RC Setup Data
    //
    class RCSetupData {
        /**
         * Defaults set at construction: 12-hour clock and Fahrenheit on; summer time, integration,
         * remote access, password memory and override off; both strings start empty rather than
         * null.
         */
        public int m_ScreenOpt;
        public int m_ScreenTurnOffSec;
        public int m_ScreenNightSaveSec;
        public int	m_ScreenNightDurationMin;
        public int	m_UIHue;
        public int	m_UILightness;
        public int	m_UISaturation;
        public boolean m_bSetSummerTime = false;
        public boolean m_bSet12Hour = true;
        public boolean m_bSetFahrenheit = true;
        public boolean m_bUseIntegration = false;
        public boolean m_bUseRemoteAccess = false;
        public String m_szHostAddress = "";
        public boolean m_bRememberPassword = false;
        public String m_szRemotePassword = "";
        public boolean m_bSetOverride = false;
    }

    /**
     * Alarm entry; struActTime is created with the object, and the modify and scheduled flags
     * start false.
     */
    class Alarm_Timer_Obj {
        public int dwAlarmID;
        public int dwNameLen;
        public String szName;
        public Alarm_Urc_Time_Info struActTime;

        public byte byRepeatType;
        public byte byDaysofWeek;  // Selected weekday
        public boolean bIsPM;
        public byte byIsOn;

        public boolean bIsModify;
        public boolean bIsScheduled;

        public Alarm_Timer_Obj() {
            struActTime = new Alarm_Urc_Time_Info();
        }
    }

    class Alarm_Urc_Time_Info {
        public int wYear;             // The year
        public int wMonth;            // The Month
        public int wDay;              // The day of month
        public int wDayOfWeek;        // The day of week

        public int wHour;             // The hour
        public int wMinute;           // The minute
        public int wSecond;           // The second
        public int wMilliseconds;     // The millisecond

    }

    /**
     * Current and previous remaining-time buffers of 256 bytes each, kept side by side in one
     * object.
     */
    class Sleep_Timer_Rc_Status_Info {
        public byte[] nRemainTime;
        public byte[] nPrevRemainTime;

        public Sleep_Timer_Rc_Status_Info() {
            nRemainTime = new byte[256];
            nPrevRemainTime = new byte[256];
        }
    }

    /**
     * Sleep timer entry whose time record is created with it; the name length field is stored
     * apart from the name.
     */
    class Sleep_Timer_Obj {
        public int dwID; //Sleep timer ID
        public int dwNameLen; // byte number of sleep object name
        public String szName; // string of sleep object
        public Sleep_Urc_Time_Info struActTime;

        public Sleep_Timer_Obj() {
            struActTime = new Sleep_Urc_Time_Info();
        }
    }

    class Sleep_Urc_Time_Info {
        public int wYear; // The year
        public int wMonth; // The Month
        public int wDay; // The day of month
        public int wDayOfWeek; // The day of week

        public int wHour; // The hour
        public int wMinute; // The minute
        public int wSecond; // The second
        public int wMilliseconds; // The millisecond
    }

    /**
     * 256 slots that start null; dwNumOfSleepMacro is not checked against the array length.
     */
    class Sleep_Timer_Table {
        public int dwNumOfSleepMacro;// number of sleep timer
        public Sleep_Timer_Obj[] arrpSleepTimerObj;

        public Sleep_Timer_Table() {
            arrpSleepTimerObj = new Sleep_Timer_Obj[256];
        }

    }

    /**
     * Flag and timer id only; the empty constructor leaves both at their Java defaults.
     */
    class Vacation_Obj {
        public boolean bIsVacation;
        public int dwEventTimerID;

        public Vacation_Obj() {
        }
    }

    /**
     * Two flags, both false until set.
     */
    class VStatus_Info {
        public boolean bScheduled;
        public boolean bIsVacation;
        public VStatus_Info() {
        }
    }

    //------------------------adhoc -----------------------------------------

    class details {
        /**
         * mac is a 6-byte buffer and desc 30 bytes, both zero-filled at construction; the address
         * fields are longs.
         */
        public byte[] mac;
        public long   gw;
        public long   nm;
        public long   ip;
        public int    dhcp;
        public byte[] desc;

        public details() {
            mac = new byte[6];
            desc = new byte[30];
        }
    }

    /**
     * Holds only a 6-byte MAC buffer.
     */
    class dns_req {
        public byte[] mac;

        public dns_req() {
            mac = new byte[6];
        }
    }

    /**
     * 6-byte MAC buffer plus two DNS values held as longs.
     */
    class dns_details {
        public byte[] mac;
        public long   dns1;
        public long   dns2;

        public dns_details() {
            mac = new byte[6];
        }
    }

    /**
     * Three int header fields; nothing here serialises them.
     */
    class Packet_Head {
        public int model_id;
        public int cmd;
        public int seq;
    }

    /**
     * Every sub-record is allocated with the object, so one Packet_Info can carry any of these
     * bodies without null checks.
     */
    class Packet_Info {
        public Packet_Head head;
        public find_ret find_ret;
        public verify_req verify_req;
        public details details;
        public dns_req dns_req;
        public dns_details dns_details;

        public Packet_Info() {
            head = new Packet_Head();
            find_ret = new find_ret();
            verify_req = new verify_req();
            details = new details();
            dns_req = new dns_req();
            dns_details = new dns_details();

        }
    }

    /**
     * 6-byte mac and 30-byte desc buffers, allocated with the object.
     */
    class find_ret {
        public byte[] mac;
        public byte[] desc;
        public long   ip;

        public find_ret() {
            mac = new byte[6];
            desc = new byte[30];
        }
    }

    /**
     * Holds only a 6-byte MAC buffer.
     */
    class verify_req {
        public byte[] mac;

        public verify_req() {
            mac = new byte[6];
        }
    }

    // for sending
    class Send_Bs_Data {
        /**
         * The 4096-byte buffer matches DataMap.TCP_MAX_PACKET_SIZE and MAX_DATA_SIZE; nDataLen is
         * stored apart and not checked against it here.
         */
        public boolean bWaitAck;
        public int nModuleFlag;
        public int nCmd;
        public int nDataLen;
        public int nWaitTime;
        public int nPort;
        public byte[] byData;
        public Send_Bs_Data() {
            byData = new byte[4096];
        }
    }

    // for receiving
    class Recv_Bs_Data {
        /**
         * Same 4096-byte size as Send_Bs_Data; each instance allocates its own buffer, so reusing
         * one object avoids a new 4 KB array per packet.
         */
        public int   nCmd;
        public int   nDataLen;
        public byte[] byData;

        public Recv_Bs_Data() {
            byData = new byte[4096];
        }
    }

    /**
     * The two layer address arrays are left null; whoever loads the page has to allocate them
     * before indexing.
     */
    class CPageData {
        public int m_byType;
        public int m_nPageID;
        public String m_strPageName;
        /**
         * The C-style declaration long m_LandaddrLayer[] is the same type as long[] in Java.
         */
        public long m_LandaddrLayer[] ;
        public long m_PortaddrLayer[] ;
    }

    /**
     * Event id plus mode and option bytes; no behaviour.
     */
    class Event_Noti_Option {
        public int dwEventID;
        public byte byMode;
        public byte byNoti_opt;
    }

    //--------------------- Event ------------------------------------------------

    class Event_Status_Info {
        /**
         * Event id with a state type and value, both signed bytes.
         */
        public int dwEventID;// Event ID
        public byte byState_Type;
        public byte byState_Value;
    }

    /**
     * arrWeekInfo has seven entries and arrbyMY_MAC six, both zero-filled at construction; the on
     * and off macro times are stored apart from the date fields.
     */
    class Event_Sched_Obj {
        public int dwEventID;
        public int dwEventTimerID;
        public byte[] arrbyMY_MAC ;

        public int wYear;
        public int wMonth;
        public int wDay;
        public int wStartDate;
        public int wStartMonth;
        public int wOnMacroHour;
        public int wOnMacroMin;
        public int wOffMacroHour;
        public int wOffMacroMin;

        public byte byOnMacroStartType;
        public byte byOffMacroStartType;
        public byte byNotiOpt;
        public byte byIsVacationMode;

        public byte byRepeatType;
        public byte[] arrWeekInfo;

        public Event_Sched_Obj() {
            arrbyMY_MAC = new byte[6];
            arrWeekInfo = new byte[7];
        }
    }

    /**
     * Each string has its own length field beside it, set independently; the alert table is
     * created empty with the object.
     */
    class Weather_Info {
        public String szCountryName;
        public int byCountryNameLen;

        public String szSateName;
        public int byStateNameLen;

        public String szCityName;
        public int byCityNameLen;

        public String szTemper;
        public int byTemperLen;

        public String szCondition;
        public int byConditionLen;

        public String szIcon;
        public int byIconLen;

        public int byUnitType;
        public Weather_Alert_Table struWeatherAlert;

        public Weather_Info() {
            struWeatherAlert = new Weather_Alert_Table();
        }
    }

    /**
     * byAlertCnt is kept next to the list and not derived from its size.
     */
    class Weather_Alert_Table {
        public int byAlertCnt;
        public ArrayList<Weather_Alert> m_pArrWeatherAlert;

        public Weather_Alert_Table() {
            m_pArrWeatherAlert = new ArrayList<Weather_Alert>();
        }

    }

    class Weather_Alert {
        public String szAlertMsg;
        public int byAlertLen;

        public Weather_Alert() {
        }
    }

    /**
     * The id and module fields start at -1 rather than 0, so a fresh record does not look like it
     * refers to id 0; nButtonID is a long holding the same -1.
     */
    class RunMetaData {
        public int nDeviceID = -1;
        public boolean bRun = false;
        public boolean bSleep = false;
        public int nCurrModule = -1;
        public long nButtonID = -1;
        public int nEvent = -1;
    }

    /**
     * The same six type codes as CImageData, but as final instance fields, so they are read
     * through an instance; byType and m_byType are two separate fields.
     */
    class CPicObj {
        public final int PIC_UNKNOWN = 0;
        public final int PIC_BMP = 1;
        public final int PIC_GIF = 2;
        public final int PIC_JPG = 3;
        public final int PIC_PNG = 4;
        public final int PIC_SWF = 0x10;

        public int byType;
        public int m_byType;
        public int nDataLen;
        public Drawable nDrawable;
        public byte[] pbyImageData;
        public String szFileName;
    }

    /**
     * Every child object is created with the button, and m_nUIVarID starts at -1 instead of 0.
     */
    class CLCDButtonData {
        public tagRect m_rcButton;
        public int m_nUIVarID;
        public int m_byAniGifType;
        public int m_byIsUseInvImg;

        public CGraphicData m_pGraphicData1;
        public CPicObj     m_pPicObj1;
        public CGraphicData m_pGraphicData2;
        public CPicObj      m_pPicObj2;

        public CLCDButtonData() {
            m_rcButton = new tagRect();

            m_nUIVarID = -1;

            m_pGraphicData1 = new CGraphicData();
            m_pGraphicData2 = new CGraphicData();

            m_pPicObj1 = new CPicObj();
            m_pPicObj2 = new CPicObj();
        }
    }

    /**
     * Button record; its LCD data, with both graphics and picture objects, is allocated at
     * construction, so m_pLCDButtonData is never null after new.
     */
    class CButtonData {
        public int m_byType;
        public long m_addrMacro;
        public long m_dwBytesOfMacro;
        public boolean m_bLandscape;

        public int m_nButtonID;
        public String m_strButtonName;
        public int m_wHardButtonID;

        public int  m_nPageType;
        public int  m_byIsLCD;
        public int  m_nLayer;
        public int  m_nPageID;
        public String m_strPageName;// page name

        public CLCDButtonData m_pLCDButtonData;

        public CButtonData() {
            m_pLCDButtonData = new CLCDButtonData();
        }
    }

    /**
     * Text and background settings for one graphic; the font object is created with it.
     */
    class CGraphicData {
        public LogFontA m_font;

        public int m_byIsDisplayText;
        public String m_strText;
        public String m_strTextFmt;
        public int m_colText;
        public int m_byTextFmtType;
        public int m_byTextHorzAlign;
        public int m_byTextVertAlign;
        public int m_byLineSpacing;
        public int m_byBackHide;

        public int m_colBack;
        public int m_nImageID;
        public int m_nOffsetX;
        public int m_nOffsetY;

        public CGraphicData() {
            m_font = new LogFontA();

        }
    }

    /**
     * Request body of SIZE() = 9 bytes: an 8-byte MAC field followed by one action-type byte.
     */
    class MCS_IDENTIFY_REQ_DATA {
        public byte             byActionType;
        public byte[]           byMac;

        public MCS_IDENTIFY_REQ_DATA() {
            // Eight bytes, unlike the 6-byte MAC buffers elsewhere, matching the eight bytes
            // copyFromBytes takes from the start of the input.
            byMac = new byte[8];
        }

        /**
         * Copies byData[0..7] into byMac and byData[8] into byActionType, then returns 1; bytes
         * after index 8 are ignored. Input shorter than 9 bytes throws an index exception, which
         * is printed and rethrown so the caller still sees it.
         */
        public int copyFromBytes(byte[] byData) throws Exception {
            try {
                System.arraycopy(byData, 0, byMac, 0, 8);
                byActionType = byData[8];
                return 1;
            } catch (Exception ex) {
                ex.printStackTrace();
                throw ex;
            }
        }

        public int SIZE() {
            return 9;
        }
    }

    /**
     * Three-byte reply: a result byte followed by wErrorCode in little-endian order.
     */
    class MCS_IDENTIFY_RSP_DATA {
        public byte       byResult;
        public short      wErrorCode;

        /**
         * Writes bytes 0 to 2 and returns 1. Example: byResult 1 and wErrorCode 0x0203 give 01 03
         * 02. The target needs at least SIZE() = 3 bytes, otherwise the write throws, is printed
         * and rethrown.
         */
        public int copyToBytes(byte[] byData) throws Exception {
            try {
                byData[0] = byResult;
                byData[1] = (byte)(wErrorCode & 0xFF);
                // A negative short sign-extends to int, but masking with 0xFF00 before the shift
                // still leaves only the high byte: (short)0xFFFE gives 0xFE at index 1 and 0xFF at
                // index 2.
                byData[2] = (byte)((wErrorCode & 0xFF00) >> 8);
                return 1;
            } catch (Exception ex) {
                ex.printStackTrace();
                throw ex;
            }
        }

        public int SIZE() {
            return 3;
        }
    }

    /**
     * Request body: three little-endian 16-bit fields at offsets 0, 2 and 4, then wDataLen bytes
     * of payload from offset 6; nActionCount is not read from the bytes.
     */
    class MCS_LOAD_ACTION_REQ_DATA {
        public short            wActionTime;
        public short            wCycleTime;
        public short            wDataLen;
        public byte[]           pbyData;
        public int              nActionCount;

        public MCS_LOAD_ACTION_REQ_DATA() {
            init();
        }

        /**
         * Resets to an empty request with pbyData null, so a reused object drops its old payload
         * before the next copyFromBytes.
         */
        public void init() {
            wActionTime = 0;
            wCycleTime = 0;
            wDataLen = 0;
            pbyData = null;
            nActionCount = 0;
        }

        /**
         * Example: bytes 10 00 05 00 03 00 AA BB CC give wActionTime 16, wCycleTime 5, wDataLen 3
         * and pbyData {AA, BB, CC}. Input shorter than 6 + wDataLen bytes makes the copy throw; a
         * length field of 0x8000 or more is negative as a short, so the allocation throws
         * NegativeArraySizeException. Either way the exception is printed and rethrown.
         */
        public int copyFromBytes(byte[] byData) throws Exception {
            try {
                // little-endian 16-bit values; bytes are masked so they are not sign-extended
                wActionTime = (short)(byData[0] & 0xFF);
                // Compound |= narrows the int result back to short implicitly, which is why no
                // cast appears on these lines.
                wActionTime |= (byData[1] & 0xFF)<<8;
                wCycleTime = (short)(byData[2] & 0xFF);
                wCycleTime |= (byData[3] & 0xFF)<<8;
                wDataLen = (short)(byData[4] & 0xFF);
                wDataLen |= (byData[5] & 0xFF)<<8;

                // Allocation comes before the copy, so if the copy fails pbyData is left pointing
                // at a fresh zero-filled array of wDataLen bytes.
                pbyData = new byte[wDataLen];
                System.arraycopy(byData, 6, pbyData, 0, pbyData.length);
                return 1;
            } catch (Exception ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    /**
     * Device-info reply of SIZE() = 2 + 4 × 16 + 74 + 1 = 141 bytes: wRspType, four 16-character
     * text fields, the Wi-Fi block, then byIPType.
     */
    class MCS_URC_DEV_INFO {
        public short             wRspType;
        public byte              byIPType;
        public char[]            szCpuInfo;
        public char[]            szMemInfo;
        public char[]            szFirmwareVer;
        public char[]            szOSVersion;
        public MCS_CLIENT_WIFI_NET_INFO    struClientWifiNetInfo;

        /**
         * The char arrays and the Wi-Fi block are allocated before init() runs, because init()
         * fills those arrays.
         */
        public MCS_URC_DEV_INFO() {
            szCpuInfo = new char[16];
            szMemInfo = new char[16];
            szFirmwareVer = new char[16];
            szOSVersion = new char[16];
            struClientWifiNetInfo = new MCS_CLIENT_WIFI_NET_INFO();
            init();
        }

        /**
         * Zero-fills the four text fields and resets the two numbers, but leaves
         * struClientWifiNetInfo as it is; clearing that needs its own init().
         */
        public void init() {
            wRspType = 0;
            Arrays.fill(szCpuInfo, (char)0);
            Arrays.fill(szMemInfo, (char)0);
            Arrays.fill(szFirmwareVer, (char)0);
            Arrays.fill(szOSVersion, (char)0);
            byIPType = 0;
        }

        public int SIZE() {
            return (2 + 16 + 16 + 16 + 16 + struClientWifiNetInfo.SIZE() + 1);
        }

        /**
         * Layout written: offsets 0-1 wRspType little-endian, 2-17 CPU, 18-33 memory, 34-49
         * firmware, 50-65 OS version, 66-139 Wi-Fi block, 140 byIPType, so byData needs at least
         * 141 bytes. Returns 1 on success; any index error is printed and rethrown.
         */
        public int copyToBytes(byte[] byData) throws Exception {
            try {
                byte[] tmpData=null;

                byData[0] = (byte)(wRspType & 0xFF);
                byData[1] = (byte)((wRspType & 0xFF00) >> 8);

                // Each text field becomes a String of all 16 chars, trailing NULs included,
                // encoded with the platform default charset; only the first 16 encoded bytes are
                // copied. ASCII keeps one byte per char, so the NULs pad the slot, while a
                // multi-byte char pushes later chars past the 16-byte cut.
                tmpData= new String(szCpuInfo).getBytes();
                System.arraycopy(tmpData, 0, byData, 2, 16);
                tmpData= new String(szMemInfo).getBytes();
                System.arraycopy(tmpData, 0, byData, 18, 16);
                tmpData= new String(szFirmwareVer).getBytes();
                System.arraycopy(tmpData, 0, byData, 34, 16);
                tmpData= new String(szOSVersion).getBytes();
                System.arraycopy(tmpData, 0, byData, 50, 16);

                // Continues at offset 66 and uses the returned position, 66 + 74 = 140, as the
                // slot for byIPType, so the IP byte follows the Wi-Fi block whatever its size.
                int curPos=struClientWifiNetInfo.copyToBytes(byData, 66);

                byData[curPos] = byIPType;
                return 1;
            } catch (Exception ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    /**
     * Wi-Fi block of SIZE() = 74 bytes: a 64-byte SSID, a 6-byte AP MAC, then security and signal
     * as little-endian 16-bit values.
     */
    class MCS_CLIENT_WIFI_NET_INFO {
        public char[]            szSSID;
        public short             wSecurity;
        public byte[]            byAPMacAddr;
        public short             wWiFiSignal;

        public MCS_CLIENT_WIFI_NET_INFO() {
            szSSID = new char[64];
            byAPMacAddr = new byte[6];
            init();
        }

        /**
         * Clears the SSID chars and MAC bytes in place and zeroes both numbers; the arrays
         * themselves are kept.
         */
        public void init() {
            Arrays.fill(szSSID, (char)0);
            Arrays.fill(byAPMacAddr, (byte)0);
            wSecurity = 0;
            wWiFiSignal = 0;
        }

        public int SIZE() {
            return (74);
        }

        /**
         * Writes at nPos and returns the offset just past the block, nPos + 74; for example nPos
         * 66 returns 140. byData needs nPos + 74 bytes, otherwise an index exception is printed
         * and rethrown.
         */
        public int copyToBytes(byte[] byData, int nPos) throws Exception {
            int curPos = nPos;
            try {
                byte[] tmpData=null;

                // the SSID fills the whole 64-byte slot, NUL-padded
                tmpData= new String(szSSID).getBytes();
                // As with the text fields of MCS_URC_DEV_INFO, only the first 64 encoded bytes of
                // the SSID are kept, so multi-byte characters shorten what fits.
                System.arraycopy(tmpData, 0, byData, curPos, 64);

                // This skips the full 64-byte SSID slot.
                curPos += 64;
                System.arraycopy(byAPMacAddr, 0, byData, curPos, 6);
                curPos += 6;

                // Low byte first, using the same masking as MCS_IDENTIFY_RSP_DATA; wWiFiSignal
                // below follows the same order.
                byData[curPos] = (byte)(wSecurity & 0xFF);
                byData[curPos+1] = (byte)((wSecurity & 0xFF00) >> 8);
                curPos += 2;

                byData[curPos] = (byte)(wWiFiSignal & 0xFF);
                byData[curPos+1] = (byte)((wWiFiSignal & 0xFF00) >> 8);
                curPos += 2;

                return (curPos);
            } catch (Exception ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    /**
     * Holds one device object rather than an array; dwNumOfObj and nDeviceID are stored beside it.
     */
    class TcAndroid_Device_Table {
        public int             dwBytesOfTable;
        public int             dwNumOfObj;
        public int             nDeviceID;
        public TcAndroid_Device_Obj objDevice;

        public TcAndroid_Device_Table() {
            objDevice = new TcAndroid_Device_Obj();
        }
    }

    /**
     * Device name and model name each have a length field kept apart from the string; the type
     * object is created with the device.
     */
    class TcAndroid_Device_Obj {
        public long            dwBytesOfObj;
        public int             byDeviceNameLen;
        public String            pszDeviceName;
        public int             byModelNameLen;
        public String          pszModelName;
        public TcAndroid_Device_Type_Obj  objDeviceType;

        public TcAndroid_Device_Obj() {
            objDeviceType = new TcAndroid_Device_Type_Obj();
        }
    }

    /**
     * All three device variants are allocated whatever byType holds; DataMap.DEV_TYPE_NORMAL,
     * DEV_TYPE_2WAY and DEV_TYPE_MENU (0, 1 and 2) share the variant names.
     */
    class TcAndroid_Device_Type_Obj {
        public int              dwBytesOfObj;
        public int              byType;
        public TcAndroid_Normal_Device  devNormal;
        public TcAndroid_2Way_Device   dev2Way;
        public TcAndroid_Menu_Device   devMenu;

        public TcAndroid_Device_Type_Obj() {
            devNormal = new TcAndroid_Normal_Device();
            dev2Way = new TcAndroid_2Way_Device();
            devMenu = new TcAndroid_Menu_Device();
        }
    }

    /**
     * Construction builds a deep default tree: two layers, each with a button, macro, action and
     * LCD graphics with fonts, plus a page table and a 2-way table, so creating one Normal device
     * allocates many objects.
     */
    class TcAndroid_Normal_Device {
        public int         byDevTypeLen;
        public String       pszDevType;
        public int         byIsWith2Way;
        public int         byUseIR;
        public int         nMenuImgID;
        public int         nMenuDevID;
        public TcAndroid_Layer_Obj   objLandLayer;
        public TcAndroid_Layer_Obj   objPortLayer;
        public TcAndroid_Page_Table  tablePage;
        public TcAndroid_2Way_Table  table2Way;

        public TcAndroid_Normal_Device() {
            objLandLayer = new TcAndroid_Layer_Obj();
            objPortLayer = new TcAndroid_Layer_Obj();
            tablePage = new TcAndroid_Page_Table();
            table2Way = new TcAndroid_2Way_Table();
        }
    }

    /**
     * 2-way variant: two layers and a 2-way table, but no page table, unlike the Normal and Menu
     * variants.
     */
    class TcAndroid_2Way_Device {
        public int         byDevTypeLen;
        public String       pszDevType;
        public int         nSpare;
        public int         nMenuImgBtnID;
        public int         nMenuDevID;
        public TcAndroid_Layer_Obj   objLandLayer;
        public TcAndroid_Layer_Obj   objPortLayer;
        public TcAndroid_2Way_Table  table2Way;

        public TcAndroid_2Way_Device() {
            objLandLayer = new TcAndroid_Layer_Obj();
            objPortLayer = new TcAndroid_Layer_Obj();
            table2Way = new TcAndroid_2Way_Table();
        }
    }

    /**
     * Menu variant: two layers and a page table, but no 2-way table.
     */
    class TcAndroid_Menu_Device {
        public int         byDevTypeLen;
        public String       pszDevType;
        public int         nMenuBtnID;
        public TcAndroid_Layer_Obj   objLandLayer;
        public TcAndroid_Layer_Obj   objPortLayer;
        public TcAndroid_Page_Table  tablePage;
        public int           byUseIR;

        public TcAndroid_Menu_Device() {
            objLandLayer = new TcAndroid_Layer_Obj();
            objPortLayer = new TcAndroid_Layer_Obj();
            tablePage = new TcAndroid_Page_Table();
        }
    }

    /**
     * One 2-way object slot with its count and byte size stored beside it.
     */
    class TcAndroid_2Way_Table {
        public int         dwNumOfObj;
        public int         nObjID;
        public int         dwBytesOfTable;
        public TcAndroid_2Way_Obj    obj2Way;

        public TcAndroid_2Way_Table() {
            obj2Way = new TcAndroid_2Way_Obj();
        }
    }

    /**
     * Serial and network address objects are both created up front; the file, parameter, script
     * and folder strings start null.
     */
    class TcAndroid_2Way_Obj {
        public int         nType;
        public int         byZoneNumber;
        public TcAndroid_Serial_Obj  objSerial;
        public String       pszFileName;
        public String       pszParam;
        public String       pszScriptFileName;
        public TcAndroid_Net_Addr_Obj objNetAddr;
        public String       pszVFDFolderName;

        public TcAndroid_2Way_Obj() {
            objSerial = new TcAndroid_Serial_Obj();
            objNetAddr = new TcAndroid_Net_Addr_Obj();
        }
    }

    /**
     * Station id and port number, with the port attributes allocated at construction.
     */
    class TcAndroid_Serial_Obj {
        public int     nBStationID;
        public int     bySerialPort;
        public TcAndroid_Serial_Port_Obj  objSerialAttr;

        public TcAndroid_Serial_Obj() {
            objSerialAttr = new TcAndroid_Serial_Port_Obj();
        }
    }

    /**
     * 6-byte MAC, IP held as long and port as int; byAddrType is kept apart from all three.
     */
    class TcAndroid_Net_Addr_Obj {
        public byte[]             byMAC;
        public long           dwIP;
        public int          dwPort;
        public int            byAddrType;

        public TcAndroid_Net_Addr_Obj() {

            byMAC = new byte[6];
        }
    }

    /**
     * Serial line settings; version, stop, parity and data bits are signed bytes, the baud rate an
     * int.
     */
    class TcAndroid_Serial_Port_Obj {
        public byte   byVersion;
        public int    dwBaudrate;
        public byte   byStopBit;
        public byte   byParityBit;
        public byte   byDataBit;
    }

    /**
     * One page slot with visible and total counts stored beside it.
     */
    class TcAndroid_Page_Table {
        public int             dwBytesOfTable;
        public int             dwNumOfVisible;
        public int             dwNumOfObj;
        public int             nPageID;
        public TcAndroid_Page_Obj    objPage;

        public TcAndroid_Page_Table() {
            objPage = new TcAndroid_Page_Obj();
        }
    }

    /**
     * Page record whose name length is kept apart from the name; one layer object is created with
     * it.
     */
    class TcAndroid_Page_Obj {
        public long              dwBytesOfObj;
        public int               byType;
        public int               byIsHidden;
        public int               byPageNameLen;
        public String             pszPageName;
        public int               byNumOfLayer;
        public TcAndroid_Layer_Obj     objLayer;

        public TcAndroid_Page_Obj() {
            objLayer = new TcAndroid_Layer_Obj();
        }
    }

    /**
     * Each layer starts with one button object, which in turn allocates a macro and LCD data.
     */
    class TcAndroid_Layer_Obj {
        public long             dwBytesOfTable;
        public int             nButtonID;
        public int             dwNumOfObj;
        public TcAndroid_Button_Obj  objButton;

        public TcAndroid_Layer_Obj() {
            objButton = new TcAndroid_Button_Obj();
        }
    }

    /**
     * Button record; macro and LCD objects exist from construction, and dwBytesOfMacro is stored
     * apart from the macro.
     */
    class TcAndroid_Button_Obj {
        public long                dwBytesOfObj;
        public int                 wHardButtonID;
        public int                 byButtonNameLen;
        public String               pszButtonName;
        public int                 byIsSleepTimer;
        public int                 byIsLCD;
        public int                 byType;
        public long                dwBytesOfMacro;
        public TcAndroid_Macro_Obj       objMacro;
        public TcAndroid_LCDButton_Obj  objLCDButton;

        public TcAndroid_Button_Obj() {
            objMacro = new TcAndroid_Macro_Obj();
            objLCDButton = new TcAndroid_LCDButton_Obj();
        }
    }

    /**
     * The before and after graphics are separate objects, each with its own font, and the button
     * rectangle is allocated with them.
     */
    class TcAndroid_LCDButton_Obj {
        public int                 byAniGifType;
        public int                 byIsSysHide;
        public int                 byIsUseInvImg;
        public int                 dwBytesOfObj;
        public int                 nUIVarID;
        public tagRect             rcButtonPos;
        public TcAndroid_Graphic_Obj objBeforeGraphic;
        public TcAndroid_Graphic_Obj objAfterGraphic;

        public TcAndroid_LCDButton_Obj() {
            rcButtonPos = new tagRect();
            objBeforeGraphic = new TcAndroid_Graphic_Obj();
            objAfterGraphic = new TcAndroid_Graphic_Obj();
        }
    }

    /**
     * Text and format strings each have a length field beside them; the font object is created
     * with the graphic.
     */
    class TcAndroid_Graphic_Obj {
        public int                 byBackHide;
        public int                 byIsDisplayText;
        public int                 byLineSpacing;
        public int                 byTextFmtLen;
        public int                 byTextFmtType;
        public int                 byTextHorzAlign;
        public int                 byTextLen;
        public int                 byTextVertAlign;
        public int                 colBack;
        public int                 colText;
        public long                dwBytesOfObj;
        public int                 nImageID;
        public int                 nOffsetX;
        public int                 nOffsetY;
        public String              pszText;
        public String              pszTextFmt;
        public TcAndroid_Font_Obj  objFont;

        public TcAndroid_Graphic_Obj() {
            objFont = new TcAndroid_Font_Obj();
        }
    }

    /**
     * Field names follow the Windows LOGFONT structure; lfFaceNameLen is an extra length field for
     * lfFaceName.
     */
    class TcAndroid_Font_Obj {
        public int lfCharSet;
        public int lfClipPrecision;
        public int lfEscapement;
        public String lfFaceName;
        public int lfFaceNameLen;
        public int lfHeight;
        public int lfItalic;
        public int lfOrientation;
        public int lfOutPrecision;
        public int lfPitchAndFamily;
        public int lfQuality;
        public int lfStrikeOut;
        public int lfUnderline;
        public int lfWeight;
        public int lfWidth;
    }

    /**
     * Wraps one macro object, created with the toggle.
     */
    class TcAndroid_Action_Toggle {
        public TcAndroid_Macro_Obj objMacro;

        public TcAndroid_Action_Toggle() {
            objMacro = new TcAndroid_Macro_Obj();
        }
    }

    /**
     * Single action slot; dwNumOfAction is stored apart from it.
     */
    class TcAndroid_Macro_Obj {
        public int               dwNumOfAction;
        public TcAndroid_Action_Obj    objAction;

        public TcAndroid_Macro_Obj() {
            objAction = new TcAndroid_Action_Obj();
        }
    }

    /**
     * pbyActionData starts null and dwBytesOfObj is not tied to its length here.
     */
    class TcAndroid_Action_Obj {
        public int                dwBytesOfObj;
        public int                byActionType;
        public byte[] pbyActionData;
    }

    class TcAndroid_Act_Room_Off{
        public int              nRoomID;
        public int              byType;
    }

    class TcAndroid_Act_Trigger{
        public int              dwCode;
    }

    class TcAndroid_Act_Jump{
        public int               nPageID;
        public int               nDeviceID;
        public int               byJumpType;
        public int               byJumpStyle;
        public int               byDefJumpOpt;
    }

    class TcAndroid_Act_IR{
        public int              nMinPressHoldCnt;
        public int              byRepeatOpt;
        public int              nRepeatCnt;
        public int              byBytesOfIRData;
        public int              pbyIRData;
    }

    /**
     * Room configuration: the image group name length sits beside the name, and the receiver with
     * its network address is allocated up front.
     */
    class TcAndroid_Room_Config_Obj {
        public int              byImageGroupNameLen;
        public int              dwBytesOfObj;
        public String           pszImageGroupName;
        public Receiver_Obj     objReceiver;

        public TcAndroid_Room_Config_Obj() {
            objReceiver = new Receiver_Obj();
        }
    }

    class Receiver_Obj {
        public int              dwBytesOfObj;
        public TcAndroid_Net_Addr_Obj objNetAddr;

        public Receiver_Obj() {
            objNetAddr = new TcAndroid_Net_Addr_Obj();
        }
    }

    /**
     * Configuration flags plus a hard-key table created with the object.
     */
    class TcAndroid_Config_Obj {
        public int              dwBytesOfObj;
        public int              byRoomBtnType;
        public int              byEraseShortcut;
        public int                byViewType;
        public TcAndroid_Hard_Key_Table      tableHardKey;

        public TcAndroid_Config_Obj() {
            tableHardKey = new TcAndroid_Hard_Key_Table();
        }
    }

    class TcAndroid_Hard_Key_Table {
        public int             dwBytesOfTable;
        public int             dwNumOfKey;
        public int             wHardKeyID;
    }

    /**
     * szSecurityKeyData is a 16-byte buffer, zero-filled until written; the domain and system name
     * lengths sit beside their strings.
     */
    class TcAndroid_DDNS_Obj{
        public int                dwBytesOfObj;
        public int                dwDomainNameLen;
        public String               szDomainName;
        public byte[]               szSecurityKeyData;
        public int                  dwTCPPort;
        public int                  dwSystemNameLen;
        public String               szSystemName;

        public TcAndroid_DDNS_Obj() {
            szSecurityKeyData = new byte[16];
        }
    }

    /**
     * Same content as TcAndroid_DDNS_Obj without the byte counts and length fields; the 16-byte
     * buffer is allocated the same way.
     */
    class TcAndroid_DDNS {
        public String               szDomainName;
        public byte[]               szSecurityKeyData;
        public int                  dwTCPPort;
        public String               szSystemName;

        public TcAndroid_DDNS() {
            szSecurityKeyData = new byte[16];
        }
    }

    /**
     * Keeps original and encoded sizes apart from the encoded bytes; pbyEncData starts null.
     */
    class TcAndroid_Enc_Data_Obj {
        public int                dwBytesOfOrgData;
        public int                dwBytesOfEncData;
        public byte[]             pbyEncData;
    }

    /**
     * Room record holding device ids and two int address fields; the name length is kept apart
     * from pszRoomName.
     */
    class TcAndroid_Room_Obj {
        public int              nMainDeviceID;
        public int              nStartupDeviceID;
        public int              nSpare;
        public int              nOtherDeviceID;
        public int              nFavDeviceID;
        public long              dwBytesOfObj;

        public int              addrConfigObj;
        public int              addrDeviceTable;

        public int              byRoomNameLen;
        public String            pszRoomName;

    }

    /**
     * One room slot with count and byte size stored beside it.
     */
    class TcAndroid_Room_Table{
        public int             dwBytesOfTable;
        public int             dwNumOfObj;
        public int             nRoomID;
        public TcAndroid_Room_Obj    objRoom;

        public TcAndroid_Room_Table() {
            objRoom = new TcAndroid_Room_Obj();
        }
    }

    /**
     * Connection record with one keyboard object created up front.
     */
    class TcAndroid_Conn_Obj{
        public long              dwBytesOfObj;
        public int              nConnID;
        public int             dwNumOfObj;
        public TcAndroid_Keyboard_Obj      objKeyboard;

        public TcAndroid_Conn_Obj() {
            objKeyboard = new TcAndroid_Keyboard_Obj();
        }
    }

    class TcAndroid_Conn_Table {
        public int             dwNumOfObj;
        public int             dwBytesOfTable;
        public TcAndroid_Conn_Obj    objConn;

        public TcAndroid_Conn_Table() {
            objConn = new TcAndroid_Conn_Obj();
        }
    }

    /**
     * One key slot plus keyboard counts; the key object is created with the keyboard.
     */
    class TcAndroid_Keyboard_Obj{
        public int          nKeyboardID;
        public int        nKeyboardBytes;
        public long       dwBytesOfObj;
        public int        dwNumOfKeyboard;
        public TcAndroid_Key_Obj    objKey;

        public TcAndroid_Keyboard_Obj() {
            objKey = new TcAndroid_Key_Obj();
        }
    }

    class TcAndroid_Key_Obj{
        public long        dwBytesOfObj;
        public int        nKeyID;
        public int        nKeyNameLen;
        public String       szKeyName;
    }

    /**
     * One camera slot with channel, cycle time and count fields beside it.
     */
    class TcAndroid_Cam_Table{
        public int             nCamID;
        public int             byChannel;
        public int             dwCycleSec;
        public int             dwBytesOfTable;
        public int             dwNumOfObj;
        public TcAndroid_Cam_Obj    objCam;

        public TcAndroid_Cam_Table() {
            objCam = new TcAndroid_Cam_Obj();
        }
    }

    /**
     * Most strings have a paired length field (type name, label, user, password, stream type,
     * address); objNetAddr is allocated up front and every string starts null.
     */
    class TcAndroid_Cam_Obj{
        public int           dwVersion;
        public int           dwBytesOfObj;
        public int           byIsHidden;
        public int           nRTSPPort;
        public int           dwExtPort;
        public int           byTypeNameLen;
        public String           pszTypeName;
        public int           byLabelNameLen;
        public String           pszLabelName;
        public int           byUserNameLen;
        public String           pszUserName;
        public int           byPassLen;
        public String           pszPass;
        public int           dwModelID;
        public TcAndroid_Net_Addr_Obj  objNetAddr;
        public int           dwStreamTypeLen;
        public String           pszStreamType;
        public int           dwReserved;
        public int           byType;
        public int           byAddressLen;
        public String           pszMidAddress;
        public String           pszHighAddress;
        public String           pszHighResolution;
        public String           pszMidResolution;
        public String           pszLowAddress;
        public String           pszLowResolution;
        public int           byIsFunc;
        public int           dwSpare;

        public TcAndroid_Cam_Obj() {
            objNetAddr = new TcAndroid_Net_Addr_Obj();
        }

    }

    /**
     * Function count and parameter string with its length.
     */
    class TcAndroid_Cam_Func{
        public int         dwFuncCnt;
        public int         dwBytesOfObj;
        public int         dwParamLen;
        public String       pszParam;
    }

    /**
     * The eight data fields are typed Object, so a reader has to cast each to whatever type was
     * stored in it.
     */
    class TcAndroid_Cam_Func_Obj{
        public int     dwFunctionID;
        public String   pszName;
        public int     byMethod;
        public Object   vpFuncPData;
        public Object   vpOrgFuncPData;
        public Object   vpFuncPData2;
        public Object   vpOrgFuncPData2;
        public Object   vpFuncNData;
        public Object   vpFuncNData2;
        public Object   vpOrgFuncNData;
        public Object   vpOrgFuncNData2;
        public int     byDataMode;
        public int     byRepeatType;
        public int     byRepeatTime;
        public int     dwInterval;
    }

    /**
     * One TRFZW room slot, created with the table.
     */
    class TcAndroid_Trfzw_Info_Table {
        public int     nRoomID;
        public int     dwBytesOfTable;
        public int     dwNumOfRoom;
        public TcAndroid_Trfzw_Room_Obj      objTRFZWRoom;

        public TcAndroid_Trfzw_Info_Table() {
            objTRFZWRoom = new TcAndroid_Trfzw_Room_Obj();
        }
    }

    /**
     * Module name with its length, plus one 2-way object allocated up front.
     */
    class TcAndroid_Trfzw_Room_Obj {
        public int     nModuleID;
        public int        dwBytesOfObj;
        public int    nModuleNameLen;
        public String     szModuleName;
        public int    dwNumOfModule;
        public TcAndroid_2Way_Obj      obj2Way;

        public TcAndroid_Trfzw_Room_Obj() {
            obj2Way = new TcAndroid_2Way_Obj();
        }
    }

    /**
     * Variable table header: byte size, id and count only.
     */
    class TcAndroid_Var_Table {
        public long        dwBytesOfObj;
        public int     nVarID;
        public int     dwNumOfVar;
    }

    /**
     * A variable id with its int value.
     */
    class Variable_Obj {
        public int     nVarID;
        public int     nValue;
    }

    /**
     * Room id plus a list of TRFZW objects, created empty.
     */
    class CTRFZWRoomData {
        public int     nRoomID;
        public ArrayList<CTRFZWObj> m_pArrTRFZWObj;

        public CTRFZWRoomData() {
            m_pArrTRFZWObj = new ArrayList<CTRFZWObj>();
        }
    }

    /**
     * m_bRunTRFZW is set to false explicitly and the 2-way data is allocated with the object.
     */
    class CTRFZWObj	{
        public int	m_nModuleID;
        public String m_pszModuleName;
        public CTwoWayData m_pTwoWayData;
        public boolean m_bRunTRFZW;

        public CTRFZWObj()	{
            this.m_bRunTRFZW = false;
            m_pTwoWayData = new CTwoWayData();
        }
    }

    /**
     * Serial port settings and network address are both allocated here, so either kind of
     * connection can be filled without null checks.
     */
    class CTwoWayData {
        public int m_bySerialPort;
        public int	m_nBStationID;
        public int	m_nObjID;

        public int	m_byType;
        public int	m_byZoneNumber;
        public String m_strFileName;

        public String m_strParam;
        public String m_strScriptFileName;
        public TcAndroid_Net_Addr_Obj m_struNetAddr;

        public TcAndroid_Serial_Port_Obj m_struSerialPort;
        public String m_strFolderName;
        public int m_bySupportViewType;

        public CTwoWayData()
        {
            m_struSerialPort = new TcAndroid_Serial_Port_Obj();
            m_struNetAddr = new TcAndroid_Net_Addr_Obj();
        }
    }

    /**
     * Device record; its 2-way data is created with it, whether or not m_byIsWith2Way is set.
     */
    class CDeviceData {
        public int	m_nDeviceID;
        public int	m_byType;		//normal or 2way or Menu

        public String	m_strTypeName;
        public String	m_strDeviceName;
        public String	 m_strModelName;

        public int	m_byKeyboardID;

        public long	m_addrPageTable;
        public int m_byIsWith2Way;
        public CTwoWayData m_pTwoWayData;

        public long	m_PortaddrHardButton;
        public long	m_LandaddrHardButton;

        public int m_nImageID;
        public int	m_nImageBtnID;
        public int	m_nMenuDevID;
        public int	m_nNumOf2WayObj;
        public int	m_nConnID;

        public CDeviceData() {
            m_pTwoWayData =  new CTwoWayData();
        }
    }

    /**
     * Connection id, keyboard count and a long address; no behaviour.
     */
    class CConnData	{
        public int	dwConnID;
        public int	dwNumOfKeyboard;
        public long	m_addrConnObj;
    }

    /**
     * nNumOfKey is stored beside pArrKey and not derived from its size.
     */
    class CKeyboardData {
        public int	dwConnID;
        public int	dwKeyboardID;
        public int	dwBytesOfKeyboard;
        public int	nNumOfKey;
        public ArrayList<CKeyData> pArrKey;

        public CKeyboardData() {
            pArrKey = new ArrayList<CKeyData>();
        }
    }

    /**
     * Key name with its id and owning keyboard id.
     */
    class CKeyData	{
        public String szKeyName;
        public int	nKeyID;
        public int	dwKeyboardID;
    }

    /**
     * Room record whose three address fields are longs.
     */
    class CRoomData	{
        public int	m_nRoomID;

        public String m_strRoomName;
        public int	m_nMainDeviceID;
        public int	m_nOtherDeviceID;
        public int	m_nStartupDeviceID;		// Startup Device id
        public long	m_addrRoomObj;
        public long	m_addrConfigObj;

        public long	m_addrDeviceTable;

        /**
         * m_addrRoomObj is set to 0 explicitly, which is also Java's default for a long field.
         */
        public CRoomData(){
            m_addrRoomObj = 0;
        }
    }

    /**
     * Brand, model and package names, each with a separate length field.
     */
    class CDoorStationData {
        public int m_nBrandLen;
        public int m_nID;
        public int m_nModelLen;
        public int m_nPackageLen;
        public String m_strBrandName;
        public String m_strModelName;
        public String m_strPackageName;
    }

    /**
     * Same three names as CDoorStationData plus a byte size; lengths sit beside their strings.
     */
    class TcAndroid_DoorStation_Obj {
        public int byModelNameLen;
        public int byPackageNameLen;
        public int bybrandNameLen;
        public long dwBytesOfObj;
        public String pszModelName;
        public String pszPackageName;
        public String pszbrandName;
    }

    /**
     * One door-station slot created with the table.
     */
    class TcAndroid_DoorStation_Table {
        public int dwBytesOfTable;
        public int dwDoorID;
        public int dwNumOfObj;
        public TcAndroid_DoorStation_Obj objDoorStation;

        public TcAndroid_DoorStation_Table() {
            objDoorStation = new TcAndroid_DoorStation_Obj();
        }
    }

    /**
     * Image file header; its image table, with one image object, is allocated with the header.
     */
    class TcAndroid_Image_File_Header {
        public int byFileVersion;
        public int byGroupNameLen;
        public int dwDataFileVer;
        public int dwFileChecksum;
        public int dwFileSize;
        public int dwHeaderBytes;
        public int dwHeaderChecksum;
        public int dwNumOfGroup;
        public int dwSpare;
        public String pszGroupName;
        public String szType;
        public TcAndroid_Image_Table tableImage;

        public TcAndroid_Image_File_Header() {
            tableImage = new TcAndroid_Image_Table();
        }
    }

    /**
     * One image slot with count and byte size beside it.
     */
    class TcAndroid_Image_Table {
        public int dwBytesOfTable;
        public int dwNumOfObj;
        public int nImageID;
        public TcAndroid_Image_Obj objImage;

        public TcAndroid_Image_Table() {
            objImage = new TcAndroid_Image_Obj();
        }
    }

    /**
     * pbyImageData starts null; dwBytesOfImageData is stored apart from it, as is the name length.
     */
    class TcAndroid_Image_Obj {
        public int byType;
        public int dwBytesOfImageData;
        public int dwBytesOfObj;
        public int nHeight;
        public int nImageNameLen;
        public int nWidth;
        public byte[] pbyImageData;
        public String pszImageName;
    }

    /**
     * File header holding the int addresses of the main tables together with versions, checksums
     * and sizes.
     */
    class TcAndroid_File_Header {
        public int addrCamPopupMng;
        public int addrCamTable;
        public int addrConfigObj;
        public int addrConnected;
        public int addrDDNSObj;
        public int addrDoorTable;
        public int addrNotiMacroTable;
        public int addrRoomTable;
        public int addrTrfTable;
        public int addrVarTable;
        public int byFileVersion;
        public int dwDataFileVer;
        public int dwFileChecksum;
        public int dwFileSize;
        public int dwFirmwareType;
        public int dwHeaderBytes;
        public int dwHeaderChecksum;
        public int dwOption;
        public int nDefaultRoomID;
        public int nModelID;
        public String szEditorFileVer;
        public String szType;
    }

    /**
     * Camera service settings with a byte size field.
     */
    class TcAndroid_CamSvc_Obj {
        public int byUseService;
        public int dwBytesOfObj;
        public int nServicePort;
        public String szPassword;
        public String szUserName;
    }

    /**
     * Same fields as TcAndroid_CamSvc_Obj minus dwBytesOfObj.
     */
    class CameraService {
        public int byUseService;
        public int nServicePort;
        public String szPassword;
        public String szUserName;
    }

    class TcAndroid_ProFile {
        public String szDesc;
        public String szFileName;
        public String szPFName;
    }

    /**
     * Fixed buffers: 6-byte mac, 30-byte desc and 10-byte name, all zero-filled at construction;
     * ip is a long.
     */
    class TcAndroid_BS {
        public long ip;
        public int nModelID;
        public byte[] mac;
        public byte[] desc;
        public byte[] name;

        public TcAndroid_BS() {
            mac = new byte[6];
            desc = new byte[30];
            name = new byte[10];
        }
    }

    /**
     * Configuration entry: a current flag plus file and folder names.
     */
    class TcAndroid_MultiCFG {
        public boolean bIsCurr;
        public String szFileName;
        public String szFolder;
    }

    /**
     * Action record; m_pData starts null and m_nDataLen is not checked against it here.
     */
    class CActionData {
        public int	m_byType;	// Action Type
        public int     m_nDataLen;
        public long	    m_addrAction;	// Action Address
        public byte[] m_pData;
    }

    /**
     * Event entry with start and end times as separate hour and minute ints.
     */
    class Event_Table {
        public int nEventID;
        public int nNameLen;
        public String szEventName;
        public int wStartHour;
        public int wStartMin;
        public int wEndHour;
        public int wEndMin;
        public int bIsAct;
        public int byEventType;
        public int byNotiOption;
        public int bIsVacation;
        public int nRoomID;
    }

    /**
     * nTimeout and nModuleUsing start at 0, and every flag false.
     */
    class Noti0_Info {
        public boolean bAlert;
        public int type;
        public String strTitle;
        public String strText;
        public boolean bSpinner;
        public boolean bButton;

        public int nTimeout;
        public int nModuleUsing;
    }

    /**
     * nModuleUsing defaults to 0 and bShowCore to true; the button label and comment strings start
     * null.
     */
    class Noti1_Info {
        public boolean bAlert;
        public int type;
        public String strTitle;
        public String strText;
        public boolean bButton;
        public String btn;
        public String btnComment;
        public int nTimeout;
        public int nModuleUsing = 0;
        public boolean bShowCore = true;
    }

    /**
     * Two-button form of Noti1_Info with the same defaults.
     */
    class Noti2_Info {
        public boolean bAlert;
        public String strTitle;
        public String strText;
        public boolean bButton;
        public String btn1;
        public String btn1Comment;
        public String btn2;
        public String btn2Comment;
        public int nTimeout;
        public int nModuleUsing = 0;
        public boolean bShowCore = true;
    }

    /**
     * Three-button form; unlike Noti1_Info and Noti2_Info it has no bShowCore field.
     */
    class Noti3_Info {
        public boolean bAlert;
        public String strTitle;
        public String strText;
        public boolean bButton;
        public String btn1;
        public String btn1Comment;
        public String btn2;
        public String btn2Comment;
        public String btn3;
        public String btn3Comment;
        public int nTimeout;
        public int nModuleUsing = 0;
    }

    /**
     * Adapter record with a 6-byte Address buffer; the address strings start null.
     */
    class Ip_Adapter_Info {
        public long            ComboIndex;
        public String             AdapterName;
        public byte[]             Address;
        public String             NetMask;

        public String             GateWay;
        public String             DNSAddress;
        public long            Status;
        public String             CurrentIpAddress;
        public int DhcpEnabled;

        public Ip_Adapter_Info() {
            Address = new byte[6];
        }

    }

    /**
     * Access point entry; all strings start null and all ints 0.
     */
    class PREFERRED_AP_OBJ {
        public int nHiddenSSID;
        public int nKeyIndex;
        public int nKeyType;
        public String strAuth;
        public String strEnc;
        public String strKey;
        public String strSSID;
    }

    /**
     * The fields have no access modifier, so code outside this package can only reach init() and
     * SIZE(); strModel is 32 chars, allocated at field initialisation.
     */
    class URC_ENC_DATA_HDR {
        int dwENCSize;
        int dwFileVer;
        int dwHdrSize;
        int dwOrgSize;
        int dwReadingSize;
        char[] strModel = new char[32];

        /**
         * Zeroes every int field and fills strModel with NUL; the array itself is kept, not
         * replaced.
         */
        public void init() {
            dwHdrSize = 0;
            dwFileVer = 0;
            Arrays.fill(strModel, '\0');
            dwReadingSize = 0;
            dwOrgSize = 0;
            dwENCSize = 0;
        }

        /**
         * Constant 52, which equals five 4-byte ints plus 32 one-byte model characters.
         */
        public int SIZE() {
            return 52;
        }
    }

    /**
     * Rectangle edges held as longs, all public.
     */
    class tagRect {
        public long left;
        public long top;
        public long right;
        public long bottom;
    }

    /**
     * x and y carry no access modifier, so only classes in this package can reach them.
     */
    class tagPoint {
        long x;
        long y;
    }

    /**
     * LOGFONT-style font description: the five size and angle fields are long, the rest int, and
     * the face name a string.
     */
    class LogFontA {
        public long lfHeight;
        public long lfWidth;
        public long lfEscapement;
        public long lfOrientation;
        public long lfWeight;
        public int lfItalic;
        public int lfUnderline;
        public int lfStrikeOut;
        public int lfCharSet;
        public int lfOutPrecision;
        public int lfClipPrecision;
        public int lfQuality;
        public int lfPitchAndFamily;
        public String lfFaceName;
    }

    /**
     * Camera record with its function list; each query method scans pArrFunc in order, skips null
     * entries and treats a null list as having no functions.
     */
    class CCamData {
        public int dwPort;
        public int m_dwVersion;
        public int dwReserved;

        public TcAndroid_Net_Addr_Obj    m_struNetAddr;
        public String m_strLabelName;
        public String m_strTypeName;
        public int m_byType; // Model Type
        public int	m_byIsHidden;	// Hidden onoff

        public int	m_byIsCamFuncList;

        public int m_nCamID;
        public int m_nModelID;
        public String strIP;
        public int nRTSPPort;
        public String	m_strMidAddrInfo;
        public String	m_strHighAddrInfo;
        public String	m_strLowAddrInfo;
        public String	m_strUserName;	// User Name
        public String	m_strPass; 	// User Password
        public String	m_strStreamType;
        public String	m_strMidOrgAddrInfo;
        public String	m_strHighOrgAddrInfo;
        public String	m_strLowOrgAddrInfo;
        public int	dwExtPort;
        public int nPortID = 0;

        public ArrayList<CCamFuncObj> pArrFunc;

        public CCamData() {
            m_struNetAddr = new TcAndroid_Net_Addr_Obj();
            pArrFunc = new ArrayList<CCamFuncObj>();
        }

        /**
         * Asks FunctionType for the id range of a function group and returns true when any listed
         * function's id falls inside it, bounds included. Example: ZOOM gives 0x1000 to 0x1002, so
         * a camera listing ZOOM_OUT (0x1001) answers true. Groups without a range, namely NONE,
         * VIEWS, VIEW_MULTI, VIEW_CYCLE or any unknown value, get -1 and return false straight
         * away.
         */
        public boolean isAnyOption(int func) {
            int first = FunctionType.getIndexFirst(func);
            int last = FunctionType.getIndexLast(func);

            if (first < 0 || last < 0) {
                return false;
            }

            if (pArrFunc == null) return false;

            for (CCamFuncObj obj : pArrFunc) {
                if (obj != null) {
                    // The range is numeric, so for VIEW_PRESETS the ids 0x500A through 0x500F also
                    // match, although Function defines no constants there; the same holds inside
                    // the ADVANCED range.
                    for (int i = first; i <= last; i++) {
                        if (i == obj.m_nFuncID) {
                            return true;
                        }
                    }
                }
            }

            return false;
        }

        /**
         * Exact id match; an empty or null list returns false.
         */
        public boolean isFunction(int function) {
            if (pArrFunc == null) return false;

            for (CCamFuncObj obj : pArrFunc) {
                if ((obj != null) && (function == obj.m_nFuncID)) {
                    return true;
                }
            }

            return false;
        }

        /**
         * True as soon as any id in functionList appears among the camera's functions; each entry
         * is compared with every listed id. An empty array returns false, and a null array throws
         * NullPointerException once a non-null entry is reached.
         */
        public boolean isFunctionList(int[] functionList){

            if (pArrFunc == null) return false;

            for (CCamFuncObj obj : pArrFunc) {
                if ((obj != null)) {
                    for (int functionID : functionList) {
                        if (functionID == obj.m_nFuncID) {
                            return true;
                        }
                    }
                }
            }

            return false;
        }

        /**
         * Name of the first entry with the given id, or null when no entry matches or the list is
         * null; later entries with the same id are never reached.
         */
        public String getFunctionName(int function) {
            if (pArrFunc == null) return null;

            for (CCamFuncObj obj : pArrFunc) {
                if ((obj != null) && (function == obj.m_nFuncID)) {
                    return obj.m_strFuncName;
                }
            }

            return null;
        }
    }

    /**
     * Group codes paired with inclusive id ranges in Function: PAN_TILT covers MOVE_UP to MOVE_EX,
     * ZOOM covers ZOOM_IN to ZOOM_EX, FOCUS covers FOCUS_IN to FOCUS_EX, ADVANCED covers FUNC1 to
     * FUNC20 and VIEW_PRESETS covers PRESET1 to PRESET20.
     */
    class FunctionType {
        public static final int NONE = 0;
        public static final int PAN_TILT = 1;
        public static final int ZOOM = 2;
        public static final int FOCUS = 3;
        public static final int VIEWS = 4;
        public static final int ADVANCED = 5;
        public static final int VIEW_MULTI = 6;
        public static final int VIEW_CYCLE = 7;
        public static final int VIEW_PRESETS = 8;

        /**
         * Returns -1 for groups without a range and for any value outside 0 to 8, which
         * CCamData.isAnyOption reads as no match. A range needs entries in both this method and
         * getIndexLast, because a start without a matching end also yields false.
         */
        public static int getIndexFirst(int type) {
            switch (type) {
                case NONE:
                    return -1;
                case PAN_TILT:
                    return 0x2000;
                case ZOOM:
                    return 0x1000;
                case FOCUS:
                    return 0x1500;
                case VIEWS:
                    return -1;
                case ADVANCED:
                    return 0x7000;
                case VIEW_MULTI:
                    return -1;
                case VIEW_CYCLE:
                    return -1;
                case VIEW_PRESETS:
                    return 0x5000;
            } // end switch

            return -1;
        }

        /**
         * Inclusive upper bound; it must stay at or above getIndexFirst for the same group, or the
         * loop in isAnyOption never runs.
         */
        public static int getIndexLast(int type) {
            switch (type) {
                case NONE:
                    return -1;
                case PAN_TILT:
                    return 0x2006;
                case ZOOM:
                    return 0x1002;
                case FOCUS:
                    return 0x1502;
                case VIEWS:
                    return -1;
                case ADVANCED:
                    return 0x7019;
                case VIEW_MULTI:
                    return -1;
                case VIEW_CYCLE:
                    return -1;
                case VIEW_PRESETS:
                    return 0x5019;
            } // end switch

            return -1;
        }
    }

    /**
     * Camera function ids in hex blocks: 0x1000 zoom, 0x1500 focus, 0x2000 pan and tilt, 0x3000
     * home, 0x4000 record and snapshot, 0x5000 presets, 0x6000 set-preset, 0x7000 numbered
     * functions.
     */
    class Function {
        public static final int MOVE_UP = 0x2000;
        public static final int MOVE_DOWN = 0x2001;
        public static final int MOVE_LEFT = 0x2002;
        public static final int MOVE_RIGHT = 0x2003;
        public static final int MOVE_SCAN = 0x2004;
        public static final int STOP_SCAN = 0x2005;
        public static final int MOVE_EX = 0x2006;

        public static final int ZOOM_IN = 0x1000;
        public static final int ZOOM_OUT = 0x1001;
        public static final int ZOOM_EX = 0x1002;

        public static final int FOCUS_IN = 0x1500;
        public static final int FOCUS_OUT = 0x1501;
        public static final int FOCUS_EX = 0x1502;

        public static final int GOTO_HOME = 0x3000;
        public static final int SET_HOME = 0x3001;

        /**
         * The values step in hex while the names count in decimal: PRESET10 is 0x5009 and PRESET11
         * jumps to 0x5010, skipping 0x500A to 0x500F; SET_PRESET* and FUNC* follow the same
         * pattern.
         */
        public static final int PRESET1 = 0x5000;
        public static final int PRESET2 = 0x5001;
        public static final int PRESET3 = 0x5002;
        public static final int PRESET4 = 0x5003;
        public static final int PRESET5 = 0x5004;
        public static final int PRESET6 = 0x5005;
        public static final int PRESET7 = 0x5006;
        public static final int PRESET8 = 0x5007;
        public static final int PRESET9 = 0x5008;
        public static final int PRESET10 = 0x5009;
        public static final int PRESET11 = 0x5010;
        public static final int PRESET12 = 0x5011;
        public static final int PRESET13 = 0x5012;
        public static final int PRESET14 = 0x5013;
        public static final int PRESET15 = 0x5014;
        public static final int PRESET16 = 0x5015;
        public static final int PRESET17 = 0x5016;
        public static final int PRESET18 = 0x5017;
        public static final int PRESET19 = 0x5018;
        public static final int PRESET20 = 0x5019;

        public static final int SET_PRESET1 = 0x6000;
        public static final int SET_PRESET2 = 0x6001;
        public static final int SET_PRESET3 = 0x6002;
        public static final int SET_PRESET4 = 0x6003;
        public static final int SET_PRESET5 = 0x6004;
        public static final int SET_PRESET6 = 0x6005;
        public static final int SET_PRESET7 = 0x6006;
        public static final int SET_PRESET8 = 0x6007;
        public static final int SET_PRESET9 = 0x6008;
        public static final int SET_PRESET10 = 0x6009;
        public static final int SET_PRESET11 = 0x6010;
        public static final int SET_PRESET12 = 0x6011;
        public static final int SET_PRESET13 = 0x6012;
        public static final int SET_PRESET14 = 0x6013;
        public static final int SET_PRESET15 = 0x6014;
        public static final int SET_PRESET16 = 0x6015;
        public static final int SET_PRESET17 = 0x6016;
        public static final int SET_PRESET18 = 0x6017;
        public static final int SET_PRESET19 = 0x6018;
        public static final int SET_PRESET20 = 0x6019;

        public static final int RECORD_START = 0x4000;
        public static final int RECORD_STOP = 0x4001;
        public static final int RECORD_TOGGLE = 0x4002;

        public static final int FUNC1 = 0x7000;
        public static final int FUNC2 = 0x7001;
        public static final int FUNC3 = 0x7002;
        public static final int FUNC4 = 0x7003;
        public static final int FUNC5 = 0x7004;
        public static final int FUNC6 = 0x7005;
        public static final int FUNC7 = 0x7006;
        public static final int FUNC8 = 0x7007;
        public static final int FUNC9 = 0x7008;
        public static final int FUNC10 = 0x7009;
        public static final int FUNC11 = 0x7010;
        public static final int FUNC12 = 0x7011;
        public static final int FUNC13 = 0x7012;
        public static final int FUNC14 = 0x7013;
        public static final int FUNC15 = 0x7014;
        public static final int FUNC16 = 0x7015;
        public static final int FUNC17 = 0x7016;
        public static final int FUNC18 = 0x7017;
        public static final int FUNC19 = 0x7018;
        public static final int FUNC20 = 0x7019;

        public static final int SNAPSHOT = 0x4003;
    }

    /**
     * m_nFuncID holds the id that CCamData searches on; each data string has a matching Org
     * counterpart, and the repeat settings are plain ints.
     */
    class CCamFuncObj {
        public int m_nFuncID;	// camera function id
        public int m_nMode;
        public String	m_strFuncName;
        public int m_nMethod;
        public String	m_strFuncPData;
        public String	m_strOrgFuncPData;
        public String	m_strFuncNData;
        public String	m_strOrgFuncNData;
        public String	m_strFuncPData2;
        public String	m_strOrgFuncPData2;
        public String	m_strFuncNData2;
        public String	m_strOrgFuncNData2;

        public int	m_byRepeatType;
        public int	m_byRepeatTime;
        public int	m_byInterval;
    }

    /**
     * Nine flags, all false until set.
     */
    class StatusBarItem {
        public boolean bTSP2000;
        public boolean bThermostat;
        public boolean bDoorlock;
        public boolean bSunset;
        public boolean bSunrise;
        public boolean bAlarm;
        public boolean bRoomLink;
        public boolean bVacation;
        public boolean bWeather;
    }

    /**
     * Message codes 100 to 114, each used once, so toString always has at most one candidate.
     */
    class MessageType {
        public static final int MSG_INIT = 100;
        public static final int MSG_BG_PREPARED = 101;
        public static final int MSG_LOADING_PROGRESS = 102;
        public static final int MSG_RETRY_SHOWPOPUP = 103;
        public static final int MSG_SELECT_BS = 104;
        public static final int MSG_SHOW_POPUP = 105;
        public static final int MSG_SELECT_PROFILE = 106;
        public static final int MSG_UPDATE_TITLE = 107;
        public static final int MSG_UPDATE_STATUS = 108;
        public static final int MSG_UPDATE_MODULE = 109;
        public static final int MSG_UPDATE_VIEW = 110;
        public static final int MSG_STARTUP_COMPLETED = 111;
        public static final int MSG_SHOW_PROGRESS = 112;
        public static final int MSG_HIDE_PROGRESS = 113;
        public static final int MSG_SET_ORIENTATION = 114;

        /**
         * Finds the name by reflection over the public fields, so 105 gives "MSG_SHOW_POPUP(105)";
         * an unknown value, or a reflection failure, gives "MSG_NONE". getFields() returns fields
         * in no fixed order, so if two constants ever shared a value either name could come back.
         */
        public static String toString(int type) {
            try {
                Field[] fields = MessageType.class.getFields();
                for(Field field : fields) {
                    if (field.getType().equals(int.class)) {
                        int value = field.getInt(null);
                        if (value == type) {
                            return field.getName() + "(" + value + ")";
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "MSG_NONE";
        }
    }

    /**
     * Start steps 0 to 6 and 9, with -1 for none.
     */
    class StartType {
        public static final int START_NONE = -1;
        public static final int START_INIT = 0;
        public static final int START_SEARCH_BS = 1;
        public static final int START_SELECT_BS = 2;
        public static final int START_SELECT_DB = 3;
        public static final int START_SELECT_PROFILE = 4;
        public static final int START_DOWNLOAD_DB = 5;
        public static final int START_COMPLETE = 6;
        public static final int START_ERROR = 9;

        /**
         * -1 returns "START_NONE(-1)" through the field match, while any value without a field,
         * such as 7, returns the bare "START_NONE".
         */
        public static String toString(int type) {
            try {
                Field[] fields = StartType.class.getFields();
                for(Field field : fields) {
                    if (field.getType().equals(int.class)) {
                        int value = field.getInt(null);
                        if (value == type) {
                            return field.getName() + "(" + value + ")";
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "START_NONE";
        }
    }

    /**
     * Module ids are declared out of numeric order and leave gaps, with nothing from 36 to 39 or
     * from 45 to 53; every value is distinct.
     */
    class ModuleID {

        public static final int MODULE_LAUCHER = 0;

        public static final int MODULE_MAIN = 1;
        public static final int MODULE_ROOMS = 2;
        public static final int MODULE_IPOD    = 3;
        public static final int MODULE_SNP1 = 4;
        public static final int MODULE_RSS = 5;
        public static final int MODULE_SHORTCUTS = 18;

        public static final int MODULE_SNP2 = 17;

        public static final int MODULE_TLZ = 16;
        public static final int MODULE_TSP = 15;
        public static final int MODULE_THZ = 14;
        public static final int MODULE_TCL = 13;

        public static final int MODULE_SLEEP = 10;
        public static final int MODULE_ALARM = 7;

        public static final int MODULE_EVENT = 11;
        public static final int MODULE_VACATION = 12;

        public static final int MODULE_LIGHT = 6;
        public static final int MODULE_BASS = 9;
        public static final int MODULE_VOLUME = 24;
        public static final int MODULE_LGLIGHT = 22;

        public static final int MODULE_SETUP = 19;
        public static final int MODULE_DATETIME = 21;
        public static final int MODULE_PHOTOVIEW = 20;
        public static final int MODULE_IDX_MAX = 200;

        public static final int MODULE_INTERCOM = 23;
        public static final int MODULE_IPCAM = 8;
        public static final int MODULE_COMCAST = 54;

        public static final int MODULE_POWER = 26;
        public static final int MODULE_RMS = 27;
        public static final int MODULE_UNIFIED = 28;

        public static final int MODULE_NORMALDEVICE = 25;

        public static final int MODULE_INTERCOM_CALL_TYPE = 29;
        public static final int MODULE_INTERCOM_CALLING = 30;
        public static final int MODULE_INTERCOM_CALL = 31;
        public static final int MODULE_INTERCOM_CALL_PROGRESS = 32;
        public static final int MODULE_INTERCOM_AUDIO_BROADCAST= 33;

        public static final int MODULE_INTERCOM_RECEIVE_CALL = 34;
        public static final int MODULE_APPLE_TV = 35;

        public static final int MODULE_RING = 55;

        public static final int MODULE_HDA_EQ = 40;
        public static final int MODULE_HDA_VOLUME = 41;

        public static final int MODULE_HDA_MIC = 42;
        public static final int MODULE_HDA_ANNOUNCEMENT = 43;
        public static final int MODULE_HDA_INPUTSTATUS = 44;

        public static final int MODULE_RING_POPUP = 9055;
        public static final int MODULE_SAMPLE = 100;

        /**
         * Same reflective lookup as MessageType.toString, so 8 gives "MODULE_IPCAM(8)"; unknown
         * ids give "MODULE_NONE".
         */
        public static String toString(int module) {
            try {
                Field[] fields = ModuleID.class.getFields();
                for(Field field : fields) {
                    if (field.getType().equals(int.class)) {
                        int value = field.getInt(null);
                        if (value == module) {
                            return field.getName() + "(" + value + ")";
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "MODULE_NONE";
        }
    }

    /**
     * Timer ids, declared out of order with gaps (6 and 7 are unused, for instance); every value
     * is distinct.
     */
    class TimerType {
        public static final int TIMER_SHOWNOTI0 = 0;
        public static final int TIMER_SHOWNOTI1= 1;
        public static final int TIMER_SHOWNOTI2 = 2;
        public static final int TIMER_SHOWNOTI3 = 3;
        public static final int TIMER_CHECKCOVER = 4;
        public static final int TIMER_GETRMSINFO = 5;

        public static final int TIMER_CHECKSLEEPON = 8;
        public static final int TIMER_SHOWSPINNER = 9;
        public static final int TIMER_PLAYHAPTICBEEP = 10;
        public static final int TIMER_SHOWWAIT = 11;

        public static final int TIMER_CURROOMPOWEROFF = 12;
        public static final int TIMER_SAVEROOMLINK = 13;
        public static final int TIMER_SETCLOCKINFO = 14;

        public static final int TIMER_RESETCOUNT = 17;
        public static final int TIMER_RESETSLEEPCNT = 18;
        public static final int TIMER_LOADROOMFALSE = 19;
        public static final int TIMER_SEARCHBS = 20;
        public static final int TIMER_STOPSHORTCUTS = 21;
        public static final int TIMER_RELOADLINKDATA = 24;
        public static final int TIMER_STOPROOMS = 23;
        public static final int TIMER_RUNSHORTCUTS = 28;
        public static final int TIMER_RESETNETWORKINFO = 29;

        public static final int TIMER_RECONNECT = 35;
        public static final int TIMER_SEARCHBSRESET = 33;

        public static final int TIMER_SENDENCPWD = 32;
        public static final int TIMER_TSPINFORESET = 26;
        public static final int TIMER_SURRINFORESET = 27;

        public static final int TIMER_CHECKBS = 25;
        public static final int TIMER_GETSYNCINFO = 34;

        public static final int TIMER_MUTEVOL = 36;
        public static final int TIMER_STOPLIGHT = 37;
        public static final int TIMER_CHANGEACCESS = 38;
        public static final int TIMER_CHECKAUTH = 39;

        public static final int TIMER_BGDECODER = 41;
        public static final int TIMER_STOPNOTI = 40;
        public static final int TIMER_REQUESTMETADATA = 43;

        public static final int TIMER_RMSCHECK = 42;

        public static final int TIMER_WIFICHECK = 45;
        public static final int TIMER_WIFINOTI = 31;
        public static final int TIMER_DOWNLOADFAIL = 30;

        public static final int TIMER_POWERMENU = 50;
        public static final int TIMER_LOADROOM = 60;

        public static final int TIMER_RCSETUPSYNC = 80 ;
        public static final int TIMER_DOWNLOADSOCKET = 81;
        public static final int TIMER_PROVISIONSOCKET = 82;
        public static final int TIMER_VARIABLESOCKET = 83;

        public static final int TIMER_RECEIVERSOCKET = 84;
        public static final int TIMER_BSSSOCKET = 85;
        public static final int TIMER_ESDSOCKET = 86;
        public static final int TIMER_MCS_BLINK = 87;
        public static final int TIMER_MCS_LOAD_ACTION = 88;
        public static final int TIMER_MCS_SOCKET = 89;
        public static final int TIMER_HIDE_LOW_BATT = 90;
        public static final int TIMER_GETSYNCTIME = 91;
        public static final int TIMER_GETWEAHTERINFO = 92;
        public static final int TIMER_GETSUNRISESUNSET = 93;

        public static final int TIMER_SEND_EVENT_NOTY = 94;

        public static final int TIMER_CHECK_SYNC_DEVICE = 95;
        public static final int TIMER_CHECK_BS_SOCKET = 96;
        public static final int TIMER_STARTUP_COMPLETED = 97;
        public static final int TIMER_CHECK_VACATION_OFF = 98;
        public static final int TIMER_CHECK_DF = 99;
        public static final int TIMER_CHECK_CRASHLOG = 100;
        public static final int TIMER_CHECK_DS_UPDATE = 101;

        public static final int TIMER_MCS_REBOOT = 102;
        public static final int TIMER_CHECK_BS_VERSION = 103;


        /**
         * Example: 35 yields "TIMER_RECONNECT(35)"; 6, which no constant uses, yields
         * "TIMER_NONE".
         */
        public static String toString(int timer) {
            try {
                Field[] fields = TimerType.class.getFields();
                for (Field field : fields) {
                    if (field.getType().equals(int.class)) {
                        int value = field.getInt(null);
                        if (value == timer) {
                            return field.getName() + "(" + value + ")";
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "TIMER_NONE";
        }
    }

    /**
     * Shared constants plus one mutable static Activity field and three mutable path strings;
     * there is no toString here, so these values cannot be turned back into names the way the
     * classes above allow.
     */
    class DataMap {
        //--------- Define ----------------------

        public static final int PAGE_LINKPOWER = 2;
        /**
         * Page ids 0 to 8 declared out of order; PAGE_ALARM_POPUP, PAGE_EVENT_POPUP and
         * PAGE_VACATION_POPUP further down continue at 9 to 11.
         */
        public static final int PAGE_NONE = 0;
        public static final int PAGE_ALERT= 5;
        public static final int PAGE_POWER= 1;
        public static final int PAGE_OFFSITE= 8;
        public static final int PAGE_NOTI= 4;
        public static final int PAGE_POPUPMENU= 7;
        public static final int PAGE_TONE= 3;
        public static final int PAGE_VOLUME= 6;

        /**
         * Entries starting with "/tcmobile/" name folders and files under the same root that
         * TCModel builds from the external storage directory; entries without a leading slash are
         * bare folder or file names that need a parent path joined in front.
         */
        public static final String REMOTE_STORE = "/tcmobile/";
        public static final String REMOTE_STORE_DATA = "/tcmobile/data/";
        public static final String REMOTE_STORE_DATA_FONTS = "Fonts/";
        public static final String REMOTE_STORE_DATA_TCLIMAGES = ".TCLImages/";
        public static final String REMOTE_STORE_DATA_ROOM = "Room/";
        public static final String REMOTE_STORE_DATA_THEME = ".Theme/";
        public static final String REMOTE_STORE_DATA_TWOWAY = "TwoWay/";
        public static final String REMOTE_STORE_DATA_INFO = "Info/";
        public static final String REMOTE_STORE_DATA_CUSTOM = "Custom/";
        public static final String REMOTE_STORE_DATA_IMAGES = "/tcmobile/data/.Images/";
        public static final String REMOTE_STORE_DATA_LIB = "/tcmobile/data/tclibs/";
        public static final String REMOTE_STORE_DATA_LIBBAK = "/tcmobile/data/libbak/";
        public static final String REMOTE_STORE_PRG = "/tcmobile/Prg/";
        public static final String REMOTE_APP = "/tcmobile/App/";
        public static final String REMOTE_STORE_LOG = "/tcmobile/log/";
        public static final String REMOTE_STORE_DATA_UNTARDATA = ".data/";
        public static final String REMOTE_STORE_RMSTEMP = "/tcmobile/Temp/RMSTemp/";
        public static final String REMOTE_STORE_RMSTEMP_PRG = "/tcmobile/Temp/RMSTemp/Prg/";
        public static final String REMOTE_STORE_RMSTEMP_DATA = "/tcmobile/Temp/RMSTemp/data/";
        public static final String REMOTE_STORE_FAV = "favorites";
        /**
         * These three are not final, so code can redirect the temp folders at runtime, and every
         * later reader sees the new value.
         */
        public static String REMOTE_STORE_TEMP = "/tcmobile/Temp/";
        public static String REMOTE_STORE_TEMP_PRG =  "/tcmobile/Temp/Prg/";
        public static String REMOTE_STORE_TEMP_DATA =  "/tcmobile/Temp/data/";
        public static final String REMOTE_STORE_TEMP_OEM =  "/tcmobile/Temp/oem/";
        public static final String REMOTE_STORE_OEM = "/tcmobile/Default/oem/";
        public static final String REMOTE_STORE_DATA_MANUALFAV = "ManualFav/";

        public static final String POWER_IMAGE_PRESS = "/tcmobile/data/Images/PowerButtonPress.jpg";
        public static final String MAIN_IMAGE_NORMAL = "/tcmobile/data/Images/MainButton.jpg";
        public static final String MAIN_IMAGE_PRESS = "/tcmobile/data/Images/MainButtonPress.jpg";
        public static final String POWER_IMAGE_NORMAL = "/tcmobile/data/Images/PowerButton.jpg";
        public static final String MENUDOWN_IMAGE_NORMAL = "/tcmobile/data/Images/KeyMenuButton.jpg";
        public static final String MENUDOWN_IMAGE_PRESS = "/tcmobile/data/Images/KeyMenuButton.jpg";

        public static final String EULACONFIRM = "eulaconfirm.cfg";
        public static final String APLIST_PATH = "aplist.dat";
        public static final String DBPROFILE = "dbprofile.cfg";
        public static final String REMOTEPASSWORD = "rmtpwd.cfg";
        public static final String SERIAL_FILE_PATH = "/tcmobile/serial.dat";
        public static final String FINISH_DOWNLOAD = "/tcmobile/finish.cpy";
        public static final String DEBUG_MOD = "debug.mod";
        public static final String DEBUG_UART_MOD = "/tcmobile/data/debug_uart.mod";
        public static final String WIDGETCOMMCFG = "commmethod.cfg";
        public static final String DOORBIRDCFG = "doorbird.cfg";
        public static final String MULTIBASECFG = "multibase.cfg";
        public static final String TARVERSION = "tarversion.cfg";
        public static final String CORE_MODEL_PATH = "core_model.json";
        public static final String CORE_MODEL_PATH_OEM = "core_model_oem.json";
        public static final String MODEL_PATH = "model.json";
        public static final String SETUP_DB_PATH = "/tcmobile/App/system.ini";
        public static final String CUSTOM_IMAGE_DB_PATH = "custom_images.tar";
        public static final String ROOM_IMAGE_DB_PATH = "room_images.tar";
        public static final String FAV_IMAGE_PATH = "fav_images.tar";
        public static final String PATH_LIB = "/tcmobile/Prg/lib";
        public static final String PATH_NAME = "LD_LIBRARY_PATH";

        public static final String LOG_DELETE_PATH = "/tcmobile/data/Server.log";
        public static final String SYSTEMINI_DELETE_PATH = "/Temp/Prg/systme.ini";

        //------------------MCS-------------------
        public static final int MCS_PACKET_VERSION = 1;
        public static final int MCS_HEADER_SIZE= 11;
        public static final int MCS_BLINK_TIME = 500;

        /**
         * MCS commands come in request and response pairs where the response is the request + 1,
         * as with REQ_IDENTIFY 1001 and RSP_IDENTIFY 1002; MCS_CMD_REQ_LOAD_TESTING has no
         * response code.
         */
        public static final int MCS_CMD_REQ_IDENTIFY = 1001;
        public static final int MCS_CMD_RSP_IDENTIFY = 1002;

        public static final int MCS_CMD_REQ_LOAD_ACTION = 1100;
        public static final int MCS_CMD_RSP_LOAD_ACTION= 1101;
        public static final int MCS_CMD_REQ_FEEDBACK= 1102;
        public static final int MCS_CMD_RSP_FEEDBACK= 1103;
        public static final int MCS_CMD_REQ_INFO= 1130;

        public static final int MCS_CMD_RSP_INFO = 1131;

        public static final int MCS_CMD_REQ_WIFI_NET_INFO = 1132;
        public static final int MCS_CMD_RSP_WIFI_NET_INFO = 1133;

        public static final int MCS_CMD_REQ_REMOTE_CTRL = 1140;
        public static final int MCS_CMD_RSP_REMOTE_CTRL = 1141;
        public static final int MCS_CMD_REQ_REBOOT = 1142;
        public static final int MCS_CMD_RSP_REBOOT = 1143;

        public static final int MCS_CMD_REQ_GET_FILE = 1144;
        public static final int MCS_CMD_RSP_GET_FILE = 1145;

        public static final int MCS_CMD_REQ_SET_REMOTE_LOGGING_OPTION = 1154;
        public static final int MCS_CMD_RSP_SET_REMOTE_LOGGING_OPTION = 1155;

        public static final int MCS_CMD_REQ_LOAD_TESTING = 2001;

        // MCS_CMD_REQ_INFO 상태 플래그
        public static final short MCS_REQ_CPU_INFO = 0x0001;
        /**
         * Each flag is a distinct bit, so several can be OR-ed into one value and tested back with
         * &: CPU and OS version together give 0x0001 | 0x0008 = 0x0009.
         */
        public static final short MCS_REQ_MEM_INFO = 0x0002;
        public static final short MCS_REQ_FIRM_VER = 0x0004;
        public static final short MCS_REQ_OS_VER = 0x0008;
        public static final short MCS_REQ_WIFI_INFO = 0x0010;

        /**
         * Four timer kinds numbered 0 to 3.
         */
        public static final int TYPE_EVENT = 0;
        public static final int TYPE_ALARM = 1;
        public static final int TYPE_SLEEP = 2;
        public static final int TYPE_VACATION = 3;

        public static final long OPTION_DEFAULT_DB = -1;
        public static final long OPTION_ROOM_MONITOR = 1;
        public static final long OPTION_DISABLE_ROOMS = 2;

        /**
         * BUT_TYPE_ROOM and BUTTON_TYPE_ROOM further down are both 48.
         */
        public static final int BUT_TYPE_NORMAL			= 0;
        public static final int BUT_TYPE_IND_IR			= 16;
        public static final int BUT_TYPE_IND_BATT		= 17;
        public static final int BUT_TYPE_IND_NET		= 18;
        public static final int BUT_TYPE_ROOM			= 48;

        /**
         * Room button styles 0 to 4.
         */
        public static final int ROOM_BTN_NORMAL		= 0;
        public static final int ROOM_BTN_FULLDOWN		= 1;
        public static final int ROOM_BTN_POWER			= 2;
        public static final int ROOM_BTN_MAIN			= 3;
        public static final int ROOM_BTN_NONE			= 4;


        public static final int RUN_MODULE_TIME        = 20;

        public static final int DOORLOCK_STATUS			= 0x81;
        public static final int THERMOSTAT_STATUS		= 0x80;
        public static final int INTERCOM_STATUS_OFFLINE=0;
        public static final int INTERCOM_STATUS_AVAILABLE=1;
        public static final int INTERCOM_STATUS_NOT_AVAILABLE=2;
        public static final int INTERCOM_STATUS_DO_NOT_DISTURB=3;

        public static final int TSP_2000_STATUS			= 0x20;

        public static final int SUNRISE_STATUS				= 4;
        public static final int SUNSET_STATUS				= 5;
        public static final int VACATION_STATUS			= 3;


        /**
         * ALARM_STATUS and ROOM_LINK_STATUS continue the small status numbers above, while
         * RSS_WEATHER_STATUS, TSP_2000_STATUS and the thermostat and doorlock values sit in hex
         * ranges.
         */
        public static final int ALARM_STATUS				= 2;
        public static final int ROOM_LINK_STATUS			= 1;
        public static final int RSS_WEATHER_STATUS			= 0x10;

        public static final int UPDATE_DATA = 1;
        public static final int UPDATE_APP= 2;

        public static final int SLEEPTIMER_REFRESH = 0;

        public static final int VOLUMEPOPUP_REFRESH		= 0;
        public static final int VOLUMEPOPUP_RESET_TIMEOUT	= 1;

        public static final int VOLUME_CHECK_INIT			= 0;
        public static final int VOLUME_CHECK_START		= 1;
        public static final int VOLUME_CHECK_END			= 2;
        public static final int VOLUME_CHECK_ENABLE		= 3;

        public static final int STATE_NORMAL				= 0;
        public static final int STATE_MUTE				= 1;
        public static final int STATE_FIXED				= 2;
        public static final int STATE_ZONEOFF				= 3;


        public static final int VOLUME_POPUP_ENABLE		= 1;
        public static final int VOLUME_POPUP_DISABLE		= 2;

        /**
         * RECV_TIMEOUT and RECV_STEP_PROC are both 1, so a switch cannot list them as separate
         * cases.
         */
        public static final int RECV_STEP_IDLE				= 0;
        public static final int RECV_STEP_PROC				= 1;
        public static final int RECV_STEP_FINISH			= 2;
        public static final int RECV_TIMEOUT				= 1;

        public static final int CTRL_LCD_OFF = 0;
        public static final int CTRL_LCD_DEFAULT = 1;
        public static final int CTRL_LCD_ALWAYS_ON = 2;
        public static final int CTRL_LCD_NIGHT_MODE = 3;

        /**
         * Jump kinds 0 to 4; JUMP_TYPE_SPECIAL pairs with the JUMP_SPECIAL_* codes below.
         */
        public static final int JUMP_TYPE_DEFAULT = 0;
        public static final int JUMP_TYPE_PAGE = 1;
        public static final int JUMP_TYPE_DEVICE = 2;
        public static final int JUMP_TYPE_SUBMENU = 3;
        public static final int JUMP_TYPE_SPECIAL = 4;


        /**
         * Default jump targets numbered 0 to 8 in declaration order.
         */
        public static final int JUMP_DEF_MYPAGE		= 0;
        public static final int JUMP_DEF_PAGEPREV		= 1;
        public static final int JUMP_DEF_PAGENEXT		= 2;
        public static final int JUMP_DEF_NAVPREV		= 3;
        public static final int JUMP_DEF_NAVNEXT		= 4;
        public static final int JUMP_DEF_DEVPREV		= 5;
        public static final int JUMP_DEF_DEVNEXT		= 6;
        public static final int JUMP_DEF_MAIN			= 7;
        public static final int JUMP_DEF_ROOMS			= 8;

        public static final int JUMP_STYLE_REPLACE		= 0;
        public static final int JUMP_STYLE_FLY_FROM_RIGHT	= 1;
        public static final int JUMP_STYLE_FLY_FROM_LEFT	= 2;
        public static final int JUMP_STYLE_FLY_FROM_TOP	= 3;
        public static final int JUMP_STYLE_FLY_FROM_BOTTOM  = 4;

        /**
         * Values are not in declaration order: 0x3 follows 0x4 and 0x6 follows 0x7, and
         * JUMP_SPECIAL_TSP2000 is written in decimal (48 = 0x30) among hex entries.
         */
        public static final int JUMP_SPECIAL_NOWPLAYING	= 0;
        public static final int JUMP_SPECIAL_WAIT			= 0x1;
        public static final int JUMP_SPECIAL_SENSOR		= 0x2;
        public static final int JUMP_SPECIAL_INFO			= 0x4;
        public static final int JUMP_SPECIAL_12V			= 0x3;

        public static final int JUMP_SPECIAL_BASS_TREBLE   = 0x5;
        public static final int JUMP_SPECIAL_CAMERA		=0x7;

        public static final int JUMP_SPECIAL_LIGHT				= 0x6;
        public static final int JUMP_SPECIAL_PAGE_NUMPAD		= 0x8;
        public static final int JUMP_SPECIAL_PAGE_NAV		= 0x9;
        public static final int JUMP_SPECIAL_PAGE_TRANSPORT = 0xA;
        public static final int JUMP_SPECIAL_OFFSITE		= 0xB;
        public static final int JUMP_SPECIAL_2WAYLIGHT		=0xC;
        public static final int JUMP_SPECIAL_PAGE_OTHER	=0xD;

        public static final int JUMP_SPECIAL_EVENT               = 0x10;
        public static final int JUMP_SPECIAL_ALARM               = 0x11;
        public static final int JUMP_SPECIAL_SLEEPTIMER          = 0x12;

        public static final int JUMP_SPECIAL_VACATION            = 0x13;
        public static final int JUMP_SPECIAL_POWER           = 0x15;
        public static final int JUMP_SPECIAL_RING_MODULE = 0x46;

        public static final int JUMP_SPECIAL_TRFZW = 0x40;

        public static final int JUMP_SPECIAL_TSP2000 = 48;

        public static final int JUMP_SPECIAL_PHOTOVIEW = 0x31;

        public static final int JUMP_SPECIAL_HDA_AMP_STATUS  = 0x65;
        public static final int JUMP_SPECIAL_HDA_INPUT_STATUS = 0x64;
        public static final int JUMP_SPECIAL_HDA_ANNOUNCEMENT = 0x63;
        public static final int JUMP_SPECIAL_HDA_ZONE_STATUS = 0x66;
        public static final int JUMP_SPECIAL_HDA_ZONE_EQ = 0x67;

        public static final int JUMP_SPECIAL_HDA_EQ   = 0x60;
        public static final int JUMP_SPECIAL_HDA_VOLUME = 0x61;
        public static final int JUMP_SPECIAL_HDA_VOLUME_MIXER = 0x62;
        public static final int JUMP_SPECIAL_KEYBOARD                  = 0x51;
        public static final int JUMP_SPECIAL_FAVORITE				= 0x50;

        public static final int JUMP_SPECIAL_LGSCENES	= 0x42;

        public static final int JUMP_SPECIAL_LGLIGHT  	= 0x41;
        public static final int JUMP_SPECIAL_ROOMSCENES  = 0x43;
        public static final int JUMP_SPECIAL_UNIFIED_MODULE = 0x44;

        /**
         * Popup page ids continuing the PAGE_* numbers at the top of this class.
         */
        public static final int PAGE_ALARM_POPUP			= 9;
        public static final int PAGE_EVENT_POPUP			= 10;
        public static final int PAGE_VACATION_POPUP		= 11;

        /**
         * TCP and UDP port numbers are separate spaces, so TCP_MCS_PORT 51540 and UDP_MCS_PORT
         * 61540 can both be bound on one host.
         */
        public static final int TCP_MD_PORT  = 53000;
        public static final int UDP_MCS_PORT  = 61540;
        public static final int TCP_MCS_PORT  = 51540;
        public static final int UDP_RECV_PORT  = 61610;
        public static final int UDP_SECU_PORT  = 61611;
        public static final int TCP_SECU_PORT  = 51511;
        public static final int TCP_PORT  = 51510;
        public static final int UDP_PROV_PORT  = 61510;
        public static final int UDP_BSS_PORT  = 61710;
        public static final int UDP_ESD_PORT  = 57003;
        public static final int UDP_VAR_PORT  = 49950;
        public static final String UDP_VAR_MULTICAST_IP  = "239.255.95.91";


        public static final int MANAGER_CHECK_TICK  = 100; //100ms
        public static final int ACK_CHECK_TICK	= 10;
        public static final int MCS_THREAD_TICK	= 100;

        public static final int MODULE_NOTI		= 100;
        public static final int MODULE_CORE		= 102;
        public static final int AUTH_LOGIN		= 5002;
        public static final int VALID_AUTH_ID	= 5004;

        public static final int MAX_NAME_LENGTH		= 256;
        public static final int SYNC_META_CHECK_REPEAT_TIME = 5000;
        public static final int SYNC_DEV_CHECK_TIME	= 20000;
        public static final int SYNC_DEV_CHECK_REPEAT_TIME = 20000;
        public static final int IPCAM_CMD_GET_DEVICE  = 40;
        public static final int IPCAM_CMD_ACK  = 41;


        public static final int NAVI_HISTORY		= 255;

        public static final int SCENE_ACTION = 10002;

        public static final int SPECIAL_WAIT = 10001;

        public static final int ROOM_SETTINGING			= 10000;

        public static final int PACKET_VERSION  = 1;
        public static final int SECURED_PACKET_VERSION  = 1;
        /**
         * The TCP and UDP packet limits both equal the 4096-byte buffers in Send_Bs_Data and
         * Recv_Bs_Data.
         */
        public static final int TCP_HEADER_SIZE		= 6;
        public static final int TCP_MAX_PACKET_SIZE	= 4096;
        public static final int UDP_MAX_PACKET_SIZE	= 4096;
        public static final int UDP_HEADER_SIZE		= 5;
        public static final int MAX_DATA_SIZE  = 4096;
        public static final int DM_HEADER_SIZE		= 19;
        public static final int AES_HEADER_SIZE		= 48;
        /**
         * MAX_LINK_NUM and MAX_ROOM_NUM equal the slot counts of Room_Link_Table (32) and
         * Room_Obj_Table and Link_Edit_Table (64).
         */
        public static final int MAX_LINK_NUM			= 32;
        public static final int MAX_ROOM_NUM			= 64;

        /**
         * Codes in the 8000 range are grouped by hundreds: push notifications at 80xx, geofence
         * 81xx, NFC 82xx, push actions and token registration 83xx, room scenes 84xx; each group
         * starts with its ACK and NACK pair.
         */
        public static final int PUSH_NOTI_ACK			= 8000;
        public static final int PUSH_NOTI_NACK		= 8001;
        public static final int PUSH_NOTI_GET_LIST	= 8002;
        public static final int PUSH_NOTI_SET_LIST	= 8003;
        public static final int PUSH_NOTI_SEND_NOTI_INFO= 8004;
        public static final int PUSH_NOTI_DELETE_PROFILE= 8006;
        public static final int PUSH_NOTI_DELETE_TOKEN = 8007;
        public static final int PUSH_NOTI_ACTION_ACK		= 8300;
        public static final int PUSH_NOTI_ACTION_NACK		= 8301;
        public static final int PUSH_NOTI_ACTION_BUT_ACT= 8302;

        //--------geofence-------------------
        public static final int GEO_FENCE_ACK			= 8100;
        /**
         * Geofence block; GEO_FENCE_ACK 8100 is its first code.
         */
        public static final int GEO_FENCE_NACK		= 8101;
        public static final int GEO_FENCE_GET_LIST	= 8102;
        public static final int GEO_FENCE_SEND_EVENT_INFO= 8103;
        //--------nfc---------------------
        public static final int NFC_ACK				= 8200;
        /**
         * NFC block; NFC_ACK 8200 is its first code.
         */
        public static final int NFC_NACK				= 8201;
        public static final int NFC_GET_LIST			= 8202;
        public static final int NFC_SEND_NOTI_INFO	= 8203;

        public static final int ROOM_SCENE_ACK		= 8400;
        public static final int ROOM_SCENE_NACK		= 8401;

        public static final int ROOM_SCENE_ACTION	= 8403;
        public static final int ROOM_SCENE_ACTION_END	= 8404;

        public static final int PUSH_TOKEN_REG_ACK = 8350;
        public static final int PUSH_TOKEN_REG_NACK = 8351;
        public static final int PUSH_TOKEN_REG_SAVE = 8352;
        public static final int PUSH_TOKEN_REG_DELETE = 8353;

        //----------------------------------------
        // CONCLIENT
        //----------------------------------------
        public static final int CCONPROV = 1;
        /**
         * Connection kinds 1, 3 and 4; no constant here uses 2.
         */
        public static final int CCONNBS = 4;
        public static final int CCONNDOWNLOAD = 3;

        /*----------------------------------------
            Function ID
            ----------------------------------------*/
        public static final int ROOMS_CMD_GET_ROOM_OBJ_TABLE  = 1;
        /**
         * Many room commands have an _EX form at base + 120, for example GET_DMZ_INFO 4 to 124,
         * SET_DMZ_BASS 9 to 129 and GET_META_DATA 22 to 142; the _USE_CONID forms instead run from
         * 150 to 157.
         */
        public static final int ROOMS_CMD_GET_ROOM_LINK_TABLE  = 2;
        public static final int ROOMS_CMD_GET_DMZ_INFO = 4;
        public static final int ROOMS_CMD_GET_DMZ_INFO_EX = 124;
        public static final int ROOMS_CMD_GET_DMZ_INFO_USE_CONID = 150;

        public static final int ROOMS_CMD_SET_DMZ_VOLUME  = 5;
        public static final int ROOMS_CMD_SET_DMZ_VOLUME_EX  = 125;
        public static final int ROOMS_CMD_SET_DMZ_VOLUME_USE_CONID  = 151;

        public static final int ROOMS_CMD_SET_DMZ_MUTE  = 6;
        public static final int ROOMS_CMD_SET_DMZ_MUTE_EX  = 126;
        public static final int ROOMS_CMD_SET_DMZ_MUTE_USE_CONID = 152;

        public static final int ROOMS_CMD_SET_DMZ_BALANCE = 7;
        public static final int ROOMS_CMD_SET_DMZ_BALANCE_EX = 127;
        public static final int ROOMS_CMD_SET_DMZ_BALANCE_USE_CONID = 153;

        public static final int ROOMS_CMD_SET_DMZ_TREBLE = 8;
        public static final int ROOMS_CMD_SET_DMZ_TREBLE_EX = 128;
        public static final int ROOMS_CMD_SET_DMZ_TREBLE_USE_CONID = 154;

        public static final int ROOMS_CMD_SET_DMZ_BASS  = 9;
        public static final int ROOMS_CMD_SET_DMZ_BASS_EX  = 129;
        public static final int ROOMS_CMD_SET_DMZ_BASS_USE_CONID  = 155;

        public static final int ROOMS_CMD_SET_ZONE_POWER  = 10;
        public static final int ROOMS_CMD_SET_ROOM_LINK_TABLE  = 11;
        public static final int ROOMS_CMD_GET_ACTIVITY  = 12;
        public static final int ROOMS_CMD_GET_ACTIVITY_EX  = 132;
        public static final int ROOMS_CMD_GET_ACTIVITY_USE_CONID  = 156;

        public static final int ROOMS_CMD_THIS_ROOM_OFF  = 13;
        public static final int ROOMS_CMD_WHOLE_ROOMS_OFF  = 14;
        public static final int ROOMS_CMD_END_OFF  = 15;
        public static final int ROOMS_CMD_SET_DMZ_VOLUMES  = 17;
        public static final int ROOMS_CMD_GET_POWER_MENU  = 18;
        public static final int ROOMS_CMD_GET_POWER_MENU_EX  = 138;
        public static final int ROOMS_CMD_ACT_POWER_MENU  = 19;
        public static final int ROOMS_CMD_ACT_POWER_MENU_EX  = 139;
        public static final int ROOMS_CMD_SET_ROOM_LINK_SRC_TABLE  = 21;
        public static final int ROOMS_CMD_GET_META_DATA  = 22;
        public static final int ROOMS_CMD_GET_META_DATA_EX  = 142;
        public static final int ROOMS_CMD_GET_SOURCE_INFO  = 24;
        public static final int ROOMS_CMD_GET_SOURCE_INFO_EX  = 144;
        public static final int	ROOMS_CMD_GET_ROOM_DEV_INFO_TABLE = 25;
        public static final int ROOMS_CMD_SET_DMS_WITH_TRIGGER_CODE = 27;
        public static final int ROOMS_CMD_SEND_ROOM_OBJ_TABLE_WITH_DBID = 28;

        public static final int ROOMS_CMD_SAME_DB = 29;
        public static final int ROOMS_CMD_GET_CON_DEV_INFO_USE_CONID = 157;

        public static final int ROOMS_CMD_GET_LINK_INFO_EX = 164;

        public static final int ROOMS_CMD_GET_LINKED_VOLUME_INFO = 165;
        public static final int ROOMS_CMD_GET_ROOMS_INFOS = 166;

        public static final int ROOMS_CMD_GET_TRIGGER_VOLUME_INFO = 167;
        public static final int ROOMS_CMD_GET_VOLUME_INFO = 161;
        public static final int ROOMS_CMD_GET_ROOM_INFOS = 160;

        public static final int ROOMS_CMD_SET_VOLUME = 162;

        public static final int ROOMS_CMD_SET_LIGHTOFF = 163;

        /**
         * No room command uses 3, so ROOMS_CMD_ACK does not collide within this group;
         * ROOMS_CMD_NACK has the same value as CMD_NACK, 65534.
         */
        public static final int ROOMS_CMD_ACK = 3;
        public static final int ROOMS_CMD_NACK = 65534;

        /**
         * Timer command blocks are numbered by tens: sleep 4301-4305, alarm from 4321, vacation
         * 4331-4334, event 4341-4350 and event notifications 4361-4368.
         */
        public static final int SLEEP_CMD_GET_TABLE = 4301;
        public static final int SLEEP_CMD_SET_SLEEP = 4302;
        public static final int SLEEP_CMD_ACK       = 4303;
        public static final int SLEEP_CMD_GET_REMAIN_TIME = 4304;
        public static final int SLEEP_CMD_GET_MULTI_REAMIN_TIME  = 4305;

        public static final int EVENT_CMD_GET_TABLE = 4341;
        public static final int EVENT_CMD_SET_EVENT = 4342;
        public static final int EVENT_CMD_DEL_ALL_EVENT = 4343;
        public static final int EVENT_CMD_DEL_EVENT = 4344;
        public static final int EVENT_CMD_EDIT_EVENT = 4345;
        public static final int EVENT_CMD_ACK       = 4346;
        public static final int EVENT_CMD_GET_SING_STATE = 4347;
        public static final int EVENT_CMD_GET_MULTI_STATE  = 4348;
        public static final int EVENT_CMD_GET_NOTI_OPTION  = 4349;
        /**
         * EVENT_CMD_SET_NOTI_OPT and EVENT_CMD_SET_NOTI_OPTION are both 4350,
         * EVNOTI_CMD_EVENT_SKIP equals EVENT_NOTI_CMD_EVENT_SKIP (4367) and ALARM_CMD_ACTION_OFF
         * equals EVENT_NOTI_CMD_END_ACT (4366); each pair can be used interchangeably but cannot
         * appear as separate cases in one switch.
         */
        public static final int EVENT_CMD_SET_NOTI_OPT  = 4350;
        public static final int EVENT_CMD_SET_NOTI_OPTION = 4350;
        public static final int EVNOTI_CMD_EVENT_SKIP = 4367;

        public static final int ALARM_CMD_GET_TABLE = 4321;
        public static final int ALARM_CMD_ACK       = 4323;
        public static final int ALARM_CMD_ACTION_OFF = 4366;

        public static final int VACATION_CMD_GET_TABLE = 4331;
        public static final int VACATION_CMD_SET_TABLE = 4332;
        public static final int VACATION_CMD_ENABLE = 4333;
        public static final int VACATION_CMD_ACK       = 4334;

        public static final int EVENT_NOTI_CMD_GET_EVENT = 4361;
        public static final int EVENT_NOTI_CMD_ACT_EVENT = 4362;
        public static final int EVENT_NOTI_CMD_ALARM_OFF = 4363;
        public static final int EVENT_NOTI_CMD_ALARM_SNOOZE = 4364;
        public static final int EVENT_NOTI_CMD_ACK = 4365;
        public static final int EVENT_NOTI_CMD_END_ACT = 4366;
        public static final int EVENT_NOTI_CMD_EVENT_SKIP = 4367;
        public static final int EVENT_NOTI_CMD_SET_VACATIUON_OFF = 4368;

        /**
         * Declared as short, unlike the int codes around it, so it compares directly with short
         * fields.
         */
        public static final short ESD_CMD_SHOW_LOW_BATT = 3100;
        public static final int ALARM_CMD_SET_ALARM = 4322;

        /**
         * Device registration steps 0 to 3.
         */
        public static final int RDC_NONE              = 0;
        public static final int RDC_REG_DEV           = 1;
        public static final int RDC_UP_STATUS         = 2;
        public static final int RDC_CONFIRM           = 3;

        /**
         * PACKET_FIND to PACKET_SETDNS use 50000-50005, the same values as CMD_PROV_DISCOVER to
         * CMD_PROV_ACK further down; PACKET_VERIFY is declared ahead of PACKET_FIND.
         */
        public static final int PACKET_VERIFY = 50001;
        public static final int PACKET_FIND	= 50000;
        public static final int PACKET_SET	= 50002;
        public static final int PACKET_ACK	= 50003;
        public static final int PACKET_GETDNS = 50004;
        public static final int PACKET_SETDNS = 50005;

        public static final int CMD_GET_DATETIME			= 271;
        public static final int CMD_GET_RFID				= 263;
        public static final int CMD_PING					= 262;
        public static final int CMD_SERVER_VERSION		= 264;
        public static final int CMD_GET_VAR1				= 405;
        public static final int CMD_GET_VAR2				= 406;


        public static final int CMD_SHOW_NOTIFICATION	= 2;
        public static final int CMD_SHOW_ALERT			= 3;
        public static final int CMD_SHOW_VACATION_POPUP	= 4;
        public static final int CMD_SHOW_POPUPMENU		= 5;



        public static final int CMD_CONFIRM_REGISTER		= 303;
        public static final int CMD_REG_REQUEST			= 300;
        public static final int CMD_REG_REQUEST_ACK		= 301;
        public static final int CMD_REG_REQUEST_NACK		= 302;
        public static final int CMD_SET_DEV_STATUS		= 320;
        public static final int CMD_SET_DEV_STATUS_ACK	= 321;
        public static final int CMD_SET_DEV_STATUS_NACK	= 322;
        public static final int CMD_SET_DEV_STATUS_ALL	= 325;

        public static final int CMD_GET_SYNC_INFO		= 4055;

        public static final int GET_FORECAST_INFO	= 4081;
        public static final int SET_SYNC_NOWPLAYING		= 4067;
        public static final int CMD_SET_TIME			= 4060;
        public static final int CMD_GET_TIME			= 4054;

        /*----------------------------------------
            For URC CMD function
            ----------------------------------------*/
        public static final int CMD_NACK = 65534;
        /**
         * 65534 and 65533 are 0xFFFE and 0xFFFD, at the top of the unsigned 16-bit range.
         */
        public static final int CMD_ACK = 65533;
        public static final int CMD_CLOSE_SERIAL      	= 408;
        public static final int CMD_DETECT_VIDEO        = 401;

        public static final int CMD_SEND_IR_DATA  		= 240;
        public static final int CMD_IR_VERSION  		= 245;
        public static final int CMD_RECV_IR_STATUS  	= 244;

        public static final int CMD_SET_DATETIME    	= 223;
        public static final int CMD_REBOOT          	= 4444;

        //--------------------------- UDB Action ID ----------------------------------------------
        public static final int UDB_ACTION_DUMMY     			= 0;
        /**
         * Action type ids mixing decimal and hex: 0-8 basic actions, 16-19 two-way actions, 32 and
         * 33 macro and trigger, 0x30, 49 (0x31) and 0x36 relay, serial and room-off, 0x50 and 0x51
         * rooms and power, and 0xA0, 0xF0 and 0xF1 for feedback, toggle and if.
         */
        public static final int UDB_ACTION_DELAY           	= 1;
        public static final int UDB_ACTION_BEEP                = 2;
        public static final int UDB_ACTION_ALIAS             	= 3;
        public static final int UDB_ACTION_JUMP                = 4;
        public static final int UDB_ACTION_PIR                 = 5;
        public static final int UDB_ACTION_LIR             	= 6;
        public static final int UDB_ACTION_ATEXT               = 7;
        public static final int UDB_ACTION_SET_VAR             = 8;

        public static final int UDB_ACTION_SMACRO              = 32;
        public static final int UDB_ACTION_TRIGGER             = 33;

        public static final int UDB_ACTION_ROOM_OFF            = 0x36;
        public static final int UDB_ACTION_ROOMS_CMD           = 0x50;
        public static final int UDB_ACTION_POWER_CMD           = 0x51;

        public static final int UDB_ACTION_SERIAL      = 49;

        public static final int UDB_ACTION_RELAY	  		   	= 0x30;

        public static final int  UDB_ACTION_2WAY_ALIAS  = 19;
        public static final int  UDB_ACTION_2WAY_FB     = 0xa0;
        public static final int  UDB_ACTION_2WAY_PARSE  = 18;
        public static final int  UDB_ACTION_2WAY_CMD    = 16;
        public static final int  UDB_ACTION_2WAY_SEND    = 17;

        public static final int  UDB_ACTION_IF    = 0xf1;
        public static final int  UDB_ACTION_TOGGLE    = 0xf0;

        public static final int URC_HDA_CMD_REQ_SET            = 302;
        public static final int URC_HDA_CMD_REQ_INPUT_INFO     = 304;
        public static final int URC_HDA_CMD_RSP_INPUT_INFO     = 305;
        public static final int URC_HDA_CMD_REQ_SET_ZONE_SOURCE = 306;
        public static final int URC_HDA_CMD_REQ_ZONE_ROOM_INFO = 314;
        public static final int URC_HDA_CMD_RSP_ZONE_ROOM_INFO = 307;
        public static final int URC_HDA_CMD_REQ_DETAIL_INPUT_INFO = 315;
        public static final int URC_HDA_CMD_RSP_DETAIL_INPUT_INFO = 316;
        public static final int URC_HDA_CMD_REQ_ANNOUNCE_LIST  = 	308;
        public static final int URC_HDA_CMD_RSP_ANNOUNCE_LIST  = 	309;
        public static final int URC_HDA_CMD_REQ_START_ANNOUNCE = 	310;
        public static final int URC_HDA_CMD_RSP_START_ANNOUNCE = 	311;
        public static final int URC_HDA_CMD_REQ_STOP_ANNOUNCE  = 	312;
        public static final int URC_HDA_CMD_RSP_STOP_ANNOUNCE  = 	313;
        public static final int URC_HDA_CMD_REQ_AMP_STATUS_LIST = 	319;
        public static final int URC_HDA_CMD_RSP_AMP_STATUS_LIST = 	320;
        public static final int URC_HDA_CMD_REQ_ANNOUNCE_ZONE_MUTE = 	321;
        public static final int URC_HDA_CMD_REQ_SET_ZONES_POWER = 	322;
        public static final int URC_HDA_CMD_REQ_SET_EVENT_ALL_STOP = 323;
        public static final int URC_HDA_CMD_REQ_SET_ALL_ZONE_MUTE = 324;
        public static final int URC_HDA_CMD_REQ_GET_ANNOUNCE_INFO = 326;
        public static final int URC_HDA_CMD_RSP_GET_ANNOUNCE_INFO = 327;
        public static final int URC_HDA_CMD_REQ_GET_ROOM_NOT_USING_DUCKING_PAGE	= 328;
        public static final int URC_HDA_CMD_RSP_GET_ROOM_NOT_USING_DUCKING_PAGE = 329;
        public static final int URC_HDA_CMD_REQ_MULTI_ZONES_MUTE = 330;
        /**
         * HDA acknowledgements sit at 300 and 301, below the HDA requests that start at 302.
         */
        public static final int URC_HDA_CMD_ACK                = 300;
        public static final int URC_HDA_CMD_NACK               = 301;

        /**
         * CMD_RUN_MODULE is 1, the same value as several other first codes in this class, so it is
         * only meaningful next to the command group it is sent with.
         */
        public static final int CMD_RUN_MODULE       = 1;

        public static final int CMD_PROV_DISCOVER       = 50000;  //find
        public static final int CMD_PROV_GET_CONFIG     = 50001;  //verify
        public static final int CMD_PROV_SET_CONFIG     = 50002;  //set
        public static final int CMD_PROV_ACK            = 50003;

        /**
         * 0xFFFF, one above CMD_NACK and CMD_ACK, at the very top of the 16-bit range.
         */
        public static final int CMD_BTN_STAT_SEND_START   = 0xFFFF;
        public static final int CMD_BUT_STATE             = 2014;
        public static final int CMD_START_ACTION 		= 2011;
        public static final int CMD_END_ACTION 			= 2012;
        public static final int CMD_INDI_STATE 			= 2013;

        /**
         * Button and action commands in the 2010-2035 block.
         */
        public static final int CMD_MACRO_ACTION 		= 2010;
        public static final int CMD_ACTION_JUMP  		= 2015;
        public static final int CMD_ACTION_TEXT  		= 2016;
        public static final int CMD_ACTION_VOLUME_INDI  = 2017;
        public static final int CMD_ACTION_VOLUME_MUTE  = 2018;
        public static final int CMD_ACTION_MUTE_RESULT  = 2019;

        public static final int CMD_ROOM_LIGHT_CTRL  	= 2020;

        public static final int CMD_ACTION_AVR_VOLUME_INDI  = 2021;

        public static final int CMD_KEYBOARD_ACION  	= 2028;
        public static final int ACTION_AVR_DRAG_VOLUME_INDI  = 2030;
        public static final int CMD_ACTION_VOL_INDI_LIST  		= 2024;
        public static final int CMD_ACTION_VOL_INDI_EX_LIST  		= 2033;


        public static final int CMD_ACTION_FAVORITE_DB  	= 2035;

        //authentication
        public static final int AUTH_ACK = 5098;
        /**
         * Authentication codes 5001-5006 share the 50xx range with AUTH_LOGIN 5002 and
         * VALID_AUTH_ID 5004 declared earlier; AUTH_ACK and AUTH_NACK sit at 5098 and 5099.
         */
        public static final int AUTH_NACK = 5099;
        public static final int REQ_AUTH = 5001;


        public static final int INVALID_AUTH_ID = 5005;
        public static final int CHECK_VALID_AUTH_ID = 5003;
        public static final int AUTH_LOGOUT = 5006;

        //-------------------------------------------
        //:: SERIAL CONTROL ACTION
        //-------------------------------------------
        public static final int CMD_CAPTURE_SERIAL     	= 410;
        /**
         * Serial control commands 407 and 410-412, next to CMD_CLOSE_SERIAL 408 and
         * CMD_SEND_SERIAL 409 declared elsewhere in this class.
         */
        public static final int CMD_OPEN_SERIAL  		= 407;
        public static final int CMD_HEARTBEAT_SERIAL  	= 412;
        public static final int CMD_RECEIVE_SERIAL  	= 411;

        public static final int STATUS_OFFSET_MONITER = 1;
        public static final int STATUS_OFFSET_VIDEO = 2;

        /**
         * Key codes held as long; most fall in 0x113-0x143, while the lights, system and control
         * keys sit at 0x1200 and above.
         */
        public static final long	M_KEY_FF							= 0x125;
        public static final long	M_KEY_GUIDE							= 0x130;
        public static final long	M_KEY_MENU							= 0x131;
        public static final long	M_KEY_INFO							= 0x132;
        public static final long	M_KEY_EXIT							= 0x133;

        public static final long	M_KEY_RIGHT							= 0x141;
        public static final long	M_KEY_LEFT							= 0x140;
        public static final long	M_KEY_UP							= 0x142;
        public static final long	M_KEY_DOWN							= 0x143;

        public static final long	M_KEY_CHUP							= 0x117;
        public static final long	M_KEY_CHDN							= 0x118;
        public static final long	M_KEY_MUTE							= 0x115;
        public static final long	M_KEY_PREV							= 0x116;
        public static final long	M_KEY_VOLUP							= 0x113;
        public static final long	M_KEY_VOLDOWN						= 0x114;

        public static final long	M_KEY_LIGHTS						= 0x1200;
        public static final long	M_KEY_PAGENEXT						= 0x415;
        public static final long	M_KEY_PAGEPREV						= 0x416;
        public static final long	M_KEY_SYSTEM_OFF					= 0x1210;
        public static final long	M_KEY_MAIN							= 0x1211;
        public static final long	M_KEY_VOLCTRL						= 0x1221;
        public static final long	M_KEY_PWRCTRL						= 0x1222;

        public static final long	M_KEY_SKIPPLUS						= 0x126;
        public static final long	M_KEY_SKIPMINUS						= 0x127;
        public static final long	M_KEY_REW							= 0x124;
        public static final long	M_KEY_PAUSE							= 0x123;
        public static final long	M_KEY_PLAY							= 0x120;
        public static final long	M_KEY_STOP							= 0x121;
        public static final long	M_KEY_REC							= 0x128;

        /**************************************************************************
         //
         // Android Defines(Interface)
         //
         **************************************************************************/
        public static final int MC_LCD_KEY_DOWN                       = 1;
        /**
         * Interface message ids cover every value from 1 to 29 exactly once, though they are
         * declared out of order.
         */
        public static final int MC_LCD_KEY_UP                         = 2;
        public static final int MC_KEY_DOWN                             = 3;
        public static final int MC_KEY_UP                               = 4;
        public static final int MC_MACRO_START                        = 5;
        public static final int MC_MACRO_STOP                         = 20;
        public static final int MC_ACTION_ROOM_BTN                    = 18;
        public static final int MC_ACTION_HARD_BTN                    = 19;
        public static final int MC_RUN_MODULE                         = 7;
        public static final int MC_CLOSE_MODULE                       = 6;
        public static final int MC_SEND_TO_BS                         = 16;
        public static final int MC_SEND_TO_BS_ACTION                  = 17;
        public static final int MC_PLAY_BEEP                          = 14;
        public static final int MC_GET_SLEEPMODE                      = 15;
        public static final int MC_GET_SYS_INDIINFO                   = 26;
        public static final int MC_GET_TSPMODE                        = 27;
        public static final int MC_HAPTIC                             = 28;
        public static final int MC_GET_PAGE                           = 29;
        public static final int MC_GET_DEVICE_IP                      = 23;
        public static final int MC_HIDE_POPUP                         = 21;
        public static final int MC_ISWORK_MACRO                       = 22;
        public static final int MC_ISLOCK_EVENT						  = 24;
        public static final int MC_LOCK_DB						  = 25;

        public static final int MC_SHOW_POWER                         = 8;
        public static final int MC_SHOW_VOLUMEPOPUP                   = 10;
        public static final int MC_SHOW_NOTIFICATION                  = 11;
        public static final int MC_SHOW_ALERT                         = 12;
        public static final int MC_SHOW_VACATION_POPUP                = 13;
        public static final int MC_SHOW_LINKPOWER                     = 9;

        /**
         * License NACK reasons use 0-4, 8-10, 0x0B (11) and 99; values 5 to 7 are unused.
         */
        public static final int NACK_RESPONSE_LICENSE_DECRYPT_FAIL    = 4;
        public static final int NACK_RESPONSE_ACTIVATED_DIFFERENT_MRX = 8;
        public static final int NACK_RESPONSE_NOT_LICENSE_CLIENT_CONNECT = 99;
        public static final int NACK_RESPONSE_NOT_MAC_ID              = 1;
        public static final int NACK_RESPONSE_NOT_LICENSE_KEY         = 0;
        public static final int NACK_RESPONSE_NOT_LICENSE_SERVER      = 2;
        public static final int NACK_RESPONSE_NOT_LICENSE_SERVER_CONNECT = 3;
        public static final int NACK_RESPONSE_NOT_ACTIVATE_LICENSE_KEY = 9;
        public static final int NACK_RESPONSE_NOT_MRX10_NOT_INTERNET  = 10;
        public static final int NACK_RESPONSE_SPEC_DENY               = 0x0B;

        public static final int ACTION_AVR_SET_DRAG_VOLUME = 2029;
        /**
         * NAVIGATION and RCMAIN are both 2; these page kinds 0-3 also equal PAGE_TYPE_ADDITIONAL
         * to PAGE_TYPE_TRANSPORT below.
         */
        public static final int ADDITIONAL = 0;
        public static final int NUMERIC_KEYPAD = 1;
        public static final int NAVIGATION = 2;
        public static final int TRANSPORT = 3;
        public static final int COLOR_BUTTONS = 4;
        public static final int CHANNEL = 5;
        public static final int RCMAIN = 2;

        /**
         * Button kinds 0 to 6 plus BUTTON_TYPE_ROOM at 48, the same value as BUT_TYPE_ROOM above.
         */
        public static final int BUTTON_TYPE_NORMAL = 0;
        public static final int BUTTON_TYPE_DATE = 1;
        public static final int BUTTON_TYPE_TIME = 2;
        public static final int BUTTON_TYPE_PAGE = 3;
        public static final int BUTTON_TYPE_ACT_IND = 4;
        public static final int BUTTON_TYPE_BAT_IND = 5;
        public static final int BUTTON_TYPE_ERR = 6;
        public static final int BUTTON_TYPE_ROOM = 48;

        public static final int CAMERA_POPUP_ACT = 4502;
        public static final int CAMERA_POPUP_SET_CLOSE = 4503;
        public static final String CAM_DISPLAY = "<hostname>";
        public static final String CAM_DOWN = "<hostname>";
        public static final int CAM_LABEL_SIZE = 12;
        public static final String CAM_LEFT = "<hostname>";
        public static final String CAM_LWHEEL = "<hostname>";
        public static final String CAM_POSITION_1 = "<hostname>/cgi-bin/fwptzctr.cgi?FwModId=0&PortId=0&PtzCode=0xasd307&PtazsParm=6&FwCgiVer=0x01";
        public static final String CAM_POSITION_2 = "<hostname>/cgi-bin/fwptzctr.cgi?FwModId=0&PortId=0&PtzCode=0x301&PtzParm=6&FwCgiVer=0x01";
        public static final String CAM_POSITION_3 = "<hostname>/cgi-bin/fwptzctr.cgi?FwModId=0&PortId=0&PtzCode=0x303&PtzParm=7&FwCgiVer=0x01";
        public static final String CAM_POSITION_4 = "<hostname>/cgi-bin/fwptzctr.cgi?FwModId=0&PortId=0&PtzCode=0x305&PtzParm=7&FwCgiVer=0x01";
        public static final String CAM_RIGHT = "<hostname>";
        public static final String CAM_RWHEEL = "<hostname>";
        public static final String CAM_UI_TYPE_1 = "(Single-Stationary)";
        public static final String CAM_UI_TYPE_2 = "(Multi-Stationary)";
        public static final String CAM_UP = "<hostname>";

        /**
         * Client command block 2220-2223, just above the VARIABLE_CMD block at 2200-2205.
         */
        public static final int CLIENT_CMD_ACK = 2220;
        public static final int CLIENT_CMD_NACK = 2221;
        public static final int CLIENT_CMD_ROOMS_CMD = 2222;
        public static final int CLIENT_CMD_POWER_CMD = 2223;

        public static final int CMD_DETECT_SENSOR = 400;
        public static final int CMD_RELAY_OUT = 402;
        public static final int CMD_SET_VAR1 = 403;
        public static final int CMD_SET_VAR2 = 404;
        public static final int CMD_SEND_SERIAL = 409;
        public static final int CMD_ENABLE_DEBUGMODE = 501;
        public static final int CMD_SEND_LEARN_IR_DATA = 241;
        public static final int CMD_SEND_IR_STOP = 242;
        public static final int CMD_SEND_IR_REPEAT = 243;
        public static final int CMD_SEND_IR_ACK = 247;
        public static final int CMD_SEND_IR_NACK = 248;
        public static final int CMD_SET_DEV_NETWORK_STATUS = 304;
        public static final int CMD_SET_DEV_NETWORK_STATUS_ACK = 305;
        public static final int CMD_SET_DEV_NETWORK_STATUS_NACK = 306;
        public static final int CMD_START_DOWNLOAD = 4010;
        public static final int CMD_END_DOWNLOAD = 4011;
        public static final int CMD_IR_SEND = 4020;
        public static final int CMD_IR_STOP = 4021;
        public static final int CMD_START_UPLOAD = 4030;
        public static final int CMD_END_UPLOAD = 4031;
        public static final int CMD_REQUEST_VERSION = 4040;
        public static final int CMD_RESPONSE_VERSION = 4041;
        public static final int CMD_GET_DEV_OPT_INFO = 4061;
        public static final int CMD_SUCCESS_CONNECT = 4999;

        /**
         * Device kinds 0 to 2 matching the three variants held by TcAndroid_Device_Type_Obj.
         */
        public static final int DEV_TYPE_NORMAL = 0;
        public static final int DEV_TYPE_2WAY = 1;
        public static final int DEV_TYPE_MENU = 2;

        public static final int FAVORITE_CMD_MANUAL_ACTION = 2026;
        public static final int FIRM_TYPE_NORMAL = 0;
        public static final int FIRM_TYPE_COMMERCIAL = 1;

        public static final int GET_SUNRISE_SUNSET_INFO = 4057;
        public static final int TSP_CMD_GET_CON_DEV_NET_INFO = 4058;
        public static final int GET_WEATHER_INFO = 4064;
        public static final int GET_NET_STATUS = 4065;
        public static final int SET_WEATHER_INFO = 4066;
        public static final int GET_MACRO_COMMAND_RESORUCE_TYPE = 4069;
        public static final int REQ_CLIENT_INTERCOM_INFO = 4084;
        public static final int RSP_CLIENT_INTERCOM_INFO = 4085;
        public static final int REQ_CON_AVR_DEV_INFO_LIST = 4086;
        public static final int GET_IANA_TIMEZONE_INFO = 4090;
        public static final int GET_SECURE_DATA_SEED = 6000;
        public static final int SECURE_SEED_DATA_ACK = 6001;
        public static final int SECURE_SEED_DATA_NACK = 6002;

        public static final int JUMP_TO_MAIN = 0;
        public static final int JUMP_TO_SCENES = 1;
        public static final int JUMP_UNIFIED_NONE = 0;
        public static final int JUMP_UNIFIED_LIGHTS = 1;
        public static final int JUMP_UNIFIED_SCENES = 2;
        public static final int JUMP_UNIFIED_THERMOSTAT = 3;
        public static final int JUMP_UNIFIED_LOCKS = 4;

        /**
         * Distinct single bits (2, 4, 8, 16), so any set of them can be OR-ed into one value and
         * each tested back with &.
         */
        public static final int KIOSK_DISPLAY_ROOM_NAME = 2;
        public static final int KIOSK_DISPLAY_STATUS_INFORMATION = 4;
        public static final int KIOSK_DISPLAY_VOLUME_BUTTON = 8;
        public static final int KIOSK_DISPLAY_POWER_BUTTON = 16;
        public static final int KP_LCD_CTRL = 2106;

        public static final int LIGHTS_CMD_SET_ON = 30;
        public static final int LIGHTS_CMD_SET_OFF = 31;
        public static final int LIGHTS_CMD_SET_SCENE = 32;
        public static final int LIGHTS_CMD_SET_BRIGHT = 33;
        public static final int LIGHTS_CMD_SET_DIM = 34;
        public static final int LIGHTS_CMD_GET_DEVICE_TABLE = 35;
        public static final int LIGHTS_CMD_ACK = 36;
        public static final int LINKPOWER_CMD_LINK_OFF = 16;
        public static final int PWR_CMD_ACK = 20;
        public static final int POWER_EXIT = 9;

        /**
         * Written in decimal; in hex they fall in blocks: 0x8000-0x8300 (MRX and CP), 0x8FFF for
         * MID_BASESTATION, 0x9000-0x9001 (KP-4000, TKP-2000), 0xA000-0xA200, 0xB000-0xB300,
         * 0xC100-0xC202, 0xD100 and 0xE000. ModelType's ids continue the 0x9000 block from 0x9002.
         */
        public static final int MID_MRX_1 = 32768;
        public static final int MID_MRX_20 = 32769;
        public static final int MID_CP_1 = 32771;
        public static final int MID_CP_2 = 32773;
        public static final int MID_MRX_8 = 32774;
        public static final int MID_MRX_10 = 33024;
        public static final int MID_MRX_10N = 33536;
        public static final int MID_BASESTATION = 36863;
        public static final int MID_KP_4000 = 36864;
        public static final int MID_TKP_2000 = 36865;
        public static final int MID_DMS_1200 = 40960;
        public static final int MID_DMS_100 = 40961;
        public static final int MID_IPCAM = 41008;
        public static final int MID_MFS_8 = 41216;
        public static final int MID_KP_100 = 41472;
        public static final int MID_SNP_1 = 45056;
        public static final int MID_SNP_2 = 45057;
        public static final int MID_TSP_2000 = 45824;
        public static final int MID_MS_780 = 49408;
        public static final int MID_MX_5000 = 49664;
        public static final int MID_MX_6000 = 49665;
        public static final int MID_TRC_1280 = 49666;
        public static final int MID_ZR_1 = 53504;
        public static final int MID_PSX_2 = 57344;

        /**
         * Packet codes 40000-40014, consecutive in declaration order.
         */
        public static final int PACKET_RUNDRAW = 40000;
        public static final int PACKET_RUNHOLD = 40001;
        public static final int PACKET_RUNCHEKBOX = 40002;
        public static final int PACKET_GETVERSION = 40003;
        public static final int PACKET_GETNETWORK = 40004;
        public static final int PACKET_SETDISPLAY = 40005;
        public static final int PACKET_SETSPEAKER = 40006;
        public static final int PACKET_RUNCAMERA = 40007;
        public static final int PACKET_RUNSENSOR = 40008;
        public static final int PACKET_RUNSLEEP = 40009;
        public static final int PACKET_RUNRESET = 40010;
        public static final int PACKET_RUNREBOOT = 40011;
        public static final int PACKET_RUNFACTORY = 40012;
        public static final int PACKET_DRAWEND = 40013;
        public static final int PACKET_SETDISCOVERY = 40014;

        /**
         * Page types 0 to 5; the first four equal ADDITIONAL, NUMERIC_KEYPAD, NAVIGATION and
         * TRANSPORT above.
         */
        public static final int PAGE_TYPE_ADDITIONAL = 0;
        public static final int PAGE_TYPE_NUMERIC = 1;
        public static final int PAGE_TYPE_NAVIGATION = 2;
        public static final int PAGE_TYPE_TRANSPORT = 3;
        public static final int PAGE_TYPE_FAVORITES = 4;
        public static final int PAGE_TYPE_KEYBOARD = 5;

        /**
         * Static and not final: any code can set it, and the stored Activity stays reachable from
         * here until the field is reassigned.
         */
        public static Activity RoomsActivity;

        public static final int STATUS_OFFSET_STATUS = 0;

        public static final int URCCDEV_UDB_ROOMS_MODULE = 2304;
        public static final int URC_AVR_CMD_ACK = 100;
        public static final int URC_AVR_CMD_NACK = 101;
        public static final int URC_AVR_CMD_CTRL = 102;
        public static final int URC_AVR_CMD_GET_INFO_FROM_DEVMNG = 104;

        /**
         * Variable service codes 2200-2205 with ACK and NACK first.
         */
        public static final int VARIABLE_CMD_ACK = 2200;
        public static final int VARIABLE_CMD_NACK = 2201;
        public static final int VARIABLE_CMD_GET_TABLE = 2202;
        public static final int VARIABLE_CMD_GET_VARIABLES = 2203;
        public static final int VARIABLE_CMD_TABLE_NOTI = 2204;
        public static final int VARIABLE_CMD_UPDATE_NOTI = 2205;
    }

    /**
     * Model ids with display names. toString reports any public int constant by reflection, while
     * toSimpleModelName covers only the seven models put into sSimpleModelMap.
     */
    class ModelType {
        public static final int MODEL_IPAD = 0xE202;
        public static final int MODEL_TKP7000 = 0x9002;
        public static final int MODEL_TKP5500 = 0x9008;
        public static final int MODEL_TKP5600 = 0x900B;
        public static final int MODEL_TDC7100 = 0xC208;
        public static final int MODEL_TKP7600 = 0x9009;
        public static final int MODEL_TDC9100 = 0xC500;
        public static final int MODEL_TKP9600 = 0x900C;
        public static final int MODEL_TKP8600 = 0x900D;

        public static final int MODEL_TCPHONE = 0xE205;
        public static final int MODEL_TCTAB = 0xE206;

        public static final String MODEL_NAME_IPAD = "IPAD";
        public static final String MODEL_NAME_TCPHONE = "TCPHONE";
        public static final String MODEL_NAME_TCTAB = "TCTAB";

        public static final String MODEL_NAME_TKP7000 = "TKP-7000";
        public static final String MODEL_NAME_TKP5500 = "TKP-5500";
        public static final String MODEL_NAME_TKP5600 = "TKP-5600";
        public static final String MODEL_NAME_TDC7100 = "TDC-7100";
        public static final String MODEL_NAME_TKP7600 = "TKP-7600";
        public static final String MODEL_NAME_TDC9100 = "TDC-9100";
        public static final String MODEL_NAME_TKP9600 = "TKP-9600";
        public static final String MODEL_NAME_TKP8600 = "TKP-8600";

        /**
         * Filled once by the static block below when the class is initialized; MODEL_IPAD,
         * MODEL_TKP7000, MODEL_TCPHONE and MODEL_TCTAB are not in it.
         */
        private static HashMap<Integer, String> sSimpleModelMap = new HashMap<Integer, String>();
        static
        {
            sSimpleModelMap.put(MODEL_TKP5500, MODEL_NAME_TKP5500);
            sSimpleModelMap.put(MODEL_TKP5600, MODEL_NAME_TKP5600);
            sSimpleModelMap.put(MODEL_TDC7100, MODEL_NAME_TDC7100);
            sSimpleModelMap.put(MODEL_TKP7600, MODEL_NAME_TKP7600);
            sSimpleModelMap.put(MODEL_TDC9100, MODEL_NAME_TDC9100);
            sSimpleModelMap.put(MODEL_TKP9600, MODEL_NAME_TKP9600);
            sSimpleModelMap.put(MODEL_TKP8600, MODEL_NAME_TKP8600);
        }
        /**
         * Prints the value in lower-case hex through %x, so 0x900B gives "MODEL_TKP5600(0x900b)";
         * an unknown id gives "MODEL_NONE". Only int fields are compared, so the String name
         * constants never match, and the private map is not among the public fields.
         */
        public static String toString(int modelType) {
            try {
                Field[] fields = ModelType.class.getFields();
                for(Field field : fields) {
                    if (field.getType().equals(int.class)) {
                        int value = field.getInt(null);
                        if (value == modelType) {
                            return field.getName() + "(0x" + String.format("%x", value) + ")";
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "MODEL_NONE";
        }

        /**
         * Falls back to "MODEL_NONE-" plus the decimal id, so MODEL_TCPHONE (0xE205) gives
         * "MODEL_NONE-57861".
         */
        public static String toSimpleModelName(int modelType) {
            String name = sSimpleModelMap.get(modelType);
            if (name == null) {
                name = "MODEL_NONE-" + modelType;
            }

            return name;
        }
    }

    /**
     * Declaration order fixes ordinal() and values(); inserting or reordering constants shifts
     * those numbers for any code that compares or stores them.
     */
    enum FragmentState {
        ATTACHED,
        CREATED,
        CREATEDVIEW,
        ACTIVITYCREATED,
        STARTED,
        RESUMED,
        SHOW,
        HIDE,
        PAUSED,
        STOPPED,
        DESTROYEDVIEW,
        DESTROYED,
        DETACHED,
        QUIT
    }

    /**
     * Same ordering rule as FragmentState: ordinal() follows the declaration order.
     */
    enum ActivityState {
        CREATED,
        STARTED,
        RESUMED,
        PAUSED,
        STOPPED,
        DESTROYED;
    }

    /**
     * Command id with a 1024-byte payload; nDataLen is not checked against it.
     */
    class Gtk_Cmd_Data {
        public int nCmdID;
        public int nDataLen;
        public byte[] pData;

        public Gtk_Cmd_Data() {
            pData = new byte[1024];
        }
    }

    /**
     * Allocates its button, font and point up front; pszText starts null and bTextLen is kept
     * apart from it.
     */
    class Active_Text_Data {
        public int byAlign;
        public tagPoint ptText;
        public int colText;
        public byte[] pszText;
        public int bTextLen;
        public LogFontA pFont;
        public CButtonData pButtonData;
        public int nOrgPageID;
        public int nOrgBtnID;
        public String szOrgText;

        public Active_Text_Data() {
            pButtonData = new CButtonData();
            pFont = new LogFontA();
            ptText = new tagPoint();
        }
    }

    /**
     * nNumOfItem is stored beside the item list and not derived from its size.
     */
    class StatusBar_Obj {
        public int dwBytesOfObj;
        public int nNumOfItem;
        public ArrayList<StatusBar_Item> pArrItem;

        public StatusBar_Obj() {
            pArrItem = new ArrayList<StatusBar_Item>();
        }
    }

    class StatusBar_Item {
        public int byItemType;
        public int nModelID;
        public int dwReserved;
    }

    /**
     * The same eight fields as Alarm_Urc_Time_Info and Sleep_Urc_Time_Info; URC_TIME_INFO adds a
     * b12hrs flag to them.
     */
    class SYSTEMTIME {
        public int wYear; // The year
        public int wMonth; // The Month
        public int wDay; // The day of month
        public int wDayOfWeek; // The day of week

        public int wHour; // The hour
        public int wMinute; // The minute
        public int wSecond; // The second
        public int wMilliseconds; // The millisecond
    }

    class URC_TIME_INFO {
        public int wYear;
        public int wMonth;
        public int wDay;
        public int wDayOfWeek;
        public int wHour;
        public int wMinute;
        public int wSecond;
        public int wMilliseconds;
        public boolean b12hrs;
    }

    /**
     * Both date records exist from construction; the three bias fields are longs.
     */
    class URC_TIME_ZONE_INFO {
        public long  lBias;

        public URC_TIME_INFO struStandardDate;
        public long  lStandardBias;        // bias for StandardDate

        public URC_TIME_INFO struDaylightDate;
        public long  lDaylightBias;        // bias for DaylightDate

        public URC_TIME_ZONE_INFO() {
            struStandardDate = new URC_TIME_INFO();
            struDaylightDate = new URC_TIME_INFO();
        }
    }

    /**
     * Result buffer of 1024 bytes with a used length. max() returns a hard-coded 1024 rather than
     * byResult.length, so a change to the allocation size has to change max() too.
     */
    class MCS_RESULT_DATA {
        public int nResultLen;
        public byte byResult[];

        public MCS_RESULT_DATA() {
            byResult = new byte[1024];
        }

        /**
         * Clears the length and zero-fills the existing buffer in place instead of allocating a
         * new one.
         */
        public void init() {
            nResultLen = 0;
            Arrays.fill(byResult, (byte)0);
        }

        public int max() {
            return 1024;
        }
    }

    /**
     * Sync flag and device id with a time record created up front.
     */
    class Sync_Info {
        public int byIsSynced;
        public int dwDeviceID;
        public URC_TIME_INFO struTime;

        public Sync_Info() {
            struTime = new URC_TIME_INFO();
        }
    }

    class DhcpInfo_TCANDROID {
        public long ipAddress;
        public long gateway;
        public long netmask;
        public long dns1;
        public long dns2;
        public long serverAddress;
        public long leaseDuration;
    }

    /**
     * Each text has its own length field set separately; the numeric status fields start at 0.
     */
    class Meta_Data {
        public String szDevName;
        public int wDevNameLen;
        public String szArtistName;
        public int wArtistNameLen;
        public String szAlbum;
        public int wAlbumNameLen;

        public String szTrackTitle;
        public int wTrackTitlelen;
        public String szJacketInfo;
        public int wJacketInfolen;

        public String szPlaylist;
        public int wPlaylistLen;
        public int byJacketImageType;

        public int nDeviceID;
        public int dwPlayerStatus;
    }

    /**
     * nDMSDeviceType starts at -1 instead of 0; byIsFixed is a byte while the other flags are
     * booleans.
     */
    class RoomInfo {
        public byte byIsFixed;
        public boolean bMute;
        public boolean bOff;
        public int   nLinkID;
        public int   nLinkState;
        public boolean bExistDMSZon;
        public String szRoomName;
        public int   nDMSDeviceType;

        public RoomInfo() {
            nDMSDeviceType=-1;
        }
    }
}
