package com.bratevo.tcandroid.module.snp2;

import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import com.bratevo.tcandroid.custom.CustomReorderListView;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.module.snp2.data.ClassSNP2BrowserInfo;

public class BrowserMenuImgOneText extends BrowserMenuBase implements
		AbsListView.OnScrollListener, CustomReorderListView.DropListener,
		CustomReorderListView.KeyDownGrabberListener {

	int m_scrollState = 0;
	int m_nStartPos = 0;
	int nUpdateCnt = 0;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Scroll callbacks during a configuration change are ignored.
		if (isConfigurationChanged) {
			return;
		}

		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

		try {
			osScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		osScrollStateChanged(view, scrollState);
	}

	public void osScrollStateChanged(AbsListView view, int scrollState) {

		// A hidden list neither refreshes nor downloads images.
		if (!view.isShown()) return;

		m_scrollState = scrollState;
		log.print("scrollState = " + scrollState);

		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			try {
				updateList();

				// The download thread starts from the first visible row once scrolling settles.
				m_nStartPos = firstVisibleItem;
				log.print("*--- m_nStartPos = " + m_nStartPos);

				// Reset before the thread starts so its count begins at zero for the new position.
				nUpdateCnt = 0;
				startImageDownloadThread();
			} catch (Exception e) {
				log.print("onScrollStateChanged() error : " + e);
			}
			break;
		default:
			break;
		}
	}

	// KeyDownGrabberListener
	@Override
	public void keyDownGrabber(int position) {
		pMain.playBeep();
	}

	// DropListener
	@Override
	public void drop(final int from, final int to) {
		log.d("drop ");
		// Dropped back in place: refreshing redraws the dragged row without a server call.
		if (from == to) {
			log.print("[PSH] adapter.notifyDataSetChanged()3 ~~~~~~~~~~~~~~");
			adapter.notifyDataSetChanged();
			return;
		}
		pMain.playBeep();

		try {
			// The server reorder runs first, and the local list changes only if it reports no
			// error, so the two never disagree after a failure.
			pMain.m_msMyMusicComm.ReorderPlaylist(pMain.pList.nPlaylistId,
					from, to);

			if (pMain.m_Ret.bIsError) {
				pMain.ShowNotiTCPRevError();
				return;
			}

			reorderInsert(from, to);

		} catch (Exception e) {
			log.e("drop() error : " + e.getMessage());
			pMain.ShowNotiPage(e.getMessage(), true);
		}
	}

	public void reorderInsert(final int from, final int to) {
		// The adapter is changed on the UI thread, because drop's work can finish on another one.
		pMain.SetUiRunnable(new Runnable() {
			@Override
			public void run() {
				// Remove first, then insert, so "to" indexes the list after removal: A,B,C,D with
				// from 0, to 2 gives B,C,A,D.
				ClassSNP2BrowserInfo item = adapter.getItem(from);
				adapter.remove(item);
				adapter.insert(item, to);
			}
		});
	}

	public void DeleteItem(final ClassSNP2BrowserInfo item) {
		pMain.SetUiRunnable(new Runnable() {
			@Override
			public void run() {
				adapter.remove(item);
			}
		});
	}

	public void onTouchReorderListItem(View v, int action,
			ClassSNP2BrowserInfo info, int pos) {

		if (action == MotionEvent.ACTION_CANCEL) {
			// Cancel clears the reorder selection with -1; only a completed touch selects the row.
			setMyMusicReorder(-1);
		}
		if (action == MotionEvent.ACTION_UP) {
			setMyMusicReorder(pos);
			pMain.playBeep();
		}
	}

	public void onTouchLIstItem(View v, int action, final ClassSNP2BrowserInfo info) {

		log.print("onTouchLIstItem() action : " + DBParser.EventName(action));

		// For mType 23 the list refreshes on every release, before the touch is handled.
		if (mType == 23 && action == MotionEvent.ACTION_UP) {
			updateList();
		}

		if (action == MotionEvent.ACTION_DOWN) {

			// The "Play All Now" row starts no long-touch timer and does not become SelectedInfo,
			// but its ACTION_UP still runs the click.
			if (info.nNo == -1 && info.strValue.startsWith("Play All Now")) return;

			bIsOptionPopupOpen = false;

			// long touch: handled unless removed by ACTION_UP or ACTION_CANCEL before the delay ends
			Message message = new Message();
			message.what = 0;
			message.obj = info.strValue;
			m_Handler.sendMessageDelayed(message, 1800L);

			pMain.SelectedInfo = info;
		} else if (action == MotionEvent.ACTION_CANCEL) {
			m_Handler.removeMessages(0);
		} else if (action == MotionEvent.ACTION_UP) {

			m_Handler.removeMessages(0);

			// A long touch already opened the option popup, so this release must not also act as a
			// click.
			if (bIsOptionPopupOpen) {
				return;
			}

			// Only one command thread runs at a time; touches while it is alive are dropped
			// without a beep.
			if (isThreadAlive()) return;

			pMain.playBeep();
			ShowWaiting();

			// Page work runs off the UI thread; HideWaiting is in finally, so the waiting
			// indicator always closes, even on an exception or an unlisted nPageDetail.
			pMain.thTCPCmd = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Image downloads stop before the page changes so they don't keep filling
						// the list being left.
						stopImageDownloadThread();
						stopLeftImageDownloadThread();

						switch (nPageDetail) {
						case 100:
							menuPandoraTopClicked(info);
							break;
						case 101:
						case 103:
							menuPandoraSearchClicked(info);
							break;
						case 300:
						case 302:
						case 303:
						case 306:
						case 308:
						case 311:
						case 312:
						case 314:
						case 315:
						case 317:
						case 318:
						case 319:
							menuMyMusicClicked(info);
							break;
						case 400:
						case 401:
						case 402:
						case 405:
							menuvTunerClicked(info);
							break;
						case 500:
						case 502:
							menuSiriusXMClicked(info);
							break;
						case 200:
						case 202:
						case 205:
						case 213:
						case 215:
						case 217:
						case 218:
							menuRhapsodyClicked(info);
							break;
						case 50:
							menuMainClicked(info);
							break;
						case 900:
						case 901:
						case 902:
						case 903:
						case 904:
						case 905:
						case 906:
						case 907:
						case 909:
						case 910:
						case 912:
						case 914:
						case 917:
						case 919:
						case 920:
						case 922:
						case 924:
						case 925:
						case 927:
						case 930:
						case 931:
						case 932:
						case 933:
						case 934:
						case 936:
						case 937:
						case 938:
						case 939:
						case 940:
						case 941:
						case 942:
						case 943:
						case 944:
						case 945:
						case 946:
						case 999:
							menuDeezerClicked(info);
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						HideWaiting();
					}
				}
			});
			pMain.thTCPCmd.start();
		}
	}

	/**
	 * nGoBackPage 4 returns to the now-playing page. Otherwise depth 1 resets to the section root
	 * page and deeper levels restore the previous page; unknown pages go to 50.
	 */
	void GoBack() throws Exception {
		log.print("nPageDetail : " + nPageDetail);

		switch (nPageDetail) {
		case 101:
			if (pMain.pList.nGoBackPage == 4) {
				pMain.ShowNowPlayingPage(false);
			} else {
				pMain.SetListFromBrowserlist();
				pMain.pList.nSelectType = 3;
				pMain.pList.nPageDetail = 100;
				pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
			}
			break;
		case 103:
		case 302:
		case 303:
		case 306:
		case 311:
		case 315:
		case 318:
		case 319:
		case 502:
			pMain.pList.nSelectType = 1;
			pMain.ShowMenuBrowserPage(pMain.pList.GetBeforePageDetail());
			break;
		case 312:
		case 314:
			pMain.SetListFromBrowserlist();
			pMain.pList.clear();
			pMain.pList.nPageDetail = 300;
			pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
			break;
		case 317:
			if (pMain.pList.nGoBackPage == 4) {
				pMain.ShowNowPlayingPage(false);
			} else {
				pMain.pList.nSelectType = 1;
				pMain.ShowMenuBrowserPage(pMain.pList.GetBeforePageDetail());
			}
			break;
		case 308:
			if (pMain.pList.nGoBackPage == 4) {
				pMain.ShowNowPlayingPage(false);
			} else {
				if (pMain.pList.nDepth == 1) {
					pMain.pList.clear();
					pMain.pList.nPageDetail = 300;
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
				} else {
					pMain.pList.nSelectType = 1;
					pMain.ShowMenuBrowserPage(pMain.pList.GetBeforePageDetail());
				}
			}
			break;
		case 202:
		case 205:
		case 213:
		case 215:
		case 217:
		case 218:
			if (pMain.pList.nGoBackPage == 4) {
				pMain.ShowNowPlayingPage(false);
				// Marked 5 so the next back press does not return to now-playing again.
				pMain.pList.nGoBackPage = 5;
			} else {
				if (pMain.pList.nDepth == 1) {
					pMain.pList.clear();
					pMain.pList.nPageDetail = 200;
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
				} else {
					pMain.pList.nSelectType = 1;
					pMain.pList.nTopListItemNo = pMain.pList.GetBeforenTopListItemNo();
					pMain.ShowMenuBrowserPage(pMain.pList.GetBeforePageDetail());
				}
			}
			break;
		case 401:
		case 402:
		case 405:
			if (pMain.pList.nGoBackPage == 4) {
				pMain.ShowNowPlayingPage(false);
				pMain.pList.nGoBackPage = 5;
			} else {
				if (pMain.pList.nDepth == 1) {
					pMain.pList.clear();
					pMain.pList.nPageDetail = 400;
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
				} else {
					pMain.pList.nSelectType = 1;
					pMain.ShowMenuBrowserPage(pMain.pList.GetBeforePageDetail());
				}
			}
			break;
		case 901:
		case 902:
		case 903:
		case 904:
		case 905:
		case 906:
		case 907:
		case 909:
		case 910:
		case 912:
		case 914:
		case 917:
		case 919:
		case 920:
		case 922:
		case 924:
		case 925:
		case 927:
		case 930:
		case 931:
		case 932:
		case 933:
		case 934:
		case 936:
		case 937:
		case 938:
		case 939:
		case 940:
		case 941:
		case 942:
		case 943:
		case 944:
		case 945:
		case 946:
		case 999:
			if (pMain.pList.nGoBackPage == 4) {
				pMain.ShowNowPlayingPage(false);
				pMain.pList.nGoBackPage = 5;
			} else {
				if (pMain.pList.nDepth == 1) {
					pMain.SetListFromBrowserlist();
					pMain.pList.clear();
					pMain.pList.nPageDetail = 900;
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
				} else {
					pMain.pList.nSelectType = 1;
					pMain.ShowMenuBrowserPage(pMain.pList.GetBeforePageDetail());
				}
			}
			break;
		default:
			pMain.ShowMenuBrowserPage(50);
			break;
		}
	}

}
