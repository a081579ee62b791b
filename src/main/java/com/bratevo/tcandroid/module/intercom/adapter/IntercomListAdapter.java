/*
 * Shows intercom devices as list-view rows, each with a device name and icon. The constructor
 * sizes rows from the device height. setListItem can swap in a new backing list later. On each
 * bind, getView applies the row height, fills the row from the item, and tags the row root with
 * its position. It then attaches the caller's click listener to that root.
 */
package com.bratevo.tcandroid.module.intercom.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.intercom.data.IntercomListData;
import com.bratevo.tcandroid.utils.Logger;

import java.util.ArrayList;

public class IntercomListAdapter extends BaseAdapter {

	private final String TAG = this.getClass().getSimpleName();
	private final Logger log = new Logger(TAG, Logger.Levels.DEBUG);

	private ArrayList<IntercomListData> itemList = null;
	private Context context = null;
	private LayoutInflater lInflater = null;
	private View.OnClickListener onClickListener = null;

	public Typeface mFontNormal = null;
	public TCApp mApp = null;
	public TCCore mCore = null;
	private int mRowHeight = 0;
	private int mTextSize = 0;
	
	public IntercomListAdapter(Context context, ArrayList<IntercomListData> itemList, View.OnClickListener listener) {		
		this.context = context;
		this.onClickListener = listener;
		this.itemList = itemList;
		mApp = TCApp.getInstance();
		mCore = mApp.getTCCore();
		lInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mFontNormal = ClassCommon.getFont(context);
			
		if(TCApp.isOrientationLandscape()){									
			// For example, a landscape height of 1200 gives 1200*70/600 = 140 px rows, with text
			// of (int)(140*0.4) = 56 px.
			mRowHeight = (int)(((double)TCApp.getDeviceHeight() * 70) / 600);
			mTextSize = (int)(mRowHeight * 0.4);
		}else{								
			mRowHeight = (int)(((double)TCApp.getDeviceHeight() * 70) / 1024);
			mTextSize = (int)(mRowHeight * 0.4);
		}	
	}
	
	/**
	 * Replaces only the reference and does not call notifyDataSetChanged. The list view shows the
	 * new items only after the caller triggers a refresh.
	 */
	public void setListItem(ArrayList<IntercomListData> itemList) {
		this.itemList = itemList;
	}

	@Override
	public int getCount() {		
		return itemList.size();		
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;		
				
		if(convertView == null){			
			// With a null parent the inflated row has no layout params, so the first bind gives it
			// AbsListView params at full width and mRowHeight.
			convertView = lInflater.inflate(R.layout.intercom_module_main_item, null);
			
			viewHolder = new ViewHolder();
			viewHolder.root = (LinearLayout)convertView.findViewById(R.id.id_intercom_module_item_root);
			viewHolder.icon = (ImageView)convertView.findViewById(R.id.id_intercom_module_item_icon);
			viewHolder.text = (TextView)convertView.findViewById(R.id.id_intercom_module_item_name);		
			convertView.setTag(viewHolder);		
		}else{							
			viewHolder = (ViewHolder)convertView.getTag();
		}
				
		AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView.getLayoutParams();
		if(params == null) {
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mRowHeight));
		}else {						
			params.height = mRowHeight;
		}
				
		IntercomListData data = itemList.get(position);
		// Logs every bind of a row, which includes scrolling back over rows already shown.
		log.print("[IntercomListAdapter] data : "+data);
		viewHolder.text.setTypeface(mFontNormal);
		viewHolder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		viewHolder.text.setText(data.getDeviceName());
		viewHolder.icon.setBackground(data.getNormalIcon());
		// The listener is set again on every bind and reads the position from the root's tag, so
		// recycled rows report the row they currently show.
		viewHolder.root.setTag(position);
		viewHolder.root.setOnClickListener(onClickListener);
		return convertView;		
	}
	static private class ViewHolder {
		LinearLayout root;
		ImageView icon;
		TextView text;
	}
}
