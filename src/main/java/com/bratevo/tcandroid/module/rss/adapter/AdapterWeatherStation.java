/*
 * Lists weather stations from a list of ClassWeatherStationInfo, one single-line row each, with
 * text formed as "name, location (distance unit)". The row height comes from the parent height
 * divided by the overlay_max_cnt resource, as in the settings adapter, and only once the parent
 * has been laid out. Touching a row swaps its background between the pressed and normal drawables,
 * and releasing it passes both the position and the station object to
 * WeatherSelectStation.onSelectedItem. The adapter reads the caller's list directly, so changes to
 * that list show up the next time rows are bound.
 */
package com.bratevo.tcandroid.module.rss.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.rss.WeatherSelectStation;
import com.bratevo.tcandroid.module.rss.data.ClassWeatherStationInfo;

import java.util.ArrayList;

public class AdapterWeatherStation extends BaseAdapter {

	private Context context = null;
	private ArrayList<ClassWeatherStationInfo> items = null;
	private WeatherSelectStation pMain = null;

	private Typeface face = null;

	public AdapterWeatherStation(Context context, int iResourceID, ArrayList<ClassWeatherStationInfo> items, WeatherSelectStation pMain) {
		this.context = context;
		this.items = items;
		this.pMain = pMain;

		// Only the bold typeface is loaded, because these rows have only a title line.
		this.face = ClassCommon.getBoldFont(context.getApplicationContext());
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		// Returns the station's own id, which stays -1 if it was never set.
		return items.get(position).getId();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(R.layout.rss_module_weather_list_row_two_line, null);

			ViewHolderCityInfo holder = new ViewHolderCityInfo();
			holder.llBg = (LinearLayout) convertView.findViewById(R.id.ll_bg);

			holder.bg = (ImageView) convertView.findViewById(R.id.iv_bg);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvValue = (TextView) convertView.findViewById(R.id.tv_value);

			// The value line is hidden once at inflation and nothing shows it again, so it stays
			// hidden when the view is recycled.
			holder.tvValue.setVisibility(View.GONE);

			holder.tvTitle.setTypeface(face);
			holder.tvTitle.setTextColor(context.getApplicationContext().getResources().getColor(R.color.light_gray));
			holder.tvTitle.setTextSize(ClassCommon.getScaleTextSize(context.getApplicationContext(), Float.valueOf(context.getApplicationContext().getString(R.string.common_list_1))));

			convertView.setTag(holder);
		}

		final ClassWeatherStationInfo item = items.get(position);
		final ViewHolderCityInfo holder = (ViewHolderCityInfo) convertView.getTag();

		if (item != null) {
			if (parent.getHeight() > 0) {
				// Example: a parent 480 px high with overlay_max_cnt "8" gives rows and titles of
				// 60 px each.
				int height = (parent.getHeight()) / Integer.parseInt(context.getString(R.string.overlay_max_cnt));

				ViewGroup.LayoutParams layoutParams = holder.bg.getLayoutParams();
				layoutParams.height = height;
				holder.bg.setLayoutParams(layoutParams);

				layoutParams = holder.tvTitle.getLayoutParams();
				layoutParams.height = height;
				holder.tvTitle.setLayoutParams(layoutParams);
			}

			// ----------------------------------------------------------------------
			// Station name and location
			String strCityInfo = "";

			// Each present part is added with a trailing ", " and the last separator is cut off
			// below; a null part is skipped, not printed.
			if (item.getStrNameOfWeatherStation() != null) {
				strCityInfo = item.getStrNameOfWeatherStation() + ", ";
			}

			if (item.getStrLocationOfWeatherStation() != null) {
				strCityInfo += (item.getStrLocationOfWeatherStation() + ", ");
			}

			// Example: name "Airport" with no location builds "Airport, " and is trimmed to
			// "Airport". With both parts null the string stays empty and the row starts with " (".
			if (strCityInfo.length() > 2) {
				strCityInfo = strCityInfo.substring(0, strCityInfo.length() - 2);
			}

			// Add Distance
			strCityInfo += " (" + item.getDistance();

			// The unit comes from each station's own isEnglish flag, so units can differ between
			// rows.
			if (item.isEnglish()) {
				strCityInfo += " mi";
			} else {
				strCityInfo += " km";
			}

			strCityInfo += ")";

			holder.tvTitle.setText(strCityInfo);

			// Set click event
			holder.llBg.setOnTouchListener(new View.OnTouchListener() {
				// Same touch handling as the settings list: every event is consumed and selection
				// fires on ACTION_UP, here with the captured station object as well.
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						holder.bg.setBackgroundResource(R.drawable.sysui_listitem_press);
					} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
						holder.bg.setBackgroundResource(R.drawable.sysui_listitem);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						holder.bg.setBackgroundResource(R.drawable.sysui_listitem);
						pMain.onSelectedItem(position, item);
					}

					return true;
				}
			});
		}

		return convertView;
	}

	class ViewHolderCityInfo {
		public LinearLayout llBg = null;
		public ImageView bg = null;
		public TextView tvTitle = null;
		public TextView tvValue = null;
	}

	class ViewHolderStationInfo {
		public LinearLayout llBg = null;
		public ImageView bg = null;
		public TextView tvTitle = null;
		public TextView tvValue = null;
	}
}
