/*
 * Shows a notification card with a title, a message and up to two buttons, sized relative to the
 * screen and filled from the mData bundle. onCreateView inflates the layout, consumes touches on
 * the root and calls init. init sizes the root view, styles the text views and buttons, wires both
 * buttons to this fragment, then fills in the texts. A missing btn_no hides the second button and
 * the spacer next to it. A click plays a haptic beep and passes the view id to onBtnClicked from
 * the base fragment.
 */
package com.bratevo.tcandroid.notification;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Space;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.viewtype.NotificationFragment;

import java.util.Timer;

public class NotificationType2Btn extends NotificationFragment implements View.OnClickListener
{
    /**
     * These are assigned in setText, and showText reads them, so setText must run before showText.
     */
    private TextView tvTitle                = null;
    private TextView tvContents             = null;

    public Timer mTimer = null;
    private int width;
    private int height;
    private Button ll_noti_yes_bg;
    private Button ll_noti_no_bg;
    private Space ll_noti_space_center;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        mRoot = inflater.inflate(R.layout.notificationtype2btn, container, false);
        // Returning true consumes every touch on the root, so touches are not dispatched to views
        // beneath the card.
        mRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        init();
        return mRoot;
    }

    public void init()
    {
        try
        {
            // If getWidth() equals REFERENCE_WIDTH, this gives 514 * 0.9 = 462.6, truncated to
            // 462.
            if (!TCApp.isOrientationLandscape()) {
                // Portrait
                width = (int) (TCApp.getWidth()*514.0*0.9/ TCApp.REFERENCE_WIDTH);
            } else {
                width = (int) (TCApp.getHeight()*514.0*0.9/ TCApp.REFERENCE_HEIGHT);
            }

            // 0.5625 is a 9:16 height-to-width ratio: a width of 462 gives a height of 259.875,
            // truncated to 259.
            height = (int)(width * 0.5625);

            // Init.
            View mainView = mRoot.findViewById(R.id.root_view);
            if (mainView != null) {
                ViewGroup.LayoutParams params = mainView.getLayoutParams();
                // Without layout params the view cannot be resized in place, so new params with
                // the computed size are attached.
                if (params == null) {
                    // There is no parent layout information.
                    mainView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
                } else {
                    params.width = width;
                    params.height = height;
                }
            }

            // registerEvent and getData use fields that setText assigns, so this order is
            // required; an exception in any step skips the steps after it.
            setText();
            registerEvent();
            getData();

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }


    private void setText()
    {
        // Notification Title
        tvTitle = mRoot.findViewById(R.id.id_title);
        tvTitle.setTypeface(mFontNormal);
        tvTitle.setTextColor(getResources().getColor(R.color.white));
        // The size is parsed from a string resource, so a non-numeric value throws
        // NumberFormatException, which the catch in init handles.
        tvTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.notification_title))));

        // Notification Message
        tvContents = mRoot.findViewById(R.id.id_message);
        tvContents.setTypeface(mFontNormal);
        tvContents.setTextColor(getResources().getColor(R.color.light_gray));
        tvContents.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.notification_contents))));

        // Notification Yes
        ll_noti_yes_bg = mRoot.findViewById(R.id.ll_noti_yes_bg);
        ll_noti_yes_bg.setTextColor(getResources().getColor(R.color.white));
        ll_noti_yes_bg.setTextSize(ClassCommon.getScaleTextSize(mApp, 18f));
        // Clearing the transformation method shows the label as given instead of in the button
        // style's all-caps form.
        ll_noti_yes_bg.setTransformationMethod(null);
        ll_noti_space_center = mRoot.findViewById(R.id.ll_noti_space_center);

        // Notification No
        ll_noti_no_bg = mRoot.findViewById(R.id.ll_noti_no_bg);
        ll_noti_no_bg.setTextColor(getResources().getColor(R.color.white));
        ll_noti_no_bg.setTextSize(ClassCommon.getScaleTextSize(mApp, 18f));
        ll_noti_no_bg.setTransformationMethod(null);
    }

    public void registerEvent()
    {
        ll_noti_yes_bg.setOnClickListener(this);
        ll_noti_no_bg.setOnClickListener(this);
    }

    /**
     * Null strings become a single space so no view shows stale layout text.
     */
    public void showText(String notiTitle, String notiMsg, String btn_ok, String btn_no)
    {
        tvTitle.setText(notiTitle == null ? " " : notiTitle);
        tvContents.setText(notiMsg == null ? " " : notiMsg);
        ll_noti_yes_bg.setText(btn_ok == null ? " " : btn_ok);
        // With no second label, the button and the center space are hidden together, leaving only
        // the yes button.
        if (btn_no == null) {
            ll_noti_no_bg.setVisibility(View.GONE);
            ll_noti_space_center.setVisibility(View.GONE);
        } else {
            ll_noti_no_bg.setText(btn_no);
        }
    }

    public void getData()
    {
        try {
            // Bundle.getString returns null for a missing key, which showText handles. Any
            // exception is caught here so it does not reach init.
            showText(mData.getString("title"),
                    mData.getString("content"),
                    mData.getString("btn_ok"),
                    mData.getString("btn_no"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The beep plays before the base fragment gets the clicked id.
        mCore.PlayHapticBeep();
        onBtnClicked(v.getId());
    }


}
