package com.bratevo.tcandroid.module.snp2;

import android.widget.AbsListView;
import com.bratevo.tcandroid.module.snp2.data.ClassSNP2BrowserInfo;
import com.bratevo.tcandroid.module.snp2.logic.ReturnArgumentsDefine;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_ITEM_LIST;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * Button handlers for the Rhapsody notification menus and text entry. Each handler reads its state
 * from pMain: the notification page, the search type, the selected item and the browse list.
 */
public class BrowserMenuOneText extends BrowserMenuBase implements AbsListView.OnScrollListener {

    // Rhapsody Detail Event Methods
    private void menuRhapsodyOther(int btnIndex) {
        // Picks the action from the notification page in pMain.nNotiPage and the 1-based button
        // index. A page or index not listed here does nothing. Any exception is logged and its
        // message shown as a notification page.
        log.print(String.format("menuRhapsodyOther(%d)", btnIndex));

        try {
            switch (pMain.nNotiPage) {
                case 302: // Detail Menu ( Play / Add to Library )
                    switch (btnIndex) {
                        case 1:
                            playRhapsodyHold(pMain.SelectedInfo);
                            break;
                        case 2:
                            addToLibraryRhapsody(pMain.SelectedInfo);
                            break;
                        case 3:
                            pMain.closeNotif(1000);
                            break;
                    }
                    break;
                case 303: // Detail Menu ( Play / Create Playlist )
                    switch (btnIndex) {
                        case 1: // Play
                            playRhapsodyHold(pMain.SelectedInfo);
                            break;
                        case 2: // Create Playlist
                            ShowCreatePlaylistpage(pMain.SelectedInfo);
                            break;
                        case 3: // Cancel
                            pMain.closeNotif(1000);
                            break;
                    }
                    break;
                case 304: // Detail Menu ( Play / Add to library / Create Playlist )
                    switch (btnIndex) {
                        case 1: // Play
                            playRhapsody(pMain.SelectedInfo);
                            break;
                        case 2: // Add to Library
                            addToLibraryRhapsody(pMain.SelectedInfo);
                            break;
                        case 3: // Create Playlist
                            ShowCreatePlaylistpage(pMain.SelectedInfo);
                            break;
                        case 4: // Cancel
                            pMain.closeNotif(1000);
                            break;
                    }
                    break;
                case 305: // Detail Menu ( Add to Library / Create Playlist )
                    switch (btnIndex) {
                        case 1: // Add to Library
                            addToLibraryRhapsody(pMain.SelectedInfo);
                            break;
                        case 2: // Create Playlist
                            ShowCreatePlaylistpage(pMain.SelectedInfo);
                            break;
                        case 3: // Cancel
                            pMain.closeNotif(1000);
                            break;
                    }
                    break;
                // Each browse choice sets the list type, resets nSelectType to 0 and opens the
                // matching page (201, 202 or 207).
                case 306: // Browse by ( Artists / Radio / All music )
                    switch (btnIndex) {
                        case 1:
                            pMain.pList.btListType = 2;
                            pMain.pList.nSelectType = 0;
                            pMain.pList.nPageDetail = 201;
                            pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
                            break;
                        case 2:
                            pMain.pList.btListType = 3;
                            pMain.pList.nSelectType = 0;
                            pMain.pList.nPageDetail = 202;
                            pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
                            break;
                        case 3:
                            pMain.pList.btListType = 4;
                            pMain.pList.nSelectType = 0;
                            pMain.pList.nPageDetail = 207;
                            pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
                            break;
                        case 4:
                            pMain.closeNotif(1000);
                            break;
                    }
                    // This runs for every button index, after the browser page is shown, so the
                    // browse choice notification is always closed.
                    pMain.closeNotif(1000);
                    break;
                // Unlike 306, these choices copy the selected item's id, title and index into
                // pList, so the next page lists the contents of that item.
                case 307: // Browse by All music ( Artists / Albums / Genres )
                    switch (btnIndex) {
                        case 1:
                            pMain.pList.btListType = 13;
                            pMain.pList.nSelectType = 0;
                            pMain.pList.strGetItemId = pMain.SelectedInfo.strItemId;
                            pMain.pList.strLeftTitle = pMain.SelectedInfo.strValue;
                            pMain.pList.nCurrentItemIndex = pMain.SelectedInfo.nNo;
                            pMain.pList.nPageDetail = 201;
                            pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
                            break;
                        case 2:
                            pMain.pList.btListType = 14;
                            pMain.pList.nSelectType = 0;
                            pMain.pList.strGetItemId = pMain.SelectedInfo.strItemId;
                            pMain.pList.strLeftTitle = pMain.SelectedInfo.strValue;
                            pMain.pList.nCurrentItemIndex = pMain.SelectedInfo.nNo;
                            pMain.pList.nPageDetail = 202;
                            pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
                            break;
                        case 3:
                            pMain.pList.btListType = 15;
                            pMain.pList.nSelectType = 0;
                            // List type 15 is later played with strGenreId as the item id (see
                            // playRhapsody), so the genre id must be stored here as well as
                            // strGetItemId.
                            pMain.pList.strGenreId = pMain.SelectedInfo.strItemId;
                            pMain.pList.strGetItemId = pMain.SelectedInfo.strItemId;
                            pMain.pList.strLeftTitle = pMain.SelectedInfo.strValue;
                            pMain.pList.nCurrentItemIndex = pMain.SelectedInfo.nNo;
                            pMain.pList.nPageDetail = 207;
                            pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
                            break;
                        case 4:
                            pMain.closeNotif(1000);
                            break;
                    }
                    // As in 306, the notification is closed after any button.
                    pMain.closeNotif(1000);
                    break;
                // Reached when playRhapsody gets the invalid playback session error. Play again
                // sends keep-play type 1 instead of the default 0.
                case 308: // Invalid playback session ( Play again / Cancel )
                    switch (btnIndex) {
                        case 1:
                            playRhapsody(pMain.SelectedInfo, (byte) 1);
                            break;
                        case 2:
                            pMain.closeNotif(1000);
                            break;
                    }
                    break;

                case 309: // Play / Cancel Dialog
                    switch (btnIndex) {
                        case 1:
                            playRhapsodyHold(pMain.SelectedInfo, (byte) 1);
                            break;
                        case 2:
                            pMain.closeNotif(1000);
                            break;
                    }
                    break;

                case 310:
                    switch (btnIndex) {  // 1 : Keep Play / 2 : Stop Playing
                        case 1:
                            // On error the early return skips closing the notification and the
                            // now-playing page; only the error notice is shown.
                            pMain.m_msRhapsodyComm.KeepPlay();
                            if (pMain.m_Ret.bIsError) {
                                pMain.ShowNotiTCPRevError();
                                return;
                            }
                            pMain.closeNotif(1000);
                            pMain.ShowNowPlayingPage(true);
                            break;
                        case 2:
                            // Stop Playing sends control code 8.
                            pMain.m_msRhapsodyComm.NowPlayingSetControl((byte) 8);
                            if (pMain.m_Ret.bIsError) {
                                pMain.ShowNotiTCPRevError();
                                return;
                            }
                            pMain.closeNotif(1000);
                            break;
                    }
                    break;

                case 311: // Detail Menu ( Play / Remove from Library / Add to Favorites )
                    switch (btnIndex) {
                        case 1:
                            playRhapsodyHold(pMain.SelectedInfo);
                            break;
                        case 2: // Remove from Library
                            RemoveFromLibraryRhapsody(pMain.SelectedInfo);
                            break;
                        case 3: // Add to Favorites
                            AddToFavoritesRhapsody(pMain.SelectedInfo);
                            break;
                        case 4: // Cancel
                            pMain.closeNotif(1000);
                            break;
                    }
                    break;
                case 312: // Detail Menu (LibraryRight) ( Play / Add to Library / Add to Favorites )
                    switch (btnIndex) {
                        case 1:
                            playRhapsodyHold(pMain.SelectedInfo);
                            break;
                        case 2: // Add to Library
                            addToLibraryRhapsody(pMain.SelectedInfo);
                            break;
                        case 3: // Add to Favorites
                            AddToFavoritesRhapsody(pMain.SelectedInfo);
                            break;
                        case 4: // Cancel
                            pMain.closeNotif(1000);
                            break;
                    }
                    break;
                case 313: // Detail Menu (LibraryRight) ( Play / Remove from Library )
                    switch (btnIndex) {
                        case 1:
                            playRhapsodyHold(pMain.SelectedInfo);
                            break;
                        case 2: // Remove from Library
                            RemoveFromLibraryRhapsody(pMain.SelectedInfo);
                            break;
                        case 3: // Cancel
                            pMain.closeNotif(1000);
                            break;
                    }
                    break;
                case 314: // Detail Menu ( Remove from Playlist )
                    switch (btnIndex) {
                        case 1: // Remove from Playlist
                            RemoveFromPlaylistRhapsody(pMain.SelectedInfo);
                            break;
                        case 2: // Cancel
                            pMain.closeNotif(1000);
                            break;
                    }
                    break;
                case 315: // Detail Menu ( Create name for new playlist / Cancel )
                    switch (btnIndex) {
                        case 1: // OK
                            // Keyboard type 33 is handled by case 33 in menuRhapsodyGoClicked,
                            // which creates the playlist from the typed name.
                            pMain.ShowKeyboardPage(33, "Create name for new playlist:");
                            pMain.closeNotif(1000);
                            break;
                        case 2: // Cancel
                            // Cancel returns to the page and top list item saved before this menu,
                            // with nSelectType set to 1.
                            pMain.pList.nSelectType = 1;
                            pMain.pList.nTopListItemNo = pMain.pList.GetBeforenTopListItemNo();
                            pMain.ShowMenuBrowserPage(pMain.pList.GetBeforePageDetail());
                            break;
                    }
                    break;
                case 317: // Add Songs by Playlist Menu ( More From Artist... )
                    switch (btnIndex) {
                        case 1: // Play
                            playRhapsodyHold(pMain.SelectedInfo);
                            break;
                        case 2: // Remove from Library
                            RemoveFromLibraryRhapsody(pMain.SelectedInfo);
                            break;
                        case 3: // Add To Playlist
                            ShowCreatePlaylistpage(pMain.SelectedInfo);
                            break;
                        case 4: // More From Artist...
                            MoreFromArtist(pMain.SelectedInfo);
                            break;
                        case 5: // Cancel
                            pMain.closeNotif(1000);
                            break;
                    }
                    break;
            }
        } catch (Exception ex) {
            log.print("menuRhapsodyOther() error : " + ex);
            pMain.ShowNotiPage(ex.getMessage(), true);
        } finally {
            log.print(String.format("menuRhapsodyOther(%d) - end", btnIndex));
        }
    }

    // Other Event Methods
    private void menuRhapsodyGoClicked(String strSearchKeyword) {
        // Handles the text typed on the keyboard page. pMain.nSearchType says what the text is
        // for. An empty keyword returns without action. A null keyword throws inside the try and
        // reaches the catch below.
        log.print(String.format("menuRhapsodyGoClicked(%s)", strSearchKeyword));

        try {
            String strMessage = "";

            log.print("*--- pMain.nNotiPage = " + pMain.nNotiPage);
            log.print("*--- pMain.nSearchType = " + pMain.nSearchType);
            switch (pMain.nSearchType) {
                case 33: // Create Rhapsody Playlist
                    if (strSearchKeyword.length() == 0) {
                        return;
                    }
                    // The exit button is passed in as this keyword
                    if (strSearchKeyword.equals("R.id.ibtn_exit")) {
                        return;
                    }

                    // create rhapsody playlist
                    pMain.m_msRhapsodyComm.MyPlaylistCreatePlaylist(strSearchKeyword);
                    if (pMain.m_Ret.bIsError) {
                        pMain.ShowNotiTCPRevError();
                        return;
                    }

                    Hashtable<String, Object> itemsHashTemp = new Hashtable<String, Object>();
                    // The confirmation closes after 3000 (the same units ShowNotiPage uses for
                    // nTimeOut). For the name "Road", the content reads "Road playlist has been
                    // created."
                    itemsHashTemp.put("nTimeOut", 3000);
                    itemsHashTemp.put("notiType", 11);
                    itemsHashTemp.put("title", "Confirmation");
                    itemsHashTemp.put("content", String.format("%s playlist has been created.", strSearchKeyword));

                    // The page number is set before ShowNotiPage so that buttons on the
                    // confirmation are routed as page 325.
                    pMain.nNotiPage = 325;
                    pMain.ShowNotiPage(itemsHashTemp);

                    break;
                case 34: // Rhapsody Search
                    if (strSearchKeyword.length() == 0) {
                        return;
                    }

                    // The exit button is passed in as this keyword
                    if (strSearchKeyword.equals("R.id.ibtn_exit")) {
                        return;
                    }

                    // Only list types 0 and 2 start a search. For other list types the keyword is
                    // ignored.
                    switch (pMain.pList.btListType) {
                        case 0:
                        case 2:
                            pMain.pList.nSelectType = 0;
                            // The keyword is stored before the page is shown, so the page can read
                            // it when it loads.
                            pMain.pList.strSearchKeyword = strSearchKeyword;
                            pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);

                            break;
                    }
                    break;
                case 35: // Create Rhapsody Playlist
                    if (strSearchKeyword.length() == 0) {
                        return;
                    }

                    // The exit button is passed in as this keyword
                    if (strSearchKeyword.equals("R.id.ibtn_exit")) {
                        // Exit here goes back to the previous browser page instead of simply
                        // returning.
                        pMain.pList.nSelectType = 1;
                        pMain.pList.nTopListItemNo = pMain.pList.GetBeforenTopListItemNo();
                        pMain.ShowMenuBrowserPage(pMain.pList.GetBeforePageDetail());
                        return;
                    }

                    // The typed text is passed to AddToPlaylist through strGetItemId.
                    pMain.pList.strGetItemId = strSearchKeyword;

                    // add to rhapsody playlist
                    pMain.m_msRhapsodyComm.AddToPlaylist(pMain.pList, (byte) 0);
                    if (pMain.m_Ret.bIsError) {
                        pMain.ShowNotiTCPRevError();
                        return;
                    }

                    strMessage = String.format("%s\nplaylist has been created.", strSearchKeyword);
                    pMain.ShowRhapsodyNotiPage(319, strMessage);

                    break;
            }
        } catch (Exception ex) {
            log.print("menuRhapsodyGoClicked() error : " + ex);
            pMain.ShowNotiPage(ex.getMessage(), true);
        } finally {
            log.print(String.format("menuRhapsodyGoClicked(%s) - end", strSearchKeyword));
        }
    }

    /**
     * Plays with keep-play type 0. Type 1 is used only when retrying from page 308.
     */
    private void playRhapsody(ClassSNP2BrowserInfo btnObject) throws Exception {
        playRhapsody(btnObject, (byte) 0);
    }

    /**
     * Builds a play request from the pressed item and the current list state, and sends it with
     * the call that fits the top list. The top list is chosen by nTopListItemNo, then by the page
     * or the list type. Combinations not listed send no request, but the result check after the
     * switch still runs.
     */
    private void playRhapsody(ClassSNP2BrowserInfo btnObject, byte bRhapsodykeepPlayType) throws Exception {
        String strTemp = "";
        SNP2_ITEM_LIST m_PlaylistItem = new SNP2_ITEM_LIST();

        m_PlaylistItem.nCurrentItemIndex = btnObject.nNo;
        m_PlaylistItem.btkeepPlayType = bRhapsodykeepPlayType;
        // The index is stored on the shared list too, not only on the request.
        pMain.pList.nCurrentItemIndex = btnObject.nNo;

        switch (pMain.pList.nTopListItemNo) {
            case 0:
                // This unqualified nPageDetail is this object's field, not
                // pMain.pList.nPageDetail.
                switch (nPageDetail) {
                    case 203: // Search Play
                        // Each "Starting" notice is shown before its request. It is closed only on
                        // success, by closeNotif below.
                        pMain.ShowNotiPage(2, String.format("Starting\n%s.", btnObject.strValue));
                        m_PlaylistItem.btListType = pMain.pList.btListType;
                        m_PlaylistItem.strGetItemId = btnObject.strItemId;
                        pMain.m_msRhapsodyComm.PlaySearchTrack(m_PlaylistItem, pMain.g_trackInfo);

                        break;
                    case 204: // Radio Play
                        // With strLeftTitle "Blues" the notice reads "Starting\nBlues Radio."
                        // Radio play sends list type 0 and the artist name, whatever the current
                        // list type is.
                        strTemp = String.format("%s Radio", pMain.pList.strLeftTitle);
                        pMain.ShowNotiPage(2, String.format("Starting\n%s.", strTemp));
                        m_PlaylistItem.btListType = 0;
                        m_PlaylistItem.strGetItemId = btnObject.strItemId;
                        m_PlaylistItem.strArtistName = pMain.pList.strLeftTitle;
                        pMain.m_msRhapsodyComm.PlayTrack(m_PlaylistItem, pMain.g_trackInfo);

                        break;
                    case 206:
                        pMain.ShowNotiPage(2, String.format("Starting\n%s.", btnObject.strValue));
                        m_PlaylistItem.btListType = pMain.pList.btListType;
                        // Album pages play by the stored album id, not by the pressed item's id.
                        m_PlaylistItem.strGetItemId = pMain.pList.strAlbumId;
                        pMain.m_msRhapsodyComm.PlayTrack(m_PlaylistItem, pMain.g_trackInfo);

                        break;
                    case 207:
                    case 208:
                        pMain.ShowNotiPage(2, String.format("Starting\n%s.", btnObject.strValue));
                        m_PlaylistItem.btListType = pMain.pList.btListType;
                        // Pages 207 and 208 play by the stored artist id.
                        m_PlaylistItem.strGetItemId = pMain.pList.strArtistId;
                        pMain.m_msRhapsodyComm.PlayTrack(m_PlaylistItem, pMain.g_trackInfo);

                        break;
                }
                break;
            case 1:
                m_PlaylistItem.btListType = pMain.pList.btListType;

                switch (pMain.pList.btListType) {
                    case 4: // Play
                        // Types 4 and 15 show strEtc1 instead of strValue. Type 4 sends no item
                        // id.
                        pMain.ShowNotiPage(2, String.format("Starting\n%s.", btnObject.strEtc1));
                        pMain.m_msRhapsodyComm.PlayMusicGuideTrack(m_PlaylistItem, pMain.g_trackInfo);
                        break;
                    case 15:
                        pMain.ShowNotiPage(2, String.format("Starting\n%s.", btnObject.strEtc1));
                        m_PlaylistItem.strGetItemId = pMain.pList.strGenreId;
                        pMain.m_msRhapsodyComm.PlayMusicGuideTrack(m_PlaylistItem, pMain.g_trackInfo);
                        break;
                    case 10:
                        pMain.ShowNotiPage(2, String.format("Starting\n%s.", btnObject.strValue));
                        // Playlist play sends the stored playlist id and title, not the pressed
                        // item's.
                        m_PlaylistItem.strGetItemId = pMain.pList.strPlaylistId;
                        m_PlaylistItem.strLeftTitle = pMain.pList.strLeftTitle;
                        pMain.m_msRhapsodyComm.PlayMusicGuideTrack(m_PlaylistItem, pMain.g_trackInfo);
                        break;
                }
                break;
            case 2:
                m_PlaylistItem.btListType = pMain.pList.btListType;
                // Radio play sends the pressed item's own id and title.
                m_PlaylistItem.strGetItemId = btnObject.strItemId;
                m_PlaylistItem.strLeftTitle = btnObject.strValue;
                pMain.ShowNotiPage(2, String.format("Starting\n%s.", btnObject.strValue));
                pMain.m_msRhapsodyComm.PlayRadioTrack(m_PlaylistItem, pMain.g_trackInfo);
                break;
            case 3: // Play
                m_PlaylistItem.btListType = pMain.pList.btListType;
                m_PlaylistItem.strGetItemId = pMain.pList.strPlaylistId;
                m_PlaylistItem.strLeftTitle = pMain.pList.strLeftTitle;
                pMain.ShowNotiPage(2, String.format("Starting\n%s.", btnObject.strValue));
                pMain.m_msRhapsodyComm.PlayMyPlaylistsTrack(m_PlaylistItem, pMain.g_trackInfo);
                break;
            case 4:
                m_PlaylistItem.btListType = pMain.pList.btListType;
                // In the library only list type 2 starts playback.
                switch (pMain.pList.btListType) {
                    case 2:
                        pMain.ShowNotiPage(2, String.format("Starting\n%s.", btnObject.strValue));
                        m_PlaylistItem.strGetItemId = pMain.pList.strAlbumId;
                        pMain.m_msRhapsodyComm.PlayMyLibraryTrack(m_PlaylistItem, pMain.g_trackInfo);
                        break;
                }
                break;
        }

        if (pMain.m_Ret.bIsError) {
            // Code is compared by content with Arrays.equals. Only this error opens page 308,
            // which offers to play again. Every other error shows the generic TCP error notice.
            if (Arrays.equals(ReturnArgumentsDefine.SNP_RES_ERROR_CODE_RHAPSODY_INTERNET_INVALID_PLAYBACK_SESSION_EXCEPTION, pMain.m_Ret.Code)) {
                pMain.ShowRhapsodyNotiPage(308);
                return;
            }
            pMain.ShowNotiTCPRevError();
        } else {
            // On success the "Starting" notice is closed and the now-playing page opens.
            pMain.closeNotif(1000);
            pMain.ShowNowPlayingPage(true);
        }
    }

    /**
     * Plays with keep-play type 0. Page 309 passes type 1.
     */
    private void playRhapsodyHold(ClassSNP2BrowserInfo btnObject) throws Exception {
        playRhapsodyHold(btnObject, (byte) 0);
    }

}
