package com.bratevo.tcandroid.module.snp2;

import android.widget.AbsListView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.custom.CustomReorderListView;
import com.bratevo.tcandroid.module.snp2.data.ClassSNP2BrowserInfo;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_ITEM;
import java.util.ArrayList;

public class BrowserMenuImgOneText extends BrowserMenuBase implements AbsListView.OnScrollListener,
		CustomReorderListView.DropListener, CustomReorderListView.KeyDownGrabberListener{

	private int mCurDepth = 0;

	/**
	 * Holds the value returned by ShowBrowserlist.
	 */
	int m_nStartPos = 0;	
	
	//-----------------------------------------------------------------
	private void setListMyMusic() throws Exception{
		log.print("setListMyMusic()");		
		
		try{
			log.print("setListMyMusic Changed() mCurDepth : " + mCurDepth + ", this.pMain.pList.nDepth : " + pMain.pList.nDepth);			
			mCurDepth = this.pMain.pList.nDepth;
			// After a configuration change the fetch is skipped and the existing arr is shown
			// again. The UI runnable then clears the flag.
			if(!isConfigurationChanged) {	
				arr = new ArrayList<ClassSNP2BrowserInfo>();
				// Rows are cleared before the request because the loop below reads
				// pMain.pList.rows after the call.
				pMain.pList.rows.clear();

				SetSelectCondition(pMain.pList);
				if(nPageDetail == 312 || nPageDetail == 314)
					pMain.m_msMyMusicComm.GetSearchListInfo(pMain.pList);
				else
					pMain.m_msMyMusicComm.GetListInfo(pMain.pList);
				
				if(pMain.m_Ret.bIsError){
					pMain.ShowNotiTCPRevError();
					// The error notice is shown before throwing. The finally block still sets the
					// option bar.
					throw new Exception("0001");
				}
	
				if(pMain.pList.rows.size() > 0){
					// Play All is offered only when the first returned row has nNo 0 and the page
					// is one of those listed.
					if(pMain.pList.rows.get(0).nNo==0 && (
							nPageDetail==303 || 
							nPageDetail==308 || 
							nPageDetail==315 || 
							nPageDetail==311 || 
							nPageDetail==312)){
						
						ClassSNP2BrowserInfo row = new ClassSNP2BrowserInfo();
						// Rows added here carry negative ids, -1 and -2, so they never match a nNo
						// or id copied from pList.rows.
						row.nNo = -1;
						row.strItemId = "-1";
						row.strValue = "Play All Now";
						row.nLocalPath = R.drawable.play_all_now;
						arr.add(row);
					}
				}
								
				if(nPageDetail==317){
					ClassSNP2BrowserInfo row = new ClassSNP2BrowserInfo();
					row.nNo = -2;
					row.strItemId = "-2";
					row.strValue = "Create a New Playlist";
					row.nLocalPath = R.drawable.list_addcreate;
					arr.add(row);
					
					pMain.pList.strLeftTitle = "Select a playlists to add items";
				}
				
				//Delete All Playlist 
				if(nPageDetail==318){
					ClassSNP2BrowserInfo row = new ClassSNP2BrowserInfo();
					row.nNo = -2;
					row.strItemId = "-2";
					row.strValue = "Delete All Tracks";
					row.strSubValue = "Deletes the entire Playlist";
					row.nLocalPath = R.drawable.snp2_mymusic_toplist_icon6;
					arr.add(row);
				}
				//Delete All Playlist	
				
				ClassSNP2BrowserInfo row = null;
				SNP2_ITEM pItem = null;
				
				for(int i = 0; i < pMain.pList.rows.size(); i++){
					pItem = pMain.pList.rows.get(i);
					
					row = new ClassSNP2BrowserInfo();
					row.nNo = pItem.nNo;
					row.strItemId = pItem.strItemId;
					row.strValue = pItem.strItemName;
					row.strSubValue = pItem.strParentItemName;
					row.strSubItemId = pItem.strParentItemId;
					row.btType = pMain.pList.btListType;
					row.btArtworkType = pItem.btArtworkType;
					
					switch(nPageDetail){
					case 300:
						// The drawable name is built from the row index, so row 2 looks up
						// "snp2_mymusic_toplist_icon2". getIdentifier returns 0 when no such
						// drawable exists.
						row.nLocalPath = mApp.getResources().getIdentifier("snp2_mymusic_toplist_icon" + i, "drawable", mApp.getPackageName() );
						break;
						
					case 306:
					case 317:
						switch(row.btArtworkType){
						case 0:
							row.nLocalPath = R.drawable.list_snp_2;
							break;
						case 1:
							row.nLocalPath = R.drawable.list_itunes;
							break;
						case 2:
							row.nLocalPath = R.drawable.list_pc;
							break;
						}
						break;
					}					
							
					arr.add(row);
					
					// On page 317 every row is added and then taken out again unless its artwork
					// type is 0. Only type-0 rows stay, after the "Create a New Playlist" row.
					if (nPageDetail == 317)						
						if (row.btArtworkType != 0)
							arr.remove(row);										
				}
			}
			
			// This runs whether or not the data was refetched. The list is shown with whatever arr
			// holds at that moment.
			pMain.SetUiRunnable(new Runnable(){
				@Override
				public void run() {						
					if(pMain.pList.btAlphaIndexFlag == 1){	//알파벳표시 추가
						mbIsShowIndexBar = true;				
						arrAlphaInt = pMain.pList.arrAlphaIndexCharsCnt;	//알파벳 인덱싱값 할당
					}
					else{
						mbIsShowIndexBar = false;
					}
					// Page 317 never shows the index bar, whatever the alpha flag says.
					if(nPageDetail == 317)
						mbIsShowIndexBar = false;
					
					setBrowserListTitle(pMain.pList.strLeftTitle);
					
					if(nPageDetail == 318){
						setViewType(23);
						setBrowserListTitle("Deletes Track");
					}						
					else if(nPageDetail == 319){
						setViewType(24);
						setBrowserListTitle("Reorder Playlist");
						setBrowserListTitleColor(mApp.getResources().getColor(R.color.ffcc00));
					}
					else{
						setViewType(12);
						setBrowserListTitleColor(mApp.getResources().getColor(R.color.white));
					}
					
					getData();
					m_nStartPos = ShowBrowserlist(pMain.pList);										
					
					startImageDownloadThread();
					
					isConfigurationChanged = false;							
				}
			});				
		}
		catch(Exception e){
			log.print("Error : " + e);
			throw e;
		}
		finally{
			//optionbar
						
			if(pMain.pList.nDepth == 1){
				switch(nPageDetail){
				default:
					SetOptionBar(101, true);
					break;
					
				case 308:
					SetOptionBar(101, false);
					break;
					
				case 314:
				case 312:
					SetOptionBar(102, false);
					break;
				}				
			}
			else{				
				switch(nPageDetail){
				case 311:
										
					log.print("*--- pMain.pList.btPlaylistType = " + pMain.pList.btPlaylistType);
					
					if(pMain.pList.btPlaylistType == 0)
						SetOptionBar(111, false);
					else
						SetOptionBar(120, false);						
					break;
					
				case 317:
				case 318:
				case 319:
					SetOptionBar(102, false);
					break;									
				
				default:
					SetOptionBar(101, false);
					break;
				}
			}
			
			log.print("setListMyMusic() - end");
		}
	}	

	private void setListRhapsody() throws Exception{
		log.print("setListRhapsody()");
		ClassSNP2BrowserInfo row = null;
		SNP2_ITEM pItem = null;
		
		try{
			if(!isConfigurationChanged){				
				arr = new ArrayList<ClassSNP2BrowserInfo>();
				
				switch(this.pMain.pList.nTopListItemNo){
				case 0:
					switch(nPageDetail){
					case 200:
						pMain.pList.rows.clear();
						
						SetSelectCondition(pMain.pList);
						
						pMain.m_msRhapsodyComm.GetTopListInfo(pMain.pList);
						break;
						
					case 205:
						pMain.pList.rows.clear();
						
						SetSelectCondition(pMain.pList);
						
						pMain.m_msRhapsodyComm.GetLibraryListInfo(pMain.pList);
						break;
						
					case 202:
						// When nSelectType is 0, nothing is fetched and rows is not cleared, so
						// the loop rebuilds arr from the rows already in pList.
						if(this.pMain.pList.nSelectType == 0){
							setDevName("Rhapsody");
						}
						else{
							pMain.pList.rows.clear();
							
							SetSelectCondition(pMain.pList);
							
							pMain.m_msRhapsodyComm.GetSearchListInfo(pMain.pList);
						}
						break;
					}
					
					break;
					
				case 1:
					switch(nPageDetail){
					default:
						pMain.pList.rows.clear();
						
						SetSelectCondition(pMain.pList);
						
						pMain.m_msRhapsodyComm.GetMusicGuideListInfo(pMain.pList);						
						break;
						
					case 200:
						pMain.pList.rows.clear();
						
						SetSelectCondition(pMain.pList);
						
						pMain.m_msRhapsodyComm.GetTopListInfo(pMain.pList);
						break;
					}
					break;
					
				case 4:
					pMain.pList.rows.clear();
					
					SetSelectCondition(pMain.pList);
					// An empty keyword loads the library and any other keyword searches it. A null
					// keyword would throw here.
					if(pMain.pList.strSearchKeyword.length() == 0){
						pMain.m_msRhapsodyComm.GetMyLibraryListInfo(pMain.pList);
					}
					else{
						pMain.m_msRhapsodyComm.GetSearchMyLibraryListInfo(pMain.pList);						
					}
					break;
				}
				
				if(pMain.m_Ret.bIsError){
					pMain.ShowNotiTCPRevError();
					throw new Exception("0001");
				}
	
	
				if(pMain.pList.rows.size() > 0 && pMain.pList.rows.get(0).nNo==0 &&
						nPageDetail==215 ){
					row = new ClassSNP2BrowserInfo();
					row.nNo = -1;
					row.strItemId = "-1";
					row.strValue = "Play All Now";
					row.nLocalPath = R.drawable.play_all_now;
					arr.add(row);
				}
								
				byte btPreviousType = -1;
								
				for(int i = 0; i < pMain.pList.rows.size(); i++){
					pItem = pMain.pList.rows.get(i);
					// A divider is added only when the type changes and the helper returns 1.
					// Outside page 205 the helper always returns 0, so btPreviousType stays -1 and
					// this check runs again on every row.
					if( btPreviousType != pItem.btDevideType ){
						if(addRhapsodyAlbumDivider(pItem) == 1){							
							btPreviousType = pItem.btDevideType;
						}
					}
					
					row = new ClassSNP2BrowserInfo();
					// nNo is the position in arr, so it counts the Play All row and any dividers
					// before it. The My Music list copies the server nNo instead.
					row.nNo = arr.size();
					row.strItemId = pItem.strItemId;
					row.strValue = pItem.strItemName;			
					row.strSubItemId = pItem.strParentItemId;
					row.strSubValue = pItem.strParentItemName;
					row.btType = pMain.pList.btListType;
					row.btArtworkType = pItem.btArtworkType;
					row.strURL = pItem.strURL;
					
					switch(nPageDetail){
					case 200:
						row.nLocalPath = mApp.getResources().getIdentifier("snp2_rhapsody_toplist_icon" + i, "drawable", mApp.getPackageName() );
						break;
						
					case 213:
						row.nLocalPath = mApp.getResources().getIdentifier("snp2_rhapsody_mylibrary_top_icon" + i, "drawable", mApp.getPackageName() );
						break;
					}
					
					if(pItem.nChartNo > -1){
						row.nCharNo = pItem.nChartNo;
						// Chart rows are shown with their rank in front, for example "3. Name",
						// and strEtc1 keeps the bare name.
						row.strValue = String.format("%d. %s", pItem.nChartNo, pItem.strItemName);	
						row.strEtc1 = pItem.strItemName;
					}
					
					log.print( String.format("%d, [%s], [%s]", row.nNo, row.strItemId, row.strValue) );
					
					arr.add(row);
				}
			}
			
			pMain.SetUiRunnable(new Runnable(){
				@Override
				public void run() {				
					if(pMain.pList.btAlphaIndexFlag == 1){	//알파벳표시 추가
						mbIsShowIndexBar = true;				
						arrAlphaInt = pMain.pList.arrAlphaIndexCharsCnt;	//알파벳 인덱싱값 할당
					}
					else{
						mbIsShowIndexBar = false;
					}
					
					setBrowserListTitle(pMain.pList.strLeftTitle);
					
					getData();
					m_nStartPos = ShowBrowserlist(pMain.pList);										
					
					startImageDownloadThread();
					
					isConfigurationChanged = false;							
				}				
			});								
		}		
		catch(Exception e){
			log.print("setListRhapsody() Error : " + e);
			throw e;
		}		
		finally{
			//optionbar
			log.print("this.pList.nDepth = " + pMain.pList.nDepth);
			if(pMain.pList.nDepth == 1){
				if(nPageDetail != 202) SetOptionBar(101, true);
				else SetOptionBar(101, false); 											
			}
			else{
				switch(nPageDetail){
				case 215:
					if (pMain.pList.strSearchKeyword.length() == 0)	SetOptionBar(115, false);
					else SetOptionBar(115, false);
					break;
				case 217:
				case 218:						
					if (pMain.pList.strSearchKeyword.length() == 0)	SetOptionBar(101, false);
					else SetOptionBar(102, false);
					break;
				default:
					SetOptionBar(101, false);
					break;
					}
				}		
			// The search button is shown only on pages 215, 217 and 218 and only while no keyword
			// is set.
			switch(nPageDetail){
			case 215:
			case 217:
			case 218:
				if (pMain.pList.strSearchKeyword.length() == 0) setSearchBtnVisible(true);
				else setSearchBtnVisible(false);
				break;
			default:
				setSearchBtnVisible(false);
				break;
			}
					
			log.print("setListRhapsody() - end");
		}
		
	}
	
	private void setListvTuner() throws Exception{		
		ClassSNP2BrowserInfo row = null;
		SNP2_ITEM pItem = null;
		
		log.print("setListvTuner() " + pMain.pList.nSelectType);
		
		try{
			if(!isConfigurationChanged){
				arr = new ArrayList<ClassSNP2BrowserInfo>();
				
				// Other select types skip the request and rebuild arr from the rows already in
				// pList.
				if(pMain.pList.nSelectType == 1 || pMain.pList.nSelectType == 3 || nPageDetail == 400){
					pMain.pList.rows.clear();				
					SetSelectCondition(pMain.pList);
					
					if(nPageDetail == 400){
						// For page 400, the page and list type 16 are written into pList before
						// GetListInfo.
						pMain.pList.nPageDetail = nPageDetail;
						pMain.pList.btListType = 16;
					}
					
					pMain.m_msVTunerComm.GetListInfo(pMain.pList);
					
					if(pMain.m_Ret.bIsError){
						pMain.ShowNotiTCPRevError();
						// A failed request returns instead of throwing, so no UI update is posted.
						// The option bar is still set in finally.
						return;
					}
				}
			
				
				byte btPreviousType = -1;
								
				for(int i = 0; i < pMain.pList.rows.size(); i++){
					pItem = pMain.pList.rows.get(i);
					// The i == 0 test allows at most one divider, placed above the first row.
					// addVTunerDivider returns 1 on page 401 even when it adds nothing.
					if( btPreviousType != pItem.btDevideType && i == 0 ){
						if(addVTunerDivider(pItem) == 1){							
							btPreviousType = pItem.btDevideType;
						}
					}
					
					row = new ClassSNP2BrowserInfo();					
					row.nNo = pItem.nNo;
					row.strItemId = pItem.strStationId;
					
					row.strValue = pItem.strStationName;					
					
					// The subtitle is built as "location - mime quality" with "Kbps" shortened to
					// "K". For example "Paris", "MP3" and "128Kbps" give "Paris - MP3 128K". An
					// empty location drops the "location - " part.
					row.strSubValue = (pItem.strLocation.length() > 0) ? pItem.strLocation + " - " : "";
					row.strSubValue += pItem.strStreamMime + " ";
					row.strSubValue += pItem.strStreamQuality.replace("Kbps", "K");
					
					row.strStationId = pItem.strStationId;
					row.strTitleLocation = pItem.strTitleLocation;
					row.strStationName = pItem.strStationName;
					row.strStreamStation = pItem.strStreamStation;
					row.strStreamLogo = pItem.strURL;
					
					row.strStreamURL = pItem.strStreamURL;					
					row.strStreamMime = pItem.strStreamMime;
					row.strStreamQuality = pItem.strStreamQuality;
					
					row.strEtc1 = pItem.strParentItemId;
					
					row.strEtc2 = pItem.strParentItemName;
					
					row.btType = pMain.pList.btListType;
					row.btArtworkType = pItem.btArtworkType;
					row.strURL = pItem.strURL;			//for Album Art Uri
					row.strShowName = pItem.strEtc1;	//for Show Name or Switch Name
					
					switch(nPageDetail){
					case 400:
						row.nLocalPath = mApp.getResources().getIdentifier("snp2_vtuner_toplist_icon" + i, "drawable", mApp.getPackageName() );
						// This clears the subtitle built above, so the row shows only its value.
						row.strSubValue = null;		//strSubValue에는 왼쪽에 썸네일이 없으므로 지우도록 한다.
						break;
						
					case 405:
						row.strSubValue = null;		//strSubValue에는 왼쪽에 썸네일이 없으므로 지우도록 한다.
						break;
						
					case 401:
						row.strSubValue = null;		//strSubValue에는 왼쪽에 썸네일이 없으므로 지우도록 한다.
						
						if(pItem.strEtc1.length() > 0){
							row.strValue = pItem.strEtc1;				//Display issue
						}
						break;
					case 402:
						if(pMain.pList.nSubListType == 1)
							row.isTrack = true;
					}
					
					arr.add(row);								
				}				
			}
				
			pMain.SetUiRunnable(new Runnable(){
				@Override
				public void run() {				
					getData();
					
					setBrowserListTitle(pMain.pList.strLeftTitle);
					m_nStartPos = ShowBrowserlist(pMain.pList);
					startImageDownloadThread();			
					
					isConfigurationChanged = false;
				}					
			});
		}
		catch(Exception e){
			log.print("setListvTuner() Error : " + e);
			e.printStackTrace();
			
			// The error is wrapped in a new Exception here, while the other list builders rethrow
			// the same one.
			throw new Exception(e);
		}
		finally{
			if(pMain.pList.nDepth == 1){
				if(nPageDetail != 401) SetOptionBar(101, true);
				else SetOptionBar(101, false);
			}
			else SetOptionBar(101, false);
		}
	}
		
	
	private int addVTunerDivider(SNP2_ITEM pItem) {
		if( nPageDetail != 401 ) return 0;
		
		int nRet = 0;
		String strDivider = "";
		
		switch( pItem.btDevideType ){
		// Types 0 and 1 both get the same divider label.
		case 0x00:
			nRet = 1;
			strDivider = "Stations and Shows";
			break;
		case 0x01:
			nRet = 1;
			strDivider = "Stations and Shows";
			break;
			default: break;
		}
		
		if(nRet == 1){
			ClassSNP2BrowserInfo row = new ClassSNP2BrowserInfo();
			row.nNo = this.arr.size();
			// The type is shown in hex as the divider id; type 2 gives "0x02".
			row.strItemId = String.format("0x%02X", pItem.btDevideType);
			row.strValue = strDivider;			
			row.isDevider = true;
			
			arr.add(row);
			
			log.print( String.format("addVTunerDivider %d, [%s], [%s]", row.nNo, row.strItemId, row.strValue) );
		}
		
		return 1;
	}
		
	
	private int addRhapsodyAlbumDivider(SNP2_ITEM pItem) {
		if( nPageDetail != 205 ) return 0;
		
		int nRet = 0;
		String strDivider = "";
		
		switch( pItem.btDevideType ){
		case 0x00:
			nRet = 1;	
			strDivider = "Main Releases";		//Main Releases
			break;
		case 0x01:
			nRet = 1;	
			strDivider = "Singles & EPs";		//Singles & EPs
			break;
		case 0x02:
			nRet = 1;	
			strDivider = "Compilations";		//Compilations
			break;
		case 0x03:
			nRet = 1;	
			strDivider = "Other";				//Other
			break;
			// Unknown divider types return 0, so the caller keeps its previous type and tries
			// again on the next row.
			default: return 0;
		}
		
		if(nRet == 1){
			ClassSNP2BrowserInfo row = new ClassSNP2BrowserInfo();
			row.nNo = this.arr.size();
			row.strItemId = String.format("0x%02X", pItem.btDevideType);
			row.strValue = strDivider;			
			row.isDevider = true;
			
			arr.add(row);
			
			log.print( String.format("%d, [%s], [%s]", row.nNo, row.strItemId, row.strValue) );
		}
		
		return nRet;
	}

}
