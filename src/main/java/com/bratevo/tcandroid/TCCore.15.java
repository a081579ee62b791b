package com.bratevo.tcandroid;

import android.os.Handler;
import android.os.Looper;
import com.bratevo.tcandroid.common.CConnBS;
import com.bratevo.tcandroid.common.CConnProv;
import com.bratevo.tcandroid.common.CConnReceiverBSS;
import com.bratevo.tcandroid.common.NetworkChangeReceiver;
import com.bratevo.tcandroid.common.SharedPreference;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.module.launcher.data.ControlDTO;
import com.bratevo.tcandroid.module.volume.VolumeMainModule;
import com.bratevo.tcandroid.utils.EventWait;
import com.bratevo.tcandroid.utils.Logger;
import java.util.ArrayList;

public class TCCore {
    private static final Logger log = new Logger("TCCore", Logger.Levels.DEBUG);

    /**
     * Single-byte payload sent with CMD_BUT_STATE; 1 means pressed and 0 means normal.
     */
    public byte[] m_byButtonState = new byte[1];
    public ArrayList<ITCData.TcAndroid_BS> m_pArrBS = null;
    public ArrayList<ITCData.TcAndroid_ProFile> m_pArrPF = null;

    public CConnBS m_pConnBS = null;

    public CConnReceiverBSS m_pCConnReceiverBSS = null;
    private EventWait mSendToBSWait = null;

    public boolean m_bMRX10Able = true;
    public boolean m_bVolPopupProcess = false;


    /**
     * Countdown of sends before a press reverts to normal; -1 disables it.
     */
    public int m_nSendPressBtnState = -1;
    public boolean m_bSendFavoriteDown = false;
    public boolean m_bSuccessUDP = false;
    public boolean m_bUseBSSPort = true;

    public boolean m_bOffSite = false;
    public boolean m_bSendBtnStat;
    public int m_nBtnDwnSndCnt;
    public int m_nBtnUpSndCnt;
    public boolean m_bBtnDownStateOK;
    private TCApp mApp;

    /**
     * Switches to remote access only when m_bMRX10Able is false and auto switching is valid. Any
     * exception is logged and swallowed.
     */
    public void checkRequireRemote() {
        log.e("[OffSite] checkRequireRemote, m_bMRX10Able : " + m_bMRX10Able);
        try {
            if(!m_bMRX10Able && NetworkChangeReceiver.isValidAutoSwitching()) {
                log.e("[OffSite] isValidAutoSwitching true");
                // Defaults to 1 when nothing is saved, so an unset preference counts as auto
                // switching.
                int savedAccessIndex = SharedPreference.getIntSharedPreference(TCApp.getInstance(), "ACCESS_NETWORK", 1);
                log.print("[OffSite] savedAccessIndex : "+savedAccessIndex);
                // While the network timer is still running, nothing is switched; the remote switch
                // is tried only once it is absent, shut down or terminated.
                if (NetworkChangeReceiver.m_timer != null && !NetworkChangeReceiver.m_timer.isShutdown() && !NetworkChangeReceiver.m_timer.isTerminated()) {
                    log.print("[OffSite] jdoe NetworkChangeReceiver.m_timer.isShutdown() : " + NetworkChangeReceiver.m_timer.isShutdown() + ", NetworkChangeReceiver.m_timer.isTerminated()) : " + NetworkChangeReceiver.m_timer.isTerminated());
                } else if(!m_bOffSite && TCApp.getInstance().getTCCore().mSystemSettings.getUseRemoteAccess() && savedAccessIndex == 1) {
                    log.print("[OffSite] ACCESS_AUTO_SWITCHING !!");
                    TCApp.getInstance().getTCCore().m_bOffSite = false;
                    TCApp.getInstance().getTCCore().changeAccessRemote();
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * m_pArrBS must be non-null; an empty list yields an empty result.
     */
    public ArrayList<ControlDTO> getArrBS() {
        ArrayList<ControlDTO> title = new ArrayList<>();
        log.print("[getArrBS] BS Count:"+m_pArrBS.size());
        for (int i = 0; i < m_pArrBS.size(); i++) {
            log.print("[getArrBS] BS Model:"+ String.format("%X", m_pArrBS.get(i).nModelID));
            String ls_titl = DBParser.ByteToString(m_pArrBS.get(i).name);
            // An unnamed unit falls back to a model label; an unknown nModelID leaves the title
            // empty.
            if (ls_titl.equals("")) {
                switch (m_pArrBS.get(i).nModelID) {
                    case 0x8001:
                        ls_titl = "MRX-20";
                        break;
                    case 0x8003:
                        ls_titl = "GEN2 CP-1";
                        break;
                    case 0x8005:
                        ls_titl = "GEN2 CP-2";
                        break;
                    case 0x8006:
                        ls_titl = "MRX-8";
                        break;
                    case 0x8100:
                        ls_titl = "MRX-10";
                        break;
                    case 0x8300:
                        ls_titl = "MRX-10N";
                        break;
                    case 0x8009:
                        ls_titl = "MRX-5";
                        break;
                    default:
                        break;
                }
            }

            // A description is appended in parentheses, so "MRX-8" with "Lobby" becomes
            // "MRX-8(Lobby)".
            String ls_desc = DBParser.ByteToString(m_pArrBS.get(i).desc);
            if (!ls_desc.equals(""))
                ls_titl += "(" + ls_desc + ")";

            // The stored address has its byte order swapped before formatting.
            String ls_addr = DBParser.getIPAddress(CConnProv.swap((int) m_pArrBS.get(i).ip));
            log.print("[getArrBS] ls_titl : "+ls_titl +" ls_addr : "+ls_addr);
            title.add(new ControlDTO(ls_titl, ls_addr));
        }
        return title;
    }

    /**
     * m_pArrPF must be non-null; each entry maps its description to its PF name.
     */
    public ArrayList<ControlDTO> getArrPF() {
        ArrayList<ControlDTO> title = new ArrayList<>();
        log.print("[getArrPF] PF Count:"+m_pArrPF.size());
        for (int i = 0; i < m_pArrPF.size(); i++) {
            log.print("[getArrPF] PF File:"+m_pArrPF.get(i).szFileName);
            String ls_titl = m_pArrPF.get(i).szDesc;
            String ls_path = m_pArrPF.get(i).szPFName;
            title.add(new ControlDTO(ls_titl, ls_path));
        }
        return title;
    }


    /**
     * Any mode other than 1 resets the state to normal.
     */
    public void SetButtonState(int iMode) {
        // 1 = BTN_PRESS, 0 = BTN_NORMAL
        if (iMode == 1) {
            log.print("[SetButtonState] m_byButtonState[0] = BTN_PRESS");
            m_byButtonState[0] = 1;
        } else {
            log.print("[SetButtonState] m_byButtonState[0] = BTN_NORMAL");
            m_byButtonState[0] = 0;
        }
    }

    public boolean SendButtonState(boolean bDelay) {
        // Returns before any counter or countdown changes when the link status is above 1.
        if (1 < m_pConnBS.IsConnected()) {
            log.print("[SendButtonState] 1 < m_pConnBS.IsConnected()");
            return false;
        }
        log.print("[SendButtonState] m_nSendPressBtnState : "+m_nSendPressBtnState+"  m_bUseBSSPort : "+m_bUseBSSPort +"  m_bSendBtnStat : "+ m_bSendBtnStat);
        // With a countdown of 2, the first send keeps the press and the second sends normal and
        // sets -1.
        if (0 < m_nSendPressBtnState) {
            m_nSendPressBtnState--;
            if (m_nSendPressBtnState <= 0) {
                log.print("[SendButtonState] m_byButtonState[0] = BTN_NORMAL");
                m_byButtonState[0] = 0;
                m_nSendPressBtnState = -1;
            }
            log.print("[SendButtonState] m_byButtonState:"+m_byButtonState[0]);

        }

        // 2014 = CMD_BUT_STATE
        int nWaitTime = 300;
        // Sends directly over UDP only when neither the BSS port nor off-site mode is in use.
        if (!m_bUseBSSPort && !m_bOffSite) {
            log.print("[SendButtonState] m_bVolPopupProcess:"+m_bVolPopupProcess +" nWaitTime:"+nWaitTime);
            log.print("[SendButtonState] 33 CMD_BUT_STATE:"+m_byButtonState[0]);
            if( !m_pConnBS.SendPacketUDP(2014, m_byButtonState, 1, bDelay, nWaitTime)) {
                m_bSuccessUDP = false;
                return false;
            }
        } else if( !m_bSendBtnStat && !IsWorkMacro()) {
            return false;
        } else {
            if (m_bOffSite) {
                log.D("[SendButtonState] 11 CMD_BUT_STATE:"+m_byButtonState[0]);
                if (!m_pConnBS.SendPacket(2014, m_byButtonState, 1, bDelay, nWaitTime)) {
                    return false;
                }
            } else {
                // These flags are set before the send, so they stay set even if the send then
                // fails.
                if (m_byButtonState[0] == 1) {
                    m_bBtnDownStateOK = true;
                    m_bSendFavoriteDown = true;
                }
                log.d("[SendButtonState] 22 CMD_BUT_STATE:"+m_byButtonState[0]);
                if (m_pCConnReceiverBSS == null)
                    return false;
                if( !m_pCConnReceiverBSS.SendPacketUDP(2014, m_byButtonState, 1, bDelay, nWaitTime)) {
                    log.D("[SendButtonState] fail");
                    m_bSuccessUDP = false;
                    return false;
                } else {
                    log.d("[SendButtonState] success");
                    m_bSuccessUDP = true;
                }
            }
        }

        // m_nBtnUpSndCnt counts consecutive normal-state sends and restarts at 0 on any press.
        if (m_byButtonState[0] == 0) {
            m_nBtnUpSndCnt++;
            log.D("[SendButtonState] End m_nBtnUpSndCnt:"+m_nBtnUpSndCnt);
        } else
            m_nBtnUpSndCnt = 0;
        // m_nBtnDwnSndCnt counts every successful send, pressed or not; the volume module timeout
        // is reset only after a successful send.
        m_nBtnDwnSndCnt++;
        log.D("[SendButtonState] End m_nBtnDwnSndCnt:"+m_nBtnDwnSndCnt);

        // 24 = volume main module
        ((VolumeMainModule)mApp.getModuleManager().getModule(24)).resetTimeout();
        return true;
    }

    public synchronized void notifyBS() {
        log.print("[SendToBSWait] notifyBS()");
        // The signal runs 100 ms later on the main thread, after this method has returned and
        // released the lock.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                log.print("[SendToBSWait] notifyBS() delaied --------");
                mSendToBSWait.signal();
            }
        }, 100);
    }
}
