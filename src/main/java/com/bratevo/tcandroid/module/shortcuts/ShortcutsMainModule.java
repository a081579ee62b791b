/*
 * Shows a popup with six shortcut slots for the running room and, on non-URC models, a paged grid
 * of favorite apps. A worker-thread command loads menu buttons, the core's shortcut list and the
 * saved app favorites, then posts UI messages that handleUIMessage turns into bound widgets and
 * pager pages. A touch starts a 500 ms timer, then a ShortcutAnimator thread fills the progress
 * bar over 3000 ms; releasing early is a tap that runs the shortcut or launches the app, while
 * finishing the hold opens a picker or a remove prompt. Edits are saved as JSON under the internal
 * data directory and redrawn through updateView, and one minute without touches closes the popup.
 */
package com.bratevo.tcandroid.module.shortcuts;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.common.MyPagerAdapter;
import com.bratevo.tcandroid.common.SystemSettings;
import com.bratevo.tcandroid.custom.CustomAlertDialog;
import com.bratevo.tcandroid.custom.indicator.SPageIndicator;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.data.TC_CoreModel;
import com.bratevo.tcandroid.module.main.MainModule;
import com.bratevo.tcandroid.module.shortcuts.data.CAppsInfo;
import com.bratevo.tcandroid.module.shortcuts.data.CShortcutsInfo;
import com.bratevo.tcandroid.module.shortcuts.json.AppsJson;
import com.bratevo.tcandroid.module.shortcuts.json.ShortcutApp;
import com.bratevo.tcandroid.module.shortcuts.json.ShortcutAppPage;
import com.bratevo.tcandroid.module.shortcuts.json.ShortcutRoom;
import com.bratevo.tcandroid.module.shortcuts.widget.App;
import com.bratevo.tcandroid.module.shortcuts.widget.Shortcut;
import com.bratevo.tcandroid.utils.EventWait;
import com.bratevo.tcandroid.utils.StorageHelper;
import com.bratevo.tcandroid.utils.TimerNotifier;
import com.bratevo.tcandroid.viewtype.DefaultFragment;
import com.bratevo.tcandroid.viewtype.EventFragment;
import com.bratevo.tcandroid.viewtype.ViewType;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ShortcutsMainModule extends EventFragment {

	/**
	 * Message codes form one block of six consecutive values, 1800 to 1805, all handled in
	 * handleUIMessage and posted through SetUiTimer.
	 */
	private static final int MSG_SHORTCUTS_INDEX_START = 1800;
	public static final int MSG_SHORTCUTS_LOADED = MSG_SHORTCUTS_INDEX_START + 0;
	public static final int MSG_SHORTCUT_ITEM_CLICK = MSG_SHORTCUTS_INDEX_START + 1;
	public static final int MSG_SHORTCUT_ITEM_LONG_CLICK = MSG_SHORTCUTS_INDEX_START + 2;
	public static final int MSG_APPS_LOADED = MSG_SHORTCUTS_INDEX_START + 3;
	public static final int MSG_SHORTCUTLIST_TIMEOUT = MSG_SHORTCUTS_INDEX_START + 4;
	public static final int MSG_SHORTCUT_ITEM_LONG_CLICK_DETECT = MSG_SHORTCUTS_INDEX_START + 5;

	/**
	 * Command code queued by startAsyncShortcuts and matched in handleWorkThread.
	 */
	public static final int CMD_ASYNC_SHORTCUTS = 200;

	/**
	 * Item ids that RunModule compares against a shortcut's id to open a built-in module; any
	 * other id is sent as a macro command instead.
	 */
	public static final int INTERCOM_MENU_ID = 50000;
	public static final int EVENT_MENU_ID = 50100;
	public static final int ALARM_MENU_ID = 50200;
	public static final int POWER_MENU_ID = 88888;
	public static final int SLEEP_MENU_ID = 99999;
	public static final int SCENE_MENU_ID = 77777;

	public static final String INTERCOM_MENU_NAME = "Intercom";
	public static final String EVENT_MENU_NAME = "Event Timer";
	public static final String ALARM_MENU_NAME = "Alarm Clock Timer";
	public static final String POWER_MENU_NAME = "Power Menu";
	public static final String SLEEP_MENU_NAME = "Sleep Timer";
	public static final String SCENE_MENU_NAME = "Room Scenes";
	// private----------------------------------
	private View mRoot;

	/**
	 * Hold-progress thread for the current press, or null when no hold is running; ACTION_UP uses
	 * null to tell a tap from a hold.
	 */
	private ShortcutAnimator mValueAnimator;

	/**
	 * Inactivity timer registered on the UI handler in init; it delivers MSG_SHORTCUTLIST_TIMEOUT,
	 * is restarted by resetTimer and is cancelled in onDestroyView.
	 */
	private TimerNotifier mNotifier;

	private PackageManager packageManager = null;
	/**
	 * Filled on the worker thread from TCCore.checkForLaunchIntent and searched by
	 * getApplicationInfo.
	 */
	public List<ApplicationInfo> mAppList = new ArrayList<ApplicationInfo>();
	/**
	 * Package name of every slot in mAppsJson, empty strings included, rebuilt by initApps each
	 * time apps are loaded.
	 */
	public List<String> duplicateCheckingAppList = new ArrayList<String>();

	private View id_sub_list;

	// app
	public static final int APP_PAGE_MAX = 5;
	public static final int APP_ITEM_MAX = 4;
	/**
	 * Pager page to show; set on page selection and by removeEmptyPage to the index of the last
	 * page it removed.
	 */
	public int mActivePage = 0;
	private ViewPager id_shortcuts_module_shortcuts_apps_viewpager;
	private SPageIndicator id_shortcuts_module_shortcuts_apps_indicator;
	public AppsJson mAppsJson;

	// shortcut
	public List<TC_CoreModel.MenuButton> pArrMenuBtn;
	/**
	 * List delivered by MSG_SHORTCUTS_LOADED; updateShortcuts reads entries 0 to 5, so a shorter
	 * list throws IndexOutOfBoundsException.
	 */
	public ArrayList<CShortcutsInfo> shortcutsInfos;
	public static final int SHORTCUT_ITEM_MAX = 6;
	/**
	 * Layout ids of the six Shortcut widgets, indexed by slot position 0 to 5.
	 */
	private final int[] SHORTCUTS_IDS = { R.id.first_shortcut, R.id.second_shortcut, R.id.third_shortcut, R.id.forth_shortcut, R.id.fifth_shortcut,
			R.id.sixth_shortcut };

	// ui
	public int mMainWidth;
	public int mMainHeight;
	/**
	 * ShortcutAnimator maps elapsed hold time onto 0 to PROGRESS_MAX.
	 */
	public static final int PROGRESS_MAX = 1000;

	public ProgressBar id_shortcuts_module_pb;
	private LinearLayout id_shortcuts_module_shortcuts_grid;
	private View id_shortcuts_module_shortcuts_control_close;
	/**
	 * Dialog returned by showPopup; each popup button and onDestroyView dismiss it and set it to
	 * null.
	 */
	private CustomAlertDialog customAlerDialog;

	public ShortcutsMainModule() {
		super(ViewType.POPUP);
	}

	@Override
	public void updateView() {
		// Reposts the core's current shortcut list without re-reading menu buttons or the
		// launchable app list, and on non-URC models rereads the favorites file; the remove paths
		// call this to redraw.
		setThreadRunnable(new Runnable() {
			@Override
			public void run() {

				// saveShortcut reloads pArrShortcuts before removeShortcut calls updateView, so
				// this list already reflects the removal.
				ArrayList<CShortcutsInfo> results = mCore.pArrShortcuts;
				SetUiTimer(MSG_SHORTCUTS_LOADED, 0, results);
				if (TCCore.MODEL.bIsURCModel == false) {
					loadApps();
					SetUiTimer(MSG_APPS_LOADED, 0, Integer.valueOf(0));
				}
			}
		});
	}

	@Override
	public void handleUIMessage(Message pMsg) {
		switch (pMsg.what) {
		case MSG_SHORTCUTS_LOADED:
			TCApp.getStatusBar().setPageInfo(null);
			shortcutsInfos = (ArrayList<CShortcutsInfo>) pMsg.obj;
			log.print("shortcutsInfos size : " + shortcutsInfos.size());

			updateShortcuts(shortcutsInfos);
			break;
		case MSG_SHORTCUT_ITEM_CLICK:
			if (pMsg.obj instanceof Shortcut) {
				CShortcutsInfo info = ((Shortcut) pMsg.obj).getInfo();
				// Id -1 marks an empty slot, so a tap does nothing there; only a completed hold
				// opens the picker.
				if (info.getItemId() == -1) {

				} else {
					RunModule(info);
				}
			} else if (pMsg.obj instanceof App) {
				CAppsInfo data = ((App) pMsg.obj).getData();
				// An app slot with an empty item name counts as empty, and a tap on it does
				// nothing.
				if (TextUtils.isEmpty(data.getItemName())) {

				} else {
					RunApp(data);
				}
			}
			break;
		case MSG_SHORTCUT_ITEM_LONG_CLICK:
			log.e("MSG_SHORTCUT_ITEM_LONG_CLICK ");
			if (pMsg.obj instanceof Shortcut) {
				Shortcut shortcut = (Shortcut) pMsg.obj;
				// A completed hold on an empty slot opens the picker for that position; on a
				// filled slot it asks to confirm removal.
				if (shortcut.getInfo().getItemId() == -1) {
					showShortcutList(shortcut.getPosition());
				} else {
					showPopup(makeRemoveShortcutPopup(shortcut.getPosition(), "Remove a Shortcut", "Do you want to remove \n the link to this Shortcut?"));
				}
			} else if (pMsg.obj instanceof App) {
				App app = (App) pMsg.obj;
				// The App branch decides filled versus empty by item name, while initApps and
				// removeEmptyPage test the package name.
				if (!TextUtils.isEmpty(app.getData().getItemName())) {
					showPopup(makeRemoveAppPopup(app.getPage(), app.getPosition(), "Remove an App", "Do you want to remove \n the link to this App?"));
				} else {
					showAppList(app.getPage(), app.getPosition());
				}
			}
			break;
		case MSG_APPS_LOADED:
			showAppsPage();
			break;
		// Sent by mNotifier after one minute without touches.
		case MSG_SHORTCUTLIST_TIMEOUT:
			quit();
			break;
		// The 500 ms delay elapsed with the finger still down; the 3000 ms animator posts
		// MSG_SHORTCUT_ITEM_LONG_CLICK with the same view when it completes.
		case MSG_SHORTCUT_ITEM_LONG_CLICK_DETECT:// 롱기다림
			log.e("MSG_SHORTCUT_ITEM_LONG_CLICK_DETECT ");
			if (pMsg.obj instanceof Shortcut) {
				Shortcut shortcut = (Shortcut) pMsg.obj;
				CShortcutsInfo info = shortcut.getInfo();
				mValueAnimator = new ShortcutAnimator(shortcut, 3000);
				mValueAnimator.start();
			} else if (pMsg.obj instanceof App) {
				App app = (App) pMsg.obj;
				CAppsInfo info = app.getData();
				mValueAnimator = new ShortcutAnimator(app, 3000);
				mValueAnimator.start();
			}
			break;
		}
	}

	@Override
	public void handleWorkThread(int nCommand, Object obj) {
		log.print("[handleWorkThread]  +++ ");
		switch (nCommand) {
		case CMD_ASYNC_SHORTCUTS:
			pArrMenuBtn = mDBParser.getMenuButtons(mCore.m_nRunRoomID);
			SetUiTimer(MSG_SHORTCUTS_LOADED, 0, mCore.pArrShortcuts);
			if (TCCore.MODEL.bIsURCModel == false) {
				mAppList = TCCore.checkForLaunchIntent(); // 원하는 필터링된 모든 APP 정보
				log.print("[handleWorkThread]  mAppList : " + mAppList.size());
				loadApps();
				// Posted after loadApps, whose call to initApps first makes mAppsJson non-null, so
				// showAppsPage can iterate its pages.
				SetUiTimer(MSG_APPS_LOADED, 0, Integer.valueOf(0));
			}
			break;
		}
		log.print("[handleWorkThread]  --- ");
	}

	public View makeStatusBarView(String text) {
		// Text size is the smaller of 65% of the gap between bottom bar and core button bar and
		// the size that fits the text in 44% of screen width; for a gap of 60 px the cap is 39 px,
		// and a fit size of 30 px gives 30 px.
		float maxTextSize = (TCApp.getBottomBarHeight() - TCApp.getCoreBtnBarHeight()) * 0.65f;
		TextView rv = new TextView(mApp);
		rv.setTypeface(mFontNormal);
		rv.setGravity(Gravity.CENTER);
		rv.setText(text);
		float txtsize = mApp.getFontSize(text, mFontNormal, (int) (TCApp.getWidth() * 0.44f));
		if (maxTextSize > txtsize)
			maxTextSize = txtsize;
		rv.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
		rv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return rv;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mRoot = inflater.inflate(R.layout.shortcuts_module_main, container, false);
		// The root consumes every touch, so touches on empty areas of the popup are handled here
		// and go no further.
		mRoot.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		init();
		return mRoot;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// All dimensions depend on orientation, so sizes are recomputed and content reloaded after
		// rotation.
		setItemSize();
		startAsyncShortcuts();
	}

	@Override
	public void dispatchTouchEvent(MotionEvent ev) {
		// Any touch in the popup restarts the one-minute timeout.
		resetTimer();
	}

	@Override
	public void onResume() {
		super.onResume();
		resetTimer();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops a pending timeout and dismisses an open dialog so neither acts after the view is
		// gone.
		mNotifier.cancel();
		if (customAlerDialog != null) {
			customAlerDialog.dismiss();
		}
		customAlerDialog = null;
		if (pArrMenuBtn != null)
			pArrMenuBtn.clear();
		duplicateCheckingAppList.clear();
	}

	public void init() {
		log.print("[init]  +++ ");

		// Order matters: the progress bar must be found before any ShortcutAnimator uses it,
		// mNotifier must exist before resetTimer runs in onResume, and sizes are set before the
		// async load; any exception is only printed, which can leave later fields unset.
		try {
			packageManager = mApp.getPackageManager();
			mCore.m_nCurrModule = 18;

			id_shortcuts_module_pb = (ProgressBar) mRoot.findViewById(R.id.id_shortcuts_module_pb);
			// Hidden until a hold starts; ShortcutAnimator shows it and resets it to 0.
			id_shortcuts_module_pb.setMax(PROGRESS_MAX);
			id_shortcuts_module_pb.setProgress(0);
			id_shortcuts_module_pb.setVisibility(View.GONE);

			// 쇼트컷 & app
			id_shortcuts_module_shortcuts_grid = (LinearLayout) mRoot.findViewById(R.id.id_shortcuts_module_shortcuts_grid);
			// The string is ARGB: alpha 0xA5 over gray 0x444444, a partly transparent dark
			// backdrop.
			id_shortcuts_module_shortcuts_grid.setBackgroundColor(Color.parseColor("#A5444444"));
			id_shortcuts_module_shortcuts_apps_viewpager = (ViewPager) mRoot.findViewById(R.id.id_shortcuts_module_shortcuts_apps_viewpager);
			id_shortcuts_module_shortcuts_apps_indicator = (SPageIndicator) mRoot.findViewById(R.id.id_shortcuts_module_shortcuts_apps_indicator);

			id_shortcuts_module_shortcuts_control_close = mRoot.findViewById(R.id.id_shortcuts_module_shortcuts_control_close);
			id_shortcuts_module_shortcuts_control_close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCore.PlayHapticBeep();
					quit();
				}
			});

			// sub
			id_sub_list = mRoot.findViewById(R.id.id_sub_list);

			mNotifier = new TimerNotifier();
			// Routes the timer's message to the UI handler and so to handleUIMessage.
			mNotifier.register(getUiHandler());

			setItemSize();
			startAsyncShortcuts();
			TCApp.getStatusBar().setPageInfo(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		log.print("[init]  --- ");
	}

	public void resetTimer() {
		// Cancelling first means only the latest touch counts; the new deadline is 60000 ms away.
		mNotifier.cancel();
		mNotifier.set(1 * 60 * 1000, MSG_SHORTCUTLIST_TIMEOUT);
	}

	private int getShortcutItemWidth() {
		// Scales 168 reference units by the screen's short side: height against REFERENCE_HEIGHT
		// in landscape, width against REFERENCE_WIDTH in portrait; a width twice REFERENCE_WIDTH
		// gives 336.
		int rv = 0;
		if (TCApp.isOrientationLandscape()) {
			rv = (int) (TCApp.getHeight() * 168.0 / TCApp.REFERENCE_HEIGHT);
		} else {
			rv = (int) (TCApp.getWidth() * 168.0 / TCApp.REFERENCE_WIDTH);
		}
		return rv;
	}

	private void setItemSize() {
		log.print("[setItemSize]  +++ ");
		// The URC branch hides the apps container and sizes the popup for shortcuts alone, using
		// 290 reference units of height instead of 448; the control bar and close button are sized
		// alike for both.
		if (TCCore.MODEL.bIsURCModel == true) {
			View view = mRoot.findViewById(R.id.id_shortcuts_module_shortcuts_apps_container);
			if (view != null)
				view.setVisibility(View.GONE);
			if (TCApp.isOrientationLandscape()) {
				mMainWidth = (int) (TCApp.getHeight() * 514.0 / TCApp.REFERENCE_HEIGHT);
				mMainHeight = (int) (TCApp.getHeight() * 290.0 / TCApp.REFERENCE_HEIGHT);
			} else {
				mMainWidth = (int) (TCApp.getWidth() * 514.0 / TCApp.REFERENCE_WIDTH);
				mMainHeight = (int) (TCApp.getWidth() * 290.0 / TCApp.REFERENCE_WIDTH);
			}
			// Overrides the width just computed, keeping only the height; an item width of 168
			// gives 3 * 168 + 8 = 512.
			mMainWidth = getShortcutItemWidth() * 3 + 8;
			// mMainWidth = shortcut Width * 3 + indent * 2
			View main = mRoot.findViewById(R.id.id_shortcuts_module_main);
			if (main != null) {
				ViewGroup.LayoutParams params = main.getLayoutParams();
				// Views without layout params get new ones; otherwise the existing params are
				// changed in place.
				if (params == null) {
					params = new ViewGroup.LayoutParams(mMainWidth, mMainHeight);
					main.setLayoutParams(params);
				} else {
					params.width = mMainWidth;
					params.height = mMainHeight;
				}
			}
			// grid
			if (id_shortcuts_module_shortcuts_grid != null) {
				int mainHeight = 0;
				if (TCApp.isOrientationLandscape()) {
					mainHeight = (int) (TCApp.getHeight() * 226.0 / TCApp.REFERENCE_HEIGHT);
				} else {
					mainHeight = (int) (TCApp.getWidth() * 226.0 / TCApp.REFERENCE_WIDTH);
				}
				ViewGroup.LayoutParams params = id_shortcuts_module_shortcuts_grid.getLayoutParams();
				if (params == null) {
					params = new ViewGroup.LayoutParams(mMainWidth, mainHeight);
					id_shortcuts_module_shortcuts_grid.setLayoutParams(params);
				} else {
					params.width = mMainWidth;
					params.height = mainHeight;
				}
			}

			// Title
			TextView title = (TextView) mRoot.findViewById(R.id.id_shortcuts_module_shortcuts_title);
			if (title != null) {
				int height = 0;
				if (TCApp.isOrientationLandscape()) {
					// The title scales by the long side, width in landscape and height in
					// portrait, opposite to the other elements, and then takes 70% of it; a scaled
					// 58 becomes 40 after truncation.
					height = (int) (TCApp.getWidth() * 58.0 / TCApp.REFERENCE_WIDTH);
				} else {
					height = (int) (TCApp.getHeight() * 58.0 / TCApp.REFERENCE_HEIGHT);
				}
				height = (int) (height * 0.7);
				ViewGroup.LayoutParams params = title.getLayoutParams();
				if (params == null) {
					params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
					title.setLayoutParams(params);
				} else {
					params.height = height;
				}
				title.setTypeface(mFontNormal);
				title.setText("Shortcuts");
			}
		} else {
			if (TCApp.isOrientationLandscape()) {
				mMainWidth = (int) (TCApp.getHeight() * 514.0 / TCApp.REFERENCE_HEIGHT);
				mMainHeight = (int) (TCApp.getHeight() * 448.0 / TCApp.REFERENCE_HEIGHT);
			} else {
				mMainWidth = (int) (TCApp.getWidth() * 514.0 / TCApp.REFERENCE_WIDTH);
				mMainHeight = (int) (TCApp.getWidth() * 448.0 / TCApp.REFERENCE_WIDTH);
			}
			// Same override as the URC branch: the 514-unit width is replaced by three shortcut
			// widths plus 8.
			mMainWidth = getShortcutItemWidth() * 3 + 8;
			// mMainWidth = shortcut Width * 3 + indent * 2
			View main = mRoot.findViewById(R.id.id_shortcuts_module_main);
			if (main != null) {
				ViewGroup.LayoutParams params = main.getLayoutParams();
				if (params == null) {
					params = new ViewGroup.LayoutParams(mMainWidth, mMainHeight);
					main.setLayoutParams(params);
				} else {
					params.width = mMainWidth;
					params.height = mMainHeight;
				}
			}
			// grid
			if (id_shortcuts_module_shortcuts_grid != null) {
				int mainHeight = 0;
				if (TCApp.isOrientationLandscape()) {
					mainHeight = (int) (TCApp.getHeight() * 226.0 / TCApp.REFERENCE_HEIGHT);
				} else {
					mainHeight = (int) (TCApp.getWidth() * 226.0 / TCApp.REFERENCE_WIDTH);
				}
				ViewGroup.LayoutParams params = id_shortcuts_module_shortcuts_grid.getLayoutParams();
				if (params == null) {
					params = new ViewGroup.LayoutParams(mMainWidth, mainHeight);
					id_shortcuts_module_shortcuts_grid.setLayoutParams(params);
				} else {
					params.width = mMainWidth;
					params.height = mainHeight;
				}
			}

			// apps
			View apps = mRoot.findViewById(R.id.id_shortcuts_module_shortcuts_apps_container);
			if (apps != null) {
				int mainHeight = 0;
				if (TCApp.isOrientationLandscape()) {
					// The apps area is 152 reference units high, under the 226-unit shortcut grid.
					mainHeight = (int) (TCApp.getHeight() * 152.0 / TCApp.REFERENCE_HEIGHT);
				} else {
					mainHeight = (int) (TCApp.getWidth() * 152.0 / TCApp.REFERENCE_WIDTH);
				}
				ViewGroup.LayoutParams params = apps.getLayoutParams();
				if (params == null) {
					params = new ViewGroup.LayoutParams(mMainWidth, mainHeight);
					apps.setLayoutParams(params);
				} else {
					params.width = mMainWidth;
					params.height = mainHeight;
				}
				apps.setVisibility(View.VISIBLE);
				apps.setBackgroundColor(Color.DKGRAY);
			}
			// Title
			TextView title = (TextView) mRoot.findViewById(R.id.id_shortcuts_module_shortcuts_title);
			if (title != null) {
				int height = 0;
				if (TCApp.isOrientationLandscape()) {
					height = (int) (TCApp.getWidth() * 58.0 / TCApp.REFERENCE_WIDTH);
				} else {
					height = (int) (TCApp.getHeight() * 58.0 / TCApp.REFERENCE_HEIGHT);
				}
				height = (int) (height * 0.7);
				ViewGroup.LayoutParams params = title.getLayoutParams();
				if (params == null) {
					params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
					title.setLayoutParams(params);
				} else {
					params.height = height;
				}
				title.setTypeface(mFontNormal);
				title.setText("Shortcuts & Apps");
			}
		}

		View control = mRoot.findViewById(R.id.id_shortcuts_module_shortcuts_control_container);
		if (control != null) {
			// The control bar is 58 reference units high and as wide as mMainWidth; the close
			// button below is a square of the same 58 units.
			int height = 0;
			if (TCApp.isOrientationLandscape()) {
				height = (int) (TCApp.getHeight() * 58.0 / TCApp.REFERENCE_HEIGHT);
			} else {
				height = (int) (TCApp.getWidth() * 58.0 / TCApp.REFERENCE_WIDTH);
			}
			ViewGroup.LayoutParams params = control.getLayoutParams();
			if (params == null) {
				params = new ViewGroup.LayoutParams(mMainWidth, height);
				control.setLayoutParams(params);
			} else {
				params.width = mMainWidth;
				params.height = height;
			}
			control.setBackgroundResource(R.drawable.mask65);
		}

		View close = mRoot.findViewById(R.id.id_shortcuts_module_shortcuts_control_close);
		if (close != null) {
			int size = 0;
			if (TCApp.isOrientationLandscape()) {
				size = (int) (TCApp.getHeight() * 58.0 / TCApp.REFERENCE_HEIGHT);
			} else {
				size = (int) (TCApp.getWidth() * 58.0 / TCApp.REFERENCE_WIDTH);
			}
			ViewGroup.LayoutParams params = close.getLayoutParams();
			if (params == null) {
				params = new ViewGroup.LayoutParams(size, size);
				close.setLayoutParams(params);
			} else {
				params.width = size;
				params.height = size;
			}

		}
		log.print("[setItemSize]  --- ");
	}

	public void startAsyncShortcuts() {
		// Queues the work-thread command handled in handleWorkThread, off the UI thread.
		setThreadEvent(CMD_ASYNC_SHORTCUTS);
	}

	public void loadApps() {
		log.print("[loadApps]  +++ ");
		try {
			// The favorites file sits under the core's multi-path prefix, the same path saveApp
			// writes.
			String apps_jsonPath = StorageHelper.getInternalDataDir() + "/" + mCore.m_szMultiPath + "favoriteAppList.dat";
			log.print("[loadApps] " + "apps_jsonPath:" + apps_jsonPath);
			boolean isFileExists = new File(apps_jsonPath).exists();
			// If the file is missing, or parsing throws, mAppsJson keeps whatever value it already
			// had; initApps then supplies a default page when it is still null.
			if (isFileExists) {
				String json = mDBParser.loadJSONStr(apps_jsonPath);
				log.print("load " + json);
				Gson gson = new GsonBuilder().create();
				mAppsJson = gson.fromJson(json, AppsJson.class);
			}
		} catch (Exception e) {
			log.e("  " + e.getMessage());
		}
		initApps();
		log.print("[loadApps]  --- ");
	}

	public void RunModule(CShortcutsInfo info) {
		// Every branch below falls through to quit(), so the popup closes once the shortcut is
		// dispatched or skipped.
		mCore.m_szButtonName = info.getItemName(); // shortcut

		log.print("[RunModule] id : " + info.getItemId());
		if (info.getItemId() == INTERCOM_MENU_ID) {
			log.print("[RunModule] RunIntercomModule()");
			// Only when intercom is enabled: the intercom module is closed first and reopened 300
			// ms later, unless the model id is 49672 and battery is at or below 5, which shows the
			// battery popup instead.
			if (mApp.getIntercomManager().isEnabledIntercom()) {
				mApp.getModuleManager().closeIntercomModule();
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (TCCore.MODEL.mID == 49672 && SystemSettings.getBatteryLevel() <= 5) {
							showBatteryPopup();
						} else {
							mCore.RunIntercomModule();
						}
					}
				}, 300);
			} else {

				log.print("[RunModule] RunIntercomModule() - disabledIntercom !!");
			}
		} else if (info.getItemId() == POWER_MENU_ID) {
			log.print("[RunModule] RunPowerModule()");
			mCore.RunPowerModule(-1);
		} else if (info.getItemId() == SLEEP_MENU_ID) {
			log.print("[RunModule] RunSleepModule()");
			mCore.RunSleepModule();
		} else if (info.getItemId() == EVENT_MENU_ID) {
			log.print("[RunModule] RunEventModule()");
			mCore.RunEventModule();
		} else if (info.getItemId() == ALARM_MENU_ID) {
			log.print("[RunModule] RunAlarmModule()");
			mCore.RunAlarmModule();
		} else if (info.getItemId() == SCENE_MENU_ID) {
			log.print("[RunModule] RunScenesPage()");
			// Shows the scenes page on the module fetched by index 1 and then finishes modules
			// through finishAllModule(2).
			MainModule module = (MainModule) mModuleManager.getModule(1);
			module.showScenesPage();
			mModuleManager.finishAllModule(2);
		} else {
			// Other ids send the shortcut's macro through ModuleCommandProc as a non-hold press,
			// after recording the shortcut's id on the main module.
			ITCData.Module_WParam wParam = new ITCData.Module_WParam();
			wParam.macro = info.getArrMacro();
			ITCData.Module_LParam lParam = new ITCData.Module_LParam();
			lParam.bPressHold = false;
			log.print("[RunModule] m_pMain.ModuleCommandProc");

			MainModule module = (MainModule) mModuleManager.getModule(1);
			module.shortCutDeviceID = info.getItemId();

			mCore.ModuleCommandProc(5, wParam, lParam);
		}

		quit();
	}

	public void RunApp(CAppsInfo info) {

		try {
			// Any exception from resolving or starting the launch intent shows the not-found popup
			// instead of leaving the popup.
			Intent intent = packageManager.getLaunchIntentForPackage(info.getPackageName());
			startActivity(intent);
		} catch (Exception e) {
			showPopup(makeAppNotFoundPopup("App Not Found", "The selected app is not installed \n on this device."));
		}
	}

	private void updateShortcuts(ArrayList<CShortcutsInfo> shortcutsInfos) {
		// Binds entries 0 to 5 to the fixed layout widgets with their slot index and attaches the
		// press-and-hold protocol.
		for (int i = 0; i < SHORTCUT_ITEM_MAX; i++) {
			final CShortcutsInfo info = shortcutsInfos.get(i);
			Shortcut shortcut = (Shortcut) mRoot.findViewById(SHORTCUTS_IDS[i]);
			shortcut.setInfo(info, i);
			shortcut.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					log.print("onTouch event : " + event);
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Returning true on ACTION_DOWN keeps the rest of the gesture coming to
						// this listener.
						v.setPressed(true);
						mCore.PlayHapticBeep();
						SetUiTimer(MSG_SHORTCUT_ITEM_LONG_CLICK_DETECT, 500, v);
						return true;
					case MotionEvent.ACTION_UP:
						KillUiTimer(MSG_SHORTCUT_ITEM_LONG_CLICK_DETECT); // 애니메이션 실행 down~up 중간에 끝나면 취소
																			// 해준다
						if (mValueAnimator == null) { // 애니메이션 실행중이 아니면 실행해준다
							SetUiTimer(MSG_SHORTCUT_ITEM_CLICK, 0, v);
						}

						// cancel() joins the animator thread; if the hold already completed, the
						// stop flag is set and cancel does nothing, and no click is posted because
						// mValueAnimator was non-null.
						if (mValueAnimator != null)
							mValueAnimator.cancel();
						mValueAnimator = null;
						v.setPressed(false);
						break;
					case MotionEvent.ACTION_CANCEL:
						KillUiTimer(MSG_SHORTCUT_ITEM_LONG_CLICK_DETECT);
						if (mValueAnimator != null)
							mValueAnimator.cancel();
						mValueAnimator = null;
						v.setPressed(false);
						break;
					default:
						break;
					}
					return false;
				}
			});
		}
	}

	private void addShortcuts(ArrayList<CShortcutsInfo> shortcutsInfos) {
		// Builds the grid in code instead of using fixed widgets: rows of three, each row laid out
		// as 2 px gap, shortcut, 2 px gap, shortcut, 2 px gap, shortcut and a weighted filler,
		// with a 2 px spacer added to the grid after each row.
		log.print("[addShortcuts] +++ ");
		id_shortcuts_module_shortcuts_grid.removeAllViews();
		LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
		columnParams.weight = 1;
		LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0);
		rowParams.weight = 1;
		LinearLayout column = null;
		int nColumn = 0;
		for (int i = 0; i < SHORTCUT_ITEM_MAX; i++) {
			final CShortcutsInfo info = shortcutsInfos.get(i);
			// Slots 0 and 3 start rows; at slot 3 the finished first row gets its trailing
			// weighted filler, and slot 5 closes the last row below.
			if (nColumn % 3 == 0) {
				if (column != null) {
					column.addView(new Space(mApp), columnParams);
				}

				column = new LinearLayout(mApp);
				column.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				column.setOrientation(LinearLayout.HORIZONTAL);
				id_shortcuts_module_shortcuts_grid.addView(column);

				LinearLayout.LayoutParams vSpace = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 2);
				id_shortcuts_module_shortcuts_grid.addView(new Space(mApp), vSpace);
			}
			LinearLayout.LayoutParams hSpace = new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.WRAP_CONTENT);
			column.addView(new Space(mApp), hSpace);

			Shortcut shortcut = new Shortcut(mApp);
			shortcut.setInfo(info, i);
			shortcut.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					log.print("onTouch event : " + event);
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						v.setPressed(true);
						mCore.PlayHapticBeep();
						SetUiTimer(MSG_SHORTCUT_ITEM_LONG_CLICK_DETECT, 500, v);
						return true;
					case MotionEvent.ACTION_UP:
						KillUiTimer(MSG_SHORTCUT_ITEM_LONG_CLICK_DETECT);
						if (mValueAnimator == null) {
							SetUiTimer(MSG_SHORTCUT_ITEM_CLICK, 0, v);
						}
						if (mValueAnimator != null)
							mValueAnimator.cancel();
						mValueAnimator = null;
						v.setPressed(false);
						break;
					case MotionEvent.ACTION_CANCEL:
						KillUiTimer(MSG_SHORTCUT_ITEM_LONG_CLICK_DETECT);
						if (mValueAnimator != null)
							mValueAnimator.cancel();
						mValueAnimator = null;
						v.setPressed(false);
						break;
					default:
						break;
					}
					return false;
				}
			});

			column.addView(shortcut);
			if (i == (SHORTCUT_ITEM_MAX - 1))
				column.addView(new Space(mApp), columnParams);
			nColumn++;
		}
		log.print("[addShortcuts] --- ");
	}

	private class ShortcutAnimator extends Thread {
		/**
		 * Runs a hold timer on its own thread: the constructor runs on the UI thread and shows the
		 * bar and hint, run() posts progress until duration elapses, then hides the bar and posts
		 * the long-click message.
		 */
		private int duration;
		private Object obj = null;
		private EventWait mWait = null;
		private boolean mThreadStop = false;

		public ShortcutAnimator(Object obj, int durationMillis) {
			mWait = new EventWait();
			mThreadStop = false;
			this.obj = obj;
			this.duration = durationMillis;
			id_shortcuts_module_pb.setProgress(0);
			id_shortcuts_module_pb.setVisibility(View.VISIBLE);
			TCApp.getStatusBar().setTextInfo(makeStatusBarView("Press and Hold to Add or Remove"));
		}

		@Override
		public void run() {
			final long startTime = System.currentTimeMillis();
			while (!mThreadStop) {
				final long elapsedTime = System.currentTimeMillis() - startTime;
				// Reaching the duration sets the stop flag before posting, so the completion
				// runnable is posted once.
				if (elapsedTime >= duration) {
					mThreadStop = true;
					SetUiRunnable(new Runnable() {
						@Override
						public void run() {
							id_shortcuts_module_pb.setProgress(1000);
							id_shortcuts_module_pb.setVisibility(View.GONE);
							TCApp.getStatusBar().setTextInfo(null);
							SetUiTimer(MSG_SHORTCUT_ITEM_LONG_CLICK, 0, obj);
						}
					});
				} else {
					// Elapsed time is scaled to the bar's 0 to 1000 range; 1500 ms of a 3000 ms
					// hold gives 500, half the bar.
					int progress = (int) (elapsedTime * 1000 / duration);
					final int current = progress;
					log.print("current : " + current);
					SetUiRunnable(new Runnable() {
						@Override
						public void run() {
							id_shortcuts_module_pb.setProgress(current);
						}
					});
					try {
						// Paces the loop between progress updates.
						mWait.await(5);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}

		public void cancel() {
			// Only a running animator is stopped; join then blocks until run() leaves its loop, so
			// it posts no further updates.
			if (!mThreadStop) {
				mThreadStop = true;
				id_shortcuts_module_pb.setVisibility(View.GONE);
				TCApp.getStatusBar().setTextInfo(null);
				try {
					this.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void showAppsPage() {
		// Builds one AppsPageView per JSON page with its index, installs a fresh adapter and
		// restores the indicator to mActivePage, which removeEmptyPage may have moved.
		List<Fragment> fragments = new ArrayList<Fragment>();
		int pageNum = 0;
		for (ShortcutAppPage appPage : mAppsJson.pages) {
			fragments.add(new AppsPageView(this, appPage, pageNum));
			pageNum++;
		}
		MyPagerAdapter mPagerAdapter = new MyPagerAdapter(getChildFragmentManager(), fragments);
		id_shortcuts_module_shortcuts_apps_viewpager.setAdapter(mPagerAdapter);
		id_shortcuts_module_shortcuts_apps_indicator.setViewPager(id_shortcuts_module_shortcuts_apps_viewpager);
		id_shortcuts_module_shortcuts_apps_indicator.setCurrentItem(mActivePage);
		id_shortcuts_module_shortcuts_apps_indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {

			}

			@Override
			public void onPageSelected(int i) {
				mActivePage = i;
				log.print("ActivePage : " + mActivePage);
			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});
	}

	public boolean onTouchApp(View v, MotionEvent event) {

		log.print("onTouch event : " + event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			v.setPressed(true);
			SetUiTimer(MSG_SHORTCUT_ITEM_LONG_CLICK_DETECT, 500, v);
			return true;

		case MotionEvent.ACTION_UP:
			KillUiTimer(MSG_SHORTCUT_ITEM_LONG_CLICK_DETECT);
			if (mValueAnimator == null) {
				SetUiTimer(MSG_SHORTCUT_ITEM_CLICK, 0, v);
			}
			if (mValueAnimator != null) {
				mValueAnimator.cancel();
			}
			mValueAnimator = null;
			v.setPressed(false);
			break;
		case MotionEvent.ACTION_CANCEL:
			KillUiTimer(MSG_SHORTCUT_ITEM_LONG_CLICK_DETECT);
			if (mValueAnimator != null) {
				mValueAnimator.cancel();
			}
			mValueAnimator = null;
			v.setPressed(false);
			break;
		}
		return false;
	}

	private View makeRemoveShortcutPopup(final int position, String title, String msg) {
		// Both buttons dismiss and clear the current dialog; Remove then clears the slot at the
		// captured position.
		ShortcutNotification notification = new ShortcutNotification(getActivity());
		notification.setTitle(title);
		notification.setMessage(msg);
		List<Button> buttons = new ArrayList<Button>();
		Button btn1 = new Button(mApp);
		btn1.setBackgroundResource(R.drawable.selector_btn);
		btn1.setTypeface(mFontNormal);
		btn1.setTextSize(ClassCommon.getScaleTextSize(mApp, 15f));
		btn1.setText("Cancel");
		btn1.setTransformationMethod(null);
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCore.PlayHapticBeep();
				if (customAlerDialog != null) {
					customAlerDialog.dismiss();
				}
				customAlerDialog = null;
			}
		});

		Button btn2 = new Button(mApp);
		btn2.setBackgroundResource(R.drawable.selector_btn);
		btn2.setTypeface(mFontNormal);
		btn2.setTransformationMethod(null);
		btn2.setTextSize(ClassCommon.getScaleTextSize(mApp, 15f));
		btn2.setText("Remove");
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCore.PlayHapticBeep();
				if (customAlerDialog != null) {
					customAlerDialog.dismiss();
				}
				customAlerDialog = null;
				removeShortcut(position);
			}
		});

		buttons.add(btn1);
		buttons.add(btn2);

		notification.setButton(buttons);

		return notification;
	}

	private View makeRemoveAppPopup(final int page, final int position, String title, String msg) {
		// Remove clears the app slot at the captured page and position after dismissing the
		// dialog.
		ShortcutNotification notification = new ShortcutNotification(getActivity());
		notification.setTitle(title);
		notification.setMessage(msg);
		List<Button> buttons = new ArrayList<Button>();
		Button btn1 = new Button(mApp);
		btn1.setBackgroundResource(R.drawable.selector_btn);
		btn1.setTypeface(mFontNormal);
		btn1.setTextSize(ClassCommon.getScaleTextSize(mApp, 15f));
		btn1.setText("Cancel");
		btn1.setTransformationMethod(null);
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCore.PlayHapticBeep();
				if (customAlerDialog != null) {
					customAlerDialog.dismiss();
				}
				customAlerDialog = null;
			}
		});

		Button btn2 = new Button(mApp);
		btn2.setBackgroundResource(R.drawable.selector_btn);
		btn2.setTypeface(mFontNormal);
		btn2.setTransformationMethod(null);
		btn2.setTextSize(ClassCommon.getScaleTextSize(mApp, 15f));
		btn2.setText("Remove");
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCore.PlayHapticBeep();
				if (customAlerDialog != null) {
					customAlerDialog.dismiss();
				}
				customAlerDialog = null;
				removeApp(page, position);
			}
		});

		buttons.add(btn1);
		buttons.add(btn2);

		notification.setButton(buttons);

		return notification;
	}

	private View makeAppNotFoundPopup(String title, String msg) {
		// A single OK button that only dismisses the dialog.
		ShortcutNotification notification = new ShortcutNotification(getActivity());
		notification.setTitle(title);
		notification.setMessage(msg);
		List<Button> buttons = new ArrayList<Button>();

		Button btn1 = new Button(mApp);
		btn1.setBackgroundResource(R.drawable.selector_btn);
		btn1.setTypeface(mFontNormal);
		btn1.setTextSize(ClassCommon.getScaleTextSize(mApp, 15f));
		btn1.setText("OK");
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCore.PlayHapticBeep();
				if (customAlerDialog != null) {
					customAlerDialog.dismiss();
				}
				customAlerDialog = null;
			}
		});
		buttons.add(btn1);

		notification.setButton(buttons);

		return notification;
	}

	public void showPopup(View v) {
		// The core builds the dialog from this content view and a time_out of 10; the returned
		// dialog is kept so button handlers and onDestroyView can dismiss it.
		Hashtable<String, Object> hashData = new Hashtable<String, Object>();
		hashData.put("contentView", v);
		hashData.put("time_out", 10);
		customAlerDialog = mCore.showPopup(getActivity(), hashData);
	}

	private void showShortcutList(int position) {
		log.print("showShortcutList() ");

		// Replaces the contents of the sub-list container with the shortcut picker for this slot;
		// the state listener shows or hides the container, and commitAllowingStateLoss still
		// commits after state is saved.
		DefaultFragment fragment = new ShortcutList(this, position);
		FragmentManager fm = getChildFragmentManager();
		fragment.setOnFragmentStateListener(mSubFragmentFragmentStateListener);
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.id_sub_list, (Fragment) fragment);
		ft.commitAllowingStateLoss();
	}

	private void showAppList(int page, int position) {
		log.print("showAppList() ");
		// Skips opening the app picker while the activity is finishing.
		if (getActivity().isFinishing() == true)
			return;

		DefaultFragment fragment = new AppList(this, page, position);
		FragmentManager fm = getChildFragmentManager();
		fragment.setOnFragmentStateListener(mSubFragmentFragmentStateListener);
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.id_sub_list, (Fragment) fragment);
		ft.commitAllowingStateLoss();
	}

	public void removeShortcut(int position) {
		int roomID = mCore.m_nRunRoomID;
		for (ShortcutRoom room : mCore.mShortcutJson.rooms) {
			// Only entries with exactly six devices are changed; other room entries are left as
			// they are.
			if (room.id == roomID && room.devices != null && room.devices.size() == 6) {
				// -1 is the id that the click and long-click handlers treat as an empty slot.
				// Every six-device room entry matching the running room is changed at this position.
				room.devices.get(position).id = -1;
			}
		}
		// Saving first reloads pArrShortcuts, which updateView then reposts.
		saveShortcut();
		updateView();
	}

	public void saveShortcut() {
		try {
			Gson gson = new Gson();
			// The whole shortcut JSON for all rooms is rewritten, not just the running room.
			String json = gson.toJson(mCore.mShortcutJson);
			log.print("add " + json);
			String filePath = StorageHelper.getInternalDataDir() + "/" + mCore.m_szMultiPath + "Shortcuts.dat";
			FileWriter fileWriter = new FileWriter(filePath);
			try {
				fileWriter.write(json);
			} finally {
				// The writer is closed even if write throws; the IOException then skips the reload
				// below.
				fileWriter.close();
			}
			// Rebuilds the core's shortcut list from the saved data so the next display shows the
			// change.
			mCore.pArrShortcuts = mCore.loadShortcuts();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean isContainsApp(String packageName) {
		// The list keeps empty package names too, so an empty string is reported as contained
		// while any slot is empty.
		return duplicateCheckingAppList.contains(packageName);
	}

	public ApplicationInfo getApplicationInfo(String packageName) {
		// Linear search by package name; returns null when no entry matches or the list is empty.
		for (ApplicationInfo info : mAppList) {
			if (info.packageName.equals(packageName))
				return info;
		}
		return null;
	}

	private List<ApplicationInfo> checkForLaunchIntent(List<ApplicationInfo> appList) {
		log.print("[checkForLaunchIntent]  +++ ");
		// Keeps only apps that have a launch intent; an app whose lookup throws is logged and
		// skipped.
		ArrayList<ApplicationInfo> applist = new ArrayList<ApplicationInfo>();
		for (ApplicationInfo info : appList) {
			try {

				if (null != packageManager.getLaunchIntentForPackage(info.packageName)) {
					applist.add(info);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		log.print("[checkForLaunchIntent]  +++ ");
		return applist;
	}

	private void initApps() {
		// Without saved favorites, starts with one page of four empty slots at positions 0 to 3.
		if (mAppsJson == null) {
			mAppsJson = new AppsJson();
			mAppsJson.pages = new ArrayList<ShortcutAppPage>();
			ShortcutAppPage appPage = new ShortcutAppPage();
			appPage.apps = new ArrayList<ShortcutApp>();
			for (int i = 0; i < APP_ITEM_MAX; i++) {
				ShortcutApp appItem = new ShortcutApp();
				appItem.position = i;
				appItem.itemName = "";
				appItem.packageName = "";
				appPage.apps.add(appItem);
			}
			mAppsJson.pages.add(appPage);
		}

		// A new empty page is appended only when every slot on every page is filled and fewer than
		// five pages exist; with two full pages a third is added, and with five pages none is. A
		// null package name counts as empty.
		boolean notExistEmptyItemPage = true;
		int index = 0;
		duplicateCheckingAppList.clear();
		for (ShortcutAppPage page : mAppsJson.pages) {
			for (ShortcutApp item : page.apps) {
				duplicateCheckingAppList.add(item.packageName);
			}
		}
		for (ShortcutAppPage page : mAppsJson.pages) {
			// Reaching the fifth page blocks appending before its slots are scanned.
			if (index == APP_PAGE_MAX - 1) {
				notExistEmptyItemPage = false;
				break;
			}
			for (final ShortcutApp item : page.apps) {
				// Every name was recorded above. An empty slot stops the scan of its page.
				if (TextUtils.isEmpty(item.packageName)) {
					notExistEmptyItemPage = false;
					break;
				}
			}
			index++;
		}
		if (notExistEmptyItemPage) {
			ShortcutAppPage appPage = new ShortcutAppPage();
			appPage.apps = new ArrayList<ShortcutApp>();
			for (int i = 0; i < APP_ITEM_MAX; i++) {
				ShortcutApp appItem = new ShortcutApp();
				appItem.position = i;
				appItem.itemName = "";
				appItem.packageName = "";
				appPage.apps.add(appItem);
			}
			mAppsJson.pages.add(appPage);
		}
	}

	public void removeApp(final int page, final int position) {
		ShortcutAppPage appPage = mAppsJson.pages.get(page);
		ShortcutApp shortcutApp = appPage.apps.get(position);
		// The slot is cleared only when its stored position equals its list index; trimming,
		// saving and reloading still run either way.
		if (shortcutApp.position == position) {
			shortcutApp.itemName = "";
			shortcutApp.packageName = "";
			shortcutApp.icon = "";
		}
		boolean bUsingApp = false;
		for (ShortcutApp app : appPage.apps) {
			if (!TextUtils.isEmpty(app.packageName)) {
				bUsingApp = true;
				break;
			}
		}

		// Empty trailing pages are trimmed before saving, and updateView reloads from the saved
		// file, where initApps may append one empty page again.
		removeEmptyPage();
		saveApp();
		updateView();
	}

	private void removeEmptyPage() {
		// Walks back from the last page, removing pages with no package name and stopping at the
		// first page in use; with pages full, empty, empty it removes indexes 2 and 1 and sets
		// mActivePage to 1.
		int pageCount = mAppsJson.pages.size();
		if (pageCount <= 1) {
			return;
		}
		// When two or more pages are all empty, every page is removed; the reload then gets one
		// empty page from initApps.
		for (int i = pageCount; i >= 1; i--) {
			ShortcutAppPage appPage = mAppsJson.pages.get(i - 1);
			boolean bUsingApp = false;
			for (ShortcutApp app : appPage.apps) {
				if (!TextUtils.isEmpty(app.packageName)) {
					bUsingApp = true;
					break;
				}
			}
			if (!bUsingApp) {
				mAppsJson.pages.remove(i - 1);
				mActivePage = (i - 1);
			} else {
				break;
			}
		}
	}

	public void saveApp() {
		try {
			Gson gson = new Gson();
			// Writes the whole favorites JSON to the file loadApps reads; an IOException is
			// printed and nothing else changes.
			String json = gson.toJson(mAppsJson);
			log.print("add " + json);
			String filePath = StorageHelper.getInternalDataDir() + "/" + mCore.m_szMultiPath + "favoriteAppList.dat";
			FileWriter fileWriter = new FileWriter(filePath);
			try {
				fileWriter.write(json);
			} finally {
				fileWriter.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void showBatteryPopup() {
		// Shown through the core with a timeout of 5 and no alert flag.
		ITCData.Noti1_Info info = new ITCData.Noti1_Info();
		info.strTitle = "Battery Level Low";
		info.strText = "The battery level is too low to open the intercom. The device needs to be charged.";
		info.btn = "OK";
		info.bAlert = false;
		info.nTimeout = 5;
		info.bShowCore = false;
		mCore.ShowNoti1(info);
	}

	/**
	 * Handles state changes of the picker fragments: QUIT removes the fragment, DETACHED hides the
	 * sub-list container and any other state shows it; exceptions are caught and printed.
	 */
	private DefaultFragment.OnFragmentStateListener mSubFragmentFragmentStateListener = new DefaultFragment.OnFragmentStateListener() {
		@Override
		public void onState(DefaultFragment fragment, ITCData.FragmentState state) {
			try {
				if (state == ITCData.FragmentState.QUIT) {
					FragmentManager fm = getChildFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.remove(fragment);
					// A plain commit here can throw after state is saved; the catch below logs
					// that case.
					ft.commit();
				} else if (state == ITCData.FragmentState.DETACHED) {
					id_sub_list.setVisibility(View.GONE);
				} else {
					id_sub_list.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			log.print("OnFragmentStateListener  fragment : " + fragment + " state : " + state);
		}
	};
}
