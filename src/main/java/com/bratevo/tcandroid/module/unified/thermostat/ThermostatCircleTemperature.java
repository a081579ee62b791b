/*
 * A circular thermostat dial view that draws heat, cool or single setpoint thumbs at angles taken
 * from a shared ThermostatInfo and lets the user drag them. updateThermostatInfo stores the info
 * and picks the active thumb type, onMeasure sizes a square dial, and onDraw rotates each thumb
 * drawable about its center. A gesture is hit-tested by checkTouchThumbType on ACTION_DOWN;
 * touchMoveThumb then writes the dragged temperature straight into the same ThermostatInfo object
 * and tells the listener. Nothing is drawn or touchable until updateThermostatInfo has supplied
 * info, and a locked setpoint blocks all touches.
 */
package com.bratevo.tcandroid.module.unified.thermostat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.module.unified.thermostat.data.THERMOSTAT_THUMB_TYPE;
import com.bratevo.tcandroid.module.unified.thermostat.data.ThermostatInfo;

@SuppressLint("NewApi")
public class ThermostatCircleTemperature extends View {
	private static String TAG = "ThermostatCircleTemperature";
	
	private Context mContext;
    private ThermostatInfo mCurrentThermostatInfo = null;
	
	/**
	 * Offset of the dial square inside the view; onDraw translates by it and touch code adds it to
	 * the center, so drawing and hit-testing share one origin.
	 */
	private int mDx;
	private int mDy;
	/**
	 * Center of the dial square in square-local coordinates, before the mDx/mDy offset.
	 */
	private float mCenterX, mCenterY;
	private int mThumbSize;
	private float mRadius;
	
	/**
	 * Set only by touchMoveThumb when a move is applied; ACTION_MOVE is ignored and ACTION_UP
	 * sends no final event unless it is true.
	 */
	private boolean mIsTouchMoving = false;
	
	/**
	 * Remembers the thumb last hit by a touch or set through setThumbTypeLastSelect; in dual-stage
	 * mode updateThermostatInfo keeps the current thumb type only while this is not NONE.
	 */
	private THERMOSTAT_THUMB_TYPE mLastSelectedDualThumbType = THERMOSTAT_THUMB_TYPE.THERMOSTAT_THUMB_TYPE_NONE;
	/**
	 * Active thumb; onDraw greys out the other thumbs and touchMoveThumb decides which setpoint a
	 * drag writes.
	 */
	private THERMOSTAT_THUMB_TYPE mThermostatThumbType = THERMOSTAT_THUMB_TYPE.THERMOSTAT_THUMB_TYPE_NONE;
	private Drawable mThumbHeatEnable;
	private Drawable mThumbHeatDisable;
	private Drawable mThumbCoolEnable;
	private Drawable mThumbCoolDisable;
	private Drawable mThumbSingle;
	private int mBottomLayoutHeight;
	
	private OnThermostatCircleTemperatureListener mOnThermostatCircleTemperatureListener = null;
	
	public ThermostatCircleTemperature(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	public ThermostatCircleTemperature(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}
	public ThermostatCircleTemperature(Context context) {
		super(context);
		mContext = context;
		init();
	}
	
	/**
	 * onThermostatCircleTouchEvent fires with true from every applied move and once with false on
	 * up or cancel after a drag; onNotiCommonError fires when a thumb is hit while a connection or
	 * thermostat error is reported.
	 */
	public interface OnThermostatCircleTemperatureListener{
		/**
		 * SLIDER 터치 시 노티
		 * @param THERMOSTAT_THUMB_TYPE
		 * @param ThermostatInfo
		 * @param Boolean - true 터치무브중, false 는 touch up
		 */
		void onThermostatCircleTouchEvent(THERMOSTAT_THUMB_TYPE thumbType, ThermostatInfo thermostatInfo, boolean isTouchMove);

		/**
		 * THERMOSTAT INFO CHANGED 노티 
		 * @param ThermostatInfo
		 */
		void onThermostatInfoChanged(ThermostatInfo info);
		
		/**
		 * 연결 에러 또는 thermostat 에러에 대한 노티
		 */
		void onNotiCommonError(ThermostatInfo info);
		
	}
	public void setOnThermostatCircleTemperatureListener(OnThermostatCircleTemperatureListener listener){
		mOnThermostatCircleTemperatureListener = listener;
	}

	/**
	 * 온도변경
	 * @param info
	 */
	public void updateThermostatInfo(ThermostatInfo info){
		// info must be non-null: needSingleAuto tolerates null, but the dual-stage check below
		// dereferences it.
		mCurrentThermostatInfo = info;
		
		if (needSingleAuto()) {
			mThermostatThumbType = THERMOSTAT_THUMB_TYPE.THERMOSTAT_THUMB_TYPE_SINGLE;
		}else{
			// In dual-stage mode a remembered selection keeps the current thumb type, so a
			// setpoint update arriving after touch-up does not drop the user's choice.
			if(mCurrentThermostatInfo.isDualStageMode()){
				// 터치Up후 Dual-Stage 에서 TempUpdate시 기존에 선택되었던 Type 없으면 Type None 상태로..
				if(THERMOSTAT_THUMB_TYPE.THERMOSTAT_THUMB_TYPE_NONE == mLastSelectedDualThumbType){
					mThermostatThumbType = THERMOSTAT_THUMB_TYPE.THERMOSTAT_THUMB_TYPE_NONE;
				}
			}else{
				// Outside dual-stage mode, if neither heat nor cool applies the previous thumb
				// type is kept.
				if(needHeatTo()){
					mThermostatThumbType = THERMOSTAT_THUMB_TYPE.THERMOSTAT_THUMB_TYPE_HEATING;
				}else if(needCoolTo()){
					mThermostatThumbType = THERMOSTAT_THUMB_TYPE.THERMOSTAT_THUMB_TYPE_COOLING;
				}
			}
		}

		invalidate();
	}
	
	/**
	 * Runs from every constructor; the drawables get their bounds only later, in onMeasure.
	 */
	public void init(){
		mThumbHeatEnable = ThermostatCommon.getDrawable(mContext, R.drawable.thumbheat_n);
		mThumbHeatDisable = ThermostatCommon.getDrawable(mContext, R.drawable.thumbheat_d);
		mThumbCoolEnable = ThermostatCommon.getDrawable(mContext, R.drawable.thumbcool_n);
		mThumbCoolDisable = ThermostatCommon.getDrawable(mContext, R.drawable.thumbcool_d);
		mThumbSingle = ThermostatCommon.getDrawable(mContext, R.drawable.thumbsingle_n);

		mBottomLayoutHeight = (int)mContext.getResources().getDimension(R.dimen.bottom_layout_height);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// The dial is the largest square fitting 98% of the width and 98% of the height plus the
		// bottom layout height. Example: width 1000, height 900, bottom height 100 gives 980 and
		// 980, so a 980 square, a 91 thumb, and radius (980 - 91) / 2 = 444 after integer
		// division.
		int measureWidth = (int)(parentWidth * 0.98f);
		int measureHeight =(int)((parentHeight + mBottomLayoutHeight) * 0.98f);
		int measureSize = Math.min(measureWidth, measureHeight);

		mThumbSize = getThumbSize(measureSize);
		mRadius = (measureSize - mThumbSize) / 2;
		
		// mDy is measured from measureHeight rather than the parent height, so in the example
		// above mDx is 10 and mDy is 0.
		mDx = (parentWidth - measureSize) / 2;
		mDy = (measureHeight - measureSize) / 2;
		
		// Center is relative to the square; the touch code adds mDx/mDy to reach view coordinates.
		mCenterX = (measureSize ) / 2;
		mCenterY = (measureSize) / 2;
		
		// Each thumb drawable is a full-width horizontal band through the center (top 444, bottom
		// 535 in the example); rotating the canvas about the center swings it to the setpoint
		// angle.
		int top = (measureSize - mThumbSize) / 2;
		int bottom = top + mThumbSize;
		
		mThumbHeatEnable.setBounds(0, top, measureSize, bottom);
		mThumbHeatDisable.setBounds(0, top, measureSize, bottom);
		mThumbCoolEnable.setBounds(0, top, measureSize, bottom);
		mThumbCoolDisable.setBounds(0, top, measureSize, bottom);
		mThumbSingle.setBounds(0, top, measureSize, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mCurrentThermostatInfo == null) {
			return;
		}

		float tempToAngle = 0;
		// Moves the origin to the dial square so rotation pivots match mCenterX/mCenterY.
		canvas.translate(mDx, mDy);

		/*
		 * draw thermostat heat&cool circle thumb
		 */
		if (needHeatTo()) {
			tempToAngle = mCurrentThermostatInfo.getHeatToTemperature();
			// Each thumb rotates about the center by the angle ThermostatCommon gives for its
			// temperature; save/restore keeps one thumb's rotation from affecting the next.
			tempToAngle = ThermostatCommon.getTemperatureToAngle(mCurrentThermostatInfo.isCelsius(), tempToAngle);
			
			canvas.save();
			canvas.rotate(tempToAngle, mCenterX, mCenterY);
			// A thumb is greyed when the setpoint is locked or another thumb is active; with type
			// NONE both dual thumbs draw enabled. Example: dual-stage with COOLING active draws
			// heat disabled and cool enabled.
			if (mCurrentThermostatInfo.mSetpointLocked == 1 || (THERMOSTAT_THUMB_TYPE.THERMOSTAT_THUMB_TYPE_HEATING != mThermostatThumbType && THERMOSTAT_THUMB_TYPE.THERMOSTAT_THUMB_TYPE_NONE != mThermostatThumbType)) {
				mThumbHeatDisable.draw(canvas);
			}else{
				mThumbHeatEnable.draw(canvas);
			}
			canvas.restore();
		}
		// Cool is drawn after heat, so it sits on top where the two overlap.
		if (needCoolTo()) {
			tempToAngle = mCurrentThermostatInfo.getCoolToTemperature();
			tempToAngle = ThermostatCommon.getTemperatureToAngle(mCurrentThermostatInfo.isCelsius(), tempToAngle);
			
			canvas.save();
			canvas.rotate(tempToAngle, mCenterX, mCenterY);
			if (mCurrentThermostatInfo.mSetpointLocked == 1 || (THERMOSTAT_THUMB_TYPE.THERMOSTAT_THUMB_TYPE_COOLING != mThermostatThumbType && THERMOSTAT_THUMB_TYPE.THERMOSTAT_THUMB_TYPE_NONE != mThermostatThumbType)) {
				mThumbCoolDisable.draw(canvas);
			}else{
				mThumbCoolEnable.draw(canvas);
			}
			canvas.restore();
		}

		/*
		 * draw thermostat single circle thumb
		 */
		if (needSingleAuto()) {
			// The single thumb is positioned from the heat-to temperature.
			tempToAngle = mCurrentThermostatInfo.getHeatToTemperature();
			tempToAngle = ThermostatCommon.getTemperatureToAngle(mCurrentThermostatInfo.isCelsius(), tempToAngle);
			
			canvas.save();
			canvas.rotate(tempToAngle, mCenterX, mCenterY);
			
			// SINGLE also counts as active here, so in the usual single case the enabled branch is
			// taken.
			if (mCurrentThermostatInfo.mSetpointLocked == 1 || (THERMOSTAT_THUMB_TYPE.THERMOSTAT_THUMB_TYPE_HEATING != mThermostatThumbType && THERMOSTAT_THUMB_TYPE.THERMOSTAT_THUMB_TYPE_NONE != mThermostatThumbType && THERMOSTAT_THUMB_TYPE.THERMOSTAT_THUMB_TYPE_SINGLE != mThermostatThumbType)) {
				// The HVAC status chooses the artwork: 3 uses a cool drawable, 1 the single
				// drawable in both branches, any other value a heat drawable.
				if(mCurrentThermostatInfo.getmHVACStatus() == 3){
					mThumbCoolDisable.draw(canvas);
				}else if(mCurrentThermostatInfo.getmHVACStatus() == 1){
					mThumbSingle.draw(canvas);
				}else{
					mThumbHeatDisable.draw(canvas);
				}
			}else{
				if(mCurrentThermostatInfo.getmHVACStatus() == 3){
					mThumbCoolEnable.draw(canvas);
				}else if(mCurrentThermostatInfo.getmHVACStatus() == 1){
					mThumbSingle.draw(canvas);
				}else{
					mThumbHeatEnable.draw(canvas);
				}

			}
			canvas.restore();
		}
		
	}
	
	private boolean needSingleAuto(){
		return (mCurrentThermostatInfo != null && mCurrentThermostatInfo.isSingleDesiredAuto());
	}
	
	/**
	 * 쿨링 thumb 그려야할 설정일때
	 * @return
	 */
	private boolean needCoolTo(){
		return (mCurrentThermostatInfo != null && (mCurrentThermostatInfo.isDualStageMode() || mCurrentThermostatInfo.isSingleCoolTo()));
	}
	
	/**
	 * 히팅 Thumb 그려야할 설정일때
	 * @return
	 */
	private boolean needHeatTo(){
		return (mCurrentThermostatInfo != null && (mCurrentThermostatInfo.isDualStageMode() || mCurrentThermostatInfo.isSingleHeatTo()));
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		Log.d(TAG, "[SLIDER] onTouchEvent: x : " + x + ", y : " + y + ", action : " + event.getAction());
		
		// Returning true even when locked or empty consumes the gesture, so the view keeps
		// receiving its later events.
		if(mCurrentThermostatInfo == null || mCurrentThermostatInfo.mSetpointLocked == 1){
			return true;
		}
		
		boolean thumbTouched = false;
		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				// A hit also sets mThermostatThumbType, which touchMoveThumb then uses.
				thumbTouched = checkTouchThumbType(x, y);
				Log.d(TAG, "[SLIDER] onTouchEvent: thumbType : " + mThermostatThumbType + ", thumbTouched : " + thumbTouched);
				
				if(thumbTouched){
					/**
					 * 터치무브 하기전 ConnectionStatus 먼저 확인. 끊어지면 return
					 */
					if(mCurrentThermostatInfo.hasConStatusConnectionError() || mCurrentThermostatInfo.isThermostatError()){
						if(mOnThermostatCircleTemperatureListener != null){
							mOnThermostatCircleTemperatureListener.onNotiCommonError(mCurrentThermostatInfo);
						}
						break;
					}

					// The thumb jumps to the touch point on the down event itself, subject to the
					// deadband.
					touchMoveThumb(x, y);
				}else{
					mIsTouchMoving = false;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// The final false notification is sent once, only after a drag actually moved a
				// setpoint.
				if(mIsTouchMoving){
					mIsTouchMoving = false;
					if(mOnThermostatCircleTemperatureListener != null){
						mOnThermostatCircleTemperatureListener.onThermostatCircleTouchEvent(mThermostatThumbType, mCurrentThermostatInfo, false);
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if(mIsTouchMoving){
					touchMoveThumb(x, y);
				}
				break;
		}
		
		return true;
	}
	
	private boolean checkTouchThumbType(float x, float y){
		boolean InTouchedThmub = false;
		
		float cX = mCenterX + mDx;	
		float cY = mCenterY + mDy;
		
		// Distance from the dial center in view coordinates.
		float distance = (float)Math.sqrt(Math.pow(x - cX, 2) + Math.pow(y - cY, 2));
		float r = mRadius;	//thumb 반지름 제외
		
		Log.d(TAG, "[SLIDER] checkTouchThumbType: distance : " + distance + ", r : " + r + ", thumbSize : " + mThumbSize);
		Log.d(TAG, "[SLIDER] ##checkTouchThumbType: distance : " + distance + ", r : " + r + ", thumbSize : " + mThumbSize);
		// The touch ring is the thumb radius plus or minus 1.3 thumb sizes. Example: r 444 and
		// thumb 91 accept distances strictly between 325.7 and 562.3.
		float touchMarginSize = mThumbSize * 1.3f;
		float maxDist = r + touchMarginSize;
		float minDist = r - touchMarginSize;
		// atan2 of (dx, -dy) measures clockwise from straight up; adding 90 puts the left of the
		// center at 0, the top at 90, the right at 180 and straight down at 270, while lower-left
		// points come out negative.
		double angle = Math.toDegrees(Math.atan2(x - cX, cY - y)) + 90.0;
		float currentAngle = 0;
		
		// 온도 계산용 각도는 0~180 으로 제한, 원래 각도는 영역 체크에 사용
		currentAngle = (float)(angle < 0 ? 0 : (angle > 180) ? 180 : angle);
		
		Log.d(TAG, "[SLIDER] checkTouchThumbType: distance : " + distance + ", min : " + minDist + ", max : " + maxDist + ", angle : " + angle + ", currentAngle : " + currentAngle);
		
		// The raw angle may run 4 degrees past either end so touches just below the horizontal
		// still count, while the clamped angle feeds the temperature conversion.
		if((distance > minDist && distance < maxDist) && (angle > -4 && angle < 184)){
			
			// The temperature is truncated to a whole number and widened by 1 each way, except at
			// a clamped end. Example: 72.6 gives a window of 71 to 73, which matches a setpoint of
			// 72.5; at angle 0 the lower bound stays at the curTemp value.
			float curTemp = (int)ThermostatCommon.getAngleToTemperature(mCurrentThermostatInfo.isCelsius(), currentAngle);
			float maxTemp = curTemp;
			float minTemp = curTemp;
			
			if(currentAngle != 0){
				minTemp -= 1;
			}
			if(currentAngle != 180){
				maxTemp += 1;
			}
			
			// Each stage decides which setpoint the window is checked against and which thumb type
			// a hit selects.
			int tempStage = mCurrentThermostatInfo.getStage();
			Log.d(TAG, "[SLIDER] checkTouchThumbType: cur : " + curTemp + ", max : " + maxTemp + ", min : " + minTemp + ", stage : " + tempStage);
			
			switch(tempStage){
			case 1:	// Cool-to
				if((minTemp <= mCurrentThermostatInfo.getCoolToTemperature() && maxTemp >= mCurrentThermostatInfo.getCoolToTemperature())
						|| isValidUnderOverArea(tempStage, mCurrentThermostatInfo, angle) 
						){
					InTouchedThmub = true;
					mThermostatThumbType = THERMOSTAT_THUMB_TYPE.THERMOSTAT_THUMB_TYPE_COOLING;
					mLastSelectedDualThumbType = mThermostatThumbType;
				}
				break;
			case 2:	// Heat-to
				if((minTemp <= mCurrentThermostatInfo.getHeatToTemperature() && maxTemp >= mCurrentThermostatInfo.getHeatToTemperature())
						|| isValidUnderOverArea(tempStage, mCurrentThermostatInfo, angle) 
						){
					InTouchedThmub = true;
					mThermostatThumbType = THERMOSTAT_THUMB_TYPE.THERMOSTAT_THUMB_TYPE_HEATING;
					mLastSelectedDualThumbType = mThermostatThumbType;
				}
				break;
			case 3:	// Single-Setpoint
				// Stage 3 hit-tests the heat-to setpoint and selects HEATING, not SINGLE.
				if((minTemp <= mCurrentThermostatInfo.getHeatToTemperature() && maxTemp >= mCurrentThermostatInfo.getHeatToTemperature())
						|| isValidUnderOverArea(tempStage, mCurrentThermostatInfo, angle) 
						){
					InTouchedThmub = true;
					mThermostatThumbType = THERMOSTAT_THUMB_TYPE.THERMOSTAT_THUMB_TYPE_HEATING;
					mLastSelectedDualThumbType = mThermostatThumbType;
				}
				break;
			case 4: // Dual-Stage
				// Heat is tested first, so when both setpoints fall in the window the heat thumb
				// wins; a setpoint beyond the dial limit can also be grabbed near the matching end
				// (clamped angle under 5 or over 175), the low-end heat case only while cool-to is
				// above the minimum.
				if((minTemp <= mCurrentThermostatInfo.getHeatToTemperature() && maxTemp >= mCurrentThermostatInfo.getHeatToTemperature())
						|| ((mCurrentThermostatInfo.getHeatToTemperature() < ThermostatCommon.getMinTemperature(mCurrentThermostatInfo.isCelsius()) && currentAngle < 5 ) && mCurrentThermostatInfo.getCoolToTemperature() > ThermostatCommon.getMinTemperature(mCurrentThermostatInfo.isCelsius()))
						|| ((mCurrentThermostatInfo.getHeatToTemperature() > ThermostatCommon.getMaxTemperature(mCurrentThermostatInfo.isCelsius()) && currentAngle > 175))
						){
					InTouchedThmub = true;
					mThermostatThumbType = THERMOSTAT_THUMB_TYPE.THERMOSTAT_THUMB_TYPE_HEATING;
					mLastSelectedDualThumbType = mThermostatThumbType;
					
				}else if((minTemp <= mCurrentThermostatInfo.getCoolToTemperature() && maxTemp >= mCurrentThermostatInfo.getCoolToTemperature())
						|| (mCurrentThermostatInfo.getCoolToTemperature() > ThermostatCommon.getMaxTemperature(mCurrentThermostatInfo.isCelsius()) && currentAngle > 175)
						|| (mCurrentThermostatInfo.getCoolToTemperature() < ThermostatCommon.getMinTemperature(mCurrentThermostatInfo.isCelsius()) && currentAngle < 5)
						){
					InTouchedThmub = true;
					mThermostatThumbType = THERMOSTAT_THUMB_TYPE.THERMOSTAT_THUMB_TYPE_COOLING;
					mLastSelectedDualThumbType = mThermostatThumbType;
				}
				break;
			}
			Log.d(TAG, "[SLIDER] checkTouchThumbType: min : " + minTemp + ", max : " + maxTemp + ", cool : " + mCurrentThermostatInfo.getCoolToTemperature());
			Log.d(TAG, "[SLIDER] checkTouchThumbType: IN, thumbTouched : " + InTouchedThmub + ", mThermostatThumbType : " + mThermostatThumbType);
		}else{
			Log.d(TAG, "[SLIDER] checkTouchThumbType: OUT");
		}
		
		return InTouchedThmub;
	}
	
	
	/**
	 * 최고, 최저온도 부근 체크
	 * @param stage
	 * @param info
	 * @param touchAngle
	 * @return boolean
	 */
	private boolean isValidUnderOverArea(int stage, ThermostatInfo info, double touchAngle){
		boolean valid = false;
		switch(stage){
		/**
		 * 최고,최저 영역에서 Cool-to 선택 허용
		 */
		case 1: // Cool-to
			// The low end is raw angle at most 2 with the setpoint at or below the minimum; the
			// high end is above 178 with the setpoint at or above the maximum.
			if((touchAngle <= 2 && mCurrentThermostatInfo.getCoolToTemperature() <= ThermostatCommon.getMinTemperature(mCurrentThermostatInfo.isCelsius()))
					||(touchAngle > 178 && mCurrentThermostatInfo.getCoolToTemperature() >= ThermostatCommon.getMaxTemperature(mCurrentThermostatInfo.isCelsius()))){
				valid = true;
			}
			break;
		/**
		 * 최고,최저 영역에서 Heat-to 선택 허용
		 */
		case 2: // Heat-to
		case 3: // single
			if((touchAngle <= 2 && mCurrentThermostatInfo.getHeatToTemperature() <= ThermostatCommon.getMinTemperature(mCurrentThermostatInfo.isCelsius()))
					||(touchAngle > 178 && mCurrentThermostatInfo.getHeatToTemperature() >= ThermostatCommon.getMaxTemperature(mCurrentThermostatInfo.isCelsius()))){
				valid = true;
			}
			break;
		}
		
		return valid;
	}
	
	/**
	 * The moved temperature is not truncated here, unlike the hit-test value.
	 */
	private void touchMoveThumb(float x, float y){
		double angle = 0;
		float moveTemp = 0;
		float cX = mCenterX + mDx;	
		float cY = mCenterY + mDy;
		
		angle = Math.toDegrees(Math.atan2(x - cX, cY - y)) + 90.0;
		
		// Same angle mapping as checkTouchThumbType, clamped to 0..180 so dragging below the dial
		// pins to the nearest end.
		float moveAngle = (float)(angle < 0 ? 0 : (angle > 180) ? 180 : angle);
		moveTemp = ThermostatCommon.getAngleToTemperature(mCurrentThermostatInfo.isCelsius(), moveAngle);
		
		boolean isOverDeadband = true;
		// In dual-stage mode a move is dropped when ThermostatCommon reports that it would cross
		// the deadband against the other setpoint; the setpoint then stays where it was and
		// mIsTouchMoving is not set.
		if(mCurrentThermostatInfo.isDualStageMode()){
			if(THERMOSTAT_THUMB_TYPE.THERMOSTAT_THUMB_TYPE_HEATING == mThermostatThumbType){ // 히팅이면 쿨 온도 기준 deadband 체크
				isOverDeadband = !ThermostatCommon.isOverIncreaseDeadband(moveTemp, mCurrentThermostatInfo.getCoolToTemperature(), mCurrentThermostatInfo.getDeadband());
			}else if(THERMOSTAT_THUMB_TYPE.THERMOSTAT_THUMB_TYPE_COOLING == mThermostatThumbType){ // 쿨이면 히팅 온도 기준 deadband 체크
				if(ThermostatCommon.isUnderDecreaseDeadband(moveTemp, mCurrentThermostatInfo.getHeatToTemperature(), mCurrentThermostatInfo.getDeadband())){
					isOverDeadband = false;
				}
			}
		}
		Log.d(TAG, "[SLIDER] checkTouchThumbType, shouldMove : " + isOverDeadband + ", moveTemp : " + moveTemp + " , angle : " + angle + ", moveAngle : " + moveAngle + ", cool : " + mCurrentThermostatInfo.getCoolToTemperature() + ", heat : " + mCurrentThermostatInfo.getHeatToTemperature());
		if(isOverDeadband){
			// Any applied move marks the gesture as dragging, even when the thumb type is NONE and
			// no setpoint is written.
			mIsTouchMoving = true;
			
			if(THERMOSTAT_THUMB_TYPE.THERMOSTAT_THUMB_TYPE_HEATING == mThermostatThumbType){
				// Writes into the shared ThermostatInfo directly, so the caller sees the new value
				// through the listener argument.
				mCurrentThermostatInfo.setHeatToTemperature(moveTemp);
			}else if(THERMOSTAT_THUMB_TYPE.THERMOSTAT_THUMB_TYPE_COOLING == mThermostatThumbType){
				mCurrentThermostatInfo.setCoolToTemperature(moveTemp);
			}else if(THERMOSTAT_THUMB_TYPE.THERMOSTAT_THUMB_TYPE_SINGLE == mThermostatThumbType){
				mCurrentThermostatInfo.setHeatToTemperature(moveTemp);
			}
			
			if(mOnThermostatCircleTemperatureListener != null){
				mOnThermostatCircleTemperatureListener.onThermostatCircleTouchEvent(mThermostatThumbType, mCurrentThermostatInfo, true);
			}
			invalidate();
		}
	}
	
	public void setThumbType(THERMOSTAT_THUMB_TYPE type){
		mThermostatThumbType = type;
	}

	/**
	 * Leaves mLastSelectedDualThumbType as it is, unlike setThumbTypeLastSelect.
	 */
	public void clearThumbType(){
		mThermostatThumbType = THERMOSTAT_THUMB_TYPE.THERMOSTAT_THUMB_TYPE_NONE;
	}
	public void setThumbTypeLastSelect(THERMOSTAT_THUMB_TYPE type){
		mThermostatThumbType = type;
		mLastSelectedDualThumbType = mThermostatThumbType;
	}
	
	public THERMOSTAT_THUMB_TYPE getLastSelectedDualThumbType(){
		return mLastSelectedDualThumbType;
	}
	
	/**
	 * Reflects only the active thumb; SINGLE and NONE give false from both isHeating and
	 * isCooling.
	 */
	public boolean isHeating(){
		return THERMOSTAT_THUMB_TYPE.THERMOSTAT_THUMB_TYPE_HEATING == mThermostatThumbType;
	}
	public boolean isCooling(){
		return THERMOSTAT_THUMB_TYPE.THERMOSTAT_THUMB_TYPE_COOLING == mThermostatThumbType;
	}
	
	/**
	 * Thumb size is a fixed fraction of the dial size, truncated; 980 gives 91.
	 */
	private int getThumbSize(int circleSize){
		return (int)(circleSize * 0.092857145f);
	}
}
