/*
 * Drives one list screen that is reused for many settings, favorites and station pages, chosen by
 * nPageDetail. ShowListAndSetUI sets the header and buttons through setUI and setData. showList
 * then runs a loader off the UI thread that fills the shared m_list through pMain's comm objects,
 * converts its rows into arrInfo and posts showData to bind a fresh adapter. Row taps go through
 * onTouchItem to executeSettingMoudle, which opens another page, a keyboard or a dialog. Dialog
 * and keyboard results return through m_NotiHandler and m_KeyboardHandler, which switch on
 * pMain.nNotiPage or nSearchType and run on thTCPCmd, the worker that isThreadAlive guards.
 */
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
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.bratevo.tcandroid.TCApp;
import android.graphics.BitmapFactory;
import android.widget.ListView;
import com.bratevo.tcandroid.module.snp2.data.DateAndTime;
import com.bratevo.tcandroid.module.snp2.logic.ReturnArgumentsDefine;
import java.util.Arrays;
import java.util.Hashtable;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.module.snp2.logic.SNP2StaticData;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_ITEM;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_STATUS_INFO_VTU;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.graphics.Bitmap;


/**
 * Acts as its own touch, scroll, drop, grabber and click listener. registerEvent and init attach
 * these callbacks to the list and buttons, and mType decides what each callback does: 0 is
 * favorites sorting, 1 delete, 2 reorder, and 10 to 23 are the list layouts that setUI passes in.
 */
public class SNP2WindowList extends SNP2Base implements View.OnTouchListener, AbsListView.OnScrollListener, DragSortListView.DropListener, DragSortListView.KeyDownGrabberListener, View.OnClickListener{

	/**
	 * Filled in stages while a shared folder is added. A tap on page 808 stores the computer's id,
	 * address and name, keyboard entries on page 809 store the username and password, and a tap on
	 * page 810 stores the folder. The page 810 loader and setSharedThisFolderAdd then send these
	 * values to the device.
	 */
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
	
	/**
	 * nDirect is the direction of the scroll that last triggered a load and is read by
	 * LoadMoreListItems on the worker. nDirect2 keeps the last non-zero direction osScroll
	 * computed.
	 */
	public int nDirect = LIST_ACTION_SCROLL_NONE;
	public int nDirect2 = LIST_ACTION_SCROLL_NONE;

	// ///////////////////////////////////////////////////////////////////////////////
	// List scrolling
	// ///////////////////////////////////////////////////////////////////////////////
	public int firstVisibleItem;
	


	/* UI */
	private DragSortListView list = null;
	
	public static final int ROW_COUNT_OF_DISPLAY = 6;
	public AdapterSNP2WindowList adapter = null;

	/**
	 * Two controllers over the same list and grabber view; setData installs one of them, or
	 * neither, according to mType. mFrom and mTo hold the drag's source and target rows while the
	 * reorder dialog is open, until menuFavoriteReorder uses them.
	 */
	private DragSortController mReOrder;
	private DragSortController mRemove;
	private int mFrom;
	private int mTo;
	

	// 1: delete mode, 2: reorder mode

	/* Variable */
	public int mType = -1;
	/**
	 * True on pages whose option 2 button is a Done button. osTouch then commits that page's
	 * settings instead of switching favorites modes, and registerEvent gives the button the Done
	 * image.
	 */
	public boolean haveDone = false;
	
	/**
	 * Values for mType. setUI passes the layout codes 10 and 20 to 23 as literal numbers, and the
	 * adapter receives mType when showData builds it.
	 */
	public static final int TYPE_FAVORITES_SORTING = 0;
	public static final int TYPE_FAVORITES_DELETE = 1;
	public static final int TYPE_FAVORITES_REORDER = 2;
	
	
	public static final int TYPE_IMG_ONE_TEXT = 22;
	public static final int TYPE_TWO_ARROW = 23;
	public static final int TYPE_QUAD_CHECK = 21;
	public static final int TYPE_DELETE_STATIONS = 20;
	public static final int TYPE_IMG_TWO_TEXT = 10;

	private boolean bsetImageResource = false;
	
	/**
	 * itemPos is the first visible row, updated by onScroll and stepped by the arrow buttons.
	 * itemMaxCnt is the number of rows per screen, parsed in init from overlay_max_cnt.
	 */
	private int itemPos = -1;
	private int itemMaxCnt = -1;
	
	private Thread thread = null;

	/**
	 * Cleared by LoadMoreListItems before it requests more rows, and set back to true by
	 * addHandler once those rows are in the adapter.
	 */
	public boolean bIsAddUI = true;
	/**
	 * Row that showData restores with setSelection. insertItemToList shifts it by the number of
	 * rows prepended so the same rows stay in view.
	 */
	private int mFirstViewItem = 0;

	/**
	 * Rows bound to the list. Loaders assign a new list rather than filling this one, which is why
	 * showData builds a new adapter over the current object each time.
	 */
	public ArrayList<ClassSNP2SettingsInfo> arrInfo = new ArrayList<ClassSNP2SettingsInfo>();
	private ArrayList<ClassSNP2SettingsInfo> arrAddInfo = null;
	


	/************** Favorites Options ************/

	int iRowHeight = 0;
	/**
	 * Last pixel offset of the slot number column, saved by onScroll and reapplied by
	 * setScrollHandler after setData hides the column.
	 */
	int iFavoritesNumScrollPos = 0;
	
	/**
	 * Request and reply object shared by every device call on this screen: callers clear it or its
	 * rows, set the request fields, make the call, then read rows back. The shared folder poller
	 * uses it too, which is why loaders call ThreadthCmdStop before clearing it.
	 */
	public SNP2_ITEM_LIST m_list = null;
	
	/**
	 * Favorite row chosen for deletion, kept while confirmation dialog 602 is open and read by
	 * menuFavoriteDelete.
	 */
	private int seletecdPositon = -1;
	
	/**
	 * Video output code read when page 822 loads (row 0's nNo). restorationVideoOutputResolution
	 * sends it again if the confirmation of a new resolution times out.
	 */
	private byte m_btVideoOutput = -1;
	/**
	 * -1 means not yet read from the device. Page 828 loads both values only when both are -1,
	 * pages 829 and 830 overwrite them, and row 7 of page 800 resets both.
	 */
	private int m_iScreenTime = -1;
	private int m_iScreenCycling = -1;
	
	/**
	 * Scroll position on page 800, recorded by osScroll and restored after that page reloads.
	 */
	private int m_iSettingTopViewPosition = 0;
	
	/**
	 * Number of services returned for page 816; setHideShow sends one byte for each of the first
	 * this-many rows.
	 */
	int m_nServcieCnt = 0; 
	int rowCnt		  = 10;
	
	
	/**
	 * Runs 100 ms after setData hides the number column in delete or reorder mode. It scrolls the
	 * column back to iFavoritesNumScrollPos and only then makes it visible, so the numbers
	 * reappear level with the list rows.
	 */
	private Handler setScrollHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		list = (DragSortListView)mRoot.findViewById(R.id.list);
    		if(list!=null){
    			ScrollView sv = (ScrollView)mRoot.findViewById(R.id.sv_favorites_number);
    			if(sv!=null){
    				sv.scrollTo(0, iFavoritesNumScrollPos);
    				sv.setVisibility(View.VISIBLE);
    			}
    		}
    	}
    };
	
	/**
	 * Built without an explicit Looper, so it handles messages on the thread that created the
	 * fragment. updateListItem sends what 0 to prepend the rows in arrAddInfo and what 1 to append
	 * them. Either way bIsAddUI becomes true again afterwards.
	 */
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
    		
    		bIsAddUI = true;
    	}
    };
	    
	/**
	 * Ten title and subtitle pairs that setData() turns into rows numbered 0 to 9.
	 */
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
	/**
	 * Row last tapped, set by onTouchItem. The station delete and shared folder delete handlers
	 * read it after their dialogs return.
	 */
	int nSelectedPos = -1;

	/**
	 * The single worker for dialog, keyboard and scroll-load work. Each starter checks
	 * isThreadAlive first and drops the request while this thread still runs.
	 */
	public Thread thTCPCmd = null;
	
	
	public SNP2WindowList(SNP2MainModule main){
		super(main);
	}

	/**
	 * Empties the container, inflates the layout into it and reruns init, so every view reference
	 * and drag controller is rebuilt. It is used both on creation and after a configuration
	 * change.
	 */
	private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup){

		viewGroup.removeAllViewsInLayout();
		mRoot = inflater.inflate(R.layout.snp2_module_settings, viewGroup);

		init();
	}

    
	/**
	 * Wraps the layout in a FrameLayout whose listener returns true, so touches that no child
	 * handles are consumed here instead of reaching views underneath. The flag is cleared first so
	 * the loaders started from init fetch fresh data.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

		super.onCreateView(inflater, container, savedInstanceState);

		isConfigurationChanged = false;

		FrameLayout layout = new FrameLayout(getActivity());

		layout.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View view, MotionEvent event){
				return true;
			}
		});

		populateViewForOrientation(inflater, layout);

		return layout;
	}
        
	/**
	 * The flag is set before the views are rebuilt, so the loaders rerun from init skip the device
	 * request and reuse the rows already in arrInfo. showData clears the flag again.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		isConfigurationChanged = true;

		super.onConfigurationChanged(newConfig);
		populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup)getView());

		//서치 레이아웃에 Listener 다시 바인딩
		pMain.NotiHandler		= m_NotiHandler;
		pMain.KeyboardHandler	= m_KeyboardHandler;
	}

    /**
     * pMain.bIsChildResumed tracks whether this screen is in the foreground; onPause clears it.
     */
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

	/**
	 * Switches this screen to another page: arrInfo is replaced and the adapter emptied before
	 * nPageDetail changes and the new page loads. adapter must already exist; if it is null the
	 * call throws, the error is logged and the rest is skipped.
	 */
	public void setMsg(int pageDetail){
		try{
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
    
	/**
	 * mReOrder sorts by dragging the grabber and never removes; mRemove has removing on and
	 * sorting off. Neither is attached here, because setData installs one per mode. itemMaxCnt
	 * must parse as an integer or init throws.
	 */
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
		
		itemMaxCnt = Integer.valueOf(getString(R.string.overlay_max_cnt));
		
		setText();
		
		if (m_list == null)
			m_list = new SNP2_ITEM_LIST();
		
		ShowListAndSetUI();
	}
	
	/**
	 * Applies the normal font, white colour and the common_list_title_1 size, scaled through
	 * ClassCommon, to the header subtitle.
	 */
	private void setText(){
		TextView tvSubTitle = (TextView)mRoot.findViewById(R.id.overlay_sub_title);
		tvSubTitle.setTypeface(mFontNormal);
		tvSubTitle.setTextColor(Color.WHITE);
		float fontSize = Float.valueOf(getString(R.string.common_list_title_1));
		tvSubTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, fontSize));
	}

	MyMusicSharedPCInfo pcinfo = new MyMusicSharedPCInfo();
	private boolean bIsStopSearchSharedFolderMananer = false;
	/**
	 * When true, the page 808 loader shows a searching notice and requests mode 0. The back paths
	 * and dialog time-outs that return to 808 set it false, which requests mode 1 and skips the
	 * notice.
	 */
	private boolean bIsSearchSharedComputer = true;
	/**
	 * Poller started by updateSharedFolderList on page 807. Setting bIsCmdThreadStop to true, or
	 * leaving page 807, ends its loop, and ThreadthCmdStop waits for it to finish.
	 */
	Thread thCmd = null;
	boolean bIsCmdThreadStop = false;

	/**
	 * Incremented after each successful station delete, favorite delete or favorite reorder.
	 */
	int nChangeCnt = 0;

	
	//리스트 아이템 클릭 이벤트 리스너
	public NotificationList.OnNotiListener m_NotiHandler = new NotificationList.OnNotiListener(){
		// Handles a button press in the dialog pMain is showing. pMain.nNotiPage, set when the
		// dialog opened, chooses the action. The work runs on a new thTCPCmd so device calls stay
		// off the UI thread, and a press that arrives while earlier work runs is dropped.
		// Exceptions become a notice, and the waiting indicator is hidden in every case.
		@Override
		public void onNotiClicked(final int nButtonNo){
			log.print(String.format("onNotiClicked(%d)", nButtonNo));
			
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

						// On most of these pages button 2 is the cancel path, checked inside each
						// handler. Page 604 is different: buttons 1 to 3 pick swap, replace and
						// insert.
						switch(pMain.nNotiPage){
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

							// Folder delete confirmation opened by showDeleteThisFolder. After the
							// delete the whole page reloads instead of dropping one row.
							case 729:
								setSharedFolderDelete(nButtonNo);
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

							// Account delete confirmation for the pages that show notice 700 or
							// 750. accountDeleteCheck itself returns early on button 2.
							case 700:
							case 750:
								accountDeleteCheck(nButtonNo);
								break;

							// 717 is the network change confirmation opened from page 826. 718 to
							// 721 confirm one typed static-IP field shown by
							// setKeyboardNetworkInfo.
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

							// 713 confirms a new video resolution from setVideoOutputResolution. A
							// button press keeps the new value and returns to page 822; a time-out
							// restores the old value instead (see onNotiCloseTimeOut).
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

		// Called when a dialog closes on its own timer. The same single-worker check applies, and
		// nNotiPage is reset to 0 in every case once the work ends.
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
						int nNotiPage = pMain.nNotiPage;
						switch(nNotiPage){
							// The account validation success notices that accountValidationCheck
							// opens return to page 801 when they expire.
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

							// The new resolution was not confirmed in time, so the value read when
							// page 822 loaded is sent again. The 500 ms pause runs before page 822
							// reopens.
							case 713:{

								restorationVideoOutputResolution();
								Thread.sleep(500);
								pMain.ShowPopupBrowserPage(822);
								break;
							}

							// Not-found notice from showSearchSharedFolderNotFound. Clearing the
							// flag makes the next page 808 load use mode 1 without the searching
							// notice.
							case 732:
								bIsSearchSharedComputer = false;
								break;

							case 734:{
								bIsSearchSharedComputer = false;
								pMain.ShowPopupBrowserPage(808);
								break;
							}

							// 711 and 712 are the tune-start notices from accountTuneStart; 723
							// and 724 are the screen saver notices from pages 829 and 830.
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
		// Handles text typed on the keyboard page. pMain.nSearchType is the code
		// executeSettingMoudle passed to ShowKeyboardPage. 50/51, 52/53, 54/55 and 56/57 are
		// username and password on pages 802, 803, 804 and 834. 58 to 60 are shared location,
		// username and password, and 61 to 64 are the four static IP fields. Input equal to the
		// literal R.id.ibtn_exit is ignored. The dialog and keyboard are closed at the end in
		// every case.
		@Override
		public void onGoKeyClick(final String strInputText){
			log.print(String.format("onGoKeyClick(%s)", strInputText));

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

						pMain.closeNotif(0);
						pMain.closeKeyboard();
					}
				}
			});

			thTCPCmd.start();
		}
	};

	/**
	 * Sets up the header and option buttons for list mode dataType. The float view manager and
	 * list touch listener are removed first, so only modes 1 and 2 get a controller: mRemove for
	 * delete, mReOrder for reorder. Those two modes also show the number column and schedule its
	 * offset restore. In portrait the button strip is rebuilt with three buttons for modes 1 and 2
	 * and two otherwise. A title of -1 stops before the header icon and text. Exceptions are only
	 * printed.
	 */
	public void setData(int dataType, int title, String text, boolean haveDone)
	{
		try
		{
			this.mType = dataType;

			if (!TCApp.isOrientationLandscape())
			{
				FrameLayout layout_button = null;
				LinearLayout ll_settings_btn_area = (LinearLayout)mRoot.findViewById(R.id.snp2_settings_btn_area);
				ll_settings_btn_area.removeAllViews();

				switch (mType) {
					case 1:
					case 2:
						layout_button = (FrameLayout) View.inflate(getActivity(), R.layout.snp2_module_settings_btn_3ea, null);
						break;

					default:
						layout_button = (FrameLayout) View.inflate(getActivity(), R.layout.snp2_module_settings_btn_2ea, null);
						break;
				}
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT
				);
				layout_button.setLayoutParams(param);
				ll_settings_btn_area.addView(layout_button);
			}

			final ImageButton ibtn_option_1 = (ImageButton) mRoot.findViewById(R.id.ibtn_option_1);
			final ImageButton ibtn_option_2 = (ImageButton) mRoot.findViewById(R.id.ibtn_option_2);

			TextView tv_option 				= (TextView) mRoot.findViewById(R.id.tv_option);
			tv_option.setVisibility(View.GONE);
			tv_option.setIncludeFontPadding(false);
	        tv_option.setTypeface(mFontNormal);

			ImageView overlay_sub_icon 		= (ImageView) mRoot.findViewById(R.id.overlay_sub_icon);
			overlay_sub_icon.setVisibility(View.INVISIBLE);

			this.haveDone = haveDone;

			ScrollView hsv  = (ScrollView)mRoot.findViewById(R.id.sv_favorites_number);

			list.setFloatViewManager(null);
			list.setOnTouchListener(null);
			log.print("list.setFloatViewManager(null)");

			if (!TCApp.isOrientationLandscape())
			{
				TextView tv_option_1 	= (TextView) mRoot.findViewById(R.id.tv_option_1);
				tv_option_1.setVisibility(View.GONE);
				switch (mType)
				{
					case 0:
						ibtn_option_2.setImageResource(R.drawable.button_done_normal);
						setAddNumberArea(false);
						break;

					case 1:
						setAddNumberArea(true);
						list.setFloatViewManager(mRemove);
						list.setOnTouchListener(mRemove);
						log.print("list.setFloatViewManager(mRemove)");
						tv_option.setVisibility(View.VISIBLE);
						tv_option.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(10F).floatValue()));
						tv_option.setText("delete   ");
						if (hsv != null) {
							hsv.setVisibility(View.INVISIBLE);
							setScrollHandler.sendEmptyMessageDelayed(0, 100L);
						}
						registerEvent();
						break;

					case 2:
						setAddNumberArea(true);
						list.setFloatViewManager(mReOrder);
						list.setOnTouchListener(mReOrder);
						log.print("list.setFloatViewManager(mReOrder)");
						tv_option_1.setIncludeFontPadding(false);
						tv_option_1.setPadding(0, -3, 0, 0);
						tv_option_1.setTypeface(mFontNormal);
						tv_option_1.setVisibility(View.VISIBLE);
						tv_option_1.setText("Drag to reposition   ");
						tv_option_1.setTextColor(getResources().getColor(R.color.yellow));
						tv_option_1.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(10F).floatValue()));
						overlay_sub_icon.setVisibility(View.VISIBLE);

						if (hsv != null)
						{
							hsv.setVisibility(View.INVISIBLE);
							setScrollHandler.sendEmptyMessageDelayed(0, 100L);
						}
						registerEvent();
						break;

					default:
						setAddNumberArea(false);
						break;
				}

				// Portrait pages 800 to 833 show both option buttons with a blank image.
				// registerEvent and haveDone can still change option 2 afterwards.
				if (nPageDetail >= 800 &&
					nPageDetail <= 833)
    			{
					if (ibtn_option_1 != null)
					{
						ibtn_option_1.setVisibility(View.VISIBLE);
						ibtn_option_1.setImageResource(R.drawable.sysui_control_blank_normal_l_p);
					}
					if (ibtn_option_2 != null)
					{
						ibtn_option_2.setVisibility(View.VISIBLE);
						ibtn_option_2.setImageResource(R.drawable.sysui_control_blank_normal_l_p);
					}
    			}
			}
			else
			{
				ibtn_option_1.setVisibility(ImageButton.INVISIBLE);
				ibtn_option_2.setVisibility(ImageButton.INVISIBLE);
				overlay_sub_icon.setVisibility(View.GONE);
				switch (mType)
				{
					case 0:
						ibtn_option_2.setVisibility(ImageButton.VISIBLE);
						setAddNumberArea(false);
						break;

					case 1:
						list.setFloatViewManager(mRemove);
						list.setOnTouchListener(mRemove);
						log.print("list.setFloatViewManager(mRemove)");
						ibtn_option_1.setVisibility(View.VISIBLE);
						ibtn_option_2.setVisibility(View.VISIBLE);
						setAddNumberArea(true);
						tv_option.setVisibility(View.VISIBLE);
						tv_option.setTextColor(getResources().getColor(R.color.light_gray));
						tv_option.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(10F).floatValue()));
						tv_option.setText("delete");
						if (hsv != null) {
							hsv.setVisibility(View.INVISIBLE);
							setScrollHandler.sendEmptyMessageDelayed(0, 100L);
						}
                        registerEvent();
						break;

					case 2:
						list.setFloatViewManager(mReOrder);
						list.setOnTouchListener(mReOrder);
						log.print("list.setFloatViewManager(mReOrder)");
						ibtn_option_1.setVisibility(View.VISIBLE);
						ibtn_option_2.setVisibility(View.VISIBLE);
						setAddNumberArea(true);
						overlay_sub_icon.setVisibility(ImageView.VISIBLE);
						tv_option.setVisibility(View.VISIBLE);
						tv_option.setText("Drag an item to reposition it.");
						tv_option.setTextColor(getResources().getColor(R.color.yellow));
						tv_option.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(10F).floatValue()));
						overlay_sub_icon.setVisibility(View.VISIBLE);

						if (hsv != null) {
							hsv.setVisibility(View.INVISIBLE);
							setScrollHandler.sendEmptyMessageDelayed(0, 100L);
						}
						registerEvent();
						break;

					default:
						setAddNumberArea(false);
						break;
				}
			}

			if (haveDone && ibtn_option_2 != null)
			{
				ibtn_option_2.setVisibility(ImageButton.VISIBLE);
			}

			if (title == -1)
				return;

			// view icon, text
			ImageView overlay_icon = (ImageView) mRoot.findViewById(R.id.overlay_icon);
			overlay_icon.setImageResource(title);

			TextView overlay_sub_title = (TextView) mRoot.findViewById(R.id.overlay_sub_title);
			overlay_sub_title.setText(text);
			overlay_sub_title.setTextColor(Color.WHITE);
			overlay_sub_title.setTypeface(mFontNormal);

			// Recolours the part of the subtitle after its first '-', in modes 0 to 2 only.
			setText(overlay_sub_title);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Wires the buttons for the current mType and haveDone, so both must be set before it runs;
	 * every showData also calls it. Mode 0 gives option 2 a touch listener for Edit. Modes 1 and 2
	 * give both option buttons click listeners and keep the active one pressed, option 1 for
	 * delete and option 2 for reorder. Only mode 2 registers the drop and grabber callbacks.
	 * haveDone then turns option 2 into Done with a touch listener, overriding the mode setup.
	 */
	public void registerEvent()
	{
		ImageButton ibtn_go_back = (ImageButton) mRoot.findViewById(R.id.ibtn_go_back);
		ibtn_go_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pMain.playBeep();
				goBack();
			}
        });

		final ImageButton ibtn_option_1 = (ImageButton) mRoot.findViewById(R.id.ibtn_option_1);
		final ImageButton ibtn_option_2 = (ImageButton) mRoot.findViewById(R.id.ibtn_option_2);
		switch (mType)
		{
			case 0:
				if (TCApp.isOrientationLandscape())
				{
					ibtn_option_2.setImageResource(R.drawable.button_edit_normal);
				} else
				{
	    			ibtn_option_2.setImageResource( R.drawable.sysui_button_edit_normal_r_p );
				}
				ibtn_option_2.setOnTouchListener(this);
				break;

			case 1:
				bsetImageResource = false;
				if (TCApp.isOrientationLandscape())
	    		{
					ibtn_option_1.setImageResource(R.drawable.selector_sysui_button_delete);
					ibtn_option_2.setImageResource(R.drawable.selector_button_reorder);
	    		} else
	    		{
	    			ibtn_option_1.setImageResource(R.drawable.selector_sysui_button_delete3_p);
	        		ibtn_option_2.setImageResource(R.drawable.selector_sysui_button_reorder3_p);
	    		}

				ibtn_option_1.setOnClickListener(this);
				ibtn_option_2.setOnClickListener(this);
				ibtn_option_2.setOnTouchListener(null);

				ibtn_option_1.setPressed(true);
				ibtn_option_2.setPressed(false);
				break;

			case 2:
				bsetImageResource = false;
				if (TCApp.isOrientationLandscape())
				{
					ibtn_option_1.setImageResource(R.drawable.selector_sysui_button_delete);
					ibtn_option_2.setImageResource(R.drawable.selector_button_reorder);
				} else
				{
	    			ibtn_option_1.setImageResource(R.drawable.selector_sysui_button_delete3_p);
	        		ibtn_option_2.setImageResource(R.drawable.selector_sysui_button_reorder3_p);
	    		}

				ibtn_option_1.setOnClickListener(this);
				ibtn_option_2.setOnClickListener(this);
				ibtn_option_2.setOnTouchListener(null);

				ibtn_option_1.setPressed(false);
				ibtn_option_2.setPressed(true);

				list.setDropListener(this);
				list.setKeyDownGrabberListener(this);

				break;

			default:
				break;
		}
		if (haveDone)
		{
			ibtn_option_2.setImageResource(R.drawable.button_done_normal);
			ibtn_option_2.setOnTouchListener(this);
		}

		ImageButton ibtn_up = (ImageButton) mRoot.findViewById(R.id.ibtn_up);
		ibtn_up.setOnClickListener(this);

		ImageButton ibtn_down = (ImageButton) mRoot.findViewById(R.id.ibtn_down);
		ibtn_down.setOnClickListener(this);

		list.setOnScrollListener(this);

		ScrollView hsv  = (ScrollView)mRoot.findViewById(R.id.sv_favorites_number);
		if (hsv == null)
			return;

		// the number column must not be scrolled by the user
		hsv.setOnTouchListener(new View.OnTouchListener()
		{
        	@Override
        	public boolean onTouch(View ve, MotionEvent event)
        	{
        		return true;
        	}
    	});
	}

	public void getData()
	{
		showData();
	}

	/**
	 * Binds arrInfo to the list. The flag is cleared first, so every call with rows builds a new
	 * adapter over the current arrInfo. This matters because loaders replace arrInfo rather than
	 * filling it. mFirstViewItem puts the view back on its previous row. With no rows nothing is
	 * bound, and registerEvent still runs, twice, so the buttons work on an empty page.
	 */
	public void showData()
	{
		try
		{
            isConfigurationChanged = false;

            if (arrInfo.size()!=0)
            {
            	if (isConfigurationChanged == false)
            		adapter = new AdapterSNP2WindowList(getActivity(), 0, arrInfo, mType, this);

            	list.setAdapter(adapter);
            	list.setSelection(mFirstViewItem);
            }
            else {
            	log.print("***--- arrInfo.size() == 0");
            	registerEvent();
            }
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			registerEvent();
		}
	}

	/**
	 * Colours everything after the first '-' in modes 0 to 2. For "Favorites - Delete" the '-' is
	 * at index 10, so the span runs from index 11 to 18 and covers " Delete". Text without a '-'
	 * is left unchanged.
	 */
	private void setText(TextView tv)
	{
		String text = "";

		try
		{
			text = tv.getText().toString();
			switch (mType)
			{
				case 0:
				case 1:
				case 2:
					// colour the part after the first '-'
					if (text.contains("-"))
					{
						int bValue = text.indexOf("-") + 1;
						int lengthText = text.length();

						Spannable wordtoSpan = new SpannableStringBuilder(text);

						wordtoSpan.setSpan(new ForegroundColorSpan(0xFFFFA500), bValue, lengthText, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						tv.setText(wordtoSpan);
					}

					break;

				default:
					break;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Shows or hides the scroll view of slot numbers beside the list. The 120 labels "001" to
	 * "120" are created only on the first show; later calls just make the view visible. Each label
	 * is iRowHeight tall, and onScroll uses the same height to keep this column aligned with the
	 * list rows.
	 */
	private void setAddNumberArea(boolean isShow)
	{
	    ScrollView hsv  = (ScrollView)mRoot.findViewById(R.id.sv_favorites_number);
        if (hsv == null)
            return;

        if (isShow)
        {
            hsv.setVisibility(View.VISIBLE);

            LinearLayout childLayout = (LinearLayout) mRoot.findViewById(R.id.ll_favorites_number);
			if (childLayout.getChildCount() > 0)
				return;

			// Scales the main bar height by a fixed fraction of TCApp.REFERENCE_HEIGHT, a larger
			// fraction in portrait, and divides the result by overlay_max_cnt. For example, a 600
			// px area and a count of 6 give 100 px rows.
			int mainHeight = (int)((double)TCApp.getMainBarHeight() * (410.0 / (double)TCApp.REFERENCE_HEIGHT));
			if (!TCApp.isOrientationLandscape()) {
				mainHeight = (int)((double)TCApp.getMainBarHeight() * (700.0 / (double)TCApp.REFERENCE_HEIGHT));
			}
			iRowHeight = mainHeight/Integer.parseInt(getString(R.string.overlay_max_cnt));
			int padding = (int) ClassCommon.getScaleTextSize(mApp, 5.0F);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, iRowHeight);
            for(int i = 1; i <= 120; i++)
            {
            	TextView tV = new TextView(getActivity());
            	tV.setLayoutParams(params);
            	tV.setGravity(Gravity.CENTER);
            	tV.setIncludeFontPadding(false);
            	tV.setTextColor(mApp.getResources().getColor(R.color.orange));
            	tV.setTextSize(ClassCommon.getScaleTextSize(mApp,
            			Float.valueOf(mApp.getString(R.string.common_list_second_line_1)).floatValue()));
            	tV.setPadding(0, padding, 0, 0);
            	tV.setTypeface(mFontNormal);
            	tV.setText(String.format("%03d", i));

            	childLayout.addView(tV);
            }
            log.print("3412 setAddNumberArea ");
        }
        else
        {
            hsv.setVisibility(View.GONE);
        }
    }

	/**
	 * Swaps the pressed and normal images according to the action, then passes the view id and
	 * action to osTouch, where only action 1 (MotionEvent.ACTION_UP) acts. While
	 * isConfigurationChanged is set, the touch is consumed with no effect. If the view is not an
	 * ImageButton, ib stays null, a later use of it throws, and the outer catch returns false.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		try {

			if(isConfigurationChanged)
				return true;

			ImageButton ib = null;

			super.onTouch(view, event);

			try {
				ib = (ImageButton)view;
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (view.getId() == R.id.ibtn_go_back)
			{
	    		if(TCApp.isOrientationLandscape())
	    		{
		    		if (event.getAction() == MotionEvent.ACTION_DOWN) {
		    			ib.setImageResource(R.drawable.button_go_back_press);
		    		} else if (event.getAction() == MotionEvent.ACTION_CANCEL ) {
		    			ib.setImageResource(R.drawable.button_go_back_normal);
		    		} else if (event.getAction() == MotionEvent.ACTION_UP ) {
		    			ib.setImageResource(R.drawable.button_go_back_normal);

		    			// In landscape, lifting the finger on go back removes this touch listener
		    			// from that button; the click listener set in registerEvent stays
		    			// attached.
		    			ImageButton ibtn_go_back = (ImageButton) mRoot.findViewById(R.id.ibtn_go_back);
		    			ibtn_go_back.setOnTouchListener(null);
		        	}
	    		} else
	    		{
	    			switch (mType)
	    			{
						case 1:
						case 2:
		    				if (event.getAction() == MotionEvent.ACTION_DOWN) {
		    	    			ib.setImageResource(R.drawable.sysui_button_goback3_perss_l_p);
		    	    		} else if (event.getAction() == MotionEvent.ACTION_CANCEL ) {
		    	    			ib.setImageResource(R.drawable.sysui_button_goback3_normal_l_p);
		    	    		} else if (event.getAction() == MotionEvent.ACTION_UP ) {
		    	    			ib.setImageResource(R.drawable.sysui_button_goback3_normal_l_p);
		    	        	}
							break;

	    				default:
	    					if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    		    			ib.setImageResource(R.drawable.button_go_back_press);
	    		    		} else if (event.getAction() == MotionEvent.ACTION_CANCEL ) {
	    		    			ib.setImageResource(R.drawable.button_go_back_normal);
	    		    		} else if (event.getAction() == MotionEvent.ACTION_UP ) {
	    		    			ib.setImageResource(R.drawable.button_go_back_normal);
	    		        	}
	    					break;
	    			}
	    		}
			}

			switch (mType)
			{
				case 0:
					if (ib.getId() == R.id.ibtn_option_2)
		    		{
		    			if(TCApp.isOrientationLandscape())
		    			{
			    			if (event.getAction() == MotionEvent.ACTION_DOWN) {
			    				ib.setImageResource(R.drawable.button_edit_press);
			    			} else if (event.getAction() == MotionEvent.ACTION_CANCEL ) {
			    				ib.setImageResource(R.drawable.button_edit_normal);
			    			} else if (event.getAction() == MotionEvent.ACTION_UP ) {
			    				ib.setImageResource(R.drawable.button_edit_normal);
			        		}
			    		} else
			    		{
			    			if (event.getAction() == MotionEvent.ACTION_DOWN) {
			    				ib.setImageResource(R.drawable.sysui_button_edit_press_r_p);
			    			} else if (event.getAction() == MotionEvent.ACTION_CANCEL ) {
			    				ib.setImageResource( R.drawable.sysui_button_edit_normal_r_p );
			    			} else if (event.getAction() == MotionEvent.ACTION_UP ) {
			    				ib.setImageResource( R.drawable.sysui_button_edit_normal_r_p );
			        		}
			    		}
			    	}
					break;

				case 1:
				case 2:
					// In delete and reorder modes these branches only keep the touched option
					// button pressed.
					switch (view.getId())
					{
						case R.id.ibtn_option_1:
							if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_DOWN)
							{
								ib.setPressed(true);
							}

							break;

						case R.id.ibtn_option_2:
							if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_DOWN)
							{
								ib.setPressed(true);
							}
							break;

						default:
							break;
					}

					break;

					default:
					if (haveDone)
					{
						if (ib.getId() == R.id.ibtn_option_2)
						{
							if (event.getAction() == MotionEvent.ACTION_DOWN)
							{
								ib.setImageResource(R.drawable.button_done_press);
							}
							else if (event.getAction() == MotionEvent.ACTION_CANCEL)
							{
								ib.setImageResource(R.drawable.button_done_normal);
							}
							else if (event.getAction() == MotionEvent.ACTION_UP)
							{
								ib.setImageResource(R.drawable.button_done_normal);
							}
						}
					}

					break;
			}
			osTouch(view.getId(), event.getAction());
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * Records the first visible row for selection restore and the arrow buttons, then updates the
	 * arrows. In modes 1 and 2 it scrolls the number column by the list's pixel offset: rows above
	 * times iRowHeight, plus how far the first child sits above the top, plus 11. With 3 rows
	 * above, iRowHeight 80 and a child top of -20, that is 240 + 20 + 11 = 271. osScroll then
	 * decides whether to load more rows.
	 */
	public void onScroll(AbsListView view, int p1, int p2, int p3) {

		if (isConfigurationChanged) return;

		mFirstViewItem = p1;
		itemPos = p1;
		ClassCommon.setScrollArrowStatusImage(mRoot, p1, p3, itemMaxCnt);

		try {
			int curPos = 0;
			if (list != null) {
				if (list.getChildCount() > 0) {
					if (mType == 1 || mType == 2) {
						for (int i = 0; i < list.getFirstVisiblePosition(); i++) {
							curPos += iRowHeight;
						}
						curPos = -list.getChildAt(0).getTop() + curPos + 11;
						ScrollView mNumbers = (ScrollView) mRoot.findViewById(R.id.sv_favorites_number);
						if (mNumbers == null) {
							return;
						}
						mNumbers.scrollTo(0, curPos);
						iFavoritesNumScrollPos = curPos;

						log.print("3412 priorFirst = " + p1 + ", " + curPos);
					}
				}
			}
		} catch (Exception err) {
			err.printStackTrace();
		}

		osScroll(view, p1, p2, p3);
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		log.print("onScrollStateChanged");
		osScrollStateChanged(view, scrollState);
	}

	/**
	 * In reorder mode this beep acknowledges pressing a grabber; onTouchItem plays no beep in that
	 * mode.
	 */
	public void keyDownGrabber(int position) {
		pMain.playBeep();
	}

	/**
	 * Dropping on a different row moves nothing yet. favoritesReorderCheck asks how to apply the
	 * move, and the list changes only after the device accepts it in menuFavoriteReorder.
	 */
	public void drop(int from, int to) {
		if (from == to) return; // 드래그 했다가 원래 자리에 놓았을 땐 처리하지 않는다.
		pMain.playBeep();

		favoritesReorderCheck(from, to);
	}

	/**
	 * Exchanges two rows through removes and inserts by object. For [A,B,C,D] with from 0 and to
	 * 2: removing A gives [B,C,D], inserting A at 2 gives [B,C,A,D], removing C gives [B,A,D], and
	 * inserting C at 0 gives [C,B,A,D].
	 */
	public void reorderSwap(int from, int to) {
		ClassSNP2SettingsInfo sourceItem = adapter.getItem(from);
		ClassSNP2SettingsInfo targetItem = adapter.getItem(to);

		adapter.remove(sourceItem);
		adapter.insert(sourceItem, to);
		adapter.remove(targetItem);
		adapter.insert(targetItem, from);

		adapter.notifyDataSetChanged();
	}

	/**
	 * The source takes the target's place and the target row is dropped, so the list shrinks by
	 * one. For [A,B,C,D] with from 0 and to 2: removing A gives [B,C,D], C is now at 1, removing C
	 * gives [B,D], and inserting A at 1 gives [B,A,D].
	 */
	public void reorderReplace(int from, int to) {
		ClassSNP2SettingsInfo sourceItem = adapter.getItem(from);
		ClassSNP2SettingsInfo targetItem = adapter.getItem(to);

		adapter.remove(sourceItem);

		int targetPos = adapter.getPosition(targetItem);
		adapter.remove(targetItem);
		adapter.insert(sourceItem, targetPos);

		adapter.notifyDataSetChanged();
	}

	/**
	 * Moving down places the source at to through the adapter's InsertAddItem and InsertRemoveItem
	 * and leaves a "No Favorite Stored" row in the old slot. Moving up shifts rows instead: for
	 * [A,B,C,D] with from 3 and to 1, removing D and inserting it at 1 gives [A,D,B,C].
	 */
	public void reorderInsert(int from, int to) {
		ClassSNP2SettingsInfo sourceItem = adapter.getItem(from);

		if (from < to) {
			adapter.InsertAddItem(sourceItem, to);
			adapter.InsertRemoveItem(from);
			ClassSNP2SettingsInfo item = new ClassSNP2SettingsInfo();
			item.strValue = "No Favorite Stored";
			adapter.InsertAddItem(item, from);
		} else {
			adapter.remove(sourceItem);
			adapter.insert(sourceItem, to);
		}

		adapter.notifyDataSetChanged();
	}


	/**
	 * Removes a row from arrInfo by index and refreshes the adapter; does nothing if no adapter
	 * has been built.
	 */
	public void deleteListItem(int position) {
		if (adapter == null) return;

		arrInfo.remove(position);
		adapter.notifyDataSetChanged();
	}

	/**
	 * The deleted favorite's slot gets a "No Favorite Stored" row at the same index, so later rows
	 * keep their positions and slot numbers.
	 */
	public void resetFavoritesItem(int position) {
		ClassSNP2SettingsInfo defaultItem = new ClassSNP2SettingsInfo();
		defaultItem.strValue = "No Favorite Stored";
		defaultItem.imgData = BitmapFactory.decodeResource(getResources(), R.drawable.list_icon_mymusic);

		arrInfo.remove(position);
		arrInfo.add(position, defaultItem);

		adapter.notifyDataSetChanged();
	}

	/**
	 * The arrows move the list one row from itemPos. Up stops at row 0. Down moves only while
	 * itemPos is below the count minus itemMaxCnt, so the last screen stays full: with 20 rows and
	 * 6 visible, down goes no further than row 14. In modes 1 and 2 the option buttons switch mode
	 * through osTouch with action 1 on the UI thread and keep the active button pressed.
	 */
	public void onClick(View p1) {
		ListView mList = (ListView) mRoot.findViewById(R.id.list);
		switch (p1.getId()) {

			/******** ScrollList 화살표 Start********/
			case R.id.ibtn_up:
				if (itemPos != 0) {
					mList.setSelectionFromTop(--itemPos, 0);
				}
				break;

			case R.id.ibtn_down:
				if (itemPos < (mList.getCount() - itemMaxCnt)) {
					mList.setSelectionFromTop(++itemPos, 0);
				}
				break;
			/******** ScrollList 화살표 End ********/

		}

		switch (mType) {
			case 1:
			case 2:
				switch (p1.getId()) {
					case R.id.ibtn_option_1:
						pMain.SetUiRunnable(new Runnable() {
							public void run() {
								osTouch(R.id.ibtn_option_1, 1);
								mRoot.findViewById(R.id.ibtn_option_1).setPressed(true);
								mRoot.findViewById(R.id.ibtn_option_2).setPressed(false);
							}
						});
						break;

					case R.id.ibtn_option_2:
						pMain.SetUiRunnable(new Runnable() {
							public void run() {
								osTouch(R.id.ibtn_option_2, 1);
								mRoot.findViewById(R.id.ibtn_option_1).setPressed(false);
								mRoot.findViewById(R.id.ibtn_option_2).setPressed(true);
							}
						});
						break;
				}
				break;
			default:
				break;
		}
	}

	public void setFirstViewItem(int pos) {
		mFirstViewItem = pos;
		if (list != null) {
			list.setSelection(mFirstViewItem);
		}
	}

	/**
	 * Hands fetched rows to the UI through addHandler. The short thread only sends message 1 to
	 * append (isNext true) or 0 to prepend. arrAddInfo holds the rows until the handler reads
	 * them.
	 */
	public void updateListItem(ArrayList<ClassSNP2SettingsInfo> items, boolean num) {
		arrAddInfo = items;
		final boolean isNext = num;
		thread = new Thread(new Runnable() {
			public void run() {
				if (!thread.isInterrupted()) {
					int tmpPos = (isNext) ? 1 : 0;
					addHandler.sendEmptyMessage(tmpPos);
					thread.interrupt();
				}
			}
		});
		thread.start();
	}

	/**
	 * Inserts at index 0 from last to first so the new rows keep their order above the existing
	 * ones. The selection then moves down by the same count so the same rows stay in view: with
	 * row 5 on top and 100 rows added, the selection becomes 105.
	 */
	public void insertItemToList() {
		for (int i = arrAddInfo.size() - 1; i >= 0; i--) {
			adapter.insert(arrAddInfo.get(i), 0);
		}
		setFirstViewItem(mFirstViewItem + arrAddInfo.size());
	}

	public void addItemToList() {
		for (int i = 0; i < arrAddInfo.size(); i++) {
			adapter.add(arrAddInfo.get(i));
		}
	}

	/**
	 * Gives the row whose nNo marks where the next page starts. With an empty adapter the index is
	 * -1; LoadMoreListItems catches whatever that raises.
	 */
	public ClassSNP2SettingsInfo GetLastItem() {
		int nLastIndex = (adapter.getCount() - 1);
		log.print("nLastIndex = " + nLastIndex);
		return adapter.getItem(nLastIndex);
	}

	public ClassSNP2SettingsInfo GetFirstItem() {
		return adapter.getItem(0);
	}

	/**
	 * Posted to the UI thread after mType changes. setUiData rebuilds the header and buttons for
	 * the new mode, and the adapter is given the mode so its rows redraw.
	 */
	public void chgViewFavoritesEdit() {
		pMain.SetUiRunnable(new Runnable() {
			public void run() {
				setUiData();
				adapter.setWindowType(mType);
				adapter.notifyDataSetChanged();
			}
		});
	}

	public void refreshView() {
		pMain.SetUiRunnable(new Runnable() {
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Scrolls only once an adapter exists; used to restore page 800's position after a reload.
	 */
	public void setListPosition(int position) {
		if (adapter != null) {
			list.setSelection(position);
		}
	}

	/**
	 * Pass-throughs to the adapter, which holds the date and the schedule time shown on pages 825
	 * and 813. Without an adapter the setters do nothing and the getters return -1 or null.
	 */
	public void setDateNTime(DateAndTime info) {
		if (adapter != null) {
			adapter.setDateNTime(info);
		}
	}

	public void setTime(int time) {
		if (adapter != null) {
			adapter.setTime(time);
		}
	}

	public int getTime() {
		if (adapter != null) {
			return adapter.getTime();
		}
		return -1;
	}

	public DateAndTime getDateNTime() {
		if (adapter != null) {
			return adapter.getDateNTime();
		}
		return null;
	}

	/**
	 * Finds the arrow views on the calling thread and posts only the visibility change, which is
	 * why the loader threads can call it.
	 */
	public void setImageArrow(final boolean bVisible) {
		final ImageButton ibtn_up = (ImageButton) mRoot.findViewById(R.id.ibtn_up);
		final ImageButton ibtn_down = (ImageButton) mRoot.findViewById(R.id.ibtn_down);

		pMain.SetUiRunnable(new Runnable() {
			public void run() {
				if (bVisible) {
					ibtn_up.setVisibility(View.VISIBLE);
					ibtn_down.setVisibility(View.VISIBLE);
				} else {
					ibtn_up.setVisibility(View.INVISIBLE);
					ibtn_down.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * Appends the ten fixed title and subtitle pairs from arrayListItem as rows 0 to 9, and always
	 * returns null.
	 */
	public Object setData() {
		for (int i = 0; i < 10; i++) {
			ClassSNP2SettingsInfo tmpInfo = new ClassSNP2SettingsInfo();
			tmpInfo.nNo = i;
			tmpInfo.strValue = arrayListItem[i][0];
			tmpInfo.strSubValue = arrayListItem[i][1];
			arrInfo.add(tmpInfo);
		}
		return null;
	}



	/******** Touch Event Start ********/
	public void osTouch(int id, int event) {
		super.osTouch(id, event);
		log.print("onTouch()");

		// Acts only on event 1 (MotionEvent.ACTION_UP), with a beep; finally hides the waiting
		// indicator. Option 1 enters delete mode. Option 2 without haveDone opens page 702 from
		// mode 0, or enters reorder mode otherwise. With haveDone it commits: 813 sends the
		// schedule and goes to 806, 825 sends the date and time, 826 goes to 800, 827 sends
		// network settings on a worker, and 828 sends the screen saver choice; other pages quit.
		// Modes 1, 2, 20 and 21 ignore Done.
		switch (event) {
			case 1:
				pMain.playBeep();
				ShowWaiting();
				try {
					switch (id) {
						case R.id.ibtn_option_1:
							mType = 1;
							chgViewFavoritesEdit();
							break;

						case R.id.ibtn_option_2:
							if (haveDone) {
								switch (mType) {
									case 1:
									case 2:
									case 20:
									case 21:
										break;

									default:
										switch (nPageDetail) {
											case 813:
												setTimeSchedule();
												pMain.ShowPopupBrowserPage(806);
												break;
											case 825:
												setDateNTime();
												break;
											case 826:
												pMain.ShowPopupBrowserPage(800);
												break;
											case 827:
												pMain.setThreadRunnable(new Runnable() {
													public void run() {
														menuSettingNetwork(0);
													}
												});
												break;
											case 828:
												setScreenSaverInfo();
												break;
											default:
												quit();
												break;
										}
										break;
								}
								break;
							} else {
								// Favorite
								if (mType == 0) {
									pMain.ShowPopupBrowserPage(702);
								} else {
									mType = 2;
									chgViewFavoritesEdit();
								}
							}
							break;

						case R.id.ibtn_go_back:
							goBack();
							break;
					}
				} catch (Exception err) {
					log.print("onTouch() Error : " + err);
					err.printStackTrace();
				} finally {
					HideWaiting();
				}
				break;
		}
	}

	/**
	 * Handles a row tap; only event 1 acts. The work runs on pMain's thread runnable. Mode 0 sets
	 * the sort type from the row's nNo, mode 1 asks whether to delete the favorite, and mode 20
	 * asks whether to delete the station. Page 409 plays the tapped station. Other pages in modes
	 * 10 and 22 go to executeSettingMoudle. Modes not listed, such as 21 and 23, do nothing here.
	 * The early return still runs finally.
	 */
	public void onTouchItem(int itemId, int event, final int position) {
		log.print("onTouchLIstItem() - " + event);
		nSelectedPos = position;
		switch (event) {
			case 1:
				if (mType != 2) pMain.playBeep();
				ShowWaiting();
				pMain.setThreadRunnable(new Runnable() {
					public void run() {
						try {
							switch (mType) {

								case 0:
								case 1: // Favorites Edit # Delete List
									if (mType == 0) {
										ClassSNP2SettingsInfo item = arrInfo.get(position);
										pMain.m_msFavoriteComm.setFavoritesOptionsSortingType(item.nNo);
										pMain.bIsRefreshList = true;
									} else {
										favoritesDeleteCheck(position);
									}
									break;

								case 10: // Play List # Play List
								case 20: // OptionsMenu # Settings
								case 22: // Select Type # Select Type
									if (mType == 20) {
										deleteStation(position);
									} else if (nPageDetail == 409) {

										ClassSNP2SettingsInfo item = arrInfo.get(position);
										playVTuner(item);
									} else {
										executeSettingMoudle(position);
									}
									return;
							}
						} catch (Exception err) {
							log.print("onTouchLIstItem() Error : " + err);
							err.printStackTrace();
						} finally {
							HideWaiting();
							// Mode 0 always leaves after a tap, even on error: it returns to
							// favorites page 400 or 500 when nBeforePage names one of them, and to
							// 700 otherwise, then quits.
							if (mType == 0) {
								if (pMain.nBeforePage == 400) {
									pMain.ShowFavoritesBrowserPage(400);
								} else if (pMain.nBeforePage == 500) {
									pMain.ShowFavoritesBrowserPage(500);
								} else {
									pMain.ShowFavoritesBrowserPage(700);
								}
								quit();
							}
						}
					}
				});
				break;
		}
	}

	/**
	 * Chooses the page go back leads to from mType, then from nPageDetail. Favorites sorting
	 * returns to 700 and delete or reorder to 701. Mode 20 quits. Mode 21 on page 816 sends the
	 * hide/show choices, and setHideShow then opens 800. Other pages go to their parent page in
	 * the settings tree, and unknown pages quit.
	 */
	void goBack() {
		switch (mType) {
			case 0:
				pMain.ShowFavoritesBrowserPage(700);
				break;

			case 1:
			case 2:
				pMain.ShowPopupBrowserPage(701);
				break;
			default:
				switch (mType) {
					case 20:
						quit();
						break;
					case 21:
						switch (nPageDetail) {
							case 816:
								setHideShow();
								break;
						}
						break;

					default:
						switch (nPageDetail) {
							case 801:
							case 806:
							case 817:
							case 822:
							case 824:
							case 826:
							case 828:
							case 831:
								pMain.ShowPopupBrowserPage(800);
								break;
							case 802:
							case 803:
							case 804:
							case 834:
								// With nBeforePage 0 the account page returns to 801; otherwise
								// the marker is cleared and the screen quits.
								if (pMain.nBeforePage == 0) {
									pMain.ShowPopupBrowserPage(801);
								} else {
									pMain.nBeforePage = 0;
									quit();
								}
								break;
							case 805:
								pMain.ShowPopupBrowserPage(804);
								break;
							case 807:
							case 813:
							case 814:
							case 815:
								pMain.ShowPopupBrowserPage(806);
								break;
							case 808:
								pMain.ShowPopupBrowserPage(807);
								break;
							case 809:
							case 811:
								bIsSearchSharedComputer = false;
								pMain.ShowPopupBrowserPage(808);
								break;
							case 810:
								pMain.ShowPopupBrowserPage(807);
								break;
							case 818:
							case 819:
							case 820:
							case 821:
								pMain.ShowPopupBrowserPage(817);
								break;
							case 823:
								pMain.ShowPopupBrowserPage(822);
								break;
							case 825:
								pMain.ShowPopupBrowserPage(800);
								break;
							case 827:
								pMain.ShowPopupBrowserPage(826);
								break;
							case 829:
							case 830:
								pMain.ShowPopupBrowserPage(828);
								break;
							default:
								quit();
								break;
						}
						break;
				}
				break;
		}
	}

	/**
	 * Copies the tapped station's fields into a new SNP2_ITEM_LIST, which hides the m_list field
	 * in this method, and asks the device to play it while a connecting notice shows. The
	 * player-service error code rewrites the error title and text before the error notice shows.
	 * On success the notice closes after 1000 ms and the now-playing page opens.
	 */
	private void playVTuner(ClassSNP2SettingsInfo info) {
		log.print("playVTuner");
		
		try {
			SNP2_ITEM_LIST list = new SNP2_ITEM_LIST();
			list.strStationId      = info.strStationId;      
	        list.strStationName    = info.strStationName;    
	        list.strStreamStation  = info.strStreamStation;  
	        list.strStreamURL      = info.strStreamURL;      
	        list.strStreamMime     = info.strStreamMime;     
	        list.strStreamQuality  = info.strStreamQuality;  
	        list.strShowName       = info.strShowName;       
	        list.strTitleLocation  = info.strTitleLocation;  
	            
			pMain.ShowNotiPage(2, String.format("Connecting to\n%s.", info.strStationName));
			pMain.m_msVTunerComm.playVTunerHold(list, null, 0, 0);
			
			if(pMain.m_Ret.bIsError) {
				if(Arrays.equals(ReturnArgumentsDefine.SNP_RES_ERROR_CODE_PLAYER_SERVICE_ERROR, pMain.m_Ret.Code)) {
					pMain.m_Ret.strTitle = "Station Unavailable";
					pMain.m_Ret.strMsg   = String.format("%s\nis currently unavailable.", info.strStationName);
				}
				pMain.ShowNotiTCPRevError();
				return;
			}

			pMain.closeNotif(1000);
			pMain.ShowNowPlayingPage(true);
			return;
		} catch (Exception e) {
			log.print("menuVTunerOther() error : " + e);
			e.printStackTrace();
			pMain.ShowNotiPage(e.getMessage(), true);
		} finally {
			log.print("playVTuner - end");
		}
	}
	
 
	/**
	 * Handles the selection of the row at the given index on the settings page shown in nPageDetail.
	 */
	private void executeSettingMoudle(int position) throws Exception {		
		// Maps a row index to an action on the page in nPageDetail. It runs on the worker from
		// onTouchItem, so device calls can happen inline. Indices that are not listed do nothing.
		switch (nPageDetail) {
		case 800:
			switch(position) {
			case 0:
				pMain.ShowPopupBrowserPage(801);
                break;
			case 1:
				pMain.ShowPopupBrowserPage(806);
				break;
			case 2:
				pMain.ShowPopupBrowserPage(816);
				break;
			case 3:
				pMain.ShowPopupBrowserPage(817);
				break;
				
			case 4:
				pMain.ShowPopupBrowserPage(822);
				break;
			case 5:
				pMain.ShowPopupBrowserPage(824);
				break;
			case 6:
				pMain.ShowPopupBrowserPage(826);
				break;
			case 7:
				
				m_iScreenTime = -1;
				m_iScreenCycling = -1;
				pMain.ShowPopupBrowserPage(828);
				break;
			case 8:
				pMain.ShowPopupBrowserPage(831);
			}
			
			break;
		
		case 801:
			switch(position) {
			case 0:
				pMain.ShowPopupBrowserPage(802);
                break;
			case 1:
				pMain.ShowPopupBrowserPage(803);
				break;
			case 2:
				pMain.ShowPopupBrowserPage(804);
				break;
			case 3:
				pMain.ShowPopupBrowserPage(834);
				break;
			}
			
			break;
		// Pages 802, 803, 804 and 834 share one layout. Row 0 opens the username keyboard,
		// prefilled unless the row still shows its placeholder text. Row 1 opens the password
		// keyboard, prefilled from the strPassword kept on row 0. Row 2 validates and row 3
		// deletes, through a dialog on 802 and 834. The last row returns to 801; on 804 that is
		// row 5, and row 4 refreshes channels.
		case 802:
			switch(position) {
			case 0: 
				if(arrInfo.get(0).strSubValue.equals("Select to Enter Username"))
					pMain.ShowKeyboardPage(50,       String.format("Enter Username:"));
				else
					pMain.ShowKeyboardPage(50,       String.format("Enter Username:"), arrInfo.get(0).strSubValue);
				break;
			case 1:
				if(arrInfo.get(1).strSubValue.equals("Select to Enter Password"))
					pMain.ShowKeyboardPage(51,   String.format("Enter Password:"));
				else
					pMain.ShowKeyboardPage(51,   String.format("Enter Password:"), arrInfo.get(0).strPassword);
				break;
			case 2: accountValidationCheck();         break;
			case 3: pMain.ShowNotiPage(700, null);         break;
			case 4: pMain.ShowPopupBrowserPage(801); break;
			}
			
			break;
		case 803:
			switch(position) {
			case 0: 
				if(arrInfo.get(0).strSubValue.equals("Select to Enter Username"))
					pMain.ShowKeyboardPage(52,       String.format("Enter Username:"));
				else
					pMain.ShowKeyboardPage(52,       String.format("Enter Username:"), arrInfo.get(0).strSubValue);
				break;
			case 1:
				if(arrInfo.get(1).strSubValue.equals("Select to Enter Password"))
					pMain.ShowKeyboardPage(53,       String.format("Enter Password:"));
				else
					pMain.ShowKeyboardPage(53,   String.format("Enter Password:"), arrInfo.get(0).strPassword);
				break;
			case 2: accountValidationCheck();        break;
			case 3: accountDeleteCheck();            break; 
			case 4: pMain.ShowPopupBrowserPage(801); break;
			}
			
			break;
		
		case 804:
			switch(position) {
			case 0: 
				if(arrInfo.get(0).strSubValue.equals("Select to Enter Username"))
					pMain.ShowKeyboardPage(54,       String.format("Enter Username:"));
				else
					pMain.ShowKeyboardPage(54,       String.format("Enter Username:"), arrInfo.get(0).strSubValue);
				break;
			case 1:
				if(arrInfo.get(1).strSubValue.equals("Select to Enter Password"))
					pMain.ShowKeyboardPage(55,       String.format("Enter Password:"));
				else
					pMain.ShowKeyboardPage(55,   String.format("Enter Password:"), arrInfo.get(0).strPassword);
				break;
			case 2: accountValidationCheck();      break;
			case 3: accountDeleteCheck();          break;
			case 4:
				pMain.ShowNotiPage(2, "Checking for channel updates.");
				pMain.m_msSettingMenuComm.ChannelLineUpRefresh();
				if(pMain.m_Ret.bIsError) {
					pMain.ShowNotiTCPRevError();
					return;
				}
				pMain.closeNotif(1000);
				break; 
			case 5: pMain.ShowPopupBrowserPage(801);					      
				break;
			}
			
			break;
		
		
		case 805:
			switch(position) {
			case 0: accountTuneStart(true);   break;
			case 1: accountTuneStart(false);  break;
			}
			
			break;
	
		case 806:
			switch(position) {
			case 0: pMain.ShowPopupBrowserPage(807);          break;
			case 1: scanForMeidaNow();                        break;
			case 2: pMain.ShowPopupBrowserPage(813);          break;
			case 3: pMain.ShowPopupBrowserPage(814);          break;
			case 4: pMain.ShowPopupBrowserPage(815);          break;
			}
			
			break;
		case 807:
			// On the folder list, row 0 opens the network search after stopping the status poller
			// through bIsCmdThreadStop. Every other row asks whether to delete that folder.
			bIsStopSearchSharedFolderMananer = true;
			switch(position) {
			case 0:
	        	bIsCmdThreadStop       = true;
	        	bIsSearchSharedComputer = true;
				pMain.ShowPopupBrowserPage(808);
				break;
			default:
				showDeleteThisFolder(position);
				break;
			}
			
			break;
		case 808:
		{
			// The last row opens manual entry of a shared location
			if(position == arrInfo.size()-1) {
				pMain.ShowPopupBrowserPage(811);
				return;
			}
			// The other rows are computers found by the search; their id, address and name go into
			// pcinfo for pages 809 and 810.
			ClassSNP2SettingsInfo info = arrInfo.get(position);
			pcinfo.strPCId      = info.strItemId;
			pcinfo.strPCIp      = info.strData;
			pcinfo.strPCName    = info.strValue;
			
			pMain.ShowPopupBrowserPage(809);
			
		}	
			
			break;
		case 809:
			switch(position) {
			case 0: pMain.ShowKeyboardPage(59,       String.format("Enter Username:"));   break;
			case 1: pMain.ShowKeyboardPage(60,   String.format("Enter Password:"));   break;
			case 2:
				pMain.ShowPopupBrowserPage(810);
				break;
			case 3:
				bIsSearchSharedComputer = false;
				pMain.ShowPopupBrowserPage(808);
				break;
			}
			
			break;
		case 810:
			try {
				// Checks the chosen folder with the device, then opens dialog 733. Its Yes adds
				// the folder through setSharedThisFolderAdd, and its Cancel returns to the search.
				ClassSNP2SettingsInfo info = arrInfo.get(position);
				pcinfo.strFolderId   = info.strItemId;
				pcinfo.strFolderName = info.strValue;
				
				m_list.clear();
				m_list.strGetItemId     = pcinfo.strFolderId;
				m_list.strGetItemName   = pcinfo.strPCIp;
				m_list.strFolderName    = pcinfo.strFolderName;
				m_list.strPCUserName    = pcinfo.strUserId;
				m_list.strPCPassword    = pcinfo.strUserPw;
				m_list.btListType       = 1;
				
				pMain.m_msSettingMenuComm.CheckAddSharedFolder(m_list);
				if(pMain.m_Ret.bIsError) {
					pMain.ShowNotiTCPRevError();
					return;
				}
				String strMsg = String.format("%s, location on\n%s\nhas been selected for sharing.", pcinfo.strFolderName, pcinfo.strPCName);
				pMain.ShowSettingsNotiPage(733, strMsg);
				
			} catch(Exception e) {
				pMain.ShowNotiPage(e.getMessage(), true);
			}
			
			break;
		case 811:
			switch(position) {
			case 0: pMain.ShowKeyboardPage(58, String.format("Enter Shared Location:"));   break;
			case 1: pMain.ShowKeyboardPage(59,        String.format("Enter Username:"));   break;
			case 2: pMain.ShowKeyboardPage(60,    String.format("Enter Password:"));   break;
			case 3: accountMyMusicShardedFolderCheck(true);                     break;
			case 4: pMain.ShowPopupBrowserPage(808); break;
			}
			
			break;
		case 814:
			switch(position) {
			case 0:
			case 1: showNotiMyMusicArtistDisplay(position); break;
			}
			
			break;
		case 815:
			switch(position) {
			case 0:
			case 1: showNotiMyMusicCompilationSort(position); break;
			}
			
			break;
			
		case 817:
			log.print("case T.PageDetail.PAGE_SETT_AUDIO_SETUP: " + position);
			
			switch(position) {
			case 0: pMain.ShowPopupBrowserPage(818);                       break;
			case 1: pMain.ShowPopupBrowserPage(819);                       break;
			case 2: pMain.ShowPopupBrowserPage(820);                       break;
			case 3: pMain.ShowPopupBrowserPage(821);                       break;
			}
			
			break;
		case 818:
			switch(position) {
			case 0: setAudio((byte) 0, true);   break;
			case 1: setAudio((byte) 0, false);  break;
			}
			
			break;
		case 819:
			switch(position) {
			case 0: setAudio((byte) 1, true);        break;
			case 1: setAudio((byte) 1, false);       break;
			}
			
			break;
		case 820:
			switch(position) {
			case 0: setAudio((byte) 2, true);       break;
			case 1: setAudio((byte) 2, false);       break;
			}
			
			break;
		case 821:
			switch(position) {
			case 0: setAudio((byte) 3, true);       break;
			case 1: setAudio((byte) 3, false);       break;
			}
			
			break;
				
		case 822:
			switch(position) {
			case 0: pMain.ShowPopupBrowserPage(823); break;
			}
			
			break;		
		case 823:
			// The row index is sent as the resolution code, and setVideoOutputResolution then asks
			// for confirmation.
			setVideoOutputResolution((byte)position);
			
			break;
		case 824:
			switch(position) {
			case 0: pMain.ShowPopupBrowserPage(825); break;
			}
			
			break;		
		case 826:
			switch(position) {
			case 0: pMain.ShowNotiPage(717, null);                break;
			case 1: pMain.ShowPopupBrowserPage(827);              break;
			// Notices take several values in one string joined by "&split"; here they are the data
			// of rows 0 and 2 from the page 826 load.
			case 2: pMain.ShowNotiPage(722, m_list.rows.get(0).strData + "&split" + m_list.rows.get(2).strData); break;
			}
			
			break;		
			
		case 827:
			switch(position) {
			case 0: pMain.ShowKeyboardPage(61, String.format("Set Static IP:"),        arrInfo.get(0).strSubValue); break;
			case 1: pMain.ShowKeyboardPage(62, String.format("Set Subnet Mask:"),      arrInfo.get(1).strSubValue); break;
			case 2: pMain.ShowKeyboardPage(63, String.format("Set Default Gateway:"),  arrInfo.get(2).strSubValue); break;
			case 3: pMain.ShowKeyboardPage(64, String.format("Set DNS Server:"),        arrInfo.get(3).strSubValue); break;
			}
			
			break;	
			
		case 828:
			switch(position) {
			case 0: pMain.ShowPopupBrowserPage(829); break;
			case 1: pMain.ShowPopupBrowserPage(830); break;
			}
			
			break;	
		case 829:
			// Keeps the chosen index for page 828's Done, and pairs the start-time label with the
			// current cycle label. For example, row 2 with cycling 0 gives "Two Minutes&splitSeven
			// Seconds".
			m_iScreenTime  = position;
			switch(position) {
			case 0: pMain.ShowNotiPage(723, null);     break;
			case 1: pMain.ShowNotiPage(724, "One Minute&split" + getScreenSaverCycling(m_iScreenCycling));     break;
			case 2: pMain.ShowNotiPage(724, "Two Minutes&split" + getScreenSaverCycling(m_iScreenCycling));    break;
			case 3: pMain.ShowNotiPage(724, "Five Minutes&split" + getScreenSaverCycling(m_iScreenCycling));    break;
			case 4: pMain.ShowNotiPage(724, "Ten Minutes&split" + getScreenSaverCycling(m_iScreenCycling));     break;
			case 5: pMain.ShowNotiPage(724, "Twenty Minutes&split" + getScreenSaverCycling(m_iScreenCycling));   break;
			}
			
			break;
			
							
		case 830:
			// Keeps the chosen cycle index and pairs it with the label of the stored start time; a
			// start time of -1 gives a null label, which concatenates as "null".
			m_iScreenCycling = position;
			switch(position) {
            case 0: pMain.ShowNotiPage(724, getScreenSaverTime(this.m_iScreenTime) + "&splitSeven Seconds");            break;
            case 1: pMain.ShowNotiPage(724, getScreenSaverTime(this.m_iScreenTime) + "&splitFifteen Seconds&split"); break;
			case 2: pMain.ShowNotiPage(724, getScreenSaverTime(this.m_iScreenTime) + "&splitThirty Seconds&split");  break;
			case 3: pMain.ShowNotiPage(724, getScreenSaverTime(this.m_iScreenTime) + "&splitOne Minute&split");      break;
			}
			break;
			
		case 831:
			switch(position) {
			case 0:
				log.print("3412 Execute  SNP-2 Version Information");
				showNotiVersionInfo();
				break;
			}
			
			break;
		case 834:
			switch(position) {
			case 0: 
				if(arrInfo.get(0).strSubValue.equals("Select to Enter Username"))
					pMain.ShowKeyboardPage(56,       String.format("Enter Username:"));
				else
					pMain.ShowKeyboardPage(56,       String.format("Enter Username:"), arrInfo.get(0).strSubValue);
				break;
			case 1:
				if(arrInfo.get(1).strSubValue.equals("Select to Enter Password"))
					pMain.ShowKeyboardPage(57,       String.format("Enter Password:"));
				else
					pMain.ShowKeyboardPage(57,   String.format("Enter Password:"), arrInfo.get(0).strPassword);
					break;
			case 2: accountValidationCheck();        break;
			case 3: 
				pMain.ShowNotiPage(750, null);
				break;
			case 4: pMain.ShowPopupBrowserPage(801); break;
			}
			
			break;
			default:  break;
		}
	}
	
	
	/**
	 * nNotiPage -1 matches no case in either handler, so a press only closes the notice and a
	 * time-out adds nothing. The notice closes on its own after 5000 ms.
	 */
	private void showSharedScanning() {
		 pMain.nNotiPage = -1;
 		Hashtable<String, Object> hashtable = new Hashtable<String, Object>();
 		hashtable.put("nTimeOut", 5000);
 		hashtable.put("notiType",      0);
 		hashtable.put("title",         "Notification:");
 		hashtable.put("is_progress_stop", true);
 		hashtable.put("content", "Scanning shared folders for new media.\nThis process may take a few minutes.\nContinue using the SNP-2 while the media scan\nis performed.");

 		pMain.ShowNotiPage(hashtable);
	}
	
	
	/**
	 * Same notice form as showSharedScanning; the location in the text is formatted from an empty
	 * string.
	 */
	private void showSharedErrLocation() {
		pMain.nNotiPage = -1;
		Hashtable<String, Object> hashtable = new Hashtable<String, Object>();
		hashtable.put("nTimeOut",      5000);
		hashtable.put("notiType",      0);
		hashtable.put("title",         "Notification:");
		hashtable.put("is_progress_stop", true);
		hashtable.put("content", String.format("A shared media folder could not be located at\n%s", ""));

		pMain.ShowNotiPage(hashtable);
	}
	
	private void showSharedThisFolder(int screenTime) {
 		pMain.nNotiPage = -1;
 		pMain.nNotiPage = 730;
		String strFolderInfo = arrInfo.get(0).strSubValue;
		strFolderInfo = strFolderInfo.substring(2, strFolderInfo.length());
		
		String strFolder = strFolderInfo.split("\\/")[0];
		String strPath   = strFolderInfo.substring(strFolder.length()+1, strFolderInfo.length());
		
		Hashtable<String, Object> hashtable = new Hashtable<String, Object>();
		hashtable.put("notiType",      2);
		hashtable.put("title",         "Notification");
		hashtable.put("content", String.format("%s, location on\n%s\nhas been selected for sharing.", strPath, strFolder));
		hashtable.put("btn1",          "Yes");
		hashtable.put("btn1_comment",  "Share this folder.");
		hashtable.put("btn2",          "Cancel");
		hashtable.put("btn2_comment",  "Do not share this folder.");

		pMain.ShowNotiPage(hashtable);
		
	}

    /**
     * Error notice for a wrong username or password; it closes after 30 s.
     */
    private void showSharedAccountErrId() {
        pMain.nNotiPage = -1;
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("nTimeOut", 30000);
        params.put("notiType", 0);
        params.put("title", "Notification:");
        params.put("is_progress_stop", true);
        params.put("content", "The username and/or password entered are incorrect.");
        pMain.ShowNotiPage(params);
    }

    /**
     * Sets nNotiPage to 732, so when this 3 s notice expires the next page 808 load skips the
     * search notice.
     */
    private void showSearchSharedFolderNotFound() {
        pMain.nNotiPage = 732;
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("nTimeOut", 3000);
        params.put("notiType", 0);
        params.put("title", "Notification:");
        params.put("is_progress_stop", true);
        params.put("content", "No Shared media folders were found.");
        pMain.ShowNotiPage(params);
    }

    /**
     * The row's strData holds "folder&splitcomputer", built by the page 807 loader from strEtc2
     * and strEtc1. Dialog 729 stays open until a button is pressed; Yes deletes the folder of
     * nSelectedPos, which onTouchItem set to this same row.
     */
    private void showDeleteThisFolder(int nPos) {
        String[] strName = arrInfo.get(nPos).strData.split("&split");
        String strFolderName = strName[0].trim();
        String strPCName = strName[1].trim();
        pMain.nNotiPage = 729;
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("nTimeOut", -1);
        params.put("notiType", 2);
        params.put("title", "Notification");
        params.put("content", String.format("%s on\n%s\nwill be deleted from the shared folder list.", new Object[]{strFolderName, strPCName}));
        params.put("btn1", "Yes");
        params.put("btn1_comment", "Delete this folder.");
        params.put("btn2", "Cancel");
        params.put("btn2_comment", "Do not delete this folder.");
        pMain.ShowNotiPage(params);
    }

    /**
     * Row 0 is "Album Artist" with dialog 725 and row 1 is "Artist" with 726; onNotiClicked maps
     * these to radio values 0 and 1.
     */
    private void showNotiMyMusicArtistDisplay(int index) {
        String strMsg = "";
        if (index == 0) {
            strMsg = "Album Artist";
            pMain.nNotiPage = 725;
        } else if (index == 1) {
            strMsg = "Artist";
            pMain.nNotiPage = 726;
        }
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("notiType", 2);
        params.put("title", "Notification");
        params.put("content", String.format("Track listings will be sorted by the\n%s title.", new Object[]{strMsg}));
        params.put("btn1", "Yes");
        params.put("btn1_comment", String.format("Sort track listings by %s.", new Object[]{strMsg}));
        params.put("btn2", "Cancel");
        params.put("btn2_comment", String.format("Do not sort track listings by %s.", new Object[]{strMsg}));
        pMain.ShowNotiPage(params);
    }

    /**
     * Row 0 uses dialog 727 and shorter button wording, row 1 uses 728 and reuses the content
     * phrase on the buttons. onNotiClicked maps them to sort values 0 and 1.
     */
    private void showNotiMyMusicCompilationSort(int index) {
        String strMsg = "";
        String strMsgfoBtn = "";
        if (index == 0) {
            strMsg = "by the Album Artist information";
            strMsgfoBtn = "by Album Artist";
            pMain.nNotiPage = 727;
        } else if (index == 1) {
            strMsg = "like iTunes";
            pMain.nNotiPage = 728;
        }
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("notiType", 2);
        params.put("title", "Notification");
        params.put("content", String.format("Compilation albums will be sorted\n%s.", new Object[]{strMsg}));
        if (index != 0) {
            strMsgfoBtn = strMsg;
        }
        params.put("btn1", "Yes");
        params.put("btn1_comment", String.format("Sort compilations %s.", new Object[]{strMsgfoBtn}));
        params.put("btn2", "Cancel");
        params.put("btn2_comment", String.format("Do not sort compilations %s.", new Object[]{strMsgfoBtn}));
        pMain.ShowNotiPage(params);
    }

    /**
     * Reads the two version strings from row 0 of the reply the page 831 load stored in m_list.
     */
    private void showNotiVersionInfo() {
        pMain.nNotiPage = -1;
        String strFim = this.m_list.rows.get(0).strParentItemName;
        String strHim = this.m_list.rows.get(0).strItemName;
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("nTimeOut", 20000);
        params.put("notiType", 1);
        params.put("title", "SNP-2 Version Information");
        params.put("content", String.format("Firmware Version: %s\nHardware Version: %s", new Object[]{strFim, strHim}));
        params.put("btn1", "OK");
        pMain.ShowNotiPage(params);
    }

    /**
     * Shows the not-found notice when the last reply held no rows.
     */
    private void setAddSharedFolder() {
        if (this.m_list.rows.size() == 0) {
            showSearchSharedFolderNotFound();
        }
    }

    /**
     * From dialog 729; button 2 leaves the folder. The row's strItemId must parse as an integer; a
     * parse failure is rethrown, and onNotiClicked shows it.
     */
    private void setSharedFolderDelete(int nNotiType) throws Exception {
        this.log.print("setSharedFolderDelete ");
        this.pMain.closeNotif(0);
        if (nNotiType != 2) {
            try {
                this.pMain.m_msSettingMenuComm.deleteSharedFolder(Integer.parseInt(this.arrInfo.get(this.nSelectedPos).strItemId));
                if (this.pMain.m_Ret.bIsError) {
                    this.pMain.ShowNotiTCPRevError();
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * From dialog 730, which showSharedThisFolder opens after validation. Any button but 2 adds
     * the typed location through the non-validating branch.
     */
    private void setSharedFolderAdd(int nNotiType) throws Exception {
        this.log.print("setSharedFolderAdd ");
        this.pMain.closeNotif(0);
        if (nNotiType != 2) {
            try {
                accountMyMusicShardedFolderCheck(false);
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    // Button 1 adds the selected folder of the found computer, button 2 returns to the computer search.
    private void setSharedThisFolderAdd(int btnNO) throws Exception {
        // The request is built from pcinfo, gathered on pages 808 to 810. On success the folder
        // list on page 807 reopens.
        this.log.print(String.format("setSharedThisFolderAdd(%d)", Integer.valueOf(btnNO)));
        try {
            switch (btnNO) {
                case 1:
                    this.pMain.closeNotif(0);
                    this.m_list.clear();
                    this.m_list.strGetItemName = this.pcinfo.strPCIp;
                    this.m_list.strFolderName = this.pcinfo.strFolderName;
                    this.m_list.strPCUserName = this.pcinfo.strUserId;
                    this.m_list.strPCPassword = this.pcinfo.strUserPw;
                    this.m_list.btListType = (byte) 1;
                    this.pMain.m_msSettingMenuComm.AddSharedFolder(this.m_list);
                    if (!this.pMain.m_Ret.bIsError) {
                        this.pMain.ShowPopupBrowserPage(807);
                    } else {
                        this.pMain.ShowNotiTCPRevError();
                    }
                    break;
                case 2:
                    this.pMain.closeNotif(0);
                    this.bIsSearchSharedComputer = false;
                    this.pMain.ShowPopupBrowserPage(808);
                    break;
            }
        } catch (Exception e) {
            this.log.print("menuRhapsodyOther() error : " + e);
            throw e;
        } finally {
            this.log.print(String.format("setSharedThisFolderAdd(%d) - end", Integer.valueOf(btnNO)));
        }
    }

    /**
     * Button 2 waits 500 ms and returns to page 806 without a change. Otherwise the radio value is
     * sent and page 806 reopens, unless the device reports an error.
     */
    private void setMyMusicArtistDisplay(int nNotiType, int nArtistRadio) throws Exception {
        this.log.print("setMyMusicArtistDisplay ");
        this.pMain.closeNotif(0);
        if (nNotiType == 2) {
            Thread.sleep(500);
            this.pMain.ShowPopupBrowserPage(806);
            return;
        }
        try {
            this.pMain.m_msSettingMenuComm.setArtistDisplay((byte) nArtistRadio);
            if (this.pMain.m_Ret.bIsError) {
                this.pMain.ShowNotiTCPRevError();
                return;
            }
            this.pMain.ShowPopupBrowserPage(806);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Same flow as setMyMusicArtistDisplay, for the compilation sort value.
     */
    private void setMyMusicCompilationSort(int nNotiType, int nCompilationRadio) throws Exception {
        this.log.print("setMyMusicCompilationSort ");
        this.pMain.closeNotif(0);
        if (nNotiType == 2) {
            Thread.sleep(500);
            this.pMain.ShowPopupBrowserPage(806);
            return;
        }
        try {
            this.pMain.m_msSettingMenuComm.setCompilationSort((byte) nCompilationRadio);
            if (this.pMain.m_Ret.bIsError) {
                this.pMain.ShowNotiTCPRevError();
                return;
            }
            this.pMain.ShowPopupBrowserPage(806);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * The adapter holds the schedule as an HHMM integer: 1430 gives minute 30 and hour (1430 - 30)
     * / 100 = 14. The send runs on a worker, so the caller's page switch does not wait for it.
     */
    private void setTimeSchedule() {
        this.pMain.setThreadRunnable(new Runnable() {
            public void run() {
                SNP2WindowList.this.log.print("setTimeSchedule ");
                int nTimeSetting = SNP2WindowList.this.getTime();
                try {
                    int min = nTimeSetting % 100;
                    int hour = (nTimeSetting - min) / 100;
                    SNP2WindowList.this.log.print("setTimeSchedule hour:" + hour + ", min:" + min);
                    SNP2WindowList.this.pMain.m_msSettingMenuComm.setScheduleTime(hour, min);
                    if (SNP2WindowList.this.pMain.m_Ret.bIsError) {
                        SNP2WindowList.this.pMain.ShowNotiTCPRevError();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SNP2WindowList.this.pMain.ShowNotiPage(e.getMessage(), true);
                }
            }
        });
    }

    /**
     * Sends the adapter's current date and time on a worker, and returns to page 800 on success.
     */
    private void setDateNTime() {
        this.pMain.setThreadRunnable(new Runnable() {
            public void run() {
                SNP2WindowList.this.log.print("setDateNTime ");
                try {
                    SNP2WindowList.this.pMain.m_msSettingMenuComm.setDateAndTime(SNP2WindowList.this.getDateNTime());
                    if (SNP2WindowList.this.pMain.m_Ret.bIsError) {
                        SNP2WindowList.this.pMain.ShowNotiTCPRevError();
                    } else {
                        SNP2WindowList.this.pMain.ShowPopupBrowserPage(800);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SNP2WindowList.this.pMain.ShowNotiPage(e.getMessage(), true);
                }
            }
        });
    }

    /**
     * Fills m_list with the screen saver reply on the calling thread; the page 828 load reads rows
     * 0 and 1 right after.
     */
    private void getScreenSaverInfo() {
        try {
            this.pMain.m_msSettingMenuComm.getScreenSaverList(this.m_list);
            if (this.pMain.m_Ret.bIsError) {
                this.pMain.ShowNotiTCPRevError();
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.pMain.ShowNotiPage(e.getMessage(), true);
        }
    }

    /**
     * The values are the indexes picked on pages 829 and 830, or the ones loaded when page 828 was
     * first shown. Success returns to page 800.
     */
    private void setScreenSaverInfo() {
        this.log.print("setScreenSaverInfo ");
        this.pMain.setThreadRunnable(new Runnable() {
            public void run() {
                try {
                    // Cycling and time are sent in two separate calls, each passing -1 for the
                    // other field. bIsError is read after each call.
                    SNP2WindowList.this.pMain.m_msSettingMenuComm.setScreenSaverList((byte) -1, (byte) SNP2WindowList.this.m_iScreenCycling);
                    if (SNP2WindowList.this.pMain.m_Ret.bIsError) {
                        SNP2WindowList.this.pMain.ShowNotiTCPRevError();
                        return;
                    }
                    SNP2WindowList.this.pMain.m_msSettingMenuComm.setScreenSaverList((byte) SNP2WindowList.this.m_iScreenTime, (byte) -1);
                    if (SNP2WindowList.this.pMain.m_Ret.bIsError) {
                        SNP2WindowList.this.pMain.ShowNotiTCPRevError();
                    } else {
                        SNP2WindowList.this.pMain.ShowPopupBrowserPage(800);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SNP2WindowList.this.pMain.ShowNotiPage(e.getMessage(), true);
                }
            }
        });
    }

    /**
     * Exceptions are printed and shown as a notification, as in the other setters.
     */
    private void setNetworkProperties(int nIPType, int nIPType2, String[] strIP) {
        // menuSettingNetwork passes (0, 1, null) after dialog 717 and (1, 1, the four typed
        // addresses) otherwise.
        this.log.print("setNetworkProperties ");
        try {
            this.pMain.m_msSettingMenuComm.setNetwork((byte) nIPType, (byte) nIPType2, strIP);
            if (this.pMain.m_Ret.bIsError) {
                this.pMain.ShowNotiTCPRevError();
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.pMain.ShowNotiPage(e.getMessage(), true);
        }
    }

    /**
     * Sends audio option btType, 0 to 3 from pages 818 to 821, with 1 for on and 0 for off, then
     * confirms. Types 0 and 1 get a notice that closes after 3 s; types 2 and 3 wait for OK.
     * nNotiPage 715 makes both a press and a time-out return to page 817. A device error shows
     * only the error notice.
     */
    private void setAudio(byte btType, boolean bOn) {
        this.log.print("setAudio type " + btType + ",bOn " + bOn);
        int nOn = bOn ? 1 : 0;
        String strMsg = "";
        try {
            this.pMain.m_msSettingMenuComm.setAudioSetting(btType, (byte) nOn);
            if (this.pMain.m_Ret.bIsError) {
                this.pMain.ShowNotiTCPRevError();
                return;
            }
            switch (btType) {
                case (byte) 0:
                    if (bOn) {
                        strMsg = "Streaming Audio has been set On.";
                        break;
                    }
                    strMsg = "Streaming Audio has been set Off.";
                    break;
                case (byte) 1:
                    if (bOn) {
                        strMsg = "Audio Fade has been set On.";
                        break;
                    }
                    strMsg = "Audio Fade has been set Off.";
                    break;
                case (byte) 2:
                    if (bOn) {
                        strMsg = "HDMI Audio Output has been set On.";
                        break;
                    }
                    strMsg = "HDMI Audio Output has been set Off.";
                    break;
                case (byte) 3:
                    if (bOn) {
                        strMsg = "S/PDIF Audio Output has been set On.";
                        break;
                    }
                    strMsg = "Analog Audio Output has been set On.";
                    break;
            }
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            switch (btType) {
                case (byte) 0:
                case (byte) 1:
                    params.put("nTimeOut", 3000);
                    params.put("notiType", 0);
                    params.put("title", "Notification:");
                    params.put("is_progress_stop", true);
                    params.put("content", strMsg);
                    break;
                default:
                    params.put("nTimeOut", -1);
                    params.put("notiType", 1);
                    params.put("title", "Notification");
                    params.put("is_progress_stop", true);
                    params.put("content", strMsg);
                    params.put("btn1", "OK");
                    break;
            }
            this.pMain.nNotiPage = 715;
            this.pMain.ShowNotiPage(params);
        } catch (Exception e) {
            e.printStackTrace();
            this.pMain.ShowNotiPage(e.getMessage(), true);
        }
    }

    /**
     * Sends the new code, then fills the '*' in the message with a label for codes 0 to 3; other
     * codes keep the '*'. Dialog 713 then decides whether the change stays.
     */
    private void setVideoOutputResolution(byte btResolutionType) {
        this.log.print("setVideoOutputResolution");
        try {
            this.pMain.m_msSettingMenuComm.setVideoOutputResolution(btResolutionType);
            if (this.pMain.m_Ret.bIsError) {
                this.pMain.ShowNotiTCPRevError();
                return;
            }
            String strMsg = "Video output resolution has been set to\n*.\nSelect OK to confirm the video output\nresolution setting.";
            switch (btResolutionType) {
                case (byte) 0:
                    strMsg = strMsg.replace("*", "Auto detect");
                    break;
                case (byte) 1:
                    strMsg = strMsg.replace("*", "720p 60Hz");
                    break;
                case (byte) 2:
                    strMsg = strMsg.replace("*", "720p 50Hz");
                    break;
                case (byte) 3:
                    strMsg = strMsg.replace("*", "480p 60Hz");
                    break;
            }
            this.pMain.ShowNotiPage(713, strMsg);
        } catch (Exception e) {
            e.printStackTrace();
            this.pMain.ShowNotiPage(e.getMessage(), true);
        }
    }

    /**
     * Sends the code read when page 822 loaded; runs when dialog 713 expires without a press.
     */
    private void restorationVideoOutputResolution() {
        this.log.print("setVideoOutputResolution");
        try {
            this.pMain.m_msSettingMenuComm.setVideoOutputResolution(this.m_btVideoOutput);
            if (this.pMain.m_Ret.bIsError) {
                this.pMain.ShowNotiTCPRevError();
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.pMain.ShowNotiPage(e.getMessage(), true);
        }
    }

    /**
     * Start and stop open notices 711 and 712, and both return to page 804 when they expire.
     */
    private void accountTuneStart(boolean bIsStart) {
        this.log.print("accountTuneStart");
        try {
            this.pMain.m_msSettingMenuComm.tuneStartSettingAccount(bIsStart);
            if (this.pMain.m_Ret.bIsError) {
                this.pMain.ShowNotiTCPRevError();
                return;
            }
            if (bIsStart) {
                this.pMain.ShowNotiPage(711, null);
            } else {
                this.pMain.ShowNotiPage(712, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.pMain.ShowNotiPage(e.getMessage(), true);
        }
    }

    /**
     * The scanning notice opens before the request is sent, so it shows even if the request fails.
     */
    private void scanForMeidaNow() {
        this.log.print("scanForMeidaNow");
        showSharedScanning();
        try {
            this.pMain.m_msSettingMenuComm.scanForMediaNow();
            if (this.pMain.m_Ret.bIsError) {
                this.pMain.ShowNotiTCPRevError();
            }
        } catch (Exception e) {
            this.log.print("accountDeleteCheck() error : " + e);
            this.pMain.ShowNotiPage(e.getMessage(), true);
            e.printStackTrace();
        }
    }

	/**
	 * Checks row 0's typed location, then either validates it (bIsValidate true, then dialog 730
	 * asks to share) or adds it and returns to page 807 after 500 ms, even when an error notice
	 * has just been shown. On an exception the validating path shows its message, and the adding
	 * path says the folder could not be located.
	 */
	private void accountMyMusicShardedFolderCheck(boolean bIsValidate) {
		log.print("accountMyMusicShardedFolderCheck");

		try {
			log.print("*--- Shared Location : " + arrInfo.get(0).strSubValue);

			Pattern p = Pattern.compile("//\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}/");
			Matcher matcher = p.matcher(arrInfo.get(0).strSubValue);
			boolean bMatchFound = matcher.find();
			if (!bMatchFound) {
				pMain.nNotiPage = -1;
				Hashtable<String, Object> messages = new Hashtable<String, Object>();
				messages.put("nTimeOut", 3000);
				messages.put("notiType", 0);
				messages.put("title", "Notification:");
				messages.put("is_progress_stop", true);
				messages.put("content", String.format("enter valid location format like\n'%s'", "//192.168.1.1/mypc"));
				pMain.ShowNotiPage(messages);
				return;
			}

			if (bIsValidate) {
				pMain.m_msSettingMenuComm.setSharedFolderValidation(arrInfo, true);
				if (pMain.m_Ret.bIsError) {
					pMain.ShowNotiTCPRevError();
					return;
				}
				else {
					showSharedThisFolder(-1);
				}
			}
			else {
				pMain.m_msSettingMenuComm.setSharedFolderValidation(arrInfo, false);
				if (pMain.m_Ret.bIsError) {
					pMain.ShowNotiTCPRevError();
				}
				Thread.sleep(500);
				pMain.ShowPopupBrowserPage(807);
			}
		}
		catch (Exception e) {
			pMain.nNotiPage = -1;
			Hashtable<String, Object> messages = new Hashtable<String, Object>();
			messages.put("nTimeOut", 3000);
			messages.put("notiType", 0);
			messages.put("title", "Notification:");
			messages.put("is_progress_stop", true);
			if (bIsValidate)
				messages.put("content", e.getMessage());
			else
				messages.put("content", String.format("A shared media folder could not be located at\n%s.", arrInfo.get(0).strSubValue));
			pMain.ShowNotiPage(messages);

			e.printStackTrace();
		}
	}

	/**
	 * Shows progress notice 704 with a page-specific title, then validates the account. The
	 * username is sent as null while row 0 still shows its placeholder. The error code tested here
	 * gets its own 3 s notice. Other failures and every success each map to a notice per page, and
	 * the success notices return to 801 when they expire. Exceptions are only printed.
	 */
	private void accountValidationCheck() {
		log.print("accountValidationCheck");

		try {
			switch (this.nPageDetail) {
				case 802: // Pandora
					pMain.ShowNotiPage(704, "Done/Validation");
					break;
				case 803: // Rhapsody
					pMain.ShowNotiPage(704, "Notification");
					break;
				case 804: // SiriusXM
					pMain.ShowNotiPage(704, "Account Validation & Check");
					break;
				case 834: // Deezer
					pMain.ShowNotiPage(704, "Notification");
					break;
			}

			String username = arrInfo.get(0).strSubValue.equals("Select to Enter Username") ? null : arrInfo.get(0).strSubValue;
			pMain.m_msSettingMenuComm.validationSettingAccount(this.nPageDetail, username, arrInfo.get(0).strPassword);
			log.print("accountValidationCheck " + pMain.m_Ret.bIsError);
			if (pMain.m_Ret.bIsError) {
				if (Arrays.equals(ReturnArgumentsDefine.SNP_RES_ERROR_CODE_PLAYER_SERVICE_NOT_NOW_PLAYING, pMain.m_Ret.Code)) {
					Hashtable<String, Object> messages = new Hashtable<String, Object>();
					messages.put("nTimeOut", 3000);
					messages.put("notiType", 0);
					messages.put("title", "Notification:");
					messages.put("content", "Unable to connect to\nRhapsody Music Service.");
					pMain.ShowNotiPage(messages);
				}
				else {
					switch (this.nPageDetail) {
						case 802:
							pMain.ShowNotiPage(706, null);
							break;
						case 803:
							pMain.ShowNotiPage(708, null);
							break;
						case 804:
							pMain.ShowNotiPage(710, null);
							break;
						case 834:
							pMain.ShowNotiPage(752, null);
							break;
					}
				}

				return;
			}

			switch (this.nPageDetail) {
				case 802:
					pMain.ShowNotiPage(705, null);
					break;
				case 803:
					pMain.ShowNotiPage(707, null);
					break;
				case 804:
					pMain.ShowNotiPage(709, null);
					break;
				case 834:
					pMain.ShowNotiPage(753, null);
					break;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called from row 3 of pages 803 and 804 with no dialog, so -1 skips the cancel check.
	 */
	private void accountDeleteCheck() throws Exception {
		this.accountDeleteCheck(-1);
	}

	/**
	 * Button 2 cancels. Otherwise it deletes with row 0's username and stored password, opens that
	 * page's notice and reloads the default rows, then rebinds them on the UI thread. Page 804
	 * does this only when row 4 was enabled, and then disables row 4 with a greyed icon.
	 */
	private void accountDeleteCheck(int nBtnNo) throws Exception {
		log.print("accountDeleteCheck");
		pMain.closeNotif(0);
		if (nBtnNo == 2)
			return;

		try {
			pMain.m_msSettingMenuComm.deleteSettingAccount(this.nPageDetail, arrInfo.get(0).strSubValue, arrInfo.get(0).strPassword);
			if (pMain.m_Ret.bIsError) {
				pMain.ShowNotiTCPRevError();
				return;
			}

			switch (this.nPageDetail) {
				case 802:
					pMain.ShowNotiPage(701, null);
					arrInfo = SNP2StaticData.getArrSNP2SettingAccountPandora(mApp);
					break;
				case 803:
					pMain.ShowNotiPage(702, null);
					arrInfo = SNP2StaticData.getArrSNP2SettingAccountRhapsody(mApp);
					break;
				case 804:
					if (arrInfo.get(4).bShow) {
						pMain.ShowNotiPage(703, null);
						arrInfo = SNP2StaticData.getArrSNP2SettingAccountSiriusXM(mApp);
						arrInfo.get(4).bShow = false;
						arrInfo.get(4).imgData = BitmapFactory.decodeResource(getResources(), R.drawable.list_icon_refresh_disabled, TCCore.GetBitmapOption());
					}
					break;
				case 834:
					pMain.ShowNotiPage(751, null);
					arrInfo = SNP2StaticData.getArrSNP2SettingAccountDeezer(mApp);
					break;
			}

			pMain.SetUiRunnable(new Runnable() {
				@Override
				public void run() {
					showData();
				}
			});
		}
		catch (Exception e) {
			log.print("accountDeleteCheck() error : " + e);
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * An empty slot only opens notice 601. A stored favorite opens confirmation 602, and
	 * seletecdPositon keeps the row for menuFavoriteDelete.
	 */
	private void favoritesDeleteCheck(int nPos) {
		log.print(String.format("FavoritesHaveItemPosition(%d)", nPos));

		try {
			ClassSNP2SettingsInfo info = arrInfo.get(nPos);
			seletecdPositon = nPos;

			if (info.strValue.contains("No Favorite Stored")) {
				pMain.ShowNotiPage(601, null);
			}
			else {
				pMain.ShowNotiPage(602, null);
			}
		}
		catch (Exception e) {
			log.print("FavoritesHaveItemPosition() error : " + e);
		}
	}

	/**
	 * Sends one byte per service, 1 if its row is checked and 0 if not, for the first
	 * m_nServcieCnt rows of arrInfo. The worker always ends by hiding the waiting indicator and
	 * opening page 800, even after an error notice.
	 */
	private void setHideShow() {
		log.print("setHideShow");
		pMain.setThreadRunnable(new Runnable() {
			public void run() {
				try {
					byte[] nVal = new byte[m_nServcieCnt];
					for (int i = 0; i < m_nServcieCnt; i++) {
						int nValue = arrInfo.get(i).isChecked ? 1 : 0;
						pMain.bIsRefreshList = true;
						nVal[i] = (byte) nValue;
					}

					pMain.m_msSettingMenuComm.setHideShowServiceList(nVal);
					if (pMain.m_Ret.bIsError)
						throw new Exception(pMain.m_Ret.strMsg);
				}
				catch (Exception e) {
					log.print("setHideShow() error : " + e);
					pMain.ShowNotiPage(e.getMessage(), true);
					e.printStackTrace();
				}
				finally {
					HideWaiting();
					pMain.ShowPopupBrowserPage(800);
				}
			}
		});
	}

	/**
	 * Saves both positions for menuFavoriteReorder and opens dialog 604 with the two row names
	 * joined by "&split". NotiHandler is pointed here so the answer comes back to this screen.
	 */
	private void favoritesReorderCheck(int from, int to) {
		log.print("favoritesReorderCheck()");

		String strStationInfo = arrInfo.get(from).strValue + "&split" + arrInfo.get(to).strValue;
		mFrom = from;
		mTo = to;

		pMain.NotiHandler = m_NotiHandler;
		pMain.ShowNotiPage(604, strStationInfo);
	}

	/**
	 * Compares the new first row with the last one to get the scroll direction, and records page
	 * 800's position. Only downward scrolls load more, and only past 80 percent: with 100 rows and
	 * 6 visible, first row 70 gives 76 and nothing happens, while first row 75 gives 81 and a load
	 * starts. Loads are skipped while the worker runs and in modes 1 and 2.
	 */
	public void osScroll(AbsListView view, int first_Item, int visibleItemCount, int totalItemCount) {
		if (totalItemCount == 0)
			return;

		// -1: 위로, 1: 아래로
		int nDirect = 0;
		if (firstVisibleItem > first_Item)
			nDirect = -1;
		else if (firstVisibleItem < first_Item)
			nDirect = 1;

		this.firstVisibleItem = first_Item;
		if (nPageDetail == 800)
			m_iSettingTopViewPosition = first_Item;

		if (nDirect == 0)
			return;

		// Up uses the first visible row; down uses the last visible row, first plus visible count,
		// as a percentage of the total.
		double ratio = ((double) (first_Item) * (double) (100) / (double) (totalItemCount) * (double) (1));
		if (nDirect == 1)
			ratio = ((double) (first_Item + visibleItemCount) * (double) (100) / (double) (totalItemCount) * (double) (1));
		nDirect2 = nDirect;
		log.print(String.format("%d / %d ratio = %.2f", first_Item, totalItemCount, ratio));

		// 위로 슬라이딩 시에는 더보기 없음.
		if (nDirect == -1)
			return;
		// 아래로 슬라이딩 시
		// 80% 이상 일때.
		if (nDirect == 1 && ratio < 80)
			return;

		if (isThreadAlive())
			return;

		this.nDirect = nDirect;

		if ((mType == 1) || (mType == 2)) {
			return;
		}

		thTCPCmd = new Thread(new Runnable() {
			public void run() {
				try {
					LoadMoreListItems();
				}
				catch (Exception e) {
					log.print("onScroll() Error : " + e);
				}
				finally {
					HideWaiting();
				}
			}
		});
		thTCPCmd.start();
	}

	/**
	 * Works out the next block from the row numbers (nNo) already shown, using a block size of
	 * 100, and fetches it through searchAndUpdateUI. bIsAddUI is cleared before a request is made.
	 * Errors are only logged.
	 */
	private void LoadMoreListItems() {
		log.print("LoadMoreListItems()---------------*");

		try {
			int nListGetCount = 100;

			// 위로 슬라이딩
			if (nDirect == -1) {
				// Up: the block ends just before the first row. With first nNo 150 the start is
				// 151 - 100 = 51 and the count is 100; with first nNo 40 the start is clamped to 0
				// and the count becomes 40. A first nNo of 0 stops.
				ClassSNP2SettingsInfo info = GetFirstItem();
				int nStartIndex = info.nNo + 1;
				if (nStartIndex == 1) {
					log.print("\u8b70\uace0\uc276 ??!!!!!!!!!");
					return;
				}

				bIsAddUI = false;
				nStartIndex -= 100;
				nStartIndex = (nStartIndex < 0) ? 0 : nStartIndex;

				if (info.nNo < 100)
					nListGetCount = info.nNo;

				log.print(String.format("nStartIndex = %d, nListGetCount = %d", nStartIndex, nListGetCount));
				searchAndUpdateUI(nStartIndex, nListGetCount, 4);
			}

			// Down: the block starts after the last row and runs no further than nListTotalCount -
			// 1. With 250 in total and last nNo 199, the start is 200 and the count is 249 - 199 =
			// 50; with last nNo 249 the count is 0 and nothing is fetched.
			if (nDirect == 1) {
				ClassSNP2SettingsInfo info = GetLastItem();
				int nStartIndex = info.nNo + 1;
				int nTotalNo = m_list.nListTotalCount - 1;

				if ((nTotalNo - nStartIndex) < 100)
					nListGetCount = (nTotalNo - info.nNo);

				if (nListGetCount < 0) {
					log.print("nListGetCount < 0");
					nListGetCount = 0;
				}
				log.print(String.format("nTotalNo = %d, nStartIndex = %d, nListGetCount = %d", nTotalNo, nStartIndex, nListGetCount));

				if (nListGetCount == 0) {
					log.print("\u8b70\uace0\uc276 ??!!!!!!!!!");
					return;
				}

				bIsAddUI = false;
				searchAndUpdateUI(nStartIndex, nListGetCount, 5);
			}
		}
		catch (Exception e) {
			log.print("LoadMoreListItems() error : " + e);
		}
	}

	/**
	 * Fills the paging fields of m_list and asks the device for that block; only pages 104 and 409
	 * have a request here. Type 5 appends the reply and 4 prepends it. The rows are converted on
	 * the UI thread, with page 409 also copying the station fields that playVTuner needs.
	 */
	private void searchAndUpdateUI(int nStartIndex, int nListGetCount, int nSelectType) throws Exception {
		m_list.rows.clear();
		m_list.nStartIndex = nStartIndex;
		m_list.nListGetCount = nListGetCount;
		m_list.nSelectType = nSelectType; // 4: 위에 붙힘, 5 : 다음 붙힘

		switch (nPageDetail) {
			case 104:
				pMain.m_msPandoraComm.GetListInfo(m_list);
				break;

			case 409:
				SNP2_STATUS_INFO_VTU auth = (SNP2_STATUS_INFO_VTU) pMain.g_trackInfo.statInfo.authDatas;
				m_list.strStationId = auth.strStationId;
				m_list.strStreamURL = auth.strStreamURL;
				m_list.strStationName = auth.strStationName;
				pMain.m_msVTunerComm.playVTunerOptions(m_list, null, (byte) 2);
				break;
		}

		if (pMain.m_Ret.bIsError) {
			pMain.ShowNotiTCPRevError();
			return;
		}

		pMain.SetUiRunnable(new Runnable() {
			@Override
			public void run() {
				ArrayList<ClassSNP2SettingsInfo> arrAddInfo = new ArrayList<ClassSNP2SettingsInfo>();
				for (int i = 0; i < m_list.rows.size(); i++) {
					SNP2_ITEM item = m_list.rows.get(i);
					ClassSNP2SettingsInfo info = new ClassSNP2SettingsInfo();

					info.nNo = item.nNo;
					info.strItemId = item.strItemId;
					info.strValue = item.strItemName;
					if (nPageDetail == 409) {
						info.strItemId = item.strStationId;
						info.strValue = item.strStationName;
						info.strStationId = item.strStationId;
						info.strStationName = item.strStationName;
						info.strStreamStation = item.strStreamStation;
						info.strStreamURL = item.strStreamURL;
						info.strStreamMime = item.strStreamMime;
						info.strStreamQuality = item.strStreamQuality;
					}
					arrAddInfo.add(info);
				}

				if (nSelectType == 5)
					updateListItem(arrAddInfo, true);
				else
					updateListItem(arrAddInfo, false);
			}
		});
	}
	// ///////////////////////////////////////////////////////////////////////////////
	// SNP2WindowList Handler
	// ///////////////////////////////////////////////////////////////////////////////
	private void menuSettingNetwork(int nBtnNo) {
		// Button 2 cancels. For 717 the fixed network request is sent. For 718 to 721, the value
		// setKeyboardNetworkInfo kept in m_list.strSearchKeyword goes into rows 0 to 3 and the
		// view refreshes. For other pages, including 0 when osTouch calls with Done, all four
		// typed addresses are sent. nNotiPage is reset to 0 afterwards.
		log.print("menuSettingNetwork() btnNo = " + nBtnNo);
		pMain.closeNotif(0);

		if (nBtnNo == 2) {
			pMain.nNotiPage = 0;
			return;
		}

		log.print("*--- pMain.nNotiPage = " + pMain.nNotiPage);
		switch (pMain.nNotiPage) {
			case 717:
				setNetworkProperties(0, 1, null);
				break;

			case 718:
				arrInfo.get(0).strSubValue = m_list.strSearchKeyword;
				refreshView();
				break;
			case 719:
				arrInfo.get(1).strSubValue = m_list.strSearchKeyword;
				refreshView();
				break;

			case 720:
				arrInfo.get(2).strSubValue = m_list.strSearchKeyword;
				refreshView();
				break;

			case 721:
				arrInfo.get(3).strSubValue = m_list.strSearchKeyword;
				refreshView();
				break;

			default:
				String[] strArgs = { "", "", "", "" };
				for (int i = 0; i < 4; i++)
					strArgs[i] = arrInfo.get(i).strSubValue;
				setNetworkProperties(1, 1, strArgs);
				break;
		}
		pMain.nNotiPage = 0;
	}

	/**
	 * Answers station delete dialog 110. It does nothing while pMain.bIsRefreshList is set. Button
	 * 1 deletes the station on row nSelectedPos, marks the list for refresh and removes the row on
	 * the UI thread; button 2 only closes the dialog.
	 */
	private void menuPandoraOther(final int nBtnNo) throws Exception {
		log.print(String.format("menuPandoraOther(%d)", nBtnNo));
		try {
			if (pMain.bIsRefreshList) {
				log.print("menuPandoraOther() refreshing.");
				return;
			}

			log.print("menuPandoraOther() no refreshing.");
			switch (pMain.nNotiPage) {
				case 110:
					switch (nBtnNo) {
						case 1:
							final ClassSNP2SettingsInfo info = arrInfo.get(nSelectedPos);

							pMain.m_msPandoraComm.DeleteStation(info.strItemId);
							if (pMain.m_Ret.bIsError) {
								pMain.ShowNotiTCPRevError();
								return;
							}

							nChangeCnt++;
							pMain.bIsRefreshList = true;
							pMain.SetUiRunnable(new Runnable() {
								@Override
								public void run() {
									deleteListItem(nSelectedPos);
								}
							});
							pMain.closeNotif(0);
							break;

						case 2:
							pMain.closeNotif(0);
							break;
					}
					break;
			}
		}
		catch (Exception e) {
			log.print("menuPandoraOther() error : " + e);
			throw e;
		}
		finally {
			log.print(String.format("menuPandoraOther(%d) - end", nBtnNo));
		}
	}


	// ///////////////////////////////////////////////////////////////////////////////
	// Favorites Operation
	// ///////////////////////////////////////////////////////////////////////////////

	private void menuFavoriteDelete(int nBtnNo) {

		// Only acts while dialog 602 is current. Button 1 deletes the row saved in
		// seletecdPositon; 2 and 3 just close the dialog.
		if (pMain.nNotiPage == 602) {
			switch (nBtnNo) {
				case 1:
					pMain.closeNotif(0);
					deleteFavorite(seletecdPositon);
					break;

				case 2:
				case 3:
					pMain.closeNotif(0);
					break;
			}
		}
	}

	// Button 1: swap, 2: replace, 3: insert
	private void menuFavoriteReorder(final int nButtonNo) {
		// Button n is sent as reorder code n - 1. The list changes locally only after the device
		// accepts, and only if dialog 604 is still current when the UI runnable runs. Buttons
		// above 3 just close the dialog.
		if (nButtonNo <= 3 && reorderFavorite(nButtonNo - 1)) {
			log.print("3412 menuFavoriteReorder from : " + mFrom + ", to : " + mTo);
			pMain.SetUiRunnable(new Runnable() {
				@Override
				public void run() {
					if (pMain.nNotiPage == 604) {
						switch (nButtonNo) {
						case 1:
							reorderSwap(mFrom, mTo);
							break;
						case 2:
							reorderReplace(mFrom, mTo);
							break;
						case 3:
							reorderInsert(mFrom, mTo);
							break;
						}
					}
				}
			});
		}
		pMain.closeNotif(0);
	}

	/**
	 * True while the worker started by a handler or osScroll is still running; false before the
	 * first one starts.
	 */
	@Override
	public boolean isThreadAlive() {
		if(thTCPCmd == null) return false;
		return thTCPCmd.isAlive();
	}

	/**
	 * Page 809 stores the username or password in pcinfo for the folder request, and page 811
	 * stores them in its rows. A password row only shows ten asterisks; the real value goes to
	 * pcinfo or to row 0's strPassword.
	 */
	private void setKeyboardMyMusicFolder(int nItem, String strSubValue) {
		log.print("setKeyboardMyMusicFolder()");

		log.print("*--- ubActivity.nPageDetail = " + nPageDetail);
		switch (nPageDetail) {
		case 809:
			switch (nItem) {
			case 1:
				arrInfo.get(0).strSubValue = strSubValue;
				pcinfo.strUserId = strSubValue;
				break;
			case 2:
				arrInfo.get(1).strSubValue = "**********";
				pcinfo.strUserPw = strSubValue;
				break;
			}
			break;
		case 811:
			switch (nItem) {
			case 0:
				arrInfo.get(0).strSubValue = strSubValue;
				break;
			case 1:
				arrInfo.get(1).strSubValue = strSubValue;
				break;
			case 2:
				arrInfo.get(2).strSubValue = "**********";
				arrInfo.get(0).strPassword = strSubValue;
				break;
			}
			break;
		}

		refreshView();
		log.print("setKeyboardMyMusicFolder() - end");
	}

	/**
	 * A username is stored as given, even empty. A password is stored only when it is non-empty,
	 * masked on row 1 and kept in row 0's strPassword.
	 */
	private void setKeyboardAccountInfo(boolean isFirst, String strSubValue) {
		if (isFirst)
			arrInfo.get(0).strSubValue = strSubValue;
		else if ((strSubValue != null) && (strSubValue.length() > 0)) {
			arrInfo.get(1).strSubValue = "**********";
			arrInfo.get(0).strPassword = strSubValue;
		}
		refreshView();
	}
	
	/**
	 * Keeps the typed address and opens the confirmation for that field (718 to 721). Its answer
	 * reaches menuSettingNetwork, which writes the address into the matching row.
	 */
	private void setKeyboardNetworkInfo(int nType, String strSearchKeyword) {
		m_list.strSearchKeyword = strSearchKeyword;
		switch (nType) {

		case 61:
			pMain.ShowNotiPage(718, strSearchKeyword);
			break;
		case 62:
			pMain.ShowNotiPage(719, strSearchKeyword);
			break;
		case 63:
			pMain.ShowNotiPage(720, strSearchKeyword);
			break;
		case 64:
			pMain.ShowNotiPage(721, strSearchKeyword);
			break;
		}
	}

	/*********************************************************************************
	 * 
	 * 
	 * @category Show List and Set UI
	 * 
	 *********************************************************************************/
	public void ShowListAndSetUI() {
		// showList starts the asynchronous load, while setUI sets up the header and buttons right
		// away, before any rows arrive.
		log.print("ShowListAndSetUI() nPageDetail " + nPageDetail);
		showList();
		setUI();
	}

	/**
	 * Picks the list mode, header icon, title and Done button for each page. Page 702 keeps the
	 * current mode unless it is 0, which becomes delete mode 1.
	 */
	private void setUI() {
		log.print("setUI() ubActivity.nPageDetail = " + nPageDetail);
		switch (nPageDetail) {
		case 104:
			setData(20,
					R.drawable.icon_delete, "Delete Stations",
					false);
			break;
		case 409:
			setData(22, R.drawable.sysui_icon_similarstation,
					"Similar Stations", false);
			break;
		case 834:
			setData(10,
					R.drawable.snp2_art_deezer_sm, "Deezer Account Setup",
					false);
			break;
		case 701:
			setData(0, R.drawable.sysui_icon_favorite,
					"Favorites - Sorting Options", false);
			break;
		case 702:
			log.print("setUI() mType = "+mType);
			setData((mType!=0?mType:1), R.drawable.sysui_icon_favorite,
					"Favorites - Delete", false);
			break;
		case 800:
			setData(10,
					R.drawable.icon_settings, "SNP-2 Settings",
					false);
			break;
		case 801:
			setData(10,
					R.drawable.sysui_icon_accountsetup, "Account Setup",
					false);
			break;
		case 802:
			setData(10,
					R.drawable.sysui_icon_pandora, "Pandora Account Setup",
					false);
			break;

		case 803:
			setData(10,
					R.drawable.sysui_icon_napster, "Napster Account Setup",
					false);
			break;
		case 804:
			setData(10,
					R.drawable.sysui_icon_siriusxm, "SiriusXM Account Setup",
					false);
			break;
		case 805:
			setData(22,
					R.drawable.sysui_icon_siriusxm, "Tune Start", false);
			break;
		case 806:
			setData(10,
					R.drawable.sysui_icon_mymusicmanager,
					"My Music Manager", false);
			break;
		case 807:
			setData(10,
					R.drawable.sysui_icon_sharedfoldermanager,
					"Shared Folder Manager", false);
			break;
		case 808:
			setData(10,
					R.drawable.sysui_icon_addsharedfolder,
					"Add Shared Folder", false);
			break;
		case 809:
			setData(10,
					R.drawable.sysui_icon_addsharedfolder,
					"Shared Username and Password", false);
			break;
		case 810:
			setData(22,
					R.drawable.sysui_icon_addsharedfolder,
					"Select Share Folder", false);
			break;
		case 811:
			setData(10,
					R.drawable.sysui_icon_addsharedfolder,
					"Manually Enter Shared Folder Location", false);
			break;
		case 813:
			setData(23,
					R.drawable.sysui_icon_automaticmediascan,
					"Automatic Media Scan Schedule", true);
			break;
		case 814:
			setData(10,
					R.drawable.sysui_icon_artistdisplay, "Artist Display", false);
			break;
		case 815:
			setData(22,
					R.drawable.sysui_icon_compilationsort,
					"Compilation Sort", false);
			break;
		case 816:
			setData(21,
					R.drawable.sysui_icon_hideshowservices,
					"Hide/Show Services", false);
			break;
		case 817:
			setData(10,
					R.drawable.sysui_icon_audiosetup, "Audio Setup", false);
			break;
		case 818:
			setData(22,
					R.drawable.sysui_icon_streamingoutput,
					"Streaming Output", false);
			break;
		case 819:
			setData(22,
					R.drawable.sysui_icon_audiofade, "Audio Fade", false);
			break;
		case 820:
			setData(22,
					R.drawable.sysui_icon_hdmi, "HDMI Audio Output", false);
			break;
		case 821:
			setData(22,
					R.drawable.sysui_icon_audiooutput,
					"S/PDIF or Analog Audio Output", false);
			break;
		case 822:
			setData(10,
					R.drawable.sysui_icon_videosetup, "Video Setup", false);
			break;
		case 823:
			setData(22,
					R.drawable.sysui_icon_setvideooutputresolution,
					"Set Video Output Resolution", false);
			break;
		case 824:
			setData(10,
					R.drawable.sysui_icon_dateandtime, "Date and Time", false);
			break;
		case 825:
			setData(23,
					R.drawable.sysui_icon_manualdateandtime,
					"Manually Set Date and Time", true);
			break;
		case 826:
			setData(10,
					R.drawable.sysui_icon_networksetupandproperties,
					"Network Setup and Properties", true);
			break;
		case 827:
			setData(10,
					R.drawable.sysui_icon_setsnp_2tostaticip,
					"Set SNP-2 to Static IP", true);
			break;
		case 828:
			setData(10,
					R.drawable.sysui_icon_screensaver, "Screen Saver", true);
			break;
		case 829:
			setData(22,
					R.drawable.sysui_icon_screensavertime,
					TCApp.isOrientationLandscape() ? 
							"When should the Screen Saver Start?"
							: "When should Screen Saver Start?",
					false);
			break;
		case 830:
			setData(22,
					R.drawable.sysui_icon_screensavercycling,
					TCApp.isOrientationLandscape() ? 
							"How Fast Should the Screen Saver Cycle?"
							: "Screen Saver Cycle Speed?",
					false);
			break;
		case 831:
			setData(22,
					R.drawable.sysui_icon_aboutsnp_2, "About SNP-2", false);
			break;
		}
	}

	/**
	 * Shows the arrows and the waiting indicator, then runs this page's loader on pMain's thread
	 * runnable. Errors become a notice. The indicator is hidden when the loader returns, while the
	 * loader posts its own showData to the UI thread.
	 */
	private void showList() {
		setImageArrow(true);
		ShowWaiting();
		pMain.setThreadRunnable(new Runnable() {
			@Override
			public void run() {
				try {
					switch (nPageDetail) {
					case 104:
						setListPandoraTop();
						break;
					case 409:
						setListSimilarStation();
						break;
					case 701:
						setListFavoritesSorting();
						break;
					case 702:
						setListFavoritesListInfo();
						break;
					case 834:
					case 800:
					case 801:
					case 802:
					case 803:
					case 804:
					case 805:
					case 806:
					case 807:
					case 808:
					case 809:
					case 810:
					case 811:
					case 813:
					case 814:
					case 815:
					case 816:
					case 817:
					case 818:
					case 819:
					case 820:
					case 821:
					case 822:
					case 823:
					case 824:
					case 825:
					case 826:
					case 827:
					case 828:
					case 829:
					case 830:
					case 831:
						setListSettingListInfo();
						break;
					}
				} catch (Exception e) {
					log.print("showList() Error : " + e);
					pMain.ShowNotiPage(e.getMessage(), true);
				} finally {
					HideWaiting();
				}
			}
		});
	}

	/**
	 * After a configuration change the request is skipped and the existing arrInfo is rebound.
	 * Otherwise the first block is fetched from index 1 with the current sort type.
	 */
	private void setListPandoraTop() throws Exception {
		log.print("setListPandoraTop()");
		
		try {
			if (!isConfigurationChanged) {
				arrInfo = new ArrayList<ClassSNP2SettingsInfo>();
				m_list.rows.clear();
				m_list.nStartIndex = 1;
				m_list.btSortType = pMain.pList.btSortType;

				pMain.m_msPandoraComm.GetListInfo(m_list);

				if (pMain.m_Ret.bIsError) {
					pMain.ShowNotiTCPRevError();
					isConfigurationChanged = false;
					return;
				}

				SNP2_ITEM item = null;
				ClassSNP2SettingsInfo info = null;
				for (int i = 0; i < m_list.rows.size(); i++) {
					item = m_list.rows.get(i);
					info = new ClassSNP2SettingsInfo();
					info.nNo = item.nNo;
					info.strItemId = item.strItemId;
					info.strValue = item.strItemName;
					arrInfo.add(info);
				}
			}

			pMain.SetUiRunnable(new Runnable() {
				@Override
				public void run() {
					getData();
				}
			});
		} catch (Exception e) {
			log.print("Error : " + e);
			throw e;
		} finally {
			log.print("setListPandoraTop() - end");
		}
	}

	/**
	 * Reads the current station from the track info's auth data, which must be an
	 * SNP2_STATUS_INFO_VTU or the cast throws, and asks for similar stations. Each row keeps the
	 * stream fields that playVTuner sends.
	 */
	private void setListSimilarStation() throws Exception {
		log.print("setListSimilarStation()");
		
		try {
			if (!isConfigurationChanged) {
				arrInfo = new ArrayList<ClassSNP2SettingsInfo>();
				m_list.rows.clear();
				SNP2_STATUS_INFO_VTU authDatas = (SNP2_STATUS_INFO_VTU) pMain.g_trackInfo.statInfo.authDatas;
				m_list.strStationId = authDatas.strStationId;
				m_list.strStreamURL = authDatas.strStreamURL;
				m_list.strStationName = authDatas.strStationName;
				pMain.m_msVTunerComm.playVTunerOptions(m_list,
						null,
						(byte) 2);

				if (pMain.m_Ret.bIsError) {
					pMain.ShowNotiTCPRevError();
					isConfigurationChanged = false;
					return;
				}

				SNP2_ITEM item = null;
				ClassSNP2SettingsInfo info = null;
				for (int i = 0; i < m_list.rows.size(); i++) {
					item = m_list.rows.get(i);
					info = new ClassSNP2SettingsInfo();
					info.nNo = item.nNo;
					info.strItemId = item.strStationId;
					info.strValue = item.strStationName;
					info.strTitleLocation = item.strTitleLocation;
					info.strStationId = item.strStationId;
					info.strStationName = item.strStationName;
					info.strStreamStation = item.strStreamStation;
					info.strStreamURL = item.strStreamURL;
					info.strStreamMime = item.strStreamMime;
					info.strStreamQuality = item.strStreamQuality;
					arrInfo.add(info);
				}
			}

			pMain.SetUiRunnable(new Runnable() {
				@Override
				public void run() {
					getData();
				}
			});
		} catch (Exception e) {
			log.print(" Error : " + e);
			throw e;
		} finally {
			log.print("setListSimilarStation() - end");
		}
	}

	/**
	 * Rows are added in a fixed order of kinds (113, 114, 115, 5, 4, 2, 3, 1, 6), whatever order
	 * the device returns them in; rows of any other kind are left out.
	 */
	private void setListFavoritesSorting() throws Exception {
		log.print("setListFavoritesSorting()");
		
		try {
			if (!isConfigurationChanged) {
				arrInfo = new ArrayList<ClassSNP2SettingsInfo>();
				m_list.rows.clear();

				pMain.m_msFavoriteComm.getFavoritesOptionsSortingList(m_list);

				if (pMain.m_Ret.bIsError) {
					pMain.ShowNotiTCPRevError();
					isConfigurationChanged = false;
					return;
				}

				addRowListSNP2FavoriteSort(m_list, 113);
				addRowListSNP2FavoriteSort(m_list, 114);
				addRowListSNP2FavoriteSort(m_list, 115);
				addRowListSNP2FavoriteSort(m_list, 5);
				addRowListSNP2FavoriteSort(m_list, 4);
				addRowListSNP2FavoriteSort(m_list, 2);
				addRowListSNP2FavoriteSort(m_list, 3);
				addRowListSNP2FavoriteSort(m_list, 1);
				addRowListSNP2FavoriteSort(m_list, 6);
			}
			pMain.SetUiRunnable(new Runnable() {
				@Override
				public void run() {
					getData();
				}
			});
		} catch (Exception e) {
			log.print("Error : " + e);
			e.printStackTrace();
			throw e;
		} finally {
			log.print("setListFavoritesSorting() - end");
		}
	}

	/**
	 * Blank names become "No Favorite Stored" rows. The icon follows btServiceType, and unknown
	 * types get the same icon as type 1.
	 */
	private void setListFavoritesListInfo() throws Exception {
		log.print("setListFavoTop()");
		try {
			if (!isConfigurationChanged) {
				arrInfo = new ArrayList<ClassSNP2SettingsInfo>();
				m_list.rows.clear();

				pMain.m_msFavoriteComm.getFavoriteListInfo(m_list, false, 0);

				if (pMain.m_Ret.bIsError) {
					pMain.ShowNotiTCPRevError();
					isConfigurationChanged = false;
					return;
				}

				SNP2_ITEM item = null;
				ClassSNP2SettingsInfo info = null;
				for (int i = 0; i < m_list.rows.size(); i++) {
					item = m_list.rows.get(i);
					info = new ClassSNP2SettingsInfo();
					info.nNo = item.nNo;
					info.strItemId = item.strItemId;
					if (item.strItemName.length() == 0) {
						info.strValue = "No Favorite Stored";
					} else {
						info.strValue = item.strItemName;
					}
					// Icon by service type
					switch (item.btServiceType) {
					case 1:
						info.imgData = BitmapFactory.decodeResource(
								getResources(), R.drawable.list_icon_mymusic);
						break;
					case 2:
						info.imgData = BitmapFactory.decodeResource(
								getResources(), R.drawable.list_icon_pandora);
						break;
					case 3:
						info.imgData = BitmapFactory.decodeResource(
								getResources(), R.drawable.list_icon_napster);
						break;
					case 4:
						info.imgData = BitmapFactory.decodeResource(
								getResources(), R.drawable.list_icon_siriusxm);
						break;
					case 5:
						info.imgData = BitmapFactory.decodeResource(
								getResources(), R.drawable.list_icon_vtuner);
						break;
					case 6:
						info.imgData = BitmapFactory
								.decodeResource(getResources(), R.drawable.list_icon_windowsmedia);
						break;
					case 7:
						info.imgData = BitmapFactory.decodeResource(
								getResources(), R.drawable.list_icon_deezer);
						break;
					default:
						info.imgData = BitmapFactory.decodeResource(
								getResources(), R.drawable.list_icon_mymusic);
						break;
					}
					arrInfo.add(info);
				}
			}

			pMain.SetUiRunnable(new Runnable() {
				@Override
				public void run() {
					getData();
				}
			});
		} catch (Exception e) {
			log.print(" Error : " + e);
			e.printStackTrace();
			throw e;
		} finally {
			log.print("setListFavoTop() - end");
		}
	}
	/**
	 * False for null or an empty string, true otherwise.
	 */
	private boolean chkNotNull(String str) {
		if ( str == null ) return false;
		if ( str.length() == 0 ) return false;
		return true;
	}

	/**
	 * Builds the rows for settings pages 800 to 834. Most pages start from a static list in
	 * SNP2StaticData and fill subtitles from the device reply in m_list. On a device error most
	 * pages show it and return, and some also go back. After a configuration change the request is
	 * skipped. The UI runnable at the end restores page-specific values before binding.
	 */
	private void setListSettingListInfo() throws Exception {
		log.print("setListSettingListInfo() ubActivity.nPageDetail = " + nPageDetail);
		try {
			
			if(isConfigurationChanged == false){
				m_list.rows.clear();

				log.print("setListSettingListInfo() m_list.rows = " + m_list.rows.size());

				switch (nPageDetail) {
					case 800:{
						arrInfo = SNP2StaticData.getArrSNP2SettingTop(mApp);
					}break;
					case 801:{
						
						pMain.m_msSettingMenuComm.getSettingAccountSetupList(m_list);
						if(pMain.m_Ret.bIsError){
							pMain.ShowNotiTCPRevError();
							goBack();
							isConfigurationChanged = false;
							return;
						}
						// Row i gets "Username: name" only for accounts whose reply row carries a
						// name.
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
						// The reply row whose btServiceType is 2 supplies this account. If none
						// exists the rows keep their static text. Row 4 is enabled from that row's
						// bEnable, and gets a greyed icon when disabled.
						for(int i=0; i<m_list.rows.size(); i++) {
							if(m_list.rows.get(i).btServiceType == 2) {
								m_sirius = m_list.rows.get(i); 
							break;
							}
						}
						if(m_sirius == null) break;
						
						
						if(m_sirius.strParentItemName != null && m_sirius.strParentItemName.length() > 0)
						{
							arrInfo.get(0).strSubValue = m_sirius.strParentItemName;
							arrInfo.get(1).strSubValue = "**********";
							arrInfo.get(0).strPassword = m_sirius.strItemName;
						}
						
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
						// Waits for the folder poller, whose loop ends now that nPageDetail is no
						// longer 807, before m_list is reused.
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
						
						// Folder rows follow the static rows. strData packs the folder and
						// computer for showDeleteThisFolder, and then the poller starts keeping
						// the status subtitles current.
						for(int i=0; i<m_list.rows.size(); i++){
							ClassSNP2SettingsInfo obj = new ClassSNP2SettingsInfo();
							obj.strItemId = m_list.rows.get(i).strItemId;
							obj.strValue = m_list.rows.get(i).strItemName;
							obj.strSubValue = m_list.rows.get(i).strData;
							obj.strData = m_list.rows.get(i).strEtc2 + "&split" + m_list.rows.get(i).strEtc1;
							obj.imgData = setSharedFolderManagerImage(0);
							arrInfo.add(obj);
						}
						
						bIsCmdThreadStop = false;
						updateSharedFolderList();
					}break;
					
					case 808:{

						// The searching notice has no time-out and appears only for a fresh
						// search. Its nNotiPage of 731 also makes EnableUpdate false for the
						// poller. ThreadthCmdStop then waits for the poller before m_list is
						// cleared.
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
						
						ThreadthCmdStop();
						m_list.clear();
						m_list.btListType = 0;
						int nCompo = bIsSearchSharedComputer==false ? 1 : 0;
						pMain.m_msSettingMenuComm.getAddSharedFolderList(m_list, (byte)nCompo);
						
						pMain.nNotiPage = 0;
	
						if(pMain.m_Ret.bIsError){
							pMain.closeNotif(0);
							pMain.ShowNotiTCPRevError();
							isConfigurationChanged = false;
							return;
						}

						log.print("setListSettingListInfo() m_list.rows.size() = " + m_list.rows.size());
						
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
						
						// A last row is always appended, even when nothing was found.
						// executeSettingMoudle treats the final index as manual entry and opens
						// page 811. Its nNo equals the number of found rows.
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
												
						// On error the message is shown and nNotiPage becomes 734, whose time-out
						// returns to page 808; no rows are added.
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
						
						
						// Rows 0 to 2 append the device's text to their static subtitle. Row 3
						// shows one of two fixed texts, depending on whether its data contains
						// "Off". Each disabled row gets its greyed icon.
						for(int i = 0; i < 4; i++) {
							if(i==3){
								arrInfo.get(i).strSubValue =  m_list.rows.get(i).strData.contains("Off")? ("S/PDIF " + "Audio " + "Output " + "On") : 			(("Ananalog") + " " + "Audio " + "Output " + "On");
							}else{
								arrInfo.get(i).strSubValue += m_list.rows.get(i).strData;
							}
							arrInfo.get(i).bShow = m_list.rows.get(i).bEnable;
							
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
							// The current code is kept so a resolution change that times out can
							// be undone.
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
						
						// Row 2's data packs four addresses joined by "&split", which fill rows 0
						// to 3. The keyboard prompts call these static IP, subnet mask, default
						// gateway and DNS server. Fewer than four parts makes the loop throw.
						String strStatic[] = m_list.rows.get(2).strData.split("&split");
						for(int i = 0; i < 4; i++) {
							arrInfo.get(i).strSubValue = strStatic[i];
						}
						
					}break;
					
					case 828:{
						
						// The device is asked only while both values are -1, so picks made on
						// pages 829 and 830 survive moving between pages until row 7 of page 800
						// resets them.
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
			
			pMain.SetUiRunnable(new Runnable() {
				public void run() {
					// On rotation the new adapter would lose unsaved edits, so the schedule time
					// and date are read from the old adapter first and pushed into the new one
					// after showData. Otherwise the values come from this load's reply. Page 800
					// gets its scroll position back.
					if(isConfigurationChanged){
						switch (nPageDetail) {
							case 800:
							break;
							case 813:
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

    /**
     * The folder poller keeps going only while it has not been told to stop, page 807 is still
     * shown, the fragment is not stopped and search notice 731 is not open.
     */
    private boolean EnableUpdate() {
        if (bIsCmdThreadStop) {
            log.print("EnableUpdate() this.bIsCmdThreadStop == true then return false");
            return false;
        }
        if (nPageDetail != 807) {
            log.print("EnableUpdate() ubActivity.nPageDetail != T.PageDetail.PAGE_SETT_MYMU_MANAGER_SHARED then return false");
            return false;
        }
        if (isStopFragment()) {
            log.print("EnableUpdate() !ClassCommon.getCurrentActivityName().contains() then return false");
            return false;
        }
        if (pMain.nNotiPage == 731) {
            log.print("EnableUpdate() pMain.nNotiPage == T.Noti.NOTI_SETT_MYMU_SEARCH_SHARED then return false");
            return false;
        }
        return true;
    }

    // Polls the shared folder list and refreshes the view when a folder's state changes.
    private void updateSharedFolderList() {
        // Rereads the folder list, then rechecks EnableUpdate before touching arrInfo. Device
        // errors are skipped, and an empty reply ends polling.
        log.print("updateSharedFolderList()");
        thCmd = new Thread(new Runnable() {
            public void run() {

                while (EnableUpdate()) {
                    try {
                        if (EnableUpdate() == false) {
                            break;
                        }
                        m_list.clear();
                        pMain.m_msSettingMenuComm.getSharedFolderManagerList(m_list, 0);
                        if (pMain.m_Ret.bIsError) {
                            continue;
                        }
                        if (m_list.rows.size() == 0) {
                            break;
                        }
                        if (EnableUpdate() == false) {
                            break;
                        }

                        boolean bIsUpdate = false;
                        log.print("updateSharedFolderList start");
                        for (int i = 0; i < m_list.rows.size(); i++) {
                            // Device row i is compared with arrInfo row i + 1. This matches the
                            // page 807 layout, where row 0 opens the search and the folder rows
                            // follow.
                            ClassSNP2SettingsInfo sSet = arrInfo.get(i + 1);
                            log.print("updateSharedFolderList : " + sSet.strSubValue + ", " + m_list.rows.get(i).strData);
                            if (!sSet.strSubValue.equals(m_list.rows.get(i).strData)) {
                                sSet.strSubValue = m_list.rows.get(i).strData;
                                bIsUpdate = true;
                            }
                        }
                        if (bIsUpdate == true) {
                            pMain.SetUiRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    showData();
                                }
                            });
                        }
                        // Polls about every 300 ms; the adapter is rebuilt only when some status
                        // text has changed.
                        Thread.sleep(300);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        thCmd.start();
        log.print("updateSharedFolderList() - end");
    }

    /**
     * Blocks the caller until the poller exits. The poller leaves only when EnableUpdate turns
     * false, so that must already be arranged, by changing nPageDetail or setting
     * bIsCmdThreadStop.
     */
    public void ThreadthCmdStop() {
        try {
            if (thCmd != null) {
                if (thCmd.isAlive()) {
                    log.print("thCmd.join()");
                    thCmd.join();
                    log.print("thCmd.join() - end");
                }
            }
        } catch (Exception e) {
            log.print("ThreadStop() Error :" + e);
        }
    }

    /**
     * Returns the same folder icon whatever power is.
     */
    private Bitmap setSharedFolderManagerImage(int power) {
        Bitmap bm = null;
        bm = BitmapFactory.decodeResource(getResources(), R.drawable.list_icon_folder, TCCore.GetBitmapOption());
        return bm;
    }

    /**
     * Adds one checkable row per service reply row, with an icon chosen by nNo 0 to 7 and none
     * otherwise. A row is checked when its data contains "true".
     */
    private void addRowListSNP2ShowHide(SNP2_ITEM_LIST list) {
        log.print("addRowListSNP2ShowHide() size : " + list.rows.size());
        for (int i = 0; i < list.rows.size(); i++) {
            SNP2_ITEM row = list.rows.get(i);

            ClassSNP2SettingsInfo sSet = new ClassSNP2SettingsInfo();
            sSet.nNo = row.nNo;
            sSet.strValue = row.strItemName;
            switch (row.nNo) {
                case 0:
                    sSet.imgData = BitmapFactory.decodeResource(getResources(), R.drawable.list_icon_favorites, TCCore.GetBitmapOption());
                    break;
                case 1:
                    sSet.imgData = BitmapFactory.decodeResource(getResources(), R.drawable.list_icon_pandora, TCCore.GetBitmapOption());
                    break;
                case 2:
                    sSet.imgData = BitmapFactory.decodeResource(getResources(), R.drawable.list_icon_napster, TCCore.GetBitmapOption());
                    break;
                case 3:
                    sSet.imgData = BitmapFactory.decodeResource(getResources(), R.drawable.list_icon_mymusicmanager, TCCore.GetBitmapOption());
                    break;
                case 4:
                    sSet.imgData = BitmapFactory.decodeResource(getResources(), R.drawable.list_icon_vtuner, TCCore.GetBitmapOption());
                    break;
                case 5:
                    sSet.imgData = BitmapFactory.decodeResource(getResources(), R.drawable.list_icon_siriusxm, TCCore.GetBitmapOption());
                    break;
                case 6:
                    sSet.imgData = BitmapFactory.decodeResource(getResources(), R.drawable.list_icon_windowsmedia, TCCore.GetBitmapOption());
                    break;
                case 7:
                    sSet.imgData = BitmapFactory.decodeResource(getResources(), R.drawable.list_icon_deezer, TCCore.GetBitmapOption());
                    break;
                default:
                    break;
            }
            sSet.isChecked = false;
            if (list.rows.get(i).strData.contains("true")) {
                sSet.isChecked = true;
            }
            arrInfo.add(sSet);
        }
    }

    /**
     * Adds the reply rows whose nNo equals kind, with that kind's icon. A row is checked only when
     * its data is exactly "true". Kinds without a case are skipped.
     */
    private void addRowListSNP2FavoriteSort(SNP2_ITEM_LIST list, int kind) {
        for (int i = 0; i < list.rows.size(); i++) {
            SNP2_ITEM row = list.rows.get(i);
            if (row.nNo == kind) {
                ClassSNP2SettingsInfo sSet = new ClassSNP2SettingsInfo();
                sSet.nNo = row.nNo;
                sSet.strValue = row.strItemName;
                if (row.strData.equals("true")) {
                    sSet.isChecked = true;
                }
                switch (row.nNo) {
                    case 1:
                        sSet.imgData = BitmapFactory.decodeResource(getResources(), R.drawable.list_icon_sortmymusic);
                        arrInfo.add(sSet);
                        break;
                    case 2:
                        sSet.imgData = BitmapFactory.decodeResource(getResources(), R.drawable.list_icon_sortpandora);
                        arrInfo.add(sSet);
                        break;
                    case 3:
                        sSet.imgData = BitmapFactory.decodeResource(getResources(), R.drawable.list_icon_sortrhapsody);
                        arrInfo.add(sSet);
                        break;
                    case 4:
                        sSet.imgData = BitmapFactory.decodeResource(getResources(), R.drawable.list_icon_sortsiriusxm);
                        arrInfo.add(sSet);
                        break;
                    case 5:
                        sSet.imgData = BitmapFactory.decodeResource(getResources(), R.drawable.list_icon_sortvtuner);
                        arrInfo.add(sSet);
                        break;
                    case 6:
                        sSet.imgData = BitmapFactory.decodeResource(getResources(), R.drawable.list_icon_sortdeezer);
                        arrInfo.add(sSet);
                        break;
                    case 113:
                        sSet.imgData = BitmapFactory.decodeResource(getResources(), R.drawable.list_icon_sortuser);
                        arrInfo.add(sSet);
                        break;
                    case 114:
                        sSet.imgData = BitmapFactory.decodeResource(getResources(), R.drawable.list_icon_mostrecent);
                        arrInfo.add(sSet);
                        break;
                    case 115:
                        sSet.imgData = BitmapFactory.decodeResource(getResources(), R.drawable.list_icon_alphabetical);
                        arrInfo.add(sSet);
                        break;
                }

            }
        }
    }

    /**
     * Rebuilds the header for delete or reorder mode. Other modes pass -1 as the mode and a null
     * title, so setData sets no mode-specific controls and keeps the current header text.
     */
    public void setUiData() {
        String strTitle = null;
        int no = R.drawable.sysui_icon_favorite;
        switch (mType) {
            case 1:
                strTitle = "Favorites - Delete";
                this.setData(1, no, strTitle, false);
                break;
            case 2:
                strTitle = "Favorites - Reorder";
                this.setData(2, no, strTitle, false);
                break;
            default:
                this.setData(-1, no, strTitle, false);
                break;
        }
    }

    /**
     * Only opens station delete dialog 110; the deletion itself happens in menuPandoraOther, which
     * reads nSelectedPos.
     */
    private void deleteStation(int pos) {
        log.print(String.format("deleteStation(%d)", pos));
        try {
            pMain.ShowNotiPage(110);

        } catch (Exception e) {
            log.print("deleteStation() error : " + e);
            pMain.ShowNotiPage(e.getMessage(), true);
        } finally {
            log.print(String.format("deleteStation(%d) - end", pos));
        }
    }

    /**
     * Deletes the favorite by the row's strItemId. On success it opens notice 603, marks the list
     * for refresh and turns the row into an empty slot on the UI thread.
     */
    private void deleteFavorite(int nPos) {
        log.print(String.format("deleteFavorite(%d)", nPos));
        try {
            ClassSNP2SettingsInfo sSet = arrInfo.get(nPos);
            pMain.m_msFavoriteComm.DeleteFavoritesOption(sSet.strItemId);
            if (pMain.m_Ret.bIsError) {
                pMain.ShowNotiTCPRevError();
                return;
            }
            nChangeCnt++;
            pMain.bIsRefreshList = true;
            pMain.ShowNotiPage(603, null);
            pMain.SetUiRunnable(new Runnable() {
                @Override
                public void run() {
                    resetFavoritesItem(nPos);
                }
            });
        } catch (Exception e) {
            log.print("deleteFavorite() error : " + e);
            pMain.ShowNotiPage(e.getMessage(), true);
        } finally {
            log.print(String.format("deleteFavorite(%d) - end", nPos));
        }
    }

    /**
     * The device takes 1-based positions, so rows 0 and 2 are sent as 1 and 3, with the reorder
     * code in the third argument. It returns true only when the device reports no error.
     */
    private boolean reorderFavorite(int to) {
        log.print(String.format("reorderFavorite(%d)", to));
        try {
            pMain.m_msFavoriteComm.reorderFavoritesOption(mFrom + 1, mTo + 1, (byte)to);
            if (pMain.m_Ret.bIsError) {
                pMain.ShowNotiTCPRevError();
                return false;
            }
            nChangeCnt++;
            pMain.bIsRefreshList = true;
            return true;
        } catch (Exception e) {
            log.print("reorderFavorite() error : " + e);
            pMain.ShowNotiPage(e.getMessage(), true);
            return false;
        }
    }


    /**
     * Maps a stored cycle index to its label for notice 724; any other index returns null.
     */
    private String getScreenSaverCycling(int ss) {
        switch (ss) {
            case 0:
                return "Seven Seconds";
            case 1:
                return "Fifteen Seconds";
            case 2:
                return "Thirty Seconds";
            case 3:
                return "Five Minutes";
            case 4:
                return "One Minute";
        }
        return null;
    }

    /**
     * Maps a stored start-time index 0 to 5 to its label for notice 724; any other index returns
     * null.
     */
    private String getScreenSaverTime(int st) {
        switch (st) {
            case 0:
                return "Never";
            case 1:
                return "One Minutes";
            case 2:
                return "Two Minutes";
            case 3:
                return "Five Minutes";
            case 4:
                return "Ten Minutes";
            case 5:
                return "Twenty Minutes";
        }
        return null;
    }

    /**
     * Always returns null.
     */
    public ArrayList<?> setArrayData() {
        return null;
    }

    @Override
    public void updateView() {
    }

    public void osScrollStateChanged(AbsListView view, int scrollState) {

    }
    
}
