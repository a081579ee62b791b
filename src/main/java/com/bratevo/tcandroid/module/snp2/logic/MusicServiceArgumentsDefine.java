/*
 * Byte constants for SNP music-service responses: playback, repeat and shuffle status values,
 * album artwork type, and now-playing mode and play types for Rhapsody, SiriusXM and Deezer. Each
 * group has its own numbering starting at 0, so equal values in different groups mean different
 * things.
 */
package com.bratevo.tcandroid.module.snp2.logic;

public class MusicServiceArgumentsDefine 
{
	/**
	 * The eight nonzero status values are each a different single bit, from shuffle off at 0x01 up
	 * to stop at 0x80.
	 */
	public static final byte SNP_RES_MUSICSERVICE_STATUS_TYPE_REWIND_OFF = 0;
	public static final byte SNP_RES_MUSICSERVICE_STATUS_TYPE_PLAYIG = 32;
	public static final byte SNP_RES_MUSICSERVICE_STATUS_TYPE_PAUSE = 64;
	/**
	 * -128 is the signed byte form of 0x80, since Java bytes range from -128 to 127.
	 */
	public static final byte SNP_RES_MUSICSERVICE_STATUS_TYPE_STOP = -128;
	
	public static final byte SNP_RES_MUSICSERVICE_STATUS_TYPE_REPEAT_OFF = 4;
	public static final byte SNP_RES_MUSICSERVICE_STATUS_TYPE_REPEAT_ONCE = 8;
	public static final byte SNP_RES_MUSICSERVICE_STATUS_TYPE_REPEAT_ALL = 16;
	
	public static final byte SNP_RES_MUSICSERVICE_STATUS_TYPE_SHUFFLE_OFF = 1;
	public static final byte SNP_RES_MUSICSERVICE_STATUS_TYPE_SHUFFLE_ON = 2;
	
	public static final byte SNP_RES_MUSICSERVICE_STATUS_TYPE_FORWARD_OFF = 0;
	
	/**
	 * These five constants all equal 0, so comparing a value against any of them gives the same
	 * result.
	 */
	public static final byte SNP_RES_MUSICSERVICE_STATUS_TYPE_THUMBS_DOWN = 0;
	public static final byte SNP_RES_MUSICSERVICE_STATUS_TYPE_THUMBS_UP = 0;
	public static final byte SNP_RES_MUSICSERVICE_STATUS_TYPE_THUMBS_NOT_ASSIGNED = 0;
	public static final byte SNP_RES_MUSICSERVICE_STATUS_TYPE_SKIP_PLUS_OFF = 0;
	public static final byte SNP_RES_MUSICSERVICE_STATUS_TYPE_SKIP_MINUS_OFF = 0;			

	/**
	 * 1 means the response carries artwork as a URL, 0 means no artwork data.
	 */
	public static final byte SNP_RES_MUSICSERVICE_ALBUM_ARTWORK_TYPE_NONE_DATA = 0;
	public static final byte SNP_RES_MUSICSERVICE_ALBUM_ARTWORK_TYPE_URL_DATA = 1;
	
	/**
	 * Mode and play type are separate fields, so RADIO_STATION is 1 in both sets.
	 */
	public static final byte SNP_RES_MUSICSERVICE_RHAPSODY_NOW_PLAYING_MODE_TYPE_NORMAL = 0;
	public static final byte SNP_RES_MUSICSERVICE_RHAPSODY_NOW_PLAYING_MODE_TYPE_RADIO_STATION = 1;
	public static final byte SNP_RES_MUSICSERVICE_RHAPSODY_NOW_PLAYING_PLAY_TYPE_NONE = 0;
	public static final byte SNP_RES_MUSICSERVICE_RHAPSODY_NOW_PLAYING_PLAY_TYPE_RADIO_STATION = 1;
	public static final byte SNP_RES_MUSICSERVICE_RHAPSODY_NOW_PLAYING_PLAY_TYPE_PLAYLIST = 2;
	
	public static final byte SNP_RES_MUSICSERVICE_SIRIUSXM_NOW_PLAYING_MODE_TYPE_CHANNEL = 0;
	public static final byte SNP_RES_MUSICSERVICE_SIRIUSXM_NOW_PLAYING_MODE_TYPE_ONDEMAND = 1;
	public static final byte SNP_RES_MUSICSERVICE_SIRIUSXM_NOW_PLAYING_PLAY_MODE_TYPE_RADIO_STATION = 0;
	public static final byte SNP_RES_MUSICSERVICE_SIRIUSXM_NOW_PLAYING_PLAY_MODE_TYPE_PODCAST = 1;
	
	/**
	 * Deezer play types run 0 to 6 with no gaps, 0 meaning none.
	 */
	public static final byte SNP_RES_MUSICSERVICE_DEEZER_NOW_PLAYING_MODE_TYPE_NONE = 0;
	public static final byte SNP_RES_MUSICSERVICE_DEEZER_NOW_PLAYING_MODE_TYPE_STATION = 1;
	public static final byte SNP_RES_MUSICSERVICE_DEEZER_NOW_PLAYING_PLAY_TYPE_NONE = 0;
	public static final byte SNP_RES_MUSICSERVICE_DEEZER_NOW_PLAYING_PLAY_TYPE_STATION = 1;
	public static final byte SNP_RES_MUSICSERVICE_DEEZER_NOW_PLAYING_PLAY_TYPE_PLAYLIST = 2;
	public static final byte SNP_RES_MUSICSERVICE_DEEZER_NOW_PLAYING_PLAY_TYPE_ARTIST_STATION = 3;
	public static final byte SNP_RES_MUSICSERVICE_DEEZER_NOW_PLAYING_PLAY_TYPE_START_FLOW = 4;
	public static final byte SNP_RES_MUSICSERVICE_DEEZER_NOW_PLAYING_PLAY_TYPE_FAVORITE_TRAKCS = 5;
	public static final byte SNP_RES_MUSICSERVICE_DEEZER_NOW_PLAYING_PLAY_TYPE_USER_MP3 = 6;
}
