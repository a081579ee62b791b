package com.bratevo.tcandroid.module.snp2;

import android.widget.AbsListView;
import com.bratevo.tcandroid.custom.CustomReorderListView;
import com.bratevo.tcandroid.module.snp2.data.ClassSNP2BrowserInfo;
import com.bratevo.tcandroid.module.snp2.logic.ReturnArgumentsDefine;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_STATUS_INFO_PAN;
import java.util.Arrays;
import java.util.Hashtable;

public class BrowserMenuImgOneText extends BrowserMenuBase implements
		AbsListView.OnScrollListener, CustomReorderListView.DropListener,
		CustomReorderListView.KeyDownGrabberListener {
    private boolean bIsPlayOK = false;

    private void menuMainClicked(ClassSNP2BrowserInfo data) {
		log.print("menuMainClicked()");
		log.print("pMain.NotiHandler "+ pMain.NotiHandler);

		try {
			// Set before the switch, so it is stored even when nNo matches no case.
			pMain.nSelectedServiceIndex = this.GetFirstViewItem();
			log.print("*---this.pMain.nSelectedServiceIndex = "
					+ pMain.nSelectedServiceIndex);

			// Each nNo picks its own list pointer, service index, login byte and page, and these
			// do not follow one order. For example, 1 gives list 3, service 4, login 1 and page
			// 200. Values 8 and above 9 do nothing.
			switch (data.nNo) {
			default:
				break;

			case 0: // Favorites
				pMain.ShowFavoritesBrowserPage(700); // Show Favorites Page
				break;

			case 1: // Rhapsody
				pMain.GetListPointer(3);
				pMain.nServiceIndex = 4;
				pMain.m_msTCPComm.GetLogIn((byte) 1);
				// Login results come back through pMain.m_Ret, not a return value, so each check
				// has to follow directly after the call it reports on.
				if (!pMain.m_Ret.bIsError) {
					log.print(" Rhapsody is Login");
					pMain.pList.clear();
					pMain.pList.nPageDetail = 200;
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
				} else {
					// Arrays.equals compares the error-code bytes by content, where == would only
					// compare array references.
					if (Arrays.equals(
							ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SNP_SERVICE_NOT_LOGGEDIN,
							pMain.m_Ret.Code)) {
						// Notice ids 50 to 53 chosen here are the ones menuMainOther reacts to
						// when their buttons are pressed.
						pMain.ShowNotiPage(51);
					} else {
						pMain.ShowNotiTCPRevError();
					}
				}

				break;

			case 2: // Pandora Radio
				pMain.GetListPointer(2);
				pMain.nServiceIndex = 0;
				pMain.m_msTCPComm.GetLogIn((byte) 0);
				if (!pMain.m_Ret.bIsError) {
					log.print(" Pandora is Login");
					pMain.pList.clear();
					pMain.ShowMenuBrowserPage(100);
				} else {
					if (Arrays.equals(
							ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SNP_SERVICE_NOT_LOGGEDIN,
							pMain.m_Ret.Code)) {
						pMain.ShowNotiPage(50);
					} else {
						pMain.ShowNotiTCPRevError();
					}
				}
				break;

			case 3:
				pMain.GetListPointer(1);
				pMain.nServiceIndex = 1;
				pMain.pList.clear();
				pMain.pList.nPageDetail = 300;
				pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
				break;

			case 4:
				pMain.GetListPointer(5);
				pMain.nServiceIndex = 2;

				pMain.pList.clear();
				pMain.pList.nPageDetail = 400;
				pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
				break;

			case 5: // SiriusXM
				pMain.GetListPointer(4);
				pMain.nServiceIndex = 5;

				pMain.m_msTCPComm.GetLogIn((byte) 2);
				if (!pMain.m_Ret.bIsError) {
					log.print(" SiriusXM is Login");
					pMain.pList.clear();
					pMain.pList.nPageDetail = 500;
					pMain.pList.btListType = 99;
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
				} else {
					if (Arrays.equals(
							ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SNP_SERVICE_NOT_LOGGEDIN,
							pMain.m_Ret.Code)) {
						pMain.ShowNotiPage(52);
					} else {
						if (Arrays.equals(
								ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_SERVICE_INITIALIZING_CONTENTS,
								pMain.m_Ret.Code)) {

							pMain.ShowSiriusXMNotiPage(511);

							// Retries the SiriusXM login with no attempt limit while the service
							// reports it is still initializing contents. The loop ends only on a
							// successful login or when isStopFragment() turns true. Both stop
							// checks come before a one-second sleep, so attempts are about two
							// seconds apart and the calling thread is blocked the whole time. An
							// interrupt during a sleep lands in the outer catch.
							while (true) {
								if (isStopFragment()) {
									log.print("pMain.bIsDestroying == true then break!!");
									break;
								}

								// 1초 동안 멈춘다.
								Thread.sleep(1000);

								pMain.m_msTCPComm
										.GetLogIn((byte) 2);
								if (!pMain.m_Ret.bIsError) {
									break;
								}

								if (isStopFragment()) {
									log.print("pMain.bIsDestroying == true then break!!");
									break;
								}
								// 1초 동안 멈춘다.
								Thread.sleep(1000);
							}

							log.print(" SiriusXM is Login");
							pMain.pList.clear();
							pMain.pList.nPageDetail = 500;
							pMain.pList.btListType = 99;

							pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);

							// 다이얼로그를 죽인다.
							pMain.closeNotif(0);
						} else {
							pMain.ShowNotiTCPRevError();
						}
					}
				}
				break;

			case 6:
				pMain.GetListPointer(6);
				pMain.nServiceIndex = 7;
				pMain.pList.clear();
				pMain.ShowMenuBrowserPage(600);
				break;

			case 7: // Deezer
				pMain.GetListPointer(7);
				pMain.nServiceIndex = 9;
				pMain.m_msTCPComm.GetLogIn((byte) 3);
				if (!pMain.m_Ret.bIsError) {
					log.print(" Deezer is Login");
					pMain.pList.clear();
					pMain.pList.nPageDetail = 900;
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
				} else {
					if (Arrays.equals(
							ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SNP_SERVICE_NOT_LOGGEDIN,
							pMain.m_Ret.Code)) {
						pMain.ShowNotiPage(53);
					} else {
						pMain.ShowNotiTCPRevError();
					}
				}
				break;

			case 9:
				pMain.ShowPopupBrowserPage(800);
				break;
			}
		} catch (Exception e) {
			log.print("menuMainClicked() error : " + e.getMessage());
			pMain.ShowNotiPage(e.getMessage(), true);
        }
	}

	/**
	 * Acts on a button of whichever notice pMain.nNotiPage says is open. Button 2 on notice 50
	 * fetches an activation code and opens notice 100, whose button 1 then validates the device.
	 */
	private void menuMainOther(int nBtnNo) {
		int iSelectPopupPage;

		iSelectPopupPage = pMain.nNotiPage;
		switch (iSelectPopupPage) {
		default:
			break;
		case 50:
			switch (nBtnNo) {
			case 1:
				pMain.closeNotif(1000); // Close Popup
				pMain.nBeforePage = this.nPageDetail;
				pMain.ShowPopupBrowserPage(802);
				break;
			case 2:
				try {
					String pandoraActiveCode = pMain.m_msTCPComm
							.GetPandoraActiviateCode();
					if (!pMain.m_Ret.bIsError) {
						pMain.ShowNotiPage(100, pandoraActiveCode);
					} else {
						pMain.ShowNotiTCPRevError();
					}

				} catch (Exception e) {
					pMain.ShowNotiPage(e.getMessage(), true);
				}
				break;
			default:
				pMain.closeNotif(1000); // Close Popup
				break;
			}
			break;

		case 100:
			if (nBtnNo == 1) {
				try {
					pMain.m_msTCPComm.PandoraValidationByDeviceId();
					if (!pMain.m_Ret.bIsError) {
						//정상
						pMain.closeNotif(1000); // Close Popup
						pMain.pList.clear();
						pMain.ShowMenuBrowserPage(100);
					} else {
						if (Arrays.equals(ReturnArgumentsDefine.SNP_RES_ERROR_CODE_PANDORA_INTERNET_DEVICE_NOT_FOUND, pMain.m_Ret.Code)) {
							// Account has not been activated
							Hashtable<String, Object> dlgInfo = new Hashtable<String, Object>();
							dlgInfo.put("nTimeOut", 3000);
							dlgInfo.put("notiType", 0);
							dlgInfo.put("title", "Pandora Radio");
							dlgInfo.put("content", "Account has not been activated.");
							pMain.ShowNotiPage(dlgInfo);
						} else {
							pMain.ShowNotiTCPRevError();
						}
					}

				} catch (Exception e) {
					pMain.ShowNotiPage(e.getMessage(), true);
				}

			} else {
				pMain.closeNotif(1000); // Close Popup
			}
			break;

		case 51:
			if (nBtnNo == 1) {
				pMain.closeNotif(1000); // Close Popup
				pMain.nBeforePage = this.nPageDetail;
				pMain.ShowPopupBrowserPage(803);
			} else {
				pMain.closeNotif(1000); // Close Popup
			}
			break;

		case 52:
			if (nBtnNo == 1) {
				pMain.closeNotif(1000); // Close Popup
				pMain.nBeforePage = this.nPageDetail;
				pMain.ShowPopupBrowserPage(804);
			} else {
				pMain.closeNotif(1000); // Close Popup
			}
			break;

		case 53:
			if (nBtnNo == 1) {
				pMain.closeNotif(1000); // Close Popup
				pMain.nBeforePage = pMain.nPageDetail;
				pMain.ShowPopupBrowserPage(834);
			} else {
				pMain.closeNotif(1000); // Close Popup
			}
			break;
		}
	}

	private void menuPandoraTopClicked(ClassSNP2BrowserInfo data) {
		log.print("menuPandoraTopClicked()");

		try {
			String strStationName = data.strValue;

			pMain.ShowNotiPage(2, String.format("Starting\n%s.",strStationName));

			pMain.pList.nCurrentItemIndex = data.nNo;
			pMain.m_msPandoraComm.PlayTrack(data.strItemId,
					pMain.g_trackInfo);
			if (pMain.m_Ret.bIsError) {
				pMain.ShowNotiTCPRevError();
			} else {

				pMain.pList.strTopTitle = String.format("%s • %s", "Pandora",
						data.strValue);

				setDevName(pMain.pList.strTopTitle);

				pMain.closeNotif(1000); // Close Popup

				pMain.ShowNowPlayingPage(true);
			}
		} catch (Exception e) {
			log.print("menuPandoraTopClicked() error : " + e);
			pMain.ShowNotiPage(e.getMessage(), true);
        }

	}

	private void menuPandoraSearchClicked(ClassSNP2BrowserInfo p) {
		log.print("menuPandoraSearchClicked()");

		try {
			final byte STATION_TYPE_ARTIST = 0;
			final byte STATION_TYPE_TRACK = 1;
			final byte STATION_TYPE_GENRE = 3;
			String strSTID = p.strItemId;
			byte btStationType = STATION_TYPE_ARTIST;
			String strStationName = null;

			// Any other btType leaves the name null and the type as artist, so the texts below
			// read "null Radio".
			switch (p.btType) {
			case 1:
				strStationName = String.format("%s Radio", p.strValue);
				btStationType = STATION_TYPE_ARTIST;
				break;
			case 2:
				// Keeps the part before the separator. For example, "Song • Artist" becomes "Song
				// Radio", and a value without the separator is used whole.
				String tmp = p.strValue.split(" • ")[0];
				strStationName = String.format("%s Radio", tmp);
				btStationType = STATION_TYPE_TRACK;
				break;
			case 3:
				btStationType = STATION_TYPE_GENRE;
				strStationName = String.format("%s Radio", p.strValue);
				break;
			}
			pMain.ShowNotiPage(108, strStationName);
			pMain.m_msPandoraComm.CreateNewStation(btStationType, strSTID,
					pMain.g_trackInfo);
			Thread.sleep(700);

			if (!pMain.m_Ret.bIsError) {
				pMain.ShowNotiPage(2,
						String.format("Starting\n%s.", strStationName));
				// The station token is read from the g_trackInfo that was handed to
				// CreateNewStation, so PlayTrack must stay after that call. If authDatas holds
				// another type, the cast throws and the outer catch shows the message.
				SNP2_STATUS_INFO_PAN statPan = (SNP2_STATUS_INFO_PAN) pMain.g_trackInfo.statInfo.authDatas;
				pMain.m_msPandoraComm.PlayTrack(statPan.strStationToken,
						pMain.g_trackInfo);
				if (pMain.m_Ret.bIsError) {
					pMain.ShowNotiTCPRevError();
				} else {
					bIsPlayOK = true;
					pMain.pList.strTopTitle = String.format("%s • %s", "Pandora",
							strStationName);

					setDevName(pMain.pList.strTopTitle);

					pMain.closeNotif(1000); //Close Popup
					pMain.ShowNowPlayingPage(true);
				}
			} else {
				if (Arrays.equals(ReturnArgumentsDefine.SNP_RES_ERROR_CODE_PANDORA_INTERNET_ALREADY_EXIST, pMain.m_Ret.Code)) {
					pMain.ShowNotiPage(109);
				} else {
					pMain.ShowNotiTCPRevError();
				}
				// bIsPlayOK becomes true only after a successful PlayTrack and false on a create
				// failure or exception. A failed PlayTrack leaves it unchanged.
				bIsPlayOK = false;
			}
		} catch (Exception e) {
			log.print("menuPandoraSearchClicked() error : " + e);
			pMain.ShowNotiPage(e.getMessage(), true);
			bIsPlayOK = false;
        }
	}

	private void menuPandoraHold(int nBtnNo) throws Exception {
		log.print(String.format("menuPandoraHold(%d)", nBtnNo));

		try {
			int iSelectPopupPage = pMain.nNotiPage;

			switch (iSelectPopupPage) {
			default:
				break;

			case 101:
				if (nBtnNo == 1) {
					pMain.m_msPandoraComm.StationHold((byte) 0,
							pMain.SelectedInfo.strItemId);
					if (!pMain.m_Ret.bIsError) {
						Hashtable<String, Object> dlgInfo = new Hashtable<String, Object>();
						dlgInfo.put("nTimeOut", 3000);
						dlgInfo.put("notiType", 11);
						dlgInfo.put("title", "Confirmation");
						dlgInfo.put("content",
								pMain.SelectedInfo.strValue
										+ "\nhas been added to your Favorites List.");
						pMain.ShowNotiPage(dlgInfo);
					} else {
						if (Arrays.equals(
								ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SNP_SERVICE_ALREADY_EXIST_ITEM_FAVORITE,
								pMain.m_Ret.Code)) {
							String msg = null;
							msg = pMain.SelectedInfo.strValue
									+ "\nis already in your Favorites List.";
							pMain.ShowNotiPage(msg, false);
						} else {
							pMain.ShowNotiTCPRevError();
						}
					}
				} else if (nBtnNo == 2) {
					// The shuffle station cannot be deleted
					if (pMain.SelectedInfo.strValue.toString().toLowerCase().equals("shuffle")) {
						pMain.closeNotif(1000); // Close Popup
					} else {
						pMain.ShowNotiPage(110);
					}
				} else {
					pMain.closeNotif(1000); // Close Popup
				}
				break;

			case 110:
				switch (nBtnNo) {
				default:
					break;

				case 1:
					// The notice is closed before the hold request. On success the Pandora list is
					// cleared and page 100 is rebuilt.
					pMain.closeNotif(1000);
					pMain.m_msPandoraComm.StationHold((byte) 1,
							pMain.SelectedInfo.strItemId);
					if (!pMain.m_Ret.bIsError) {
						pMain.pList.clear();
						pMain.ShowMenuBrowserPage(100);
					} else {
						pMain.ShowNotiPage(pMain.m_Ret.strMsg, true);
						pMain.ShowNotiTCPRevError();
					}
					break;

				case 2:
					pMain.closeNotif(1000);
					break;
				}
				break;
			}
		} catch (Exception e) {
			log.print("menuPandoraHold() error : " + e);
			// Unlike the click handlers, this rethrows after logging, so the caller must handle
			// the failure. The finally block logs the end either way.
			throw e;
		} finally {
			log.print(String.format("menuPandoraHold(%d) - end", nBtnNo));
		}
	}

	private void menuPandoraOther(int nBtnNo) throws Exception {
		log.print(String.format("menuPandoraOther(%d)", nBtnNo));

		try {
			// Only notice 107 is handled; any other notice ignores the button.
			switch (pMain.nNotiPage) {
			case 107:
				switch (nBtnNo) {
				default:
					break;
				case 1:
					pMain.closeNotif(1000); // Close Popup
					pMain.ShowKeyboardPage(1,
							"Search tracks or artists to create a new station:");
					break;
				case 2:
					// Create Station(Pandora)
					pMain.SetSearchListPointer();
					pMain.pList.nPageDetail = 102;
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
					break;
				case 3:
					pMain.closeNotif(1000); // Close Popup
					break;
				}
				break;
			}
		} catch (Exception e) {
			log.print("menuPandoraOther() error : " + e);
			throw e;
		} finally {
			log.print(String.format("menuPandoraOther(%d) - end", nBtnNo));
		}
	}

	private void menuMyMusicClicked(ClassSNP2BrowserInfo p) {
		log.print("menuMyMusicClicked() : " + nPageDetail);
		try {
			// Dispatches on this page's nPageDetail, not on pMain.pList's.
			switch (nPageDetail) {
			default:
				break;

			// 0-All Media - Rhapsody
			case 300:
				pMain.pList.nSelectType = 0;
				pMain.pList.strGetItemId = p.strItemId;
				pMain.pList.strLeftTitle = p.strValue;
				pMain.pList.nCurrentItemIndex = p.nNo;
				// Row 0 shows the guide and returns without navigating. Rows 1 to 6 set btListType
				// to nNo minus 1 and the page to 300 plus nNo, so row 2 gives type 1 and page 302.
				// Any other row reshows whatever page pList already held.
				switch (p.nNo) {
				default:
					break;
				case 0:
					pMain.ShowNotiPage(200); // Rhapsody Guide Popup
					return;
				case 1:
					pMain.pList.btListType = 0;
					pMain.pList.nPageDetail = 301; // MyMusic Artists List
					break;
				case 2:
					pMain.pList.btListType = 1;
					pMain.pList.nPageDetail = 302; // MyMusic Albums List
					break;
				case 3:
					pMain.pList.btListType = 2;
					pMain.pList.nPageDetail = 303; // MyMusic Songs List
					break;
				case 4:
					pMain.pList.btListType = 3;
					pMain.pList.nPageDetail = 304; // MyMusic Favorite Artists
													// List
					break;
				case 5:
					pMain.pList.btListType = 4;
					pMain.pList.nPageDetail = 305; // MyMusic Favorite Albums
													// List
					break;
				case 6:
					pMain.pList.btListType = 5;
					pMain.pList.nPageDetail = 306; // MyMusic Favorite Plylists
													// List
					break;
				}
				pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
				break;

			// 0-All Media - Rhapsody > 2 Albums
			case 302:
			case 308:
				// -1 marks the "All items" row, which plays everything instead of opening the
				// album.
				if (p.nNo == -1)// All items
				{
					playMyMusic(p);
				} else {
					pMain.pList.btListType = 2;
					pMain.pList.nSelectType = 0;
					pMain.pList.strGetItemId = p.strItemId;
					pMain.pList.strLeftTitle = p.strValue;
					pMain.pList.nCurrentItemIndex = p.nNo;
					// Item ids must be numeric here. A NumberFormatException ends in the outer
					// catch, which shows its message.
					pMain.pList.nAlbumId = Integer.parseInt(p.strItemId);
					pMain.pList.nPageDetail = 309;
					pMain.pList.nGoBackPage = 5; // 원하는 페이지로 이동하기 위함.
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
				}
				break;

			// 0-All Media - Rhapsody > 3 Songs
			case 303:

			case 311:
			case 312:
				playMyMusic(p);
				break;

			// 0-All Media - Rhapsody > 6 Favorite Playlists
			case 306:
				pMain.pList.btListType = 2;
				pMain.pList.nSelectType = 0;
				pMain.pList.strGetItemId = p.strItemId;
				pMain.pList.strLeftTitle = p.strValue;
				pMain.pList.nCurrentItemIndex = p.nNo;
				pMain.pList.nPlaylistId = Integer.parseInt(p.strItemId);
				pMain.pList.btPlaylistType = p.btArtworkType;
				pMain.pList.nPageDetail = 311;
				pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
				break;

			// 0-All Media - Rhapsody > 6 Favorite Playlists > 1,2
			// Playlists(User or Default)
			case 314:
			case 315:
				if (p.nNo == -1)// All items
				{
					playMyMusic(p);
				} else {
					pMain.pList.btListType = 2;
					pMain.pList.nSelectType = 0;
					pMain.pList.strGetItemId = p.strItemId;
					pMain.pList.strLeftTitle = p.strValue;
					pMain.pList.nCurrentItemIndex = p.nNo;
					pMain.pList.nAlbumId = Integer.parseInt(p.strItemId);
					pMain.pList.nPageDetail = 316;
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
				}
				break;

			// 0-All Media - Rhapsody > 6 Favorite Playlists > 2 Add wait page
			case 317:
				// -2 marks the row for creating a new playlist, which asks for a name instead of
				// adding.
				if (p.nNo == -2) // 새 플레이 리스트 만들기
				{
					pMain.ShowKeyboardPage(23, "Create a name for the new playlist:");
				} else {
					// The item being added is the one whose id was stored in pList.strGetItemId,
					// and the chosen row supplies the playlist id.
					pMain.m_msMyMusicComm.AddPlaylist(
							pMain.pList.btAddPlaylistType,
							(byte) 1,
							Integer.parseInt(pMain.pList.strGetItemId),
							p.strItemId);
					if (pMain.m_Ret.bIsError) {
						pMain.ShowNotiTCPRevError();
					} else {
						pMain.ShowNotiPage(202, "Added to Playlist.");
					}
				}
				break;

			// 0-All Media - Rhapsody > 6 Favorite Playlists > 3 Delete wait
			// page
			case 318:
				// -2 marks the delete-all row, which asks for confirmation with the current title.
				if (p.nNo == -2) // 모든 항목 삭제
				{
					pMain.ShowNotiPage(205, pMain.pList.strLeftTitle);
				} else {
					// The row position is sent as text, and the row is removed locally only after
					// the request succeeds.
					pMain.m_msMyMusicComm.EditPlaylist2((byte) 0, pMain.pList.nPlaylistId, String.valueOf(p.nNo));

					if (pMain.m_Ret.bIsError) {
						pMain.ShowNotiTCPRevError();
					} else {
						DeleteItem(p);
					}
				}
				break;
			}

		} catch (Exception e) {
			log.print("menuMyMusicClicked() error : " + e);
			pMain.ShowNotiPage(e.getMessage(), true);
        }
	}
}
