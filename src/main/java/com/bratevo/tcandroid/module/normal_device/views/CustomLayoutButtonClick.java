/*
 * A LinearLayout base class for button panels. It keeps the inflating Context and two listener
 * slots, one for clicks and one for touches, that subclasses fire. All three constructors chain to
 * the three-argument one.
 */
package com.bratevo.tcandroid.module.normal_device.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class CustomLayoutButtonClick extends LinearLayout
{


    protected Context context;
    protected final int nZero = 0;
    protected final int nMatchParent = ViewGroup.LayoutParams.MATCH_PARENT;
    protected boolean bInit = false;

    protected OnClickButtonListener mSetOnClickButtonListener;
    public void setOnClickButtonListener(OnClickButtonListener _listener) {
        mSetOnClickButtonListener = _listener;
    }
    /**
     * Callback for button clicks, in two forms: one passes the view alone, the other also passes a
     * page number. An implementer must supply both.
     */
    public interface  OnClickButtonListener{
        void onClickButton(View _v);

        void onClickButton(View _v,int nPageNumber);
    }


    protected OnTouchButtonListener mSetOnTouchButtonListener;
    public void setOnTouchButtonListener(OnTouchButtonListener _listener) {
        mSetOnTouchButtonListener = _listener;
    }
    public interface  OnTouchButtonListener{
        void onTouchButton(View _v, MotionEvent _motionEvent);
    }


    public CustomLayoutButtonClick(Context context) {
        this(context, null);
    }

    public CustomLayoutButtonClick(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Stores the Context in the protected field. Subclasses such as TransportView use it during
     * their own constructor, for example to get the LayoutInflater service.
     */
    public CustomLayoutButtonClick(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }




}
