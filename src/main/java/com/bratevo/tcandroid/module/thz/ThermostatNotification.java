/*
 * A popup fragment that lets the user change one of two values and send it to the thermostat: a
 * hold-until time, moved in 30-minute steps, or an aux heat offset between -10 and -1.
 * onCreateView inflates the layout into a wrapper, then init runs getData, setText and
 * registerEvent. getData reads the type, takes a starting value from the adjusted clock or from
 * the shared metadata, and starts a one-second idle timer. Touches on plus and minus change the
 * value through setTime or setTemperature, which also update the buttons and the display. OK
 * writes the value into the metadata object shared with mCore.m_pTHZMng and calls SetThzInfo
 * before quit; Cancel only quits.
 */
package com.bratevo.tcandroid.module.thz;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.thz.data.CTHZDataMap;
import com.bratevo.tcandroid.viewtype.DefaultFragment;
import com.bratevo.tcandroid.viewtype.ViewType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Popup for setting the hold-until time or the auxiliary heat offset.
 */
public class ThermostatNotification extends DefaultFragment implements View.OnClickListener, View.OnTouchListener {

	
	/**
	 * Values of the "type" entry in INPUT; the type decides which value the popup edits and which
	 * labels it shows.
	 */
	public static final int TYPE_TIME = 0;
	public static final int TYPE_TEMPERATURE = 1;
	
	/**
	 * Number of one-second timer ticks without a touch before the popup closes itself.
	 */
	public static final int TIME_GAP = 30;
	/**
	 * Limits that setTemperature clamps to, matching the first and last entries of
	 * nAuxHeatOffsetLevel.
	 */
	public static final int TEMPERATURE_MAX = -1;
	public static final int TEMPERATURE_MIN = -10;
	
	
	public View mRoot;
	private ThermostatMain pMain;
	/**
	 * Read by getData only for its "type" entry; if that entry is absent, the popup uses
	 * TYPE_TIME.
	 */
	public Hashtable<String,Object> INPUT;

	
	
	private Integer type=TYPE_TIME;
	private int hour = 0;
	private int minute = 0;
	/**
	 * Starting placeholder; getData replaces it from the metadata when the type is
	 * TYPE_TEMPERATURE.
	 */
	private int temperature = -2;
	/**
	 * Holds the same object as mCore.m_pTHZMng.m_struMetaData, so SetHoldTime and SetTemperature
	 * write straight into the manager's data before calling SetThzInfo.
	 */
	CTHZDataMap.Meta_Data_Thz m_struMetaData = null;
	/**
	 * Maps a stored offset index to the offset shown: index i gives i - 10, so 0 gives -10 and 9
	 * gives -1. SetTemperature maps back by adding 10.
	 */
	final int[] nAuxHeatOffsetLevel = {-10, -9, -8, -7, -6, -5, -4, -3, -2, -1};

	

	public ThermostatNotification(){
		
	}
	public ThermostatNotification(ThermostatMain pMain, Hashtable<String,Object> data) {
		super(ViewType.POPUP_D_ADD);
		this.pMain = pMain;
		this.INPUT = data;
	}
	
	
	
	/**
	 * inflate with a non-null root attaches the layout to viewGroup, so mRoot is the container
	 * itself and later findViewById calls search inside it.
	 */
	private void populateViewForOrientation(LayoutInflater inflater,ViewGroup viewGroup) {
		viewGroup.removeAllViewsInLayout();
		
		mRoot = inflater.inflate(
				R.layout.thz_module_notification, viewGroup);
		// init runs again on every inflate, so the value being edited is reset from the clock or
		// the metadata.
		init();
		
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		// The wrapper consumes every touch, so touches inside the popup do not reach the views
		// behind it.
		FrameLayout internalWrapper = new FrameLayout(getActivity());
		internalWrapper.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		populateViewForOrientation(inflater, internalWrapper);
		return internalWrapper;
	}
	

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// getView is the FrameLayout wrapper from onCreateView, so the layout is rebuilt in the
		// same container. The timer is not restarted because getData only creates it when it is
		// null.
		populateViewForOrientation(LayoutInflater.from(getActivity()),(ViewGroup) getView());
		
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	

	
	@Override
	public boolean quit() {
		m_bDestroy = true;
		// The timer is released before the base quit, so no tick calls quit again while the popup
		// is closing.
		releaseTimer();
		
		return super.quit();
	}
	
	
	public void getData(){
		type=(Integer) INPUT.get("type");
		// An Integer that is absent or null falls back to the time editor.
		if (type==null)type=TYPE_TIME;
		m_struMetaData = mCore.m_pTHZMng.m_struMetaData;
        
        if (type==TYPE_TIME){
        	
			Calendar cal= Calendar.getInstance();
			long l = System.currentTimeMillis();
			// m_lSysTimeDiff is subtracted from the device clock before hour and minute are taken.
			// For example, a difference of 3600000 moves the start one hour earlier.
			l-=mCore.m_lSysTimeDiff;
			cal.setTimeInMillis(l);
			setTime(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
        }else{
        	
        	log.print("m_struMetaData.nAuxOffset:" + (int) m_struMetaData.nAuxOffset);
        	// Indexes above 9 would run past the 10-entry table, so they are replaced by 8 in the
        	// shared metadata before the lookup.
        	if (m_struMetaData.nAuxOffset > 9)
        	{
        		m_struMetaData.nAuxOffset = 8;
        	}
        	// With nTempScale 0 the level is used as it is. Otherwise it is halved with integer
        	// division toward zero: index 3 gives -7, then -3. setTemperature clamps the result.
        	setTemperature(m_struMetaData.nTempScale==0?nAuxHeatOffsetLevel[m_struMetaData.nAuxOffset]:nAuxHeatOffsetLevel[m_struMetaData.nAuxOffset]/2);
        }
		
		// The timer is created only once per live instance; releaseTimer sets it back to null.
		if (m_timer==null){
			m_timer = Executors.newScheduledThreadPool(1);
			// Ticks once per second; the popup closes after TIME_GAP ticks without a touch
			Runnable task = new Runnable() {
				@Override
				public void run() {
					// The counter is shared with dispatchTouchEvent, which resets it on the UI
					// side, so both use this object's monitor.
					synchronized (ThermostatNotification.this) { m_iCloseCount ++; }
					log.print("Timer Count : " + m_iCloseCount);
					// Both types close at the same count. Because the first tick runs at delay 0
					// and sets the count to 1, the count reaches 30 about 29 seconds after start,
					// and the == test fires quit only once.
					if (type==TYPE_TIME){
						if (m_iCloseCount == TIME_GAP)
						{
							quit();
						}
					}else{
						if (m_iCloseCount == TIME_GAP)
						{
							quit();
						}
					}
				}
			};
			m_timer.scheduleAtFixedRate(task, 0, 1000, TimeUnit.MILLISECONDS);
		}
	}
		
	
	
	
	/**
	 * getData must come first: it sets type, which setText reads, and setTime and setTemperature
	 * look up buttons in mRoot.
	 */
	private void init() {
		getData();
		setText();
		registerEvent();
	}
	
	private void setText() {
		TextView tv;
		tv = (TextView) mRoot.findViewById(R.id.tv_title);
		tv.setTypeface(mFontNormal);
		tv.setTextColor(getResources().getColor(R.color.white));
		// Each size is a float parsed from a string resource and then scaled by
		// ClassCommon.getScaleTextSize.
		tv.setTextSize(ClassCommon.getScaleTextSize(getContext(),Float.valueOf(getContext().getString(R.string.notification_title)).floatValue()));	

		tv = (TextView) mRoot.findViewById(R.id.tv_cancel);
		tv.setText("Cancel");
		tv.setTypeface(mFontNormal);
		tv.setTextColor(getResources().getColor(R.color.white));
		tv.setTextSize(ClassCommon.getScaleTextSize(getContext(),Float.valueOf(getContext().getString(R.string.notification_contents)).floatValue()));

		tv = (TextView) mRoot.findViewById(R.id.tv_cancel_value);
		tv.setTypeface(mFontNormal);
		tv.setTextColor(getResources().getColor(R.color.yellow));
		tv.setTextSize(ClassCommon.getScaleTextSize(getContext(),Float.valueOf(getContext().getString(R.string.notification_contents)).floatValue()));

		tv = (TextView) mRoot.findViewById(R.id.tv_ok);
		tv.setTypeface(mFontNormal);
		tv.setTextColor(getResources().getColor(R.color.white));
		tv.setTextSize(ClassCommon.getScaleTextSize(getContext(),Float.valueOf(getContext().getString(R.string.notification_contents)).floatValue()));

		tv = (TextView) mRoot.findViewById(R.id.tv_ok_value);
		tv.setTypeface(mFontArial);
		tv.setTextColor(getResources().getColor(R.color.yellow));
		tv.setTextSize(ClassCommon.getScaleTextSize(getContext(),Float.valueOf(getContext().getString(R.string.notification_contents)).floatValue()));

		tv = (TextView) mRoot.findViewById(R.id.tv_value);
		tv.setTypeface(mFontBold);
		tv.setTextColor(getResources().getColor(R.color.white));
		tv.setTextSize(ClassCommon.getScaleTextSize(getContext(),Float.valueOf(getContext().getString(R.string.thermostat_set_time_num)).floatValue()));

		tv = (TextView) mRoot.findViewById(R.id.tv_am_pm);
		tv.setTypeface(mFontArial);
		tv.setTextColor(getResources().getColor(R.color.white));
		tv.setTextSize(ClassCommon.getScaleTextSize(getContext(),Float.valueOf(getContext().getString(R.string.thermostat_am_pm)).floatValue()));

		
		
		if (type==TYPE_TIME){
			((TextView) mRoot.findViewById(R.id.tv_title)).setText("Set Hold to Time:");
			((TextView) mRoot.findViewById(R.id.tv_cancel_value)).setText("Do not change hold to time");
			((TextView) mRoot.findViewById(R.id.tv_ok)).setText("Set Time");
			((TextView) mRoot.findViewById(R.id.tv_ok_value)).setText("Set hold to time");
		}else{
			((TextView) mRoot.findViewById(R.id.tv_title)).setText("Aux Heat Offset:");
			((TextView) mRoot.findViewById(R.id.tv_cancel_value)).setText("Do not change aux heat offset");
			((TextView) mRoot.findViewById(R.id.tv_ok)).setText("Set Temp");
			((TextView) mRoot.findViewById(R.id.tv_ok_value)).setText("Set new aux heat offset");
		}

		
	}
	



	@Override
	public void onClick(View v) {
	}
	
	/**
	 * All four views go to onTouch rather than onClick, because onTouch handles the pressed images
	 * and the ACTION_UP actions.
	 */
	public void registerEvent() {
		
		
		LinearLayout cancel = (LinearLayout) mRoot.findViewById(R.id.ll_cancel);
		
		LinearLayout ok = (LinearLayout) mRoot.findViewById(R.id.ll_ok);
		
		
		ImageButton btnMinus = (ImageButton) mRoot.findViewById(R.id.ibtn_noti_minus);
		ImageButton btnPlus = (ImageButton) mRoot.findViewById(R.id.ibtn_noti_plus);
		
		cancel.setOnTouchListener(this);
		ok.setOnTouchListener(this);
		
		btnMinus.setOnTouchListener(this);
		btnPlus.setOnTouchListener(this);
		
	}
	
	public 	void showData(){
		TextView tv = (TextView) mRoot.findViewById(R.id.tv_value);
		if (type==TYPE_TIME){
			
			//Time Data
			TextView tvAmPm = (TextView) mRoot.findViewById(R.id.tv_am_pm);
			// Converts to 12-hour display: 0 shows 00 am, 12 shows 12 pm and 13 shows 01 pm.
			String hour = String.format("%02d", this.hour<=12?this.hour:this.hour>12&&this.hour<24?this.hour-12:this.hour);
			String minute = String.format("%02d", this.minute);
			String amPm = this.hour>= 12 && this.hour<24?"pm":"am";
			
			tv.setText(hour + ":" + minute);
			tvAmPm.setText(amPm);
		}else{
			//Temperature Data
			tv.setText(String.valueOf(temperature)+"\u02da");
			
		}
		
	}
	
	public int getType(){
		return type;
	}
	/**
	 * Stores the time and enables or disables the buttons by minutes since midnight: 1439 (23:59)
	 * or more turns plus off, and 0 turns minus off. Then it refreshes the display.
	 */
	public void setTime(int hour,int minute){
		
		ImageButton btnMinus = (ImageButton) mRoot.findViewById(R.id.ibtn_noti_minus);
		ImageButton btnPlus = (ImageButton) mRoot.findViewById(R.id.ibtn_noti_plus);
		
		this.hour = hour;
		this.minute = minute;
		
		int hmValue = this.hour*60 + this.minute;
		if( hmValue >= 1439)
		{
			btnMinus.setEnabled(true);
			btnPlus.setEnabled(false);
		}
		else if( hmValue <= 0 )
		{
			btnMinus.setEnabled(false);
			btnPlus.setEnabled(true);
		}
		else
		{
			btnMinus.setEnabled(true);
			btnPlus.setEnabled(true);
		}		

		showData();
	}
	public int getHour(){
		return hour;
	}
	public int getMinute(){
		return minute;
	}
	
	public void setTemperature(int temp) {
		log.print("setTemperature : temp=" + temp);
		ImageButton btnMinus = (ImageButton) mRoot.findViewById(R.id.ibtn_noti_minus);
		ImageButton btnPlus = (ImageButton) mRoot.findViewById(R.id.ibtn_noti_plus);
		
		this.temperature = temp;
		// The stored value is clamped to the range TEMPERATURE_MIN through TEMPERATURE_MAX (-10 to
		// -1). The button states below test the clamped value.
		if (this.temperature < TEMPERATURE_MIN)this.temperature=TEMPERATURE_MIN;
		if (this.temperature > TEMPERATURE_MAX)this.temperature=TEMPERATURE_MAX;
		log.print("setTemperature : result=" + this.temperature);
		// -1 and -10 are TEMPERATURE_MAX and TEMPERATURE_MIN, so the button at the matching end is
		// disabled.
		if( this.temperature == -1)
		{
			btnMinus.setEnabled(true);
			btnPlus.setEnabled(false);
		}
		else if( this.temperature == -10 )
		{
			btnMinus.setEnabled(false);
			btnPlus.setEnabled(true);
		}
		else
		{
			btnMinus.setEnabled(true);
			btnPlus.setEnabled(true);
		}
		showData();
	}
	public int getTemperature() {
		return temperature;
	}
	
	/**
	 * Returns true for every view so the touch stream, including ACTION_UP, keeps coming here.
	 * Value changes happen only on ACTION_UP.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (v.getId()) {

			
		case R.id.ibtn_noti_minus:
			if( event.getAction() == MotionEvent.ACTION_DOWN ){
				v.setBackgroundResource(R.drawable.adjust_minus_pressed);
			}
			else if( event.getAction() == MotionEvent.ACTION_CANCEL ){
				v.setBackgroundResource(R.drawable.adjust_minus_normal);
			}
			else if( event.getAction() == MotionEvent.ACTION_UP ){
				v.setBackgroundResource(R.drawable.adjust_minus_normal);
				if (type==TYPE_TIME){
					
					// From the 23:59 cap, minus goes to 23:30 rather than 23:29, which keeps steps
					// on the half hour.
					if( (hour*60+minute) == 1439 )
					{
						minute = 30;
					}
					else if( (hour*60+minute) > 0 )
					{
						
						// Borrows an hour when the minute goes negative: 10:15 becomes 9:45, while
						// 0:15 stops at 0:00.
						minute -= 30;
						if( minute < 0 )
						{
							if( hour > 0 )
							{
								hour--;
								minute += 60;
							}
							else
								minute = 0;
						}
					}
					setTime(hour, minute);
				}else
				{
					setTemperature(temperature-1);
				}
			}		
			break;
			
		case R.id.ibtn_noti_plus:
			if( event.getAction() == MotionEvent.ACTION_DOWN ){
				v.setBackgroundResource(R.drawable.adjust_plus_pressed);
			}
			else if( event.getAction() == MotionEvent.ACTION_CANCEL ){
				v.setBackgroundResource(R.drawable.adjust_plus_normal);
			}
			else if( event.getAction() == MotionEvent.ACTION_UP ){
				v.setBackgroundResource(R.drawable.adjust_plus_normal);
				if (type==TYPE_TIME){
					if( (hour*60+minute) < 1440)
					{
						// Carries into the hour: 9:45 becomes 10:15. At hour 23 the minute is
						// capped, so 23:45 becomes 23:59.
						minute += 30;
						
						if( minute/60 > 0 )
						{
							if( hour < 23 )
							{
								hour++;
								minute -= 60;
							}
							else
							{
								minute = 59;
							}
						}
						setTime(hour, minute);
					}
				}else{
					setTemperature(temperature+1);
				}
			}
			break;

		// OK and Cancel show a pressed image on down and clear it on up, cancel or move. Then
		// osTouch plays the beep and performs the action.
		case R.id.ll_cancel:
			if( event.getAction() == MotionEvent.ACTION_DOWN ){
				v.setBackgroundResource(R.drawable.sys_ui_notification_button_press);
			}
			else if( event.getAction() == MotionEvent.ACTION_UP ){
				v.setBackgroundColor(Color.argb(0, 0, 0, 0));	
			}
			else if( event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_MOVE ){
				v.setBackgroundColor(Color.argb(0, 0, 0, 0));
			}
			osTouch(v, event);
			break;
			
		case R.id.ll_ok:
			if( event.getAction() == MotionEvent.ACTION_DOWN ){
				v.setBackgroundResource(R.drawable.sys_ui_notification_button_press);
			}
			else if( event.getAction() == MotionEvent.ACTION_UP ){
				v.setBackgroundColor(Color.argb(0, 0, 0, 0));	
			}
			else if( event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_MOVE ){
				v.setBackgroundColor(Color.argb(0, 0, 0, 0));
			}
			osTouch(v, event);
			break;
		
		default:
			break;
		}
		
		return true;
	}

	TimerTask m_task;
	ScheduledExecutorService  m_timer = null;
	/**
	 * Idle tick count; the timer task increments it and dispatchTouchEvent resets it, both under
	 * this object's lock.
	 */
	int m_iCloseCount = 0;
	boolean m_bDestroy = false;
	private void releaseTimer(){
		try {
			log.print("[releaseTimer]");
			if (m_timer!=null)
			{
				// shutdown stops later periodic runs. Setting the field to null lets a later
				// getData start a new timer.
				m_timer.shutdown();
				m_timer=null;
			}
			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void updateView() {
		
	}
	public ArrayList<?> setArrayData() {
		return null;
	}
	public Object setData() {
		return null;
	}
	
	@Override
	public void dispatchTouchEvent(MotionEvent ev) {
		// Any touch resets the idle count, so the popup closes only after TIME_GAP seconds without
		// input.
		synchronized (ThermostatNotification.this) { m_iCloseCount = 0; }
	}
	private void SetHoldTime(){
		log.print("SetHoldTime");
		// nProgramMode is set to 3 together with the hold time before the info is sent.
		m_struMetaData.nProgramMode = 3;
		m_struMetaData.nHoldForTimeMinute = (byte) getMinute();
		// The device takes a 12-hour value, as GetThzInfo gives it. 13:30 becomes 1:30 with AmPm 1
		// and 12 (noon) stays 12 with AmPm 1. Hours 0 through 11 are sent as they are, with AmPm 0.
		if (getHour()>12){
			m_struMetaData.nHoldForTimeHour = (byte) (getHour() - 12);
			m_struMetaData.nHoldForTimeAmPm = 1;
		}else{
			m_struMetaData.nHoldForTimeHour = (byte) getHour();
			m_struMetaData.nHoldForTimeAmPm = (byte) (12 == getHour() ? 1 : 0);
		}
		mCore.m_pTHZMng.SetThzInfo(82);
	}
	/**
	 * Converts the shown offset back to an index (-3 gives 7) and sends it only if it differs from
	 * the stored index.
	 */
	private void SetTemperature(){
		log.print("SetTemperature");
		int temp = getTemperature()+10;
		// With a nonzero scale, the shown value is the halved level, so adding 10 does not recover
		// the index. If the stored index still halves to the shown value, it is kept. For example,
		// stored 3 halves to -3, so 3 stays and nothing is sent.
		if (m_struMetaData.nTempScale!=0 && m_struMetaData.nAuxOffset<=9 && nAuxHeatOffsetLevel[m_struMetaData.nAuxOffset]/2==getTemperature())
			temp = m_struMetaData.nAuxOffset;
		if (m_struMetaData.nAuxOffset!=temp){
			m_struMetaData.nAuxOffset = (byte) temp;
			mCore.m_pTHZMng.SetThzInfo(78);
		}
	}
	/**
	 * Plays a haptic beep on any press, then acts on release: Cancel only closes, and OK first
	 * applies the value for the current type.
	 */
	public void osTouch(View v, MotionEvent event) {
		if( event.getAction() == MotionEvent.ACTION_DOWN ){
			mCore.PlayHapticBeep();
		}
		switch (v.getId()) {
		
			
		case R.id.ll_cancel:
			if( event.getAction() == MotionEvent.ACTION_UP )
				quit();
			break;
		case R.id.ll_ok:
			if( event.getAction() == MotionEvent.ACTION_UP ){
				if (type==TYPE_TIME)SetHoldTime();else SetTemperature();
				quit();
			}
			break;
			
		}
	}
}
