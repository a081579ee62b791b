/*
 * Maps a thermostat temperature to a 0–180 degree dial angle and back, going through its 0–100
 * percent position within a fixed Celsius or Fahrenheit range, and snaps temperatures to the
 * unit's step. It also holds the wider manual-entry ranges, setpoint comparisons that use either a
 * fixed margin per unit or a margin the caller passes, and small resource and density helpers.
 */
package com.bratevo.tcandroid.module.unified.thermostat;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

public class ThermostatCommon {

	private static final String TAG = "ThermostatCommon";

	public static final float COMPARE_TEMPERATURE = 2f;
	public static final float COMPARE_TEMPERATURE_C = 1f;

	public static final float MIN_ANGLE = 0f;
	public static final float MAX_ANGLE = 180f;
	// Fahrenheit - min : 50, max : 90
	private static final float MIN_TEMPERATURE_F = 50f;
	private static final float MAX_TEMPERATURE_F = 90f;
	private static final float MIN_TEMPERATURE_F_MANUAL = 35f;
	private static final float MAX_TEMPERATURE_F_MANUAL = 200f;
	// Celsius - min : 9, max : 32
	private static final float MIN_TEMPERATURE_C = 9f;
	private static final float MAX_TEMPERATURE_C = 32f;
	private static final float MIN_TEMPERATURE_C_MANUAL = 1.5f;
	private static final float MAX_TEMPERATURE_C_MANUAL = 93f;

	public static final long MANUAL_CONTROL_FADEOUT_TIME = 4000;

	public static int getColor(Context context, int color) {
		return context.getResources().getColor(color);
	}
	
	public static Drawable getDrawable(Context context, int drawable) {
		return context.getResources().getDrawable(drawable);
	}
	
	/**
	 * Scales the value by the system display density and truncates: at density 2.0, 15 gives 30;
	 * it reads system resources, so it needs no Context.
	 */
	public static int dipToPixel(int pxValue) {
		DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
		return (int) (pxValue * displayMetrics.density);
	}

	/**
	 * Linear over min..max; below the minimum it returns 0, but above the maximum it exceeds 100
	 * (Fahrenheit 100 gives 125), so callers must clamp. Fahrenheit 70: (70-50)*100/40 = 50.
	 */
	public static float getTemperatureToPercent(boolean isCelsius, float currentTemperature) {	//from 0 to 100
		float temperatureDiff = currentTemperature - getMinTemperature(isCelsius);
		float maxTemperatureDiff = getMaxTemperature(isCelsius) - getMinTemperature(isCelsius);
		
		if (!(0 > temperatureDiff)) {
			return (temperatureDiff * 100) / maxTemperatureDiff;	//from 0 to 100
		}
		
		return 0;
	}

	/**
	 * Snaps first, then caps the percent at 100 so the angle stays within 0..180; Fahrenheit 70.9
	 * snaps to 70, which is 50 percent and 90 degrees.
	 */
	public static float getTemperatureToAngle(boolean isCelsius, float currentTemperature) {
		currentTemperature = toSteppedTemperature(currentTemperature, isCelsius);
		float temperatureToPercent = getTemperatureToPercent(isCelsius, currentTemperature);
		return getPercentToAngle(temperatureToPercent > 100 ? 100 : temperatureToPercent);
	}

	/**
	 * @param isCelsius
	 * @param angle(degrees)
	 * @return current temperature
	 */
	public static float getAngleToTemperature(boolean isCelsius, float angle) {
		// Inverse of the angle mapping, with no clamping of the angle: Celsius at 90 degrees gives
		// 0.5*23+9 = 20.5, which is then snapped.
		float angleToTemp = (angle / MAX_ANGLE) * (getMaxTemperature(isCelsius) - getMinTemperature(isCelsius)) +
				getMinTemperature(isCelsius);
		return toSteppedTemperature(angleToTemp, isCelsius);
	}

	// Celsius snaps to 0.5 degree steps, Fahrenheit to whole degrees
	private static float toSteppedTemperature(float temperature, boolean isCelsius) {
		int step = isCelsius ? 5 : 10;
		// Multiplies by ten, truncates to int and cuts down to a multiple of the step with integer
		// division: Celsius 21.7 → 217 → 215 → 21.5, Fahrenheit 72.9 → 729 → 720 → 72.0;
		// truncation goes toward zero, so -2.3 Celsius becomes -2.0.
		return ((int) (temperature * 10) / step * step) / 10.0f;
	}
	
	public static float getMaxTemperature(boolean isCelsius) {
		return isCelsius ? MAX_TEMPERATURE_C : MAX_TEMPERATURE_F;
	}

	public static float getMaxTemperatureManual(boolean isCelsius) {
		return isCelsius ? MAX_TEMPERATURE_C_MANUAL : MAX_TEMPERATURE_F_MANUAL;
	}

	public static float getMinTemperature(boolean isCelsius) {
		return isCelsius ? MIN_TEMPERATURE_C : MIN_TEMPERATURE_F;
	}

	public static float getMinTemperatureManual(boolean isCelsius) {
		return isCelsius ? MIN_TEMPERATURE_C_MANUAL : MIN_TEMPERATURE_F_MANUAL;
	}

	public static float getPercentToAngle(float percent) {
		// from 0 to 180 degrees
		return (MAX_ANGLE * percent) / 100;
	}

	public static boolean isOverIncrease(boolean isCelsius, float currentTemperature, float setPointTemperature) {
		// True once the current temperature is within COMPARE_TEMPERATURE (COMPARE_TEMPERATURE_C in
		// Celsius) below the setpoint, or above it. With a setpoint of 72, 70.5 is true and 70 is
		// false, because the comparison is strict.
		if (currentTemperature > setPointTemperature - (isCelsius ? COMPARE_TEMPERATURE_C : COMPARE_TEMPERATURE)) {
			return true;
		}
		return false;
	}

	public static boolean isUnderDecrease(boolean isCelsius, float currentTemperature, float setPointTemperature) {
		// Mirror of isOverIncrease: with a setpoint of 72 Fahrenheit, 73.5 is true and 74 is
		// false.
		if (currentTemperature < setPointTemperature + (isCelsius ? COMPARE_TEMPERATURE_C : COMPARE_TEMPERATURE)) {
			return true;
		}
		return false;
	}

	public static boolean isOverIncreaseDeadband(float currentTemperature, float setPointTemperature, int deadband) {
		// Same test with an integer margin from the caller instead of the unit constants; a
		// deadband of 0 makes it a plain current > setpoint check.
		if (currentTemperature > setPointTemperature - deadband) {
			return true;
		}
		return false;
	}

	public static boolean isUnderDecreaseDeadband(float currentTemperature, float setPointTemperature, int deadband) {
		if (currentTemperature < setPointTemperature + deadband) {
			return true;
		}
		return false;
	}

}
