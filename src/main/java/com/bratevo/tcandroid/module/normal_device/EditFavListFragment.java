/*
 * Shows a popup list of four fixed favorites actions, sized from the device's dimensions, and
 * hands each choice to the shared MainFavorites object. Setup runs in stages: onCreate registers
 * the notification handler and computes sizes, onCreateView inflates the layout and init applies
 * those sizes and schedules CMD_EDITFAVLIST_ASYNC_LOAD, handleWorkThread wires listeners and posts
 * MSG_EDITFAVLIST_CTRL, and handleUIMessage builds the list and hides the waiting indicator. Rows
 * 0 and 1 open notification pages whose button presses come back through m_NotiHandler. Row 2 and
 * the handler start background work stored in pMain.thTCPCmd. Each thread starter returns early
 * while pMain reports a thread alive.
 */
package com.bratevo.tcandroid.module.normal_device;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.custom.AutoResizeTextView;
import com.bratevo.tcandroid.module.normal_device.adapter.AdapterEditFavList;
import com.bratevo.tcandroid.module.normal_device.data.FavUtil;
import com.bratevo.tcandroid.module.normal_device.data.HCMComTMS;
import com.bratevo.tcandroid.module.normal_device.data.MainFavorites;
import com.bratevo.tcandroid.module.normal_device.data.OnNotiListener;
import com.bratevo.tcandroid.viewtype.ActionType;
import com.bratevo.tcandroid.viewtype.EventFragment;
import com.bratevo.tcandroid.viewtype.ViewType;

import java.util.ArrayList;

public class EditFavListFragment extends EventFragment implements View.OnTouchListener, View.OnClickListener, AbsListView.OnScrollListener
{
    public final static int ALARMCLOCK_LIST_ITEM_CNT = 6;
	private MainFavorites pMain = null;
	/**
	 * Base for this fragment's UI message ids, so MSG_EDITFAVLIST_CTRL is 2510.
	 */
	private final static int MSG_NORMALDEVICE_INDEX_START= 2510;
	private FrameLayout mMainView;

    public AutoResizeTextView overlayTitle = null;
    public TextView overlaySubTitle = null;

    private ListView list;
    private ArrayList<String> m_arrInfo = null;
    private AdapterEditFavList adapter = null;
    
	private final static int CMD_EDITFAVLIST_ASYNC_LOAD = 200;
    private Typeface face = null;
    
    /**
     * Index of the first visible row. It stays -1 until onScroll reports a position; onClick and
     * showData read it.
     */
    private int itemPos = -1;
    /**
     * Number of rows visible at once, read from the overlay_max_cnt resource in handleWorkThread;
     * the down arrow uses it to stop scrolling.
     */
    private int itemMaxCnt = -1;     
    private int firstViewItem = 0;
    
    private FrameLayout mRoot;
    
    private LinearLayout region_container;
    private int notiWidth;
    private int notiHeight;
    
    private int bodyHeight;
    
    private int titleHeight;
    
    private RelativeLayout region_noti_title;
    
    private RelativeLayout list_container;
    
    String selectedItem;
    
    public ImageView coverView = null;
    
    public float maxItemFontSize;             
    public float minItemFontSize; 
    
    public int itemHeight;               // list item's height
    private float maxFontSize;             // max title-text size
    private float minFontSize;             // min title-text size
    private final static int MSG_EDITFAVLIST_CTRL = MSG_NORMALDEVICE_INDEX_START+0;
    /**
     * Design dimensions that every size in updateSizes is scaled against; landscape uses 522 by
     * 307 as written.
     */
    public static int _REFERENCE_HEIGHT = 307;
    public static int _REFERENCE_WIDTH = 522;
    
    /**
     * Static, so all instances share them; each updateSizes call overwrites them for the current
     * orientation.
     */
    public static int REFERENCE_WIDTH = _REFERENCE_WIDTH;
    public static int REFERENCE_HEIGHT = _REFERENCE_HEIGHT;
 
    /**
     * Scales the fonts and region sizes by device height over the reference height. Integer
     * division truncates before the float conversion. For a landscape height of 614: 614*28/307 =
     * 56 gives maxFontSize 28.0 and minFontSize 19.32; 614*36/307 = 72 gives item fonts 36.0 and
     * 24.84; notiHeight is 460, bodyHeight 396, titleHeight 60 and itemHeight 72.
     */
    private void updateSizes()
    {
    	if(TCApp.isOrientationLandscape())
    	{
	    	int nWidth = TCApp.getDeviceWidth();
	        int nHeight = TCApp.getDeviceHeight();
	    	
	        REFERENCE_WIDTH = _REFERENCE_WIDTH;
	    	REFERENCE_HEIGHT = _REFERENCE_HEIGHT;	

	    	log.print("LAND device Height : "  + nHeight);

	    	// Multiplying before dividing keeps precision; the int cast drops the fraction before
	    	// the 0.5 scale is applied.
	    	maxFontSize 		= (float)((int)((nHeight*28)/REFERENCE_HEIGHT));
	    	maxFontSize			= (float)(maxFontSize*0.50);
	    	// The minimum is 0.345 of the same truncated base, so the minimum always stays below
	    	// the maximum.
	    	minFontSize 		= (float)((int)((nHeight*28)/REFERENCE_HEIGHT)*0.345);
	        log.print("maxFontSize : " + maxFontSize + ", minFontSize : " + minFontSize);
	    	
	        maxItemFontSize 		= (float)((int)((nHeight*36)/REFERENCE_HEIGHT));
	        maxItemFontSize			= (float)(maxItemFontSize*0.50);
	        minItemFontSize 		= (float)((int)((nHeight*36)/REFERENCE_HEIGHT)*0.345);
	        log.print("maxItemFontSize : " + maxItemFontSize + ", minItemFontSize : " + minItemFontSize);
	   	
	    	notiWidth 			= (int)(nWidth*295/REFERENCE_WIDTH);
	    	notiHeight 			= (int)(nHeight*230/REFERENCE_HEIGHT);
	    	
	    	bodyHeight			= (int)(nHeight*198/REFERENCE_HEIGHT);
	    	
	        titleHeight			= (int)(nHeight*30/REFERENCE_HEIGHT);
	        
	    	itemHeight 			= (int)(nHeight*36/REFERENCE_HEIGHT); 
    	}
    	else
    	{	        
	        int nWidth = TCApp.getDeviceWidth();
	        int nHeight = TCApp.getDeviceHeight();
	    	
	        // portrait: reference width and height are swapped
	        REFERENCE_WIDTH = _REFERENCE_HEIGHT;
	    	REFERENCE_HEIGHT = _REFERENCE_WIDTH;
	    	log.print("PORT device Height : "  + nHeight);
	    	
	    	maxFontSize 		= (float)((int)((nHeight*28)/REFERENCE_HEIGHT));
	    	maxFontSize			= (float)(maxFontSize*0.50);
	    	minFontSize 		= (float)((int)((nHeight*28)/REFERENCE_HEIGHT)*0.345);
	        log.print("maxFontSize : " + maxFontSize + ", minFontSize : " + minFontSize);
	    	
	        maxItemFontSize 		= (float)((int)((nHeight*36)/REFERENCE_HEIGHT));
	        maxItemFontSize			= (float)(maxItemFontSize*0.50);
	        minItemFontSize 		= (float)((int)((nHeight*36)/REFERENCE_HEIGHT)*0.345);
	        log.print("maxItemFontSize : " + maxItemFontSize + ", minItemFontSize : " + minItemFontSize);
	   	
	    	// In portrait REFERENCE_WIDTH is 307, so a 1080-pixel width gives 1080*295/307 = 1037.
	    	notiWidth 			= (int)(nWidth*295/REFERENCE_WIDTH);
	    	notiHeight 			= (int)(nHeight*230/REFERENCE_HEIGHT);
	    	
	    	bodyHeight			= (int)(nHeight*198/REFERENCE_HEIGHT);
	    	
	        titleHeight			= (int)(nHeight*30/REFERENCE_HEIGHT);
	        
	    	itemHeight 			= (int)(nHeight*36/REFERENCE_HEIGHT); 
    	}
    }
    
	/**
	 * Stores the shared favorites controller. onCreate dereferences it at once, so it must not be
	 * null.
	 */
	public EditFavListFragment(MainFavorites main) {
		super(ViewType.POPUP_D_ADD, ActionType.DEFAULT);
		pMain = main;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		// init reads sizes from fields that updateSizes filled in onCreate, so this must run after
		// onCreate.
		mRoot =  (FrameLayout)inflater.inflate(R.layout.region_list2, null);
		init();

	    return mRoot;
	}
	/**
	 * Recomputes sizes for the new orientation, then reruns init. That shows the waiting indicator
	 * again and reschedules the async load, so the list is rebuilt.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateSizes();
		init();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// pMain holds a single NotiHandler that the last fragment to set it owns. Setting it again
		// in onResume reclaims it after another screen has replaced it.
		pMain.NotiHandler = m_NotiHandler;
        updateSizes();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		pMain.NotiHandler = m_NotiHandler;
	}
	
    /**
     * ShowWaiting here is matched by the HideWaiting at the end of handleUIMessage, once the
     * scheduled load reaches the UI. Layout sizes come from updateSizes, which must already have
     * run.
     */
    private void init()
    {
    	ShowWaiting();
    	setThreadEvent(CMD_EDITFAVLIST_ASYNC_LOAD );
    	face = ClassCommon.getFont(getContext());
    	
		overlayTitle = (AutoResizeTextView)mRoot.findViewById( R.id.id_list_title);  
		// Uses the inherited normal font for now; handleWorkThread later replaces it with the font
		// from ClassCommon.
		overlayTitle.setTypeface(mFontNormal);
		overlayTitle.setMaxTextSize(maxFontSize);
		overlayTitle.setMinTextSize(minFontSize);
		overlayTitle.setText("Add or Edit Favorites"); 
   	
    	region_container = (LinearLayout)mRoot.findViewById( R.id.region_container);
    	
    	// The casts depend on each view's parent type in region_list2; a different parent layout
    	// would throw ClassCastException.
    	RelativeLayout.LayoutParams region_container_params = (RelativeLayout.LayoutParams) region_container.getLayoutParams();
		region_container_params.width = notiWidth;
		region_container_params.height = notiHeight;
		region_container.setLayoutParams(region_container_params);
		
		list_container = (RelativeLayout)mRoot.findViewById( R.id.list_container);
		
		LinearLayout.LayoutParams list_container_  = (LinearLayout.LayoutParams) list_container.getLayoutParams();
		list_container_.width = notiWidth;
		list_container_.height = bodyHeight;
		 
		list_container.setLayoutParams(list_container_);		
		 
		region_noti_title = (RelativeLayout)mRoot.findViewById( R.id.region_noti_title);
		
		LinearLayout.LayoutParams  region_noti_title_float= (LinearLayout.LayoutParams) region_noti_title.getLayoutParams();
		region_noti_title_float.height = titleHeight;
		
		region_noti_title.setLayoutParams(region_noti_title_float);
		
		ImageButton ibtn_region_go_back = (ImageButton)mRoot.findViewById( R.id.ibtn_region_go_back);
 
		RelativeLayout.LayoutParams ibtn_region_go_back_float = (RelativeLayout.LayoutParams) ibtn_region_go_back.getLayoutParams();
		// The back button is kept square, with each side equal to the title bar height.
		ibtn_region_go_back_float.width = titleHeight;
		ibtn_region_go_back_float.height = titleHeight;
		
		ibtn_region_go_back.setLayoutParams(ibtn_region_go_back_float);
    }
    /**
     * Wires only the back button's touch and the list's scroll. It is called from
     * handleWorkThread, after the views exist.
     */
    private void  registerEvent() {
    	ImageButton ibtn_region_go_back = (ImageButton)mRoot.findViewById( R.id.ibtn_region_go_back);
    	
    	ibtn_region_go_back.setOnTouchListener(this);    	
    	
    	ListView list = (ListView)mRoot.findViewById( R.id.list);
    	list.setOnScrollListener(this);  
    }  
       
    private void unRegisterEvent(){
    	ImageButton ibtn_region_go_back = (ImageButton)mRoot.findViewById( R.id.ibtn_region_go_back);
    	
    	ibtn_region_go_back.setOnTouchListener(null);    	
    } 
    
 
    /**
     * While true, getData keeps the existing rows, and both onTouch and onScroll ignore input;
     * showData clears it.
     */
    public boolean isConfigurationChanged = false;
    public boolean isConfigurationChangedScroll = false;
    
    public int listPosition = 0;
  
    public void getData()
	{
    	if(isConfigurationChanged  == false) m_arrInfo = setDataEdit();
    	showData();
	}
	 
    /**
     * Builds the four row labels in order. Each index must match its case in onItemClick, so
     * reordering here changes which action a row runs.
     */
    private ArrayList<String> setDataEdit()
    {
    	m_arrInfo = new ArrayList<String>();
    	String text = new String();
    
    	text = "Add/Delete";
    	m_arrInfo.add(text);  
    	
    	text = "Reselect Provider";
    	m_arrInfo.add(text);  
    	
    	text = "Refresh Line-Up";
    	m_arrInfo.add(text);  
    	
    	text = "Use FavSurf";
    	m_arrInfo.add(text);  
  
    	return m_arrInfo;
    }
    public boolean m_bRotation=false;
    
	public void showData()
	{
		// A new adapter is made on every call and receives this fragment, so rows can reach its
		// handlers.
		adapter = new AdapterEditFavList(getContext(), R.layout.region_list_row2, m_arrInfo,this);
		ListView list = (ListView)mRoot.findViewById( R.id.list); 

		list.setAdapter(adapter);
		
		if( isConfigurationChanged == true) {
			isConfigurationChanged = false;
		}
		isConfigurationChangedScroll = false;
		if( m_arrInfo != null) {
			int _nSizem_arrInfo = m_arrInfo.size();
		}
		// After a rebuild, returns to the first visible row recorded by onScroll.
		list.setSelection(itemPos);
	}
	/**
	 * Maps a row to its action. Rows 0 and 1 open pages 4013 and 4014, whose answers arrive in
	 * m_NotiHandler. Row 2 refreshes, and row 3 opens the FavSurf list. m_arrInfo.get runs before
	 * the switch, so a position outside 0 to 3 throws IndexOutOfBoundsException.
	 */
	public void onItemClick(int position) {
    	FavUtil.LogMsg(String.format("OEditFavListActivity::onItemClick(%d)", position));
    	
    	pMain.playBeep();
    	
    	selectedItem = m_arrInfo.get(position); 
		
		switch(position)
		{
			case 0: pMain.ShowNotiPage(4013);
			break;
			case 1: pMain.ShowNotiPage(4014);
			break;
			case 2: 
				RefreshLineUp();
				break;
			case 3:
				{	 
					// Quits any previous FavSurf fragment before creating a new one, so pMain
					// keeps only one reference.
					if(pMain.mFavSurfListFragment != null) pMain.mFavSurfListFragment.quit();
					quit();   
					
					pMain.mFavSurfListFragment = new FavSurfListFragment(pMain);
					pMain.m_pMain.send2UI(110, pMain.mFavSurfListFragment, null);
				}
			break;
		}
	}
	/**
	 * Fetches the channel line-up on a background thread. A count below 1 is thrown as a failure,
	 * so success and failure share one exit. On success it swaps in a fresh ChannelLineUpFragment;
	 * on failure it shows an error page. HideWaiting runs either way in finally.
	 */
	private void ChannelLineUp()
	{
		FavUtil.LogMsg("OEditFavListActivity::ChannelLineUp()");

		if (pMain.isThreadAlive())
		{
			FavUtil.LogMsg("this.isThreadAlive() == true then return!!");
			return;
		}

		pMain.thTCPCmd = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				int nCount = 0;

				try
				{
					// The country and postal code are copied from the saved favorites before the
					// request is made.
					String strLineupID = pMain.m_ComTMS.pFavoritesInfo.lineupId;
					pMain.m_ComTMS.strCountry = pMain.m_ComTMS.pFavoritesInfo.region.country;
					pMain.m_ComTMS.strPostalCode = pMain.m_ComTMS.pFavoritesInfo.region.postalCode;

					// fetch the channel line-up list
					nCount = pMain.m_ComTMS.GetChannelLineUpList(strLineupID);
		
					// These pages close once the request returns, whether or not it found entries;
					// if GetChannelLineUpList throws, the catch path skips them.
					pMain.finishNotiPage();
					pMain.finishNotiWaitPage();
					
					if (nCount < 1)
					{
						throw new Exception("Search Channel Line-Up List Failed"); 
					}

					if(pMain.mChannelLineUpFragment != null) pMain.mChannelLineUpFragment.quit();
					
					quit();
					
					pMain.mChannelLineUpFragment = new ChannelLineUpFragment(pMain);
					pMain.m_pMain.send2UI(110, pMain.mChannelLineUpFragment, null);
				}
				catch (Exception e)
				{
					FavUtil.LogMsg("OEditFavListActivity::ChannelLineUp() Error : " + e );
					e.printStackTrace();
					
	    				try
	    				{
	    					// The error page appears only after a 500 ms sleep; an interrupt only
	    					// logs and moves on.
	    					Thread.sleep(500);
	    				}
	    				catch( InterruptedException e1 )
	    				{
	    					e1.printStackTrace();
	    				}
					
					pMain.ShowNotiPage(e); 
				}
				finally
				{
					FavUtil.LogMsg("OEditFavListActivity::ChannelLineUp() - end");

					HideWaiting();
				}				
			}
		});

		// The page is shown on the calling thread before start, so it exists before the worker can
		// close it.
		pMain.ShowNotiPage(4005, true);
		pMain.thTCPCmd.start();
	} 
    /**
     * Dispatches on pMain.nNotiPage, not on this fragment's state. For 4013, any button starts the
     * line-up fetch. For 4014, button 1 confirms and button 2 cancels. For 4008, the page just
     * closes. Any other page number only beeps.
     */
    public OnNotiListener m_NotiHandler = new OnNotiListener()
    {
		@Override
		public void onNotiClicked(int btn)
		{
			FavUtil.LogMsg(String.format("OEditFavListActivity::onNotiClicked(%d, %d)", pMain.nNotiPage, btn));
    
			pMain.playBeep();
			
			switch (pMain.nNotiPage)
			{
				case 4013:
				{
					pMain.finishNotiPage();
					pMain.finishNotiWaitPage();
					ChannelLineUp();
				}
				break;
				case 4014:
				{
					switch(btn)
					{
					case 1:
						{
							pMain.finishNotiPage();
							pMain.finishNotiWaitPage();
							// The fragment quits before ShowEnteringSetUpPage starts; that worker
							// uses only pMain state and inherited calls.
							quit();
			 
							ShowEnteringSetUpPage();
						}
						break;
					case 2:
						{
							pMain.finishNotiPage();
							pMain.finishNotiWaitPage();
						} break;
					}
				}
				break;
			case 4008:
			{
				pMain.finishNotiPage();
			}
			break;
			}
			
		}

		@Override
		public void onNotiCloseTimeOut()
		{
			FavUtil.LogMsg("OEditFavListActivity::onNotiCloseTimeOut()");
		}
    };
 
    /**
     * Clears the saved favorites and sends the cleared data with the room and device ids. A result
     * below 1 counts as failure. On success it saves the database and returns to the favorites
     * main view. On failure it restores only the backed-up channel list before showing the error.
     */
    void ShowEnteringSetUpPage()
    {
		FavUtil.LogMsg("OEditFavListActivity::ShowEnteringSetUpPage()");

		if(pMain.isThreadAlive())
		{
			FavUtil.LogMsg("this.isThreadAlive() == true then return!!");
			return;
		}
	
		pMain.thTCPCmd = new Thread(new Runnable()
		{ 
			@Override
			public void run()
			{
				ArrayList bakChannel = null;
				
				try
				{
					// back up the current favorites channels
					bakChannel = new ArrayList();
					// The backup must be taken before Clear so the catch block can put the
					// channels back.
					bakChannel.addAll(pMain.m_ComTMS.pFavoritesInfo.channels);
					
					pMain.m_ComTMS.pFavoritesInfo.Clear();

					if (pMain.m_ComTMS.SetFavoritesData(mCore.m_nRunRoomID, pMain.m_pNormal.mDeviceId) < 1)
					{
						throw new Exception("Failed to save favorites channel.");
					}
					
					HCMComTMS.SaveDB(pMain.m_ComTMS.pFavoritesInfo, HCMComTMS.DB_FILE_NAME_FAV);

					pMain.ShowFavoritesMain(true, true);	
				}
				catch (Exception e)
				{
					FavUtil.LogMsg("OEditFavListActivity::ShowEnteringSetUpPage() Error : " + e);
					e.printStackTrace();
					
					pMain.m_ComTMS.pFavoritesInfo.channels.clear();
					pMain.m_ComTMS.pFavoritesInfo.channels.addAll(bakChannel);

					pMain.ShowNotiPage(e);
				}
				finally
				{
					HideWaiting();
					
					FavUtil.LogMsg("OEditFavListActivity::ShowEnteringSetUpPage() - end");
				}
			}
		});
		// Paired with the HideWaiting in the worker's finally block.
		ShowWaiting();
		
		pMain.thTCPCmd.start();
    }
    
	/**
	 * On its worker, this only sleeps 3000 ms. The finally block then closes notification page
	 * 4015 and quits, even if the sleep was interrupted.
	 */
	private void RefreshLineUp()
	{
		FavUtil.LogMsg("OEditFavListActivity::RefreshLineUp()");

		if (pMain.isThreadAlive())
		{
			FavUtil.LogMsg("this.isThreadAlive() == true then return!!");
			return;
		}

		pMain.thTCPCmd = new Thread(new Runnable()
		{
			@Override
			public void run()
			{ 
				try
				{
					Thread.sleep(3000);
				}
				catch (Exception e )
				{
					FavUtil.LogMsg("OEditFavListActivity::RefreshLineUp() Error : " + e );
					e.printStackTrace();
				}
				finally
				{
					pMain.finishNotiPage();	
					pMain.finishNotiWaitPage();
					quit();
					
					FavUtil.LogMsg("OEditFavListActivity::RefreshLineUp() - end");
				}				
			}
		});

		pMain.ShowNotiPage(4015, false);
 
		pMain.thTCPCmd.start();
	}

	/**
	 * On the back button, ACTION_DOWN beeps and ACTION_UP quits. It returns false so the button
	 * still gets the event, but returns true to consume touches while the configuration flag is
	 * set.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{ 
		if (isConfigurationChanged == true)
		{
			return true;
		}

		switch (v.getId()){	
		case R.id.ibtn_region_go_back:				
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				pMain.m_pMain.PlayBeep();
			}			
			else  if (event.getAction() == MotionEvent.ACTION_UP)
			{
		    	quit();
			}
		break;
		}
		return false;
	}
    
	/**
	 * The arrows move itemPos one row and pin that row to the top. The down limit is count minus
	 * itemMaxCnt: with 4 rows and itemMaxCnt 6 the limit is -2, so the list never scrolls down.
	 * onScroll then overwrites itemPos with the real position.
	 */
	@Override
	public void onClick(View v)
	{
		ListView list = (ListView)mRoot.findViewById( R.id.list);
      
		switch(v.getId())
		{
		case R.id.ibtn_up:
	        if(itemPos != 0)
	        {
	            itemPos--;
	            list.setSelectionFromTop(itemPos, 0);
	        }
		break;
		case R.id.ibtn_down:
	        if(itemPos < list.getCount()-itemMaxCnt)
	        {
	        	itemPos++;
	        	list.setSelectionFromTop(itemPos, 0);
	        }
		break; 
		}
	} 
	
	@Override
	public void dispatchTouchEvent(MotionEvent ev) {
	}
	/**
	 * Runs the message posted by handleWorkThread. HideWaiting runs for every message, closing the
	 * indicator opened in init.
	 */
	@Override
	public void handleUIMessage(Message msg)
	{
		log.print("~~~~~~~~~~ Waiting handleUIMessage() ~~~~~~~~~~~~~ " );
		switch (msg.what){
		case MSG_EDITFAVLIST_CTRL:
			{
				// Sets a fixed title size from the common_sub_title_1 string, scaled by
				// ClassCommon.
				overlayTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(getContext(), Float.valueOf(getString(R.string.common_sub_title_1))));
				overlayTitle.setText("Add or Edit Favorites"); 
		   		
		        getData(); 
		}break;  
		}
		HideWaiting();
	}
	
	/**
	 * Handles the event scheduled by init. It loads the font, reads the visible-row count,
	 * registers listeners, then posts MSG_EDITFAVLIST_CTRL with no delay so the list is built in
	 * handleUIMessage.
	 */
	@Override
	public void handleWorkThread(int what, Object obj)
	{
		switch (what){
		case CMD_EDITFAVLIST_ASYNC_LOAD:{
	    	face = ClassCommon.getFont(getContext());
	    	
	    	overlayTitle = (AutoResizeTextView)mRoot.findViewById(R.id.id_list_title);  
	    	overlayTitle.setTypeface(face);
	   	 
	    	// Integer.valueOf throws NumberFormatException if the resource is not a plain integer.
	    	itemMaxCnt = Integer.valueOf(getString(R.string.overlay_max_cnt));
	    	
	    	registerEvent();

	    	SetUiTimer(MSG_EDITFAVLIST_CTRL, 0, null);
		}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
	}

	/**
	 * Records the first visible row for the arrow buttons and showData, then updates the scroll
	 * arrows with a 0.9 factor. Ignored while a configuration change is pending.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
    	if (isConfigurationChanged == true) return;
    	itemPos = firstVisibleItem;
    	 
    	ClassCommon.setScrollArrowStatus(getContext(), view, firstVisibleItem, visibleItemCount, totalItemCount, 0.9);
	}
	@Override
	public void updateView()
	{
	}
}
