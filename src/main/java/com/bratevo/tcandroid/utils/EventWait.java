package com.bratevo.tcandroid.utils;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A wait that another thread can end early. await(ms) blocks the calling thread until
 * signal() is called or ms milliseconds pass; signal() wakes one waiting thread. Like a
 * Condition, a signal with nobody waiting is not kept.
 */
public class EventWait {
	private final ReentrantLock mLock = new ReentrantLock();
	private final Condition mCondition = mLock.newCondition();

	/**
	 * @return true when woken by signal(), false when the time ran out
	 */
	public boolean await(long lMillis) throws InterruptedException {
		mLock.lock();
		try {
			return mCondition.await(lMillis, TimeUnit.MILLISECONDS);
		} finally {
			mLock.unlock();
		}
	}

	public void signal() {
		mLock.lock();
		try {
			mCondition.signal();
		} finally {
			mLock.unlock();
		}
	}
}
