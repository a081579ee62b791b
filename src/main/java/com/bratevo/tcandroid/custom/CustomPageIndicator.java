/*
 * Draws a row of page dots inside an inflated layout, with the current page's dot active. When
 * there are more pages than the allowed maximum, the dot count is capped and "more" icons appear
 * on both sides. Each call clears and rebuilds the row.
 */
package com.bratevo.tcandroid.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bratevo.tcandroid.R;

public class CustomPageIndicator extends LinearLayout {
	private Context context = null;
	private static final int MAX_PAGE = 26;
	/**
	 * Dot views get sequential IDs starting here, so dot i has ID 11100 + i.
	 */
	private static final int PAGE_LAYOUT_START_ID = 11100;

	public CustomPageIndicator(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public CustomPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	
	private void init() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.custom_page_indicator, this);
	}
	
	/**
	 * PAGE Indicator Icon Init
	 * @param nPageCount
	 * @param nCurrentPage
	 * @param nMaxCount
	 */
	public void setCurrentPage(int nPageCount, int nCurrentPage, int nMaxCount) {
		try {
			ImageView imgLeftIcon = (ImageView) findViewById(R.id.img_left_more_icon);
			ImageView imgRightIcon = (ImageView) findViewById(R.id.img_right_more_icon);
			int nDrawPageCount = -1;
			int nDrawCurrentPage = 0;
			if (nPageCount > nMaxCount) {
				imgLeftIcon.setVisibility(View.VISIBLE);
				imgRightIcon.setVisibility(View.VISIBLE);
				nDrawPageCount = nMaxCount;
				if (nCurrentPage >= nMaxCount) {
					nDrawCurrentPage = nMaxCount-1;
				} else {
					nDrawCurrentPage = nCurrentPage;
				}
			} else {
				imgLeftIcon.setVisibility(View.GONE);
				imgRightIcon.setVisibility(View.GONE);
				nDrawPageCount = nPageCount;
				nDrawCurrentPage = nCurrentPage;
			}
			int nViewId = PAGE_LAYOUT_START_ID;
			LinearLayout bodyLayout = (LinearLayout) findViewById(R.id.ll_page);
			// Clearing first makes repeated calls replace the dots instead of appending to them.
			bodyLayout.removeAllViews();
			
			for (int i = 0; i < nDrawPageCount; i++, nViewId++) {
				ImageView iv = new ImageView(this.context);
				iv.setId(nViewId);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Margins here are raw pixels, not density-scaled.
				params.setMargins(3, 3, 3, 3);
				iv.setLayoutParams(params);
				if (i == nDrawCurrentPage) {
					iv.setBackgroundResource(R.drawable.page_indicator_active);
				} else {
					iv.setBackgroundResource(R.drawable.page_indicator_inactive);
				}				
				bodyLayout.addView(iv);
			}
		} catch (Exception e) {}		
	}
	
	/**
	 * PAGE Indicator Icon Init
	 * @param nPageCount
	 * @param nCurrentPage
	 */
	public void setCurrentPage(int nPageCount, int nCurrentPage) {
		// Clamps the current page to the last one: 5 pages with current 9 becomes 4. Zero pages
		// gives -1, and negative values pass through unchanged.
		if(nCurrentPage > nPageCount-1)
			nCurrentPage = nPageCount-1;
		
		setCurrentPage(nPageCount, nCurrentPage, MAX_PAGE);
	}
}
