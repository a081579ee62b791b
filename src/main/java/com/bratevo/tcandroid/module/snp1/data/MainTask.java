/*
 * Runs as the repeating task of one timer: on each tick it checks the runtime type of the owning
 * timer's pMain object and calls the matching onTimer_ callback for the id it was built with. Ids
 * that have no case for that type do nothing on each tick.
 */
package com.bratevo.tcandroid.module.snp1.data;

import com.bratevo.tcandroid.module.snp1.BrowserMenu;
import com.bratevo.tcandroid.module.snp1.NowPlaying;
import com.bratevo.tcandroid.module.snp1.SNP1MainModule;

import java.util.TimerTask;

class MainTask extends TimerTask
{
	private MainTimer pMainTimer = null;
	/**
	 * Fixed at construction to one MainTimer.Tid value; the same task instance fires repeatedly
	 * until its executor is shut down.
	 */
	private int nId = 0;
	
	public MainTask(MainTimer pMainTimer, int nId)
	{
		this.pMainTimer = pMainTimer;
		this.nId = nId;
	}	
	
	
	@Override
	public void run()
	{
		// Runs on the timer's own executor thread, so the callbacks execute off the thread that
		// scheduled them.
		if (this.pMainTimer.pMain instanceof SNP1MainModule)
		{
			switch (nId)
			{
				case MainTimer.Tid.TIMER_START :
					((SNP1MainModule)this.pMainTimer.pMain).onTimer_Start();
					break;
				case MainTimer.Tid.TIMER_GOTO_TOP_MENU :
					((SNP1MainModule)this.pMainTimer.pMain).onTimer_GoTopLevel();
					// going to the top level also refreshes the artwork
					((SNP1MainModule)this.pMainTimer.pMain).onTimer_GetArtwork();
					break;
				case MainTimer.Tid.TIMER_GOTO_SERVICE :
					((SNP1MainModule)this.pMainTimer.pMain).onTimer_GotoService();
					break;					
				case MainTimer.Tid.TIMER_GET_ARTWORK :
					((SNP1MainModule)this.pMainTimer.pMain).onTimer_GetArtwork();
					break;
				case MainTimer.Tid.TIMER_SET_TITLE :
					((SNP1MainModule)this.pMainTimer.pMain).onTimer_SetTitle();					
					break;
				case MainTimer.Tid.TIMER_HIDE_NOTI :
					((SNP1MainModule)this.pMainTimer.pMain).onTimer_HideNoti();					
					break;						
				case MainTimer.Tid.TIMER_GO_NOW_PLAY20 :
					((SNP1MainModule)this.pMainTimer.pMain).onTimer_GoBackFromTimeOut();					
					break;					
				case MainTimer.Tid.TIMER_SET_STATUSBAR :
					((SNP1MainModule)this.pMainTimer.pMain).onTimer_SetStatusBar();					
					break;
				case MainTimer.Tid.TIMER_OH_MY_GOT :
					((SNP1MainModule)this.pMainTimer.pMain).onTimer_OhMyGot();
					break;						
			}
		}
		else if (this.pMainTimer.pMain instanceof BrowserMenu)
		{
			// Only the add-favorite id is handled for a BrowserMenu owner, so for example
			// TIMER_START scheduled for one would tick without effect.
			switch (nId)
			{
				case MainTimer.Tid.TIMER_ADD_FAVORITE :
					((BrowserMenu)this.pMainTimer.pMain).onTimer_AddFavorite();
					break;
			}				
		}
		else if (this.pMainTimer.pMain instanceof NowPlaying)
		{
			// no timers are handled for NowPlaying
		}
		
		
	}

}
