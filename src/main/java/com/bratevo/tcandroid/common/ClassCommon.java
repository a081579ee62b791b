package com.bratevo.tcandroid.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.utils.Logger;

import java.text.DecimalFormat;

public class ClassCommon {

	private static final Logger log = new Logger("ClassCommon", Logger.Levels.DEBUG);

	// Animation Type
	public static final int ANIM_TYPE_SLIDE = 0;
	public static final int ANIM_TYPE_FADE = 1;
	public static final int ANIM_TYPE_KEN_BURNS_EFFECT = 2;
	// CurActivity Background type
	public static final int BG_TYPE_TRANSPARENT = 1;	
	public static final int BG_TYPE_GRAYED_OUT = 2;

	public static final int EVENT_TIME = 300;
	public static final double RATE_50 = 0.5;
	public static final double RATE_90 = 0.9;
	
	// Font
	static Typeface m_fontNormal = null;
	static Typeface m_fontBold = null;
	static Typeface m_fontArial = null;
	static Typeface m_fontTclNormal = null;
	static Typeface m_fontTclBold = null;

	// Extra font size added when converting sizes
	public static int _FONT_SIZE = 0;

	// Get font
	public static Typeface getFont(Context context) {
		// Each typeface is created once on first use and kept for the life of the process. Later
		// calls ignore the context.
		if (m_fontNormal == null) {
			m_fontNormal = Typeface.createFromAsset(context.getAssets(),
					"Roboto/Roboto-Light.ttf");
		}
		return m_fontNormal;
	}

	public static Typeface getBoldFont(Context context) {
		if (m_fontBold == null) {
			m_fontBold = Typeface.createFromAsset(context.getAssets(),
					"Roboto/Roboto-Bold.ttf");
		}
		return m_fontBold;
	}

	public static Typeface getArialFont(Context context) {
		if (m_fontArial == null) {
			// This loads the Roboto Thin asset.
			m_fontArial = Typeface.createFromAsset(context.getAssets(),
					"Roboto/Roboto-Thin.ttf");
		}
		return m_fontArial;
	}

	public static Typeface getTclFont(Context context) {
		if (m_fontTclNormal == null) {
			m_fontTclNormal = Typeface.createFromAsset(context.getAssets(),
					"DroidSans.ttf");
		}
		return m_fontTclNormal;
	}
	
	public static Typeface getTclBoldFont(Context context) {
		if (m_fontTclBold == null) {
			m_fontTclBold = Typeface.createFromAsset(context.getAssets(),
					"DroidSans-Bold.ttf");
		}
		return m_fontTclBold;
	}
	
	
	/**
	 * Start a activity
	 * 
	 * @param ctx
	 * @param intent
	 */
	public static void startNewActivity(Context ctx, Intent intent){
		startNewActivity(ctx, intent, false);
	}	
	public static void startNewActivity(Context ctx, Intent intent, boolean isIntercomActivity){
		// FLAG_ACTIVITY_NEW_TASK is needed when ctx is not an Activity, such as the application
		// context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The extra is added only when true, so receivers must treat a missing extra as false.
		if(isIntercomActivity)
			intent.putExtra("isIntercomActivity", isIntercomActivity);

		ctx.startActivity(intent);
	}
	
	/**
	 * Set the open Activity Animation
	 * 
	 * @param context - activity
	 */
	public static void setStartActivityAnim(Context context) {
			activityAnim(context, ANIM_TYPE_FADE);
	}
	
	/**
	 * Set the close Activity Animation
	 * 
	 * @param context - activity
	 */
	public static void setStopActivityAnim(Context context) {		
			activityAnim(context, ANIM_TYPE_FADE);
	}
	
	/**
	 * Set Activity Animation
	 * 
	 * @param context - activity
	 * @param showType - animation type, one of ANIM_TYPE_XXX
	 */
	public static void activityAnim(Context context, int showType){
		// The context must be an Activity. overridePendingTransition takes effect only right after
		// startActivity or finish. Unknown types do nothing.
		switch(showType){
			case ANIM_TYPE_SLIDE:
				((Activity)context).overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				break;

			case ANIM_TYPE_FADE :
				((Activity)context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;

			case ANIM_TYPE_KEN_BURNS_EFFECT :
				((Activity)context).overridePendingTransition(R.anim.ken_burns_effect,android.R.anim.fade_out);
				break;
		}
	}
	
	// The name of month
	private static final String[] arrMonth = new String[] {
			"January", "February", "March", "April", "May", "June", "July", "August", 
			"September", "October", "November", "December"
		};
	public static String getMonthName(int i) {
		String ret = "";
		try {
			// The number of month is begin with 1
			if (i >= 1) {
				// Months are 1-based: 1 gives January. Values below 1 return "", and values above
				// 12 hit the catch and also return "".
				ret = arrMonth[i - 1];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	// The name of the day
	private static final String[] arrDay = new String[] {
			"1st", "2nd", "3rd", "4th", "5th", "6th", "7th", "8th", "9th", "10th",
			"11th", "12th", "13th", "14th", "15th", "16th", "17th", "18th", "19th", "20th", 
			"21st", "22nd", "23rd", "24th", "25th", "26th", "27th", "28th", "29th", "30th", "31st"
		};
	public static String getDay(int i) {
		// The index is 0-based: getDay(0) is "1st". The valid range is 0..30, and anything else
		// throws ArrayIndexOutOfBoundsException.
		return arrDay[i];
	}
	
	/**
	 * Get the actual font size
	 * 
	 * @param ctx
	 * @param size
	 */
	public static float fontScaleRatio = -1;
	public static float getScaleTextSize(Context ctx,float size) {
		// Get the display metrics
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		
		// Only non-URC models, and the URC models 36872 and 36875, take this branch; other URC
		// models go to the fixed-size branch below. Example: fontScale 1.0 with a size 14 request
		// on an XHIGH screen of 7.0 inches or more returns 20.
		if (TCCore.MODEL.mID == 36872 || TCCore.MODEL.mID == 36875 || !TCCore.MODEL.bIsURCModel ) {
			int screenWidth = TCApp.getDeviceWidth();
			int screenHeight = TCApp.getDeviceHeight();
			double size_ = ClassCommon.getTabletSize(ctx);

			// Large screens use a fixed offset per density
			if (TCCore.MODEL.mID != 36872 && TCCore.MODEL.mID != 36875 && !(size_ < 7.0)) {
				int offset;
				switch(metrics.densityDpi) {
				case DisplayMetrics.DENSITY_LOW:
				case DisplayMetrics.DENSITY_MEDIUM:
					offset = 12;
					break;
				case DisplayMetrics.DENSITY_HIGH:
					offset = TCCore.MODEL.bIsURCModel ? 12 : (size_ < 7.0 ? 4 : 10);
					break;
				case DisplayMetrics.DENSITY_TV:
				case DisplayMetrics.DENSITY_XHIGH:
				case DisplayMetrics.DENSITY_XXHIGH:
				case DisplayMetrics.DENSITY_XXXHIGH:
					offset = 6;
					break;
				default:
					offset = 0;
					break;
				}
				// The system font scale is read once and cached in a static, so later changes to
				// it are not seen until the process restarts. Dividing by it undoes the user
				// scale, so with scale 1.3, 20 becomes about 15.4.
				if(fontScaleRatio < 0)
					fontScaleRatio = ctx.getResources().getConfiguration().fontScale;
				return (size + offset)/fontScaleRatio;
			}

			// applyDimension multiplies by scaledDensity and the division below removes it again,
			// so on most screens the result is just size + _FONT_SIZE.
			float final_size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size + _FONT_SIZE,
					ctx.getResources().getDisplayMetrics());
			float scaledDensity = ctx.getResources().getDisplayMetrics().scaledDensity;
			// On a 480x800 screen in either orientation the divisor grows by 1.5, so a size 18
			// request returns 12.
			if ( (screenWidth == 480 && screenHeight == 800) ||  (screenWidth == 800 && screenHeight == 480) ) {
				scaledDensity = (float) (scaledDensity * 1.5);
			}

			// Densities of 160 dpi or lower return size + 12 over the font scale, which ignores
			// _FONT_SIZE and the 480x800 adjustment.
			if ( metrics.densityDpi <= 160 ) {
				if(fontScaleRatio < 0)
					fontScaleRatio = ctx.getResources().getConfiguration().fontScale;
				return (size+12)/fontScaleRatio;
			} else {
				return final_size / scaledDensity;
			}
			
		} else {
			// set fix font size for URC
			double size_ = ClassCommon.getTabletSize(ctx);
			switch(metrics.densityDpi) {
			case DisplayMetrics.DENSITY_LOW:
			case DisplayMetrics.DENSITY_MEDIUM:
			case DisplayMetrics.DENSITY_HIGH:
				if(TCCore.MODEL.bIsURCModel) {
					size += 12;
				}
				else
				{
					if(size_ <7.0){
						size += 4;
					}else size+=10;
				}
				break;	
			case DisplayMetrics.DENSITY_TV:
			case DisplayMetrics.DENSITY_XHIGH:
				size += 3;
				break;
			default:
				break;
			}
			if(fontScaleRatio < 0)
				fontScaleRatio = ctx.getResources().getConfiguration().fontScale;
			return size/fontScaleRatio;
		}
	}
	
	
	// Calculate the diagonal size of the pad
	public static double getTabletSize(Context ctx) {
		double tabletSize = 0.0;
		try {
			DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
			
			// URC models are measured as fixed panels of 960x540 or 1280x800 pixels, whatever the
			// display reports. These values are written into the metrics object that getResources
			// returns.
			if(TCCore.MODEL.bIsURCModel){
				if (TCCore.MODEL.mID == 36872 || TCCore.MODEL.mID == 36875){
					metrics.widthPixels = 960;
					metrics.heightPixels = 540;
				}else{
					metrics.widthPixels = 1280;
					metrics.heightPixels = 800;
				}
				
			}
			
			float widthDpi = metrics.xdpi; 
			float heightDpi = metrics.ydpi;
			float width_px = metrics.widthPixels;
			float height_px = metrics.heightPixels;
			

			// Pixels divided by dots per inch give inches. Example: 1280x800 at 160 dpi on both
			// axes is 8 by 5 inches, so the diagonal is sqrt(89), about 9.43. Any failure returns
			// 0.0, which callers treat as a screen under 7 inches.
			float widthI = width_px / widthDpi; 
			float heightI = height_px / heightDpi; 
			tabletSize = Math.sqrt((Math.pow(widthI, 2) + Math.pow(heightI, 2)));
		} catch (Throwable e) {		
		}
		
		return tabletSize;
	}
	
	public static float pixelsToSp(Float size) {
		// This divides by density, not scaledDensity, after adding _FONT_SIZE. Example: 30 px at
		// density 2.0 gives 15. A null size throws NullPointerException on unboxing.
		float scaledDensity = TCApp.getInstance().getResources().getDisplayMetrics().density; 	   
	   return (size+_FONT_SIZE)/scaledDensity;

	}
	
	
	 /**
	  * DP to PX.
	  */
	 public static float dpChangeToPx(float dp) {
		float scale = TCApp.getInstance().getResources().getDisplayMetrics().density; 
		float pixelDensity = scale * 1.0f;
	  	// There is no rounding. Example: 10 dp at density 1.5 gives 15.0 px.
	  	return (dp * pixelDensity); 
	 } 
	 
	 
	 public static float pxChangeToDp(float px) {
		 float scale = TCApp.getInstance().getResources().getDisplayMetrics().density; 
		 return (px / scale);
	 } 
	 
	 
	 /**
	 *  get is Haptic Vibration or not
	 *  
	 *  @param  context
	 *  @return opened or not
	 */
	 public static Boolean isEnabledHapticVibration(Context context) {
       boolean mbEnabled = true;
	
		try
		{		
			// If the setting cannot be read, vibration is reported as enabled.
			if(Settings.System.getInt(context.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED) != 1){
				mbEnabled = false;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}	    
		
		return mbEnabled;
    }
	 

	 /**
	 * Set the state of the page turners
	 * 
	 * @param ctx - view containing the page turners
	 * @param posCur - current position 
	 * @param countTotal - total count
	 * @param countShow - count of show
	 * @param AllowHavingArrowAlawys - keep the arrows visible even when all items are shown
	 */
	 	public static void setScrollArrowStatus(View ctx, int posCur,int countTotal, int countShow)
		{
	 		setScrollArrowStatus( ctx,  posCur,  countTotal,  countShow, true);
		}
	 	public static void setScrollArrowStatus(View ctx, int posCur,int countTotal, int countShow, boolean AllowHavingArrowAlawys)
		{		
			// Find the button for page turners
			ImageButton btnUp =  ((ImageButton)ctx.findViewById(R.id.ibtn_up));
			ImageButton btnDown =  ((ImageButton)ctx.findViewById(R.id.ibtn_down));
			// Hiding both arrows applies only when everything fits and the caller opts out of
			// always showing them. Otherwise the arrows stay visible.
			if( countShow >= countTotal && !AllowHavingArrowAlawys){
				btnUp.setVisibility(View.INVISIBLE);
				btnDown.setVisibility(View.INVISIBLE);
				return;
			}
			try{
				if(countTotal > countShow)
				{
					btnUp.setVisibility(View.VISIBLE);
					btnDown.setVisibility(View.VISIBLE);
					// Set button background & enable 
					if( posCur == 0 ) {
						btnUp.setEnabled(false);
							btnUp.setBackgroundResource(R.drawable.scroll_indicator_up_disable);
						
						btnDown.setEnabled(true);
						btnDown.setBackgroundResource(R.drawable.scroll_indicator_down_activity);
					} else {
						btnUp.setEnabled(true);
						btnUp.setBackgroundResource(R.drawable.scroll_indicator_up_activity);
						// Disable the down button. When access to the bottom item
						if( posCur >= (countTotal - countShow) ) {
							btnDown.setEnabled(false);
							btnDown.setBackgroundResource(R.drawable.scroll_indicator_down_disable);
						} else {
							btnDown.setEnabled(true);
								btnDown.setBackgroundResource(R.drawable.scroll_indicator_down_activity);
						}
					} 
				}
				else{
					btnUp.setVisibility(View.VISIBLE);
					btnDown.setVisibility(View.VISIBLE);
					
						btnUp.setEnabled(false);
						btnDown.setEnabled(false);
						btnUp.setBackgroundResource(R.drawable.scroll_indicator_up_disable);
						btnDown.setBackgroundResource(R.drawable.scroll_indicator_down_disable);
				}					
			}catch(Exception e){
				
			}
				
		} // end
		
		public static void setScrollArrowStatusImage(View ctx, int posCur, int countTotal, int countShow){
			 setScrollArrowStatusImage( ctx,  posCur,  countTotal,  countShow, true);
		}
		
		public static void setScrollArrowStatusImage(View ctx,int posCur,int countTotal, int countShow, boolean AllowHavingArrowAlawys){
			if(ctx == null){
				return;
			}
			// Find the button for page turners
			ImageButton btnUp =  ((ImageButton)ctx.findViewById(R.id.ibtn_up));
			ImageButton btnDown =  ((ImageButton)ctx.findViewById(R.id.ibtn_down));
			
			try{
				if( countShow >= countTotal && !AllowHavingArrowAlawys){
					btnUp.setVisibility(View.INVISIBLE);
					btnDown.setVisibility(View.INVISIBLE);
				}else if(countTotal > countShow){
					btnUp.setVisibility(View.VISIBLE);
					btnDown.setVisibility(View.VISIBLE);
					// Set button background & enable 
					if( posCur == 0 ) {
						btnUp.setEnabled(false);
						btnUp.setImageResource(R.drawable.scroll_indicator_up_disable);
						
						btnDown.setEnabled(true);
						btnDown.setImageResource(R.drawable.scroll_indicator_down_activity);
					} else {
						btnUp.setEnabled(true);
						btnUp.setImageResource(R.drawable.scroll_indicator_up_activity);
						// Disable the down button. When access to the bottom item
						if( posCur >= (countTotal - countShow)) {
							btnDown.setEnabled(false);
							btnDown.setImageResource(R.drawable.scroll_indicator_down_disable);
						} else {
							btnDown.setEnabled(true);
							btnDown.setImageResource(R.drawable.scroll_indicator_down_activity);
						}
					}
				}else{
					btnUp.setVisibility(View.VISIBLE);
					btnDown.setVisibility(View.VISIBLE);
					btnUp.setEnabled(false);
					btnDown.setEnabled(false);
					btnUp.setImageResource(R.drawable.scroll_indicator_up_disable);
					btnDown.setImageResource(R.drawable.scroll_indicator_down_disable);
				}
			} catch (Exception e){
			}
		}
		
		/**
		 * When scrolling, enable or disabled the page turners.
		 * 
		 * @param context
		 * @param listView
		 * @param firstVisibleItem
		 * @param visibleItemCount
		 * @param totalItemCount
		 */
		public static void setScrollArrowStatus(Context context, AbsListView listView, int firstVisibleItem, int visibleItemCount, int
		totalItemCount, double rate) {
			setScrollArrowStatus( context,  listView,  firstVisibleItem,  visibleItemCount, totalItemCount,  rate, true);
		}
		
		public static void setScrollArrowStatus(Context context, AbsListView listView, int firstVisibleItem, int
		visibleItemCount, int totalItemCount, double rate, boolean AllowHavingArrowAlawys) {
			if (totalItemCount < 1) {
				return;
			}
			
			// When the list starts to scroll, judge whether the upside and the downside can scroll more.
			
			int lastVisibleItem = (firstVisibleItem + visibleItemCount) - 1;
			if (firstVisibleItem == 0 && isVisibleItemOverHalf(listView, 0, rate)) {
				// Top line the first item
				enableArrowUp(context, false, AllowHavingArrowAlawys);
			} else {
				enableArrowUp(context, true, AllowHavingArrowAlawys);
			}
			
			// Determine if the downside can scroll more.
			if (lastVisibleItem == (totalItemCount - 1) && isVisibleItemOverHalf(listView, visibleItemCount - 1, rate)) {
				// Bottom time the last item
				enableArrowDown(context, false, AllowHavingArrowAlawys);
			} else {
				enableArrowDown(context, true, AllowHavingArrowAlawys);
			}
		}
		
		// Enable the click of the page turners.
		private static void enableArrowUp(Context context, boolean isEnable, boolean AllowHavingArrowAlawys) {
			// The context must be an Activity, or the cast throws. A true flag sets the image
			// resource and a false flag sets the background.
			ImageButton arrow =  ((ImageButton) ((Activity)context).findViewById(R.id.ibtn_up));
			if( arrow != null ) {
				arrow.setEnabled(isEnable);
				if( AllowHavingArrowAlawys ){
					if (isEnable) {
						arrow.setImageResource(R.drawable.scroll_indicator_up_activity);
					} else {
						arrow.setImageResource(R.drawable.scroll_indicator_up_disable);
					}
				}else{
					if( isEnable  ) {					
						arrow.setBackgroundResource(R.drawable.scroll_indicator_up_activity);
					} else {
						arrow.setBackgroundResource(R.drawable.scroll_indicator_up_disable);
					}
				}
			}
		}
		
		private static void enableArrowDown(Context context, boolean isEnable, boolean AllowHavingArrowAlawys) {
			ImageButton arrow =  ((ImageButton) ((Activity)context).findViewById(R.id.ibtn_down));
			if( arrow != null ) {
				arrow.setEnabled(isEnable);
				if( AllowHavingArrowAlawys ){
						if (isEnable) {
							arrow.setImageResource(R.drawable.scroll_indicator_down_activity);
						} else {
							arrow.setImageResource(R.drawable.scroll_indicator_down_disable);
						}
					}else{
						if( isEnable  ) {					
							arrow.setBackgroundResource(R.drawable.scroll_indicator_down_activity);
						} else {
							arrow.setBackgroundResource(R.drawable.scroll_indicator_down_disable);
						}
					}
			}
		}
		
		
		/**
		 * Judgment this item is more than half in the list
		 * 
		 * @param vp
		 * @param index
		 * @param rateArea (0-1)
		 * @return boolean
		 */
		private static boolean isVisibleItemOverHalf(ViewGroup vp, int index, double rateArea) {
			if( vp == null || index < 0 )
				return false;
			
			// getChildAt counts the attached child views, so index 0 is the first visible row, not
			// adapter position 0.
			View item = vp.getChildAt(index);
			// item may be missing while the list view is scrolling
			if(item == null){
				return false;
			}
			
			Rect rect = new Rect();
			item.getGlobalVisibleRect( rect );//get the area which display on the screen
			
			// This is the fraction of the item's height that is on screen. Example: 60 of 100 px
			// visible gives 0.6, which passes a rate of 0.5 but not 0.9.
			double rateItemArea = ((double)rect.height()) / item.getHeight();
			if( rateItemArea >= rateArea )
				return true;
			
			return false;
		}
		
		//----------------------------------------------------
		// Common functions to judge if the scroll arrows need to be hidden and then set them.
		// Before use these functions, please make sure the total item count is more than 0.
		/**
		 * Set the scrollbar's status.
		 * 
		 * statusview: view containing the arrows
		 * visibleItemCount: item show count
		 * totalItemCount: item total count
		 * **/
		public static void setScrollArrowStatus(View statusview, AbsListView listView, int firstVisibleItem, 
				int visibleItemCount, int totalItemCount, double rate)
		{
			// By default the arrows are drawn as backgrounds, and they stay visible even when
			// every item fits.
			setScrollArrowStatus(statusview,listView,firstVisibleItem,visibleItemCount,totalItemCount,rate,false,true);
		}
		
		public static void setScrollArrowStatus(View statusview, AbsListView listView, int firstVisibleItem, 
				int visibleItemCount, int totalItemCount, double rate,boolean useImage,boolean AllowHavingArrowAlawys)
		{
			
			// The hide check runs before the empty-list check, so an empty list with
			// AllowHavingArrowAlawys false still hides both arrows.
			if( visibleItemCount >= totalItemCount && !AllowHavingArrowAlawys){
				// Find the button for page turners
				ImageButton btnUp =  ((ImageButton)statusview.findViewById(R.id.ibtn_up));
				ImageButton btnDown =  ((ImageButton)statusview.findViewById(R.id.ibtn_down));
				btnUp.setVisibility(View.INVISIBLE);
				btnDown.setVisibility(View.INVISIBLE);
				return;
			}
			
			// To test whether the current can continue scrolling in two directions
			if (totalItemCount < 1) {
				return;
			}
			log.i("FunctionListArea::onScroll view=" + listView.getId() +
					", firstVisibleItem=" + firstVisibleItem +
					", visibleItemCount=" + visibleItemCount +
					", totalItemCount=" + totalItemCount );
			
			int lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
			// Up is disabled only at the top, when the first child visible at the required rate is
			// adapter item 0.
			if (firstVisibleItem == 0 && isVisibleItemAreaRate(listView, 0, rate)) {
				// Top line the first item
				enableArrowUp(statusview, false,useImage);
			} else {
				enableArrowUp(statusview, true,useImage);
			}
			
			// Determine if the downside can scroll more.
			if (lastVisibleItem == (totalItemCount - 1) && isVisibleItemAreaRate(listView, visibleItemCount - 1, rate)) {
				// Bottom time the last item
				enableArrowDown(statusview, false,useImage );
			} else {
				enableArrowDown(statusview, true,useImage);
			}
		}
		
		/**
		 * Check the scroll bar state while the list data changes.
		 * **/
		public static boolean setScrollArrowStatus(AbsListView listView, int totalItemCount, double rate)
		{
			if (totalItemCount < 1) {
				return false;
			}
			// Returns true when the first visible child shows at least the given rate of its
			// height. An empty list returns false.
			boolean bOverHalfItem = isVisibleItemAreaRate(listView, 0, rate);
			if(bOverHalfItem)
				return true;
			return false;
		}
		
		// Enable the click of the page turners.
		private static void enableArrowUp(View statusview, boolean isEnable,boolean useImage) {
			// These View variants also force the arrow VISIBLE, undoing an earlier INVISIBLE from
			// the hide check.
			ImageButton arrow =  ((ImageButton) statusview.findViewById(R.id.ibtn_up));

			if( arrow != null ) {
				arrow.setEnabled(isEnable);
				arrow.setVisibility(View.VISIBLE);
				
				if(useImage){
					if (isEnable) {
						arrow.setImageResource(R.drawable.scroll_indicator_up_activity);
					} else {
						arrow.setImageResource(R.drawable.scroll_indicator_up_disable);
					}
				}else{
					if( isEnable  ) {					
					arrow.setBackgroundResource(R.drawable.scroll_indicator_up_activity);
					} else {
						arrow.setBackgroundResource(R.drawable.scroll_indicator_up_disable);
					}
				}
				
				log.i("enableArrowUp: " + isEnable);
			} else {
				log.i("img_arrow_up could not found");
			}
		}
		
		private static void enableArrowDown(View statusview, boolean isEnable,boolean useImage) {
			ImageButton arrow =  ((ImageButton) statusview.findViewById(R.id.ibtn_down));
			if( arrow != null ) {
				arrow.setEnabled(isEnable);
				arrow.setVisibility(View.VISIBLE);
				if(useImage){
					if (isEnable) {
						arrow.setImageResource(R.drawable.scroll_indicator_down_activity);
					} else {
						arrow.setImageResource(R.drawable.scroll_indicator_down_disable);
					}
				}else{
					if( isEnable  ) {					
					arrow.setBackgroundResource(R.drawable.scroll_indicator_down_activity);
					} else {
						arrow.setBackgroundResource(R.drawable.scroll_indicator_down_disable);
					}
				}			
				log.i("enableArrowDown: " + isEnable);
			} else {
				log.i("img_arrow_down could not found");
			}		
		}
		
		/**
		 * The row the page turners count as the list's first: a first row shown less than 0.9 of
		 * its height (a list a little taller than its whole rows, scrolled to its end) is passed.
		 * **/
		public static int getFirstWholeItem(AbsListView listView, int firstVisibleItem) {
			return firstVisibleItem + (isVisibleItemAreaRate(listView, 0, 0.9) ? 0 : 1);
		}
		
		/**
		 * A notice's text box (R.id.scroll): a text whose lines fit its page is as high as the text,
		 * whole; a longer one gets a page of countShow of its lines as drawn, turned by the arrows.
		 * **/
		public static void setScrollPage(View view, TextView content, int countTotal, int countShow) {
			View scroll = view.findViewById(R.id.scroll);
			ViewGroup.LayoutParams lp = scroll.getLayoutParams();
			// the first line is drawn taller by the font's top padding
			Paint.FontMetricsInt fm = content.getPaint().getFontMetricsInt();
			lp.height = countTotal > countShow ? countShow * content.getLineHeight() + fm.ascent - fm.top : ViewGroup.LayoutParams.WRAP_CONTENT;
			scroll.setLayoutParams(lp);
		}
		
		/**
		 * Judge whether the visible part of the item reaches the given rate.
		 * **/
		public static boolean isVisibleItemAreaRate(ViewGroup vp, int index, double rateArea) {
			if( vp == null || index < 0 )
				return false;
			
			View item = vp.getChildAt(index);
			if( item == null ) { 
				return false;
			}
			Rect rect = new Rect();
			item.getGlobalVisibleRect( rect );//get the area which display on the screen
			double rateItemArea = ((double)rect.height()) / item.getHeight();
			if( rateItemArea >= rateArea )
				return true;
			
			return false;
		}
		
		public static void setScrollArrowInit(Context context, int show, int height) {
			
			ImageButton btnUp =  ((ImageButton) ((Activity)context).findViewById(R.id.ibtn_up));
			ImageButton btnDown =  ((ImageButton) ((Activity)context).findViewById(R.id.ibtn_down));
			// A positive show larger than height means the content overflows, so the list starts
			// at the top with down enabled. Otherwise only the drawables change and visibility is
			// left as it was.
			if(show >0 && show > height){
				btnUp.setVisibility(View.VISIBLE);
				btnUp.setEnabled(false);
				btnUp.setImageResource(R.drawable.scroll_indicator_up_disable);
				
				btnDown.setVisibility(View.VISIBLE);
				btnDown.setEnabled(true);
				btnDown.setImageResource(R.drawable.scroll_indicator_down_activity);
			}
			else{
				btnUp.setImageResource(R.drawable.scroll_indicator_up_disable);
				btnDown.setImageResource(R.drawable.scroll_indicator_down_disable);
			}
		}
		
		/**
		 * Set the initial state of the scroll arrows.
		 * **/
		public static void setScrollArrowInit(View view, int show, int height) {
			
			ImageButton btnUp =  ((ImageButton)view.findViewById(R.id.ibtn_up));
			ImageButton btnDown =  ((ImageButton)view.findViewById(R.id.ibtn_down));
			if(show >0 && show > height){
				btnUp.setVisibility(View.VISIBLE);
				btnUp.setEnabled(false);
				btnUp.setImageResource(R.drawable.scroll_indicator_up_disable);
				
				btnDown.setVisibility(View.VISIBLE);
				btnDown.setEnabled(true);
				btnDown.setImageResource(R.drawable.scroll_indicator_down_activity);
			}
			else{
				btnUp.setImageResource(R.drawable.scroll_indicator_up_disable);
				btnDown.setImageResource(R.drawable.scroll_indicator_down_disable);
			}
		}
		
		/**
		 * The same as above, but setting the status according to useImage. 
		 * **/
		public static void setScrollArrowInit(View view, int show, int height,boolean useImage) {
			
			ImageButton btnUp =  ((ImageButton)view.findViewById(R.id.ibtn_up));
			ImageButton btnDown =  ((ImageButton)view.findViewById(R.id.ibtn_down));
			// useImage picks between the image resource and the background resource. The enable
			// and visibility logic is the same in both branches.
			if(useImage){
				if(show >0 && show > height){
					btnUp.setVisibility(View.VISIBLE);
					btnUp.setEnabled(false);
					btnUp.setImageResource(R.drawable.scroll_indicator_up_disable);
					
					btnDown.setVisibility(View.VISIBLE);
					btnDown.setEnabled(true);
					btnDown.setImageResource(R.drawable.scroll_indicator_down_activity);
				}
				else{
					btnUp.setImageResource(R.drawable.scroll_indicator_up_disable);
					btnDown.setImageResource(R.drawable.scroll_indicator_down_disable);
				}	
			}else{
				if(show >0 && show > height){
					btnUp.setVisibility(View.VISIBLE);
					btnUp.setEnabled(false);
					btnUp.setBackgroundResource(R.drawable.scroll_indicator_up_disable);
					
					btnDown.setVisibility(View.VISIBLE);
					btnDown.setEnabled(true);
					btnDown.setBackgroundResource(R.drawable.scroll_indicator_down_activity);
				}
				else{
					btnUp.setBackgroundResource(R.drawable.scroll_indicator_up_disable);
					btnDown.setBackgroundResource(R.drawable.scroll_indicator_down_disable);
				}	
				
			}
			
		}
		
		private static double imageWidth = 0.0f;
		private static double imageHeight = 0.0f;
		
		/**
		 * The string resource must hold an integer, or Integer.valueOf throws
		 * NumberFormatException. This also overwrites the shared imageWidth and imageHeight for
		 * the current orientation.
		 */
		public static int getWidth(int p2, boolean flag) {
		
			int _LAN_WIDTH = Integer.valueOf(TCApp.getInstance().getString(p2));
			
			if(!TCApp.isOrientationLandscape()) { 
				imageWidth = 1600;
				imageHeight = 2414;
			} else {
				imageWidth = 2560;
				imageHeight = 1454;
			}
			// The value is scaled by device width over the reference height plus 48. Example: in
			// landscape, 100 on a 2560 px wide device gives 256000 / 1502, about 170.4, truncated
			// to 170.
			return (int) (_LAN_WIDTH * TCApp.getDeviceWidth()/(imageHeight + 24*2));
			
		}
		
		public static int getWidth(int p2) {
			
			int _LAN_WIDTH = Integer.valueOf(TCApp.getInstance().getString(p2));

			if(!TCApp.isOrientationLandscape()) {
				imageWidth = 1600;
				imageHeight = 2414;
			} else {
				imageWidth = 2560;
				imageHeight = 1454;
			}
			// Example: in portrait, 100 on a 1080 px wide device gives 100 * 1080 / 1600 = 67.5,
			// truncated to 67.
			return (int) (_LAN_WIDTH * TCApp.getDeviceWidth()/ imageWidth);
			
		}
		
		public static int getDrawableResourceId(String name) {
			 int resId = TCApp.getInstance().getResources().getIdentifier(name,
			 "drawable", TCApp.getInstance().getPackageName());
			if (resId == 0) {
				resId = TCApp.getInstance().getResources().getIdentifier(
						name, "drawable",
						TCApp.getInstance().getPackageName());
			}
			return resId;
		}
		
		 public static int getTextSizeResourceId(String name) {
			 int resId = TCApp.getInstance().getResources().getIdentifier("string/"+name,
			 null, TCApp.getInstance().getPackageName());
			if (resId == 0) {
				resId = TCApp.getInstance().getResources().getIdentifier("string/"+name, null,TCApp.getInstance().getPackageName());
			}
			return resId;
		}

		 

	 /**
	  * String.valueOf always keeps the fraction, so 1234.0 gives "1,234.0" and 1234567.5 gives
	  * "1,234,567.5". From 10^7 upward it switches to exponent form, and only the digits before
	  * the point are grouped.
	  */
	 public static final String numAddComma(double doubleNum)
		{
			String strTmp = String.valueOf(doubleNum);
			String[] strNum = strTmp.split("\\.");
			 
		    DecimalFormat threeNumbers = new DecimalFormat("#,###");
		    // The whole part is parsed as an int, so it must fit the int range. A leading minus
		    // sign is kept.
		    strTmp = threeNumbers.format(Integer.valueOf(strNum[0]));
		 
		    if(strNum.length>1) strTmp = strTmp +"."+ strNum[1];
		 
		    return strTmp;
		 }

	/**
	 *  Get display current resolution metrics
	 */
	public static int[] getDisplayMetrice(Activity curAct) {
		int[] value = null;
		try {
			DisplayMetrics metrics = new DisplayMetrics();

			// Fall back to a default resolution when there is no activity
			if (curAct == null) {
				value = new int[2];
				value[0] = 1280;
				value[1] = 800;
				return value;
			}

			curAct.getWindowManager().getDefaultDisplay().getMetrics(metrics);

			value = new int[2];
			value[0] = metrics.widthPixels;
			value[1] = metrics.heightPixels;
		} catch (Exception e) {
			value = new int[2];
			value[0] = 1280;
			value[1] = 800;
			e.printStackTrace();
		}

		return value;
	}
	
	public static void initBlankArea(Context context, boolean changeColor) {
		LinearLayout blankArea = (LinearLayout)((Activity)context).findViewById(R.id.blank_area);
		// The context must be an Activity that implements View.OnTouchListener, or a cast throws
		// ClassCastException.
		blankArea.setOnTouchListener((View.OnTouchListener) context);
	}
	
	
	/**
	 * Is landscape
	 * 
	 * @return Return true if in landspace mode
	 */
	public static Boolean isLandScape(Context ctx) {
		Boolean ret = false;
		// With an undefined orientation, both isLandScape and isPortait return false.
		if (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Is Portait
	 * 
	 * @return Return true if in portrait mode
	 */
	public static Boolean isPortait(Context ctx) {
		Boolean ret = false;
		if (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			ret = true;
		}
		return ret;
	}
	
	// Get the day of the week name to English. fullName: full name to false is only the first name of the week
	public static String getDayName(int day, boolean fullName) {
		String ret = "";
		
		// Days run from 0 for Sunday to 6 for Saturday. Other values return "". Short names have
		// uneven lengths, such as "M", "Tu" and "Sat".
		switch (day) {
		case 0:
			ret = fullName ? "Sunday" : "Sun";
			break;
		case 1:
			ret = fullName ? "Monday" : "M";
			break;
		case 2:
			ret = fullName ? "Tuesday" : "Tu";
			break;
		case 3:
			ret = fullName ? "Wednesday" : "W";
			break;
		case 4:
			ret = fullName ? "Thursday" : "Th";
			break;
		case 5:
			ret = fullName ? "Friday" : "F";
			break;
		case 6:
			ret = fullName ? "Saturday" : "Sat";
			break;
		}
		
		return ret;
	}
}
