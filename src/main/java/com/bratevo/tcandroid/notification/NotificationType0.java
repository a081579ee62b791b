/*
 * Notification or alert fragment: shows a title and multi-line content read from mData, an
 * optional spinner, and up/down arrows that scroll the content a line at a time. init() rebuilds
 * everything from mData and resets the position on view creation, on configuration change and on
 * updateView. curLine is the top visible line, from 0 to totalLine minus maxLine; the buttons step
 * it, fling and touch release can re-derive it from the real scroll offset, and each change
 * refreshes the arrows through ClassCommon.
 */
package com.bratevo.tcandroid.notification;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.viewtype.NotificationFragment;
import com.bratevo.tcandroid.viewtype.ViewType;

public class NotificationType0 extends NotificationFragment implements View.OnClickListener,
																	   GestureDetector.OnGestureListener,
																	   View.OnTouchListener {

	/**
	 * Pixels subtracted from the text line height to give one scroll step, so a 30 px line scrolls
	 * 25 px.
	 */
	private static final int PADDING = 5;
	/**
	 * Vertical fling distance, in touch pixels, below which a fling changes nothing.
	 */
	private static final int LINE_HEIGHT = 27;

	private GestureDetector gd = null;
	private ScrollView scroll = null;
	private TextView content = null;
	
	/**
	 * maxLine comes from a string resource, totalLine from the content's line count, and curLine
	 * is the index of the line scrolled to the top.
	 */
	private int maxLine = 0;
	private int totalLine = 0;
	private int curLine = 0;
	private boolean isAlert = false;
	private boolean isSpinner = false;
	private ProgressBar ivSpinner = null;
	String strContent = "";
	
	boolean m_bSpinnerShow = false;
	
	public NotificationType0() {
		super();
	}
	
	public NotificationType0(ViewType type) {
		super(type);
	}
	
	public void updateView() {
		super.updateView();
		
		init();
		startTimer();
	}
	
	private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
		viewGroup.removeAllViewsInLayout();
		
		// With a parent given, inflate attaches the layout and returns that parent, so mRoot is
		// the FrameLayout and lookups search inside it.
		mRoot = inflater.inflate(R.layout.notification0, viewGroup);
		init();
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		FrameLayout frmRoot = new FrameLayout(getActivity());
		frmRoot.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		populateViewForOrientation(inflater, frmRoot);
		
		return frmRoot;
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// getView() is the FrameLayout built in onCreateView, so rotation re-inflates into it and
		// init() resets curLine to 0.
		populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup) getView());
	}
	
	private void init() {
		try {
			isAlert = mData.getBoolean("is_alert", false);
			isSpinner = mData.getBoolean("isSpinner", false);
			View root = mRoot.findViewById(R.id.al_bg);
			content = (TextView) mRoot.findViewById(R.id.tv_noti_content);
			if (isAlert) {
				root.setBackgroundResource(R.drawable.alert);
				content.setTextColor(getResources().getColor(R.color.yellow));
			}
			else {
				root.setBackgroundResource(R.drawable.notification0);
				content.setTextColor(getResources().getColor(R.color.light_gray));
			}
			root.setPadding(0, 0, 0, 0);
			
			if (isSpinner) {
				ivSpinner = (ProgressBar) mRoot.findViewById(R.id.noti_spinner_small);			
				ivSpinner.setVisibility(View.VISIBLE);
			}
			
			gd = new GestureDetector(this);
			// Parsed with Integer.valueOf, so a non-numeric resource throws into the catch below,
			// skipping the rest of init().
			maxLine = Integer.valueOf(getString(R.string.noti_0_max_cnt));
			curLine = 0;
			registerEvent();
			getData();
			
			// Runs after getData() because totalLine is set there; content that fits is centred in
			// the full frame instead of scrolling.
			if (totalLine <= maxLine) {
				content.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT
																	, FrameLayout.LayoutParams.MATCH_PARENT
																	, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL));
			}
		}
		catch (Exception e) {
			log.e(e.getMessage() + "");
			e.printStackTrace();
		}
	}
	
	//registerEvent
	public void registerEvent() {
		scroll = (ScrollView) mRoot.findViewById(R.id.scroll);
		scroll.setOnTouchListener(this);
		ImageButton btn = (ImageButton) mRoot.findViewById(R.id.ibtn_up);
		btn.setOnClickListener(this);
		btn = (ImageButton) mRoot.findViewById(R.id.ibtn_down);
		btn.setOnClickListener(this);
	}
	
	public void getData() {
		try {
			String title = mData.getString("title");
			log.print("title : " + title);
			if (title != null) {
				TextView tv_title = (TextView) mRoot.findViewById(R.id.tv_noti_title);
				tv_title.setText(title);
				tv_title.setTypeface(mFontNormal);
				tv_title.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.notification_title)).floatValue()));
			}

			String contents = mData.getString("content");
			log.print("content : " + contents);
			if (contents != null) {
				strContent = contents;
				// split drops trailing empty strings, so "a\nb\n" counts 2 lines and "a\nb\nc"
				// counts 3.
				totalLine = strContent.split("\n").length;
				content.setText(contents);
				content.setTypeface(mFontNormal);
				content.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.notification_contents)).floatValue()));
			}
			
			// total line이 1개일 경우/maxLine이하인 경우 화살표 안보이게 한다.
			ClassCommon.setScrollArrowInit(mRoot, totalLine, maxLine);
			
			// show data
			showData();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void showData() {
	    if(isSpinner) {
	    	// The flag keeps the spinner from being made visible again on later calls.
	    	if( m_bSpinnerShow == false ) {
				ivSpinner.setVisibility(View.VISIBLE);
				m_bSpinnerShow = true;
	    	}
	    }
	}
	

	// button event
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_up:
			if (curLine != 0) {
				// Pre-decrement, then scroll by whole steps: with a 30 px line height, curLine 2
				// becomes 1 and scrolls to y = 25.
				scroll.smoothScrollTo(0, --curLine * (content.getLineHeight() - PADDING));
			}
			break;
		case R.id.ibtn_down:
			if (curLine < (totalLine - maxLine)) {
				scroll.smoothScrollTo(0, ++curLine * (content.getLineHeight() - PADDING));
			}
			break;
		}
		
		ClassCommon.setScrollArrowStatus(mRoot, curLine, totalLine, maxLine);
	}

	// Gesture operation : up / down
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		
		// e1 lies more than LINE_HEIGHT below e2, so the finger moved up. curLine is taken from the
		// real scroll position the drag has reached.
		if((e1.getY() - e2.getY()>LINE_HEIGHT)) {
			//UP 방향 경우 curLine 값  증가
			if(curLine < (totalLine - maxLine)) {
				// Reads the offset the scroll view actually reached, then caps it at the last
				// valid top line.
				curLine = getScrolledLine();
				if(curLine >= (totalLine - maxLine)) {
					curLine = totalLine - maxLine;
				}
			} else {
				curLine = totalLine - maxLine;
			}
		} else if((e2.getY() - e1.getY()>LINE_HEIGHT) ) {
			if(curLine > 0) {
				
				curLine = getScrolledLine();
				if(curLine <= 0) {
					curLine = 0;
				}
			} else {
				curLine = 0;
			}
		}
		
		ClassCommon.setScrollArrowStatus(mRoot, curLine, totalLine, maxLine);
		return true;
	}

	private int getScrolledLine() {
		return Math.round(scroll.getScrollY() / (float)(content.getLineHeight() - PADDING));
	}

	// pass touch events to the gesture detector
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		synchronized (this) {
			boolean handled = gd.onTouchEvent(event);
			// A drag the detector did not handle still scrolls the ScrollView, since false leaves
			// the event to it; on release curLine is re-read and clamped, and with fewer lines
			// than maxLine Math.max gives 0.
			if (!handled && event.getAction() == MotionEvent.ACTION_UP) {
				curLine = Math.max(0, Math.min(getScrolledLine(), totalLine - maxLine));
				ClassCommon.setScrollArrowStatus(mRoot, curLine, totalLine, maxLine);
			}
			return handled;
		}
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	
	@Override
	public void onLongPress(MotionEvent e) {
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}
	
	@Override
	public void onShowPress(MotionEvent e) {
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
