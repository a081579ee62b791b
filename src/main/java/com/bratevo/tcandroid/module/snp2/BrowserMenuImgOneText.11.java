package com.bratevo.tcandroid.module.snp2;

import android.widget.AbsListView;
import com.bratevo.tcandroid.custom.CustomReorderListView;
import com.bratevo.tcandroid.module.snp2.data.ClassSNP2BrowserInfo;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_ITEM_LIST;

public class BrowserMenuImgOneText extends BrowserMenuBase implements AbsListView.OnScrollListener, CustomReorderListView.DropListener, CustomReorderListView.KeyDownGrabberListener
{
	/**
	 * Handles the text from the keyboard page. Its meaning depends on pMain.nSearchType: 80 to 83
	 * search, 85 creates a playlist, 84 filters the current list. Any other type does nothing.
	 */
	private void menuDeezerGoClicked(String strSearchKeyword)
	{
		log.print(String.format("menuDeezerGoClicked(%s)", strSearchKeyword));
		try
		{
			switch (pMain.nSearchType)
			{
				default:
					break;
					
				case 80:
				case 81:
				case 82:
				case 83:
					// A null keyword throws here and is reported by the catch below. An empty
					// keyword or the exit marker string ends the call without sending anything.
					if (strSearchKeyword.length() == 0)
						// 값이 없으면
						break;
					
					if (strSearchKeyword.equals("R.id.ibtn_exit"))
						break;
					
					// Runs before the rows are cleared, so the clearing and the fields set below
					// apply to the list that pointer now selects.
					pMain.SetSearchListPointer();
					pMain.pList.rows.clear();
					pMain.pList.nSelectType = 0;
					SetSelectCondition(pMain.pList);
					
					pMain.pList.strSearchKeyword = strSearchKeyword;
					// Search type 80 to 83 maps to btListType 0 to 3 and page detail 901 to 904.
					// For example, 82 gives list type 2 and page 903.
					switch (pMain.nSearchType)
					{
						case 80:
							pMain.pList.btListType = 0;
							pMain.pList.strLeftTitle = "Search Result\nArtists";
							pMain.pList.nPageDetail = 901;
							break;
							
						case 81:
							pMain.pList.btListType = 1;
							pMain.pList.strLeftTitle = "Search Result\nAlbums";
							pMain.pList.nPageDetail = 902;
							break;
							
						case 82:
							pMain.pList.btListType = 2;
							pMain.pList.strLeftTitle = "Search Result\nTracks";
							pMain.pList.nPageDetail = 903;
							break;
							
						case 83:
							pMain.pList.btListType = 3;
							pMain.pList.strLeftTitle = "Search Result\nPlaylist";
							pMain.pList.nPageDetail = 904;
							break;
					}
					
					pMain.ShowNotiPage(2, String.format("Searching for\n%s", strSearchKeyword));
					pMain.m_msDeezerComm.GetSearchListInfo(pMain.pList);
					// Polls every 100 ms and leaves only once the current notification view is a
					// NotificationList, so the result below is read after the search notification
					// has been replaced.
					while (true)
					{
						// 껍데기가 Noti 일때까지.
						if (pMain.mCurrentNotifView instanceof NotificationList)
							break;
						
						log.print("please wait Noti\u5a9b\u0080 ?\uacd5\ube23\u6e90\ub6af? ?\u0080\u6e72?!");
						Thread.sleep(100);
					}
					
					// On an error or zero results the browser list is restored. Only a non-zero
					// total opens the result page.
					if (pMain.m_Ret.bIsError)
					{
						// error 발생시
						pMain.ShowNotiTCPRevError();
						pMain.SetListFromBrowserlist();
					}
					else if (pMain.pList.nListTotalCount == 0)
					{
						// 검색결과가 없을때
						pMain.ShowDeezerNotiPage(999);
						pMain.SetListFromBrowserlist();
					}
					else
					{
						// 목록이 있을때
						pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
					}
					break;
					
				case 85:
					if (strSearchKeyword.length() == 0)
						// 값이 없으면
						break;
					
					if (strSearchKeyword.equals("R.id.ibtn_exit"))
						break;
	
					// The typed name goes into the item id field before AddToPlaylist.
					pMain.pList.strGetItemId = strSearchKeyword;
					pMain.m_msDeezerComm.AddToPlaylist(pMain.pList, (byte) 0);
					if (pMain.m_Ret.bIsError)
						pMain.ShowNotiTCPRevError();
					else
					{
						String strInfo = String.format("%s\nplaylist has been created.", strSearchKeyword);
						pMain.ShowDeezerNotiPage(909, strInfo);
					}
					break;
					
				case 84:
					if (strSearchKeyword.length() == 0)
						// 값이 없으면
						break;
					
					if (strSearchKeyword.equals("R.id.ibtn_exit"))
						break;
					
					log.print("*--- pMain.pList.nPageDetail = " + pMain.pList.nPageDetail);
					// Only these page details take a keyword filter. On any other page the text is
					// dropped.
					switch (pMain.pList.nPageDetail)
					{
						case 931:
						case 933:
						case 937:
						case 939:
						case 941:
						case 943:
							pMain.pList.nSelectType = 0;
							pMain.pList.strSearchKeyword = strSearchKeyword;
							pMain.pList.strLeftTitle += "\nSearch Results";
							pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
							break;
					}
					break;
			}
		}
		catch (Exception e)
		{
			log.print("menuDeezerGoClicked() error : " + e);
			pMain.ShowNotiPage(e.getMessage() , true);
		}
		finally
		{
			log.print(String.format("menuDeezerGoClicked(%s) - end", strSearchKeyword));
		}
	}
	
	/**
	 * Picks an action from the notification page in pMain.nNotiPage and the chosen option. The
	 * same number means different things per page: 1 plays on 907 but adds to the library on 905.
	 * Unlisted pages or options do nothing.
	 */
	private void menuDeezerOther(int nSelect) throws Exception
	{
		log.print(String.format("menuDeezerOther(%d)", nSelect));
		try
		{
			int nNotiPage = pMain.nNotiPage;
			switch(nNotiPage)
			{
				default:
					break;
					
				case 907:
					switch (nSelect)
					{
						default:
							break;
							
						case 1:
							playDeezer(pMain.SelectedInfo);
							break;
							
						case 2:
							addToLibraryDeezer(pMain.SelectedInfo);
							break;
							
						case 3:
							AddToFavoritesDeezer(pMain.SelectedInfo);
							break;
							
						case 4:
							pMain.closeNotif(1000);
							break;
					}
					break;
					
				case 905:
					switch (nSelect)
					{
						default:
							break;
							
						case 1:
							addToLibraryDeezer(pMain.SelectedInfo);
							break;
							
						case 2:
							ShowCreateDeezerPlaylistpage(pMain.SelectedInfo);
							break;
							
						case 3:
							pMain.closeNotif(1000);
							break;
					}
					break;

				case 904:
					switch (nSelect)
					{
						default:
							break;
							
						case 1:
							playDeezerAlbum(pMain.SelectedInfo);
							break;
							
						case 2:
							addToLibraryDeezer(pMain.SelectedInfo);
							break;
							
						case 3:
							ShowCreateDeezerPlaylistpage(pMain.SelectedInfo);
							break;
							
						case 4:
							pMain.closeNotif(1000);
							break;
					}
					break;
					
				case 906:
					switch (nSelect)
					{
						default:
							break;
							
						case 1:
							playDeezerPlaylist(pMain.SelectedInfo);
							break;
							
						case 2:
							addToLibraryDeezer(pMain.SelectedInfo);
							break;
							
						case 3:
							AddToFavoritesDeezer(pMain.SelectedInfo);
							break;
							
						case 4:
							pMain.closeNotif(1000);
							break;
					}
					break;

				case 912:
					switch (nSelect)
					{
						default:
							break;
							
						case 1:
							ShowCreateDeezerPlaylistpage(pMain.SelectedInfo);
							break;
							
						case 2:
							pMain.closeNotif(1000);
							break;
					}
					break;
					
				case 913:
					switch (nSelect)
					{
						default:
							break;
							
						case 1:
							AddToFavoritesDeezer(pMain.SelectedInfo);
							break;
							
						case 2:
							pMain.closeNotif(1000);
							break;
					}
					break;
	
				case 910:
					switch (nSelect)
					{
						default:
							break;
							
						// Removes the item, then closes the notification with the same call the
						// cancel option uses.
						case 1:
							RemoveFromLibraryDeezer(pMain.SelectedInfo);
							pMain.closeNotif(1000);
							break;
							
						case 2:
							ShowCreateDeezerPlaylistpage(pMain.SelectedInfo);
							break;
							
						case 3:
							pMain.closeNotif(1000);
							break;
					}
					break;
					
				case 911:
					switch (nSelect)
					{
						default:
							break;
							
						case 1:
							RemoveFromLibraryDeezer(pMain.SelectedInfo);
							pMain.closeNotif(1000);
							break;
							
						case 2:
							AddToFavoritesDeezer(pMain.SelectedInfo);
							break;
							
						case 3:
							pMain.closeNotif(1000);
							break;
					}
					break;
					
				case 914:
					switch (nSelect)
					{
						default:
							break;
							
						case 1:
							// The keyboard page is opened before the notification is closed.
							pMain.ShowKeyboardPage(85, "Create name for new playlist:");
							pMain.closeNotif(1000);
							break;
							
						case 2:
							// Going back sets select type 1 and reopens the page returned by
							// GetBeforePageDetail.
							pMain.pList.nSelectType = 1;
							pMain.ShowMenuBrowserPage(pMain.pList.GetBeforePageDetail());
							break;
					}
					break;
					
				// Options are ignored here. The notification closes and the keyboard reopens for
				// the last search type, so the user can search again.
				case 999:
					pMain.closeNotif(0);
					switch (pMain.nSearchType)
					{
						default:
							break;
							
						case 80:
							pMain.ShowKeyboardPage(80, "Search Artist:");
							break;
							
						case 81:
							pMain.ShowKeyboardPage(81, "Search Album:");
							break;
							
						case 82:
							pMain.ShowKeyboardPage(82, "Search Track:");
							break;
							
						case 83:
							pMain.ShowKeyboardPage(83, "Search Playlist:");
							break;
					}
					break;
					
				// Options 1 to 4 open the keyboard for search types 80 to 83, that is option plus
				// 79.
				case 900:
					pMain.closeNotif(0);
					switch (nSelect)
					{
						default:
							break;
							
						case 1:
							pMain.ShowKeyboardPage(80, "Search Artist:");
							break;
							
						case 2:
							pMain.ShowKeyboardPage(81, "Search Album:");
							break;
							
						case 3:
							pMain.ShowKeyboardPage(82, "Search Track:");
							break;
							
						case 4:
							pMain.ShowKeyboardPage(83, "Search Playlist:");
							break;
					}
					break;
			}
		}
		catch (Exception e)
		{
			log.print("menuDeezerOther() error : " + e);
			throw e;
		}
		finally
		{
			log.print(String.format("menuDeezerOther(%d) - end", nSelect));
		}
	}
	
	/**
	 * Starts playback of one item. The request fields depend on the page this menu shows, then the
	 * method waits for the notification before showing Now Playing or the error.
	 */
	private void playDeezer(ClassSNP2BrowserInfo info) throws Exception
	{
		SNP2_ITEM_LIST sendData = new SNP2_ITEM_LIST();
		// The item index is stored both in the request and in the shared list.
		sendData.nCurrentItemIndex = info.nNo;
		pMain.pList.nCurrentItemIndex = info.nNo;
		// Switches on this menu's own nPageDetail, not on pMain.pList.nPageDetail.
		switch (nPageDetail)
		{
			default:
				break;
				
			case 903:
				pMain.ShowNotiPage(2, String.format("Starting\n%s.", info.strValue));
				sendData.btListType = pMain.pList.btListType;
				sendData.strGetItemId = info.strItemId;
				sendData.strGetItemName = info.strValue;
				
				pMain.m_msDeezerComm.PlaySearchTrack(sendData, pMain.g_trackInfo);
				break;
				
			case 943:
				pMain.ShowNotiPage(2, String.format("Starting\n%s.", info.getStrValue()));
				
				sendData.btListType = 5;
				sendData.strGetItemId = info.strItemId;
				sendData.strGetItemName = info.strValue;
				pMain.m_msDeezerComm.PlayLibraryTrack(sendData, pMain.g_trackInfo);
				break;
				
			case 906:
				// Row 0 plays by artist alone, with list type 0 and no item id. Other rows send
				// list type 3 with the item.
				if (info.nNo == 0)
				{
					String strTitle = String.format("%s", pMain.pList.strLeftTitle);
					pMain.ShowNotiPage(2, String.format("Connecting to\n%s.", strTitle));
					
					sendData.btListType = 0;
					sendData.strArtistId = pMain.pList.strArtistId;
					sendData.strArtistName = pMain.pList.strArtistName;
					
					pMain.m_msDeezerComm.PlayTrack(sendData, pMain.g_trackInfo);
				}
				else
				{
					pMain.ShowNotiPage(2, String.format("Starting\n%s.", info.strValue));
					
					sendData.btListType = 3;
					sendData.strArtistId = pMain.pList.strArtistId;
					sendData.strArtistName = pMain.pList.strArtistName;
					sendData.strGetItemId = info.strItemId;
					sendData.strGetItemName = info.strValue;
					
					pMain.m_msDeezerComm.PlayTrack(sendData, pMain.g_trackInfo);
				}
				break;
				
			case 905:
				pMain.ShowNotiPage(2, String.format("Starting\n%s.", info.strValue));
				sendData.strPlaylistId = pMain.pList.strPlaylistId;
				sendData.strPlaylistName = pMain.pList.strPlaylistName;
				sendData.strGetItemId = info.strItemId;
				sendData.strGetItemName = info.strValue;
				
				pMain.m_msDeezerComm.PlayTrackOfPlaylist(sendData, pMain.g_trackInfo);
				break;
				
			case 927:
			case 941:
				String strInfo = String.format("Connecting to\n%s.", info.strValue);
				pMain.ShowNotiPage(2, strInfo);
				
				sendData.strGetItemId = info.strItemId;
				sendData.strGetItemName = info.strValue;
				pMain.m_msDeezerComm.PlayRadioStation(sendData, pMain.g_trackInfo);
				break;
				
			case 920:
			case 925:
				pMain.ShowNotiPage(2, String.format("Starting\n%s.", info.getStrValue()));
				
				sendData.btListType = 2;
				sendData.strGetItemId = info.strItemId;
				sendData.strGetItemName = info.getStrValue();
				pMain.m_msDeezerComm.PlaySearchTrack(sendData, pMain.g_trackInfo);
				break;
				
			case 908:
				pMain.ShowNotiPage(2, String.format("Starting\n%s.", info.strValue));
				
				sendData.btListType = pMain.pList.btListType;
				sendData.strAlbumId = pMain.pList.strAlbumId;
				sendData.strLeftTitle = pMain.pList.strLeftTitle;
				sendData.strGetItemId = info.strItemId;
				sendData.strGetItemName = info.strValue;
				pMain.m_msDeezerComm.PlayTrack(sendData, pMain.g_trackInfo);
				break;
				
			case 910:
				// Type 3 gets the "Connecting to" wording. The item's type is sent as the list
				// type.
				if (info.btType != 3)
				{
					pMain.ShowNotiPage(2, String.format("Starting\n%s.", info.strValue));
					
				}
				else
				{
					pMain.ShowNotiPage(2, String.format("Connecting to\n%s.", info.strValue));
				}
				
				sendData.btListType = info.btType;
				sendData.strGetItemId = info.strItemId;
				sendData.strGetItemName = info.strValue;
				pMain.m_msDeezerComm.PlayHearThis(sendData, pMain.g_trackInfo);
				break;
				
			case 931:
				pMain.ShowNotiPage(2, String.format("Starting\n%s.", info.getStrValue()));
				
				sendData.btListType = 0;
				sendData.bIsAnotherUser = pMain.pList.bIsAnotherUser;
				sendData.strCreatorId = pMain.pList.strCreatorId;
				sendData.strGetItemId = info.strItemId;
				sendData.strGetItemName = info.strValue;
				pMain.m_msDeezerComm.PlayLibraryTrack(sendData, pMain.g_trackInfo);
				break;
		}
		
		// Same wait as in menuDeezerGoClicked. It also runs when nPageDetail matched no case above
		// and nothing was sent; then the check below reads whatever m_Ret already holds.
		while (!(pMain.mCurrentNotifView instanceof NotificationList))
		{
			log.print("please wait Noti\u5a9b\u0080 ?\uacd5\ube23\u6e90\ub6af? ?\u0080\u6e72?!");
			Thread.sleep(100);
		}
		
		if (pMain.m_Ret.bIsError)
			pMain.ShowNotiTCPRevError();
		else
			pMain.ShowNowPlayingPage(true);
	}
	
	/**
	 * Plays an album only from page 907 or 914. Any other page throws after the notification is
	 * already shown, and the caller's catch logs and rethrows.
	 */
	private void playDeezerAlbum(ClassSNP2BrowserInfo info) throws Exception
	{
		pMain.ShowNotiPage(2, String.format("Starting\n%s.", info.strValue));
		pMain.pList.nCurrentItemIndex = info.nNo;
		SNP2_ITEM_LIST sendData = new SNP2_ITEM_LIST();
		sendData.strGetItemId = info.strItemId;
		sendData.strGetItemName = info.strValue;
		switch (nPageDetail)
		{
			default:
				throw new Exception("This command should not use in this page.");
				
			case 907:
				// On page 907 the shared list must have list type 1.
				if (pMain.pList.btListType != 1)
					throw new Exception("This item is no Track.");
				
				sendData.btListType = pMain.pList.btListType;
				pMain.m_msDeezerComm.PlayAlbum(sendData, pMain.g_trackInfo);
				break;
				
			case 914:
				sendData.btListType = 1;
				pMain.m_msDeezerComm.PlayAlbum(sendData, pMain.g_trackInfo);
				break;
		}
		
		// Album, playlist and start flow playback do not wait for the notification view. They
		// close it with 1000 and then show Now Playing.
		if (pMain.m_Ret.bIsError)
			pMain.ShowNotiTCPRevError();
		else
		{
			pMain.closeNotif(1000);
			pMain.ShowNowPlayingPage(true);
		}
	}
	
	private void playDeezerPlaylist(ClassSNP2BrowserInfo info) throws Exception
	{
		pMain.ShowNotiPage(2, String.format("Starting\n%s.", info.strValue));
		pMain.pList.nCurrentItemIndex = info.nNo;
		SNP2_ITEM_LIST sendData = new SNP2_ITEM_LIST();
		sendData.strGetItemId = info.strItemId;
		sendData.strGetItemName = info.getStrValue();
		
		pMain.m_msDeezerComm.PlayPlaylist(sendData, pMain.g_trackInfo);
		
		if (pMain.m_Ret.bIsError)
			pMain.ShowNotiTCPRevError();
		else
		{
			pMain.closeNotif(1000);
			pMain.ShowNowPlayingPage(true);
		}
	}
	
	private void playDeezerStartFlow() throws Exception
	{
		pMain.ShowNotiPage(2, String.format("Connecting to\n%s.", "Start Flow"));
		
		SNP2_ITEM_LIST sendData = new SNP2_ITEM_LIST();
		sendData.bIsAnotherUser = pMain.pList.bIsAnotherUser;
		sendData.strCreatorId = pMain.pList.strCreatorId;
		pMain.m_msDeezerComm.PlayStartFlow(sendData, pMain.g_trackInfo);
		
		if (pMain.m_Ret.bIsError)
			pMain.ShowNotiTCPRevError();
		else
		{
			pMain.closeNotif(1000);
			pMain.ShowNowPlayingPage(true);
		}
	}
	
}
