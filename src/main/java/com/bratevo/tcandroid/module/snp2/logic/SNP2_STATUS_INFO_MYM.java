/*
 * Holds a playlist name, null by default, and numeric artist, album, genre, track and playlist
 * ids.
 */
package com.bratevo.tcandroid.module.snp2.logic;

public class SNP2_STATUS_INFO_MYM {
	public String strPlaylistName;
	public int nArtistId;
	public int nAlbumId;
	public int nGenreId;
	public int nTrackId;
	public int nPlaylistId;
}
