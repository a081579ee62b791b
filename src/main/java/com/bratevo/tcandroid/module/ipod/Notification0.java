/*
 * Shows a notification panel filled from mData: a title, content text and, when "isSpinner" is
 * set, a small progress spinner. When "is_alert" is set it uses the alert background and yellow
 * text, otherwise the plain background and light gray text. onCreateView wraps the layout in a
 * touch-swallowing FrameLayout, and populateViewForOrientation inflates into it again on each
 * configuration change before calling init. init styles the views, reads maxLine and wires
 * listeners, then getData fills the text and counts lines. The up/down buttons and the fling
 * handler share curLine, totalLine and maxLine.
 */
package com.bratevo.tcandroid.module.ipod;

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
import com.bratevo.tcandroid.viewtype.DefaultFragment;

public class Notification0 extends DefaultFragment implements View.OnClickListener, GestureDetector.OnGestureListener, View.OnTouchListener
{
	public View mRoot;
	
	/**
	 * Pixels taken off the text line height for each button step, so the scroll target is curLine
	 * * (lineHeight - 5); with a 32 px line, curLine 2 scrolls to 54 px.
	 */
	private static final int PADDING = 5;
	/**
	 * Finger travel in pixels counted as one line in onFling; a vertical fling shorter than this
	 * leaves curLine alone.
	 */
	private static final int LINE_HEIGHT = (27) ;
	private GestureDetector gd = null;
	private ScrollView scroll = null;
	private TextView content = null;
	/**
	 * Number of lines visible at once, read from a string resource in init; totalLine is the
	 * content's line count and curLine the first visible line.
	 */
	private int maxLine = 0;
	private int totalLine = 0;
	private int curLine = 0;
	private boolean isAlert = false;
	private boolean isSpinner = false;
	private ProgressBar ivSpinner = null;
	String strContent = "";
	boolean m_bSpinnerShow = false;
	
	@Override
	public void updateView() {
		this.init();
	}
	
	/**
	 * Removes the old views before inflating so a rotation does not stack a second copy of the
	 * layout in the same parent; init then rebinds every view field to the new views.
	 */
	private void populateViewForOrientation(LayoutInflater inflater, ViewGroup parent)
    {
        // Clear the group.
        parent.removeAllViewsInLayout();
		
		mRoot = inflater.inflate(R.layout.notification0, parent);
		
		init();
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // This wrapper is the fragment's root view, which lets onConfigurationChanged cast
        // getView() to ViewGroup and inflate into it again.
        final FrameLayout parent = new FrameLayout(getActivity());
        // Swallow touches so they do not reach views underneath.
        parent.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
        
        populateViewForOrientation(inflater, parent);
        
        return parent;
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		final LayoutInflater inflater = LayoutInflater.from(getActivity());
		populateViewForOrientation(inflater, (ViewGroup)getView());
    }

	
	private void init() {
    	// Any exception thrown during setup is logged and leaves the views in whatever state they
    	// had reached.
    	try{
    		isAlert = mData.getBoolean("is_alert", false);
    		isSpinner = mData.getBoolean("isSpinner", false);
    		View bgView = mRoot.findViewById(R.id.al_bg);
    		
    		content = (TextView) mRoot.findViewById(R.id.tv_noti_content);
    		
    		// Set Background Image & Color
    		if(isAlert)
    		{
    			bgView.setBackgroundResource(R.drawable.alert);
    			content.setTextColor(getResources().getColor(R.color.yellow));
    		}
    		else
    		{
    			bgView.setBackgroundResource(R.drawable.notification0);
    			content.setTextColor(getResources().getColor(R.color.light_gray));
    		}
    		
    		if(isSpinner){
    			ivSpinner = (ProgressBar) mRoot.findViewById(R.id.noti_spinner_small);
    			ivSpinner.setVisibility(View.VISIBLE);
    		}
    		gd  = new GestureDetector(this);
    		// maxLine must be read before getData, because getData passes it to the scroll arrow
    		// setup.
    		maxLine = Integer.valueOf(getString(R.string.noti_0_max_cnt));
    		// A freshly inflated ScrollView starts at the top, so the line position restarts to
    		// match it.
    		curLine = 0;
    		registerEvent();
    		
    		getData();

    		// Content that fits without scrolling fills the frame and is centred; longer content
    		// keeps the layout's own params so it can extend inside the ScrollView.
    		if (totalLine <= maxLine) {
    			content.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    		}
    	}catch(Exception e){
    		log.e("" + e.getMessage());
    		e.printStackTrace();
    	}
    }
	
	public void registerEvent(){
		scroll = (ScrollView) mRoot.findViewById(R.id.scroll);
		scroll.setOnTouchListener(this);
		((ImageButton) mRoot.findViewById(R.id.ibtn_up)).setOnClickListener(this);
		((ImageButton) mRoot.findViewById(R.id.ibtn_down)).setOnClickListener(this);
		
	}
	
	public void getData(){
		try{
			// title and content are each optional; a null leaves that view as inflated, and a null
			// content leaves totalLine at its earlier value.
			String title = mData.getString("title");
			log.print("title : "+ title);
			if(title != null){
				TextView tvTitle = (TextView)mRoot.findViewById(R.id.tv_noti_title);
				tvTitle.setText(title);
				tvTitle.setTypeface(mFontNormal);
				tvTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.notification_title))));
			}
			String content = mData.getString("content");
			log.print("content : "+ content);
			if(content != null){
				strContent = content;
				// Counts newline-separated parts: "a\nb\nc" gives 3, while split drops trailing
				// empty parts, so "a\n" gives 1.
				totalLine = content.split("\n").length;
				this.content.setText(content);
				this.content.setTypeface(mFontNormal);
				this.content.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.notification_contents))));
			}
			
			ClassCommon.setScrollArrowInit(mRoot, totalLine, maxLine);
			this.showData();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the spinner at most once per fragment instance, since m_bSpinnerShow is only ever set
	 * to true; init has already made it visible.
	 */
	public void showData(){
		if(isSpinner && !m_bSpinnerShow){
			ivSpinner.setVisibility(View.VISIBLE);
			m_bSpinnerShow = true;
		}
	}
	
	@Override
	public void onClick(View v) {
		// Each button moves one line and stays within 0 and totalLine - maxLine; with 12 lines and
		// 5 visible, curLine runs from 0 to 7. The arrows are refreshed after any click, even one
		// that moved nothing.
		switch(v.getId()){
		case R.id.ibtn_up:
			if(curLine != 0){
				curLine--;
				scroll.smoothScrollTo(0, curLine * (content.getLineHeight() - PADDING));
			}
			break;
		case R.id.ibtn_down:
			if(curLine < totalLine - maxLine){
				curLine++;
				scroll.smoothScrollTo(0, curLine * (content.getLineHeight() - PADDING));
			}
			break;
		}
		ClassCommon.setScrollArrowStatus(mRoot, curLine, totalLine, maxLine);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// An upward drag advances. The division gives fractional lines, and the compound
		// assignment truncates the sum back to int, so a 100 px drag from curLine 0 adds 3.7 and
		// stores 3. Only curLine and the arrows change here; no view is scrolled.
		if(e1.getY() - e2.getY() > LINE_HEIGHT){
			if(curLine < totalLine - maxLine){
				curLine += (e1.getY() - e2.getY()) / (float)LINE_HEIGHT;
				if(curLine >= totalLine - maxLine){
					curLine = totalLine - maxLine;
				}
			}else{
				curLine = totalLine - maxLine;
			}
		}else if(e2.getY() - e1.getY() > LINE_HEIGHT){
			if(curLine > 0){
				curLine -= (e2.getY() - e1.getY()) / (float)LINE_HEIGHT;
				if(curLine <= 0){
					curLine = 0;
				}
			}else{
				curLine = 0;
			}
		}
		ClassCommon.setScrollArrowStatus(mRoot, curLine, totalLine, maxLine);
		return true;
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
		synchronized(this){
			return gd.onTouchEvent(event);
		}
	}

	@Override
	public void dispatchTouchEvent(MotionEvent ev) {

	}
}
