/*
 * Shows a thermostat override screen: a current and a desired temperature, each with its own scale
 * letter, under fixed English titles. The constructor inflates the layout into this frame and
 * styles every text view with the bold shared font, resource colors and scaled sizes.
 * setThermostatInfo converts both temperatures to float and passes them, with the Celsius flag, to
 * setCurrentTemp and setDesiredTem, which format the numbers and scale letters. It then resizes
 * the desired-temperature text only when the unit differs from the one stored in the isCelsius
 * field.
 */
package com.bratevo.tcandroid.module.thz.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.thz.data.ClassThermostatOverrideInfo;
import com.bratevo.tcandroid.utils.Logger;

public class ThermostatOverrideView extends FrameLayout{
    private static final Logger log = new Logger("ThermostatOverrideView", Logger.Levels.DEBUG);

    private TextView tvCurrentTemp = null;
    private TextView tvCurrentTempScale = null;
    private TextView tvDesiredTemp = null;
    private TextView tvDesiredTempScale = null;

    private boolean	isClimateOn = false;
    private int		mType = -1;
    /**
     * Unit used for the last sizing of the desired temperature. It starts true because the
     * constructor sizes that view with the Celsius resource, so only a Fahrenheit info triggers
     * the first resize.
     */
    boolean isCelsius = true;

    public ThermostatOverrideView(Context context) {
        this(context, null);
    }

    public ThermostatOverrideView(Context context, AttributeSet attrs) {
    	this(context, attrs, 0);
    }

    public ThermostatOverrideView(Context context, AttributeSet attrs, int defStyle) {
    	
        super(context, attrs, defStyle);

        View view = View.inflate(context, R.layout.thz_module_thzoverride_view, this);

        Typeface font = ClassCommon.getBoldFont(context);
        
        // The bottom label and the two titles are only styled and given fixed text here, so they
        // stay local instead of being fields.
        TextView tvBottom = (TextView) view.findViewById(R.id.tv_bottom);
        TextView tvCurrentTempTitle = (TextView) view.findViewById(R.id.tv_current_temp_title);
        
        tvCurrentTemp = (TextView) view.findViewById(R.id.tv_current_temperature);
        tvCurrentTempScale = (TextView) view.findViewById(R.id.tv_current_temperature_scale);
        TextView tvDesiredTempTitle = (TextView) view.findViewById(R.id.tv_desired_temp_title);
        tvDesiredTemp = (TextView) view.findViewById(R.id.tv_temperature);
        tvDesiredTempScale = (TextView) view.findViewById(R.id.tv_temperature_scale);

        tvBottom.setTypeface(font);
        tvBottom.setTextColor(context.getResources().getColor(R.color.thermostat_override_temp));
        tvBottom.setTextSize(ClassCommon.getScaleTextSize(context, Float.valueOf(context.getString(R.string.thermostat_fan_stat))));
        
        tvCurrentTempTitle.setTypeface(font);
        tvCurrentTempTitle.setTextColor(context.getResources().getColor(R.color.thermostat_override_current_temp));
        tvCurrentTempTitle.setTextSize(ClassCommon.getScaleTextSize(context, Float.valueOf(context.getString(R.string.thermostat_fan_stat))));

        tvCurrentTemp.setTypeface(font);
        tvCurrentTemp.setTextColor(context.getResources().getColor(R.color.thermostat_override_current_temp));
        tvCurrentTemp.setTextSize(ClassCommon.getScaleTextSize(context, Float.valueOf(context.getString(R.string.thermostat_current_temperature))));

        tvCurrentTempScale.setTypeface(font);
        tvCurrentTempScale.setTextColor(context.getResources().getColor(R.color.thermostat_override_current_temp));
        tvCurrentTempScale.setTextSize(ClassCommon.getScaleTextSize(context, Float.valueOf(context.getString(R.string.thermostat_current_scale))));

        tvDesiredTempTitle.setTypeface(font);
        tvDesiredTempTitle.setTextColor(context.getResources().getColor(R.color.thermostat_override_desired_temp));
        tvDesiredTempTitle.setTextSize(ClassCommon.getScaleTextSize(context, Float.valueOf(context.getString(R.string.thermostat_fan_stat))));

        tvDesiredTemp.setTypeface(font);
        tvDesiredTemp.setTextColor(context.getResources().getColor(R.color.thermostat_white));
        tvDesiredTemp.setTextSize(ClassCommon.getScaleTextSize(context, Float.valueOf(context.getString(R.string.thermostat_override_temperature))));

        tvDesiredTempScale.setTypeface(font);
        tvDesiredTempScale.setTextColor(context.getResources().getColor(R.color.thermostat_white));
        tvDesiredTempScale.setTextSize(ClassCommon.getScaleTextSize(context, Float.valueOf(context.getString(R.string.thermostat_override_scale))));
        
        tvBottom.setText("Override Temperature");
        tvCurrentTempTitle.setText("Current Temp.");
        tvDesiredTempTitle.setText("Desired Temp.");

        // In landscape the current-temperature scale letter loses its margins. The cast requires
        // that view's parent in the layout to be a RelativeLayout, and the params object is
        // changed in place while still inside the constructor.
        if (TCApp.isOrientationLandscape()) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)tvCurrentTempScale.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
        }
    }

    //Handle UI Update here.
    public void setThermostatInfo(final ClassThermostatOverrideInfo info) {

        if(info == null) return;

		log.print("~~~ setThermostatInfo() ~~");

		// Float.valueOf turns each value into a float for the setters, which take the Celsius flag
		// directly instead of reading the isCelsius field.
		setCurrentTemp(Float.valueOf(info.getCurrentTemp()),info.isCelsius());
		setDesiredTem(Float.valueOf(info.getDesiredTemp()), info.isCelsius());

		// Comparing with the stored unit resizes only on a change, so two Fahrenheit updates in a
		// row apply the basic size once.
		if(isCelsius != info.isCelsius()){
			isCelsius = info.isCelsius();
			if(info.isCelsius()){
				tvDesiredTemp.setTextSize(ClassCommon.getScaleTextSize(getContext(), Float.valueOf(getContext().getString(R.string.thermostat_override_temperature))));
			}else{
				tvDesiredTemp.setTextSize(ClassCommon.getScaleTextSize(getContext(), Float.valueOf(getContext().getString(R.string.thermostat_override_temperature_basic))));
			}
		}
    }

    /**
     * The parameter shadows the isCelsius field, so a direct call neither reads nor updates the
     * stored unit. Celsius keeps the float text, so 21.5 shows "21.5˚" and 22 shows "22.0˚".
     * Fahrenheit casts to int, which drops the fraction toward zero, so 71.9 shows "71˚".
     */
    public void setCurrentTemp(float currentTemp, boolean isCelsius){
		if(isCelsius)
			tvCurrentTemp.setText(currentTemp+"\u02DA");
		else
			tvCurrentTemp.setText((int)currentTemp+"\u02DA");
		tvCurrentTempScale.setText((isCelsius? "C" : "F"));
	}
	
	/**
	 * Formats the desired value the same way as setCurrentTemp. A direct call leaves the desired
	 * text size as it was, even when the unit differs from the stored one.
	 */
	public void setDesiredTem(float desiredTemp, boolean isCelsius){
		if(isCelsius)
			tvDesiredTemp.setText(desiredTemp+"\u02DA");
		else
			tvDesiredTemp.setText((int)desiredTemp+"\u02DA");
		tvDesiredTempScale.setText((isCelsius? "C" : "F"));
	}
}
