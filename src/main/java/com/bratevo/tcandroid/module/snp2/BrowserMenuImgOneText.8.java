package com.bratevo.tcandroid.module.snp2;

import android.widget.AbsListView;
import com.bratevo.tcandroid.custom.CustomReorderListView;
import com.bratevo.tcandroid.module.snp2.data.ClassSNP2BrowserInfo;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_ITEM_LIST;

public class BrowserMenuImgOneText extends BrowserMenuBase implements AbsListView.OnScrollListener, CustomReorderListView.DropListener, CustomReorderListView.KeyDownGrabberListener {

	private boolean bIsPlayOK = false;
	
	private void playMyMusic(ClassSNP2BrowserInfo info) throws Exception {
		
		log.print("XYZ playMyMusic ");
		pMain.ShowNotiPage(2, String.format("Starting\n%s.", info.strValue));
		// Set before the switch; case 312 below overrides it to 0 because that page passes the
		// track id as the string argument instead of through an id field.
		pMain.pList.nCurrentItemIndex = info.nNo;
		
		SNP2_ITEM_LIST item = new SNP2_ITEM_LIST();
		switch(nPageDetail) {
			case 314 : 
			case 302 :
				// Integer.parseInt throws NumberFormatException on a non-numeric id. The caller
				// logs and rethrows it.
				item.nAlbumId = Integer.parseInt(info.strItemId);
				pMain.m_msMyMusicComm.PlayTrack(item, "0", pMain.g_trackInfo);
				break;
				
			case 306 :
				item.nPlaylistId = Integer.parseInt(info.strItemId);
				pMain.m_msMyMusicComm.PlayTrack(item, "0", pMain.g_trackInfo);
				break;
				
			case 312:
				pMain.pList.nCurrentItemIndex = 0;
				pMain.m_msMyMusicComm.PlayTrack(item, info.strItemId, pMain.g_trackInfo);
				break;
				
			case 315:
			case 308:
				// Pages 315 and 308 narrow the album by the artist already held in pList.
				item.nArtistId = pMain.pList.nArtistId;
				item.nAlbumId = Integer.parseInt(info.strItemId);
				pMain.m_msMyMusicComm.PlayTrack(item, "0", pMain.g_trackInfo);
				break;
				
			default:
				// Unlisted pages pass pList itself rather than the fresh item, so the current list
				// state decides what plays.
				pMain.m_msMyMusicComm.PlayTrack(pMain.pList, "0", pMain.g_trackInfo);
				break;
		}
		
		// The outcome is read from the shared pMain.m_Ret, so it must be checked right after
		// PlayTrack and before any other call that could overwrite it. bIsPlayOK is set only on
		// success.
		if(pMain.m_Ret.bIsError) {
			pMain.ShowNotiTCPRevError();
		} else {
			bIsPlayOK = true;
			pMain.closeNotif(1000);
			pMain.ShowNowPlayingPage(true);
		}
	}
	
	private void menuMyMusicOther(int btnID) throws Exception {
		
		log.print(String.format("menuMyMusicOther(%d)", btnID));
		
		try {
			switch(pMain.nNotiPage) {
				case 200:
					pMain.closeNotif(0);
					switch(btnID) {
						case 1:
							pMain.ShowKeyboardPage(20, "Search Track");
							break;
						case 2:
							pMain.ShowKeyboardPage(21, "Search Artist");
							break;
						case 3:
							pMain.ShowKeyboardPage(22, "Search Album");
							break;
					} // switch
					break;
				
				case 201 :
					switch(btnID) {
						case 1:
							pMain.closeNotif(1000);
							pMain.pList.nSelectType = 0;
							pMain.pList.strGetItemId = pMain.SelectedInfo.strItemId;
							pMain.pList.strLeftTitle = pMain.SelectedInfo.strValue;
							pMain.pList.nCurrentItemIndex = pMain.SelectedInfo.nNo;
							pMain.pList.btListType = 5;
							pMain.pList.btAddPlaylistType = 0;
							pMain.pList.nGoBackPage = 5;
							pMain.pList.nPageDetail = 317;
							pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
							
							pMain.closeNotif(1000);
							
							break;
						case 2:
							pMain.closeNotif(1000);
							pMain.pList.nSelectType = 0;
							// Unlike button 1, this uses strSubItemId and btAddPlaylistType 1, so
							// the same page 317 builds a playlist from a different source id.
							pMain.pList.strGetItemId = pMain.SelectedInfo.strSubItemId;
							pMain.pList.strLeftTitle = pMain.SelectedInfo.strValue;
							pMain.pList.nCurrentItemIndex = pMain.SelectedInfo.nNo;
							pMain.pList.btListType = 5;
							pMain.pList.btAddPlaylistType = 1;
							pMain.pList.nGoBackPage = 5;
							pMain.pList.nPageDetail = 317;
							pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
							
							pMain.closeNotif(1000);
							
							break;
						default:
							pMain.closeNotif(1000);
							break;
					} // switch
					break;
					
				case 202 :
					pMain.closeNotif(1000);
					// nGoBackPage is 5 only when the playlist flow was entered from a browser list
					// (the 201 and 204 paths), so only then is that list reloaded.
					if(pMain.pList.nGoBackPage == 5) {
						pMain.pList.nSelectType = 1;
						pMain.ShowMenuBrowserPage(pMain.pList.GetBeforePageDetail());
					} else {
						pMain.ShowNowPlayingPage(false);
					}
					break;
					
				case 203 :
					switch(btnID) {
						case 1:
							// The image download thread is stopped before playback starts.
							stopImageDownloadThread(); 
							playMyMusic(pMain.SelectedInfo);
							break;
						case 2:
							pMain.closeNotif(1000);
							break;
					} // switch
					break;
					
				case 204 :
					switch(btnID) {
						case 1:
							stopImageDownloadThread(); 
							playMyMusic(pMain.SelectedInfo);
							break;
						case 2:
							// Pages 302 and 308 skip the 201 chooser and go straight to the
							// add-playlist page with type 1. Every other page asks first.
							switch(nPageDetail) {
								case 302 :
								case 308 :
									pMain.closeNotif(1000);
									pMain.pList.nSelectType = 0;
									pMain.pList.strGetItemId = pMain.SelectedInfo.strItemId;
									pMain.pList.strLeftTitle = pMain.SelectedInfo.strValue;
									pMain.pList.nCurrentItemIndex = pMain.SelectedInfo.nNo;
									pMain.pList.btListType = 5;
									pMain.pList.btAddPlaylistType = 1;
									pMain.pList.nGoBackPage = 5;
									pMain.pList.nPageDetail = 317;
									pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
									break;
							
								default :
									pMain.ShowNotiPage(201);
									break;
							} // switch
							break;
						case 3:
							pMain.closeNotif(1000);
							break;
					} // switch
					break;
					
				case 205 :
					switch(btnID) {
					case 1:
						// Byte 0 with "-1" is the call used for this action, while button 24 of
						// the keyboard flow passes byte 1 and a new name. On success the page goes
						// back without re-running the search.
						pMain.m_msMyMusicComm.EditPlaylist2((byte)0, pMain.pList.nPlaylistId, "-1");
						if(pMain.m_Ret.bIsError) {
							pMain.ShowNotiTCPRevError();
						} else {
							pMain.pList.GoBackPageNoSearch();
							pMain.pList.nSelectType = 1;
							pMain.ShowMenuBrowserPage(pMain.pList.GetBeforePageDetail());
						}
						break;
					case 2:
						pMain.closeNotif(1000);
						break;
					} // switch
					break;
			} // switch
		} catch(Exception e) {
			log.print("menuMyMusicOther() error : "+e);
			throw e;
		} finally {
			log.print(String.format("menuMyMusicOther(%d) - end", btnID));
		}
	}
	
	private void menuMyMusicGoClicked(String strKeyword) {
		
		log.print(String.format("menuMyMusicGoClicked(%s)", strKeyword));
		
		try {
			switch(pMain.nSearchType) {
				case 20 :
				case 21 :
				case 22 :
					// An empty keyword does nothing for searches. Cases 23 and 24 accept it and
					// fall back to the name the server returns.
					if(strKeyword.length() == 0) return;
					else if(strKeyword.equals("R.id.ibtn_exit")) return; // keyboard page closed
					
					// pList is read after SetSearchListPointer, so the clear and the keyword below
					// land on whichever list that call selects.
					pMain.SetSearchListPointer();
					pMain.pList.clear();
					pMain.pList.strSearchKeyword = strKeyword;

					// Search types 20, 21 and 22 map to list types 0, 1 and 2 and pages 312, 313
					// and 314.
					switch(pMain.nSearchType) {
						case 20 : 
								pMain.pList.btListType = 0;
								pMain.pList.nPageDetail = 312;
								break;
						case 21 : 
								pMain.pList.btListType = 1;
								pMain.pList.nPageDetail = 313;
								break;
						case 22 : 
								pMain.pList.btListType = 2;
								pMain.pList.nPageDetail = 314;
								break;
					} // switch
					
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
					break;
					
				case 23 :
					if(strKeyword.equals("R.id.ibtn_exit")) return;
					String strDefName = pMain.m_msMyMusicComm.
						AddPlaylist(pMain.pList.btAddPlaylistType, (byte)0, Integer.parseInt(pMain.pList.strGetItemId), strKeyword);
					if(pMain.m_Ret.bIsError) {
						pMain.ShowNotiTCPRevError();
					} else {
						
						String strGo;
						strGo = String.format("%s\nplaylist has been created.", strKeyword);
						// With an empty keyword the message uses strDefName, the name returned by
						// AddPlaylist.
						if(strKeyword.length() == 0) {
							strGo = String.format("%s\nplaylist has been created.", strDefName);
						}
						pMain.ShowNotiPage(202, strGo);
					}
					break;
					
				case 24 :
					if(strKeyword.equals("R.id.ibtn_exit")) return;
					String strDefName2 = pMain.m_msMyMusicComm.EditPlaylist2((byte)1, pMain.pList.nPlaylistId, strKeyword);
					if(pMain.m_Ret.bIsError) {
						pMain.ShowNotiTCPRevError();
					} else {
						pMain.pList.strLeftTitle = strKeyword;
						if(strKeyword.length() == 0) {
							pMain.pList.strLeftTitle = strDefName2;
						}
						
						setBrowserListTitle(pMain.pList.strLeftTitle);
						pMain.pList.SetLeftTitle();
					}
					break;
			} // switch
		} catch(Exception e) {
			log.print("menuMyMusicGoClicked() error : "+e);
			pMain.ShowNotiPage(e.getMessage(), true);
		} finally {
			log.print(String.format("menuMyMusicGoClicked(%s) - end", strKeyword));
		}
	}
	
	private void menuRhapsodyClicked(ClassSNP2BrowserInfo info) {

		log.print("menuRhapsodyClicked() : "+nPageDetail);
		
		try {
			switch(nPageDetail) {
				case 200 :
					pMain.pList.nSelectType = 0;
					pMain.pList.strGetItemId = info.strItemId;
					pMain.pList.strLeftTitle = info.strValue;
					pMain.pList.nCurrentItemIndex = info.nNo;
					pMain.pList.nTopListItemNo = info.nNo;
					switch(info.nNo) {
						// Row 0 opens notification page 300, whose buttons lead to the search
						// keyboards, and returns so no list page is shown. Values outside 0 to 4
						// fall through and reopen whatever page pList.nPageDetail already holds.
						case 0:
							pMain.ShowRhapsodyNotiPage(300);
							return;
							
						case 1:
							pMain.pList.btListType = 99;
							pMain.pList.nPageDetail = 201;
							break;
							
						case 2:
							pMain.pList.btListType = 99;
							pMain.pList.nPageDetail = 210;
							break;
							
						case 3:
							pMain.pList.btListType = 0;
							pMain.pList.nPageDetail = 211;
							break;
							
						case 4:
							pMain.pList.btListType = 99;
							pMain.pList.nPageDetail = 213;
							break;
					} // switch
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
					
					log.print("*--- pList.nTopListItemNo = "+pMain.pList.nTopListItemNo);
					break;
					
				case 213 :
					log.print("*--- info.nNo = "+info.nNo);
					
					pMain.pList.nSelectType = 0;
					pMain.pList.strGetItemId = info.strItemId;
					pMain.pList.strLeftTitle = info.strValue;
					pMain.pList.nCurrentItemIndex = info.nNo;
					
					switch(info.nNo) {
						case 0:
							pMain.pList.nTopListItemNo = 4;
							pMain.pList.btListType = 0;
							pMain.pList.nPageDetail = 214;
							break;
						
						case 1:
							pMain.pList.nTopListItemNo = 4;
							pMain.pList.btListType = 3;
							pMain.pList.nPageDetail = 217;
							break;
							
						case 2:
							pMain.pList.nTopListItemNo = 4;
							pMain.pList.btListType = 4;
							pMain.pList.nPageDetail = 218;
							break;
							
						case 3:
							pMain.pList.nTopListItemNo = 3;
							pMain.pList.btListType = 0;
							pMain.pList.nPageDetail = 211;
							break;
							
						case 4:
							// Items 3 and 4 open pages 211 and 210, the same pages the top menu
							// opens for its items 3 and 2, so nTopListItemNo is set to match those
							// top-menu rows rather than staying at 4.
							pMain.pList.nTopListItemNo = 2;
							pMain.pList.btListType = 0;
							pMain.pList.nPageDetail = 210;
							break;
					} // switch
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
					break;
					
				case 215 :
					// A row numbered -1 plays the whole list rather than opening an album.
					if(info.nNo == -1) {
						playRhapsodyHold(info);
					} else {
						pMain.pList.nSelectType = 0;
						pMain.pList.strAlbumId = info.strItemId;
						pMain.pList.strGetItemId = info.strItemId;
						pMain.pList.strLeftTitle = info.strValue;
						pMain.pList.nCurrentItemIndex = info.nNo;
						
						pMain.pList.btListType = 2;
						pMain.pList.nPageDetail = 216;
						pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
					}
					break;
					
				case 202 :
				case 205 :
					// Albums opened from pages 202 and 205 reset nTopListItemNo to 0.
					pMain.pList.nTopListItemNo = 0;
					pMain.pList.btListType = 2;
					pMain.pList.nSelectType = 0;
					
					pMain.pList.strAlbumId = info.strItemId;
					pMain.pList.strGetItemId = info.strItemId;
					pMain.pList.strLeftTitle = info.strValue;
					pMain.pList.nCurrentItemIndex = info.nNo;
					pMain.pList.nPageDetail = 206;
						
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
					break;
					
				case 217 :
					pMain.pList.nSelectType = 0;
					pMain.pList.strAlbumId = info.strItemId;
					pMain.pList.strGetItemId = info.strItemId;
					pMain.pList.strLeftTitle = info.strValue;
					pMain.pList.nCurrentItemIndex = info.nNo;
					
					pMain.pList.btListType = 2;
					pMain.pList.nPageDetail = 216;
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
					break;
					
				case 218 :
					playRhapsody(info);
					break;
			} // switch
		} catch(Exception e) {
			log.print("menuRhapsodyClicked() error : "+e);
			pMain.ShowNotiPage(e.getMessage(), true);
		}
	}
	
	private void menuRhapsodyOther(int btnID) throws Exception {
		
		log.print(String.format("menuRhapsodyOther(%d)", btnID));
		
		try {
			switch(pMain.nNotiPage) {
			
				case 309 :
					switch(btnID) {
						case 1:
							// Pages 309 and 308 call the overloads that take byte 1, while 304 and
							// 317 use the plain versions.
							playRhapsodyHold(pMain.SelectedInfo, (byte) 1);
							break;
						case 2:
							pMain.closeNotif(1000);
							break;
					} // switch
					break;
					
				case 308 :
					switch(btnID) {
						case 1:
							playRhapsody(pMain.SelectedInfo, (byte) 1);
							break;
						case 2:
							pMain.closeNotif(1000);
							break;
					} // switch
					break;
					
				case 304 :
					switch(btnID) {
						case 1:
							playRhapsodyHold(pMain.SelectedInfo);
							break;
						case 2:
							addToLibraryRhapsody(pMain.SelectedInfo); 
							break;
						case 3:
							ShowCreatePlaylistpage(pMain.SelectedInfo);
							break;
						case 4:
							pMain.closeNotif(1000);
							break;
					} // switch
					break;
					
				case 317 :
					switch(btnID) {
						case 1: // Play
							playRhapsodyHold(pMain.SelectedInfo);
							break;
						case 2: // Remove From library
							RemoveFromLibraryRhapsody(pMain.SelectedInfo);
							break;
						case 3: // Create a new playlist
							ShowCreatePlaylistpage(pMain.SelectedInfo);
							break;
						case 4:
							MoreFromArtist(pMain.SelectedInfo);
							break;
						case 5:
							pMain.closeNotif(1000);
							break;
					} // switch
				    break;
				    
				case 310 : 
					switch(btnID) {
						case 1: // Keep Playing
						    pMain.m_msRhapsodyComm.KeepPlay();
						    if(pMain.m_Ret.bIsError) {
								pMain.ShowNotiTCPRevError();
							} else {
								pMain.closeNotif(1000);							
								pMain.ShowNowPlayingPage(true);
							}
						    break;

						case 2:
							pMain.m_msRhapsodyComm.NowPlayingSetControl((byte) 8);
							if(pMain.m_Ret.bIsError) {
								pMain.ShowNotiTCPRevError();
							} else {
								pMain.closeNotif(1000);
							}
							break;
					} // switch
					break;
					
				case 300 :
					pMain.closeNotif(0);
					// Buttons 1, 2 and 3 map to search types 31, 32 and 30, which is not numeric
					// order.
					switch(btnID) {
						case 1:
							pMain.ShowKeyboardPage(31, "Search Artist");
							break;
						case 2:
							pMain.ShowKeyboardPage(32, "Search Album");
							break;
						case 3:
							pMain.ShowKeyboardPage(30, "Search Track");
							break;
						default:
							break;
					} // switch
				    break;
				    
				case 326 :
					pMain.closeNotif(0);
					// Reopens the keyboard for the search type last used, so the user can search
					// again with the same kind of query.
					switch(pMain.nSearchType) {
						case 30 : 
							pMain.ShowKeyboardPage(30, "Search Track");
							break;
							
						case 31 : 
							pMain.ShowKeyboardPage(31, "Search Artist");
							break;
							
						case 32 : 
							pMain.ShowKeyboardPage(32, "Search Album");
							break;
					} // switch
				    break;
			} // switch
		} catch(Exception e) {
			log.print("menuRhapsodyOther() error : "+e);
			throw e;
		} finally {
			log.print(String.format("menuRhapsodyOther(%d) - end", btnID));
		}
	}
} // class
