package com.bratevo.tcandroid.module.ipod.data;

/**
 * Track text shown on Now Playing, and the track length the progress bar runs to.
 */
public class ClassNowPlayingInfo {
	private String song = null;
	private String artist = null;
	private String album = null;
	private int progressMaxValue = 0;

	public String getSong() {
		return song;
	}
	public void setSong(String song) {
		this.song = song;
	}
	public String getArtist() {
		return artist;
	}
	public void setArtist(String artist) {
		this.artist = artist;
	}
	public String getAlbum() {
		return album;
	}
	public void setAlbum(String album) {
		this.album = album;
	}
	public int getProgressMaxValue() {
		return progressMaxValue;
	}
	public void setProgressMaxValue(int progressMaxValue) {
		this.progressMaxValue = progressMaxValue;
	}
}
