/*
 * Wraps ViewPager so that touch handling can be switched off. While the flag is false, both touch
 * methods return false without calling ViewPager, so the pager ignores swipes; while it is true,
 * both pass straight to ViewPager.
 */
package com.bratevo.tcandroid.module.normal_device2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class CustomPanelViewPager extends ViewPager {

    /**
     * Starts true, so the pager behaves like a plain ViewPager until setTouchEnable(false) is
     * called.
     */
    private boolean isTouchEnable = true;          // 터치 기능 ON / OFF

    public CustomPanelViewPager(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (this.isTouchEnable)
        {
            return super.onTouchEvent(event);
        }

        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        // Returning false when disabled means the pager never takes over a gesture, so its child
        // views still receive it.
        if (this.isTouchEnable)
        {
            return super.onInterceptTouchEvent(event);
        }

        return false;
    }

    public void setTouchEnable(boolean isTouchEnable)
    {
        this.isTouchEnable = isTouchEnable;
    }
}
