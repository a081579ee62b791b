/*
 * Loads the room's alarm table from the BS, shows it through an AlarmClock child fragment, toggles
 * an alarm on or off when its row is touched, and stacks AlarmClockEdit fragments over the list
 * for editing. init queues CMD_ALARM_ASYNC_LOAD, and handleWorkThread then runs GetAlarmTable and
 * getArrAlarmClockInfo off the UI thread and hands the list back with id 700, which
 * handleUIMessage tests for. m_pArrDispAlarm holds the raw alarm records and m_arrInfo holds their
 * display form in the same order, so one row position indexes both. m_pRecvBSData is reused by
 * every SendToBS call, and m_bLockTouch lets only one on/off toggle run at a time. Two state
 * listeners keep mAlarmClock and the mSubAddViews stack in step with child fragments attaching and
 * detaching.
 */
package com.bratevo.tcandroid.module.alarm;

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
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.module.alarm.data.ClassAlarmClockInfo;
import com.bratevo.tcandroid.module.alarm.data.ClassDayInfo;
import com.bratevo.tcandroid.viewtype.DefaultFragment;
import com.bratevo.tcandroid.viewtype.EventFragment;

import java.util.ArrayList;
import java.util.Stack;

public class AlarmMainModule extends EventFragment {

	/**
	 * Caps alarm names in GetAlarmTable: a longer name keeps only its first MAX_NAME_LEN - 1
	 * bytes, though the read offset still skips the full length.
	 */
	final int MAX_NAME_LEN = 256;		// 알람 이름 Max Size
	final int NEVER_REPEAT = 1;			// 알람 반복 설정 - Alarm Never 
	final int DAYS_OF_THE_WEEK =2;		// 알람 반복 설정 - Alarm Every Week
	final int EVERYDAY = 3;				// 알람 반복 설정 - Alarm Everyday
	
	/**
	 * Null means no AlarmClock is attached, so handleUIMessage builds a new one instead of
	 * refreshing the old one; onDestroyView and a DETACHED state both reset it to null.
	 */
	private AlarmClock mAlarmClock;

	private View mRoot;

	/**
	 * Edit fragments in attach order, pushed on ATTACHED and removed on DETACHED by
	 * mSubAddFragmentStateListener; it is created in onCreateView, and quit pops and quits each
	 * entry.
	 */
	private Stack<DefaultFragment> mSubAddViews;
 

	/*!	\var m_pRecvBSData
		\brief  Used to send the cmd and recv the cmd data from BS.
	*/
	public ITCData.Recv_Bs_Data  m_pRecvBSData = new ITCData.Recv_Bs_Data(); 
	
	/*!	\var m_pArrDispAlarm
		\brief  Alarm의 시간과 Scheduler 정보
	*/
	public ArrayList<ITCData.Alarm_Timer_Obj> m_pArrDispAlarm = new ArrayList<ITCData.Alarm_Timer_Obj>();

	/*!	\var m_pChangedAlarmObj
		\brief 	Changed Alarm Obj
	*/	
	ITCData.Alarm_Timer_Obj m_pChangedAlarmObj;

	/*!	\var m_arrInfo
		\brief  위젯에 띄워줄 알람의 이름과 시간 정보.
	*/
	ArrayList<ClassAlarmClockInfo> m_arrInfo = new ArrayList<ClassAlarmClockInfo>();

	/*!	\const m_bLockTouch
		\brief  Lock Touch
	*/
	private boolean m_bLockTouch = false;

	
	/**
	 * Container of the AlarmClock list; it is hidden while any sub fragment is stacked and shown
	 * again once the stack empties.
	 */
	private View id_alarm_clock_view;

	public static final int CMD_ALARM_ASYNC_LOAD = 700;

	/**
	 * Both ids equal 700, so the message posted as MSG_ALARM_SHOW_VIEWPAGER is the one
	 * handleUIMessage accepts under CMD_ALARM_ASYNC_LOAD.
	 */
	public static final int MSG_ALARM_INDEX_START = 700;
	public static final int MSG_ALARM_SHOW_VIEWPAGER = MSG_ALARM_INDEX_START + 0;
	public AlarmMainModule() {
		super(true);

	}
	
	@Override
	public void updateView() {
		// Only a live fragment reloads; the work is posted to the UI thread because init shows the
		// waiting indicator.
		if (!isStopFragment()) {
			SetUiRunnable(new  Runnable() {
				@Override
				public void run() {
					TCApp.getStatusBar().setPageInfo(null);
					init();
				}
			});
			// UI가 살아있을 때 Access 가능함.
		}
	}

	@Override
	public void handleUIMessage(Message msg) {
		if(msg.what == CMD_ALARM_ASYNC_LOAD){
			// The list is built by getArrAlarmClockInfo from m_pArrDispAlarm in the same order,
			// which onTouch relies on when it reads both lists at one position.
			m_arrInfo = (ArrayList<ClassAlarmClockInfo>) msg.obj;
			if(mAlarmClock==null){
				updateAlarmView(new AlarmClock(this));
			}else{
				mAlarmClock.updateView();
			}
			TCApp.getStatusBar().setPageInfo(null);
			// Closes the waiting indicator that init opened before the load.
			HideWaiting();

		}

	}

	@Override
	public void handleWorkThread(int msg, Object objVal) {
		if(msg == CMD_ALARM_ASYNC_LOAD){
			// GetAlarmTable must finish before getArrAlarmClockInfo, which reads the
			// m_pArrDispAlarm list that GetAlarmTable fills.
			GetAlarmTable();
			SetUiTimer(MSG_ALARM_SHOW_VIEWPAGER, 0, getArrAlarmClockInfo());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater,container, savedInstanceState);	

		mRoot = inflater.inflate(R.layout.alarm_module_main,container,false);
		id_alarm_clock_view = mRoot.findViewById(R.id.id_alarm_clock_view);
		mSubAddViews  = new Stack<DefaultFragment>();

		// Starts the first asynchronous load as soon as the root view and stack exist.
		init();


		return mRoot;

	}


	@Override
	public boolean quit() {
		// Each stacked edit fragment is quit before the module itself quits.
		while(!mSubAddViews.isEmpty()){ // Destory Stack FragmentView 
            DefaultFragment fragment = mSubAddViews.pop();
            if(fragment != null){
                fragment.quit();
            }
        }

		return super.quit();
	}

	@Override
	public void dispatchTouchEvent(MotionEvent ev) {

	}
	
	/**
	 * The AlarmClock is quit and dropped so that the next load creates a fresh one; clearing
	 * m_bLockTouch keeps touches from staying blocked after the view is rebuilt.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if(mAlarmClock!=null){
			mAlarmClock.quit();
		}
		mAlarmClock = null;

		HideWaiting();
		// Releases a touch lock held by a send that is still in progress.
		m_bLockTouch = false;
	
	}

	/**
	 * FragmentState Listener
	 */
	private DefaultFragment.OnFragmentStateListener mAlarmClockStateListener = new DefaultFragment.OnFragmentStateListener(){
		@Override
		public void onState(final DefaultFragment fragment , ITCData.FragmentState state) {
			final ITCData.FragmentState mState = state;
			// State changes are applied on the UI thread, since they touch views and fragment
			// transactions.
			SetUiRunnable(new Runnable() {
				@Override
				public void run() {
					try {
						// QUIT removes the fragment, DETACHED hides the list container, and any
						// other state is treated as the AlarmClock going live, so the fragment is
						// cast and the container shown.
						if(mState == ITCData.FragmentState.QUIT){
							FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
							transaction.remove(fragment);
							transaction.commitAllowingStateLoss();
						}else{
							if(mState == ITCData.FragmentState.DETACHED){
								id_alarm_clock_view.setVisibility(View.GONE);
								mAlarmClock = null;
							}else{
								// This cast expects only AlarmClock instances on this listener;
								// updateAlarmView is the only place shown that registers it.
								mAlarmClock = (AlarmClock)fragment;
								id_alarm_clock_view.setVisibility(View.VISIBLE);
							}
						}

					}catch(Exception e) {
						e.printStackTrace();
					}
					log.print("mSubFragmentStateListener"+ "  fragment : " + fragment + " state : "+ mState);
				}
		
			});
		}
		
	};
	
	private DefaultFragment.OnFragmentStateListener mSubAddFragmentStateListener = new DefaultFragment.OnFragmentStateListener(){
		@Override
		public void onState(final DefaultFragment fragment , ITCData.FragmentState state) {
			final ITCData.FragmentState mState = state;
			SetUiRunnable(new Runnable() {
				@Override
				public void run() {
					try {
						if(mState == ITCData.FragmentState.QUIT){
							FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
							transaction.remove(fragment);
							transaction.commitAllowingStateLoss();
						}else{
							// ATTACHED pushes the fragment and hides the list; QUIT removes it
							// from the child manager, and other states leave the stack unchanged.
							if(mState== ITCData.FragmentState.ATTACHED){								
								mSubAddViews.push(fragment);
								id_alarm_clock_view.setVisibility(View.GONE);
							}else if(mState ==  ITCData.FragmentState.DETACHED){
								// wasTop must be read before remove changes the top. With stack
								// [A, B], B detaching resumes A; if A detaches first, B stays on
								// top and is not resumed.
								boolean wasTop = !mSubAddViews.isEmpty() && mSubAddViews.peek() == fragment;
								mSubAddViews.remove(fragment);
								if(!mSubAddViews.isEmpty()){
									DefaultFragment topFragment = mSubAddViews.peek();
									if(topFragment!=null && wasTop) {
										topFragment.onResume();
									}
								}else{
									// Once no edit fragment is left, the alarm list becomes
									// visible again.
									id_alarm_clock_view.setVisibility(View.VISIBLE);
								}
							}
						}

					}catch(Exception e) {
						e.printStackTrace();
					}
					log.print("mPopupAddFragmentStateListener"+ "  fragment : " + fragment + " state : "+ mState);
				}
		
			});		
		}
		
	};	
	
	public void init(){
		try {
			log.print("AlarmMainModule onResume");
			// The touch lock is cleared on every reload so that a toggle cut short cannot keep
			// rows locked.
			m_bLockTouch = false;
			ShowWaiting();
			// UI가 살아있을 때 Access 가능함.
			setThreadEvent(CMD_ALARM_ASYNC_LOAD);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}


	/*************************************************************
	 * Method 와 Event
	 **************************************************************/


	private void  updateAlarmView(DefaultFragment targetFragment) {
		// No transaction is started once the activity is finishing.
		if(getActivity().isFinishing()){
			return;
		}

		DefaultFragment uiFragment = targetFragment;
		FragmentManager childmanager =this.getChildFragmentManager();
		if(uiFragment!=null){
			uiFragment.setOnFragmentStateListener(mAlarmClockStateListener);
			FragmentTransaction transaction = childmanager.beginTransaction();
			// Replace keeps at most one fragment in the list container; commitAllowingStateLoss
			// lets the commit go through even after the state has been saved.
			transaction.replace(R.id.id_alarm_clock_view, uiFragment);
			transaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Fragments are added, not replaced, so each edit view stacks over the ones before it; the
	 * cast below needs a DefaultFragment, and a null fragment is ignored.
	 */
	public void updateSubAddFragment(Fragment fragment) {
		FragmentManager manager = getChildFragmentManager();

		if(fragment!=null){
			Fragment addFragment = fragment;
			log.print("updateSubAddFragment " + addFragment);
			((DefaultFragment)addFragment).setOnFragmentStateListener(mSubAddFragmentStateListener);
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.add(R.id.id_alarm_sub_view, addFragment);
			transaction.commitAllowingStateLoss();
		}
	}	
	
	/** 	Ui Event Handler
	 *  @param view	View
	 *  @param event Motion Event
	 **/
	public void onTouch( View view, MotionEvent event,  final int position) {

		// 선택된 Ui 값 비교
		if(m_bLockTouch){
			return;
		}
		int uiID = view.getId();
		switch(uiID) {
		// Pressing the row only beeps; releasing it starts the toggle on a worker thread.
		case R.id.ll_bg:{
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				mCore.PlayHapticBeep(); 
			}else if(event.getAction() == MotionEvent.ACTION_UP) {
				// 얼람 on/off 저장하기
				// 1. SetAlarm 데이터
				// 2. bs에 반응
				m_bLockTouch = true;
				// The lock is set before the worker starts, and every path through the runnable
				// clears it, so touches are ignored until the send finishes.
				setThreadRunnable(new Runnable() {
					public void run() {
						try {
							// A position outside m_pArrDispAlarm throws, and the catch below
							// releases the lock.
							m_pChangedAlarmObj = m_pArrDispAlarm.get(position);
							// 알람이 설정되지 않았을 경우에는 동작하지 않음
							if(m_pChangedAlarmObj.bIsScheduled){
								// 변경될 on/off 값
								byte byIsOn = m_pChangedAlarmObj.byIsOn;
								// Toggle rule: a current value of 1 becomes 0, and any other value
								// becomes 1.
								byte byNewIsOn = 1;
								if(byIsOn == 1){
									byNewIsOn = 0;
								}
								
								log.print("[K01-15] [OAlarmClockActivity] 357 SetChangeAlarmState "+ byIsOn+" -> "+ byNewIsOn);
								// Send
								byte[] byteData = new byte[1024];
								// RoomID
								System.arraycopy(DBParser.IntToByte(mCore.m_struAlarmModuleData.nRoomID), 0, byteData, 0, 4);
								int nDataLen = 0;
								nDataLen+=4; 
								// Alarm ID
								System.arraycopy(DBParser.IntToByte(m_pChangedAlarmObj.dwAlarmID), 0, byteData, nDataLen, 4);
								nDataLen+=4;
								// Bytes 8 to 15 are left as zero from the new array. The full
								// record is room ID at 0, alarm ID at 4, hour, minute, second and
								// millisecond at 16, 18, 20 and 22, on/off at 24, repeat type at
								// 25, days at 26 and MAC at 27, for 33 bytes in all.
								nDataLen+=8;
								// Hour
								System.arraycopy(DBParser.IntToByte(m_pChangedAlarmObj.struActTime.wHour), 0, byteData, nDataLen, 2);
								nDataLen+=2;
								// Minute
								System.arraycopy(DBParser.IntToByte(m_pChangedAlarmObj.struActTime.wMinute), 0, byteData, nDataLen, 2);
								nDataLen+=2;
								// Second
								System.arraycopy(DBParser.IntToByte(m_pChangedAlarmObj.struActTime.wSecond), 0, byteData, nDataLen, 2);
								nDataLen+=2;
								// Millisec
								System.arraycopy(DBParser.IntToByte(m_pChangedAlarmObj.struActTime.wMilliseconds), 0, byteData, nDataLen, 2);
								nDataLen+=2;
								// On or Off Info
								byteData[nDataLen++] =byNewIsOn;
								// Repeat Info
								byteData[nDataLen++] =m_pChangedAlarmObj.byRepeatType;
								byteData[nDataLen++] =m_pChangedAlarmObj.byDaysofWeek;
								// Target MAC
								System.arraycopy(mCore.m_struAlarmModuleData.byMY_MAC, 0, byteData, nDataLen, 6);
								nDataLen+=6;
								// Command 4322 counts as sent only when the reply comes back as
								// 4323; on failure no notice is shown.
								if(!SendToBS(4322, byteData,nDataLen)){
									log.print("ALARM_CMD_SET_ALARM Fail!");
								}else{
									final byte byNewOn  = byNewIsOn;
									SetUiRunnable(new Runnable(){

										@Override
										public void run() {
											// m_arrInfo is read at the same position as
											// m_pArrDispAlarm, which holds as long as both come
											// from the same load.
											ClassAlarmClockInfo info = m_arrInfo.get(position);
											String minute = String.format("%02d" , info.getMin());
											String message;
											if(byNewOn == 1){
												message = info.getAlarmClockName()+"\n has been turned on\nfor a time of\n"+info.getHour() + ":" + minute; 
												// The AM or PM suffix follows the 12-hour flag set
												// by getArrAlarmClockInfo; for example, hour 1,
												// minute 5 and PM gives "1:05PM".
												if(info.isPm()){
													message = message + "PM";
												}else{
													message = message + "AM";
												}
											}else{
												message = info.getAlarmClockName() +"\n has been turned off";
											}


											// The notice text and options are handed to
											// mCore.SetTimer; it does not wait for OK, with
											// nTimeout set to 3 and bAlert false.
											ITCData.Noti1_Info notiData = new ITCData.Noti1_Info();
											notiData.nTimeout = 3;
											notiData.bAlert = false;
											notiData.strTitle = "Notification";
											notiData.btn = "OK";
											notiData.strText = message;
											notiData.nModuleUsing = 7;
											mCore.SetTimer(1, 0, notiData);

									
										}

									});

								}
								// The lock is released whether or not the send succeeded.
								m_bLockTouch = false;
							}else{
								m_bLockTouch = false;
							}

						}catch(Exception e){
							// Index 에러
							e.printStackTrace();
							m_bLockTouch = false;

						}
					}
				});
			}
		}
		break;

		case R.id.ibtn_edit :{
			log.print("ibtn_edit");
			if(event.getAction() == MotionEvent.ACTION_UP) {
				// Only the release opens the edit fragment, passing the row position so that it
				// can find the alarm.
				updateSubAddFragment(new AlarmClockEdit(this,position));					
				} 

		}
		break;
		case R.id.ibtn_exit :{

			// On this button the press only beeps; the release does nothing here.
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				mCore.PlayHapticBeep();
			}
		}
		break;

		default:break;
		}
	}



	/** 	Send Data to BS
	 *   	@return boolean true/false
	 *   	@param	nCmd	Command
	 *   	@param	byData	Data
	 *   	@param	nDataLen	Data Length
	 **/		
	public boolean SendToBS(int nCmd, byte []byData, int nDataLen) {  
		
		// Returns true only when the reply left in the shared m_pRecvBSData has command 4323. A
		// null byData sends no payload but still reports nDataLen, which must fit both the
		// caller's array and the send buffer.
		ITCData.Send_Bs_Data pSendBsData = new ITCData.Send_Bs_Data();
		pSendBsData.nModuleFlag = 7;
		pSendBsData.nCmd = nCmd;
		if(byData != null) {
			System.arraycopy(byData, 0, pSendBsData.byData, 0, nDataLen);
		}
		pSendBsData.nDataLen = nDataLen;
		pSendBsData.nPort = 0;
		pSendBsData.bWaitAck = true;
		pSendBsData.nWaitTime = 3000;
		mCore.SendToBSByModule(pSendBsData, m_pRecvBSData);
		if(m_pRecvBSData.nCmd == 4323) {
			return true;
		}else{
			return false;
		}
	}
	 

	
	/**  	BS에 있는 알람 Table List를 불러와서 Local Table List로 생성
	 * */
	private void GetAlarmTable() { 

		// Reply layout: a 4-byte count, then per alarm ID 4, name length 4, name, repeat type 1,
		// days 1, eight 2-byte time fields, and on/off 1, i.e. 27 bytes plus the name. A 4-byte
		// name takes 31 bytes.
		log.print("[GetAlarmTable] Start! RoomID:"+mCore.m_struAlarmModuleData.nRoomID);

		// 전송하는 데이터 생성
		try{
			// The 4-byte room ID is the request payload; the same array is then reused as scratch
			// space for decoding integer fields.
			byte[] byteData = DBParser.IntToByte(mCore.m_struAlarmModuleData.nRoomID);
			// 2. bs에 반응

			if(!SendToBS(4321, byteData, 4)) {
				log.print("[GetAlarmTable] Get Alarm Table Fail!");
				// FIXME. 에러 처리.
				Thread.sleep(100);
				if(!SendToBS(4321, byteData, 4)) {
					return;
				}
			}
			// The old table is cleared only after a reply arrives, so a failed load keeps the
			// earlier rows.
			m_pArrDispAlarm.clear();

			int nOffset = 0;

			// copy alarm data into byteData
			System.arraycopy(m_pRecvBSData.byData, nOffset, byteData, 0, 4);
			// convert data to int
			int nNumAlarm = DBParser.ByteToInt(byteData);
			nOffset = nOffset+4; 


			log.print("[GetAlarmTable] Num of Alarm "+nNumAlarm);

			for(int i=0; i<nNumAlarm; i++){

				ITCData.Alarm_Timer_Obj pAlarmObj = new ITCData.Alarm_Timer_Obj();
				// Alarm ID
				System.arraycopy(m_pRecvBSData.byData, nOffset, byteData, 0, 4);
				pAlarmObj.dwAlarmID = (DBParser.ByteToInt(byteData));
				nOffset =nOffset+4;

				// Name Len
				System.arraycopy(m_pRecvBSData.byData, nOffset, byteData, 0, 4);
				pAlarmObj.dwNameLen =(DBParser.ByteToInt(byteData));
				nOffset = nOffset+4;

				// Name
				byte[] szName =  new byte[1024];
				// With a name length of 300, 255 bytes become the name and the offset still moves
				// by 300, keeping the next record aligned.
				if (pAlarmObj.dwNameLen > MAX_NAME_LEN) {
					int nTmp = pAlarmObj.dwNameLen;
					pAlarmObj.dwNameLen = MAX_NAME_LEN - 1;
					for (int a = 0; a < pAlarmObj.dwNameLen; a++) {
						szName[a] += m_pRecvBSData.byData[nOffset + a];
					}
					pAlarmObj.szName = new String(szName, 0,pAlarmObj.dwNameLen);
					nOffset += nTmp;
				} else {
					for (int a = 0; a < pAlarmObj.dwNameLen; a++) {
						szName[a] += m_pRecvBSData.byData[nOffset + a];
					}
					pAlarmObj.szName = new String(szName, 0,pAlarmObj.dwNameLen);
					nOffset =nOffset+pAlarmObj.dwNameLen;
				}

				// Repeat Type
				pAlarmObj.byRepeatType=(m_pRecvBSData.byData[nOffset]);
				nOffset=nOffset+1;

				// Repeat Day Bit (Daily or Day of the week)
				pAlarmObj.byDaysofWeek = (m_pRecvBSData.byData[nOffset]);
				nOffset=nOffset+1;

				// Year
				System.arraycopy(m_pRecvBSData.byData, nOffset, byteData, 0, 2);
				pAlarmObj.struActTime.wYear = (DBParser.ByteToInt(byteData));
				nOffset=nOffset+2;

				// Month
				System.arraycopy(m_pRecvBSData.byData, nOffset, byteData, 0, 2);
				pAlarmObj.struActTime.wMonth = (DBParser.ByteToInt(byteData));
				nOffset=nOffset+2;

				// DayofWeek - NOT Using
				System.arraycopy(m_pRecvBSData.byData, nOffset, byteData, 0, 2);
				pAlarmObj.struActTime.wDayOfWeek = (DBParser.ByteToInt(byteData));
				nOffset=nOffset+2;

				// Day
				System.arraycopy(m_pRecvBSData.byData, nOffset, byteData, 0, 2);
				pAlarmObj.struActTime.wDay = (DBParser.ByteToInt(byteData));
				nOffset=nOffset+2;

				// Hour
				System.arraycopy(m_pRecvBSData.byData, nOffset, byteData, 0, 2);
				pAlarmObj.struActTime.wHour = (DBParser.ByteToInt(byteData));
				nOffset=nOffset+2;

				// Minute
				System.arraycopy(m_pRecvBSData.byData, nOffset, byteData, 0, 2);
				pAlarmObj.struActTime.wMinute = (DBParser.ByteToInt(byteData));
				nOffset=nOffset+2;

				// Second - NOT Using
				System.arraycopy(m_pRecvBSData.byData, nOffset, byteData, 0, 2);
				pAlarmObj.struActTime.wSecond = (DBParser.ByteToInt(byteData));
				nOffset=nOffset+2;

				// MilliSecond - NOT Using
				System.arraycopy(m_pRecvBSData.byData, nOffset, byteData, 0, 2);
				pAlarmObj.struActTime.wMilliseconds = (DBParser.ByteToInt(byteData));
				nOffset=nOffset+2;

				// Is On/Off
				pAlarmObj.byIsOn = m_pRecvBSData.byData[nOffset];
				nOffset=nOffset+1;

				// An alarm counts as scheduled if any of year, month or day is nonzero; all three
				// at zero mark an empty slot.
				boolean bIsSet = false;
				if (pAlarmObj.struActTime.wYear != 0)		bIsSet = true;
				if (pAlarmObj.struActTime.wMonth != 0) 		bIsSet = true;
				if (pAlarmObj.struActTime.wDay != 0)  		bIsSet = true;
				if (bIsSet == true) {
					// Already schedule status
					pAlarmObj.bIsScheduled = true;
				} else {
					pAlarmObj.bIsScheduled = false;
				}
				// Is AM or PM (If 12 Hour is AM or PM. 0~11 Hour is AM 12~23 is PM)
				if ((pAlarmObj.struActTime.wHour >= 12) && (pAlarmObj.struActTime.wHour <= 23)) {
					pAlarmObj.bIsPM = true;
				}
				// 1Log Print
				log.print("[GetAlarmTable] "+ pAlarmObj.szName 
						+ "  bIsScheduled:" + pAlarmObj.bIsScheduled 
						+ " byIsOn " + pAlarmObj.byIsOn 
						+ "  byRepeatType " + pAlarmObj.byRepeatType
						+ "  byDaysofWeek " + pAlarmObj.byDaysofWeek 
						+ "   Hour " + pAlarmObj.struActTime.wHour 
						+ " Min " + pAlarmObj.struActTime.wMinute);
				// Add! 
				m_pArrDispAlarm.add(pAlarmObj);
			}
		}catch(Exception e) {
			log.print("GetAlarmTable Exception");
			e.printStackTrace();
		}

	}

	
	/**
	 * Day 정보 setting
	 * @param repeat_type 반복 방법, 요일
	 * @param byDaysofWeek 요일
	 * @return 요일 정보 리스트
	 */
	public ArrayList<ClassDayInfo> getArrDay(byte repeat_type, byte byDaysofWeek){
		
		log.print("getArrDay");
		ArrayList<ClassDayInfo> arrDay = new ArrayList<ClassDayInfo>();
		
		// Always yields seven entries, one per bit of byDaysofWeek; repeat_type is not read. For
		// example, 0x05 checks days 0 and 2.
		for(byte i=0;i<7;i++){
			ClassDayInfo info = new ClassDayInfo();
			info.setDayId(i);
			if(((byDaysofWeek) & (1<<i))!=0){
				info.setChecked(true);
			}else{
				info.setChecked(false);
			}
		
			arrDay.add(info);
		}
		return arrDay;
	}
	
	
	/**알람 리스트 만들기
	 * @return 알람info 리스트
	 */
	public ArrayList<ClassAlarmClockInfo> getArrAlarmClockInfo(){
		log.print("[getArrAlarmClockInfo]");
		ArrayList<ClassAlarmClockInfo> arrInfo = new ArrayList<ClassAlarmClockInfo>();
		// Builds one display record per raw alarm, in the same order, which keeps row positions
		// shared across both lists.
		for(int i=0; i<m_pArrDispAlarm.size(); i++){
			ITCData.Alarm_Timer_Obj pAlarm = m_pArrDispAlarm.get(i);
			ClassAlarmClockInfo info = new ClassAlarmClockInfo();
			info.setiAlarmClockId(pAlarm.dwAlarmID);
			info.setAlarmClockName(pAlarm.szName.trim());
			info.setArrDay(getArrDay(pAlarm.byRepeatType, pAlarm.byDaysofWeek));
			int nHour = 0; 
			log.print("[getArrAlarmClockInfo] pObj.struActTime.wHour : "+pAlarm.struActTime.wHour);
			// 24-hour to 12-hour conversion: 0 becomes 12 AM, 12 stays 12 PM, and 13 becomes 1 PM.
			if(pAlarm.struActTime.wHour>=12){
				log.print("[getArrAlarmClockInfo] setPm(true)");
				info.setPm(true);
				if(pAlarm.struActTime.wHour-12==0){  //0~11으로 되어있지 않음
					nHour=12;
				}else{
					nHour=pAlarm.struActTime.wHour-12;
				}
				info.setHour(nHour);
			}else{
				log.print("[getArrAlarmClockInfo] setPm(false)");
				info.setPm(false);
				if(pAlarm.struActTime.wHour==0){  //0~11으로 되어있지 않음
					nHour=12;
				}else{
					nHour=pAlarm.struActTime.wHour;
				}
				info.setHour(nHour);
			}
				
			info.setMin(pAlarm.struActTime.wMinute);
			if(pAlarm.bIsScheduled){
				if(pAlarm.byIsOn == 1){//on
					info.setAlarmClockOn(true);
					info.setAlarmClockStatus("Alarm is ON");
				}else{//off
					info.setAlarmClockOn(false);
					info.setAlarmClockStatus("Alarm is OFF");
				}
			}else{
				// Unscheduled alarms show hour and minute as -1 and count as off, whatever byIsOn
				// holds.
				info.setHour(-1);
				info.setMin(-1);
				info.setAlarmClockOn(false);
				info.setAlarmClockStatus("Not scheduled");
			}
			log.print("339 [OAlarmClockActivity:getArrAlarmClockInfo] i:"+i+" nHour:"+nHour
					+" nMinute:"+pAlarm.struActTime.wMinute);
			
			arrInfo.add(info);
		}
		
		return arrInfo;
	}


}
