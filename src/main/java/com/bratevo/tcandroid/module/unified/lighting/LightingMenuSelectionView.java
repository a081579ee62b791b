/*
 * Lists lighting items with a checkbox each, so the user can choose which items are visible in the
 * selected room. Tapping a title marks that item as selected. setList stores the items and a copy
 * of the room, then refreshes the single adapter created at setup; until setList is called the
 * list shows no rows. Each bound row keeps its position in the checkbox tag, and the shared click
 * listener uses that position to write the checked state into the item's visibility for the room.
 * getList returns the same list with those changes applied.
 */
package com.bratevo.tcandroid.module.unified.lighting;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.unified.lighting.data.LightingInfo;
import com.bratevo.tcandroid.module.unified.lighting.data.LightingRoomInfo;

import java.util.ArrayList;

public class LightingMenuSelectionView extends RelativeLayout {
	private final String TAG = LightingMenuSelectionView.class.getSimpleName();

	private ArrayList<LightingInfo> mList;
	private LightingRoomInfo mSelectedroomInfo;

	private Context mContext;
	private ListView mMenuList;
	private LayoutInflater mLayoutInflater;
	private LightingMenuAdapter mAdapter;

	class MenuViewHolder {
		private String mTitle = null;
		private TextView mTitleText = null;
		private CheckBox visibleCheck = null;
	}

	private MenuViewHolder mHolder;

	public LightingMenuSelectionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initView(context);
	}

	public LightingMenuSelectionView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView(context);
	}

	public LightingMenuSelectionView(Context context) {
		super(context);

		initView(context);
	}

	private void initView(Context _context) {
		mContext = _context;

		mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mView = mLayoutInflater.inflate(
				R.layout.lighting_list_layout, this, false);

		this.addView(mView);
		this.setBackgroundResource(R.drawable.blackpanel);

		mMenuList = (ListView) findViewById(R.id.lighting_list);

		mAdapter = new LightingMenuAdapter();

		mMenuList.setAdapter(mAdapter);

	}

	public void setList(ArrayList<LightingInfo> _list, LightingRoomInfo selectedRoomInfo) { 
		// Calling copy() on a null room throws, so a room must be passed. The room id used by the
		// rows and by the click listener comes from the result of this call.
		mSelectedroomInfo = selectedRoomInfo.copy();
		
		mList = _list; 
		mAdapter.notifyDataSetChanged();
	}

	private OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			CheckBox cb = (CheckBox) v;
			// getView sets this tag on every bind, so it names the row the checkbox currently
			// shows.
			int position = (Integer) v.getTag();
			
			LightingInfo lightingInfo = mList.get(position);
			// A checkbox has already toggled by the time onClick runs, so isChecked gives the new
			// state to store.
			if (cb.isChecked()) {
				lightingInfo.setVisible(mSelectedroomInfo.getRoomId(), true);
				
			} else {
				lightingInfo.setVisible(mSelectedroomInfo.getRoomId(), false);
			}
		}
	};
	
	public ArrayList<LightingInfo> getList() {
		return mList;
	}

	private class LightingMenuAdapter extends BaseAdapter {
		

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList == null ? null : mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null) {

				mHolder = new MenuViewHolder();

				LayoutInflater layoutinflater = (LayoutInflater) mLayoutInflater;
				convertView = layoutinflater.inflate(R.layout.menu_item_list,
						parent, false);

				Typeface typeface = ClassCommon.getFont(mContext);

				mHolder.mTitleText = (TextView) convertView
						.findViewById(R.id.menu_title);
				mHolder.mTitleText.setTypeface(typeface);

				mHolder.visibleCheck = (CheckBox) convertView
						.findViewById(R.id.menu_item_check);
				
				mHolder.mTitle = mList.get(position).mLightingItemName;
				
				mHolder.mTitleText.setText(mHolder.mTitle);
				
				convertView.setTag(mHolder);
			} else {
				mHolder = (MenuViewHolder) convertView.getTag();
			}
			
			convertView.setBackgroundResource(R.drawable.graypanel85);

			LightingInfo lightingInfo = mList.get(position);
			
			// The tag and listener are set again on every bind, because a recycled row may now
			// show a different item.
			mHolder.visibleCheck.setTag(position);
			mHolder.visibleCheck.setOnClickListener(listener);
			// The box is set from the item's stored visibility for the room, so a recycled row
			// does not keep the previous item's check state.
			boolean isCheck = lightingInfo.isVisible(mSelectedroomInfo.getRoomId());
			mHolder.visibleCheck.setChecked(isCheck);

			// Overwrites the title set when the row was created, using the item name, a bullet and
			// the item's room name.
			mHolder.mTitleText.setText(mList.get(position).mLightingItemName + 
						" \u2022 " +
						mList.get(position).getRoomName());
			// This handler only sets the selection, on both the view and the item; it never clears
			// it.
			mHolder.mTitleText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((TextView)v).setSelected(true);
					mList.get(position).setSelected(true);
				}
			});
			// Restores the selection from the item so that a recycled row shows its own item's
			// state.
			mHolder.mTitleText.setSelected(lightingInfo.isSelected());
			convertView.setLayoutParams(LightingMainAdapter.getItemViewLayoutParam(mContext, R.dimen.unified_6row_list_divier_height, parent, 6));

			return convertView;
		}

	}

}
