package com.bratevo.tcandroid.module.tsp.data;

/**
 * Video processing settings: a mosquito noise level, the PReP auto flag, and current/min/max
 * triples for edge enhancement, detail enhancement and AV sync. Every setter stores its value
 * unchecked.
 */
public class ClassTSPVideoInfo {
	/**
	 * Levels expected in mosquitoNoiseOn. The setter does not restrict the field to them, so
	 * readers should handle other values.
	 */
	public static final int MOSQUITO_TYPE_OFF = 0x00;
	public static final int MOSQUITO_TYPE_LOW = 0x01;
	public static final int MOSQUITO_TYPE_HIGH = 0x02;
	
	/**
	 * Starts at -1, which matches none of the MOSQUITO_TYPE values, so a comparison against OFF,
	 * LOW or HIGH fails until the setter runs.
	 */
	private int mosquitoNoiseOn = -1;											// 모스키토
	private boolean isPRePAuto = false;											// PRePAuto
	private int edgeEnhancementCurrentNum = 0;									// Edge Enhancement Current 값
	private int edgeEnhancementMaxNum = 0;										// Edge Enhancement Max 값
	private int edgeEnhancementMinNum = 0;										// Edge Enhancement Min 값
	private int detailEnhancementCurrentNum = 0;								// Detail Enhancement Current 값
	private int detailEnhancementMaxNum = 0;									// Detail Enhancement Max 값
	private int detailEnhancementMinNum = 0;									// Detail Enhancement Min 값
	/**
	 * Like the triples above, these start at 0, giving a range of 0 to 0 until both bounds are
	 * set.
	 */
	private int avSyncCurrentNum = 0;											// AV Sync Current 값
	private int avSyncMaxNum = 0;												// AV Sync Max 값
	private int avSyncMinNum = 0;												// AV Sync Min 값
	
	/**
	 * @return the mosquitoNoiseOn
	 */
	public int getMosquitoNoiseOn() {
		return mosquitoNoiseOn;
	}
	/**
	 * @param mosquitoNoiseOn the mosquitoNoiseOn to set
	 */
	public void setMosquitoNoiseOn(int mosquitoNoiseOn) {
		// Any int is stored, including values other than OFF, LOW and HIGH.
		this.mosquitoNoiseOn = mosquitoNoiseOn;
	}
	/**
	 * @return the isPRePAuto
	 */
	public boolean isPRePAuto() {
		return isPRePAuto;
	}
	/**
	 * @param isPRePAuto the isPRePAuto to set
	 */
	public void setPRePAuto(boolean isPRePAuto) {
		this.isPRePAuto = isPRePAuto;
	}
	/**
	 * @return the edgeEnhancementCurrentNum
	 */
	public int getEdgeEnhancementCurrentNum() {
		return edgeEnhancementCurrentNum;
	}
	/**
	 * @param edgeEnhancementCurrentNum the edgeEnhancementCurrentNum to set
	 */
	public void setEdgeEnhancementCurrentNum(int edgeEnhancementCurrentNum) {
		this.edgeEnhancementCurrentNum = edgeEnhancementCurrentNum;
	}
	/**
	 * @return the edgeEnhancementMaxNum
	 */
	public int getEdgeEnhancementMaxNum() {
		return edgeEnhancementMaxNum;
	}
	/**
	 * @param edgeEnhancementMaxNum the edgeEnhancementMaxNum to set
	 */
	public void setEdgeEnhancementMaxNum(int edgeEnhancementMaxNum) {
		this.edgeEnhancementMaxNum = edgeEnhancementMaxNum;
	}
	/**
	 * @return the edgeEnhancementMinNum
	 */
	public int getEdgeEnhancementMinNum() {
		return edgeEnhancementMinNum;
	}
	/**
	 * @param edgeEnhancementMinNum the edgeEnhancementMinNum to set
	 */
	public void setEdgeEnhancementMinNum(int edgeEnhancementMinNum) {
		this.edgeEnhancementMinNum = edgeEnhancementMinNum;
	}
	/**
	 * @return the detailEnhancementCurrentNum
	 */
	public int getDetailEnhancementCurrentNum() {
		return detailEnhancementCurrentNum;
	}
	/**
	 * @param detailEnhancementCurrentNum the detailEnhancementCurrentNum to set
	 */
	public void setDetailEnhancementCurrentNum(int detailEnhancementCurrentNum) {
		this.detailEnhancementCurrentNum = detailEnhancementCurrentNum;
	}
	/**
	 * @return the detailEnhancementMaxNum
	 */
	public int getDetailEnhancementMaxNum() {
		return detailEnhancementMaxNum;
	}
	/**
	 * @param detailEnhancementMaxNum the detailEnhancementMaxNum to set
	 */
	public void setDetailEnhancementMaxNum(int detailEnhancementMaxNum) {
		this.detailEnhancementMaxNum = detailEnhancementMaxNum;
	}
	/**
	 * @return the detailEnhancementMinNum
	 */
	public int getDetailEnhancementMinNum() {
		return detailEnhancementMinNum;
	}
	/**
	 * @param detailEnhancementMinNum the detailEnhancementMinNum to set
	 */
	public void setDetailEnhancementMinNum(int detailEnhancementMinNum) {
		this.detailEnhancementMinNum = detailEnhancementMinNum;
	}
	/**
	 * @return the avSyncCurrentNum
	 */
	public int getAvSyncCurrentNum() {
		return avSyncCurrentNum;
	}
	/**
	 * @param avSyncCurrentNum the avSyncCurrentNum to set
	 */
	public void setAvSyncCurrentNum(int avSyncCurrentNum) {
		// Stored as given and not clamped to avSyncMinNum..avSyncMaxNum. As an int it can hold
		// negative values.
		this.avSyncCurrentNum = avSyncCurrentNum;
	}
	/**
	 * @return the avSyncMaxNum
	 */
	public int getAvSyncMaxNum() {
		return avSyncMaxNum;
	}
	/**
	 * @param avSyncMaxNum the avSyncMaxNum to set
	 */
	public void setAvSyncMaxNum(int avSyncMaxNum) {
		this.avSyncMaxNum = avSyncMaxNum;
	}
	/**
	 * @return the avSyncMinNum
	 */
	public int getAvSyncMinNum() {
		return avSyncMinNum;
	}
	/**
	 * @param avSyncMinNum the avSyncMinNum to set
	 */
	public void setAvSyncMinNum(int avSyncMinNum) {
		this.avSyncMinNum = avSyncMinNum;
	}
}
