/*
 * Shows an overlay menu with three rows for disabling remote, email or vacation notifications, and
 * closes itself after a minute without touches. Releasing a row sets pMain.m_notiPage to 1, 2 or 3
 * and hands a new EventNotificationEdit to pMain.updatePopupAddFragment. onCreateView and
 * onConfigurationChanged both go through populateViewForOrientation, which inflates the layout
 * into a touch-absorbing FrameLayout and calls init to bind views, scale text and size the rows.
 * onResume starts a one-second repeating tick that counts idle seconds in m_iCloseCount.
 * dispatchTouchEvent resets that count, and onPause and onDestroyView stop the tick through
 * releaseTimer.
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
import com.bratevo.tcandroid.module.event.data.ClassEventPropertiesInfo;
import com.bratevo.tcandroid.viewtype.DefaultFragment;

import java.util.ArrayList;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Fragment for the notification options menu; it is its own touch listener for the three option
 * rows.
 */
public class EventNotificationEditOpt extends DefaultFragment implements View.OnTouchListener {

	public TextView overlayTitle = null;
	public TextView overlaySubTitle = null;
	public TextView overlaySubComment = null;

	public TextView menuDisableRemoteTitle = null;
	public TextView menuDisableRemoteValue = null;
	public TextView menuDisableEmailTitle = null;
	public TextView menuDisableEmailValue = null;
	public TextView menuDisableVacationTitle = null;
	public TextView menuDisableVacationValue = null;
	
	/**
	 * Row releases in onTouch write to this, so it must be given through the one-argument
	 * constructor before a row is tapped; the no-argument constructor leaves it null.
	 */
	private EventMainModule pMain;
	/**
	 * While true, onTouch consumes every event without changing backgrounds or opening a page.
	 */
	public boolean isConfigurationChanged = false;

	TimerTask m_task;
	/**
	 * Null means no tick is running; onResume creates the executor only when null, and
	 * releaseTimer shuts it down and sets it back to null so the next resume starts a fresh one.
	 */
	ScheduledExecutorService m_timer = null;
	/**
	 * Seconds since the last touch, read and written under synchronized(this) because the tick
	 * runs on the executor's thread while touches arrive on the UI thread.
	 */
	int m_iCloseCount = 0;
	/**
	 * When 0, each tick returns without counting, so the screen never auto-closes; it starts at
	 * -1, which lets counting go ahead.
	 */
	int m_bTouchEvent = -1;
	public View mRoot;

	public EventNotificationEditOpt(){
		
	}
	public EventNotificationEditOpt(EventMainModule pMain){
		this.pMain = pMain;
	}
	
	/**
	 * Clears the container, then inflates into it; because a root is passed, inflate attaches the
	 * layout and returns that root, so mRoot is the container itself and findViewById searches its
	 * new children.
	 */
	private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
		viewGroup.removeAllViewsInLayout();
		
		mRoot = (View) inflater.inflate(R.layout.event_module_notification_opt, viewGroup);

		// Runs after mRoot is assigned, since init looks up every view through mRoot.
		init();
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        FrameLayout layout = new FrameLayout(getActivity());
        // Returning true consumes touches that no child handled, so they do not pass through the
        // overlay to views beneath it.
        layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				//set not to Touch
				return true;
			}});
        populateViewForOrientation(inflater, layout);
        return layout;
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		 super.onConfigurationChanged(newConfig);

         // getView() returns the FrameLayout from onCreateView, so the cast holds; re-inflating
         // lets orientation-specific layout resources and the portrait or landscape row heights in
         // init take effect.
         populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup) getView());
	}

	@Override
    public void dispatchTouchEvent(MotionEvent ev) {
		synchronized(this)
		{
			m_iCloseCount = 0;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Guards against a second executor when onResume runs again without an intervening
		// release.
		if(m_timer == null)
		{
			m_timer=Executors.newScheduledThreadPool(1);
			m_iCloseCount = 0;
			
			// Closes the screen after 60 seconds
			Runnable runnable=new Runnable(){
				@Override
				public void run(){
					if(m_bTouchEvent == 0)
					{
						return;
					}
					else
					{
						int iCount;
						synchronized(EventNotificationEditOpt.this)
						{
							iCount = ++m_iCloseCount;
						}
						log.print("[K01-16] OEventNotificationEditOptActivity Timer Count : " +iCount);
						// 6 * 10 = 60 ticks at 1000 ms each is one minute; with an initial delay
						// of 0 the first tick runs at once and counts 1. quit() is called from the
						// executor's thread here.
						if(iCount >= 6 * 10)
						{
							quit();
						}
					}
				}
			};
					
			// Fixed rate: first tick immediately, then one every 1000 ms until the executor is
			// shut down.
			m_timer.scheduleAtFixedRate(runnable, 0, 1000, TimeUnit.MILLISECONDS);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Both onPause and onDestroyView release; releaseTimer does nothing when m_timer is
		// already null, so the second call has no effect.
		releaseTimer();
	}
	
	@Override
    public void onDestroyView() {
		super.onDestroyView();

		releaseTimer();
	}
	
	
	@Override
	public void updateView() {
		
	}

	/**
	 * Binds every view from mRoot, sets fonts and colours, wires listeners, scales text sizes,
	 * sizes the option rows and fills in the texts; it runs again after each configuration change.
	 */
	public void init(){
		
		overlayTitle = (TextView) mRoot.findViewById(R.id.overlay_title);
		overlayTitle.setTypeface(mFontNormal);

		overlaySubTitle = (TextView) mRoot.findViewById(R.id.overlay_sub_title);
		overlaySubTitle.setTypeface(mFontNormal);
		
		overlaySubComment = (TextView) mRoot.findViewById(R.id.tv_event_comment);
		overlaySubComment.setTypeface(mFontBold);
		
		overlaySubTitle.setTextColor(getResources().getColor(R.color.j_white));
		
		menuDisableRemoteTitle= (TextView) mRoot.findViewById(R.id.tv_event_disable_remote_title);
		menuDisableRemoteTitle.setTypeface(mFontBold);
		menuDisableRemoteTitle.setTextColor(getResources().getColor(R.color.yellow));

		menuDisableRemoteValue= (TextView) mRoot.findViewById(R.id.tv_event_disable_remote_value);
		menuDisableRemoteValue.setTypeface(mFontNormal);

		menuDisableEmailTitle= (TextView) mRoot.findViewById(R.id.tv_event_disable_email_title);
		menuDisableEmailTitle.setTypeface(mFontBold);
		menuDisableEmailTitle.setTextColor(getResources().getColor(R.color.yellow));
		menuDisableEmailValue= (TextView) mRoot.findViewById(R.id.tv_event_disable_email_value);
		menuDisableEmailValue.setTypeface(mFontNormal);

		menuDisableVacationTitle= (TextView) mRoot.findViewById(R.id.tv_event_disable_vacation_title);
		menuDisableVacationTitle.setTypeface(mFontBold);
		menuDisableVacationTitle.setTextColor(getResources().getColor(R.color.yellow));

		menuDisableVacationValue= (TextView) mRoot.findViewById(R.id.tv_event_disable_vacation_value);
		menuDisableVacationValue.setTypeface(mFontNormal);
		
		ImageView ivPrevEventTemp = (ImageView) mRoot.findViewById(R.id.overlay_icon);
		ivPrevEventTemp.setImageResource(R.drawable.icon_event_timer);
		
		registerEvent();
		
		// Each size is read from a string resource, parsed with Float.valueOf and scaled by
		// ClassCommon.getScaleTextSize; a resource that is not a number would throw
		// NumberFormatException.
		overlayTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_sub_title_1)).floatValue()));
		overlaySubTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_title_1)).floatValue()));
		overlaySubComment.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_1)).floatValue()));
		menuDisableRemoteTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_top_line_1_new)).floatValue()));
		menuDisableRemoteValue.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_second_line_1_new)).floatValue()));

		menuDisableEmailTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_top_line_1_new)).floatValue()));
		menuDisableEmailValue.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_second_line_1_new)).floatValue()));

		menuDisableVacationTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_top_line_1_new)).floatValue()));
		menuDisableVacationValue.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_second_line_1_new)).floatValue()));
		
		LinearLayout mainContainer = ((LinearLayout) mRoot.findViewById(R.id.main_container));
		CustomEventWithScrollView scroller = (CustomEventWithScrollView) mRoot.findViewById(R.id.scroller);
		
		int iMenuH = 0;
		
		// Menu height scaled from the reference height, taller in portrait
		double dRatio = (double) 420 / (double) TCApp.REFERENCE_HEIGHT;
		// For example, if getMainBarHeight() equals REFERENCE_HEIGHT, iMenuH is 420 in landscape
		// and 630 in portrait.
		iMenuH = (int) (TCApp.getMainBarHeight() * dRatio);
		
		if(! TCApp.isOrientationLandscape())
		{
			// The portrait value replaces the landscape one computed just above.
			dRatio = (double) 630 / (double) TCApp.REFERENCE_HEIGHT;
			iMenuH = (int) (TCApp.getMainBarHeight() * dRatio);
		}

		int m_iListH = iMenuH;
		int itemcount = getResources().getInteger(R.integer.layout_popup_list_count);
		for(int itemp=0;itemp < mainContainer.getChildCount();itemp++)
		{
			View listItem = mainContainer.getChildAt(itemp);
			// Integer division spreads the menu height across the configured item count; e.g. 630
			// / 5 = 126, and with 10 dp padding at density 2 (20 px) each row ends up 106 px tall.
			int itemheight = m_iListH/itemcount;
			float arrowPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) getResources().getInteger(R.integer.layout_popup_list_scroll_arrow_padding), getResources().getDisplayMetrics());
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) listItem.getLayoutParams();
			// The height is written into the child's existing LayoutParams object, and every child
			// gets the same height.
			param.height = (int) (itemheight-arrowPadding);
		}
		
		
		// Texts set here replace whatever the layout declares.
		overlayTitle.setText("Events"); 
		overlaySubTitle.setText("Edit Event Notifications "); 
		overlaySubComment.setText("Which notifications do you want to disable?");
		menuDisableRemoteTitle.setText("Disable Notifications");
		menuDisableRemoteValue.setText("Disable notifications on the remote control");
		menuDisableEmailTitle.setText("Disable Notifications");
		menuDisableEmailValue.setText("Disable notifications by email");
		
		menuDisableVacationTitle.setText("Disable Notifications");
		menuDisableVacationValue.setText("Disable vacation notifications");
	}

	public void registerEvent(){
		
		// The back button uses a click listener that beeps and quits, while the three rows use
		// this fragment's onTouch.
		ImageButton btnGoBack = (ImageButton)mRoot.findViewById(R.id.ibtn_go_back);
		btnGoBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {							
				mCore.PlayHapticBeep();		
				quit();
			}
		});
		
		LinearLayout ll_event_disable_remote = (LinearLayout) mRoot.findViewById(R.id.ll_event_disable_remote_bg);
		ll_event_disable_remote.setOnTouchListener(this);
		
		LinearLayout ll_event_disable_email = (LinearLayout) mRoot.findViewById(R.id.ll_event_disable_email_bg);
		ll_event_disable_email.setOnTouchListener(this);
		
		LinearLayout ll_event_disable_vacation = (LinearLayout) mRoot.findViewById(R.id.ll_event_disable_vacation_bg);
		ll_event_disable_vacation.setOnTouchListener(this);
		
	}
	
	/**
	 * DOWN shows the pressed background; CANCEL or MOVE restores it, so the pressed look clears as
	 * soon as the finger moves; UP restores it and acts. Returning true consumes DOWN, which
	 * Android needs in order to keep delivering MOVE and UP to the same view.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)	{
		
		if(isConfigurationChanged)
			return true;
		switch(v.getId())
		{
			case R.id.ibtn_go_back:
				log.print("ibtn_go_back");
				ImageButton imgFirst = (ImageButton)v;
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					imgFirst.setImageResource(R.drawable.button_go_back_press);
				}else if(event.getAction()==MotionEvent.ACTION_CANCEL||event.getAction()==MotionEvent.ACTION_MOVE){
					imgFirst.setImageResource(R.drawable.button_go_back_normal);
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					imgFirst.setImageResource(R.drawable.button_go_back_normal);
					quit();
				}
				break;
				
			case R.id.ll_event_disable_remote_bg:
				log.print("ll_event_disable_remote_bg");
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					v.setBackgroundResource(R.drawable.list_button_press);
				}else if(event.getAction()==MotionEvent.ACTION_CANCEL||event.getAction()==MotionEvent.ACTION_MOVE){
					v.setBackgroundResource(R.drawable.list_button);
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					v.setBackgroundResource(R.drawable.list_button);
					// The chosen page (remote 1, email 2, vacation 3) is stored on pMain before
					// the EventNotificationEdit is created and added.
					pMain.m_notiPage = 1;
					pMain.updatePopupAddFragment(new EventNotificationEdit(pMain));
				}
				break;
			case R.id.ll_event_disable_email_bg:
				log.print("ll_event_disable_email_bg");
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					v.setBackgroundResource(R.drawable.list_button_press);
				}else if(event.getAction()==MotionEvent.ACTION_CANCEL||event.getAction()==MotionEvent.ACTION_MOVE){
					v.setBackgroundResource(R.drawable.list_button);
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					v.setBackgroundResource(R.drawable.list_button);
					pMain.m_notiPage = 2;
					pMain.updatePopupAddFragment(new EventNotificationEdit(pMain));
				}
				break;
			
			case R.id.ll_event_disable_vacation_bg:
				log.print("ll_event_disable_vacation_bg");
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					v.setBackgroundResource(R.drawable.list_button_press);
				}else if(event.getAction()==MotionEvent.ACTION_CANCEL||event.getAction()==MotionEvent.ACTION_MOVE){
					v.setBackgroundResource(R.drawable.list_button);
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					v.setBackgroundResource(R.drawable.list_button);
					pMain.m_notiPage = 3;
					pMain.updatePopupAddFragment(new EventNotificationEdit(pMain));
				}
				break;	
				
		}
		// Runs after the switch for every event that gets past the configuration check, adding the
		// haptic beep on DOWN.
		osTouch(v,event);
		return true;
	}
	
	public Object setData(){
		return null;
	}
	
	// Default 데이터 setting
	
	public ArrayList<?> setArrayData() {
		
		// Builds eight entries whose ids equal their positions 0 to 7, each with a recurrence
		// title and a one-line description; the list is created anew on each call.
		ArrayList<ClassEventPropertiesInfo> pArray = new ArrayList<ClassEventPropertiesInfo>();
		ClassEventPropertiesInfo pEventPropertiesInfo;

		for(int nPos = 0; nPos < 8; nPos++) {
			
			pEventPropertiesInfo = new ClassEventPropertiesInfo();
			pEventPropertiesInfo.setPropertiesId(nPos);
			
			switch(nPos){
			case 0: 
				 pEventPropertiesInfo.setPropertiesTitle("Everyday");
				 pEventPropertiesInfo.setPropertiesValue("Event occurs every day");
				 break;
			case 1: pEventPropertiesInfo.setPropertiesTitle("Odd Days");
				 pEventPropertiesInfo.setPropertiesValue("Event on odd days only");
				 break;
			case 2: pEventPropertiesInfo.setPropertiesTitle("Even Days");
				 pEventPropertiesInfo.setPropertiesValue("Event on even days only");
				 break;
			case 3: pEventPropertiesInfo.setPropertiesTitle("Days of the Week");
				 pEventPropertiesInfo.setPropertiesValue("select the day(s) of the week");
				 break;
			case 4: pEventPropertiesInfo.setPropertiesTitle("Every XX Days");
				pEventPropertiesInfo.setPropertiesValue("select the specific number of days");
				 break;
			case 5: pEventPropertiesInfo.setPropertiesTitle("Monthly");
				 pEventPropertiesInfo.setPropertiesValue("Event only once a month");
				 break;
			case 6: pEventPropertiesInfo.setPropertiesTitle("Yearly");
				 pEventPropertiesInfo.setPropertiesValue("Event only once a year");
				 break;
			case 7: pEventPropertiesInfo.setPropertiesTitle("Never Repeat");
				 pEventPropertiesInfo.setPropertiesValue("Event occurs only once");
				 break;
			
			}
			
			pArray.add(pEventPropertiesInfo);
			
		}	
		
		return pArray;
	}
	
	// OS 터치 이벤트 공통처리
		public boolean osTouch(View v, MotionEvent event) {
						
			// Beeps only on ACTION_DOWN and only for the back button and the three rows; every
			// path returns true, and onTouch ignores the result.
			switch(v.getId()){
			
			case R.id.ibtn_go_back:
			case R.id.ll_event_disable_email_bg:
			case R.id.ll_event_disable_remote_bg:
			case R.id.ll_event_disable_vacation_bg:
				if(event.getAction()==MotionEvent.ACTION_DOWN)	{ mCore.PlayHapticBeep(); }			
				return true;				
				
			default:
				return true;
			}	
		}
	
	private void releaseTimer()
	{
		try
		{
			log.print(146 + " [releaseTimer]");	
			
			if(m_timer != null)
			{
				// With the executor from Executors.newScheduledThreadPool, shutdown cancels the
				// repeating tick by default, and a tick already running is allowed to finish. The
				// count is reset when onResume creates the next executor.
				m_timer.shutdown();
				m_timer = null;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
}
