/*
 * A ListView that works out its own scrollbar thumb length from the list's content height and the
 * view height. It reports each new value to an optional listener. The framework still receives the
 * stock scroll extent, offset and range from ListView.
 */
package com.bratevo.tcandroid.module.normal_device.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.bratevo.tcandroid.common.ClassCommon;

public class FastScrollListView  extends ListView {

    /**
     * 传递数据时使用
     */
    private OnChangeScrollExtentListener mSetOnChangeScrollExtenetListener;
    public void SetOnChangeScrollExtenetListener(OnChangeScrollExtentListener listener) {
        mSetOnChangeScrollExtenetListener = listener;
    }

    /**
     * 传递数据时使用
     */
    public interface OnChangeScrollExtentListener {
        void onChangeScrollExtent(int nChangeValue);
    }



    int margin = 0;
    /**
     * Holds -1 until the constructor sets it. After that it is the pixel value of 30dp, the lower
     * bound for the reported thumb length.
     */
    private int MIN_SCROLLBAR_HOVER_HEIGHT = -1;


    public FastScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        MIN_SCROLLBAR_HOVER_HEIGHT = (int)ClassCommon.dpChangeToPx(30);
    }


    /**
     * Starts at -1 so that the first extent computed is always seen as a change and reported.
     */
    int m_nScrollExtent = -1;
    @Override
    public int computeVerticalScrollExtent() {
        int count = getCount();
        if (count > 0) {
            // Here temp is count + 1 and nPcount comes back to count. The item total used below is
            // simply the adapter count.
            int temp = count * 1 + 1;
            int nPcount = (temp - 1) / 1;

            // Every item is assumed to be as tall as the first attached child plus margin, which
            // is 0 in this class.
            int childHeight = getChildAt(0).getHeight() + margin;

            //List实际高度 不包括展开的栏目
            double itemsHeight = childHeight * nPcount;
            // 屏幕上图的高度
            double displayHeight = getHeight();
            double nMaximumLength = displayHeight * 1.0;

            //比例原理
            int nTemp = (int) (nMaximumLength / (itemsHeight / nMaximumLength));

            if (MIN_SCROLLBAR_HOVER_HEIGHT > nTemp) nTemp = MIN_SCROLLBAR_HOVER_HEIGHT;
            if (m_nScrollExtent != nTemp) {
                m_nScrollExtent = nTemp;
                if (mSetOnChangeScrollExtenetListener != null) mSetOnChangeScrollExtenetListener.onChangeScrollExtent(nTemp);
            }
        }

        // The custom value goes only to the listener. The framework gets ListView's own extent.
        return super.computeVerticalScrollExtent();
    }

    @Override
    public int computeVerticalScrollOffset() {
        return super.computeVerticalScrollOffset();
    }


    @Override
    public int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }


}
