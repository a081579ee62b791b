package com.bratevo.tcandroid.module.snp2;

import android.widget.AbsListView;
import com.bratevo.tcandroid.custom.CustomReorderListView;
import com.bratevo.tcandroid.module.snp2.data.ClassSNP2BrowserInfo;
import com.bratevo.tcandroid.module.snp2.logic.ReturnArgumentsDefine;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_ITEM_LIST;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * 리스트 형식의 BrowserMenu(그림+글자)
 */
public class BrowserMenuImgOneText extends BrowserMenuBase implements AbsListView.OnScrollListener, CustomReorderListView.DropListener, CustomReorderListView.KeyDownGrabberListener{

	/**
	 * Set to true once a vTuner station has started playing.
	 */
	private boolean bIsPlayOK = false;
	
	/**
	 * Rhapsody에서 고 버튼 눌렀을 때 동작
	 */
	private void menuRhapsodyGoClicked(String strSearchKeyword)
	{
		log.print(String.format("menuRhapsodyGoClicked(%s)", strSearchKeyword));
		
		try {// 혹시 모를 예외처리...

			switch(pMain.nSearchType)
			{
				case 30:															// 트랙 검색
				case 31:															// 아티스트 검색
				case 32:															// 앨범 검색
	
					// A null keyword throws here and ends in the catch below as an error notice.
					if (strSearchKeyword.length() ==0)								// 검색어가 없다면 종료
						break;	
					
					// A keyword equal to this literal means cancel, and nothing is searched or
					// changed.
					if (strSearchKeyword.equals("R.id.ibtn_exit"))					// 취소	
						break;
					
					// This must run before the clear and the settings below so that they apply to
					// the search list. On failure, SetListFromBrowserlist switches back.
					pMain.SetSearchListPointer();									// 찾기 리스트 설정
					 
					pMain.pList.rows.clear();										// 리스트 클리어
					pMain.pList.nSelectType = 0;									// 처음부터
					SetSelectCondition(pMain.pList);								// 찾기 위한 Condition 설정					
					pMain.pList.strSearchKeyword = strSearchKeyword;				// 검색어 설정
					

					// The search type picks list type, title and page: 30 gives 2, "Tracks", 203;
					// 31 gives 0, "Artists", 201; 32 gives 1, "Albums", 202.
					switch(pMain.nSearchType)										// 검색 타입에 따른 페이지 값 설정
					{
					case 30:
						pMain.pList.btListType = 2;
						pMain.pList.strLeftTitle =  "Tracks";
						pMain.pList.nPageDetail = 203;
						break;
					case 31:
						pMain.pList.btListType = 0;
						pMain.pList.strLeftTitle =  "Artists";
						pMain.pList.nPageDetail = 201;
						break;
					case 32:
						pMain.pList.btListType = 1;
						pMain.pList.strLeftTitle =  "Albums";
						pMain.pList.nPageDetail = 202;
						break;
					}

										
					String s = String.format("Searching for\n%s", strSearchKeyword);
					pMain.ShowNotiPage(2, s);										// 검색 중 메시지 표시

					pMain.m_msRhapsodyComm.GetSearchListInfo(pMain.pList);			// 검색 리스트 구하기
					
					// Rhapsody requests report failure through pMain.m_Ret, not by throwing, so
					// this check has to follow the request directly.
					if(pMain.m_Ret.bIsError)										// 에러 발생
					{
						pMain.ShowNotiTCPRevError();
						pMain.SetListFromBrowserlist();								// 찾기 리스트에서 브라우저 리스트로
						break;
					}
					
					// 성공
					// Nodata 체크
					if (pMain.pList.nListTotalCount == 0)
					{
						// With no results, go back to the previous page and show notice 326.
						pMain.pList.GoBackPageNoSearch();							// 이전 페이지로
						pMain.ShowRhapsodyNotiPage(326);
					}
					else 
						pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);			// 결과 리스트 보여줌
					
					break;

						
				case 34:															// My Library Search

					if (strSearchKeyword.length() ==0)								// 검색어가 없다면 종료
						break;
	        
					if (strSearchKeyword.equals("R.id.ibtn_exit"))					// 취소	
						break;
					
					// Only list types 1, 3 and 4 take the keyword; for others the call does
					// nothing. No request is sent here, and the current list is reused for the
					// page shown.
					switch(pMain.pList.btListType)
					{
						case 1:
						case 3:
						case 4:
						{
							pMain.pList.nSelectType = 0;								// 처음부터
							pMain.pList.strSearchKeyword = strSearchKeyword;			// 검색어 설정
							pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);			// 결과 리스트 보여줌
							break;
						}
					}
					break;				
			} // end of switch(pMain.nSearchType)
			
		}catch(Exception e){
			log.print("menuRhapsodyGoClicked() error : " + e);
			
			pMain.ShowNotiPage(e.getMessage(), true);
		}
		finally{
			log.print(String.format("menuRhapsodyGoClicked(%s) - end", strSearchKeyword));
		}
	} // end of menuRhapsodyGoClicked()
	
	
	/**
	 * 리스트에서 Play선택시 Rhapsody와의 PlayList설정함수
	 */
	private void playRhapsody (ClassSNP2BrowserInfo selectInfo) throws Exception
	{
		// Keep-play type 0 is the default for a plain Play.
		playRhapsody(selectInfo, (byte)0);
	}
	
	/**
	 * 리스트에서 Play선택시 Rhapsody와의 PlayList설정함수
	 */
	private void playRhapsody (ClassSNP2BrowserInfo selectInfo, byte btkeepPlayType) throws Exception
	{
		SNP2_ITEM_LIST item = new SNP2_ITEM_LIST();
		item.nCurrentItemIndex = selectInfo.nNo;
		item.btkeepPlayType = btkeepPlayType;
		
		pMain.pList.nCurrentItemIndex = selectInfo.nNo;
	
		// CurrentIndex
		switch(pMain.pList.nTopListItemNo)											// 메뉴 Top의 항목 별로 처리 
		{
		case 4:
		{
			item.btListType = pMain.pList.btListType;
			if(pMain.pList.btListType == 4)
			{
				String s = String.format("Starting\n%s.", selectInfo.strValue);
				pMain.ShowNotiPage(2, s);											// Play 시작 메시지 표시
			
				pMain.m_msRhapsodyComm.PlayMyLibraryTrack(item, pMain.g_trackInfo);	// Play List 만들기 
			}
		}
			break;		
		
		}

		if(pMain.m_Ret.bIsError)
		{
			// An invalid playback session gets its own notice, 308; every other error gets the
			// generic notice.
			if(Arrays.equals(ReturnArgumentsDefine.SNP_RES_ERROR_CODE_RHAPSODY_INTERNET_INVALID_PLAYBACK_SESSION_EXCEPTION, pMain.m_Ret.Code))
				pMain.ShowRhapsodyNotiPage(308);
			else
				pMain.ShowNotiTCPRevError();	// Noti Page 표시
			
		}
		else
		{
            // This closes the "Starting" notice before the Now Playing page opens.
            pMain.closeNotif(1000);
			pMain.ShowNowPlayingPage(true);	// Now Playing 페이지열기 
		}
	} // end of playRhapsody()
	
	/**
	 * Rhapsody의 곡 플레이 기능
	 */
	private void playRhapsodyHold(ClassSNP2BrowserInfo selectInfo) throws Exception
	{
		playRhapsodyHold(selectInfo, (byte)0);
	}
	
	/**
	 * Rhapsody의 곡 플레이 기능
	 */
	private void playRhapsodyHold(ClassSNP2BrowserInfo selectInfo, byte btkeepPlayType) throws Exception
	{		
		// An nCharNo of -1 shows strValue as the name; any other value shows strEtc1. The notice
		// goes up before the list type checks, so it is shown even when the method throws below.
		if (pMain.SelectedInfo.nCharNo == -1)
			pMain.ShowNotiPage(2, String.format("Starting\n%s.", selectInfo.strValue));
		else 
			pMain.ShowNotiPage(2, String.format("Starting\n%s.", selectInfo.strEtc1));
		
		pMain.pList.nCurrentItemIndex = selectInfo.nNo;

		SNP2_ITEM_LIST item = new SNP2_ITEM_LIST();
		item.strGetItemId = selectInfo.strItemId;
		item.btkeepPlayType = btkeepPlayType;
 
		// Top items other than 0, 1 and 4 send no request, and the result check then reads m_Ret
		// as left before.
		switch(pMain.pList.nTopListItemNo)											// 메뉴 Top의 항목 별로 처리 
		{
		case 0:
			item.btListType = pMain.pList.btListType;							// PlayList타입
			pMain.m_msRhapsodyComm.PlayTrackHold(item, (byte)0, pMain.g_trackInfo);											// Play List 만들기
			
			break;
		case 1:
		{
			// Top item 1 plays only list types 3, 14, 0 and 1, and always sends list type 1. Other
			// types throw to the caller.
			if(pMain.pList.btListType == 3 ||
				pMain.pList.btListType == 14 ||
				pMain.pList.btListType == 0 ||
				pMain.pList.btListType == 1)
			{
				item.btListType = 1;											// PlayList타입
				pMain.m_msRhapsodyComm.PlayTrackHold(item, (byte)0, pMain.g_trackInfo);											// Play List 만들기
			}
			else
			{
				throw new Exception("This item is no Track.");
			}		
		}
			break;
				
		case 4:
		{
			if(pMain.pList.btListType != 1)
			{
				item.btListType = pMain.pList.btListType;
				item.strLeftTitle = selectInfo.strValue;
				item.nCurrentItemIndex = selectInfo.nNo;
			}
			else
			{// 선택한 아티스트 단위로 재생
				// List type 1 plays the whole artist, so id and name come from the list, not from
				// the selected row.
				item.btListType = 0;
				item.strGetItemId = pMain.pList.strArtistId;
				item.strLeftTitle = pMain.pList.strArtistName;
				item.nCurrentItemIndex = selectInfo.nNo;
			}
			pMain.m_msRhapsodyComm.MyLibraryListHold(item, (byte)0, pMain.g_trackInfo);
		}
			break;
		}

		if(pMain.m_Ret.bIsError)
		{
			// This follows the same rule as playRhapsody, but with notice 309.
			if(Arrays.equals(ReturnArgumentsDefine.SNP_RES_ERROR_CODE_RHAPSODY_INTERNET_INVALID_PLAYBACK_SESSION_EXCEPTION, pMain.m_Ret.Code))
				pMain.ShowRhapsodyNotiPage(309);
			else
				pMain.ShowNotiTCPRevError();	// Noti Page 표시

		}
		else
		{
            pMain.closeNotif(1000);
			pMain.ShowNowPlayingPage(true);	// Now Playing 페이지열기
		}
	}  // end of playRhapsodyHold()
	
	/**
	 * Rhapsody 라이브러리에 트랙추가
	 */
	private void addToLibraryRhapsody(ClassSNP2BrowserInfo selectInfo) throws Exception
	{
		SNP2_ITEM_LIST item = new SNP2_ITEM_LIST();
		item.strGetItemId = selectInfo.strItemId;		
		
	    // Top items other than 0 and 1 send the request with the list type left as a new
	    // SNP2_ITEM_LIST has it.
	    switch(pMain.pList.nTopListItemNo)
	    {
			case 0:
			{
				item.btListType = pMain.pList.btListType;
				break;
			}
	    	case 1:
	    	{
	    		byte btListTye = pMain.pList.btListType;
	    		if (btListTye == 3
	    			|| btListTye == 14
	    			|| btListTye == 0
	    			|| btListTye == 1)
	    			{
	    		    	item.btListType = 1;
	    			}
	    		else
	    			throw new Exception("This item is no Track.");
	    		break;
	    	}
	    }
	    
		pMain.m_msRhapsodyComm.AddToLibrary(item);
		if(pMain.m_Ret.bIsError)
			pMain.ShowNotiTCPRevError();				// Noti Page 표시	
		else 
		{// 추가 완료 컨펌 통지
			Hashtable<String, Object> map = new Hashtable<String, Object>();
			map.put("nTimeOut", 3000);
			map.put("notiType", 11);
			map.put("title", "Confirmation");
			map.put("content", "This Album has been added to your library.");
			pMain.ShowNotiPage(map);
		}

	} // end of addToLibraryRhapsody()
	
	/**
	 * Rhapsody 라이브러리에서 트랙삭제
	 */
	private void RemoveFromLibraryRhapsody(ClassSNP2BrowserInfo selectInfo) throws Exception
	{
		log.print("RemoveFromLibraryRhapsody()");
		
		log.print("*--- pList.nTopListItemNo = " + pMain.pList.nTopListItemNo);

		String RemoveComment = "";
		SNP2_ITEM_LIST item = new SNP2_ITEM_LIST();
	    // Top items 0 and 1 offer no removal and return without a notice.
	    switch(pMain.pList.nTopListItemNo)
	    {
	    case 0:
	    	return;
	    case 1:
	    	return;
		case 4:
		{
			item.strGetItemId = selectInfo.strItemId;		

			byte btListType = pMain.pList.btListType;
			// List types other than 1, 3 and 4 leave the confirmation text empty.
			switch(btListType)
			{
				case 1:
				case 3:
				{
					RemoveComment = "Album has been removed from your library.";
					break;
				}
				case 4:
				{
					RemoveComment = "Track has been removed from your library.";
					break;
				}
			}
			item.btListType = pMain.pList.btListType;
			item.strLeftTitle = selectInfo.strValue;
			item.nCurrentItemIndex = selectInfo.nNo;
			// This is the same request as playback in playRhapsodyHold, with 1 instead of 0 as the
			// second argument.
			pMain.m_msRhapsodyComm.MyLibraryListHold(item, (byte)1, pMain.g_trackInfo);
			break;
		}
	    } // switch(pMain.pList.nTopListItemNo)
	    
		if(pMain.m_Ret.bIsError)
		{
			pMain.ShowNotiTCPRevError();
			return;
		}
		// 삭제 작업 표시를 한다
		DeleteItem(selectInfo);
		Hashtable<String, Object> map = new Hashtable<String, Object>();
		map.put("nTimeOut", 3000);
		map.put("notiType", 11);
		map.put("title", "Confirmation");
		map.put("content", RemoveComment);
		pMain.ShowNotiPage(map);
		log.print("RemoveFromLibraryRhapsody() - end");
	} // end of RemoveFromLibraryRhapsody()
	
	private void RemoveFromArtistLibraryRhapsody() throws Exception
	{
		log.print("RemoveFromArtistLibraryRhapsody()");
		SNP2_ITEM_LIST item = new SNP2_ITEM_LIST();
		item.btListType = 0;
		item.strGetItemId = pMain.pList.strArtistId;
		item.strLeftTitle = pMain.pList.strArtistName;

		// This removes by the artist held in pList, and no track info is passed.
		pMain.m_msRhapsodyComm.MyLibraryListHold(item, (byte)1, null);

		if(pMain.m_Ret.bIsError)
		{
			pMain.ShowNotiTCPRevError();	// Noti Page 표시
			return;
		}
		else
		{
			Hashtable<String, Object> map = new Hashtable<String, Object>();
			map.put("nTimeOut", 3000);
			map.put("notiType", 11);
			map.put("title", "Confirmation");
			map.put("content", "Artist has been removed from your library.");

			pMain.ShowNotiPage(map);

			pMain.nNotiPage = 323;			// 최초 화면으로 가기
		}
		log.print("RemoveFromArtistLibraryRhapsody() - end");
	}
	
	private void menuvTunerClicked(ClassSNP2BrowserInfo selectInfo) 
	{
		log.print("menuvTunerClicked() : " + nPageDetail);

		try {
			// Page 400 is the vTuner top list. Index 0 opens the keyboard with search type 70,
			// handled in menuvTunerGoClicked, and index 1 opens favourites; both return without a
			// list request.
			switch (nPageDetail) {

			case 400:// vTuner Top List
				pMain.pList.rows.clear();
				switch (selectInfo.nNo) {
				case 0: // Find Stations - 입력창으로
					pMain.ShowKeyboardPage(70, "Search for stations, shows, or podcasts:");
					return;
				case 1:
					pMain.ShowFavoritesBrowserPage(400);
					return;					
				case 2:
					pMain.pList.strLeftTitle = selectInfo.strValue;
					pMain.pList.btListType = 2;
					pMain.pList.nPageDetail = 402;
					break;				
				case 3:
					pMain.pList.strLeftTitle = selectInfo.strValue;
					pMain.pList.btListType = 3;
					pMain.pList.nPageDetail = 402;
					break;
				case 4:
					pMain.pList.strLeftTitle = selectInfo.strValue;
					pMain.pList.btListType = 17;
					pMain.pList.nPageDetail = 403;
					break;
				case 5:
					pMain.pList.strLeftTitle = selectInfo.strValue;
					pMain.pList.btListType = 18;
					pMain.pList.nPageDetail = 404;
					break;
				case 6:
					pMain.pList.strLeftTitle = selectInfo.strValue;
					pMain.pList.btListType = 10;
					pMain.pList.nPageDetail = 407;
					// The fixed title overrides the one copied from the row just above.
					pMain.pList.strLeftTitle = "Browse Genre";
					break;
				case 7:
					pMain.pList.strLeftTitle = selectInfo.strValue;
					pMain.pList.btListType = 11;
					pMain.pList.nPageDetail = 407;
					pMain.pList.strLeftTitle = "Browse Location";
					break;
					
				case 8:
					pMain.pList.strLeftTitle = "Browse Audio Podcasts";
					pMain.pList.btListType = 12;
					pMain.pList.nPageDetail = 408;
					break;
				}
				break;

			// Station lists play at once. menuVTunerOther reads pMain.SelectedInfo, not
			// selectInfo.
			case 401:
			case 402:
				// 스테이션 목록에서 선택하면 바로 플레이
				menuVTunerOther(1);
				return;
				
			case 405:
				pMain.pList.strLeftTitle = selectInfo.strValue;
				pMain.pList.strSelectedItemUrl = selectInfo.strEtc1;
				pMain.pList.strSelectedItemBackupUrl = selectInfo.strEtc2;
				pMain.pList.strShowOnDemandId = selectInfo.strStationId;
				pMain.pList.strShowOnDemandName = selectInfo.strStationName;
				pMain.pList.strArtworkURL = selectInfo.strURL;
				break;
			}

			pMain.pList.nSelectType = 0;
			pMain.pList.strGetItemId = selectInfo.strItemId;
			pMain.pList.nCurrentItemIndex = selectInfo.nNo;
			pMain.pList.rows.clear();
			SetSelectCondition(pMain.pList);
				
			pMain.m_msVTunerComm.GetListInfo(pMain.pList);
			
			if(pMain.m_Ret.bIsError)
			{
				pMain.ShowNotiTCPRevError();
				return;
			}
	
			// The returned sub list type picks the next page, e.g. 1 gives 402 and 2 gives 405.
			// Type 0 gives 407, except on the podcast page 408, which stays. Types not listed keep
			// the page set before the request.
			switch (pMain.pList.nSubListType) {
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
			case 5:
				pMain.pList.nPageDetail = 403;
				break;
			case 6:
				pMain.pList.nPageDetail = 404;
				break;
			}
	
			pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
		} catch (Exception e) {
			log.print("menuvTunerClicked() error : " + e);
			
			pMain.ShowNotiPage(e.getMessage(), true);

			e.printStackTrace();
		}
	}

	private void menuvTunerGoClicked(String strSearchKeyword) 
	{
		
		log.print(String.format("menuvTunerGoClicked(%s)", strSearchKeyword));
		
		try {// 혹시 모를 예외처리...

			switch(pMain.nSearchType)
			{
				case 70:															// vTuner 방송국 검색 
	
	
					if (strSearchKeyword.length() ==0)								// 검색어가 없다면 종료
						break;	
					
					if (strSearchKeyword.equals("R.id.ibtn_exit"))					// 취소	
						break;
					
					pMain.SetSearchListPointer();									// 찾기 리스트 설정
					 
					pMain.pList.rows.clear();										// 리스트 클리어
					pMain.pList.nSelectType = 0;									// 처음부터
					SetSelectCondition(pMain.pList);								// 찾기 위한 Condition 설정					
					pMain.pList.strSearchKeyword = strSearchKeyword;				// 검색어 설정
					
					// Station search results use list type 0 on page 401.
					pMain.pList.btListType = 0;
					pMain.pList.strLeftTitle =  "Search Results";
					pMain.pList.nPageDetail = 401;

										
					String s = String.format("Searching for\n%s", strSearchKeyword);
					pMain.ShowNotiPage(2, s);										// 검색 중 메시지 표시

					pMain.m_msVTunerComm.GetListInfo(pMain.pList);					// 검색 리스트 구하기
					
					if(pMain.m_Ret.bIsError)										// 에러 발생
					{
						pMain.ShowNotiTCPRevError();
						pMain.SetListFromBrowserlist();								// 찾기 리스트에서 브라우저 리스트로
						break;
					}
					
					// 성공
					// Nodata 체크
					if (pMain.pList.nListTotalCount == 0)
					{
						pMain.ShowNotiPage("A match cannot be found\nbased on what has been entered.", false);
					}
					else 
						pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);			// 결과 리스트 보여줌
					
					break;
			} // end of switch(pMain.nSearchType)
			
		}catch(Exception e){
			log.print("menuvTunerGoClicked() error : " + e);
			
			pMain.ShowNotiPage(e.getMessage(), true);
			
			e.printStackTrace();
		}
		finally{
			log.print(String.format("menuvTunerGoClicked(%s) - end", strSearchKeyword));
		}
	}
	
	private void menuVTunerOther(int index) throws Exception
	{
		log.print(String.format("menuVTunerOther(%d)", index));
		
		try{
	
			// This records the selected row even for cancel or an unknown index.
			pMain.pList.nCurrentItemIndex = pMain.SelectedInfo.nNo;
	
			switch (index) {
			case 1:// 플레이
			{
				// A station that is already playing goes to Now Playing without a new request.
				if (pMain.SelectedInfo.isPlayer == true) {
					// 이미 플레이 중이면 NowPlaying 페이지로 보냄
					pMain.ShowNowPlayingPage(false);
				} else {
					ClassSNP2BrowserInfo selectInfo = pMain.SelectedInfo;	
					String s = String.format("Connecting to\n%s.", pMain.SelectedInfo.strStationName);
					pMain.ShowNotiPage(2, s);								// 연결 중 메시지 표시	
					pMain.m_msVTunerComm.playVTunerHold(null, selectInfo, 0, 0);
					if(pMain.m_Ret.bIsError)
					{
						// This replaces the title and message in m_Ret so the notice names the
						// unavailable station.
						if(Arrays.equals(ReturnArgumentsDefine.SNP_RES_ERROR_CODE_PLAYER_SERVICE_ERROR, pMain.m_Ret.Code))
						{
							pMain.m_Ret.strTitle = "Station Unavailable";
							pMain.m_Ret.strMsg = String.format("%s\nis currently unavailable.", pMain.SelectedInfo.strStationName);
						}
						pMain.ShowNotiTCPRevError();
						return;
					}
					bIsPlayOK = true;
					pMain.closeNotif(1000);
					pMain.ShowNowPlayingPage(true);
				}
				return;
			}
	
			case 2:// 즐겨찾기에 추가
			{
				ClassSNP2BrowserInfo selectInfo = pMain.SelectedInfo;
				// This is the same request as play, with 1 as the third argument to add the
				// station to favourites.
				pMain.m_msVTunerComm.playVTunerHold(null, selectInfo, 1, 0);
				if (pMain.m_Ret.bIsError == false) {
					String sNoti = "%s\nhas been added to your Favorites List.";
					pMain.ShowVTunerNotiPage(402,
							String.format(sNoti, pMain.SelectedInfo.strStationName));
				} else {
					// 이미 즐겨찾기에 있는 경우
					if (Arrays.equals(ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SNP_SERVICE_ALREADY_EXIST_ITEM_FAVORITE, pMain.m_Ret.Code)) {
						pMain.ShowVTunerNotiPage(
								403,
								pMain.SelectedInfo.strStationName);
					} else {
						// 이 외의 오류
						pMain.ShowNotiTCPRevError();
					}
				}
				return;
			}

			case 3:// 즐겨찾기 페이지 표시
			{
				pMain.ShowFavoritesBrowserPage(402);
				return;
			}					

			case 4:// 취소
				pMain.closeNotif(1000);
				return;
			}
		}catch (Exception e){
			log.print("menuVTunerOther() error : " + e);
			e.printStackTrace();
			// The exception is rethrown after logging so that the caller's catch shows the notice.
			throw e;
		}finally{
			log.print(String.format("menuVTunerOther(%d) - end", index));
		}
	}

	
} // end of class BrowserMenuImgOneText
