/*
 * Shows the device's browse lists in a fragment. Depending on pMain.nPageDetail, init loads a
 * local top menu of services, a settings list, a hide/show list, or blocks of rows fetched through
 * pMain.m_msComm. Rows sit in arr behind an AdapterBrowser, and scrolling near either end makes
 * osScroll start loadMoreListItems, whose rows reach the adapter through addListUI and
 * updateListItem. When scrolling settles, a row is queued in ld, and the thread from
 * StartListActiveThread sends it to the device and highlights it. Taps reach osTouch, while
 * selections run ListClicked on thTCPCmd behind a waiting indicator.
 */
package com.bratevo.tcandroid.module.snp1;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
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
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.module.snp1.adapter.AdapterBrowser;
import com.bratevo.tcandroid.module.snp1.custom.CustomOptionsBar;
import com.bratevo.tcandroid.module.snp1.data.ClassSNP1BrowserInfo;
import com.bratevo.tcandroid.module.snp1.data.MainTimer;
import com.bratevo.tcandroid.module.snp1.data.T;
import com.bratevo.tcandroid.utils.TimeCheck;
import com.bratevo.tcandroid.viewtype.DefaultFragment;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The class is its own touch listener for the landscape buttons and the progress area, and its own
 * scroll listener for the list.
 */
public class BrowserMenu extends DefaultFragment implements View.OnTouchListener,
        AbsListView.OnScrollListener {

    /**
     * Values of browserType. initView maps each one to the landscape buttons that show, or to a
     * pair of values for the portrait options bar. setArrayData maps them to the placeholder list
     * that getData loads.
     */
    public final static int TYPE_TOP_MENU = 0;
    public final static int TYPE_BASIC_MENU = 1;
    public final static int TYPE_SELECTED_MENU = 2;
    public final static int TYPE_DELETE_STATION_MENU = 3;
    public final static int TYPE_CREATE_STATION_MENU = 4;


    /**
     * Number of rows the scroll-bullet math in onScroll treats as visible at once. A list with
     * this many rows or fewer keeps the bullet at the top.
     */
    public static int BROWSER_LIST_ITEM_CNT_P = 7;

    public static int m_nStatus = -1;

    /**
     * The last title and device name that were set. They are kept so that updateView and a
     * configuration change can write them back into freshly inflated views.
     */
    private String browseTitle;
    private String devName;

    /**
     * Null until init finds it. setDevName and setBrowserListTitle test it as the sign that the
     * views exist.
     */
    private TextView deviceName = null;
    /**
     * Read from mData under "browser_type", with TYPE_BASIC_MENU as the default when the key is
     * absent.
     */
    private int browserType = TYPE_BASIC_MENU;
    private ListView list = null;
    private AdapterBrowser adapter = null;
    /**
     * First visible list position. onScroll keeps it current, and showData restores it after
     * attaching an adapter. insertItemToList shifts it by the size of each block inserted above,
     * so the same rows stay on screen.
     */
    private int firstViewItem = 0;
    private LinearLayout progress = null;
    
    /**
     * The owning module. It holds the shared page state (nPageDetail, g_statInfo), the device
     * connection m_msComm, and the methods that post work to the UI thread or a worker thread.
     * onCreateView reads it, so it must be set before the fragment is shown.
     */
    public SNP1MainModule pMain;
    public View mRoot;
    /**
     * One-shot timer made by setProgressBar. exitTimer cancels it before a new one is made, so at
     * most one delayed show is pending.
     */
    private Timer mTimer = null;

    /**
     * Cancelled and cleared by exitUITimer on pause and when the view is destroyed.
     */
    public Timer uiTimer = null;
    
    public boolean isDown = false;
    
    /**
     * Set as soon as a waiting indicator is requested. onTouch drops every touch while it is true.
     */
    public boolean isProgress = false;
    /**
     * Set when setHighLightPos changes the highlight during a scroll. The idle countdown in
     * onScrollStateChanged then refreshes the adapter once and clears it.
     */
    public boolean isHaveUpate = false;
    /**
     * True from a touch-scroll or fling until 500 ms of idle. While it is true, highlight changes
     * hold back their refresh.
     */
    public boolean isNowScroll = false;
    private CountDownTimer mCountDown = null;
    /**
     * Latest scroll state. The countdown's onFinish compares it with the idle state that started
     * the countdown.
     */
    private int mScrollState = -1;

    private CustomOptionsBar optionsBar = null;    
    
    /**
     * Portrait options-bar buttons go straight to osTouch. They skip the image swapping in
     * onTouch, along with its checks of isProgress and isConfigurationChanged.
     */
    private CustomOptionsBar.onOptionsBarItemTouchListener optionsBarItemTouchListener = new CustomOptionsBar.onOptionsBarItemTouchListener() {
        @Override
        public void onTouch(View v, MotionEvent event) {
            osTouch(v, event);
        }
    };
    
    /**
     * Leaves pMain null. onCreateView reads pMain, so a fragment built this way needs pMain
     * assigned before it is shown.
     */
    public BrowserMenu(){};
    public BrowserMenu(SNP1MainModule pMain)
    {
        this.pMain = pMain;
    }

    /**
     * True from onConfigurationChanged until its posted runnable finishes. In that window, onTouch
     * and onScroll ignore events, and showData attaches the existing adapter instead of building
     * one.
     */
    public boolean isConfigurationChanged = false;

    /**
     * Reads the browser type from mData and creates the per-fragment MainTimer. Content is
     * inflated into a FrameLayout whose listener returns true, so every touch is consumed there
     * and none reaches the views behind it. The list-active thread is started here and is stopped
     * in osDestroy.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        browserType = mData.getInt("browser_type", TYPE_BASIC_MENU);
        timer = new MainTimer(this);

        log.print("############# getBrowserType = " + getBrowserType());

        // Remembered so that osResume can restore pMain.nPageDetail when this fragment comes back
        // to the front.
        nPage = pMain.nPageDetail;

        FrameLayout layout = new FrameLayout(getActivity());
        layout.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        populateViewForOrientation(inflater, layout);

        // A pending notice is shown once and its flag cleared, and pMain.nNotiCloseCnt2 is set to
        // 3.
        if(pMain.bIsShowNoti) {
            pMain.ShowNoti0Page(String.format("SNP-1 is used by others..."));
            pMain.bIsShowNoti = false;
            pMain.nNotiCloseCnt2 = 3;
        }
        
        StartListActiveThread();

        return layout;
    }
    
    /**
     * Clears the container and inflates the browse layout into it, so first creation and rotation
     * share one path. init then finds every view again, because earlier references point into the
     * discarded layout, and reloads the list for the current page.
     */
    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
        viewGroup.removeAllViewsInLayout();
        mRoot = inflater.inflate(R.layout.snp1_module_browser, viewGroup);
        init();
    }

    /**
     * The flag is set before the new layout is inflated, so list events from the new views are
     * ignored and showData keeps the old adapter. The posted runnable restores the name and the
     * title, reruns onResume and showData, and then clears the flag.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        isConfigurationChanged = true;
        super.onConfigurationChanged(newConfig);
        populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup) getView());
        pMain.SetUiRunnable(new Runnable() {
            @Override
            public void run() {
                setDevName(devName);
                setBrowserListTitle(browseTitle);
                onResume();
                showData();
                
                // Scroll tracking starts clean after the swap, since the old list may have been
                // mid-scroll.
                isNowScroll = false;
                
                isConfigurationChanged = false;
            }
        });
    }

    /**
     * Refreshes an already built fragment for a new page by re-reading the type and the page
     * number and reapplying the stored name and title. It does nothing once the fragment is
     * stopped.
     */
    @Override
    public void updateView() {
        if (!isStopFragment()) {
            browserType = mData.getInt("browser_type", TYPE_BASIC_MENU);
            nPage = pMain.nPageDetail;
            setDevName(devName);
            setBrowserListTitle(browseTitle);
            onResume();
            showData();
        }
    }
    
    /**
     * Every touch-down sets pMain.nGoBackCnt to 30. Other actions leave it unchanged.
     */
    @Override
    public void dispatchTouchEvent(MotionEvent ev)
    {
        if(ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            pMain.nGoBackCnt = 30;
        }
    }
    
    /**
     * notifyDataSetInvalidated makes the list rebuild all its row views. osResume then restores
     * the page number and clears m_nTouchProcess.
     */
    @Override
    public void onResume() {
        super.onResume();
        
        if(adapter!=null)
            adapter.notifyDataSetInvalidated();
        
        osResume();
        TimeCheck.print("SNP1 Show");
    }

	/**
	 * Interrupts the thread held in thread without joining it, and cancels both timers. The
	 * list-active thread keeps running until osDestroy.
	 */
	@Override
    public void onPause() {
        super.onPause();
        if(thread!=null)
            thread.interrupt();
		exitTimer();
		exitUITimer();
        osPause();
    }
    
    /**
     * osDestroy runs first: it ends the MainTimer, joins the list-active thread, and stops and
     * joins the load and command threads. The interrupt and the timer cancels that follow act on
     * whatever the fields still hold.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        osDestroy();
        if(thread!=null)
            thread.interrupt();
		exitTimer();
		exitUITimer();
    }   
    
    /**
     * Must run after mRoot is inflated. optionsBar.init has to come before initView calls setBtn,
     * and the list and progress views must be found before registerEvent attaches listeners. The
     * switch fills the list for the current page: 5 is the top menu, 14 the settings, 15 the
     * hide/show list, and any other page fetches rows from the device on thTCPCmd.
     */
    public void init() {
        list = (ListView) mRoot.findViewById(R.id.list);
        list.setDivider(null);
        
        deviceName = (TextView) mRoot.findViewById(R.id.tv_device_name);
        progress = (LinearLayout) mRoot.findViewById(R.id.progress_area);
        
        optionsBar = (CustomOptionsBar) mRoot.findViewById(R.id.custom_options_bar);
        optionsBar.init(this);
        
        initView();
        setText();
        registerEvent();
        
        switch (pMain.nPageDetail) {
        case 5:
            setListTop();
            setBrowserListTitle("Menu");
            break;
        case 14:
            // For settings, SetTVOnOff runs on the calling thread and the settings are saved on a
            // worker thread through setThreadRunnable. The local settings list is built right
            // after that.
            pMain.SetTVOnOff();
            pMain.setThreadRunnable(new Runnable() {
                public void run() {
                    pMain.m_msComm.saveSettingData();
                }
            });
            setListSettings();
            break;
        case 15:
            setListTop();
            setBrowserListTitle("Hide or Display Sources");
            break;
        default:
            StartThread_SetListService();
            break;
        }
    }
    
    /**
     * Landscape shows four separate image buttons, whose visibility depends on browserType.
     * Portrait uses the options bar, and setBtn gets a fixed pair of values per type.
     * TYPE_TOP_MENU makes the menu button INVISIBLE rather than GONE, so it still takes its layout
     * space. A type outside the five constants changes nothing.
     */
    public void initView() {
        if(TCApp.isOrientationLandscape())
        {
            ImageButton ibMenu = (ImageButton) mRoot.findViewById(R.id.ibtn_menu);
            ImageButton ibDone = (ImageButton) mRoot.findViewById(R.id.ibtn_done);
            ImageButton ibGoBack = (ImageButton) mRoot.findViewById(R.id.ibtn_go_back);
            ImageButton ibDelete = (ImageButton) mRoot.findViewById(R.id.ibtn_delete);
            
            switch (browserType) {
            case TYPE_TOP_MENU:
                ibMenu.setVisibility(View.INVISIBLE);
                ibDone.setVisibility(View.GONE);
                ibGoBack.setVisibility(View.GONE);
                ibDelete.setVisibility(View.GONE);
                break;
            case TYPE_BASIC_MENU:
                ibMenu.setVisibility(View.VISIBLE);
                ibDone.setVisibility(View.GONE);
                ibGoBack.setVisibility(View.GONE);
                ibDelete.setVisibility(View.GONE);
                break;
            case TYPE_SELECTED_MENU:
                ibMenu.setVisibility(View.GONE);
                ibDone.setVisibility(View.VISIBLE);
                ibGoBack.setVisibility(View.VISIBLE);
                ibDelete.setVisibility(View.GONE);
                break;                
            case TYPE_DELETE_STATION_MENU:
                ibMenu.setVisibility(View.GONE);
                ibDone.setVisibility(View.GONE);
                ibGoBack.setVisibility(View.VISIBLE);
                ibDelete.setVisibility(View.VISIBLE);
                break;                
            case TYPE_CREATE_STATION_MENU:
                ibMenu.setVisibility(View.GONE);
                ibDone.setVisibility(View.GONE);
                ibGoBack.setVisibility(View.VISIBLE);
                ibDelete.setVisibility(View.GONE);
                break;
            }
        }
        else
        {
            switch (browserType) {
            case TYPE_TOP_MENU:
                optionsBar.setBtn(4, 4);
                break;
            case TYPE_BASIC_MENU:
                optionsBar.setBtn(0, 7);
                break;
            case TYPE_SELECTED_MENU:
                optionsBar.setBtn(2, 5);
                break;
            case TYPE_DELETE_STATION_MENU:
                optionsBar.setBtn(2, 3);
                break;
            case TYPE_CREATE_STATION_MENU:
                optionsBar.setBtn(0, 2);
                break;
            }
        }
    }
    
    /**
     * Text sizes come from string resources parsed by Float.valueOf and scaled by
     * ClassCommon.getScaleTextSize. A resource that is not a number makes this throw
     * NumberFormatException.
     */
    private void setText() {
        deviceName.setTypeface(mFontNormal);
        deviceName.setTextColor(getResources().getColor(R.color.j_default));
        deviceName.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.j_menu_title))));
        
        TextView browse_title = (TextView) mRoot.findViewById(R.id.tv_browse_title);
        browse_title.setTypeface(mFontBold);
        browse_title.setTextColor(getResources().getColor(R.color.j_white));
        browse_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.j_browser_text))));
    }

    /**
     * The four buttons are looked up in both orientations but only wired in landscape, as in
     * initView. The progress area also gets this listener, and since onTouch returns true, touches
     * on it are consumed.
     */
    public void registerEvent() {
        ImageButton ibMenu = (ImageButton) mRoot.findViewById(R.id.ibtn_menu);
        ImageButton ibDone = (ImageButton) mRoot.findViewById(R.id.ibtn_done);
        ImageButton ibGoBack = (ImageButton) mRoot.findViewById(R.id.ibtn_go_back);
        ImageButton ibDelete = (ImageButton) mRoot.findViewById(R.id.ibtn_delete);
        
        if(TCApp.isOrientationLandscape())
        {
            ibMenu.setOnTouchListener(this);
            ibDone.setOnTouchListener(this);
            ibGoBack.setOnTouchListener(this);
            ibDelete.setOnTouchListener(this);
        }
        
        list.setOnScrollListener(this);
        progress.setOnTouchListener(this);
        
        optionsBar.setOnOptionsBarItemTouchListener(optionsBarItemTouchListener);
    }
    
    /**
     * Skipped entirely until init has found deviceName, so a name passed earlier is neither shown
     * nor stored. A null name shows as empty text but is stored as null.
     */
    public void setDevName(String devName) {
        if(deviceName != null)
        {
            TextView tv = (TextView) mRoot.findViewById(R.id.tv_device_name); 
            String strName = devName != null ? devName : "";
            tv.setText(strName);
            
            this.devName = devName;
        }
    }

    /**
     * Appends a colon, so "Menu" shows as "Menu:", and null shows nothing. Like setDevName, it is
     * skipped while deviceName is null.
     */
    public void setBrowserListTitle(String title) {
        if(deviceName != null)
        {
            TextView tv = (TextView) mRoot.findViewById(R.id.tv_browse_title);
            String strTitle = title != null ? title + ":" : "";
            tv.setText(strTitle);
            
            this.browseTitle = title;
        }
    }


    public int getBrowserType() {
        return browserType;
    }

    /**
     * Changing the type re-lays the buttons and then calls getData. getData replaces arr with the
     * placeholder list and builds a new adapter.
     */
    public void setBrowserType(int browserType) {
        this.browserType = browserType;
        initView();
        getData();
    }

    /**
     * While the list is scrolling, the redraw is deferred by setting isHaveUpate, and the idle
     * countdown performs it later. Otherwise the adapter redraws at once. Nothing happens before
     * an adapter exists.
     */
    public void setHighLightPos(int pos) {
        if (adapter != null) {
        	adapter.setHighLightPos(pos);
        	if (!isNowScroll) {
        		adapter.notifyDataSetChanged();
        	} else {
        		isHaveUpate = true;
        	}
        }
    }

    /**
     * Loads the built-in list for the current type through setArrayData, and adds a sixth row of
     * type 5 for the top menu. For types with no case in setArrayData, arr keeps whatever rows it
     * held.
     */
    public void getData() {
      arr = (ArrayList<ClassSNP1BrowserInfo>) setArrayData();
      if (browserType == TYPE_TOP_MENU)
      {
        ClassSNP1BrowserInfo info = new ClassSNP1BrowserInfo();
        info.setType(5);
        info.setStrValue("Settings");
        arr.add(info);
      }
      showData();
    }


    /**
     * Builds a new AdapterBrowser over arr, except during a configuration change. In that case the
     * old adapter, with its current rows, is attached to the new ListView. setSelection then
     * restores the remembered first row.
     */
    public void showData() {
    	if (!isConfigurationChanged) {
    		adapter = new AdapterBrowser(mApp, R.layout.snp_1_browser_list_row,
                arr, browserType, this);	
    	}

        list.setAdapter(adapter);
        list.setSelection(firstViewItem);
    }

    /**
     * While rotating or while waiting is requested, every touch is consumed and dropped. Otherwise
     * the button image is swapped on press, cancel and release, and the event is passed on. It
     * always returns true, so the view itself never sees a click.
     */
    @Override
    public boolean onTouch(View iv, MotionEvent event) {
        if(isConfigurationChanged)
        {
            return true;
        }
        
        if(isProgress) {
            return true;
        }

        // 각 이벤트별처리
        switch (iv.getId()) {
            case R.id.ibtn_menu:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ((ImageButton)iv).setImageResource(R.drawable.control_menu_press);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    ((ImageButton)iv).setImageResource(R.drawable.control_menu_normal);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    ((ImageButton)iv).setImageResource(R.drawable.control_menu_normal);
                }
                break;
            case R.id.ibtn_done:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ((ImageButton)iv).setImageResource(R.drawable.control_done_press);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    ((ImageButton)iv).setImageResource(R.drawable.control_done_normal);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    ((ImageButton)iv).setImageResource(R.drawable.control_done_normal);
                }
                break;
            case R.id.ibtn_go_back:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ((ImageButton)iv).setImageResource(R.drawable.control_goback_press);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    ((ImageButton)iv).setImageResource(R.drawable.control_goback_normal);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    ((ImageButton)iv).setImageResource(R.drawable.control_goback_normal);
                }
                break;
            case R.id.ibtn_delete:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ((ImageButton)iv).setImageResource(R.drawable.control_delete_press);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    ((ImageButton)iv).setImageResource(R.drawable.control_delete_normal);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    ((ImageButton)iv).setImageResource(R.drawable.control_delete_normal);
                }
                break;
            default:
                break;
        }

        // osTouch gets every action and decides for itself whether to act on down, up or both.
        osTouch(iv, event);
        return true;
    }
    
    public void setFirstViewItem(int item) {
        this.firstViewItem = item;
        if(list != null)
        {
            list.setSelection(this.firstViewItem);
        }
    }
    
    /**
     * The rows being shown, replaced by setListTop, setListSettings, setListService and getData.
     * updateListItem stores only the newly fetched block here, and insertItemToList and
     * addItemToList read it from this field.
     */
    private ArrayList<ClassSNP1BrowserInfo> arr = null;
    /**
     * Holds either the loadMoreListItems worker or the relay thread made in updateListItem. Each
     * new one overwrites the field.
     */
    Thread thread;
    /**
     * Called from addListUI on the UI thread. A short-lived thread only posts an empty message, to
     * insertHandler for rows above or to addHandler for rows below, so the adapter changes on a
     * later pass of the UI loop. If the thread in the field is already interrupted when the
     * runnable starts, nothing is posted.
     */
    public void updateListItem(ArrayList<ClassSNP1BrowserInfo> arr, final boolean isNext) {
        this.arr = arr;
        final Runnable updateRun = new Runnable() {
            @Override
            public void run() {
                if(thread.isInterrupted())
                    return;
                
                if(!isNext) {
                    insertHandler.sendEmptyMessage(0);
                } else {
                    addHandler.sendEmptyMessage(0);
                }
                thread.interrupt();
            }
        };
        thread = new Thread(updateRun);
        thread.start();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment. That
     * thread then runs insertItemToList and addItemToList.
     */
    private Handler insertHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            insertItemToList();
        }
    };
    
    private Handler addHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            addItemToList();
        }
    };    

    /**
     * Inserts at position 0, working from the last row to the first, so the block keeps its order
     * above the existing rows: for ids 6-19, row 19 goes in first and row 6 last. The first
     * visible item then moves down by the block size, for example 2 + 14 = 16, so the rows on
     * screen stay the same.
     */
    public void insertItemToList() {
        for (int i = arr.size() - 1; i >= 0; i--) {
            adapter.insert(arr.get(i), 0);
        }
        setFirstViewItem(firstViewItem + arr.size());
    }
    
    /**
     * Appends the fetched block after the existing rows, in order.
     */
    public void addItemToList() {
        for(int i = 0; i < arr.size(); i++) {
            adapter.add(arr.get(i));
        }
    }

    /**
     * Keeps firstViewItem current and moves the custom scroll bullet, then passes on to osScroll
     * for load-more.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if(isConfigurationChanged)
        {
            return;
        }
        
        this.firstViewItem = firstVisibleItem;
        
        if(list != null) {
            FrameLayout scroll_area_bg = (FrameLayout) mRoot.findViewById(R.id.fl_scroll_area);
            ImageView scroll_bar = (ImageView) mRoot.findViewById(R.id.snp1_lv_menu_scroll_bullet);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) scroll_bar.getLayoutParams();
            
            // The bullet's travel is the track height minus the bullet's width. With 7 visible
            // rows, a 27-row list gives maxList 20. On a 400 px track with a 40 px bullet, first
            // row 10 puts the bullet at 10 * 360 / 20 = 180 px, and row 20 pins it at exactly 360.
            int movableHeight = scroll_area_bg.getHeight() - scroll_bar.getWidth();
            int maxList = list.getCount() - BROWSER_LIST_ITEM_CNT_P;
            
            // A list that fits on screen has no travel. This branch also keeps a zero or negative
            // maxList out of the division.
            if(list.getCount() <= BROWSER_LIST_ITEM_CNT_P) {
                layoutParams.topMargin = 0;
            } else {
                float currentPixel = firstVisibleItem * ((float) movableHeight / maxList);
                if(firstVisibleItem == maxList){
                    layoutParams.topMargin = movableHeight;
                }else{
                    layoutParams.topMargin = Math.round(currentPixel);
                }
            }
            
            scroll_bar.setLayoutParams(layoutParams);
        }
        
        osScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }
    
    /**
     * Tracks whether the list is moving, so that highlight refreshes can be held back. Idle starts
     * a 500 ms countdown, and a touch-scroll or fling cancels it. isNowScroll is cleared, and a
     * deferred refresh applied, only when the countdown finishes with the state still idle.
     */
    @Override
    public void onScrollStateChanged (AbsListView view, int scrollState) {
        mScrollState = scrollState;
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                log.print("12312 onScrollStateChanged SCROLL_STATE_IDLE");
                if (mCountDown != null) {
                    mCountDown.cancel();
                    mCountDown = null;
                }
                
                // Ticks every 250 ms, but only onFinish acts, so short idle gaps between flings do
                // not release held-back refreshes.
                mCountDown = new CountDownTimer(500, 250) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        if (mScrollState == scrollState) {
                            isNowScroll = false;
                            if (adapter != null && isHaveUpate) {
                                adapter.notifyDataSetChanged();
                                isHaveUpate = false;
                            } 
                        }
                    }
                }.start();                
                break;

            case SCROLL_STATE_FLING:
            case SCROLL_STATE_TOUCH_SCROLL:
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    log.print("12312 onScrollStateChanged SCROLL_STATE_TOUCH_SCROLL");
                } else {
                    log.print("12312 onScrollStateChanged SCROLL_STATE_FLING");
                }
            	if (mCountDown != null) {
            		mCountDown.cancel();
            		mCountDown = null;
            	}
                isNowScroll = true;
                break;
        }        
        // Runs for every state change, after the local bookkeeping above.
        osScrollStateChanged(view, scrollState);
    }
    
    /**
     * Receives the messages from setProgressBar, what = 0 for show and 1 for hide, and passes them
     * to the base Handler.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    
    /**
     * Uses a 500 ms delay. A HideWaiting call within that time cancels the pending timer, so no
     * show message is sent at all.
     */
    public void ShowWaiting() {
        setProgressBar(true, 500);
    }
    
    public void ShowWaiting(long delaySecond) {
        setProgressBar(true, delaySecond);
    }
    
    public void HideWaiting() {
        setProgressBar(false, 500);
    }
    
    /**
     * isProgress is set at once, so touches are blocked even before the delayed show message. Any
     * earlier pending show is cancelled first. Show goes through a java.util.Timer thread and then
     * mHandler, while hide posts message 1 straight away. delaySecond is passed to Timer.schedule,
     * which counts in milliseconds.
     */
    public void setProgressBar(boolean bShow, long delaySecond) {
        isProgress = bShow;
        exitTimer();
        if (bShow==true) {
            mTimer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(0);
                }
            };
            mTimer.schedule(task, delaySecond);
        } else {
            mHandler.sendEmptyMessage(1);
        }
    }    
    
    /**
     * cancel ends the timer thread and drops its scheduled tasks, and purge removes them from the
     * queue. The field is nulled because a cancelled Timer cannot schedule again, which makes
     * setProgressBar create a new one.
     */
    public void exitTimer() {
        try {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer.purge();
                mTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same cancel, purge and null sequence as exitTimer, applied to uiTimer.
     */
    public void exitUITimer() {
        try {
            if (uiTimer != null) {
                uiTimer.cancel();
                uiTimer.purge();
                uiTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callable from a worker thread: the refresh is posted through pMain.SetUiRunnable, and the
     * adapter is checked for null when the runnable runs.
     */
    public void nofifyAdaper() {
        pMain.SetUiRunnable(new Runnable() {
            @Override
            public void run() {
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        });
    }


    
	/**
	 * Created in onCreateView. Id 21 is set for 3 s on a row touch-down in onTouch(View,
	 * MotionEvent, row) and killed on cancel or release. osDestroy ends the timer with finalize2.
	 */
	public MainTimer timer = null;
	// volatile: the worker loop below spins on it, and StopListActiveThread waits for the loop to see it
	volatile boolean bIsListActiveThreadStop = false;
	Thread thListActive;
	
	/**
	 * Request passed from osScrollStateChanged to the list-active thread: nNo is the device row
	 * id, nIndex the adapter position to highlight, and bIsActive marks it as pending. Every
	 * access goes through synchronized (ld).
	 */
	class SetListActiveData{
		public boolean bIsActive = false;
		public int nNo = 0;
		public int nIndex = 0;
	}
	
	SetListActiveData ld = new SetListActiveData();
	
	/**
	 * When nothing is pending, continue goes straight back to the loop check. When a request is
	 * pending, the loop sends setListActive for the row and posts the highlight to the UI thread.
	 * Exceptions are logged and the loop carries on until the stop flag is set.
	 */
	void StartListActiveThread(){
        bIsListActiveThreadStop = false;
        thListActive = new Thread(new Runnable() {
            public void run() {
                while(!bIsListActiveThreadStop)
                {
                    try
                    {
                        final int nNo;
                        final int nIndex;
                        synchronized (ld) {
                            if(ld.bIsActive == false)
                            	continue;
                            nNo = ld.nNo;
                            nIndex = ld.nIndex;
                        }
                        
                    	pMain.m_msComm.setListActive(nNo);
                        pMain.SetUiRunnable(new Runnable() {
                        	public void run() {
								setHighLightPos(nIndex);
							}
                		});
                        // Compares against the values read before the send. If a newer scroll has
                        // replaced them in the meantime, ld stays active and the new row is sent
                        // on the next pass.
                        synchronized (ld) {
                            if (ld.nNo == nNo && ld.nIndex == nIndex)
                                ld.bIsActive = false;
                        }
                    	
                    }catch(Exception e)
                    {
                        log.e("StartListActiveThread() Error : " + e);
                    }
                }
                log.print("### ------------- bIsListActiveThreadStop == true then break!!");
            }
        });
        thListActive.start();
	}

	/**
	 * Restores the page number this fragment was built for, since other pages may have changed
	 * pMain.nPageDetail, and marks the child as resumed.
	 */
	public void osResume() {
		pMain.nPageDetail = nPage;
		setArtwork(pMain.imgData);
		pMain.bIsChildResumed = true;

		m_nTouchProcess = false;
	}
	
	public void osPause() {
        pMain.bIsChildResumed = false;

	}
	
	/**
	 * Order: end the MainTimer, join the list-active thread, then stop and join the load and
	 * command threads. Both joins run on the calling thread, which waits until those threads end.
	 */
	public void osDestroy()
	{
		timer.finalize2();
		StopListActiveThread();
		ThreadStop();
	}
	public void exit()
	{
		quit();
	}

    
    /**
     * Returns placeholder rows: the five-service list for the top and selected menus, and twenty
     * numbered rows for the basic menu. Other types leave arr as it was, which may be null.
     */
    public ArrayList<?> setArrayData() {
        switch (getBrowserType()) {
            case TYPE_TOP_MENU:
            case TYPE_SELECTED_MENU:
                arr = getArrSNP1Top();
                break;
            case TYPE_BASIC_MENU:
                arr = getArrSNP1Basic();
                break;
        }
        
        return arr;
    }
    

	/**
	 * Sets the volatile stop flag and waits for the loop to see it. The loop checks the flag on
	 * each pass, so join returns once any send in progress has finished.
	 */
	private void StopListActiveThread() {
	    try
	    {
	        if (thListActive != null && thListActive.isAlive()) {
	            log.print("OBrowserMenuActivity::thListActive.join()");
	            bIsListActiveThreadStop = true;
	            thListActive.join();
	            log.print("OBrowserMenuActivity::thListActive.join() - end");
	        }
	    }catch(Exception e){ log.e("OBrowserMenuActivity::ThreadStop() Error :" + e.getMessage());}
	}
    
	/**
	 * bIsThreadStop is true while no load runs. osScroll clears it when it starts a load, and
	 * loadMoreListItems sets it back at its end. bIsContinueThread is cleared by addListUI once
	 * all rows are loaded.
	 */
	boolean bIsThreadStop = true;
	boolean bIsContinueThread = true;
	/**
	 * Resets bIsContinueThread so that loading can start again for a new list. It then stops and
	 * joins thread, and after that thTCPCmd. Each join blocks the caller until that thread ends.
	 * If a join throws, the exception is logged and the remaining steps are skipped.
	 */
	private void ThreadStop() {
        try {
            bIsContinueThread = true;
            if (thread != null && thread.isAlive()) {
                // The flag, interrupt and join apply to whatever thread the field holds, either a
                // loader or an updateListItem relay. The interrupt cuts a sleep short, so the UI
                // thread is not held by it.
                bIsThreadStop = true;
                thread.interrupt();
                log.print("thread.join()");
                thread.join();
                log.print("thread.join() - end");
            }
            // The flag ends the retry loop of StartThread_SetListService, and the interrupt cuts
            // its 300 ms sleep short.
            if (thTCPCmd != null && thTCPCmd.isAlive()) {
                log.print("thTCPCmd.join()");
                bIsTCPCmdThreadStop = true;
                thTCPCmd.interrupt();
                thTCPCmd.join();
                log.print("thTCPCmd.join() - end");
            }
        } catch (Exception e) {
            log.e("ThreadStop() Error :" + e.getMessage());
        }
		
	}


	/**
	 * On page 11 with category 3, touch-down remembers the row, clears bIsEndAddFavorite and sets
	 * timer 21 for 3 s. A cancel kills the timer. A release kills it too, unless bIsEndAddFavorite
	 * shows the favorite action has already finished. On other pages the touch is only logged.
	 */
	public void onTouch(View v, MotionEvent event, ClassSNP1BrowserInfo selectedinfo) {
        log.print("3412 onTouch page = " + pMain.nPageDetail + 
        		", category = " + pMain.g_statInfo.nCurrentCategory + 
        		", event = " + DBParser.EventName(event.getAction()));
        
        if (pMain.nPageDetail == 11
        		&& pMain.g_statInfo.nCurrentCategory == 3) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				log.print("############### start timer #############");
				this.selectedinfo = selectedinfo;
				bIsEndAddFavorite = false;
				timer.setTimer(3*1000, 21, true);
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				timer.killTimer(21, true);
			}
		}      
        
        switch (event.getAction()) {
        case MotionEvent.ACTION_UP:
        	log.print(String.format("========= onListClicked() : %d =========", pMain.nPageDetail));
        	if (pMain.nPageDetail == 11
        			&& pMain.g_statInfo.nCurrentCategory == 3) {
				if (bIsEndAddFavorite) {
					log.print("############### dead timer #############");
					return;
				}
				timer.killTimer(21, true);
			}
            break;
        }
    }

    /**
     * Shared action code for the landscape buttons and the options bar, keyed on view id, so the
     * _l and _r ids of the bar fall into the same cases. It sees raw touch actions.
     */
    public void osTouch(View v, MotionEvent event)
    {
		log.print("OBrowserMenuActivity::onTouch() - " + event.getAction());
		
        switch (v.getId()) {
            case R.id.ibtn_go_back_r: // 고백
            case R.id.ibtn_go_back_l: // 고백
            case R.id.ibtn_go_back: // 고백
                // During station creation, go-back works by press and release: down beeps and sets
                // pMain.timer id 4 for 3 s. Release calls ThreadStop, then goes back only if
                // pMain.timer reports id 4 alive, killing it first. Every action returns here
                // without reaching the code below.
                if (getBrowserType() == BrowserMenu.TYPE_CREATE_STATION_MENU)
                {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        pMain.playBeep();
                        pMain.timer.setTimer(3 * 1000, 4, true);
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        ThreadStop();
                        if (pMain.timer.isAlive(4)) {
                            pMain.timer.killTimer(4, true);
                            goBack();
                        }
                    }
                    return;
                }
                
                // Otherwise go-back acts on release. From page 7 it sets page 6 and calls
                // cmdNowPlayingPage, and from any other page it opens page 14. nBeforePage is
                // reset in both cases.
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    pMain.playBeep();
                    if (pMain.nPageDetail == 7)
                    {
                    	pMain.nPageDetail = 6;
                        pMain.cmdNowPlayingPage();
                    }
                    else
                    {
                        pMain.ShowMenuBrowserPage(14);
                    }
                    pMain.nBeforePage = 0;
                }
                break;

            case R.id.ibtn_delete:
            case R.id.ibtn_done://done
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    pMain.playBeep();
                    // Page 7 collects the checked rows from the adapter of the list last seen by
                    // osScroll into the byte array pMain keeps for station deletion. Slot 0 gets
                    // the count and slots 1 onward get the ids, cast to byte. Checked ids 4, 9 and
                    // 12 give {3, 4, 9, 12}. With none checked, the switch is left and no confirm
                    // page opens.
                    if (pMain.nPageDetail == 7)
                    {
                        ClassSNP1BrowserInfo info;
	                    int cnt = 0;
	                    int nCnt = 1;
	                    for(int i = 0; i < this.view.getAdapter().getCount(); i++)
	                    {
	                    	info = (ClassSNP1BrowserInfo) this.view.getAdapter().getItem(i);
	                    	log.print(String.format("[%d]. %d-[%s] : checked = ", i, info.getId(), info.getStrValue()) + info.isChecked());
	                    	if(info.isChecked())
	                    	{
	                    		cnt++;
	                    		pMain.btPandoraDelStationList[nCnt++] = (byte)info.getId();
	                    	}
	                    }
		                if(cnt == 0)
		                {
		                	break;
		                }
		                pMain.btPandoraDelStationList[0] = (byte)cnt;
		                pMain.ShowConfirmPage(3);
                    }
                    else
                    {
                    	// Any other page reads arr as the hide/show list from setListTop, where
                    	// ids 0 to 4 each set one service flag. The flags go to the device on a
                    	// worker thread, and on success the settings page 14 opens again.
                    	T.SNP_HIDESHOW vinfo = new T.SNP_HIDESHOW();
                    	ClassSNP1BrowserInfo info;
		                for(int i = 0; i < arr.size(); i++)
		                {
		                	info = arr.get(i);
		                	log.print(String.format("[%d]. %d-[%s] : checked = ", i, info.getId(), info.getStrValue()) + info.isChecked());
		                	if(info.getId() == 0){
		                		vinfo.pandora = info.isChecked();
		                	}
		                	if(info.getId() == 1){
		                		vinfo.rhapsody = info.isChecked();
		                	}
		                	if(info.getId() == 2){
		                		vinfo.sirius = info.isChecked();
		                	}
		                	if(info.getId() == 3){
		                		vinfo.iradio = info.isChecked();
		                	}
		                	if(info.getId() == 4){
		                		vinfo.mymusic = info.isChecked();
		                	}
		                }
	                    pMain.setThreadRunnable(new Runnable() {
	    					public void run() {
	    						try
	    						{
	    							// A failure shows an alert, sets nNotiCloseCnt to 3 and leaves
	    							// the page as it is.
	    							pMain.m_msComm.SetServiceConf(vinfo);
	    							pMain.ShowMenuBrowserPage(14);
	    						}catch(Exception e){
	    				    		log.print("pMain.m_msComm.SetServiceConf() error : " + e);
	    							pMain.ShowNoti1Page("Hide/Show Service Failed.", "Alert", true);
		                            pMain.nNotiCloseCnt = 3;
	    						}
	    					}
	        			});                        
                    }
                }
                break;

            // Uses the same press-and-release rule with pMain.timer id 4 as go-back during station
            // creation.
            case R.id.ibtn_menu_r://옵션메뉴
            case R.id.ibtn_menu://옵션메뉴
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    pMain.playBeep();
                    pMain.timer.setTimer(3 * 1000, 4, true);
                }
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    ThreadStop();
                    if (pMain.timer.isAlive(4)) {
                        pMain.timer.killTimer(4, true);
                        goBack();
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * osScroll's own copy of the first visible row, used to find the scroll direction, and the
     * list it last saw. loadMoreListItems, osScrollStateChanged and the row handlers read rows
     * from that list's adapter.
     */
    int firstVisibleItem;
    AbsListView view;

    /**
     * nFirstIndexTop and nFirstIndexButtom are the device ids where the next block above or below
     * starts. nDirect is the direction of the running load, and nDirect2 that of the latest
     * movement, which osScrollStateChanged reads.
     */
    int nFirstIndexTop, nFirstIndexButtom, nDirect, nDirect2;

    /**
     * Decides whether scrolling has come close enough to an end of the loaded rows to fetch more.
     * Direction comes from comparing with the previous first row. Moving up, a load triggers when
     * the first visible row is within the first 20 % of loaded rows; moving down, when the last
     * visible row passes 80 %. With 28 rows and 7 visible, first row 16 gives (16+7)*100/28 = 82.1
     * % and loads, while first row 15 gives 78.6 % and does not.
     */
    public void osScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
    	if(totalItemCount == 0) return;
        
        // The top menu, settings and hide/show lists are built locally, so there is nothing more
        // to fetch.
        switch (pMain.nPageDetail)
        {
            case 5:
            case 14:
            case 15:
            	return;
        }

        this.view = view;

        int nDir = 0;
        if( this.firstVisibleItem > firstVisibleItem)
            nDir = -1;
        else if( this.firstVisibleItem < firstVisibleItem)
            nDir = 1;

        this.firstVisibleItem = firstVisibleItem;

        if(nDir == 0) return;

        double nPercent = (double)(firstVisibleItem)*100/(double)(totalItemCount)*1;
        if(nDir == 1)
            nPercent = (double)(firstVisibleItem+visibleItemCount)*100/(double)(totalItemCount)*1;

        // Recorded before the thresholds are checked, so even a small movement updates the
        // direction that osScrollStateChanged uses.
        nDirect2 = nDir;
        if(nDir == -1 && nPercent > 20.0) return;
        else if(nDir == 1 && nPercent < 80.0) return;
        
        // Page 7 only loads downward.
        if(nDir == -1 && pMain.nPageDetail == 7)
        {
        	return;
        }

        log.print("bIsThreadStop = " + bIsThreadStop + " , bIsContinueThread = " + bIsContinueThread);
        // Only one load runs at a time. bIsContinueThread blocks any new load once everything has
        // been loaded, until ThreadStop sets it again.
        if(bIsThreadStop && bIsContinueThread)
        {
            bIsThreadStop = false;
            nDirect = nDir;
            log.print("OBrowserMenuActivity::StartThread");
            thread = new Thread(null, loadMoreListItems);
                thread.start();
                thread.setName("OBrowserMenuActivity-loadMoreListItems");
        }
    }

    /**
     * When the list settles, picks the row to make active on the device. Scrolling down, it is the
     * last row on screen (first + 7 - 1); scrolling up, it is the second row (first + 1); with
     * fewer than 7 rows, it is row 0. For example, first row 20 while moving down gives position
     * 26. The choice is queued in ld, and a touch-scroll or fling cancels a pending request.
     */
    public void osScrollStateChanged(AbsListView view, int scrollState) {
    	
    	if (!view.isShown()) return;
    	
    	// 여기서는 아무것도 하지 않도록 한다.
    	if (pMain.nPageDetail == 7) {
    		return;
    	}
    	
    	log.print("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ scrollState = " + scrollState + ", this.nDirect2 = " + nDirect2);
    	try
		{
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                if(nDirect2 == 0) return;
                
                int nIndex = 0;
                if(nDirect2 == 1)
                    nIndex = this.firstVisibleItem+nRowCountOfDisplay-1;
                else
                    nIndex = this.firstVisibleItem+1;
                    
                if(view.getAdapter().getCount() < nRowCountOfDisplay)
                	nIndex = 0;
                	
				ClassSNP1BrowserInfo info = (ClassSNP1BrowserInfo) view.getAdapter().getItem(nIndex);

				synchronized (ld) {
					ld.bIsActive = true;
					ld.nNo = info.getId();
					ld.nIndex = nIndex;
				}
				break;

			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				synchronized (ld) { ld.bIsActive = false; }
				break;

			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				synchronized (ld) { ld.bIsActive = false; }
				break;
			}
		}catch(Exception e){ log.e("onScrollStateChanged() error : " + e); }
    }
	

	/**
	 * Runs on thTCPCmd from onItemClick, so the device calls and sleeps here block that worker.
	 * Top-menu and settings rows are dispatched by id, and rows on pages 7 and 15 do nothing on
	 * click. For device lists, views 11 and 30 first send the row and command 49, then the
	 * category picks the handler.
	 */
	private void ListClicked(ClassSNP1BrowserInfo selectedinfo) {
		try
		{
			switch(pMain.nPageDetail)
			{
			case 7:
				break;
				
			case 5:
				menuMain(selectedinfo);
				break;

			case 14:
				MenuSettings(selectedinfo);
				break;

			case 15:
				break;

            default:
				int nIndex = selectedinfo.getId();
				
				// In view 11 a row labelled "nothing found!" is ignored. Any other row is sent
				// with command 49 and a notice is shown. After 3 s a second notice follows unless
				// the device view is now 2. No category handler runs.
				if (pMain.g_statInfo.nCurrView == 11)
				{
    				if( selectedinfo.getStrValue().equals("nothing found!") )
    				{
						return;
					}
					
					pMain.m_msComm.setListActive(nIndex);
					pMain.m_msComm.snpCommandControl((byte)49);
                    pMain.ShowNoti0Page(String.format("Creating Station\nPlease wait..."));
                    Thread.sleep(3000);
    				
                    if(pMain.g_statInfo.nCurrView != 2)
                    {
						pMain.ShowNoti0Page(String.format("Starting %s Radio.\n\nPlease Wait...", selectedinfo.getStrValue()));
					}
					return;
				}
				else if (pMain.g_statInfo.nCurrView == 30)
				{
					pMain.m_msComm.setListActive(nIndex);
					pMain.m_msComm.snpCommandControl((byte)49);
					// View 30 pauses 300 ms after sending the row, before the category handler
					// runs.
					Thread.sleep(300);
				}

				switch (pMain.g_statInfo.nCurrentCategory)
				{
				case 3:
					MenuInternetRadio(selectedinfo);
					break;
				
				case 4:
					MenuMyMusic(selectedinfo);
					break;

				case 14:
					MenuRhapsody(selectedinfo);
					break;
					
				case 18:
					MenuSirus(selectedinfo);
					break;
				case 24:
					MenuPandora(selectedinfo);
					break;
				}
			}
        }catch(Exception e){ log.e("ListClicked() error : " + e); }
	}

    /**
     * bIsTCPCmdThreadStop ends the retry loop in StartThread_SetListService. When bIsShowNo is
     * true, each row name gets its id as a prefix, as in "12. Name". nPage is the page this
     * fragment was built for.
     */
    protected boolean bIsTCPCmdThreadStop = true;
	private boolean bIsShowNo = false;
    int nPage = 0;

	/**
	 * Paging for device lists: 7 rows fit on screen and each request asks for 14. nOffset is the
	 * id of the first row in the current block, and nItemIndex is the device's current item.
	 */
	int nRowCountOfDisplay = 7;
	int nOffset = 0;
	int nGetListCount = nRowCountOfDisplay * 2;
    int nItemIndex = 0;
	
	/**
	 * Builds the service list on a worker thread, because GetServiceConf talks to the device. If
	 * that call fails, the flags keep the defaults of a new SNP_HIDESHOW. Page 15 lists all five
	 * services with their check state, while other pages list only the enabled ones, and page 5
	 * adds a Settings row with id 5, so the menu has at least that row. The result replaces arr on
	 * the UI thread.
	 */
	private void setListTop()
	{
        pMain.setThreadRunnable(new Runnable() {
            public void run() {
            	log.print("OBrowserMenuActivity::setListTop()");
                try {
                    T.SNP_HIDESHOW vsInfo = new T.SNP_HIDESHOW();
                    try {
                        pMain.m_msComm.GetServiceConf(vsInfo);
                    } catch (Exception e) {}
                    final T.SNP_HIDESHOW vinfo = vsInfo;

                    ArrayList<ClassSNP1BrowserInfo> list = new ArrayList<ClassSNP1BrowserInfo>();
                    ClassSNP1BrowserInfo info;
                    int nItemNum = 5;
                    for (int i = 0; i < nItemNum; i++) {
                        info = new ClassSNP1BrowserInfo();
                        // Ids stay 0-4 by service even when hidden services are left out. The done
                        // path of osTouch and the top-menu dispatch both key on them.
                        info.setId(i);

                        switch (i) {
                        case 0:
                            info.setStrValue("Pandora");
                            info.setChecked(vinfo.pandora);
                            info.setType(0);
                            break;
                        case 1:
                            info.setStrValue("Rhapsody");
                            info.setChecked(vinfo.rhapsody);
                            info.setType(1);
                            break;
                        case 2:
                            info.setStrValue("SiriusXM");
                            info.setChecked(vinfo.sirius);
                            info.setType(2);
                            break;
                        case 3:
                            info.setStrValue("vTuner");
                            info.setChecked(vinfo.iradio);
                            info.setType(3);
                            break;
                        case 4:
                            info.setStrValue("My Music");
                            info.setChecked(vinfo.mymusic);
                            info.setType(4);
                            break;
                        }

                        // TOP목록에서 모두 Hide시 오류 처리를 위한 분기
                        if (pMain.nPageDetail == 15)
                            list.add(info);
                        else {
                            if (info.isChecked())
                                list.add(info);
                        }
                    }

                    // TOP목록에서 모두 Hide시 오류 처리를 위한 분기
                    if (pMain.nPageDetail == 5)
                    {
                        info = new ClassSNP1BrowserInfo();
                        info.setId(nItemNum);
                        info.setStrValue("Settings");
                        info.setType(5);
                        list.add(info);
                    }
                        
                    final ArrayList<ClassSNP1BrowserInfo> finList = list;
                    pMain.SetUiRunnable(new Runnable() {
                        public void run() {
                            arr = finList;
                            showData();
                            setDevName(pMain.strSNP1Name);
                        }
                    });
                }catch(Exception e){
                    log.e("setListTop() Error : " + e);
                }}
        });
	
	}
	
	/**
	 * Runs on the calling thread and builds four local rows with ids 0-3, which MenuSettings keys
	 * on. The fourth label reflects settingData.bIsTVDisplayOn. Switching to TYPE_BASIC_MENU first
	 * also loads twenty placeholder rows through getData, and arr is then replaced with the
	 * settings rows.
	 */
	private void setListSettings()
	{
        log.print("OBrowserMenuActivity::setListSettings()");
        try
        {
            setBrowserType(BrowserMenu.TYPE_BASIC_MENU);
            pMain.nPageDetail = 14;

            ArrayList<ClassSNP1BrowserInfo> list = new ArrayList<ClassSNP1BrowserInfo>();
            ClassSNP1BrowserInfo info;

            int nIndex = 0;
            int nItemNum = 4;
            for (int i = 0; i < nItemNum; i++) {
                info = new ClassSNP1BrowserInfo();
                info.setId(nIndex++);

                switch (i) {
                case 0:
                    info.setStrValue("Hide/Show Service");
                    break;
                case 1:
                    info.setStrValue("SNP-1 Network Info");
                    break;
                case 2:
                    info.setStrValue("SNP-1 Version");
                    break;
                case 3:
                    if (!pMain.m_msComm.settingData.bIsTVDisplayOn) {
                        info.setStrValue("Linked with TV OFF");
                    } else {
                        info.setStrValue("Linked with TV ON");
                    }
                    break;
                }

                list.add(info);
            }
            
            final ArrayList<ClassSNP1BrowserInfo> finList = list;
            
            arr = finList;
            showData();
            setDevName(pMain.strSNP1Name);
            setBrowserListTitle("Settings");
            
        } catch (Exception e) {
            log.e("setListSettings() Error : " + e);
        }
        
    }
	
	/**
	 * Fetches the current device list on thTCPCmd, making up to 11 attempts 300 ms apart while any
	 * exception is thrown. Whether it succeeds or gives up, the finally block hides the waiting
	 * indicator, marks the thread stopped and clears any search type. After 11 failures it shows a
	 * notice for 3 s and opens page 5. The indicator is shown with no delay before the thread
	 * starts.
	 */
	private void StartThread_SetListService() {
		// ThreadStop first, so no earlier load or command thread runs alongside this one. It joins
		// them on the calling thread.
		ThreadStop();

		bIsTCPCmdThreadStop = false;
		thTCPCmd = new Thread(new Runnable() {
			public void run() {
				int nFailCnt = 0;
				
				try
				{
					while(!bIsTCPCmdThreadStop)
					{
						try
						{
							setListService();
							break;
						}catch(Exception e) {
			                log.e("StartThread_SetListService() Error : " + e.getMessage());
							nFailCnt++;
		                    if(nFailCnt > 10)
		                    {
		                    	log.print("더이상 조회시도 할 필요없음!!");
		                    	break;
		                    }
		                    else
		                    {
		                    	try
		                    	{
		                    		Thread.sleep(300);
		                    	}catch(Exception e1){}
		                    }
						}
					}
				}
				finally
				{
                    HideWaiting();
                    bIsTCPCmdThreadStop = true;

	                if(pMain.nSearchType != 0) {
                        pMain.nSearchType = 0;
                        pMain.nNotiCloseCnt = 1;
	                }

                    if(nFailCnt > 10)
                    {
                        pMain.ShowNoti0Page(String.format("Search Failed!\n\nPlease try again..."));
                        try {Thread.sleep(3000);}catch(Exception e){}
                        pMain.ShowMenuBrowserPage(5);
                    }
				}
		}});
		thTCPCmd.setName("OBrowserMenuActivity-StartThread_SetListService");
		ShowWaiting(0);
		thTCPCmd.start();
	}
	
    Thread thTCPCmd;
    
    /**
     * Works out which block of rows to request around the device's current item and fetches it
     * with GetListInfo. It builds row entries, then on the UI thread shows them, scrolls to and
     * highlights the current item, and sets the title and device name. Exceptions are logged and
     * rethrown for the retry loop.
     */
    private void setListService()throws Exception
    {
        log.print("OBrowserMenuActivity::setListService()");
        try
        {
            // Block start: 0 near the top; total - 14 (at least 0) within the last 7 items;
            // otherwise the current item minus 7. With 100 items, current item 50 gives ids 43-56
            // and current item 97 gives ids 86-99.
            nItemIndex = pMain.g_statInfo.dwCurrentItem;
            if (nItemIndex < nRowCountOfDisplay)
            {
	            nOffset = 0;
            }
			else if( nItemIndex >= pMain.g_statInfo.dwTotalItem - nRowCountOfDisplay )
            {
	            nOffset =  pMain.g_statInfo.dwTotalItem - nGetListCount;
	            if(nOffset < 0)
	            	nOffset = 0;
            }
            else
			{
	            nOffset = nItemIndex - (nGetListCount/2);
			}

			//station list edit menu
            if(pMain.nPageDetail == 7)
            	nOffset = 2;
            log.print(String.format("nOffset = %d, nGetListCount = %d",nOffset, nGetListCount));

            // count is capped by the total and by what remains after nOffset: a 10-item list gives
            // 10, and 100 items from id 86 give 14.
            int count = nGetListCount;
            if(pMain.g_statInfo.dwTotalItem < nGetListCount)
                count = pMain.g_statInfo.dwTotalItem;

            if(nOffset + count > pMain.g_statInfo.dwTotalItem)
            {
                count = pMain.g_statInfo.dwTotalItem - nOffset;
            }
            
            
            //station list edit menu
            if(pMain.nPageDetail == 7) {
            	if (pMain.g_statInfo.dwTotalItem - 2 < nGetListCount) // 두개의 Index를 제거한다.
            	count = pMain.g_statInfo.dwTotalItem - 2;
            }
            
            log.print(String.format("GetListInfo(%d, %d, &itemList)",nOffset, count));
            final T.SNP_ITEM_LIST itemList = new T.SNP_ITEM_LIST();
            // View 11 uses a different list command byte from all other views. loadMoreListItems
            // repeats the same choice.
            if (pMain.g_statInfo.nCurrView == 11)
            {
                itemList.cmd = (byte) -60;
            } else {
            	itemList.cmd = (byte) 92;
            }
            pMain.m_msComm.GetListInfo(nOffset, count, itemList);
            
            ArrayList<ClassSNP1BrowserInfo> list = new ArrayList<ClassSNP1BrowserInfo>();
            ClassSNP1BrowserInfo info;

            // An empty reply becomes a single "-Empty-" row with id 0, so the list always has a
            // row.
            if(itemList.rows.size() == 0)
            {
                info = new ClassSNP1BrowserInfo();
                info.setId(0);
                info.setStrValue("-Empty-");
                list.add(info);
            }
            else
            {
                for(int i = 0; i < itemList.rows.size(); i++)
                {

                    info = new ClassSNP1BrowserInfo();

                    //station list edit menu
                    if(pMain.nPageDetail == 7 || pMain.nPageDetail == 6)
        			{
	        			// Pages 6 and 7 skip rows whose name starts with "Edit Station List". Ids
	        			// still follow the reply position, so the next row keeps id nOffset + i.
	        			if(itemList.rows.get(i).strItemName.startsWith("Edit Station List"))
	        				continue;
        			}
        			
        			info.setId(nOffset+i);
        			if(!bIsShowNo)
        			{
        				info.setStrValue(itemList.rows.get(i).strItemName);
        			}
        			else
        			{
            			info.setStrValue(String.format("%d. %s", info.getId(), itemList.rows.get(i).strItemName));
        			}
        			info.btType = itemList.rows.get(i).btType;
        			
        			list.add(info);
    			}
            }

            final ArrayList<ClassSNP1BrowserInfo> finList = list;
            arr = finList;

            pMain.SetUiRunnable(new Runnable() {

                @Override
                public void run() {
                    showData();

                    // nStartNo is the id to put at the top: 0 when the current item is in the
                    // first 7, the current item minus 3 when it comes before the last page of the
                    // loaded block, otherwise that last page's first id. With current item 3, the
                    // start is 0 and position 3 is highlighted. With block 86-99 and current item
                    // 97, the last page starts at 93, so row 93 goes to the top and offset 4 is
                    // highlighted. If no loaded row has that id, no scroll happens.
                    if(pMain.nPageDetail != 7)
                    {
                        int nLastItemIndex = nOffset + itemList.rows.size() - 1;
                        int nStartIndexOfLastPage = nLastItemIndex - nRowCountOfDisplay + 1;
                        log.print(String.format("nLastItemIndex = %d, nStartIndexOfLastPage = %d", nLastItemIndex, nStartIndexOfLastPage));
                        
                        int nStartNo = nStartIndexOfLastPage;
                        if(nItemIndex < nRowCountOfDisplay)
                        {
                            nStartNo = 0;
                        }
                        else if(nItemIndex < nStartIndexOfLastPage)
                        {
                            nStartNo = nItemIndex-(nRowCountOfDisplay/2);
                        }
    
                        if(nStartNo < 0)
                        	nStartNo = 0;
                        int nFocusedIndex = nItemIndex-nStartNo;
                        log.print(String.format("*--- nItemIndex = %d, nStartNo = %d, nFocusedIndex = %d"
                        		, nItemIndex, nStartNo, nFocusedIndex));

                        for (int i = 0; i < finList.size(); i++) {
                        	if (finList.get(i).getId() == nStartNo) {
                        		setFirstViewItem(i);
                        		setHighLightPos(i+nFocusedIndex);
                        		break;
                        	}
                        }

	                    // Some level names from the device are renamed for display depending on
	                    // the page. The final title is also stored in pMain.strBrowserListTitle,
	                    // which the "Add Album to Library" and "Add to Playlist" actions reuse.
	                    if(pMain.nPageDetail == 10 && itemList.strLevelName.equals("SiriusXM"))
	                    {
	                    	itemList.strLevelName = "SiriusXM Menu";
                        }

                        log.print(String.format("*--- pMain.nPageDetail = %d", pMain.nPageDetail));
                        if(pMain.nPageDetail == 11)
                        {
                        	log.print(String.format("@@@@@@@@itemList.strLevelName :[%s]", itemList.strLevelName));
                        	if(itemList.strLevelName.equals("My Favorites"))
                        	{
                        		itemList.strLevelName = "Favorites";
                        	}
                        	else if(itemList.strLevelName.equals("Search Stations"))
                        	{
                        		itemList.strLevelName = "Searched Stations";
                        	}
                        	else if(itemList.strLevelName.equals("Most Popular Stations"))
                        	{
                        		itemList.strLevelName = "Most Popular";
                        	}
                        }
                        
	                    if(pMain.nPageDetail == 13 && itemList.strLevelName.equals("My Music"))
	                    {
    	                    itemList.strLevelName = "My Music Menu";
                        }
                        if(pMain.nPageDetail == 8 && itemList.strLevelName.equals("Rhapsody"))
                        {
                        	itemList.strLevelName = "Rhapsody Menu";
                        }
                        
                        setBrowserListTitle(itemList.strLevelName);
                        pMain.strBrowserListTitle = itemList.strLevelName;
                    }
                    else
                    {
                        setBrowserListTitle("Select Stations to Delete");
                    }

                    // Device-name line: just the service name when nothing plays, and the service
                    // plus the playing title when the browsed category is the one playing.
                    // Otherwise the service index is reset from the browsed category before its
                    // name is shown.
                    if(!pMain.IsPlayingNow())
                    {
					    setDevName(String.format("%s", pMain.strServiceName));
					}
					else if (pMain.g_statInfo.nCurrentCategory == pMain.g_statInfo.nPlayCategory)
					{
					    setDevName(String.format("%s \u2022 %s", pMain.strServiceName, pMain.g_playInfo.strTitle));
					}
					else
					{
						pMain.resetServiceIndexFromCategory(pMain.g_statInfo.nCurrentCategory);
					    setDevName(String.format("%s", pMain.strServiceName));
					}
                }
            });
        }
        catch(Exception e)
        {
            log.e("OBrowserMenuActivity::setListService() Error : " + e.getMessage());
            throw e;
        }
    }

	/**
	 * Cleared while addListUI runs. A load that starts before it is set again sleeps one second
	 * and ends without fetching, because the for loop makes only one pass.
	 */
	boolean bIsAddUI = true;
	/**
	 * Runs on thread, started by osScroll. Upward, it requests up to 14 rows ending just before
	 * the first loaded id; downward, up to 14 rows starting just after the last loaded id. It then
	 * posts addListUI and sleeps 300 ms. Exceptions are logged, and bIsThreadStop is set back to
	 * true at the end in every case.
	 */
	private Runnable loadMoreListItems = new Runnable() {
		@Override
		public void run() {
            int count = nGetListCount;
			for (int i = 0; i < 1 ; i++) 
			{
	            try {
	                log.print(String.format("loadMoreListItems() nFirstIndexTop = %d, nListCnt = %d",nFirstIndexTop, count));
	
                    if(!bIsAddUI)
                    {
                        Thread.sleep(1000);
                        continue;
                    }
                    
                    // ThreadStop sets bIsThreadStop, so a stop requested before or after the fetch
                    // skips posting the result.
                    if(bIsThreadStop && bIsAddUI)
                        break;
                    
                    if(nDirect == -1)
                    {
                    	ClassSNP1BrowserInfo firstInfo = (ClassSNP1BrowserInfo) view.getAdapter().getItem(0);

                        nFirstIndexTop = firstInfo.getId();
                        itemListTop = new T.SNP_ITEM_LIST();
	                    // Upward example: first loaded id 20 requests ids 6-19, and first id 5
	                    // clamps the start to 0 and the count to 5. First id 0 means nothing is
	                    // above, so no request is made and itemListTop stays empty.
	                    if(nFirstIndexTop > 0)
	                    {
		                    nFirstIndexTop = nFirstIndexTop-nGetListCount;
		                    count = nGetListCount;
		                    if(nFirstIndexTop < 0)
		                    {
		                    	nFirstIndexTop = 0;
		                        if(firstInfo.getId() < nGetListCount)
		                        	count = firstInfo.getId();
		                    }
		
		                    log.print(String.format("nFirstIndexTop = %d, nListCnt = %d",nFirstIndexTop, count));

	                        if(pMain.g_statInfo.nCurrView == 11)
	                        {
	                        	itemListTop.cmd = (byte) -60;
	                        }
	                        else
	                        {
	                            itemListTop.cmd = (byte) 92;
	                        }
		
		                    pMain.m_msComm.GetListInfo(nFirstIndexTop, count, itemListTop);
		
		                    int nItemNum = itemListTop.rows.size();
		                    log.print(String.format("nItemNum = %d", nItemNum));
	                    } else {
		                    count = 0;
	                    }
                    }
	
	                if(nDirect == 1)
	                {
	                    int nLastIndex = view.getAdapter().getCount()-1;

                        ClassSNP1BrowserInfo finalInfo = (ClassSNP1BrowserInfo) view.getAdapter().getItem(nLastIndex);
                        nFirstIndexButtom = finalInfo.getId()+1;
	                    count = nGetListCount;
	                    // Downward example: with 100 items, last loaded id 50 requests 14 rows
	                    // from 51. Near the end the count becomes total - 1 - last id, so last id
	                    // 90 requests 9 rows, ids 91-99.
	                    if(pMain.g_statInfo.dwTotalItem-1-nFirstIndexButtom < nGetListCount)
	                    {
	                        count = pMain.g_statInfo.dwTotalItem-1-finalInfo.getId();
	                    }
	
	                    log.print(String.format("nFirstIndex = %d, nListCnt = %d",nFirstIndexButtom, count));
	                    itemListButtom = new T.SNP_ITEM_LIST();
                        if(pMain.g_statInfo.nCurrView == 11)
                        {
                            itemListButtom.cmd = (byte) -60;
                        }
                        else
                        {
                        	itemListButtom.cmd = (byte) 92;
                        }
	                    
	                    pMain.m_msComm.GetListInfo(nFirstIndexButtom, count, itemListButtom);
	
	                    int nItemNum = itemListButtom.rows.size();
	                    log.print(String.format("nItemNum = %d", nItemNum));
	                }
	
	                if(bIsThreadStop && bIsAddUI)
	                    break;
                
                    pMain.SetUiRunnable(addListUI);
                    Thread.sleep(300);
	            }
	            catch (Exception e) {
	        	    log.e("loadMoreListItems() error : " + e.getMessage());
	            }		            
			}
            bIsThreadStop = true;
            log.print("Tread stop!");
		}
	};
	
	/**
	 * Runs on the UI thread. Turns the fetched block into row entries, with ids counted from the
	 * block start, and hands them to updateListItem, which adds them above or below the existing
	 * rows.
	 */
	private Runnable addListUI = new Runnable()
	{
        public void run() {
        	log.print("addListUI() nDirect = " + nDirect);
            bIsAddUI = false;
            int nTotal = 0;
            ArrayList<ClassSNP1BrowserInfo> list = new ArrayList<ClassSNP1BrowserInfo>();
            ClassSNP1BrowserInfo info;

            if(nDirect == -1)
            {
            	for(int i = 0; i < itemListTop.rows.size(); i++)
            	{
            		info = new ClassSNP1BrowserInfo();
            		
            		info.setId(nFirstIndexTop+i);
            		if(!bIsShowNo)
            		{
            			info.setStrValue(itemListTop.rows.get(i).strItemName);
            		}
        			else
        			{
            			info.setStrValue(String.format("%d. %s", info.getId(), itemListTop.rows.get(i).strItemName));
        			}
            		info.btType = itemListTop.rows.get(i).btType;
            		
            		list.add(info);
            	}
                updateListItem(list, false/*isNext*/);
                nTotal = pMain.g_statInfo.dwTotalItem;
            }
            
            if(nDirect == 1)
            {
            	for(int i = 0; i < itemListButtom.rows.size(); i++)
	            {
	                info = new ClassSNP1BrowserInfo();
	                
	                //station list edit menu
	                if(pMain.nPageDetail == 7 || pMain.nPageDetail == 6)
	    			{
	        			if(itemListButtom.rows.get(i).strItemName.startsWith("Edit Station List"))
	        				continue;
	    			}
	                
	                info.setId(nFirstIndexButtom+i);
	    			if(!bIsShowNo)
	    			{
	                    info.setStrValue(itemListButtom.rows.get(i).strItemName);
	    			}
	    			else
	    			{
	        			info.setStrValue(String.format("%d. %s", info.getId(), itemListButtom.rows.get(i).strItemName));
	    			}
	    			info.btType = itemListButtom.rows.get(i).btType;
	    			
	                list.add(info);
            	}
                
                updateListItem(list, true/*isNext*/);
                nTotal = pMain.g_statInfo.dwTotalItem;
            }
            
            // The relay thread has not added the rows yet, so they are counted separately. For
            // example, 86 shown plus 14 fetched reach a total of 100.
            int count = view.getAdapter().getCount() + list.size();
        	log.print(String.format("nTotal : %d, nListViewItemCnt : %d", nTotal, count));
            // When the adapter, with the rows just queued, holds as many rows as the device
            // reports, bIsContinueThread is cleared so further scrolling starts no loads.
            // ThreadStop sets it back to true.
            if(nTotal <= count)
            {
                bIsThreadStop = true;
                bIsContinueThread = false;
            }
            bIsAddUI = true;
        }
	};
	
	/**
	 * Maps top-menu row ids to pMain.nServiceIndex and calls goIn. The row order differs from the
	 * index order: row 1 maps to index 4 and row 4 to index 1. Id 5 is the Settings row and opens
	 * page 14.
	 */
	private void menuMain(ClassSNP1BrowserInfo info)
	{
        log.print("OBrowserMenuActivity::menuMain");
		switch(info.getId())
		{
		case 0://Pandora
			pMain.nServiceIndex = 0;
			pMain.goIn();
			break;
		case 1://Rhapsody
			pMain.nServiceIndex = 4;
			pMain.goIn();
			break;
		case 2://SiriusXM
			pMain.nServiceIndex = 5;
			pMain.goIn();
			break;
		case 3://Internet Radio
			pMain.nServiceIndex = 2;
			pMain.goIn();
			break;
		case 4://My Music
			pMain.nServiceIndex = 1;
			pMain.goIn();
			break;
         case 5: //Settings
             pMain.ShowMenuBrowserPage(14);
             break;
		}
	}
	
	/**
	 * Sends the row as active and then command 49, on a worker thread from setThreadRunnable.
	 */
	private void MenuMyMusic(final ClassSNP1BrowserInfo info)
	{
		pMain.setThreadRunnable(new Runnable() {
			public void run() {
		        log.print("MenuMyMusic()");
				try
				{
					int nIndex = info.getId();
    					
    				pMain.m_msComm.setListActive(nIndex);
    				pMain.m_msComm.snpCommandControl((byte)49);
				}catch(Exception e){log.e("MenuMyMusic() error :" + e.getMessage());}
			}
		});
	}
	
	/**
	 * Three labels mark the row and open keyboard page 8, keyboard page 9 or confirm page 4
	 * without sending command 49. Any other row sends command 49, with a connecting notice first
	 * when btType is 3.
	 */
	private void MenuInternetRadio(final ClassSNP1BrowserInfo info)
	{
		pMain.setThreadRunnable(new Runnable() {
			public void run() {
                log.print("OBrowserMenuActivity::MenuInternetRadio()");
                try {
                    int nIndex = info.getId();
                    
                    if (info.getStrValue().equals("Search Stations")) {
                        pMain.m_msComm.setListActive(nIndex);
                        pMain.ShowKeyboardPage(8);                        
                        return;
                    } else if (info.getStrValue().equals("Search Podcasts")) {
                    	pMain.m_msComm.setListActive(nIndex);
                        pMain.ShowKeyboardPage(9);                        
                        return;
                    } else if (info.getStrValue().equals("Reset Favorites")) {
                        pMain.m_msComm.setListActive(nIndex);
                        pMain.ShowConfirmPage(4);
                        return;
                    }
                    
                    if(info.btType == 3)
                    {
                        pMain.ShowNoti0Page(String.format("Connecting to \n%s\nPlease Wait...", info.getStrValue()));
                    }

                    pMain.m_msComm.setListActive(nIndex);
                	
                    pMain.m_msComm.snpCommandControl((byte)49);
                }catch(Exception e){log.e("MenuInternetRadio() error :" + e.getMessage());}
            }
        });
	}
	
	/**
	 * Sends the row and command 49, showing a starting notice first when btType is 3.
	 */
	private void MenuSirus(final ClassSNP1BrowserInfo info)
	{
		pMain.setThreadRunnable(new Runnable() {
			public void run() {
		        log.print("OBrowserMenuActivity::MenuSirus()");
				try
				{
					int nIndex = info.getId();
					
                    if(info.btType == 3)
                    {
                        pMain.ShowNoti0Page(String.format("Starting %s,\nPlease Wait...", info.getStrValue()));
                    }
					
                    pMain.m_msComm.setListActive(nIndex);

					pMain.m_msComm.snpCommandControl((byte)49);
				}catch(Exception e){log.e("MenuSirus() error :" + e.getMessage());}
			}
		});
	}
	
	/**
	 * Labels are checked in order, and the first match acts and returns. At depth 2, labels
	 * starting with "Search" mark the row and open keyboard pages 2-5 for ids 0-3; other ids only
	 * mark it. "Create New Playlist" opens keyboard page 6 without marking the row. Any unmatched
	 * row sends command 49, with a notice for btType 2 whose wording depends on
	 * g_statInfo.bIsRaphsodyChannelsPlayed.
	 */
	private void MenuRhapsody(final ClassSNP1BrowserInfo info)
	{
		pMain.setThreadRunnable(new Runnable() {
			public void run() {
		        log.print("OBrowserMenuActivity::MenuRhapsody()");
				try
				{
					int nIndex = info.getId();
					
					if(pMain.g_statInfo.nDepth == 2 && info.getStrValue().startsWith("Search"))
					{
                        pMain.m_msComm.setListActive(nIndex);
						switch(info.getId())
						{
						case 0:
							pMain.ShowKeyboardPage(2);
							break;
						case 1:
							pMain.ShowKeyboardPage(3);
							break;
						case 2:
							pMain.ShowKeyboardPage(4);
							break;
						case 3:
							pMain.ShowKeyboardPage(5);
							break;
						}
						return;
					}

                    if (info.getStrValue().equals("Add Album to Library")) {

                        pMain.m_msComm.setListActive(nIndex);
                        pMain.m_msComm.snpCommandControl((byte)49);
                        String strInfo = String.format("%s\nhas been added to\nMy Library.", pMain.strBrowserListTitle);
                        pMain.ShowNoti1Page(strInfo);
                        return;
                    }

                    if (info.getStrValue().equals("Add to Playlist")) {

                    	pMain.strAlbumNameToAddtoPlaylist = pMain.strBrowserListTitle;

                    	pMain.m_msComm.setListActive(nIndex);
                        pMain.m_msComm.snpCommandControl((byte)49);
                        return;
                    }

                    if (info.getStrValue().equals("Create New Playlist")) {
                    	pMain.ShowKeyboardPage(6);
                        return;
                    }

                    if (info.getStrValue().equals("Rating")) {
                        
                    	pMain.m_msComm.setListActive(nIndex);
                        pMain.m_msComm.snpCommandControl((byte)49);
                    	String strInfo = String.format("Album Rating : 0 (Nothing)");
                        pMain.ShowNoti1Page(strInfo);
                        return;
                    }

                    if (info.getStrValue().equals("Rename Playlist")) {
                        
                    	pMain.m_msComm.setListActive(nIndex);
                    	pMain.ShowKeyboardPage(7);
                        return;
                    }

                    if (info.getStrValue().equals("Yes - Remove Playlist")) {
                        
                    	pMain.m_msComm.setListActive(nIndex);
                        pMain.m_msComm.snpCommandControl((byte)49);
                        String strInfo = String.format("Playlist has been removed.");
                        pMain.ShowNoti1Page(strInfo);
                        return;
                    }

                    //아티스트 채널인경우 정보 추가
					if(info.btType == 2)
					{
					    if(!pMain.g_statInfo.bIsRaphsodyChannelsPlayed)
					    {
    						pMain.ShowNoti0Page(String.format("Requesting\n%s\nPlease Wait...", info.getStrValue()));
                        }
    					else
    					{
                            pMain.ShowNoti0Page(String.format("Connecting to \n%s\nPlease Wait...", info.getStrValue()));                            
    					}
					}
                    
                    pMain.m_msComm.setListActive(nIndex);
					
					pMain.m_msComm.snpCommandControl((byte)49);
				}catch(Exception e){log.e("MenuRhapsody() error :" + e.getMessage());}
			}
		});
	}
	
	/**
	 * A row labelled "search operation failed!" is ignored. Row id 0 marks the row and opens
	 * keyboard page 1. Any other row shows a starting notice and sends command 49. On an exception
	 * the notice is hidden.
	 */
	private void MenuPandora(final ClassSNP1BrowserInfo info)
	{
		pMain.setThreadRunnable(new Runnable() {
			public void run() {
		        log.print("OBrowserMenuActivity::MenuPandora()");
				try
				{
					if (info.getStrValue().equals("search operation failed!") ) {
						return;
					}
					
    				int nIndex = info.getId();
    				int nLastIndex = view.getAdapter().getCount()-1;
    				ClassSNP1BrowserInfo lastInfo = (ClassSNP1BrowserInfo) view.getAdapter().getItem(nLastIndex);
    				if(info.getId() == 0) {
	    				pMain.m_msComm.setListActive(nIndex);
	    				pMain.ShowKeyboardPage(1);
	    				return;
					} else {
						pMain.ShowNoti0Page(String.format("Starting %s\n\nPlease Wait...", info.getStrValue()));
                        pMain.m_msComm.setListActive(nIndex);

						pMain.m_msComm.snpCommandControl((byte)49);
					}
				}catch(Exception e){
					log.e("MenuPandora() error :" + e.getMessage());
					pMain.HideNoti();
				}
			}
		});
	}
	
	/**
	 * Runs on the worker thread from onItemClick, keyed on the settings row ids 0-3. Network and
	 * version details are read from the device and shown in a notice, and nPageDetail becomes 16
	 * or 17. A failure shows an alert with nNotiCloseCnt 3.
	 */
	private void MenuSettings(final ClassSNP1BrowserInfo info)
	{
        log.print("OBrowserMenuActivity::MenuSettings()");
        try
        {
            switch(info.getId())
            {
            case 0://Hide/Show Service
                pMain.ShowMenuBrowserPage(15);
                break;
            case 1://SNP-1 Network Info
                try {
                    T.SNP_NETWORK_INFO ni = new T.SNP_NETWORK_INFO();
                    
                    pMain.m_msComm.GetNetworkInfo(ni);
                    String msg = "";
                    
                    if(ni.btDHCP == 1) 
                        msg = String.format("IP Address: <DHCP>\n%s\n\n", ni.strIP);
                    else
                        msg = String.format("IP Address:\n%s\n\n", ni.strIP);
                    
                    msg += String.format("Subnet Mask:\n%s\n\n", ni.strSubnet);
                    msg += String.format("Default Gateway:\n%s\n\n", ni.strGW);
                    msg += String.format("DNS Server:\n%s\n\n", ni.strDNS);
                    
                    pMain.ShowNoti1Page(msg, "Network Information", false);
                    pMain.nPageDetail = 16;
                } catch(Exception e) {
                    pMain.ShowNoti1Page("Get Network Info. Error\n\n Please try again...", "Alert", true);
                    pMain.nNotiCloseCnt = 3;
                }
                break;
            case 2://SNP-1 Version
                try {
                    T.SNP_VERSION_INFO vi = new T.SNP_VERSION_INFO();
                    
                    pMain.m_msComm.GetVersionInfo(vi);

                    String msg = "";
                    msg = String.format("SNP-1 Version:\n%s\n\n", vi.strSNP1Ver);
                    msg += String.format("SNP-1 Firmware Revision:\n%s", vi.strSNP1FWVer);
                    
                    pMain.ShowNoti1Page(msg, "SNP-1 Information", false);
                    pMain.nPageDetail = 17;
                } catch(Exception e) {
                    pMain.ShowNoti1Page("Get Version Info. Error\n\n Please try again...", "Alert", true);
                    pMain.nNotiCloseCnt = 3;
                }

                break;
            case 3://Linked with TV ON/OFF
                try
                {
                    String msg;
                    // TV link toggle: with a 4 s timeout, command 20 gets 0 to link and 1 to
                    // unlink. The flag is then flipped and saved, and the settings list is rebuilt
                    // on the UI thread so its label follows.
                    pMain.m_msComm.nTimeout = 4000;
                    if(!pMain.m_msComm.settingData.bIsTVDisplayOn)
                    {
                        pMain.m_msComm.snpCommandControl((byte)20, (byte)0);
    					pMain.m_msComm.settingData.bIsTVDisplayOn = true;
    					msg = "Linked with TV screen ON";
                    }
                    else
                    {
                        pMain.m_msComm.snpCommandControl((byte)20, (byte)1);
    					pMain.m_msComm.settingData.bIsTVDisplayOn = false;
    					msg = "Linked with TV screen OFF";
                    }
                    pMain.m_msComm.saveSettingData();

                    pMain.ShowNoti0Page(msg);
                    pMain.nNotiCloseCnt2 = 3;
                    
                    pMain.SetUiRunnable(new Runnable()
                    {
                        public void run() {
                            setListSettings();
                        }
                    });
                    
                } catch (SocketTimeoutException e) {
                    pMain.SetUiRunnable(new Runnable()
                    {
                        public void run() {
                            pMain.SetTVOnOff();
                            pMain.m_msComm.saveSettingData();
                            setListSettings();
                        }
                    });
                } catch (Exception e) {
                    pMain.ShowNoti1Page("Set Display On/Off Error\n\n Please try again...", "Alert", true);
                    pMain.nNotiCloseCnt = 3;
                }                
                
                break;
            }
        } catch (Exception e) {
            log.e("MenuSettings() error :" + e.getMessage());
        }
        
    }        
    

	public void setTitle(int strOutID)
	{
	}

    /**
     * Clears pMain.imgData whenever nothing is playing.
     */
    public void setArtwork(byte []_imgData)
    {
    	log.print("OBrowserMenuActivity::setArtwork()");
        if(!pMain.IsPlayingNow())
        	pMain.imgData = null;
        
    	if(_imgData == null)
    	{
    		byte nPlayCategory = pMain.g_statInfo.nPlayCategory;
    		switch(nPlayCategory)
    		{
    		case 3:
    			break;
    		case 4:
    			break;
    		default:
    			switch(pMain.nServiceIndex)
    			{
                default:
                    break;
    			}
    		}
    	}
    }

	/**
	 * Runs pMain.goBack on thTCPCmd, with the waiting indicator requested after the default 500
	 * ms. The finally block hides it whether or not goBack throws. The callers in osTouch run
	 * ThreadStop before this.
	 */
	private void goBack() {
        log.print("########### OBrowserMenuActivity::goBack() ##########");

        thTCPCmd = new Thread(new Runnable() {
            public void run() {
                try {
                    pMain.goBack();
                }catch(Exception e){
                    log.e("goBack() Error : " + e.getMessage());
                }
                finally {
                    HideWaiting();
                }
            }
        });
        thTCPCmd.setName("OBrowserMenuActivity-goBack");
        ShowWaiting();
        thTCPCmd.start();
    }


	boolean bisRefreshTitleTimerStarted = false;
	/**
	 * Row remembered at touch-down on page 11 for the add-to-favorites action.
	 */
	ClassSNP1BrowserInfo selectedinfo = null;
	boolean bIsClickedNowPlay = false;

	/**
	 * Kills timer 21. For rows of btType 3 it then stops running threads, beeps, shows waiting,
	 * and on thTCPCmd posts an adapter refresh and adds the remembered row to favorites.
	 */
	public void onTimer_AddFavorite() {
		log.print("####################   onTimer_AddFavorite()");
		timer.killTimer(21, true);

        // only items of type 3 can be added to the favorites
        if (selectedinfo.btType != 3) {
            return;
        }
        
        ThreadStop();

        thTCPCmd = new Thread(new Runnable() {
            public void run() {
                try {
                	nofifyAdaper();
                	AddToFavorities();
                }catch(Exception e){
                    log.e("onTouch() Error : " + e.getMessage());
                }
                finally {
                    HideWaiting();
                }
            }
        });
        thTCPCmd.setName("ONowPlayingActivity-AddToMyLibrary");
        pMain.playBeep();
        ShowWaiting();
        thTCPCmd.start();
	}
	
	/**
	 * Set once the favorite action's 3 s notice has ended. The row release path in onTouch then
	 * returns before killing timer 21.
	 */
	boolean bIsEndAddFavorite = false;
    /**
     * Marks the row active and sends command 100 with a 5 s timeout, then shows a confirmation. On
     * any exception, the message is shown as an alert, and String.valueOf turns a null message
     * into the text "null". In every case the notice stays 3 s, is hidden, the device depth is set
     * to 0 and bIsEndAddFavorite becomes true.
     */
    private void AddToFavorities() {
        try {
			bIsEndAddFavorite = false;
			pMain.m_msComm.setListActive(selectedinfo.getId());
    		
    		String strInfo = String.format("%s\nhas been added\nto your\nFavorites List.", selectedinfo.getStrValue());
    		
			pMain.m_msComm.nTimeout = 5000;
			pMain.m_msComm.snpCommandControl((byte)100);
			pMain.ShowNoti1Page(strInfo);
        } catch(SocketTimeoutException e) {
            log.e("AddToFavorities() timeout error :" + e.getMessage());
            String strInfo = String.valueOf(e.getMessage());
            pMain.ShowNoti1Page(strInfo, "Alert", true);
        } catch (Exception e) {
            log.e("AddToFavorities() error :" + e.getMessage());
            String strInfo = String.valueOf(e.getMessage());
            pMain.ShowNoti1Page(strInfo, "Alert", true);
        } finally {
            try {Thread.sleep(3000);}catch(InterruptedException e){};
            pMain.HideNoti();
            pMain.g_statInfo.nDepth = 0;
            bIsEndAddFavorite = true;
		}
	}	

	/**
	 * Blocks fetched by loadMoreListItems on its worker thread and read by addListUI on the UI
	 * thread. Each load replaces the one for its direction.
	 */
	T.SNP_ITEM_LIST itemListTop = null;
	T.SNP_ITEM_LIST itemListButtom = null;
	
	/**
	 * Stops the load and command threads, joining them on the calling thread, then beeps, shows
	 * waiting and runs ListClicked on a new thTCPCmd. ListClicked catches its own exceptions, so
	 * m_nTouchProcess is reset after it, and finally always hides the indicator.
	 */
	public void onItemClick(final ClassSNP1BrowserInfo info) {
        log.print(String.format("========= onItemClick() : %d =========", pMain.nPageDetail));

        ThreadStop();

        thTCPCmd = new Thread(new Runnable() {
            final ClassSNP1BrowserInfo info2 = info;
            public void run() {
                try {
		        	m_nTouchProcess = true;
                	ListClicked(info2);
		        	m_nTouchProcess = false;
                }catch(Exception e){
                    log.e("onTouch() Error : " + e.getMessage());
                }
                finally {
                    HideWaiting();
                }
            }
        });
        thTCPCmd.setName("ONowPlayingActivity-onTouch");
        
        pMain.playBeep();
        ShowWaiting();
        thTCPCmd.start();
		
	}
	
	/**
	 * True while ListClicked runs. osResume also clears it.
	 */
	public boolean m_nTouchProcess = false;
	
	/**
	 * Twenty placeholder rows with ids 0-19, labelled "Line Item #n", used for TYPE_BASIC_MENU.
	 */
	public ArrayList<ClassSNP1BrowserInfo> getArrSNP1Basic() {
		ArrayList<ClassSNP1BrowserInfo> list = new ArrayList<ClassSNP1BrowserInfo>();
		ClassSNP1BrowserInfo info;

		for (int i = 0; i < 20; i++) {
			info = new ClassSNP1BrowserInfo();
			info.setId(i);
			info.setStrValue("Line Item #" + i);
			list.add(info);
		   
		}

		return list;
	}
	
	/**
	 * Five fixed service rows with ids and types 0-4 and preset check states, where rows 0 and 4
	 * are checked. Unlike setListTop, nothing is read from the device.
	 */
	public ArrayList<ClassSNP1BrowserInfo> getArrSNP1Top() {
		ArrayList<ClassSNP1BrowserInfo> list = new ArrayList<ClassSNP1BrowserInfo>();
		ClassSNP1BrowserInfo info;

		for (int i = 0; i < 5; i++) {
			info = new ClassSNP1BrowserInfo();
			info.setId(i);
			
			switch(i)
			{
			case 0: 				
				info.setStrValue("Pandora");
				info.setChecked(true);
				info.setType(0);
				break;
				
			case 1: 
				info.setStrValue("Rhapsody");
				info.setChecked(false);
				info.setType(1);
				break;
				
			case 2: 
				info.setStrValue("SiriusXM Radio");
				info.setChecked(false);
				info.setType(2);
				break;
				
			case 3: 
				info.setStrValue("Internet Radio");
				info.setChecked(false);
				info.setType(3);
				break;

			case 4: 
				info.setStrValue("My Music");
				info.setChecked(true);
				info.setType(4);
				break;
			}

			list.add(info);
		}

		return list;
	}
}
