/*
 * Fills the current conditions card for each weather entry, with temperature, sky icon, city,
 * rain, wind, humidity, dew point, pressure, station and update time. getView inflates a row only
 * when no recycled view is supplied, and initView then finds and styles every child view once,
 * keeping them in a holder stored as the row's tag. On each bind, the entry's isEnglish flag picks
 * metric or imperial unit labels. An alert button appears only for entries that flag an alert, and
 * its clicks go to the WeatherDefault screen passed in at construction.
 */
package com.bratevo.tcandroid.module.rss.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.rss.WeatherDefault;
import com.bratevo.tcandroid.module.rss.data.ClassWeatherDefaultInfo;

import java.util.ArrayList;

public class AdapterWeatherDefault extends ArrayAdapter<ClassWeatherDefaultInfo> {
	private Context context = null;
	/**
	 * Receives clicks from the alert button; it is only called when an entry has an alert to show.
	 */
	private WeatherDefault pMain = null;
	/**
	 * The same list given to the superclass; getCount, getItem, getView and setItems all read or
	 * write it directly.
	 */
	private ArrayList<ClassWeatherDefaultInfo> items = null;
	private Typeface face = null;

	class ViewHolderWeatherDefault 
	{
		LinearLayout llBackGround = null;
		TextView tvTemperature = null;
		TextView tvTemperatureScale = null;
		ImageView imgWeatherIcon = null;
		TextView tvWeather = null;
		TextView tvNameOfCity = null;
		TextView tvNameOfCityComment = null;
		TextView tvRain = null;
		TextView tvWind = null;
		TextView tvHumidity = null;
		TextView tvDewPoint = null;
		TextView tvBarometricPressure = null;
		TextView tvMonitoringStation = null;
		TextView tvUpdateDate = null;
		ImageButton iBtnAlert = null;
   	}
	
	public AdapterWeatherDefault(Context context, int textViewResourceId,
			ArrayList<ClassWeatherDefaultInfo> objects, WeatherDefault pMain) 
	{
		super(context, textViewResourceId, objects);
		this.context = context;
		this.pMain = pMain;
		this.items = objects;
		this.face =  ClassCommon.getFont(context.getApplicationContext());
	}
	
	@Override
	public int getCount() {
		return this.items.size();
	}

	/**
	 * Reads the shared list directly, so an entry replaced through setItems is returned here
	 * straight away.
	 */
	@Override
	public ClassWeatherDefaultInfo getItem(int position) {
		return items.get(position);
	}
	
	/**
	 * Runs once per inflated row: it looks up each child view, sets its colour and scaled size,
	 * and gives back a holder for getView to store as the view's tag.
	 */
	private ViewHolderWeatherDefault initView(View h_view)
	{
		ViewHolderWeatherDefault holder = new ViewHolderWeatherDefault();
		// 뷰객체를 붙여준다.
		holder.tvTemperature = (TextView) h_view.findViewById(R.id.tv_temperature);
		holder.tvTemperature.setTextColor(context.getApplicationContext().getResources().getColor(R.color.white));
		// COMPLEX_UNIT_SP makes the size count in scale-independent pixels, so the user's font
		// scale setting also applies.
		holder.tvTemperature.setTextSize(TypedValue.COMPLEX_UNIT_SP ,ClassCommon.getScaleTextSize(context.getApplicationContext(),Float.valueOf(context.getApplicationContext().getString(R.string.rss_weathe_temperature)).floatValue()));
		holder.tvTemperatureScale = (TextView) h_view.findViewById(R.id.tv_temperature_scale);
		holder.tvTemperatureScale.setTextColor(context.getApplicationContext().getResources().getColor(R.color.light_gray));
		holder.tvTemperatureScale.setTextSize(TypedValue.COMPLEX_UNIT_SP ,ClassCommon.getScaleTextSize(context.getApplicationContext(),Float.valueOf(context.getApplicationContext().getString(R.string.rss_weathe_scale)).floatValue()));
		holder.imgWeatherIcon = (ImageView) h_view.findViewById(R.id.img_weather_icon);
		holder.tvWeather = (TextView) h_view.findViewById(R.id.tv_weather);
		holder.tvWeather.setTextColor(context.getApplicationContext().getResources().getColor(R.color.light_gray));
		holder.tvWeather.setTextSize(TypedValue.COMPLEX_UNIT_SP ,ClassCommon.getScaleTextSize(context.getApplicationContext(),Float.valueOf(context.getApplicationContext().getString(R.string.rss_weathe_conditions)).floatValue()));
		holder.tvNameOfCity = (TextView) h_view.findViewById(R.id.tv_name_of_city);
		holder.tvNameOfCity.setTextColor(context.getApplicationContext().getResources().getColor(R.color.light_gray));
		holder.tvNameOfCity.setTextSize(TypedValue.COMPLEX_UNIT_SP ,ClassCommon.getScaleTextSize(context.getApplicationContext(),Float.valueOf(context.getApplicationContext().getString(R.string.rss_weathe_conditions)).floatValue()));
		holder.tvNameOfCityComment = (TextView) h_view.findViewById(R.id.tv_name_of_city_comment);
		holder.tvNameOfCityComment.setTextColor(context.getApplicationContext().getResources().getColor(R.color.white));
		holder.tvNameOfCityComment.setTextSize(TypedValue.COMPLEX_UNIT_SP ,ClassCommon.getScaleTextSize(context.getApplicationContext(),Float.valueOf(context.getApplicationContext().getString(R.string.rss_weathe_conditions)).floatValue()));
		holder.tvRain = (TextView) h_view.findViewById(R.id.tv_rain);
		holder.tvRain.setTextColor(context.getApplicationContext().getResources().getColor(R.color.light_gray));
		holder.tvRain.setTextSize(TypedValue.COMPLEX_UNIT_SP ,ClassCommon.getScaleTextSize(context.getApplicationContext(),Float.valueOf(context.getApplicationContext().getString(R.string.rss_weathe_conditions)).floatValue()));
		holder.tvWind = (TextView) h_view.findViewById(R.id.tv_wind);
		holder.tvWind.setTextColor(context.getApplicationContext().getResources().getColor(R.color.light_gray));
		holder.tvWind.setTextSize(TypedValue.COMPLEX_UNIT_SP ,ClassCommon.getScaleTextSize(context.getApplicationContext(),Float.valueOf(context.getApplicationContext().getString(R.string.rss_weathe_conditions)).floatValue()));
		holder.tvHumidity = (TextView) h_view.findViewById(R.id.tv_humidity);
		holder.tvHumidity.setTextColor(context.getApplicationContext().getResources().getColor(R.color.light_gray));
		holder.tvHumidity.setTextSize(TypedValue.COMPLEX_UNIT_SP ,ClassCommon.getScaleTextSize(context.getApplicationContext(),Float.valueOf(context.getApplicationContext().getString(R.string.rss_weathe_conditions)).floatValue()));
		holder.tvDewPoint = (TextView) h_view.findViewById(R.id.tv_dew_point);
		holder.tvDewPoint.setTextColor(context.getApplicationContext().getResources().getColor(R.color.light_gray));
		holder.tvDewPoint.setTextSize(TypedValue.COMPLEX_UNIT_SP ,ClassCommon.getScaleTextSize(context.getApplicationContext(),Float.valueOf(context.getApplicationContext().getString(R.string.rss_weathe_conditions)).floatValue()));
		holder.tvBarometricPressure = (TextView) h_view.findViewById(R.id.tv_barometric_pressure);
		holder.tvBarometricPressure.setTextColor(context.getApplicationContext().getResources().getColor(R.color.light_gray));
		holder.tvBarometricPressure.setTextSize(TypedValue.COMPLEX_UNIT_SP ,ClassCommon.getScaleTextSize(context.getApplicationContext(),Float.valueOf(context.getApplicationContext().getString(R.string.rss_weathe_conditions)).floatValue()));
		holder.tvMonitoringStation = (TextView) h_view.findViewById(R.id.tv_monitoring_station);
		holder.tvMonitoringStation.setTextColor(context.getApplicationContext().getResources().getColor(R.color.light_gray));
		// The station and update time lines use the small size resource, while the other detail
		// lines use the conditions size.
		holder.tvMonitoringStation.setTextSize(TypedValue.COMPLEX_UNIT_SP ,ClassCommon.getScaleTextSize(context.getApplicationContext(),Float.valueOf(context.getApplicationContext().getString(R.string.rss_weathe_small)).floatValue()));
		holder.tvUpdateDate = (TextView) h_view.findViewById(R.id.tv_update_date);
		holder.tvUpdateDate.setTextColor(context.getApplicationContext().getResources().getColor(R.color.light_gray));
		holder.tvUpdateDate.setTextSize(TypedValue.COMPLEX_UNIT_SP ,ClassCommon.getScaleTextSize(context.getApplicationContext(),Float.valueOf(context.getApplicationContext().getString(R.string.rss_weathe_small)).floatValue()));
		holder.iBtnAlert = (ImageButton) h_view.findViewById(R.id.ibtn_alert);
		// Hidden by default; getView shows it only for entries that flag an alert.
		holder.iBtnAlert.setVisibility(View.GONE);
		
		// When no custom font was loaded, the views keep the default typeface from the layout.
		if(face != null){
			holder.tvTemperature.setTypeface(face);
			holder.tvTemperatureScale.setTypeface(face);
			holder.tvWeather.setTypeface(face);
			holder.tvNameOfCity.setTypeface(face);
			holder.tvNameOfCityComment.setTypeface(face);
			holder.tvRain.setTypeface(face);
			holder.tvWind.setTypeface(face);
			holder.tvHumidity.setTypeface(face);
			holder.tvDewPoint.setTypeface(face);
			holder.tvBarometricPressure.setTypeface(face);
			holder.tvMonitoringStation.setTypeface(face);
			holder.tvUpdateDate.setTypeface(face);
		}
		
		return holder;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolderWeatherDefault holder = null;
		View v = convertView;
		
		if (v == null) 
		{
			LayoutInflater vi = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.rss_module_weather_default_item, null);
			// Only a freshly inflated view needs a holder; a recycled view already has one in its
			// tag, which is read just below.
			holder = initView(v);
			v.setTag(holder);
		}
		
		ClassWeatherDefaultInfo sInfo = items.get(position);
		holder = (ViewHolderWeatherDefault) v.getTag(); 
		
		if (sInfo != null)
		{			
			// English units: Fahrenheit, inches, miles
			boolean isFahrenheit = false;
			boolean isInches = false;
			boolean isMiles = false;
				
			// One flag switches all three units together: with isEnglish true, the labels become
			// F, inches and mph, and otherwise they are C, mm, kph and mb.
			if (sInfo.isEnglish())
			{	
				isFahrenheit = true;
				isInches = true;
				isMiles = true;
			}
			
			holder.tvTemperature.setText(sInfo.getTemperature() + "º");	
			holder.tvTemperatureScale.setText(!isFahrenheit ? "C" : "F");
			// The icon is looked up by drawable name at runtime through getIdentifier, which
			// returns 0 when no drawable has that name.
			holder.imgWeatherIcon.setImageResource(context.getApplicationContext().getResources().getIdentifier(sInfo.getWeatherImgName(), "drawable", 
					context.getApplicationContext().getPackageName()));
			holder.tvWeather.setText(sInfo.getStrWeatherState());
			holder.tvNameOfCity.setText(sInfo.getNameOfCity());
			holder.tvNameOfCityComment.setText("Current Conditions:");
			// In inches the unit is written as a double-quote mark, so 0.5 inches reads as Rain:
			// 0.5".
			holder.tvRain.setText("Rain: " + sInfo.getRain() + (!isInches ? " mm" : "\""));
			holder.tvWind.setText("Wind: " + sInfo.getWind() + (!isMiles ? " kph" : " mph"));
			holder.tvHumidity.setText("Humidity: " + sInfo.getHumidity() + "%");
			holder.tvDewPoint.setText("Dew Point: " + sInfo.getDewPoint() + "º");
			// Pressure uses the same inch switch, giving a value with a double-quote mark in
			// English units and mb otherwise.
			holder.tvBarometricPressure.setText("Barometric Pressure: " + sInfo.getBarometricPressure()+ (!isInches ? "mb" : "\""));
			holder.tvMonitoringStation.setText(sInfo.getMonitoringStation());
			holder.tvUpdateDate.setText(sInfo.getUpdateDate());
			
			if(sInfo.isShowAlert()){
				holder.iBtnAlert.setVisibility(View.VISIBLE);
				// A new listener is attached on every bind, so a recycled row always forwards the
				// clicked button view to pMain.osClick.
				holder.iBtnAlert.setOnClickListener( new View.OnClickListener() {			
					@Override
				     public void onClick(View v) {
						pMain.osClick(v);
					}
				});
			}
			else{
				// Hiding the button here matters, because a recycled view may still show it from
				// an earlier entry that had an alert.
				holder.iBtnAlert.setVisibility(View.GONE);
			}
		}
		else
		{
			// A null entry blanks every field and hides the alert button, so nothing from an
			// earlier entry shows in a recycled row.
			holder.tvTemperature.setText(" ");	
			holder.tvTemperatureScale.setText(" ");
			holder.imgWeatherIcon.setImageDrawable(null);
			holder.tvWeather.setText(" ");
			holder.tvNameOfCity.setText(" ");
			holder.tvNameOfCityComment.setText(" ");
			holder.tvRain.setText(" ");
			holder.tvWind.setText(" ");
			holder.tvHumidity.setText(" ");
			holder.tvDewPoint.setText(" ");
			holder.tvBarometricPressure.setText(" ");
			holder.tvMonitoringStation.setText(" ");
			holder.tvUpdateDate.setText(" ");
			holder.iBtnAlert.setVisibility(View.GONE);
		}
		
		return v;
	}
	
	/**
	 * Replaces one entry in the shared list in place; nothing here asks the list view to redraw.
	 */
	public void setItems(int iPos, ClassWeatherDefaultInfo sItem) {
		this.items.set(iPos, sItem);
	}	
}
