/*
 * Builds a covering notification or wait panel whose layout is picked by a type number, fills its
 * title, body and up to five button slots from a key/value table, and reports button releases and
 * auto-close through pMain.NotiHandler. SetMsg stores the table and parses type, timeout, alert
 * and spinner flags, then hands a rebuild to pMain.SetUiRunnable; onCreateView and
 * onConfigurationChanged run the same rebuild through populateViewForOrientation. Each rebuild
 * empties the container, inflates and fills the layout in getRootView, places the body text in
 * setContentsLocation, then attaches touch listeners in registerEvent and hides the scroll arrows
 * in hideScrollBtn. A Handler message with what 0, posted m_nTimeout milliseconds after each
 * build, calls quit(); touches cancel it, a touch-up in dispatchTouchEvent posts it again, and a
 * timeout of -1 turns it off.
 */
package com.bratevo.tcandroid.module.snp2;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.custom.CustomScrollView;

import java.util.Hashtable;

/*
 * 노티피케이션 번호와  버튼갯수 
 *  0 : 버튼 없음 (확인) 
 *  1 : 1개버튼 
 *  2 : 2개 버튼 
 *  3 : 3개 버튼
 *  10 : wait message
 *  11 : wait message small
 */
public class NotificationList extends SNP2Base implements View.OnClickListener, AbsListView.OnScrollListener, View.OnTouchListener {
	/**
	 * Key/value table from SetMsg. getRootView reads title, content and btnN, btnN_comment and
	 * btnN_small (N from 1 to 5) from it on every build, so SetMsg has to run before the first
	 * view is built; while it is null those lookups throw and the catch blocks leave the texts
	 * unset.
	 */
	private Hashtable<String, Object> INPUT;

	/** 화면 Render 타입 */
	public int m_iListType = 0;
	/** 알람창인지 Flag */
	public boolean m_bAlert = false;

	/**
	 * Looked up by the NO_BTN to THREE_BTN builds and never cleared, so FOUR_BTN and FIVE_BTN
	 * builds keep whatever reference an earlier build stored; when set, its height decides
	 * itemMaxCnt.
	 */
	private CustomScrollView scroll = null;
	private TextView content = null;
	/**
	 * Pixel height of one body line, taken in setContentsLocation; the scroll listeners divide
	 * scrollY by it, so it has to be nonzero before the user scrolls.
	 */
	private int textHeight = 0;
	/**
	 * Index of the first visible body line, e.g. scrollY 120 with textHeight 40 gives 3; passed to
	 * ClassCommon.setScrollArrowStatusImage.
	 */
	private int itemPos = 0;
	/**
	 * Body lines that fit: first set from a per-type string resource in getRootView, then replaced
	 * by scroll height divided by textHeight in setContentsLocation when scroll is set.
	 */
	private int itemMaxCnt = 0;
	/**
	 * Body line count from TextView.getLineCount, which returns 0 while the TextView has no layout
	 * yet.
	 */
	private int itemTotalCnt = 0;
	/** 타임아웃 시간 */
	public int m_nTimeout = -1;

	/**
	 * Values in milliseconds for the nTimeOut key; NOTI_TIMEOUT_NONE equals the -1 that the timer
	 * code checks.
	 */
	public static final int NOTI_TIMEOUT_20_SEC = 20000;
	public static final int NOTI_TIMEOUT_5_SEC = 5000;
	public static final int NOTI_TIMEOUT_LONG = 30000;
	public static final int NOTI_TIMEOUT_MEDIUM = 15000;
	public static final int NOTI_TIMEOUT_NONE = -1;
	public static final int NOTI_TIMEOUT_SHORT = 3000;

	/**
	 * Values for the notiType key. FOUR_BTN and FIVE_BTN follow the same per-button pattern as 1
	 * to 3; the two small types share one wait layout and differ only in whether the progress bar
	 * is visible.
	 */
	public static final int NOTI_TYPE_NO_BTN = 0;
	public static final int NOTI_TYPE_ONE_BTN = 1;
	public static final int NOTI_TYPE_TWO_BTN = 2;
	public static final int NOTI_TYPE_THREE_BTN = 3;
	public static final int NOTI_TYPE_FOUR_BTN = 4;
	public static final int NOTI_TYPE_FIVE_BTN = 5;
	public static final int NOTI_TYPE_SMALL_PROGRESS = 10;
	public static final int NOTI_TYPE_SMALL = 11;

	/**
	 * Spinner of the NO_BTN layout; it is looked up only on the first non-alert build and that
	 * reference is kept across later rebuilds.
	 */
	private ProgressBar ivSpinner = null;
	private final int iSpinnerMaxCnt = 12;
	private int iSpinnerCnt = 1;
	/**
	 * Once true, non-alert NO_BTN builds no longer look up and show the spinner; set from
	 * is_progress_stop or by an alert build that finds a spinner reference.
	 */
	private boolean isStop = false;

	/**
	 * The same two calls are made on pMain.NotiHandler: onNotiClicked with the 1-based index of
	 * the released button from onTouch, and onNotiCloseTimeOut after m_handler has called quit().
	 */
	public interface OnNotiListener {
		public void onNotiClicked(int nIndex);
		public void onNotiCloseTimeOut();
	}

	/**
	 * Each key is optional and leaves its field unchanged when absent. Values are read through
	 * toString, so strings and boxed numbers both work; a non-numeric nTimeOut or notiType makes
	 * Integer.parseInt throw out of this method before any rebuild, and parseBoolean gives false
	 * for anything but a case-insensitive true. The table is kept by reference in INPUT.
	 */
	public void SetMsg(Hashtable<String, Object> input) {
		INPUT = input;

		if (INPUT.containsKey("nTimeOut")) {
			m_nTimeout = Integer.parseInt(INPUT.get("nTimeOut").toString());
		}
		if (INPUT.containsKey("notiType")) {
			m_iListType = Integer.parseInt(INPUT.get("notiType").toString());
		}
		if (INPUT.containsKey("is_alert")) {
			m_bAlert = Boolean.parseBoolean(INPUT.get("is_alert").toString());
		}
		if (INPUT.containsKey("is_progress_stop")) {
			isStop = Boolean.parseBoolean(INPUT.get("is_progress_stop").toString());
		}

		// While isStopFragment reports the fragment as stopped, only the fields change and the
		// next onCreateView or onConfigurationChanged builds from them; otherwise the rebuild is
		// passed to pMain.SetUiRunnable because it replaces views.
		if (!isStopFragment()) {
			pMain.SetUiRunnable(new Runnable() {
				@Override
				public void run() {
					LayoutInflater inflator = LayoutInflater.from(mActivity);
					// getView() returns the FrameLayout from onCreateView, so the new layout
					// replaces the old one inside the same container.
					populateViewForOrientation(inflator, (ViewGroup)getView());
				}
			});
		}
	}

	public NotificationList(SNP2MainModule main) {
		super(main);
		// Stores the page number in the shared module state as soon as the object is constructed,
		// before any view exists.
		pMain.nPageDetail = 13;
	}

	/**
	 * A no-argument Handler is bound to the Looper of the thread that constructs this object. Any
	 * message ends the panel whatever its what value; only what 0 is posted or removed in this
	 * class, so removeMessages(0) cancels the countdown.
	 */
	public Handler m_handler = new Handler() {
  		@Override
  		public void handleMessage(Message msg) {
  			// quit() is called first, then the listener, which may be absent, in which case the
  			// timeout goes unreported.
  			quit();
  			if (pMain.NotiHandler != null)
				pMain.NotiHandler.onNotiCloseTimeOut();
  		}
  	};

    // stop the close timer on touch down and restart it on touch up
  	@Override
  	public void dispatchTouchEvent(MotionEvent ev) {
    	// Holding a finger down pauses the countdown, and each release starts the full m_nTimeout
    	// again instead of resuming the time left. MOVE and CANCEL leave the timer alone, so after
    	// a DOWN followed by a CANCEL no timer is running.
    	switch(ev.getAction()){
    	case MotionEvent.ACTION_DOWN:
    		// stop timer
    		m_handler.removeMessages(0);
    		break;
    	case MotionEvent.ACTION_UP:
    		// restart timer
        	if (m_nTimeout != -1)
        		m_handler.sendEmptyMessageDelayed(0, m_nTimeout);
    		break;
    	}
  		return;
  	}

	/**
	 * Order matters: the container is emptied, getRootView inflates into it and fills the texts,
	 * then init and registerEvent attach listeners to the new views and hide the arrows. init also
	 * calls registerEvent, so listeners are set twice per rebuild, each set replacing the previous
	 * listener on that view.
	 */
	private void populateViewForOrientation(LayoutInflater inflator, ViewGroup viewGroup) {
  		viewGroup.removeAllViewsInLayout();
  		getRootView(inflator, viewGroup);
  		init();
  		registerEvent();
  	}

  	@Override
  	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
  		super.onCreateView(inflater, container, savedInstanceState);

  		// The root consumes every touch that no child has taken, so presses outside the buttons do
  		// not reach views beneath the panel; the button backgrounds and the scroll view still
  		// receive events first.
  		FrameLayout linearLayout = new FrameLayout(getActivity());
  		linearLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

  		/* important */
      	populateViewForOrientation(inflater, (ViewGroup) linearLayout);

  		// inflate(resource, root) with a root attaches the layout to that root and returns it, so
  		// mRoot is this container and findViewById searches the inflated layout through it.
  		return linearLayout;
  	}

  	@Override
	public void onConfigurationChanged(Configuration newConfig) {
  		super.onConfigurationChanged(newConfig);

  		/* important */
  		LayoutInflater inflater = LayoutInflater.from(getActivity());
  		// Inflating again lets the layout resources resolve for the new configuration, and
  		// getRootView reads TCApp.isOrientationLandscape again for the ONE_BTN alert background;
  		// the countdown also restarts from the full m_nTimeout because getRootView posts it again.
  		ViewGroup viewGroup = (ViewGroup)getView();
  		populateViewForOrientation(inflater, viewGroup);
  	}

  	@Override
  	public void onResume() {
  		// Tells the shared module that a child panel is in front; onPause clears the same flag.
  		super.onResume();
  		// in dlg, noti
  		pMain.bIsChildResumed = true;
  	}

  	@Override
  	public void onPause() {
  		super.onPause();
  		// out dlg, noti
  		pMain.bIsChildResumed = false;
  	}

  	@Override
  	public void onDestroyView() {
  		super.onDestroyView();		
  		// Both steps are needed: removing the message stops a pending auto-close, and -1 keeps
  		// dispatchTouchEvent, onTouch and a later getRootView from posting a new one.
  		m_nTimeout = -1;
  		m_handler.removeMessages(0);
  	}

  	@SuppressWarnings("deprecation")
	@Override
  	public boolean onTouch(View v, MotionEvent event) {
  		try{
  			log.print("onTouch()");
  			// DOWN shows the pressed drawable; UP and CANCEL restore a fully transparent
  			// background (alpha 0), so a cancelled press clears its highlight without firing a
  			// click.
  			if(event.getAction() == MotionEvent.ACTION_DOWN){
  				v.setBackgroundResource(R.drawable.sys_ui_notification_button_press);
  	  		}
  			else if(event.getAction() == MotionEvent.ACTION_UP){
  				v.setBackgroundColor(Color.argb(0, 0, 0, 0));
  	  		}
  			else if(event.getAction() == MotionEvent.ACTION_CANCEL){
  				v.setBackgroundColor(Color.argb(0, 0, 0, 0));
  	  		}
  			
  			// Any touch on a button cancels the auto-close and nothing in this method starts it
  			// again; a restart can only come from dispatchTouchEvent on touch-up.
  			if (m_nTimeout != -1)
  				m_handler.removeMessages(0);

  			int gid = v.getId();

  			// The click fires on every UP of a registered button, also when released after the
  			// finger has slid off it, and maps the view id to a 1-based index, e.g.
  			// ll_noti_btn_3_bg gives 3. Unlisted ids are ignored and a missing NotiHandler drops
  			// the click.
  			if(event.getAction() == MotionEvent.ACTION_UP){
	  			switch(gid){
	  			case R.id.ll_noti_btn_1_bg:
	  				if (pMain.NotiHandler != null)
						pMain.NotiHandler.onNotiClicked(1);
	  				break;
	  			case R.id.ll_noti_btn_2_bg:
	  				if (pMain.NotiHandler != null)
						pMain.NotiHandler.onNotiClicked(2);
					break;
	  			case R.id.ll_noti_btn_3_bg:
	  				if (pMain.NotiHandler != null)
						pMain.NotiHandler.onNotiClicked(3);
					break;
	  			case R.id.ll_noti_btn_4_bg:
	  				if (pMain.NotiHandler != null)
						pMain.NotiHandler.onNotiClicked(4);
					break;
	  			case R.id.ll_noti_btn_5_bg:
	  				if (pMain.NotiHandler != null)
						pMain.NotiHandler.onNotiClicked(5);
					break;
	  			}
  			}
  		}
		catch (Exception ex){
			ex.printStackTrace();
		}
  		return true;
  	}

  	@Override
  	public void init() {
  		// The try keeps a missing button view from breaking view creation; the exception is only
  		// printed, and populateViewForOrientation calls registerEvent again right after this.
  		super.init();
  		try{
	  		registerEvent();
	  	}
		catch (Exception ex){
			ex.printStackTrace();
		}
  	}

  	/**
  	 * Zeroes the left margin in the TextView's own layout params and sets them back so the change
  	 * is applied; used when a comment line is shown without its button label above it.
  	 */
  	private void setMargin(ViewGroup.MarginLayoutParams param, TextView textView) {
  		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
  		lp.leftMargin = 0;
  		lp.leftMargin = 0;

  		textView.setLayoutParams(lp);
  	}

  	/**
  	 * Removes all padding from the view with the given id under mRoot; called for a comment line
  	 * whose button label is hidden, whether or not comment text was given.
  	 */
  	private void initPadding(int nId) {
  		TextView textView = (TextView) mRoot.findViewById(nId);
  		int pt = 0;
  		textView.setPadding(pt, 0 , 0, 0);	
  	}

  	/** 
  	 * 노티의 컨텐츠를 설정한다.
  	 * @return void
  	 */
  	@SuppressWarnings("deprecation")
	public void getRootView(LayoutInflater inflater, ViewGroup viewGroup) {
  		AbsoluteLayout absLayout;
  		String msg = null;

  		// Cleared so that the lookup after the switch can tell whether this build found
  		// tv_noti_content; the small types leave it null and use tv_contents instead.
  		content = null;
  		
  		// An exception in the switch, such as a non-String value cast to String or a missing view
  		// id, abandons the rest of the button setup, but the title, body and timer steps after it
  		// still run.
  		try{
	  		switch (m_iListType) {
	  		case NOTI_TYPE_SMALL_PROGRESS:
	  		{
	  			// Both small types use one wait layout; they differ only in whether progress_bar
	  			// is visible or kept as invisible space.
	  			mRoot = inflater.inflate(R.layout.snp2_module_notification_wait, viewGroup);
	  			ProgressBar pb = (ProgressBar) mRoot.findViewById(R.id.progress_bar);
	  			pb.setVisibility(View.VISIBLE);
	  			break;
	  		}
	  		case NOTI_TYPE_SMALL:
	  		{
	  			mRoot = inflater.inflate(R.layout.snp2_module_notification_wait, viewGroup);
	  			ProgressBar pb = (ProgressBar) mRoot.findViewById(R.id.progress_bar);
	  			pb.setVisibility(View.INVISIBLE);
	  			break;
	  		}
	  		case NOTI_TYPE_NO_BTN:
	  		{
	  			mRoot = inflater.inflate(R.layout.snp2_module_notification0, viewGroup);
	  			content = (TextView) mRoot.findViewById(R.id.tv_noti_content);
	  			scroll = (CustomScrollView) mRoot.findViewById(R.id.scroll);

	  			// Alert builds use the alert background with zero padding and yellow body text,
	  			// and hide a spinner kept from an earlier non-alert build, setting isStop so later
	  			// non-alert builds do not show it again.
	  			if (m_bAlert) {
	  				absLayout = (AbsoluteLayout) mRoot.findViewById(R.id.al_bg);
	  				absLayout.setBackgroundResource(R.drawable.alert);
	  				int paddingLeft = 0;
	  				int paddingRight = 0;
	  				int paddingTop = 0;
	  				int paddingBottom = 0;
	  				absLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	  				content.setTextColor(getResources().getColor(R.color.yellow));

	  				if(null != ivSpinner) {
	  					ivSpinner.setVisibility(View.INVISIBLE);
	  					isStop = true;
	  				}
	  			}
	  			else {
	  				absLayout = (AbsoluteLayout) mRoot.findViewById(R.id.al_bg);
	  				absLayout.setBackgroundResource(R.drawable.notification0);
	  				int paddingLeft = 0;
	  				int paddingRight = 0;
	  				int paddingTop = 0;
	  				int paddingBottom = 0;
	  				absLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	  				content.setTextColor(getResources().getColor(R.color.light_gray));

	  				// The spinner is looked up and shown only once, on the first non-alert build
	  				// with isStop false; later builds skip this because ivSpinner is already set.
	  				if(null == ivSpinner && !isStop) {
	  					ivSpinner = (ProgressBar) mRoot.findViewById(R.id.noti_spinner_small);
	  					ivSpinner.setVisibility(View.VISIBLE);
	  				}
	  			}
	  			break;
	  		}
	  		case NOTI_TYPE_ONE_BTN:
	  		{
	  			mRoot = inflater.inflate(R.layout.snp2_module_notification1, viewGroup);
	  			content = (TextView) mRoot.findViewById(R.id.tv_noti_content);
	  			scroll = (CustomScrollView) mRoot.findViewById(R.id.scroll);

	  			// Slot pattern repeated for every button of every type: with a btn1 label the
	  			// label is set and btn1_comment is shown below it or hidden with GONE; without a
	  			// label the label is hidden, a given comment loses its left margin, and the
	  			// comment's padding is cleared in either case.
	  			msg = (String) INPUT.get("btn1");
	  			if (msg != null) {
	  				TextView tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_1);
	  				setTextStringFace(tv, msg);
	  				msg = (String) INPUT.get("btn1_comment");
	  				tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_1_comment);
	  				if (msg == null)
	  					tv.setVisibility(View.GONE);
	  				else
	  					setTextStringFace(tv, msg);
	  			}
	  			else {
	  				TextView tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_1);
	  				tv.setVisibility(View.GONE);
	  				
	  				tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_1_comment);
	  				msg = (String) INPUT.get("btn1_comment");
	  				if (msg != null) {
	  					setMargin(null, tv);
	  					setTextStringFace(tv, msg);
	  				}
	  				initPadding(R.id.tv_noti_btn_1_comment);
	  			}
	  			// btn1_small adds a caption in the smaller scaled size and limits the comment to
	  			// one line; without it the comment may take two lines, also when it was hidden
	  			// above.
	  			msg = (String) INPUT.get("btn1_small");
	  			if (msg != null) {
	  				TextView tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_1_comment);
	  				tv.setMaxLines(1);
	  				tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_1_small);
	  				tv.setText(msg);
	  				tv.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.snp2_notifiaction_small_text))));
	  				tv.setTypeface(mFontNormal);
	  			}
	  			else {
	  				TextView tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_1_comment);
	  				tv.setMaxLines(2);
	  			}

	  			// The alert1 background is applied only in landscape, while the yellow body text
	  			// applies in both orientations.
	  			if (m_bAlert) {
	  				absLayout = (AbsoluteLayout) mRoot.findViewById(R.id.al_bg);
	  				if (TCApp.isOrientationLandscape())
	  					absLayout.setBackgroundResource(R.drawable.alert1);
	  				content.setTextColor(getResources().getColor(R.color.yellow));
	  			}
	  			// Integer.valueOf parses the string resource; the value is provisional because
	  			// setContentsLocation replaces it whenever scroll is set.
	  			itemMaxCnt = Integer.valueOf(getString(R.string.noti_1_max_cnt));
	  			break;
	  		}
	  		case NOTI_TYPE_TWO_BTN:
	  		{
	  			// Same slot pattern as ONE_BTN for buttons 1 and 2; this type has no alert
	  			// variant.
	  			mRoot = inflater.inflate(R.layout.snp2_module_notification2, viewGroup);
	  			content = (TextView) mRoot.findViewById(R.id.tv_noti_content);
	  			scroll = (CustomScrollView) mRoot.findViewById(R.id.scroll);

	  			msg = (String) INPUT.get("btn1");
	  			if (msg != null) {
	  				TextView tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_1);
	  				setTextStringFace(tv, msg);
	  				msg = (String) INPUT.get("btn1_comment");
	  				tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_1_comment);
	  				if (msg == null)
	  					tv.setVisibility(View.GONE);
	  				else
	  					setTextStringFace(tv, msg);
	  			}
	  			else {
	  				TextView tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_1);
	  				tv.setVisibility(View.GONE);

	  				tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_1_comment);
	  				msg = (String) INPUT.get("btn1_comment");
	  				if (msg != null) {
	  					setMargin(null, tv);
	  					setTextStringFace(tv, msg);
	  				}
	  				initPadding(R.id.tv_noti_btn_1_comment);
	  			}
	  			msg = (String) INPUT.get("btn1_small");
	  			if (msg != null) {
	  				TextView tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_1_comment);
	  				tv.setMaxLines(1);
	  				tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_1_small);
	  				tv.setText(msg);
	  				tv.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.snp2_notifiaction_small_text))));
	  				tv.setTypeface(mFontNormal);
	  			}
	  			else {
	  				TextView tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_1_comment);
	  				tv.setMaxLines(2);
	  			}

	  			msg = (String) INPUT.get("btn2");
	  			if (msg != null) {
	  				TextView tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_2);
	  				setTextStringFace(tv, msg);

	  				msg = (String) INPUT.get("btn2_comment");
	  				tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_2_comment);
	  				if (msg == null)
	  					tv.setVisibility(View.GONE);
	  				else
	  					setTextStringFace(tv, msg);
	  			}
	  			else {
	  				TextView tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_2);
	  				tv.setVisibility(View.GONE);
	  				
	  				tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_2_comment);
	  				msg = (String) INPUT.get("btn2_comment");
	  				if (msg != null) {
	  					setMargin(null, tv);
	  					setTextStringFace(tv, msg);
	  				}
	  				initPadding(R.id.tv_noti_btn_2_comment);
	  			}
	  			msg = (String) INPUT.get("btn2_small");
	  			if (msg != null) {
	  				TextView tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_2_comment);
	  				tv.setMaxLines(1);
	  				tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_2_small);
	  				tv.setText(msg);
	  				tv.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.snp2_notifiaction_small_text))));
	  				tv.setTypeface(mFontNormal);
	  			}
	  			else {
	  				TextView tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_2_comment);
	  				tv.setMaxLines(2);
	  			}

	  			itemMaxCnt = Integer.valueOf(getString(R.string.noti_2_max_cnt));
	  			break;
	  		}
	  		case NOTI_TYPE_THREE_BTN:
	  		{
	  			// Same slot pattern for buttons 1 to 3, with its own layout holding three button
	  			// rows.
	  			mRoot = inflater.inflate(R.layout.snp2_module_notification3, viewGroup);
	  			content = (TextView) mRoot.findViewById(R.id.tv_noti_content);
	  			scroll = (CustomScrollView) mRoot.findViewById(R.id.scroll);

	  			msg = (String) INPUT.get("btn1");
	  			if (msg != null) {
	  				TextView tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_1);
	  				setTextStringFace(tv, msg);
	  				msg = (String) INPUT.get("btn1_comment");
	  				tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_1_comment);
	  				if (msg == null)
	  					tv.setVisibility(View.GONE);
	  				else
	  					setTextStringFace(tv, msg);
	  			}
	  			else {
	  				TextView tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_1);
	  				tv.setVisibility(View.GONE);
	  				
	  				tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_1_comment);
	  				msg = (String) INPUT.get("btn1_comment");
	  				if (msg != null) {
	  					setMargin(null, tv);
	  					setTextStringFace(tv, msg);
	  				}
	  				initPadding(R.id.tv_noti_btn_1_comment);
	  			}
	  			msg = (String) INPUT.get("btn1_small");
	  			if (msg != null) {
	  				TextView tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_1_comment);
	  				tv.setMaxLines(1);
	  				tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_1_small);
	  				tv.setText(msg);
	  				tv.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.snp2_notifiaction_small_text))));
	  				tv.setTypeface(mFontNormal);
	  			}
	  			else {
	  				TextView tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_1_comment);
	  				tv.setMaxLines(2);
	  			}

	  			msg = (String) INPUT.get("btn2");
	  			if (msg != null) {
	  				TextView tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_2);
	  				setTextStringFace(tv, msg);

	  				msg = (String) INPUT.get("btn2_comment");
	  				tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_2_comment);
	  				if (msg == null)
	  					tv.setVisibility(View.GONE);
	  				else
	  					setTextStringFace(tv, msg);
	  			}
	  			else {
	  				TextView tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_2);
	  				tv.setVisibility(View.GONE);
	  				
	  				tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_2_comment);
	  				msg = (String) INPUT.get("btn2_comment");
	  				if (msg != null) {
	  					setMargin(null, tv);
	  					setTextStringFace(tv, msg);
	  				}
	  				initPadding(R.id.tv_noti_btn_2_comment);
	  			}
	  			msg = (String) INPUT.get("btn2_small");
	  			if (msg != null) {
	  				TextView tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_2_comment);
	  				tv.setMaxLines(1);
	  				tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_2_small);
	  				tv.setText(msg);
	  				tv.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.snp2_notifiaction_small_text))));
	  				tv.setTypeface(mFontNormal);
	  			}
	  			else {
	  				TextView tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_2_comment);
	  				tv.setMaxLines(2);
	  			}

	  			msg = (String) INPUT.get("btn3");
	  			if (msg != null) {
	  				TextView tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_3);
	  				setTextStringFace(tv, msg);
	  				msg = (String) INPUT.get("btn3_comment");
	  				tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_3_comment);
	  				if (msg == null)
	  					tv.setVisibility(View.GONE);
	  				else
	  					setTextStringFace(tv, msg);
	  			}
	  			else {
	  				TextView tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_3);
	  				tv.setVisibility(View.GONE);
	  				
	  				tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_3_comment);
	  				msg = (String) INPUT.get("btn3_comment");
	  				if (msg != null) {
	  					setMargin(null, tv);
	  					setTextStringFace(tv, msg);
	  				}
	  				initPadding(R.id.tv_noti_btn_3_comment);
	  			}
	  			msg = (String) INPUT.get("btn3_small");
	  			if (msg != null) {
	  				TextView tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_3_comment);
	  				tv.setMaxLines(1);
	  				tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_3_small);
	  				tv.setText(msg);
	  				tv.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.snp2_notifiaction_small_text))));
	  				tv.setTypeface(mFontNormal);
	  			}
	  			else {
	  				TextView tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_3_comment);
	  				tv.setMaxLines(2);
	  			}

	  			// Two less than the resource value, e.g. a value of 7 yields 5; FOUR_BTN uses the
	  			// same expression.
	  			itemMaxCnt = Integer.valueOf(getString(R.string.noti_3_max_cnt)) - 2;
	  			break;
	  		}
	  		case NOTI_TYPE_FOUR_BTN:
	  		{
	  			// This layout gets no scroll lookup, so scroll keeps whatever an earlier build
	  			// left in it; only buttons 1 to 4 are filled.
	  			mRoot = inflater.inflate(R.layout.snp2_module_notification4, viewGroup);
	  			content = (TextView) mRoot.findViewById(R.id.tv_noti_content);
	  			msg = (String) INPUT.get("btn1");
	  			if (msg != null) {
	  				TextView tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_1);
	  				setTextStringFace(tv, msg);
	  				msg = (String) INPUT.get("btn1_comment");
	  				tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_1_comment);
	  				if (msg == null)
	  					tv.setVisibility(View.GONE);
	  				else
	  					setTextStringFace(tv, msg);
	  			}
	  			else {
	  				TextView tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_1);
	  				tv.setVisibility(View.GONE);
	  				
	  				tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_1_comment);
	  				msg = (String) INPUT.get("btn1_comment");
	  				if (msg != null) {
	  					setMargin(null, tv);
	  					setTextStringFace(tv, msg);
	  				}
	  				initPadding(R.id.tv_noti_btn_1_comment);
	  			}
	  			msg = (String) INPUT.get("btn1_small");
	  			if (msg != null) {
	  				TextView tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_1_comment);
	  				tv.setMaxLines(1);
	  				tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_1_small);
	  				tv.setText(msg);
	  				tv.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.snp2_notifiaction_small_text))));
	  				tv.setTypeface(mFontNormal);
	  			}
	  			else {
	  				TextView tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_1_comment);
	  				tv.setMaxLines(2);
	  			}

	  			msg = (String) INPUT.get("btn2");
	  			if (msg != null) {
	  				TextView tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_2);
	  				setTextStringFace(tv, msg);
	  				msg = (String) INPUT.get("btn2_comment");
	  				tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_2_comment);
	  				if (msg == null)
	  					tv.setVisibility(View.GONE);
	  				else
	  					setTextStringFace(tv, msg);
	  			}
	  			else {
	  				TextView tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_2);
	  				tv.setVisibility(View.GONE);
	  				
	  				tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_2_comment);
	  				msg = (String) INPUT.get("btn2_comment");
	  				if (msg != null) {
	  					setMargin(null, tv);
	  					setTextStringFace(tv, msg);
	  				}
	  				initPadding(R.id.tv_noti_btn_2_comment);
	  			}
	  			msg = (String) INPUT.get("btn2_small");
	  			if (msg != null) {
	  				TextView tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_2_comment);
	  				tv.setMaxLines(1);
	  				tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_2_small);
	  				tv.setText(msg);
	  				tv.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.snp2_notifiaction_small_text))));
	  				tv.setTypeface(mFontNormal);
	  			}
	  			else {
	  				TextView tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_2_comment);
	  				tv.setMaxLines(2);
	  			}

	  			msg = (String) INPUT.get("btn3");
	  			if (msg != null) {
	  				TextView tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_3);
	  				setTextStringFace(tv, msg);
	  				msg = (String) INPUT.get("btn3_comment");
	  				tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_3_comment);
	  				if (msg == null)
	  					tv.setVisibility(View.GONE);
	  				else
	  					setTextStringFace(tv, msg);
	  			}
	  			else {
	  				TextView tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_3);
	  				tv.setVisibility(View.GONE);
	  				
	  				tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_3_comment);
	  				msg = (String) INPUT.get("btn3_comment");
	  				if (msg != null) {
	  					setMargin(null, tv);
	  					setTextStringFace(tv, msg);
	  				}
	  				initPadding(R.id.tv_noti_btn_3_comment);
	  			}
	  			msg = (String) INPUT.get("btn3_small");
	  			if (msg != null) {
	  				TextView tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_3_comment);
	  				tv.setMaxLines(1);
	  				tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_3_small);
	  				tv.setText(msg);
	  				tv.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.snp2_notifiaction_small_text))));
	  				tv.setTypeface(mFontNormal);
	  			}
	  			else {
	  				TextView tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_3_comment);
	  				tv.setMaxLines(2);
	  			}

	  			msg = (String) INPUT.get("btn4");
	  			if (msg != null) {
	  				TextView tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_4);
	  				setTextStringFace(tv, msg);

	  				msg = (String) INPUT.get("btn4_comment");
	  				tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_4_comment);
	  				if (msg == null)
	  					tv.setVisibility(View.GONE);
	  				else
	  					setTextStringFace(tv, msg);
	  			}
	  			else {
	  				TextView tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_4);
	  				tv.setVisibility(View.GONE);
	  				
	  				tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_4_comment);
	  				msg = (String) INPUT.get("btn4_comment");
	  				if (msg != null) {
	  					setMargin(null, tv);
	  					setTextStringFace(tv, msg);
	  				}
	  				initPadding(R.id.tv_noti_btn_4_comment);
	  			}
	  			msg = (String) INPUT.get("btn4_small");
	  			if (msg != null) {
	  				TextView tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_4_comment);
	  				tv.setMaxLines(1);
	  				tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_4_small);
	  				tv.setText(msg);
	  				tv.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.snp2_notifiaction_small_text))));
	  				tv.setTypeface(mFontNormal);
	  			}
	  			else {
	  				TextView tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_4_comment);
	  				tv.setMaxLines(2);
	  			}

	  			itemMaxCnt = Integer.valueOf(getString(R.string.noti_3_max_cnt)) - 2;
	  			break;
	  		}
	  		case NOTI_TYPE_FIVE_BTN:
	  		{
	  			// Neither content nor scroll is looked up here, and the return after the title
	  			// below skips the body text entirely for this type.
	  			mRoot = inflater.inflate(R.layout.snp2_module_notification5, viewGroup);

	  			msg = (String) INPUT.get("btn1");
	  			if (msg != null) {
	  				TextView tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_1);
	  				setTextStringFace(tv, msg);
	  				msg = (String) INPUT.get("btn1_comment");
	  				tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_1_comment);
	  				if (msg == null)
	  					tv.setVisibility(View.GONE);
	  				else
	  					setTextStringFace(tv, msg);
	  			}
	  			else {
	  				TextView tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_1);
	  				tv.setVisibility(View.GONE);
	  				
	  				tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_1_comment);
	  				msg = (String) INPUT.get("btn1_comment");
	  				if (msg != null) {
	  					setMargin(null, tv);
	  					setTextStringFace(tv, msg);
	  				}
	  				initPadding(R.id.tv_noti_btn_1_comment);
	  			}
	  			msg = (String) INPUT.get("btn1_small");
	  			if (msg != null) {
	  				TextView tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_1_comment);
	  				tv.setMaxLines(1);
	  				tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_1_small);
	  				tv.setText(msg);
	  				tv.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.snp2_notifiaction_small_text))));
	  				tv.setTypeface(mFontNormal);
	  			}
	  			else {
	  				TextView tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_1_comment);
	  				tv.setMaxLines(2);
	  			}


	  			msg = (String) INPUT.get("btn2");
	  			if (msg != null) {
	  				TextView tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_2);
	  				setTextStringFace(tv, msg);

	  				msg = (String) INPUT.get("btn2_comment");
	  				tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_2_comment);
	  				if (msg == null)
	  					tv.setVisibility(View.GONE);
	  				else
	  					setTextStringFace(tv, msg);
	  			}
	  			else {
	  				TextView tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_2);
	  				tv.setVisibility(View.GONE);
	  				
	  				tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_2_comment);
	  				msg = (String) INPUT.get("btn2_comment");
	  				if (msg != null) {
	  					setMargin(null, tv);
	  					setTextStringFace(tv, msg);
	  				}
	  				initPadding(R.id.tv_noti_btn_2_comment);
	  			}
	  			msg = (String) INPUT.get("btn2_small");
	  			if (msg != null) {
	  				TextView tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_2_comment);
	  				tv.setMaxLines(1);
	  				tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_2_small);
	  				tv.setText(msg);
	  				tv.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.snp2_notifiaction_small_text))));
	  				tv.setTypeface(mFontNormal);
	  			}
	  			else {
	  				TextView tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_2_comment);
	  				tv.setMaxLines(2);
	  			}


	  			msg = (String) INPUT.get("btn3");
	  			if (msg != null) {
	  				TextView tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_3);
	  				setTextStringFace(tv, msg);
	  				msg = (String) INPUT.get("btn3_comment");
	  				tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_3_comment);
	  				if (msg == null)
	  					tv.setVisibility(View.GONE);
	  				else
	  					setTextStringFace(tv, msg);
	  			}
	  			else {
	  				TextView tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_3);
	  				tv.setVisibility(View.GONE);
	  				
	  				tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_3_comment);
	  				msg = (String) INPUT.get("btn3_comment");
	  				if (msg != null) {
	  					setMargin(null, tv);
	  					setTextStringFace(tv, msg);
	  				}
	  				initPadding(R.id.tv_noti_btn_3_comment);
	  			}
	  			msg = (String) INPUT.get("btn3_small");
	  			if (msg != null) {
	  				TextView tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_3_comment);
	  				tv.setMaxLines(1);
	  				tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_3_small);
	  				tv.setText(msg);
	  				tv.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.snp2_notifiaction_small_text))));
	  				tv.setTypeface(mFontNormal);
	  			}
	  			else {
	  				TextView tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_3_comment);
	  				tv.setMaxLines(2);
	  			}

	  			msg = (String) INPUT.get("btn4");
	  			if (msg != null) {
	  				TextView tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_4);
	  				setTextStringFace(tv, msg);
	  				msg = (String) INPUT.get("btn4_comment");
	  				tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_4_comment);
	  				if (msg == null)
	  					tv.setVisibility(View.GONE);
	  				else
	  					setTextStringFace(tv, msg);
	  			}
	  			else {
	  				TextView tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_4);
	  				tv.setVisibility(View.GONE);
	  				
	  				tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_4_comment);
	  				msg = (String) INPUT.get("btn4_comment");
	  				if (msg != null) {
	  					setMargin(null, tv);
	  					setTextStringFace(tv, msg);
	  				}
	  				initPadding(R.id.tv_noti_btn_4_comment);
	  			}
	  			msg = (String) INPUT.get("btn4_small");
	  			if (msg != null) {
	  				TextView tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_4_comment);
	  				tv.setMaxLines(1);
	  				tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_4_small);
	  				tv.setText(msg);
	  				tv.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.snp2_notifiaction_small_text))));
	  				tv.setTypeface(mFontNormal);
	  			}
	  			else {
	  				TextView tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_4_comment);
	  				tv.setMaxLines(2);
	  			}

	  			msg = (String) INPUT.get("btn5");
	  			if (msg != null) {
	  				TextView tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_5);
	  				setTextStringFace(tv, msg);

	  				msg = (String) INPUT.get("btn5_comment");
	  				tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_5_comment);
	  				if (msg == null)
	  					tv.setVisibility(View.GONE);
	  				else
	  					setTextStringFace(tv, msg);
	  			}
	  			else {
	  				TextView tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_5);
	  				tv.setVisibility(View.GONE);
	  				
	  				tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_5_comment);
					msg = (String) INPUT.get("btn5_comment");
	  				if (msg != null) {
	  					setMargin(null, tv);
	  					setTextStringFace(tv, msg);
	  				}
	  				initPadding(R.id.tv_noti_btn_5_comment);
	  			}
	  			msg = (String) INPUT.get("btn5_small");
	  			if (msg != null) {
	  				TextView tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_5_comment);
	  				tv.setMaxLines(1);
	  				tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_5_small);
	  				tv.setText(msg);
	  				tv.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.snp2_notifiaction_small_text))));
	  				tv.setTypeface(mFontNormal);
	  			}
	  			else {
	  				TextView tv = (TextView) mRoot.findViewById(R.id.tv_noti_btn_5_comment);
	  				tv.setMaxLines(2);
	  			}
	  			break;
	  		}
	  		}
	  	}
		catch (Exception ex){
			ex.printStackTrace();
		}

  		try{
  			// Layouts with tv_noti_title use it, the others fall back to tv_title; if neither
  			// exists the next call throws and the catch skips the body and its placement as well.
  			TextView textView = (TextView) mRoot.findViewById(R.id.tv_noti_title);
  			if (textView == null)
  				textView = (TextView) mRoot.findViewById(R.id.tv_title);

  			// A missing title key yields null, which TextView shows as empty text.
  			msg = (String) INPUT.get("title");
  			textView.setTextColor(getResources().getColor(R.color.white));
  			textView.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.notification_title))));
  			setTextStringFace(textView, msg);
  			
  			// Returning here leaves getRootView, so for FIVE_BTN the body, its placement and the
  			// timer post at the end are all skipped by this build.
  			if (m_iListType == NotificationList.NOTI_TYPE_FIVE_BTN)
  				return;
  			
  			msg = (String)INPUT.get("content");
	  		// Only the small types reach this with content null, since every other remaining type
	  		// found tv_noti_content in the switch unless it threw first; for them tv_contents is
	  		// used with the contents size and normal font.
	  		if (content == null) {
	  			content = (TextView)mRoot.findViewById(R.id.tv_contents);
	  			content.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.notification_contents))));
	  			content.setTypeface(mFontNormal);
		  	}
	  		setTextStringFace(content, msg);
	  
	  		// contents margin
	  		if (m_iListType == NotificationList.NOTI_TYPE_NO_BTN || m_iListType == NotificationList.NOTI_TYPE_ONE_BTN)
	  			setContentsLocation(true);
	  		else
	  			setContentsLocation(false);
  		}
		catch(Exception ex){
			ex.printStackTrace();
		}

  		// Removing the pending message before posting makes a rebuild restart the countdown
  		// instead of queueing a second message, which would run quit() and onNotiCloseTimeOut
  		// twice. Example: nTimeOut 5000 closes the panel five seconds after the last build or
  		// touch-up.
  		if (m_nTimeout != -1) {
  			m_handler.removeMessages(0);
  			m_handler.sendEmptyMessageDelayed(0, m_nTimeout);
  		}
  	}

  	/**
  	 * Sets the text with the normal font and the scaled contents text size.
  	 * 
  	 * @param textView
  	 *            text가 정렬될 textview
  	 * @param text
  	 *            text
  	 */
  	public void setTextStringFace(TextView textView, String text) {
  		// Every text set through here, including the title and button labels, gets the contents
  		// size scaled by ClassCommon.getScaleTextSize from the notification_contents resource, so
  		// any size set on the view just before is replaced.
  		textView.setText(text);
		textView.setTypeface(mFontNormal);
		textView.setTextSize(ClassCommon.getScaleTextSize(getContext(), Float.valueOf(getString(R.string.notification_contents))));
  		
		log.print(" " + textView.getText());
  	}

  	/**
  	 * contents위치를 결정한다. label(길이 1번째줄 간주) contents(2번째줄 부터) 관계로 contents가 2번째 줄 부터 좌측
  	 * 정렬, 가운대 정렬이 될수 있도록
  	 * @return void
  	 */
  	private void setContentsLocation(boolean scroll_hide) {
  		try{
	  		// getLineCount returns 0 while the TextView has no layout yet, and getHeight is 0
	  		// before the scroll view is measured; both can hold here because this runs straight
	  		// after inflation.
	  		textHeight = content.getLineHeight();
	  		itemTotalCnt = content.getLineCount();
	  		if (null != scroll)
	  			itemMaxCnt = scroll.getHeight() / textHeight;
	
	  		// With both counts 0 and scroll_hide false (TWO_BTN and above, and the small types),
	  		// ll_scroll is placed by its text alone: top and horizontally centred when the text
	  		// has a line break, fully centred otherwise. The gravity argument is the FrameLayout
	  		// layout gravity, so it positions ll_scroll inside its parent.
	  		if (itemTotalCnt == 0 && itemMaxCnt == 0 && !scroll_hide) {
	  			String strContents = content.getText().toString();
	  			if (strContents.contains("\n")) {
	  				LinearLayout ll = (LinearLayout) mRoot.findViewById(R.id.ll_scroll);
	  				if(null != ll)
	  					ll.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL));
	  			}
	  			else {
	  				LinearLayout ll = (LinearLayout) mRoot.findViewById(R.id.ll_scroll);
	  				if(null != ll)
	  					ll.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
	  			}
	  		}
	  		else if (itemTotalCnt <= itemMaxCnt) {
	  			// Reached also when both counts are 0 and scroll_hide is true, since 0 <= 0, so
	  			// NO_BTN and ONE_BTN then centre ll_scroll vertically; 3 lines with room for 5
	  			// lands here too. FOUR_BTN centres the content view itself instead, and the small
	  			// types are left untouched.
	  			if ((m_iListType == NotificationList.NOTI_TYPE_ONE_BTN || m_iListType == NotificationList.NOTI_TYPE_NO_BTN) || (m_iListType == NotificationList.NOTI_TYPE_THREE_BTN || m_iListType == NotificationList.NOTI_TYPE_TWO_BTN)) {
	  				LinearLayout ll = (LinearLayout) mRoot.findViewById(R.id.ll_scroll);
	  				if(null != ll)
	  					ll.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL));
	  			}
	  			else if (m_iListType != NotificationList.NOTI_TYPE_SMALL && m_iListType != NotificationList.NOTI_TYPE_SMALL_PROGRESS)
	  				content.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL));
	  		}
	  		else {
	  			// More lines than fit, e.g. 8 lines with room for 5: types 0 to 3 pin ll_scroll to
	  			// the top, centred horizontally, so the text starts at its first line and scrolls
	  			// from there.
	  			if (m_iListType == NotificationList.NOTI_TYPE_TWO_BTN || m_iListType == NotificationList.NOTI_TYPE_THREE_BTN || (m_iListType == NotificationList.NOTI_TYPE_ONE_BTN || m_iListType == NotificationList.NOTI_TYPE_NO_BTN)) {
	  				LinearLayout ll = (LinearLayout) mRoot.findViewById(R.id.ll_scroll);
	  				if(null != ll)
	  					ll.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL));
	  			}
	  		}
	  		// Made visible after placement; an exception earlier in the try skips this line.
	  		content.setVisibility(View.VISIBLE);
	
	  		// NO_BTN type height fill when text max line, set arrow
	  		if ((m_iListType == NotificationList.NOTI_TYPE_TWO_BTN || (m_iListType == NotificationList.NOTI_TYPE_ONE_BTN || m_iListType == NotificationList.NOTI_TYPE_NO_BTN)) && itemMaxCnt < itemTotalCnt) {
	  			ClassCommon.setScrollArrowStatusImage(mRoot, itemPos, itemTotalCnt, itemMaxCnt);
	  		}
  		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
  	}
 
  	/** 
  	 * Button Event를 등록한다
  	 * @return void
  	 */
  	public void registerEvent() {
  		try{
	  		// Cases have no break, so a type registers its own highest button and every lower one,
	  		// then the scroll listeners; e.g. THREE_BTN sets buttons 3, 2 and 1. The small types
	  		// match no case and only reach hideScrollBtn, and a missing button view throws,
	  		// skipping the remaining registrations.
	  		switch (m_iListType) {
	  		case NOTI_TYPE_FIVE_BTN:
	  		{
	  			LinearLayout btn5 = (LinearLayout) mRoot.findViewById(R.id.ll_noti_btn_5_bg);
	  			btn5.setOnTouchListener(this);
	  		}
	  		case NOTI_TYPE_FOUR_BTN:
	  		{
	  			LinearLayout btn4 = (LinearLayout) mRoot.findViewById(R.id.ll_noti_btn_4_bg);
	  			btn4.setOnTouchListener(this);
	  		}
	  		case NOTI_TYPE_THREE_BTN:
	  		{
	  			LinearLayout btn3 = (LinearLayout) mRoot.findViewById(R.id.ll_noti_btn_3_bg);
	  			btn3.setOnTouchListener(this);
	  		}
	  		case NOTI_TYPE_TWO_BTN:
	  		{
	  			LinearLayout btn2 = (LinearLayout) mRoot.findViewById(R.id.ll_noti_btn_2_bg);
	  			btn2.setOnTouchListener(this);
	  		}
	  		case NOTI_TYPE_ONE_BTN:
	  		{
	  			LinearLayout btn1 = (LinearLayout) mRoot.findViewById(R.id.ll_noti_btn_1_bg);
	  			btn1.setOnTouchListener(this);
	  		}
	  		case NOTI_TYPE_NO_BTN:
	  		{
	  			// Only a build whose scroll reference is set gets the line-position tracking.
	  			if (scroll != null) {
	  				scroll.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (MotionEvent.ACTION_UP == event.getAction()) {
								// touch free, start timer of check stop scrolling
								scroll.startScrollerTask();
							}
							else if (MotionEvent.ACTION_MOVE == event.getAction()) {
								// calculate position where touch view 
								int nY = scroll.getScrollY();
								// Integer division, e.g. scrollY 130 with textHeight 40 gives 3;
								// textHeight has to be set by setContentsLocation by then, as 0
								// would throw ArithmeticException.
								itemPos = nY / textHeight;
							}
							// Returning false leaves the event to the scroll view itself, so
							// scrolling still works.
							return false;
						}
					});

	  				// Recomputes itemPos with the same division when the scroll view reports that
	  				// scrolling stopped, so movement that continues after the finger lifts is
	  				// counted too.
	  				scroll.setOnScrollStoppedListener(new CustomScrollView.OnScrollStoppedListener(){
						@Override
						public void onScrollStopped() {
							int nY = scroll.getScrollY();
							itemPos = nY / textHeight;
						}
					});
	  			}
	  		}
	  		}
  		}
		catch (Exception ex){
			ex.printStackTrace();
		}
  		
  		// Runs outside the try so the arrows are handled even when a listener could not be
  		// attached.
  		hideScrollBtn();
  	}
  
  	/**
  	 * Runs after getRootView has set the title, so its text can be checked. Without tv_noti_title
  	 * both arrows are hidden; with it they are hidden unless the title contains the phrase tested
  	 * below. ibtn_down is looked up only when ibtn_up exists.
  	 */
  	private void hideScrollBtn() {
  		TextView tvTitle = (TextView) mRoot.findViewById(R.id.tv_noti_title);
  		if (tvTitle == null) {
  			ImageButton ib = (ImageButton) mRoot.findViewById(R.id.ibtn_up);
  			if (ib != null) {
	  			ib.setVisibility(View.INVISIBLE);
	  			ib = (ImageButton) mRoot.findViewById(R.id.ibtn_down);
	  			ib.setVisibility(View.INVISIBLE);
  			}
  			return;
  		}
  		// Only a title containing this exact, case-sensitive phrase leaves the arrows as the
  		// layout defines them.
  		if (tvTitle.getText().toString().contains("Why Is This Track Playing?"))
  			return;
  		else {
  			ImageButton ib = (ImageButton) mRoot.findViewById(R.id.ibtn_up);
  			if (ib != null) {
	  			ib.setVisibility(View.INVISIBLE);
	  			ib = (ImageButton) mRoot.findViewById(R.id.ibtn_down);
	  			ib.setVisibility(View.INVISIBLE);
  			}
  		}
  	}

  	/**
  	 * Empty: button presses are handled in onTouch on ACTION_UP.
  	 */
  	@Override
	public void onClick(View v) {

  	}

  	/**
  	 * Empty list-scroll callback; scroll position is tracked through the scroll view listeners
  	 * attached in registerEvent.
  	 */
  	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

  	}

  	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

  	}

	/**
	 * Empty; the panel is refreshed by rebuilding through SetMsg or a configuration change.
	 */
	@Override
	public void updateView() {
	}
}
