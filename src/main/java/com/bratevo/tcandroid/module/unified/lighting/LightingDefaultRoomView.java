/*
 * Shows the data manager's rooms in a ListView whose single adapter reads mLightingRoomInfos. That
 * field is filled only by updateLightingRoomInfos, so callers must call setDataManager first and
 * then the update. A row tap and a radio-button tap both go to selectRoom. selectRoom uses
 * isChosen to toggle, passes the result to the listener and redraws. Each radio reads the
 * manager's pending choice while binding, so the radios move only after that choice changes in the
 * manager, for example from the listener.
 */
package com.bratevo.tcandroid.module.unified.lighting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.unified.lighting.data.LightingRoomInfo;

import java.util.ArrayList;

/**
 * The list for choosing the default room of lighting or lighting scenes. Each room has a radio
 * button; the one on is the data manager's pending default choice (getSelectedDefaultRoomInfo).
 * Tapping a room makes it the choice, tapping the chosen room again clears it, and either way the
 * listener gets the new choice (null when cleared). Nothing is sent from here.
 */
public class LightingDefaultRoomView extends RelativeLayout
{
	private LayoutInflater mLayoutInflater = null;

	private UnifiedRoomDataManager mDataManager = null;
	private ArrayList<LightingRoomInfo> mLightingRoomInfos = null;
	private ListView mDefaultRoomListView = null;

	private OnLightingDefaultRoomViewListener mOnLightingDefaultRoomViewListener = null;

	public interface OnLightingDefaultRoomViewListener
	{
		void onLightingSelectedRoom(LightingRoomInfo roomInfo);
	}

	public LightingDefaultRoomView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initView(context);
	}

	public LightingDefaultRoomView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}

	public LightingDefaultRoomView(Context context)
	{
		super(context);
		initView(context);
	}

	private void initView(Context context)
	{
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating without attaching and then calling addView gives the inflated root this
		// layout's default params.
		View view = mLayoutInflater.inflate(R.layout.lighting_list_layout, this, false);
		addView(view);
		setBackgroundResource(R.drawable.blackpanel);

		mDefaultRoomListView = (ListView) findViewById(R.id.lighting_list);
		// The adapter is set once. New data is swapped in through mLightingRoomInfos and picked up
		// by notifyDataSetChanged.
		mDefaultRoomListView.setAdapter(new LightingDefaultRoomAdapter(context));
		mDefaultRoomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// getItemAtPosition returns the adapter's getItem for that row.
				selectRoom((LightingRoomInfo) parent.getItemAtPosition(position));
			}
		});
	}

	/**
	 * LightingDataManager or LightingScenesDataManager: the rooms and the pending choice come
	 * from it.
	 */
	public void setDataManager(UnifiedRoomDataManager dataManager)
	{
		// Setting the manager does not reload the rows; call updateLightingRoomInfos afterwards.
		mDataManager = dataManager;
	}

	public void setOnLightingDefaultRoomViewListener(OnLightingDefaultRoomViewListener listener)
	{
		mOnLightingDefaultRoomViewListener = listener;
	}

	/**
	 * Reloads the rooms from the data manager and redraws the rows.
	 */
	public void updateLightingRoomInfos()
	{
		// Without a manager the list becomes null, and the adapter then reports zero rows.
		mLightingRoomInfos = (mDataManager == null) ? null : mDataManager.getRoomItems();
		notifyDataSetChanged();
	}

	private void notifyDataSetChanged()
	{
		LightingDefaultRoomAdapter adapter = (LightingDefaultRoomAdapter) mDefaultRoomListView.getAdapter();
		if (adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
	}

	private boolean isChosen(LightingRoomInfo roomInfo)
	{
		// The pending choice is read fresh on every call, so each row bind sees its current value.
		LightingRoomInfo chosen = (mDataManager == null) ? null : mDataManager.getSelectedDefaultRoomInfo();
		// The default room may be known by name only, so rooms are matched by name.
		return chosen != null && roomInfo != null && chosen.getRoomName() != null
				&& chosen.getRoomName().equalsIgnoreCase(roomInfo.getRoomName());
	}

	private void selectRoom(LightingRoomInfo roomInfo)
	{
		// Example: with "Kitchen" chosen, tapping "kitchen" matches regardless of case and gives
		// null, which clears the choice. Tapping "Hall" gives Hall.
		LightingRoomInfo choice = isChosen(roomInfo) ? null : roomInfo;
		if (mOnLightingDefaultRoomViewListener != null)
		{
			mOnLightingDefaultRoomViewListener.onLightingSelectedRoom(choice);
		}
		// Every row is redrawn so each radio re-reads the pending choice.
		notifyDataSetChanged();
	}

	private class LightingDefaultRoomAdapter extends BaseAdapter
	{
		private Context mContext = null;

		public LightingDefaultRoomAdapter(Context context)
		{
			mContext = context;
		}

		@Override
		public int getCount()
		{
			return (mLightingRoomInfos == null) ? 0 : mLightingRoomInfos.size();
		}

		@Override
		public LightingRoomInfo getItem(int position)
		{
			return (mLightingRoomInfos == null) ? null : mLightingRoomInfos.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// The position serves as the row id, so ids are not stable when the list changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = mLayoutInflater.inflate(R.layout.default_room_list_item, parent, false);
			}
			// The background is set on every bind, recycled rows included.
			convertView.setBackgroundResource(R.drawable.graypanel85);

			// This is not null here, because getCount is 0 whenever the list is null and then no
			// row is bound.
			final LightingRoomInfo roomInfo = getItem(position);

			TextView name = (TextView) convertView.findViewById(R.id.default_room_name);
			name.setTypeface(ClassCommon.getFont(mContext));
			name.setText(roomInfo.getRoomName());

			ImageButton radio = (ImageButton) convertView.findViewById(R.id.default_room_radio);
			radio.setBackgroundResource(isChosen(roomInfo) ? R.drawable.radio1 : R.drawable.radio0);
			// The click listener is replaced on every bind, since a recycled row may still hold a
			// listener for another room.
			radio.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view)
				{
					selectRoom(roomInfo);
				}
			});

			// The layout params come from LightingMainAdapter's helper and are applied again on
			// every bind.
			convertView.setLayoutParams(LightingMainAdapter.getItemViewLayoutParam(mContext, R.dimen.unified_4row_list_divier_height, parent, 4));
			return convertView;
		}
	}
}
