/*
 * Keeps named, repeating timers for one owner object, each backed by its own single-thread
 * scheduled executor running a MainTask. setTimer creates or replaces the timer for an id and
 * records it in two lists. The first list is looked up by id for stopping, liveness checks and the
 * per-timer step and error counters. The second list is used only for bulk shutdown. The owner's
 * callbacks typically read and advance the step through getStep and setStep while the timer keeps
 * firing.
 */
package com.bratevo.tcandroid.module.ipod.logic;

import com.bratevo.tcandroid.utils.Logger;

import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MainTimer
{
    private static final Logger log = new Logger("Ipod_MainTimer", Logger.Levels.DEBUG);

    //==========================================================
public Object pMain = null;

    //==========================================================
// Timer ids
public final static class Tid
{
	/**
	 * Ids are grouped by owner type: 0 to 7 for iPodMainModule, 10 to 12 for ConShuffle, 20 for
	 * BrowserMenu, 30 for ConPlayMore, and 40 to 43 for ConJukebox. None is negative, so -1 can
	 * serve as a "no id" value.
	 */
	public final static int TIMER_START         = 0;
	public final static int TIMER_NOTI          = 1;
	public final static int TIMER_GO_NOW_PLAY20 = 2;
	public final static int TIMER_CONNECT_CHECK = 3;
	public final static int TIMER_GOTO_TOP_MENU = 4;
	public final static int TIMER_GET_ARTWORK   = 5;
	public final static int TIMER_SET_TITLE     = 6;
	public final static int TIMER_SET_STATUSBAR = 7;

	public final static int TIMER_ALL_SONG      = 10;
	public final static int TIMER_JUKEBOXS      = 11;
	public final static int TIMER_THIS_XXX      = 12;

	public final static int TIMER_CATEGORY_PLAY = 20;

	public final static int TIMER_PLAY_MORE = 30;

	public final static int TIMER_ADD_SONG_TO_JUKEBOX = 40;
	public final static int TIMER_ADD_SONG_TO_ALBUM   = 41;
	public final static int TIMER_PLAY_JUKEBOX        = 42;
	public final static int TIMER_CLEAR_JUKEBOX       = 43;
}

    //==========================================================
// Timer
class TimerInfo
{
    public int id = 0;
    /**
     * Progress counter for the timer's callback. It starts at the value given to setTimer and
     * changes only through setStep.
     */
    public int nStep = 0;
    /**
     * Set once at creation. getErrorCnt reads it, and no method here changes it.
     */
    public int nErrorCnt = 0;
    public ScheduledExecutorService timer = null;
}
/**
 * Lookup list by id. setTimer keeps at most one entry per id, because it drops any existing one
 * before adding.
 */
private Vector<TimerInfo> tList = null;
// every timer not yet shut down when the last timer was added, so killTimerAll2() can shut them all down
private Vector<TimerInfo> tListAll = null;

    //==========================================================
public void finalize2()
{
    log.print("MainTimer.finalize2()");
    // An exception id of -1 matches no Tid value, so every entry is shut down, waited on and
    // removed. killTimerAll2 then shuts down the rest.
    killTimerAll(-1);
    killTimerAll2();
}

public MainTimer(Object pMain)
{
    log.print("MainTimer()");
    this.pMain = pMain;
    // Both lists must exist before any other method runs, since none of them checks for null.
    this.tList = new Vector<TimerInfo>();
    this.tListAll = new Vector<TimerInfo>();
}

    //==========================================================
public void killTimerAll(int nExceptId)
{
    // The list is walked backwards so that removing the current entry does not shift entries not
    // yet visited. Every timer is shut down. Each one except nExceptId is then polled every 100 ms
    // until terminated and removed. The excepted entry stays listed, so isAlive and getStep still
    // find it.
    log.print("MainTimer.killTimerAll()");
    try
    {
        log.print("this.tList.size() = " + this.tList.size());
        for(int ii = this.tList.size() - 1; ii >= 0; ii--)
        {
            TimerInfo tTemp = this.tList.elementAt(ii);
            log.print("1. timer id = " + tTemp.id);
            // Entries with a null executor are skipped entirely and stay in the list.
            if(tTemp.timer != null)
            {
                log.print("2. timer id = " + tTemp.id);
                tTemp.timer.shutdown();
                if(tTemp.id != nExceptId)
                {
                    int nWaitCount = 0;
                    while(tTemp.timer.isTerminated() == false)
                    {
                        log.print(String.format("stop wait count = %d", nWaitCount));
                        Thread.sleep(100);
                        nWaitCount++;
                    }
                    this.tList.removeElement(tTemp);
                }
            }
        }
        log.print("this.tList.size() = " + this.tList.size());
    }
    catch (Exception e)
    {
        // Any exception, such as an interrupt during the sleep, ends the pass. Entries not yet
        // visited are left untouched.
        log.print("MainTimer::setTimer() error : " + e);
    }
}

/**
 * Shuts down every executor in the bulk list without waiting, then empties that list. The lookup
 * list is not touched, so isAlive still reports those ids.
 */
public void killTimerAll2()
{
    log.print("MainTimer.killTimerAll2()");
    try
    {
        log.print("killTimerAll2() this.tListAll.size() = " + this.tListAll.size());
        for(int ii = 0; ii < this.tListAll.size(); ii++)
        {
            TimerInfo tTemp = this.tListAll.elementAt(ii);
            if(tTemp.timer != null)
            {
                tTemp.timer.shutdown();
            }
        }
        this.tListAll.clear();
        log.print("killTimerAll2() this.tListAll.size() = " + this.tListAll.size());
    }
    catch (Exception e)
    {
        log.print("MainTimer::killTimerAll2() error : [%s]" + e);
    }
}

    //==========================================================
public void setTimer(int nDelay, int nId)
{
    // The period also serves as the first delay. For example, setTimer(500, TIMER_NOTI) first
    // fires after 500 ms and then every 500 ms, with step and error count at 0.
    setTimer(nDelay, nDelay, nId, 0, 0, false);
}

public void setTimer(int nDelay, int nId, int nStep)
{
    setTimer(nDelay, nDelay, nId, nStep, 0, false);
}

public void setTimer(int nDelay, int nId, int nStep, int nErrorCnt)
{
    setTimer(nDelay, nDelay, nId, nStep, nErrorCnt, false);
}

public void setTimer(int nDelay, int nId, boolean bIgnore)
{
    // With bIgnore true, an existing timer for the id is left running, along with its step.
    setTimer(nDelay, nDelay, nId, 0, 0, bIgnore);
}

/**
 * nDelay is the repeat period and nDelayDiff the initial delay, both in milliseconds.
 */
public void setTimer(long nDelay, long nDelayDiff, int nId, int nStep, int nErrorCnt, boolean bIgnore)
{
    log.print("MainTimer::setTimer() - " + nId);
    try
    {
        for(int ii = 0; ii < this.tList.size(); ii++)
        {
            TimerInfo tTemp = this.tList.elementAt(ii);
            if(tTemp.id == nId)
            {
                // The method returns before any state changes, so the old timer, its step and its
                // error count survive.
                if(bIgnore)
                {
                    log.print("MainTimer::setTimer() - " + nId + " 이미 존재");
                    return;
                }
                // shutdown stops further periodic runs but does not wait for a run already in
                // progress. That run may overlap the first run of the replacement.
                tTemp.timer.shutdown();
                this.tList.removeElement(tTemp);
                log.print("MainTimer::setTimer() - " + nId + " 삭제");
            }
        }

        TimerInfo tNew = new TimerInfo();
        tNew.id = nId;
        tNew.nStep = nStep;
        tNew.nErrorCnt = nErrorCnt;
        // Each timer gets its own single thread, so its runs never overlap one another. Runs of
        // different ids can still run at the same time.
        tNew.timer = Executors.newScheduledThreadPool(1);
        tNew.timer.scheduleAtFixedRate(new MainTask(this, nId), nDelayDiff, nDelay, TimeUnit.MILLISECONDS);
        this.tList.addElement(tNew);
        log.print("MainTimer::setTimer() - " + nId + " 추가");

        // Shut-down entries are pruned backwards so removeElementAt does not skip any. This keeps
        // the bulk list from growing with every replacement.
        for(int ii = this.tListAll.size() - 1; ii >= 0; ii--)
        {
            if(this.tListAll.elementAt(ii).timer.isShutdown())
            {
                this.tListAll.removeElementAt(ii);
            }
        }
        this.tListAll.addElement(tNew);
        log.print("MainTimer::this.tListAll.size() = " + this.tListAll.size());
    }
    catch (Exception e)
    {
        log.print(String.format("MainTimer::setTimer() error : [%s]", e.getMessage()));
    }
}

public void killTimer(int nId)
{
    // The timer stops, but its entry stays listed. isAlive, getStep and getErrorCnt keep seeing it
    // until setTimer replaces it or killTimerAll removes it.
    killTimer(nId, false);
}

public void killTimer(int nId, boolean bRemove)
{
    try
    {
        TimerInfo tTemp = null;
        for(int ii = 0; ii < this.tList.size(); ii++)
        {
            TimerInfo tCur = this.tList.elementAt(ii);
            if(tCur.id == nId)
            {
                tCur.timer.shutdown();
                tTemp = tCur;
                break;
            }
        }

        // Only the first matching entry is shut down. With bRemove it is also dropped, so later
        // lookups for the id return -1 or false.
        if(bRemove && tTemp != null)
        {
            this.tList.removeElement(tTemp);
        }
    }
    catch (Exception e)
    {
        log.print(String.format("MainTimer::killTimer() error : [%s]", e.getMessage()));
    }
}

public int getStep(int nId)
{
    // Returns -1 when no entry has the id. A timer stopped without removal still reports its last
    // step.
    for(int ii = 0; ii < this.tList.size(); ii++)
    {
        TimerInfo tTemp = this.tList.elementAt(ii);
        if(tTemp.id == nId)
        {
            return tTemp.nStep;
        }
    }
    return -1;
}

public void setStep(int nId, int nStep)
{
    // Does nothing if the id is absent. The change does not affect scheduling, only what the
    // callback reads next.
    for(int ii = 0; ii < this.tList.size(); ii++)
    {
        TimerInfo tTemp = this.tList.elementAt(ii);
        if(tTemp.id == nId)
        {
            tTemp.nStep = nStep;
        }
    }
}

public int getErrorCnt(int nId)
{
    try
    {
        for(int ii = 0; ii < this.tList.size(); ii++)
        {
            TimerInfo tTemp = this.tList.elementAt(ii);
            if(tTemp.id == nId)
            {
                return tTemp.nErrorCnt;
            }
        }
    }
    catch (Exception e)
    {
        log.print(String.format("MainTimer::getErrorCnt() error : [%s]", e.getMessage()));
    }
    // Also returns -1 if the lookup throws.
    return -1;
}

public boolean isAlive(int nId)
{
    // This is true whenever an entry is listed, even if its executor was shut down by killTimer
    // without removal or by killTimerAll2.
    for(int ii = 0; ii < this.tList.size(); ii++)
    {
        TimerInfo tTemp = this.tList.elementAt(ii);
        if(tTemp.id == nId)
        {
            return true;
        }
    }
    return false;
}
};
