/*
 * Shows a notification dialog with a title, a plain or HTML message, one or two buttons and an
 * optional playback progress row, all driven by the mData bundle. onCreateView inflates the
 * layout, consumes touches on the root and calls init. init sizes the id_winmask view through a
 * ConstraintSet, then styles the views, wires the buttons and fills in the text. It runs again on
 * every configuration change. When btn_no is absent, the yes button is anchored to the dialog's
 * right edge. A caller drives the progress row through updatePlayTime once the views exist. Clicks
 * go with their view id to onBtnClicked in the base fragment.
 */
package com.bratevo.tcandroid.notification;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.hda.common.HDACommonUtils;
import com.bratevo.tcandroid.viewtype.NotificationFragment;

import java.util.Timer;

public class NotificationType2BtnExtend extends NotificationFragment implements View.OnClickListener
{
    /**
     * Both layouts are looked up in onCreateView before init. init clones rootLayout's
     * constraints, and setText anchors the yes button to dialogLayout's id.
     */
    private ConstraintLayout rootLayout;
    private ConstraintLayout dialogLayout;
    private TextView tvTitle                = null;
    private TextView tvContents             = null;
    /**
     * The progress views are found in setText. updatePlayTime writes to them, so it must not be
     * called before setText has run.
     */
    private ConstraintLayout id_progress_layout = null;
    private TextView id_progress_tv_played  = null;
    private ProgressBar id_progress_bar = null;
    private TextView id_progress_tv_remain  = null;

    public Timer mTimer = null;
    private int width;
    private int height;

    private Button ll_noti_yes_bg;
    private Button ll_noti_no_bg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        mRoot = inflater.inflate(R.layout.notificationtype2btn_extend, container, false);
        // Returning true consumes every touch on the root, so touches are not passed to views
        // beneath the dialog.
        mRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        rootLayout = mRoot.findViewById(R.id.id_root_view);
        dialogLayout = mRoot.findViewById(R.id.id_dialog);

        init();
        return mRoot;
    }

    public void init()
    {
        try
        {
            // The clone copies rootLayout's current constraints, and only the mask size changes
            // before applyTo writes them back, so all other constraints stay as they were.
            ConstraintSet set = new ConstraintSet();
            set.clone(rootLayout);

            int dialogWidth;
            int dialogHeight;
            if (!TCApp.isOrientationLandscape()) {
                // Portrait
                dialogWidth = (int) (TCApp.getDeviceWidth()*578.0/ TCApp.REFERENCE_WIDTH);
                dialogHeight = (int)(TCApp.getDeviceHeight()*331.0/ TCApp.REFERENCE_HEIGHT);
            } else {
                dialogWidth = (int) (TCApp.getDeviceWidth()*578.0/ TCApp.REFERENCE_WIDTH);
                dialogHeight = (int)(TCApp.getDeviceHeight()*331.0/ TCApp.REFERENCE_HEIGHT);
            }

            set.constrainWidth(R.id.id_winmask, dialogWidth);
            set.constrainHeight(R.id.id_winmask, dialogHeight);
            set.applyTo(rootLayout);

            setText();
            registerEvent();
            getData();

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-running init recomputes the mask size, restyles the views, rebinds the listeners and
        // refills the texts from mData. It also resets the progress row to empty until the next
        // updatePlayTime.
        init();
    }

    private void setText()
    {
        // getDimension returns pixel values, which are handed to setCommonTextView for every text
        // view below.
        float title_font_size   = getResources().getDimension(R.dimen.unified_title_text_size);
        float contents_font_size= getResources().getDimension(R.dimen.hda_text_size_23);

        // Notification Title
        tvTitle = mRoot.findViewById(R.id.id_title);
        tvTitle.setTextColor(getResources().getColor(R.color.white));
        HDACommonUtils.getInstance().setCommonTextView(tvTitle, title_font_size);

        // Notification Message
        tvContents = mRoot.findViewById(R.id.id_message);
        HDACommonUtils.getInstance().setCommonTextView(tvContents, contents_font_size);

        // Notification Yes
        ll_noti_yes_bg = mRoot.findViewById(R.id.ll_noti_yes_bg);
        ll_noti_yes_bg.setTextColor(getResources().getColor(R.color.white));
        HDACommonUtils.getInstance().setCommonTextView(ll_noti_yes_bg, title_font_size);

        // Notification No
        ll_noti_no_bg = mRoot.findViewById(R.id.ll_noti_no_bg);
        // With no btn_no, the no button is hidden and the yes button's right side is constrained
        // to the dialog's right, with a 1dp right margin. The yes button then reaches the dialog's
        // edge instead of stopping beside the hidden button.
        final String btnNo = mData.getString("btn_no");
        if (btnNo == null) {
            ll_noti_no_bg.setVisibility(View.GONE);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)ll_noti_yes_bg.getLayoutParams();
            params.rightToRight = dialogLayout.getId();
            ll_noti_yes_bg.setLayoutParams(params);
            // ConstraintLayout.LayoutParams extends MarginLayoutParams, so this is the same params
            // object, and the margin is written onto the params already set.
            final ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams)ll_noti_yes_bg.getLayoutParams();
            margins.rightMargin = (int)ClassCommon.dpChangeToPx(1);
        } else {
            ll_noti_no_bg.setTextColor(getResources().getColor(R.color.white));
            HDACommonUtils.getInstance().setCommonTextView(ll_noti_no_bg, title_font_size);
        }

        // Progress Bar
        id_progress_layout = mRoot.findViewById(R.id.id_progress_layout);
        id_progress_tv_played = mRoot.findViewById(R.id.id_progress_tv_played);
        HDACommonUtils.getInstance().setCommonTextView(id_progress_tv_played, contents_font_size);

        id_progress_tv_remain = mRoot.findViewById(R.id.id_progress_tv_remain);
        HDACommonUtils.getInstance().setCommonTextView(id_progress_tv_remain, contents_font_size);

        id_progress_bar = mRoot.findViewById(R.id.id_progress_bar);

        // The progress row shows only when use_progress is true; a missing key defaults to false.
        final boolean useProgress = mData.getBoolean("use_progress", false);
        id_progress_layout.setVisibility(useProgress ? View.VISIBLE : View.GONE);
        // Empty texts and a progress of 0 clear anything left from an earlier init call.
        updatePlayTime("", "", 0);

        // Each set of percentages sums to 1.0 (0.12 + 0.76 + 0.12 and 0.13 + 0.74 + 0.13), so the
        // three views fill the row's width. Landscape gives the bar the larger share.
        if (TCApp.isOrientationLandscape()) {
            ((ConstraintLayout.LayoutParams) id_progress_tv_played.getLayoutParams()).matchConstraintPercentWidth = 0.12f;
            ((ConstraintLayout.LayoutParams) id_progress_bar.getLayoutParams()).matchConstraintPercentWidth = .76f;
            ((ConstraintLayout.LayoutParams) id_progress_tv_remain.getLayoutParams()).matchConstraintPercentWidth = 0.12f;
        } else {
            ((ConstraintLayout.LayoutParams) id_progress_tv_played.getLayoutParams()).matchConstraintPercentWidth = 0.13f;
            ((ConstraintLayout.LayoutParams) id_progress_bar.getLayoutParams()).matchConstraintPercentWidth = .74f;
            ((ConstraintLayout.LayoutParams) id_progress_tv_remain.getLayoutParams()).matchConstraintPercentWidth = 0.13f;
        }
    }

    /**
     * progressValue is measured against the ProgressBar's max as set in the layout.
     */
    public void updatePlayTime(String elapsedText, String remainText, int progressValue) {
        id_progress_tv_played.setText(elapsedText);
        id_progress_tv_remain.setText(remainText);
        id_progress_bar.setProgress(progressValue);
    }

    public void registerEvent()
    {
        ll_noti_yes_bg.setOnClickListener(this);
        ll_noti_no_bg.setOnClickListener(this);
    }

    public void showText(String notiTitle, String notiMsg, String btn_ok, String btn_no, boolean isHtml)
    {
        tvTitle.setText(notiTitle == null ? " " : notiTitle);
        if (isHtml) {
            // With isHtml set, the message is parsed by Html.fromHtml, so markup is shown as
            // formatted text.
            tvContents.setText(notiMsg != null ? Html.fromHtml(notiMsg) : " ");
        } else {
            tvContents.setText(notiMsg == null ? " " : notiMsg);
        }
        ll_noti_yes_bg.setText(btn_ok == null ? " " : btn_ok);
        // The no button's visibility is decided in setText; a null label here only becomes a
        // single space.
        ll_noti_no_bg.setText(btn_no == null ? " " : btn_no);
    }

    public void getData()
    {
        try {
            String title = mData.getString("title");
            String content = mData.getString("content");
            // The two-argument getString returns null for a missing key. When content_html is
            // present it is shown as HTML, and plain content is ignored.
            String contentHtml = mData.getString("content_html", null);
            String btnOk = mData.getString("btn_ok");
            String btnNo = mData.getString("btn_no");

            if (contentHtml == null) {
                showText(title, content, btnOk, btnNo, false);
            } else {
                showText(title, contentHtml, btnOk, btnNo, true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The beep plays before the base fragment receives the clicked view's id.
        mCore.PlayHapticBeep();
        onBtnClicked(v.getId());
    }


}
