package com.bratevo.tcandroid.module.tsp.data;

/**
 * Center, rear and subwoofer levels, each held as a current value with its own min and max. All
 * nine start at 0, and no setter checks one field against another, so a min greater than its max,
 * or a current value outside its range, is stored as is.
 */
public class ClassTSPSpeakersInfo {
	private int centerMaxNum = 0;								// Center Max 값
	private int centerMinNum = 0;								// Center Min 값
	private int centerCurrentNum = 0;							// Center Current 값
	
	private int rearsMaxNum = 0;								// Rears Max 값
	private int rearsMinNum = 0;								// Rears Min 값
	private int rearsCurrentNum = 0;							// Rears Current 값
	
	private int subwooferMaxNum = 0;							// Subwoofer Max 값
	private int subwooferMinNum = 0;							// Subwoofer Min 값
	private int subwooferCurrentNum = 0;						// Subwoofer Current 값

	/**
	 * @return the centerMaxNum
	 */
	public int getCenterMaxNum() {
		return centerMaxNum;
	}

	/**
	 * @param centerMaxNum the centerMaxNum to set
	 */
	public void setCenterMaxNum(int centerMaxNum) {
		// Changing a bound leaves centerCurrentNum untouched, so re-check the current value after
		// updating min or max.
		this.centerMaxNum = centerMaxNum;
	}

	/**
	 * @return the centerMinNum
	 */
	public int getCenterMinNum() {
		return centerMinNum;
	}

	/**
	 * @param centerMinNum the centerMinNum to set
	 */
	public void setCenterMinNum(int centerMinNum) {
		this.centerMinNum = centerMinNum;
	}

	/**
	 * @return the centerCurrentNum
	 */
	public int getCenterCurrentNum() {
		return centerCurrentNum;
	}

	/**
	 * @param centerCurrentNum the centerCurrentNum to set
	 */
	public void setCenterCurrentNum(int centerCurrentNum) {
		// Not clamped: a value below centerMinNum or above centerMaxNum is kept.
		this.centerCurrentNum = centerCurrentNum;
	}

	/**
	 * @return the rearsMaxNum
	 */
	public int getRearsMaxNum() {
		return rearsMaxNum;
	}

	/**
	 * @param rearsMaxNum the rearsMaxNum to set
	 */
	public void setRearsMaxNum(int rearsMaxNum) {
		this.rearsMaxNum = rearsMaxNum;
	}

	/**
	 * @return the rearsMinNum
	 */
	public int getRearsMinNum() {
		return rearsMinNum;
	}

	/**
	 * @param rearsMinNum the rearsMinNum to set
	 */
	public void setRearsMinNum(int rearsMinNum) {
		this.rearsMinNum = rearsMinNum;
	}

	/**
	 * @return the rearsCurrentNum
	 */
	public int getRearsCurrentNum() {
		return rearsCurrentNum;
	}

	/**
	 * @param rearsCurrentNum the rearsCurrentNum to set
	 */
	public void setRearsCurrentNum(int rearsCurrentNum) {
		this.rearsCurrentNum = rearsCurrentNum;
	}

	/**
	 * @return the subwooferMaxNum
	 */
	public int getSubwooferMaxNum() {
		return subwooferMaxNum;
	}

	/**
	 * @param subwooferMaxNum the subwooferMaxNum to set
	 */
	public void setSubwooferMaxNum(int subwooferMaxNum) {
		// Same rule as the center setters: bounds and current value are stored independently of
		// each other.
		this.subwooferMaxNum = subwooferMaxNum;
	}

	/**
	 * @return the subwooferMinNum
	 */
	public int getSubwooferMinNum() {
		return subwooferMinNum;
	}

	/**
	 * @param subwooferMinNum the subwooferMinNum to set
	 */
	public void setSubwooferMinNum(int subwooferMinNum) {
		this.subwooferMinNum = subwooferMinNum;
	}

	/**
	 * @return the subwooferCurrentNum
	 */
	public int getSubwooferCurrentNum() {
		return subwooferCurrentNum;
	}

	/**
	 * @param subwooferCurrentNum the subwooferCurrentNum to set
	 */
	public void setSubwooferCurrentNum(int subwooferCurrentNum) {
		this.subwooferCurrentNum = subwooferCurrentNum;
	}
	
	
}
