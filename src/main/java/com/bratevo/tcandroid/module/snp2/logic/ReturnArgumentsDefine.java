/*
 * Collects the SNP2 result vocabulary as static constants: two-byte result codes, each with
 * English title and body strings. In every code the first byte picks a group and the second byte
 * picks the case within it. First byte 0 is general and network, 1 is HTTP, 10 through 18 are the
 * SNP service, player and per-service groups, and 17 also carries the IR acknowledgement. Codes
 * and strings are linked only by shared name suffixes: CODE_X goes with BODY_MSG_X, and each group
 * has a TITLE_MSG_..._DEFAULT. Any code-to-text lookup must therefore match both bytes and then
 * pick strings by that naming. The class holds no state and has no methods, so no call order
 * applies.
 */
package com.bratevo.tcandroid.module.snp2.logic;

/**
 * Holds only static final fields and no methods. A code received as a byte array matches one of
 * these only by content, for example through java.util.Arrays.equals, because == on arrays
 * compares references. Two arrays such as {1,-112} and a freshly decoded {1,-112} are different
 * objects.
 */
public class ReturnArgumentsDefine {
	// DEFAULT
	public static final byte[] SNP_RES_ERROR_CODE_GENERAL_UNKNOWN = new byte[] {0,0};
	/**
	 * Body text for the general {0,0} code on the line above. Body strings take the code's suffix
	 * after BODY_MSG in place of CODE, and the pairing depends on that match.
	 */
	public static final String SNP_RES_ERROR_BODY_MSG_GENERAL_UNKNOWN = "Unknown";
	/**
	 * Title for the general group. The general group has one shared title rather than one per
	 * code, and its body strings vary per case.
	 */
	public static final String SNP_RES_ERROR_TITLE_MSG_GENERAL_DEFAULT = "General Error";
	/**
	 * Second byte 1 inside general group 0. Sub-codes here are small integers, so group 0 reads as
	 * 0x0000, 0x0001 and so on when the pair is taken as one big-endian value.
	 */
	public static final byte[] SNP_RES_ERROR_CODE_GENERAL_OUT_OF_MEMORY = new byte[] {0,1};
	public static final String SNP_RES_ERROR_BODY_MSG_GENERAL_OUT_OF_MEMORY = "Out Of Memory";
	/**
	 * General code {0,3}, paired by suffix with the body string on the next line.
	 */
	public static final byte[] SNP_RES_ERROR_CODE_GENERAL_FEATURES_THAT_ARE_NOT_SUPPORTED = new byte[] {0,3};
	public static final String SNP_RES_ERROR_BODY_MSG_GENERAL_FEATURES_THAT_ARE_NOT_SUPPORTED = "Features that are not supported";
	/**
	 * General code {0,4}; its body text on the next line is a sentence meant for display, not a
	 * short label.
	 */
	public static final byte[] SNP_RES_ERROR_CODE_GENERAL_NO_LONGER_SUPPORTED = new byte[] {0,4};
	public static final String SNP_RES_ERROR_BODY_MSG_GENERAL_NO_LONGER_SUPPORTED = "You are using old 2way Protocol!";
	/**
	 * Success message. No code constant in this class takes its name suffix, so it is not reached
	 * through the CODE_X to BODY_MSG_X pairing.
	 */
	public static final String SNP_RES_OK_MSG = "Return Ok";
	// NETWORK
	public static final byte[] SNP_RES_ERROR_CODE_NETWORK_ETHERNET_NOT_CONNECTED = new byte[] {0,16};
	/**
	 * The network codes share first byte 0 with the general group but start their second byte at
	 * 16 (0x10). So {0,16} through {0,22} stay apart from the general sub-codes 0 to 4 only
	 * through the second byte.
	 */
	public static final byte[] SNP_RES_ERROR_CODE_NETWORK_TIMEOUT_TO_CONNECT = new byte[] {0,17};
	public static final byte[] SNP_RES_ERROR_CODE_NETWORK_UNKNOWN_HOST = new byte[] {0,18};
	public static final byte[] SNP_RES_ERROR_CODE_NETWORK_FAIL_TO_CONNECT = new byte[] {0,19};
	/**
	 * Sub-code 20 in group 0, paired with the "Server not Response" body below.
	 */
	public static final byte[] SNP_RES_ERROR_CODE_NETWORK_SERVER_NOT_RESPONSE = new byte[] {0,20};
	public static final byte[] SNP_RES_ERROR_CODE_NETWORK_SSL = new byte[] {0,21};
	/**
	 * Last network code, {0,22}. Adding a network case after it means using second byte 23 upward
	 * to keep clear of the general sub-codes.
	 */
	public static final byte[] SNP_RES_ERROR_CODE_NETWORK_SOCKET = new byte[] {0,22};
	/**
	 * Fallback body for the network group. Its text is the same as the general unknown body, so
	 * the text alone does not show which group a failure came from.
	 */
	public static final String SNP_RES_ERROR_BODY_MSG_NETWORK_DEFAULT = "Unknown";
	/**
	 * Title shared by every network code; the specific wording sits in the BODY_MSG_NETWORK_
	 * strings that follow.
	 */
	public static final String SNP_RES_ERROR_TITLE_MSG_NETWORK_DEFAULT = "Network Error";
	/**
	 * Network bodies list the cases in the same order as their codes, from ETHERNET_NOT_CONNECTED
	 * ({0,16}) to SOCKET ({0,22}).
	 */
	public static final String SNP_RES_ERROR_BODY_MSG_NETWORK_ETHERNET_NOT_CONNECTED = "Ethernet not Connected";
	public static final String SNP_RES_ERROR_BODY_MSG_NETWORK_TIMEOUT_TO_CONNECT = "Timeout to Connect";
	public static final String SNP_RES_ERROR_BODY_MSG_NETWORK_UNKNOWN_HOST = "UnKnown Host";
	public static final String SNP_RES_ERROR_BODY_MSG_NETWORK_FAIL_TO_CONNECT = "Fail to Connect";
	public static final String SNP_RES_ERROR_BODY_MSG_NETWORK_SERVER_NOT_RESPONSE = "Server not Response";
	public static final String SNP_RES_ERROR_BODY_MSG_NETWORK_SSL = "Network SSL";
	public static final String SNP_RES_ERROR_BODY_MSG_NETWORK_SOCKET = "Network Socket";
	// HTTP
	public static final byte[] SNP_RES_ERROR_CODE_HTTP_BAD_REQUEST = new byte[] {1,-112};
	/**
	 * Java bytes are signed, so a second byte above 127 is written as a negative literal. Here
	 * -111 is 145 unsigned, and the pair read big-endian is 1*256 + 145 = 401. The BAD_REQUEST
	 * code above, {1,-112}, gives 256 + 144 = 400 the same way.
	 */
	public static final byte[] SNP_RES_ERROR_CODE_HTTP_UNAUTHORIZED = new byte[] {1,-111};
	public static final byte[] SNP_RES_ERROR_CODE_HTTP_PAYMENT_REQUIRED = new byte[] {1,-110};
	public static final byte[] SNP_RES_ERROR_CODE_HTTP_FORBIDDEN = new byte[] {1,-109};
	/**
	 * Worked value: -108 is 148 unsigned, so {1,-108} reads as 256 + 148 = 404.
	 */
	public static final byte[] SNP_RES_ERROR_CODE_HTTP_NOT_FOUND = new byte[] {1,-108};
	public static final byte[] SNP_RES_ERROR_CODE_HTTP_METHOD_NOT_ALLOWED = new byte[] {1,-107};
	public static final byte[] SNP_RES_ERROR_CODE_HTTP_NOT_ACCEPTABLE = new byte[] {1,-106};
	public static final byte[] SNP_RES_ERROR_CODE_HTTP_PROXY_AUTHENTICATION_REQUIRED = new byte[] {1,-105};
	/**
	 * Each HTTP code raises the second byte by one from the line before. {1,-104} is 256 + 152 =
	 * 408, eight steps after 400.
	 */
	public static final byte[] SNP_RES_ERROR_CODE_HTTP_REQUEST_TIMEOUT = new byte[] {1,-104};
	public static final byte[] SNP_RES_ERROR_CODE_HTTP_CONFLICT = new byte[] {1,-103};
	public static final byte[] SNP_RES_ERROR_CODE_HTTP_GONE = new byte[] {1,-102};
	public static final byte[] SNP_RES_ERROR_CODE_HTTP_LENGTH_REQUIRED = new byte[] {1,-101};
	/**
	 * The name is spelled PRECONDITION_FAILDE, and the matching body constant uses the same
	 * spelling, so lookups by name must use it as written.
	 */
	public static final byte[] SNP_RES_ERROR_CODE_HTTP_PRECONDITION_FAILDE = new byte[] {1,-100};
	public static final byte[] SNP_RES_ERROR_CODE_HTTP_REQUEST_ENTITY_TOO_LARGE = new byte[] {1,-99};
	public static final byte[] SNP_RES_ERROR_CODE_HTTP_REQUEST_URI_TOO_LONG = new byte[] {1,-98};
	public static final byte[] SNP_RES_ERROR_CODE_HTTP_UNSUPPORTED_MEDIA_TYPE = new byte[] {1,-97};
	/**
	 * The sequence keeps stepping by one: -96 is 160 unsigned, so this code reads as 256 + 160 =
	 * 416. Do not derive a code's value from the status word in its name; read the bytes.
	 */
	public static final byte[] SNP_RES_ERROR_CODE_HTTP_INTERNAL_SERVER_ERROR = new byte[] {1,-96};
	public static final byte[] SNP_RES_ERROR_CODE_HTTP_NOT_IMPLEMENTED = new byte[] {1,-95};
	public static final byte[] SNP_RES_ERROR_CODE_HTTP_BAD_GATEWAY = new byte[] {1,-94};
	public static final byte[] SNP_RES_ERROR_CODE_HTTP_SERVICE_UNAVAILABLE = new byte[] {1,-93};
	public static final byte[] SNP_RES_ERROR_CODE_HTTP_GATEWAY_TIMEOUT = new byte[] {1,-92};
	/**
	 * Last HTTP code, {1,-91}: -91 is 165 unsigned, so it reads as 256 + 165 = 421. The block
	 * fills 400 through 421 in declaration order, twenty-two codes in all.
	 */
	public static final byte[] SNP_RES_ERROR_CODE_HTTP_VERSION_NOT_SUPPORTED = new byte[] {1,-91};
	/**
	 * HTTP bodies follow the same order as the codes above, from BAD_REQUEST through
	 * VERSION_NOT_SUPPORTED, and each reuses its code's suffix.
	 */
	public static final String SNP_RES_ERROR_BODY_MSG_HTTP_BAD_REQUEST = "Bad Request";
	public static final String SNP_RES_ERROR_BODY_MSG_HTTP_UNAUTHORIZED = "Unauthorized";
	public static final String SNP_RES_ERROR_BODY_MSG_HTTP_PAYMENT_REQUIRED = "Payment Required";
	public static final String SNP_RES_ERROR_BODY_MSG_HTTP_FORBIDDEN = "Forbidden";
	public static final String SNP_RES_ERROR_BODY_MSG_HTTP_NOT_FOUND = "Not Found";
	public static final String SNP_RES_ERROR_BODY_MSG_HTTP_METHOD_NOT_ALLOWED = "Method not allowed";
	public static final String SNP_RES_ERROR_BODY_MSG_HTTP_NOT_ACCEPTABLE = "Not Acceptable";
	public static final String SNP_RES_ERROR_BODY_MSG_HTTP_PROXY_AUTHENTICATION_REQUIRED = "Proxy Authentication Required";
	public static final String SNP_RES_ERROR_BODY_MSG_HTTP_REQUEST_TIMEOUT = "Request timeout";
	public static final String SNP_RES_ERROR_BODY_MSG_HTTP_CONFLICT = "Conflict";
	public static final String SNP_RES_ERROR_BODY_MSG_HTTP_GONE = "Gone";
	public static final String SNP_RES_ERROR_BODY_MSG_HTTP_LENGTH_REQUIRED = "Length Required";
	/**
	 * Body for the PRECONDITION_FAILDE code; the text is spelled normally even though the constant
	 * name is not.
	 */
	public static final String SNP_RES_ERROR_BODY_MSG_HTTP_PRECONDITION_FAILDE = "Precondition Failed";
	public static final String SNP_RES_ERROR_BODY_MSG_HTTP_REQUEST_ENTITY_TOO_LARGE = "Request entity too large";
	public static final String SNP_RES_ERROR_BODY_MSG_HTTP_REQUEST_URI_TOO_LONG = "Request-URI too long";
	public static final String SNP_RES_ERROR_BODY_MSG_HTTP_UNSUPPORTED_MEDIA_TYPE = "Unsupported media type";
	public static final String SNP_RES_ERROR_BODY_MSG_HTTP_INTERNAL_SERVER_ERROR = "Internal Server Error";
	public static final String SNP_RES_ERROR_BODY_MSG_HTTP_NOT_IMPLEMENTED = "Not Implemented";
	public static final String SNP_RES_ERROR_BODY_MSG_HTTP_BAD_GATEWAY = "Bad gateway";
	public static final String SNP_RES_ERROR_BODY_MSG_HTTP_SERVICE_UNAVAILABLE = "Service Unavailable";
	public static final String SNP_RES_ERROR_BODY_MSG_HTTP_GATEWAY_TIMEOUT = "Gateway timeout";
	public static final String SNP_RES_ERROR_BODY_MSG_HTTP_VERSION_NOT_SUPPORTED = "HTTP Version Not Supported";
	/**
	 * Single title for the whole HTTP group, declared after the bodies instead of first as in the
	 * network group.
	 */
	public static final String SNP_RES_ERROR_TITLE_MSG_HTTP_DEFAULT = "Http Error";
	// SNP_SERVICE COMMON
	public static final byte[] SNP_RES_ERROR_CODE_SNP_SERVICE_NOT_LOGGEDIN = new byte[] {10,0};
	/**
	 * SNP_SERVICE group, first byte 10, with sub-codes counting up from {10,0} for NOT_LOGGEDIN.
	 */
	public static final byte[] SNP_RES_ERROR_CODE_SNP_SERVICE_NO_NOWPLAYING_PLAYLIST = new byte[] {10,1};
	public static final byte[] SNP_RES_ERROR_CODE_SNP_SERVICE_ALREADY_EXIST_PLAYLIST_NAME = new byte[] {10,2};
	/**
	 * The trailing comma in {10,3,} is legal Java and adds no element, so the array still has
	 * length 2 like the others.
	 */
	public static final byte[] SNP_RES_ERROR_CODE_SNP_SERVICE_ALREADY_EXIST_ITEM_PLAYLIST = new byte[] {10,3,};
	public static final byte[] SNP_RES_ERROR_CODE_SNP_SERVICE_ALREADY_EXIST_ITEM_FAVORITE = new byte[] {10,4,};
	public static final byte[] SNP_RES_ERROR_CODE_SNP_SERVICE_SKIP_LIMIT_REACHED = new byte[] {10,5,};
	/**
	 * Bodies for SNP_SERVICE codes 0 through 5 in code order. ITEM_FAVORITE_FULL comes after them.
	 */
	public static final String SNP_RES_ERROR_BODY_MSG_SNP_SERVICE_NOT_LOGGEDIN = "Not Logged In";
	public static final String SNP_RES_ERROR_BODY_MSG_SNP_SERVICE_NO_NOWPLAYING_PLAYLIST = "No NowPlaying Playlist";
	public static final String SNP_RES_ERROR_BODY_MSG_SNP_SERVICE_ALREADY_EXIST_PLAYLIST_NAME = "Already Exist Playlist Name";
	public static final String SNP_RES_ERROR_BODY_MSG_SNP_SERVICE_ALREADY_EXIST_ITEM_PLAYLIST = "Already Exist Item Playlist";
	public static final String SNP_RES_ERROR_BODY_MSG_SNP_SERVICE_ALREADY_EXIST_ITEM_FAVORITE = "Already Exist Item Favorite";
	public static final String SNP_RES_ERROR_BODY_MSG_SNP_SERVICE_SKIP_LIMIT_REACHED = "Skip Limit Reached";
	/**
	 * Declared after the bodies, but it continues the group's numbering with {10,6}. Position in
	 * the source says nothing about the sub-code.
	 */
	public static final byte[] SNP_RES_ERROR_CODE_SNP_SERVICE_ITEM_FAVORITE_FULL = new byte[] {10,6,};
	public static final String SNP_RES_ERROR_BODY_MSG_SNP_SERVICE_ITEM_FAVORITE_FULL = "Item Favorite Full";
	/**
	 * Fallback body for group 10, the same "Unknown" text used by most other groups' DEFAULT
	 * bodies.
	 */
	public static final String SNP_RES_ERROR_BODY_MSG_SNP_SERVICE_DEFAULT = "Unknown";
	/**
	 * Title for every SNP_SERVICE code.
	 */
	public static final String SNP_RES_ERROR_TITLE_MSG_SNP_SERVICE_DEFAULT = "SNP2 Service Common Error";
	// PLAYER_SERVICE_COMMON
	public static final byte[] SNP_RES_ERROR_CODE_PLAYER_SERVICE_UNKNOWN = new byte[] {11,0};
	/**
	 * PLAYER_SERVICE group, first byte 11, sub-codes 0 through 6 in order.
	 */
	public static final byte[] SNP_RES_ERROR_CODE_PLAYER_SERVICE_NOT_NOW_PLAYING = new byte[] {11,1};
	public static final byte[] SNP_RES_ERROR_CODE_PLAYER_SERVICE_NOT_SUPPORT_FORMAT = new byte[] {11,2};
	public static final byte[] SNP_RES_ERROR_CODE_PLAYER_SERVICE_FAIL_TO_PLAY = new byte[] {11,3};
	/**
	 * Sub-code 4 in group 11. Its body, PLAY_STOPPED, is declared later and out of code order.
	 */
	public static final byte[] SNP_RES_ERROR_CODE_PLAYER_SERVICE_PLAY_STOPPED = new byte[] {11,4};
	public static final byte[] SNP_RES_ERROR_CODE_PLAYER_SERVICE_FAIL_CONTROL = new byte[] {11,5};
	/**
	 * Last player code, {11,6}.
	 */
	public static final byte[] SNP_RES_ERROR_CODE_PLAYER_SERVICE_ERROR = new byte[] {11,6};
	/**
	 * Group fallback body. It has the same text as the body for the explicit UNKNOWN code {11,0}
	 * two lines below, so both resolve to "Unknown".
	 */
	public static final String SNP_RES_ERROR_BODY_MSG_PLAYER_SERVICE_DEFAULT = "Unknown";
	/**
	 * Title for group 11.
	 */
	public static final String SNP_RES_ERROR_TITLE_MSG_PLAYER_SERVICE_DEFAULT = "Player Service Error";
	public static final String SNP_RES_ERROR_BODY_MSG_PLAYER_SERVICE_UNKNOWN = "Unknown";
	/**
	 * Player bodies are not in code order (FAIL_CONTROL, code 5, precedes PLAY_STOPPED, code 4),
	 * so pair them by suffix, not by position.
	 */
	public static final String SNP_RES_ERROR_BODY_MSG_PLAYER_SERVICE_NOT_NOW_PLAYING = "Not NowPlaying";
	public static final String SNP_RES_ERROR_BODY_MSG_PLAYER_SERVICE_NOT_SUPPORT_FORMAT = "Not Support Format";
	public static final String SNP_RES_ERROR_BODY_MSG_PLAYER_SERVICE_FAIL_CONTROL = "Fail Control";
	public static final String SNP_RES_ERROR_BODY_MSG_PLAYER_SERVICE_ERROR = "Service Error";
	public static final String SNP_RES_ERROR_BODY_MSG_PLAYER_SERVICE_PLAY_STOPPED = "Play Stopped";
	public static final String SNP_RES_ERROR_BODY_MSG_PLAYER_SERVICE_FAIL_TO_PLAY = "Fail to Play";
	// PANDORA_INTERNET
	public static final byte[] SNP_RES_ERROR_CODE_PANDORA_INTERNET_INTERNAL_ERROR = new byte[] {12,0,};
	/**
	 * PANDORA_INTERNET group, first byte 12. Its sub-codes run without gaps from {12,0} to
	 * {12,35}, thirty-six codes, each written with a trailing comma that does not change the
	 * length of 2.
	 */
	public static final byte[] SNP_RES_ERROR_CODE_PANDORA_INTERNET_MAINTENANCE_MODE = new byte[] {12,1,};
	public static final byte[] SNP_RES_ERROR_CODE_PANDORA_INTERNET_API_VERSION_NOT_SUPPORTED = new byte[] {12,2,};
	public static final byte[] SNP_RES_ERROR_CODE_PANDORA_INTERNET_LICENSING_RESTRICTIONS = new byte[] {12,3,};
	public static final byte[] SNP_RES_ERROR_CODE_PANDORA_INTERNET_TIME_OUT_OF_SYNC = new byte[] {12,4,};
	public static final byte[] SNP_RES_ERROR_CODE_PANDORA_INTERNET_READ_ONLY_MODE = new byte[] {12,5,};
	public static final byte[] SNP_RES_ERROR_CODE_PANDORA_INTERNET_INVALID_AUTH_TOKEN = new byte[] {12,6,};
	public static final byte[] SNP_RES_ERROR_CODE_PANDORA_INTERNET_INVALID_LOGIN = new byte[] {12,7,};
	public static final byte[] SNP_RES_ERROR_CODE_PANDORA_INTERNET_USER_NOT_ACTIVE = new byte[] {12,8,};
	public static final byte[] SNP_RES_ERROR_CODE_PANDORA_INTERNET_USER_NOT_AUTHORIZED = new byte[] {12,9,};
	/**
	 * Sub-code 10 in group 12; the second byte counts codes in declaration order from
	 * INTERNAL_ERROR at 0.
	 */
	public static final byte[] SNP_RES_ERROR_CODE_PANDORA_INTERNET_MAX_STATIONS_REACHED = new byte[] {12,10,};
	public static final byte[] SNP_RES_ERROR_CODE_PANDORA_INTERNET_STATION_DOES_NOT_EXIST = new byte[] {12,11,};
	public static final byte[] SNP_RES_ERROR_CODE_PANDORA_INTERNET_COMPLIMENTARY_PERIOD_ALREADY_IN_USE = new byte[] {12,12,};
	public static final byte[] SNP_RES_ERROR_CODE_PANDORA_INTERNET_CALL_NOT_ALLOWED = new byte[] {12,13,};
	public static final byte[] SNP_RES_ERROR_CODE_PANDORA_INTERNET_DEVICE_NOT_FOUND = new byte[] {12,14,};
	public static final byte[] SNP_RES_ERROR_CODE_PANDORA_INTERNET_PARTNER_NOT_AUTHORIZED = new byte[] {12,15,};
	public static final byte[] SNP_RES_ERROR_CODE_PANDORA_INTERNET_INVALID_USERNAME = new byte[] {12,16,};
	public static final byte[] SNP_RES_ERROR_CODE_PANDORA_INTERNET_INVALID_PASSWORD = new byte[] {12,17,};
	public static final byte[] SNP_RES_ERROR_CODE_PANDORA_INTERNET_DEVICE_ALREADY_ASSOCIATED_TO_ACCOUNT = new byte[] {12,18,};
	public static final byte[] SNP_RES_ERROR_CODE_PANDORA_INTERNET_STATION_NAME_TOO_LONG = new byte[] {12,19,};
	public static final byte[] SNP_RES_ERROR_CODE_PANDORA_INTERNET_DEVICE_MODEL_INVALID = new byte[] {12,20,};
	public static final byte[] SNP_RES_ERROR_CODE_PANDORA_INTERNET_INVALID_AD_TOKEN = new byte[] {12,21,};
	/**
	 * Sub-code 22. The ERROR_ prefix is part of the suffix and is repeated in the matching body
	 * name.
	 */
	public static final byte[] SNP_RES_ERROR_CODE_PANDORA_INTERNET_ERROR_QUICKMIX_REQUIRES_MORE_STATIONS = new byte[] {12,22,};
	public static final byte[] SNP_RES_ERROR_CODE_PANDORA_INTERNET_ERROR_REMOVING_TOO_MANY_SEEDS = new byte[] {12,23,};
	public static final byte[] SNP_RES_ERROR_CODE_PANDORA_INTERNET_ERROR_DEVICE_DISABLED = new byte[] {12,24,};
	/**
	 * Sub-code 25. Besides a body, this case has its own TITLE_MSG constant below, replacing the
	 * group default title.
	 */
	public static final byte[] SNP_RES_ERROR_CODE_PANDORA_INTERNET_ADVERTISEMENT_FUNCTION_NOT_AVAILABLE = new byte[] {12,25,};
	public static final byte[] SNP_RES_ERROR_CODE_PANDORA_INTERNET_NOT_AVAILABLE_IN_THIS_COUNTRY = new byte[] {12,26,};
	public static final byte[] SNP_RES_ERROR_CODE_PANDORA_INTERNET_ACCOUNT_NOT_VALIDATED = new byte[] {12,27,};
	public static final byte[] SNP_RES_ERROR_CODE_PANDORA_INTERNET_NO_PLAY_INFO = new byte[] {12,28,};
	public static final byte[] SNP_RES_ERROR_CODE_PANDORA_INTERNET_ALREADY_EXIST = new byte[] {12,29,};
	public static final byte[] SNP_RES_ERROR_CODE_PANDORA_INTERNET_NO_RESULT_DATA = new byte[] {12,30,};
	/**
	 * Sub-code 31; it also has a dedicated title constant as well as a body.
	 */
	public static final byte[] SNP_RES_ERROR_CODE_PANDORA_INTERNET_NO_SKIPS_REMAINING = new byte[] {12,31,};
	public static final byte[] SNP_RES_ERROR_CODE_PANDORA_INTERNET_SERVICE_NOT_ALLOWED_SHARED_TRACK = new byte[] {12,32,};
	public static final byte[] SNP_RES_ERROR_CODE_PANDORA_INTERNET_UNABLE_BOOKMARK_ARTIST = new byte[] {12,33,};
	public static final byte[] SNP_RES_ERROR_CODE_PANDORA_INTERNET_UNABLE_BOOKMARK_TRACK = new byte[] {12,34,};
	/**
	 * Last PANDORA_INTERNET code, {12,35}; a new case here would take second byte 36.
	 */
	public static final byte[] SNP_RES_ERROR_CODE_PANDORA_INTERNET_UNABLE_TO_TIRED = new byte[] {12,35,};
	/**
	 * Fallback body for group 12, the same "Unknown" text as other groups.
	 */
	public static final String SNP_RES_ERROR_BODY_MSG_PANDORA_INTERNET_DEFAULT = "Unknown";
	/**
	 * Group title, used except where a code has its own TITLE_MSG_PANDORA_INTERNET_ constant
	 * (codes 25, 26 and 31 below).
	 */
	public static final String SNP_RES_ERROR_TITLE_MSG_PANDORA_INTERNET_DEFAULT = "Pandora Service Error";
	public static final String SNP_RES_ERROR_BODY_MSG_PANDORA_INTERNET_INTERNAL_ERROR = "Internal Error";
	public static final String SNP_RES_ERROR_BODY_MSG_PANDORA_INTERNET_MAINTENANCE_MODE = "Maintenance Mode";
	public static final String SNP_RES_ERROR_BODY_MSG_PANDORA_INTERNET_API_VERSION_NOT_SUPPORTED = "API version not Supported";
	public static final String SNP_RES_ERROR_BODY_MSG_PANDORA_INTERNET_LICENSING_RESTRICTIONS = "Licensing Restrictions";
	/**
	 * Body for TIME_OUT_OF_SYNC {12,4}; the text is kept as written.
	 */
	public static final String SNP_RES_ERROR_BODY_MSG_PANDORA_INTERNET_TIME_OUT_OF_SYNC = "Timeout of Sycn";
	public static final String SNP_RES_ERROR_BODY_MSG_PANDORA_INTERNET_READ_ONLY_MODE = "Read only Mode";
	public static final String SNP_RES_ERROR_BODY_MSG_PANDORA_INTERNET_INVALID_AUTH_TOKEN = "Invalid Auth Token";
	public static final String SNP_RES_ERROR_BODY_MSG_PANDORA_INTERNET_INVALID_LOGIN = "Invalid Login";
	public static final String SNP_RES_ERROR_BODY_MSG_PANDORA_INTERNET_USER_NOT_ACTIVE = "User not Active";
	public static final String SNP_RES_ERROR_BODY_MSG_PANDORA_INTERNET_USER_NOT_AUTHORIZED = "User not Authorized";
	public static final String SNP_RES_ERROR_BODY_MSG_PANDORA_INTERNET_MAX_STATIONS_REACHED = "Max Stations Reached";
	public static final String SNP_RES_ERROR_BODY_MSG_PANDORA_INTERNET_STATION_DOES_NOT_EXIST = "Station does not Exist";
	public static final String SNP_RES_ERROR_BODY_MSG_PANDORA_INTERNET_COMPLIMENTARY_PERIOD_ALREADY_IN_USE = "Complimentary Period Already in Use";
	public static final String SNP_RES_ERROR_BODY_MSG_PANDORA_INTERNET_CALL_NOT_ALLOWED = "Call not Allowed";
	public static final String SNP_RES_ERROR_BODY_MSG_PANDORA_INTERNET_DEVICE_NOT_FOUND = "Device not Found";
	public static final String SNP_RES_ERROR_BODY_MSG_PANDORA_INTERNET_PARTNER_NOT_AUTHORIZED = "Partner not Authorized";
	public static final String SNP_RES_ERROR_BODY_MSG_PANDORA_INTERNET_INVALID_USERNAME = "Invalid UserName";
	public static final String SNP_RES_ERROR_BODY_MSG_PANDORA_INTERNET_INVALID_PASSWORD = "Invalid Password";
	public static final String SNP_RES_ERROR_BODY_MSG_PANDORA_INTERNET_DEVICE_ALREADY_ASSOCIATED_TO_ACCOUNT = "Device Already Associated to Account";
	public static final String SNP_RES_ERROR_BODY_MSG_PANDORA_INTERNET_STATION_NAME_TOO_LONG = "Station Name Too Long";
	public static final String SNP_RES_ERROR_BODY_MSG_PANDORA_INTERNET_DEVICE_MODEL_INVALID = "Device Model Invalid";
	public static final String SNP_RES_ERROR_BODY_MSG_PANDORA_INTERNET_INVALID_AD_TOKEN = "Invalid AD Token";
	public static final String SNP_RES_ERROR_BODY_MSG_PANDORA_INTERNET_ERROR_QUICKMIX_REQUIRES_MORE_STATIONS = "Error Quickmix Requires More Stations";
	public static final String SNP_RES_ERROR_BODY_MSG_PANDORA_INTERNET_ERROR_REMOVING_TOO_MANY_SEEDS = "Error Removing Too Many Seeds";
	public static final String SNP_RES_ERROR_BODY_MSG_PANDORA_INTERNET_ERROR_DEVICE_DISABLED = "Error Device Disabled";
	/**
	 * Specific title for ADVERTISEMENT_FUNCTION_NOT_AVAILABLE {12,25}, declared just before its
	 * body. A title lookup for this code should check for this name before falling back to the
	 * group title.
	 */
	public static final String SNP_RES_ERROR_TITLE_MSG_PANDORA_INTERNET_ADVERTISEMENT_FUNCTION_NOT_AVAILABLE = "Function Not Available";
	public static final String SNP_RES_ERROR_BODY_MSG_PANDORA_INTERNET_ADVERTISEMENT_FUNCTION_NOT_AVAILABLE = "The requested action is not available during an advertisement.";
	/**
	 * Specific title for NOT_AVAILABLE_IN_THIS_COUNTRY {12,26}, again paired with the
	 * full-sentence body on the next line.
	 */
	public static final String SNP_RES_ERROR_TITLE_MSG_PANDORA_INTERNET_NOT_AVAILABLE_IN_THIS_COUNTRY = "Pandora Not Available";
	public static final String SNP_RES_ERROR_BODY_MSG_PANDORA_INTERNET_NOT_AVAILABLE_IN_THIS_COUNTRY = "Pandora Radio is not available in your country.";
	public static final String SNP_RES_ERROR_BODY_MSG_PANDORA_INTERNET_ACCOUNT_NOT_VALIDATED = "Account not Validated";
	public static final String SNP_RES_ERROR_BODY_MSG_PANDORA_INTERNET_NO_PLAY_INFO = "No Play Info";
	public static final String SNP_RES_ERROR_BODY_MSG_PANDORA_INTERNET_ALREADY_EXIST = "Already Exist";
	public static final String SNP_RES_ERROR_BODY_MSG_PANDORA_INTERNET_NO_RESULT_DATA = "No Result Data";
	/**
	 * Specific title for NO_SKIPS_REMAINING {12,31}. The body below is display text, and the
	 * number inside it is part of the message, not a value the code reads.
	 */
	public static final String SNP_RES_ERROR_TITLE_MSG_PANDORA_INTERNET_NO_SKIPS_REMAINING = "No Skips Remaining";
	public static final String SNP_RES_ERROR_BODY_MSG_PANDORA_INTERNET_NO_SKIPS_REMAINING = "You may skip 6 times per hour on each station.";
	/**
	 * From here the body names drop the INTERNET segment: the code is
	 * CODE_PANDORA_INTERNET_SERVICE_NOT_ALLOWED_SHARED_TRACK but this body is
	 * BODY_MSG_PANDORA_SERVICE_NOT_ALLOWED_SHARED_TRACK, and the same holds for the next three.
	 * Name-based pairing must allow for that.
	 */
	public static final String SNP_RES_ERROR_BODY_MSG_PANDORA_SERVICE_NOT_ALLOWED_SHARED_TRACK = "Service not Allowed Shared Track";
	public static final String SNP_RES_ERROR_BODY_MSG_PANDORA_UNABLE_BOOKMARK_ARTIST = "Unable Bookmark Artist";
	public static final String SNP_RES_ERROR_BODY_MSG_PANDORA_UNABLE_BOOKMARK_TRACK = "Unable Bookmark Track";
	/**
	 * Body for {12,35}, the last code in group 12.
	 */
	public static final String SNP_RES_ERROR_BODY_MSG_PANDORA_UNABLE_TO_TIRED = "Unable to Tired";
	// RHAPSODY_INTERNET
	public static final byte[] SNP_RES_ERROR_CODE_RHAPSODY_INTERNET_BUSINESS_LOGIC_EXCEPTION = new byte[] {13,0,};
	/**
	 * RHAPSODY_INTERNET group, first byte 13, sub-codes 0 through 7.
	 */
	public static final byte[] SNP_RES_ERROR_CODE_RHAPSODY_INTERNET_DEVELOPER_KEY_AUTHENTICATION_FAILED_EXCEPTION = new byte[] {13,1,};
	public static final byte[] SNP_RES_ERROR_CODE_RHAPSODY_INTERNET_SECURITY_FAILURE_EXCEPTION = new byte[] {13,2,};
	public static final byte[] SNP_RES_ERROR_CODE_RHAPSODY_INTERNET_INVALID_MEMBER_EXCEPTION = new byte[] {13,3,};
	public static final byte[] SNP_RES_ERROR_CODE_RHAPSODY_INTERNET_INVALID_PLAYBACK_SESSION_EXCEPTION = new byte[] {13,4,};
	public static final byte[] SNP_RES_ERROR_CODE_RHAPSODY_INTERNET_NO_CONTENT_FOUND_EXCEPTION = new byte[] {13,5,};
	public static final byte[] SNP_RES_ERROR_CODE_RHAPSODY_INTERNET_NO_DATA = new byte[] {13,6,};
	/**
	 * Last code of group 13, {13,7}; its body further down is a multi-line message.
	 */
	public static final byte[] SNP_RES_ERROR_CODE_RHAPSODY_INTERNET_EXPIRED_MEMBER_EXCEPTION = new byte[] {13,7,};
	public static final String SNP_RES_ERROR_BODY_MSG_RHAPSODY_INTERNET_DEFAULT = "Unknown";
	/**
	 * "Notification" is the default title for groups 13, 14, 15, 16, 17 and 18 alike. A shown
	 * title alone therefore does not identify the group.
	 */
	public static final String SNP_RES_ERROR_TITLE_MSG_RHAPSODY_INTERNET_DEFAULT = "Notification";
	public static final String SNP_RES_ERROR_BODY_MSG_RHAPSODY_INTERNET_BUSINESS_LOGIC_EXCEPTION = "Business Logic Exception";
	/**
	 * Same text as the vTuner NO_CONTENT_FOUND body, so the two services show identical wording
	 * for their no-content cases.
	 */
	public static final String SNP_RES_ERROR_BODY_MSG_RHAPSODY_INTERNET_NO_CONTENT_FOUND_EXCEPTION = "No results found.";
	public static final String SNP_RES_ERROR_BODY_MSG_RHAPSODY_INTERNET_SECURITY_FAILURE_EXCEPTION = "Security Failure Exception";
	public static final String SNP_RES_ERROR_BODY_MSG_RHAPSODY_INTERNET_DEVELOPER_KEY_AUTHENTICATION_FAILED_EXCEPTION = "Developer Key Authentication Failed Exception";
	public static final String SNP_RES_ERROR_BODY_MSG_RHAPSODY_INTERNET_INVALID_MEMBER_EXCEPTION = "Invalid Member Exception";
	public static final String SNP_RES_ERROR_BODY_MSG_RHAPSODY_INTERNET_INVALID_PLAYBACK_SESSION_EXCEPTION = "Invalid Playback Session Exception";
	public static final String SNP_RES_ERROR_BODY_MSG_RHAPSODY_INTERNET_NO_DATA = "No Data";
	/**
	 * Contains embedded \n line breaks, so the text spans three lines wherever it is shown
	 * unchanged.
	 */
	public static final String SNP_RES_ERROR_BODY_MSG_RHAPSODY_INTERNET_EXPIRED_MEMBER_EXCEPTION = "Your account appears to expired,\nplease update your account at\nhttp://account.napster.com.";
	// SIRIUSXM_INTERNET
	public static final byte[] SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_NO_DATA = new byte[] {14,0,};
	/**
	 * SIRIUSXM_INTERNET group, first byte 14, sub-codes contiguous from {14,0} to {14,29}.
	 */
	public static final byte[] SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_LOGIN_ERROR = new byte[] {14,1,};
	public static final byte[] SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_SKIP_EXCEEDED = new byte[] {14,2,};
	public static final byte[] SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_BEING_USED_BY_OTHERS = new byte[] {14,3,};
	public static final byte[] SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_SERVICE_INITIALIZING_CONTENTS = new byte[] {14,4,};
	public static final byte[] SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_SERVICE_NEW_CHANNEL_PAUSED_STATE = new byte[] {14,5,};
	public static final byte[] SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_SERVICE_MAX_IDLE_TIME_STATE = new byte[] {14,6,};
	public static final byte[] SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_SERVICE_BUFFER_EMPTY = new byte[] {14,7,};
	public static final byte[] SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_SERVICE_BUFFER_ALMOST_RUNNING_OUT = new byte[] {14,8,};
	public static final byte[] SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_AUTH_REQUIRED = new byte[] {14,9,};
	public static final byte[] SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_AUTH_FAILED_ERROR = new byte[] {14,10,};
	/**
	 * Sub-code 11. Its body spells the message as written, "Auth Squence Error".
	 */
	public static final byte[] SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_AUTH_SEQUENCE_ERROR = new byte[] {14,11,};
	public static final byte[] SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_AUTH_BAD_SESSION_ERROR = new byte[] {14,12,};
	public static final byte[] SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_PASSWORD_EXPIRED_ERROR = new byte[] {14,13,};
	public static final byte[] SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_INVALID_CLIENT_CERTIFICATE_ERROR = new byte[] {14,14,};
	public static final byte[] SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_INSUFFICIENT_AUTH_LEVEL_ERROR = new byte[] {14,15,};
	public static final byte[] SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_LOGIN_FAILED = new byte[] {14,16,};
	public static final byte[] SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_RADIO_AUTH_FAIL = new byte[] {14,17,};
	public static final byte[] SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_UNABLE_TO_CONNECT_TO_RADIO = new byte[] {14,18,};
	public static final byte[] SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_ACCOUNT_INACTIVE = new byte[] {14,19,};
	public static final byte[] SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_ACCOUNT_CLOSED = new byte[] {14,20,};
	public static final byte[] SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_MAX_LOGINS_EXCEEDS_ERROR = new byte[] {14,21,};
	public static final byte[] SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_UNABLE_TO_DECRYPT_TOKEN_DATA = new byte[] {14,22,};
	public static final byte[] SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_FAIL_TO_OBTAIN_32K_CHUNK = new byte[] {14,23,};
	public static final byte[] SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_NEED_REAUTH = new byte[] {14,24,};
	public static final byte[] SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_BYPASS_MODE = new byte[] {14,25,};
	public static final byte[] SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_UNEXPECTED_ERROR_BYPASS = new byte[] {14,26,};
	public static final byte[] SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_CHANNEL_NOT_AVAILIABLE = new byte[] {14,27,};
	/**
	 * Sub-code 28; the space before the semicolon changes nothing.
	 */
	public static final byte[] SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_ACCOUNT_EXPIRED = new byte[] {14,28,} ;
	/**
	 * Last code in group 14, {14,29}. Its body is a full sentence rather than a short label.
	 */
	public static final byte[] SNP_RES_ERROR_CODE_SIRIUSXM_INTERNET_FULL_SHOW_NOT_AVAILABLE = new byte[] {14,29,} ;
	/**
	 * Fallback body for group 14.
	 */
	public static final String SNP_RES_ERROR_BODY_MSG_SIRIUSXM_INTERNET_DEFAULT = "Unknown";
	/**
	 * Shared "Notification" title for group 14.
	 */
	public static final String SNP_RES_ERROR_TITLE_MSG_SIRIUSXM_INTERNET_DEFAULT = "Notification";
	public static final String SNP_RES_ERROR_BODY_MSG_SIRIUSXM_INTERNET_NO_DATA = "No Data";
	public static final String SNP_RES_ERROR_BODY_MSG_SIRIUSXM_INTERNET_LOGIN_ERROR = "Login Error";
	public static final String SNP_RES_ERROR_BODY_MSG_SIRIUSXM_INTERNET_SKIP_EXCEEDED = "Skip Exceeded";
	public static final String SNP_RES_ERROR_BODY_MSG_SIRIUSXM_INTERNET_BEING_USED_BY_OTHERS = "Being Used By Others";
	public static final String SNP_RES_ERROR_BODY_MSG_SIRIUSXM_INTERNET_SERVICE_INITIALIZING_CONTENTS = "Service Initializing Contents";
	public static final String SNP_RES_ERROR_BODY_MSG_SIRIUSXM_INTERNET_SERVICE_NEW_CHANNEL_PAUSED_STATE = "Service New Channel Paused State";
	public static final String SNP_RES_ERROR_BODY_MSG_SIRIUSXM_INTERNET_SERVICE_MAX_IDLE_TIME_STATE = "Service Max Idle Time State";
	public static final String SNP_RES_ERROR_BODY_MSG_SIRIUSXM_INTERNET_SERVICE_BUFFER_EMPTY = "Service Buffer Empty";
	public static final String SNP_RES_ERROR_BODY_MSG_SIRIUSXM_INTERNET_SERVICE_BUFFER_ALMOST_RUNNING_OUT = "Service Buffer Almost Running Out";
	public static final String SNP_RES_ERROR_BODY_MSG_SIRIUSXM_INTERNET_AUTH_REQUIRED = "Auth Required";
	public static final String SNP_RES_ERROR_BODY_MSG_SIRIUSXM_INTERNET_AUTH_FAILED_ERROR = "Auth Failed Error";
	public static final String SNP_RES_ERROR_BODY_MSG_SIRIUSXM_INTERNET_AUTH_SEQUENCE_ERROR = "Auth Squence Error";
	public static final String SNP_RES_ERROR_BODY_MSG_SIRIUSXM_INTERNET_AUTH_BAD_SESSION_ERROR = "Auth Bad Session Error";
	public static final String SNP_RES_ERROR_BODY_MSG_SIRIUSXM_INTERNET_LOGIN_FAILED = "Login Failed";
	public static final String SNP_RES_ERROR_BODY_MSG_SIRIUSXM_INTERNET_RADIO_AUTH_FAIL = "Radio Auth Fail";
	public static final String SNP_RES_ERROR_BODY_MSG_SIRIUSXM_INTERNET_UNABLE_TO_CONNECT_TO_RADIO = "Unable To Connect To Radio";
	public static final String SNP_RES_ERROR_BODY_MSG_SIRIUSXM_INTERNET_ACCOUNT_INACTIVE = "Account Inactive";
	public static final String SNP_RES_ERROR_BODY_MSG_SIRIUSXM_INTERNET_ACCOUNT_CLOSED = "Account Closed";
	/**
	 * Bodies from here leave code order (INSUFFICIENT_AUTH_LEVEL is code 15 but comes before
	 * PASSWORD_EXPIRED, code 13), so match them by suffix.
	 */
	public static final String SNP_RES_ERROR_BODY_MSG_SIRIUSXM_INTERNET_INSUFFICIENT_AUTH_LEVEL_ERROR = "Insufficient Auth Level Error";
	public static final String SNP_RES_ERROR_BODY_MSG_SIRIUSXM_INTERNET_PASSWORD_EXPIRED_ERROR = "Password Expired Error";
	public static final String SNP_RES_ERROR_BODY_MSG_SIRIUSXM_INTERNET_INVALID_CLIENT_CERTIFICATE_ERROR = "Invalid Client Certificate Error";
	public static final String SNP_RES_ERROR_BODY_MSG_SIRIUSXM_INTERNET_MAX_LOGINS_EXCEEDS_ERROR = "Max Logins Exceeds Error";
	public static final String SNP_RES_ERROR_BODY_MSG_SIRIUSXM_INTERNET_UNABLE_TO_DECRYPT_TOKEN_DATA = "Unable To Decrypt Token Data";
	public static final String SNP_RES_ERROR_BODY_MSG_SIRIUSXM_INTERNET_FAIL_TO_OBTAIN_32K_CHUNK = "Fail To Obtain 32K Chunk";
	public static final String SNP_RES_ERROR_BODY_MSG_SIRIUSXM_INTERNET_NEED_REAUTH = "Need Reauth";
	public static final String SNP_RES_ERROR_BODY_MSG_SIRIUSXM_INTERNET_BYPASS_MODE = "Bypass Mode";
	public static final String SNP_RES_ERROR_BODY_MSG_SIRIUSXM_INTERNET_UNEXPECTED_ERROR_BYPASS = "Unexpected Error Bypass";
	/**
	 * The suffix is spelled CHANNEL_NOT_AVAILIABLE in both the code and body names, and the text
	 * repeats that spelling.
	 */
	public static final String SNP_RES_ERROR_BODY_MSG_SIRIUSXM_INTERNET_CHANNEL_NOT_AVAILIABLE = "Channel Not Availiable";
	public static final String SNP_RES_ERROR_BODY_MSG_SIRIUSXM_INTERNET_ACCOUNT_EXPIRED = "Account Expired";
	public static final String SNP_RES_ERROR_BODY_MSG_SIRIUSXM_INTERNET_FULL_SHOW_NOT_AVAILABLE = "Sorry, the selected show is not available from the start and will begin playing the earliest available point.";
	// VTUNER_INTERNET
	public static final byte[] SNP_RES_ERROR_CODE_VTUNER_INTERNET_REQUEST_URL_EXCEPTION = new byte[] {15,0,};
	/**
	 * VTUNER_INTERNET group, first byte 15, sub-codes 0 to 2.
	 */
	public static final byte[] SNP_RES_ERROR_CODE_VTUNER_INTERNET_INVALID_PLAYBACK_SESSION_EXCEPTION = new byte[] {15,1,};
	public static final byte[] SNP_RES_ERROR_CODE_VTUNER_INTERNET_NO_CONTENT_FOUND_EXCEPTION = new byte[] {15,2,};
	/**
	 * Fallback body for group 15.
	 */
	public static final String SNP_RES_ERROR_BODY_MSG_VTUNER_INTERNET_DEFAULT = "Unknown";
	public static final String SNP_RES_ERROR_TITLE_MSG_VTUNER_INTERNET_DEFAULT = "Notification";
	public static final String SNP_RES_ERROR_BODY_MSG_VTUNER_INTERNET_REQUEST_URL_EXCEPTION = "Request URL Exception";
	public static final String SNP_RES_ERROR_BODY_MSG_VTUNER_INTERNET_INVALID_PLAYBACK_SESSION_EXCEPTION = "Invalid Playback Session Exception";
	/**
	 * Same text as the RHAPSODY_INTERNET no-content body.
	 */
	public static final String SNP_RES_ERROR_BODY_MSG_VTUNER_INTERNET_NO_CONTENT_FOUND_EXCEPTION = "No results found.";
	// SHARED FOLDER
	public static final byte[] SNP_RES_ERROR_CODE_SHARED_FOLDER_FAILED_TO_MOUNT_SHARE_FOLDER = new byte[] {16,0,};
	/**
	 * SHARED FOLDER group, first byte 16. Sub-codes 0 to 3 come first, then the numbering jumps to
	 * 20.
	 */
	public static final byte[] SNP_RES_ERROR_CODE_SHARED_FOLDER_FAILED_TO_UNMOUNT_SHARE_FOLDER = new byte[] {16,1,};
	public static final byte[] SNP_RES_ERROR_CODE_SHARED_FOLDER_INVALID_FOLDER_NAME = new byte[] {16,2,};
	public static final byte[] SNP_RES_ERROR_CODE_SHARED_FOLDER_NO_SHARED_FOLDER_FOUND = new byte[] {16,3,};
	/**
	 * Second byte 20, not 4: the shared-folder sub-codes are 0–3 and 20–22, so they cannot be
	 * treated as a dense index.
	 */
	public static final byte[] SNP_RES_ERROR_CODE_SHARED_FOLDER_NO_SCANNED_PC_FOUND = new byte[] {16,20,};
	public static final byte[] SNP_RES_ERROR_CODE_SHARED_FOLDER_NO_FOLDER_FOUND = new byte[] {16,21,};
	/**
	 * Last shared-folder code, {16,22}.
	 */
	public static final byte[] SNP_RES_ERROR_CODE_SHARED_FOLDER_AUTH_FAILED = new byte[] {16,22,};
	/**
	 * Shared title for group 16. The group has no DEFAULT body constant, so each code's body comes
	 * from its own BODY_MSG constant.
	 */
	public static final String SNP_RES_ERROR_TITLE_MSG_SHARED_FOLDER_DEFAULT = "Notification";
	public static final String SNP_RES_ERROR_BODY_MSG_SHARED_FOLDER_FAILED_TO_MOUNT_SHARE_FOLDER = "Failed to mount folder";
	public static final String SNP_RES_ERROR_BODY_MSG_SHARED_FOLDER_FAILED_TO_UNMOUNT_SHARE_FOLDER = "Failed to unmount folder";
	public static final String SNP_RES_ERROR_BODY_MSG_SHARED_FOLDER_INVALID_FOLDER_NAME = "Invalid folder name";
	public static final String SNP_RES_ERROR_BODY_MSG_SHARED_FOLDER_NO_SHARED_FOLDER_FOUND = "No shared folder found";
	public static final String SNP_RES_ERROR_BODY_MSG_SHARED_FOLDER_NO_SCANNED_PC_FOUND = "No scanned PC found";
	/**
	 * Body for NO_FOLDER_FOUND {16,21}; it includes a \n, so it displays on two lines.
	 */
	public static final String SNP_RES_ERROR_BODY_MSG_SHARED_FOLDER_NO_FOLDER_FOUND = "Error returned while share folder.\nPlease retry later.";
	public static final String SNP_RES_ERROR_BODY_MSG_SHARED_FOLDER_AUTH_FAILED = "The username and/or password entered are incorrect.";
	// FIRMWARE UPDATE
	public static final byte[] SNP_RES_ERROR_CODE_FIRMWARE_UPDATE_UNABLE_CONNECT_UPDATE_SERVER = new byte[] {17,0,};
	/**
	 * FIRMWARE UPDATE group, first byte 17, sub-codes 0 to 2. The IR acknowledgement at the end of
	 * the class also starts with 17 but uses second byte -1 (255 unsigned), so both bytes are
	 * needed to tell them apart.
	 */
	public static final byte[] SNP_RES_ERROR_CODE_FIRMWARE_UPDATE_NOT_AVAILABLE = new byte[] {17,1,};
	public static final byte[] SNP_RES_ERROR_CODE_FIRMWARE_UPDATE_CONNECTION_ERROR = new byte[] {17,2,};
	public static final String SNP_RES_ERROR_TITLE_MSG_FIRMWARE_UPDATE_DEFAULT = "Notification";
	public static final String SNP_RES_ERROR_BODY_MSG_FIRMWARE_UPDATE_UNABLE_CONNECT_UPDATE_SERVER = "Unable to connect to update server.";
	/**
	 * Two-line body for NOT_AVAILABLE {17,1}, split by the embedded \n.
	 */
	public static final String SNP_RES_ERROR_BODY_MSG_FIRMWARE_UPDATE_NOT_AVAILABLE = "SNP-2 Firmware is up to date.\nA firmware update is not available.";
	public static final String SNP_RES_ERROR_BODY_MSG_FIRMWARE_UPDATE_CONNECTION_ERROR = "Connection Error.";
	// DEEZER INTERNET
	public static final byte[] SNP_RES_ERROR_CODE_DEEZER_INTERNET_CANNOT_PLAY_TRACK_COUNTRY = new byte[] {18,0,};
	/**
	 * DEEZER INTERNET group, first byte 18, sub-codes contiguous from {18,0} to {18,9}.
	 */
	public static final byte[] SNP_RES_ERROR_CODE_DEEZER_INTERNET_CANNOT_PLAY_PERSONAL_TRACK = new byte[] {18,1,};
	public static final byte[] SNP_RES_ERROR_CODE_DEEZER_INTERNET_CANNOT_PLAY_OLD_TRACK = new byte[] {18,2,};
	public static final byte[] SNP_RES_ERROR_CODE_DEEZER_INTERNET_ARTIST_RADIO_CANNOT_ADD_TO_LIBRARY = new byte[] {18,3,};
	/**
	 * Sub-code 4; the name is spelled AREADY_EXIT and has to be used as written.
	 */
	public static final byte[] SNP_RES_ERROR_CODE_DEEZER_INTERNET_AREADY_EXIT = new byte[] {18,4,};
	public static final byte[] SNP_RES_ERROR_CODE_DEEZER_INTERNET_NO_ARTIST_RADIO_AVAILABLE = new byte[] {18,5,};
	public static final byte[] SNP_RES_ERROR_CODE_DEEZER_INTERNET_NO_DATA = new byte[] {18,6,};
	/**
	 * Sub-code 7; the name is spelled EXCDEED_CONTENT and has to be used as written.
	 */
	public static final byte[] SNP_RES_ERROR_CODE_DEEZER_INTERNET_EXCDEED_CONTENT = new byte[] {18,7,};
	public static final byte[] SNP_RES_ERROR_CODE_DEEZER_INTERNET_SKIP_LIMIT = new byte[] {18,8,};
	/**
	 * Last Deezer code, {18,9}.
	 */
	public static final byte[] SNP_RES_ERROR_CODE_DEEZER_INTERNET_NO_ACTIVE_ACCESS = new byte[] {18,9,};
	/**
	 * The single shared title for group 18. The Deezer block pairs its ten codes with this one
	 * title and declares no BODY_MSG_DEEZER_ constants.
	 */
	public static final String SNP_RES_ERROR_TITLE_MSG_DEEZER_INTERNET_DEFAULT = "Notification";
	/**
	 * IR acknowledgement
	 */
	public static final byte[] SNP_RES_IR_ACK = new byte[] {17,-1,};
}
