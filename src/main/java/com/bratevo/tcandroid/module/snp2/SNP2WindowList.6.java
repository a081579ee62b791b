package com.bratevo.tcandroid.module.snp2;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.AbsListView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.custom.dslv.DragSortListView;
import com.bratevo.tcandroid.module.snp2.data.ClassSNP2SettingsInfo;
import com.bratevo.tcandroid.module.snp2.logic.ReturnArgumentsDefine;
import com.bratevo.tcandroid.module.snp2.logic.SNP2StaticData;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_ITEM;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_ITEM_LIST;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_STATUS_INFO_VTU;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Settings and item list screen on a drag-sortable list. This class is its own touch, scroll,
 * drop, key and click listener.
 */
public class SNP2WindowList extends SNP2Base implements View.OnTouchListener, AbsListView.OnScrollListener, DragSortListView.DropListener, DragSortListView.KeyDownGrabberListener, View.OnClickListener {

	/* UI */
	private DragSortListView list = null;

	/* Variable */
	public int mType = -1;
	public boolean bIsAddUI = true;
	public int nDirect2;
	public ArrayList<ClassSNP2SettingsInfo> arrInfo = new ArrayList<ClassSNP2SettingsInfo>();
	public SNP2_ITEM_LIST m_list = null;
	private int mFrom, mTo, seletecdPositon = -1;
	private int m_iSettingTopViewPosition = 0;
	int m_nServcieCnt = 0;
	int nSelectedPos = -1;
	public Thread thTCPCmd = null;

	int nChangeCnt = 0;

	private void accountMyMusicShardedFolderCheck(boolean bIsValidate) {
		log.print("accountMyMusicShardedFolderCheck");

		try {
			log.print("*--- Shared Location : " + arrInfo.get(0).strSubValue);

			Pattern p = Pattern.compile("//\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}/");
			Matcher matcher = p.matcher(arrInfo.get(0).strSubValue);
			boolean bMatchFound = matcher.find();
			if (!bMatchFound) {
				pMain.nNotiPage = -1;
				Hashtable<String, Object> messages = new Hashtable<String, Object>();
				messages.put("nTimeOut", 3000);
				messages.put("notiType", 0);
				messages.put("title", "Notification:");
				messages.put("is_progress_stop", true);
				messages.put("content", String.format("enter valid location format like\n'%s'", "//192.168.1.1/mypc"));
				pMain.ShowNotiPage(messages);
				return;
			}

			if (bIsValidate) {
				pMain.m_msSettingMenuComm.setSharedFolderValidation(arrInfo, true);
				if (pMain.m_Ret.bIsError) {
					pMain.ShowNotiTCPRevError();
					return;
				}
				else {
					showSharedThisFolder(-1);
				}
			}
			else {
				// An error is reported here, yet page 807 still opens after the 500 ms pause
				// below.
				pMain.m_msSettingMenuComm.setSharedFolderValidation(arrInfo, false);
				if (pMain.m_Ret.bIsError) {
					pMain.ShowNotiTCPRevError();
				}
				Thread.sleep(500);
				pMain.ShowPopupBrowserPage(807);
			}
		}
		catch (Exception e) {
			pMain.nNotiPage = -1;
			Hashtable<String, Object> messages = new Hashtable<String, Object>();
			messages.put("nTimeOut", 3000);
			messages.put("notiType", 0);
			messages.put("title", "Notification:");
			messages.put("is_progress_stop", true);
			// Validation shows the exception text; the other path names the location that failed.
			if (bIsValidate)
				messages.put("content", e.getMessage());
			else
				messages.put("content", String.format("A shared media folder could not be located at\n%s.", arrInfo.get(0).strSubValue));
			pMain.ShowNotiPage(messages);

			e.printStackTrace();
		}
	}

	private void accountValidationCheck() {
		log.print("accountValidationCheck");

		try {
			switch (this.nPageDetail) {
				case 802: // Pandora
					pMain.ShowNotiPage(704, "Done/Validation");
					break;
				case 803: // Rhapsody
					pMain.ShowNotiPage(704, "Notification");
					break;
				case 804: // SiriusXM
					pMain.ShowNotiPage(704, "Account Validation & Check");
					break;
				case 834: // Deezer
					pMain.ShowNotiPage(704, "Notification");
					break;
			}

			// The placeholder label is sent as a null user name.
			String username = arrInfo.get(0).strSubValue.equals("Select to Enter Username") ? null : arrInfo.get(0).strSubValue;
			pMain.m_msSettingMenuComm.validationSettingAccount(this.nPageDetail, username, arrInfo.get(0).strPassword);
			log.print("accountValidationCheck " + pMain.m_Ret.bIsError);
			if (pMain.m_Ret.bIsError) {
				// This error code gets a fixed message; other errors get the failure page for each
				// service.
				if (Arrays.equals(ReturnArgumentsDefine.SNP_RES_ERROR_CODE_PLAYER_SERVICE_NOT_NOW_PLAYING, pMain.m_Ret.Code)) {
					Hashtable<String, Object> messages = new Hashtable<String, Object>();
					messages.put("nTimeOut", 3000);
					messages.put("notiType", 0);
					messages.put("title", "Notification:");
					messages.put("content", "Unable to connect to\nRhapsody Music Service.");
					pMain.ShowNotiPage(messages);
				}
				else {
					switch (this.nPageDetail) {
						case 802:
							pMain.ShowNotiPage(706, null);
							break;
						case 803:
							pMain.ShowNotiPage(708, null);
							break;
						case 804:
							pMain.ShowNotiPage(710, null);
							break;
						case 834:
							pMain.ShowNotiPage(752, null);
							break;
					}
				}

				return;
			}

			switch (this.nPageDetail) {
				case 802:
					pMain.ShowNotiPage(705, null);
					break;
				case 803:
					pMain.ShowNotiPage(707, null);
					break;
				case 804:
					pMain.ShowNotiPage(709, null);
					break;
				case 834:
					pMain.ShowNotiPage(753, null);
					break;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void accountDeleteCheck() throws Exception {
		this.accountDeleteCheck(-1);
	}

	private void accountDeleteCheck(int nBtnNo) throws Exception {
		log.print("accountDeleteCheck");
		pMain.closeNotif(0);
		// Button 2 only closes the notification. The one-argument overload passes -1, which
		// proceeds.
		if (nBtnNo == 2)
			return;

		try {
			pMain.m_msSettingMenuComm.deleteSettingAccount(this.nPageDetail, arrInfo.get(0).strSubValue, arrInfo.get(0).strPassword);
			if (pMain.m_Ret.bIsError) {
				pMain.ShowNotiTCPRevError();
				return;
			}

			switch (this.nPageDetail) {
				case 802:
					pMain.ShowNotiPage(701, null);
					arrInfo = SNP2StaticData.getArrSNP2SettingAccountPandora(mApp);
					break;
				case 803:
					pMain.ShowNotiPage(702, null);
					arrInfo = SNP2StaticData.getArrSNP2SettingAccountRhapsody(mApp);
					break;
				case 804:
					// SiriusXM is reset only while row 4 is shown. After reloading, row 4 is
					// hidden and given the disabled refresh icon.
					if (arrInfo.get(4).bShow) {
						pMain.ShowNotiPage(703, null);
						arrInfo = SNP2StaticData.getArrSNP2SettingAccountSiriusXM(mApp);
						arrInfo.get(4).bShow = false;
						arrInfo.get(4).imgData = BitmapFactory.decodeResource(getResources(), R.drawable.list_icon_refresh_disabled, TCCore.GetBitmapOption());
					}
					break;
				case 834:
					pMain.ShowNotiPage(751, null);
					arrInfo = SNP2StaticData.getArrSNP2SettingAccountDeezer(mApp);
					break;
			}

			// arrInfo was replaced, so the list is redrawn on the UI thread.
			pMain.SetUiRunnable(new Runnable() {
				@Override
				public void run() {
					showData();
				}
			});
		}
		catch (Exception e) {
			log.print("accountDeleteCheck() error : " + e);
			e.printStackTrace();
			throw e;
		}
	}

	private void favoritesDeleteCheck(int nPos) {
		log.print(String.format("FavoritesHaveItemPosition(%d)", nPos));

		try {
			ClassSNP2SettingsInfo info = arrInfo.get(nPos);
			// Kept for menuFavoriteDelete, which deletes this position when 602 is confirmed.
			seletecdPositon = nPos;

			if (info.strValue.contains("No Favorite Stored")) {
				pMain.ShowNotiPage(601, null);
			}
			else {
				pMain.ShowNotiPage(602, null);
			}
		}
		catch (Exception e) {
			log.print("FavoritesHaveItemPosition() error : " + e);
		}
	}

	private void setHideShow() {
		log.print("setHideShow");
		pMain.setThreadRunnable(new Runnable() {
			public void run() {
				try {
					// One byte per service, taken from the first m_nServcieCnt rows: 1 when
					// checked, 0 when not.
					byte[] nVal = new byte[m_nServcieCnt];
					for (int i = 0; i < m_nServcieCnt; i++) {
						int nValue = arrInfo.get(i).isChecked ? 1 : 0;
						// Set inside the loop, so a count of zero leaves the flag unchanged.
						pMain.bIsRefreshList = true;
						nVal[i] = (byte) nValue;
					}

					pMain.m_msSettingMenuComm.setHideShowServiceList(nVal);
					if (pMain.m_Ret.bIsError)
						throw new Exception(pMain.m_Ret.strMsg);
				}
				catch (Exception e) {
					log.print("setHideShow() error : " + e);
					pMain.ShowNotiPage(e.getMessage(), true);
					e.printStackTrace();
				}
				finally {
					HideWaiting();
					pMain.ShowPopupBrowserPage(800);
				}
			}
		});
	}

	private void favoritesReorderCheck(int from, int to) {
		log.print("favoritesReorderCheck()");

		// Both station names joined with "&split" for notification 604. mFrom and mTo keep the
		// positions for the confirm handler.
		String strStationInfo = arrInfo.get(from).strValue + "&split" + arrInfo.get(to).strValue;
		mFrom = from;
		mTo = to;

		// The handler is set before the notification is shown, so its buttons reach this window.
		pMain.NotiHandler = m_NotiHandler;
		pMain.ShowNotiPage(604, strStationInfo);
	}

	// ///////////////////////////////////////////////////////////////////////////////
	// List scrolling
	// ///////////////////////////////////////////////////////////////////////////////
	public int firstVisibleItem;
	public int nDirect;

	public void osScroll(AbsListView view, int first_Item, int visibleItemCount, int totalItemCount) {
		if (totalItemCount == 0)
			return;

		// -1: 위로, 1: 아래로
		int nDirect = 0;
		if (firstVisibleItem > first_Item)
			nDirect = -1;
		else if (firstVisibleItem < first_Item)
			nDirect = 1;

		// Saved before the early returns so the next call compares against the newest position. An
		// unchanged position gives direction 0 and does nothing.
		this.firstVisibleItem = first_Item;
		if (nPageDetail == 800)
			m_iSettingTopViewPosition = first_Item;

		if (nDirect == 0)
			return;

		// Scroll position as a percentage of the list. Going down it uses the last visible row, so
		// first 80, visible 10, total 100 gives 90 and more rows load; at 60 of 100 it stops below
		// the 80 threshold.
		double ratio = ((double) (first_Item) * (double) (100) / (double) (totalItemCount) * (double) (1));
		if (nDirect == 1)
			ratio = ((double) (first_Item + visibleItemCount) * (double) (100) / (double) (totalItemCount) * (double) (1));
		nDirect2 = nDirect;
		log.print(String.format("%d / %d ratio = %.2f", first_Item, totalItemCount, ratio));

		// 위로 슬라이딩 시에는 더보기 없음.
		if (nDirect == -1)
			return;
		// 아래로 슬라이딩 시
		// 80% 이상 일때.
		if (nDirect == 1 && ratio < 80)
			return;

		// Only set when a load goes ahead. LoadMoreListItems reads this field, not the local of
		// the same name above.
		this.nDirect = nDirect;

		if ((mType == 1) || (mType == 2)) {
			return;
		}

		thTCPCmd = new Thread(new Runnable() {
			public void run() {
				try {
					LoadMoreListItems();
				}
				catch (Exception e) {
					log.print("onScroll() Error : " + e);
				}
				finally {
					HideWaiting();
				}
			}
		});
		thTCPCmd.start();
	}

	private void LoadMoreListItems() {
		log.print("LoadMoreListItems()---------------*");

		try {
			int nListGetCount = 100;

			// 위로 슬라이딩
			if (nDirect == -1) {
				ClassSNP2SettingsInfo info = GetFirstItem();
				// nNo is zero-based, so a start of 1 means the first loaded row is row 0 and
				// nothing lies above it.
				int nStartIndex = info.nNo + 1;
				if (nStartIndex == 1) {
					log.print("\u8b70\uace0\uc276 ??!!!!!!!!!");
					return;
				}

				bIsAddUI = false;
				nStartIndex -= 100;
				// Example: first nNo 50 gives 51 - 100, clamped to 0, and a count of 50.
				nStartIndex = (nStartIndex < 0) ? 0 : nStartIndex;

				if (info.nNo < 100)
					nListGetCount = info.nNo;

				log.print(String.format("nStartIndex = %d, nListGetCount = %d", nStartIndex, nListGetCount));
				searchAndUpdateUI(nStartIndex, nListGetCount, 4);
			}

			if (nDirect == 1) {
				ClassSNP2SettingsInfo info = GetLastItem();
				int nStartIndex = info.nNo + 1;
				// Example: total 250, last nNo 199 gives start 200. 249 - 200 is under 100, so the
				// count becomes 249 - 199 = 50.
				int nTotalNo = m_list.nListTotalCount - 1;

				if ((nTotalNo - nStartIndex) < 100)
					nListGetCount = (nTotalNo - info.nNo);

				if (nListGetCount < 0) {
					log.print("nListGetCount < 0");
					nListGetCount = 0;
				}
				log.print(String.format("nTotalNo = %d, nStartIndex = %d, nListGetCount = %d", nTotalNo, nStartIndex, nListGetCount));

				// Zero means the last row is already loaded, so nothing is requested.
				if (nListGetCount == 0) {
					log.print("\u8b70\uace0\uc276 ??!!!!!!!!!");
					return;
				}

				bIsAddUI = false;
				searchAndUpdateUI(nStartIndex, nListGetCount, 5);
			}
		}
		catch (Exception e) {
			log.print("LoadMoreListItems() error : " + e);
		}
	}

	private void searchAndUpdateUI(int nStartIndex, int nListGetCount, int nSelectType) throws Exception {
		// Rows are cleared so the UI step below converts only the page just fetched.
		m_list.rows.clear();
		m_list.nStartIndex = nStartIndex;
		m_list.nListGetCount = nListGetCount;
		m_list.nSelectType = nSelectType; // 4: 위에 붙힘, 5 : 다음 붙힘

		switch (nPageDetail) {
			case 104:
				pMain.m_msPandoraComm.GetListInfo(m_list);
				break;

			case 409:
				SNP2_STATUS_INFO_VTU auth = (SNP2_STATUS_INFO_VTU) pMain.g_trackInfo.statInfo.authDatas;
				m_list.strStationId = auth.strStationId;
				m_list.strStreamURL = auth.strStreamURL;
				m_list.strStationName = auth.strStationName;
				pMain.m_msVTunerComm.playVTunerOptions(m_list, null, (byte) 2);
				break;
		}

		if (pMain.m_Ret.bIsError) {
			pMain.ShowNotiTCPRevError();
			return;
		}

		pMain.SetUiRunnable(new Runnable() {
			@Override
			public void run() {
				ArrayList<ClassSNP2SettingsInfo> arrAddInfo = new ArrayList<ClassSNP2SettingsInfo>();
				for (int i = 0; i < m_list.rows.size(); i++) {
					SNP2_ITEM item = m_list.rows.get(i);
					ClassSNP2SettingsInfo info = new ClassSNP2SettingsInfo();

					info.nNo = item.nNo;
					info.strItemId = item.strItemId;
					info.strValue = item.strItemName;
					// VTuner rows use station fields for the id and the shown text, overriding the
					// generic item fields.
					if (nPageDetail == 409) {
						info.strItemId = item.strStationId;
						info.strValue = item.strStationName;
						info.strStationId = item.strStationId;
						info.strStationName = item.strStationName;
						info.strStreamStation = item.strStreamStation;
						info.strStreamURL = item.strStreamURL;
						info.strStreamMime = item.strStreamMime;
						info.strStreamQuality = item.strStreamQuality;
					}
					arrAddInfo.add(info);
				}

				// Type 5 appends after the current rows; type 4 inserts them above.
				if (nSelectType == 5)
					updateListItem(arrAddInfo, true);
				else
					updateListItem(arrAddInfo, false);
			}
		});
	}
	// ///////////////////////////////////////////////////////////////////////////////
	// SNP2WindowList Handler
	// ///////////////////////////////////////////////////////////////////////////////
	private void menuSettingNetwork(int nBtnNo) {
		log.print("menuSettingNetwork() btnNo = " + nBtnNo);
		pMain.closeNotif(0);

		// Button 2 cancels and clears the pending notification page.
		if (nBtnNo == 2) {
			pMain.nNotiPage = 0;
			return;
		}

		log.print("*--- pMain.nNotiPage = " + pMain.nNotiPage);
		switch (pMain.nNotiPage) {
			case 717:
				setNetworkProperties(0, 1, null);
				break;

			case 718:
				// Pages 718 to 721 copy the entered text into rows 0 to 3.
				arrInfo.get(0).strSubValue = m_list.strSearchKeyword;
				refreshView();
				break;
			case 719:
				arrInfo.get(1).strSubValue = m_list.strSearchKeyword;
				refreshView();
				break;

			case 720:
				arrInfo.get(2).strSubValue = m_list.strSearchKeyword;
				refreshView();
				break;

			case 721:
				arrInfo.get(3).strSubValue = m_list.strSearchKeyword;
				refreshView();
				break;

			default:
				// Sends the first four row values, so arrInfo must hold at least four rows.
				String[] strArgs = { "", "", "", "" };
				for (int i = 0; i < 4; i++)
					strArgs[i] = arrInfo.get(i).strSubValue;
				setNetworkProperties(1, 1, strArgs);
				break;
		}
		pMain.nNotiPage = 0;
	}

	private void menuPandoraOther(final int nBtnNo) throws Exception {
		log.print(String.format("menuPandoraOther(%d)", nBtnNo));
		try {
			// Ignored while a list refresh is pending, so a second delete cannot start before the
			// list is redrawn.
			if (pMain.bIsRefreshList) {
				log.print("menuPandoraOther() refreshing.");
				return;
			}

			log.print("menuPandoraOther() no refreshing.");
			switch (pMain.nNotiPage) {
				case 110:
					switch (nBtnNo) {
						case 1:
							final ClassSNP2SettingsInfo info = arrInfo.get(nSelectedPos);

							pMain.m_msPandoraComm.DeleteStation(info.strItemId);
							if (pMain.m_Ret.bIsError) {
								pMain.ShowNotiTCPRevError();
								return;
							}

							nChangeCnt++;
							pMain.bIsRefreshList = true;
							pMain.SetUiRunnable(new Runnable() {
								@Override
								public void run() {
									// nSelectedPos is read when this runs on the UI thread, not
									// when it is posted.
									deleteListItem(nSelectedPos);
								}
							});
							pMain.closeNotif(0);
							break;

						case 2:
							pMain.closeNotif(0);
							break;
					}
					break;
			}
		}
		catch (Exception e) {
			log.print("menuPandoraOther() error : " + e);
			throw e;
		}
		finally {
			log.print(String.format("menuPandoraOther(%d) - end", nBtnNo));
		}
	}


	// ///////////////////////////////////////////////////////////////////////////////
	// Favorites Operation
	// ///////////////////////////////////////////////////////////////////////////////

	private void menuFavoriteDelete(int nBtnNo) {

		if (pMain.nNotiPage == 602) {
			switch (nBtnNo) {
				case 1:
					pMain.closeNotif(0);
					deleteFavorite(seletecdPositon);
					break;

				case 2:
				// Buttons 2 and 3 only close the notification.
				case 3:
					pMain.closeNotif(0);
					break;
			}
		}
	}
}
