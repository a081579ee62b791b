/*
 * Shows a fixed list of regions and, once one is tapped, asks for a zip or postal code through an
 * on-screen keyboard. It checks the code's format for that region, then fetches the region's
 * provider list on a background thread before opening ProviderListFragment. Sizes are worked out
 * in updateSizes from a reference design and applied to the inflated views in init, so updateSizes
 * must run first, as onCreate and onConfigurationChanged ensure. init posts a work-thread event
 * whose handler attaches listeners and posts MSG_REGIONLIST_CTRL, and the UI handler for that
 * message builds and binds the list. The owning MainFavorites holds the request thread, the notice
 * page and the provider fragment.
 */
package com.bratevo.tcandroid.module.normal_device;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.custom.AutoResizeTextView;
import com.bratevo.tcandroid.custom.keyboard.TCKeyboard;
import com.bratevo.tcandroid.module.normal_device.adapter.AdapterRegionList;
import com.bratevo.tcandroid.module.normal_device.data.ClassListInfo;
import com.bratevo.tcandroid.module.normal_device.data.FavUtil;
import com.bratevo.tcandroid.module.normal_device.data.MainFavorites;
import com.bratevo.tcandroid.module.normal_device.data.OnNotiListener;
import com.bratevo.tcandroid.viewtype.ActionType;
import com.bratevo.tcandroid.viewtype.EventFragment;
import com.bratevo.tcandroid.viewtype.ViewType;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Serves as the touch listener for the back button and the scroll listener for the list, and is
 * handed to the adapter along with the rows.
 */
public class RegionListFragment extends EventFragment implements View.OnTouchListener, View.OnClickListener, AbsListView.OnScrollListener {
	/**
	 * Work-thread command posted by init and handled in handleWorkThread.
	 */
	private static final int CMD_REGIONLIST_ASYNC_LOAD = 200;
	private static final int MSG_NORMALDEVICE_INDEX_START = 2570;
	/**
	 * Three consecutive UI message ids from a common start; CTRL binds the list, and the other two
	 * swap the spinner and the region panel.
	 */
	private static final int MSG_REGIONLIST_CTRL = MSG_NORMALDEVICE_INDEX_START;
	private static final int MSG_REGIONLIST_SHOW_WAITING = MSG_NORMALDEVICE_INDEX_START + 1;
	private static final int MSG_REGIONLIST_HIDE_WAITING = MSG_NORMALDEVICE_INDEX_START + 2;

	public static final int ALARMCLOCK_LIST_ITEM_CNT = 6;

	/**
	 * Reference design size in landscape, 522 wide by 307 high; updateSizes swaps the two for
	 * portrait.
	 */
	public static int _REFERENCE_HEIGHT = 307;
	public static int _REFERENCE_WIDTH = 522;

	/**
	 * Static, so every instance shares the orientation-specific reference that each updateSizes
	 * call rewrites.
	 */
	public static int REFERENCE_WIDTH = _REFERENCE_WIDTH;
	public static int REFERENCE_HEIGHT = _REFERENCE_HEIGHT;

	private FrameLayout mRoot;
	private FrameLayout mMainView;
	private RelativeLayout list_container;
	public AutoResizeTextView overlayTitle = null;
	public TextView overlaySubTitle = null;
	private ArrayList<ClassListInfo> arrInfo = null;
	private AdapterRegionList adapter = null;
	private ListView list;
	private Typeface face = null;
	/**
	 * Index of the first visible row, tracked by onScroll, stepped by the arrows in onClick and
	 * restored by showData; it is -1 until the first scroll.
	 */
	private int itemPos = -1;
	/**
	 * Rows per page, read from the overlay_max_cnt string resource in handleWorkThread; it stays
	 * -1 until then.
	 */
	private int itemMaxCnt = -1;

	private int firstViewItem = 0;

	public int itemHeight;

	private LinearLayout region_container;
	private RelativeLayout region_noti_title;
	private RelativeLayout mProgressParent;
	private ProgressBar mProgress;

	public ImageView coverView = null;
	public boolean isConfigurationChanged = false;
	public boolean isConfigurationChangedScroll = false;
	public int listPosition = 0;
	public boolean m_bRotation = false;

	private float maxFontSize;
	private float minFontSize;
	public float maxItemFontSize;
	public float minItemFontSize;

	private int notiWidth, notiHeight;
	private int bodyHeight;
	private int titleHeight;
	private int progressHeight, progressWidth;

	private MainFavorites pMain = null;

	public RegionListFragment(MainFavorites activity) {
		super(ViewType.POPUP_D_ADD, ActionType.DEFAULT);
		this.pMain = activity;
	}

	/**
	 * Scales each size by device size over reference size, with integer division done before the
	 * double factor, so font sizes come from a whole number. Example in landscape on a 1920x1080
	 * device: 28*1080/307 truncates to 98, giving a title max of 49.0 and a min of 33.81, and
	 * notiWidth is 1920*295/522 = 1085.
	 */
	private void updateSizes() {
		if (TCApp.isOrientationLandscape()) {

			int deviceWidth = TCApp.getDeviceWidth();
			int deviceHeight = TCApp.getDeviceHeight();

			REFERENCE_WIDTH = _REFERENCE_WIDTH;
			REFERENCE_HEIGHT = _REFERENCE_HEIGHT;

			log.print("LAND device Height : " + deviceHeight);

			// Noti Title
			maxFontSize = (float) ((int) (28 * deviceHeight / REFERENCE_HEIGHT) * 0.5);
			minFontSize = (float) ((int) (28 * deviceHeight / REFERENCE_HEIGHT) * 0.345);
			log.print("maxFontSize : " + maxFontSize + ", minFontSize : " + minFontSize);
			// Noti body list item
			maxItemFontSize = (float) ((int) (36 * deviceHeight / REFERENCE_HEIGHT) * 0.5);
			minItemFontSize = (float) ((int) (36 * deviceHeight / REFERENCE_HEIGHT) * 0.345);
			log.print("maxItemFontSize : " + maxItemFontSize + ", minItemFontSize : " + minItemFontSize);

			// Noti Bg
			notiWidth = (int)(deviceWidth * 295 / REFERENCE_WIDTH);
			notiHeight = (int)(deviceHeight * 230 / REFERENCE_HEIGHT);

			bodyHeight = (int)(deviceHeight * 198 / REFERENCE_HEIGHT);

			titleHeight = (int)(deviceHeight * 30 / REFERENCE_HEIGHT);

			itemHeight = (int)(deviceHeight * 36 / REFERENCE_HEIGHT);

			progressHeight = progressWidth = (int)(deviceWidth * 80 / REFERENCE_WIDTH);

		} else {

			int deviceWidth = TCApp.getDeviceWidth();
			int deviceHeight = TCApp.getDeviceHeight();

			// rotate reference size
			REFERENCE_WIDTH = _REFERENCE_HEIGHT;
			REFERENCE_HEIGHT = _REFERENCE_WIDTH;

			log.print("PORT device Height : " + deviceHeight);

			// Noti Title
			maxFontSize = (float) ((int) (28 * deviceHeight / REFERENCE_HEIGHT) * 0.5);
			minFontSize = (float) ((int) (28 * deviceHeight / REFERENCE_HEIGHT) * 0.345);
			log.print("maxFontSize : " + maxFontSize + ", minFontSize : " + minFontSize);
			// Noti body list item
			maxItemFontSize = (float) ((int) (36 * deviceHeight / REFERENCE_HEIGHT) * 0.5);
			minItemFontSize = (float) ((int) (36 * deviceHeight / REFERENCE_HEIGHT) * 0.345);
			log.print("maxItemFontSize : " + maxItemFontSize + ", minItemFontSize : " + minItemFontSize);

			// Noti Bg
			notiWidth = (int)(deviceWidth * 295 / REFERENCE_WIDTH);
			// In portrait the panel and list body use 374 and 345 reference units, against 230 and
			// 198 in landscape.
			notiHeight = (int)(deviceHeight * 374 / REFERENCE_HEIGHT);

			bodyHeight = (int)(deviceHeight * 345 / REFERENCE_HEIGHT);
			titleHeight = (int)(deviceHeight * 30 / REFERENCE_HEIGHT);

			itemHeight = (int)(deviceHeight * 36 / REFERENCE_HEIGHT);

			// The spinner stays square; here it scales by height, while landscape scales it by
			// width.
			progressHeight = progressWidth = (int)(deviceHeight * 80 / REFERENCE_HEIGHT);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Inflated without a parent, so the root may have no layout params; the fallback below
		// creates match-parent ones.
		mRoot = (FrameLayout) inflater.inflate(R.layout.region_list2, null);

		FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) mRoot.getLayoutParams();
		if (lParams == null) {
			lParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
		}
		lParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
		lParams.height = FrameLayout.LayoutParams.MATCH_PARENT;

		// The wrapper lasts for the fragment's life, so onConfigurationChanged can swap the
		// inflated content inside it.
		mMainView = new FrameLayout(getActivity());
		mMainView.addView(mRoot, lParams);
		mMainView.setLayoutParams(lParams);

		init();

		return mMainView;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		// Swaps in a fresh inflation and recomputes sizes before init, so the new views get the
		// new orientation's dimensions.
		mMainView.removeAllViews();

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRoot = (FrameLayout) inflater.inflate(R.layout.region_list2, null);

		mMainView.addView(mRoot);

		updateSizes();

		// This local shadows the coverView field, which is left untouched.
		View coverView = (View) mRoot.findViewById(R.id.root_view);
		if(coverView != null) {
			coverView.setVisibility(View.VISIBLE);
		}

		// init also restarts the async load, which rebinds the list; getData keeps arrInfo while
		// isConfigurationChanged is set.
		init();

	}

	/**
	 * Sizes are computed here, before onCreateView, so init finds them ready.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		updateSizes();

	}

	/**
	 * Starts the spinner and the async load first, then sizes the panel, list body, title bar,
	 * square back button and spinner from the updateSizes fields. Each cast assumes the parent
	 * layout type used in region_list2.
	 */
	private void init() {

		ShowWaiting();
		setThreadEvent(CMD_REGIONLIST_ASYNC_LOAD);

		face = ClassCommon.getFont(getContext());

		overlayTitle = (AutoResizeTextView) mRoot.findViewById(R.id.id_list_title);
		overlayTitle.setTypeface(mFontNormal);

		overlayTitle.setMaxTextSize(maxFontSize);
		overlayTitle.setMinTextSize(minFontSize);
		overlayTitle.setText("Select a Region");

		region_container = (LinearLayout) mRoot.findViewById(R.id.region_container);
		RelativeLayout.LayoutParams RLPparams = (RelativeLayout.LayoutParams) region_container.getLayoutParams();
		RLPparams.width = notiWidth;
		RLPparams.height = notiHeight;
		region_container.setLayoutParams(RLPparams);

		list_container = (RelativeLayout) mRoot.findViewById(R.id.list_container);
		LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) list_container.getLayoutParams();
		linearLayoutParams.width = notiWidth;
		linearLayoutParams.height = bodyHeight;
		list_container.setLayoutParams(linearLayoutParams);

		region_noti_title = (RelativeLayout) mRoot.findViewById(R.id.region_noti_title);
		LinearLayout.LayoutParams RLparams = (LinearLayout.LayoutParams) region_noti_title.getLayoutParams();
		RLparams.height = titleHeight;
		region_noti_title.setLayoutParams(RLparams);

		ImageButton region_back_button = (ImageButton) mRoot.findViewById(R.id.ibtn_region_go_back);
		RelativeLayout.LayoutParams RLParams = (RelativeLayout.LayoutParams) region_back_button.getLayoutParams();
		RLParams.width = titleHeight;
		RLParams.height = titleHeight;
		region_back_button.setLayoutParams(RLParams);

		mProgressParent = (RelativeLayout) mRoot.findViewById(R.id.normal_wait_spinner);
		mProgress = (ProgressBar) mRoot.findViewById(R.id.normal_wait_progress);
		RelativeLayout.LayoutParams RLParams2 = (RelativeLayout.LayoutParams) mProgress.getLayoutParams();
		RLParams2.height = progressHeight;
		RLParams2.width = progressWidth;
		mProgress.setLayoutParams(RLParams2);

	}

	/**
	 * Called from handleWorkThread. On a first load the adapter is still null here because
	 * showData runs later, so only a rebind re-enables adapter touches.
	 */
	private void registerEvent() {
		final ImageButton btn = (ImageButton) mRoot.findViewById(R.id.ibtn_region_go_back);
		btn.setOnTouchListener(this);

		ListView v = (ListView)mRoot.findViewById(R.id.list);
		v.setOnScrollListener(this);

		if(adapter != null) adapter.setAbleTouch(true);
	}

	/**
	 * Detaches the back-button listener and disables adapter touches; the scroll listener stays
	 * attached.
	 */
	private void unRegisterEvent() {
		final ImageButton btn = (ImageButton) mRoot.findViewById(R.id.ibtn_region_go_back);
		btn.setOnTouchListener(null);

		if(adapter != null) adapter.setAbleTouch(false);
	}

	/**
	 * Rebuilds the region list unless a configuration change is pending, in which case the earlier
	 * list is rebound as it is.
	 */
	public void getData() {

		if(!isConfigurationChanged) {
			arrInfo = setDataRegion();
		}
		showData();
	}

	/**
	 * Pairs display names with region keys by index, so both arrays must keep the same length; the
	 * key selects the postal-code rule and goes into the provider request.
	 */
	private ArrayList<ClassListInfo> setDataRegion() {
		String[] strRegion = {"United States", "Canada"};
		String[] stzRegionKey = {"USA", "CAN"};

		ArrayList<ClassListInfo> arr = new ArrayList<ClassListInfo>();
		for(int i=0; i<strRegion.length; i++) {
			ClassListInfo obj = new ClassListInfo();
			obj.strFirstText = strRegion[i];
			obj.strKey = stzRegionKey[i];
			obj.bIndicator = false;
			arr.add(obj);
		}
		return arr;
	}

	/**
	 * Binds a new adapter on each call, clears both configuration flags and scrolls to itemPos, so
	 * the previous position survives a rebind.
	 */
	public void showData() {

		adapter = new AdapterRegionList(getContext(), R.layout.region_list_row2, arrInfo, this);

		ListView list = (ListView)mRoot.findViewById(R.id.list);
		list.setAdapter(adapter);

		if(isConfigurationChanged) {
			isConfigurationChanged = false;
		}

		isConfigurationChangedScroll = false;

		int nPositionCnt = -1;
		if(arrInfo != null) {
			nPositionCnt = arrInfo.size();
		}
		list.setSelection(itemPos);
	}

	/**
	 * Stores the tapped row for the keyboard, the validation and the request that follow; nPos
	 * must be a valid index into arrInfo.
	 */
	public void onItemClick(int nPos) {
		FavUtil.LogMsg(String.format("ORegionListActivity::onItemClick(%d)", nPos));
		mCore.PlayBeep();

		selectedItem = arrInfo.get(nPos);

		FavUtil.LogMsg("ORegionListActivity::onItemClick() strKey : " + selectedItem.strKey);
		showKeyboard();

	}

	ClassListInfo selectedItem;

	/**
	 * Canada gets keyboard type 0 and every other region gets type 2. The listener's finally block
	 * quits the keyboard after every Go press, including the early returns for an empty entry or
	 * the exit key.
	 */
	public void showKeyboard() {
		TCKeyboard keyboard = new TCKeyboard();
		Bundle bundle = new Bundle();
		bundle.putString("selected", new String("Zip or Postal Code:"));
		if(selectedItem != null && selectedItem.strKey != null && selectedItem.strKey.equals("CAN")) {
			bundle.putInt("type", 0);
		} else {
			bundle.putInt("type", 2);
		}
		keyboard.setOnKeyboardListener(new TCKeyboard.OnKeyboardListener() {
			@Override
			public void onGoKeyClick(String strKey) {
				try {
					FavUtil.LogMsg(String.format("RegionListActivity::showKeyboard, onGoKeyClick(%s)", strKey));
					if(strKey.length() == 0) { return; }
					if(strKey.equals("R.id.ibtn_exit")) {
						return;
					}
					// Every literal "null" substring is removed from the entry before validation.
					String strKey2 = strKey.replace("null", "");
					SelectYourProvider(strKey2);
				}catch (Exception e) {
					e.printStackTrace();
				} finally {
					keyboard.quit();
				}
			}
			@Override
			public void onDestroy() {}
		});
		pMain.m_pMain.send2UI(110, keyboard, bundle);
	}

	/**
	 * A code that fails CheckZipcode shows notice 4018 with m_NotiHandler attached, whose click
	 * reopens the keyboard, so each failed code leads back to input. While pMain's request thread
	 * is alive, the call returns without doing anything.
	 */
	private void SelectYourProvider(final String strZipCode) {
		FavUtil.LogMsg("ORegionListActivity::SelectYourProvider()");

		if(!CheckZipcode(strZipCode)) {
			FavUtil.LogMsg("invalied zipcode! then return!!");
			pMain.NotiHandler = m_NotiHandler;
			pMain.ShowNotiPage(4018, false);
			return;
		}

		if(pMain.isThreadAlive()) {
			FavUtil.LogMsg("this.isThreadAlive() == true then return!!");
			return;
		}

		// A result below 1 is thrown as a failure and reported through pMain.ShowNotiPage. On
		// success any existing provider fragment is quit and replaced. The finally block posts the
		// hide-spinner message whatever the outcome.
		pMain.thTCPCmd = new Thread(new Runnable() {
			@Override
			public void run() {
				int nResult = -1;
				try {
					nResult = pMain.m_ComTMS.GetProviderList(selectedItem.strKey, strZipCode);
					if(nResult < 1) {
						throw new Exception("Search Provider List Failed");
					}
					if(pMain.mProviderListFragment != null) {
						pMain.mProviderListFragment.quit();
					}
					pMain.mProviderListFragment = new ProviderListFragment(pMain);
					pMain.m_pMain.send2UI(110, pMain.mProviderListFragment, null);
				} catch (Exception e) {
					FavUtil.LogMsg("ORegionListActivity::SelectYourProvider() Error : " + e);
					e.printStackTrace();
					pMain.ShowNotiPage(e);
				} finally {
					FavUtil.LogMsg("ORegionListActivity::SelectYourProvider() - end");

					SetUiTimer(MSG_REGIONLIST_HIDE_WAITING, 0, null);
				}
			}
		});

		// The show message is posted before the thread starts, so it is queued ahead of the
		// thread's hide message.
		SetUiTimer(MSG_REGIONLIST_SHOW_WAITING, 0, null);

		pMain.thTCPCmd.start();
	}

	/**
	 * Matches must cover the whole string. USA accepts 12345, 123456789 or 12345-6789; Canada
	 * accepts K1A 0B1, K1A-0B1 or K1A0B1; keys with no rule pass. selectedItem must already be
	 * set.
	 */
	private boolean CheckZipcode(String strValue) {
		FavUtil.LogMsg("ORegionListActivity::CheckZipcode()");
		Pattern zipPattern = null;
		
		if(selectedItem.strKey.equals("USA")) {
			zipPattern = Pattern.compile("\\d{5}|(\\d{5}(-?)\\d{4})");
		}
		else if(selectedItem.strKey.equals("CAN")) {
			// Canadian format A9A 9A9, optionally separated by '-' or ' '
			zipPattern = Pattern.compile("[A-Za-z]\\d[A-Za-z](-?| ?)\\d[A-Za-z]\\d");
		}
		else if(selectedItem.strKey.equals("MEX")) {
			zipPattern = Pattern.compile("\\d{5}");
		}
		else {
			return true;
		}
		
		return zipPattern.matcher(strValue).matches();
	}

	/**
	 * Ignored while a configuration change is pending. The back button beeps on press; on release
	 * it closes this fragment, then shows notice 4001 if the favorites hold no channels. Returning
	 * false lets the button's own handling run as well.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if(isConfigurationChanged) { return true; }

		if(v.getId() == R.id.ibtn_region_go_back) {
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				mCore.PlayBeep();
			} else if(event.getAction() == MotionEvent.ACTION_UP) {

				quit();

				if(pMain.m_ComTMS.pFavoritesInfo.channels == null || pMain.m_ComTMS.pFavoritesInfo.channels.size() <= 0) {
					pMain.ShowFavNoti(4001);
				}

			}
		}

		return false;
	}

	/**
	 * The arrows move one row at a time. Down stops once itemPos reaches count minus itemMaxCnt,
	 * so with 2 regions and 6 rows per page (2-6 = -4) it never moves; up stops at row 0.
	 */
	@Override
	public void onClick(View v) {

		ListView list = (ListView)mRoot.findViewById(R.id.list);
		switch(v.getId()) {
			case R.id.ibtn_down:
			{
				if(itemPos>=list.getCount()-itemMaxCnt) {
					return;
				}
				else {
					list.setSelectionFromTop(++itemPos, 0);
				}
			}
			break;

			case R.id.ibtn_up:
			{
				if(itemPos==0) {
					return;
				}
				else {
					list.setSelectionFromTop(--itemPos, 0);
				}
			}
			break;

			default: {
				break;
			}

		}
	}

	@Override
	public void dispatchTouchEvent(MotionEvent ev) {

	}



	/**
	 * The show and hide cases check visibility first, so a repeated message changes nothing.
	 * HideWaiting runs after every message, the show message included.
	 */
	@Override
	public void handleUIMessage(Message what) {
		switch (what.what) {
			case MSG_REGIONLIST_CTRL: {

				overlayTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(getContext(), Float.valueOf(getString(R.string.common_sub_title_1))));
				overlayTitle.setText("Select a Region");

				getData();

			}
			break;
			case MSG_REGIONLIST_SHOW_WAITING: {
				if(mProgressParent.getVisibility() != View.VISIBLE) {
					region_container.setVisibility(View.INVISIBLE);
					mProgressParent.setVisibility(View.VISIBLE);
				}
			}
			break;
			case MSG_REGIONLIST_HIDE_WAITING: {
				if(mProgressParent.getVisibility() != View.GONE) {
					region_container.setVisibility(View.VISIBLE);
					mProgressParent.setVisibility(View.GONE);
				}
			}
			break;
		}
		HideWaiting();
	}

	/**
	 * Runs the deferred part of setup: it reads itemMaxCnt and attaches listeners, then posts
	 * MSG_REGIONLIST_CTRL so the list is bound from the UI handler.
	 */
	@Override
	public void handleWorkThread(int what, Object obj) {
		switch (what) {
			case CMD_REGIONLIST_ASYNC_LOAD: {
				face = ClassCommon.getFont(getContext());

				overlayTitle = (AutoResizeTextView) mRoot.findViewById(R.id.id_list_title);
				overlayTitle.setTypeface(mFontNormal);
				overlayTitle.setMaxTextSize(maxFontSize);
				overlayTitle.setMinTextSize(minFontSize);

				itemMaxCnt = Integer.valueOf(getString(R.string.overlay_max_cnt));

				registerEvent();

				SetUiTimer(MSG_REGIONLIST_CTRL, 0, null);
				break;
			}
		}
	}

	/**
	 * Attached to the owner only for the invalid-code notice. A click while page 4018 is shown
	 * closes it and reopens the keyboard; clicks on other pages do nothing.
	 */
	public OnNotiListener m_NotiHandler = new OnNotiListener() {
		@Override
		public void onNotiClicked(int nPos) {
			FavUtil.LogMsg(String.format("RegionListFragment::onNotiClicked(%d)", nPos));
			if (pMain.nNotiPage == 4018) {
				pMain.finishNotiPage();
				showKeyboard();
			}
		}

		@Override
		public void onNotiCloseTimeOut() {
			FavUtil.LogMsg("OChannelLineUpActivity::onNotiCloseTimeOut()");
		}

	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * itemPos follows the first visible row, except during a configuration change, so the saved
	 * position is not overwritten before showData restores it.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (isConfigurationChanged) return;
		itemPos = firstVisibleItem;
		ClassCommon.setScrollArrowStatus(getContext(), view, firstVisibleItem, visibleItemCount, totalItemCount, 0.90);
	}

	@Override
	public void updateView() {

	}

}
