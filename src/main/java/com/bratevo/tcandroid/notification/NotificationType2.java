/*
 * Shows a two-choice notice: a title, scrollable content and yes/no keys, each with an optional
 * comment. onCreateView and onConfigurationChanged inflate the layout into a FrameLayout that
 * swallows touches, then init reads maxLine, wires listeners through registerEvent and fills the
 * views from mData through getData. The up and down arrows step curLine through the content and
 * refresh the arrow images through ClassCommon; the ScrollView gets no touch listener, so dragging
 * it does not change curLine. A touch on a key's background sets its pressed look in onTouch, and
 * osTouch then beeps on press and calls onBtnClicked on a release inside the key.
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
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.viewtype.NotificationFragment;
import com.bratevo.tcandroid.viewtype.ViewType;

import java.util.ArrayList;
import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;

public class NotificationType2 extends NotificationFragment implements View.OnClickListener, GestureDetector.OnGestureListener, View.OnTouchListener{

	/**
	 * Subtracted from the line height to give the scroll step; a 40 px line gives a 35 px step.
	 */
	private static final int PADDING 	= 5;
	
	TimerTask m_task;
		
	private ScrollView scroll = null;
	private TextView content = null;
	/**
	 * Visible line count from a string resource; totalLine is the content's newline-separated line
	 * count; curLine is the first visible line, from 0 to totalLine - maxLine.
	 */
	private int maxLine = 0;
	private int totalLine = 0;
	private int curLine = 0;
	
	private TextView btnNo		= null;
	private TextView btnYes		= null;
	
	/**
	 * Set in getData from "isShowCore", with false passed as the fallback.
	 */
	public boolean isShowAlwaysOnTopService = true;
	/**
	 * While true, onTouch consumes every touch without acting; getData resets it to false.
	 */
	public boolean isConfigurationChanged = false;	
	
	ScheduledExecutorService m_timer = null;
	int m_iCloseCount = 0;
	boolean m_bDestroy = false;
	
	public NotificationType2(){
		
	}
	
	public NotificationType2(ViewType vt) {
		super(vt);
	}
	
	@Override
	public void updateView() {
		super.updateView();
		init();
		startTimer();
	}
		
	/**
	 * inflate with a root attaches the layout and returns the root, so mRoot is the container and
	 * init must follow to look up the new views.
	 */
	private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
		viewGroup.removeAllViewsInLayout();
		mRoot = inflater.inflate(R.layout.notification2, viewGroup);
		init();
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
    	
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
    	// getView returns the FrameLayout from onCreateView, so the layout is rebuilt in place and
    	// curLine restarts at 0.
    	populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup)getView());
    }
	
	private void init() {
		
		content = (TextView)mRoot.findViewById(R.id.tv_noti_content);	
		maxLine = Integer.valueOf(getContext().getString(R.string.noti_2_max_cnt));			
		curLine = 0;
		
		registerEvent();
		
		getData();
		// Uses the line count that getData has just read from the content.
		if(totalLine <= maxLine) {		
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);			
			content.setLayoutParams(lp);
		}
	}
	
		
	/**
	 * Only the key backgrounds get the touch listener; their text views are left without one.
	 */
	public void registerEvent() {	
		scroll	= (ScrollView)mRoot.findViewById(R.id.scroll);
		((ImageButton)mRoot.findViewById(R.id.ibtn_up)).setOnClickListener(this);
		((ImageButton)mRoot.findViewById(R.id.ibtn_down)).setOnClickListener(this);
		((LinearLayout)mRoot.findViewById(R.id.ll_noti_yes_bg)).setOnTouchListener(this);
		((LinearLayout)mRoot.findViewById(R.id.ll_noti_no_bg)).setOnTouchListener(this);	
	}
	
	public void getData() {
		try {

			if(isConfigurationChanged){
	        	isConfigurationChanged = false;
	        }
	
			// Looked up here, so setBtnStr works only after getData has run.
			btnNo	= (TextView)mRoot.findViewById(R.id.tv_noti_no);
			btnYes	= (TextView)mRoot.findViewById(R.id.tv_noti_yes);
			
			isShowAlwaysOnTopService = mData.getBoolean("isShowCore", false);
						
			TextView tvTopBtnOkComment = (TextView)mRoot.findViewById(R.id.tv_noti_yes_comment);
			TextView tvBottomBtnOkComment = (TextView)mRoot.findViewById(R.id.tv_noti_no_comment);
			
			String title;	
			title = mData.getString("title");
			if (title != null) {
				TextView titleText = (TextView)mRoot.findViewById(R.id.tv_noti_title);
				titleText.setText(title);
				titleText.setTypeface(mFontNormal);
				titleText.setTextSize(ClassCommon.getScaleTextSize(getContext(), Float.valueOf(getContext().getString(R.string.notification_title))));
			}
			String strContent;	
			strContent = mData.getString("content");						
			
			if (strContent != null){
				// String.split drops trailing empty parts: "a\nb\n" counts 2 lines, an empty
				// string 1.
				totalLine = strContent.split("\n").length;						
				content.setText(strContent);
				content.setTypeface(mFontNormal);
				content.setTextSize(ClassCommon.getScaleTextSize(getContext(), Float.valueOf(getContext().getString(R.string.notification_contents))));
				ClassCommon.setScrollPage(mRoot, content, totalLine, maxLine);
			}	
			String strBtnOkTop;
			strBtnOkTop = mData.getString("btn_yes");
			if (strBtnOkTop != null){
				btnYes.setText(strBtnOkTop);
				btnYes.setTypeface(mFontNormal);
				btnYes.setTextSize(ClassCommon.getScaleTextSize(getContext(), Float.valueOf(getContext().getString(R.string.notification_contents)))); 
			}
			String strBtnCancelBtm;
			strBtnCancelBtm = mData.getString("btn_no");
			if (strBtnCancelBtm != null){
				btnNo.setText(strBtnCancelBtm);
				btnNo.setTypeface(mFontNormal);
				btnNo.setTextSize(ClassCommon.getScaleTextSize(getContext(), Float.valueOf(getContext().getString(R.string.notification_contents))));
			}
			String strBtnTopComment;
			strBtnTopComment = mData.getString("btn_yes_commnet");
			if (strBtnTopComment != null){
				tvTopBtnOkComment.setText(strBtnTopComment);
				tvTopBtnOkComment.setTypeface(mFontNormal);
				tvTopBtnOkComment.setTextSize(ClassCommon.getScaleTextSize(getContext(), Float.valueOf(getContext().getString(R.string.notification_contents))));
			}else{
				// Without a comment, the key text is centred alone in its row.
				tvTopBtnOkComment.setVisibility(View.GONE);
				
				//textview gravity set
				btnYes.setGravity(Gravity.CENTER);
			}
			
			String strBtnBottomComment;
			strBtnBottomComment = mData.getString("btn_no_commnet");
			if (strBtnBottomComment != null){
				tvBottomBtnOkComment.setText(strBtnBottomComment);
				tvBottomBtnOkComment.setTypeface(mFontNormal);
				tvBottomBtnOkComment.setTextSize(ClassCommon.getScaleTextSize(getContext(), Float.valueOf(getContext().getString(R.string.notification_contents))));
			}else{
				tvBottomBtnOkComment.setVisibility(View.GONE);
				
				//textview gravity set
				btnNo.setGravity(Gravity.CENTER);
			}
			
			// Lengths are read from the views, so a hidden comment still counts with whatever text
			// the layout gave it; a comment of 30 characters makes each key take one fifth of its
			// row and its comment four fifths.
			if((tvTopBtnOkComment.getText().length() > 25) || (tvBottomBtnOkComment.getText().length() > 25)){
			
				// Width 0 with a weight lets the LinearLayout share the row by weight alone.
				LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
				param1.weight = 1;
				
				LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
				param2.weight = 4;
				
				btnYes.setLayoutParams(param1);
				tvTopBtnOkComment.setLayoutParams(param2);
				
				btnNo.setLayoutParams(param1);
				tvBottomBtnOkComment.setLayoutParams(param2);
			}
			
			// Runs after totalLine is set, so the arrows match whether the content needs
			// scrolling.
			ClassCommon.setScrollArrowInit(mRoot, totalLine, maxLine);
			
		}
		catch(Exception e) {
			e.printStackTrace();
		}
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
				// With totalLine 10 and maxLine 4, down works while curLine is below 6, and the
				// last step scrolls to the full content height.
				if(curLine < (totalLine - maxLine)) {				
					curLine++;
					// A step is a line less PADDING, so the last step goes to the end: the last line whole.
					scroll.smoothScrollTo(0, curLine < (totalLine - maxLine) ? curLine * (content.getLineHeight() - PADDING) : content.getHeight());
				}
				break;
		default:
			break;
	}
	
	ClassCommon.setScrollArrowStatusImage(mRoot, curLine, totalLine, maxLine);
	
	// Only the arrows are clicked (the keys are touched): they beep, and reach no onBtnClicked,
	// whose listeners close the notice.
	mCore.PlayHapticBeep();
	}

	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// No gesture detector is attached in this class, so these callbacks are not reached from
		// the shown listeners.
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

	public Object setData(){
		return null;
	}
	
	public ArrayList<?> setArrayData(){
		return null;
	}
	
	public void showData(){
		
	}	
	
	/**
	 * nType 1 relabels the yes key, 2 the no key, and any other value is ignored.
	 */
	public void setBtnStr(int nType, String strValue) {
		
		switch (nType) {
		case 1:
			btnYes.setText(strValue);
			break;
		case 2:
			btnNo.setText(strValue);
			break;
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		if(isConfigurationChanged){
        	return true;
        }
		
		// Only the pressed look is set here; the action itself is left to osTouch below.
		switch (v.getId()){
		
			case R.id.ll_noti_no_bg:
			
				  switch (event.getAction()){
			        case MotionEvent.ACTION_DOWN:
			        	v.setBackgroundResource(R.drawable.sys_ui_notification_button_press);
			            break;
			        case MotionEvent.ACTION_UP:
			        	v.setBackgroundResource(0);
			            break;
			        case MotionEvent.ACTION_CANCEL:
			        	v.setBackgroundResource(0);
			            break;
			  }
				  break;
			
			case R.id.ll_noti_yes_bg:
				  switch (event.getAction()){
			        case MotionEvent.ACTION_DOWN:
			        	v.setBackgroundResource(R.drawable.sys_ui_notification_button_press);
			            break;
			        case MotionEvent.ACTION_UP:
			        	v.setBackgroundResource(0);
			            break;
			        case MotionEvent.ACTION_CANCEL:
			        	v.setBackgroundResource(0);
			            break;
			  }
				break;			
		}
		
		// Every touch reaches osTouch after its look is set, and returning true keeps the rest of
		// the gesture coming to this view.
		osTouch(v, event);
		
		return true;
	}
	
	/**
	 * Beeps and fires the key's action directly, with no touch checks.
	 */
	public void osClick(View v){
		mCore.PlayHapticBeep();
		onBtnClicked(v.getId());
	}
	
	public void osTouch(View v, MotionEvent event){
		// UP inside the view fires the button action. CANCEL and MOVE do not, so a cancelled
		// gesture never triggers it.
		if(event.getAction() == MotionEvent.ACTION_UP && event.getX() >= 0 && event.getX() < v.getWidth() && event.getY() >= 0 && event.getY() < v.getHeight()){
    		log.print("140 [ONotificationType2Activity:onTouch] Action Up");
			onBtnClicked(v.getId());			
        }
        else if(event.getAction() == MotionEvent.ACTION_DOWN){
        	log.print("145 [ONotificationType2Activity:onTouch] Action Down and PlayHapticBeep();");
        	// The beep comes on press, so it sounds even when the release later lands outside.
        	mCore.PlayHapticBeep();
        }
	}
}
