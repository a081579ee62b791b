package com.bratevo.tcandroid.module.main.defs;

import com.bratevo.tcandroid.R;

/**
 * Two menu styles that share one layout resource and differ only in item limit: six for the
 * ribbon, fifteen for the grid.
 */
public enum MenuType {
	RIBBON_VIEW(R.layout.main_module_page_catagory, 6),
	GRID_VIEW(R.layout.main_module_page_catagory, 15);

	public int layoutResId;
	public int itemMaxCount;

	MenuType(int resId, int maxCount) {
		layoutResId 	= resId;
		itemMaxCount 	= maxCount;
	}
}
