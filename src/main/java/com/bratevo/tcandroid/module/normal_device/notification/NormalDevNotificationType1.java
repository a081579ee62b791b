/*
 * Shows a device notification popup with a title, a content text and one confirm button, with
 * texts taken from the mData bundle. updateSizes scales the box, row heights and font limits from
 * the device size against a 522x307 reference and swaps the reference axes in portrait. Whenever
 * the view is built or the configuration changes, the layout is inflated into a touch-swallowing
 * FrameLayout, sized, filled by getData and wired by registerEvent. An ACTION_UP on the confirm
 * button calls onBtnClicked(1).
 */
package com.bratevo.tcandroid.module.normal_device.notification;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.custom.AutoResizeTextView;
import com.bratevo.tcandroid.viewtype.NotificationFragment;
import com.bratevo.tcandroid.viewtype.ViewType;

/**
 * 일반 Device에 관한 Notification Type1
 * 확인 버튼만 있는경우 - 지정된 시간내에 사라진다.
 *
 */
public class NormalDevNotificationType1 extends NotificationFragment implements OnGestureListener, OnTouchListener {

    private GestureDetector gd = null;
    private ScrollView scroll = null;

    private AutoResizeTextView content = null;
    private static final int LINE_HEIGHT = 27;
    /**
     * maxLine comes from a string resource and totalLine from the content's line count; curLine is
     * reset to 0 on each init.
     */
    private int maxLine = 0;
    private int totalLine = 0;
    private static final int PADDING = 5;
    private int curLine = 0;

    private boolean isAlert = false;

    private TextView btn = null;

    private int mAlwaysCnt = -1;

    // 설정변경 시 호출되는 guard
    private boolean isConfigurationChanged = false;

    public NormalDevNotificationType1() {
        super();
    }

    public NormalDevNotificationType1(ViewType vt) {
        super(vt);
    }

    /**
     * Base reference size for landscape; the REFERENCE_ pair below is static, so updateSizes
     * changes it for every instance.
     */
    public static int _REFERENCE_WIDTH = 522;
    public static int _REFERENCE_HEIGHT = 307;

    public static int REFERENCE_WIDTH = _REFERENCE_WIDTH;
    public static int REFERENCE_HEIGHT = _REFERENCE_HEIGHT;

    private float maxFontSize;
    private float minFontSize;

    private float maxTitleFontSize;
    private float minTitleFontSize;

    private int notiWidth;
    private int notiHeight;
    private int titleHeight;
    private int bodyHeight;
    private int btnHeight;

    /**
     * A height-based unit drives the fonts and row heights. In landscape on a 1920x1080 device,
     * unit is (int)(1080*28/307) = 98, giving a body font range of 33.81 to 49.0, a title max of
     * 68.6, an alert box of (int)(1920*300/522) = 1103 by (int)(1080*170/307) = 598, and title and
     * button rows of 98. Portrait swaps the reference to 307x522, so a 1080x1920 device gets unit
     * (int)(1920*28/522) = 102.
     */
    private void updateSizes(boolean isAlert) {

        int unit = 0;

        if(TCApp.isOrientationLandscape()) {
            REFERENCE_WIDTH = _REFERENCE_WIDTH;
            REFERENCE_HEIGHT = _REFERENCE_HEIGHT;

            log.print("LAND device Height : " + TCApp.getDeviceHeight());

            unit = (int)((TCApp.getDeviceHeight() * 28) / (double)REFERENCE_HEIGHT);

            maxFontSize = (float)(unit * 0.500);
            minFontSize = (float)(unit * 0.345);

            maxTitleFontSize = (float)(unit * 0.700);
            // The title's font range starts where the body's ends, e.g. 49.0 to 68.6 for unit 98.
            minTitleFontSize = maxFontSize;

            log.print("maxFontSize : "+ maxFontSize + ", minFontSize : "+ minFontSize);

            if (isAlert) {
                notiWidth = (int) ((TCApp.getDeviceWidth() * 300) / (double)REFERENCE_WIDTH);
                notiHeight = (int) ((TCApp.getDeviceHeight() * 170) / (double)REFERENCE_HEIGHT);
            } else {
                notiWidth = (int) ((TCApp.getDeviceWidth() * 200) / (double)REFERENCE_WIDTH);
                notiHeight = (int) ((TCApp.getDeviceHeight() * 104) / (double)REFERENCE_HEIGHT);
            }

            titleHeight = (int) ((TCApp.getDeviceHeight() * 28) / (double)REFERENCE_HEIGHT);
            bodyHeight = (int) ((TCApp.getDeviceHeight() * 76) / (double)REFERENCE_HEIGHT);
            btnHeight = (int) ((TCApp.getDeviceHeight() * 28) / (double)REFERENCE_HEIGHT);
        } else {
            REFERENCE_WIDTH = _REFERENCE_HEIGHT;
            REFERENCE_HEIGHT = _REFERENCE_WIDTH;

            log.print("PORT device Height : " + TCApp.getDeviceHeight());

            unit = (int) ((TCApp.getDeviceHeight() * 28) / (double)REFERENCE_HEIGHT);

            maxFontSize = (float)(unit * 0.500);
            minFontSize = (float)(unit * 0.345);

            maxTitleFontSize = (float)(unit * 0.700);
            minTitleFontSize = maxFontSize;

            log.print("maxFontSize : "+ maxFontSize + ", minFontSize : "+ minFontSize);

            if (isAlert) {
                notiWidth = (int) ((TCApp.getDeviceWidth() * 230) / (double)REFERENCE_WIDTH);
                notiHeight = (int) ((TCApp.getDeviceHeight() * 170) / (double)REFERENCE_HEIGHT);
            } else {
                notiWidth = (int) ((TCApp.getDeviceWidth() * 200) / (double)REFERENCE_WIDTH);
                notiHeight = (int) ((TCApp.getDeviceHeight() * 104) / (double)REFERENCE_HEIGHT);
            }

            titleHeight = (int) ((TCApp.getDeviceHeight() * 28) / (double)REFERENCE_HEIGHT);
            bodyHeight = (int) ((TCApp.getDeviceHeight() * 76) / (double)REFERENCE_HEIGHT);
            btnHeight = (int) ((TCApp.getDeviceHeight() * 28) / (double)REFERENCE_HEIGHT);
        }
    }

    /**
     * Sizes are computed before any view exists; the gesture detector is created once and kept
     * across view rebuilds.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        updateSizes(true);

        if(gd == null) {
            gd = new GestureDetector(this);
        }
    }

    @Override
    public void updateView() {
        super.updateView();

        init();

        startTimer();
    }

    /**
     * Clears the container and inflates the layout attached to it, so mRoot is the container
     * itself. Sizes are recomputed before init because initAlertViews reads them.
     */
    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
        viewGroup.removeAllViewsInLayout();
        mRoot = inflater.inflate(R.layout.normal_dev_notification1, viewGroup);

        updateSizes(true);

        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The wrapper consumes every touch, so taps never reach views behind the popup.
        FrameLayout frameLayout = new FrameLayout(getActivity());

        frameLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        populateViewForOrientation(inflater, frameLayout);

        return frameLayout;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup) getView());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        stopTimer();
    }

    /**
     * All gesture callbacks are no-ops returning false; the detector's result only decides whether
     * onTouch reports an event as consumed.
     */
    @Override
    public boolean onDown(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent arg0) {}

    @Override
    public boolean onScroll(MotionEvent v1, MotionEvent v2, float arg2, float arg3) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {}

    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While the flag is set, touches are consumed and the button does nothing.
        if(isConfigurationChanged) {
            return true;
        }

        // Only ACTION_UP acts, and other actions go to the detector. A false on ACTION_DOWN still
        // lets the view's own handling take the gesture, and setClickable(true) in getData keeps
        // later events, ACTION_UP included, coming here.
        if(event.getAction() != MotionEvent.ACTION_UP) {
            return gd.onTouchEvent(event);
        }

        // The switch is by view id, so only the confirm button triggers onBtnClicked(1); the event
        // is still fed to the detector afterwards.
        switch(v.getId()) {
            case R.id.tv_noti_ok:
                this.onBtnClicked(1);
                break;
        }

        return gd.onTouchEvent(event);
    }

    /**
     * Views are found and sized before getData writes text into content. noti_1_max_cnt must parse
     * as an int, or Integer.valueOf throws NumberFormatException out of init.
     */
    private void init() {
        initAlertViews();

        maxLine = Integer.valueOf(mApp.getString(R.string.noti_1_max_cnt));
        curLine = 0;

        registerEvent();

        getData();
    }

    /**
     * The casts assume the alert box sits in a RelativeLayout and the three texts in
     * LinearLayouts; other parents throw ClassCastException.
     */
    private void initAlertViews() {
        LinearLayout notiType1 = (LinearLayout) mRoot.findViewById(R.id.noti_type_alert);
        RelativeLayout.LayoutParams layoutParam = null;

        layoutParam = (RelativeLayout.LayoutParams) notiType1.getLayoutParams();
        layoutParam.width = notiWidth;
        layoutParam.height = notiHeight;
        notiType1.setLayoutParams(layoutParam);

        content = ((AutoResizeTextView) mRoot.findViewById(R.id.tv_noti_content));
        content.setTypeface(mFontNormal);
        content.setMaxTextSize(maxFontSize);
        content.setMinTextSize(minFontSize);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) content.getLayoutParams();
        params.height = bodyHeight;
        content.setLayoutParams(params);

        AutoResizeTextView tv_noti_title = (AutoResizeTextView) mRoot.findViewById(R.id.tv_noti_title);
        tv_noti_title.setTypeface(mFontNormal);
        tv_noti_title.setMaxTextSize(maxTitleFontSize);
        tv_noti_title.setMinTextSize(minTitleFontSize);

        params = (LinearLayout.LayoutParams) tv_noti_title.getLayoutParams();
        params.height = titleHeight;
        tv_noti_title.setLayoutParams(params);

        AutoResizeTextView tv_noti_ok = (AutoResizeTextView) mRoot.findViewById(R.id.tv_noti_ok);
        tv_noti_ok.setTypeface(mFontNormal);
        tv_noti_ok.setMaxTextSize(maxFontSize);
        tv_noti_ok.setMinTextSize(minFontSize);

        params = (LinearLayout.LayoutParams) tv_noti_ok.getLayoutParams();
        params.height = btnHeight;
        tv_noti_ok.setLayoutParams(params);
    }

    /**
     * Reads the title, content and btn keys of mData, and a missing key leaves that view's layout
     * text as it is. Any exception is printed and swallowed, so a failure midway leaves the
     * earlier fields set.
     */
    public void getData() {
        try {
            if(isConfigurationChanged == true) {
                isConfigurationChanged = false;
            }

            String title = mData.getString("title");
            if(title != null) {
                ((TextView) mRoot.findViewById(R.id.tv_noti_title)).setText(title);
            }
            String reason = mData.getString("content");
            if(reason != null) {
                // Counts newline-separated lines, e.g. "a\nb" gives 2; split drops trailing empty
                // lines, so "a\n" gives 1.
                totalLine = reason.split("\n").length;
                content.setText(reason);
            }

            String ok = mData.getString("btn");
            if(ok != null) {
                TextView btn = (TextView) mRoot.findViewById(R.id.tv_noti_ok);
                btn.setText(ok);
                btn.setClickable(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the confirm button gets this listener, so onTouch sees touches from it alone.
     */
    public void registerEvent() {
        ((TextView)mRoot.findViewById(R.id.tv_noti_ok)).setOnTouchListener(this);
    }

}
