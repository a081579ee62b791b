package com.bratevo.tcandroid.module.snp2.logic;

import com.bratevo.tcandroid.module.snp2.data.DateAndTime;

/**
 * One list entry shared by all services. Only the fields for the item's own service are expected
 * to be filled.
 */
public class SNP2_ITEM {
	
	// ------------------------------------------------
	// Common Data Format
	// ------------------------------------------------
	public int nNo;
	public String strItemId;            // ID of item : Track ID ,Album ID etc..
	public String strItemName;          // Name of item 
	public String strParentItemId;      // ID of parent item e.g Artist id etc 
	public String strParentItemName;    // Name of parent item 
	public String strURL;               // Service URL of the item
	public byte btArtworkType;          // Artwork type
	public byte btDevideType;           // Division type
	public int nSubItemCnt;             // If Item is Sub list, number of sub items
	public int nChartNo;
	public byte btServiceType;          // Specific service type Information
	public int nNowPlayingPlayMode;				  // NOW Playing Item Play Mode 
	public String strData;				// Item data
	
	// Pandora
	public String strStationId;         // Station Id
	public String strShowName;          // Show Name of station of a song is playing
	public String strTitleLocation;     // Location description
	public String strStationName;       // Station Name
	public String strLocation;          // Optional data

	// Only Get Result >>
	public String strStreamStation;     // Station name(channel name);
	public String strStreamLogo;        // Station artwork url
	public String strStreamURL;			// URL of Stream Station
	public String strStreamMime;		// Stream Mime Type
	public String strStreamQuality;		// Stream Quality
	// Only Get Result <<

	// Sirius XM
	public String strShowOnDemandId;    // Channel On demand Id
	public String strShowOnDemandName;  // Channel On demand name (Service description)
	public String strShowEpisodeId;     // Episode Id
	public String strShowEpisodeName;   // Episode name
	public String strChannelId;         // Channel id
	public String strChannelName;       // Channel name
	public String strCategoryId;        // Category id
	public String strCategoryName;      // Category name
	
	// Personalization
	public boolean bEnable;             // If can set favorite information	
	public String strEtc1;              // SiriusXM - Song id
	public String strEtc2;              // SiriusXM - Episode id
	
	// iHeartRadio - Data
	public byte btStartNowAvailableType;
	public long lStartTime;
	public long lStartTimeWithTimeZone;
	public String strStartTime;

	// TUNEIN - Data
	public DateAndTime dateNtime;
	
	// Radio Center - Data
	public byte btItemType;
	public String strCDName;
	public boolean isDevider;
	public byte btIsReadable;
    
	// Constructor
	public SNP2_ITEM()
	{
		this.nNo = 0;
		this.strURL = "";
		this.btArtworkType = 0x00;
		this.btDevideType = 0x00;
		this.nSubItemCnt = 0;
		this.nChartNo = -1; // -1 is invalid
		this.btServiceType = 0x00;
		this.nNowPlayingPlayMode = 0;
		this.strData = "";

		// Pandora
		this.strStationId = "";
		this.strShowName = "";
		this.strTitleLocation = "";
		this.strStationName = "";
		this.strLocation = "";
		
		// Only Get Result >>
		this.strStreamStation = "";
		this.strStreamLogo = "";
		this.strStreamURL = "";
		this.strStreamMime = "";
		this.strStreamQuality = "";
		// Only Get Result <<

		// Sirius XM
		this.strShowOnDemandId = "";
		this.strShowOnDemandName = "";
		this.strShowEpisodeId = "";
		this.strShowEpisodeName = "";
		this.strChannelId = "";
		this.strChannelName = "";
		this.strCategoryId = "";
		this.strCategoryName = "";
		
		// Personalization
		this.bEnable = true;
		this.strEtc1 = "";
		this.strEtc2 = "";
		
		// iHeartRadio - Data
		this.btStartNowAvailableType = 0x00;
		this.lStartTime = 0;
		this.lStartTimeWithTimeZone = 0;
		this.strStartTime = "";
		
		// Tunein - Data
		this.dateNtime = null;
		
		// Radio Center - Data
		this.btItemType = 0x00;
		this.strCDName = "";
		this.isDevider = false;
		// The readable flag defaults to 0x01.
		this.btIsReadable = 0x01;
	}   
}
