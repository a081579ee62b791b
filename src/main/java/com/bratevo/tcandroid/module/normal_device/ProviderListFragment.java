/*
 * Shows a list of channel-lineup providers taken from pMain.m_ComTMS.pProvider, sized by scaling a
 * 522x307 reference layout to the device's pixel size. onCreate installs the notification handler
 * and computes sizes. onCreateView inflates the layout, and init sizes the views, registers
 * listeners and fills the list adapter. Picking a row runs a background lineup fetch behind wait
 * page 4005, then shows notification page 4006. Clicking that page makes m_NotiHandler open a
 * ChannelLineUpFragment, and mShowChannelLineup then blocks further row picks until onResume
 * clears it.
 */
package com.bratevo.tcandroid.module.normal_device;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.custom.AutoResizeTextView;
import com.bratevo.tcandroid.module.normal_device.adapter.AdapterProviderList;
import com.bratevo.tcandroid.module.normal_device.data.ClassListInfo;
import com.bratevo.tcandroid.module.normal_device.data.FavUtil;
import com.bratevo.tcandroid.module.normal_device.data.MainFavorites;
import com.bratevo.tcandroid.module.normal_device.data.OnNotiListener;
import com.bratevo.tcandroid.module.normal_device.data.TMS_Provider;
import com.bratevo.tcandroid.viewtype.ActionType;
import com.bratevo.tcandroid.viewtype.EventFragment;
import com.bratevo.tcandroid.viewtype.ViewType;

import java.util.ArrayList;

/**
 * Listens for touches on the back button, clicks on the up and down buttons, and list scrolling to
 * track the first visible row.
 */
public class ProviderListFragment extends EventFragment implements
View.OnTouchListener,View.OnClickListener,AbsListView.OnScrollListener {

	// main fragment view;
	private FrameLayout mRoot;
	private RelativeLayout region_noti_title;
	private LinearLayout region_container;
	private RelativeLayout list_container;
	/**
	 * Pixel size of region_container, set by updateSizes and applied in init.
	 */
	private int notiWidth, notiHeight;

	private int bodyHeight;
	private int titleHeight;
	public int itemHeight;

	/**
	 * Index of the first visible row. It starts at -1, onScroll updates it, and onClick and
	 * showData read it.
	 */
	private int itemPos = -1;
	/**
	 * Parsed from the overlay_max_cnt string resource; onClick stops stepping down once itemPos
	 * reaches the row count minus this value.
	 */
	private int itemMaxCnt;
	public int listPosition = 0;


	/**
	 * Rows built by setDataProvider; onItemClick indexes this list, so positions must fall inside
	 * it.
	 */
	private ArrayList<ClassListInfo> arrInfo = null;
	private AdapterProviderList adapter;
	private Typeface face;

	/**
	 * While true, touches are consumed, scroll tracking is skipped and getData keeps the current
	 * arrInfo instead of rebuilding it.
	 */
	private boolean isConfigurationChanged;


	/**
	 * Set by onItemClick on the UI thread and read by the worker thread in ChannelLineUp when
	 * bIsInit is true.
	 */
	private ClassListInfo selectedItem;


	/**
	 * Landscape reference dimensions. They are static, so updateSizes changes REFERENCE_WIDTH and
	 * REFERENCE_HEIGHT for every instance, swapping them in portrait.
	 */
	static public int _REFERENCE_WIDTH = 522,_REFERENCE_HEIGHT = 307;
	static public  int REFERENCE_WIDTH  = _REFERENCE_WIDTH;
	static public int REFERENCE_HEIGHT = _REFERENCE_HEIGHT;

	private float maxFontSize;
	private float minFontSize;
	public float maxTitleItemFontSize;
	public float minTitleItemFontSize;
	public float maxSubTitleItemFontSize;
	public float minSubTitleItemFontSize;

	public AutoResizeTextView overlayTitle = null;
	public TextView overlaySubTitle = null;

	private MainFavorites pMain = null;

	/**
	 * Set as pMain.NotiHandler in onCreate and onResume. A click acts only when the page is 4006:
	 * it quits any open lineup fragment, sends a new one through send2UI(110, ...), blocks row
	 * picks and closes the page.
	 */
	public OnNotiListener m_NotiHandler = new OnNotiListener() {
		@Override
		public void onNotiClicked(int nNotiID) {
			FavUtil.LogMsg(String.format("OProviderListActivity::onNotiClicked(%d)", nNotiID));
			pMain.playBeep();
			if (pMain.nNotiPage == 4006) {
				if (pMain.mChannelLineUpFragment != null)
					pMain.mChannelLineUpFragment.quit();
				
				pMain.mChannelLineUpFragment = new ChannelLineUpFragment(pMain);
				pMain.m_pMain.send2UI(110, pMain.mChannelLineUpFragment, null);

				mShowChannelLineup = true;
				
				pMain.finishNotiPage();
			}
		}

		@Override
		public void onNotiCloseTimeOut() {
			FavUtil.LogMsg("OProviderListActivity::onNotiCloseTimeOut()");
		}

	};

	/**
	 * pMain must be non-null, since nearly every method dereferences it.
	 */
	public ProviderListFragment(MainFavorites pMainFav) {
		super(ViewType.POPUP_D_ADD, ActionType.DEFAULT);
		pMain = pMainFav;
	}

	/**
	 * Each size is computed in int arithmetic before any double factor, so the ratio truncates
	 * first. In landscape with deviceHeight 1080, 28*1080/307 = 98, giving maxFontSize 49.0 and
	 * minFontSize 33.81, and itemHeight = 1080*36/307 = 126.
	 */
	private void updateSizes(){
		if(TCApp.isOrientationLandscape()){
			int deviceWidth = TCApp.getDeviceWidth();
			int deviceHeight = TCApp.getDeviceHeight();

			REFERENCE_WIDTH = _REFERENCE_WIDTH;
			REFERENCE_HEIGHT = _REFERENCE_HEIGHT;
			log.print("LAND device Height : "+deviceHeight);

			maxFontSize = (float) (28 * deviceHeight / REFERENCE_HEIGHT * 0.5);
			minFontSize = (float) (28 * deviceHeight / REFERENCE_HEIGHT * 0.345);
			log.print("maxFontSize : "+maxFontSize+", minFontSize : "+minFontSize);

			maxTitleItemFontSize = (float) (36 * deviceHeight / REFERENCE_HEIGHT * 0.38);
			minTitleItemFontSize = (float) (36 * deviceHeight / REFERENCE_HEIGHT * 0.2);
			log.print("maxTitleItemFontSize : "+maxTitleItemFontSize+", minTitleItemFontSize : "+minTitleItemFontSize);

			maxSubTitleItemFontSize = (float) (36 * deviceHeight / REFERENCE_HEIGHT * 0.27);
			minSubTitleItemFontSize = (float) (36 * deviceHeight / REFERENCE_HEIGHT * 0.1);
			log.print("maxSubTitleItemFontSize : "+maxSubTitleItemFontSize+", minSubTitleItemFontSize : "+minSubTitleItemFontSize);

			notiWidth = (deviceWidth * 295 / REFERENCE_WIDTH);
			notiHeight = (deviceHeight * 230 / REFERENCE_HEIGHT);

			bodyHeight = (deviceHeight * 198 / REFERENCE_HEIGHT);;

			titleHeight = (deviceHeight * 30 / REFERENCE_HEIGHT);
			itemHeight = (deviceHeight * 36 / REFERENCE_HEIGHT);

		}else{ // 세로 모드 일때
			int deviceWidth = TCApp.getDeviceWidth();
			int deviceHeight = TCApp.getDeviceHeight();


			// Portrait scales height against 522 and width against 307. For example, deviceHeight
			// 1920 gives itemHeight 1920*36/522 = 132.
			REFERENCE_WIDTH = _REFERENCE_HEIGHT; // ***REFERENCE_WIDTH를 LAND MODE 일때 기준
			REFERENCE_HEIGHT = _REFERENCE_WIDTH;  // ***REFERENCE_HEIGHT를 LAND MODE 일때 기준
			log.print("PORT device Height : "+deviceHeight);

			maxFontSize = (float) (28 * deviceHeight / REFERENCE_HEIGHT * 0.5);
			minFontSize = (float) (28 * deviceHeight / REFERENCE_HEIGHT * 0.345);
			log.print("maxFontSize : "+maxFontSize+", minFontSize : "+minFontSize);

			maxTitleItemFontSize = (float) (36 * deviceHeight / REFERENCE_HEIGHT * 0.38);
			minTitleItemFontSize = (float) (36 * deviceHeight / REFERENCE_HEIGHT * 0.2);
			log.print("maxTitleItemFontSize : "+maxTitleItemFontSize+", minTitleItemFontSize : "+minTitleItemFontSize);

			maxSubTitleItemFontSize = (float) (36 * deviceHeight / REFERENCE_HEIGHT * 0.27);
			minSubTitleItemFontSize = (float) (36 * deviceHeight / REFERENCE_HEIGHT * 0.1);
			log.print("maxSubTitleItemFontSize : "+maxSubTitleItemFontSize+", minSubTitleItemFontSize : "+minSubTitleItemFontSize);


			notiWidth = (deviceWidth * 295 / REFERENCE_WIDTH);
			// Portrait uses taller notification and body heights, 374 and 345 on the 522 scale.
			notiHeight = (deviceHeight * 374 / REFERENCE_HEIGHT);

			bodyHeight = (deviceHeight * 345 / REFERENCE_HEIGHT);

			titleHeight = (deviceHeight * 30 / REFERENCE_HEIGHT);
			itemHeight = (deviceHeight * 36 / REFERENCE_HEIGHT);
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Inflated with no parent. init casts each child's layout params, so region_list2 must
		// place each child in the container type cast below, or a ClassCastException follows.
		mRoot = (FrameLayout) inflater.inflate(R.layout.region_list2, null);

		// Needs the sizes that onCreate computed through updateSizes.
		init();

		return mRoot;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Recomputes sizes for the new orientation, then rebuilds views and the adapter through
		// init.
		updateSizes();
		init();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pMain.NotiHandler = m_NotiHandler;

		updateSizes();
	}

	public void onResume() {
		super.onResume();
		FavUtil.LogMsg(String.format("ProviderListFragment::onResume"));
		// Clears the block set by the notification handler, so rows can be picked again after
		// returning here.
		mShowChannelLineup = false;
		pMain.NotiHandler = m_NotiHandler;
	}

	private void init() {
		face = ClassCommon.getFont(getContext());

		overlayTitle = (AutoResizeTextView) mRoot.findViewById(R.id.id_list_title);
		overlayTitle.setTypeface(mFontNormal);

		// Integer.valueOf throws NumberFormatException if the resource is not a plain integer.
		itemMaxCnt = Integer.valueOf(getString(R.string.overlay_max_cnt));

		// Font bounds come from updateSizes, so they follow the current orientation.
		overlayTitle.setMaxTextSize(maxFontSize);
		overlayTitle.setMinTextSize(minFontSize);

		registerEvent();

		overlayTitle.setText("Select Your Provider");

		// The next steps apply the scaled sizes to the container, list body, title bar and square
		// back button.
		region_container = (LinearLayout) mRoot.findViewById(R.id.region_container);
		RelativeLayout.LayoutParams param2 = (RelativeLayout.LayoutParams) region_container.getLayoutParams();

		param2.width = notiWidth;
		param2.height = notiHeight;
		region_container.setLayoutParams(param2);

		list_container = (RelativeLayout) mRoot.findViewById(R.id.list_container);

		LinearLayout.LayoutParams param3 = (LinearLayout.LayoutParams) list_container.getLayoutParams();
		param3.width = notiWidth;
		param3.height = bodyHeight;
		list_container.setLayoutParams(param3);

		region_noti_title = (RelativeLayout) mRoot.findViewById(R.id.region_noti_title);

		LinearLayout.LayoutParams param4 = (LinearLayout.LayoutParams) region_noti_title.getLayoutParams();
		param4.height = titleHeight;
		region_noti_title.setLayoutParams(param4);

		// go back 버튼
		ImageButton bt_GoBack = (ImageButton) mRoot.findViewById(R.id.ibtn_region_go_back);
		RelativeLayout.LayoutParams param5 = (RelativeLayout.LayoutParams) bt_GoBack.getLayoutParams();
		param5.width = titleHeight;
		param5.height = titleHeight;
		bt_GoBack.setLayoutParams(param5);

		// Runs last, so the adapter is attached after the views have their sizes.
		getData();
	}

	private void registerEvent() {
		ImageButton ibtnGoBack = (ImageButton) mRoot.findViewById(R.id.ibtn_region_go_back);
		ibtnGoBack.setOnTouchListener(this);

		ListView list = (ListView) mRoot.findViewById(R.id.list);
		list.setOnScrollListener(this);
	}

	private void unRegisterEvent() {
		ImageButton ibtnGoBack = (ImageButton) mRoot.findViewById(R.id.ibtn_region_go_back);
		ibtnGoBack.setOnTouchListener(null);
	}

	/**
	 * Rebuilds arrInfo from the provider data unless a configuration change is in progress, then
	 * binds it.
	 */
	private void getData() {
		if (isConfigurationChanged == false) {
			arrInfo = (ArrayList<ClassListInfo>) setArrayData();
		}

		showData();
	}

	private void showData() {
		// The adapter gets this fragment along with the rows.
		adapter = new AdapterProviderList(getContext(), R.layout.overlay_in_two_line_list_row, arrInfo, ProviderListFragment.this);
		ListView list = (ListView) mRoot.findViewById(R.id.list);
		list.setAdapter(adapter);
		

		// After a configuration change, restores the saved listPosition before the flag is
		// cleared.
		if (isConfigurationChanged == true) {
			list.setSelection(listPosition);
			isConfigurationChanged = false;
		}

		isConfigurationChanged = false;

		int iCount = arrInfo != null ? arrInfo.size() : 0;

		list.setSelection(itemPos);
	}

	private ArrayList<?> setArrayData() {
		ArrayList<?> dataList = null;
		if (dataList == null) {
			dataList = setDataProvider();
		}
		return dataList;
	}

	/**
	 * Builds one row per lineup: the key is lineupId, the first line is the name, and the second
	 * line is the location. A name ending in DIGITAL or CABLE in any case adds a suffix, so "Metro
	 * digital" at "Springfield" becomes "Springfield (Digital)". A null name throws.
	 */
	private ArrayList<ClassListInfo> setDataProvider() {
		ArrayList<ClassListInfo> arrDataList = new ArrayList<ClassListInfo>();
		// pProvider and its lineup list must already be loaded.
		TMS_Provider pProvider = pMain.m_ComTMS.pProvider;

		for(int i=0;i< pProvider.lineup.size();i++) {
			ClassListInfo info = new ClassListInfo();
			TMS_Provider.LineUp pPInfo = pProvider.lineup.get(i);
			info.strKey = pPInfo.lineupId;
			info.strFirstText = pPInfo.name;
			info.strSecondText = pPInfo.location;
			if(pPInfo.name.toUpperCase().endsWith("DIGITAL")) {
				info.strSecondText += " (Digital)";
			} else if(pPInfo.name.toUpperCase().endsWith("CABLE")) {
				info.strSecondText += " (Cable)";
			}
			info.bIndicator = false;
			arrDataList.add(info);
		}

		return arrDataList;
	}

	/**
	 * Steps the top row by one with setSelectionFromTop. With 10 rows and itemMaxCnt 5, down stops
	 * at itemPos 5, leaving the last five rows showing; up stops at 0.
	 */
	@Override
	public void onClick(View view) {
		ListView list = (ListView) mRoot.findViewById(R.id.list);

		switch (view.getId()) {
			case R.id.ibtn_up:
				if (itemPos != 0)
					list.setSelectionFromTop(--itemPos, 0);
				break;
			case R.id.ibtn_down:
				int itemCnt = list.getCount() - itemMaxCnt;
				if (itemPos < itemCnt)
					list.setSelectionFromTop(++itemPos, 0);
				break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Consumes all touches while the configuration flag is set.
		if (isConfigurationChanged == true) {
			return true;
		} else {
			switch (v.getId()) {
				case R.id.ibtn_region_go_back:
					// Beeps on press and quits on release. Returning false lets the button keep
					// handling the event.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// 버튼을 누를 경우
						pMain.playBeep();
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						// 버튼에서 손가락을 뗄 경우
						quit();
					}
					break;
			}
			return false;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (isConfigurationChanged == true) {
			return;
		}

		// Keeps itemPos on the first visible row so the up and down buttons step from where the
		// user scrolled.
		itemPos = firstVisibleItem;
		ClassCommon.setScrollArrowStatus(getContext(), view, firstVisibleItem, visibleItemCount, totalItemCount, 0.9);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Ignored while a lineup notification has been acted on. Otherwise it records the row and
	 * starts the fetch.
	 */
	public void onItemClick(int position) {
		if (mShowChannelLineup) return;
		pMain.playBeep();
		
		selectedItem = arrInfo.get(position);
		ChannelLineUp(true);
	}

	/**
	 * Returns early while pMain's worker thread is alive, so only one fetch runs at a time. With
	 * bIsInit true it fetches the selected row's lineup and shows notification page 4006.
	 * Otherwise it uses the saved favorites lineup, country and postal code, and opens
	 * ChannelLineUpFragment directly.
	 */
	private void ChannelLineUp(final boolean bIsInit) {
		FavUtil.LogMsg("OProviderListActivity::ChannelLineUp()");
		if (pMain.isThreadAlive()) {
			FavUtil.LogMsg("this.isThreadAlive() == true then return!!");
			return;
		}
		pMain.thTCPCmd = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String lineUpId = null;
					if(bIsInit){
						lineUpId= selectedItem.strKey;
					}else{
						lineUpId=pMain.m_ComTMS.pFavoritesInfo.lineupId;
						pMain.m_ComTMS.strCountry=pMain.m_ComTMS.pFavoritesInfo.region.country;
						pMain.m_ComTMS.strPostalCode=pMain.m_ComTMS.pFavoritesInfo.region.postalCode;
					}

					// A result below 1 is treated as failure. The catch block closes the wait
					// page, waits 500 ms, then shows the error page.
					if (pMain.m_ComTMS.GetChannelLineUpList(lineUpId) < 1) {
						throw new Exception("Search Channel Line-Up List Failed");
					}

					if (bIsInit){
						pMain.ShowNotiPage(4006, true);
						pMain.finishNotiWaitPage();
					}else {
						if (pMain.mChannelLineUpFragment != null)
							pMain.mChannelLineUpFragment.quit();

						pMain.mChannelLineUpFragment = new ChannelLineUpFragment(pMain);
						pMain.m_pMain.send2UI(110, pMain.mChannelLineUpFragment, null);
					}

				} catch (Exception e) {
					FavUtil.LogMsg("OProviderListActivity::ChannelLineUp() Error : " + e);
					e.printStackTrace();
					pMain.finishNotiWaitPage();
					try {
						Thread.sleep(500);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					pMain.ShowNotiPage(e);
				} finally {
					FavUtil.LogMsg("OProviderListActivity::ChannelLineUp() - end");
				}
			}
		});

		// The wait page is shown before the thread starts, so the worker's finishNotiWaitPage call
		// always follows it.
		if (bIsInit){
			pMain.ShowNotiPage(4005, false);
		}else{
			pMain.ShowNotiPage(4005, true);
		}
		pMain.thTCPCmd.start();
	}

	/**
	 * The overrides below from EventFragment have empty bodies here.
	 */
	@Override
	public void updateView(){

	}

	@Override
	public void handleUIMessage(Message msg) {

	}

	@Override
	public void dispatchTouchEvent(MotionEvent ev) {

	}

	@Override
	public void handleWorkThread(int what, Object data) {

	}

	/**
	 * Set by the notification handler and cleared in onResume; onItemClick checks it.
	 */
	private boolean mShowChannelLineup = false;
}
