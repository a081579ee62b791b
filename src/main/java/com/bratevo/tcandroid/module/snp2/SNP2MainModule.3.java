package com.bratevo.tcandroid.module.snp2;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_ITEM_LIST;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_STATUS_INFO;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_TCP_RETURN_INFO;
import com.bratevo.tcandroid.viewtype.EventFragment;
import java.util.Hashtable;

public class SNP2MainModule extends EventFragment
{
	boolean bIsPlayAction = false;
	boolean bIsEqualCategory = true;
	/**
	 * 현재 카테고리.
	 * {@link #GetListPointer(int)}에서 카테고리를 설정한다.
	 */
	int nCurrentCategory = 0;
	public int nPageDetail = 0;
	public int nBeforePage = 0;
	public int nNotiPage = 0;	// ** Noti.
	public SNP2_STATUS_INFO g_statInfo = null;
	public SNP2_ITEM_LIST m_list = null;
	public SNP2_TCP_RETURN_INFO m_Ret = new SNP2_TCP_RETURN_INFO();
	/**
	 * NowPlaying의 액션 즉, 현재 리스트의 선택된 곳을 플레이 해야 할 때는 {@link SNP2MainModule#m_Currlist}을
	 * 브라우징에서 TCP-IO의 결과로써 받아오는 리스트를 담아서 액션할 필요가 있는 경우 {@link SNP2MainModule#m_list}를 사용함.
	 */
	public SNP2_ITEM_LIST m_Currlist = null;
	/**
	 * 현재 사용 중인 리스트 ({@link SNP2MainModule#m_list}, {@link SNP2MainModule#m_Currlist}, {@link SNP2MainModule#m_Searchlist} 중 하나)를 가리킨다.
	 */
	public SNP2_ITEM_LIST pList = null;
	public SNP2_ITEM_LIST m_Searchlist = null;
	public SNP2Base mCurrentNotifView = null;
	private int nMusicServiceType = -1;
	/* -----------------------------------------------------------------------------*
	 * SetList - 리스트 셋팅 함수.
	 * 
	 * 브라우징용 m_list와 재생용 m_Currlist 중 pList가 가리킬 리스트를 정하고,
	 * 쓰지 않는 쪽 리스트를 clear 한다.
	 */
	void SetList(boolean bIsPlay)
	{
		
		try
		{
			log.print("@@@--- SetList()");
			bIsPlayAction = bIsPlay;
			
			log.print("play Action : " + bIsPlayAction);
			log.print("Category Equal : " + bIsEqualCategory);
			// * ListNo 가 2(BACK) 일 때는 앞의 리스트를 보고 구해야 한다.
			if (pList.nListNo == 2)
			{
				if(pList.nBeforeListNo == 0)			// ** Back 일때 ListNo 뒷단[1/값 0(m_list)]을 보고 m_list로!!
				{
					pList = m_list;
				}
				else									// ** 그 외에는 Currlist 로!!
				{
					pList = m_Currlist;
				}
			}
			else if(bIsPlay && bIsEqualCategory==false)			// PlayAction이고 카테고리가 바뀌었을 때
			{
				if(pList.nListNo==0)				// m_list를 사용하는 상태일 때
				{
					m_Currlist.clear();		// m_list <-> m_Currlist 바뀌는 것을 대비해 둘 다 clear!!
				}else{
					m_list.clear();
				}
				bIsEqualCategory = true;
			}
			else if(bIsPlay == false && bIsEqualCategory==false)	// List Page! 카테고리가 바뀐 뒤 List에서 받은 리스트임
			{
				if(pList.nListNo==0)				// m_list를 사용하는 상태일 때 - Currlist 사용해야함.
				{
					m_list.clear();		// 서로가 반대로 돌려서 하는 것임.
					pList = m_Currlist;
				}
				else
				{
					m_Currlist.clear();
					pList = m_list;
				}
				bIsEqualCategory = true;	// 원상태를 복구!!
			}
			else												// 위의 상황이 아닐 때는 m_list를 사용하면 m_Currlist를 Clear 하고, m_Currlist를 사용하면 m_list를 클리어
			{
				if(pList.nListNo==0)
				{
					m_Currlist.clear();		// 같은 모듈에서 카테고리가 같은 변화가 있을 때!!
				}else{
					m_list.clear();
				}
			}
		    
	        log.print("@@@--- SetList() - end");
		}
	    catch(Exception e)
	    {
	    	e.printStackTrace();
	    }
	}
	
	// ListNo 가 2(BACK) 일 때 앞의 리스트로 포인터를 되돌린다.
	void SetListFromBrowserlist()
	{
		log.print("@@@--- SetListFromBrowserlist()");
		log.print(String.format("this.pList.nListNo = %d,this.pList.nBeforeListNo = %d ", pList.nListNo,pList.nBeforeListNo));
		// * ListNo 가 2(BACK) 일 때는 앞의 리스트를 보고 구해야 한다.
		if (pList.nListNo == 2)
		{
			if(pList.nBeforeListNo == 0)			// ** Back 일때 ListNo 뒷단[1/값 0(m_list)]을 보고 m_list로!!
			{
				pList = m_list;
			}
			else									// ** 그 외에는 Currlist 로!!
			{
				pList = m_Currlist;
			}
		}
		log.print("@@@--- SetListFromBrowserlist() - end");
	}
	
	/**
	 * GetListPointer - this.pList에 List의 포인터를 가져온다.
	 * 	
	 * @param nCurrentCategory 브라우징중인/브라우징 할 Category.
	 * 
	 * 리스트의 포인터를 가져오는 함수. 
	 * m_list | m_Currlist |
	 * 현재 플레이되고 있는 경우, 현재 플레이중인 카테고리와 자신의 카테고리가 일치하는 경우와
	 * 일치하지 않는 경우를 구분한다.
	 */
	void GetListPointer(int nCurrentCategory) {
		log.print("@@@--- GetListPointer()");

		try {
			this.nCurrentCategory = nCurrentCategory;
			// Reset on every call; only the branch where another category is playing sets it
			// false, which tells the next SetList() to swap or clear lists.
			bIsEqualCategory = true;

			// ----- 복잡한 이유는 listNo가 0번 부터 시작하기 때문에, 
			// ----- m_list[3]을 가리키는 것인지 m_Currlist[3]을 가리키는 것인지 구분을 하기 해서.
			if (bIsPlaying()) {
				log.print("@@@--- PlayCategory = " + g_statInfo.nMusicServiceType);
				log.print("@@@--- CurrCategory = " + nCurrentCategory);
				if (g_statInfo.nMusicServiceType != nCurrentCategory) {
					// ** 다른 것을 누른 경우!!(현재 다른 카테고리 플레이 중인데.. 다른걸 누른 것)
					
					if (m_list.arrHistory.size() == 0) {
						pList = m_list;		// m_list 이동!!
					}
					else {
						pList = m_Currlist;	// m_Currlist 이동!!
					}
					bIsEqualCategory = false;
				}
				else {
					// Same category as the one playing: use whichever list holds history and clear
					// the other one.
					if (m_Currlist.arrHistory.size() == 0) {
						pList = m_list;		// m_list 이동!!
						m_Currlist.clear();
					}
					else {
						pList = m_Currlist;	// m_Currlist 이동!!
						m_list.clear();
					}
				}
			}
			else {
				pList = m_list;		// m_list 이동!!
			}


		} catch (Exception e) {
			e.printStackTrace();
		}
		log.print("@@@--- GetListPointer() : bIsEqualCategory = " + bIsEqualCategory);
		log.print("@@@--- GetListPointer() - end");
	}
	
	
	// pList 를 m_Searchlist 로 이동하고, 이전 리스트 번호를 기억한다.
	public void SetSearchListPointer()
	{
		log.print("SetSearchListPointer() : " + pList.nListNo);
		int nListNo = 0;
		// Read before pList is reassigned, because afterwards pList is the search list.
		nListNo = pList.nListNo;
		
		pList = m_Searchlist;
		pList.clear();		// * 서치 하기 전에 clear!!
		
		// 현재 리스트를 가지고 있어야한다.
		pList.nBeforeListNo = nListNo;
	
	}
	
	public void ShowMoreOptionPage(boolean bShowQueue)
	{
		log.print("ShowMoreOptionPage()");
		
		if (isStopFragment()) {
			log.print("ShowMoreOptionPage() this.bIsDestroying == true");
			return;
		}

		// 11 is the more option page; a second call while it is shown does nothing, so nBeforePage
		// keeps the page to go back to.
		if (nPageDetail == 11) {
			log.print("this.nPageDetail == T.PageDetail.PAGE_NOW_PLAYING_MORE_OPTION, then returns!!");
			return;
		}

		nBeforePage = nPageDetail;
		nPageDetail = 11;

        int nMusicServiceType = g_statInfo.nMusicServiceType;
		log.print("*--- nMusicServiceType = " + nMusicServiceType);
		
		// Final so the Runnable below can capture it; service type 1 opens option 0, or 101 when
		// the queue is requested, and type 2 opens option 4.
		final SNP2Base finalSnp2Base;
		switch (nMusicServiceType) {
        case 1:
			if(bShowQueue == false)
				finalSnp2Base = new MoreOption(this,0);
			else
				finalSnp2Base = new MoreOption(this,101);
			
            break;

        case 2:
        	finalSnp2Base = new MoreOption(this,4);
           break;
        default:
        	log.print("ShowMoreOptionPage() - end2");
        	return;
		}
        log.print("ShowMoreOptionPage() - end");

        SetUiRunnable(new Runnable() {
			@Override
			public void run() {
				if (finalSnp2Base != null)
					updatePopupView(finalSnp2Base);
			}
		});
    }

	/**
	 * ShowFavoritesBrowserPage
	 * @param nPage			활성될 페이지 번호
	 */	
	public void ShowFavoritesBrowserPage(final int nPage)
	{
		log.print(String.format("ShowFavoritesBrowserPage(%d)", nPage));

		if (isStopFragment()) {
			log.print("ShowFavoritesBrowserPage() this.bIsDestroying == true");
			return;
		}

		SetUiRunnable(new Runnable() {
			@Override
			public void run() {
				// Set only when the Runnable runs on the UI thread; a page number not listed below
				// still changes nPageDetail but shows no popup.
				nPageDetail = nPage;
		        
				FavoritePopUP PopUI = null;
		
				switch (nPageDetail) {
				case 10:
					PopUI = new FavoritePopUP(SNP2MainModule.this,1);
					break;
				
				case 400:
				case 500:
				case 700:
					PopUI = new FavoritePopUP(SNP2MainModule.this,0);
					break;
					
				case 402:
				case 502:
				case 504:
		        	PopUI = new FavoritePopUP(SNP2MainModule.this,3);
		        	break;
		        	
		        case 503:
		        	PopUI = new FavoritePopUP(SNP2MainModule.this,2);
		        	break;
			}
			
			if (PopUI != null)
				updatePopupView(PopUI);

			log.print("ShowFavoritesBrowserPage() - end");
			}
		});
	}
	
	/**
	 * 입력받은 데이터로 Noti 창을 띄운다.
	 */
	public void ShowNotiPage(final Hashtable<String, Object> INPUT) {

		SetUiRunnable(new Runnable() {
			@Override
			public void run() {
				log.print("ShowNotiPage()");
				// Checked at run time, since the fragment may stop between posting and running.
				if (isStopFragment()) {
					log.print("ShowNotiPage() this.bIsDestroying == true");
					return;
				}

				nPageDetail = 13;

				log.print("===");
				log.print(String.format("[%s]", INPUT.get("content").toString()));
				log.print("===");

				// INPUT must hold "content" and "notiType"; a missing key throws
				// NullPointerException and a non-numeric type throws NumberFormatException.
				int notiType = Integer.parseInt(INPUT.get("notiType").toString());

				// * 현재 떠있는 창이 노티 창이면서 타입이 같으면, 
				// * 데이터만 새로 셋팅한다.
				if (mCurrentNotifView instanceof NotificationList && notiType == ((NotificationList) mCurrentNotifView).m_iListType) {
					log.print("Noti 창이 열려있어 데이터만 다시 세팅!!");
					((NotificationList) mCurrentNotifView).SetMsg(INPUT);
				}
				else {
					log.print("=== 2");
					// * Noti 창이 열려있는데 다른 타입인 경우 먼저 닫고 다시 열어준다.
					if (mCurrentNotifView instanceof NotificationList) {
						log.print("=== 2 1");
						closeNotif(0);
					}

					log.print("=== 2 2");
					NotificationList newNoti = new NotificationList(SNP2MainModule.this);
					newNoti.SetMsg(INPUT);
					updateNotifView(newNoti);
					log.print("=== 2 4");
				}

				log.print("=== 2 5");
				log.print("ShowNotiPage() - end");
			}
		});
	}

	public void ShowNotiTCPRevError() {
		nNotiPage = 0;
		// Hashtable rejects null values, so strTitle and strMsg must not be null here.
		Hashtable<String, Object> INPUT = new Hashtable<String,Object>();
		INPUT.put("nTimeOut", m_Ret.nTimeOut);
		INPUT.put("notiType", m_Ret.nNotiType);
		INPUT.put("is_alert", m_Ret.bIsAlert);
		INPUT.put("title", m_Ret.strTitle);
		INPUT.put("content", m_Ret.strMsg);

		// Notification type 1 gets a single OK button.
		if (m_Ret.nNotiType == 1)
			INPUT.put("btn1", "OK");
		
		ShowNotiPage(INPUT);
	}

	public void ShowNotiPage(int notiType) {
		ShowNotiPage(notiType, null);
	}
}
