/*
 * Builds the rows of a fixed list of weather settings from a string array, each row with a bold
 * title and, from index 4 on, a second line that shows the default city and station text. Each
 * row's height is the parent list's height divided by the integer in the overlay_max_cnt string
 * resource, and rows with two lines split that height in half. A touch listener on every row swaps
 * the background between the pressed and normal drawables, and on finger lift passes the row
 * position to the WeatherSetting screen's onSelectedItem.
 */
package com.bratevo.tcandroid.module.rss.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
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
import com.bratevo.tcandroid.module.rss.WeatherSetting;

public class AdapterWeatherSetting extends BaseAdapter {

	private Context context = null;
	private String[] items = null;
	/**
	 * Text for the second line of rows 4 and later; when it is null those rows show "No City or
	 * Station Selected" instead.
	 */
	private String strDefaultCityNStation = null;
	/**
	 * Screen that receives onSelectedItem(position) when a row is released.
	 */
	private WeatherSetting pMain = null;

	/**
	 * Both typefaces are loaded once per adapter from the application context: the bold one for
	 * titles and the regular one for the value line.
	 */
	private Typeface face = null;
	private Typeface boldFace = null;

	public AdapterWeatherSetting(Context context, int iResourceID, String[] items, String strDefaultCityNStation, WeatherSetting pMain) {
		this.context = context;
		this.items = items;
		this.strDefaultCityNStation = strDefaultCityNStation;
		this.pMain = pMain;

		this.face = ClassCommon.getFont(context.getApplicationContext());
		this.boldFace = ClassCommon.getBoldFont(context.getApplicationContext());
	}

	public int getCount() {
		return items.length;
	}

	public Object getItem(int position) {
		return items[position];
	}

	/**
	 * Every row reports id 0, so the position is the only thing that tells rows apart.
	 */
	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// A layout is inflated only when there is no recycled view to reuse, so fonts, colours and
		// sizes set below are applied once and carry over on reuse.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(R.layout.rss_module_weather_list_row_two_line, null);

			ViewHolderWeatherSetting holder = new ViewHolderWeatherSetting();
			holder.llBg = (LinearLayout) convertView.findViewById(R.id.ll_bg);

			holder.bg = (ImageView) convertView.findViewById(R.id.iv_bg);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvValue = (TextView) convertView.findViewById(R.id.tv_value);

			holder.tvTitle.setTypeface(boldFace);
			holder.tvTitle.setTextColor(context.getApplicationContext().getResources().getColor(R.color.light_gray));
			// The size is read from a string resource, parsed as a float (a non-numeric value
			// throws NumberFormatException), and then scaled by ClassCommon.getScaleTextSize.
			holder.tvTitle.setTextSize(ClassCommon.getScaleTextSize(context.getApplicationContext(), Float.valueOf(context.getApplicationContext().getString(R.string.common_list_top_line_1))));

			holder.tvValue.setTypeface(face);
			holder.tvValue.setTextColor(context.getApplicationContext().getResources().getColor(R.color.yellow));
			holder.tvValue.setTextSize(ClassCommon.getScaleTextSize(context.getApplicationContext(), Float.valueOf(context.getApplicationContext().getString(R.string.common_list_second_line_1))));

			// The holder is stored as the view's tag so that recycled rows skip the findViewById
			// lookups.
			convertView.setTag(holder);
		}

		String item = items[position];
		final ViewHolderWeatherSetting holder = (ViewHolderWeatherSetting) convertView.getTag();

		if (item != null) {
			// Before the first layout pass the parent height is 0, so only visibility and text are
			// set here and the existing heights are left as they were.
			if (parent.getHeight() > 0) {
				// Example: a parent 600 px high with overlay_max_cnt "6" gives 100 px rows, and a
				// two-line row gets 50 px each for title and value; a value of "0" would divide by
				// zero.
				int height = (parent.getHeight()) / Integer.parseInt(context.getString(R.string.overlay_max_cnt));

				ViewGroup.LayoutParams layoutParams = holder.bg.getLayoutParams();
				layoutParams.height = height;
				holder.bg.setLayoutParams(layoutParams);

				// Visibility is reset on every bind because a recycled view may come from a lower
				// row where the value line was visible.
				if (position < 4) { // position 0 ~ 3
					holder.tvValue.setVisibility(View.GONE);

					layoutParams = holder.tvTitle.getLayoutParams();
					layoutParams.height = height;
					holder.tvTitle.setLayoutParams(layoutParams);
					holder.tvTitle.setGravity(Gravity.CENTER_VERTICAL);
				} else {
					// Title and value each take half the row height, with the title set to the
					// bottom and the value to the top so the two lines meet in the middle.
					layoutParams = holder.tvTitle.getLayoutParams();
					layoutParams.height = height / 2;
					holder.tvTitle.setLayoutParams(layoutParams);
					holder.tvTitle.setGravity(Gravity.BOTTOM);

					layoutParams = holder.tvValue.getLayoutParams();
					layoutParams.height = height / 2;
					holder.tvValue.setLayoutParams(layoutParams);
					holder.tvValue.setGravity(Gravity.TOP);

					holder.tvValue.setVisibility(View.VISIBLE);
					holder.tvValue.setText(strDefaultCityNStation == null ? "No City or Station Selected" : strDefaultCityNStation);
				}
			} else {
				if (position < 4) { // position 0 ~ 3
					holder.tvValue.setVisibility(View.GONE);
				} else {
					holder.tvValue.setVisibility(View.VISIBLE);
					holder.tvValue.setText(strDefaultCityNStation == null ? "No City or Station Selected" : strDefaultCityNStation);
				}
			}

			holder.tvTitle.setText(item);

			// Set click event
			holder.llBg.setOnTouchListener(new View.OnTouchListener() {
				// Returning true consumes every event, so the row keeps getting the gesture
				// through to UP or CANCEL; move events change nothing. Each bind replaces the
				// listener, so the captured position always matches the current row.
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						holder.bg.setBackgroundResource(R.drawable.sysui_listitem_press);
					} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
						holder.bg.setBackgroundResource(R.drawable.sysui_listitem);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						holder.bg.setBackgroundResource(R.drawable.sysui_listitem);
						// Selection fires on any ACTION_UP, including one where the finger has
						// slid off the row.
						pMain.onSelectedItem(position);
					}

					return true;
				}
			});
		}

		return convertView;
	}

	class ViewHolderWeatherSetting {
		public LinearLayout llBg = null;
		public ImageView bg = null;
		public TextView tvTitle = null;
		public TextView tvValue = null;
	}
}
