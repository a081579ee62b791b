/*
 * Builds the body of a dialog from the shortcuts_module_dialog layout: a dimmed background, a 16:9
 * container, a title, a message and a row of buttons supplied by the caller. The constructor
 * computes width and height once. setButton divides that width among the buttons, while setTitle
 * and setMessage only fill and style text views. onShow and onDismiss do nothing.
 */
package com.bratevo.tcandroid.module.shortcuts;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.viewtype.DialogContentView;

import java.util.List;

public class ShortcutNotification extends DialogContentView {

    /**
     * Container size in pixels, set in the constructor and reused by setButton.
     */
    int width, height;

    public ShortcutNotification(Context context) {
        this(context, null);
    }

    public ShortcutNotification(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShortcutNotification(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(mApp, R.layout.shortcuts_module_dialog, this);

        // The size is based on the shorter screen side times 514 reference units, reduced to 90
        // percent. With a scale of 1 the width is 462 px, and the 0.5625 ratio gives a height of
        // 259 px.
        if(TCApp.isOrientationLandscape()) {
            width = (int) ((double)TCApp.getHeight() * 514 * 0.9 / TCApp.REFERENCE_HEIGHT);
        }
        else {
            width = (int) ((double)TCApp.getWidth() * 514 * 0.9 / TCApp.REFERENCE_WIDTH);
        }
        height = (int) ((double)width * 0.5625);

        findViewById(R.id.id_layout_body).setBackgroundColor(Color.argb(60 , 0, 0, 0));

        View child = findViewById(R.id.id_layout_container);
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        // Params that already exist are changed in place, without another setLayoutParams call.
        if(lp == null) {
            lp = new ViewGroup.LayoutParams(width, height);
            child.setLayoutParams(lp);
        }
        else {
            lp.width = width;
            lp.height = height;
        }
    }

    /**
     * A null or empty list returns early, which also keeps nCount above zero for the division.
     * Each button gets (width - 10) / n pixels; for example, 462 px and two buttons give 226 px
     * each. Two spaces with weight 1 surround each button and share the leftover width equally.
     */
    public void setButton(List<Button> list) {
        if(list == null || list.isEmpty())
            return;

        LinearLayout btnContainer = (LinearLayout) findViewById(R.id.id_btn_container);
        int nCount = list.size();
        int btnWidth = (width - 10) / nCount;

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.weight = 1;

        for(Button btn : list) {
            btnContainer.addView(new Space(mApp), lp);
            btnContainer.addView(btn, new ViewGroup.LayoutParams(btnWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            btnContainer.addView(new Space(mApp), lp);
        }
    }

    public void setTitle(String title) {
        TextView txt = (TextView) findViewById(R.id.id_title);
        txt.setTypeface(mFontNormal);
        // The title is scaled from 18 and the message from 15, so the title stays the larger text.
        txt.setTextSize(ClassCommon.getScaleTextSize(mApp, 18));
        txt.setText(title);
    }

    public void setMessage(String msg) {
        TextView txt = (TextView) findViewById(R.id.id_message);
        txt.setTypeface(mFontNormal);
        txt.setTextSize(ClassCommon.getScaleTextSize(mApp, 15));
        txt.setText(msg);
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onDismiss() {
    }
}
