package com.bratevo.tcandroid;

import com.bratevo.tcandroid.common.CConnBS;
import com.bratevo.tcandroid.common.CConnReceiver;
import com.bratevo.tcandroid.common.CConnReceiverBSS;
import com.bratevo.tcandroid.common.CConnReceiverESD;
import com.bratevo.tcandroid.common.RMS;
import com.bratevo.tcandroid.common.SharedPreference;
import com.bratevo.tcandroid.common.SystemSettings;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.data.RandomAccessFileEX;
import com.bratevo.tcandroid.module.launcher.LauncherMainModule;
import com.bratevo.tcandroid.utils.CUtil;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.utils.StorageHelper;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class TCCore {

    private static final Logger log = new Logger("TCCore", Logger.Levels.DEBUG);

    ////////////////////////////////////////////
    // enumonator declaraction
    ////////////////////////////////////////////
    public enum FlagMacro  {
        BUSY_MACRO,
        BUSY_MACRO_REMOTE,
        SEND_BTN_STATE,
        SCENE_ACTION,
        IS_REQUEST
    };

    ////////////////////////////////////////////
    // start attribute
    ////////////////////////////////////////////
    public boolean m_bLoadingRoomlist = false;
    public int mStartState = -1;
    public SystemSettings mSystemSettings = null;
    public DBParser mDBParser = null;

    ////////////////////////////////////////////
    // packet attribute
    ////////////////////////////////////////////
    public ITCData.Recv_Bs_Data	m_pRecvBSData = null;

    ////////////////////////////////////////////
    // network attribute
    ////////////////////////////////////////////
    public ITCData.Ip_Adapter_Info m_struAdaptInfo = null;

    public CUtil m_pUtil = null;
    public ArrayList<ITCData.TcAndroid_ProFile> m_pArrPF = null;

    public ITCData.TcAndroid_BS m_pProfileBS = null;
    public ITCData.TcAndroid_ProFile m_pProfileDB = null;
    public CConnBS m_pConnBS = null;
    public CConnReceiver m_pCConnReceiver = null;
    public CConnReceiverBSS m_pCConnReceiverBSS = null;
    public CConnReceiverESD m_pConnReceiverESD = null;
    public RMS m_pRMS = null;
    public TCCore.WorkStartupThread	tWorkStartup = null;

    private int	m_byTypePopUp = 0;

    public boolean	m_bUseBSSPort = true;
    public String m_szMultiPath = "";
    public String m_szMultiFile = "";

    public boolean m_bOffSite = false;

    //~Login-Auth
    public int m_nClientID = -1;
    public boolean m_bCheckAuth = false;
    private int m_nAuthRetryCount = 0;

    public long m_dwBS_IP; // ip address of last detect
    public long m_dwLastDB_IP; // ip address of last detect
    public boolean m_bSearchBS;
    int m_nStartupRetry;
    public int m_wCmd;
    boolean m_bLoginProcess;

    public ArrayList<ITCData.TcAndroid_MultiCFG> m_pArrMultiCFG;
    public String m_szMyProfileName;
    public String m_szPassword;
    private byte[] m_pRtnKeyCode;
    private int m_nRtnKeyCodeLen;
    public int m_nCheckSumKeyCode;
    private TCApp mApp;

    boolean getEncPswd( byte[] pData, int nDataLen )
    {
        boolean bRtnError = false;

        m_pRtnKeyCode = new byte[m_szPassword.length()+1]; // for 0

        log.print("[getEncPswd] m_szPassword length:"+m_szPassword.length());

        if( pData == null )
            return false;

        try
        {
            for(int i=0; i<nDataLen; i++)
            {
                log.print("[getEncPswd] pData["+i+"]:"+pData[i]);
            }

            int nSumKeyCode = 0;
            int nDDMask = 0;

            // sum of the first four bytes, taken as unsigned
            nSumKeyCode += pData[nDDMask];
            if( pData[nDDMask++] < 0 ) nSumKeyCode += 256;

            nSumKeyCode += pData[nDDMask];
            if( pData[nDDMask++] < 0 ) nSumKeyCode += 256;

            nSumKeyCode += pData[nDDMask];
            if( pData[nDDMask++] < 0 ) nSumKeyCode += 256;

            nSumKeyCode += pData[nDDMask];
            if( pData[nDDMask++] < 0 ) nSumKeyCode += 256;

            log.print("[getEncPswd] nSumKeyCode:"+nSumKeyCode);
            m_nCheckSumKeyCode = nSumKeyCode;
            m_nCheckSumKeyCode &= 0x000000FF;

            log.print("[getEncPswd] m_nCheckSumKeyCode:"+m_nCheckSumKeyCode);

            int i=0;
            for(i = 0; i < m_szPassword.length(); i++)
            {
                m_pRtnKeyCode[i] = (byte) m_szPassword.charAt(i);
                m_pRtnKeyCode[i] ^= m_nCheckSumKeyCode;

            }

            m_pRtnKeyCode[i] = 0;
            m_pRtnKeyCode[i] ^= m_nCheckSumKeyCode;

            i++;
            m_nRtnKeyCodeLen = i;

            bRtnError = true;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return bRtnError;
    }

    boolean CheckEncPwd()
    {
        boolean bRtnError = false;

        if( m_nRtnKeyCodeLen < 0 )
            return false;

        try
        {
            byte[] bPacket = new byte[m_nRtnKeyCodeLen + 4];

            log.print("[CheckEncPwd] m_nRtnKeyCodeLen:"+m_nRtnKeyCodeLen);
            System.arraycopy( DBParser.IntToByte(m_nRtnKeyCodeLen), 0, bPacket, 0, 4);
            System.arraycopy( m_pRtnKeyCode, 0, bPacket, 4, m_nRtnKeyCodeLen );

            m_wCmd = 5002;
            if (true == m_pConnBS.SendPacket(m_wCmd, bPacket, m_nRtnKeyCodeLen + 4, true, 3000)) {
                bRtnError = true;
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return bRtnError;
    }

    public boolean CheckAuth()
    {
        boolean bRetn = true;

        try
        {
            log.print("[CheckAuth] m_bIsBusyMacro = true");
            setFlagMacro(FlagMacro.BUSY_MACRO, true);

            log.print("[CheckAuth] CheckAuth ClientID:"+m_nClientID );
            log.print("[CheckAuth] CheckAuth m_pArrPF:"+m_pArrPF.size() );

            if( m_nClientID == -1 )
            {
                m_pProfileDB = m_pArrPF.get(tWorkStartup.getPosition());
                m_szMyProfileName = m_pProfileDB.szFileName;

                String szFileName = m_szMyProfileName;

                log.print("[CheckAuth] szFileName:"+szFileName);

                // get client id from profile file
                int nStartIndex = szFileName.indexOf("_O") + 2;
                String szTmp = szFileName.substring(nStartIndex);
                int nEndIndex = szTmp.indexOf("_");
                szTmp = szTmp.substring(0, nEndIndex );
                m_nClientID = Integer.parseInt(szTmp, 16);

            }

            m_bCheckAuth = true;

            m_bLoginProcess = true;

            log.print("[CheckAuth] CheckAuth ClientID:"+m_nClientID );

            log.print("[CheckAuth] REQ_AUTH MAC:"+DBParser.getMACID(m_struAdaptInfo.Address) );

            // REQ_AUTH: client id followed by the MAC address
            byte[] bPacket = new byte[6+4];
            System.arraycopy( DBParser.IntToByte(m_nClientID), 0, bPacket, 0, 4);
            System.arraycopy( m_struAdaptInfo.Address, 0, bPacket, 4, 6);

            if( SendToBS(5001, bPacket, 6+4, true, 1000*10) != 1 ) {

                if( m_nAuthRetryCount-- > 0 )
                {
                    log.print("Auth Fail ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
                    log.print("[CheckAuth] SetTimer(TimerType.TIMER_CHECKAUTH, 1000)");
                    SetTimer(39, 1000);
                }
                else
                {
                    StopNoti2();
                    ((LauncherMainModule)mApp.getModuleManager().getModule(0)).dismissProgressDialog();

                    ITCData.Noti2_Info n2Data = new ITCData.Noti2_Info();
                    n2Data.strTitle = "Communication Error";
                    n2Data.strText = "Unexpected response from the basestation.";
                    n2Data.bAlert = false;
                    n2Data.nTimeout = -1;
                    n2Data.btn1 = "Retry";
                    n2Data.btn2 = "Cancel";
                    n2Data.bShowCore = false;
                    n2Data.nModuleUsing = 1;

                    ShowCommunicationError( n2Data );

                    log.print("[CheckAuth] REQ_AUTH Fail!");
                    log.print("[CheckAuth] CloseBS()");
                    CloseBS();
                    m_bCheckAuth = false;
                }

                bRetn = false;
            }

            log.print("[CheckAuth] m_pRecvBSData.nCmd:"+m_pRecvBSData.nCmd);
            if (m_pRecvBSData.nCmd != 5099 && m_pRecvBSData.nCmd != -1) {
                log.print("[CheckAuth] finish Noti2");
            }
            else
            {
                bRetn = false;
            }

            log.print("[CheckAuth] m_bIsBusyMacro = false");

        }
        catch(Exception e)
        {
            e.printStackTrace();
            log.e("[CheckAuth] m_bIsBusyMacro = false");

            bRetn = false;
        }
        finally
        {
            setFlagMacro(FlagMacro.BUSY_MACRO, false);
        }

        log.print("[CheckAuth] CheckAuth End : " + bRetn);

        return bRetn;
    }

    public boolean LogoutAuth()
    {
        boolean bReturn = false;

        if( m_pConnBS == null ) {
            log.print("[FactoryDefault] LogoutAuth error return: m_pConnBS==null");
            return bReturn;
        }

        try
        {
            if( m_nClientID < 0 )
                return true;

            log.print("[LogoutAuth] LogoutAuth ClientID:" + m_nClientID);

            log.print("[LogoutAuth] AUTH_LOGOUT MAC:" + DBParser.getMACID(m_struAdaptInfo.Address));

            // AUTH_LOGOUT
            byte[] bPacket = new byte[6 + 4];
            System.arraycopy(DBParser.IntToByte(m_nClientID), 0, bPacket, 0, 4);
            System.arraycopy(m_struAdaptInfo.Address, 0, bPacket, 4, 6);

            if (SendToBS(5006, bPacket, 6 + 4, true, 1000 * 5) != 1) {
                log.print("[LogoutAuth] AUTH_LOGOUT Fail!");
                log.print("[LogoutAuth] CloseBS()");
                CloseBS();
            }
            else
            {
                bReturn = true;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        log.print("[LogoutAuth] CheckAuth End");

        return bReturn;
    }

    public String CreateMultiFolder(String szFileName) {
        String szPath = "";

        // unique folder name: MYYYYMMDDHHMMSS
        try {
            log.print("[CreateMultiFolder] Start");
            if(szFileName == null || szFileName.equals("")) {
                szFileName = "My Home";
            }

            Calendar cal = Calendar.getInstance();
            szPath = "M"+String.format("%04d%02d%02d%02d%02d%02d",
                    cal.get(Calendar.YEAR)
                    ,cal.get(Calendar.MONTH)+1
                    ,cal.get(Calendar.DAY_OF_MONTH)
                    ,cal.get(Calendar.HOUR_OF_DAY)
                    ,cal.get(Calendar.MINUTE)
                    ,cal.get(Calendar.SECOND)
            );

            // create multibase folder
            m_pUtil.mkdir(StorageHelper.getInternalDataDir()+"/"+szPath);
            log.print("[CreateMultiFolder] Create New File");

            // create multibase.cfg
            File file = new File(StorageHelper.getInternalDataDir(), "multibase.cfg");

            boolean bIsCurr = false;

            ITCData.TcAndroid_MultiCFG data = new ITCData.TcAndroid_MultiCFG();
            data.szFileName = szFileName;
            data.szFolder = szPath+"/";

            if( file.exists() == false )
            {
                m_pArrMultiCFG.clear();
                bIsCurr = true;

                data.bIsCurr = bIsCurr;
                m_szMultiPath = data.szFolder;
                m_szMultiFile = szFileName;
            }
            else
            {
                data.bIsCurr = false;
            }

            m_pArrMultiCFG.add( data );

            WriteMultiCFG();

        } catch(Exception e) {
            e.printStackTrace();
        }

        log.print("[CreateMultiFolder] szPath:"+szPath+"/"+" szFile:"+szFileName);

        return szPath+"/";
    }

    public boolean DeleteMultiFolder( String szFolder )
    {
        boolean bFindFile = false;
        boolean bRetn = false;

        try {
            boolean bIsCurr = false;

            log.print("[DeleteMultiFolder] szFolder:" + szFolder);

            for (int i = 0; i < m_pArrMultiCFG.size(); i++) {
                String szTmp = m_pArrMultiCFG.get(i).szFolder;
                if (szFolder.equals(szTmp)) {
                    log.print("[DeleteMultiFolder] Find szFolder:" + szFolder);
                    m_pArrMultiCFG.remove(i);
                    bFindFile = true;
                    break;
                }
            }

            // make sure curr path exists
            bIsCurr = false;
            for (int i = 0; i < m_pArrMultiCFG.size(); i++) {
                boolean bTmp = m_pArrMultiCFG.get(i).bIsCurr;

                if (bTmp == true) {
                    bIsCurr = true;
                    break;
                }
            }

            if( bIsCurr == false )
            {
                m_pArrMultiCFG.get(0).bIsCurr = true;
            }

            // update multibase.cfg
            if( bFindFile )
            {
                WriteMultiCFG();
            }

            bRetn = m_pUtil.DeleteDir(StorageHelper.getInternalDataDir()+"/"+szFolder);

        }
        catch(Exception e)
        {
            e.printStackTrace();

            bRetn = bFindFile;
        }

        log.print("[DeleteMultiFolder] End");

        return bRetn;
    }

    public boolean ModifyMultiFile( String szFolder, String szFileName )
    {
        boolean bFindFile = false;
        boolean bRetn = false;

        try {
            log.print("[ModifyMultiFile] szFName:" + szFileName);

            for (int i=0; i<m_pArrMultiCFG.size(); i++) {
                String szTmp = m_pArrMultiCFG.get(i).szFolder;

                if(szFolder.equals( szTmp ) ) {
                    log.print("[ModifyMultiFile] Find szFolder:" + szFolder);
                    m_pArrMultiCFG.get(i).szFileName = szFileName;

                    bFindFile = true;
                    break;
                }
            }

            // update multibase.cfg
            if( bFindFile )
            {
                WriteMultiCFG();
            }

            bRetn = bFindFile;
        }
        catch(Exception e)
        {
            e.printStackTrace();

            bRetn = false;
        }

        log.print("[ModifyMultiFile] end");

        return bRetn;
    }

    public boolean LoadMultiFile(String szFolder) {

        boolean bRetn = false;

        try {
            log.print("[LoadMultiFile] szFolder:" + szFolder);

            if (m_szMultiPath.equals(szFolder)) {
                m_byTypePopUp = 0;
                ITCData.Run_Data_Default pRunData = new ITCData.Run_Data_Default();
                pRunData.nRoomID = mDBParser.getDefaultRoomID();
                pRunData.nDeviceID = -1;
                pRunData.nPageID = -1;

                ITCData.Module_WParam wParam = new ITCData.Module_WParam();
                wParam.nData = 1;

                ITCData.Module_LParam lParam = new ITCData.Module_LParam();
                lParam.pRunData = pRunData;

                try {
                    log.print("[LoadMultiFile] MC_RUN_MODULE : DefaultActivity");
                    ModuleCommandProc(7, wParam, lParam);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            else
            {
                boolean bFindFile = false;
                bRetn = false;

                for (int i = 0; i < m_pArrMultiCFG.size(); i++) {

                    log.print("[ModifyMultiFile] m_pArrMultiCFG szFolder:" + m_pArrMultiCFG.get(i).szFolder);

                    String szTmp = m_pArrMultiCFG.get(i).szFolder;
                    if (szFolder.equals(szTmp)) {
                        log.print("[ModifyMultiFile] Find szFolder:" + szFolder);
                        m_pArrMultiCFG.get(i).bIsCurr = true;

                        bFindFile = true;
                        bRetn = true;
                    } else {
                        m_pArrMultiCFG.get(i).bIsCurr = false;
                    }
                }

                // update multibase.cfg
                if (bFindFile) {
                    WriteMultiCFG();
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        log.print("[LoadMultiFile] end");

        return bRetn;
    }

    private boolean CheckMultiCFG() {

        log.print("[CheckMultiCFG] Start");

        boolean bRetn = false;

        File file1 = new File(StorageHelper.getInternalDataDir(), "multibase.cfg");
        File file2 = new File(StorageHelper.getInternalDataDir(), "model.json");
        File file3 = new File(StorageHelper.getInternalDataDir(), "core_model.json");

        if( file1.exists() == false && file2.exists() == false && file3.exists() == false )
            bRetn = false;
        else
            bRetn = true;

        log.print("[CheckMultiCFG] bRetn:"+bRetn);

        return bRetn;
    }

    public boolean WriteMultiCFG()
    {

        try
        {
            log.print("[WriteMultiCFG] Start");

            File file = new File(StorageHelper.getInternalDataDir(), "multibase.cfg");
            if( file.exists() == true )
            {
                file.delete();
            }

            byte[] bDataBuf;
            RandomAccessFileEX pDB = new RandomAccessFileEX(StorageHelper.getInternalDataDir()+"/multibase.cfg", "rw");

            for( int i=0; i<m_pArrMultiCFG.size(); i++ )
            {
                log.print("[WriteMultiCFG] Write Multibase CFG File i:"+i+" szFileName:"+m_pArrMultiCFG.get(i).szFileName);

                // write filename
                bDataBuf = DBParser.IntToByte(m_pArrMultiCFG.get(i).szFileName.length()); pDB.write(bDataBuf);
                bDataBuf = m_pArrMultiCFG.get(i).szFileName.getBytes(); pDB.write(bDataBuf);

                // write folder name
                bDataBuf = DBParser.IntToByte(m_pArrMultiCFG.get(i).szFolder.length()); pDB.write(bDataBuf);
                bDataBuf = m_pArrMultiCFG.get(i).szFolder.getBytes(); pDB.write(bDataBuf);

                // write current file
                if( m_pArrMultiCFG.get(i).bIsCurr == true )
                {
                    String szTmp = "Y";
                    bDataBuf = DBParser.IntToByte(szTmp.length()); pDB.write(bDataBuf);
                    bDataBuf = szTmp.getBytes(); pDB.write(bDataBuf);
                }
                else
                {
                    String szTmp = "N";
                    bDataBuf = DBParser.IntToByte(szTmp.length()); pDB.write(bDataBuf);
                    bDataBuf = szTmp.getBytes(); pDB.write(bDataBuf);
                }
            }

            pDB.close();

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        log.print("[WriteMultiCFG] End");

        return false;
    }

    public String GetCFGPath(int i) {
        return m_pArrMultiCFG.get(i).szFolder;
    }

    public String GetCFGFile(int i) {
        return m_pArrMultiCFG.get(i).szFileName;
    }

    public boolean GetCFGCurr(int i) {
        return m_pArrMultiCFG.get(i).bIsCurr;
    }

    public boolean CompareDBFile() {

        boolean bResult = false;

        try {

            log.print("[CompareDBFile] DB Serial My:" + m_pRMS.m_dwMySerial);

            boolean bModelCount = false;
            long	dwDBChecksum = 0;
            String szTemp = "";

            for (int i = 0; i < m_pRMS.m_pRMSVersion.FileNum; i++) {
                szTemp = m_pRMS.m_pRMSVersion.FileInfo[i].FileName;

                if (szTemp.indexOf("_O") > 0) {
                    if (m_pRMS.m_pRMSVersion.FileInfo[i].FileName.indexOf("_model.json") != -1) {
                        dwDBChecksum = m_pRMS.GetChecksumByFileName(m_pRMS.m_pRMSVersion.FileInfo[i].FileName, "_C");
                        if (m_pRMS.m_dwMySerial == dwDBChecksum) {
                            log.print("[CompareDBFile] Same model.json.");
                            bModelCount = true;
                        } else {
                            break;
                        }
                    }
                }
            }

            if (bModelCount)
                bResult = true;
            else
                log.print("[CompareDBFile] DBFile Version Different[" + dwDBChecksum + "].");

        } catch(Exception e) {
            e.printStackTrace();
        }

        return bResult;
    }

    public boolean StartReceiver()
    {
        boolean bRet = true;

        try
        {
            log.print("[StartReceiver] Start");

            StopReceiver();

            if( m_pCConnReceiver == null )
                m_pCConnReceiver = new CConnReceiver();

            if( m_pCConnReceiverBSS == null )
                m_pCConnReceiverBSS = new CConnReceiverBSS();

            if( m_pConnReceiverESD == null )
                m_pConnReceiverESD = new CConnReceiverESD();

            if( m_pCConnReceiver != null && m_pCConnReceiverBSS != null && m_bUseBSSPort ) {
                bRet = true;

                if( m_pCConnReceiver.Create() == false ) {

                    log.print("[StartReceiver] Receiver Socket Create Fail!");

                    SetTimer(84, 500);

                    bRet = false;
                }

                if( m_pCConnReceiverBSS.Create() == false ) {

                    log.print("[StartReceiver] ReceiverBSS Socket Create Fail!");

                    SetTimer(85, 500);

                    bRet = false;
                }
            }

            if (m_bUseBSSPort == true && m_pConnReceiverESD.Create() == false) {
                log.print("[StartReceiver] ReceiverESD Socket Create Fail!");

                SetTimer(86, 500);

                bRet = false;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return bRet;
    }

    public boolean StopReceiver()
    {
        try
        {
            if( m_pCConnReceiver != null ) {
                m_pCConnReceiver.Destroy();
                m_pCConnReceiver = null;
            }

            if( m_pCConnReceiverBSS != null ) {
                m_pCConnReceiverBSS.Destroy();
                m_pCConnReceiverBSS = null;
            }

            if( m_pConnReceiverESD != null ) {
                m_pConnReceiverESD.Destroy();
                m_pConnReceiverESD = null;
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return true;
    }

    boolean getMACProfileInfo()
    {
        try
        {
            RandomAccessFileEX pDB = new RandomAccessFileEX(StorageHelper.getInternalDataDir()+"/"+m_szMultiPath+"dbprofile.cfg", "r");

            pDB.read( m_pProfileBS.mac, 0, 6 );

            byte[] szTmp = new byte[4];
            pDB.read( szTmp, 0, 4 );

            int nTmp = DBParser.ByteToInt(szTmp);

            szTmp = new byte[nTmp];
            pDB.read( szTmp, 0, szTmp.length );

            m_szMyProfileName = DBParser.ByteToString(szTmp);

            String szFileName = m_szMyProfileName;
            log.print("[GetMACProfileInfo] szFileName:"+szFileName);

            // get client id from profile file
            int nStartIndex = szFileName.indexOf("_O") + 2;
            String szTmp2 = szFileName.substring(nStartIndex);
            int nEndIndex = szTmp2.indexOf("_");
            szTmp2 = szTmp2.substring(0, nEndIndex );
            m_nClientID = Integer.parseInt(szTmp2, 16);

            log.print("[GetMACProfileInfo] m_nClientID:"+m_nClientID);

            // number of basestation lookups by MAC
            int nRetry = 2;

            if( mStartState < 6 )
            {
                if(m_bOffSite) {
                    pDB.close();
                    return true;
                }

                log.print("[GetMACProfileInfo] m_nStartupRetry : "+ m_nStartupRetry);
                if( m_nStartupRetry > 0 ) {
                    pDB.close();
                    return false;
                }

                nRetry = 3;
            }

            m_bSearchBS = true;

            log.print("[GetMACProfileInfo] m_bLoadingRoomlist : "+ m_bLoadingRoomlist);

            if( mSystemSettings.getUseRemoteAccess() == false || ( mSystemSettings.getUseRemoteAccess() == true && 3 != SharedPreference.getIntSharedPreference(mApp, "ACCESS_NETWORK", 1)) )
            {
                while( true )
                {
                    m_dwBS_IP = m_pConnBS.GetIPAddressByMAC( m_pProfileBS.mac, true ) ;

                    if( 0 != m_dwBS_IP ) {
                        break;
                    }

                    if( (--nRetry) == 0 )
                        break;
                }
            }

            m_bSearchBS = false;

            if(m_dwBS_IP != 0) {
                m_dwLastDB_IP = m_dwBS_IP;

                StartReceiver();
            }

            log.print("[GetMACProfileInfo] m_dwBS_IP:"+m_dwBS_IP);

            pDB.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();

            log.e("[GetMACProfileInfo] "+e.getMessage());
        }

        m_bSearchBS = false;

        return (m_dwBS_IP != 0);
    }

}
