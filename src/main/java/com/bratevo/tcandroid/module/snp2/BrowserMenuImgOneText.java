package com.bratevo.tcandroid.module.snp2;

import android.os.Handler;
import android.os.Message;
import android.widget.AbsListView;
import com.bratevo.tcandroid.custom.CustomReorderListView;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_ITEM_LIST;

public class BrowserMenuImgOneText extends BrowserMenuBase implements
		AbsListView.OnScrollListener, CustomReorderListView.DropListener,
		CustomReorderListView.KeyDownGrabberListener {
	private int mCurDepth = 0;
	int m_scrollState = 0;

	public Handler m_Handler = new Handler() {
		public void handleMessage(Message msg) {
			// Both image download threads stop on every message, whatever its what value, before
			// any popup opens.
			stopImageDownloadThread();
			stopLeftImageDownloadThread();
			// Only what == 0 opens an option popup; any other value just stops the downloads.
			if (msg.what == 0) {
				// open the option popup that belongs to the current page
				switch (nPageDetail) {
				case 100:
					bIsOptionPopupOpen = true;
					pMain.playBeep();
					pMain.ShowNotiPage(101, msg.obj);
					break;
				case 202:
				case 205:
					{
						bIsOptionPopupOpen = true;
						pMain.playBeep();
						String strInput;
						strInput = String.format("%s?",
								pMain.SelectedInfo.strValue);
						// When nCharNo is above -1, strEtc1 replaces strValue in the prompt, so
						// "Abc" becomes "Abc?".
						if (pMain.SelectedInfo.nCharNo > -1)
							strInput = String.format("%s?",
									pMain.SelectedInfo.strEtc1);
						pMain.ShowRhapsodyNotiPage(304, strInput);
					}
					break;
				case 215:
				case 217:
				case 218:
					bIsOptionPopupOpen = true;
					pMain.playBeep();
					pMain.ShowRhapsodyNotiPage(317, msg.obj);
					break;
				case 302:
				case 303:
				case 308:
					bIsOptionPopupOpen = true;
					pMain.playBeep();
					pMain.ShowNotiPage(204, msg.obj);
					break;
				case 306:
				case 311:
					bIsOptionPopupOpen = true;
					pMain.playBeep();
					pMain.ShowNotiPage(203, msg.obj);
					break;
				case 401:
				case 402:
					bIsOptionPopupOpen = true;
					pMain.playBeep();
					pMain.ShowVTunerNotiPage(400, msg.obj);
					break;
				case 502:
					bIsOptionPopupOpen = true;
					pMain.playBeep();
					pMain.ShowSiriusXMNotiPage(501, msg.obj);
					break;
				case 903:
				case 920:
				case 925:
					bIsOptionPopupOpen = true;
					pMain.playBeep();
					pMain.ShowDeezerNotiPage(905,
							pMain.SelectedInfo.getStrValue());
					break;
				case 906:
					{
						// Rows with nNo below 3 get no popup, beep or flag change.
						if (pMain.SelectedInfo.nNo < 3)
							break;
						bIsOptionPopupOpen = true;
						pMain.playBeep();
						String strTemp = String.format("%s", pMain.SelectedInfo.strValue);
						pMain.ShowDeezerNotiPage(905, strTemp);
					}
					break;
				case 907:
				case 914:
					{
						bIsOptionPopupOpen = true;
						pMain.playBeep();
						String strTemp = String.format("%s",
								pMain.SelectedInfo.strValue);
						pMain.ShowDeezerNotiPage(904, strTemp);
					}
					break;
				case 919:
				case 924:
					bIsOptionPopupOpen = true;
					pMain.playBeep();
					pMain.ShowDeezerNotiPage(906,
							pMain.SelectedInfo.getStrValue());
					break;
				case 927:
					bIsOptionPopupOpen = true;
					pMain.playBeep();
					pMain.ShowDeezerNotiPage(907,
							pMain.SelectedInfo.getStrValue());
					break;
				case 931:
					bIsOptionPopupOpen = true;
					pMain.playBeep();
					// The bIsAnotherUser flag picks page 912 over 910 here, and 913 over 911 in
					// case 933.
					if (pMain.pList.bIsAnotherUser) {
						pMain.ShowDeezerNotiPage(912,
								pMain.SelectedInfo.getStrValue());
					} else {
						pMain.ShowDeezerNotiPage(910,
								pMain.SelectedInfo.getStrValue());
					}
					break;
				case 933:
					bIsOptionPopupOpen = true;
					pMain.playBeep();
					if (pMain.pList.bIsAnotherUser) {
						pMain.ShowDeezerNotiPage(913,
								pMain.SelectedInfo.getStrValue());
					} else {
						pMain.ShowDeezerNotiPage(911,
								pMain.SelectedInfo.getStrValue());
					}
					break;
				case 937:
				case 943:
					bIsOptionPopupOpen = true;
					pMain.playBeep();
					pMain.ShowDeezerNotiPage(912,
							pMain.SelectedInfo.getStrValue());
					break;
				default:
					break;
				}
			}

		}
	};

	private boolean bIsPlayOK = false;

	public NotificationList.OnNotiListener m_NotiHandler = new NotificationList.OnNotiListener() {
		public void onNotiClicked(final int nButtonNo) {
			log.print(String.format("onNotiClicked(%d)", nButtonNo));

			// While isThreadAlive() reports true, the click is dropped without a beep, so only one
			// command runs at a time.
			if (isThreadAlive()) {
				log.print("this.isThreadAlive() == true then return!!");
				return;
			}

			pMain.playBeep();

			ShowWaiting(500L);

			// The button is handled off the calling thread, and the thread is kept in
			// pMain.thTCPCmd before it starts.
			pMain.thTCPCmd = new Thread(new Runnable() {
				public void run() {
					try {
						// dispatch the button to the handler of the open notification page
						switch (pMain.nNotiPage) {
						case 50:
						case 51:
						case 52:
						case 53:
						case 100:
							menuMainOther(nButtonNo);
							break;
						case 54:
							log.print("BrowserMenuImgOneText NOTI_SIRI_ACCOUNT_NOT__INTERNET_BYPASS_MODE");
							pMain.closeNotif(0);
							break;
						case 101:
						case 110:
							menuPandoraHold(nButtonNo);
							break;
						case 111:
						case 503:
							pMain.SetInactivityTimeout(nButtonNo);
							break;
						case 200:
						case 201:
						case 202:
						case 203:
						case 204:
						case 205:
							menuMyMusicOther(nButtonNo);
							break;
						case 300:
						case 304:
						case 308:
						case 309:
						case 310:
						case 317:
						case 326:
							menuRhapsodyOther(nButtonNo);
							break;
						case 501:
						case 502:
						case 508:
							menuSiriusXMOther(nButtonNo);
							break;
						case 900:
						case 904:
						case 905:
						case 906:
						case 907:
						case 910:
						case 911:
						case 912:
						case 913:
						case 914:
						case 999:
							menuDeezerOther(nButtonNo);
							break;
						case 107:
							menuPandoraOther(nButtonNo);
							break;
						case 400:
							menuVTunerOther(nButtonNo);
							break;
						default:
							// Any page not listed here just has its notification closed.
							pMain.closeNotif(1000);
							break;
						}
					} catch (Exception e) {
						log.print("onNotiClicked() error : " + e);
						// On failure the waiting view is hidden before the error page shows, and
						// the finally block hides it again.
						HideWaiting();
						pMain.ShowNotiPage(e.getMessage(), true);
					} finally {
						log.print(String.format("onNotiClicked(%d) - end",
								nButtonNo));
						HideWaiting();
					}
				}
			});

			pMain.thTCPCmd.start();
		}

		public void onNotiCloseTimeOut() {
			log.print("onNotiCloseTimeOut()");
			log.print("*--- pMain.nNotiPage = " + pMain.nNotiPage);
			// This runs on the caller's thread, and any exception is only logged.
			try {
				switch (pMain.nNotiPage) {
				case 202:
					{
						if (pMain.pList.nGoBackPage == 5) {
							{
								pMain.pList.nSelectType = 1;
								pMain.ShowMenuBrowserPage(pMain.pList
										.GetBeforePageDetail());
							}
						} else {

							pMain.ShowNowPlayingPage(false);

						}
						pMain.nNotiPage = 0;
						break;
					}
				case 323:
					{
						pMain.pList.nSelectType = 1;
						pMain.ShowMenuBrowserPage(pMain.pList
								.GetBeforePageDetail());
						break;
					}
				case 326:
					switch (pMain.nSearchType) {
					case 30:
						pMain.ShowKeyboardPage(30, "Search Track");
						break;
					case 31:
						pMain.ShowKeyboardPage(31, "Search Artist");
						break;
					case 32:
						pMain.ShowKeyboardPage(32, "Search Album");
						break;
					default:
						break;
					}

					pMain.nNotiPage = 0;
					break;

				case 914: {
					pMain.pList.nSelectType = 1;
					pMain.ShowMenuBrowserPage(pMain.pList.GetBeforePageDetail());
				}
					break;
				case 908: {
					pMain.nNotiPage = 0;
					if (pMain.pList.nGoBackPage == 4) {
						// With nGoBackPage 4, pList goes back to m_list before the now-playing
						// page opens.
						pMain.pList = pMain.m_list;
						pMain.ShowNowPlayingPage(false);
					} else {
						pMain.pList.nSelectType = 1;
						pMain.ShowMenuBrowserPage(pMain.pList
								.GetBeforePageDetail());
					}
				}
					break;
				case 909: {
					pMain.nNotiPage = 0;
					switch (nPageDetail) {
					case 933:
						pMain.pList.CurrentPageRemoveHistory();
						pMain.pList.nSelectType = 0;
						setListDeezer();
						break;
					case 999:
						pMain.m_msDeezerComm.AddToPlaylist(pMain.pList, (byte) 1);
						// If the add fails, the error notice is shown instead of the "Added to
						// Playlist." page.
						if (pMain.m_Ret.bIsError) {
							pMain.ShowNotiTCPRevError();
							break;
						}
						pMain.ShowDeezerNotiPage(908, "Added to Playlist.");
						break;
					default:
						break;
					}
				}
					break;

				case 504: {
					pMain.ShowSiriusXMNotiPage(505);
					pMain.nNotiPage = 0;
				}
					break;

				case 999:
					switch (pMain.nSearchType) {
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
					default:
						break;
					}
					pMain.nNotiPage = 0;
					break;

				default:
					break;
				}

			} catch (Exception e) {
				log.print("onNotiCloseTimeOut() error : " + e);
			} finally {
				log.print("onNotiCloseTimeOut()-end");
			}

		}
	};

	public Keyboard.OnKeyboardListener m_KeyboardHandler = new Keyboard.OnKeyboardListener() {
		public void onGoKeyClick(final String strInputText) {
			log.print(String.format("onGoKeyClick(%s)",
					strInputText));

			if (isThreadAlive()) {
				log.print("this.isThreadAlive() == true then return!!");
				return;
			}

			ShowWaiting();

			pMain.thTCPCmd = new Thread(new Runnable() {
				public void run() {
					try {
						switch (pMain.nSearchType) {
						case 1:

							// The literal "R.id.ibtn_exit" skips the search, but the finally block
							// still hides the waiting view and closes the keyboard.
							if (!strInputText.equals("R.id.ibtn_exit")) {
								String searchInfo = String.format(
										"Searching for\n%s", strInputText);
								pMain.ShowNotiPage(2, searchInfo);
								// The Searching notice stays up for 500 ms before the request is
								// sent.
								Thread.sleep(500L);

								SNP2_ITEM_LIST m_TempList = new SNP2_ITEM_LIST();

								m_TempList.clear();
								m_TempList.btCreateNewStationListType = 0;
								m_TempList.strSearchKeyword = strInputText;
								m_TempList.rows.clear();
								m_TempList.nStartIndex = 0;
								// Only one row, from index 0, is requested, since this list is
								// read only for nListTotalCount.
								m_TempList.nListGetCount = 1;

								pMain.m_msPandoraComm
										.GetCreateNewStationListInfo(m_TempList);
								if (pMain.m_Ret.bIsError) {
									pMain.ShowNotiTCPRevError();
									return;
								}
								// A total of 0 shows the no-match notice and the browser page is
								// not opened.
								if (m_TempList.nListTotalCount == 0) {
									pMain.ShowNotiPage(
											"A match cannot be found\nbased on what has been entered.",
											false);
									return;
								}

								// The search is repeated into the real list pointer with the same
								// keyword, then page 101 is shown.
								pMain.SetSearchListPointer();
								pMain.pList.btCreateNewStationListType = 0;
								pMain.pList.strSearchKeyword = strInputText;
								pMain.pList.nPageDetail = 101;
								pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
							}
							// Every return in this switch still runs the finally block, so the
							// waiting view, notification and keyboard are closed on all paths.
							return;
						case 20:
						case 21:
						case 22:
						case 23:
						case 24:
							menuMyMusicGoClicked(strInputText);
							return;
						case 30:
						case 31:
						case 32:
						case 34:
							menuRhapsodyGoClicked(strInputText);
							return;
						case 70:
							menuvTunerGoClicked(strInputText);
							return;
						case 80:
						case 81:
						case 82:
						case 83:
						case 84:
						case 85:
							menuDeezerGoClicked(strInputText);
							return;
						// Search types not listed here are only logged.
						default: {
							log.print("*---pMain.nSearchType = "
									+ pMain.nSearchType);
						}
							return;
						}
					} catch (Exception e) {
						log.print("onTouch() Error : " + e);
					} finally {
						HideWaiting();
						pMain.closeNotif(1000);
						pMain.closeKeyboard();
					}
				}
			});
			pMain.thTCPCmd.start();
		}
	};
}
