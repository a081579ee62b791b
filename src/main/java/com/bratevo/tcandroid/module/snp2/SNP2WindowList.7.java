package com.bratevo.tcandroid.module.snp2;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.AbsListView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.custom.dslv.DragSortListView;
import com.bratevo.tcandroid.module.snp2.data.ClassSNP2SettingsInfo;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_ITEM;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_ITEM_LIST;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_STATUS_INFO_VTU;

import java.util.ArrayList;

public class SNP2WindowList extends SNP2Base implements View.OnTouchListener,
		AbsListView.OnScrollListener, DragSortListView.DropListener, DragSortListView.KeyDownGrabberListener,
		View.OnClickListener {
	private int mFrom;
	private int mTo;
	public int mType = -1;
	public ArrayList<ClassSNP2SettingsInfo> arrInfo = new ArrayList<ClassSNP2SettingsInfo>();
	public SNP2_ITEM_LIST m_list = null;
	public Thread thTCPCmd = null;
	MyMusicSharedPCInfo pcinfo = new MyMusicSharedPCInfo();

	// Button 1: swap, 2: replace, 3: insert
	private void menuFavoriteReorder(final int nButtonNo) {
		// Button numbers are 1-based but reorderFavorite takes a 0-based index. Numbers above 3
		// skip the reorder, but the notification is still closed below.
		if (nButtonNo <= 3 && reorderFavorite(nButtonNo - 1)) {
			log.print("3412 menuFavoriteReorder from : " + mFrom + ", to : " + mTo);
			pMain.SetUiRunnable(new Runnable() {
				@Override
				public void run() {
					// The page is checked when the runnable runs, not when it is posted, so the
					// reorder is skipped if the page has changed by then. mFrom and mTo are also
					// read at that point.
					if (pMain.nNotiPage == 604) {
						switch (nButtonNo) {
						case 1:
							reorderSwap(mFrom, mTo);
							break;
						case 2:
							reorderReplace(mFrom, mTo);
							break;
						case 3:
							reorderInsert(mFrom, mTo);
							break;
						}
					}
				}
			});
		}
		// Runs on every path, including a rejected button or a failed reorderFavorite, so the menu
		// never stays open.
		pMain.closeNotif(0);
	}

	@Override
	public boolean isThreadAlive() {
		// A thread that was never started counts as not alive.
		if(thTCPCmd == null) return false;
		return thTCPCmd.isAlive();
	}

	private void setKeyboardMyMusicFolder(int nItem, String strSubValue) {
		log.print("setKeyboardMyMusicFolder()");

		log.print("*--- ubActivity.nPageDetail = " + nPageDetail);
		switch (nPageDetail) {
		case 809:
			switch (nItem) {
			case 1:
				arrInfo.get(0).strSubValue = strSubValue;
				pcinfo.strUserId = strSubValue;
				break;
			case 2:
				// The visible field is masked. The real password goes only to pcinfo, and the user
				// id field shows its value as typed.
				arrInfo.get(1).strSubValue = "**********";
				pcinfo.strUserPw = strSubValue;
				break;
			}
			break;
		case 811:
			switch (nItem) {
			case 0:
				arrInfo.get(0).strSubValue = strSubValue;
				break;
			case 1:
				arrInfo.get(1).strSubValue = strSubValue;
				break;
			case 2:
				// For this page the masked field is row 2, but the password is stored on row 0.
				arrInfo.get(2).strSubValue = "**********";
				arrInfo.get(0).strPassword = strSubValue;
				break;
			}
			break;
		}

		refreshView();
		log.print("setKeyboardMyMusicFolder() - end");
	}

	private void setKeyboardAccountInfo(boolean isFirst, String strSubValue) {
		if (isFirst)
			arrInfo.get(0).strSubValue = strSubValue;
		else if ((strSubValue != null) && (strSubValue.length() > 0)) {
			arrInfo.get(1).strSubValue = "**********";
			arrInfo.get(0).strPassword = strSubValue;
		}
		refreshView();
	}
	
	private void setKeyboardNetworkInfo(int nType, String strSearchKeyword) {
		// The keyword is stored even when nType matches no case. In that case no page is shown.
		m_list.strSearchKeyword = strSearchKeyword;
		switch (nType) {

		case 61:
			pMain.ShowNotiPage(718, strSearchKeyword);
			break;
		case 62:
			pMain.ShowNotiPage(719, strSearchKeyword);
			break;
		case 63:
			pMain.ShowNotiPage(720, strSearchKeyword);
			break;
		case 64:
			pMain.ShowNotiPage(721, strSearchKeyword);
			break;
		}
	}

	/*********************************************************************************
	 * 
	 * 
	 * @category Show List and Set UI
	 * 
	 *********************************************************************************/
	public void ShowListAndSetUI() {
		log.print("ShowListAndSetUI() nPageDetail " + nPageDetail);
		showList();
		setUI();
	}

	private void setUI() {
		log.print("setUI() ubActivity.nPageDetail = " + nPageDetail);
		switch (nPageDetail) {
		case 104:
			setData(20,
					R.drawable.icon_delete, "Delete Stations",
					false);
			break;
		case 409:
			setData(22, R.drawable.sysui_icon_similarstation,
					"Similar Stations", false);
			break;
		case 834:
			setData(10,
					R.drawable.snp2_art_deezer_sm, "Deezer Account Setup",
					false);
			break;
		case 701:
			setData(0, R.drawable.sysui_icon_favorite,
					"Favorites - Sorting Options", false);
			break;
		case 702:
			log.print("setUI() mType = "+mType);
			// mType 0 is sent as 1. Any other value, including the initial -1, is passed through
			// unchanged.
			setData((mType!=0?mType:1), R.drawable.sysui_icon_favorite,
					"Favorites - Delete", false);
			break;
		case 800:
			setData(10,
					R.drawable.icon_settings, "SNP-2 Settings",
					false);
			break;
		case 801:
			setData(10,
					R.drawable.sysui_icon_accountsetup, "Account Setup",
					false);
			break;
		case 802:
			setData(10,
					R.drawable.sysui_icon_pandora, "Pandora Account Setup",
					false);
			break;

		case 803:
			setData(10,
					R.drawable.sysui_icon_napster, "Napster Account Setup",
					false);
			break;
		case 804:
			setData(10,
					R.drawable.sysui_icon_siriusxm, "SiriusXM Account Setup",
					false);
			break;
		case 805:
			setData(22,
					R.drawable.sysui_icon_siriusxm, "Tune Start", false);
			break;
		case 806:
			setData(10,
					R.drawable.sysui_icon_mymusicmanager,
					"My Music Manager", false);
			break;
		case 807:
			setData(10,
					R.drawable.sysui_icon_sharedfoldermanager,
					"Shared Folder Manager", false);
			break;
		case 808:
			setData(10,
					R.drawable.sysui_icon_addsharedfolder,
					"Add Shared Folder", false);
			break;
		case 809:
			setData(10,
					R.drawable.sysui_icon_addsharedfolder,
					"Shared Username and Password", false);
			break;
		case 810:
			setData(22,
					R.drawable.sysui_icon_addsharedfolder,
					"Select Share Folder", false);
			break;
		case 811:
			setData(10,
					R.drawable.sysui_icon_addsharedfolder,
					"Manually Enter Shared Folder Location", false);
			break;
		case 813:
			setData(23,
					R.drawable.sysui_icon_automaticmediascan,
					"Automatic Media Scan Schedule", true);
			break;
		case 814:
			setData(10,
					R.drawable.sysui_icon_artistdisplay, "Artist Display", false);
			break;
		case 815:
			setData(22,
					R.drawable.sysui_icon_compilationsort,
					"Compilation Sort", false);
			break;
		case 816:
			setData(21,
					R.drawable.sysui_icon_hideshowservices,
					"Hide/Show Services", false);
			break;
		case 817:
			setData(10,
					R.drawable.sysui_icon_audiosetup, "Audio Setup", false);
			break;
		case 818:
			setData(22,
					R.drawable.sysui_icon_streamingoutput,
					"Streaming Output", false);
			break;
		case 819:
			setData(22,
					R.drawable.sysui_icon_audiofade, "Audio Fade", false);
			break;
		case 820:
			setData(22,
					R.drawable.sysui_icon_hdmi, "HDMI Audio Output", false);
			break;
		case 821:
			setData(22,
					R.drawable.sysui_icon_audiooutput,
					"S/PDIF or Analog Audio Output", false);
			break;
		case 822:
			setData(10,
					R.drawable.sysui_icon_videosetup, "Video Setup", false);
			break;
		case 823:
			setData(22,
					R.drawable.sysui_icon_setvideooutputresolution,
					"Set Video Output Resolution", false);
			break;
		case 824:
			setData(10,
					R.drawable.sysui_icon_dateandtime, "Date and Time", false);
			break;
		case 825:
			setData(23,
					R.drawable.sysui_icon_manualdateandtime,
					"Manually Set Date and Time", true);
			break;
		case 826:
			setData(10,
					R.drawable.sysui_icon_networksetupandproperties,
					"Network Setup and Properties", true);
			break;
		case 827:
			setData(10,
					R.drawable.sysui_icon_setsnp_2tostaticip,
					"Set SNP-2 to Static IP", true);
			break;
		case 828:
			setData(10,
					R.drawable.sysui_icon_screensaver, "Screen Saver", true);
			break;
		case 829:
			setData(22,
					R.drawable.sysui_icon_screensavertime,
					TCApp.isOrientationLandscape() ? 
							"When should the Screen Saver Start?"
							: "When should Screen Saver Start?",
					false);
			break;
		case 830:
			setData(22,
					R.drawable.sysui_icon_screensavercycling,
					TCApp.isOrientationLandscape() ? 
							"How Fast Should the Screen Saver Cycle?"
							: "Screen Saver Cycle Speed?",
					false);
			break;
		case 831:
			setData(22,
					R.drawable.sysui_icon_aboutsnp_2, "About SNP-2", false);
			break;
		}
	}

	private void showList() {
		setImageArrow(true);
		ShowWaiting();
		// Loading runs off the UI thread. Each setList method posts getData back to the UI thread
		// itself.
		pMain.setThreadRunnable(new Runnable() {
			@Override
			public void run() {
				try {
					// This case list must match the ids in setUI. An id that appears only in setUI
					// gets a header but no rows.
					switch (nPageDetail) {
					case 104:
						setListPandoraTop();
						break;
					case 409:
						setListSimilarStation();
						break;
					case 701:
						setListFavoritesSorting();
						break;
					case 702:
						setListFavoritesListInfo();
						break;
					case 834:
					case 800:
					case 801:
					case 802:
					case 803:
					case 804:
					case 805:
					case 806:
					case 807:
					case 808:
					case 809:
					case 810:
					case 811:
					case 813:
					case 814:
					case 815:
					case 816:
					case 817:
					case 818:
					case 819:
					case 820:
					case 821:
					case 822:
					case 823:
					case 824:
					case 825:
					case 826:
					case 827:
					case 828:
					case 829:
					case 830:
					case 831:
						setListSettingListInfo();
						break;
					}
				} catch (Exception e) {
					log.print("showList() Error : " + e);
					pMain.ShowNotiPage(e.getMessage(), true);
				} finally {
					// Runs after a normal load, an early return on a TCP error, an exception, or a
					// page id with no case, so the waiting indicator is always hidden.
					HideWaiting();
				}
			}
		});
	}

	private void setListPandoraTop() throws Exception {
		log.print("setListPandoraTop()");
		
		try {
			// When the configuration has changed, the previous arrInfo is kept and only redrawn,
			// with no new request.
			if (!isConfigurationChanged) {
				// A new list is assigned rather than the old one being cleared, and getData reads
				// arrInfo later on the UI thread.
				arrInfo = new ArrayList<ClassSNP2SettingsInfo>();
				m_list.rows.clear();
				// Loading starts at index 1, with the sort type copied from the main list.
				m_list.nStartIndex = 1;
				m_list.btSortType = pMain.pList.btSortType;

				pMain.m_msPandoraComm.GetListInfo(m_list);

				// On error the list is not redrawn, because getData is never posted, and the flag
				// is reset so the next call reloads.
				if (pMain.m_Ret.bIsError) {
					pMain.ShowNotiTCPRevError();
					isConfigurationChanged = false;
					return;
				}

				SNP2_ITEM item = null;
				ClassSNP2SettingsInfo info = null;
				for (int i = 0; i < m_list.rows.size(); i++) {
					item = m_list.rows.get(i);
					info = new ClassSNP2SettingsInfo();
					info.nNo = item.nNo;
					info.strItemId = item.strItemId;
					info.strValue = item.strItemName;
					arrInfo.add(info);
				}
			}

			pMain.SetUiRunnable(new Runnable() {
				@Override
				public void run() {
					getData();
				}
			});
		} catch (Exception e) {
			log.print("Error : " + e);
			throw e;
		} finally {
			log.print("setListPandoraTop() - end");
		}
	}

	private void setListSimilarStation() throws Exception {
		log.print("setListSimilarStation()");
		
		try {
			if (!isConfigurationChanged) {
				arrInfo = new ArrayList<ClassSNP2SettingsInfo>();
				m_list.rows.clear();
				// This cast throws if the current track's authDatas is another type. showList
				// catches it and shows the message.
				SNP2_STATUS_INFO_VTU authDatas = (SNP2_STATUS_INFO_VTU) pMain.g_trackInfo.statInfo.authDatas;
				m_list.strStationId = authDatas.strStationId;
				m_list.strStreamURL = authDatas.strStreamURL;
				m_list.strStationName = authDatas.strStationName;
				pMain.m_msVTunerComm.playVTunerOptions(m_list,
						null,
						(byte) 2);

				if (pMain.m_Ret.bIsError) {
					pMain.ShowNotiTCPRevError();
					isConfigurationChanged = false;
					return;
				}

				SNP2_ITEM item = null;
				ClassSNP2SettingsInfo info = null;
				for (int i = 0; i < m_list.rows.size(); i++) {
					item = m_list.rows.get(i);
					info = new ClassSNP2SettingsInfo();
					info.nNo = item.nNo;
					info.strItemId = item.strStationId;
					info.strValue = item.strStationName;
					info.strTitleLocation = item.strTitleLocation;
					info.strStationId = item.strStationId;
					info.strStationName = item.strStationName;
					info.strStreamStation = item.strStreamStation;
					info.strStreamURL = item.strStreamURL;
					info.strStreamMime = item.strStreamMime;
					info.strStreamQuality = item.strStreamQuality;
					arrInfo.add(info);
				}
			}

			pMain.SetUiRunnable(new Runnable() {
				@Override
				public void run() {
					getData();
				}
			});
		} catch (Exception e) {
			log.print(" Error : " + e);
			throw e;
		} finally {
			log.print("setListSimilarStation() - end");
		}
	}

	private void setListFavoritesSorting() throws Exception {
		log.print("setListFavoritesSorting()");
		
		try {
			if (!isConfigurationChanged) {
				arrInfo = new ArrayList<ClassSNP2SettingsInfo>();
				m_list.rows.clear();

				pMain.m_msFavoriteComm.getFavoritesOptionsSortingList(m_list);

				if (pMain.m_Ret.bIsError) {
					pMain.ShowNotiTCPRevError();
					isConfigurationChanged = false;
					return;
				}

				// Rows appear in the order of these calls, not in id order. Reordering the calls
				// reorders the menu.
				addRowListSNP2FavoriteSort(m_list, 113);
				addRowListSNP2FavoriteSort(m_list, 114);
				addRowListSNP2FavoriteSort(m_list, 115);
				addRowListSNP2FavoriteSort(m_list, 5);
				addRowListSNP2FavoriteSort(m_list, 4);
				addRowListSNP2FavoriteSort(m_list, 2);
				addRowListSNP2FavoriteSort(m_list, 3);
				addRowListSNP2FavoriteSort(m_list, 1);
				addRowListSNP2FavoriteSort(m_list, 6);
			}
			pMain.SetUiRunnable(new Runnable() {
				@Override
				public void run() {
					getData();
				}
			});
		} catch (Exception e) {
			log.print("Error : " + e);
			e.printStackTrace();
			throw e;
		} finally {
			log.print("setListFavoritesSorting() - end");
		}
	}

	private void setListFavoritesListInfo() throws Exception {
		log.print("setListFavoTop()");
		try {
			if (!isConfigurationChanged) {
				arrInfo = new ArrayList<ClassSNP2SettingsInfo>();
				m_list.rows.clear();

				pMain.m_msFavoriteComm.getFavoriteListInfo(m_list, false, 0);

				if (pMain.m_Ret.bIsError) {
					pMain.ShowNotiTCPRevError();
					isConfigurationChanged = false;
					return;
				}

				SNP2_ITEM item = null;
				ClassSNP2SettingsInfo info = null;
				for (int i = 0; i < m_list.rows.size(); i++) {
					item = m_list.rows.get(i);
					info = new ClassSNP2SettingsInfo();
					info.nNo = item.nNo;
					info.strItemId = item.strItemId;
					// An empty name gets a placeholder. A null name would throw here and abort the
					// whole load.
					if (item.strItemName.length() == 0) {
						info.strValue = "No Favorite Stored";
					} else {
						info.strValue = item.strItemName;
					}
					// Icon by service type
					switch (item.btServiceType) {
					case 1:
						info.imgData = BitmapFactory.decodeResource(
								getResources(), R.drawable.list_icon_mymusic);
						break;
					case 2:
						info.imgData = BitmapFactory.decodeResource(
								getResources(), R.drawable.list_icon_pandora);
						break;
					case 3:
						info.imgData = BitmapFactory.decodeResource(
								getResources(), R.drawable.list_icon_napster);
						break;
					case 4:
						info.imgData = BitmapFactory.decodeResource(
								getResources(), R.drawable.list_icon_siriusxm);
						break;
					case 5:
						info.imgData = BitmapFactory.decodeResource(
								getResources(), R.drawable.list_icon_vtuner);
						break;
					case 6:
						info.imgData = BitmapFactory
								.decodeResource(getResources(), R.drawable.list_icon_windowsmedia);
						break;
					case 7:
						info.imgData = BitmapFactory.decodeResource(
								getResources(), R.drawable.list_icon_deezer);
						break;
					// Unknown service types share the icon of type 1.
					default:
						info.imgData = BitmapFactory.decodeResource(
								getResources(), R.drawable.list_icon_mymusic);
						break;
					}
					arrInfo.add(info);
				}
			}

			pMain.SetUiRunnable(new Runnable() {
				@Override
				public void run() {
					getData();
				}
			});
		} catch (Exception e) {
			log.print(" Error : " + e);
			e.printStackTrace();
			throw e;
		} finally {
			log.print("setListFavoTop() - end");
		}
	}


}
