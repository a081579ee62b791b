package com.bratevo.tcandroid.module.ipod.data;

/**
 * Play time of the current track as NowPlaying shows it: the progress bar value, the elapsed and
 * remaining minutes and seconds, and the track number out of the track count.
 */
public class ClassNowPlayingTimeInfo {
	private int nowProgressValue = 0;
	private int currentMin = 0;
	private int currentSec = 0;
	private int remainMin = 0;
	private int remainSec = 0;
	private int trackMaxValue = 0;
	private int trackNowValue = 0;

	public int getNowProgressValue() {
		return nowProgressValue;
	}
	public void setNowProgressValue(int nowProgressValue) {
		this.nowProgressValue = nowProgressValue;
	}
	public int getCurrentMin() {
		return currentMin;
	}
	public void setCurrentMin(int currentMin) {
		this.currentMin = currentMin;
	}
	public int getCurrentSec() {
		return currentSec;
	}
	public void setCurrentSec(int currentSec) {
		this.currentSec = currentSec;
	}
	public int getRemainMin() {
		return remainMin;
	}
	public void setRemainMin(int remainMin) {
		this.remainMin = remainMin;
	}
	public int getRemainSec() {
		return remainSec;
	}
	public void setRemainSec(int remainSec) {
		this.remainSec = remainSec;
	}
	public int getTrackMaxValue() {
		return trackMaxValue;
	}
	public void setTrackMaxValue(int trackMaxValue) {
		this.trackMaxValue = trackMaxValue;
	}
	public int getTrackNowValue() {
		return trackNowValue;
	}
	public void setTrackNowValue(int trackNowValue) {
		this.trackNowValue = trackNowValue;
	}
}
