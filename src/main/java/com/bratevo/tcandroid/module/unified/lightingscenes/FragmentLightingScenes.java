/*
 * Runs a lighting-scenes screen. When its view is built it requests the scene room list, the
 * default scenes and the device list. It then redraws from LightingScenesDataManager callbacks: a
 * scene list, room and default-room pickers, hide/display and reorder editors, and a
 * device/authentication chooser. One mode field, mTitleViewType, decides which panel is shown and
 * how the title bar looks; the title-bar listeners change the mode and then call updateView and
 * updateTitleView. Data callbacks move their UI work through runOnUiThread or by posting
 * mRunnableUpdate to mUIHandler, which picks the screen once loading is done. Pressing and holding
 * a list item runs a 1200 ms progress bar and then opens an edit-confirm dialog.
 */
package com.bratevo.tcandroid.module.unified.lightingscenes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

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
import com.bratevo.tcandroid.module.unified.lighting.DelayRequestHandler;
import com.bratevo.tcandroid.module.unified.lighting.LightingDefaultRoomView;
import com.bratevo.tcandroid.module.unified.lighting.LightingSelectRoomView;
import com.bratevo.tcandroid.module.unified.lighting.data.LightingRoomInfo;
import com.bratevo.tcandroid.module.unified.lighting.data.TITLE_VIEW_TYPE;
import com.bratevo.tcandroid.module.unified.lightingscenes.data.SceneEditItem;
import com.bratevo.tcandroid.module.unified.lightingscenes.data.ScenesEditInfo;
import com.bratevo.tcandroid.module.unified.lightingscenes.data.ScenesInfo;
import com.bratevo.tcandroid.module.unified.protocol.UnifiedPropertyCommand;
import com.bratevo.tcandroid.module.unified.protocol.UnifiedProtocolControl;
import com.bratevo.tcandroid.viewtype.ActionType;
import com.bratevo.tcandroid.viewtype.ViewType;

import java.util.ArrayList;

public class FragmentLightingScenes extends UnifiedFragmentCommon implements LightingScenesDataManager.OnLightingScenesInfoUpdateListener, AuthenticationBaseFragment.AuthenticationListener {
	public static final long DELAY_REQUEST = 2000L;
	public static final int MESSAGE_DIM_SEEK = 1;
	public static final int MESSAGE_LIGHT_ON_OFF = 2;
	/**
	 * Message code handled by mHandler, which re-requests the selected room's device list.
	 * mHandler is given to the adapter through setHandler, and the room-list button removes
	 * pending messages with this code.
	 */
	public static final int MESSAGE_REQUEST_SCENESLIST = 1;
	public static final int TIME_DEALY_REQUEST = 10000;
	private static String TAG = FragmentLightingScenes.class.getSimpleName();
	/**
	 * Current screen mode. It starts on the scene main list and decides which panel is visible,
	 * which title-bar icons and texts are set, and which branch every button listener takes.
	 */
	private TITLE_VIEW_TYPE mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_SCENES_MAIN_NONE;
	private Context mContext = null;
	private LightingScenesDataManager mLightingScenesDataManager;
	private boolean mOrientationChanged;
	private TextView mTitleName, mDeviceSeledtionTitleName;

	private RelativeLayout mNoItemLayout;
	private ListView mListView;

	private ScenesMenuSelectionView mMenuSelectionView;
	private ScenesMenuReOrderView mMenuReOrderView;

	private LightingSelectRoomView mSelectRoomView;
	private LightingDefaultRoomView mDefaultRoomView;
	private DeviceSelectionView mDeviceSelectionView;
	private Button mTitleLeftButton, mTitleRightButton, mTitleLeft2Button, mTitleRight2Button, mDeviceSeledtionTitleRightButton;
	private ImageButton mAddRemoveBtn,mReorderBtn,mItemDownBtn;
	private LinearLayout mItemLayout;
	private SeekBar mItemLongLoadingSeek;
	private ScenesMainAdapter mMainAdapter;
	/**
	 * Stays null until the first run of mRunnableUpdate after loading. It is then set once: to
	 * MAIN_NONE if a default room exists, otherwise to SELECT_ROOMLIST. It decides whether the
	 * room list or the scene list is the root screen, that is, whether the left button goes back
	 * or closes.
	 */
	private TITLE_VIEW_TYPE mLaunchViewType = null;
	private boolean mRightBtnPressed = false;
	/**
	 * Room that was selected when the right button moved from the scene list to the room list. The
	 * left button on the room list restores it and requests its devices again.
	 */
	private LightingRoomInfo backRoomInfo = null;
	private View bottomLayout;
	/**
	 * Main menu color read in onCreateView. Color.WHITE means the bottom bar uses the graypanel85
	 * drawable instead of a flat color.
	 */
	private int color = Color.WHITE;
	/**
	 * Picks and redraws the screen from current data. Callers always call removeCallbacks before
	 * post, so a burst of updates leaves at most one pending run.
	 */
	private Runnable mRunnableUpdate = new Runnable() {
		@Override
		public void run() {
			// Does nothing until loading is done. onResume and the data callbacks post this again
			// later.
			if (!mLightingScenesDataManager.isLoadingDone()) {
				return;
			}

			// The launch mode is fixed on the first run after loading, because only then is it
			// known whether a default room exists.
			if (mLaunchViewType == null) {
				mLaunchViewType = mLightingScenesDataManager.hasDefaultRoom() ? TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_MAIN_NONE : TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_SELECT_ROOMLIST;
				updateTitleView();
			}

			// While the device chooser is showing, only its data is refreshed, and the mode is
			// kept.
			if (isShowingDeviceList()) {
				updateView(true);
			}
			else if (mLightingScenesDataManager.hasDefaultRoom()) {
				// If the hide/display editor was requested (the add/remove button sets MAIN_SELECT
				// and asks for the visible list), it is opened now that the data has arrived.
				if ( mTitleViewType == TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_MAIN_SELECT ) {
					showHideDisplayView();
				}

				updateView(true);
				updateTitleView();

				if ( mSelectRoomView != null ) {
					mSelectRoomView.setVisibility(View.GONE);
				}

				onDataLoaded();
			}
			else if ((mLightingScenesDataManager.hasSelectedRoom())
					|| mTitleViewType == TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_DEFAULT_ROOMLIST) {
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
			else {
				showSelectRoomList();
				onDataLoaded();
			}
		}
	};

	private Dialog mErrorDialog;
	/**
	 * Receives the message that mItemTouchListener sends 300 ms after ACTION_DOWN. It marks the
	 * touch as a long press and starts the hold progress. The flag is set even when the seek bar
	 * is absent.
	 */
	private Handler mItemLongClickHander = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			mItemLongPressed = true;
			if ( mItemLongLoadingSeek != null ) {
				showProgress();
			}
		}
	};
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_REQUEST_SCENESLIST:
				Log.d(TAG, "[[dijeon]] MESSAGE_REQUEST_SCENESLIST by mHandler");
				refreshRoomDeviceList();
				break;
			};

			super.handleMessage(msg);
		}
	};

	/**
	 * The message code is not examined. Every message ends in updateView(false), which refreshes
	 * the lists but skips the empty-room check.
	 */
	public void handleUIMessage(Message msg) {
		final int what = msg.what;

		updateView(false);
	}

	/**
	 * updateView only pushes rooms into mSelectRoomView while that view is hidden. Here the rooms
	 * are therefore set explicitly right before the view is made visible.
	 */
	private void showSelectRoomList() {
		mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_SELECT_ROOMLIST;

		updateView(true);
		updateTitleView();

		if ( mSelectRoomView != null ) {
			mSelectRoomView.updateLightingRoomInfos(mLightingScenesDataManager.getRoomItems());
			mSelectRoomView.setVisibility(View.VISIBLE);
			mSelectRoomView.notifyDataSetChanged();
		}
	}

	/**
	 * Exceptions thrown by handleUIMessage are printed and swallowed, so they do not leave
	 * handleMessage.
	 */
	public class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				handleUIMessage(msg);

			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private final UnifiedMainModule mUnifiedMainModule;
	/**
	 * Any touch on an item fades out the item menu. ACTION_DOWN schedules the long-press message.
	 * ACTION_UP or ACTION_CANCEL cancels it, stops a running hold progress and returns true only
	 * if the long press fired. Returning true consumes the up event, so the item's normal click
	 * does not run. Example: a 200 ms tap removes the message and returns false. A 500 ms press
	 * fires at 300 ms, starts the bar and returns true. A press held past 1500 ms (300 + 1200)
	 * reaches the edit dialog.
	 */
	private View.OnTouchListener mItemTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if(mItemLayout!=null){
				UnifiedMainModule.startFadeOutAnimation(mItemLayout);
			}
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				mItemLongClickHander.sendEmptyMessageDelayed(0, 300);

			}else if(event.getAction() == MotionEvent.ACTION_UP|| event.getAction() == MotionEvent.ACTION_CANCEL){
				mItemLongClickHander.removeMessages(0);
				if ( mItemLongLoadingSeek != null && mItemLongLoadingSeek.getVisibility() == View.VISIBLE ) {
					mItemLongLoadingSeek.setVisibility(View.GONE);
					hideProgress();
				}

				// The flag is read and then cleared, so the next gesture starts as a short press.
				boolean itemLongPressed = mItemLongPressed;
				mItemLongPressed = false;

				return itemLongPressed;
			}
			return false;
		}
	};

	/**
	 * The context given here is replaced by the host activity in onCreate. The DelayRequestHandler
	 * built with this fragment is later passed to every ScenesMainAdapter it creates.
	 */
	public FragmentLightingScenes(Context context, UnifiedMainModule unifiedMainModule, UnifiedModuleViewController.UnifiedModuleViewControllerListener listener, UnifiedProtocolControl protocol) {
		super(ViewType.DEFAULT, ActionType.DEFAULT, listener, protocol);
		
		mContext = context;
		mUnifiedMainModule = unifiedMainModule;
		mDelayRequestHandler = new DelayRequestHandler(protocol,this);
		mUIHandler = new UIHandler();
	}

	DelayRequestHandler mDelayRequestHandler;
	private final UIHandler mUIHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Dialogs and resource lookups in onCreateView use this activity context.
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_lighting_scenes, container,
				false);
		if ( view == null ) {
			return null;
		}

		// The data manager is fetched under the "scene" key, the same key used later to register
		// the observer and command. The fragment becomes its listener, and the screen starts on
		// the default room, which may be null.
		mLightingScenesDataManager = (LightingScenesDataManager)mUnifiedProtocolControl.getDataManager("scene");
		mLightingScenesDataManager.setListener(this);
		mLightingScenesDataManager.setSelectedRoomInfo(mLightingScenesDataManager.getDefaultRoomInfo());
		bottomLayout = view.findViewById(R.id.bottom_button_layout);
		color = TCApp.getCurrentMainMenuColor();
		if(Color.WHITE == color){
			bottomLayout.setBackgroundResource(R.drawable.graypanel85);
		}else {
			bottomLayout.setBackgroundColor(color);
		}

		mListView = (ListView) view.findViewById(R.id.lighting_list);
		mNoItemLayout = (RelativeLayout)view.findViewById(R.id.no_item_layout);
		mSelectRoomView = (LightingSelectRoomView) view.findViewById(R.id.lighting_select_room);
		// The room picker stays hidden until mRunnableUpdate finds no room or the room button
		// opens it.
		mSelectRoomView.setVisibility(View.GONE);
		mSelectRoomView.setOnLightingSelectRoomViewListener(new LightingSelectRoomView.OnLightingSelectRoomViewListener() {
			@Override
			public void onLightingSelectedRoom(LightingRoomInfo roomInfo) {
				hideItemLayout();
				// A room that needs authentication opens the authentication prompt instead. The
				// current selection is kept.
				if ( roomInfo.isRequireAuthentication() ) {
					Log.d( TAG, "[dijeon] room => " + roomInfo.toString() );
					showAuthenticationRequired();
				}
				else {
					mLightingScenesDataManager.setSelectedRoomInfo(roomInfo);
					// The mode switches to the scene list before the reply arrives. The spinner
					// stays up until a data callback ends loading.
					mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_SCENES_MAIN_NONE;
					mUnifiedProtocolControl.requestRoomDeviceList("scene", new String[] {roomInfo.getRoomName()});
					showSpinner();
				}

			}

			@Override
			public void onTouch() {
				hideItemLayout();
			}
		});

		mDefaultRoomView = (LightingDefaultRoomView) view.findViewById(R.id.lighting_default_room);
		mDefaultRoomView.setVisibility(View.GONE);
		mDefaultRoomView.setDataManager(mLightingScenesDataManager);
		mDefaultRoomView.setOnLightingDefaultRoomViewListener(new LightingDefaultRoomView.OnLightingDefaultRoomViewListener() {
			@Override
			public void onLightingSelectedRoom(LightingRoomInfo defaultRoomInfo) {
				// This only records a tentative choice. It is committed by doSelectDefaultRoom
				// when OK is pressed and discarded by the back button.
				mLightingScenesDataManager.setSelectedDefaultRoomInfo(defaultRoomInfo);
			}
		});
		mItemLayout=(LinearLayout)view.findViewById(R.id.item_up_layout);
		mAddRemoveBtn = (ImageButton)view.findViewById(R.id.item_add_btn);
		mReorderBtn=(ImageButton)view.findViewById(R.id.reorder_btn);
		mItemDownBtn=(ImageButton)view.findViewById(R.id.item_down_btn);
		mMenuSelectionView = (ScenesMenuSelectionView)view.findViewById(R.id.lighting_menu_view);
		mMenuReOrderView = (ScenesMenuReOrderView)view.findViewById(R.id.lighting_menu_reoder_view);

		mDeviceSelectionView = (DeviceSelectionView)view.findViewById(R.id.device_selection);
		mDeviceSelectionView.setVisibility(View.GONE);
		mDeviceSelectionView.setOnLightingDeviceSelectionViewListener( new DeviceSelectionView.OnLightingDeviceSelectionViewListener() {
			@Override
			public void onLightingDeviceSelection(AuthenticationModule authModule) {
				// Off-site connections get the not-supported message. Otherwise a module with a
				// connection failure shows its own error text, or the generic scene message when
				// that text is empty.
				if(TCApp.getInstance().getTCCore().m_bOffSite){
					showAuthNotSupported(null);
				} else {
					// check if unable to connect, show error message
					if ( authModule.hasConnectionFailure() ) {
						String conError = authModule.getConError();
						if( TextUtils.isEmpty(conError) ) {
							conError = mContext.getResources().getString(R.string.unalbe_to_connect_title_with_message_lightingscene);
						}

						showUnableToConnect(conError);
						return;
					}
					else {
						showAuthenticationView("scene", authModule);

						// The mode is derived from the module so the title bar matches the
						// authentication sub-screen that was just opened.
						setTitleViewType(authModule);
						updateTitleView();
					}
				}
			}
		});

		Typeface typefaceTitle = ClassCommon.getFont(mApp);
		mDeviceSeledtionTitleName = (TextView) mDeviceSelectionView.findViewById(R.id.title_name);
		mDeviceSeledtionTitleName.setTypeface(typefaceTitle);
		// The chooser's own title_left_button shares the main left-button handler, so backing out
		// of the chooser uses the same mode switch.
		mDeviceSeledtionTitleRightButton = (Button) mDeviceSelectionView.findViewById(R.id.title_left_button);
		mDeviceSeledtionTitleRightButton.setOnClickListener(mTitleLeftOnClickListener);

		mTitleName = (TextView) view.findViewById(R.id.title_name);
		mTitleName.setTypeface(typefaceTitle);
		mTitleLeftButton = (Button) view.findViewById(R.id.title_left_button);
		mTitleLeft2Button = (Button) view.findViewById(R.id.title_left2_button);
		mTitleLeft2Button.setVisibility(View.VISIBLE);
		mTitleRightButton = (Button) view.findViewById(R.id.title_right_button);
		mTitleRight2Button = (Button) view.findViewById(R.id.title_right2_button);
		mTitleRight2Button.setVisibility(View.VISIBLE);
		mItemLongLoadingSeek= (SeekBar)view.findViewById(R.id.item_long_clickloading_seek);
		// The maximum matches the 1200 ms CountDownTimer in showProgress, so the progress value
		// equals elapsed milliseconds.
		mItemLongLoadingSeek.setMax(1200);

		mTitleLeftButton.setOnClickListener(mTitleLeftOnClickListener);
		mTitleRightButton.setOnClickListener(mTitleRightButtonOnClickListener);

		mTitleRight2Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Ignored until loading is done. The secondary title buttons stay visible only on
				// the scene list.
				if ( !mLightingScenesDataManager.isLoadingDone() ) {
					return;
				}
				Log.i(TAG,"mknam@ mTitleRight2Button OnClick() mTitleViewType= " + String.valueOf(mTitleViewType) );
				if (mTitleViewType == TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_SCENES_MAIN_NONE) {
					mTitleRight2Button.setVisibility(View.VISIBLE);
					mTitleLeft2Button.setVisibility(View.VISIBLE);
				} else {
					mTitleRight2Button.setVisibility(View.GONE);
					mTitleLeft2Button.setVisibility(View.GONE);
				}
				if (mItemLayout != null) {
					UnifiedMainModule.startFadeInAnimation(mItemLayout);
					mItemLayout.setVisibility(View.VISIBLE);
					// In scene-list mode the item menu's two buttons show add/remove and reorder
					// icons. The right button gives them other icons in room-list mode, so both
					// click handlers branch on the mode.
					mAddRemoveBtn.setImageResource(R.drawable.vol_up_n);
					mReorderBtn.setImageResource(R.drawable.reorder_n);
				}

				updateTitleView();

			}
		});
		mAddRemoveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// On the scene list this enters MAIN_SELECT and asks for the visible-info list.
				// The editor itself is opened by mRunnableUpdate when data arrives. On the room
				// list it opens the device chooser instead.
				if (mTitleViewType == TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_SCENES_MAIN_NONE) {
					mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_MAIN_SELECT;
					mUnifiedProtocolControl.requestVisibleInfoList("scene");
					showSpinner();
				}else if(TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_SELECT_ROOMLIST == mTitleViewType) {
					showDeviceListView();
				}

				if (mItemLayout != null) {
					UnifiedMainModule.startFadeOutAnimation(mItemLayout);
				}
			}
		});
		mReorderBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// On the scene list this opens the reorder editor. On the room list it opens the
				// default-room picker.
				if (mTitleViewType == TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_SCENES_MAIN_NONE) {
					showReorderView();
				}else if (mTitleViewType == TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_SELECT_ROOMLIST) {
					showDefaultRoomSelectView();
				}
				if (mItemLayout != null) {
					UnifiedMainModule.startFadeOutAnimation(mItemLayout);
				}
			}
		});
		mItemDownBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UnifiedMainModule.startFadeOutAnimation(mItemLayout);
			}
		});

		updateTitleView();

		// One-button connection-error dialog, built once with the activity context and dismissed
		// in onDestroy.
		mErrorDialog = new Dialog(mContext);
		mErrorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mErrorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mErrorDialog.setContentView(R.layout.dialog_layout_one_button);
		DialogOutsideController.setOutsideTouch(mErrorDialog);

		 ((TextView)mErrorDialog.findViewById(R.id.dialog_title)).setText(R.string.unalbe_to_connect_dialog_title);
		 ((TextView)mErrorDialog.findViewById(R.id.dialog_msg)).setText(R.string.unalbe_to_connect_dialog_message_scene);
		 mErrorDialog.findViewById(R.id.dialog_btn2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mErrorDialog.dismiss();
			}
		 });

		 // Two-button edit-confirm dialog shown when the hold timer finishes. Its confirm button
		 // requests levels for the adapter's current edit target scene and shows the main module's
		 // waiting indicator.
		 mDialog = new Dialog(mContext);
			mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mDialog.setContentView(R.layout.dialog_layout_two_button);
			DialogOutsideController.setOutsideTouch(mDialog);

			 ((TextView)mDialog.findViewById(R.id.dialog_title)).setText(R.string.scenes_edit_title);
			 ((TextView)mDialog.findViewById(R.id.dialog_msg)).setText(R.string.scenes_edit_message);
			 mDialog.findViewById(R.id.dialog_btn1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			 });
			 mDialog.findViewById(R.id.dialog_btn2).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ScenesInfo scene = mMainAdapter.getEditTargetScene();
					Log.d(TAG, "onClick: scene : " + scene);
					mUnifiedProtocolControl.requestLightingSceneLevels(scene);
					mDialog.dismiss();
					mUnifiedMainModule.ShowWaiting();
				}
			 });

		// The static flag is shared across all instances and is cleared before the scene data is
		// reset. The observer and command registered here are undone in onDestroyView with the
		// same key and number.
		LightingScenesDataManager.IS_MAKE_ROOM_LIST = false;
		mLightingScenesDataManager.initLightingScenesInfos();
		mUnifiedProtocolControl.registerObserver("scene");
		mUnifiedProtocolControl.requestDefaultLightingScenes(getCurrentRoomId());
		mUnifiedProtocolControl.requestLightingScenesRoomList();
		mUnifiedProtocolControl.requestDeviceList("subsystem");
		mUnifiedProtocolControl.requestRegisterCommand("scene", 55174);

		return view;
	}

	/**
	 * Maps an authentication module to a mode. An authenticated module always gives
	 * AUTHENTICATION_MAIN. Otherwise the auth type picks the mode: 1 gives web view or email, 2
	 * gives email or PIN, 3 gives user name/password, and 4 gives method selection. Any other type
	 * leaves the mode unchanged. Example: type 2 with isEmailType false gives PIN_INPUT.
	 */
	private void setTitleViewType(AuthenticationModule authModule){
		int authType = authModule.getAuthType();
		if ( authModule.isAuthenticated() ) {
			mTitleViewType =  TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_AUTHENTICATION_MAIN;
		} else {
			switch (authType) {
				case 1:
					if (authModule.isSupportSSHWebView()) {
						mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_WEB_VIEW;
					} else {
						mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_EMAIL_INPUT;
					}
					break;
				case 2:
					if (authModule.isEmailType()) {
						mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_EMAIL_INPUT;
					} else { //if pin
						mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_PIN_INPUT;
					}
					break;
				case 3:
					mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_USER_NAME_PASS_INPUT;
					break;
				case 4:
					mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_METHOD_AUTHENTICATION;
					break;

				default:
					break;
			}
		}
	}

	/**
	 * Back/close handler. It hides the item menu, moves the mode one step back and redraws. The
	 * two cases that close or reopen a list return early and skip the final redraw.
	 */
	private View.OnClickListener mTitleLeftOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d(TAG, "[brhan] mTitleViewType : " + mTitleViewType + ", mLaunchViewType : " + mLaunchViewType);
			hideItemLayout();
			switch (mTitleViewType) {
				case TITLE_VIEW_TYPE_SCENES_MAIN_NONE:
					// When the room list is the root screen, back from scenes returns to it.
					// Otherwise the scene list is the root and the fragment closes.
					if (TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_SELECT_ROOMLIST == mLaunchViewType) {
						showSelectRoomList();
						updateTitleView();
					}
					else {
						onBackEvent();
					}

					return;

				case TITLE_VIEW_TYPE_DEFAULT_ROOMLIST:
					if (mDefaultRoomView != null) {
						mDefaultRoomView.setVisibility(View.GONE);
					}
					mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_SELECT_ROOMLIST;
					break;

				case TITLE_VIEW_TYPE_SELECT_ROOMLIST:
					// The room list is the root screen when the launch mode was SELECT_ROOMLIST,
					// or MAIN_NONE with no default room. In that case the fragment closes.
					// Otherwise the room saved by the right button is reselected and its devices
					// are requested again.
					if (TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_SELECT_ROOMLIST == mLaunchViewType || (TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_MAIN_NONE ==mLaunchViewType && !mLightingScenesDataManager.hasDefaultRoom()) ) {
						onBackEvent();
						return;
					}

					mLightingScenesDataManager.setSelectedRoomInfo(backRoomInfo);
					mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_SCENES_MAIN_NONE;
					mUnifiedProtocolControl.requestRoomDeviceList("scene", new String[] {backRoomInfo.getRoomName()});
					showSpinner();
					break;

				case TITLE_VIEW_TYPE_MAIN_SELECT:
					if ( mMenuSelectionView != null ) {
						mMenuSelectionView.setVisibility(View.GONE);
					}
					mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_SCENES_MAIN_NONE;
					break;
				case TITLE_VIEW_TYPE_MAIN_REORDER:
					if (mMenuReOrderView != null) {
						mMenuReOrderView.setVisibility(View.GONE);
					}
					mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_SCENES_MAIN_NONE;
					break;

				// Back from the web view returns to module selection. The chooser stays visible.
				case TITLE_VIEW_TYPE_WEB_VIEW:
					mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_MOUDLE_SELECTION;
					break;

				// Back from the chooser or any authentication screen hides the chooser and returns
				// to the room list.
				case TITLE_VIEW_TYPE_MOUDLE_SELECTION:
				case TITLE_VIEW_TYPE_AUTHENTICATION_MAIN:
				case TITLE_VIEW_TYPE_EMAIL_INPUT:
				case TITLE_VIEW_TYPE_PIN_INPUT:
				case TITLE_VIEW_TYPE_USER_NAME_PASS_INPUT:
				case TITLE_VIEW_TYPE_METHOD_AUTHENTICATION:
					if ( mDeviceSelectionView != null ) {
						mDeviceSelectionView.setVisibility(View.GONE);
					}
					mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_SELECT_ROOMLIST;
					break;

				default:
					break;
			}
			if ( mMainAdapter != null ) mMainAdapter.notifyDataSetChanged();
			updateView(true);
			updateTitleView();
		}
	};

	/**
	 * Forward/confirm handler, ignored until loading is done. Depending on the mode, it opens the
	 * room list, commits the default room or an editor, or shows the room-list item menu, and then
	 * redraws.
	 */
	private View.OnClickListener mTitleRightButtonOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(!mLightingScenesDataManager.isLoadingDone()){
				return;
			}
			switch (mTitleViewType) {
				case TITLE_VIEW_TYPE_SCENES_MAIN_NONE:
					// The current room is saved for the back button, the selection is cleared, and
					// pending refresh messages are dropped so a queued message cannot re-request
					// the old room's devices.
					backRoomInfo = mLightingScenesDataManager.getSelectedRoomInfo();

					mLightingScenesDataManager.setSelectedRoomInfo(null);
					if ( mHandler != null ) {
						mHandler.removeMessages(MESSAGE_REQUEST_SCENESLIST);
					}
					if ( mSelectRoomView != null ) {
						mSelectRoomView.updateLightingRoomInfos(mLightingScenesDataManager.getRoomItems());
						mSelectRoomView.setVisibility(View.VISIBLE);
					}
					mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_SELECT_ROOMLIST;
					break;

				case TITLE_VIEW_TYPE_DEFAULT_ROOMLIST:
					doSelectDefaultRoom();
					break;

				// On the room list the mode stays the same. Only the item menu appears, with its
				// buttons relabeled.
				case TITLE_VIEW_TYPE_SELECT_ROOMLIST:
					if(mItemLayout!=null) {
						UnifiedMainModule.startFadeInAnimation(mItemLayout);
						mAddRemoveBtn.setImageResource(R.drawable.authen_n);
						mReorderBtn.setImageResource(R.drawable.settings_n);
					}
					break;

				case TITLE_VIEW_TYPE_MAIN_SELECT:
					if ( mMenuSelectionView != null ) {
						mMenuSelectionView.setVisibility(View.GONE);
					}
					// Commits the hide/display edits before the mode returns to the scene list.
					applyAddRemoveChangedList();
					updateView(true);
					mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_SCENES_MAIN_NONE;
					break;
				case TITLE_VIEW_TYPE_MAIN_REORDER:
					if (mMenuReOrderView != null) {
						mMenuReOrderView.setVisibility(View.GONE);
					}
					// Commits the new order before the mode returns to the scene list.
					applyReorderChangedList();
					updateView(true);

					mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_SCENES_MAIN_NONE;
					break;

				case TITLE_VIEW_TYPE_MOUDLE_SELECTION:
					mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_WEB_VIEW;
					break;

				case TITLE_VIEW_TYPE_WEB_VIEW:
					break;

				default:
					break;
			}
			updateView(true);
			updateTitleView();
		}
	};

	/**
	 * The editor gets the list from copySelectedRoomVisibleLightingSceneInfos together with the
	 * selected room. Its result is read back only when OK calls applyReorderChangedList.
	 */
	private void showReorderView() {

		if(mMenuReOrderView != null){
			ArrayList<ScenesInfo> infoList = mLightingScenesDataManager.copySelectedRoomVisibleLightingSceneInfos();
			mMenuReOrderView.setList(infoList,mLightingScenesDataManager.getSelectedRoomInfo());
			mMenuReOrderView.updateListView();
			mMenuReOrderView.setVisibility(View.VISIBLE);
		}

		mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_MAIN_REORDER;

		if(mItemLayout!=null) {
			UnifiedMainModule.startFadeOutAnimation(mItemLayout);
		}
		updateTitleView();

	}

	/**
	 * The tentative default is seeded with the current default so the picker opens on it. OK
	 * commits it through doSelectDefaultRoom; back discards it.
	 */
	private void showDefaultRoomSelectView() {
		mLightingScenesDataManager.setSelectedDefaultRoomInfo(mLightingScenesDataManager.getDefaultRoomInfo());
		if (mDefaultRoomView != null) {
			mDefaultRoomView.setVisibility(View.VISIBLE);
		}
		mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_DEFAULT_ROOMLIST;

		if(mItemLayout!=null) {
			UnifiedMainModule.startFadeOutAnimation(mItemLayout);
		}
		updateTitleView();
	}

	private void showDeviceListView(){
		if (mDeviceSelectionView != null) {
			mDeviceSelectionView.setVisibility(View.VISIBLE);
		}
		mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_MOUDLE_SELECTION;
		updateDeviceListView();
		if(mItemLayout!=null) {
			UnifiedMainModule.startFadeOutAnimation(mItemLayout);
		}
		updateTitleView();
	}

	/**
	 * Opens the hide/display editor without changing the mode. Callers set MAIN_SELECT themselves.
	 * The editor's list comes from copyVisibleInfosForHideDisPlay for the selected room.
	 */
	private void showHideDisplayView() {
		if ( mMenuSelectionView != null ) {

			LightingRoomInfo roomInfo = mLightingScenesDataManager.getSelectedRoomInfo();
			ArrayList<ScenesInfo> infoList = mLightingScenesDataManager.copyVisibleInfosForHideDisPlay(roomInfo);
			mMenuSelectionView.setList(infoList, roomInfo);
			mMenuSelectionView.setVisibility(View.VISIBLE);
		}
		if(mItemLayout!=null) {
			UnifiedMainModule.startFadeOutAnimation(mItemLayout);
		}
	}

	/**
	 * Commits the tentative default as both the default and the selected room, and sends it to the
	 * device. A null room is sent as an empty name. In that case mRunnableUpdate is posted at once
	 * so the screen falls back to the room list. The picker is set to INVISIBLE here, and the
	 * right-button handler redraws afterward.
	 */
	void doSelectDefaultRoom() {

			LightingRoomInfo selectedDefaultRoomInfo = mLightingScenesDataManager.getSelectedDefaultRoomInfo();
			mLightingScenesDataManager.setDefaultRoomInfo(selectedDefaultRoomInfo);
			mLightingScenesDataManager.setSelectedRoomInfo(selectedDefaultRoomInfo);

			if ( selectedDefaultRoomInfo == null ) {
				mUIHandler.removeCallbacks(mRunnableUpdate);
				mUIHandler.post(mRunnableUpdate);
			}

			Log.d(TAG, "doSelectDefaultRoom roomInfo : " + selectedDefaultRoomInfo);
			mUnifiedProtocolControl.requestLightingSceneSetDefaultRoom(getCurrentRoomId(), selectedDefaultRoomInfo == null ? "" : selectedDefaultRoomInfo.getRoomName());

			if (mDefaultRoomView != null) {
				mDefaultRoomView.setVisibility(View.INVISIBLE);
			}
			mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_SELECT_ROOMLIST;
	}

	/**
	 * Runs only from updateView(true). When the manager reports no item list for the selected
	 * room, the adapter is still refilled with that room's scenes and the no-lights panel is shown
	 * over it. Otherwise the panel is hidden.
	 */
	private void updateNoItemCheck() {
		boolean hasItem = mLightingScenesDataManager.hasSelectedRoomItemList();
		if(!hasItem) {
			ArrayList<ScenesInfo> infoList = mLightingScenesDataManager.getSelectedRoomLightingSceneInfos();

			if (mMainAdapter == null) {
				mMainAdapter = new ScenesMainAdapter(mContext, this, mDelayRequestHandler, infoList, mItemTouchListener);
				mMainAdapter.setHandler(mHandler);
				mListView.setAdapter(mMainAdapter);
			} else {
				if (mMainAdapter.getList() == null) {
					mMainAdapter.setList(infoList);
				} else {
					mMainAdapter.getList().clear();
					mMainAdapter.getList().addAll(infoList);
				}
			}
			mMainAdapter.notifyDataSetChanged();

			((TextView)mNoItemLayout.findViewById(R.id.title)).setText(mContext.getResources().getString(R.string.no_lights_dialog_title));
			((TextView)mNoItemLayout.findViewById(R.id.message)).setText(mContext.getResources().getString(R.string.no_lights_dialog_message));
			mNoItemLayout.setVisibility(View.VISIBLE);
		} else {
			mNoItemLayout.setVisibility(View.GONE);
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		mOrientationChanged = true;
	}

	/**
	 * Builds edit info from the adapter's edit target scene and the received items, then hands it
	 * to the main module's UI timer with code 2801 and a 0 argument while the waiting indicator
	 * shows.
	 */
	@Override
	public void onLightingScenesEditInfoUpdate(ArrayList<SceneEditItem> list) {
		ScenesEditInfo editInfo = mLightingScenesDataManager.makeScenesEditInfo(mMainAdapter.getEditTargetScene(), list);
		mUnifiedMainModule.SetUiTimer(2801, 0,editInfo);
		mUnifiedMainModule.ShowWaiting();
	}

	/**
	 * Feedback is applied only while the scene list is showing. The first adapter item with the
	 * same unified id takes the new feedback status, and the list is redrawn on the UI thread. In
	 * other modes the feedback is ignored here.
	 */
	@Override
	public void onLightingScenesFeedback(ScenesInfo info) {
		switch (mTitleViewType) {
			case TITLE_VIEW_TYPE_SCENES_MAIN_NONE: {
				if (mMainAdapter != null && mMainAdapter.getList() != null) {
					for (int j = 0; j < mMainAdapter.getList().size(); j++) {
						if (mMainAdapter.getItem(j).mUnifiedId.equals(info.mUnifiedId)) {

							mMainAdapter.getItem(j).mFeedbackStatus = info.mFeedbackStatus;
							FragmentActivity activity = getActivity();
							if (activity != null) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										mMainAdapter.notifyDataSetChanged();
									}
								});
							}
							break;
						}
					}
				}
				break;
			}
			default: {
				break;
			}
		}
	}

	/**
	 * Without a forced update and with an authentication fragment open, the auth module list is
	 * passed to that fragment and the screen redrawn. Otherwise an empty room list after loading
	 * shows the connection error, and only a forced update reposts mRunnableUpdate.
	 */
	@Override
	public void onLightingScenesInfoUpdate(boolean forceUpdateUI) {
		Log.d(TAG, "onLightingScenesInfoUpdate");
		FragmentActivity act = getActivity();
		if (act != null) {
			if (forceUpdateUI || mAuthenticationBaseFragment == null) {
				ArrayList<LightingRoomInfo> roomItems = mLightingScenesDataManager.getRoomItems();
				if (roomItems != null) {
					if (roomItems.isEmpty() && mLightingScenesDataManager.isLoadingDone()) {
						final String conError = mContext.getResources().getString(R.string.unalbe_to_connect_title_with_message_lightingscene);
						if (act != null) {
							act.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showUnableToConnect(conError);
								}
							});
						}
					}
				}

				if (forceUpdateUI) {
					mUIHandler.removeCallbacks(mRunnableUpdate);
					mUIHandler.post(mRunnableUpdate);
				}
			} else {
				act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ArrayList<AuthenticationModule>  authModuleList = mLightingScenesDataManager.getAuthenticationModuleList();

						onUICallbackUpdated(authModuleList);
						mUIHandler.removeCallbacks(mRunnableUpdate);
						mUIHandler.post(mRunnableUpdate);
					}
				});
			}
		}
	}

	/**
	 * Loading always ends, even on failure. Only device-list failures and failed
	 * "requestscenelevels" controls hide the waiting indicator and show the connection error;
	 * other failures stay silent.
	 */
	@Override
	public void onDataLoadFailed(final UnifiedPropertyCommand cmd) {
		Log.d(TAG, "onDataLoadFailed, command : " + cmd);
		Activity act = getActivity();
		if (act != null) {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onDataLoaded();

					if (cmd.isGetDeviceList() || cmd.hasControl("requestscenelevels")) {
						mUnifiedMainModule.HideWaiting();
						final String conError = mContext.getResources().getString(R.string.unalbe_to_connect_title_with_message_lightingscene);
						showUnableToConnect(conError);
					}
				}
			});
		}
	}

	/**
	 * Does nothing when no room is selected, for example while the room list opened by the right
	 * button is showing.
	 */
	@Override
	public void refreshRoomDeviceList() {
		if ( mLightingScenesDataManager.getSelectedRoomInfo() != null ) {
			mUnifiedProtocolControl.requestRoomDeviceList("scene", new String[] {mLightingScenesDataManager.getSelectedRoomInfo().getRoomName()});
		}
	}

	@Override
	public void refreshRoomList() {
		mUnifiedProtocolControl.requestLightingScenesRoomList();
	}

	@Override
	public void notifySelectedRoomLightingSceneChanged() {
		FragmentActivity act = getActivity();
		if (act != null) {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if ( mMainAdapter != null ) {
						mMainAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	/**
	 * Public refresh that skips the empty-room check.
	 */
	@Override
	public void updateView() {
		updateView(false);
	}

	/**
	 * The room id is the core's running room number as a decimal string.
	 */
	private String getCurrentRoomId() {
		return String.valueOf(mCore.m_nRunRoomID);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Before loading is done nothing is posted, because the data callback will post
	 * mRunnableUpdate itself.
	 */
	@Override
	public void onResume() {
		if ( mLightingScenesDataManager.isLoadingDone() ) {
			mUIHandler.removeCallbacks(mRunnableUpdate);
			mUIHandler.post(mRunnableUpdate);
		}

		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Undoes the observer and command registered in onCreateView. The selection is cleared so the
	 * next view creation starts again from the default room.
	 */
	@Override
	public void onDestroyView() {
		mUnifiedProtocolControl.requestUnregisterCommand("scene", 55174);
		mUnifiedProtocolControl.unregisterObserver("scene");
		mLightingScenesDataManager.setSelectedRoomInfo(null);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		if ( mDialog != null ) mDialog.dismiss();
		if ( mErrorDialog != null ) mErrorDialog.dismiss();

		super.onDestroy();
	}

	/**
	 * Refreshes data without changing the mode. The chooser and authentication modes refresh the
	 * chooser, which also makes it visible. On the scene list the adapter is created once and then
	 * refilled in place, so the ListView keeps the same adapter. Room views get fresh rooms, and
	 * adapterUpdate adds the empty-room check.
	 */
	private void updateView(boolean adapterUpdate) {
		if ( mTitleViewType == TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_MOUDLE_SELECTION || mTitleViewType.isAuthenticattionType() ) {
			updateDeviceListView();
		}

		ArrayList<ScenesInfo> infoList = mLightingScenesDataManager.getSelectedRoomLightingSceneInfos();
		switch (mTitleViewType) {
			case TITLE_VIEW_TYPE_SCENES_MAIN_NONE: {
				if (mMainAdapter == null) {
					mMainAdapter = new ScenesMainAdapter(mContext, this, mDelayRequestHandler, infoList, mItemTouchListener);
					mMainAdapter.setHandler(mHandler);
					mListView.setAdapter(mMainAdapter);
				} else {
					if (mMainAdapter.getList() == null) {
						mMainAdapter.setList(infoList);
					} else {
						mMainAdapter.getList().clear();
						mMainAdapter.getList().addAll(infoList);
					}
				}
				mMainAdapter.notifyDataSetChanged();

				break;
			}
			default: {
				break;
			}
		}

		ArrayList<LightingRoomInfo> roomItems = mLightingScenesDataManager.getRoomItems();
		if (roomItems != null) {
			// A room picker that is already visible is left alone. showSelectRoomList and the
			// right button push rooms into it when they show it.
			if (mSelectRoomView != null && mSelectRoomView.getVisibility() != View.VISIBLE ) {
				mSelectRoomView.updateLightingRoomInfos(roomItems);
			}

			if ( mDefaultRoomView != null ) {
				mDefaultRoomView.updateLightingRoomInfos();
			}
		}

		if ( adapterUpdate  ) {
			updateNoItemCheck();
		}
	}

	/**
	 * Sets the bottom bar color, the left button icon and secondary buttons, the main and chooser
	 * titles, and the right button icon, all from the current mode.
	 */
	private void updateTitleView() {
		// The editing modes use a fixed dark gray bar. Every other mode restores the main menu
		// color, or the gray panel drawable when that color is white.
		if (mTitleViewType == TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_DEFAULT_ROOMLIST
				|| mTitleViewType == TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_MAIN_REORDER
				|| mTitleViewType == TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_MAIN_SELECT) {
			if(bottomLayout != null) {
				bottomLayout.setBackgroundColor(Color.parseColor("#FF3F3F3F"));
			}
		}else {
			if(Color.WHITE == color){
				bottomLayout.setBackgroundResource(R.drawable.graypanel85);
			}else {
				bottomLayout.setBackgroundColor(color);
			}
		}

		if ( mTitleLeftButton != null ) {
			switch (mTitleViewType) {

				case TITLE_VIEW_TYPE_SCENES_MAIN_NONE:
					// Uses the same root rule as the left-button handler, so the icon (back or
					// close) matches what a press will do.
					if ( TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_SELECT_ROOMLIST == mLaunchViewType) {
						mTitleLeftButton.setBackgroundResource(R.drawable.back_button_selector);

					}
					else {
						mTitleLeftButton.setBackgroundResource(R.drawable.close_button_selector);
					}
					mTitleRight2Button.setVisibility(View.VISIBLE);

					mTitleLeft2Button.setVisibility(View.VISIBLE);
					break;

				case TITLE_VIEW_TYPE_DEFAULT_ROOMLIST:
				case TITLE_VIEW_TYPE_MAIN_SELECT:
				case TITLE_VIEW_TYPE_MAIN_REORDER:
					mTitleLeftButton.setBackgroundResource(R.drawable.back_button_selector);

					mTitleRight2Button.setVisibility(View.GONE);
					mTitleLeft2Button.setVisibility(View.GONE);
					break;

				case TITLE_VIEW_TYPE_SELECT_ROOMLIST:
					// Same condition as the left-button handler's room-list case: close when the
					// room list is the root screen, back otherwise.
					if (TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_SELECT_ROOMLIST == mLaunchViewType || (TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_MAIN_NONE ==mLaunchViewType && !mLightingScenesDataManager.hasDefaultRoom()) ) {
						mTitleLeftButton.setBackgroundResource(R.drawable.close_button_selector);

					}
					else {
						mTitleLeftButton.setBackgroundResource(R.drawable.back_button_selector);
					}
					mTitleRight2Button.setVisibility(View.GONE);
					mTitleLeft2Button.setVisibility(View.GONE);
					break;

				case TITLE_VIEW_TYPE_WEB_VIEW:
					break;
				case TITLE_VIEW_TYPE_MOUDLE_SELECTION:
					mTitleRight2Button.setVisibility(View.GONE);

					mTitleLeft2Button.setVisibility(View.GONE);
					mTitleLeftButton.setBackgroundResource(R.drawable.back_button_selector);
					break;
				case TITLE_VIEW_TYPE_AUTHENTICATION_MAIN:
					break;
				case TITLE_VIEW_TYPE_EMAIL_INPUT:
					break;
				case TITLE_VIEW_TYPE_PIN_INPUT:
					break;
				case TITLE_VIEW_TYPE_USER_NAME_PASS_INPUT:
					break;

				case TITLE_VIEW_TYPE_METHOD_AUTHENTICATION:
					break;
			}
		}

		if ( mTitleName != null ) {
			switch (mTitleViewType) {
				// With no selected room the generic scenes title is shown. When the default room
				// is selected, the core's button name is shown. For any other room the title is
				// the button name, a bullet and the room name. Example: button name Lights and
				// room Kitchen give "Lights • Kitchen".
				case TITLE_VIEW_TYPE_SCENES_MAIN_NONE: {
					String title = getString(R.string.scenes_main_title);
					LightingRoomInfo defaultRoomInfo = mLightingScenesDataManager.getDefaultRoomInfo();
					LightingRoomInfo selectedRoomInfo = mLightingScenesDataManager.getSelectedRoomInfo();
					if (selectedRoomInfo != null) {
						if (selectedRoomInfo.isSameRoom(defaultRoomInfo)) {
							try {
								title = TCApp.getInstance().getTCCore().m_szButtonName;
							}catch(Exception e){
								e.printStackTrace();
							}

						} else {
							String roomName = selectedRoomInfo.getRoomName();
							title = TCApp.getInstance().getTCCore().m_szButtonName + " " + "\u2022 " + roomName;
						}
					}

					mTitleName.setText(title);
					break;
				}

				case TITLE_VIEW_TYPE_AUTHENTICATION_MAIN:
					break;
				case TITLE_VIEW_TYPE_EMAIL_INPUT:
					break;
				case TITLE_VIEW_TYPE_PIN_INPUT:
					break;
				case TITLE_VIEW_TYPE_USER_NAME_PASS_INPUT:
					break;
				case TITLE_VIEW_TYPE_DEFAULT_ROOMLIST:
					mTitleName.setText(R.string.lighting_default_room_list_title);
					break;

				case TITLE_VIEW_TYPE_MAIN_SELECT:
					mTitleName.setText(R.string.scenes_hide_display_title);
					break;

				case TITLE_VIEW_TYPE_MAIN_REORDER:
					// The reorder title is prefixed with the selected room name and a bullet when
					// that name is non-empty.
					String roomName = mLightingScenesDataManager.getSelectedRoomName();
					if (TextUtils.isEmpty(roomName)) {
						mTitleName.setText(getString(R.string.lighting_room_reorder_title));
					} else {
						mTitleName.setText(roomName + " " + "\u2022 " + getString(R.string.lighting_room_reorder_title));
					}
					break;

				case TITLE_VIEW_TYPE_WEB_VIEW:
					break;

				case TITLE_VIEW_TYPE_MOUDLE_SELECTION:
					mTitleName.setText(R.string.device_setup);
					break;

				case TITLE_VIEW_TYPE_SELECT_ROOMLIST:
					mTitleName.setText(R.string.scenes_room_selection_title);
					break;

				case TITLE_VIEW_TYPE_METHOD_AUTHENTICATION:
					break;
			}
		}

		if (mDeviceSeledtionTitleName != null) {
			switch (mTitleViewType) {
				case TITLE_VIEW_TYPE_SCENES_MAIN_NONE:
					mDeviceSeledtionTitleName.setText(R.string.scenes_main_title);
					break;

				case TITLE_VIEW_TYPE_DEFAULT_ROOMLIST:
					mDeviceSeledtionTitleName.setText(R.string.lighting_default_room_list_title);
					break;

				case TITLE_VIEW_TYPE_SELECT_ROOMLIST:
					mDeviceSeledtionTitleName.setText(R.string.scenes_room_selection_title);
					break;
				case TITLE_VIEW_TYPE_MOUDLE_SELECTION:
					mDeviceSeledtionTitleName.setText(R.string.device_setup);
					break;
				case TITLE_VIEW_TYPE_WEB_VIEW:
					break;

				case TITLE_VIEW_TYPE_AUTHENTICATION_MAIN:
				case TITLE_VIEW_TYPE_EMAIL_INPUT:
				case TITLE_VIEW_TYPE_PIN_INPUT:
				case TITLE_VIEW_TYPE_USER_NAME_PASS_INPUT:
				case TITLE_VIEW_TYPE_METHOD_AUTHENTICATION:
					// AuthenticationBaseFragment set title
					break;
			}
		}
		// The right button is made visible on every call and hidden again only in module
		// selection.
		if ( mTitleRightButton != null ) {
			mTitleRightButton.setVisibility(View.VISIBLE);
			switch (mTitleViewType) {
				case TITLE_VIEW_TYPE_SCENES_MAIN_NONE:
					mTitleRightButton.setBackgroundResource(R.drawable.selector_room_btn);
					break;

				case TITLE_VIEW_TYPE_DEFAULT_ROOMLIST:
				case TITLE_VIEW_TYPE_MAIN_SELECT:
				case TITLE_VIEW_TYPE_MAIN_REORDER:
					mTitleRightButton.setBackgroundResource(R.drawable.ok_button_selector);
					break;

				case TITLE_VIEW_TYPE_AUTHENTICATION_MAIN:
					break;
				case TITLE_VIEW_TYPE_EMAIL_INPUT:
					break;
				case TITLE_VIEW_TYPE_PIN_INPUT:
					break;
				case TITLE_VIEW_TYPE_USER_NAME_PASS_INPUT:
					break;

				case TITLE_VIEW_TYPE_WEB_VIEW:
					break;
				case TITLE_VIEW_TYPE_MOUDLE_SELECTION:
					mTitleRightButton.setVisibility(View.GONE);
					break;

				case TITLE_VIEW_TYPE_SELECT_ROOMLIST:
					mTitleRightButton.setBackgroundResource(R.drawable.selector_op_open);
					break;
				case TITLE_VIEW_TYPE_METHOD_AUTHENTICATION:
					break;
			}
		}
	}
	/**
	 * Text size is 65% of the bottom bar height minus the core button bar height, capped at the
	 * size that fits 44% of the screen width. Example: heights 100 and 40 give 39 px; if the
	 * fitting size is 30, then 30 px is used.
	 */
	public View makeStatusBarView(String str) {
		float display = TCApp.getBottomBarHeight() - TCApp.getCoreBtnBarHeight();
		float textsize = display * 0.65F;
		float suitableTextsize =0;
		TextView tv = new TextView(mApp);
		tv.setTypeface(mFontNormal);
		tv.setGravity(Gravity.CENTER);

		tv.setText(str);
		suitableTextsize = mApp.getFontSize(str, mFontNormal, (int)(TCApp.getWidth() * 0.44F));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize>suitableTextsize?suitableTextsize:textsize);
		tv.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		return tv;
	}
	/**
	 * In portrait the main module shows the press-and-hold hint; in landscape the status bar shows
	 * a generated text view. A new 1200 ms timer then fills the bar. Example: with 900 ms
	 * remaining, progress is 1200 − 900 = 300. When the timer finishes it hides the bar and both
	 * hints and opens the edit-confirm dialog.
	 */
	public void showProgress() {
		if (ClassCommon.isPortait(getContext())) {
			mUnifiedMainModule.showPressAndHoldText();
		} else {
			TCApp.getStatusBar().setTextInfo(makeStatusBarView(getString(R.string.scenes_press_and_hold_to_edit)));
		}
		mItemLongLoadingSeek.setProgress(0);

		mTimer = new CountDownTimer(1200, 1) {

			@Override
			public void onTick(long millisUntilFinished) {
				mItemLongLoadingSeek.setVisibility(View.VISIBLE);
				mItemLongLoadingSeek.setProgress(1200 - (int)millisUntilFinished);
			}

			@Override
			public void onFinish() {
				mItemLongLoadingSeek.setVisibility(View.GONE);
				mUnifiedMainModule.hidePressAndHoldText();
				TCApp.getStatusBar().setTextInfo(null);
				mDialog.show();
			}
		};
		mTimer.start();

	}
	/**
	 * Clears both hints, hides the bar and cancels the timer, so a released press never reaches
	 * the edit dialog.
	 */
	public void hideProgress() {
		mUnifiedMainModule.hidePressAndHoldText();
		TCApp.getStatusBar().setTextInfo(null);
		mItemLongLoadingSeek.setVisibility(View.GONE);
		if (mTimer != null) {
			mTimer.cancel();
		}
	}

	@Override
	public void dispatchTouchEvent(MotionEvent ev) {
	}

	private CountDownTimer mTimer = null;
	private Dialog mDialog;
	/**
	 * Set by mItemLongClickHander when the long-press message fires. Read and cleared by the touch
	 * listener on the next up or cancel.
	 */
	private boolean mItemLongPressed = false;

	/**
	 * Pushes the current auth module list into the chooser and always makes the chooser visible,
	 * so isShowingDeviceList is true after any call.
	 */
	private void updateDeviceListView() {
		if (mDeviceSelectionView != null) {
			ArrayList<AuthenticationModule> authModuleList = mLightingScenesDataManager.getAuthenticationModuleList();
			mDeviceSelectionView.updateDeviceInfos(authModuleList);
			mDeviceSelectionView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Syncs the editor's list into the manager, which returns the changed entries. If anything
	 * changed, a set-visible request goes out with the spinner up. Otherwise the screen is redrawn
	 * at once.
	 */
	private void applyAddRemoveChangedList() {
		ArrayList<ScenesInfo> newAddRemoveInfoList = mMenuSelectionView.getList();
		ArrayList<ScenesInfo> changedList = mLightingScenesDataManager.syncAddRemoveData(newAddRemoveInfoList);

		Log.d(TAG, "applyAddRemoveChangedList: " + changedList);
		if ( changedList != null && !changedList.isEmpty() ) {
			showSpinner();
			mUnifiedProtocolControl.requestLightingSceneSetVisible(mLightingScenesDataManager.getSelectedRoomId(), changedList);
		}
		else {
			mUIHandler.removeCallbacks(mRunnableUpdate);
			mUIHandler.post(mRunnableUpdate);
		}
	}

	/**
	 * A set-order request goes out only for changed entries. The selected room's item list is
	 * always rebuilt and the screen redrawn, so the new order shows without waiting for a reply.
	 */
	private void applyReorderChangedList() {
		ArrayList<ScenesInfo> newReorderInfoList = mMenuReOrderView.getList();
		ArrayList<ScenesInfo> changedList = mLightingScenesDataManager.syncReorderedData(newReorderInfoList);

		Log.d(TAG, "applyReorderChangedList: " + changedList);
		if ( changedList != null && !changedList.isEmpty() ) {
			mUnifiedProtocolControl.requestLightingSceneSetOrder(mLightingScenesDataManager.getSelectedRoomId(), changedList);
		}

		mLightingScenesDataManager.makeSelectedRoomsItemList();
		mUIHandler.removeCallbacks(mRunnableUpdate);
		mUIHandler.post(mRunnableUpdate);
	}

	private boolean isShowingDeviceList() {
		return mDeviceSelectionView != null && mDeviceSelectionView.getVisibility() == View.VISIBLE;
	}

	/**
	 * A null info is ignored. Otherwise the status is forwarded to the data manager when one
	 * exists.
	 */
	public void updateSceneFeedbackStatus(ScenesInfo info){
		if(info!=null){
			if(mLightingScenesDataManager!=null){
				mLightingScenesDataManager.updateSceneInfo(info);
			}
		}
	}

	/**
	 * Redraws the chooser rows when connection status changes.
	 */
	@Override
	public void onConstatusUpdate() {
		if (mDeviceSelectionView != null) {
			mDeviceSelectionView.notifyDataSetChanged(getActivity());
		}
	}
	public void hideItemLayout(){
		if(mItemLayout!=null) {
			UnifiedMainModule.startFadeOutAnimation(mItemLayout);
		}
	}
}
