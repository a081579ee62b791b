/*
 * A bar with an options button and a menu button, whose options button opens a second, separately
 * inflated row of four control buttons in a PopupWindow. One touch listener serves all six
 * buttons: it swaps each button between its pressed and normal image and then passes every event
 * on to the listener registered by the caller. The popup is rebuilt on each open, sized and placed
 * from the display metrics and the orientation. It closes itself through a Timer that posts to the
 * Handler after 10 seconds, and a touch-down inside the popup restarts that countdown.
 */
package com.bratevo.tcandroid.module.ipod.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;

import java.util.Timer;
import java.util.TimerTask;

public class CustomIPodCtrlBar extends LinearLayout {

	/**
	 * Read once in registerEvent, so changing it after construction does not hide or show the menu
	 * button, but it is read again on each landscape open to choose the popup's X position.
	 */
	public static boolean CTRL_HIDEMENUBUTTON = false;
	
	// Control Menu PopupWindow
	public PopupWindow pwCtrlBar = null;
	private Context context = null;
	private onCtrlBarItemTouchListener ctrlbarItemTouchListener;
	/**
	 * Inflated once in init and reused as the content of every PopupWindow that is created later.
	 */
	private View vCtrlBar = null;

	/**
	 * Set by createCtrlBarPopup or createCtrlBarPopupLand and used by openCtrlBarPopup(View) when
	 * showing the popup.
	 */
	private int pwYPos = 0;
	private int pwXPos = 0;

	/**
	 * Receives every touch on the bar and popup buttons, after this class has updated the button
	 * image.
	 */
	public interface onCtrlBarItemTouchListener {

		public void onTouch(View v, MotionEvent event);

	}

	/**
	 * Null while the popup is closed; the popup's touch interceptor only reschedules the countdown
	 * while this is non-null.
	 */
	private Timer mTimer = null;

	int displayHeight = 0;
	int displayWidth = 0;

	/**
	 * Created with no Looper argument, so it binds to the thread that builds the view, and the
	 * Timer thread's message makes closeCtrlBarPopup run there; the message's what value is not
	 * read.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			closeCtrlBarPopup();
		}
	};
	/**
	 * Values accepted by selectedCtrlBtn.
	 */
	public static final int CTRL_SHORTCUTS = 0;
	public static final int CTRL_SHUFFLE = 1;
	public static final int CTRL_MORE = 2;
	public static final int CTRL_JUKEBOX = 3;

	public CustomIPodCtrlBar(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public CustomIPodCtrlBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {

		LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The button bar is inflated into this layout, while the control row gets a null parent so
		// it can become a popup's content.
		layoutInflater.inflate(R.layout.ipod_button_bar, this);
		
		vCtrlBar = layoutInflater.inflate(R.layout.ipod_ctrl_bar, null);

		// Must run after both inflations, because it looks up views in both trees.
		registerEvent();

	}

	private void registerEvent() {
		ImageButton ibtn = (ImageButton) findViewById(R.id.ibtn_options);
		ibtn.setOnTouchListener(onCtrlBarTouchListener);

		ImageButton ibtnMenu = (ImageButton) findViewById(R.id.ibtn_menu);
		ibtnMenu.setOnTouchListener(onCtrlBarTouchListener);

		// The orientation is only checked here at construction, so a view built in portrait keeps
		// its menu button visible.
		if (TCApp.isOrientationLandscape() && CTRL_HIDEMENUBUTTON) {
			TextView tv1 = (TextView) findViewById(R.id.tv_emptyspace);
			TextView tv2 = (TextView) findViewById(R.id.tv_emptyspace2);
			tv1.setVisibility(View.GONE);
			tv2.setVisibility(View.GONE);
			
			ibtnMenu.setVisibility(View.GONE);
		} else {
			ibtnMenu.setVisibility(View.VISIBLE);
		}

		ibtn = (ImageButton) vCtrlBar.findViewById(R.id.img_btn_ctrl_shortcuts);
		ibtn.setOnTouchListener(onCtrlBarTouchListener);

		ibtn = (ImageButton) vCtrlBar.findViewById(R.id.img_btn_ctrl_shuffle);
		ibtn.setOnTouchListener(onCtrlBarTouchListener);

		ibtn = (ImageButton) vCtrlBar.findViewById(R.id.img_btn_ctrl_more);
		ibtn.setOnTouchListener(onCtrlBarTouchListener);

		ibtn = (ImageButton) vCtrlBar.findViewById(R.id.img_btn_ctrl_jukebox);
		ibtn.setOnTouchListener(onCtrlBarTouchListener);

		initCtrlBarBtn();

	}

	/**
	 * One listener shared by all six buttons; it reuses its ibtn field for whichever button was
	 * touched.
	 */
	private OnTouchListener onCtrlBarTouchListener = new OnTouchListener() {

		ImageButton ibtn = null;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (v.getId()) {
			case R.id.ibtn_menu:
				// The menu button only shows image feedback when mMenuLevel is above 0, but its
				// events still reach the caller's listener.
				if (mMenuLevel > 0) {
					ibtn = (ImageButton) v;
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						ibtn.setImageResource(R.drawable.sysui_control_menu_press_r_p);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						ibtn.setImageResource(R.drawable.sysui_control_menu_normal_r_p);
					} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
						ibtn.setImageResource(R.drawable.sysui_control_menu_normal_r_p);
					}
				}
				break;
			case R.id.ibtn_options:
				ibtn = (ImageButton) v;
				// The popup toggles on touch-down rather than on release. The pressed image set
				// here is replaced right away, by the focus image in openCtrlBarPopup(View) or by
				// the normal image in closeCtrlBarPopup.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					ibtn.setImageResource(R.drawable.sysui_control_options_press_l_p);

					if (pwCtrlBar != null && pwCtrlBar.isShowing()) {
						closeCtrlBarPopup();
					} else {
						openCtrlBarPopup();
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {

				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					ibtn.setImageResource(R.drawable.sysui_control_options_normal_l_p);

				}
				break;
			case R.id.img_btn_ctrl_shortcuts:
				ibtn = (ImageButton) v;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ibtn.setImageResource(R.drawable.control_bar_shortcuts_press);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					ibtn.setImageResource(R.drawable.control_bar_shortcuts_normal);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					ibtn.setImageResource(R.drawable.control_bar_shortcuts_normal);
				}
				break;
			case R.id.img_btn_ctrl_shuffle:
				ibtn = (ImageButton) v;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ibtn.setImageResource(R.drawable.control_bar_shuffle_press);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					ibtn.setImageResource(R.drawable.control_bar_shuffle_normal);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					ibtn.setImageResource(R.drawable.control_bar_shuffle_normal);
				}
				break;
			case R.id.img_btn_ctrl_more:
				ibtn = (ImageButton) v;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ibtn.setImageResource(R.drawable.control_bar_more_press);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					ibtn.setImageResource(R.drawable.control_bar_more_normal);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					ibtn.setImageResource(R.drawable.control_bar_more_normal);
				}
				break;
			case R.id.img_btn_ctrl_jukebox:
				ibtn = (ImageButton) v;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ibtn.setImageResource(R.drawable.control_bar_jukebox_press);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					ibtn.setImageResource(R.drawable.control_bar_jukebox_normal);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					ibtn.setImageResource(R.drawable.control_bar_jukebox_normal);
				}
				break;
			}

			if (ctrlbarItemTouchListener != null) {
				ctrlbarItemTouchListener.onTouch(v, event);
			}

			// Consuming every event means none of these buttons get click handling, so the
			// registered listener is the only way callers can react.
			return true;
		}

	};

	/**
	 * Returns all four popup buttons to the normal image and the enabled state, which undoes any
	 * earlier selectedCtrlBtn.
	 */
	public void initCtrlBarBtn() {

		ImageButton ibtn = (ImageButton) vCtrlBar.findViewById(R.id.img_btn_ctrl_shortcuts);
		ibtn.setImageResource(R.drawable.control_bar_shortcuts_normal);
		ibtn.setEnabled(true);

		ibtn = (ImageButton) vCtrlBar.findViewById(R.id.img_btn_ctrl_shuffle);
		ibtn.setImageResource(R.drawable.control_bar_shuffle_normal);
		ibtn.setEnabled(true);

		ibtn = (ImageButton) vCtrlBar.findViewById(R.id.img_btn_ctrl_more);
		ibtn.setImageResource(R.drawable.control_bar_more_normal);
		ibtn.setEnabled(true);

		ibtn = (ImageButton) vCtrlBar.findViewById(R.id.img_btn_ctrl_jukebox);
		ibtn.setImageResource(R.drawable.control_bar_jukebox_normal);
		ibtn.setEnabled(true);

	}

	/**
	 * Marks one popup button as current by showing its pressed image and disabling it, so its
	 * touch listener is no longer called; any btnSeq outside 0 to 3 leaves all four normal and
	 * enabled.
	 */
	public void selectedCtrlBtn(int btnSeq) {
		initCtrlBarBtn();

		ImageButton ibtnshortcuts = (ImageButton) vCtrlBar.findViewById(R.id.img_btn_ctrl_shortcuts);
		ImageButton ibtnshuffle = (ImageButton) vCtrlBar.findViewById(R.id.img_btn_ctrl_shuffle);
		ImageButton ibtnmore = (ImageButton) vCtrlBar.findViewById(R.id.img_btn_ctrl_more);
		ImageButton ibtnjukebox = (ImageButton) vCtrlBar.findViewById(R.id.img_btn_ctrl_jukebox);

		switch (btnSeq) {
		case CTRL_SHORTCUTS:

			ibtnshortcuts.setImageResource(R.drawable.control_bar_shortcuts_press);
			ibtnshortcuts.setEnabled(false);
			break;
		case CTRL_SHUFFLE:
			ibtnshuffle.setImageResource(R.drawable.control_bar_shuffle_press);
			ibtnshuffle.setEnabled(false);
			break;
		case CTRL_MORE:
			ibtnmore.setImageResource(R.drawable.control_bar_more_press);
			ibtnmore.setEnabled(false);
			break;
		case CTRL_JUKEBOX:
			ibtnjukebox.setImageResource(R.drawable.control_bar_jukebox_press);
			ibtnjukebox.setEnabled(false);
			break;

		}

	}

	/**
	 * Portrait layout: a full-width popup one seventh of the screen height, for example 274 px on
	 * a 1920 px screen. In portrait its Y position is the options button's top minus that height,
	 * so the popup sits right above the button. Y in the other branch is screenHeight minus
	 * screenHeight/2.8; with 1080 that gives 1080 minus 385.7, truncated to 694.
	 */
	public void createCtrlBarPopup(int screenHeight) {

		ImageButton imgbtn = (ImageButton) findViewById(R.id.ibtn_options);

		int[] btnLocation = new int[2];
		imgbtn.getLocationOnScreen(btnLocation);

		Rect btnRect = new Rect();
		btnRect.left = btnLocation[0];
		btnRect.top = btnLocation[1];
		btnRect.right = btnLocation[0] + imgbtn.getWidth();
		btnRect.bottom = btnLocation[1] + imgbtn.getHeight();

		pwXPos = 0;

		pwCtrlBar = new PopupWindow(vCtrlBar, LayoutParams.MATCH_PARENT, (int) (screenHeight / 7));

		if (!TCApp.isOrientationLandscape()) {

			// getHeight returns the height passed to the constructor above.
			pwYPos = btnRect.top - pwCtrlBar.getHeight();

		} else {

			pwYPos = (int) (screenHeight - (screenHeight / 2.8));
		}

		pwCtrlBar.setTouchable(true);
		pwCtrlBar.setBackgroundDrawable(new BitmapDrawable());
		pwCtrlBar.setTouchInterceptor(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Outside touches are swallowed here instead of being passed on to the popup's own
				// handling.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {

					return true;
				}
				
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					
					// A cancelled Timer cannot schedule again, so the countdown is restarted with
					// a new Timer instead of rescheduling the old one.
					if (mTimer != null) {
						
						TimerTask tt = new TimerTask() {
							
							@Override
							public void run() {
								mHandler.sendEmptyMessage(1);
							}
						};
						
						mTimer.cancel();
						mTimer = new Timer();
						mTimer.schedule(tt, 10000);
					}
				}

				// Returning false lets the touch go on to the popup's buttons.
				return false;
			}
		});

	}

	/**
	 * Landscape layout: the popup is screenWidth/2.1 wide and screenHeight/4 tall, for example 914
	 * by 270 on a 1920 by 1080 display.
	 */
	public void createCtrlBarPopupLand(int screenWidth, int screenHeight) {

		ImageButton imgbtn_options = (ImageButton) findViewById(R.id.ibtn_options);
		ImageButton imgbtn_menu = (ImageButton) findViewById(R.id.ibtn_menu);

		int[] btnLocation = new int[2];
		imgbtn_options.getLocationOnScreen(btnLocation);

		imgbtn_options.measure(0, 0);
		imgbtn_menu.measure(0, 0);

		Rect btnRect = new Rect();
		btnRect.left = btnLocation[0];
		btnRect.top = btnLocation[1];
		btnRect.right = btnLocation[0] + imgbtn_options.getWidth();
		btnRect.bottom = btnLocation[1] + imgbtn_options.getHeight();

		// Scales the options button height by 171/114; a 114 px button gives 171.
		int pwViewHeight = imgbtn_options.getHeight() * 171 / 114;

		pwXPos = imgbtn_options.getMeasuredWidth() - 15;
		pwYPos = (int) (screenWidth - (screenHeight / 2.5));
		// Lifts the popup above the button top by 48/171 of the scaled height; with a 114 px
		// button that is exactly 48 px.
		pwYPos = btnRect.top - (pwViewHeight * 48 / 171);

		if (CTRL_HIDEMENUBUTTON) {
			pwXPos = btnRect.right;
		} else {

			// Tries to place the popup, plus a 3dp gap, to the left of the options button. With a
			// left edge of 1000 on a 1920-wide screen this is 1000 minus 914.28 minus the gap. A
			// negative result means it would not fit, so the popup starts at the button's right
			// edge instead.
			int pwX = (int) (btnRect.left - (screenWidth / 2.1) - ClassCommon.dpChangeToPx(3));

			if (pwX < 0) {
				pwXPos = btnRect.right;
			} else {
				pwXPos = (int) (btnRect.left - (screenWidth / 2.1) - ClassCommon.dpChangeToPx(3));
			}
		}

		pwCtrlBar = new PopupWindow(vCtrlBar, (int) (screenWidth / 2.1), (int) (screenHeight / 4));

		pwCtrlBar.setTouchable(true);
		pwCtrlBar.setBackgroundDrawable(new BitmapDrawable());
		pwCtrlBar.setTouchInterceptor(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					return true;
				}
				
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					
					if (mTimer != null) {
						
						TimerTask tt = new TimerTask() {
							
							@Override
							public void run() {
								mHandler.sendEmptyMessage(1);
							}
						};
						
						mTimer.cancel();
						mTimer = new Timer();
						mTimer.schedule(tt, 10000);
					}
				}

				return false;
			}
		});

	}

	/**
	 * Requires pwCtrlBar to have been created by one of the create methods. It shows the popup at
	 * the stored position in the window of the given view and starts a fresh 10-second auto-close,
	 * cancelling any earlier timer.
	 */
	public void openCtrlBarPopup(View view) {
		ImageButton ibtn = (ImageButton) findViewById(R.id.ibtn_options);
		ibtn.setImageResource(R.drawable.sysui_control_options_focus_l_p);

		pwCtrlBar.showAtLocation(view, Gravity.NO_GRAVITY, pwXPos, pwYPos);

		TimerTask tt = new TimerTask() {

			@Override
			public void run() {
				mHandler.sendEmptyMessage(1);
			}
		};
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer();
		mTimer.schedule(tt, 10000);

	}

	/**
	 * Does nothing if the popup is already showing. Otherwise it builds a new PopupWindow from the
	 * current display size and orientation, so a rotation since the last open is taken into
	 * account.
	 */
	public void openCtrlBarPopup() {
		ImageButton ibtn = (ImageButton) findViewById(R.id.ibtn_options);
		if (pwCtrlBar != null && pwCtrlBar.isShowing()) {
			return;
		}
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		displayHeight = dm.heightPixels;
		displayWidth = dm.widthPixels;
		if (TCApp.isOrientationLandscape()) {
			createCtrlBarPopupLand(displayWidth, displayHeight);
		} else {
			createCtrlBarPopup(displayHeight);
		}
		openCtrlBarPopup(ibtn);
	}

	/**
	 * Called by the options toggle and by the auto-close Handler. Setting mTimer to null stops the
	 * popup's interceptor from restarting the countdown, and any exception during dismissal or the
	 * image reset is swallowed.
	 */
	public void closeCtrlBarPopup() {
		try {
			if (pwCtrlBar != null) {
				if (pwCtrlBar.isShowing()) {
					pwCtrlBar.dismiss();
				}
			}
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}

			ImageButton ibtn = (ImageButton) findViewById(R.id.ibtn_options);
			ibtn.setImageResource(R.drawable.sysui_control_options_normal_l_p);
		} catch (Exception e) {

		}
	}

	public void setOnCtrlBarItemTouchListener(onCtrlBarItemTouchListener listener) {

		this.ctrlbarItemTouchListener = listener;

	}

	/**
	 * Controls whether the menu button shows pressed and normal images; set by the caller through
	 * setLevel.
	 */
	public int mMenuLevel = 0;

	public void setLevel(int level) {
		this.mMenuLevel = level;
	}

}
