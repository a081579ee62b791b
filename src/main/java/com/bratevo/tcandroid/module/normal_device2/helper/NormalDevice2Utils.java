/*
 * Sets up the colored and A/B/C/D button images, the margins around colored buttons, and the touch
 * wiring for buttons in the second normal-device layout. It is one lazily created shared instance,
 * reached through getInstance. Each button id is stored as the view's tag so that a shared touch
 * listener can read it back. Only ids 548 to 551 change an image, and only a 9-panel page changes
 * the margins.
 */
package com.bratevo.tcandroid.module.normal_device2.helper;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bratevo.tcandroid.R;

public class NormalDevice2Utils {
    /*************************************************
        common
     */
    private static NormalDevice2Utils instance = null;

    /**
     * Synchronized so that threads calling this at the same time for the first time still end up
     * with one instance, which is then reused for the life of the process.
     */
    public static synchronized NormalDevice2Utils getInstance() {
        if (NormalDevice2Utils.instance == null) {
            NormalDevice2Utils.instance = new NormalDevice2Utils();
        }
        return NormalDevice2Utils.instance;
    }

    private NormalDevice2Utils() {
    }


    /*************************************************
        colored button & navigation
     */
    public void setColoredButtonBackground(ImageView btnBackground, int btn_id) {
        // Only ids 548 to 551 set an image and make the view VISIBLE. Any other id leaves both the
        // image and the current visibility as they were, so a hidden background stays hidden.
        switch (btn_id) {
            case 548:       //yellow
                btnBackground.setImageResource(R.drawable.yellow2);
                btnBackground.setVisibility(View.VISIBLE);
                break;
            case 549:       //blue
                btnBackground.setImageResource(R.drawable.blue2);
                btnBackground.setVisibility(View.VISIBLE);
                break;
            case 550:       //red
                btnBackground.setImageResource(R.drawable.red2);
                btnBackground.setVisibility(View.VISIBLE);
                break;
            case 551:       //green
                btnBackground.setImageResource(R.drawable.green2);
                btnBackground.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Uses the same four ids as the colored buttons but picks a shape image instead of a color.
     * Unknown ids leave the view untouched.
     */
    public void setABCDButtonBackground(ImageView btnBackground, int btn_id) {
        switch (btn_id) {
            case 548:       //A - triangle
                btnBackground.setImageResource(R.drawable.nav_triangle);
                btnBackground.setVisibility(View.VISIBLE);
                break;
            case 549:       //B - square
                btnBackground.setImageResource(R.drawable.nav_square);
                btnBackground.setVisibility(View.VISIBLE);
                break;
            case 550:       //C - circle
                btnBackground.setImageResource(R.drawable.nav_circle);
                btnBackground.setVisibility(View.VISIBLE);
                break;
            case 551:       //D - diamond
                btnBackground.setImageResource(R.drawable.nav_diamond);
                btnBackground.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    public void setMarginColoredButton(Context context, int pagePanelSize, ImageView btnBackground) {
        // Only a 9-panel page gets these margins. For any other size the margins already on the
        // view are kept.
        if(pagePanelSize == 9) {
            int margin_1by4 = (int)context.getResources().getDimension(R.dimen.normal_device_2_panel_colored_top_padding_1by4);
            Log.d("devtrace", "[devtrace] aa margin : " + margin_1by4);
            // The cast needs the image to sit inside a ConstraintLayout. A view with other layout
            // params throws ClassCastException here.
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)btnBackground.getLayoutParams();
            layoutParams.setMargins(margin_1by4, margin_1by4 , margin_1by4 , margin_1by4);
        }
    }


    /***********************************************
        setActivateButton
     */
    public void setActivateButton(View btnView, int btn_id, View.OnTouchListener listener) {
        // The id is boxed into an Integer tag. Listeners such as ChannelPanelCreator.onTouch read
        // it back with Integer.valueOf(tag.toString()), so the tag must stay numeric.
        btnView.setTag(Integer.valueOf(btn_id));
        btnView.setOnTouchListener(listener);
    }

    /**
     * Same behavior as the View overload; this overload exists only for a LinearLayout argument.
     */
    public void setActivateButton(LinearLayout btnView, int btn_id, View.OnTouchListener listener) {
        btnView.setTag(Integer.valueOf(btn_id));
        btnView.setOnTouchListener(listener);
    }

    /**
     * Same behavior as the View overload; this overload exists only for a RelativeLayout argument.
     */
    public void setActivateButton(RelativeLayout btnView, int btn_id, View.OnTouchListener listener) {
        btnView.setTag(Integer.valueOf(btn_id));
        btnView.setOnTouchListener(listener);
    }
}
