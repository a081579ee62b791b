/*
 * Runs numbered periodic tasks. setTimer gives each id its own single-thread scheduled executor,
 * which runs a MainTask for that id at a fixed rate in milliseconds. The executor is recorded in a
 * shared list with a step value and an error count. Later calls look up that list by id to stop a
 * timer, read or change its step, read its error count or test whether it is registered. Errors
 * are logged, not thrown.
 */
package com.bratevo.tcandroid.module.snp2.logic;

import com.bratevo.tcandroid.utils.Logger;

import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TimerManager {
	private static final Logger log = new Logger("SNP2 TimerManager", Logger.Levels.DEBUG);
	public Object pMain;
	/**
	 * Holds one entry per id, because setTimer removes any entry with the same id before adding
	 * its own. An entry stays listed after killTimer unless remove is true.
	 */
	private Vector<TimerInfo> tList;
	/**
	 * Once this is true, setTimer returns without scheduling anything, and nothing here sets it
	 * back to false.
	 */
	public boolean bIsDestroying = false;
	
	public TimerManager(Object main) {
		log.print("MainTimer()");
		this.pMain = main;
		this.tList = new Vector<TimerInfo>();
	}
	
	/**
	 * Raises the flag before killing so that no timer can be added meanwhile. Passing -1 as except
	 * removes every entry whose id is not -1.
	 */
	public void finalize2() {
		log.print("MainTimer.finalize2()");
		bIsDestroying = true;
		this.killTimerAll(-1);
	}
	
	public void killTimerAll(int except) {
		try {
			log.print("this.tList.size() = " + this.tList.size());
			// Walks from the end so that removing an element does not shift entries that have not
			// been visited yet.
			for (int i = this.tList.size() - 1; i >= 0; i--) {
				TimerInfo timerinfo = this.tList.elementAt(i);
				
				log.print("1. timer id = " + timerinfo.id);
				if(timerinfo.timer != null) {
					log.print("2. timer id = " + timerinfo.id);
					// shutdownNow also interrupts a run in progress. The excepted id is stopped as
					// well; it only stays listed, so its step and error count remain readable.
					timerinfo.timer.shutdownNow();
					if(timerinfo.id != except) {
						this.tList.removeElement(timerinfo);
					}
				}
			}
			log.print("this.tList.size() = " + this.tList.size());
		} catch(Exception e) {
			log.print(String.format("MainTimer::setTimer() error : [%s]", e.getMessage()));
		}
	}
	
	/**
	 * Delay equals interval, so setTimer(500, id) first runs after 500 ms and then every 500 ms.
	 */
	public void setTimer(int interval, int id) {
		setTimer(interval, interval, id, 0, 0, false);
	}
	
	public void setTimer(int interval, int id, int nStep) {
		setTimer(interval, interval, id, nStep, 0, false);
	}
	
	public void setTimer(int interval, int id, int nStep, int nErrorCnt) {
		setTimer(interval, interval, id, nStep, nErrorCnt, false);
	}
	
	public void setTimer(int interval, int id, boolean keepExisting) {
		setTimer(interval, interval, id, 0, 0, keepExisting);
	}
	
	// keepExisting: leave an already registered timer with the same id untouched instead of replacing it
	public void setTimer(long interval, long delay, int id, int nStep, int nErrorCnt, boolean keepExisting) {
		log.print("MainTimer::setTimer() - "+id);
		try {
			
			if (bIsDestroying) {
				log.print("종료중이므로 새로운 타이머 생성 못함.");
				return;
			}
			
			for (int i = 0; i < tList.size(); i++) {
				TimerInfo timerinfo = tList.elementAt(i);
				if (timerinfo.id == id) {
					// Returns at once, leaving the old timer running with its step and error count
					// unchanged.
					if(keepExisting) {
						log.print("MainTimer::setTimer() - "+(id)+" 이미 존재");
						return;
					} else {
						// shutdown lets a run already in progress finish. The new entry below
						// starts over with the given nStep and nErrorCnt.
						timerinfo.timer.shutdown();
						tList.removeElement(timerinfo);
						log.print("MainTimer::setTimer() - "+(id)+" 삭제");
					}
				}
			}
			
			TimerInfo timerinfo = new TimerInfo();
			timerinfo.id = id;
			timerinfo.nStep = nStep;
			timerinfo.nErrorCnt = nErrorCnt;
			
			// A separate one-thread executor per timer keeps each id's task on its own thread.
			// MainTask receives this manager and the id.
			timerinfo.timer = Executors.newScheduledThreadPool(1);
			timerinfo.timer.scheduleAtFixedRate(new MainTask(this, (int)id), delay, interval, TimeUnit.MILLISECONDS);
			
			// The entry is listed only after scheduling succeeds. If scheduling throws, the catch
			// leaves the id with no entry at all, since any old one was already removed.
			tList.addElement(timerinfo);
			log.print("MainTimer::setTimer() - "+(id)+" 추가");
			
		} catch (Exception e) {
			e.printStackTrace();
			log.print("MainTimer::setTimer() error : "+e);
		}
	}
	
	/**
	 * Stops the executor but keeps the entry, so getStep, getErrorCnt and isAlive still answer for
	 * this id.
	 */
	public void killTimer(int id) {
		killTimer(id, false);
	}
	public void killTimer(int id, boolean remove) {
		try {
			TimerInfo timerinfo = null;
			for (int i = 0; i < tList.size(); i++) {
				TimerInfo candidate = tList.elementAt(i);
				if (candidate.id == id) {
					candidate.timer.shutdown();
					timerinfo = candidate;
					break;
				}
			}
			if(remove && timerinfo != null) {
				tList.removeElement(timerinfo);
			}
		} catch(Exception e) {
			log.print(String.format("MainTimer::killTimer() error : [%s]", e.getMessage()));
		}
	}
	
	public int getStep(int id) {
		for (int i = 0; i < tList.size(); i++) {
			TimerInfo timerinfo = tList.elementAt(i);
			if (timerinfo.id == id) {
				return timerinfo.nStep;
			}
		}
		return -1;
	}

	/**
	 * An unknown id is ignored; no entry is created for it.
	 */
	public void setStep(int id, int step) {
		for (int i = 0; i < tList.size(); i++) {
			TimerInfo timerinfo = tList.elementAt(i);
			if (timerinfo.id == id) {
				timerinfo.nStep = step;
			}
		}
	}
	
	public int getErrorCnt(int id) {
		try {
			for (int i = 0; i < tList.size(); i++) {
				TimerInfo timerinfo = tList.elementAt(i);
				if(timerinfo.id == id) {
					return timerinfo.nErrorCnt;
				}				
			}
		} catch(Exception e) {
			log.print(String.format("MainTimer::getErrorCnt() error : [%s]", e.getMessage()));
		}
		return -1;
	}
	
	/**
	 * Reports list membership, not whether the executor is running. After killTimer(id) without
	 * remove, this still returns true.
	 */
	public boolean isAlive(int id) {
		for (int i = 0; i < tList.size(); i++) {
			TimerInfo timerinfo = tList.elementAt(i);
			if (timerinfo.id == id) {
				return true;
			}
		}
		return false;
	}
	
	public static final class Tid {
		public static final int TIMER_START = 0;
		public static final int TIMER_GO_NOW_PLAY20 = 1;
		public static final int TIMER_PLAY_CONTROL = 2;
	}

	class TimerInfo {
		public int id;
		public int nStep;
		public int nErrorCnt;
		public ScheduledExecutorService timer;
	}

}
