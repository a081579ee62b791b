/*
 * Shows the list of lighting rooms, one row per room with its name and an indicator that appears
 * when the room has a failed device. It reports room picks and list touches to a listener. The
 * list and its adapter are created once at setup, and the adapter reads the current room list
 * field on each call. updateLightingRoomInfos swaps that field, but refreshing the list is a
 * separate step. Touches are forwarded before the list handles them, item clicks hand the tapped
 * room to the listener, and both callbacks are skipped while no listener is set.
 */
package com.bratevo.tcandroid.module.unified.lighting;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.unified.lighting.data.LightingRoomInfo;

import java.util.ArrayList;

public class LightingSelectRoomView extends RelativeLayout 
{
	private static final String TAG = "LightingSelectRoomView";
	private LayoutInflater mLayoutInflater = null;
	
	private ArrayList<LightingRoomInfo> mLightingRoomInfos = null;
	private ListView mLightingSelectRoomListView = null;
	
	private OnLightingSelectRoomViewListener mOnLightingSelectRoomViewListener = null;
	
	/**
	 * Caches a row's name text and failure indicator. It is stored in the row's tag and reloaded
	 * into the shared mHolder field when a row is reused.
	 */
	class RoomHolder
	{
		private TextView roomNameText = null;;
		private View roomStateImg = null;;
	}
	private RoomHolder 	mHolder;
	
	public LightingSelectRoomView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		
		initView(context);
	}
	
	public LightingSelectRoomView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		initView(context);
	}
	
	public LightingSelectRoomView(Context context) 
	{
		super(context);
		
		initView(context);
	}
	
	private void initView(Context context)
	{
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mView = mLayoutInflater.inflate(R.layout.lighting_list_layout, this, false);
		
		this.addView(mView);
		this.setBackgroundResource(R.drawable.blackpanel);
		
		mLightingSelectRoomListView = (ListView) findViewById(R.id.lighting_list);

		mLightingSelectRoomListView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(mOnLightingSelectRoomViewListener != null)
				{
					mOnLightingSelectRoomViewListener.onTouch();
				}
				// Returning false leaves the event to the list, so scrolling and item clicks still
				// work after the listener has been told.
				return false;
			}
		});		

		mLightingSelectRoomListView.setAdapter(new LightingSelectRoomAdapter(context));	
		
		mLightingSelectRoomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{

				if(LightingSelectRoomView.this.mOnLightingSelectRoomViewListener != null)
				{
					// getItemAtPosition goes through the adapter's getItem, which gives the room
					// shown in that row.
					LightingRoomInfo lightingRoomInfo = (LightingRoomInfo) parent.getItemAtPosition(position);
					LightingSelectRoomView.this.mOnLightingSelectRoomViewListener.onLightingSelectedRoom(lightingRoomInfo);
				}

			}  
		});
	}

	public void setOnLightingSelectRoomViewListener(OnLightingSelectRoomViewListener onLightingSelectRoomViewListener)
	{
		mOnLightingSelectRoomViewListener = onLightingSelectRoomViewListener;
	}
	
	/**
	 * Stores the list reference as given. The adapter is refreshed here only while this view is
	 * not VISIBLE, so when it is visible the caller must call notifyDataSetChanged to show the new
	 * rooms.
	 */
	public void updateLightingRoomInfos(ArrayList<LightingRoomInfo> lightingRoomInfos)
	{
		mLightingRoomInfos = lightingRoomInfos;
		
		if(mLightingSelectRoomListView != null)
		{
			LightingSelectRoomAdapter lightingSelectRoomAdapter = (LightingSelectRoomAdapter) mLightingSelectRoomListView.getAdapter();
			
			if(lightingSelectRoomAdapter!=null&&LightingSelectRoomView.this.getVisibility()!=View.VISIBLE)
			{
				lightingSelectRoomAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Refreshes the rows from the current room list field. The list view must already exist, which
	 * initView ensures for every constructor.
	 */
	public void notifyDataSetChanged()
	{
		LightingSelectRoomAdapter lightingSelectRoomAdapter = (LightingSelectRoomAdapter) mLightingSelectRoomListView.getAdapter();
		if(lightingSelectRoomAdapter != null)
		{
			lightingSelectRoomAdapter.notifyDataSetChanged();
		}
	}
	
	private class LightingSelectRoomAdapter extends BaseAdapter
	{
		private Context mContext = null;
		
		public LightingSelectRoomAdapter(Context context)
		{
			mContext = context;
		}
		@Override
		public int getCount() 
		{
			// A null room list gives zero rows, so the list is empty until the first update.
			return (mLightingRoomInfos == null) ? 0 :mLightingRoomInfos.size();
		}

		@Override
		public LightingRoomInfo getItem(int position) 
		{
			return (mLightingRoomInfos == null) ? null : mLightingRoomInfos.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			if(convertView == null) 
			{
				convertView = mLayoutInflater.inflate(R.layout.select_room_list_item, parent, false);
				
				mHolder = new LightingSelectRoomView.RoomHolder();
				
				Typeface typeface = ClassCommon.getFont(mContext);
				
				mHolder.roomNameText = (TextView)(convertView.findViewById(R.id.select_room_name));
				mHolder.roomNameText.setTypeface(typeface);
				
				mHolder.roomStateImg = (View)(convertView.findViewById(R.id.room_state_img));
				
				convertView.setTag(mHolder);
			}
			else 
			{
				mHolder = (LightingSelectRoomView.RoomHolder) convertView.getTag();
			}
			
			convertView.setBackgroundResource(R.drawable.graypanel85);
			
			LightingRoomInfo lightingRoomInfo = getItem(position);
			mHolder.roomNameText.setText(lightingRoomInfo.getRoomName());
			mHolder.roomNameText.setTag(position);
			// The indicator is shown only for rooms that report a failed device. Otherwise it is
			// set to GONE, which removes it from the layout.
			int state = lightingRoomInfo.hasFailDevice() ? View.VISIBLE : View.GONE;
			
			mHolder.roomStateImg.setVisibility(state);
			mHolder.roomStateImg.setTag(position);
			
			// Uses the four-row divider dimension and a count of 4, unlike the six-row menu lists.
			convertView.setLayoutParams(LightingMainAdapter.getItemViewLayoutParam(mContext, R.dimen.unified_4row_list_divier_height, parent, 4));

			return convertView;
		}
	}
	
	/**
	 * The owner implements this interface. onTouch is called for every touch event on the list,
	 * not only for room picks.
	 */
	public interface OnLightingSelectRoomViewListener
	{
		void onLightingSelectedRoom(LightingRoomInfo lightingRoomInfo);
		
		void onTouch();
	}
}
