package com.bratevo.tcandroid.module.snp2.logic;

/**
 * Byte codes for Windows Media requests and responses. Most share values with the vTuner set.
 * ALPHAINDEX_COUNT_SIZE is 28 = 1 for @, 26 for A to Z, and 1 for other.
 */
public class WindowsMediaArgumentsDefine {


/**
 * A comma is not a regex metacharacter, so String.split with this delimiter splits on the literal
 * comma.
 */
public static final String SNP_WINDOWS_MEDIA_ALPHAINDEX_DELIMITER = ",";
	
	/*!
	 *  \brief Windows Vtpe 별 List Type.
	 */
	public static final byte SNP_REQ_WINDOWS_MEDIA_LIST_TYPE_STORAGE_DEVICES      = (byte)0x00;		 ///< Devices
	public static final byte SNP_REQ_WINDOWS_MEDIA_LIST_TYPE_CONTAINER            = (byte)0x01;		 ///< STORAGE FOLDER
	public static final byte SNP_REQ_WINDOWS_MEDIA_LIST_TYPE_TRACK                = (byte)0x02;		 ///< Tracks
	
	/*!
	 *  \brief Request 방식
 	 */
	 public static final byte SNP_REQ_WINDOWS_MEDIA_ITEM_TYPE_PLAY_ALL_NOW          = (byte)0x00;		///< PLAY_ALL_NOW
	 public static final byte SNP_REQ_WINDOWS_MEDIA_ITEM_TYPE_NORMAL                = (byte)0x01;		///< NORMAL
	 
	 /*!
	  *  \brief Windows Vtpe 의 영문 Index 정보를 얻는 FLAG 값.
	  */	
	 public static final byte SNP_REQ_WINDOWS_MEDIA_ALPHAINDEX_FLAG_OFF = (byte)0x00;		///< OFF
	 public static final byte SNP_REQ_WINDOWS_MEDIA_ALPHAINDEX_FLAG_ON  = (byte)0x01;		///< ON
	 
	/*!
	 *  \brief Windows Vtpe 영문 INDEX.
	 */
	public static final int SNP_WINDOWS_MEDIA_ALPHAINDEX_COUNT_SIZE      = 28;		     ///< 알파벳 인덱스(@트랙명, A-Z, 기타)
	
	 /*!
	  *  \brief Windows Vtpe 의 album에 대한 형태.
	  */
	public static final byte SNP_RES_WINDOWS_MEDIA_ALBUM_ARTWORK_TYPE_NONE_DATA       = (byte)0x00;		 ///< NONE
	public static final byte SNP_RES_WINDOWS_MEDIA_ALBUM_ARTWORK_TYPE_URL_DATA        = (byte)0x01;	   	 ///< 인터넷에서 데이터 받아옴
	
	/*!
	 *  \brief Windows Vtpe 의 status에 대한 형태.
	 */
	public static final byte SNP_RES_WINDOWS_MEDIA_STATUS_TYPE_NONE                   = (byte)0x00;  	///< NONE
	/**
	 * As in the vTuner set, these are single bits combined with OR, e.g. SHUFFLE_ON | REPEAT_ONCE
	 * = 0x21. With no 0x80 bit, every value here is a positive byte.
	 */
	public static final byte SNP_RES_WINDOWS_MEDIA_STATUS_TYPE_SHUFFLE_ON             = (byte)0x01;    ///< 셔플 On
	public static final byte SNP_RES_WINDOWS_MEDIA_STATUS_TYPE_SKIP_MINUS_OFF         = (byte)0x02;    ///< Skip- Off
	public static final byte SNP_RES_WINDOWS_MEDIA_STATUS_TYPE_SKIP_PLUS_OFF          = (byte)0x04;    ///< Skip+ Off
	public static final byte SNP_RES_WINDOWS_MEDIA_STATUS_TYPE_REWIND_OFF             = (byte)0x08;    ///< 되감기 Off
	public static final byte SNP_RES_WINDOWS_MEDIA_STATUS_TYPE_FORWARD_OFF            = (byte)0x10;    ///< 빨리감기 Off
	public static final byte SNP_RES_WINDOWS_MEDIA_STATUS_TYPE_REPEAT_ONCE            = (byte)0x20;    ///< 한개 반복재생
	public static final byte SNP_RES_WINDOWS_MEDIA_STATUS_TYPE_REPEAT_ALL             = (byte)0x40;    ///< 전체 반복 재생
	
	public static final byte SNP_RES_WINDOWS_MEDIA_STATUS_TYPE_THUMBS_UP              = (byte)0x00;    ///< Thumbs Up
	public static final byte SNP_RES_WINDOWS_MEDIA_STATUS_TYPE_THUMBS_DOWN            = (byte)0x00;    ///< Thumbs Down
	
	public static final byte SNP_RES_WINDOWS_MEDIA_STATUS_TYPE_PLAYIG                 = (byte)0x00;    ///< 재생
	public static final byte SNP_RES_WINDOWS_MEDIA_STATUS_TYPE_STOP                   = (byte)0x00;    ///< 정지
	public static final byte SNP_RES_WINDOWS_MEDIA_STATUS_TYPE_PAUSE                  = (byte)0x00;    ///< 일시정지
	
    /*!
	 *  \brief Request 방식
 	 */
    public static final byte SNP_REQ_WINDOWS_MEDIA_SET_CONTROL_TYPE_SHUFFLE_ON         = (byte)0x00;   ///< 셔플 On
	/**
	 * These match the vTuner set-control values, including the gap: SKIP_MINUS 0x05, SKIP_PLUS
	 * 0x09, and PLAY, PAUSE and STOP from 0x06 to 0x08. 0x0A and 0x0B have no entry here.
	 */
	public static final byte SNP_REQ_WINDOWS_MEDIA_SET_CONTROL_TYPE_SHUFFLE_OFF        = (byte)0x01;   ///< 셔플 Off
		
	public static final byte SNP_REQ_WINDOWS_MEDIA_SET_CONTROL_TYPE_REPEAT_OFF         = (byte)0x02;   ///< 반복 Off
	public static final byte SNP_REQ_WINDOWS_MEDIA_SET_CONTROL_TYPE_REPEAT_ONCE        = (byte)0x03;   ///< 한개 반복재생
	public static final byte SNP_REQ_WINDOWS_MEDIA_SET_CONTROL_TYPE_REPEAT_ALL         = (byte)0x04;   ///< 전체 반복 재생
		
	public static final byte SNP_REQ_WINDOWS_MEDIA_SET_CONTROL_TYPE_SKIP_MINUS         = (byte)0x05;   ///< 스킵-
	public static final byte SNP_REQ_WINDOWS_MEDIA_SET_CONTROL_TYPE_SKIP_PLUS          = (byte)0x09;   ///< 스킵+
	
	
	public static final byte SNP_REQ_WINDOWS_MEDIA_SET_CONTROL_TYPE_PLAY              = (byte)0x06;   ///< 재생
	public static final byte SNP_REQ_WINDOWS_MEDIA_SET_CONTROL_TYPE_STOP              = (byte)0x08;   ///< 정지
	public static final byte SNP_REQ_WINDOWS_MEDIA_SET_CONTROL_TYPE_PAUSE             = (byte)0x07;   ///< 일시정지

}
