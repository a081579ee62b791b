/*
 * Holds track, playlist, station, artist and album ids plus now-playing mode and play type codes.
 */
package com.bratevo.tcandroid.module.snp2.logic;

public class SNP2_STATUS_INFO_DEZ
{
	public String strTrackId = "";
	public String strPlaylistId = "";
	public String strStationId = "";	
	public String strArtistId = "";
	public String strAlbumId = "";
	public int NowPlayingModeType;
	public int NowPlayingPlayType;

};
