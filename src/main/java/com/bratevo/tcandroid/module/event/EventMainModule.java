/*
 * Loads a room's event timers, their schedules and their run status from a base station, turns
 * them into ClassEventInfo rows for an EventMainList child fragment, and keeps popup fragments
 * stacked above that list. init() starts a paused CommThread and queues CMD_EVENT_ASYNC_LOAD.
 * handleWorkThread then fetches both tables and posts MSG_SHOW_EVENTLIST, which creates the list.
 * After that, CommThread re-fetches about every five seconds and posts REFRESH_EVENTLIST, whose
 * handler rebuilds the rows with getArrEventInfo. Every request goes through SendToBS, which
 * writes its reply into the shared m_pRecvBSData buffer, so each parser reads that buffer right
 * after its own send.
 */
package com.bratevo.tcandroid.module.event;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.module.event.data.ClassDayInfo;
import com.bratevo.tcandroid.module.event.data.ClassEventInfo;
import com.bratevo.tcandroid.module.event.data.ClassEventPropertiesInfo;
import com.bratevo.tcandroid.notification.NotificationType2;
import com.bratevo.tcandroid.viewtype.DefaultFragment;
import com.bratevo.tcandroid.viewtype.EventFragment;
import com.bratevo.tcandroid.viewtype.NotificationFragment;

import java.util.ArrayList;
import java.util.Stack;

public class EventMainModule extends EventFragment {
	/**
	 * Work-thread command passed to setThreadEvent in init and handled by handleWorkThread. It
	 * performs the first load before any list fragment exists.
	 */
	public static final int CMD_EVENT_ASYNC_LOAD = 200;
	public EventMainList mEventMainList;
	private View id_event_main;

	/**
	 * UI message codes count up from 1100, so MSG_SHOW_EVENTLIST is 1100 and REFRESH_EVENTLIST is
	 * 1101. handleUIMessage switches on these two values.
	 */
	private static final int MSG_EVENT_INDEX_START = 1100;
	public static final int MSG_SHOW_EVENTLIST = MSG_EVENT_INDEX_START + 0;
	public static final int REFRESH_EVENTLIST = MSG_EVENT_INDEX_START + 1;

	/**
	 * Compared against byRepeatType after masking with 0xff, so a signed byte of -1 matches this
	 * value of 255.
	 */
	public static final int NOT_SCHEDULED = 0xff;

	/**
	 * Repeat types as stored in byRepeatType of a schedule record. They are also the ids 0 to 7
	 * that getArrEventProperties builds, in the same order.
	 */
	public static final int EVERYDAY = 0;
	public static final int ODD_DAYS = 1;
	public static final int EVEN_DAYS = 2;
	public static final int DAYS_OF_THE_WEEK = 3;
	public static final int EVERY_X_DAYS = 4;
	public static final int MONTHLY = 5;
	public static final int YEARLY = 6;
	public static final int NEVER_REPEAT = 7;

	/**
	 * Kinds of start and stop time read from byOnMacroStartType and byOffMacroStartType.
	 * getArrEventInfo maps each kind to a time type and an at/before/after code; 0 leaves the
	 * row's time fields unset.
	 */
	public static final int TYPE_NOTSCHEDULED = 0;
	public static final int TYPE_ONTIME = 1;
	public static final int TYPE_AT_SUNRISE = 2;
	public static final int TYPE_BEFORE_SUNRISE = 3;
	public static final int TYPE_AFTER_SUNRISE = 4;
	public static final int TYPE_AT_SUNSET = 5;
	public static final int TYPE_BEFORE_SUNSET = 6;
	public static final int TYPE_AFTER_SUNSET = 7;

	public static final int NOTI_REMOTE = 1;
	public static final int NOTI_EMAIL = 2;
	public static final int NOTI_VACATION = 3;

	private ArrayList<ClassEventInfo> arrInfo = null;

	/**
	 * Reply buffer shared by every SendToBS call, so each request overwrites the previous reply.
	 * The polling loop and setCancelAll also use it as their lock object.
	 */
	ITCData.Recv_Bs_Data m_pRecvBSData = new ITCData.Recv_Bs_Data();
	/**
	 * Last byte of the timer-table reply. It is stored only when that reply lists at least one
	 * timer.
	 */
	byte m_byIsValidSunInfo;
	/**
	 * Timers parsed by GetEventTimerTable, cleared and refilled on each successful fetch.
	 * getArrEventInfo builds one row per entry, in this order.
	 */
	public ArrayList<ITCData.Event_Timer> m_pArrEvents = new ArrayList<ITCData.Event_Timer>();
	/**
	 * Schedule records matched to timers by dwEventTimerID. They are replaced only when the timer
	 * list is non-empty, so an empty timer reply leaves the earlier schedules in place.
	 */
	public ArrayList<ITCData.Event_Sched_Obj> m_pArrEventSched = new ArrayList<ITCData.Event_Sched_Obj>();
	/**
	 * Status records matched to timers by dwEventID, refilled by GetEventAllStatus.
	 */
	ArrayList<ITCData.Event_Status_Info> m_pArrEventStatusInfo = new ArrayList<ITCData.Event_Status_Info>();
	/**
	 * Filled together with m_pArrEvent_Noti_Option by GetNotiOptionTable, and cleared in
	 * onDestroyView.
	 */
	ArrayList<ITCData.Event_Timer> m_pArrEvent_Noti_Timer = new ArrayList<ITCData.Event_Timer>();
	ArrayList<ITCData.Event_Noti_Option> m_pArrEvent_Noti_Option = new ArrayList<ITCData.Event_Noti_Option>();
	
	/**
	 * Single list instance reused by getArrEventInfo. Each call clears and refills it, so a caller
	 * still holding an earlier result sees its contents change.
	 */
	public ArrayList<ClassEventInfo> m_arr = new ArrayList<ClassEventInfo>();

	public ClassEventInfo m_tempInfo = new ClassEventInfo();
	public ITCData.Event_Sched_Obj m_tempScheObj = new ITCData.Event_Sched_Obj();

	public boolean m_bSetStartTimePage = true;
	public int m_notiPage = 0;

	int m_iElapsedMSec = 0;
	public boolean m_bCheckLongClick = false;

	int m_nListIndex = -1;
	final int LIST_LONGCLICK = 1;

	private View mRoot;
	private NotificationType2 mEventNotification;

	public EventMainModule() {
		super(true);
	}

	@Override
	public void updateView() {
	}

	@Override
	public void dispatchTouchEvent(MotionEvent ev) {
	}

	/**
	 * Replaces whatever is in id_event_main with the given fragment and attaches
	 * mMainFragmentStateListener, so the module learns when the list attaches or detaches. It does
	 * nothing while the activity is finishing or when the fragment is null. The cast requires a
	 * DefaultFragment.
	 */
	private void updateMainView(Fragment fragment) {
		if (this.getActivity().isFinishing()) {
			return;
		}
		if (fragment == null) {
			return;
		}
		FragmentManager childFragmentManager = this.getChildFragmentManager();
		if (fragment != null) {
			((DefaultFragment) fragment).setOnFragmentStateListener(mMainFragmentStateListener);
			FragmentTransaction transaction = childFragmentManager.beginTransaction();
			transaction.replace(R.id.id_event_main, fragment);
			// commitAllowingStateLoss lets the swap go through even after the host has saved its
			// state, at the cost of the change being lost if that state is restored.
			transaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Popups currently attached, with the newest on top. The stack is created in init, so it is
	 * null until onCreateView has run.
	 */
	private Stack<DefaultFragment> mPopupAddViews;

	/**
	 * Adds rather than replaces, so popups pile up in id_event_popup. The popup listener keeps
	 * mPopupAddViews in step and hides the main list while any popup remains.
	 */
	public void updatePopupAddFragment(Fragment fragment) {
		FragmentManager childFragmentManager = this.getChildFragmentManager();
		if (fragment != null) {
			log.print("updatePopupAddFragment " + fragment);
			((DefaultFragment) fragment).setOnFragmentStateListener(mPopupAddFragmentStateListener);
			FragmentTransaction transaction = childFragmentManager.beginTransaction();
			transaction.add(R.id.id_event_popup, fragment);
			transaction.commitAllowingStateLoss();
		}
	}

	/**
	 * QUIT removes the fragment. DETACHED drops the list reference. Any other state shows the main
	 * container and keeps the fragment as mEventMainList, which assumes it is an EventMainList.
	 * Each case runs through SetUiRunnable.
	 */
	private DefaultFragment.OnFragmentStateListener mMainFragmentStateListener = new DefaultFragment.OnFragmentStateListener() {
		@Override
		public void onState(final DefaultFragment fragment, final ITCData.FragmentState state) {
			SetUiRunnable(new Runnable() {
				@Override
				public void run() {
					try {
						if (state == ITCData.FragmentState.QUIT) {
							FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
							transaction.remove(fragment);
							transaction.commitAllowingStateLoss();
						} else if (state == ITCData.FragmentState.DETACHED) {
							// With the reference cleared, REFRESH_EVENTLIST skips updateData until
							// a new list attaches.
							mEventMainList = null;
						} else {
							id_event_main.setVisibility(View.VISIBLE);
							mEventMainList = (EventMainList) fragment;
						}
					} catch (Exception e){
						log.e("mMainFragmentStateListener() "+e.getMessage());
						e.printStackTrace();
					}
					log.print("mMainFragmentStateListener  fragment : " + fragment + " state : " + state);
				}
			});
		}
	};

	/**
	 * Mirrors popup lifecycles into mPopupAddViews. ATTACHED pushes the popup and hides the main
	 * list; DETACHED removes it and either resumes the new top popup or shows the list again.
	 */
	private DefaultFragment.OnFragmentStateListener mPopupAddFragmentStateListener = new DefaultFragment.OnFragmentStateListener() {
		@Override
		public void onState(final DefaultFragment fragment, final ITCData.FragmentState state) {
			SetUiRunnable(new Runnable() {
				@Override
				public void run() {
					try {
						if (state == ITCData.FragmentState.QUIT) {
							FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
							transaction.remove(fragment);
							transaction.commitAllowingStateLoss();
						} else if (state == ITCData.FragmentState.ATTACHED) {
							mPopupAddViews.push(fragment);
							id_event_main.setVisibility(View.GONE);
						} else if (state == ITCData.FragmentState.DETACHED) {
							// wasTop must be read before the removal. Only when the closing popup
							// was on top does the popup now on top get onResume. Example: with
							// stack [A, B], B detaching resumes A, while A detaching leaves B
							// untouched.
							boolean wasTop = !mPopupAddViews.isEmpty() && mPopupAddViews.peek() == fragment;
							mPopupAddViews.remove(fragment);
							if (!mPopupAddViews.isEmpty()) {
								DefaultFragment top = mPopupAddViews.peek();
								if (top != null && wasTop) {
									top.onResume();
								}
							} else {
								// The last popup is gone, so the main list becomes visible again.
								id_event_main.setVisibility(View.VISIBLE);
							}
						}
					} catch (Exception e){
						e.printStackTrace();
					}
					log.print("mPopupAddFragmentStateListener  fragment : " + fragment + " state : " + state);
				}
			});
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// init must run after inflation because it looks up id_event_main inside mRoot.
		mRoot = (View) inflater.inflate(R.layout.event_module_main, container, false);
		init();
		return mRoot;
	}

	/**
	 * MSG_SHOW_EVENTLIST builds a fresh EventMainList bound to this module, shows it and hides the
	 * waiting indicator that init displayed. REFRESH_EVENTLIST rebuilds the rows and passes them
	 * on only if a list is attached.
	 */
	@Override
	public void handleUIMessage(Message msg) {
		switch (msg.what) {
		case MSG_SHOW_EVENTLIST:
			EventMainList eventMainList = new EventMainList(EventMainModule.this);
			updateMainView(eventMainList);
			HideWaiting();
			break;
		case REFRESH_EVENTLIST:
			if (msg.what == REFRESH_EVENTLIST) {
				ArrayList<ClassEventInfo> arrEventInfo = getArrEventInfo();
				if (mEventMainList != null) {
					mEventMainList.updateData(arrEventInfo);
				}
			} else {
				log.print("RefreshHandler got Error");
			}
			break;
		}
	}

	@Override
	public void handleWorkThread(int msg, Object obj) {
		switch (msg) {
		case CMD_EVENT_ASYNC_LOAD:
			m_commThread.GetEventTimerTable();
			m_commThread.GetEventAllStatus();
			SetUiTimer(MSG_SHOW_EVENTLIST, 0, null);
			break;
		}
	}

	@Override
	public boolean quit() {
		while (!mPopupAddViews.isEmpty()) {
			DefaultFragment top = mPopupAddViews.pop();
			if (top != null) {
				top.quit();
			}
		}
		return super.quit();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		destroyCommThread();
		if (arrInfo != null) {
			arrInfo.clear();
		}
		arrInfo = null;
		m_pArrEvent_Noti_Timer.clear();
		m_pArrEvent_Noti_Option.clear();
		if (mEventNotification != null) {
			mEventNotification.quit();
		}
		mEventNotification = null;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden && mEventNotification != null) {
			mEventNotification.quit();
		}
	}
	/**
	 * Order matters here. The popup stack must exist before any listener fires, and the thread
	 * must be created before setResume is called on it. The first poll still waits one full sleep
	 * cycle after setResume, because the loop sleeps before it sends.
	 */
	public void init() {
		id_event_main = mRoot.findViewById(R.id.id_event_main);
		// 11 is the same value SendToBS puts in nModuleFlag.
		mCore.m_nCurrModule = 11;
		mPopupAddViews = new Stack<DefaultFragment>();
		createCommThread();
		ShowWaiting();
		setThreadEvent(CMD_EVENT_ASYNC_LOAD);
		m_commThread.setResume();
	}
	private CommThread m_commThread = null;
	boolean m_bScheduled = false;
	boolean m_bDownEvent = false;

	private void createCommThread() {
		m_commThread = new CommThread();
		m_commThread.start();
	}

	/**
	 * Sets the flag and drops the reference; a request already in flight still completes before
	 * the thread sees the flag.
	 */
	private void destroyCommThread() {
		if (m_commThread != null) {
			m_commThread.setDestory();
			m_commThread = null;
		}
	}

	/**
	 * Called from the polling thread. Posting a UI message makes getArrEventInfo and updateData
	 * run on the UI thread.
	 */
	public void refreshUi() {
		SetUiTimer(REFRESH_EVENTLIST, 0, null);
	}

	public void ExitRescheduleActivity() {
		log.print("ExitRescheduleActivity");
	}

	/**
	 * Returns freshly rebuilt rows, which are the shared m_arr instance.
	 */
	public ArrayList<?> setArrayData() {
		return getArrEventInfo();
	}

	public Object setData() {
		return null;
	}
	
	/**
	 * Background poller. pause and destroy are volatile because UI-side calls write them while
	 * run() reads them. The thread starts paused until setResume is called.
	 */
	private class CommThread extends Thread {
		private static final int TIME_TICK_MS = 100;
		private static final int TIME_CYCLE_MS = 5000;
		private volatile boolean pause = true;
		private volatile boolean destroy = false;

		public CommThread() {
			pause = true;
			destroy = false;
		}

		public void setResume() {
			log.print("CommThread::setResume() called");
			pause = false;
		}

		public void setPause() {
			log.print("CommThread::setPause() called");
			pause = true;
		}

		public void setDestory() {
			log.print("CommThread::setDestory() called");
			destroy = true;
		}

		@Override
		public void run() {
			log.print("CommThread::run() called");
			super.run();
			int nTick = 0;
			try {
				log.print("CommThread::run(), GetEventTimerTable");
				while (!destroy) {
					// 5000 / 100 gives 50 sleeps of 100 ms, so destroy is noticed within about one
					// tick instead of after the whole five-second cycle.
					for (nTick = 0; nTick < (TIME_CYCLE_MS / TIME_TICK_MS); nTick++) {
						if (destroy)
							return;
						CommThread.sleep(TIME_TICK_MS);
					}
					// While paused, the thread keeps ticking but sends nothing.
					if (!pause) {
						log.print("CommThread::run(), GetEventAllStatus");
						// Holding the buffer lock across both requests keeps setCancelAll from
						// overwriting the reply between a send and its parse.
						synchronized (m_pRecvBSData) {
							GetEventTimerTable();
							GetEventAllStatus();
						}
						// The refresh is posted even if a request failed; rows then come from
						// whatever the arrays still hold.
						refreshUi();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Sends a four-byte zero payload. The reply layout is a 4-byte count followed by 6-byte
		 * records: a 4-byte id, a type byte and a value byte. Example: a count of 2 puts the
		 * records at offsets 4 and 10, ending at 16. The list is cleared only after a successful
		 * send, so a failure keeps the old statuses, and an exception mid-parse keeps the records
		 * already read.
		 */
		private void GetEventAllStatus() {
			log.print("[KSY01-16] OEventListActivity::GetEventAllStatus");
			try {
				// bData is also reused as the 4-byte scratch array for decoding each int from the
				// reply.
				byte bData[] = DBParser.IntToByte(0);
				if (!SendToBS(4348, bData, 4)) {
					log.print("[KSY01-16] [OEventListActivity] 246 Get Event State Fail!");
					return;
				}
				// Success
				m_pArrEventStatusInfo.clear();
				System.arraycopy(m_pRecvBSData.byData, 0, bData, 0, 4);
				int dwNumOfEvent = DBParser.ByteToInt(bData);
				log.print("[KSY01-16] [OEventListActivity] 260 Num of Event Status " + dwNumOfEvent);

				int index = 4;
				for (int i = 0; i < dwNumOfEvent; i++) {
					ITCData.Event_Status_Info test = new ITCData.Event_Status_Info();
					System.arraycopy(m_pRecvBSData.byData, index, bData, 0, 4);
					test.dwEventID = DBParser.ByteToInt(bData);
					index += 4;
					test.byState_Type = m_pRecvBSData.byData[index++];
					test.byState_Value = m_pRecvBSData.byData[index++];
					log.print("[KSY01-16] EVENT_CMD_GET_MULTI_STATE ==================> ID"+ test.dwEventID+" Type:"+ test.byState_Type+ " Value:" + test.byState_Value);
					m_pArrEventStatusInfo.add(test);
				}
			} catch (Exception e) {
				log.print("[KSY01-16] [OEventListActivity] 287 GetEventAllStatus Exception");
				e.printStackTrace();
			}
		}
		/**
		 * Parses a reply with three sections in sequence: the timer records, then the schedule
		 * records, then one trailing byte. A room id above 255 returns before anything is sent.
		 */
		private void GetEventTimerTable() {
			log.print("GetEventTimerTable");
			try {
				if (mCore.m_struEventModuleData.nRoomID > 0xff) {
					log.print(" Room ID is out of Boundary");
					return;
				}

				byte bData[] = DBParser.IntToByte(mCore.m_struEventModuleData.nRoomID);
				if (!SendToBS(4341, bData, 4)) {
					log.print("Get EVENT_CMD_GET_TABLE Fail!");
					return;
				}
				// Success
				log.print("Get EVENT_CMD_GET_TABLE Success");
				m_pArrEvents.clear();
				System.arraycopy(m_pRecvBSData.byData, 0, bData, 0, 4);
				int dwNumOfEvent = DBParser.ByteToInt(bData);
				log.print("Num of Event " + dwNumOfEvent);

				// Each timer record is a 4-byte id, a 4-byte name length L, L name bytes and a
				// pair-macro byte, 9 + L bytes in all. Example: with L = 5 starting at index 4,
				// the name sits at 12 to 16, the pair byte at 17 and the next record starts at 18.
				int index = 4;
				for (int i = 0; i < dwNumOfEvent; i++) {
					ITCData.Event_Timer test = new ITCData.Event_Timer();
					System.arraycopy(m_pRecvBSData.byData, index, bData, 0, 4);
					test.dwEventTimerID = DBParser.ByteToInt(bData);
					index += 4;
					System.arraycopy(m_pRecvBSData.byData, index, bData, 0, 4);
					test.dwButNameLen = DBParser.ByteToInt(bData);
					int nButNameLen = test.dwButNameLen;
					index += 4;
					// A length above 256 caps the decoded name at 255 bytes. index still advances
					// by the full nButNameLen, so the next record stays aligned.
					if (256 < nButNameLen)
						test.dwButNameLen = 255;

					byte name[] = new byte[1024];
					for (int k = 0; k < test.dwButNameLen; k++) {
						name[k] += m_pRecvBSData.byData[index + k];
					}
					// The name bytes are decoded with the platform's default charset.
					test.szButName = new String(name, 0, test.dwButNameLen);
					index += nButNameLen;
					test.byIsPairMacro = m_pRecvBSData.byData[index++];
					log.print("Event[" + i + "] ID:" + test.dwEventTimerID+ " Name:" + test.szButName + " byIsPairMacro" + test.byIsPairMacro);					
					m_pArrEvents.add(test);
				}

				// An empty timer list returns before the schedule section, so m_pArrEventSched and
				// m_byIsValidSunInfo keep their earlier values.
				if (m_pArrEvents.size() == 0) {
					return;
				}

				m_pArrEventSched.clear();
				System.arraycopy(m_pRecvBSData.byData, index, bData, 0, 4);
				dwNumOfEvent = DBParser.ByteToInt(bData);
				index += 4;

				// Each schedule record has a fixed 38-byte layout: id 4, vacation 1, start month
				// 2, start date 2, repeat 1, year 2, month 2, day 2, week 7, on type 1, on hour 2,
				// on minute 2, off type 1, off hour 2, off minute 2, event id 4, notification
				// option 1.
				for (int i = 0; i < dwNumOfEvent; i++) {
					ITCData.Event_Sched_Obj test = new ITCData.Event_Sched_Obj();
					System.arraycopy(m_pRecvBSData.byData, index, bData, 0, 4);
					test.dwEventTimerID = DBParser.ByteToInt(bData);
					index += 4;

					test.byIsVacationMode = m_pRecvBSData.byData[index++];

					System.arraycopy(m_pRecvBSData.byData, index, bData, 0, 2);
					test.wStartMonth = DBParser.ByteToInt(bData);
					index += 2;

					System.arraycopy(m_pRecvBSData.byData, index, bData, 0, 2);
					test.wStartDate = DBParser.ByteToInt(bData);
					index += 2;

					test.byRepeatType = m_pRecvBSData.byData[index++];

					System.arraycopy(m_pRecvBSData.byData, index, bData, 0, 2);
					test.wYear = DBParser.ByteToInt(bData);
					index += 2;

					System.arraycopy(m_pRecvBSData.byData, index, bData, 0, 2);
					test.wMonth = DBParser.ByteToInt(bData);
					index += 2;

					System.arraycopy(m_pRecvBSData.byData, index, bData, 0, 2);
					test.wDay = DBParser.ByteToInt(bData);
					index += 2;

					// The seven week flags are copied unchanged; getArrEventInfo treats a value of
					// 1 as a checked day.
					System.arraycopy(m_pRecvBSData.byData, index, test.arrWeekInfo, 0, 7);
					index += 7;

					test.byOnMacroStartType = m_pRecvBSData.byData[index++];

					System.arraycopy(m_pRecvBSData.byData, index, bData, 0, 2);
					test.wOnMacroHour = DBParser.ByteToInt(bData);
					index += 2;

					System.arraycopy(m_pRecvBSData.byData, index, bData, 0, 2);

					test.wOnMacroMin = DBParser.ByteToInt(bData);
					index += 2;

					test.byOffMacroStartType = m_pRecvBSData.byData[index++];

					System.arraycopy(m_pRecvBSData.byData, index, bData, 0, 2);
					test.wOffMacroHour = DBParser.ByteToInt(bData);
					index += 2;

					System.arraycopy(m_pRecvBSData.byData, index, bData, 0, 2);
					test.wOffMacroMin = DBParser.ByteToInt(bData);
					index += 2;

					System.arraycopy(m_pRecvBSData.byData, index, bData, 0, 4);
					test.dwEventID = DBParser.ByteToInt(bData);
					index += 4;

					test.byNotiOpt = m_pRecvBSData.byData[index++];

					log.print("Scheduled Event[" + i + "] ID:" + test.dwEventTimerID);
					log.print("byIsVacationMode" + test.byIsVacationMode+ " Start" + test.wStartMonth + " " + test.wStartDate);
					log.print("byRepeatType" + test.byRepeatType + " Y/M/D" + test.wYear + " " + test.wMonth + " " + test.wDay);
					log.print("Week" + test.arrWeekInfo[0] + " " + test.arrWeekInfo[1] + " " + test.arrWeekInfo[2]+ " " 
							+ test.arrWeekInfo[3] + " " + test.arrWeekInfo[4] + " " + test.arrWeekInfo[5] + " " + test.arrWeekInfo[6] + " ");
					log.print("byOnMacroStartType" + test.byOnMacroStartType + " Time" + test.wOnMacroHour + " " + test.wOnMacroMin);
					log.print("byOffMacroStartType" + test.byOffMacroStartType + " Time" + test.wOffMacroHour + " " + test.wOffMacroMin);
					log.print("dwEventID" + test.dwEventID + " byNotiOpt" + test.byNotiOpt);

					// Every schedule gets its own copy of the six bytes in mCore's byMY_MAC.
					System.arraycopy(mCore.m_struEventModuleData.byMY_MAC, 0, test.arrbyMY_MAC, 0, 6);

					m_pArrEventSched.add(test);
				}

				// This byte follows the last schedule record.
				m_byIsValidSunInfo = m_pRecvBSData.byData[index++];

			} catch (Exception e) {
				log.print("[KSY01-16] [OEventListActivity] 336 GetEventTimerTable Exception");
				e.printStackTrace();
			}
		}

	}

	/**
	 * Builds one row per timer, joining its schedule and status by timer id, then appends a
	 * trailing row with id -1. The status step runs last and overwrites the properties id: 0 when
	 * a matching status has type 1 or 3, -1 when no status exists. Example: a timer scheduled as
	 * DAYS_OF_THE_WEEK (3) with no status record ends with a properties id of -1.
	 */
	public ArrayList<ClassEventInfo> getArrEventInfo() {
		m_arr.clear();
		for (int i = 0; i < m_pArrEvents.size(); i++) {
			ITCData.Event_Timer tempEvt = m_pArrEvents.get(i);
			ClassEventInfo info = new ClassEventInfo();
			// Event Name
			info.setEventId(tempEvt.dwEventTimerID);
			info.setEventName(tempEvt.szButName);
			ITCData.Event_Sched_Obj schedObj = GetScheduledObj(tempEvt.dwEventTimerID);
			// Set Properties
			if (schedObj == null) {
				info.setScheduled(false);
				info.setPropertiesId(-1);
				info.setPairMacro(tempEvt.byIsPairMacro);
			} else {
				// Rows for an unscheduled timer carry only the id, the name and the pair flag.
				if ((schedObj.byRepeatType & 0xff) == NOT_SCHEDULED) {
					info.setScheduled(false);
					info.setPropertiesId(-1);
					info.setPairMacro(tempEvt.byIsPairMacro);
				} else {
					info.setScheduled(true);
					info.setPropertiesId(schedObj.byRepeatType);
					info.setPairMacro(tempEvt.byIsPairMacro);
					if (schedObj.byRepeatType == DAYS_OF_THE_WEEK) {
						ArrayList<ClassDayInfo> arrDay = new ArrayList<ClassDayInfo>();
						for (int j = 0; j < 7; j++) {
							ClassDayInfo tempDayInfo = new ClassDayInfo();
							tempDayInfo.setDayId(j);
							if (schedObj.arrWeekInfo[j] == 1) {
								tempDayInfo.setChecked(true);
							} else {
								tempDayInfo.setChecked(false);
							}
							arrDay.add(tempDayInfo);
						}
						info.setArrDay(arrDay);
					} else if (schedObj.byRepeatType == EVERY_X_DAYS) {
						info.setPropertiesDay(schedObj.wDay);

					} else if (schedObj.byRepeatType == MONTHLY) {
						info.setPropertiesDay(schedObj.wDay);

					} else if (schedObj.byRepeatType == YEARLY) {
						info.setPropertiesDay(schedObj.wDay);
						info.setPropertiesMonth(schedObj.wMonth);

					} else if (schedObj.byRepeatType == NEVER_REPEAT) {
						info.setPropertiesDay(schedObj.wDay);
						info.setPropertiesMonth(schedObj.wMonth);
						info.setPropertiesYear(schedObj.wYear);
					}

					if (schedObj.wStartMonth == 0 && schedObj.wStartDate == 0) {
						info.setPostponeMonth(0);
						info.setPostponeDay(0);
					} else {
						info.setPostponeMonth(schedObj.wStartMonth);
						info.setPostponeDay(schedObj.wStartDate);
					}

					// Time types: 60 on time, 61 sunrise, 62 sunset; offsets: 63 at, 64 before, 65 after
					if (schedObj.byOnMacroStartType != TYPE_NOTSCHEDULED) {
						if (schedObj.byOnMacroStartType == TYPE_ONTIME) {
							info.setStartTimeType(60);
						} else if (schedObj.byOnMacroStartType == TYPE_AT_SUNRISE) {
							info.setStartTimeType(61);
							info.setStartAtBeforeAfter(63);
						} else if (schedObj.byOnMacroStartType == TYPE_BEFORE_SUNRISE) {
							info.setStartTimeType(61);
							info.setStartAtBeforeAfter(64);
						} else if (schedObj.byOnMacroStartType == TYPE_AFTER_SUNRISE) {
							info.setStartTimeType(61);
							info.setStartAtBeforeAfter(65);
						} else if (schedObj.byOnMacroStartType == TYPE_AT_SUNSET) {
							info.setStartTimeType(62);
							info.setStartAtBeforeAfter(63);
						} else if (schedObj.byOnMacroStartType == TYPE_BEFORE_SUNSET) {
							info.setStartTimeType(62);
							info.setStartAtBeforeAfter(64);
						} else if (schedObj.byOnMacroStartType == TYPE_AFTER_SUNSET) {
							info.setStartTimeType(62);
							info.setStartAtBeforeAfter(65);
						}
						// Converts the 24-hour value to 12-hour form plus a PM flag. Example: 0
						// becomes 12 AM, 11 stays 11 AM, 12 becomes 12 PM and 13 becomes 1 PM.
						if (schedObj.wOnMacroHour > 11) {
							info.setStartPM(true);
							int hour = schedObj.wOnMacroHour - 12;
							if (hour == 0) {
								hour = 12;
							}
							info.setStartHour(hour);
						} else {
							info.setStartPM(false);
							int hour = schedObj.wOnMacroHour;
							if (hour == 0) {
								hour = 12;
							}
							info.setStartHour(hour);
						}
						info.setStartMin(schedObj.wOnMacroMin);
					}

					if (schedObj.byOffMacroStartType != TYPE_NOTSCHEDULED) {
						if (schedObj.byOffMacroStartType == TYPE_ONTIME) {
							info.setStopTimeType(60);
						} else if (schedObj.byOffMacroStartType == TYPE_AT_SUNRISE) {
							info.setStopTimeType(61);
							info.setStopAtBeforeAfter(63);
						} else if (schedObj.byOffMacroStartType == TYPE_BEFORE_SUNRISE) {
							info.setStopTimeType(61);
							info.setStopAtBeforeAfter(64);
						} else if (schedObj.byOffMacroStartType == TYPE_AFTER_SUNRISE) {
							info.setStopTimeType(61);
							info.setStopAtBeforeAfter(65);
						} else if (schedObj.byOffMacroStartType == TYPE_AT_SUNSET) {
							info.setStopTimeType(62);
							info.setStopAtBeforeAfter(63);
						} else if (schedObj.byOffMacroStartType == TYPE_BEFORE_SUNSET) {
							info.setStopTimeType(62);
							info.setStopAtBeforeAfter(64);
						} else if (schedObj.byOffMacroStartType == TYPE_AFTER_SUNSET) {
							info.setStopTimeType(62);
							info.setStopAtBeforeAfter(65);
						}
						// Same 24-to-12-hour conversion as the start time, applied to the stop
						// time.
						if (schedObj.wOffMacroHour > 11) {
							info.setStopPM(true);
							int hour = schedObj.wOffMacroHour - 12;
							if (hour == 0) {
								hour = 12;
							}
							info.setStopHour(hour);
						} else {
							info.setStopPM(false);
							int hour = schedObj.wOffMacroHour;
							if (hour == 0) {
								hour = 12;
							}
							info.setStopHour(hour);
						}
						info.setStopMin(schedObj.wOffMacroMin);
					}
				}
			}
			// Type 1 sets status 1. Type 3 sets status 2 and copies byState_Value into occurMin.
			// Any other type leaves the status unset and the properties id as the schedule left
			// it.
			ITCData.Event_Status_Info statusObj = GetStatusInfo(tempEvt.dwEventTimerID);
			if (statusObj != null) {
				if (statusObj.byState_Type == 1) {
					log.print("[KSY01-16] byState_Type 1: Current Running... ");
					info.setStatus(1);
					info.setPropertiesId(0);
				} else if (statusObj.byState_Type == 3) {
					log.print("[KSY01-16] byState_Type 2: Will Occur later.. ");
					info.setStatus(2);
					info.setPropertiesId(0);
					info.setOccurMin(statusObj.byState_Value);
				}
			} else {
				log.print("[KSY01-16] byState_Type 1: No status ");
				info.setPropertiesId(-1);
			}
			m_arr.add(info);
		}

		// This row is always appended, even when there are no timers, so the returned list is
		// never empty.
		ClassEventInfo info = new ClassEventInfo();
		info.setEventId(-1);
		info.setEventName("Edit Event Notifications");
		m_arr.add(info);

		return m_arr;
	}

	/**
	 * Linear search returning the first status whose dwEventID matches, or null if none does.
	 */
	ITCData.Event_Status_Info GetStatusInfo(int id) {
		ITCData.Event_Status_Info tempInfo = null;
		boolean exist = false;
		for (int i = 0; i < m_pArrEventStatusInfo.size(); i++) {
			ITCData.Event_Status_Info info = m_pArrEventStatusInfo.get(i);
			if (info.dwEventID == id) {
				exist = true;
				tempInfo = info;
				return tempInfo;
			}
		}
		return tempInfo;
	}

	/**
	 * Linear search returning the first schedule whose dwEventTimerID matches, or null if none
	 * does.
	 */
	ITCData.Event_Sched_Obj GetScheduledObj(int id) {
		ITCData.Event_Sched_Obj tempObj = null;
		boolean exist = false;
		for (int i = 0; i < m_pArrEventSched.size(); i++) {
			ITCData.Event_Sched_Obj obj = m_pArrEventSched.get(i);
			if (obj.dwEventTimerID == id) {
				exist = true;
				tempObj = obj;
				return tempObj;
			}
		}
		return tempObj;
	}

	/**
	 * Sends the room id. The reply holds one count, then that many timer records in the same 9 + L
	 * layout as GetEventTimerTable, then the same number of 6-byte option records: a 4-byte id, a
	 * mode byte and an option byte. Both lists are cleared only after a successful send.
	 */
	public void GetNotiOptionTable() {
		log.print("[KSY01-16] OEventListActivity::GetNotiOptionTable");
		try {
			byte bData[] = DBParser.IntToByte(mCore.m_struEventModuleData.nRoomID);
			if (!SendToBS(4349, bData, 4)) {
				log.print("[KSY01-16] [OAlarmClockActivity] 557 Get NotiOption Table Fail!");
				return;
			}

			// Success
			m_pArrEvent_Noti_Timer.clear();
			m_pArrEvent_Noti_Option.clear();

			System.arraycopy(m_pRecvBSData.byData, 0, bData, 0, 4);
			int dwNumOfEvent = DBParser.ByteToInt(bData);
			log.print("[KSY01-16] [OEventListActivity] 568 Num of Event Notification " + dwNumOfEvent);

			int index = 4;
			for (int i = 0; i < dwNumOfEvent; i++) {
				ITCData.Event_Timer test = new ITCData.Event_Timer();
				System.arraycopy(m_pRecvBSData.byData, index, bData, 0, 4);
				test.dwEventTimerID = DBParser.ByteToInt(bData);
				index += 4;

				System.arraycopy(m_pRecvBSData.byData, index, bData, 0, 4);
				test.dwButNameLen = DBParser.ByteToInt(bData);
				int nButNameLen = test.dwButNameLen;
				index += 4;
				if (256 < nButNameLen)
					test.dwButNameLen = 255;

				byte name[] = new byte[1024];
				for (int k = 0; k < test.dwButNameLen; k++) {
					name[k] += m_pRecvBSData.byData[index + k];
				}
				test.szButName = new String(name, 0, test.dwButNameLen);
				index += nButNameLen;
				test.byIsPairMacro = m_pRecvBSData.byData[index++];

				log.print("[KSY01-16] Event Noti Timer[" + i + "] ID:" + test.dwEventTimerID + " Name:" + test.szButName);

				m_pArrEvent_Noti_Timer.add(test);
			}

			for (int i = 0; i < dwNumOfEvent; i++) {
				ITCData.Event_Noti_Option option = new ITCData.Event_Noti_Option();
				System.arraycopy(m_pRecvBSData.byData, index, bData, 0, 4);
				option.dwEventID = DBParser.ByteToInt(bData);
				index += 4;

				option.byMode = m_pRecvBSData.byData[index++];
				option.byNoti_opt = m_pRecvBSData.byData[index++];

				log.print("[KSY01-16] Event Noti Option[" + i + "] ID:" + option.dwEventID + " Mode:" + option.byMode + " opt:" + option.byNoti_opt);

				m_pArrEvent_Noti_Option.add(option);
			}
		} catch (Exception e) {
			log.print("[KSY01-16] 801 GetNotiOptionTable Exception");
			e.printStackTrace();
		}
	}

	/**
	 * Closes any dialog already open, then hands a new NotificationType2 and its text Bundle to
	 * mCore.send2UI with code 110. Only the yes button triggers setCancelAll; any button closes
	 * the dialog, and onTimeOut does nothing.
	 */
	public void cancelAll() {
        if (mEventNotification != null) {
            mEventNotification.quit();
        }
        Bundle data = new Bundle();
        data.putString("title", "Event Notification");
        data.putBoolean("is_alert", false);
        data.putString("content", "Are you sure you want to cancel all events?");
        data.putInt("timeout", 60);
        data.putString("btn_yes", "Yes");
        data.putString("btn_yes_commnet", "Cancel all events");
        data.putString("btn_no", "No");
        data.putString("btn_no_commnet", "Do not cancel all events");
        data.putInt("nModuleUsing", -1);

        mEventNotification = new NotificationType2();
        mEventNotification.setOnBtnListener(new NotificationFragment.OnBtnListener() {

            @Override
            public void onDestroy(NotificationFragment f) {

                mEventNotification = null;
            }

            @Override
            public void onBtnClicked(NotificationFragment f, int resId, int code) {
                if (resId == R.id.ll_noti_yes_bg) {

                    setCancelAll();
                }
                mEventNotification.quit();
            }

            @Override
            public void onTimeOut(NotificationFragment f) {

            }

        });
        mCore.send2UI(110, mEventNotification, data);
	}

	/**
	 * Sends the cancel request for the current room on the work thread while holding the buffer
	 * lock. A failure is only logged, and nothing triggers a refresh, so the next poll is what
	 * shows the result.
	 */
	public void setCancelAll() {
		log.print("setCancelAll");
		setThreadRunnable(new Runnable() {
			public void run() {
				synchronized (m_pRecvBSData) {
					byte bData[] = DBParser.IntToByte(mCore.m_struEventModuleData.nRoomID);
					if (!SendToBS(4343, bData, 4)) {
						log.print("Calcel All Event Fail!");
						return;
					}
				}
			}
		});
	}

	/**
	 * Copies the first nDataLen bytes of the payload, tags the request with module flag 11 and
	 * port 0, and asks for an acknowledgement with a wait time of 3000. The reply lands in
	 * m_pRecvBSData, and success means only that its nCmd equals 4346. A null payload still sends
	 * nDataLen as the length.
	 */
	boolean SendToBS(int nCmd, byte[] pbyData, int nDataLen) {
		ITCData.Send_Bs_Data sData = new ITCData.Send_Bs_Data();
		sData.nModuleFlag	= 11;
		sData.nCmd 			= nCmd;
		if (pbyData != null) {
			System.arraycopy(pbyData, 0, sData.byData, 0, nDataLen);
		}
		sData.nDataLen		= nDataLen;
		sData.nPort			= 0;
		sData.bWaitAck		= true;
		sData.nWaitTime		= 3000;
		
		mCore.SendToBSByModule(sData, m_pRecvBSData);

		log.print("m_pRecvBSData.nCmd: " + m_pRecvBSData.nCmd);

		return (m_pRecvBSData.nCmd == 4346);
	}

	/**
	 * Returns eight entries with ids 0 to 7, in repeat-type order, each carrying a title and a
	 * one-line description.
	 */
	public ArrayList<ClassEventPropertiesInfo> getArrEventProperties() {
		ArrayList<ClassEventPropertiesInfo> arr = new ArrayList<ClassEventPropertiesInfo>();
		for (int i = 0; i < 8; i++) {
			ClassEventPropertiesInfo classInfo = new ClassEventPropertiesInfo();
			classInfo.setPropertiesId(i);
			switch (i) {
			case EVERYDAY:
				classInfo.setPropertiesTitle("Everyday");
				classInfo.setPropertiesValue("Event occurs every day");
				break;
			case ODD_DAYS:
				classInfo.setPropertiesTitle("Odd Days");
				classInfo.setPropertiesValue("Event on odd days only");
				break;
			case EVEN_DAYS:
				classInfo.setPropertiesTitle("Even Days");
				classInfo.setPropertiesValue("Event on even days only");
				break;
			case DAYS_OF_THE_WEEK:
				classInfo.setPropertiesTitle("Days of the Week");
				classInfo.setPropertiesValue("select the day(s) of the week");
				break;
			case EVERY_X_DAYS:
				classInfo.setPropertiesTitle("Every XX Days");
				classInfo.setPropertiesValue("select the specific number of days");
				break;
			case MONTHLY:
				classInfo.setPropertiesTitle("Monthly");
				classInfo.setPropertiesValue("Event only once a month");
				break;
			case YEARLY:
				classInfo.setPropertiesTitle("Yearly");
				classInfo.setPropertiesValue("Event only once a year");
				break;
			case NEVER_REPEAT:
				classInfo.setPropertiesTitle("Never Repeat");
				classInfo.setPropertiesValue("Event occurs only once");
				break;
			}
			arr.add(classInfo);
		}

		return arr;
	}

	/**
	 * Only EVERYDAY, ODD_DAYS and EVEN_DAYS have text; any other id returns null.
	 */
	public String getPropertiesValue(int propertiesId) {
		String value = null;
		switch (propertiesId) {
		case EVERYDAY:
			value = "Everyday";
			break;
		case ODD_DAYS:
			value = "Odd Days";
			break;
		case EVEN_DAYS:
			value = "Even Days";
			break;
		}

		return value;
	}


}
