/*
 * Draws a custom vertical scroll indicator over the scrolled content: a track image and a thumb
 * image that are never added as children but are measured, laid out and drawn by hand. Scrolling
 * or a scroll-bar wake-up shows both images with a fade-in and schedules a fade-out on the
 * handler. When the fade-out animation ends, both images are hidden again. The thumb's position
 * and length come from the scroll offset and an estimated content height, inside a panel sized in
 * onSizeChanged.
 */
package com.bratevo.tcandroid.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.utils.Logger;

/**
 * Custom ScrollView with vertical scroll bars
 */
public class ExtendedScrollView extends ScrollView {

    /**
     * Logs at INFO level under this class's tag; used to trace when the fade is scheduled and run.
     */
    private final static Logger log = new Logger("ExtendedScrollView", Logger.Levels.INFO);

    private ImageView scrollThumb = null;
    private ImageView scrollbg = null;
    private int scrollThumbPosition = 0;
    /**
     * Height and width of the view, stored by onSizeChanged and only when both are positive.
     */
    private int mHeight;
    /**
     * The track spans 80 percent of the view's height, centred vertically, with
     * mScrollBarPanelStartY as its top margin.
     */
    private int mScrollBarPanelHeight;
    private int mScrollBarPanelStartY;
    private int mWidth;
    /**
     * First child, cached on the first scroll; onScrollChanged casts it to LinearLayout and uses
     * it to estimate the content height.
     */
    private LinearLayout ll = null;

    private Animation inAnimation = null;
    private Animation outAnimation = null;
    /**
     * Delay used to schedule the fade-out; the delay is then cut back to a whole-second boundary.
     */
    private static final int TIME_OUT = 2000;
    private final Handler handler = new Handler();
    /**
     * Fades out the track and thumb only if the thumb is visible; they become GONE when
     * outAnimation ends.
     */
    private final Runnable scrollBarPanelFadeRunnable = new Runnable() {
        @Override
        public void run() {
            if (scrollThumb.getVisibility() == View.VISIBLE) {
                log.print("scrollBarPanelFadeRunnable ................1");
                invalidate();
                scrollbg.startAnimation(outAnimation);
                scrollThumb.startAnimation(outAnimation);
            }
        }
    };

    public ExtendedScrollView(Context context) {
        this(context, null);
    }

    public ExtendedScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExtendedScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_anim_in);
        inAnimation.setDuration(200);

        outAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_anim_out);
        outAnimation.setDuration(500);
        outAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides both images once the fade-out finishes, so dispatchDraw stops drawing
                // them.
                if (scrollThumb != null) {
                    scrollThumb.setVisibility(View.GONE);
                    scrollbg.setVisibility(View.GONE);
                }
            }
        });

        // Scroll bar width scaled from the reference screen size
        int scrollBarWidth;
        // Scales a 6-pixel reference width by the screen size along the long axis; a screen twice
        // the reference size gives 12 pixels, truncated to an int.
        if (TCApp.isOrientationLandscape()) {
            double _scrollbarwidth = 6.0 * TCApp.getWidth() / TCApp.REFERENCE_WIDTH;
            scrollBarWidth = (int) _scrollbarwidth;
        } else {
            double _scrollbarwidth = 6.0 * TCApp.getHeight() / TCApp.REFERENCE_HEIGHT;
            scrollBarWidth = (int) _scrollbarwidth;
        }

        scrollbg = new ImageView(getContext());
        scrollbg.setBackgroundResource(R.drawable.scrollwell);
        // -1 is MATCH_PARENT, so the height follows the parent's measure spec.
        scrollbg.setLayoutParams(new ViewGroup.LayoutParams(scrollBarWidth, -1));

        scrollbg.setVisibility(View.GONE);

        scrollThumb = new ImageView(getContext());
        scrollThumb.setBackgroundResource(R.drawable.scrollfill);
        scrollThumb.setLayoutParams(new ViewGroup.LayoutParams(scrollBarWidth, -1));

        scrollThumb.setVisibility(View.GONE);
    }

    @Override
    protected boolean awakenScrollBars(int startDelay, boolean invalidate) {
        // Super returns true only when the platform scroll bars were woken; only then are the
        // custom images shown and the fade rescheduled.
        boolean mIsAwaken = super.awakenScrollBars(startDelay, invalidate);
        if (mIsAwaken && scrollThumb != null) {
            if (scrollThumb.getVisibility() == View.GONE) {
                scrollThumb.setVisibility(View.VISIBLE);
                scrollbg.setVisibility(View.VISIBLE);
                if (inAnimation != null) {
                    scrollThumb.startAnimation(inAnimation);
                    scrollbg.startAnimation(inAnimation);
                }
            }
            log.print("scrollBarPanelFadeRunnable start ................2");
            // Removing the pending fade first keeps a single fade queued, so repeated wake-ups
            // push the hide time later.
            handler.removeCallbacks(scrollBarPanelFadeRunnable);
            long now = SystemClock.uptimeMillis();
            // Rounds down to a whole second between 1 and 2 seconds ahead: now = 12345 gives 12345
            // + (2000 - 345) = 14000.
            long nextMinute = now + (TIME_OUT - (now % 1000));
            handler.postAtTime(scrollBarPanelFadeRunnable, nextMinute);
        }
        return mIsAwaken;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (scrollThumb != null) {
            // Because the images are not real children, they must be measured here so
            // getMeasuredWidth has a value when onScrollChanged lays them out.
            measureChild(scrollThumb, widthMeasureSpec, heightMeasureSpec);
            measureChild(scrollbg, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            mWidth = w;
            mHeight = h;
            // For h = 1000 the panel is 800 tall, starting at y = 100.
            mScrollBarPanelHeight = (int) (h * 0.8);
            mScrollBarPanelStartY = (mHeight - mScrollBarPanelHeight) / 2;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (scrollThumb != null) {
            if (scrollThumb.getVisibility() == View.VISIBLE) {
                // Drawn after the content so the indicator sits on top, and only while the thumb
                // is visible.
                drawChild(canvas, scrollbg, getDrawingTime());
                drawChild(canvas, scrollThumb, getDrawingTime());
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops any queued fade so it cannot run after the view leaves the window.
        handler.removeCallbacks(scrollBarPanelFadeRunnable);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (ll == null)
            ll = (LinearLayout) getChildAt(0);

        int childviews = ll.getChildCount();

        if (scrollThumb != null) {
            View tview = ll.getChildAt(0);
            // Content height is estimated as the first row's height times the row count.
            int total_height = tview == null ? 0 : tview.getHeight() * childviews;
            log.print("onScrollChanged total_height :" + total_height + " mHeight : " + mHeight);
            // The indicator appears only when content exceeds the view by more than half a row;
            // otherwise it is hidden at once.
            if (tview != null && total_height > mHeight + tview.getHeight() / 2) {
                // Thumb offset is proportional to scroll: panel 800, t = 500, total 4000 gives
                // 100.
                int middleSpace = (int) (mScrollBarPanelHeight * (1.0f * t / total_height));
                // Thumb length follows the visible fraction: extent 1000 of range 4000 on an 800
                // panel gives 200.
                int fullSpace = (int) (mScrollBarPanelHeight * (1.0f * computeVerticalScrollExtent() / computeVerticalScrollRange()));

                // Places the track one and a half thumb widths plus the platform scroll bar width
                // in from the right edge.
                int fixedLeft = (int) (getMeasuredWidth() - scrollThumb.getMeasuredWidth() * 1.5 - getVerticalScrollbarWidth());
                // Adding the scroll offset t keeps the panel fixed on screen, since children are
                // laid out in scrolled coordinates.
                int fixedTop = t + mScrollBarPanelStartY;
                scrollThumbPosition = fixedTop + middleSpace;

                int finalPosition = scrollThumbPosition + fullSpace;
                // Clamps the thumb's bottom to the track's bottom: with fixedTop 600 and panel
                // 800, nothing passes 1400.
                if (finalPosition >= fixedTop + mScrollBarPanelHeight) {
                    finalPosition = fixedTop + mScrollBarPanelHeight;
                }

                scrollbg.layout(fixedLeft, fixedTop, fixedLeft + scrollbg.getMeasuredWidth(), fixedTop + mScrollBarPanelHeight);
                scrollThumb.layout(fixedLeft, scrollThumbPosition, fixedLeft + scrollThumb.getMeasuredWidth(), finalPosition);

                if (scrollThumb.getVisibility() == View.GONE) {
                    scrollThumb.setVisibility(View.VISIBLE);
                    scrollbg.setVisibility(View.VISIBLE);
                    if (inAnimation != null) {
                        scrollThumb.startAnimation(inAnimation);
                        scrollbg.startAnimation(inAnimation);
                    }
                }
                log.print("scrollBarPanelFadeRunnable start ................1");
                handler.removeCallbacks(scrollBarPanelFadeRunnable);
                long now = SystemClock.uptimeMillis();
                long nextMinute = now + (TIME_OUT - (now % 1000));
                handler.postAtTime(scrollBarPanelFadeRunnable, nextMinute);

            } else {
                handler.removeCallbacks(scrollBarPanelFadeRunnable);
                scrollThumb.setVisibility(View.GONE);
                scrollbg.setVisibility(View.GONE);
            }
        }
    }

}
