package com.bratevo.tcandroid.module.snp2;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.AbsListView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.custom.dslv.DragSortListView;
import com.bratevo.tcandroid.module.snp2.data.ClassSNP2SettingsInfo;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_ITEM;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_ITEM_LIST;

import java.util.ArrayList;

public class SNP2WindowList extends SNP2Base implements View.OnTouchListener, AbsListView.OnScrollListener,
        DragSortListView.DropListener, DragSortListView.KeyDownGrabberListener, View.OnClickListener {

    public int mType = -1;
    public ArrayList<ClassSNP2SettingsInfo> arrInfo = new ArrayList<>();
    /**
     * Every field starts as an empty string, not null.
     */
    class MyMusicSharedPCInfo {
        public String strPCId = "";
        public String strPCName = "";
        public String strPCIp = "";
        public String strUserId = "";
        public String strUserPw = "";
        public String strFolderId = "";
        public String strFolderName = "";
    }

    /**
     * Polling goes on only while all four conditions hold; any one of them failing ends the worker
     * loop at its next check.
     */
    private boolean EnableUpdate() {
        if (bIsCmdThreadStop) {
            log.print("EnableUpdate() this.bIsCmdThreadStop == true then return false");
            return false;
        }
        if (nPageDetail != 807) {
            log.print("EnableUpdate() ubActivity.nPageDetail != T.PageDetail.PAGE_SETT_MYMU_MANAGER_SHARED then return false");
            return false;
        }
        if (isStopFragment()) {
            log.print("EnableUpdate() !ClassCommon.getCurrentActivityName().contains() then return false");
            return false;
        }
        if (pMain.nNotiPage == 731) {
            log.print("EnableUpdate() pMain.nNotiPage == T.Noti.NOTI_SETT_MYMU_SEARCH_SHARED then return false");
            return false;
        }
        return true;
    }

    // Polls the shared folder list and refreshes the view when a folder's state changes.
    private void updateSharedFolderList() {
        log.print("updateSharedFolderList()");
        thCmd = new Thread(new Runnable() {
            public void run() {

                while (EnableUpdate()) {
                    try {
                        // Checked again inside the loop because each pass sleeps and fetches over
                        // the network, and the page may have been left in the meantime.
                        if (EnableUpdate() == false) {
                            break;
                        }
                        m_list.clear();
                        pMain.m_msSettingMenuComm.getSharedFolderManagerList(m_list, 0);
                        if (pMain.m_Ret.bIsError) {
                            // On a fetch error the pass is retried at once, without the 300 ms
                            // sleep below.
                            continue;
                        }
                        // An empty result ends polling for good; only calling this method again
                        // starts a new thread.
                        if (m_list.rows.size() == 0) {
                            break;
                        }
                        // The fetch can block, so the state is checked again before arrInfo is
                        // touched.
                        if (EnableUpdate() == false) {
                            break;
                        }

                        boolean bIsUpdate = false;
                        log.print("updateSharedFolderList start");
                        for (int i = 0; i < m_list.rows.size(); i++) {
                            // Row i of m_list is compared with arrInfo entry i + 1, so entry 0 is
                            // never compared and arrInfo must hold at least rows.size() + 1
                            // entries; an IndexOutOfBoundsException here is caught below, and the
                            // loop polls again.
                            ClassSNP2SettingsInfo sSet = arrInfo.get(i + 1);
                            log.print("updateSharedFolderList : " + sSet.strSubValue + ", " + m_list.rows.get(i).strData);
                            if (!sSet.strSubValue.equals(m_list.rows.get(i).strData)) {
                                sSet.strSubValue = m_list.rows.get(i).strData;
                                bIsUpdate = true;
                            }
                        }
                        if (bIsUpdate == true) {
                            // showData() touches views, so it is posted to the UI thread; the
                            // worker only changes strSubValue in place.
                            pMain.SetUiRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    showData();
                                }
                            });
                        }
                        Thread.sleep(300);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        thCmd.start();
        log.print("updateSharedFolderList() - end");
    }

    boolean bIsCmdThreadStop = false;
    Thread thCmd = null;

    /**
     * join() only waits and does not stop the loop, so bIsCmdThreadStop or one of the other
     * EnableUpdate() conditions must already be false, or this blocks until the loop ends on its
     * own.
     */
    public void ThreadthCmdStop() {
        try {
            if (thCmd != null) {
                if (thCmd.isAlive()) {
                    log.print("thCmd.join()");
                    thCmd.join();
                    log.print("thCmd.join() - end");
                }
            }
        } catch (Exception e) {
            log.print("ThreadStop() Error :" + e);
        }
    }

    private Bitmap setSharedFolderManagerImage(int power) {
        Bitmap bm = null;
        bm = BitmapFactory.decodeResource(getResources(), R.drawable.list_icon_folder, TCCore.GetBitmapOption());
        return bm;
    }


    public SNP2_ITEM_LIST m_list = null;

    /**
     * Appends to arrInfo without clearing it, so the caller must clear it first to avoid
     * duplicates.
     */
    private void addRowListSNP2ShowHide(SNP2_ITEM_LIST list) {
        log.print("addRowListSNP2ShowHide() size : " + list.rows.size());
        for (int i = 0; i < list.rows.size(); i++) {
            SNP2_ITEM row = list.rows.get(i);

            ClassSNP2SettingsInfo sSet = new ClassSNP2SettingsInfo();
            sSet.nNo = row.nNo;
            sSet.strValue = row.strItemName;
            // Only nNo 0 to 7 get an icon; any other row is still added, with imgData left unset.
            switch (row.nNo) {
                case 0:
                    sSet.imgData = BitmapFactory.decodeResource(getResources(), R.drawable.list_icon_favorites, TCCore.GetBitmapOption());
                    break;
                case 1:
                    sSet.imgData = BitmapFactory.decodeResource(getResources(), R.drawable.list_icon_pandora, TCCore.GetBitmapOption());
                    break;
                case 2:
                    sSet.imgData = BitmapFactory.decodeResource(getResources(), R.drawable.list_icon_napster, TCCore.GetBitmapOption());
                    break;
                case 3:
                    sSet.imgData = BitmapFactory.decodeResource(getResources(), R.drawable.list_icon_mymusicmanager, TCCore.GetBitmapOption());
                    break;
                case 4:
                    sSet.imgData = BitmapFactory.decodeResource(getResources(), R.drawable.list_icon_vtuner, TCCore.GetBitmapOption());
                    break;
                case 5:
                    sSet.imgData = BitmapFactory.decodeResource(getResources(), R.drawable.list_icon_siriusxm, TCCore.GetBitmapOption());
                    break;
                case 6:
                    sSet.imgData = BitmapFactory.decodeResource(getResources(), R.drawable.list_icon_windowsmedia, TCCore.GetBitmapOption());
                    break;
                case 7:
                    sSet.imgData = BitmapFactory.decodeResource(getResources(), R.drawable.list_icon_deezer, TCCore.GetBitmapOption());
                    break;
                default:
                    break;
            }
            sSet.isChecked = false;
            // Any strData containing "true" marks the row checked, unlike the exact match in
            // addRowListSNP2FavoriteSort.
            if (list.rows.get(i).strData.contains("true")) {
                sSet.isChecked = true;
            }
            arrInfo.add(sSet);
        }
    }

    /**
     * Adds only rows whose nNo equals kind, and of those only rows whose nNo has a case below;
     * each matching row is appended, so repeated numbers give repeated entries.
     */
    private void addRowListSNP2FavoriteSort(SNP2_ITEM_LIST list, int kind) {
        for (int i = 0; i < list.rows.size(); i++) {
            SNP2_ITEM row = list.rows.get(i);
            if (row.nNo == kind) {
                ClassSNP2SettingsInfo sSet = new ClassSNP2SettingsInfo();
                sSet.nNo = row.nNo;
                sSet.strValue = row.strItemName;
                if (row.strData.equals("true")) {
                    sSet.isChecked = true;
                }
                switch (row.nNo) {
                    case 1:
                        sSet.imgData = BitmapFactory.decodeResource(getResources(), R.drawable.list_icon_sortmymusic);
                        arrInfo.add(sSet);
                        break;
                    case 2:
                        sSet.imgData = BitmapFactory.decodeResource(getResources(), R.drawable.list_icon_sortpandora);
                        arrInfo.add(sSet);
                        break;
                    case 3:
                        sSet.imgData = BitmapFactory.decodeResource(getResources(), R.drawable.list_icon_sortrhapsody);
                        arrInfo.add(sSet);
                        break;
                    case 4:
                        sSet.imgData = BitmapFactory.decodeResource(getResources(), R.drawable.list_icon_sortsiriusxm);
                        arrInfo.add(sSet);
                        break;
                    case 5:
                        sSet.imgData = BitmapFactory.decodeResource(getResources(), R.drawable.list_icon_sortvtuner);
                        arrInfo.add(sSet);
                        break;
                    case 6:
                        sSet.imgData = BitmapFactory.decodeResource(getResources(), R.drawable.list_icon_sortdeezer);
                        arrInfo.add(sSet);
                        break;
                    case 113:
                        sSet.imgData = BitmapFactory.decodeResource(getResources(), R.drawable.list_icon_sortuser);
                        arrInfo.add(sSet);
                        break;
                    case 114:
                        sSet.imgData = BitmapFactory.decodeResource(getResources(), R.drawable.list_icon_mostrecent);
                        arrInfo.add(sSet);
                        break;
                    case 115:
                        sSet.imgData = BitmapFactory.decodeResource(getResources(), R.drawable.list_icon_alphabetical);
                        arrInfo.add(sSet);
                        break;
                }

            }
        }
    }


    private int mFrom;
    private int mTo;

    public void setUiData() {
        String strTitle = null;
        int no = R.drawable.sysui_icon_favorite;
        // Only mType 1 and 2 set a title; any other value passes -1 and a null title.
        switch (mType) {
            case 1:
                strTitle = "Favorites - Delete";
                this.setData(1, no, strTitle, false);
                break;
            case 2:
                strTitle = "Favorites - Reorder";
                this.setData(2, no, strTitle, false);
                break;
            default:
                this.setData(-1, no, strTitle, false);
                break;
        }
    }

    private void deleteStation(int pos) {
        log.print(String.format("deleteStation(%d)", pos));
        try {
            pMain.ShowNotiPage(110);

        } catch (Exception e) {
            log.print("deleteStation() error : " + e);
            pMain.ShowNotiPage(e.getMessage(), true);
        } finally {
            log.print(String.format("deleteStation(%d) - end", pos));
        }
    }

    private void deleteFavorite(int nPos) {
        log.print(String.format("deleteFavorite(%d)", nPos));
        try {
            ClassSNP2SettingsInfo sSet = arrInfo.get(nPos);
            pMain.m_msFavoriteComm.DeleteFavoritesOption(sSet.strItemId);
            if (pMain.m_Ret.bIsError) {
                pMain.ShowNotiTCPRevError();
                return;
            }
            // Counted only after a request succeeds; the error path returns before this.
            nChangeCnt++;
            pMain.bIsRefreshList = true;
            pMain.ShowNotiPage(603, null);
            // resetFavoritesItem changes list state, so it runs on the UI thread, after the notice
            // is shown.
            pMain.SetUiRunnable(new Runnable() {
                @Override
                public void run() {
                    resetFavoritesItem(nPos);
                }
            });
        } catch (Exception e) {
            log.print("deleteFavorite() error : " + e);
            pMain.ShowNotiPage(e.getMessage(), true);
        } finally {
            log.print(String.format("deleteFavorite(%d) - end", nPos));
        }
    }

    private boolean reorderFavorite(int to) {
        log.print(String.format("reorderFavorite(%d)", to));
        try {
            // The list positions are zero-based and the call takes them one-based, e.g. a drag
            // from 0 to 2 sends 1 and 3; mFrom and mTo must be set before this runs.
            pMain.m_msFavoriteComm.reorderFavoritesOption(mFrom + 1, mTo + 1, (byte)to);
            if (pMain.m_Ret.bIsError) {
                pMain.ShowNotiTCPRevError();
                return false;
            }
            nChangeCnt++;
            pMain.bIsRefreshList = true;
            return true;
        } catch (Exception e) {
            log.print("reorderFavorite() error : " + e);
            pMain.ShowNotiPage(e.getMessage(), true);
            return false;
        }
    }


    /**
     * Codes run 0 to 4, and code 3 is five minutes but code 4 is one minute, so the codes are not
     * in order of length. An unknown code returns null.
     */
    private String getScreenSaverCycling(int ss) {
        switch (ss) {
            case 0:
                return "Seven Seconds";
            case 1:
                return "Fifteen Seconds";
            case 2:
                return "Thirty Seconds";
            case 3:
                return "Five Minutes";
            case 4:
                return "One Minute";
        }
        return null;
    }

    /**
     * Codes 0 to 5; 0 means the screen saver never starts. An unknown code returns null.
     */
    private String getScreenSaverTime(int st) {
        switch (st) {
            case 0:
                return "Never";
            case 1:
                return "One Minutes";
            case 2:
                return "Two Minutes";
            case 3:
                return "Five Minutes";
            case 4:
                return "Ten Minutes";
            case 5:
                return "Twenty Minutes";
        }
        return null;
    }

    public ArrayList<?> setArrayData() {
        return null;
    }

    /**
     * Incremented once for each delete or reorder that succeeds.
     */
    int nChangeCnt = 0;

    @Override
    public void updateView() {
    }

    public void osScrollStateChanged(AbsListView view, int scrollState) {

    }
}
