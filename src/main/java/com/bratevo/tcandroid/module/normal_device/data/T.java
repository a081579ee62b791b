/*
 * Integer codes for favorites lists, notices, grid and keyboard screens, kept in the nested Fav
 * class. Each value is FAV_START (4000) plus a small offset, so 4000 + 7 gives FAV_LIST_CH_LINE_UP
 * = 4007.
 */
package com.bratevo.tcandroid.module.normal_device.data;

// Noti 관련 이벤트 코드
public class T
{
	public static final class Fav
	{
		public static final int FAV_START							= 4000;
		public static final int FAV_LIST_ENTERING_SETUP				= FAV_START + 1;					//	4001
		public static final int FAV_LIST_SELECTED_REGION			= FAV_START + 2;					//	4002
		public static final int FAV_KEYBOARD_ENTER_IN_ZIP_CODE		= FAV_START + 3;					//	4003
		public static final int FAV_LIST_SELECT_YOUR_PROVIDER		= FAV_START + 4;					//	4004
		public static final int FAV_NOTI_SELECTING_TV_PROVIDER		= FAV_START + 5;					//	4005
		public static final int FAV_NOTI_SELECTING_FAVORITES		= FAV_START + 6;					//	4006
		public static final int FAV_LIST_CH_LINE_UP					= FAV_START + 7;					//	4007
		public static final int FAV_NOTI_CH_LINE_UP_MAXIMUM_128		= FAV_START + 8;					//	4008
		public static final int FAV_GRID_CH							= FAV_START + 9;					//	4009
		public static final int FAV_NOTI_SELECTING_DEL_MOVE			= FAV_START + 10;					//	4010
		/**
		 * The step from +10 to +12 leaves 4011 without a constant in this class.
		 */
		public static final int FAV_LIST_ADD_EDIT					= FAV_START + 12;					//	4012
		public static final int FAV_NOTI_ADD_DELETE					= FAV_START + 13;					//	4013
		public static final int FAV_NOTI_RESELECT_PROVIDER			= FAV_START + 14;					//	4014
		public static final int FAV_NOTI_REFRESH_LINE_UP			= FAV_START + 15;					//	4015
		public static final int FAV_LIST_USE_FAVSURF				= FAV_START + 16;					//	4016
		public static final int FAV_NOTI_NO_SHOW_MATCH_GENRE		= FAV_START + 17;					//	4017
		public static final int FAV_NOTI_INVALIED_ZIPCODE			= FAV_START + 18;					//	4018
		public static final int FAV_NOTI_COMMON						= FAV_START + 19;					//	4019
		public static final int FAV_NOTI_TRIAL						= FAV_START + 20;					//  4020
		/**
		 * FAV_END closes the block at 4999; no constant between 4021 and 4998 is defined here.
		 */
		public static final int FAV_END								= FAV_START + 999; 					//  4999
	}

}
