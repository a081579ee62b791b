package com.bratevo.tcandroid.module.normal_device.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.normal_device.FavoriteFragment;

import java.util.Timer;
import java.util.TimerTask;

public class InfomationView extends LinearLayout {

    private final int VISIBLE_TIME			= 2000;	// time for infomation view's visible

    private Context context;
    private boolean bInit;

    private TextView favs_show_name;
    private TextView favs_show_time;
    private TextView favs_program_rating;

    private Animation fadeAnimation;

    private int mPosition;

    private Timer mVisibleTimer;

    private boolean bAnimationStart;

    private FavoriteFragment favoriteFragment;

    public InfomationView(Context context) {
        super(context);
        this.context = null;
        this.favs_show_name = null;
        this.favs_show_time = null;
        this.favs_program_rating = null;
        this.fadeAnimation = null;
        this.mVisibleTimer = null;
        this.bInit = false;
        // -1 means no position assigned until setPosition is called.
        this.mPosition = -1;

        this.bAnimationStart = false;
        this.context = context;
    }

    public InfomationView(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = null;
        this.favs_show_name = null;
        this.favs_show_time = null;
        this.favs_program_rating = null;
        this.fadeAnimation = null;
        this.mVisibleTimer = null;
        this.bInit = false;
        this.mPosition = -1;

        this.bAnimationStart = false;
        this.context = context;
    }

    /**
     * @brief set favorite fragment
     * @param fragment
     */
    public void setFavoriteFragment(FavoriteFragment fragment) {
        this.favoriteFragment = fragment;
    }

    /**
     * @brief flag of initialize
     * @return initialized flag
     */
    public boolean isInit() {
        return bInit;
    }

    /**
     * @brief initialize
     */
    public void init() {
        // setFavoriteFragment must be called first; every size, margin and font below is read from
        // that fragment.
        LayoutInflater layoutInflater
                = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.nd_program_info, this);

        // LLayout_favs_proginfo : program info. layout
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.LLayout_favs_proginfo);
        // The cast holds only because this LinearLayout is the inflated layout's direct parent.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
        layoutParams.leftMargin	 = favoriteFragment.infoViewSideMargine;
        layoutParams.rightMargin = favoriteFragment.infoViewSideMargine;
        layout.setLayoutParams(layoutParams);
        // LLayout_favs_name_container : program info. name text layout
        LinearLayout layout2 = (LinearLayout) findViewById(R.id.LLayout_favs_name_container);
        RelativeLayout.LayoutParams layoutParams2
                = (RelativeLayout.LayoutParams) layout2.getLayoutParams();
        layoutParams2.leftMargin = favoriteFragment.infoViewGapWidth;
        layout2.setLayoutParams(layoutParams2);

        // favs_show_name : program name
        favs_show_name = (TextView) findViewById(R.id.favs_show_name);
        // Sizes are already in pixels, so COMPLEX_UNIT_PX keeps them from being scaled again.
        favs_show_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, favoriteFragment.infoViewMaxFontSize);
        favs_show_name.setTypeface(favoriteFragment.mFontNormal);
        // favs_show_time : program time
        favs_show_time = (TextView) findViewById(R.id.favs_show_time);
        favs_show_time.setTextSize(TypedValue.COMPLEX_UNIT_PX, favoriteFragment.infoViewMaxFontSize);
        favs_show_time.setTypeface(favoriteFragment.mFontNormal);
        // favs_program_rating : program rating
        favs_program_rating = (TextView) findViewById(R.id.favs_program_rating);
        favs_program_rating.setTextSize(TypedValue.COMPLEX_UNIT_PX, favoriteFragment.infoViewMaxFontSize);
        favs_program_rating.setTypeface(favoriteFragment.mFontNormal);

        // set button text
        this.setButtonText();

        // Set only after all views are found; until then the text setters below do nothing because
        // their fields are null.
        bInit = true;
    }

    /**
     * @brief set button text
     */
    private void setButtonText() {
        // get font
        Typeface 	font = ClassCommon.getBoldFont(this.context);
        // set text
        setButtonText(this.favs_show_name, font, R.color.white, ClassCommon.getScaleTextSize(this.getContext().getApplicationContext(),Float.valueOf(this.getContext().getString(R.string.common_sub_title_1)).floatValue() ));
        // The string resource must parse as a float, or Float.valueOf throws
        // NumberFormatException.
        setButtonText(this.favs_show_time, font, R.color.nd_fav_time, ClassCommon.getScaleTextSize(this.getContext().getApplicationContext(),Float.valueOf(this.getContext().getString(R.string.common_sub_title_1)).floatValue() ));
        setButtonText(this.favs_program_rating, font, R.color.nd_fav_rating, ClassCommon.getScaleTextSize(this.getContext().getApplicationContext(),Float.valueOf(this.getContext().getString(R.string.common_sub_title_1)).floatValue() ));
    }

    /**
     * @brief set button text detail
     * @param pTextView : text view
     * @param pFont : font (not applied)
     * @param nTextColorId : chaging text's color
     * @param fTextSize : text's size (not applied)
     */
    private void setButtonText(TextView pTextView, Typeface pFont, int nTextColorId, float fTextSize) {
        // set text's color
        pTextView.setTextColor(getResources().getColor(nTextColorId));
    }

    /**
     * @brief open infomation view
     */
    public void openView() {
        // Cancels any pending auto-close first, so an earlier timer cannot hide the newly opened
        // view before its full 2000 ms.
        exitVisibleTimer(); // close visible Timer

        //display info. view
        setFadeInAndOut(true);

        // TimerTask runs on the Timer's background thread, so the view change is posted to the UI
        // thread. context must be an Activity, or the cast throws ClassCastException.
        final Timer timer = new Timer();
        TimerTask mMyTimerTask = new TimerTask(){
            @Override
            public void run(){
                ((Activity) context).runOnUiThread(new Runnable(){
                    @Override
                    public void run(){
                        if (mVisibleTimer == timer) {
                            setFadeInAndOut(false); // close info. view
                        }
                    }
                });
            }
        };

        // A fresh Timer per open; the previous one was cancelled above, so at most one auto-close
        // is pending.
        mVisibleTimer = timer;
        mVisibleTimer.schedule(mMyTimerTask, VISIBLE_TIME); // display 2 sec
    }

    /**
     * @brief open popup view
     */
    public void openPopupView() {
        // Unlike openView, no auto-close is scheduled and no fade-in is played. The popup stays
        // until closeView.
        exitVisibleTimer(); // close visible Timer

        //display info. view
        setAnimationStart(true);
        setVisibility(View.VISIBLE);
    }

    /**
     * @brief close infomantion view
     */
    public void closeView() {
        exitVisibleTimer(); // close visible Timer

        // Already hidden views skip the fade-out, which would otherwise replay on a GONE view.
        if(this.getVisibility() != View.GONE) {
            setFadeInAndOut(false); // close info. view
        }
    }

    /**
     * @brief exit visible timer
     */
    public void exitVisibleTimer() {
        // Nulling the field makes repeated calls no-ops. cancel() drops the scheduled task if it
        // has not run yet.
        if (mVisibleTimer != null) {
            mVisibleTimer.cancel();
            mVisibleTimer = null;
        }
    }

    /**
     * @brief set text
     * @param strName : program's name
     * @param strTime : program's time
     * @param strRating : program's rating
     */
    public void setInfoText(String strName, String strTime, String strRating){
        // favs_show_name : program name
        if(favs_show_name != null){
            this.favs_show_name.setText(strName);
        }
        // favs_show_time : program time
        if(favs_show_time != null){
            this.favs_show_time.setText(strTime);
        }
        // favs_program_rating : program rating
        if(favs_program_rating != null){
            this.favs_program_rating.setText(strRating);
        }
    }

    /**
     * @brief set name's text
     * @param strName : program's name
     */
    public void setNametext(String strName) {
        // favs_show_name : program name
        if(favs_show_name != null) {
            this.favs_show_name.setText(strName);
        }
    }

    /**
     * @brief set time's text
     * @param strTime : program's time
     */
    public void setTimetext(String strTime) {
        // favs_show_time : program time
        if(favs_show_time != null) {
            this.favs_show_time.setText(strTime);
        }
    }

    /**
     * @brief set rating's text
     * @param strRating : program's rating
     */
    public void setRatingtext(String strRating) {
        // favs_program_rating : program rating
        if(favs_program_rating != null) {
            this.favs_program_rating.setText(strRating);
        }
    }

    /**
     * @brief setting postion
     * @param nPosition : postion
     */
    public void setPosition(int nPosition) {
        mPosition = nPosition;
    }

    /**
     * @brief getting position
     * @return position
     */
    public int getPosition() {
        return mPosition;
    }

    /**
     * @brief setting the flag of animation start
     * @param bStart : the flag of animation start
     */
    private void setAnimationStart(boolean bStart){
        bAnimationStart = bStart;
    }

    /**
     * @brief getting the flag of animation start
     * @return the flag of animation start
     */
    private boolean getAnimationStart() {
        return bAnimationStart;
    }

    /**
     * @brief set fade in and out
     * @param onoff On : fade in, Off : fade out
     */
    private void setFadeInAndOut(boolean onoff) {
        // fade in & out check ( if onoff is False )
        if(fadeAnimation != null){
            if(fadeAnimation.hasStarted()) {
                if ((bAnimationStart == false) && (onoff == false)) {
                    return;
                }
            }
        }

        if(onoff){
            // OFF -> ON
            setVisibility(View.VISIBLE);
            fadeAnimation = AnimationUtils.loadAnimation(
                    context, android.R.anim.fade_in);
            // Marks the view as shown so that the next fade-out request passes the guard above.
            bAnimationStart = true;
        }else{
            // ON -> OFF
            fadeAnimation = AnimationUtils.loadAnimation(
                    context, android.R.anim.fade_out);
            //	Listener for animation start / end
            fadeAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    // Cleared as soon as the fade-out begins, so repeated close requests during or
                    // after it return early.
                    bAnimationStart = false;
                }
                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // end, visible gone
                    setVisibility(View.GONE);
                }
            });
        }
        // Overrides the platform animation's own duration, so both fades take 400 ms.
        fadeAnimation.setDuration(400);
        this.startAnimation(fadeAnimation);
    }
}
