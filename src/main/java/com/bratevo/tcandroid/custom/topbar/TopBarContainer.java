/*
 * Hosts the title bar and the drop-down menu strip inflated from topbar_container, keeping the
 * strip hidden until a top-to-bottom swipe over the container reveals it. onInterceptTouchEvent
 * feeds touches to a SwipeDetector without taking them from children, so buttons keep working
 * while swipes are tracked. initTopBarContainer sizes both bars to full width and the app's
 * top-bar height, wires the strip's close listener to hide it, and registers both bars with the
 * app singleton. It runs at construction and after each configuration change.
 */
package com.bratevo.tcandroid.custom.topbar;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.custom.SwipeDetector;
import com.bratevo.tcandroid.utils.Logger;

public class TopBarContainer extends FrameLayout {

    private static final Logger log = new Logger(TopBarContainer.class.getSimpleName(), Logger.Levels.DEBUG);
    private TCApp mTcApp = TCApp.getInstance();
    private View mRoot;
    private TitleBar titleBar;
    private MenuBar menuBar;
    private LinearLayout id_top_root;
    private SwipeDetector swipeDetector;

    public TopBarContainer(Context context) {
        this(context, null);
    }

    public TopBarContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopBarContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as root attaches the layout, so mRoot is this container and later
        // lookups search its children.
        mRoot = View.inflate(mTcApp, R.layout.topbar_container, this);
        swipeDetector = new SwipeDetector(this);
        swipeDetector.setOnSwipeListener(new SwipeDetector.onSwipeEvent() {
            @Override
            public void SwipeEventDetected(View v, SwipeDetector.SwipeTypeEnum SwipeType) {
                // Only TOP_TO_BOTTOM opens the strip; other swipe types are ignored, and closing
                // goes through the strip's listener instead.
                if (SwipeType == SwipeDetector.SwipeTypeEnum.TOP_TO_BOTTOM) {
                    if (menuBar != null) {
                        menuBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        initTopBarContainer();
    }

    /**
     * Re-applies sizes on rotation. Any Exception is caught and logged.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            log.print("~~~~ onConfigurationChanged ~~~~ ");
            initTopBarContainer();
        } catch (Exception e) {
            log.printStackTrace(e);
        }

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        log.print("motionEvent.getAction() : " + event.getAction() + " y:" + event.getY());
        // The detector sees each event offered to this container for interception, while the super
        // result is returned so children still receive the gesture.
        swipeDetector.onTouch(this, event);
        return super.onInterceptTouchEvent(event);
    }


    //This Method calls when topBarContainer init and  orientation changes...
    public void initTopBarContainer() {

        // On a rerun after rotation, the same views are fetched again and the current top-bar
        // height is applied.
        titleBar = mRoot.findViewById(R.id.id_title_bar);
        if (titleBar != null) {
            ViewGroup.LayoutParams params = titleBar.getLayoutParams();
            if (params != null) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = TCApp.getTopBarHeight();
                titleBar.setLayoutParams(params);
            }
            titleBar.setTopBarContainer(this);
            mTcApp.setTitleBar(titleBar);
        }


        menuBar = mRoot.findViewById(R.id.id_menu_bar);
        if (menuBar != null) {
            ViewGroup.LayoutParams params = menuBar.getLayoutParams();
            if (params != null) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = TCApp.getTopBarHeight();
                menuBar.setLayoutParams(params);
            }
            menuBar.setTopBarContainer(this);
            menuBar.setMenuBarListener(new MenuBar.MenuBarListener() {
                @Override
                public void onClose() {
                    menuBar.setVisibility(View.GONE);
                }
            });
            // Each run hides the strip, so a rotation closes an open menu.
            menuBar.setVisibility(View.GONE);
            mTcApp.setMenuBar(menuBar);
        }

        id_top_root = (LinearLayout) mRoot.findViewById(R.id.id_top_root);

    }

    /**
     * Delegates to the detector's current swipe state.
     */
    public boolean isSwiping() {
        return swipeDetector.isSwiping();
    }
}
