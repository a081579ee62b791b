/*
 * Provides a placeholder panel: an empty dark FrameLayout, as high as the module's title
 * container, that swallows every touch without resetting any timer.
 */
package com.bratevo.tcandroid.module.volume;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bratevo.tcandroid.viewtype.DefaultFragment;

public class OneWayVolume extends DefaultFragment {

    /**
     * Read only in setLayoutSize for the height, so the one-argument constructor is required
     * before the view is created.
     */
    private VolumeMainModule pMain;
    public FrameLayout mMainView;

    public OneWayVolume() {
    }

    public OneWayVolume(VolumeMainModule p) {
        pMain = p;
    }

    @Override
    public void updateView() {
    }

    @Override
    public void dispatchTouchEvent(MotionEvent event) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mMainView = new FrameLayout(getActivity());

        // Returning true consumes every touch so nothing behind the panel receives it.
        mMainView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mMainView.setBackgroundColor(Color.rgb(46,46,46));

        setLayoutSize();
        return mMainView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * A FrameLayout created in code has no layout params yet, so on first creation the first
     * branch sets full width and the title container height.
     */
    private void setLayoutSize() {
        ViewGroup.LayoutParams Lp = mMainView.getLayoutParams();
        if(Lp == null) {
            mMainView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pMain.nTitle_container_height));
        } else {
            Lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            Lp.height = pMain.nTitle_container_height;
        }
    }
}
