/*
 * Shows and edits the vacation settings screen, reading a table of events, their vacation flags,
 * the overall vacation mode and a mail notification flag from the base station, and writing them
 * back on save. init binds the views and starts GetVacationEventTable, which sends command 4331 on
 * a worker thread, parses the reply bytes into m_pArrDispEvents, m_pArrStatus_Info and
 * m_pArrVacationTable, then posts getData to the UI thread to paint the ON/OFF status. A touch on
 * a list row goes through onTouch, which posts to btnHandler and acts on release only if that
 * message ran while the finger was still down. osTouch then plays the beep or toggles the mode,
 * and SaveData packs the table, mode and mail flag into one buffer and sends it as command 4332.
 */
package com.bratevo.tcandroid.module.vacation;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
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
import com.bratevo.tcandroid.data.ClassMSGViewInfo;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.viewtype.EventFragment;

import java.util.ArrayList;

/******************************************************************

	Vacation Edit UI

*******************************************************************/
public class VacationMain extends EventFragment implements View.OnTouchListener{
	
	/**
	 * Comes from inflate with a non-null root, so it is the container passed to
	 * populateViewForOrientation itself, and every findViewById below searches under it.
	 */
	private View mRoot;	
	
	public TextView overlayTitle = null;
	public TextView overlaySubTitle = null;
	public TextView tvVacationModeTitle = null;
	public TextView tvVacationModeValue = null;	
	public TextView tvVacationEventTitle = null;
	public TextView tvVacationEventValue = null;
	public TextView tvVacationEmailTitle = null;
	public TextView tvVacationEmailValue = null;	
	
	public VacationMain (VacationModule mModule) {
		mVacationModule = mModule;
	}
	
	/**
	 * Mode shown in the status text; getData copies it from m_bVacationMode except while a
	 * configuration change is in progress.
	 */
	private boolean isVacationOn = false;
	
	/**
	 * True from ACTION_DOWN on a list row until the next UP, CANCEL or MOVE on that row;
	 * btnHandler ignores its message once this is false.
	 */
	boolean m_bBtnDown = false;
	/**
	 * Set by btnHandler when a press is confirmed; an UP arriving while this is still false is
	 * swallowed with no action.
	 */
	boolean m_bDownEvent = false;
	
	/**
	 * True only while onConfigurationChanged rebuilds the layout; onTouch drops every event then,
	 * and getData keeps the old isVacationOn instead of rereading the mode.
	 */
	public boolean isConfigurationChanged = false;		
	public boolean m_bRotation = false;	
	
	/**
	 * Runs the message posted by btnDownEvent: if the row is still pressed it marks the press as
	 * confirmed, shows the pressed background and replays the copied DOWN event through osTouch,
	 * which plays the haptic beep.
	 */
	Handler btnHandler = new Handler(){		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);				
			if (m_bBtnDown == false)
				return;
			
			log.print("[btnHandler] ");
			
			m_bDownEvent = true;
			ClassMSGViewInfo pData = (ClassMSGViewInfo) msg.obj;			
			pData.view.setBackgroundResource(R.drawable.list_button_press);
			osTouch(pData.view, pData.event);			
		}
	};	
	

		@Override
	public void updateView() {
		// Skipped while the fragment is stopped; otherwise the whole table is fetched again and
		// the status repainted.
		if(!isStopFragment()){
			log.print("updateView GetVacationEventTable");
			GetVacationEventTable();
		}
	}	
	
	private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
		// Old children are cleared first so the layout for the current orientation replaces the
		// previous one instead of stacking on it; init then rebinds every view field.
		viewGroup.removeAllViewsInLayout();
		mRoot = inflater.inflate(R.layout.vacation_module_main, viewGroup);
		init();
	}
			
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);		
		isConfigurationChanged = false;
		// set as a dummy to prevent screen touch
		FrameLayout fl = new FrameLayout(getActivity());
		fl.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return true;
			}				
		});
		populateViewForOrientation(inflater, (ViewGroup)fl);
		
		return fl;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Raised before the layout is rebuilt so touches arriving mid-rebuild are ignored, and
		// lowered once the new views are bound.
		isConfigurationChanged = true;
		
		super.onConfigurationChanged(newConfig);
		populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup) getView());
		
		isConfigurationChanged = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		TCApp.getStatusBar().setPageInfo(null);		
	}	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();	
	}	
			
	
	public void init() {
		// Same module number that SendToBS puts in nModuleFlag.
		mCore.m_nCurrModule = 12;
		
		//---------- TitleBar Sub Info 
		overlayTitle = (TextView) mRoot.findViewById(R.id.overlay_title);
		overlayTitle.setTypeface(mFontNormal);
		overlaySubTitle = (TextView) mRoot.findViewById(R.id.overlay_sub_title);
		overlaySubTitle.setTypeface(mFontNormal);
		overlaySubTitle.setTextColor( getResources().getColor(R.color.j_white) );		
		
		tvVacationModeTitle = (TextView) mRoot.findViewById(R.id.tv_vacation_mode_title);
		tvVacationModeTitle.setTypeface(mFontBold);	
		tvVacationModeTitle.setTextColor( getResources().getColor(R.color.yellow) );		
		tvVacationModeValue = (TextView) mRoot.findViewById(R.id.tv_vacation_mode_value);
		tvVacationModeValue.setTypeface(mFontNormal);		
		tvVacationEventTitle = (TextView) mRoot.findViewById(R.id.tv_vacation_event_title);
		tvVacationEventTitle.setTypeface(mFontBold);	
		tvVacationEventTitle.setTextColor( getResources().getColor(R.color.yellow) );		
		tvVacationEventValue = (TextView) mRoot.findViewById(R.id.tv_vacation_event_value);
		tvVacationEventValue.setTypeface(mFontNormal);		
		tvVacationEmailTitle = (TextView) mRoot.findViewById(R.id.tv_email_noti_title);
		tvVacationEmailTitle.setTypeface(mFontBold);		
		tvVacationEmailValue = (TextView) mRoot.findViewById(R.id.tv_email_noti_value);
		tvVacationEmailValue.setTypeface(mFontNormal);
		tvVacationEmailValue.setTextColor( getResources().getColor(R.color.yellow) );	
		
		ImageView imgv = (ImageView) mRoot.findViewById(R.id.overlay_icon);
		imgv.setImageResource(R.drawable.icon_vacation);
		
		//regist touch event
		registerEvent();
				
		// ---------- Text Size Setting
		overlayTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_sub_title_1))));
		overlaySubTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_title_1))));
		
		tvVacationModeTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_top_line_1))));
		tvVacationModeValue.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_second_line_1))));
		tvVacationEventTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_top_line_1))));
		tvVacationEventValue.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_second_line_1))));
		tvVacationEmailTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_top_line_1))));
		tvVacationEmailValue.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_second_line_1))));
		
		LinearLayout list_container = (LinearLayout) mRoot.findViewById(R.id.main_container);

		// Scales a reference height of 420 (landscape) or 630 (portrait) by the main bar height
		// over REFERENCE_HEIGHT; for example, if the bar height equals REFERENCE_HEIGHT the list
		// is 420 or 630 px, and with a list count of 6 each row gets 70 or 105 px before the
		// padding is taken off.
		int list_height = (int)(TCApp.getMainBarHeight()*((double)420/TCApp.REFERENCE_HEIGHT));		
		if(!TCApp.isOrientationLandscape()) {
			list_height = (int)(TCApp.getMainBarHeight()*((double)630/TCApp.REFERENCE_HEIGHT));
		}

		for(int i=0;i<list_container.getChildCount();i++){
			View mLayout = list_container.getChildAt(i);

			// Each row gets an equal share of list_height minus the scroll padding, converted from
			// dp to pixels with the display metrics; the row's own params object is changed in
			// place.
			int nCount = getResources().getInteger(R.integer.layout_popup_list_count);
			int nHeight = list_height/nCount;
			float mRealSpace = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.layout_popup_list_scroll_padding), getResources().getDisplayMetrics());

			LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) mLayout.getLayoutParams();
			mParams.height = (int)(nHeight-mRealSpace);
		}		

		// Set Resource.
		overlayTitle.setText("Vacation Mode");
		overlaySubTitle.setText("Select : ");
		
		tvVacationModeTitle.setText("Vacation Mode ");
		tvVacationModeValue.setText("Turn ON or OFF");
		
		tvVacationEventTitle.setText("Edit Vacation Events");
		tvVacationEventValue.setText("What Events are active?");
		
		tvVacationEmailTitle.setText("Edit Email Notifications");			
		tvVacationEmailValue.setText("Turn Notification ON or OFF");
		
		log.print("init GetVacationEventTable");
		// Views are bound by now, so the fetch started here can paint the status when it posts
		// getData back.
		GetVacationEventTable();
	}
	
	
	public void registerEvent() {
		((ImageButton) mRoot.findViewById(R.id.ibtn_go_back)).setOnTouchListener(this);
		((ImageButton) mRoot.findViewById(R.id.ibtn_save)).setOnTouchListener(this);
		
		((LinearLayout) mRoot.findViewById(R.id.ll_vacation_mode_bg)).setOnTouchListener(this);			
		((LinearLayout) mRoot.findViewById(R.id.ll_vacation_event_bg)).setOnTouchListener(this);
		((LinearLayout) mRoot.findViewById(R.id.ll_email_noti_bg)).setOnTouchListener(this);
	}
	
	@Override
	public void handleUIMessage(Message msg) {

	}

	@Override
	public void handleWorkThread(int msg, Object obj) {

	}

	@Override
	public void dispatchTouchEvent(MotionEvent mEvent) {

	}

	public void getData () {
		// After a rotation the displayed value is kept and the flag cleared; otherwise the mode
		// parsed from the reply or toggled by the mode row is read through setData.
		if (this.isConfigurationChanged) {			
			this.isConfigurationChanged = false;
		} else {
			isVacationOn = (Boolean) this.setData();
		}
		
		showData();
	}		

	/**
	 * Looks the status views up on each call, since init may have rebuilt them, and shows green ON
	 * or red OFF from isVacationOn.
	 */
	public void showData() {
		TextView left = (TextView) mRoot.findViewById(R.id.tv_vacation_mode_left);
		left.setTypeface(mFontBold);
		left.setTextColor( getResources().getColor(R.color.yellow));
		
		TextView right = (TextView) mRoot.findViewById(R.id.tv_vacation_mode_right);
		right.setTypeface(mFontBold);
		right.setTextColor( getResources().getColor(R.color.yellow));
		
		TextView middle = (TextView) mRoot.findViewById(R.id.tv_vacation_mode_status);
		middle.setTypeface(mFontBold);
		
		if(isVacationOn) {
			middle.setText("ON");			
			middle.setTextColor( getResources().getColor(R.color.green));
		} else {
			middle.setText("OFF");
			middle.setTextColor( getResources().getColor(R.color.red));
		}
		
		left.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_second_line_1))));
		right.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_second_line_1))));
		middle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_list_second_line_1))));				
	}
	
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (this.isConfigurationChanged) {			
			return true;
		}
		log.print(new StringBuilder("[onTouch] event:").append(DBParser.EventName(event.getAction())).toString());
		
		switch(v.getId()) {						
		
		// able to move main screen
		case R.id.ibtn_go_back:
			ImageButton IB_back = (ImageButton)v;

			// Back button swaps its image on press and quits on release; the event then still
			// reaches osTouch below for the beep.
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				IB_back.setImageResource(R.drawable.button_exit_press);				
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				IB_back.setImageResource(R.drawable.button_exit_normal);				
				quit();
			}			
			break;
		case R.id.ibtn_save:
			ImageButton IB_save = (ImageButton)v;		
			
			// Landscape shows a save image and portrait a done image; the save itself starts from
			// osTouch on ACTION_UP.
			if (TCApp.isOrientationLandscape()) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					IB_save.setImageResource(R.drawable.button_save_press);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					IB_save.setImageResource(R.drawable.button_save_normal);						
				}
			} else {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					IB_save.setImageResource(R.drawable.button_done_press);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					IB_save.setImageResource(R.drawable.button_done_normal);						
				}
			}
			break;
		
		case R.id.ll_vacation_mode_bg:
			// A press only records state and posts to btnHandler; returning here keeps this DOWN
			// out of osTouch until btnHandler replays it.
			if(event.getAction() == MotionEvent.ACTION_DOWN) {		
				m_bBtnDown = true;
				m_bDownEvent = false;
				btnDownEvent(v, event);
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_MOVE) {
				m_bBtnDown = false;
				v.setBackgroundResource(R.drawable.list_button);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {				
				m_bBtnDown = false;
				v.setBackgroundResource(R.drawable.list_button);
				// Release reaches osTouch only after a confirmed press, and there the UP toggles
				// m_bVacationMode.
				if (!m_bDownEvent)
					return true;
			}			
			break;
		case R.id.ll_vacation_event_bg:			
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				m_bBtnDown = true;
				m_bDownEvent = false;
				btnDownEvent(v, event);
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_MOVE) {
				m_bBtnDown = false;
				v.setBackgroundResource(R.drawable.list_button);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {				
				m_bBtnDown = false;
				v.setBackgroundResource(R.drawable.list_button);
				if (!m_bDownEvent)
					return true;				
				
				// Opens the event editor popup through the module, handing it this fragment.
				VacationEditEvent ve = new VacationEditEvent(this);
				mVacationModule.updatePopupFragment(ve);						
			}			
			break;
			
		case R.id.ll_email_noti_bg:
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				m_bBtnDown = true;
				m_bDownEvent = false;
				btnDownEvent(v, event);
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_MOVE) {
				m_bBtnDown = false;
				v.setBackgroundResource(R.drawable.list_button);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {				
				m_bBtnDown = false;
				v.setBackgroundResource(R.drawable.list_button);
				if (!m_bDownEvent)
					return true;
				
				// Opens the email notification popup through the module, handing it this fragment.
				VacationEditEmail pEmailPopUp = new VacationEditEmail(this);				
				mVacationModule.updatePopupFragment(pEmailPopUp);				
			}
			break;
		}
		
		// Reached by both buttons and by row events not returned above; osTouch plays the beep and
		// runs the action.
		osTouch(v, event);
		
		return true;
	}
	
	private void btnDownEvent(View v, MotionEvent event) {

		log.print("[btnDownEvent] ");
		
		int highlight = R.drawable.additional_btn_press;
		// MotionEvent.obtain copies the event because the framework recycles the original after
		// dispatch, while the handler reads it later.
		ClassMSGViewInfo pData = new ClassMSGViewInfo(v, MotionEvent.obtain(event), highlight);
		
		// Sent with no delay, so the check runs on a later pass of the handler's queue, after this
		// touch has returned.
		Message msg = Message.obtain(btnHandler, 0, pData);	
		btnHandler.sendMessage(msg);
	}
	
	//--------------------------------------------------
	// common member variable
	//--------------------------------------------------	
	ITCData.Recv_Bs_Data m_pRecvBSData = new ITCData.Recv_Bs_Data(); // Result of BS communication.
	/**
	 * One entry per event in reply order; indexes line up with m_pArrStatus_Info.
	 */
	ArrayList<ITCData.Event_Timer> m_pArrDispEvents = new ArrayList<ITCData.Event_Timer>(); // save list
	/**
	 * Parallel to m_pArrDispEvents; bScheduled marks the events named in the vacation section of
	 * the reply.
	 */
	ArrayList<ITCData.VStatus_Info> m_pArrStatus_Info = new ArrayList<ITCData.VStatus_Info>(); //<Vacation_Info> Temp Data.
	/**
	 * Holds only scheduled events and is written by SaveData as an id plus a flag byte each.
	 */
	ArrayList<ITCData.Vacation_Obj> m_pArrVacationTable = new ArrayList<ITCData.Vacation_Obj>(); // Sent together with m_bSaveMailNotiState.
	
	/**
	 * Overall mode from the reply, flipped by the mode row and sent by SaveData.
	 */
	boolean m_bVacationMode = false;				 // -> Save Final Data			
	/**
	 * State last read from or acknowledged by the base station; copied from m_bSaveMailNotiState
	 * only after a successful save.
	 */
	boolean m_bCurMailNotiState = false;			 // -> Save Final Data
	/**
	 * Value that SaveData sends; starts equal to the fetched state.
	 */
	boolean m_bSaveMailNotiState = false;			 // -> Save Final Data
	
	boolean m_bDestroy = false;	
	private VacationModule mVacationModule;	
	
	/**
	 * Returns m_bVacationMode boxed; getData casts it back to Boolean.
	 */
	public Object setData() {
		return m_bVacationMode;
	}
	
	// first Time Init Data
	private void GetVacationEventTable(){
		log.print(new StringBuilder("GetVacationEventTable").toString());
		
		// Runs on the worker thread; if both requests fail it returns before posting getData, so
		// the screen keeps its previous status text.
		setThreadRunnable(new Runnable() {
			@Override
			public void run() {
				// Cleared on the worker thread before parsing, so the lists are only changed there.
				m_pArrDispEvents.clear();
				m_pArrStatus_Info.clear();
				m_pArrVacationTable.clear();
				try {							
					// One retry is made; a successful reply lands in m_pRecvBSData, which the
					// parsing below reads.
					if(SendToBS(4331, null, 0) != true) {
						log.print(new StringBuilder("GetVacationEventTable Fail!!").toString());
						if(SendToBS(4331, null, 0) != true) {
							log.print(new StringBuilder("GetVacationEventTable Fail2!!").toString());
							return;
						}
					}
					
					log.print(new StringBuilder("VACATION_CMD_GET_TABLE Sucess").toString());
					int nIdx = 0;
					int nPos = 0;
					int nNameLen = 0;
					byte[] temp4 = new byte[4];
					ITCData.Event_Timer m_objLoad;
					ITCData.VStatus_Info m_objTemp;
					
					// Read Display_Event_EventTimerID_Info from Byte. 
					System.arraycopy(m_pRecvBSData.byData, 0, temp4, 0, 4);					
					// Reply layout: event count, then per event an id, a name length, the name
					// bytes and one byte; for example one event with a 3-byte name fills bytes 4
					// to 15, leaving nPos at 16.
					int nDisplayTempSize = DBParser.ByteToInt(temp4);
					log.print("Num of Event :" + nDisplayTempSize);
					nPos = 4;
					
					for(nIdx = 0; nIdx < nDisplayTempSize; nIdx++)
					{
						m_objLoad = new ITCData.Event_Timer();
						m_objTemp = new ITCData.VStatus_Info();
						
						System.arraycopy(m_pRecvBSData.byData, nPos, temp4, 0, 4);
						nPos += 4;
						m_objLoad.dwEventTimerID	= DBParser.ByteToInt(temp4);					
						
						System.arraycopy(m_pRecvBSData.byData, nPos, temp4, 0, 4);
						nPos += 4;
						m_objLoad.dwButNameLen		= DBParser.ByteToInt(temp4);					
						// the full received length is skipped even when the stored name is truncated
						nNameLen = m_objLoad.dwButNameLen;
						
						if(256 < m_objLoad.dwButNameLen) {
							m_objLoad.dwButNameLen = 255;								
						}
						
						byte[] NameBuf = new byte[1024];
						for(int i=0; i<m_objLoad.dwButNameLen; i++) {
							NameBuf[i] += m_pRecvBSData.byData[nPos+i];
						}
						m_objLoad.szButName = new String(NameBuf, 0, m_objLoad.dwButNameLen);
						nPos += nNameLen;
						m_objLoad.byIsPairMacro		= m_pRecvBSData.byData[nPos++];						
					
						log.print(new StringBuilder("Event[").append(nIdx).append("] ID:").append(m_objLoad.dwEventTimerID).append(" Name:").append(m_objLoad.szButName).toString());
					
						m_pArrDispEvents.add(m_objLoad);						
						m_pArrStatus_Info.add(m_objTemp);
					}

					// Read Vacation_Mode_Info from Byte.  
					if(nDisplayTempSize > 0)
					{
						//<Vacation_Mode_Info>
						System.arraycopy(m_pRecvBSData.byData, nPos, temp4, 0, 4);
						nPos += 4;
						int nVacationTempSize = DBParser.ByteToInt(temp4);
						int nEventID = 0;

						log.print(new StringBuilder("Num of Vacation:").append(nVacationTempSize).toString());
											
						for(nIdx = 0; nIdx < nVacationTempSize; nIdx++)
						{
							System.arraycopy(m_pRecvBSData.byData, nPos, temp4, 0, 4);
							nPos += 4;
							nEventID	= DBParser.ByteToInt(temp4);
							
							// Unknown ids are logged and skipped; a duplicate id matches the first
							// event with that id.
							int nTempIndex = GetEventIndexByID(nEventID);
							if(nTempIndex >= 0) {
								if(nTempIndex < m_pArrStatus_Info.size()) {
									ITCData.VStatus_Info objTemp = m_pArrStatus_Info.get(nTempIndex);
									objTemp.bScheduled	= true;					
									// Only byte value 1 counts as vacation; any other value is
									// false.
									if(m_pRecvBSData.byData[nPos] == 1) {
										objTemp.bIsVacation	= true;																		
									} else {
										objTemp.bIsVacation	= false;
									}
									
									log.print(new StringBuilder("Vacation EventID:").append(nEventID).append(" index:").append(nTempIndex).append(" Mode:").append(objTemp.bIsVacation).toString());	
								}
							} else {
								log.print(new StringBuilder("There is no matched EventID !").toString());
							}
							// each entry carries its mode byte, matched or not
							nPos++;
						}
						//</Vacation_Mode_Info>
					}					
					
					// With no events the vacation section is absent and this mode byte is at
					// offset 4; in the one-event example above with one vacation entry (id at 20
					// to 23, mode at 24), it is byte 25 and the mail flag byte 26.
					if(m_pRecvBSData.byData[nPos] == 1) {
						m_bVacationMode = true;
					} else {
						m_bVacationMode = false;
					}
					nPos++;
					log.print(new StringBuilder("VacationMode : ").append(m_bVacationMode).toString());
					
					
					if(m_pRecvBSData.byData[nPos] == 1) {
						m_bCurMailNotiState = true;
					} else {
						m_bCurMailNotiState = false;
					}			
					log.print(new StringBuilder("m_bCurMailNotiState : ").append(m_bCurMailNotiState).toString());
					// The value to save starts equal to the fetched one.
					m_bSaveMailNotiState 	= m_bCurMailNotiState;
					
					// Walks both parallel lists by the same index and keeps only scheduled events,
					// in event order.
					for(nIdx = 0; nIdx < m_pArrDispEvents.size(); nIdx++) {
						ITCData.Event_Timer ObjLoad = m_pArrDispEvents.get(nIdx);
						ITCData.VStatus_Info ObjTemp = m_pArrStatus_Info.get(nIdx);
						 if(ObjTemp.bScheduled == true) {
							ITCData.Vacation_Obj vObj = new ITCData.Vacation_Obj();
							vObj.dwEventTimerID 	= ObjLoad.dwEventTimerID;
							vObj.bIsVacation		= ObjTemp.bIsVacation;
							log.print(new StringBuilder("VacationTable dwEventTimerID:").append(vObj.dwEventTimerID).append(" bIsVacation:").append(vObj.bIsVacation).toString());							
							
							m_pArrVacationTable.add(vObj);
						 }
					}
				} catch(Exception e){
					// A parse error, such as reading past the reply array, still falls through to
					// posting getData with whatever was parsed so far.
					log.e(new StringBuilder("GetVacationEventTable Exception").toString());
					e.printStackTrace();
				}	
				
				SetUiRunnable(new Runnable(){

					@Override
					public void run() {
						getData();
					}					
				});
			}			
		});
	}
	
	/**
	 * Linear search returning the first index whose event id equals nID, or -1 when none does or
	 * the list is empty.
	 */
	public int GetEventIndexByID(int nID) {
		log.print(new StringBuilder("GetEventIndexByID").toString());
		for(int nIdx = 0; nIdx < m_pArrDispEvents.size(); nIdx++)
		{
			if(m_pArrDispEvents.get(nIdx).dwEventTimerID == nID)
				return nIdx;
		}
		return -1;
	}
	
	// Common Comunication Function.
	private boolean SendToBS(int nCmd, byte[] byData, int nSize) {
		log.print(new StringBuilder("SendToBS").toString());
		boolean bResult = false;
				
		ITCData.Send_Bs_Data m_pSendBSData = new ITCData.Send_Bs_Data();
		m_pSendBSData.nModuleFlag = 12;
		m_pSendBSData.nCmd = nCmd;
		if(byData != null)
		{
			// Copies nSize bytes of byData; a null payload goes out with the nSize given, 0 for
			// the fetch request.
			System.arraycopy(byData, 0, m_pSendBSData.byData, 0, nSize);				
		}
		m_pSendBSData.nDataLen = nSize;
		m_pSendBSData.nPort 	= 0;	
		m_pSendBSData.bWaitAck = true;
		
		if(nCmd == 4332)
			m_pSendBSData.nWaitTime = 3000;
		else
			m_pSendBSData.nWaitTime = 3000;	
					
		// Waits for an acknowledgement up to nWaitTime; the reply overwrites the shared
		// m_pRecvBSData, and success means its nCmd is 4334.
		mCore.SendToBSByModule(m_pSendBSData, m_pRecvBSData);		
		if(m_pRecvBSData.nCmd == 4334){
			bResult = true;			
		}
		
		return bResult;
	}
	
	//---------- Set Click Event
	public void osTouch(View v,MotionEvent event) {
		// Shared by real events and those replayed from btnHandler: DOWN on any control plays the
		// haptic beep, UP on save starts SaveData, and UP on the mode row toggles the mode.
		switch(v.getId()) {						
		
		case R.id.ibtn_go_back:			
			if (event.getAction() == MotionEvent.ACTION_DOWN) {				
				mCore.PlayHapticBeep();
			}			
			break;
			
		case R.id.ibtn_save:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mCore.PlayHapticBeep();
			}
			else if (event.getAction() == MotionEvent.ACTION_UP) {				
				SaveData();
			}
			break;
		
		case R.id.ll_vacation_mode_bg:	
			if (event.getAction() == MotionEvent.ACTION_DOWN) {				
				mCore.PlayHapticBeep();
			}
			else if (event.getAction() == MotionEvent.ACTION_UP) {
				 // Only the local value changes and is repainted through getData; nothing is sent
				 // until save.
				 m_bVacationMode = !m_bVacationMode;
				 log.print(new StringBuilder("m_bVacationMode Setting : ").append(m_bVacationMode).toString());
				 getData();
			}
			break;	
		case R.id.ll_vacation_event_bg:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {				
				mCore.PlayHapticBeep();
			}			
			break;
			
		case R.id.ll_email_noti_bg:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {				
				mCore.PlayHapticBeep();
			}			
			break;
		}
	}

	//------------- Save Click Event
	public void SaveData(){
		// Buffer layout is table size, then an id and a flag byte per entry, then the mode byte
		// and the mail byte, so nPos ends at 4 + 5n + 2; for example two entries give 16 bytes.
		setThreadRunnable(new Runnable() {
			@Override
			public void run() {
				log.print(new StringBuilder("SaveData").toString());				
				log.print(new StringBuilder("--------------------------> Save Vacation START").toString());

				int nIdx = 0;
				int nPos = 0;
				byte[] buffer = new byte[1024];
				
				int nTableSize = m_pArrVacationTable.size();
				log.print(new StringBuilder("VacationTable Size:").append(nTableSize).toString());				
				System.arraycopy(DBParser.IntToByte(nTableSize), 0, buffer, 0, 4); nPos += 4;
				
				ITCData.Vacation_Obj ObjTemp;
				
				for(nIdx=0; nIdx < nTableSize; nIdx++)
				{
					ObjTemp = m_pArrVacationTable.get(nIdx);					
					System.arraycopy(DBParser.IntToByte(ObjTemp.dwEventTimerID),0, buffer, nPos, 4);
					nPos += 4;			
					
					log.print(new StringBuilder("VacationTable dwEventTimerID:").append(ObjTemp.dwEventTimerID).append(" bIsVacation:").append(ObjTemp.bIsVacation).toString());	
					
					if(ObjTemp.bIsVacation) {
						buffer[nPos] = 1;
					} else {
						buffer[nPos] = 0;
					}
					nPos += 1;					
				}
				
				// Mode and mail flags go out as one byte each, 1 for on and 0 for off, matching
				// how the fetch parses them.
				if(m_bVacationMode){
					log.print(new StringBuilder("Save Vaction :ON").toString());
					buffer[nPos] = 1; nPos += 1;
				}else{				
					log.print(new StringBuilder("Save Vaction :OFF").toString());
					buffer[nPos] = 0; nPos += 1;
				}

				if(m_bSaveMailNotiState){
					buffer[nPos]					=  1; nPos += 1;
				}else{		
					buffer[nPos]					=  0; nPos += 1;
				}
				// Logs the first 16 bytes, which covers the count, two entries and both flags.
				for(nIdx=0; nIdx < 16; nIdx++){
					log.print(new StringBuilder("buffer[").append(nIdx).append("] ").append(buffer[nIdx]).toString());
				}
							
				// All set data sending code..
				if(SendToBS(4332, buffer, nPos) != true){
					log.print(new StringBuilder("Failure to Set Vacation !!!").toString());
					// One retry; after two failures m_bCurMailNotiState keeps its old value.
					if(SendToBS(4332, buffer, nPos) != true){
						log.print(new StringBuilder("Failure to Set Vacation Fail2 !!!").toString());	
						return;
					}	
				}
				log.print(new StringBuilder("Success to Set Vacation !! ").toString());

				// The acknowledged state follows the sent one only once the base station has
				// accepted it.
				m_bCurMailNotiState = m_bSaveMailNotiState;
				
				log.print(new StringBuilder("--------------------------> Save Vacation END").toString());				
			}			
		});
	}


}
