/*
 * Drives height animations on one view held by a process-wide instance: full-height and collapse
 * transitions from the view's measured height, a repeating bounce between 95% and 100% of
 * displayHeight, and direct layout-height steps.
 */
package com.bratevo.tcandroid.custom;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

/**
 * This is a process-wide singleton. Each getInstance call sets displayHeight and the view to the
 * latest arguments.
 */
public class AnimationController {

    private static AnimationController INSTANCE;

    protected int displayHeight;
    protected View animableView;

    protected boolean bounceEnabled = true;

    private AnimationController(int displayHeight, View animableView) {
        this.displayHeight = displayHeight;
        this.animableView = animableView;
    }

    /**
     * Synchronized so concurrent first calls create only one instance; later calls overwrite its
     * fields, so every holder of the instance animates the most recently passed view.
     */
    private static synchronized void createInstance(int displayHeight, View animableView) {
        if (INSTANCE == null) {
            INSTANCE = new AnimationController(displayHeight, animableView);
        } else {
            INSTANCE.displayHeight = displayHeight;
            INSTANCE.animableView = animableView;
        }
    }

    public static AnimationController getInstance(int displayHeight, View animableView) {
        createInstance(displayHeight, animableView);
        return INSTANCE;
    }

    public void setBounceEnabled(boolean bounceEnabled) {
        this.bounceEnabled = bounceEnabled;
    }

    /**
     * Adds delta to the view's layout height only while it is at or above colapsedHeigt, e.g.
     * height 200, collapsed 150, delta -30 gives 170, while height 100 stays 100. The view must
     * use RelativeLayout.LayoutParams or the cast throws ClassCastException.
     */
    public void updateAnimableViewHeight(View view, int colapsedHeigt, int delta) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        if (layoutParams.height >= colapsedHeigt) {
            layoutParams.height += delta;
        }

        view.setLayoutParams(layoutParams);
    }

    /**
     * Each round starts an animation with displayHeight then 95% of it, and its end starts a
     * second with 95% then displayHeight after a 300 offset; the next round is posted 2000 after
     * this one begins with one fewer count. Rounds stop at zero or once bounce is disabled; a
     * negative count never reaches zero.
     */
    public void playBounceAnimation(final int bounceCount) {
        if(bounceCount == 0 || !bounceEnabled) return;

        // Truncated to int, so displayHeight 1000 gives 950 and 1001 gives 950.
        int height = (int) (displayHeight * 0.95);
        final HeightAnimation bounceAnimDown = new HeightAnimation(animableView, height, displayHeight);
        bounceAnimDown.setDuration(300);
        bounceAnimDown.setInterpolator(new BounceInterpolator());
        bounceAnimDown.setStartOffset(300);

        HeightAnimation ascendAnimation = new HeightAnimation(animableView, displayHeight, height);
        ascendAnimation.setDuration(300);
        ascendAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        ascendAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animableView.startAnimation(bounceAnimDown);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animableView.startAnimation(ascendAnimation);
        animableView.postDelayed(new Runnable() {
            @Override
            public void run() {
                playBounceAnimation(bounceCount - 1);
            }
        }, 2000);
    }


    public void completeAnimationToFullHeight(int duration) {


        // Starts from the current measured height, so a view already partly expanded finishes from
        // where it is rather than jumping.
        HeightAnimation animation = new HeightAnimation(animableView, animableView.getMeasuredHeight(), displayHeight);
        animation.setDuration(duration);
        animation.setInterpolator(new DecelerateInterpolator());
        animableView.startAnimation(animation);
    }

    public void completeAnimationToInitialHeight(int duration, int collapsedHeight) {
        HeightAnimation animation = new HeightAnimation(animableView, animableView.getMeasuredHeight(),  collapsedHeight);
        animation.setDuration(duration);
        animation.setInterpolator(new DecelerateInterpolator());
        animableView.startAnimation(animation);
    }
}
