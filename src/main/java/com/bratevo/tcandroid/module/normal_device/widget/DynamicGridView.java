package com.bratevo.tcandroid.module.normal_device.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Grid of favourites with an edit (reorder) mode. Its owner listens for immediate scroll and drag
 * starts and for changes of the scroll bar extent.
 */
public class DynamicGridView extends GridView {

    public interface ImmediateScrollListener {
        void onImmediateScrollChanged();

        void onImmediateDragStarted();
    }

    public interface OnChangeScrollExtentListener {
        void onChangeScrollExtent(int scrollExtent);
    }

    private boolean mIsEditMode = false;

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isEditMode() {
        return mIsEditMode;
    }
}
