/*
 * Provides static helpers for profile configuration and notification setup: little-endian byte
 * packing, reading and rewriting the multibase.cfg profile list, MAC address lookups, and request
 * building for GcmBsManager. Each profile lookup re-reads multibase.cfg through getMultiCfg, and
 * WriteMultiCFG writes the same record layout back. notiInstall runs a two-step exchange. It sends
 * the current profile folder, device MAC and Firebase token, then parses the returned
 * PushSettingsItem list. Only if that parse succeeds does it send the list back with the enable
 * byte set. gcmToken and mUniqueDeviceId are static values that are filled lazily and shared by
 * every caller.
 */
package com.bratevo.tcandroid.module.gcm;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.common.SharedPreference;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.data.RandomAccessFileEX;
import com.bratevo.tcandroid.module.setup.data.PushSettingsItem;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.utils.StorageHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public class GcmCommon {
    public static final boolean USE_SIP = true;
    private static final Logger log = new Logger("Push", Logger.Levels.DEBUG);
    /**
     * Firebase registration token. It starts empty, notiInstall fetches it when it is empty, and
     * it then stays cached for later calls.
     */
    public static String gcmToken = "";
    /**
     * Cache owned by getUniqueId. Once it is non-null, getUniqueId returns this same array without
     * re-reading preferences.
     */
    public static byte[] mUniqueDeviceId = null;
    /**
     * Reads a little-endian 32-bit value starting at index. Each byte is masked after shifting so
     * a negative byte cannot sign-extend into the higher bytes. For example, bytes 01 02 00 00
     * give 0x0201, which is 513.
     */
    public static int getDword(byte[] buf, int index)
    {
        return ((buf[index+3]<<24) & 0xff000000) + ((buf[index+2]<<16) & 0xff0000) + (int) ((buf[index+1]<<8) & 0xff00) + (buf[index] & 0xff);
    }

    /**
     * Reads a little-endian 16-bit value as a signed short, so results of 0x8000 and above come
     * back negative. This is why callers check that a length is at least zero.
     */
    public static short getWord(byte[] buf, int index)
    {
        return (short) (((buf[index+1]<<8) & 0xff00) + (buf[index] & 0xff));
    }

    /**
     * Decodes len - 1 bytes as UTF-8, leaving out the trailing terminator that the length counts.
     * For example, len 6 decodes 5 bytes. It returns "" when len is 1 or less, or on any failure,
     * including an index past the end of buf.
     */
    public static String getString(byte[] buf, int index, int len)
    {
        if(len > 1){
            try {
                byte strBuf[] = new byte[len - 1];
                System.arraycopy(buf, index, strBuf, 0, strBuf.length);
                return new String(strBuf, "UTF-8");
            }catch (UnsupportedEncodingException e){
                e.printStackTrace();
            }catch (Throwable t){ }
        }
        return "";
    }

    /**
     * Writes value little-endian into four bytes. Casting to byte keeps only the low 8 bits, so
     * the shifts need no mask.
     */
    public static void setDword(int value, byte[] buf, int index)
    {
        buf[index]   = (byte) (value & 0xFF);
        buf[index+1] = (byte) (value >> 8);
        buf[index+2] = (byte) (value >> 16);
        buf[index+3] = (byte) (value >> 24);
    }

    /**
     * Writes the low 16 bits of value little-endian. Higher bits are dropped.
     */
    public static void setWord(int value, byte[]buf, int index)
    {
        buf[index] = (byte) (value & 0xFF);
        buf[index+1] = (byte) (value >> 8);
    }

    /**
     * Returns the folder of the first entry flagged current, with every "/" removed, for example
     * "abc/" becomes "abc". It returns null when getMultiCfg returns null, which happens when the
     * file is missing or no entry is flagged "Y".
     */
    public static String getProfileFolderFromConfig()
    {
        ArrayList<ITCData.TcAndroid_MultiCFG> vRet = getMultiCfg();

        String subString;
        if (vRet!=null){
            ITCData.TcAndroid_MultiCFG pCFG;
            for (int cnt = 0; cnt < vRet.size();cnt ++){
                log.d("[GCM][GcmCommon]13577 [ModifyMultiFile] m_pArrMultiCFG szFolder:" + vRet.get(cnt).szFolder);
                pCFG = vRet.get(cnt);
                if(pCFG.bIsCurr){
                    subString = pCFG.szFolder.replace("/", "");
                    log.d("[GCM][GcmCommon]subString : " + subString);
                    return subString;
                }
            }
        }
        return null;
    }

    /**
     * Makes the entry whose slash-stripped folder equals szFolder the current one. It returns 0
     * when that entry was newly flagged, and only then is the file rewritten. It returns 1 when
     * the entry was found and already current, and -1 when there is no match or no readable
     * config. szFolder must be non-null because it is used before the try block.
     */
    public static int profileCheckAndUpdate(String szFolder)
    {
        boolean bFind = false;
        boolean bChanged = false;

        String szFolderName = szFolder.replace("/", "");
        try {
            log.d("[GCM][GcmCommon]13872 [LoadMultiFile] szFolder:" + szFolder);
            ArrayList<ITCData.TcAndroid_MultiCFG> vRet = getMultiCfg();
            int cnt;

            if (vRet!=null) {
                for( cnt = 0; cnt < vRet.size();cnt ++ ) {
                    log.d("[GCM][GcmCommon]13577 [ModifyMultiFile] m_pArrMultiCFG szFolder:" + vRet.get(cnt).szFolder);
                    if( !szFolderName.equals(vRet.get(cnt).szFolder.replace("/", ""))){
                        vRet.get(cnt).bIsCurr = false;
                    }else{
                        bFind = true;
                        log.d("[GCM][GcmCommon]13579 [ModifyMultiFile] Find szFolder:"+szFolder);
                        if(vRet.get(cnt).bIsCurr == false) {
                            vRet.get(cnt).bIsCurr = true;
                            bChanged = true;
                        }
                        bFind = true;
                    }
                }

                if(bChanged)
                    WriteMultiCFG(vRet);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        log.d("[GCM][GcmCommon]13596 [LoadMultiFile] end");

        // Checking bChanged first means a match that had to be switched reports 0, not 1.
        int result = -1;
        if (bChanged){
            result = 0;
        } else if (bFind)
            result = 1;

        return result;
    }

    /**
     * Parses multibase.cfg as a sequence of records. Each record has three fields, and each field
     * is a 4-byte length read through DBParser.ByteToInt followed by that many bytes. The fields
     * are the file name, the folder, and a "Y"/"N" current flag. It returns null if the file is
     * absent, no record was read, or no record is flagged "Y". Otherwise it returns every record
     * in file order.
     */
    public static ArrayList<ITCData.TcAndroid_MultiCFG> getMultiCfg()
    {
        ArrayList<ITCData.TcAndroid_MultiCFG>vRet = new ArrayList<>();
        boolean ret = false;
        // Each field is read whole into this buffer, which starts at 126 bytes and grows for longer fields.
        byte buf[] = new byte[126];
        byte buf2[] = new byte[4];
        long seek = 0;
        long fileSize;

        try {
            log.d("[GCM][GcmCommon]13380 [GetMultiCfg] Start");
            File file = new File(StorageHelper.getInternalDataDir(), "multibase.cfg");
            if(!file.exists()){
                return null;
            }

            RandomAccessFileEX raf = new RandomAccessFileEX(StorageHelper.getInternalDataDir() + "/multibase.cfg", "r");
            fileSize = raf.length();
            try {
                while (true) {
                    int nSize;
                    ITCData.TcAndroid_MultiCFG pCFG = new ITCData.TcAndroid_MultiCFG();

                    // seek counts the bytes consumed. The loop stops at any field boundary that
                    // reaches the file length, so a partly written last record is dropped rather
                    // than added.
                    if (seek >= fileSize)
                        break;

                    //read szFileName
                    raf.read(buf2, 0, 4);
                    seek += 4;
                    nSize = DBParser.ByteToInt(buf2);
                    if (seek >= fileSize)
                        break;
                    // The buffer only grows, and the whole buffer is passed to ByteToString.
                    // Clearing it after each field keeps bytes from a longer earlier field from
                    // trailing into the next one.
                    if (nSize > buf.length) buf = new byte[nSize];
                    raf.read(buf, 0, nSize);
                    seek += nSize;
                    pCFG.szFileName = DBParser.ByteToString(buf);
                    DBParser.memset(buf, buf.length);
                    log.d("[GCM][GcmCommon]13409 [GetMultiCfg] pCFG.szFileName:" + pCFG.szFileName);

                    //read szFolder
                    if (seek >= fileSize)
                        break;
                    raf.read(buf2, 0, 4);
                    seek += 4;
                    nSize = DBParser.ByteToInt(buf2);
                    if (seek >= fileSize)
                        break;
                    if (nSize > buf.length) buf = new byte[nSize];
                    raf.read(buf, 0, nSize);
                    seek += nSize;
                    pCFG.szFolder = DBParser.ByteToString(buf);
                    DBParser.memset(buf, buf.length);
                    log.d("[GCM][GcmCommon]13421 [GetMultiCfg] pCFG.szFolder:" + pCFG.szFolder);

                    // The third field holds the current flag. Only "Y", ignoring surrounding
                    // whitespace, marks the entry current and sets ret.
                    if (seek >= fileSize)
                        break;
                    raf.read(buf2, 0, 4);
                    seek += 4;
                    nSize = DBParser.ByteToInt(buf2);
                    if (seek >= fileSize)
                        break;
                    if (nSize > buf.length) buf = new byte[nSize];
                    raf.read(buf, 0, nSize);
                    seek += nSize;

                    String szUseGB = DBParser.ByteToString(buf);
                    DBParser.memset(buf, buf.length);
                    log.d("[GCM][GcmCommon]13433 [GetMultiCfg] szUseGB:" + szUseGB);
                    if( szUseGB.trim().equals("Y"))
                    {
                        ret = true;
                        pCFG.bIsCurr = true;
                    }else
                    {
                        pCFG.bIsCurr = false;
                    }
                    vRet.add(pCFG);
                }
            } catch (IOException e) {

            }

            // An IOException inside the loop is swallowed, so the records read before it are still
            // counted by the checks below.
            raf.close();
            if( vRet.size() == 0 ) {
                return null;
            }

            // If every entry is "N", the whole list is reported as null, so callers treat that the
            // same as a missing file.
            if( ret == false) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        log.d("[GCM][GcmCommon]13428 [GetMultiCfg] End");

        // When an exception other than an IOException from the record loop reaches the outer
        // catch, execution falls through to here. The list gathered up to that point is returned,
        // even if it is empty.
        return vRet;
    }

    /**
     * Writes MultiCFG in the layout getMultiCfg reads: for each entry, a length from
     * DBParser.IntToByte followed by the bytes of the file name, then the folder, then "Y" or "N".
     * The return value stays false whether or not the write succeeds, and failures are only
     * printed.
     */
    static boolean WriteMultiCFG(ArrayList<ITCData.TcAndroid_MultiCFG> MultiCFG){
        boolean bRet = false;

        try{
            log.d("[GCM][GcmCommon]13643 [WriteMultiCFG] Start");
            File file = new File(StorageHelper.getInternalDataDir(), "multibase.cfg");
            // The old file is deleted first so the new content is written starting from an empty
            // file.
            if( file.exists() ) {
                file.delete();
            }

            RandomAccessFileEX raf = new RandomAccessFileEX(StorageHelper.getInternalDataDir() + "/multibase.cfg", "rw");

            for( int i = 0; i < MultiCFG.size(); i ++ ) {
                log.d("[GCM][GcmCommon]13558 [WriteMultiCFG] Write Multibase CFG File i:"+i+" szFileName:"+MultiCFG.get(i).szFileName);
                raf.write(DBParser.IntToByte(MultiCFG.get(i).szFileName.getBytes().length));
                raf.write(MultiCFG.get(i).szFileName.getBytes());
                raf.write(DBParser.IntToByte(MultiCFG.get(i).szFolder.getBytes().length));
                raf.write(MultiCFG.get(i).szFolder.getBytes());
                // Each entry's flag is written from bIsCurr, so the flags written are exactly the
                // ones in the list passed in.
                if( MultiCFG.get(i).bIsCurr == true ) {
                    raf.write(DBParser.IntToByte("Y".length()));
                    raf.write("Y".getBytes());
                }else {
                    raf.write(DBParser.IntToByte("N".length()));
                    raf.write("N".getBytes());
                }
            }
            raf.close();
        }catch (Exception e){
            e.printStackTrace();
        }

        log.d("[GCM][GcmCommon]13623 [WriteMultiCFG] End");
        return bRet;
    }

    /**
     * Returns the core's m_bMyAddress field itself, or null when TCApp has no TCCore yet.
     */
    public static byte[] getMyMacAddressFromMain(){
        TCCore tcCore = TCApp.getInstance().getTCCore();
        if (tcCore != null) {
            return tcCore.m_bMyAddress;
        }
        return null;
    }

    /**
     * Formats the first six bytes as 12 uppercase hex digits. For a negative byte, Formatter
     * prints its unsigned form, so -1 becomes "FF" and the result looks like "0A1B2C3D4EFF".
     */
    public static String getMyMacAddressStringFromMain(){
        TCCore tcCore = TCApp.getInstance().getTCCore();
        if (tcCore != null && tcCore.m_bMyAddress != null) {
            byte[] mac = tcCore.m_bMyAddress;
            return String.format("%02X%02X%02X%02X%02X%02X", mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]);
        }
        return null;
    }

    /**
     * Formats the MAC of the current receiver address from the core's DBParser the same way. It
     * returns null when the core or parser is missing.
     */
    public static String getBSMacAddressFromMain(){
        TCCore tcCore = TCApp.getInstance().getTCCore();
        if (tcCore != null && tcCore.mDBParser!=null) {
            byte[] mac = tcCore.mDBParser.GetCurrReceiverNetAddr().byMAC;
            return String.format("%02X%02X%02X%02X%02X%02X", mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]);
        }
        return null;
    }

    /**
     * Returns the core's m_szMultiPath with slashes removed, or null when the path is empty.
     */
    public static String getProfileFolderNameFromMain(){
        TCCore tcCore = TCApp.getInstance().getTCCore();
        String folder = tcCore.m_szMultiPath;
        if(folder.length() > 0){
            folder = folder.replace("/", "");
            return folder;
        }
        return null;
    }

    /**
     * Matches profile exactly against szFileName and returns the first matching folder as stored,
     * with its slashes kept.
     */
    public static String getFolderNameFromProfileName(String profile){
        ArrayList<ITCData.TcAndroid_MultiCFG> vecRet = getMultiCfg();
        if(vecRet != null && vecRet.size() > 0){
            for(ITCData.TcAndroid_MultiCFG cfg : vecRet){
                if(cfg.szFileName.equals(profile)){
                    return cfg.szFolder;
                }
            }
        }
        return null;
    }

    /**
     * The stored folder is compared after stripping slashes, so folderName must be given without
     * them. For example, an entry "abc/" matches "abc".
     */
    public static String getFileNameFromFolderName(String folderName){
        if(folderName == null){
            return null;
        }
        ArrayList<ITCData.TcAndroid_MultiCFG> vecRet = getMultiCfg();
        if(vecRet != null && vecRet.size() > 0){
            for(ITCData.TcAndroid_MultiCFG cfg : vecRet){
                if(cfg.szFolder.replace("/","").equals(folderName)){
                    log.d("[GCM][GcmCommon]getFileNameFromFolderName " + cfg.szFileName);
                    return cfg.szFileName;
                }
            }
        }
        return null;
    }

    /**
     * Resolves profile to its folder, then reads that folder's dbprofile.cfg for the MAC. It
     * returns null if either step fails.
     */
    public static String getBsMacFromProfileName(String profile){
        String folderName = getFolderNameFromProfileName(profile);
        if(folderName != null){
            return getBsMacAddressFromFolder(folderName);
        }
        return null;
    }

    /**
     * The comparison is exact and case-sensitive, so mac must be in the 12-digit uppercase hex
     * form that getBsMacAddressFromFolder produces.
     */
    public static boolean checkProfileAndMac(String profile, String mac){
        String item = getBsMacFromProfileName(profile);
        if(item != null && item.equals(mac)){
            return true;
        }
        return false;
    }

    /**
     * Reads dbprofile.cfg of each listed folder in turn and returns the raw szFolder of the first
     * one whose MAC equals bsMac. A null bsMac throws inside the try, and that case ends in null
     * like a miss.
     */
    public static String getProfileFolderNameFromMac(String bsMac){
        try{

            ArrayList<ITCData.TcAndroid_MultiCFG> vRet = getMultiCfg();
            ITCData.TcAndroid_MultiCFG pCFG;

            if (vRet!=null) {
                for( int cnt = 0; cnt < vRet.size();cnt ++) {
                    log.d("[GCM][GcmCommon]13577 [ModifyMultiFile] m_pArrMultiCFG szFolder:" + vRet.get(cnt).szFolder);
                    pCFG = vRet.get(cnt);
                    if(bsMac.equals(GcmCommon.getBsMacAddressFromFolder(pCFG.szFolder))){
                        return pCFG.szFolder;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        log.d("[GCM][GcmCommon]13596 [LoadMultiFile] end");
        return null;
    }


    /**
     * Returns the first six bytes of dbprofile.cfg as 12 uppercase hex digits. It returns null
     * when the folder path does not exist, the file has six bytes or fewer, or reading fails.
     */
    static String getBsMacAddressFromFolder(String folder){
        byte[] macAddress = new byte[6];
        String cfgFolder = StorageHelper.getInternalDataDir() + "/" + folder;
        File cfg = new File(cfgFolder);
        log.d("[GCM][GcmCommon]cfg:" + cfg);
        if(!cfg.exists()){
            return null;
        }
        try {
            // The file name is appended to cfgFolder without a separator, so folder must already
            // end with "/" for the path to point inside it.
            RandomAccessFileEX dbCfg = new RandomAccessFileEX(cfgFolder + "dbprofile.cfg", "r");
            try {
                if(dbCfg.length() > 6){
                    dbCfg.read(macAddress, 0, 6);
                    String mac = String.format("%02X%02X%02X%02X%02X%02X", macAddress[0], macAddress[1], macAddress[2], macAddress[3], macAddress[4], macAddress[5]);
                    return mac;
                }
            } finally {
                dbCfg.close();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Ensures the cached id exists, then formats its six bytes as 12 uppercase hex digits. For
     * example, the fallback id gives "010203040506".
     */
    public static String getUniqueIdStr(Context context){
        getUniqueId(context);
        return String.format("%02X%02X%02X%02X%02X%02X", mUniqueDeviceId[0], mUniqueDeviceId[1], mUniqueDeviceId[2], mUniqueDeviceId[3], mUniqueDeviceId[4], mUniqueDeviceId[5]);
    }

    /**
     * Fills mUniqueDeviceId once and returns that same array on every later call, even if the
     * stored preference changes afterwards.
     */
    public static byte[] getUniqueId(Context context){
        if(mUniqueDeviceId != null){
            return mUniqueDeviceId;
        }
        mUniqueDeviceId = new byte[6];
        try {
            // stored as the text form of a byte array, e.g. "[1, 2, 3, 4, 5, 6]"
            String macStr = SharedPreference.getSharedPreference(TCApp.getInstance(),"tag_device_mac_addr");
            log.print("api29 GcmCommon getUniqueId wlan0 mac > "+macStr);
            if(macStr!= null){
                // Drops the first and last characters (the brackets) and splits on ", ". Each part
                // is parsed as a signed byte, so a stored "-1" becomes 0xFF.
                String[] macArr = macStr.substring(1, macStr.length() - 1).split(", ");
                // Any other number of parts, or a parse error, falls through to the fixed sequence
                // below. All six bytes are overwritten, so no partly parsed value survives.
                if(macArr.length == 6){
                    for(int i = 0; i < macArr.length; i++){
                        mUniqueDeviceId[i] = Byte.parseByte(macArr[i]);
                    }
                    return mUniqueDeviceId;
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        mUniqueDeviceId[0] = 1;
        mUniqueDeviceId[1] = 2;
        mUniqueDeviceId[2] = 3;
        mUniqueDeviceId[3] = 4;
        mUniqueDeviceId[4] = 5;
        mUniqueDeviceId[5] = 6;

        return mUniqueDeviceId;
    }

    /**
     * Returns true if at least one byte is non-zero, and false for an all-zero or empty array.
     */
    public static boolean checkMac(byte[] macAddress){
        for(byte b : macAddress){
            if(b != 0){
                return true;
            }
        }
        return false;
    }

    /**
     * nextInt(Integer.MAX_VALUE) yields 0 to 0x7FFFFFFE, which always fits in eight lowercase hex
     * digits, with zero-padding for small values. For example, 255 becomes "000000ff".
     */
    public static String getRandomIdStr(){
        Random random = new Random();
        return String.format("%08x", random.nextInt(Integer.MAX_VALUE));
    }

    /**
     * Nothing is sent when there is no current profile or no token can be obtained. Exceptions
     * other than UnsupportedEncodingException are not caught here.
     */
    public static void notiInstall(){
        try {
            String profileFolder = getProfileFolderFromConfig();
            if (profileFolder == null) {
                return;
            }
            byte[] profile = profileFolder.getBytes("UTF-8");
            log.d("[GCM][GcmCommon]getPushSettingsItems profile = " + new String(profile));
            byte[] macAddress = getMyMacAddressFromMain();

            for(byte b : macAddress){
                log.d("[GCM][GcmCommon]getPushSettingsItems macAddress = " + String.format("%02x", b));
            }
            log.d("[GCM][GcmCommon] gcmToken " + gcmToken);
            // An empty cached token is replaced by FirebaseInstanceId's token. A null result ends
            // the call before any request is built.
            if (gcmToken == null || gcmToken.equals("")){
                log.d("[GCM][GcmCommon] gcmToken is null ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
                gcmToken = FirebaseInstanceId.getInstance().getToken();
            }
            if (gcmToken == null) {
                return;
            }
            byte[] token = gcmToken.getBytes("UTF-8");
            log.d("[GCM][GcmCommon]getPushSettingsItems tokenByte = " + new String(token));

            final ITCData.Send_Bs_Data data = new ITCData.Send_Bs_Data();
            data.nCmd = 8002;
            data.nModuleFlag = 1;
            byte[] buf = data.byData;
            // Zero-filling the buffer first means the byte skipped after each string below is a
            // zero terminator that its length counts.
            Arrays.fill(buf, (byte)0x00);

            // The payload layout is: a 2-byte length (string length + 1), the profile bytes and a
            // zero, the six MAC bytes, then a 2-byte length and the token bytes and a zero. For
            // example, profile "abc" and a 10-byte token put the MAC at offset 6, the token length
            // at offset 12, and give nDataLen 25.
            int idx = 0;
            setWord(profile.length + 1, buf, idx);
            idx+=2;
            System.arraycopy(profile, 0, buf, idx, profile.length);
            idx+=(profile.length + 1);
            System.arraycopy(macAddress, 0, buf, idx, macAddress.length);
            idx+=macAddress.length;
            setWord(token.length + 1, buf, idx);
            idx+=2;
            System.arraycopy(token, 0, buf, idx, token.length);
            idx+=(token.length + 1);
            data.nDataLen = idx;
            data.nPort = 0;
            data.bWaitAck = true;
            data.nWaitTime = 5000;

            // The reply is handled asynchronously. profile, macAddress and token are captured here
            // and reused to build the second request.
            GcmBsManager.getInstance().request(data, new GcmBsManager.OnResponseListener() {
                @Override
                public void onDone(ITCData.Recv_Bs_Data recvBSData) {
                    boolean bOK = false;
                    ArrayList<PushSettingsItem> items = new ArrayList<>();
                    if(recvBSData != null) {
                        // 받은 데이터 parsing
                        if(recvBSData.nCmd == 8000) {
                            byte[] recvBSBuf = recvBSData.byData;
                            int nBufLen = recvBSBuf.length;

                            // The reply layout is: a 4-byte item count, 6 MAC bytes, two
                            // length-prefixed strings, one enable byte, then count items. Parsing
                            // starts at the first string length, offset 10.
                            int nOffset = 0;
                            nOffset += 4; // count
                            nOffset += 6; // MAC address

                            int nCount = 0;
                            // The checks below allow each length to be read, cover that field's
                            // bytes, and leave room for what follows.
                            boolean bValid = nBufLen >= nOffset + 2;
                            if (bValid) {
                                nCount = getDword(recvBSBuf, 0);
                                int nLen = getWord(recvBSBuf, nOffset);
                                // Counting from the first length word, this covers 2 length bytes,
                                // nLen content bytes and the next 2-byte length word, for a total
                                // of nLen + 4.
                                bValid = nCount >= 0 && nLen >= 0 && nOffset + nLen + 4 <= nBufLen;
                                if (bValid) {
                                    nOffset += (nLen + 2);
                                    nLen = getWord(recvBSBuf, nOffset);
                                    // Counting from the second length word, this covers 2 length
                                    // bytes, nLen content bytes and the 1-byte enable flag, for a
                                    // total of nLen + 3.
                                    bValid = nLen >= 0 && nOffset + nLen + 3 <= nBufLen;
                                    if (bValid) {
                                        nOffset += (nLen + 2);
                                    }
                                }
                            }

                            if (bValid) {
                                byte notiEnable = recvBSBuf[nOffset];
                                nOffset += 1; // 1 byte Noti Enable

                                bOK = true;

                                PushSettingsItem pushSettingItem = null;
                                try {
                                    // A count of zero leaves bOK true with an empty list, so the
                                    // second request is still sent with no items.
                                    for(int i=0; i<nCount; i++) {
                                        if (nOffset < 0 || nOffset >= nBufLen) {
                                            bOK = false;
                                            break;
                                        }
                                        pushSettingItem = new PushSettingsItem();
                                        int nNextOffset = pushSettingItem.parseData(recvBSBuf, nOffset);
                                        // parseData must move the offset forward. An offset that
                                        // stays the same or goes back ends parsing as invalid and
                                        // guarantees the loop makes progress.
                                        if (nNextOffset <= nOffset) {
                                            bOK = false;
                                            break;
                                        }
                                        nOffset = nNextOffset;
                                        log.d("[GCM][GcmCommon]get - pushSettingItem = " + pushSettingItem.toString());
                                        items.add(pushSettingItem);
                                    }
                                } catch (IndexOutOfBoundsException e) {
                                    bOK = false;
                                }
                            }

                            // The list is all-or-nothing: any parse failure discards every item,
                            // and no second request is sent.
                            if (!bOK) {
                                items.clear();
                                log.e("[GCM][GcmCommon]PUSH_NOTI_SET_LIST error!!!! invalid response data");
                            }
                        } else {
                            log.e("[GCM][GcmCommon]PUSH_NOTI_SET_LIST error!!!! cmd is not PUSH_NOTI_ACK : " + recvBSData.nCmd);
                        }
                    }

                    // The second request is sent only after a reply with command 8000 that parsed
                    // fully. A null reply sends nothing.
                    if(bOK) {
                        ITCData.Send_Bs_Data data = new ITCData.Send_Bs_Data();
                        data.nCmd = 8003;
                        data.nModuleFlag = 1;
                        data.nPort = 0;
                        data.bWaitAck = true;
                        data.nWaitTime = 5000;

                        byte[] buf = data.byData;
                        int idx = 0;
                        int nCount = items.size();
                        // This layout mirrors the reply: the count first, then the six MAC bytes,
                        // then the profile and token strings, each with its length word and
                        // terminator slot.
                        setDword(nCount, buf, idx);
                        idx += 4;

                        System.arraycopy(macAddress,0,buf,idx,6);
                        idx += 6;

                        setWord(profile.length + 1, buf, idx);
                        idx += 2;
                        System.arraycopy(profile, 0, buf, idx, profile.length);
                        idx += (profile.length + 1);

                        setWord(token.length + 1, buf, idx);
                        idx += 2;
                        System.arraycopy(token, 0, buf, idx, token.length);
                        idx += (token.length + 1);

                        // The enable byte is always written as 1, whatever value the reply
                        // carried.
                        buf[idx++] = 1; // Push Noti Enable

                        for(int i=0; i<nCount; i++) {
                            PushSettingsItem pushSettingItem = items.get(i);
                            log.d("[GCM][GcmCommon]set - pushSettingItem = " + pushSettingItem.toString());

                            byte[] itemByte = pushSettingItem.toByte();
                            // Each item is checked against byData's capacity before copying. If
                            // one does not fit, the whole request is dropped rather than sent cut
                            // short.
                            if (idx + itemByte.length > buf.length) {
                                log.e("[GCM][GcmCommon]PUSH_NOTI_SET_LIST error!!!! data too large");
                                return;
                            }
                            System.arraycopy(itemByte, 0, buf, idx, itemByte.length);
                            idx += itemByte.length;
                        }

                        data.nDataLen = idx;

                        // The reply to the second request is only checked for command 8000 and
                        // logged. Nothing is stored or retried.
                        GcmBsManager.getInstance().request(data, new GcmBsManager.OnResponseListener() {
                            @Override
                            public void onDone(ITCData.Recv_Bs_Data recvBSData) {
                                boolean bOK = false;
                                if(recvBSData != null) {
                                    log.d("[GCM][GcmCommon]recvBSData cmd = " + recvBSData.nCmd + ", len = " + recvBSData.nDataLen);
                                    if(recvBSData.nCmd == 8000) {
                                        bOK = true;
                                    } else {
                                        log.e("[GCM][GcmCommon]PUSH_NOTI_SET_LIST error!!!! cmd is not PUSH_NOTI_ACK ");
                                    }
                                } else {
                                    log.e("[GCM][GcmCommon]PUSH_NOTI_SET_LIST error!!!! recvBSData is null");
                                }

                                if(bOK) {
                                    log.d("[GCM][GcmCommon]PUSH_NOTI_SET_LIST finaly O.K  .... Good !!");
                                }
                            }
                        });
                    }
                }
            });
        }catch(UnsupportedEncodingException e){
            e.printStackTrace();
        }
    }

    /**
     * Reads the base station MAC from the folder's dbprofile.cfg, which can be null, and delegates
     * the rest.
     */
    public static void deleteProfile(Context context, String folder, GcmBsManager.OnHttpResponseListener listener){
        String bsMac = getBsMacAddressFromFolder(folder);
        deleteProfileWithMac(context, folder, bsMac, listener);
    }

    /**
     * Sends the delete request to the HTTP server through GcmBsManager rather than through
     * request(). Failures while building it are only printed, and the method returns without
     * calling listener.
     */
    public static void deleteProfileWithMac(Context context, String folder, String sBsMac, GcmBsManager.OnHttpResponseListener listener){


        try {
            // The folder is sent with every "/" removed. For example, "abc/" becomes "abc", and
            // the payload is the bytes 04 00 'a' 'b' 'c' 00, so nDataLen is 6.
            String profile = folder.replace("/", "");
            Send_HttpBs_Data data = new Send_HttpBs_Data();
            data.nCmd = 8006;
            data.nModuleFlag = 1;
            data.nPort = 0;
            data.bWaitAck = true;
            data.nWaitTime = 5000;
            data.sBsMac = sBsMac;
            data.sProfileFolder = profile;
            // Each call tags its request with a new random 8-hex-digit id from getRandomIdStr.
            data.sUniqueId = getRandomIdStr();

            byte[] buf = data.byData;
            Arrays.fill(buf, (byte)0x00);

            int idx = 0;
            byte[] profileBuf = profile.getBytes("UTF-8");
            setWord(profileBuf.length+1, buf, idx);
            idx += 2;
            System.arraycopy(profileBuf, 0, buf, idx, profileBuf.length);
            idx += (profileBuf.length + 1);
            data.nDataLen = idx;
            GcmBsManager gcmBsMgr = GcmBsManager.getInstance();
            // The singleton's context is set before requestToHttpServer runs, so that call has it
            // available.
            gcmBsMgr.setContext(context);
            gcmBsMgr.requestToHttpServer(data, listener);

        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
