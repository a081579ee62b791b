/*
 * A touchable tile for one category. setViewType picks a layout from the menu type and
 * orientation, sizes the label font and the device thumbnails, and registers a text-action
 * listener with MainModule. update then fills the tile from a CatagoryInfo. Pressing the tile
 * starts UI timer 501 with a 300 ms delay, and moving more than 100 px or cancelling the gesture
 * kills that timer. The listener shows temporary text, and a runnable restores the original text
 * 1500 ms later, retrying while the core reports a text macro. setViewType must run first, because
 * pMain and the child views stay null until it does.
 */
package com.bratevo.tcandroid.module.main.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.module.main.MainModule;
import com.bratevo.tcandroid.module.main.data.CatagoryInfo;
import com.bratevo.tcandroid.module.main.data.DeviceInfo;
import com.bratevo.tcandroid.module.main.defs.MenuType;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.utils.TimeCheck;

import java.util.List;

public class Cartagory extends FrameLayout {
	private static final Logger log = new Logger("Cartagory", Logger.Levels.DEBUG);

	private MainModule pMain;

	private ImageView id_main_catagory_icon;
	private TextView id_main_catagory_name;
	private ImageView id_main_catagory_device_icon1;
	private ImageView id_main_catagory_device_icon2;
	private ImageView id_main_catagory_device_icon3;

	/**
	 * Records where the finger went down; later moves and releases are measured from here in view
	 * pixels.
	 */
	private float downX, downY;
	private int min_distance 		= 100;
	private CatagoryInfo catagoryInfo;

	/**
	 * Copied from the last update so mChangeToOrg can put the original label back.
	 */
	private int menuId 		= -1;
	private String menuName = null;
	private int textcolor 	= -1;

	private Typeface mFontNormal;
	private TCApp mApp;

	public Cartagory(Context context) {
		this(context, null);
	}

	public Cartagory(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Cartagory(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		//Create common instance
		mApp = TCApp.getInstance();
		mFontNormal = ClassCommon.getFont(mApp);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		log.print("onAttachedToWindow() ");
		TimeCheck.print("TCv1.5 main Show");
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		log.print("onDetachedFromWindow() ");

		// Undoes the registration made in setViewType. pMain is only assigned there, so
		// setViewType must have run before the tile is detached.
		pMain.unregisterCartagoryActionListener(mCartagoryActionListener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		log.print("onTouchEvent : " + ev.getAction() + " y:" + ev.getY());

		// Returns true for every event, so this view keeps receiving the rest of the gesture after
		// ACTION_DOWN.
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:{
				downX = ev.getX();
				downY = ev.getY();
				setPressed(true);
				pMain.SetUiTimer(501, 300, catagoryInfo);
			}break;
			case MotionEvent.ACTION_UP:{
				setPressed(false);
				float upX = ev.getX();
				float upY = ev.getY();
				float deltaX = downX - upX;
				float deltaY = downY - upY;
				// Only the dominant axis is tested. For a press at (0,0) and a release at
				// (150,40), |dx| = 150 beats 40 and exceeds 100, so timer 501 is killed. A release
				// at (60,90) kills nothing.
				if (Math.abs(deltaX) > Math.abs(deltaY)) {// move x
					if (Math.abs(deltaX) > min_distance) {
						pMain.KillUiTimer(501);
					}

				} else {// move y
					if (Math.abs(deltaY) > min_distance) {
						pMain.KillUiTimer(501);
					}
				}
			}break;
			case MotionEvent.ACTION_CANCEL:{
				setPressed(false);
				pMain.KillUiTimer(501);
			}break;
			// Uses the same threshold as release, and also clears the pressed state as soon as the
			// finger strays.
			case MotionEvent.ACTION_MOVE:{
				float upX = ev.getX();
				float upY = ev.getY();
				float deltaX = downX - upX;
				float deltaY = downY - upY;
				if (Math.abs(deltaX) > Math.abs(deltaY)) {// move x
					if (Math.abs(deltaX) > min_distance) {
						setPressed(false);
						pMain.KillUiTimer(501);
					}
				} else {// move y
					if (Math.abs(deltaY) > min_distance) {
						setPressed(false);
						pMain.KillUiTimer(501);
					}
				}
			}break;
		}

		return true;
	}

	public void setViewType(MainModule pMain, MenuType type) {
		this.pMain = pMain;
		View view;

		// A ribbon in portrait gets its own item layout; every other case uses the shared item
		// layout. Both are inflated into this view.
		if(type == MenuType.RIBBON_VIEW && !TCApp.isOrientationLandscape()) {
			view = View.inflate(mApp, R.layout.main_module_page_item_ribbon_port, this);
		} else {
			view = View.inflate(mApp, R.layout.main_module_page_item, this);
		}

		id_main_catagory_icon = (ImageView) view.findViewById(R.id.id_main_catagory_icon);
		id_main_catagory_name = (TextView) view.findViewById(R.id.id_main_catagory_name);
		// Font size in pixels scales with the screen against the reference size. At the reference
		// width, a landscape ribbon gets 24 × 0.6 = 14.4 or 24 × 0.75 = 18. At the reference
		// height, a portrait ribbon gets 112 × 0.21428572 = 24, plus 4%, which is 24.96. A grid
		// gets 24 × 0.75 = 18.
		float fontSize 			= 0.f;
		if(type == MenuType.RIBBON_VIEW) {
			if(TCApp.isOrientationLandscape()) {
				fontSize 	= 24.0f*TCApp.getWidth()/TCApp.REFERENCE_WIDTH;
				if(TCApp.isOverRatio2X()) {
					fontSize *= 0.6f;
				} else {
					fontSize *= 0.75f;
				}
			} else {
				fontSize = 112.0f*TCApp.getHeight()/TCApp.REFERENCE_HEIGHT;
				fontSize = (fontSize * 0.21428572f);
				fontSize += 0.04f*fontSize;
			}
		} else if(type == MenuType.GRID_VIEW) {
			fontSize = 24.0f*TCApp.getWidth()/TCApp.REFERENCE_WIDTH*0.75f;
		}

		// COMPLEX_UNIT_PX applies the computed value as is, with no density rescaling.
		id_main_catagory_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		//Font재설정
		id_main_catagory_name.setTypeface(mFontNormal);

		id_main_catagory_device_icon1 = (ImageView) view.findViewById(R.id.id_main_catagory_device_icon1);
		id_main_catagory_device_icon2 = (ImageView) view.findViewById(R.id.id_main_catagory_device_icon2);
		id_main_catagory_device_icon3 = (ImageView) view.findViewById(R.id.id_main_catagory_device_icon3);

		// Must follow the inflate, because it looks up the thumbnail backgrounds among the newly
		// added children.
		setIconLayout();

		// Paired with the unregister call in onDetachedFromWindow.
		pMain.registerCartagoryActionListener(mCartagoryActionListener);
	}

	public void update(CatagoryInfo catagoryInfo) {
		log.print("update()");
		// Any exception is only printed, so a failure partway through leaves the tile partly
		// filled.
		try {
			this.catagoryInfo = catagoryInfo;
			// getColor returns the color forced to opaque, so the != -1 test below skips both an
			// unset color and pure white.
			int color 		= catagoryInfo.getColor();
			menuId 			= catagoryInfo.getMenuId();
			menuName 		= catagoryInfo.getMenuName();
			// The cached menuName is cleared as well, so the restore runnable also brings back an
			// empty name.
			if(catagoryInfo.getHiddenText() == 1) {
				menuName = "";
			}
			textcolor 		= catagoryInfo.getTextColor();

			id_main_catagory_name.setText(menuName);
			id_main_catagory_name.setTextColor(textcolor);

			if(catagoryInfo.getHiddenText() == 1) {
				id_main_catagory_name.setVisibility(View.INVISIBLE);
			}

			// A tile with an icon takes the category color as its background. Without an icon,
			// mask backgrounds are used, on id_main_catagory_bg when the inflated layout has it
			// and on the name label otherwise.
			if(catagoryInfo.getMenuIcon() != null) {
				if(color != -1)
					setBackgroundColor(color);
				id_main_catagory_icon.setImageDrawable(catagoryInfo.getMenuIcon());
			} else {
				View bg = findViewById(R.id.id_main_catagory_bg);
				if(bg != null) {
					bg.setBackgroundResource(R.drawable.mask50);
				} else {
					id_main_catagory_name.setBackgroundResource(R.drawable.mask50);
				}
				id_main_catagory_icon.setBackgroundResource(R.drawable.mask65);
			}

			List <DeviceInfo> arrDev = catagoryInfo.getArrDevInfo();
			log.print("DBParser.is_thumbnail : "+ DBParser.is_thumbnail);
			// Thumbnails are shown only when a device list exists and DBParser.is_thumbnail is 1;
			// otherwise the whole device strip is hidden.
			if(arrDev != null && DBParser.is_thumbnail == 1) {
				// Each slot has its own try, so a missing device, a null icon or a non-bitmap icon
				// hides only that slot. With two devices, slots 1 and 2 show and slot 3 is hidden.
				try {
					id_main_catagory_device_icon1.setScaleType(ImageView.ScaleType.FIT_XY);
					BitmapDrawable bitmapDrawable = (BitmapDrawable) arrDev.get(0).getDeviceIcon();
					id_main_catagory_device_icon1.setImageBitmap(bitmapDrawable.getBitmap());
					findViewById(R.id.id_main_catagory_device1).setVisibility(View.VISIBLE);
				} catch (Exception e) {
					findViewById(R.id.id_main_catagory_device1).setVisibility(View.GONE);
				}
				try {
					id_main_catagory_device_icon2.setScaleType(ImageView.ScaleType.FIT_XY);
					BitmapDrawable bitmapDrawable = (BitmapDrawable) arrDev.get(1).getDeviceIcon();
					id_main_catagory_device_icon2.setImageBitmap(bitmapDrawable.getBitmap());
					findViewById(R.id.id_main_catagory_device2).setVisibility(View.VISIBLE);
				} catch (Exception e) {
					findViewById(R.id.id_main_catagory_device2).setVisibility(View.GONE);
				}
				try {
					id_main_catagory_device_icon3.setScaleType(ImageView.ScaleType.FIT_XY);
					BitmapDrawable bitmapDrawable = (BitmapDrawable) arrDev.get(2).getDeviceIcon();
					id_main_catagory_device_icon3.setImageBitmap(bitmapDrawable.getBitmap());
					findViewById(R.id.id_main_catagory_device3).setVisibility(View.VISIBLE);
				} catch (Exception e) {
					findViewById(R.id.id_main_catagory_device3).setVisibility(View.GONE);
				}


			} else {
				findViewById(R.id.id_main_catagory_devices).setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scales a reference size to the screen while keeping its aspect ratio. Landscape scales the
	 * width by device height over REFERENCE_HEIGHT; portrait scales the height by device width
	 * over REFERENCE_WIDTH. The other side follows from the ratio and is truncated by the int
	 * casts. In portrait, with a device width twice the reference, 44x30 becomes a height of 60
	 * and a width of 88.
	 */
	private int[] fitToWindowOnRatio(int width, int height) {
		int newWidth;
		int newHeight;

		float oldWidth 	= width;
		float oldHeight = height;
		float ratio = oldWidth / oldHeight;

		if(TCApp.isOrientationLandscape()) {
			newWidth = (int)(oldWidth*TCApp.getDeviceHeight()/TCApp.REFERENCE_HEIGHT);
			newHeight = (int)(newWidth/ratio);
		} else {
			newHeight = (int)(oldHeight*TCApp.getDeviceWidth()/TCApp.REFERENCE_WIDTH);
			newWidth = (int)(newHeight*ratio);
		}

		return new int[]{newWidth, newHeight};
	}

	private void setIconLayout() {
		// All three thumbnail backgrounds get the same scaled 44x30 size. Layouts without a given
		// background id are skipped through the null checks.
		int []srcSize = fitToWindowOnRatio(44, 30);

		int width = srcSize[0];
		int height = srcSize[1];

		View dev1Bg = findViewById(R.id.id_main_catagory_device_icon1_bg);
		if(dev1Bg !=  null) {
			ViewGroup.LayoutParams params = dev1Bg.getLayoutParams();
			if(params == null) {
				dev1Bg.setLayoutParams(new ViewGroup.LayoutParams(width, height));
			} else {
				params.width 	= width;
				params.height 	= height;
			}
		}

		View dev2Bg = findViewById(R.id.id_main_catagory_device_icon2_bg);
		if(dev2Bg !=  null) {
			ViewGroup.LayoutParams params = dev2Bg.getLayoutParams();
			if(params == null) {
				dev2Bg.setLayoutParams(new ViewGroup.LayoutParams(width, height));
			} else {
				params.width 	= width;
				params.height 	= height;
			}
		}

		View dev3Bg = findViewById(R.id.id_main_catagory_device_icon3_bg);
		if(dev3Bg !=  null) {
			ViewGroup.LayoutParams params = dev3Bg.getLayoutParams();
			if(params == null) {
				dev3Bg.setLayoutParams(new ViewGroup.LayoutParams(width, height));
			} else {
				params.width 	= width;
				params.height 	= height;
			}
		}
	}

	/**
	 * Only acts when the menu id matches the id this tile got from update. It shows the given text
	 * and color, then schedules the restore 1500 ms later.
	 */
	private MainModule.CartagoryActionListener mCartagoryActionListener = new MainModule.CartagoryActionListener() {

		@SuppressWarnings("deprecation")
		@Override
		public void OnActionText(int menuId, String name, int color) {
			if(Cartagory.this.menuId == menuId) {
				id_main_catagory_name.setText(name);
				id_main_catagory_name.setTextColor(color);

				pMain.SetUiRunnable(mChangeToOrg, 1500);
			}
		}
	};

	/**
	 * While the core reports a text macro, the runnable reschedules itself every 1500 ms. After
	 * that it restores the name and color cached by the last update.
	 */
	private Runnable mChangeToOrg = new Runnable() {
		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			if(pMain.mCore.IsTextMacroStat()) {
				pMain.SetUiRunnable(mChangeToOrg, 1500);
			} else {
				id_main_catagory_name.setText(menuName);
				id_main_catagory_name.setTextColor(textcolor);
			}
		}
	};
}
