/*
 * Drives the thermostat screen by binding the hvac data manager's thermostats to a paging
 * dashboard, a room picker, a default-room picker and a device authentication list, and by sending
 * the user's setpoint, fan and mode changes through the protocol control. Data-manager callbacks
 * arrive in onThermostatInfoUpdate and are funneled onto mHandler as one coalesced
 * mRunnableUpdate, which fixes the launch mode and calls updateViews. mTitleViewType is the shared
 * screen state: clicks, page swipes and loads change it, and updateViews and updateTitleView read
 * it to pick panels, texts and buttons. A one-second background timer re-requests the thermostat
 * list every ten ticks, and the static m_userEvent flag mutes incoming updates for a few ticks
 * after each user action.
 */
package com.bratevo.tcandroid.module.unified.thermostat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.custom.DialogOutsideController;
import com.bratevo.tcandroid.module.unified.AuthenticationBaseFragment;
import com.bratevo.tcandroid.module.unified.DeviceSelectionView;
import com.bratevo.tcandroid.module.unified.UnifiedFragmentCommon;
import com.bratevo.tcandroid.module.unified.UnifiedMainModule;
import com.bratevo.tcandroid.module.unified.UnifiedModuleViewController;
import com.bratevo.tcandroid.module.unified.authentication.AuthenticationModule;
import com.bratevo.tcandroid.module.unified.protocol.UnifiedPropertyCommand;
import com.bratevo.tcandroid.module.unified.protocol.UnifiedPropertyDevice;
import com.bratevo.tcandroid.module.unified.protocol.UnifiedProtocolControl;
import com.bratevo.tcandroid.module.unified.thermostat.data.THERMOSTAT_THUMB_TYPE;
import com.bratevo.tcandroid.module.unified.thermostat.data.TITLE_VIEW_TYPE;
import com.bratevo.tcandroid.module.unified.thermostat.data.ThermostatInfo;
import com.bratevo.tcandroid.viewtype.ActionType;
import com.bratevo.tcandroid.viewtype.ViewType;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * onCreateView must run before any callback, because the data manager, every view and the
 * handler's targets are set there.
 */
public class FragmentThermostat extends UnifiedFragmentCommon implements ThermostatDataManager.OnThermostatInfoUpdateListener, AuthenticationBaseFragment.AuthenticationListener {
    private static String TAG = "FragmentThermostat";

    /**
     * Values of the int second argument of onThermostatInfoChanged: MODE_TYPE_FANMODE sends the
     * selected fan-mode index, MODE_TYPE_FRIENDLY_MODE the selected friendly-mode index, and any
     * other value, MODE_TYPE_DEFAULT included, sends nothing but still marks a user event.
     */
    public static final int MODE_TYPE_DEFAULT = 0;
    public static final int MODE_TYPE_FANMODE = 1;
    public static final int MODE_TYPE_FRIENDLY_MODE = 2;

    /**
     * Milliseconds a released setpoint thumb waits before its request is sent; a new release
     * inside this window replaces the pending request, so dragging in steps yields one request
     * carrying the last value.
     */
    private static final long DELAY_REQUEST = 2000;
    /**
     * Milliseconds after the last thumb release or onClearDualDim call before the adapter's dual
     * dim is cleared.
     */
    private static final long DELAY_DIM_CLEAR = 5000;

    /**
     * Message codes for mHandler; each is removed before it is queued again, so at most one of
     * each kind is pending.
     */
    private static final int MESSAGE_REQUEST_SET_TEMPERATURE = 1;
    private static final int MESSAGE_FADE_COLOR = 2;
    private static final int MESSAGE_CLEAR_DUAL_DIM = 3;

    int m_iReqCount = 0;//for update thermostat status after HTTP REST update(each 10sec)
    /**
     * Tick count between list requests; stays -1 until refreshThermostatUpdateTimer sets it, and
     * the timer is only created for a positive value.
     */
    int m_nCycleTime = -1;

    /**
     * Single-thread scheduler created by refreshThermostatUpdateTimer and shut down and nulled by
     * stopTimer; null means no timer is running.
     */
    private ScheduledExecutorService m_timer = null;

    private Context mContext = null;
    private ThermostatDataManager mThermostatDataManager = null;
    private ThermostatViewPager mThermostatViewPager = null;

    /**
     * Null until the first completed load in mRunnableUpdate, which sets TITLE_VIEW_TYPE_NONE when
     * the room has a default thermostat and TITLE_VIEW_TYPE_SELECT_ROOMLIST otherwise; the
     * default-room OK button can also set the latter. It decides whether the left title button
     * shows back or close and whether it leaves the screen.
     */
    private TITLE_VIEW_TYPE mLaunchViewType = null;
    private LinearLayout mNoThermostatMessage;
    private TextView mNoThermostatTitle;
    private TextView mNoThermostatBody;
    private ThermostatSelectRoomView mThermostatSelectRoomView = null;
    private ThermostatDefaultRoomView mThermostatDefaultRoomView = null;
    private LinearLayout mViewPageIndexLayout = null;

    private Button mTitleLeftButton = null;
    private TextView mTitleName = null;
    private Button mTitleRightButton = null;
    private TextView mDeviceSeledtionTitleName;
    private Button mDeviceSeledtionTitleRightButton;

    /**
     * Index of the dashboard page last reported by onPageSelected; drawDynamicAppsPageIndex
     * highlights the dot at this index.
     */
    private int mCurrentPagePosition = 0;
    /**
     * Screen state read by updateViews, updateTitleView and both title click listeners; starts on
     * the temperature dashboard.
     */
    private TITLE_VIEW_TYPE mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_TEMPERATURE;

    /**
     * True until the first onResume, which only repaints; later resumes ask for a fresh thermostat
     * list instead.
     */
    private boolean isFirstLoading = true;
    /**
     * Once set by a configuration change, onDestroyView keeps the selected thermostat instead of
     * clearing it.
     */
    private boolean mOrientationChanged;
    private View mRootView;

    private DeviceSelectionView mDeviceSelectionView;

    /**
     * Pop-up layout faded in by the right title button while the room picker shows, and faded out
     * by most other taps on the screen.
     */
    private LinearLayout mItemLayout;
    private ImageButton mAuthenticationBtn;
    private ImageButton mSettingsBtn;
    private ImageButton mItemDownBtn;
    private Dialog mErrorDialog;

    /**
     * Static, so one flag is shared by every instance of this fragment. Each user action sets it
     * and the timer clears it once m_iReqCount exceeds 3; while it is set, onThermostatInfoUpdate
     * drops incoming updates.
     */
    public static boolean m_userEvent = false;
    /**
     * Snapshot of the last error state seen by isNotiErrorStatus; -1 and empty strings, restored
     * by resetErrorFlag, mean no snapshot yet.
     */
    private int preConError = -1;
    private int preErrorFlag = -1;
    private String preErrorTitle = "";
    private String preErrorMessage = "";

    /**
     * Created with the no-argument constructor, so it runs messages on the looper of the thread
     * that builds the fragment; it sends debounced setpoints, paints the status background and
     * clears the dual dim.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_REQUEST_SET_TEMPERATURE:
                    ThermostatInfo thermostatInfo = (ThermostatInfo) msg.obj;
                    // arg1 holds the ordinal of the thumb type chosen in
                    // onThermostatDashboardTouchEvent, so this lookup restores that type.
                    THERMOSTAT_THUMB_TYPE type = THERMOSTAT_THUMB_TYPE.values()[msg.arg1];
                    Log.d(TAG, "handleMessage: MESSAGE_REQUEST_SET_TEMPERATURE, type : " + type + ", thermostatInfo: " + thermostatInfo);

                    // A warning error is shown to the user, but the request below is still sent.
                    if (thermostatInfo.isWarningError()) {
                        showErrorMessage(thermostatInfo);
                    }
                    // Dual auto sends heat-to and cool-to together whichever thumb moved;
                    // otherwise the thumb type picks which single setpoint is sent.
                    if (thermostatInfo.isDualAuto()) {
                        mUnifiedProtocolControl.requestThermostatSetAutoTemperature(thermostatInfo.mDeviceId, thermostatInfo.mCCSId,
                                thermostatInfo.mUnifiedId, thermostatInfo.getHeatToTemperature(), thermostatInfo.getCoolToTemperature());
                    } else if (THERMOSTAT_THUMB_TYPE.THERMOSTAT_THUMB_TYPE_HEATING == type) {
                        mUnifiedProtocolControl.requestThermostatSetHeatToTemperature(thermostatInfo.mDeviceId, thermostatInfo.mCCSId,
                                thermostatInfo.mUnifiedId, thermostatInfo.getHeatToTemperature());
                    } else if (THERMOSTAT_THUMB_TYPE.THERMOSTAT_THUMB_TYPE_COOLING == type) {
                        mUnifiedProtocolControl.requestThermostatSetCoolToTemperature(thermostatInfo.mDeviceId, thermostatInfo.mCCSId,
                                thermostatInfo.mUnifiedId, thermostatInfo.getCoolToTemperature());
                    } else if (THERMOSTAT_THUMB_TYPE.THERMOSTAT_THUMB_TYPE_SINGLE == type) {
                        // A single thumb targets cool-to or heat-to by the thermostat's single
                        // mode; any other single mode sends the heat-to value as the desired auto
                        // temperature.
                        if (thermostatInfo.isSingleCoolTo()) {
                            mUnifiedProtocolControl.requestThermostatSetCoolToTemperature(thermostatInfo.mDeviceId, thermostatInfo.mCCSId,
                                    thermostatInfo.mUnifiedId, thermostatInfo.getCoolToTemperature());
                        } else if (thermostatInfo.isSingleHeatTo()) {
                            mUnifiedProtocolControl.requestThermostatSetHeatToTemperature(thermostatInfo.mDeviceId, thermostatInfo.mCCSId,
                                    thermostatInfo.mUnifiedId, thermostatInfo.getHeatToTemperature());
                        } else {
                            mUnifiedProtocolControl.requestThermostatSetDesiredAutoTemperature(thermostatInfo.mDeviceId, thermostatInfo.mCCSId,
                                    thermostatInfo.mUnifiedId, thermostatInfo.getHeatToTemperature());
                        }
                    }
                    break;
                case MESSAGE_FADE_COLOR:
                    ThermostatInfo fadeColorInfo = (ThermostatInfo) msg.obj;
                    // The current status both picks the panel drawable and is passed to the fade
                    // animation; a null drawable leaves the background as it is.
                    int iColor = fadeColorInfo.getCurrentStatus();
                    Drawable fadeDrawable = ThermostatInfo.getStatusPanel(mContext, iColor);
                    if (null != fadeDrawable) {
                        // Fades only when the state changed, so repeated refreshes with the same
                        // status just set the background again without animation.
                        if (fadeColorInfo.hasStateChanged()) {
                            UnifiedMainModule.startFadeThermostatColorAnimation(mThermostatViewPager, fadeDrawable, iColor);
                        } else {
                            mThermostatViewPager.setBackground(fadeDrawable);
                        }
                    }
                    break;
                case MESSAGE_CLEAR_DUAL_DIM:
                    // Relies on the pager holding the ThermostatPagerAdapter installed in
                    // populateViewForOrientation.
                    ThermostatPagerAdapter pagerAdapter = (ThermostatPagerAdapter) mThermostatViewPager.getAdapter();
                    pagerAdapter.clearDualDim();
                    break;
                default:
                    break;

            }
        }
    };
    /**
     * Posted through mHandler after data changes; every poster removes any pending copy first, so
     * a burst of updates runs it once. It does nothing until the data manager reports loading
     * done.
     */
    private Runnable mRunnableUpdate = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "mRunnableUpdate, run: ");
            if (mThermostatDataManager.isLoadingDone()) {
                // First completed load only: a room with a default thermostat launches straight to
                // the dashboard, otherwise the room list becomes the launch screen.
                if (null == mLaunchViewType) {
                    mLaunchViewType = mThermostatDataManager.hasDefaultRoomsThermosatatInfo() ? TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_NONE : TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_SELECT_ROOMLIST;
                    updateTitleView();
                }
                // While the device authentication list is open the views are refreshed but
                // onDataLoaded is not called.
                if (isShowingDeviceList()) {
                    updateViews();
                } else {
                    if (mThermostatDataManager.hasDefaultRoomsThermosatatInfo()) {
                        updateViews();
                    } else if (!mThermostatDataManager.hasSelectedThermostatInfo() && TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_DEFAULT_ROOMLIST != mTitleViewType) {
                        showSelectThermostatList();
                        updateViews();
                    } else {
                        updateViews();
                    }
                    onDataLoaded();
                }

            }
        }
    };
    private Runnable mRunnableUnableConnect = new Runnable() {
        @Override
        public void run() {
            if (null != mErrorDialog) {
                mErrorDialog.show();
            }
        }
    };

    /**
     * The context is kept for resources, fonts, the error dialog and the page index views.
     */
    public FragmentThermostat(Context context, UnifiedModuleViewController.UnifiedModuleViewControllerListener unifiedModuleViewControllerListener, UnifiedProtocolControl unifiedProtocolControl) {
        super(ViewType.DEFAULT, ActionType.DEFAULT, unifiedModuleViewControllerListener, unifiedProtocolControl);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d(TAG, "onCreateView: savedInstanceState : " + savedInstanceState);

        // The listener is set before any request below goes out, so every response reaches this
        // fragment; the default flag and thermostat infos are reset before the views are built.
        mThermostatDataManager = (ThermostatDataManager) mUnifiedProtocolControl.getDataManager("hvac");
        mThermostatDataManager.setListener(this);
        mThermostatDataManager.setDefaultReceived(false);
        mThermostatDataManager.setNullThermostatInfos();

        // Needs mThermostatDataManager already set, since the pager adapter and the first
        // updateViews read it.
        mRootView = populateViewForOrientation();

        // The observer and the command id registered here are removed in onDestroyView with the
        // same arguments; the default-thermostat, list and device-list requests answer through the
        // listener set above.
        mUnifiedProtocolControl.registerObserver("hvac");
        mUnifiedProtocolControl.requestDefaultThermostat(getCurrentRoomId());
        mUnifiedProtocolControl.requestThermostatList();
        mUnifiedProtocolControl.requestDeviceList("subsystem");
        mUnifiedProtocolControl.requestRegisterCommand("hvac", 55175);

        return mRootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged");
        // Read by onDestroyView to keep the selected thermostat across the view rebuild.
        mOrientationChanged = true;
    }

    @Override
    public void dispatchTouchEvent(MotionEvent event) {
    }

    @Override
    public void updateView() {

    }

    private View populateViewForOrientation() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // getView() is still null during the first onCreateView, so clearing only applies when an
        // existing view is rebuilt.
        ViewGroup viewGroup = (ViewGroup) getView();
        if (viewGroup != null) {
            viewGroup.removeAllViewsInLayout();
        }

        // Inflated against the parent for its layout params but not attached; onCreateView returns
        // it as the fragment view.
        View rootView = inflater.inflate(R.layout.fragment_thermostat, viewGroup, false);
        Typeface typefaceItalic = ClassCommon.getFont(mContext);
        mNoThermostatMessage = (LinearLayout) rootView.findViewById(R.id.message_noti_layout);
        mNoThermostatTitle = (TextView) rootView.findViewById(R.id.message_noti_title);
        mNoThermostatBody = (TextView) rootView.findViewById(R.id.message_noti_body);
        mNoThermostatTitle.setTypeface(typefaceItalic);
        mNoThermostatBody.setTypeface(typefaceItalic);
        rootView.findViewById(R.id.bottom_button_layout).setBackgroundResource(R.drawable.blackpanel);
        mThermostatViewPager = (ThermostatViewPager) rootView.findViewById(R.id.thermostat_viewpager);
        // The adapter starts from whatever thermostat the data manager holds as selected;
        // updateViews later pushes newer info into it.
        ThermostatPagerAdapter pagerAdapter = new ThermostatPagerAdapter(mContext, mThermostatDataManager.getSelectedThermostatInfo());
        pagerAdapter.setOnThermostatPagerAdapterListener(new ThermostatPagerAdapter.OnThermostatPagerAdapterListener() {

            @Override
            public void onThermostatDashboardTouchEvent(THERMOSTAT_THUMB_TYPE type, ThermostatInfo thermostatInfo, boolean isTouch) {
                // A thermostat in error or with a connection error only shows the error; the touch
                // flag is not set and nothing is queued.
                if (thermostatInfo.isThermostatError() || thermostatInfo.hasConStatusConnectionError()) {
                    showErrorMessage(thermostatInfo);
                    return;
                }

                // While this flag is set, onThermostatInfoUpdate ignores incoming data, so a
                // refresh cannot move the thumb under the finger.
                mThermostatViewPager.setThermostatDashboardTouched(isTouch);
                boolean isSingleDesiredAuto = thermostatInfo.isSingleDesiredAuto();

                Log.d(TAG, "[SLIDER] onThermostatDashboardTouchEvent: type : " + type + ", isTouch : " + isTouch + ", thermostatInfo : " + thermostatInfo + ", isSingleDesiredAuto : " + isSingleDesiredAuto);
                // On release the previous pending request is dropped and a new one queued after
                // DELAY_REQUEST, so only the last release inside a 2000 ms window is sent.
                if (!isTouch) {
                    mHandler.removeMessages(MESSAGE_REQUEST_SET_TEMPERATURE);

                    int iOrgType = type.ordinal();
                    // A single desired-auto thumb is queued with the single thumb type, so the
                    // handler routes it to the desired-auto request.
                    if (isSingleDesiredAuto) {
                        type = THERMOSTAT_THUMB_TYPE.THERMOSTAT_THUMB_TYPE_SINGLE;
                        iOrgType = type.ordinal();
                    }

                    // arg1 carries the thumb type ordinal and obj the info; the handler reads the
                    // setpoints from this object when the message fires, not now.
                    Message msgRequest = mHandler.obtainMessage(MESSAGE_REQUEST_SET_TEMPERATURE, iOrgType, -1, thermostatInfo);
                    mHandler.sendMessageDelayed(msgRequest, DELAY_REQUEST);

                    {
                        // Each release restarts the DELAY_DIM_CLEAR countdown to clearing the dual
                        // dim.
                        mHandler.removeMessages(MESSAGE_CLEAR_DUAL_DIM);
                        Message msgClearDim = mHandler.obtainMessage(MESSAGE_CLEAR_DUAL_DIM);
                        mHandler.sendMessageDelayed(msgClearDim, DELAY_DIM_CLEAR);
                    }

                }
                // Every touch event, pressed or released, marks a user event and resets the timer
                // count, so list refreshes and incoming updates stay paused while the user
                // adjusts.
                m_userEvent = true;
                refreshThermostatUpdateTimer(10);
            }

            @Override
            public void onThermostatInfoChanged(ThermostatInfo currentThermostatInfo, int fanMode) {
                Log.d(TAG, "onThermostatInfoChanged: " + fanMode);
                // The mode constant only chooses the request; the index sent is the one already
                // stored on the info object.
                if (fanMode == MODE_TYPE_FANMODE) {
                    mUnifiedProtocolControl.requestThermostatSetFanMode(currentThermostatInfo.mDeviceId, currentThermostatInfo.mCCSId,
                            currentThermostatInfo.mUnifiedId, currentThermostatInfo.mSelectedFanModeIndex);
                } else if (fanMode == MODE_TYPE_FRIENDLY_MODE) {
                    mUnifiedProtocolControl.requestThermostatSetFriendlyMode(currentThermostatInfo.mDeviceId, currentThermostatInfo.mCCSId,
                            currentThermostatInfo.mUnifiedId, currentThermostatInfo.mSelectedFreidnlyModeIndex);
                }
                m_userEvent = true;
                refreshThermostatUpdateTimer(10);
            }

            @Override
            public void onManualAdjustError(ThermostatInfo thermostatInfo) {
                // Only a non-zero error flag is shown; a zero flag is ignored.
                int iErrorFlag = thermostatInfo.getErrorFlag();
                if (iErrorFlag != 0) {
                    showErrorMessage(thermostatInfo);
                }
            }

            @Override
            public void onManualAdjustAction() {
                m_userEvent = true;
                refreshThermostatUpdateTimer(10);
            }

            @Override
            public void onClearDualDim() {
                // Same countdown as after a thumb release: any pending clear is replaced by one
                // DELAY_DIM_CLEAR later.
                mHandler.removeMessages(MESSAGE_CLEAR_DUAL_DIM);
                Message msgClearDim = mHandler.obtainMessage(MESSAGE_CLEAR_DUAL_DIM);
                mHandler.sendMessageDelayed(msgClearDim, DELAY_DIM_CLEAR);
            }

            @Override
            public void onNotiCommonError(ThermostatInfo thermostatInfo) {
                showErrorMessage(thermostatInfo);
            }

        });
        mThermostatViewPager.setAdapter(pagerAdapter);
        mThermostatViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // drawDynamicAppsPageIndex reads this position, so it is stored before the dots
                // are redrawn.
                mCurrentPagePosition = position;
                drawDynamicAppsPageIndex();
                // Page 0 is the temperature dashboard; page 1 is the friendly-mode page when the
                // selected thermostat has one, else fan mode; later pages are fan mode. E.g. with
                // friendly mode, pages 0, 1, 2 give temperature, friendly mode, fan mode.
                if (mCurrentPagePosition == 0) {
                    mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_TEMPERATURE;
                } else if (1 == mCurrentPagePosition) {
                    if (mThermostatDataManager.getSelectedThermostatInfo().hasFriendlyMode()) {
                        mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_FRIENDLY_MODE;
                    } else {
                        mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_FANMODE;
                    }
                } else {
                    mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_FANMODE;
                }
                updateTitleView();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }

        });

        mThermostatSelectRoomView = (ThermostatSelectRoomView) rootView.findViewById(R.id.thermostat_select_room);
        mThermostatSelectRoomView.setOnThermostatSelectRoomViewListener(new ThermostatSelectRoomView.OnThermostatSelectRoomViewListener() {

            @Override
            public void onThermostatSelectedRoom(ThermostatInfo currentThermostatInfo) {
                // Any pick or touch in the room list fades out the item layout.
                if (mItemLayout != null) {
                    UnifiedMainModule.startFadeOutAnimation(mItemLayout);
                }
                // A thermostat whose connection status is not OK is not selected; its own
                // connection error text is shown, or a stock message when that text is empty.
                if (!currentThermostatInfo.isConstatusOK()) {
                    String conError = currentThermostatInfo.getConError();
                    if (TextUtils.isEmpty(conError)) {
                        conError = mContext.getResources().getString(R.string.unalbe_to_connect_message_thermostat);
                    }
                    showUnableToConnect(conError);
                    return;
                }

                if (currentThermostatInfo.isThermostatError() || currentThermostatInfo.hasConStatusConnectionError()) {
                    showErrorMessage(currentThermostatInfo);
                    return;
                } else {
                    // Clearing the snapshot makes isNotiErrorStatus report any existing error of
                    // the newly chosen thermostat on the next updateViews.
                    resetErrorFlag();
                }

                // The state switches to the temperature page before updateViews, so the dashboard
                // branch refreshes the pager and the title.
                mThermostatDataManager.setSelectedThermostatInfo(currentThermostatInfo);
                mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_TEMPERATURE;
                updateViews();
                if (mThermostatSelectRoomView != null) {
                    mThermostatSelectRoomView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTouch() {
                if (mItemLayout != null) {
                    UnifiedMainModule.startFadeOutAnimation(mItemLayout);
                }
            }
        });

        mThermostatDefaultRoomView = (ThermostatDefaultRoomView) rootView.findViewById(R.id.thermostat_default_room);
        mThermostatDefaultRoomView.setVisibility(View.GONE);
        mThermostatDefaultRoomView.setOnThermostatDefaultRoomViewListener(new ThermostatDefaultRoomView.OnThermostatDefaultRoomViewListener() {

            @Override
            public void onThermostatDefaultRoomView(ThermostatInfo currentThermostatInfo) {
                // Only records the pick; the default is sent when the right title button is
                // pressed in DEFAULT_ROOMLIST.
                mThermostatDataManager.setSelectedDefaultRoomThermostatInfo(currentThermostatInfo);
            }
        });
        mViewPageIndexLayout = (LinearLayout) rootView.findViewById(R.id.viewpager_index);

        mItemLayout = (LinearLayout) rootView.findViewById(R.id.item_up_layout);
        mAuthenticationBtn = (ImageButton) rootView.findViewById(R.id.item_add_btn);
        mSettingsBtn = (ImageButton) rootView.findViewById(R.id.reorder_btn);
        mSettingsBtn.setVisibility(View.VISIBLE);
        mAuthenticationBtn.setImageResource(R.drawable.authen_n);
        mSettingsBtn.setImageResource(R.drawable.settings_n);
        mItemDownBtn = (ImageButton) rootView.findViewById(R.id.item_down_btn);
        mItemDownBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                UnifiedMainModule.startFadeOutAnimation(mItemLayout);
            }
        });

        mDeviceSelectionView = (DeviceSelectionView) rootView.findViewById(R.id.device_selection);
        mDeviceSelectionView.setOnLightingDeviceSelectionViewListener(new DeviceSelectionView.OnLightingDeviceSelectionViewListener() {

            @Override
            public void onLightingDeviceSelection(AuthenticationModule info) {
                // Off-site sessions do not open the authentication view; the not-supported notice
                // is shown instead.
                if (TCApp.getInstance().getTCCore().m_bOffSite) {
                    showAuthNotSupported(null);
                    return;
                }
                // A device with a connection failure shows its own error text, or the stock
                // title-with-message string, and the auth view stays closed.
                if (info.hasConnectionFailure()) {
                    String conError = info.getConError();
                    if (TextUtils.isEmpty(conError)) {
                        conError = mContext.getResources().getString(R.string.unalbe_to_connect_title_with_message_thermostat);
                    }
                    showUnableToConnect(conError);
                } else {
                    // setTitleViewType maps the device's auth type to a title state before the
                    // title is redrawn.
                    showAuthenticationView("hvac", info);
                    setTitleViewType(info);
                    updateTitleView();
                }
            }

        });
        mDeviceSeledtionTitleName = (TextView) mDeviceSelectionView.findViewById(R.id.title_name);
        mDeviceSeledtionTitleName.setTypeface(typefaceItalic);
        // Wired to the shared left title listener, so leaving the device list here behaves as the
        // main left button does.
        mDeviceSeledtionTitleRightButton = (Button) mDeviceSelectionView.findViewById(R.id.title_left_button);
        mDeviceSeledtionTitleRightButton.setOnClickListener(mTitleLeftOnClickListener);

        // Created on each view build with this fragment as its listener; updateViews calls its
        // updateView while an auth or module state is active.
        mAuthenticationBaseFragment = new AuthenticationBaseFragment(mUnifiedProtocolControl, this);

        mTitleLeftButton = (Button) rootView.findViewById(R.id.title_left_button);
        mTitleLeftButton.setOnClickListener(mTitleLeftOnClickListener);
        mTitleName = (TextView) rootView.findViewById(R.id.title_name);
        mTitleName.setTypeface(typefaceItalic);
        mTitleRightButton = (Button) rootView.findViewById(R.id.title_right_button);
        mTitleRightButton.setOnClickListener(mTitleRightOnClickListener);
        mAuthenticationBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Refreshes the device list before showing it, then switches to module selection
                // so the title shows device setup and the right button is hidden.
                updateDeviceListView();
                mDeviceSelectionView.setVisibility(View.VISIBLE);
                if (mItemLayout != null) {
                    UnifiedMainModule.startFadeOutAnimation(mItemLayout);
                }
                mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_MOUDLE_SELECTION;
                updateTitleView();
            }
        });
        mSettingsBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opens the default-room editor; updateViews then fills it with all thermostats
                // and the current default because it is now visible.
                if (mThermostatDefaultRoomView != null) {
                    mThermostatDefaultRoomView.setVisibility(View.VISIBLE);
                }
                if (mItemLayout != null) {
                    UnifiedMainModule.startFadeOutAnimation(mItemLayout);
                }
                mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_DEFAULT_ROOMLIST;
                updateViews();
            }
        });

        // First paint of the freshly built views with the current mTitleViewType.
        updateViews();
        // Dialog built once per view build with fixed unable-to-connect texts; onDestroy dismisses
        // it.
        mErrorDialog = new Dialog(mContext);
        mErrorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mErrorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mErrorDialog.setContentView(R.layout.dialog_layout_one_button);
        DialogOutsideController.setOutsideTouch(mErrorDialog);
        TextView titleName = (TextView) mErrorDialog.findViewById(R.id.dialog_title);
        titleName.setText(R.string.unalbe_to_connect_dialog_title);
        TextView contentName = (TextView) mErrorDialog.findViewById(R.id.dialog_msg);
        contentName.setText(R.string.unalbe_to_connect_dialog_message_thermostat);
        View okButton = mErrorDialog.findViewById(R.id.dialog_btn2);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mErrorDialog.dismiss();
            }
        });

        return rootView;
    }

    private void setTitleViewType(AuthenticationModule authenticationInfo) {
        // Authenticated devices go to the auth main view; otherwise auth type 1 picks web view or
        // email input, 2 email or PIN input, 3 user name and password, 4 method selection. Any
        // other type leaves mTitleViewType unchanged.
        int iType = authenticationInfo.getAuthType();
        if (authenticationInfo.isAuthenticated()) {
            mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_AUTHENTICATION_MAIN;
        } else {
            if (1 == iType) {
                if (authenticationInfo.isSupportSSHWebView()) {
                    mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_WEB_VIEW;
                } else {
                    mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_EMAIL_INPUT;
                }
            } else if (2 == iType) {
                if (authenticationInfo.isEmailType()) {
                    mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_EMAIL_INPUT;
                } else {
                    mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_PIN_INPUT;
                }
            } else if (3 == iType) {
                mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_USER_NAME_PASS_INPUT;
            } else if (4 == iType) {
                mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_METHOD_AUTHENTICATION;
            }
        }
    }

    private void showSelectThermostatList() {
        // Shows the picker and resets the pager to page 0 but does not repaint; callers run
        // updateViews or updateTitleView afterwards.
        if (mThermostatSelectRoomView != null) {
            mThermostatSelectRoomView.setVisibility(View.VISIBLE);
        }
        mThermostatViewPager.setCurrentItem(0);

        ThermostatPagerAdapter pagerAdapter = (ThermostatPagerAdapter) mThermostatViewPager.getAdapter();
        if (null != pagerAdapter) {
            pagerAdapter.clearEcoView();
        }

        mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_SELECT_ROOMLIST;
    }

    @Override
    public void onThermostatInfoUpdate(boolean isListUpdate) {
        Log.d(TAG, "onThermostatInfoUpdate, isListUpdate : " + isListUpdate);

        // While a user event is active, updates are dropped; the timer clears the flag a few ticks
        // later and its next list request brings fresh data.
        if (m_userEvent) {
            return;
        }

        // Updates are also dropped while a dashboard thumb is held.
        if (!mThermostatViewPager.isThermostatDashboardTouched()) {
            final FragmentActivity activity = getActivity();
            if (activity != null) {
                // Non-list updates first go to the authentication fragment on the UI thread, and a
                // true result requests the thermostat list again. Either way the update runnable
                // is posted with any pending copy removed, so a burst of callbacks runs it once.
                if (!isListUpdate && mAuthenticationBaseFragment != null) {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (mAuthenticationBaseFragment.onUICallbackUpdated(mThermostatDataManager.getAuthenticationModuleList())) {
                                // Reset Thermostat list
                                mUnifiedProtocolControl.requestThermostatList();
                            }
                            mHandler.removeCallbacks(mRunnableUpdate);
                            mHandler.post(mRunnableUpdate);
                        }

                    });
                } else {
                    mHandler.removeCallbacks(mRunnableUpdate);
                    mHandler.post(mRunnableUpdate);
                }

            } else {
                Log.d(TAG, "onThermostatInfoUpdate: activity is null.");
            }
        }
    }

    @Override
    public void onDataLoadFailed(final UnifiedPropertyCommand errCommand) {
        Log.d(TAG, "onDataLoadFailed, command : " + errCommand);
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // onDataLoaded runs for every failed command; only a failed device-list fetch
                    // changes state.
                    onDataLoaded();
                    if (errCommand.isGetDeviceList()) {
                        // A failed device list falls back to the room picker with the default
                        // marked received and the infos initialised, then reruns the update so the
                        // picker or the no-thermostat message appears.
                        mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_SELECT_ROOMLIST;
                        mThermostatDataManager.setDefaultReceived(true);
                        mThermostatDataManager.initThermostatInfos();
                        mHandler.removeCallbacks(mRunnableUpdate);
                        mHandler.post(mRunnableUpdate);
                    }
                }

            });
        }
    }

    private String getCurrentRoomId() {
        // The core's running room id as text, e.g. 12 becomes "12"; used for the
        // default-thermostat request and for setting the default.
        int iID = mCore.m_nRunRoomID;
        return String.valueOf(iID);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "[devlog] onResume!! isFirstLoading : " + isFirstLoading);
        // The first resume after creation only repaints, and only if data finished loading
        // already; later resumes ask for a fresh list.
        if (isFirstLoading) {
            isFirstLoading = false;
            if (mThermostatDataManager.isLoadingDone()) {
                mHandler.removeCallbacks(mRunnableUpdate);
                mHandler.post(mRunnableUpdate);
            }
        } else {
            mUnifiedProtocolControl.requestThermostatList();
        }

        super.onResume();
        // Starts the refresh timer if none runs, or restarts its count, so the next list request
        // is about ten ticks away.
        refreshThermostatUpdateTimer(10);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Undoes the registrations made in onCreateView.
        mUnifiedProtocolControl.requestUnregisterCommand("hvac", 55175);
        mUnifiedProtocolControl.unregisterObserver("hvac");

        // A real teardown clears the selection, so a later view starts without a selected
        // thermostat; after a configuration change the selection is kept.
        if (!mOrientationChanged) {
            mThermostatDataManager.setSelectedThermostatInfo(null);
        }
        // The timer task touches this fragment's fields, so it is stopped with the view.
        stopTimer();

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {

        // stopTimer runs again here; after onDestroyView it finds m_timer null and only logs.
        if (null != mErrorDialog) {
            mErrorDialog.dismiss();
        }

        if (mThermostatViewPager != null) {
            mThermostatViewPager.clearOnPageChangeListeners();
        }
        stopTimer();
        super.onDestroy();
    }

    private void updateDeviceListView() {
        Log.d(TAG, "updateDeviceListView: ");
        if (mDeviceSelectionView != null) {
            // Feeds the data manager's authentication module list to the device picker.
            mDeviceSelectionView.updateDeviceInfos(mThermostatDataManager.getAuthenticationModuleList());
        }
    }

    private void updateViews() {
        Log.d(TAG, "updateViews: mTitleViewType : " + mTitleViewType);
        // Auth and module-selection states refresh the auth fragment and device list, dashboard
        // states refresh the pager, and the room-list state only toggles the no-thermostat
        // message; every state then runs the shared steps below.
        if (mTitleViewType == TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_MOUDLE_SELECTION || mTitleViewType.isAuthenticattionType()) {
            updateAuthenticationView();
            updateDeviceListView();
        } else if ((TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_TEMPERATURE == mTitleViewType)
                || (TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_FRIENDLY_MODE == mTitleViewType)
                || (TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_FANMODE == mTitleViewType)) {
            // The no-thermostat message shows only once loading is done and the manager has no
            // thermostats; while loading it stays hidden.
            if (mThermostatDataManager.hasSelectedThermostatInfo()) {
                mNoThermostatMessage.setVisibility(View.GONE);
                ThermostatInfo selectedThermostatInfo = mThermostatDataManager.getSelectedThermostatInfo();
                Log.d(TAG, "updateViews: selectedThermostatInfo : " + selectedThermostatInfo);
                if (null != mThermostatViewPager) {
                    if (selectedThermostatInfo != null) {
                        // Any pending color message is replaced, so only the latest status is
                        // painted.
                        mHandler.removeMessages(MESSAGE_FADE_COLOR);
                        Message msgFade = mHandler.obtainMessage(MESSAGE_FADE_COLOR, selectedThermostatInfo);
                        mHandler.sendMessage(msgFade);
                    }
                    ThermostatPagerAdapter pagerAdapter = (ThermostatPagerAdapter) mThermostatViewPager.getAdapter();
                    if (null != pagerAdapter) {
                        pagerAdapter.updateThermostatInfo(mThermostatDataManager.getSelectedThermostatInfo());
                    }

                    // Errors are shown only when isNotiErrorStatus sees a change from the last
                    // snapshot, so the same error is not shown again on each refresh.
                    boolean bNotiError = isNotiErrorStatus(selectedThermostatInfo);

                    if (bNotiError) {
                        showErrorMessage(selectedThermostatInfo);
                    }
                }
            } else {
                Log.d(TAG, "updateViews: no current thermostat info");
                if (mThermostatDataManager.isNoThermostatInfo() && mThermostatDataManager.isLoadingDone()) {
                    mNoThermostatMessage.setVisibility(View.VISIBLE);
                } else {
                    mNoThermostatMessage.setVisibility(View.GONE);
                }
            }
        } else if (TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_SELECT_ROOMLIST == mTitleViewType) {
            if (mThermostatDataManager.isNoThermostatInfo() && mThermostatDataManager.isLoadingDone()) {
                mNoThermostatMessage.setVisibility(View.VISIBLE);
            } else {
                mNoThermostatMessage.setVisibility(View.GONE);
            }
        }

        // Page dots, visible pickers and the title are refreshed for every state.
        initDynamicAppsPageIndex();

        // Hidden pickers are not refilled; they get data when shown and updateViews runs again.
        if (mThermostatSelectRoomView != null && mThermostatSelectRoomView.getVisibility() == View.VISIBLE) {
            mThermostatSelectRoomView.updateThermostatInfos(mThermostatDataManager.getThermostatInfos());
        }

        if (mThermostatDefaultRoomView != null && mThermostatDefaultRoomView.getVisibility() == View.VISIBLE) {
            mThermostatDefaultRoomView.updateThermostatInfos(mThermostatDataManager.getThermostatInfos(), mThermostatDataManager.getSelectedDefaultThermostatInfo());
        }

        updateTitleView();
        Log.d(TAG, "updateViews, end : mTitleViewType : " + mTitleViewType);
    }

    // Returns true when the error state changed since the last check, so a new error should be shown.
    private boolean isNotiErrorStatus(ThermostatInfo currentThermostatInfo) {
        // Trace: after resetErrorFlag the snapshot is -1 with empty texts, so a connection error
        // alone does not count, but a flag above 0 whose title or message differs from those texts
        // does. With a snapshot flag of 0, any flag above 0 counts; with a flag already above 0,
        // only a title or message change counts.
        boolean bNotiError = false;
        try {
            if (preConError == 0 && currentThermostatInfo.hasConStatusConnectionError()) {
                bNotiError = true;
            }

            if (preErrorFlag == 0) {
                if (currentThermostatInfo.getErrorFlag() > 0) {
                    bNotiError = true;
                }
            } else {
                if (currentThermostatInfo.getErrorFlag() > 0) {
                    try {
                        if (!TextUtils.equals(preErrorTitle, currentThermostatInfo.getErrorTitle())) {
                            bNotiError = true;
                        }
                        if (!TextUtils.equals(preErrorMessage, currentThermostatInfo.getErrorMessage())) {
                            bNotiError = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // The snapshot is updated on every call, whether or not an error was reported; an
            // exception returns false and may leave it partly updated.
            preConError = currentThermostatInfo.getConStatus();
            preErrorFlag = currentThermostatInfo.getErrorFlag();
            preErrorTitle = currentThermostatInfo.getErrorTitle();
            preErrorMessage = currentThermostatInfo.getErrorMessage();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return bNotiError;
    }

    private void updateAuthenticationView() {
        if (mAuthenticationBaseFragment != null) {
            mAuthenticationBaseFragment.updateView();
        }
    }

    private void initDynamicAppsPageIndex() {
        // Room-list states hide the dots; other states rebuild one dot per adapter page and redraw
        // them.
        if ((TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_SELECT_ROOMLIST != mTitleViewType) && (TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_DEFAULT_ROOMLIST != mTitleViewType)) {
            ThermostatPagerAdapter pagerAdapter = (null == mThermostatViewPager) ? null : (ThermostatPagerAdapter) mThermostatViewPager.getAdapter();
            if ((null != pagerAdapter) && (null != mViewPageIndexLayout)) {
                // Removing first keeps the dot count equal to the adapter count, e.g. 3 pages give
                // 3 dots whatever the previous count was.
                mViewPageIndexLayout.removeAllViews();
                Resources resources = mContext.getResources();
                int iBtnWidth = resources.getDimensionPixelSize(R.dimen.thermostat_viewpager_index_width);
                int iBtnHeight = resources.getDimensionPixelSize(R.dimen.thermostat_viewpager_index_height);
                int iBtnPadding = resources.getDimensionPixelSize(R.dimen.thermostat_viewpager_index_padding);
                int iItemSize = pagerAdapter.getCount();
                for (int i = 0; i < iItemSize; i++) {
                    ImageView pageIndex = new ImageView(mContext);
                    LinearLayout.LayoutParams lllayoutParams = new LinearLayout.LayoutParams(iBtnWidth, iBtnHeight);
                    pageIndex.setLayoutParams(lllayoutParams);
                    pageIndex.setPadding(iBtnPadding, 0, iBtnPadding, 0);
                    mViewPageIndexLayout.addView(pageIndex);
                }
                drawDynamicAppsPageIndex();
            }
        } else {
            if (null != mViewPageIndexLayout) {
                mViewPageIndexLayout.setVisibility(View.GONE);
            }
        }
    }

    private void drawDynamicAppsPageIndex() {
        if (null != mViewPageIndexLayout) {
            ViewGroup indexPageLayout = mViewPageIndexLayout;
            int iIndexCount = indexPageLayout.getChildCount();
            // One page or none hides the dots; otherwise the dot at mCurrentPagePosition uses
            // pgl_1 and the rest pgl_0, e.g. 3 dots with position 1 light the middle one.
            if (iIndexCount <= 1) {
                mViewPageIndexLayout.setVisibility(View.GONE);
            } else {
                mViewPageIndexLayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < iIndexCount; i++) {
                    ImageView iv = (ImageView) indexPageLayout.getChildAt(i);
                    if (i == mCurrentPagePosition) {
                        iv.setImageResource(R.drawable.pgl_1);
                    } else {
                        iv.setImageResource(R.drawable.pgl_0);
                    }
                }
            }
        }
    }

    private void updateTitleView() {
        Log.d(TAG, "updateTitleView: mTitleViewType : " + mTitleViewType);
        // On the dashboard the left button is back when the screen launched into the room list,
        // since back then returns to the list, and close otherwise; in the room list it is the
        // reverse. Nothing changes while mLaunchViewType is still null.
        if (null != mTitleLeftButton) {
            switch (mTitleViewType) {
                case TITLE_VIEW_TYPE_TEMPERATURE:
                case TITLE_VIEW_TYPE_FRIENDLY_MODE:
                case TITLE_VIEW_TYPE_FANMODE: {
                    if (null != mLaunchViewType) {
                        if (TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_SELECT_ROOMLIST == mLaunchViewType) {
                            mTitleLeftButton.setBackgroundResource(R.drawable.back_button_selector);
                        } else {
                            mTitleLeftButton.setBackgroundResource(R.drawable.close_button_selector);
                        }
                    }
                    break;
                }
                case TITLE_VIEW_TYPE_SELECT_ROOMLIST: {
                    if (null != mLaunchViewType) {
                        if (TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_SELECT_ROOMLIST == mLaunchViewType) {
                            mTitleLeftButton.setBackgroundResource(R.drawable.close_button_selector);
                        } else {
                            mTitleLeftButton.setBackgroundResource(R.drawable.back_button_selector);
                        }
                    }
                    break;
                }
                case TITLE_VIEW_TYPE_DEFAULT_ROOMLIST:
                case TITLE_VIEW_TYPE_MOUDLE_SELECTION: {
                    mTitleLeftButton.setBackgroundResource(R.drawable.back_button_selector);
                    break;
                }
                default:
                    break;
            }
        }

        // The dashboard title shows the selected thermostat's name and is left unchanged when none
        // is selected.
        if (mTitleName != null) {
            switch (mTitleViewType) {
                case TITLE_VIEW_TYPE_TEMPERATURE: {
                    if (mThermostatDataManager.hasSelectedThermostatInfo()) {
                        ThermostatInfo selectedThermostatInfo = mThermostatDataManager.getSelectedThermostatInfo();
                        mTitleName.setText(selectedThermostatInfo.mThermostatName);
                    }
                    break;
                }
                case TITLE_VIEW_TYPE_FRIENDLY_MODE: {
                    mTitleName.setText(R.string.thermostat_mode);
                    break;
                }
                case TITLE_VIEW_TYPE_FANMODE: {
                    mTitleName.setText(R.string.thermostat_fan_mode);
                    break;
                }
                case TITLE_VIEW_TYPE_SELECT_ROOMLIST: {
                    mTitleName.setText(R.string.thermostat_select_room_list);
                    break;
                }
                case TITLE_VIEW_TYPE_DEFAULT_ROOMLIST: {
                    mTitleName.setText(R.string.thermostat_default_room_list);
                    break;
                }
                case TITLE_VIEW_TYPE_MOUDLE_SELECTION: {
                    mTitleName.setText(R.string.device_setup);
                    break;
                }
                default:
                    break;
            }
        }

        // The device selection view carries its own title, set from the same state.
        if (mDeviceSeledtionTitleName != null) {
            switch (mTitleViewType) {
                case TITLE_VIEW_TYPE_TEMPERATURE: {
                    if (mThermostatDataManager.hasSelectedThermostatInfo()) {
                        ThermostatInfo selectedThermostatInfo = mThermostatDataManager.getSelectedThermostatInfo();
                        mDeviceSeledtionTitleName.setText(selectedThermostatInfo.mThermostatName);
                    }
                    break;
                }
                case TITLE_VIEW_TYPE_FANMODE: {
                    mDeviceSeledtionTitleName.setText(R.string.thermostat_fan_mode);
                    break;
                }
                case TITLE_VIEW_TYPE_SELECT_ROOMLIST: {
                    mDeviceSeledtionTitleName.setText(R.string.thermostat_select_room_list);
                    break;
                }
                case TITLE_VIEW_TYPE_DEFAULT_ROOMLIST: {
                    mDeviceSeledtionTitleName.setText(R.string.thermostat_default_room_list);
                    break;
                }
                case TITLE_VIEW_TYPE_MOUDLE_SELECTION: {
                    mDeviceSeledtionTitleName.setText(R.string.device_setup);
                    break;
                }
                default:
                    break;
            }
        }

        // The right button is made visible first, so only module selection hides it; auth states
        // keep the button with its current background.
        if (null != mTitleRightButton) {
            mTitleRightButton.setVisibility(View.VISIBLE);
            switch (mTitleViewType) {
                case TITLE_VIEW_TYPE_TEMPERATURE:
                case TITLE_VIEW_TYPE_FRIENDLY_MODE:
                case TITLE_VIEW_TYPE_FANMODE: {
                    mTitleRightButton.setBackgroundResource(R.drawable.tstats_button_selector);
                    break;
                }
                case TITLE_VIEW_TYPE_SELECT_ROOMLIST: {
                    mTitleRightButton.setBackgroundResource(R.drawable.selector_op_open);
                    break;
                }
                case TITLE_VIEW_TYPE_DEFAULT_ROOMLIST: {
                    mTitleRightButton.setBackgroundResource(R.drawable.ok_button_selector);
                    break;
                }
                case TITLE_VIEW_TYPE_MOUDLE_SELECTION: {
                    mTitleRightButton.setVisibility(View.GONE);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Left title button: steps back one state, or calls onBackEvent when the current state is the
     * launch screen.
     */
    private Button.OnClickListener mTitleLeftOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mItemLayout != null) {
                UnifiedMainModule.startFadeOutAnimation(mItemLayout);
            }

            switch (mTitleViewType) {
                // From the web view it returns to module selection; from module selection or any
                // auth input it closes the device list and returns to the room picker.
                case TITLE_VIEW_TYPE_WEB_VIEW: {
                    mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_MOUDLE_SELECTION;
                    break;
                }
                case TITLE_VIEW_TYPE_MOUDLE_SELECTION:
                case TITLE_VIEW_TYPE_AUTHENTICATION_MAIN:
                case TITLE_VIEW_TYPE_EMAIL_INPUT:
                case TITLE_VIEW_TYPE_PIN_INPUT:
                case TITLE_VIEW_TYPE_USER_NAME_PASS_INPUT:
                case TITLE_VIEW_TYPE_METHOD_AUTHENTICATION: {
                    if (mDeviceSelectionView != null) {
                        mDeviceSelectionView.setVisibility(View.GONE);
                    }
                    mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_SELECT_ROOMLIST;
                    break;
                }
                case TITLE_VIEW_TYPE_TEMPERATURE:
                case TITLE_VIEW_TYPE_FRIENDLY_MODE:
                case TITLE_VIEW_TYPE_FANMODE: {
                    // When launched into the room list, back from any dashboard page reopens the
                    // picker and hides the dots and message, returning early without updateViews;
                    // otherwise it leaves through onBackEvent.
                    if (TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_SELECT_ROOMLIST == mLaunchViewType) {
                        showSelectThermostatList();
                        updateTitleView();
                        if (null != mViewPageIndexLayout) {
                            mViewPageIndexLayout.setVisibility(View.GONE);
                        }
                        if (null != mNoThermostatMessage) {
                            mNoThermostatMessage.setVisibility(View.GONE);
                        }
                    } else {
                        onBackEvent();
                    }
                    return;
                }
                case TITLE_VIEW_TYPE_SELECT_ROOMLIST: {
                    // From the picker: leave when it is the launch screen; otherwise return to the
                    // dashboard, hiding the picker only if a thermostat is selected, and clear the
                    // snapshot so its current error is reported again.
                    if (TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_SELECT_ROOMLIST == mLaunchViewType) {
                        onBackEvent();
                        return;
                    }
                    resetErrorFlag();
                    mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_TEMPERATURE;
                    if (mThermostatDataManager.hasSelectedThermostatInfo() && null != mThermostatSelectRoomView) {
                        mThermostatSelectRoomView.setVisibility(View.GONE);
                    }
                    break;
                }
                case TITLE_VIEW_TYPE_DEFAULT_ROOMLIST: {
                    if (null != mThermostatDefaultRoomView) {
                        mThermostatDefaultRoomView.setVisibility(View.GONE);
                    }
                    mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_SELECT_ROOMLIST;
                    break;
                }
                default:
                    break;
            }
            // Every state change that reaches here resets the pager to the temperature page before
            // repainting.
            mThermostatViewPager.setCurrentItem(0);
            updateViews();
        }
    };

    /**
     * Restores the no-snapshot values checked by isNotiErrorStatus; called when a thermostat is
     * picked or the picker returns to the dashboard.
     */
    private void resetErrorFlag() {
        preConError = -1;
        preErrorFlag = -1;
        preErrorTitle = "";
        preErrorMessage = "";
    }

    private Button.OnClickListener mTitleRightOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Ignored until the data manager reports loading done, so the right button never acts
            // on half-loaded data.
            if (false == mThermostatDataManager.isLoadingDone()) {
                return;
            }

            switch (mTitleViewType) {
                case TITLE_VIEW_TYPE_AUTHENTICATION_MAIN:
                case TITLE_VIEW_TYPE_EMAIL_INPUT:
                case TITLE_VIEW_TYPE_PIN_INPUT:
                case TITLE_VIEW_TYPE_WEB_VIEW:
                case TITLE_VIEW_TYPE_METHOD_AUTHENTICATION:
                case TITLE_VIEW_TYPE_USER_NAME_PASS_INPUT: {
                    break;
                }
                // From module selection it moves to the web view state.
                case TITLE_VIEW_TYPE_MOUDLE_SELECTION: {
                    mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_WEB_VIEW;
                    break;
                }
                case TITLE_VIEW_TYPE_TEMPERATURE:
                case TITLE_VIEW_TYPE_FRIENDLY_MODE:
                case TITLE_VIEW_TYPE_FANMODE: {
                    // From any dashboard page it opens the room picker on page 0.
                    showSelectThermostatList();
                    mNoThermostatMessage.setVisibility(View.GONE);
                    mThermostatViewPager.setCurrentItem(0);
                    break;
                }
                case TITLE_VIEW_TYPE_SELECT_ROOMLIST: {
                    // In the picker it fades in the item layout.
                    if (mItemLayout != null) {
                        UnifiedMainModule.startFadeInAnimation(mItemLayout);
                    }
                    break;
                }
                case TITLE_VIEW_TYPE_DEFAULT_ROOMLIST: {
                    // Sends the chosen default for the current room, or an empty id when none is
                    // chosen; with no default the launch type becomes SELECT_ROOMLIST so the title
                    // buttons treat the picker as the launch screen.
                    ThermostatInfo selectedThermostatInfo = mThermostatDataManager.getSelectedDefaultThermostatInfo();
                    mUnifiedProtocolControl.requestThermostatSetDefault(getCurrentRoomId(), (null == selectedThermostatInfo) ? "" : selectedThermostatInfo.getUnifiedId());
                    if (null != mThermostatDefaultRoomView) {
                        mThermostatDefaultRoomView.setVisibility(View.GONE);
                    }
                    if (null == selectedThermostatInfo) {
                        mLaunchViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_SELECT_ROOMLIST;
                    }
                    mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_SELECT_ROOMLIST;
                    break;
                }
                default:
                    break;
            }
            // All branches, auth states included, end with a repaint.
            updateViews();
        }
    };

    /**
     * True only when the device selection view exists and is VISIBLE; mRunnableUpdate uses it to
     * skip room-picker logic while the device list is open.
     */
    private boolean isShowingDeviceList() {
        boolean isShowingDeviceList = false;
        if (mDeviceSelectionView != null) {
            isShowingDeviceList = (mDeviceSelectionView.getVisibility() == View.VISIBLE);
        }
        return isShowingDeviceList;
    }

    private void testUpdate() {
        ScheduledExecutorService executorService = Executors.newScheduledThreadPool(1);
        Runnable command = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "[devlog] REST_API [refreshLightUpdateTimer] timer m_iReqCount: " + m_iReqCount + ", m_nCycleTime : " + m_nCycleTime);
                if (m_nCycleTime <= m_iReqCount) {
                    try {
                        if (mThermostatDataManager.getSelectedThermostatInfo() != null) {
                            int iMode = 1;
                            if (mThermostatDataManager.getSelectedThermostatInfo().getmHVACStatus() == 1) {
                                iMode = 2;
                            }

                            UnifiedPropertyDevice device = new UnifiedPropertyDevice();
                            device.setDeviceName(mThermostatDataManager.getSelectedThermostatInfo().mThermostatName);
                            device.setControl("hvacstatus");
                            device.setValue(iMode);

                            mThermostatDataManager.getSelectedThermostatInfo().setmHVACStatus(iMode);
                            mThermostatDataManager.updateThermostatInfo(mThermostatDataManager.getSelectedThermostatInfo(), device);
                        }

                        m_iReqCount = 0;
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                m_iReqCount++;
            }
        };
        executorService.scheduleAtFixedRate(command, 0, 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * Builds the error text from the info, substituting the stock unable-to-connect title and
     * message when the info's text is null or blank, its error flag is 3, or it has a connection
     * error; then passes both to showUnableToConnect with 5000.
     */
    private void showErrorMessage(ThermostatInfo thermostatInfo) {
        String title = thermostatInfo.getErrorTitle();
        if (title == null || title.trim().length() < 1 || thermostatInfo.getErrorFlag() == 3 || thermostatInfo.hasConStatusConnectionError()) {
            title = mContext.getString(R.string.unalbe_to_connect_dialog_title);
        }
        String message = thermostatInfo.getErrorMessage();
        if (message == null || message.trim().length() < 1 || thermostatInfo.getErrorFlag() == 3 || thermostatInfo.hasConStatusConnectionError()) {
            message = mContext.getString(R.string.unalbe_to_connect_dialog_message_thermostat);
        }
        showUnableToConnect(title, message, 5000);
    }

    /**
     * Resets the tick count and sets the cycle, creating the timer only when none exists and the
     * cycle is positive. E.g. called with 10 while the timer runs, the next list request comes
     * about 10 ticks later, so each user action pushes it back. Synchronized with the timer task,
     * which locks the same object.
     */
    public synchronized void refreshThermostatUpdateTimer(int nCycleTime) {
        Log.d(TAG, "REST_API [refreshThermostatUpdateTimer] - m_nCycleTime : " + m_nCycleTime);
        m_iReqCount = 0;
        m_nCycleTime = nCycleTime;
        if (m_timer == null && m_nCycleTime > 0) {
            m_timer = Executors.newScheduledThreadPool(1);
            Runnable command = new Runnable() {
                @Override
                public void run() {
                    synchronized (FragmentThermostat.this) {
                        Log.d(TAG, "REST_API [refreshThermostatUpdateTimer] timer m_iReqCount: " + m_iReqCount + ", m_nCycleTime : " + m_nCycleTime);
                        // m_userEvent clears on the tick that sees a count above 3, about four
                        // ticks after the last reset, so updates resume before the next list
                        // request.
                        if (m_userEvent) {
                            if (m_iReqCount > 3) m_userEvent = false;
                        }

                        // When the count reaches the cycle, e.g. 10 of 10, the list is requested
                        // and the count restarts; an exception falls through and the count goes
                        // on.
                        if (m_nCycleTime <= m_iReqCount) {
                            try {
                                mUnifiedProtocolControl.requestThermostatList();
                                m_iReqCount = 0;
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        m_iReqCount++;
                    }
                }
            };
            // First run is immediate, then every 1000 ms on the single scheduler thread.
            m_timer.scheduleAtFixedRate(command, 0, 1000, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * shutdown stops further ticks without interrupting a running one; nulling the field lets
     * refreshThermostatUpdateTimer create a new timer later, and a second call only logs.
     */
    public void stopTimer() {
        Log.d(TAG, "REST_API [refreshThermostatUpdateTimer] stopTimer");
        try {
            if (m_timer != null) {
                Log.d(TAG, "REST_API [refreshThermostatUpdateTimer] stopTimer not null");
                m_timer.shutdown();
                m_timer = null;
            } else {
                Log.d(TAG, "REST_API [refreshThermostatUpdateTimer] stopTimer null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Connection status changes repaint the device picker list.
     */
    @Override
    public void onConstatusUpdate() {
        if (null != mDeviceSelectionView) {
            mDeviceSelectionView.notifyDataSetChanged(getActivity());
        }
    }
}
