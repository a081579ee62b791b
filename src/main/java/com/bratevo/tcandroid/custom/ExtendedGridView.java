/*
 * Grid view that draws its own scroll panel, a track image and a thumb image, near the right edge
 * while the user scrolls. It registers itself as the grid's scroll listener and forwards events to
 * an outside listener, with item counts turned into row counts. Scrolling or awakened scrollbars
 * lay out and show the panel, then post a fade that a handler runs two seconds after the last such
 * event. The measure, size-change and draw callbacks size the images, keep the track height and
 * paint them on top of the items.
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
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.utils.Logger;

/**
 * Gridview with scrollbar drawn on the right hand side.
 */
public class ExtendedGridView extends GridView implements AbsListView.OnScrollListener {

    /**
     * Delay in milliseconds between the last scroll activity and the start of the fade-out.
     */
    private static final int TIME_OUT = 2000;
    private static final Logger log = new Logger ( "ExtendedGridView", Logger.Levels.INFO );

    private int mWidth;
    private int mHeight;
    private int mItemHeight;

    private OnScrollListener onScrollListener = null;
    private ImageView scrollThumb = null;
    private ImageView scrollbg = null;
    private int widthMeasureSpec;
    private int heightMeasureSpec;
    private int scrollBarPanelPosition = 0;
    private int lastPosition = -1;

    private Animation inAnimation = null;
    private Animation outAnimation = null;

    /**
     * Runs the fade runnable on the thread that built the view; each new scroll activity cancels
     * and reposts it.
     */
    private final Handler handler = new Handler ();

    /**
     * Latest scroll state from the grid; it starts at 0, the idle state, so onScroll ignores calls
     * until a state change arrives.
     */
    private int mScrollState = 0;


    /**
     * Instantiates a new extended gridview.
     *
     * @param context  the context
     * @param attrs    the attrs
     * @param defStyle the default style
     */
    public ExtendedGridView ( Context context, AttributeSet attrs, int defStyle ) {
        super ( context, attrs, defStyle );
        log.print ( "ExtendedGridView()" );
        // Routes the grid's own scroll events to this class; outside listeners go through the
        // overridden setter and are called from here.
        super.setOnScrollListener ( this );

        inAnimation = AnimationUtils.loadAnimation ( getContext (), R.anim.alpha_anim_in );
        outAnimation = AnimationUtils.loadAnimation ( getContext (), R.anim.alpha_anim_out );
        outAnimation.setDuration ( 500 );
        // When the fade-out ends, both images become GONE, which stops dispatchDraw painting them
        // and lets the next scroll fade them in again.
        outAnimation.setAnimationListener ( new Animation.AnimationListener () {

            @Override
            public void onAnimationEnd ( Animation animation ) {
                if ( null != scrollThumb ) {
                    scrollThumb.setVisibility ( View.GONE );
                    scrollbg.setVisibility ( View.GONE );
                }
            }

            @Override
            public void onAnimationRepeat ( Animation animation ) {
            }

            @Override
            public void onAnimationStart ( Animation animation ) {
            }
        } );

        int scrollBarPanelWidth;

        // Panel width and item height scale with the screen: 6 and 73 reference units are mapped
        // by width in landscape or height in portrait, so a screen twice the reference size gives
        // a 12 pixel wide panel.
        if ( TCApp.isOrientationLandscape () ) {
            scrollBarPanelWidth = ( int ) ( ( double ) ( TCApp.getWidth () ) * 6 / TCApp.REFERENCE_WIDTH );
            mItemHeight = ( int ) ( ( double ) ( TCApp.getWidth () ) * 73 / TCApp.REFERENCE_WIDTH );
        }
        else {
            scrollBarPanelWidth = ( int ) ( ( double ) ( TCApp.getHeight () ) * 6 / TCApp.REFERENCE_HEIGHT );
            mItemHeight = ( int ) ( ( double ) ( TCApp.getHeight () ) * 73 / TCApp.REFERENCE_HEIGHT );
        }

        // Track and thumb start hidden; onMeasure measures them, onScroll places them and
        // dispatchDraw paints them.
        scrollbg = new ImageView ( getContext () );
        scrollbg.setBackgroundResource ( R.drawable.scrollwell );
        scrollbg.setLayoutParams ( new ViewGroup.LayoutParams ( scrollBarPanelWidth, ViewGroup.LayoutParams.FILL_PARENT ) );
        scrollbg.setVisibility ( View.GONE );

        scrollThumb = new ImageView ( getContext () );
        scrollThumb.setBackgroundResource ( R.drawable.scrollfill );
        scrollThumb.setLayoutParams ( new ViewGroup.LayoutParams ( scrollBarPanelWidth, ViewGroup.LayoutParams.FILL_PARENT ) );
        scrollThumb.setVisibility ( View.GONE );
    }

    public ExtendedGridView ( Context context ) {
        this ( context, null );
    }

    public ExtendedGridView ( Context context, AttributeSet attrs ) {
        this ( context, attrs, android.R.attr.gridViewStyle );
    }



    public void onScrollStateChanged ( AbsListView view, int scrollState ) {
        log.print ( "onScrollStateChanged scrollState " + scrollState );
        mScrollState = scrollState;

        if ( onScrollListener != null ) {
            onScrollListener.onScrollStateChanged ( view, scrollState );
        }
    }

    public void onScroll ( AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount ) {

        int itemInRow = this.getNumColumns ();
        log.print ( "onScroll columnCount " + itemInRow + ", firstVisibleItem : " + firstVisibleItem + ", visibleItemCount : " + visibleItemCount + ", totalItemCount : " + totalItemCount );
        int totalItemInRows = 1;
        // While idle, nothing is laid out or shown, and the outside listener is not called either.
        if ( mScrollState == SCROLL_STATE_IDLE ) {
            return;
        }
        // convert item counts to row counts
        if ( itemInRow > 0 ) {
            int itemInRowFirstPosition = ( int ) ( ( float ) firstVisibleItem / ( float ) itemInRow );
            if ( firstVisibleItem % itemInRow > 0 )
                itemInRowFirstPosition++;
            firstVisibleItem = itemInRowFirstPosition;

            int itemInRowVisibleItemCount = ( int ) ( ( float ) visibleItemCount / ( float ) itemInRow );
            if ( visibleItemCount % itemInRow > 0 )
                itemInRowVisibleItemCount++;

            visibleItemCount = itemInRowVisibleItemCount;

            totalItemInRows = ( int ) ( ( float ) totalItemCount / ( float ) itemInRow );
            if ( totalItemCount % itemInRow > 0 )
                totalItemInRows++;

            totalItemCount = totalItemInRows;
        }

        log.print ( "onScroll / columnCount || firstVisibleItem : " + firstVisibleItem + ", visibleItemCount : " + visibleItemCount + ", totalItemCount : " + totalItemCount + ", view.getFirstVisiblePosition() : " + view.getFirstVisiblePosition () );

        if ( scrollThumb != null && totalItemCount > 0 ) {
            View c = getChildAt ( 0 );
            int firstVisiblePos = 0;

            if ( itemInRow > 0 ) {
                firstVisiblePos = view.getFirstVisiblePosition () / itemInRow;
            }
            // Pixel offset is the rows above the first visible one times the row height, plus how
            // far the first child is hidden above the top: with 3 columns, position 6, height 100
            // and top -30 this is 30 + 2*100 = 230.
            int scrollY = -c.getTop () + firstVisiblePos * c.getHeight ();
            int scrollContentsY = c.getHeight () * totalItemCount;

            int h = this.mHeight;

            // Scales the track height by the scrolled fraction of the content: 7 rows of 100
            // pixels on a 400 pixel track give 400*230/700 = 131.
            int yoffset = ( int ) ( h * ( ( double ) ( scrollY ) * 1 / scrollContentsY ) );
            // The framework's scroll extent over its range gives the visible fraction, and so the
            // thumb's share of the track.
            int thumbHeight = ( int ) ( h * ( ( double ) ( computeVerticalScrollExtent () ) * 1 / computeVerticalScrollRange () ) );
            // Centers the 80% track: a 500 pixel tall grid with a 400 pixel track gets a margin of
            // 50, so the thumb above starts at 181.
            int topMargin = ( this.getMeasuredHeight () - h ) / 2;
            scrollBarPanelPosition = yoffset + topMargin;
            // Sets the panel in from the right edge by one and a half thumb widths plus the
            // standard scrollbar width, using the sizes from onMeasure.
            int x = ( int ) ( this.getMeasuredWidth () - scrollThumb.getMeasuredWidth () * 1.5 - this.getVerticalScrollbarWidth () );

            scrollbg.layout ( x, topMargin, x + scrollbg.getMeasuredWidth (), topMargin + h );
            scrollThumb.layout ( x, scrollBarPanelPosition, x + scrollThumb.getMeasuredWidth (), scrollBarPanelPosition + thumbHeight );

            // Only a hidden panel fades in, so repeated scroll events do not restart the
            // animation.
            if ( scrollThumb.getVisibility () == View.GONE ) {
                scrollThumb.setVisibility ( View.VISIBLE );
                scrollbg.setVisibility ( View.VISIBLE );
                if ( inAnimation != null ) {
                    scrollThumb.startAnimation ( inAnimation );
                }
            }

            // Cancelling before reposting leaves a single pending fade, due two seconds after the
            // latest scroll.
            handler.removeCallbacks ( scrollBarPanelFadeRunnable );
            handler.postAtTime ( scrollBarPanelFadeRunnable, SystemClock.uptimeMillis () + TIME_OUT );
        }

        if ( onScrollListener != null ) {
            // Forwards row-based counts, not the item counts the grid reported.
            onScrollListener.onScroll ( view, firstVisibleItem, visibleItemCount, totalItemCount );
        }
    }

    /**
     * Stores the listener for forwarding rather than replacing this class as the grid's listener.
     */
    public void setOnScrollListener ( OnScrollListener l ) {
        log.print ( "setOnScrollListener()" );
        onScrollListener = l;
    }

    protected boolean awakenScrollBars ( int startDelay, boolean invalidate ) {
        log.print ( "awakenScrollBars()" );
        boolean res = super.awakenScrollBars ( startDelay, invalidate );

        // Shows the panel only when the framework reports it woke the scrollbars, with the same
        // fade-in and timer as onScroll.
        if ( res && scrollThumb != null ) {
            if ( scrollThumb.getVisibility () == View.GONE ) {
                scrollThumb.setVisibility ( View.VISIBLE );
                scrollbg.setVisibility ( View.VISIBLE );
                if ( inAnimation != null )
                    scrollThumb.startAnimation ( inAnimation );
            }
            handler.removeCallbacks ( scrollBarPanelFadeRunnable );
            handler.postAtTime ( scrollBarPanelFadeRunnable, SystemClock.uptimeMillis () + TIME_OUT );
        }

        return res;
    }

    /**
     * Starts the fade-out on both images; its listener hides them at the end, and invalidate makes
     * the grid redraw so the animation plays.
     */
    private final Runnable scrollBarPanelFadeRunnable = new Runnable () {

        public void run () {
            if ( null != outAnimation ) {
                scrollbg.startAnimation ( outAnimation );
                scrollThumb.startAnimation ( outAnimation );
                ExtendedGridView.this.invalidate ();
            }
        }
    };

    protected void onMeasure ( int widthMeasureSpec, int heightMeasureSpec ) {
        super.onMeasure ( widthMeasureSpec, heightMeasureSpec );
        log.print ( "onMeasure()" );

        // The images are measured with the grid's own specs only once an adapter is set, so their
        // sizes exist before onScroll lays them out.
        if ( scrollThumb != null && getAdapter () != null ) {
            this.widthMeasureSpec = widthMeasureSpec;
            this.heightMeasureSpec = heightMeasureSpec;
            measureChild ( scrollThumb, widthMeasureSpec, heightMeasureSpec );
            measureChild ( scrollbg, widthMeasureSpec, heightMeasureSpec );
        }
    }


    protected void onSizeChanged ( int width, int height, int oldWidth, int oldHeigth ) {
        super.onSizeChanged ( width, height, oldWidth, oldHeigth );
        log.print ( "onSizeChanged()" );
        // Zero sizes keep the previous track height; otherwise the track is 80% of the height, 400
        // for a 500 pixel tall grid.
        if ( width > 0 && height > 0 ) {
            mWidth = width;

            mHeight = ( int ) ( height * 0.8 );
        }
    }

    protected void dispatchDraw ( Canvas canvas ) {
        super.dispatchDraw ( canvas );
        log.print ( "dispatchDraw()" );
        // Painted after the grid's children so the panel sits above the items, and only while
        // visible.
        if ( scrollThumb != null && scrollThumb.getVisibility () == View.VISIBLE ) {
            drawChild ( canvas, scrollbg, getDrawingTime () );
            drawChild ( canvas, scrollThumb, getDrawingTime () );
        }
    }

    public void onDetachedFromWindow () {
        super.onDetachedFromWindow ();
        log.print ( "onDetachedFromWindow()" );
        // Drops any pending fade so it does not run after the view leaves the window.
        handler.removeCallbacks ( scrollBarPanelFadeRunnable );
    }
}
