/*
 * Runs a bottom status bar view that shows the date (or, on URC models with weather data, the
 * temperature and conditions), the time, optional WiFi, battery and MRX icons, a page indicator
 * and up to four titled segments that take turns with the date. The constructor gathers app
 * singletons and fonts, then init inflates the layout and queues the first REFRESH_STATUS. Each
 * refresh copies the four text/value pairs from the core's status bar data into the segment views,
 * resets their icons and calls changeShow, which reveals the next non-empty segment. Time ticks,
 * WiFi updates and transmit blinking also go through one UIHandler, which holds the view weakly
 * and is dropped on detach. setTextInfo lays a caller's view over the bar and sets a flag that
 * keeps changeShow from restoring segments until a null view clears it.
 */
package com.bratevo.tcandroid.custom.corebar;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.common.SystemSettings;
import com.bratevo.tcandroid.custom.indicator.LPageIndicator;
import com.bratevo.tcandroid.kiosk.KioskHelper;
import com.bratevo.tcandroid.module.ModuleManager;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.utils.TCTimeUtil;

import java.lang.ref.WeakReference;

public class StatusBar  extends RelativeLayout{
	private static final Logger		log = new Logger(StatusBar.class.getSimpleName(), Logger.Levels.INFO);
	
	private TCApp mApp;
	private TCCore mCore;
	private ModuleManager manager;
	
	/**
	 * Regular face for the date, time and segment values, and bold face for segment titles, both
	 * applied in init.
	 */
	private Typeface typeFace = null;
	private Typeface boldFace = null;

	private TextView mDate;
	private TextView mTime;
	/**
	 * Right-hand container, padded in init and hidden in portrait while a text info view is shown.
	 */
	private View mStatus_right = null;
	
	private ImageView id_status_wifi_signal;
	/**
	 * Visible when mCore.m_bMRX10Able is false and gone when it is true; init, every time tick and
	 * every WiFi update check the flag again.
	 */
	private ImageView id_status_nomrx;
	private ImageView id_status_battery_signal;
	/**
	 * Holds the WiFi and battery icons; init hides it and shows it again only for one model ID.
	 */
	private View id_status_signal_group;
	
	/**
	 * Holds the page indicator set by setPageInfo; the text info frame beside it holds the overlay
	 * view from setTextInfo.
	 */
	private FrameLayout id_status_page_info;
	private FrameLayout id_status_text_info;
	
	/**
	 * Wrapper made by makeMorePageIndicator around a page indicator, with an extra icon at each
	 * end; each call builds a new one.
	 */
	private LinearLayout mMoreIndicator;
	
	/**
	 * Width reported by the current LPageIndicator, or 0 when there is none; the segment bar width
	 * is taken from what is left on either side of the indicator.
	 */
	private int mPageWidth = 0;

	// segment view
	private View	ll_segment_bar;
	
	/**
	 * Four segment rows, each with a title, a value and a front or rear icon slot; changeShow
	 * leaves at most one row visible at a time.
	 */
	public LinearLayout lLinLayoutSegment1 = null;
	public LinearLayout lLinLayoutSegment2 = null;
	public LinearLayout lLinLayoutSegment3 = null;
	public LinearLayout lLinLayoutSegment4 = null;
	
	public TextView segmentTitle1 = null;
	public TextView segmentValue1 = null;
	public ImageView segmentImg1_Front = null;
	public ImageView segmentImg1_Rear = null;
	
	public TextView segmentTitle2 = null;
	public TextView segmentValue2 = null;
	public ImageView segmentImg2_Front = null;
	public ImageView segmentImg2_Rear = null;

	public TextView segmentTitle3 = null;
	public TextView segmentValue3 = null;
	public ImageView segmentImg3_Front = null;
	public ImageView segmentImg3_Rear = null;

	public TextView segmentTitle4 = null;
	public TextView segmentValue4 = null;
	public ImageView segmentImg4_Front = null;
	public ImageView segmentImg4_Rear = null;
	
	/**
	 * Icon type codes passed through setSegemnetImg to setImageType.
	 */
	private final int ALRAM = 1;
	private final int WEATHER_ALERT = 2;
	private final int ROOM_LINKED = 3;
	private final int VACATION = 4;


	/**
	 * Rotation step for changeShow: values 0 to 3 name the next segment to try, and 4 is the
	 * date's turn before the count wraps to 0.
	 */
	private int showpage = 0;
	
	/**
	 * True while the WiFi icon shows the transmit drawable; setTransmit toggles it and
	 * REFRESH_TRANSMIT clears it once macro work stops.
	 */
	private boolean isTransmit = false;
	/**
	 * Set while setTextInfo has an overlay up; changeShow then leaves the date, segments and page
	 * info as they are.
	 */
	private boolean isShow_status_text_info = false;
	
	/**
	 * Null between detach and the next attach; KillUiTimer, SetUiTimer, setWiFiState and
	 * setTransmit check for null before using it.
	 */
	private UIHandler mUiHandler;
	/**
	 * Message codes handled by handleMessage, which also treats what 108 as a time tick.
	 */
	private final static int REFRESH_STATUS = 1000;
	private final static int REFRESH_TRANSMIT = 1001;
	
	/**
	 * Pixel text size: init first sets it to 60% of the bar height for the date, then to 65% when
	 * the time view exists, and the segment views use the later value.
	 */
	int textSize;
	private SystemSettings	mSystemSettings;
	
	
	
	public StatusBar(Context context) {
		this(context, null);
	}
	
	public StatusBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * Everything init reads must exist first: mCore, mSystemSettings, both fonts and mUiHandler,
	 * because init ends by queuing a message on the handler.
	 */
	public StatusBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		mApp = TCApp.getInstance();
		mCore = mApp.getTCCore();
		manager = mApp.getModuleManager();
		
		mUiHandler = new UIHandler(this);
		
		mSystemSettings = mCore.mSystemSettings;
		
		this.typeFace = ClassCommon.getFont(mApp);
		this.boldFace = ClassCommon.getBoldFont(mApp);
		
		init();
	}
	
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		try {
			log.print("~~~~ onConfigurationChanged ~~~~ ");
			RefreshStatus();
		}
		catch (Exception e) {}
	}
	
	// Without a kiosk configuration, status information (the date) is shown.
	private boolean isDisplayStatusInformation() {
		try {
			return KioskHelper.getInstance().isDisplayStatusInformation();
		}
		catch (KioskHelper.NoKioskException e)	{
			return true;
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mUiHandler == null) {
			// restart the refresh cycle stopped at detach
			mUiHandler = new UIHandler(this);
			mUiHandler.sendEmptyMessageDelayed(REFRESH_STATUS, 5000);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mUiHandler != null) {
			// stop tick and event handler
			mUiHandler.removeCallbacksAndMessages(null);
		}
		// With the handler cleared, KillUiTimer and SetUiTimer do nothing until the next attach.
		mUiHandler = null;
	}
	
	/**
	 * Inflates the layout into this view and sizes the text and icons from the bar height, which
	 * is the bottom bar height minus the core button bar height. It also fills in the date and
	 * time and resets the segments.
	 */
	public void init() {
		mApp = TCApp.getInstance();
		mCore = mApp.getTCCore();
		
		int		statusbar_height;
		
		// Example: a 120 px bottom bar and an 80 px button bar give 40 px, so the date text is 24
		// px, the time text 26 px and each icon 40×40.
		statusbar_height = TCApp.getBottomBarHeight() - TCApp.getCoreBtnBarHeight();
		
		log.print("statusbar_height : " + statusbar_height);
		
		if (TCApp.isOrientationLandscape()) {
			textSize = (int)(statusbar_height * 0.6f);
		}
		else {
			textSize = (int)(statusbar_height * 0.6f);
		}
		
		View		mView;
		// Passing this as the root attaches the inflated children straight to this view, which is
		// why plain findViewById on this finds them too.
		mView = View.inflate(mApp, R.layout.status_bar, this); 


		mDate = (TextView)mView.findViewById(R.id.id_status_date);
		
		ll_segment_bar = findViewById(R.id.ll_segment_bar);
		if (ll_segment_bar != null) {
			// Density at or below medium gets a 20 dp inset and higher densities get 10 dp; the
			// date and the right side use the same rule, and setPageInfo and RefreshStatus
			// subtract it when sizing the segment bar.
			if (TCApp.getDensityDpi() <= DisplayMetrics.DENSITY_MEDIUM)
				ll_segment_bar.setPadding((int)ClassCommon.dpChangeToPx(20), 0, 0, 0);
			else
				ll_segment_bar.setPadding((int)ClassCommon.dpChangeToPx(10), 0, 0, 0);
		}
		
		lLinLayoutSegment1 = (LinearLayout)findViewById(R.id.ll_segment1);
		lLinLayoutSegment2 = (LinearLayout)findViewById(R.id.ll_segment2);
		lLinLayoutSegment3 = (LinearLayout)findViewById(R.id.ll_segment3);
		lLinLayoutSegment4 = (LinearLayout)findViewById(R.id.ll_segment4);
		
		if (mDate != null) {
			if (TCApp.getDensityDpi() <= DisplayMetrics.DENSITY_MEDIUM)
				mDate.setPadding((int)ClassCommon.dpChangeToPx(20), 0, 0, 0);
			else
				mDate.setPadding((int)ClassCommon.dpChangeToPx(10), 0, 0, 0);
			
			DisplayMetrics dMetrics = getResources().getDisplayMetrics();
			// The date gets the full 60% size unless the screen is in portrait, on one model ID,
			// and narrower than 9:16. Example: 720×1440 gives 80 < 90 with integer division, so
			// 50% is used.
			if((TCApp.isOrientationLandscape() == true) || 
				(TCCore.MODEL.mID != 57861) || 
				(dMetrics.widthPixels / 9) >= (dMetrics.heightPixels / 16)) {
				mDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			}
			else {
				log.print("[init] widthPixels=" + dMetrics.widthPixels + " heightPixels=" + dMetrics.heightPixels);
				// narrow portrait screen on this model: smaller date text
				int	sw_textSize;
				sw_textSize = (int)(statusbar_height * 0.5f);
				mDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, sw_textSize);
			}
			
			mDate.setTypeface(typeFace);
			
			// URC models with current conditions show the temperature, a degree sign, a bullet and
			// the conditions in place of the date. CalcTemp is called only when the system unit
			// and the reported unit differ, with 0 when the system wants Fahrenheit and 1
			// otherwise.
			if(TCCore.MODEL.bIsURCModel) {
				String	temp_date;
							
				if(TextUtils.isEmpty(mCore.mDateNTimeNWeatherInfo.getCurrentConditions()) == false) {
					if(mCore.mSystemSettings.IsFahrenheit()) {
						if(mCore.mDateNTimeNWeatherInfo.isFahrenheit()) {
							temp_date = mCore.mDateNTimeNWeatherInfo.getTemperature() + "\u00B0" + " \u2022 " + mCore.mDateNTimeNWeatherInfo.getCurrentConditions();
						}
						else {
							temp_date = mCore.mSystemSettings.CalcTemp(mCore.mDateNTimeNWeatherInfo.getTemperature(), 0) + "\u00B0" + " \u2022 " + mCore.mDateNTimeNWeatherInfo.getCurrentConditions();
						}					
					}
					else {
						if(mCore.mDateNTimeNWeatherInfo.isFahrenheit()) {
							temp_date = mCore.mSystemSettings.CalcTemp(mCore.mDateNTimeNWeatherInfo.getTemperature(), 1) + "\u00B0" + " \u2022 " + mCore.mDateNTimeNWeatherInfo.getCurrentConditions();
						}
						else {
							temp_date = mCore.mDateNTimeNWeatherInfo.getTemperature() + "\u00B0" + " \u2022 " + mCore.mDateNTimeNWeatherInfo.getCurrentConditions();
						}					
					}
										
					mDate.setText(temp_date);
				}
				else {
					mDate.setText(TCTimeUtil.getInstance().getCurrDate4StatusBar());
				}
			}
			else {
				mDate.setText(TCTimeUtil.getInstance().getCurrDate4StatusBar());
			}			
		}
		
		
		mStatus_right = mView.findViewById(R.id.id_status_right);
		if (mStatus_right != null) {
			if (TCApp.getDensityDpi() <= DisplayMetrics.DENSITY_MEDIUM)
				mStatus_right.setPadding(0, 0, (int)ClassCommon.dpChangeToPx(20), 0);
			else
				mStatus_right.setPadding(0, 0, (int)ClassCommon.dpChangeToPx(10), 0);
		}
		
		mTime = (TextView)mView.findViewById(R.id.id_status_time);
		if (mTime != null) {
			// textSize is overwritten here, so the segment titles and values sized later in init
			// use 65% and not the date's 60%.
			textSize = (int)(statusbar_height * 0.65);
			mTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

			mTime.setTypeface(typeFace);
			
			mTime.setText(TCTimeUtil.getInstance().getCurrTime4StatusBar());
		}
		
		
		id_status_text_info	= (FrameLayout)mView.findViewById(R.id.id_status_text_info);
		id_status_page_info	= (FrameLayout)mView.findViewById(R.id.id_status_page_info);
		id_status_signal_group = mView.findViewById(R.id.id_status_signal_group);
		
		// The signal icons stay hidden unless the model check below turns them on.
		id_status_signal_group.setVisibility(View.GONE);
		
		id_status_wifi_signal = (ImageView)mView.findViewById(R.id.id_status_wifi_signal);
		if (id_status_wifi_signal != null) {
			// Each icon is made a square as tall as the bar; params that already exist are changed
			// in place and not replaced.
			ViewGroup.LayoutParams params = id_status_wifi_signal.getLayoutParams();
			if (params == null) {
				id_status_wifi_signal.setLayoutParams(new ViewGroup.LayoutParams(statusbar_height, statusbar_height));
			} else {
				params.width = statusbar_height;
				params.height = statusbar_height;
			}
		}
		
		id_status_nomrx= (ImageView)mView.findViewById(R.id.id_status_nomrx);
		if (id_status_nomrx != null) {
			ViewGroup.LayoutParams params = id_status_nomrx.getLayoutParams();
			if (params == null) {
				id_status_nomrx.setLayoutParams(new ViewGroup.LayoutParams(statusbar_height, statusbar_height));
			} else {
				params.width = statusbar_height;
				params.height = statusbar_height;
			}

			if(mCore.m_bMRX10Able) {
				id_status_nomrx.setVisibility(View.GONE);
			}
			else {
				id_status_nomrx.setVisibility(View.VISIBLE);
			}
			
			
		}
		
		id_status_battery_signal = (ImageView)mView.findViewById(R.id.id_status_battery_signal);
		if (id_status_battery_signal != null) {
			ViewGroup.LayoutParams params = id_status_battery_signal.getLayoutParams();
			if (params == null) {
				id_status_battery_signal.setLayoutParams(new ViewGroup.LayoutParams(statusbar_height, statusbar_height));
			} else {
				params.width = statusbar_height;
				params.height = statusbar_height;
			}
		}
		
		// wifi and battery signals are shown only on this model
		if(TCCore.MODEL.mID == 49672) {
			int	rssi;
			
			id_status_signal_group.setVisibility(View.VISIBLE);
			
			// setting the image for the current signal
			rssi = mSystemSettings.m_nWifiRssi;
			// Integer.MAX_VALUE in m_nWifiRssi means no reading, so the icon is cleared. Otherwise
			// the rssi becomes the level, which the ImageView keeps and applies to the drawable
			// set next, so this order of calls works.
			if (rssi == Integer.MAX_VALUE) {
				id_status_wifi_signal.setImageDrawable(null);
			}
			else {
				id_status_wifi_signal.setImageLevel(rssi);
				
				Drawable shape;
				shape = getContext().getResources().getDrawable(R.drawable.wifi_signal);
				id_status_wifi_signal.setImageDrawable(shape);
			}
			
			// setting the image for the current battery
			id_status_battery_signal.setImageLevel(mSystemSettings.calculateBatteryLevel(SystemSettings.batteryLevel));
			Drawable shape;
			shape = getContext().getResources().getDrawable(R.drawable.battery_signal);
			id_status_battery_signal.setImageDrawable(shape);
		}
		
		// All four segments need their title, value and both icon views in the layout, because
		// this method and changeShow use them directly.
		segmentTitle1 = (TextView)findViewById(R.id.tv_status_bar_segment1_title);
		segmentTitle1.setTypeface(boldFace);
		segmentTitle1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		
		segmentValue1 = (TextView)findViewById(R.id.tv_status_bar_segment1_value);
		segmentValue1.setTypeface(typeFace);
		segmentValue1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		
		segmentImg1_Front = (ImageView)findViewById(R.id.iv_status_bar_segment1_front_img);
		segmentImg1_Rear = (ImageView)findViewById(R.id.iv_status_bar_segment1_rear_img);
		
		segmentTitle2 = (TextView)findViewById(R.id.tv_status_bar_segment2_title);
		segmentTitle2.setTypeface(boldFace);
		segmentTitle2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		
		segmentValue2 = (TextView)findViewById(R.id.tv_status_bar_segment2_value);
		segmentValue2.setTypeface(typeFace);
		segmentValue2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		
		segmentImg2_Front = (ImageView)findViewById(R.id.iv_status_bar_segment2_front_img);
		segmentImg2_Rear = (ImageView)findViewById(R.id.iv_status_bar_segment2_rear_img);
		
		segmentTitle3 = (TextView)findViewById(R.id.tv_status_bar_segment3_title);
		segmentTitle3.setTypeface(boldFace);
		segmentTitle3.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		
		segmentValue3 = (TextView)findViewById(R.id.tv_status_bar_segment3_value);
		segmentValue3.setTypeface(typeFace);
		segmentValue3.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		
		segmentImg3_Front = (ImageView)findViewById(R.id.iv_status_bar_segment3_front_img);
		segmentImg3_Rear = (ImageView)findViewById(R.id.iv_status_bar_segment3_rear_img);
		
		segmentTitle4 = (TextView)findViewById(R.id.tv_status_bar_segment4_title);
		segmentTitle4.setTypeface(boldFace);
		segmentTitle4.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		
		segmentValue4 = (TextView)findViewById(R.id.tv_status_bar_segment4_value);
		segmentValue4.setTypeface(typeFace);
		segmentValue4.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		
		segmentImg4_Front = (ImageView)findViewById(R.id.iv_status_bar_segment4_front_img);
		segmentImg4_Rear = (ImageView)findViewById(R.id.iv_status_bar_segment4_rear_img);
		
		// Hides every segment icon and calls changeShow(true); with the titles still empty, that
		// shows the date and page info.
		goneSegemnetImg();
		
		// Kiosk settings can hide the date and time, and changeShow and setTextInfo check the same
		// setting before showing the date again.
		if (!isDisplayStatusInformation()) {
			mDate.setVisibility(View.INVISIBLE);
			mTime.setVisibility(View.INVISIBLE);
		}
		
		// Starts the 5-second refresh cycle that handleMessage keeps going.
		mUiHandler.sendEmptyMessageDelayed(REFRESH_STATUS, 5000);
	}
	
	/**
	 * Places page between two inflated page_indicator icons, each 1.8 times one third of the bar
	 * height wide and one third tall; a 40 px bar gives 13 px by 23 px. Both icons go to
	 * page.setMoreIndicator. The old wrapper is emptied first so that page, if it was inside it,
	 * has no parent when it is added again.
	 */
	private View makeMorePageIndicator(LPageIndicator page) {
		if (mMoreIndicator != null) {
			mMoreIndicator.removeAllViews();
		}
		mMoreIndicator = new LinearLayout(mApp);
		mMoreIndicator.setOrientation(LinearLayout.HORIZONTAL);
		
		LinearLayout.LayoutParams params;
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 17);
		params.gravity = Gravity.CENTER;
		mMoreIndicator.setLayoutParams(params);
		
		int		height;
		height = (TCApp.getBottomBarHeight() - TCApp.getCoreBtnBarHeight()) / 3;

		View v;
		v = View.inflate(getContext(), R.layout.page_indicator, (ViewGroup) null);
		if (v != null) {
			ImageView iv;
			iv = (ImageView)v.findViewById(R.id.id_page_icon);
			ViewGroup.LayoutParams lp = iv.getLayoutParams();
			if (lp != null) {
				lp.width = (int)(height * 1.8f);
				lp.height = height;
				iv.setLayoutParams(lp);
			} else {
				iv.setLayoutParams(new LinearLayout.LayoutParams((int)(height * 1.8f), height));
			}
			iv.setImageResource(R.drawable.selector_pgex);
			
			params = new LinearLayout.LayoutParams((int)(height * 1.8f), LinearLayout.LayoutParams.MATCH_PARENT, 17);
			mMoreIndicator.addView(v, params);
		}
		
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 17);
		mMoreIndicator.addView(page, params);

		View v2;
		v2 = View.inflate(getContext(), R.layout.page_indicator, (ViewGroup) null);
		if (v2 != null) {
			ImageView iv;
			iv = (ImageView)v2.findViewById(R.id.id_page_icon);
			ViewGroup.LayoutParams lp = iv.getLayoutParams();
			if (lp != null) {
				lp.width = (int)(height * 1.8f);
				lp.height = height;
				iv.setLayoutParams(lp);
			} else {
				iv.setLayoutParams(new LinearLayout.LayoutParams((int)(height * 1.8f), height));
			}
			iv.setImageResource(R.drawable.selector_pgex);
			
			params = new LinearLayout.LayoutParams((int)(height * 1.8f), LinearLayout.LayoutParams.MATCH_PARENT, 17);
			mMoreIndicator.addView(v2, params);
		}
		
		page.setMoreIndicator(v, v2);
		
		return mMoreIndicator;
	}
	
	public synchronized void setPageInfo(final View view) {
		// view changes are posted to the UI handler; the segment bar width follows the page width
		try {
			mUiHandler.post(new Runnable() {
				@Override
				public void run() {
					log.print("setPageInfo() view " + view);
					log.print("setPageInfo() id_status_page_info " + id_status_page_info);
					
					// Runs on the handler's thread. An indicator that reports more icons goes in
					// wrapped, any other view goes in as is, and null leaves the frame empty.
					if (id_status_page_info == null)
						return;
					
					id_status_page_info.removeAllViews();
					
					if(view != null) {
						ViewGroup.LayoutParams params = view.getLayoutParams();
						if (params == null) {
							view.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
						} else {
							params.width = LayoutParams.MATCH_PARENT;
							params.height = LayoutParams.MATCH_PARENT;
						}
						
						if (view instanceof LPageIndicator) {
							LPageIndicator page;
							page = (LPageIndicator)view;
							if (page.isMoreIcon()) {
								View v;
								v = makeMorePageIndicator(page);
								id_status_page_info.addView(v);
							} else {
								id_status_page_info.addView(view);
							}
							mPageWidth = page.getPageWidth();
						} else {
							id_status_page_info.addView(view);
							// Views that are not indicators, and null, report no width, so the
							// segment bar falls back to 70% of the device width.
							mPageWidth = 0;
						}
					}
					else {
						mPageWidth = 0;
					}

					int		height;
					
					height = TCApp.getBottomBarHeight() - TCApp.getCoreBtnBarHeight();
					
					log.print("changeShow() mPageWidth = " + mPageWidth);
					
					int w = 0;
					// Example: device 1080 px, page 280 px and a 30 px inset give (1080 − 280) / 2
					// − 30 = 370 px; with no page the width is 1080 × 0.7 = 756 px.
					w = (TCApp.getDeviceWidth() - mPageWidth) / 2 - (int)ClassCommon.dpChangeToPx(TCApp.getDensityDpi() <= DisplayMetrics.DENSITY_MEDIUM ? 20 : 10);
					
					if(mPageWidth == 0)
						w = (int)(TCApp.getDeviceWidth()*0.7f);
					
					ViewGroup.LayoutParams params = ll_segment_bar.getLayoutParams();
					if (params != null) {
						params.width = w;
						params.height = height;
					} else {
						ll_segment_bar.setLayoutParams(new ViewGroup.LayoutParams(w, height));
					}
				}
			});
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A null view hides the text info and fades the page info, right side and, unless kiosk
	 * settings hide status information, the date back in. A
	 * non-null view hides the segments and page info and sets isShow_status_text_info, which stops
	 * changeShow from showing them again. In landscape the right side and date stay visible.
	 */
	public void setTextInfo(View view) {
		if (id_status_text_info != null) {
			id_status_text_info.removeAllViews();
		}
		
		if(view == null) {
			// Closing the overlay fades the page info, the right side and the date back in;
			// startAnimationFadeIn leaves alone any of them that are already visible.
			id_status_text_info.setVisibility(View.GONE);
			
			startAnimationFadeIn(id_status_page_info);
			startAnimationFadeIn(mStatus_right);
			if(isDisplayStatusInformation())
				startAnimationFadeIn(mDate);
			
			isShow_status_text_info = false;			
		}
		else {
				
			// The segments are hidden first, and the flag set next stops changeShow from showing
			// them again under the overlay.
			segmentAllGone();
			
			isShow_status_text_info = true;
			
			// Set to INVISIBLE so the fade-in below runs, because startAnimationFadeIn skips views
			// that are already VISIBLE.
			id_status_text_info.setVisibility(View.INVISIBLE);
			id_status_page_info.setVisibility(View.INVISIBLE);
			if(!TCApp.isOrientationLandscape()) { 
				mStatus_right.setVisibility(View.INVISIBLE);
				mDate.setVisibility(View.INVISIBLE);
			}
			
			log.print("setTextInfo() " + view);
			if(view != null) {
				ViewGroup.LayoutParams params = view.getLayoutParams();
				if (params == null) {
					view.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				} else {
					params.width = LayoutParams.MATCH_PARENT;
					params.height = LayoutParams.MATCH_PARENT;
				}

				id_status_text_info.addView(view);
			}
		
			startAnimationFadeIn(id_status_text_info);
		}
	}
	
	public void showView() {
		setVisibility(View.VISIBLE);
	}
	
	public void hideView() {
		// When the core button bar is large, the status bar always stays visible.
		if (TCApp.isCoreBtnBarLarge())
			return;
		setVisibility(View.INVISIBLE);
	}
	
	public void KillUiTimer(int what) {
		if (mUiHandler != null) {
			mUiHandler.removeMessages(what);
		}
	}

	/**
	 * Any pending message with the same what is removed first, so repeated calls leave at most one
	 * of it queued. obj rides along on the message, but handleMessage reads only what.
	 */
	public void SetUiTimer(int what, int delay, Object obj) {
		KillUiTimer(what);
		
		if (mUiHandler != null) {
			Message msg = Message.obtain();
			msg.what = what;
			msg.obj = obj;
			mUiHandler.sendMessageDelayed(msg, delay);
		}
	}
	
	/**
	 * Changes the current drawable straight away, not through the handler, so it has to be called
	 * on the UI thread.
	 */
	public void setBatteryLevel(int level) {
		id_status_battery_signal.setImageLevel(level);
	}
	
	/**
	 * Posts the change to the handler's thread. Integer.MAX_VALUE clears the icon, a disconnected
	 * state shows level 0, and a connected one uses rssi as the level. The drawable follows
	 * isTransmit, so a blink in progress keeps the transmit image.
	 */
	public void setWiFiState(final int rssi, final boolean isConnected) {
		log.print("[dev01] 7100 setWiFiState - " + rssi + " | " + isConnected);
		if (mUiHandler == null)
			return;
		
		mUiHandler.post(new Runnable() {
			@Override
			public void run() {
				if(mCore.m_bMRX10Able) {
					id_status_nomrx.setVisibility(View.GONE);
				}
				else {
					id_status_nomrx.setVisibility(View.VISIBLE);
				}
				
				if (rssi == Integer.MAX_VALUE) {
					id_status_wifi_signal.setImageDrawable(null);
				}
				else {
					int level;
					
					if (!isConnected) {
						level = 0;
						id_status_wifi_signal.setImageLevel(level);
					}
					else {
						level = rssi;
						id_status_wifi_signal.setImageLevel(level);
					}
					
					Drawable shape;
					if(isTransmit) {
						shape = getContext().getResources().getDrawable(R.drawable.transmit_signal);
						id_status_wifi_signal.setImageDrawable(shape);
					}
					else {
						shape = getContext().getResources().getDrawable(R.drawable.wifi_signal);
						id_status_wifi_signal.setImageDrawable(shape);
					}
				}
			}
		});
	}
	
	public void setTransmit() {
		if (mUiHandler == null)
			return;
		// Outside module 25 this only schedules a REFRESH_TRANSMIT check in 100 ms, which puts
		// back the WiFi image once macro work has stopped.
		if (mCore.m_nCurrModule != 25) {
			mUiHandler.sendEmptyMessageDelayed(REFRESH_TRANSMIT, 100);
			return;
		}
		
		// Pending checks are dropped so that only the one the toggle may queue stays pending.
		mUiHandler.removeMessages(REFRESH_TRANSMIT);
		mUiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// Each call flips the state. Turning it on shows the transmit image and queues a
				// check in 300 ms, and turning it off shows the WiFi image again.
				isTransmit = !isTransmit;
				
				if(isTransmit) {
					Drawable shape = getContext().getResources().getDrawable(R.drawable.transmit_signal);
					id_status_wifi_signal.setImageDrawable(shape);
					
					mUiHandler.sendEmptyMessageDelayed(REFRESH_TRANSMIT, 300);
				}
				else {
					Drawable shape = getContext().getResources().getDrawable(R.drawable.wifi_signal);
					id_status_wifi_signal.setImageDrawable(shape);
				}
			}
		});
		
		
	}
	
	/**
	 * Because it ends with changeShow, every icon reset also moves the rotation on one step;
	 * RefreshStatus depends on this to rotate once per cycle.
	 */
	public void goneSegemnetImg() {
		// imageView 초기화
		segmentImg1_Front.setVisibility(View.GONE);
		segmentImg1_Rear.setVisibility(View.GONE);
		segmentImg2_Front.setVisibility(View.GONE);
		segmentImg2_Rear.setVisibility(View.GONE);
		segmentImg3_Front.setVisibility(View.GONE);
		segmentImg3_Rear.setVisibility(View.GONE);
		segmentImg4_Front.setVisibility(View.GONE);
		segmentImg4_Rear.setVisibility(View.GONE);
		
		changeShow(true);
	}
	
	public void segmentAllGone() {
		lLinLayoutSegment1.setVisibility(View.GONE);
		lLinLayoutSegment2.setVisibility(View.GONE);
		lLinLayoutSegment3.setVisibility(View.GONE);
		lLinLayoutSegment4.setVisibility(View.GONE);
	}
	
	/**
	 * Moves the rotation on one step: it hides all segments, then shows the segment at showpage if
	 * its title is not empty, or moves on through recursion. Step 4 shows the date and goes back
	 * to 0. Example: with titles only in 1 and 3, calls show segment 1, segment 3, the date, then
	 * segment 1 again. segmentinit is only logged.
	 */
	public void changeShow(boolean segmentinit) {
		log.debug("changeShow() segmentinit = " + segmentinit);
		
		segmentAllGone();
		 
		if(segmentTitle1.getText().toString().equals("") && 
				segmentTitle2.getText().toString().equals("") &&
				segmentTitle3.getText().toString().equals("") &&
				segmentTitle4.getText().toString().equals("")) {
			
			// While an overlay is up it owns the area, so nothing below it is shown.
			if(isShow_status_text_info) return;
			
			if(isDisplayStatusInformation())
				mDate.setVisibility(View.VISIBLE);
			
			id_status_page_info.setVisibility(View.VISIBLE);
		}
		else {
			// The date is hidden while segments rotate and comes back only on step 4.
			mDate.setVisibility(View.INVISIBLE);
			if(isShow_status_text_info) return;
			id_status_page_info.setVisibility(View.VISIBLE);
				
			log.print("changeShow() showpage = " + showpage);
			
			switch (showpage) {
			case 0:
				if(!segmentTitle1.getText().toString().equals("")) {
					lLinLayoutSegment1.setVisibility(View.VISIBLE);
					showpage = 1;
				}
				else {
					showpage = 1;
					changeShow(false);
				}
				break;
			case 1:
				if(!segmentTitle2.getText().toString().equals("")) {
					lLinLayoutSegment2.setVisibility(View.VISIBLE);
					showpage = 2;
				}
				else {
					showpage = 2;
					changeShow(false);
				}
				break;
			case 2:
				if(!segmentTitle3.getText().toString().equals("")) {
					lLinLayoutSegment3.setVisibility(View.VISIBLE);
					showpage = 3;
				}
				else {
					showpage = 3;
					changeShow(false);
				}
				break;
			case 3:
				if(!segmentTitle4.getText().toString().equals("")) {
					lLinLayoutSegment4.setVisibility(View.VISIBLE);
					showpage = 4;
				}
				else {
					showpage = 4;
					changeShow(false);
				}
				break;
			case 4:
				showpage = 0;
				
				if(!mDate.getText().toString().equals("")) {
					
					if(isDisplayStatusInformation())
						mDate.setVisibility(View.VISIBLE);
				}
				else {
					// The date is empty here, so the recursion goes on from step 0; it ends
					// because at least one title is not empty on this branch.
					changeShow(false);
				}
				break;
			default:
				showpage = 0;
				break;
			}
		}
		
		
	}
	
	/**
	 * Makes the icon a square 70% of the bar height, so a 40 px bar gives 28 px, centred
	 * vertically. An unknown type leaves the image as it was.
	 */
	private void setImageType(ImageView image, int type) {
		int		size;
		
		size = (int)((TCApp.getBottomBarHeight() - TCApp.getCoreBtnBarHeight()) * 0.7f);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
		params.gravity = Gravity.CENTER_VERTICAL;
		
		switch (type) {
		case ALRAM:
			image.setLayoutParams(params);
			image.setImageResource(R.drawable.status_alarm);
			break;
		case WEATHER_ALERT:
			image.setLayoutParams(params);
			image.setImageResource(R.drawable.status_weather_alert);
			break;
		case ROOM_LINKED:
			image.setLayoutParams(params);
			image.setImageResource(R.drawable.status_link);
			break;
		case VACATION:
			image.setLayoutParams(params);
			image.setImageResource(R.drawable.status_vacation);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Titles must match exactly, trailing ": " included. Room Linked gets an icon only when its
	 * value is not "OFF". The Vacation icon goes in the rear slot and the others go in front; any
	 * other title leaves both slots hidden.
	 */
	public void SegmentImgSetting(int textNum, String title, String Value) {
		if(title.equals("Alarm Clock: ")) {
			setSegemnetImg(textNum, true, ALRAM);
		}
		else if(title.equals("Weather Alert")) {
			setSegemnetImg(textNum, true, WEATHER_ALERT);
		}
		else if(title.equals("Room Linked: ") && !Value.equals("OFF")) {
			setSegemnetImg(textNum, true, ROOM_LINKED);
		}
		else if(title.equals("Vacation Mode: ")) {
			setSegemnetImg(textNum, false, VACATION);
		}
		else
			return;
	}
	
	/**
	 * true selects the front slot and false the rear slot, and the other slot of the same segment
	 * is hidden. Numbers outside 1 to 4 are ignored.
	 */
	public void setSegemnetImg(int textNum, boolean IS_FRONTorREAR, int type) {
		switch (textNum) {
		case 1:
			if(IS_FRONTorREAR) {
				segmentImg1_Front.setVisibility(View.VISIBLE);
				segmentImg1_Rear.setVisibility(View.GONE);
				
				setImageType(segmentImg1_Front, type);				
			}
			else {
				segmentImg1_Rear.setVisibility(View.VISIBLE);
				segmentImg1_Front.setVisibility(View.GONE);
				
				setImageType(segmentImg1_Rear, type);
			}
			break;
		case 2:
			if(IS_FRONTorREAR) {
				segmentImg2_Front.setVisibility(View.VISIBLE);
				segmentImg2_Rear.setVisibility(View.GONE);
				
				setImageType(segmentImg2_Front, type);
			}
			else {
				segmentImg2_Rear.setVisibility(View.VISIBLE);
				segmentImg2_Front.setVisibility(View.GONE);
				
				setImageType(segmentImg2_Rear, type);
			}
			break;
		case 3:
			if(IS_FRONTorREAR) {
				segmentImg3_Front.setVisibility(View.VISIBLE);
				segmentImg3_Rear.setVisibility(View.GONE);
				
				setImageType(segmentImg3_Front, type);
			}
			else {
				segmentImg3_Rear.setVisibility(View.VISIBLE);
				segmentImg3_Front.setVisibility(View.GONE);
				
				setImageType(segmentImg3_Rear, type);
			}
			break;
		case 4:
			if(IS_FRONTorREAR) {
				segmentImg4_Front.setVisibility(View.VISIBLE);
				segmentImg4_Rear.setVisibility(View.GONE);
				
				setImageType(segmentImg4_Front, type);
			}
			else {
				segmentImg4_Rear.setVisibility(View.VISIBLE);
				segmentImg4_Front.setVisibility(View.GONE);
				
				setImageType(segmentImg4_Rear, type);
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Holds the view only weakly, so queued messages do not keep a discarded view alive; messages
	 * that arrive after it is collected are dropped. Built with the no-argument constructor, it
	 * runs on the looper of the thread that created it.
	 */
	private static class UIHandler extends Handler {

		private final WeakReference<StatusBar> mStatusBar;
		
		public UIHandler(StatusBar statusbar) {
			mStatusBar = new WeakReference<StatusBar>(statusbar);
		}
		
		@Override
		public void handleMessage(Message msg) {
			StatusBar statusbar = mStatusBar.get();
			if (statusbar != null)
				statusbar.handleMessage(msg);
		}
		
	}
	
	private void RefreshStatus() {
		// Nothing is refreshed in download mode, and the 5-second cycle still reschedules.
		if (mCore.m_bDownloadMode)
			return;
		
		int		height;
		
		height = TCApp.getBottomBarHeight() - TCApp.getCoreBtnBarHeight();
		
		log.debug("changeShow() mPageWidth = " + mPageWidth);
		
		int w = 0;
		// Same width rule as setPageInfo, applied again here so the bar follows the device width
		// after configuration changes.
		w = (TCApp.getDeviceWidth() - mPageWidth) / 2 - (int)ClassCommon.dpChangeToPx(TCApp.getDensityDpi() <= DisplayMetrics.DENSITY_MEDIUM ? 20 : 10);
		
		if(mPageWidth == 0)
			w = (int)(TCApp.getDeviceWidth()*0.7f);
		
		ViewGroup.LayoutParams params = ll_segment_bar.getLayoutParams();
		if (params != null) {
			params.width = w;
			params.height = height;
		} else {
			ll_segment_bar.setLayoutParams(new ViewGroup.LayoutParams(w, height));
		}
		
		log.debug("[RefreshStatus] Text1:" + mCore.m_pStatusBarData.m_strText1);
		log.debug("[RefreshStatus] Value1:" + mCore.m_pStatusBarData.m_strValue1);
		log.debug("[RefreshStatus] Text2:" + mCore.m_pStatusBarData.m_strText2);
		log.debug("[RefreshStatus] Value2:" + mCore.m_pStatusBarData.m_strValue2);
		log.debug("[RefreshStatus] Text3:" + mCore.m_pStatusBarData.m_strText3);
		log.debug("[RefreshStatus] Value3:" + mCore.m_pStatusBarData.m_strValue3);
		log.debug("[RefreshStatus] Text4:" + mCore.m_pStatusBarData.m_strText4);
		log.debug("[RefreshStatus] Value4:" + mCore.m_pStatusBarData.m_strValue4);
		
		// The texts must be set before goneSegemnetImg, because the changeShow it calls decides
		// what to show from these titles.
		segmentTitle1.setText(mCore.m_pStatusBarData.m_strText1);
		segmentValue1.setText(mCore.m_pStatusBarData.m_strValue1);

		segmentTitle2.setText(mCore.m_pStatusBarData.m_strText2);
		segmentValue2.setText(mCore.m_pStatusBarData.m_strValue2);

		segmentTitle3.setText(mCore.m_pStatusBarData.m_strText3);
		segmentValue3.setText(mCore.m_pStatusBarData.m_strValue3);
		
		segmentTitle4.setText(mCore.m_pStatusBarData.m_strText4);
		segmentValue4.setText(mCore.m_pStatusBarData.m_strValue4);
		
		goneSegemnetImg();
		
		// The icons are set again after goneSegemnetImg has hidden them, so each slot matches the
		// title it holds now.
		SegmentImgSetting(1, mCore.m_pStatusBarData.m_strText1, mCore.m_pStatusBarData.m_strValue1);
		SegmentImgSetting(2, mCore.m_pStatusBarData.m_strText2, mCore.m_pStatusBarData.m_strValue2);
		SegmentImgSetting(3, mCore.m_pStatusBarData.m_strText3, mCore.m_pStatusBarData.m_strValue3);
		SegmentImgSetting(4, mCore.m_pStatusBarData.m_strText4, mCore.m_pStatusBarData.m_strValue4);
	}

	private void handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case REFRESH_STATUS:
				RefreshStatus();
				// Queues itself again every 5 seconds until onDetachedFromWindow clears the
				// handler's queue.
				mUiHandler.sendEmptyMessageDelayed(REFRESH_STATUS, 5000);
				break;
			case 108:			// time tick
				// Updates the time and rebuilds the date or weather text the same way init does;
				// requestLayout follows because new text can change the widths.
				mTime.setText(TCTimeUtil.getInstance().getCurrTime4StatusBar());

				if(TCCore.MODEL.bIsURCModel) {
					String	temp_date;
								
					if(TextUtils.isEmpty(mCore.mDateNTimeNWeatherInfo.getCurrentConditions()) == false) {
						if(mCore.mSystemSettings.IsFahrenheit()) {
							if(mCore.mDateNTimeNWeatherInfo.isFahrenheit()) {
								temp_date = mCore.mDateNTimeNWeatherInfo.getTemperature() + "\u00B0" + " \u2022 " + mCore.mDateNTimeNWeatherInfo.getCurrentConditions();
							}
							else {
								temp_date = mCore.mSystemSettings.CalcTemp(mCore.mDateNTimeNWeatherInfo.getTemperature(), 0) + "\u00B0" + " \u2022 " + mCore.mDateNTimeNWeatherInfo.getCurrentConditions();
							}					
						}
						else {
							if(mCore.mDateNTimeNWeatherInfo.isFahrenheit()) {
								temp_date = mCore.mSystemSettings.CalcTemp(mCore.mDateNTimeNWeatherInfo.getTemperature(), 1) + "\u00B0" + " \u2022 " + mCore.mDateNTimeNWeatherInfo.getCurrentConditions();
							}
							else {
								temp_date = mCore.mDateNTimeNWeatherInfo.getTemperature() + "\u00B0" + " \u2022 " + mCore.mDateNTimeNWeatherInfo.getCurrentConditions();
							}					
						}
											
						mDate.setText(temp_date);
					}
					else {
						mDate.setText(TCTimeUtil.getInstance().getCurrDate4StatusBar());
					}
				}
				else {
					mDate.setText(TCTimeUtil.getInstance().getCurrDate4StatusBar());
				}	
				
				mTime.requestLayout();
				mDate.requestLayout();
				
				if(mCore.m_bMRX10Able) {
					id_status_nomrx.setVisibility(View.GONE);
				}
				else {
					id_status_nomrx.setVisibility(View.VISIBLE);
				}
				break;
			case REFRESH_TRANSMIT:
				// While a macro is running, the check repeats every 300 ms; once it stops, the
				// transmit state is cleared and the WiFi image comes back.
				if(!mCore.IsWorkMacro()) {
					isTransmit = false;
					Drawable shape = getContext().getResources().getDrawable(R.drawable.wifi_signal);
					id_status_wifi_signal.setImageDrawable(shape);
				}
				else {
					mUiHandler.sendEmptyMessageDelayed(REFRESH_TRANSMIT, 300);
				}				
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fades the view from alpha 0 to 1 over 300 ms; it does nothing for null or for a view that is
	 * already VISIBLE. The listener keeps the view INVISIBLE while the animation starts and sets
	 * it VISIBLE when it ends.
	 */
	private void startAnimationFadeIn(final View target) {
		if(target == null) return;
		if(target.getVisibility() == View.VISIBLE) return;
		
		AlphaAnimation fade = new AlphaAnimation(0.0f, 1.0f);
		fade.setDuration(300);
		
		fade.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				target.setVisibility(View.INVISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				log.print("onAnimationRepeat()");
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				target.setVisibility(View.VISIBLE);
			}
		});
		
		target.setAnimation(fade);
		target.startAnimation(fade);
	}
}
