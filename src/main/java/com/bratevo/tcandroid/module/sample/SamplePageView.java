/*
 * Shows one sample page whose text comes from the bundle's "info_text" value. The inflated layout
 * is wrapped in a FrameLayout that swallows touches. On a configuration change the inner layout is
 * removed and re-inflated in a runnable handed to the parent module's SetUiRunnable, while the
 * wrapper returned from onCreateView stays in place.
 */
package com.bratevo.tcandroid.module.sample;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.viewtype.DefaultFragment;

public class SamplePageView extends DefaultFragment {
    public SamplePageView() {
    }

    public SamplePageView(SampleMainModule pMain) {
        this.pMain = pMain;
    }

    private SampleMainModule pMain;

    private View mRoot;
    private FrameLayout mMainView;


    @Override
    public void dispatchTouchEvent(MotionEvent ev) {

    }

    @Override
    public void updateView() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRoot = inflater.inflate(R.layout.sample_module_page, container, false);
        mMainView = new FrameLayout(getActivity());
        // Returning true consumes every touch that reaches the wrapper.
        mMainView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mMainView.addView(mRoot);
        init();
        return mMainView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the wrapper's children are replaced, so the fragment keeps the same root view.
        mMainView.removeAllViews();
        pMain.SetUiRunnable(new Runnable() {
            @Override
            public void run() {
                mRoot = View.inflate(mApp, R.layout.sample_module_page, null);
                mMainView.addView(mRoot);
                init();
            }
        });
    }

    private void init() {
        // Without data the TextView keeps the text from its layout.
        if (mData != null) {
            ((TextView) mRoot.findViewById(R.id.tv_info)).setText(mData.getString("info_text"));
        }
    }
}
