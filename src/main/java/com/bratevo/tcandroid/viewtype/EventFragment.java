/*
 * Fragment base that gives subclasses three ways to run work outside the lifecycle callbacks, set
 * up in onAttach and torn down in onDetach. Main-thread messages posted with SetUiTimer or
 * SetUiRunnable reach handleUIMessage. Messages posted with setThreadEvent run handleWorkThread on
 * a background HandlerThread created for each attach. setThreadRunnable queues Runnables on a
 * lazily started worker thread that runs them one at a time. The handler posting methods first
 * remove a pending entry with the same id or Runnable, and do nothing once onDetach has cleared
 * the handlers. A short fixed-rate timer started on resume also prompts the core while no macro
 * runs.
 */
package com.bratevo.tcandroid.viewtype;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratevo.tcandroid.data.ITCData.EventInfo;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class EventFragment extends DefaultFragment {	
	private UIHandler mUiHandler;
	private TimerThread mTimerHandler;
	
	/**
	 * Command value that marks a work-queue entry as carrying a Runnable.
	 */
	private static final int MSG_SET_RUNNABLE = 20000;
	private WorkThread mWorkThread;

	public UIHandler getUiHandler() {
		return mUiHandler;
	}

	/**
	 * Single-thread scheduler, non-null only between startTimer and stopTimer; both of those
	 * methods are synchronized on the fragment.
	 */
	private ScheduledExecutorService mTimer = null;

	public EventFragment() {super(ViewType.DEFAULT, ActionType.DEFAULT, -1, false);}
	public EventFragment(final int resBackground) {super(ViewType.DEFAULT, ActionType.DEFAULT, resBackground, false);}
	public EventFragment(final boolean isBackgroundBlur) {super(ViewType.DEFAULT, ActionType.DEFAULT, -1, isBackgroundBlur);}
	public EventFragment(final ViewType viewType) {super(viewType, ActionType.DEFAULT, -1, false);}
	public EventFragment(final ViewType viewType, final int resBackground) {super(viewType, ActionType.DEFAULT, resBackground, false);}
	public EventFragment(final ViewType viewType, final boolean isBackgroundBlur) {super(viewType, ActionType.DEFAULT, -1, isBackgroundBlur);}
	public EventFragment(final ViewType viewType, final ActionType actionType) {super(viewType, actionType, -1, false);}
	public EventFragment(final ViewType viewType, final ActionType actionType, final int resBackground) {super(viewType, actionType, resBackground, false);}
	public EventFragment(final ViewType viewType, final ActionType actionType, final boolean isBackgroundBlur) {super(viewType, actionType, -1,  isBackgroundBlur);}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Context context) {
		// super runs first so mCore and the other shared references exist before any handler can
		// use them. Each attach starts a new background-priority HandlerThread named after the
		// subclass, and onDetach quits its looper.
		super.onAttach(context);
		
		final String name = this.getClass().getSimpleName();		
		final HandlerThread handlerThread = new HandlerThread(name, Process.THREAD_PRIORITY_BACKGROUND);		
		handlerThread.start();
		
		mTimerHandler = new TimerThread(handlerThread.getLooper(), this);
		// Created with no looper argument, so it binds to the calling thread's looper, which is
		// the main thread for lifecycle callbacks.
		mUiHandler = new UIHandler(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Called on every resume, but startTimer does nothing while an earlier timer is still
		// running, and the check count is not reset in that case.
		startTimer();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		stopTimer();
		// Stops the timer, then makes one more StopNotiWait1 call.
		mCore.StopNotiWait1(10001);
	}

	/**
	 * Both handlers hold the fragment through a WeakReference, so queued messages do not keep it
	 * alive; a message that arrives after the fragment is collected is dropped.
	 */
	private static class TimerThread extends Handler {
		private final WeakReference<EventFragment> mFragment;
		
		public TimerThread(Looper looper, EventFragment fragment) {
			super(looper);
			
			mFragment = new WeakReference<EventFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			EventFragment fragment = mFragment.get();
			
			if (fragment != null) {
				fragment.handleTimerThread(msg);
			}
		}
		
	}	
	
	private static class UIHandler extends Handler {
		private final WeakReference<EventFragment> mFragment;
		
		public UIHandler(EventFragment fragment) {
			mFragment = new WeakReference<EventFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			EventFragment fragment = mFragment.get();
			
			if (fragment != null) {
				fragment.handleMessage(msg);
			}
		}
	}	
	
	@Override
	public void onDetach() {
		super.onDetach();
		
		// Pending messages are removed before the fields are nulled, and quitting the timer looper
		// ends its HandlerThread. After this, the UI and thread-event posting methods find null
		// handlers and do nothing until the next onAttach.
		if (mUiHandler != null) {
			mUiHandler.removeCallbacksAndMessages(null);			
		}
		if (mTimerHandler != null) {
			mTimerHandler.removeCallbacksAndMessages(null);
			mTimerHandler.getLooper().quit();
		}
		if (mWorkThread != null) {
			mWorkThread.stopThread();
			mWorkThread.interrupt();
		}
		
		mUiHandler = null;
		mWorkThread = null;
		mTimerHandler = null;
		
		// HideWaiting drops any pending show request and sends the hide request.
		HideWaiting();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	public void KillUiTimer(final int id) {
		if (mUiHandler != null) {
			mUiHandler.removeMessages(id);
		}
	}
	
	/**
	 * Only one message per id is pending: an earlier one is removed first, so calling again
	 * restarts the delay. Example: SetUiTimer(5, 1000, a) followed 400 ms later by SetUiTimer(5,
	 * 1000, b) delivers only b, about 1400 ms after the first call.
	 */
	public void SetUiTimer(final int id, final int iDelayTime, final Object info) {
		KillUiTimer(id);
		
		if (mUiHandler != null) {
			Message msg = Message.obtain();
			msg.what = id;
			msg.obj = info;
			mUiHandler.sendMessageDelayed(msg, iDelayTime);
		}
	}

	public void SetUiTimer(final int id, final int iDelayTime, final Object info, final Bundle bundle) {
		KillUiTimer(id);

		if (mUiHandler != null) {
			Message msg = Message.obtain();
			msg.what = id;
			msg.obj = info;
			msg.setData(bundle);
			mUiHandler.sendMessageDelayed(msg, iDelayTime);
		}
	}

	public void SetUiTimer(final int id, final int iDelayTime, final int arg1,  final int arg2, final Object info) {
		KillUiTimer(id);
		
		if (mUiHandler != null) {
			Message msg = Message.obtain();
			msg.what = id;
			msg.arg1 = arg1;
			msg.arg2 = arg2;
			msg.obj = info;
			mUiHandler.sendMessageDelayed(msg, iDelayTime);
		}
	}

	public void SetUiTimer(final int id, final int iDelayTime, final int arg1,  final int arg2, final Object info, final Bundle bundle) {
		KillUiTimer(id);

		if (mUiHandler != null) {
			Message msg = Message.obtain();
			msg.what = id;
			msg.arg1 = arg1;
			msg.arg2 = arg2;
			msg.obj = info;
			msg.setData(bundle);
			mUiHandler.sendMessageDelayed(msg, iDelayTime);
		}
	}
	
	/**
	 * Removing the same Runnable instance first keeps at most one pending copy of it; a different
	 * instance with the same code is not matched.
	 */
	public void SetUiRunnable(final Runnable runnable) {
		if (mUiHandler != null) {
			mUiHandler.removeCallbacks(runnable);
			mUiHandler.post(runnable);
		}
	}
	
	public void SetUiRunnable(final Runnable runnable, final int delayMillis) {
		if (mUiHandler != null) {
			mUiHandler.removeCallbacks(runnable);
			mUiHandler.postDelayed(runnable, delayMillis);
		}
	}
	
	public void SetUiRemoveCallbacks(final Runnable runnable) {
		if (mUiHandler != null) {
			mUiHandler.removeCallbacks(runnable);
		}
	}
	
	public void ShowWaiting() {
		log.print("~~~~~~~~~~ ShowWaiting() ~~~~~~~~~~~~~ ");

		// Drop a pending show request before posting a new one.
		mCore.kill2UI(112);
		// The 1000 ms delay gives HideWaiting, which kills the same id, a window to drop the show
		// request before it is delivered.
		mCore.send2UI(112, 1000);
	}
	
	public void ShowWaiting(final int delay) {
		log.print("~~~~~~~~~~ ShowWaiting() ~~~~~~~~~~~~~ ");
		
		// Drop a pending show request before posting a new one.
		mCore.kill2UI(112);
		mCore.send2UI(112, delay);
	}
	
	public void HideWaiting() {
		log.print("~~~~~~~~~~ HideWaiting() ~~~~~~~~~~~~~ ");
		
		// Drop a pending show request before hiding.
		mCore.kill2UI(112);
		mCore.send2UI(113, 0);
	}
	
	public void HideWaiting(final int id) {
		log.print("~~~~~~~~~~ HideWaiting() ~~~~~~~~~~~~~ ");
		
		// Drop a pending show request before hiding.
		mCore.kill2UI(112);
		// id goes into the same send2UI argument that the other calls use for the delay.
		mCore.send2UI(113, id);
	}

	public void KillThreadTimer(final int id) {
		if (mTimerHandler != null) {
			mTimerHandler.removeMessages(id);
		}
	}
	
	/**
	 * Runs handleWorkThread on the fragment's HandlerThread, not the worker thread. As with the UI
	 * timers, a pending message with the same id is removed first.
	 */
	public void setThreadEvent(final int id) {
		KillThreadTimer(id);
		
		if (mTimerHandler != null) {
			Message msg = Message.obtain();
			msg.what = id;
			mTimerHandler.sendMessageDelayed(msg, 0);
		}
	}
	
	public void setThreadEvent(final int id, final int delayMillis) {
		KillThreadTimer(id);
		
		if (mTimerHandler != null) {
			Message msg = Message.obtain();
			msg.what = id;
			mTimerHandler.sendMessageDelayed(msg, delayMillis);
		}
	}
	
	public void setThreadEvent(final int id, final int delayMillis, final Object obj) {
		KillThreadTimer(id);
		
		if (mTimerHandler != null) {
			Message msg = Message.obtain();
			msg.what = id;
			msg.obj = obj;
			mTimerHandler.sendMessageDelayed(msg, delayMillis);
		}
	}
	
	/**
	 * A worker that has stopped, for example after an interrupt, is replaced by a new one before the
	 * task is queued.
	 */
	public void setThreadRunnable(Runnable runnable) {
		if (mWorkThread == null || mWorkThread.getState() == Thread.State.NEW || mWorkThread.getState() == Thread.State.TERMINATED) {
			mWorkThread = new WorkThread();
			mWorkThread.setName(getClass().getSimpleName() + "WorkThread");
			mWorkThread.setPriority(Thread.NORM_PRIORITY);
			mWorkThread.start();
		}
		
		// Tasks run in call order, one at a time, with a 10 ms pause after each, so a slow task
		// delays every later one.
		if (mWorkThread != null) {
			EventInfo info = new EventInfo();
			info.cmd = MSG_SET_RUNNABLE;
			info.obj = runnable;
			
			mWorkThread .setEvent(info);
		}
	}
	
	private synchronized void startTimer()
	{
		if(mTimer == null)
		{
			mCheckCount =0;
			mTimer = Executors.newScheduledThreadPool(1);
			Runnable task = new Runnable() {
				public void run() {
					// The task runs on the scheduler thread, not the main thread, and calls the
					// synchronized stopTimer from there.
					if(!mCore.IsWorkMacro())
					{						
						// With no macro running, the task calls StopNotiWait1 at 500, 1000 and so
						// on up to 5500 ms (counts 0 to 10, eleven calls), then stops itself on
						// the 6000 ms tick when the count is 11. Ticks while IsWorkMacro is true
						// neither call nor count.
						if(mCheckCount > 10)
						{
							stopTimer();
							return;
						}
						
						mCore.StopNotiWait1(10001);
						
						mCheckCount++;
					}
				}
			};
			mTimer.scheduleAtFixedRate(task, 500, 500, TimeUnit.MILLISECONDS);
		}
	}

	private synchronized void stopTimer()
	{
		try {
			if(mTimer != null)
			{
				// shutdown prevents further ticks from starting, and nulling the field lets the
				// next startTimer create a new scheduler.
				mTimer.shutdown();
				mTimer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private int mCheckCount = 0;
		
	/**
	 * Exceptions from subclass handlers are printed and swallowed, so one failing message does not
	 * stop the looper from delivering later ones.
	 */
	private void handleMessage(Message msg) {
		try {
			handleUIMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}	
	
	private void handleTimerThread(Message msg) {
		try {
			handleWorkThread(msg.what, msg.obj);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public abstract void handleUIMessage(Message msg);
	public abstract void handleWorkThread(int cmd, Object obj);
	/**
	 * Queue consumer: it waits on mRequest while the queue is empty, takes entries first-in
	 * first-out, and either runs a Runnable entry directly or passes the entry to
	 * handleWorkThread.
	 */
	private class WorkThread extends Thread {
		private boolean mThreadStop = false;
		private LinkedList<EventInfo> mRequest = new LinkedList<EventInfo>();
		
		public WorkThread() {
			mThreadStop = false;
		}
		
		@Override
		public void run() {
			EventInfo info;
			
			while (mThreadStop == false) {
				try {
					synchronized (mRequest) {						
						if (mRequest.isEmpty()) {								
							// wait releases the lock until setEvent or stopThread calls notifyAll;
							// continue then rechecks the stop flag before polling.
							mRequest.wait();								
							continue;
						}
					}
					
					//pop left
					synchronized (mRequest) {
						info = mRequest.poll();
					}
					
					if (info != null && mThreadStop == false) {
						if (info.cmd == MSG_SET_RUNNABLE) {
							final Runnable runnable = (Runnable) info.obj;
							
							if (runnable != null) {
								runnable.run();
							}
							
						} else handleWorkThread(info.cmd, info.obj);
						
						// Sleeping 10 ms after each entry caps throughput at roughly 100 entries a
						// second.
						Thread.sleep(10);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Only an InterruptedException, raised from wait or sleep, ends the loop. Any
					// other exception, including one thrown by a task, is printed and the next
					// entry is processed.
					if (!(e instanceof InterruptedException)) {
						continue;
					}
					mThreadStop = true;
					
					break;
				}
			}			
			
			// Entries still queued when the loop exits are discarded.
			mRequest.clear();
		}
		
		public void setEvent(EventInfo info) {
			synchronized (mRequest) {
				mRequest.addLast(info);
				mRequest.notifyAll();
			}
		}
		
		/**
		 * Sets the stop flag, discards queued entries and wakes a waiting loop; the interrupt also
		 * breaks a sleep in progress. A task already running is not forced to stop.
		 */
		public void stopThread() {
			try {
				mThreadStop = true;
				
				synchronized (mRequest) {
					mRequest.clear();
					mRequest.notifyAll();
				}
				
				interrupt();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}	
	
}
