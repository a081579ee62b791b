/*
 * Shows a notification card whose parts are an optional title, image, content text and up to three
 * buttons, all filled from the Bundle mData that comes from NotificationFragment. onCreateView and
 * onConfigurationChanged both inflate normal_dev_notification3 into mRoot and then call init. init
 * finds the views (initView) before initData fills them, so that order must stay. When a button is
 * released, onTouch passes its number to onBtnClicked. updateView calls startTimer; onDestroyView
 * calls stopTimer and, when the favorites references exist, tells them the page has ended.
 */
package com.bratevo.tcandroid.module.normal_device.notification;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.module.normal_device.FavoriteFragment;
import com.bratevo.tcandroid.module.normal_device.data.MainFavorites;
import com.bratevo.tcandroid.viewtype.NotificationFragment;
import com.bratevo.tcandroid.viewtype.ViewType;

public class NormalDevNotificationType3 extends NotificationFragment implements View.OnTouchListener {

    //constant
    private final String TAG = NormalDevNotificationType3.class.getSimpleName();

    //key
    private final String KEY_TITLE = "title";
    /**
     * Keys that initData reads from mData. Whether a key is present, not its value, decides if the
     * matching view is shown or set to GONE.
     */
    private final String KEY_CONTENT = "content";
    private final String KEY_IMAGE = "image";
    private final String KEY_BTN1 = "btn_1";
    private final String KEY_BTN2 = "btn_2";
    private final String KEY_BTN3 = "btn_3";

    //debug
    private boolean DEBUG = false;

    private AppCompatTextView tvTitle;

    private ImageView ivContent;
    private AppCompatTextView tvContent;
    private ConstraintLayout clBtn1;
    private ConstraintLayout clBtn2;
    private ConstraintLayout clBtn3;
    private AppCompatTextView tvBtn1;
    private AppCompatTextView tvBtn2;
    private AppCompatTextView tvBtn3;
    /**
     * Supplies bmSlectedChannelPos, the index into mFavoriteFragment.infosFav that initData uses
     * to find the image URL of the selected favorite.
     */
    private MainFavorites mMainFavorites;

    private FavoriteFragment mFavoriteFragment;

    /**
     * Only this constructor sets mMainFavorites and mFavoriteFragment. initData (image case) and
     * onDestroyView skip them while they are null.
     */
    public NormalDevNotificationType3(MainFavorites mainFavorites, FavoriteFragment favFragment) {
        mMainFavorites = mainFavorites;
        mFavoriteFragment = favFragment;
    }

    /**
     * Leaves both favorites references null. An image then always gets a white background, because
     * imageFormat becomes "", which does not end with "ba.png".
     */
    public NormalDevNotificationType3(ViewType viewType) {
        super(viewType);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void updateView() {
        // Calls startTimer after the base refresh. The matching stopTimer is in onDestroyView.
        super.updateView();
        startTimer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with a null parent, so the layout's root keeps no params from container. The
        // base class's return value is discarded in favour of this mRoot.
        mRoot = inflater.inflate(R.layout.normal_dev_notification3, null);
        // Consumes every touch on the card background, so touches on empty areas never fall
        // through to views beneath the fragment.
        mRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        init();
        return mRoot;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reuses the existing fragment view as the container. Its old children are removed, and a
        // layout inflated for the new configuration is added back at the end, without recreating
        // the fragment.
        ViewGroup parentView = (ViewGroup) getView();
        parentView.removeAllViews();

        // attachToRoot is false, so init runs on the detached mRoot before addView inserts it.
        mRoot = LayoutInflater.from(getActivity()).inflate(R.layout.normal_dev_notification3, parentView, false);
        mRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        init();

        parentView.addView(mRoot);
    }

    private void init() {
        initView();
        initData();
    }

    private void initView() {
        tvTitle = mRoot.findViewById(R.id.tv_noti_title);
        ivContent = mRoot.findViewById(R.id.normal_fav_noti_image_content);
        tvContent = mRoot.findViewById(R.id.tv_noti_content);

        clBtn1 = mRoot.findViewById(R.id.cl_noti_btn_1);
        clBtn2 = mRoot.findViewById(R.id.cl_noti_btn_2);
        clBtn3 = mRoot.findViewById(R.id.cl_noti_btn_3);

        tvBtn1 = mRoot.findViewById(R.id.tv_noti_btn_1);
        tvBtn2 = mRoot.findViewById(R.id.tv_noti_btn_2);
        tvBtn3 = mRoot.findViewById(R.id.tv_noti_btn_3);

        // onTouch returns false, so each button must consume ACTION_DOWN in its own onTouchEvent,
        // which being clickable makes it do. Without that, the later ACTION_UP that onTouch acts
        // on would never be delivered.
        clBtn1.setClickable(true);
        clBtn2.setClickable(true);
        clBtn3.setClickable(true);

        clBtn1.setOnTouchListener(this);
        clBtn2.setOnTouchListener(this);
        clBtn3.setOnTouchListener(this);

        tvTitle.setTypeface(mFontNormal);
        tvContent.setTypeface(mFontNormal);
        tvBtn1.setTypeface(mFontNormal);
        tvBtn2.setTypeface(mFontNormal);
        tvBtn3.setTypeface(mFontNormal);

        // Debug-only listeners. Touching these views runs the size logging in onTouch, but they
        // match no button, so onBtnClicked is not called.
        if (DEBUG) {
            tvTitle.setClickable(true);
            tvTitle.setOnTouchListener(this);

            ivContent.setClickable(true);
            ivContent.setOnTouchListener(this);

            tvContent.setClickable(true);
            tvContent.setOnTouchListener(this);
        }
    }

    private void initData() {
        if (mData.containsKey(KEY_TITLE)) {
            String title = mData.getString(KEY_TITLE);
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setVisibility(View.GONE);
        }

        if (mData.containsKey(KEY_IMAGE)) {
            Bitmap bitmap = mData.getParcelable(KEY_IMAGE);
            ivContent.setImageBitmap(bitmap);

            // With both references set, the URL of the selected favorite picks the background. A
            // URL ending in "ba.png" gets black; any other URL, or "" when a reference is null,
            // gets white.
            String imageFormat = (mFavoriteFragment != null && mMainFavorites != null)
                    ? mFavoriteFragment.infosFav.get(mMainFavorites.bmSlectedChannelPos).strImageUrl : "";
            if (imageFormat.endsWith("ba.png")) {
                ivContent.setBackgroundColor(Color.BLACK);
            } else {
                ivContent.setBackgroundColor(Color.WHITE);
            }

            ivContent.setVisibility(View.VISIBLE);
        } else {
            ivContent.setVisibility(View.GONE);
        }

        if (mData.containsKey(KEY_CONTENT)) {
            // The content height, as a fraction of the constraint parent, depends on whether there
            // is an image: about 14% below an image, 65% with none. Both cases need tvContent's
            // params to be ConstraintLayout params.
            if (mData.containsKey(KEY_IMAGE)) {
                ConstraintLayout.LayoutParams clpCnt = (ConstraintLayout.LayoutParams) tvContent.getLayoutParams();
                clpCnt.matchConstraintPercentHeight = 0.14222223f;
            } else {
                ConstraintLayout.LayoutParams clpCnt = (ConstraintLayout.LayoutParams) tvContent.getLayoutParams();
                clpCnt.matchConstraintPercentHeight = 0.65f;
            }
            String strContent = mData.getString(KEY_CONTENT);
            tvContent.setText(strContent);
            tvContent.setVisibility(View.VISIBLE);
        } else {
            tvContent.setVisibility(View.GONE);
        }

        // Each button is decided on its own. A bundle with only btn_1 and btn_3 shows two buttons,
        // and clBtn2 is GONE so it takes no space.
        if (mData.containsKey(KEY_BTN1)) {
            String strBtn1 = mData.getString(KEY_BTN1);
            tvBtn1.setText(strBtn1);
            clBtn1.setVisibility(View.VISIBLE);
        } else {
            clBtn1.setVisibility(View.GONE);
        }

        if (mData.containsKey(KEY_BTN2)) {
            String strBtn2 = mData.getString(KEY_BTN2);
            tvBtn2.setText(strBtn2);
            clBtn2.setVisibility(View.VISIBLE);
        } else {
            clBtn2.setVisibility(View.GONE);
        }

        if (mData.containsKey(KEY_BTN3)) {
            String strBtn3 = mData.getString(KEY_BTN3);
            tvBtn3.setText(strBtn3);
            clBtn3.setVisibility(View.VISIBLE);
        } else {
            clBtn3.setVisibility(View.GONE);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each teardown of the view cancels the favorite item and finishes the notification page,
        // as far as those references exist. A configuration change does not reach here, because it
        // rebuilds children inside the same view.
        stopTimer();
        if (mFavoriteFragment != null) {
            mFavoriteFragment.cancelItem();
        }
        if (mMainFavorites != null) {
            mMainFavorites.finishNotiPage();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {


        // Only ACTION_UP acts. Buttons map in order to 1, 2 and 3; any other view, such as the
        // DEBUG ones, triggers no button.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (v.equals(clBtn1)) {
                onBtnClicked(1);
            } else if (v.equals(clBtn2)) {
                onBtnClicked(2);
            } else if (v.equals(clBtn3)) {
                onBtnClicked(3);
            }

            if (DEBUG) {
                log.print("tvBtn1 textSize : " + tvBtn1.getTextSize());
                log.print("tvBtn2 textSize : " + tvBtn2.getTextSize());
                log.print("tvBtn3 textSize : " + tvBtn3.getTextSize());
                log.print("tvTitle textSize : " + tvTitle.getTextSize());
                log.print("ivContent width : " + ivContent.getWidth() + ", height : " + ivContent.getHeight());
                log.print("tvContent textSize : " + tvContent.getTextSize());
            }

        }
        // Returning false leaves the event to the view's own onTouchEvent, which is what consumes
        // it for the clickable buttons.
        return false;
    }
}
