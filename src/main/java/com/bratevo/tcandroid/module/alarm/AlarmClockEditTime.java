/*
 * Lets the user edit one alarm's start time on a 12-hour hour/minute/AM-PM screen and write the
 * result back into the owning module. The module and an index are given at construction.
 * onCreateView inflates the layout, and init styles and sizes the views, loads the stored time
 * through getData and wires the buttons. Every value change goes through showData, which redraws
 * all three values. Holding a rocker steps once at once and schedules a UI timer whose message
 * handleUIMessage turns into a further step, until touch-up or cancel kills the timers. Saving
 * converts to 24-hour form, stores the time in the module's display list and in static fields of
 * AlarmClockEdit, and then leaves the page.
 */
package com.bratevo.tcandroid.module.alarm;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.custom.CustomEventWithScrollView;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.module.alarm.data.ClassAlarmClockInfo;
import com.bratevo.tcandroid.viewtype.EventFragment;

public class AlarmClockEditTime extends EventFragment implements View.OnTouchListener
{
	/**
	 * Root of the inflated layout; every view lookup goes through it, and it is replaced each time
	 * populateViewForOrientation re-inflates.
	 */
	private View mRoot;

	public TextView overlayTitle = null;
	public TextView overlaySubTitle = null;

	public TextView alarmClockHourTitle = null;
	public TextView alarmClockMinTitle = null;
	public TextView alarmClockAMPMTitle = null;

	/**
	 * Owning module; it stays null when the no-arg constructor is used, which onCreateView and
	 * onConfigurationChanged check for before touching any view.
	 */
	private AlarmMainModule pMain;
	private ClassAlarmClockInfo info;
	/**
	 * Index used for both pMain.m_arrInfo (read on load) and pMain.m_pArrDispAlarm (written on
	 * save).
	 */
	private int position;

	// !- Setting time
	private int hour = -1;
	/**
	 * The hour is held in 12-hour form (1 to 12) once loaded and the minute in 0 to 59; both start
	 * at -1 until getData runs.
	 */
	private int min = -1;
	/**
	 * Toggled by either AM/PM rocker; stepping the hour across 12 does not change it.
	 */
	private boolean isPM = false;

	public AlarmClockEditTime() {

	}

	public AlarmClockEditTime(AlarmMainModule p, int position) {
		this.pMain = p;
		this.position = position;
		// The alarm info is fetched once here; getData reads it again each time the views are
		// rebuilt.
		info = pMain.m_arrInfo.get(position);
	}

	/**
	 * The four auto-step message ids are 700 to 703, kept distinct so stopHandler can kill each by
	 * id.
	 */
	private static final int MSG_ALARM_INDEX_START = 700;
	private static final int MSG_AUTO_DECREASE_HOUR = MSG_ALARM_INDEX_START;
	private static final int MSG_AUTO_INCREASE_HOUR = MSG_ALARM_INDEX_START + 1;
	private static final int MSG_AUTO_DECREASE_MIN = MSG_ALARM_INDEX_START + 2;
	private static final int MSG_AUTO_INCREASE_MIN = MSG_ALARM_INDEX_START + 3;

	private static final int DELAY_AUTO_CHANGE = 500;

	@Override
	public void handleUIMessage(Message msg) {
		// Each timer message makes exactly one step, and each step redraws through showData.
		switch (msg.what) {
		case MSG_AUTO_DECREASE_HOUR:

			decreaseHour();
			break;

		case MSG_AUTO_INCREASE_HOUR:

			increaseHour();
			break;

		case MSG_AUTO_DECREASE_MIN:

			decreaseMin();

			break;

		case MSG_AUTO_INCREASE_MIN:

			increaseMin();

			break;

		default:
			break;
		}
	}

	/**
	 * increase min
	 */
	private void increaseMin() {
		// Wraps around, for example 58 goes to 59 and 59 goes to 0.
		if (59 > min) {
			min++;
		} else if (59 == min) {
			min = 00;
		}
		showData();
	}

	/**
	 * decrease min
	 */
	private void decreaseMin() {
		// Wraps downward, for example 0 goes to 59.
		if (0 < min) {
			min--;
		} else if (0 == min) {
			min = 59;
		}
		showData();

	}

	/**
	 * increase hour
	 */
	private void increaseHour() {
		// Wraps within 1 to 12, for example 11 goes to 12 and 12 goes to 1.
		if (12 > hour) {
			hour++;
		} else if (12 == hour) {
			hour = 1;
		}
		showData();

	}

	/**
	 * decrease hour
	 */
	private void decreaseHour() {
		// Wraps downward, for example 1 goes to 12.
		if (1 < hour) {
			hour--;
		} else if (1 == hour) {
			hour = 12;
		}
		showData();

	}

	@Override
	public void updateView() {

	}

	/**
	 * Clears the group and inflates the layout into it, then init rebinds every view field,
	 * because the old views are gone; used both on creation and on rotation, so the layout is
	 * picked again for the current orientation.
	 */
	private void populateViewForOrientation(LayoutInflater inflater,
			ViewGroup group) {
		group.removeAllViewsInLayout();
		mRoot = inflater.inflate(
				R.layout.alarm_module_alarm_clock_edit_time, group);
		init();
	}

	@Override
	public void handleWorkThread(int nSrcId, Object data) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// A page re-created without its module has no alarm to edit.
		if (pMain == null)
			return null;
		// Clears the shared flag so that it only turns true again if this page saves.
		AlarmClockEdit.m_bIsModify = false;
		FrameLayout wrapper = new FrameLayout(getActivity());
		// Returning true consumes the touches that reach the wrapper itself, so a touch that no
		// child uses stops here.
		wrapper.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		populateViewForOrientation(inflater, wrapper);
		return wrapper;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (pMain == null)
			return;
		// getView returns the wrapper built in onCreateView. Re-inflating into it runs init and
		// getData again, so the shown values are reloaded from the alarm info and any unsaved step
		// is replaced.
		ViewGroup viewGroup = (ViewGroup) getView();
		populateViewForOrientation(LayoutInflater.from(getActivity()),
				viewGroup);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Views are found and styled before getData, because showData writes into them, and the
	 * buttons are wired afterwards.
	 */
	private void init() {
		// overlay title
		overlayTitle = (TextView) mRoot.findViewById(R.id.overlay_title);
		overlayTitle.setTypeface(mFontNormal);

		// overlay sub title
		overlaySubTitle = (TextView) mRoot.findViewById(R.id.overlay_sub_title);
		overlaySubTitle.setTypeface(mFontNormal);
		overlaySubTitle.setTextColor(getResources().getColor(R.color.j_white));

		alarmClockHourTitle = (TextView) mRoot
				.findViewById(R.id.tv_hour_title);
		alarmClockHourTitle.setTypeface(mFontBold);
		alarmClockHourTitle.setTextColor(getResources().getColor(
				R.color.yellow));

		alarmClockMinTitle = (TextView) mRoot.findViewById(R.id.tv_min_title);
		alarmClockMinTitle.setTypeface(mFontBold);
		alarmClockMinTitle.setTextColor(getResources().getColor(R.color.yellow));

		alarmClockAMPMTitle = (TextView) mRoot
				.findViewById(R.id.tv_am_pm_title);
		alarmClockAMPMTitle.setTypeface(mFontBold);
		alarmClockAMPMTitle.setTextColor(getResources().getColor(
				R.color.yellow));

		// icon
		ImageView icon = (ImageView) mRoot.findViewById(R.id.overlay_icon);
		icon.setImageResource(R.drawable.icon_alarm_clock);

		getData();
		registerEvent();

		// bind font size scale
		// overlay title
		float base_size = Float.valueOf(getString(R.string.common_sub_title_1));
		overlayTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, base_size));
		// overlay sub title
		base_size = Float.valueOf(getString(R.string.common_list_title_1));
		overlaySubTitle.setTextSize(ClassCommon
				.getScaleTextSize(mApp, base_size));

		base_size = Float.valueOf(getString(R.string.common_list_top_line_1));
		alarmClockHourTitle.setTextSize(ClassCommon
				.getScaleTextSize(mApp, base_size));

		base_size = Float.valueOf(getString(R.string.common_list_top_line_1));
		alarmClockMinTitle.setTextSize(ClassCommon
				.getScaleTextSize(mApp, base_size));

		base_size = Float.valueOf(getString(R.string.common_list_top_line_1));
		alarmClockAMPMTitle.setTextSize(ClassCommon
				.getScaleTextSize(mApp, base_size));

		int ScrollMainHegiht = 0;
		LinearLayout linearContainer = (LinearLayout) mRoot
				.findViewById(R.id.main_container);
		CustomEventWithScrollView scrollView = (CustomEventWithScrollView) mRoot
				.findViewById(R.id.scroller);

		// Scrollview height setting ===================================================
		ScrollMainHegiht = (int) (TCApp.getMainBarHeight() * (370d / TCApp.REFERENCE_HEIGHT));
		if( false == TCApp.isOrientationLandscape()) {
			// portrait Mode 인경우 처리
			ScrollMainHegiht = (int) (TCApp.getMainBarHeight() * (630d / TCApp.REFERENCE_HEIGHT));
		}
		LinearLayout.LayoutParams  params;

		// Each row gets the same height: the scroll height divided by the list count, minus a
		// padding given in dip and converted to pixels. For example, 630 / 5 = 126, and with 8 dip
		// at density 2 (16 px) each row is 110.
		for( int i=0; i<linearContainer.getChildCount(); i++ ) {
			View view = linearContainer.getChildAt(i);
			// Integer division truncates, for example 370 / 6 = 61.
			int subheight = ScrollMainHegiht/this.getResources().getInteger(R.integer.layout_popup_list_count);
			float saveDms = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					this.getResources().getInteger(R.integer.layout_popup_list_scroll_dms_padding),
					this.getResources().getDisplayMetrics());

			params = (LinearLayout.LayoutParams) view.getLayoutParams();
			params.height = (int) (subheight - saveDms);
			view.invalidate();
			linearContainer.requestLayout();
			scrollView.requestLayout();
		}
	}

	/**
	 * Back and save get click listeners, while the six rockers are routed to this fragment's
	 * onTouch.
	 */
	public void registerEvent() {
		ImageButton btnGoBack = (ImageButton) mRoot
				.findViewById(R.id.ibtn_go_back);
		btnGoBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCore.PlayHapticBeep();
				quit();
			}
		});

		ImageButton btnSave = (ImageButton) mRoot
				.findViewById(R.id.ibtn_save);
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mCore.PlayHapticBeep();

				// The save is handed to the module's SetUiRunnable rather than run inside the
				// click callback.
				pMain.SetUiRunnable(new Runnable() {

					@Override
					public void run() {

						saveData();
					}
				});

			}
		});

		ImageButton btnHourL = (ImageButton) mRoot
				.findViewById(R.id.ibtn_hour_left);
		btnHourL.setOnTouchListener(this);
		ImageButton btnHourR = (ImageButton) mRoot
				.findViewById(R.id.ibtn_hour_right);
		btnHourR.setOnTouchListener(this);

		ImageButton btnMinL = (ImageButton) mRoot
				.findViewById(R.id.ibtn_min_left);
		btnMinL.setOnTouchListener(this);

		ImageButton btnMinR = (ImageButton) mRoot
				.findViewById(R.id.ibtn_min_right);
		btnMinR.setOnTouchListener(this);
		ImageButton btnAMOrPMLeft = (ImageButton) mRoot
				.findViewById(R.id.ibtn_am_pm_left);
		btnAMOrPMLeft.setOnTouchListener(this);
		ImageButton btnAMOrPMRight = (ImageButton) mRoot
				.findViewById(R.id.ibtn_am_pm_right);
		btnAMOrPMRight.setOnTouchListener(this);
	}

	/**
	 * get data from clock info
	 */
	public void getData() {
		// The first branch tests the hour field, that is, a value left from an earlier load.
		// Otherwise a stored hour of 0 is shown as 12 and any other hour is copied as is, and
		// showHour later folds values above 12.
		isPM = info.isPm();
		if(isPM && hour > 12) {
			hour = hour - 12;
			info.setHour(hour);
		} else {
			if( info.getHour() == 0 )
			{
				hour = 12;
			}
			else
			{
				hour = info.getHour();
			}
		}
		min = info.getMin();
		showData();
	}

	/**
	 * show data to view
	 */
	public void showData() {
		// overlay title
		overlayTitle.setText("Alarm Clock");

		// overlay sub title
		String alarmClockEditTimeTitle = "Start Time Settings ";
		overlaySubTitle.setText(alarmClockEditTimeTitle);

		// title
		String strAlarmHoursTitle = "Hours";
		alarmClockHourTitle.setText(strAlarmHoursTitle);

		String strMinutes = "Minutes";
		alarmClockMinTitle.setText(strMinutes);

		String strAmOrPm = "AM/PM";
		alarmClockAMPMTitle.setText(strAmOrPm);

		initBtn();
		showHour();
		showMin();
		showAMOrPM();
	}

	/**
	 * reset the rocker buttons to their normal, enabled state
	 */
	private void initBtn() {
		ImageButton btnHourL = (ImageButton) mRoot
				.findViewById(R.id.ibtn_hour_left);
		ImageButton btnHourR = (ImageButton) mRoot
				.findViewById(R.id.ibtn_hour_right);
		ImageButton btnMinL = (ImageButton) mRoot
				.findViewById(R.id.ibtn_min_left);
		ImageButton btnMinR = (ImageButton) mRoot
				.findViewById(R.id.ibtn_min_right);
		ImageButton btnAMOrPMLeft = (ImageButton) mRoot
				.findViewById(R.id.ibtn_am_pm_left);
		ImageButton btnAMOrPMRight = (ImageButton) mRoot
				.findViewById(R.id.ibtn_am_pm_right);

		btnHourL.setBackgroundResource(R.drawable.list_rocker_left_normal);
		btnHourL.setEnabled(true);
		btnHourR.setBackgroundResource(R.drawable.list_rocker_right_normal);
		btnHourR.setEnabled(true);
		btnMinL.setBackgroundResource(R.drawable.list_rocker_left_normal);
		btnMinL.setEnabled(true);
		btnMinR.setBackgroundResource(R.drawable.list_rocker_right_normal);
		btnMinR.setEnabled(true);
		btnAMOrPMLeft.setBackgroundResource(R.drawable.list_rocker_left_normal);
		btnAMOrPMLeft.setEnabled(true);
		btnAMOrPMRight
				.setBackgroundResource(R.drawable.list_rocker_right_normal);
		btnAMOrPMRight.setEnabled(true);
	}

	private void showHour() {
		ImageButton btnHourL = (ImageButton) mRoot
				.findViewById(R.id.ibtn_hour_left);
		ImageButton btnHourR = (ImageButton) mRoot
				.findViewById(R.id.ibtn_hour_right);

		TextView tvHour = (TextView) mRoot.findViewById(R.id.tv_hour_value);
		tvHour.setTypeface(mFontNormal);
		// The -1 left before loading shows as 12, and a 24-hour value is folded and written back,
		// for example 15 becomes 3.
		if(hour < 0) {
			hour = 12;
			tvHour.setText("12");
		} else if(hour > 12) {
			hour = hour - 12;
			tvHour.setText(hour + "");			
		} else {
			tvHour.setText(hour + "");
		}
		float base_size = Float
				.valueOf(getString(R.string.common_list_second_line_1));
		tvHour.setTextSize(ClassCommon.getScaleTextSize(mApp, base_size));
	}

	private void showMin() {
		ImageButton btnMinL = (ImageButton) mRoot
				.findViewById(R.id.ibtn_min_left);
		ImageButton btnMinR = (ImageButton) mRoot
				.findViewById(R.id.ibtn_min_right);
		// %02d pads to two digits, for example 5 becomes "05"; a negative minute is clamped to 0
		// and shown as "00" instead.
		String minString = String.format("%02d", min);

		TextView tvMin = (TextView) mRoot.findViewById(R.id.tv_min_value);
		tvMin.setTypeface(mFontNormal);
		if (min < 0) {
			min = 0;
			tvMin.setText("00");
		} else {
			tvMin.setText(minString + "");
		}

		float base_size = Float
				.valueOf(getString(R.string.common_list_second_line_1));
		tvMin.setTextSize(ClassCommon.getScaleTextSize(mApp, base_size));
	}

	private void showAMOrPM() {
		ImageButton btnAmPmL = (ImageButton) mRoot
				.findViewById(R.id.ibtn_am_pm_left);
		ImageButton btnAmPmR = (ImageButton) mRoot
				.findViewById(R.id.ibtn_am_pm_right);

		TextView tvAMOrPM = (TextView) mRoot.findViewById(R.id.tv_am_pm_value);
		// AM is shown unless isPM is set.
		String str = "AM";
		if (isPM) {
			str = "PM";
		}
		tvAMOrPM.setText("" + str);
		tvAMOrPM.setTypeface(mFontNormal);

		float base_size = Float
				.valueOf(getString(R.string.common_list_second_line_1));
		tvAMOrPM.setTextSize(ClassCommon.getScaleTextSize(mApp, base_size));
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Always returns true, so the rest of the gesture (UP or CANCEL) keeps arriving here for
		// the same view.
		switch (v.getId()) {
		case R.id.ibtn_am_pm_left:
			// AM/PM toggles only on UP, with no auto-repeat, and both arrows do the same toggle.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mCore.PlayHapticBeep();
				v.setBackgroundResource(R.drawable.list_rocker_left_press);
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				v.setBackgroundResource(R.drawable.list_rocker_left_normal);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundResource(R.drawable.list_rocker_left_normal);
				if (isPM) {
					isPM = false;
				} else {
					isPM = true;
				}
				showData();
			} else {

			}
			break;
		case R.id.ibtn_am_pm_right:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mCore.PlayHapticBeep();
				v.setBackgroundResource(R.drawable.list_rocker_right_press);
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				v.setBackgroundResource(R.drawable.list_rocker_right_normal);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundResource(R.drawable.list_rocker_right_normal);
				if (isPM) {
					isPM = false;
				} else {
					isPM = true;
				}
				showData();
			} else {

			}
			break;
		case R.id.ibtn_go_back:
			ImageButton ibtnGoBack = (ImageButton) v;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mCore.PlayHapticBeep();
				ibtnGoBack
						.setImageResource(R.drawable.button_go_back_press);
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				ibtnGoBack
						.setImageResource(R.drawable.button_go_back_normal);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				ibtnGoBack
						.setImageResource(R.drawable.button_go_back_normal);
				quit();
			} else {

			}
			break;
		case R.id.ibtn_hour_left:
			// One step happens on touch-down, so a tap changes the hour once, and the timer adds
			// further steps while the rocker is held.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mCore.PlayHapticBeep();
				((ImageButton) v)
						.setBackgroundResource(R.drawable.list_rocker_left_press);
				decreaseHour();
				SetUiTimer(MSG_AUTO_DECREASE_HOUR, DELAY_AUTO_CHANGE, null);
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				((ImageButton) v)
						.setBackgroundResource(R.drawable.list_rocker_left_normal);
				// stopHandler kills all four timer ids, so releasing any rocker stops whichever
				// repeat is running.
				stopHandler();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				((ImageButton) v)
						.setBackgroundResource(R.drawable.list_rocker_left_normal);
				stopHandler();
			} else {
				// Do nothing
			}
			break;
		case R.id.ibtn_hour_right:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mCore.PlayHapticBeep();
				v.setBackgroundResource(R.drawable.list_rocker_right_press);
				increaseHour();
				startHandler(MSG_AUTO_INCREASE_HOUR);
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				v.setBackgroundResource(R.drawable.list_rocker_right_normal);
				stopHandler();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundResource(R.drawable.list_rocker_right_normal);
				stopHandler();
			} else {
				// Do nothing
			}
			break;

		case R.id.ibtn_min_left:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mCore.PlayHapticBeep();
				v.setBackgroundResource(R.drawable.list_rocker_left_press);
				decreaseMin();
				startHandler(MSG_AUTO_DECREASE_MIN);
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				v.setBackgroundResource(R.drawable.list_rocker_left_normal);
				stopHandler();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundResource(R.drawable.list_rocker_left_normal);
				stopHandler();
			} else {
				// Do nothing
			}
			break;
		case R.id.ibtn_min_right:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mCore.PlayHapticBeep();
				v.setBackgroundResource(R.drawable.list_rocker_right_press);
				increaseMin();
				startHandler(MSG_AUTO_INCREASE_MIN);
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				v.setBackgroundResource(R.drawable.list_rocker_right_normal);
				stopHandler();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundResource(R.drawable.list_rocker_right_normal);
				stopHandler();
			} else {
			}
			break;
		case R.id.ibtn_save:
			ImageButton ibtnSave = (ImageButton) v;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mCore.PlayHapticBeep();
				ibtnSave.setImageResource(R.drawable.button_done_press);
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				ibtnSave.setImageResource(R.drawable.button_done_normal);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				ibtnSave.setImageResource(R.drawable.button_done_normal);
				// The save is skipped once the fragment is stopped.
				if (!isStopFragment()) {
					pMain.SetUiRunnable(new Runnable() {

						@Override
						public void run() {
							saveData();
						}
					});
				}
			} else {
				// do nothing
			}
			break;
		default:
			break;
		}

		return true;
	}

	/**
	 * start the auto-repeat timer for the given message
	 * 
	 * @param msgId
	 */
	private void startHandler(int msgId) {
		// Schedules one timer message with the given id after DELAY_AUTO_CHANGE, and
		// handleUIMessage turns it into one step.
		SetUiTimer(msgId, DELAY_AUTO_CHANGE, null);
	}

	private void stopHandler() {
		KillUiTimer(MSG_AUTO_DECREASE_HOUR);
		KillUiTimer(MSG_AUTO_INCREASE_HOUR);
		KillUiTimer(MSG_AUTO_DECREASE_MIN);
		KillUiTimer(MSG_AUTO_INCREASE_MIN);
	}

	/**
	 * Saves the values currently on screen.
	 */
	private void saveData() {
		saveData(hour, min, isPM);
	}

	/**
	 * save the data, converting the hour to 24-hour form
	 * 
	 * @param hour
	 * @param min
	 * @param isPM
	 */
	public void saveData(int hour, int min, boolean isPM) {
		log.print("saveData " + hour + ":" + min);
		// A stopped fragment writes nothing and does not quit.
		if (isStopFragment()) {
			return;
		}
		// Converts to 24-hour form: 3 PM gives 15, 12 PM stays 12, 12 AM gives 0 and 7 AM stays 7.
		if (isPM) {
			if (hour < 12) {
				hour = hour + 12;
			}
		} else {
			if (hour == 12) {
				hour = 0;
			}
		}
		saveTimeData(hour, min, isPM);
		// back
		quit();
	}

	/**
	 * save time data to pMain object
	 * 
	 * @param hour
	 * @param min
	 * @param isPM
	 */
	private void saveTimeData(int hour, int min, boolean isPM) {
		log.print("saveTimeData");
		// Changes the entry at the same index that was read on load, then writes it back with set.
		ITCData.Alarm_Timer_Obj alarm_Timer_Obj = pMain.m_pArrDispAlarm.get(position);

		alarm_Timer_Obj.struActTime.wHour = hour;
		alarm_Timer_Obj.struActTime.wMinute = min;
		alarm_Timer_Obj.bIsPM = isPM;

		alarm_Timer_Obj.bIsModify = true;
		pMain.m_pArrDispAlarm.set(position, alarm_Timer_Obj);
		// The static fields of AlarmClockEdit carry the saved time to that screen; the flag was
		// cleared in onCreateView and is only set here.
		AlarmClockEdit.m_bIsModify = true;
		AlarmClockEdit.m_bIsPM = isPM;
		AlarmClockEdit.m_nHour = hour;
		AlarmClockEdit.m_nMinute = min;
	}

	/**
	 * Left empty, so touch events passed through this method do nothing here.
	 */
	@Override
	public void dispatchTouchEvent(MotionEvent ev) {

	}

}
