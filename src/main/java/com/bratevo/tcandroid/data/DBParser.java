package com.bratevo.tcandroid.data;

import android.os.Environment;
import android.util.Base64;
import android.view.MotionEvent;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.utils.CryptoUtil;
import com.bratevo.tcandroid.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * @brief The home's configuration, as the launch flow downloads it from the base station.
 *
 * Init(model, core_model) reads model.json into TC_Model and core_model.json into TC_CoreModel
 * (Gson, field names as in those classes). Both files have the same layout; this panel's own
 * part (data.config, data.cameras, data.intercoms) is read from model.json first and the home's
 * part (data.rooms, data.con_devs, data.camera_popups, data.trfzws, data.door_stations) from
 * core_model.json first, each falling back to the other file when it lacks the part.
 *
 * A "net" string (Two_way_obj.net, CameraInfo.net, IntercomInfo.net, config.obj.bstation_net)
 * holds "MAC/IP/port/type" (',' may stand for '/'): the MAC as 6 hex pairs (':' or '-' between
 * them, or none), the IPv4 address dotted, the port and the address type in decimal. Trailing
 * parts may be left out, e.g. "02:00:5e:10:61:51/10.250.61.1".
 *
 * The static helpers convert the byte orders of the base-station protocol: ByteToInt, IntToByte,
 * ByteToLong and ByteToShort are little-endian, LongToByte/ByteToLong2 big-endian.
 */
public class DBParser {
	private static final Logger log = new Logger("DBParser", Logger.Levels.DEBUG);

	/** Layout orientation of URC panels; TCApp.init sets it from /data/isLandscape.txt. */
	public static boolean m_bIsLandscape = false;
	/** config.obj.view_type of the loaded model. */
	public static int m_ViewType = 0;
	/** config.obj.is_thumbnail of the loaded model (1 : ipad, 2 : iphone). */
	public static int is_thumbnail = 0;

	/** Room and port of the CCC controller (firmware type 1); -1 / 0 while none is set. */
	public int m_nCCCRoomID = -1;
	public int m_nCCCPort = 0;
	/** Camera streaming server settings (config.obj.camera_svr). */
	public ITCData.CameraService m_pCameraService = new ITCData.CameraService();

	private TC_Model m_pModel = null;
	private TC_CoreModel m_pCoreModel = null;
	private boolean m_bDbPrepared = false;

	/** Hard buttons of the room that loadHardButtons(roomId) loaded last. */
	private List<TC_CoreModel.HardButton> m_pCurRoomHardButtons = new ArrayList<TC_CoreModel.HardButton>();
	private ArrayList<ITCData.PREFERRED_AP_OBJ> m_pArrPreferredAP = new ArrayList<ITCData.PREFERRED_AP_OBJ>();
	/** Before a configuration is loaded the receiver address is all zero. */
	private ITCData.TcAndroid_Net_Addr_Obj m_struReceiverNetAddr = new ITCData.TcAndroid_Net_Addr_Obj();

	public DBParser() {
	}

	/**
	 * @return 1 when both files are loaded, -1 when model.json is missing, -2 when
	 * core_model.json is missing (both: the panel stays in factory mode), -3 when a file can't be
	 * read or parsed.
	 */
	public int Init(String szModelPath, String szCoreModelPath) {
		log.print("[Init] model:" + szModelPath + " core_model:" + szCoreModelPath);
		close();

		if (szModelPath == null || !new File(szModelPath).exists()) {
			log.print("[Init] model.json not found");
			return -1;
		}
		if (szCoreModelPath == null || !new File(szCoreModelPath).exists()) {
			log.print("[Init] core_model.json not found");
			return -2;
		}

		try {
			Gson gson = new Gson();
			String strModel = loadJSONStr(szModelPath);
			String strCoreModel = loadJSONStr(szCoreModelPath);
			if (strModel == null || strCoreModel == null)
				return -3;

			TC_Model model = gson.fromJson(strModel, TC_Model.class);
			TC_CoreModel coreModel = gson.fromJson(strCoreModel, TC_CoreModel.class);
			if (model == null || coreModel == null) {
				log.e("[Init] empty json");
				return -3;
			}
			m_pModel = model;
			m_pCoreModel = coreModel;
		} catch (JsonParseException e) {
			log.e("[Init] json parse error : " + e.getMessage());
			close();
			return -3;
		} catch (Exception e) {
			log.e("[Init] Exception : " + e.getMessage());
			close();
			return -3;
		}

		TC_CoreModel.Config_Obj config = getConfig();
		if (config != null) {
			m_ViewType = config.view_type;
			is_thumbnail = config.is_thumbnail;

			m_pCameraService = new ITCData.CameraService();
			if (config.camera_svr != null) {
				m_pCameraService.byUseService = (config.camera_svr.port > 0) ? 1 : 0;
				m_pCameraService.nServicePort = config.camera_svr.port;
				m_pCameraService.szUserName = config.camera_svr.user;
				m_pCameraService.szPassword = config.camera_svr.password;
			}
			m_struReceiverNetAddr = getNet_Addr_Info(config.bstation_net);
		}

		m_bDbPrepared = true;
		log.print("[Init] loaded. rooms:" + getRooms().size() + " firmware:" + getFirmwareType() + " model id:" + getModelID());
		return 1;
	}

	public void close() {
		m_bDbPrepared = false;
		m_pModel = null;
		m_pCoreModel = null;
		m_pCurRoomHardButtons = new ArrayList<TC_CoreModel.HardButton>();
	}

	public boolean isDbPrepared() {
		return m_bDbPrepared;
	}

	/**
	 * Reads a whole (UTF-8) file into a String; null when it can't be read.
	 */
	public String loadJSONStr(String szPath) {
		if (szPath == null)
			return null;
		File file = new File(szPath);
		if (!file.exists())
			return null;

		InputStream is = null;
		try {
			is = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int nRead;
			while ((nRead = is.read(buf)) > 0)
				bos.write(buf, 0, nRead);
			return new String(bos.toByteArray(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			log.e("[loadJSONStr] " + szPath + " : " + e.getMessage());
			return null;
		} finally {
			if (is != null) {
				try { is.close(); } catch (Exception e) { }
			}
		}
	}

	//------------------------------------------------------------------
	// model parts
	//------------------------------------------------------------------

	private TC_CoreModel.Data modelData() {
		return (m_pModel != null) ? m_pModel.data : null;
	}

	private TC_CoreModel.Data coreData() {
		return (m_pCoreModel != null) ? m_pCoreModel.data : null;
	}

	/** data.config.obj, model.json first. */
	private TC_CoreModel.Config_Obj getConfig() {
		TC_CoreModel.Data d = modelData();
		if (d != null && d.config != null && d.config.obj != null)
			return d.config.obj;
		d = coreData();
		if (d != null && d.config != null && d.config.obj != null)
			return d.config.obj;
		return null;
	}

	/** data.rooms, core_model.json first. */
	private List<TC_CoreModel.Room> getRoomList() {
		TC_CoreModel.Data d = coreData();
		if (d != null && d.rooms != null)
			return d.rooms;
		d = modelData();
		if (d != null && d.rooms != null)
			return d.rooms;
		return new ArrayList<TC_CoreModel.Room>();
	}

	private TC_CoreModel.Header getHeader() {
		if (m_pCoreModel != null && m_pCoreModel.header != null)
			return m_pCoreModel.header;
		if (m_pModel != null && m_pModel.header != null)
			return m_pModel.header;
		return null;
	}

	//------------------------------------------------------------------
	// rooms and devices
	//------------------------------------------------------------------

	/** data.rooms[] with id == nRoomID, or null. */
	public TC_CoreModel.Room getRoomData(int nRoomID) {
		for (TC_CoreModel.Room room : getRoomList()) {
			if (room != null && room.id == nRoomID)
				return room;
		}
		return null;
	}

	/** data.rooms[id == nRoomID].devices[].obj with id == nDeviceID, or null. */
	public TC_CoreModel.DeviceInfo getDeviceData(int nRoomID, int nDeviceID) {
		TC_CoreModel.Room room = getRoomData(nRoomID);
		if (room == null || room.devices == null)
			return null;
		for (TC_CoreModel.Device device : room.devices) {
			if (device != null && device.obj != null && device.obj.id == nDeviceID)
				return device.obj;
		}
		return null;
	}

	/** data.rooms[id == nRoomID].devices (never null). */
	public List<TC_CoreModel.Device> getDevices(int nRoomID) {
		TC_CoreModel.Room room = getRoomData(nRoomID);
		if (room == null || room.devices == null)
			return new ArrayList<TC_CoreModel.Device>();
		return room.devices;
	}

	/**
	 * The rooms the rooms module lists: config.obj.rooms_module.rooms when given, else the ids of
	 * data.rooms in file order.
	 */
	public List<Integer> getRooms() {
		List<Integer> arrRooms = new ArrayList<Integer>();
		TC_CoreModel.Config_Obj config = getConfig();
		if (config != null && config.rooms_module != null && config.rooms_module.rooms != null) {
			for (Integer id : config.rooms_module.rooms) {
				if (id != null)
					arrRooms.add(id);
			}
			return arrRooms;
		}
		for (TC_CoreModel.Room room : getRoomList()) {
			if (room != null)
				arrRooms.add(room.id);
		}
		return arrRooms;
	}

	/** config.obj.room_id when that room exists, else the first room's id (0 with no rooms). */
	public int getDefaultRoomID() {
		TC_CoreModel.Config_Obj config = getConfig();
		if (config != null && getRoomData(config.room_id) != null)
			return config.room_id;
		for (TC_CoreModel.Room room : getRoomList()) {
			if (room != null)
				return room.id;
		}
		return (config != null) ? config.room_id : 0;
	}

	private List<TC_CoreModel.MenuDeviceInfo> getMenuDevices(int nRoomID) {
		TC_CoreModel.Room room = getRoomData(nRoomID);
		if (room == null || room.menu_devs == null || room.menu_devs.obj == null)
			return new ArrayList<TC_CoreModel.MenuDeviceInfo>();
		return room.menu_devs.obj;
	}

	/** Every menu button of the room: data.rooms[].menu_devs.obj[].menu_buttons, in order. */
	public List<TC_CoreModel.MenuButton> getMenuButtons(int nRoomID) {
		List<TC_CoreModel.MenuButton> arrButtons = new ArrayList<TC_CoreModel.MenuButton>();
		for (TC_CoreModel.MenuDeviceInfo menuDev : getMenuDevices(nRoomID)) {
			if (menuDev != null && menuDev.menu_buttons != null)
				arrButtons.addAll(menuDev.menu_buttons);
		}
		return arrButtons;
	}

	/** The room's hard buttons: data.rooms[].menu_devs.obj[].hard_btns, in order. */
	private List<TC_CoreModel.HardButton> getRoomHardButtons(int nRoomID) {
		List<TC_CoreModel.HardButton> arrButtons = new ArrayList<TC_CoreModel.HardButton>();
		for (TC_CoreModel.MenuDeviceInfo menuDev : getMenuDevices(nRoomID)) {
			if (menuDev != null && menuDev.hard_btns != null)
				arrButtons.addAll(menuDev.hard_btns);
		}
		return arrButtons;
	}

	/** Loads the room's hard buttons as the current room's (getCurRoomHardButtons). */
	public List<TC_CoreModel.HardButton> loadHardButtons(int nRoomID) {
		m_pCurRoomHardButtons = getRoomHardButtons(nRoomID);
		return m_pCurRoomHardButtons;
	}

	/**
	 * The device's own hard buttons (devices[].obj.hard_btns); a device without any uses the
	 * room's. Never null.
	 */
	public List<TC_CoreModel.HardButton> loadHardButtons(int nRoomID, int nDeviceID) {
		TC_CoreModel.DeviceInfo device = getDeviceData(nRoomID, nDeviceID);
		if (device != null && device.hard_btns != null && device.hard_btns.size() > 0)
			return device.hard_btns;
		return getRoomHardButtons(nRoomID);
	}

	public List<TC_CoreModel.HardButton> getCurRoomHardButtons() {
		return m_pCurRoomHardButtons;
	}

	/**
	 * The model holds no room-wide macro, so this list is empty and the room command goes to the
	 * base station (SendRoomCommand).
	 */
	public List<TC_CoreModel.Macro> getRoomMacro(int nRoomID) {
		return new ArrayList<TC_CoreModel.Macro>();
	}

	/**
	 * The model holds no power macro for a room, so this list is empty and the power-off request
	 * goes to the base station (RequestCurRoomPowerOff).
	 */
	public List<TC_CoreModel.Macro> getPowerMacro(int nRoomID) {
		return new ArrayList<TC_CoreModel.Macro>();
	}

	/** data.rooms[].info.obj.force_main_btn_type, -1 when not set. */
	public int get_force_main_btn_type(int nRoomID) {
		TC_CoreModel.Room room = getRoomData(nRoomID);
		if (room == null || room.info == null || room.info.obj == null || room.info.obj.force_main_btn_type == null)
			return -1;
		return room.info.obj.force_main_btn_type;
	}

	//------------------------------------------------------------------
	// connected devices, door stations, cameras, intercoms
	//------------------------------------------------------------------

	/** data.con_devs (never null). */
	public List<TC_CoreModel.ConnectedDevice> getConDevices() {
		TC_CoreModel.Data d = coreData();
		if (d == null || d.con_devs == null)
			d = modelData();
		if (d == null || d.con_devs == null)
			return new ArrayList<TC_CoreModel.ConnectedDevice>();
		return d.con_devs;
	}

	public TC_CoreModel.ConnectedDevice getConDevice(int nConDevID) {
		for (TC_CoreModel.ConnectedDevice conDev : getConDevices()) {
			if (conDev != null && conDev.id == nConDevID)
				return conDev;
		}
		return null;
	}

	/** data.door_stations.obj, or null. */
	public List<TC_CoreModel.DoorStationInfo> getDoorStation() {
		TC_CoreModel.Data d = coreData();
		if (d == null || d.door_stations == null)
			d = modelData();
		if (d == null || d.door_stations == null)
			return null;
		return d.door_stations.obj;
	}

	/** data.camera_popups.obj, or null. */
	public List<TC_CoreModel.CameraPopupInfo> getCameraPopupList() {
		TC_CoreModel.Data d = coreData();
		if (d == null || d.camera_popups == null)
			d = modelData();
		if (d == null || d.camera_popups == null)
			return null;
		return d.camera_popups.obj;
	}

	/** The camera popup of camera nCamID, null when there is none or the camera is hidden. */
	public TC_CoreModel.CameraPopupInfo getCameraPopupNotHiddenInfo(int nCamID) {
		List<TC_CoreModel.CameraPopupInfo> popups = getCameraPopupList();
		if (popups == null)
			return null;
		for (TC_Model.CameraInfo cam : getCameraTable().items) {
			if (cam != null && cam.id == nCamID && cam.hidden != 0)
				return null;
		}
		for (TC_CoreModel.CameraPopupInfo popup : popups) {
			if (popup != null && popup.id == nCamID)
				return popup;
		}
		return null;
	}

	/** config.obj.camera_popup */
	public int getModelCameraPopupID() {
		TC_CoreModel.Config_Obj config = getConfig();
		return (config != null) ? config.camera_popup : 0;
	}

	/** data.cameras.obj (model.json first); an empty table when there are no cameras. */
	public TC_Model.CameraTable getCameraTable() {
		TC_CoreModel.Data d = modelData();
		if (d == null || d.cameras == null || d.cameras.obj == null)
			d = coreData();
		TC_Model.CameraTable table = null;
		if (d != null && d.cameras != null)
			table = d.cameras.obj;
		if (table == null)
			table = new TC_Model.CameraTable();
		if (table.items == null)
			table.items = new ArrayList<TC_Model.CameraInfo>();
		return table;
	}

	private TC_Model.IntercomObj getIntercomObj() {
		TC_CoreModel.Data d = modelData();
		if (d == null || d.intercoms == null || d.intercoms.obj == null)
			d = coreData();
		if (d == null || d.intercoms == null)
			return null;
		return d.intercoms.obj;
	}

	/** data.intercoms.obj.infos, or null. */
	public List<TC_Model.IntercomInfo> getIntercomInfos() {
		TC_Model.IntercomObj obj = getIntercomObj();
		return (obj != null) ? obj.infos : null;
	}

	/** data.intercoms.obj.devices, or null. */
	public List<TC_Model.IntercomDevice> getIntercomDevices() {
		TC_Model.IntercomObj obj = getIntercomObj();
		return (obj != null) ? obj.devices : null;
	}

	/** data.intercoms.obj.groups, or null. */
	public List<TC_Model.IntercomGroup> getIntercomGroups() {
		TC_Model.IntercomObj obj = getIntercomObj();
		return (obj != null) ? obj.groups : null;
	}

	/** config.obj.intercom != 0 */
	public boolean getIntercomEnable() {
		TC_CoreModel.Config_Obj config = getConfig();
		return config != null && config.intercom != 0;
	}

	//------------------------------------------------------------------
	// kiosk
	//------------------------------------------------------------------

	/** config.obj.kiosk, or null. */
	public TC_Model.Kiosk getKiosk() {
		TC_CoreModel.Config_Obj config = getConfig();
		return (config != null) ? config.kiosk : null;
	}

	/** Bit 0 of config.obj.kiosk.mode turns kiosk mode on. */
	public boolean isKiosk() {
		TC_Model.Kiosk kiosk = getKiosk();
		return kiosk != null && (kiosk.mode & 1) != 0;
	}

	/** Throws when the model has no kiosk (KioskHelper turns that into NoKioskException). */
	private int getKioskMode() {
		TC_Model.Kiosk kiosk = getKiosk();
		if (kiosk == null)
			throw new IllegalStateException("no kiosk in the model");
		return kiosk.mode;
	}

	public boolean isKioskDisplayRoomName() {
		return (getKioskMode() & ITCData.DataMap.KIOSK_DISPLAY_ROOM_NAME) != 0;
	}

	public boolean isKioskDisplayStatusInformation() {
		return (getKioskMode() & ITCData.DataMap.KIOSK_DISPLAY_STATUS_INFORMATION) != 0;
	}

	public boolean isKioskDisplayVolumeButton() {
		return (getKioskMode() & ITCData.DataMap.KIOSK_DISPLAY_VOLUME_BUTTON) != 0;
	}

	public boolean isKioskDisplayPowerButton() {
		return (getKioskMode() & ITCData.DataMap.KIOSK_DISPLAY_POWER_BUTTON) != 0;
	}

	//------------------------------------------------------------------
	// two-way objects, TRF-ZW
	//------------------------------------------------------------------

	/**
	 * A two-way object as the TCL module takes it: type 2 (serial, rs232 set and use_net 0) gives
	 * the base station id and port of rs232, otherwise type 1 with the address of net (the base
	 * station's when net is empty). The dat file is module/vfd, the script is script.
	 */
	public ITCData.CTwoWayData getTwo_way_obj(TC_CoreModel.Two_way_obj obj) {
		ITCData.CTwoWayData data = new ITCData.CTwoWayData();
		if (obj == null)
			return data;
		boolean bSerial = obj.rs232 != null && (obj.use_net == null || obj.use_net == 0);
		fillTwoWayData(data, obj.module, obj.zone, obj.net, obj.vfd, obj.script, obj.param, bSerial);
		if (bSerial) {
			data.m_nBStationID = obj.rs232.bstation;
			data.m_bySerialPort = obj.rs232.port;
		}
		return data;
	}

	private void fillTwoWayData(ITCData.CTwoWayData data, String szModule, int nZone, String szNet,
								String szVfd, String szScript, String szParam, boolean bSerial) {
		data.m_byType = bSerial ? 2 : 1;
		data.m_byZoneNumber = nZone;
		data.m_strFolderName = (szModule != null) ? szModule : "";
		data.m_strFileName = (szVfd != null) ? szVfd : "";
		data.m_strScriptFileName = (szScript != null) ? szScript : "";
		data.m_strParam = (szParam != null) ? szParam : "";
		if (szNet != null && szNet.length() > 0)
			data.m_struNetAddr = getNet_Addr_Info(szNet);
		else
			data.m_struNetAddr = getReceiverNetAddr();
	}

	/**
	 * The TRF-ZW module nRunDeviceID of data.trfzws.obj[id == nCurDeviceID], or null.
	 */
	public ITCData.CTRFZWObj getTRFZWData(int nCurDeviceID, int nRunDeviceID) {
		TC_CoreModel.Data d = coreData();
		if (d == null || d.trfzws == null)
			d = modelData();
		if (d == null || d.trfzws == null || d.trfzws.obj == null)
			return null;
		for (TC_CoreModel.TrfzwInfo info : d.trfzws.obj) {
			if (info == null || info.id != nCurDeviceID || info.modules == null)
				continue;
			for (TC_CoreModel.Module module : info.modules) {
				if (module == null || module.id != nRunDeviceID)
					continue;
				ITCData.CTRFZWObj obj = new ITCData.CTRFZWObj();
				obj.m_nModuleID = module.id;
				obj.m_pszModuleName = (module.name != null) ? module.name : "";
				if (module.data != null) {
					fillTwoWayData(obj.m_pTwoWayData, module.data.module, module.data.zone, module.data.net,
							module.data.vfd, module.data.script, module.data.param, false);
				}
				return obj;
			}
		}
		return null;
	}

	//------------------------------------------------------------------
	// network addresses
	//------------------------------------------------------------------

	/**
	 * Parses a net string "MAC/IP/port/type" (see the class comment). dwIP keeps the first
	 * octet in its top byte, as getIPAddress prints it. Never null.
	 */
	public ITCData.TcAndroid_Net_Addr_Obj getNet_Addr_Info(String szNet) {
		ITCData.TcAndroid_Net_Addr_Obj addr = new ITCData.TcAndroid_Net_Addr_Obj();
		if (szNet == null)
			return addr;
		String[] parts = szNet.trim().split("[,/]", -1);
		try {
			if (parts.length > 0 && parts[0].trim().length() > 0) {
				String hex = parts[0].trim().replace(":", "").replace("-", "");
				for (int i = 0; i < 6 && i * 2 + 2 <= hex.length(); i++)
					addr.byMAC[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
			}
			if (parts.length > 1 && parts[1].trim().length() > 0)
				addr.dwIP = ipToInt(parts[1].trim());
			if (parts.length > 2 && parts[2].trim().length() > 0)
				addr.dwPort = Integer.parseInt(parts[2].trim());
			if (parts.length > 3 && parts[3].trim().length() > 0)
				addr.byAddrType = Integer.parseInt(parts[3].trim());
		} catch (NumberFormatException e) {
			log.e("[getNet_Addr_Info] bad net string : " + szNet);
		}
		return addr;
	}

	/** The base station's address, config.obj.bstation_net (all zero before a model is loaded). */
	public ITCData.TcAndroid_Net_Addr_Obj getReceiverNetAddr() {
		return m_struReceiverNetAddr;
	}

	/** Same as getReceiverNetAddr; answers (zero MAC) before any configuration is loaded. */
	public ITCData.TcAndroid_Net_Addr_Obj GetCurrReceiverNetAddr() {
		return m_struReceiverNetAddr;
	}

	/**
	 * config.obj.system_name, config.obj.ddns.domain / port and the first 16 bytes of
	 * config.obj.key.
	 */
	public ITCData.TcAndroid_DDNS getDDNSInfo() {
		ITCData.TcAndroid_DDNS ddns = new ITCData.TcAndroid_DDNS();
		TC_CoreModel.Config_Obj config = getConfig();
		if (config == null)
			return ddns;
		ddns.szSystemName = config.system_name;
		if (config.ddns != null) {
			ddns.szDomainName = config.ddns.domain;
			ddns.dwTCPPort = config.ddns.port;
		}
		if (config.key != null) {
			byte[] key = config.key.getBytes(StandardCharsets.UTF_8);
			System.arraycopy(key, 0, ddns.szSecurityKeyData, 0, Math.min(key.length, ddns.szSecurityKeyData.length));
		}
		return ddns;
	}

	/** config.obj.ddns.domain, or null. */
	public String GetDomainName() {
		TC_CoreModel.Config_Obj config = getConfig();
		if (config == null || config.ddns == null)
			return null;
		return config.ddns.domain;
	}

	/**
	 * Reads aplist.dat: a JSON array of PREFERRED_AP_OBJ (strSSID, strAuth, strEnc, strKey,
	 * nKeyType, nKeyIndex, nHiddenSSID). 1 on success, 0 otherwise.
	 */
	public int ParseAPListFile(String szPath) {
		String json = loadJSONStr(szPath);
		if (json == null)
			return 0;
		try {
			ArrayList<ITCData.PREFERRED_AP_OBJ> aps = new Gson().fromJson(json,
					new TypeToken<ArrayList<ITCData.PREFERRED_AP_OBJ>>() {}.getType());
			if (aps == null)
				return 0;
			m_pArrPreferredAP = aps;
			return 1;
		} catch (Exception e) {
			log.e("[ParseAPListFile] " + e.getMessage());
			return 0;
		}
	}

	public ArrayList<ITCData.PREFERRED_AP_OBJ> getPreferredAPList() {
		return m_pArrPreferredAP;
	}

	//------------------------------------------------------------------
	// config values
	//------------------------------------------------------------------

	/** header.firmware (1 = CCC firmware). */
	public int getFirmwareType() {
		TC_CoreModel.Header header = getHeader();
		return (header != null) ? header.firmware : 0;
	}

	/** header.version */
	public int GetUDBVersion() {
		TC_CoreModel.Header header = getHeader();
		return (header != null) ? header.version : 0;
	}

	/** config.obj.id, this panel's id in the home. */
	public int getModelID() {
		TC_CoreModel.Config_Obj config = getConfig();
		return (config != null) ? config.id : 0;
	}

	/** config.obj.rooms_module.type; 0 without a rooms module, -1 before a model is loaded. */
	public int getOption() {
		if (!m_bDbPrepared)
			return -1;
		TC_CoreModel.Config_Obj config = getConfig();
		if (config == null || config.rooms_module == null)
			return 0;
		return config.rooms_module.type;
	}

	public int get_panel_cnt() {
		TC_CoreModel.Config_Obj config = getConfig();
		return (config != null) ? config.panel_cnt : 0;
	}

	public int get_menu_type() {
		TC_CoreModel.Config_Obj config = getConfig();
		return (config != null) ? config.menu_type : 0;
	}

	public int get_main_btn_type() {
		TC_CoreModel.Config_Obj config = getConfig();
		return (config != null) ? config.main_btn_type : 0;
	}

	public int get_power_btn_mode() {
		TC_CoreModel.Config_Obj config = getConfig();
		return (config != null) ? config.power_btn_mode : 0;
	}

	public int getFileIndicator() {
		TC_CoreModel.Config_Obj config = getConfig();
		return (config != null) ? config.file_indicator : 0;
	}

	public boolean isEraseShortcut() {
		TC_CoreModel.Config_Obj config = getConfig();
		return config != null && config.is_erase_shortcut == 1;
	}

	/** config.obj.link_vol_text */
	public String getLinkedVolumeName() {
		TC_CoreModel.Config_Obj config = getConfig();
		return (config != null) ? config.link_vol_text : null;
	}

	/**
	 * A secured string of the model (camera user, password, addresses): decrypted with the
	 * master key when the panel has one; without it the string is stored plain and returned as is.
	 */
	public String getStringS_ENC(String szValue) {
		if (szValue == null || szValue.length() == 0)
			return szValue;
		CryptoUtil crypto = null;
		try {
			TCCore core = TCApp.getInstance().getTCCore();
			if (core != null)
				crypto = core.m_netEncrypter;
		} catch (Exception e) {
			crypto = null;
		}
		if (crypto == null || !crypto.hasMasterKey())
			return szValue;
		try {
			byte[] out = crypto.decryptByMasterKey(Base64.decode(szValue, Base64.DEFAULT));
			return (out != null) ? new String(out, StandardCharsets.UTF_8) : szValue;
		} catch (IllegalArgumentException e) {
			return szValue;
		}
	}

	/** A Base64 string of the model (camera function data) decoded; the input when it isn't Base64. */
	public String getStringS_64(String szValue) {
		if (szValue == null || szValue.length() == 0)
			return szValue;
		try {
			return new String(Base64.decode(szValue, Base64.DEFAULT), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return szValue;
		}
	}

	//------------------------------------------------------------------
	// static helpers
	//------------------------------------------------------------------

	/** Little-endian 4 bytes; the four bytes are cleared after reading (1-byte reads rely on it). */
	public static int ByteToInt(byte[] nData) {
		int nReturn = (nData[0] & 0xff) | ((nData[1] & 0xff) << 8) | ((nData[2] & 0xff) << 16) | ((nData[3] & 0xff) << 24);
		nData[0] = nData[1] = nData[2] = nData[3] = 0;
		return nReturn;
	}

	/** Little-endian signed 16 bits. */
	public static int ByteToShort(byte[] nData) {
		return (short) ((nData[0] & 0xff) | ((nData[1] & 0xff) << 8));
	}

	/** Little-endian unsigned 4 bytes; the four bytes are cleared after reading. */
	public static long ByteToLong(byte[] nData) {
		long nReturn = (nData[0] & 0xffL) | ((nData[1] & 0xffL) << 8) | ((nData[2] & 0xffL) << 16) | ((nData[3] & 0xffL) << 24);
		nData[0] = nData[1] = nData[2] = nData[3] = 0;
		return nReturn;
	}

	/** Big-endian 8 bytes, 0 when there are fewer. */
	public static long ByteToLong2(byte[] nData) {
		if (nData == null || nData.length < 8)
			return 0;
		return java.nio.ByteBuffer.wrap(nData).getLong();
	}

	/** Big-endian 8 bytes (ByteToLong2 reads them back). */
	public static byte[] LongToByte(long x) {
		return java.nio.ByteBuffer.allocate(8).putLong(x).array();
	}

	/** Little-endian 4 bytes. */
	public static byte[] IntToByte(int nData) {
		return new byte[] { (byte) (nData & 0xFF), (byte) ((nData >> 8) & 0xFF),
				(byte) ((nData >> 16) & 0xFF), (byte) ((nData >> 24) & 0xFF) };
	}

	/** Little-endian 4 bytes; used for addresses from ipToInt2, giving the octets in wire order. */
	public static byte[] IntToByte2(int nData) {
		return IntToByte(nData);
	}

	/** Text up to the first NUL (UTF-8). */
	public static String ByteToString(byte[] byData) {
		if (byData == null)
			return null;
		int nLen = 0;
		while (nLen < byData.length && byData[nLen] != 0)
			nLen++;
		return new String(byData, 0, nLen, StandardCharsets.UTF_8);
	}

	public static void memset(byte[] pData, int nDataLen) {
		for (int i = 0; i < nDataLen && i < pData.length; i++)
			pData[i] = 0x00;
	}

	public static void memset(int[] pData, int nDataLen, int nValue) {
		for (int i = 0; i < nDataLen && i < pData.length; i++)
			pData[i] = nValue;
	}

	/** Dotted address of an IP whose top byte is the first octet ("a.b.c.d"). */
	public static String getIPAddress(long dwIP) {
		return ((dwIP >> 24) & 0xff) + "." + ((dwIP >> 16) & 0xff) + "." + ((dwIP >> 8) & 0xff) + "." + (dwIP & 0xff);
	}

	/** "XX:XX:XX:XX:XX:XX" of the first 6 bytes. */
	public static String getMACID(byte[] byMAC) {
		if (byMAC == null || byMAC.length < 6)
			return "00:00:00:00:00:00";
		return String.format("%02X:%02X:%02X:%02X:%02X:%02X", byMAC[0], byMAC[1], byMAC[2], byMAC[3], byMAC[4], byMAC[5]);
	}

	private static int[] ipOctets(String szIP) {
		int[] octets = new int[4];
		if (szIP == null)
			return octets;
		String[] parts = szIP.trim().split("\\.");
		for (int i = 0; i < 4 && i < parts.length; i++) {
			try {
				octets[i] = Integer.parseInt(parts[i].trim()) & 0xff;
			} catch (NumberFormatException e) {
				octets[i] = 0;
			}
		}
		return octets;
	}

	/** "a.b.c.d" with a in the top byte (getIPAddress prints it back). */
	public static long ipToInt(String szIP) {
		int[] o = ipOctets(szIP);
		return ((long) o[0] << 24) | ((long) o[1] << 16) | ((long) o[2] << 8) | (long) o[3];
	}

	/** "a.b.c.d" with a in the low byte, as the address is kept for the wire (m_dwBS_IP). */
	public static long ipToInt2(String szIP) {
		int[] o = ipOctets(szIP);
		return ((long) o[3] << 24) | ((long) o[2] << 16) | ((long) o[1] << 8) | (long) o[0];
	}

	public static void ThreadSleep(long lMillis) {
		try {
			Thread.sleep(lMillis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The trigger code of a hard button on a device: device id in the high, button id in the low 16 bits. */
	public static int makeActionTrigger(int nDeviceID, int nHardBtnID) {
		return ((nDeviceID & 0xffff) << 16) | (nHardBtnID & 0xffff);
	}

	public static String getExternalStorageDirectory() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static String EventName(int actionCode) {
		switch (actionCode) {
			case MotionEvent.ACTION_DOWN: return "ACTION_DOWN";
			case MotionEvent.ACTION_UP: return "ACTION_UP";
			case MotionEvent.ACTION_MOVE: return "ACTION_MOVE";
			case MotionEvent.ACTION_CANCEL: return "ACTION_CANCEL";
			case MotionEvent.ACTION_OUTSIDE: return "ACTION_OUTSIDE";
			case MotionEvent.ACTION_POINTER_DOWN: return "ACTION_POINTER_DOWN";
			case MotionEvent.ACTION_POINTER_UP: return "ACTION_POINTER_UP";
			case MotionEvent.ACTION_HOVER_MOVE: return "ACTION_HOVER_MOVE";
			case MotionEvent.ACTION_SCROLL: return "ACTION_SCROLL";
			case MotionEvent.ACTION_HOVER_ENTER: return "ACTION_HOVER_ENTER";
			case MotionEvent.ACTION_HOVER_EXIT: return "ACTION_HOVER_EXIT";
		}
		return "";
	}
}
