/*
 * Lists scenes with a checkbox each. The user sets, for the selected room, whether each scene is
 * visible, and can mark scenes as selected. The adapter is created empty and reads mList directly,
 * so setList only stores the list and room and calls notifyDataSetChanged. Each checkbox holds its
 * row position in its tag, and the shared click listener uses it to write the checked state into
 * that scene for the room. Tapping a title sets the scene's selected flag.
 */
package com.bratevo.tcandroid.module.unified.lightingscenes;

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
import com.bratevo.tcandroid.module.unified.lighting.LightingMainAdapter;
import com.bratevo.tcandroid.module.unified.lighting.data.LightingRoomInfo;
import com.bratevo.tcandroid.module.unified.lightingscenes.data.ScenesInfo;

import java.util.ArrayList;

public class ScenesMenuSelectionView extends RelativeLayout 
{
	private final static String TAG = "ScenesMenuSelectionView";
	private Context mContext;
	private LayoutInflater mLayoutInflater = null;
	private MenuViewHolder mHolder;
	private LightingMenuAdapter mAdapter;
	private ListView mMenuList;
	private LightingRoomInfo mSelectedRoomInfo;

	// 메뉴 리스트
	private ArrayList<ScenesInfo> mList;

	public ScenesMenuSelectionView(Context context) 
	{
		super(context);
		initView(context);
	}

	public ScenesMenuSelectionView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		initView(context);
	}

	public ScenesMenuSelectionView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		initView(context);
	}

	
	/**
	 * The layout is inflated against this view without attaching, then added by hand. The adapter
	 * is bound here and shows no rows until setList supplies a list.
	 */
	private void initView(Context context) 
	{
		mContext = context;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mLayoutInflater.inflate(R.layout.lighting_list_layout, this, false);
		
		addView(view);
		setBackgroundResource(R.drawable.blackpanel);

		mMenuList = (ListView) findViewById(R.id.lighting_list);
		mAdapter = new LightingMenuAdapter();
		mMenuList.setAdapter(mAdapter);
	}

	/**
	 * selectedRoomInfo must be non-null, because copy() is called on it. The list is kept by
	 * reference, so checkbox and title taps change the caller's scenes.
	 */
	public void setList(ArrayList<ScenesInfo> list, LightingRoomInfo selectedRoomInfo)
	{
		mSelectedRoomInfo = selectedRoomInfo.copy();
		mList = list;
		
		mAdapter.notifyDataSetChanged();
  }
	
	public ArrayList<ScenesInfo> getList()
	{
		return mList;
	}

	class MenuViewHolder 
	{
		private String mTitle = null;
		private TextView mTitleText = null;
		private CheckBox visibleCheck = null;
	}

	private class LightingMenuAdapter extends BaseAdapter 
	{
		public LightingMenuAdapter() 
		{
		}

		public int getCount() 
		{
			return mList == null ? 0 : mList.size();
		}

		public ScenesInfo getItem(int position) 
		{
			return mList == null ? null : mList.get(position);
		}

		public long getItemId(int position) 
		{
			return position;
		}

		/**
		 * Everything that depends on position is set again on every bind: the tag, the checked
		 * state, the title and the selection. A reused row may now show another scene.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			if (convertView == null) 
			{
				mHolder = new MenuViewHolder();
				convertView = mLayoutInflater.inflate(R.layout.menu_item_list, parent,false);
				
				Typeface t = ClassCommon.getFont(mContext);

				mHolder.mTitleText = (TextView)convertView.findViewById(R.id.menu_title);
				mHolder.mTitleText.setTypeface(t);

				mHolder.visibleCheck = (CheckBox) convertView.findViewById(R.id.menu_item_check);
				mHolder.mTitle = mList.get(position).mScenesName;
				mHolder.mTitleText.setText(mHolder.mTitle);
				convertView.setTag(mHolder);
			} 
			else
			{
				mHolder = (MenuViewHolder) convertView.getTag();
			}
			
			convertView.setBackgroundResource(R.drawable.graypanel85);

			ScenesInfo item = getItem(position);
			mHolder.visibleCheck.setTag(Integer.valueOf(position));
			mHolder.visibleCheck.setOnClickListener(listener);
			boolean bSet = item.isVisible(mSelectedRoomInfo.getRoomId()); 
			mHolder.visibleCheck.setChecked(bSet);
			
			// Replaces the name set when the row was created. A scene "Evening" in room "Living"
			// reads "Evening • Living".
			mHolder.mTitleText.setText(mList.get(position).mScenesName + " \u2022 " + mList.get(position).getRoomName());
			
			// A new listener is made on each bind so that it captures this position. It only ever
			// sets selected to true.
			mHolder.mTitleText.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v) 
				{
					((TextView)v).setSelected(true);
					mList.get(position).setSelected(true);		
				}});
			
			mHolder.mTitleText.setSelected(item.isSelected());
			
			convertView.setLayoutParams(LightingMainAdapter.getItemViewLayoutParam(getContext(), R.dimen.unified_6row_list_divier_height, parent, 6));
			

			return convertView;
		}
	}
	
	/**
	 * A single listener serves all checkboxes. It reads the position from the tag set in getView,
	 * so a recycled row writes to the scene it shows now. The checkbox has already toggled when
	 * onClick runs, so isChecked gives the new state.
	 */
	private OnClickListener listener = new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			CheckBox kidsLock = (CheckBox) v;
			int position = (Integer) v.getTag();

			ScenesInfo item = mList.get(position);
			
			if (kidsLock.isChecked())
			{
				// On
				item.setVisible(mSelectedRoomInfo.getRoomId(), true);
			}
			else
			{
				// Off
				item.setVisible(mSelectedRoomInfo.getRoomId(), false);
			}
		}
	};
}
