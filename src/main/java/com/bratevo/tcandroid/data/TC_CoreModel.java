package com.bratevo.tcandroid.data;

import java.util.List;

/**
 * @brief URC 데이터 파일 Model class
 * 
 */
public class TC_CoreModel extends TC_CommonModel {

	/**
	 * Payload that sits beside the common header.
	 */
	public Data data;

	/**
	 * @brief Data 구조부
	 */
	static public class Data extends TC_Model.Data{
		/**
		 * Also inherits cameras and intercoms from TC_Model.Data, a class nested in the subclass
		 * TC_Model.
		 */
		public Config config;
		/**
		 * List fields stay null, not empty, until assigned.
		 */
		public List<Room> rooms;
		public List<ConnectedDevice> con_devs;
		public Variable vars;
		public Notification notifications;
		public CameraPopup camera_popups;
		public Trfzw trfzws;
		/**
		 * These fields have plural names but each holds one wrapper object: a chk_obj int plus an
		 * obj list.
		 */
		public DoorStation door_stations;
	}

	/**
	 * @brief Config 구조부
	 */
	static public class Config {
		/**
		 * The chk_obj plus obj pair recurs in Variable, RoomInfo, Scene, MenuDevice, Device and
		 * the popup, Trfzw, notification and door station wrappers.
		 */
		public int chk_obj;
		public Config_Obj obj;
	}

	/**
	 * @brief Config Object 구조부
	 */
	static public class Config_Obj extends TC_Model.Config_Obj {
		/**
		 * Through inheritance this also carries every TC_Model.Config_Obj field, such as room_id,
		 * kiosk and camera_svr.
		 */
		public String key;
		public String system_name;
		public DDns ddns;
		public String link_vol_text;
		public String bstation_net;
	}
	
	/**
	 * @brief DDNS 구조체 
	 */
	static public class DDns {
		public String domain;
		public int port;
	}

	static public class Variable{
		public int chk_obj;
		public Variable_Obj obj;
	}
	
	/**
	 * @brief Global Variable Object 구조체 
	 */
	static public class Variable_Obj {
		/**
		 * The elements are boxed Integer values, so an entry can be null.
		 */
		public List<Integer> items;
	}
	
	/**
	 * @brief Room List 구조체 
	 */
	static public class Room {
		public int id; //Room ID
		public RoomInfo info; //Room Information
		public MenuDevice menu_devs; //Menu Device information
		public List<Device> devices; //Device List
		public Scene scenes; //Scene
	}

	/**
	 * @brief Room Info Object 구조체 
	 */
	static public class RoomInfo{
		public int chk_obj;
		public RoomInfoTable obj;
	}
	
	/**
	 * @brief Room Info Object(상세) 구조체 
	 */
	static public class RoomInfoTable{
		public String name; //Room name
		public String background; //Room background image name
		public List<StatusBar> status_bar; //Status bar information
		public String room_image; //Room image name(Music, Movie 등의 아이콘)
		public int backgroundResourceId;
		/**
		 * The Integer fields stay null when unset. The int fields beside them default to 0
		 * instead.
		 */
		public Integer main_dev;
		public Integer startup_dev;
		public Integer force_main_btn_type;
		public Integer lights_dev;
		public Integer fav_dev;
	}
	
	/**
	 * @brief Status Bar 구조체 
	 */
	static public class StatusBar{
		public int idx; //Index
		public int model_id; //Model ID(IP Camera Model ID)
		public int type; //Status bar Type(CPU, MEM, CAM)
	}
	
	/**
	 * @brief Scene List Object 구조체(Room 하위 구조) 
	 */
	static public class Scene{
		public int chk_obj;
		public List<ScenesInfo> obj; //Scene Table
	}
	
	/**
	 * @brief Scene List Object(상세) 구조체 
	 */
	static public class ScenesInfo{
		public int type;
		public int id; //ID(Global Variable의 index)
		public int var_id;
		public _Scene scene_n;
		public _Scene scene_p;
		public int descriptionId;
		public int descriptionArrayId;
	}
	
	/**
	 * @brief Scene List Object의 p, n 구조체 
	 */
	static public class _Scene{
		public String name; //Scene의 이름
		public String image_name; //Scene에 대한 image 파일명
		public int resourceId;
	}
	
	/**
	 * @brief Keyboard Key Object 구조체 
	 */
	static public class Keyboard_Key{
		public int id; //Key ID
		public String name; //Key Name
	}
	
	/**
	 * @brief Manual FavoriteItem 구조체 
	 */
	static public class ManualFavoriteItem{
		public String name; //채널의 이름
		public String image; //채널의 image 파일명
	}
	
	/**
	 * @brief Manual FavoriteChannel 구조체 
	 */
	static public class FavoriteChannel{
		public String update; //업데이트 주기 (개별 업데이트 - DEVICE, 일괄 업데이트 - ALL)
	    /**
	     * channel is a count stored apart from items. Nothing here keeps the two in step.
	     */
	    public int channel; //채널 수
	    public List<ManualFavoriteItem> items; //채널의 정보
	}
	
	/**
	 * @brief Keyboard Object 구조체 
	 */
	static public class Keyboard {
		public int id; //Keyboard Id
		public List<Keyboard_Key> items; //Key List Information
	}
	
	/**
	 * @brief Connected Device Info 구조체 
	 */
	static public class ConnectedDevice {
		public int id; //Connected Device Id
		/**
		 * id and name sit outside obj here. Room keeps its name inside RoomInfoTable instead.
		 */
		public String name;  //Connected Device Name
		public int chk_obj;
		public ConnectedDevice_Obj obj;
	}

	
	/**
	 * @brief Connected Device Object 구조체 
	 */
	static public class ConnectedDevice_Obj {
		public List<Keyboard> keyboards; //Keyboard 정보
		public FavoriteChannel fav; //FAV 채널 정보
	}
	
	/**
	 * @brief MenuDeviceInfo Number List(Page menu buttton, Hard Buttton이 선택할 수 있는 Menu Device) 구조체 
	 */
	static public class MenuDeviceInfo{
		public int id;
		public String name;
		public List<MenuButton> menu_buttons;
		public List<HardButton> hard_btns;
		public int link_btn_id; //노출 할 버튼(Page Button or Hard Button 인지 여부 판단, 0:Page Button, 1이상:Hard Button)
	}
	
	/**
	 * @brief MenuDevice Object 구조체(Room 하위 구조) 
	 */
	static public class MenuDevice{
		public int chk_obj;
		public List<MenuDeviceInfo> obj; //Menu Device Information
	}

	/**
	 * @brief Device List 구조체(Room 하위 구조) 
	 */
	static public class Device {
		public int chk_obj;
		public DeviceInfo obj; //Device 정보
	}
	
	static public class QuickBarInfo {
		public int id;
		public String name;
		public int btn_id;
		public int hidden; //Hide 설정 여부
	}
	
	/**
	 * @brief Device Object 구조체 
	 */	
	static public class DeviceInfo{
		public int id; //Device ID
		public int type; //Device Type
		public String name; //Device Name
		public int resourceId;
		public String device_type; //Device Type 정보
		public String model_name; //IR Device Model Name(IP Camera Model Name)
		public String back_img; //Background Image Name
		/**
		 * This numbering differs from MenuDeviceInfo.link_btn_id, where 0 is a page button and 1
		 * or more is a hard button.
		 */
		public int link_btn_id; // Menu(0 or Old), Quick Bar(1), Persistent(2), Hard(3)
		public List<Page> pages; //Page 구조체
		/**
		 * Landscape and _portrait button lists are separate lists. Nothing here links their
		 * entries.
		 */
		public List<Button> persistent_buttons; //Persistent Buttons 구조체
		public List<Button> persistent_buttons_portrait;
		public List<HardButton> hard_btns; //Hard Button 구조체
		public List<QuickBarInfo> quick_bar;
		public List<Two_way_obj> two_way_obj; //Twoway Objects 구조체
		public List<Button> buttons_lower_portrait;
		public List<Button> buttons_lower;
		public List<Button> buttons_upper_portrait;
		public List<Button> buttons_upper;		
		public DeviceKeyboard keyboard; // 하드웨어버튼 키보드 설정
		public int fav_page;
		public int back_img_opt; //Background Image Type
		public int sys_btns_opt;
	}
	
	static public class DeviceKeyboard {
		public int con_dev_id;
		public int keyboard_id;	
	}
	
	/**
	 * @brief Page 구조체 
	 */
	static public class Page{
		public int id;
		public String name;
		public int type;
		public int hidden;
		/**
		 * buttons and buttons_portrait are independent lists of the same element type.
		 */
		public List<Pages_Buttons> buttons; //Page Button 구조체
		public List<Pages_Buttons> buttons_portrait; //Page Button 구조체
		public int camera_id; //Pages Button의 Camera Address로 설정될 Camera ID
		public String camera_addr; //Pages Button의 Camera Address
	}
	
	/**
	 * @brief Page Button 상세 구조체 
	 */
	static public class Pages_Buttons extends Button{
		public String originName;	//원본 버튼 이름
		public String ui_id; //Button 식별자
		/**
		 * Display order is given by idx, not by the position in the list.
		 */
		public int idx;//show 순서
		public int hidden; //hide 설정
		public int hidden_text; //Text Hide용 변수
		public int color; //Button Text Color
		/**
		 * Button already supplies a macros list, so a page button carries both macros and macro.
		 */
		public List<Macro> macro;
	}
	
	/**
	 * @brief Button 구조체 
	 */
	static public class MenuButton{
		public int id;
		public String name;
		public int hidden; //hide 설정
		public int hidden_text; //Text Hide용 변수
		/**
		 * color and resourceId default to -1 here. Other int fields in these models default to 0,
		 * so "unset" tests differ between the two.
		 */
		public int color = -1; //Button Text Color
		public String image;
		public int resourceId = -1;
		public List<Macro> macro; 
	}
	
	/**
	 * @brief Hard Button 구조체 
	 */
	static public class HardButton{
		public int id;
		public int hbtn_id;
		public List<Macro> macro;
	}
	
	/**
	 * @brief Button 구조체 
	 */
	static public class Button{
		public int id; 
		public int hbtn_id; //Hardware Button ID(FF0, 4FC)	
		public int btn_type; //Button Type(Master volume 경우만 사용)
		public String name; //Button name
		public Ui ui; //Button 구조체
		public List<Macro> macros; //Macro 구조체
	}
	
	/**
	 * @brief Graphic 구조체 
	 */
	static public class Ui{
		public int pos_l;
		public int pos_t;
		public int pos_r;
		public int pos_b;
		public Graphic graphic_n;
		public Graphic graphic_p;
		public int is_invert; //Invert 설정
		public int var_id; //Global Variable ID(Scene 또는 Bistate 경우 적용)
		public int ani_gif;
		public int hidden; //Hide 설정
	}
	
	/**
	 * @brief Graphic 구조체 
	 */
	static public class Graphic{
		public Font font;
		public int align_h;
		public int offset_x;
		public int offset_y;
		public int l_spacing;
		public int text_display; //Label 종류 설정 (1: Label 만 사용, 2: Image 만 사용, 3: Label + Image 사용)
		public int align_v;
		public String image_name; //Button 또는 Scene이미지 File Name
		public int back_hide;
		public int back_color; //Button Color
		public int color; //Button Text color
		public String text; //Text Label
		public int format_type;
		public String format;
	}
	
	/**
	 * @brief Font 구조체 
	 */
	static public class Font{
		public int height; //Text Size
		public int width;
		public int escapement;
		public int orientation;
		public int weight; //Font Weight(Normal, Light, Bold, Heavy)
		public int italic;
		public int underline;
		public int strike_out;
		public int char_set;
		public int out_precision;
		public int clip_precision;
		public int quality;
		public int pitch_and_family;
		public String face_name;
	}

	/**
	 * @brief Macro 구조체 
	 */
	static public class Macro{
		public int type; // 0:tc, 1:kstate, 2:rs232(IR), 3:link, 4:system, 5:module, 6:tcp(2way Url MACRO)
		public int target;
		public int code; // value
		public int j_type; // code 값의 value 타입 param, code, value
		public int page_id; // target의 value type이 인 page id를 매칭시켜야 할때...		
		public int room;// device link device id
	}
	
	/**
	 * @brief Twoway Object 구조체 
	 */
	static public class Two_way_obj{
		public int zone; //RS232 Zone
		public RS232 rs232;				
		public String vfd; //VFD Data		
		public String net; //Net Basic data net
		public String module; // nw module type
		public String script; //script command
		public String param; //net param
		public Integer use_net;
	}
	
	/**
	 * @brief RS232 Object 구조체 
	 */
	static public class RS232{
		public int bstation;
		/**
		 * Declared as Object, so its runtime type is whatever was stored. Check it before casting.
		 */
		public Object attr; // b station일때 val,name 설정
		public int port;
	}
	
	/**
	 * @brief Camera Popup Object 구조체 
	 */
	static public class CameraPopup{
		public int chk_obj;
		public List<CameraPopupInfo> obj; //Camera Popup 시 필요한 정보
	}
	
	/**
	 * @brief Camera Popup Info 구조체 
	 */
	static public class CameraPopupInfo{
		public int id; //Camera ID
		public CameraPopupCMD cmds; 
	}
	
	/**
	 * @brief Camera Popup Control 구조체 
	 */
	static public class CameraPopupCMD{
		public int timeout; //Popup Timeout time
		public List<String> funcs;
	}
	
	/**
	 * @brief TrfzWave Object 구조체 
	 */
	static public class Trfzw{
		public int chk_obj;
		public List<TrfzwInfo> obj; //TrfzwWave Control
	}
	
	/**
	 * @brief TrfzWave Control 구조체 
	 */
	static public class TrfzwInfo{
		public int id; //ID(Global Virable식 index 값)
		public List<Module> modules; //Module Type
	}
	
	/**
	 * @brief Module 구조체 
	 */
	static public class Module{
		public String name; //Trfzw Name
		public int id; //Trfzw ID(Global Virable식 index 값)
		public ModuleInfo data; //Module Info
	}
	
	/**
	 * @brief Module info 구조체 
	 */
	static public class ModuleInfo{
		public String module; //Module Data
		public int zone;
		public String net;
		public String vfd; //VFD Data
		public String script; //Script Data
		public String param;
		/**
		 * This is an int defaulting to 0. Two_way_obj.use_net is an Integer that stays null when
		 * unset.
		 */
		public int use_net;
	}

	/**
	 * @brief Notification Object 구조체
	 */
	static public class Notification {
		public int chk_obj;
		public List<NotificationInfo> obj;
	}
	
	/**
	 * @brief Notification 구조체
	 */
	static public class NotificationInfo {
		public int id;
		public String name;
		public String message;
		public List<String> actions;
	}	

	
	/**
	 * @brief Door Station Object 구조체
	 */
	static public class DoorStation {
		public int chk_obj;
		public List<DoorStationInfo> obj;		
	}
	
	static public class DoorStationInfo {
		public int id;
		public String brand;
		public String model;
		public String package_name;
	}
}
