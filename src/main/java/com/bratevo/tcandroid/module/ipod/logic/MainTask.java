/*
 * Runs one timer callback each time its scheduled executor fires. The callback is chosen first by
 * the runtime type of the owner object held in the MainTimer, and then by this task's id. The
 * instanceof checks are tried in order, and only the first matching type is used. Within that
 * branch, an id that has no case is ignored, so a task fires harmlessly if its id belongs to
 * another owner type.
 */
package com.bratevo.tcandroid.module.ipod.logic;

import com.bratevo.tcandroid.module.ipod.BrowserMenu;
import com.bratevo.tcandroid.module.ipod.ConJukebox;
import com.bratevo.tcandroid.module.ipod.ConPlayMore;
import com.bratevo.tcandroid.module.ipod.ConShuffle;
import com.bratevo.tcandroid.module.ipod.NowPlaying;
import com.bratevo.tcandroid.module.ipod.iPodMainModule;

import java.util.TimerTask;

class MainTask extends TimerTask
{
    //==========================================================
private MainTimer pMainTimer = null;
/**
 * Timer id from MainTimer.Tid. It is fixed for the life of this task, and setTimer passes the same
 * value it stores in its TimerInfo.
 */
private int nId = 0;

    //==========================================================
public MainTask(MainTimer pMainTimer, int nId)
{
    this.pMainTimer = pMainTimer;
    this.nId = nId;
}

@Override
public void run()
{
    // pMain is read on every run rather than cached, so the callback always goes to whatever owner
    // the MainTimer currently holds.
    if(pMainTimer.pMain instanceof iPodMainModule)
    {
    	switch (this.nId)
    	{
    		case MainTimer.Tid.TIMER_START:        ((iPodMainModule)pMainTimer.pMain).onTimer_Start(); break;
			case MainTimer.Tid.TIMER_NOTI:         ((iPodMainModule)pMainTimer.pMain).onTimer_Noti(); break;
			case MainTimer.Tid.TIMER_GO_NOW_PLAY20:((iPodMainModule)pMainTimer.pMain).onTimer_GoNowPlaying20(); break;
			case MainTimer.Tid.TIMER_CONNECT_CHECK:((iPodMainModule)pMainTimer.pMain).onTimer_ConnCheck(); break;
			case MainTimer.Tid.TIMER_GOTO_TOP_MENU:((iPodMainModule)pMainTimer.pMain).onTimer_GoTopLevel(); break;
			case MainTimer.Tid.TIMER_GET_ARTWORK:  ((iPodMainModule)pMainTimer.pMain).onTimer_GetArtwork(); break;
			case MainTimer.Tid.TIMER_SET_TITLE:    ((iPodMainModule)pMainTimer.pMain).onTimer_SetTitle(); break;
			case MainTimer.Tid.TIMER_SET_STATUSBAR:((iPodMainModule)pMainTimer.pMain).onTimer_SetStatusBar(); break;
    	}
    }
    else if(pMainTimer.pMain instanceof NowPlaying)
    {
    }
    else if(pMainTimer.pMain instanceof ConShuffle)
    {
    	// ConShuffle owners handle only ids 10 to 12, for example TIMER_JUKEBOXS (11) calls
    	// onTimer_JukeBoxs.
    	switch (this.nId)
    	{
    		case MainTimer.Tid.TIMER_ALL_SONG:((ConShuffle)pMainTimer.pMain).onTimer_AllSong(); break;
			case MainTimer.Tid.TIMER_JUKEBOXS:((ConShuffle)pMainTimer.pMain).onTimer_JukeBoxs(); break;
			case MainTimer.Tid.TIMER_THIS_XXX:((ConShuffle)pMainTimer.pMain).onTimer_ThisXXX(); break;
    	}
    }
    else if(pMainTimer.pMain instanceof BrowserMenu)
    {
    	switch (this.nId)
    	{
    		case MainTimer.Tid.TIMER_CATEGORY_PLAY:((BrowserMenu)pMainTimer.pMain).onTimer_CategoryPlay(); break;
    	}
    }
    else if(pMainTimer.pMain instanceof ConPlayMore)
    {
    	switch (this.nId)
    	{
    		case MainTimer.Tid.TIMER_PLAY_MORE:((ConPlayMore)pMainTimer.pMain).onTimer_PlayMore(); break;
    	}
    }
    else if(pMainTimer.pMain instanceof ConJukebox)
    {
    	// ConJukebox owners handle ids 40 to 43. Every case ends in break, so each run makes
    	// exactly one call.
    	switch (this.nId)
    	{
    		case MainTimer.Tid.TIMER_ADD_SONG_TO_JUKEBOX:((ConJukebox)pMainTimer.pMain).onTimer_AddSongToJukebox(); break;
			case MainTimer.Tid.TIMER_ADD_SONG_TO_ALBUM:  ((ConJukebox)pMainTimer.pMain).onTimer_AddSongToAlbum(); break;
			case MainTimer.Tid.TIMER_PLAY_JUKEBOX:       ((ConJukebox)pMainTimer.pMain).onTimer_PlayJukebox(); break;
			case MainTimer.Tid.TIMER_CLEAR_JUKEBOX:      ((ConJukebox)pMainTimer.pMain).onTimer_ClearJukebox(); break;
    	}
    }
}
}
