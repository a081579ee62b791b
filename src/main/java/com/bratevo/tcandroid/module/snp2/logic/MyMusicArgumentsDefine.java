/*
 * Gathers the byte codes for music-library messages. Requests use selectors for lists, options,
 * playback control, search, playlist edits and artwork. Replies use codes for results, playlist
 * sources, status bits and artwork formats. The class holds only static final fields, with no
 * state and no methods, so no call order applies. Most groups start at 0x00, and values repeat
 * freely across groups.
 */
package com.bratevo.tcandroid.module.snp2.logic;

public class MyMusicArgumentsDefine {
	
	// SNP Data Main Request & Response Type
	public static final byte SNP_REQ_MYMUSIC_LIST_TYPE_ARTIST                           = 0x00;
	/**
	 * Together with ARTIST above, the list selectors run 0x00 to 0x05 with no gaps.
	 */
	public static final byte SNP_REQ_MYMUSIC_LIST_TYPE_ALBUMS                           = 0x01;
	public static final byte SNP_REQ_MYMUSIC_LIST_TYPE_TRACKS                           = 0x02;
	public static final byte SNP_REQ_MYMUSIC_LIST_TYPE_GENRES                           = 0x03;
	public static final byte SNP_REQ_MYMUSIC_LIST_TYPE_COMPOSERS                        = 0x04;
	public static final byte SNP_REQ_MYMUSIC_LIST_TYPE_PLAYLISTS                        = 0x05;
	
	/**
	 * The option selectors also run 0x00 to 0x05 with no gaps: the four shuffle choices take 0x00
	 * to 0x03 and the two view choices take 0x04 and 0x05.
	 */
	public static final byte SNP_REQ_MYMUSIC_OPTIONS_TYPE_SHUFFLE_ALL_TRACKS            = 0x00;
	public static final byte SNP_REQ_MYMUSIC_OPTIONS_TYPE_SHUFFLE_THIS_ARTIST           = 0x01;
	public static final byte SNP_REQ_MYMUSIC_OPTIONS_TYPE_SHUFFLE_THIS_ALBUM            = 0x02;
	public static final byte SNP_REQ_MYMUSIC_OPTIONS_TYPE_SHUFFLE_THIS_GENRE            = 0x03;
	public static final byte SNP_REQ_MYMUSIC_OPTIONS_TYPE_VIEW_ARTIST                   = 0x04;
	public static final byte SNP_REQ_MYMUSIC_OPTIONS_TYPE_VIEW_ALBUM                    = 0x05;
	
	/**
	 * The control codes are declared out of numeric order: PLAY is 0x06, PAUSE 0x07, STOP 0x08 and
	 * SKIP_PLUS 0x09. Every value from 0x00 to 0x09 is taken, so check values rather than
	 * positions before adding one.
	 */
	public static final byte SNP_REQ_MYMUSIC_SET_CONTROL_TYPE_SHUFFLE_ON                = 0x00;
	public static final byte SNP_REQ_MYMUSIC_SET_CONTROL_TYPE_SHUFFLE_OFF               = 0x01;
	public static final byte SNP_REQ_MYMUSIC_SET_CONTROL_TYPE_REPEAT_OFF                = 0x02;
	public static final byte SNP_REQ_MYMUSIC_SET_CONTROL_TYPE_REPEAT_ONCE               = 0x03;
	public static final byte SNP_REQ_MYMUSIC_SET_CONTROL_TYPE_REPEAT_ALL                = 0x04;
	public static final byte SNP_REQ_MYMUSIC_SET_CONTROL_TYPE_SKIP_MINUS                = 0x05;
	public static final byte SNP_REQ_MYMUSIC_SET_CONTROL_TYPE_SKIP_PLUS                 = 0x09;
	public static final byte SNP_REQ_MYMUSIC_SET_CONTROL_TYPE_PLAY                      = 0x06;
	public static final byte SNP_REQ_MYMUSIC_SET_CONTROL_TYPE_STOP                      = 0x08;
	public static final byte SNP_REQ_MYMUSIC_SET_CONTROL_TYPE_PAUSE                     = 0x07;
	/**
	 * These are two on/off flag pairs, with 0x01 meaning on and 0x00 meaning off for both the
	 * alpha-index flag and the album-artwork flag.
	 */
	public static final byte SNP_REQ_MYMUSIC_ALPHAINDEX_FLAG_ON                         = 0x01;
	public static final byte SNP_REQ_MYMUSIC_ALPHAINDEX_FLAG_OFF                        = 0x00;
	public static final byte SNP_REQ_MYMUSIC_ALBUMARTWORK_FLAG_ON                       = 0x01;
	public static final byte SNP_REQ_MYMUSIC_ALBUMARTWORK_FLAG_OFF                      = 0x00;

	/**
	 * These values differ from the list selectors for the same names: TRACK is 0x00 here but
	 * TRACKS is 0x02 there, and ARTIST is 0x01 here but 0x00 there. Never pass a constant from one
	 * group where another group is expected.
	 */
	public static final byte SNP_REQ_MYMUSIC_SEARCH_LIST_TYPE_TRACK                     = 0x00;
	public static final byte SNP_REQ_MYMUSIC_SEARCH_LIST_TYPE_ARTIST                    = 0x01;
	public static final byte SNP_REQ_MYMUSIC_SEARCH_LIST_TYPE_ALBUM                     = 0x02;
	
	/**
	 * Playlist edit actions use 0x00 for delete and 0x01 for rename.
	 */
	public static final byte SNP_REQ_MYMUSIC_EDIT_PLAYLIST_ACTION_TYPE_DELETE           = 0x00;
	public static final byte SNP_REQ_MYMUSIC_EDIT_PLAYLIST_ACTION_TYPE_RENAME           = 0x01;
	
	public static final byte SNP_REQ_MYMUSIC_ADD_PLAYLIST_ACTION_TYPE_NEW_PLAYLIST     = 0x00;
	public static final byte SNP_REQ_MYMUSIC_ADD_PLAYLIST_ACTION_TYPE_ADD_ITEM          = 0x01;
	
	/**
	 * Artwork requests choose between a track (0x00) and an album (0x01).
	 */
	public static final byte SNP_REQ_MYMUSIC_ALBUMART_TYPE_TRACK                       = 0x00;
	public static final byte SNP_REQ_MYMUSIC_ALBUMART_TYPE_ALBUM                       = 0x01;
	
	
	public static final byte SNP_REQ_MYMUSIC_ADD_PLAYLIST_TYPE_ADD_TRACK_PLAYLIST      = 0x00;
	public static final byte SNP_REQ_MYMUSIC_ADD_PLAYLIST_TYPE_ADD_ALBUM_PLAYLIST      = 0x01;
	
	// SNP Return Information
	public static final byte[] SNP_RES_MYMUSIC_ADD_FAVORITES_RESLUT_TYPE_SUCCESS                      = {0x00, 0x00};
	/**
	 * Result codes are two-byte arrays, running from {0x00, 0x00} for success up to {0x00, 0x04}
	 * for error. Java compares arrays with == by reference, so matching reply bytes needs
	 * Arrays.equals or a check of both entries.
	 */
	public static final byte[] SNP_RES_MYMUSIC_ADD_FAVORITES_RESLUT_TYPE_PLAYLIST_NOT_PLAYING         = {0x00, 0x01};
	public static final byte[] SNP_RES_MYMUSIC_ADD_FAVORITES_RESLUT_TYPE_PLAYLIST_ALREADY_ADDED_FAVORTITES    = {0x00, 0x02};
	public static final byte[] SNP_RES_MYMUSIC_ADD_FAVORITES_RESLUT_TYPE_PLAYLIST_ITEM_FULL          = {0x00, 0x03};
	public static final byte[] SNP_RES_MYMUSIC_ADD_FAVORITES_RESLUT_TYPE_ERROR                        = {0x00, 0x04};
	
	/**
	 * Playlist source codes run 0x00 to 0x02.
	 */
	public static final byte SNP_RES_MYMUSIC_PLAYLIST_TYPE_SNP2                           = 0x00;
	public static final byte SNP_RES_MYMUSIC_PLAYLIST_TYPE_ITUNES                         = 0x01;
	public static final byte SNP_RES_MYMUSIC_PLAYLIST_TYPE_PC                             = 0x02;
	
	/**
	 * REPEAT_ALL 0x40, REPEAT_ONCE 0x20, FORWARD_OFF 0x10, REWIND_OFF 0x08, SKIP_PLUS_OFF 0x04,
	 * SKIP_MINUS_OFF 0x02 and SHUFFLE_ON 0x01 are distinct single bits. For example, 0x41 has
	 * REPEAT_ALL and SHUFFLE_ON set, and 0x41 & 0x20 gives 0 for REPEAT_ONCE. THUMBS_DOWN works
	 * out to 0x00<<1 = 0, the same as THUMBS_UP, so masking with either always gives 0.
	 */
	public static final byte SNP_RES_MYMUSIC_STATUS_TYPE_THUMBS_DOWN       		         = (byte)(0x00<<1);
	public static final byte SNP_RES_MYMUSIC_STATUS_TYPE_THUMBS_UP         		         = (byte)(0x00);
	public static final byte SNP_RES_MYMUSIC_STATUS_TYPE_REPEAT_ALL        		         = (byte)(0x01<<6);
	public static final byte SNP_RES_MYMUSIC_STATUS_TYPE_REPEAT_ONCE        		     = (byte)(0x01<<5);
	public static final byte SNP_RES_MYMUSIC_STATUS_TYPE_FORWARD_OFF       	             = (byte)(0x01<<4);
	public static final byte SNP_RES_MYMUSIC_STATUS_TYPE_REWIND_OFF      		         = (byte)(0x01<<3);
	public static final byte SNP_RES_MYMUSIC_STATUS_TYPE_SKIP_PLUS_OFF   			     = (byte)(0x01<<2);
	public static final byte SNP_RES_MYMUSIC_STATUS_TYPE_SKIP_MINUS_OFF      		     = (byte)(0x01<<1);
	public static final byte SNP_RES_MYMUSIC_STATUS_TYPE_SHUFFLE_ON            	         = (byte)(0x01);
	
	/**
	 * PAUSE, STOP, NONE, FORWARD, REWIND and PLAYIG all equal 0x00. Equality cannot tell them
	 * apart, and a switch may use only one of them as a case label.
	 */
	public static final byte SNP_RES_MYMUSIC_STATUS_TYPE_PAUSE     		                 = (byte)(0x00);
	public static final byte SNP_RES_MYMUSIC_STATUS_TYPE_STOP         	                 = (byte)(0x00);
	public static final byte SNP_RES_MYMUSIC_STATUS_TYPE_NONE 	            	         = (byte)(0x00);
	public static final byte SNP_RES_MYMUSIC_STATUS_TYPE_FORWARD 	                     = (byte)(0x00);
	public static final byte SNP_RES_MYMUSIC_STATUS_TYPE_REWIND 	                     = (byte)(0x00);
	public static final byte SNP_RES_MYMUSIC_STATUS_TYPE_PLAYIG    		                 = (byte)(0x00);
	
	/**
	 * Artwork formats are 0x00 for none, 0x01 for URL and 0x02 for raw data.
	 */
	public static final byte SNP_RES_MYMUSIC_ALBUM_ARTWORK_TYPE_NONE_DATA                  = (byte)(0x00);
	public static final byte SNP_RES_MYMUSIC_ALBUM_ARTWORK_TYPE_URL_DATA                   = (byte)(0x01);
	public static final byte SNP_RES_MYMUSIC_ALBUM_ARTWORK_TYPE_RAW_DATA                   = (byte)(0x02);
	
	// ALPHA INDEX >>
	public static final int SNP_MYMUSIC_ALPHAINDEX_COUNT_SIZE								= 28;
	
	/**
	 * The alpha-index values pair a fixed size of 28 with a single comma as the separator.
	 */
	public static final String SNP_MYMUSIC_ALPHAINDEX_DELIMITER                             = ",";
	// ALPHA INDEX <<
}
