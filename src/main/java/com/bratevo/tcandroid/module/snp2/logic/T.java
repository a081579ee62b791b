/*
 * Holds the numeric codes and one message string used by the SNP-2 control module, grouped into
 * nested classes. The groups are service IDs, system-control command bytes, play-state bytes,
 * setting-type bytes, notification IDs, coarse page IDs and detailed page IDs. Nothing here runs
 * or keeps state; other code refers to these values by name. Every field is a static final
 * primitive or String with a constant initializer, so the compiler copies each value into every
 * class that reads it. A changed value therefore reaches those classes only after they are
 * recompiled too.
 */
package com.bratevo.tcandroid.module.snp2.logic;

/**===========================================================================================
 * This Class contains constant for SNP2 Control<br>
 * ===========================================================================================**/
 
public final class T {
	/**
	 * The only String constant in the file. It is a fixed sentence with no format placeholders, so
	 * callers show or log it as is.
	 */
	public static final String		NOT_CONNECTED_TO_SNP2_MSG = "Unable to connect to the SNP-2.";
	
	/** Service ID*/
	public static final class Sid{
		/**
		 * Service IDs are ints. The non-negative ones run from 0 to 9 without gaps, so any v with
		 * 0 <= v <= 9 names exactly one of the ten services below. The negative ones are kept for
		 * the four entries at the end.
		 */
		public static final int SERVICE_PANDORA 		= 0;
		public static final int SERVICE_MYMUSIC 		= 1;
		public static final int SERVICE_VTUNER 			= 2;
		public static final int SERVICE_SETTING 		= 3;
		public static final int SERVICE_RHAPSODY 		= 4;
		public static final int SERVICE_SIRIUS 			= 5;
		public static final int SERVICE_LASTFM 			= 6;
		/**
		 * The name is spelled this way in the code, and references must use the same spelling.
		 */
		public static final int SERVICE_WINMEIDA 		= 7;
		public static final int SERVICE_FAVORITES 		= 8;
		public static final int SERVICE_DEEZER 			= 9;

		// TOP is 0xFFFFFFFF - int
		public static final int SERVICE_TOP 			= -1;
		/**
		 * These continue downward from SERVICE_TOP. In 32-bit two's complement, -2 is 0xFFFFFFFE,
		 * -3 is 0xFFFFFFFD and -4 is 0xFFFFFFFC. A sign test (v < 0) separates these four markers
		 * from the ten real services.
		 */
		public static final int SERVICE_DIRECT 			= -2;
		public static final int SERVICE_NOW_BTN 		= -3;
		public static final int SERVICE_SYNC 			= -4;
	}
	
	/**Sct - System Control Type - byte
	 * Command type - This is for System Control only */
	public static final class Sct{
		/**
		 * System-control commands are bytes from 0 to 11 with no gaps. Shuffle takes two values (0
		 * on, 1 off) and repeat takes three (2, 3, 4), so one byte carries one exact mode rather
		 * than a flag. Every value fits in Java's byte range of -128 to 127, so the literals need
		 * no cast.
		 */
		public static final byte SHUFFLE_ON 			= 0;
		public static final byte SHUFFLE_OFF 			= 1;
		public static final byte REPEAT_OFF 			= 2;
		public static final byte REPEAT_ONCE 			= 3;
		public static final byte REPEAT_ALL 			= 4;
		/**
		 * SKIP_MINUS (5) and SKIP_PLUS (9) are not adjacent. PLAY, PAUSE and STOP sit between them
		 * at 6, 7 and 8, so no arithmetic on the value gives the opposite skip direction.
		 */
		public static final byte SKIP_MINUS 			= 5;
		public static final byte PLAY 					= 6;
		public static final byte PAUSE 					= 7;
		public static final byte STOP 					= 8;
		public static final byte SKIP_PLUS 				= 9;
		/**
		 * REWIND and FORWARD close the range at 10 and 11. Any code that bounds-checks a command
		 * byte would use 11 as the upper limit.
		 */
		public static final byte REWIND					= 10;
		public static final byte FORWARD 				= 11;
	}
	
	/**Play State - byte*/
	public static final class PlaySt{
		/**
		 * Play states form a separate table from the Sct commands, and equal numbers mean
		 * different things in each. A play-state byte of 2 is PLAYING, but Sct value 2 is
		 * REPEAT_OFF. Likewise PAUSING is 1 here while the PAUSE command is 7. Values from the two
		 * tables must not be compared with each other.
		 */
		public static final byte STOPPED 				= 0;
		public static final byte PAUSING 				= 1;
		public static final byte PLAYING 				= 2;
		public static final byte REWINDING 				= 3;
		public static final byte FORWARDING 			= 4;
		public static final byte LOADING 				= 5;
	}
	
	/**ST - Setting Type - byte*/
	public static final class ST{

		/**
		 * Setting types are bytes grouped into bands. NONE and PAND_CREATE_NEW_STATION use 0 and
		 * 1, My Music uses 0x14 to 0x18, Rhapsody 0x1E to 0x23, accounts and network 0x32 to 0x40,
		 * vTuner 0x46 and Deezer 0x50 to 0x55. The largest value, 0x55 (85), stays under the byte
		 * limit of 0x7F. A literal above 0x7F would need an explicit cast and would then be stored
		 * as a negative byte.
		 */
		public static final byte NONE 							= 0;
		public static final byte PAND_CREATE_NEW_STATION 		= 0x01;

		/**
		 * The account credentials come in ID/password pairs. Each ID is even and its password is
		 * the next odd value: Pandora 0x32/0x33, Rhapsody 0x34/0x35, Sirius 0x36/0x37 and Deezer
		 * 0x38/0x39. So for any of these pairs, the password code equals the ID code plus one.
		 */
		public static final byte SETT_ACCOUNT_PAND_ID 			= 0x32;
		public static final byte SETT_ACCOUNT_PAND_PW 			= 0x33;
		public static final byte SETT_ACCOUNT_RHAP_ID 			= 0x34;
		public static final byte SETT_ACCOUNT_RHAP_PW 			= 0x35;
		public static final byte SETT_ACCOUNT_SIRI_ID 			= 0x36;
		public static final byte SETT_ACCOUNT_SIRI_PW 			= 0x37;

		public static final byte SETT_ACCOUNT_DEEZ_ID 			= 0x38;
		public static final byte SETT_ACCOUNT_DEEZ_PW 			= 0x39;

		/**
		 * The shared-folder entries take three consecutive codes, 0x3A to 0x3C (58 to 60), for the
		 * folder, its ID and its password. They come directly after the last account pair.
		 */
		public static final byte SETT_MYMU_SHARED_FOLDER 		= 0x3A;
		public static final byte SETT_MYMU_SHARED_ID 			= 0x3B;
		public static final byte SETT_MYMU_SHARED_PW 			= 0x3C;
			
		/**
		 * The four network fields take 0x3D to 0x40 (61 to 64), in the order IP, subnet, gateway,
		 * DNS. 0x40 is the highest code in the 0x32-based band.
		 */
		public static final byte SETT_NETWORK_IP 				= 0x3D;
		public static final byte SETT_NETWORK_SUBNET 			= 0x3E;
		public static final byte SETT_NETWORK_GATEWAY 			= 0x3F;
		public static final byte SETT_NETWORK_DNS 				= 0x40;
			
		/**
		 * 0x46 is 70 decimal. Codes 0x41 to 0x45 are not declared in this table.
		 */
		public static final byte SETT_VTUN_SEARCH 				// 0x46
		=					0x46;
		
		/**
		 * The My Music codes run from 0x14 to 0x18 (20 to 24). The three search kinds come first,
		 * in the order track, artist, album, and the two playlist actions follow.
		 */
		public static final byte MYMU_SEARCH_BY_TRACK 			// 0x14
		=					0x14;
		public static final byte MYMU_SEARCH_BY_ARTIST 			// 0x15
		=					0x15;
		public static final byte MYMU_SEARCH_BY_ALBUM 			// 0x16
		=					0x16;
		
		public static final byte MYMU_PLAYLIST_CREATE 			// 0x17
		=					0x17;
		public static final byte MYMU_PLAYLIST_RENAME 			// 0x18
		=					0x18;

		/**
		 * The Rhapsody codes run from 0x1E to 0x23 (30 to 35). The first three keep the same
		 * track, artist, album order as the My Music band, so subtracting each band's base gives
		 * the same search kind: 0x14 - 0x14 and 0x1E - 0x1E are both 0 for track.
		 */
		public static final byte RHAP_SEARCH_BY_TRACK 			// 0x1E
		=					0x1E;
		public static final byte RHAP_SEARCH_BY_ARTIST 			// 0x1F
		=					0x1F;
		public static final byte RHAP_SEARCH_BY_ALBUM 			// 0x20
		=					0x20;	
		
		public static final byte RHAP_MYPLAYLIST_NOPLAYLIST		// 0x21	

		=					0x21;
		public static final byte RHAP_MYLIBRARY_SEARCH			// 0x22	
		=					0x22;
		public static final byte RHAP_PLAYLIST_CREATE 			// 0x23
		=					0x23;

		// Search by...
		public static final byte DEEZ_SEARCH_BY_ARTIST 			// 0x50 	(80)
		=					0x50;
		/**
		 * The Deezer band runs from 0x50 to 0x55 (80 to 85) but puts artist first, then album,
		 * then track. The offset rule from the other bands does not carry over: offset 0 is track
		 * for My Music and Rhapsody but artist for Deezer (0x50).
		 */
		public static final byte DEEZ_SEARCH_BY_ALBUM 			// 0x51	
		=					0x51;
		public static final byte DEEZ_SEARCH_BY_TRACK 			// 0x52	
		=					0x52;
		public static final byte DEEZ_SEARCH_BY_PLAYLIST 		// 0x53	
		=					0x53;
		//My Library	
		public static final byte DEEZ_MYLIBRARY_SEARCH			// 0x54	
		=					0x54;
		//Create New Playlist
		public static final byte DEEZ_PLAYLIST_CREATE			// 0x55
		=					0x55;	
		
	}

	/**Notification ID*/
	public static final class Noti
	{
		/**
		 * Notification IDs are ints, grouped mostly by hundreds. Values 0 to 3 are generic kinds
		 * not tied to any service.
		 */
		public static final int NOTI_NONE							= 0;
		public static final int NOTI_ALERT_NO_BUTTON				= 1;	
		public static final int NOTI_PLEASE_WAIT					= 2;
		public static final int NOTI_ERROR							= 3;

		/**
		 * The "account not activated" codes use consecutive values from 50: Pandora 50, Rhapsody
		 * 51, Sirius 52 and Deezer 53. Code 54 covers the Sirius bypass-mode case.
		 */
		public static final int NOTI_PAND_ACCOUNT_NOT_ACTIVATED		= 50;
		public static final int NOTI_RHAP_ACCOUNT_NOT_ACTIVATED		= 51; 
		public static final int NOTI_SIRI_ACCOUNT_NOT_ACTIVATED		= 52;
		public static final int NOTI_DEEZ_ACCOUNT_NOT_ACTIVATED		= 53; 
		public static final int NOTI_SIRI_ACCOUNT_NOT_INTERNET_BYPASS_MODE	
																	= 54;
		/**
		 * The Deezer notification codes are spread across 900 to 916, plus 999 for "no result
		 * found". The search code 900 is declared further down, apart from this block.
		 */
		public static final int NOTI_DEEZ_PLAYNOW					= 901;
		public static final int NOTI_DEEZ_PLAYNOW_ADDTOLIB			= 902;
		public static final int NOTI_DEEZ_PLAYNOW_ADDTOPLAYLIST		= 903;
		public static final int NOTI_DEEZ_PLAYNOW_ADDTOLIB_ADDTOPLAYLIST
																	= 904;
		public static final int NOTI_DEEZ_ADDTOLIB_ADDTOPLAYLIST	= 905;
		public static final int NOTI_DEEZ_PLAYNOW_ADDTOLIB_ADDTOFAV	= 906;
		public static final int NOTI_DEEZ_PLAYNOW_ADDTOLIB_ADDTOFAV2= 907;
		public static final int NOTI_DEEZ_NOWPLAY_OPTIONS_ADD_TO_LIB_NORMAL2
																	= 91;
		public static final int NOTI_DEEZ_COMMON_ADDED_TO_PLAYLIST	= 908;
		public static final int NOTI_DEEZ_COMMON_CREATEED_NEW_PLAYLIST
																	= 909;
		public static final int NOTI_DEEZ_REM_FROMLIB_ADDTOPLAYLIST	= 910;
		public static final int NOTI_DEEZ_REM_FROMLIB_ADDTOFAV		= 911;
		public static final int NOTI_DEEZ_ADDTOPLAYLIST 			= 912;
		public static final int NOTI_DEEZ_ADDTOFAV 					= 913;
		public static final int NOTI_DEEZ_NO_PLAYLISTS				= 914;
		public static final int NOTI_DEEZ_NOWPLAY_OPTIONS_ADD_TO_PLAYLIST
																	= 915;
		public static final int NOTI_DEEZ_NOWPLAY_OPTIONS_ADD_TO_PLAYLIST2
																	= 916;
		public static final int NOTI_DEEZ_NOWPLAY_OPTIONS_ADD_TO_LIB_PLAYLIST
																	= 917;
		public static final int NOTI_DEEZ_NOWPLAY_OPTIONS_ADD_TO_LIB_STATION
																	= 918;
		public static final int NOTI_DEEZ_NOWPLAY_OPTIONS_ADD_TO_LIB_NORMAL
																	= 919;
		public static final int NOTI_DEEZ_NO_RESULT_FOUND			= 999;
		
		/**
		 * The Pandora notifications run from 101 to 111 with no gaps. Together with
		 * NOTI_PAND_ACCOUNT_NOT_ACTIVATED2 at 100, they fill 100 to 111 completely.
		 */
		public static final int NOTI_PAND_STATION_OPTIONS									= 101;
		public static final int NOTI_PAND_NOWPLAY_OPTIONS_CREATE_NEW_STATION				= 102;
		public static final int NOTI_PAND_NOWPLAY_OPTIONS_BOOKMARK							= 103;
		public static final int NOTI_PAND_NOWPLAY_OPTIONS_TIRED_THIS_TRACK					= 104;
		public static final int NOTI_PAND_NOWPLAY_OPTIONS_WHY_THIS_TRACK_PLAYING			= 105;
		public static final int NOTI_PAND_NOWPLAY_OPTIONS_DELETE_THIS_STATION				= 106;
		public static final int NOTI_PAND_BROWSER_OPTIONS_CREATE_NEW_STATION				= 107;
		public static final int NOTI_PAND_CREATING_NEW_STATION								= 108;
		public static final int NOTI_PAND_STATION_ALREADY_EXIST								= 109;
		public static final int NOTI_PAND_STATION_DELETE_CONFIRM							= 110;
		public static final int NOTI_PAND_INACTIVITY_TIMEOUT								= 111;

		/**
		 * 100 is the first value of the Pandora hundred. It is separate from
		 * NOTI_PAND_ACCOUNT_NOT_ACTIVATED at 50, so the two names give different IDs.
		 */
		public static final int NOTI_PAND_ACCOUNT_NOT_ACTIVATED2							= 100;

		/**
		 * The vTuner notifications take 400 to 403. Two are hold messages and two concern adding
		 * to favorites.
		 */
		public static final int NOTI_VTUN_STATION_HOLD										= 400;
		public static final int NOTI_VTUN_PODCAST_HOLD										= 401;
		public static final int NOTI_VTUN_ADD_TO_FAVORITES									= 402;
		public static final int NOTI_VTUN_ADD_TO_FAVORITES_FAILED							= 403;

		/**
		 * The My Music notifications run from 200 to 208 with no gaps. Note that PageDetail puts
		 * My Music pages in the 300s instead.
		 */
		public static final int NOTI_MYMU_SEARCH											= 200;
		public static final int NOTI_MYMU_COMMON_OPTIONS_ADDTO_PLAYLISTS					= 201;
		public static final int NOTI_MYMU_COMMON_OPTIONS_CREATE_PLAYLIST_OK					= 202;
		public static final int NOTI_MYMU_BROWSER_OPTIONS_1BUTTON							= 203;
		public static final int NOTI_MYMU_BROWSER_OPTIONS_2BUTTON							= 204;
		public static final int NOTI_MYMU_BROWSER_OPTIONS_DELETE_ALL_PLAYLIST				= 205;
		public static final int NOTI_MYMU_NOWPLAY_OPTIONS_FLING_PANDORA						= 206; 
		public static final int NOTI_MYMU_NOWPLAY_OPTIONS_FLING_RHAPSODY					= 207; 
		public static final int NOTI_MYMU_NOWPLAY_OPTIONS_FLING_DEEZER						= 208; 


		/**
		 * The Rhapsody notifications run from 300 to 326 with no gaps, which is the largest single
		 * block in this table. In PageDetail, Rhapsody pages sit in the 200s instead.
		 */
		public static final int NOTI_RHAP_SEARCH 											= 300;
		public static final int NOTI_RHAP_PLAYNOW 											= 301;
		public static final int NOTI_RHAP_PLAYNOW_ADDTOLIB 									= 302;
		public static final int NOTI_RHAP_PLAYNOW_ADDTOPLAYLIST 							= 303;
		public static final int NOTI_RHAP_PLAYNOW_ADDTOLIB_ADDTOPLAYLIST 					= 304;
		public static final int NOTI_RHAP_ADDTOLIB_ADDTOPLAYLIST 							= 305;
		public static final int NOTI_RHAP_MUSIC_GUIDE_CHARTS 								= 306;
		public static final int NOTI_RHAP_MUSIC_GUIDE_GENRES 								= 307;
		public static final int NOTI_RHAP_PLAYBACK_CONTINUE 								= 308;
		public static final int NOTI_RHAP_PLAYBACK_CONTINUE_HOLD 							= 309;
		public static final int NOTI_RHAP_PLAYBACK_CONTINUE_UDP 							= 310;
		public static final int NOTI_RHAP_PLAYNOW_REM_FROMLIB_ADDTOFAV 						= 311;
		public static final int NOTI_RHAP_PLAYNOW_ADDTOLIB_ADDTOFAV 						= 312;
		public static final int NOTI_RHAP_PLAYNOW_REMOVFROMLIB 								= 313;
		public static final int NOTI_RHAP_REMOVFROMPLAYLIST 								= 314;

		public static final int NOTI_RHAP_NO_PLAYLISTS 										= 315;
		public static final int NOTI_RHAP_REMOVED_PLAYLISTS 								= 316;
		public static final int NOTI_RHAP_MYLIB_HOLD 										= 317;
		public static final int NOTI_RHAP_COMMON_ADDED_TO_PLAYLIST 							= 318;
		public static final int NOTI_RHAP_COMMON_CREATEED_NEW_PLAYLIST 						= 319;
		public static final int NOTI_RHAP_NOWPLAY_OPTIONS_ADD_TO_PLAYLIST 					= 320;
		public static final int NOTI_RHAP_NOWPLAY_OPTIONS_ADD_TO_LIB_NOMAL 					= 321;
		public static final int NOTI_RHAP_NOWPLAY_OPTIONS_ADD_TO_LIB_STATION 				= 322;
		public static final int NOTI_RHAP_MYLIB_OPTION_REMOVE_ARTIST 						= 323;
		public static final int NOTI_RHAP_MYLIB_OPTION_REMOVE_ALBUM 						= 324;
		public static final int NOTI_RHAP_PLAYLIST_ADDED 									= 325;
		public static final int NOTI_RHAP_NO_RESULT_FOUND									= 326;

		/**
		 * The Sirius notifications run from 500 to 511 with no gaps. This is the one service whose
		 * hundred is the same here and in PageDetail, apart from Pandora, vTuner and Deezer.
		 */
		public static final int NOTI_SIRI_PLAYNOW_SHOWINFO 									= 500;
		public static final int NOTI_SIRI_PLAYNOW_ADDTOFAV_STATIONINFO 						= 501;
		public static final int NOTI_SIRI_NEW_CHANNEL_PAUSED_STATE 							= 502;
		public static final int NOTI_SIRI_INACTIVITY_TIMEOUT 								= 503;
		public static final int NOTI_SIRI_INTERNET_UNABLE_TO_DECRYPT_TOKEN_DATA				= 504;
		public static final int NOTI_SIRI_INTERNET_UNABLE_TO_DECRYPT_TOKEN_DATA2			= 505;
		public static final int NOTI_SIRI_BUFFER_EMPTY										= 506;
		public static final int NOTI_SIRI_BUFFER_ALMOST_RUNNING_OUT							= 507;
		public static final int NOTI_SIRI_FAIL_TO_OBTAIN_32K_CHUNK							= 508;
		public static final int NOTI_SIRI_NEED_REAUTH										= 509;

		public static final int NOTI_SIRI_USED_BY_OTHERS									= 510;
		public static final int NOTI_SIRI_INITIAL_LOADING									= 511;

		/**
		 * The only code in the 800s of this table. In PageDetail, 800 is the settings top page
		 * instead.
		 */
		public static final int NOTI_WINM_INFO_IS_NOT_AVAILABLE								= 800;

		/**
		 * The settings notifications take 700 to 734. Values 714 and 716 are not declared, so the
		 * sequence jumps from 713 to 715 and from 715 to 717.
		 */
		public static final int NOTI_SETT_ACCOUNT_PAND_SIGN_OUT_CHECK						= 700;
		public static final int NOTI_SETT_ACCOUNT_PAND_SIGN_OUT								= 701;
		public static final int NOTI_SETT_ACCOUNT_RAHP_DEL									= 702;
		public static final int NOTI_SETT_ACCOUNT_SIRI_DEL									= 703;
		public static final int NOTI_SETT_ACCOUNT_CHECKING									= 704;
		public static final int NOTI_SETT_ACCOUNT_PAND_DONE_SUCCEED							= 705;
		public static final int NOTI_SETT_ACCOUNT_PAND_DONE_ERROR							= 706;
		public static final int NOTI_SETT_ACCOUNT_RHAP_DONE_SUCCEED							= 707;
		public static final int NOTI_SETT_ACCOUNT_RHAP_DONE_ERROR							= 708;
		public static final int NOTI_SETT_ACCOUNT_SIRI_DONE_SUCCEED							= 709;
		public static final int NOTI_SETT_ACCOUNT_SIRI_DONE_ERROR							= 710;
		public static final int NOTI_SETT_ACCOUNT_SIRI_TUNE_ON								= 711;
		public static final int NOTI_SETT_ACCOUNT_SIRI_TUNE_OFF								= 712;
		public static final int NOTI_SETT_VIDEO_RESOLUTION									= 713;
		public static final int NOTI_SETT_AUDIO_FADE_ON										= 715;
		public static final int NOTI_SETT_NETWORK_DHCP										= 717;
		public static final int NOTI_SETT_NETWORK_IP_ADDRESS								= 718;
		public static final int NOTI_SETT_NETWORK_SUBNET_MASK								= 719;
		public static final int NOTI_SETT_NETWORK_GATEWAY									= 720;
		public static final int NOTI_SETT_NETWORK_DNS_SERVER								= 721;
		public static final int NOTI_SETT_NETWORK_VIEW_INFO									= 722;
		public static final int NOTI_SETT_SCREEN_SAVER_NEVER								= 723;
		public static final int NOTI_SETT_SCREEN_SAVER_SET									= 724;
		public static final int NOTI_SETT_MYMU_DISPLAY_ALBUM								= 725;
		public static final int NOTI_SETT_MYMU_DISPLAY_ART									= 726;
		public static final int NOTI_SETT_MYMU_COMP_ART										= 727;
		public static final int NOTI_SETT_MYMU_COMP_ITUNES									= 728;
		public static final int NOTI_SETT_MYMU_DELETE_FOLDER								= 729;
		public static final int NOTI_SETT_MYMU_ADD_FOLDER									= 730;
		public static final int NOTI_SETT_MYMU_SEARCH_SHARED								= 731;
		public static final int NOTI_SETT_MYMU_SEARCH_SHARED_NOT_FOUND						= 732;
		public static final int NOTI_SETT_MYMU_SHARE_THIS_FOLDER							= 733;
		public static final int NOTI_SETT_MYMU_SHARE_LOGIN_FAILED							= 734;

		
		/**
		 * Declared here, apart from the other Deezer codes, but it opens the same 900 band as
		 * NOTI_DEEZ_PLAYNOW (901).
		 */
		public static final int NOTI_DEEZ_SEARCH 											= 900;
		
		/**
		 * The favorites notifications take 600 to 604. In PageDetail, favorites pages use the
		 * 700s.
		 */
		public static final int NOTI_FAVO_MAIN												= 600;
		
		public static final int NOTI_FAVO_NO_FAVO_STORED									= 601;
		public static final int NOTI_FAVO_DELETE_CHECK										= 602;
		public static final int NOTI_FAVO_DELETE_CONFIRM									= 603;
		public static final int NOTI_FAVO_REORDER_CHECK										= 604;
	}

	/** Page ID */
	public static final class Page {
		/**
		 * Coarse page IDs run from 0 to 6 with no gaps. The three notification pages are numbered
		 * from 1, so notification page n has value n + 1 (PAGE_NOTIFICATION2 is 3).
		 */
		public static final int PAGE_MAIN						= 0;
		public static final int PAGE_NOTIFICATION0				= 1;
		public static final int PAGE_NOTIFICATION1				= 2;
		public static final int PAGE_NOTIFICATION2				= 3;
		public static final int PAGE_NOW_PLAYING				= 4;
		public static final int PAGE_MENU_BROWSER				= 5;
		public static final int PAGE_KEYBOARD					= 6;
	}


	/** Detailed page ID */
	public static final class PageDetail {
		/**
		 * Detailed page IDs also group by hundreds, but the hundreds do not line up with Noti.
		 * Here Pandora is 100, Rhapsody 200, My Music 300, vTuner 400, Sirius 500, WinMedia 600,
		 * favorites 700, settings 800 and Deezer 900. Example: 300 is PAGE_MYMU_TOP here, but in
		 * Noti it is NOTI_RHAP_SEARCH. Values below 100 are pages not tied to any service.
		 */
		public static final int PAGE_NONE							= 0;

		public static final int PAGE_MYMU_TOP										= 300;
		public static final int PAGE_MYMU_ARTISTS									= 301;
		public static final int PAGE_MYMU_ALBUMS									= 302;
		public static final int PAGE_MYMU_TRACKS									= 303;
		public static final int PAGE_MYMU_GENRES									= 304;
		public static final int PAGE_MYMU_COMPOSERS									= 305;
		public static final int PAGE_MYMU_PLAYLISTS									= 306;
		public static final int PAGE_MYMU_ARTISTS_OF_GENRE							= 307;
		public static final int PAGE_MYMU_ALBUMS_OF_ARTIST							= 308;
		public static final int PAGE_MYMU_TRACKS_OF_ALBUM							= 309;
		/**
		 * The value jumps from 309 to 311, so 310 is not a My Music page ID.
		 */
		public static final int PAGE_MYMU_TRACKS_OF_PLAYLIIST						= 311;
		public static final int PAGE_MYMU_SEARCH_TRACKS								= 312;
		public static final int PAGE_MYMU_SEARCH_ARTISTS							= 313;
		public static final int PAGE_MYMU_SEARCH_ALBUMS								= 314;
		public static final int PAGE_MYMU_SEARCH_ALBUMS_OF_ARTIST					= 315;
		public static final int PAGE_MYMU_SEARCH_TRACKS_OF_ALBUM					= 316;
		public static final int PAGE_MYMU_PLAYLISTS_ADD								= 317;
		public static final int PAGE_MYMU_TRACKS_OF_PLAYLISTS_DELETE				= 318;
		public static final int PAGE_MYMU_TRACKS_OF_PLAYLISTS_REORDER				= 319;

		/**
		 * The favorites pages take 700 to 702, even though favorites notifications are in the
		 * 600s. A hundreds digit alone therefore identifies a service only within one table.
		 */
		public static final int PAGE_FAVO_TOP										= 700;
		public static final int PAGE_FAVO_SORT										= 701;
		public static final int PAGE_FAVO_EDIT										= 702;
		
		public static final int PAGE_RHAP_TOP										= 200;
		public static final int PAGE_RHAP_ARTISTS									= 201;
		public static final int PAGE_RHAP_ALBUMS									= 202;
		public static final int PAGE_RHAP_TRACKS									= 203;
		public static final int PAGE_RHAP_ARTISTS_LIST								= 204;
		public static final int PAGE_RHAP_ALBUMS_ALL								= 205;
		public static final int PAGE_RHAP_TRACKS_OF_ALBUM							= 206;
		public static final int PAGE_RHAP_TRACKS_TOP								= 207;
		public static final int PAGE_RHAP_TRACKS_OF_ARTIST_SAMPLER					= 208;
		public static final int PAGE_RHAP_ARTISTS_SIMILAR							= 209;
		public static final int PAGE_RHAP_RADIO										= 210;
		public static final int PAGE_RHAP_MYPLAYLISTS								= 211;
		public static final int PAGE_RHAP_MYPLAYLISTS_ADD							= 212;
		public static final int PAGE_RHAP_MYLIB_TOP									= 213;
		public static final int PAGE_RHAP_MYLIB_ARTISTS								= 214;
		public static final int PAGE_RHAP_MYLIB_ALBUMS_OF_ARTIST					= 215;
		public static final int PAGE_RHAP_MYLIB_TRACKS_OF_ALBUMS					= 216;
		public static final int PAGE_RHAP_MYLIB_ALBUMS								= 217;
		public static final int PAGE_RHAP_MYLIB_TRACKS								= 218;
	
		/**
		 * The Pandora pages run from 100 to 104 with no gaps. The two trailing comments mark 102
		 * and 103 as the genre and sub-genre station lists.
		 */
		public static final int PAGE_PAND_TOP										= 100;
		public static final int PAGE_PAND_SEARCH									= 101;
		public static final int PAGE_PAND_SEARCH_GENRE								= 102; // genre station
		public static final int PAGE_PAND_SEARCH_SUB_GENRE							= 103; // sub genre station
		public static final int PAGE_PAND_DELETE_STATION							= 104; 

		/**
		 * The vTuner pages run from 400 to 409 with no gaps.
		 */
		public static final int PAGE_VTUN_TOP										= 400;
		public static final int PAGE_VTUN_SEARCH_LIST								= 401;
		public static final int PAGE_VTUN_STATION_LIST								= 402;
		public static final int PAGE_VTUN_POPULAR_LIST								= 403;
		public static final int PAGE_VTUN_BEST_OF_ON_NOW_LIST						= 404;
		public static final int PAGE_VTUN_SHOW_ON_DEMAND_LIST						= 405;
		public static final int PAGE_VTUN_SHOW_EPISODE_LIST							= 406;
		public static final int PAGE_VTUN_DIRECTORY_STATION							= 407;
		public static final int PAGE_VTUN_DIRECTORY_PODCAST							= 408;
		public static final int PAGE_VTUN_NOW_PLAYING_SIMILAR_STATION				= 409;

		/**
		 * The Sirius pages run from 500 to 506 with no gaps.
		 */
		public static final int PAGE_SIRI_TOP										= 500;
		public static final int PAGE_SIRI_CATEGORIES								= 501;
		public static final int PAGE_SIRI_CHANNELS									= 502;
		public static final int PAGE_SIRI_ONDEMAND_AND_SHOWS						= 503;
		public static final int PAGE_SIRI_FEATURED_SHOWS							= 504;
		public static final int PAGE_SIRI_ALL_SHOWS									= 505;
		public static final int PAGE_SIRI_BY_SHOW_NAME								= 506;

		public static final int PAGE_WINM_TOP										= 600;

		/**
		 * The settings pages mostly run from 800 to 834. Several are declared out of numeric
		 * order: SORT (815) appears before DISPLAY (814), and the Deezer account page (834) comes
		 * last rather than next to the other account pages (802 to 805).
		 */
		public static final int PAGE_SETT_TOP										= 800;
		public static final int PAGE_SETT_ACCOUNT									= 801;
		public static final int PAGE_SETT_ACCOUNT_PAND								= 802;
		public static final int PAGE_SETT_ACCOUNT_RHAP								= 803;
		public static final int PAGE_SETT_ACCOUNT_SIRI								= 804;
		public static final int PAGE_SETT_ACCOUNT_SIRI_TUNE							= 805;
		public static final int PAGE_SETT_MYMU_MANAGER								= 806;
		public static final int PAGE_SETT_MYMU_MANAGER_SHARED						= 807;
		public static final int PAGE_SETT_MYMU_MANAGER_SHARED_ADD					= 808;
		public static final int PAGE_SETT_MYMU_MANAGER_SHARED_ACCOUNT_LOCK			= 809;
		public static final int PAGE_SETT_MYMU_MANAGER_SHARED_SELECT_SHARED_FOLDER	= 810;
		public static final int PAGE_SETT_MYMU_MANAGER_SHARED_ACCOUNT_LOCATION		= 811;
		public static final int PAGE_SETT_MYMU_MANAGER_SCAN_NOW						= 812;
		public static final int PAGE_SETT_MYMU_MANAGER_SCHEDULE						= 813;
		/**
		 * Declaration order is not value order here: 815 is written before 814. Anything that
		 * relies on source order rather than the values themselves would see them swapped.
		 */
		public static final int PAGE_SETT_MYMU_MANAGER_SORT							= 815;
		public static final int PAGE_SETT_MYMU_MANAGER_DISPLAY						= 814;
		public static final int PAGE_SETT_HIDE_SHOW_SERVICES						= 816;
		public static final int PAGE_SETT_AUDIO_SETUP								= 817;
		public static final int PAGE_SETT_AUDIO_SETUP_STREAMING						= 818;
		public static final int PAGE_SETT_AUDIO_SETUP_FADE							= 819;
		public static final int PAGE_SETT_AUDIO_SETUP_HDMI							= 820;
		public static final int PAGE_SETT_AUDIO_SETUP_OTHER							= 821;

		public static final int PAGE_SETT_VIDEO_SETUP								= 822;
		public static final int PAGE_SETT_VIDEO_SETUP_OUTPUT						= 823;
		public static final int PAGE_SETT_DATE_AND_TIME								= 824;
		public static final int PAGE_SETT_DATE_AND_TIME_EDIT						= 825;
		public static final int PAGE_SETT_NETWORK									= 826;
		public static final int PAGE_SETT_NETWORK_STATIC_IP							= 827;
		public static final int PAGE_SETT_SCREEN_SAVER								= 828;
		public static final int PAGE_SETT_SCREEN_SAVER_TIME							= 829;
		public static final int PAGE_SETT_SCREEN_SAVER_CYCLING						= 830;
		public static final int PAGE_SETT_ABOUT_SNP2								= 831;
		public static final int PAGE_SETT_TEMP_LIGHT								= 832;
		public static final int PAGE_SETT_TEMP_SCENE								= 833;
		
		/**
		 * 834 follows the last settings value, 833. It is not placed next to the other account
		 * pages at 802 to 805.
		 */
		public static final int PAGE_SETT_ACCOUNT_DEEZ								= 834;
		
		/**
		 * This shares its simple name with Page.PAGE_NOW_PLAYING but has a different value, 10
		 * instead of 4. The two are told apart only by their enclosing class. Statically importing
		 * both would make the bare name ambiguous at any use.
		 */
		public static final int PAGE_NOW_PLAYING									= 10;
		public static final int PAGE_NOW_PLAYING_MORE_OPTION						= 11;
		public static final int PAGE_SEARCH_LIST									= 12;
		public static final int PAGE_NOTIFICATION									= 13;

		// Top is 50.
		public static final int PAGE_SNP2_TOP										= 50;
		
		/**
		 * The Deezer pages take 900 to 927, then 930 to 946, and finally 999. Values 928, 929 and
		 * 935 are not declared.
		 */
		public static final int PAGE_DEEZ_TOP										= 900;
		public static final int PAGE_DEEZ_ARTISTS									= 901;
		public static final int PAGE_DEEZ_ALBUMS									= 902;
		public static final int PAGE_DEEZ_TRACKS									= 903;
		public static final int PAGE_DEEZ_PLYLIST									= 904;
		public static final int PAGE_DEEZ_TRACKS_OF_PLYLIST							= 905;
		public static final int PAGE_DEEZ_ARTISTS_LIST								= 906;
		public static final int PAGE_DEEZ_ARTISTS_DISCOGRAPHY						= 907;
		public static final int PAGE_DEEZ_TRACKS_OF_ALBUM							= 908;
		public static final int PAGE_DEEZ_ARTISTS_SIMILAR							= 909;
		public static final int PAGE_DEEZ_HEAR_THIS									= 910;
		public static final int PAGE_DEEZ_EXPLORE									= 911;
		public static final int PAGE_DEEZ_EXPLORE_DEEZER_PICKS						= 912;
		public static final int PAGE_DEEZ_EXPLORE_GENRES							= 913;
		public static final int PAGE_DEEZ_EXPLORE_ALBUMS_OF_GENRES					= 914;
		public static final int PAGE_DEEZ_CHARTS									= 915;
		public static final int PAGE_DEEZ_CHARTS_GENRE								= 916;
		public static final int PAGE_DEEZ_CHARTS_TOP_ALBUMS							= 917;
		public static final int PAGE_DEEZ_CHARTS_TOP_AIRTISTS						= 918;
		public static final int PAGE_DEEZ_CHARTS_TOP_PLAYLISTS						= 919;
		public static final int PAGE_DEEZ_CHARTS_TOP_TRACKS							= 920;
		public static final int PAGE_DEEZ_CHARTS_CHART_BY_GENRE						= 921;
		public static final int PAGE_DEEZ_CHARTS_ALBUMS_BY_GENRE					= 922;
		public static final int PAGE_DEEZ_CHARTS_AIRTISTS_BY_GENRE					= 923;
		public static final int PAGE_DEEZ_CHARTS_PLAYLISTS_BY_GENRE					= 924;
		public static final int PAGE_DEEZ_CHARTS_TRACKS_BY_GENRE					= 925;
		public static final int PAGE_DEEZ_RADIO_STATION_GENRE						= 926;
		public static final int PAGE_DEEZ_RADIO_STATION_BY_GENRE					= 927;
		/**
		 * The My Library pages start at 930. Most list pages are followed by a "_DEL" variant one
		 * higher, such as 931 and 932, or 939 and 940.
		 */
		public static final int PAGE_DEEZ_MY_LIB									= 930;
		public static final int PAGE_DEEZ_MY_LIB_FAV_TRACKS							= 931;
		public static final int PAGE_DEEZ_MY_LIB_FAV_TRACKS_DEL						= 932;
		public static final int PAGE_DEEZ_MY_LIB_PLAYLISTS							= 933;
		public static final int PAGE_DEEZ_MY_LIB_PLAYLISTS_DEL						= 934;
		public static final int PAGE_DEEZ_MY_LIB_ALBUMS								= 937;
		public static final int PAGE_DEEZ_MY_LIB_ALBUMS_DEL						= 938;
		public static final int PAGE_DEEZ_MY_LIB_FAV_ARTISTS						= 939;
		public static final int PAGE_DEEZ_MY_LIB_FAV_ARTISTS_DEL					= 940;
		public static final int PAGE_DEEZ_MY_LIB_FAV_RADIO_STATIONS					= 941;
		public static final int PAGE_DEEZ_MY_LIB_FAV_RADIO_STATIONS_DEL				= 942;
		public static final int PAGE_DEEZ_MY_LIB_MP3S								= 943;
		/**
		 * 936 is declared after 943 but numerically sits between 934 and 937. 935 is still unused.
		 */
		public static final int PAGE_DEEZ_TRACKS_OF_PLAYLIST_DEL					= 936;
		
		/**
		 * These three continue on from 943 as 944, 945 and 946, after the out-of-order 936 above.
		 */
		public static final int PAGE_DEEZ_MY_LIB_FOLLOWING							= 944;
		public static final int PAGE_DEEZ_MY_LIB_FOLLOWERS							= 945;
		public static final int PAGE_DEEZ_MY_LIB_ANOTHER_USER						= 946;
		
		/**
		 * 999 also appears in Noti as NOTI_DEEZ_NO_RESULT_FOUND. Because the tables are separate,
		 * the same number means a page here and a notification there.
		 */
		public static final int PAGE_DEEZ_ADD_TO_PLAYLIST							= 999;
	}


}
