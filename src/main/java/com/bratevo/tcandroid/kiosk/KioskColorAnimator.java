package com.bratevo.tcandroid.kiosk;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import androidx.core.graphics.ColorUtils;

import java.lang.ref.WeakReference;

/**
 * Moves a color back and forth between two values on the thread that created it, every
 * ANIMATE_DELAY ms, until duration passes; a negative duration runs until cancel().
 */
public class KioskColorAnimator {
  /**
   * update animate message
   */
  private final int HANDLE_MESSAGE_UPDATE = 0;

  /**
   * 이십 ms 간격으로 계산합니다.
   */
  private final int ANIMATE_DELAY = 20;

  /**
   * 애니메이터 리스너
   */
  interface AnimatorListener {
    void onStart();

    void onEnd();

    void onCancel();

    void onUpdate(int color, float fraction);
  }

  private int mColorFrom;
  private int mColorTo;
  private int mInterval;
  private int mDuration;
  private long mStartTime;
  private MyHandler mHandler = new MyHandler(this);
  private boolean mIsRun = false;
  private AnimatorListener mListener;


  KioskColorAnimator(int colorFrom, int colorTo, int interval, int duration) {
    mColorFrom = colorFrom;
    mColorTo = colorTo;
    mInterval = interval;
    mDuration = duration;
  }

  public void setValues(int colorFrom, int colorTo, int interval, int duration) {
    mColorFrom = colorFrom;
    mColorTo = colorTo;
    mInterval = interval;
    mDuration = duration;

  }

  public void setListener(AnimatorListener listener) {
    mListener = listener;
  }

  public boolean start() {
    if (mIsRun)
      return false;

    mIsRun = true;
    mStartTime = SystemClock.uptimeMillis();

    if (mListener != null) mListener.onStart();

    compute();
    return true;
  }

  public boolean cancel() {
    // Pending updates are dropped even when not running, so no stale frame fires after cancel.
    mHandler.removeMessages(HANDLE_MESSAGE_UPDATE);

    if (!mIsRun)
      return false;

    mIsRun = false;

    if (mListener != null) mListener.onCancel();

    return true;
  }

  public boolean isRun() {
    return mIsRun;
  }

  private void compute() {
    long spendTime = SystemClock.uptimeMillis() - mStartTime;
    if (mDuration >= 0 && spendTime > mDuration)
      spendTime = mDuration;

    // Each interval is one sweep, and odd sweeps run backwards. With interval 500, 1200 ms gives
    // 2.4 and fraction 0.4, while 1700 ms gives 3.4 and fraction 0.6.
    float progress = (float) spendTime / mInterval;
    int times = (int) progress;
    float fraction;
    if (times % 2 != 0) {
      fraction = 1.0f - (progress - times);
    } else {
      fraction = progress - times;
    }
    int color = ColorUtils.blendARGB(mColorFrom, mColorTo, fraction);

    if (mListener != null) mListener.onUpdate(color, fraction);

    if (mDuration >= 0 && spendTime >= mDuration) {
      mIsRun = false;
      if (mListener != null) mListener.onEnd();
    } else {
      mHandler.sendEmptyMessageDelayed(HANDLE_MESSAGE_UPDATE, ANIMATE_DELAY);
    }
  }

  private void handleMessage(Message msg) {
    switch (msg.what) {
      case HANDLE_MESSAGE_UPDATE:
        compute();
        break;
    }
  }

  /**
   * Holds the animator weakly so queued messages do not keep it alive.
   */
  private static class MyHandler extends Handler {
    private final WeakReference<KioskColorAnimator> mRef;

    MyHandler(KioskColorAnimator t) {
      mRef = new WeakReference<>(t);
    }

    @Override
    public void handleMessage(Message msg) {
      KioskColorAnimator t = mRef.get();
      if (t != null) {
        t.handleMessage(msg);
      }
    }
  }
}
