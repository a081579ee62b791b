/*
 * Shows a vacation-mode screen that lets the user flip the email-notification flag held by
 * VacationMain and save it back. onCreateView wraps the inflated layout in a FrameLayout, and init
 * wires the views, sets fixed English labels and calls getData, which reads the flag from pMain;
 * showData then renders it. Tapping the status row toggles a local copy and redraws. Save writes
 * that copy to pMain and calls pMain.SaveData before quitting. A one-second scheduled task counts
 * idle ticks, dispatchTouchEvent resets the count, and the screen quits after 60 ticks; the
 * executor lives from onResume until onPause or onDestroyView.
 */
package com.bratevo.tcandroid.module.vacation;

import android.content.res.Configuration;
import android.os.Bundle;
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
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.viewtype.DefaultFragment;

import java.util.ArrayList;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class VacationEditEmail extends DefaultFragment implements View.OnTouchListener
{
	/**
	 * pMain supplies the current flag and receives the saved one, so it must be non-null before
	 * init runs: setData and saveData both dereference it.
	 */
	public  VacationEditEmail(VacationMain ovMainActivity)
	{
	    pMain = ovMainActivity;
	}

    public View mRoot;
	public TextView overlayTitle = null;
	public TextView overlaySubTitle = null;
	public TextView tvChgEmailStatus = null;
	public TextView tvChgEmailComment = null;
	public TextView tvCancelEmailTitle = null;
	public TextView tvCancelEmailComment = null;
	/**
	 * Prefix for the status line; showData appends "ON" or "OFF" to it.
	 */
	public String emailNotiCurStatus = null;
	/**
	 * Local working copy of the flag. The status row toggles it, and it reaches pMain only when
	 * saved; cancel and back discard it.
	 */
	private boolean isEmailNotiOn = false;
	/**
	 * When true, the next getData keeps isEmailNotiOn instead of reloading it from pMain, then
	 * clears the flag. onTouch also ignores every touch while it is set.
	 */
	public boolean isConfigurationChanged = false;

	ScheduledExecutorService m_timer = null;
	/**
	 * Idle seconds counted by the timer task. Both the timer thread and the UI thread write it, so
	 * each write is synchronized on this fragment.
	 */
	int m_iCloseCount = 0;
	/**
	 * The timer task skips counting only when this is 0; at its initial -1, every tick counts.
	 */
	int m_bTouchEvent = -1;
	TimerTask m_task = null;
	private VacationMain pMain;
	/**
	 * Inflating with a parent attaches the layout to overlayMenu and returns overlayMenu, so mRoot
	 * becomes the container. init must follow, because every view reference is looked up again in
	 * the new layout.
	 */
	private void populateViewForOrientation(LayoutInflater infLayout, ViewGroup overlayMenu) {
		overlayMenu.removeAllViewsInLayout();
		mRoot = infLayout.inflate(R.layout.vacation_module_email, overlayMenu);
		init();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		FrameLayout overlayMenu = new FrameLayout(getActivity());
		// Consumes any touch that the children leave unhandled, so it does not reach views
		// underneath this overlay.
		overlayMenu.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
		populateViewForOrientation(inflater, overlayMenu);

		return overlayMenu;
	}
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Re-inflates into the view returned by onCreateView, so the layout resource matching the
		// new orientation replaces the old one.
		populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup) getView());
	}

	@Override
	public void dispatchTouchEvent(MotionEvent ev)
	{
		// Any touch restarts the idle countdown.
		synchronized (VacationEditEmail.this) { m_iCloseCount = 0; }
	}
	public void onResume()
	{
		super.onResume();
		// The null check keeps repeated resumes from starting a second executor. releaseTimer
		// nulls the field, so the next resume starts a fresh one with m_iCloseCount reset.
		if(m_timer == null)
		{
			m_timer = Executors.newScheduledThreadPool(1);
			m_iCloseCount = 0;
			Runnable timerTask = new Runnable() {
				@Override
				public void run()
				{
					if(m_bTouchEvent == 0)  return ;

					synchronized (VacationEditEmail.this) { m_iCloseCount++; }

					log.print("[K13] VacationEditEmailActivity Timer Count : "+ m_iCloseCount );

					// The task ticks once per second, so 60 means about one minute without a
					// touch. quit is called from the timer thread.
					if(m_iCloseCount >= 60)
					{
						quit();
					}
				}
			};
			// The initial delay is 0, so the first tick runs at once and the count becomes 1
			// immediately.
			m_timer.scheduleAtFixedRate(timerTask, 0, 1000, TimeUnit.MILLISECONDS);
		}
	}

	public void onPause() {
		super.onPause();
		releaseTimer();
	}

	public void onDestroyView() {
		super.onDestroyView();
		releaseTimer();
	}

	public void init()
	{
		overlayTitle = (TextView) mRoot.findViewById(R.id.overlay_title);
		overlayTitle.setTypeface(mFontNormal);

		overlaySubTitle = (TextView) mRoot.findViewById(R.id.overlay_sub_title);
		overlaySubTitle.setTypeface(mFontNormal);
		overlaySubTitle.setTextColor(getResources().getColor(R.color.j_white));

		tvChgEmailStatus = (TextView) mRoot.findViewById(R.id.tv_email_chg_status_title);
		tvChgEmailStatus.setTypeface(mFontNormal);
		tvChgEmailComment = (TextView) mRoot.findViewById(R.id.tv_email_chg_status_value);
		tvChgEmailComment.setTypeface(mFontNormal);
		tvChgEmailComment.setTextColor(getResources().getColor(R.color.yellow));

		tvCancelEmailTitle = (TextView) mRoot.findViewById(R.id.tv_email_noti_cancel_title);
		tvCancelEmailTitle.setTypeface(mFontNormal);
		tvCancelEmailComment = (TextView) mRoot.findViewById(R.id.tv_email_noti_cancel_value);
		tvCancelEmailComment.setTypeface(mFontNormal);
		tvCancelEmailComment.setTextColor(getResources().getColor(R.color.yellow));
		
		ImageView imageView = (ImageView) mRoot.findViewById(R.id.overlay_icon);
		imageView.setBackgroundResource(R.drawable.icon_vacation);

		// getData must come last, because showData reads emailNotiCurStatus, which is set just
		// above.
		registerEvent();

		// Each size is stored as a string resource, parsed to float and scaled by
		// ClassCommon.getScaleTextSize. A non-numeric resource throws NumberFormatException.
		overlayTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_sub_title_1))));
		overlaySubTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_title_1))));
		tvChgEmailStatus.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_top_line_1))));
		tvChgEmailComment.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_second_line_1))));
		tvCancelEmailTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_top_line_1))));
		tvCancelEmailComment.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_second_line_1))));

		overlayTitle.setText("Vacation Mode");
		overlaySubTitle.setText("Edit Email Notification");
		emailNotiCurStatus = "Email Notification is currently ";
		tvChgEmailStatus.setText("Turn");
		tvChgEmailComment.setText("Do not send any Email Notifications.");
		tvCancelEmailTitle.setText("Cancel");
		tvCancelEmailComment.setText("Do not change the current setting");

		getData();
	}
	@Override
	public void updateView() {

	}
	public void registerEvent()
	{
		ImageButton ibtnGoback = (ImageButton) mRoot.findViewById(R.id.ibtn_go_back);
		ibtnGoback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				mCore.PlayHapticBeep();
				quit();
			}
		});

		ImageButton ibtnSave = (ImageButton) mRoot.findViewById(R.id.ibtn_save);
		ibtnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				mCore.PlayHapticBeep();
				saveData();
			}
		});

		// The two rows go through this fragment's onTouch for pressed backgrounds; the back and
		// save buttons above use click listeners.
		LinearLayout llEmailChgStatus = (LinearLayout) mRoot.findViewById(R.id.ll_email_chg_status_bg);
		llEmailChgStatus.setOnTouchListener(this);

		LinearLayout llEmailNotiCancelBg = (LinearLayout) mRoot.findViewById(R.id.ll_email_noti_cancel_bg);
		llEmailNotiCancelBg.setOnTouchListener(this);
	}

	/**
	 * Reads rather than writes: returns pMain's current flag as an Object, which getData casts
	 * back to boolean.
	 */
	public Object setData()
	{
		log.print("[K13] [OVacationActivity] Current Noti :" + pMain.m_bCurMailNotiState);

		return pMain.m_bCurMailNotiState;
	}

	public void getData()
	{
		// Example: after re-inflation with the flag set, an unsaved toggle survives because pMain
		// is not read again. Clearing the flag makes the following load read pMain.
		if(!isConfigurationChanged) {
			isEmailNotiOn = (boolean)setData();
		} else {
			isConfigurationChanged = false;
		}

		showData();
	}

	public void showData()
	{
		TextView tv_email_chg_status_left = (TextView) mRoot.findViewById(R.id.tv_email_chg_status_left);
		tv_email_chg_status_left.setText("");
		tv_email_chg_status_left.setTypeface(mFontNormal);
		TextView tv_email_chg_status_right = (TextView) mRoot.findViewById(R.id.tv_email_chg_status_right);
		tv_email_chg_status_right.setText("");
		tv_email_chg_status_right.setTypeface(mFontNormal);

		TextView tv_email_status = (TextView)mRoot.findViewById(R.id.tv_email_status);
		tv_email_status.setText(emailNotiCurStatus);
		tv_email_status.setTypeface(mFontNormal);

		TextView tv_email_chg_status_status = (TextView)mRoot.findViewById(R.id.tv_email_chg_status_status);
		tv_email_chg_status_status.setTypeface(mFontNormal);
		// The row shows the action a tap would take, so it is the opposite of the current state.
		// When notifications are off, the status reads "...OFF" and the row offers "ON" in green.
		// When they are on, the status reads "...ON" and the row offers "OFF" in red.
		if(isEmailNotiOn == false)
		{
			tv_email_status.setText(emailNotiCurStatus+"OFF");
			tv_email_chg_status_status.setText("ON");
			tv_email_chg_status_status.setTextColor(getResources().getColor(R.color.green));
		}
		else if(isEmailNotiOn == true)
		{
			tv_email_status.setText(emailNotiCurStatus+"ON");
			tv_email_chg_status_status.setText("OFF");
			tv_email_chg_status_status.setTextColor(getResources().getColor(R.color.red));
		}
	}

	/**
	 * Plays the haptic beep on press only, whatever the view.
	 */
	public boolean osTouch(View v, MotionEvent rawEvent)
	{
		if(rawEvent.getAction() == MotionEvent.ACTION_DOWN)
		{
			mCore.PlayHapticBeep();
		}
		return true;
	}


    @Override
    public boolean onTouch(View v, MotionEvent event) {

    	// Ignore touches while a configuration change is pending.
    	if(isConfigurationChanged) {
    		return true;
    	}

		int view = v.getId();
		switch (view) {
    		case R.id.ibtn_go_back:
    			ImageButton ibtnGoback = (ImageButton) v;
    			if(event.getAction() == MotionEvent.ACTION_DOWN)
    			{
    				ibtnGoback.setImageResource(R.drawable.button_go_back_press);
    			}
    			else if(event.getAction() == MotionEvent.ACTION_UP)
    			{
    				ibtnGoback.setImageResource(R.drawable.button_go_back_normal);
    				quit();
    			}
    			break;
    		case R.id.ibtn_save:
    			ImageButton ibtnSave = (ImageButton) v;
    			if(event.getAction() == MotionEvent.ACTION_DOWN)
    			{
    				ibtnSave.setImageResource(R.drawable.button_save_press);
    			}
    			else if(event.getAction() == MotionEvent.ACTION_UP)
    			{
    				ibtnSave.setImageResource(R.drawable.button_save_normal);
    				saveData();
    			}
    			break;
    		// Press shows the pressed background. Release restores it, flips the local flag and
    		// redraws; nothing is saved until save is used.
    		case R.id.ll_email_chg_status_bg:
    			if(event.getAction() == MotionEvent.ACTION_DOWN)
    			{
    				v.setBackgroundResource(R.drawable.list_button_press);
    			}
    			else if(event.getAction() == MotionEvent.ACTION_UP)
    			{
    				v.setBackgroundResource(R.drawable.list_button);

    				if(isEmailNotiOn == true) { //ON
    					isEmailNotiOn = false;
    				} else { //OFF
    					isEmailNotiOn = true;
    				}

    				showData();
    			}
    			break;
    		// Cancel leaves pMain unchanged and closes the screen.
    		case R.id.ll_email_noti_cancel_bg:
    			if(event.getAction() == MotionEvent.ACTION_DOWN)
    			{
    				v.setBackgroundResource(R.drawable.list_button_press);
    			}
    			else if(event.getAction() == MotionEvent.ACTION_UP)
    			{
    				v.setBackgroundResource(R.drawable.list_button);
    				cancelData();
    			}
    			break;
		}
		// Runs after the switch for every view and action, so each press on a row beeps once.
		osTouch(v, event);
        return true;
    }

    private void saveData()
    {
    	saveData(isEmailNotiOn);
    }

    /**
     * Only m_bSaveMailNotiState is set here; m_bCurMailNotiState is left to pMain. pMain.SaveData
     * then persists it, and the screen closes.
     */
    public void saveData(boolean bEnable)
    {
		pMain.m_bSaveMailNotiState = bEnable;
		log.print("[K13] [OVacationActivity] Set Noti :"+ bEnable);
		pMain.SaveData();

    	quit();
    }

    private void cancelData() {
    	quit();
    }

	/**
	 * shutdown stops further ticks. Nulling the field lets the next onResume create a new
	 * executor, and a second call from onDestroyView after onPause does nothing.
	 */
	private void releaseTimer()
	{
		try
		{
			if(m_timer != null)
			{
				m_timer.shutdown();
				m_timer = null;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

    /**
     * This screen has no list, so there is no array data.
     */
    public ArrayList<?> setArrayData() {
    	return null;
    }

}
