/*
 * Binds single weather alert entries, each showing a bold white title over its light gray detail
 * text, for the nested list inside each alert group row. The group adapter creates one of these
 * per bound row, passing that group's alert list. Rows follow the same view holder pattern: views
 * are found and styled once when a row is inflated, and only the texts change on later binds.
 */
package com.bratevo.tcandroid.module.rss.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.rss.data.ClassWeatherAlertNotiInfo;

import java.util.ArrayList;

public class AdapterWeatherAlertInfo extends ArrayAdapter<ClassWeatherAlertNotiInfo> 
{
	private Context context = null;
	private ArrayList<ClassWeatherAlertNotiInfo> items = null;
	private Typeface face = null;
	private Typeface boldFace = null;

	/**
	 * Holds the two text views of an inflated alert row; it is stored as the row's tag.
	 */
	class ViewHolderItemTypeBasic2 
	{
		public LinearLayout llBg = null;
		public TextView tvTitle = null;
		public TextView tvValue = null;
	}
	
	public AdapterWeatherAlertInfo(Context context, int textViewResourceId, ArrayList<ClassWeatherAlertNotiInfo> objects) 
	{
		super(context, textViewResourceId, objects);
		this.context = context;
		this.items = objects;
		this.face =  ClassCommon.getFont(context.getApplicationContext());
		// The regular and bold fonts are loaded once here and shared by every row this adapter
		// inflates.
		this.boldFace = ClassCommon.getBoldFont(context.getApplicationContext());
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;

		// Fonts, colours and sizes are applied only on inflation, because a recycled view already
		// carries them.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.rss_module_weather_alert_list_row, null);
			ViewHolderItemTypeBasic2 viewHolder = new ViewHolderItemTypeBasic2();

			// 뷰객체를 붙여준다.
			viewHolder.tvTitle = (TextView) v.findViewById(R.id.tv_alert_title);
			viewHolder.tvValue = (TextView) v.findViewById(R.id.tv_alert_info);
			viewHolder.tvTitle.setTypeface(boldFace);
			viewHolder.tvTitle.setTextColor(context.getApplicationContext().getResources().getColor(R.color.white));
			// Both texts use the same scaled size, read from a string resource that has to parse
			// as a float.
			viewHolder.tvTitle.setTextSize(ClassCommon.getScaleTextSize(context.getApplicationContext(),Float.valueOf(context.getApplicationContext().getString(R.string.rss_weathe_conditions)).floatValue()));
			viewHolder.tvValue.setTypeface(face);
			viewHolder.tvValue.setTextColor(context.getApplicationContext().getResources().getColor(R.color.light_gray));
			viewHolder.tvValue.setTextSize(ClassCommon.getScaleTextSize(context.getApplicationContext(),Float.valueOf(context.getApplicationContext().getString(R.string.rss_weathe_conditions)).floatValue()));
			
			// view에 뷰홀더를 setTag를 이용해서 붙여준다.
			v.setTag(viewHolder);
		}

		ClassWeatherAlertNotiInfo sInfo = items.get(position);
		ViewHolderItemTypeBasic2 holder = (ViewHolderItemTypeBasic2) v.getTag();
		
		// A null entry blanks both texts so a recycled row does not keep showing an earlier alert.
		if (sInfo != null)
		{
			holder.tvTitle.setText(sInfo.getAlertNotiName());
			holder.tvValue.setText(sInfo.getAlertInfo());
		}
		else 
		{
			holder.tvTitle.setText(" ");
			holder.tvValue.setText(" ");
		}

		return v;
	}
}
