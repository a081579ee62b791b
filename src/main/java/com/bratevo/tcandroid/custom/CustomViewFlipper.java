package com.bratevo.tcandroid.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.ViewFlipper;

import com.bratevo.tcandroid.utils.Logger;

import java.lang.reflect.Method;

/**
 * The page flipper of the weather screens: one page per adapter item, a horizontal swipe shows
 * the next or previous page (only while bAbleScroll; on the weather screen, type 0, it is cleared
 * until the new page's data has loaded), the page indicator follows, and the screen set with setActivity is told the new page
 * through its setPage(total, current) and updateData(index) methods.
 */
public class CustomViewFlipper extends ViewFlipper {
	private static final Logger log = new Logger("CustomViewFlipper", Logger.Levels.DEBUG);
	private static final int SWIPE_MIN_DISTANCE_DP = 60;

	public boolean bAbleScroll = true;

	private Object m_pActivity;
	private int m_nType;
	private Adapter m_pAdapter;
	private CustomPageIndicator m_pPageIndicator;
	private int m_nCurPage = 0;
	private int m_nTotalPage = 0;
	private float m_fDownX;

	public CustomViewFlipper(Context context) {
		super(context);
	}

	public CustomViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The screen that shows the pages and its kind (0 weather, 2 weather alert). */
	public void setActivity(Object activity, int nType) {
		m_pActivity = activity;
		m_nType = nType;
	}

	public void setAdapter(Adapter adapter, CustomPageIndicator indicator, int nCurPage, int nTotalPage) {
		m_pAdapter = adapter;
		m_pPageIndicator = indicator;
		m_nTotalPage = (nTotalPage > 0) ? nTotalPage : adapter.getCount();
		m_nCurPage = Math.max(0, Math.min(nCurPage, Math.max(0, m_nTotalPage - 1)));

		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++)
			addView(adapter.getView(i, null, this));
		if (getChildCount() > 0)
			setDisplayedChild(Math.min(m_nCurPage, getChildCount() - 1));
		updateIndicator();
	}

	private void updateIndicator() {
		if (m_pPageIndicator != null && m_nTotalPage > 0)
			m_pPageIndicator.setCurrentPage(m_nTotalPage, m_nCurPage);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
			m_fDownX = ev.getX();
		else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - m_fDownX) > minDistance() / 2)
			return true;
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				m_fDownX = ev.getX();
				return true;
			case MotionEvent.ACTION_UP: {
				float fDelta = ev.getX() - m_fDownX;
				if (Math.abs(fDelta) >= minDistance())
					movePage(fDelta < 0 ? 1 : -1);
				return true;
			}
		}
		return true;
	}

	private float minDistance() {
		return SWIPE_MIN_DISTANCE_DP * getResources().getDisplayMetrics().density;
	}

	/** Moves one page forward (1) or back (-1), wrapping around. */
	private void movePage(int nStep) {
		if (!bAbleScroll || m_nTotalPage <= 1 || getChildCount() <= 1)
			return;
		if (m_nType == 0)
			bAbleScroll = false;
		m_nCurPage = (m_nCurPage + nStep + m_nTotalPage) % m_nTotalPage;
		if (nStep > 0)
			showNext();
		else
			showPrevious();
		updateIndicator();
		callActivity("setPage", new Class<?>[] { int.class, int.class }, m_nTotalPage, m_nCurPage);
		if (!callActivity("updateData", new Class<?>[] { int.class }, m_nCurPage))
			bAbleScroll = true;
	}

	/** Calls the screen's page method; the screens share no type, so by name. */
	private boolean callActivity(String strMethod, Class<?>[] types, Object... args) {
		if (m_pActivity == null)
			return false;
		try {
			Method method = m_pActivity.getClass().getMethod(strMethod, types);
			method.invoke(m_pActivity, args);
			return true;
		} catch (Exception e) {
			log.e("[callActivity] " + strMethod + " (type " + m_nType + ") : " + e);
			return false;
		}
	}
}
