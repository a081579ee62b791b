package com.bratevo.tcandroid.custom.indicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.utils.Logger;

/**
 * Page indicator of a ViewPager, shown in the status bar: one dot a page, the current one
 * active. When the pager has more pages than fit (26 dots in landscape, 13 in portrait), a
 * window of dots follows the current page and the two "more" views the status bar puts beside
 * it (setMoreIndicator) show whether pages lie beyond it on their side. With setScene(true) the
 * first page is the scene page and its dot stands apart from the others.
 */
public class LPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
	private static final Logger log = new Logger("LPageIndicator", Logger.Levels.INFO);

	private static final int MAX_PAGE_LANDSCAPE = 26;
	private static final int MAX_PAGE_PORTRAIT = 13;

	protected Context mContext = null;
	private ViewPager mViewPager = null;
	private PagerAdapter mAdapter = null;
	private ViewPager.OnPageChangeListener mListener = null;
	private boolean mIsScene = false;
	private int mCurrentPage = 0;
	private int mStartIdx = 0;
	private View mMoreLeft = null;
	private View mMoreRight = null;
	/** Margin on each side of a dot, px. */
	protected int mDotMargin = 3;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			refresh();
		}
	};

	private final ViewPager.OnAdapterChangeListener mAdapterChangeListener = new ViewPager.OnAdapterChangeListener() {
		@Override
		public void onAdapterChanged(@NonNull ViewPager viewPager, @Nullable PagerAdapter oldAdapter, @Nullable PagerAdapter newAdapter) {
			watchAdapter(newAdapter);
			refresh();
		}
	};

	public LPageIndicator(Context context) {
		super(context);
		init(context);
	}

	public LPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LPageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	/** The first page is the scene page. */
	public void setScene(boolean isScene) {
		mIsScene = isScene;
		refresh();
	}

	public void setViewPager(ViewPager pager) {
		if (mViewPager == pager) {
			refresh();
			return;
		}
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(this);
			mViewPager.removeOnAdapterChangeListener(mAdapterChangeListener);
		}
		mViewPager = pager;
		watchAdapter(pager == null ? null : pager.getAdapter());
		if (pager != null) {
			pager.addOnPageChangeListener(this);
			pager.addOnAdapterChangeListener(mAdapterChangeListener);
			mCurrentPage = pager.getCurrentItem();
		}
		refresh();
	}

	private void watchAdapter(PagerAdapter adapter) {
		if (mAdapter == adapter) {
			return;
		}
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mDataObserver);
		}
	}

	/** Turns the pager to the page and marks its dot. */
	public void setCurrentItem(int item) {
		if (mViewPager != null) {
			mViewPager.setCurrentItem(item);
		}
		mCurrentPage = item;
		refresh();
	}

	/** The listener hears the pager's page changes (the indicator listens to the pager itself). */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		refresh();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	/** The status bar's "more" views left and right of the dots (either may be null). */
	public void setMoreIndicator(View left, View right) {
		mMoreLeft = left;
		mMoreRight = right;
		refresh();
	}

	/** True when the pager has more pages than dots fit. */
	public boolean isMoreIcon() {
		return getPageCount() > getMaxPage();
	}

	/** Width of the dots in px. */
	public int getPageWidth() {
		int nDots = Math.min(getPageCount(), getMaxPage());
		if (nDots <= 0) {
			return 0;
		}
		int nWidth = nDots * (getDotWidth() + mDotMargin * 2);
		if (mIsScene && mStartIdx == 0) {
			nWidth += getSceneGap();
		}
		return nWidth;
	}

	protected int getMaxPage() {
		return TCApp.isOrientationLandscape() ? MAX_PAGE_LANDSCAPE : MAX_PAGE_PORTRAIT;
	}

	private int getPageCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	private int getDotWidth() {
		Drawable d = getResources().getDrawable(R.drawable.page_indicator_inactive);
		return d == null ? 0 : Math.max(0, d.getIntrinsicWidth());
	}

	private int getSceneGap() {
		return mDotMargin * 4;
	}

	/** Rebuilds the dots for the page count and current page. */
	private void refresh() {
		int nCount = getPageCount();
		int nMax = getMaxPage();
		if (mCurrentPage >= nCount) {
			mCurrentPage = Math.max(0, nCount - 1);
		}

		// Window of visible dots: it moves only when the current page leaves it.
		int nVisible = Math.min(nCount, nMax);
		if (mCurrentPage < mStartIdx) {
			mStartIdx = mCurrentPage;
		} else if (mCurrentPage >= mStartIdx + nVisible) {
			mStartIdx = mCurrentPage - nVisible + 1;
		}
		if (mStartIdx > nCount - nVisible) {
			mStartIdx = Math.max(0, nCount - nVisible);
		}

		removeAllViews();
		for (int i = mStartIdx; i < mStartIdx + nVisible; i++) {
			ImageView iv = new ImageView(mContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_VERTICAL;
			int nRight = mDotMargin;
			if (mIsScene && i == 0) {
				nRight += getSceneGap();
			}
			params.setMargins(mDotMargin, mDotMargin, nRight, mDotMargin);
			iv.setLayoutParams(params);
			iv.setImageResource(i == mCurrentPage ? R.drawable.page_indicator_active : R.drawable.page_indicator_inactive);
			addView(iv);
		}

		if (mMoreLeft != null) {
			mMoreLeft.setVisibility(mStartIdx > 0 ? View.VISIBLE : View.INVISIBLE);
		}
		if (mMoreRight != null) {
			mMoreRight.setVisibility(mStartIdx + nVisible < nCount ? View.VISIBLE : View.INVISIBLE);
		}
		log.d("refresh() count " + nCount + " current " + mCurrentPage + " start " + mStartIdx);
	}
}
