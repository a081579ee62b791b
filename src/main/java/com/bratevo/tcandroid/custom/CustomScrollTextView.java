package com.bratevo.tcandroid.custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * The now-playing text line: shows setShowLine lines (cut with an ellipsis); on one line,
 * setIsMarquee(true) scrolls a text wider than the view once from its start to its end, then
 * back to the start, and tells finishedTextScrollListener (with the view's id) so the next line
 * can scroll.
 */
public class CustomScrollTextView extends TextView {
	/** Pixels per second of the marquee. */
	private static final int SCROLL_SPEED = 60;

	public interface finishedTextScrollListener {
		void finishedTextScroll(int viewId);
	}

	private finishedTextScrollListener mFinishedListener;
	private Scroller mScroller;
	private int mShowLine = 1;
	/** 0 = not scrolling, 1 = scrolling. */
	private int mScrollStatus = 0;

	public CustomScrollTextView(Context context) {
		super(context);
		init();
	}

	public CustomScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomScrollTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setShowLine(1);
	}

	public void setFinishedTextScrollListener(finishedTextScrollListener listener) {
		mFinishedListener = listener;
	}

	/** 1: one line that can scroll; more: that many lines, cut with an ellipsis. */
	public void setShowLine(int nLine) {
		mShowLine = (nLine < 1) ? 1 : nLine;
		stopScroll();
		if (mShowLine == 1) {
			setSingleLine(true);
			setHorizontallyScrolling(true);
			setEllipsize(null);
		} else {
			setSingleLine(false);
			setHorizontallyScrolling(false);
			setMaxLines(mShowLine);
			setEllipsize(TextUtils.TruncateAt.END);
		}
	}

	public CharSequence getOriginalText() {
		return getText();
	}

	/** Width the text may use: the view's width less its paddings. */
	public int getAvailableWidth() {
		return getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
	}

	/** Width of str in this view's font, in pixels. */
	public int getScrollLength(String str) {
		if (str == null)
			return 0;
		return (int) Math.ceil(getPaint().measureText(str));
	}

	/** True when the text is wider than the view, so it would scroll. */
	public boolean bIsScroll() {
		CharSequence text = getText();
		return mShowLine == 1 && text != null && getScrollLength(text.toString()) > getAvailableWidth();
	}

	public int getScrollStatus() {
		return mScrollStatus;
	}

	/** Starts (true) or stops (false) the marquee; a text that fits finishes at once. */
	public void setIsMarquee(boolean bMarquee) {
		if (!bMarquee) {
			stopScroll();
			return;
		}
		if (!bIsScroll()) {
			stopScroll();
			notifyFinished();
			return;
		}
		if (mScroller == null)
			mScroller = new Scroller(getContext(), new LinearInterpolator());
		setScroller(mScroller);
		int nDistance = getScrollLength(getText().toString()) - getAvailableWidth();
		int nDuration = nDistance * 1000 / SCROLL_SPEED;
		mScrollStatus = 1;
		mScroller.startScroll(0, 0, nDistance, 0, nDuration);
		invalidate();
	}

	public void stopScroll() {
		if (mScroller != null && !mScroller.isFinished())
			mScroller.abortAnimation();
		mScrollStatus = 0;
		scrollTo(0, 0);
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		if (mScrollStatus == 1 && mScroller != null && mScroller.isFinished()) {
			mScrollStatus = 0;
			scrollTo(0, 0);
			notifyFinished();
		}
	}

	private void notifyFinished() {
		if (mFinishedListener != null)
			mFinishedListener.finishedTextScroll(getId());
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		if (mScrollStatus != 0)
			stopScroll();
	}
}
