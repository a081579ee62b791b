package com.bratevo.tcandroid.module.snp2;

import android.widget.AbsListView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.custom.CustomReorderListView;
import com.bratevo.tcandroid.module.snp2.data.ClassSNP2BrowserInfo;
import com.bratevo.tcandroid.module.snp2.data.MyMusicImageData;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_ITEM_LIST;
import java.util.Hashtable;

// Browser menu of image and single-text rows: Deezer library and playlist actions, and the
// background threads that download and cache row artwork and the left-side image.
public class BrowserMenuImgOneText extends BrowserMenuBase implements AbsListView.OnScrollListener,
		CustomReorderListView.DropListener, CustomReorderListView.KeyDownGrabberListener {

	
	/**
	 * Read by the download threads, which pause every sleepTime while the list is not idle.
	 */
	int m_scrollState = SCROLL_STATE_IDLE;
	
	//-- to ImageDown Thread
	int m_nStartPos = 0;
	/**
	 * Back-off in milliseconds for paused, waiting and failed steps; successful steps sleep only
	 * 10 to 50.
	 */
	long sleepTime = 300; 	
	/**
	 * Caps updateList calls at 8 for each run; only stopImageDownloadThread resets it, so later
	 * rows get artwork without a forced refresh.
	 */
	int nUpdateCnt = 0;

	//-- add to library on Deezer
	private void addToLibraryDeezer(ClassSNP2BrowserInfo item) throws Exception {
		
		String msg = "";
		SNP2_ITEM_LIST stInfo = new SNP2_ITEM_LIST();
		stInfo.strGetItemId = item.strItemId;
		stInfo.strGetItemName = item.getStrValue();

		switch (nPageDetail) {
			case 903:
			case 920:
			case 925:
				msg = "This Track has been Added to your Deezer library.";
				stInfo.btListType = 2;
				pMain.m_msDeezerComm.AddToLibrary(stInfo);
				break;
				
			case 906:
			case 908:
				msg = "This Track has been Added to your Deezer library.";
				stInfo.btListType = pMain.pList.btListType;
				pMain.m_msDeezerComm.AddToLibrary(stInfo);
				break;
	
			case 907:
			case 914:
				msg = "This Album has been added to your Deezer library.";
				stInfo.btListType = 1;
				pMain.m_msDeezerComm.AddToLibrary(stInfo);
				break;

			case 919:
			case 924:
				// This playlist call leaves btListType at its default.
				msg = "This Playlist has been Added to your Deezer library.";
				pMain.m_msDeezerComm.AddToLibraryForPlaylist(stInfo);
				break;
			case 927:
				msg = "This Radio station has been Added to your Deezer library.";
				stInfo.btListType = 1;
				pMain.m_msDeezerComm.RadioStationByGenreHold(stInfo);
				break;
	
			default:
				break;
		}
		
		// m_Ret holds the result of the comm call above; the default case makes no call and shows
		// an empty message.
		if(pMain.m_Ret.bIsError){
			pMain.ShowNotiTCPRevError();
		}else{
			//showNotiPopup
			Hashtable<String, Object> values = new Hashtable<String, Object>();
			values.put("nTimeOut", 3000);
			values.put("notiType", 11);
			values.put("title", "Confirmation");
			values.put("content", msg);
			
			pMain.ShowNotiPage(values);
		}
	}
	



	@Override
	public void SetLibraryDeezer(boolean isSetToMyLibrary) throws Exception {

		String msg = "";
		SNP2_ITEM_LIST stInfo = new SNP2_ITEM_LIST();
		
		// Only 906 (artist) and 908 (album) are valid; any other page throws before a request is
		// sent. List types: artist add 1 and remove 3, album add 2 and remove 4.
		switch(nPageDetail){
			case 906: {
					if(isSetToMyLibrary) {
						stInfo.btListType = 1;
						msg = "This Artist has been Added to your Deezer library.";
					}
					else {
						stInfo.btListType = 3;
						msg = "This Artist has been Removed from your Deezer library.";
					}
					stInfo.strGetItemId = pMain.pList.strArtistId;
					stInfo.strGetItemName = pMain.pList.strArtistName;
				}
				break;
			case 908: {
					if(isSetToMyLibrary) { 
						stInfo.btListType = 2;
						msg = "This Album has been Added to your Deezer library.";
					}
					else { 
						stInfo.btListType = 4;
						msg = "This Album has been Removed from your Deezer library.";
					}
					stInfo.strGetItemId = pMain.pList.strAlbumId;
					stInfo.strGetItemName = pMain.pList.strLeftTitle;
				}
				break;
	
			default:
				throw new Exception("This page should not use.");
		}
		
		pMain.m_msDeezerComm.SetLibrary(stInfo);
		
		if(pMain.m_Ret.bIsError){
			pMain.ShowNotiTCPRevError();
			
		}else{
			// On success the stored library flag and the option bar button are flipped, so the
			// next press does the opposite action.
			switch(nPageDetail){
				case 906: {
					if(isSetToMyLibrary) { 
						pMain.pList.btIsExistInMyLibrary = 1;
						SetOptionBar(131, false);
					}
					else { 
						pMain.pList.btIsExistInMyLibrary = 0;
						SetOptionBar(130, false);
					}}
					break;
				case 908: {
					if(isSetToMyLibrary) { 
						pMain.pList.btIsExistInMyLibrary = 1;
						SetOptionBar(133, false);
					}
					else { 
						pMain.pList.btIsExistInMyLibrary = 0;
						SetOptionBar(132, false);
					}}
					break;
			}
			
			Hashtable<String, Object> values = new Hashtable<String, Object>();
			values.put("nTimeOut", 3000);
			values.put("notiType", 11);
			values.put("title", "Confirmation");
			values.put("content", msg);
			
			pMain.ShowNotiPage(values);
		}							
	}
	
	// remove from My Library
	public void RemoveFromLibraryDeezer(ClassSNP2BrowserInfo item) throws Exception {
		SNP2_ITEM_LIST stInfo = new SNP2_ITEM_LIST();
		// The list type comes from the current list, not from the row.
		stInfo.btListType = pMain.pList.btListType;
		stInfo.strGetItemId = item.strItemId;
		
		pMain.m_msDeezerComm.RemoveFromLibrary(stInfo);
		if(pMain.m_Ret.bIsError){
			pMain.ShowNotiTCPRevError();
		}else{
			// The row is removed only after the server confirms, so the list stays in step with
			// the library.
			DeleteItem(item);
		}		
	}			
	
	
	// remove Track From Playlist
	public void RemoveTrackFromPlaylistDeezer(ClassSNP2BrowserInfo item) throws Exception {
		SNP2_ITEM_LIST stInfo = new SNP2_ITEM_LIST();
		stInfo.strPlaylistId = pMain.pList.strPlaylistId;
		stInfo.strPlaylistName = pMain.pList.strPlaylistName;		
		stInfo.strGetItemId = item.strItemId;
		stInfo.strGetItemName = item.getStrValue();
		
		pMain.m_msDeezerComm.RemoveTrackFromPlaylist(stInfo);
		if(pMain.m_Ret.bIsError){
			pMain.ShowNotiTCPRevError();
		}else{
			DeleteItem(item);
		}
	}		
				
	


	// add to favorite 
	private void AddToFavoritesDeezer(ClassSNP2BrowserInfo item) throws Exception {	
		
		log.print("AddToFavoritesDeezer()");
				
		SNP2_ITEM_LIST stInfo = new SNP2_ITEM_LIST();
		String msg = "";
		
		switch(nPageDetail){
			// Page 905 favours the open playlist itself, not the selected row.
			case 905:
				msg = "This Playlist has been Added to your favorites.";			
				stInfo.btListType = 1;
				stInfo.strGetItemId = pMain.pList.strPlaylistId;
				stInfo.strGetItemName = pMain.pList.strPlaylistName;
				break;
		
		case 919:
		case 924:
		case 933:
				msg = "This Playlist has been Added to your favorites.";			
				stInfo.btListType = 1;
				
				stInfo.strGetItemId = item.strItemId;
				stInfo.strGetItemName = item.getStrValue();
				
				break;			
	
		
		// Radio stations go as list type 0, and the name is read straight from strValue.
		case 927:
				msg = "This radio station has been added to your favorites.";			
				stInfo.btListType = 0;
				stInfo.strGetItemId = item.strItemId;
				stInfo.strGetItemName = item.strValue;
				break;
			default:
			}
			
			pMain.m_msDeezerComm.AddToFavorites(stInfo);
			
			if(pMain.m_Ret.bIsError){
				pMain.ShowNotiTCPRevError();
			}else{
				//showNotiPopup
				Hashtable<String, Object> values = new Hashtable<String, Object>();
				values.put("nTimeOut", 3000);
				values.put("notiType", 11);
				values.put("title", "Confirmation");
				values.put("content", msg);
				
				pMain.ShowNotiPage(values);
			}
		
		log.print("AddToFavoritesDeezer() - end");
	}
	
	/**
	 *	start Image Download Thread
	 */
	void startImageDownloadThread() {
		log.print("startImageDownloadThread()");
		
		boolean b = false;
		switch (nPageDetail) {
			case 302:
			case 303:
			case 308:
			case 311:
			case 312:
			case 314:
			case 315:
			case 318:
			case 319:
				b = true;
				break;
				
			default:
				break;
		}
		
		if(!b) return;
		
		if (this.arr.size() == 0) return;
				
		// The flag is cleared before the isAlive check, so a thread that was asked to stop but is
		// still running keeps going instead of a second one being started.
		bIsImageDownLoadThreadStop = false;
		
		if (thImageDownLoad != null && thImageDownLoad.isAlive()) {
			log.print("DownLoad thread isAlive");
			return;
		}
		
		thImageDownLoad = new Thread(new Runnable() {
			@Override
			public void run() {
				switch (nPageDetail) {
				case 302:
				case 303:
				case 308:
				case 311:
				case 312:
				case 314:
				case 315:
				case 318:
				case 319:
					Thread_downLoadMyMusicThumnail();
					break;
				
				case 100:
				case 101:
				case 103:
					Thread_downLoadThumnail(R.drawable.snp2_art_pandora_sm);
					break;
					
				case 202:
				case 205:
				case 215:
				case 217:
				case 218:
					Thread_downLoadThumnail(R.drawable.snp2_art_napster_sm);
					break;
					
				case 502:
					Thread_downLoadThumnail(R.drawable.snp2_art_siriusxm_sm);
					break;
					
				case 405:
					Thread_downLoadThumnail(R.drawable.list_nopodcastartwork);
					break;
					
				case 401:
				case 402:
					Thread_downLoadThumnail(R.drawable.list_nostationartwork);
					break;
					
				default:
					break;
				}
			}
		});
		
		thImageDownLoad.start();
		
	}
	
	/**
	 *	stop Image Download Thread
	 */
	@Override
	public void stopImageDownloadThread() {
		log.print("stopImageDownloadThread()");
		super.stopImageDownloadThread();
		
		// Resuming from the selected row means the next run fills the rows around it first.
		m_nStartPos = GetSelectedItemPosition();
		nUpdateCnt = 0;
	}	

	
	/**
	 * Thread_downLoadThumnail
	 * 
	 */
	void Thread_downLoadThumnail(final int nLocalPath) {
		log.print("Thread_downLoadThumnail() : m_nStartPos = " + m_nStartPos);	
		try {
		
			if(arr.size() < 1) {
				return;
			}
			
			
			while (!bIsImageDownLoadThreadStop) {
				
				if (isConfigurationChanged) {
					log.print("isConfigurationChanged == true then pass!!");
					Thread.sleep(sleepTime);
					continue;
				}			
				
				//- pause
				if (m_scrollState != SCROLL_STATE_IDLE) {
					Thread.sleep(sleepTime);
					continue;
				}
				
				// Past the last row the thread does not exit; it polls every sleepTime until
				// stopped, so rows appended later are still picked up.
				if(m_nStartPos > arr.size()-1) {
					Thread.sleep(sleepTime);
					continue;
				}
					
				
				// A negative start position is clamped to the first row.
				if(m_nStartPos <0)
					m_nStartPos = 0;
				
				

				//-- get thumb nail info
				ClassSNP2BrowserInfo info = arr.get(m_nStartPos);
				log.print(String.format("m_nStartPos=%d, nUpdateCnt=%d : [%s]", m_nStartPos, nUpdateCnt, info.strURL));
					
				
				//- check nItemNo
				if(info.nNo < 0) {
					log.print("Play all Now ");
					
					m_nStartPos++;
					Thread.sleep(10);
					continue;			
				}
				else if(info.strURL.length() == 0) {//- check URL
					info.nLocalPath = nLocalPath;
					m_nStartPos++;
					
					//- update		
					if(m_scrollState == SCROLL_STATE_IDLE && ++nUpdateCnt <= 8) {
						updateList();
					}
					
					Thread.sleep(10);
					continue;
				}
				
				if(pMain.im.cachemanger.containsKey(info.strURL)) {
					info.strLocalPath = pMain.im.cachemanger.get(info.strURL);
					
					m_nStartPos++;

					//- update		
					if(m_scrollState == SCROLL_STATE_IDLE && ++nUpdateCnt <= 8) {
						updateList();
					}
					
					Thread.sleep(10);
					continue;	
				}
				else {
					if(!pMain.im.isInternetReachable()){
						Thread.sleep(sleepTime);
						continue;	
					}						
					
					pMain.im.deleteFile();
					
					info.strLocalPath = pMain.im.downloadBitmap(info.strURL);
					

					//- this.bIsImageDownLoadThreadStop is true then return;
					if(bIsImageDownLoadThreadStop) {
						log.print("this.bIsImageDownLoadThreadStop == true");	
						return;
					}
					
					//- fail to download
					if(info.strLocalPath == null) {
						Thread.sleep(sleepTime);
						continue;					
					}
					
					//- Add to list
					pMain.im.cachemanger.put(info.strURL, info.strLocalPath);
					
					
					//- update		
					if(m_scrollState == SCROLL_STATE_IDLE && ++nUpdateCnt <= 8) {
						updateList();
					}
					
					m_nStartPos++;
					
					Thread.sleep(10);
				}
				
			}//- end while loop
					
		} //- end - try
		catch(Exception e) {
			log.print("Thread_downLoadThumnail() Error : " + e);	
			e.printStackTrace();
		}
		
	
		finally {
			log.print("Thread_downLoadThumnail()- end");	
		}
		
		
	}
	
	/**
	 * connect to MyMusic 
	 * request : album artwork image
	 */
	void Thread_downLoadMyMusicThumnail() {
		log.print("Thread_downLoadMyMusicThumnail()");		
		
		try {

			if(arr.size() < 1) {
				return;
			}
				
			MyMusicImageData myMusic;
	
			
			while (!bIsImageDownLoadThreadStop) {
				
				// The MyMusic pass also waits while pMain.bIsChildResumed is false.
				if (!pMain.bIsChildResumed) {
					log.print("this.pMain.bIsChildResumed == false then pass!!");
					Thread.sleep(sleepTime);
					continue;
				}
				
				if (isConfigurationChanged) {
					log.print("isConfigurationChanged == true then pass!!");
					Thread.sleep(sleepTime);
					continue;
				}			
				
				//- pause
				if (m_scrollState != SCROLL_STATE_IDLE) {
					Thread.sleep(sleepTime);
					continue;
				}
				
				if(m_nStartPos > arr.size()-1) {
					Thread.sleep(sleepTime);
					continue;
				}
					
				
				if(m_nStartPos <0)
					m_nStartPos = 0;

				//-- get info
				ClassSNP2BrowserInfo info = arr.get(m_nStartPos);

					
				if(info.nNo < 0) {//- check nItemNo
					m_nStartPos++;
					Thread.sleep(50);
					continue;			
				}		
									
				
				if (info.btArtworkType == 0) {
					info.nLocalPath = R.drawable.snp2_art_mymusic_sm;
					m_nStartPos++;

					// While scrolling, the row still advances, but nUpdateCnt is not spent and the
					// list is not refreshed.
					if(m_scrollState != SCROLL_STATE_IDLE)				
						continue;	
					
					//- update		
					if(++nUpdateCnt <= 8) {
						updateList();
					}
					continue;					
				}
				else if (info.btArtworkType == 2) {
					info.strURL = info.strItemId + info.strValue;
				}
				
				
				
				if(pMain.im.cachemanger.containsKey(info.strURL)) {
					info.strLocalPath = pMain.im.cachemanger.get(info.strURL);
					
					m_nStartPos++;

					if(m_scrollState != SCROLL_STATE_IDLE)				
						continue;	
					
					//- update		
					if(++nUpdateCnt <= 8) {
						updateList();
					}
					
					continue;	
				}
				else {//- check AlbumArt URL
					
					try {

						int nItemNo = 0;
						int nMediaNo = 0;
						
						//- select media type
						switch(nPageDetail) {
						// Media number 0 for these pages and 1 for all others; it is sent as a
						// byte.
						case 303:
						case 311:
						case 312:
						case 318:
						case 319:
							nMediaNo = 0;
							break;
							
						default:
							nMediaNo = 1;
							break;							
						}
						
						// A non-numeric strItemId makes parseInt throw into the catch below, which
						// sleeps and retries the same row without advancing.
						nItemNo = Integer.parseInt(info.strItemId);
						
						myMusic = new MyMusicImageData();
						
						pMain.m_msMyMusicComm.GetAlumartImage((byte)nMediaNo, nItemNo, myMusic);
					
						//-check Error
						if(pMain.m_Ret.bIsError) {
							pMain.ShowNotiTCPRevError();
							return;
						}
						
						
						// Types other than 1 and 2 leave strURL as it was, so the cache lookup
						// below uses the old value.
						switch(myMusic.btAlbumArtworkType) {
						case 1: info.strURL = myMusic.strURL; //- URL
								log.print("AlbumArtwork URL = " + info.strURL);
								break;
								
						case 2: //- image data
								log.print("AlbumArtwork DataLength = " + myMusic.nAlbumArtworkDataLength);
								info.strURL = "" + info.strItemId + info.strValue;
								break;
						}						
					}catch(Exception e) {
						log.print("!!- ERROR : " + e);	
						
						Thread.sleep(sleepTime);
						continue;
					}
					
					
					log.print(String.format("URL : [%s]", info.strURL));
					
					// This checks the cache again because strURL may only now hold the resolved
					// URL or the built key.
					if(pMain.im.cachemanger.containsKey(info.strURL)) {
						info.strLocalPath = pMain.im.cachemanger.get(info.strURL);	
						
						m_nStartPos++;

						if(m_scrollState != SCROLL_STATE_IDLE)				
							continue;	
						
						//- update		
						if(++nUpdateCnt <= 8) {
							updateList();
						}						
						
						continue;	
					}//- end check URL
					else {//- check download image
						
						pMain.im.deleteFile();
						
						// Only type 1 is fetched over the network; every other type is written
						// from imageBuffer.
						if(myMusic.btAlbumArtworkType == 1) {
							
							if(!pMain.im.isInternetReachable()){
								Thread.sleep(sleepTime);
								continue;	
							}
							
							info.strLocalPath = pMain.im.downloadBitmap(info.strURL);
						}
						else {//- album art image data
							info.strLocalPath = pMain.im.SaveBitmap(myMusic.imageBuffer);
						}
						
						
						
						if(info.strLocalPath == null) {
							Thread.sleep(sleepTime);
							continue;
						}
						
						pMain.im.cachemanger.put(info.strURL, info.strLocalPath);			
						
						
						
						//- update		
						if(m_scrollState == SCROLL_STATE_IDLE && ++nUpdateCnt <= 8) {
							updateList();
						}
						
						m_nStartPos++;
					}
					
				}//- end check AlbumArt URL
				
			} //- end while loop
			
		}  //-end try
		catch(Exception e) {
			log.print("Thread_downLoadMyMusicThumnail() Error : " + e);	
			e.printStackTrace();
		}
		finally {
			log.print("Thread_downLoadMyMusicThumnail()- end");	
		}
		

	}	
	

    
	/**
	 *	stop Left Image Download Thread
	 */
	public void stopLeftImageDownloadThread() {
		log.print("stopLeftImageDownloadThread() - " + getClass().getSimpleName());
		
		try {

			// This only raises the flag; the left thread checks it between attempts, so an attempt
			// in progress still finishes.
			if (thLeftImageDownLoad != null && thLeftImageDownLoad.isAlive()) {
				bIsLeftImageDownLoadThreadStop = true;
			} 
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			log.print("stopLeftImageDownloadThread() end - " + getClass().getSimpleName());
		}
		
	}	
	
	/**
	 *	start Left Image Download Thread
	 */
	public Thread thLeftImageDownLoad = null;
	public boolean bIsLeftImageDownLoadThreadStop = false;
	
	void startLeftImageDownloadThread() {
		log.print("startLeftImageDownloadThread()");		

		// The stop flag is cleared before a new left-image thread starts, so an earlier stop does
		// not end it at once.
		bIsLeftImageDownLoadThreadStop = false;
		
		thLeftImageDownLoad = new Thread(new Runnable() {
			@Override
			public void run() {
				switch (nPageDetail) {
					case 905:
					case 906:
					case 936:
						Thread_downLoadLeftImage(R.drawable.snp2_art_deezer_lg);
						break;
						
				default:
					break;
				}
			}
		});
		
		thLeftImageDownLoad.start();		
		
	}
	
	void Thread_downLoadLeftImage(final int nLocalPath) {	
		log.print("Thread_downLoadLeftImage()");
		
		log.print(String.format("URL : [%s]", pMain.pList.strArtworkURL));
		
		//if there is no artwork URL
		if(pMain.pList.strArtworkURL.length() == 0) {
			setSubTitleArtwork(nLocalPath);
			return;
		}
		
		//if it is already exist
		if(pMain.im.cachemanger.containsKey(pMain.pList.strArtworkURL)) {
			
			// Artwork is cached by URL, so reopening the same list skips the download.
			String strLocalPath = pMain.im.cachemanger.get(pMain.pList.strArtworkURL);
			log.print("strLocalPath = " + strLocalPath);
			
			setSubTitleArtwork(strLocalPath);
			return;
		}
		
		// The placeholder is shown first so the left image is not blank while the download
		// retries.
		setSubTitleArtwork(nLocalPath);
		
		//download
		String strLocalPath = null;
		
		// Retries every sleepTime with no limit until a download succeeds or the stop flag is set.
		while (!bIsLeftImageDownLoadThreadStop) {
			try {

				if(!pMain.im.isInternetReachable())
					throw new Exception("인터넷 연결 실패");
				
				pMain.im.deleteFile();					
				strLocalPath = pMain.im.downloadBitmap(pMain.pList.strArtworkURL);
				
				if(strLocalPath == null)
					throw new Exception("다운로드 실패");				
			
			} catch (Exception e) {
				log.print("Thread_downLoadLeftImage() Error : " + e);
				
				try {
					Thread.sleep(sleepTime);
				}  catch (InterruptedException e1) {						
				}					
				
				continue;
			}				
			
			break;
		}//- while
		

		// If stopped during the retries, nothing is cached and the placeholder stays.
		if (bIsLeftImageDownLoadThreadStop) {
			log.print("bIsLeftImageDownLoadThreadStop == true then return!!");			
			return;
		}		
		
		log.print("다운로드완료");
		
		//Add to list
		pMain.im.cachemanger.put(pMain.pList.strArtworkURL, strLocalPath);
		
		log.print("strLocalPath = " + strLocalPath);
		setSubTitleArtwork(strLocalPath);
		
		log.print("hread_downLoadLeftImage()- end");		
	}	
			
	
}
