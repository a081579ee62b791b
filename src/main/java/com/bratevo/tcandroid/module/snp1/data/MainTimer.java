/*
 * Keeps a list of repeating timers for one owner object, each backed by its own single-thread
 * scheduled executor that runs a MainTask calling back into the owner. setTimer creates or
 * replaces the entry for an id, killTimer and killTimerAll shut executors down, and getStep,
 * setStep, getErrorCnt and isAlive read or update per-id counters kept beside each executor. Once
 * finalize2 sets bIsDestroying, later setTimer calls return without scheduling, so no timer can be
 * added after it.
 */
package com.bratevo.tcandroid.module.snp1.data;

import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MainTimer 
{
	public static final class Tid
	{
		public static final int TIMER_START 		= 0;
		public static final int TIMER_GOTO_SERVICE 	= 2;
		public static final int TIMER_GOTO_TOP_MENU = 4;
		public static final int TIMER_GET_ARTWORK 	= 5;
		public static final int TIMER_SET_TITLE 	= 6;
		public static final int TIMER_SKIP_PLUS 	= 7;
		public static final int TIMER_HIDE_NOTI		= 8;
		public static final int TIMER_GO_NOW_PLAY20	= 9;
		public static final int TIMER_SET_STATUSBAR	= 10;
		public static final int TIMER_OH_MY_GOT 		= 11;
		
		public static final int TIMER_ADD_FAVORITE 	= 21;
	}
	
	/**
	 * One entry per id in tList; nStep and nErrorCnt are counters that callers read and update
	 * through this class, and MainTask does not touch them.
	 */
	class TimerInfo
	{
		public int id = 0;
		public int nStep = 0;
		public int nErrorCnt = 0;
		public ScheduledExecutorService timer = null;
	}
	
	private Vector<TimerInfo> tList = null;
	/**
	 * Owner passed to every MainTask; its runtime type decides which callbacks an id triggers.
	 */
	public Object pMain = null;
	public boolean bIsDestroying = false;
	
	
	public MainTimer(Object pMain)
	{
		Util.Log("MainTimer()");
		this.pMain = pMain;
		this.tList = new Vector<TimerInfo>();
	}
	
	
	public void finalize2()
	{
		Util.Log("MainTimer.finalize2()");
		
		this.bIsDestroying = true;
		this.killTimerAll(-1);
	}
	
	
	public void killTimerAll(int nExceptId)
	{
		try
		{
			Util.Log("this.tList.size() = " + this.tList.size());
			
			// Walks backward so that removing an entry does not shift the indexes still to be
			// visited.
			for (int i = this.tList.size() -1; i >= 0; i--)
			{
				TimerInfo t = this.tList.elementAt(i);
				Util.Log("1. timer id = " + t.id);
				if (t.timer != null)
				{
					Util.Log("2. timer id = " + t.id);
					
					t.timer.shutdown();
					// the excepted timer is shut down but kept in the list
					if (t.id != nExceptId)
					{
		
						// Blocks the caller, polling every 100 ms, until the executor has finished
						// any tick in progress, and only then drops the entry.
						int count = 0;
						while (!t.timer.isTerminated()) 
						{
							Util.Log(String.format("stop wait count = %d", count));
							Thread.sleep(100);
							count++;
						}
			
						this.tList.removeElement(t);
					}
				}
			}	
			
			Util.Log("this.tList.size() = " + this.tList.size());
			
		}
		catch (Exception e)
		{
			Util.Log(String.format("MainTimer::setTimer() error : [%s]", e.getMessage()));
		}		
	}
	
	
	public void setTimer(int nInterval, int nId)
	{
		// Delay equals interval, so for example setTimer(500, TIMER_SET_TITLE) first fires at 500
		// ms and then every 500 ms until killed.
		this.setTimer((long)nInterval, (long)nInterval, nId, 0, 0, false);
	}	
	
	
	public void setTimer(int nInterval, int nId, int nStep)
	{
		this.setTimer((long)nInterval, (long)nInterval, nId, nStep, 0, false);
	}
	
	
	public void setTimer(int nInterval, int nId, int nStep, int nErrCnt)
	{
		this.setTimer((long)nInterval, (long)nInterval, nId, nStep, nErrCnt, false);
	}
	
	
	public void setTimer(int nInterval, int nId, boolean bIfExistDonotCreate)
	{
		this.setTimer((long)nInterval, (long)nInterval, nId, 0, 0, bIfExistDonotCreate);
	}	
	
	
	public void setTimer(long nInterval, long nDelay, int nId, int nStep, int nErrCnt, boolean bIfExistDonotCreate)
	{
		Util.Log("MainTimer::setTimer() - " + nId);
		
		try
		{
			if (this.bIsDestroying)
			{
				Util.Log("종료중이므로 새로운 타이머 생성 못함.");
				return;
			}
			
			for (int i = 0; i < this.tList.size(); i++)
			{
				TimerInfo t = this.tList.elementAt(i);
				if (t.id == nId)
				{
					// With bIfExistDonotCreate, an existing entry with the same id, running or
					// already shut down, keeps its schedule and counters unchanged.
					if (bIfExistDonotCreate)
					{
						Util.Log("MainTimer::setTimer() - " + nId +" 이미 존재");	
						return;
					}
					
					// Otherwise the old executor is shut down and its entry dropped, so the new
					// timer restarts with fresh nStep and nErrCnt values.
					t.timer.shutdown();
					this.tList.removeElement(t);
					
					Util.Log("MainTimer::setTimer() - " + nId +" 삭제");	
				}
			}
			
			TimerInfo t = new TimerInfo();
			t.id = nId;
			t.nStep = nStep;	
			t.nErrorCnt = nErrCnt;
			
			// A separate single-thread executor per timer means ticks of one id never overlap,
			// while different ids can run concurrently.
			t.timer = Executors.newScheduledThreadPool(1);
			t.timer.scheduleAtFixedRate(new MainTask(this, nId), nDelay, nInterval, TimeUnit.MILLISECONDS);
			
			this.tList.addElement(t);
			
			Util.Log("MainTimer::setTimer() - " + nId +" 추가");
		}
		catch (Exception e)
		{
			Util.Log(String.format("MainTimer::setTimer() error : [%s]", e.getMessage()));
		}	
	}
	
	
	
	public void killTimer(int nId)
	{
		this.killTimer(nId, false);
	}
	
	
	/**
	 * Without bRemove the entry stays listed after shutdown, so isAlive still returns true and
	 * getStep and getErrorCnt still return its counters.
	 */
	public void killTimer(int nId, boolean bRemove)
	{
		TimerInfo t = null;
		
		try
		{
			for (int i = 0; i < this.tList.size(); i++)
			{
				TimerInfo info = this.tList.elementAt(i);
				if (info.id == nId)
				{					
					t = info;
					t.timer.shutdown();
					break;
				}
			}
			
			if (bRemove && t != null)
			{
			
				this.tList.removeElement(t);
			}
		}
		catch (Exception e)
		{
			Util.Log(String.format("MainTimer::killTimer() error : [%s]", e.getMessage()));
		}
	}
	
	
	/**
	 * Returns the first matching entry's step, or -1 when the id is not listed.
	 */
	public int getStep(int nId)
	{
		for (int i = 0; i < this.tList.size(); i++)
		{
			TimerInfo t = this.tList.elementAt(i);
			if (t.id == nId)
			{	
				return t.nStep;
			}
		}
		
		return -1;
	}
	
	
	public void setStep(int nId, int nStep)
	{
		for (int i = 0; i < this.tList.size(); i++)
		{
			TimerInfo t = this.tList.elementAt(i);
			if (t.id == nId)
			{	
				t.nStep = nStep;
			}
		}
	}
	
	
	public int getErrorCnt(int nId)
	{
		try
		{
			for (int i = 0; i < this.tList.size(); i++)
			{
				TimerInfo t = this.tList.elementAt(i);
				if (t.id == nId)
				{	
					return t.nErrorCnt;
				}
			}
		}
		catch (Exception e)
		{
			Util.Log(String.format("MainTimer::getErrorCnt() error : [%s]", e.getMessage()));
		}
		
		return -1;	
	}
	
	
	/**
	 * Reports presence in the list, not whether the executor is still running.
	 */
	public boolean isAlive(int nId)
	{
		for (int i = 0; i < this.tList.size(); i++)
		{
			TimerInfo t = this.tList.elementAt(i);
			if (t.id == nId)
			{	
				return true;
			}
		}
		
		return false;
	}	
	
	
}
