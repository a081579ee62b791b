/*
 * A compound LinearLayout that shows one day's weather entry: a weekday label, a temperature
 * range, a condition icon and an overlay text. Both constructors run init, which inflates the item
 * layout into this view and styles the three text views. Callers then fill the entry through the
 * setters. Icons are found by drawable name at runtime, not by a compiled resource id.
 */
package com.bratevo.tcandroid.module.datentime.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.common.ClassCommon;

public class DateNTimeWeatherView extends LinearLayout {
	
	/**
	 * Kept so setWeatherIcon can look up resources and the package name after construction.
	 */
	Context mCtx;
	
    private TextView mWeekDay;
    private TextView mTemp;
    private ImageView mWeatherIcon;
    private TextView mOverlayTxt;
    private int idx;

	public DateNTimeWeatherView(Context context) {
		super(context);
		init(context);
	}
	
	public DateNTimeWeatherView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	
	
    private void init (Context context) {
    	
    	mCtx = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this with attachToRoot true makes the inflated children direct content of this
        // layout, so the findViewById calls below search them.
        inflater.inflate(R.layout.date_n_time_custom_item, this, true);

        mWeekDay = (TextView)findViewById(R.id.date_n_time_custom_item_weekday);
        mTemp = (TextView)findViewById(R.id.date_n_time_custom_item_temp);
        mOverlayTxt = (TextView)findViewById(R.id.date_n_time_custom_item_condition_overlay_text);
        mWeatherIcon =  (ImageView)findViewById(R.id.date_n_time_custom_item_condition);
        
        Typeface mFont = ClassCommon.getFont(context);
        mWeekDay.setTypeface(mFont);
        mWeekDay.setTextColor(getResources().getColor(R.color.date_n_time_gray));
        // Sizes come from string resources parsed as floats: dnt_basic for weekday and
        // temperature, dnt_small for the overlay. A non-numeric string would throw
        // NumberFormatException here.
        mWeekDay.setTextSize(ClassCommon.getScaleTextSize(context, 
        		Float.valueOf(context.getString(R.string.dnt_basic))));
        mTemp.setTypeface(mFont);
        mTemp.setTextColor(getResources().getColor(R.color.date_n_time_gray));
        mTemp.setTextSize(ClassCommon.getScaleTextSize(context, 
        		Float.valueOf(context.getString(R.string.dnt_basic))));
        mOverlayTxt.setTypeface(mFont);
        mOverlayTxt.setTextColor(getResources().getColor(R.color.date_n_time_gray));
        mOverlayTxt.setTextSize(ClassCommon.getScaleTextSize(context, 
        		Float.valueOf(context.getString(R.string.dnt_small))));
        
        
    }

    public void setWeatherIconSize(int size){
       // Width and height are capped at the same value, so the icon's bounds stay square.
       mWeatherIcon.setMaxHeight(size);
       mWeatherIcon.setMaxWidth(size);
    }
    
    public void setWeekDay(String str){
        mWeekDay.setText(str);
    }
    
    /**
     * Each missing or empty value becomes two spaces, so ("12","20") gives "12° - 20°" and
     * (null,"20") gives "   - 20°".
     */
    public void setTemp(String str_1, String str_2){
    	String str = "";
    	if(str_1!=null && str_1.length()>0)
    		str += str_1 + "°";
    	else str += "" + "  ";
    	str += " - ";
    	if(str_2!=null && str_2.length()>0)
    		str += str_2 + "°";
    	else str += "  ";
        mTemp.setText(str);
    }

    
    public void setWeatherIcon(int cond){
    	
    	// The condition code is zero-padded to three digits after the configured prefix, so cond 7
    	// yields prefix + "007".
    	String icon_res_num = mCtx.getString(R.string.weather_icon_name) + String.format("%03d", cond);
    	// getIdentifier returns 0 when no drawable of that name exists in this package.
    	int resID = mCtx.getResources().getIdentifier(icon_res_num,
    			"drawable", mCtx.getPackageName());
    	mWeatherIcon.setImageResource(resID);
    }
    
    public void setWeatherIcon(String drawableName){
    	int resID = mCtx.getResources().getIdentifier(drawableName,
    			"drawable", mCtx.getPackageName());
    	mWeatherIcon.setImageResource(resID);
    }
	

}
