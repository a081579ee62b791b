/*
 * A popup fragment that lists the RSS topics of the current feed type (news or sports) as
 * checkable rows and writes the user's picks back to the launcher's user topic manager. init
 * builds m_arr from the launcher's topic info, counts the topics already stored for the user in
 * m_nSelectedTopicCount, and hands m_arr to the adapter, which reports each toggle through
 * osClick(v, position, info). The up and down buttons, finger scrolling and a delayed handler all
 * keep itemPos on the first fully visible row. While the fragment is resumed, a one-second timer
 * counts idle seconds, and each touch resets the count; after 20 ticks it leaves for the topic
 * list, but only if at least one topic is selected. The topics and exit buttons save the selection
 * through SaveUserTopicList before leaving.
 */
package com.bratevo.tcandroid.module.rss;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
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
import android.widget.ListView;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.rss.adapter.AdapterTopicChoose;
import com.bratevo.tcandroid.module.rss.data.ClassTopicInfo;
import com.bratevo.tcandroid.module.rss.data.IRSSData;
import com.bratevo.tcandroid.notification.NotificationType1;
import com.bratevo.tcandroid.viewtype.ActionType;
import com.bratevo.tcandroid.viewtype.DefaultFragment;
import com.bratevo.tcandroid.viewtype.NotificationFragment;
import com.bratevo.tcandroid.viewtype.ViewType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TopicChooseList extends DefaultFragment implements View.OnTouchListener, View.OnClickListener, AbsListView.OnScrollListener {
	
	private Typeface face = null;
	private Typeface boldFace = null;
	private AdapterTopicChoose adapter = null;
	private ListView list = null;
	/**
	 * Index of the first fully visible row, set by onScroll, the up and down clicks and m_handler.
	 */
	private int itemPos = 0;
	/**
	 * Number of rows that fit on screen, read from a string resource; it bounds how far the down
	 * button can move.
	 */
	private int itemMaxCnt = 0;	
	
	/**
	 * Icon names chosen by setTopicType and passed to the adapter alongside the rows.
	 */
	private String arrTopicIcon[] = null;
	/**
	 * Holds the same list object as m_arr, because setArrayData returns getTopicInfo, which
	 * returns m_arr; the adapter therefore shows the very items SaveUserTopicList later reads.
	 */
	private ArrayList<ClassTopicInfo> arr = null;
	
    private RssMainModule	pMain;
    public  View 			mRoot;
    public FrameLayout  	mMainView;
    
    /**
     * Row that m_handler scrolls to, set by setListFirstViewItem just before it posts.
     */
    int								position = 0;
    
    /**
     * Applies the selection 100 ms after posting, once the adapter is set; it does nothing if init
     * has not yet found the list.
     */
    public Handler m_handler = new Handler() {
		  public void handleMessage(Message msg) {
			if (list != null){
				list.setSelection(position);
				itemPos = position;
			}
		  }
	};
	
	TimerTask m_task;
	
	/**
	 * Starts at the number of topics already stored for the user and moves by one on each toggle;
	 * zero blocks the move to the topic list.
	 */
	int								m_nSelectedTopicCount = 0;
	
	ArrayList<ClassTopicInfo>		m_arr = new ArrayList<ClassTopicInfo>();
		
	/**
	 * Created in onResume and shut down in onPause or onDestroyView, so idle seconds are counted
	 * only while the popup is resumed.
	 */
	ScheduledExecutorService		m_timer = null;
	int								m_iCloseCount = 0;
	int								iRepeat = 0;
	
    public TopicChooseList(RssMainModule pMain) {
		super(ViewType.POPUP_D_ADD, ActionType.DEFAULT);
		this.pMain = pMain;
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        
        // The wrapper returns true for every touch that reaches it, so touches on the popup's
        // empty areas are consumed rather than passed to views below.
        mMainView = new FrameLayout(getActivity());
        mMainView.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}});
        
        mRoot = inflater.inflate(R.layout.rss_module_topic_list, null);
		mMainView.addView(mRoot);
		init();
		
		return mMainView;
    }
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // The layout is dropped and rebuilt through pMain.SetUiRunnable, and init runs again, so
	    // m_arr and the selected count are rebuilt from the stored user topics and any checks that
	    // were not saved are replaced.
	    mMainView.removeAllViews();
		pMain.SetUiRunnable(new Runnable() {
			
			@Override
			public void run() {
				// onDestroyView sets mMainView to null, so a rebuild that arrives after the view
				// is gone does nothing.
				if( mMainView == null ) return;
				 mRoot = View.inflate(getActivity(), R.layout.rss_module_topic_list, null);
			     mMainView.addView(mRoot);
			     init();
			}
		});
	}
	
	 ///////////////////// TouchEvent Override ///////////////////// 
	 // 터치가 들어오면 자동 종료 카운트를 초기화한다.
	 @Override
	 public void dispatchTouchEvent(MotionEvent ev) {
		 // Uses the same monitor as the timer's increment, which runs on the executor thread.
		 synchronized (TopicChooseList.this) { m_iCloseCount = 0; }
 	}
	   
	 @Override
	 public void onResume() {
		 super.onResume();
		
		 // A fresh single-thread executor is made on each resume because onPause shut the previous
		 // one down.
		 m_timer = Executors.newScheduledThreadPool(1);
		 m_iCloseCount = 0;
		 Runnable task = new Runnable() {
			 @Override
			 public void run() {
				 synchronized (TopicChooseList.this) { m_iCloseCount++; }
				 log.print("[K20] 102 Choose Topic Activity Timer Count : "+m_iCloseCount);
				 
				 // The first run has zero delay and counts 1, so the 20th tick comes about 19 s
				 // after resume; this runs on the timer thread, and while no topic is selected
				 // exitToTopicList returns and the ticks go on calling it each second.
				 if(m_iCloseCount >= 20) 	{
					exitToTopicList();
					 return;
				}
			 }
		 };
		 m_timer.scheduleAtFixedRate(task,0,1000,TimeUnit.MILLISECONDS);		// 1초 단위로 Task를 실행시킨다
		
	}

	@Override
	public void onPause() {
		super.onPause();

		// Setting the field to null lets onDestroyView skip a second shutdown.
		if (m_timer != null) {
			m_timer.shutdown();
			m_timer = null;
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		if (m_timer != null) {
			m_timer.shutdown();
			m_timer = null;
		}
		
		if(mMainView != null)
			mMainView.removeAllViews();
	        
	    mMainView = null;
	}
    
    public void init() {
		face = ClassCommon.getFont(mApp);
    	boldFace = ClassCommon.getBoldFont(mApp);
		
		// The list must be found before registerEvent attaches the scroll listener and before
		// showData sets the adapter.
		list = (ListView)mRoot.findViewById(R.id.list);
    	list.setDivider(null);
    	
    	itemPos = 0;
		
		// Integer.valueOf throws NumberFormatException if the resource text is not a whole number.
		itemMaxCnt = Integer.valueOf(getString(R.string.rss_topic_max_cnt));
		
		setView();
	    
	    registerEvent();
	    
	    setListTitle("Choose Topic");
	    
		// A type of 0 selects news titles and icons, and any other value selects sports.
		if(pMain.m_pRssLauncher.m_nRSSType == 0) {
			setPageTitle("News");
			setTopicType(true);
		} else {
			setPageTitle("Sports");
			setTopicType(false);
		}
		
		// Reset here because setTopicInfo adds one for each topic already stored, and init can run
		// again after a configuration change.
		m_nSelectedTopicCount = 0;
		m_arr.clear();
		setTopicInfo();
		
	    getData();
	    
	    // Starts at row 0 through the delayed handler.
	    setListFirstViewItem(0);
	}
    
    private void setView() {		
		ImageButton ibtnChooseTopic = (ImageButton)mRoot.findViewById(R.id.ibtn_choose_topic);
		ImageButton ibtnReorderList = (ImageButton)mRoot.findViewById(R.id.ibtn_reorder_list);
		ImageButton ibtnTopics 		= (ImageButton)mRoot.findViewById(R.id.ibtn_topics);
		ImageButton ibtnHeadline 	= (ImageButton)mRoot.findViewById(R.id.ibtn_headlines);
		
		ibtnChooseTopic.setVisibility(View.INVISIBLE);
		ibtnReorderList.setVisibility(View.INVISIBLE);
		ibtnTopics.setVisibility(View.VISIBLE);
		ibtnHeadline.setVisibility(View.VISIBLE);
		
		ibtnTopics.setBackgroundResource(R.drawable.controlbar_topics_normal);
		ibtnHeadline.setBackgroundResource(R.drawable.controlbar_headlines_disabled);
    }
    
    public void registerEvent() {
		ImageButton ibtnExit 		= (ImageButton)mRoot.findViewById(R.id.ibtn_exit);
		ImageButton ibtnTopics 		= (ImageButton)mRoot.findViewById(R.id.ibtn_topics);
		ImageButton ibtnUp			= (ImageButton)mRoot.findViewById(R.id.ibtn_up);
		ImageButton ibtnDown 		= (ImageButton)mRoot.findViewById(R.id.ibtn_down);
		
		ibtnExit.setOnTouchListener(this);
		ibtnTopics.setOnTouchListener(this);
		ibtnUp.setOnClickListener(this);
		ibtnDown.setOnClickListener(this);
		
		list.setOnScrollListener(this);
	}
    
    public void getData(){
    	arr = (ArrayList<ClassTopicInfo>) this.setArrayData();
    	this.showData();
    }
    
    public void showData() {
		adapter = new AdapterTopicChoose(mApp, R.layout.rss_module_topic_list_row, arr, arrTopicIcon, this);
		list.setAdapter(adapter);
		
		// A null list counts as zero rows when the scroll arrows are set up.
		int size = (arr != null) ? arr.size() : 0;
		
		ClassCommon.setScrollArrowInit(mRoot, size, itemMaxCnt);
	}
    
	public void setPageTitle(String title) {
		TextView tvPageTitle = (TextView)mRoot.findViewById(R.id.tv_page_title);
		tvPageTitle.setText(title);
		tvPageTitle.setTypeface(boldFace);
		tvPageTitle.setTextColor(this.getResources().getColor(R.color.light_gray));
		// The base size comes from a string resource and is scaled by ClassCommon before use in sp
		// units.
		float fSize = ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_sub_title_1)));
		tvPageTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, fSize);
	}
	
	
	public void setListTitle(String title) {
		TextView tvListTitle = (TextView)mRoot.findViewById(R.id.tv_list_title);
		tvListTitle.setText(title);
		tvListTitle.setTypeface(face);
		tvListTitle.setTextColor(this.getResources().getColor(R.color.white));
		float fSize = ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.rss_news_basic)));
		tvListTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, fSize);
	}
	
	public void setTopicType(boolean isNews) {
		if(isNews) 
			arrTopicIcon = this.getResources().getStringArray(R.array.array_news_topic);
		else
			arrTopicIcon = this.getResources().getStringArray(R.array.array_sports_topic);
	}
	
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int id = v.getId();		
		
		switch (id) {
		// Only the pressed look changes here; ACTION_MOVE leaves the background as it is, and the
		// real action is taken by osTouch.
		case R.id.ibtn_exit: 
			if (event.getAction() == MotionEvent.ACTION_DOWN)		 
				v.setBackgroundResource(R.drawable.sysui_control_exit_press);
			else if (event.getAction() == MotionEvent.ACTION_CANCEL)
				v.setBackgroundResource(R.drawable.sysui_control_exit_normal);	
			else if (event.getAction() == MotionEvent.ACTION_UP)
				v.setBackgroundResource(R.drawable.sysui_control_exit_normal);			
			break;
		case R.id.ibtn_topics: 
			if (event.getAction() == MotionEvent.ACTION_DOWN)		 
				v.setBackgroundResource(R.drawable.controlbar_topics_press);
			else if (event.getAction() == MotionEvent.ACTION_CANCEL)
				v.setBackgroundResource(R.drawable.controlbar_topics_normal);	
			else if (event.getAction() == MotionEvent.ACTION_UP)
				v.setBackgroundResource(R.drawable.controlbar_topics_normal);		
			break;	
		
		}
		osTouch(v, event);
		// Returning true consumes the gesture, so these buttons get no click callbacks and act
		// only through osTouch.
		return true;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_up:
			// At row 0 the up button does nothing.
			if (itemPos != 0) {
				itemPos--;
				list.setSelectionFromTop(itemPos, 0);
			}
			break;

		case R.id.ibtn_down:
			// With 12 rows and itemMaxCnt 5, down works while itemPos is below 7; the last step
			// puts row 7 at the top and shows rows 7 to 11.
			if (itemPos < list.getCount() - itemMaxCnt) {
				itemPos++;
				list.setSelectionFromTop(itemPos, 0);
			}
			break;
		}
		osClick(v);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Finger scrolling overwrites itemPos, so the buttons continue from the row that is
		// actually at the top.
		itemPos = ClassCommon.getFirstWholeItem(view, firstVisibleItem);
		ClassCommon.setScrollArrowStatus(mRoot, itemPos, totalItemCount, itemMaxCnt);
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	public void setSectedItemPosition(int selectedPosition) {
		adapter.setSelectedPosition(selectedPosition);
	}
	
	public void setListFirstViewItem(int ipos) {
		position = ipos;
		// The message carries nothing; the handler reads only the position field.
		Message message = new Message();
		m_handler.sendMessageDelayed(message, 100);
		
	}
	
	// 강제 종료.. 20초 동안 입력이 없으면 토픽 목록으로 이동
	public void exitToTopicList() {
		log.print("[K20] OTopicChooseListActivity::exitToTopicList");
		// With nothing selected the popup stays open; this path does not save the selection.
		if(m_nSelectedTopicCount == 0) return;
		
		pMain.updateMainView(new TopicList(pMain));
		quit();
		
	}
	
	@Override
	public void updateView() {
	}
	
	public Object setData() {
		return null;
	}
	
	public ArrayList<?> setArrayData() {
		return getTopicInfo();
	}
	
	public void osTouch(View v, MotionEvent event) {
		
		// Every press on a view handled here plays the haptic beep, whichever button it is.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mCore.PlayHapticBeep();
		}
		
		int id = v.getId();		
		
		
		switch (id) {

		case R.id.ibtn_topics: 
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// The selection is saved first, so with zero topics an empty list is still handed
				// to the topic manager before the notice is shown.
				SaveUserTopicList();
				if(m_nSelectedTopicCount == 0) {
					ShowNotiToChooseTopic();
				} else {
					// The switch to the topic list goes through m_hStartTopic as a posted message
					// rather than happening inside the touch callback.
					m_hStartTopic.sendEmptyMessage(0);
				}
			}
			
			break;
		case R.id.ibtn_exit: 
			if (event.getAction() == MotionEvent.ACTION_UP) {
				SaveUserTopicList();
				// Exit closes both the main module and this popup after saving.
				pMain.quit();
				quit();
			}
			break;
		}
	}
	
	  Handler m_hStartTopic = new Handler()
	   {
	        public void handleMessage(Message msg)   
	           {
                 pMain.updateMainView(new TopicList(pMain));
     	         quit();
	           }
	    };
	    
	public void osClick(View v) {
		log.print("[K20] 134 onClick");

	}

	/**
	 * Adds one when info reports checked and subtracts one otherwise, so the count stays right
	 * only if each call matches exactly one change of info's checked flag.
	 */
	public void osClick(View v, int position, ClassTopicInfo info){
		pMain.mCore.PlayHapticBeep();
		if(info.isChecked()) {
			m_nSelectedTopicCount += 1;
		} else {
			m_nSelectedTopicCount -= 1;
		}
		log.print("[K20] 141 onClick info:" + info.getTopic()+"TotolCount:"+m_nSelectedTopicCount);
	}
	
	
	
	private void setTopicInfo() {
		log.print("[K20] OTopicChooseListActivity::setTopicInfo");
		
		// Each launcher topic becomes one row whose id and icon index are both its position i.
		int nCount = pMain.m_pRssLauncher.m_rssTopicInfo.size();

		for(int i = 0; i < nCount; i++) {
			ClassTopicInfo item = new ClassTopicInfo();  
	    	item.setId(i);
	    	
	    	IRSSData.TopicInfo rssItem = pMain.m_pRssLauncher.m_rssTopicInfo.get(i);
	    	// Topics are matched to the stored user list by title only.
	    	if(pMain.m_pRssLauncher.m_userTopicManger.IsExistTopic(rssItem.strTopicTitle)){
	    		m_nSelectedTopicCount ++;
	    		item.setChecked(true);
	    	}else {
	    		item.setChecked(false);
	    	}
	    	item.setTopic(rssItem.strTopicTitle);
	    	item.setRSSLink(rssItem.strLink);
	    	item.setDescription(rssItem.strTopicDescription);
	    	item.setIconId(i);
	    	
	    	m_arr.add(item);
		}
		
	}
	
	private ArrayList<ClassTopicInfo> getTopicInfo() {
		log.print("[K20] OTopicChooseListActivity::getTopicInfo");
		
		return m_arr;
		
		
	}
	
	// function to save the user topic list
	public void SaveUserTopicList(){
		log.print("405 [K20] OTopicChooseListActivity::SaveUserTopicList");
		
	     ArrayList<IRSSData.CTopicNode> arrUserTopic = new ArrayList<IRSSData.CTopicNode>();
	     
	     //new topic list
	     Map<String , IRSSData.CTopicNode> chooseTopic = new HashMap<String, IRSSData.CTopicNode>();
	     
	     //get list from user choose dialog
	     for(int i=0; i<m_arr.size(); i++) {
	    	 ClassTopicInfo data = m_arr.get(i);
	    	 if(!data.isChecked()) continue;
	  		IRSSData.CTopicNode tn = new IRSSData.CTopicNode(); 
	    	tn.strTopicName = data.getTopic();
	    	tn.strTopicDesc = data.getDescription();
	    	tn.strTopicLink = data.getRSSLink();
	    	tn.nIconIndex   = data.getIconId();
	    	
	    	 log.print("[K20] [" +i+ "]choose data :" + tn.strTopicName);
	    	chooseTopic.put(tn.strTopicName,tn);
	     }
	     
	     //keep the old items that are still chosen, drop the deleted ones
	     Map<String , IRSSData.CTopicNode> oldTopic = new HashMap<String, IRSSData.CTopicNode>();
	     // Second pass keeps stored topics that are still checked, in their stored order, and
	     // drops unchecked ones; for stored A, B, C and checked C, A, D it keeps A then C.
	     for(int i=0; i<pMain.m_pRssLauncher.m_userTopicManger.m_userTopicList.size(); i++) {
	    	 IRSSData.CTopicNode tn = pMain.m_pRssLauncher.m_userTopicManger.m_userTopicList.get(i);
	    	if(!chooseTopic.containsKey(tn.strTopicName)) continue;
	     log.print("[K20] old data :" + tn.strTopicName);
	     arrUserTopic.add(tn);
	     oldTopic.put(tn.strTopicName, tn);
	     }
	     
	  	//add new choose items from dialog
		for(int i=0; i<m_arr.size(); i++) {
			ClassTopicInfo data = m_arr.get(i);
			if(!data.isChecked()) continue;
			if(oldTopic.containsKey(data.getTopic())) continue;

	   	 		IRSSData.CTopicNode tn = new IRSSData.CTopicNode(); 
	    	tn.strTopicName = data.getTopic();
	    	tn.strTopicDesc = data.getDescription();
	    	tn.strTopicLink = data.getRSSLink();
	    	tn.nIconIndex   = data.getIconId();
	    	
	  		log.print("[K20] new data :" + tn.strTopicName);
	    	arrUserTopic.add(tn);
	    }
		
		// The waiting indicator is shown before the new list is handed to the topic manager.
		pMain.ShowWaiting();
		pMain.m_pRssLauncher.m_userTopicManger.SetNewTopicList(arrUserTopic);
		
	}
	
	private void ShowNotiToChooseTopic() {
	       // The notice text, button label and timeout are passed to NotificationType1 through
	       // these bundle keys.
	       Bundle di = new Bundle();
			di.putString("title","Message");
			di.putString("btn","OK");
			di.putString("content", "No Topics have been added.\n\nTouch here or press OK to add topics.");
			di.putInt("timeout",3);
					
			
			final NotificationType1 notification = new NotificationType1();
			notification.setBundle(di);		
			
			// OK closes the notice and asks the launcher to open the topic chooser again, while a
			// timeout only closes it.
			notification.setOnBtnListener(new NotificationFragment.OnBtnListener() {
				@Override
				public void onBtnClicked(NotificationFragment parent,
						int viewType, int resultCode) {
					if (notification != null) notification.quit();
					pMain.m_pRssLauncher.StartChooseTopicActivity();
				}
				@Override
				public void onTimeOut(NotificationFragment parent) {
					notification.quit();
				}
				@Override
				public void onDestroy(NotificationFragment parent) {
					
				}
			});
			
			
			// The notice is handed to the core's send2UI to be shown.
			pMain.mCore.send2UI(110, notification);
	}

}
