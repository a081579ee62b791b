/*
 * String tags for favorite entry types: one for a plain channel, one for a manual favorite, and
 * the rest, all ending in "surf", for the surf categories. The value "channel" is the same literal
 * that Thread_GetChannelInfo compares against FavoritesInfo.Channel.type.
 */
package com.bratevo.tcandroid.module.normal_device.data;

public class UIDataMap {

	public static final String TYPE_FAVO_CHANNEL = "channel"; 		
	public static final String TYPE_FAVO_MANUAL = "manualFavorite"; 	
	public static final String TYPE_FAVO_SURF_MY = "mysurf"; 		
	public static final String TYPE_FAVO_SURF_MUSIC = "musicsurf"; 	
	public static final String TYPE_FAVO_SURF_MOVIE = "moviesurf"; 	
	public static final String TYPE_FAVO_SURF_ART = "artsurf"; 		
	public static final String TYPE_FAVO_SURF_LIFESTYLE = "lifestylesurf";
	public static final String TYPE_FAVO_SURF_NEWS = "newssurf";  	
	public static final String TYPE_FAVO_SURF_DOCUMENTARY = "documentarysurf";
	public static final String TYPE_FAVO_SURF_KID = "kidsurf"; 	
	public static final String TYPE_FAVO_SURF_SPORTS = "sportssurf"; 
	public static final String TYPE_FAVO_SURF_REALITY = "realitysurf"; 
	public static final String TYPE_FAVO_SURF_DRAMA = "dramasurf"; 		
	public static final String TYPE_FAVO_SURF_COMEDY = "comedysurf"; 		
	
}
