/*
 * Builds a full-screen translucent dialog from a Hashtable of inputs (content view, dialog data,
 * optional idle timeout) and closes it when the hosting MainActivity is destroyed. While shown, a
 * one-second tick counts idle seconds and calls the content view's timeOut once the count reaches
 * the timeout. Every key or touch event resets that count. The Builder must get setData before
 * create. show starts the tick, and dismiss or detaching from the window stops it.
 */
package com.bratevo.tcandroid.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.bratevo.tcandroid.MainActivity;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.viewtype.DialogContentView;

import java.util.Hashtable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * CustomAlertDialog
 * <p>
 * 커스텀 다이얼로그 클래스로서 커스텀 뷰를 받아서 다이얼로그의 윈도우사이즈와 동일하게 생성한다.
 */
public class CustomAlertDialog extends Dialog {
	private Hashtable<String, Object> mData;
	public static final Logger log = new Logger("CustomAlertDialog", Logger.Levels.INFO);

	public static final int MSG_CUSTOM_DLG			= 100;			// custom dialog msg id
	public static final String KEY_DATA 			= "data";		// Hashtable, dialog data
	public static final String KEY_CONTENTVIEW 		= "contentView";// DialogContentView, child view
	public static final String KEY_TIMEOUT			= "time_out";	// Integer Type, 타임아웃 시간

	private Context context;
	private ScheduledExecutorService m_timer = null;
	/**
	 * Idle seconds since the last input: the timer thread increments it and UI input handlers zero
	 * it, so it is volatile and written under the dialog's monitor.
	 */
	private volatile int m_iCloseCount = 0;
	/**
	 * Idle seconds allowed before timeOut is called; -1, set by create when KEY_TIMEOUT is absent,
	 * means startTimer never starts a tick.
	 */
	private Integer m_nTimeout;

	private DialogContentView view;
	
	public static class Builder {
		private Context context;
		private Hashtable<String, Object> INPUT;
		private CustomAlertDialog dlg;
		
		/**
		 * The context must be a MainActivity or the cast throws. The listener reads dlg only when
		 * the activity is destroyed, so destruction before create does nothing.
		 */
		public Builder(Context context) {
			log.print("CustomAlertDialog.Builder.Builder()");
			this.context = context;
			/**
			 * MainActivity에 Dialog dismiss를 위한 리스너 설정
			 */
			((MainActivity)context).setOnActivityStateListener(new MainActivity.OnActivityStateListener() {
				@Override
				public void onState(Activity activity, ITCData.ActivityState state) {
					if (state == ITCData.ActivityState.DESTROYED && dlg != null) {
						dlg.dismiss();
					}
				}
			});
		}
		
		public Builder setData(Hashtable<String, Object> data) {
			log.print("CustomAlertDialog.Builder.setData()" + data.toString());
			INPUT = data;			
			return this;
		}
		
		/**
		 * KEY_DATA and KEY_TIMEOUT may be missing, but KEY_CONTENTVIEW is used directly, so a map
		 * without it fails with a NullPointerException at setCustomAlertDialog.
		 */
		public CustomAlertDialog create() throws Exception {
			if (INPUT == null) {
				throw new Exception("setData == null");
			}
			log.print("CustomAlertDialog.Builder.create()");
			/*
			 * 커스텀 다이얼로그 생성
			 */
	        dlg = new CustomAlertDialog(context);
	        dlg.m_nTimeout = (Integer) INPUT.get(KEY_TIMEOUT);
	        if (dlg.m_nTimeout == null) {
	        	dlg.m_nTimeout = -1;
    		}
	        dlg.mData = (Hashtable<String, Object>) INPUT.get(KEY_DATA);
	        dlg.view = (DialogContentView) INPUT.get(KEY_CONTENTVIEW);
	        dlg.view.setCustomAlertDialog(dlg);
	        // FILL_PARENT in both directions makes the content view cover the whole full-screen
	        // window.
	        dlg.setContentView(dlg.view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			dlg.setCanceledOnTouchOutside(true);

	        return dlg;
		}	
	}
	
    public CustomAlertDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		log.print("CustomAlertDialog()");
		this.context = context;
    }
	
	@Override
	public void onAttachedToWindow() {
		log.print("onAttachedToWindow,");
		super.onAttachedToWindow();
	}

	@Override
	public void cancel() {
		log.print("cancel,");
		super.cancel();
	}

	@Override
	public void dismiss() {
		log.print("dismiss,");
		stopTimer();
		super.dismiss();
	}

	@Override
	protected void onStart() {
		log.print("onStart,");
		super.onStart();
	}

	@Override
	protected void onStop() {
		log.print("onStop,");
		super.onStop();
	}

	@Override
	public void onDetachedFromWindow() {
		log.print("onDetachedFromWindow,");
		stopTimer();
		// dismiss also stops the timer, so detaching a dialog that was never dismissed still shuts
		// the tick thread down.
		dismiss();
		super.onDetachedFromWindow();
	}
	
	public Hashtable<String, Object> getData() {
		return mData;
	}
	
	@Override
	public void show() {
		// The tick starts before super.show, so the first count (at zero delay) may run before the
		// window is visible.
		startTimer();
		super.show();
	}
	private synchronized void resetTimer() {
		m_iCloseCount = 0;
	}
	
	/**
	 * Starts only when no executor exists and a timeout is set. With a timeout of 3, ticks at 0, 1
	 * and 2 s raise the count to 3, and the tick at about 3 s sees 3 <= 3 and calls timeOut.
	 */
	public void startTimer() {
		if (m_timer == null && m_nTimeout != -1) {
			m_iCloseCount = 0;
			m_timer = Executors.newScheduledThreadPool(1);
			Runnable task = new Runnable() {
				@Override
				public void run() {
					log.print("timer m_iCloaseCount: " + m_iCloseCount + ", m_nTimeout : " + String.valueOf(m_nTimeout));
					// After timeOut the task returns without incrementing, so every later tick
					// calls timeOut again until stopTimer runs or input resets the count. If
					// timeOut throws, the count is incremented anyway.
					if (m_nTimeout <= m_iCloseCount) {
						try {
							if (view != null) {
								view.timeOut();
							}
							return ;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					synchronized (CustomAlertDialog.this) {
						m_iCloseCount++;
					}
				}
			};
			m_timer.scheduleAtFixedRate(task, 0, 1000, TimeUnit.MILLISECONDS);
		}
	}
	
	public void stopTimer() {
		try {
			if (m_timer != null) {
				m_timer.shutdown();
				// Clearing the field lets a later show create a fresh executor, because startTimer
				// only checks for null.
				m_timer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Any key, including the two swallowed page keys, counts as activity and restarts the idle
		// count.
		resetTimer();
        switch(event.getKeyCode()) {
        case KeyEvent.KEYCODE_PAGE_UP:
        case KeyEvent.KEYCODE_PAGE_DOWN:
                return true;
        }
        return super.dispatchKeyEvent(event);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		resetTimer();
		// Touches are also handed to the app's title bar before normal dispatch, whatever the
		// dialog then does with them.
		TCApp.getTitleBar().dispatchTouchEvent(ev);

		return super.dispatchTouchEvent(ev); 
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		resetTimer();
		// Back dismisses the dialog, and the event is still passed to the default handler
		// afterwards.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			dismiss();
		}
		return super.onKeyDown(keyCode, event);
	}
}
