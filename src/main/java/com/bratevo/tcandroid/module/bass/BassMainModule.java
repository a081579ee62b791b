/*
 * Runs a tone-settings screen for one room: it reads bass, treble and balance from the device
 * through mCore, shows a DMSSetting child fragment, and writes changes back. onCreateView calls
 * initmodule, which shows a waiting overlay and queues CMD_BASS_ASYNC_LOAD; handleWorkThread picks
 * the room and port, reads with GetToneData, then posts MSG_BASS_SHOW_VIEWPAGER so handleUIMessage
 * can attach the child. Hold buttons (onTouch plus the MSG_DMS_REFRESH loop in getData) and seek
 * bars (onProgressChanged, onStopTrackingTouch) share m_struDMS_INFO and info. Every write picks
 * its command code from the firmware type and whether a port of 1 or more is set.
 */
package com.bratevo.tcandroid.module.bass;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.module.bass.data.ClassDMSInfo;
import com.bratevo.tcandroid.viewtype.DefaultFragment;
import com.bratevo.tcandroid.viewtype.EventFragment;

public class BassMainModule extends EventFragment {
	//CONST
	private static final int MSG_BASS_INDEX_START =  900;
	//UIMESSAGE CONST
	public static final int MSG_BASS_SHOW_VIEWPAGER = 900;
	/**
	 * UI message codes for handleUIMessage: 900 is posted once after a successful load, and 901
	 * drives the repeating step while a button is held.
	 */
	public static final int MSG_DMS_REFRESH = 901;
	//WORKTHREAD CONST
	public static final int CMD_BASS_ASYNC_LOAD = 200;
	//VIEW
	
	private View mRoot;
	/**
	 * Container that holds the child fragment; the state listener hides it on DETACHED and shows
	 * it on any state other than QUIT.
	 */
	private View id_dms_setting_view;
	/**
	 * Set by the state listener; while it is null, onTouch ignores every event.
	 */
	private DefaultFragment mSubFragment;

	/**
	 * Current values and maxima, filled by GetToneData, stepped by getData and returned by it.
	 */
	public ClassDMSInfo info = new ClassDMSInfo();
	/**
	 * Stays -1 until the load picks a room from the DB parser (firmware type 1) or from mCore.
	 */
	int m_dwRoomID = -1;
	/**
	 * Only a value of 1 or more selects the port-carrying payloads and command codes; at 0 the
	 * port-less ones are used.
	 */
	int m_dwPortID = 0;
	/**
	 * Offsets on the step bounds in getData. With 0, a left step stops at 0 and a right step stops
	 * at the maximum.
	 */
	private static int editBass, editBalance;
	/**
	 * Reply buffer that GetToneData reuses on each read.
	 */
	ITCData.Recv_Bs_Data m_pRecvBSData = new ITCData.Recv_Bs_Data();
	/**
	 * Mirror of the last tone bytes read from or written to the device.
	 */
	ITCData.DMZ_Status m_struDMS_INFO = new ITCData.DMZ_Status();
	/**
	 * View id of the last touched button; getData uses it to choose which value to step.
	 */
	int m_nEventID = -1;
	/**
	 * True from ACTION_DOWN until any action other than down or move; the refresh loop keeps going
	 * only while it is true.
	 */
	public boolean m_bHolding = false;
	/**
	 * Set only after the load succeeds; until then onTouch skips presses.
	 */
	boolean bIsConnectingChecked = false;
	/**
	 * Count of consecutive failed writes. RequestDmsSetting clears it on success, and so does a
	 * release; above 1 it blocks new presses.
	 */
	int nRequestErrorCnt = 0;
	@Override
	public void updateView() {
		
	}
	@Override
	public void handleUIMessage(Message msg) {
		switch(msg.what){
		case MSG_BASS_SHOW_VIEWPAGER:
			// Builds the child with this module as its host, swaps it into the container and hides
			// the overlay that initmodule showed.
			DMSSetting MainView = new DMSSetting(this);
			updateMainView(MainView);
			TCApp.getStatusBar().setPageInfo(null);
			HideWaiting();
			break;
		case MSG_DMS_REFRESH:
			setThreadRunnable(new Runnable() {
				@Override
				public void run() {
					getData();
					if(m_bHolding){
						// While a button is held, this message re-posts itself 200 ms after each step
						// is sent, and each tick moves the value by one step. A one-second hold gives
						// about five steps, and the chain stops on the first tick after release clears
						// m_bHolding.
						SetUiTimer(MSG_DMS_REFRESH, 200, null);
					}else{
						// Reached on the first tick after release, which ends the re-post chain.
						log.print("[K01-18] 85 Handler Stop Hoding");
					}
				}
			});
			break;
		default:
				break;
		
		}
	}
	@Override
	public void dispatchTouchEvent(MotionEvent ev) {
		// A no-op; button presses reach this module through onTouch instead.
		return;
	}
	
	@Override
	public void handleWorkThread(int nMsg, Object obj) 
	{
		switch (nMsg)
		{
		case CMD_BASS_ASYNC_LOAD:
			mData.getInt("nDeviceID", 0);
			
			// Firmware type 1 takes room and port from the DB parser. Otherwise only the room
			// comes from mCore, and the port keeps its value, 0 at first.
			if (1 == mDBParser.getFirmwareType())
			{
				m_dwRoomID = mDBParser.m_nCCCRoomID;
				m_dwPortID = mDBParser.m_nCCCPort;
			}
			else
			{
				m_dwRoomID = mCore.m_nRunRoomID;
			}
			
			boolean success = false;
			
			// Up to three reads, stopping at the first success.
			for(int loop_count = 0; loop_count <3; loop_count++){
				log.print("[K01-18] Connecting DMS..."+loop_count);
				success = GetToneData(m_dwRoomID);
				if(success){ break; }
			}
			
			// After three failed reads it shows a notice and quits without ever showing the child.
			if(success == false){
				mCore.ShowNoti1("There is no DMS connection!");
				quit();
				return ;
			}
			
			// When all three values read as zero, it writes the bass value (0) back. The result of
			// that write then decides whether loading goes on. Example: firmware 1, room 5, port 2
			// sends command 155 with value 0.
			if (0 == (int)m_struDMS_INFO.Bass
					 && 0 == (int)m_struDMS_INFO.Treble
					 && 0 == (int)m_struDMS_INFO.Balance)
			{
				if (1 == mDBParser.getFirmwareType())
				{
					if (m_dwRoomID >= 0 && m_dwPortID >= 1)
						success = RequestDmsSetting(155, (int)m_struDMS_INFO.Bass);
					else
						success = RequestDmsSetting(129, (int)m_struDMS_INFO.Bass);
				}
				else
				{
					success = RequestDmsSetting(9, (int)m_struDMS_INFO.Bass);
				}				
			}
			if(success == false){
				mCore.ShowNoti1("There is no DMS connection!");
				quit();
				return ;
			}
			
			// Enables onTouch handling, then posts the show message with no delay.
			bIsConnectingChecked = true;
			SetUiTimer(MSG_BASS_SHOW_VIEWPAGER, 0, null);
			break;
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup viewgroup,Bundle savedinstantstate) {
		super.onCreateView(inflater, viewgroup, savedinstantstate);
		 
		// Inflated before initmodule starts the load, so the container exists when the show
		// message arrives.
		mRoot = inflater.inflate(R.layout.bass_module_main, viewgroup, false);
		id_dms_setting_view = mRoot.findViewById(R.id.id_dms_setting_view);
		initmodule();
		return mRoot;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Quits the child along with this view and drops the reference.
		if (mSubFragment != null)
			mSubFragment.quit();
		mSubFragment = null;
	} 
	public void initmodule(){
		try{
			// The overlay stays up until MSG_BASS_SHOW_VIEWPAGER hides it. Exceptions here are
			// printed and swallowed.
			ShowWaiting();
			setThreadEvent(CMD_BASS_ASYNC_LOAD);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public BassMainModule() {
		super(true);
	}
	private  DefaultFragment.OnFragmentStateListener mSubFragmentStateListener 
    = new DefaultFragment.OnFragmentStateListener() {
		
		@Override
		public void onState(final DefaultFragment fragment, final ITCData.FragmentState state) {
			
			// State changes are handled inside SetUiRunnable. QUIT removes the child; DETACHED
			// hides the container, clears mSubFragment and quits this module; any other state
			// records the child and shows the container.
			BassMainModule.this.SetUiRunnable(new Runnable()
			{
				@Override
				public void run()
				{
					try {
						if (state == ITCData.FragmentState.QUIT) {					
							FragmentTransaction tx = getChildFragmentManager().beginTransaction();			
							tx.remove(fragment);
							tx.commitAllowingStateLoss();
						} else if (state == ITCData.FragmentState.DETACHED) {
							id_dms_setting_view.setVisibility(View.GONE);
							mSubFragment = null;						
							BassMainModule.this.quit();
						} else
						{
							mSubFragment = fragment;
							id_dms_setting_view.setVisibility(View.VISIBLE);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					log.print("mSubFragmentStateListener  fragment : " + fragment + " state : " + state);
				}
			});
		}
	};
	private void updateMainView(DefaultFragment Pager){
		// Skips the transaction when the activity is finishing.
		if(BassMainModule.this.getActivity().isFinishing())	{
			return;
		}
		FragmentManager fm = this.getChildFragmentManager();
		DefaultFragment fg = Pager;
		if ( fg != null )
		{
			// Tell about our subsandbox state
			fg.setOnFragmentStateListener(mSubFragmentStateListener);
			
			FragmentTransaction tx = fm.beginTransaction();
			
			// Replace, not add, so a second show swaps out the earlier child.
			tx.replace(R.id.id_dms_setting_view, fg);
			
			tx.commitAllowingStateLoss();
		}
	}
	public Object getData(){
		log.print("[K01-18] ODMSSettingActivity::setData");
		// When nothing is held, values are only logged and written back unchanged, and info is
		// returned as is.
		if( false == m_bHolding )
		{
			log.print("[K01-18] ODMSSettingActivity::setData Bass:"+info.getiCurrentBassValue());
			log.print("[K01-18] ODMSSettingActivity::setData Treble:"+info.getiCurrentTrebleValue());
			log.print("[K01-18] ODMSSettingActivity::setData Balance:"+info.getiCurrentBalanceValue());
		
			info.setiCurrentBassValue(info.getiCurrentBassValue());
			info.setiCurrentTrebleValue(info.getiCurrentTrebleValue());
			info.setiCurrentBalanceValue(info.getiCurrentBalanceValue());
		}
		else
		{
		// Holding: steps one value by one and sends it. Example: bass 7 with max 14 and right held
		// gives 8, stored in m_struDMS_INFO and info and then sent. At 14 nothing changes, but 14
		// is still sent.
		int nBassValue = 0;
		int nBalanceValue = 0;
		int nTrebleValue = 0;
		switch( m_nEventID )
		{
		case R.id.ibtn_bass_left:
		case R.id.ibtn_bass_right:
		{
			nBassValue = info.getiCurrentBassValue();
			log.print("[K01-18] 126 BassValue:" + (int)m_struDMS_INFO.Bass + " temp:" + nBassValue);
			if (m_nEventID == R.id.ibtn_bass_left)
			{
				if (nBassValue + editBass > 0)
				{
					nBassValue--;
					m_struDMS_INFO.Bass = (byte)nBassValue;
				}
			}
			else
			{
				if (nBassValue < info.getiMaxBaseValue()-editBass)
				{
					nBassValue++;
					m_struDMS_INFO.Bass = (byte)nBassValue;
				}
			}
			log.print("[K01-18] 126 BassValue:" + (int)m_struDMS_INFO.Bass);
			
			info.setiCurrentBassValue(m_struDMS_INFO.Bass);
			
			// Bass codes are 155 with a port, 129 for firmware 1 without one, and 9 otherwise. The
			// result is not checked here; failures still count in nRequestErrorCnt.
			if (1 == mDBParser.getFirmwareType())
			{
				if (m_dwRoomID >= 0 && m_dwPortID >= 1)
					RequestDmsSetting(155, info.getiCurrentBassValue());
				else
					RequestDmsSetting(129, info.getiCurrentBassValue());
			}
			else
				RequestDmsSetting(9, info.getiCurrentBassValue());

		}
		break;
		case R.id.ibtn_balance_right:
		case R.id.ibtn_balance_left:
			{
			// Same step for balance, whose maximum is 28: right held at 27 gives 28. Codes are
			// 153, 127 and 7.
			nBalanceValue = info.getiCurrentBalanceValue();
			log.print("[K01-18] 212 BalanceValue:" + (int)m_struDMS_INFO.Balance + " temp:" + nBalanceValue);
			if (m_nEventID == R.id.ibtn_balance_left)
			{
				if (nBalanceValue + editBalance > 0)
				{
					nBalanceValue--;
					m_struDMS_INFO.Balance = (byte)nBalanceValue;
				}
			}
			else
			{
				if (nBalanceValue < info.getiMaxBalanceValue()-editBass)
				{
					nBalanceValue++;
					m_struDMS_INFO.Balance = (byte)nBalanceValue;
				}
			}
			log.print("[K01-18] 212 BalanceValue:" + (int)m_struDMS_INFO.Balance);
			
			info.setiCurrentBalanceValue(m_struDMS_INFO.Balance);
			
			if (1 == mDBParser.getFirmwareType())
			{
				if (m_dwRoomID >= 0 && m_dwPortID >= 1)
					RequestDmsSetting(153, info.getiCurrentBalanceValue());
				else
					RequestDmsSetting(127, info.getiCurrentBalanceValue());
			}
			else
				RequestDmsSetting(7, info.getiCurrentBalanceValue());
			}
			break;
		case R.id.ibtn_treble_right:
		case R.id.ibtn_treble_left:
			{
			// Same step for treble, with maximum 14. Codes are 154, 128 and 8.
			nTrebleValue = info.getiCurrentTrebleValue();
			log.print("[K01-18] 177 TrebleValue:" + (int)m_struDMS_INFO.Treble + " temp:" + nTrebleValue);
			if (m_nEventID == R.id.ibtn_treble_left)
			{
				if (nTrebleValue + editBass > 0)
				{
					nTrebleValue--;
					m_struDMS_INFO.Treble = (byte)nTrebleValue;
				}
			}
			else
			{
				if (nTrebleValue < info.getiMaxTrebleValue()-editBass)
				{
					nTrebleValue++;
					m_struDMS_INFO.Treble = (byte)nTrebleValue;
				}
			}
			log.print("[K01-18] 177 TrebleValue:" + (int)m_struDMS_INFO.Treble);
			
			info.setiCurrentTrebleValue(m_struDMS_INFO.Treble);
			
			if (1 == mDBParser.getFirmwareType())
			{
				if (m_dwRoomID >= 0 && m_dwPortID >= 1)
					RequestDmsSetting(154, info.getiCurrentTrebleValue());
				else
					RequestDmsSetting(128, info.getiCurrentTrebleValue());
			}
			else
				RequestDmsSetting(8, info.getiCurrentTrebleValue());

			}
			break;	
		}
		}
		return info;
	}
	public boolean RequestDmsSetting(int nCmd, int nProgress)
	{
		log.print( "[K01-18] ===> ODMSSettingActivity::RequestDmsSetting nCmd:" + nCmd + " progress:" + nProgress);
		byte[] byData = null;
    	int nDataLen = 0;
    	
    	// Payload layouts: firmware 1 with port is 6 bytes (4 bytes of room from
    	// DBParser.IntToByte, port, value); without a port it is 5 bytes; other firmware is 2
    	// bytes (room cast to a byte, then the value).
    	if (1 == mDBParser.getFirmwareType())
		{
    		if (m_dwRoomID >= 0 && m_dwPortID >= 1)
    		{
    			byData = new byte[6];
    			System.arraycopy(DBParser.IntToByte(m_dwRoomID), 0, byData, 0, 4);
    			byData[4] = (byte)m_dwPortID;
    			byData[5] = (byte)nProgress;
    			nDataLen = 6;
    		}
    		else
    		{
		    	byData = new byte[5];
		    	System.arraycopy(DBParser.IntToByte(m_dwRoomID), 0, byData, 0, 4);
		    	byData[4] = (byte)nProgress;
		    	nDataLen = 5;
    		}
		}
		else
		{
			byData = new byte[2];
			byData[0] = (byte)m_dwRoomID;
	    	byData[1] = (byte)nProgress;
	    	nDataLen = 2;
		}
    	
    	int nRet = mCore.SendToBS(nCmd, byData, nDataLen, true, 3000);
    	
		// Only a return of 1 counts as success. Each failure adds to nRequestErrorCnt, and each
		// success resets it to 0.
		if(1 != nRet)
		{
			nRequestErrorCnt++;
			log.print( "[K01-18] 141 Failure to Set ToneData !!! ");
			return false;
		}
		
		nRequestErrorCnt=0;
		return true;
	}
	
	/**
	 * Reads the tone status for the room into m_struDMS_INFO and info. It returns false when the
	 * reply command is not 3 or the read throws.
	 */
	boolean GetToneData(int nRoomID)
	{
		log.print( "[K01-18] ODMSSettingActivity::GetToneData, RoomID : " + nRoomID );
		try {
				// These 4 room bytes are the payload for both 4-byte cases below.
				byte byDataStatus[] = DBParser.IntToByte(nRoomID);
				ITCData.Send_Bs_Data sendBSData = new ITCData.Send_Bs_Data();
				int nDataLen = 0;
				
				// Unlike RequestDmsSetting, the read goes through SendToBSByModule with an
				// explicit port and a 3000 wait value.
				sendBSData.nModuleFlag = 2;
				if (1 == mDBParser.getFirmwareType())
				{
					// The port check uses the nRoomID parameter rather than the m_dwRoomID field.
					if (nRoomID >= 0 && m_dwPortID >= 1)
					{
						// room id in bytes 0-3, port in byte 4
						byDataStatus = new byte[5];
						System.arraycopy(DBParser.IntToByte(nRoomID), 0, byDataStatus, 0, 4);
						byDataStatus[4] = (byte)m_dwPortID;
						sendBSData.nCmd = 150;
						nDataLen = 5;
					}
					else
					{
						sendBSData.nCmd = 124;
						nDataLen = 4;
					}
				}
				else
				{
					sendBSData.nCmd = 4;
					nDataLen = 4;
				}
				
				System.arraycopy(byDataStatus, 0, sendBSData.byData, 0, nDataLen);
				sendBSData.nDataLen = nDataLen;
				sendBSData.nPort = m_dwPortID;
				sendBSData.bWaitAck = true;
				sendBSData.nWaitTime = 3000;
				
				mCore.SendToBSByModule(sendBSData, m_pRecvBSData);

				log.print( "[K01-18] 328 DMS ROOMS_CMD_GET_DMZ_INFO nCmd:" + m_pRecvBSData.nCmd);
				if (m_pRecvBSData.nCmd == 3) {
					// The reply is 16 status bytes in fixed order; bytes 4, 5 and 6 hold balance,
					// treble and bass.
					m_struDMS_INFO.On = m_pRecvBSData.byData[0];
					m_struDMS_INFO.Source = m_pRecvBSData.byData[1];
					m_struDMS_INFO.Volume = m_pRecvBSData.byData[2];
					m_struDMS_INFO.Mute = m_pRecvBSData.byData[3];
					m_struDMS_INFO.Balance = m_pRecvBSData.byData[4];

					m_struDMS_INFO.Treble = m_pRecvBSData.byData[5];
					m_struDMS_INFO.Bass = m_pRecvBSData.byData[6];
					m_struDMS_INFO.EQPreset = m_pRecvBSData.byData[7];
					m_struDMS_INFO.LVLC = m_pRecvBSData.byData[8];
					m_struDMS_INFO.MaxVolume = m_pRecvBSData.byData[9];
					
					m_struDMS_INFO.TurnOnVolEn = m_pRecvBSData.byData[10];
					m_struDMS_INFO.TurnOnVol = m_pRecvBSData.byData[11];
					m_struDMS_INFO.TurnOnRate = m_pRecvBSData.byData[12];
					m_struDMS_INFO.VarOutputEn = m_pRecvBSData.byData[13];
					m_struDMS_INFO.LineOutLevel = m_pRecvBSData.byData[14];
					m_struDMS_INFO.ZoneLimit = m_pRecvBSData.byData[15];					
					log.print( "[K01-18] 175 DMS Info  Bass :"+ (int)m_struDMS_INFO.Bass);
					log.print( "[K01-18] 175 DMS Info  Treble :"+ (int)m_struDMS_INFO.Treble);
					log.print( "[K01-18] 175 DMS Info  Balance :"+ (int)m_struDMS_INFO.Balance);
					
					info.setiDMSId(0);
					// The maxima are set to fixed values (14, 14, 28) on every successful read.
					info.setiMaxBaseValue(14);
					info.setiMaxTrebleValue(14);
					info.setiMaxBalanceValue(28);
					info.setiCurrentBassValue(m_struDMS_INFO.Bass);
					info.setiCurrentTrebleValue(m_struDMS_INFO.Treble);
					info.setiCurrentBalanceValue(m_struDMS_INFO.Balance);
					
				} else {
					log.print( "[K01-18] 332 DMS ROOMS_CMD_GET_DMZ_INFO Fail");
					return false;
				}

		} catch (Exception e) {
			log.print( "[K01-18] 325 GetToneData Exception");
			e.printStackTrace();
			return false;
		}

		return true;
	}
	public void onTouch(View v,MotionEvent event){
		
		if(mSubFragment == null) return;
		// The id is recorded for every action, including moves and releases.
		m_nEventID = v.getId();
		if( MotionEvent.ACTION_DOWN == event.getAction() )
		{
			// The holding flag is set before the checks, so a skipped press still starts holding
			// until release.
			m_bHolding = true;
			mCore.PlayHapticBeep();
			if( !bIsConnectingChecked )
			{
				log.print("[K01-18] bIsConnectingChecked == false then pass!!");
				return ;
			}
			else if( nRequestErrorCnt > 1 )
			{
				log.print("[K01-18] nRequestErrorCnt > 1 then pass!!");
				return ;
			}
			else
			{
				// Casts the child to DMSSetting; showData is called only after the load is done
				// and while at most one write has failed in a row.
				if(mSubFragment!=null){
					log.print("showData");
					((DMSSetting)mSubFragment).showData();
				}
			}
		}
		else if(MotionEvent.ACTION_MOVE == event.getAction()){
			// keep holding while the finger moves
		}
		else
		{
			// Up, cancel and any other action end holding and clear the error count, so the next
			// press is allowed again.
			m_bHolding = false;
			nRequestErrorCnt=0;
		}
		
	}
	public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
		
		setThreadRunnable(new Runnable() {
			
			@Override
			public void run() {
				// Only user drags count. The value is always stored, but only even progress is
				// sent: a drag from 5 to 9 sends 6 and 8, while 7 and 9 are stored only. info is
				// not updated here.
				if(fromUser == true){
					switch (seekBar.getId()) {
					case R.id.sb_balance_ctrl:
						m_struDMS_INFO.Balance = (byte) progress;
						break;
					case R.id.sb_bass_ctrl:
						m_struDMS_INFO.Bass = (byte) progress;
						break;
					case R.id.sb_treble_ctrl:
						m_struDMS_INFO.Treble = (byte) progress;
						break;
					default:
						break;
					}
					if ((progress % 2) != 0)
						return;
					log.print( "[K01-18] ODMSSettingActivity::onProgressChanged progress:" + progress);
					switch (seekBar.getId()) {
					case R.id.sb_balance_ctrl:
						if (1 == mDBParser.getFirmwareType())
						{
							if (m_dwRoomID >= 0 && m_dwPortID >= 1)
								RequestDmsSetting(153, progress);
							else
								RequestDmsSetting(127, progress);
						}
						else
							RequestDmsSetting(7, progress); 
						
						break;
					case R.id.sb_bass_ctrl:
						if (1 == mDBParser.getFirmwareType())
						{
							if (m_dwRoomID >= 0 && m_dwPortID >= 1)
								RequestDmsSetting(155, progress);
							else
								RequestDmsSetting(129, progress);
						}
						else
							RequestDmsSetting(9, progress);
						break;
					case R.id.sb_treble_ctrl:
						if (1 == mDBParser.getFirmwareType())
						{
							if (m_dwRoomID >= 0 && m_dwPortID >= 1)
								RequestDmsSetting(154, progress);
							else
								RequestDmsSetting(128, progress);
						}
						else
							RequestDmsSetting(8, progress);
						break;
					default:			
						break;
					}
					
				}
			}
		});
		
	}
	public void onStopTrackingTouch(final SeekBar seekBar) {
		// On release it sends the value held in info, not the bar's last progress. Example: with
		// info bass at 6 and the bar at 9, it sends 6 and sets m_struDMS_INFO.Bass to 6.
		setThreadRunnable(new Runnable() {
			
			@Override
			public void run() {
				log.print( "[K01-18] ODMSSettingActivity::onStopTrackingTouch");
				switch (seekBar.getId()) {
				case R.id.sb_balance_ctrl:
					log.print( "[K01-18] ODMSSettingActivity::sb_balance_ctrl value:" + info.getiCurrentBalanceValue());
					m_struDMS_INFO.Balance = (byte) info.getiCurrentBalanceValue();
					if (1 == mDBParser.getFirmwareType())
					{
						if (m_dwRoomID >= 0 && m_dwPortID >= 1)
							RequestDmsSetting(153, info.getiCurrentBalanceValue());
						else
							RequestDmsSetting(127, info.getiCurrentBalanceValue());
					}
					else
						RequestDmsSetting(7, info.getiCurrentBalanceValue());
					
					break;
				case R.id.sb_bass_ctrl:
					log.print( "[K01-18] ODMSSettingActivity::sb_bass_ctrl value:" + info.getiCurrentBassValue());
					m_struDMS_INFO.Bass = (byte) info.getiCurrentBassValue();
					if (1 == mDBParser.getFirmwareType())
					{
						if (m_dwRoomID >= 0 && m_dwPortID >= 1)
							RequestDmsSetting(155, info.getiCurrentBassValue());
						else
							RequestDmsSetting(129, info.getiCurrentBassValue());
					}
					else
						RequestDmsSetting(9, info.getiCurrentBassValue());
					
					break;
				case R.id.sb_treble_ctrl:
					log.print( "[K01-18] ODMSSettingActivity::sb_treble_ctrl value:" + info.getiCurrentTrebleValue());
					m_struDMS_INFO.Treble = (byte) info.getiCurrentTrebleValue();
					if (1 == mDBParser.getFirmwareType())
					{
						if (m_dwRoomID >= 0 && m_dwPortID >= 1)
							RequestDmsSetting(154, info.getiCurrentTrebleValue());
						else
							RequestDmsSetting(128, info.getiCurrentTrebleValue());
					}
					else
						RequestDmsSetting(8, info.getiCurrentTrebleValue());
					
					break;
				}
			}
		});
	}
}
