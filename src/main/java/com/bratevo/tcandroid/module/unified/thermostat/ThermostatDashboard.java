/*
 * Custom view that draws one drawable rotated by the current temperature's dial angle, clipped to
 * the top half of a centred square. updateThermostatInfo stores the data and invalidates,
 * onMeasure fixes the square's size, offset and clip, and onDraw translates, clips and rotates
 * around the square's centre.
 */
package com.bratevo.tcandroid.module.unified.thermostat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.module.unified.thermostat.data.ThermostatInfo;

@SuppressLint("NewApi")
public class ThermostatDashboard extends View {
	private static String TAG = "ThermostatDashboard";

	private int mDx, mDy;
	private float mCenterX, mCenterY;

	private Context mContext;
	private Rect mClipRect;

	private Drawable mThermCurrent;

	private int mBottomLayoutHeight;

	// set & reset by updateThermostatInfo()
	private ThermostatInfo mCurrentThermostatInfo = null;

	public ThermostatDashboard(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public ThermostatDashboard(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public ThermostatDashboard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	public void updateThermostatInfo(ThermostatInfo thermostatInfo) {
		mCurrentThermostatInfo = thermostatInfo;
		invalidate();
	}

	/**
	 * Runs from every constructor, so the drawable and bottom height exist before the first
	 * onMeasure uses them.
	 */
	public void init() {
		mThermCurrent = ThermostatCommon.getDrawable(mContext, R.drawable.thermcurrent);
		mBottomLayoutHeight = (int) mContext.getResources().getDimension(R.dimen.bottom_layout_height);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

		// super.onMeasure sets the measured size; everything after it only derives drawing
		// geometry.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// The square side is the smaller of 98 percent of the width and 98 percent of the height
		// plus the bottom layout. Width 1000, height 600, bottom 100: height 686, side 686, mDx
		// 157, mDy 0, centre 343.
		measuredHeight += mBottomLayoutHeight;
		int min = (int) (((float) measuredWidth) * 0.98f);
		measuredHeight *= 0.98f;
		if (measuredHeight < min) {
			min = measuredHeight;
		}
		mDx = (measuredWidth - min) / 2;
		mDy = (measuredHeight - min) / 2;
		mCenterX = mCenterY = min / 2;
		mThermCurrent.setBounds(0, 0, min, min);
		// The clip is the top half of the square and is applied before rotating, so it stays fixed
		// while the drawable turns beneath it.
		if (mClipRect == null) {
			mClipRect = new Rect(0, 0, min, (int) mCenterY);
		} else {
			mClipRect.right = min;
			mClipRect.bottom = (int) mCenterY;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn until data has been supplied.
		if (mCurrentThermostatInfo == null) {
			return;
		}

		canvas.translate(mDx, mDy);

		float currentTemp = mCurrentThermostatInfo.getCurrentTemperature();

		boolean isCelsius = mCurrentThermostatInfo.isCelsius();

		float currentAngle = ThermostatCommon.getTemperatureToAngle(isCelsius, currentTemp);

		canvas.save();
		canvas.clipRect(mClipRect);
		canvas.rotate(currentAngle, mCenterX, mCenterY);
		mThermCurrent.draw(canvas);
		canvas.restore();
	}
}
