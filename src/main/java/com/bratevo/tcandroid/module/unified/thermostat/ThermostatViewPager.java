/*
 * Keeps a ViewPager from paging while a thermostat dashboard control is being dragged. A caller
 * sets a flag that also marks the view disabled, and the touch overrides then keep move events
 * from reaching the pager's own handling, so they cannot become page swipes.
 */
package com.bratevo.tcandroid.module.unified.thermostat;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.core.view.MotionEventCompat;
import androidx.viewpager.widget.ViewPager;

public class ThermostatViewPager extends ViewPager {
    private static final String TAG = "ThermostatViewPager";
    private boolean mIsThermostatDashboardTouched = false;

    public ThermostatViewPager(Context context) {
        super(context);
    }

    public ThermostatViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must be called again with false after the drag; otherwise the pager stays disabled and
     * ignores moves.
     */
    public void setThermostatDashboardTouched(boolean thermostatDashboardTouched) {
        mIsThermostatDashboardTouched = thermostatDashboardTouched;
        setEnabled(!thermostatDashboardTouched);
    }

    public boolean isThermostatDashboardTouched() {
        return mIsThermostatDashboardTouched;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While the dashboard is being dragged, move events must not page the pager
        if(mIsThermostatDashboardTouched) {
            // Non-move events still go through the pager's own handling so its touch state stays
            // consistent, but false is returned so that children keep receiving the gesture.
            if (MotionEventCompat.getActionMasked(event) != MotionEvent.ACTION_MOVE) {
                if (super.onInterceptTouchEvent(event)) {
                    super.onTouchEvent(event);
                }
            }
            return false;
        }
        return super.onInterceptTouchEvent(event);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d(TAG, "[SLIDER] onTouchEvent, mIsThermostatDashboardTouched : " + mIsThermostatDashboardTouched);
        if(mIsThermostatDashboardTouched) {
            Log.d(TAG, "[SLIDER] onTouchEvent, isThermostatDashboardTouched.");
            // While the flag is set, move events return false without reaching ViewPager's
            // handling.
            return MotionEventCompat.getActionMasked(event) != MotionEvent.ACTION_MOVE  && super.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }
}
