/*
 * Holds provider lineups, each with type, id, name, device and location strings and an optional
 * MSO id and name; Log prints every entry. String fields start empty rather than null, but mso and
 * the list itself start null.
 */
package com.bratevo.tcandroid.module.normal_device.data;

import java.util.ArrayList;

public class TMS_Provider
{
	public class LineUp
	{
		public class MSO
		{
			public String id;
			public String name;
			
			// Constructor
			public MSO()
			{
				id = "";
				name = "";
			}
		};
		
		public String type; // String,
		public String lineupId; // String,
		public String name; // String,
		public String device; // String,
		public String location; // String,
		public MSO mso;
		
		// Constructor
		public LineUp()
		{
			type = "";
			lineupId = "";
			name = "";
			device = "";
			location = "";     
		}
    };
    
	/**
	 * Must be assigned before Log, which iterates it without a null check.
	 */
	public ArrayList<LineUp> lineup;
   
	
   	public void Log()
    {
   		FavUtil.LogMsg("");
		
   		FavUtil.LogMsg("<<--- TMS_Provider.json --->>");
		for (int i = 0; i < lineup.size(); i++)
		{
			LineUp lineup1  = lineup.get(i);
	
			FavUtil.LogMsg(String.format("{type:'%s', lineupId:'%s',name:'%s',device:'%s',location:'%s'},", lineup1.type, lineup1.lineupId,lineup1.name, lineup1.device, lineup1.location));
			
			if(lineup1.mso != null)
				FavUtil.LogMsg(String.format("mso:{id:'%s', name:'%s'}", lineup1.mso.id, lineup1.mso.name));
		}	
    };
};
