/*
 * A background thread walks the favorites channel list one entry per pass, sleeping nWaitingTime
 * (1000 ms) between passes. For each channel-type entry whose stationId is not already being
 * searched, it asks m_ComTMS for program information. nIndex is a round-robin cursor kept across
 * passes. Start has to be used rather than start, because bIsStop begins true; Stop only sets the
 * flag, so the loop ends after the current sleep.
 */
package com.bratevo.tcandroid.module.normal_device.data;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;

import java.util.ArrayList;

public class Thread_GetChannelInfo extends Thread
{
	public TCCore m_pMain = null;
	public MainFavorites m_pMainFav = null;

    volatile boolean 	bIsStop = true;
    int 		nWaitingTime = 1000;
	int 		nIndex = 0;
    
	
	// Constructor
	public Thread_GetChannelInfo(MainFavorites pMain) 
	{
		m_pMain = TCApp.getInstance().getTCCore();
		
		m_pMainFav = pMain;
	};
	
	public void Start()
	{
		bIsStop = false;
		
		this.start();
	};
	
	public void Stop()
	{
		bIsStop = true;
		
	}
	
	public void run() 
	{
		FavUtil.LogMsg("HCMComTMS::GetFavoritesChannelInfo() run()");
    
		try
    	{    		
    		while (bIsStop == false)
    		{
    			
    			GetFavoritesChannelInfo();
    			
				FavUtil.Sleep(nWaitingTime);
    		} 
    		
    		FavUtil.LogMsg("HCMComTMS::GetFavoritesChannelInfo() bIsStop == true then break!!");
    	}
		catch (Exception e)
    	{
    		FavUtil.LogMsg("HCMComTMS::GetFavoritesChannelInfo() run() error : " + e);
    		
    		e.printStackTrace();
    	}
		
		FavUtil.LogMsg("HCMComTMS::GetFavoritesChannelInfo() - end");
	};
	
	
	private void GetFavoritesChannelInfo() throws Exception
	{		
		if (m_pMainFav.m_ComTMS.pFavoritesInfo == null) return; 
		
		ArrayList<FavoritesInfo.Channel> channellist = m_pMainFav.m_ComTMS.pFavoritesInfo.channels;
		
		if (channellist == null || channellist.size() == 0)
		{
			nIndex = 0;
			
			return;
		}
		
		// If the list has shrunk, the cursor wraps: with 3 entries, nIndex 3 goes back to 0.
		if (channellist.size() <= nIndex)
			nIndex = 0;
				
		FavoritesInfo.Channel channel = channellist.get(nIndex);
		
		// Non-channel entries still advance the cursor, so skipping each one costs a full pass.
		if ( !channel.type.equals("channel")) 
		{
			nIndex++;
			
			return;
		}
		
		// 값이 있을때
		if (m_pMainFav.m_ComTMS.IsSearching(channel.stationId) != null)
		{
			nIndex++;
			
			return;
		}
		
		m_pMainFav.m_ComTMS.GetProgramInformation2( channel.stationId);
		
		nIndex++;
	};
};
