package com.bratevo.tcandroid.module.normal_device.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame around the favourites grid with its fast scroll bar. STATE_REORDER is set while a reorder
 * is under way and is shared by every instance; OnItemScrollListener is told when the items
 * scroll.
 */
public class FastScrollFrameLayout extends FrameLayout {

    public static boolean STATE_REORDER = false;

    public interface OnItemScrollListener {
        void onItemScrolled();
    }

    public FastScrollFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
