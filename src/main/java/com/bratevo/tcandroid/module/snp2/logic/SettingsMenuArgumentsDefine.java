/*
 * Defines byte codes for the arguments of settings-menu messages, grouped by menu: service
 * accounts, audio, date and time, network, shared folders, library display, screen saver, video,
 * about and hide/show services. The class has no methods and no instance state. Every constant is
 * a static final byte with a compile-time constant initializer, so Java copies the value into each
 * class that reads it, and a changed value reaches those classes only after they are recompiled.
 * Constants prefixed SNP_REQ_ and SNP_RES_ form two parallel sets, and most SNP_RES_ groups repeat
 * the matching SNP_REQ_ values exactly.
 */
package com.bratevo.tcandroid.module.snp2.logic;

/**
 * Codes are plain bytes rather than an enum, so the compiler will accept a value from one group
 * where another group's value is expected. The same byte can mean different things in different
 * groups: 0x01 is Rhapsody among account-setup service types but Pandora among hide/show service
 * types.
 */
public class SettingsMenuArgumentsDefine {
	/**
	 * Account-setup service codes run from 0x00 to 0x03 with no gaps. The
	 * LOGIN_SUPPORT_MUSIC_SERVICE group further down repeats them value for value.
	 */
	public final static byte SNP_REQ_SETTINGS_MENU_SERVICE_ACCOUNT_SETUP_SERVICE_TYPE_PANDORA			= 0x00;
	public final static byte SNP_REQ_SETTINGS_MENU_SERVICE_ACCOUNT_SETUP_SERVICE_TYPE_RHAPSODY			= 0x01;
	public final static byte SNP_REQ_SETTINGS_MENU_SERVICE_ACCOUNT_SETUP_SERVICE_TYPE_SIRIUSXM			= 0x02;
	public final static byte SNP_REQ_SETTINGS_MENU_SERVICE_ACCOUNT_SETUP_SERVICE_TYPE_DEEZER			= 0x03;

	/**
	 * Eight contiguous action codes, 0x00 through 0x07. A new action has to take a byte outside
	 * this run to avoid reusing an existing code.
	 */
	public final static byte SNP_REQ_SETTINGS_MENU_SERVICE_ACCOUNT_SETUP_ACTION_TYPE_DONE_VALIDATION		= 0x00;
	public final static byte SNP_REQ_SETTINGS_MENU_SERVICE_ACCOUNT_SETUP_ACTION_TYPE_SIGN_OUT			= 0x01;
	public final static byte SNP_REQ_SETTINGS_MENU_SERVICE_ACCOUNT_SETUP_ACTION_TYPE_LISTENID			= 0x02;
	public final static byte SNP_REQ_SETTINGS_MENU_SERVICE_ACCOUNT_SETUP_ACTION_TYPE_ACCOUNT_ACTIVATION	= 0x03;
	public final static byte SNP_REQ_SETTINGS_MENU_SERVICE_ACCOUNT_SETUP_ACTION_TYPE_ACCOUNT_UPGRADE		= 0x04;
	public final static byte SNP_REQ_SETTINGS_MENU_SERVICE_ACCOUNT_SETUP_ACTION_TYPE_DELETE_ACCOUNT		= 0x05;
	public final static byte SNP_REQ_SETTINGS_MENU_SERVICE_ACCOUNT_SETUP_ACTION_TYPE_ACCOUNT_VALIDATION_CHECK	= 0x06;
	public final static byte SNP_REQ_SETTINGS_MENU_SERVICE_ACCOUNT_SETUP_ACTION_TYPE_DELETE_ACCOUNT_REMOVE_ACCOUNT_INFORMATION = 0x07;
	
	/**
	 * Four list codes, 0x00 to 0x03. The SNP_RES_ audio-setup list group uses the same values in
	 * the same order.
	 */
	public final static byte SNP_REQ_SETTINGS_MENU_AUDIO_SETUP_LIST_TYPE_STREAMING_OUT			= 0x00;
	public final static byte SNP_REQ_SETTINGS_MENU_AUDIO_SETUP_LIST_TYPE_AUDIO_FADE				= 0x01;
	public final static byte SNP_REQ_SETTINGS_MENU_AUDIO_SETUP_LIST_TYPE_HDMI_AUDIO_OUTPUT		= 0x02;
	public final static byte SNP_REQ_SETTINGS_MENU_AUDIO_SETUP_LIST_TYPE_SPDIF_OR_ANALOG_AUDIO_OUTPUT = 0x03;
	
	/**
	 * SPDIF_AUDIO_OUTPUT_ON shares 0x00 with OFF, and ANALOG_AUDIO_OUTPUT_ON shares 0x01 with ON.
	 * A single Java switch over these bytes therefore cannot hold separate case labels for both
	 * members of either pair, because duplicate case values do not compile.
	 */
	public final static byte SNP_REQ_SETTINGS_MENU_AUDIO_SETUP_ACTION_TYPE_SPDIF_AUDIO_OUTPUT_ON		= 0x00;
	public final static byte SNP_REQ_SETTINGS_MENU_AUDIO_SETUP_ACTION_TYPE_ANALOG_AUDIO_OUTPUT_ON		= 0x01;	
	public final static byte SNP_REQ_SETTINGS_MENU_AUDIO_SETUP_ACTION_TYPE_ON					= 0x01;
	public final static byte SNP_REQ_SETTINGS_MENU_AUDIO_SETUP_ACTION_TYPE_OFF					= 0x00;
	
	/**
	 * Two date-and-time list codes: 0x00 for the internet-determined entry and 0x01 for the manual
	 * entry.
	 */
	public final static byte SNP_REQ_SETTINGS_MENU_DATE_AND_TIME_LIST_TYPE_USE_INTERNET_TO_DETERMINE_DATE_AND_TIME	= 0x00;
	public final static byte SNP_REQ_SETTINGS_MENU_DATE_AND_TIME_LIST_TYPE_MANUALLY_SET_DATE_AND_TIME		= 0x01;

	/**
	 * Months are zero-based, so the code is the calendar month minus one. January is 0x00, March
	 * is 0x02 and December is 0x0B (11). Only the two ends of the range are named.
	 */
	public final static byte SNP_REQ_SETTINGS_MENU_DATE_AND_TIME_MONTH_TYPE_JANUARY				= 0x00;
	public final static byte SNP_REQ_SETTINGS_MENU_DATE_AND_TIME_MONTH_TYPE_DECEMBER			= 0x0B;

	/**
	 * Days are zero-based too, so the 1st is 0x00, the 15th is 0x0E (14) and the 31st is 0x1E
	 * (30).
	 */
	public final static byte SNP_REQ_SETTINGS_MENU_DATE_AND_TIME_DAY_TYPE_1ST				= 0x00;
	public final static byte SNP_REQ_SETTINGS_MENU_DATE_AND_TIME_DAY_TYPE_31ST				= 0x1E;
	
	/**
	 * Year is an offset from 2012: 2012 is 0x00 and 2100 is 0x58 (88), so 2025 is sent as 0x0D
	 * (13).
	 */
	public final static byte SNP_REQ_SETTINGS_MENU_DATE_AND_TIME_YEAR_TYPE_2012				= 0x00;
	public final static byte SNP_REQ_SETTINGS_MENU_DATE_AND_TIME_YEAR_TYPE_2100				= 0x58;
	
	/**
	 * Hours count from midnight on a 24-hour scale: 12 AM is 0x00, 3 PM is 0x0F (15) and 11 PM is
	 * 0x17 (23). The clock-format and AM/PM codes below are separate bytes.
	 */
	public final static byte SNP_REQ_SETTINGS_MENU_DATE_AND_TIME_HOUR_TYPE_12AM				= 0x00;
	public final static byte SNP_REQ_SETTINGS_MENU_DATE_AND_TIME_HOUR_TYPE_11PM				= 0x17;
	
	/**
	 * Minutes map directly to their decimal value, so 30 minutes is 0x1E. The named upper bound
	 * 0x3C is decimal 60.
	 */
	public final static byte SNP_REQ_SETTINGS_MENU_DATE_AND_TIME_MINUTES_TYPE_0				= 0x00;
	public final static byte SNP_REQ_SETTINGS_MENU_DATE_AND_TIME_MINUTES_TYPE_60				= 0x3C;

	/**
	 * Clock format uses 0x00 for 12-hour and 0x01 for 24-hour. The AM/PM pair that follows uses
	 * 0x00 for AM and 0x01 for PM.
	 */
	public final static byte SNP_REQ_SETTINGS_MENU_DATE_AND_TIME_CLOCK_FORMAT_TYPE_12HOUR			= 0x00;
	public final static byte SNP_REQ_SETTINGS_MENU_DATE_AND_TIME_CLOCK_FORMAT_TYPE_24HOUR			= 0x01;

	public final static byte SNP_REQ_SETTINGS_MENU_DATE_AND_TIME_AMPM_TYPE_AM					= 0x00;
	public final static byte SNP_REQ_SETTINGS_MENU_DATE_AND_TIME_AMPM_TYPE_PM					= 0x01;
	
	/**
	 * Like the other ON/OFF pairs in this class, OFF is 0x00 and ON is 0x01.
	 */
	public final static byte SNP_REQ_SETTINGS_MENU_DATE_AND_TIME_ACTION_TYPE_OFF					= 0x00;
	public final static byte SNP_REQ_SETTINGS_MENU_DATE_AND_TIME_ACTION_TYPE_ON					= 0x01;
	
	/**
	 * Three network list codes, 0x00 to 0x02, which the SNP_RES_ network list group repeats
	 * exactly.
	 */
	public final static byte SNP_REQ_SETTINGS_MENU_NETWORK_SETUP_AND_PROPERTIES_LIST_TYPE_SET_SNP2_TO_DHCP_DEFAULT		= 0x00;
	public final static byte SNP_REQ_SETTINGS_MENU_NETWORK_SETUP_AND_PROPERTIES_LIST_TYPE_SET_SNP2_TO_STATIC_IP			= 0x01;	
	public final static byte SNP_REQ_SETTINGS_MENU_NETWORK_SETUP_AND_PROPERTIES_LIST_TYPE_VIEW_NETWORK_INFORMATION		= 0x02;
	
	/**
	 * ON is declared before OFF here, but the values still follow the class-wide pattern of ON
	 * being 0x01 and OFF being 0x00.
	 */
	public final static byte SNP_REQ_SETTINGS_MENU_NETWORK_SETUP_AND_PROPERTIES_ACTION_TYPE_ON					= 0x01;
	public final static byte SNP_REQ_SETTINGS_MENU_NETWORK_SETUP_AND_PROPERTIES_ACTION_TYPE_OFF					= 0x00;
	
	/**
	 * Two list codes for the add-shared-folder menu: searched computers are 0x00 and searched
	 * folders are 0x01.
	 */
	public final static byte SNP_REQ_SETTINGS_MENU_ADD_SHARED_FOLDER_LIST_TYPE_SEARCHED_COMPUTER							= 0x00;
	public final static byte SNP_REQ_SETTINGS_MENU_ADD_SHARED_FOLDER_LIST_TYPE_SEARCHED_FOLDER								= 0x01;
	
	/**
	 * Request kinds for the add-shared-folder menu: SEARCHING is 0x00 and GETLIST is 0x01.
	 */
	public final static byte SNP_REQ_SETTINGS_MENU_ADD_SHARED_FOLDER_REQUEST_TYPE_SEARCHING									= 0x00;
	public final static byte SNP_REQ_SETTINGS_MENU_ADD_SHARED_FOLDER_REQUEST_TYPE_GETLIST									= 0x01;

	/**
	 * Item codes reuse the list codes for computer (0x00) and folder (0x01), then add 0x02 for
	 * manual entry of a folder location. The list group has no value 0x02.
	 */
	public final static byte SNP_REQ_SETTINGS_MENU_ADD_SHARED_FOLDER_ITEM_TYPE_SEARCHED_COMPUTER							= 0x00;
	public final static byte SNP_REQ_SETTINGS_MENU_ADD_SHARED_FOLDER_ITEM_TYPE_SEARCHED_FOLDER								= 0x01;
	public final static byte SNP_REQ_SETTINGS_MENU_ADD_SHARED_FOLDER_ITEM_TYPE_MANUALLY_ENTER_SHARED_FOLDER_LOCATION		= 0x02;
	
	/**
	 * Shared-folder-manager item codes: the add-drive entry is 0x00 and a listed folder is 0x01.
	 */
	public final static byte SNP_REQ_SETTINGS_MENU_SHARED_FOLDER_MANAGER_ITEM_TYPE_ADD_SHARED_DRIVE						= 0x00;
	public final static byte SNP_REQ_SETTINGS_MENU_SHARED_FOLDER_MANAGER_ITEM_TYPE_SHARED_FOLDER_ITEM						= 0x01;

	/**
	 * This group has only one action, delete, coded 0x00.
	 */
	public final static byte SNP_REQ_SETTINGS_MENU_SHARED_FOLDER_MANAGER_ACTION_TYPE_DELETE_THIS_FOLDER					= 0x00;

	/**
	 * Artist display choice takes 0x00 or 0x01. The compilation-sort pair below follows the same
	 * pattern, and both are repeated on the SNP_RES_ side.
	 */
	public final static byte SNP_REQ_SETTINGS_MENU_ARTIST_DISPLAY_TYPE_ALBUM_ARTIST				= 0x00;
	public final static byte SNP_REQ_SETTINGS_MENU_ARTIST_DISPLAY_TYPE_ARTIST					= 0x01;
	
	public final static byte SNP_REQ_SETTINGS_MENU_COMPILATION_SORT_TYPE_COMPILATION_ALBUMS_SORTED_BY_ALBUM_ARTIST				= 0x00;
	public final static byte SNP_REQ_SETTINGS_MENU_COMPILATION_SORT_TYPE_COMPILATION_ALBUMS_SORTED_LIKE_ITUNES					= 0x01;
	
	/**
	 * Two screen-saver list codes: the time entry is 0x00 and the cycling entry is 0x01.
	 */
	public final static byte SNP_REQ_SETTINGS_MENU_SCREEN_SAVER_LIST_TYPE_TIME					= 0x00;
	public final static byte SNP_REQ_SETTINGS_MENU_SCREEN_SAVER_LIST_TYPE_CYCLING				= 0x01;

	/**
	 * Cycle codes are positions in a list, not seconds. THIRTY_SECONDS is 0x02, not 30, and
	 * ONE_MINUTE is 0x03.
	 */
	public final static byte SNP_REQ_SETTINGS_MENU_SCREEN_SAVER_CYCLE_TYPE_SEVEN_SECONDS		= 0x00;
	public final static byte SNP_REQ_SETTINGS_MENU_SCREEN_SAVER_CYCLE_TYPE_FIFTEEN_SECONDS		= 0x01;
	public final static byte SNP_REQ_SETTINGS_MENU_SCREEN_SAVER_CYCLE_TYPE_THIRTY_SECONDS		= 0x02;
	public final static byte SNP_REQ_SETTINGS_MENU_SCREEN_SAVER_CYCLE_TYPE_ONE_MINUTE			= 0x03;
	
	/**
	 * Time codes are also positions rather than minutes: NEVER is 0x00, FIVE_MINUTES is 0x03 and
	 * TWENTY_MINUTES is 0x05.
	 */
	public final static byte SNP_REQ_SETTINGS_MENU_SCREEN_SAVER_TIME_TYPE_NEVER				= 0x00;
	public final static byte SNP_REQ_SETTINGS_MENU_SCREEN_SAVER_TIME_TYPE_ONE_MINUTE			= 0x01;
	public final static byte SNP_REQ_SETTINGS_MENU_SCREEN_SAVER_TIME_TYPE_TWO_MINUTES			= 0x02;
	public final static byte SNP_REQ_SETTINGS_MENU_SCREEN_SAVER_TIME_TYPE_FIVE_MINUTES			= 0x03;
	public final static byte SNP_REQ_SETTINGS_MENU_SCREEN_SAVER_TIME_TYPE_TEN_MINUTES			= 0x04;
	public final static byte SNP_REQ_SETTINGS_MENU_SCREEN_SAVER_TIME_TYPE_TWENTY_MINUTES		= 0x05;
	
	/**
	 * Video setup has a single list code, 0x00.
	 */
	public final static byte SNP_REQ_SETTINGS_MENU_VIDEO_SETUP_LIST_TYPE_SET_VIDEO_OUTPUT_RESOLUTION			= 0x00;
	/**
	 * Action codes put AUTO_DETECT at 0x00 and three fixed output modes at 0x01 to 0x03.
	 * AUTO_DETECT shares 0x00 with the list code above, but the two belong to different groups.
	 */
	public final static byte SNP_REQ_SETTINGS_MENU_VIDEO_SETUP_ACTION_TYPE_AUTO_DETECT							= 0x00;
	public final static byte SNP_REQ_SETTINGS_MENU_VIDEO_SETUP_ACTION_TYPE_720P_60HZ							= 0x01;
	public final static byte SNP_REQ_SETTINGS_MENU_VIDEO_SETUP_ACTION_TYPE_720P_50HZ							= 0x02;
	public final static byte SNP_REQ_SETTINGS_MENU_VIDEO_SETUP_ACTION_TYPE_480P_60HZ							= 0x03;
	
	/**
	 * Two about-menu list codes: version information is 0x00 and the firmware check is 0x01.
	 */
	public final static byte SNP_REQ_SETTINGS_MENU_ABOUT_SNP2_LIST_TYPE_SNP2_VERSION_INFORMATION				= 0x00;
	public final static byte SNP_REQ_SETTINGS_MENU_ABOUT_SNP2_LIST_TYPE_CHECK_FOR_FIRMWARE_UPDATE				= 0x01;
	
	/**
	 * A boolean carried as a byte: FALSE is 0x00 and TRUE is 0x01.
	 */
	public final static byte SNP_REQ_SETTINGS_MENU_HIDE_SHOW_SERVICE_CHECK_TYPE_FALSE							= 0x00;
	public final static byte SNP_REQ_SETTINGS_MENU_HIDE_SHOW_SERVICE_CHECK_TYPE_TRUE							= 0x01;
	
	/**
	 * Same four values as the account-setup service types, with Pandora 0x00 through Deezer 0x03.
	 */
	public final static byte SNP_REQ_SETTINGS_MENU_LOGIN_SUPPORT_MUSIC_SERVICE_TYPE_PANDORA					= 0x00;
	public final static byte SNP_REQ_SETTINGS_MENU_LOGIN_SUPPORT_MUSIC_SERVICE_TYPE_RHAPSODY					= 0x01;
	public final static byte SNP_REQ_SETTINGS_MENU_LOGIN_SUPPORT_MUSIC_SERVICE_TYPE_SIRIUSXM					= 0x02;
	public final static byte SNP_REQ_SETTINGS_MENU_LOGIN_SUPPORT_MUSIC_SERVICE_TYPE_DEEZER					= 0x03;
	
	/**
	 * Eight hide/show codes, 0x00 to 0x07. Favorites takes 0x00, so service numbers differ from
	 * the account-setup group: Pandora is 0x01 here but 0x00 there, and SiriusXM is 0x05 here but
	 * 0x02 there. Translating between the two groups needs an explicit mapping.
	 */
	public final static byte SNP_REQ_SETTINGS_MENU_HIDE_SHOW_SERVICE_TYPE_FAVORITES				= 0x00;
	public final static byte SNP_REQ_SETTINGS_MENU_HIDE_SHOW_SERVICE_TYPE_PANDORA				= 0x01;
	public final static byte SNP_REQ_SETTINGS_MENU_HIDE_SHOW_SERVICE_TYPE_RHAPSODY				= 0x02;
	public final static byte SNP_REQ_SETTINGS_MENU_HIDE_SHOW_SERVICE_TYPE_MYMUSIC				= 0x03;
	public final static byte SNP_REQ_SETTINGS_MENU_HIDE_SHOW_SERVICE_TYPE_VTUNER				= 0x04;
	public final static byte SNP_REQ_SETTINGS_MENU_HIDE_SHOW_SERVICE_TYPE_SIRIUSXM				= 0x05;
	public final static byte SNP_REQ_SETTINGS_MENU_HIDE_SHOW_SERVICE_TYPE_WINDOWS_MEDIA			= 0x06;
	public final static byte SNP_REQ_SETTINGS_MENU_HIDE_SHOW_SERVICE_TYPE_DEEZER				= 0x07;
	
	/**
	 * DHCP use as a byte: NO is 0x00 and YES is 0x01. The DHCP status pair below uses the same two
	 * values for OFF and ON.
	 */
	public final static byte SNP_RES_SETTINGS_MENU_NETWORK_SETUP_AND_PROPERTIES_USE_DHCP_TYPE_NO				= 0x00;
	public final static byte SNP_RES_SETTINGS_MENU_NETWORK_SETUP_AND_PROPERTIES_USE_DHCP_TYPE_YES				= 0x01;
	
	
	/**
	 * These values are identical to the SNP_REQ_ network list codes.
	 */
	public final static byte SNP_RES_SETTINGS_MENU_NETWORK_SETUP_AND_PROPERTIES_LIST_TYPE_SET_SNP2_TO_DHCP_DEFAULT		= 0x00;
	public final static byte SNP_RES_SETTINGS_MENU_NETWORK_SETUP_AND_PROPERTIES_LIST_TYPE_SET_SNP2_TO_STATIC_IP			= 0x01;	
	public final static byte SNP_RES_SETTINGS_MENU_NETWORK_SETUP_AND_PROPERTIES_LIST_TYPE_VIEW_NETWORK_INFORMATION		= 0x02;
	
	public final static byte SNP_RES_SETTINGS_MENU_NETWORK_SETUP_AND_PROPERTIES_DHCP_STATUS_TYPE_ON					= 0x01;
	public final static byte SNP_RES_SETTINGS_MENU_NETWORK_SETUP_AND_PROPERTIES_DHCP_STATUS_TYPE_OFF					= 0x00;
	
	/**
	 * Audio list codes identical to the SNP_REQ_ audio list group, 0x00 to 0x03.
	 */
	public final static byte SNP_RES_SETTINGS_MENU_AUDIO_SETUP_LIST_TYPE_STREAMING_OUT			= 0x00;
	public final static byte SNP_RES_SETTINGS_MENU_AUDIO_SETUP_LIST_TYPE_AUDIO_FADE				= 0x01;
	public final static byte SNP_RES_SETTINGS_MENU_AUDIO_SETUP_LIST_TYPE_HDMI_AUDIO_OUTPUT		= 0x02;
	public final static byte SNP_RES_SETTINGS_MENU_AUDIO_SETUP_LIST_TYPE_SPDIF_OR_ANALOG_AUDIO_OUTPUT = 0x03;
	
	/**
	 * The same value overlap as in the request audio actions: SPDIF_AUDIO_OUTPUT_ON equals OFF,
	 * and ANALOG_AUDIO_OUTPUT_ON equals ON.
	 */
	public final static byte SNP_RES_SETTINGS_MENU_AUDIO_SETUP_ACTION_TYPE_SPDIF_AUDIO_OUTPUT_ON		= 0x00;
	public final static byte SNP_RES_SETTINGS_MENU_AUDIO_SETUP_ACTION_TYPE_ANALOG_AUDIO_OUTPUT_ON		= 0x01;	
	public final static byte SNP_RES_SETTINGS_MENU_AUDIO_SETUP_ACTION_TYPE_ON					= 0x01;
	public final static byte SNP_RES_SETTINGS_MENU_AUDIO_SETUP_ACTION_TYPE_OFF					= 0x00;
	
	/**
	 * An enable flag that exists only among SNP_RES_ constants: ENABLE is 0x01 and DISABLE is
	 * 0x00.
	 */
	public final static byte SNP_RES_SETTINGS_MENU_AUDIO_SETUP_ENABLE_TYPE_ENABLE				= 0x01;
	public final static byte SNP_RES_SETTINGS_MENU_AUDIO_SETUP_ENABLE_TYPE_DISABLE				= 0x00;
	
	
	/**
	 * The SNP_RES_ date-and-time groups from here on use the same values as their SNP_REQ_
	 * counterparts.
	 */
	public final static byte SNP_RES_SETTINGS_MENU_DATE_AND_TIME_LIST_TYPE_USE_INTERNET_TO_DETERMINE_DATE_AND_TIME	= 0x00;
	public final static byte SNP_RES_SETTINGS_MENU_DATE_AND_TIME_LIST_TYPE_MANUALLY_SET_DATE_AND_TIME		= 0x01;

	/**
	 * Zero-based month, as on the request side: June is 0x05.
	 */
	public final static byte SNP_RES_SETTINGS_MENU_DATE_AND_TIME_MONTH_TYPE_JANUARY				= 0x00;
	public final static byte SNP_RES_SETTINGS_MENU_DATE_AND_TIME_MONTH_TYPE_DECEMBER			= 0x0B;

	/**
	 * Zero-based day, as on the request side: the 10th is 0x09.
	 */
	public final static byte SNP_RES_SETTINGS_MENU_DATE_AND_TIME_DAY_TYPE_1ST				= 0x00;
	public final static byte SNP_RES_SETTINGS_MENU_DATE_AND_TIME_DAY_TYPE_31ST				= 0x1E;
	
	/**
	 * Same year offset from 2012 as the request year pair, so 2030 is 0x12 (18). Offsets up to
	 * 0x7F fit a Java byte, which reaches 2139.
	 */
	public final static byte SNP_RES_SETTINGS_MENU_DATE_AND_TIME_YEAR_TYPE_2012				= 0x00;
	public final static byte SNP_RES_SETTINGS_MENU_DATE_AND_TIME_YEAR_TYPE_2100				= 0x58;
	
	/**
	 * 24-hour count from midnight, as on the request side: 6 AM is 0x06 and 6 PM is 0x12.
	 */
	public final static byte SNP_RES_SETTINGS_MENU_DATE_AND_TIME_HOUR_TYPE_12AM				= 0x00;
	public final static byte SNP_RES_SETTINGS_MENU_DATE_AND_TIME_HOUR_TYPE_11PM				= 0x17;
	
	/**
	 * Minute values map directly, with bounds 0x00 and 0x3C.
	 */
	public final static byte SNP_RES_SETTINGS_MENU_DATE_AND_TIME_MINUTES_TYPE_0				= 0x00;
	public final static byte SNP_RES_SETTINGS_MENU_DATE_AND_TIME_MINUTES_TYPE_60				= 0x3C;

	public final static byte SNP_RES_SETTINGS_MENU_DATE_AND_TIME_CLOCK_FORMAT_TYPE_12HOUR			= 0x00;
	public final static byte SNP_RES_SETTINGS_MENU_DATE_AND_TIME_CLOCK_FORMAT_TYPE_24HOUR			= 0x01;

	public final static byte SNP_RES_SETTINGS_MENU_DATE_AND_TIME_AMPM_TYPE_AM					= 0x00;
	public final static byte SNP_RES_SETTINGS_MENU_DATE_AND_TIME_AMPM_TYPE_PM					= 0x01;
	
	public final static byte SNP_RES_SETTINGS_MENU_DATE_AND_TIME_ACTION_TYPE_OFF					= 0x00;
	public final static byte SNP_RES_SETTINGS_MENU_DATE_AND_TIME_ACTION_TYPE_ON					= 0x01;
	
	/**
	 * This response group carries only the two list codes. The manual-entry item value 0x02 has no
	 * counterpart here.
	 */
	public final static byte SNP_RES_SETTINGS_MENU_ADD_SHARED_FOLDER_LIST_TYPE_SEARCHED_COMPUTER							= 0x00;
	public final static byte SNP_RES_SETTINGS_MENU_ADD_SHARED_FOLDER_LIST_TYPE_SEARCHED_FOLDER								= 0x01;

	/**
	 * Artist display and compilation sort take the same 0x00/0x01 values as on the request side.
	 */
	public final static byte SNP_RES_SETTINGS_MENU_ARTIST_DISPLAY_TYPE_ALBUM_ARTIST				= 0x00;
	public final static byte SNP_RES_SETTINGS_MENU_ARTIST_DISPLAY_TYPE_ARTIST					= 0x01;
	
	public final static byte SNP_RES_SETTINGS_MENU_COMPILATION_SORT_TYPE_COMPILATION_ALBUMS_SORTED_BY_ALBUM_ARTIST				= 0x00;
	public final static byte SNP_RES_SETTINGS_MENU_COMPILATION_SORT_TYPE_COMPILATION_ALBUMS_SORTED_LIKE_ITUNES					= 0x01;
	
	/**
	 * The response screen-saver list, cycle and time groups repeat the request values one for one.
	 */
	public final static byte SNP_RES_SETTINGS_MENU_SCREEN_SAVER_LIST_TYPE_TIME					= 0x00;
	public final static byte SNP_RES_SETTINGS_MENU_SCREEN_SAVER_LIST_TYPE_CYCLING				= 0x01;

	public final static byte SNP_RES_SETTINGS_MENU_SCREEN_SAVER_CYCLE_TYPE_SEVEN_SECONDS		= 0x00;
	public final static byte SNP_RES_SETTINGS_MENU_SCREEN_SAVER_CYCLE_TYPE_FIFTEEN_SECONDS		= 0x01;
	public final static byte SNP_RES_SETTINGS_MENU_SCREEN_SAVER_CYCLE_TYPE_THIRTY_SECONDS		= 0x02;
	public final static byte SNP_RES_SETTINGS_MENU_SCREEN_SAVER_CYCLE_TYPE_ONE_MINUTE			= 0x03;
	
	/**
	 * As on the request side, these are list positions: TEN_MINUTES is 0x04, not 10.
	 */
	public final static byte SNP_RES_SETTINGS_MENU_SCREEN_SAVER_TIME_TYPE_NEVER				= 0x00;
	public final static byte SNP_RES_SETTINGS_MENU_SCREEN_SAVER_TIME_TYPE_ONE_MINUTE			= 0x01;
	public final static byte SNP_RES_SETTINGS_MENU_SCREEN_SAVER_TIME_TYPE_TWO_MINUTES			= 0x02;
	public final static byte SNP_RES_SETTINGS_MENU_SCREEN_SAVER_TIME_TYPE_FIVE_MINUTES			= 0x03;
	public final static byte SNP_RES_SETTINGS_MENU_SCREEN_SAVER_TIME_TYPE_TEN_MINUTES			= 0x04;
	public final static byte SNP_RES_SETTINGS_MENU_SCREEN_SAVER_TIME_TYPE_TWENTY_MINUTES		= 0x05;
	
	/**
	 * The video list code and the four resolution action codes match the request group exactly.
	 */
	public final static byte SNP_RES_SETTINGS_MENU_VIDEO_SETUP_LIST_TYPE_SET_VIDEO_OUTPUT_RESOLUTION			= 0x00;
	public final static byte SNP_RES_SETTINGS_MENU_VIDEO_SETUP_ACTION_TYPE_AUTO_DETECT							= 0x00;
	public final static byte SNP_RES_SETTINGS_MENU_VIDEO_SETUP_ACTION_TYPE_720P_60HZ							= 0x01;
	public final static byte SNP_RES_SETTINGS_MENU_VIDEO_SETUP_ACTION_TYPE_720P_50HZ							= 0x02;
	public final static byte SNP_RES_SETTINGS_MENU_VIDEO_SETUP_ACTION_TYPE_480P_60HZ							= 0x03;
	
	
	/**
	 * Three library-manager list codes, 0x00 to 0x02, with no SNP_REQ_ counterpart in this class.
	 */
	public final static byte SNP_RES_SETTINGS_MENU_MYMUSIC_MANAGER_LIST_TYPE_AUTOMATIC_SCAN_SCHEDULE			= 0x00;
	public final static byte SNP_RES_SETTINGS_MENU_MYMUSIC_MANAGER_LIST_TYPE_ARTIST_DISPLAY						= 0x01;	
	public final static byte SNP_RES_SETTINGS_MENU_MYMUSIC_MANAGER_LIST_TYPE_COMPILATION_SORT					= 0x02;	
	
	/**
	 * Values match the SNP_REQ_ account-setup service types, Pandora 0x00 through Deezer 0x03.
	 */
	public final static byte SNP_RES_SETTINGS_MENU_ACCOUNT_SETUP_SERVICE_TYPE_PANDORA					= 0x00;
	public final static byte SNP_RES_SETTINGS_MENU_ACCOUNT_SETUP_SERVICE_TYPE_RHAPSODY					= 0x01;
	public final static byte SNP_RES_SETTINGS_MENU_ACCOUNT_SETUP_SERVICE_TYPE_SIRIUSXM					= 0x02;
	public final static byte SNP_RES_SETTINGS_MENU_ACCOUNT_SETUP_SERVICE_TYPE_DEEZER					= 0x03;
	
	/**
	 * About-menu list codes identical to the request side.
	 */
	public final static byte SNP_RES_SETTINGS_MENU_ABOUT_SNP2_LIST_TYPE_SNP2_VERSION_INFORMATION				= 0x00;
	public final static byte SNP_RES_SETTINGS_MENU_ABOUT_SNP2_LIST_TYPE_CHECK_FOR_FIRMWARE_UPDATE				= 0x01;
	/**
	 * A second boolean-as-byte pair in the about group: FALSE is 0x00 and TRUE is 0x01.
	 */
	public final static byte SNP_RES_SETTINGS_MENU_ABOUT_SNP2_TOTAL_CONTROL_SYSTEM_USE_TYPE_FALSE				= 0x00;
	public final static byte SNP_RES_SETTINGS_MENU_ABOUT_SNP2_TOTAL_CONTROL_SYSTEM_USE_TYPE_TRUE				= 0x01;

	/**
	 * Same values as the request hide/show check pair, FALSE 0x00 and TRUE 0x01.
	 */
	public final static byte SNP_RES_SETTINGS_MENU_HIDE_SHOW_SERIVE_CHECK_TYPE_FALSE							= 0x00;
	public final static byte SNP_RES_SETTINGS_MENU_HIDE_SHOW_SERIVE_CHECK_TYPE_TRUE							= 0x01;

	/**
	 * Hide/show service codes identical to the request group, with Favorites at 0x00 shifting each
	 * service up by one relative to the account-setup numbering.
	 */
	public final static byte SNP_RES_SETTINGS_MENU_HIDE_SHOW_SERVICE_TYPE_FAVORITES				= 0x00;
	public final static byte SNP_RES_SETTINGS_MENU_HIDE_SHOW_SERVICE_TYPE_PANDORA				= 0x01;
	public final static byte SNP_RES_SETTINGS_MENU_HIDE_SHOW_SERVICE_TYPE_RHAPSODY				= 0x02;
	public final static byte SNP_RES_SETTINGS_MENU_HIDE_SHOW_SERVICE_TYPE_MYMUSIC				= 0x03;
	public final static byte SNP_RES_SETTINGS_MENU_HIDE_SHOW_SERVICE_TYPE_VTUNER				= 0x04;
	public final static byte SNP_RES_SETTINGS_MENU_HIDE_SHOW_SERVICE_TYPE_SIRIUSXM				= 0x05;
	public final static byte SNP_RES_SETTINGS_MENU_HIDE_SHOW_SERVICE_TYPE_WINDOWS_MEDIA			= 0x06;
	public final static byte SNP_RES_SETTINGS_MENU_HIDE_SHOW_SERVICE_TYPE_DEEZER				= 0x07;


}
