/*
 * Shows a notification with a title, a body text, three radio rows of which one is marked at a
 * time, and a fourth row that responds to touch rather than to clicks. onCreateView wraps the
 * notification4 layout in a FrameLayout that consumes all touches, and the layout is inflated
 * again on each configuration change. Every inflation runs init, which looks up the views, wires
 * the listeners and fills them from the mData bundle through getData. The choice lives in
 * selectedRadioIndex, which outlasts re-inflation because getData redraws the marks from it, and
 * choosing the second radio is refused when isUnAvailableLocalOnly returns true.
 */
package com.bratevo.tcandroid.notification;

import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.GestureDetector;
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
import com.bratevo.tcandroid.common.SharedPreference;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.utils.NetworkUtils;
import com.bratevo.tcandroid.viewtype.NotificationFragment;
import com.bratevo.tcandroid.viewtype.ViewType;

import java.util.ArrayList;

// Notification with a title, content text and three radio options
public class NotificationType4 extends NotificationFragment implements View.OnClickListener, GestureDetector.OnGestureListener, View.OnTouchListener {

	/**
	 * Subtracted from the content's line height in every scroll step, so each step moves slightly
	 * less than one full line.
	 */
	private static final int PADDING = 5;
	private static final Logger log = new Logger("NotificationType4", Logger.Levels.DEBUG);

	private ScrollView scroll = null;
	private TextView content = null;
	private int maxLine = 0;
	private int totalLine = 0;
	/**
	 * maxLine is parsed from a string resource, totalLine is set by getData, and curLine counts
	 * scroll steps taken from the top.
	 */
	private int curLine = 0;

	public Integer m_nTimeout = -1;

	private TextView btn1 = null;
	private TextView btn2 = null;
	private TextView btn3 = null;
	private TextView btn4 = null;

	public boolean isConfigurationChanged = false;
	public boolean isAccess = false;
	public boolean isShowAlwaysOnTopService = true;

	/**
	 * These are the values kept in selectedRadioIndex; getData and onClickRadioBtn map 1, 2 and 3
	 * to the first, second and third radio image buttons.
	 */
	private final int ACCESS_RADIO_INDEX_FIRST = 1;
	private final int ACCESS_RADIO_INDEX_SECOND = 2;
	private final int ACCESS_RADIO_INDEX_THIRD = 3;

	private ImageButton btn1Radio = null;
	private ImageButton btn2Radio = null;
	private ImageButton btn3Radio = null;

	private int selectedRadioIndex = ACCESS_RADIO_INDEX_FIRST; // 1:auto, 2:lan access, 3:remote access
	private boolean isStartedThread = false;
	boolean isStoped = false;

	public NotificationType4() {
		super();
	}

	public NotificationType4(ViewType v) {
		super(v);
	}

	@Override
	public void updateView() {
		super.updateView();

		init();
		startTimer();
	}

	/**
	 * inflate with a root attaches the layout to viewGroup and returns viewGroup, so mRoot becomes
	 * the container and findViewById searches the new children.
	 */
	private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {

		viewGroup.removeAllViewsInLayout();
		mRoot = inflater.inflate(R.layout.notification4, viewGroup);
		init();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		// The listener returns true, so touches that reach the frame stop here and do not fall
		// through to views beneath the notification.
		FrameLayout frameLayout = new FrameLayout(getActivity());
		frameLayout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event){
				return true;
			}
		});

		populateViewForOrientation(inflater, frameLayout);

		return frameLayout;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// getView is the frame built in onCreateView, so the layout for the new orientation
		// replaces the old one in the same container, while selectedRadioIndex keeps the choice.
		ViewGroup viewGroup = (ViewGroup) getView();
		populateViewForOrientation(LayoutInflater.from(getActivity()), viewGroup);
	}

	public void init() {
		content = (TextView) mRoot.findViewById(R.id.tv_noti_content);
		content.setMovementMethod(new ScrollingMovementMethod());

		// content has to be looked up before getData runs, because getData sets its text, typeface
		// and size.
		maxLine = Integer.valueOf(getContext().getString(R.string.noti_3_max_cnt));

		// Resetting curLine makes scrolling start again from the top after each re-inflation.
		this.curLine = 0;
		registerEvent();

		getData();
		// Uses the line count that getData has just read from the content.
		if(totalLine <= maxLine)
			content.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 17F));
	}

	/**
	 * The three radio rows report clicks to onClick, while the fourth row uses onTouch so that it
	 * can show a pressed look and detect where the finger is released.
	 */
	public void registerEvent() {
		scroll = (ScrollView) mRoot.findViewById(R.id.scroll);
		((LinearLayout) mRoot.findViewById(R.id.ll_noti_btn_1_bg)).setOnClickListener(this);
		((LinearLayout) mRoot.findViewById(R.id.ll_noti_btn_2_bg)).setOnClickListener(this);
		((LinearLayout) mRoot.findViewById(R.id.ll_noti_btn_3_bg)).setOnClickListener(this);
		((LinearLayout) mRoot.findViewById(R.id.ll_noti_btn_4_bg)).setOnTouchListener(this);
	}

	public ArrayList<?> setArrayData() {
		return null;
	}

	public Object setData() {
		return null;
	}

	public void showData() {

	}

	/**
	 * Any key missing from mData leaves that view with its layout text. Any exception is printed
	 * and stops the rest of the filling, so the views already set keep their values.
	 */
	public void getData() {
		try {
			if(isConfigurationChanged) {
				isConfigurationChanged = false;
			}

			btn1 = (TextView) mRoot.findViewById(R.id.tv_noti_btn_1);
			btn2 = (TextView) mRoot.findViewById(R.id.tv_noti_btn_2);
			btn3 = (TextView) mRoot.findViewById(R.id.tv_noti_btn_3);

			btn4 = (TextView) mRoot.findViewById(R.id.tv_noti_btn_4);

			// A title of exactly "Access" gives the content the fixed sizes 16 in landscape or 18
			// in portrait; any other title uses the notification_contents_small resource.
			String title = mData.getString("title");
			// The match is exact and case-sensitive.
			isAccess = "Access".equals(title);

			if (title != null) {
				TextView text = (TextView) mRoot.findViewById(R.id.tv_noti_title);
				text.setText(title);
				text.setTypeface(mFontNormal);
				text.setTextSize(ClassCommon.getScaleTextSize(getContext(), Float.valueOf(20)));
			}

			String str = mData.getString("content");
			if (str != null) {
				// Counts newline-separated pieces, not wrapped lines, and split drops trailing
				// empty pieces. For example "a\nb\nc" gives 3, while "a\n\n" gives 1.
				totalLine = str.split("\n").length;

				content.setText(str);
				content.setTypeface(mFontNormal);

				if (TCApp.isOrientationLandscape()) {
					if (isAccess)
						content.setTextSize(ClassCommon.getScaleTextSize(getContext(), Float.valueOf(16)));
					else
						content.setTextSize(ClassCommon.getScaleTextSize(getContext(), Float.valueOf(getContext().getString(R.string.notification_contents_small))));
				} else {
					if (isAccess)
						content.setTextSize(ClassCommon.getScaleTextSize(getContext(), Float.valueOf(18)));
					else
						content.setTextSize(ClassCommon.getScaleTextSize(getContext(), Float.valueOf(getContext().getString(R.string.notification_contents_small))));
				}
			}

			str = mData.getString("radio_1");
			if (str != null) {
				btn1.setText(str);
				btn1.setTypeface(mFontNormal);
			}

			str = mData.getString("radio_2");
			if (str != null) {
				btn2.setText(str);
				btn2.setTypeface(mFontNormal);
			}

			str = mData.getString("radio_3");
			if (str != null) {
				btn3.setText(str);
				btn3.setTypeface(mFontNormal);
			}

			// The radio labels get a scaled size of 18 sp in both orientations. The one-argument
			// setTextSize used for the title and content is also in sp.
			btn1.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(getContext(), Float.valueOf(18)));
			btn2.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(getContext(), Float.valueOf(18)));
			btn3.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(getContext(), Float.valueOf(18)));

			btn1Radio = (ImageButton) mRoot.findViewById(R.id.ib_noti_btn_1_radio);
			btn2Radio = (ImageButton) mRoot.findViewById(R.id.ib_noti_btn_2_radio);
			btn3Radio = (ImageButton) mRoot.findViewById(R.id.ib_noti_btn_3_radio);

			// The image buttons also report to onClick, so tapping either the image or its row
			// selects that option.
			btn1Radio.setOnClickListener(this);
			btn2Radio.setOnClickListener(this);
			btn3Radio.setOnClickListener(this);

			// All three are cleared, then only the selected radio is marked.
			btn1Radio.setBackgroundResource(R.drawable.list_unselected);
			btn2Radio.setBackgroundResource(R.drawable.list_unselected);
			btn3Radio.setBackgroundResource(R.drawable.list_unselected);
			// An index outside 1 to 3, for example one set through setSelectedRadioIndex, leaves
			// no radio marked.
			if (selectedRadioIndex == ACCESS_RADIO_INDEX_FIRST)
				btn1Radio.setBackgroundResource(R.drawable.list_selected);
			else if (selectedRadioIndex == ACCESS_RADIO_INDEX_SECOND)
				btn2Radio.setBackgroundResource(R.drawable.list_selected);
			else if (selectedRadioIndex == ACCESS_RADIO_INDEX_THIRD)
				btn3Radio.setBackgroundResource(R.drawable.list_selected);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_up:
			// Steps back one line. For example, with a line height of 40 and curLine at 3, curLine
			// becomes 2 and the view scrolls to y = 2 * 35 = 70.
			if (curLine != 0) {
				this.scroll.smoothScrollTo(0, --curLine * (content.getLineHeight() - PADDING));
			}
			break;
		case R.id.ibtn_down:
			// Stops at totalLine - maxLine. For example, 12 lines with maxLine 8 allow 4 steps
			// down. When totalLine is maxLine or less, the view never scrolls.
			if (curLine < totalLine - maxLine) {
				this.scroll.smoothScrollTo(0, ++curLine * (content.getLineHeight() - PADDING));
			}
			break;
		// Each image button and its row share the same handling.
		case R.id.ib_noti_btn_1_radio:
		case R.id.ib_noti_btn_2_radio:
		case R.id.ib_noti_btn_3_radio:
		case R.id.ll_noti_btn_1_bg:
		case R.id.ll_noti_btn_2_bg:
		case R.id.ll_noti_btn_3_bg:
			onClickRadioBtn(v.getId());
			break;
		default:
			break;
		}
	}

	/**
	 * Clears all three marks and then marks the chosen radio. For the second radio, availability
	 * is checked first, and on refusal the previous mark is restored and selectedRadioIndex is
	 * left unchanged.
	 */
	private void onClickRadioBtn(int resId) {

		btn1Radio.setBackgroundResource(R.drawable.list_unselected);
		btn2Radio.setBackgroundResource(R.drawable.list_unselected);
		btn3Radio.setBackgroundResource(R.drawable.list_unselected);

		if (resId == R.id.ib_noti_btn_1_radio || resId == R.id.ll_noti_btn_1_bg) {
			btn1Radio.setBackgroundResource(R.drawable.list_selected);
			selectedRadioIndex = ACCESS_RADIO_INDEX_FIRST;
		} else if (resId == R.id.ib_noti_btn_2_radio || resId == R.id.ll_noti_btn_2_bg) {
			// check network connect and network type
			if (isUnAvailableLocalOnly()) {
				// Redraws whatever was marked before the click, because all three marks were
				// cleared above.
				if (selectedRadioIndex == ACCESS_RADIO_INDEX_FIRST)
					btn1Radio.setBackgroundResource(R.drawable.list_selected);
				else if (selectedRadioIndex == ACCESS_RADIO_INDEX_SECOND)
					btn2Radio.setBackgroundResource(R.drawable.list_selected);
				else if (selectedRadioIndex == ACCESS_RADIO_INDEX_THIRD)
					btn3Radio.setBackgroundResource(R.drawable.list_selected);
				return;
			}
			btn2Radio.setBackgroundResource(R.drawable.list_selected);
			selectedRadioIndex = ACCESS_RADIO_INDEX_SECOND;
		} else if (resId == R.id.ib_noti_btn_3_radio || resId == R.id.ll_noti_btn_3_bg) {
			btn3Radio.setBackgroundResource(R.drawable.list_selected);
			selectedRadioIndex = ACCESS_RADIO_INDEX_THIRD;
		}
	}

	/**
	 * Reads the ACCESS_NETWORK preference, which defaults to 1. Returns true when the value is 1
	 * and the core's m_bOffSite flag is set, or when the value is 3 and the connected type is not
	 * Wi-Fi. Any other value returns false.
	 */
	private boolean isUnAvailableLocalOnly() {
		int nAccessNetworkType = SharedPreference.getIntSharedPreference(TCApp.getInstance(), "ACCESS_NETWORK", 1);
		log.print("[ACCESS] savedAccessIndex : " + nAccessNetworkType + ", m_bOffSite : " + TCApp.getInstance().getTCCore().m_bOffSite + ", network_type : " + NetworkUtils.getConnectedType());

		boolean isUnavailable = false;
		if (nAccessNetworkType == 1 && TCApp.getInstance().getTCCore().m_bOffSite) {
			log.print("[ACCESS] ACCESS_AUTO_SWITCHING && m_bOffSite");
			isUnavailable = true;
		}

		if (nAccessNetworkType == 3 && NetworkUtils.getConnectedType() != ConnectivityManager.TYPE_WIFI) {
			log.print("[ACCESS] ACCESS_REMOTE_ACCESS && !TYPE_WIFI");
			isUnavailable = true;
		}

		return isUnavailable;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Indices 1 to 3 set the matching label and any other index is ignored. btn1 to btn3 stay null
	 * until getData has looked them up, so this must be called after init.
	 */
	public void setBtnStr(int index, String str) {
		switch (index) {
		case 1:
			btn1.setText(str);
			break;
		case 2:
			btn2.setText(str);
			break;
		case 3:
			btn3.setText(str);
			break;
		}
	}

	public int getSelectedRadioIndex() {
		return selectedRadioIndex;
	}

	/**
	 * Only stores the value. The marks are redrawn from it the next time getData runs.
	 */
	public void setSelectedRadioIndex(int selectedRadioIndex) {
		this.selectedRadioIndex = selectedRadioIndex;
	}

	/**
	 * Returns true so the row consumes the whole gesture and keeps receiving MOVE and UP events.
	 * While isConfigurationChanged is set, touches are consumed with no feedback; getData clears
	 * that flag.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (isConfigurationChanged) {
			return true;
		}

		switch (v.getId()) {
		case R.id.ll_noti_btn_4_bg:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundResource(R.drawable.sys_ui_notification_button_press);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// UP and CANCEL both clear the pressed look, but only an UP inside the row goes on
				// to trigger onBtnClicked in osTouch.
				v.setBackgroundResource(0);
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				v.setBackgroundResource(0);
			}
			break;
		}
		// Runs for every view this listener is attached to, after the pressed look has been
		// updated.
		osTouch(v, event);

		return true;
	}

	/**
	 * Plays the haptic beep and then passes the view's id to onBtnClicked.
	 */
	public void osClick(View v) {
		log.print("[onClick]");

		mCore.PlayHapticBeep();
		onBtnClicked(v.getId());
	}

	public void osTouch(View v, MotionEvent event) {
		// A release counts as a click only inside the view's own bounds. For example, with a width
		// of 200, releasing at x = 210 triggers nothing.
		if (event.getAction() == MotionEvent.ACTION_UP && event.getX() >= 0 && event.getX() < v.getWidth() && event.getY() >= 0 && event.getY() < v.getHeight()) {
			log.print("[osTouch] Action Up");
			onBtnClicked(v.getId());
		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			log.print("[osTouch] Action Down" + " and " + "PlayHapticBeep();");
			// The beep plays on press, so the feedback comes before any click is decided on
			// release.
			mCore.PlayHapticBeep();
		}
	}
}
