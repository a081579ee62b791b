/*
 * Lists ClassThermostatSensorInfo entries as rows showing a sensor name and either its value or an
 * alert image. getView inflates a row once, caches its views in a ViewHolderItemSensor and styles
 * the text. Each bind then sets the row height from the parent height and switches between the
 * value text and the alert icon depending on whether the sensor has a value. Row ids come from
 * each sensor's own id.
 */
package com.bratevo.tcandroid.module.thz.adapter;

import android.annotation.SuppressLint;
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
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.thz.data.ClassThermostatSensorInfo;

import java.util.ArrayList;

public class AdapterSensors extends BaseAdapter {
	private Context 						context = null;
	private ArrayList<ClassThermostatSensorInfo> items = null; 
	private Typeface 						face = null;
	
	/**
	 * resourceId is not used; the list is held by reference.
	 */
	public AdapterSensors(Context ctx, int resourceId, ArrayList<ClassThermostatSensorInfo> objects) {
		this.context = ctx;
		this.items = objects;
		face = ClassCommon.getBoldFont(this.context.getApplicationContext());
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the sensor's own id, so id-based ListView callbacks receive it; the item at this
		// position must be non-null.
		return items.get(position).getId();
	}

	@SuppressLint("ResourceAsColor") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) this.context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so the root gets its layout params in the bind step
			// below.
			view = vi.inflate(R.layout.thz_module_list_row_value, null);
			
			ViewHolderItemSensor holder = new ViewHolderItemSensor();
			holder.llBg = (LinearLayout) view.findViewById(R.id.ll_bg);
			holder.tvTitle = (TextView) view.findViewById(R.id.tv_name);
			holder.tvValue = (TextView) view.findViewById(R.id.tv_value);
			
			holder.img = (ImageView) view.findViewById(R.id.img_sensor_alert);
			
			//tv_name
			holder.tvTitle.setTypeface(face);
			holder.tvTitle.setTextColor(this.context.getApplicationContext().getResources().getColor(R.color.light_gray));
			
			//tv_value
			holder.tvValue.setTypeface(face);
			holder.tvValue.setTextColor(this.context.getApplicationContext().getResources().getColor(R.color.blue));

			view.setTag(holder);
		}

		final ClassThermostatSensorInfo info = items.get(position);
		ViewHolderItemSensor holder = (ViewHolderItemSensor) view.getTag();

		// Row height is the parent height divided by layout_popup_list_count, minus the padding in
		// pixels. For example, 600 / 5 - 10 = 110 px, which gives 23.1 px text at a factor of
		// 0.21.
		int realItemHeight = parent.getHeight()/(this.context.getResources().getInteger(R.integer.layout_popup_list_count));
		float padingPixel = TypedValue.applyDimension(
									TypedValue.COMPLEX_UNIT_DIP
									, this.context.getResources().getInteger(R.integer.layout_popup_list_padding)
									, this.context.getResources().getDisplayMetrics()
								);
		// The cast holds for params created below or assigned by the ListView; existing params are
		// edited in place.
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) holder.llBg.getLayoutParams();
		if(lp == null){
			holder.llBg.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)(realItemHeight - padingPixel)));
		}else{
			lp.width = AbsListView.LayoutParams.MATCH_PARENT;
			lp.height = (int)(realItemHeight - padingPixel);
		}
		
		int realTextViewHeight = (int) (realItemHeight - padingPixel);
		if (info != null) {
			holder.tvTitle.setText(info.getSensorName());
			holder.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(realTextViewHeight*0.210));
			
			// A null value means the alert image is shown instead of text. Both views are set in
			// each branch because a recycled row keeps the previous row's visibility.
			if ( info.getSensorValue() != null) {
				holder.tvValue.setText(info.getSensorValue() );
				// Value text size is updated only when a value exists; a hidden value keeps
				// whatever size it had before.
				holder.tvValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(realTextViewHeight*0.210));
			
				holder.tvValue.setVisibility(View.VISIBLE);
				holder.img.setVisibility(View.GONE);
			
			} else {
				holder.tvValue.setVisibility(View.GONE);
				holder.img.setVisibility(View.VISIBLE);
			}
		}
		
		return view;
	}

	/**
	 * Cached views of one row; img is the alert icon.
	 */
	class ViewHolderItemSensor {
		public LinearLayout llBg = null;
		public TextView tvTitle = null;
		public TextView tvValue = null;
		public ImageView img = null;

	}
}
