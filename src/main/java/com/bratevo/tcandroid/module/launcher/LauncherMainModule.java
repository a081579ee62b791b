/*
 * A launcher fragment that shows a loading screen while the core starts up, then lists systems and
 * then profiles for the user to choose from. onCreateView inflates the layout, takes a wake lock
 * and sizes the views. It hands the UI handler to mCore through registerLauncherCallback and
 * schedules a delayed work event that calls mCore.startLaunch(). handleUIMessage switches between
 * the loading, not-found and list groups according to message codes, and list clicks feed the
 * chosen position back to mCore.setLaunch. A one-second timer calls notifyTouchEvent while
 * waiting; it stops when a list or the settings child fragment is shown and restarts after a click
 * or when that fragment detaches.
 */
package com.bratevo.tcandroid.module.launcher;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.module.launcher.adapter.AdapterLauncher;
import com.bratevo.tcandroid.module.launcher.data.ControlDTO;
import com.bratevo.tcandroid.module.setup.SetupMainActivity;
import com.bratevo.tcandroid.utils.TimeCheck;
import com.bratevo.tcandroid.viewtype.ActionType;
import com.bratevo.tcandroid.viewtype.DefaultFragment;
import com.bratevo.tcandroid.viewtype.EventFragment;
import com.bratevo.tcandroid.viewtype.ViewType;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs as the LAUNCH view with the FINISH action. Its three layout groups (main_loading_group,
 * not_found_system_group, main_list_group) are toggled so that exactly one is visible after each
 * handled state message.
 */
public class LauncherMainModule extends EventFragment {

	//----------------------------------------------------------------------------------------------------
	// @ fields
	//----------------------------------------------------------------------------------------------------
	public View mRoot;
	/**
	 * Row height for the selection list, computed in setLayoutParams as 102.5/636 of the panel
	 * height. It stays 0 on URC models, because setLayoutParams returns before reaching that line.
	 */
	public int mRowHeight; 
	private View main_loading_bg;
	public TextView main_list_title;
	public ListView mLoadingListView;
	private DefaultFragment mSettingView;
	/**
	 * Non-null exactly while this fragment holds a lock it has acquired itself; wakeLock and
	 * releaseWakeLock use null as the "not held" marker.
	 */
	private PowerManager.WakeLock mWakeLock;
	public AdapterLauncher mAdapterLauncher;
	/**
	 * Scheduler for the one-second tick; null whenever no tick is running, which is how startTimer
	 * avoids creating a second scheduler.
	 */
	private ScheduledExecutorService m_timer=null;

	/**
	 * Set to 60 in onCreateView.
	 */
	private int m_nTimeout=-1;
	/**
	 * Reset to 0 by startTimer and increased once per tick on non-URC models.
	 */
	private int m_iCloseCount=0;

	/**
	 * Work-event code scheduled by onCreateView; handleWorkThread reacts to no other code.
	 */
	public final static int CMD_ASYNC_LAUNCH_INIT = 200;

	//----------------------------------------------------------------------------------------------------
	// @ constructor
	//----------------------------------------------------------------------------------------------------
	public LauncherMainModule() {
		super(ViewType.LAUNCH, ActionType.FINISH);
	}

	//----------------------------------------------------------------------------------------------------
	// @ private methods
	//----------------------------------------------------------------------------------------------------
	private void wakeLock(Context context) {

		// Makes repeated calls harmless: onCreateView and onResume both call this, and a second
		// acquire would need a second release.
		if(mWakeLock != null){
			return;
		}

		log.e("wakeLock");

		PowerManager localPowerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		// FULL_WAKE_LOCK keeps the screen on at full brightness for as long as the lock is held.
		mWakeLock = localPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "TC-Android " );
		mWakeLock.acquire();
	}

	private void releaseWakeLock(){

		log.e("releaseWakeLock"); 

		// Clearing the field after release lets a later wakeLock call acquire a fresh lock and
		// stops a second release of the same lock.
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}

	//----------------------------------------------------------------------------------------------------
	// @ override methods
	//----------------------------------------------------------------------------------------------------

	@Override
	public void handleUIMessage(Message msg) {

		int msgWhat = msg.what;

		// Every message, including unknown codes, first hides the connecting popup and the large
		// spinner, so each state starts without an overlay.
		hidePopup();

		switch (msgWhat) {

		// No system was found: polling stops and only the not-found group, with its Try Again
		// button, is shown.
		case 103 :
			log.print("MSG_RETRY_SHOWPOPUP");

			stopTimer();

			mRoot.findViewById(R.id.main_loading_group).setVisibility(View.GONE);
			mRoot.findViewById(R.id.not_found_system_group).setVisibility(View.VISIBLE);
			mRoot.findViewById(R.id.main_list_group).setVisibility(View.GONE);

			break;

		// Back to the loading group; the timer is left as it is.
		case 102 :
			log.print("MSG_LOADING_PROGRESS");

			mRoot.findViewById(R.id.main_loading_group).setVisibility(View.VISIBLE);
			mRoot.findViewById(R.id.not_found_system_group).setVisibility(View.GONE);
			mRoot.findViewById(R.id.main_list_group).setVisibility(View.GONE);

			break;

		// First selection step: stops the timer, shows the list group with the first title and
		// fills it from mCore.getArrBS().
		case 104 :

			stopTimer();

			log.print("MSG_SELECT_BS");

			Button btnBS = (Button) mRoot.findViewById(R.id.btn_refresh);
			btnBS.setText("Refresh");
			
			main_list_title.setText(getResources().getText(R.string.main_loading_first));

			mRoot.findViewById(R.id.main_list_group).setVisibility(View.VISIBLE);
			mRoot.findViewById(R.id.main_loading_group).setVisibility(View.GONE);
			mRoot.findViewById(R.id.not_found_system_group).setVisibility(View.GONE);

			setListview(mCore.getArrBS());

			break;

		// Second selection step: same screen as 104, but with the second title and the list from
		// mCore.getArrPF().
		case 106 :

			log.print("MSG_SELECT_PROFILE");

			stopTimer();

			Button btnProfile = (Button) mRoot.findViewById(R.id.btn_refresh);
			btnProfile.setText("Refresh");
			
			main_list_title.setText(getResources().getText(R.string.main_loading_second));

			mRoot.findViewById(R.id.main_list_group).setVisibility(View.VISIBLE);
			mRoot.findViewById(R.id.main_loading_group).setVisibility(View.GONE);
			mRoot.findViewById(R.id.not_found_system_group).setVisibility(View.GONE);

			setListview(mCore.getArrPF());

			break;

		// Any other code only has the popup hidden at the top of this method.
		case 111 :
			
			quit();
			break;
		}
	}

	@Override
	public void handleWorkThread(int what, Object object) {

		if (what == CMD_ASYNC_LAUNCH_INIT)
		{
			// The core's launch sequence starts here, at least 500 ms after the view is created;
			// see the setThreadEvent call in onCreateView.
			mCore.startLaunch();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		super.onCreateView(inflater, container, savedInstanceState);

		// The launcher shows the system bars; onDestroyView adds fullscreen back for non-URC
		// models when the activity keeps running.
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		mRoot = inflater.inflate(R.layout.launcher_module_main, container, false);

		wakeLock(mApp);

		// The background is chosen before sizing because both depend on the model and the
		// orientation; URC models skip the sizing entirely.
		initBackground();
		setLayoutParams();

		// The callback is registered before the launch event is scheduled, so no message from
		// startLaunch can arrive without a handler.
		mCore.registerLauncherCallback(getUiHandler());

		setThreadEvent(CMD_ASYNC_LAUNCH_INIT, 500);

		m_nTimeout=60;

		TimeCheck.print("TCv1.5 start");

		// init resets the core's current module to 0 and shows the loading group before any
		// launcher message can arrive.
		init();

		return mRoot;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Backgrounds and sizes both depend on TCApp.isOrientationLandscape(), so both are
		// recomputed, and the adapter is invalidated so its rows are rebuilt after the change.
		initBackground();
		setLayoutParams();

		if (mAdapterLauncher != null)
			mAdapterLauncher.notifyDataSetInvalidated();
	}

	@Override
	public void updateView() {

	}

	@Override
	public void onPause() {
		super.onPause();
		// No ticks while paused; onResume restarts them.
		stopTimer();

		// URC models keep the wake lock across pause and resume; the other models drop it here and
		// take it again in onResume.
		if (TCCore.MODEL.bIsURCModel == false) {
			releaseWakeLock();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		startTimer();

		if (TCCore.MODEL.bIsURCModel == false) {
			wakeLock(mApp);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// The view is torn down while the activity keeps running, so the screen is handed on: the
		// lock moves to a background thread and fullscreen is restored.
		if (!getActivity().isFinishing()) {

			// The field is cleared before the thread starts, so later wakeLock or releaseWakeLock
			// calls on this fragment neither touch nor release this lock a second time.
			final PowerManager.WakeLock heldLock = mWakeLock;
			mWakeLock = null;

			Thread t = new Thread(new Runnable() {

				@Override
				public void run() {

					// On model id 49672 a key press is injected first.
					// Instrumentation.sendKeyDownUpSync may not be called on the main thread,
					// which is why this runs on a separate thread.
					if(TCCore.MODEL.mID == 49672) {

						log.e("sendKeyDownUpSync(KeyEvent.KEYCODE_UNKNOWN)");
						Instrumentation instrumentation = new Instrumentation();
						instrumentation.sendKeyDownUpSync(KeyEvent.KEYCODE_UNKNOWN);
					}

					// The lock is released only after the injected key event, so the screen stays
					// on until then.
					if (heldLock != null) {
						heldLock.release();
					}
				}
			});

			t.start();

			if (TCCore.MODEL.bIsURCModel == false) {

				mApp.getDisplayInfo();

				getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}

		} else {
			// The activity is finishing, so the lock is released directly.
			releaseWakeLock();
		}

		// The core is detached from this view's handler and ticking stops, so no further launcher
		// messages or notifyTouchEvent calls come from this fragment.
		mCore.registerLauncherCallback(null);
		stopTimer();
	}

	/**
	 * Kept as a progress-dialog entry point; it only stops the tick.
	 */
	public void dismissProgressDialog() {

		stopTimer();

	}

	/**
	 * Kept as a progress-dialog entry point; it only starts the tick.
	 */
	public void showProgressDialog() {

		startTimer();
	}

    /**
     * Overrides the base hook with an empty body, so touches passed to it here cause no action.
     */
    @Override
    public void dispatchTouchEvent(MotionEvent ev) {

    }
    public void startTimer()
	{
		// Calling this while a tick is already running changes nothing, including the close count.
		if(m_timer==null)
		{
			m_iCloseCount=0;

			m_timer = Executors.newScheduledThreadPool(1);

			Runnable task = new  Runnable(){
				@Override
				public void run() {
					mCore.mSystemSettings.notifyTouchEvent();

					if(TCCore.MODEL.bIsURCModel == false){
						m_iCloseCount = m_iCloseCount + 1;
					}
				}
			};

			// The first tick runs at once, then one every 1000 ms on the scheduler's own thread,
			// not the UI thread.
			m_timer.scheduleAtFixedRate(task, 0, 1000, TimeUnit.MILLISECONDS);
		}
	}

	public void stopTimer()
	{
		try {
			if(m_timer!=null)
			{
				// shutdown() stops further ticks but lets a running one finish. Nulling the field
				// allows startTimer to build a new scheduler.
				m_timer.shutdown();
				m_timer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sizes the non-URC launcher from a 697x636 panel drawn for a 720-high reference screen.
	 * Landscape scales by screen height: a height of 1080 gives a panel height of 954 and a width
	 * of 1045. Portrait scales by width: a width of 1080 gives 1045 by 953. Every block below
	 * either creates params or edits the existing ones in place; in-place edits take effect when
	 * the view is next laid out. A width of -1 means MATCH_PARENT and -2 means WRAP_CONTENT.
	 */
	public void setLayoutParams() {
		if(TCCore.MODEL.bIsURCModel)
			return;
		
		int width;
		int height;
		int popupW;
		int popupH;
		int titleHeight;

		height = (int)((double)TCApp.getHeight()*636.0/720.0);
		width = (int)((double)height*(697.0/636.0));

		if(!TCApp.isOrientationLandscape()) {
			width = (int)((double)TCApp.getWidth()*697.0/720.0);
			height = (int)((double)width*(636.0/697.0));
		}

		View main_loading_main = mRoot.findViewById(R.id.main_loading_main);

		// Each view is looked up and skipped if absent, so a layout that leaves one out is still
		// sized for the rest.
		if(main_loading_main != null) {
			ViewGroup.LayoutParams params = main_loading_main.getLayoutParams();
			if(params == null) {
				main_loading_main.setLayoutParams(new ViewGroup.LayoutParams(width, height));
			} else {
				params.width = width;
				params.height = height;
			}
		}

		//=================================================================================

		View main_loading_top = mRoot.findViewById(R.id.main_loading_top);

		if(main_loading_top != null) {

			// The title bar takes 66/636 of the panel height, for example 99 px when the panel is
			// 954 high.
			titleHeight = (int)((double)height*66.0/636.0);

			ViewGroup.LayoutParams params = main_loading_top.getLayoutParams();
			if(params==null) {
				main_loading_top.setLayoutParams(new ViewGroup.LayoutParams(-1, titleHeight));
			} else {
				params.width = -1;
				params.height = titleHeight;
			}
		}

		//=================================================================================

		View main_loading_icon_urc = mRoot.findViewById(R.id.main_loading_icon_urc);

		if(main_loading_icon_urc != null) {

			// The icon box is 160/697 of the panel width and 40/636 of its height.
			int iconWidth = (int)((double)width*160.0/697.0);

			titleHeight = (int)((double)height*(40.0/636.0));

			ViewGroup.LayoutParams params = main_loading_icon_urc.getLayoutParams();
			if(params == null) {
				main_loading_icon_urc.setLayoutParams(new ViewGroup.LayoutParams(iconWidth, titleHeight));
			} else {
				params.width = iconWidth;
				params.height = titleHeight;
			}
		}

		//=================================================================================

		TextView not_found_system_tv = (TextView) mRoot.findViewById(R.id.not_found_system_tv);

		if(not_found_system_tv != null) {

			// The not-found message area takes 474/636 of the panel height.
			int tvHeight = (int)((double)474*height/636);

			ViewGroup.LayoutParams params = not_found_system_tv.getLayoutParams();
			if(params==null) {
				not_found_system_tv.setLayoutParams(new ViewGroup.LayoutParams(-1, tvHeight));
			} else {
				params.width = -1;
				params.height = tvHeight;
			}

			not_found_system_tv.setTypeface(mFontNormal);
			// Text height is 32/636 of the panel height, for example 48 px at 954; COMPLEX_UNIT_PX
			// makes this raw pixels.
			not_found_system_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)((double)height*32/636));
		}

		//=================================================================================

		Button btn_tryagain = (Button)mRoot.findViewById(R.id.btn_tryagain);

		if(btn_tryagain != null) {
			
			// The button is 82/636 of the panel height, and its text is 45% of that height.
			int buttonHeight = (int)((double)height*82/636);

			ViewGroup.LayoutParams params = btn_tryagain.getLayoutParams();
			if(params==null) {
				btn_tryagain.setLayoutParams(new ViewGroup.LayoutParams(-1, buttonHeight));
			} else {
				params.width = -1;
				params.height = buttonHeight;
			}

			btn_tryagain.setTextColor(Color.WHITE);
			btn_tryagain.setTypeface(mFontNormal);
			btn_tryagain.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(buttonHeight * 0.45));
			btn_tryagain.setText("Try Again");
		}

		//=================================================================================

		View main_loding_progress = mRoot.findViewById(R.id.main_loding_progress);

		if(main_loding_progress != null) {
			// A square spinner 60/697 of the panel width.
			int progressSize = (int)((double)width*60/697);

			ViewGroup.LayoutParams params = main_loding_progress.getLayoutParams();
			if(params == null) {
				main_loding_progress.setLayoutParams(new ViewGroup.LayoutParams(progressSize, progressSize));
			} else {
				params.width = progressSize;
				params.height = progressSize;
			}
		}

		//=================================================================================

		TextView main_loding_progress_tv = (TextView) mRoot.findViewById(R.id.main_loding_progress_tv);

		if(main_loding_progress_tv != null) {

			// The label is 60/636 of the panel height, with text at 65% of it.
			int tvHeight = (int)((double)height*60/636);

			ViewGroup.LayoutParams params = main_loding_progress_tv.getLayoutParams();
			if(params==null) {
				main_loding_progress_tv.setLayoutParams(new ViewGroup.LayoutParams(-2, tvHeight));
			} else {
				params.width = -2;
				params.height = tvHeight;
			}

			main_loding_progress_tv.setTextColor(Color.WHITE);
			main_loding_progress_tv.setTypeface(mFontNormal);
			main_loding_progress_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(tvHeight * 0.65));
		}

		//=================================================================================

		main_list_title = (TextView) mRoot.findViewById(R.id.main_list_title);

		// main_list_title is assigned just above, so handleUIMessage can set its text;
		// initNewMainUI assigns it again.
		if(main_list_title != null) {
			
			// The list title takes 100/636 of the panel height, with text at 30% of it.
			titleHeight = (int)((double)height*100/636);

			ViewGroup.LayoutParams params = main_list_title.getLayoutParams();
			if(params==null) {
				main_list_title.setLayoutParams(new ViewGroup.LayoutParams(-1, titleHeight));
			} else {
				params.width = -1;
				params.height = titleHeight;
			}

			main_list_title.setTextColor(Color.WHITE);
			main_list_title.setTypeface(mFontNormal);
			main_list_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(titleHeight * 0.3));
		}

		//=================================================================================

		View ibtn_up_body = mRoot.findViewById(R.id.ibtn_up_body);

		if(ibtn_up_body != null) {
			
			// The scroll arrows above and below the list are each 30/636 of the panel height.
			titleHeight = (int)((double)height*30/636);

			ViewGroup.LayoutParams params = ibtn_up_body.getLayoutParams();
			if(params==null) {
				ibtn_up_body.setLayoutParams(new ViewGroup.LayoutParams(-1, titleHeight));
			} else {
				params.width = -1;
				params.height = titleHeight;
			}
		}

		//=================================================================================

		View ibtn_down_body = mRoot.findViewById(R.id.ibtn_down_body);

		if(ibtn_down_body != null) {

			titleHeight = (int)((double)height*30/636);

			ViewGroup.LayoutParams params = ibtn_down_body.getLayoutParams();
			if(params==null) {
				ibtn_down_body.setLayoutParams(new ViewGroup.LayoutParams(-1, titleHeight));
			} else {
				params.width = -1;
				params.height = titleHeight;
			}
		}

		//=================================================================================

		Button btn_refresh = (Button)mRoot.findViewById(R.id.btn_refresh);

		if(btn_refresh != null) {
			
			titleHeight = (int)((double)height*82/636);

			ViewGroup.LayoutParams params = btn_refresh.getLayoutParams();
			if(params==null) {
				btn_refresh.setLayoutParams(new ViewGroup.LayoutParams(-1, titleHeight));
			} else {
				params.width = -1;
				params.height = titleHeight;
			}

			btn_refresh.setTextColor(Color.WHITE);
			btn_refresh.setTypeface(mFontNormal);
			btn_refresh.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(titleHeight * 0.45));
		}

		//=================================================================================

		View list_body = mRoot.findViewById(R.id.list_body);

		if(list_body != null) {

			// The list is 315/636 of the panel height and each row 102.5/636, so 315 / 102.5 gives
			// about three visible rows. setListview shows the arrows only when there are more than
			// three items.
			int listHeight = (int)((double)315*height/636);

			ViewGroup.LayoutParams params = list_body.getLayoutParams();
			if(params==null) {
				list_body.setLayoutParams(new ViewGroup.LayoutParams(-1, listHeight));
			} else {
				params.width = -1;
				params.height = listHeight;
			}

			mRowHeight = (int)((double)height*102.5/636);
		}

		//=================================================================================

		View main_loding_progress_large = mRoot.findViewById(R.id.main_loding_progress_large);

		if(main_loding_progress_large != null) {

			// The large spinner shown after a profile is picked is 190/697 of the panel width.
			int progressSize = (int)((double)width*190/697);

			ViewGroup.LayoutParams params = main_loding_progress_large.getLayoutParams();
			if(params == null) {
				main_loding_progress_large.setLayoutParams(new ViewGroup.LayoutParams(progressSize, progressSize));
			} else {
				params.width = progressSize;
				params.height = progressSize;
			}
		}

		//=================================================================================

		ImageButton ivb_setting = (ImageButton) mRoot.findViewById(R.id.ivb_setting);

		if (ivb_setting != null) {

			width = 69;
			// The width variable is reused here: the settings icon is a 69-unit square scaled by
			// the screen width over TCApp.REFERENCE_WIDTH.
			width = (int)((double)TCApp.getWidth()*width/TCApp.REFERENCE_WIDTH);

			ViewGroup.LayoutParams params = ivb_setting.getLayoutParams();
			if(params==null) {
				ivb_setting.setLayoutParams(new ViewGroup.LayoutParams(width, width));
			} else {
				params.width = width;
				params.height = width;
			}
		}

		//=================================================================================

		View main_loading_dlg = mRoot.findViewById(R.id.main_loading_dlg);

		if(main_loading_dlg != null) {

			popupH = 198;

			// The popup uses the device size rather than the app size: a 198x639 box on a 720-high
			// reference. A device height of 1080 gives 297 x 958.
			popupH = (int)((float)TCApp.getDeviceHeight()*popupH/720);
			popupW = (int)((float)popupH*639/198);

			if(!TCApp.isOrientationLandscape()) {
				popupW = (int)((float)TCApp.getDeviceWidth()*639/720);
				popupH = (int)((float)popupW*198/639);
			}

			ViewGroup.LayoutParams params = main_loading_dlg.getLayoutParams();
			if(params == null) {
				main_loading_dlg.setLayoutParams(new ViewGroup.LayoutParams(popupW, popupH));
			} else {
				params.width = popupW;
				params.height = popupH;
			}

			View main_loading_dlg_title_group = mRoot.findViewById(R.id.main_loading_dlg_title_group);

			if(main_loading_dlg_title_group != null) {

				// The factor equals 77/198, so the title band takes 77 of the popup's 198 units,
				// for example 115 px of 297.
				titleHeight = (int)((double)(popupH) * 0.38888888888888888888888888888889);

				params = main_loading_dlg_title_group.getLayoutParams();
				if(params==null) {
					main_loading_dlg_title_group.setLayoutParams(new ViewGroup.LayoutParams(-1, titleHeight));
				} else {
					params.width = -1;
					params.height = titleHeight;
				}

				TextView main_loading_dlg_title = (TextView) mRoot.findViewById(R.id.main_loading_dlg_title);

				if(main_loading_dlg_title != null) {
					main_loading_dlg_title.setTextColor(Color.WHITE);
					main_loading_dlg_title.setTypeface(mFontNormal);
					main_loading_dlg_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(titleHeight * 0.5));
					main_loading_dlg_title.setText("Connecting.....");
				}

				TextView main_loading_dlg_msg = (TextView) mRoot.findViewById(R.id.main_loading_dlg_msg);

				if(main_loading_dlg_msg != null) {
					main_loading_dlg_msg.setTextColor(Color.WHITE);
					main_loading_dlg_msg.setTypeface(mFontNormal);
					main_loading_dlg_msg.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(titleHeight * 0.4));
					main_loading_dlg_msg.setText("This may take a few minutes");
				}

				//=================================================================================

				View main_loading_dlg_progress = mRoot.findViewById(R.id.main_loading_dlg_progress);

				if(main_loading_dlg_progress != null) {

					// popupW is reused as the square spinner size, 75% of the title band, for
					// example 86 px when the band is 115.
					popupW = (int)((double)titleHeight * 0.75);

					params = main_loading_dlg_progress.getLayoutParams();
					if(params == null) {
						main_loading_dlg_progress.setLayoutParams(new ViewGroup.LayoutParams(popupW, popupW));
					} else {
						params.width = popupW;
						params.height = popupW;
					}
				}
			}
		}
	}

	//----------------------------------------------------------------------------------------------------
	// @ methods
	//----------------------------------------------------------------------------------------------------
	public void init(){

		try {
			// Any exception while building the UI is logged and swallowed, so onCreateView still
			// returns the root view.
			mCore.m_nCurrModule=0;
			initNewMainUI();
		} catch (Exception e) {
			log.e("" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * arr must not be null, because size() is called on it. Each call builds a new adapter and
	 * replaces the click listener, so only the latest list is live.
	 */
	public void setListview(List<ControlDTO> arr) {
		int count = arr.size();

		View ibtn_up_body = mRoot.findViewById(R.id.ibtn_up_body);
		View ibtn_down_body = mRoot.findViewById(R.id.ibtn_down_body);

		if ( count > 3) {
			ibtn_up_body.setVisibility(View.VISIBLE);
			ibtn_down_body.setVisibility(View.VISIBLE);
		} else {
			ibtn_up_body.setVisibility(View.INVISIBLE);
			ibtn_down_body.setVisibility(View.INVISIBLE);
		}

		mAdapterLauncher = new AdapterLauncher(this, arr);
		mLoadingListView.setAdapter(mAdapterLauncher);
		mLoadingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				log.print("getStartState : "+mCore.getStartState());
				
				// getStartState() picks the step: 2 sends the tapped position with code 3 and
				// shows the connecting popup; 4 sends it with code 5 and shows the large spinner.
				// In any other state only the timer restarts.
				if(mCore.getStartState() == 2){
					
					log.print("position : "+position);
					mCore.setLaunch(3, position);
					
					showPopup();
					
					log.print("StartType.START_SELECT_BS");
					
				}else if(mCore.getStartState() == 4){
					
					mCore.setLaunch(5, position);
					
					mRoot.findViewById(R.id.main_loding_progress_large).setVisibility(View.VISIBLE);
					
					log.print("StartType.START_SELECT_PROFILE");
				}
				// The tick was stopped when the list appeared (messages 104/106) and resumes once
				// a choice is made.
				startTimer();
			}
		});



	}

	public void initBackground() {

		// URC models hide the loading container and show a splash chosen by model id and
		// orientation. An id not matched below leaves the background as the layout set it.
		main_loading_bg = mRoot.findViewById(R.id.main_loading_bg);

		if(TCCore.MODEL.bIsURCModel) {

			mRoot.findViewById(R.id.main_loading_container).setVisibility(View.GONE);

			if(TCCore.MODEL.mID == 36872) {
				if(TCApp.isOrientationLandscape()) {
					main_loading_bg.setBackgroundResource(R.drawable.splash_5500_l);
				} else {
					main_loading_bg.setBackgroundResource(R.drawable.splash_5500_p);
				}

			} else if(TCCore.MODEL.mID == 36875) {
				if(TCApp.isOrientationLandscape()) {
					main_loading_bg.setBackgroundResource(R.drawable.splash_5600_l);
				} else {
					main_loading_bg.setBackgroundResource(R.drawable.splash_5600_p);
				}
			} else if(TCCore.MODEL.mID == 49672) {
				     main_loading_bg.setBackgroundResource(R.drawable.splash_7100);
			} else if(TCCore.MODEL.mID == 36873) {
				if(TCApp.isOrientationLandscape()) {
					main_loading_bg.setBackgroundResource(R.drawable.splash_7600_l);
				} else {
					main_loading_bg.setBackgroundResource(R.drawable.splash_7600_p);
				}
			}

		} else {

			if(TCApp.isOrientationLandscape()) {
				main_loading_bg.setBackgroundResource(R.drawable.loading_background_l);
			} else {
				main_loading_bg.setBackgroundResource(R.drawable.loading_background_p);
			}

			// Only non-URC models set the settings icon image here.
			ImageButton ivb_setting = (ImageButton)mRoot.findViewById(R.id.ivb_setting);
			ivb_setting.setBackgroundResource(R.drawable.settingsicon);
		}
	}

	/**
	 * Resets the screen to the loading group and installs the listeners. Refresh and Try Again
	 * call this again, and each call replaces the previous listeners rather than adding to them.
	 */
	public void initNewMainUI(){

		mRoot.findViewById(R.id.main_loading_group).setVisibility(View.VISIBLE);
		mRoot.findViewById(R.id.not_found_system_group).setVisibility(View.GONE);
		mRoot.findViewById(R.id.main_list_group).setVisibility(View.GONE);

		ImageButton ivb_setting = (ImageButton) mRoot.findViewById(R.id.ivb_setting);
		ivb_setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// With more than one config or remote access enabled, the settings menu opens as a
				// child fragment; otherwise the setup activity is launched.
				if ((mCore.m_pArrMultiCFG.size() > 1) ||
						(mCore.mSystemSettings.getUseRemoteAccess())) 
				{
					updateSettingView(new SettingMenu(LauncherMainModule.this));
				} 
				else 
				{
					Intent intent = new Intent(mApp,SetupMainActivity.class);
					// CLEAR_TOP brings an existing SetupMainActivity forward and removes the
					// activities above it, instead of stacking another one.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
							Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}

			}
		});

		main_list_title = (TextView)mRoot.findViewById(R.id.main_list_title);

		hidePopup();

		ivb_setting.setVisibility(View.VISIBLE);

		// The list uses the platform id android.R.id.list, so the layout must declare its ListView
		// with that id.
		mLoadingListView = (ListView)mRoot.findViewById(android.R.id.list);

		if (mLoadingListView != null) {
			mLoadingListView.setOnScrollListener (new AbsListView.OnScrollListener(){
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// Shows or hides the up and down arrows from the scroll position each time the
					// list scrolls.
					ClassCommon.setScrollArrowStatus(mRoot, view, firstVisibleItem, visibleItemCount, totalItemCount,0.9);
				}
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) { }
			});
		}



		Button btn_refresh = (Button)mRoot.findViewById(R.id.btn_refresh);
		if (btn_refresh != null) {
			// Passing null removes the button's default text transformation, so "Refresh" appears
			// exactly as written.
			btn_refresh.setTransformationMethod(null);

			btn_refresh.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					initNewMainUI();
					log.print("getStartState : "+mCore.getStartState());
					// States up to 2 restart the launch with code 1; later states resend code 3.
					if(mCore.getStartState() <= 2){
						mCore.setLaunch(1);
					}else{
						mCore.setLaunch(3);	
					}
					startTimer();
				}
			});
		}

		Button btn_tryagain = (Button)mRoot.findViewById(R.id.btn_tryagain);
		if (btn_tryagain != null) {
			// Try Again behaves exactly like Refresh.
			btn_tryagain.setTransformationMethod(null);

			btn_tryagain.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					initNewMainUI();
					log.print("getStartState : "+mCore.getStartState());
					if(mCore.getStartState() <= 2){
						mCore.setLaunch(1);
					}else{
						mCore.setLaunch(3);	
					}
					startTimer();
				}
			});
		}
	}

	/**
	 * Shows only the connecting popup; the large spinner is shown separately after a profile
	 * click.
	 */
	public void showPopup(){
		mRoot.findViewById(R.id.main_loading_dlg).setVisibility(View.VISIBLE);
	}

	/**
	 * Called at the start of every handled message and from initNewMainUI.
	 */
	public void hidePopup(){
		mRoot.findViewById(R.id.main_loading_dlg).setVisibility(View.GONE);
		mRoot.findViewById(R.id.main_loding_progress_large).setVisibility(View.GONE);
	}


	//----------------------------------------------------------------------------------------------------
	// @ private fields
	//----------------------------------------------------------------------------------------------------
	private DefaultFragment.OnFragmentStateListener mSettingViewStateListener = new DefaultFragment.OnFragmentStateListener() {

		// QUIT removes the child fragment, DETACHED clears mSettingView and resumes ticking, and
		// any other state records the fragment and stops ticking. commitAllowingStateLoss keeps
		// the removal from throwing after the activity has saved its state.
		@Override
		public void onState(DefaultFragment fragment, ITCData.FragmentState state) {

			try {

				if(state == ITCData.FragmentState.QUIT) {

					FragmentManager fm = getChildFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.remove(fragment);
					ft.commitAllowingStateLoss();

				} else if (state == ITCData.FragmentState.DETACHED) {

					mSettingView = null;
					startTimer();
				} else {

					stopTimer();
					mSettingView = fragment;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			log.print("mSettingViewStateListener  fragment : "+fragment + " state : "+state);

		}
	};

	/**
	 * Does nothing once the fragment is stopped. Otherwise the new fragment replaces whatever is
	 * in the id_luncher_settingview container, with mSettingViewStateListener attached to track
	 * it.
	 */
	private void updateSettingView(DefaultFragment fragment) {
		if (isStopFragment() ||(fragment==null)) {
			return;
		}
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction ft = null;
		DefaultFragment f = null;
		if (fragment != null) {
			f = fragment;
			f.setOnFragmentStateListener(mSettingViewStateListener);
			ft = fm.beginTransaction();
			ft.replace(R.id.id_luncher_settingview, f);
			ft.commitAllowingStateLoss();
		}

	}

}
