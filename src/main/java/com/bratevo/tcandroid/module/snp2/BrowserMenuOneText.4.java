package com.bratevo.tcandroid.module.snp2;

import android.widget.AbsListView;

import com.bratevo.tcandroid.module.snp2.data.ClassSNP2BrowserInfo;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_ITEM;

import java.util.ArrayList;

public class BrowserMenuOneText extends BrowserMenuBase implements AbsListView.OnScrollListener
{
	/**
	 * When isConfigurationChanged is true, the fetch is skipped and the existing arr is shown
	 * again. The option bar in finally is set either way, even when the fetch throws.
	 */
	private void setListSiriusXM() throws Exception
	{
		log.print("setListSiriusXM()");
		
		try 
		{
			if (!isConfigurationChanged) 
			{
				arr = new ArrayList<ClassSNP2BrowserInfo>();
				
				pMain.pList.rows.clear();
				
				SetSelectCondition(pMain.pList);
				
				pMain.m_msSiriusXMComm.GetListInfo(pMain.pList);

				if(pMain.m_Ret.bIsError == true)
				{
					pMain.ShowNotiTCPRevError();
					
					// Rethrown after the notice, so no UI update is posted for a failed fetch.
					throw new Exception("0001");
				}
				
				// Starts at -1 so the first row is checked for a header whenever its type is not
				// -1.
				byte bDiv = -1;
				
				for(int nIndex = 0; nIndex < pMain.pList.rows.size(); nIndex++)
				{
					SNP2_ITEM item = pMain.pList.rows.get(nIndex);
					
					// A header is added only when the type differs from the last header's type, so
					// rows are expected to arrive grouped by type. If types interleave, the header
					// repeats.
					if (bDiv != item.btDevideType)
					{						
						// bDiv moves only when a header was really added. On pages other than 504
						// the check runs again for every row and only logs.
						if(addSiriusXMFeaturedShowsDivider(item) == 1)
							bDiv = item.btDevideType;
					}
												
					ClassSNP2BrowserInfo pItem = new ClassSNP2BrowserInfo();
					
					pItem.nNo = item.nNo;
					pItem.strItemId = item.strItemId;
					pItem.strValue = item.strItemName;					
					pItem.strSubValue = item.strParentItemName;
					pItem.strSubItemId = item.strParentItemId;					
					pItem.btType = item.btDevideType;
					pItem.btArtworkType = item.btArtworkType;					
					pItem.strEtc1 = item.strEtc1;
					pItem.strEtc2 = item.strEtc2;
					arr.add(pItem);
				}

			}	
			// Runs on the UI thread. isConfigurationChanged is cleared only here, after the list
			// is shown.
			pMain.SetUiRunnable(new Runnable() {           
				@Override
				public void run() 
				{					
					// arrAlphaInt is left as it was when the index bar is off.
					if (pMain.pList.btAlphaIndexFlag == 1) 
					{
						mbIsShowIndexBar = true;
						arrAlphaInt = pMain.pList.arrAlphaIndexCharsCnt;
					}
					else
						mbIsShowIndexBar  = false;
					
					setBrowserListTitle(pMain.pList.strLeftTitle);
					
					getData();
					
			    	ShowBrowserlist(pMain.pList);		    
			    	
			    	isConfigurationChanged = false;
				}
			});
			
		} 
		catch (Exception ex) 
		{
			log.print("setListSiriusXM() Error : " + ex);

			throw ex;
		}
		finally
		{
			log.print("setListSiriusXM() - end");
		

			// Chosen in finally so the option bar matches the depth even after an error.
			if (pMain.pList.nDepth != 1) 
			{
				if (nPageDetail != 503) 
					SetOptionBar(101,  false);
				else
					SetOptionBar(117,  false);
			}
			else
				SetOptionBar(101,  true);
	    	}	

	}
	
	// Adds a section header row for the featured shows list; returns 1 when a header was added.
	private int addSiriusXMFeaturedShowsDivider(SNP2_ITEM item)
	{
		int nResult = 0;
		if (nPageDetail == 504) 
		{
			String strDivValue = "";
			switch (item.btDevideType) {
			case 0x00:
				nResult = 1;
				strDivValue = "Now Playing";
				break;
			case 0x01:
				nResult = 1;
				strDivValue = "On Demand";
				break;
			case 0x02:
				nResult = 1;
				strDivValue = "Upcoming";
				break;
			}
			
			if (nResult == 1) 
			{		
				ClassSNP2BrowserInfo item1 = new ClassSNP2BrowserInfo();
				// A header's nNo is its position in arr, while data rows keep the nNo from the
				// server.
				item1.nNo = arr.size();
				// For example, type 2 gives the id "0x02".
				item1.strItemId = String.format("0x%02X", item.btDevideType);
				item1.strValue = strDivValue;
				item1.isDevider = true;
				arr.add(item1);
				
				log.print(String.format("%d, [%s], [%s]", item1.nNo, item1.strItemId, item1.strValue));
			}			
		}
		else 
		{
			log.print("ubActivity.nPageDetail = " + nPageDetail);
		}
		
		return nResult;
	}	
	
	/**
	 * Types 0 and 1 open the next list and type 2 starts playback. Errors are shown here and not
	 * rethrown.
	 */
	protected void menuWindowsMedia(ClassSNP2BrowserInfo pInfo)
	{
		log.print("menuWindowsMedia() " + pInfo.btType);
	    
		try 
		{
			switch (pInfo.btType) 
			{
				case 0: 
				case 1:
				{
					pMain.pList.nSelectType = 0;
					pMain.pList.strGetItemId = pInfo.strItemId;
					pMain.pList.strLeftTitle = pInfo.strValue;
					pMain.pList.nCurrentItemIndex = pInfo.nNo;
					
					setListWindowsMedia();
					// An empty result shows a notice and sets nNotiPage to 800.
					if(pMain.pList.rows.size() == 0)
					{
						pMain.ShowNotiPage(pInfo.strValue + " information is not available.", true);
						pMain.nNotiPage = 800;
					}
				}
				break;
					    
				case 2:
				{
					pMain.ShowNotiPage(2, String.format("Starting %s.", pInfo.strValue));
					
					pMain.pList.nCurrentItemIndex = pInfo.nNo;
					pMain.m_msWindowsMeidaComm.PlayTrack(pMain.pList.strStorageDeviceId, pMain.pList.strParentItemId, pInfo.nNo, pMain.g_trackInfo);
					
					if(pMain.m_Ret.bIsError == true)
					{
						pMain.ShowNotiTCPRevError();
						
						return;
					}
					
					pMain.closeNotif(1000);
					
					pMain.ShowNowPlayingPage(true);
				}
				break;
					    
	                
				default:
					log.print(String.format("info.btType = 0x%02X", pInfo.btType));
			}
		} 
		catch (Exception e) 
		{
			log.print("menuWindowsMedia() error : " + e);
			
			pMain.ShowNotiPage(e.getMessage(), true);
	    }
	}	

	// Deezer

	private void setListDeezer() throws Exception
	{
		log.print("setListDeezer()");
		
		try 
		{			
			if (!isConfigurationChanged) 
			{
				arr = new ArrayList<ClassSNP2BrowserInfo>();
			
				log.print("*--- pMain.pList.nTopListItemNo = " + pMain.pList.nTopListItemNo);
				log.print("*--- ubActivity.nPageDetail = " + nPageDetail);
			
				// For any other page value no request is made, and rows keep their earlier
				// content, which the loop below converts.
				switch (nPageDetail) {
				case 908:
					pMain.pList.rows.clear();
					SetSelectCondition(pMain.pList);
					pMain.m_msDeezerComm.GetListInfo(pMain.pList);
					break;

				case 915:
					pMain.pList.rows.clear();
					SetSelectCondition(pMain.pList);
					pMain.m_msDeezerComm.GetChartMainListInfo(pMain.pList);
					break;
							
				case 916:
					pMain.pList.rows.clear();
					SetSelectCondition(pMain.pList);
					pMain.m_msDeezerComm.GetChartGenresListInfo(pMain.pList);
					break;
							
				case 923:
					pMain.pList.rows.clear();
					SetSelectCondition(pMain.pList);
					pMain.m_msDeezerComm.GetChartByGenreListInfo(pMain.pList);
					break;
					
				case 918:
					pMain.pList.rows.clear();
					SetSelectCondition(pMain.pList);
					pMain.m_msDeezerComm.GetChartTopListInfo(pMain.pList);
					break;
							
				case 911:
					pMain.pList.rows.clear();
					SetSelectCondition(pMain.pList);
					pMain.m_msDeezerComm.GetExploreTopListInfo(pMain.pList);
					break;
				case 913:
							
					pMain.pList.rows.clear();
					SetSelectCondition(pMain.pList);
					pMain.m_msDeezerComm.GetExploreGenresListInfo(pMain.pList);
					break;
							
				case 921:
					pMain.pList.rows.clear();
					SetSelectCondition(pMain.pList);
					pMain.m_msDeezerComm.GetChartGenresTopListInfo(pMain.pList);
					break;
				case 926:
					pMain.pList.rows.clear();
					SetSelectCondition(pMain.pList);
					pMain.m_msDeezerComm.GetRadioStationGenresListInfo(pMain.pList);
					break;
				}
			
				if(pMain.m_Ret.bIsError == true)
				{
					pMain.ShowNotiTCPRevError();
					
					setBrowserListTitle(pMain.pList.strLeftTitle);
					
					throw new Exception("0001");
				}
			
				for(int i = 0; i < pMain.pList.rows.size(); i++)
				{
					SNP2_ITEM item = pMain.pList.rows.get(i);
					if(nPageDetail == 908 )
					{
						// strCategoryName is a field that is not reset here. It carries the last
						// CD name seen, and a track header is added each time that name changes.
						if (pMain.pList.btAlbumtype != 0 &&
							!strCategoryName.equals(item.strCDName)) 
						{
							addDeezerTrackDivider(arr, item);
							strCategoryName = item.strCDName;
						}
					}
						
					ClassSNP2BrowserInfo pItem = new ClassSNP2BrowserInfo();
					pItem.nNo = item.nNo;
					pItem.strItemId = item.strItemId;
					pItem.strValue = item.strItemName;
					pItem.strSubItemId = item.strParentItemId;
					pItem.strSubValue = item.strParentItemName;
					// The type comes from the list, not from the row.
					pItem.btType = pMain.pList.btListType;
					pItem.btIsReadable = item.btIsReadable;
					// For example, nChartNo 3 and name "Song" give "3. Song". strEtc1 keeps the
					// bare name.
					if (item.nChartNo > -1) 
					{
						pItem.nCharNo = item.nChartNo;
						pItem.strValue = String.format("%d. %s", item.nChartNo, item.strItemName);
						pItem.strEtc1 = item.strItemName;
					}
						
					arr.add(pItem);
				}
			
			}
			
			if (nPageDetail ==  908) 
			{
				// Started for page 908 even when the fetch was skipped for a configuration change.
				startImageDownloadThread();
			}

			pMain.SetUiRunnable(new Runnable() 
			{           
				@Override
				public void run() 
				{					
					setBrowserListTitle(pMain.pList.strLeftTitle);
					
					
					getData();
					
			    	ShowBrowserlist(pMain.pList);		    
			    	
			    	isConfigurationChanged = false;
				}
			});
			
		} catch(Exception ex) {
			log.print("setListDeezer() Error : " + ex);
			
			throw ex;
			
		} finally {
			log.print("this.pMain.pList.nDepth = " + pMain.pList.nDepth);
			if (pMain.pList.nDepth == 1)
			{
				// At depth 1, pages 902, 903 and 906 get option bar 101 disabled and every other
				// page gets it enabled.
				switch (nPageDetail) {
				case 902:
				case 903:
				case 906:
					SetOptionBar(101, false);
					break;

				default:
					SetOptionBar(101, true);
					break;
				}
			}
			else
			{
				if (nPageDetail == 908)
				{
					// On page 908 the bar depends on whether the list is already in the library.
					if (pMain.pList.btIsExistInMyLibrary == 0)
						SetOptionBar(132, false);
					else
						SetOptionBar(133, false);
				}
				else
					SetOptionBar(101, false);
			}
			
			log.print("setListDeezer() - end");
		}
	      
	}

	//end Deezer

	private void menuvTunerClicked(ClassSNP2BrowserInfo pInfo)
	{
		log.print("menuvTunerClicked() " + nPageDetail);

		try 
		{
			// Set for every page before the page-specific switch. Page 406 returns without
			// fetching.
			pMain.pList.nSelectType = 0;
			pMain.pList.strGetItemId = pInfo.strItemId;
			pMain.pList.nCurrentItemIndex = pInfo.nNo;

			switch (nPageDetail)
			{
				case 403:
				{
					// An nNo outside 0 to 3 leaves the list type and title unchanged but still
					// fetches.
					switch (pInfo.nNo) 
					{
						case 0:
							pMain.pList.btListType = 4; 
							pMain.pList.strLeftTitle = "Popular Stations OverAll";
							pMain.pList.nPageDetail = 402;
							break;
						case 1:
							pMain.pList.btListType = 5; 
							pMain.pList.strLeftTitle = "Countries Popular Stations";
							pMain.pList.nPageDetail = 407;
							break;
						case 2:
							pMain.pList.btListType = 6; 
							pMain.pList.strLeftTitle = "Genres Popular Stations";
							pMain.pList.nPageDetail = 407;
							break;
						case 3:
							pMain.pList.btListType = 7; 
							pMain.pList.strLeftTitle = "Local Popular Stations";
							pMain.pList.nPageDetail = 402;
							break;
					}
				}
				break;
					
				case 404:
					switch (pInfo.nNo) 
					{
						case 0:
							pMain.pList.btListType = 8; 
							pMain.pList.strLeftTitle = "Location - Best of On Now";
							pMain.pList.nPageDetail = 407;
							break;
						case 1:
							pMain.pList.btListType = 9; 
							pMain.pList.strLeftTitle = "Genres - Best of On Now";
							pMain.pList.nPageDetail = 407;
							break;
					}
					break;
				case 406:
	    				menuVTunerOther(1);
	    				return;
				case 407:
				case 408: 
				{
					pMain.pList.strSelectedItemUrl = pInfo.strEtc1;
					pMain.pList.strSelectedItemBackupUrl = pInfo.strEtc2;
					// nSubListType here is still the value from the previous response.
					switch (pMain.pList.nSubListType) 
					{
						case 0:
							if (nPageDetail == 408) 
							{
								pMain.pList.btListType = 15; 
								pMain.pList.nPageDetail = 405;
							}
							else
								pMain.pList.btListType = 14;
							break;
						case 2:
							pMain.pList.btListType = 15; 
							break;
					}
					pMain.pList.strLeftTitle = pInfo.strValue;
					// Expects at least one history entry. The title suffix depends on the list
					// type of the most recent entry.
					switch (pMain.pList.arrHistory.get(pMain.pList.arrHistory.size()-1).btListType) 
					{
						case 8:
						case 9:
							pMain.pList.strLeftTitle += " - Best on On Now";
							break;
						case 11:
							pMain.pList.strLeftTitle = "Browse " + pMain.pList.strLeftTitle; 
							break;
					}
				}
				break;
			}
			pMain.pList.rows.clear();
						
			SetSelectCondition(pMain.pList);
			
			pMain.m_msVTunerComm.GetListInfo(pMain.pList);

			if(pMain.m_Ret.bIsError == true)
			{
				pMain.ShowNotiTCPRevError();
				
				return;
			}
			
			// The page to show next comes from the sub list type of the new response. Type 0 keeps
			// 408 when it was set above.
			switch (pMain.pList.nSubListType) 
			{
				case 0:
					if (pMain.pList.nPageDetail != 408) 
						pMain.pList.nPageDetail = 407; 
					break;
				case 1:
					pMain.pList.nPageDetail = 402;
					break;
				case 2:
					pMain.pList.nPageDetail = 405;
					break;
				case 3:
					pMain.pList.nPageDetail = 406;
					break;
			}
			pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
		} 
		catch (Exception e) 
		{
			log.print("menuvTunerClicked() error : " + e);		
			e.printStackTrace();

			pMain.ShowNotiPage(e.getMessage(), true);
	    }
	}

	/**
	 * Most pages parse strItemId as an integer id. A non-numeric id throws NumberFormatException,
	 * which is caught below and shown as a notice.
	 */
	private void menuMyMusicClicked(ClassSNP2BrowserInfo pInfo)
	{
		log.print("menuMyMusicClicked()");

		try 
		{
			log.print("ubActivity.nPageDetail = " + nPageDetail);
			switch (nPageDetail)
			{
				case 301:
					pMain.pList.btListType = 1;
					pMain.pList.nSelectType = 0;
					pMain.pList.strGetItemId = pInfo.strItemId;
					pMain.pList.strLeftTitle = pInfo.strValue;
					pMain.pList.nCurrentItemIndex = pInfo.nNo;
					pMain.pList.nArtistId = Integer.parseInt(pInfo.strItemId);
					pMain.pList.nPageDetail = 308;
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
					break;
				case 307:
					// On page 307 an nNo of -1 plays instead of opening the artist list.
					if (pInfo.nNo == -1) 
					{
						playMyMusic(pInfo);
						return;
					}
					pMain.pList.btListType = 1;
					pMain.pList.nSelectType = 0;
					pMain.pList.strGetItemId = pInfo.strItemId;
					pMain.pList.strLeftTitle = pInfo.strValue;
					pMain.pList.nCurrentItemIndex = pInfo.nNo;
					pMain.pList.nArtistId = Integer.parseInt(pInfo.strItemId);
					pMain.pList.nPageDetail = 308;
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
					break;
				case 309:
				case 316:
					playMyMusic(pInfo);
					break;
				case 313:
					pMain.pList.btListType = 1;
					pMain.pList.nSelectType = 0;
					pMain.pList.strGetItemId = pInfo.strItemId;
					pMain.pList.strLeftTitle = pInfo.strValue;
					pMain.pList.nCurrentItemIndex = pInfo.nNo;
					pMain.pList.nArtistId = Integer.parseInt(pInfo.strItemId);
					pMain.pList.nPageDetail = 315;
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
					break;
				case 304:
					pMain.pList.btListType = 0;
					pMain.pList.nSelectType = 0;
					pMain.pList.strGetItemId = pInfo.strItemId;
					pMain.pList.strLeftTitle = pInfo.strValue;
					pMain.pList.nCurrentItemIndex = pInfo.nNo;
					pMain.pList.nGenreId = Integer.parseInt(pInfo.strItemId);
					pMain.pList.nPageDetail = 307;
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
					break; 
				case 305:
					pMain.pList.btListType = 2;
					pMain.pList.nSelectType = 0;
					pMain.pList.strGetItemId = pInfo.strItemId;
					pMain.pList.strLeftTitle = pInfo.strValue;
					pMain.pList.nCurrentItemIndex = pInfo.nNo;
					pMain.pList.nComposerId = Integer.parseInt(pInfo.strItemId);
					pMain.pList.nPageDetail = 303;
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
					break; 

			}

		} 
		catch (Exception e) 
		{
			log.print("menuMyMusicTopClicked() error : " + e);		

			pMain.ShowNotiPage(e.getMessage(), true);
	    }
	}
	
	

}
