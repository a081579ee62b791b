/*
 * Shows a wait-style notification: a fixed-size alert box holding a title, a progress spinner and
 * auto-resizing content text. Every size scales from the device's dimensions against a 522 by 307
 * reference. updateSizes computes the sizes into fields. onCreateView then fills a FrameLayout
 * through populateViewForOrientation, whose init applies those sizes (initAlertViews) and sets
 * text from mData (getData). onConfigurationChanged recomputes the sizes and rebuilds the layout
 * in the same container; updateView reruns init and starts the timer, and onDestroyView stops it.
 */
package com.bratevo.tcandroid.module.normal_device.notification;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.custom.AutoResizeTextView;
import com.bratevo.tcandroid.viewtype.NotificationFragment;
import com.bratevo.tcandroid.viewtype.ViewType;

public class NormalDevNotificationTypeWait extends NotificationFragment implements GestureDetector.OnGestureListener {

	private GestureDetector gd = null;

	//originl height for default settings
	public static int _REFERENCE_HEIGHT = 307;
	public static int _REFERENCE_WIDTH = 522;

	//temp height and width
	public static int REFERENCE_WIDTH = _REFERENCE_WIDTH;
	/**
	 * The working reference is static, so every instance shares it. updateSizes sets 522x307 in
	 * landscape and swaps to 307x522 in portrait, so each scale divides by the reference side that
	 * matches the device axis.
	 */
	public static int REFERENCE_HEIGHT = _REFERENCE_HEIGHT;

	private static final int LINE_HEIGHT = 27;
	private static final int PADDING = 5;
	private ScrollView scroll = null;
	private AutoResizeTextView content = null;
	private int maxLine = 0;
	/**
	 * Counts content lines split on "\n". For example, "a\nb\n" gives 2, because split drops
	 * trailing empty strings.
	 */
	private int totalLine = 0;
	private int curLine = 0;

	private boolean isAlert = false;

	private int mAlwaysCnt = -1;

	/**
	 * Pixel size of the alert box, applied in initAlertViews. Like the other size fields, it stays
	 * 0 until updateSizes runs.
	 */
	private int notiWidth;
	private int notiHeight;
	private float maxFontSize;
	private float minFontSize;

	private boolean isConfigurationChanged = false;
	private int titleHeight;
	private int progressSize;


	/**
	 * The public no-argument constructor lets the framework re-create the fragment; no ViewType
	 * reaches the base class then.
	 */
	public NormalDevNotificationTypeWait(){}

	public NormalDevNotificationTypeWait(ViewType viewType){
		super(viewType);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sizes are computed here because onCreateView applies them. isLoud true selects the
		// larger box.
		updateSizes(true);

	}

	private void updateSizes(boolean isLoud) {
		if(TCApp.isOrientationLandscape()){

			int deviceWidth = TCApp.getDeviceWidth();
			int deviceHeight = TCApp.getDeviceHeight();
			REFERENCE_WIDTH  =  _REFERENCE_WIDTH;
			REFERENCE_HEIGHT = _REFERENCE_HEIGHT;

			log.print("LAND device Height : " + deviceHeight);
			// The product and division run in int before widening to double, so the fraction is
			// lost. For a landscape height of 1080: 30240/307 gives 98, so maxFontSize is 49.0 and
			// minFontSize is 33.81.
			double dFontValue = 28 * deviceHeight / REFERENCE_HEIGHT;

			maxFontSize = (float)(0.5 * dFontValue);
			minFontSize = (float)(0.345 * dFontValue);

			log.print("maxFontSize : " + maxFontSize + ", minFontSize : " + minFontSize);

			// Loud box on a 1920x1080 landscape screen: 300*1920/522 gives a width of 1103, and
			// 170*1080/307 gives a height of 598.
			if(isLoud){
				notiWidth = 300 * deviceWidth / REFERENCE_WIDTH;
				notiHeight = 170 * deviceHeight / REFERENCE_HEIGHT;
			}else{
				notiWidth = 200 * deviceWidth / REFERENCE_WIDTH;
				notiHeight = 104 * deviceHeight / REFERENCE_HEIGHT;
			}

			// Title, body and progress all scale by height only. The progress bar uses
			// progressSize for both sides, so it stays square.
			titleHeight = 28 * deviceHeight / REFERENCE_HEIGHT;
			progressSize = 76 * deviceHeight / REFERENCE_HEIGHT;
			bodyHeight = 28 * deviceHeight / REFERENCE_HEIGHT;



		}else{
			int deviceWidth = TCApp.getDeviceWidth();
			int deviceHeight = TCApp.getDeviceHeight();

			// Portrait swaps the reference sides. On a 1080x1920 screen, the loud width is
			// 230*1080/307 = 809; portrait uses 230 where landscape uses 300.
			REFERENCE_WIDTH = _REFERENCE_HEIGHT;
			REFERENCE_HEIGHT = _REFERENCE_WIDTH;
			log.print("PORT device Height : " + deviceHeight);
			double dFontValue = 28 * deviceHeight / REFERENCE_HEIGHT;

			maxFontSize = (float)(0.5 * dFontValue);
			minFontSize = (float)(0.345 * dFontValue);

			log.print("maxFontSize : " + maxFontSize + ", minFontSize : " + minFontSize);
			if(isLoud){
				notiWidth = 230 * deviceWidth / REFERENCE_WIDTH;
				notiHeight = 170 * deviceHeight / REFERENCE_HEIGHT;
			}else{
				notiWidth = 200 * deviceWidth / REFERENCE_WIDTH;
				notiHeight = 104 * deviceHeight / REFERENCE_HEIGHT;
			}

			titleHeight = 28 * deviceHeight / REFERENCE_HEIGHT;
			progressSize = 76 * deviceHeight / REFERENCE_HEIGHT;
			bodyHeight = 28 * deviceHeight / REFERENCE_HEIGHT;

		}

	}

	private int bodyHeight;

	@Override
	public void updateView() {
		super.updateView();
		// Each refresh re-applies the sizes and re-reads mData, so a new title or content appears,
		// and curLine goes back to 0.
		init();
		startTimer();
	}

	private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
		// removeAllViewsInLayout clears the children without requesting a layout pass. Because a
		// parent is given, inflate attaches the layout and returns viewGroup itself. mRoot is
		// therefore the container, and findViewById searches inside it.
		viewGroup.removeAllViewsInLayout();
		mRoot = inflater.inflate(R.layout.normal_dev_notificationwait, viewGroup);
		init();	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
		super.onCreateView(inflater, container, b);		
		// This FrameLayout outlives configuration changes, so it can be emptied and refilled. Its
		// listener consumes every touch that reaches the background.
		FrameLayout root = new FrameLayout(getActivity());
		root.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		populateViewForOrientation(inflater, root);
		return root;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Always recomputes with isLoud true. getView is the FrameLayout from onCreateView.
		updateSizes(true);
		ViewGroup viewGroup = (ViewGroup) getView();
		populateViewForOrientation(LayoutInflater.from(getActivity()), viewGroup);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		stopTimer();
	}

	private void init() {
		content = (AutoResizeTextView) mRoot.findViewById(R.id.tv_noti_content);
		content.setTextColor(getResources().getColor(R.color.light_gray));
		initAlertViews();
		gd = new GestureDetector(this);
		// Integer.valueOf throws NumberFormatException if the noti_1_max_cnt string is not an
		// integer. This happens outside getData's try block.
		maxLine = Integer.valueOf(mApp.getString(R.string.noti_1_max_cnt));
		curLine = 0;
		getData();
	}
	
	private void initAlertViews(){
		LinearLayout alertCont = (LinearLayout) mRoot.findViewById(R.id.noti_type_alert);
		// These casts require the alert box's parent to be a RelativeLayout, and the parents of
		// content, title and progress to be LinearLayouts. Otherwise a ClassCastException is
		// thrown.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) alertCont.getLayoutParams();
		layoutParams.width = notiWidth;
		layoutParams.height = notiHeight;
		alertCont.setLayoutParams(layoutParams);

		content = (AutoResizeTextView) mRoot.findViewById(R.id.tv_noti_content);
		content.setTypeface(mFontNormal);

		content.setMaxTextSize(maxFontSize);
		content.setMinTextSize(minFontSize);

		LinearLayout.LayoutParams paramsForContent = (LinearLayout.LayoutParams) content.getLayoutParams();
		paramsForContent.height = bodyHeight;
		content.setLayoutParams(paramsForContent);

		AutoResizeTextView title = (AutoResizeTextView) mRoot.findViewById(R.id.tv_noti_title);
		title.setTypeface(mFontNormal);

		title.setMaxTextSize(maxFontSize);
		title.setMinTextSize(minFontSize);

		LinearLayout.LayoutParams paramsForTitle = (LinearLayout.LayoutParams) title.getLayoutParams();
		paramsForTitle.height = titleHeight;
		title.setLayoutParams(paramsForTitle);

		ProgressBar progress = (ProgressBar) mRoot.findViewById(R.id.tv_noti_progress);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) progress.getLayoutParams();
		params.width = progressSize;
		params.height = progressSize;
		progress.setLayoutParams(params);
	}

	public void getData() {
		try {
			
			if (isConfigurationChanged) {
				isConfigurationChanged =false;
			}
			
			// getString returns null for a missing key, so an absent title leaves the layout's own
			// text in place.
			String title = mData.getString("title");
			if (title != null) {
				TextView textTitle = (TextView) mRoot.findViewById(R.id.tv_noti_title);
				textTitle.setText(title);
				textTitle.setTypeface(mFontNormal);
				// setTextSize(float) uses SP units, the same unit the content sets explicitly.
				// Both base sizes come from string resources scaled by
				// ClassCommon.getScaleTextSize.
				textTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(mApp.getString(R.string.notification_title_1))));
			}

			String body = mData.getString("content");
			if (body != null) {
				totalLine = body.split("\n").length;
				content.setText(body);
				content.setTypeface(mFontNormal);
				content.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(mApp, Float.valueOf(mApp.getString(R.string.notification_1))));
			}

			
		} catch (Exception e) {
			// Any failure, for example a size string that Float.valueOf cannot parse, skips the
			// remaining steps and is only printed.
			e.printStackTrace();
		}
	}

	
	
	/**
	 * Every gesture callback declines its event by returning false or doing nothing.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
