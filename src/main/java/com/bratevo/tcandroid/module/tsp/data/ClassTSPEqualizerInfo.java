package com.bratevo.tcandroid.module.tsp.data;

/**
 * Bass and treble bounds all start at 0, so the range is 0 to 0 until max and min are set. The
 * setters store values unchecked.
 */
public class ClassTSPEqualizerInfo {
	/**
	 * Defaults to false and has no link to the bass and treble fields, which keep their values
	 * whichever way this is set.
	 */
	private boolean isVariable = false;							// Variable EQ
	private int bassCurrentNum = 0;								// Variable EQ(Bass) Current 값
	private int bassMaxNum = 0;									// Variable EQ(Bass) Max 값
	private int bassMinNum = 0;									// Variable EQ(Bass) Min 값
	private int trebleCurrentNum = 0;							// Variable EQ(Treble) Current 값
	private int trebleMaxNum = 0;								// Variable EQ(Treble) Max 값
	private int trebleMinNum = 0;								// Variable EQ(Treble) Min 값

	/**
	 * @return the isVariable
	 */
	public boolean isVariable() {
		return isVariable;
	}
	/**
	 * @param isVariable the isVariable to set
	 */
	public void setVariable(boolean isVariable) {
		this.isVariable = isVariable;
	}
	/**
	 * @return the bassCurrentNum
	 */
	public int getBassCurrentNum() {
		return bassCurrentNum;
	}
	/**
	 * @param bassCurrentNum the bassCurrentNum to set
	 */
	public void setBassCurrentNum(int bassCurrentNum) {
		// Stored as given; keeping it between bassMinNum and bassMaxNum is up to the caller.
		this.bassCurrentNum = bassCurrentNum;
	}
	/**
	 * @return the bassMaxNum
	 */
	public int getBassMaxNum() {
		return bassMaxNum;
	}
	/**
	 * @param bassMaxNum the bassMaxNum to set
	 */
	public void setBassMaxNum(int bassMaxNum) {
		this.bassMaxNum = bassMaxNum;
	}
	/**
	 * @return the bassMinNum
	 */
	public int getBassMinNum() {
		return bassMinNum;
	}
	/**
	 * @param bassMinNum the bassMinNum to set
	 */
	public void setBassMinNum(int bassMinNum) {
		this.bassMinNum = bassMinNum;
	}
	/**
	 * @return the trebleCurrentNum
	 */
	public int getTrebleCurrentNum() {
		return trebleCurrentNum;
	}
	/**
	 * @param trebleCurrentNum the trebleCurrentNum to set
	 */
	public void setTrebleCurrentNum(int trebleCurrentNum) {
		this.trebleCurrentNum = trebleCurrentNum;
	}
	/**
	 * @return the trebleMaxNum
	 */
	public int getTrebleMaxNum() {
		return trebleMaxNum;
	}
	/**
	 * @param trebleMaxNum the trebleMaxNum to set
	 */
	public void setTrebleMaxNum(int trebleMaxNum) {
		this.trebleMaxNum = trebleMaxNum;
	}
	/**
	 * @return the trebleMinNum
	 */
	public int getTrebleMinNum() {
		return trebleMinNum;
	}
	/**
	 * @param trebleMinNum the trebleMinNum to set
	 */
	public void setTrebleMinNum(int trebleMinNum) {
		this.trebleMinNum = trebleMinNum;
	}
	
	
}
