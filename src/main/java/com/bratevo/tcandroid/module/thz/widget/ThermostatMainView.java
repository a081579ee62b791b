/*
 * Shows a thermostat's current status in a layout inflated into this frame. The constructor
 * inflates the layout, finds six text views and styles each with the shared font, a resource color
 * and a scaled text size. setThermostatInfo copies fan, HVAC, program, temperature and
 * comfort-range text from one info object into those views. It recolors two of them by numeric
 * codes and passes the background code to setBackgroundImage, which keeps the last applied code in
 * mType so that a repeated code leaves the background untouched.
 */
package com.bratevo.tcandroid.module.thz.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.thz.data.ClassThermostatInfo;
import com.bratevo.tcandroid.utils.Logger;

public class ThermostatMainView extends FrameLayout {
    /**
     * Shared by every instance; prints at debug level under a fixed tag.
     */
    private static final Logger log = new Logger("ThermostatView", Logger.Levels.DEBUG);

    private TextView tvFanState = null;
    private TextView tvHvacState = null;
    private TextView tvProgramMode = null;
    private TextView tvTemperature = null;
    private TextView tvTemperatureScale = null;
    private TextView tvComfortRangeSet = null;

    private boolean isClimateOn = false;
    /**
     * Last background code applied. Its start value of -1 matches none of the handled codes 0 to
     * 3, so the first call with one of those codes always reaches the switch.
     */
    private int mType = -1;


    public ThermostatMainView(Context context) {
        // Instances created in code pass a null attribute set and a zero default style down to the
        // three-argument constructor, so all styling happens there.
        this(context, null);
    }

    public ThermostatMainView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThermostatMainView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        // Inflating with this as the root attaches the layout's views to this frame, so the
        // lookups below search this view's own subtree.
        View view = View.inflate(context, R.layout.thz_module_thz_view, this);

        Typeface font = ClassCommon.getFont(context);

        tvFanState = (TextView) view.findViewById(R.id.tv_fan_state);
        tvHvacState = (TextView) view.findViewById(R.id.tv_hvac_state);
        tvProgramMode = (TextView) view.findViewById(R.id.tv_program_mode);
        tvTemperature = (TextView) view.findViewById(R.id.tv_temperature);
        tvTemperatureScale = (TextView) view.findViewById(R.id.tv_temperature_scale);
        tvComfortRangeSet = (TextView) view.findViewById(R.id.tv_comfort_range_set);

        tvFanState.setTypeface(font);
        tvFanState.setTextColor(getContext().getResources().getColor(R.color.light_gray));
        // Each size is a resource string parsed with Float.valueOf, so a non-numeric string throws
        // NumberFormatException here; the parsed value is then scaled by
        // ClassCommon.getScaleTextSize. The program-mode and comfort-range views below reuse this
        // same fan-state size string.
        tvFanState.setTextSize(ClassCommon.getScaleTextSize(getContext(), Float.valueOf(getContext().getString(R.string.thermostat_fan_stat))));

        tvHvacState.setTypeface(font);
        tvHvacState.setTextColor(getContext().getResources().getColor(R.color.light_gray));
        tvHvacState.setTextSize(ClassCommon.getScaleTextSize(getContext(), Float.valueOf(getContext().getString(R.string.thermostat_fan_stat))));

        tvProgramMode.setTypeface(font);
        tvProgramMode.setTextColor(getContext().getResources().getColor(R.color.white));
        tvProgramMode.setTextSize(ClassCommon.getScaleTextSize(getContext(), Float.valueOf(getContext().getString(R.string.thermostat_fan_stat))));

        tvTemperature.setTypeface(font);
        tvTemperature.setTextColor(getContext().getResources().getColor(R.color.thermostat_white));
        tvTemperature.setTextSize(ClassCommon.getScaleTextSize(getContext(), Float.valueOf(getContext().getString(R.string.thermostat_temperature))));

        tvTemperatureScale.setTypeface(font);
        tvTemperatureScale.setTextColor(getContext().getResources().getColor(R.color.thermostat_white));
        tvTemperatureScale.setTextSize(ClassCommon.getScaleTextSize(getContext(), Float.valueOf(getContext().getString(R.string.thermostat_scale))));

        tvComfortRangeSet.setTypeface(font);
        tvComfortRangeSet.setTextColor(getContext().getResources().getColor(R.color.light_gray));
        tvComfortRangeSet.setTextSize(ClassCommon.getScaleTextSize(getContext(), Float.valueOf(getContext().getString(R.string.thermostat_fan_stat))));
    }

    //Handle UI Update here.
    public void setThermostatInfo(final ClassThermostatInfo info) {

        // A null info leaves every view and the background as they were.
        if(info == null) return;

        log.print("~~~ setThermostatInfo() ~~");
        // The background is handled first; the texts below are set whether or not the code
        // changed.
        setBackgroundImage(info.getBgType());

        tvFanState.setText(info.getStrFanState());
        tvHvacState.setText(info.getStrStateOfHVAC());
        tvProgramMode.setText(info.getProgramMode());
        tvTemperature.setText(info.getTemperature() + "\u02DA");
        tvTemperatureScale.setText((info.isCelsius()? "C" : "F"));
        tvComfortRangeSet.setText(info.getStrComfortRangeSet());
        // Zero means gray; 2 means light blue; any other value means yellow.
        if(info.getColorComfortRangeSet() == 0){
            tvComfortRangeSet.setTextColor(getContext().getApplicationContext().getResources().getColor(R.color.light_gray));
        }else if(info.getColorComfortRangeSet() == 2){
            tvComfortRangeSet.setTextColor(getContext().getApplicationContext().getResources().getColor(R.color.light_blue));
        }else{
            tvComfortRangeSet.setTextColor(getContext().getApplicationContext().getResources().getColor(R.color.yellow));
        }

        // 0 restores the starting light gray, 1 is yellow and 2 light blue; any other value keeps
        // the current color.
        if(info.getColorStateOfHVAC() == 0){
            tvHvacState.setTextColor(getContext().getApplicationContext().getResources().getColor(R.color.light_gray));
        }else if(info.getColorStateOfHVAC() == 1){
            tvHvacState.setTextColor(getContext().getApplicationContext().getResources().getColor(R.color.yellow));
        }else if(info.getColorStateOfHVAC() == 2){
            tvHvacState.setTextColor(getContext().getApplicationContext().getResources().getColor(R.color.light_blue));
        }
    }

    public void setBackgroundImage(int type)
    {
        // This flag is set true before the duplicate check, so only a call that actually runs case
        // 3 leaves it false.
        isClimateOn = true;
        // The same code as last time skips the view lookup and the resource reload.
        if(mType==type)
            return;

        // The background goes on the inflated child with this id, not on the frame itself.
        View parent = findViewById(R.id.id_thz_bg);

        // mType is stored before the switch, so a code outside 0 to 3 is remembered but changes no
        // background, and a later call with that same code returns early.
        mType = type;
        switch (mType)
        {
            case 0:
                log.print("BACKGROUND_TYPE_IDLE");
                parent.setBackgroundResource(R.drawable.thermo_idle_window);
                break;

            case 1:
                log.print("BACKGROUND_TYPE_HEATING");
                parent.setBackgroundResource(R.drawable.thermo_heat_window);
                break;

            case 2:
                log.print("BACKGROUND_TYPE_COOLING");
                parent.setBackgroundResource(R.drawable.thermo_cool_window);
                break;

            case 3:
                log.print("BACKGROUND_TYPE_OFF");
                parent.setBackgroundResource(R.drawable.thermo_off_window);
                isClimateOn = false;
                break;
        }
    }
}
