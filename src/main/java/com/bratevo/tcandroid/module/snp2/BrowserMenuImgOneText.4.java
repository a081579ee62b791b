package com.bratevo.tcandroid.module.snp2;

import android.widget.AbsListView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.custom.CustomReorderListView;
import com.bratevo.tcandroid.module.snp2.data.ClassSNP2BrowserInfo;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_ITEM;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_ITEM_LIST;
import java.util.ArrayList;
import java.util.Hashtable;

	public class BrowserMenuImgOneText extends BrowserMenuBase implements AbsListView.OnScrollListener, CustomReorderListView.DropListener, CustomReorderListView.KeyDownGrabberListener{
		int m_nStartPos = 0; 
		
	    public void showList(){
			log.print("showList() nPageDetail : " + nPageDetail);
	    	
	    	// The list is built on a background thread kept in pMain.thTCPCmd, so this method
	    	// returns before any rows exist.
	    	ShowWaiting(500);
	    	
			pMain.thTCPCmd = new Thread(new Runnable(){
				@Override
				public void run() {
					try {
						mbIsShowIndexBar = false;
						switch(nPageDetail)
						{
						case 50: //SNP2  Top menu
							pMain.SetListFromBrowserlist();
							setListSNP2Top();
							
							// The login-failed flag is cleared once the message is shown, so it
							// appears only once per failure.
							if(pMain.bIsLoginFailed == true){
								showMessageLoginFailed();
								pMain.bIsLoginFailed = false;
							}
							
							break;
						case 100: //Pandora Top
							SetOptionBar(110, true);
							setListPandoraTop();
							break;
						case 101://Pandora Create new station
							SetOptionBar(102, false);
							setListPandoraCreateNewStation();
							break;
						// Same list as 101, but the request type is set to 4 before the fetch.
						case 103:
							SetOptionBar(102, false);
							pMain.pList.btCreateNewStationListType = 4;
							setListPandoraCreateNewStation();
							break;
						case 200: //Rhapsody Top
							pMain.SetListFromBrowserlist();
							setListRhapsody();
							break;
						case 202:
						case 205:
						case 213:
						case 215:
						case 217:
						case 218:
							setListRhapsody();
							break;
						case 300: //MyMusic list
							pMain.SetListFromBrowserlist();
							setListMyMusic();
							break;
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
							setListMyMusic();
							break;
						case 400: //vTuner Top
							pMain.SetListFromBrowserlist();
							setListvTuner();
							break;
						case 401:
						case 402:
							setListvTuner();
							break;
						case 405:
							setListvTuner();
							break;
						case 500: //SiriusXM Top
							setListSiriusXM();
							break;
						case 502:
							setListSiriusXM();
							break;
						case 900: //Deezer Top
							pMain.SetListFromBrowserlist();
							setListDeezer();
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
							setListDeezer();
							
							// The extra notice is shown only when the signed-in user's list for
							// 933 comes back empty.
							if(!pMain.pList.bIsAnotherUser && pMain.pList.nListTotalCount == 0 && pMain.pList.nPageDetail == 933){
								pMain.ShowDeezerNotiPage(914);
							}
							
							break;
						default:break;
						}

					} catch (Exception e) {
						log.print("showList() Error : " + e);
						try {
							
							// "0001" means the error notice was already shown before the throw, so
							// a second one is not stacked on it.
							if(!e.getMessage().equals("0001")){
								Hashtable<String, Object> notiSets = new Hashtable<String, Object>();
								notiSets.put("nTimeOut", 3000);
								notiSets.put("notiType", 11);
								notiSets.put("title", "Error");
								notiSets.put("content", e.getMessage());
								pMain.ShowNotiPage(notiSets);
							}
							
							// Waits out the 3000 ms notice before going back a page.
							Thread.sleep(3000);
							GoBack();
							
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					} finally{
						pMain.SetUiRunnable(new Runnable(){
							@Override
							public void run() {
								SetTopTitle();
							}
						});
						HideWaiting();
						pMain.bIsRefreshList = false;
					}
				}
			});
			pMain.thTCPCmd.start();
	    }
	    
	    private void setListSNP2Top() throws Exception
	    {		
	    	log.print("setListSNP2Top()");
			try 
			{
				// After a configuration change the existing arr is shown again without a new
				// request.
				if(!isConfigurationChanged){
					arr = new ArrayList<ClassSNP2BrowserInfo>();
					
					SNP2_ITEM_LIST pTopList = new SNP2_ITEM_LIST();
					pMain.m_msTCPComm.GetSNP2TopListInfo(pTopList);
					// On a receive error the method returns without throwing, so showList does not
					// go back; finally still sets the option bar.
					if(pMain.m_Ret.bIsError){
						pMain.ShowNotiTCPRevError();
						return;
					}
					
					// Rows appear in this fixed order, not in the device's order, and 7 comes
					// before 6. A number the device did not send adds no row.
					addRowListSNP2Top(pTopList, 0);
					addRowListSNP2Top(pTopList, 1);
					addRowListSNP2Top(pTopList, 2);
					addRowListSNP2Top(pTopList, 3);
					addRowListSNP2Top(pTopList, 4);
					addRowListSNP2Top(pTopList, 5);
					addRowListSNP2Top(pTopList, 7);
					addRowListSNP2Top(pTopList, 6);
					
					//Settings
					addRowListSNP2Top(pTopList, 9);
				}

				pMain.SetUiRunnable(new Runnable(){
					 public void run(){
							getData();
							
							setDevName(pMain.strSNP2Name);
							setBrowserListTitle("Music Menu");
							
							log.print("*---this.pMain.nSelectedServiceIndex = " + pMain.nSelectedServiceIndex);
							setFirstViewItem(pMain.nSelectedServiceIndex);
							isConfigurationChanged = false;
					 }
				 });
				
					
			}catch(Exception e){
				log.e("setListSNP2Top() Error : " + e.getMessage());
		    	throw e;
		    }finally
			{
		    	SetOptionBar(100, false);
			}
	    }
	    
	    private void addRowListSNP2Top(SNP2_ITEM_LIST pTopList,
	    			int nNo)
	    {
	    	
	    	// Settings is always added locally and does not depend on the device list.
	    	if(nNo == 9){
	    		ClassSNP2BrowserInfo data = new ClassSNP2BrowserInfo();
				data.nNo = nNo;
				data.strValue = "Settings";
				
				data.nLocalPath = R.drawable.list_icon_settings;
				arr.add(data);
	    		return;
	    	}
	    	
	    	// Every row with a matching number is added, so duplicates in the device list give
	    	// duplicate rows.
	    	for(int i = 0; i < pTopList.rows.size(); i++)
			{
				SNP2_ITEM info = pTopList.rows.get(i);
				
				if(info.nNo == nNo){
					ClassSNP2BrowserInfo data = new ClassSNP2BrowserInfo();
					data.nNo = info.nNo;
					data.strValue = info.strItemName;
					
					switch(info.nNo)
					{
					case 0://Favorites
						data.nLocalPath = R.drawable.list_icon_favorites;
						arr.add(data);
						break;
					case 1://Napster
						data.nLocalPath = R.drawable.list_icon_napster;
						arr.add(data);
						break;
					case 2://Pandora
						data.nLocalPath = R.drawable.list_icon_pandora;
						arr.add(data);
						break;
					case 3://MyMusic
						data.nLocalPath = R.drawable.list_icon_mymusic_new;
						arr.add(data);
						break;
					case 4://vTuner
						data.nLocalPath = R.drawable.list_icon_vtuner;
						arr.add(data);
						break;
					case 5://SiriusXM
						data.nLocalPath = R.drawable.list_icon_siriusxm;
						arr.add(data);
						break;
					case 6:
						data.nLocalPath = R.drawable.list_icon_windowsmedia;
						arr.add(data);
						break;
					case 7://Deezer
						data.nLocalPath = R.drawable.list_icon_deezer;
						arr.add(data);
						break;
						
					default:break;
					}
				}
			}
	    }
	    
	    
	    private void setListPandoraTop() throws Exception{
			log.print("setListPandoraTop()");
			try {

				// The image download is stopped while arr and rows are rebuilt, and restarted only
				// after the list is shown.
				stopImageDownloadThread();
				
				if(!isConfigurationChanged){
					arr = new ArrayList<ClassSNP2BrowserInfo>();
					pMain.pList.rows.clear();
					
					SetSelectCondition(pMain.pList);
					pMain.m_msPandoraComm.GetListInfo(pMain.pList);
					if(pMain.m_Ret.bIsError){
						pMain.ShowNotiTCPRevError();
						return;
					}
					
					for(int i = 0; i < pMain.pList.rows.size(); i++){
						SNP2_ITEM info = pMain.pList.rows.get(i);
						
						ClassSNP2BrowserInfo data = new ClassSNP2BrowserInfo();
						
						data.nNo = info.nNo;
						data.strItemId = info.strItemId;
						data.strValue = info.strItemName;
						data.strURL = info.strURL;
						
						data.isTrack = true;
						arr.add(data);
					}
				}
			
				pMain.SetUiRunnable(new Runnable(){
					 public void run(){
							getData();
							setBrowserListTitle(pMain.pList.strLeftTitle);
							m_nStartPos = ShowBrowserlist(pMain.pList);
							
							startImageDownloadThread();
							isConfigurationChanged = false;
					 }
				 });
				
				// The empty-list notice is reached only when the fetch succeeded; an error returns
				// earlier.
				if(arr.size() == 0){
					pMain.ShowNotiPage(107);
				}
				
			}catch(Exception e){
				log.print("Error : " + e);
				throw e;
			}finally{
				log.print("setListPandoraTop() - end");
			}
		}

		
		private void setListPandoraCreateNewStation() throws Exception
	    {		
	    	log.print("setListPandoraCreateNewStation()");
			try 
			{
				stopImageDownloadThread();
				
				if(!isConfigurationChanged){
					arr = new ArrayList<ClassSNP2BrowserInfo>();
					pMain.pList.rows.clear();
					
					SetSelectCondition(pMain.pList);
					pMain.m_msPandoraComm.GetCreateNewStationListInfo(pMain.pList);
				
					if(pMain.m_Ret.bIsError){
						pMain.ShowNotiTCPRevError();
						// The error notice is already shown here; showList skips its own notice
						// for this message but still goes back.
						throw new Exception("0001");
					}
					
					ClassSNP2BrowserInfo dataTemp = null;
					
					// Counts the dividers added so far. Each item's nNo is shifted by that count
					// to keep the numbering contiguous. With nArtistCnt 2 and four rows, the
					// result is: Artists 0, items 1 and 2, Tracks 3, items 4 and 5.
					int nDeviderVal = 0;
					for(int i = 0; i < pMain.pList.rows.size(); i++)
					{
						SNP2_ITEM info = pMain.pList.rows.get(i);
						ClassSNP2BrowserInfo data = new ClassSNP2BrowserInfo();
						
						if(pMain.pList.btCreateNewStationListTypeRes == 1
							&& info.nNo == 0){//ArtistList first
							addDevider(nDeviderVal, "Artists", data);
							nDeviderVal++;
						}
						
						if(pMain.pList.btCreateNewStationListTypeRes == 1
							&& pMain.pList.nArtistCnt == info.nNo){
							addDevider(info.nNo + nDeviderVal, "Tracks", data);
							nDeviderVal++;
						}
						
						{
							dataTemp= new ClassSNP2BrowserInfo();
							dataTemp.nNo = info.nNo + nDeviderVal;
							dataTemp.strItemId = info.strItemId;
							dataTemp.strValue = info.strItemName;
							dataTemp.strURL = info.strURL;
							dataTemp.btType = info.btDevideType;
							dataTemp.isTrack = true;
							arr.add(dataTemp);
							log.print(String.format("%d, [%s], [%s]", dataTemp.nNo, dataTemp.strItemId, dataTemp.strValue));
						}
						
						//Only artists: close the list with an empty Tracks section
						if(pMain.pList.btCreateNewStationListTypeRes == 1
							&& (pMain.pList.nListTotalCount - pMain.pList.nArtistCnt) == 0
							&& (pMain.m_Currlist.nListTotalCount - 1) == info.nNo){
							addDevider(info.nNo + nDeviderVal, "Tracks", dataTemp);
							nDeviderVal++;
						}
						
					}
					
					// An empty result still shows both headings, as nNo 0 and 1, whatever the list
					// type.
					if(pMain.pList.nListTotalCount == 0){
						addDevider(nDeviderVal, "Artists", dataTemp);
						nDeviderVal++;
						
						addDevider(nDeviderVal, "Tracks", dataTemp);
					}
					
					
					
				}
				
				pMain.SetUiRunnable(new Runnable(){
					 public void run(){
						 	getData();
						 	
						 	// The device name is set to "Pandora" only for this go-back page.
						 	if(pMain.pList.nGoBackPage == 4){
						 		setDevName("Pandora");
						 	}
							setBrowserListTitle(pMain.pList.strLeftTitle);
							
							m_nStartPos = ShowBrowserlist(pMain.pList);
							
							startImageDownloadThread();
							isConfigurationChanged = false;
					 }
				 });
					
			}catch(Exception e){
				log.print("setListPandoraCreateNewStation() Error : " + e);
		    	throw e;
		    }finally
			{
		    	log.print("setListPandoraCreateNewStation() - end");
			}
	    }
		
		/**
		 * A divider row carries only a number and a heading; it has no item id or URL.
		 */
		private void addDevider(int nNo, String strValue, ClassSNP2BrowserInfo dataTemp){
			ClassSNP2BrowserInfo data = new ClassSNP2BrowserInfo();
			data.nNo = nNo;
			data.strValue = strValue;
			data.isDevider = true;
			arr.add(data);
			
			log.print(String.format("%d, [%s], [%s]", data.nNo, data.strItemId, data.strValue));
		}

	}
