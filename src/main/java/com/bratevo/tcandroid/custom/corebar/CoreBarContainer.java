/*
 * Inflates the core bar layout into this FrameLayout and sizes its parts from heights held by
 * TCApp. The bottom bar container gets the full bottom bar height. The status bar gets what
 * remains after the core button bar's height. The button bar slot is refilled with a new large or
 * small bar. The status bar and new button bar are registered with TCApp so other code can reach
 * them. The same sizing runs in the constructor and again on every configuration change, so a
 * rotation rebuilds the button bar for the new orientation.
 */
package com.bratevo.tcandroid.custom.corebar;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.utils.Logger;

public class CoreBarContainer extends FrameLayout {
    private final static Logger log = new Logger("CoreBarContainer", Logger.Levels.DEBUG);

    /**
     * Set during field initialisation, before the constructor body runs, so the inflater service
     * is available when inflating.
     */
    private TCApp mTcApp = TCApp.getInstance();
    private View mRoot;

    public CoreBarContainer(Context context) {
        this(context, null);
    }

    public CoreBarContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoreBarContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as the root attaches the layout's views here and returns this
        // container, so later findViewById calls search its children.
        mRoot = ((LayoutInflater) mTcApp.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.corebar_container, this);
        initBottomBarContainer();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //orientation에 따라 bottombar 처리 
        try {
            log.print("~~~~ onConfigurationChanged ~~~~ ");

            // Exceptions from resizing or rebuilding are logged rather than thrown, so a failed
            // rebuild does not break the configuration change.
            initBottomBarContainer();
        } catch (Exception e) {
            log.printStackTrace(e);
        }
    }

    public void initBottomBarContainer() {
        //Bottom_bar_container 처리
        View bottom_bar_container = mRoot.findViewById(R.id.id_bottom_bar_container);
        ViewGroup.LayoutParams bottom_lps = bottom_bar_container.getLayoutParams();
        // When the params are null, the size is left unchanged, but the view is still used below.
        if (bottom_lps != null) {
            bottom_lps.width = ViewGroup.LayoutParams.MATCH_PARENT;
            bottom_lps.height = TCApp.getBottomBarHeight();

            bottom_bar_container.setLayoutParams(bottom_lps);
        }


        //status_bar 처리
        final StatusBar status_bar = (StatusBar) (mRoot.findViewById(R.id.id_status_bar));
        ViewGroup.LayoutParams status_lps = status_bar.getLayoutParams();
        if (status_lps != null) {
            status_lps.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // With a 120 px bottom bar and an 80 px button bar, the status bar gets 40 px, so the
            // two heights add up to the bottom bar height.
            status_lps.height = TCApp.getBottomBarHeight() - TCApp.getCoreBtnBarHeight();

            log.print("StatusBar height : " + status_lps.height);

            status_bar.setLayoutParams(status_lps);
        }
        mTcApp.setStatusBar(status_bar);


        //core_btn_bar 처리
        final FrameLayout core_btn_bar_container = (FrameLayout) mRoot.findViewById(R.id.id_core_btn_bar);
        // Clearing first keeps a single button bar in the slot when this method runs again after a
        // configuration change.
        core_btn_bar_container.removeAllViews();

        ViewGroup.LayoutParams core_btn_bar_lps = core_btn_bar_container.getLayoutParams();
        if (core_btn_bar_lps != null) {
            core_btn_bar_lps.width = ViewGroup.LayoutParams.MATCH_PARENT;
            core_btn_bar_lps.height = TCApp.getCoreBtnBarHeight();

            log.print("core_btn_bar height : " + core_btn_bar_lps.height);

            core_btn_bar_container.setLayoutParams(core_btn_bar_lps);
        }

        final CoreBtnBar core_btn_bar;
        if (TCApp.isOrientationLandscape()) {    //landscape일때는 무조건 Large Size CoreBtnBar를 생성한다.
            log.print("~~~~ CoreBtnBarLarge ~~~~ ");
            core_btn_bar = new CoreBtnBarLarge(mTcApp);
        } else {    //portrait일때 logic 처리
            int device_w = (int) ClassCommon.pxChangeToDp(TCApp.getDeviceWidth());
            log.print("device_w : " + device_w);

            int device_h = (int) ClassCommon.pxChangeToDp(TCApp.getDeviceHeight());
            log.print("device_h : " + device_h);

            // In portrait, TCApp's flag chooses the bar size; the device sizes logged above do not
            // affect the choice.
            if (TCApp.isCoreBtnBarLarge()) {
                log.print("~~~~ CoreBtnBarLarge ~~~~ ");
                core_btn_bar = new CoreBtnBarLarge(mTcApp);
            } else {
                log.print("~~~~ CoreBtnBarSmall ~~~~");
                core_btn_bar = new CoreBtnBarSmall(mTcApp);
            }
        }
        core_btn_bar_container.addView(core_btn_bar);
        // Replaces whichever bar TCApp held before with the one just added to the view.
        mTcApp.setCoreBtnBar(core_btn_bar);
    }
}
