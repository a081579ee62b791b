/*
 * Holds a station token and a track token, both starting empty.
 */
package com.bratevo.tcandroid.module.snp2.logic;

public class SNP2_STATUS_INFO_PAN {
	public String strStationToken = "";
	public String strTrackToken = "";	
};
