/*
 * A fragment screen that lets the user choose which scheduled events send one kind of
 * notification: remote, e-mail or vacation, picked by pMain.m_notiPage (1, 2, or any other value).
 * On resume it sets the titles, builds a check list from pMain's event array and scheduled
 * objects, and shows it through AdapterEventNotification. The up/down buttons and scroll callbacks
 * move the list one row at a time. Saving packs each event's timer id and chosen option into a
 * byte buffer, sends it through pMain on its worker thread, and then closes the screen. A
 * one-second executor closes the screen on its own after 60 ticks, and a configuration change
 * re-inflates the layout while keeping the current list, so unsaved check marks survive.
 */
package com.bratevo.tcandroid.module.event;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.module.event.adapter.AdapterEventNotification;
import com.bratevo.tcandroid.module.event.data.ClassNotiInfo;
import com.bratevo.tcandroid.viewtype.DefaultFragment;

import java.util.ArrayList;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class EventNotificationEdit extends DefaultFragment implements OnTouchListener,
		OnClickListener,
		OnScrollListener {

	public View mRoot;
	public TextView overlayTitle = null;
	public TextView overlaySubTitle = null;

	/**
	 * Row list shared by showData, which binds it, and saveData, which reads it. Row 0 is the
	 * "Disable all events" row, and row i+1 stands for event i.
	 */
	private ArrayList<ClassNotiInfo> arrInfo = null;
	private AdapterEventNotification adapter = null;
	/**
	 * Index of the top visible row, updated by onScroll and stepped by the up/down buttons.
	 */
	private int itemPos = -1;
	/**
	 * Number of rows that fit on screen, parsed from a string resource in init. It caps how far
	 * the down button can scroll.
	 */
	private int itemMaxCnt = -1;

	TimerTask m_task;

	private EventMainModule pMain;

	public EventNotificationEdit() {

	}

	/**
	 * pMain must be set before the fragment resumes, because onResume, getData and saveData
	 * dereference it. The no-argument constructor leaves it null.
	 */
	public EventNotificationEdit(EventMainModule m) {
			pMain = m;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The FrameLayout is the fragment's view, so onConfigurationChanged can clear it through
		// getView() and inflate the new layout into it.
		FrameLayout v = new FrameLayout(getActivity());
		// Swallow touches so they don't reach views underneath
		v.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}

		});
		populateViewForOrientation(inflater, (ViewGroup) v);
		return v;
	}

	private void populateViewForOrientation(LayoutInflater inflater,
											ViewGroup viewGroup) {
		viewGroup.removeAllViewsInLayout();
		// Because a root is passed, inflate attaches the layout and returns viewGroup itself, so
		// mRoot is the FrameLayout and findViewById searches the fresh views.
		mRoot = inflater.inflate(R.layout.event_module_notification_setting, viewGroup);
		init();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The flag is set first so that getData reuses arrInfo instead of reloading it, and
		// onTouch ignores events until showData clears the flag.
		isConfigurationChanged = true;
		populateViewForOrientation(LayoutInflater.from(getActivity()),
				(ViewGroup) getView());
		 // init has just replaced the title views, so their text and the list must be set again.
		 pMain.SetUiRunnable(new Runnable() {
			 @Override
			 public void run() {
				 overlayTitle.setText("Events");
				 if (pMain.m_notiPage == 1) {
					 overlaySubTitle.setText("Enable Remote Notifications : ");
				 } else if (pMain.m_notiPage == 2) {
					 overlaySubTitle.setText("Enable E-mail Notifications : ");
				 } else {
					 overlaySubTitle.setText("Enable Vacation Notifications : ");
				 }
				 getData();
			 }
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The executor is only created when none exists. onPause nulls it, so each resume after a
		// pause starts a fresh count from zero.
		if (m_timer == null) {
			m_timer = Executors.newScheduledThreadPool(1);
			m_iCloseCount = 0;
			// Closes the screen after 60 ticks of one second each
			Runnable uiTask = new Runnable() {

				public void run() {
					// Ticks are skipped, and do not count, while m_bTouchEvent is 0.
					if (m_bTouchEvent == 0)
						return;

					m_iCloseCount++;

					log.print("[K01-16] OEventNotificationEditActivity Timer Count : "
									+ m_iCloseCount);

					if (m_iCloseCount >= 60) {
						quit();
					}
				}
			};
			// The first tick runs at once with no delay, so the 60th tick, and quit, comes about
			// 59 seconds after resume.
			m_timer.scheduleAtFixedRate(uiTask, 0, 1000, TimeUnit.MILLISECONDS);
		}

		overlayTitle.setText("Events");
		if (pMain.m_notiPage == 1) {
			overlaySubTitle.setText("Enable Remote Notifications : ");
		} else if (pMain.m_notiPage == 2) {
			overlaySubTitle.setText("Enable E-mail Notifications : ");
		} else {
			overlaySubTitle.setText("Enable Vacation Notifications : ");
		}
		// The titles are set before the list loads. getData replaces the list from the current
		// page unless a configuration change is pending.
		getData();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the auto-close ticks while the screen is hidden.
		releaseTimer();
	}

	/**
	 * Called at the end of onTouch. It adds the haptic beep on ACTION_DOWN for the back and save
	 * buttons.
	 */
	public boolean osTouch(View v, MotionEvent event) {
		switch (v.getId()) {
			case R.id.ibtn_go_back:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mCore.PlayHapticBeep();
				}
				break;
			case R.id.ibtn_save:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mCore.PlayHapticBeep();
				}
				break;
		}

		return true;
	}

	public void init() {

		overlayTitle = (TextView) mRoot.findViewById(R.id.overlay_title);
		overlayTitle.setTypeface(mFontNormal);
		overlaySubTitle = (TextView) mRoot.findViewById(R.id.overlay_sub_title);
		overlaySubTitle.setTypeface(mFontNormal);

		overlaySubTitle.setTextColor(getResources().getColor(R.color.j_white));

		((ImageView) mRoot.findViewById(R.id.overlay_icon)).setImageResource(R.drawable.icon_event_timer);

		// If the string is not an integer, Integer.valueOf throws NumberFormatException.
		itemMaxCnt = Integer.valueOf(getString(R.string.overlay_max_cnt));

		registerEvent();
		overlayTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_sub_title_1))));
		overlaySubTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_title_1))));
	}

	public void registerEvent() {
		((ImageButton) mRoot.findViewById(R.id.ibtn_go_back)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mCore.PlayHapticBeep();
				quit();

			}
		});
		((ImageButton) mRoot.findViewById(R.id.ibtn_save)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mCore.PlayHapticBeep();
				saveData();
			}
		});

		((ImageButton) mRoot.findViewById(R.id.ibtn_up)).setOnClickListener(this);
		((ImageButton) mRoot.findViewById(R.id.ibtn_down)).setOnClickListener(this);
		((ListView) mRoot.findViewById(R.id.list)).setOnScrollListener(this);

	}

	public void getData() {
		// After a rotation the existing arrInfo is kept, so the rows keep their check state.
		if (!isConfigurationChanged)
			arrInfo = (ArrayList<ClassNotiInfo>) setArrayData();

		showData();
	}

	public Object setData() {
		return null;
	}

	@Override
	public void updateView() {
	}

	public void showData() {
		// A new adapter is built on every call. It receives pMain along with the list.
		adapter = new AdapterEventNotification(mApp,
				R.layout.overlay_check_list_row, arrInfo, pMain);
		((ListView) mRoot.findViewById(R.id.list)).setAdapter(adapter);

		if (isConfigurationChanged) {
			isConfigurationChanged = false;
		}

		// Scroll tracking restarts at the top because the freshly bound list is shown from row 0.
		listPosition = 0;
		isConfigurationChangedScroll = false;

		int arrInfoSize = 0;
		if (arrInfo != null)
			arrInfoSize = arrInfo.size();
		// The arrow buttons' initial state depends on whether the row count exceeds itemMaxCnt. A
		// null list counts as zero rows.
		ClassCommon.setScrollArrowInit(mRoot, arrInfoSize, itemMaxCnt);
	}

	private void releaseTimer() {
		try {
			log.print("143 [releaseTimer]");

			if (m_timer != null) {
				// shutdown stops future ticks. Nulling the field lets onResume create a new
				// executor.
				m_timer.shutdown();
				m_timer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	ScheduledExecutorService m_timer = null;
	int m_iCloseCount = 0;
	boolean m_bDestroy = false;
	/**
	 * Initially -1, which lets the timer count. A value of 0 pauses the count.
	 */
	int m_bTouchEvent = -1;

	public boolean isRemoteNoti = false;
	public boolean isConfigurationChanged = false;
	public boolean isConfigurationChangedScroll = false;
	public int listPosition = 0;
	public int eventId = -1;

	public ArrayList<?> setArrayData() {
		return getArrEventNoti();
	}

	public ArrayList<ClassNotiInfo> getArrEventNoti() {
		log.print("[K01-16] OEventNotificationEditActivity::getArrEventNoti");

		int iNotiOpt = -1;

		// The page-to-option mapping matches the subtitles: 1 is remote, 2 is e-mail, and anything
		// else is vacation, which maps to 3.
		if (pMain.m_notiPage == 1) {
			log.print("[K01-16] NOTI_REMOTE PAGE ----");
			iNotiOpt = 1;
		} else if (pMain.m_notiPage == 2) {
			log.print("[K01-16] NOTI_EMAIL PAGE ----");
			iNotiOpt = 2;
		} else {
			log.print("[K01-16] NOTI_VACATION PAGE ----");
			iNotiOpt = 3;
		}

		ArrayList<ClassNotiInfo> arrNoti = new ArrayList<ClassNotiInfo>();
		// The first row is a header for turning all events off. Its id of -1 marks it as not being
		// an event.
		ClassNotiInfo tNotiInfo = new ClassNotiInfo();
		tNotiInfo.setNotificationId(-1);
		tNotiInfo.setNotificationTitle("Disable all events");
		arrNoti.add(tNotiInfo);
		int nSize = pMain.m_pArrEvents.size();
		for (int i = 0; i < nSize; i++) {
			ITCData.Event_Timer tEvent = pMain.m_pArrEvents.get(i);

			tNotiInfo = new ClassNotiInfo();
			// The id is the event's index in m_pArrEvents, which lets saveData pair row i+1 with
			// event i.
			tNotiInfo.setNotificationId(i);
			tNotiInfo.setNotificationTitle(tEvent.szButName);

			ITCData.Event_Sched_Obj tObj = pMain.GetScheduledObj(tEvent.dwEventTimerID);
			if (tObj != null) {
				log.print("[K01-16] Get NotiData[" + i
						+ "] Noti OPT" + tObj.byNotiOpt);
				// A row is checked only when the event's stored option equals this page's option.
				// For example, on the e-mail page (2), an event stored with option 1 shows
				// unchecked.
				if (tObj.byNotiOpt == iNotiOpt) {
					tNotiInfo.setChecked(true);
				} else {
					tNotiInfo.setChecked(false);
				}
			} else {
				log.print("[K01-16] Get NotiData[" + i
						+ "] Noti OPT NULL");
				tNotiInfo.setChecked(false);
			}
			arrNoti.add(tNotiInfo);
		}
		return arrNoti;
	}

	private void saveData() {
		saveData(arrInfo);
	}

	public void saveData(final ArrayList<ClassNotiInfo> arrInfo) {

		// The work runs through pMain's thread runnable. The checked states are captured through
		// the final arrInfo parameter.
		pMain.setThreadRunnable(new Runnable() {

			@Override
			public void run() {
				log.print("[K01-16] OEventNotificationEditActivity::saveData");

				int iNotiOpt = -1;

				if (pMain.m_notiPage == 1) {
					log.print("[K01-16] NOTI_REMOTE PAGE saveData ----");
					iNotiOpt = 1;
				} else if (pMain.m_notiPage == 2) {
					log.print("[K01-16] NOTI_EMAIL PAGE saveData ----");
					iNotiOpt = 2;
				} else {
					log.print("[K01-16] NOTI_VACATION PAGE saveData ----");
					iNotiOpt = 3;
				}

				// When the "Disable all events" row is checked, every event is written with option
				// 0, whatever its own check state.
				boolean bIsAllChecked = arrInfo.get(0).isChecked();

				int nSize = pMain.m_pArrEvents.size();

				// The payload takes 4 + 5 × count bytes. For example, 3 events use 19 bytes, and
				// nIdx ends at 19, which is the length sent. The 1024-byte buffer holds up to 204
				// events.
				byte[] in = new byte[1024];

				// Layout: event count, then per event its timer id (4 bytes) and notification option (1 byte)
				System.arraycopy(DBParser.IntToByte(nSize), 0, in, 0, 4);
				int nIdx = 4;
				for (int i = 0; i < nSize; i++) {
					ITCData.Event_Timer tEvent = pMain.m_pArrEvents.get(i);
					System.arraycopy(DBParser.IntToByte(tEvent.dwEventTimerID), 0, in, nIdx, 4);
					nIdx += 4;

					if (bIsAllChecked == true) {
						in[nIdx] = 0;
					} else {
						if (arrInfo.get(i + 1).isChecked() == true) {
							// The shift by zero and the mask keep the low byte of the option, so
							// the byte is 1, 2 or 3.
							in[nIdx] = (byte) ((iNotiOpt >> 0) & 0xFF);
						} else {
							in[nIdx] = 0;
						}
					}
					nIdx += 1;
				}
				// A failed send is only logged. The connection is still closed and the screen
				// still quits.
				if (!pMain.SendToBS(4350, in,
						nIdx)) {
					log.print("[K01-16] 207 Set Event_Timer Noti Table Fail!");
				}

				log.print("223 [saveData] m_pMain.CloseBS()");
				mCore.CloseBS();

				quit();

			}

		});
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		// The current top row is remembered so the arrow buttons continue from where a finger
		// scroll stopped.
		itemPos = firstVisibleItem;
		ClassCommon.setScrollArrowStatus(mRoot, view, firstVisibleItem, visibleItemCount,
				totalItemCount, 0.9);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onClick(View v) {
		ListView mList = (ListView) mRoot.findViewById(R.id.list);

		switch (v.getId()) {
			case R.id.ibtn_up:
				// Row 0 is the lower bound. Pressing up at the top does nothing.
				if (itemPos != 0) {
					mList.setSelectionFromTop(--itemPos, 0);
				}
				break;

			case R.id.ibtn_down:
				// The top row stops at count − itemMaxCnt. With 10 rows and itemMaxCnt 6, itemPos
				// rises to at most 4, which shows rows 4 to 9.
				if (itemPos < (mList.getCount() - itemMaxCnt)) {
					mList.setSelectionFromTop(++itemPos, 0);
				}
				break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches are consumed without effect while a rotation is being handled.
		if (isConfigurationChanged)
			return true;

		switch (v.getId()) {
			case R.id.ibtn_go_back:
				ImageButton ibtnGoBack = (ImageButton) v;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ibtnGoBack.setImageResource(R.drawable.button_go_back_press);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL
						|| event.getAction() == MotionEvent.ACTION_MOVE) {
					ibtnGoBack.setImageResource(R.drawable.button_go_back_normal);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					ibtnGoBack.setImageResource(R.drawable.button_go_back_normal);
					// The action fires on ACTION_UP only after the button image is restored.
					// ACTION_MOVE or ACTION_CANCEL resets the image without acting.
					quit();
				}
				break;
			case R.id.ibtn_save:
				ImageButton ibtnSave = (ImageButton) v;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ibtnSave.setImageResource(R.drawable.button_save_press);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL
						|| event.getAction() == MotionEvent.ACTION_MOVE) {
					ibtnSave.setImageResource(R.drawable.button_save_normal);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					ibtnSave.setImageResource(R.drawable.button_save_normal);
					saveData();
				}
				break;

			default:
				break;
		}
		osTouch(v, event);
		return true;

	}

	@Override
	public void dispatchTouchEvent(MotionEvent ev) {
	}
}
