package com.bratevo.tcandroid.module.snp2;

import android.widget.AbsListView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.module.snp2.data.ClassSNP2BrowserInfo;
import com.bratevo.tcandroid.module.snp2.data.MyMusicImageData;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_ITEM_LIST;
import java.util.Hashtable;

/**
 * Handles list clicks and notification buttons for SiriusXM and Deezer pages, and loads the header
 * artwork for the list on a background thread.
 */
public class BrowserMenuOneText extends BrowserMenuBase implements AbsListView.OnScrollListener{	
	
	/**
	 * Pause in milliseconds between artwork retries in both download loops.
	 */
	long sleepTime = 300L;
	//SiriusXM
	//*******************************************************************************
    //menuSiriusXMOther
    //******************************************************************************* 
	private void menuSiriusXMOther( int buttonID)
	{
		log.print(String.format("menuSiriusXMOther(%d)", buttonID));
		try
		{
			// Button IDs mean different things on each notification page. A button or page not
			// listed here does nothing.
			switch(pMain.nNotiPage)
			{
				case 502:
					switch(buttonID)
					{
						case 1: 
							playSiriusXM(pMain.SelectedInfo, true);
							break;
						case 2:	pMain.ShowNowPlayingPage(false);break;
					}
					break;
					
				case 500:
					switch(buttonID)
					{
						case 1:	
							playSiriusXM(pMain.SelectedInfo, false);
							break;
						case 2: 
							pMain.ShowFavoritesBrowserPage(504);
							break;
						case 3: pMain.closeNotif(1000);break;
					}
					
					break;
					
				// Page 508 ignores which button was pressed and clears nNotiPage so the notice is
				// not handled again.
				case 508:
					pMain.GotoServiceTop(4);
					pMain.nNotiPage = 0;
					break;
				
			}
		}
		catch(Exception e)
		{
			log.print("menuSiriusXMOther() error : " + e);
			// Errors end here as a notification. menuDeezerOther rethrows them to its caller
			// instead.
			pMain.ShowNotiPage(e.getMessage(), true);
		}
		finally
		{
			log.print(String.format("menuSiriusXMOther(%d) - end", buttonID));
		}
	}
	
  //DEEZER MODULE
  //*******************************************************************************
    //menuDeezerClicked
    //******************************************************************************* 
    private void menuDeezerClicked(ClassSNP2BrowserInfo info)
    {
    	log.print("menuDeezerClicked(): " +nPageDetail);
    	try
    	{
		    // Each branch fills pMain.pList first and shows the page last, using the new
		    // nPageDetail.
		    switch(nPageDetail)
		    {
				case 908:
					playDeezer(info);
					break;
					
				case 911:
					// Any other nNo leaves pMain.pList.nPageDetail as it was, so that page is
					// shown again.
					switch(info.nNo)
					{					
						case 0: pMain.pList.nPageDetail = 912; break;
						case 1: pMain.pList.nPageDetail = 913; break;
					}
					pMain.pList.nSelectType = 0;
					pMain.pList.strLeftTitle = info.strValue;   
					pMain.pList.nCurrentItemIndex = info.nNo;
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
					break;
					
				case 913:
					
					pMain.pList.nSelectType = 0;
					pMain.pList.strGetItemId = info.strItemId;
					pMain.pList.strLeftTitle = info.strValue;
					
					pMain.pList.nCurrentItemIndex = info.nNo;
					pMain.pList.nPageDetail = 914;
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
					break;
					
				// Both chart pages open the artist page, and the item id is stored as both the
				// artist id and the get id.
				case 918:
				case 923:
					
					pMain.pList.btListType = 0;
					pMain.pList.nSelectType = 0;
					pMain.pList.strArtistId = info.strItemId;
					pMain.pList.strGetItemId = info.strItemId;
					pMain.pList.strLeftTitle = info.strValue;
					
					pMain.pList.nCurrentItemIndex = info.nNo;
					pMain.pList.nPageDetail = 906;
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
					break;	
					
				case 926:
					pMain.pList.nPageDetail = 927;
					pMain.pList.strGenreId = info.strItemId;
					pMain.pList.nSelectType = 0;
					pMain.pList.strLeftTitle = info.strValue + "\nRadio Stations";   
					pMain.pList.nCurrentItemIndex = info.nNo;
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
					break;
					
				case 915:
					
					// nNo 0 keeps btListType. nNo 1 to 4 give btListType 0 to 3 and pages 917 to
					// 920. Any other nNo keeps the previous page and title.
					switch(info.nNo)
					{
						case 0: 
							pMain.pList.nPageDetail = 916;
							pMain.pList.strLeftTitle = "Genres";
							break;
						case 1: 
							pMain.pList.btListType = 0;
							pMain.pList.nPageDetail = 917;
							pMain.pList.strLeftTitle = info.strValue + " Charts";
							break;
						case 2: 
							pMain.pList.btListType = 1;
							pMain.pList.nPageDetail = 918;
							pMain.pList.strLeftTitle = info.strValue + " Charts";
							break;
						case 3: 
							pMain.pList.btListType = 2;
							pMain.pList.nPageDetail = 919;
							pMain.pList.strLeftTitle = info.strValue + " Charts";
							break;
						case 4: 
							pMain.pList.btListType = 3;
							pMain.pList.nPageDetail = 920;
							pMain.pList.strLeftTitle = info.strValue + " Charts";
							break;
					}
					pMain.pList.nSelectType = 0;
					pMain.pList.nCurrentItemIndex = info.nNo;
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
					break;
					
				case 916:
					pMain.pList.nPageDetail = 921;
					pMain.pList.nSelectType = 0;
					pMain.pList.strGenreId = info.strItemId;
					pMain.pList.strLeftTitle = info.strValue + " Charts";
					pMain.pList.nCurrentItemIndex = info.nNo;
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
					break;
					
				case 921:
					switch(info.nNo)
					{
						case 0: 
							pMain.pList.btListType = 0;
							pMain.pList.nPageDetail = 922; 
							break;
						case 1: 
							pMain.pList.btListType = 1;
							pMain.pList.nPageDetail = 923; 
							break;
						case 2: 
							pMain.pList.btListType = 2;
							pMain.pList.nPageDetail = 924; 
							break;
						case 3: 
							pMain.pList.btListType = 3;
							pMain.pList.nPageDetail = 925; 
							break;
					}
					pMain.pList.nSelectType = 0;
					// Puts the chosen chart on a second line. For example, "Pop Charts" with
					// "Albums" becomes "Pop\nAlbums Charts". If the title has no " Charts", it
					// stays unchanged.
					pMain.pList.strLeftTitle = pMain.pList.strLeftTitle.replace(" Charts", "\n" + info.strValue + " Charts");
					pMain.pList.nCurrentItemIndex = info.nNo;
					pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
					break;
			}
    	}
    	catch(Exception e)
    	{
			log.print("menuDeezerClicked() error : " + e);
			pMain.ShowNotiPage(e.getMessage(), true);
    	}
    }
  //*******************************************************************************
	//menuDeezerOther
   	//******************************************************************************* 
    private void menuDeezerOther(int buttonID) throws Exception
    {
    	log.print(String.format("menuDeezerOther(%d)", buttonID));
    	try
    	{
    		switch(pMain.nNotiPage)
    		{
    			case 905:
    				
    				switch(buttonID)
    				{
    					case 1: addToLibraryDeezer(pMain.SelectedInfo);break;
    					case 2: ShowCreateDeezerPlaylistpage(pMain.SelectedInfo);break;
    					case 3: pMain.closeNotif(1000);break;
    				}
    				break;
    		}
    	}
    	catch(Exception e)
    	{
    		log.print("menuDeezerOther() error : " + e);
    		throw e;
    	}
    	finally
    	{
    		log.print(String.format("menuDeezerOther(%d) - end", buttonID));
    	}
    }
    //*******************************************************************************
    //playDeezer
    //******************************************************************************* 
    private void playDeezer(ClassSNP2BrowserInfo info) throws Exception
    {
    	// Only page 908 sends a play request. On any page the selected index is still stored.
    	SNP2_ITEM_LIST infoBuff = new SNP2_ITEM_LIST();
    	infoBuff.nCurrentItemIndex = info.nNo;
    	pMain.pList.nCurrentItemIndex = info.nNo;
		
		if(nPageDetail == 908)
		{
			
			pMain.ShowNotiPage(2, String.format("Starting\n%s.", info.strValue));
			infoBuff.btListType = pMain.pList.btListType;
			infoBuff.strAlbumId = pMain.pList.strAlbumId;
			infoBuff.strLeftTitle = pMain.pList.strLeftTitle;
			infoBuff.strGetItemId = info.strItemId;
			infoBuff.strGetItemName = info.strValue;
						
			pMain.m_msDeezerComm.PlayTrack(infoBuff, pMain.g_trackInfo);

			
		}	
    	// The result of the comm call is read from the shared pMain.m_Ret, not from a return
    	// value. No other request may run between the call and this check.
    	if(pMain.m_Ret.bIsError)
    	{
    		pMain.ShowNotiTCPRevError();
    	}
    	else
    	{
    		pMain.closeNotif(1000);
    		pMain.ShowNowPlayingPage(true);
    	}
    
    }
    //*******************************************************************************
    //addToLibraryDeezer
    //******************************************************************************* 
    private void addToLibraryDeezer( ClassSNP2BrowserInfo info) throws Exception
    {
    	String strMsg = "";
    	SNP2_ITEM_LIST infoBuff = new SNP2_ITEM_LIST();

    	infoBuff.strGetItemId = info.strItemId;
    	infoBuff.strGetItemName = info.strValue;
    	
    	// On any other page strMsg stays empty and btListType keeps its default, yet the request
    	// is still sent.
    	switch(nPageDetail)
    	{
    		case 903:
    			strMsg = "This Track has been Added to your Deezer library.";
    			infoBuff.btListType = 2;
    			break;
    		case 906:    		
    		case 908:
    			strMsg = "This Track has been Added to your Deezer library.";
    			infoBuff.btListType = pMain.pList.btListType;
    			break;
    		case 907:
    			strMsg = "This Album has been Added to your Deezer library.";
    			infoBuff.btListType = pMain.pList.btListType;
    			break;
    		
    	}
    	pMain.m_msDeezerComm.AddToLibrary(infoBuff);	
    	
    	if(pMain.m_Ret.bIsError)
    	{
    		pMain.ShowNotiTCPRevError();
    	}
    	else
    	{
    		Hashtable<String, Object> ht = new Hashtable<String, Object>();
		    // The confirmation closes after 3000 ms.
		    ht.put("nTimeOut", 3000);
		    ht.put("notiType", 11);
		    ht.put("title", "Confirmation");
		    ht.put("content", strMsg);
		    pMain.ShowNotiPage(ht); 
    	}

    }
  //*********************************************************************************
    //SetLibraryDeezer
    //******************************************************************************* 
    @Override
    public void SetLibraryDeezer(boolean bIsAdd) throws Exception
    {
    	String strMsg = "";
    	
    	SNP2_ITEM_LIST infoBuff = new SNP2_ITEM_LIST();

    	// btListType codes: 1 adds an artist, 3 removes an artist, 2 adds an album, 4 removes an
    	// album. Other pages throw before any request is sent.
    	switch(nPageDetail)
    	{
    		case 906:
			{
				if(bIsAdd)
				{
					strMsg = "This Artist has been Added to your Deezer library.";
					infoBuff.btListType = 1;
				}
				else
				{
					strMsg = "This Artist has been Removed from your Deezer library.";
					infoBuff.btListType = 3;
				}
				// The artist is taken from the stored artist id and name, not from a list row.
				infoBuff.strGetItemId = pMain.pList.strArtistId;
				infoBuff.strGetItemName = pMain.pList.strArtistName;
			}
				break;
			case 908:
			{
				if(bIsAdd)
				{
					strMsg = "This Album has been Added to your Deezer library.";
					infoBuff.btListType = 2;
				}
				else
				{
					strMsg = "This Album has been Removed from your Deezer library.";
					infoBuff.btListType = 4;
				}
				infoBuff.strGetItemId = pMain.pList.strAlbumId;
				infoBuff.strGetItemName = pMain.pList.strLeftTitle;
			}
				break;
    		default:    			
    			throw new Exception("This page should not use.");    			
    	}
    	
    	pMain.m_msDeezerComm.SetLibrary(infoBuff);
    	if(pMain.m_Ret.bIsError)
    	{
    		pMain.ShowNotiTCPRevError();
    	}
    	else
    	{
    		// The option bar and btIsExistInMyLibrary change only after a successful request.
    		// Artist pages use 130 and 131, album pages use 132 and 133, chosen by the new state.
    		switch(nPageDetail)
	    	{
	    	case 906:
	    		if(bIsAdd)
				{
	    			pMain.pList.btIsExistInMyLibrary = 1;
	    			SetOptionBar(131, false);
				}
	    		else
	    		{
	    			pMain.pList.btIsExistInMyLibrary = 0;
					SetOptionBar(130, false);
	    		}
	    		break;
	    	case 908:
	    		if(bIsAdd)
				{
	    			pMain.pList.btIsExistInMyLibrary = 1;
					SetOptionBar(133, false);
				}
	    		else
	    		{
	    			pMain.pList.btIsExistInMyLibrary = 0;
					SetOptionBar(132, false);
	    		}
	    		break;
	    	}
    		Hashtable<String, Object> ht = new Hashtable<String, Object>();
		    ht.put("nTimeOut", 3000);
		    ht.put("notiType", 11);
		    ht.put("title", "Confirmation");
		    ht.put("content", strMsg);
		    pMain.ShowNotiPage(ht); 
    	}
    	
    }

  //*******************************************************************************
  // downLoadImage Thread
  //******************************************************************************* 
    void startImageDownloadThread()
    {
    	log.print("startImageDownloadThread()");
    	// Clear the stop flag before starting, or a flag left set by an earlier stop would end the
    	// retry loop at once.
    	bIsImageDownLoadThreadStop = false;
    	thImageDownLoad = new Thread(new Runnable() {
    	    @Override
    	    public void run() { 	    	
    	    	// nPageDetail is read when the thread runs, not when it is started. Pages not
    	    	// listed load no artwork.
    	    	switch(nPageDetail)
    	        {
    	        	case 309:
    	        	case 316:
	    	        	Thread_downLoadMyMusicThumnail();
	    	        	break;
    	        	case 204:
    	        	case 206:
    	        	case 216:
    	        		Thread_downLoadThumnail(R.drawable.snp2_art_napster_lg);
	    	        	break;
    	        	
    	        	case 908:
    	        		Thread_downLoadThumnail(R.drawable.snp2_art_deezer_lg);
	    	        	break;
	    	        case 406:
	    	        	Thread_downLoadThumnail(R.drawable.snp2_art_vtuner_lg);
	    	        	break;
	    	     
    	        }
    	    	//End Thread
    	    }    	    

    	  });

    	thImageDownLoad.start();	
    }    
    //==================================================================
    //Thread_downLoadMyMusicThumnail
    //==================================================================
    void Thread_downLoadMyMusicThumnail()
    {
    	String strLocalPath = null;
    	
    	log.print("Thread_downLoadMyMusicThumnail()");
    	
    	// The cache key is the album id joined to the title. For example, 12 and "Blue" give
    	// "12Blue". This replaces strArtworkURL.
    	pMain.pList.strArtworkURL = pMain.pList.nAlbumId +pMain.pList.strLeftTitle;
    	log.print(String.format("URL : [%s]", pMain.pList.strArtworkURL));
    	if( pMain.im.cachemanger.containsKey(pMain.pList.strArtworkURL))
        {
        	strLocalPath = pMain.im.cachemanger.get(pMain.pList.strArtworkURL);
        	log.print("strLocalPath = " + strLocalPath);
        	setSubTitleArtwork(strLocalPath);
        	setBrowserListTitle(pMain.pList.strLeftTitle);
    		return;
        }
    	else
    	{
    		// Show the placeholder while the artwork is fetched.
    		setSubTitleArtwork(R.drawable.snp2_art_mymusic_lg);
        	setBrowserListTitle(pMain.pList.strLeftTitle);
    	}
    	
    	// retry until the artwork is obtained or the thread is stopped
    	while(!bIsImageDownLoadThreadStop)
    	{
    		try
    		{
    			int nAlbumId = pMain.pList.nAlbumId;
    	        MyMusicImageData infoBuff = new MyMusicImageData();
    	        pMain.m_msMyMusicComm.GetAlumartImage((byte) 1, nAlbumId, infoBuff);
    	        
    			if(pMain.m_Ret.bIsError)
    			{
    				throw new Exception(pMain.m_Ret.strMsg);
    			}
    			
    	        // Type 1 sends a URL to download, and type 2 sends the image bytes inline. Any
    	        // other type leaves strLocalPath null and still ends the loop.
    	        switch(infoBuff.btAlbumArtworkType)
    	        {
    	        	case 1:
    	        		
    	        		log.print(String.format("URL : [%s]", infoBuff.strURL));
    	        		if ( pMain.im.isInternetReachable())
    	        		{
	    	        		pMain.im.deleteFile();
	    					strLocalPath = pMain.im.downloadBitmap(infoBuff.strURL);
	    					
	    					if(strLocalPath == null)
	    					{
	    						throw new Exception("!!!!!!");
	    					}
    	        		}
    					else
    					{
    						throw new Exception("!!!!!!");
    					}
	    	        	break;
	    	        	
    	        	case 2:
    	        		log.print("AlbumArtwork DataLength = " + infoBuff.nAlbumArtworkDataLength);
    					strLocalPath = pMain.im.SaveBitmap(infoBuff.imageBuffer);
    	        		break;
    	        }
    	        // Leaves the retry loop after one pass without error. Any exception skips this and
    	        // tries again after sleepTime.
    	        break;
    		}
        	catch(Exception e)
        	{
        		setSubTitleArtwork(R.drawable.snp2_art_mymusic_lg);
        		log.print("Thread_downLoadMyMusicThumnail() Error : " + e);
				try 
				{
					Thread.sleep(sleepTime);
				} 
				catch (InterruptedException e1) {;}
        	}
    	}
        // Stores whatever strLocalPath holds. It is null when the stop flag ended the loop before
        // any success.
        pMain.im.cachemanger.put(pMain.pList.strArtworkURL, strLocalPath);
    	log.print("strLocalPath = " + strLocalPath);
    	setSubTitleArtwork(strLocalPath);
		log.print("Thread_downLoadMyMusicThumnail()- end");
    }
    //==================================================================
    //Thread_downLoadThumnail
    //==================================================================
    void Thread_downLoadThumnail(int nDefaultImageResource)
    {
    	String strLocalPath = null;
    	log.print("Thread_downLoadThumnail()");
    	log.print(String.format("URL : [%s]", pMain.pList.strArtworkURL));
    	// An empty URL shows the default image with no download and no cache entry.
    	if( pMain.pList.strArtworkURL.length() == 0)
        {
    		setSubTitleArtwork(nDefaultImageResource);
    		setBrowserListTitle(pMain.pList.strLeftTitle);
    		return;
        }
    	if( pMain.im.cachemanger.containsKey(pMain.pList.strArtworkURL))
        {
        	strLocalPath = pMain.im.cachemanger.get(pMain.pList.strArtworkURL);
        	log.print("strLocalPath = " + strLocalPath);
        	setSubTitleArtwork(strLocalPath);
        	setBrowserListTitle(pMain.pList.strLeftTitle);
    		return;
        }
    	else
    	{
    		setSubTitleArtwork(nDefaultImageResource);
        	setBrowserListTitle(pMain.pList.strLeftTitle);
    	}
    	
    	// retry until the artwork is downloaded or the thread is stopped
    	while(!bIsImageDownLoadThreadStop)
    	{
    		try
    		{
    			if ( pMain.im.isInternetReachable())
        		{
        			// Each attempt deletes a file through im before downloading.
        			pMain.im.deleteFile();
					strLocalPath = pMain.im.downloadBitmap(pMain.pList.strArtworkURL);
					
					if(strLocalPath == null)
					{
						throw new Exception("~~~~~");
					}
        		}
				else
				{
					throw new Exception("~~~~~~~~~~");
				}
				break;
    		}
    		catch(Exception e)
    		{
    			log.print("Thread_downLoadThumnail() Error : " + e);
    			try 
				{
					Thread.sleep(sleepTime);
				} 
				catch (InterruptedException e1) {;}
    		}
    	}
    	pMain.im.cachemanger.put(pMain.pList.strArtworkURL, strLocalPath);
    	log.print("strLocalPath = " + strLocalPath);
    	setSubTitleArtwork(strLocalPath);
		log.print("Thread_downLoadThumnail()- end");
    }  
}
