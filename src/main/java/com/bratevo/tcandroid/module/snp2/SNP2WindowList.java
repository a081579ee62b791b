package com.bratevo.tcandroid.module.snp2;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.custom.dslv.DragSortController;
import com.bratevo.tcandroid.custom.dslv.DragSortListView;
import com.bratevo.tcandroid.module.snp2.adpater.AdapterSNP2WindowList;
import com.bratevo.tcandroid.module.snp2.data.ClassSNP2SettingsInfo;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_ITEM_LIST;

import java.util.ArrayList;

public class SNP2WindowList extends SNP2Base implements View.OnTouchListener, AbsListView.OnScrollListener, DragSortListView.DropListener, DragSortListView.KeyDownGrabberListener, View.OnClickListener{

	class MyMusicSharedPCInfo{
		public String strPCId = "";
		public String strPCName = "";
		public String strPCIp = "";
		public String strUserId = "";
		public String strUserPw = "";
		public String strFolderId = "";
		public String strFolderName = "";
	}
	
	public static final int GET_LIST_COUNT = 100;
	
	public static final int LIST_ACTION_SCROLL_NONE = 0;
	public static final int LIST_ACTION_SCROLL_UP = -1;
	public static final int LIST_ACTION_SCROLL_DOWN = 1;
	
	public int nDirect = LIST_ACTION_SCROLL_NONE;
	public int nDirect2 = LIST_ACTION_SCROLL_NONE;
	public int firstVisibleItem;
	
	private DragSortListView list = null;
	
	public static final int ROW_COUNT_OF_DISPLAY = 6;
	public AdapterSNP2WindowList adapter = null;

	private DragSortController mReOrder;
	private DragSortController mRemove;
	private int mFrom;
	private int mTo;
	
	public int mType = -1;
	public boolean haveDone = false;
	
	public static final int TYPE_FAVORITES_SORTING = 0;
	public static final int TYPE_FAVORITES_DELETE = 1;
	public static final int TYPE_FAVORITES_REORDER = 2;
	
	
	public static final int TYPE_IMG_ONE_TEXT = 22;
	public static final int TYPE_TWO_ARROW = 23;
	public static final int TYPE_QUAD_CHECK = 21;
	public static final int TYPE_DELETE_STATIONS = 20;
	public static final int TYPE_IMG_TWO_TEXT = 10;

	private boolean bsetImageResource = false;
	
	private int itemPos = -1;
	private int itemMaxCnt = -1;
	
	private Thread thread = null;

	public boolean bIsAddUI = true;
	private int mFirstViewItem = 0;

	public ArrayList<ClassSNP2SettingsInfo> arrInfo = new ArrayList<ClassSNP2SettingsInfo>();
	private ArrayList<ClassSNP2SettingsInfo> arrAddInfo = null;
	
	int iRowHeight = 0;
	int iFavoritesNumScrollPos = 0;
	
	public SNP2_ITEM_LIST m_list = null;
	
	private int seletecdPositon = -1;
	
	private byte m_btVideoOutput = -1;
	private int m_iScreenTime = -1;
	private int m_iScreenCycling = -1;
	
	private int m_iSettingTopViewPosition = 0;
	
	int m_nServcieCnt = 0; 
	int rowCnt		  = 10;
	
	
	private Handler setScrollHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		list = (DragSortListView)mRoot.findViewById(R.id.list);
    		if(list!=null){
    			ScrollView sv = (ScrollView)mRoot.findViewById(R.id.sv_favorites_number);
    			if(sv!=null){
    				// The view is scrolled before it is made visible, so it first appears at the
    				// saved offset. Nothing happens unless the list is present in mRoot.
    				sv.scrollTo(0, iFavoritesNumScrollPos);
    				sv.setVisibility(View.VISIBLE);
    			}
    		}
    	}
    };
	
	private Handler addHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		
    		switch(msg.what){
    		case 0 :
    			insertItemToList();
    			break;
    		case 1 :
    			addItemToList();
    			break;
    		}
    		
    		// The flag is set back to true after every message, including message codes that match
    		// no case.
    		bIsAddUI = true;
    	}
    };
	    
	private String[][] arrayListItem = {
			{ "Account Setup"            	  , "Setup Music Service Accounts" },
			{ "My Music Manager" 			  , "Manage Stored Tracks on the Network" },
			{ "Hide/Show Services"  		  , "Display Music Service on Main Menu" },
			{ "Audio Setup" 				  , "Set Audio Options" },
			{ "Video Setup"		  			  , "set Video Options" },
			{ "Date and Type" 				  , "Set Date and Time for Sync Functions" },
			{ "Weather Location" 			  , "Set Location and Weather Station" },
			{ "Network Properties and Setup"  , "View and Set Network Properties" },
			{ "Screen Saver"				  , "Set Screen Saver Options" },
			{ "About SNP-2"					  , "View Information about SNP-2" }
		  };
	int nSelectedPos = -1;

	public Thread thTCPCmd = null;
	
	
	public SNP2WindowList(SNP2MainModule main){
		super(main);
	}

	private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup){

		// Old children are removed first; the inflate call attaches to this same group, so
		// skipping this would stack a second layout after each orientation change.
		viewGroup.removeAllViewsInLayout();
		mRoot = inflater.inflate(R.layout.snp2_module_settings, viewGroup);

		init();
	}

    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

		super.onCreateView(inflater, container, savedInstanceState);

		isConfigurationChanged = false;

		FrameLayout layout = new FrameLayout(getActivity());

		layout.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View view, MotionEvent event){
				// Every touch on the container is consumed, so taps never fall through to views
				// beneath this screen, even where the inflated layout leaves gaps.
				return true;
			}
		});

		populateViewForOrientation(inflater, layout);

		return layout;
	}
        
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		isConfigurationChanged = true;

		super.onConfigurationChanged(newConfig);
		// getView() is the FrameLayout built in onCreateView, so the layout for the new
		// orientation replaces the old one inside the same container.
		populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup)getView());

		//서치 레이아웃에 Listener 다시 바인딩
		pMain.NotiHandler		= m_NotiHandler;
		pMain.KeyboardHandler	= m_KeyboardHandler;
	}

    @Override
    public void onResume() {
    	super.onResume();
		pMain.bIsChildResumed	= true;

    	//서치 레이아웃에 Listener 다시 바인딩
		pMain.NotiHandler		= m_NotiHandler;
		pMain.KeyboardHandler	= m_KeyboardHandler;
    }

    @Override
    public void onPause() {
    	super.onPause();
		pMain.bIsChildResumed = false;
    }

	public void setMsg(int pageDetail){
		try{
	    	// arrInfo is replaced rather than cleared, so references held to the previous list
	    	// keep their contents. If the adapter is null, the exception is caught and only
	    	// logged.
	    	arrInfo = new ArrayList<ClassSNP2SettingsInfo>();
	    	adapter.clear();
	    	nPageDetail = pageDetail;
			ShowListAndSetUI();

	    	//서치 레이아웃에 Listener 다시 바인딩
			pMain.NotiHandler		= m_NotiHandler;
			pMain.KeyboardHandler	= m_KeyboardHandler;

		} catch(Exception e){
			log.print("setMsg() err " + e.toString());
			e.printStackTrace();
		}
	}
    
	@Override
	public void init(){

		
		super.init();
		bsetImageResource = true;
		list = (DragSortListView)mRoot.findViewById(R.id.list);

		// no list item divider
		list.setDivider(null);
		list.setDragEnabled(true);
		// drag-to-sort touch handler
		
		mReOrder = new DragSortController(list, R.id.ibtn_grabber, 0, 0, 0, 0);
		mReOrder.setDragHandleId(R.id.ibtn_grabber);
		mReOrder.setRemoveEnabled(false);
		mReOrder.setSortEnabled(true);
		
		mRemove = new DragSortController(list, 0, 0, 0, R.id.ibtn_grabber, 0);
		mRemove.setRemoveEnabled(true);
		mRemove.setSortEnabled(false);
		
		// The overlay_max_cnt string must parse as an integer, otherwise init throws.
		itemMaxCnt = Integer.valueOf(getString(R.string.overlay_max_cnt));
		
		setText();
		
		m_list = new SNP2_ITEM_LIST();
		
		ShowListAndSetUI();
	}
	
	private void setText(){
		TextView tvSubTitle = (TextView)mRoot.findViewById(R.id.overlay_sub_title);
		tvSubTitle.setTypeface(mFontNormal);
		tvSubTitle.setTextColor(Color.WHITE);
		// The common_list_title_1 string must parse as a float.
		float fontSize = Float.valueOf(getString(R.string.common_list_title_1));
		tvSubTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, fontSize));
	}

	MyMusicSharedPCInfo pcinfo = new MyMusicSharedPCInfo();
	private boolean bIsStopSearchSharedFolderMananer = false;
	private boolean bIsSearchSharedComputer = true;
	Thread thCmd = null;
	boolean bIsCmdThreadStop = false;
	int nChangeCnt = 0;

	
	//리스트 아이템 클릭 이벤트 리스너
	public NotificationList.OnNotiListener m_NotiHandler = new NotificationList.OnNotiListener(){
		@Override
		public void onNotiClicked(final int nButtonNo){
			log.print(String.format("onNotiClicked(%d)", nButtonNo));
			
			// Only one command thread runs at a time. A click that arrives while one is alive is
			// logged and dropped, before any beep or waiting indicator.
			if(isThreadAlive()){
				log.print("onNotiClicked() this.isThreadAlive() == true then return!!");
				return;
			}

			pMain.playBeep();
			ShowWaiting();

			thTCPCmd = new Thread(new Runnable(){
				@Override
				public void run(){
					try{
						log.print(String.format("(pMain.nNotiPage : %d)", pMain.nNotiPage));

						switch(pMain.nNotiPage){
							// Each pair of pages calls the same setter and differs only in the
							// last argument: 725 passes 0 and 726 passes 1. Pages 727 and 728
							// follow the same pattern.
							case 725:
								setMyMusicArtistDisplay(nButtonNo, 0);
								break;

							case 726:
								setMyMusicArtistDisplay(nButtonNo, 1);
								break;

							case 727:
								setMyMusicCompilationSort(nButtonNo, 0);
								break;

							case 728:
								setMyMusicCompilationSort(nButtonNo, 1);
								break;

							case 729:
								setSharedFolderDelete(nButtonNo);
								// After a deletion the folder list is redrawn. The other setters
								// leave the list as it is.
								showList();
								break;

							case 730:
								setSharedFolderAdd(nButtonNo);
								break;

							case 733:
								setSharedThisFolderAdd(nButtonNo);
								break;

							case 110:
								menuPandoraOther(nButtonNo);
								break;

							case 700:
							case 750:
								accountDeleteCheck(nButtonNo);
								break;

							case 717:
							case 718:
							case 719:
							case 720:
							case 721:
								menuSettingNetwork(nButtonNo);
								break;

							case 604:
								menuFavoriteReorder(nButtonNo);
								break;

							case 602:
								menuFavoriteDelete(nButtonNo);
								break;

							case 713:
								pMain.closeNotif(0);
								pMain.ShowPopupBrowserPage(822);
								break;

							case 715:
								pMain.closeNotif(0);
								pMain.ShowPopupBrowserPage(817);
								break;

							case 111:
							case 503:
								pMain.SetInactivityTimeout(nButtonNo);
								break;

							default:
								pMain.closeNotif(0);
								break;
						}
					} catch(Exception e){
						log.print("onNotiClicked() error : " + e);
						e.printStackTrace();

						// On failure HideWaiting runs here and again in finally, so it must
						// tolerate being called twice.
						HideWaiting();
						pMain.ShowNotiPage(e.getMessage(), true);
					} finally {
						log.print(String.format("onNotiClicked(%d) - end", nButtonNo));
						HideWaiting();
					}
				}
			});
			thTCPCmd.start();
		}

		@Override
		public void onNotiCloseTimeOut(){
			
			log.print("onNotiCloseTimeOut() " +pMain.nNotiPage );
			
			if(isThreadAlive()){
				log.print("this.isThreadAlive() == true then return!!");
				return;
			}

			ShowWaiting();

			thTCPCmd = new Thread(new Runnable(){
				@Override
				public void run(){
					try{
						// The page is read once, so this switch uses one value even though
						// pMain.nNotiPage is cleared in finally.
						int nNotiPage = pMain.nNotiPage;
						switch(nNotiPage){
							case 705:
							case 707:
							case 709:
							case 753:{
								pMain.ShowPopupBrowserPage(801);
								break;
							}

							case 715:
								pMain.ShowPopupBrowserPage(817);
								break;

							case 713:{

								restorationVideoOutputResolution();
								// The restore is given half a second before page 822 opens.
								Thread.sleep(500);
								pMain.ShowPopupBrowserPage(822);
								break;
							}

							case 732:
								bIsSearchSharedComputer = false;
								break;

							case 734:{
								bIsSearchSharedComputer = false;
								pMain.ShowPopupBrowserPage(808);
								break;
							}

							case 711:
							case 712:
								pMain.ShowPopupBrowserPage(804);
								break;

							case 723:
							case 724:
								pMain.ShowPopupBrowserPage(828);
								break;

							default:
								break;
						}
					} catch(Exception e){
						e.printStackTrace();
					} finally {
						// Every timeout clears the current notification page, whether or not the
						// page was handled. onNotiClicked does not clear it.
						pMain.nNotiPage = 0;
						HideWaiting();
					}
				}
			});
			thTCPCmd.start();
		}
	};

	//키보드 완료(띄톨) 이벤트 리스너 
	public Keyboard.OnKeyboardListener m_KeyboardHandler = new Keyboard.OnKeyboardListener(){
		@Override
		public void onGoKeyClick(final String strInputText){
			log.print(String.format("onGoKeyClick(%s)", strInputText));

			// The keyboard exit button sends this literal text. It returns without starting a
			// thread or showing the waiting indicator.
			if(strInputText.equals("R.id.ibtn_exit")){
				return;
			}

			if(isThreadAlive()){
				log.print("this.isThreadAlive() == true then return!!");
				return;
			}

			ShowWaiting();

			thTCPCmd = new Thread(new Runnable(){
				@Override
				public void run(){
					try{
						// Types 50 to 57 come in pairs that share a page. The even type passes
						// true and the odd type passes false. Types 58 to 60 pass folder index 0
						// to 2, and 61 to 64 pass the type itself.
						switch(pMain.nSearchType){
							case 50:
								pMain.nPageDetail = 802;
								setKeyboardAccountInfo(true, strInputText);
								break;

							case 51:
								pMain.nPageDetail = 802;
								setKeyboardAccountInfo(false, strInputText);
								break;

							case 52:
								pMain.nPageDetail = 803;
								setKeyboardAccountInfo(true, strInputText);
								break;

							case 53:
								pMain.nPageDetail = 803;
								setKeyboardAccountInfo(false, strInputText);
								break;

							case 54:
								pMain.nPageDetail = 804;
								setKeyboardAccountInfo(true, strInputText);
								break;

							case 55:
								pMain.nPageDetail = 804;
								setKeyboardAccountInfo(false, strInputText);
								break;

							case 56:
								pMain.nPageDetail = 834;
								setKeyboardAccountInfo(true, strInputText);
								break;

							case 57:
								pMain.nPageDetail = 834;
								setKeyboardAccountInfo(false, strInputText);
								break;

							case 58:
								pMain.nPageDetail = 811;
								setKeyboardMyMusicFolder(0, strInputText);
								break;

							case 59:
								pMain.nPageDetail = 811;
								setKeyboardMyMusicFolder(1, strInputText);
								break;

							case 60:
								pMain.nPageDetail = 811;
								setKeyboardMyMusicFolder(2, strInputText);
								break;

							case 61:
							case 62:
							case 63:
							case 64:
								pMain.nPageDetail = 827;
								setKeyboardNetworkInfo(pMain.nSearchType, strInputText);
								break;

							default:
								log.print("*---pMain.nSearchType = " + pMain.nSearchType);
								break;
						}
					} catch(Exception e){
						log.print("onTouch() Error : " + e);
					} finally {
						HideWaiting();

						// The notification and the keyboard are closed after every input,
						// including failed input and unknown search types.
						pMain.closeNotif(0);
						pMain.closeKeyboard();
					}
				}
			});

			thTCPCmd.start();
		}
	};
    
}
