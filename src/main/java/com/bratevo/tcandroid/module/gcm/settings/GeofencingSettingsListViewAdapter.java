/*
 * Backs a ListView of geofence settings. Each row shows an item's title, its position string and a
 * checkbox that enables or disables the item. getView binds each recycled row through a
 * ViewHolder. Ticking a checkbox updates the item held in the checkbox tag and writes it through
 * GeofenceDbAdapter, so setDbAdapter must be called before any row can be toggled.
 */
package com.bratevo.tcandroid.module.gcm.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.module.gcm.GeofenceDbAdapter;

import java.util.ArrayList;

public class GeofencingSettingsListViewAdapter extends BaseAdapter{
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<GeofenceSettingsItem> mGeofenceSettingsItems = new ArrayList<GeofenceSettingsItem>();
	protected GeofenceDbAdapter mDbAdapter;
    
    /**
     * Caches the row's child views on the row, so a recycled row skips the findViewById lookups.
     */
    private static class ViewHolder{		
    	TextView geofenceTextView;
 		TextView titleTextView;
 		CheckBox enableCheckBox;
    }
    
    GeofencingSettingsListViewAdapter(Context context){
    	this.mContext = context;
    	this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	this.mGeofenceSettingsItems = new ArrayList<GeofenceSettingsItem>();    	
    }
    
	@Override
	public int getCount() {
		return mGeofenceSettingsItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mGeofenceSettingsItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just list positions, so the same id can refer to a different item after the
		// list changes.
		return position;
	}

	public void setDbAdapter(GeofenceDbAdapter mDbAdapter){
		this.mDbAdapter = mDbAdapter;
	}

	/**
	 * Replaces an existing entry only; ArrayList.set throws for a position outside 0..size-1.
	 * Neither this nor addEntryItems refreshes the list; that happens only when the adapter is
	 * told the data changed.
	 */
	public void setItem(int position,GeofenceSettingsItem geofenceSettingsItem){
		mGeofenceSettingsItems.set(position, geofenceSettingsItem);
	}

	
	/**
	 * One listener is shared by all rows; it finds its item through the checkbox tag that getView
	 * sets. It opens the database, updates the row and closes it again on every toggle.
	 */
	protected CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			GeofenceSettingsItem geofenceSettingsItem = (GeofenceSettingsItem)buttonView.getTag();
			geofenceSettingsItem.setEnable(isChecked);
			mDbAdapter.open(mContext);
			mDbAdapter.update(geofenceSettingsItem);
			mDbAdapter.close();
		}
	}; 
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		if(convertView==null) {		
			convertView = mInflater.inflate(R.layout.item_geofence_settings, parent,false);
			viewHolder = new ViewHolder();			
			
			viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
			viewHolder.geofenceTextView = (TextView) convertView.findViewById(R.id.geofenceTextView);
			viewHolder.enableCheckBox = (CheckBox) convertView.findViewById(R.id.enableCheckBox);			
			convertView.setTag(viewHolder);  
		}else{  
			viewHolder = (ViewHolder) convertView.getTag();  
		}
		
		GeofenceSettingsItem geofenceSettingsItem = (GeofenceSettingsItem) getItem(position);		
		viewHolder.titleTextView.setText(geofenceSettingsItem.getTitle());
		viewHolder.geofenceTextView.setText(geofenceSettingsItem.getPositionStr());
		// Detaches the listener before setChecked, so rebinding a recycled row does not fire a
		// database write for the previous item.
		viewHolder.enableCheckBox.setOnCheckedChangeListener(null);
		boolean isEmpty = geofenceSettingsItem.getEmpty();
		// Empty items hide the checkbox but keep its space in the row; their checked state is left
		// as the recycled view had it.
		if(isEmpty){
			viewHolder.enableCheckBox.setVisibility(View.INVISIBLE);
		}else{
			viewHolder.enableCheckBox.setVisibility(View.VISIBLE);			
			viewHolder.enableCheckBox.setChecked(geofenceSettingsItem.getEnable());
		}
		
		// The tag must point to this position's item, because a recycled checkbox otherwise still
		// refers to the previous one.
		viewHolder.enableCheckBox.setTag(geofenceSettingsItem);
		viewHolder.enableCheckBox.setOnCheckedChangeListener(onCheckedChangeListener);
		
		return convertView;
  }
	
	public void addEntryItems(ArrayList<GeofenceSettingsItem> items){
		mGeofenceSettingsItems.addAll(items) ;
	}
}
