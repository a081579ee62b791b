package com.bratevo.tcandroid.module.hda.common.component;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * Fires the click once on press, again after initialInterval, then every normalInterval while the
 * view stays pressed and enabled. Only one view is tracked at a time.
 */
public class RepeatTouchListener implements View.OnTouchListener {
    /**
     * The no-argument Handler binds to the looper of the constructing thread, so build this on the
     * UI thread.
     */
    private Handler handler = new Handler();
    private int initialInterval;
    private final int normalInterval;
    private final View.OnClickListener clickListener;
    private View touchedView;
    private Runnable handlerRunnable = new Runnable() {
        @Override
        public void run() {
            if(touchedView.isEnabled()) {
                // The next tick is posted before onClick, so a click that disables the view is
                // caught by the else branch on the following tick.
                handler.postDelayed(this, normalInterval);
                clickListener.onClick(touchedView);
            } else { // if the view was disabled by the clickListener, remove the callback
                handler.removeCallbacks(handlerRunnable);
                touchedView.setPressed(false);
                touchedView = null;
            }
        }
    };
    public interface ActionUpListener{
        void onActionUp();
    }
    private ActionUpListener actionUpListener;
    /**
     * @param initialInterval The interval after first click event
     * @param normalInterval The interval after second and subsequent click
     *       events
     * @param clickListener The OnClickListener, that will be called
     *       periodically
     */
    public RepeatTouchListener(int initialInterval, int normalInterval,
                               View.OnClickListener clickListener) {
        if (clickListener == null)
            throw new IllegalArgumentException("null runnable");
        // Zero is allowed and means a repeat on every pass of the message loop.
        if (initialInterval < 0 || normalInterval < 0)
            throw new IllegalArgumentException("negative interval");

        this.initialInterval = initialInterval;
        this.normalInterval = normalInterval;
        this.clickListener = clickListener;
    }
    public RepeatTouchListener(int initialInterval, int normalInterval,
                               View.OnClickListener clickListener, ActionUpListener actionUpListener) {
        if (clickListener == null)
            throw new IllegalArgumentException("null runnable");
        if (initialInterval < 0 || normalInterval < 0)
            throw new IllegalArgumentException("negative interval");

        this.initialInterval = initialInterval;
        this.normalInterval = normalInterval;
        this.clickListener = clickListener;
        this.actionUpListener = actionUpListener;
    }



    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Uses getAction, not getActionMasked, so pointer down or up events carrying an index
        // don't match any case and return false.
        int actionMasked = motionEvent.getAction();
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
                // ACTION_DOWN is called when the user starts touching the view.
                // Remove any pending callbacks from a previous touch
                handler.removeCallbacks(handlerRunnable);
                // if last view touched was different cancel its touch event
                // this might happen if user touches view without releasing the previous one
                if(touchedView != null && touchedView != view) {
                    // cancel previous event
                    touchedView.setPressed(false);
                    touchedView = null;
                }
                // run the event again after initialInterval
                handler.postDelayed(handlerRunnable, initialInterval);
                touchedView = view;
                touchedView.setPressed(true);
                // The first click fires at once on down. The handler tick follows only after
                // initialInterval.
                clickListener.onClick(view);
                return true;
            // There is no break here: UP deliberately falls through to the CANCEL handling.
            case MotionEvent.ACTION_UP:
                // ACTION_UP is called when the user stops touching the view,
                // we might need to cancel out the last touch events performed
            case MotionEvent.ACTION_CANCEL:
                // ACTION_CANCEL is called when the touch gesture is cancelled

                // if some view was touched previously but now finger is released (or touch event cancelled)
                // we need to remove callbacks for touch event and blur the view, return true.
                if(touchedView == null || touchedView == view) {
                    handler.removeCallbacks(handlerRunnable);
                    if(touchedView != null) {
                        touchedView.setPressed(false);
                    }
                    touchedView = null;
                    // Notified on both UP and CANCEL, and also when no view was being held.
                    if(actionUpListener != null)
                        actionUpListener.onActionUp();
                    return true;
                }
                // if some other view was touched while we are holding previous view
                // we will ignore above normal cancel event and handle it manually returning true
                return true;
        }
        // Moves and other actions are not consumed.
        return false;
    }
}
