/*
 * Holds byte codes for favorites lists: list mode, required action, reorder method, sort order and
 * two now-playing play modes. The sort group mixes per-source codes from 0x00 with ordering codes
 * from 0x71, so the two kinds never share a value.
 */
package com.bratevo.tcandroid.module.snp2.logic;

public class FavoritesArgumentsDefine {

	public final static byte SNP_REQ_FAVORITES_LIST_TYPE_NORMAL		= 0x00;
	public final static byte SNP_REQ_FAVORITES_LIST_TYPE_EDIT		= 0x01;
	
	public final static byte SNP_REQ_FAVORITES_REQUIRED_ACTION_TYPE_PLAY_NOW					= 0x00;
	public final static byte SNP_REQ_FAVORITES_REQUIRED_ACTION_TYPE_DELETE_FROM_FAVOIRTES_LIST	= 0x01;
	
	/**
	 * Three reorder methods, 0x00 to 0x02: swap two entries, replace one, or insert and shift the
	 * rest.
	 */
	public final static byte SNP_REQ_FAVORITES_REORDER_TYPE_SWAP						= 0x00;
	public final static byte SNP_REQ_FAVORITES_REORDER_TYPE_REPLACE						= 0x01;
	public final static byte SNP_REQ_FAVORITES_REORDER_TYPE_INSERT_AND_SHIFT_REMAINING	= 0x02;
	
	public final static byte SNP_REQ_FAVORITES_SORT_TYPE_DEFAULT				= 0x00;
	public final static byte SNP_REQ_FAVORITES_SORT_TYPE_MYMUSIC				= 0x01;
	public final static byte SNP_REQ_FAVORITES_SORT_TYPE_PANDORA				= 0x02;
	public final static byte SNP_REQ_FAVORITES_SORT_TYPE_RHAPSODY				= 0x03;
	public final static byte SNP_REQ_FAVORITES_SORT_TYPE_SIRIUSXM				= 0x04;
	public final static byte SNP_REQ_FAVORITES_SORT_TYPE_VTUNER					= 0x05;
	public final static byte SNP_REQ_FAVORITES_SORT_TYPE_DEEZER					= 0x06;
	/**
	 * The ordering codes are declared out of value order, user sorted 0x71, most recent 0x72,
	 * alphabetical 0x73, and sit well above the per-source codes 0x00 to 0x06.
	 */
	public final static byte SNP_REQ_FAVORITES_SORT_TYPE_MOST_RECENT			= 0x72;
	public final static byte SNP_REQ_FAVORITES_SORT_TYPE_ALPHABETICAL			= 0x73;
	public final static byte SNP_REQ_FAVORITES_SORT_TYPE_USER_SORTED			= 0x71;
	
	/**
	 * The two play mode groups agree only on 0x00 for a radio station; 0x01 means podcast here but
	 * playlist in the group below.
	 */
	public final static byte SNP_RES_FAVORITES_VTUNER_NOW_PLAYING_PLAY_MODE_RADIO_STATION	= 0x00;
	public final static byte SNP_RES_FAVORITES_VTUNER_NOW_PLAYING_PLAY_MODE_PODCAST			= 0x01;
	
	public final static byte SNP_RES_FAVORITES_DEEZER_NOW_PLAYING_PLAY_MODE_RADIO_STATION	= 0x00;
	public final static byte SNP_RES_FAVORITES_DEEZER_NOW_PLAYING_PLAY_MODE_PLAYLIST		= 0x01;
}
