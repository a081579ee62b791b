/*
 * Defines the fixed codes of a two-byte command set as public static final constants, with no
 * methods and no instance state, so nothing here depends on call order. Each byte[] holds a group
 * byte followed by an index byte within that group. Request groups have a low nibble of 0, 1 or 2.
 * Response groups have a low nibble of 9 and pair with a request group by high nibble: for example
 * 0x30 requests go with 0x39 responses, and 0x01 requests go with 0x09 responses. Notifications
 * use group 0xF0 and the two return codes use group 0x00, while the single byte and int constants
 * carry service type tags and field widths.
 */
package com.bratevo.tcandroid.module.snp2.logic;

/**
 * Every byte[] field here has exactly two elements, and no two fields hold the same pair, so a
 * received pair matches at most one field. Match a pair with Arrays.equals or by comparing both
 * elements, because == on arrays compares references. The final modifier fixes only the reference,
 * not the contents, and every reader shares the same array instance.
 */
public class CommandDefine {
	/**
	 * Group 0x01 holds six requests with indices 0x01 through 0x06 in declaration order. Its
	 * response group is 0x09, even though this request group does not end in 0.
	 */
	public static final byte[] SNP_REQ_MUSIC_MENU_ITEM_LIST       = {0x01, 0x01};
	public static final byte[] SNP_REQ_MUSIC_MENU_LOGIN_CONFIRM   = {0x01, 0x02};
	public static final byte[] SNP_REQ_MUSIC_MENU_PANDORA_ACTIVATION_CODE = { 0x01, 0x03 };
	public static final byte[] SNP_REQ_MUSIC_MENU_PANDORA_VALIDATION_BY_DEVICEID = { 0x01, 0x04 };
	public static final byte[] SNP_REQ_MUSIC_MENU_STATE = { 0x01, 0x05 };
	public static final byte[] SNP_REQ_MUSIC_MENU_FRONT_LED_BRIGHT = { 0x01, 0x06 };
	
	/**
	 * Indices restart at 0x01 in every group, so the index byte alone never identifies a command.
	 * Index 0x01 occurs in this group, in 0x01 and in every other group, and only the first byte
	 * tells them apart.
	 */
	public static final byte[] SNP_RES_MUSIC_MENU_ITEM_LIST       = {0x09, 0x01};
	public static final byte[] SNP_RES_MUSIC_MENU_PANDORA_ACTIVATION_CODE = { 0x09, 0x02 };
	
	/**
	 * Group 0x10 has three requests, 0x01 to 0x03. The space before each semicolon on these lines
	 * has no effect on the values.
	 */
	public static final byte[] SNP_REQ_COMMON_NETWORK_INFO        = {0x10, 0x01} ;
	public static final byte[] SNP_REQ_COMMON_VERSION_INFO        = {0x10, 0x02} ;
	public static final byte[] SNP_REQ_COMMON_STATE               = {0x10, 0x03} ;
	/**
	 * Group 0x19 holds the responses for group 0x10. Its two indices carry the same name suffixes
	 * as request indices 0x01 and 0x02 of that group, but this alignment does not hold for every
	 * pair of groups in the class.
	 */
	public static final byte[] SNP_RES_COMMON_NETWORK_INFO        = {0x19, 0x01} ;
	public static final byte[] SNP_RES_COMMON_VERSION_INFO        = {0x19, 0x02} ;
	
	/**
	 * Groups 0x11 and 0x12 each define a single code at index 0x01. They differ only in the first
	 * byte, so a check that looks at the first byte alone is enough to separate them.
	 */
	public static final byte[] SNP_REQ_1WAY_REMOTE_EVENT          = {0x11, 0x01};
	public static final byte[] SNP_REQ_1WAY_TOUCH_EVENT           = {0x12, 0x01};
	
	/**
	 * Group 0x20 holds four requests. Like every request group except 0x11 and 0x12, it has
	 * exactly one constant whose name ends in STATE; here it is index 0x04.
	 */
	public static final byte[] SNP_REQ_MUSIC_SERVICE_NOW_PLAYING_TRACK_INFO = {0x20, 0x01};
	public static final byte[] SNP_REQ_MUSIC_SERVICE_NOW_PLAYING_TIME_INFO = {0x20, 0x02};
	public static final byte[] SNP_REQ_MUSIC_SERVICE_NOW_PLAYING_STATUS_INFO = {0x20, 0x03};
	public static final byte[] SNP_REQ_MUSIC_SERVICE_STATE = {0x20, 0x04};
	
	/**
	 * Response indices 0x01 to 0x03 in group 0x29 carry the same name suffixes as request indices
	 * 0x01 to 0x03 of group 0x20, and as notification indices 0x01 to 0x03 of group 0xF0.
	 */
	public static final byte[] SNP_RES_MUSIC_SERVICE_NOW_PLAYING_TRACK_INFO = {0x29, 0x01};
	public static final byte[] SNP_RES_MUSIC_SERVICE_NOW_PLAYING_TIME_INFO = {0x29, 0x02};
	public static final byte[] SNP_RES_MUSIC_SERVICE_NOW_PLAYING_STATUS_INFO = {0x29, 0x03};
	
	/** Notification */
	public static final byte[] SNP_NOTI_MUSIC_SERVICE_NOW_PLAYING_TRACK_INFO = { (byte)0xf0, 0x01 };
	/**
	 * Java bytes are signed and range from -128 to 127, so the int literal 0xf0 (240) needs the
	 * (byte) cast and is stored as -16. A received byte holding 0xF0 compared directly to the
	 * literal 0xf0 yields false, because the byte widens to the int -16. Compare it against this
	 * array element, or mask it with 0xFF first.
	 */
	public static final byte[] SNP_NOTI_MUSIC_SERVICE_NOW_PLAYING_TIME_INFO = { (byte)0xf0, 0x02 };
	public static final byte[] SNP_NOTI_MUSIC_SERVICE_NOW_PLAYING_STATUS_INFO = { (byte)0xf0, 0x03 };
	/**
	 * Index 0x04 in the notification group has no entry at the same index in group 0x29, which
	 * stops at 0x03.
	 */
	public static final byte[] SNP_NOTI_MUSIC_SERVICE_NOW_PLAYING_ERROR_INFO = { (byte)0xf0, 0x04 };
	
	/** Music Service */
	public static final byte SNP_COMMAND_MUSIC_SERVICE_TYPE_NONE                    = (byte)0x00;
	/**
	 * These tags are plain bytes, not arrays, so == compares their values directly. Together with
	 * the zero-valued NONE tag they run without gaps from 0x00 to 0x07. All of them are below
	 * 0x80, so the (byte) casts leave the values unchanged.
	 */
	public static final byte SNP_COMMAND_MUSIC_SERVICE_TYPE_MYMUSIC                 = (byte)0x01;
	public static final byte SNP_COMMAND_MUSIC_SERVICE_TYPE_PANDORA                 = (byte)0x02;
	public static final byte SNP_COMMAND_MUSIC_SERVICE_TYPE_RHAPSODY                = (byte)0x03;
	public static final byte SNP_COMMAND_MUSIC_SERVICE_TYPE_SIRIUSXM                = (byte)0x04;
	public static final byte SNP_COMMAND_MUSIC_SERVICE_TYPE_VTUNER                  = (byte)0x05;
	public static final byte SNP_COMMAND_MUSIC_SERVICE_TYPE_WINDOWS_MEDIA           = (byte)0x06;
	public static final byte SNP_COMMAND_MUSIC_SERVICE_TYPE_DEEZER                  = (byte)0x07;
	
	/** Byte Length */
	public static final int SNP_COMMAND_BYTE_LENGTH_NONE                        = 0x00;
	/**
	 * These widths are ints rather than bytes, so they can serve directly as array lengths or
	 * offsets without widening. The set is 0, 1, 2, 3, 4 and 8, with no constant for 5, 6 or 7.
	 */
	public static final int SNP_COMMAND_BYTE_LENGTH_ONE                         = 0x01;
	public static final int SNP_COMMAND_BYTE_LENGTH_TWO                         = 0x02;
	public static final int SNP_COMMAND_BYTE_LENGTH_THREE                       = 0x03;
	public static final int SNP_COMMAND_BYTE_LENGTH_FOUR                        = 0x04;
	/**
	 * At 8 this is the largest width defined here. It is twice FOUR and does not continue the run
	 * of single steps above it.
	 */
	public static final int SNP_COMMAND_BYTE_LENGTH_EIGHT                       = 0x08;
	
	
	//pandora
	public static final byte[] SNP_REQ_PANDORA_NOW_PLAYING_SET_CONTROL   = {0x30, 0x01};
	/**
	 * Group 0x30 runs without gaps from index 0x01 to 0x0C, twelve requests in all, with no (byte)
	 * casts because 0x30 is below 0x80.
	 */
	public static final byte[] SNP_REQ_PANDORA_NOW_PLAYING_THUMBS         = {0x30, 0x02};
	public static final byte[] SNP_REQ_PANDORA_NOW_PLAYING_OPTIONS        = {0x30, 0x03};
	public static final byte[] SNP_REQ_PANDORA_LAST_PLAYING               = {0x30, 0x04};
	public static final byte[] SNP_REQ_PANDORA_STATION_LIST               = {0x30, 0x05};
	public static final byte[] SNP_REQ_PANDORA_STATION_SELECT             = {0x30, 0x06};
	public static final byte[] SNP_REQ_PANDORA_STATION_HOLD               = {0x30, 0x07};
	public static final byte[] SNP_REQ_PANDORA_CREATE_NEW_STATION_LIST    = {0x30, 0x08};
	public static final byte[] SNP_REQ_PANDORA_DELETE_STATION             = {0x30, 0x09};
	public static final byte[] SNP_REQ_PANDORA_CREATE_NEW_STATION_LIST_ITEM_SELECT = {0x30, 0x0A};
	public static final byte[] SNP_REQ_PANDORA_FLING_FROM_MYMUSIC         = {0x30, 0x0B};
	/**
	 * STATE sits at the last index of this group. In groups 0x01, 0x40, 0x60, 0x80 and 0xA0, other
	 * indices follow the STATE entry, so a STATE code is not always the highest index in its
	 * group.
	 */
	public static final byte[] SNP_REQ_PANDORA_STATE         = {0x30, 0x0C};
	
	/**
	 * Group 0x39 has eight responses, 0x01 to 0x08. Its indices do not follow the request indices
	 * of group 0x30: for example, request index 0x0B and response index 0x08 carry the same name
	 * suffix.
	 */
	public static final byte[] SNP_RES_PANDORA_WHY_IS_THIS_TRACK_PLAYING  = {0x39, 0x01};
	public static final byte[] SNP_RES_PANDORA_STATION_INFO               = {0x39, 0x02};
	public static final byte[] SNP_RES_PANDORA_STATION_LIST               = {0x39, 0x03};
	public static final byte[] SNP_RES_PANDORA_NOW_PLAYING_TRACK_INFO     = {0x39, 0x04};
	public static final byte[] SNP_RES_PANDORA_CREATE_NEW_NORMAL_STATION_INFO = {0x39, 0x05};
	public static final byte[] SNP_RES_PANDORA_CREATE_NEW_GENRE_STATION_INFO  = {0x39, 0x06};
	public static final byte[] SNP_RES_PANDORA_CREATE_NEW_STATION_LIST     = {0x39, 0x07};
	public static final byte[] SNP_RES_PANDORA_FLING_FROM_MYMUSIC         = {0x39, 0x08};
	
	
	
	//my music
	public static final byte[] SNP_REQ_MYMUSIC_NOW_PLAYING_SET_CONTROL    = {0x40, 0x01};
	/**
	 * Group 0x40 runs from 0x01 to 0x0E. The lowercase hex digits from 0x0a on are the same values
	 * uppercase would give.
	 */
	public static final byte[] SNP_REQ_MYMUSIC_NOW_PLAYING_ADDFAVORITES   = {0x40, 0x02};
	public static final byte[] SNP_REQ_MYMUSIC_NOW_PLAYING_OPTIONS        = {0x40, 0x03};
	public static final byte[] SNP_REQ_MYMUSIC_LAST_PLAYING               = {0x40, 0x04};
	public static final byte[] SNP_REQ_MYMUSIC_LIST                       = {0x40, 0x05};
	public static final byte[] SNP_REQ_MYMUSIC_SEARCH_LIST                = {0x40, 0x06};
	public static final byte[] SNP_REQ_MYMUSIC_ALBUMART_IMAGE             = {0x40, 0x07};
	public static final byte[] SNP_REQ_MYMUSIC_PLAYTO                     = {0x40, 0x08};
	public static final byte[] SNP_REQ_MYMUSIC_ADD_PLAYLIST               = {0x40, 0x09};
	public static final byte[] SNP_REQ_MYMUSIC_EDIT_PLAYLIST              = {0x40, 0x0a};
	public static final byte[] SNP_REQ_MYMUSIC_REORDER_PLAYLIST           = {0x40, 0x0b};
	public static final byte[] SNP_REQ_MYMUSIC_ADDFAVORITES               = {0x40, 0x0c};
	public static final byte[] SNP_REQ_MYMUSIC_STATE               = {0x40, 0x0d};
	/**
	 * The name ending in 2 is a separate code at 0x0E. It is not a variant sharing index 0x0A, so
	 * each of the two codes must be matched on its own.
	 */
	public static final byte[] SNP_REQ_MYMUSIC_EDIT_PLAYLIST2              = {0x40, 0x0e};
	
	
	/**
	 * In group 0x49, the response for favorites sits at index 0x01. The requests with ADDFAVORITES
	 * in their names use indices 0x02 and 0x0C in group 0x40, so request and response indices
	 * cannot be mapped onto each other by value.
	 */
	public static final byte[] SNP_RES_MYMUSIC_ADDFAVORITES               = {0x49, 0x01};
	public static final byte[] SNP_RES_MYMUSIC_ARTIST_LIST                = {0x49, 0x02};
	public static final byte[] SNP_RES_MYMUSIC_ALBUMS_LIST                = {0x49, 0x03};
	public static final byte[] SNP_RES_MYMUSIC_TRACKS_LIST                = {0x49, 0x04};
	public static final byte[] SNP_RES_MYMUSIC_GENRES_LIST                = {0x49, 0x05};
	public static final byte[] SNP_RES_MYMUSIC_COMPOSERS_LIST             = {0x49, 0x06};
	public static final byte[] SNP_RES_MYMUSIC_PLAYLIST_LIST              = {0x49, 0x07};
	public static final byte[] SNP_RES_MYMUSIC_ALBUMART_IMAGE             = {0x49, 0x08};
	public static final byte[] SNP_RES_MYMUSIC_NOW_PLAYING_TRACK_INFO     = {0x49, 0x09};
	public static final byte[] SNP_RES_MYMUSIC_PLAYLISTNAME     = {0x49, 0x0a};
	public static final byte[] SNP_RES_MYMUSIC_SHUFFLE_THIS_DATA     = {0x49, 0x0b};
	
	//Rhapsody
	public static final byte[] SNP_REQ_RHAPSODY_NOW_PLAYING_SET_CONTROL= {0x50, 0x01};
	/**
	 * Group 0x50 runs without gaps from 0x01 to 0x1F, 31 requests in all. The request at 0x01 is
	 * declared on the line above, under the existing group comment.
	 */
	public static final byte[] SNP_REQ_RHAPSODY_NOW_PLAYING_OPTIONS= {0x50, 0x02};
	public static final byte[] SNP_REQ_RHAPSODY_LAST_PLAYING= {0x50, 0x03};
	public static final byte[] SNP_REQ_RHAPSODY_SEARCH_LIST= {0x50, 0x04};
	public static final byte[] SNP_REQ_RHAPSODY_SEARCH_LIST_ITEM_SELECT= {0x50, 0x05};
	public static final byte[] SNP_REQ_RHAPSODY_LIBRARY_ARTISTS_LIST_SCREEN= {0x50, 0x06};
	public static final byte[] SNP_REQ_RHAPSODY_LIBRARY_LIST= {0x50, 0x07};
	public static final byte[] SNP_REQ_RHAPSODY_LIBRARY_LIST_ITEM_SELECT= {0x50, 0x08};
	public static final byte[] SNP_REQ_RHAPSODY_LIBRARY_LIST_ITEM_HOLD= {0x50, 0x09};
	public static final byte[] SNP_REQ_RHAPSODY_LIBRARY_LIST_OPTIONS= {0x50, 0x0a};
	public static final byte[] SNP_REQ_RHAPSODY_MUSIC_GUIDE_LIST= {0x50, 0x0b};
	public static final byte[] SNP_REQ_RHAPSODY_MUSIC_GUIDE_LIST_ITEM_SELECT= {0x50, 0x0c};
	public static final byte[] SNP_REQ_RHAPSODY_MUSIC_GUIDE_LIST_ITEM_HOLD= {0x50, 0x0d};
	public static final byte[] SNP_REQ_RHAPSODY_RADIO_LIST= {0x50, 0x0e};
	public static final byte[] SNP_REQ_RHAPSODY_RADIO_LIST_ITEM_SELECT= {0x50, 0x0f};
	public static final byte[] SNP_REQ_RHAPSODY_RADIO_LIST_ITEM_HOLD= {0x50, 0x10};
	public static final byte[] SNP_REQ_RHAPSODY_MY_PLAYLISTS_LIST= {0x50, 0x11};
	public static final byte[] SNP_REQ_RHAPSODY_MY_PLAYLISTS_LIST_ITEM_SELECT= {0x50, 0x12};
	public static final byte[] SNP_REQ_RHAPSODY_MY_PLAYLISTS_LIST_ITEM_HOLD= {0x50, 0x13};
	public static final byte[] SNP_REQ_RHAPSODY_MY_PLAYLISTS_LIST_OPTIONS= {0x50, 0x14};
	public static final byte[] SNP_REQ_RHAPSODY_MY_PLAYLISTS_CREATE_PLAYLIST= {0x50, 0x15};
	public static final byte[] SNP_REQ_RHAPSODY_MY_LIBRARY_LIST= {0x50, 0x16};
	public static final byte[] SNP_REQ_RHAPSODY_MY_LIBRARY_LIST_ITEM_SELECT= {0x50, 0x17};
	public static final byte[] SNP_REQ_RHAPSODY_MY_LIBRARY_LIST_ITEM_HOLD= {0x50, 0x18};
	public static final byte[] SNP_REQ_RHAPSODY_SEARCHING_MY_LIBRARY_LIST= {0x50, 0x19};
	public static final byte[] SNP_REQ_RHAPSODY_ADD_ITEM_PLAYLIST_LIST= {0x50, 0x1a};
	public static final byte[] SNP_REQ_RHAPSODY_ADD_ITEM_PLAYLIST_LIST_ITEM_SELECT= {0x50, 0x1b};
	public static final byte[] SNP_REQ_RHAPSODY_FLING_FROM_MYMUSIC       = {0x50, 0x1c};
	public static final byte[] SNP_REQ_RHAPSODY_MY_LIBRARY_LIST_OPTIONS= {0x50, 0x1d};
	public static final byte[] SNP_REQ_RHAPSODY_KEEP_PLAY= {0x50, 0x1e};
	public static final byte[] SNP_REQ_RHAPSODY_STATE= {0x50, 0x1f};
	
	/**
	 * Group 0x59 runs from 0x01 to 0x0A. Like the other response groups, it has fewer entries than
	 * its request group 0x50, so many requests have no response code of their own here.
	 */
	public static final byte[] SNP_RES_RHAPSODY_NOW_PLAYING_TRACK_INFO= {0x59, 0x01};
	public static final byte[] SNP_RES_RHAPSODY_SEARCH_LIST= {0x59, 0x02};
	public static final byte[] SNP_RES_RHAPSODY_LIBRARY_ARTISTS_LIST_SCREEN= {0x59, 0x03};
	public static final byte[] SNP_RES_RHAPSODY_LIBRARY_LIST= {0x59, 0x04};
	public static final byte[] SNP_RES_RHAPSODY_MUSIC_GUIDE_LIST= {0x59, 0x05};
	public static final byte[] SNP_RES_RHAPSODY_RADIO_LIST= {0x59, 0x06};
	public static final byte[] SNP_RES_RHAPSODY_MY_PLAYLISTS_LIST= {0x59, 0x07};
	public static final byte[] SNP_RES_RHAPSODY_MY_LIBRARY_LIST= {0x59, 0x08};
	public static final byte[] SNP_RES_RHAPSODY_ADD_ITEM_PLAYLIST_LIST= {0x59, 0x09};
	public static final byte[] SNP_RES_RHAPSODY_CREATE_NEW_PLAYLIST= {0x59, 0x0a};
	
	//Windows music media
	public static final byte[] SNP_REQ_WINDOWS_MEDIA_NOW_PLAYING_SET_CONTROL= {0x60, 0x01};
	/**
	 * Group 0x60 runs from 0x01 to 0x07, with 0x01 declared on the line above. LIST2 at 0x06 and
	 * ITEM_SELECT2 at 0x07 are distinct codes from LIST at 0x02 and ITEM_SELECT at 0x03.
	 */
	public static final byte[] SNP_REQ_WINDOWS_MEDIA_LIST= {0x60, 0x02};
	public static final byte[] SNP_REQ_WINDOWS_MEDIA_LIST_ITEM_SELECT= {0x60, 0x03};
	public static final byte[] SNP_REQ_WINDOWS_MEDIA_STATE= {0x60, 0x04};
	public static final byte[] SNP_REQ_WINDOWS_MEDIA_STATIC_URL_PLAY= {0x60, 0x05};
	public static final byte[] SNP_REQ_WINDOWS_MEDIA_LIST2= {0x60, 0x06};
	public static final byte[] SNP_REQ_WINDOWS_MEDIA_LIST_ITEM_SELECT2= {0x60, 0x07};
	
	/**
	 * Group 0x69 has three responses. LIST2 at 0x03 is distinct from LIST at 0x02, mirroring the
	 * split in the request group.
	 */
	public static final byte[] SNP_RES_WINDOWS_MEDIA_NOW_PLAYING_TRACK_INFO = {0x69, 0x01 };
	public static final byte[] SNP_RES_WINDOWS_MEDIA_LIST = {0x69, 0x02};
	public static final byte[] SNP_RES_WINDOWS_MEDIA_LIST2 = { 0x69, 0x03 };
	
	//Favorites
	public static final byte[] SNP_REQ_FAVORITES_LIST= {0x70, 0x01};
	/**
	 * Group 0x70 runs from 0x01 to 0x08, with the list request at 0x01 declared on the line above.
	 */
	public static final byte[] SNP_REQ_FAVORITES_LIST_ITEM_SELECT= {0x70, 0x02};
	public static final byte[] SNP_REQ_FAVORITES_LIST_ITEM_HOLD= {0x70, 0x03};
	public static final byte[] SNP_REQ_FAVORITES_OPTIONS_SORTING_LIST= {0x70, 0x04};
	public static final byte[] SNP_REQ_FAVORITES_OPTIONS_SORTING= {0x70, 0x05};
	public static final byte[] SNP_REQ_FAVORITES_OPTIONS_DELETE= {0x70, 0x06};
	public static final byte[] SNP_REQ_FAVORITES_OPTIONS_REORDER= {0x70, 0x07};
	public static final byte[] SNP_REQ_FAVORITES_STATE= {0x70, 0x08};
	
	/**
	 * Group 0x79 holds only two responses: the list at 0x01 and the sorting list at 0x02.
	 */
	public static final byte[] SNP_RES_FAVORITES_LIST= {0x79, 0x01};
	public static final byte[] SNP_RES_FAVORITES_OPTIONS_SORTING_LIST= {0x79, 0x02};
	
	//SETTINGS_MENU- 0x80
	
	public static final byte[] SNP_REQ_SETTINGS_MENU_ACCOUNT_SETUP_LIST= {(byte) 0x80, (byte)0x01};
	/**
	 * Group 0x80 is the first group at or above 0x80, so every group byte from here on needs the
	 * (byte) cast. 0x80 is stored as -128, the smallest byte value. The casts on the index bytes
	 * are applied to values below 0x80 and do not change them.
	 */
	public static final byte[] SNP_REQ_SETTINGS_MENU_ACCOUNT_CONFIRM= {(byte) 0x80, (byte)0x02};
	public static final byte[] SNP_REQ_SETTINGS_MENU_SERVICE_ACCOUNT_SETUP_LIST_ITEM_SELECT= {(byte) 0x80, (byte)0x03};
	public static final byte[] SNP_REQ_SETTINGS_MENU_SERVICE_TUNE_START_LIST_ITEM_SELECT= {(byte) 0x80, (byte)0x04};
	public static final byte[] SNP_REQ_SETTINGS_MENU_MYMUSIC_MANAGER_LIST= {(byte) 0x80, (byte)0x05};
	public static final byte[] SNP_REQ_SETTINGS_MENU_SHARED_FOLDER_MANAGER_LIST= {(byte) 0x80, (byte)0x06};
	public static final byte[] SNP_REQ_SETTINGS_MENU_SHARED_FOLDER_MANAGER_LIST_ITEM_SELECT= {(byte) 0x80, (byte)0x07};
	public static final byte[] SNP_REQ_SETTINGS_MENU_ADD_SHARED_FOLDER_LIST= {(byte) 0x80, (byte)0x08};
	public static final byte[] SNP_REQ_SETTINGS_MENU_ADD_SHARED_FOLDER_LIST_ITEM_SELECT= {(byte) 0x80, (byte)0x09};
	public static final byte[] SNP_REQ_SETTINGS_MENU_SHARE_THIS_FOLDER= {(byte) 0x80, (byte)0x0a};
	public static final byte[] SNP_REQ_SETTINGS_MENU_SCAN_FOR_MEDIA_NOW= {(byte) 0x80, (byte)0x0b};
	public static final byte[] SNP_REQ_SETTINGS_MENU_AUTOMATIC_MEDIA_SCAN_SCHEDULE= {(byte) 0x80, (byte)0x0c};
	public static final byte[] SNP_REQ_SETTINGS_MENU_ARTIST_DISPLAY= {(byte) 0x80, (byte)0x0d};
	public static final byte[] SNP_REQ_SETTINGS_MENU_COMPILATION_SORT= {(byte) 0x80, (byte)0x0e};
	public static final byte[] SNP_REQ_SETTINGS_MENU_HIDE_SHOW_SERVICE_LIST= {(byte) 0x80, (byte)0x0f};
	public static final byte[] SNP_REQ_SETTINGS_MENU_HIDE_SHOW_SERVICE_LIST_ITEM_SELECT= {(byte) 0x80, (byte)0x10};
	public static final byte[] SNP_REQ_SETTINGS_MENU_AUDIO_SETUP_LIST= {(byte) 0x80, (byte)0x11};
	public static final byte[] SNP_REQ_SETTINGS_MENU_AUDIO_SETUP_LIST_ITEM_SELECT= {(byte) 0x80, (byte)0x12};
	public static final byte[] SNP_REQ_SETTINGS_MENU_VIDEO_SETUP_LIST= {(byte) 0x80, (byte)0x13};
	public static final byte[] SNP_REQ_SETTINGS_MENU_VIDEO_SETUP_LIST_ITEM_SELECT= {(byte) 0x80, (byte)0x14};
	public static final byte[] SNP_REQ_SETTINGS_MENU_DATE_AND_TIME_LIST= {(byte) 0x80, (byte)0x15};
	public static final byte[] SNP_REQ_SETTINGS_MENU_DATE_AND_TIME_LIST_ITEM_SELECT= {(byte) 0x80, (byte)0x16};
	/**
	 * Indices in group 0x80 jump here from 0x16 to 0x1B. No constant in this class uses 0x17 to
	 * 0x1A in this group, so a received pair with one of those indices matches no field.
	 */
	public static final byte[] SNP_REQ_SETTINGS_MENU_NETWORK_SETUP_AND_PROPERTIES_LIST= {(byte) 0x80, (byte)0x1b};
	public static final byte[] SNP_REQ_SETTINGS_MENU_NETWORK_SETUP_AND_PROPERTIES_LIST_ITEM_SELECT= {(byte) 0x80, (byte)0x1c};
	public static final byte[] SNP_REQ_SETTINGS_MENU_SCREEN_SAVER_LIST= {(byte) 0x80, (byte)0x1d};
	public static final byte[] SNP_REQ_SETTINGS_MENU_SCREEN_SAVER_LIST_ITEM_SELECT= {(byte) 0x80, (byte)0x1e};
	public static final byte[] SNP_REQ_SETTINGS_MENU_ABOUT_SNP_2_LIST= {(byte) 0x80, (byte)0x1f};
	public static final byte[] SNP_REQ_SETTINGS_MENU_ABOUT_SNP_2_LIST_ITEM_SELECT= {(byte) 0x80, (byte)0x20};
	public static final byte[] SNP_REQ_SETTINGS_MENU_STATE= {(byte) 0x80, (byte)0x21};
	/**
	 * Index 0x22 comes after the STATE entry at 0x21, and 0x23 follows it, so the highest request
	 * index in group 0x80 is 0x23.
	 */
	public static final byte[] SNP_REQ_SETTINGS_MENU_FACTORY_RESET= {(byte) 0x80, (byte)0x22};
	public static final byte[] SNP_REQ_SETTINGS_MENU_SERVICE_CHANNEL_LINEUP_REFRESH_LIST_ITEM_SELECT= {(byte) 0x80, (byte)0x23};
	
	/**
	 * Group 0x89 is stored with a first byte of -119. Its indices run from 0x01 to 0x09 and then
	 * continue at 0x0C.
	 */
	public static final byte[] SNP_RES_SETTINGS_MENU_ACCOUNT_LIST= {(byte) 0x89, (byte)0x01};
	public static final byte[] SNP_RES_SETTINGS_MENU_RHAPSODY_ACCOUNT_LISTEN_ID= {(byte) 0x89, (byte)0x02};
	public static final byte[] SNP_RES_SETTINGS_MENU_MYMUSIC_MANAGER_LIST= {(byte) 0x89, (byte)0x03};
	public static final byte[] SNP_RES_SETTINGS_MENU_SHARED_FOLDER_MANAGER_LIST= {(byte) 0x89, (byte)0x04};
	public static final byte[] SNP_RES_SETTINGS_MENU_ADD_SHARED_FOLDER_LIST= {(byte) 0x89, (byte)0x05};
	public static final byte[] SNP_RES_SETTINGS_MENU_HIDE_SHOW_SERVICE_LIST= {(byte) 0x89, (byte)0x06};
	public static final byte[] SNP_RES_SETTINGS_MENU_AUDIO_SETUP_LIST= {(byte) 0x89, (byte)0x07};
	public static final byte[] SNP_RES_SETTINGS_MENU_VIDEO_SETUP_LIST= {(byte) 0x89, (byte)0x08};
	public static final byte[] SNP_RES_SETTINGS_MENU_DATE_AND_TIME_LIST= {(byte) 0x89, (byte)0x09};
	/**
	 * The jump from 0x09 to 0x0C means indices 0x0A and 0x0B of group 0x89 match no field in this
	 * class.
	 */
	public static final byte[] SNP_RES_SETTINGS_MENU_NETWORK_SETUP_AND_PROPERTIES_LIST= {(byte) 0x89, (byte)0x0c};
	public static final byte[] SNP_RES_SETTINGS_MENU_SCREEN_SAVER_LIST= {(byte) 0x89, (byte)0x0d};
	public static final byte[] SNP_RES_SETTINGS_MENU_ABOUT_SNP_2_LIST= {(byte) 0x89, (byte)0x0e};
	
	
	//VTUNER - 0x90
	
	public static final byte[] SNP_REQ_VTUNER_LIST= {(byte) 0x90, (byte)0x01};
	/**
	 * Group 0x90 is stored as -112 and runs without gaps from 0x01 to 0x08, with 0x01 declared on
	 * the line above.
	 */
	public static final byte[] SNP_REQ_VTUNER_LIST_HOLD= {(byte) 0x90, (byte)0x02};
	public static final byte[] SNP_REQ_VTUNER_NOW_PLAYING= {(byte) 0x90, (byte)0x03};
	public static final byte[] SNP_REQ_VTUNER_NOW_PLAYING_OPTIONS= {(byte) 0x90, (byte)0x04};
	public static final byte[] SNP_REQ_VTUNER_NOW_PLAYING_SET_CONTROL= {(byte) 0x90, (byte)0x05};
	public static final byte[] SNP_REQ_VTUNER_LAST_PLAYING= {(byte) 0x90, (byte)0x06};
	public static final byte[] SNP_REQ_VTUNER_FLING_FROM_MYMUSIC= {(byte) 0x90, (byte)0x07};
	public static final byte[] SNP_REQ_VTUNER_STATE= {(byte) 0x90, (byte)0x08};
	
	/**
	 * Group 0x99 is stored as -103 and holds four responses, 0x01 to 0x04.
	 */
	public static final byte[] SNP_RES_VTUNER_NOW_PLAYING_TRACK_INFO= {(byte) 0x99, (byte)0x01};
	public static final byte[] SNP_RES_VTUNER_LIST= {(byte) 0x99, (byte)0x02};
	public static final byte[] SNP_RES_VTUNER_STATION_INFO= {(byte) 0x99, (byte)0x03};
	public static final byte[] SNP_RES_VTUNER_SIMILAR_STATION= {(byte) 0x99, (byte)0x04};

	//SIRIUS- 0xa0
	
	public static final byte[] SNP_REQ_SIRIUSXM_NOW_PLAYING_SET_CONTROL= {(byte) 0xa0, (byte)0x01};
	/**
	 * Group 0xA0 is stored as -96. Its indices run from 0x01 to 0x11, with 0x01 declared on the
	 * line above, and one more code follows at 0x12.
	 */
	public static final byte[] SNP_REQ_SIRIUSXM_NOW_PLAYING_OPTIONS= {(byte) 0xa0, (byte)0x02};
	public static final byte[] SNP_REQ_SIRIUSXM_LAST_PLAYING= {(byte) 0xa0, (byte)0x03};
	public static final byte[] SNP_REQ_SIRIUSXM_LIST= {(byte) 0xa0, (byte)0x04};
	public static final byte[] SNP_REQ_SIRIUSXM_CATEGORIES_LIST_ITEM_SELECT= {(byte) 0xa0, (byte)0x05};
	public static final byte[] SNP_REQ_SIRIUSXM_CHANNELS_LIST_ITEM_SELECT= {(byte) 0xa0, (byte)0x06};
	public static final byte[] SNP_REQ_SIRIUSXM_CHANNELS_LIST_ITEM_HOLD= {(byte) 0xa0, (byte)0x07};
	public static final byte[] SNP_REQ_SIRIUSXM_FEATURED_SHOWS_OR_SELECT_EPISODE_LIST_ITEM_SELECT= {(byte) 0xa0, (byte)0x08};
	public static final byte[] SNP_REQ_SIRIUSXM_FEATURED_SHOWS_OR_SELECT_EPISODE_LIST_ITEM_HOLD= {(byte) 0xa0, (byte)0x09};
	public static final byte[] SNP_REQ_SIRIUSXM_ALL_SHOWS_LIST_ITEM_SELECT= {(byte) 0xa0, (byte)0x0a};
	public static final byte[] SNP_REQ_SIRIUSXM_START_NOW_LIST_ITEM_SELECT= {(byte) 0xa0, (byte)0x0b};
	public static final byte[] SNP_REQ_SIRIUSXM_GET_FILTER= {(byte) 0xa0, (byte)0x0c};
	public static final byte[] SNP_REQ_SIRIUSXM_SET_FILTER= {(byte) 0xa0, (byte)0x0d};
	public static final byte[] SNP_REQ_SIRIUSXM_KEEP_PLAY= {(byte) 0xa0, (byte)0x0e};
	public static final byte[] SNP_REQ_SIRIUSXM_TUNE_TO_NEW_CHANNEL= {(byte) 0xa0, (byte)0x0f};
	public static final byte[] SNP_REQ_SIRIUSXM_FULL_AUTHENTICATION= {(byte) 0xa0, (byte)0x10};
	public static final byte[] SNP_REQ_SIRIUSXM_STATE= {(byte) 0xa0, (byte)0x11};
	
	/**
	 * Index 0x12 comes after the STATE entry at 0x11. The name ending in 2 is a distinct code from
	 * the similarly named request at 0x08.
	 */
	public static final byte[] SNP_REQ_SIRIUSXM_FEATURED_SHOWS_OR_SELECT_EPISODE_LIST_ITEM_SELECT2= {(byte) 0xa0, (byte)0x12};
	
	
	/**
	 * Group 0xA9 is stored as -87 and runs without gaps from 0x01 to 0x0B.
	 */
	public static final byte[] SNP_RES_SIRIUSXM_START_NOW= {(byte) 0xa9, (byte)0x01};
	public static final byte[] SNP_RES_SIRIUSXM_CHANNEL_INFO= {(byte) 0xa9, (byte)0x02};
	public static final byte[] SNP_RES_SIRIUSXM_SHOW_INFO= {(byte) 0xa9, (byte)0x03};
	public static final byte[] SNP_RES_SIRIUSXM_UPCOMING_INFO= {(byte) 0xa9, (byte)0x04};
	public static final byte[] SNP_RES_SIRIUSXM_NOW_PLAYING_TRACK_INFO= {(byte) 0xa9, (byte)0x05};
	public static final byte[] SNP_RES_SIRIUSXM_CATEGORIES_LIST= {(byte) 0xa9, (byte)0x06};
	public static final byte[] SNP_RES_SIRIUSXM_CHANNELS_BY_CATEGORIES= {(byte) 0xa9, (byte)0x07};
	public static final byte[] SNP_RES_SIRIUSXM_FEATURED_SHOWS_OR_SELECT_EPISODE_LIST= {(byte) 0xa9, (byte)0x08};
	public static final byte[] SNP_RES_SIRIUSXM_ALL_SHOWS= {(byte) 0xa9, (byte)0x09};
	public static final byte[] SNP_RES_SIRIUSXM_SELECTED_CHANNEL_OR_CATEGORY_BY_SHOW_NAME= {(byte) 0xa9, (byte)0x0a};
	public static final byte[] SNP_RES_SIRIUSXM_GET_FILTER= {(byte) 0xa9, (byte)0x0b};
	
	
	
	//Deezar
	
	public static final byte[] SNP_REQ_DEEZER_NOW_PLAYING_SET_CONTROL= {(byte) 0xb0, (byte)0x01};
	/**
	 * Group 0xB0 is stored as -80 and runs without gaps from 0x01 to 0x32, 50 requests in all,
	 * with 0x01 declared on the line above.
	 */
	public static final byte[] SNP_REQ_DEEZER_NOW_PLAYING_OPTIONS= {(byte) 0xb0, (byte)0x02};
	public static final byte[] SNP_REQ_DEEZER_LAST_PLAYING= {(byte) 0xb0, (byte)0x03};
	public static final byte[] SNP_REQ_DEEZER_SEARCH_LIST= {(byte) 0xb0, (byte)0x04};
	public static final byte[] SNP_REQ_DEEZER_SEARCH_LIST_ITEM_SELECT= {(byte) 0xb0, (byte)0x05};
	public static final byte[] SNP_REQ_DEEZER_ARTISTS_LIST_SCREEN= {(byte) 0xb0, (byte)0x06};
	public static final byte[] SNP_REQ_DEEZER_LIST= {(byte) 0xb0, (byte)0x07};
	public static final byte[] SNP_REQ_DEEZER_LIST_ITEM_SELECT= {(byte) 0xb0, (byte)0x08};
	public static final byte[] SNP_REQ_DEEZER_LIST_ITEM_HOLD= {(byte) 0xb0, (byte)0x09};
	public static final byte[] SNP_REQ_DEEZER_LIST_OPTIONS= {(byte) 0xb0, (byte)0x0a};
	public static final byte[] SNP_REQ_DEEZER_START_FLOW_SELECT= {(byte) 0xb0, (byte)0x0b};
	public static final byte[] SNP_REQ_DEEZER_HEAR_THIS_LIST= {(byte) 0xb0, (byte)0x0c};
	public static final byte[] SNP_REQ_DEEZER_HEAR_THIS_LIST_ITEM_SELECT= {(byte) 0xb0, (byte)0x0d};
	public static final byte[] SNP_REQ_DEEZER_EXPLORE_DEEZER_PICKS_LIST= {(byte) 0xb0, (byte)0x0e};
	public static final byte[] SNP_REQ_DEEZER_EXPLORE_DEEZER_PICKS_LIST_ITEM_SELECT= {(byte) 0xb0, (byte)0x0f};
	public static final byte[] SNP_REQ_DEEZER_EXPLORE_GENRES_LIST= {(byte) 0xb0, (byte)0x10};
	public static final byte[] SNP_REQ_DEEZER_EXPLORE_GENRES_LIST_ITEM_SELECT= {(byte) 0xb0, (byte)0x11};
	public static final byte[] SNP_REQ_DEEZER_EXPLORE_GENRES_SELECTED_GENRE_LIST= {(byte) 0xb0, (byte)0x12};
	public static final byte[] SNP_REQ_DEEZER_CHARTS_BY_GENRE_LIST= {(byte) 0xb0, (byte)0x13};
	public static final byte[] SNP_REQ_DEEZER_CHARTS_BY_GENRE_LIST_ITEM_SELECT= {(byte) 0xb0, (byte)0x14};
	/**
	 * The name is used as it stands. Its index 0x15 sits between the list-item select at 0x14 and
	 * the top-chart list at 0x16.
	 */
	public static final byte[] SNP_REQ_DEEZER_CHARTS_BY_GENRE_SELECTD_GENRE_LIST= {(byte) 0xb0, (byte)0x15};
	public static final byte[] SNP_REQ_DEEZER_CHARTS_TOP_LIST= {(byte) 0xb0, (byte)0x16};
	public static final byte[] SNP_REQ_DEEZER_CHARTS_TOP_LIST_ITEM_SELECT= {(byte) 0xb0, (byte)0x17};
	public static final byte[] SNP_REQ_DEEZER_CHARTS_TOP_LIST_ITEM_HOLD= {(byte) 0xb0, (byte)0x18};
	public static final byte[] SNP_REQ_DEEZER_RADIO_STATIONS_GENRE_LIST= {(byte) 0xb0, (byte)0x19};
	public static final byte[] SNP_REQ_DEEZER_RADIO_STATIONS_GENRE_LIST_ITEM_SELECT= {(byte) 0xb0, (byte)0x1a};
	public static final byte[] SNP_REQ_DEEZER_RADIO_STATIONS_GENRE_STATIONS_LIST= {(byte) 0xb0, (byte)0x1b};
	public static final byte[] SNP_REQ_DEEZER_RADIO_STATIONS_GENRE_STATIONS_LIST_ITEM_SELECT= {(byte) 0xb0, (byte)0x1c};
	public static final byte[] SNP_REQ_DEEZER_RADIO_STATIONS_GENRE_STATIONS_LIST_ITEM_HOLD= {(byte) 0xb0, (byte)0x1d};
	public static final byte[] SNP_REQ_DEEZER_MY_LIBRARY_USERNAME= {(byte) 0xb0, (byte)0x1e};
	public static final byte[] SNP_REQ_DEEZER_MY_LIBRARY_SEARCHING_LIST= {(byte) 0xb0, (byte)0x1f};
	public static final byte[] SNP_REQ_DEEZER_MY_LIBRARY_LIST= {(byte) 0xb0, (byte)0x20};
	public static final byte[] SNP_REQ_DEEZER_MY_LIBRARY_LIST_ITEM_SELECT= {(byte) 0xb0, (byte)0x21};
	public static final byte[] SNP_REQ_DEEZER_MY_LIBRARY_LIST_ITEM_HOLD= {(byte) 0xb0, (byte)0x22};
	public static final byte[] SNP_REQ_DEEZER_MY_LIBRARY_LIST_OPTIONS= {(byte) 0xb0, (byte)0x23};
	public static final byte[] SNP_REQ_DEEZER_MY_LIBRARY_LIST_OPTIONS_REMOVE_LIST= {(byte) 0xb0, (byte)0x24};
	public static final byte[] SNP_REQ_DEEZER_ADD_ITEM_PLAYLIST_LIST= {(byte) 0xb0, (byte)0x25};
	public static final byte[] SNP_REQ_DEEZER_ADD_ITEM_PLAYLIST_LIST_ITEM_SELECT= {(byte) 0xb0, (byte)0x26};
	public static final byte[] SNP_REQ_DEEZER_FLING_FROM_MYMUSIC= {(byte) 0xb0, (byte)0x27};
	public static final byte[] SNP_REQ_DEEZER_CREATE_A_NEW_PLAYLIST= {(byte) 0xb0, (byte)0x28};
	public static final byte[] SNP_REQ_DEEZER_REMOVE_FROM_LIBRARY= {(byte) 0xb0, (byte)0x29};
	public static final byte[] SNP_REQ_DEEZER_ADD_TO_FAVORITES= {(byte) 0xb0, (byte)0x2a};
	public static final byte[] SNP_REQ_DEEZER_TRACKS_OF_ALBUM_LIST= {(byte) 0xb0, (byte)0x2b};
	public static final byte[] SNP_REQ_DEEZER_TRACKS_OF_PLAYLIST_LIST= {(byte) 0xb0, (byte)0x2c};
	public static final byte[] SNP_REQ_DEEZER_TRACKS_OF_PLAYLIST_LIST_SELECT= {(byte) 0xb0, (byte)0x2d};
	/**
	 * Indices 0x2D and 0x2E carry similar names but are separate codes, so each needs its own
	 * match.
	 */
	public static final byte[] SNP_REQ_DEEZER_TRACKS_OF_PLAYLIST_LIST_ITEM_SELECT= {(byte) 0xb0, (byte)0x2e};
	public static final byte[] SNP_REQ_DEEZER_REMOVE_TRACK_FROM_PLAYLIST= {(byte) 0xb0, (byte)0x2f};
	public static final byte[] SNP_REQ_DEEZER_FOLLOWING= {(byte) 0xb0, (byte)0x30};
	public static final byte[] SNP_REQ_DEEZER_FOLLOWERS= {(byte) 0xb0, (byte)0x31};
	/**
	 * The uppercase 0xB0 is the same value as the lowercase 0xb0 used on the other lines of this
	 * group, so the group byte is consistent. Index 0x32 is 50, the highest index in this group.
	 */
	public static final byte[] SNP_REQ_DEEZER_STATE= {(byte) 0xB0, (byte)0x32};
	
	
	/**
	 * Group 0xB9 is stored as -71 and runs without gaps from 0x01 to 0x12, eighteen responses in
	 * all, despite the blank lines between some of them.
	 */
	public static final byte[] SNP_RES_DEEZER_NOW_PLAYING_TRACK_INFO= {(byte) 0xb9, (byte)0x01};
	public static final byte[] SNP_RES_DEEZER_SEARCH_LIST= {(byte) 0xb9, (byte)0x02};
	public static final byte[] SNP_RES_DEEZER_PLAYLIST_TRACKS_LIST= {(byte) 0xb9, (byte)0x03};
	public static final byte[] SNP_RES_DEEZER_ARTISTS_LIST_SCREEN= {(byte) 0xb9, (byte)0x04};
	public static final byte[] SNP_RES_DEEZER_LIST= {(byte) 0xb9, (byte)0x05};
	public static final byte[] SNP_RES_DEEZER_HEAR_THIS_LIST= {(byte) 0xb9, (byte)0x06};
	public static final byte[] SNP_RES_DEEZER_EXPLORE_DEEZER_PICKS_LIST= {(byte) 0xb9, (byte)0x07};
	public static final byte[] SNP_RES_DEEZER_EXPLORE_GENRES_LIST= {(byte) 0xb9, (byte)0x08};
	public static final byte[] SNP_RES_DEEZER_EXPLORE_GENRES_ALBUM_LIST= {(byte) 0xb9, (byte)0x09};
	public static final byte[] SNP_RES_DEEZER_CHARTS_BY_GENRES_LIST= {(byte) 0xb9, (byte)0x0a};
	public static final byte[] SNP_RES_DEEZER_CHARTS_TOP_LIST= {(byte) 0xb9, (byte)0x0b};
	public static final byte[] SNP_RES_DEEZER_RADIO_STATIONS_GENRES_LIST= {(byte) 0xb9, (byte)0x0c};
	public static final byte[] SNP_RES_DEEZER_RADIO_STATIONS_GENRES_STATIONS_LIST= {(byte) 0xb9, (byte)0x0d};
	
	/**
	 * The index continues at 0x0E after 0x0D above it. The blank lines are layout only and leave
	 * no gap in the values.
	 */
	public static final byte[] SNP_RES_DEEZER_MY_LIBRARY_USERNAME= {(byte) 0xb9, (byte)0x0e};
	public static final byte[] SNP_RES_DEEZER_MY_LIBRARY_LIST= {(byte) 0xb9, (byte)0x0f};
	
	public static final byte[] SNP_RES_DEEZER_REMOVE_FROM_LIBRARY_LIST= {(byte) 0xb9, (byte)0x10};
	public static final byte[] SNP_RES_DEEZER_ADD_ITEM_PLAYLIST_LIST= {(byte) 0xb9, (byte)0x11};
	public static final byte[] SNP_RES_DEEZER_CREATE_NEW_PLAYLIST= {(byte) 0xb9, (byte)0x12};
	
	//return response
	public static final byte[] SNP_RES_RETURN_OK= {(byte) 0x00, (byte)0x00};
	/**
	 * Both return codes use group byte 0x00, which no other byte[] field in this class uses as a
	 * first byte. A pair starting with 0x00 can therefore only be OK at index 0x00 (declared on
	 * the line above) or ERROR at index 0x01.
	 */
	public static final byte[] SNP_RES_RETURN_ERROR= {(byte) 0x00, (byte)0x01};
	
}
