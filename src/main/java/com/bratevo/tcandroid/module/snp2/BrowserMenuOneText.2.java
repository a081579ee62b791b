package com.bratevo.tcandroid.module.snp2;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.module.snp2.data.ClassSNP2BrowserInfo;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_ITEM_LIST;
import java.util.Hashtable;

/**
 * Browser page whose rows each show one text. Button touches, row touches, going back and list
 * loading all branch on the page code nPageDetail, and the network work runs on pMain.thTCPCmd.
 */
public class BrowserMenuOneText extends BrowserMenuBase implements AbsListView.OnScrollListener 
{
	@Override
	public void osTouch(final int id, int action) 
	{
		super.osTouch(id, action);
		log.print("OBrowserMenuOneTextActivity::onTouch() : " + DBParser.EventName(action) );	
		
		// Only action value 1 is handled, which for MotionEvent is ACTION_UP.
		if (action != 1)
		{
			return;
		}
		
		if (bIsHold == true)
		{
			log.print("super.bIsHold == true then pass~~");
			return;
		}
		
		// While a previous command thread is still running, no second one is started; the button
		// state is reset through setEventMenuBtn instead.
		if (isThreadAlive() == true)
		{
			log.print("this.isThreadAlive() == true then return!!");
			setEventMenuBtn(id);
			return;
		}
		
		pMain.playBeep();
		ShowWaiting(500L);
	
		pMain.thTCPCmd = new Thread(new Runnable(){
			public void run() { 
	        	try 
	        	{
	        		switch(id)
	        		{
	        		case R.id.ibtn_menu:
					case R.id.ibtn_go_back:
						GoBack();
						break;		
						
					case R.id.ibtn_search:
					case R.id.ibtn_search_p:
						pMain.ShowKeyboardPage(34, String.format("Search %s:", pMain.pList.strLeftTitle));
						break;
					
					case R.integer.img_btn_ctrl_remove_albums_to_lib:
						log.print("remove from library");
						SetLibraryDeezer(false);
						
						break;
						
					case R.integer.img_btn_ctrl_add_to_playlist_7:
						pMain.pList.nSelectType = 0;
						// The index is one-based, so when the first visible row is 0 this stores
						// 1.
						pMain.pList.nCurrentItemIndex = GetFirstViewItem() + 1;
						pMain.pList.btListType = 1;
						pMain.pList.strGetItemId = pMain.pList.strAlbumId;
						pMain.pList.strGetItemName = pMain.pList.strLeftTitle;
						
						pMain.pList.nPageDetail = 999;
						pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
						
						break;
					case R.integer.img_btn_ctrl_create_new_playlist:
						pMain.ShowKeyboardPage(33, "Create name for new playlist:");
						break;
				      
					case R.integer.img_btn_ctrl_more_artist:
					case R.integer.img_btn_ctrl_more_artist_1:
					case R.integer.img_btn_ctrl_more_artist_2:
					case R.integer.img_btn_ctrl_more_artist_3:
					case R.integer.img_btn_ctrl_more_artist_4:								
						// Restarts the list from the top with no item id, titled with the artist
						// name, then opens page 204.
						pMain.pList.nTopListItemNo = 0;
						pMain.pList.btListType = 0;
						pMain.pList.nSelectType = 0;
						pMain.pList.strGetItemId = "";
						pMain.pList.strLeftTitle = pMain.pList.strArtistName;
						pMain.pList.nCurrentItemIndex = 0;
						
						pMain.pList.nPageDetail = 204;
						pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
						
						break;								
					
					case R.integer.img_btn_ctrl_remove_album:
						RemoveFromAlbumLibraryRhapsody();
						break;
					
					case R.integer.img_btn_ctrl_add_albums_to_lib:
						log.print("add album to library");
						SetLibraryDeezer(true);								
						
						break;
						
					case R.integer.img_btn_ctrl_add_to_lib:
					case R.integer.img_btn_ctrl_add_to_lib_1:
					case R.integer.img_btn_ctrl_add_to_lib_2:
						// add to library
						SNP2_ITEM_LIST item = new SNP2_ITEM_LIST();
						item.strGetItemId = pMain.pList.strAlbumId;
						item.btListType = 1;
						pMain.m_msRhapsodyComm.AddToLibrary(item);
						
						// AddToLibrary reports its outcome through pMain.m_Ret, which is read
						// right after the call.
						if (pMain.m_Ret.bIsError == true)
						{
							pMain.ShowNotiTCPRevError();
						}
						else
						{
							
							Hashtable<String, Object> data = new Hashtable<String, Object>();
							data.put("nTimeOut", 3000);
							data.put("notiType", 11);
							data.put("title", "Confirmation");
							data.put("content", "This Album has been added to your library.");
							pMain.ShowNotiPage(data);
						}
						break;
					case R.integer.img_btn_ctrl_add_to_playlist:
					case R.integer.img_btn_ctrl_add_to_playlist_1:
					case R.integer.img_btn_ctrl_add_to_playlist_2:
					case R.integer.img_btn_ctrl_add_to_playlist_3:
					case R.integer.img_btn_ctrl_add_to_playlist_4:
					case R.integer.img_btn_ctrl_add_to_playlist_5:
						pMain.pList.nTopListItemNo = 3;
						pMain.pList.nSelectType = 0;
						pMain.pList.nCurrentItemIndex = 0;
						pMain.pList.strGetItemId = pMain.pList.strAlbumId;
						pMain.pList.btListType = 1;
						
						pMain.pList.nPageDetail = 212;
						pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
						
						break;
						
					case R.integer.img_btn_ctrl_remove_playlist:
						// Remove Playlist
						pMain.m_msRhapsodyComm.MyPlaylistRemovePlaylist(pMain.pList.strPlaylistId);
						if (pMain.m_Ret.bIsError == true)
						{
							pMain.ShowNotiTCPRevError();
						}
						else
						{
							pMain.ShowRhapsodyNotiPage(316);
						}
						break;
					case R.integer.img_btn_ctrl_filter:
						pMain.ShowFavoritesBrowserPage(503);
						break;							
					}
	        		
				} 
				catch(Exception e) 
				{
					// On failure the button state is reset and the exception message is shown.
					log.print("onTouch() Error : " + e );
					setEventMenuBtn(id);
					pMain.ShowNotiPage(e.getMessage(), true);
				} 
				finally 
				{
					// Runs on success and on failure, so the waiting indicator is always hidden.
					HideWaiting();
				}
	        } 
	      }); 
		pMain.thTCPCmd.start();
	}
	
	@Override
	public void onScroll(AbsListView view, int firstView, int visibleItemCount,
			int totalItemCount) 
	{
		log.print("onScroll() firstView = " + firstView + ", visibleItemCount" + visibleItemCount);
		
		// While isConfigurationChanged is set, both the base scroll handling and osScroll are
		// skipped.
		if (isConfigurationChanged == true)
		{
			log.print("isConfigurationChanged == true");
			return;
		}
		super.onScroll(view, firstView, visibleItemCount, totalItemCount);
		osScroll(view, firstView, visibleItemCount, totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) 
	{
		super.onScrollStateChanged(view, scrollState);
	}
		
	@Override
	public void getCurrentFoucsChar(char fouc)
	{
		TouchUpAlphaIndex(fouc);
		
	}

	public void DeleteItem(final ClassSNP2BrowserInfo item)
	{
		// The adapter change is posted through SetUiRunnable, so this can be called from the
		// command thread.
		pMain.SetUiRunnable(new Runnable() {			
			public void run() {
				adapter.remove(item);
			}
		});
	}
	
	public void onTouchLIstItem(View v, int action, final ClassSNP2BrowserInfo item) 
	{		
		log.print("onTouchLIstItem() " + action);		
		if (action == MotionEvent.ACTION_DOWN)
		{
			// A "Play All Now" row with nNo -1 ignores the press: no hold message is queued and
			// SelectedInfo is left unchanged.
			if (item.nNo == -1 && item.strValue.startsWith("Play All Now"))
			{
				return;
			}
			
			bIsOptionPopupOpen = false;
						
			Message msg = new Message();
            msg.what = 0;
            msg.obj = item.strValue;
            // Message 0 fires 1800 ms after the press unless a release or cancel removes it first,
            // so only a press held that long reaches m_Handler.
            m_Handler.sendMessageDelayed(msg, 1800);
			
			pMain.SelectedInfo = item;
		}
		else if(action == MotionEvent.ACTION_CANCEL)
		{			
			m_Handler.removeMessages(0);
		}
		else if(action == MotionEvent.ACTION_UP)
		{
			// Removing the pending message here means a release within 1800 ms is treated as a
			// click, not a hold.
			m_Handler.removeMessages(0);
			
			// If bIsOptionPopupOpen became true since the press, the release does not also run the
			// click action.
			if (bIsOptionPopupOpen == true)
			{
				return;
			}
			
			if (isThreadAlive() == true)
			{
				log.print("this.isThreadAlive() == true then return!!");
				return;
			}
							
			pMain.playBeep();
			ShowWaiting();
			
			pMain.thTCPCmd = new Thread(new Runnable(){
				public void run() { 
		        	try 
		        	{
		        		log.print("onTouchLIstItem setThreadRunnable RUN");
		        		
		        		// Page codes that are not listed still beep and show the waiting
		        		// indicator, but take no action.
		        		switch(nPageDetail)
		        		{
		        		case 102: // pandora new station list
		        			// set my new station's parameter
							pMain.pList.nSelectType = 0;
							// The chosen row's number and item id become the selection and search
							// keyword for page 103.
							pMain.pList.nCurrentItemIndex = item.nNo;
							pMain.pList.strSearchKeyword = item.strItemId;
									
							pMain.pList.nPageDetail = 103;
							pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
							
		        			break;
		        			
		        		case 201:
		        		case 203:
		        		case 204:
		        		case 206:
		        		case 207:
		        		case 208:
		        		case 209:
		        		case 210:
		        		case 211:
		        		case 212:
		        		case 214:
		        		case 216:
		        			menuRhapsodyClicked(item);
		        			break;			
		        		case 301:
		        		case 304:
		        		case 305:
		        		case 307:
		        		case 313:
		        		case 316:
		        		case 309:
		        			menuMyMusicClicked(item);
		        			break;
		        		case 403:
		        		case 404:
		        		case 406:
		        		case 407:
		        		case 408:
		        			menuvTunerClicked(item);
		        			break;
		        		case 501:
		        		case 503:
		        		case 504:
		        		case 505:
		        		case 506:
		        			menuSiriusXMClicked(item);
		        			break;
		        		
		        		case 600:
		        			pMain.pList.nSelectType = 0;
		        			menuWindowsMedia(item);
		        			break;
		        					        			
		        		/** Deezer */
		        		case 908:
		        		case 911:
		        		case 913:
		        		case 915:
		        		case 916:
		        		case 918:
		        		case 921:
		        		case 923:
		        		case 926:		        			
		        			menuDeezerClicked(item);
		        			break;
		        		}
						
					} 
					catch(Exception e) 
					{
						log.print("onTouchLIstItem() Error : " + e );
					} 
					finally 
					{
						HideWaiting();
					}
		        } 
		      });
			pMain.thTCPCmd.start();
		}
	}
	
	/**
	 * 전 페이지에 대한 정보를 받아 그 페이지로 이동
	 * - Browser 관련 페이지에서 메뉴 버튼과 뒤로 가기 버튼에 대한 실행시 사용
	 * @throws Exception
	 */
	void GoBack() throws Exception
	{
		log.print("GoBack() nPageDetail : " + nPageDetail);
		
		switch(nPageDetail)
        {
        case 102:
        	
        	// Restores the saved browser list before returning to page 100.
        	pMain.SetListFromBrowserlist();	// restore
        	pMain.pList.nSelectType = 3;
			pMain.pList.nPageDetail = 100;
        	pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
        	
        	break;
       
        /** Rhapsody */
        case 201:
        case 203:
        case 204:
        case 206:
        case 207:
        case 208:
        case 209:
        case 210:
        case 211:
        case 212:
        case 214:
        case 216:
        	if (pMain.pList.nGoBackPage == 4) // 본 페이지가 NowPlaying 에서 들어온 경우
        	{
        		pMain.ShowNowPlayingPage(false);
        		pMain.pList.nGoBackPage = 5;
        		break;
        	}
        	
        	if (pMain.pList.nDepth == 1) // 초기 디폴트 페이지인 경우
        	{
        		pMain.pList.clear();        		
        		pMain.pList.nPageDetail = 200;        		
        		pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
        	}
        	else
        	{	        	
        		pMain.pList.nSelectType = 1;        	
	        	// Rhapsody and Deezer also restore the stored top item, so the previous list opens
	        	// at the row it showed before.
	        	pMain.pList.nTopListItemNo = pMain.pList.GetBeforenTopListItemNo(); // From Stored variable
	        	pMain.ShowMenuBrowserPage(pMain.pList.GetBeforePageDetail());		            		        			        	
        	}
    		
        	break;				            
       
        /** My Music */
        case 301:
        case 304:
        case 305:
        case 307:	        		
        // These pages always go to the stored previous page, whatever the depth or nGoBackPage.
        case 316: // 이전 페이지로 무조건 이동
        	pMain.pList.nSelectType = 1;        	
        	pMain.ShowMenuBrowserPage(pMain.pList.GetBeforePageDetail());
        	
        	break;
        	
        case 309:
        	if (pMain.pList.nGoBackPage == 4) // 본 페이지가 NowPlaying 에서 들어온 경우
        	{
        		pMain.ShowNowPlayingPage(false);
        		pMain.pList.nGoBackPage = 5;
        		break;
        	}
        	
        	if (pMain.pList.nDepth == 1) // 초기 디폴트 페이지인 경우
        	{
        		pMain.pList.clear();        		
        		pMain.pList.nPageDetail = 300;        		
        		pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
        	}
        	else
        	{ 
        		pMain.pList.nSelectType = 1;        	
              	pMain.ShowMenuBrowserPage(pMain.pList.GetBeforePageDetail());
        	}        	
        	break;			              	 	 
        	
        // These pages always restore the saved list and reopen the My Music root 300.
        case 312:
        case 313:
        	pMain.SetListFromBrowserlist();
        	pMain.pList.clear();
    		pMain.pList.nPageDetail = 300;
    		pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);        		
        	
    		break;              		 		        	
        	/** vTuner */
        case 403:
        case 404:
    	case 406:
    	case 407:
    	case 408:
    		
    		if (pMain.pList.nGoBackPage == 4) // 본 페이지가 NowPlaying 에서 들어온 경우
        	{
        		pMain.ShowNowPlayingPage(false);
        		pMain.pList.nGoBackPage = 5;
        		break;
        	}
    		
    		if (pMain.pList.nDepth == 1) // 초기 디폴트 페이지인 경우
        	{        		
        		pMain.pList.clear();        		
        		pMain.pList.nPageDetail = 400;        		
        		pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
        	}
        	else
        	{
	        	pMain.pList.nSelectType = 1;        	
	        	pMain.ShowMenuBrowserPage(pMain.pList.GetBeforePageDetail());
        	}
    		
        	break;
        	
        case 501:
        case 503:
        case 504:
        case 505:
        case 506:
	        pMain.pList.nSelectType = 1;        	
	        pMain.ShowMenuBrowserPage(pMain.pList.GetBeforePageDetail());	        	
        	break;
        	
        /** Browsing 관련 페이지 */
        case 600:
        	// At depth 1 this leaves for page 50. Deeper, the Windows Media list is reloaded in
        	// place instead of opening a previous page.
        	if (pMain.pList.nDepth == 1)
        	{
        		pMain.ShowMenuBrowserPage(50);
        	}
        	else
        	{
        		pMain.pList.nSelectType = 1;        		
        		setListWindowsMedia();
        	}
        	
        	break;
        	
        /** Deezer */
		case 908:
		case 911:
		case 913:
		case 915:
		case 916:
		case 918:
		case 921:
		case 923:
		case 926:		
			if (pMain.pList.nGoBackPage == 4) // 본 페이지가 NowPlaying 에서 들어온 경우
        	{
        		pMain.ShowNowPlayingPage(false);
        		pMain.pList.nGoBackPage = 5;
        		break;
        	}
			
			if (pMain.pList.nDepth == 1) // 초기 디폴트 페이지인 경우
        	{
        		pMain.pList.clear();        		
        		pMain.pList.nPageDetail = 900;        		
        		pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
        	}
        	else
        	{            	
        		pMain.pList.nSelectType = 1;        	
	        	pMain.pList.nTopListItemNo = pMain.pList.GetBeforenTopListItemNo(); // From Stored variable
	        	pMain.ShowMenuBrowserPage(pMain.pList.GetBeforePageDetail());  
        	}     	
			
			break;
        }
		
	}
	
	/**
	 * Loads the rows for the current page code on a background thread. A failure shows an error
	 * and goes back; the title is refreshed in every case.
	 */
	public void showList()
	{
		ShowWaiting();
		
		pMain.thTCPCmd = new Thread(new Runnable()
		{
			public void run() 
			{ 
				try 
				{
					switch(nPageDetail)
					{
					case 102: // pandora new station list
						
						setListPandoraCreateNewStation();
						SetOptionBar(102, false);	
						
						break;
					/** Rhapsody */
			        case 201:
			        case 203:
			        case 204:
			        case 206:
			        case 207:
			        case 208:
			        case 209:
			        case 210:
			        case 211:
			        case 212:
			        case 214:
			        case 216:
			        	setListRhapsody();
			        	// An empty list on page 211 with top item 3 and list type 0 shows notice
			        	// 315 instead of an empty page.
			        	if (pMain.pList.nListTotalCount   == 0 &&
						   pMain.pList.nPageDetail      == 211 &&
						   pMain.pList.nTopListItemNo   == 3 &&
						   pMain.pList.btListType       == 0)
			        	{
			        		pMain.ShowRhapsodyNotiPage(315);
			        	}
			        	break;

			        /** My Music */		        	
	        		case 301:
	        		case 304:
	        		case 305:
	        		case 307:	        		
	        		case 313:
	        			setListMyMusic();
	        			break;
	        			
	        		case 309:
					case 316:				
						setListMyMusic();
						// Only these two My Music pages also start the image download after the
						// list is filled.
						startImageDownloadThread();				
						break;		
					/** vTuner */
		        	case 403:
		        	case 404:
		        	case 406:
					case 407:
					case 408:
						setListvTuner();
			        	break;   
			        /** SiriusXM */
		        	case 501:
			        case 503:
			        case 504:
			        case 505:
			        case 506:	
			        	
			        	setListSiriusXM();
			        	break;
			        /** Browsing 관련 페이지 */
			        case 600:
			        	setListWindowsMedia();
			        	
			        	// When no storage rows come back, a notice is shown and nNotiPage is set
			        	// to 800.
			        	if (pMain.pList.rows.size() == 0)
			        	{
			        		pMain.ShowNotiPage("Storages information is not available.", true);
			        		pMain.nNotiPage = 800;
			        	}
			        	
			        	break;
			        	
			        /** Deezer */ 
	        		case 908:
	        		case 911:
					case 913:
					case 915:
					case 916:
					case 918:
					case 921:
					case 923:
					case 926:					
						setListDeezer();
						break;
		        	}
				} 
				catch (Exception e) 
				{
					log.print("showList() Error : " + e);
					
					try 
		        	{
						// The "0001" message marks an empty result, so no error popup is shown for
						// it; every other failure gets a 3000 ms popup before going back.
						if (e.getMessage().equals("0001") == false) // 데이터가 없는 경우
			        	{
							Hashtable<String, Object> data = new Hashtable<String, Object>();
							data.put("nTimeOut", 3000);
							data.put("notiType", 11);		
							data.put("title", "Error");
							data.put("content", e.getMessage());
							pMain.ShowNotiPage(data);
			        	}
						
						// The wait matches the popup's 3000 ms timeout, so the page only goes back
						// once the message has had its time on screen.
						Thread.sleep(3000);
						GoBack();
					} 
					catch (Exception e1) 
					{
						e1.printStackTrace();
					}					
				}
				finally
				{
					// SetTopTitle is posted to the UI thread because this block runs on the
					// command thread.
					pMain.SetUiRunnable(new Runnable() 
					{			
						public void run() 
						{
							SetTopTitle();
						}
					});
					HideWaiting();
				}
			} 
		});		
		pMain.thTCPCmd.start();
	}
}
