/*
 * Holds byte codes for VTUNER lists, controls, options, play modes, artwork, sub-lists and status,
 * split into request (REQ) and response (RES) groups; the class contains only constants. Values
 * are reused across groups, so a byte has meaning only alongside the field it came from. For
 * example, 0x01 is VTUNER_FAVORITES as a list type but SHUFFLE_OFF as a control type.
 */
package com.bratevo.tcandroid.module.snp2.logic;

public class VTunerArgumentsDefine {
	/**
	 * Response list types run from 0x00 to 0x0F with no gaps and match the request list types
	 * value for value. For example, BROWSE_BY_GENRE is 0x0A on both sides.
	 */
	public static final byte SNP_RES_VTUNER_LIST_TYPE_SEARCH                          = (byte)0x00;
	public static final byte SNP_RES_VTUNER_LIST_TYPE_VTUNER_FAVORITES                = (byte)0x01;
	public static final byte SNP_RES_VTUNER_LIST_TYPE_LOCAL_STATIONS                  = (byte)0x02;
	public static final byte SNP_RES_VTUNER_LIST_TYPE_RECOMMENDED                     = (byte)0x03;
	public static final byte SNP_RES_VTUNER_LIST_TYPE_POPULAR_STATIONS_FOR_OVERALL    = (byte)0x04;
	public static final byte SNP_RES_VTUNER_LIST_TYPE_POPULAR_STATIONS_FOR_LOCATION   = (byte)0x05;
	public static final byte SNP_RES_VTUNER_LIST_TYPE_POPULAR_STATIONS_FOR_GENRES     = (byte)0x06;
	public static final byte SNP_RES_VTUNER_LIST_TYPE_POPULAR_STATIONS_FOR_LOCAL      = (byte)0x07;
	public static final byte SNP_RES_VTUNER_LIST_TYPE_BEST_OF_ON_NOW_FOR_LOCATION     = (byte)0x08;
	public static final byte SNP_RES_VTUNER_LIST_TYPE_BEST_OF_ON_NOW_FOR_GENRES       = (byte)0x09;
	public static final byte SNP_RES_VTUNER_LIST_TYPE_BROWSE_BY_GENRE                 = (byte)0x0A;
	public static final byte SNP_RES_VTUNER_LIST_TYPE_BROWSE_BY_LOCATION              = (byte)0x0B;
	public static final byte SNP_RES_VTUNER_LIST_TYPE_BROWSE_BY_AUDIO_PODCASTS        = (byte)0x0C;
	public static final byte SNP_RES_VTUNER_LIST_TYPE_SIMILAR_STATION                 = (byte)0x0D;
	public static final byte SNP_RES_VTUNER_LIST_TYPE_DIRECTORY_FOR_STATION           = (byte)0x0E;
	public static final byte SNP_RES_VTUNER_LIST_TYPE_DIRECTORY_FOR_PODCAST           = (byte)0x0F;
	
	public static final byte SNP_REQ_VTUNER_LIST_TYPE_SEARCH                          = (byte)0x00;
	public static final byte SNP_REQ_VTUNER_LIST_TYPE_VTUNER_FAVORITES                = (byte)0x01;
	public static final byte SNP_REQ_VTUNER_LIST_TYPE_LOCAL_STATIONS                  = (byte)0x02;
	public static final byte SNP_REQ_VTUNER_LIST_TYPE_RECOMMENDED                     = (byte)0x03;
	public static final byte SNP_REQ_VTUNER_LIST_TYPE_POPULAR_STATIONS_FOR_OVERALL    = (byte)0x04;
	public static final byte SNP_REQ_VTUNER_LIST_TYPE_POPULAR_STATIONS_FOR_LOCATION   = (byte)0x05;
	public static final byte SNP_REQ_VTUNER_LIST_TYPE_POPULAR_STATIONS_FOR_GENRES     = (byte)0x06;
	public static final byte SNP_REQ_VTUNER_LIST_TYPE_POPULAR_STATIONS_FOR_LOCAL      = (byte)0x07;
	public static final byte SNP_REQ_VTUNER_LIST_TYPE_BEST_OF_ON_NOW_FOR_LOCATION     = (byte)0x08;
	public static final byte SNP_REQ_VTUNER_LIST_TYPE_BEST_OF_ON_NOW_FOR_GENRES       = (byte)0x09;
	public static final byte SNP_REQ_VTUNER_LIST_TYPE_BROWSE_BY_GENRE                 = (byte)0x0A;
	public static final byte SNP_REQ_VTUNER_LIST_TYPE_BROWSE_BY_LOCATION              = (byte)0x0B;
	public static final byte SNP_REQ_VTUNER_LIST_TYPE_BROWSE_BY_AUDIO_PODCASTS        = (byte)0x0C;
	public static final byte SNP_REQ_VTUNER_LIST_TYPE_SIMILAR_STATION                 = (byte)0x0D;
	public static final byte SNP_REQ_VTUNER_LIST_TYPE_DIRECTORY_FOR_STATION           = (byte)0x0E;                                                   
	public static final byte SNP_REQ_VTUNER_LIST_TYPE_DIRECTORY_FOR_PODCAST           = (byte)0x0F; 
	/**
	 * Values 0x10 through 0x12 exist only on the request side; no response list type uses them.
	 */
	public static final byte SNP_REQ_VTUNER_LIST_TYPE_TOP                             = (byte)0x10; 
	//							17, 18
	public static final byte SNP_REQ_VTUNER_LIST_TYPE_POPULAR_STATION_TOP             = (byte)0x11;
	public static final byte SNP_REQ_VTUNER_LIST_TYPE_BEST_OF_ON_NOW_TOP              = (byte)0x12;
	
	// request기능
	public static final byte SNP_REQ_VTUNER_SET_CONTROL_TYPE_SHUFFLE_ON        = (byte)0x00;
	/**
	 * Set-control codes fill 0x00 to 0x0B with no gaps, but they are grouped by feature rather
	 * than by value. PLAY 0x06, PAUSE 0x07 and STOP 0x08 sit between SKIP_MINUS 0x05 and SKIP_PLUS
	 * 0x09, while REWIND and FORWARD take 0x0A and 0x0B. Check every group before choosing a
	 * value; the first free one is 0x0C.
	 */
	public static final byte SNP_REQ_VTUNER_SET_CONTROL_TYPE_SHUFFLE_OFF       = (byte)0x01;
	
	/**
	 * Repeat is one of three exclusive codes from 0x02 to 0x04, whereas the response status
	 * constants below use separate bits, 0x20 and 0x40, for the once and all modes.
	 */
	public static final byte SNP_REQ_VTUNER_SET_CONTROL_TYPE_REPEAT_OFF        = (byte)0x02;
	public static final byte SNP_REQ_VTUNER_SET_CONTROL_TYPE_REPEAT_ONCE       = (byte)0x03;
	public static final byte SNP_REQ_VTUNER_SET_CONTROL_TYPE_REPEAT_ALL        = (byte)0x04;
	
	public static final byte SNP_REQ_VTUNER_SET_CONTROL_TYPE_SKIP_MINUS        = (byte)0x05;
	public static final byte SNP_REQ_VTUNER_SET_CONTROL_TYPE_SKIP_PLUS         = (byte)0x09;
	
	public static final byte SNP_REQ_VTUNER_SET_CONTROL_TYPE_REWIND            = (byte)0x0A;
	public static final byte SNP_REQ_VTUNER_SET_CONTROL_TYPE_FORWARD           = (byte)0x0B;
	
	public static final byte SNP_REQ_VTUNER_SET_CONTROL_TYPE_PLAY              = (byte)0x06;
	public static final byte SNP_REQ_VTUNER_SET_CONTROL_TYPE_STOP              = (byte)0x08;
	public static final byte SNP_REQ_VTUNER_SET_CONTROL_TYPE_PAUSE             = (byte)0x07;
	
	/**
	 * Hold options and now-playing options are numbered separately. ADD_TO_FAVORITES is 0x01 here
	 * but 0x00 in the now-playing group, and STATION_INFO is 0x02 here but 0x01 there. A code must
	 * therefore come from the group that matches the request being built.
	 */
	public static final byte SNP_REQ_VTUNER_HOLD_OPTIONS_TYPE_PLAY_NOW                = (byte)0x00;
	public static final byte SNP_REQ_VTUNER_HOLD_OPTIONS_TYPE_ADD_TO_FAVORITES        = (byte)0x01;
	public static final byte SNP_REQ_VTUNER_HOLD_OPTIONS_TYPE_STATION_INFO            = (byte)0x02;
	
	public static final byte SNP_REQ_VTUNER_NOW_PLAYING_OPTIONS_TYPE_ADD_TO_FAVORITES = (byte)0x00;
	public static final byte SNP_REQ_VTUNER_NOW_PLAYING_OPTIONS_TYPE_STATION_INFO     = (byte)0x01;
	public static final byte SNP_REQ_VTUNER_NOW_PLAYING_OPTIONS_TYPE_SIMILAR_STATION  = (byte)0x02;
	public static final byte SNP_REQ_VTUNER_NOW_PLAYING_OPTIONS_TYPE_VTUENR_FAVORITES = (byte)0x03;
	
	/**
	 * Play mode uses the same two values, radio station 0x00 and podcast 0x01, on both the request
	 * and the response side.
	 */
	public static final byte SNP_REQ_VTUNER_NOW_PLAYING_PLAY_MODE_RADIO_STATION       = (byte)0x00;
	public static final byte SNP_REQ_VTUNER_NOW_PLAYING_PLAY_MODE_PODCAST             = (byte)0x01;
	
	/**
	 * Both artwork groups use 0x00 for NONE_DATA and 0x01 for URL_DATA, so either pair decodes the
	 * same byte identically.
	 */
	public static final byte SNP_RES_VTUNER_ALBUM_ARTWORK_TYPE_NONE_DATA              = (byte)0x00;
	public static final byte SNP_RES_VTUNER_ALBUM_ARTWORK_TYPE_URL_DATA               = (byte)0x01;
	
	public static final byte SNP_RES_VTUNER_LIST_SEARCH_TYPE_STATION                  = (byte)0x00;
	public static final byte SNP_RES_VTUNER_LIST_SEARCH_TYPE_SHOW                     = (byte)0x01;
	
	public static final byte SNP_RES_VTUNER_NOW_PLAYING_PLAY_MODE_RADIO_STATION       = (byte)0x00;
	public static final byte SNP_RES_VTUNER_NOW_PLAYING_PLAY_MODE_PODCAST             = (byte)0x01;
	
	public static final byte SNP_RES_VTUNER_ARTWORK_TYPE_NONE_DATA                    = (byte)0x00;
	public static final byte SNP_RES_VTUNER_ARTWORK_TYPE_URL_DATA                     = (byte)0x01;
	
	/**
	 * Sub-list kinds run from 0x00 to 0x03; any other byte matches none of them.
	 */
	public static final byte SNP_RES_VTUNER_SUB_LIST_TYPE_DIRECTORY                   = (byte)0x00;
	public static final byte SNP_RES_VTUNER_SUB_LIST_TYPE_STATION                     = (byte)0x01;
	public static final byte SNP_RES_VTUNER_SUB_LIST_TYPE_SHOW_ON_DEMAND              = (byte)0x02;
	public static final byte SNP_RES_VTUNER_SUB_LIST_TYPE_SHOW_EPISDOE                = (byte)0x03;
	
	/**
	 * NONE is 0x00, meaning no bit is set. Each flag after it occupies one distinct bit from 0x01
	 * to 0x80, so flags can be combined in one byte and tested separately with a bitwise AND. For
	 * example, a status of 0x21 has SHUFFLE_ON (0x01) and REPEAT_ONCE (0x20) set.
	 */
	public static final byte SNP_RES_VTUNER_STATUS_TYPE_NONE                          = (byte)0x00;
	public static final byte SNP_RES_VTUNER_STATUS_TYPE_SHUFFLE_ON                    = (byte)0x01;
	public static final byte SNP_RES_VTUNER_STATUS_TYPE_SKIP_MINUS_OFF                = (byte)0x02;
	public static final byte SNP_RES_VTUNER_STATUS_TYPE_SKIP_PLUS_OFF                 = (byte)0x04;
	public static final byte SNP_RES_VTUNER_STATUS_TYPE_REWIND_OFF                    = (byte)0x08;
	public static final byte SNP_RES_VTUNER_STATUS_TYPE_FORWARD_OFF                   = (byte)0x10;
	public static final byte SNP_RES_VTUNER_STATUS_TYPE_REPEAT_ONCE                   = (byte)0x20;
	public static final byte SNP_RES_VTUNER_STATUS_TYPE_REPEAT_ALL                    = (byte)0x40;
	/**
	 * Java bytes are signed, so (byte)0x80 holds -128. An equality test against a status read into
	 * an int as 128 is false unless the value is first cast to byte or masked with 0xFF. A bitwise
	 * AND test still works: 128 & -128 gives 128, which is nonzero.
	 */
	public static final byte SNP_RES_VTUNER_STATUS_TYPE_LIVE_OFF                      = (byte)0x80;
	
	/**
	 * These pairs, and the three playback states below, all equal 0x00, the same value as NONE. A
	 * bitwise AND of any status byte with one of them is therefore always zero.
	 */
	public static final byte SNP_RES_VTUNER_STATUS_TYPE_THUMBS_UP                     = (byte)0x00;
	public static final byte SNP_RES_VTUNER_STATUS_TYPE_THUMBS_DOWN                   = (byte)0x00; 
	
	public static final byte SNP_RES_VTUNER_STATUS_TYPE_REWIND                        = (byte)0x00;
	public static final byte SNP_RES_VTUNER_STATUS_TYPE_FORWARD                       = (byte)0x00; 
	
	public static final byte SNP_RES_VTUNER_STATUS_TYPE_PLAYIG                        = (byte)0x00; 
	public static final byte SNP_RES_VTUNER_STATUS_TYPE_STOP                          = (byte)0x00; 
	public static final byte SNP_RES_VTUNER_STATUS_TYPE_PAUSE                         = (byte)0x00; 
}
