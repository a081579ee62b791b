package com.bratevo.tcandroid.module.snp2;

import android.widget.AbsListView;
import com.bratevo.tcandroid.module.snp2.data.ClassSNP2BrowserInfo;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_ITEM_LIST;
import java.util.Hashtable;

public class BrowserMenuOneText extends BrowserMenuBase implements AbsListView.OnScrollListener{
	/**
	 * Every branch passes "0" as the item id, so the selection rests only on the id fields set on
	 * pSelList. Integer.parseInt throws on a non-numeric strItemId; the caller then only logs it,
	 * and no notice is shown.
	 */
	private void playMyMusic(ClassSNP2BrowserInfo pInfo) throws Exception{
		String strItemId;
		pMain.ShowNotiPage(2, String.format("Starting\n%s.", pInfo.strValue));
		pMain.pList.nCurrentItemIndex = pInfo.nNo;
		strItemId = "0";
		
		SNP2_ITEM_LIST pSelList = new SNP2_ITEM_LIST();
		// Set Genre, Artist or Composer for the current page
		switch(nPageDetail){
		case 301:
			pSelList.nArtistId = Integer.parseInt(pInfo.strItemId);
			pMain.m_msMyMusicComm.PlayTrack(pSelList, strItemId, pMain.g_trackInfo);
			break;
		case 304:
			pSelList.nGenreId = Integer.parseInt(pInfo.strItemId);
			pMain.m_msMyMusicComm.PlayTrack(pSelList, strItemId, pMain.g_trackInfo);
			break;
		case 307:
			// Page 307 combines the genre already chosen in pMain.pList with the artist that was
			// clicked.
			pSelList.nGenreId = pMain.pList.nGenreId;
			pSelList.nArtistId = Integer.parseInt(pInfo.strItemId);
			pMain.m_msMyMusicComm.PlayTrack(pSelList, strItemId, pMain.g_trackInfo);
			break;
		case 313:
			pSelList.nArtistId = Integer.parseInt(pInfo.strItemId);
			pMain.m_msMyMusicComm.PlayTrack(pSelList, strItemId, pMain.g_trackInfo);
			break;
		case 305:
			pSelList.nComposerId = Integer.parseInt(pInfo.strItemId);
			pMain.m_msMyMusicComm.PlayTrack(pSelList, strItemId, pMain.g_trackInfo);
			break;
		default:
			// Unlisted pages pass the shared pMain.pList itself rather than a fresh filter list.
			pMain.m_msMyMusicComm.PlayTrack(pMain.pList, strItemId, pMain.g_trackInfo);
			break;
		}
		
		
		// m_Ret reports the result of the most recent comm call, so it must be read straight after
		// PlayTrack and before any other call.
		if(pMain.m_Ret.bIsError){
			pMain.ShowNotiTCPRevError();
		}else{
			pMain.closeNotif(1000);
			pMain.ShowNowPlayingPage(true);
		}
	}
	
	/**
	 * Handles button presses on the notice pages 201, 203 and 204. A button index with no case
	 * does nothing on pages 203 and 204. Any exception is only logged.
	 */
	private void menuMyMusicOther(int nBtnIndex){
		log.print(String.format("menuMyMusicOther(%d)", nBtnIndex));
		
		try{
			switch(pMain.nNotiPage){
			case 201: // add to
				switch(nBtnIndex){
				// Cases 1 and 2 differ only in btAddPlaylistType (0 or 1). Both copy SelectedInfo
				// into pMain.pList and open page 317.
				case 1: // Add to Current Playlist
					pMain.closeNotif(1000);
					pMain.pList.nSelectType = 0; 
					pMain.pList.strGetItemId = pMain.SelectedInfo.strItemId;
					pMain.pList.strLeftTitle = pMain.SelectedInfo.strValue;
					pMain.pList.nCurrentItemIndex = pMain.SelectedInfo.nNo;
					pMain.pList.btListType = 5;
					pMain.pList.btAddPlaylistType = 0;
					pMain.pList.nPageDetail = 317;
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
					break;
				case 2: // Add to New Playlist
					pMain.closeNotif(1000);
					pMain.pList.nSelectType = 0; 
					pMain.pList.strGetItemId = pMain.SelectedInfo.strItemId;
					pMain.pList.strLeftTitle = pMain.SelectedInfo.strValue;
					pMain.pList.nCurrentItemIndex = pMain.SelectedInfo.nNo;
					pMain.pList.btListType = 5;
					pMain.pList.btAddPlaylistType = 1;
					pMain.pList.nPageDetail = 317;
					
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);					
					break;
				default:
					pMain.closeNotif(1000);
					break;
				}
				break;
			case 204:
				switch (nBtnIndex){
				case 1: // Play
					playMyMusic(pMain.SelectedInfo);
					break;
				case 2: // Add to
					pMain.ShowNotiPage(201);
					break;
				case 3: // cancel
					pMain.closeNotif(1000);
					break;
				}
				break;
			case 203:
				switch (nBtnIndex){
				case 1: // Play
					playMyMusic(pMain.SelectedInfo);
					break;
				case 2: // cancel
					pMain.closeNotif(1000);
					break;
				default:
					break;
				}
			}
				
		}catch(Exception e){
			log.print("menuMyMusicOther() error : " + e);
		}finally{
			log.print(String.format("menuMyMusicOther(%d) - end", nBtnIndex));
		}
	}
	
	/**
	 * Routes a click on a browser page by nPageDetail and, on some pages, by
	 * pMain.pList.btListType. Navigation works by rewriting pMain.pList and then calling
	 * ShowMenuBrowserPage. An exception shows its message as a notice.
	 */
	private void menuRhapsodyClicked(ClassSNP2BrowserInfo pInfo) {
		log.print("menuRhapsodyClicked() : " + nPageDetail);
		
		try{
			switch(nPageDetail){
			
			case 201:
				switch(pMain.pList.nTopListItemNo){
				case 0:
					pMain.pList.btListType = 0;
					pMain.pList.nSelectType = 0;
					pMain.pList.strArtistId = pInfo.strItemId;
					pMain.pList.strGetItemId = pInfo.strItemId;
					pMain.pList.strLeftTitle = pInfo.strValue;
					pMain.pList.nCurrentItemIndex = pInfo.nNo;
					pMain.pList.nPageDetail = 204;
					
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
					break;
				case 1:
				log.print("*--- pMain.pList.btListType : " + pMain.pList.btListType);
				
					switch(pMain.pList.btListType){
					case 2:
					case 13:
						// nTopListItemNo is reset to 0, so later clicks on page 201 take the case
						// 0 branch.
						pMain.pList.nTopListItemNo = 0;
						pMain.pList.btListType = 0;
						pMain.pList.nSelectType = 0;
						pMain.pList.strArtistId = pInfo.strItemId;
						pMain.pList.strGetItemId = pInfo.strItemId;
						pMain.pList.strLeftTitle = pInfo.strValue;
						pMain.pList.nCurrentItemIndex = pInfo.nNo;
						pMain.pList.nPageDetail = 204;
						
						pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
						break;
						
					case 5:
					case 6:
					case 7:
					case 8:
					case 9:
						pMain.pList.btListType = 10;
						pMain.pList.nSelectType = 0;
						pMain.pList.strPlaylistId = pInfo.strItemId;
						pMain.pList.strGetItemId = pInfo.strItemId;
						pMain.pList.strLeftTitle = pInfo.strValue;
						pMain.pList.nCurrentItemIndex = pInfo.nNo;
						pMain.pList.nPageDetail = 207; // next page
						pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
						break;
						
					case 11:
						pMain.pList.btListType = 12;
						pMain.pList.nSelectType = 0;
						pMain.pList.strGetItemId = pInfo.strItemId;
						pMain.pList.strLeftTitle = pInfo.strValue;
						pMain.pList.nCurrentItemIndex = pInfo.nNo;
						pMain.pList.nPageDetail = 201; // next page
						
						pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
						break;
						
					case 12:
						// Go deeper only while the item has sub items
						if(pInfo.nSubItemCnt > 0){
							pMain.pList.btListType = 12;
							pMain.pList.nSelectType = 0;
							pMain.pList.strGetItemId = pInfo.strItemId;
							pMain.pList.strLeftTitle = pInfo.strValue;
							pMain.pList.nCurrentItemIndex = pInfo.nNo;
							pMain.pList.nPageDetail = 201; // next page
							
							pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
							break;
						}
						pMain.ShowRhapsodyNotiPage(307);
						break;
						
					case 98:
						// Maps rows 0 to 4 onto list types 5 to 9, so row 2 gives 7. Any other row
						// keeps btListType 98 and still reloads page 201.
						switch(pInfo.nNo){
						case 0:
							pMain.pList.btListType = 5;
							break;
						case 1:
							pMain.pList.btListType = 6;
							break;
						case 2:
							pMain.pList.btListType = 7;
							break;
						case 3:
							pMain.pList.btListType = 8;
							break;
						case 4:
							pMain.pList.btListType = 9;
							break;
						}
						pMain.pList.nSelectType = 0;
						pMain.pList.strLeftTitle = pInfo.strValue;
						pMain.pList.nCurrentItemIndex = pInfo.nNo;
						pMain.pList.nPageDetail = 201; // next page
						
						pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
						break;
						
					case 99:
						// Rows 2 to 4 differ from the rest: row 2 shows notice 306, and rows 3 and
						// 4 set no title or item index. A row above 4 does nothing.
						switch(pInfo.nNo){
						case 0:
							pMain.pList.btListType = 0;
							pMain.pList.nSelectType = 0;
							pMain.pList.strLeftTitle = pInfo.strValue;
							pMain.pList.nCurrentItemIndex = pInfo.nNo;
							pMain.pList.nPageDetail = 202; // next page
							
							pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
							break;
						case 1:
							pMain.pList.btListType = 1;
							pMain.pList.nSelectType = 0;
							pMain.pList.strLeftTitle = pInfo.strValue;
							pMain.pList.nCurrentItemIndex = pInfo.nNo;
							pMain.pList.nPageDetail = 202; // next page
							
							pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
							break;
						case 2:
							pMain.ShowRhapsodyNotiPage(306);
							break;
						case 3:
							pMain.pList.btListType = 98;
							pMain.pList.nSelectType = 0;
							pMain.pList.nPageDetail = 201; // next page
							
							pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
							break;
						case 4:
							pMain.pList.btListType = 11;
							pMain.pList.nSelectType = 0;
							pMain.pList.nPageDetail = 201; // next page
							
							pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
							break;
						}
						
						break;
					} // End of switch(pMain.pList.btListType){
					break;
				}
				break;
					
			case 203:
				playRhapsody(pInfo);
				break;
				
				
			case 204:
				log.print("Clicked item no = " + pInfo.nNo);
				switch(pInfo.nNo){
				// Row -1 plays at once. Rows 0 to 3 open pages 205, 207, 208 and 209.
				case -1:
					playRhapsody(pInfo);
					break;
				case 0:
					pMain.pList.btListType = 1;
					pMain.pList.nSelectType = 0;
					pMain.pList.strGetItemId = pInfo.strItemId;
					pMain.pList.nCurrentItemIndex = pInfo.nNo;
					pMain.pList.nPageDetail = 205;
					
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
					break;
				case 1:
					pMain.pList.btListType = 3;
					pMain.pList.nSelectType = 0;
					pMain.pList.strGetItemId = pInfo.strItemId;
					pMain.pList.nCurrentItemIndex = pInfo.nNo;
					pMain.pList.nPageDetail = 207;
					
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
					break;
				case 2:
					pMain.pList.btListType = 4;
					pMain.pList.nSelectType = 0;
					pMain.pList.strGetItemId = pInfo.strItemId;
					pMain.pList.nCurrentItemIndex = pInfo.nNo;
					pMain.pList.nPageDetail = 208;
					
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
					break;
				case 3:
					pMain.pList.btListType = 5;
					pMain.pList.nSelectType = 0;
					pMain.pList.strGetItemId = pInfo.strItemId;
					pMain.pList.nCurrentItemIndex = pInfo.nNo;
					pMain.pList.nPageDetail = 209;
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
					break;
				}
				break;
			case 206:
				playRhapsody(pInfo);
				break;
			case 207:
			case 208:
				playRhapsody(pInfo);
				
				break;
				
			case 209:
				pMain.pList.btListType = 0;
				pMain.pList.nSelectType = 0;
				pMain.pList.strArtistId = pInfo.strItemId;
				pMain.pList.strGetItemId = pInfo.strItemId;
				pMain.pList.strLeftTitle = pInfo.strValue;
				pMain.pList.nCurrentItemIndex = pInfo.nNo;
				pMain.pList.nPageDetail = 204;
				
				pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
				break;
			case 210:
				switch(pMain.pList.btListType){
				case 99:
					// Rows 0 to 2 keep their own number as btListType. Any other row keeps 99 and
					// reloads page 210.
					switch(pInfo.nNo){
					case 0:
						pMain.pList.btListType = 0;
						break;
					case 1:
						pMain.pList.btListType = 1;
						break;
					case 2:
						pMain.pList.btListType = 2;
						break;
					default:{
						break;
					}
					}
					pMain.pList.nSelectType = 0;
					pMain.pList.strGetItemId = pInfo.strItemId;
					pMain.pList.strLeftTitle = pInfo.strValue;
					pMain.pList.nCurrentItemIndex = pInfo.nNo;
					pMain.pList.nPageDetail = 210; // next page
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
					break;
					
				case 0:
				case 1:
				case 3:
					playRhapsody(pInfo);
					break;
				case 2:
					pMain.pList.btListType = 3;
					pMain.pList.nSelectType = 0;
					pMain.pList.strGetItemId = pInfo.strItemId;
					pMain.pList.strLeftTitle = pInfo.strValue;
					pMain.pList.nCurrentItemIndex = pInfo.nNo;
					pMain.pList.nPageDetail = 210; // next page
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
					break;
				default:
					break;
				}
				break;
			case 211:
				switch(pMain.pList.btListType){

				case 0:
					{
						// Open the playlist only if it has tracks
						SNP2_ITEM_LIST pSelList = new SNP2_ITEM_LIST();
						pSelList.btListType = 1;
						pSelList.nSelectType = 0;
						pSelList.strPlaylistId = pInfo.strItemId;
						pSelList.strGetItemId = pInfo.strItemId;
						pSelList.strLeftTitle = pInfo.strValue;
						pSelList.nCurrentItemIndex = pInfo.nNo;
						pSelList.rows.clear();
						pMain.m_msRhapsodyComm.GetMyPlaylistsListInfo(pSelList);
						if(pMain.m_Ret.bIsError){
							pMain.ShowNotiTCPRevError();
							break;
						}
						// An empty playlist shows a notice with an nTimeOut of 3000 and stays on
						// the current page.
						if(pSelList.nListTotalCount == 0){
							Hashtable<String, Object> hashtable = new Hashtable<>();
							hashtable.put("nTimeOut", 3000);
							hashtable.put("notiType", 11);
							hashtable.put("title", "Playlist Empty");
							hashtable.put("content", "There are no tracks saved to this playlist.\nPlease add tracks.");
							pMain.ShowNotiPage(hashtable);
							break;
						}
						pMain.pList.btListType = 1;
						pMain.pList.nSelectType = 0;
						pMain.pList.strPlaylistId = pInfo.strItemId;
						pMain.pList.strGetItemId = pInfo.strItemId;
						pMain.pList.strLeftTitle = pInfo.strValue;
						pMain.pList.nCurrentItemIndex = pInfo.nNo;
						pMain.pList.nPageDetail = 211; // same page
						pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
						
						break;
					}

				case 1:
					playRhapsody(pInfo);
					break;
				}
				break;
			case 212: // Add to playlist
				// Row -2 is the create entry. Any other row is added to the playlist through
				// pMain.pList.
				if(pInfo.nNo == -2){
					// Create Playlist
					pMain.ShowKeyboardPage(35, "Create name for new playlist:");
				}else{
					pMain.pList.strGetItemId = pInfo.strItemId;
					pMain.m_msRhapsodyComm.AddToPlaylist(pMain.pList, (byte)1);

					if(pMain.m_Ret.bIsError){
						pMain.ShowNotiTCPRevError();
					}else
						pMain.ShowRhapsodyNotiPage(318, "Added to Playlist.");
				}
				break;
			case 214:
				pMain.pList.nSelectType = 0;
				pMain.pList.strGetItemId = pInfo.strItemId;
				pMain.pList.strLeftTitle = pInfo.strValue;
				pMain.pList.nCurrentItemIndex = pInfo.nNo;
				pMain.pList.btListType = 1;
				pMain.pList.nPageDetail = 215; // next page
				pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
				break;
			case 216:
				playRhapsody(pInfo);
				break;
			default:
				break;
			}
		}catch(Exception e){
			log.print("menuRhapsodyClicked() error : " + e);
			pMain.ShowNotiPage(e.getMessage(), true);
		}
	}
}
