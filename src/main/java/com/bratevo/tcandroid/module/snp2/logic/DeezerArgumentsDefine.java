/*
 * Holds numeric codes as constants, grouped by shared name prefix into SNP_REQ_ and SNP_RES_
 * groups that cover list kinds, option menus, required actions, playback controls, library edits
 * and now-playing modes. Most groups number their members from 0x00 upward, so the same value
 * recurs across groups and only means something when compared against the group it belongs to.
 * Many REQ groups have a RES twin with the same names and values, so a value read from one side
 * matches the constant of the other. Every field is a compile-time constant, so Java inlines the
 * value into code that uses it, and that code must be recompiled after a value here changes.
 */
package com.bratevo.tcandroid.module.snp2.logic;

public class DeezerArgumentsDefine {

	/**
	 * Only two album layouts exist, 0x00 and 0x01, so any other byte matches neither constant and
	 * falls through whatever comparison uses them.
	 */
	public final static byte SNP_RES_DEEZER_ALBUM_TYPE_NORMAL_TRACK_LIST				= 0x00;
	public final static byte SNP_RES_DEEZER_ALBUM_TYPE_MULTI_DISK_ALBUM					= 0x01;
	
	/**
	 * Divider kinds run 0x00 to 0x02 and share values with the album type group above, where 0x01
	 * means a multi-disk album rather than EPs.
	 */
	public final static byte SNP_RES_DEEZER_ALBUM_DIVIDER_TYPE_ALBUMS					= 0x00;
	public final static byte SNP_RES_DEEZER_ALBUM_DIVIDER_TYPE_EPS						= 0x01;
	public final static byte SNP_RES_DEEZER_ALBUM_DIVIDER_TYPE_SINGLES					= 0x02;
	
	/**
	 * These values equal the SNP_RES_DEEZER_LIST_TYPE group one for one, 0x00 to 0x04, so a list
	 * kind keeps its number whichever side it is compared on.
	 */
	public final static byte SNP_REQ_DEEZER_LIST_TYPE_ARTISTS_LIST						= 0x00;
	public final static byte SNP_REQ_DEEZER_LIST_TYPE_ARTISTIS_DISCOGRAPHY_LIST			= 0x01;
	public final static byte SNP_REQ_DEEZER_LIST_TYPE_TRACK_LIST_OF_AN_ALBUM			= 0x02;
	public final static byte SNP_REQ_DEEZER_LIST_TYPE_ARTIST_TOP_TRACKS					= 0x03;
	public final static byte SNP_REQ_DEEZER_LIST_TYPE_SIMILAR_ARTISTS					= 0x04;
	
	/**
	 * The hold types reuse low values with different meanings: 0x01 is a track list here but a
	 * discography list in the LIST_TYPE group above, so the two groups cannot be swapped.
	 */
	public final static byte SNP_REQ_DEEZER_LIST_ITEM_HOLD_TYPE_DISCOGRAPHY_ALBUMS		= 0x00;
	public final static byte SNP_REQ_DEEZER_LIST_ITEM_HOLD_TYPE_TRACK_LIST_OF_AN_ALBUM	= 0x01;
	public final static byte SNP_REQ_DEEZER_LIST_ITEM_HOLD_TYPE_TOP_TRACKS				= 0x02;

	/**
	 * Add and remove are separate codes per item kind, 0x00 to 0x04, rather than one action plus a
	 * flag.
	 */
	public final static byte SNP_REQ_DEEZER_LIST_OPTIONS_TYPE_ADD_TO_PLAYLIST			= 0x00;
	public final static byte SNP_REQ_DEEZER_LIST_OPTIONS_TYPE_ADD_ARTIST_TO_LIBRARY		= 0x01;
	public final static byte SNP_REQ_DEEZER_LIST_OPTIONS_TYPE_ADD_ALBUM_TO_LIBRARY		= 0x02;
	public final static byte SNP_REQ_DEEZER_LIST_OPTIONS_TYPE_REMOVE_ARTIST_FROM_LIBRARY= 0x03;
	public final static byte SNP_REQ_DEEZER_LIST_OPTIONS_TYPE_REMOVE_ALBUM_FROM_LIBRARY= 0x04;
	
	/**
	 * This group names the kind of item acted on, while the OPTIONS_TYPE group below names the
	 * action, and both start at 0x00, so 0x00 is a track here but add to favorites there.
	 */
	public final static byte SNP_REQ_DEEZER_OPTIONS_REQUIRED_ACTION_TYPE_TRACK			= 0x00;
	public final static byte SNP_REQ_DEEZER_OPTIONS_REQUIRED_ACTION_TYPE_ALBUM			= 0x01;
	public final static byte SNP_REQ_DEEZER_OPTIONS_REQUIRED_ACTION_TYPE_ARTIST			= 0x02;
	public final static byte SNP_REQ_DEEZER_OPTIONS_REQUIRED_ACTION_TYPE_STATION		= 0x03;
	public final static byte SNP_REQ_DEEZER_OPTIONS_REQUIRED_ACTION_TYPE_PLAYLIST		= 0x04;
	
	public final static byte SNP_REQ_DEEZER_OPTIONS_TYPE_ADD_TO_FAVORITES				= 0x00;
	public final static byte SNP_REQ_DEEZER_OPTIONS_TYPE_ADD_TO_PLAYLIST				= 0x01;
	public final static byte SNP_REQ_DEEZER_OPTIONS_TYPE_ADD_TO_LIBRARY					= 0x02;
	public final static byte SNP_REQ_DEEZER_OPTIONS_TYPE_ARTIST_PAGE					= 0x03;
	
	/**
	 * The order matches SEARCH_REQUIRED_ACTION_TYPE further down, artists 0x00 through playlists
	 * 0x03, so a search list value equals the search action value for the same kind.
	 */
	public final static byte SNP_RES_DEEZER_SEARCH_LIST_TYPE_ARTISTS					= 0x00;
	public final static byte SNP_RES_DEEZER_SEARCH_LIST_TYPE_ALBUMS						= 0x01;
	public final static byte SNP_RES_DEEZER_SEARCH_LIST_TYPE_TRACKS						= 0x02;
	public final static byte SNP_RES_DEEZER_SEARCH_LIST_TYPE_PLAYLISTS					= 0x03;
	
	public final static byte SNP_RES_DEEZER_LIST_TYPE_ARTISTS_LIST						= 0x00;
	public final static byte SNP_RES_DEEZER_LIST_TYPE_ARTISTS_DISCOGRAPHY_LIST			= 0x01;
	public final static byte SNP_RES_DEEZER_LIST_TYPE_TRACK_LIST_OF_AN_ALBUM			= 0x02; //Track list of an album
	public final static byte SNP_RES_DEEZER_LIST_TYPE_ARTIST_TOP_TRACKS					= 0x03;
	public final static byte SNP_RES_DEEZER_LIST_TYPE_SIMILAR_ARTISTS					= 0x04;
	
	/**
	 * Unlike the byte groups this one is declared int; a byte compared against it is widened to
	 * int first, and the values 0x00 to 0x06 fit a byte either way.
	 */
	public final static int  SNP_RES_DEEZER_TOP_SEARCH									= 0x00;
	public final static int  SNP_RES_DEEZER_TOP_START_FLOW								= 0x01;
	public final static int  SNP_RES_DEEZER_TOP_HEAR_THIS								= 0x02;
	public final static int  SNP_RES_DEEZER_TOP_EXPLORE									= 0x03;
	public final static int  SNP_RES_DEEZER_TOP_CHARTS									= 0x04;
	public final static int  SNP_RES_DEEZER_TOP_RADIO_STATIONS							= 0x05;
	public final static int  SNP_RES_DEEZER_TOP_MY_LIBRARY								= 0x06;
	
	/**
	 * Two artwork states: 0x00 for no data and 0x01 when a URL follows.
	 */
	public final static byte SNP_RES_DEEZER_ARTWORK_TYPE_NONE_DATA						= 0x00;
	public final static byte SNP_RES_DEEZER_ARTWORK_TYPE_URL_DATA						= 0x01;
	
	/**
	 * Both values match the first two members of the NOW_PLAYING_PLAY_TYPE group further down,
	 * NONE 0x00 and STATION 0x01.
	 */
	public final static byte SNP_RES_DEEZER_NOW_PLAYING_MODE_TYPE_NONE					= 0x00;
	public final static byte SNP_RES_DEEZER_NOW_PLAYING_MODE_TYPE_STATION				= 0x01;
	
	/**
	 * From 0x01 to 0x06 these line up by value and name with NOW_PLAYING_PLAY_TYPE (station,
	 * playlist, artist station, start flow, favorite tracks, user MP3); only 0x00 differs, NORMAL
	 * here and NONE there.
	 */
	public final static byte SNP_REQ_DEEZER_OPTIONS_BAR_TYPE_NORMAL						= 0x00;
	public final static byte SNP_REQ_DEEZER_OPTIONS_BAR_TYPE_RADIO_STATION				= 0x01;
	public final static byte SNP_REQ_DEEZER_OPTIONS_BAR_TYPE_PLAYLIST					= 0x02;
	public final static byte SNP_REQ_DEEZER_OPTIONS_BAR_TYPE_ARTIST_STATION				= 0x03;
	public final static byte SNP_REQ_DEEZER_OPTIONS_BAR_TYPE_START_FLOW					= 0x04;
	public final static byte SNP_REQ_DEEZER_OPTIONS_BAR_TYPE_FAVORITES_TRACKS			= 0x05;
	public final static byte SNP_REQ_DEEZER_OPTIONS_BAR_TYPE_USER_MP3					= 0x06;
	
	/**
	 * Eleven contiguous codes, 0x00 to 0x0A, with each shuffle and repeat state having its own
	 * code, so setting repeat once sends 0x03 rather than a toggle.
	 */
	public final static byte SNP_REQ_DEEZER_SET_CONTROL_TYPE_SHUFFLE_ON					= 0x00;
	public final static byte SNP_REQ_DEEZER_SET_CONTROL_TYPE_SHUFFLE_OFF				= 0x01;
	public final static byte SNP_REQ_DEEZER_SET_CONTROL_TYPE_REPEAT_OFF					= 0x02;
	public final static byte SNP_REQ_DEEZER_SET_CONTROL_TYPE_REPEAT_ONCE				= 0x03;
	public final static byte SNP_REQ_DEEZER_SET_CONTROL_TYPE_REPEAT_ALL					= 0x04;
	public final static byte SNP_REQ_DEEZER_SET_CONTROL_TYPE_SKIP_MINUS					= 0x05;
	public final static byte SNP_REQ_DEEZER_SET_CONTROL_TYPE_PLAY						= 0x06;
	public final static byte SNP_REQ_DEEZER_SET_CONTROL_TYPE_PAUSE						= 0x07;
	public final static byte SNP_REQ_DEEZER_SET_CONTROL_TYPE_STOP						= 0x08;
	public final static byte SNP_REQ_DEEZER_SET_CONTROL_TYPE_SKIP_PLUS					= 0x09;
	public final static byte SNP_REQ_DEEZER_SET_CONTROL_TYPE_DONT_PLAY_AGAIN			= 0x0A;
	
	/**
	 * The request and response chart groups are identical: albums 0x00, artists 0x01, playlists
	 * 0x02, tracks 0x03.
	 */
	public final static byte SNP_REQ_DEEZER_CHARTS_LIST_TYPE_ALBUMS						= 0x00;
	public final static byte SNP_REQ_DEEZER_CHARTS_LIST_TYPE_ARTISTS					= 0x01;
	public final static byte SNP_REQ_DEEZER_CHARTS_LIST_TYPE_PLAYLISTS					= 0x02;
	public final static byte SNP_REQ_DEEZER_CHARTS_LIST_TYPE_TRACKS						= 0x03;
	
	public final static byte SNP_RES_DEEZER_CHARTS_LIST_TYPE_ALBUMS						= 0x00;
	public final static byte SNP_RES_DEEZER_CHARTS_LIST_TYPE_ARTISTS					= 0x01;
	public final static byte SNP_RES_DEEZER_CHARTS_LIST_TYPE_PLAYLISTS					= 0x02;
	public final static byte SNP_RES_DEEZER_CHARTS_LIST_TYPE_TRACKS						= 0x03;
	
	/**
	 * Eight library list kinds, 0x00 to 0x07, matched value for value by the
	 * SNP_REQ_DEEZER_MY_LIBRARY_LIST_TYPE group below.
	 */
	public final static byte SNP_RES_DEEZER_MY_LIBRARY_LIST_TYPE_FAVORITE_TRACKS		= 0x00;
	public final static byte SNP_RES_DEEZER_MY_LIBRARY_LIST_TYPE_PLAYLISTS				= 0x01;
	public final static byte SNP_RES_DEEZER_MY_LIBRARY_LIST_TYPE_ALBUMS					= 0x02;
	public final static byte SNP_RES_DEEZER_MY_LIBRARY_LIST_TYPE_ARTISTS				= 0x03;
	public final static byte SNP_RES_DEEZER_MY_LIBRARY_LIST_TYPE_RADIO_STATIONS			= 0x04;
	public final static byte SNP_RES_DEEZER_MY_LIBRARY_LIST_TYPE_MY_MP3S				= 0x05;
	public final static byte SNP_RES_DEEZER_MY_LIBRARY_LIST_TYPE_FOLLOWING				= 0x06;
	public final static byte SNP_RES_DEEZER_MY_LIBRARY_LIST_TYPE_FOLLOWERS				= 0x07;
	
	public final static byte SNP_REQ_DEEZER_MY_LIBRARY_LIST_TYPE_FAVORITE_TRACKS		= 0x00;
	public final static byte SNP_REQ_DEEZER_MY_LIBRARY_LIST_TYPE_PLAYLISTS				= 0x01;
	public final static byte SNP_REQ_DEEZER_MY_LIBRARY_LIST_TYPE_ALBUMS					= 0x02;
	public final static byte SNP_REQ_DEEZER_MY_LIBRARY_LIST_TYPE_ARTISTS				= 0x03;
	public final static byte SNP_REQ_DEEZER_MY_LIBRARY_LIST_TYPE_RADIO_STATIONS			= 0x04;
	public final static byte SNP_REQ_DEEZER_MY_LIBRARY_LIST_TYPE_MY_MP3S				= 0x05;
	public final static byte SNP_REQ_DEEZER_MY_LIBRARY_LIST_TYPE_FOLLOWING				= 0x06;
	public final static byte SNP_REQ_DEEZER_MY_LIBRARY_LIST_TYPE_FOLLOWERS				= 0x07;
	
	/**
	 * These two sit at 0x62 and 0x63, outside the 0x00 to 0x07 range used by the list types above,
	 * so they never share a value with a list kind under the same prefix.
	 */
	public final static byte SNP_REQ_DEEZER_MY_LIBRARY_LIST_TYPE_TOP_ANOTHER_USER		= 0x62;
	public final static byte SNP_REQ_DEEZER_MY_LIBRARY_LIST_TYPE_TOP					= 0x63;
	
	/**
	 * Remove list types do not follow the library list numbering, because tracks of a playlist
	 * take 0x02 and push the rest up: albums are 0x02 as a list type but 0x03 here, so a list type
	 * value cannot be reused as a remove type.
	 */
	public final static byte SNP_REQ_DEEZER_MY_LIBRARY_REMOVE_LIST_TYPE_FAVORITE_TRACKS	= 0x00;
	public final static byte SNP_REQ_DEEZER_MY_LIBRARY_REMOVE_LIST_TYPE_PLAYLISTS		= 0x01;
	public final static byte SNP_REQ_DEEZER_MY_LIBRARY_REMOVE_LIST_TYPE_TRACKS_OF_PLAYLIST	= 0x02;
	public final static byte SNP_REQ_DEEZER_MY_LIBRARY_REMOVE_LIST_TYPE_ALBUMS			= 0x03;
	public final static byte SNP_REQ_DEEZER_MY_LIBRARY_REMOVE_LIST_TYPE_ARTISTS			= 0x04;
	public final static byte SNP_REQ_DEEZER_MY_LIBRARY_REMOVE_LIST_TYPE_RADIO_STATIONS	= 0x05;
	
	public final static byte SNP_RES_DEEZER_MY_LIBRARY_REMOVE_LIST_TYPE_FAVORITE_TRACKS	= 0x00;
	public final static byte SNP_RES_DEEZER_MY_LIBRARY_REMOVE_LIST_TYPE_PLAYLISTS		= 0x01;
	public final static byte SNP_RES_DEEZER_MY_LIBRARY_REMOVE_LIST_TYPE_TRACKS_OF_PLAYLIST	= 0x02;
	public final static byte SNP_RES_DEEZER_MY_LIBRARY_REMOVE_LIST_TYPE_ALBUMS			= 0x03;
	public final static byte SNP_RES_DEEZER_MY_LIBRARY_REMOVE_LIST_TYPE_ARTISTS			= 0x04;
	public final static byte SNP_RES_DEEZER_MY_LIBRARY_REMOVE_LIST_TYPE_RADIO_STATIONS	= 0x05;
	
	/**
	 * This numbering differs again: albums are 0x02 here but 0x03 in the remove list group, and
	 * stations 0x04 here but 0x05 there.
	 */
	public final static byte SNP_REQ_DEEZER_MY_LIBRARY_LIST_OPTIONS_TYPE_REMOVE_TRACK	= 0x00;
	public final static byte SNP_REQ_DEEZER_MY_LIBRARY_LIST_OPTIONS_TYPE_REMOVE_PLAYLIST= 0x01;
	public final static byte SNP_REQ_DEEZER_MY_LIBRARY_LIST_OPTIONS_TYPE_REMOVE_ALBUM	= 0x02;
	public final static byte SNP_REQ_DEEZER_MY_LIBRARY_LIST_OPTIONS_TYPE_REMOVE_ARTIST	= 0x03;
	public final static byte SNP_REQ_DEEZER_MY_LIBRARY_LIST_OPTIONS_TYPE_REMOVE_STATION = 0x04;
	
	/**
	 * The value is a yes/no flag, 0x00 when the item is not in the library and 0x01 when it is.
	 */
	public final static byte SNP_RES_DEEZER_MY_LIBRARY_ITEM_TYPE_NOT_EXIT_IN_MY_LIBRARY= 0x00;
	public final static byte SNP_RES_DEEZER_MY_LIBRARY_ITEM_TYPE_EXIST_IN_MY_LIBRARY	= 0x01;
	
	/**
	 * The response and request hear-this item groups use the same four values, track 0x00 to
	 * station 0x03.
	 */
	public final static byte SNP_RES_DEEZER_HEAR_THIS_ITEM_TYPE_TRACK					= 0x00;
	public final static byte SNP_RES_DEEZER_HEAR_THIS_ITEM_TYPE_ALBUM					= 0x01;
	public final static byte SNP_RES_DEEZER_HEAR_THIS_ITEM_TYPE_PLAYLIST				= 0x02;
	public final static byte SNP_RES_DEEZER_HEAR_THIS_ITEM_TYPE_STATION					= 0x03;
	
	public final static byte SNP_REQ_DEEZER_HEAR_THIS_LIST_ITEM_TYPE_TRACK				= 0x00;
	public final static byte SNP_REQ_DEEZER_HEAR_THIS_LIST_ITEM_TYPE_ALBUM				= 0x01;
	public final static byte SNP_REQ_DEEZER_HEAR_THIS_LIST_ITEM_TYPE_PLAYLIST			= 0x02;
	public final static byte SNP_REQ_DEEZER_HEAR_THIS_LIST_ITEM_TYPE_STATION			= 0x03;
	
	/**
	 * Stations are 0x00 here but 0x03 in the hear-this groups, so an item type from one group
	 * cannot be passed as the other.
	 */
	public final static byte SNP_REQ_DEEZER_ADD_TO_FAVORITES_ITEM_TYPE_STATION			= 0x00;
	public final static byte SNP_REQ_DEEZER_ADD_TO_FAVORITES_ITEM_TYPE_PLAYLISTS		= 0x01;
	public final static byte SNP_REQ_DEEZER_ADD_TO_FAVORITES_ITEM_TYPE_ARTIST_STATION	= 0x02;
	
	public final static byte SNP_REQ_DEEZER_ADD_ITEM_PLAYLIST_LIST_TYPE_TRACK			= 0x00;
	public final static byte SNP_REQ_DEEZER_ADD_ITEM_PLAYLIST_LIST_TYPE_ALBUMS			= 0x01;
	
	public final static byte SNP_RES_DEEZER_ADD_ITEM_PLAYLIST_LIST_TYPE_TRACK			= 0x00;
	public final static byte SNP_RES_DEEZER_ADD_ITEM_PLAYLIST_LIST_TYPE_ALBUMS			= 0x01;
	
	/**
	 * 0x00 picks the create-a-new-playlist entry and 0x01 an existing playlist.
	 */
	public final static byte SNP_REQ_DEEZER_ADD_ITEM_PLAYLIST_LIST_ITEM_TYPE_CREATE_A_NEW_PLAYLIST	= 0x00;
	public final static byte SNP_REQ_DEEZER_ADD_ITEM_PLAYLIST_LIST_ITEM_TYPE_ADDED_TO_PLAYLISTS	= 0x01;
	
	/**
	 * Play now 0x00 and add to library 0x01 are shared with the charts and list hold groups below,
	 * but the third value, 0x02, means add to favorites here.
	 */
	public final static byte SNP_REQ_DEEZER_GENRE_STATION_LIST_ITEM_HOLD_REQUIRED_ACTION_TYPE_PLAY_NOW			= 0x00;
	public final static byte SNP_REQ_DEEZER_GENRE_STATION_LIST_ITEM_HOLD_REQUIRED_ACTION_TYPE_ADD_TO_LIBRARY	= 0x01;
	public final static byte SNP_REQ_DEEZER_GENRE_STATION_LIST_ITEM_HOLD_REQUIRED_ACTION_TYPE_ADD_TO_FAVORITES	= 0x02;
	
	/**
	 * The charts group is the only hold group with four actions; add to playlist is 0x03 here but
	 * 0x02 in the plain list hold group.
	 */
	public final static byte SNP_REQ_DEEZER_CHARTS_LIST_ITEM_HOLD_REQUIRED_ACTION_TYPE_PLAY_NOW			= 0x00;
	public final static byte SNP_REQ_DEEZER_CHARTS_LIST_ITEM_HOLD_REQUIRED_ACTION_TYPE_ADD_TO_LIBRARY	= 0x01;
	public final static byte SNP_REQ_DEEZER_CHARTS_LIST_ITEM_HOLD_REQUIRED_ACTION_TYPE_ADD_TO_FAVORITE	= 0x02;
	public final static byte SNP_REQ_DEEZER_CHARTS_LIST_ITEM_HOLD_REQUIRED_ACTION_TYPE_ADD_TO_PLAYLIST	= 0x03;
	
	/**
	 * Four actions on a selected artist, 0x00 to 0x03, separate from the hold actions.
	 */
	public final static byte SNP_REQ_DEEZER_LIST_ITEM_SELECT_TYPE_PLAY_ARTIST_RADIO		= 0x00;
	public final static byte SNP_REQ_DEEZER_LIST_ITEM_SELECT_TYPE_DISCOGRAPHY			= 0x01;
	public final static byte SNP_REQ_DEEZER_LIST_ITEM_SELECT_TYPE_SIMILAR_ARTISTS		= 0x02;
	public final static byte SNP_REQ_DEEZER_LIST_ITEM_SELECT_TYPE_TOP_TRACKS			= 0x03;
	
	/**
	 * In this group 0x00 removes from the library, whereas 0x00 means play now in the other hold
	 * action groups.
	 */
	public final static byte SNP_REQ_DEEZER_MY_LIBRARY_LIST_ITEM_HOLD_REQUIRED_ACTION_TYPE_REMOVE_FROM_LIBRARY = 0x00;
	public final static byte SNP_REQ_DEEZER_MY_LIBRARY_LIST_ITEM_HOLD_REQUIRED_ACTION_TYPE_ADD_TO_PLAYLIST	= 0x01;
	public final static byte SNP_REQ_DEEZER_MY_LIBRARY_LIST_ITEM_HOLD_REQUIRED_ACTION_TYPE_ADD_TO_FAVORITES	= 0x02;
	
	public final static byte SNP_REQ_DEEZER_LIST_ITEM_HOLD_REQUIRED_ACTION_TYPE_PLAY_NOW	= 0x00;
	public final static byte SNP_REQ_DEEZER_LIST_ITEM_HOLD_REQUIRED_ACTION_TYPE_ADD_TO_LIBRARY	= 0x01;
	public final static byte SNP_REQ_DEEZER_LIST_ITEM_HOLD_REQUIRED_ACTION_TYPE_ADD_TO_PLAYLIST	= 0x02;
	
	/**
	 * Same order and values as the SEARCH_LIST_TYPE response group above.
	 */
	public final static byte SNP_REQ_DEEZER_SEARCH_REQUIRED_ACTION_TYPE_ARTISTS			= 0x00;
	public final static byte SNP_REQ_DEEZER_SEARCH_REQUIRED_ACTION_TYPE_ALBUMS			= 0x01;
	public final static byte SNP_REQ_DEEZER_SEARCH_REQUIRED_ACTION_TYPE_TRACKS			= 0x02;
	public final static byte SNP_REQ_DEEZER_SEARCH_REQUIRED_ACTION_TYPE_PLAYLISTS		= 0x03;
	
	/**
	 * Yes/no flag: 0x01 when the playlist is the user's own.
	 */
	public final static byte SNP_RES_DEEZER_MY_PLAYLIST_TYPE_NOT_MY_PLAYLIST			= 0x00;
	public final static byte SNP_RES_DEEZER_MY_PLAYLIST_TYPE_MY_PLAYLIST				= 0x01;
	
	/**
	 * Seven play types, 0x00 to 0x06; see the options bar group above for how 0x01 to 0x06 line up
	 * with it.
	 */
	public final static byte SNP_RES_DEEZER_NOW_PLAYING_PLAY_TYPE_NONE					= 0x00;
	public final static byte SNP_RES_DEEZER_NOW_PLAYING_PLAY_TYPE_STATION				= 0x01;
	public final static byte SNP_RES_DEEZER_NOW_PLAYING_PLAY_TYPE_PLAYLIST				= 0x02;
	public final static byte SNP_RES_DEEZER_NOW_PLAYING_PLAY_TYPE_ARTIST_STATION		= 0x03;
	public final static byte SNP_RES_DEEZER_NOW_PLAYING_PLAY_TYPE_START_FLOW			= 0x04;
	public final static byte SNP_RES_DEEZER_NOW_PLAYING_PLAY_TYPE_FAVORITE_TRACKS		= 0x05;
	public final static byte SNP_RES_DEEZER_NOW_PLAYING_PLAY_TYPE_USER_MP3				= 0x06;
}
