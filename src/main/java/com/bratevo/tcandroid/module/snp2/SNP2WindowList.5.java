package com.bratevo.tcandroid.module.snp2;

import android.view.View;
import android.widget.AbsListView;
import com.bratevo.tcandroid.custom.dslv.DragSortListView;
import com.bratevo.tcandroid.module.snp2.data.ClassSNP2SettingsInfo;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_ITEM_LIST;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Settings list window. Each setter sends through pMain.m_msSettingMenuComm and then checks
 * pMain.m_Ret.bIsError to choose between the TCP error notice and the follow-up page.
 */
public class SNP2WindowList extends SNP2Base implements
        View.OnTouchListener, AbsListView.OnScrollListener,
        DragSortListView.DropListener, DragSortListView.KeyDownGrabberListener,
        View.OnClickListener {
    public ArrayList<ClassSNP2SettingsInfo> arrInfo = new ArrayList<ClassSNP2SettingsInfo>();
    public SNP2_ITEM_LIST m_list = null;
    private byte m_btVideoOutput = -1;
    private int m_iScreenTime = -1;
    private int m_iScreenCycling = -1;
    int nSelectedPos = -1;
    MyMusicSharedPCInfo pcinfo = new MyMusicSharedPCInfo();
    private boolean bIsSearchSharedComputer = true;

    private void showSharedAccountErrId() {
        // -1 is stored as the notification page before this error notice, as in
        // showNotiVersionInfo.
        pMain.nNotiPage = -1;
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("nTimeOut", 30000);
        params.put("notiType", 0);
        params.put("title", "Notification:");
        params.put("is_progress_stop", true);
        params.put("content", "The username and/or password entered are incorrect.");
        pMain.ShowNotiPage(params);
    }

    private void showSearchSharedFolderNotFound() {
        pMain.nNotiPage = 732;
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("nTimeOut", 3000);
        params.put("notiType", 0);
        params.put("title", "Notification:");
        params.put("is_progress_stop", true);
        params.put("content", "No Shared media folders were found.");
        pMain.ShowNotiPage(params);
    }

    private void showDeleteThisFolder(int nPos) {
        // Expects strData as "folder&splitPC", with the folder name first and the PC name second;
        // without the separator, strName[1] throws ArrayIndexOutOfBoundsException.
        String[] strName = arrInfo.get(nPos).strData.split("&split");
        String strFolderName = strName[0].trim();
        String strPCName = strName[1].trim();
        pMain.nNotiPage = 729;
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        // A timeout of -1 with two buttons; the notice stays until Yes or Cancel is chosen.
        params.put("nTimeOut", -1);
        params.put("notiType", 2);
        params.put("title", "Notification");
        params.put("content", String.format("%s on\n%s\nwill be deleted from the shared folder list.", new Object[]{strFolderName, strPCName}));
        params.put("btn1", "Yes");
        params.put("btn1_comment", "Delete this folder.");
        params.put("btn2", "Cancel");
        params.put("btn2_comment", "Do not delete this folder.");
        pMain.ShowNotiPage(params);
    }

    private void showNotiMyMusicArtistDisplay(int index) {
        String strMsg = "";
        // An index other than 0 or 1 leaves strMsg empty and keeps the previous nNotiPage.
        if (index == 0) {
            strMsg = "Album Artist";
            pMain.nNotiPage = 725;
        } else if (index == 1) {
            strMsg = "Artist";
            pMain.nNotiPage = 726;
        }
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("notiType", 2);
        params.put("title", "Notification");
        params.put("content", String.format("Track listings will be sorted by the\n%s title.", new Object[]{strMsg}));
        params.put("btn1", "Yes");
        params.put("btn1_comment", String.format("Sort track listings by %s.", new Object[]{strMsg}));
        params.put("btn2", "Cancel");
        params.put("btn2_comment", String.format("Do not sort track listings by %s.", new Object[]{strMsg}));
        pMain.ShowNotiPage(params);
    }

    private void showNotiMyMusicCompilationSort(int index) {
        String strMsg = "";
        String strMsgfoBtn = "";
        if (index == 0) {
            strMsg = "by the Album Artist information";
            strMsgfoBtn = "by Album Artist";
            pMain.nNotiPage = 727;
        } else if (index == 1) {
            strMsg = "like iTunes";
            pMain.nNotiPage = 728;
        }
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("notiType", 2);
        params.put("title", "Notification");
        params.put("content", String.format("Compilation albums will be sorted\n%s.", new Object[]{strMsg}));
        // Index 0 uses the shorter "by Album Artist" wording on the buttons; any other index
        // reuses the content phrase. An index other than 0 or 1 leaves the text empty and
        // nNotiPage unchanged.
        if (index != 0) {
            strMsgfoBtn = strMsg;
        }
        params.put("btn1", "Yes");
        params.put("btn1_comment", String.format("Sort compilations %s.", new Object[]{strMsgfoBtn}));
        params.put("btn2", "Cancel");
        params.put("btn2_comment", String.format("Do not sort compilations %s.", new Object[]{strMsgfoBtn}));
        pMain.ShowNotiPage(params);
    }

    private void showNotiVersionInfo() {
        pMain.nNotiPage = -1;
        // Reads the first row only: its parent item name is shown as the firmware version and its
        // item name as the hardware version. An empty m_list.rows throws IndexOutOfBoundsException
        // here.
        String strFim = this.m_list.rows.get(0).strParentItemName;
        String strHim = this.m_list.rows.get(0).strItemName;
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("nTimeOut", 20000);
        params.put("notiType", 1);
        params.put("title", "SNP-2 Version Information");
        params.put("content", String.format("Firmware Version: %s\nHardware Version: %s", new Object[]{strFim, strHim}));
        params.put("btn1", "OK");
        pMain.ShowNotiPage(params);
    }

    /**
     * Reacts only to an empty list, by showing the "no shared folders" notice; otherwise it does
     * nothing.
     */
    private void setAddSharedFolder() {
        if (this.m_list.rows.size() == 0) {
            showSearchSharedFolderNotFound();
        }
    }

    /**
     * An nNotiType of 2 only closes the notification; any other value sends the delete for the row
     * at nSelectedPos.
     */
    private void setSharedFolderDelete(int nNotiType) throws Exception {
        this.log.print("setSharedFolderDelete ");
        this.pMain.closeNotif(0);
        if (nNotiType != 2) {
            try {
                // nSelectedPos must point at a row of arrInfo (its initial -1 throws), and
                // strItemId must parse as an int, or NumberFormatException is rethrown.
                this.pMain.m_msSettingMenuComm.deleteSharedFolder(Integer.parseInt(this.arrInfo.get(this.nSelectedPos).strItemId));
                if (this.pMain.m_Ret.bIsError) {
                    this.pMain.ShowNotiTCPRevError();
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * As with delete, an nNotiType of 2 only closes the notification.
     */
    private void setSharedFolderAdd(int nNotiType) throws Exception {
        this.log.print("setSharedFolderAdd ");
        this.pMain.closeNotif(0);
        if (nNotiType != 2) {
            try {
                accountMyMusicShardedFolderCheck(false);
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    // Button 1 adds the selected folder of the found computer, button 2 returns to the computer search.
    private void setSharedThisFolderAdd(int btnNO) throws Exception {
        this.log.print(String.format("setSharedThisFolderAdd(%d)", Integer.valueOf(btnNO)));
        try {
            switch (btnNO) {
                case 1:
                    this.pMain.closeNotif(0);
                    // The list is cleared before the PC address, folder, and account are copied
                    // from pcinfo, so the add request carries only this folder.
                    this.m_list.clear();
                    this.m_list.strGetItemName = this.pcinfo.strPCIp;
                    this.m_list.strFolderName = this.pcinfo.strFolderName;
                    this.m_list.strPCUserName = this.pcinfo.strUserId;
                    this.m_list.strPCPassword = this.pcinfo.strUserPw;
                    this.m_list.btListType = (byte) 1;
                    this.pMain.m_msSettingMenuComm.AddSharedFolder(this.m_list);
                    if (!this.pMain.m_Ret.bIsError) {
                        this.pMain.ShowPopupBrowserPage(807);
                    } else {
                        this.pMain.ShowNotiTCPRevError();
                    }
                    break;
                case 2:
                    this.pMain.closeNotif(0);
                    // The search flag is cleared before page 808 is shown again.
                    this.bIsSearchSharedComputer = false;
                    this.pMain.ShowPopupBrowserPage(808);
                    break;
            }
        } catch (Exception e) {
            this.log.print("menuRhapsodyOther() error : " + e);
            throw e;
        } finally {
            this.log.print(String.format("setSharedThisFolderAdd(%d) - end", Integer.valueOf(btnNO)));
        }
    }

    private void setMyMusicArtistDisplay(int nNotiType, int nArtistRadio) throws Exception {
        this.log.print("setMyMusicArtistDisplay ");
        this.pMain.closeNotif(0);
        // An nNotiType of 2 sends nothing. It waits half a second on the calling thread, then
        // reopens page 806.
        if (nNotiType == 2) {
            Thread.sleep(500);
            this.pMain.ShowPopupBrowserPage(806);
            return;
        }
        try {
            // The radio index is sent as a byte. Page 806 is reopened only when the device reports
            // no error.
            this.pMain.m_msSettingMenuComm.setArtistDisplay((byte) nArtistRadio);
            if (this.pMain.m_Ret.bIsError) {
                this.pMain.ShowNotiTCPRevError();
                return;
            }
            this.pMain.ShowPopupBrowserPage(806);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Same flow as setMyMusicArtistDisplay, for the compilation sort setting.
     */
    private void setMyMusicCompilationSort(int nNotiType, int nCompilationRadio) throws Exception {
        this.log.print("setMyMusicCompilationSort ");
        this.pMain.closeNotif(0);
        if (nNotiType == 2) {
            Thread.sleep(500);
            this.pMain.ShowPopupBrowserPage(806);
            return;
        }
        try {
            this.pMain.m_msSettingMenuComm.setCompilationSort((byte) nCompilationRadio);
            if (this.pMain.m_Ret.bIsError) {
                this.pMain.ShowNotiTCPRevError();
                return;
            }
            this.pMain.ShowPopupBrowserPage(806);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    private void setTimeSchedule() {
        // Runs through pMain's thread runnable, so failures are shown as a notification instead of
        // being thrown to the caller.
        this.pMain.setThreadRunnable(new Runnable() {
            public void run() {
                SNP2WindowList.this.log.print("setTimeSchedule ");
                int nTimeSetting = SNP2WindowList.this.getTime();
                try {
                    // getTime() packs the time as hhmm, so 1430 gives min 30 and hour 14; for
                    // non-negative values the hour equals nTimeSetting / 100.
                    int min = nTimeSetting % 100;
                    int hour = (nTimeSetting - min) / 100;
                    SNP2WindowList.this.log.print("setTimeSchedule hour:" + hour + ", min:" + min);
                    SNP2WindowList.this.pMain.m_msSettingMenuComm.setScheduleTime(hour, min);
                    if (SNP2WindowList.this.pMain.m_Ret.bIsError) {
                        SNP2WindowList.this.pMain.ShowNotiTCPRevError();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SNP2WindowList.this.pMain.ShowNotiPage(e.getMessage(), true);
                }
            }
        });
    }

    /**
     * Page 800 is shown only after a successful set. Errors go to the TCP error notice or an
     * exception notification.
     */
    private void setDateNTime() {
        this.pMain.setThreadRunnable(new Runnable() {
            public void run() {
                SNP2WindowList.this.log.print("setDateNTime ");
                try {
                    SNP2WindowList.this.pMain.m_msSettingMenuComm.setDateAndTime(SNP2WindowList.this.getDateNTime());
                    if (SNP2WindowList.this.pMain.m_Ret.bIsError) {
                        SNP2WindowList.this.pMain.ShowNotiTCPRevError();
                    } else {
                        SNP2WindowList.this.pMain.ShowPopupBrowserPage(800);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SNP2WindowList.this.pMain.ShowNotiPage(e.getMessage(), true);
                }
            }
        });
    }

    private void getScreenSaverInfo() {
        try {
            this.pMain.m_msSettingMenuComm.getScreenSaverList(this.m_list);
            if (this.pMain.m_Ret.bIsError) {
                this.pMain.ShowNotiTCPRevError();
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.pMain.ShowNotiPage(e.getMessage(), true);
        }
    }

    private void setScreenSaverInfo() {
        this.log.print("setScreenSaverInfo ");
        this.pMain.setThreadRunnable(new Runnable() {
            public void run() {
                try {
                    // Cycling and time are sent in two separate calls, each passing -1 for the
                    // other field. bIsError is read only after the second call.
                    SNP2WindowList.this.pMain.m_msSettingMenuComm.setScreenSaverList((byte) -1, (byte) SNP2WindowList.this.m_iScreenCycling);
                    SNP2WindowList.this.pMain.m_msSettingMenuComm.setScreenSaverList((byte) SNP2WindowList.this.m_iScreenTime, (byte) -1);
                    if (SNP2WindowList.this.pMain.m_Ret.bIsError) {
                        SNP2WindowList.this.pMain.ShowNotiTCPRevError();
                    } else {
                        SNP2WindowList.this.pMain.ShowPopupBrowserPage(800);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SNP2WindowList.this.pMain.ShowNotiPage(e.getMessage(), true);
                }
            }
        });
    }

    /**
     * Exceptions are only printed here; unlike the other setters, no notification is shown for
     * them.
     */
    private void setNetworkProperties(int nIPType, int nIPType2, String[] strIP) {
        this.log.print("setNetworkProperties ");
        try {
            this.pMain.m_msSettingMenuComm.setNetwork((byte) nIPType, (byte) nIPType2, strIP);
            if (this.pMain.m_Ret.bIsError) {
                this.pMain.ShowNotiTCPRevError();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setAudio(byte btType, boolean bOn) {
        this.log.print("setAudio type " + btType + ",bOn " + bOn);
        // The switch state travels as byte 1 or 0.
        int nOn = bOn ? 1 : 0;
        String strMsg = "";
        try {
            this.pMain.m_msSettingMenuComm.setAudioSetting(btType, (byte) nOn);
            if (this.pMain.m_Ret.bIsError) {
                this.pMain.ShowNotiTCPRevError();
                return;
            }
            switch (btType) {
                case (byte) 0:
                    if (bOn) {
                        strMsg = "Streaming Audio has been set On.";
                        break;
                    }
                    strMsg = "Streaming Audio has been set Off.";
                    break;
                case (byte) 1:
                    if (bOn) {
                        strMsg = "Audio Fade has been set On.";
                        break;
                    }
                    strMsg = "Audio Fade has been set Off.";
                    break;
                case (byte) 2:
                    if (bOn) {
                        strMsg = "HDMI Audio Output has been set On.";
                        break;
                    }
                    strMsg = "HDMI Audio Output has been set Off.";
                    break;
                case (byte) 3:
                    if (bOn) {
                        strMsg = "S/PDIF Audio Output has been set On.";
                        break;
                    }
                    strMsg = "Analog Audio Output has been set On.";
                    break;
            }
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            // Types 0 and 1 get a short notice that closes on its own; every other type gets an OK
            // button and no timeout (-1).
            switch (btType) {
                case (byte) 0:
                case (byte) 1:
                    params.put("nTimeOut", 3000);
                    params.put("notiType", 0);
                    params.put("title", "Notification:");
                    params.put("is_progress_stop", true);
                    params.put("content", strMsg);
                    break;
                default:
                    params.put("nTimeOut", -1);
                    params.put("notiType", 1);
                    params.put("title", "Notification");
                    params.put("is_progress_stop", true);
                    params.put("content", strMsg);
                    params.put("btn1", "OK");
                    break;
            }
            // nNotiPage is set to 715 for every audio type, just before the notice is shown.
            this.pMain.nNotiPage = 715;
            this.pMain.ShowNotiPage(params);
        } catch (Exception e) {
            e.printStackTrace();
            this.pMain.ShowNotiPage(e.getMessage(), true);
        }
    }

    /**
     * Only types 0..3 have a label. The notification asks the user to confirm the new resolution.
     */
    private void setVideoOutputResolution(byte btResolutionType) {
        this.log.print("setVideoOutputResolution");
        try {
            this.pMain.m_msSettingMenuComm.setVideoOutputResolution(btResolutionType);
            if (this.pMain.m_Ret.bIsError) {
                this.pMain.ShowNotiTCPRevError();
                return;
            }
            // The "*" is replaced by the resolution label; a type outside 0..3 leaves the "*" in
            // the text shown.
            String strMsg = "Video output resolution has been set to\n*.\nSelect OK to confirm the video output\nresolution setting.";
            switch (btResolutionType) {
                case (byte) 0:
                    strMsg = strMsg.replace("*", "Auto detect");
                    break;
                case (byte) 1:
                    strMsg = strMsg.replace("*", "720p 60Hz");
                    break;
                case (byte) 2:
                    strMsg = strMsg.replace("*", "720p 50Hz");
                    break;
                case (byte) 3:
                    strMsg = strMsg.replace("*", "480p 60Hz");
                    break;
            }
            this.pMain.ShowNotiPage(713, strMsg);
        } catch (Exception e) {
            e.printStackTrace();
            this.pMain.ShowNotiPage(e.getMessage(), true);
        }
    }

    /**
     * Sends back m_btVideoOutput, which is -1 unless it was set before this call.
     */
    private void restorationVideoOutputResolution() {
        this.log.print("setVideoOutputResolution");
        try {
            this.pMain.m_msSettingMenuComm.setVideoOutputResolution(this.m_btVideoOutput);
            if (this.pMain.m_Ret.bIsError) {
                this.pMain.ShowNotiTCPRevError();
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.pMain.ShowNotiPage(e.getMessage(), true);
        }
    }

    private void accountTuneStart(boolean bIsStart) {
        this.log.print("accountTuneStart");
        try {
            this.pMain.m_msSettingMenuComm.tuneStartSettingAccount(bIsStart);
            if (this.pMain.m_Ret.bIsError) {
                this.pMain.ShowNotiTCPRevError();
                return;
            }
            // Start and stop each have their own notification page (711 and 712).
            if (bIsStart) {
                this.pMain.ShowNotiPage(711, null);
            } else {
                this.pMain.ShowNotiPage(712, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.pMain.ShowNotiPage(e.getMessage(), true);
        }
    }

    private void scanForMeidaNow() {
        this.log.print("scanForMeidaNow");
        // The scanning notice goes up before the request, so it is visible while scanMediaNow
        // runs.
        showSharedScanning();
        try {
            this.pMain.m_msSettingMenuComm.scanForMediaNow();
            if (this.pMain.m_Ret.bIsError) {
                this.pMain.ShowNotiTCPRevError();
            }
        } catch (Exception e) {
            this.log.print("accountDeleteCheck() error : " + e);
            this.pMain.ShowNotiPage(e.getMessage(), true);
            e.printStackTrace();
        }
    }

}
