/*
 * Shows the user's saved RSS topics as a scrollable list inside a fragment. The list is titled
 * News when the launcher's RSS type is 0 and Sports otherwise. onCreateView wraps the inflated
 * layout in a touch-swallowing frame. init runs again after each configuration change; it binds
 * fonts, titles, buttons and the icon array, then fills the adapter from the launcher's user topic
 * manager. The arrow buttons move the list one row at a time, and onScroll keeps that row index in
 * step with drags. The exit, choose-topic and reorder buttons act on touch release after detaching
 * their listeners; picking a row records its topic on the launcher and sets a flag so the next
 * init reuses the current rows.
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
import com.bratevo.tcandroid.module.rss.adapter.AdapterTopicView;
import com.bratevo.tcandroid.module.rss.data.ClassTopicInfo;
import com.bratevo.tcandroid.module.rss.data.IRSSData;
import com.bratevo.tcandroid.viewtype.ActionType;
import com.bratevo.tcandroid.viewtype.DefaultFragment;
import com.bratevo.tcandroid.viewtype.ViewType;

import java.util.ArrayList;

public class TopicList extends DefaultFragment implements View.OnTouchListener, View.OnClickListener, AbsListView.OnScrollListener{

	/**
	 * Inflated layout, replaced by a fresh inflation on each configuration change while mMainView
	 * stays as its parent.
	 */
	public View mRoot;

    /**
     * Outer container handed back to the framework; onDestroyView sets it to null, and the
     * deferred rebuild checks for that.
     */
    public FrameLayout mMainView;

	private Typeface face = null;
	private Typeface boldFace = null;

	private AdapterTopicView adapter = null;

	private ListView list = null;

	/**
	 * Index of the top row shown; the arrow buttons step it by one and onScroll overwrites it with
	 * the first fully visible row.
	 */
	private int itemPos = 0;
	/**
	 * Rows per page, read from a string resource in init; the down arrow stops once itemPos
	 * reaches the row count minus this.
	 */
	private int itemMaxCnt = 0;

	private String[] arrTopicIcon = null;

    /**
     * Same list object as m_arr, obtained through setArrayData, so clearing m_arr in setTopicInfo
     * also empties this.
     */
    private ArrayList<ClassTopicInfo> arr = null;

    private RssMainModule pMain;

	public TopicList(RssMainModule pMain) {
		super(ViewType.POPUP_D_ADD, ActionType.DEFAULT);
		
		this.pMain = pMain;
	}

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        super.onCreateView(inflater, container, bundle);

        // Consume touches so they don't reach the views underneath
        mMainView = new FrameLayout(getActivity());
        mMainView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });

        mRoot = inflater.inflate(R.layout.rss_module_topic_list, null);
        mMainView.addView(mRoot);

        init();

        return mMainView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The old layout is dropped at once and the new one is inflated inside the runnable, so
        // the container is empty until it runs.
        mMainView.removeAllViews();

        pMain.SetUiRunnable(new Runnable() {
            @Override
            public void run() {
                // onDestroyView may have cleared the container before the runnable runs; then
                // there is nothing to rebuild into.
                if( mMainView == null ) return;
                mRoot = View.inflate(getActivity(), R.layout.rss_module_topic_list, null);
                mMainView.addView(mRoot);

                // init looks up every view again in the new mRoot, so listeners, titles and the
                // adapter are bound to the new layout.
                init();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if(mMainView != null)
            mMainView.removeAllViews();

        mMainView = null;
    }

    public void init() {
		face = ClassCommon.getFont(mApp);
		boldFace = ClassCommon.getBoldFont(mApp);

        list = (ListView) mRoot.findViewById(R.id.list);
		list.setDivider(null);

		itemPos = 0;

		// The resource string must parse as an integer, or Integer.valueOf throws
		// NumberFormatException and init stops here.
		itemMaxCnt = Integer.valueOf(getString(R.string.rss_topic_max_cnt));

		setView();
		registerEvent();

        pMain.mData.getInt("nDeviceID", 0);

		setListTitle("Topics");
		// RSS type 0 selects the news title and icon array; every other value selects sports.
		if(pMain.m_pRssLauncher.m_nRSSType == 0) {
			setPageTitle("News");
			setTopicType(true);
		}
		else {
			setPageTitle("Sports");
			setTopicType(false);
		}

		m_bTouchAble = true;
		m_bStopModule = false;
		// A topic was just picked in osClick. This skips one rebuild of the rows and the delayed
		// scroll; the existing rows are bound to the newly inflated list. The flag clears here, so
		// only the next init is affected. The touch and stop flags above are reset either way.
		if(m_bStartedHeadline) {
			m_bStartedHeadline = false;
			getData();
			return;
		}

		// Rebuilds m_arr from the saved topics before getData hands it to a new adapter.
		setTopicInfo();

		getData();

		// Queues the jump to the saved topic index; m_handler applies it 100 ms later, after the
		// list has its adapter.
		setListFirstViewItem(m_nSelectedTopicIndex);
	}

    private void setView() {

        ImageButton btnLocation = (ImageButton)mRoot.findViewById(R.id.ibtn_choose_topic);
        ImageButton btnMenu = (ImageButton)mRoot.findViewById(R.id.ibtn_reorder_list);
        ImageButton btnVolume = (ImageButton)mRoot.findViewById(R.id.ibtn_topics);
        ImageButton btnNetwork = (ImageButton)mRoot.findViewById(R.id.ibtn_headlines);


        btnLocation.setVisibility(View.VISIBLE);
        btnMenu.setVisibility(View.VISIBLE);
        btnVolume.setVisibility(View.INVISIBLE);
        btnNetwork.setVisibility(View.INVISIBLE);
    }
	
	public void registerEvent() {
        ImageButton btnExit = (ImageButton)mRoot.findViewById(R.id.ibtn_exit);
        ImageButton btnTopic = (ImageButton)mRoot.findViewById(R.id.ibtn_choose_topic);
        ImageButton btnList = (ImageButton)mRoot.findViewById(R.id.ibtn_reorder_list);
        ImageButton btnUp = (ImageButton)mRoot.findViewById(R.id.ibtn_up);
        ImageButton btnDown = (ImageButton)mRoot.findViewById(R.id.ibtn_down);

		btnExit.setOnTouchListener(this);
		btnTopic.setOnTouchListener(this);
		btnList.setOnTouchListener(this);
		btnUp.setOnClickListener(this);
		btnDown.setOnClickListener(this);
		list.setOnScrollListener(this);
	}

	public void unRegisterEvent() {
        ImageButton btnExit = (ImageButton)mRoot.findViewById(R.id.ibtn_exit);
        ImageButton btnTopic = (ImageButton)mRoot.findViewById(R.id.ibtn_choose_topic);
        ImageButton btnList = (ImageButton)mRoot.findViewById(R.id.ibtn_reorder_list);

		btnExit.setOnTouchListener(null);
		btnTopic.setOnTouchListener(null);
		btnList.setOnTouchListener(null);
	}

	public void getData() {
		// The cast is unchecked; setArrayData returns m_arr itself, so arr and m_arr are one list.
		arr = (ArrayList<ClassTopicInfo>) setArrayData();
		showData();
	}

	public void showData() {
		adapter = new AdapterTopicView(mApp, R.layout.rss_module_topic_list_row, arr, arrTopicIcon, this);
		list.setAdapter(adapter);

        int total = 0;
        // A null list counts as zero rows for the arrow setup.
        if(arr != null)
            total = arr.size();
		ClassCommon.setScrollArrowInit(mRoot, total, itemMaxCnt);
	}

	public void setPageTitle(String _title) {
        TextView mTitle = (TextView)mRoot.findViewById(R.id.tv_page_title);
		mTitle.setText(_title);
		mTitle.setTypeface(boldFace);
		mTitle.setTextColor(getResources().getColor(R.color.light_gray));
		// The size comes from a float string resource scaled by ClassCommon; a value that does not
		// parse as a float throws NumberFormatException.
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_sub_title_1))));
	}

	public void setListTitle(String _title) {
        TextView mListTitle = (TextView)mRoot.findViewById(R.id.tv_list_title);
		mListTitle.setText(_title);
		mListTitle.setTypeface(face);
		mListTitle.setTextColor(getResources().getColor(R.color.white));
		mListTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.rss_news_basic))));
	}

	public void setTopicType(boolean isNews) {
		if(isNews) {
			arrTopicIcon = getResources().getStringArray(R.array.array_news_topic);
		} else {
			arrTopicIcon = getResources().getStringArray(R.array.array_sports_topic);
		}
	}
	
	public String[] getArrayIcon() {
		return arrTopicIcon;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Each of the three control buttons shows its pressed image on down and its normal image
		// on up or cancel; other ids pass through unchanged.
		switch (v.getId()) {
		case R.id.ibtn_exit:
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				v.setBackgroundResource(R.drawable.sysui_control_exit_press);
			}else if(event.getAction() == MotionEvent.ACTION_CANCEL){
				v.setBackgroundResource(R.drawable.sysui_control_exit_normal);
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				v.setBackgroundResource(R.drawable.sysui_control_exit_normal);
			}
			break;
		case R.id.ibtn_choose_topic:
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				v.setBackgroundResource(R.drawable.controlbar_choosetopic_press);
			}else if(event.getAction() == MotionEvent.ACTION_CANCEL){
				v.setBackgroundResource(R.drawable.controlbar_choosetopic_normal);
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				v.setBackgroundResource(R.drawable.controlbar_choosetopic_normal);
			}
			break;
		case R.id.ibtn_reorder_list:
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				v.setBackgroundResource(R.drawable.controlbar_reorderlist_press);
			}else if(event.getAction() == MotionEvent.ACTION_CANCEL){
				v.setBackgroundResource(R.drawable.controlbar_reorderlist_normal);
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				v.setBackgroundResource(R.drawable.controlbar_reorderlist_normal);
			}
			break;
		default:
			break;
		}
		
		osTouch(v, event);
		
		// Returning true consumes the touch, so these buttons never produce a click; their actions
		// run from osTouch on ACTION_UP instead.
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_up:
			// Stepping up stops at row 0.
			if(itemPos != 0)
				list.setSelectionFromTop(--itemPos, 0);
			break;
		case R.id.ibtn_down:
			// Example: with 12 rows and itemMaxCnt 5, each press steps down while itemPos is below
			// 7, so the last stop shows rows 7 to 11.
			if(itemPos < list.getCount()-itemMaxCnt)
				list.setSelectionFromTop(++itemPos, 0);
			break;
		default:
			break;
		}
		
		osClick(v);
	}

	@Override
	public void dispatchTouchEvent(MotionEvent ev) {
		
	}
	
	@Override
	public void onScroll(AbsListView view, int _first, int _count, int _total){
		// Keeps itemPos equal to the first row shown whole, so the arrow buttons continue from where a
		// drag or fling left the list.
		itemPos = ClassCommon.getFirstWholeItem(view, _first);
		ClassCommon.setScrollArrowStatus(mRoot, itemPos, _total, itemMaxCnt);
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void updateView() {
	}

	public Object setData() {
		return null;
	}


    public boolean bAbleTouch = true;
	public void osTouch(View v, MotionEvent event) {
		// Every press routed here beeps on down, before the per-button action runs on release.
		if(event.getAction() == MotionEvent.ACTION_DOWN)
			mCore.PlayHapticBeep();

		switch (v.getId()) {
		case R.id.ibtn_exit:
			if(event.getAction() == MotionEvent.ACTION_UP){
				// Touch listeners are detached first, so further touches on the exit, topic or
				// reorder buttons do nothing while the module leaves or waits.
				unRegisterEvent();

				// Marks the module as stopping before quit and the launcher's exitNews run; the
				// next init sets it false again.
				m_bStopModule = true;
				quit();
				pMain.m_pRssLauncher.exitNews();
			}
			break;
		case R.id.ibtn_choose_topic:
			if(event.getAction() == MotionEvent.ACTION_UP){
				unRegisterEvent();

				pMain.ShowWaiting();
			}
			break;
		case R.id.ibtn_reorder_list:
			if(event.getAction() == MotionEvent.ACTION_UP){
				unRegisterEvent();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Beeps first; without a connection nothing else happens and the listeners stay attached.
	 */
	public void osClick(View v, int pos, ClassTopicInfo _info){
		mCore.PlayHapticBeep();

		if(!pMain.m_pRssLauncher.CheckConnection())
			return;

		unRegisterEvent();
		// Read by the next init, which then rebinds the current rows instead of rebuilding them
		// and skips the delayed jump.
		m_bStartedHeadline = true;

		pMain.m_pRssLauncher.m_TopicInfo = _info;

		// Only the adapter's selected position changes here; the list's scroll position stays as
		// it is.
		setSectedItemPosition(pos);
	}
	
	public void osClick(View v){
	}
	
	/**
	 * Handler() binds to the looper of the thread that constructs the fragment. The message
	 * carries nothing, and handleMessage reads the position field when it runs, so two calls
	 * within 100 ms both land on the later position.
	 */
	public Handler m_handler = new Handler(){
		public void handleMessage(Message msg) {
			if((list!=null)){
				list.setSelection(position);
				// Keeps the arrow index in step with the jump.
				itemPos = position;
			}
		}
	};
	
	public void setSectedItemPosition(int position){
		adapter.setSelectedPosition(position);
	}
	/**
	 * Target row for the handler's delayed jump, set by setListFirstViewItem.
	 */
	int position = 0;
	int m_nSelectedTopicIndex = 0;
	public void setListFirstViewItem(int _position){
		position = _position;
		Message message = new Message();
		// The delay is 100 ms, and position is read at delivery, not when the message is sent.
		m_handler.sendMessageDelayed(message, 100);
	}
	
	ArrayList<ClassTopicInfo> m_arr = new ArrayList<ClassTopicInfo>();
	/**
	 * Returns the live m_arr, not a copy.
	 */
	public ArrayList<?> setArrayData(){
		return m_arr;
	}

	/**
	 * Set when a topic row is picked; init clears it on its next run.
	 */
	boolean m_bStartedHeadline = false;
	boolean m_bDestroy = false;
	boolean m_bStopModule = false;

    public boolean m_bTouchAble = true;


    /**
     * Copies each saved topic node into a ClassTopicInfo with a running id from 0. Every node is
     * added, so ids match list indexes; for example, three saved topics give ids 0, 1 and 2.
     */
    private void setTopicInfo(){
        log.print("[KSY20] OTopicListActivity::setTopicInfo");
        // Clearing first keeps repeated init calls from duplicating rows; arr sees the same
        // change.
        m_arr.clear();

        int j = 0;
        {
            for(int i=0;i < pMain.m_pRssLauncher.m_userTopicManger.m_userTopicList.size();i++)
            {
                IRSSData.CTopicNode restoredTopic = pMain.m_pRssLauncher.m_userTopicManger.m_userTopicList.get(i);

                {
                    ClassTopicInfo data = new ClassTopicInfo();
                    data.setId(j++);
                    data.setTopic(restoredTopic.strTopicName);
                    data.setDescription(restoredTopic.strTopicDesc);
                    data.setRSSLink(restoredTopic.strTopicLink);
                    data.setIconId(restoredTopic.nIconIndex);
                    m_arr.add(data);
                }
            }
        }
	}
}
