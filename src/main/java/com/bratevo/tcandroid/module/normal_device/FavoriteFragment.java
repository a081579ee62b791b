/*
 * Shows the favorites grid for one device, either as a module popup or as a full-screen embedded
 * view, along with an info strip, a timed progress bar and a wait spinner. The constructor creates
 * the MainFavorites helper and registers with module 25 for loading events. onAttach raises
 * Glide's memory category and builds the spinner handler, and onCreate computes the scaled sizes.
 * onCreateView inflates the layout and calls init, which resolves the device id, builds the views
 * and then loads data. Loading either shows a manual favorites list through a UI message or goes
 * through MainFavorites, directly or via a worker-thread command. onDetach restores Glide and
 * releases the module capture. Loading state is broadcast to registered listeners.
 */
package com.bratevo.tcandroid.module.normal_device;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.custom.AutoResizeTextView;
import com.bratevo.tcandroid.data.BackwardCompatibility;
import com.bratevo.tcandroid.data.TC_CoreModel;
import com.bratevo.tcandroid.module.normal_device.data.ClassListInfo;
import com.bratevo.tcandroid.module.normal_device.data.FavUtil;
import com.bratevo.tcandroid.module.normal_device.data.MainFavorites;
import com.bratevo.tcandroid.module.normal_device.widget.FavMainView;
import com.bratevo.tcandroid.module.normal_device.widget.InfomationView;
import com.bratevo.tcandroid.module.normal_device2.NormalDeviceMainModule2;
import com.bratevo.tcandroid.viewtype.ActionType;
import com.bratevo.tcandroid.viewtype.ViewType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class FavoriteFragment extends NormalDeviceFragment implements FavoriteNotiFragment.OnFavoriteNotiClickListener, View.OnTouchListener {

	private final String TAG = FavoriteFragment.class.getSimpleName();

	/**
	 * Key in mData for the device whose favorites are shown. When it is absent, init and loadData
	 * fall back to mCore.m_nRunDeviceID.
	 */
	public static final String BUNDLE_KEY_DEVICE_ID = "deviceId";
	/**
	 * Home Control
	 * Watch TV
	 * Favorites
	 * 	- Favorites 에서 선택된 장비 -> Jump
	 *
	 * Control
	 * Watch TV
	 * Favorites
	 * 	- Remote 에서 선택된 장비
	 */
	public static final String BUNDLE_KEY_IS_JUMP = "isJump";
	/**
	 * Home Control
	 * Watch TV
	 * Favorites
	 * 	- Favorites 에서 선택된 장비
	 *
	 * Control
	 * Watch TV
	 * Favorites
	 * 	- Remote 에서 선택된 장비
	 */
	public static final String BUNDLE_KEY_CONNECTED_DEVICE_ID = "connectedDeviceId";

	/**
	 * Codes handled by mUIHandler, which is separate from handleUIMessage. Only showFavWait and
	 * hideFavWait send them.
	 */
	private static final int MSG_SHOW_PROGRESS = 1;
	private static final int MSG_HIDE_PROGRESS = 2;

	private ProgressBar mWaitSpinner;

	/**
	 * Codes for handleUIMessage start at 2520. The shown switch acts on the setup-notice and
	 * channel codes only.
	 */
	private static final int MSG_NORMALDEVICE_INDEX_START			= 2520;
	private static final int MSG_NORMAL_DEVICE_SHOW_FAVORITES		= MSG_NORMALDEVICE_INDEX_START;//2520;
	private static final int MSG_NORMAL_DEVICE_SHOW_FAV_SETUP_NOTI  = MSG_NORMALDEVICE_INDEX_START + 1;//2521;
	public static final int MSG_NORMAL_DEVICE_SHOW_FAV_CHANNEL 		= MSG_NORMALDEVICE_INDEX_START + 2;//2522;

	/**
	 * Command passed to setThreadEvent by loadData and matched in handleWorkThread.
	 */
	private static final int CMD_NORMAL_DEVICE_FAVORITES_LOAD		= 200;
    
	private FavMainView fav_grid_list = null;
	public MainFavorites m_pMainFav = null;
	/**
	 * getFavData returns this field as it stands after asking m_pMainFav to prepare the data.
	 * Within this class it is only initialised to null.
	 */
	public ArrayList<ClassListInfo> infosFav = null;
	private FavoriteNotiFragment mFavoriteNotiFragment;
	private InfomationView fav_infoview = null;
	private ProgressBar progressbar = null;
	
	public List<TC_CoreModel.ManualFavoriteItem> manualFavoriteList = null;
	/**
	 * Chooses between the manual path (showManualFavoriteData, setManualFavData) and the regular
	 * path (showData, setFavData). It is set by every branch of loadData.
	 */
	public boolean isManualFavorite = false;
	
	/**
	 * Passed unchanged to fav_grid_list.init each time initViews runs. This class never updates
	 * either value.
	 */
	private int mGridViewPosition = 0;
	private int mSelectedPosition = -1;

    /**
     * Swipe threshold for the info strip, in the pixel units of MotionEvent.getX. A horizontal
     * move of more than 50 in either direction closes the strip instead of counting as a tap.
     */
    private int INFWINDOWFILD = 50;
    /**
     * X recorded at ACTION_DOWN and compared against at ACTION_UP.
     */
    private float oldInfoWindowPointX;

	/**
	 * This field and the size fields below are filled by updateSizes. initViews and the grid read
	 * them, so updateSizes must run before the views are built.
	 */
	private int titleHeight;
	public int gridHeight;
	public int gridItemHeight;
	public int gridSideMargine;
	public int gridUpDownMargine;
	
	public int itemMakerGap;

	public int infoViewHeight;
	public int infoViewSideMargine;
	public int infoViewGapWidth;
	
	public float maxFontSize;
	public float minFontSize;

	public float infoViewMaxFontSize;
	public float infoViewMinFontSize;
	
	// Reference layout size that the scaled dimensions are computed against
	public static int _REFERENCE_HEIGHT = 600;
	public static int _REFERENCE_WIDTH = 1024;
	/**
	 * These are static and rewritten by updateSizes: swapped in portrait, restored in landscape.
	 * Every instance therefore shares the orientation of the last call.
	 */
	public static int REFERENCE_WIDTH = _REFERENCE_WIDTH;
	public static int REFERENCE_HEIGHT = _REFERENCE_HEIGHT;
	
	public int mDeviceId = -1;
	
	/**
	 * Set in onAttach and never cleared in this class.
	 */
	public boolean mInitAttached = false;

	private int notiWidth;
	private int notiHeight;
	private int progressWidth;
	private int progressHeight;

	/**
	 * Created in onAttach, so showFavWait and hideFavWait need the fragment to have been attached
	 * first.
	 */
	private Handler mUIHandler;

	private FrameLayout mMainView;

	private View mRoot;
	private AppCompatTextView mDeviceNameTextView;
	private Button mBtnClose;

	/**
	 * True when a jump request finds no favorites info yet, so the favorites were neither shown
	 * nor queued. Exposed through isWaitingData.
	 */
	private boolean mIsWaitingData = false;

	/**
	 * mOnNormalDevice2LoadingListener is an instance field initialiser, so it already exists when
	 * this body registers it. Registration only happens if module 25 is a NormalDeviceMainModule2.
	 */
	public FavoriteFragment(final ViewType viewType) {
		super(viewType, ActionType.DEFAULT);
		Log.i(TAG, "FavoriteFragment()");
		log.print("FavoriteFragment() viewType : " + viewType);
		m_pMainFav = new MainFavorites(this);
		Object module = TCApp.getInstance().getModuleManager().getModule(25);
		if (module instanceof NormalDeviceMainModule2) {
			((NormalDeviceMainModule2) module).addOnLoadingListener(mOnNormalDevice2LoadingListener);
		}
	}

	/**
	 * Category in effect before onAttach, as returned by Glide's setMemoryCategory, so that
	 * onDetach can put it back.
	 */
	private MemoryCategory mOldMemoryCategory;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		Log.i(TAG, "onAttach() " + this);

		mOldMemoryCategory = Glide.get(getContext()).setMemoryCategory(MemoryCategory.HIGH);
		Log.i(TAG, "onAttach() oldMemoryCategory : " + mOldMemoryCategory);

		m_pMainFav.m_bViewDestroyed = false;
		
		// A Handler made without a Looper binds to the calling thread's looper, which is the main
		// thread for onAttach. This lets spinner visibility change there whichever thread calls
		// showFavWait.
		mUIHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_SHOW_PROGRESS:
					FavUtil.LogMsg("FavoriteFragment:: SHOW SPINNER");
					mWaitSpinner.setVisibility(View.VISIBLE);
					break;
				case MSG_HIDE_PROGRESS:
					FavUtil.LogMsg("FavoriteFragment:: HIDE SPINNER");
					mWaitSpinner.setVisibility(View.GONE);
					break;
				}
			}
		};

		mInitAttached = true;

		Object module = TCApp.getInstance().getModuleManager().getModule(25);
		if (module instanceof NormalDeviceMainModule2) {
			((NormalDeviceMainModule2) module).setCapture();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate() " + this);

		// Sizes are computed once, at width level 1. Other levels only apply if updateSizes is
		// called again later.
		updateSizes(1);
	}
	
	/**
	 * Scales reference dimensions (1024x600 landscape, 600x1024 portrait) to the screen.
	 * widthsLevel 1 to 4 sets item height and row and column spacing. Levels 3 and 4 keep the
	 * default column space of 21, and any other level gives zero column space and zero item
	 * height. Example, landscape 2048x1200 at level 1: titleHeight = 1200*58/600 = 116,
	 * maxFontSize = 40.02, gridItemHeight = 2048*310/1024 = 620, gridSideMargine = 184,
	 * gridUpDownMargine = 12.
	 */
	public void updateSizes(int widthsLevel) {
		Log.i(TAG, "updateSizes()");
		if (TCApp.isOrientationLandscape()) {
			final int deviceWidth = TCApp.getDeviceWidth();
			final int deviceHeight = TCApp.getDeviceHeight();

			REFERENCE_WIDTH = _REFERENCE_WIDTH;//1024;
			REFERENCE_HEIGHT = _REFERENCE_HEIGHT;//600;

			log.print("LAND device Height : " + deviceHeight);

			// Title height scales with screen height, and both title font limits are fixed
			// fractions of it (0.345 and 0.2).
			titleHeight = (int) (deviceHeight * 58.0 / REFERENCE_HEIGHT);
			maxFontSize = (float) (titleHeight * 0.345);
			minFontSize = (float) (titleHeight * 0.2);
			log.print("maxFontSize : " + maxFontSize + ", minFontSize : " + minFontSize);

			float columnSpace = 21f;
			float rowSpace = 0.0f;
			float devideFirst = 0.0f;
			switch (widthsLevel) {
			case 1:
				devideFirst = 310;
				columnSpace = 92f;
				rowSpace = 6f;
				break;
			case 2:
				devideFirst = 152;
				columnSpace = 93f;
				rowSpace = 6f;
				break;
			case 3:
				devideFirst = 136;
				rowSpace = 22f;
				break;
			case 4:
				devideFirst = 102;
				rowSpace = 4f;
				break;
			default:
				columnSpace = 0f;
				break;
			}

			// The info strip is exactly as tall as the title, and its font range sits above the
			// title's maximum.
			infoViewHeight = titleHeight;
			infoViewSideMargine = (int) (deviceWidth * 14.0 / REFERENCE_WIDTH);
			infoViewGapWidth = (int) (deviceWidth * 155.0 / REFERENCE_WIDTH);

			infoViewMaxFontSize = (float) (titleHeight * 0.4);
			infoViewMinFontSize = (float) (titleHeight * 0.345);
			
			itemMakerGap = (int) (deviceHeight * 6.0 / REFERENCE_HEIGHT);
			
			// landscape needs swap dimensions
			gridHeight = (int) (deviceWidth * 322.0 / REFERENCE_WIDTH);
			
			// In landscape, item height and spacing scale with screen width, whereas in portrait
			// they scale with height.
			gridItemHeight = (int) (deviceWidth * devideFirst / REFERENCE_WIDTH);
			gridSideMargine = (int) (deviceWidth * columnSpace / REFERENCE_WIDTH);
			gridUpDownMargine = (int) (deviceWidth * rowSpace / REFERENCE_WIDTH);
			
			// Width and height use the same formula, so the wait spinner stays square.
			progressHeight = (int) (deviceWidth * 80.0 / REFERENCE_WIDTH);
			progressWidth = (int) (deviceWidth * 80.0 / REFERENCE_WIDTH); // 정비율
			
			log.print("infoViewMaxFontSize : " + infoViewMaxFontSize);
		} else {
			final int deviceWidth = TCApp.getDeviceWidth();
			final int deviceHeight = TCApp.getDeviceHeight();
			
			// Portrait swaps the references. Example: on 1200x2048, titleHeight = 2048*58/1024 =
			// 116, and gridHeight = 1200*322/600 = 644, which still comes from width.
			REFERENCE_WIDTH = _REFERENCE_HEIGHT;//600;
			REFERENCE_HEIGHT = _REFERENCE_WIDTH;//1024;
			
			log.print("PORT device Height : " + deviceHeight);

			titleHeight = (int) (deviceHeight * 58.0 / REFERENCE_HEIGHT);
			maxFontSize = (float) (titleHeight * 0.345);
			minFontSize = (float) (titleHeight * 0.2);
			log.print("maxFontSize : " + maxFontSize + ", minFontSize : " + minFontSize);

			float columnSpace = 21f;
			float rowSpace = 0.0f;
			float devideFirst = 0.0f;
			switch(widthsLevel) {
			case 1:
				devideFirst = 310;
				columnSpace = 92f;
				rowSpace = 6f;
				break;
			case 2:
				devideFirst = 152;
				columnSpace = 93f;
				rowSpace = 6f;
				break;
			case 3:
				devideFirst = 136;
				rowSpace = 22f;
				break;
			case 4:
				devideFirst = 102;
				rowSpace = 4f;
				break;
			default :
				columnSpace = 0f;
				break;
			}

			infoViewHeight = titleHeight;
			infoViewSideMargine = (int) (deviceWidth * 14.0 / REFERENCE_WIDTH);
			infoViewGapWidth = (int) (deviceWidth * 155.0 / REFERENCE_WIDTH);
			
			infoViewMaxFontSize = (float) (titleHeight * 0.4);
			infoViewMinFontSize = (float) (titleHeight * 0.345);
			
			itemMakerGap = (int) (deviceHeight * 6.0 / REFERENCE_HEIGHT);

			gridHeight = (int) (deviceWidth * 322.0 / REFERENCE_WIDTH);

			// Example, portrait 1200x2048 at level 1: gridItemHeight = 2048*310/1024 = 620.
			gridItemHeight = (int) (deviceHeight * devideFirst / REFERENCE_HEIGHT);
			gridSideMargine = (int) (deviceHeight * columnSpace / REFERENCE_HEIGHT);
			gridUpDownMargine = (int) (deviceHeight * rowSpace / REFERENCE_HEIGHT);
			
			progressHeight = (int) (deviceHeight * 80.0 / REFERENCE_HEIGHT);
			progressWidth = (int) (deviceHeight * 80.0 / REFERENCE_HEIGHT); // 정비율
			
			log.print("infoViewMaxFontSize : " + infoViewMaxFontSize);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The popup returns the inflated root directly. The embedded view wraps it in a new
		// FrameLayout that fills its parent. Both paths call init before returning.
		super.onCreateView(inflater, container, savedInstanceState);
		Log.i(TAG, "onCreateView() " + this);

		View view = null;

		if (viewType == ViewType.MODULE_POPUP) {
			mRoot = inflater.inflate(R.layout.normal_device2_favorite_main, null);

			// 뒤 프로그램 클릭 방지
			mRoot.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});

			view = mRoot;

			init();

			return view;
		} else {
			mRoot = inflater.inflate(R.layout.normal_device_favorite_main, null);

			// A view inflated with a null parent normally has no layout params, so the
			// MATCH_PARENT fallback is what usually gets used.
			FrameLayout.LayoutParams mainParams = (FrameLayout.LayoutParams) mRoot.getLayoutParams();
			if (mainParams == null) {
				mainParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			}
			mainParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
			mainParams.height = FrameLayout.LayoutParams.MATCH_PARENT;

			mMainView = new FrameLayout(getActivity());
			mMainView.addView(mRoot, mainParams);
			mMainView.setLayoutParams(mainParams);

			view = mMainView;

			init();

			return view;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Resolves the device id from mData or the core's running device, then looks up the name in
	 * the running room. If no DeviceInfo is found, the name stays empty.
	 */
	public void init() {
		Log.i(TAG, "init()");
		
		int roomId = mCore.m_nRunRoomID;
		
		String deviceName = "";

		if (mData != null && mData.containsKey(BUNDLE_KEY_DEVICE_ID)) {
			mDeviceId = mData.getInt(BUNDLE_KEY_DEVICE_ID);
		} else {
			mDeviceId = mCore.m_nRunDeviceID;
		}

		TC_CoreModel.DeviceInfo deviceInfo = mCore.mDBParser.getDeviceData(roomId, mDeviceId);
		if (deviceInfo != null) {
			deviceName = deviceInfo.name;
		}

		// Views are built before loadData because the manual path posts a message that ends in
		// fav_grid_list showing data.
		initViews(deviceName);
		loadData();
	}

	/**
	 * Finds and sizes the shared views, then sets up the popup's close button and name label, or
	 * the embedded title's font range and height.
	 */
	private void initViews(String deviceName) {
		Log.i(TAG, "initViews()");
        mWaitSpinner = (ProgressBar) mRoot.findViewById(R.id.fav_wait_spinner);
        ViewGroup.LayoutParams mWaitSpinnerParams = mWaitSpinner.getLayoutParams();
        mWaitSpinnerParams.height = progressHeight;
        mWaitSpinnerParams.width = progressWidth;
        mWaitSpinner.setLayoutParams(mWaitSpinnerParams);
		
		fav_grid_list = (FavMainView) mRoot.findViewById(R.id.fav_grid_list);
		fav_grid_list.init(this, mGridViewPosition, mSelectedPosition);
		
		progressbar = (ProgressBar) mRoot.findViewById(R.id.line_progressbar);
		// Maximum of 4000 matches the 4000 ms animation in setProgressMode, so the progress value
		// tracks elapsed milliseconds.
		progressbar.setMax(4000);
		
		fav_infoview = (InfomationView)mRoot.findViewById(R.id.LLayout_fav_infoview);
		
		// In the popup the info strip keeps its height from the layout, and only the embedded view
		// forces infoViewHeight.
		if (viewType != ViewType.MODULE_POPUP) {
			ViewGroup.LayoutParams params = fav_infoview.getLayoutParams();
			params.height = infoViewHeight;
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			fav_infoview.setLayoutParams(params);
		}
		
		fav_infoview.setFavoriteFragment(this);
		fav_infoview.setOnTouchListener(this);
		fav_infoview.init();

		if (viewType == ViewType.MODULE_POPUP) {
			mBtnClose = (Button) mRoot.findViewById(R.id.id_favorite_module_close);
			// Beeps on press and returns false so the click listener still receives the tap.
			mBtnClose.setOnTouchListener(new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								mCore.PlayHapticBeep();
							}
							return false;
						}
					});
			
			mBtnClose.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					quit();
				}
			});

			mDeviceNameTextView = (AppCompatTextView) mRoot.findViewById(R.id.device_name);
			mDeviceNameTextView.setText(deviceName);
		} else {
			AutoResizeTextView txtTitle = (AutoResizeTextView) mRoot.findViewById(R.id.favfrag_title);
			txtTitle.setMaxTextSize(maxFontSize);
			txtTitle.setMinTextSize(minFontSize);
			
			LinearLayout.LayoutParams txtTitleLayParams = (LinearLayout.LayoutParams) txtTitle.getLayoutParams();
			txtTitleLayParams.height = titleHeight;
			txtTitle.setLayoutParams(txtTitleLayParams);
		}
	}

	/**
	 * Four cases. Manual favorites on the connected device are shown through a UI message, jump or
	 * not. For a non-manual jump, favorites info that is already loaded is shown directly;
	 * otherwise the fragment is marked as waiting. For a non-manual non-jump, loading is handed to
	 * the worker thread.
	 */
	public void loadData() {
		Log.i(TAG, "loadData()");
		int roomId = mCore.m_nRunRoomID;
		if (mData != null && mData.containsKey(BUNDLE_KEY_DEVICE_ID)) {
			mDeviceId = mData.getInt(BUNDLE_KEY_DEVICE_ID);
		} else {
			mDeviceId = mCore.m_nRunDeviceID;
		}

		TC_CoreModel.ConnectedDevice connectedDevice = m_pMainFav.getConnectedDevice(roomId, mDeviceId);
		if (mData != null && mData.containsKey(BUNDLE_KEY_IS_JUMP) && mData.getBoolean(BUNDLE_KEY_IS_JUMP)) {
			if (connectedDevice != null && m_pMainFav.isManualFavorite(connectedDevice)) {
				isManualFavorite = true;
				manualFavoriteList = connectedDevice.obj.fav.items;
				SetUiTimer(MSG_NORMAL_DEVICE_SHOW_FAV_CHANNEL, 0, null);
			} else {
				isManualFavorite = false;
				if (m_pMainFav.m_ComTMS.pFavoritesInfo != null) {
					mIsWaitingData = false;
					// The arguments to ShowFavoritesMain are passed as fixed values; their meaning
					// lies in MainFavorites.
					m_pMainFav.ShowFavoritesMain(false, true);
				} else {
					mIsWaitingData = true;
				}
			}
		} else {
			if (connectedDevice != null && m_pMainFav.isManualFavorite(connectedDevice)) {
				isManualFavorite = true;
				manualFavoriteList = connectedDevice.obj.fav.items;
				SetUiTimer(MSG_NORMAL_DEVICE_SHOW_FAV_CHANNEL, 0, null);
			} else {
				isManualFavorite = false;
				setThreadEvent(CMD_NORMAL_DEVICE_FAVORITES_LOAD);
			}
		}
	}

	@Override
	public void handleUIMessage(Message msg) {
		Log.i(TAG, "handleUIMessage()");
		FavoriteNotiFragment notiFrag = null;
		switch(msg.what) {
		case MSG_NORMAL_DEVICE_SHOW_FAV_SETUP_NOTI:
			notiFrag = FavoriteNotiFragment.newInstance(1, viewType == ViewType.MODULE_POPUP);
			notiFrag.setNotiBody("Favorites");
			notiFrag.setNotiBtn("Set Up Favorites");
			if (viewType == ViewType.MODULE_POPUP) {
				showNoti2(this, notiFrag);
			} else {
				showNoti(notiFrag);
			}
			break;
		case MSG_NORMAL_DEVICE_SHOW_FAV_CHANNEL:
			showFavChannel();
			break;	
		}
	}

	@Override
	public void handleWorkThread(int what, Object data) {
		Log.i(TAG, "handleWorkThread()");
		switch(what) {
		case CMD_NORMAL_DEVICE_FAVORITES_LOAD:
			selectedFavorites();
			break;
		}
	}

	/**
	 * Only codes 4001 (setup notice) and 4020 (trial notice) do anything. Each closes the current
	 * notice first, so mFavoriteNotiFragment holds at most the latest one, and the caller's
	 * listener receives its clicks.
	 */
	public void showFavNoti(final int what, final FavoriteNotiFragment.OnFavoriteNotiClickListener clickListener) {
		Log.i(TAG, "showFavNoti()");
		FavUtil.LogMsg(String.format("FavoriteFragment::showFavNoti(%d)", what));
		switch(what) {
		case 4001: {
			if (viewType == ViewType.MODULE_POPUP) {
				closeNoti2(this, mFavoriteNotiFragment);
			} else {
				closeNoti(mFavoriteNotiFragment);
			}

			mFavoriteNotiFragment = FavoriteNotiFragment.newInstance(1, viewType == ViewType.MODULE_POPUP);
			mFavoriteNotiFragment.setNotiBody("Favorites");
			mFavoriteNotiFragment.setNotiBtn("Set Up Favorites");
			mFavoriteNotiFragment.setOnFavoriteNotiClickListener(clickListener);

			if (viewType == ViewType.MODULE_POPUP) {
				showNoti2(this, mFavoriteNotiFragment);
			} else {
				showNoti(mFavoriteNotiFragment);
			}
		} break;
		case 4020: {
			if (viewType == ViewType.MODULE_POPUP) {
				closeNoti2(this, mFavoriteNotiFragment);
			} else {
				closeNoti(mFavoriteNotiFragment);
			}
			mFavoriteNotiFragment = FavoriteNotiFragment.newInstance(0, viewType == ViewType.MODULE_POPUP);
			mFavoriteNotiFragment.setNotiTitle("Free Limited-Time Trial");
			mFavoriteNotiFragment.setNotiBody("This free trial expires within the next 12 months, and will require a paid subscription to continue. You will be notified before expiration.");
			mFavoriteNotiFragment.setNotiBtn("OK");
			mFavoriteNotiFragment.setOnFavoriteNotiClickListener(clickListener);

			if (viewType == ViewType.MODULE_POPUP) {
				showNoti2(this, mFavoriteNotiFragment);
			} else {
				showNoti(mFavoriteNotiFragment);
			}
		} break;
		}
		
	}

	/**
	 * Closes the notice held in mFavoriteNotiFragment, using the popup or embedded route to match
	 * how it was shown.
	 */
	public void closeNoti() {
		Log.i(TAG, "closeNoti()");
		if (viewType == ViewType.MODULE_POPUP) {
			closeNoti2(this, mFavoriteNotiFragment);
		} else {
			closeNoti(mFavoriteNotiFragment);
		}
	}
	
	@Override
	public void updateView() {
		Log.i(TAG, "updateView()");
		init();		
	}

	@Override
	public void dispatchTouchEvent(MotionEvent event) {
		Log.i(TAG, "dispatchTouchEvent()");
	}

	@Override
	public void OnFavNotiClick(FavoriteNotiFragment noti, View clickView) {
		Log.i(TAG, "OnFavNotiClick()");
		int id = clickView.getId();
		if (noti.getNotiType() == 1) {
			if (id == R.id.normal_device_favorite_noti_btn) {
				noti.quit();
			}
		}
	}
	
	/**
	 * Asks MainFavorites to prepare either the manual list or the regular data, then returns
	 * infosFav.
	 */
	public ArrayList<ClassListInfo> getFavData() {
		Log.i(TAG, "getFavData()");
		if (isManualFavorite == true) {
			m_pMainFav.setManualFavData(manualFavoriteList);
		}else {
			m_pMainFav.setFavData();
		}
		
		return infosFav;
	}
	
	public void setInfoViewClose() {
		Log.i(TAG, "setInfoViewClose()");
		fav_infoview.closeView();
	}

	public void onItemClick(int position) {
		Log.i(TAG, "onItemClick()");
		log.print("onItemClick() - pos : " + position);
		m_pMainFav.onItemClick(position);
	}

	/**
	 * On: animates the bar from 0 to its maximum of 4000 over 4000 ms. Off: hides the bar and
	 * stops the animation.
	 */
	public void setProgressMode(boolean onOff){
		Log.i(TAG, "setProgressMode()");
		if(onOff == true){
			ProgressBarAnimation anim = new ProgressBarAnimation(progressbar, 0.0f, (float) progressbar.getMax());
			progressbar.setVisibility(View.VISIBLE);
			anim.setDuration(4000);
			progressbar.startAnimation(anim);
		} else{
			progressbar.setVisibility(View.INVISIBLE);
			progressbar.clearAnimation();
		}
	}
	
	/**
	 * Positive values show the bar and zero hides it. Negative values leave visibility unchanged
	 * but are still passed to setProgress.
	 */
	public void setProgress(int val){
		if(val>0)
			progressbar.setVisibility(View.VISIBLE);
		else if(val==0){
			progressbar.setVisibility(View.INVISIBLE);
		}
		progressbar.setProgress(val);
	}

	public void onLongClick(int position, Bitmap bmp, String txt) {
		Log.i(TAG, "onLongClick()");
		log.print("onLongClick() - pos : " + position);
		m_pMainFav.ShowEditMovePage(position, bmp, txt);
	}

	/**
	 * Reorders within the core's running room and the device resolved by init or loadData.
	 */
	public void ReorderChannel(int from, int to) {
		Log.i(TAG, "ReorderChannel()");
		m_pMainFav.ReorderChannel(from, to, mCore.m_nRunRoomID, mDeviceId);
	}

	/**
	 * Posts to the UI thread and initialises the info view if it has not been yet before closing
	 * it.
	 */
	public void hideInfo() {
		Log.i(TAG, "hideInfo()");
		(getActivity()).runOnUiThread(new Runnable() {
			public void run() {
				if(!fav_infoview.isInit()) {
					fav_infoview.init();
				}
				fav_infoview.closeView();
			}
		});
	}

	/**
	 * Reached from handleWorkThread, so ShowFavoritesPage runs off the UI thread.
	 */
	public void selectedFavorites() {
		Log.i(TAG, "selectedFavorites()");
		log.print("20151030 selectedFavorites");
		FavUtil.LogMsg("FavoriteFragment::selectedFavorites()");
		m_pMainFav.ShowFavoritesPage();
	}

	public void startReorderItem() {
		Log.i(TAG, "startReorderItem()");
		fav_grid_list.startReorderItem();
	}

	/**
	 * Exceptions from resetState are printed and swallowed.
	 */
	public void cancelItem() {
		Log.i(TAG, "cancelItem()");
		try {
			fav_grid_list.resetState();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Chooses the grid's manual or regular display according to the flag set by loadData.
	 */
	public void showFavChannel() {
		Log.i(TAG, "showFavChannel()");
		FavUtil.LogMsg("FavoriteFragment::showFavChannel() isManualFavorite : " + isManualFavorite);
		if (isManualFavorite == true) {
			fav_grid_list.showManualFavoriteData();
		} else {
			fav_grid_list.showData();
		}
	}

	/**
	 * Skipped entirely when no activity is attached. Otherwise it opens the info view on the UI
	 * thread, initialising it first if needed, and fills in the three texts.
	 */
	public void showInfo(final String strName, final String strTime, final String strRating) {
		Log.i(TAG, "showInfo()");
		if(getActivity() != null) {
			(getActivity()).runOnUiThread(new Runnable() {
				public void run() {
					if(!fav_infoview.isInit()) {
						fav_infoview.init();
					}
					fav_infoview.openPopupView();
					fav_infoview.setInfoText(strName, strTime, strRating);
				}
			});
		}
	}
	
	public void deleteItem() {
		Log.i(TAG, "deleteItem()");
		fav_grid_list.deleteItem();
	}
	
	public void updateItem() {
		Log.i(TAG, "updateItem()");
		fav_grid_list.updateItem();				
	}

	public void onClickInfomation(int deviceId) {
		Log.i(TAG, "onClickInfomation()");
		m_pMainFav.onClickInfomation(deviceId);
	}
	
	/**
	 * Swipe or tap on the info strip. Example: DOWN at x=100 and UP at 170 gives 70 > 50, which
	 * closes the strip and clears grid focus. UP at 120 gives 20, which counts as a tap and opens
	 * information. On a tap, the connected device id is used only when isBackward returns false
	 * for the base station version and the key is present. Every path returns true, consuming the
	 * touch for any view.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.i(TAG, "onTouch()");
		if(v.getId() == R.id.LLayout_fav_infoview) {
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				oldInfoWindowPointX = event.getX();
			}else if(event.getAction() == MotionEvent.ACTION_UP) {
				if(event.getX() - oldInfoWindowPointX > INFWINDOWFILD) {
					fav_infoview.closeView();
					oldInfoWindowPointX = 0;
					fav_grid_list.doClearFocus();						
					return true;
				}
				else if(event.getX() - oldInfoWindowPointX < -INFWINDOWFILD) {
					fav_infoview.closeView();
					oldInfoWindowPointX = 0;
					fav_grid_list.doClearFocus();						
					return true;
				}
				else {
					String sBaseStationVersion = mCore.mBaseStationInfo.getVersion();
					if (BackwardCompatibility.isBackward(sBaseStationVersion, "3.0.2021.05131")) {
						onClickInfomation(mDeviceId);
					} else {
						if (mData != null && mData.containsKey(BUNDLE_KEY_CONNECTED_DEVICE_ID)) {
							int connectedDeviceId = mData.getInt(BUNDLE_KEY_CONNECTED_DEVICE_ID);
							m_pMainFav.onClickInfomationwithConnectedDeviceId(connectedDeviceId);
						} else {
							onClickInfomation(mDeviceId);
						}
					}
					return true;
				}
			}
		}
		
		return true;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i(TAG, "onDestroyView() " + this);
		m_pMainFav.m_bViewDestroyed = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy()");
		m_pMainFav.dismissChildPopupFrags();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.i(TAG, "onDetach() " + this);

		Log.i(TAG, "onDetach() oldMemoryCategory : " + mOldMemoryCategory);
		Glide.get(getContext()).setMemoryCategory(mOldMemoryCategory);

		Object module = TCApp.getInstance().getModuleManager().getModule(25);
		if (module instanceof NormalDeviceMainModule2) {
			((NormalDeviceMainModule2) module).releaseCapture();
		}
	}

	/**
	 * Drives the bar linearly between two values as the animation runs. Example: from 0 to 4000 at
	 * interpolatedTime 0.25 sets progress 1000.
	 */
	public class ProgressBarAnimation extends Animation {
		private ProgressBar progressBar;
        private float from;
        private float  to;
 
        public ProgressBarAnimation(ProgressBar progressBar, float from, float to) {
            super();
            Log.i(TAG, "ProgressBarAnimation()");
            this.progressBar = progressBar;
            this.from = from;
            this.to = to;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
        	Log.i(TAG, "applyTransformation()");
            super.applyTransformation(interpolatedTime, t);
            float value = from + (to - from) * interpolatedTime;
            progressBar.setProgress((int) value);

        }
    }	

	/**
	 * Pending show and hide messages are removed first, so that among rapid calls the last one
	 * decides.
	 */
	public void showFavWait() {
		Log.i(TAG, "showFavWait()");
		mUIHandler.removeMessages(MSG_SHOW_PROGRESS);
		mUIHandler.removeMessages(MSG_HIDE_PROGRESS);
		mUIHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
	}

	public void hideFavWait() {
		Log.i(TAG, "hideFavWait()");
		mUIHandler.removeMessages(MSG_SHOW_PROGRESS);
		mUIHandler.removeMessages(MSG_HIDE_PROGRESS);
		mUIHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
	}

	/**
	 * Loading flag set through setLoading and reported to mOnLoadingListeners on every change.
	 */
	private boolean mIsLoading = false;

	/**
	 * Always returns true and notifies listeners even when the value is unchanged.
	 */
	public boolean setLoading(boolean isLoading) {
		log.print("setLoading isLoading : " + isLoading);
		mIsLoading = isLoading;
		notifyOnLoadChanged();
		return true;
	}

	public boolean isLoading() {
		return mIsLoading;
	}

	/**
	 * Iterating over a synchronized list needs manual locking on the list itself. That is why each
	 * method locks mOnLoadingListeners.
	 */
	private final List<OnLoadingListener> mOnLoadingListeners = Collections.synchronizedList(new ArrayList<OnLoadingListener>());

	public void addOnLoadChangeListener(OnLoadingListener onLoadChangeListener) {
		synchronized (mOnLoadingListeners) {
			mOnLoadingListeners.add(onLoadChangeListener);
		}
	}

	/**
	 * Removes every entry equal to the argument, so a listener added twice is fully removed.
	 */
	public void removeOnLoadChangeListener(OnLoadingListener onLoadChangeListener) {
		synchronized (mOnLoadingListeners) {
			Iterator<OnLoadingListener> iterator = mOnLoadingListeners.iterator();
			while (iterator.hasNext()) {
				OnLoadingListener listener = iterator.next();
				if (listener.equals(onLoadChangeListener)) {
					iterator.remove();
				}
			}
		}
	}

	public void clearOnLoadChangeListener() {
		synchronized (mOnLoadingListeners) {
			mOnLoadingListeners.clear();
		}
	}

	/**
	 * Listeners are called on the caller's thread while the list lock is held.
	 */
	private void notifyOnLoadChanged() {
		synchronized (mOnLoadingListeners) {
			for (OnLoadingListener listener : mOnLoadingListeners) {
				listener.onLoading(mIsLoading);
			}
		}
	}

	public static interface OnLoadingListener {
		void onLoading(boolean isLoading);
	}

	/**
	 * Holds a bundle that the module loading listener forwards once and then drops.
	 */
	public static class Waiting {
		public Bundle bundle;
	}

	private Waiting mWaiting;

	public void setWaiting(Waiting waiting) {
		mWaiting = waiting;
	}

	public Waiting getWaiting() {
		return mWaiting;
	}

	/**
	 * Ignores its isLoading argument. When a Waiting is pending, it marks loading true, sends code
	 * 110 with the bundle to the popup favorites fragment, and clears mWaiting so the bundle is
	 * sent only once. Otherwise it re-broadcasts the current mIsLoading.
	 */
	private final NormalDeviceMainModule2.OnLoadingListener mOnNormalDevice2LoadingListener = new NormalDeviceMainModule2.OnLoadingListener() {
		@Override
		public void onLoading(boolean isLoading) {
			log.print("onLoading isLoading : " + isLoading + ", waiting : " + String.valueOf(mWaiting));
			if (mWaiting != null) {
				setLoading(true);
				// waiting data 종료시 loading end 를 trigger 하여 서버 connect 에 따른 loading 종료 trigger를 제어한다.
				TCApp.getInstance().getTCCore().send2UI(110, TCApp.getMainActivity().getFavoriteFragmentModulePopup(), mWaiting.bundle);
				mWaiting = null;
			} else {
				setLoading(mIsLoading);
			}
		}
	};

	public boolean isWaitingData() {
		return mIsWaitingData;
	}
}
