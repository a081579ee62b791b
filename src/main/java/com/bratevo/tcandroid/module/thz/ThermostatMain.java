/*
 * Drives the climate control screen: it starts the THZ manager on the work thread, builds one
 * pager page per THZ, and every 4 seconds re-reads the selected THZ's metadata and turns it into
 * display fields in a ClassThermostatInfo kept in m_arr. Work-thread commands (CMD_*) call the
 * manager and post UI messages (MSG_*) back, which refresh or rebuild pages. Popups for options,
 * programs, control and fan modes are hosted by the parent module and report back through the Save
 * methods, which queue commands. An override editor keeps a desired temperature in
 * ClassThermostatOverrideInfo, moved by the up and down buttons and saved on OK or after about
 * four seconds without a touch.
 */
package com.bratevo.tcandroid.module.thz;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.common.MyPagerAdapter;
import com.bratevo.tcandroid.custom.indicator.LPageIndicator;
import com.bratevo.tcandroid.module.thz.data.CTHZDataMap;
import com.bratevo.tcandroid.module.thz.data.ClassThermostatCommonInfo;
import com.bratevo.tcandroid.module.thz.data.ClassThermostatInfo;
import com.bratevo.tcandroid.module.thz.data.ClassThermostatOverrideInfo;
import com.bratevo.tcandroid.notification.NotificationType0;
import com.bratevo.tcandroid.notification.NotificationType1;
import com.bratevo.tcandroid.notification.NotificationType2;
import com.bratevo.tcandroid.utils.TimeCheck;
import com.bratevo.tcandroid.viewtype.EventFragment;
import com.bratevo.tcandroid.viewtype.NotificationFragment;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@SuppressLint("ClickableViewAccessibility")
public class ThermostatMain extends EventFragment implements OnTouchListener {
	/**
	 * Work-thread command ids, numbered upward from 300, queued with setThreadEvent and dispatched
	 * in handleWorkThread.
	 */
	public static final int CMD_THZ_INIT = 300;
	public static final int CMD_THZ_ASYNC_LOAD = CMD_THZ_INIT + 1;
	public static final int CMD_THZ_UPDATE = CMD_THZ_INIT + 2;
	public static final int CMD_THZ_SAVE_PROGRAM = CMD_THZ_INIT + 3;
	public static final int CMD_THZ_SAVE_CONTROLMODE = CMD_THZ_INIT + 4;
	public static final int CMD_THZ_SAVE_FANMODE = CMD_THZ_INIT + 5;

	/**
	 * UI message ids 1400 to 1402, posted with SetUiTimer and dispatched in handleUIMessage.
	 */
	public static final int MSG_THZ_INDEX_START = 1400;
	public static final int MSG_THZ_SHOW_VIEWPAGER = MSG_THZ_INDEX_START;
	public static final int MSG_THZ_DATA_UPDATE = MSG_THZ_SHOW_VIEWPAGER + 1;
	public static final int MSG_THZ_MOVETOMAIN = MSG_THZ_DATA_UPDATE + 1;

	/**
	 * Period of the CMD_THZ_UPDATE refresh loop; one eighth of it, 500 ms, spaces the CMD_THZ_INIT
	 * retries.
	 */
	public static final int TIME_PERIOD_REFRESH_MS = 4000;

	/**
	 * CheckWireless sends up to this many probes and sleeps TIME_INTERVAL_RETRY_MS after each
	 * failed one, so a dead link holds the work thread for about 3 seconds.
	 */
	public static final int COUNT_RETRY_CHECK_WIRELESS = 3;
	public static final int TIME_INTERVAL_RETRY_MS = 1000;
	/**
	 * Labels for the check indicator, indexed by the bit position held in m_nShiftOffset: flag
	 * 0x08 is bit 3 and shows Check Wireless.
	 */
	final String[] arrCheck = { "Filter", "Sensor", "Outdoor", "Wireless", "Network", "???", "Battery" };
	/**
	 * Indexed by nPeriod when program 0 runs without an override.
	 */
	final String[] arrProgramMode = { "Morning", "Day", "Evening", "Night" };
	/**
	 * Indexed by nHoldForTimeAmPm.
	 */
	final String[] arrAM_PM = { "am", "pm" };
	/**
	 * Indexed directly by nCurrentHVACState, so states 0 to 8 have labels; 3 and 4 read as Idle.
	 */
	final String[] arrHVACState = { "Idle", "Cool", "Heat", "Idle", "Idle", "Cool 1", "Cool 2", "Heat 1", "Heat 2" };
	final String[] arrFanState = { "Fan Off", "Fan On" };
	/**
	 * Indexed by nFanMode, 0 to 2.
	 */
	final String[] arrFanMode = { "Fan On", "Fan Cycle", "Fan Auto" };
	private static final String STR_STATE_HVAC_WAIT = "Wait...";

	/**
	 * 0 shows the set-point line under the temperature, 1 the check indicator line;
	 * ViewSetPointsArea and WorkTimer flip it on refreshes while a problem is flagged.
	 */
	int m_nScreenBottomView = 0;
	/**
	 * Bit position into nCheckIndicator and index into arrCheck. Starting at 7 makes the first
	 * multi-flag search in ViewSetPointsArea step to 8, wrap round and begin from bit 0.
	 */
	int m_nShiftOffset = 7;

	private View mRoot;
	private ViewPager mViewPager;
	private LPageIndicator mLPageIndicator;

	/**
	 * Page last selected in the pager; onPageSelected compares against it so re-selecting the same
	 * page does not reload.
	 */
	private int nActivePage = 0;

	/**
	 * Metadata of the selected THZ as last read from the manager; every Set* method formats from
	 * it and the save commands change it.
	 */
	CTHZDataMap.Meta_Data_Thz m_struMetaData = null;

	/**
	 * One display entry per THZ, prefilled in CMD_THZ_INIT so SetCurrentTHZInfo can replace
	 * entries by index with set.
	 */
	public ArrayList<ClassThermostatInfo> m_arr = new ArrayList<ClassThermostatInfo>();

	/**
	 * Override entries per THZ, prefilled the same way for SetOverrideTemperature.
	 */
	public ArrayList<ClassThermostatOverrideInfo> m_arrOverride = new ArrayList<ClassThermostatOverrideInfo>();

	private ClassThermostatInfo m_cur_info = null;
	private ClassThermostatOverrideInfo m_cur_OverrideInfo = null;

	/**
	 * Cleared when the user dismisses the no-permission notice; while false the periodic refresh
	 * skips WorkTimer.
	 */
	private boolean m_bConnected = true;
	private int m_nTotalTHZCount = 0;
	/**
	 * Index of the THZ being shown; m_nPrevTHZIndex keeps the one before the last page change so a
	 * refused load can send the indicator back.
	 */
	public int m_nCurTHZIndex = 0;
	public int m_nPrevTHZIndex = 0;

	private ImageButton id_thz_option, id_thz_programs, id_thz_hold, id_thz_cancel, id_thz_set_temp, id_thz_exit;

	public ThermostatOption mThermostatOption;
	public ThermostatProgram mThermostatProgram;
	public ThermostatControlMode mThermostatControlMode;
	public ThermostatFanMode mThermostatFanMode;
	public ThermostatSensor mThermostatSensor;
	public ThermostatInformation mThermostatInformation;
	public NotificationType0 mNotificationType0 = null;

	private ArrayList<Fragment> mPageViews = new ArrayList<Fragment>();
	/**
	 * Failed StartTHZ attempts in CMD_THZ_INIT; reset in onDestroyView so a new view gets the full
	 * set of retries.
	 */
	private int mLoadingCount = 0;

	/**
	 * Spread between cool and heat set points for auto mode, used both to clamp the starting
	 * override temperature and to derive the two set points when saving.
	 */
	double m_fGap = 0;

	/**
	 * Copied from the metadata in SetOverrideTemperature; changeTemperature bounds the up button
	 * by the heat limit and the down button by the cool limit.
	 */
	public double m_dbHeatToLimit = 0;
	public double m_dbCoolToLimit = 0;

	/**
	 * Absolute set-point bounds indexed by nTempScale: index 0 is the whole-degree scale (40 to
	 * 95), index 1 the Celsius scale (4 to 35), so nTempScale has to be 0 or 1.
	 */
	double g_fSetTemp_Max[/* nDegree */] = { 95.0, 35.0 };
	double g_fSetTemp_Min[/* nDegree */] = { 40.0, 4.0 };

	/**
	 * True while the override editor holds a value to save; the timer only saves and
	 * changeTemperature only moves the value while it is set.
	 */
	public boolean bIsOverride = false;
	ScheduledExecutorService m_OverrideTimer = null;
	/**
	 * Ticks counted by the override timer since the last touch; dispatchTouchEvent resets it.
	 */
	int m_iOverrideCloseCount = 0;

	TimerTask m_OverrideTask;

	private ThermostatModule mThermostatModule;

	/**
	 * Constructor
	 *
	 * @param module object to access the parent
	 */

	public ThermostatMain(ThermostatModule module) {
		// The module hosts every popup opened here through updatePopupFragment.
		mThermostatModule = module;
	}

	/**
	 * The system restores this fragment through this one; its module is then the parent fragment.
	 */
	public ThermostatMain() {
	}

	/**
	 * Override info is created on attach and dropped in onDetach, so it survives view rebuilds
	 * between the two.
	 */
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		m_cur_OverrideInfo = new ClassThermostatOverrideInfo();
	}

	/**
	 * Handles MSG_* messages queued by SetUiTimer from work-thread code; these are the steps that
	 * change views.
	 */
	@Override
	public void handleUIMessage(Message msg) {
		switch (msg.what) {
			case MSG_THZ_SHOW_VIEWPAGER: {
				log.print("MSG_THZ_SHOW_VIEWPAGER");
				// The connecting notice from showNotif is closed once the pages are ready.
				if (mNotificationType0 != null) {
					mNotificationType0.quit();
				}

				// The adapter is detached first so the pager stops reading mPageViews while the
				// list is cleared and refilled.
				mViewPager.setAdapter(null);

				mPageViews.clear();

				// One page per THZ reported by the manager at startup.
				for (int i = 0; i < m_nTotalTHZCount; i++) {
					mPageViews.add(new ThermostatPageView(this, i));
				}

				mViewPager.setVisibility(View.VISIBLE);

				MyPagerAdapter myPagerAdapter = new MyPagerAdapter(getChildFragmentManager(), mPageViews);
				mViewPager.setAdapter(myPagerAdapter);

				mLPageIndicator = makePageIndicator(mViewPager, false);
				setPageIndicator();

				HideWaiting();

				// Starts the 4-second refresh loop; CMD_THZ_UPDATE reschedules itself from then
				// on.
				setThreadEvent(CMD_THZ_UPDATE, TIME_PERIOD_REFRESH_MS);
				TimeCheck.print("THZ-100 Show");
			}
			break;

			// Only the page at m_nCurTHZIndex is refreshed.
			case MSG_THZ_DATA_UPDATE:
				((ThermostatPageView) mPageViews.get(m_nCurTHZIndex)).update();
				break;

			case MSG_THZ_MOVETOMAIN:
				// The auto-save timer stops before the page leaves override, so no late save
				// follows.
				stopOverrideTimer();
				((ThermostatPageView) mPageViews.get(m_nCurTHZIndex)).moveToMain();
				break;

			default:
				break;
		}
	}

	/**
	 * Runs the CMD_* commands queued with setThreadEvent; the calls to the THZ manager are all
	 * made from here or from runnables given to setThreadRunnable.
	 */
	@Override
	public void handleWorkThread(int cmd, Object obj) {
		switch (cmd) {
			case CMD_THZ_INIT: {
				// Emptied so a restart does not keep entries from an earlier session.
				m_arr.clear();
				m_arrOverride.clear();

				showNotif();

				// Retries every 500 ms: failures with counts 0 through 5 reschedule and the next
				// failure quits, so seven attempts are made before the screen closes.
				if (mCore.m_pTHZMng.StartTHZ() == false) {
					if (mLoadingCount > 5) {
						quit();
					} else {
						mLoadingCount++;
						setThreadEvent(CMD_THZ_INIT, TIME_PERIOD_REFRESH_MS / 8);
					}
				} else {
					// Uses the same code 110 that showNotif passes to send2UI.
					mCore.kill2UI(110);

					m_struMetaData = mCore.m_pTHZMng.m_struFirstMetaData;

					// Both lists get one placeholder per THZ so later set calls by index succeed.
					m_nTotalTHZCount = mCore.m_pTHZMng.m_nTotalTHZCnt;

					for (int index = 0; index < m_nTotalTHZCount; index++) {
						m_arr.add(new ClassThermostatInfo());
						m_arrOverride.add(new ClassThermostatOverrideInfo());
					}

					// SetOverrideTemperature also sets bIsOverride and starts the override timer.
					// Both are cleared here so nothing is saved until the override view is opened.
					SetCurrentTHZInfo();
					SetOverrideTemperature();
					bIsOverride = false;
					stopOverrideTimer();

					// Page selection starts on the current THZ, so onPageSelected does not reload
					// it.
					nActivePage = m_nCurTHZIndex;
					m_nPrevTHZIndex = m_nCurTHZIndex;

					SetUiTimer(MSG_THZ_SHOW_VIEWPAGER, 0, null);
				}
			}
			break;

			case CMD_THZ_ASYNC_LOAD:
				// The previous index is kept so the failure notice can move the indicator back to
				// it.
				m_nPrevTHZIndex = m_nCurTHZIndex;
				m_nCurTHZIndex = (Integer) obj;
				// On refusal the index stays on the new page; the notice's button clears
				// m_bConnected and moves the indicator back, which stops refreshes until a later
				// load succeeds.
				if (LoadTHZInfo() == false) {
					SetUiRunnable(new Runnable() {
						@Override
						public void run() {
							HideWaiting();
							Bundle bundle = new Bundle();
							bundle.putString("title", "Notification");
							bundle.putString("content", "This viewer does not have permission\n"
									+ "to access this area.");
							bundle.putString("btn", "OK");
							bundle.putBoolean("bAlways", true);
							bundle.putInt("timeout", 3);

							final NotificationType1 mNotificationType1 = new NotificationType1();
							mNotificationType1.setOnBtnListener(new NotificationFragment.OnBtnListener() {
								@Override
								public void onBtnClicked(NotificationFragment notificationFragment, int id, int state) {
									m_bConnected = false;
									m_nScreenBottomView = 0;
									mNotificationType1.quit();

									mLPageIndicator.setCurrentItem(m_nPrevTHZIndex);
								}

								@Override
								public void onTimeOut(NotificationFragment notificationFragment) {
									mNotificationType1.quit();
								}

								@Override
								public void onDestroy(NotificationFragment notificationFragment) {
								}
							});
							mCore.send2UI(110, mNotificationType1, bundle);
						}
					});

					return;
				} else {
					m_bConnected = true;
					SetCurrentTHZInfo();

					// Tells the manager which THZ is current; WorkTimer compares against it before
					// storing refreshed data.
					mCore.m_pTHZMng.m_nCurTHZIndex = m_nCurTHZIndex;
					SetUiTimer(MSG_THZ_DATA_UPDATE, 0, null);
				}
				break;

			case CMD_THZ_UPDATE:
				if (m_bConnected == false) {
					log.print("아직 통신 연결 안되었으면 갱신하지 않음");
				} else {
					WorkTimer();
				}
				// Rescheduled whether or not the refresh ran, so the loop keeps going while
				// disconnected.
				setThreadEvent(CMD_THZ_UPDATE, TIME_PERIOD_REFRESH_MS);
				break;

			case CMD_THZ_SAVE_PROGRAM:
				if (mThermostatProgram != null) {
					// Nothing is sent when the program is unchanged. A new program other than hold
					// (2) first ends an active override with command 80, then command 82 sends the
					// program.
					if (mThermostatProgram.getSelectedModes() != m_struMetaData.nProgramMode) {
						m_struMetaData.nProgramMode = (byte) mThermostatProgram.getSelectedModes();
						if (m_struMetaData.bTempOverride == true) {
							if (2 != m_struMetaData.nProgramMode) {
								m_struMetaData.bTempOverride = false;
								mCore.m_pTHZMng.SetThzInfo(80);
							}
						}
						mCore.m_pTHZMng.SetThzInfo(82);
					}
				}
				break;

			case CMD_THZ_SAVE_CONTROLMODE:
				// Any control mode change clears an active override (command 80) before the new
				// mode is sent with 73.
				// the mode picked when OK was pressed: the popup may be gone by now
				int nMode = (Integer) obj;
				// -1: no mode was selected (the stored mode is not offered), so nothing is sent.
				if (nMode != -1 && nMode != m_struMetaData.nClimateControlMode) {
					mCore.m_pTHZMng.m_struMetaData.nClimateControlMode = (byte) nMode;
					if (m_struMetaData.bTempOverride == true) {
						mCore.m_pTHZMng.m_struMetaData.bTempOverride = false;
						mCore.m_pTHZMng.SetThzInfo(80);
					}
					mCore.m_pTHZMng.SetThzInfo(73);
				}
				break;

			case CMD_THZ_SAVE_FANMODE:
				// the fan mode picked when OK was pressed: the popup may be gone by now
				int nFanMode = (Integer) obj;
				// Command 79 sends the fan mode; the fan is then operated at once unless climate
				// control is off (mode 3).
				if (nFanMode != m_struMetaData.nFanMode) {
					mCore.m_pTHZMng.m_struMetaData.nFanMode = (byte) nFanMode;
					mCore.m_pTHZMng.SetThzInfo(79);

					if (mCore.m_pTHZMng.m_struMetaData.nClimateControlMode != 3) {
						mCore.m_pTHZMng.OperateFan();
					}
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Drops the current children, inflates the layout into the given group and rebinds the buttons
	 * through init; used on creation and on each configuration change.
	 */
	private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
		viewGroup.removeAllViewsInLayout();
		mRoot = inflater.inflate(R.layout.thz_module_main, viewGroup);

		init();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		if (mThermostatModule == null)
			mThermostatModule = (ThermostatModule) getParentFragment();

		// Each new view starts from the first THZ; CMD_THZ_INIT copies this into nActivePage.
		m_nCurTHZIndex = 0;
		ShowWaiting();

		FrameLayout viewGroup = new FrameLayout(getActivity());
		// Consumes any touch no child takes, so it does not reach views behind this fragment.
		viewGroup.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return true;
			}
		});
		populateViewForOrientation(inflater, viewGroup);

		// Startup continues on the work thread; the pager appears when MSG_THZ_SHOW_VIEWPAGER
		// arrives.
		setThreadEvent(CMD_THZ_INIT);
		return viewGroup;
	}

	/**
	 * Rebuilds the layout for the new configuration in the same container. init empties
	 * mPageViews, so the loop refills it with fresh pages before a new adapter and indicator are
	 * attached.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		mViewPager.setAdapter(null);

		super.onConfigurationChanged(newConfig);

		populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup) getView());

		for (int i = 0; i < m_nTotalTHZCount; i++) {
			mPageViews.add(new ThermostatPageView(this, i));
		}

		mViewPager.setVisibility(View.VISIBLE);

		MyPagerAdapter myPagerAdapter = new MyPagerAdapter(getChildFragmentManager(), mPageViews);
		mViewPager.setAdapter(myPagerAdapter);

		mLPageIndicator = makePageIndicator(mViewPager, false);
		setPageIndicator();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Popups opened here blank this title; it is set again on each resume.
		setPageTitle("Climate Control");
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		// Hiding the screen closes the connecting notice if it is still up.
		if (hidden == true) {
			if (mNotificationType0 != null) {
				mNotificationType0.quit();
			}
		}
	}

	/**
	 * Stops the auto-save timer, closes every popup and notice held by this fragment and drops the
	 * metadata and display entry.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		mViewPager.setAdapter(null);

		stopOverrideTimer();

		if (mThermostatControlMode != null) {
			mThermostatControlMode.quit();
			mThermostatControlMode = null;
		}
		if (mThermostatFanMode != null) {
			mThermostatFanMode.quit();
			mThermostatFanMode = null;
		}
		if (mThermostatSensor != null) {
			mThermostatSensor.quit();
			mThermostatSensor = null;
		}
		if (mThermostatInformation != null) {
			mThermostatInformation.quit();
			mThermostatInformation = null;
		}
		if (mThermostatProgram != null) {
			mThermostatProgram.quit();
			mThermostatProgram = null;
		}
		if (mThermostatOption != null) {
			mThermostatOption.quit();
			mThermostatOption = null;
		}
		if (mNotificationType0 != null) {
			mNotificationType0.quit();
			mNotificationType0 = null;
		}

		m_struMetaData = null;
		m_cur_info = null;

		mLoadingCount = 0;
	}

	@Override
	public void onDetach() {
		// Closes the same popups as onDestroyView for any still open, and drops the override info
		// made in onAttach.
		super.onDetach();

		m_cur_OverrideInfo = null;

		if (mThermostatControlMode != null) {
			mThermostatControlMode.quit();
			mThermostatControlMode = null;
		}
		if (mThermostatFanMode != null) {
			mThermostatFanMode.quit();
			mThermostatFanMode = null;
		}
		if (mThermostatSensor != null) {
			mThermostatSensor.quit();
			mThermostatSensor = null;
		}
		if (mThermostatInformation != null) {
			mThermostatInformation.quit();
			mThermostatInformation = null;
		}
		if (mThermostatProgram != null) {
			mThermostatProgram.quit();
			mThermostatProgram = null;
		}
		if (mThermostatOption != null) {
			mThermostatOption.quit();
			mThermostatOption = null;
		}
		if (mNotificationType0 != null) {
			mNotificationType0.quit();
			mNotificationType0 = null;
		}
	}

	/**
	 * Any touch restarts the idle count of the override auto-save, so saving waits until touches
	 * stop for about four seconds.
	 */
	@Override
	public void dispatchTouchEvent(MotionEvent ev) {
		m_iOverrideCloseCount = 0;
	}

	/**
	 * Binds the control buttons to onTouch and sizes the exit button.
	 */
	private void init() {
		mCore.m_nCurrModule = 14;

		mViewPager = (ViewPager) mRoot.findViewById(R.id.thz_viewpager);

		// option
		id_thz_option = (ImageButton) mRoot.findViewById(R.id.id_thz_option);
		id_thz_option.setOnTouchListener(this);

		// Programs
		id_thz_programs = (ImageButton) mRoot.findViewById(R.id.id_thz_programs);
		id_thz_programs.setOnTouchListener(this);

		// HOLD
		id_thz_hold = (ImageButton) mRoot.findViewById(R.id.id_thz_hold);
		id_thz_hold.setOnTouchListener(this);

		// Cancel
		id_thz_cancel = (ImageButton) mRoot.findViewById(R.id.id_thz_cancel);
		id_thz_cancel.setOnTouchListener(this);

		// OK
		id_thz_set_temp = (ImageButton) mRoot.findViewById(R.id.id_thz_set_temp);
		id_thz_set_temp.setOnTouchListener(this);

		// The exit button scales from 70 px at TCApp.REFERENCE_WIDTH; a screen twice that width
		// gives 140 px square. Multiplying before dividing keeps the integer result from losing
		// the ratio to truncation.
		final int TOP_MENU_HEIGHT = 70;
		int thz_otherbutton_size = TCApp.getWidth() * TOP_MENU_HEIGHT / TCApp.REFERENCE_WIDTH;
		id_thz_exit = (ImageButton) mRoot.findViewById(R.id.id_thz_exit);
		ViewGroup.LayoutParams params = id_thz_exit.getLayoutParams();
		// Layout params may be absent; otherwise the existing ones are edited in place.
		if (params == null) {
			id_thz_exit.setLayoutParams(new ViewGroup.LayoutParams(thz_otherbutton_size, thz_otherbutton_size));
		} else {
			params.width = thz_otherbutton_size;
			params.height = thz_otherbutton_size;
		}
		id_thz_exit.setOnTouchListener(this);

		// Pages are rebuilt by the caller after every inflate.
		mPageViews.clear();
	}

	/**
	 * One refresh step on the work thread. When the link probe fails, it only flips the bottom
	 * line state and points it at Check Wireless (offset 3, the bit CheckWireless sets), then
	 * refreshes the page without rebuilding the display entry. When it succeeds, it advances the
	 * bottom line state and rebuilds the entry.
	 */
	public void WorkTimer() {
		if (CheckWireless(COUNT_RETRY_CHECK_WIRELESS) == false) {
			log.print("CheckWireless() failed, tray again");

			if (m_nScreenBottomView != 1) {
				m_nScreenBottomView = 1;
			} else {
				m_nScreenBottomView = 0;
			}

			m_nShiftOffset = 3;
			SetUiTimer(MSG_THZ_DATA_UPDATE, 0, null);
		} else {
			log.print("CheckWireless() success");
			ViewSetPointsArea();

			// Skips the rebuild when the manager's current index differs from this fragment's, so
			// data read for one THZ is not stored under another.
			if (mCore.m_pTHZMng.m_nCurTHZIndex == m_nCurTHZIndex) {
				SetCurrentTHZInfo();
				SetUiTimer(MSG_THZ_DATA_UPDATE, 0, null);
			} else {
				log.print("[K21] ---------> UPDATE_DATA CANCEL!");
			}
		}
	}

	/**
	 * Shows the spinner notice while StartTHZ runs. It returns early while one is open, so retries
	 * of CMD_THZ_INIT do not stack notices; the onDestroy callback clears the field so a later
	 * call can show a new one.
	 */
	private void showNotif() {
		if (mNotificationType0 != null)
			return;

		HideWaiting();

		Bundle bundle = new Bundle();
		bundle.putString("title", "Notification");
		bundle.putBoolean("is_alert", false);
		bundle.putString("content", "Connecting to Thermostat Device.\n" + "Please wait a moment...");
		bundle.putInt("timeout", -1);
		bundle.putBoolean("isSpinner", true);
		bundle.putInt("nModuleUsing", -1);

		mNotificationType0 = new NotificationType0();

		mNotificationType0.setOnBtnListener(new NotificationFragment.OnBtnListener() {
			@Override
			public void onBtnClicked(NotificationFragment notificationFragment, int id, int state) {
			}

			@Override
			public void onTimeOut(NotificationFragment notificationFragment) {
			}

			@Override
			public void onDestroy(NotificationFragment notificationFragment) {
				mNotificationType0 = null;
			}
		});

		mCore.send2UI(110, mNotificationType0, bundle);
	}

	/**
	 * Shows exactly one of the two option bars.
	 */
	public void setOptionbarType(boolean isOverride) {
		View viewMainOptionBar = mRoot.findViewById(R.id.thermostate_main_optionbar_container);
		View viewOverrideOptionBar = mRoot.findViewById(R.id.thermostate_override_optionbar_container);
		if (isOverride) {
			viewMainOptionBar.setVisibility(View.GONE);
			viewOverrideOptionBar.setVisibility(View.VISIBLE);
		} else {
			viewMainOptionBar.setVisibility(View.VISIBLE);
			viewOverrideOptionBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Also reapplies font, colour and scaled size on each call; the size comes from a string
	 * resource parsed as a float.
	 */
	public void setPageTitle(String title) {
		final TextView tvTitle = (TextView) mRoot.findViewById(R.id.id_thz_module_title);
		tvTitle.setText(title);

		tvTitle.setTypeface(mFontNormal);
		tvTitle.setTextColor(getResources().getColor(R.color.light_gray));
		tvTitle.setTextSize(
				ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_sub_title_1)).floatValue()));
	}

	/**
	 * Popup openers share one pattern: blank the title, keep a reference for later quit and Save
	 * calls, and hand the fragment to the module.
	 */
	private void showOption() {
		setPageTitle(" ");

		mThermostatOption = new ThermostatOption(this);
		mThermostatModule.updatePopupFragment(mThermostatOption);
	}

	private void showProgram() {
		setPageTitle(" ");

		mThermostatProgram = new ThermostatProgram(this);
		mThermostatModule.updatePopupFragment(mThermostatProgram);
	}

	private void showControlMode() {
		setPageTitle(" ");

		mThermostatControlMode = new ThermostatControlMode(this);
		mThermostatModule.updatePopupFragment(mThermostatControlMode);
	}

	private void showFanMode() {
		setPageTitle(" ");

		mThermostatFanMode = new ThermostatFanMode(this);
		mThermostatModule.updatePopupFragment(mThermostatFanMode);
	}

	private void showSensor() {
		mThermostatSensor = new ThermostatSensor(this);
		mThermostatModule.updatePopupFragment(mThermostatSensor);
	}

	private void showInformation() {
		setPageTitle(" ");

		mThermostatInformation = new ThermostatInformation(this);
		mThermostatModule.updatePopupFragment(mThermostatInformation);
	}

	@SuppressWarnings("unused")
	private void showPopup(View view) {
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("contentView", view);
		params.put("time_out", 30);
		mCore.showPopup(getActivity(), params);
	}

	/**
	 * Selects the THZ in the manager and reads its metadata, reading once more if the manager
	 * returns 71; a second 71 is reported as failure. On success the wait indicator is hidden and
	 * refreshes are allowed again.
	 */
	private boolean LoadTHZInfo() {
		mCore.m_pTHZMng.SetTHZIndex(m_nCurTHZIndex);

		log.print("LoadTHZInfo will call GetThzInfo first");
		m_struMetaData = mCore.m_pTHZMng.GetThzInfo();
		if (mCore.m_pTHZMng.GetTHZReturn() == 71) {
			log.print("LoadTHZInfo will call GetThzInfo second");
			m_struMetaData = mCore.m_pTHZMng.GetThzInfo();
			if (mCore.m_pTHZMng.GetTHZReturn() == 71) {
				return false;
			}
		}

		log.print("LoadTHZInfo will call dismissProgressDialog");

		HideWaiting();

		m_bConnected = true;

		return true;
	}

	/**
	 * Probes the link with command 84 and, on success, rereads the metadata. Each failure sleeps a
	 * second and recurses with one try fewer; with 3 tries, three failures lead to the call with
	 * 0, which sets flag 0x08 in nCheckIndicator and returns false.
	 */
	private boolean CheckWireless(int nRetryCount) {
		log.print("CheckWireless() called");
		if (nRetryCount <= 0) {
			log.print("CheckWireless() return, countRetry<=0");
			m_struMetaData.nCheckIndicator |= 8;
			return false;
		}

		nRetryCount--;

		if (mCore.m_pTHZMng.SetThzInfo(84) == false) {
			try {
				Thread.sleep(TIME_INTERVAL_RETRY_MS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			log.print("CheckWireless Retry");
			return CheckWireless(nRetryCount);
		}

		log.print("CheckWireless will call GetThzInfo");
		m_struMetaData = mCore.m_pTHZMng.GetThzInfo();

		return true;
	}

	/**
	 * Decides which bottom line the next SetCurrentTHZInfo shows. With no flags the set points
	 * stay. With flags each call alternates: switching to the indicator picks which flag to name,
	 * switching back shows the set points, so problems and set points share the line on alternate
	 * refreshes.
	 */
	private void ViewSetPointsArea() {
		log.print("ViewSetPointsArea");
		if (m_struMetaData.nCheckIndicator == 0) {
			m_nScreenBottomView = 0;
			log.print("m_nScreenBottomView 1 : VIEW_SETPOINTS");
		} else {
			if (m_nScreenBottomView == 0) {
				m_nScreenBottomView = 1;

				// A single flag maps straight to its bit position, e.g. 0x04 gives offset 2 and
				// Check Outdoor.
				switch (m_struMetaData.nCheckIndicator) {
					case 0x01:
						m_nShiftOffset = 0;
						break;

					case 0x02:
						m_nShiftOffset = 1;
						break;

					case 0x04:
						m_nShiftOffset = 2;
						break;

					case 0x08:
						m_nShiftOffset = 3;
						break;

					case 0x10:
						m_nShiftOffset = 4;
						break;

					case 0x20:
						m_nShiftOffset = 5;
						break;

					case 0x40:
						m_nShiftOffset = 6;
						break;

					default:
						// several flags set: move on to the next set bit
						m_nShiftOffset++;
						// With flags 0x0A and offset 1, the search steps to 2 (clear) and stops at
						// 3 (Wireless); next time it runs 4, 5, 6, 7, wraps to 0 and stops at 1
						// (Sensor).
						while ((m_struMetaData.nCheckIndicator & (0x01 << m_nShiftOffset)) == 0) {
							if (7 <= m_nShiftOffset) {
								m_nShiftOffset = 0;
							} else {
								m_nShiftOffset++;
							}
						}
						break;
				}
				log.print(" Shift Offset : " + m_nShiftOffset);
			} else if (1 == m_nScreenBottomView) {
				m_nScreenBottomView = 0;
			}

			if (1 == m_nScreenBottomView) {
				log.print(" m_nScreenBottomView 2 : VIEW_INDICATOR");
			} else {
				log.print("m_nScreenBottomView 2 : VIEW_SETPOINTS");
			}
		}
	}

	/**
	 * Celsius readings are cut, not rounded, to one decimal (21.37 gives 21.3); the other scale to
	 * a whole degree (72.9 gives 72).
	 */
	private void SetTemperature() {
		log.print("SetTemperature : " + m_struMetaData.fCurrentTemp);
		if (m_struMetaData.nTempScale == 1) {
			m_cur_info.setTemperature("" + (double) ((int) (m_struMetaData.fCurrentTemp * 10)) / 10.0);
			m_cur_info.setCelsius(true);
		} else {
			m_cur_info.setTemperature("" + ((int) (m_struMetaData.fCurrentTemp)));
			m_cur_info.setCelsius(false);
		}
	}

	/**
	 * Background code: 0 for idle, 2 for cooling states 1, 5, 6 and 1 for heating states 2, 7, 8;
	 * states 3 and 4 leave the new entry's default. Code 3 is set only for climate off in
	 * SetCurrentTHZInfo.
	 */
	private void SetBackground() {
		log.print("SetBackground");
		switch (m_struMetaData.nCurrentHVACState) {
			case 0:
				log.print("SetBackground :IDLE");
				m_cur_info.setBgType(0);
				break;

			case 1:
			case 5:
			case 6:
				log.print("SetBackground :COOL");
				m_cur_info.setBgType(2);
				break;

			case 2:
			case 7:
			case 8:
				log.print("SetBackground :HEAT");
				m_cur_info.setBgType(1);
				break;

			default:
				break;
		}
	}

	/**
	 * Program label: the schedule period for program 0 and Vacation for 1, both replaced by
	 * Override while an override runs; Hold for 2; for 3 the hold end time, e.g. hour 7, minute 5,
	 * am/pm 1 gives Hold to 7:05pm. An out-of-range period or am/pm index is caught and logged,
	 * leaving the label unchanged.
	 */
	private void SetProgramMode() {
		log.print("SetProgramMode");
		try {
			switch (m_struMetaData.nProgramMode) {
				case 0:
					log.print("SetProgramMode :PROGRAM_NORMAL");

					if (m_struMetaData.bTempOverride == true) {
						m_cur_info.setProgramMode("Override");
					} else {
						m_cur_info.setProgramMode(arrProgramMode[m_struMetaData.nPeriod]);
					}
					break;

				case 1:
					log.print("SetProgramMode :PROGRAM_VACATION");
					if (m_struMetaData.bTempOverride == true) {
						m_cur_info.setProgramMode("Override");
					} else {
						m_cur_info.setProgramMode("Vacation");
					}
					break;

				case 2:
					log.print("SetProgramMode :PROGRAM_HOLD");
					m_cur_info.setProgramMode("Hold");
					break;

				case 3:
					String strTemp;
					strTemp = String.format("Hold to %d:%02d%s", m_struMetaData.nHoldForTimeHour,
							m_struMetaData.nHoldForTimeMinute, arrAM_PM[m_struMetaData.nHoldForTimeAmPm]);

					log.print("SetProgramMode :PROGRAM_HOLDFORTIME " + strTemp);
					m_cur_info.setProgramMode(strTemp);
					break;

				default:
					break;
			}
		} catch (Exception e) {
			log.e(" SetProgramMode Exception");
			e.printStackTrace();
		}
	}

	/**
	 * Fan label by nFanMode; an index outside 0 to 2 is caught and logged.
	 */
	private void SetFanMode() {
		log.print("SetFanMode");
		try {
			log.print("SetFanState :" + arrFanMode[m_struMetaData.nFanMode]);
			m_cur_info.setStrFanState(arrFanMode[m_struMetaData.nFanMode]);
		} catch (Exception e) {
			log.e("SetFanState Exception");
			e.printStackTrace();
		}
	}

	/**
	 * Status text priority: compressor protection shows Wait..., then Comfort, then Emergency Heat
	 * when nEmergencyHeat is 2 and a heating state runs, else the arrHVACState label.
	 */
	private void SetHVACState() {
		log.print("SetHVACState" + " nCurrentHVACState:" + m_struMetaData.nCurrentHVACState
				+ " bCompressorProtection:" + m_struMetaData.bCompressorProtection);
		try {
			if (m_struMetaData.bCompressorProtection == true) {
				if (STR_STATE_HVAC_WAIT.equals(m_cur_info.getStrStateOfHVAC()) == false) {
					// status가 변경 되지 않은 경우만 Compressor Protection 동작 고려
					m_cur_info.setStrStateOfHVAC(STR_STATE_HVAC_WAIT);

					// Colour codes match SetBackground: 1 heat (the default here), 2 cool, 0
					// plain. m_arr still holds the previous refresh's entry below, because
					// SetCurrentTHZInfo stores the new one only at its end, so a plain previous
					// colour gives the state colour now and the reverse.
					int colorState = 1;

					switch (m_struMetaData.nCurrentHVACState) {
						case 1:
						case 5:
						case 6:
							log.print("SetHVACState bCompressorProtection ->Wait to cool");
							colorState = 2;
							break;

						case 2:
						case 7:
						case 8:
							log.print("SetHVACState bCompressorProtection ->Wait to heat");
							break;

						default:
							colorState = 0;
							break;
					}

					// Alternate the colour on each update so the wait state blinks.
					if (m_arr.get(m_nCurTHZIndex).getColorStateOfHVAC() == 0) {
						log.print("Changed to Alter Color");
						m_cur_info.setColorStateOfHVAC(colorState);
					} else {
						log.print("Changed to White Color");
						m_cur_info.setColorStateOfHVAC(0);
					}
				} else {
					m_cur_info.setStrStateOfHVAC(STR_STATE_HVAC_WAIT); // 이미 wait 상태라면 호출만 한다
				}
			} else {
				if (m_struMetaData.bOperComport == true) {
					log.print("SetHVACState Comfort");
					m_cur_info.setStrStateOfHVAC("Comfort");
					m_cur_info.setColorStateOfHVAC(0);
				} else if (2 == m_struMetaData.nEmergencyHeat
						&& (2 == m_struMetaData.nCurrentHVACState
								|| 7 == m_struMetaData.nCurrentHVACState
								|| 8 == m_struMetaData.nCurrentHVACState)) {
					log.print("SetHVACState Emergency Heat");
					m_cur_info.setStrStateOfHVAC("Emergency Heat");
					m_cur_info.setColorStateOfHVAC(1);
				} else {
					log.print("SetHVACState :" + arrHVACState[m_struMetaData.nCurrentHVACState]);
					m_cur_info.setStrStateOfHVAC(arrHVACState[m_struMetaData.nCurrentHVACState]);
					m_cur_info.setColorStateOfHVAC(0);
				}
			}
		} catch (Exception e) {
			log.print("SetHVACState Exception");
			e.printStackTrace();
		}
	}

	/**
	 * Builds the set-point line: one decimal on the Celsius scale, whole degrees otherwise, with a
	 * ring mark for degrees. Cool and heat show one set point; auto shows the heat-to-cool span,
	 * e.g. 68 and 75 give Comfort Range: 68 - 75. During an override it shows Desired instead,
	 * adding the allowed span in auto when idle or when bFirst is false. Off (3) leaves the line
	 * empty.
	 */
	private void SetComfortRange() {
		log.print("SetComfortRange");
		try {
			String strTemp = "";
			if (m_struMetaData.nTempScale == 1) {
				switch (m_struMetaData.nClimateControlMode) {
					case 3:
						break;

					case 0:
						if (m_struMetaData.bTempOverride == true) {
							strTemp = String.format("Desired: %.1f\u02DA", m_struMetaData.fOnlyCoolSetPoint);
						} else {
							strTemp = String.format("Comfort Range: %.1f\u02DA or cooler",
									m_struMetaData.fOnlyCoolSetPoint);
						}
						log.print("SetComfortRange CCM: CCM_COOL " + strTemp);
						break;

					case 1:
						if (m_struMetaData.bTempOverride == true) {
							strTemp = String.format("Desired: %.1f\u02DA", m_struMetaData.fOnlyHeatSetPoint);
						} else {
							strTemp = String.format("Comfort Range: %.1f\u02DA or higher",
									m_struMetaData.fOnlyHeatSetPoint);
						}
						log.print("SetComfortRange CCM: CCM_HEAT " + strTemp);
						break;

					case 2:
						if (m_struMetaData.bTempOverride == true) {
							if (m_struMetaData.nCurrentHVACState == 0) {
								strTemp = String.format("Desired: %.1f\u02DA (allow %.1f\u02DA - %.1f\u02DA)",
										m_struMetaData.fSetPoint, m_struMetaData.fHeatSetPoint,
										m_struMetaData.fCoolSetPoint);
								log.print("SetComfortRange CCM: CCM_AUTO IDLE" + strTemp);
							} else {
								if (m_struMetaData.bFirst) {
									strTemp = String.format("Desired: %.1f\u02DA", m_struMetaData.fSetPoint);
								} else {
									strTemp = String.format("Desired: %.1f\u02DA (allow %.1f\u02DA - %.1f\u02DA)",
											m_struMetaData.fSetPoint, m_struMetaData.fHeatSetPoint,
											m_struMetaData.fCoolSetPoint);
								}
								log.print("SetComfortRange CCM: CCM_AUTO bFirst:" + strTemp);
							}
						} else {
							strTemp = String.format("Comfort Range: %.1f - %.1f\u02DA",
									m_struMetaData.fHeatSetPoint, m_struMetaData.fCoolSetPoint);
							log.print("SetComfortRange CCM: CCM_AUTO :" + strTemp);
						}
						break;

					default:
						break;
				}
			} else {
				// Same cases as above, formatted to whole degrees.
				switch (m_struMetaData.nClimateControlMode) {
					case 3:
						break;

					case 0:
						if (m_struMetaData.bTempOverride == true) {
							strTemp = String.format("Desired: %.0f\u02DA", m_struMetaData.fOnlyCoolSetPoint);
						} else {
							strTemp = String.format("Comfort Range: %.0f\u02DA or cooler",
									m_struMetaData.fOnlyCoolSetPoint);
						}
						log.print("SetComfortRange CCM: CCM_COOL " + strTemp);
						break;

					case 1:
						if (m_struMetaData.bTempOverride == true) {
							strTemp = String.format("Desired: %.0f\u02DA", m_struMetaData.fOnlyHeatSetPoint);
						} else {
							strTemp = String.format("Comfort Range: %.0f\u02DA or higher",
									m_struMetaData.fOnlyHeatSetPoint);
						}
						log.print("SetComfortRange CCM: CCM_HEAT " + strTemp);
						break;

					case 2:
						if (m_struMetaData.bTempOverride == true) {
							if (m_struMetaData.nCurrentHVACState == 0) {
								strTemp = String.format("Desired: %.0f\u02DA (allow %.0f\u02DA - %.0f\u02DA)",
										m_struMetaData.fSetPoint, m_struMetaData.fHeatSetPoint,
										m_struMetaData.fCoolSetPoint);
								log.print("SetComfortRange CCM: CCM_AUTO IDLE" + strTemp);
							} else {
								if (m_struMetaData.bFirst) {
									strTemp = String.format("Desired: %.0f\u02DA", m_struMetaData.fSetPoint);
								} else {
									strTemp = String.format("Desired: %.0f\u02DA (allow %.0f\u02DA - %.0f\u02DA)",
											m_struMetaData.fSetPoint, m_struMetaData.fHeatSetPoint,
											m_struMetaData.fCoolSetPoint);
								}
								log.print("SetComfortRange CCM: CCM_AUTO bFirst:" + strTemp);
							}
						} else {
							strTemp = String.format("Comfort Range: %.0f - %.0f\u02DA",
									m_struMetaData.fHeatSetPoint, m_struMetaData.fCoolSetPoint);
							log.print("SetComfortRange CCM: CCM_AUTO :" + strTemp);
						}
						break;

					default:
						break;
				}
			}
			m_cur_info.setStrComfortRangeSet(strTemp);
			m_cur_info.setColorComfortRangeSet(0);
		} catch (Exception e) {
			log.print("SetComfortRange Exception");
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the set-point line with Check plus the arrCheck label at m_nShiftOffset, in colour
	 * 1; an index error is caught and logged.
	 */
	private void SetCheckIndicator() {
		log.print("SetCheckIndicator");
		try {
			String strTemp = String.format("Check %s", arrCheck[m_nShiftOffset]);

			log.print("SetCheckIndicator" + " m_nShiftOffset:" + m_nShiftOffset + " strTemp:");

			m_cur_info.setStrComfortRangeSet(strTemp);
			m_cur_info.setColorComfortRangeSet(1);
		} catch (Exception e) {
			log.print("SetCheckIndicator Exception");
			e.printStackTrace();
		}
	}

	private void SetHoldState() {
		log.print("SetHoldState");
		// The hold flag follows program 2 only.
		if (2 == m_struMetaData.nProgramMode) {
			log.print("SetHoldState :PROGRAM_HOLD");
			m_cur_info.setHold(true);
		} else {
			log.print("SetHoldState : NO PROGRAM_HOLD");
			m_cur_info.setHold(false);
		}
	}

	/**
	 * Builds a fresh display entry from m_struMetaData and stores it at m_nCurTHZIndex, replacing
	 * the old one. Climate off skips every other field and shows a fixed text; otherwise the
	 * bottom line is chosen by m_nScreenBottomView. m_arr has to hold an entry at this index
	 * already.
	 */
	private void SetCurrentTHZInfo() {
		log.print("SetCurrentTHZInfo" + " info:" + m_struMetaData.nModelName);
		m_cur_info = new ClassThermostatInfo();

		m_cur_info.setStrThermostatName("" + m_struMetaData.nModelName);

		SetTemperature();

		if (3 == m_struMetaData.nClimateControlMode) {
			log.print("Climate Control is Off");
			m_cur_info.setBgType(3);

			String strTemp = "Climate Control is Off";
			m_cur_info.setStrComfortRangeSet(strTemp);
			m_cur_info.setColorComfortRangeSet(0);
		} else {
			SetBackground();
			SetProgramMode();
			SetFanMode();
			SetHVACState();

			if (m_nScreenBottomView == 0) {
				SetComfortRange();
			} else if (1 == m_nScreenBottomView) {
				SetCheckIndicator();
			}
			SetHoldState();
		}

		m_cur_info.position = m_nCurTHZIndex;
		m_arr.set(m_nCurTHZIndex, m_cur_info);
	}

	/**
	 * Closes the option popup, then ids 0 to 6 open control mode, fan mode, sensor, emergency
	 * heat, aux heat offset, filter reminder and information; other ids only close it.
	 */
	public void onSelectedItem(ClassThermostatCommonInfo data) {
		int id = data.nID;

		log.print("onSelectedItem");
		if (mThermostatOption != null) {
			mThermostatOption.quit();
		}
		mThermostatOption = null;

		mCore.PlayHapticBeep();
		switch (id) {
			case 0:
				showControlMode();
				break;
			case 1:
				showFanMode();
				break;
			case 2:
				showSensor();
				break;
			case 3:
				ShowPopupForEmergencyHeat();
				break;
			case 4:
				ShowPopupForAuxHeatOffset();
				break;
			case 5:
				ShowPopupForFilterReminder();
				break;
			case 6:
				showInformation();
				break;
			default:
				break;
		}
	}

	/**
	 * Text depends on nFilterReminder: 0 gives a generic text, 1 gives 1Month and any other value
	 * the plural, e.g. 3 gives 3Months. The notice closes on timeout; its button callback does
	 * nothing here.
	 */
	private void ShowPopupForFilterReminder() {
		log.print("ShowPopupForFilterReminder");
		String strHeader = "Filter Reminder Reset";
		String strText = "";

		if (m_struMetaData.nFilterReminder == 0) {
			strText = String.format("Your filter reminder\n"
					+ " is going to be reset. You will be" + "notified Days or Months to change it again.");
		} else if (m_struMetaData.nFilterReminder == 1) {
			strText = String.format("Your filter reminder\n"
					+ " is going to be reset. You will be" + "notified %dMonth to change it again.",
					m_struMetaData.nFilterReminder);
		} else {
			strText = String.format("Your filter reminder\n"
					+ " is going to be reset. You will be" + "notified %dMonths to change it again.",
					m_struMetaData.nFilterReminder);
		}

		Bundle bundle = new Bundle();
		bundle.putString("title", strHeader);
		bundle.putString("content", strText);
		bundle.putString("btn", "OK");
		bundle.putInt("timeout", 3);

		final NotificationType1 mNotificationType1 = new NotificationType1();
		mNotificationType1.setBundle(bundle);

		mNotificationType1.setOnBtnListener(new NotificationFragment.OnBtnListener() {
			@Override
			public void onBtnClicked(NotificationFragment notificationFragment, int id, int state) {
			}

			@Override
			public void onTimeOut(NotificationFragment notificationFragment) {
				mNotificationType1.quit();
			}

			@Override
			public void onDestroy(NotificationFragment notificationFragment) {
			}
		});

		mCore.send2UI(110, mNotificationType1);
	}

	private void ShowPopupForAuxHeatOffset() {
		log.print("ShowPopupForAuxHeatOffset");

		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("type", 1);
		mThermostatModule.updatePopupFragment(new ThermostatNotification(this, params));
	}

	/**
	 * Asks to flip emergency heat: nEmergencyHeat 2 counts as on, so the text offers to turn it
	 * off, and any other value offers to turn it on. Only the yes button, R.id.ll_noti_yes_bg,
	 * calls SetEmergencyHeat; no and timeout just close the notice.
	 */
	private void ShowPopupForEmergencyHeat() {
		log.print("ShowPopupForEmergencyHeat");
		String strHeader = "Emergency Heat";
		String strText = "";
		String strYes = "Yes";
		String strNo = "No";
		String strYesCommnet = "";
		String strNoCommnet = "";

		if (m_struMetaData.nEmergencyHeat == 2) {
			strText = String.format("Are you sure you want to turn off emergency heat?");
			strYesCommnet = "Turn OFF emergency heating";
			strNoCommnet = "Keep emergency heating on";
		} else {
			strText = String.format("Are you sure you want to turn on emergency heat?");
			strYesCommnet = "Turn ON emergency heating";
			strNoCommnet = "Keep emergency heating off";
		}

		Bundle bundle = new Bundle();
		bundle.putString("title", strHeader);
		bundle.putString("content", strText);
		bundle.putString("btn_yes", strYes);
		bundle.putString("btn_no", strNo);
		bundle.putBoolean("isShowCore", true);
		bundle.putString("btn_yes_commnet", strYesCommnet);
		bundle.putString("btn_no_commnet", strNoCommnet);
		bundle.putInt("timeout", 3);

		final NotificationType2 mNotificationType2 = new NotificationType2();
		mNotificationType2.setBundle(bundle);

		mNotificationType2.setOnBtnListener(new NotificationFragment.OnBtnListener() {
			@Override
			public void onBtnClicked(NotificationFragment notificationFragment, int id, int state) {
				mNotificationType2.quit();

				if (id == R.id.ll_noti_yes_bg) {
					mCore.m_pTHZMng.SetEmergencyHeat();
				}
			}

			@Override
			public void onTimeOut(NotificationFragment notificationFragment) {
				mNotificationType2.quit();
			}

			@Override
			public void onDestroy(NotificationFragment notificationFragment) {
			}
		});

		mCore.send2UI(110, mNotificationType2);
	}

	/**
	 * The handler reads the selection from mThermostatProgram on the work thread; if the popup
	 * reference has been cleared by then, nothing is saved.
	 */
	public void SaveProgram() {
		setThreadEvent(CMD_THZ_SAVE_PROGRAM);
	}

	public void SaveControlMode() {
		// Unlike SaveProgram, the selection is read now and passed as the command object, so
		// mThermostatControlMode has to be set when this is called.
		setThreadEvent(CMD_THZ_SAVE_CONTROLMODE, 0, mThermostatControlMode.getSelectedModes());
	}

	public void SaveControlFanMode() {
		// Same as SaveControlMode, for the fan mode popup.
		setThreadEvent(CMD_THZ_SAVE_FANMODE, 0, mThermostatFanMode.getSelectedModes());
	}

	/**
	 * Prepares the override editor from m_struMetaData: copies the limits and gap, picks a
	 * starting temperature from the current reading clamped per mode, and stores it as current and
	 * desired in the override entry. It then marks the override active and starts the auto-save
	 * timer.
	 */
	public void SetOverrideTemperature() {
		log.print("SetOverrideTemperature");
		int nDegree = m_struMetaData.nTempScale;
		double dbTemp = m_struMetaData.fCurrentTemp;
		m_dbHeatToLimit = m_struMetaData.fHeatToLimit;
		m_dbCoolToLimit = m_struMetaData.fCoolToLimit;
		double fSetTempOld = m_struMetaData.fCurrentTemp;

		// Auto mode keeps the distance between the stored set points; other modes use the user
		// gap.
		if (m_struMetaData.bAutoMode) {
			m_fGap = m_struMetaData.fCoolSetPoint - m_struMetaData.fHeatSetPoint;
		} else {
			m_fGap = m_struMetaData.fUserGap;
		}

		switch (m_struMetaData.nClimateControlMode) {
			case 0:
				// Cool: a reading at or below the cool limit starts at the limit, e.g. 72 with
				// limit 75 gives 75; above it, it is capped at the scale maximum.
				if (m_dbCoolToLimit >= dbTemp) {
					dbTemp = m_dbCoolToLimit;
				} else {
					if (g_fSetTemp_Max[nDegree] <= dbTemp) {
						dbTemp = g_fSetTemp_Max[nDegree] * 1.0;
					}
				}
				break;

			case 1:
				// Heat mirrors cool: a reading at or above the heat limit starts at the limit,
				// else it is raised to the scale minimum if at or below it.
				if (m_dbHeatToLimit <= dbTemp) {
					dbTemp = m_dbHeatToLimit;
				} else {
					if (g_fSetTemp_Min[nDegree] >= dbTemp) {
						dbTemp = g_fSetTemp_Min[nDegree] * 1.0;
					}
				}
				break;

			case 2:
				// Auto leaves room for the gap: with cool limit 80 and gap 3, readings up to 77
				// start at 77, or at the scale minimum if 77 is at or below it; readings at or
				// above heat limit plus gap start there; readings between are only clamped to the
				// scale.
				if ((m_dbCoolToLimit - m_fGap) >= dbTemp) {
					if (g_fSetTemp_Min[nDegree] >= (m_dbCoolToLimit - m_fGap)) {
						dbTemp = g_fSetTemp_Min[nDegree] * 1.0;
					} else {
						dbTemp = (m_dbCoolToLimit - m_fGap);
					}
				} else if ((m_dbHeatToLimit + m_fGap) <= dbTemp) {
					if (g_fSetTemp_Max[nDegree] <= (m_dbHeatToLimit + m_fGap)) {
						dbTemp = g_fSetTemp_Max[nDegree] * 1.0;
					} else {
						dbTemp = (m_dbHeatToLimit + m_fGap);
					}
				} else {
					if (g_fSetTemp_Max[nDegree] <= dbTemp) {
						dbTemp = g_fSetTemp_Max[nDegree] * 1.0;
					} else {
						if (g_fSetTemp_Min[nDegree] >= dbTemp) {
							dbTemp = g_fSetTemp_Min[nDegree] * 1.0;
						}
					}
				}
				break;

			default:
				dbTemp = fSetTempOld;
				break;
		}

		m_cur_OverrideInfo.setId(m_nCurTHZIndex);
		m_cur_OverrideInfo.setStrThermostatName(m_struMetaData.nTHZSensorName);

		if (m_struMetaData.nTempScale == 0) {
			m_cur_OverrideInfo.setCelsius(false);
		} else {
			m_cur_OverrideInfo.setCelsius(true);
		}
		// Truncated to one decimal, e.g. 22.46 shows 22.4.
		m_cur_OverrideInfo.setCurrentTemp("" + ((double) ((int) (dbTemp * 10)) / 10.0));

		// An active override starts from its stored set point for the mode instead: 22.46 becomes
		// 224 tenths and then 22.4; otherwise the clamped reading is truncated the same way.
		if (m_struMetaData.bTempOverride == true) {
			switch (m_struMetaData.nClimateControlMode) {
				case 0:
					log.print("SetTemperature CCM_COOL:" + m_struMetaData.fOnlyCoolSetPoint);
					dbTemp = (m_struMetaData.fOnlyCoolSetPoint * 10);
					break;

				case 1:
					log.print("SetTemperature CCM_HEAT:" + m_struMetaData.fOnlyHeatSetPoint);
					dbTemp = (m_struMetaData.fOnlyHeatSetPoint * 10);
					break;

				case 2:
					log.print("SetTemperature CCM_AUTO:" + m_struMetaData.fSetPoint);
					dbTemp = (m_struMetaData.fSetPoint * 10);
					break;

				default:
					dbTemp = (dbTemp * 10);
					break;
			}
			m_cur_OverrideInfo.dbDesiredTemp = ((double) ((int) dbTemp)) / 10.0;
			m_cur_OverrideInfo.setDesiredTemp("" + ((double) ((int) dbTemp)) / 10.0);
		} else {
			m_cur_OverrideInfo.dbDesiredTemp = ((double) ((int) (dbTemp * 10))) / 10.0;
			m_cur_OverrideInfo.setDesiredTemp("" + ((double) ((int) (dbTemp * 10))) / 10.0);
		}
		m_arrOverride.set(m_nCurTHZIndex, m_cur_OverrideInfo);

		bIsOverride = true;
		startOverrideTimer();

		log.print("SetOverrideTemperature" + " CCM:" + m_struMetaData.nClimateControlMode + " CurTemp:"
				+ m_cur_OverrideInfo.getCurrentTemp() + " m_fGap:" + m_fGap + " DesiredTemp:"
				+ m_cur_OverrideInfo.getDesiredTemp());
	}

	/**
	 * Steps the desired temperature by 0.5 on the Celsius scale or 1 otherwise, only while the
	 * editor is active and climate control is on. Up is refused past m_dbHeatToLimit and down
	 * below m_dbCoolToLimit, so desired 75 with heat limit 75 stays at 75 when up is pressed.
	 * Views other than the two buttons are ignored.
	 */
	public void changeTemperature(View view) {
		if (bIsOverride == true) {
			if (3 == m_struMetaData.nClimateControlMode) {
				log.print("CCM_OFF and RETURN!!!");
			} else {
				log.print("currentTemp:" + m_cur_OverrideInfo.getCurrentTemp() + " curIndex:" + m_nCurTHZIndex);
				if (view.getId() == R.id.id_thz_module_control_up) {
					log.print("ibtn_plus");
					if (m_cur_OverrideInfo.isCelsius()) {
						if ((m_cur_OverrideInfo.dbDesiredTemp + 0.5) <= m_dbHeatToLimit) {
							m_cur_OverrideInfo.dbDesiredTemp += 0.5;
							m_cur_OverrideInfo.setDesiredTemp("" + (m_cur_OverrideInfo.dbDesiredTemp));
						}
					} else {
						if ((m_cur_OverrideInfo.dbDesiredTemp + 1.0) <= m_dbHeatToLimit) {
							m_cur_OverrideInfo.dbDesiredTemp += 1.0;
							m_cur_OverrideInfo.setDesiredTemp("" + (m_cur_OverrideInfo.dbDesiredTemp));
						}
					}
				} else if (view.getId() == R.id.id_thz_module_control_dn) {
					log.print("ibtn_minus");
					if (m_cur_OverrideInfo.isCelsius()) {
						if ((m_cur_OverrideInfo.dbDesiredTemp - 0.5) >= m_dbCoolToLimit) {
							m_cur_OverrideInfo.dbDesiredTemp -= 0.5;
							m_cur_OverrideInfo.setDesiredTemp("" + (m_cur_OverrideInfo.dbDesiredTemp));
						}
					} else {
						if ((m_cur_OverrideInfo.dbDesiredTemp - 1.0) >= m_dbCoolToLimit) {
							m_cur_OverrideInfo.dbDesiredTemp -= 1.0;
							m_cur_OverrideInfo.setDesiredTemp("" + (m_cur_OverrideInfo.dbDesiredTemp));
						}
					}
				}
			}
		}
	}

	/**
	 * Creates the single-thread scheduler only when none exists, so repeated calls do not stack
	 * timers. The task ticks every second starting at once; from a count of 0 the fifth tick,
	 * about 4 seconds in, resets the count and saves while the editor is active.
	 */
	private void startOverrideTimer() {
		log.print("startOverrideTimer");
		if (m_OverrideTimer == null) {
			m_OverrideTimer = Executors.newScheduledThreadPool(1);

			final Runnable closeTask = new Runnable() {
				@Override
				public void run() {
					// Runs on the scheduler thread; SaveData hands the sending itself to the work
					// thread.
					m_iOverrideCloseCount++;
					log.print("Timer Count : " + m_iOverrideCloseCount);

					if (m_iOverrideCloseCount >= 5) {
						m_iOverrideCloseCount = 0;
						if (bIsOverride == true) {
							SaveData();
						}
					}
				}
			};

			m_OverrideTimer.scheduleAtFixedRate(closeTask, 0, 1000, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * Periodic ticks stop after shutdown; clearing the field lets startOverrideTimer create a new
	 * scheduler next time.
	 */
	private void stopOverrideTimer() {
		try {
			if (m_OverrideTimer != null) {
				m_OverrideTimer.shutdown();
				m_OverrideTimer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		m_iOverrideCloseCount = 0;
	}

	/**
	 * Sends the desired temperature as an override on the work thread, then returns the page to
	 * the main view. Off mode saves nothing.
	 */
	private void SaveData() {
		if (3 == m_struMetaData.nClimateControlMode) {
			log.print("CCM_OFF and NOT SAVE!!!");
			return;
		}
		final Runnable sendToServer = new Runnable() {
			@Override
			public void run() {
				log.print("SaveData" + " m_nCurTHZIndex:" + m_nCurTHZIndex);

				double fSetPoint = m_cur_OverrideInfo.dbDesiredTemp;
				log.print("SaveData" + " fSetPoint:" + fSetPoint);

				// Each mode writes only its own set point. Nothing is sent, and the editor stays
				// open, when an override is already active with the same value.
				switch (m_struMetaData.nClimateControlMode) {
					case 0:
						if ((m_struMetaData.bTempOverride == true)
								&& (m_struMetaData.fOnlyCoolSetPoint == (fSetPoint))) {
							return;
						}

						mCore.m_pTHZMng.m_struMetaData.fOnlyCoolSetPoint = (fSetPoint);
						break;

					case 1:
						if ((m_struMetaData.bTempOverride == true)
								&& (m_struMetaData.fOnlyHeatSetPoint == (fSetPoint))) {
							return;
						}

						mCore.m_pTHZMng.m_struMetaData.fOnlyHeatSetPoint = (fSetPoint);
						break;

					case 2:
						if ((m_struMetaData.bTempOverride == true)
								&& (m_struMetaData.fSetPoint == (fSetPoint))) {
							return;
						}

						// Auto places the gap on both sides of the new set point: 72 with gap 3
						// gives cool 75 and heat 69.
						mCore.m_pTHZMng.m_struMetaData.fSetPoint = (fSetPoint);
						mCore.m_pTHZMng.m_struMetaData.fCoolSetPoint = ((fSetPoint) + m_fGap);
						mCore.m_pTHZMng.m_struMetaData.fHeatSetPoint = ((fSetPoint) - m_fGap);
						mCore.m_pTHZMng.m_struMetaData.bFirst = true;
						break;

					default:
						break;
				}

				if (m_struMetaData.bTempOverride == false) {
					m_struMetaData.bTempOverride = true;
				}

				// Command 80 sends the override; the main view message then also stops the timer.
				mCore.m_pTHZMng.SetThzInfo(80);
				SetUiTimer(MSG_THZ_MOVETOMAIN, 0, null);
			}
		};
		setThreadRunnable(sendToServer);
	}

	/**
	 * Every button gives a haptic beep on press and acts on release. Returning false leaves the
	 * event to the view's own handling as well.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mCore.PlayHapticBeep();
		}

		log.print("onTouch()");
		switch (v.getId()) {
			case R.id.id_thz_option:
				if (event.getAction() == MotionEvent.ACTION_UP) {
					showOption();
				}
				break;

			case R.id.id_thz_programs:
				if (event.getAction() == MotionEvent.ACTION_UP) {
					showProgram();
				}
				break;

			case R.id.id_thz_hold:
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Hold does nothing while climate control is off (background 3). Otherwise it
					// toggles program 2 locally, releasing hold to program 0 and ending any
					// override, then sends command 82 on the work thread; the hold image and page
					// refresh change only after a successful send.
					if (m_cur_info.getBgType() != 3) {
						if (m_struMetaData.nProgramMode == 2) {
							// 2 Hold : 홀드해제처리
							m_struMetaData.nProgramMode = 0;
							SetProgramMode();

							m_struMetaData.bTempOverride = false;
							m_cur_info.setHold(false);
						} else {
							m_struMetaData.nProgramMode = 2;
							SetProgramMode();

							m_cur_info.setHold(true);
						}

						setThreadRunnable(new Runnable() {
							@Override
							public void run() {
								if (mCore.m_pTHZMng.SetThzInfo(82)) {
									SetUiRunnable(new Runnable() {
										@Override
										public void run() {
											if (m_cur_info.isHold() == true) {
												id_thz_hold.setImageResource(R.drawable.selector_control_bar_holdoff);
											} else {
												id_thz_hold.setImageResource(R.drawable.selector_control_bar_hold);
											}
											SetUiTimer(MSG_THZ_DATA_UPDATE, 0, null);
										}
									});
								}
							}
						});
					}
				}
				break;

			case R.id.id_thz_cancel:
				if (event.getAction() == MotionEvent.ACTION_UP) {
					SetUiTimer(MSG_THZ_MOVETOMAIN, 0, null);
				}
				break;

			case R.id.id_thz_set_temp: // 설정부분
				if (event.getAction() == MotionEvent.ACTION_UP) {
					SaveData();
				}
				break;

			case R.id.id_thz_exit:
				if (event.getAction() == MotionEvent.ACTION_UP) {
					quit();
				}
				break;

			default:
				break;
		}
		return false;
	}

	@Override
	public void updateView() {
	}

	/**
	 * Skipped while the fragment is stopping. Selects nActivePage, loads a THZ on the work thread
	 * whenever the user moves to a different page, and hands the indicator to the status bar.
	 */
	private void setPageIndicator() {
		if (isStopFragment()) {
			return;
		}

		if (mLPageIndicator != null) {
			mLPageIndicator.setCurrentItem(nActivePage);
			mLPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int state) {
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int position) {
					if (nActivePage != position) {
						nActivePage = position;
						setThreadEvent(CMD_THZ_ASYNC_LOAD, 0, position);
					}
				}
			});

			TCApp.getStatusBar().setPageInfo(mLPageIndicator);
		}
	}
}
