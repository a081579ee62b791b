/*
 * Shows a one-button notice: a title, scrollable content and an OK key with an optional comment,
 * drawn in alert or normal colours. onCreateView and onConfigurationChanged both inflate the
 * layout into a FrameLayout that swallows touches, then init reads the line limit, wires listeners
 * through registerEvent and fills the views through getData, in that order. curLine, totalLine and
 * maxLine are shared by the handlers: the arrow keys step curLine one line at a time, flings and
 * released drags resync it from the real scroll offset, and after these moves the arrow images are
 * refreshed through ClassCommon. Touches on any part of the OK key show a pressed background and
 * call onBtnClicked on release.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.viewtype.NotificationFragment;
import com.bratevo.tcandroid.viewtype.ViewType;

public class NotificationType1 extends NotificationFragment implements View.OnClickListener, GestureDetector.OnGestureListener, View.OnTouchListener {
	
	/**
	 * Used in onFling as the threshold. A drag shorter than 27 px in Y changes nothing.
	 */
	private static final int LINE_HEIGHT	= 27;
	/**
	 * Subtracted from the TextView line height to give the scroll step per line; a line height of
	 * 40 px gives a 35 px step.
	 */
	private static final int PADDING 		= 5;
	
	/**
	 * Rebuilt on each init; receives the ScrollView's touches from onTouch and reports flings to
	 * onFling.
	 */
	private GestureDetector gd	= null;
	private ScrollView scroll 	= null;
	private TextView content	= null;	
		
	/**
	 * Number of lines the view shows at once, read from a string resource in init.
	 */
	private int maxLine 		= 0;
	/**
	 * Count of newline-separated lines in the content, set in getData; totalLine - maxLine is the
	 * highest value curLine may take.
	 */
	private int totalLine 		= 0;
	/**
	 * First visible line; the handlers keep it between 0 and totalLine - maxLine.
	 */
	private int curLine 		= 0;
	
	private boolean isAlert		= false;
	
	private TextView btn		= null;
	private int mAlwaysCnt 		= -1;
	private LinearLayout llBtn1	= null;
	
	/**
	 * While true, onTouch consumes every touch without acting; getData sets it back to false.
	 */
	private boolean isConfigurationChanged = false;	
	
	public NotificationType1(){
		super();
	}
	
	public NotificationType1(ViewType vt) {
		super(vt);
	}
	
	@Override
	public void updateView() {
		for(StackTraceElement ste : Thread.currentThread().getStackTrace()){
			log.print("TCL_NotificationType1 updateView() element : " + ste.toString());
		}
		super.updateView();
		init();
		startTimer();
	}
		
	/**
	 * LayoutInflater.inflate with a root attaches the layout and returns that root, so mRoot
	 * becomes the container itself and init must run after it, since every view lookup goes
	 * through mRoot.
	 */
	private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
		viewGroup.removeAllViewsInLayout();
		mRoot = inflater.inflate(R.layout.notification1, viewGroup);		
		init();
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
    	
	    // A plain container is kept so the layout can be cleared and inflated again into the same
	    // view when the configuration changes.
	    FrameLayout frameLayout = new FrameLayout(getActivity());

	    // When we add the view hierachy for our layout, we exclude the default container.
	    
	    // it prevents events from being passed to lower elements.
	    frameLayout.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 return true;
			}
		});
	    
	    populateViewForOrientation(inflater, frameLayout);
	    return frameLayout;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	// getView returns the FrameLayout built in onCreateView, so the new layout replaces the
    	// old one in place and curLine starts again at 0.
    	populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup)getView());
    }
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.ibtn_up:
				if(curLine != 0) {
					curLine--;
					scroll.smoothScrollTo(0, curLine * (content.getLineHeight() - PADDING));
				}
				break;
			case R.id.ibtn_down:
				// With totalLine 10 and maxLine 4, down works while curLine is below 6; the step
				// from 5 to 6 scrolls to the full content height instead of 6 steps.
				if(curLine < (totalLine - maxLine)) {				
					curLine++;
					// A step is a line less PADDING, so the last step goes to the end: the last line whole.
					scroll.smoothScrollTo(0, curLine < (totalLine - maxLine) ? curLine * (content.getLineHeight() - PADDING) : content.getHeight());
				}
				break;
		default:
			break;
	}
	
	// Runs for every click, including the OK text, whose id falls to the default branch.
	ClassCommon.setScrollArrowStatusImage(mRoot, curLine, totalLine, maxLine);
		
	mCore.PlayHapticBeep();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the timer that updateView started.
		stopTimer();		
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Finger moved up by more than LINE_HEIGHT: the reader is going further down, so curLine
		// is taken from the scroll offset and capped at totalLine - maxLine.
		if(e1.getY() - e2.getY() > LINE_HEIGHT) {					
			if(curLine < (totalLine - maxLine)) {					
				// Takes the line from the real scroll position the drag has reached.
				curLine = getScrolledLine();
				
				if(curLine >= (totalLine - maxLine))
					curLine = totalLine - maxLine;
			}
			else
				curLine = totalLine - maxLine;
		}
		else if(e2.getY() - e1.getY() > LINE_HEIGHT){
			if(curLine > 0) {
				curLine = getScrolledLine();
				
				if(curLine <= 0)
					curLine = 0;
			}
			else
				curLine = 0;
		}
				
		ClassCommon.setScrollArrowStatusImage(mRoot, curLine, totalLine, maxLine);
		
		return true;
	}

	private int getScrolledLine() {
		return Math.round(scroll.getScrollY() / (float)(content.getLineHeight() - PADDING));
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
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		if(isConfigurationChanged){
        	return true;
        }
		
		// The four parts of the OK key share one handling; UP fires onBtnClicked wherever the
		// finger is lifted, and returning true keeps the rest of the gesture coming here.
		if (v.getId() == R.id.ll_noti_btn_ok_bg || v.getId() == R.id.tv_noti_ok || v.getId() == R.id.iv_noti_btn_ok_space || v.getId() == R.id.tv_noti_btn_ok_comment){
			  switch (event.getAction()){
			        case MotionEvent.ACTION_UP:
			        	v.setBackgroundResource(0);			        	
			        	onBtnClicked(v.getId());		         
			            break;
			        case MotionEvent.ACTION_DOWN:
			        	v.setBackgroundResource(R.drawable.sys_ui_notification_button_press);
			        	mCore.PlayHapticBeep();
			            break;
			        case MotionEvent.ACTION_CANCEL:
			        	v.setBackgroundResource(0);			            
			            break;

			  }
			  
		return true;
		}else{
			// Returning the detector's result lets the ScrollView drag itself when it is false;
			// only a detected fling makes it true.
			boolean handled = gd.onTouchEvent(event);
			if(!handled && event.getAction() == MotionEvent.ACTION_UP) {
				// A release that was not a fling resyncs curLine; with totalLine 10 and maxLine 4,
				// a scrolled line of 7 becomes 6, and when totalLine is below maxLine the result
				// is always 0.
				curLine = Math.max(0, Math.min(getScrolledLine(), totalLine - maxLine));
				ClassCommon.setScrollArrowStatusImage(mRoot, curLine, totalLine, maxLine);
			}
			return handled;
		} 
	}
	
	private void init() {
		
		View al = mRoot.findViewById(R.id.al_bg);
		
		content = (TextView)mRoot.findViewById(R.id.tv_noti_content);	
		// The size comes from a numeric string resource scaled by ClassCommon; a non-numeric value
		// would throw here, outside getData's catch.
		content.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(mApp.getString(R.string.notification_title_1))));
		
		if(isAlert) {
			al.setBackgroundResource(R.drawable.alert1);
			content.setTextColor(getResources().getColor(R.color.yellow));
		}
		else {
			al.setBackgroundResource(R.drawable.notification1);
			content.setTextColor(getResources().getColor(R.color.light_gray));
		}
		
		al.setPadding(0, 0, 0, 0);		
		
		gd = new GestureDetector(this);	
		maxLine = Integer.valueOf(mApp.getString(R.string.noti_1_max_cnt));			
		// A freshly inflated layout starts at the top, so the line position restarts with it.
		curLine = 0;
		
		// Binds scroll, which the click, fling and touch handlers all read.
		registerEvent();
		
		getData();
		// Uses the line count that getData has just read from the content.
		if(totalLine <= maxLine) {
			// Content that fits without scrolling fills the frame and is centred.
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);			
			content.setLayoutParams(lp);
		}
	}

	public void getData() {
		try{
		    if(isConfigurationChanged){
	        	isConfigurationChanged = false;
	        }
		    
		    String title;
		    // Each key is optional; a missing value leaves the layout's own text in place.
		    title = mData.getString("title");
			if (title != null){
				TextView tv = (TextView)mRoot.findViewById(R.id.tv_noti_title);
				tv.setText(title);
				tv.setTypeface(mFontNormal);
				tv.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(mApp.getString(R.string.notification_title_1))));
			}
			
			String strContent = mData.getString("content");	
			log.print("content : " + strContent);
			if (strContent != null){		
				// String.split drops trailing empty parts: "a\nb\n" counts 2 lines, and an empty
				// string counts 1.
				totalLine = strContent.split("\n").length;	
				content.setText(strContent);
				content.setTypeface(mFontNormal);				
				content.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(mApp.getString(R.string.notification_1))));
				ClassCommon.setScrollPage(mRoot, content, totalLine, maxLine);
			}
			
			String strBtnOK = mData.getString("btn");
			if (strBtnOK != null){				
				TextView tv = (TextView)mRoot.findViewById(R.id.tv_noti_ok);
				tv.setText(strBtnOK);
				tv.setTypeface(mFontNormal);
				tv.setOnClickListener(this);	         
				tv.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(mApp.getString(R.string.notification_btn))));
			}

			// The key is spelled as the data gives it; without it the comment and spacer are
			// hidden and the OK text is centred alone.
			String strBtn1Comment = mData.getString("btn_ok_commnet");
			if (strBtn1Comment != null){		
				TextView tvComment = (TextView)mRoot.findViewById(R.id.tv_noti_btn_ok_comment);
				tvComment.setText(strBtn1Comment);
				tvComment.setTypeface(mFontNormal);
				tvComment.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(mApp.getString(R.string.notification_btn))));
			}else{
				if (strBtn1Comment == null){		
					TextView tvConfirm = (TextView)mRoot.findViewById(R.id.tv_noti_ok);
					TextView tvComment = (TextView)mRoot.findViewById(R.id.tv_noti_btn_ok_comment);
					ImageView ivSpace = (ImageView)mRoot.findViewById(R.id.iv_noti_btn_ok_space);
					tvConfirm.setGravity(Gravity.CENTER);
					tvComment.setVisibility(View.GONE);
					ivSpace.setVisibility(View.GONE);
				}
			}
			
			// Runs after totalLine is known, even when the content key was missing and totalLine
			// keeps its earlier value.
			ClassCommon.setScrollArrowInit(mRoot, totalLine, maxLine);
			
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void registerEvent() {
		scroll	= (ScrollView)mRoot.findViewById(R.id.scroll);
		// Scroll touches go to onTouch, which passes them to the gesture detector.
		scroll.setOnTouchListener(this);
		
		((ImageButton)mRoot.findViewById(R.id.ibtn_up)).setOnClickListener(this);
		((ImageButton)mRoot.findViewById(R.id.ibtn_down)).setOnClickListener(this);
	
		llBtn1		= (LinearLayout)mRoot.findViewById(R.id.ll_noti_btn_ok_bg);
		TextView tv1 = (TextView)mRoot.findViewById(R.id.tv_noti_ok);
		ImageView iv = (ImageView)mRoot.findViewById(R.id.iv_noti_btn_ok_space);
		TextView tv2 = (TextView)mRoot.findViewById(R.id.tv_noti_btn_ok_comment);

		// Every part of the OK key is routed to onTouch, so a press anywhere on it gives the same
		// feedback.
		tv1.setOnTouchListener(this);
		iv.setOnTouchListener(this);
		tv2.setOnTouchListener(this);

		llBtn1.setOnTouchListener(this);

	}
		
}
