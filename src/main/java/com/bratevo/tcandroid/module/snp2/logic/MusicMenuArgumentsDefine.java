/*
 * Byte codes for music services in SNP music-menu messages, in two independent numberings: one for
 * login-support requests and one for visible-service responses.
 */
package com.bratevo.tcandroid.module.snp2.logic;

public class MusicMenuArgumentsDefine 
{
	/**
	 * Login request types run 0 to 3 with no gaps.
	 */
	public static final byte SNP_REQ_MUSIC_MENU_LOGIN_SUPPORT_MUSIC_SERVICE_TYPE_PANDORA = 0;
	public static final byte SNP_REQ_MUSIC_MENU_LOGIN_SUPPORT_MUSIC_SERVICE_TYPE_RHAPSODY = 1;
	public static final byte SNP_REQ_MUSIC_MENU_LOGIN_SUPPORT_MUSIC_SERVICE_TYPE_SIRIUSXM = 2;
	public static final byte SNP_REQ_MUSIC_MENU_LOGIN_SUPPORT_MUSIC_SERVICE_TYPE_DEEZER = 3;	
	
	/**
	 * This numbering differs from the login set, e.g. Pandora is 0 above but 2 here; 8 is
	 * unassigned and SETTINGS is 9.
	 */
	public static final byte SNP_RES_MUSIC_MENU_VISIBLE_SERVICE_TYPE_FAVORITES = 0;
	public static final byte SNP_RES_MUSIC_MENU_VISIBLE_SERVICE_TYPE_RHAPSODY = 1;
	public static final byte SNP_RES_MUSIC_MENU_VISIBLE_SERVICE_TYPE_PANDORA = 2;
	public static final byte SNP_RES_MUSIC_MENU_VISIBLE_SERVICE_TYPE_MYMUSIC = 3;
	public static final byte SNP_RES_MUSIC_MENU_VISIBLE_SERVICE_TYPE_VTUNER = 4;
	public static final byte SNP_RES_MUSIC_MENU_VISIBLE_SERVICE_TYPE_SIRIUSXM = 5;
	public static final byte SNP_RES_MUSIC_MENU_VISIBLE_SERVICE_TYPE_WINDOWS_MEDIA = 6;	
	public static final byte SNP_RES_MUSIC_MENU_VISIBLE_SERVICE_TYPE_DEEZER = 7;
	public static final byte SNP_RES_MUSIC_MENU_VISIBLE_SERVICE_TYPE_SETTINGS = 9;
}
