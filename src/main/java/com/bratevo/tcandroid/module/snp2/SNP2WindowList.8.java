package com.bratevo.tcandroid.module.snp2;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.AbsListView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.custom.dslv.DragSortListView;
import com.bratevo.tcandroid.module.snp2.data.ClassSNP2SettingsInfo;
import com.bratevo.tcandroid.module.snp2.logic.SNP2StaticData;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_ITEM;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_ITEM_LIST;

import java.util.ArrayList;
import java.util.Hashtable;

public class SNP2WindowList extends SNP2Base implements View.OnTouchListener, AbsListView.OnScrollListener, DragSortListView.DropListener, DragSortListView.KeyDownGrabberListener, View.OnClickListener
{
	public ArrayList<ClassSNP2SettingsInfo> arrInfo = new ArrayList<ClassSNP2SettingsInfo>();
	public SNP2_ITEM_LIST m_list = null; 
	
	private byte m_btVideoOutput = -1;
	private int m_iScreenTime = -1;
	private int m_iScreenCycling = -1;
	private int m_iSettingTopViewPosition = 0;
	/**
	 * Returns false for both null and the empty string.
	 */
	private boolean chkNotNull(String str) {
		if ( str == null ) return false;
		if ( str.length() == 0 ) return false;
		return true;
	}
	
	int m_nServcieCnt = 0;
	MyMusicSharedPCInfo pcinfo = new MyMusicSharedPCInfo();
	private boolean bIsSearchSharedComputer = true;
	boolean bIsCmdThreadStop = false;

	/**
	 * Rebuilds arrInfo for the page chosen by nPageDetail and then posts a UI refresh. After a
	 * configuration change the fetch is skipped, and the existing arrInfo and m_list are shown
	 * again. Any index past the end of the returned rows throws. The catch below logs that
	 * exception and rethrows it.
	 */
	private void setListSettingListInfo() throws Exception {
		log.print("setListSettingListInfo() ubActivity.nPageDetail = " + nPageDetail);
		try {
			
			if(isConfigurationChanged == false){
				// Rows are cleared first, so each fetch starts empty.
				m_list.rows.clear();

				log.print("setListSettingListInfo() m_list.rows = " + m_list.rows.size());

				switch (nPageDetail) {
					case 800:{
						arrInfo = SNP2StaticData.getArrSNP2SettingTop(mApp);
					}break;
					case 801:{
						
						pMain.m_msSettingMenuComm.getSettingAccountSetupList(m_list);
						// On error this notifies, leaves the page, and returns before the UI
						// refresh is posted. Page 802 does the same but does not call goBack().
						if(pMain.m_Ret.bIsError){
							pMain.ShowNotiTCPRevError();
							goBack();
							isConfigurationChanged = false;
							return;
						}
						// arrInfo is sized from the row count, so index i is valid for every row
						// below.
						arrInfo = SNP2StaticData.getArrSNP2SettingAccountTop(mApp, m_list.rows.size());
						
						for(int i = 0; i < m_list.rows.size(); i++) {
							if(chkNotNull(m_list.rows.get(i).strParentItemName)) {
								arrInfo.get(i).strSubValue = "Username: " + m_list.rows.get(i).strParentItemName;
							}
						}
					}break;			
					case 802:{
						arrInfo = SNP2StaticData.getArrSNP2SettingAccountPandora(mApp); 
						
						pMain.m_msSettingMenuComm.getSettingAccountSetupList(m_list);
						if(pMain.m_Ret.bIsError){
							pMain.ShowNotiTCPRevError();
							isConfigurationChanged = false;
							return;
						}
						
						// This page reads its account from row 0. Page 803 uses row 1, page 834
						// uses row 3, and page 804 searches by btServiceType. The password is
						// shown as fixed asterisks, and the real value is kept in strPassword.
						if(m_list.rows.get(0).strParentItemName != null && m_list.rows.get(0).strParentItemName.length() > 0)
						{
							arrInfo.get(0).strSubValue = m_list.rows.get(0).strParentItemName;
							arrInfo.get(1).strSubValue = "**********";
							arrInfo.get(0).strPassword = m_list.rows.get(0).strItemName;
						}
					}break;
					case 803:{
						arrInfo = SNP2StaticData.getArrSNP2SettingAccountRhapsody(mApp); 
						
						pMain.m_msSettingMenuComm.getSettingAccountSetupList(m_list);
						if(pMain.m_Ret.bIsError){
							pMain.ShowNotiTCPRevError();
							goBack();
							isConfigurationChanged = false;
							return;
						}
						if(m_list.rows.get(1).strParentItemName != null && m_list.rows.get(1).strParentItemName.length() > 0)
						{
							arrInfo.get(0).strSubValue = m_list.rows.get(1).strParentItemName;
							arrInfo.get(1).strSubValue = "**********";
							arrInfo.get(0).strPassword = m_list.rows.get(1).strItemName;
						}
					}break;
					case 804:{
						arrInfo = SNP2StaticData.getArrSNP2SettingAccountSiriusXM(mApp); 
						pMain.m_msSettingMenuComm.getSettingAccountSetupList(m_list);
						if(pMain.m_Ret.bIsError){
							pMain.ShowNotiTCPRevError();
							goBack();
							isConfigurationChanged = false;
							return;
						}
						
				
						//Sirius//
						SNP2_ITEM m_sirius = null;
						for(int i=0; i<m_list.rows.size(); i++) {
							if(m_list.rows.get(i).btServiceType == 2) {
								m_sirius = m_list.rows.get(i); 
							break;
							}
						}
						// With no row of btServiceType 2, this leaves the switch with the static
						// items unchanged, and the UI refresh still runs.
						if(m_sirius == null) break;
						
						
						if(m_sirius.strParentItemName != null && m_sirius.strParentItemName.length() > 0)
						{
							arrInfo.get(0).strSubValue = m_sirius.strParentItemName;
							arrInfo.get(1).strSubValue = "**********";
							arrInfo.get(0).strPassword = m_sirius.strItemName;
						}
						
						// Item 4 is shown only when the service row is enabled, and it takes the
						// disabled icon otherwise.
						arrInfo.get(4).bShow = m_sirius.bEnable;
						if(!m_sirius.bEnable)
						{
							arrInfo.get(4).imgData = BitmapFactory.decodeResource(getResources(), R.drawable.list_icon_refresh_disabled, TCCore.GetBitmapOption());
						}
						
					}break;
					case 805:{
						arrInfo = SNP2StaticData.getArrSNP2SettingAccountSiriusXMTune(mApp); 
					}break;
					case 806:{	
						ThreadthCmdStop();
						arrInfo = SNP2StaticData.getArrSNP2MyMusicManager(mApp);
						pMain.m_msSettingMenuComm.getMyMusicManagerList(m_list);
						if(pMain.m_Ret.bIsError){
							pMain.ShowNotiTCPRevError();
							isConfigurationChanged = false;
							return;
						}
						arrInfo.get(2).strSubValue = m_list.rows.get(0).strData;
						arrInfo.get(3).strSubValue = m_list.rows.get(1).strData;
						arrInfo.get(4).strSubValue = m_list.rows.get(2).strData;  	
					}break;
					case 807:{
						arrInfo = SNP2StaticData.getArrSNP2SharedFolderManagerList(mApp);
						pMain.m_msSettingMenuComm.getSharedFolderManagerList(m_list, 0);
						if(pMain.m_Ret.bIsError){
							pMain.ShowNotiTCPRevError();
							isConfigurationChanged = false;
							return;
						}
						
						for(int i=0; i<m_list.rows.size(); i++){
							ClassSNP2SettingsInfo obj = new ClassSNP2SettingsInfo();
							obj.strItemId = m_list.rows.get(i).strItemId;
							obj.strValue = m_list.rows.get(i).strItemName;
							obj.strSubValue = m_list.rows.get(i).strData;
							// strEtc2 and strEtc1 are joined with "&split" so they can be split
							// apart later.
							obj.strData = m_list.rows.get(i).strEtc2 + "&split" + m_list.rows.get(i).strEtc1;
							obj.imgData = setSharedFolderManagerImage(0);
							arrInfo.add(obj);
						}
						
						// The flag is cleared before updateSharedFolderList() starts for this
						// page.
						bIsCmdThreadStop = false;
						updateSharedFolderList();
					}break;
					
					case 808:{

						// The progress notice appears only when searching for computers. nCompo is
						// 0 while searching and 1 otherwise.
						if(bIsSearchSharedComputer == true)
						{
							pMain.nNotiPage = 731;
							Hashtable<String, Object> hContent = new Hashtable<String, Object>();
							hContent.put("nTimeOut", -1);
							hContent.put("notiType", 0);
							hContent.put("title", "Notification:");
							hContent.put("is_progress_stop", true);
							hContent.put("content", "Searching network for shared media folders.\nPlease wait.");
							pMain.ShowNotiPage(hContent);
						}
						
						m_list.clear();
						m_list.btListType = 0;
						int nCompo = bIsSearchSharedComputer==false ? 1 : 0;
						pMain.m_msSettingMenuComm.getAddSharedFolderList(m_list, (byte)nCompo);
						
						// nNotiPage is reset as soon as the request returns, on success or error.
						pMain.nNotiPage = 0;
	
						if(pMain.m_Ret.bIsError){
							pMain.ShowNotiTCPRevError();
							pMain.closeNotif(0);
							isConfigurationChanged = false;
							return;
						}

						log.print("setListSettingListInfo() m_list.rows.size() = " + m_list.rows.size());
						
						// An empty result replaces the progress notice with a not-found notice.
						// Otherwise the notice is just closed.
						if( m_list.rows.size() == 0 )
						{
							showSearchSharedFolderNotFound();
						}						
						else
						{
							pMain.closeNotif(0);
						}
						
						for(int i=0; i<m_list.rows.size(); i++){
							
							SNP2_ITEM data = m_list.rows.get(i);
							ClassSNP2SettingsInfo obj = new ClassSNP2SettingsInfo();
							obj.nNo = data.nNo;
							obj.strItemId = data.strItemId;
							obj.strValue = data.strItemName;
							obj.strData = data.strData;
							arrInfo.add(obj);
						}
						
						// The manual entry item always comes last. Its nNo equals the fetched row
						// count, so with 3 rows it gets 3.
						ClassSNP2SettingsInfo obj = new ClassSNP2SettingsInfo();
						obj.nNo = m_list.rows.size();
						obj.strValue = "Manually Enter Shared Folder Location";
						obj.strSubValue = "Enter in the location of a shared folder or location";
						arrInfo.add(obj);
					}break;
					case 809:{
						arrInfo = SNP2StaticData.getArrSNP2SharedUsernamePassword(mApp); 
					}break;
					case 810:{
						m_list.clear();
						
						m_list.strGetItemId = pcinfo.strPCId;
						m_list.strGetItemName = pcinfo.strPCIp;
						m_list.strPCUserName = pcinfo.strUserId;
						m_list.strPCPassword = pcinfo.strUserPw;
						m_list.btListType = 1;
						
						pMain.m_msSettingMenuComm.getAddSharedFolderList(m_list, (byte)0);
						pMain.closeNotif(0);
												
						// On error the server message is shown and no rows are added. There is no
						// return here, so the UI refresh still runs.
						if(pMain.m_Ret.bIsError){
							pMain.ShowNotiPage(pMain.m_Ret.strMsg, true);
							pMain.nNotiPage = 734;
						}
						else
						{
							for(int i=0; i<m_list.rows.size(); i++){
								
								SNP2_ITEM data = m_list.rows.get(i);
								ClassSNP2SettingsInfo obj = new ClassSNP2SettingsInfo();
								obj.nNo = data.nNo;
								obj.strItemId = data.strItemId;
								obj.strValue = data.strItemName;
								obj.strData = data.strData;
								arrInfo.add(obj);
							}
						}
					}break;
					case 811:{
						arrInfo = SNP2StaticData.getArrSNP2SharedFolderLocation(mApp); 
					}break;
					case 813: {
						setImageArrow(false);
						arrInfo = SNP2StaticData.getArrSNP2SAutomaticScheudle(mApp); 
						
						pMain.m_msSettingMenuComm.getMyMusicManagerList(m_list);
						// Here an error is only reported. The static items are still shown.
						if(pMain.m_Ret.bIsError){
							pMain.ShowNotiTCPRevError();
						}
					}break;
					
					case 814:{
						arrInfo = SNP2StaticData.getArrSNP2SettingArtistDisplay(mApp); 
					}break;
					
					case 815:{
						arrInfo = SNP2StaticData.getArrSNP2SettingCompilationSort(mApp); 
					}break;
					
					case 816:{
						arrInfo = SNP2StaticData.getArrSNP2HideShowList(mApp); 
						
						pMain.m_msSettingMenuComm.getHideShowServiceList(m_list);
						if(pMain.m_Ret.bIsError){
							pMain.ShowNotiTCPRevError();
							isConfigurationChanged = false;
							return;
						}
						
						m_nServcieCnt = m_list.rows.size();
						addRowListSNP2ShowHide(m_list);
						
					}break;
					
					case 817:{
						arrInfo = SNP2StaticData.getArrSNP2AudioSetup(mApp); 
						
						pMain.m_msSettingMenuComm.getAudioSetupList(m_list);
						if(pMain.m_Ret.bIsError){
							pMain.ShowNotiTCPRevError();
							isConfigurationChanged = false;
							return;
						}
						
						
						// This page needs at least four rows. Items 0 to 2 append the value to
						// their static prefix. Item 3 is replaced outright: a value containing
						// "Off" shows the S/PDIF text, anything else shows the other text.
						for(int i = 0; i < 4; i++) {
							if(i==3){
								arrInfo.get(i).strSubValue =  m_list.rows.get(i).strData.contains("Off")? ("S/PDIF " + "Audio " + "Output " + "On") : 			(("Ananalog") + " " + "Audio " + "Output " + "On");
							}else{
								arrInfo.get(i).strSubValue += m_list.rows.get(i).strData;
							}
							arrInfo.get(i).bShow = m_list.rows.get(i).bEnable;
							
							// Disabled items get the disabled icon that matches their position.
							if(!arrInfo.get(i).bShow && i ==0) {
								arrInfo.get(i).imgData = BitmapFactory.decodeResource(getResources(), R.drawable.list_icon_streamingoutput_disabled, TCCore.GetBitmapOption());
							}
							if(!arrInfo.get(i).bShow && i ==1) {
								arrInfo.get(i).imgData = BitmapFactory.decodeResource(getResources(), R.drawable.list_icon_audiofade_disabled, TCCore.GetBitmapOption());
							}
							
							if(!arrInfo.get(i).bShow && i ==2) {
								arrInfo.get(i).imgData = BitmapFactory.decodeResource(getResources(), R.drawable.list_icon_hdmi_disabled, TCCore.GetBitmapOption());
							}
							
							if(!arrInfo.get(i).bShow && i ==3) {
								arrInfo.get(i).imgData = BitmapFactory.decodeResource(getResources(), R.drawable.list_icon_audiooutput_disabled, TCCore.GetBitmapOption());
							}
						}
					}
					break;
					
					case 818:{
						arrInfo = SNP2StaticData.getArrSNP2AudioStreaming(mApp); 
					}break;
					
					case 819:{
						arrInfo = SNP2StaticData.getArrSNP2AudioFade(mApp); 
					}break;
					
					case 820: {
						arrInfo = SNP2StaticData.getArrSNP2AudioHDMI(mApp); 
					}break;
					
					case 821:{
						arrInfo = SNP2StaticData.getArrSNP2AudioOther(mApp); 
					}break;
					
					
					case 822:{
						arrInfo = SNP2StaticData.getArrSNP2VideoSetup(mApp); 
						
						pMain.m_msSettingMenuComm.getVideoSetupList(m_list);
						if(pMain.m_Ret.bIsError){
							pMain.ShowNotiTCPRevError();
							
						}else{
							arrInfo.get(0).strSubValue = m_list.rows.get(0).strData;
							// nNo is narrowed to a byte, so only its low 8 bits are kept.
							m_btVideoOutput = (byte)m_list.rows.get(0).nNo;
						}
					}break;
					case 823:{
						arrInfo = SNP2StaticData.getArrSNP2VideoOutputResolution(mApp); 
					}break;
					
					case 824:{
						arrInfo = SNP2StaticData.getArrSNP2DateAndTime(mApp); 
					}break;
					
					case 825:{
						setImageArrow(false);
						arrInfo = SNP2StaticData.getArrSNP2ManualySetDateAndTime(mApp); 
						
						pMain.m_msSettingMenuComm.getDateAndTime(m_list);
						if(pMain.m_Ret.bIsError){
							pMain.ShowNotiTCPRevError();
						}
					}break;
					
					case 826:{
						arrInfo = SNP2StaticData.getArrSNP2NetworkSetup(mApp); 
						
						pMain.m_msSettingMenuComm.getNetworkSetupandPropertiesList(m_list);
						if(pMain.m_Ret.bIsError){
							pMain.ShowNotiTCPRevError();
							isConfigurationChanged = false;
							return;
						}
						
						// The first two rows' values are appended to the static prefixes.
						for(int i = 0; i < 2; i++) {
							arrInfo.get(i).strSubValue += m_list.rows.get(i).strData;
						}
					}break;
					
					case 827:{
						arrInfo = SNP2StaticData.getArrSNP2NetworkStaticIP(mApp); 
						
						pMain.m_msSettingMenuComm.getNetworkSetupandPropertiesList(m_list);
						if(pMain.m_Ret.bIsError){
							pMain.ShowNotiTCPRevError();
							isConfigurationChanged = false;
							return;
						}
						
						// Row 2 holds four fields joined by "&split", the same separator used when
						// building strData on page 807. For example, "a&splitb&splitc&splitd"
						// fills items 0 to 3. Fewer than four parts throws.
						String strStatic[] = m_list.rows.get(2).strData.split("&split");
						for(int i = 0; i < 4; i++) {
							arrInfo.get(i).strSubValue = strStatic[i];
						}
						
					}break;
					
					case 828:{
						
						// The screen saver values are fetched only once, while both are still -1.
						// Later visits reuse the cached numbers.
						if(m_iScreenTime == -1 && m_iScreenCycling == -1){ 
							getScreenSaverInfo();
							m_iScreenTime	  = m_list.rows.get(0).nNo;
							m_iScreenCycling = m_list.rows.get(1).nNo;
						}
						arrInfo = SNP2StaticData.getArrSNP2ScreenSaver(mApp); 
					}break;
					
					case 829:{
						arrInfo = SNP2StaticData.getArrSNP2ScreenSaverTime(mApp); 
					}break;
					
					case 830:{
						arrInfo = SNP2StaticData.getArrSNP2ScreenSaverCycling(mApp); 
					}break;
					
					case 831:{
						arrInfo = SNP2StaticData.getArrSNP2About(mApp); 
						
						pMain.m_msSettingMenuComm.getAboutList(m_list);
						if(pMain.m_Ret.bIsError){
							pMain.ShowNotiTCPRevError();
						}
					}break;
					
					case 834:{
						arrInfo = SNP2StaticData.getArrSNP2SettingAccountDeezer(mApp); 
						pMain.m_msSettingMenuComm.getSettingAccountSetupList(m_list);
						if(pMain.m_Ret.bIsError){
							pMain.ShowNotiTCPRevError();
							goBack();
							return;
						}
						
						if(m_list.rows.get(3).strParentItemName != null && m_list.rows.get(3).strParentItemName.length() > 0)
						{
							arrInfo.get(0).strSubValue = m_list.rows.get(3).strParentItemName;
							arrInfo.get(1).strSubValue = "**********";
							arrInfo.get(0).strPassword = m_list.rows.get(3).strItemName;
						}
					}break;
				}
			}
			
			// This runs whether or not rows were fetched. The early returns above exit before this
			// point, so a failed fetch leaves the list undrawn.
			pMain.SetUiRunnable(new Runnable() {
				public void run() {
					if(isConfigurationChanged){
						switch (nPageDetail) {
							case 800:
							break;
							case 813:
								// On a configuration change, the time and date being edited are
								// read back from the views before showData() rebuilds them. The
								// second switch then restores them.
								m_list.nTemp = getTime();
							break;
							case 825:
								m_list.rows.get(0).dateNtime = getDateNTime();
							break;
						}
					}
					showData();
					switch (nPageDetail) {
						case 800:
							// Restores the saved scroll position of the settings top page after
							// the list is redrawn.
							setListPosition(m_iSettingTopViewPosition);
						break;

						case 813:
							setTime(m_list.nTemp);
						break;	
	
						case 825:
							setDateNTime(m_list.rows.get(0).dateNtime);
						break;
					
						default:
						break;
					}
				}
			});
			
		} catch (Exception e) {			// include NullPointException
			e.printStackTrace();
			throw e;
		} finally{
			log.print("setListSettingListInfo() - end");	
		}
	}
}
