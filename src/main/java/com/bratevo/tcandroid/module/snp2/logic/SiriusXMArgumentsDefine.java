/*
 * Defines the byte codes exchanged in SiriusXM menu messages: list and sub-list types, filter and
 * status bit flags, artwork and show-availability kinds, and the action codes for playback
 * control, the options bar, tuning and item-hold menus. Most request (REQ) and response (RES)
 * groups mirror each other with equal values, so a code received in a response compares directly
 * against the matching request constant. Some groups are enumerations, where one value is sent,
 * while the filter and status groups use single-bit values so several can be OR-ed into one byte.
 */
package com.bratevo.tcandroid.module.snp2.logic;

public class SiriusXMArgumentsDefine {
	/**
	 * List types run 0 to 10 in sequence; TOP (99) and ONDEMAND_AND_SHOWS (98) sit well outside
	 * that range, so they cannot collide with a numbered list.
	 */
	public static final byte SNP_REQ_SIRIUSXM_LIST_TYPE_SIRIUSXM_FAVORITES = 0; 	
	public static final byte SNP_REQ_SIRIUSXM_LIST_TYPE_CATEGORIES = 1; 			
	public static final byte SNP_REQ_SIRIUSXM_LIST_TYPE_CHANNELS_BY_CATEGORIES = 2; 
	public static final byte SNP_REQ_SIRIUSXM_LIST_TYPE_CHANNELS = 3; 				
	public static final byte SNP_REQ_SIRIUSXM_LIST_TYPE_FEATURED_SHOWS = 4; 		
	public static final byte SNP_REQ_SIRIUSXM_LIST_TYPE_ALL_SHOWS_BY_CHANNEL = 5; 	
	public static final byte SNP_REQ_SIRIUSXM_LIST_TYPE_ALL_SHOWS_BY_CATEGORY = 6; 
	public static final byte SNP_REQ_SIRIUSXM_LIST_TYPE_ALL_SHOWS_BY_SHOW_NAME = 7; 
	public static final byte SNP_REQ_SIRIUSXM_LIST_TYPE_ALL_SHOWS_BY_CHANNEL_CATEGORY_SHOW_NAME = 8; 	
	public static final byte SNP_REQ_SIRIUSXM_LIST_TYPE_SELECT_EPISODE_LIST = 9; 	
	public static final byte SNP_REQ_SIRIUSXM_LIST_TYPE_START_NOW = 10; 			
	public static final byte SNP_REQ_SIRIUSXM_LIST_TYPE_TOP = 99; 					
	public static final byte SNP_REQ_SIRIUSXM_LIST_TYPE_ONDEMAND_AND_SHOWS = 98; 	
	
	/**
	 * Response list types match the request values 0 to 9 one for one.
	 */
	public static final byte SNP_RES_SIRIUSXM_LIST_TYPE_SIRIUSXM_FAVORITES = 0; 
	public static final byte SNP_RES_SIRIUSXM_LIST_TYPE_CATEGORIES = 1; 
	public static final byte SNP_RES_SIRIUSXM_LIST_TYPE_CHANNELS_BY_CATEGORIES = 2; 
	public static final byte SNP_RES_SIRIUSXM_LIST_TYPE_CHANNELS = 3; 
	public static final byte SNP_RES_SIRIUSXM_LIST_TYPE_FEATURED_SHOWS = 4; 
	public static final byte SNP_RES_SIRIUSXM_LIST_TYPE_ALL_SHOWS_BY_CHANNEL = 5; 
	public static final byte SNP_RES_SIRIUSXM_LIST_TYPE_ALL_SHOWS_BY_CATEGORY = 6; 
	public static final byte SNP_RES_SIRIUSXM_LIST_TYPE_ALL_SHOWS_BY_SHOW_NAME = 7; 
	public static final byte SNP_RES_SIRIUSXM_LIST_TYPE_ALL_SHOWS_BY_CHANNEL_CATEGORY_SHOW_NAME = 8; 
	public static final byte SNP_RES_SIRIUSXM_LIST_TYPE_SELECT_EPISODE_LIST = 9; 
	/**
	 * Start-now availability codes reuse the numbers 0 to 2 already taken by list types, so their
	 * meaning depends on the field they are read from.
	 */
	public static final byte SNP_RES_SIRIUSXM_START_NOW_AVAILABLE_TYPE_CURRENTLY_PLAYING_SHOW = 0; 
	public static final byte SNP_RES_SIRIUSXM_START_NOW_AVAILABLE_TYPE_FULL_SHOW_AVAILABLE = 1; 
	public static final byte SNP_RES_SIRIUSXM_START_NOW_AVAILABLE_TYPE_SECTION_OF_SHOW_AVAILABLE = 2; 
	
	public static final byte SNP_REQ_SIRIUSXM_SUBLIST_TYPE_NOW_PLAYING = 0; 
	public static final byte SNP_REQ_SIRIUSXM_SUBLIST_TYPE_ONDEMAND = 1; 
	public static final byte SNP_REQ_SIRIUSXM_SUBLIST_TYPE_UPCOMMING = 2; 
	
	/**
	 * The response sub-list set adds ALL = 3, which has no request counterpart.
	 */
	public static final byte SNP_RES_SIRIUSXM_SUBLIST_TYPE_NOW_PLAYING = 0; 
	public static final byte SNP_RES_SIRIUSXM_SUBLIST_TYPE_ONDEMAND = 1; 
	public static final byte SNP_RES_SIRIUSXM_SUBLIST_TYPE_UPCOMMING = 2; 
	public static final byte SNP_RES_SIRIUSXM_SUBLIST_TYPE_ALL = 3; 
	
	/**
	 * Filter flags are single bits: NOW_PLAYING | ONDEMAND gives 3 and all three together give 7,
	 * while NONE (0) sets none.
	 */
	public static final byte SNP_REQ_SIRIUSXM_FLITER_OPTIONS_FLAG_NONE = 0; 
	public static final byte SNP_REQ_SIRIUSXM_FLITER_OPTIONS_FLAG_NOW_PLAYING = 1; 
	public static final byte SNP_REQ_SIRIUSXM_FLITER_OPTIONS_FLAG_ONDEMAND = 2; 
	public static final byte SNP_REQ_SIRIUSXM_FLITER_OPTIONS_FLAG_UPCOMING = 4; 
	
	public static final byte SNP_RES_SIRIUSXM_FLITER_OPTIONS_FLAG_NONE = 0; 
	public static final byte SNP_RES_SIRIUSXM_FLITER_OPTIONS_FLAG_NOW_PLAYING = 1; 
	public static final byte SNP_RES_SIRIUSXM_FLITER_OPTIONS_FLAG_ONDEMAND = 2; 
	public static final byte SNP_RES_SIRIUSXM_FLITER_OPTIONS_FLAG_UPCOMING = 4; 
	
	/**
	 * Show availability is an enumeration, not a bit set: 3 is its own value, not NOW_PLAYING (1)
	 * combined with UPCOMING_GUIDE_ONLY (2).
	 */
	public static final byte SNP_RES_SIRIUSXM_SHOW_AVAILABLE_TYPE_ONDEMAND_EPISODE = 0; 
	public static final byte SNP_RES_SIRIUSXM_SHOW_AVAILABLE_TYPE_NOW_PLAYING = 1; 
	public static final byte SNP_RES_SIRIUSXM_SHOW_AVAILABLE_TYPE_UPCOMING_GUIDE_ONLY = 2; 
	public static final byte SNP_RES_SIRIUSXM_SHOW_AVAILABLE_TYPE_NOW_PLAYING_ON_DEMAND_EPISODE = 3; 
	
	public static final byte SNP_REQ_SIRIUSXM_ALPHAINDEX_FLAG_OFF = 0; 
	public static final byte SNP_REQ_SIRIUSXM_ALPHAINDEX_FLAG_ON = 1; 
	
	public static final byte SNP_RES_SIRIUSXM_ALPHAINDEX_FLAG_OFF = 0; 
	public static final byte SNP_RES_SIRIUSXM_ALPHAINDEX_FLAG_ON = 1; 
	
	/**
	 * Artwork type 1 is the value SNP2_TRACK_INFO checks before it reads an artwork URL string.
	 */
	public static final byte SNP_RES_SIRIUSXM_ALBUM_ARTWORK_TYPE_NONE_DATA = 0; 
	public static final byte SNP_RES_SIRIUSXM_ALBUM_ARTWORK_TYPE_URL_DATA = 1; 
	
	public static final byte SNP_RES_SIRIUSXM_ARTIST_ARTWORK_TYPE_NONE_DATA = 0; 
	public static final byte SNP_RES_SIRIUSXM_ARTIST_ARTWORK_TYPE_URL_DATA = 1; 
	
	public static final byte SNP_RES_SIRIUSXM_ALL_SHOWS_LIST_TYPE_NONE = 0; 
	public static final byte SNP_RES_SIRIUSXM_ALL_SHOWS_LIST_TYPE_BY_CHANNEL = 1; 
	public static final byte SNP_RES_SIRIUSXM_ALL_SHOWS_LIST_TYPE_BY_CATEGORY = 2; 
	
	public static final byte SNP_REQ_SIRIUSXM_ALL_SHOWS_LIST_TYPE_NONE = 0;
	public static final byte SNP_REQ_SIRIUSXM_ALL_SHOWS_LIST_TYPE_BY_CHANNEL = 1;
	public static final byte SNP_REQ_SIRIUSXM_ALL_SHOWS_LIST_TYPE_BY_CATEGORY = 2;
	
	/**
	 * Status bits 0x01 through 0x80 each take one bit, so one byte can hold several at once; for
	 * example shuffle on together with repeat all is 0x41.
	 */
	public static final byte SNP_RES_SIRIUSXM_STATUS_TYPE_NONE = 0x00;  
	
	public static final byte SNP_RES_SIRIUSXM_STATUS_TYPE_SHUFFLE_ON = 0x01;  
	
	public static final byte SNP_RES_SIRIUSXM_STATUS_TYPE_SKIP_MINUS_OFF = 0x02; 
	
	public static final byte SNP_RES_SIRIUSXM_STATUS_TYPE_SKIP_PLUS_OFF = 0x04;  
	
	public static final byte SNP_RES_SIRIUSXM_STATUS_TYPE_REWIND_OFF = 0x08; 
	
	public static final byte SNP_RES_SIRIUSXM_STATUS_TYPE_FORWARD_OFF = 0x10; 
	/**
	 * FORWARD and the other status codes defined as 0x00 equal NONE, so a mask test such as
	 * (status & FORWARD) != 0 is never true for them.
	 */
	public static final byte SNP_RES_SIRIUSXM_STATUS_TYPE_FORWARD = 0x00; 
	
	public static final byte SNP_RES_SIRIUSXM_STATUS_TYPE_REPEAT_ONCE = 0x20; 
	
	public static final byte SNP_RES_SIRIUSXM_STATUS_TYPE_REPEAT_ALL = 0x40; 
	
	/**
	 * 0x80 is 128, above the byte maximum of 127, so it is cast and stored as -128; widened to int
	 * it becomes 0xFFFFFF80, so compare it against a status kept as a byte or mask both sides with
	 * 0xFF.
	 */
	public static final byte SNP_RES_SIRIUSXM_STATUS_TYPE_LIVE_OFF = (byte) 0x80;  
	
	public static final byte SNP_RES_SIRIUSXM_STATUS_TYPE_PLAYIG = 0x00; 

	public static final byte SNP_RES_SIRIUSXM_STATUS_TYPE_PAUSE = 0x00; 
	
	public static final byte SNP_RES_SIRIUSXM_STATUS_TYPE_STOP = 0x00; 
	
	public static final byte SNP_RES_SIRIUSXM_STATUS_TYPE_THUMBS_UP = 0x00; 
	
	public static final byte SNP_RES_SIRIUSXM_STATUS_TYPE_THUMBS_DOWN = 0x00; 

	public static final byte SNP_RES_SIRIUSXM_STATUS_TYPE_REWIND = 0x00; 
	
	/**
	 * Keep-play and now-playing-mode both use 0 for channel and 1 for on-demand.
	 */
	public static final byte SNP_REQ_SIRIUSXM_KEEP_PLAY_TYPE_CHANNEL = 0x00; 
	public static final byte SNP_REQ_SIRIUSXM_KEEP_PLAY_TYPE_ONDEMAND = 0x01; 
	
	public static final byte SNP_RES_SIRIUSXM_NOW_PLAYING_MODE_TYPE_CHANNEL = 0x00; 
	public static final byte SNP_RES_SIRIUSXM_NOW_PLAYING_MODE_TYPE_ONDEMAND = 0x01; 
	
	/**
	 * Control types are a plain enumeration from 0x00 to 0x09, unlike the status bits: REPEAT_ALL
	 * is 0x04 here but 0x40 as a status flag.
	 */
	public static final byte SNP_REQ_SIRIUSXM_SET_CONTROL_TYPE_SHUFFLE_ON = 0x00; 	
	public static final byte SNP_REQ_SIRIUSXM_SET_CONTROL_TYPE_SHUFFLE_OFF = 0x01;   
	public static final byte SNP_REQ_SIRIUSXM_SET_CONTROL_TYPE_REPEAT_OFF = 0x02;   
	public static final byte SNP_REQ_SIRIUSXM_SET_CONTROL_TYPE_REPEAT_ONCE = 0x03;   
	public static final byte SNP_REQ_SIRIUSXM_SET_CONTROL_TYPE_REPEAT_ALL = 0x04;   
	public static final byte SNP_REQ_SIRIUSXM_SET_CONTROL_TYPE_SKIP_MINUS = 0x05;   
	public static final byte SNP_REQ_SIRIUSXM_SET_CONTROL_TYPE_PLAY = 0x06;  
	public static final byte SNP_REQ_SIRIUSXM_SET_CONTROL_TYPE_PAUSE = 0x07;   
	public static final byte SNP_REQ_SIRIUSXM_SET_CONTROL_TYPE_STOP = 0x08;   
	public static final byte SNP_REQ_SIRIUSXM_SET_CONTROL_TYPE_SKIP_PLUS = 0x09;   

	public static final byte SNP_REQ_SIRIUSXM_OPTIONS_BAR_TYPE_CHANNEL = 0x00;   
	public static final byte SNP_REQ_SIRIUSXM_OPTIONS_BAR_TYPE_ONDEMAND = 0x01;   
	
	/**
	 * Option codes run 0 to 4, and the hold-action groups below number from 0 on their own, so
	 * CHANNEL_INFO is 3 here but 2 as a channel hold action.
	 */
	public static final byte SNP_REQ_SIRIUSXM_OPTIONS_TYPE_START_NOW = 0x00;     
	public static final byte SNP_REQ_SIRIUSXM_OPTIONS_TYPE_GO_TO_LIVE = 0x01;     
	public static final byte SNP_REQ_SIRIUSXM_OPTIONS_TYPE_ADD_TO_FAVORITES = 0x02;      
	public static final byte SNP_REQ_SIRIUSXM_OPTIONS_TYPE_CHANNEL_INFO = 0x03;    
	public static final byte SNP_REQ_SIRIUSXM_OPTIONS_TYPE_SHOW_INFO = 0x04;     
	
	public static final byte SNP_REQ_SIRIUSXM_TUNE_TO_NEW_CHANNEL_TYPE_CHANNEL = 0x00 ;   
	public static final byte SNP_REQ_SIRIUSXM_TUNE_TO_NEW_CHANNEL_TYPE_ONDEMAND = 0x01 ;     
	
	public static final byte SNP_REQ_SIRIUSXM_CHANNELS_LIST_ITEM_HOLD_REQUIRED_ACTION_TYPE_PLAY_NOW = 0x00;      
	public static final byte SNP_REQ_SIRIUSXM_CHANNELS_LIST_ITEM_HOLD_REQUIRED_ACTION_TYPE_ADD_TO_FAVORITES = 0x01;      
	public static final byte SNP_REQ_SIRIUSXM_CHANNELS_LIST_ITEM_HOLD_REQUIRED_ACTION_TYPE_CHANNEL_INFO = 0x02;      

	/**
	 * Episode hold actions have two codes, PLAY_NOW 0 and SHOW_INFO 1, so SHOW_INFO shares the
	 * value 1 with ADD_TO_FAVORITES in the channel hold group.
	 */
	public static final byte SNP_REQ_SIRIUSXM_SELECT_EPISODE_LIST_ITEM_HOLD_ACTION_TYPE_PLAY_NOW = 0x00;  
	public static final byte SNP_REQ_SIRIUSXM_SELECT_EPISODE_LIST_ITEM_HOLD_ACTION_TYPE_SHOW_INFO = 0x01;      
}
