package com.bratevo.tcandroid.module.snp2;

import android.widget.AbsListView;
import com.bratevo.tcandroid.custom.CustomReorderListView;
import com.bratevo.tcandroid.module.snp2.data.ClassSNP2BrowserInfo;
import com.bratevo.tcandroid.module.snp2.logic.ReturnArgumentsDefine;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * Click handler for the SiriusXM and Deezer browser lists. Each tap is routed by the current
 * nPageDetail and by the tapped row's nNo or btType.
 */
public class BrowserMenuImgOneText extends BrowserMenuBase implements AbsListView.OnScrollListener,
        CustomReorderListView.DropListener, CustomReorderListView.KeyDownGrabberListener{
    private void menuSiriusXMClicked(ClassSNP2BrowserInfo info)
    {
        log.print("menuSiriusXMClicked() : " + this.nPageDetail);

        try {
            switch (this.nPageDetail) {
                case 500:
                    pMain.pList.nSelectType = 0;
                    pMain.pList.strGetItemId = info.strItemId;
                    pMain.pList.strLeftTitle = info.strValue;
                    pMain.pList.nCurrentItemIndex = info.nNo;
                    // Rows are cleared before the row switch, so they are empty even on the
                    // Favorites branch, which returns early.
                    pMain.pList.rows.clear();

                    switch (info.nNo) {
                        case 0: //Favorites
                            pMain.pList.strLeftTitle = "SiriusXM";
                            pMain.ShowFavoritesBrowserPage(500);
                            return;

                        case 1:
                            pMain.pList.btListType = 1;
                            pMain.pList.nPageDetail = 501;
                            break;

                        case 2:
                            pMain.pList.btListType = 3;
                            pMain.pList.nPageDetail = 502;
                            break;

                        case 3:
                            pMain.pList.btListType = 98;
                            pMain.pList.nPageDetail = 503;
                            break;

                        default:
                            break;
                    }

                    pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
                    break;

                case 502:
                    playSiriusXM(info, false);
                    break;

                default:
                    break;
            }
        } catch(Exception e){
            log.print("menuSiriusXMClicked() error : " + e);
            pMain.ShowNotiPage(e.getMessage(), true);
            e.printStackTrace();
        }
    }

    /**
     * Starts a channel and moves to Now Playing on success. bNewChannel chooses PlayToNewChannel
     * over PlayChannel. Exceptions go to the caller.
     */
    private void playSiriusXM(ClassSNP2BrowserInfo info, boolean bNewChannel) throws Exception
    {
        // The "Connecting to" notice stays up during the blocking call. On success it is closed
        // after 1000. On error it is replaced by the matching error page.
        pMain.ShowNotiPage(2, String.format("Connecting to\n%s.", info.strValue));
        pMain.pList.nCurrentItemIndex = info.nNo;

        if (!bNewChannel) {
            pMain.m_msSiriusXMComm.PlayChannel(info.strItemId, pMain.g_trackInfo);
        } else {
            pMain.m_msSiriusXMComm.PlayToNewChannel(info.strItemId, pMain.g_trackInfo);
        }

        // Comm calls return nothing. Their outcome is read from the shared pMain.m_Ret, so this
        // check must come straight after the call, before any other comm call overwrites it.
        if ( pMain.m_Ret.bIsError )
        {
            // Error codes are arrays, so Arrays.equals compares their contents. A == test would
            // compare references and never match.
            if (Arrays.equals(ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_BEING_USED_BY_OTHERS,
                    pMain.m_Ret.Code)) {
                pMain.ShowNotiPage("You are logged in elsewhere.", true);
            } else if (Arrays.equals(ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_SERVICE_NEW_CHANNEL_PAUSED_STATE,
                    pMain.m_Ret.Code)) {
                // Page 502 is also handled in menuSiriusXMOther, where choice 1 retries through
                // PlayToNewChannel.
                pMain.ShowSiriusXMNotiPage(502);
            } else if (Arrays.equals(ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_UNABLE_TO_DECRYPT_TOKEN_DATA,
                    pMain.m_Ret.Code)) {
                pMain.ShowSiriusXMNotiPage(504);
            } else {
                pMain.ShowNotiTCPRevError();
            }
        }
        else
        {
            pMain.closeNotif(1000);
            pMain.ShowNowPlayingPage(true);
        }
    }

    /**
     * Adds the row to favorites. The result is read from pMain.m_Ret: success, an item already in
     * favorites, or any other error.
     */
    private void AddToFavoritesSiriusXM(ClassSNP2BrowserInfo info) throws Exception
    {
        log.print("AddToFavoritesSiriusXM()");

        pMain.m_msSiriusXMComm.AddToFavorites(info.strItemId, info.strValue);

        if ( !pMain.m_Ret.bIsError )
        {
            // Confirmation notice built as a key table: it closes after 3000 and uses notiType 11.
            Hashtable hashtable = new Hashtable<>();
            hashtable.put("nTimeOut", 3000);
            hashtable.put("notiType", 11);
            hashtable.put("title", "Confirmation");
            // The message names pMain.SelectedInfo, not the info argument. Its only caller here
            // passes pMain.SelectedInfo, so both are the same.
            hashtable.put("content", pMain.SelectedInfo.strValue + "\nhas been added to your Favorites List.");
            pMain.ShowNotiPage(hashtable);
        }
        else if (Arrays.equals(ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SNP_SERVICE_ALREADY_EXIST_ITEM_FAVORITE,
                pMain.m_Ret.Code))
        {
            String strMsg = pMain.SelectedInfo.strValue + "\nis already in your Favorites List.";
            pMain.ShowNotiPage(strMsg, false);
        }
        else
        {
            pMain.ShowNotiTCPRevError();
        }

        log.print("AddToFavoritesSiriusXM() - end");
    }

    // Handles the buttons of the SiriusXM notification pages
    private void menuSiriusXMOther(int nSelect) throws Exception
    {
        log.print(String.format("menuSiriusXMOther(%d)", nSelect));

        try {
            // Dispatches on the notification page now open (pMain.nNotiPage), not on the browser
            // page. nSelect is the button number, starting at 1. Unknown pages or buttons do
            // nothing.
            switch (pMain.nNotiPage) {
                case 501:
                    switch (nSelect) {
                        case 1:
                            playSiriusXM(pMain.SelectedInfo, false);
                            break;

                        case 2:
                            AddToFavoritesSiriusXM(pMain.SelectedInfo);
                            break;

                        case 3:
                            pMain.ShowFavoritesBrowserPage(502);
                            break;

                        case 4:
                            pMain.closeNotif(1000);
                            break;

                        default:
                            break;
                    }
                    break;

                case 502:
                    switch (nSelect) {
                        case 1:
                            playSiriusXM(pMain.SelectedInfo, true);
                            break;

                        case 2:
                            pMain.ShowNowPlayingPage(false);
                            break;

                        default:
                            break;
                    }
                    break;

                case 508:
                    pMain.GotoServiceTop(4);
                    // Reset so a later button press is not handled as page 508 again.
                    pMain.nNotiPage = 0;
                    break;

                default:
                    break;
            }
        } catch(Exception e){
            log.print("menuSiriusXMOther() error : " + e);
            throw e;
        } finally {
            log.print(String.format("menuSiriusXMOther(%d) - end", nSelect));
        }
    }

    private void menuDeezerClicked(ClassSNP2BrowserInfo SelectedInfo)
    {
        log.print("menuDeezerClicked() : " + this.nPageDetail);

        try {
            switch (this.nPageDetail) {
                case 900:
                    pMain.pList.nSelectType = 0;
                    pMain.pList.strGetItemId = SelectedInfo.strItemId;
                    pMain.pList.strLeftTitle = SelectedInfo.strValue;
                    pMain.pList.nCurrentItemIndex = SelectedInfo.nNo;

                    // Rows 0 and 1 return before ShowMenuBrowserPage, but the pList fields above
                    // are already overwritten. Unlike the SiriusXM menu, rows are not cleared
                    // here.
                    switch (SelectedInfo.nNo) {
                        case 0:
                            pMain.ShowDeezerNotiPage(900);
                            return;

                        case 1: //Start Flow
                            playDeezerStartFlow();
                            return;

                        case 2:
                            pMain.pList.nPageDetail = 910;
                            break;

                        case 3:
                            pMain.pList.nPageDetail = 911;
                            break;

                        case 4:
                            pMain.pList.nPageDetail = 915;
                            break;

                        case 5: //Themed Playlist
                            pMain.pList.nPageDetail = 926;
                            pMain.pList.strLeftTitle = "Themed " + SelectedInfo.strValue;
                            break;

                        case 6: //Profile Library
                            // strCreatorName set here is the prefix of every title built on page
                            // 930.
                            pMain.pList.btListType = (byte)99;
                            pMain.pList.nPageDetail = 930;
                            pMain.pList.strCreatorId = "user@example.com";
                            pMain.pList.strCreatorName = pMain.m_msDeezerComm.GetUserName();
                            pMain.pList.strLeftTitle = pMain.pList.strCreatorName + "\nLibrary";
                            break;

                        default:
                            break;
                    }

                    pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
                    log.print( "*--- pList.nTopListItemNo = " + pMain.pList.nTopListItemNo);
                    break;

                case 903:
                    playDeezer(SelectedInfo);
                    break;

                case 904:
                    pMain.pList.nSelectType = 0;
                    pMain.pList.strPlaylistId = SelectedInfo.strItemId;
                    pMain.pList.strGetItemId = SelectedInfo.strItemId;
                    pMain.pList.strLeftTitle = SelectedInfo.strValue;
                    pMain.pList.nCurrentItemIndex = SelectedInfo.nNo;
                    pMain.pList.nPageDetail = 905;
                    pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
                    break;

                case 906: //Artist page
                    log.print("Clicked item no = " + SelectedInfo.nNo);
                    switch (SelectedInfo.nNo) {
                        case 0:
                            playDeezer(SelectedInfo);
                            break;

                        case 1: //Albums
                            pMain.pList.btListType = (byte)1;
                            pMain.pList.nSelectType = 0;
                            pMain.pList.nCurrentItemIndex = SelectedInfo.nNo;
                            pMain.pList.nPageDetail = 907;
                            pMain.pList.rows.clear();
                            SetSelectCondition(pMain.pList);
                            // nListTotalCount is read only after this fetch. Rows are cleared and
                            // the select condition is set first, so the count reflects this
                            // artist.
                            pMain.m_msDeezerComm.GetListInfo(pMain.pList);

                            if ( pMain.m_Ret.bIsError )
                            {
                                pMain.ShowNotiTCPRevError();
                            }
                            else
                            {
                                // With no results the page is not shown. A notice is given and
                                // GoBackPageNoSearch runs instead.
                                if (pMain.pList.nListTotalCount == 0) {
                                    pMain.m_Ret.strTitle = "Artist Discography";
                                    pMain.m_Ret.strMsg = "No albums are currently available." ;
                                    pMain.ShowNotiTCPRevError();
                                    pMain.pList.GoBackPageNoSearch();
                                } else {
                                    pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
                                }
                            }
                            break;

                        case 2: //Similar Artists
                            pMain.pList.btListType = (byte)4;
                            pMain.pList.nSelectType = 0;
                            pMain.pList.strLeftTitle = "Similar Artists";
                            pMain.pList.nCurrentItemIndex = SelectedInfo.nNo;
                            pMain.pList.nPageDetail = 909;
                            pMain.pList.rows.clear();
                            SetSelectCondition(pMain.pList);
                            pMain.m_msDeezerComm.GetListInfo(pMain.pList);

                            if ( pMain.m_Ret.bIsError )
                            {
                                pMain.ShowNotiTCPRevError();
                            }
                            else
                            {
                                if (pMain.pList.nListTotalCount == 0) {
                                    pMain.m_Ret.strTitle = "Similar Artists";
                                    pMain.m_Ret.strMsg = "No similar artists are available." ;
                                    pMain.ShowNotiTCPRevError();
                                    pMain.pList.GoBackPageNoSearch();
                                } else {
                                    pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
                                }
                            }
                            break;

                        default:
                            playDeezer(SelectedInfo);
                            break;
                    }
                    break;

                // Opens the album's track list
                case 914:
                case 912:
                case 902:
                case 907:
                case 937:
                    pMain.pList.nSelectType = 0;
                    pMain.pList.btListType = 2;
                    pMain.pList.strAlbumId = SelectedInfo.strItemId;
                    pMain.pList.strGetItemId = SelectedInfo.strItemId;
                    pMain.pList.strLeftTitle = SelectedInfo.strValue;
                    pMain.pList.nCurrentItemIndex = SelectedInfo.nNo;
                    pMain.pList.nPageDetail = 908;
                    pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
                    break;

                // Same as the album group above, except the title comes from getStrValue().
                case 917:
                case 922:
                    pMain.pList.nSelectType = 0;
                    pMain.pList.btListType = 2;
                    pMain.pList.strAlbumId = SelectedInfo.strItemId;
                    pMain.pList.strGetItemId = SelectedInfo.strItemId;
                    pMain.pList.strLeftTitle = SelectedInfo.getStrValue();
                    pMain.pList.nCurrentItemIndex = SelectedInfo.nNo;
                    pMain.pList.nPageDetail = 908;
                    pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
                    break;

                case 905:
                case 941:
                case 943:
                    playDeezer(SelectedInfo);
                    break;

                case 910:
                    // btType 2 opens the playlist's track page (905). Types 0, 1 and 3 play
                    // directly. Any other type does nothing because there is no default.
                    switch ( SelectedInfo.btType )
                    {
                        case 0: //Track
                            playDeezer(SelectedInfo);
                            break;

                        case 1: //Album
                            playDeezer( SelectedInfo);
                            break;

                        case 2: //Playlist
                            pMain.pList.nSelectType = 0;
                            pMain.pList.strPlaylistId = SelectedInfo.strItemId;
                            pMain.pList.strGetItemId = SelectedInfo.strItemId;
                            pMain.pList.strLeftTitle = SelectedInfo.strValue;
                            pMain.pList.nCurrentItemIndex = SelectedInfo.nNo;
                            pMain.pList.nPageDetail = 905;
                            pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
                            break;

                        case 3: //Artist
                            playDeezer( SelectedInfo);
                            break;
                    }
                    break;

                // Opens the artist page
                case 901:
                case 909:
                case 939:
                    pMain.pList.btListType = (byte)0;
                    pMain.pList.nSelectType = 0;
                    pMain.pList.strArtistId = SelectedInfo.strItemId;
                    pMain.pList.strGetItemId = SelectedInfo.strItemId;
                    pMain.pList.strLeftTitle = SelectedInfo.strValue;
                    pMain.pList.nCurrentItemIndex = SelectedInfo.nNo;
                    pMain.pList.nPageDetail = 906;
                    pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
                    break;

                case 927:
                case 920:
                case 925:
                case 931:
                    playDeezer(SelectedInfo);
                    break;

                case 930: //User profile library
                    log.print("Clicked item no = " + SelectedInfo.nNo);
                    // Row n (0..7) sets btListType n. Example: row 2 gives btListType 2 and page
                    // 937. Any other row keeps the previous btListType and nPageDetail.
                    switch (SelectedInfo.nNo) {
                        case 0:
                            pMain.pList.btListType = (byte)0;
                            pMain.pList.nPageDetail = 931;
                            break;

                        case 1:
                            pMain.pList.btListType = (byte)1;
                            pMain.pList.nPageDetail = 933;
                            break;

                        case 2:
                            pMain.pList.btListType = (byte)2;
                            pMain.pList.nPageDetail = 937;
                            break;

                        case 3:
                            pMain.pList.btListType = (byte)3;
                            pMain.pList.nPageDetail = 939;
                            break;

                        case 4:
                            pMain.pList.btListType = (byte)4;
                            pMain.pList.nPageDetail = 941;
                            break;

                        case 5:
                            pMain.pList.btListType = (byte)5;
                            pMain.pList.nPageDetail = 943;
                            break;

                        case 6:
                            pMain.pList.btListType = (byte)6;
                            pMain.pList.nPageDetail = 944;
                            break;

                        case 7:
                            pMain.pList.btListType = (byte)7;
                            pMain.pList.nPageDetail = 945;
                            break;

                        default:
                            break;
                    }

                    pMain.pList.nSelectType = 0;
                    // The title is the creator name, a line break, then the row label. On page 930
                    // the name was set by row 6 of page 900. On page 946 it was set by case
                    // 944/945.
                    pMain.pList.strLeftTitle = pMain.pList.strCreatorName + "\n" + SelectedInfo.strValue;
                    pMain.pList.nCurrentItemIndex = SelectedInfo.nNo;
                    pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
                    break;

                case 933:
                    pMain.pList.nSelectType = 0;
                    pMain.pList.strPlaylistId = SelectedInfo.strItemId;
                    pMain.pList.strGetItemId = SelectedInfo.strItemId;
                    pMain.pList.strLeftTitle = SelectedInfo.strValue;
                    pMain.pList.nCurrentItemIndex = SelectedInfo.nNo;
                    pMain.pList.nPageDetail = 905;
                    pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
                    break;

                case 944: case 945: //Opens the selected user's library
                    pMain.pList.nSelectType = 0;
                    // The creator id and name switch to the selected user. Page 946 and its
                    // sub-pages then use that user.
                    pMain.pList.strCreatorId = SelectedInfo.strItemId;
                    pMain.pList.strCreatorName = SelectedInfo.strValue;
                    pMain.pList.strLeftTitle = SelectedInfo.strValue + "\nLibrary";
                    pMain.pList.nCurrentItemIndex = SelectedInfo.nNo;
                    pMain.pList.btListType = (byte)98;
                    pMain.pList.nPageDetail = 946;
                    pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
                    break;

                case 946: //Other user's library
                    log.print("Clicked item no = " + SelectedInfo.nNo);

                    // Rows are shifted by one from page 930 because row 0 starts a flow. Example:
                    // row 3 gives btListType 2 and page 937, the same as row 2 on page 930. Rows 6
                    // and 7 of page 930 have no match here.
                    switch (SelectedInfo.nNo) {
                        case 0: //Start Flow
                            playDeezerStartFlow();
                            return;

                        case 1:
                            pMain.pList.btListType = (byte)0;
                            pMain.pList.nPageDetail = 931;
                            break;

                        case 2:
                            pMain.pList.btListType = (byte)1;
                            pMain.pList.nPageDetail = 933;
                            break;

                        case 3:
                            pMain.pList.btListType = (byte)2;
                            pMain.pList.nPageDetail = 937;
                            break;

                        case 4:
                            pMain.pList.btListType = (byte)3;
                            pMain.pList.nPageDetail = 939;
                            break;

                        case 5:
                            pMain.pList.btListType = (byte)4;
                            pMain.pList.nPageDetail = 941;
                            break;

                        default:
                            break;
                    }

                    pMain.pList.nSelectType = 0;
                    pMain.pList.strLeftTitle = pMain.pList.strCreatorName + "\n" + SelectedInfo.strValue;
                    pMain.pList.nCurrentItemIndex = SelectedInfo.nNo;
                    pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
                    break;

                // Opens the playlist's track list
                case 919:
                case 924:
                    pMain.pList.nSelectType = 0;
                    pMain.pList.strPlaylistId = SelectedInfo.strItemId;
                    pMain.pList.strGetItemId = SelectedInfo.strItemId;
                    pMain.pList.strLeftTitle = SelectedInfo.getStrValue();
                    pMain.pList.nCurrentItemIndex = SelectedInfo.nNo;
                    pMain.pList.nPageDetail = 905;
                    pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
                    break;

                case 936:
                    RemoveTrackFromPlaylistDeezer(SelectedInfo);
                    break;

                case 932:
                case 934:
                case 938:
                case 940:
                case 942:
                    // The library list pages (932, 934, 938, 940, 942) all remove the tapped item
                    // rather than open it.
                    RemoveFromLibraryDeezer(SelectedInfo);
                    break;

                case 999: // Add To Playlist
                    // nNo -2 marks the "Add Playlist" row. It opens keyboard page 85 to name a new
                    // playlist instead of adding to an existing one.
                    if (SelectedInfo.nNo == -2) //click [Add Playlist] item
                    {
                        pMain.ShowKeyboardPage(85, "Create name for new playlist:");
                    }
                    else
                    {
                        // AddToPlaylist takes its target from pList.strGetItemId, so this must be
                        // set before the call.
                        pMain.pList.strGetItemId = SelectedInfo.strItemId;
                        pMain.m_msDeezerComm.AddToPlaylist(pMain.pList, (byte)1);
                        if ( pMain.m_Ret.bIsError )
                        {
                            pMain.ShowNotiTCPRevError();
                        }
                        else
                        {
                            pMain.ShowDeezerNotiPage(908, "Added to Playlist.");
                        }
                    }
                    break;

                default:
                    break;
            }
        } catch(Exception e){
            log.print("menuDeezerClicked() error : " + e);
            pMain.ShowNotiPage(e.getMessage(), true);
            e.printStackTrace();
        }
    }
}
