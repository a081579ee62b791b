package com.bratevo.tcandroid;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import com.bratevo.tcandroid.common.CConnProv;
import com.bratevo.tcandroid.common.SystemSettings;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.data.TC_CoreModel;
import com.bratevo.tcandroid.module.ipcam.IPCamMainModule;
import com.bratevo.tcandroid.utils.Logger;
import java.util.ArrayList;
import java.util.List;

/**
 * This class keeps the current room, device and module data and turns a selection into a
 * module-start message for the UI. Every Run method reads m_nRunRoomID and m_nRunDeviceID, so set
 * both first.
 */
public class TCCore {
	private static final Logger log = new Logger("TCCore",Logger.Levels.DEBUG);
	public static final ITCData.TCModel MODEL = new ITCData.TCModel();
	
	public SystemSettings mSystemSettings=null;
	public DBParser mDBParser=null;
	public ITCData.Ip_Adapter_Info m_struAdaptInfo=null;
	public ITCData.Module_Data_Alarm m_struAlarmModuleData=null;
	public ITCData.Module_Data_Vacation m_struVacationModuleData=null;	
	public ITCData.Module_Data_Sleep m_struSleepModuleData=null;
	public ITCData.Module_Data_Event m_struEventModuleData=null;

	private int m_nSNPService = 0;
	/**
	 * -9 means no forced service ID. Any other value overrides the service for the next SNP-1 or
	 * SNP-2 start.
	 */
	private int m_nSNPServiceID = -9;
	public String m_szButtonName="";
	private TCApp mApp=null;

	public boolean m_bOffSite = false;
	public long	m_dwBS_IP;
	
	public String m_szBSIP; // BS IP String
	public int  m_nRunRoomID;
	public int  m_nRunDeviceID;
	public int  m_nCurrModule;
    
	
    private boolean m_bJumpSpecialNowPlaying;

	/**
	 * 创建SNP-2的Module，并把是否跳转到NowPlaying传给UI
	 * */
	public boolean RunSNP2Module() {
		// This returns false only when the room lookup gives null. Every other failure is printed
		// and reported as true.
		log.print( "[RunSNP2Module] Start!");

		ITCData.Module_Data_SNP struModuleData = new ITCData.Module_Data_SNP();

		try {
			//1.通过RoomID查询数据库，得到房间信息
			TC_CoreModel.Room struRoomData = mDBParser.getRoomData(m_nRunRoomID);
			if (struRoomData == null)
				return false;
			
			TC_CoreModel.DeviceInfo struSnpDeviceData = mDBParser.getDeviceData(m_nRunRoomID, m_nRunDeviceID);
			//2.通过SNP的ID查询数据库，得到SNP的ServiceID
			TC_CoreModel.Two_way_obj struTwoWayObj = struSnpDeviceData.two_way_obj.get(0);
			// Only the first two-way object of the device is used. An empty list or a missing
			// device throws here, the catch prints it, nothing is sent to the UI, and the method
			// still returns true.
			ITCData.TcAndroid_Net_Addr_Obj struNetAddrObj = mDBParser.getNet_Addr_Info(struTwoWayObj.net);
			struModuleData.dwIP = struNetAddrObj.dwIP;
			if (struNetAddrObj.byMAC != null) {
				// Exactly 6 bytes are copied. A null MAC leaves the module's MAC array untouched.
				System.arraycopy(struNetAddrObj.byMAC, 0, struModuleData.byMAC, 0, 6);
			}
			struModuleData.szRoomName = struRoomData.info.obj.name;
			TCCore.log.print("[RunSNP2Module] Service Name :"	+ struTwoWayObj.param);
			if (m_nSNPService != 0) {
				struModuleData.nService = m_nSNPService;
			} else {
				struModuleData.nService = GetSNPServiceIdxByString(struTwoWayObj.param);
			}
			struModuleData.byRoomBtnType = mDBParser.get_main_btn_type();
			List<TC_CoreModel.HardButton> listTempHardBtn = mDBParser.getCurRoomHardButtons();
			ArrayList<Integer> arrBtn = new ArrayList<Integer>();
			for (TC_CoreModel.HardButton hardbuttons : listTempHardBtn) {
				arrBtn.add(hardbuttons.hbtn_id);
			}
			struModuleData.pArrHardKey = arrBtn;
			struModuleData.szSNPName = struSnpDeviceData.model_name;
			TCCore.log.print("[RunSNP2Module] ServiceID:"	+ struModuleData.nService);
			TCCore.log.print("[RunSNP2Module] Find IP by MAC:"	+ DBParser.ByteToString(struModuleData.byMAC));
			TCCore.log.print("[RunSNP2Module] \t\t\t\t\tStart SNP-2 MAC : " + DBParser.getMACID(struModuleData.byMAC));
			TCCore.log.print("[RunSNP2Module] \t\t\t\t\tStart SNP-2 IP : "	+ DBParser.getIPAddress(CConnProv.swap((int)(struModuleData.dwIP))));
			TCCore.log.print("[RunSNP2Module] \t\t\t\t\tStart SNP-2 ServiceID : "	+ struModuleData.nService);
			TCCore.log.print("[RunSNP2Module] \t\t\t\t\tStart SNP-2 Name : "	+ struSnpDeviceData.name);
			TCCore.log.print("[RunSNP2Module] Base Station IP:" + m_szBSIP);
			TCCore.log.print("[RunSNP2Module] m_nSNPService:" + m_nSNPService);
			// -9表示没有指定的ServiceID
			if(m_nSNPServiceID != -9){
				struModuleData.nService = m_nSNPServiceID;
			}
			// The override is cleared before anything is sent, even when it was not used. If a
			// later step throws, the override is already spent, so it applies to at most one
			// launch.
			m_nSNPServiceID = -9;
			//3.创建SNP-2的Module
			Bundle bundle2 = new Bundle();
			bundle2.putInt("nDeviceID", this.m_nRunDeviceID);
			bundle2.putString("ip", DBParser.getIPAddress((int)(struModuleData.dwIP)));
			bundle2.putString("mac", DBParser.getMACID(struModuleData.byMAC));
			bundle2.putString("name", struRoomData.info.obj.name);
			bundle2.putInt("ServiceId", struModuleData.nService);
			bundle2.putString("snpname", struModuleData.szSNPName);
			bundle2.putByteArray("ByteMac", struModuleData.byMAC);

			bundle2.putBoolean("isJumpSpecialNowPlaying", m_bJumpSpecialNowPlaying);
			// The second argument names the module for the UI: 17 for SNP-2, 4 for SNP-1, 3 for
			// iPod, 8 for IPCam, 6 for light, 7 for alarm, 10 for sleep, 11 for event and 12 for
			// vacation.
			send2UI(109, Integer.valueOf(17), bundle2);
			// Timer 43 is scheduled with the room ID only by the SNP-1, SNP-2 and iPod starts.
			this.SetTimer(43, 100, Integer.valueOf(this.m_nRunRoomID), null);
			// m_nSNPService is cleared only after the UI message and timer succeed. If an earlier
			// step throws, the preset stays and applies to the next call. RunSNP1Module never
			// clears it.
			m_nSNPService = 0;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return true;
	}
	
	public boolean RunSNP1Module() {
		log.print( "[RunSNP1Module] Start!");
		
		// While offsite, a notice is queued through timer 0 and true is returned, so callers treat
		// the request as handled even though no module starts.
		if (m_bOffSite) {
			// 提示在USR-1 offsite时 SNP-1不可用
			ITCData.Noti0_Info struNotiInfo = new ITCData.Noti0_Info();
			struNotiInfo.strTitle = "Notification";
			struNotiInfo.strText = "The activity SNP-1 can't be controlled while connected remotely.";
			struNotiInfo.bAlert = false;
			struNotiInfo.nTimeout = 3;
			this.SetTimer(0, 10, struNotiInfo);
			return true;
		}
		
		ITCData.Module_Data_SNP struModuleData = new ITCData.Module_Data_SNP();
		// Message 112 goes out before any lookup, so the UI receives it even when the method later
		// returns false or throws.
		send2UI(112, Integer.valueOf(1000));
		
		try
		{		
			//1.通过RoomID查询数据库，得到房间信息
			TC_CoreModel.Room struRoomData = mDBParser.getRoomData(m_nRunRoomID);
			if (struRoomData == null)
				return false;
			
			TC_CoreModel.DeviceInfo struSnpDeviceData = mDBParser.getDeviceData(m_nRunRoomID, m_nRunDeviceID);
			//2.通过SNP的ID查询数据库，得到SNP的ServiceID
			TC_CoreModel.Two_way_obj struTwoWayObj = struSnpDeviceData.two_way_obj.get(0);
			ITCData.TcAndroid_Net_Addr_Obj struNetAddrObj = mDBParser.getNet_Addr_Info(struTwoWayObj.net);
			struModuleData.dwIP = struNetAddrObj.dwIP;
			if (struNetAddrObj.byMAC != null) {
				System.arraycopy(struNetAddrObj.byMAC, 0, struModuleData.byMAC, 0, 6);
			}
			struModuleData.szRoomName = struRoomData.info.obj.name;
			TCCore.log.print("[CreateSNPModule] Service Name :"	+ struTwoWayObj.param);
			if (m_nSNPService != 0) {
				struModuleData.nService = m_nSNPService;
			} else {
				struModuleData.nService = GetSNPServiceIdxByString(struTwoWayObj.param);
			}

			struModuleData.byRoomBtnType = mDBParser.get_main_btn_type();
			List<TC_CoreModel.HardButton> listTempHardBtn = mDBParser.getCurRoomHardButtons();
			ArrayList<Integer> arrBtn = new ArrayList<Integer>();
			for (TC_CoreModel.HardButton hardbuttons : listTempHardBtn) {
				arrBtn.add(hardbuttons.hbtn_id);
			}
			struModuleData.pArrHardKey = arrBtn;
			
			struModuleData.szSNPName = struSnpDeviceData.model_name;
			
			TCCore.log.print("[CreateSNPModule] ServiceID:"	+ struModuleData.nService);
			TCCore.log.print("[CreateSNPModule] Find IP by MAC:"	+ DBParser.ByteToString(struModuleData.byMAC));		
			TCCore.log.print("[CreateSNPModule] \t\t\t\t\tStart SNP-1 MAC : " + DBParser.getMACID(struModuleData.byMAC));
			TCCore.log.print("[CreateSNPModule] \t\t\t\t\tStart SNP-1 IP : "	+ DBParser.getIPAddress(CConnProv.swap((int)(struModuleData.dwIP))));
			TCCore.log.print("[CreateSNPModule] \t\t\t\t\tStart SNP-1 ServiceID : "	+ struModuleData.nService);
			TCCore.log.print("[CreateSNPModule] \t\t\t\t\tStart SNP-1 Name : "	+ struSnpDeviceData.name);
			TCCore.log.print("[CreateSNPModule] Base Station IP:" + m_szBSIP);
			
			// -9表示没有指定的ServiceID
			if(m_nSNPServiceID != -9){
				struModuleData.nService = m_nSNPServiceID;
			}
			m_nSNPServiceID = -9;
			//3.设置UI显示SNP-1的Module
			Bundle bundle1 = new Bundle();
			bundle1.putInt("nDeviceID", this.m_nRunDeviceID);
			bundle1.putString("ip", DBParser.getIPAddress((int)(struModuleData.dwIP)));
			bundle1.putString("mac", DBParser.getMACID(struModuleData.byMAC));
			bundle1.putString("name", struRoomData.info.obj.name);
			bundle1.putInt("ServiceId", struModuleData.nService);
			bundle1.putString("snpname", struModuleData.szSNPName);
			bundle1.putByteArray("ByteMac", struModuleData.byMAC);

			send2UI(109, Integer.valueOf(4), bundle1);
			this.SetTimer(43, 100, Integer.valueOf(this.m_nRunRoomID), null);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return true;
	}

	public boolean RunRSSModule()
	{
		// Non-URC models get a "not usable" message and return true without reading the database.
		if (!MODEL.bIsURCModel) {
			ShowNotuseModuleMsg();
			return true;
		}
		
		log.print( "[RunRSSModule] Start!");
		try 
		{
			//1.创建RSS的Module
			ITCData.Module_Data_RSS struModuleData = new ITCData.Module_Data_RSS();
			//2.编辑参数
			TC_CoreModel.DeviceInfo	struDevice = mDBParser.getDeviceData(m_nRunRoomID, m_nRunDeviceID);
			TC_CoreModel.Two_way_obj struTwoWayObj = struDevice.two_way_obj.get(0);
			TCCore.log.print( "[CreateRSSModule] strParam:"	+	struTwoWayObj.param);
			struModuleData.nService = GetRSSServiceIdxByString(struTwoWayObj.param);

			struModuleData.byRoomBtnType = mDBParser.get_main_btn_type();
			List<TC_CoreModel.HardButton> listTempHardBtn = mDBParser.getCurRoomHardButtons();
			ArrayList<Integer> arrBtn = new ArrayList<Integer>();
			for (TC_CoreModel.HardButton hardbuttons : listTempHardBtn) {
				arrBtn.add(hardbuttons.hbtn_id);
			}
			struModuleData.pArrHardKey = arrBtn;

			// A service index of -1 is the only false return. An exception is logged and still
			// returns true.
			if (struModuleData.nService == -1)
				return false;
		}
		catch(Exception ex)
		{
			TCCore.log.print( "[CreateRSSModule] Exception"		+	ex.getMessage());
			ex.printStackTrace();
		}
		return true;
	}
	public boolean RunIPODModule()
	{
		log.print( "[RunIPODModule] Start!");
		// This lookup is outside the try, so an exception here reaches the caller, unlike the rest
		// of the method.
		TC_CoreModel.DeviceInfo struIPODDevice = mDBParser.getDeviceData(m_nRunRoomID, m_nRunDeviceID);
		ITCData.Module_Data_IPOD struModuleData = new  ITCData.Module_Data_IPOD();
		try
		{			
			TC_CoreModel.Two_way_obj twoWayObj = struIPODDevice.two_way_obj.get(0);
			ITCData.TcAndroid_Net_Addr_Obj struNetAddrObj = mDBParser.getNet_Addr_Info(twoWayObj.net);
			struModuleData.dwIP = struNetAddrObj.dwPort;
			if (struNetAddrObj.byMAC != null) {
				System.arraycopy(struNetAddrObj.byMAC, 0, struModuleData.byMAC, 0, 6);
			}
			struModuleData.byRoomBtnType = mDBParser.get_main_btn_type();
			List<TC_CoreModel.HardButton> listTempHardBtn = mDBParser.getCurRoomHardButtons();
			ArrayList<Integer> arrBtn = new ArrayList<Integer>();
			for (TC_CoreModel.HardButton hardbuttons : listTempHardBtn) {
				arrBtn.add(hardbuttons.hbtn_id);
			}
			struModuleData.pArrHardKey = arrBtn;

			//3.设置UI显示IPOD的Module
			TCCore.log.print( "[RunIPODModule] IPAddress : "	+	DBParser.getIPAddress((int)struModuleData.dwIP));
			TCCore.log.print( "[RunIPODModule] MAC ID : " + DBParser.getMACID(struModuleData.byMAC));
			Bundle bIPODdata = new Bundle();
			bIPODdata.putInt("nDeviceID", m_nRunDeviceID);		
			bIPODdata.putString("ip", DBParser.getIPAddress((int)struModuleData.dwIP));
			bIPODdata.putString("mac", DBParser.getMACID(struModuleData.byMAC));
			// The room is read only after the IP and MAC are formatted. A null room throws on the
			// next line, the catch prints it, and nothing is sent.
			TC_CoreModel.Room struRoomData = mDBParser.getRoomData(m_nRunRoomID);
			bIPODdata.putString("name", struRoomData.info.obj.name);
			bIPODdata.putByteArray("ByteMac", struModuleData.byMAC);
			this.send2UI(109, Integer.valueOf(3), bIPODdata);
			this.SetTimer(43, 100, Integer.valueOf(this.m_nRunRoomID), null);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return true;
	}

	/**
	 * 创建IPCam对应的Module，用于显示IPCam Popup界面
	 */
	public boolean RunIPCamModule(Bundle bundle) {
		log.print("[RunIPCamModule] Start!");

		try {
			//如果电量少于5%,不显示popup界面
			SystemSettings mSystemSettings= TCApp.getInstance().getTCCore().mSystemSettings;
			// At a battery level of 5 or below, the method shows the battery popup and returns
			// false before any wake-up or UI message.
			if(mSystemSettings.getBatteryLevel() <= 5){
				showBatteryPopup();
				return false;
			}
			log.print("[CreateIPCamModule] nDeviceID :" + m_nRunDeviceID);
			
			Bundle bIPCamdata = new Bundle();
			//传递一个无效的DeviceID
			bIPCamdata.putInt("nDeviceID", -1);
			if (bundle != null) {
				bIPCamdata.putAll(bundle);
				IPCamMainModule ipcamModule  = (IPCamMainModule) mApp.getModuleManager().getModule(8);
				// A popup_status of 0 is a close request. The popup is quit only when its
				// ipCamPopupID matches the one in the bundle, and nothing is sent to the UI in
				// either case.
				if(bundle.getInt("popup_status",-1) == 0){
					log.print("[CreateIPCamModule] popup_status is 0, ipCamModule.ipCamPopupID : " + ipcamModule.ipCamPopupID);
					if(ipcamModule.ipCamPopupID == bundle.getInt("ipCamPopupID",-999))
						ipcamModule.quit();
					return true;
				}
				//结束掉可能存在的IPCAM
				if(ipcamModule !=null && !ipcamModule.isQuit)
					ipcamModule.quit();
				// The screen is woken and held on before the app is brought forward, so the popup
				// appears on a lit screen.
				mApp.sendBroadcast(new Intent("android.intent.action.LCD_ON"));
				this.mSystemSettings.WakeupScreen();
				this.mSystemSettings.setScreenOn4IPCamPopup();

				//to make ipcam showed on the front 
				moveForegroundTCApp();
				
				//模拟发送一个按键事件
				if(MODEL.mID == 0xC208){
					try {
						// The key event is injected from a separate thread because
						// Instrumentation.sendKeyDownUpSync blocks until the event is handled and
						// cannot be called from the main thread. This happens only for model
						// 0xC208.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								log.print("[CreateIPCamModule] (KeyEvent.KEYCODE_UNKNOWN)");
								Instrumentation mInst = new Instrumentation ();
								mInst.sendKeyDownUpSync(KeyEvent.KEYCODE_UNKNOWN);
							}
						}).start();
					} catch (Exception e) {
						e.printStackTrace();
					}catch (Error e) {
						e.printStackTrace();
					}
				}
			}
			
			send2UI(109, Integer.valueOf(8), bIPCamdata);
			
		}catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;

	}
	
	
	public boolean RunLightModule()
	{
		log.print("[RunLightModule] Start! m_szRibonBtnName:" + m_szButtonName);
		TC_CoreModel.Room struRoomData = mDBParser.getRoomData(m_nRunRoomID);
		if (struRoomData == null)
			return false;
		
		Bundle bLightData = new Bundle();
		bLightData.putInt("nDeviceID", m_nRunDeviceID);
		// With firmware type 1, the room ID is m_nCCCRoomID unless that is -1, in which case the
		// room's own id is used. Other firmware sends m_nRunRoomID.
		if (mDBParser.getFirmwareType() == 1) {
			if (mDBParser.m_nCCCRoomID == -1)
				bLightData.putInt("nRoomID", struRoomData.id);
			else
				bLightData.putInt("nRoomID", mDBParser.m_nCCCRoomID);
		} else {
			bLightData.putInt("nRoomID", m_nRunRoomID);
		}
		bLightData.putString("szRoomName", struRoomData.info.obj.name);
		log.print("[RunLightModule] 2 DeviceName:" + m_szButtonName);
		
		bLightData.putString("DeviceName", m_szButtonName);
		
		send2UI(109, Integer.valueOf(6), bLightData);
		return true;
	}


	public boolean RunAlarmModule()
	{
		log.print("[RunAlarmModule] ---------- ");
		ITCData.TcAndroid_Net_Addr_Obj struNetAddrObj = new ITCData.TcAndroid_Net_Addr_Obj();
		
		TC_CoreModel.Room struRoomData = mDBParser.getRoomData(m_nRunRoomID);
		if (struRoomData == null)
			return false;
		
		mDBParser.getDeviceData(m_nRunRoomID,m_nRunDeviceID);
		// m_struAdaptInfo and the per-module data objects start as null and are not created by
		// these methods. They must be assigned before RunAlarmModule, RunSleepModule,
		// RunEventModule or RunVacationModule runs.
		m_struAlarmModuleData.byMY_MAC = m_struAdaptInfo.Address;
		m_struAlarmModuleData.dwBS_IP = m_dwBS_IP;
		m_struAlarmModuleData.byBS_MAC = struNetAddrObj.byMAC;

		if (mDBParser.getFirmwareType() == 1) {
			if (mDBParser.m_nCCCRoomID == -1)
				m_struAlarmModuleData.nRoomID = struRoomData.id;
			else
				m_struAlarmModuleData.nRoomID = mDBParser.m_nCCCRoomID;
		} else {
			m_struAlarmModuleData.nRoomID = struRoomData.id;
		}
		m_struAlarmModuleData.szRoomName = struRoomData.info.obj.name;
		m_struAlarmModuleData.byRoomBtnType = mDBParser.get_main_btn_type();
		List<TC_CoreModel.HardButton> listTempHardBtn = mDBParser.getCurRoomHardButtons();
		ArrayList<Integer> arrBtn = new ArrayList<Integer>();
		for (TC_CoreModel.HardButton hardbuttons : listTempHardBtn) {
			arrBtn.add(hardbuttons.hbtn_id);
		}
		m_struAlarmModuleData.pArrHardKey = arrBtn;

		// Among these methods, only the alarm start records itself in m_nCurrModule.
		m_nCurrModule = 7;
		Bundle bundle = new Bundle(); 		
		// -1 means no specific device for this module.
		bundle.putInt("nDeviceID", -1);
		this.send2UI(109, Integer.valueOf(7), bundle);

		return true;
	}

	public boolean RunSleepModule()
	{
		log.print("[RunSleepModule] ---------- ");
		ITCData.TcAndroid_Net_Addr_Obj struNetAddrObj = new ITCData.TcAndroid_Net_Addr_Obj();
		
		TC_CoreModel.Room struRoomData = mDBParser.getRoomData(m_nRunRoomID);
		if (struRoomData == null)
			return false;
		
		mDBParser.getDeviceData(m_nRunRoomID,m_nRunDeviceID);
		m_struSleepModuleData.byMY_MAC = m_struAdaptInfo.Address;
		m_struSleepModuleData.dwBS_IP = m_dwBS_IP;
		m_struSleepModuleData.byBS_MAC = struNetAddrObj.byMAC;

		if (mDBParser.getFirmwareType() == 1) {
			if (mDBParser.m_nCCCRoomID == -1)
				m_struSleepModuleData.nRoomID = struRoomData.id;
			else
				m_struSleepModuleData.nRoomID = mDBParser.m_nCCCRoomID;
		} else {
			m_struSleepModuleData.nRoomID = struRoomData.id;
		}
		m_struSleepModuleData.szRoomName = struRoomData.info.obj.name;
		// String.length() counts UTF-16 units, not encoded bytes.
		m_struSleepModuleData.nNameLen = m_struSleepModuleData.szRoomName.length();
		
		m_struSleepModuleData.byRoomBtnType = mDBParser.get_main_btn_type();
		List<TC_CoreModel.HardButton> listTempHardBtn = mDBParser.getCurRoomHardButtons();
		ArrayList<Integer> arrBtn = new ArrayList<Integer>();
		for (TC_CoreModel.HardButton hardbuttons : listTempHardBtn) {
			arrBtn.add(hardbuttons.hbtn_id);
		}
		m_struSleepModuleData.pArrHardKey = arrBtn;
		
		Bundle bundle = new Bundle(); 		
		bundle.putInt("nDeviceID", -1);
		this.send2UI(109, Integer.valueOf(10), bundle);
		return true;
	}


	public boolean RunEventModule()
	{
		log.print("[RunEventModule] ---------- ");
		ITCData.TcAndroid_Net_Addr_Obj struNetAddrObj = new ITCData.TcAndroid_Net_Addr_Obj();
		
		TC_CoreModel.Room struRoomData = mDBParser.getRoomData(m_nRunRoomID);
		if (struRoomData == null)
			return false;
		
		mDBParser.getDeviceData(m_nRunRoomID,m_nRunDeviceID);
		m_struEventModuleData.byMY_MAC = m_struAdaptInfo.Address;
		m_struEventModuleData.dwBS_IP = m_dwBS_IP;
		m_struEventModuleData.byBS_MAC = struNetAddrObj.byMAC;

		if (mDBParser.getFirmwareType() == 1) {
			if (mDBParser.m_nCCCRoomID == -1)
				m_struSleepModuleData.nRoomID = struRoomData.id;
			else
				m_struSleepModuleData.nRoomID = mDBParser.m_nCCCRoomID;
		} else {
			m_struSleepModuleData.nRoomID = struRoomData.id;
		}
		m_struEventModuleData.byRoomBtnType = mDBParser.get_main_btn_type();
		List<TC_CoreModel.HardButton> listTempHardBtn = mDBParser.getCurRoomHardButtons();
		ArrayList<Integer> arrBtn = new ArrayList<Integer>();
		for (TC_CoreModel.HardButton hardbuttons : listTempHardBtn) {
			arrBtn.add(hardbuttons.hbtn_id);
		}
		m_struEventModuleData.pArrHardKey = arrBtn;

		Bundle bundle = new Bundle(); 		
		bundle.putInt("nDeviceID", -1);
		this.send2UI(109, Integer.valueOf(11), bundle);
		return true;
	}

	public boolean RunVacationModule()
	{
		log.print("[RunVacationModule] ---------- ");
		ITCData.TcAndroid_Net_Addr_Obj struNetAddrObj = new ITCData.TcAndroid_Net_Addr_Obj();
		
		TC_CoreModel.Room struRoomData = mDBParser.getRoomData(m_nRunRoomID);
		if (struRoomData == null)
			return false;
		
		mDBParser.getDeviceData(m_nRunRoomID,m_nRunDeviceID);
		m_struVacationModuleData.byMY_MAC = m_struAdaptInfo.Address;
		m_struVacationModuleData.dwBS_IP = m_dwBS_IP;
		m_struVacationModuleData.byBS_MAC = struNetAddrObj.byMAC;

		if (mDBParser.getFirmwareType() == 1) {
			if (mDBParser.m_nCCCRoomID == -1)
				m_struSleepModuleData.nRoomID = struRoomData.id;
			else
				m_struSleepModuleData.nRoomID = mDBParser.m_nCCCRoomID;
		} else {
			m_struSleepModuleData.nRoomID = struRoomData.id;
		}
		m_struVacationModuleData.szRoomName = struRoomData.info.obj.name;
		m_struVacationModuleData.byRoomBtnType = mDBParser.get_main_btn_type();
		List<TC_CoreModel.HardButton> listTempHardBtn = mDBParser.getCurRoomHardButtons();
		ArrayList<Integer> arrBtn = new ArrayList<Integer>();
		for (TC_CoreModel.HardButton hardbuttons : listTempHardBtn) {
			arrBtn.add(hardbuttons.hbtn_id);
		}
		m_struVacationModuleData.pArrHardKey = arrBtn;

		Bundle bundle = new Bundle(); 		
		bundle.putInt("nDeviceID", -1);
		this.send2UI(109, Integer.valueOf(12), bundle);
		return true;
	}

	
}
