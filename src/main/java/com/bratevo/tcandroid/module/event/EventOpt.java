/*
 * Shows a popup of options for one event in the parent module's event list: cancel it for good,
 * postpone it, or edit it. The view is built inside a FrameLayout that swallows touches, and it is
 * rebuilt on a configuration change. Each row touch passes through onTouch, which sets the pressed
 * look, and then osTouch, which runs the action. Postpone and edit push new fragments through the
 * parent. Cancel sends a request on the parent's worker runnable and then shows a notification on
 * the UI side. A one-second scheduled counter, started in onResume and shut down in onPause or
 * onDestroyView, closes the popup after 60 ticks unless dispatchTouchEvent resets it.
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.notification.NotificationType1;
import com.bratevo.tcandroid.viewtype.DefaultFragment;
import com.bratevo.tcandroid.viewtype.NotificationFragment;

import java.util.ArrayList;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class EventOpt extends DefaultFragment implements View.OnTouchListener {

	/**
	 * Set by populateViewForOrientation, and every findViewById in this class goes through it.
	 */
	public View mRoot;
	TimerTask m_task;
	public TextView overlayTitle = null;
	public TextView overlaySubTitle = null;
	public TextView menuPermanentlyCancelTitle = null;
	public TextView menuPermanentlyCancelValue = null;
	public TextView menuPostponeTitle = null;
	public TextView menuPostponeValue = null;
	public TextView menuEditTitle = null;
	public TextView menuEditValue = null;
	
	/**
	 * Position in pMain.m_pArrEvents of the event this popup acts on. It is passed on to the
	 * postpone and reschedule fragments and read by setEventCancel.
	 */
	public int	list_index = -1;
	
	/**
	 * While true, onTouch consumes every touch without any visual change or action.
	 */
	public boolean isConfigurationChanged = false;
	private EventMainModule pMain;
	

	/**
	 * Leaves pMain null and list_index at -1, while osTouch and setEventCancel both use pMain, so
	 * those paths need the two-argument constructor.
	 */
	public EventOpt(){}
	public EventOpt(EventMainModule _parent, int _index) {
		this.pMain = _parent;
		this.list_index = _index;
	}

	/**
	 * The layout is inflated with viewGroup as its root, so it is attached to the frame and
	 * inflate returns the frame itself, which makes mRoot the frame. init then re-binds every
	 * field to the new views.
	 */
	private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
		viewGroup.removeAllViewsInLayout();
		mRoot = (View) inflater.inflate(R.layout.event_module_opt, viewGroup);
		init();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		// The listener returns true, so touches that no child takes are consumed by the frame
		// instead of reaching views beneath the popup.
		FrameLayout frame = new FrameLayout(getActivity());
		frame.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		populateViewForOrientation(inflater, (ViewGroup) frame);

		return frame;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// getView() is the frame returned by onCreateView, so the same frame is cleared and
		// refilled with the layout resolved for the new configuration.
		populateViewForOrientation(inflater, (ViewGroup) getView());
	}
	
	/************************************************************************************
	 * Auto-close timer: closes the popup after 60 seconds without touch
	 ***********************************************************************************/
	ScheduledExecutorService m_timer = null;
	/**
	 * Ticks since the last reset. The timer thread and the UI thread both write it, so increments
	 * and resets lock on the fragment.
	 */
	int m_iCloseCount = 0;
	int m_bTouchEvent = -1;

	/**
	 * Any touch that reaches here restarts the countdown; at count 59, for example, a touch puts
	 * it back to 0 and another 60 ticks are needed.
	 */
	@Override
	public void dispatchTouchEvent(MotionEvent ev) {
		synchronized (EventOpt.this) { m_iCloseCount = 0; }
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Only one executor exists at a time; releaseTimer nulls it on pause, so each resume
		// starts a fresh one with the count at 0.
		if (m_timer == null) {
			m_timer = Executors.newScheduledThreadPool(1);
			m_iCloseCount = 0;
			Runnable timerRunnable = new Runnable() {
				public void run() {

					// A value of 0 makes every tick return without counting; the initial -1 lets
					// ticks count.
					if(m_bTouchEvent == 0)
						return;
					
					synchronized (EventOpt.this) { m_iCloseCount++; }
					log.print("[K01-16] EventOptActivity Timer Count : " + m_iCloseCount);
					if (m_iCloseCount >= 60)
						quit();
				}
			};
			// With no initial delay, the first tick lands at once, so the count reaches 60 about
			// 59 seconds later. quit then runs on the executor thread, and again on each later
			// tick until releaseTimer shuts the executor down.
			m_timer.scheduleAtFixedRate(timerRunnable, 0, 1000, java.util.concurrent.TimeUnit.MILLISECONDS);
		}

	}

	/***********************************************************************************/

	@Override
	public void onPause() {
		super.onPause();
		releaseTimer();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// releaseTimer checks for null, so calling it again after onPause does nothing.
		releaseTimer();
	}
		

	/**
	 * Needs mRoot to be set first. It binds the fields, applies fonts and colours, registers
	 * listeners, sizes the text and rows, and sets the labels.
	 */
	public void init() {

		overlayTitle = (TextView) mRoot.findViewById(R.id.overlay_title);
		overlayTitle.setTypeface(mFontNormal);
		
		overlaySubTitle = (TextView) mRoot.findViewById(R.id.overlay_sub_title);
		overlaySubTitle.setTypeface(mFontNormal);
		overlaySubTitle.setTextColor(getResources().getColor(R.color.j_white));
		
		menuPermanentlyCancelTitle = (TextView) mRoot.findViewById(R.id.tv_event_permanently_cancel_title);
		menuPermanentlyCancelTitle.setTypeface(mFontBold);
		menuPermanentlyCancelTitle.setTextColor(getResources().getColor(R.color.yellow));
		
		menuPermanentlyCancelValue = (TextView) mRoot.findViewById(R.id.tv_event_permanently_cancel_value);
		menuPermanentlyCancelValue.setTypeface(mFontNormal);
		
		menuPostponeTitle = (TextView) mRoot.findViewById(R.id.tv_event_postpone_title);
		menuPostponeTitle.setTypeface(mFontBold);
		menuPostponeTitle.setTextColor(getResources().getColor(R.color.yellow));
		
		menuPostponeValue = (TextView) mRoot.findViewById(R.id.tv_event_postpone_value);
		menuPostponeValue.setTypeface(mFontNormal);
		
		menuEditTitle = (TextView) mRoot.findViewById(R.id.tv_event_edit_title);
		menuEditTitle.setTypeface(mFontBold);
		menuEditTitle.setTextColor(getResources().getColor(R.color.yellow));
		
		menuEditValue = (TextView) mRoot.findViewById(R.id.tv_event_edit_value);
		menuEditValue.setTypeface(mFontNormal);
		
		ImageView overlayIcon = (ImageView) mRoot.findViewById(R.id.overlay_icon);
		overlayIcon.setImageResource(R.drawable.icon_event_timer);

		registerEvent();
		
		// Each size is a string resource parsed as a float and scaled by ClassCommon; a
		// non-numeric string makes Float.valueOf throw NumberFormatException.
		overlayTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_sub_title_1))));
		overlaySubTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_title_1))));
		
		menuPermanentlyCancelTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_top_line_1_new))));
		menuPermanentlyCancelValue.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_second_line_1_new))));
		
		menuPostponeTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_top_line_1_new))));
		menuPostponeValue.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_second_line_1_new))));
		
		menuEditTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_top_line_1_new))));
		menuEditValue.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_second_line_1_new))));

		// Navigation bar 사이즈 자동 조정
		LinearLayout llayout = (LinearLayout) mRoot.findViewById(R.id.main_container);
		ScrollView scroller = (ScrollView) mRoot.findViewById(R.id.scroller);
		
		// The double cast avoids integer division, which would give 0 whenever REFERENCE_HEIGHT
		// exceeds 420. When the bar height equals REFERENCE_HEIGHT, the result is 420 in landscape
		// or 630 in portrait.
		int listHeight = (int) (TCApp.getMainBarHeight()*((double)420/TCApp.REFERENCE_HEIGHT));
		if(!TCApp.isOrientationLandscape())
		{
			listHeight = (int) (TCApp.getMainBarHeight()*((double)630/TCApp.REFERENCE_HEIGHT));	
		}
	
		// Every direct child of main_container gets the same height: listHeight divided by the
		// list count, minus the dp padding converted to pixels. For example, 630 / 3 = 210, minus
		// 8 dp at density 2 (16 px), gives 194. The LayoutParams are changed in place and take
		// effect on the next layout pass.
		for (int i = 0; i < llayout.getChildCount(); i++) {
			View cLy = llayout.getChildAt(i);
			int cellHeight = listHeight / getResources().getInteger(R.integer.layout_popup_list_count);
			float scrollPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(
					R.integer.layout_popup_list_scroll_padding), getResources().getDisplayMetrics());
	
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) cLy.getLayoutParams();
			param.height = (int) (cellHeight - scrollPadding);
		}

		// The labels are set in code and replace any text given in the layout.
		overlayTitle.setText("Events");
		overlaySubTitle.setText("Event Options ");

		menuPermanentlyCancelTitle.setText("Permanently Cancel");
		menuPermanentlyCancelValue.setText("Event not scheduled");

		menuPostponeTitle.setText("Postpone Event");
		menuPostponeValue.setText("Set postponement time");

		menuEditTitle.setText("Edit this Event");
		menuEditValue.setText("Change event options");
		
	}

	/**
	 * The close button uses a click listener (beep, then quit), while the three rows send their
	 * touches to this fragment's onTouch.
	 */
	public void registerEvent() {
		ImageButton btnClose = (ImageButton) mRoot.findViewById(R.id.ibtn_go_back);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				mCore.PlayHapticBeep();
				quit();
			}
		});
		
		LinearLayout llayoutPermanentlyCancel = (LinearLayout) mRoot.findViewById(R.id.ll_event_permanently_cancel_bg);
		llayoutPermanentlyCancel.setOnTouchListener(this);

		LinearLayout llayoutPostpone = (LinearLayout) mRoot.findViewById(R.id.ll_event_postpone_bg);
		llayoutPostpone.setOnTouchListener(this);
		
		LinearLayout llayoutEdit = (LinearLayout) mRoot.findViewById(R.id.ll_event_edit_bg);
		llayoutEdit.setOnTouchListener(this);
	}

	/**
	 * Returning true makes each row consume the whole gesture, so it also receives ACTION_UP. A
	 * row shows the pressed background on ACTION_DOWN and the normal one on ACTION_UP or
	 * ACTION_CANCEL. In landscape the vertical padding is zeroed again after each background
	 * change, since setting a background can apply the drawable's own padding.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (isConfigurationChanged)
			return true;

		switch (v.getId()) {
		case R.id.ibtn_go_back:
			ImageButton button = (ImageButton) mRoot.findViewById(R.id.ibtn_go_back);
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				button.setImageResource(R.drawable.button_go_back_press);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				button.setImageResource(R.drawable.button_go_back_normal);
				quit();
			}

			break;
		case R.id.ll_event_permanently_cancel_bg:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundResource(R.drawable.list_button_press);
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundResource(R.drawable.list_button);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundResource(R.drawable.list_button);
			}
			if (TCApp.isOrientationLandscape())
				v.setPadding(v.getPaddingLeft(), 0, v.getPaddingRight(), 0);
			
			break;
		case R.id.ll_event_postpone_bg:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundResource(R.drawable.list_button_press);
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundResource(R.drawable.list_button);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundResource(R.drawable.list_button);
			}
			if (TCApp.isOrientationLandscape())
				v.setPadding(v.getPaddingLeft(), 0, v.getPaddingRight(), 0);
			
			break;
		case R.id.ll_event_edit_bg:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundResource(R.drawable.list_button_press);
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundResource(R.drawable.list_button);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundResource(R.drawable.list_button);
			}
			if (TCApp.isOrientationLandscape())
				v.setPadding(v.getPaddingLeft(), 0, v.getPaddingRight(), 0);
			
			break;
		}

		// Runs after the visual update. An action fires on ACTION_UP but not on ACTION_CANCEL, so
		// a gesture cancelled by a parent, such as the ScrollView taking a drag, triggers nothing.
		osTouch(v, event); 

		return true;
	}

	/**
	 * shutdown stops further runs, though a tick already in progress finishes. Nulling the field
	 * lets onResume create a new executor, and any exception is printed and swallowed.
	 */
	private void releaseTimer() {

		try {
			log.print("149 [releaseTimer]");
			
			if (m_timer != null) {
				m_timer.shutdown();
				m_timer = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * This popup supplies no list or data object, so both return null.
	 */
	public ArrayList<?> setArrayData() {
		return null;
	}

	public Object setData() {
		return null;
	}

	@Override
	public void updateView() {

	}

	/********************************************************************
	 * Touch Event
	 ********************************************************************/
	public void osTouch(View v, MotionEvent event) {

		
		// Every case beeps on ACTION_DOWN. On ACTION_UP, cancel runs setEventCancel, while
		// postpone and edit push EventPostpone or EventReschedule with the same parent and index.
		switch (v.getId()) {
		case R.id.ibtn_go_back:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mCore.PlayHapticBeep();
			}
			break;
		case R.id.ll_event_permanently_cancel_bg:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mCore.PlayHapticBeep();
			}  
			else if (event.getAction() == MotionEvent.ACTION_UP) {
				setEventCancel();				
			}
			break;
		case R.id.ll_event_postpone_bg:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mCore.PlayHapticBeep();
			}  
			else if (event.getAction() == MotionEvent.ACTION_UP) {
				pMain.updatePopupAddFragment(new EventPostpone(pMain, list_index));
			}
			break;	
		case R.id.ll_event_edit_bg:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mCore.PlayHapticBeep();
			}  
			else if (event.getAction() == MotionEvent.ACTION_UP) {
				pMain.updatePopupAddFragment(new EventReschedule(pMain,list_index));				
			}
			break;	
		}
	}
	
	void setEventCancel() {

		// Runs on the parent's worker runnable: it sends the event's ID as command 4344, closes
		// the connection either way, and on success shows a notification on the UI side. A failure
		// is only logged and shows no UI.
		pMain.setThreadRunnable(
				
				new Runnable() {
			        @Override
			       public void run() {
			    	   
			    		  log.print("[K01-16] OEventOptActivity::setEventCancel");

					  	final ITCData.Event_Timer pObj = pMain.m_pArrEvents.get(list_index);
					  	// The int ID becomes a byte array, and its length of 4 is passed alongside
					  	// it.
					  	byte[] buf = DBParser.IntToByte(pObj.dwEventTimerID);
	
						boolean result = pMain.SendToBS(4344, buf, 4);
						if (!result) {
							log.print("[K01-16] 144 Permanently Cancel Fail!");
							log.print("176 [setEventCancel] m_pMain.CloseBS()");
							// The connection is closed before the early return too, so it is
							// closed on both outcomes.
							mCore.CloseBS();
							return;
						}
						log.print("181 [setEventCancel] m_pMain.CloseBS()");
						mCore.CloseBS();

						pMain.SetUiRunnable( new Runnable(){
						@Override
						public void run() {
							// trim drops surrounding whitespace from the stored button name.
							String txt = "The " + pObj.szButName.trim() + "\n" + "event has been\npermanently cancelled.";
                            
                            Bundle ban = new Bundle();
                            ban.putString("title", "Notification");
                            ban.putString("btn", "OK");
                            ban.putString("content", txt);
                            // The bundle keys are read by NotificationType1. On timeout, onTimeOut
                            // closes only the notification and leaves this popup open.
                            ban.putInt("timeout", 3);

                            final NotificationType1 frag = new NotificationType1();

                            frag.setOnBtnListener(new NotificationFragment.OnBtnListener() {

								@Override
								public void onBtnClicked(NotificationFragment me, int id, int type) {
									// The OK button closes this popup, reruns the event module
									// after a delay of 500 through SetUiRunnable, and then closes
									// the notification.
									quit();
									
									pMain.SetUiRunnable(new Runnable(){
										@Override
										public void run() {
											mCore.RunEventModule();
										}
									}, 500);
									
									frag.quit();
								}
								@Override
								public void onTimeOut(NotificationFragment me) {
									frag.quit();
								}
								@Override
								public void onDestroy(NotificationFragment me) {
								}                            	
                            });
                            
                            // Hands the notification and its bundle to mCore.send2UI for display.
                            mCore.send2UI(110, frag, ban);
						}
			    	});
			       }
			    });			
	}
	
}
