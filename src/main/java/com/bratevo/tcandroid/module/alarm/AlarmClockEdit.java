/*
 * Shows an edit screen for one alarm entry, chosen by its index in the parent module's lists, from
 * which the user opens a day editor or a time editor, goes back, or saves. After each inflate,
 * init binds the widgets and click listeners. showData then fills the day and time lines from the
 * entry, first copying in the public static hour, minute and PM fields when m_bIsModify is set.
 * Saving runs savedata through the parent's setThreadRunnable. savedata validates the entry, packs
 * a 33-byte packet and sends it as command 0x10E2. It then shows a result popup and re-initialises
 * the parent.
 */
package com.bratevo.tcandroid.module.alarm;

import android.content.res.Configuration;
import android.os.Bundle;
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
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.module.alarm.data.ClassAlarmClockInfo;
import com.bratevo.tcandroid.module.alarm.data.ClassDayInfo;
import com.bratevo.tcandroid.notification.NotificationType1;
import com.bratevo.tcandroid.viewtype.DefaultFragment;
import com.bratevo.tcandroid.viewtype.NotificationFragment;

/**
 * Alarm clock edit module
 */
public class AlarmClockEdit extends DefaultFragment implements View.OnTouchListener
{
	/**
	 * When true, showData overwrites the entry's time with m_nHour, m_nMinute and m_bIsPM;
	 * onCreateView resets it to false each time the view is built.
	 */
	public static boolean m_bIsModify = false;
	
	/**
	 * -1 marks no time chosen; if it is copied into the entry, showData's check for a hour and
	 * minute of zero or more fails and the time line reads "Not Scheduled".
	 */
	public static int m_nHour = -1;
	public static int m_nMinute = -1;
	public static boolean m_bIsPM = false;
	
	public TextView overlayTitle = null;
	public TextView overlaySubTitle = null;
	public TextView overlaySelectedItem = null;

	public TextView overlayAlarmDayOfTheWeekTitle = null;
	public TextView overlayAlarmDayOfTheWeekValue = null;
	
	public TextView overlayAlarmTimeTitle = null;
	public TextView overlayAlarmTimeValue = null;
	
	public boolean isConfigurationChanged = false;
	public int listPosition = 0;

	private View mRoot;

	private AlarmMainModule pMain;
	/**
	 * Index read from both pMain.m_arrInfo and pMain.m_pArrDispAlarm, so the two lists must hold
	 * the same alarm at this position.
	 */
	private int position;

	private NotificationType1 mNotificationType1 = null;

	/**
	 * Leaves pMain null; init, onResume, showData and savedata all read pMain, so only the
	 * two-argument constructor gives them the parent they need.
	 */
	public AlarmClockEdit()
	{
	}
	
	public AlarmClockEdit(AlarmMainModule pMain, int position) {
		this.pMain = pMain;
		this.position = position;
	}

	/**
	 * Populate the module
	 * 
	 * @param inflater
	 *            A {@link LayoutInflater} object.
	 */
	private void populateViewForOrientation(LayoutInflater inflater,
			ViewGroup viewGroup) {
		// Remove all elements.
		viewGroup.removeAllViewsInLayout();

		// Add the layout.
		mRoot = inflater.inflate(R.layout.alarm_module_alarm_clock_edit,
				viewGroup);

		// mRoot must already point at the new layout here, because every view lookup in init goes
		// through it.
		init();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		m_bIsModify = false;
		
		FrameLayout frameLayout = new FrameLayout(getActivity());
		
		// Consume touches so they do not reach the views underneath.
		frameLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		populateViewForOrientation(inflater, (ViewGroup) frameLayout);
		return frameLayout;
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// getView() is the FrameLayout returned by onCreateView, so the layout is re-inflated into
		// the same container and init rebinds every field and listener to the new views.
		populateViewForOrientation(LayoutInflater.from(getActivity()),
				(ViewGroup) getView());
	}

	public void onResume() {
		super.onResume();

		// The value labels are reset to their base text before showData because showData reads
		// that text back as the prefix it builds on.
		ClassAlarmClockInfo alarmClockInfo = pMain.m_arrInfo.get(position);
		
		overlayTitle.setText("Alarm Clock");
		overlaySubTitle.setText("Edit Alarm Clock Options");
		overlaySelectedItem.setText("Select an option to edit for " + alarmClockInfo.getAlarmClockName() + ".");
		
		overlayAlarmDayOfTheWeekTitle.setText("Days of the Week");
		overlayAlarmDayOfTheWeekValue.setText("Currently Set");
		overlayAlarmTimeTitle.setText("Time");
		overlayAlarmTimeValue.setText("Currently Set");
		
		// Set data.
		showData();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		
		// Closes any validation popup opened by savedata when the screen is hidden; the popup's
		// own onDestroy callback also nulls the field.
		if(hidden) {
			if(mNotificationType1 != null) {
				mNotificationType1.quit();
				mNotificationType1 = null;
			}
		}
		
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		if(mNotificationType1 != null) {
			mNotificationType1.quit();
			mNotificationType1 = null;
		}
	}

	private void init() {
		ImageView icon;
		
		LinearLayout linearLayout = (LinearLayout) mRoot.findViewById(R.id.main_container);
		CustomEventWithScrollView scrollView = (CustomEventWithScrollView) mRoot.findViewById(R.id.scroller);
		
		// Row space is a fixed share of the main bar height: 420 parts of REFERENCE_HEIGHT in
		// landscape, 550 in portrait; for example, a bar exactly REFERENCE_HEIGHT tall yields 420
		// or 550 pixels.
		int mainBarChunk = (int) (TCApp.getMainBarHeight() * (420 / ((double) TCApp.REFERENCE_HEIGHT)));

		if (!TCApp.isOrientationLandscape()) 
		{
			mainBarChunk = (int) (TCApp.getMainBarHeight() * (550 / ((double) TCApp.REFERENCE_HEIGHT)));
		}

		for (int i = 0; i < linearLayout.getChildCount(); i++) 
		{
			View listItem = linearLayout.getChildAt(i);

			// The chunk is split evenly across the configured popup list count, for example 550 /
			// 5 = 110 pixels per row before padding.
			int viewHeight = mainBarChunk/ getResources().getInteger(R.integer.layout_popup_list_count);

			// The padding is converted from dp to pixels. The compound subtraction below narrows
			// the result back to int, so a 110-pixel row less 12.5 pixels of padding becomes 97.
			float extraScrollSpace = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					getResources().getInteger(R.integer.layout_popup_list_scroll_padding), getResources().getDisplayMetrics());

			// This is our final height....
			viewHeight -= extraScrollSpace;
			
			LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) listItem.getLayoutParams();
			layout.height = viewHeight;
		}

		scrollView.setContainer(mRoot);
		
		overlayTitle = (TextView) mRoot.findViewById(R.id.overlay_title);
		overlayTitle.setTypeface(mFontNormal);
		
		overlaySubTitle = (TextView) mRoot.findViewById(R.id.overlay_sub_title);
		overlaySubTitle.setTypeface(mFontNormal);
		overlaySubTitle.setTextColor(getResources().getColor(R.color.j_white));
		
		overlaySelectedItem = (TextView) mRoot.findViewById(R.id.tv_alarm_clock_name);
		overlaySelectedItem.setTypeface(mFontNormal);
		
		overlayAlarmDayOfTheWeekTitle = (TextView) mRoot.findViewById(R.id.tv_alarm_day_title);
		overlayAlarmDayOfTheWeekTitle.setTypeface(mFontBold);
		overlayAlarmDayOfTheWeekTitle.setTextColor(getResources().getColor(R.color.yellow));
		
		overlayAlarmDayOfTheWeekValue = (TextView) mRoot.findViewById(R.id.tv_alarm_day_value);
		overlayAlarmDayOfTheWeekValue.setTypeface(mFontNormal);
		
		overlayAlarmTimeTitle = (TextView) mRoot.findViewById(R.id.tv_alarm_time_title);
		overlayAlarmTimeTitle.setTypeface(mFontBold);
		overlayAlarmTimeTitle.setTextColor(getResources().getColor(R.color.yellow));
		
		overlayAlarmTimeValue = (TextView) mRoot.findViewById(R.id.tv_alarm_time_value);
		overlayAlarmTimeValue.setTypeface(mFontNormal);

		icon = (ImageView) mRoot.findViewById(R.id.overlay_icon);
		icon.setImageResource(R.drawable.icon_alarm_clock);

		// Listeners are registered on each rebuild because re-inflation creates fresh views that
		// carry none.
		registerEvent();

		// Each size comes from a string resource parsed as a float and then scaled, so a
		// non-numeric resource value would throw NumberFormatException here.
		overlayTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_sub_title_1)).floatValue()));
		
		overlaySubTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_title_1)).floatValue()));
		
		overlaySelectedItem.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_top_line_1)).floatValue()));
		
		overlayAlarmDayOfTheWeekTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_top_line_1_new)).floatValue()));
		overlayAlarmDayOfTheWeekValue.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_second_line_1_new)).floatValue()));
		overlayAlarmTimeTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_top_line_1_new)).floatValue()));
		overlayAlarmTimeValue.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_second_line_1_new)).floatValue()));

		// The labels are filled here as well as in onResume, so the first display does not depend
		// on the resume callback.
		ClassAlarmClockInfo alarmClockInfo = pMain.m_arrInfo.get(position);
		overlayTitle.setText("Alarm Clock");
		overlaySubTitle.setText("Edit Alarm Clock Options");
		overlaySelectedItem.setText("Select an option to edit for " + alarmClockInfo.getAlarmClockName() + ".");
		
		overlayAlarmDayOfTheWeekTitle.setText("Days of the Week");
		overlayAlarmDayOfTheWeekValue.setText("Currently Set");
		overlayAlarmTimeTitle.setText("Time");
		overlayAlarmTimeValue.setText("Currently Set");

		// Set data.
		showData();
	}
	
	public void registerEvent()
	{
		ImageButton imageButton;
		LinearLayout layout;
		
		imageButton = (ImageButton) mRoot.findViewById(R.id.ibtn_go_back);
		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mCore.PlayHapticBeep();
				quit();
			}
		});
		
		imageButton = (ImageButton) mRoot.findViewById(R.id.ibtn_save);
		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mCore.PlayHapticBeep();
				// The save is handed to the parent's setThreadRunnable rather than run inside the
				// click handler, and quit follows only when savedata returns true.
				pMain.setThreadRunnable(new Runnable() {
					@Override
					public void run() {
						if(savedata()) {
							quit();
						}
					}
				});
			}
		});
		
		layout = (LinearLayout) mRoot.findViewById(R.id.ll_alarm_day);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mCore.PlayHapticBeep();
				// The day and time editors receive the same parent and position, so they work on
				// the entry this screen shows.
				pMain.updateSubAddFragment(new AlarmClockEditDay(pMain, position));
			}
		});
		
		layout = (LinearLayout) mRoot.findViewById(R.id.ll_alarm_time);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mCore.PlayHapticBeep();
				pMain.updateSubAddFragment(new AlarmClockEditTime(pMain, position));
			}
		});
	}

	/**
	 * Maps 0 through 6 to Sunday through Saturday, either as a full name or as a short code; any
	 * other id falls through and returns an empty string.
	 */
	public String getDayName2(int dayId, boolean isFullName) {
		String subtitleInfo = "";

		log.print("[getDayName2] dayId:" + dayId + " isFullName:" + isFullName);

		switch (dayId) {
		case 0:
			subtitleInfo = isFullName ? "Sunday" : "Su";
			break;
		case 1:
			subtitleInfo = isFullName ? "Monday" : "M";
			break;
		case 2:
			subtitleInfo = isFullName ? "Tuesday" : "Tu";
			break;
		case 3:
			subtitleInfo = isFullName ? "Wednesday" : "W";
			break;
		case 4:
			subtitleInfo = isFullName ? "Thursday" : "Th";
			break;
		case 5:
			subtitleInfo = isFullName ? "Friday" : "F";
			break;
		case 6:
			subtitleInfo = isFullName ? "Saturday" : "Sa";
			break;
		}

		return subtitleInfo;
	}
	
	/**
	 * Builds the day line from the checked days and the time line in 12-hour form, each appended
	 * to the label's current text. It relies on the caller having just reset the labels, as init
	 * and onResume do.
	 */
	public void showData()
	{
		String dayString = "";
		String prefixText = "";
		String timeText = "";
		int nHour = 12;
		
		log.print("[getData] position:" + position);
		
		// show data
		ClassAlarmClockInfo alarmClockInfo = pMain.m_arrInfo.get(position);	
		
		// Writes the shared static time into the stored entry itself, so the change remains in
		// pMain.m_arrInfo after this screen closes.
		if(m_bIsModify) {
			log.print("292 [getData] m_bIsPM:" + m_bIsPM + " m_nHour:" + m_nHour);
			alarmClockInfo.setHour(m_nHour);
			alarmClockInfo.setMin(m_nMinute);
			alarmClockInfo.setPm(m_bIsPM);
		}
		
		prefixText = overlayAlarmDayOfTheWeekValue.getText().toString();
		
		// Only checked days contribute, each followed by a space; for example, ids 1 and 3 give "M
		// W " and, after the trim, "Currently Set : M W".
		for(int i=0; i < alarmClockInfo.getArrDay().size(); i++) 
		{
			log.print("[getData] isChecked:" + ((ClassDayInfo) alarmClockInfo.getArrDay().get(i)).isChecked());
			
			if(((ClassDayInfo) alarmClockInfo.getArrDay().get(i)).isChecked()) {
				
				dayString += getDayName2(((ClassDayInfo) alarmClockInfo.getArrDay().get(i)).getDayId(), false);
				dayString += " ";
			}
		}

		dayString = dayString.trim();
		
		// An empty string after the trim, whether from no checked day or only unknown ids, shows
		// "Not Scheduled".
		if (dayString.length() == 0)
		{
			dayString = prefixText + " : Not Scheduled";
			overlayAlarmDayOfTheWeekValue.setText(dayString);
		}
		else
		{
			overlayAlarmDayOfTheWeekValue.setText(prefixText + " : " + dayString);
		}
		
		
		// Hours above 12 with PM set lose 12 (15 becomes 3), hour 0 shows as 12, and any other
		// hour is shown unchanged.
		if(alarmClockInfo.isPm() && alarmClockInfo.getHour() > 12) {
			nHour = alarmClockInfo.getHour() - 12;
		} else if (alarmClockInfo.getHour() == 0) {
			nHour = 12;
		} else {
			nHour = alarmClockInfo.getHour();
		}
		
		log.print("[showData] info.isPm():" + alarmClockInfo.isPm() + " nHour:" + nHour);
		
		prefixText = overlayAlarmTimeValue.getText().toString();
		
		// A negative hour or minute, such as the -1 default, counts as no time set; otherwise the
		// minute is zero-padded, so 7 shows as "07".
		if ( (alarmClockInfo.getHour() >= 0) && (alarmClockInfo.getMin() >= 0))
		{
			String szMinute = String.format("%02d", alarmClockInfo.getMin() );
	
			timeText = prefixText + " : " + nHour + ":" + szMinute + " " + (alarmClockInfo.isPm() ? "PM" : "AM") + "" ;
			
			overlayAlarmTimeValue.setText(timeText);
		}
		else
		{
			timeText = prefixText + " : Not Scheduled";
			
			overlayAlarmTimeValue.setText(timeText);
		}
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		ImageButton imageButton;
		
		switch (view.getId()) 
		{
			case R.id.ibtn_go_back:
				imageButton = (ImageButton) view;
				
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mCore.PlayHapticBeep();
					imageButton.setImageResource(R.drawable.button_go_back_press);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					imageButton.setImageResource(R.drawable.button_go_back_normal);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					imageButton.setImageResource(R.drawable.button_go_back_normal);
					quit();
				}
			break;
			
			case R.id.ibtn_save:
				imageButton = (ImageButton) view;
				
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mCore.PlayHapticBeep();
					imageButton.setImageResource(R.drawable.button_save_press);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					imageButton.setImageResource(R.drawable.button_save_normal);
					pMain.setThreadRunnable(new Runnable() {
						@Override
						public void run() {
							if(savedata()) {
								quit();
							}
						}
					});
				}
			break;
			
			case R.id.ll_alarm_day:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mCore.PlayHapticBeep();
					view.setBackgroundResource(R.drawable.list_button_press);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					view.setBackgroundResource(R.drawable.list_button);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					view.setBackgroundResource(R.drawable.list_button);
					// Navigation is posted through the parent's SetUiRunnable, while saving uses
					// setThreadRunnable.
					pMain.SetUiRunnable(new Runnable() {
						@Override
						public void run() 
						{
							pMain.updateSubAddFragment(new AlarmClockEditDay(pMain, position));
						}
					});
				}
			break;
			
			case R.id.ll_alarm_time:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mCore.PlayHapticBeep();
					view.setBackgroundResource(R.drawable.list_button_press);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					view.setBackgroundResource(R.drawable.list_button);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					view.setBackgroundResource(R.drawable.list_button);
					pMain.SetUiRunnable(new Runnable() {
						@Override
						public void run() {
							pMain.updateSubAddFragment(new AlarmClockEditTime(pMain, position));
						}
					});
				}
			break;
		}
		return true;
	}
	
	@SuppressWarnings("deprecation")
	private boolean savedata()
	{
		log.print("savedata ++++++++");
		boolean result = true;
		
		ClassAlarmClockInfo info = pMain.m_arrInfo.get(position);
		
		ITCData.Alarm_Timer_Obj timerInfo = pMain.m_pArrDispAlarm.get(position);
		
		// Layout: room id at bytes 0–3, alarm id at 4–7, zeros at 8–15, hour, minute, second and
		// milliseconds at 16–23, a constant 1 at 24, repeat type at 25, days mask at 26, and the
		// 6-byte MAC at 27–32, which is 33 bytes in all.
		byte[] pData = new byte[33];
		int offset = 0;
        
        // Fields are written in order and offset advances past each one. The two skipped 4-byte
        // fields (year, month, day of week, day) stay zero because new Java arrays are zero-filled.
        System.arraycopy(DBParser.IntToByte(mCore.m_struAlarmModuleData.nRoomID), 0, pData, offset, 4);						
		offset += 4;
		
		System.arraycopy(DBParser.IntToByte(timerInfo.dwAlarmID), 0, pData, offset, 4);						
		offset += 4;
	
		offset += 4;
		offset += 4;
		
		// Only the first two bytes of each converted time field are copied, to fit the 2-byte
		// slots.
		System.arraycopy(DBParser.IntToByte(timerInfo.struActTime.wHour), 0, pData, offset, 2);
		offset += 2;
		
		System.arraycopy(DBParser.IntToByte(timerInfo.struActTime.wMinute), 0, pData, offset, 2);
		offset += 2;
		
		System.arraycopy(DBParser.IntToByte(timerInfo.struActTime.wSecond), 0, pData, offset, 2);
		offset += 2;
		
		System.arraycopy(DBParser.IntToByte(timerInfo.struActTime.wMilliseconds), 0, pData, offset, 2);
		offset += 2;
                
        pData[offset] = (byte) 1;
        offset += 1;

       
        log.print("[savedata] byRepeatType : " + timerInfo.byRepeatType +  " bIsScheduled:" + timerInfo.bIsScheduled + " byDaysofWeek:" +  timerInfo.byDaysofWeek);
        
        // The days-of-week check comes after the first fields are packed, and the early return
        // skips both the send and pMain.init().
        if(timerInfo.byDaysofWeek == 0) {
        	
			Bundle param = new Bundle();
			param.putString("title", "Notification");
	        param.putBoolean("is_alert", false);
	        param.putString("content", "Please set the Days of the Week and Time \n to save the Alarm Clock options.");
	        param.putInt("timeout", 3);
	        param.putBoolean("isShowCore", false);

			param.putInt("nModuleUsing", 7);
        	
			param.putString("btn", "OK");
			
			mNotificationType1 = new NotificationType1();
			
			// The popup's button quits it, and its onDestroy clears mNotificationType1, so
			// onHiddenChanged and onDestroyView do not quit it a second time.
			mNotificationType1.setOnBtnListener(new NotificationFragment.OnBtnListener() {
				@Override
				public void onTimeOut(NotificationFragment notificationFragment) {
				}
				
				@Override
				public void onDestroy(NotificationFragment notificationFragment) {
					mNotificationType1 = null;
				}
				
				@Override
				public void onBtnClicked(NotificationFragment notificationFragment, int id, int index) {
					if(mNotificationType1 != null) {
						mNotificationType1.quit();
					}
				}
			});
			
	        mCore.send2UI(110, mNotificationType1, param);
	        
	        result = false;
	        log.print("savedata ------------- 1");
	        return result;
	        
        }
        
		// Any repeat type other than 2 or 3 is replaced by 3 with a cleared days mask. This
		// changes timerInfo itself, not only the packet.
		if (timerInfo.byRepeatType != 3 && timerInfo.byRepeatType != 2)
		{
			timerInfo.byRepeatType = 3;
			timerInfo.byDaysofWeek = 0;
		}
		
		pData[offset] = timerInfo.byRepeatType;
		offset += 1;
		pData[offset] = timerInfo.byDaysofWeek;
		offset += 1;
		// The 6-byte MAC fills offsets 27 to 32, ending exactly at the array's length of 33.
		System.arraycopy(mCore.m_struAlarmModuleData.byMY_MAC, 0, pData, offset, 6);
		offset += 6;
		
		log.print("[savedata]  My Network MAC : " + DBParser.ByteToString(mCore.m_struAlarmModuleData.byMY_MAC));
		
		// send packet
		if(!pMain.SendToBS(0x10E2, pData, pData.length)) {
			// A failed send returns false, so the save runnable does not quit, and the user is notified.
			log.print("[savedata] ALARM_CMD_SET_ALARM Fail!");
			result = false;
			
			ITCData.Noti1_Info failPopup = new ITCData.Noti1_Info();
			failPopup.nTimeout = 3;
			failPopup.bAlert = false;
			failPopup.strTitle = "Notification";
			failPopup.btn = "OK";
			failPopup.strText = info.getAlarmClockName() + "\nAlarm Clock options\n could not be saved.\n Please try again.";
			failPopup.nModuleUsing = 7;
			
			// Both outcomes report through mCore.SetTimer with the same timeout, button and module
			// settings; only the text differs.
			mCore.SetTimer(1, 0, failPopup);
		} else {
			
			String szText = "";
			String szTime = "";
	        
	        String szMinute = "";
	
			
	        // Converts the stored hour to 12-hour form in place, for example 14 to 2 and 0 to 12,
	        // so timerInfo keeps the converted value.
	        if(timerInfo.struActTime.wHour > 12) timerInfo.struActTime.wHour -= 12;
	        if(timerInfo.struActTime.wHour == 0) timerInfo.struActTime.wHour = 12;
	
	        //Format      
	
	        szMinute = String.format("%02d" , timerInfo.struActTime.wMinute );  
	
	        szTime = timerInfo.struActTime.wHour + ":" + szMinute + " " + (timerInfo.bIsPM ? "PM" : "AM");          
	        
	        szText = info.getAlarmClockName() + "\nAlarm Time has been\n changed to\n " + szTime;
	
	        ITCData.Noti1_Info notiPopup = new ITCData.Noti1_Info();
	        notiPopup.nTimeout = 3;
	        notiPopup.bAlert = false;
	        notiPopup.strTitle = "Notification";
	        notiPopup.btn = "OK";
	        notiPopup.strText = szText;
	        notiPopup.nModuleUsing = 7; 
	        
	        mCore.SetTimer(1, 0, notiPopup);
	
            // The entry takes its time from timerInfo after the conversion above, so its hour is
            // always in the range 1 to 12.
            info.setHour(timerInfo.struActTime.wHour);
            info.setMin(timerInfo.struActTime.wMinute);
            info.setPm(timerInfo.bIsPM);
            
            // info is the object already stored at this position, so this set keeps the list in
            // line with the in-place changes.
            pMain.m_arrInfo.set(position, info);
		}
		
		// Both the success and failure paths pause the calling thread for 100 ms before the parent
		// reloads. An interrupt is only printed, and the method goes on.
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		// Runs after every send attempt, whether or not it succeeded; only the early return for a
		// missing day skips it.
		pMain.init();
		
		log.print("savedata ------------- 2");
		return result;
	}

	/**
	 * Both overrides are empty, so touch dispatch and view updates from the base class do nothing
	 * here. This screen refreshes only through init, onResume and showData.
	 */
	@Override
	public void dispatchTouchEvent(MotionEvent event) {
	}

	@Override
	public void updateView() {
	}

}
