/*
 * Shows a notification card of one or two texts plus a button, scaled from the screen size against
 * a fixed reference resolution. newInstance stores the card type and popup flag as arguments,
 * which onCreate reads back. The text setters must run before onCreateView, because setData copies
 * the strings into the views only while the view is being built. updateSizes stores pixel sizes in
 * fields; initNotiViews, initAlertViews and setData then apply them to layout params, and
 * onConfigurationChanged recomputes and reapplies them. A tap on the button is passed to the
 * registered listener.
 */
package com.bratevo.tcandroid.module.normal_device;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.custom.AutoResizeTextView;
import com.bratevo.tcandroid.viewtype.EventFragment;

public class FavoriteNotiFragment extends EventFragment implements View.OnClickListener {

    public static final int FAV_NOTI_TYPE_ALERT = 0;
    public static final int FAV_NOTI_TYPE_ALERT_NO_TITLE = 1;

    /**
     * These four are static and mutable, so every instance shares them; updateSizes rewrites
     * REFERENCE_WIDTH and REFERENCE_HEIGHT on each call, swapping the pair in portrait.
     */
    public static int _REFERENCE_WIDTH = 522;	// reference width for _REFERENCE_HEIGHT in landscape
    public static int _REFERENCE_HEIGHT = 307;	// reference height for _REFERENCE_WIDTH
    public static int REFERENCE_WIDTH = _REFERENCE_WIDTH;
    public static int REFERENCE_HEIGHT = _REFERENCE_HEIGHT;

    private RelativeLayout mRoot;
    private RelativeLayout mMainView;

    private LinearLayout mNotiAlert;
    private LinearLayout mNotiAlertContainer;
    private AutoResizeTextView mNotiAlertTitle;
    private AutoResizeTextView mNotiAlertBody;
    private AutoResizeTextView mNotiAlertBtn;

    private int notiWidth;
    private int notiHeight;
    private int titleHeight;
    private int bodyHeight;
    private int btnHeight;

    private float maxFontSize;
    private float minFontSize;

    /**
     * -1 means no type argument was given; setData's switch then matches no case and leaves the
     * texts unset.
     */
    private int mNotiType = -1;
    private boolean mIsPopup = false;
    private String mNotiTitle;
    private String mNotiBody;
    private String mNotiBtn;
    private OnFavoriteNotiClickListener mFavNotiClickListener;

    /**
     * Values kept in the arguments Bundle come back after the fragment is recreated, and onCreate
     * reads them from there.
     */
    public static FavoriteNotiFragment newInstance(int notiType, boolean isPopup) {
        FavoriteNotiFragment fragment = new FavoriteNotiFragment();
        Bundle args = new Bundle();
        args.putInt("notiType", notiType);
        args.putBoolean("isPopup", isPopup);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only FAV_NOTI_TYPE_ALERT shows a title, so only that type gets the taller three-text
        // card; the getView check keeps initNotiViews from running before mRoot has been inflated.
        updateSizes(mNotiType == FAV_NOTI_TYPE_ALERT);
        if (getView() != null) {
            initNotiViews();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            if (getArguments().containsKey("notiType")) {
                mNotiType = getArguments().getInt("notiType");
            }
            if (getArguments().containsKey("isPopup")) {
                mIsPopup = getArguments().getBoolean("isPopup");
            }
        }
        // Starts with the two-text sizes so initNotiViews has values; setData recomputes them once
        // the type is applied.
        updateSizes(false);
    }

    /**
     * update sizes base on device size
     *
     * @param hasTitle
     */
    private void updateSizes(boolean hasTitle) {
        int width;
        int height;

        // Example for a 1920x1080 landscape screen: 28*1080/307 truncates to 98, so maxFontSize =
        // 98*24/48f = 49.0, minFontSize = 98*0.345 = 33.81, titleHeight = 98 and bodyHeight =
        // 82080/307 = 267. With no title, notiWidth = 1920*200/522 = 735 and notiHeight =
        // 1080*104/307 = 365.
        if (TCApp.isOrientationLandscape()) {
            width = TCApp.getDeviceWidth();
            height = TCApp.getDeviceHeight();
            REFERENCE_WIDTH = _REFERENCE_WIDTH;
            REFERENCE_HEIGHT = _REFERENCE_HEIGHT;
            log.print("LAND device Height : " + height);

            // text: 28pt, font ratio: 24pt
            maxFontSize = 28 * height / REFERENCE_HEIGHT * 24 / 48f;
            minFontSize = (float) (28 * height / REFERENCE_HEIGHT * 0.345);
            log.print("maxFontSize : " + maxFontSize + ", minFontSize : " + minFontSize);

            if (hasTitle) { // has 3 text
                notiWidth = width * 300 / REFERENCE_WIDTH;
                notiHeight = height * 170 / REFERENCE_HEIGHT;
            } else {    // has 2 text
                notiWidth = width * 200 / REFERENCE_WIDTH;
                notiHeight = height * 104 / REFERENCE_HEIGHT;
            }
            titleHeight = 28 * height / REFERENCE_HEIGHT;
            bodyHeight = 76 * height / REFERENCE_HEIGHT;
            btnHeight = 28 * height / REFERENCE_HEIGHT;
        } else {
            // In portrait the reference becomes 307 wide by 522 tall, so height is divided by 522
            // here.
            width = TCApp.getDeviceWidth();
            height = TCApp.getDeviceHeight();
            REFERENCE_WIDTH = _REFERENCE_HEIGHT;
            REFERENCE_HEIGHT = _REFERENCE_WIDTH;
            log.print("PORT device Height : " + height);

            // text: 28pt, font ratio: 24pt
            maxFontSize = 28 * height / REFERENCE_HEIGHT * 24 / 48f;
            minFontSize = (float) (28 * height / REFERENCE_HEIGHT * 0.345);
            log.print("maxFontSize : " + maxFontSize + ", minFontSize : " + minFontSize);

            if (hasTitle) { // has 3 text
                notiWidth = width * 230 / REFERENCE_WIDTH;
                notiHeight = height * 170 / REFERENCE_HEIGHT;
            } else {    // has 2 text
                notiWidth = width * 200 / REFERENCE_WIDTH;
                notiHeight = height * 104 / REFERENCE_HEIGHT;
            }
            titleHeight = 28 * height / REFERENCE_HEIGHT;
            bodyHeight = 76 * height / REFERENCE_HEIGHT;
            btnHeight = 28 * height / REFERENCE_HEIGHT;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflating with a null parent means the layout root's own layout_ attributes are not
        // applied.
        mRoot = (RelativeLayout) inflater.inflate(R.layout.normal_device_favorite_noti, null);
        if (mIsPopup) {
            // In popup mode the card's background is removed.
            mRoot.findViewById(R.id.layout_fav_noti).setBackground(null);
        }
        // Runs only while the view is built, so later calls to the text setters do not change what
        // is already shown.
        init();
        return mRoot;
    }

    private void getData() {

    }

    private void init() {
        // The card first gets the sizes from onCreate, and setData then resizes it for the actual
        // type.
        initNotiViews();
        setData();
    }

    @Override
    public void handleUIMessage(Message msg) {

    }

    @Override
    public void updateView() {

    }

    @Override
    public void handleWorkThread(int what, Object arg2) {

    }

    private void initNotiViews() {
        mNotiAlert = (LinearLayout) mRoot.findViewById(R.id.noti_type_alert);
        // The cast needs noti_type_alert to be a direct child of a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mNotiAlert.getLayoutParams();
        params.width = notiWidth;
        params.height = notiHeight;
        mNotiAlert.setLayoutParams(params);

        initAlertViews();
    }

    private void initAlertViews() {
        // Each of the three texts is given a fixed height and a font range; the view shrinks its
        // text between minFontSize and maxFontSize. These heights do not depend on hasTitle, so
        // the later updateSizes call in setData leaves them correct.
        mNotiAlertTitle = (AutoResizeTextView) mNotiAlert.findViewById(R.id.normal_device_favorite_noti_title);
        mNotiAlertTitle.setTypeface(mFontNormal);
        mNotiAlertTitle.setMaxTextSize(maxFontSize);
        mNotiAlertTitle.setMinTextSize(minFontSize);
        LinearLayout.LayoutParams titleLayoutParams = (LinearLayout.LayoutParams) mNotiAlertTitle.getLayoutParams();
        titleLayoutParams.height = titleHeight;
        mNotiAlertTitle.setLayoutParams(titleLayoutParams);

        mNotiAlertBody = (AutoResizeTextView) mNotiAlert.findViewById(R.id.normal_device_favorite_noti_body);
        mNotiAlertBody.setTypeface(mFontNormal);
        mNotiAlertBody.setMaxTextSize(maxFontSize);
        mNotiAlertBody.setMinTextSize(minFontSize);
        LinearLayout.LayoutParams bodyLayoutParams = (LinearLayout.LayoutParams) mNotiAlertBody.getLayoutParams();
        bodyLayoutParams.height = bodyHeight;
        mNotiAlertBody.setLayoutParams(bodyLayoutParams);

        mNotiAlertBtn = (AutoResizeTextView) mNotiAlert.findViewById(R.id.normal_device_favorite_noti_btn);
        mNotiAlertBtn.setTypeface(mFontNormal);
        mNotiAlertBtn.setMaxTextSize(maxFontSize);
        mNotiAlertBtn.setMinTextSize(minFontSize);
        LinearLayout.LayoutParams btnLayoutParams = (LinearLayout.LayoutParams) mNotiAlertBtn.getLayoutParams();
        btnLayoutParams.height = btnHeight;
        mNotiAlertBtn.setLayoutParams(btnLayoutParams);
        // Only the button listens for clicks; the title and body do not react to taps.
        mNotiAlertBtn.setOnClickListener(this);
    }

    private void setData() {
        // FAV_NOTI_TYPE_ALERT_NO_TITLE clears and collapses the title so the body and button fill
        // the smaller card.
        switch (mNotiType) {
            case FAV_NOTI_TYPE_ALERT:
                mNotiAlertTitle.setVisibility(View.VISIBLE);
                mNotiAlertTitle.setText(mNotiTitle);
                mNotiAlertBody.setText(mNotiBody);
                mNotiAlertBtn.setText(mNotiBtn);
                updateSizes(true);
                break;

            case FAV_NOTI_TYPE_ALERT_NO_TITLE:
                mNotiAlertTitle.setText("");
                mNotiAlertTitle.setVisibility(View.GONE);
                mNotiAlertBody.setText(mNotiBody);
                mNotiAlertBtn.setText(mNotiBtn);
                updateSizes(false);
                break;
        }

        // update sizes
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mNotiAlert.getLayoutParams();
        params.width = notiWidth;
        params.height = notiHeight;
        mNotiAlert.setLayoutParams(params);
        mNotiAlert.requestLayout();
    }

    @Override
    public void dispatchTouchEvent(MotionEvent ev) {

    }

    public void setOnFavoriteNotiClickListener(OnFavoriteNotiClickListener list) {
        mFavNotiClickListener = list;
    }

    /**
     * This setter and the two after it only store the string; they must be called before
     * onCreateView to take effect.
     */
    public void setNotiTitle(String title) {
        mNotiTitle = title;
    }

    public void setNotiBody(String body) {
        mNotiBody = body;
    }

    public void setNotiBtn(String btn) {
        mNotiBtn = btn;
    }

    /**
     * Returns -1 when the fragment was not created through newInstance.
     */
    public int getNotiType() {
        return mNotiType;
    }

    @Override
    public void onClick(View view) {
        // With no listener registered, a tap on the button does nothing.
        if (mFavNotiClickListener != null) {
            mFavNotiClickListener.OnFavNotiClick(this, view);
        }
    }

    /**
     * The callback gets both the fragment and the tapped view, so one listener can serve several
     * cards.
     */
    public interface OnFavoriteNotiClickListener {
        void OnFavNotiClick(FavoriteNotiFragment fragment, View button);
    }

}
