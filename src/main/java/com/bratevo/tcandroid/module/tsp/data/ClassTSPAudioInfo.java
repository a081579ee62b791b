package com.bratevo.tcandroid.module.tsp.data;

import java.util.ArrayList;

/**
 * Plain holder for audio settings. No setter checks ranges, so nothing here keeps a current value
 * between its min and max, or keeps indexMode inside arrMode.
 */
public class ClassTSPAudioInfo {
	/**
	 * Stays null until setArrMode is called, so callers must check it before iterating.
	 */
	private ArrayList<ClassTSPInfo> arrMode = null; 				// 음성 모드
	private int indexMode = 0;										// 현재 음성 모드
	
	/**
	 * Unlike the dimension fields these have no initializer, but Java still starts them at 0.
	 */
	private int imageMaxNum;								// 이미지 Max 값
	private int imageMinNum;								// 이미지 Min 값
	private int imageCurrentNum;							// 이미지 Current 값
	
	private int dimensionMaxNum = 0;						// 다이멘션 Max 값
	private int dimensionMinNum = 0;						// 다이멘션 Min 값
	private int dimensionCurrentNum = 0;					// 다이멘션 Current 값
	
	private boolean isOn = false;							// ON/OFF

	/**
	 * @return the arrMode
	 */
	public ArrayList<ClassTSPInfo> getArrMode() {
		// Returns the stored list itself, so changes a caller makes to it show up here too.
		return arrMode;
	}

	/**
	 * @param arrMode the arrMode to set
	 */
	public void setArrMode(ArrayList<ClassTSPInfo> arrMode) {
		this.arrMode = arrMode;
	}

	/**
	 * @return the indexMode
	 */
	public int getIndexMode() {
		return indexMode;
	}

	/**
	 * @param indexMode the indexMode to set
	 */
	public void setIndexMode(int indexMode) {
		// Any int is accepted, including a negative index or one past the end of arrMode.
		this.indexMode = indexMode;
	}

	/**
	 * @return the imageMaxNum
	 */
	public int getImageMaxNum() {
		return imageMaxNum;
	}

	/**
	 * @param imageMaxNum the imageMaxNum to set
	 */
	public void setImageMaxNum(int imageMaxNum) {
		this.imageMaxNum = imageMaxNum;
	}

	/**
	 * @return the imageMinNum
	 */
	public int getImageMinNum() {
		return imageMinNum;
	}

	/**
	 * @param imageMinNum the imageMinNum to set
	 */
	public void setImageMinNum(int imageMinNum) {
		this.imageMinNum = imageMinNum;
	}

	/**
	 * @return the imageCurrentNum
	 */
	public int getImageCurrentNum() {
		return imageCurrentNum;
	}

	/**
	 * @param imageCurrentNum the imageCurrentNum to set
	 */
	public void setImageCurrentNum(int imageCurrentNum) {
		this.imageCurrentNum = imageCurrentNum;
	}

	/**
	 * @return the dimensionMaxNum
	 */
	public int getDimensionMaxNum() {
		return dimensionMaxNum;
	}

	/**
	 * @param dimensionMaxNum the dimensionMaxNum to set
	 */
	public void setDimensionMaxNum(int dimensionMaxNum) {
		this.dimensionMaxNum = dimensionMaxNum;
	}

	/**
	 * @return the dimensionMinNum
	 */
	public int getDimensionMinNum() {
		return dimensionMinNum;
	}

	/**
	 * @param dimensionMinNum the dimensionMinNum to set
	 */
	public void setDimensionMinNum(int dimensionMinNum) {
		this.dimensionMinNum = dimensionMinNum;
	}

	/**
	 * @return the dimensionCurrentNum
	 */
	public int getDimensionCurrentNum() {
		return dimensionCurrentNum;
	}

	/**
	 * @param dimensionCurrentNum the dimensionCurrentNum to set
	 */
	public void setDimensionCurrentNum(int dimensionCurrentNum) {
		this.dimensionCurrentNum = dimensionCurrentNum;
	}

	/**
	 * @return the isOn
	 */
	public boolean isOn() {
		return isOn;
	}

	/**
	 * @param isOn the isOn to set
	 */
	public void setOn(boolean isOn) {
		this.isOn = isOn;
	}
	
	
}
