/*
 * Collects the SNP protocol's byte codes and the plain holder objects that carry device data. Cmd
 * lists the command bytes, and Ret and Noti list the reply and notification bytes. Codes above
 * 0x7F are written as negative Java bytes, and the trailing comments give the unsigned hex where
 * they show it. The groups that follow name pages, TV screens, browser categories, services and
 * play states. The holder classes expose public mutable fields that callers fill and read
 * directly, with no checks. Some names share one value, both within Cmd and across Cmd, Ret and
 * Noti, so code comparing a byte sees only the value and not the name.
 */
package com.bratevo.tcandroid.module.snp1.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * SNP protocol definitions.
 */
public interface T {

	/**
	 * Constants for commands sent to the SNP device.
	 */
	public final static class Cmd {
		/**
		 * Each code is one Java byte, which holds -128 to 127, so a code such as 0xB4 is stored as
		 * 0xB4 - 256 = -76, as SNP_CMD_NOWPLAY shows below.
		 */
		public static final byte SNP_CMD_SELECT_SNP          		= 0x01;

		public static final byte SNP_CMD_GET_PLAY_INFO				= 0x11;
		public static final byte SNP_ENABLE_TV_DISPLAY				= 0x14;
		public static final byte SNP_CMD_NOWPLAY = -76; // 0xB4

		/**
		 * SNP_CMD_PLAY and SNP_CMD_SEL both hold 0x31, so a receiver cannot tell them apart, and
		 * one switch cannot list both as case labels because Java rejects duplicate case
		 * constants.
		 */
		public static final byte SNP_CMD_PLAY						= 0x31;
		public static final byte SNP_CMD_SEL						= 0x31;
		/**
		 * Codes 0x31 to 0x38 are all taken; pause, at 0x33, is declared further down.
		 */
		public final static byte SNP_CMD_STOP					= 0x32;
		public final static byte SNP_CMD_FF					= 0x34;
		public final static byte SNP_CMD_REW					= 0x35;
		public final static byte SNP_CMD_STOP_FF				= 0x36;
		public final static byte SNP_CMD_GET_NETWORK_INFO		= 0x37;
		public final static byte SNP_CMD_GET_VERSION_INFO		= 0x38;

		/**
		 * -61 + 256 = 195 = 0xC3 and -62 + 256 = 0xC2; together with the Pandora codes around
		 * them, these fill 0xBF to 0xC7 without a gap.
		 */
		public static final byte SNP_SORT_DATE                      = -61; //[0xC3] sort by date added
		public static final byte SNP_SORT_NAME                      = -62; //[0xC2] sort by name

		public static final byte   SNP_PANDORA_TIRED                 = -63; //[0xC1]
		public static final byte   SNP_PANDORA_CREATE_SONG           = -64; //[0xC0] create station - track search
		public static final byte   SNP_PANDORA_CREATE_ARTIST         = -65; //[0xBF] create station - artist list and search
		public final static byte SNP_PANDORA_CREATE_SELECT = -59; // 0xC5
		public final static byte SNP_PANDORA_CREATE_GET_LIST = -60; // 0xC4

		/**
		 * -58 is 0xC6, and the -57 on the next line is 0xC7, the top of that run.
		 */
		public static final byte SNP_ALPHA_INDEX = -58;
		public static final byte SNP_CMD_GOTO_SERVICE = -57;
		public final static byte SNP_CMD_PAUSE						= 0x33;
		public final static byte SNP_CMD_FAV_ADD 						= 0x21;
		public final static byte SNP_CMD_FAV_DEL 						= 0x22;
		/**
		 * -93 (0xA3) equals Ret.SNP_RET_TRACK, and the -94 (0xA2) on SNP_CMD_PLAY_PREV equals
		 * Ret.SNP_RET_VOL, so these bytes alone do not show whether they are commands or replies.
		 */
		public final static byte SNP_CMD_PLAY_NEXT = -93; // 0xA3

		public final static byte SNP_CMD_PLAY_PREV = -94; // 0xA2
		/**
		 * -15 is 0xF1 and the -16 below is 0xF0; SNP_CMD_LASTFM_ID_SET and
		 * SNP_CMD_LASTFM_CHECK_ACCOUNT hold the same two values.
		 */
		public final static byte SNP_CMD_QUIT                          = -15;
		public final static byte SNP_CMD_START                             =-16;
		public static final byte SNP_CMD_REBOOT_DEVICE                 = -11; // 0xF5

		/**
		 * 0xAA to 0xAC sit directly below Ret's reply bytes 0xAD to 0xAF.
		 */
		public static final byte SNP_CMD_SKIP_PLUS                  = -86; // 0xAA
		public static final byte SNP_CMD_SKIP_MINUS                 = -85; // 0xAB
		public static final byte SNP_CMD_KEY_MUTE                   = -84; // 0xAC

		/*** Pandora part */
		public static final byte   SNP_PANDORA_WHY                = -66; //[0xBE]
		public static final byte   SNP_CMD_GOTO_OPTION            = -74; //[0xB6] command for go to option page
		/**
		 * The Pandora account and rating codes take 0xD2 to 0xDB except 0xD8, which no constant
		 * here uses; the Sirius codes continue at 0xDC to 0xDF.
		 */
		public static final byte   SNP_CMD_PANDORA_THUMBDOWN          = -42; //[0xD6]
		public static final byte   SNP_CMD_PANDORA_THUMBUP            = -43; //[0xD5]
		public static final byte   SNP_CMD_PANDORA_PW_SET             = -44; //[0xD4]
		public static final byte   SNP_CMD_PANDORA_ID_SET             = -45; //[0xD3]
		public static final byte   SNP_CMD_PANDORA_CHECK_ACCOUNT      = -46; //[0xD2] check account
		public static final byte   SNP_CMD_PANDORA_DELETE_ACCOUNT     = -41; //[0xD7] pandora delete account
		public static final byte   SNP_CMD_PANDORA_BOOKMARK_SONG      = -38; //[0xDA]
		public static final byte   SNP_CMD_PANDORA_BOOKMARK_ARTIST      = -39; //[0xD9]
		public static final byte   SNP_CMD_PANDORA_DELETE_STATION     = -37; //[0xDB] delete station
		/**
		 * Unlike the other Pandora account codes, this one is positive: 0x7A is 122, which fits in
		 * a byte, so it needs no negative form.
		 */
		public final static byte   SNP_PANDORA_SIGN_OUT            =    0x7A;//[122]

		/*** Sirius part */
		public static final byte     SNP_CMD_SIRIUS_DELETE_ACCOUNT	= -33; //[0xDF] delete account
		public static final byte   SNP_CMD_SIRIUS_PW_SET			= -34;//[0xDE]
		public static final byte   SNP_CMD_SIRIUS_ID_SET 		        = -35;//[0xDD]
		public static final byte   SNP_CMD_SIRIUS_CHECK_ACCOUNT        = -36;//[0xDC]

		/**
		 * The Sirius favourites take 0x4A to 0x4E, declared out of numeric order, between the
		 * Rhapsody run 0x3D to 0x49 and SNP_RHAPSODY_REMOVE_TRACKTOMYLIB at 0x4F.
		 */
		public final static byte SNP_SIRIUS_GET_FAVORITIES_LIST 	= 0x4B;
		public final static byte SNP_SIRIUS_ADD_TO_FAVORITIES		= 0x4A;
		public final static byte SNP_SIRIUS_DIRECT_TUNNING		= 0x4C;
		public final static byte SNP_SIRIUS_ARRANGE_FAVORITES_LIST = 0x4D;
		public final static byte SNP_SIRIUS_DELETE_FAVORITIES		= 0x4E;

		/*** Rhapsody part */
		public static final byte   SNP_CMD_RHAPSPODY_CHECK_ACCOUNT       =  -26;//[0xE6] Rhapsody check account
		/**
		 * The Rhapsody account codes take 0xE6 to 0xE9; the -26 above is 0xE6.
		 */
		public static final byte   SNP_CMD_RHAPSODY_ID_SET               =   -25;//[0xE7]  Rhapsody set id
		public static final byte   SNP_CMD_RHAPSODY_PW_SET               =   -24;//[0xE8]  Rhapsody set password
		public static final byte   SNP_CMD_RHAPSODY_DELETE_ACCOUNT       =    -23;//[0xE9]

		public static final byte SNP_RHAPSODY_ADD_TRACKTOMYLIB      = 0x3D;
		public static final byte SNP_RHAPSODY_ADD_ALBUMTOMYLIB      = 0x3E;
		public static final byte SNP_RHAPSODY_ADD_TRACKTOMYPLAYLIST = 0x3F;
		public static final byte SNP_RHAPSODY_VIEW_ALBUMINFO        = 0x40;
		public static final byte SNP_RHAPSODY_GET_MYARTIST          = 0x41;
		public static final byte SNP_RHAPSODY_GET_MYALBUM           = 0x42;
		public static final byte SNP_RHAPSODY_GET_MYTRACKS          = 0x43;
		public static final byte SNP_RHAPSODY_GET_MYCHANNELS        = 0x44;
		public static final byte SNP_RHAPSODY_GET_MYPLAYLIST        = 0x45;
		public static final byte SNP_RHAPSODY_SEARCH_ARTIST         = 0x46;
		public static final byte SNP_RHAPSODY_SEARCH_ALBUM          = 0x47;
		public static final byte SNP_RHAPSODY_SEARCH_TRACKS         = 0x48;
		public final static byte SNP_RHAPSODY_SEARCH_COMPOSER       = 0x49;
		public static final byte SNP_RHAPSODY_REMOVE_TRACKTOMYLIB   = 0x4F;

		/*** lastFm part */
		public final static byte   SNP_CMD_LASTFM_DELETE_ACCOUNT  =   -13 ;//[0xF3]
		public final static byte   SNP_CMD_LASTFM_PW_SET          =    -14;//[0xF2]
		public final static byte   SNP_CMD_LASTFM_ID_SET          =   -15;//[0xF1]
		public final static byte   SNP_CMD_LASTFM_CHECK_ACCOUNT   =    -16;//[0xF0]

		/**
		 * -115 + 256 = 141 = 0x8D.
		 */
		public static final byte SNP_GET_UPnP_ALBUM_ART				= -115;

		/**
		 * 120 is 0x78.
		 */
		public final static byte   SNP_PANDORA_GET_ACTIVATION_CODE  =    120;
		/**
		 * The list and status queries take 0x5C to 0x5F and 0x61; no constant here uses 0x60.
		 */
		public static final byte SNP_CMD_GET_LIST_INFO				= 0x5C;
		public static final byte SNP_CMD_GET_STATUS_INFO			= 0x5D;
		public static final byte SNP_CMD_SET_ACTIVE_LIST_ITEM		= 0x5E;
		public static final byte SNP_GET_TRACK_INFO					= 0x5F;
		public static final byte SNP_CMD_GET_LIST_INFO_MULTI         = 0x61;

		/**
		 * 0x51 is held by both SNP_CMD_OK and SNP_CMD_KEY_OK, and 0x5A below is held by both
		 * SNP_CMD_KEY_EDIT and SNP_CMD_HOME, so each pair sends one identical byte.
		 */
		public static final byte SNP_CMD_OK							= 0x51;
		public static final byte SNP_CMD_KEY_OK						= 0x51;
		public static final byte SNP_CMD_KEY_LEFT					= 0x52;
		public static final byte SNP_CMD_KEY_RIGHT					= 0x53;
		public static final byte SNP_CMD_KEY_UP						= 0x54;
		public static final byte SNP_CMD_KEY_DOWN					= 0x55;
		public static final byte SNP_CMD_KEY_REPEAT					= 0x56;
		public static final byte SNP_CMD_KEY_SHUFFLE				= 0x57;
		public static final byte SNP_CMD_KEY_VOL_UP					= 0x58;
		public static final byte SNP_CMD_KEY_VOL_DOWN				= 0x59;
		public static final byte SNP_CMD_KEY_EDIT					= 0x5A;
		public static final byte SNP_CMD_HOME						= 0x5A;
		public static final byte SNP_CMD_PREVIOUS   				= 0x5B;
		public static final byte   SNP_UPNP_REMOVE_FROM_FAV           = -70; //[0xBA]
		public static final byte   SNP_UPNP_ADD_TO_FAV                = -71; //[0xB9]

		/**
		 * The internet radio codes run from 0x64 to 0x72 in order, without a gap.
		 */
		public static final byte SNP_IR_ADD_TO_FAVORITIES = 0x64;
		public static final byte SNP_IR_STATION_INFO = 0x65;
		public static final byte SNP_IR_BROWSE_STATION_LIST = 0x66;
		public static final byte SNP_IR_RECOMEND_LIST = 0x67;
		public static final byte SNP_IR_LOCAL_RADIO_LIST = 0x68;
		public static final byte SNP_IR_SET_LOCAL_RADIO_BY_POSTCODE = 0x69;
		public static final byte SNP_IR_SET_LOCAL_RADIO_BY_CITY = 0x6A;
		public static final byte SNP_IR_ADD_TO_LOCALSTATION = 0x6B;
		public static final byte SNP_IR_REMOVE_FROM_FAVORITIES = 0x6C;
		public static final byte SNP_IR_REMOVE_FROM_LOCALSTATION = 0x6D;
		public static final byte SNP_IR_REMOVE_ALL_FROM_LOCALSTATION = 0x6E;
		public static final byte SNP_IR_SEARCH = 0x6F;
		public static final byte SNP_IR_GOTO_FAV = 0x70;
		public static final byte SNP_IR_GOTO_LOCAL = 0x71;
		public static final byte SNP_IR_RESET_ALL_FAVORITES= 0x72;

		public static final byte SNP_GET_SERVICE_ACTIVATE_INFO		= 0x3B;

		/**
		 * -12 is 0xF4, between the LastFM codes 0xF0 to 0xF3 and reboot at 0xF5.
		 */
		public static final byte SNP_PANDORA_DELETE_ACTIVE_ITEM     = -12;

		/**
		 * 0x89 and 0x87 lie in a block where 0x82 to 0x8B are all taken by the codes below, with
		 * 0x8C unused and 0x8D used.
		 */
		public static final byte SNP_STRING_SEARCH                = -119;//[0x89]
		public static final byte SNP_PANDORA_DELETE_LIST_MULTI    = -121; //[0x87]


		/**
		 * These hold the same three values as the Noti constants, so either name compares equal to
		 * the same byte.
		 */
		public static final byte   SNP_NOTI_PLAY_INFO             =  -80;//[0xB0] noti play info
		public static final byte   SNP_NOTI_VOL_INFO              =  -79;//[0xB1] noti volume info
		public static final byte   SNP_NOTI_CONTROL_INFO          =  -78;//[0xB2] noti control info

		/**
		 * -6 is 0xFA, above reboot at 0xF5 and name at 0xF6.
		 */
		public static final byte DUMMY_CMD                          = -6;
		public static final byte SNP_GET_SERVICE_CONF  		    = -125; //[0x83]

		public static final byte   SNP_FW_UPDATE_START              =  -122;//[0x86]
		public static final byte   SNP_GET_NEW_FW_VER                =  -123;//[0x85]
		public static final byte   SNP_SET_SERVICE_CONF              =  -124;//[0x84]
		public static final byte   SNP_SET_NAME                        =  -10;		//0xF6

		public static final byte SNP_INACTIVITY_ACK 				= -120;//0x88

		public static final byte SNP_RHAPSODY_ACCOUNT_UPGRADE  =  0x7E;//[126]
		public static final byte SNP_GET_ALBUM_ART_URL			= -126;//0x82

		public static final byte SNP_RHAPSODY_LISTEN_ID            =  0x7D;//[125]

		public static final byte SNP_RHAPSODY_RENAME_PLAYLIST  =  -118;//[0x8A]


		/**
		 * 0x7D to 0x7F are written here as decimal 125 to 127; 0x7F is the largest positive byte,
		 * so the next code up, 0x80, would have to be written -128.
		 */
		public static final byte SNP_RHAPSODY_ACCOUNT_INFO     =   0x7F;//[127]

		public static final byte SNP_RHAPSODY_CREATE_PLAYLIST     =    -117;//0x8B
	}

	/**
	 * Constants for messages from NAP service to this application.
	 */
	public final static class Ret {
		/**
		 * These three replies take 0xAD to 0xAF, just above Cmd's 0xAA to 0xAC.
		 */
		public static final byte SNP_RET_ERROR = -81; 			// 0xAF
		public static final byte SNP_RET_OK = -82; 				// 0xAE
		public static final byte SNP_RET_BUSY = -83; 			// 0xAD

		/**
		 * The data replies take 0xA0 to 0xA9 except 0xA7; 0xA2 and 0xA3 equal Cmd's play-prev and
		 * play-next bytes.
		 */
		public static final byte SNP_RET_STATUS = -96; 	// 0xA0
		public static final byte SNP_RET_STATUS_INFO = -92; 	// 0xA4
		public static final byte SNP_RET_TRACK = -93; 			// 0xA3
		public static final byte SNP_RET_VOL = -94; 			// 0xA2
		public static final byte SNP_RET_PLAY_INFO = -91; 		// 0xA5
		public static final byte SNP_RET_LIST_INFO = -95; 		// 0xA1
		public static final byte SNP_RET_SNPLIST = -90;			// 0xA6
		/**
		 * -87 + 256 = 169 = 0xA9, one above SNP_RET_CURR_LIST_INFO.
		 */
		public static final byte SNP_RET_CURR_LIST_INFO_MULTI  = -87;
		public final static byte SNP_RET_CURR_LIST_INFO  		= -88;			// 0xA8
	}

	/**
	 * Constants for Notifications from NAP service to this application.
	 */
	public final static class Noti {
		/**
		 * These hold the same values as the SNP_NOTI_ constants in Cmd, 0xB0 to 0xB2.
		 */
		public static final byte SNP_NOTI_PLAY_INFO = -80; 		// 0xB0
		public static final byte SNP_NOTI_VOL_INFO = -79; 		// 0xB1
		public static final byte SNP_NOTI_CONTROL_INFO = -78; 	// 0xB2
	}

	/**
	 * Constants for page details
	 */
	public final static class PageDetail {
		/**
		 * The page codes run from 0 to 27 with no gap or repeat; appending a new page as 28 leaves
		 * every existing value as it is.
		 */
		public final static int PAGE_NONE                 = 0;
		public final static int PAGE_CONFIRM_INACTIVITY   = 1;
		public final static int PAGE_CONFIRM_PANDORA      = 2;
		public final static int PAGE_CONFIRM_PANDORA2     = 3;
		public final static int PAGE_CONFIRM_IR           = 4;
		public final static int PAGE_MENU00               = 5;
		public final static int PAGE_MENU01               = 6;
		public final static int PAGE_MENU01_DEL_STATION   = 7;
		public final static int PAGE_MENU02               = 8;
		public final static int PAGE_MENU02_SUB           = 9;
		public final static int PAGE_MENU03               = 10;
		public final static int PAGE_MENU04               = 11;
		public final static int PAGE_MENU04_SUB           = 12;
		public final static int PAGE_MENU05               = 13;
		public final static int PAGE_MENU06               = 14;
		public final static int PAGE_MENU06_HIDESHOW      = 15;
		public final static int PAGE_MENU06_NETWORK_INFO  = 16;
		public final static int PAGE_MENU06_VERSION_INFO  = 17;
		public final static int PAGE_NOW_PLAYING          = 18;
		public final static int PAGE_SEARCH_LIST          = 19;
		public final static int PAGE_OPTION01             = 20;
		public final static int PAGE_OPTION01_EDIT        = 21;
		public final static int PAGE_OPTION01_INFO_WHY    = 22;
		public final static int PAGE_OPTION01_INFO_ETC    = 23;
		public final static int PAGE_OPTION01_INFO_DEL    = 24;
		public final static int PAGE_OPTION02             = 25;
		public final static int PAGE_OPTION04             = 26;
		public final static int PAGE_NOTIFICATION         = 27;
	}

	/**
	 * Search types
	 */
	public final static class ST {
		/**
		 * A byte field that is never assigned defaults to 0 in Java, which equals NONE, so an
		 * unset search type reads as NONE.
		 */
		public final static byte NONE = 0;
		public final static byte CREATE_NEW_STATION   = 1;	// pandora new station
		public final static byte SEARCH_BY_ARTIST = 2;
		public final static byte SEARCH_BY_ALBUM = 3;
		public final static byte SEARCH_BY_TRACK = 4;
		public final static byte SEARCH_BY_KEYWORD = 5;
		public final static byte SEARCH_FOR_CREATE_PLAYLIST  =  6; // create play list
		public final static byte SEARCH_FOR_RENAME_PLAYLIST  =  7; // rename play list
		public final static byte SEARCH_IR_STATIONS =  8;
		public final static byte SEARCH_IR_PODCASTS =  9;
	}

	/**
	 * TV screens
	 */
	public final static class TV {
		/**
		 * The screen ids are neither contiguous nor in order: 2, 3, 7, 8, 11, 25, 30 and, last,
		 * 10.
		 */
		public static final byte NOW_PLAYING = 2;
		public static final byte NOTIFICATION = 3;
		public static final byte TRANS_STATUS = 7;
		public static final byte BROWER_LIST_SNP1_TOP   = 8;  // Contents Browser
		public static final byte BROWER_LIST_PANDORA_NEW_STATION   = 11;  // Contents Browser
		public static final byte BROWER_LIST   = 25;  // Contents Browser
		public static final byte BROWER_LIST_SCREEN_SAVER   = 30;  // Screen Saver
		public static final byte NOW_PLAYING_SCREEN_SAVER   = 10;
	}

	/**
	 * Content browser categories
	 */
	public final static class Cg {
		/**
		 * These are listed by name, not value: the 33 codes cover each value from 0 to 32 exactly
		 * once, so a new category needs 33 or above to stay distinct.
		 */
		public final static byte CONTENTBROWSER_ALARM_LIB_BROWSER			= 22;
		public final static byte CONTENTBROWSER_ALARM 						= 13;
		public final static byte CONTENTBROWSER_ALARM_WIZARD 	  			= 30;
		public final static byte CONTENTBROWSER_AM 	  						= 32;
		public final static byte CONTENTBROWSER_CONFIG 						= 9;
		public static final byte CONTENTBROWSER_EMPTY = 11;
		public final static byte CONTENTBROWSER_FA 	  						= 31;
		public final static byte CONTENTBROWSER_FAVORITES 					= 6;
		public final static byte CONTENTBROWSER_FLICKER             		= 21;
		public final static byte CONTENTBROWSER_FMTUNER 					= 5;
		public final static byte CONTENTBROWSER_HISTORY	 					= 8;
		public final static byte CONTENTBROWSER_HOME = 0;
		public final static byte CONTENTBROWSER_IPOD= 2;
		public final static byte CONTENTBROWSER_IPOD_VIDEO					= 16;
		public final static byte CONTENTBROWSER_IRADIO= 3;
		public final static byte CONTENTBROWSER_LASTFM					    = 23;
		public final static byte CONTENTBROWSER_MENU	 					= 25;
		public final static byte CONTENTBROWSER_MRSDB	 	  				= 12;
		public final static byte CONTENTBROWSER_NAPSTER	        = 19;
		public final static byte CONTENTBROWSER_NW_WIZARD = 26;
		public final static byte CONTENTBROWSER_PANDORA					    = 24;
		public final static byte CONTENTBROWSER_PODCAST 	  				= 17;
		public final static byte CONTENTBROWSER_PRESETS	 					= 7;
		public final static byte CONTENTBROWSER_RHAPSODY	  				= 14;
		public final static byte CONTENTBROWSER_SEARCH	  					= 15;
		public static final byte CONTENTBROWSER_SIRIUS = 18;
		public final static byte CONTENTBROWSER_TRANSIT 	  				= 27;
		public final static byte CONTENTBROWSER_UPNP = 4;
		public final static byte CONTENTBROWSER_USE = 1;
		/**
		 * This one is declared int, unlike the rest of this class. As a constant, 29 may be
		 * assigned to a byte variable directly, but passing it to a byte parameter needs a cast.
		 */
		public final static int CONTENTBROWSER_WHA = 29;
		public final static byte CONTENTBROWSER_WPS_WIZARD 					= 28;
		public final static byte CONTENTBROWSER_YOUTUBE	    = 20;
		public final static byte CONTENTBROWSER_ZAPPA	        = 10;
	}

	/**
	 * Service ids
	 */
	public final static class Sid {
		/**
		 * Ids 0 to 6 and -1 to -4 are each used once, so every value names a single entry.
		 */
		public final static int SERVICE_TOP = -1;
		public final static int SERVICE_MYMUSIC = 1;
		public final static int SERVICE_RHAPSODY = 4;
		public final static int SERVICE_LASTFM   = 6; // lastFm
		public final static int SERVICE_PANDORA = 0;
		public final static int SERVICE_NOW_BTN = -3; // now playing
		public final static int SERVICE_IRADIO = 2;
		public final static int SERVICE_DIRECT = -2; //sirius direct mode
		public final static int SERVICE_SYNC = -4;
		public final static int SERVICE_SETTING = 3;
		public final static int SERVICE_SIRIUS = 5;
	}

	/**
	 * Page ids 0 to 6 are each used once; PageDetail reuses 0 to 6 for other pages, so the two
	 * sets must not be mixed.
	 */
	public final static class Page {
		public final static int PAGE_NOTIFICATION0= 1;
		public final static int PAGE_NOTIFICATION1 = 2;
		public final static int PAGE_NOTIFICATION2 = 3;
		public final static int PAGE_MAIN= 0;
		public final static int PAGE_MENU_BROWSER = 5;
		public final static int PAGE_NOW_PLAYING = 4;
		public final static int PAGE_KEYBOARD = 6;
	}

	/**
	 * Play states 0 to 8 each appear once, declared by name rather than by value.
	 */
	public final static class PlaySt {
		public final static byte BUFFERING = 2;
		public final static byte CONNECTING = 1;
		public final static byte FASTFORWARDING = 6;
		public final static byte NAP_SEARCHING_REPOSITORY = 0;
		public final static byte PAUSING = 4;
		public final static byte PLAYING = 3;
		public final static byte REWIND = 8;
		public final static byte STOPPED = 5;
		public final static byte TRACKSTOPPED = 7;
	}

	/**
	 * The class is Serializable, so Java object serialization can write the flag; it starts false.
	 */
	public static class LOCAL_SETTINGS_INFO implements Serializable{
		public boolean bIsTVDisplayOn = false;
	}

	/**
	 * Both strings stay null until they are assigned.
	 */
	public static class SNP_VERSION_INFO{
		public String strSNP1Ver;
		public String strSNP1FWVer;
	}
	/**
	 * All fields start as null or 0, and btDHCP is kept as a raw byte, not a boolean.
	 */
	public static class SNP_NETWORK_INFO {
		public  String strIP;
		public  byte btDHCP;
		public  String strDNS;
		public  String strSubnet;
		public  String strGW;
	};
	/**
	 * received album art info
	 */
	public class SNP_ALBUM_ART_INFO
	{
		/**
		 * Member classes of an interface are implicitly static, so this can be created without a T
		 * instance. RecvData starts null and must be given an array before bytes are written into
		 * it; nRecvedLen starts at 0.
		 */
		public String strURL ="";
		public byte RecvData[] = null;
		public int nRecvedLen =0;
	};
	public static class SNP_ITEM {
		public byte btType;
		public String strItemName;
	}

	public static class SNP_ITEM_LIST{
		public byte cmd;
		public int nCurrentIndex;
		public int nTotalItem;
		public String strLevelName;
		/**
		 * rows starts as an empty list, so items can be added at once; nothing here ties
		 * nTotalItem or nCurrentIndex to rows.size().
		 */
		public ArrayList<SNP_ITEM> rows=new ArrayList<SNP_ITEM>();
	}

	public static class SNP_HIDESHOW{
		/**
		 * All six flags start true.
		 */
		public boolean pandora= true;
		public boolean rhapsody = true;
		public boolean sirius = true;
		public boolean iradio = true;
		public boolean mymusic = true;
		public boolean setting = true;
	}

	public static class SNP_RHAPSODY_ACCOUNT{
		/**
		 * These are signed Java bytes: a raw 200 reads as -56 unless it is masked with & 0xFF.
		 */
		public byte freedays;
		public byte freeplay;
		public byte maxplay;
		public byte type;
	}



	public static class SNP_VALIDATION_INFO {
		/**
		 * All six start at 0; they are bytes, unlike the boolean flags of SNP_HIDESHOW.
		 */
		public byte pandora;
		public byte rhapsody;
		public byte sirius;
		public byte iradio;
		public byte mymusic;
		public byte setting;
	}

	public static class SNP_TRACK_CONTROL_INFO {
		public byte btThumbstatus;
		public byte btRepeat;
		public byte btShuffle;
		/**
		 * The three strings start empty, not null, so they can be read before they are filled.
		 */
		public String strTrackType = "";
		public String strNumOfChannel = "";
		public String strBitRate = "";
	};

	public static class SNP_VOL_INFO {
		public byte btVolume;
	}

	public static class SNP_PLAY_INFO {
		/**
		 * The strings start empty, and the numeric fields start at 0.
		 */
		public String strTitle = "";
		public String strArtistName = "";
		public String strAlbumName = "";
		public String strTrackName = "";
		public byte nBufferLevel;
		public int dwTotalTime;
		public int dwPlayTime;
		public int nTotalItem;
		public int nIndexofItem;
	};

	public static class SNP_STATUS_INFO {
		/**
		 * strClientIP starts null, while the numbers start at 0 and both booleans start false.
		 */
		public byte GraphicStatus;
		public byte InactivityStatus;
		public int dwTotalItem;
		public int dwCurrentItem;
		public byte NapError;
		public byte nPlayStatus;
		public byte nCurrentCategory;
		public byte nPlayCategory;
		public byte nDepth;
		public byte nCurrView;
		public byte nPrevView;
		public String strClientIP;
		public boolean bIsTVDisplayOn;
		public boolean bIsRaphsodyChannelsPlayed = false;
	};

	public static class SNP_NOTI_INFO {
		public int dwNotiType;  //noti message type
		/**
		 * Each nested holder is created along with this object, so these four references are
		 * non-null until they are reassigned; the four strings below start null.
		 */
		public SNP_STATUS_INFO statInfo = new SNP_STATUS_INFO();
		public SNP_PLAY_INFO playInfo = new SNP_PLAY_INFO();
		public SNP_VOL_INFO volumInfo = new SNP_VOL_INFO();
		public SNP_TRACK_CONTROL_INFO trackInfo = new SNP_TRACK_CONTROL_INFO();
		public String strSnpName;
		public String strClientIP;
		public String strSnpIp;
		public String strSnpMac;
	};

}
