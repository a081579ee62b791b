/*
 * Draws a horizontal row of page-indicator bitmaps for a paged gallery. It marks the current page
 * and shows a "more" bitmap at either end when pages fall outside the visible window. Callers set
 * the page count with setSize and the current page with setPosition. onDraw then slides a window,
 * kept in m_startIdx, so the current page stays inside it, and onMeasure sizes the view to that
 * window plus two end slots. Dot radius and gap are static, and the AttributeSet constructor also
 * picks the window length by orientation.
 */
package com.bratevo.tcandroid.module.normal_device.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.common.ClassCommon;

public class GalleryNavigator extends View {
    private String TAG = "GalleryNavigator";
    /**
     * Static, so the dp-based values the AttributeSet constructor computes replace these defaults
     * for every instance, including ones built with the other constructors.
     */
    private static int RADIUS = 14;
    private static int SPACING = 15;
    private int mSize = 5;
    private int mPosition = 1;
    /**
     * Number of page slots in the visible window. mMaxViewAddSize adds one slot at each end for
     * the more markers, so 26 gives 28.
     */
    private int mMaxViewSize = 26;// 이

    // 표시되는
    // 에니게이션마크
    // 크기
    private int mMaxViewAddSize = mMaxViewSize + 2;
    private Bitmap mOnImg = null;
    private Bitmap mOffImg = null;
    private Bitmap mMoreImg = null;
    /**
     * Index of the first page in the visible window. onDraw moves it, and it persists between
     * draws.
     */
    private int m_startIdx = 1;
    Context context;

    public GalleryNavigator(Context context) {
        super(context);

        this.context = context;
        // Scale factors against a 1024 by 600 reference screen. defaultWidth and defaultHeight are
        // already set here because field initializers run before the constructor body. Only
        // displayRateHeight is read, by imageResizing.
        displayRateWidth = (double) TCApp.getWidth() / defaultWidth;
        displayRateHeight = (double) TCApp.getHeight() / defaultHeight;
        mOnImg = BitmapFactory.decodeResource(getResources(), R.drawable.page_indicator_active, TCCore.GetBitmapOption());
        mOffImg = BitmapFactory.decodeResource(getResources(), R.drawable.page_indicator_inactive, TCCore.GetBitmapOption());
        mMoreImg = BitmapFactory.decodeResource(getResources(), R.drawable.page_indicator_more, TCCore.GetBitmapOption());
    }

    public GalleryNavigator(Context context, int size) {
        // Chains to the one-argument constructor for bitmaps and scale factors, then overrides the
        // default page count of 5.
        this(context);
        this.context = context;
        mSize = size;
    }

    public GalleryNavigator(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        displayRateWidth = (double) TCApp.getWidth() / defaultWidth;
        displayRateHeight = (double) TCApp.getHeight() / defaultHeight;
        mOnImg = BitmapFactory.decodeResource(getResources(), R.drawable.page_indicator_active, TCCore.GetBitmapOption());
        mOffImg = BitmapFactory.decodeResource(getResources(), R.drawable.page_indicator_inactive, TCCore.GetBitmapOption());
        mMoreImg = BitmapFactory.decodeResource(getResources(), R.drawable.page_indicator_more, TCCore.GetBitmapOption());

        // The dot gap depends on the device model, 18 dp on that model and 25 dp elsewhere. The
        // radius is 4 dp either way.
        if (Build.MODEL.equals("Nexus 7")) {
            SPACING = (int) ClassCommon.dpChangeToPx(18);
            RADIUS = (int) ClassCommon.dpChangeToPx(4);
        } else {
            SPACING = (int) ClassCommon.dpChangeToPx(25);
            RADIUS = (int) ClassCommon.dpChangeToPx(4);
        }

        // The window holds 26 pages in landscape and 13 in portrait. Orientation is read once, at
        // construction.
        if (TCApp.isOrientationLandscape()) {
            mMaxViewSize = 26;
            mMaxViewAddSize = mMaxViewSize + 2;
        } else {
            mMaxViewSize = 13;
            mMaxViewAddSize = mMaxViewSize + 2;
        }
    }

    public double defaultWidth = 1024.0;
    public double defaultHeight = 600.0;
    double displayRateWidth = 0.0;
    double displayRateHeight = 0.0;

    /**
     * This uses displayRateHeight, which the constructors set from the screen height. Only the
     * height is scaled; the width is kept.
     */
    public void imageResizing() {
        mOnImg = Bitmap.createScaledBitmap(mOnImg, mOnImg.getWidth(), (int) (displayRateHeight * mOnImg.getHeight()), true);
        mOffImg = Bitmap.createScaledBitmap(mOffImg, mOffImg.getWidth(), (int) (displayRateHeight * mOffImg.getHeight()), true);
        mMoreImg = Bitmap.createScaledBitmap(mMoreImg, mMoreImg.getWidth(), (int) (displayRateHeight * mMoreImg.getHeight()), true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint red_pen = new Paint();
        red_pen.setColor(Color.RED);
        red_pen.setTextSize(10);
        Paint white_pen = new Paint();
        white_pen.setColor(Color.WHITE);
        white_pen.setTextSize(10);

        if (TCApp.isOrientationLandscape()) {
            // Slides the window forward just enough to keep the current page inside it. Example
            // with 26 slots and start 1: position 26 meets 26 >= 1+25, so start becomes 26-24 = 2
            // and the page sits in the second-last slot.
            if (mPosition >= m_startIdx + mMaxViewSize - 1) {
                m_startIdx = mPosition
                        - (mMaxViewSize - 2);
            }
            // When the position moves back before the window, the current page becomes the
            // window's first slot.
            if (mPosition < m_startIdx) {
                m_startIdx = mPosition;
            }

            // Stops before mSize-1, so the last index is never drawn. Each x is shifted by one dot
            // pitch, leaving slot 0 free for the left more marker.
            for (int i = m_startIdx; i < m_startIdx + mMaxViewSize
                    && i < mSize - 1; i++) {
                // In landscape two adjacent pages are lit: the current one and the next.
                if ((i == mPosition) || (i == mPosition + 1)) {
                    canvas.drawBitmap(mOnImg,
                            (i - m_startIdx + 1) * (RADIUS * 2 + SPACING)
                                    + RADIUS, RADIUS, null);
                } else {

                    // When position is 0, index 2 is lit as well as indexes 0 and 1.
                    if (i == 2) {
                        if (mPosition == 0) {
                            canvas.drawBitmap(
                                    mOnImg,
                                    (i - m_startIdx + 1)
                                            * (RADIUS * 2 + SPACING)
                                            + RADIUS, RADIUS, null);
                        } else {
                            canvas.drawBitmap(
                                    mOffImg,
                                    (i - m_startIdx + 1)
                                            * (RADIUS * 2 + SPACING)
                                            + RADIUS, RADIUS, null);
                        }
                    } else {
                        canvas.drawBitmap(
                                mOffImg,
                                (i - m_startIdx + 1) * (RADIUS * 2 + SPACING)
                                        + RADIUS, RADIUS, null);

                    }
                }
            }
        } else {
            if (mPosition >= m_startIdx + mMaxViewSize - 1) {
                m_startIdx = mPosition
                        - (mMaxViewSize - 2);
            }
            if (mPosition < m_startIdx) {
                m_startIdx = mPosition;
            }

            for (int i = m_startIdx; i < m_startIdx + mMaxViewSize
                    && i < mSize - 1; i++) {
                // Portrait lights only the current page.
                if (i == mPosition) {
                    canvas.drawBitmap(mOnImg,
                            (i - m_startIdx + 1) * (RADIUS * 2 + SPACING)
                                    + RADIUS, RADIUS, null);
                } else {

                    canvas.drawBitmap(
                            mOffImg,
                            (i - m_startIdx + 1) * (RADIUS * 2 + SPACING)
                                    + RADIUS, RADIUS, null);

                }
            }
        }
        // More markers appear only when there are more pages than the window plus its two end
        // slots.
        if (mSize > mMaxViewAddSize) {
            if (TCApp.isOrientationLandscape()) {
                // The left marker goes in slot 0 once the window has moved past its starting index
                // of 1.
                if (m_startIdx > 1) {
                    canvas.drawBitmap(mMoreImg, (RADIUS * 2 + SPACING) * 0
                            + RADIUS, RADIUS, null);
                }
                // The right marker goes in slot mMaxViewSize+1 while pages beyond the window
                // remain below mSize-1.
                if (m_startIdx + mMaxViewSize < mSize - 1) {
                    canvas.drawBitmap(
                            mMoreImg,
                            (mMaxViewSize + 1) * (RADIUS * 2 + SPACING)
                                    + RADIUS, RADIUS, null);
                }
            } else {
                if (m_startIdx > 1) {
                    canvas.drawBitmap(mMoreImg, (RADIUS * 2 + SPACING) * 0
                            + RADIUS, RADIUS, null);
                }
                if (m_startIdx + mMaxViewSize < mSize - 1) {
                    canvas.drawBitmap(
                            mMoreImg,
                            (mMaxViewSize + 1) * (RADIUS * 2 + SPACING)
                                    + RADIUS, RADIUS, null);
                }
            }
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width covers at most mMaxViewSize+2 slots, each one dot pitch of 2*RADIUS+SPACING, plus
        // one radius. Height is three radii, and the measure specs are ignored. Example with
        // RADIUS 14, SPACING 15 and 5 pages: width 5*43+14 = 229, height 42.
        int itemCount = mSize > mMaxViewAddSize ? mMaxViewAddSize
                : mSize;

        setMeasuredDimension(itemCount * (RADIUS * 2 + SPACING) + RADIUS,
                RADIUS * 3);
    }

    /**
     * Only stores the value. onDraw reads it on the next draw, and this method does not request
     * one.
     */
    public void setPosition(int position) {
        mPosition = position;
    }

    public int getPosition() {
        return mPosition;
    }

    /**
     * Both onMeasure and onDraw read the count, but this method triggers neither layout nor
     * redraw.
     */
    public void setSize(int size) {
        mSize = size;
    }
}
