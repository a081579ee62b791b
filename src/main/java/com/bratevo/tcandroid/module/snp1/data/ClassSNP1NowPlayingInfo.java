package com.bratevo.tcandroid.module.snp1.data;

/**
 * Track text shown on Now Playing: song, artist and album, the three info lines (track type,
 * channels, bit rate) and the track length the progress bar runs to.
 */
public class ClassSNP1NowPlayingInfo {
	private String song = null;
	private String artist = null;
	private String album = null;
	private String info1 = null;
	private String info2 = null;
	private String info3 = null;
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
	public String getInfo1() {
		return info1;
	}
	public void setInfo1(String info1) {
		this.info1 = info1;
	}
	public String getInfo2() {
		return info2;
	}
	public void setInfo2(String info2) {
		this.info2 = info2;
	}
	public String getInfo3() {
		return info3;
	}
	public void setInfo3(String info3) {
		this.info3 = info3;
	}
	public int getProgressMaxValue() {
		return progressMaxValue;
	}
	public void setProgressMaxValue(int progressMaxValue) {
		this.progressMaxValue = progressMaxValue;
	}
}
