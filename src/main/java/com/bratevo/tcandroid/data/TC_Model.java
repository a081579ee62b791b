package com.bratevo.tcandroid.data;

import java.util.List;

/**
 * @brief URC 데이터 파일 Model class
 * 
 */
public class TC_Model extends TC_CoreModel {

	/**
	 * Reuses every Two_way_obj field and adds mode.
	 */
	static public class Kiosk extends TC_CoreModel.Two_way_obj {
		public int mode;
	}

	/**
	 * @brief Data 구조부
	 */
	static public class Data{
	    /**
	     * Also the base of TC_CoreModel.Data, so every core Data object has cameras and intercoms.
	     */
	    public Camera cameras; //IP Camera
		public Intercom intercoms;
	}
	
	/**
	 * @brief Camera Info 구조체 
	 */
	static public class CameraInfo{
		public int id;
		public String label; //Camera Label
		public int model_id;
		public String model_type;
		public String net;
		public String username;  //ID
		public String password;
		public int external_port;
		public int camera_type;
		public int rtsp_port;
		public String stream_type;
		public int version;
		public int hidden;
		public AddressInfo addr_info;
		public Sub_Info sub_info;
	}
	
	/**
	 * @brief Address Info 구조체 
	 */
	static public class AddressInfo{
		/**
		 * Each address level has a separate _org field. The pairs are plain strings with no link
		 * between them here.
		 */
		public String low;
		public String low_org;
		public String medium;
		public String medium_org;
		public String high;
		public String high_org;
	}
	
	/**
	 * @brief Sub_Info 구조체
	 */
	static public class Sub_Info{
		public String param;
		public List<Function> funcs;
	}
	
	/**
	 * @brief Function Info 구조체 
	 */
	static public class Function{
		public int id;
		public String name; //Camera Function Name
		public int method;
		public int repeat_type;
		public int repeat_time;
		public int interval;
		public int data_mode;
		/**
		 * cmd, cmd_p and cmd_n are three separate commands of the same type.
		 */
		public Function_CMD cmd;
		public Function_CMD cmd_p;
		public Function_CMD cmd_n;
	}
	
	/**
	 * @brief Function Control 구조체 
	 */
	static public class Function_CMD{
		public String data; //HTTP Packet Using Data
		public String data2; // Rtsp PTZ Commands		
		public String data_org;
		public String data2_org;
	}
	
	/**
	 * @brief Camera Object 구조체 
	 */
	static public class Camera{
		public int chk_obj;
		public CameraTable obj;
	}
	
	
	/**
	 * @brief Camera Table 구조체 
	 */
	static public class CameraTable{
		/**
		 * channel is stored apart from items. A value of 0 is described as "no list", but items is
		 * not cleared here.
		 */
		public int channel; //IP Camera 채널 수, 0:IP CAM 리스트 X
		public int cycle_time;
		public List<CameraInfo> items; //IP Camera 리스트
	}
	
	/**
	 * @brief Intercom Object 구조체 
	 */
	static public class Intercom{
		public int chk_obj;
		public IntercomObj obj;
	}
	
	/**
	 * @brief IntercomObj 구조체 
	 */
	static public class IntercomObj{
		public List<IntercomInfo> infos;
		public List<IntercomDevice> devices;
		public List<IntercomGroup> groups;
	}
	
	/**
	 * @brief IntercomInfo 구조체 
	 */
	static public class IntercomInfo{
		/**
		 * The 1 to 24 range is only noted here, not checked.
		 */
		public int id; //1~24
		public String name; //장치 이름
		public String net; 
		public int video_call;
		public int broadcast;
		public int recv_door_call;
		public int auto_answer;
	}
	
	/**
	 * @brief IntercomDevice 구조체 
	 */
	static public class IntercomDevice{
		public int id;  //1~24
	}
	
	/**
	 * @brief IntercomGroup 구조체 
	 */
	static public class IntercomGroup{
		public int id;
		public String name;
		public List<IntercomDevice> devices;
	}
	
	/**
	 * @brief Config Object 구조체 
	 */
	static public class Config_Obj{
		public int id;
		public int room_id; //Default Page 지정용 변수(room id)
		public int view_type; //Panel View
		public int vew_type;
		public int menu_type;
		public CameraServe camera_svr;
		public String back_img;
		public int back_color;
		public int use_notify;
		public int panel_cnt; //Panel Layout 정보(Simple Panel)
		/**
		 * Bit field. A value of 0 means master volume only, and bit 0 (value 1) adds power.
		 */
		public int main_btn_type; //Master volume type(비트 값) - 0 : Master vol, Bit0 : Power
		public Rooms_Module rooms_module;
		public Kiosk kiosk;
		public int intercom;
		public int is_thumbnail; //Hide thumbnail vesion(1 : ipad, 2 : iphone)
		public int file_indicator;
		public int elastic_effect; //오버 스크롤시 slide bounce back 하는 모션 효과 설정. (0:off, 1:on)
		public int power_btn_mode; // Step : 0 Auto : 1
		public int camera_popup; //Camera Popup
		public int is_erase_shortcut; //Shortcut 옵션 0: 유지 1: 페이지지울때 shortcut button은 유지
	}
	
	/**
	* @brief Camera Serve Setting 구조체 
	*/
	static public class CameraServe{
		public int port;
		public String user;
		public String password;
	}
	
	/**
	* @brief Room Module 구조체 
	*/
	static public class Rooms_Module{
		public int type;
		/**
		 * The elements are boxed Integer values, so an entry can be null.
		 */
		public List<Integer> rooms;
	}
}
