package com.bratevo.tcandroid;

import android.os.Bundle;
import android.os.Handler;
import com.bratevo.tcandroid.common.CConnDownload;
import com.bratevo.tcandroid.common.CConnProv;
import com.bratevo.tcandroid.common.RMS;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.data.TC_CoreModel;
import com.bratevo.tcandroid.data.TC_Model;
import com.bratevo.tcandroid.kiosk.KioskHelper;
import com.bratevo.tcandroid.module.intercom.IntercomBroadCastModule;
import com.bratevo.tcandroid.module.intercom.IntercomCallModule;
import com.bratevo.tcandroid.module.intercom.IntercomCallTypeModule;
import com.bratevo.tcandroid.module.intercom.IntercomCallingModule;
import com.bratevo.tcandroid.module.intercom.IntercomMainModule;
import com.bratevo.tcandroid.module.intercom.IntercomReceiveCallModule;
import com.bratevo.tcandroid.module.thz.CThermostatManager;
import com.bratevo.tcandroid.module.unified.protocol.UnifiedProtocolControl;
import com.bratevo.tcandroid.utils.CryptoUtil;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.viewtype.ViewType;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the bundle for each module from the running room and device ids and the parsed database,
 * then hands it to the UI through send2UI.
 */
public class TCCore {
	
	private static final Logger log = new Logger("TCCore", Logger.Levels.DEBUG);
	private TCApp			mApp;

	private UnifiedProtocolControl	mUnifiedProtocolControl;

	/**
	 * Static, so all instances share one model.
	 */
	public static final ITCData.TCModel				MODEL			= new ITCData.TCModel();
	public DBParser				mDBParser						= null;	
	public CThermostatManager 	m_pTHZMng						= null;

	public long 								m_dwBS_IP;
	public String								m_szBSIP;
	public int									m_nRunRoomID;
	public int									m_nRunDeviceID;

	public CConnDownload m_pConnDownload							= null;
	public CryptoUtil m_netEncrypter						      	= null;
	public ITCData.CTRFZWObj						mTRFZWObj	     		    = null;
	/**
	 * Set by RunTCLModule according to which two-way source it used.
	 */
	private boolean		m_bRunTRFZW								= false;

	public int									m_nCurrModule, m_nTHZDevice;	
	public boolean m_bLightScenes = false;
	public String m_szButtonName = "";
	
	private Handler cameraViewHandler;
	
	public boolean RunTCLModule() {
		try {
			ITCData.Module_Data_TCL struModuleData = new ITCData.Module_Data_TCL();
		
			TC_CoreModel.Room pRoomData = mDBParser.getRoomData(m_nRunRoomID);
			// The only false return is a missing room. Exceptions after this point are caught, and
			// the method still returns true.
			if(pRoomData == null)
				return false;
	
			log.print("[CreateTCLModule] m_nRunRoomID:" + m_nRunRoomID);		
			log.print("[CreateTCLModule] m_nRunDeviceID:" + m_nRunDeviceID);		
	
			TC_CoreModel.DeviceInfo pDeviceData = mDBParser.getDeviceData(m_nRunRoomID, m_nRunDeviceID);
			
			log.print("[CreateTCLModule] pDeviceData :" + pDeviceData);
	
			boolean isKiosk = KioskHelper.getInstance().isKiosk();
			log.print("[CreateTCLModule] isKiosk :" + isKiosk);
	
			ITCData.CTwoWayData pTwoWayData = null;
			// Source order is the pending TRFZW object first, then the kiosk's object, then the
			// first two-way object of the running device. Only the first source sets m_bRunTRFZW
			// to true.
			if( mTRFZWObj != null )
			{
				pTwoWayData = mTRFZWObj.m_pTwoWayData;
				m_bRunTRFZW = true;
	
				log.print("[CreateTCLModule] pTwoWayData.m_strScriptFileName:" + pTwoWayData.m_strScriptFileName);		
			}
			else if( isKiosk == true )
			{
				TC_Model.Kiosk pKioskData = KioskHelper.getInstance().getKiosk();
				pTwoWayData = mDBParser.getTwo_way_obj(pKioskData);
	
				m_bRunTRFZW = false;
			}
			else
			{
				// Only the device's first two-way object is used.
				TC_CoreModel.Two_way_obj pTKData = pDeviceData.two_way_obj.get(0);
	
				pTwoWayData = mDBParser.getTwo_way_obj(pTKData);
	
				m_bRunTRFZW = false;
	
				log.print("[CreateTCLModule] pTwoWayData.m_strScriptFileName:" + pTwoWayData.m_strScriptFileName);		
			}
	
			// A serial two-way object (type 2) puts its base-station id in the IP slot and its
			// serial port number in the port slot. Every other type uses the network address and
			// port.
			if( pTwoWayData.m_byType == 2 )		// Serial
			{
				struModuleData.dwTWay_IP = pTwoWayData.m_nBStationID;
				struModuleData.dwTWay_Port = pTwoWayData.m_bySerialPort;
			}
			else
			{
				struModuleData.dwTWay_IP = pTwoWayData.m_struNetAddr.dwIP;
				struModuleData.dwTWay_Port = pTwoWayData.m_struNetAddr.dwPort;
			}
	
			// dwBS_IP always comes from the network address, even for a serial object.
			struModuleData.dwBS_IP = pTwoWayData.m_struNetAddr.dwIP;
			struModuleData.dwZone_Num = pTwoWayData.m_byZoneNumber;
	
			if( mTRFZWObj != null )
			{
				log.d("mTRFZWObj.m_pszModuleName " + mTRFZWObj.m_pszModuleName);
				struModuleData.byDeviceNameLen = mTRFZWObj.m_pszModuleName.length();
				struModuleData.szDeviceName = mTRFZWObj.m_pszModuleName;
			}
			else {
				log.d("mTRFZWObj is null");
				// With no device data or no device name, an empty name with length 0 is sent.
				if (pDeviceData == null || pDeviceData.name == null) {
					struModuleData.byDeviceNameLen = 0;
					struModuleData.szDeviceName = "";
				} else {
					struModuleData.byDeviceNameLen = pDeviceData.name.length();
					struModuleData.szDeviceName = pDeviceData.name;
				}
	
			}
			struModuleData.byTclNameLen = pTwoWayData.m_strScriptFileName.length();
			struModuleData.szTclName = pTwoWayData.m_strScriptFileName;
			// The dat name joins folder and file with a slash, e.g. "a" and "b.dat" give "a/b.dat"
			// with length 7.
			String szDatName = pTwoWayData.m_strFolderName + "/" + pTwoWayData.m_strFileName;
			struModuleData.byDatNameLen = szDatName.length();
			struModuleData.szDatName = szDatName;
	
			struModuleData.byParamLen = pTwoWayData.m_strParam.length();
			struModuleData.byParam = pTwoWayData.m_strParam;
	
			// default button type of the room
			struModuleData.ByRoomBtnType = mDBParser.get_main_btn_type();
	
			// hard button id array
			List<TC_CoreModel.HardButton> list = mDBParser.getCurRoomHardButtons();
	
			ArrayList<Integer> arr = new ArrayList<Integer>();
	
			// Hard-key ids keep the order returned by getCurRoomHardButtons.
			for( TC_CoreModel.HardButton pHdBtn : list )
			{
				arr.add(pHdBtn.hbtn_id);
			}
	
			struModuleData.pArrHardKey = arr;
	
			Bundle extras = new Bundle();
			extras.putInt("nDeviceID", m_nRunDeviceID);
	
			log.print("[CreateTCLModule] struModuleData.dwBS_IP:" + DBParser.getIPAddress(CConnProv.swap((int) m_dwBS_IP)));
			log.print("[CreateTCLModule] struModuleData.szTclName:" + struModuleData.szTclName);
			log.print("[CreateTCLModule] struModuleData.dwTWay_IP:" + DBParser.getIPAddress(struModuleData.dwTWay_IP));
			log.print("[CreateTCLModule] struModuleData.dwTWay_Port:" + struModuleData.dwTWay_Port);
			log.print("[CreateTCLModule] struModuleData.dwZone_Num:" + struModuleData.dwZone_Num);
			log.print("[CreateTCLModule] struModuleData.szDatName:" + struModuleData.szDatName);
			log.print("[CreateTCLModule] struModuleData.szDeviceName:" + struModuleData.szDeviceName);
			log.print("[CreateTCLModule] struModuleData.byParamLen:" + struModuleData.byParamLen);
			log.print("[CreateTCLModule] struModuleData.byParam:" + struModuleData.byParam);
			// The bundle's base-station address comes from m_dwBS_IP passed through
			// CConnProv.swap, not from struModuleData.dwBS_IP. The two-way address below is
			// formatted without that swap.
			extras.putString("dwBS_IP", DBParser.getIPAddress(CConnProv.swap((int) m_dwBS_IP)));
			extras.putString("szTclName", struModuleData.szTclName);
			extras.putString("dwTWAY_IP", DBParser.getIPAddress(struModuleData.dwTWay_IP));
			extras.putString("dwTWAY_PORT", String.valueOf(struModuleData.dwTWay_Port));
			extras.putString("dwZone_Num", String.valueOf(struModuleData.dwZone_Num));
			extras.putString("szDatName", struModuleData.szDatName);
			extras.putString("szDeviceName", struModuleData.szDeviceName);
			extras.putString("byParamLen", String.valueOf(struModuleData.byParamLen));
			extras.putString("byParam", struModuleData.byParam);
			// MODEL.mID is checked first. RMS.RMS_MODEL_ID is consulted only when no listed model
			// id matches, and any unlisted id falls back to ANDROID_TABLET.
			if (MODEL.mID == 36873) {
				extras.putString("tway_device", "TKP-7600");
			} else if (MODEL.mID == 49672) {
				extras.putString("tway_device", "TDC-7100");
			} else if (MODEL.mID == 36872) {
				extras.putString("tway_device", "TKP-5500");
			} else if (MODEL.mID == 36875) {
				extras.putString("tway_device", "TKP-5600");
			} else if ( RMS.RMS_MODEL_ID == 57861 ) {
				extras.putString("tway_device", "ANDROID_PHONE" );
			} else if ( RMS.RMS_MODEL_ID == 57862 ) {
				extras.putString("tway_device", "ANDROID_TABLET" );
			} else {
				extras.putString("tway_device", "ANDROID_TABLET" );
			}
			// Type 2 is sent as 5 and every other type as 1.
			extras.putInt("byType", (pTwoWayData.m_byType == 2)?5:1);
	
			extras.putString("szRoomName", pRoomData.info.obj.name);
	
			log.print("[CreateTCLModule] ClassCommon.startNewActivity TCL Name:" + struModuleData.szTclName);
			send2UI(109, Integer.valueOf(13), extras);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	public boolean RunTHZModule() {
		try {

			TC_CoreModel.Room pRoomData = mDBParser.getRoomData(m_nRunRoomID);
			if(pRoomData == null)
				return false;

			ArrayList<Integer> pArrTHZDevice = new ArrayList<Integer>();

			for( TC_CoreModel.Device pDevice : pRoomData.devices )
			{
				log.print("[RunTHZModule] device.obj.device_type : " + pDevice.obj.device_type + " id : " + pDevice.obj.id);

				// This is a substring match, so any device type containing "THZ-100" is collected.
				if( pDevice.obj.device_type.indexOf("THZ-100") != -1 )
					pArrTHZDevice.add(pDevice.obj.id);
			}

			log.print("[RunTHZModule] pArrTHZDevice.size() : " + pArrTHZDevice.size());

			// A room with no matching thermostat sends nothing and still returns true.
			if( pArrTHZDevice.size() > 0 )
			{
				// The manager is created once and reused. Init runs on every call with the current
				// room and device list.
				if( m_pTHZMng == null )					
					m_pTHZMng = new CThermostatManager();

				m_pTHZMng.Init(m_nRunRoomID, m_nTHZDevice, pArrTHZDevice, pRoomData.info.obj.name);

				Bundle extras = new Bundle();
				extras.putInt("nDeviceID", m_nRunDeviceID);
				send2UI(109, 100, Integer.valueOf(14), extras);
			}
		} catch (Exception e) {
			log.print("[RunTHZModule] Exception" + e.getMessage());
			e.printStackTrace();
		}

		return true;
	}

	// Removes the line breaks from a ribbon name
	private String getOrgRibonName(String _szName){
		String szRetn = _szName;
		// Each line break is removed one at a time until none remain, e.g. "Living\nRoom" becomes
		// "LivingRoom". Other characters, including "\r", are kept.
		while(szRetn.indexOf("\n")!=-1){
			log.print("[getOrgRibonName] szName.indexOf :" + szRetn.indexOf("\n"));
			szRetn = szRetn.substring(0, szRetn.indexOf("\n"))
							+szRetn.substring(szRetn.indexOf("\n")+1);
			log.print("[getOrgRibonName] szRetn :" + szRetn);
		}		
		return szRetn;
	}

	public boolean RunTSPModule() {
		log.print("[RunTSPModule] Start!");
		TC_CoreModel.Room pRoomObj = mDBParser.getRoomData(m_nRunRoomID);
		if( pRoomObj == null )
			return false;

		Bundle extras = new Bundle();
		extras.putInt("nDeviceID", m_nRunDeviceID);
		int nFirmwareType = mDBParser.getFirmwareType();

		// With firmware type 1, the CCC room id replaces the running room id unless it is -1. The
		// lighting and unified modules apply the same rule.
		if (nFirmwareType == 1) {
			if(mDBParser.m_nCCCRoomID == -1) {
				extras.putInt("nRoomID", pRoomObj.id);
			} else {
				extras.putInt("nRoomID", mDBParser.m_nCCCRoomID);
			}
		} else {
			extras.putInt("nRoomID", pRoomObj.id);
		}

		extras.putString("szRoomName", pRoomObj.info.obj.name);

		// device name without the ribbon name's line breaks
		extras.putString("DeviceName", getOrgRibonName(m_szButtonName));

		send2UI(109, Integer.valueOf(15), extras);

		return true;
	}

	public boolean RunPhotoModule(boolean b_no_dialog ) {
		ITCData.Noti1_Info noti_info = new ITCData.Noti1_Info();
		noti_info.strTitle   = "Notification";
		noti_info.strText    = "This feature is not supported.";
		noti_info.bAlert     = false;
		noti_info.nTimeout   = 30;
		noti_info.bShowCore  = false;

		SetTimer( 1 , 10, noti_info );

		return true;
	}

	public boolean RunPowerModule(int _roomID) {
		log.print("[RunPowerModule] Start!");
		int nFirmwareType = mDBParser.getFirmwareType();
		int roomId;

		// -1 selects the running room.
		if (_roomID == -1) {
			if (nFirmwareType == 1) {
				roomId = mDBParser.m_nCCCRoomID;
			}
			roomId = m_nRunRoomID;
		} else {
			roomId = _roomID;
		}
		// Any full camera view is closed before the power module is requested.
		closeFullCameraView();
		Bundle extras = new Bundle();
		extras.putInt("nDeviceID", -1);
		extras.putInt("m_dwRoomID", roomId);

		send2UI(109, Integer.valueOf(26), extras);

		return true;
	}

	public void closeFullCameraView(){
		// With no handler registered, nothing is sent.
		if ( cameraViewHandler != null ) {
			cameraViewHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * Only the download connection and intercom manager existing at this moment receive the
	 * handler.
	 */
	public void setCameraViewHandler (Handler _handler){
		cameraViewHandler = _handler;
		if ( m_pConnDownload != null ) {
			m_pConnDownload.setCameraViewHandler(_handler);
		}
		if ( TCApp.getInstance().getIntercomManager() != null ) {
			TCApp.getInstance().getIntercomManager().setCameraViewHandler(cameraViewHandler);
		}
	}

	public boolean RunLGLightMdoule(){
		log.print("[RunLGLightMdoule] Start!");

		TC_CoreModel.Room pRoomObj = mDBParser.getRoomData(m_nRunRoomID);
		if( pRoomObj == null ) 
			return false;

		Bundle extras = new Bundle();

		// control type
		if(m_bLightScenes == false){
			extras.putInt("nControlType", 1);

			extras.putString("strControlTypeName", "Lighting Control");
		} else {
			extras.putInt("nControlType", 2);

			extras.putString("strControlTypeName", "Scene Control");
		}

		int nFirmwareType = mDBParser.getFirmwareType();

		if (nFirmwareType == 1) {
			if(mDBParser.m_nCCCRoomID == -1) {
				extras.putInt("nRoomID", pRoomObj.id);					
			} else {
				extras.putInt("nRoomID", mDBParser.m_nCCCRoomID);
			}
		} else {
			extras.putInt("nRoomID", pRoomObj.id);
		}

		extras.putString("szRoomName", pRoomObj.info.obj.name);
		send2UI(109, Integer.valueOf(22), extras);		

		return true;
	}

	public boolean RunUnifiedModule(int _controlType){
		// The control is built once, using the encrypter and DDNS info present on the first call.
		// Later calls only refresh the base address.
		if( mUnifiedProtocolControl == null )
			mUnifiedProtocolControl = new UnifiedProtocolControl(m_netEncrypter,mDBParser.getDDNSInfo());

		mUnifiedProtocolControl.setUnifiedBaseInfo(m_szBSIP);

		TC_CoreModel.Room pRoomObj = mDBParser.getRoomData(m_nRunRoomID);
		if( pRoomObj == null ) 
			return false;

		String strControlTypeName = null;
		int controlType = -1;

		Bundle extras = new Bundle();
		// Argument values 1 to 4 map to control types 2, 3, 1 and 4. Any other value sends -1 and
		// a null name.
		switch(_controlType){
		case 1:
			controlType = 2;
			strControlTypeName = "Lighting";
			break;
		case 2:
			controlType = 3;
			strControlTypeName = "LightingScene";
			break;
		case 3:
			controlType = 1;
			strControlTypeName = "Thermostat";
			break;
		case 4:
			controlType = 4;
			strControlTypeName = "DoorLocks";
			break;
		}
		extras.putInt("nControlType", controlType);
		extras.putString("strControlTypeName", strControlTypeName);

		int nFirmwareType = mDBParser.getFirmwareType();

		if (nFirmwareType == 1) {
			if(mDBParser.m_nCCCRoomID == -1) {
				extras.putInt("nRoomID", pRoomObj.id);					
			} else {
				extras.putInt("nRoomID", mDBParser.m_nCCCRoomID);
			}
		} else {
			extras.putInt("nRoomID", pRoomObj.id);
		}

		extras.putString("szRoomName", pRoomObj.info.obj.name);
		send2UI(109, Integer.valueOf(28), extras);		

		return true;
	}

	public synchronized boolean RunNormalModule() {
		Bundle extras = new Bundle();
		extras.putInt("nDeviceID", m_nRunDeviceID);			

		send2UI(109, Integer.valueOf(25), extras);

		// Timer 43 fires after 100 with the room id captured now. The Apple TV, HDA mic and
		// Comcast paths schedule the same timer.
		SetTimer( 43 , 100, Integer.valueOf(m_nRunRoomID), null );

		return true;
	}

	public boolean RunMainModule(int _roomId) {
		log.print("[RunMainModule] Module -> Main Menu");
		Bundle extras = new Bundle();
		extras.putInt("nDeviceID", -1);
		// The argument is sent under the key nModuleType.
		extras.putInt("nModuleType", _roomId);

		// All modules are finished before the current module is set to 1 and the main menu is
		// requested.
		mApp.getModuleManager().finishAllModule(2);

		m_nCurrModule = 1;
		send2UI(109, Integer.valueOf(1), extras);

		SetTimer( 43 , 100, Integer.valueOf(m_nRunRoomID), null );

		return true;
	}

	public boolean RunSampleModule() {
		log.print("[RunMainModule] Module -> RunSampleModule");

		m_nCurrModule = 100;
		send2UI(109, Integer.valueOf(100), null);

		return true;
	}

	public boolean RunIntercomModule(){
		log.print("[RunIntercomModule] Start!");
		try{
			// A failed lookup or a module of another type is caught and reported as false.
			IntercomMainModule intercomModule = (IntercomMainModule) mApp.getModuleManager().getModule(23);
			intercomModule.viewType = ViewType.POPUP_D_ADD;
			// Message 110 passes the module object itself, whereas message 109 passes a module id.
			send2UI(110, intercomModule, null);
		} catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public boolean RunIntercomCallTypeModule(Bundle _data){
		log.print("[RunIntercomCallTypeModule] Start!");
		try{
			IntercomCallTypeModule intercomCallTypeModule = (IntercomCallTypeModule) mApp.getModuleManager().getModule(29);
			intercomCallTypeModule.viewType = ViewType.POPUP_D_ADD;
			send2UI(110, intercomCallTypeModule, _data);
		} catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public boolean RunIntercomCallingModule(Bundle _data){
		log.print("[RunIntercomCallingModule] Start!");
		try{
			IntercomCallingModule callModule = (IntercomCallingModule) mApp.getModuleManager().getModule(30);
			callModule.viewType = ViewType.POPUP_D_ADD;
			send2UI(110, callModule, _data);
		} catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public boolean RunIntercomCallModule(Bundle _data){
		log.print("[RunIntercomCallModule] Start!");

		try{
			IntercomCallModule callModule = (IntercomCallModule) mApp.getModuleManager().getModule(31);
			// If the call module is already added, nothing is sent and false is returned, so a
			// second instance is never requested.
			if (callModule.isAdded()) {
				log.d("[Intercom][TCCore] RunIntercomCallModule already added .... ");
				return false;
			}
			send2UI(109, Integer.valueOf(31), _data);
		} catch(Exception e){
			e.printStackTrace();
			return false;
		}

		return true;
	}

	public boolean RunIntercomAudioBroadcastModule(){
		log.print("[RunIntercomAudioBroadcastModule] Start!");

		try {
			IntercomBroadCastModule intercomBroadCastModule = (IntercomBroadCastModule) mApp.getModuleManager().getModule(33);
			intercomBroadCastModule.viewType = ViewType.POPUP_D_ADD;
			send2UI(110, intercomBroadCastModule, null);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public boolean RunIntercomReceiveCallModule(Bundle _data){
		log.print("[RunIntercomReceiveCallModule] Start!");

		try {
			IntercomReceiveCallModule intercomReceiveCallModule = (IntercomReceiveCallModule) mApp.getModuleManager().getModule(34);
			intercomReceiveCallModule.viewType = ViewType.POPUP_D_ADD;
			send2UI(110, intercomReceiveCallModule, _data);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public synchronized boolean RunAppleTvModule(){
		Bundle extras = new Bundle();
		extras.putInt("nDeviceID", m_nRunDeviceID);			

		send2UI(109, Integer.valueOf(35), extras);

		SetTimer( 43 , 100, Integer.valueOf(m_nRunRoomID), null );

		return true;
	}

	public synchronized boolean RunHDAMicModule(){
		Bundle extras = new Bundle();
		extras.putInt("nDeviceID", m_nRunDeviceID);			

		send2UI(109, Integer.valueOf(42), extras);

		SetTimer( 43 , 100, Integer.valueOf(m_nRunRoomID), null );

		return true;
	}

	public synchronized boolean RunComcastModule(){
		Bundle extras = new Bundle();
		extras.putInt("nDeviceID", m_nRunDeviceID);			

		send2UI(109, Integer.valueOf(54), extras);

		SetTimer( 43 , 100, Integer.valueOf(m_nRunRoomID), null );

		return true;
	}

}
