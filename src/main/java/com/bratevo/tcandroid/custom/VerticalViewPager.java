/*
 * Makes a ViewPager page vertically instead of horizontally. A page transformer cancels the
 * built-in horizontal slide and moves pages along Y instead. Touch events have X and Y swapped
 * before the base class sees them, so a vertical drag is handled as the horizontal drag the pager
 * expects. Both constructors call init, which installs the transformer and turns off overscroll
 * effects.
 */
package com.bratevo.tcandroid.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.bratevo.tcandroid.utils.Logger;

public class VerticalViewPager extends ViewPager {
    private final static Logger log = new Logger("VerticalViewPager", Logger.Levels.DEBUG);

    public VerticalViewPager(Context context) {
        super(context);
        this.init();
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    private void init() {
        // Passing true makes the pager draw pages in reverse order while this transformer runs.
        this.setPageTransformer(true, new VerticalPageTransformer());
        this.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    private class VerticalPageTransformer implements PageTransformer {

        @Override
        public void transformPage(View view, float position) {

            log.print("transformPage position : " + position);

            // Position is the page's offset from the current page in page widths: 0 is centred,
            // and -1 or 1 is fully off screen. Pages beyond that range are hidden.
            if (position < -1) {
                view.setAlpha(0);
            } else if (position <= 1) {    // [-1,1]
                view.setAlpha(1);
                // Counteract the default swipe
                view.setTranslationX(view.getWidth() * -position);
                // Set Y position to swipe in from top
                float yPosition = position * view.getHeight();
                // For a 1080x1920 page at position 0.5, translationX is -540, which undoes the
                // half-page horizontal slide, and translationY is 960, so the page sits half a
                // page down.
                view.setTranslationY(yPosition);
            } else {
                view.setAlpha(0);
            }
        }
    }

    /**
     * Swaps the X and Y coordinates of your touch event.
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();

        // Each coordinate is rescaled to the other axis so the point stays in bounds: on a
        // 1080x1920 view, a touch at y=960 becomes x=540.
        float newX = (ev.getY() / height) * width;
        float newY = (ev.getX() / width) * height;

        ev.setLocation(newX, newY);

        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        swapXY(ev); // return touch coordinates to original reference frame for any child views
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }
}
