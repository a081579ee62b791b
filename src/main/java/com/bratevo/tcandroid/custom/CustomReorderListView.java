package com.bratevo.tcandroid.custom;

import android.content.Context;
import android.util.AttributeSet;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.custom.dslv.DragSortController;
import com.bratevo.tcandroid.custom.dslv.DragSortListView;

/**
 * The browser list that can reorder its rows by dragging (SNP-2 "My Music" / favourites,
 * iPod jukebox): a DragSortListView whose drags start on the view with setGrabberId's id in a
 * row (-1: no dragging; never set: the row's ibtn_grabber, as in the jukebox edit's rows).
 * setType(0) is a plain list; other types allow dragging. setPosition limits dragging to one
 * row (-1: any row).
 */
public class CustomReorderListView extends DragSortListView {
	private final DragSortController mController;
	private int mGrabberId = R.id.ibtn_grabber;
	private int mType = 1;
	private int mPosition = -1;

	public CustomReorderListView(Context context) {
		this(context, null);
	}

	public CustomReorderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mController = new DragSortController(this);
		mController.setRemoveEnabled(false);
		mController.setSortEnabled(true);
		mController.setDragInitMode(DragSortController.ON_DOWN);
		setFloatViewManager(mController);
		setOnTouchListener(mController);
		setGrabberId(mGrabberId);
	}

	public void setGrabberId(int nGrabberId) {
		mGrabberId = nGrabberId;
		if (nGrabberId > 0)
			mController.setDragHandleId(nGrabberId);
		updateDragEnabled();
	}

	public void setType(int nType) {
		mType = nType;
		updateDragEnabled();
	}

	public void setPosition(int nPosition) {
		mPosition = nPosition;
	}

	@Override
	public boolean startDrag(int position, int y) {
		if (mPosition >= 0 && position != mPosition)
			return false;
		return super.startDrag(position, y);
	}

	private void updateDragEnabled() {
		setDragEnabled(mGrabberId > 0 && mType != 0);
	}
}
