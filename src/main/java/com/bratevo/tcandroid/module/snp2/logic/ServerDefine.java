/*
 * Holds fixed network settings for talking to the device: TCP command ports per music source, a
 * multicast group, MRX ports and command IDs, two-byte model IDs for broadcast discovery,
 * discovery timing and command IDs, and the separators of a text-based test broadcast. It holds
 * only constants and no logic.
 */
package com.bratevo.tcandroid.module.snp2.logic;

public class ServerDefine {
	/**
	 * TCP command ports lie between 57000 and 57091, one per source, and the UDP remote port 57002
	 * falls inside that same range.
	 */
	public static final int MUSIC_MENU_COMMAND_TCP_SERVER_PORT = 57000;
	public static final int COMMON_COMMAND_TCP_SERVER_PORT = 57001;
	public static final int COMMON_IP_REMOTE_UDP_SERVER_PORT = 57002;
	public static final int PANDORA_COMMAND_TCP_SERVER_PORT = 57021;
	public static final int MUSIC_SERVICE_COMMAND_TCP_SERVER_PORT = 57011;
	public static final int DEEZER_COMMAND_TCP_SERVER_PORT = 57012;
	public static final int MYMUSIC_COMMAND_TCP_SERVER_PORT = 57031;
	public static final int RHAPSODY_COMMAND_TCP_SERVER_PORT = 57041;
	public static final int WINDOWS_MEDIA_COMMAND_TCP_SERVER_PORT = 57051;
	public static final int FAVORITES_COMMAND_TCP_SERVER_PORT = 57061;
	public static final int VTUNER_COMMAND_TCP_SERVER_PORT = 57081;
	public static final int SETTINGS_MENU_COMMAND_TCP_SERVER_PORT = 57071;
	public static final int SIRIUSXM_MENU_COMMAND_TCP_SERVER_PORT = 57091;
	
	public static final int MUSIC_SERVICE_MULTICAST_SERVER_PORT = 57100;
	public static final String MUSIC_SERVICE_MULTICAST_SERVER_IP = "235.123.0.1";
	
	/**
	 * Normal and security ports differ by one, both for TCP (51510 and 51511) and for UDP (61610
	 * and 61611).
	 */
	public static final int MRX_SERVER_NORMAL_TCP_PORT = 51510;
	public static final int MRX_SERVER_SECURITY_TCP_PORT = 51511;
	public static final int MRX_SERVER_NORMAL_UDP_PORT = 61610;
	public static final int MRX_SERVER_SECURITY_UDP_PORT = 61611;
	
	/**
	 * 0xFFFD is 65533 and 0x0FD6 is 4054 in decimal; both fit in two bytes.
	 */
	public static final int MRX_SERVER_COMMAND_ID_ACK = 0xFFFD;
	public static final int MRX_SERVER_COMMAND_ID_GET_TIME = 0x0FD6;
	
	/**
	 * Each model ID is two bytes; the two DMS entries both end in 0x80 + 0x20 = 0xA0 and differ
	 * only in the first byte.
	 */
	public static final byte[] SNP2_BROADCAST_MODEL_ID_SNP2 = { (byte)0x01, (byte)0xB0};
	public static final byte[] SNP2_BROADCAST_MODEL_ID_MRX_10 = {(byte)0x00, (byte)0x81};
	public static final byte[] SNP2_BROADCAST_MODEL_ID_MRX_ALL = {(byte)0xFF, (byte)0x8F};
	public static final byte[] SNP2_BROADCAST_MODEL_ID_DMS_1200 = {(byte)0x00, (byte)(0x80+0x20)};
	public static final byte[] SNP2_BROADCAST_MODEL_ID_DMS_100 = {(byte)0x01, (byte)(0x80 + 0x20)};
	
	public static final String SNP2_BROADCAST_SERVER_DEFAULT_IP = "255.255.255.255";
	public static final String SNP2_BROADCAST_SERVER_IP_DELIMITER = ".";
	public static final String SNP2_BROADCAST_SERVER_MAC_DELIMITER = ":";
	public static final String SNP2_BROADCAST_SERVER_IP_LAST_NUMBER = "255";
	public static final String SNP2_SERVER_IP_START_WITH_TAG = "192.168.";
	
	public static final byte SNP2_BROADCAST_DHCP_STATUS_TYPE_OFF = 0;
	public static final byte SNP2_BROADCAST_DHCP_STATUS_TYPE_ON = 1;
	
	public static final int SNP2_BROADCAST_SERVER_PORT = 61510;
	public static final int SNP2_BROADCAST_CLIENT_RECEIVE_WEATING_TIME = 1000;
	public static final int SNP2_BROADCAST_CLIENT_RETRY_COUNT = 6;
	public static final int SNP2_BROADCAST_CLIENT_RESTART_TIME = 60000;
	
	/**
	 * Discovery command IDs: 0xC350 is 50000 in decimal, GET_CONFIG is one more and ACK is three
	 * more.
	 */
	public static final int SNP2_BROADCAST_CMD_ID_PROV_DESCOVERY = 0xC350;
	public static final int SNP2_BROADCAST_CMD_ID_PROV_GET_CONFIG = 0xC351;
	public static final int SNP2_BROADCAST_CMD_ID_PROV_ACK = 0xC353;
	
	public static final int TEST_BROADCAST_SERVER_PORT = 57200;
	/**
	 * Test broadcast messages are text: fields are split by a semicolon and each message ends with
	 * CR LF.
	 */
	public static final String TEST_BROADCAST_SERVER_NORMAL_SPLIT_TAG = ";";
	public static final String TEST_BROADCAST_SERVER_END_SPLIT_TAG = "\r\n";
	public static final String TEST_BROADCAST_SERVER_INFO_TAG = "SNP2Server";
	public static final String TEST_BROADCAST_SERVER_SEARCH_INFO_TAG = "Search-SNP2Server";
}
