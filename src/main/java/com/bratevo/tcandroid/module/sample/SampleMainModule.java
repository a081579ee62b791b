/*
 * Builds a fifteen-page sample ViewPager after a deferred load step. onCreateView inflates the
 * layout and calls init, which shows the waiting indicator and hands CMD_SAMPLE_ASYNC_LOAD to
 * setThreadEvent. handleWorkThread answers that command by scheduling MSG_SAMPLE_SHOW_VIEWPAGER
 * through SetUiTimer, and handleUIMessage then creates the pages, attaches the adapter and hides
 * the indicator. mViewPager is shared by these steps and must be bound by onCreateView before that
 * message is handled.
 */
package com.bratevo.tcandroid.module.sample;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.MyPagerAdapter;
import com.bratevo.tcandroid.viewtype.ActionType;
import com.bratevo.tcandroid.viewtype.EventFragment;
import com.bratevo.tcandroid.viewtype.ViewType;

import java.util.ArrayList;

public class SampleMainModule extends EventFragment {

    public SampleMainModule() {
        super(ViewType.DEFAULT, ActionType.DEFAULT);
    }

    /**
     * Message ids of this module start here, so MSG_SAMPLE_SHOW_VIEWPAGER equals 10000.
     */
    private static final int MSG_SAMPLE_INDEX_START = 10000;

    public static final int MSG_SAMPLE_SHOW_VIEWPAGER = MSG_SAMPLE_INDEX_START;
    public static final int CMD_SAMPLE_ASYNC_LOAD = 200;


    private View mRoot;
    private ViewPager mViewPager;

    @Override
    public void dispatchTouchEvent(MotionEvent event) {

    }

    @Override
    public void updateView() {

    }

    @Override
    public void handleUIMessage(final Message message) {
        if (message.what == MSG_SAMPLE_SHOW_VIEWPAGER) {
            ArrayList<Fragment> mainItem = new ArrayList<Fragment>();
            // Each page gets its own Bundle whose "info_text" key is the one SamplePageView reads,
            // so page 3 shows "Sample Page 3".
            for (int i = 0; i < 15; i++) {
                Bundle data = new Bundle();
                data.putString("info_text", "Sample Page " + i);
                SamplePageView fragment = new SamplePageView(this);
                fragment.setBundle(data);
                mainItem.add(fragment);
            }

            mViewPager.setVisibility(View.VISIBLE);
            // The child fragment manager is used because the pages are nested inside this
            // fragment.
            MyPagerAdapter mainPageAdapter = new MyPagerAdapter(getChildFragmentManager(), mainItem);
            mViewPager.setAdapter(mainPageAdapter);
            // This runs after the adapter is set, so makePageIndicator receives the pager with its
            // pages attached.
            TCApp.getStatusBar().setPageInfo(makePageIndicator(mViewPager,false));

            HideWaiting();
        }
    }

    @Override
    public void handleWorkThread(int cmd, Object result) {
        if (cmd == CMD_SAMPLE_ASYNC_LOAD){
            SetUiTimer(MSG_SAMPLE_SHOW_VIEWPAGER,0, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment
        mRoot = inflater.inflate(R.layout.sample_module_main, null);
        mViewPager = mRoot.findViewById(R.id.sample_viewpager);

        init();
        return mRoot;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the adapter drops the pager's reference to the fifteen-page adapter when the
        // view is torn down.
        mViewPager.setAdapter(null);
    }

    @Override
    public boolean quit() {
        return super.quit();
    }

    public void init() {
        try {
            ShowWaiting();
            setThreadEvent(CMD_SAMPLE_ASYNC_LOAD);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
