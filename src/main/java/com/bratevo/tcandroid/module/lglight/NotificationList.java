/*
 * Shows a popup notification with a title, a body text and up to five tappable button rows, or a
 * small wait view, and reports which button was pressed. A caller hands a key/value table to
 * SetMsg, which reads the timing, type and alert settings and asks the main module to rebuild the
 * view. Each rebuild runs populateViewForOrientation, then getRootView, which inflates one layout,
 * fills its texts and arms the auto-close timer, then init and registerEvent, which attach the
 * touch listeners. Button taps go to pMain.NotiHandler, and m_handler closes the popup when the
 * timeout runs out. A spinner animation steps through image frames with a Timer and handlerSpinner
 * until isStop is set.
 */
package com.bratevo.tcandroid.module.lglight;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.custom.CustomScrollView;
import com.bratevo.tcandroid.viewtype.ActionType;
import com.bratevo.tcandroid.viewtype.DefaultFragment;
import com.bratevo.tcandroid.viewtype.ViewType;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fragment that builds its whole view from the INPUT table and rebuilds it on SetMsg and on
 * configuration changes. It shares state with the main module through pMain: it sets nPageDetail,
 * keeps bIsChildResumed in step with its own resume state, reads nNotiPage, and calls NotiHandler.
 */
public class NotificationList extends DefaultFragment implements View.OnClickListener, AbsListView.OnScrollListener, View.OnTouchListener{

	/**
	 * Layout type codes for m_iListType; the number for the button types equals the number of
	 * button rows that registerEvent wires up, so FIVE_BTN (5) registers rows 5 down to 1.
	 */
	public static final int NOTI_TYPE_NO_BTN = 0;
	public static final int NOTI_TYPE_ONE_BTN = 1;
	public static final int NOTI_TYPE_TWO_BTN = 2;
	public static final int NOTI_TYPE_THREE_BTN = 3;
	public static final int NOTI_TYPE_FOUR_BTN = 4;
	public static final int NOTI_TYPE_FIVE_BTN = 5;
	/**
	 * Both small types inflate the same wait layout and differ only in whether its progress bar is
	 * visible; no case in registerEvent matches them, so they get no button or scroll listeners.
	 */
	public static final int NOTI_TYPE_SMALL_PROGRESS = 10;
	public static final int NOTI_TYPE_SMALL = 11;
	/**
	 * Auto-close delays in milliseconds for m_nTimeout; NONE (-1) is the value every timeout check
	 * compares against, and with it no close message is ever posted.
	 */
	public static final int NOTI_TIMEOUT_NONE = -1;
	/**
	 * 5 * 1000 = 5000 ms; SHORT is the shorter 3000 ms and MEDIUM 15000 ms.
	 */
	public static final int NOTI_TIMEOUT_5_SEC = 5*1000;
	public static final int NOTI_TIMEOUT_SHORT = 3*1000;
	public static final int NOTI_TIMEOUT_MEDIUM = 15*1000;
	public static final int NOTI_TIMEOUT_20_SEC = 20*1000;
	public static final int NOTI_TIMEOUT_LONG = 30*1000;


	/**
	 * Callbacks reached through pMain.NotiHandler: onNotiClicked gets the button number 1 to 5
	 * from onTouch, and onNotiCloseTimeOut comes only from m_handler after the auto-close fires.
	 */
	public interface OnNotiListener {
		public void onNotiClicked(int item);
		public void onNotiCloseTimeOut();
	}

	/**
	 * Message table from SetMsg. Keys read in this class are nTimeOut, notiType, is_alert,
	 * is_progress_stop, title, content, and btnN, btnN_comment and btnN_small for N from 1 to 5;
	 * the text values are cast to String, so any other value type throws inside getRootView's try
	 * block and the rest of that block is not filled in.
	 */
	private Hashtable<String, Object> INPUT;
	public int m_iListType = NOTI_TYPE_NO_BTN;
	public boolean m_bAlert = false;
	public View mRoot;
	private CustomScrollView scroll = null;
	private TextView content = null;
	/**
	 * Height of one body-text line in pixels, set by setContentsLocation; it is the divisor that
	 * turns a scroll offset into a line index, and it stays 0 until that method has run.
	 */
	private int textHeight = 0;
	/**
	 * Index of the first visible body line, worked out as scrollY / textHeight; for example a
	 * scroll offset of 95 px with 30 px lines gives 3. It is passed to the scroll-arrow update.
	 */
	private int itemPos = 0;
	/**
	 * Number of body lines that fit. getRootView first sets it from a per-type resource, and
	 * setContentsLocation replaces it with scroll height / line height whenever a scroll view was
	 * found.
	 */
	private int itemMaxCnt = 0;
	/**
	 * Number of lines the body text wraps to, read after layout in setContentsLocation.
	 */
	private int itemTotalCnt = 0;

	/**
	 * Delay before m_handler closes the popup; it is set only through SetMsg from the nTimeOut key
	 * and is read whenever the close message is armed or rearmed.
	 */
	public int m_nTimeout = NOTI_TIMEOUT_NONE;

    /**
     * Spinner image of the current build. It also acts as a flag: null means no frame loop is
     * running, which getRootView uses to decide whether to start one, and onDestroyView resets it
     * to null.
     */
    private ImageView ivSpinner = null;
    private Timer timerSpinner = null;
    /**
     * Frame count of the spinner; frames are looked up by name with suffixes 1 through 12.
     */
    private final int iSpinnerMaxCnt = 12;
	private int iSpinnerCnt = 1;

    /**
     * Once true, handlerSpinner stops scheduling the next frame, so the loop ends after the frame
     * it is drawing. It is set from the is_progress_stop key or by an alert build that finds a
     * running spinner.
     */
    private boolean isStop = false;
    private boolean isConfigurationChanged = false;

	private LGLightMainModule pMain;

	/**
	 * Leaves pMain null, and every lifecycle, touch and handler method here dereferences pMain, so
	 * a fragment built this way needs pMain before any of those run.
	 */
	public NotificationList() {
		super();
	}

	/**
	 * Besides keeping the main module, construction writes a fixed page value into
	 * pMain.nPageDetail.
	 */
	public NotificationList(LGLightMainModule pMain) {
		super(ViewType.DEFAULT, ActionType.DEFAULT);
		this.pMain = pMain;
		this.pMain.nPageDetail = 13;
	}

	/**
	 * Keys missing from msg keep their earlier values, so a second call without notiType keeps the
	 * previous layout type. For example {"nTimeOut":"5000","notiType":"2"} gives a two-button
	 * popup that closes after 5 s. Numbers are parsed from toString(), so a non-numeric value
	 * throws NumberFormatException straight to the caller. Boolean.parseBoolean yields true only
	 * for "true" in any case, and false for every other value.
	 */
	public void SetMsg(Hashtable<String, Object> msg) {
        INPUT = msg;
        if (INPUT.containsKey("nTimeOut"))
        	m_nTimeout = Integer.parseInt(INPUT.get("nTimeOut").toString());
        if (INPUT.containsKey("notiType"))
        	m_iListType = Integer.parseInt(INPUT.get("notiType").toString());
		if (INPUT.containsKey("is_alert"))
			m_bAlert = Boolean.parseBoolean(INPUT.get("is_alert").toString());
        if (INPUT.containsKey("is_progress_stop"))
            isStop = Boolean.parseBoolean(INPUT.get("is_progress_stop").toString());

		// The rebuild is skipped while isStopFragment() reports true; otherwise it is handed to
		// pMain.SetUiRunnable and redraws into the fragment's current root view with the new
		// settings.
		if(!isStopFragment()) {
			pMain.SetUiRunnable(new Runnable() {
				@Override
				public void run() {
					LayoutInflater inflater = LayoutInflater.from(getActivity());
					populateViewForOrientation(inflater, (ViewGroup)getView());
				}});
		}
	}

	/**
	 * A press cancels the pending auto-close, and the release rearms the full timeout from that
	 * moment. With a 15000 ms timeout, a finger lifted after 40 s of reading still leaves 15 s
	 * before the popup closes.
	 */
	@Override
	public void dispatchTouchEvent(MotionEvent event) {
		switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
            	m_handler.removeMessages(0);
            	break;
            case MotionEvent.ACTION_UP:
            	if(m_nTimeout != NOTI_TIMEOUT_NONE){
            		m_handler.sendEmptyMessageDelayed(0, m_nTimeout);
            	}
                break;
        }
	}

    /**
     * Order matters: the old children are removed first so each build holds only one layout, and
     * getRootView must run before init because registerEvent looks up its views in the mRoot it
     * sets.
     */
    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
        viewGroup.removeAllViewsInLayout();
        getRootView(inflater, viewGroup);
        init();
        registerEvent();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        FrameLayout mFrame = new FrameLayout(getActivity());
        // Returning true consumes every touch that the popup's children do not handle, so taps on
        // empty parts of the popup are not passed on to views beneath it.
        mFrame.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
        });
        populateViewForOrientation(inflater, mFrame);

        return mFrame;
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        populateViewForOrientation(inflater, (ViewGroup)getView());
    }

	@Override
	public void onResume() {
		super.onResume();
		// Tells the main module that this child is in the foreground; onPause clears the same
		// flag.
		pMain.bIsChildResumed = true;
	}

	@Override
	public void onPause() {
        super.onPause();
		pMain.bIsChildResumed = false;
	}

	@Override
	public void onDestroyView() {
		// Tears down everything that could call back into the destroyed view: the pending close
		// message, the frame timer and any queued frame message.
		m_handler.removeMessages(0);
		if (timerSpinner != null) {
			timerSpinner.cancel();
			timerSpinner = null;
		}
		handlerSpinner.removeMessages(1);
		// With ivSpinner null, a frame message that still arrives returns at once, and the next
		// build starts a fresh frame loop.
		ivSpinner = null;
		super.onDestroyView();
	}

	/**
	 * Listener for the button background rows registered in registerEvent. It shows the pressed
	 * drawable on DOWN and clears it to transparent on UP or CANCEL.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try
		{
			log.print("onTouch()");

			if (event.getAction() == MotionEvent.ACTION_DOWN)
				v.setBackgroundResource(R.drawable.sys_ui_notification_button_press);
			else if (event.getAction() == MotionEvent.ACTION_UP){
				v.setBackgroundColor(Color.argb(0, 0, 0, 0));
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL){
				v.setBackgroundColor(Color.argb(0, 0, 0, 0));
			}

        	// Any touch on a button cancels the pending auto-close; this method does not rearm it,
        	// and only dispatchTouchEvent posts the close message again.
        	if(m_nTimeout != NOTI_TIMEOUT_NONE){m_handler.removeMessages(0);}
			int nItenId = v.getId();
			// A button fires only on release, and the row's view id is mapped to its number 1 to
			// 5; nothing is reported when NotiHandler is null. Returning true keeps the row
			// receiving events, so the UP event arrives after the DOWN.
			if(event.getAction() == MotionEvent.ACTION_UP){
				switch(nItenId){
				case R.id.ll_noti_btn_1_bg:if(pMain.NotiHandler!=null){pMain.NotiHandler.onNotiClicked(1);}break;
				case R.id.ll_noti_btn_2_bg:if(pMain.NotiHandler!=null){pMain.NotiHandler.onNotiClicked(2);}break;
				case R.id.ll_noti_btn_3_bg:if(pMain.NotiHandler!=null){pMain.NotiHandler.onNotiClicked(3);}break;
				case R.id.ll_noti_btn_4_bg:if(pMain.NotiHandler!=null){pMain.NotiHandler.onNotiClicked(4);}break;
				case R.id.ll_noti_btn_5_bg:if(pMain.NotiHandler!=null){pMain.NotiHandler.onNotiClicked(5);}break;
				}
			}
		}
		catch(Exception e){}
		return true;
	}


	@Override
	public void onClick(View v) {
	}


	/**
	 * Runs registerEvent inside its own try block. populateViewForOrientation calls this method
	 * and then registerEvent again, so the listeners are assigned twice in each build, and
	 * setOnTouchListener replaces the earlier listener.
	 */
	public void init()
	{
		try {
			registerEvent();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Zeroes the left and right margins in the view's current layout params; the cast needs the
	 * parent to have given it MarginLayoutParams. It is used when a button's comment text is shown
	 * without its label.
	 */
	private void setMargin(ViewGroup.MarginLayoutParams newParam, TextView view){

		ViewGroup.MarginLayoutParams newParamView = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		newParamView.leftMargin = 0;
		newParamView.rightMargin = 0;
		view.setLayoutParams(newParamView);
	}
	/**
	 * Looks the view up by id in mRoot and clears all four paddings.
	 */
	private void initPadding(int tv){
		TextView view = (TextView) mRoot.findViewById(tv);
		view.setPadding(0, 0, 0, 0);
	}



	/**
	 * Inflates the layout for m_iListType into viewGroup and fills it from INPUT. For each button
	 * N, a btnN text fills the label and btnN_comment, which is hidden when it is missing. Without
	 * btnN the label is hidden and the comment alone is shown flush, with margins and padding
	 * zeroed. With btnN_small the comment is cut to one line and a small line is added; without it
	 * the comment gets two lines. The title is filled next, then the body text, and last the
	 * timeout is armed.
	 */
	public void getRootView(LayoutInflater inflater, ViewGroup viewGroup)
	{
		// Cleared so that views from the previous build are never reused; the layouts that do not
		// set these fields leave them null, which the body-text and scroll code below test for.
		content = null;
		scroll = null;
		try{
		switch(m_iListType){
	        case NOTI_TYPE_NO_BTN:
	        	// Because a root is passed, inflate attaches the layout to viewGroup and returns
	        	// viewGroup itself, so mRoot is the container and every later findViewById
	        	// searches the whole popup.
	        	mRoot = inflater.inflate(R.layout.snp2_module_notification0, viewGroup);
	        	content = (TextView)mRoot.findViewById(R.id.tv_noti_content);
	        	scroll = (CustomScrollView)mRoot.findViewById(R.id.scroll);
				// An alert uses the alert background with yellow text. When a spinner from an
				// earlier build exists, the new spinner image is hidden and isStop is set, so the
				// running frame loop ends after its current frame.
				if (m_bAlert) {
					((AbsoluteLayout) mRoot.findViewById(R.id.al_bg)).setBackgroundResource(R.drawable.alert);
					content.setTextColor(getResources().getColor(R.color.yellow));
					if (ivSpinner != null) {
						ivSpinner = (ImageView) mRoot.findViewById(R.id.noti_spinner_small);
						ivSpinner.setVisibility(View.INVISIBLE);
						isStop = true;
					}
				} else {
					((AbsoluteLayout) mRoot.findViewById(R.id.al_bg)).setBackgroundResource(R.drawable.notification0);
					content.setTextColor(getResources().getColor(R.color.light_gray));

					// The frame loop is started only when none is running and never after
					// isStop is set; a rebuild points the running loop at the new spinner.
					if (!isStop) {
						boolean bStart = ivSpinner == null;
						ivSpinner = (ImageView) mRoot.findViewById(R.id.noti_spinner_small);
						ivSpinner.setVisibility(View.VISIBLE);
						if (bStart)
							handlerSpinner.sendEmptyMessage(1);
					}
				}
	            break;
	        // One-button layout. The pattern from the button code below is repeated once per row
	        // in the two- to five-button cases.
	        case NOTI_TYPE_ONE_BTN: {
	        	String str1;
	        	mRoot = inflater.inflate(R.layout.snp2_module_notification1, viewGroup);
	        	content = (TextView)mRoot.findViewById(R.id.tv_noti_content);
	        	scroll = (CustomScrollView)mRoot.findViewById(R.id.scroll);
	        	TextView btn1_comment;
				// The assignment inside the condition both reads and tests btn1; with a label
				// present, a missing btn1_comment hides the comment view.
				if((str1 = (String)INPUT.get("btn1")) != null){
					setTextStringFace((TextView)mRoot.findViewById(R.id.tv_noti_btn_1), str1);
		        	str1 = (String)INPUT.get("btn1_comment");
		        	btn1_comment = (TextView)mRoot.findViewById(R.id.tv_noti_btn_1_comment);
		        	if (str1 == null){
		        		btn1_comment.setVisibility(View.GONE);
		        	} else {
		        	setTextStringFace(btn1_comment, str1);
		        	}
				} else {
		        	((TextView)mRoot.findViewById(R.id.tv_noti_btn_1)).setVisibility(View.GONE);
		        	// Without a label, the comment view is still looked up because the btn1_small
		        	// step below sets its line limit either way.
		        	btn1_comment = (TextView)mRoot.findViewById(R.id.tv_noti_btn_1_comment);
		        	str1 = (String)INPUT.get("btn1_comment");
		        	if (str1 != null){
		        		setMargin(null, btn1_comment);
		        		setTextStringFace(btn1_comment, str1);
		        	}
		        	// Padding is cleared even when no comment text exists, so the row stays flush
		        	// in both cases.
		        	initPadding(R.id.tv_noti_btn_1_comment);
				}

	        	str1 = (String)INPUT.get("btn1_small");
	        	if (str1 != null){
	        		// A small line takes the space of the comment's second line.
	        		btn1_comment.setMaxLines(1);
	        		TextView btn1_small = (TextView)mRoot.findViewById(R.id.tv_noti_btn_1_small);
	        		btn1_small.setText(str1);
	        		// The small text size comes from a string resource parsed as a float and
	        		// scaled by ClassCommon for the app context.
	        		btn1_small.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.snp2_notifiaction_small_text))));
	        		btn1_small.setTypeface(mFontNormal);
	        	} else {
	        		btn1_comment.setMaxLines(2);
	        	}

				// Only the alert case changes anything here, using the alert1 background and
				// yellow body text; otherwise the layout's own background stays.
				if (m_bAlert) {
					((AbsoluteLayout) mRoot.findViewById(R.id.al_bg)).setBackgroundResource(R.drawable.alert1);
					content.setTextColor(getResources().getColor(R.color.yellow));
				}
	        	// The starting line capacity comes from a per-type resource; setContentsLocation
	        	// replaces it once the scroll view has been measured.
	        	itemMaxCnt = Integer.valueOf(getString(R.string.noti_1_max_cnt));
	        	break;
	        }
	        // Two-button layout with the same per-row filling for rows 1 and 2; there is no alert
	        // styling in this case.
	        case NOTI_TYPE_TWO_BTN: {
	        	mRoot = inflater.inflate(R.layout.snp2_module_notification2, viewGroup);
	        	content = (TextView)mRoot.findViewById(R.id.tv_noti_content);
	        	scroll = (CustomScrollView)mRoot.findViewById(R.id.scroll);
	        	String str4;
	        	TextView btn1_comment;
				if((str4 = (String)INPUT.get("btn1")) != null){
					setTextStringFace((TextView)mRoot.findViewById(R.id.tv_noti_btn_1), str4);
		        	str4 = (String)INPUT.get("btn1_comment");
		        	btn1_comment = (TextView)mRoot.findViewById(R.id.tv_noti_btn_1_comment);
		        	if (str4 == null){
		        		btn1_comment.setVisibility(View.GONE);
		        	} else {
					setTextStringFace(btn1_comment, str4);
		        	}
				} else {
		        	((TextView)mRoot.findViewById(R.id.tv_noti_btn_1)).setVisibility(View.GONE);
		        	btn1_comment = (TextView)mRoot.findViewById(R.id.tv_noti_btn_1_comment);
		        	str4 = (String)INPUT.get("btn1_comment");
		        	if (str4 != null){
		        		setMargin(null, btn1_comment);
		        		setTextStringFace(btn1_comment, str4);
		        	}
		        	initPadding(R.id.tv_noti_btn_1_comment);
				}

	        	str4 = (String)INPUT.get("btn1_small");
	        	if (str4 != null){
	        		btn1_comment.setMaxLines(1);
	        		TextView btn1_small = (TextView)mRoot.findViewById(R.id.tv_noti_btn_1_small);
	        		btn1_small.setText(str4);
	        		btn1_small.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.snp2_notifiaction_small_text))));
	        		btn1_small.setTypeface(mFontNormal);
	        	} else {
	        		btn1_comment.setMaxLines(2);
	        	}

	        	// Second row, filled by the same rules as the first.
	        	TextView btn2_comment;
				if((str4 = (String)INPUT.get("btn2")) != null){
					setTextStringFace((TextView)mRoot.findViewById(R.id.tv_noti_btn_2), str4);
		        	str4 = (String)INPUT.get("btn2_comment");
		        	btn2_comment = (TextView)mRoot.findViewById(R.id.tv_noti_btn_2_comment);
		        	if (str4 == null){
		        		btn2_comment.setVisibility(View.GONE);
		        	} else {
		        	setTextStringFace(btn2_comment, str4);
		        	}
				} else {
		        	((TextView)mRoot.findViewById(R.id.tv_noti_btn_2)).setVisibility(View.GONE);
		        	btn2_comment = (TextView)mRoot.findViewById(R.id.tv_noti_btn_2_comment);
		        	str4 = (String)INPUT.get("btn2_comment");
		        	if (str4 != null){
		        		setMargin(null, btn2_comment);
		        		setTextStringFace(btn2_comment, str4);
		        	}
		        	initPadding(R.id.tv_noti_btn_2_comment);
				}

	        	str4 = (String)INPUT.get("btn2_small");
	        	if (str4 != null){
	        		btn2_comment.setMaxLines(1);
	        		TextView btn2_small = (TextView)mRoot.findViewById(R.id.tv_noti_btn_2_small);
	        		btn2_small.setText(str4);
	        		btn2_small.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.snp2_notifiaction_small_text))));
	        		btn2_small.setTypeface(mFontNormal);
	        	} else {
	        		btn2_comment.setMaxLines(2);
	        	}

	        	itemMaxCnt = Integer.valueOf(getString(R.string.noti_2_max_cnt));
	            break;
	        }
	        // Three-button layout, filling rows 1 to 3 with the same rules.
	        case NOTI_TYPE_THREE_BTN: {
	        	mRoot = inflater.inflate(R.layout.snp2_module_notification3, viewGroup);
	        	content = (TextView)mRoot.findViewById(R.id.tv_noti_content);
	        	scroll = (CustomScrollView)mRoot.findViewById(R.id.scroll);
	        	String str3;
	        	TextView btn1_comment;
				if((str3 = (String)INPUT.get("btn1")) != null){
					setTextStringFace((TextView)mRoot.findViewById(R.id.tv_noti_btn_1), str3);
		        	str3 = (String)INPUT.get("btn1_comment");
		        	btn1_comment = (TextView)mRoot.findViewById(R.id.tv_noti_btn_1_comment);
		        	if (str3 == null){
		        		btn1_comment.setVisibility(View.GONE);
		        	} else {
		        	setTextStringFace(btn1_comment, str3);
		        	}
				} else {
		        	((TextView)mRoot.findViewById(R.id.tv_noti_btn_1)).setVisibility(View.GONE);
		        	btn1_comment = (TextView)mRoot.findViewById(R.id.tv_noti_btn_1_comment);
		        	str3 = (String)INPUT.get("btn1_comment");
		        	if (str3 != null){
		        		setMargin(null, btn1_comment);
		        		setTextStringFace(btn1_comment, str3);
		        	}
		        	initPadding(R.id.tv_noti_btn_1_comment);
				}

	        	str3 = (String)INPUT.get("btn1_small");
	        	if (str3 != null){
	        		btn1_comment.setMaxLines(1);
	        		TextView btn1_small = (TextView)mRoot.findViewById(R.id.tv_noti_btn_1_small);
	        		btn1_small.setText(str3);
	        		btn1_small.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.snp2_notifiaction_small_text))));
	        		btn1_small.setTypeface(mFontNormal);
	        	} else {
	        		btn1_comment.setMaxLines(2);
	        	}

	        	TextView btn2_comment;
				if((str3 = (String)INPUT.get("btn2")) != null){
					setTextStringFace((TextView)mRoot.findViewById(R.id.tv_noti_btn_2), str3);
		        	str3 = (String)INPUT.get("btn2_comment");
		        	btn2_comment = (TextView)mRoot.findViewById(R.id.tv_noti_btn_2_comment);
		        	if (str3 == null){
		        		btn2_comment.setVisibility(View.GONE);
		        	} else {
		        	setTextStringFace(btn2_comment, str3);
		        	}
				} else {
		        	((TextView)mRoot.findViewById(R.id.tv_noti_btn_2)).setVisibility(View.GONE);
		        	btn2_comment = (TextView)mRoot.findViewById(R.id.tv_noti_btn_2_comment);
		        	str3 = (String)INPUT.get("btn2_comment");
		        	if (str3 != null){
		        		setMargin(null, btn2_comment);
		        		setTextStringFace(btn2_comment, str3);
		        	}
		        	initPadding(R.id.tv_noti_btn_2_comment);
				}

	        	str3 = (String)INPUT.get("btn2_small");
	        	if (str3 != null){
	        		btn2_comment.setMaxLines(1);
	        		TextView btn2_small = (TextView)mRoot.findViewById(R.id.tv_noti_btn_2_small);
	        		btn2_small.setText(str3);
	        		btn2_small.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.snp2_notifiaction_small_text))));
	        		btn2_small.setTypeface(mFontNormal);
	        	} else {
	        		btn2_comment.setMaxLines(2);
	        	}

	        	TextView btn3_comment;
				if((str3 = (String)INPUT.get("btn3")) != null){
					setTextStringFace((TextView)mRoot.findViewById(R.id.tv_noti_btn_3), str3);
		        	str3 = (String)INPUT.get("btn3_comment");
		        	btn3_comment = (TextView)mRoot.findViewById(R.id.tv_noti_btn_3_comment);
		        	if (str3 == null){
		        		btn3_comment.setVisibility(View.GONE);
		        	} else {
		        	setTextStringFace(btn3_comment, str3);
		        	}
				} else {
		        	((TextView)mRoot.findViewById(R.id.tv_noti_btn_3)).setVisibility(View.GONE);
		        	btn3_comment = (TextView)mRoot.findViewById(R.id.tv_noti_btn_3_comment);
		        	str3 = (String)INPUT.get("btn3_comment");
		        	if (str3 != null){
		        		setMargin(null, btn3_comment);
		        		setTextStringFace(btn3_comment, str3);
		        	}
		        	initPadding(R.id.tv_noti_btn_3_comment);
				}

	        	str3 = (String)INPUT.get("btn3_small");
	        	if (str3 != null){
	        		btn3_comment.setMaxLines(1);
	        		TextView btn3_small = (TextView)mRoot.findViewById(R.id.tv_noti_btn_3_small);
	        		btn3_small.setText(str3);
	        		btn3_small.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.snp2_notifiaction_small_text))));
	        		btn3_small.setTypeface(mFontNormal);
	        	} else {
	        		btn3_comment.setMaxLines(2);
	        	}

	        	// Capacity is two less than the resource value; for example, a resource of 6 gives
	        	// 4 lines until the scroll view is measured.
	        	itemMaxCnt = Integer.valueOf(getString(R.string.noti_3_max_cnt))-2;
	            break;
	        }
	        // Four-button layout; no scroll view is looked up, so scroll stays null, itemMaxCnt
	        // keeps the value from the shared three-button resource minus 2, and no scroll
	        // listeners are attached.
	        case NOTI_TYPE_FOUR_BTN: {
	        	mRoot = inflater.inflate(R.layout.snp2_module_notification4, viewGroup);
	        	content = (TextView)mRoot.findViewById(R.id.tv_noti_content);
	        	String str2;
	        	TextView btn1_comment;
				if((str2 = (String)INPUT.get("btn1")) != null){
					setTextStringFace((TextView)mRoot.findViewById(R.id.tv_noti_btn_1), str2);
		        	str2 = (String)INPUT.get("btn1_comment");
		        	btn1_comment = (TextView)mRoot.findViewById(R.id.tv_noti_btn_1_comment);
		        	if (str2 == null){
		        		btn1_comment.setVisibility(View.GONE);
		        	} else {
		        	setTextStringFace(btn1_comment, str2);
		        	}
				} else {
		        	((TextView)mRoot.findViewById(R.id.tv_noti_btn_1)).setVisibility(View.GONE);
		        	btn1_comment = (TextView)mRoot.findViewById(R.id.tv_noti_btn_1_comment);
		        	str2 = (String)INPUT.get("btn1_comment");
		        	if (str2 != null){
		        		setMargin(null, btn1_comment);
		        		setTextStringFace(btn1_comment, str2);
		        	}
		        	initPadding(R.id.tv_noti_btn_1_comment);
				}

	        	str2 = (String)INPUT.get("btn1_small");
	        	if (str2 != null){
	        		btn1_comment.setMaxLines(1);
	        		TextView btn1_small = (TextView)mRoot.findViewById(R.id.tv_noti_btn_1_small);
	        		btn1_small.setText(str2);
	        		btn1_small.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.snp2_notifiaction_small_text))));
	        		btn1_small.setTypeface(mFontNormal);
	        	} else {
	        		btn1_comment.setMaxLines(2);
	        	}

	        	TextView btn2_comment;
				if((str2 = (String)INPUT.get("btn2")) != null){
					setTextStringFace((TextView)mRoot.findViewById(R.id.tv_noti_btn_2), str2);
		        	str2 = (String)INPUT.get("btn2_comment");
		        	btn2_comment = (TextView)mRoot.findViewById(R.id.tv_noti_btn_2_comment);
		        	if (str2 == null){
		        		btn2_comment.setVisibility(View.GONE);
		        	} else {
		        	setTextStringFace(btn2_comment, str2);
		        	}
				} else {
		        	((TextView)mRoot.findViewById(R.id.tv_noti_btn_2)).setVisibility(View.GONE);
		        	btn2_comment = (TextView)mRoot.findViewById(R.id.tv_noti_btn_2_comment);
		        	str2 = (String)INPUT.get("btn2_comment");
		        	if (str2 != null){
		        		setMargin(null, btn2_comment);
		        		setTextStringFace(btn2_comment, str2);
		        	}
		        	initPadding(R.id.tv_noti_btn_2_comment);
				}

	        	str2 = (String)INPUT.get("btn2_small");
	        	if (str2 != null){
	        		btn2_comment.setMaxLines(1);
	        		TextView btn2_small = (TextView)mRoot.findViewById(R.id.tv_noti_btn_2_small);
	        		btn2_small.setText(str2);
	        		btn2_small.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.snp2_notifiaction_small_text))));
	        		btn2_small.setTypeface(mFontNormal);
	        	} else {
	        		btn2_comment.setMaxLines(2);
	        	}

	        	TextView btn3_comment;
				if((str2 = (String)INPUT.get("btn3")) != null){
					setTextStringFace((TextView)mRoot.findViewById(R.id.tv_noti_btn_3), str2);
		        	str2 = (String)INPUT.get("btn3_comment");
		        	btn3_comment = (TextView)mRoot.findViewById(R.id.tv_noti_btn_3_comment);
		        	if (str2 == null){
		        		btn3_comment.setVisibility(View.GONE);
		        	} else {
		        	setTextStringFace(btn3_comment, str2);
		        	}
				} else {
		        	((TextView)mRoot.findViewById(R.id.tv_noti_btn_3)).setVisibility(View.GONE);
		        	btn3_comment = (TextView)mRoot.findViewById(R.id.tv_noti_btn_3_comment);
		        	str2 = (String)INPUT.get("btn3_comment");
		        	if (str2 != null){
		        		setMargin(null, btn3_comment);
		        		setTextStringFace(btn3_comment, str2);
		        	}
		        	initPadding(R.id.tv_noti_btn_3_comment);
				}

	        	str2 = (String)INPUT.get("btn3_small");
	        	if (str2 != null){
	        		btn3_comment.setMaxLines(1);
	        		TextView btn3_small = (TextView)mRoot.findViewById(R.id.tv_noti_btn_3_small);
	        		btn3_small.setText(str2);
	        		btn3_small.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.snp2_notifiaction_small_text))));
	        		btn3_small.setTypeface(mFontNormal);
	        	} else {
	        		btn3_comment.setMaxLines(2);
	        	}

	        	TextView btn4_comment;
				if((str2 = (String)INPUT.get("btn4")) != null){
					setTextStringFace((TextView)mRoot.findViewById(R.id.tv_noti_btn_4), str2);
		        	str2 = (String)INPUT.get("btn4_comment");
		        	btn4_comment = (TextView)mRoot.findViewById(R.id.tv_noti_btn_4_comment);
		        	if (str2 == null){
		        		btn4_comment.setVisibility(View.GONE);
		        	} else {
		        	setTextStringFace(btn4_comment, str2);
		        	}
				} else {
		        	((TextView)mRoot.findViewById(R.id.tv_noti_btn_4)).setVisibility(View.GONE);
		        	btn4_comment = (TextView)mRoot.findViewById(R.id.tv_noti_btn_4_comment);
		        	str2 = (String)INPUT.get("btn4_comment");
		        	if (str2 != null){
		        		setMargin(null, btn4_comment);
		        		setTextStringFace(btn4_comment, str2);
		        	}
		        	initPadding(R.id.tv_noti_btn_4_comment);
				}

	        	str2 = (String)INPUT.get("btn4_small");
	        	if (str2 != null){
	        		btn4_comment.setMaxLines(1);
	        		TextView btn4_small = (TextView)mRoot.findViewById(R.id.tv_noti_btn_4_small);
	        		btn4_small.setText(str2);
	        		btn4_small.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.snp2_notifiaction_small_text))));
	        		btn4_small.setTypeface(mFontNormal);
	        	} else {
	        		btn4_comment.setMaxLines(2);
	        	}

	        	// Same resource and offset as the three-button case.
	        	itemMaxCnt = Integer.valueOf(getString(R.string.noti_3_max_cnt))-2;
	            break;
	        }
		    // Five-button layout; neither content nor scroll is looked up, and the code after the
		    // title returns before the body text and the timeout, so this type has no body text
		    // and is never closed by the timer.
		    case NOTI_TYPE_FIVE_BTN: {
		    	mRoot = inflater.inflate(R.layout.snp2_module_notification5, viewGroup);
		    	String str;
		    	TextView btn1_comment;
				if((str = (String)INPUT.get("btn1")) != null){
					setTextStringFace((TextView)mRoot.findViewById(R.id.tv_noti_btn_1), str);
		        	str = (String)INPUT.get("btn1_comment");
		        	btn1_comment = (TextView)mRoot.findViewById(R.id.tv_noti_btn_1_comment);
		        	if (str == null){
		        		btn1_comment.setVisibility(View.GONE);
		        	} else {
		        	setTextStringFace(btn1_comment, str);
		        	}
				} else {
		        	((TextView)mRoot.findViewById(R.id.tv_noti_btn_1)).setVisibility(View.GONE);
		        	btn1_comment = (TextView)mRoot.findViewById(R.id.tv_noti_btn_1_comment);
		        	str = (String)INPUT.get("btn1_comment");
		        	if (str != null){
		        		setMargin(null, btn1_comment);
		        		setTextStringFace(btn1_comment, str);
		        	}
		        	initPadding(R.id.tv_noti_btn_1_comment);
				}

	        	str = (String)INPUT.get("btn1_small");
	        	if (str != null){
	        		btn1_comment.setMaxLines(1);
	        		TextView btn1_small = (TextView)mRoot.findViewById(R.id.tv_noti_btn_1_small);
	        		btn1_small.setText(str);
	        		btn1_small.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.snp2_notifiaction_small_text))));
	        		btn1_small.setTypeface(mFontNormal);
	        	} else {
	        		btn1_comment.setMaxLines(2);
	        	}

	        	TextView btn2_comment;
				if((str = (String)INPUT.get("btn2")) != null){
					setTextStringFace((TextView)mRoot.findViewById(R.id.tv_noti_btn_2), str);
		        	str = (String)INPUT.get("btn2_comment");
		        	btn2_comment = (TextView)mRoot.findViewById(R.id.tv_noti_btn_2_comment);
		        	if (str == null){
		        		btn2_comment.setVisibility(View.GONE);
		        	} else {
		        	setTextStringFace(btn2_comment, str);
		        	}
				} else {
		        	((TextView)mRoot.findViewById(R.id.tv_noti_btn_2)).setVisibility(View.GONE);
		        	btn2_comment = (TextView)mRoot.findViewById(R.id.tv_noti_btn_2_comment);
		        	str = (String)INPUT.get("btn2_comment");
		        	if (str != null){
		        		setMargin(null, btn2_comment);
		        		setTextStringFace(btn2_comment, str);
		        	}
		        	initPadding(R.id.tv_noti_btn_2_comment);
				}

	        	str = (String)INPUT.get("btn2_small");
	        	if (str != null){
	        		btn2_comment.setMaxLines(1);
	        		TextView btn2_small = (TextView)mRoot.findViewById(R.id.tv_noti_btn_2_small);
	        		btn2_small.setText(str);
	        		btn2_small.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.snp2_notifiaction_small_text))));
	        		btn2_small.setTypeface(mFontNormal);
	        	} else {
	        		btn2_comment.setMaxLines(2);
	        	}

	        	TextView btn3_comment;
				if((str = (String)INPUT.get("btn3")) != null){
					setTextStringFace((TextView)mRoot.findViewById(R.id.tv_noti_btn_3), str);
		        	str = (String)INPUT.get("btn3_comment");
		        	btn3_comment = (TextView)mRoot.findViewById(R.id.tv_noti_btn_3_comment);
		        	if (str == null){
		        		btn3_comment.setVisibility(View.GONE);
		        	} else {
		        	setTextStringFace(btn3_comment, str);
		        	}
				} else {
		        	((TextView)mRoot.findViewById(R.id.tv_noti_btn_3)).setVisibility(View.GONE);
		        	btn3_comment = (TextView)mRoot.findViewById(R.id.tv_noti_btn_3_comment);
		        	str = (String)INPUT.get("btn3_comment");
		        	if (str != null){
		        		setMargin(null, btn3_comment);
		        		setTextStringFace(btn3_comment, str);
		        	}
		        	initPadding(R.id.tv_noti_btn_3_comment);
				}

	        	str = (String)INPUT.get("btn3_small");
	        	if (str != null){
	        		btn3_comment.setMaxLines(1);
	        		TextView btn3_small = (TextView)mRoot.findViewById(R.id.tv_noti_btn_3_small);
	        		btn3_small.setText(str);
	        		btn3_small.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.snp2_notifiaction_small_text))));
	        		btn3_small.setTypeface(mFontNormal);
	        	} else {
	        		btn3_comment.setMaxLines(2);
	        	}

	        	TextView btn4_comment;
				if((str = (String)INPUT.get("btn4")) != null){
					setTextStringFace((TextView)mRoot.findViewById(R.id.tv_noti_btn_4), str);
		        	str = (String)INPUT.get("btn4_comment");
		        	btn4_comment = (TextView)mRoot.findViewById(R.id.tv_noti_btn_4_comment);
		        	if (str == null){
		        		btn4_comment.setVisibility(View.GONE);
		        	} else {
		        	setTextStringFace(btn4_comment, str);
		        	}
				} else {
		        	((TextView)mRoot.findViewById(R.id.tv_noti_btn_4)).setVisibility(View.GONE);
		        	btn4_comment = (TextView)mRoot.findViewById(R.id.tv_noti_btn_4_comment);
		        	str = (String)INPUT.get("btn4_comment");
		        	if (str != null){
		        		setMargin(null, btn4_comment);
		        		setTextStringFace(btn4_comment, str);
		        	}
		        	initPadding(R.id.tv_noti_btn_4_comment);
				}

	        	str = (String)INPUT.get("btn4_small");
	        	if (str != null){
	        		btn4_comment.setMaxLines(1);
	        		TextView btn4_small = (TextView)mRoot.findViewById(R.id.tv_noti_btn_4_small);
	        		btn4_small.setText(str);
	        		btn4_small.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.snp2_notifiaction_small_text))));
	        		btn4_small.setTypeface(mFontNormal);
	        	} else {
	        		btn4_comment.setMaxLines(2);
	        	}

	        	TextView btn5_comment;
				if((str = (String)INPUT.get("btn5")) != null){
					setTextStringFace((TextView)mRoot.findViewById(R.id.tv_noti_btn_5), str);
		        	str = (String)INPUT.get("btn5_comment");
		        	btn5_comment = (TextView)mRoot.findViewById(R.id.tv_noti_btn_5_comment);
		        	if (str == null){
		        		btn5_comment.setVisibility(View.GONE);
		        	} else {
		        	setTextStringFace(btn5_comment, str);
		        	}
				} else {
		        	((TextView)mRoot.findViewById(R.id.tv_noti_btn_5)).setVisibility(View.GONE);
		        	btn5_comment = (TextView)mRoot.findViewById(R.id.tv_noti_btn_5_comment);
		        	str = (String)INPUT.get("btn5_comment");
		        	if (str != null)
		        	{
		        		setMargin(null, btn5_comment);
		        		setTextStringFace(btn5_comment, str);
		        	}
		        	initPadding(R.id.tv_noti_btn_5_comment);
				}

	        	str = (String)INPUT.get("btn5_small");
	        	if (str != null){
	        		btn5_comment.setMaxLines(1);
	        		TextView btn5_small = (TextView)mRoot.findViewById(R.id.tv_noti_btn_5_small);
	        		btn5_small.setText(str);
	        		btn5_small.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.snp2_notifiaction_small_text))));
	        		btn5_small.setTypeface(mFontNormal);
	        	} else {
	        		btn5_comment.setMaxLines(2);
	        	}
		    	break;
		    }
	        // Wait layout with the progress bar hidden; its body view is found later through
	        // tv_contents because content is still null.
	        case NOTI_TYPE_SMALL:
	        	mRoot = inflater.inflate(R.layout.snp2_module_notification_wait, viewGroup);
	        	((ProgressBar)mRoot.findViewById(R.id.progress_bar)).setVisibility(View.INVISIBLE);
	        	break;
	        // Same wait layout with the progress bar shown.
	        case NOTI_TYPE_SMALL_PROGRESS:
	        	mRoot = inflater.inflate(R.layout.snp2_module_notification_wait, viewGroup);
	        	((ProgressBar)mRoot.findViewById(R.id.progress_bar)).setVisibility(View.VISIBLE);
	        	break;
	        }
		} catch(Exception e){
			e.printStackTrace();
		}

		try {
			String str;
			// Layouts without tv_noti_title fall back to tv_title; the title is then set in white.
			TextView tv_title = (TextView)mRoot.findViewById(R.id.tv_noti_title);
			if (tv_title == null)	tv_title = (TextView)mRoot.findViewById(R.id.tv_title);
			str = (String)INPUT.get("title");
			tv_title.setTextColor(getResources().getColor(R.color.white));
			tv_title.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.notification_title))));
			setTextStringFace(tv_title, str);

			// This return also skips arming the timeout below, so m_nTimeout has no effect for
			// five-button popups.
			if(m_iListType == NOTI_TYPE_FIVE_BTN)
				return;

			str = (String)INPUT.get("content");
			// Only the layouts that did not set content in the switch, the two small types, take
			// this branch and get the body view by its other id.
			if (content == null) {
				content = (TextView)mRoot.findViewById(R.id.tv_contents);
				content.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.notification_contents))));
				content.setTypeface(mFontNormal);
			}
			setTextStringFace(content, str);
			// getLineCount returns 0 before the TextView is laid out, so the measuring is posted
			// to run later on the UI thread instead of running inline.
			content.post(new Runnable() {
				@Override
				public void run() {
					setContentsLocation(false);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Removing first means a rebuild (from SetMsg or a rotation) never leaves two close
		// messages queued; the full delay starts again from this build.
		if(m_nTimeout != NOTI_TIMEOUT_NONE){
			m_handler.removeMessages(0);
			m_handler.sendEmptyMessageDelayed(0, m_nTimeout);
		}
	}

	/**
	 * Sets text, normal typeface and the scaled body-text size in one call, so every view filled
	 * through it ends up with the body size, whatever size was set before. A null string shows as
	 * empty text.
	 */
	public void setTextStringFace(TextView view, String str) {
		view.setText(str);
        view.setTypeface(mFontNormal);
		view.setTextSize(ClassCommon.getScaleTextSize(getContext(), Float.valueOf(getString(R.string.notification_contents))));

		log.print(" "+view.getText());
    }


	/**
	 * Decides how the body sits in the popup. With 30 px lines and a 200 px scroll view,
	 * itemMaxCnt is 200 / 30 = 6 (integer division). Four lines fit, so the scroll content is
	 * centred vertically; ten lines do not, so it is laid out from the top and the scroll arrows
	 * are updated. bFlagScrollBar forces the layout step even when both counts are 0, and the only
	 * call shown passes false.
	 */
	private void setContentsLocation(boolean bFlagScrollBar){
		try {
			textHeight = content.getLineHeight();
			itemTotalCnt = content.getLineCount();
			if (scroll != null)
				itemMaxCnt = scroll.getHeight() / textHeight;

			// Both counts at 0 mean nothing was measured, so the layout params are left untouched
			// unless the flag forces the step.
			if (itemTotalCnt != 0 || itemMaxCnt != 0 || bFlagScrollBar){
				if(itemTotalCnt <= itemMaxCnt){
					// These four types wrap the body in ll_scroll, so the wrapper is positioned
					// instead of the text.
					if(m_iListType == NOTI_TYPE_TWO_BTN || m_iListType == NOTI_TYPE_THREE_BTN || m_iListType == NOTI_TYPE_ONE_BTN || m_iListType == NOTI_TYPE_NO_BTN)
						((LinearLayout)mRoot.findViewById(R.id.ll_scroll)).setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL));
					else if(m_iListType != NOTI_TYPE_SMALL && m_iListType != NOTI_TYPE_SMALL_PROGRESS)
						content.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL));

				} else {
					if(m_iListType == NOTI_TYPE_TWO_BTN || m_iListType == NOTI_TYPE_THREE_BTN || m_iListType == NOTI_TYPE_ONE_BTN || m_iListType == NOTI_TYPE_NO_BTN)
						((LinearLayout)mRoot.findViewById(R.id.ll_scroll)).setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL));
				}
			}
			// The body is made visible whether or not the layout step ran.
			content.setVisibility(View.VISIBLE);
			// Arrow images are updated only for the no-, one- and two-button types, and only when
			// the text is longer than the visible lines, passing the first visible line and both
			// counts.
			if (m_iListType == NOTI_TYPE_TWO_BTN || m_iListType == NOTI_TYPE_ONE_BTN || m_iListType == NOTI_TYPE_NO_BTN) {
				if (itemMaxCnt < itemTotalCnt)
					ClassCommon.setScrollArrowStatusImage(mRoot, itemPos, itemTotalCnt, itemMaxCnt);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Message 0 is the auto-close. It calls quit() first and then notifies the listener only when
	 * pMain.nNotiPage holds one specific page value and a handler is set. The Handler is bound to
	 * the looper of the thread that constructs the fragment.
	 */
	public Handler m_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            quit();
            if(pMain.nNotiPage == 326 && pMain.NotiHandler != null){
            	pMain.NotiHandler.onNotiCloseTimeOut();
        	}
        }
    };

    /**
     * Message 1 draws one spinner frame and, unless isStop is set, schedules the next. It does
     * nothing once ivSpinner is null.
     */
    public Handler handlerSpinner = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (ivSpinner == null)
                return;
            // The counter wraps after the last frame: after frame 12 it is 13, so the next message
            // resets it and draws frame 1.
            if (iSpinnerCnt > iSpinnerMaxCnt)
                iSpinnerCnt = 1;
            // Frames are found by resource name; a missing name gives identifier 0.
            int imageResource = getResources().getIdentifier("sys_ui_spinner_small" + iSpinnerCnt , "drawable", mApp.getPackageName());
            iSpinnerCnt++;
            ivSpinner.setBackgroundResource(imageResource);
            if (!isStop)
                setProgress();
        }
    };

    /**
     * Schedules a single timer task that posts message 1 back to handlerSpinner after 180 ms, so
     * each frame is drawn on the handler's thread and a full 12-frame cycle takes at least 12 *
     * 180 = 2160 ms. The Timer is created lazily and reused, and onDestroyView cancels it and sets
     * it to null so that a later loop gets a new one.
     */
    private void setProgress() {
        TimerTask taskSpinner = new TimerTask() {
            @Override
            public void run() {
                handlerSpinner.sendEmptyMessage(1);
            }
        };
        if (timerSpinner == null)
            timerSpinner = new Timer();
        timerSpinner.schedule(taskSpinner, 180);
    }

    /**
     * Attaches listeners for the current layout and then hides the scroll arrows; hideScrollBtn
     * runs even if a lookup in the switch throws.
     */
    public void registerEvent(){
    	try {
    		// Button cases fall through so every lower-numbered button is registered as well
    		switch(m_iListType){
    		case NOTI_TYPE_FIVE_BTN:
    			((LinearLayout)mRoot.findViewById(R.id.ll_noti_btn_5_bg)).setOnTouchListener(this);
    		case NOTI_TYPE_FOUR_BTN:
    			((LinearLayout)mRoot.findViewById(R.id.ll_noti_btn_4_bg)).setOnTouchListener(this);
    		case NOTI_TYPE_THREE_BTN:
    			((LinearLayout)mRoot.findViewById(R.id.ll_noti_btn_3_bg)).setOnTouchListener(this);
    		case NOTI_TYPE_TWO_BTN:
    			((LinearLayout)mRoot.findViewById(R.id.ll_noti_btn_2_bg)).setOnTouchListener(this);
    		case NOTI_TYPE_ONE_BTN:
    			((LinearLayout)mRoot.findViewById(R.id.ll_noti_btn_1_bg)).setOnTouchListener(this);
    		case NOTI_TYPE_NO_BTN:
    			// Four- and five-button popups fall through to this case with scroll null, so the
    			// check skips the scroll listeners for them.
    			if (scroll != null) {
                    scroll.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
                        	// Releasing a drag hands off to the scroll view's own scroller task,
                        	// and moving updates the first visible line index from the offset.
                        	if(paramMotionEvent.getAction() == MotionEvent.ACTION_UP)
                        		scroll.startScrollerTask();
                        	else if(paramMotionEvent.getAction() == MotionEvent.ACTION_MOVE){
                        		itemPos = scroll.getScrollY()/textHeight;
                        	}
                            // Returning false lets the scroll view handle the touch itself, so
                            // scrolling still works.
                            return false;
                        }
                    });
                    // Keeps itemPos correct after a fling, when the offset changes without touch
                    // events.
                    scroll.setOnScrollStoppedListener(new CustomScrollView.OnScrollStoppedListener(){
                        @Override
                        public void onScrollStopped(){
                        	itemPos = scroll.getScrollY()/textHeight;
                        }
                    });
    	        }
    			break;
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		hideScrollBtn();
	}

	/**
	 * Hides the up and down arrow buttons after each build, when the layout has them. ibtn_down is
	 * assumed to exist whenever ibtn_up does.
	 */
	private void hideScrollBtn(){
		TextView view = (TextView)mRoot.findViewById(R.id.tv_noti_title);
		if (view == null){
			ImageButton ibtn_up = (ImageButton)mRoot.findViewById(R.id.ibtn_up);
			if (ibtn_up != null){
				ibtn_up.setVisibility(View.INVISIBLE);
				((ImageButton)mRoot.findViewById(R.id.ibtn_down)).setVisibility(View.INVISIBLE);
			}
    	} else {
    		// A title containing this phrase keeps the arrows in the state set by the layout.
    		if (view.getText().toString().contains("Why Is This Track Playing?"))
			return;

    		ImageButton ibtn_up = (ImageButton)mRoot.findViewById(R.id.ibtn_up);
    		if (ibtn_up != null){
	    		ibtn_up.setVisibility(View.INVISIBLE);
	    		((ImageButton)mRoot.findViewById(R.id.ibtn_down)).setVisibility(View.INVISIBLE);
    		}
    	}
	}

	@Override
	public void updateView() {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
