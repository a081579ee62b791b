/*
 * Shows one room's scenes in a drag-sortable list and writes the new order back into the scene
 * objects. Callers pass the list and room to setList, then call updateListView. updateListView
 * builds a LightingMenuAdapter over that same list and attaches a DragSortController whose drag
 * handle is each row's order icon. When a drag ends, onDrop moves the item inside the shared list
 * and renumbers each scene's sort order for the selected room, so getList returns the reordered
 * list.
 */
package com.bratevo.tcandroid.module.unified.lightingscenes;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.unified.lighting.LightingMainAdapter;
import com.bratevo.tcandroid.module.unified.lighting.data.LightingRoomInfo;
import com.bratevo.tcandroid.custom.dslv.DragSortController;
import com.bratevo.tcandroid.custom.dslv.DragSortListView;
import com.bratevo.tcandroid.module.unified.lightingscenes.data.ScenesInfo;

import java.util.ArrayList;

public class ScenesMenuReOrderView extends RelativeLayout 
{
	private final String TAG = ScenesMenuReOrderView.class.getSimpleName();
	private Context mContext;
	private LayoutInflater mLayoutInflater = null;
	private MenuViewHolder mHolder;
	private LightingMenuAdapter mAdapter;
	private DragSortListView mMenuList;
	private DragSortController mController;
	private LightingRoomInfo mSelectedRoomInfo;

	// 메뉴 리스트
	private ArrayList<ScenesInfo> mShowList;

	public ScenesMenuReOrderView(Context context) 
	{
		super(context);
		initView(context);
	}

	public ScenesMenuReOrderView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		initView(context);
	}

	public ScenesMenuReOrderView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		initView(context);
	}

	
	/**
	 * Shared by all three constructors. The closing updateListView call returns at once here,
	 * because mShowList stays null until setList runs.
	 */
	private void initView(Context context) 
	{
		mContext = context;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mLayoutInflater.inflate(R.layout.lighting_reorder_list_layout, null, false);
		
		addView(view);
		setBackgroundResource(R.drawable.blackpanel);
		
		updateListView();
	}

	/**
	 * Only stores the references, and nothing is rebuilt until updateListView runs. The adapter is
	 * built on this same list, so drops reorder the caller's list.
	 */
	public void setList(ArrayList<ScenesInfo> list, LightingRoomInfo selectedRoomInfo)
	{
		mShowList = list;
		mSelectedRoomInfo = selectedRoomInfo;
		
	}
	
	/**
	 * Does nothing for a null or empty list. Each call builds a fresh adapter and controller, and
	 * the drop listener must come from that adapter, because onDrop edits the adapter's list.
	 */
	public void updateListView()
	{
		if(mShowList == null || mShowList.size() <= 0)
		{
			return;
		}
		
		mAdapter = new LightingMenuAdapter(mShowList);
		mMenuList = (DragSortListView) findViewById(R.id.lighting_list);
		mMenuList.setDropListener(mAdapter.onDrop);

		mMenuList.setAdapter(mAdapter);

		mController = buildController(mMenuList);
		mMenuList.setOnTouchListener(mController);

        mMenuList.setDragEnabled(true);
	}
	
	public ArrayList<ScenesInfo> getList()
	{
		return mShowList;
	}

	class MenuViewHolder 
	{
		private TextView mTitleText = null;
		private ImageView visibleCheck = null;
	}

	public class LightingMenuAdapter extends ArrayAdapter<ScenesInfo> 
	{
		// 리스트 정보.
		private ArrayList<ScenesInfo> showList;

		public LightingMenuAdapter(ArrayList<ScenesInfo> l) 
		{
			super(mContext, R.layout.menu_reoder_item_list, l);
			showList = l;
		}

		public int getCount() 
		{
			if (showList == null)
				showList = new ArrayList<ScenesInfo>(10);

			return showList == null ? 0 : showList.size();
		}

		public ScenesInfo getItem(int position) 
		{
			return showList == null ? null : showList.get(position);
		}

		public long getItemId(int position) 
		{
			return position;
		}

		/**
		 * The holder stays in the row's tag, so a recycled row skips inflation and lookups. The
		 * handle tag and title are set again on every bind, because a reused row may show another
		 * position.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			if (convertView == null) 
			{
				mHolder = new MenuViewHolder();
				convertView = mLayoutInflater.inflate(R.layout.menu_reoder_item_list, parent,false);

				Typeface t = ClassCommon.getFont(mContext);

				mHolder.mTitleText = (TextView)convertView.findViewById(R.id.menu_title);
				mHolder.mTitleText.setTypeface(t);

				mHolder.visibleCheck = (ImageView) convertView.findViewById(R.id.menu_item_order);
				convertView.setTag(mHolder);
			} 
			else
			{
				mHolder = (MenuViewHolder) convertView.getTag();
			}
			
			convertView.setBackgroundResource(R.drawable.graypanel85);

			mHolder.visibleCheck.setTag(Integer.valueOf(position));
			mHolder.mTitleText.setText(showList.get(position).mScenesName);
			convertView.setLayoutParams(LightingMainAdapter.getItemViewLayoutParam(mContext, R.dimen.unified_6row_list_divier_height, parent, 6));

			return convertView;
		}

		// Moves the dragged item and renumbers the sort order for the selected room
		public DragSortListView.DropListener onDrop = new DragSortListView.DropListener()
		{
			@Override
			public void drop(int from, int to) 
			{
				if (mAdapter == null)
					return;

				// ArrayAdapter's remove and insert act on showList itself. For example, [A, B, C]
				// dragged from 2 to 0 becomes [C, A, B].
				ScenesInfo item = getItem(from);

				if (from != to) 
				{
					remove(item);
					insert(item, to);
				}
				
				// Renumbering runs even when from equals to, giving sort orders 0 to size-1 in
				// list order: C=0, A=1, B=2. mSelectedRoomInfo must already be set by setList.
				int size = showList.size();
				
				for (int i = 0; i < size; i++) 
				{
					showList.get(i).setSortOrder(mSelectedRoomInfo.getRoomId(), i);
				}
				
			}
		};
	}

	/**
	 * Sorting only: rows cannot be removed, and a drag starts as soon as the order icon is touched
	 * down.
	 */
	public DragSortController buildController(DragSortListView dslv) 
	{
		DragSortController controller = new DragSortController(dslv);
		controller.setDragHandleId(R.id.menu_item_order);
		controller.setRemoveEnabled(false);
		controller.setSortEnabled(true);
		controller.setDragInitMode(DragSortController.ON_DOWN);
		return controller;
	}	
}
