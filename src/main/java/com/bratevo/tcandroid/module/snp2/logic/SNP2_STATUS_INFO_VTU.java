/*
 * Holds station, stream, show, on-demand and episode names and ids plus a now-playing mode code.
 * The strings start empty and the mode starts at 0.
 */
package com.bratevo.tcandroid.module.snp2.logic;

public class SNP2_STATUS_INFO_VTU
{
	public String strStationId = "";
	public String strStationName = "";
	public String strStreamURL = "";
	public String strShowName = "";
	public String strTitleLocation = "";
	public String strShowOnDemandId = "";
	public String strShowOnDemandName = "";
	public String strShowEpisodeId = "";
	public String strShowEpisodeName = "";
	public int NowPlayingModeType;
}
