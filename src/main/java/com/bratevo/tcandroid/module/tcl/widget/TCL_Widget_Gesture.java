/*
 * A view that places itself in an AbsoluteLayout and turns swipes into fling callbacks on the main
 * module. The constructor attaches a SwipeDetector to this view, and onTouchEvent passes every
 * touch to it. The detector's listener maps each swipe direction to an integer code and calls
 * main.onFling with that code and the widget id. showDisplay copies data.pos, scales it by the
 * module-wide width and height rates, and uses the result as the layout's size and origin.
 */
package com.bratevo.tcandroid.module.tcl.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.bratevo.tcandroid.custom.SwipeDetector;
import com.bratevo.tcandroid.module.tcl.TCLMainModule;
import com.bratevo.tcandroid.module.tcl.data.EtcData;
import com.bratevo.tcandroid.module.tcl.data.TCLMap;
import com.bratevo.tcandroid.utils.Logger;

public class TCL_Widget_Gesture extends View {
	private final static Logger log = new Logger("TCL_Widget_Gesture", Logger.Levels.DEBUG);

	private SwipeDetector mSwipeDetector;
	private int width;
	private int height;

	/**
	 * These codes are the values main.onFling receives, so they must match what it expects: 0 is
	 * up, 1 is down, 2 is leftward, 3 is rightward.
	 */
	private final int SWIPE_BOTTOM_TO_TOP = 0;
	private final int SWIPE_TOP_TO_BOTTOM = 1;
	private final int SWIPE_RIGHT_TO_LEFT = 2;
	private final int SWIPE_LEFT_TO_RIGHT = 3;

	private TCLMap.RECT m_Rect = null;
	private EtcData data;

	public TCL_Widget_Gesture(Context context,String widgetId, final TCLMainModule main, EtcData data) {
		super(context);
		this.data = data;

		mSwipeDetector = new SwipeDetector(this);
		// A swipe type that none of the four branches matches sends no callback.
		mSwipeDetector.setOnSwipeListener(new SwipeDetector.onSwipeEvent() {
			@Override
			public void SwipeEventDetected(View v, SwipeDetector.SwipeTypeEnum et) {
				log.print("SwipeEventDetected");
				if (et == SwipeDetector.SwipeTypeEnum.RIGHT_TO_LEFT) {
					log.print("RIGHT_TO_LEFT");
					main.onFling(SWIPE_RIGHT_TO_LEFT, widgetId);
				} else if (et == SwipeDetector.SwipeTypeEnum.LEFT_TO_RIGHT){
					log.print("LEFT_TO_RIGHT");
					main.onFling(SWIPE_LEFT_TO_RIGHT, widgetId);
				} else if (et == SwipeDetector.SwipeTypeEnum.TOP_TO_BOTTOM){
					log.print("TOP_TO_BOTTOM");
					main.onFling(SWIPE_TOP_TO_BOTTOM, widgetId);
				} else if (et == SwipeDetector.SwipeTypeEnum.BOTTOM_TO_TOP){
					log.print("BOTTOM_TO_TOP");
					main.onFling(SWIPE_BOTTOM_TO_TOP, widgetId);
				}
			}
		});

		showDisplay();
	}

	public void showDisplay() {
		setLayout(data.pos);
	}

	public void setLayout(TCLMap.RECT pos) {
		try {
			// The scaling is done on a copy so that data.pos keeps the unscaled design
			// coordinates.
			m_Rect = new TCLMap.RECT();
			m_Rect.left = pos.left;
			m_Rect.right = pos.right;
			m_Rect.top = pos.top;
			m_Rect.bottom = pos.bottom;
			setRect(m_Rect);

			int	left = (int) m_Rect.left;
			int	top = (int) m_Rect.top;
			// Example: left 100, right 300 and a width rate of 1.5 give 150 and 450, so the width
			// is 300 pixels.
			width = (int) (m_Rect.right - m_Rect.left);
			height = (int) (m_Rect.bottom - m_Rect.top);
			setLayoutParams(new AbsoluteLayout.LayoutParams(width,height, left, top));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Whether the touch counts as consumed depends entirely on what the detector returns.
		return mSwipeDetector.onTouch(this, event);
	}

	private void setRect(TCLMap.RECT r) {
		double wRate = TCLMainModule.m_dTCLWidthRate;
		double hRate = TCLMainModule.m_dTCLHeightRate;
		// The cast to long drops the fraction, so 2.7 becomes 2.
		r.left 		= (long) (r.left * wRate);
		r.right 		= (long) (r.right * wRate);
		r.top 		= (long) (r.top * hRate);
		r.bottom    = (long) (r.bottom * hRate);
	}
}
