/*
 * Any change that can affect fit (text, view size, min or max, or a caller's text size) only sets
 * mNeedsResize and asks for a layout. The next onLayout measures the box inside the compound
 * paddings, and resizeText steps down from the maximum to the first size that fits. mInResize
 * separates this view's own size changes from a caller's.
 */
package com.bratevo.tcandroid.custom;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A text view that shrinks its text until it fits the view: from the text size (or the
 * maximum set with setMaxTextSize) down to the minimum set with setMinTextSize, in 1 px steps,
 * whenever the text or the size changes. Sizes are in pixels.
 */
public class AutoResizeTextView extends TextView {
	private static final float DEFAULT_MIN_TEXT_SIZE = 8f;

	private float mMaxTextSize;
	private float mMinTextSize = DEFAULT_MIN_TEXT_SIZE;
	private boolean mNeedsResize = false;
	private boolean mInResize = false;

	public AutoResizeTextView(Context context) {
		this(context, null);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The starting maximum is the size from XML or style. getTextSize returns pixels, so every
		// later size is in pixels too.
		mMaxTextSize = getTextSize();
	}

	public void setMaxTextSize(float maxTextSize) {
		mMaxTextSize = maxTextSize;
		requestResize();
	}

	public void setMinTextSize(float minTextSize) {
		mMinTextSize = minTextSize;
		requestResize();
	}

	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		if (!mInResize) {
			// A size set from outside becomes the new ceiling, and the next fit search starts from
			// it.
			mMaxTextSize = getTextSize();
			requestResize();
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		requestResize();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only flags the resize here. A layout pass follows a size change, and onLayout does the
		// work then.
		if (w != oldw || h != oldh)
			mNeedsResize = true;
	}

	private void requestResize() {
		mNeedsResize = true;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed || mNeedsResize) {
			// Compound paddings also take in any drawables beside the text, so the text fits in
			// the space left beside them.
			int width = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
			int height = bottom - top - getCompoundPaddingBottom() - getCompoundPaddingTop();
			resizeText(width, height);
		}
	}

	private void resizeText(int width, int height) {
		CharSequence text = getText();
		// Cleared before the early returns, so empty text or a zero-sized view doesn't keep asking
		// for a resize.
		mNeedsResize = false;
		if (text == null || text.length() == 0 || width <= 0 || height <= 0 || mMaxTextSize <= 0)
			return;

		TextPaint paint = new TextPaint(getPaint());
		float size = mMaxTextSize;
		// With max 20 and min 8, this tries 20, 19, 18 and so on, stopping at the first fit or at
		// 8. With min 8.5 the last step clamps 9 to 8.5. When max is no more than min, the loop
		// doesn't run and max is used.
		while (size > mMinTextSize && !fits(text, paint, size, width, height))
			size = Math.max(mMinTextSize, size - 1);

		// The size is only set when it differs, so an unchanged result causes no further layout.
		if (size != getTextSize()) {
			mInResize = true;
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			mInResize = false;
		}
	}

	private boolean fits(CharSequence text, TextPaint paint, float size, int width, int height) {
		paint.setTextSize(size);
		int maxLines = getMaxLines();
		// A single line is judged by its measured width alone.
		if (maxLines == 1)
			return paint.measureText(text, 0, text.length()) <= width;
		StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
				getLineSpacingMultiplier(), getLineSpacingExtra(), true);
		// A zero or negative limit means no line limit here, so only the height decides.
		if (maxLines > 0 && layout.getLineCount() > maxLines)
			return false;
		return layout.getHeight() <= height;
	}
}
