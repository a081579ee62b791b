package com.bratevo.tcandroid.module.snp2;
import android.widget.AbsListView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.module.snp2.data.ClassSNP2BrowserInfo;
import com.bratevo.tcandroid.module.snp2.logic.ReturnArgumentsDefine;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_ITEM;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Text-only browser list shared by several sources. Each setList method fills arr from
 * pMain.pList.rows, then posts the display to the UI thread. The option bar is set in finally so
 * it is updated even when loading fails.
 */
public class BrowserMenuOneText extends BrowserMenuBase implements AbsListView.OnScrollListener {

    /**
     * Holds the depth of the last load; here it is only updated and logged.
     */
    private int mCurDepth = 0;

    private void setListWindowsMedia() throws Exception {
        log.print("setListWindowsMedia()");
        try {
            log.print("setListWindowsMedia Changed() mCurDepth : " + mCurDepth + ", this.pMain.pList.nDepth : "
                    + this.pMain.pList.nDepth);

            mCurDepth = this.pMain.pList.nDepth;

            // When isConfigurationChanged is true, the fetch and rebuild are skipped and the arr
            // already built is shown again. The UI runnable clears the flag only after it has
            // displayed the list.
            if (this.isConfigurationChanged == false) {
                arr = new ArrayList<ClassSNP2BrowserInfo>();

                this.pMain.pList.rows.clear();
                SetSelectCondition(this.pMain.pList);

                this.pMain.m_msWindowsMeidaComm.GetListInfo(this.pMain.pList);
                if (this.pMain.m_Ret.bIsError) {
                    this.pMain.ShowNotiTCPRevError();
                    log.e("setListWindowsMedia() error");
                    // A receive error ends the method without throwing and without posting the UI
                    // update, so the list on screen stays as it was.
                    return;
                }

                for (int di = 0; di < this.pMain.pList.rows.size(); di++) {
                    SNP2_ITEM drt = (SNP2_ITEM) this.pMain.pList.rows.get(di);
                    ClassSNP2BrowserInfo ai1 = new ClassSNP2BrowserInfo();
                    ai1.nNo = drt.nNo;
                    ai1.strItemId = drt.strItemId;
                    ai1.strValue = drt.strItemName;
                    ai1.btType = drt.btItemType;
                    // Items of type 2 are flagged as tracks.
                    if (ai1.btType == 2)
                        ai1.isTrack = true;
                    this.arr.add(ai1);
                }
            }

            // Display work is handed to SetUiRunnable rather than done here. getData runs before
            // ShowBrowserlist so the view sees the newly built arr.
            this.pMain.SetUiRunnable(new Runnable() {

                @Override
                public void run() {
                    getData();
                    setBrowserListTitle(pMain.pList.strLeftTitle);
                    ShowBrowserlist(pMain.pList);
                    isConfigurationChanged = false;
                }
            });

        } catch (Exception e) {
            log.print("Error : " + e);
            throw e;
        } finally {
            // Runs on every exit, including the early return on a receive error, so the option bar
            // always follows the current depth.
            if (this.pMain.pList.nDepth == 1) {
                SetOptionBar(101, true);
            } else {
                SetOptionBar(101, false);
            }
            log.print("setListWindowsMedia() - end");
        }

    }

    protected void setListPandoraCreateNewStation() throws Exception {
        log.print("setListPandoraCreateNewStation()");

        try {
            if (this.isConfigurationChanged == false) {
                arr = new ArrayList<ClassSNP2BrowserInfo>();
                this.pMain.pList.rows.clear();

                // List type 3 is set before SetSelectCondition and the request.
                this.pMain.pList.btCreateNewStationListType = 3;
                SetSelectCondition(this.pMain.pList);

                this.pMain.m_msPandoraComm.GetCreateNewStationListInfo(this.pMain.pList);

                if (this.pMain.m_Ret.bIsError) {
                    this.pMain.ShowNotiTCPRevError();
                    throw new Exception("0001");
                }
                int startIdx = 0;

                for (int di = startIdx; di < this.pMain.pList.rows.size(); di++) {
                    SNP2_ITEM drt = (SNP2_ITEM) this.pMain.pList.rows.get(di);
                    ClassSNP2BrowserInfo ai1 = new ClassSNP2BrowserInfo();
                    ai1 = new ClassSNP2BrowserInfo();
                    ai1.nNo = drt.nNo;
                    ai1.strItemId = drt.strItemId;
                    ai1.strValue = drt.strItemName;
                    // Unlike the other sources, the row type here comes from the row's divider
                    // type field.
                    ai1.btType = drt.btDevideType;
                    this.arr.add(ai1);

                    log.print(String.format("%d, [%s], [%s]", ai1.nNo, ai1.strItemId, ai1.strValue));
                }
            }

            this.pMain.SetUiRunnable(new Runnable() {

                @Override
                public void run() {
                    getData();
                    setDevName(BrowserMenuOneText.this.pMain.pList.strTopTitle);
                    setBrowserListTitle(pMain.pList.strLeftTitle);
                    ShowBrowserlist(pMain.pList);
                    // While playing, the top title is replaced with one built from the location
                    // name.
                    if (pMain.bIsPlaying()) {
                        BrowserMenuOneText.this.pMain.m_Currlist.strTopTitle = String.format("%s ??%s", "Pandora",
                                BrowserMenuOneText.this.pMain.g_statInfo.strLocName);
                        setDevName(pMain.m_Currlist.strTopTitle);
                    }
                    isConfigurationChanged = false;
                }
            });
        } catch (Exception e) {
            log.print("setListPandoraCreateNewStation() Error : " + e);
            throw e;
        } finally {
            // This page always uses option bar 102, whatever the depth or outcome.
            SetOptionBar(102, false);
            log.print("setListPandoraCreateNewStation() - end");
        }

    }

    private void setListvTuner() throws Exception {
        log.print("setListvTuner() " + this.nPageDetail);

        try {
            if (this.isConfigurationChanged == false) {
                arr = new ArrayList<ClassSNP2BrowserInfo>();

                // Only select type 1 fetches. Any other select type rebuilds arr from the rows
                // already held in pList.
                if (this.pMain.pList.nSelectType == 1) {
                    this.pMain.pList.rows.clear();
                    SetSelectCondition(this.pMain.pList);

                    // Pages 403 and 404 request list types 17 and 18. Other pages keep the list
                    // type already set.
                    switch (this.nPageDetail) {
                        case 403:
                            this.pMain.pList.btListType = 17;
                            break;
                        case 404:
                            this.pMain.pList.btListType = 18;
                            break;
                    }

                    this.pMain.m_msVTunerComm.GetListInfo(this.pMain.pList);

                    if (this.pMain.m_Ret.bIsError) {
                        this.pMain.ShowNotiTCPRevError();
                        return;
                    }
                }

                for (int di = 0; di < this.pMain.pList.rows.size(); di++) {
                    SNP2_ITEM drt = (SNP2_ITEM) this.pMain.pList.rows.get(di);
                    ClassSNP2BrowserInfo ai1 = new ClassSNP2BrowserInfo();
                    ai1.nNo = drt.nNo;
                    ai1.strItemId = drt.strStationId;
                    ai1.strValue = drt.strStationName;
                    ai1.strStationId = drt.strStationId;
                    ai1.strStationName = drt.strStationName;
                    ai1.strShowEpisodeId = drt.strShowEpisodeId;
                    ai1.strShowEpisodeName = drt.strShowEpisodeName;
                    ai1.strStreamStation = drt.strStreamStation;
                    ai1.strStreamLogo = drt.strStreamLogo;
                    ai1.strStreamURL = drt.strStreamURL;
                    ai1.strStreamMime = drt.strStreamMime;
                    ai1.strStreamQuality = drt.strStreamQuality;
                    ai1.strEtc1 = drt.strParentItemId;
                    ai1.strEtc2 = drt.strParentItemName;
                    // Every row takes the list's type, not a per-row type.
                    ai1.btType = this.pMain.pList.btListType;

                    if (this.nPageDetail == 406) {
                        ai1.isTrack = true;
                    }
                    this.arr.add(ai1);
                }
            }

            if (this.nPageDetail == 406) {

                // The prefix check keeps repeated loads of page 406 from stacking the heading.
                // Page 406 then skips setBrowserListTitle in the runnable.
                if (this.pMain.pList.strLeftTitle.contains("Episodes\nAvailable for:\n") == false)
                    this.pMain.pList.strLeftTitle = "Episodes\nAvailable for:\n" + this.pMain.pList.strLeftTitle;
                startImageDownloadThread();
            }

            this.pMain.SetUiRunnable(new Runnable() {

                @Override
                public void run() {
                    getData();
                    if (nPageDetail != 406) {
                        setBrowserListTitle(pMain.pList.strLeftTitle);
                    }
                    ShowBrowserlist(pMain.pList);
                    isConfigurationChanged = false;
                }
            });

        } catch (Exception e) {
            log.print(" setListvTuner Error : " + e);
            e.printStackTrace();
            throw e;
        } finally {
            log.print("this.pMain.pList.nDepth = " + this.pMain.pList.nDepth);

            if (this.pMain.pList.nDepth == 1) {
                // At depth 1, page 309 gets the same call as deeper levels.
                if (this.nPageDetail != 309) {
                    SetOptionBar(101, true);
                } else {
                    SetOptionBar(101, false);
                }
            } else {
                SetOptionBar(101, false);
            }

            log.print("setListvTuner() - end");
        }
    }

    private void setListMyMusic() throws Exception {
        log.print("setListMyMusic()");

        try {
            log.print("setListMyMusic Changed() mCurDepth : " + mCurDepth + ", this.pMain.pList.nDepth : "
                    + this.pMain.pList.nDepth);

            mCurDepth = this.pMain.pList.nDepth;

            if (this.isConfigurationChanged == false) {
                arr = new ArrayList<ClassSNP2BrowserInfo>();
                this.pMain.pList.rows.clear();
                SetSelectCondition(this.pMain.pList);

                // Page 313 loads through GetSearchListInfo; all other pages use GetListInfo.
                if (this.nPageDetail != 313) {
                    this.pMain.m_msMyMusicComm.GetListInfo(this.pMain.pList);
                } else {
                    this.pMain.m_msMyMusicComm.GetSearchListInfo(this.pMain.pList);
                }

                if (this.pMain.m_Ret.bIsError) {
                    this.pMain.ShowNotiTCPRevError();
                    throw new Exception("0001");
                }

                // The Play All Now entry goes ahead of the rows only on pages 307, 309 and 316. It
                // is added only when the list is not empty and its first row is number 0. Its nNo
                // of -1 (id "-1") keeps it apart from server rows.
                if (this.pMain.pList.rows.size() > 0 && this.pMain.pList.rows.get(0).nNo == 0) {
                    if (this.nPageDetail == 307
                            || this.nPageDetail == 309
                            || this.nPageDetail == 316) {
                        ClassSNP2BrowserInfo ai1 = new ClassSNP2BrowserInfo();
                        ai1.nNo = -1;
                        ai1.strItemId = String.valueOf(ai1.nNo);
                        ai1.strValue = "Play All Now";
                        ai1.nLocalPath = R.drawable.play_all_now;
                        this.arr.add(ai1);
                    }
                }

                for (int di = 0; di < this.pMain.pList.rows.size(); di++) {
                    SNP2_ITEM drt = (SNP2_ITEM) this.pMain.pList.rows.get(di);
                    ClassSNP2BrowserInfo ai1 = new ClassSNP2BrowserInfo();
                    ai1.nNo = drt.nNo;
                    ai1.strItemId = drt.strItemId;
                    ai1.strValue = drt.strItemName;
                    ai1.btType = this.pMain.pList.btListType;
                    this.arr.add(ai1);
                }
            }
            this.pMain.SetUiRunnable(new Runnable() {

                @Override
                public void run() {
                    // An alpha index flag of 1 shows the index bar and takes the per-letter counts
                    // from pList. Any other value hides it.
                    if (BrowserMenuOneText.this.pMain.pList.btAlphaIndexFlag == 1) {
                        mbIsShowIndexBar = true;
                        arrAlphaInt = BrowserMenuOneText.this.pMain.pList.arrAlphaIndexCharsCnt;
                    } else {
                        mbIsShowIndexBar = false;
                    }

                    getData();
                    if (nPageDetail != 309
                            && nPageDetail != 316) {
                        setBrowserListTitle(pMain.pList.strLeftTitle);
                    }
                    ShowBrowserlist(pMain.pList);
                    isConfigurationChanged = false;
                }
            });

        } catch (Exception e) {
            log.print(" Error : " + e);
            throw e;
        } finally {
            log.print("this.pMain.pList.nDepth = " + this.pMain.pList.nDepth);

            // At depth 1, page 313 gets 102, page 309 gets 101 with false, and every other page
            // gets 101 with true. Deeper levels always get 101 with false.
            if (this.pMain.pList.nDepth == 1) {
                if (this.nPageDetail != 309) {
                    if (this.nPageDetail != 313) {
                        SetOptionBar(101, true);
                    } else {
                        SetOptionBar(102, false);
                    }
                } else {
                    SetOptionBar(101, false);
                }
            } else {
                SetOptionBar(101, false);
            }

            log.print("setListMyMusic() - end");
        }
    }

    private void setListRhapsody() throws Exception {
        log.print("setListRhapsody()");

        try {
            if (this.isConfigurationChanged == false) {
                arr = new ArrayList<ClassSNP2BrowserInfo>();

                log.print("*--- pMain.pList.nTopListItemNo = " + this.pMain.pList.nTopListItemNo);
                log.print("*--- ubActivity.nPageDetail = " + this.nPageDetail);
                switch (this.pMain.pList.nTopListItemNo) {
                    case 0:
                        switch (this.nPageDetail) {
                            case 201:
                            case 203:
                                // With select type 0, pages 201 and 203 only set the device name.
                                // Rows are not cleared, so arr is built from the rows already in
                                // pList.
                                if (this.pMain.pList.nSelectType == 0) {
                                    setDevName("Rhapsody");
                                } else {
                                    this.pMain.pList.rows.clear();
                                    SetSelectCondition(this.pMain.pList);

                                    this.pMain.m_msRhapsodyComm.GetSearchListInfo(this.pMain.pList);
                                }
                                break;
                            case 204:
                            case 206:
                            case 207:
                            case 208:
                            case 209:
                                this.pMain.pList.rows.clear();
                                SetSelectCondition(this.pMain.pList);
                                this.pMain.m_msRhapsodyComm.GetLibraryListInfo(this.pMain.pList);
                                break;

                        }
                        break;
                    case 1:
                        this.pMain.pList.rows.clear();
                        SetSelectCondition(this.pMain.pList);
                        this.pMain.m_msRhapsodyComm.GetMusicGuideListInfo(this.pMain.pList);
                        break;
                    case 2:
                        this.pMain.pList.rows.clear();
                        SetSelectCondition(this.pMain.pList);
                        this.pMain.m_msRhapsodyComm.GetRadioListInfo(this.pMain.pList);
                        break;
                    case 3:
                        this.pMain.pList.rows.clear();
                        SetSelectCondition(this.pMain.pList);

                        if (this.nPageDetail != 212) {
                            this.pMain.m_msRhapsodyComm.GetMyPlaylistsListInfo(this.pMain.pList);

                            if (this.pMain.m_Ret.bIsError) {
                                // A no-data error on the playlists page shows notice page 315 and
                                // returns without throwing. The finally block still sets the
                                // option bar. Any other error falls through to the check below.
                                if (Arrays.equals(ReturnArgumentsDefine.SNP_RES_ERROR_CODE_RHAPSODY_INTERNET_NO_DATA,
                                        this.pMain.m_Ret.Code)) {
                                    this.pMain.ShowRhapsodyNotiPage(315);
                                    return;
                                }
                            }
                        } else {
                            this.pMain.m_msRhapsodyComm.GetAddToPlaylistListInfo(this.pMain.pList);
                        }
                        break;
                    case 4:
                        this.pMain.pList.rows.clear();
                        SetSelectCondition(this.pMain.pList);
                        // An empty keyword loads the whole library; otherwise the library is
                        // searched.
                        if (this.pMain.pList.strSearchKeyword.length() == 0)
                            this.pMain.m_msRhapsodyComm.GetMyLibraryListInfo(this.pMain.pList);
                        else
                            this.pMain.m_msRhapsodyComm.GetSearchMyLibraryListInfo(this.pMain.pList);
                        break;
                }

                if (this.pMain.m_Ret.bIsError) {
                    this.pMain.ShowNotiTCPRevError();
                    // The title is set before throwing so the header still shows after a failed
                    // load.
                    setBrowserListTitle(this.pMain.pList.strLeftTitle);
                    throw new Exception("0001");
                }

                // Page 212 puts a Create a New Playlist entry first. Its number, -2, keeps it
                // apart from Play All Now (-1) and from server rows.
                if (this.nPageDetail == 212) {
                    ClassSNP2BrowserInfo ai1 = new ClassSNP2BrowserInfo();
                    ai1.nNo = -2;
                    ai1.strItemId = String.valueOf(ai1.nNo);
                    ai1.strValue = "Create a New Playlist";
                    ai1.nLocalPath = R.drawable.list_addcreate;
                    this.arr.add(ai1);
                }

                log.print("*-------------List Cnt = " + this.pMain.pList.rows.size());

                // The tracked divider type starts at -1 so the first row always goes through the
                // divider check. It changes only when a divider was actually added, so on page 209
                // each run of rows sharing a btDevideType gets one header. A type that comes back
                // after a different type gets a second header.
                byte btDeviderType = -1;
                for (int di = 0; di < this.pMain.pList.rows.size(); di++) {
                    SNP2_ITEM drt = (SNP2_ITEM) this.pMain.pList.rows.get(di);

                    if (btDeviderType != drt.btDevideType) {
                        if (this.addRhapsodySimilarArtistsDivider(drt) == 1) {
                            btDeviderType = drt.btDevideType;
                        }
                    }

                    ClassSNP2BrowserInfo ai1 = new ClassSNP2BrowserInfo();
                    ai1.nNo = drt.nNo;
                    ai1.strItemId = drt.strItemId;
                    ai1.strValue = drt.strItemName;
                    ai1.strSubItemId = drt.strParentItemId;
                    ai1.strSubValue = drt.strParentItemName;

                    ai1.btType = this.pMain.pList.btListType;
                    ai1.nSubItemCnt = drt.nSubItemCnt;

                    // A chart number of 0 or more prefixes the label, e.g. chart 3 of "Song" shows
                    // "3. Song". The plain name is kept in strEtc1.
                    if (drt.nChartNo > -1) {
                        ai1.nCharNo = drt.nChartNo;
                        ai1.strValue = String.format("%d. %s", drt.nChartNo, drt.strItemName);
                        ai1.strEtc1 = drt.strItemName;
                    }
                    this.arr.add(ai1);
                }
            } // if (this.isConfigurationChanged == false)

            // This runs even when the fetch was skipped for a configuration change. Page 204
            // assumes arr has at least one entry and gives the first one the play-station icon. It
            // then falls through, so 204, 206 and 216 all start the image download.
            switch (nPageDetail) {
                case 204:
                    arr.get(0).nLocalPath = R.drawable.list_playstation;
                    // falls through
                case 206:
                case 216:
                    startImageDownloadThread();
                    break;
            }

            this.pMain.SetUiRunnable(new Runnable() {

                @Override
                public void run() {

                    if (BrowserMenuOneText.this.pMain.pList.btAlphaIndexFlag == 1) {
                        mbIsShowIndexBar = true;
                        arrAlphaInt = BrowserMenuOneText.this.pMain.pList.arrAlphaIndexCharsCnt;
                    } else {
                        mbIsShowIndexBar = false;
                    }

                    getData();
                    // Pages 204, 206 and 216 leave the list title unchanged.
                    if (nPageDetail != 204
                            && nPageDetail != 206
                            && nPageDetail != 216) {
                        setBrowserListTitle(pMain.pList.strLeftTitle);
                    }

                    ShowBrowserlist(pMain.pList);
                    isConfigurationChanged = false;
                }

            });

        } catch (Exception e) {
            log.print("setListRhapsody() Error : " + e);
            throw e;
        } finally {
            log.print("this.pMain.pList.nDepth = " + this.pMain.pList.nDepth);

            // At depth 1, pages 201 to 204 get 101 with false, 212 gets 102, and others get 101
            // with true. Deeper, 206 gets 114 and 216 gets 116. Page 214 gets 101 or 102 depending
            // on whether a keyword is set. Page 211 picks 112 or 113 by list type, and other list
            // types leave the bar untouched. Page 212 gets 102 and the rest get 101.
            if (this.pMain.pList.nDepth == 1) {
                if (this.nPageDetail != 212) {
                    switch (nPageDetail) {
                        case 201:
                        case 202:
                        case 203:
                        case 204:
                            SetOptionBar(101, false);
                            break;
                        default:
                            SetOptionBar(101, true);
                            break;
                    }
                } else {
                    SetOptionBar(102, false);
                }
            } else {
                if (this.nPageDetail != 206) {
                    if (this.nPageDetail != 214) {
                        if (this.nPageDetail != 216) {
                            switch (nPageDetail) {
                                case 211:
                                    switch (this.pMain.pList.btListType) {
                                        case 0:
                                            SetOptionBar(112, false);
                                            break;
                                        case 1:
                                            SetOptionBar(113, false);
                                            break;
                                    }
                                    break;
                                case 212:
                                    SetOptionBar(102, false);
                                    break;
                                default:
                                    SetOptionBar(101, false);
                                    break;
                            }
                        } else {
                            if (this.pMain.pList.strSearchKeyword.length() == 0) {
                                SetOptionBar(116, false);
                            } else {
                                SetOptionBar(116, false);
                            }
                        }
                    } else {
                        if (this.pMain.pList.strSearchKeyword.length() == 0) {
                            SetOptionBar(101, false);
                        } else {
                            SetOptionBar(102, false);
                        }
                    }
                } else {
                    SetOptionBar(114, false);
                }
            }

            // The search button shows only on pages 214 and 216 with an empty keyword.
            if (this.nPageDetail == 214
                    || this.nPageDetail == 216) {
                if (this.pMain.pList.strSearchKeyword.length() == 0)
                    setSearchBtnVisible(true);
                else
                    setSearchBtnVisible(false);
            } else {
                setSearchBtnVisible(false);
            }

            log.print("setListRhapsody() - end");
        }
    }

    private int addRhapsodySimilarArtistsDivider(SNP2_ITEM drt) {
        // Adds a section divider; only used on the similar-artists page (209)
        int isValid = 0;
        String titleString = "";

        if (nPageDetail != 209)
            return 0;

        switch (drt.btDevideType) {
            case 0:
                isValid = 1;
                titleString = "Contemporaries";
                break;
            case 1:
                isValid = 1;
                titleString = "Influences";
                break;
            case 2:
                isValid = 1;
                titleString = "Followers";
                break;
            case 3:
                isValid = 1;
                titleString = "Related Projects";
        }

        if (isValid == 1) {
            ClassSNP2BrowserInfo ai1 = new ClassSNP2BrowserInfo();
            // The divider's number is its position in arr when it is added. For example, with four
            // entries already in arr the divider gets nNo 4. It does not come from the server
            // rows.
            ai1.nNo = arr.size();
            // Only types 0 to 3 reach here, so the id is "0x00" to "0x03".
            ai1.strItemId = String.format("0x%02X", drt.btDevideType);
            ai1.strValue = titleString;
            ai1.isDevider = true;
            this.arr.add(ai1);
            log.print(String.format("%d, [%s], [%s]", ai1.nNo, ai1.strItemId, ai1.strValue));
        }
        // Returns 1 only when a divider row was appended. The caller relies on this to decide
        // whether to remember the current divider type.
        return isValid;
    }

}
