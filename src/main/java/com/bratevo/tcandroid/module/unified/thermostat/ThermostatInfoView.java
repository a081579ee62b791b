/*
 * Builds a thermostat panel that shows the current temperature, an eco-mode icon, a dashboard, a
 * circular temperature slider and either a single or a dual heat-to/cool-to setpoint control with
 * up/down buttons. A caller pushes state in through updateThermostatInfo, which keeps the given
 * ThermostatInfo and refreshes the child views. The up/down buttons then change that same object
 * in place through setManualAdjustmentControl and report back through
 * OnThermostatInfoViewListener. Holding a button repeats one step every 200 ms through a Handler
 * that exists only while the view is attached, and releasing applies one more step. A second
 * Handler fades the eco icon in or out.
 */
package com.bratevo.tcandroid.module.unified.thermostat;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.unified.thermostat.data.THERMOSTAT_THUMB_TYPE;
import com.bratevo.tcandroid.module.unified.thermostat.data.ThermostatInfo;

public class ThermostatInfoView extends RelativeLayout{

	private static final String TAG = ThermostatInfoView.class.getSimpleName();
	
	/**
	 * Alpha given to the dual setpoint that is not selected, so the selected one stands out.
	 */
	private static final float DIMM_ALPHA = 0.15f;

	/**
	 * The ramp message carries the direction in arg1 as ADJUST_UP or ADJUST_DOWN; DELAY_RAMP is
	 * the gap in milliseconds before the first step and between later steps while a button is
	 * held.
	 */
	private static final int MESSAGE_MANUAL_ADJUST_CONTROL = 1;
	private static final int ADJUST_UP = 1;
	private static final int ADJUST_DOWN = 2;
	private static final long DELAY_RAMP = 200L;
	
	/**
	 * Callbacks to the host. Slider and button touch events, setpoint changes, limit errors,
	 * connection or device errors, and a request to clear the dual dimming are all passed out
	 * through this interface.
	 */
	public interface OnThermostatInfoViewListener{
		void onThermostatDashboardTouchEvent(THERMOSTAT_THUMB_TYPE thumbType, ThermostatInfo changedThermostatInfo, boolean isTouch);
		void onThermostatInfoChanged(ThermostatInfo changedThermostatInfo);
		void onManualAdjustError(ThermostatInfo cucurrentThermostatInfo);
		void onManualAdjustAction();
		void onNotiCommonError(ThermostatInfo currentThermostatInfo);
		void onClearDualDim();
	}
	
	private Context mContext = null;

	private ImageView mThermostatEcoMode = null;

	private TextView mThermostatCurrentTemperature = null ;
	private TextView mThermostatCurrentDisplay = null ;

	private ThermostatDashboard mThermostatDashboard = null;

	
	private RelativeLayout mThermostatControlPanel = null;
	private RelativeLayout mThermostatMultiControlView = null ; 

	private TextView mThermostatMultiControlHeatToTemp = null ;
	private TextView mThermostatMultiControlHeatToDisplay = null ;
	private TextView mThermostatMultiControlCoolToTemp = null ;
	private TextView mThermostatMultiControlCoolToDisplay = null ;
	private RelativeLayout mThermosatControlMultiAdjustmentView = null;
	private Button mThermostatControlMultiAdjustmentDownBtn = null ;
	private Button mThermostatControlMultiAdjustmentUpBtn = null ;

	private RelativeLayout mThermostatSingleControlView = null ;
	private RelativeLayout mThermosatControlSingleAdjustmentView = null;
	private Button mThermostatControlSingleAdjustmentDownBtn = null ;
	private Button mThermostatControlSingleAdjustmentUpBtn = null ;

	private TextView mThermostatSingleControlTemp = null ;
	private TextView mThermostatSingleControlDisplay = null ;

	/**
	 * Set only by updateThermostatInfo and changed in place by setManualAdjustmentControl. The
	 * button touch handling reads it directly, so it must be set before the adjustment buttons can
	 * be pressed.
	 */
	private ThermostatInfo mCurrentThermostatInfo = null ;

	private ThermostatCircleTemperature mThermostatCircleTemperature = null;
	
	private OnThermostatInfoViewListener mOnThermostatInfoViewListener = null;
	
	private static final int MSG_ECO_MODE_ENABLE = 10;
	private static final int MSG_ECO_MODE_DISABLE = 11;

	/**
	 * Drives the eco icon fades. It is built with the no-argument constructor, so it runs on the
	 * looper of the thread that creates the view.
	 */
	private final Handler mUIHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case MSG_ECO_MODE_ENABLE:
			{
				Log.d(TAG, "handleMessage: MSG_ECO_MODE_ENABLE");
				// The icon is made visible before the fade-in starts; an animation on a GONE view
				// would not be drawn.
				Animation ani = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
				mThermostatEcoMode.setVisibility(View.VISIBLE);
				ani.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
								Log.d(TAG, "onAnimationStart: ");
							}
							@Override
							public void onAnimationRepeat(Animation animation) {
							}
							@Override
							public void onAnimationEnd(Animation animation) {
							}
				});
				mThermostatEcoMode.startAnimation(ani);
			}
				break;
			case MSG_ECO_MODE_DISABLE:
			{
				Log.d(TAG, "handleMessage: MSG_ECO_MODE_DISABLE");
				Animation ani = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
				ani.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
								Log.d(TAG, "onAnimationStart: ");
							}
							@Override
							public void onAnimationRepeat(Animation animation) {
							}
							@Override
							public void onAnimationEnd(Animation animation) {
								// Hides the icon only if eco mode is still off when the fade ends.
								// If an update turned eco mode back on during the fade-out, the
								// icon stays visible. setAnimationEcoModeView does not start a new
								// fade-in in that case, because the icon never left VISIBLE.
								if (mCurrentThermostatInfo == null || !mCurrentThermostatInfo.isEcoMode()) {
									mThermostatEcoMode.setVisibility(View.GONE);
								}
							}
				});
				mThermostatEcoMode.startAnimation(ani);
			}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * All three constructors keep the context for later animation and stage-resource lookups, then
	 * build the child views.
	 */
	public ThermostatInfoView(Context context){
		super(context);
		mContext = context ;
		initView(context);
	}

	public ThermostatInfoView(Context context, AttributeSet attrs){
		super(context, attrs);
		mContext = context ;
		initView(context);
	}

	public ThermostatInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context ;
		initView(context);
	}

	/**
	 * Returns all four dual setpoint labels to full opacity and clears the thumb highlight on the
	 * circle, undoing setEnableDualThumb.
	 */
	public void clearDualDim() {
		mThermostatMultiControlHeatToTemp.setAlpha(1F);
		mThermostatMultiControlCoolToTemp.setAlpha(1F);
		mThermostatMultiControlHeatToDisplay.setAlpha(1F);
		mThermostatMultiControlCoolToDisplay.setAlpha(1F);
		
		mThermostatCircleTemperature.clearThumbType();
		mThermostatCircleTemperature.invalidate();
	}
	
	/**
	 * Hides the eco icon at once, with no fade and without cancelling a queued fade message.
	 */
	public void clearEcoView() {
		if (mThermostatEcoMode != null) {
			mThermostatEcoMode.setVisibility(View.GONE);
		}
	}
	
	/**
	 * True from ACTION_DOWN until release, cancel or detach. The mHandler message loop checks it
	 * to decide whether to queue the next step.
	 */
	private boolean mIsRampingUpDown ;
	/**
	 * One listener serves all four adjustment buttons and works out the direction from the view
	 * id. Returning true consumes every event, so the buttons' own touch handling never runs. For
	 * example, a 650 ms hold runs steps at 200, 400 and 600 ms. The step queued for 800 ms is
	 * removed on release, which then applies one more step, giving four steps in total.
	 */
	private View.OnTouchListener mRampUpDownTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			boolean isRampup = isRampUpView(view.getId());
			int action = event.getAction() ;
			Log.d(TAG, "onTouch: isRampup : " + isRampup + ", action : " + action) ;
			if (action == MotionEvent.ACTION_DOWN) {
				// The error short-cut applies only when a listener is set. Without a listener, the
				// ramp starts even in the error state.
				if ((mCurrentThermostatInfo.hasConStatusConnectionError() || mCurrentThermostatInfo.isThermostatError())
						&& mOnThermostatInfoViewListener != null) {
					mOnThermostatInfoViewListener.onNotiCommonError(mCurrentThermostatInfo);
					return true;
				}
				sendRampMessage(isRampup);
				mIsRampingUpDown = true;
			} else if (MotionEvent.ACTION_UP == action) {
				// On release in an error state, any queued step is dropped and no final step is
				// applied.
				if (mCurrentThermostatInfo.hasConStatusConnectionError() || mCurrentThermostatInfo.isThermostatError()) {
					if (mHandler != null) {
						mHandler.removeMessages(MESSAGE_MANUAL_ADJUST_CONTROL);
					}
					mIsRampingUpDown = false;
					return true;
				}
				// The queued step is removed first so that it cannot run as well as the final step
				// below.
				mHandler.removeMessages(MESSAGE_MANUAL_ADJUST_CONTROL);
				
				setManualAdjustmentControl(isRampup);				
				if (mOnThermostatInfoViewListener != null) {
					mOnThermostatInfoViewListener.onThermostatDashboardTouchEvent(mCurrentThermostatInfo.getThumbType(), mCurrentThermostatInfo, false);
				}
				mIsRampingUpDown = false;
			} else if (MotionEvent.ACTION_CANCEL == action) {
				if (mHandler != null) {
					mHandler.removeMessages(MESSAGE_MANUAL_ADJUST_CONTROL);
				}
				mIsRampingUpDown = false;
			}
			return true;
		}
	};
	
	/**
	 * Only the two "up" button ids return true; every other id, known or not, is treated as a down
	 * button.
	 */
	private boolean isRampUpView(int resId){
		boolean bRet = false;
		switch (resId) {
		case R.id.control_multi_adjustment_up:
		case R.id.control_single_adjustment_up:
			bRet = true;
			break;
		case R.id.control_multi_adjustment_down:
		case R.id.control_single_adjustment_down:
		default:
			break;
		}
		Log.d(TAG, "isRampUpView: " + bRet);

		return bRet;
	}
	
	/**
	 * Does nothing while detached, because mHandler is null outside
	 * onAttachedToWindow/onDetachedFromWindow. Removing first leaves at most one step queued. The
	 * -1 in arg2 is not read by the handler.
	 */
	private void sendRampMessage(boolean isRampup) {
		if (mHandler != null) {
			THERMOSTAT_THUMB_TYPE thumbType = getThumbTypeForManualControl();
			
			// In dual mode the circle highlights the thumb the buttons are about to move, unless
			// no setpoint is selected.
			if (mCurrentThermostatInfo.isDualStageMode()) {
				if (THERMOSTAT_THUMB_TYPE.THERMOSTAT_THUMB_TYPE_NONE != thumbType) {
					mThermostatCircleTemperature.setThumbType(thumbType);
				}
			}
			mThermostatCircleTemperature.invalidate();
			
			mHandler.removeMessages(MESSAGE_MANUAL_ADJUST_CONTROL);
			mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_MANUAL_ADJUST_CONTROL, isRampup ? ADJUST_UP : ADJUST_DOWN, -1), DELAY_RAMP);
		}
	}
	
	/**
	 * Tapping any of the four dual labels selects its setpoint and then asks the host to clear
	 * dimming through onClearDualDim.
	 */
	private void setOnClickNumericDisplay(View view){
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setEnableDualThumb(view);
				if (mOnThermostatInfoViewListener != null) {
					mOnThermostatInfoViewListener.onClearDualDim();
				}
			}
		});
	}
	
	/**
	 * Picks the setpoint the buttons will adjust in dual mode. The tapped side goes to full
	 * opacity and the other side to DIMM_ALPHA, and the choice is recorded on the circle through
	 * setThumbTypeLastSelect. Ids other than the four labels are ignored.
	 */
	private void setEnableDualThumb(View view) {
		if (view != null) {
			switch (view.getId()) {
			case R.id.control_multi_heat_display:
			case R.id.control_multi_heat_temp:
				// Enable this display, disable other
				mThermostatMultiControlHeatToTemp.setAlpha(1f);
				mThermostatMultiControlCoolToTemp.setAlpha(DIMM_ALPHA);

				mThermostatMultiControlHeatToDisplay.setAlpha(1f);
				mThermostatMultiControlCoolToDisplay.setAlpha(DIMM_ALPHA);
				
				mThermostatCircleTemperature.setThumbTypeLastSelect(THERMOSTAT_THUMB_TYPE.THERMOSTAT_THUMB_TYPE_HEATING);
				mThermostatCircleTemperature.invalidate();
				break;
			case R.id.control_multi_cool_display:
			case R.id.control_multi_cool_temp:
				mThermostatMultiControlHeatToTemp.setAlpha(DIMM_ALPHA);
				mThermostatMultiControlCoolToTemp.setAlpha(1f);
				
				mThermostatMultiControlHeatToDisplay.setAlpha(DIMM_ALPHA);
				mThermostatMultiControlCoolToDisplay.setAlpha(1f);
				mThermostatCircleTemperature.setThumbTypeLastSelect(THERMOSTAT_THUMB_TYPE.THERMOSTAT_THUMB_TYPE_COOLING);
				mThermostatCircleTemperature.invalidate();
				break;
			}
		}
	}
	
	private void initView(Context context){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated with this view as parent only to get layout parameters, then
		// added explicitly.
		View view = inflater.inflate(R.layout.thermostat_info_view, this, false);

		addView(view);

		Typeface typeface = ClassCommon.getFont(context) ;
		
		mThermostatEcoMode = (ImageView)findViewById(R.id.thermostat_eco_mode);
		mThermostatCurrentTemperature = (TextView) findViewById(R.id.thermostat_temperature); 
		mThermostatCurrentTemperature.setTypeface(typeface);
		if (mCurrentThermostatInfo != null){
			mThermostatCurrentTemperature.setText(mCurrentThermostatInfo.getTemperatureSpannable());	
		}

		
		mThermostatCurrentDisplay = (TextView) findViewById(R.id.thermostat_display);
		mThermostatCurrentDisplay.setTypeface(typeface);
		if (mCurrentThermostatInfo != null){
			mThermostatCurrentDisplay.setText(mCurrentThermostatInfo.mCurrentDisplay);	
		}
		
		mThermostatDashboard = (ThermostatDashboard)findViewById(R.id.thermostat_dashboard);
		if(mCurrentThermostatInfo != null) {
			mThermostatDashboard.updateThermostatInfo(mCurrentThermostatInfo);
		}
		
		mThermostatControlPanel = (RelativeLayout) findViewById(R.id.thermostat_control_panel);
		mThermostatMultiControlView = (RelativeLayout) findViewById(R.id.thermostat_control_multi);

		mThermostatMultiControlHeatToTemp = (TextView) findViewById(R.id.control_multi_heat_temp); 
		mThermostatMultiControlHeatToDisplay = (TextView) findViewById(R.id.control_multi_heat_display);
		mThermostatMultiControlCoolToTemp = (TextView) findViewById(R.id.control_multi_cool_temp);
		mThermostatMultiControlCoolToDisplay = (TextView) findViewById(R.id.control_multi_cool_display);
		
		mThermostatMultiControlHeatToTemp.setTypeface(typeface);
		mThermostatMultiControlHeatToDisplay.setTypeface(typeface);
		mThermostatMultiControlCoolToTemp.setTypeface(typeface);
		mThermostatMultiControlCoolToDisplay.setTypeface(typeface);
		
		setOnClickNumericDisplay(mThermostatMultiControlHeatToTemp);
		setOnClickNumericDisplay(mThermostatMultiControlHeatToDisplay);
		setOnClickNumericDisplay(mThermostatMultiControlCoolToTemp);
		setOnClickNumericDisplay(mThermostatMultiControlCoolToDisplay);

		mThermosatControlMultiAdjustmentView = (RelativeLayout) findViewById(R.id.control_multi_adjustment_view);

		mThermostatControlMultiAdjustmentDownBtn = (Button) findViewById(R.id.control_multi_adjustment_down);
		mThermostatControlMultiAdjustmentUpBtn = (Button) findViewById(R.id.control_multi_adjustment_up);
		mThermostatControlSingleAdjustmentDownBtn = (Button) findViewById(R.id.control_single_adjustment_down);
		mThermostatControlSingleAdjustmentUpBtn = (Button) findViewById(R.id.control_single_adjustment_up);

		mThermostatControlMultiAdjustmentDownBtn.setOnTouchListener(mRampUpDownTouchListener);
		mThermostatControlMultiAdjustmentUpBtn.setOnTouchListener(mRampUpDownTouchListener);
		mThermostatControlSingleAdjustmentDownBtn.setOnTouchListener(mRampUpDownTouchListener);
		mThermostatControlSingleAdjustmentUpBtn.setOnTouchListener(mRampUpDownTouchListener);
		
		mThermostatSingleControlView = (RelativeLayout) findViewById(R.id.thermostat_control_single);

		mThermosatControlSingleAdjustmentView = (RelativeLayout) findViewById(R.id.control_single_adjustment_view);
		mThermostatSingleControlTemp = (TextView) findViewById(R.id.control_single_temp);
		mThermostatSingleControlDisplay = (TextView) findViewById(R.id.control_single_display);
		
		mThermostatSingleControlTemp.setTypeface(typeface);
		mThermostatSingleControlDisplay.setTypeface(typeface);
		// Runs before the circle view is looked up. This works only because mCurrentThermostatInfo
		// is still null during construction, so only the branch that touches neither the circle
		// nor the buttons runs.
		updateThermostatControlView();
		
		mThermostatCircleTemperature = (ThermostatCircleTemperature)findViewById(R.id.thermostat_circle_temperature);
		// Forwards circle slider events to the host. After a slider touch the setpoint panel is
		// refreshed, so the numeric values follow the thumb.
		mThermostatCircleTemperature.setOnThermostatCircleTemperatureListener(new ThermostatCircleTemperature.OnThermostatCircleTemperatureListener(){
			@Override
			public void onThermostatCircleTouchEvent(THERMOSTAT_THUMB_TYPE thumbType, ThermostatInfo changedThermostatInfo, boolean isTouch) {
				Log.d(TAG, "[SLIDER] onThermostatCircleTouchEvent, isTouch : " + isTouch);
				if(mOnThermostatInfoViewListener != null) {
					mOnThermostatInfoViewListener.onThermostatDashboardTouchEvent(thumbType, changedThermostatInfo, isTouch);
				}
				updateThermostatControlView();
			}
			
			@Override
			public void onThermostatInfoChanged(ThermostatInfo changedThermostatInfo) {
				Log.d(TAG, "onThermostatInfoChanged: ");
				if(mOnThermostatInfoViewListener != null) {
					mOnThermostatInfoViewListener.onThermostatInfoChanged(changedThermostatInfo);
				}
				
			}

			@Override
			public void onNotiCommonError(ThermostatInfo currentThermostatInfo) {
				if (mOnThermostatInfoViewListener != null) {
					mOnThermostatInfoViewListener.onNotiCommonError(currentThermostatInfo);
				}
			}
		});
		
		if(mCurrentThermostatInfo != null) {
			mThermostatCircleTemperature.updateThermostatInfo(mCurrentThermostatInfo);
		}
	}
	
	public void setOnThermostatInfoViewListener(OnThermostatInfoViewListener listener){
		mOnThermostatInfoViewListener = listener ;
	}
	
	/**
	 * Stores the caller's object itself, not a copy, so button steps made later through
	 * setManualAdjustmentControl appear in the caller's instance. The eco icon is updated first
	 * and the setpoint panel last. That panel reads the circle's heating/cooling state, so it runs
	 * after the circle has received the new info.
	 */
	public void updateThermostatInfo(ThermostatInfo thermostatInfo){
		Log.d(TAG, "updateThermostatInfo: " + thermostatInfo);
		mCurrentThermostatInfo = thermostatInfo ;

		if ( mCurrentThermostatInfo != null ){
			setAnimationEcoModeView(mCurrentThermostatInfo.isEcoMode());
		}
		
		mCurrentThermostatInfo.getThumbType() ;
		if ( mThermostatCurrentTemperature != null){
			mThermostatCurrentTemperature.setText(mCurrentThermostatInfo.getTemperatureSpannable());	
		}
		
		if ( mThermostatCurrentDisplay != null){
			mThermostatCurrentDisplay.setText(mCurrentThermostatInfo.mCurrentDisplay);	
		}
		
		if(mThermostatDashboard != null) {
			mThermostatDashboard.updateThermostatInfo(mCurrentThermostatInfo);
		}
		
		if(mThermostatCircleTemperature != null) {
			mThermostatCircleTemperature.updateThermostatInfo(mCurrentThermostatInfo);
		}
		
		updateThermostatControlView();
	}
	
	/**
	 * Queues a fade instead of animating directly, and skips work when the icon already shows the
	 * target state. Turning eco on cancels a pending fade-out and queues a fade-in only if the
	 * icon is not visible. Turning it off queues a fade-out only if the icon is not already GONE,
	 * dropping any queued fade-in first.
	 */
	private void setAnimationEcoModeView(boolean enable) {
		Log.d(TAG, "setAnimationEcoModeView: isEnable : " + enable + ", mThermostatEcoMode : " + mThermostatEcoMode + ", mUIHandler : " + mUIHandler);
		if (mThermostatEcoMode != null){
			if (enable) {
				if (mUIHandler != null) {
					mUIHandler.removeMessages(MSG_ECO_MODE_DISABLE);
				}
				if (View.VISIBLE != mThermostatEcoMode.getVisibility()) {
					if (mUIHandler != null) {
						mUIHandler.removeMessages(MSG_ECO_MODE_ENABLE);
						mUIHandler.sendEmptyMessage(MSG_ECO_MODE_ENABLE);
					}
				}
			} else {
				if (View.GONE != mThermostatEcoMode.getVisibility()) {
					if (mUIHandler != null) {
						mUIHandler.removeMessages(MSG_ECO_MODE_ENABLE);
						mUIHandler.removeMessages(MSG_ECO_MODE_DISABLE);
						mUIHandler.sendEmptyMessage(MSG_ECO_MODE_DISABLE);
					}
				}
			}
		}		
	}

	/**
	 * Tracks whether an animation is between its start and end callbacks.
	 */
	class StateAnimationListener implements Animation.AnimationListener {
		private boolean mIsStarted = false;
		@Override
        public void onAnimationStart(Animation anim) {
            mIsStarted = true;
        }

        @Override
        public void onAnimationEnd(Animation anim) {
            mIsStarted = false;
        }

        public boolean isStarted() { return mIsStarted; }

        @Override
        public void onAnimationRepeat(Animation anim) {}
    };

	/**
	 * A null temperature shows a single space and disables the label. The label and its caption
	 * are enabled only when a temperature exists and the info reports a thumb type other than
	 * NONE. The caption may be null, as in single mode.
	 */
	private void updateTempDisplay(TextView temp, TextView display, Spannable spanTemp){
		THERMOSTAT_THUMB_TYPE thumbType = mCurrentThermostatInfo.getThumbType();
		
		boolean enableControl = (null != spanTemp 
				&& THERMOSTAT_THUMB_TYPE.THERMOSTAT_THUMB_TYPE_NONE != thumbType );
		
		if ( temp != null ){
			temp.setText(null == spanTemp ? " " : spanTemp);
			temp.setEnabled(enableControl);
		}
		if ( display != null ){
			display.setEnabled(enableControl);
		}
	}
	
	/**
	 * Chooses one of three layouts. Off hides the setpoint panels. Dual mode fills both heat-to
	 * and cool-to labels and dims the side the circle is not adjusting. Other modes fill the
	 * single label with a stage background and caption. INVISIBLE, rather than GONE, keeps the
	 * hidden panel's space in the layout.
	 */
	private void updateThermostatControlView() {
			if ( mCurrentThermostatInfo != null ){
				
				if (mCurrentThermostatInfo.isOff()) {
					mThermostatMultiControlView.setVisibility(GONE);
					mThermostatSingleControlView.setVisibility(GONE);
					mThermosatControlMultiAdjustmentView.setVisibility(GONE);
					
				} else if (mCurrentThermostatInfo.isDualStageMode()) {
					updateTempDisplay(mThermostatMultiControlHeatToTemp, 
							mThermostatMultiControlHeatToDisplay, mCurrentThermostatInfo.getHeatToTemperatureSpannable());
					updateTempDisplay(mThermostatMultiControlCoolToTemp, 
							mThermostatMultiControlCoolToDisplay, mCurrentThermostatInfo.getCoolToTemperatureSpannable());
					boolean isHeating = mThermostatCircleTemperature.isHeating();
					boolean isCooling = mThermostatCircleTemperature.isCooling();
					// For example, if the circle reports cooling, the heat-to label and caption
					// drop to 0.15 alpha while the cool-to pair stays at 1.
					mThermostatMultiControlHeatToTemp.setAlpha(isCooling ? DIMM_ALPHA : 1f);
					mThermostatMultiControlCoolToTemp.setAlpha(isHeating ? DIMM_ALPHA : 1f);
					
					mThermostatMultiControlHeatToDisplay.setAlpha(isCooling ? DIMM_ALPHA : 1f);
					mThermostatMultiControlCoolToDisplay.setAlpha(isHeating ? DIMM_ALPHA : 1f);

					mThermostatMultiControlView.setVisibility(VISIBLE);
					mThermostatSingleControlView.setVisibility(View.INVISIBLE) ;
					
					mThermosatControlMultiAdjustmentView.setVisibility(VISIBLE);
					
				} else {
					updateTempDisplay(mThermostatSingleControlTemp, 
							null, mCurrentThermostatInfo.getStageTemperature());
					mThermostatSingleControlTemp.setBackground(ThermostatInfo.getStageCircle(mContext, mCurrentThermostatInfo.getStage())) ;
					mThermostatSingleControlDisplay.setText(ThermostatInfo.getStageDisplay(mContext, mCurrentThermostatInfo)) ;
					
					mThermostatMultiControlView.setVisibility(View.INVISIBLE);
					mThermostatSingleControlView.setVisibility(VISIBLE) ;
					
					mThermosatControlSingleAdjustmentView.setVisibility(VISIBLE);
				}
				
				// A lock value of exactly 1 disables all four up/down buttons; any other value
				// enables them.
				mThermostatControlMultiAdjustmentDownBtn.setEnabled(mCurrentThermostatInfo.mSetpointLocked != 1 ? true : false );
				mThermostatControlMultiAdjustmentUpBtn.setEnabled(mCurrentThermostatInfo.mSetpointLocked != 1 ? true : false );
				
				mThermostatControlSingleAdjustmentDownBtn.setEnabled(mCurrentThermostatInfo.mSetpointLocked != 1 ? true : false );
				mThermostatControlSingleAdjustmentUpBtn.setEnabled(mCurrentThermostatInfo.mSetpointLocked != 1 ? true : false );

			} else {
				mThermostatMultiControlView.setVisibility(View.INVISIBLE);
				mThermostatSingleControlView.setVisibility(View.INVISIBLE) ;
			
			}
	}
	
	/**
	 * Decides which setpoint a button press changes. A single-desired auto mode maps to SINGLE,
	 * dual mode uses the circle's last selected dual thumb, and any other mode uses the info's own
	 * thumb type. The result can be NONE.
	 */
	private THERMOSTAT_THUMB_TYPE getThumbTypeForManualControl(){
		THERMOSTAT_THUMB_TYPE thumbType = THERMOSTAT_THUMB_TYPE.THERMOSTAT_THUMB_TYPE_NONE;
		
		if (mCurrentThermostatInfo.isSingleDesiredAuto()) {
			thumbType = THERMOSTAT_THUMB_TYPE.THERMOSTAT_THUMB_TYPE_SINGLE;
		} else {
			if (mCurrentThermostatInfo.isDualStageMode()) {
				thumbType = mThermostatCircleTemperature.getLastSelectedDualThumbType();
			}
			else {
				thumbType = mCurrentThermostatInfo.getThumbType();
			}
		}
		
		return thumbType;
	}
	
	private void notifyManualAdjustError(ThermostatInfo currentThermostatInfo) {
		if (mOnThermostatInfoViewListener != null) {
			mOnThermostatInfoViewListener.onManualAdjustError(currentThermostatInfo);
		}
	}
	
	/**
	 * Applies one step of 0.5 in Celsius or 1.0 in Fahrenheit to the chosen setpoint. It returns
	 * false and notifies onManualAdjustError when the current value is already at or past the
	 * manual limit in that direction. It returns true when a step was made or deliberately
	 * skipped. After a change it refreshes the dashboard and circle, reports onManualAdjustAction,
	 * then redraws the setpoint panel.
	 */
	private boolean setManualAdjustmentControl(boolean isRampup){
		THERMOSTAT_THUMB_TYPE thumbType = getThumbTypeForManualControl();
		
		if (mCurrentThermostatInfo.isDualStageMode()) {
			if (THERMOSTAT_THUMB_TYPE.THERMOSTAT_THUMB_TYPE_NONE != thumbType) {
				mThermostatCircleTemperature.setThumbType(thumbType);
			}
		}
		Log.d(TAG, "setManualAdjustmentControl: " + isRampup + ", mThermostatThumbType : " + thumbType);
		
		// For example, heat-to 68 in Fahrenheit, stepped up while below the manual maximum and not
		// blocked by the deadband, becomes 69.
		if (THERMOSTAT_THUMB_TYPE.THERMOSTAT_THUMB_TYPE_HEATING == thumbType) {
			float heatTemperature = mCurrentThermostatInfo.getHeatToTemperature();
			
			if (isRampup) {
				float maxLimit = ThermostatCommon.getMaxTemperatureManual(mCurrentThermostatInfo.isCelsius());
				if (heatTemperature >= maxLimit) {
					notifyManualAdjustError(mCurrentThermostatInfo);
					return false;
				}
				else {
					// Raising heat-to moves it toward cool-to, so in dual mode the stepped value
					// is first tested against cool-to and the deadband. A step that would break
					// the deadband is skipped silently, with true returned and no error reported.
					if (mCurrentThermostatInfo.isDualStageMode()) {
						float coolTemperature = mCurrentThermostatInfo.getCoolToTemperature();
						float heatCandidate = heatTemperature;
						
						if (mCurrentThermostatInfo.isCelsius()) {
							heatCandidate += 0.5f;
						} else {
							heatCandidate += 1f;
						}

						if (ThermostatCommon.isOverIncreaseDeadband(heatCandidate, coolTemperature, mCurrentThermostatInfo.getDeadband())) {
							// no action
							return true;
						}
					}
					if (mCurrentThermostatInfo.isCelsius()) {
						mCurrentThermostatInfo.setHeatToTemperature(heatTemperature + 0.5f);
					} else {
						mCurrentThermostatInfo.setHeatToTemperature(heatTemperature + 1.0f);
					}
				}
			}
			else {
				// Lowering heat-to moves it away from cool-to, so no deadband test is needed here.
				float minLimit = ThermostatCommon.getMinTemperatureManual(mCurrentThermostatInfo.isCelsius());
				if (heatTemperature <= minLimit) {
					notifyManualAdjustError(mCurrentThermostatInfo);
					return false;
				}
				else {
					if (mCurrentThermostatInfo.isCelsius()) {
						mCurrentThermostatInfo.setHeatToTemperature(heatTemperature - 0.5f);
					} else {
						mCurrentThermostatInfo.setHeatToTemperature(heatTemperature - 1.0f);
					}
				}
			}
		}
		else if (THERMOSTAT_THUMB_TYPE.THERMOSTAT_THUMB_TYPE_COOLING == thumbType) {
			float coolTemperature = mCurrentThermostatInfo.getCoolToTemperature();
			
			if (isRampup) {
				// Raising cool-to moves it away from heat-to, so only the upper limit is checked.
				float maxLimit = ThermostatCommon.getMaxTemperatureManual(mCurrentThermostatInfo.isCelsius());
				if (coolTemperature >= maxLimit) {
					notifyManualAdjustError(mCurrentThermostatInfo);
					return false;
				}
				else {
					if (mCurrentThermostatInfo.isCelsius()) {
						mCurrentThermostatInfo.setCoolToTemperature(coolTemperature + 0.5f);
					} else {
						mCurrentThermostatInfo.setCoolToTemperature(coolTemperature + 1.0f);
					}
				}
			}
			else {
				float minLimit = ThermostatCommon.getMinTemperatureManual(mCurrentThermostatInfo.isCelsius());
				if (coolTemperature <= minLimit) {
					notifyManualAdjustError(mCurrentThermostatInfo);
					return false;
				}
				else {
					// Lowering cool-to moves it toward heat-to, which gets the same silent
					// deadband test as raising heat-to.
					if (mCurrentThermostatInfo.isDualStageMode()) {
						float heatTemperature = mCurrentThermostatInfo.getHeatToTemperature();
						float coolCandidate = coolTemperature;
						
						if (mCurrentThermostatInfo.isCelsius()) {
							coolCandidate -= 0.5f;
						} else {
							coolCandidate -= 1f;
						}
						
						if (ThermostatCommon.isUnderDecreaseDeadband(coolCandidate, heatTemperature, mCurrentThermostatInfo.getDeadband())) {
							// no action
							return true;
						}
					}
					
					if (mCurrentThermostatInfo.isCelsius()) {
						mCurrentThermostatInfo.setCoolToTemperature(coolTemperature - 0.5f);
					} else {
						mCurrentThermostatInfo.setCoolToTemperature(coolTemperature - 1.0f);
					}
				}
			}
		}
		else if (THERMOSTAT_THUMB_TYPE.THERMOSTAT_THUMB_TYPE_SINGLE == thumbType) {
			// A single setpoint is read from cool-to in single cool mode and from heat-to in every
			// other case. After the step it is written back to the same field.
			float setTemperature  = 0F ;
			
			if (mCurrentThermostatInfo.isSingleCoolTo()) {
				setTemperature = mCurrentThermostatInfo.getCoolToTemperature();
			} else if (mCurrentThermostatInfo.isSingleHeatTo()) {
				setTemperature = mCurrentThermostatInfo.getHeatToTemperature();
			} else {
				setTemperature = mCurrentThermostatInfo.getHeatToTemperature();
			}
			
			if (isRampup) {
				float maxLimit = ThermostatCommon.getMaxTemperatureManual(mCurrentThermostatInfo.isCelsius());
				if (setTemperature >= maxLimit) {
					notifyManualAdjustError(mCurrentThermostatInfo);
					return false;
				}
				else {
					if (mCurrentThermostatInfo.isCelsius()) {
						setTemperature += 0.5f;
					} else {
						setTemperature += 1.0f;
					}
				}
			}
			else {
				float minLimit = ThermostatCommon.getMinTemperatureManual(mCurrentThermostatInfo.isCelsius());
				if (setTemperature <= minLimit) {
					notifyManualAdjustError(mCurrentThermostatInfo);
					return false;
				}
				else {
					if (mCurrentThermostatInfo.isCelsius()) {
						setTemperature -= 0.5f;
					} else {
						setTemperature -= 1.0f;
					}
				}
			}
			
			if (mCurrentThermostatInfo.isSingleCoolTo()) {
				mCurrentThermostatInfo.setCoolToTemperature(setTemperature);
			}
			else if (mCurrentThermostatInfo.isSingleHeatTo()) {
				mCurrentThermostatInfo.setHeatToTemperature(setTemperature);
			}
			else {
				mCurrentThermostatInfo.setHeatToTemperature(setTemperature);
			}
		}
		else {
			return true;
		}
	
		if (mThermostatDashboard != null) {
			mThermostatDashboard.updateThermostatInfo(mCurrentThermostatInfo);
		}
		if (mThermostatCircleTemperature != null) {
			mThermostatCircleTemperature.updateThermostatInfo(mCurrentThermostatInfo);
		}
		
		if (mOnThermostatInfoViewListener != null) {
			mOnThermostatInfoViewListener.onManualAdjustAction();
		}
		
		updateThermostatControlView();
		
		return true;
	}

	@Override
	protected void onAttachedToWindow() {
		// Built here so the ramp can run only while the view is attached. Each message applies one
		// step in the direction held in arg1. While the button is still held, the next step with
		// the same direction is queued DELAY_RAMP later.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MESSAGE_MANUAL_ADJUST_CONTROL:
					setManualAdjustmentControl(msg.arg1 == ADJUST_UP);
					// keep stepping while the adjustment button is held down
					if (mIsRampingUpDown) {
						sendMessageDelayed(mHandler.obtainMessage(MESSAGE_MANUAL_ADJUST_CONTROL, msg.arg1, -1), DELAY_RAMP);
					}
					break;
				default:
					break;
				}
			}
	    };
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Stops any ramp in progress and drops the handler. sendRampMessage then does nothing
		// until the view is attached again.
		if (mHandler != null) {
			mHandler.removeMessages(MESSAGE_MANUAL_ADJUST_CONTROL);
		}
		mIsRampingUpDown = false;
		mHandler = null;
		super.onDetachedFromWindow();
	}

	/**
	 * Non-null only between onAttachedToWindow and onDetachedFromWindow.
	 */
	private Handler mHandler = null;
}
