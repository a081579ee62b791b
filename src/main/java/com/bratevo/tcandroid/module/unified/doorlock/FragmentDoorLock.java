/*
 * Shows the door locks of the "accesscontrol" data manager as a grid, plus a device selection
 * panel for authentication and a title bar whose buttons and texts follow one state field,
 * mTitleViewType. onCreateView wires the views, attaches this fragment as the data manager's
 * listener and sends the first requests. Updates arrive in onDoorLocksInfoUpdate, which moves to
 * the UI thread, refreshes the title and the empty state, and posts mRunnableUpdate; that runnable
 * calls updateViews unless the selection panel is showing. updateViews pads the list, sizes the
 * layout for orientation and item count, and creates or refreshes the adapter. A failed device
 * list load can show an error dialog and close the module after five seconds, unless onResume or
 * onBackEvent cancels the close first.
 */
package com.bratevo.tcandroid.module.unified.doorlock;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.FragmentActivity;
import androidx.transition.TransitionManager;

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
import com.bratevo.tcandroid.module.unified.doorlock.data.DoorLockInfo;
import com.bratevo.tcandroid.module.unified.doorlock.data.TITLE_VIEW_TYPE;
import com.bratevo.tcandroid.module.unified.protocol.UnifiedPropertyCommand;
import com.bratevo.tcandroid.module.unified.protocol.UnifiedProtocolControl;
import com.bratevo.tcandroid.viewtype.ActionType;
import com.bratevo.tcandroid.viewtype.ViewType;

import java.util.ArrayList;

/**
 * Gets data through onDoorLocksInfoUpdate and onDataLoadFailed. The title buttons, title texts and
 * layout sizing all branch on mTitleViewType.
 */
public class FragmentDoorLock extends UnifiedFragmentCommon implements
		DoorLocksDataManager.OnDoorLocksInfoUpdateListener, AuthenticationBaseFragment.AuthenticationListener {
	private static String TAG = "FragmentDoorLock";

	/**
	 * Built with the no-argument Handler constructor in the fragment's constructor, so it runs on
	 * the Looper of the thread that creates the fragment. It also runs mRunnableUpdate and
	 * mRunnableCloseModule. Exceptions from handleUIMessage are printed and not rethrown.
	 */
	public class UIHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			try {
				handleUIMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Set first from the constructor argument, then replaced by getActivity() in onCreate, so the
	 * error dialog and resource lookups built later use the activity.
	 */
	private Context mContext = null;

	private LinearLayout mNoItemLayout;
	private Guideline mGuidelineItemUpTop;

	private ConstraintLayout mDoorRoot;
	private ConstraintLayout mDoorConstraint;
	private ConstraintLayout mItemLayout;
	private ConstraintLayout mDoorMask85;
	private ConstraintLayout mDoorWinmask;
	private GridView mDoorGridView;
	public DoorLockMainAdapter mAdapter;

	private ImageButton mAuthBtn;
	private ImageButton mItemDownBtn;

	private TextView mTitleName;
	private Button mTitleLeftButton;
	private Button mTitleRightButton;

	private TextView mDeviceSeledtionTitleName;
	private Button mDeviceSeledtionTitleRightButton;
	private DeviceSelectionView mDeviceSelectionView;

	private Dialog mErrorDialog;

	private View mRootView;
	private DoorLocksDataManager mDoorLocksDataManager;

	/**
	 * Set in onCreate and again in onConfigurationChanged; updateViews picks the landscape or
	 * portrait constraints from it.
	 */
	private int mOrientation;
	/**
	 * Set to true only by onConfigurationChanged. updateViews clears it once the relayout has
	 * finished, either at its own end or inside its layout listener.
	 */
	private boolean mOrientationChanged = false;

	/**
	 * Starts in the main grid state. The auth button moves it to module selection,
	 * setTitleViewType moves it to an authentication step, and the left title button moves it
	 * back.
	 */
	private TITLE_VIEW_TYPE mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_MAIN_NONE;

	private UIHandler mUIHandler;

	/**
	 * The first onResume skips the door lock request because onCreateView has just sent one.
	 */
	private boolean isFirstLoading = true;
	/**
	 * Width of door_winmask measured in portrait. It stays 0 until measured, and no shown code
	 * resets it once it is set.
	 */
	private int mWidthPortrait;

	public FragmentDoorLock(Context context, UnifiedModuleViewController.UnifiedModuleViewControllerListener listener,
							UnifiedProtocolControl unifiedProtocolControl) {
		super(ViewType.DEFAULT, ActionType.DEFAULT, listener, unifiedProtocolControl);
		mContext = context;
		mUnifiedProtocolControl = unifiedProtocolControl;
		mUIHandler = new UIHandler();
	}

	/**
	 * Only a panel that exists and is VISIBLE counts as showing. GONE and INVISIBLE both return
	 * false.
	 */
	private boolean isShowingDeviceList() {
		if (mDeviceSelectionView != null && mDeviceSelectionView.getVisibility() == View.VISIBLE)
			return true;

		return false;
	}

	/**
	 * Touches views, so it must run on the UI thread. It is called from mRunnableUpdate,
	 * onConfigurationChanged and its own layout listener, and does nothing once the fragment has
	 * no activity.
	 */
	private void updateViews() {
		FragmentActivity activity = getActivity();
		if (activity == null)
			return;

		ArrayList<DoorLockInfo> infosList = mDoorLocksDataManager.getDoorLocksInfos();
		if (infosList != null) {
			// Pad the list so the last grid row is full
			if (infosList.size() % GRID_VIEW_COLUMN_COUNT == 1) {
				// With three columns, four locks give a remainder of 1 and become six cells; five
				// locks get one null and also become six; three or six are left as they are.
				infosList.add(null);
				infosList.add(null);
			} else if (infosList.size() % GRID_VIEW_COLUMN_COUNT == 2) {
				infosList.add(null);
			}
		}

		// Compared with the grid's column count below to decide whether the locks fit in one row.
		int itemCount = mDoorLocksDataManager.getCount();
		ViewGroup.LayoutParams params = mDoorWinmask.getLayoutParams();
		// After a rotation the root is hidden and the winmask width is set to 0, so the old size
		// is not shown while the constraints are rebuilt. The root is made visible again at the
		// end of the method or in the layout listener.
		if (mOrientationChanged) {
			mRootView.setVisibility(View.INVISIBLE);
			params.width = 0;
			mDoorWinmask.setLayoutParams(params);
		}

		ConstraintSet set = new ConstraintSet();
		set.clone(mDoorRoot);
		// Landscape removes the ratio so door_constraint fills its constraints. Portrait fixes a
		// width:height ratio.
		if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			set.setDimensionRatio(R.id.door_constraint, null);
		} else {
			set.setDimensionRatio(R.id.door_constraint, "1440:1079");
		}

		// Ends any running transition on this layout first, so it cannot keep animating over the
		// constraints applied next.
		TransitionManager.endTransitions(mDoorRoot);
		set.applyTo(mDoorRoot);

		// After a rotation the winmask first gets the taller ratio, the same one resizeFragment
		// uses for the popup. The one-row block below may shorten it again.
		if (mOrientationChanged) {
			set.clone(mDoorConstraint);
			set.setDimensionRatio(R.id.door_winmask, "1403:1079");

			TransitionManager.endTransitions(mDoorConstraint);
			set.applyTo(mDoorConstraint);
		}

		// One-row case: the winmask gets the shorter ratio and the item guideline is moved. With
		// three columns, three locks take this branch and four do not, so four keep the height set
		// above.
		if (itemCount <= mDoorGridView.getNumColumns()) {
			Log.i(TAG, "height : " + params.height + ", width : " + params.width);
			Log.i(TAG,
					"mDoorWinmask.getHeight() : " + mDoorWinmask.getHeight() + ", " + "mDoorWinmask.getWidth() : " + mDoorWinmask.getWidth());
			Log.i(TAG,
					"mGuidelineItemUpTop.getX() : " + mGuidelineItemUpTop.getX() + ", " + "mGuidelineItemUpTop.getY() : " + mGuidelineItemUpTop.getY());

			if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {

				// A portrait pass with no rotation records the measured width. A later pass reuses
				// it. Right after a rotation the width was just set to 0, so it cannot be measured
				// until the next layout.
				if (!mOrientationChanged && mWidthPortrait == 0) {
					mWidthPortrait = mDoorWinmask.getWidth();
				} else if(mOrientationChanged && mWidthPortrait == 0) {
					// Width is not measured yet after the rotation; wait for the next layout pass
					mDoorWinmask.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							// The listener removes itself so it runs once for this rotation. It
							// repeats the tail of updateViews because the return below skips that
							// tail, so any change to the tail must be copied here too. When no
							// adapter exists yet, it runs updateViews again, which creates it.
							mDoorWinmask.getViewTreeObserver().removeOnGlobalLayoutListener(this);

							Log.i(TAG, "ViewTreeObserver() mDoorWinmask.getHeight() : "
									+ mDoorWinmask.getHeight() + ", " + "mDoorWinmask.getWidth() : " + mDoorWinmask.getWidth());
							Log.i(TAG, "ViewTreeObserver() mGuidelineItemUpTop.getX() : "
									+ mGuidelineItemUpTop.getX() + ", " + "mGuidelineItemUpTop.getY() : " + mGuidelineItemUpTop.getY());

							// Recorded here, so a later rotation back to portrait skips this
							// listener and uses the stored width directly.
							mWidthPortrait = mDoorWinmask.getWidth();
							params.width = mWidthPortrait;
							mDoorWinmask.setLayoutParams(params);
							set.clone(mDoorConstraint);
							set.setDimensionRatio(R.id.door_winmask, "1403:616.25");

							TransitionManager.endTransitions(mDoorConstraint);
							set.applyTo(mDoorConstraint);

							set.clone(mDoorWinmask);
							set.setGuidelinePercent(R.id.guideline_item_up_top, 0.45383614f);

							TransitionManager.endTransitions(mDoorWinmask);
							set.applyTo(mDoorWinmask);

							mRootView.setVisibility(View.VISIBLE);
							mOrientationChanged = false;

							// mWidthPortrait is now non-zero and mOrientationChanged is false, so
							// the second updateViews call does not register another listener.
							if (mAdapter == null) {
								updateViews();
								return;
							}

							mAdapter.notifyDataSetInvalidated();
							// Uses the list read before the layout pass. It is not read again from
							// the data manager.
							mAdapter.setData(infosList);
							mAdapter.notifyDataSetChanged();

							if (TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_MOUDLE_SELECTION == mTitleViewType) {
								updateListView();
								updateAuthenticationView();
							}

							onDataLoaded();
						}
					});

					// Skips the shared tail below; the listener runs its own copy of that tail.
					return;
				}
				// Restores the recorded portrait width. In landscape the width keeps whatever
				// value it has, which is 0 right after a rotation.
				params.width = mWidthPortrait;
				mDoorWinmask.setLayoutParams(params);
			}

			set.clone(mDoorConstraint);
			set.setDimensionRatio(R.id.door_winmask, "1403:616.25");

			TransitionManager.endTransitions(mDoorConstraint);
			set.applyTo(mDoorConstraint);

			set.clone(mDoorWinmask);
			set.setGuidelinePercent(R.id.guideline_item_up_top, 0.45383614f);

			TransitionManager.endTransitions(mDoorWinmask);
			set.applyTo(mDoorWinmask);
		}

		mRootView.setVisibility(View.VISIBLE);
		mOrientationChanged = false;

		// The adapter is made on the first update, not in onCreateView, so the click and touch
		// listeners are attached only once.
		if (mAdapter == null) {
			mAdapter = new DoorLockMainAdapter(activity, mUnifiedProtocolControl, infosList);
			mDoorGridView.setAdapter(mAdapter);

			// Hides the item panel before handing the position to the adapter. Positions count the
			// null padding cells too.
			mDoorGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
					if (mItemLayout != null)
						UnifiedMainModule.startFadeOutAnimation(mItemLayout);

					mAdapter.onItemClick(position);
				}
			});

			// Returns false so the GridView still gets the touch for scrolling and item clicks.
			mDoorGridView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					if (mItemLayout != null)
						UnifiedMainModule.startFadeOutAnimation(mItemLayout);
					return false;
				}
			});
		} else {
			mAdapter.notifyDataSetInvalidated();
			mAdapter.setData(infosList);
			mAdapter.notifyDataSetChanged();
		}

		// While the selection panel is open, the panel and the authentication view are refreshed
		// from the same update.
		if (TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_MOUDLE_SELECTION == mTitleViewType) {
			updateListView();
			updateAuthenticationView();
		}

		onDataLoaded();
	}

	/**
	 * mAuthenticationBaseFragment is inherited; when it is null the call does nothing.
	 */
	private void updateAuthenticationView() {
		if (mAuthenticationBaseFragment != null)
			mAuthenticationBaseFragment.updateView();
	}

	@Override
	public void dispatchTouchEvent(MotionEvent event) {
	}

	@Override
	public void updateView() {
	}

	public void handleUIMessage(Message message) {
		int messageID = message.what;

		this.updateView();
	}

	/**
	 * Records the starting orientation so the first updateViews can choose between portrait and
	 * landscape before any configuration change.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = getActivity();

		Configuration config = getResources().getConfiguration();
		mOrientation = config.orientation;
	}

	/**
	 * The data manager and its listener are set before the requests go out, so the replies reach
	 * this fragment.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		mRootView = inflater.inflate(R.layout.fragment_doorlock, container, false);

		mDoorLocksDataManager = (DoorLocksDataManager)mUnifiedProtocolControl.getDataManager("accesscontrol");
		mDoorLocksDataManager.setListener(this);

		mNoItemLayout = (LinearLayout) mRootView.findViewById(R.id.no_item_layout);
		mGuidelineItemUpTop = mRootView.findViewById(R.id.guideline_item_up_top);

		mDoorRoot = mRootView.findViewById(R.id.door_root);
		mDoorRoot.setVisibility(View.INVISIBLE);
		mDoorConstraint = mRootView.findViewById(R.id.door_constraint);
		mDoorWinmask = mRootView.findViewById(R.id.door_winmask);
		mDoorMask85 = mRootView.findViewById(R.id.door_mask85);
		mDoorGridView = mRootView.findViewById(R.id.door_grid);
		mItemLayout = mRootView.findViewById(R.id.item_up_winmask);

		mAuthBtn = mRootView.findViewById(R.id.item_authentication_btn);
		mItemDownBtn = mRootView.findViewById(R.id.item_down_btn);

		mDeviceSelectionView = mRootView.findViewById(R.id.device_selection);
		// The panel starts hidden. The auth button and updateListView show it; the left title
		// button hides it.
		mDeviceSelectionView.setVisibility(View.GONE);
		// In off-site mode this only reports that authentication is not supported. A module with a
		// connection failure shows its own error, or a fixed string when that error is empty. Any
		// other module opens the authentication view, and the title state is then derived from
		// that module.
		mDeviceSelectionView.setOnLightingDeviceSelectionViewListener(new DeviceSelectionView.OnLightingDeviceSelectionViewListener() {
			@Override
			public void onLightingDeviceSelection(AuthenticationModule authenticationModule) {
				if (TCApp.getInstance().getTCCore().m_bOffSite) {
					FragmentDoorLock.this.showAuthNotSupported(null);
					return;
				}

				if (authenticationModule.hasConnectionFailure()) {

					String errorMsg = authenticationModule.getConError();
					if (TextUtils.isEmpty(errorMsg))
						errorMsg = mContext.getResources().getString(R.string.unalbe_to_connect_title_with_message_doorlock);

					FragmentDoorLock.this.showUnableToConnect(errorMsg);
				} else {
					showAuthenticationView("accesscontrol", authenticationModule);

					setTitleViewType(authenticationModule);

					FragmentDoorLock.this.updateTitleView();
				}
			}
		});
		mDeviceSeledtionTitleName = mDeviceSelectionView.findViewById(R.id.title_name);
		// Uses the panel's title_left_button and gives it the same handler as the main left title
		// button, so leaving the panel follows the same state switch.
		mDeviceSeledtionTitleRightButton = mDeviceSelectionView.findViewById(R.id.title_left_button);
		mDeviceSeledtionTitleRightButton.setOnClickListener(mTitleLeftOnClickListener);

		Typeface mNewFont = ClassCommon.getFont(mContext);
		mTitleName = mRootView.findViewById(R.id.title_name);
		mTitleName.setTypeface(mNewFont);
		mTitleLeftButton = mRootView.findViewById(R.id.title_left_button);
		mTitleLeftButton.setOnClickListener(mTitleLeftOnClickListener);

		mTitleRightButton = mRootView.findViewById(R.id.title_right_button);
		mTitleRightButton.setOnClickListener(mTitleRightOnClickListener);

		mItemDownBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UnifiedMainModule.startFadeOutAnimation(mItemLayout);
			}
		});

		// Opens the selection panel, hides the item panel and enters module selection.
		// updateListView then enlarges the layout and fills the panel.
		mAuthBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (mDeviceSelectionView != null) {
					mDeviceSelectionView.setVisibility(View.VISIBLE);
				}

				if (mItemLayout != null)
					UnifiedMainModule.startFadeOutAnimation(mItemLayout);

				mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_MOUDLE_SELECTION;
				updateListView();

			}
		});

		mNoItemLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (mItemLayout != null)
					UnifiedMainModule.startFadeOutAnimation(mItemLayout);
				return false;
			}
		});

		// Built once here and shown only from onDataLoadFailed. Its button leaves through
		// onBackEvent, which also cancels a pending close. onDestroy dismisses it.
		mErrorDialog = new Dialog(mContext);
		mErrorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mErrorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		mErrorDialog.setContentView(R.layout.dialog_layout_one_button);
		DialogOutsideController.setOutsideTouch(mErrorDialog);

		TextView title = mErrorDialog.findViewById(R.id.dialog_title);
		title.setText(R.string.unalbe_to_connect_dialog_title);

		TextView msg = mErrorDialog.findViewById(R.id.dialog_msg);
		msg.setText(R.string.unalbe_to_connect_dialog_message_doorlock);

		View btn2 = mErrorDialog.findViewById(R.id.dialog_btn2);
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackEvent();
			}
		});

		// Old entries are cleared before the list is requested, so a reply does not mix with stale
		// data. The register and command calls are undone with the same key and number in
		// onDestroyView.
		mDoorLocksDataManager.clearInfos();
		mUnifiedProtocolControl.registerObserver("accesscontrol");
		mUnifiedProtocolControl.requestDoorLocksList();
		mUnifiedProtocolControl.requestDeviceList("subsystem");
		mUnifiedProtocolControl.requestRegisterCommand("accesscontrol", 55176);

		setTitleName();

		return mRootView;
	}

	/**
	 * Only the main state sets text. The core's button name is used unless it is blank; a thrown
	 * exception leaves it blank, so the fixed string is used instead.
	 */
	private void setTitleName() {
		if (mTitleName == null)
			return;
		switch (mTitleViewType) {
			case TITLE_VIEW_TYPE_MAIN_NONE:
				String szButtonName = "";
				try {
					szButtonName = TCApp.getInstance().getTCCore().m_szButtonName;
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(szButtonName.trim().length() < 1)
					szButtonName = getString(R.string.start_button_door_and_locks);
 			mTitleName.setText(szButtonName);
				break;
			case TITLE_VIEW_TYPE_MOUDLE_SELECTION:
			case TITLE_VIEW_TYPE_PIN_INPUT:
			case TITLE_VIEW_TYPE_EMAIL_INPUT:
			case TITLE_VIEW_TYPE_USER_NAME_PASS_INPUT:
			case TITLE_VIEW_TYPE_AUTHENTICATION_MAIN:
			case TITLE_VIEW_TYPE_METHOD_AUTHENTICATION:
			case TITLE_VIEW_TYPE_WEB_VIEW:
			default:
				break;
		}
	}

	/**
	 * Cancels a close scheduled after a load failure. Every resume except the first asks for the
	 * door lock list again.
	 */
	@Override
	public void onResume() {
		mUIHandler.removeCallbacks(mRunnableCloseModule);

		Log.d(TAG, "[dijeon] onResume!! isFirstLoading : " + isFirstLoading);

		if (isFirstLoading) {
			isFirstLoading = false;
		} else {
			mUnifiedProtocolControl.requestDoorLocksList();
		}

		super.onResume();
	}

	/**
	 * Cancels a pending scheduled close first, so the module does not get a second back event
	 * later.
	 */
	@Override
	protected void onBackEvent() {
		mUIHandler.removeCallbacks(mRunnableCloseModule);
		super.onBackEvent();
	}

	/**
	 * An authenticated module maps to the authentication main view. Otherwise the auth type
	 * decides: for example, type 2 that is not email gives PIN input, and type 1 with SSH web view
	 * gives the web view. Types other than 1 to 4 leave mTitleViewType as it was.
	 */
	private void setTitleViewType(AuthenticationModule authenticationModule) {
		if (authenticationModule.isAuthenticated()) {
			mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_AUTHENTICATION_MAIN;
		} else {
			switch (authenticationModule.getAuthType()) {
				case 1:
					if (authenticationModule.isSupportSSHWebView()) {
						mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_WEB_VIEW;
					} else {
						mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_EMAIL_INPUT;
					}
					break;
				case 2:
					if (authenticationModule.isEmailType()) {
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
				default:
					break;
			}
		}
	}

	/**
	 * Marks the rotation before updateViews, which then hides the root and rebuilds the winmask
	 * size for the new orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mOrientationChanged = true;
		mOrientation = newConfig.orientation;

		updateViews();
	}

	/**
	 * Every branch of this method hops to the UI thread, and an update with no activity is
	 * dropped. When only authentication info changed, or no authentication view is open, the empty
	 * state and lock states are refreshed. Otherwise the module list goes to the authentication
	 * view, and if it reports completion the door lock list is requested again.
	 */
	@Override
	public void onDoorLocksInfoUpdate(boolean onlyAuthicationInfoUdpated) {
		Log.d(TAG, "onDoorLocksInfoUpdate");

		FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				FragmentDoorLock.this.updateTitleView();
			}
		});

		if (onlyAuthicationInfoUdpated || mAuthenticationBaseFragment == null) {

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					ArrayList<DoorLockInfo> doorLocksInfoList = mDoorLocksDataManager.getDoorLocksInfos();
					for (DoorLockInfo doorLockInfo : doorLocksInfoList) {

						if (doorLockInfo == null)
							continue;

						if (!doorLockInfo.isAuthenticated())
							break;
					}

					// An empty list shows the no-item layout and hides the grid.
					if (doorLocksInfoList == null || doorLocksInfoList.isEmpty()) {
						updateNoItem(true);
					} else {
						updateNoItem(false);
					}

					if (mAdapter != null)
						mAdapter.updateDoorLockActionState();

					// Removing before posting merges a burst of updates into one updateViews run
					// on the handler.
					mUIHandler.removeCallbacks(mRunnableUpdate);
					mUIHandler.post(mRunnableUpdate);
				}
			});
		} else {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mAdapter != null)
						mAdapter.updateDoorLockActionState();

					ArrayList<AuthenticationModule> tempList = mDoorLocksDataManager.getAuthenticationModuleList();
					boolean isAuthenticateComplete = mAuthenticationBaseFragment.onUICallbackUpdated(tempList);
					if (isAuthenticateComplete) {
						mUnifiedProtocolControl.requestDoorLocksList();
					}

					mUIHandler.removeCallbacks(mRunnableUpdate);
					mUIHandler.post(mRunnableUpdate);
				}
			});
		}
	}

	/**
	 * While the selection panel is visible the grid is not relaid out under it; only a later post
	 * does that work.
	 */
	private Runnable mRunnableUpdate = new Runnable() {

		@Override
		public void run() {

			if (!isShowingDeviceList()) {
				updateViews();
			}
		}
	};

	/**
	 * Every failure schedules a relayout. Only a failed device list load changes visibility: with
	 * locks already loaded, the error dialog opens and a close is scheduled in 5000 ms; with none
	 * loaded, the no-item layout is shown and no dialog appears.
	 */
	@Override
	public void onDataLoadFailed(UnifiedPropertyCommand command) {
		Log.d(TAG, "onDataLoadFailed");
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				FragmentDoorLock.this.mUIHandler.removeCallbacks(mRunnableUpdate);
				FragmentDoorLock.this.mUIHandler.post(mRunnableUpdate);

				if (command.isGetDeviceList()) {

					if (FragmentDoorLock.this.mDoorLocksDataManager.getCount() > 0) {

						if (mErrorDialog != null) {
							mErrorDialog.show();
							FragmentDoorLock.this.mUIHandler.postDelayed(mRunnableCloseModule, 5000);
						}

						FragmentDoorLock.this.updateNoItem(false);
					} else {
						FragmentDoorLock.this.updateNoItem(true);
					}
				}
			}
		});
	}

	/**
	 * Scheduled only by onDataLoadFailed, and removed by onResume and onBackEvent.
	 */
	private Runnable mRunnableCloseModule = new Runnable() {
		@Override
		public void run() {
			Log.d(TAG, "CLOSE_MODULE");
			FragmentDoorLock.this.onBackEvent();
		}
	};

	/**
	 * Undoes the observer and command registration made in onCreateView.
	 */
	@Override
	public void onDestroyView() {
		mUnifiedProtocolControl.requestUnregisterCommand("accesscontrol", 55176);
		mUnifiedProtocolControl.unregisterObserver("accesscontrol");
		super.onDestroyView();
	}

	/**
	 * Detaches the listener so later data callbacks no longer reach this fragment.
	 */
	@Override
	public void onDestroy() {
		mDoorLocksDataManager.setListener(null);
		if (mErrorDialog != null) {
			mErrorDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * The padding in updateViews assumes this count; the one-row test uses the grid's
	 * getNumColumns instead.
	 */
	private final static int GRID_VIEW_COLUMN_COUNT = 3;

	/**
	 * Enlarges the winmask, refreshes the titles, then fills the panel with the current
	 * authentication modules and shows it.
	 */
	private void updateListView() {
		resizeFragment(true);
		updateTitleView();

		if (mDeviceSelectionView != null) {
			mDeviceSelectionView.updateDeviceInfos(mDoorLocksDataManager.getAuthenticationModuleList());
			mDeviceSelectionView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The popup always gets the taller ratio. When closing, the shorter ratio is set only if the
	 * locks fit in one row; for example, five locks keep the taller ratio.
	 */
	private void resizeFragment(boolean isPopup) {
		ConstraintSet set = new ConstraintSet();
		set.clone(mDoorConstraint);

		if (isPopup) {
			set.setDimensionRatio(R.id.door_winmask, "1403:1079");
		} else if(mDoorLocksDataManager.getCount() <= mDoorGridView.getNumColumns()) {
			set.setDimensionRatio(R.id.door_winmask, "1403:616.25");
		}

		TransitionManager.endTransitions(mDoorConstraint);
		set.applyTo(mDoorConstraint);
	}

	/**
	 * In the main state this closes the module and returns without refreshing the title. The
	 * authentication steps hide the panel, go back to the main state and restore the size. The web
	 * view steps back to module selection and keeps the panel open.
	 */
	private View.OnClickListener mTitleLeftOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (mItemLayout != null) UnifiedMainModule.startFadeOutAnimation(mItemLayout);

			switch (mTitleViewType) {
				case TITLE_VIEW_TYPE_MAIN_NONE:
					onBackEvent();
					return;
				case TITLE_VIEW_TYPE_MOUDLE_SELECTION:
				case TITLE_VIEW_TYPE_PIN_INPUT:
				case TITLE_VIEW_TYPE_EMAIL_INPUT:
				case TITLE_VIEW_TYPE_USER_NAME_PASS_INPUT:
				case TITLE_VIEW_TYPE_AUTHENTICATION_MAIN:
				case TITLE_VIEW_TYPE_METHOD_AUTHENTICATION:
					if (mDeviceSelectionView != null) {
						mDeviceSelectionView.setVisibility(View.GONE);
					}

					mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_MAIN_NONE;

					FragmentDoorLock.this.resizeFragment(false);
					break;
				case TITLE_VIEW_TYPE_WEB_VIEW:
					mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_MOUDLE_SELECTION;
					break;
			}

			updateTitleView();
		}
	};

	/**
	 * In the main state this fades in the item panel. In module selection it switches to the web
	 * view state.
	 */
	private View.OnClickListener mTitleRightOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (mTitleViewType) {
				case TITLE_VIEW_TYPE_MAIN_NONE:
					UnifiedMainModule.startFadeInAnimation(mItemLayout);
					break;
				case TITLE_VIEW_TYPE_MOUDLE_SELECTION:
					mTitleViewType = TITLE_VIEW_TYPE.TITLE_VIEW_TYPE_WEB_VIEW;
					break;
				default:
					break;
			}
			updateTitleView();
		}
	};

	/**
	 * The left button shows close in the main state and back in module selection; other states
	 * keep the last drawable set. The right button is hidden only in module selection.
	 */
	private void updateTitleView() {
		Button tempButton2 = mTitleLeftButton;
		if (tempButton2 != null) {
			switch (mTitleViewType) {
				case TITLE_VIEW_TYPE_MAIN_NONE:
					tempButton2.setBackgroundResource(R.drawable.close_button_selector);
					break;
				case TITLE_VIEW_TYPE_MOUDLE_SELECTION:
					tempButton2.setBackgroundResource(R.drawable.back_button_selector);
					break;
				case TITLE_VIEW_TYPE_PIN_INPUT:
				case TITLE_VIEW_TYPE_EMAIL_INPUT:
				case TITLE_VIEW_TYPE_USER_NAME_PASS_INPUT:
				case TITLE_VIEW_TYPE_AUTHENTICATION_MAIN:
				case TITLE_VIEW_TYPE_METHOD_AUTHENTICATION:
				default:
					break;
			}
		}
		TextView tempView = mTitleName;
		if (tempView != null) {
			String szButtonName="";
			Log.d(TAG, "mknam@ updateTitleView() mTitleViewType= "+mTitleViewType);
			switch (mTitleViewType) {
				case TITLE_VIEW_TYPE_MAIN_NONE:
					try {
						szButtonName = TCApp.getInstance().getTCCore().m_szButtonName;
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(szButtonName.trim().length() < 1)
						szButtonName = getString(R.string.start_button_door_and_locks);
					tempView.setText(szButtonName);
					break;
				case TITLE_VIEW_TYPE_MOUDLE_SELECTION:
					tempView.setText(R.string.device_setup);
					break;
				case TITLE_VIEW_TYPE_PIN_INPUT:
				case TITLE_VIEW_TYPE_EMAIL_INPUT:
				case TITLE_VIEW_TYPE_USER_NAME_PASS_INPUT:
				case TITLE_VIEW_TYPE_WEB_VIEW:
					tempView.setText(R.string.device_setup);
					break;
				default:
					break;
			}
		}

		// The panel's own title uses the fixed string in the main state, not the core's button
		// name.
		if (mDeviceSeledtionTitleName != null) {
			switch (mTitleViewType) {
				case TITLE_VIEW_TYPE_MAIN_NONE:
					mDeviceSeledtionTitleName.setText(R.string.start_button_door_and_locks);
					break;
				case TITLE_VIEW_TYPE_MOUDLE_SELECTION:
					mDeviceSeledtionTitleName.setText(R.string.device_setup);
					break;
				case TITLE_VIEW_TYPE_PIN_INPUT:
				case TITLE_VIEW_TYPE_EMAIL_INPUT:
				case TITLE_VIEW_TYPE_USER_NAME_PASS_INPUT:
				case TITLE_VIEW_TYPE_WEB_VIEW:
					mDeviceSeledtionTitleName.setText(R.string.device_setup);
					break;
				default:
					break;
			}
		}

		Button tempButton = mTitleLeftButton;
		tempButton = mTitleRightButton;
		if (tempButton != null) {
			tempButton.setVisibility(View.VISIBLE);

			switch (mTitleViewType) {
				case TITLE_VIEW_TYPE_MOUDLE_SELECTION:
					tempButton.setVisibility(View.INVISIBLE);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * The no-item layout and the grid are always toggled together, so exactly one of them is
	 * visible.
	 */
	private void updateNoItem(boolean isNoItem) {

		if (isNoItem) {
			mNoItemLayout.setVisibility(View.VISIBLE);
			mDoorGridView.setVisibility(View.GONE);

		} else {
			mNoItemLayout.setVisibility(View.GONE);
			mDoorGridView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Redraws the selection panel's rows using the current activity.
	 */
	@Override
	public void onConstatusUpdate() {
		if (mDeviceSelectionView != null) {
			mDeviceSelectionView.notifyDataSetChanged(getActivity());
		}
	}
}
