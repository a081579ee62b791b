/*
 * Gathers the byte codes for station-radio messages. Requests use selectors for thumbs, search,
 * playback control, options, station hold, station creation and sort order. Replies use codes for
 * creation types, status bits, station list types and artwork formats. The class has only static
 * final byte fields and no methods. Most values restart at 0x00 in each group, so a constant means
 * something only within its own group.
 */
package com.bratevo.tcandroid.module.snp2.logic;

public class PandoraArgumentsDefine {
	
	// SNP Data Main Request & Response Type
	public static final byte SNP_REQ_PANDORA_THUMBS_TYPE_THUMBS_UP                              = 0x00;
	/**
	 * Thumbs selectors use 0x00 for up and 0x01 for down.
	 */
	public static final byte SNP_REQ_PANDORA_THUMBS_TYPE_THUMBS_DOWN                            = 0x01;
	
	/**
	 * Search selectors use 0x00 for artist and 0x01 for track.
	 */
	public static final byte SNP_REQ_PANDORA_FLING_SEARCH_TYPE_ARTIST                           = 0x00;
	public static final byte SNP_REQ_PANDORA_FLING_SEARCH_TYPE_TRACk                            = 0x01;
	
	/**
	 * These control codes are declared in numeric order from 0x00 to 0x09. Each has the same value
	 * as the same-named music-library control code, including PLAY 0x06, PAUSE 0x07, STOP 0x08 and
	 * SKIP_PLUS 0x09.
	 */
	public static final byte SNP_REQ_PANDORA_SET_CONTROL_TYPE_SHUFFLE_ON                        = 0x00;
	public static final byte SNP_REQ_PANDORA_SET_CONTROL_TYPE_SHUFFLE_OFF                       = 0x01;
	public static final byte SNP_REQ_PANDORA_SET_CONTROL_TYPE_REPEAT_OFF                        = 0x02;
	public static final byte SNP_REQ_PANDORA_SET_CONTROL_TYPE_REPEAT_ONCE                       = 0x03;
	public static final byte SNP_REQ_PANDORA_SET_CONTROL_TYPE_REPEAT_ALL                        = 0x04;
	public static final byte SNP_REQ_PANDORA_SET_CONTROL_TYPE_SKIP_MINUS                        = 0x05;
	public static final byte SNP_REQ_PANDORA_SET_CONTROL_TYPE_PLAY                              = 0x06;
	public static final byte SNP_REQ_PANDORA_SET_CONTROL_TYPE_PAUSE                             = 0x07;
	public static final byte SNP_REQ_PANDORA_SET_CONTROL_TYPE_STOP                              = 0x08;
	public static final byte SNP_REQ_PANDORA_SET_CONTROL_TYPE_SKIP_PLUS                         = 0x09;
	
	/**
	 * The option selectors run 0x00 to 0x07 with no gaps.
	 */
	public static final byte SNP_REQ_PANDORA_OPTIONS_TYPE_ADD_GLOBAL_FAVORITE                   = 0x00;
	public static final byte SNP_REQ_PANDORA_OPTIONS_TYPE_CREATE_NEW_STATION_THIS_ARTIST        = 0x01;
	public static final byte SNP_REQ_PANDORA_OPTIONS_TYPE_CREATE_NEW_STATION_THIS_TRACK         = 0x02;
	public static final byte SNP_REQ_PANDORA_OPTIONS_TYPE_BOOKMARK_THIS_ARTIST                  = 0x03;
	public static final byte SNP_REQ_PANDORA_OPTIONS_TYPE_BOOKMARK_THIS_TRACK                   = 0x04;
	public static final byte SNP_REQ_PANDORA_OPTIONS_TYPE_TIRED_THIS_TRACK                      = 0x05;
	public static final byte SNP_REQ_PANDORA_OPTIONS_TYPE_WHY_THIS_TRACK_PLAYING                = 0x06;
	public static final byte SNP_REQ_PANDORA_OPTIONS_TYPE_DELETE_THIS_STATION                    = 0x07;
	
	/**
	 * Station-hold actions use 0x00 for adding a global favorite and 0x01 for deleting from the
	 * list.
	 */
	public static final byte SNP_REQ_PANDORA_STATION_HOLD_TYPE_ADD_GLOBAL_FAVORITE              = 0x00;
	public static final byte SNP_REQ_PANDORA_STATION_HOLD_TYPE_DELETE_STATIONS_LIST             = 0x01;
	
	// Create New Station <<
	public static final byte SNP_REQ_PANDORA_CREATE_NEW_STATION_LIST_ITEM_TYPE_ARTIST           = 0x00;
	/**
	 * Together with ARTIST above, the list-item types run 0x00 to 0x03.
	 */
	public static final byte SNP_REQ_PANDORA_CREATE_NEW_STATION_LIST_ITEM_TYPE_TRACK            = 0x01;
	public static final byte SNP_REQ_PANDORA_CREATE_NEW_STATION_LIST_ITEM_TYPE_GENRE            = 0x02;
	public static final byte SNP_REQ_PANDORA_CREATE_NEW_STATION_LIST_ITEM_TYPE_SUB_GENRE        = 0x03;
	
	/**
	 * Here ARTIST_TRACK takes 0x00, which shifts ARTIST to 0x01 and SUB_GENRE to 0x04. The same
	 * names carry different values in the list-item group above.
	 */
	public static final byte SNP_REQ_PANDORA_CREATE_NEW_STAION_TYPE_ARTIST_TRACK                = 0x00;
	public static final byte SNP_REQ_PANDORA_CREATE_NEW_STAION_TYPE_ARTIST                      = 0x01;
	public static final byte SNP_REQ_PANDORA_CREATE_NEW_STAION_TYPE_TRACK                       = 0x02;
	public static final byte SNP_REQ_PANDORA_CREATE_NEW_STAION_TYPE_GENRE                       = 0x03;
	public static final byte SNP_REQ_PANDORA_CREATE_NEW_STAION_TYPE_SUB_GENRE                   = 0x04;
	
	// Create New Station >>
	
	// Sort Method <<
	public static final byte SNP_REQ_PANDORA_SORT_TYPE_DATE                                     = 0x00;
	/**
	 * Sort selectors use 0x00 for date, declared above, and 0x01 for alphabetical.
	 */
	public static final byte SNP_REQ_PANDORA_SORT_TYPE_AtoZ                                     = 0x01;
	// Sort Method >>
	
	//Normal Create New Station Type
	public static final byte SNP_RES_PANDORA_CREATE_NEW_NORMAL_STAION_TYPE_NONE                 = 0x00;
	/**
	 * After NONE at 0x00, the normal creation types run ARTIST 0x01, TRACK 0x02 and SUB_GENRE
	 * 0x03. These values do not match the same names in the reply group below, where ARTIST is
	 * 0x02, TRACK 0x03 and SUB_GENRE 0x05.
	 */
	public static final byte SNP_RES_PANDORA_CREATE_NEW_NORMAL_STAION_TYPE_ARTIST               = 0x01;
	public static final byte SNP_RES_PANDORA_CREATE_NEW_NORMAL_STAION_TYPE_TRACK                = 0x02;
	public static final byte SNP_RES_PANDORA_CREATE_NEW_NORMAL_STAION_TYPE_SUB_GENRE            = 0x03;
	
	// Create New Station Type
	public static final byte SNP_RES_PANDORA_CREATE_NEW_STAION_TYPE_NONE                        = 0x00;
	/**
	 * Each reply creation type is one more than the same-named request type, because NONE holds
	 * 0x00. For example, request ARTIST_TRACK 0x00 becomes reply 0x01, and request SUB_GENRE 0x04
	 * becomes reply 0x05.
	 */
	public static final byte SNP_RES_PANDORA_CREATE_NEW_STAION_TYPE_ARTIST_TRACK                = 0x01;
	public static final byte SNP_RES_PANDORA_CREATE_NEW_STAION_TYPE_ARTIST                      = 0x02;
	public static final byte SNP_RES_PANDORA_CREATE_NEW_STAION_TYPE_TRACK                       = 0x03;
	public static final byte SNP_RES_PANDORA_CREATE_NEW_STAION_TYPE_GENRE                       = 0x04;
	public static final byte SNP_RES_PANDORA_CREATE_NEW_STAION_TYPE_SUB_GENRE                   = 0x05;
	
	/**
	 * These status bits have the same values as the music-library set: 0x40, 0x20, 0x10, 0x08,
	 * 0x04, 0x02 and 0x01 are distinct single bits that can be combined with | and tested with &.
	 * THUMBS_DOWN and THUMBS_UP both evaluate to 0, so masking with them always yields 0.
	 */
	public static final byte SNP_RES_PANDORA_STATUS_TYPE_THUMBS_DOWN                            = (byte)(0x00 << 1);
	public static final byte SNP_RES_PANDORA_STATUS_TYPE_THUMBS_UP                              = (byte)(0x00);
	public static final byte SNP_RES_PANDORA_STATUS_TYPE_REPEAT_ALL                             = (byte)(0x01 << 6);
	public static final byte SNP_RES_PANDORA_STATUS_TYPE_REPEAT_ONCE                            = (byte)(0x01 << 5);
	public static final byte SNP_RES_PANDORA_STATUS_TYPE_FORWARD_OFF                            = (byte)(0x01 << 4);
	public static final byte SNP_RES_PANDORA_STATUS_TYPE_REWIND_OFF                             = (byte)(0x01 << 3);
	public static final byte SNP_RES_PANDORA_STATUS_TYPE_SKIP_PLUS_OFF                          = (byte)(0x01 << 2);
	public static final byte SNP_RES_PANDORA_STATUS_TYPE_SKIP_MINUS_OFF                         = (byte)(0x01 << 1);
	public static final byte SNP_RES_PANDORA_STATUS_TYPE_SHUFFLE_ON                             = (byte)(0x01);
	
	/**
	 * PAUSE, STOP, NONE and PLAYIG all equal 0x00, so a comparison cannot distinguish them.
	 */
	public static final byte SNP_RES_PANDORA_STATUS_TYPE_PAUSE                                  = (byte)(0x00);
	public static final byte SNP_RES_PANDORA_STATUS_TYPE_STOP                                   = (byte)(0x00);
	public static final byte SNP_RES_PANDORA_STATUS_TYPE_NONE                                   = (byte)(0x00);
	/**
	 * The two station-list types, 0x00 for artist and 0x01 for track, form their own group and are
	 * placed among the status constants.
	 */
	public static final byte SNP_RES_PANDORA_STAIOTN_LIST_TYPE_ARTIST                           = (byte)(0x00);
	public static final byte SNP_RES_PANDORA_STAIOTN_LIST_TYPE_TRACK                            = (byte)(0x01);
	public static final byte SNP_RES_PANDORA_STATUS_TYPE_PLAYIG                                 = (byte)(0x00);
	
	/**
	 * Station artwork has no raw-data code here, only 0x00 for none and 0x01 for URL.
	 */
	public static final byte SNP_RES_PANDORA_STATION_ARTWORK_TYPE_NONE_DATA                     = (byte)(0x00);
	public static final byte SNP_RES_PANDORA_STATION_ARTWORK_TYPE_URL_DATA                      = (byte)(0x01);
	
	/**
	 * Thumbnail artwork uses the same two codes as station artwork.
	 */
	public static final byte SNP_RES_PANDORA_THUMBNAIL_ARTWORK_TYPE_NONE_DATA                   = (byte)(0x00);
	public static final byte SNP_RES_PANDORA_THUMBNAIL_ARTWORK_TYPE_URL_DATA                    = (byte)(0x01);
	
}
