/*
 * Shows a notification whose title, multi-line content and up to three option keys with optional
 * captions are read from mData, and which scrolls the content a line at a time with up and down
 * arrows. onCreateView and onConfigurationChanged inflate the layout into one FrameLayout and call
 * init, which finds the views, resets the scroll position, registers listeners and fills the views
 * through getData. updateView does the same refill and then calls startTimer. Touching a key
 * highlights it and, on a release inside it, passes its view id to onBtnClicked; arrow clicks move
 * curLine and scroll the content.
 */
package com.bratevo.tcandroid.notification;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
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
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.viewtype.NotificationFragment;
import com.bratevo.tcandroid.viewtype.ViewType;

import java.util.ArrayList;

public class NotificationType3 extends NotificationFragment implements View.OnClickListener, GestureDetector.OnGestureListener, View.OnTouchListener {
	
	/**
	 * Subtracted from the content's line height on each arrow step in onClick, so one step scrolls
	 * slightly less than a full line.
	 */
	private static final int PADDING = 5;
	private ScrollView scroll = null;
	private TextView content = null;
	
	/**
	 * Number of content lines that fit, parsed in init from a string resource.
	 */
	private int maxLine = 0;
	/**
	 * Number of newline-separated lines in the content, counted in getData.
	 */
	private int totalLine = 0;
	/**
	 * Index of the top line scrolled to; init resets it to 0, and onClick keeps it between 0 and
	 * totalLine - maxLine.
	 */
	private int curLine = 0;
	
	public Integer m_nTimeout = -1;
	
	private TextView btn1 = null;
	private TextView btn2 = null;
	private TextView btn3 = null;
	
	/**
	 * While true, onTouch ignores key touches; getData sets it back to false.
	 */
	public boolean isConfigurationChanged = false;
	/**
	 * True only when the title is exactly "Access"; it picks fixed content sizes, 3.2 to 1.8
	 * key-to-caption weights and a hidden third caption.
	 */
	public boolean isAccess = false;
	public boolean isShowAlwaysOnTopService = true;
	private boolean isStartedThread = false;
	
	boolean isStoped = false;
	
	public NotificationType3() {
	}
	public NotificationType3(ViewType viewType) {
		super(viewType);
	}
	
	@Override
	public void updateView() {
		super.updateView();
		init();
		
		startTimer();
	}
	
	/**
	 * Clearing the group first keeps a re-inflation from adding a second copy of the layout.
	 * Because inflate is given a root, it returns that root, so mRoot is the container itself and
	 * later findViewById calls search inside it.
	 */
	private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
		viewGroup.removeAllViewsInLayout();
		mRoot = inflater.inflate(R.layout.notification3, viewGroup);
		
		init();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// Plain container that holds the inflated layout and is reused when the configuration
		// changes.
		FrameLayout view = new FrameLayout(getActivity());
		
		// Returning true consumes touches that reach the frame itself, so they don't pass to views
		// beneath the notification.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// do nothing
				return true;
			}
		});
		
		populateViewForOrientation(inflater, view);
		
		return view;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// getView() returns the frame built in onCreateView, so the layout is inflated again into
		// the same container for the new configuration, and init resets curLine to 0.
		populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup) getView());
	}
	
	public void init() {
		content = (TextView) mRoot.findViewById(R.id.tv_noti_content);
		
		content.setMovementMethod(new ScrollingMovementMethod());
		
		// The resource must hold an integer string; this runs outside getData's try, so a bad
		// value throws from init.
		maxLine = Integer.valueOf(getContext().getString(R.string.noti_3_max_cnt));
		curLine = 0;
		
		registerEvent();
		getData();
		// Uses the line count that getData has just read from the content.
		if (totalLine <= maxLine) {
			LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 17);
			content.setLayoutParams(ll_lp);
		}
		
	}
	/**
	 * Arrows report to onClick and key backgrounds report to onTouch; scroll is kept here for
	 * onClick.
	 */
	public void registerEvent() {
		scroll = (ScrollView) mRoot.findViewById(R.id.scroll);
		((ImageButton) mRoot.findViewById(R.id.ibtn_up)).setOnClickListener(this);
		((ImageButton) mRoot.findViewById(R.id.ibtn_down)).setOnClickListener(this);
		((LinearLayout) mRoot.findViewById(R.id.ll_noti_btn_1_bg)).setOnTouchListener(this);
		((LinearLayout) mRoot.findViewById(R.id.ll_noti_btn_2_bg)).setOnTouchListener(this);
		((LinearLayout) mRoot.findViewById(R.id.ll_noti_btn_3_bg)).setOnTouchListener(this);
	}
	
	public void getData() {
		// Any exception is printed and the remaining steps are skipped, so views after the failing
		// step keep their layout defaults.
		try {
			if (isConfigurationChanged) {
				isConfigurationChanged = false;
			}
			
			btn1 = (TextView) mRoot.findViewById(R.id.tv_noti_btn_1);
			btn2 = (TextView) mRoot.findViewById(R.id.tv_noti_btn_2);
			btn3 = (TextView) mRoot.findViewById(R.id.tv_noti_btn_3);
			
			String title = mData.getString("title");
			// Comparing from the literal side lets a null title give false.
			isAccess = "Access".equals(title);
			
			if (title != null) {
				TextView tv = (TextView) mRoot.findViewById(R.id.tv_noti_title);
				tv.setText(title);
				tv.setTypeface(mFontNormal);
				tv.setTextSize(ClassCommon.getScaleTextSize(getContext(), Float.valueOf(getContext().getString(R.string.notification_title))));
			}
			
			String temp = mData.getString("content");
			if (temp != null) {
				// split drops trailing empty strings, so "a\nb\n" counts 2, "a\n\nb" counts 3, and
				// "" counts 1.
				totalLine = temp.split("\n").length;
				content.setText(temp);
				content.setTypeface(mFontNormal);
				if (isAccess) {
					// In Access mode the size depends on orientation: 16 in landscape, 18 in
					// portrait, both before scaling.
					if (TCApp.isOrientationLandscape()) {
						content.setTextSize(ClassCommon.getScaleTextSize(getContext(), 16.0f));
					} else {
						content.setTextSize(ClassCommon.getScaleTextSize(getContext(), 18.0f));
					}
				} else {
					content.setTextSize(ClassCommon.getScaleTextSize(getContext(), Float.valueOf(getContext().getString(R.string.notification_contents_small))));
				}
				ClassCommon.setScrollPage(mRoot, content, totalLine, maxLine);
			}
			
			temp = mData.getString("btn_1");
			if (temp != null) {
				btn1.setText(temp);
				btn1.setTypeface(mFontNormal);
			}
			
			temp = mData.getString("btn_2");
			if (temp != null) {
				btn2.setText(temp);
				btn2.setTypeface(mFontNormal);
			}
			
			temp = mData.getString("btn_3");
			if (temp != null) {
				btn3.setText(temp);
				btn3.setTypeface(mFontNormal);
			}
			
			// Key sizes are set in SP even when no key text was supplied.
			btn1.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(getContext(), Float.valueOf(getContext().getString(R.string.notification_contents))));
			btn2.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(getContext(), Float.valueOf(getContext().getString(R.string.notification_contents))));
			btn3.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(getContext(), Float.valueOf(getContext().getString(R.string.notification_contents))));
			
			TextView btn_comment1 = (TextView) mRoot.findViewById(R.id.tv_noti_btn_1_comment);
			TextView btn_comment2 = (TextView) mRoot.findViewById(R.id.tv_noti_btn_2_comment);
			TextView btn_comment3 = (TextView) mRoot.findViewById(R.id.tv_noti_btn_3_comment);
			
			// A missing caption hides its view and centres the key text in the space left.
			temp = mData.getString("btn_1_commnet");
			if (temp != null) {
				btn_comment1.setText(temp);
				btn_comment1.setTypeface(mFontNormal);
				btn_comment1.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(getContext(), Float.valueOf(getContext().getString(R.string.notification_contents))));
			} else {
				btn_comment1.setVisibility(View.GONE);
				btn1.setGravity(Gravity.CENTER);
			}
			
			temp = mData.getString("btn_2_commnet");
			if (temp != null) {
				btn_comment2.setText(temp);
				btn_comment2.setTypeface(mFontNormal);
				btn_comment2.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(getContext(), Float.valueOf(getContext().getString(R.string.notification_contents))));
			} else {
				btn_comment2.setVisibility(View.GONE);
				btn2.setGravity(Gravity.CENTER);
			}
			
			temp = mData.getString("btn_3_commnet");
			if (temp != null) {
				btn_comment3.setText(temp);
				btn_comment3.setTypeface(mFontNormal);
				btn_comment3.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(getContext(), Float.valueOf(getContext().getString(R.string.notification_contents))));
			} else {
				btn_comment3.setVisibility(View.GONE);
				btn3.setGravity(Gravity.CENTER);
			}
			
			if (isAccess) {
				// One params pair is shared by all three rows, giving key to caption a 3.2 to 1.8
				// weight ratio.
				LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				ll_lp.weight = (float) 3.2;
				
				LinearLayout.LayoutParams ll_lp_comm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				ll_lp_comm.weight = (float) 1.8;
				
				btn1.setLayoutParams(ll_lp);
				btn_comment1.setLayoutParams(ll_lp_comm);
				
				btn2.setLayoutParams(ll_lp);
				btn_comment2.setLayoutParams(ll_lp_comm);
				
				btn3.setLayoutParams(ll_lp);
				// In Access mode the third row is always a centred key with no caption, whatever
				// the data holds.
				btn3.setGravity(Gravity.CENTER);
				btn_comment3.setLayoutParams(ll_lp_comm);
				btn_comment3.setVisibility(View.GONE);
			} else {
				// The test is strict: a 20-character caption keeps the layout's own weights, while
				// 21 switches all three rows to key 5.0 and caption 2.0. A hidden caption counts
				// with whatever text it still holds.
				if (btn_comment1.getText().length() > 20 ||
					btn_comment2.getText().length() > 20 ||
					btn_comment3.getText().length() > 20) {
					// long comments get a wider share of the button row
					LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					ll_lp.weight = (float) 5.0;
					
					LinearLayout.LayoutParams ll_lp_comm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					ll_lp_comm.weight = (float) 2.0;
					
					btn1.setLayoutParams(ll_lp);
					btn_comment1.setLayoutParams(ll_lp_comm);
					
					btn2.setLayoutParams(ll_lp);
					btn_comment2.setLayoutParams(ll_lp_comm);
					
					btn3.setLayoutParams(ll_lp);
					btn_comment3.setLayoutParams(ll_lp_comm);
				}
			}
			
			// Runs after totalLine and maxLine are known so the arrow images match the starting
			// position.
			ClassCommon.setScrollArrowInit(mRoot, totalLine, maxLine);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Example with totalLine 8 and maxLine 5: down moves curLine to 1 and 2, scrolling by line
		// height minus 5 each time; the third press reaches 3 and scrolls to the content's full
		// height; further presses do nothing. With 5 or fewer lines, down never scrolls.
		switch (v.getId()) {
			case R.id.ibtn_down:
				// curLine stays within 0..totalLine-maxLine. The offset is curLine*(lineHeight-5),
				// so a 40 px line at curLine 2 scrolls to 70 px; the last step goes to the end,
				// the last line whole.
				if (curLine < (totalLine - maxLine)) {
					scroll.smoothScrollTo(0, ++curLine < (totalLine - maxLine) ? curLine * (content.getLineHeight() - PADDING) : content.getHeight());
				}
				break;
			case R.id.ibtn_up:
				// From curLine 3, up scrolls back to 2 × (line height − 5); at 0 it does nothing.
				if (curLine != 0) {
					scroll.smoothScrollTo(0, --curLine * (content.getLineHeight() - PADDING));
				}
				break;
			default:
				break;
		}
		// The arrow images are refreshed and the beep plays on every arrow click, even when the
		// position did not change.
		ClassCommon.setScrollArrowStatusImage(mRoot, curLine, totalLine, maxLine);
		// Only the arrows are clicked (the keys are touched): they beep, and reach no onBtnClicked,
		// whose listeners close the notice.
		mCore.PlayHapticBeep();
	}
	
	/**
	 * focus 1 to 3 picks the key whose text is replaced; any other value changes nothing.
	 */
	public void setBtnStr(int focus, String temp) {
		switch (focus) {
			case 1:
				btn1.setText(temp);
				break;
			case 2:
				btn2.setText(temp);
				break;
			case 3:
				btn3.setText(temp);
				break;
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (isConfigurationChanged) {
			// if the screen is changed, do not operate
			return true;
		}
		
		switch (v.getId()) {
			case R.id.ll_noti_btn_1_bg:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					
					v.setBackgroundResource(R.drawable.sys_ui_notification_button_press);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					
					v.setBackgroundResource(0);
					
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					
					v.setBackgroundResource(0);
				}
				break;
			case R.id.ll_noti_btn_2_bg:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.sys_ui_notification_button_press);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(0);
					
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setBackgroundResource(0);
				}
				break;
			case R.id.ll_noti_btn_3_bg:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.sys_ui_notification_button_press);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(0);
					
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setBackgroundResource(0);
				}
				break;
		}
		// Every event goes on to osTouch, which decides whether the beep plays or the action
		// fires.
		osTouch(v, event);
		
		return true;
	}
	
	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}
	
	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float velocityX,
						   float velocityY) {
		return false;
	}
	
	@Override
	public void onLongPress(MotionEvent arg0) {
		
	}
	
	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
							float arg3) {
		return false;
	}
	
	@Override
	public void onShowPress(MotionEvent arg0) {
		
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}
	
	public void showData() {
		
	}
	
	/**
	 * Returns no data; setArrayData below does the same.
	 */
	public Object setData() {
		return null;
	}
	
	public ArrayList<?> setArrayData() {
		return null;
	}
	
	/**
	 * Beeps, then passes the clicked view's id to onBtnClicked.
	 */
	public void osClick(View v) {
		log.print("[onClick]");
		mCore.PlayHapticBeep();
		onBtnClicked(v.getId());
	}
	
	/**
	 * The beep plays on ACTION_DOWN and the action fires on an ACTION_UP inside the view.
	 * ACTION_CANCEL fires nothing.
	 */
	public void osTouch(View v, MotionEvent event) {
		// Coordinates are relative to the view, so a release at x = width or below 0 fires
		// nothing, while onTouch still clears the highlight.
		if (event.getAction() == MotionEvent.ACTION_UP && event.getX() >= 0 && event.getX() < v.getWidth() && event.getY() >= 0 && event.getY() < v.getHeight()) {
			log.print("[osTouch] Action Up");
			onBtnClicked(v.getId());
		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			log.print("[osTouch] Action Down and PlayHapticBeep();");
			mCore.PlayHapticBeep();
			
		}
	}
}
