/*
 * Draws and drives a seek bar that is either a single slider or a two-thumb range, built from four
 * bitmaps: background, progress fill and two indicators. init takes orientation and inversion from
 * data.btType and scales every size by TCLMainModule's width and height rates. It lays out
 * widgetRect in parent coordinates, and the background, fill and indicator rects in the view's own
 * coordinates. onDraw paints those rects, while onTouchEvent, setProgressIndicator1/2 and setValue
 * change them and the shared EtcData record. The getters turn rect edges back into percentages,
 * and drags are reported through the onProgressChanged callback.
 */
package com.bratevo.tcandroid.module.tcl.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.bratevo.tcandroid.module.tcl.TCLMainModule;
import com.bratevo.tcandroid.module.tcl.data.EtcData;
import com.bratevo.tcandroid.module.tcl.data.Rui;
import com.bratevo.tcandroid.module.tcl.data.TCLMap;

public class TCL_Widget_HybridProgress extends View {

	/**
	 * Receives drag results: action is the MotionEvent action (ACTION_MOVE or ACTION_UP).
	 * progress1 is the percentage from the start edge to the first indicator. progress2 is the
	 * percentage from the far edge back to the second indicator, and is 0 unless range mode is on.
	 */
	public interface onProgressChanged {
		void progress(TCL_Widget_HybridProgress view, int action, int progress1,
				int progress2);
	}

	/**
	 * Hit-test results; isTouchIndicator returns these same values as the literals -1, 100, 101
	 * and 102, so the two must stay in step.
	 */
	private static final int TOUCH_NOT_INDICATOR = -1;
	private static final int TOUCH_INDICATOR1 = 100;
	private static final int TOUCH_INDICATOR2 = 101;
	private static final int TOUCH_PROGRESS = 102;

	/**
	 * Alignment codes for setIndicatorPosition1; any value other than FIRST or SECOND aligns the
	 * indicator to the fill's bottom.
	 */
	private static final int INDICATOR1_POSITION_FIRST = 200;
	private static final int INDICATOR1_POSITION_SECOND = 201;
	private static final int INDICATOR1_POSITION_THIRD = 202;

	/**
	 * Alignment codes for setIndicatorPosition2, with the same fallback to bottom alignment for
	 * unknown values.
	 */
	private static final int INDICATOR2_POSITION_FIRST = 300;
	private static final int INDICATOR2_POSITION_SECOND = 301;
	private static final int INDICATOR2_POSITION_THIRD = 302;

	/**
	 * Shared property record: position, image names, progress value and visibility are read from
	 * it and written back to it, so the view and its owner see one state.
	 */
	private EtcData data;
	private onProgressChanged onProgressChanged;
	private boolean isHorizental = true;
	/**
	 * When set, onMeasure rotates the whole view 180 degrees, so the bar runs from the opposite
	 * end without any change to the rect math.
	 */
	private boolean isInverse = false;
	/**
	 * Only setMultiIndicator changes this, and it is still false while the constructor runs init,
	 * so the initial fill layout is always the single-slider one.
	 */
	private boolean isMultiIndicator = false;
	/**
	 * True from an accepted ACTION_DOWN until ACTION_UP; setProgressRate ignores updates while it
	 * is set, so a drag is not overwritten from outside.
	 */
	private boolean isTouching = false;

	/**
	 * widgetRect is in the parent's coordinates, already scaled by the TCL rates, and supplies the
	 * measured size and AbsoluteLayout params; the other four rects are in the view's own
	 * coordinates.
	 */
	private TCLMap.RECT widgetRect = null;
	private TCLMap.RECT backgroundRect = null;
	private TCLMap.RECT progressRect = null;
	private TCLMap.RECT indicatorRect1 = null;
	private TCLMap.RECT indicatorRect2 = null;

	private Bitmap backgroundBitmap = null;
	private Bitmap progressBitmap = null;
	private Bitmap indicatorBitmap1 = null;
	private Bitmap indicatorBitmap2 = null;

	// For Touch, Move Proc
	private float touchX;
	/**
	 * touchX and touchY hold the last accepted pointer position; a move only advances them when
	 * the indicator moved freely, so later drag distances are measured from there.
	 */
	private float touchY;
	private float moveX;
	private float moveY = 0f;

	/**
	 * Defaults equal INDICATOR1_POSITION_FIRST and INDICATOR2_POSITION_FIRST; the
	 * setIndicatorPosition methods overwrite them.
	 */
	private int indicatorPosition1 = 200;
	private int indicatorPosition2 = 300;
	/**
	 * Records which element the current or last gesture grabbed. It is not reset on ACTION_UP, and
	 * isTouchIndicator reads it when both indicators overlap.
	 */
	private int currentTouch = -1;

	/**
	 * Scaled size last applied by setRectSize; nothing else in the view writes these.
	 */
	private int viewWidth = 0;
	private int viewHeight = 0;
	private int posHeight = 0, prgHeight = 0;
	private int offY = 0, offYProg = 0;
	private TCL_BitmapControl tcl_bmap = null;

	public TCL_Widget_HybridProgress(Context context, AttributeSet attrs,
			int defStyle, EtcData data, TCL_BitmapControl bmap,
			onProgressChanged onProgressChanged) {
		super(context, attrs, defStyle);

		init(context, data, bmap, onProgressChanged);
	}

	public TCL_Widget_HybridProgress(Context context, AttributeSet attrs,
			EtcData data, TCL_BitmapControl bmap,
			onProgressChanged onProgressChanged) {
		super(context, attrs);
		init(context, data, bmap, onProgressChanged);
	}

	public TCL_Widget_HybridProgress(Context context, EtcData data,
			TCL_BitmapControl bmap, onProgressChanged onProgressChanged) {
		super(context);
		init(context, data, bmap, onProgressChanged);
	}

	private void init(Context context, EtcData data, TCL_BitmapControl bmap,
			onProgressChanged onProgressChanged) {

		this.onProgressChanged = onProgressChanged;

		// btType picks the layout: 0 vertical, 1 horizontal, 2 vertical inverted, and any other
		// value horizontal inverted.
		if (data.btType == 0) {
			isHorizental = false;
			isInverse = false;
		} else if (data.btType == 1) {
			isHorizental = true;
			isInverse = false;
		} else if (data.btType == 2) {
			isHorizental = false;
			isInverse = true;
		} else {
			isHorizental = true;
			isInverse = true;
		}

		// With a null bmap the bitmaps stay null, yet the size math below dereferences all of
		// them, so init needs a loader that returns every image.
		if (bmap != null) {
			backgroundBitmap = bmap.LoadForStream(data.strBgImgName);
			progressBitmap = bmap.LoadForStream(data.strStateImgName);
			indicatorBitmap1 = bmap.LoadForStream(data.strResImgName1);
			indicatorBitmap2 = bmap.LoadForStream(data.strResImgName1);
		}

		// For Settings Data and Bitmap
		this.data = data;
		this.tcl_bmap = bmap;

		// Each part's size is the design width or height times that bitmap's share of the
		// background bitmap, then scaled by the TCL rate. For example, pos width 200 and a
		// progress bitmap 100 wide over a 400-wide background give 50, which a width rate of 1.5
		// turns into 75.
		long progressWidth = setWidthToRatio  ( ( data.pos.right - data.pos.left ) * progressBitmap.getWidth()
				/ backgroundBitmap.getWidth() );
		long progressHeight = setHeightToRatio( ( data.pos.bottom - data.pos.top ) * progressBitmap.getHeight()
				/ backgroundBitmap.getHeight() );

		long indcator1Width = setWidthToRatio ( ( data.pos.right - data.pos.left ) * indicatorBitmap1.getWidth()
				/ backgroundBitmap.getWidth() );
		long indcator1Height = setHeightToRatio( ( data.pos.bottom - data.pos.top ) * indicatorBitmap1.getHeight()
				/ backgroundBitmap.getHeight() );

		long indcator2Width = setWidthToRatio ( ( data.pos.right - data.pos.left ) * indicatorBitmap2.getWidth()
				/ backgroundBitmap.getWidth() );
		long indcator2Height = setHeightToRatio( ( data.pos.bottom - data.pos.top ) * indicatorBitmap2.getHeight()
				/ backgroundBitmap.getHeight() );

		Log.d("HybridSeekabr", "init progressWidth : " + progressWidth);
		Log.d("HybridSeekabr", "init progressHeight : " + progressHeight);
		Log.d("HybridSeekabr", "init indcator1Width : " + indcator1Width);
		Log.d("HybridSeekabr", "init indcator1Height : " + indcator1Height);
		Log.d("HybridSeekabr", "init indcator2Width : " + indcator2Width);
		Log.d("HybridSeekabr", "init indcator2Height : " + indcator2Height);

		// Measure
		TCLMap.RECT rect = new TCLMap.RECT();

		// The outer rect grows by half an indicator at each end of the main axis, so a thumb
		// centred on the bar's first or last point still fits in the view. Horizontally it uses
		// the raw bitmap width; vertically it uses the scaled indicator height.
		if (isHorizental()) {
			// For Horizental
			rect.left = (long) data.pos.left - indicatorBitmap1.getWidth() / 2;
			rect.right = (long) data.pos.right + indicatorBitmap1.getWidth() / 2;
			rect.top = (long) data.pos.top;
			rect.bottom = (long) data.pos.bottom;

		} else {
			// For Vertical
			rect.left = (long) data.pos.left;
			rect.right = (long) data.pos.right;
			rect.top = (long) data.pos.top - indcator1Height / 2;
			rect.bottom = (long) data.pos.bottom + indcator1Height / 2;
		}
		// measureWidth and measureHeight are the scaled view size; every inner rect below runs in
		// local coordinates from 0 to these values.
		long measureWidth = setWidthToRatio(rect.right - rect.left);
		long measureHeight = setHeightToRatio(rect.bottom - rect.top);

		// Background
		TCLMap.RECT backgroundRect = new TCLMap.RECT();
		// The background is inset on the main axis by half the scaled indicator, so both extreme
		// thumb positions stay drawable; e.g. measureWidth 300 and indicator width 40 give a
		// background from 20 to 280.
		if (isHorizental()) {
			backgroundRect.left = indcator1Width / 2;
			backgroundRect.right = measureWidth - backgroundRect.left;
			backgroundRect.top = 0;
			backgroundRect.bottom = measureHeight;
		} else {
			backgroundRect.left = 0;
			backgroundRect.right = measureWidth;
			backgroundRect.top = indcator1Height / 2;
			backgroundRect.bottom = measureHeight - backgroundRect.top;
		}

		// ProgressBar
		TCLMap.RECT progressRect = new TCLMap.RECT();
		// A single slider starts with an empty fill at the background's start, while a range
		// starts full length; across the bar the fill is centred with its own thickness.
		if (isHorizental()) {
			progressRect.left = backgroundRect.left;
			if (isMultiIndiicator()) {
				progressRect.right = backgroundRect.right;
			} else {
				progressRect.right = backgroundRect.left;
			}

			progressRect.top = measureHeight / 2 - progressHeight / 2;
			progressRect.bottom = measureHeight / 2 + progressHeight / 2;

		} else {
			progressRect.left = measureWidth / 2 - progressWidth / 2;
			progressRect.right = measureWidth / 2 + progressWidth / 2;
			progressRect.top = backgroundRect.top;
			if (isMultiIndiicator()) {
				progressRect.bottom = backgroundRect.bottom;
			} else {
				progressRect.bottom = backgroundRect.top;
			}
		}

		// IndicatorBitmap1
		TCLMap.RECT indicatorRect1 = new TCLMap.RECT();
		// Indicator 1 is centred on the fill's start edge along the bar and centred across it.
		if (isHorizental()) {
			indicatorRect1.left = progressRect.left - indcator1Width / 2;
			indicatorRect1.right = progressRect.left + indcator1Width / 2;

			indicatorRect1.top = (measureHeight - indcator1Height) / 2;
			indicatorRect1.bottom = (measureHeight - indcator1Height) / 2
					+ indcator1Height;

		} else {

			indicatorRect1.left = (measureWidth - indcator1Width) / 2;
			indicatorRect1.right = (measureWidth - indcator1Width) / 2
					+ indcator1Width;

			indicatorRect1.top = progressRect.top - indcator1Height / 2;
			indicatorRect1.bottom = progressRect.top + indcator1Height / 2;
		}

		// IndicatorBitmap2
		TCLMap.RECT indicatorRect2 = new TCLMap.RECT();
		// Indicator 2 is centred on the fill's end edge, which in single mode is the same point as
		// indicator 1's centre.
		if (isHorizental()) {
			indicatorRect2.left = progressRect.right - indcator2Width / 2;
			indicatorRect2.right = progressRect.right + indcator2Width / 2;

			indicatorRect2.top = (measureHeight - indcator2Height) / 2;
			indicatorRect2.bottom = (measureHeight - indcator2Height) / 2
					+ indcator2Height;

		} else {

			indicatorRect2.left = (measureWidth - indcator2Width) / 2;
			indicatorRect2.right = (measureWidth - indcator2Width) / 2
					+ indcator2Width;

			indicatorRect2.top = progressRect.bottom - indcator2Height / 2;
			indicatorRect2.bottom = progressRect.bottom + indcator2Height / 2;
		}

		// setMeasureSize scales rect in place into parent coordinates; the inner rects are stored
		// as they are because they were built from already scaled values.
		setMeasureSize(rect);
		setBackgroundSize(backgroundRect);
		setProgressBarSize(progressRect);
		setIndicatorRect1Size(indicatorRect1);
		setIndicatorRect2Size(indicatorRect2);

		// Places indicator 1 at the stored percentage, then applies the stored visibility through
		// the -1 path of setVisible.
		setProgressRate(data.nPosValue);
		setVisible(-1, data.bIsVisible);
	}

	/**
	 * The parent's specs are ignored: the size always comes from widgetRect, and the same rect
	 * supplies AbsoluteLayout params, so the parent places the view at widgetRect.left and top.
	 */
	@Override
	protected synchronized void onMeasure(int widthSpec, int heightSpec) {

		setMeasuredDimension((int) (widgetRect.right - widgetRect.left),
				(int) (widgetRect.bottom - widgetRect.top));

		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
				(int) (widgetRect.right - widgetRect.left),
				(int) (widgetRect.bottom - widgetRect.top),
				(int) (widgetRect.left), (int) widgetRect.top
				);
		this.setLayoutParams(lp);

		// Rotating 180 degrees mirrors both axes, so an inverted bar fills from the right or
		// bottom while every rect keeps its unrotated values.
		if (isInverse()) {
			this.setRotation(180);
		}
	}

	/**
	 * Each bitmap is stretched over its whole rect, since a null source means the full bitmap.
	 * They are drawn in the order background, fill, indicator 1, indicator 2, so later ones paint
	 * on top, and indicator 2 only appears in range mode.
	 */
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (backgroundRect != null && backgroundBitmap != null) {
			Rect rect = new Rect();
			rect.set((int) backgroundRect.left, (int) backgroundRect.top,
					(int) backgroundRect.right, (int) backgroundRect.bottom);
			canvas.drawBitmap(backgroundBitmap, null, rect, new Paint());
		}

		if (progressRect != null && progressBitmap != null) {
			Rect rect = new Rect();
			rect.set((int) progressRect.left, (int) progressRect.top,
					(int) progressRect.right, (int) progressRect.bottom);
			canvas.drawBitmap(progressBitmap, null, rect, new Paint());
		}

		if (indicatorRect1 != null && indicatorBitmap1 != null) {
			Rect rect = new Rect();
			rect.set((int) indicatorRect1.left, (int) indicatorRect1.top,
					(int) indicatorRect1.right, (int) indicatorRect1.bottom);
			canvas.drawBitmap(indicatorBitmap1, null, rect, new Paint());
		}

		if (isMultiIndiicator() && indicatorRect2 != null
				&& indicatorBitmap2 != null) {
			Rect rect = new Rect();
			rect.set((int) indicatorRect2.left, (int) indicatorRect2.top,
					(int) indicatorRect2.right, (int) indicatorRect2.bottom);
			canvas.drawBitmap(indicatorBitmap2, null, rect, new Paint());
		}
	}

	/**
	 * Routes one property update from the owner; a null type is ignored, and invalidate runs for
	 * every other type, including ones the switch does not handle.
	 */
	public void setValue(Rui.RUI_SET_PROPERTIES type, String str, int nValue) {

		if (type == null)
			return;

		switch (type) {
		// The image cases only store the new name in data; the bitmaps already loaded by init are
		// not replaced here.
		case PIMAGE_NORMAL:
		case PIMAGE:
		case PIMAGE_BACKGROUND:
			setBackgroundImage(str);
			break;
		case PIMAGE_ITEM:
			setStateImage(str);
			break;
		case PPROGRESS:
			setProgressRate(nValue);
			break;
		case PPOSITION:
			setPosition(str);
			break;
		case PRECTSIZE:
			setRectSize(str);
			break;
		case PMODE:
			setMode(nValue);
			break;
		case PBACKONTOP:
			setBackOnTop(nValue);
			break;
		case PVISIBLE:
			setVisible(nValue, false);
			break;
		default:
		}

		invalidate();

	}

	/**
	 * A value of 0 or 1 sets visibility directly, and -1 takes it from isThread. Any other value
	 * leaves the view's visibility alone but still records false in data.bIsVisible.
	 */
	void setVisible(int value, boolean isThread) {
		boolean val = false;

		try {
			if (value == -1) {
				if (isThread == false) {
					val = false;
					setVisibility(View.INVISIBLE);
				} else {
					val = true;
					setVisibility(View.VISIBLE);
				}
			} else if (value == 0) {
				val = false;
				setVisibility(View.INVISIBLE);
			} else if (value == 1) {
				val = true;
				setVisibility(View.VISIBLE);
			}
			data.bIsVisible = val;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		}
	}

	/**
	 * Expects "x:y" in design units. A null or empty string, a missing ':' or a non-number throws
	 * before anything moves and is only logged. A string starting with '\0' skips parsing, so x
	 * and y stay 0 and the view shifts back by its current position.
	 */
	void setPosition(String str) {

		int x = 0, y = 0;

		try {
			if (str.charAt(0) != '\0') {
				String[] arrayX_Y = str.split(":");

				x = Integer.parseInt(arrayX_Y[0]);
				y = Integer.parseInt(arrayX_Y[1]);

				if (x > 0 && x < 2048)
					setRect(x, true);

				if (y > 0 && y < 2048)
					setRect((int) y, false);
			}

			// Shifts the rect and keeps its size; e.g. left 10, right 110, x 50 gives left 50,
			// right 150. widgetRect, which the view is measured and laid out from, moves as far.
			long dx = setWidthToRatio(x - data.pos.left), dy = setHeightToRatio(y - data.pos.top);
			widgetRect.left += dx;
			widgetRect.right += dx;
			widgetRect.top += dy;
			widgetRect.bottom += dy;
			data.pos.right = data.pos.right - data.pos.left + x;
			data.pos.bottom = data.pos.bottom - data.pos.top + y;

			data.pos.left = x;
			data.pos.top = y;

			// This sets the unscaled design size; requestLayout then leads to onMeasure, which
			// resets size and layout params from the shifted widgetRect.
			setMeasuredDimension((int) (data.pos.right - data.pos.left),
					(int) (data.pos.bottom - data.pos.top));
			requestLayout();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void setBackgroundImage(String str) {
		try {
			data.strBgImgName = str;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		}
	}

	void setStateImage(String str) {
		try {
			data.strStateImgName = str;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		}
	}

	/**
	 * Stores a percentage in 0..100 without moving the indicator, and drops out-of-range values
	 * silently; setProgressRate moves the indicator but has no range check.
	 */
	public void setPosValue(int progress) {
		if ((progress < 0) || (progress > 100)) {
			return;
		}
		data.nPosValue = progress;
	}

	public int getPosValue() {
		return data.nPosValue;
	}

	/**
	 * Skipped during a drag so outside updates don't fight the user's finger; the finally block
	 * repositions indicator 1 from data.nPosValue.
	 */
	void setProgressRate(int rate) {
		if (isTouching) {
			return;
		}

		try {
			data.nPosValue = rate;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			setProgressIndicator1(data.nPosValue);
		}
	}

	/**
	 * Expects "w:h" in design units. A dimension outside 1..2047 still goes into data.pos, but its
	 * scaled size stays 0, so "300:0" at rate 1 gives a 300 by 0 view. Only widgetRect and the
	 * layout params change; the inner rects keep their sizes.
	 */
	void setRectSize(String str) {
		int x = 0, y = 0, ret = 0;
		int ret2 = 0;

		try {
			if (str.charAt(0) != '\0') {
				String[] arrayX_Y = str.split(":");

				x = Integer.parseInt(arrayX_Y[0]); // Width
				y = Integer.parseInt(arrayX_Y[1]); // Height

				if (x > 0 && x < 2048)
					ret = setRect(x, true);

				if (y > 0 && y < 2048)
					ret2 = setRect((int) y, false);
			}

			data.pos.right = (int) data.pos.left + x;
			data.pos.bottom = (int) data.pos.top + y;
			viewWidth = ret;
			viewHeight = ret2;

			widgetRect.right = (int) widgetRect.left + viewWidth;
			widgetRect.bottom = (int) widgetRect.top + viewHeight;

			AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(viewWidth,
					viewHeight, (int) (widgetRect.left), (int) (widgetRect.top));
			this.setLayoutParams(lp);
		} catch (Exception e) { // y 없을때 처리
			e.printStackTrace();
		}
	}

	/**
	 * Only modes 0 and 1 are stored; other values leave btStateType unchanged.
	 */
	void setMode(int mode) {
		try {
			if (mode == 0 || mode == 1)
				data.btStateType = (byte) mode;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		}
	}

	void setBackOnTop(int value) {
		try {
			if (value == 0) // 1:TRUE, 0:FALSE
				data.bIsBackOnTop = false;
			else if (value == 1)
				data.bIsBackOnTop = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		// Only a grab on an indicator returns true. Returning false for the bar or outside ends
		// this view's part in the gesture, so no MOVE or UP follows it.
		case MotionEvent.ACTION_DOWN:
			isTouching = true;
			touchX = event.getX();
			touchY = event.getY();

			// isTouchIndicator is re-evaluated for each comparison, and each call reads the touchX
			// and touchY just stored.
			if (isTouchIndicator() == TOUCH_INDICATOR1) {
				currentTouch = TOUCH_INDICATOR1;
			} else if (isTouchIndicator() == TOUCH_INDICATOR2) {
				currentTouch = TOUCH_INDICATOR2;
			} else if (isTouchIndicator() == TOUCH_PROGRESS) {
				currentTouch = TOUCH_PROGRESS;
				isTouching = false;
				return false;
			} else {
				currentTouch = TOUCH_NOT_INDICATOR;
				isTouching = false;
				return false;
			}
			break;
		// distance is the pointer motion since the last accepted point, and the First/Last values
		// are each element's start and end on the main axis.
		case MotionEvent.ACTION_MOVE:
			isTouching = true;
			moveX = event.getX();
			moveY = event.getY();

			// distance
			float distance;

			// For Indicator
			long backgroundFirst, backgroundLast;
			long indicatorFirst1, indicatorLast1;
			long indicatorFirst2, indicatorLast2;

			long indicatorSize1, indicatorSize2;

			// Horizontal mode reads left/right edges and x motion; vertical mode reads top/bottom
			// edges and y motion.
			if (isHorizental()) {
				// ------------------------------------------------------------------------------------
				// HORIZENTAL==================================================================================
				// -------------------------------------------------------------------------------------

				// distance setting
				distance = moveX - touchX;

				// backgroundLeft, backgroundRight
				backgroundFirst = backgroundRect.left;
				backgroundLast = backgroundRect.right;

				// indicatorLeft, indicatorRight
				indicatorFirst1 = (long) indicatorRect1.left;
				indicatorLast1 = (long) indicatorRect1.right;

				indicatorFirst2 = (long) indicatorRect2.left;
				indicatorLast2 = (long) indicatorRect2.right;

				indicatorSize1 = (long) indicatorRect1.right
						- (long) indicatorRect1.left;
				indicatorSize2 = (long) indicatorRect2.right
						- (long) indicatorRect2.left;
			} else {
				// ------------------------------------------------------------------------------------
				// VERTICAL=================================================================================
				// -------------------------------------------------------------------------------------

				// distance setting
				distance = moveY - touchY;

				// backgroundTop, backgroundBottom
				backgroundFirst = (long) backgroundRect.top;
				backgroundLast = (long) backgroundRect.bottom;

				// indicatorTop, indicatorBottom
				indicatorFirst1 = indicatorRect1.top;
				indicatorLast1 = indicatorRect1.bottom;

				indicatorFirst2 = indicatorRect2.top;
				indicatorLast2 = indicatorRect2.bottom;

				indicatorSize1 = (long) indicatorRect1.bottom
						- (long) indicatorRect1.top;
				indicatorSize2 = (long) indicatorRect2.bottom
						- (long) indicatorRect2.top;
			}

			// Indicator 1 Touched
			if (currentTouch == TOUCH_INDICATOR1) {
				// Rect Check (First)
				if ((isMultiIndiicator() != false)
						&& (indicatorRect2 != null)
						&& ((indicatorFirst1 + distance) >= indicatorFirst2)) {
					// In range mode indicator 1 may not pass indicator 2's start: it snaps onto
					// indicator 2, and the touch anchor is not advanced.
					indicatorFirst1 = indicatorFirst2;
					indicatorLast1 = indicatorLast2;
				} else if ((indicatorFirst1 + distance) >= (float) backgroundFirst
						- indicatorSize1 / 2
						&& (indicatorLast1 + distance) <= (long) backgroundLast
								+ indicatorSize1 / 2) {
					// The indicator's centre may travel from the background's start to its end, so
					// with background 20..220 and size 40 its start may run from 0 to 200. Only a
					// free move like this advances the touch anchor.
					indicatorFirst1 = (long) (indicatorFirst1 + distance);
					indicatorLast1 = (long) (indicatorFirst1 + indicatorSize1);

					touchX = moveX;
					touchY = moveY;
				} else if ((indicatorFirst1 + distance) <= (float) backgroundFirst
						- indicatorSize1 / 2) {
					// Past either end the indicator is pinned centred on that end, and the anchor
					// is kept, so further motion is still measured from the last free position.
					indicatorFirst1 = backgroundFirst - indicatorSize1
							/ 2;
					indicatorLast1 = backgroundFirst + indicatorSize1
							/ 2;
				} else if ((indicatorLast1 + distance) >= (float) backgroundLast
						+ indicatorSize1 / 2) {
					indicatorFirst1 = (long) backgroundLast - indicatorSize1
							/ 2;
					indicatorLast1 = (long) backgroundLast + indicatorSize1
							/ 2;
				}

				// indicatorRect Setting
				if (isHorizental()) {
					// The fill edge follows the indicator's centre: its start in range mode, its
					// end for a single slider.
					indicatorRect1.left = indicatorFirst1;
					indicatorRect1.right = indicatorLast1;
					if (isMultiIndiicator()) {
						progressRect.left = (long) indicatorRect1.left
								+ (indicatorSize1 / 2);
					} else {
						progressRect.right = (long) indicatorRect1.left
								+ (indicatorSize1 / 2);
					}
				} else {
					indicatorRect1.top = indicatorFirst1;
					indicatorRect1.bottom = indicatorLast1;
					if (isMultiIndiicator()) {
						progressRect.top = (long) indicatorRect1.top
								+ (indicatorSize1 / 2);
					} else {
						progressRect.bottom = (long) indicatorRect1.top
								+ (indicatorSize1 / 2);
					}
				}
			}

			// Indicator 2 Touched
			if (currentTouch == TOUCH_INDICATOR2) {
				// Rect Check (Last)
				if (isMultiIndiicator() && indicatorRect1 != null
						&& (indicatorFirst2 + distance) <= indicatorFirst1) {
					// Indicator 2 may not move before indicator 1's start; it snaps onto indicator
					// 1 instead.
					indicatorFirst2 = indicatorFirst1;
					indicatorLast2 = indicatorLast1;
				} else if ((indicatorFirst2 + distance) >= (float) backgroundFirst
						- indicatorSize2 / 2
						&& (indicatorLast2 + distance) <= (float) backgroundLast
								+ indicatorSize2 / 2) {
					indicatorFirst2 = (long) (indicatorFirst2 + distance);
					indicatorLast2 = (long) (indicatorFirst2 + indicatorSize2);

					touchX = moveX;
					touchY = moveY;
				} else if ((indicatorFirst2 + distance) <= (float) backgroundFirst
						- indicatorSize2 / 2) {
					indicatorFirst2 = backgroundFirst - indicatorSize2
							/ 2;
					indicatorLast2 = backgroundFirst + indicatorSize2
							/ 2;
				} else if ((indicatorLast2 + distance) >= (float) backgroundLast
						+ indicatorSize2 / 2) {
					indicatorFirst2 = (long) backgroundLast - indicatorSize2
							/ 2;
					indicatorLast2 = (long) backgroundLast + indicatorSize2
							/ 2;
				}

				// indicatorRect Setting
				if (isHorizental()) {
					indicatorRect2.left = indicatorFirst2;
					indicatorRect2.right = indicatorLast2;
					// The fill's end follows indicator 2's centre.
					progressRect.right = (long) indicatorRect2.right
							- (indicatorSize2 / 2);
				} else {
					indicatorRect2.top = indicatorFirst2;
					indicatorRect2.bottom = indicatorLast2;
					progressRect.bottom = (long) indicatorRect2.bottom
							- (indicatorSize2 / 2);
				}
			}

			invalidate();
			// The callback runs on every move, even when the indicator was pinned, and is called
			// without a null check.
			onProgressChanged.progress(this, event.getAction(),
					getProgressIndicator1(), getProgressIndicator2());
			break;

		// Ends the drag so setProgressRate works again and reports the final percentages;
		// currentTouch keeps its value for the next press.
		case MotionEvent.ACTION_UP:
			isTouching = false;
			onProgressChanged.progress(this, event.getAction(),
					getProgressIndicator1(), getProgressIndicator2());
			break;
		}

		return true;
	}

	/**
	 * Scales rect in place and keeps that same object as widgetRect.
	 */
	public void setMeasureSize(TCLMap.RECT rect) {
		widgetRect = setRect(rect);
	}

	public void setBackgroundSize(TCLMap.RECT rect) {
		backgroundRect = rect;
	}

	public void setProgressBarSize(TCLMap.RECT rect) {
		progressRect = rect;
	}

	public void setIndicatorRect1Size(TCLMap.RECT rect) {
		indicatorRect1 = rect;
	}

	public void setIndicatorRect2Size(TCLMap.RECT rect) {
		indicatorRect2 = rect;
	}

	/**
	 * Aligns indicator 1 across the bar using top and bottom regardless of orientation: FIRST to
	 * the fill's top, SECOND centred, anything else to its bottom. For example, a fill at 10..30
	 * and an indicator 40 tall give 0..40 for SECOND.
	 */
	public void setIndicatorPosition1(int position) {
		indicatorPosition1 = position;

		if (indicatorPosition1 == INDICATOR1_POSITION_FIRST) {
			indicatorRect1.bottom = progressRect.top
					+ (indicatorRect1.bottom - indicatorRect1.top);
			indicatorRect1.top = progressRect.top;

		} else if (indicatorPosition1 == INDICATOR1_POSITION_SECOND) {
			long indicatorSize1 = indicatorRect1.bottom - indicatorRect1.top;
			indicatorRect1.top = (progressRect.top + progressRect.bottom) / 2
					- indicatorSize1 / 2;
			indicatorRect1.bottom = indicatorRect1.top + indicatorSize1;
		} else {
			indicatorRect1.top = progressRect.bottom
					- (indicatorRect1.bottom - indicatorRect1.top);
			indicatorRect1.bottom = progressRect.bottom;
		}
	}

	/**
	 * Same alignment for indicator 2, keeping its height and moving only its top and bottom.
	 */
	public void setIndicatorPosition2(int position) {
		indicatorPosition2 = position;

		if (indicatorPosition2 == INDICATOR2_POSITION_FIRST) {
			indicatorRect2.bottom = progressRect.top
					+ (indicatorRect2.bottom - indicatorRect2.top);
			indicatorRect2.top = progressRect.top;
		} else if (indicatorPosition2 == INDICATOR2_POSITION_SECOND) {
			long indicatorSize2 = indicatorRect2.bottom - indicatorRect2.top;
			indicatorRect2.top = (progressRect.top + progressRect.bottom) / 2
					- indicatorSize2 / 2;
			indicatorRect2.bottom = indicatorRect2.top + indicatorSize2;
		} else {
			indicatorRect2.top = progressRect.bottom
					- (indicatorRect2.bottom - indicatorRect2.top);
			indicatorRect2.bottom = progressRect.bottom;
		}
	}

	/**
	 * Indicators get a 20 pixel margin on every side. Indicator 1 is tested first and indicator 2
	 * only in range mode, while the background is tested without a margin.
	 */
	public int isTouchIndicator() {
		int touched;
		if (indicatorRect1 != null && (indicatorRect1.left - 20) <= touchX
				&& (indicatorRect1.right + 20) >= touchX
				&& (indicatorRect1.top - 20) <= touchY
				&& (indicatorRect1.bottom + 20) >= touchY) {
			touched = 100;
		} else if (isMultiIndiicator() != false && indicatorRect2 != null
				&& (indicatorRect2.left - 20) <= touchX
				&& (indicatorRect2.right + 20) >= touchX
				&& (indicatorRect2.top - 20) <= touchY
				&& (indicatorRect2.bottom + 20) >= touchY) {
			touched = 101;
		} else {
			if (backgroundRect != null && (backgroundRect.left) <= touchX
					&& (backgroundRect.right) >= touchX
					&& (backgroundRect.top) <= touchY
					&& (backgroundRect.bottom) >= touchY) {
				touched = 102;
			} else {
				touched = -1;
			}
		}

		// When both indicators lie on top of each other, keep the one already being dragged
		if (isMultiIndiicator() && indicatorRect1 != null && indicatorRect2 != null) {
			boolean overlapped;
			if (isHorizental()) {
				overlapped = indicatorRect1.left == indicatorRect2.left
						&& indicatorRect1.right == indicatorRect2.right;
			} else {
				overlapped = indicatorRect1.top == indicatorRect2.top
						&& indicatorRect1.bottom == indicatorRect2.bottom;
			}
			if (overlapped) {
				if (currentTouch == TOUCH_INDICATOR1) {
					return 100;
				}
				if (currentTouch == TOUCH_INDICATOR2) {
					return 101;
				}
				// With neither indicator in hand, an overlap reports no hit even for a touch on
				// the background. Because currentTouch survives ACTION_UP, the thumb grabbed last
				// wins on the next press.
				return -1;
			}
		}

		return touched;
	}

	public void setHorizental(boolean isHorizental) {
		this.isHorizental = isHorizental;
	}

	public boolean isHorizental() {
		return isHorizental;
	}

	public boolean isInverse() {
		return isInverse;
	}

	public void setMultiIndicator(boolean isMultiIndicator) {
		this.isMultiIndicator = isMultiIndicator;
	}

	public boolean isMultiIndiicator() {
		return isMultiIndicator;
	}

	/**
	 * Divides by display density and truncates; e.g. 45 px at density 2.0 gives 22.
	 */
	public int pxChangeToDp(float pixel) {
		float density = getResources().getDisplayMetrics().density;
		return (int) (pixel / density);
	}

	/**
	 * Indicator Progress Setter
	 */
	public void setProgressIndicator1(int percent) {

		// end is the background start plus percent of the background length in integer math; e.g.
		// background 20..220 and 30 give 80. percent is not clamped, so 150 lands half a length
		// past the far end.
		long indicatorSize1;
		long end;

		if (isHorizental()) {
			indicatorSize1 = indicatorRect1.right - indicatorRect1.left;

			// Range mode moves the fill's start and a single slider its end; indicator 1 is then
			// centred on end.
			if (isMultiIndiicator()) {
				progressRect.left = backgroundRect.left;
				end = progressRect.left + percent
						* (backgroundRect.right - backgroundRect.left) / 100;
				progressRect.left = end;
			} else {
				progressRect.right = backgroundRect.left;
				end = progressRect.right + percent
						* (backgroundRect.right - backgroundRect.left) / 100;
				progressRect.right = end;
			}

			indicatorRect1.left = end - indicatorSize1 / 2;
			indicatorRect1.right = end + indicatorSize1 / 2;

		} else {
			indicatorSize1 = indicatorRect1.bottom - indicatorRect1.top;

			if (isMultiIndiicator()) {
				progressRect.top = backgroundRect.top;
				end = progressRect.top + percent
						* (backgroundRect.bottom - backgroundRect.top) / 100;
				progressRect.top = end;
			} else {
				progressRect.bottom = backgroundRect.top;
				end = progressRect.bottom + percent
						* (backgroundRect.bottom - backgroundRect.top) / 100;
				progressRect.bottom = end;
			}

			indicatorRect1.top = end - indicatorSize1 / 2;
			indicatorRect1.bottom = end + indicatorSize1 / 2;
		}
		invalidate();
	}

	/**
	 * Does nothing unless range mode is on. end is measured back from the background's far edge;
	 * e.g. background 20..220 and 30 give 160, which becomes the fill's end and indicator 2's
	 * centre.
	 */
	public void setProgressIndicator2(int percent) {
		if (!isMultiIndiicator())
			return;

		long indicatorSize2;
		long end;

		if (isHorizental()) {
			indicatorSize2 = indicatorRect2.right - indicatorRect2.left;
			end = backgroundRect.right
					- percent * (backgroundRect.right - backgroundRect.left)
					/ 100;
			progressRect.right = end;
			indicatorRect2.left = end - indicatorSize2 / 2;
			indicatorRect2.right = end + indicatorSize2 / 2;

		} else {
			indicatorSize2 = indicatorRect2.bottom - indicatorRect2.top;
			end = backgroundRect.bottom
					- percent * (backgroundRect.bottom - backgroundRect.top)
					/ 100;
			progressRect.bottom = end;
			indicatorRect2.top = end - indicatorSize2 / 2;
			indicatorRect2.bottom = end + indicatorSize2 / 2;
		}

		invalidate();
	}

	/**
	 * Indicator Progress Getter
	 */
	public int getProgressIndicator1() {
		// Inverts setProgressIndicator1 with truncating division. Range mode uses the fill's start
		// offset and a single slider the fill's length; e.g. fill 20..86 on background 20..220
		// gives 33. A zero-length background makes the long division throw ArithmeticException.
		int percent;
		if (isHorizental()) {
			if (isMultiIndiicator()) {
				percent = (int) ((progressRect.left - backgroundRect.left)
						* 100 / (backgroundRect.right - backgroundRect.left));
			} else {
				percent = (int) ((progressRect.right - progressRect.left) * 100 / (backgroundRect.right - backgroundRect.left));
			}

		} else {
			if (isMultiIndiicator()) {
				percent = (int) ((progressRect.top - backgroundRect.top)
						* 100 / (backgroundRect.bottom - backgroundRect.top));
			} else {
				percent = (int) ((progressRect.bottom - progressRect.top) * 100 / (backgroundRect.bottom - backgroundRect.top));
			}
		}

		return percent;
	}

	public int getProgressIndicator2() {
		// Distance from the background's far edge to the fill's end as a percentage; a single
		// slider always reports 0.
		int percent;
		if (isHorizental()) {
			if (isMultiIndiicator()) {
				percent = (int) ((backgroundRect.right - progressRect.right)
						* 100 / (backgroundRect.right - backgroundRect.left));
			} else {
				percent = 0;
			}

		} else {
			if (isMultiIndiicator()) {
				percent = (int) ((backgroundRect.bottom - progressRect.bottom)
						* 100 / (backgroundRect.bottom - backgroundRect.top));
			} else {
				percent = 0;
			}
		}

		return percent;
	}

	/**
	 * Scales the rect's four fields in place by the global rates, truncating each, and returns the
	 * same object.
	 */
	private TCLMap.RECT setRect(TCLMap.RECT rect) {

		double tcl_widthRate = TCLMainModule.m_dTCLWidthRate;
		double tcl_heightRate = TCLMainModule.m_dTCLHeightRate;

		rect.left = (long) (rect.left * tcl_widthRate);
		rect.right = (long) (rect.right * tcl_widthRate);
		rect.top = (long) (rect.top * tcl_heightRate);
		rect.bottom = (long) (rect.bottom * tcl_heightRate);

		return rect;
	}

	/**
	 * Scales one design dimension by the width or the height rate and truncates it to int.
	 */
	private int setRect(int resolu, boolean isWidth) {

		int result;
		double tcl_widthRate = TCLMainModule.m_dTCLWidthRate;
		double tcl_heightRate = TCLMainModule.m_dTCLHeightRate;

		if (isWidth == true)
			result = (int) (resolu * tcl_widthRate);
		else
			result = (int) (resolu * tcl_heightRate);

		return result;

	}

	/**
	 * Truncates toward zero after scaling; e.g. 101 at rate 1.5 gives 151.
	 */
	private long setWidthToRatio(long value) {
		double tcl_widthRate = TCLMainModule.m_dTCLWidthRate;
		return (long) (value * tcl_widthRate);
	}

	private long setHeightToRatio(long value) {
		double tcl_heightRate = TCLMainModule.m_dTCLHeightRate;
		return (long) (value * tcl_heightRate);
	}

}
