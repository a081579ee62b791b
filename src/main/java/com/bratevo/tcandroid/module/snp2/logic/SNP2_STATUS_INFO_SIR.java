/*
 * Holds a channel id, a show id, an access control key and a now-playing mode code.
 */
package com.bratevo.tcandroid.module.snp2.logic;

public class SNP2_STATUS_INFO_SIR {
	public String strChannelId = "";
	public String strShowId = "";
	public String strAccessControlKey = "";	
	public int NowPlayingModeType;
}
