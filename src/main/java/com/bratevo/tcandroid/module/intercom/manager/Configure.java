/*
 * Compile-time constants for the intercom module: feature switches, audio and RTP sizes, socket
 * timeouts, numeric codes for call types and presence states, preference keys and MQTT topic
 * strings. The class has no state and no methods, so every value is inlined where it is
 * referenced. IntercomBaseStationManager subscribes to MQTT_TOPIC_INTERCOM at QoS 1.
 */
package com.bratevo.tcandroid.module.intercom.manager;

public class Configure {

	public static final boolean SUPPORT_AUDIO_BROADCAST = true;
	public static final boolean AUDIO_BROADCAST_ONEWAY = true;
	public static final boolean CAMERA_ALWAYS_OPEN = false;
	public static final boolean CAMERA_PRE_OPEN = true;
	public static final boolean USE_ADPCM_AUDIO = true;
	public static final int AUDIO_FRAME_SIZE = 80;
	public static final int AUDIO_SAMPLE_RATE = 8000;
	/**
	 * Derived from the sample rate: 8000 * 60 / 1000 = 480, the number of samples in 60 ms at 8000
	 * samples per second.
	 */
	public static final int AUDIO_BUFFER_SIZE = AUDIO_SAMPLE_RATE * 60 / 1000;
	public static final boolean ALLOW_ONESIDE_VIDEO = false;
	
	/**
	 * Each timeout is written as a count multiplied by 1000, giving 2000, 20000, 3000 and 15000.
	 */
	public static final int SIGNAL_CONNECTION_TIME_OUT = 2 * 1000;
	public static final int SIGNAL_READ_TIME_OUT = 20 * 1000;
	public static final int RTSP_CONNECTION_TIME_OUT = 3 * 1000;
	public static final int RTSP_READ_TIME_OUT = 15 * 1000;

	public static final int AUDIO = 1;
	public static final int VIDEO = 2;

	/**
	 * These call-type codes sit in the same 1000-range as BUSY, REFUSAL, BROADCAST_CALL, ADD_VIDEO
	 * and AUTO_ANSWER below, while INTERCOM_INFO and END_CALL lie outside it.
	 */
	public static final int VIDEO_CALL = 1001;
	public static final int MONITORING = 1002;
	
	public static final int AUDIO_CALL = 1000;

	public static final int INTERCOM_INFO = 0;
	public static final int BUSY = 1003;
	public static final int REFUSAL = 1004;
	
	/**
	 * These small presence values overlap other sets: Available and Enable are both 1, and Disable
	 * and DoNotDisturb are both 0, so a bare int does not show which set it came from.
	 */
	public static final int OffLine = 3;
	public static final int Available = 1;
	public static final int Busy = 2;
	public static final int Enable = 1;
	public static final int Disable = 0;
	public static final int BROADCAST_CALL = 1005;
	public static final int AUTO_ANSWER = 1010;
	public static final int DISABLE_INTERCOM = 1008;
	public static final int DO_NOT_DISTURB = 1008;

	public static final int DoNotDisturb = 0;
	
	public static final int END_CALL = 9000;
	
	/**
	 * Declared as short; 5004 fits because a Java short holds up to 32767.
	 */
	public static final short  DEFAULT_RTP_TCP_PORT = 5004;
	public static final boolean  USE_RTP_TCP = false;

	public static final int ADD_VIDEO = 1007;

	public static final String INTERCOM_CLIENT_INFO = "intercom_client_info";
	public static final String INTERCOM_IP  = "intercom_ip";
	/**
	 * 12 is the size of the fixed RTP header with no CSRC entries or extension.
	 */
	public static final int RTP_VIDEO_PACKET_SIZE = 13160;
	public static final int RTP_HEADER_SIZE = 12;

	/**
	 * These strings end in an underscore and have no format specifier, unlike the %d templates
	 * that follow.
	 */
	public static final String MQTT_TOPIC_NOWPLAYING = "tcsystem/global/nowplaying/source_id_";
	public static final String MQTT_TOPIC_INTERCOM = "tcsystem/global/intercom_status";
	/**
	 * Template for String.format: the %d must be filled with an integer id before the topic is
	 * used.
	 */
	public static final String MQTT_TOPIC_ZONE_STATUS = "tcsystem/global/room_event/zone_status/room_id_%d";
	public static final String MQTT_TOPIC_LINK_STATUS = "tcsystem/global/room_event/link_status/link_id_%d";
	public static final String MQTT_TOPIC_VARIABLE_STATUS = "tcsystem/global/variable_status/variable_id_";
	/**
	 * These tokens have no slash and no tcsystem prefix, so none of the topic prefixes here covers
	 * them.
	 */
	public static final String MQTT_TOPIC_ZONE_STATUS_UNSUBSCRIBE = "UNSUBSCRIBE_ZONE_STATUS";
	public static final String MQTT_TOPIC_LINK_STATUS_UNSUBSCRIBE = "UNSUBSCRIBE_LINK_STATUS";
	public static final String MQTT_TOPIC_VARIABLE_STATUS_UNSUBSCRIBE = "UNSUBSCRIBE_VARIABLE_STATUS_";
	public static final String MQTT_TOPIC_PREFIX_ROOMEVENT = "tcsystem/global/room_event/";
	public static final String MQTT_TOPIC_PREFIX_ZONESTATUS = "tcsystem/global/room_event/zone_status";
	public static final String MQTT_TOPIC_PREFIX_LINKSTATUS = "tcsystem/global/room_event/link_status";
	public static final String MQTT_TOPIC_RECONNECT = "reconnect";
	public static final String MQTT_TOPIC_REQ_DISCONNECT_MQTT = "REQ_DISCONNECT_MQTT";

	/**
	 * This path has an enc segment after tcsystem, so the tcsystem/global/ prefixes do not cover
	 * it.
	 */
	public static final String MQTT_TOPIC_DOOR_STATION = "tcsystem/enc/global/door_station_event";
	public static final String MQTT_TOPIC_UNSUBSCRIBE_KEEP_TOPIC = "UNSUBSCRIBE_KEEP_TOPIC";
	public static final String MQTT_TOPIC_CAMERA_POPUP = "tcsystem/global/camera_popup";

	public static final String MQTT_TOPIC_HDA_ZONE = "tcsystem/global/hda/zone";
	/**
	 * The trailing /# is the MQTT multi-level wildcard: a subscription matches the zone topic and
	 * every topic beneath it.
	 */
	public static final String MQTT_TOPIC_HDA_ZONE_ALL = MQTT_TOPIC_HDA_ZONE +"/#";
	public static final String MQTT_TOPIC_UNSUBSCRIBE_HDA_ZONE = "UNSUBSCRIBE_HDA_ZONE";

	public static final String MQTT_TOPIC_HDA_AMP = "tcsystem/global/hda/ampstatus";
	public static final String MQTT_TOPIC_HDA_AMP_ALL = MQTT_TOPIC_HDA_AMP +"/#";
	public static final String MQTT_TOPIC_UNSUBSCRIBE_HDA_AMP = "UNSUBSCRIBE_HDA_AMP";

	public static final String MQTT_TOPIC_HDA_INPUT = "tcsystem/global/hda/input";
	public static final String MQTT_TOPIC_HDA_INPUT_ALL = MQTT_TOPIC_HDA_INPUT + "/#";
	public static final String MQTT_TOPIC_UNSUBSCRIBE_HDA_INPUT = "UNSUBSCRIBE_HDA_INPUT";

	public static final String MQTT_TOPIC_HDA_MIC = "tcsystem/global/hda/mic";
	public static final String MQTT_TOPIC_UNSUBSCRIBE_HDA_MIC = "UNSUBSCRIBE_HDA_MIC";
	public static final String MQTT_TOPIC_HDA_ANNOUNCE = "tcsystem/global/hda/announce";

	public static final String MQTT_TOPIC_HDA_ANNOUNCE_ALL = MQTT_TOPIC_HDA_ANNOUNCE +"/#";
	public static final String MQTT_TOPIC_UNSUBSCRIBE_HDA_ANNOUNCE = "UNSUBSCRIBE_HDA_ANNOUNCE";

	public static final String BROCAST_INTERCOM = "brocast_intercom";

}
