/*
 * Holds a channel lineup as a list of Channel records, each with channel, call sign, station and
 * affiliate strings and an optional PreferredImage; Log prints every entry. Channel and
 * PreferredImage are inner (non-static) classes, so each instance belongs to an enclosing object.
 */
package com.bratevo.tcandroid.module.normal_device.data;

import java.util.ArrayList;

public class TMS_ChannelLineUp
{
    /**
     * Not initialized here; it must be assigned before Log runs, or Log throws
     * NullPointerException.
     */
    public ArrayList<Channel> channels;
   
	public class Channel
	{
		public class PreferredImage
		{
            public String uri;
            public String height;
            public String width;
            public String primary;
            public String category;

			// Constructor
           	public PreferredImage()
           	{
           		uri = "";
           		height = "";
           		width = "";
           		primary = "";
           		category = "";
           	}
			
		};
		
		public String channel;
		public String callSign;
		public String stationId;
		public String affiliateId;
		public String affiliateCallSign;
		
    	
    	/**
    	 * The constructor leaves this null, which is why Log checks it before printing.
    	 */
    	public PreferredImage preferredImage;
		
		// Constructor
		public Channel()
		{
			channel = "";
			callSign = "";
			stationId = "";
			affiliateId = "";
			affiliateCallSign = "";     
		}
    };
    
     
   	public void Log()
    {
   		FavUtil.LogMsg("");
		
   		FavUtil.LogMsg("<<--- TMS_ChannelLineUp.json --->>");
		for (int i = 0; i < channels.size(); i++)
		{
			Channel lineup  = channels.get(i);
	
			FavUtil.LogMsg(String.format("{channel:'%s', callSign:'%s',stationId:'%s'},", lineup.channel, lineup.callSign, lineup.stationId));
			
			if(lineup.preferredImage != null)
				FavUtil.LogMsg(String.format("preferredImage:{uri:'%s', category:'%s'}", lineup.preferredImage.uri, lineup.preferredImage.category));
		}	
    };
};
