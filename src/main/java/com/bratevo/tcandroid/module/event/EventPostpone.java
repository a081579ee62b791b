/*
 * Shows a full-screen overlay where the user picks a month and day to postpone a scheduled event,
 * then sends that choice through pMain. The event comes from pMain's lists at list_index. getData
 * seeds month and day from the stored postpone date or from today, getMaxDayOfMonth clamps the
 * day, and showData renders both values. The arrow buttons step month and day with wrap-around,
 * and save hands off to a background runnable that packs a 44-byte message, sends it and, on
 * success, shows a notification. A once-a-second task counts idle seconds, which touches reset,
 * and quits after 60; it is created in onResume and shut down in onPause and onDestroyView.
 */
package com.bratevo.tcandroid.module.event;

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
import com.bratevo.tcandroid.module.event.data.ClassEventInfo;
import com.bratevo.tcandroid.notification.NotificationType1;
import com.bratevo.tcandroid.viewtype.DefaultFragment;
import com.bratevo.tcandroid.viewtype.NotificationFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class EventPostpone extends DefaultFragment {
	/**
	 * Owner module that supplies the event lists, the background and UI runnable queues and the
	 * send call. Only the two-argument constructor sets it, so the no-argument constructor leaves
	 * it null.
	 */
	private EventMainModule pMain;

	public View mRoot; 
	public TextView overlayTitle = null;
	public TextView overlaySubTitle = null;
	public TextView overlayComment = null;
	public TextView tvMonth = null;
	public TextView tvDay = null;
	
	private ClassEventInfo info = null;
	/**
	 * Position of the edited event. It is the index into both pMain.m_arr, for the ClassEventInfo,
	 * and pMain.m_pArrEvents, for the Event_Timer sent on save.
	 */
	public int list_index = -1;
	
	/**
	 * Selected month, 1 to 12 once getData has run, and -1 before that.
	 */
	private int month = -1;
	private int day = -1;
	/**
	 * Number of days in the selected month; it is recomputed whenever the month changes, and the
	 * day buttons wrap at this value.
	 */
	private int maxDay = -1;
	
	/**
	 * When true, the next getData keeps the current month and day instead of reloading them from
	 * the event, and it clears the flag.
	 */
	public boolean isConfigurationChanged = false;
	
	/** Auto-close timer */
	ScheduledExecutorService m_timer = null;
	/**
	 * Seconds counted since the last touch; the increment and the reset both happen under this
	 * object's lock.
	 */
	int		m_iCloseCount	= 0;
	/**
	 * While this is 0 the timer task returns without counting, which pauses auto-close.
	 */
	int		m_bTouchEvent	= -1;					 // 0 : close timer does not count
	TimerTask m_task;
	
	
	public EventPostpone() {
		
	}
	public EventPostpone(EventMainModule pMain, int list_index) {
		this.pMain = pMain;
		this.list_index = list_index;
	}
	
	/**
	 * Any touch restarts the idle countdown by zeroing the count under the same lock the timer
	 * task uses.
	 */
	public void dispatchTouchEvent (MotionEvent ev){
		synchronized (EventPostpone.this) { m_iCloseCount = 0; }
	}
	
	/**
	 * Clears the container, inflates the month/day layout into it, then rebinds every view field
	 * and listener through init. It runs at creation and again on each configuration change.
	 */
	private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
		viewGroup.removeAllViewsInLayout();
		mRoot = (View)inflater.inflate(R.layout.event_module_properties_month_day, viewGroup);
		init();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        
		// The root frame consumes every touch by returning true, so touches on empty areas do not
		// reach views underneath the overlay.
		FrameLayout layout = new FrameLayout(getActivity());
		layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
        populateViewForOrientation(inflater, (ViewGroup)layout);
        
        return layout;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// getView() is the FrameLayout returned from onCreateView, so the new layout replaces the
		// old one inside the same container.
		populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup)getView());
	
		// Texts and values are applied in a runnable handed to pMain.SetUiRunnable; getData then
		// reloads or keeps month and day according to isConfigurationChanged.
		this.pMain.SetUiRunnable(new Runnable() {
			@Override
			public void run() {
				overlayTitle.setText("Events");
		        overlaySubTitle.setText("Postpone Event");
		        overlayComment.setText("When would you like this event to resume?");
		        
		        tvMonth.setText("Month");
		        tvDay.setText("Day");
		        
		        getData();
			}
		});
	}
	
	public void onResume() {
		super.onResume();
		
		// The executor exists only between onResume and releaseTimer, so a resume after a pause
		// builds a fresh one and restarts the count at zero.
		if (m_timer == null) {
			m_timer = Executors.newScheduledThreadPool(1);
			m_iCloseCount = 0;
			Runnable timerTask = new Runnable() {
				@Override
				public void run() 
				{
		        	if( m_bTouchEvent == 0) {
		        		return;
		        	}
		        	
		        	synchronized (EventPostpone.this) { m_iCloseCount++; }
		        	
		        	log.print("[K01-16] OEventPostponeActivity Timer Count : " + m_iCloseCount);
		        	
		        	// With the first tick immediate and one tick per second after that, the 60th
		        	// tick since the last touch, about a minute of idleness, quits the screen.
		        	if(m_iCloseCount >= 60) {
		        		quit();
		        	} 	
				}
			};

			m_timer.scheduleAtFixedRate(timerTask, 0, 1000, TimeUnit.MILLISECONDS);
		}
		
		
        overlayTitle.setText("Events");
        overlaySubTitle.setText("Postpone Event");
        overlayComment.setText("When would you like this event to resume?");
        
        tvMonth.setText("Month");
        tvDay.setText("Day");
        
        getData();
	}
	
	/**
	 * Must run after mRoot is inflated. It looks up the header views, applies fonts, colours and
	 * scaled text sizes, wires the buttons and sizes the list rows.
	 */
	public void init(){
		
		overlayTitle = (TextView) mRoot.findViewById(R.id.overlay_title);
        overlayTitle.setTypeface(mFontNormal);

        overlaySubTitle = (TextView) mRoot.findViewById(R.id.overlay_sub_title);
        overlaySubTitle.setTypeface(mFontNormal);
        overlaySubTitle.setTextColor(getResources().getColor(R.color.j_white));
        
        overlayComment = (TextView) mRoot.findViewById(R.id.tv_event_comment);
        overlayComment.setTypeface(mFontBold);
        overlayComment.setTextColor(getResources().getColor(R.color.white));

        tvMonth = (TextView) mRoot.findViewById(R.id.tv_month_title);
        tvMonth.setTypeface(mFontBold);
        tvMonth.setTextColor(getResources().getColor(R.color.yellow));

        tvDay = (TextView) mRoot.findViewById(R.id.tv_day_title);
        tvDay.setTypeface(mFontBold);
        tvDay.setTextColor(getResources().getColor(R.color.yellow));
        
        ImageView mImageView = (ImageView)mRoot.findViewById(R.id.overlay_icon);
    	mImageView.setImageResource(R.drawable.icon_event_timer);
    	
    	registerEvent() ;
    	// Scale text sizes
    	 overlayTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_sub_title_1)).floatValue()));
         overlaySubTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_title_1)).floatValue()));
         tvMonth.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_top_line_1_new)).floatValue()));
         tvDay.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_top_line_1_new)).floatValue()));
         overlayComment.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_1)).floatValue()));
         // Size the list rows to the available height
         LinearLayout llVertical = (LinearLayout) mRoot.findViewById(R.id.main_container);
        	CustomEventWithScrollView scView = (CustomEventWithScrollView) mRoot.findViewById(R.id.scroller);
     		// The list height is a fixed fraction of the main bar height: 420 parts of
     		// REFERENCE_HEIGHT in landscape and 630 in portrait. For example, if the main bar
     		// height equals REFERENCE_HEIGHT, d is 420 or 630.
     		double 	d = TCApp.getMainBarHeight() * (420.0 / TCApp.REFERENCE_HEIGHT);
     		if(!TCApp.isOrientationLandscape()){
     			d = TCApp.getMainBarHeight() * (630.0 / TCApp.REFERENCE_HEIGHT);
     		}
     		int iMapSize = (int)d;
     		
     		// Each row gets an equal share of that height, split by the configured row count; with
     		// d = 630 and a count of 5, each share is 126 pixels.
     		int iMapWeight = iMapSize/ getResources().getInteger(R.integer.layout_popup_list_count);
     		
     		 
             // The scroll-arrow padding is converted from dp to pixels and subtracted from every
             // row; a 126-pixel share with 10 pixels of padding gives rows 116 pixels tall.
             float fScrollViewPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
             		getResources().getInteger(R.integer.layout_popup_list_scroll_arrow_padding), getResources().getDisplayMetrics());
             // Heights are written straight into the existing layout params of each child of
             // main_container.
             for (int i = 0; i < llVertical.getChildCount(); i++) {
            	 View child = llVertical.getChildAt(i);
					((LinearLayout.LayoutParams) child.getLayoutParams()).height = (int) (iMapWeight - fScrollViewPadding);
					
				}
        
	}
        
	/**
	 * Stops the auto-close timer so it cannot quit the screen while the screen is not in the
	 * foreground.
	 */
	public void onPause() {
		super.onPause();
		releaseTimer();
	}
	
	public void onDestroyView() {
		super.onDestroyView();
		releaseTimer();
	}
	
	public void registerEvent(){
		ImageButton btnReturn = (ImageButton) mRoot.findViewById(R.id.ibtn_go_back);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCore.PlayHapticBeep();
				quit();
			}
		});
		
		ImageButton btnSave = (ImageButton) mRoot.findViewById(R.id.ibtn_save);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCore.PlayHapticBeep();
				saveData();
			}
		});
		

		ImageButton btnMonthLeft = (ImageButton) mRoot.findViewById(R.id.ibtn_month_left);
		btnMonthLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCore.PlayHapticBeep();
				// The month wraps: one step left from January (1) gives December (12).
				if (month == 1) {
					month = 12;
				} else {
					month--;
				}
				// The day limit is recomputed before display, so moving from March 31 to February
				// clamps the day to February's length.
				getMaxDayOfMonth();
				showData();
			}
		});
		
		ImageButton btnMonthRight = (ImageButton) mRoot.findViewById(R.id.ibtn_month_right);
		btnMonthRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCore.PlayHapticBeep();
				if (month == 12) {
					month = 1;
				} else {
					month++;
				}
				getMaxDayOfMonth();
				showData();
			}
		});
		
		ImageButton btnDayLeft = (ImageButton) mRoot.findViewById(R.id.ibtn_day_left);
		btnDayLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCore.PlayHapticBeep();
				// The day wraps within the current month: left from 1 goes to maxDay, for example
				// 30 in April.
				if (day == 1) {
					day = maxDay;
				} else {
					day--;
				}
				showData();
			}
		});
		
		ImageButton btnDayRight = (ImageButton) mRoot.findViewById(R.id.ibtn_day_right);
		btnDayRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCore.PlayHapticBeep();
				// Right from maxDay wraps back to 1.
				if (day == maxDay) {
					day = 1;
				} else {
					day++;
				}
				showData();
			}
		});
		
        
	}
	

	public void updateView() {
		
	}
	public ArrayList<?> setArrayData() {
		return null;
	}
	public void getData() {
		if (isConfigurationChanged == true) {
			isConfigurationChanged = false;
		} else {
			// setData returns the pMain.m_arr entry at list_index, which must be a ClassEventInfo
			// for this cast.
			info = (ClassEventInfo) setData();
			Calendar calander = Calendar.getInstance();
			// A stored postpone month or day below 1 means none is set, so today's date is used.
			// Calendar.MONTH is zero-based, hence the +1.
			month = (info.getPostponeMonth() < 1)? calander.get(Calendar.MONTH)+1 : info.getPostponeMonth();
			day = (info.getPostponeDay() < 1)? calander.get(Calendar.DAY_OF_MONTH) : info.getPostponeDay();
		}
		
		// Clamping runs on both paths, so neither a kept day nor a loaded one exceeds the month's
		// length.
		getMaxDayOfMonth();
		showData();
	}
	
	public void showData() {
		// Re-enables all four arrow buttons before the values are drawn.
		setBtn();
		
		// A month above 12 wraps to January before its name is looked up.
		if( month > 12 )	month = 1 ;
		
		log.print("243 [EventPostpneActivity:showData] month:"+month);
		TextView tvMonth = (TextView) mRoot.findViewById(R.id.tv_month_value);
		tvMonth.setText(""+ClassCommon.getMonthName(month));
		tvMonth.setTypeface(mFontNormal);
		
		TextView tvDay = (TextView) mRoot.findViewById(R.id.tv_day_value);
		// A non-positive day is displayed as 1, while the field itself is left unchanged.
		tvDay.setText(""+( (day > 0) ? day : 1 ) + "" );
		tvDay.setTypeface(mFontNormal);
		
		// Scale value text sizes
		tvMonth.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_second_line_1_new)).floatValue()));
		tvDay.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_second_line_1_new)).floatValue()));
		
	}
	

	private void getMaxDayOfMonth() {
		Date current = new Date();
		// GregorianCalendar takes zero-based months, hence month - 1; the year comes from
		// Date.getYear, and getActualMaximum gives the day count of that calendar month.
		Calendar c = new GregorianCalendar(current.getYear(), month -1, 1);
		maxDay = c.getActualMaximum( c.DAY_OF_MONTH );
		
		// Only shortens the day; a day at or below the maximum is kept as it is.
		if (maxDay < day) {
			day = maxDay;
		}
	}
	
	private void setBtn() {
		initBtn();
		setMonthBtn();
		setDayBtn();
	}
	
	private void initBtn() {
		ImageButton btnMonthLeft = (ImageButton) mRoot.findViewById(R.id.ibtn_month_left);
		btnMonthLeft.setEnabled(true);
		
		ImageButton btnMonthRight = (ImageButton) mRoot.findViewById(R.id.ibtn_month_right);
		btnMonthRight.setEnabled(true);
		
		ImageButton btnDayLeft = (ImageButton) mRoot.findViewById(R.id.ibtn_day_left);
		btnDayLeft.setEnabled(true);
		
		ImageButton btnDayRight = (ImageButton) mRoot.findViewById(R.id.ibtn_day_right);
		btnDayRight.setEnabled(true);
	}
	
	private void setMonthBtn() {
	}
	private void setDayBtn() {

	}
	
	private void saveData() {
		saveData(month, day);
	}
	
	/**
	 * shutdown stops further ticks, and clearing the field lets onResume create a new executor.
	 * Both onPause and onDestroyView call this, and the null check makes a second call do nothing.
	 */
	private void releaseTimer() {
		try {			
			if( m_timer != null) {
				m_timer.shutdown();
				m_timer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public Object setData() {
    	log.print("[K01-16] OEventPostponeActivity::setData");
    	
    	return pMain.m_arr.get(list_index);
    }
	
	
	/**
	 * The send runs in a runnable handed to pMain.setThreadRunnable; month and day are final so
	 * the nested UI runnable can use them.
	 */
	public void saveData(final int month, final int day) {
		pMain.setThreadRunnable(new Runnable() {
			@Override
			public void run() {
				log.print("[K01-16] OEventPostponeActivity::saveData");
 				// The timer entry comes from m_pArrEvents at the same list_index as the info. Its
 				// dwEventTimerID selects the schedule object whose other fields are copied into
 				// the message.
 				final ITCData.Event_Timer	eventTimer	= pMain.m_pArrEvents.get( list_index );	    	
 				ITCData.Event_Sched_Obj		objSched	= pMain.GetScheduledObj( eventTimer.dwEventTimerID ); 			
 				
				log.print("[K01-16] [EventPostponeActivity] "+ list_index+" "+eventTimer.szButName+" saveData :" +month + " "+ day);
				
				// Layout: timer ID 0-3, vacation flag 4, postpone month 5-6 and day 7-8, repeat
				// type 9, year/month/day 10-15, week bytes 16-22, on-macro type/hour/minute 23-27,
				// off-macro type/hour/minute 28-32, event ID 33-36, notify option 37, MAC 38-43.
				byte[] arrSend = new byte[44];
				
				System.arraycopy(DBParser.IntToByte( objSched.dwEventTimerID ), 0, arrSend, 0, 4);
				arrSend[4] = objSched.byIsVacationMode;
				// Two-byte fields copy only the first two bytes of IntToByte's output.
				System.arraycopy(DBParser.IntToByte( month ), 0, arrSend, 5, 2);
				System.arraycopy(DBParser.IntToByte( day ), 0, arrSend, 7, 2);
				arrSend[9] = objSched.byRepeatType;
				
				System.arraycopy(DBParser.IntToByte(objSched.wYear), 0, arrSend, 10, 2);
				System.arraycopy(DBParser.IntToByte(objSched.wMonth), 0, arrSend, 12, 2);
				System.arraycopy(DBParser.IntToByte(objSched.wDay), 0, arrSend, 14, 2);
				System.arraycopy(objSched.arrWeekInfo, 0, arrSend, 16, 7);
				
				arrSend[23] = objSched.byOnMacroStartType;
				System.arraycopy(DBParser.IntToByte(objSched.wOnMacroHour), 0, arrSend, 24, 2);
				System.arraycopy(DBParser.IntToByte(objSched.wOnMacroMin), 0, arrSend, 26, 2);
				arrSend[28] = objSched.byOffMacroStartType;
				System.arraycopy(DBParser.IntToByte(objSched.wOffMacroHour), 0, arrSend, 29, 2);
				System.arraycopy(DBParser.IntToByte(objSched.wOffMacroMin), 0, arrSend, 31, 2);
				System.arraycopy(DBParser.IntToByte(objSched.dwEventID), 0, arrSend, 33, 4);

				arrSend[37] = objSched.byNotiOpt;
				System.arraycopy(objSched.arrbyMY_MAC, 0, arrSend, 38, 6);
				
				boolean bSuccess = pMain.SendToBS(4342, arrSend, 44);
				
				// On failure the connection is closed, no notification appears and the screen
				// stays open.
				if (!bSuccess)
				{
					log.print("[K01-16] 180 PostPone Set Event_Timer Fail!");
					log.print("215 [saveData] m_pMain.CloseBS()");
					mCore.CloseBS();
					return;
				}
				
				log.print("220 [saveData] m_pMain.CloseBS()");
				mCore.CloseBS();
				// On success the confirmation notification is built in a runnable handed to
				// pMain.SetUiRunnable.
				pMain.SetUiRunnable(new Runnable() {
					@Override
					public void run() {
						Bundle bundle = new Bundle();
						bundle.putString("title", "Notification");
						bundle.putString("btn", "OK");
						bundle.putInt("timeout", 3);
						
						String[] sMonth = new String[]{"January", "February", "March", "April", "May", "June", "July", "August",
								"September", "October", "November", "December"};
						// month must be 1 to 12 for the name lookup; month 3 and day 7 give "March
						// 07".
						String sDateTime = String.format("%s %02d", sMonth[month-1], day);
						bundle.putString("content", "The "+eventTimer.szButName.trim()+"\n" + "will be postponed until\n" + sDateTime + "\nbefore resuming its\nnormal schedule.");

				    	final NotificationType1 notificationType1 = new NotificationType1();
				    	notificationType1.setOnBtnListener(new NotificationFragment.OnBtnListener() {
				    		// OK closes this screen, queues RunEventModule with a delay argument
				    		// of 500 and then closes the notification.
				    		public void onBtnClicked(NotificationFragment notiFrag, int btnId, int timeout) {
				    			quit();
				    			
				    			pMain.SetUiRunnable(new Runnable() {
									public void run() {
										mCore.RunEventModule();
									}
				    			}, 500);
				    			
				    			notificationType1.quit();
				    		}
				    		
				    		// On timeout only the notification closes, and this screen stays open.
				    		public void onTimeOut(NotificationFragment notiFrag) {
				    			notificationType1.quit();
				    		}

							@Override
							public void onDestroy(NotificationFragment frag) {
								
							}
				    	});
				    	
						// Hands the notification and its bundle to mCore.send2UI with code 110.
						mCore.send2UI(110, notificationType1, bundle);
					}
				});

			}
		});
	}
}
