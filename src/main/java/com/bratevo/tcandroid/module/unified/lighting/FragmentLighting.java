/*
 * Runs the lighting screen. It lists the lights of the selected room and lets the user pick a
 * room, set a default room, hide or reorder lights, open a color picker, adjust scene levels, or
 * go through device authentication. One field, mTitleViewType, records which sub-view is active.
 * The title-bar listeners switch on it, move it to the next state, post a UIHandler message that
 * shows or hides the overlay views, and then redraw the title bar through updateTitleView. Data
 * comes from the shared "light" LightingDataManager, whose callbacks post mRunnableUpdate. Outside
 * scene-edit mode, a one-second scheduled task re-requests the selected room's devices until the
 * view or fragment is destroyed.
 */
package com.bratevo.tcandroid.module.unified.lighting;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.unified.DeviceSelectionView;
import com.bratevo.tcandroid.module.unified.UnifiedFragmentCommon;
import com.bratevo.tcandroid.module.unified.UnifiedMainModule;
import com.bratevo.tcandroid.module.unified.UnifiedModuleViewController;
import com.bratevo.tcandroid.module.unified.authentication.AuthenticationModule;
import com.bratevo.tcandroid.module.unified.lighting.data.LightingInfo;
import com.bratevo.tcandroid.module.unified.lighting.data.LightingRoomInfo;
import com.bratevo.tcandroid.module.unified.lighting.data.TITLE_VIEW_TYPE;
import com.bratevo.tcandroid.module.unified.lighting.data.TargetLightingInfo;
import com.bratevo.tcandroid.module.unified.lightingscenes.data.SceneEditItem;
import com.bratevo.tcandroid.module.unified.lightingscenes.data.ScenesEditInfo;
import com.bratevo.tcandroid.module.unified.protocol.UnifiedPropertyCommand;
import com.bratevo.tcandroid.module.unified.protocol.UnifiedProtocolControl;
import com.bratevo.tcandroid.viewtype.ActionType;
import com.bratevo.tcandroid.viewtype.ViewType;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Receives data-manager callbacks through OnLightingInfoUpdateListener, often from threads other
 * than the UI thread. Each callback that touches views therefore goes through runOnUiThread or
 * mUIHandler.
 */
public class FragmentLighting extends UnifiedFragmentCommon implements LightingDataManager.OnLightingInfoUpdateListener {

    private static String TAG = FragmentLighting.class.getSimpleName();

    /**
     * Starts as the constructor's context and is replaced with the host activity in onCreate. It
     * is used to build adapters and to read string resources.
     */
    private Context mContext = null;

    private TextView mTitleName;
    private Button mTitleLeftButton;
    private Button mTitleLeft2Button;
    private Button mTitleRightButton;
    private Button mTitleRight2Button;
    private TextView mDeviceSeledtionTitleName;
    /**
     * The device selection view has its own title bar. Its left-hand button is stored here and
     * shares mTitleLeftOnClickListener, so back navigation from that view follows the same state
     * switch as the main title bar.
     */
    private Button mDeviceSeledtionTitleRightButton;
    private DeviceSelectionView mDeviceSelectionView;

    private ListView mListView;
    private RelativeLayout mNoItemLayout;

    /**
     * Overlay views stacked over the list. handleUIMessage shows or hides them by message code,
     * and the title-bar listeners also set some of them directly.
     */
    private LightingSelectRoomView mSelectRoomView;
    private LightingDefaultRoomView mDefaultRoomView;
    private LightingMainAdapter mMainAdapter;
    private LightingMenuSelectionView mMenuSelectionView;
    private LightingMenuReOrderView mMenuReOrderView;
    private LightingColorPickerView mColorPickerView;

    /**
     * Slide-up panel with two action buttons whose meaning depends on the state. In MAIN_NONE they
     * open add/remove and reorder. In SELECT_ROOMLIST their icons are swapped, and they open the
     * device list and the default-room picker.
     */
    private LinearLayout mItemLayout;
    private ImageButton mAddRemoveBtn;
    private ImageButton mReorderBtn;
    private ImageButton mItemDownBtn;
    /**
     * Bottom bar whose background updateTitleView changes: a fixed color while editing the default
     * room, reorder or add/remove, otherwise the menu color or a panel drawable.
     */
    private View bottomLayout;

    /**
     * Current screen state. Every title-bar handler switches on it and must leave it set to the
     * state that updateTitleView and updateView should draw next.
     */
    private TITLE_VIEW_TYPE mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_MAIN_NONE;

    /**
     * Shared "light" data manager, fetched in onCreateView or in setScenesEditInfo. Methods that
     * read it assume one of those has already run.
     */
    private LightingDataManager mLightingDataManager;
    /**
     * Message codes read by handleUIMessage. MAIN_DEFAULT and SCENES_MAIN_DEFAULT hide every
     * overlay, and each other code shows one overlay. A message left with what 0 matches no case
     * and only refreshes the list.
     */
    public final int MSG_LIGHTING_MAIN_DEFAULT = 100;
    public final int MSG_LIGHTING_SCENES_MAIN_DEFAULT = 101;
    public final int MSG_LIGHTING_MENU_SELECT = 102;
    public final int MSG_LIGHTING_MENU_REORDER = 103;
    public final int MSG_LIGHTING_SELECT_ROOM = 104;
    public final int MSG_LIGHTING_DEFAULT_ROOM = 105;
    public final int MSG_LIGHTING_COLOR_FAN = 106;
    /**
     * Set on ACTION_DOWN. The right button's up or cancel branch acts only after this has been
     * set.
     */
    private boolean mRightBtnPressed = false;
    private boolean mOrientationChanged;
    /**
     * Null until the first mRunnableUpdate after loading is done. It then becomes MAIN_NONE if a
     * default room exists, or SELECT_ROOMLIST if not. It decides whether back from the main or
     * room-list view leaves the screen or moves between the two.
     */
    private TITLE_VIEW_TYPE mLaunchViewType = null;

    /**
     * Throttles control requests from the list adapter and the color picker. It is shared with
     * both of them.
     */
    DelayRequestHandler mDelayRequestHandler;
    private UIHandler mUIHandler;

    /**
     * Builds both handlers at construction. new Handler() with no arguments binds to the looper of
     * the constructing thread, so mUIHandler messages and posted runnables run on that thread.
     */
    public FragmentLighting(Context context, UnifiedModuleViewController.UnifiedModuleViewControllerListener unifiedModuleViewControllerListener, UnifiedProtocolControl unifiedProtocolControl) {
        super(ViewType.DEFAULT, ActionType.DEFAULT, unifiedModuleViewControllerListener, unifiedProtocolControl);
        mContext = context;
        mDelayRequestHandler = new DelayRequestHandler(unifiedProtocolControl, this);
        mUIHandler = new UIHandler();
    }

    /**
     * Single-thread scheduler for the refresh task. While it is non-null, refreshLightUpdateTimer
     * only resets the counter and does not schedule a second task.
     */
    private ScheduledExecutorService m_timer = null;
    public volatile int m_iReqCount          = 0;        // 요청 카운트
    public volatile int m_nCycleTime         = -1;        // Result Check Cycle 이하 0 이면 Timer 작동 안함(10 이면 10초간격)
    /**
     * While true, notifySelectedRoomLightingChanged skips adapter refreshes. A color-picker event
     * sets it, and the refresh task clears it when it sends the next room request.
     */
    public volatile boolean m_userEvent      = false;     // User가 direct event를 수행 여부
    /**
     * Menu color read in onCreateView. A value of -1 means the bottom bar uses the panel drawable
     * instead of a color.
     */
    private int color = -1;
    /**
     * Latch set on the first list update, so the empty-room-list prompt below is considered at
     * most once per fragment instance.
     */
    private boolean isShowUnable = false;
    /**
     * Room selected just before the room list was opened. updateTitleView falls back to it while
     * the selected room is cleared.
     */
    private LightingRoomInfo backRoomInfo = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    /**
     * Data-manager callback after new lighting or authentication data. Authentication-only updates
     * refresh the authentication fragment. Other updates may show a one-time connection prompt.
     * Both paths then schedule mRunnableUpdate on the UI handler.
     */
    @Override
    public void onLightingInfoUpdate(boolean isListUpdate) {
        Log.d(TAG, "onLightingInfoUpdate isListUpdate : " + isListUpdate + ", m_userEvent : " + m_userEvent + ", mTitleViewType : " + mTitleViewType);
        // Ignored while the add/remove view is open. mRunnableUpdate would otherwise call
        // showHideDisplayView again and reload the list the user is editing.
        if (isShowingAddRemoveView) return;
        // New data restarts the refresh countdown, so the timer's next room request comes a full
        // cycle after this update.
        synchronized (this) {
            m_iReqCount = 0;
        }

        final FragmentActivity activity = getActivity();
        // The callback can arrive after the fragment has detached, when getActivity returns null.
        if (activity == null) return;

        // A non-list update while an authentication fragment exists is authentication status. That
        // fragment receives the module list before the general refresh.
        if (!isListUpdate && null != mAuthenticationBaseFragment) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<AuthenticationModule>  list = mLightingDataManager.getAuthenticationModuleList();
                    onUICallbackUpdated(list);
                    mUIHandler.removeCallbacks(mRunnableUpdate);
                    mUIHandler.post(mRunnableUpdate);
                }
            });
        } else {
            if (!isShowUnable) {
                isShowUnable = !isShowUnable;
                // The prompt is shown only when loading has finished and still no rooms exist. An
                // empty list during loading does not trigger it.
                if (mLightingDataManager.getRoomItems().isEmpty() && mLightingDataManager.isLoadingDone()) {
                    final String message = mContext.getResources().getString(R.string.unalbe_to_connect_title_with_message_lighting);
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showUnableToConnect(message);
                            }
                        });
                    }
                }
            }
            // Removing before posting collapses bursts of callbacks into one pending run of
            // mRunnableUpdate.
            mUIHandler.removeCallbacks(mRunnableUpdate);
            mUIHandler.post(mRunnableUpdate);
        }
    }

    /**
     * On a failed load, first ends the loading state through onDataLoaded, so any loading
     * indicator is cleared. Then it shows the lighting connection error.
     */
    @Override
    public void onDataLoadFailed(UnifiedPropertyCommand command) {
        Log.d(TAG, "onDataLoadFailed");
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onDataLoaded();

                    String message = mContext.getResources().getString(R.string.unalbe_to_connect_title_with_message_lighting);
                    showUnableToConnect(message);
                }
            });
        }
    }

    /**
     * Re-requests the devices of the selected room by name. It does nothing when no room is
     * selected.
     */
    @Override
    public void refreshRoomDeviceList() {
        if (mLightingDataManager.getSelectedRoomInfo() != null) {
            mUnifiedProtocolControl.requestRoomDeviceList("light", new String[]{mLightingDataManager.getSelectedRoomInfo().getRoomName()});
        }
    }

    @Override
    public void refreshRoomList() {
        mUnifiedProtocolControl.requestLightingRoomList();
    }

    /**
     * Called when the selected room's lights change. The adapter is redrawn on the UI thread
     * unless a user adjustment is in progress, as marked by m_userEvent.
     */
    @Override
    public void notifySelectedRoomLightingChanged() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (mMainAdapter != null && !m_userEvent)
                    mMainAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Inflates the layout, binds the data manager and every overlay, and wires the title-bar and
     * panel buttons. It then either shows scene-edit data at once, or registers for "light" data
     * and sends the initial requests.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d(TAG, "onCreateView: mTitleViewType : " + mTitleViewType + ", isSceneEditMode : " + isSceneEditMode());

        View view = inflater.inflate(R.layout.fragment_lighting, container, false);
        bottomLayout = view.findViewById(R.id.bottom_button_layout);
        // Saves the menu color, so updateTitleView can restore it after the editing states that
        // use their own fixed bar color.
        color = TCApp.getCurrentMainMenuColor();
        if (-1 == color) {
            bottomLayout.setBackgroundResource(R.drawable.graypanel85);
        } else {
            bottomLayout.setBackgroundColor(color);
        }
        mLightingDataManager = (LightingDataManager) mUnifiedProtocolControl.getDataManager("light");
        // Registers this fragment for callbacks. onLightingInfoUpdate and the other listener
        // methods reach the fragment only through this.
        mLightingDataManager.setListener(this);

        // Outside scene-edit mode the screen starts on the default room. Scene edit keeps whatever
        // selection the scene setup made.
        if (!isSceneEditMode()) {
            mLightingDataManager.setSelectedRoomInfo(mLightingDataManager.getDefaultRoomInfo());
        }

        mListView = (ListView) view.findViewById(R.id.lighting_list);
        mNoItemLayout = (RelativeLayout) view.findViewById(R.id.no_item_layout);
        mSelectRoomView = (LightingSelectRoomView) view.findViewById(R.id.lighting_select_room);
        mSelectRoomView.setVisibility(View.GONE);
        // Picking a room either stops at an authentication prompt when the room needs
        // authentication, or selects it, returns to MAIN_NONE, and requests its devices behind a
        // spinner. The list then refreshes when the reply arrives.
        mSelectRoomView.setOnLightingSelectRoomViewListener(new LightingSelectRoomView.OnLightingSelectRoomViewListener() {
            @Override
            public void onLightingSelectedRoom(LightingRoomInfo roomInfo) {
                hideItemLayout();

                if (roomInfo.isRequireAuthentication()) {
                    showAuthenticationRequired();
                    return;
                }

                mLightingDataManager.setSelectedRoomInfo(roomInfo);
                mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_MAIN_NONE;
                mUnifiedProtocolControl.requestRoomDeviceList("light", new String[]{roomInfo.getRoomName()});
                showSpinner();
            }

            @Override
            public void onTouch() {
                hideItemLayout();
            }
        });

        mDefaultRoomView = (LightingDefaultRoomView) view.findViewById(R.id.lighting_default_room);
        mDefaultRoomView.setVisibility(View.GONE);
        mDefaultRoomView.setDataManager(mLightingDataManager);
        // Choosing here only records a pending default room. The right button makes it the default
        // through doSelectDefaultRoom, and the left button discards it.
        mDefaultRoomView.setOnLightingDefaultRoomViewListener(new LightingDefaultRoomView.OnLightingDefaultRoomViewListener() {
            @Override
            public void onLightingSelectedRoom(LightingRoomInfo roomInfo) {
                mLightingDataManager.setSelectedDefaultRoomInfo(roomInfo);
            }
        });

        mItemLayout = (LinearLayout) view.findViewById(R.id.item_up_layout);
        mAddRemoveBtn = (ImageButton) view.findViewById(R.id.item_add_btn);
        mReorderBtn = (ImageButton) view.findViewById(R.id.reorder_btn);
        mItemDownBtn = (ImageButton) view.findViewById(R.id.item_down_btn);

        // The picker gets the same delay handler and protocol control as the list. Its listener
        // marks a user event and restarts the refresh countdown.
        mColorPickerView = (LightingColorPickerView) view.findViewById(R.id.lighting_color_picker);
        mColorPickerView.setDelayRequestHandler(mDelayRequestHandler);
        mColorPickerView.setVisibility(View.GONE);
        mColorPickerView.setUnifiedProtocolContorl(mUnifiedProtocolControl);
        mColorPickerView.setIPickerEventListener(pickerEventListener);

        mMenuSelectionView = (LightingMenuSelectionView) view.findViewById(R.id.lighting_menu_view);
        mMenuReOrderView = (LightingMenuReOrderView) view.findViewById(R.id.lighting_menu_reoder_view);

        mDeviceSelectionView = (DeviceSelectionView) view.findViewById(R.id.device_selection);
        mDeviceSelectionView.setVisibility(View.GONE);
        // Tapping a module shows "not supported" when the core's m_bOffSite flag is set. Otherwise
        // a connection failure shows the module's error, or the generic lighting message if that
        // is empty. If there is no failure, it opens the authentication view and derives the
        // matching title state.
        mDeviceSelectionView.setOnLightingDeviceSelectionViewListener(new DeviceSelectionView.OnLightingDeviceSelectionViewListener() {
            @Override
            public void onLightingDeviceSelection(AuthenticationModule module) {
                if (TCApp.getInstance().getTCCore().m_bOffSite) {
                    showAuthNotSupported(null);
                } else {
                    if (module.hasConnectionFailure()) {
                        String error = module.getConError();
                        if (TextUtils.isEmpty(error)) {
                            error = mContext.getResources().getString(R.string.unalbe_to_connect_title_with_message_lighting);
                        }
                        showUnableToConnect(error);
                    } else {
                        showAuthenticationView("light",module);
                        setTitleViewType(module);
                        updateTitleView();
                    }
                }
            }
        });

        Typeface tf = ClassCommon.getFont(mApp);
        mDeviceSeledtionTitleName = (TextView) mDeviceSelectionView.findViewById(R.id.title_name);
        mDeviceSeledtionTitleName.setTypeface(tf);
        mDeviceSeledtionTitleRightButton = (Button) mDeviceSelectionView.findViewById(R.id.title_left_button);
        mDeviceSeledtionTitleRightButton.setOnClickListener(mTitleLeftOnClickListener);

        mTitleName = (TextView) view.findViewById(R.id.title_name);
        mTitleName.setTypeface(tf);
        mTitleLeftButton = (Button) view.findViewById(R.id.title_left_button);
        mTitleLeft2Button = (Button) view.findViewById(R.id.title_left2_button);
        mTitleLeft2Button.setVisibility(View.VISIBLE);
        mTitleRightButton = (Button) view.findViewById(R.id.title_right_button);
        mTitleRight2Button = (Button) view.findViewById(R.id.title_right2_button);
        mTitleRight2Button.setVisibility(View.VISIBLE);

        // The right button uses a touch listener instead of a click listener. It acts on ACTION_UP
        // or ACTION_CANCEL after a recorded ACTION_DOWN.
        mTitleLeftButton.setOnClickListener(mTitleLeftOnClickListener);
        mTitleRightButton.setOnTouchListener(mTitleRightTouchListener);
        // Opens the slide-up panel with the main-view icons. It is ignored until loading is done.
        // It shows the secondary title buttons only in MAIN_NONE.
        mTitleRight2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mLightingDataManager.isLoadingDone()) return;
                Log.i(TAG, "mknam@ mTitleRight2Button OnClick() mTitleViewType= " + String.valueOf(mTitleViewType));
                if (mTitleViewType == TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_MAIN_NONE) {
                    mTitleRight2Button.setVisibility(View.VISIBLE);
                    mTitleLeft2Button.setVisibility(View.VISIBLE);
                } else {
                    mTitleRight2Button.setVisibility(View.GONE);
                    mTitleLeft2Button.setVisibility(View.GONE);
                }

                if (mItemLayout != null) {
                    UnifiedMainModule.startFadeInAnimation(mItemLayout);
                    mAddRemoveBtn.setImageResource(R.drawable.vol_up_n);
                    mReorderBtn.setImageResource(R.drawable.reorder_n);
                }
                updateTitleView();
            }
        });
        // In MAIN_NONE this only asks for the visibility list and switches to MAIN_SELECT. The
        // add/remove view opens later, when mRunnableUpdate sees MAIN_SELECT and calls
        // showHideDisplayView. In the room list the same button opens the device list.
        mAddRemoveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTitleViewType == TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_MAIN_NONE) {
                    mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_MAIN_SELECT;
                    mUnifiedProtocolControl.requestVisibleInfoList("light");
                    showSpinner();
                } else if (mTitleViewType == TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_SELECT_ROOMLIST) {
                    showDeviceListView();
                }
            }
        });

        // In MAIN_NONE this opens the reorder view. In the room list, where the panel icons have
        // been swapped, it opens the default-room picker.
        mReorderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTitleViewType == TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_MAIN_NONE) {
                    showReorderView();
                } else if (mTitleViewType == TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_SELECT_ROOMLIST) {
                    showDefaultRoomSelectView();
                }
            }
        });

        mItemDownBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UnifiedMainModule.startFadeOutAnimation(mItemLayout);
            }
        });

        updateTitleView();

        // Scene-edit data is already held by the manager. Loading is therefore marked done
        // immediately and a list update is replayed instead of sending network requests.
        if (isSceneEditMode()) {
            super.onDataLoaded();
            onLightingInfoUpdate(true);
        } else {
            // Resets the room-list flag, registers for "light" data, and sends the startup
            // requests: default room for the running room id, room list, subsystem devices and a
            // command registration. onDestroyView undoes the observer and command registration. It
            // then starts the refresh task with a 10-tick cycle.
            LightingDataManager.IS_MAKE_ROOM_LIST = false;
            mUnifiedProtocolControl.registerObserver("light");
            mLightingDataManager.initLightingInfos();
            mUnifiedProtocolControl.requestDefaultLighting(getCurrentRoomId());
            mUnifiedProtocolControl.requestLightingRoomList();
            mUnifiedProtocolControl.requestDeviceList("subsystem");
            mUnifiedProtocolControl.requestRegisterCommand("light", 0xD785);
            refreshLightUpdateTimer(10);
        }

        return view;
    }

    /**
     * Shows the module list for authentication and switches to MOUDLE_SELECTION. The list is
     * refreshed from the manager's current authentication modules.
     */
    private void showDeviceListView() {
        if (mDeviceSelectionView != null) {
            mDeviceSelectionView.setVisibility(View.VISIBLE);
        }
        mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_MOUDLE_SELECTION;
        updateDeviceListView();

        if (mItemLayout != null) {
            UnifiedMainModule.startFadeOutAnimation(mItemLayout);
        }
        updateTitleView();
    }

    /**
     * True from showHideDisplayView until either title button leaves MAIN_SELECT. While it is
     * true, onLightingInfoUpdate returns early.
     */
    private boolean isShowingAddRemoveView = false;
    /**
     * Loads the add/remove view with the visibility list the manager builds for the selected room.
     * Edits made there reach the manager only when the right button calls
     * applyAddRemoveChangedList.
     */
    private void showHideDisplayView() {
        if(mMenuSelectionView != null) {
            isShowingAddRemoveView = true;
            LightingRoomInfo roomInfo = mLightingDataManager.getSelectedRoomInfo();

            mMenuSelectionView.setList(mLightingDataManager.copyVisibleInfosForHideDisPlay(roomInfo), roomInfo);
            mMenuSelectionView.setVisibility(View.VISIBLE);
        }
        mMainAdapter.notifyDataSetChanged();

        if (mItemLayout != null) {
            UnifiedMainModule.startFadeOutAnimation(mItemLayout);
        }
    }

    private void showDefaultRoomSelectView() {
        // Pre-selects the current default room so the picker starts on it. This pending choice is
        // what doSelectDefaultRoom commits.
        mLightingDataManager.setSelectedDefaultRoomInfo(mLightingDataManager.getDefaultRoomInfo());

        if(mDefaultRoomView != null) {
            mDefaultRoomView.setVisibility(View.VISIBLE);
        }
        mDefaultRoomView.updateLightingRoomInfos();
        mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_DEFAULT_ROOMLIST;

        Message msg = new Message();
        msg.what = MSG_LIGHTING_DEFAULT_ROOM;
        mUIHandler.sendMessage(msg);

        if (mItemLayout != null) {
            UnifiedMainModule.startFadeOutAnimation(mItemLayout);
        }
        updateTitleView();
    }

    /**
     * Gives the reorder view the selected room's visible lights and shows it. The new order is
     * applied only by applyReorderChangedList on confirm.
     */
    private void showReorderView() {
        if(mMenuReOrderView != null) {
            mMenuReOrderView.setList(mLightingDataManager.copySelectedRoomVisibleLightingInfos(), mLightingDataManager.getSelectedRoomInfo());
            mMenuReOrderView.updateListView();
            mMenuReOrderView.setVisibility(View.VISIBLE);
        }
        mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_MAIN_REORDER;

        if (mItemLayout != null) {
            UnifiedMainModule.startFadeOutAnimation(mItemLayout);
        }
        updateTitleView();
    }

    /**
     * False until the data manager has been fetched, so it is safe to call before onCreateView.
     */
    private boolean isSceneEditMode() {
        return mLightingDataManager != null && mLightingDataManager.isSceneEditMode();
    }

    /**
     * Commits the pending default-room choice as both the default and the selected room, then
     * sends it for the running room. A null choice is sent as an empty room name.
     */
    public void doSelectDefaultRoom() {
        LightingRoomInfo roomInfo = mLightingDataManager.getSelectedDefaultRoomInfo();
        mLightingDataManager.setDefaultRoomInfo(roomInfo);
        mLightingDataManager.setSelectedRoomInfo(roomInfo);
        Log.d(TAG, "doSelectDefaultRoom, roomInfo : " + roomInfo);
        mUnifiedProtocolControl.requestLightingSetDefaultRoom(getCurrentRoomId(), roomInfo == null ? "" : roomInfo.getRoomName());
    }

    private String getCurrentRoomId() {
        // The running room id from the core, as a decimal string for the protocol requests.
        return String.valueOf(mCore.m_nRunRoomID);
    }

    /**
     * Confirm and forward action for each state. Before loading completes it does nothing, except
     * in scene-edit mode. It returns false in every path, so the touch is never consumed.
     */
    private View.OnTouchListener mTitleRightTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!isSceneEditMode() && !mLightingDataManager.isLoadingDone()) return false;

            Message msg = new Message();

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mRightBtnPressed = true;
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (mRightBtnPressed) {
                    switch (mTitleViewType) {
                        // Sends scene levels only when at least one item changed, then quits. The
                        // early return skips the UI message and the title update.
                        case TITLE_VIEW_TYPE_SCENE_EDIT:
                            ArrayList<SceneEditItem> changedList = mLightingDataManager.getSceneEditChangedList();
                            if (changedList != null && !changedList.isEmpty()) {
                                mUnifiedProtocolControl.requestLightingSceneSetSceneLevels(mLightingDataManager.getScenesEditInfo(), changedList);
                            }
                            quit();
                            return false;
                        case TITLE_VIEW_TYPE_MAIN_NONE:
                            // Clears the selection so the room list opens with no room chosen.
                            // backRoomInfo keeps the old room for the title.
                            backRoomInfo = mLightingDataManager.getSelectedRoomInfo();
                            mLightingDataManager.setSelectedRoomInfo(null);
                            if (mSelectRoomView != null) {
                                mSelectRoomView.updateLightingRoomInfos(mLightingDataManager.getRoomItems());
                                mSelectRoomView.setVisibility(View.VISIBLE);
                            }
                            msg.what = MSG_LIGHTING_SELECT_ROOM;
                            mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_SELECT_ROOMLIST;
                            break;

                        case TITLE_VIEW_TYPE_SELECT_ROOMLIST:
                            // Reveals the slide-up panel with authentication and settings icons.
                            // msg.what stays 0, so the message only triggers a list refresh.
                            if (mItemLayout != null) {
                                UnifiedMainModule.startFadeInAnimation(mItemLayout);
                                mAddRemoveBtn.setImageResource(R.drawable.authen_n);
                                mReorderBtn.setImageResource(R.drawable.settings_n);
                            }
                            break;

                        case TITLE_VIEW_TYPE_DEFAULT_ROOMLIST:
                            // Commits the default room and returns to the room list.
                            // MSG_LIGHTING_SELECT_ROOM re-shows that list.
                            doSelectDefaultRoom();
                            if (mDefaultRoomView != null) {
                                mDefaultRoomView.setVisibility(View.GONE);
                            }
                            mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_SELECT_ROOMLIST;
                            msg.what = MSG_LIGHTING_SELECT_ROOM;
                            updateTitleView();
                            break;

                        case TITLE_VIEW_TYPE_MAIN_SELECT:
                            if (mMenuSelectionView != null) {
                                mMenuSelectionView.setVisibility(View.GONE);
                            }
                            isShowingAddRemoveView = false;
                            // Applies hidden or shown lights before refreshing.
                            // applyAddRemoveChangedList may start a request whose reply refreshes
                            // the list again.
                            applyAddRemoveChangedList();
                            updateView(true);
                            msg.what = MSG_LIGHTING_MAIN_DEFAULT;
                            mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_MAIN_NONE;
                            break;

                        case TITLE_VIEW_TYPE_MAIN_REORDER:
                            if (mMenuReOrderView != null) {
                                mMenuReOrderView.setVisibility(View.GONE);
                            }
                            applyReorderChangedList();
                            updateView(true);
                            msg.what = MSG_LIGHTING_MAIN_DEFAULT;
                            mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_MAIN_NONE;
                            break;

                        // Forward from module selection goes to the web-view state. Nothing is
                        // sent to the handler here, because what stays 0.
                        case TITLE_VIEW_TYPE_MOUDLE_SELECTION:
                            mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_WEB_VIEW;
                            break;
                    }
                    mUIHandler.sendMessage(msg);
                    updateTitleView();
                }
            }
            return false;
        }
    };

    /**
     * Opens the color picker for one light. The title text, the on/off state and the value come
     * from the adapter. In scene-edit mode the picker also gets the scene being edited.
     */
    private LightingMainAdapter.PickerOnClickListener mColorPickerOnClickListener = new LightingMainAdapter.PickerOnClickListener() {
        @Override
        public void onColorButtonClick(LightingInfo lightingInfo) {
            if (mColorPickerView != null) {
                mTitleName.setText(mMainAdapter.getTitle());
                mColorPickerView.setItemData(lightingInfo);

                if (isSceneEditMode()) {
                    mColorPickerView.setSceneEditInfo(mLightingDataManager.getScenesEditInfo());
                }

                mColorPickerView.setValue(mMainAdapter.isLightOn(), mMainAdapter.getValue());
                mColorPickerView.setVisibility(View.VISIBLE);
                mColorPickerView.requestLayout();

                mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_COLOR_PICKER;
                updateTitleView();
            }
        }
    };

    /**
     * Back action for each state. It first hides the slide-up panel. Then it sets the previous
     * state, sends the matching UI message, and redraws the list and title.
     */
    private View.OnClickListener mTitleLeftOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Message msg = new Message();
            Log.d(TAG, "[brhan] mTitleViewType : " + mTitleViewType + ", mLaunchViewType : " + mLaunchViewType);
            hideItemLayout();
            switch (mTitleViewType) {
                case TITLE_VIEW_TYPE_SCENE_EDIT:
                    quit();
                    break;

                case TITLE_VIEW_TYPE_MAIN_NONE:
                    // If the screen was launched into the room list, back from a room returns
                    // there instead of leaving. The return skips the message and title update
                    // below.
                    if (TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_SELECT_ROOMLIST == mLaunchViewType) {
                        showSelectRoomList();
                    } else {
                        onBackEvent();
                    }
                    return;

                case TITLE_VIEW_TYPE_SELECT_ROOMLIST:
                    if (mLaunchViewType != null) {
                        // Back leaves the screen when the room list is its start, or when it
                        // started in a room but no default room now exists. Example: launch
                        // MAIN_NONE and hasDefaultRoom false leads to onBackEvent. With
                        // hasDefaultRoom true it returns to MAIN_NONE. While the launch type is
                        // still null, only a what-0 message is sent.
                        if (TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_SELECT_ROOMLIST == mLaunchViewType ||
                                (TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_MAIN_NONE == mLaunchViewType && !mLightingDataManager.hasDefaultRoom())) {
                            onBackEvent();
                            return;
                        }

                        if (mSelectRoomView != null) {
                            mSelectRoomView.setVisibility(View.GONE);
                        }
                        msg.what = MSG_LIGHTING_MAIN_DEFAULT;
                        mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_MAIN_NONE;
                    }
                    break;

                case TITLE_VIEW_TYPE_DEFAULT_ROOMLIST:
                    if (mDefaultRoomView != null) {
                        mDefaultRoomView.setVisibility(View.GONE);
                    }
                    mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_SELECT_ROOMLIST;
                    msg.what = MSG_LIGHTING_SELECT_ROOM;
                    break;

                // Cancels add/remove: the view is hidden and the list redrawn without calling
                // applyAddRemoveChangedList, so the edits are dropped.
                case TITLE_VIEW_TYPE_MAIN_SELECT:
                    if (mMenuSelectionView != null) {
                        mMenuSelectionView.setVisibility(View.GONE);
                        isShowingAddRemoveView = false;

                        updateView(true);
                    }
                    msg.what = MSG_LIGHTING_MAIN_DEFAULT;
                    mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_MAIN_NONE;
                    break;

                // Cancels reordering the same way, without calling applyReorderChangedList.
                case TITLE_VIEW_TYPE_MAIN_REORDER:
                    if (mMenuReOrderView != null) {
                        mMenuReOrderView.setVisibility(View.GONE);
                        updateView(true);
                    }
                    msg.what = MSG_LIGHTING_MAIN_DEFAULT;
                    mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_MAIN_NONE;
                    break;

                // Every authentication sub-state and module selection return straight to the room
                // list and hide the device selection view.
                case TITLE_VIEW_TYPE_MOUDLE_SELECTION:
                case TITLE_VIEW_TYPE_AUTHENTICATION_MAIN:
                case TITLE_VIEW_TYPE_EMAIL_INPUT:
                case TITLE_VIEW_TYPE_PIN_INPUT:
                case TITLE_VIEW_TYPE_USER_NAME_PASS_INPUT:
                case TITLE_VIEW_TYPE_METHOD_AUTHENTICATION:
                    if (mDeviceSelectionView != null) {
                        mDeviceSelectionView.setVisibility(View.GONE);
                    }
                    mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_SELECT_ROOMLIST;
                    break;

                case TITLE_VIEW_TYPE_COLOR_PICKER:
                    // Copies the picker's value back into the adapter before closing. The picker
                    // returns to scene edit or to the main view, depending on the mode.
                    if (mColorPickerView != null) {
                        mColorPickerView.setVisibility(View.GONE);
                        mMainAdapter.setValue(mColorPickerView.getValue());
                    }
                    msg.what = MSG_LIGHTING_MAIN_DEFAULT;

                    if (isSceneEditMode()) {
                        mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_SCENE_EDIT;
                    } else {
                        mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_MAIN_NONE;
                    }
                    break;

                case TITLE_VIEW_TYPE_WEB_VIEW:
                    mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_MOUDLE_SELECTION;
                    break;
            }

            if (mMainAdapter != null)
                mMainAdapter.notifyDataSetChanged();

            if (mUIHandler != null) {
                mUIHandler.sendMessage(msg);
            }
            updateTitleView();
        }
    };

    /**
     * Clears the room selection and switches to the room-list state before refreshing. The room
     * view is also updated and shown directly, not only through the posted message.
     */
    private void showSelectRoomList() {
        mLightingDataManager.setSelectedRoomInfo(null);
        mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_SELECT_ROOMLIST;
        updateView(true);
        updateTitleView();
        mUIHandler.sendMessage(mUIHandler.obtainMessage(MSG_LIGHTING_SELECT_ROOM));
        if(mSelectRoomView != null){
            mSelectRoomView.updateLightingRoomInfos(mLightingDataManager.getRoomItems());
            mSelectRoomView.setVisibility(View.VISIBLE);
            mSelectRoomView.notifyDataSetChanged();
        }
    }

    /**
     * Maps a module to its title state. An authenticated module goes to the main authentication
     * state. Otherwise the auth type picks the state: 1 is web view or e-mail, 2 is e-mail or PIN,
     * 3 is user name and password, 4 is method selection. Example: type 2 with isEmailType false
     * gives PIN_INPUT. Any other type leaves the state unchanged.
     */
    private void setTitleViewType(AuthenticationModule module) {
        int authType = module.getAuthType();
        if (module.isAuthenticated()) {
            mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_AUTHENTICATION_MAIN;
        } else {
            switch (authType) {
                case 1:
                    if (module.isSupportSSHWebView()) {
                        mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_WEB_VIEW;
                    } else {
                        mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_EMAIL_INPUT;
                    }
                    break;
                case 2:
                    if (module.isEmailType()) {
                        mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_EMAIL_INPUT;
                    } else {
                        mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_PIN_INPUT;
                    }
                    break;
                case 3:
                    mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_USER_NAME_PASS_INPUT;
                    break;
                case 4:
                    mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_METHOD_AUTHENTICATION;
                    break;
            }
        }
    }

    /**
     * Lets a caller preset the state. A null argument is ignored, so the current state is kept.
     */
    public void setTitleViewType(TITLE_VIEW_TYPE type) {
        if (type != null) {
            mTitleViewType = type;
        }
    }

    public void setScenesEditInfo(ScenesEditInfo info) {
        // Fetches the manager itself, because mLightingDataManager is otherwise set only in
        // onCreateView. This allows the call to come before the view exists.
        mLightingDataManager = (LightingDataManager) mUnifiedProtocolControl.getDataManager("light");
        mLightingDataManager.setScenesEditInfo(info);
    }

    LightingColorPickerView.IPickerEventListener pickerEventListener = new LightingColorPickerView.IPickerEventListener() {
        @Override
        public void onEventNotify() {
            Log.d(TAG, "REST_API IPickerEventListener onEventNotify");
            // Marks a user adjustment so data callbacks stop redrawing the list.
            // refreshLightUpdateTimer resets the counter, which delays the next room poll by a
            // full cycle, and starts the task if none runs.
            m_userEvent = true;
            refreshLightUpdateTimer(10);
        }
    };

    /**
     * Refreshes the list from the manager. In scene-edit mode it uses the scene's light list.
     * Otherwise it refreshes authentication views or the selected room's lights, depending on the
     * state. The adapter is created once, and later its list is refilled in place with clear and
     * addAll.
     */
    private void updateView(boolean checkNoItem) {
        Log.d(TAG, "updateView: mTitleViewType : " + mTitleViewType);
        if (isSceneEditMode()) {
            if (mMainAdapter == null) {
                mMainAdapter = new LightingMainAdapter(mContext, this, mDelayRequestHandler,
                        mLightingDataManager.getSceneEditLightingList(), mColorPickerOnClickListener);
                mListView.setAdapter(mMainAdapter);
            } else if (mMainAdapter.getList() == null) {
                mMainAdapter.setList(mLightingDataManager.getSceneEditLightingList());
            } else {
                mMainAdapter.getList().clear();
                mMainAdapter.getList().addAll(mLightingDataManager.getSceneEditLightingList());
            }
            mMainAdapter.notifyDataSetChanged();
        } else {
            // In authentication states only the authentication fragment and the module list are
            // refreshed. The lights list is left as it is.
            if (TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_MOUDLE_SELECTION == mTitleViewType || mTitleViewType.isAuthenticattionType()) {
                updateAuthenticationView();
                updateDeviceListView();
            } else if (mLightingDataManager.hasSelectedRoomItemList()) {
                if (mMainAdapter == null) {
                    mMainAdapter = new LightingMainAdapter(mContext, this, mDelayRequestHandler,
                            mLightingDataManager.getSelectedRoomLightingInfos(), mColorPickerOnClickListener);
                    mListView.setAdapter(mMainAdapter);
                } else if (mMainAdapter.getList() == null) {
                    mMainAdapter.setList(mLightingDataManager.getSelectedRoomLightingInfos());
                } else {
                    mMainAdapter.getList().clear();
                    mMainAdapter.getList().addAll(mLightingDataManager.getSelectedRoomLightingInfos());
                }

                ArrayList<LightingRoomInfo> list = mLightingDataManager.getRoomItems();
                switch (mTitleViewType) {
                    case TITLE_VIEW_TYPE_MAIN_NONE:
                        if (mMainAdapter != null) {
                            mMainAdapter.notifyDataSetChanged();
                        }
                        break;

                    case TITLE_VIEW_TYPE_SELECT_ROOMLIST:
                        if (list != null && mSelectRoomView != null && mSelectRoomView.getVisibility() != View.VISIBLE) {
                            mSelectRoomView.updateLightingRoomInfos(list);
                        }
                        break;

                    case TITLE_VIEW_TYPE_DEFAULT_ROOMLIST:
                        if (list != null && mDefaultRoomView != null) {
                            mDefaultRoomView.updateLightingRoomInfos();
                        }
                        break;

                    case TITLE_VIEW_TYPE_MAIN_SELECT:
                    case TITLE_VIEW_TYPE_MAIN_REORDER:
                        if (mMainAdapter != null) {
                            mMainAdapter.notifyDataSetChanged();
                        }
                        break;

                    case TITLE_VIEW_TYPE_MOUDLE_SELECTION:
                        updateDeviceListView();
                        break;

                    // After a refresh the picker is re-bound to the new LightingInfo with the same
                    // device id, so it shows current values. If the device is gone, the old item
                    // stays.
                    case TITLE_VIEW_TYPE_COLOR_PICKER:
                        if (mColorPickerView != null) {
                            LightingInfo item = mColorPickerView.getItemData();
                            if (item != null) {
                                LightingInfo itemByDeviceID = mLightingDataManager.getSelectedRoomLightingInfo(item.mDeviceId);
                                if (itemByDeviceID != null) {
                                    mColorPickerView.setItemData(itemByDeviceID);
                                    mColorPickerView.requestLayout();
                                }
                            }
                        }

                        if (mMainAdapter != null) {
                            mMainAdapter.notifyDataSetChanged();
                        }
                        break;
                }
            } else {
                Log.d(TAG, "updateView: No selected Room Item List.");
            }

            // handleUIMessage passes false, so overlay toggles do not switch the no-item layout.
            if (checkNoItem) {
                updateNoItemCheck();
            }
        }
    }

    /**
     * Redraws the bottom bar, the title buttons, the title text and the device-selection title for
     * the current state. States missing from a switch leave that element as it was, apart from the
     * right button, which is first made visible.
     */
    private void updateTitleView() {
        Log.d(TAG, "updateTitleView, mTitleViewType : " + mTitleViewType);

        if (mTitleViewType == TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_DEFAULT_ROOMLIST ||
                mTitleViewType == TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_MAIN_REORDER ||
                mTitleViewType == TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_MAIN_SELECT) {
            if (bottomLayout != null) {
                bottomLayout.setBackgroundColor(Color.parseColor("#FF3F3F3F"));
            }
        } else {
            if (-1 == color) {
                bottomLayout.setBackgroundResource(R.drawable.graypanel85);
            } else {
                bottomLayout.setBackgroundColor(color);
            }
        }

        if (mTitleLeftButton != null) {
            switch (mTitleViewType) {
                case TITLE_VIEW_TYPE_SCENE_EDIT:
                    mTitleLeftButton.setBackgroundResource(R.drawable.back_button_selector);
                    mTitleRight2Button.setVisibility(View.GONE);
                    mTitleLeft2Button.setVisibility(View.GONE);
                    break;

                case TITLE_VIEW_TYPE_MAIN_NONE:
                    // The left button shows a back icon when the screen was launched into the room
                    // list, because back then returns there. Otherwise it shows a close icon.
                    // While the launch type is null, its background is not changed.
                    if (mLaunchViewType != null) {
                        if (TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_SELECT_ROOMLIST == mLaunchViewType) {
                            mTitleLeftButton.setBackgroundResource(R.drawable.back_button_selector);
                        } else {
                            mTitleLeftButton.setBackgroundResource(R.drawable.close_button_selector);
                        }
                    }
                    mTitleRight2Button.setVisibility(View.VISIBLE);
                    mTitleLeft2Button.setVisibility(View.VISIBLE);
                    break;

                case TITLE_VIEW_TYPE_SELECT_ROOMLIST:
                    if (mLaunchViewType != null) {
                        // Back icon when back returns to MAIN_NONE, close icon when back leaves
                        // the screen. This is the negation of the test in
                        // mTitleLeftOnClickListener's SELECT_ROOMLIST case.
                        if (TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_SELECT_ROOMLIST != mLaunchViewType &&
                                (TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_MAIN_NONE != mLaunchViewType || mLightingDataManager.hasDefaultRoom())) {
                            mTitleLeftButton.setBackgroundResource(R.drawable.back_button_selector);
                        } else {
                            mTitleLeftButton.setBackgroundResource(R.drawable.close_button_selector);
                        }
                    }
                    mTitleRight2Button.setVisibility(View.GONE);
                    mTitleLeft2Button.setVisibility(View.GONE);
                    break;

                case TITLE_VIEW_TYPE_DEFAULT_ROOMLIST:
                    mTitleLeftButton.setBackgroundResource(R.drawable.back_button_selector);
                    mTitleRight2Button.setVisibility(View.GONE);
                    mTitleLeft2Button.setVisibility(View.GONE);
                    break;

                case TITLE_VIEW_TYPE_MAIN_SELECT:
                case TITLE_VIEW_TYPE_MAIN_REORDER:
                case TITLE_VIEW_TYPE_MOUDLE_SELECTION:
                    mTitleRight2Button.setVisibility(View.GONE);
                    mTitleLeft2Button.setVisibility(View.GONE);
                    mTitleLeftButton.setBackgroundResource(R.drawable.back_button_selector);
                    break;

                case TITLE_VIEW_TYPE_COLOR_PICKER:
                    mTitleRight2Button.setVisibility(View.GONE);
                    mTitleLeft2Button.setVisibility(View.GONE);
                    mTitleLeftButton.setBackgroundResource(R.drawable.back_button_selector);
                    break;
            }
        }

        if (mTitleName != null) {
            switch (mTitleViewType) {
                case TITLE_VIEW_TYPE_SCENE_EDIT:
                    mTitleName.setText(getString(R.string.scenes_adjust_title, getEditSceneName()));
                    break;

                case TITLE_VIEW_TYPE_MAIN_NONE:
                    // Title in the main view. With no room it is the generic lighting text. For
                    // the default room it is the core's button name. For any other room it is that
                    // name, a separator and the room name. backRoomInfo stands in while the
                    // selection is cleared.
                    LightingRoomInfo defaultRoom = mLightingDataManager.getDefaultRoomInfo();
                    LightingRoomInfo selected = mLightingDataManager.getSelectedRoomInfo();
                    String strText = getString(R.string.start_button_light);
                    if(selected == null && null != backRoomInfo) {
                        selected = backRoomInfo;
                    }
                    Log.d(TAG, "updateTitleView: defaultRoomInfo : " + defaultRoom + ", selectedRoomInfo : " + selected);
                    if (selected != null) {
                        if (selected.isSameRoom(defaultRoom)) {
                            try {
                                strText = TCApp.getInstance().getTCCore().m_szButtonName;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            String roomName = selected.getRoomName();
                            strText = TCApp.getInstance().getTCCore().m_szButtonName + " " + Character.toString((char) 8226) + " " + roomName;
                        }
                    }
                    mTitleName.setText(strText);
                    break;

                case TITLE_VIEW_TYPE_SELECT_ROOMLIST:
                    mTitleName.setText(R.string.lighting_select_room_title);
                    break;
                case TITLE_VIEW_TYPE_DEFAULT_ROOMLIST:
                    mTitleName.setText(R.string.lighting_default_room_list_title);
                    break;

                case TITLE_VIEW_TYPE_MAIN_SELECT:
                    String selectedRoomName = mLightingDataManager.getSelectedRoomName();
                    if (TextUtils.isEmpty(selectedRoomName)) {
                        mTitleName.setText(getString(R.string.lighting_room_add_remove_title));
                    } else {
                        mTitleName.setText(selectedRoomName + " " + Character.toString((char) 8226) + " " + getString(R.string.lighting_room_add_remove_title));
                    }
                    break;

                case TITLE_VIEW_TYPE_MAIN_REORDER:
                    selectedRoomName = mLightingDataManager.getSelectedRoomName();
                    if (TextUtils.isEmpty(selectedRoomName)) {
                        mTitleName.setText(getString(R.string.lighting_room_reorder_title));
                    } else {
                        mTitleName.setText(selectedRoomName + " " + Character.toString((char) 8226) + " " + getString(R.string.lighting_room_reorder_title));
                    }
                    break;

                case TITLE_VIEW_TYPE_MOUDLE_SELECTION:
                    mTitleName.setText(R.string.device_setup);
                    break;
            }
        }

        if (mDeviceSeledtionTitleName != null) {
            switch (mTitleViewType) {
                case TITLE_VIEW_TYPE_MAIN_NONE:
                    mDeviceSeledtionTitleName.setText(R.string.start_button_light);
                    break;

                case TITLE_VIEW_TYPE_SELECT_ROOMLIST:
                    mDeviceSeledtionTitleName.setText(R.string.lighting_select_room_title);
                    break;
                case TITLE_VIEW_TYPE_DEFAULT_ROOMLIST:
                    mDeviceSeledtionTitleName.setText(R.string.lighting_default_room_list_title);
                    break;

                case TITLE_VIEW_TYPE_MAIN_SELECT:
                    mDeviceSeledtionTitleName.setText(getString(R.string.lighting_room_add_remove_title, "Default Room"));
                    break;

                case TITLE_VIEW_TYPE_MAIN_REORDER:
                    mDeviceSeledtionTitleName.setText(getString(R.string.lighting_room_reorder_title, "Default Room"));
                    break;
                case TITLE_VIEW_TYPE_MOUDLE_SELECTION:
                    mDeviceSeledtionTitleName.setText(R.string.device_setup);
                    break;
            }
        }

        if (mTitleRightButton != null) {
            mTitleRightButton.setVisibility(View.VISIBLE);
            switch (mTitleViewType) {
                case TITLE_VIEW_TYPE_SCENE_EDIT:
                    mTitleRightButton.setBackgroundResource(R.drawable.ok_button_selector);
                    break;
                case TITLE_VIEW_TYPE_MAIN_NONE:
                    mTitleRightButton.setBackgroundResource(R.drawable.selector_room_btn);
                    break;
                case TITLE_VIEW_TYPE_SELECT_ROOMLIST:
                    mTitleRightButton.setBackgroundResource(R.drawable.selector_op_open);
                    break;
                case TITLE_VIEW_TYPE_DEFAULT_ROOMLIST:
                case TITLE_VIEW_TYPE_MAIN_SELECT:
                case TITLE_VIEW_TYPE_MAIN_REORDER:
                    mTitleRightButton.setBackgroundResource(R.drawable.ok_button_selector);
                    break;
                case TITLE_VIEW_TYPE_MOUDLE_SELECTION:
                    mTitleRightButton.setVisibility(View.GONE);
                    break;
                case TITLE_VIEW_TYPE_COLOR_PICKER:
                    mTitleRightButton.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    }

    private String getEditSceneName() {
        return mLightingDataManager.getEditSceneName();
    }

    /**
     * Shows the no-lights overlay when there is nothing to list, after refilling the adapter so
     * stale rows are not left behind it. Scene-edit mode tests hasLightingList and the normal mode
     * tests hasSelectedRoomItemList. Both refill from getSelectedRoomLightingInfos.
     */
    private void updateNoItemCheck() {
        if (isSceneEditMode()) {
            if (mLightingDataManager.hasLightingList()) {
                mNoItemLayout.setVisibility(View.GONE);
            } else {
                if (mMainAdapter == null) {
                    mMainAdapter = new LightingMainAdapter(mContext, this, mDelayRequestHandler,
                            mLightingDataManager.getSelectedRoomLightingInfos(), mColorPickerOnClickListener);
                    mListView.setAdapter(mMainAdapter);
                } else if (mMainAdapter.getList() == null) {
                    mMainAdapter.setList(mLightingDataManager.getSelectedRoomLightingInfos());
                } else {
                    mMainAdapter.getList().clear();
                    mMainAdapter.getList().addAll(mLightingDataManager.getSelectedRoomLightingInfos());
                }
                mMainAdapter.notifyDataSetChanged();

                TextView title = (TextView) mNoItemLayout.findViewById(R.id.title);
                title.setText(mContext.getResources().getString(R.string.no_lights_dialog_title));
                TextView message = (TextView) mNoItemLayout.findViewById(R.id.message);
                message.setText(mContext.getResources().getString(R.string.no_lights_dialog_message));
                mNoItemLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (mLightingDataManager.hasSelectedRoomItemList()) {
                mNoItemLayout.setVisibility(View.GONE);
            } else {
                if (mMainAdapter == null) {
                    mMainAdapter = new LightingMainAdapter(mContext, this, mDelayRequestHandler,
                            mLightingDataManager.getSelectedRoomLightingInfos(), mColorPickerOnClickListener);
                    mListView.setAdapter(mMainAdapter);
                } else if (mMainAdapter.getList() == null) {
                    mMainAdapter.setList(mLightingDataManager.getSelectedRoomLightingInfos());
                } else {
                    mMainAdapter.getList().clear();
                    mMainAdapter.getList().addAll(mLightingDataManager.getSelectedRoomLightingInfos());
                }
                mMainAdapter.notifyDataSetChanged();

                TextView title = (TextView) mNoItemLayout.findViewById(R.id.title);
                title.setText(mContext.getResources().getString(R.string.no_lights_dialog_title));
                TextView message = (TextView) mNoItemLayout.findViewById(R.id.message);
                message.setText(mContext.getResources().getString(R.string.no_lights_dialog_message));
                mNoItemLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * External refresh entry. It re-lays out the picker first, then refreshes the list with the
     * no-item check.
     */
    @Override
    public void updateView() {
        if (mColorPickerView != null) {
            mColorPickerView.requestLayout();
        }
        updateView(true);
    }

    /**
     * Undoes the observer and command registration from onCreateView and clears the room
     * selection. The refresh task is stopped before the view goes away.
     */
    @Override
    public void onDestroyView() {
        mUnifiedProtocolControl.requestUnregisterCommand("light", 0xD785);
        mUnifiedProtocolControl.unregisterObserver("light");
        mLightingDataManager.setSelectedRoomInfo(null);
        stopTimer();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Scene-edit data lives in the shared manager and is cleared when this fragment ends.
        // stopTimer does nothing if onDestroyView has already stopped the task.
        if (mLightingDataManager.isSceneEditMode()) {
            mLightingDataManager.clear();
        }
        stopTimer();
        closeErrorDialog();
        super.onDestroy();
    }

    /**
     * Empty override, so touch events passed to this method have no effect.
     */
    @Override
    public void dispatchTouchEvent(MotionEvent event) {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // Re-runs the update when data is already loaded, so returning to the screen shows current
        // values without a new request.
        if (mLightingDataManager.isLoadingDone()) {
            mUIHandler.removeCallbacks(mRunnableUpdate);
            mUIHandler.post(mRunnableUpdate);
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mOrientationChanged = true;
    }

    /**
     * Runs each message through handleUIMessage. Exceptions are caught and printed so they do not
     * escape into the looper.
     */
    public class UIHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                handleUIMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Main refresh after data changes, run on the UI handler. Before loading is done it does
     * nothing, except in scene-edit mode. Its first run fixes mLaunchViewType. With no default
     * room and no selection it shows the room list. Otherwise it refreshes the list and title,
     * hides the room view, and ends loading through onDataLoaded.
     */
    private Runnable mRunnableUpdate = new Runnable() {
        @Override
        public void run() {
            if (isSceneEditMode() || mLightingDataManager.isLoadingDone()) {
                if (mLaunchViewType == null) {
                    mLaunchViewType = mLightingDataManager.hasDefaultRoom() ? TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_MAIN_NONE : TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_SELECT_ROOMLIST;
                    updateTitleView();
                }

                // While the device list is open, only the lists are refreshed. onDataLoaded is not
                // called on this path.
                if (isShowingDeviceList()) {
                    updateView(true);
                } else if (!isSceneEditMode() && !mLightingDataManager.hasDefaultRoom()) {
                    // With no default room and no selected room, the room list is forced, unless
                    // the user is in the middle of choosing a default room.
                    if (!mLightingDataManager.hasSelectedRoom() && mTitleViewType != TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_DEFAULT_ROOMLIST) {
                        showSelectRoomList();
                    } else {
                        if (mTitleViewType == TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_MAIN_SELECT) {
                            showHideDisplayView();
                        }
                        updateView(true);
                        updateTitleView();
                        if (mSelectRoomView != null) {
                            mSelectRoomView.setVisibility(View.GONE);
                        }
                    }
                    onDataLoaded();
                } else {
                    if (mTitleViewType == TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_MAIN_SELECT) {
                        showHideDisplayView();
                    }
                    updateView(true);
                    updateTitleView();
                    if (mSelectRoomView != null) {
                        mSelectRoomView.setVisibility(View.GONE);
                    }
                    onDataLoaded();
                }
            }
        }
    };

    /**
     * Shows or hides overlays by message code, then refreshes the list without the no-item check.
     * Codes it does not match still reach that refresh.
     */
    public void handleUIMessage(Message msg) {
        switch (msg.what) {
            case MSG_LIGHTING_MAIN_DEFAULT:
            case MSG_LIGHTING_SCENES_MAIN_DEFAULT:
                if (mDefaultRoomView != null) {
                    mDefaultRoomView.setVisibility(View.GONE);
                }
                if (mSelectRoomView != null) {
                    mSelectRoomView.setVisibility(View.GONE);
                }
                if (mMenuReOrderView != null) {
                    mMenuReOrderView.setVisibility(View.GONE);
                }
                if (mMenuSelectionView != null) {
                    mMenuSelectionView.setVisibility(View.GONE);
                }
                if (mColorPickerView != null) {
                    mColorPickerView.setVisibility(View.GONE);
                }
                break;

            case MSG_LIGHTING_MENU_SELECT:
                if (mMenuSelectionView != null) {
                    mMenuSelectionView.setVisibility(View.VISIBLE);
                }
                break;

            case MSG_LIGHTING_MENU_REORDER:
                if (mMenuReOrderView != null) {
                    mMenuReOrderView.setVisibility(View.VISIBLE);
                }
                break;

            case MSG_LIGHTING_SELECT_ROOM:
                if (mSelectRoomView != null) {
                    mSelectRoomView.setVisibility(View.VISIBLE);
                }
                break;

            case MSG_LIGHTING_DEFAULT_ROOM:
                if (mDefaultRoomView != null) {
                    mDefaultRoomView.setVisibility(View.VISIBLE);
                }
                break;

            case MSG_LIGHTING_COLOR_FAN:
                if (mColorPickerView != null) {
                    mColorPickerView.setVisibility(View.VISIBLE);
                }
                break;
        }
        updateView(false);
    }

    private boolean isShowingDeviceList(){
        return mDeviceSelectionView != null && mDeviceSelectionView.getVisibility() == View.VISIBLE;
    }
    private void updateAuthenticationView() {
        if (mAuthenticationBaseFragment != null) {
            mAuthenticationBaseFragment.updateView();
        } else {
            Log.d(TAG, "updateAuthenticationView: authenticationModule is null.");
        }
    }

    /**
     * Refills the module list from the manager's authentication modules and makes it visible.
     */
    private void updateDeviceListView() {
        if (mDeviceSelectionView != null) {
            mDeviceSelectionView.updateDeviceInfos(mLightingDataManager.getAuthenticationModuleList());
            mDeviceSelectionView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Restarts the poll countdown and sets the cycle length. The task ticks each second: it
     * expires old entries, then either requests the selected room's devices and resets the count
     * when the count has reached the cycle, or increments the count. With a cycle of 10, the first
     * request goes out on the tick at 10 s and each later one 11 ticks after the previous.
     */
    public void refreshLightUpdateTimer(int nCycleTime){
        Log.d(TAG, "REST_API [refreshLightUpdateTimer] - m_nCycleTime : " + m_nCycleTime);
        synchronized (this) {
            m_iReqCount = 0;
        }
        m_nCycleTime = nCycleTime;

        // A cycle of 0 or less never starts the task. A call while the task runs only changes the
        // count and the cycle, which the running task reads on its next tick.
        if(m_timer == null && m_nCycleTime > 0) {
            m_timer = Executors.newScheduledThreadPool(1);
            final Runnable r = new Runnable() {
                public void run() {
                    Log.d(TAG, "REST_API [refreshLightUpdateTimer] timer m_iReqCount: " + m_iReqCount+", m_nCycleTime : " + m_nCycleTime);
                    mLightingDataManager.checkExpireInfo();
                    if(m_nCycleTime <= m_iReqCount) {
                        try {
                            // The task runs on the scheduler thread, not the UI thread. It clears
                            // the user-event flag so data callbacks redraw the list again after
                            // this request.
                            m_userEvent = false;
                            if( mLightingDataManager.getSelectedRoomInfo() != null ){
                                Log.d(TAG, "REST_API [refreshLightUpdateTimer] mLightingDataManager.getSelectedRoomInfo().getRoomName() : " + mLightingDataManager.getSelectedRoomInfo().getRoomName() );
                                mUnifiedProtocolControl.requestRoomDeviceList("light", new String[]{mLightingDataManager.getSelectedRoomInfo().getRoomName()});
                            }
                            m_iReqCount = 0;
                            return;
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                    synchronized (FragmentLighting.this) {
                        m_iReqCount++;
                    }
                }
            };
            // Fixed-rate schedule with no initial delay, so the first tick runs immediately with
            // count 0.
            m_timer.scheduleAtFixedRate ( r , 0 , 1000 , TimeUnit . MILLISECONDS );
        }
    }

    /**
     * Shutdown stops future ticks. Clearing the field lets a later refreshLightUpdateTimer create
     * a new scheduler.
     */
    public void stopTimer() {
        Log.d(TAG, "REST_API [refreshLightUpdateTimer] stopTimer");
        try {
            if (m_timer != null) {
                Log.d(TAG, "REST_API [refreshLightUpdateTimer] stopTimer not null");
                m_timer.shutdown ();
                m_timer = null;
            } else {
                Log.d(TAG, "REST_API [refreshLightUpdateTimer] stopTimer null");
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Connection status changed: redraws the module list. It passes the current activity, which
     * may be null after detach.
     */
    @Override
    public void onConstatusUpdate() {
        if(mDeviceSelectionView != null) {
            mDeviceSelectionView.notifyDataSetChanged(getActivity());
        }
    }

    /**
     * Syncs the add/remove view's list into the manager. If anything changed, it sends the new
     * visibility behind a spinner and the reply drives the refresh. With no changes it refreshes
     * immediately instead.
     */
    private void applyAddRemoveChangedList() {
        ArrayList<LightingInfo> item = mMenuSelectionView.getList();
        ArrayList changedList = mLightingDataManager.syncAddRemoveData(item);

        Log.d(TAG, "applyAddRemoveChangedList: " + changedList);
        if (changedList != null && !changedList.isEmpty()) {
            showSpinner();
            mUnifiedProtocolControl.requestLightingSetVisible(mLightingDataManager.getSelectedRoomId(), changedList);
        } else {
            mUIHandler.removeCallbacks(mRunnableUpdate);
            mUIHandler.post(mRunnableUpdate);
        }
    }

    /**
     * Sends the new order only when it differs. The selected room's list is rebuilt locally in
     * either case, so the main list shows the new order without waiting for a reply.
     */
    private void applyReorderChangedList() {
        ArrayList<LightingInfo> item = mMenuReOrderView.getList();
        ArrayList<LightingInfo> changedList = mLightingDataManager.syncReorderedData(item);

        if (changedList != null && !changedList.isEmpty()) {
            mUnifiedProtocolControl.requestLightingSetOrder(mLightingDataManager.getSelectedRoomId(), changedList);
        }
        mLightingDataManager.makeSelectedRoomsItemList();
        mUIHandler.removeCallbacks(mRunnableUpdate);
        mUIHandler.post(mRunnableUpdate);
    }

    public void hideItemLayout(){
        if (mItemLayout != null) {
            UnifiedMainModule.startFadeOutAnimation(mItemLayout);
        }
    }

    /**
     * Synchronized on the fragment, the same lock the refresh counter updates use.
     */
    public synchronized void addTargetLightingInfo(TargetLightingInfo targetLightingInfo) {
        mLightingDataManager.addTargetLightingInfo(targetLightingInfo);
    }

}
