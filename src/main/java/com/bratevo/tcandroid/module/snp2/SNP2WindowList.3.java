package com.bratevo.tcandroid.module.snp2;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.custom.dslv.DragSortListView;
import com.bratevo.tcandroid.module.snp2.adpater.AdapterSNP2WindowList;
import com.bratevo.tcandroid.module.snp2.data.ClassSNP2SettingsInfo;
import com.bratevo.tcandroid.module.snp2.data.DateAndTime;

import java.util.ArrayList;

public class SNP2WindowList extends SNP2Base implements View.OnTouchListener, AbsListView.OnScrollListener,
		DragSortListView.DropListener, DragSortListView.KeyDownGrabberListener, View.OnClickListener {
	private DragSortListView list = null;
	public AdapterSNP2WindowList adapter = null;
	public int mType = -1;

	public boolean haveDone = false;

	private int itemPos = -1;
	private int itemMaxCnt = -1;

	private Thread thread = null;
	private int mFirstViewItem = 0;

	public ArrayList<ClassSNP2SettingsInfo> arrInfo = new ArrayList<ClassSNP2SettingsInfo>();
	private ArrayList<ClassSNP2SettingsInfo> arrAddInfo = null;

	/************** Favorites Options ************/

	int iRowHeight = 0;
	int iFavoritesNumScrollPos = 0;

	int nSelectedPos = -1;

	private boolean bIsSearchSharedComputer = true;

	public void onScroll(AbsListView view, int p1, int p2, int p3) {

		if (isConfigurationChanged) return;

		mFirstViewItem = p1;
		itemPos = p1;
		ClassCommon.setScrollArrowStatusImage(mRoot, p1, p3, itemMaxCnt);

		try {
			int curPos = 0;
			if (list != null) {
				if (list.getChildCount() > 0) {
					if (mType == 1 || mType == 2) {
						// Adds one row height per row above the first visible row. With 3 rows
						// above, iRowHeight 50 and child top -20, curPos = 150 + 20 + 11 = 181.
						for (int i = 0; i < list.getFirstVisiblePosition(); i++) {
							curPos += iRowHeight;
						}
						curPos = -list.getChildAt(0).getTop() + curPos + 11;
						// The favorites number column is scrolled to the same offset so it stays
						// aligned with the list rows. If the column is missing, osScroll is
						// skipped.
						ScrollView mNumbers = (ScrollView) mRoot.findViewById(R.id.sv_favorites_number);
						if (mNumbers == null) {
							return;
						}
						mNumbers.scrollTo(0, curPos);
						iFavoritesNumScrollPos = curPos;

						log.print("3412 priorFirst = " + p1 + ", " + curPos);
					}
				}
			}
		} catch (Exception err) {
			err.printStackTrace();
		}

		osScroll(view, p1, p2, p3);
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		log.print("onScrollStateChanged");
		osScrollStateChanged(view, scrollState);
	}

	public void keyDownGrabber(int position) {
		pMain.playBeep();
	}

	public void drop(int from, int to) {
		if (from == to) return; // 드래그 했다가 원래 자리에 놓았을 땐 처리하지 않는다.
		pMain.playBeep();

		favoritesReorderCheck(from, to);
	}

	/**
	 * Swaps two rows. Target is removed by item, not index, because inserting the source has
	 * shifted positions. [A,B,C,D], from 1 to 3: [A,C,D,B], then [A,C,B], then [A,D,C,B].
	 */
	public void reorderSwap(int from, int to) {
		ClassSNP2SettingsInfo sourceItem = adapter.getItem(from);
		ClassSNP2SettingsInfo targetItem = adapter.getItem(to);

		adapter.remove(sourceItem);
		adapter.insert(sourceItem, to);
		adapter.remove(targetItem);
		adapter.insert(targetItem, from);

		adapter.notifyDataSetChanged();
	}

	public void reorderReplace(int from, int to) {
		ClassSNP2SettingsInfo sourceItem = adapter.getItem(from);
		ClassSNP2SettingsInfo targetItem = adapter.getItem(to);

		adapter.remove(sourceItem);

		// Target position is read after the source is removed, so a drop below the source lands
		// one index lower. [A,B,C,D], from 0 to 2: C sits at 1, and the result is [B,A,D]. The
		// target row is dropped and the list shrinks by one.
		int targetPos = adapter.getPosition(targetItem);
		adapter.remove(targetItem);
		adapter.insert(sourceItem, targetPos);

		adapter.notifyDataSetChanged();
	}

	public void reorderInsert(int from, int to) {
		ClassSNP2SettingsInfo sourceItem = adapter.getItem(from);

		// Dragging down leaves a "No Favorite Stored" placeholder in the vacated slot.
		if (from < to) {
			adapter.InsertAddItem(sourceItem, to);
			adapter.InsertRemoveItem(from);
			ClassSNP2SettingsInfo item = new ClassSNP2SettingsInfo();
			item.strValue = "No Favorite Stored";
			adapter.InsertAddItem(item, from);
		} else {
			// Here from is greater than to, so removing the source first does not shift the target
			// index.
			adapter.remove(sourceItem);
			adapter.insert(sourceItem, to);
		}

		adapter.notifyDataSetChanged();
	}


	/**
	 * Removes the row, so later rows shift up. resetFavoritesItem keeps the length instead.
	 */
	public void deleteListItem(int position) {
		if (adapter == null) return;

		arrInfo.remove(position);
		adapter.notifyDataSetChanged();
	}

	public void resetFavoritesItem(int position) {
		ClassSNP2SettingsInfo defaultItem = new ClassSNP2SettingsInfo();
		defaultItem.strValue = "No Favorite Stored";
		defaultItem.imgData = BitmapFactory.decodeResource(getResources(), R.drawable.list_icon_mymusic);

		// Keeps the slot but replaces it with a placeholder, so positions of other rows do not
		// change.
		arrInfo.remove(position);
		arrInfo.add(position, defaultItem);

		adapter.notifyDataSetChanged();
	}

	public void onClick(View p1) {
		ListView mList = (ListView) mRoot.findViewById(R.id.list);
		switch (p1.getId()) {

			/******** ScrollList 화살표 Start********/
			case R.id.ibtn_up:
				// itemPos follows the first visible row set in onScroll. Up stops at row 0.
				if (itemPos != 0) {
					mList.setSelectionFromTop(--itemPos, 0);
				}
				break;

			case R.id.ibtn_down:
				// Down stops once the last itemMaxCnt rows fill the view. With 12 rows and
				// itemMaxCnt 5, itemPos tops out at 7.
				if (itemPos < (mList.getCount() - itemMaxCnt)) {
					mList.setSelectionFromTop(++itemPos, 0);
				}
				break;
			/******** ScrollList 화살표 End ********/

		}

		switch (mType) {
			case 1:
			case 2:
				switch (p1.getId()) {
					case R.id.ibtn_option_1:
						pMain.SetUiRunnable(new Runnable() {
							public void run() {
								osTouch(R.id.ibtn_option_1, 1);
								mRoot.findViewById(R.id.ibtn_option_1).setPressed(true);
								mRoot.findViewById(R.id.ibtn_option_2).setPressed(false);
							}
						});
						break;

					case R.id.ibtn_option_2:
						pMain.SetUiRunnable(new Runnable() {
							public void run() {
								osTouch(R.id.ibtn_option_2, 1);
								mRoot.findViewById(R.id.ibtn_option_1).setPressed(false);
								mRoot.findViewById(R.id.ibtn_option_2).setPressed(true);
							}
						});
						break;
				}
				break;
			default:
				break;
		}
	}

	public void setFirstViewItem(int pos) {
		mFirstViewItem = pos;
		if (list != null) {
			list.setSelection(mFirstViewItem);
		}
	}

	/**
	 * Replaces arrAddInfo. The worker sends a single message to addHandler: 1 when num is true,
	 * else 0.
	 */
	public void updateListItem(ArrayList<ClassSNP2SettingsInfo> items, boolean num) {
		arrAddInfo = items;
		final boolean isNext = num;
		thread = new Thread(new Runnable() {
			public void run() {
				if (!thread.isInterrupted()) {
					int tmpPos = (isNext) ? 1 : 0;
					addHandler.sendEmptyMessage(tmpPos);
					thread.interrupt();
				}
			}
		});
		thread.start();
	}

	public void insertItemToList() {
		// Walks backwards so the new items keep their order at the top of the list.
		for (int i = arrAddInfo.size() - 1; i >= 0; i--) {
			adapter.insert(arrAddInfo.get(i), 0);
		}
		// Moves the view down by the number of inserted rows so the same rows stay on screen. With
		// 3 new rows and first row 5, the view moves to 8.
		setFirstViewItem(mFirstViewItem + arrAddInfo.size());
	}

	public void addItemToList() {
		for (int i = 0; i < arrAddInfo.size(); i++) {
			adapter.add(arrAddInfo.get(i));
		}
	}

	/**
	 * Assumes the adapter holds at least one item. When empty, the index is -1.
	 */
	public ClassSNP2SettingsInfo GetLastItem() {
		int nLastIndex = (adapter.getCount() - 1);
		log.print("nLastIndex = " + nLastIndex);
		return adapter.getItem(nLastIndex);
	}

	public ClassSNP2SettingsInfo GetFirstItem() {
		return adapter.getItem(0);
	}

	public void chgViewFavoritesEdit() {
		pMain.SetUiRunnable(new Runnable() {
			public void run() {
				setUiData();
				adapter.setWindowType(mType);
				adapter.notifyDataSetChanged();
			}
		});
	}

	public void refreshView() {
		pMain.SetUiRunnable(new Runnable() {
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
	}

	public void setListPosition(int position) {
		if (adapter != null) {
			list.setSelection(position);
		}
	}

	public void setDateNTime(DateAndTime info) {
		if (adapter != null) {
			adapter.setDateNTime(info);
		}
	}

	public void setTime(int time) {
		if (adapter != null) {
			adapter.setTime(time);
		}
	}

	/**
	 * Returns -1 when there is no adapter.
	 */
	public int getTime() {
		if (adapter != null) {
			return adapter.getTime();
		}
		return -1;
	}

	public DateAndTime getDateNTime() {
		if (adapter != null) {
			return adapter.getDateNTime();
		}
		return null;
	}

	public void setImageArrow(final boolean bVisible) {
		// Views are looked up on the calling thread, and their visibility is changed on the UI
		// thread. INVISIBLE keeps the arrows' layout space.
		final ImageButton ibtn_up = (ImageButton) mRoot.findViewById(R.id.ibtn_up);
		final ImageButton ibtn_down = (ImageButton) mRoot.findViewById(R.id.ibtn_down);

		pMain.SetUiRunnable(new Runnable() {
			public void run() {
				if (bVisible) {
					ibtn_up.setVisibility(View.VISIBLE);
					ibtn_down.setVisibility(View.VISIBLE);
				} else {
					ibtn_up.setVisibility(View.INVISIBLE);
					ibtn_down.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * Needs at least 10 rows in arrayListItem with two columns each. nNo is the row index.
	 */
	public Object setData() {
		for (int i = 0; i < 10; i++) {
			ClassSNP2SettingsInfo tmpInfo = new ClassSNP2SettingsInfo();
			tmpInfo.nNo = i;
			tmpInfo.strValue = arrayListItem[i][0];
			tmpInfo.strSubValue = arrayListItem[i][1];
			arrInfo.add(tmpInfo);
		}
		return null;
	}



	/******** Touch Event Start ********/
	public void osTouch(int id, int event) {
		super.osTouch(id, event);
		log.print("onTouch()");

		// Only event 1 is handled. HideWaiting runs in finally, even after an error.
		switch (event) {
			case 1:
				pMain.playBeep();
				ShowWaiting();
				try {
					switch (id) {
						case R.id.ibtn_option_1:
							mType = 1;
							chgViewFavoritesEdit();
							break;

						case R.id.ibtn_option_2:
							// With haveDone, types 1, 2, 20 and 21 do nothing here. Other types
							// act on nPageDetail.
							if (haveDone) {
								switch (mType) {
									case 1:
									case 2:
									case 20:
									case 21:
										break;

									default:
										switch (nPageDetail) {
											case 813:
												setTimeSchedule();
												pMain.ShowPopupBrowserPage(806);
												break;
											case 825:
												setDateNTime();
												break;
											case 826:
												pMain.ShowPopupBrowserPage(800);
												break;
											case 827:
												menuSettingNetwork(0);
												break;
											case 828:
												setScreenSaverInfo();
												break;
											default:
												quit();
												break;
										}
										break;
								}
								break;
							} else {
								// Favorite
								if (mType == 0) {
									pMain.ShowPopupBrowserPage(702);
								} else {
									mType = 2;
									chgViewFavoritesEdit();
								}
							}
							break;

						case R.id.ibtn_go_back:
							goBack();
							break;
					}
				} catch (Exception err) {
					log.print("onTouch() Error : " + err);
					err.printStackTrace();
				} finally {
					HideWaiting();
				}
				break;
		}
	}

	public void onTouchItem(int itemId, int event, final int position) {
		log.print("onTouchLIstItem() - " + event);
		// Recorded before the event check, so every touch updates the selection.
		nSelectedPos = position;
		switch (event) {
			case 1:
				// Type 2 touches give no beep.
				if (mType != 2) pMain.playBeep();
				ShowWaiting();
				pMain.setThreadRunnable(new Runnable() {
					public void run() {
						try {
							switch (mType) {

								case 0:
								case 1: // Favorites Edit # Delete List
									if (mType == 0) {
										ClassSNP2SettingsInfo item = arrInfo.get(position);
										pMain.m_msFavoriteComm.setFavoritesOptionsSortingType(item.nNo);
										pMain.bIsRefreshList = true;
									} else {
										favoritesDeleteCheck(position);
									}
									break;

								case 10: // Play List # Play List
								case 20: // OptionsMenu # Settings
								case 22: // Select Type # Select Type
									if (mType == 20) {
										deleteStation(position);
									} else if (nPageDetail == 409) {

										ClassSNP2SettingsInfo item = arrInfo.get(position);
										playVTuner(item);
									} else {
										executeSettingMoudle(position);
									}
									// This return still passes through finally, so HideWaiting
									// runs.
									return;
							}
						} catch (Exception err) {
							log.print("onTouchLIstItem() Error : " + err);
							err.printStackTrace();
						} finally {
							HideWaiting();
							// After a type 0 selection, it returns to the favorites page matching
							// nBeforePage (400, 500, otherwise 700) and closes.
							if (mType == 0) {
								if (pMain.nBeforePage == 400) {
									pMain.ShowFavoritesBrowserPage(400);
								} else if (pMain.nBeforePage == 500) {
									pMain.ShowFavoritesBrowserPage(500);
								} else {
									pMain.ShowFavoritesBrowserPage(700);
								}
								quit();
							}
						}
					}
				});
				break;
		}
	}

	void goBack() {
		switch (mType) {
			case 0:
				pMain.ShowFavoritesBrowserPage(700);
				break;

			case 1:
			case 2:
				pMain.ShowPopupBrowserPage(701);
				break;
			default:
				switch (mType) {
					case 20:
						quit();
						break;
					case 21:
						switch (nPageDetail) {
							case 816:
								setHideShow();
								break;
						}
						break;

					default:
						switch (nPageDetail) {
							case 801:
							case 806:
							case 817:
							case 822:
							case 824:
							case 826:
							case 828:
							case 831:
								pMain.ShowPopupBrowserPage(800);
								break;
							case 802:
							case 803:
							case 804:
							case 834:
								// From a direct entry, this goes back to 801. Otherwise
								// nBeforePage is reset to 0 before quitting.
								if (pMain.nBeforePage == 0) {
									pMain.ShowPopupBrowserPage(801);
								} else {
									pMain.nBeforePage = 0;
									quit();
								}
								break;
							case 805:
								pMain.ShowPopupBrowserPage(804);
								break;
							case 807:
							case 813:
							case 814:
							case 815:
								pMain.ShowPopupBrowserPage(806);
								break;
							case 808:
								pMain.ShowPopupBrowserPage(807);
								break;
							case 809:
							case 811:
								// Leaving these pages clears the shared computer search flag.
								bIsSearchSharedComputer = false;
								pMain.ShowPopupBrowserPage(808);
								break;
							case 810:
								pMain.ShowPopupBrowserPage(807);
								break;
							case 818:
							case 819:
							case 820:
							case 821:
								pMain.ShowPopupBrowserPage(817);
								break;
							case 823:
								pMain.ShowPopupBrowserPage(822);
								break;
							case 825:
								pMain.ShowPopupBrowserPage(800);
								break;
							case 827:
								pMain.ShowPopupBrowserPage(826);
								break;
							case 829:
							case 830:
								pMain.ShowPopupBrowserPage(828);
								break;
							default:
								quit();
								break;
						}
						break;
				}
				break;
		}
	}
}
