/*
 * A touchable row for one device. The constructor inflates the row layout. init sizes the row and
 * its text from the screen, fills the name, color and icon from a DeviceInfo, and registers a
 * text-action listener with MainModule; the listener is removed on detach. Pressing the row starts
 * UI timer 502 with a 300 ms delay. The listener shows temporary text, and a runnable restores the
 * device's own name and color 1500 ms later, retrying while a text macro is reported. init must
 * run before touch events or detach, because pMain and deviceInfo are set there.
 */
package com.bratevo.tcandroid.module.main.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.main.MainModule;
import com.bratevo.tcandroid.module.main.data.DeviceInfo;
import com.bratevo.tcandroid.utils.Logger;

public class Device  extends RelativeLayout {
	private static final Logger log = new Logger("Device", Logger.Levels.DEBUG);

	private ImageView id_main_module_device_item_icon;
	private TextView id_main_module_device_item_name;
	private MainModule pMain;

	private float downX, downY;
	private int min_distance = 100;
	private int mRowHeight;
	private int mTextSize;
	private DeviceInfo deviceInfo = null;

	private Typeface mFontNormal;
	private TCApp mApp;


	public Device(Context context) {
		this(context, null);
	}

	public Device(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Device(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		//Create common instance
		mApp = TCApp.getInstance();
		mFontNormal = ClassCommon.getFont(mApp);
		View view = View.inflate(mApp, R.layout.main_module_device_item, this);

		id_main_module_device_item_icon = (ImageView) view.findViewById(R.id.id_main_module_device_item_icon);
		id_main_module_device_item_name = (TextView) view.findViewById(R.id.id_main_module_device_item_name);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		log.print("onAttachedToWindow() ");
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		log.print("onDetachedFromWindow() ");

		// pMain is only assigned in init, so init must have run before the row is detached.
		pMain.unregisterDeviceActionListener(mDeviceActionListener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		log.print("onTouchEvent : " + ev.getAction()+" y:"+ev.getY());

		// Returns true for every event, so the row keeps the whole gesture once it gets
		// ACTION_DOWN.
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:{
				downX = ev.getX();
				downY = ev.getY();
				setPressed(true);
				pMain.SetUiTimer(502, 300, deviceInfo);
			}break;
			case MotionEvent.ACTION_UP:{
				setPressed(false);
				float upX = ev.getX();
				float upY = ev.getY();
				float deltaX = downX - upX;
				float deltaY = downY - upY;
				// Horizontal movement triggers nothing here. A release at (150,20) after a press
				// at (0,0) leaves timer 502 running, while a release at (20,150) kills it.
				if (Math.abs(deltaX) > Math.abs(deltaY)) {// move x
					if (Math.abs(deltaX) > min_distance) {
					}

				} else {// move y
					if (Math.abs(deltaY) > min_distance) {
						pMain.KillUiTimer(502);
					}
				}
			}break;
			case MotionEvent.ACTION_CANCEL:{
				setPressed(false);
				pMain.KillUiTimer(502);
			}break;
			case MotionEvent.ACTION_MOVE:{
				float upX = ev.getX();
				float upY = ev.getY();
				float deltaX = downX - upX;
				float deltaY = downY - upY;
				// As on release, only vertical movement beyond 100 px clears the pressed state and
				// kills the timer; horizontal drags leave both in place.
				if (Math.abs(deltaX) > Math.abs(deltaY)) {// move x
					if (Math.abs(deltaX) > min_distance) {
					}
				} else {// move y
					if (Math.abs(deltaY) > min_distance) {
						setPressed(false);
						pMain.KillUiTimer(502);
					}
				}
			}break;
		}

		return true;
	}

	public void init(MainModule pMain, DeviceInfo deviceInfo) {
		this.pMain = pMain;
		this.deviceInfo = deviceInfo;

		// The row height is 74 reference pixels, scaled by width in landscape and by height in
		// portrait. The text is 36% of the row height, so at the reference size the row is 74 and
		// the text is (int)26.64 = 26.
		if(TCApp.isOrientationLandscape()) {
			mRowHeight = (int)(( (double) TCApp.getWidth() * 74.0) / TCApp.REFERENCE_WIDTH );
			mTextSize = (int)((mRowHeight)*0.36);
		} else {
			mRowHeight = (int)(( (double) TCApp.getHeight() * 74.0) / TCApp.REFERENCE_HEIGHT );
			mTextSize = (int)((mRowHeight)*0.36);
		}

		// Params are null until the row has a parent, so a fresh MATCH_PARENT-wide set is created.
		// Otherwise the existing params are resized in place.
		ViewGroup.LayoutParams params =  getLayoutParams();
		if(params == null) {
			setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mRowHeight));
		}else {
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.height = mRowHeight;
		}

		//Font재설정
		id_main_module_device_item_name.setTypeface(mFontNormal);
		id_main_module_device_item_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		// deviceInfo must be non-null. Its name and color are read again later by the restore
		// runnable.
		id_main_module_device_item_name.setText(deviceInfo.getDeviceName());
		id_main_module_device_item_name.setTextColor(deviceInfo.getColor());
		log.print("DeviceName : " + deviceInfo.getDeviceName());
		log.print("ArrMacro : " + deviceInfo.getArrMacro());

		// A hidden-text value of 1 makes the label invisible while still keeping its text for
		// later restores.
		if(deviceInfo.getHiddenText() == 1) {
			id_main_module_device_item_name.setVisibility(View.INVISIBLE);
		}

		id_main_module_device_item_icon.setImageDrawable(deviceInfo.getDeviceIcon());

		pMain.registerDeviceActionListener(mDeviceActionListener);
	}

	private MainModule.DeviceActionListener mDeviceActionListener = new MainModule.DeviceActionListener() {

		@SuppressWarnings("deprecation")
		@Override
		public void OnActionText(int deviceId, String name, int color) {
			// Matches against the id of the DeviceInfo given to init; any other device's event is
			// ignored.
			if(deviceInfo.getDeviceId() == deviceId) {
				id_main_module_device_item_name.setText(name);
				id_main_module_device_item_name.setTextColor(color);

				pMain.SetUiRunnable(mChangeToOrg, 1500);
			}
		}
	};

	/**
	 * Restores from deviceInfo itself rather than from a cached copy, so it shows that object's
	 * current name and color.
	 */
	private Runnable mChangeToOrg = new Runnable() {
		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			if(pMain.mCore.IsTextMacroStat()) {
				pMain.SetUiRunnable(mChangeToOrg, 1500);
			} else {
				id_main_module_device_item_name.setText(deviceInfo.getDeviceName());
				id_main_module_device_item_name.setTextColor(deviceInfo.getColor());
			}
		}
	};
}
