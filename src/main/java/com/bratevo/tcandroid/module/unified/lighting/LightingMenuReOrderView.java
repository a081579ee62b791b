/*
 * Shows a room's lighting items in a drag-sort list so the user can reorder them, and writes each
 * item's new position back as a sort order for that room. The caller must call setList with the
 * items and the selected room, then call updateListView. The call to updateListView made during
 * construction finds no list and does nothing. updateListView builds a fresh adapter over the same
 * list, wires the adapter's drop listener and a drag controller to the list, and turns dragging
 * on. After a drop, getList returns the same list object in its new order.
 */
package com.bratevo.tcandroid.module.unified.lighting;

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
import com.bratevo.tcandroid.module.unified.lighting.data.LightingInfo;
import com.bratevo.tcandroid.module.unified.lighting.data.LightingRoomInfo;
import com.bratevo.tcandroid.custom.dslv.DragSortController;
import com.bratevo.tcandroid.custom.dslv.DragSortListView;

import java.util.ArrayList;

public class LightingMenuReOrderView extends RelativeLayout{
	private final String TAG = LightingMenuReOrderView.class.getSimpleName();

	private ArrayList<LightingInfo> mList;
	
	private Context mContext;
	private DragSortListView mMenuList;
	private LayoutInflater mLayoutInflater;
	private LightingMenuAdapter mAdapter;
	private LightingRoomInfo mSelectedRoomInfo;
	
	private DragSortController mController;
	
	/**
	 * Caches a row's title and drag handle so recycled rows skip findViewById. The holder lives in
	 * the row's tag and is reloaded into the shared mHolder field each time a row is bound.
	 */
	class MenuViewHolder{
		private TextView mTitleText = null;
		private ImageView visibleCheck = null;
	}
	private MenuViewHolder mHolder;
	
	public LightingMenuReOrderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initView(context);
	}
	
	public LightingMenuReOrderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initView(context);
	}

	public LightingMenuReOrderView(Context context) {
		super(context);
		
		initView(context);
	}

	private void initView(Context _context)
	{
		mContext = _context;
		
		mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mView = mLayoutInflater.inflate(R.layout.lighting_reorder_list_layout, null, false);
		
		this.addView(mView);
		this.setBackgroundResource(R.drawable.blackpanel);
		
		updateListView();
	}
	
	public void setList(ArrayList<LightingInfo> _list, LightingRoomInfo selectedRoomInfo)
	{
		mList = _list;
		mSelectedRoomInfo = selectedRoomInfo;
	}
	
	public void updateListView()
	{
		// With a null or empty list nothing is built, and any adapter set up by an earlier call
		// stays in place.
		if(mList!=null&&mList.size()>0)
		{
			mAdapter = new LightingMenuAdapter(mList);
			mMenuList = (DragSortListView) findViewById(R.id.lighting_list);
			mMenuList.setDropListener(mAdapter.onDrop);
			mMenuList.setAdapter(mAdapter);
			
			//itemlist drag 
			mController = buildController(mMenuList);
        	mMenuList.setOnTouchListener(mController);
        	mMenuList.setDragEnabled(true);
		}
	}
	
	public ArrayList<LightingInfo> getList(){
		return mList;
	}
	
	/**
	 * Dragging starts only from the row's menu_item_order view, and removal is switched off, so a
	 * drop can only reorder items.
	 */
	public DragSortController buildController(DragSortListView dslv) {
		DragSortController controller = new DragSortController(dslv);
		controller.setDragHandleId(R.id.menu_item_order);
		controller.setRemoveEnabled(false);
		controller.setSortEnabled(true);
		controller.setDragInitMode(0);
		return controller;
	}

	public class LightingMenuAdapter extends ArrayAdapter<LightingInfo> {
		private ArrayList<LightingInfo> showList;

		@Override
		public int getCount() {
			return showList == null ? 0 : showList.size();
		}

		@Override
		public LightingInfo getItem(int position) {
			return showList == null ? null : showList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public LightingMenuAdapter(ArrayList<LightingInfo> items) {
			// The ArrayAdapter is built on the same list as showList, so its remove and insert
			// calls change showList and the caller's list as well.
			super(mContext, R.layout.menu_reoder_item_list, items);
			showList = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {

				mHolder = new MenuViewHolder();

				LayoutInflater layoutinflater = (LayoutInflater) mLayoutInflater;
				convertView = layoutinflater.inflate(R.layout.menu_reoder_item_list,
						parent, false);

				Typeface typeface = ClassCommon.getFont(mContext);

				mHolder.mTitleText = (TextView) convertView
						.findViewById(R.id.menu_title);
				mHolder.mTitleText.setTypeface(typeface);

				mHolder.visibleCheck = (ImageView) convertView.findViewById(R.id.menu_item_order);

				convertView.setTag(mHolder);
			} else {
				mHolder = (MenuViewHolder) convertView.getTag();
			}
			
			convertView.setBackgroundResource(R.drawable.graypanel85);

			// The handle's tag holds the row position and is refreshed on every bind, because a
			// recycled row can show a different position.
			mHolder.visibleCheck.setTag(position);

			mHolder.mTitleText.setText(showList.get(position).mLightingItemName);
			
			// Sizes each row through LightingMainAdapter, using the six-row divider dimension and
			// a count of 6.
			convertView.setLayoutParams(LightingMainAdapter.getItemViewLayoutParam(mContext, R.dimen.unified_6row_list_divier_height, parent, 6));
			return convertView;
		}
		
		/**
		 * Moves the dragged item, then renumbers every item by its list index for the selected
		 * room. Example: [A, B, C] with drop(0, 2) removes A to give [B, C], inserts A at 2 to
		 * give [B, C, A], and sets the sort orders to B=0, C=1, A=2. When from equals to, the
		 * order is unchanged but all sort orders are still rewritten, so mSelectedRoomInfo must be
		 * non-null here.
		 */
		public DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
			@Override
			public void drop(int from, int to) {
				LightingInfo item = getItem(from);
				
				if(from != to){
					remove(item);
					insert(item, to);
				}
				
				int count = showList.size();
				
				for(int i = 0; i < count; i++)
				{
					LightingInfo lightingInfo = showList.get(i);
					lightingInfo.setSortOrder(mSelectedRoomInfo.getRoomId(), i);
				}
			}
		};
	}
}
