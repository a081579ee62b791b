/*
 * Builds the main screen for the room that is currently running, as a pager of scene buttons and
 * category (menu) buttons, and routes taps on them to the core. Loading runs off the UI thread:
 * CMD_ASYNC_ITEM reads the room from the DB parser, builds the category and scene lists with their
 * decoded icons, and then posts MSG_MAIN_SHOW_VIEWPAGER. That message creates one ScenesPageView
 * only when scenes exist, then the CatagoryPageView pages, and sets isCompleted. A category tap
 * either opens a MainDeviceList sub-fragment, tracked through deviceList and a state listener, or
 * runs the button's macro directly. Scene taps are queued to a private WorkSendThread, which sends
 * each request, waits for a reply and, when idle, polls variable values; a once-per-second timer
 * raises a refresh flag every 20 ticks while the scene page is shown.
 */
package com.bratevo.tcandroid.module.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.bratevo.tcandroid.MainActivity;
import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.common.MyPagerAdapter;
import com.bratevo.tcandroid.custom.indicator.LPageIndicator;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.data.TC_CoreModel;
import com.bratevo.tcandroid.module.main.data.CatagoryInfo;
import com.bratevo.tcandroid.module.main.data.DeviceInfo;
import com.bratevo.tcandroid.module.main.data.SceneInfo;
import com.bratevo.tcandroid.module.main.defs.MenuType;
import com.bratevo.tcandroid.module.main.widget.Scene;
import com.bratevo.tcandroid.utils.BitmapUtil;
import com.bratevo.tcandroid.utils.EventWait;
import com.bratevo.tcandroid.utils.NetworkUtils;
import com.bratevo.tcandroid.utils.StorageHelper;
import com.bratevo.tcandroid.utils.TimeCheck;
import com.bratevo.tcandroid.viewtype.ActionType;
import com.bratevo.tcandroid.viewtype.DefaultFragment;
import com.bratevo.tcandroid.viewtype.EventFragment;
import com.bratevo.tcandroid.viewtype.ViewType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Work is split between two callbacks from EventFragment: handleWorkThread, reached through
 * setThreadEvent, and handleUIMessage, reached through SetUiTimer. Several fields, such as
 * mSceneInfos and mCatagoryInfos, are assigned on one side and read on the other.
 */
public class MainModule extends EventFragment {

	// 현재 상태
	public static final int MAINMODULE_TYPE_NONE = -1;
	// 메인버튼을 보여주는 상태
	public static final int MAINMODULE_TYPE_MAIN = 0;
	// 씬 리스트를 보여주는 상태
	public static final int MAINMODULE_TYPE_SCENE = 1;

	// 초기화 작업 스레드 메시지 이벤트
	public static final int CMD_ASYNC_ITEM = 200;
	// 메시지 상단 index
	public static final int MAIN_MSG_INDEX_START = 500;
	// 리스트 생성
	public static final int MSG_MAIN_SHOW_VIEWPAGER = MAIN_MSG_INDEX_START; // 500
	// 카테고리 UI 클릭 이벤트
	public static final int MSG_MAIN_CATAGORY_CLICK = MAIN_MSG_INDEX_START + 1; // 501
	// 디바이스 UI 클릭 이벤트
	public static final int MSG_MAIN_DEVICELIST_ITEM_CLICK = MAIN_MSG_INDEX_START + 2; // 502
	// 씬 UI 클릭 이벤트
	public static final int MSG_MAIN_SCENE_ITEM_CLICK = MAIN_MSG_INDEX_START + 3; // 503
	// NotiWait 1 이벤트
	public static final int MSG_MAIN_STOP_NOTI = MAIN_MSG_INDEX_START + 4; // 504
	// move_ribon 실행(beta)
	public static final int MSG_MAIN_MOVE_RIBBON = MAIN_MSG_INDEX_START + 5; // 505

	// 초기화 작업에서 DB 로딩에 시간이 가변적으로 가림
	public static boolean IS_INITIALIZING_MAIN = true;

	// Scene & Ribbon 메뉴 판별
	private MenuType menuType;
	// 다중방 위젯
	private ViewPager mViewPager;
	/**
	 * Created in MSG_MAIN_SHOW_VIEWPAGER; setPageIndicator does nothing while it is null.
	 */
	private LPageIndicator mLPageIndicator;
	// 현재 방ID
	public int nCurrRoomID = 0;
	// 현재 방
	private TC_CoreModel.Room mCurrRoomData;
	// 현재 카테고리 정보
	public CatagoryInfo mCurCatagoryInfo;
	/**
	 * Visible category buttons only (hidden == 0), one entry per main-menu button; the pager's
	 * category pages are built from this list.
	 */
	public ArrayList<CatagoryInfo> mCatagoryInfos;
	/**
	 * Every main-menu button, hidden ones included; updateView searches this list for the jump
	 * target.
	 */
	public ArrayList<CatagoryInfo> mAllCatagoryInfos;
	/**
	 * Scene buttons for the room, capped at 100 by getSceneInfo. A non-empty list puts
	 * ScenesPageView at pager index 0, which isScenePage and all the page-selection code rely on.
	 */
	public ArrayList<SceneInfo> mSceneInfos;
	// 가변 변수 리스트
	public ArrayList<Integer> pArrVarID;
	// 씬 이벤트 메니저
	private ArrayList<SceneActionListener> mSceneActionListeners;
	// 메뉴 이벤트 메니저
	private ArrayList<CartagoryActionListener> mCartagoryActionListeners;
	// 디바이스 이벤트 메니저
	private ArrayList<DeviceActionListener> mDeviceActionListeners;

	// 씬/메뉴/디바이스  이벤트 관리를 위한 전용스레드
	private WorkSendThread mWorkSendThread;

	// 왼쪽 하단 메뉴 클릭 이벤트(beta)
	private RelativeLayout moveRibbonLayout;
	/**
	 * Draggable container in the move-ribbon overlay; ribbonTouchListener moves its topMargin and
	 * finishMoveRibbon saves its screen Y.
	 */
	private RelativeLayout catagoryLayout;
	private ImageView catagoryView;
	private ImageView catagoryViewMask;
	/**
	 * _yDelta is the gap between the finger's raw Y and the layout's topMargin at ACTION_DOWN, so
	 * a drag keeps the ribbon under the same point of the finger.
	 */
	private int _yDelta;
	private int _xDelta;
	/**
	 * Pixel value of R.dimen.main_move_ribbon_root_padding, set by init and -1 before that; the
	 * drag limits are widened by this amount at both the top and the bottom.
	 */
	private int ribbonRootPadding = -1;
	// ibbon onTop 판별
	public static final String TAG_MOVE_RIBBON_Y = "TAG_MOVE_RIBBON_Y";
	/**
	 * Reset to -1 on every category or device tap.
	 */
	public int shortCutDeviceID = -1;
	// beta
	private Bitmap catagoryBitmap;
	// Submenu Layout
	private View id_main_device_list;
	// Submenu(Device List Sub tab)
	private Fragment deviceList;
	// 메인메뉴, 씬 메뉴 초기화
	private boolean isCompleted = false;
	// 현재 페이지
	private int nActivePage = 0;
	// 변수값 가변페이지 새로고침
	private boolean isRequireRefreshVarID = false;
	// 나가기 버튼 처리 메뉴 타입
	private int jumpMenuID = -1;

	// xxx 가변버튼 테스트, 씬 리스트 가변버튼 Status 값 갸져오는 루틴
	private ScheduledExecutorService m_timer = null;			// 메인 divece list 타매기
	/**
	 * Incremented once per second by the polling task. It is reset to 0 when it reaches
	 * SCENE_STATUS_POLLING_SEC, when WorkSendThread dequeues a scene action, and when the scene
	 * page is shown again.
	 */
	private int m_checkSec = 0;									// 씬리스트 변수 변경 체크 시간값
	/**
	 * With a 1-second period, the first run at 0 s leaves the count at 1 and the run at 20 s sees
	 * 20 and raises the refresh flag. The reset plus the increment then leaves 1, so the flag
	 * fires again at 40 s.
	 */
	private final int SCENE_STATUS_POLLING_SEC = 20;			// 씬 리스트 변수 변경 체크 주기 값

	/**
	 * Passes fixed view and action types to EventFragment; the real setup happens in onCreateView
	 * and init.
	 */
	public MainModule() {
		super(ViewType.MAIN, ActionType.FINISH);
	}

	/**
	 * True only when scenes exist and page 0 is active, because scenes occupy index 0 whenever
	 * there are any. Example: 3 scenes with active page 1 gives false; no scenes with page 0 also
	 * gives false, since page 0 is then a category page.
	 */
	public boolean isScenePage() {
		if (mSceneInfos.size() > 0 && nActivePage == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Only asks the open device sub-list to quit; the fragment is actually removed later, when its
	 * state listener reports QUIT and then DETACHED.
	 */
	public void clearSubMenu(){
		if(deviceList != null){
			((DefaultFragment) deviceList).quit();
		}
	}

	/**
	 * An open device sub-list absorbs the quit and false is returned; the base class quit runs
	 * only when no sub-list is open.
	 */
	@Override
	public boolean quit() {
		if(deviceList != null){
			((DefaultFragment) deviceList).quit();
			return false;
		}else{
			return super.quit();
		}
	}

	@Override
	public void updateView() {
		// Returns before posting anything once the fragment is stopping.
		if (isStopFragment())
			return;

		// Everything below runs on the UI thread. Until loading finishes (isCompleted false)
		// nothing happens; a changed running room triggers a full reload, and otherwise mData
		// chooses the page and may name a button to jump to.
		SetUiRunnable(new Runnable() {
			@Override
			public void run() {

				log.print("[MainModule] updateView() isCompleted : " + isCompleted);
				log.print("[MainModule] updateView() nCurrRoomID : " + nCurrRoomID);
				log.print("[MainModule] updateView() mCore.m_nRunRoomID : " + mCore.m_nRunRoomID);

				// 초기화 하는 중에는 방이 변경되어 갱신되는 코드가 실행되지 않도록 함
				if (!isCompleted) {
					return;
				}

				// The room has changed since the last load, so the sub-list is closed and the
				// pager is rebuilt from page 0 through init and the CMD_ASYNC_ITEM path.
				if (nCurrRoomID != mCore.m_nRunRoomID) {
					if (deviceList != null) {
						((DefaultFragment) deviceList).quit();
					}
					nActivePage = 0;
					init();
				} else {
					if (mData != null) {
						// 가변 버튼의 통보 방법은 현재와 같이 사용하고 있으나 나중에 변수 통보를 받을 수 있는 루틴을
						// 사용하도록 추가해야 하는 부분이라 아직 구현되지 않았음

						// Device List 화면이 활성화 되어 있다면 SubMenu를 지움
						if (deviceList != null) {
							((DefaultFragment) deviceList).quit();
						}

						// nModuleType chooses the page. MAIN shows the first category page (index
						// 1) when scenes also exist, otherwise index 0; SCENE shows index 0. Any
						// other value falls back to getJumpType, and a result that is neither MAIN
						// nor SCENE leaves nActivePage unchanged.
						int page = mData.getInt("nModuleType", MAINMODULE_TYPE_MAIN);
						if (page == MAINMODULE_TYPE_MAIN) {
							if (mSceneInfos.size() > 0 && mCatagoryInfos.size() > 0) {
								nActivePage = 1;
							} else {
								nActivePage = 0;
							}
						} else if (page == MAINMODULE_TYPE_SCENE) {
							nActivePage = 0;
						} else {
							int main_btn_type = getJumpType();
							if (main_btn_type == MAINMODULE_TYPE_MAIN) {
								if (mSceneInfos.size() > 0 && mCatagoryInfos.size() > 0) {
									nActivePage = 1;
								} else {
									nActivePage = 0;
								}
							} else if (main_btn_type == MAINMODULE_TYPE_SCENE) {
								nActivePage = 0;
							}
						}
						try {
							// Only a ScenesPageView at the chosen index has its scroll reset; an
							// exception here is printed and the rest of the update still runs.
							MyPagerAdapter pagerAdapter = (MyPagerAdapter) mViewPager.getAdapter();
						if( pagerAdapter != null && pagerAdapter.getCount() > 0) {
							final Fragment fragment = pagerAdapter.getItem(nActivePage);
							if ( fragment instanceof ScenesPageView) {
								((ScenesPageView)fragment).setScrollInit();
							}
						}
						} catch (Exception e) {
							e.printStackTrace();
						}

						log.print("[MainModule] updateView() mData : " + mData);
						// main_submenu carries a button id to open. It is matched against the
						// device ids inside each category and against each macro's target,
						// searching mAllCatagoryInfos so hidden categories match too; a match
						// posts a category click 300 ms later.
						if ((null != mData) && mData.containsKey("main_submenu")) {
							jumpMenuID = mData.getInt("main_submenu", -1);
							log.print("[MainModule] updateView() jumpMenuID : " + jumpMenuID);

							log.print("[MainModule] updateView() mCatagoryInfos.size() : " + mCatagoryInfos.size());
							// The breaks leave only the inner loop, so the outer loop keeps
							// scanning and every matching category posts its own click.
							for (int i = 0; i < mAllCatagoryInfos.size(); i++) {
								CatagoryInfo item = mAllCatagoryInfos.get(i);
								log.print("[MainModule] updateView() info.getMenuId() : " + item.getMenuId());
								log.print("[MainModule] updateView() info.getMenuName() : " + item.getMenuName());
								if (null != item.getArrDevInfo() && item.getArrDevInfo().size() > 0) {
									log.print("[MainModule] updateView() info.getArrDevInfo().size() : " + item.getArrDevInfo().size());
									for (int j = 0; j < item.getArrDevInfo().size(); j++) {
										log.print("[MainModule] updateView() info.getArrDevInfo().get(j).getDeviceId() : " + item.getArrDevInfo().get(j).getDeviceId());
										if (item.getArrDevInfo().get(j).getDeviceId() == jumpMenuID) {
											SetUiTimer(MSG_MAIN_CATAGORY_CLICK, 300, item);
											break;
										}
									}
								}

								if (null != item.getArrMacro() && item.getArrMacro().size() > 0) {
									log.print("[MainModule] updateView() info.getArrMacro().size() : " + item.getArrMacro().size());
									for (int k = 0; k < item.getArrMacro().size(); k++) {
										log.print("[MainModule] updateView() info.getArrMacro().get(k).toString() : " + item.getArrMacro().get(k).toString());
										if (item.getArrMacro().get(k).target == jumpMenuID) {
											SetUiTimer(MSG_MAIN_CATAGORY_CLICK, 300, item);
											break;
										}
									}
								}
							}

						}
						// mData is consumed here, so a later refresh without new data keeps the
						// current nActivePage.
						mData = null;
					}
					// Applies nActivePage to the indicator and to the page-dependent background,
					// closes module 2, and removes the shared wait notice 100 ms later.
					setPageIndicator();
					mApp.getModuleManager().quitModule(2);
					// 공용 Wait창을 제거 해주는 메시지
					SetUiTimer(MSG_MAIN_STOP_NOTI, 100, null);
				}

			}
		});
	}

	/**
	 * UI 전용 callback
	 */
	@Override
	public void handleUIMessage(Message msg) {
		log.e("handleUIMessage  : " + msg.what);
		// Each case runs on the UI thread; for the click cases msg.obj carries the tapped
		// CatagoryInfo, DeviceInfo or Scene.
		switch (msg.what) {

			// Builds the pager after the work thread has filled mSceneInfos and mCatagoryInfos: an
			// optional scene page first, then one category page for every menuType.itemMaxCount
			// items.
			case MSG_MAIN_SHOW_VIEWPAGER:
			try {
				List<Fragment> mFragmentList = new ArrayList<Fragment>();
				if (mSceneInfos.size() > 0) {
					ScenesPageView secnesFragment = new ScenesPageView(this);
					mFragmentList.add(secnesFragment);
				}

				CatagoryPageView catagoryFragment = null;
				for (int i = 0; i < mCatagoryInfos.size(); i++) {
					final CatagoryInfo item = mCatagoryInfos.get(i);
					// A new category page starts at every multiple of itemMaxCount. Example:
					// itemMaxCount 8 and 20 categories give pages holding 8, 8 and 4, so with
					// scenes present the pager has 4 pages.
					if (i % menuType.itemMaxCount == 0) {
						catagoryFragment = new CatagoryPageView(this, menuType);
						mFragmentList.add(catagoryFragment);
					}
					if (catagoryFragment != null) {
						catagoryFragment.addItem(item);
					}
				}

				// 기본 초기화 페이지 설정, 가이드에 따라서 설정값이 들어 있지 않으면 Scene 리스트
				// 가 있을 경우 Scene 리스트 없을 경우 Ribbon 페이지 표시하도록 수정
				nActivePage = 0;
				// Default start page is the first category page (index 1) when a scene page
				// precedes it, otherwise index 0.
				if (mSceneInfos.size() > 0 && mCatagoryInfos.size() > 0) {
					nActivePage = 1;
				}

				// 종료시 가이드에서 설정한 페이지 버튼에 따라 각각의 페이지를 표시
				if (null != mData) {
					// Same page choice as in updateView, applied on top of the default chosen
					// above.
					int page = mData.getInt("nModuleType", MAINMODULE_TYPE_MAIN);
					log.e("page : " + page);
					if (page == MAINMODULE_TYPE_MAIN) {
						if (mSceneInfos.size() > 0 && mCatagoryInfos.size() > 0) {
							nActivePage = 1;
						}
					} else if (page == MAINMODULE_TYPE_SCENE) {
						nActivePage = 0;
					} else {
						int main_btn_type = getJumpType();
						if (main_btn_type == MAINMODULE_TYPE_MAIN) {
							if (mSceneInfos.size() > 0 && mCatagoryInfos.size() > 0) {
								nActivePage = 1;
							} else {
								nActivePage = 0;
							}
						} else if (main_btn_type == MAINMODULE_TYPE_SCENE) {
							nActivePage = 0;
						}
					}

					mData = null;
				}

				// 공용 Wait창을 제거
				HideWaiting();
				mViewPager.setVisibility(View.VISIBLE);
				// init hid the pager; it is shown again here with a fresh adapter built from the
				// new page list.
				MyPagerAdapter adapter = new MyPagerAdapter(getChildFragmentManager(), mFragmentList);
				mViewPager.setAdapter(adapter);

				// 페이지가 1개일 경우 Dot 형태 보여지는 부분을 변경
				if (mSceneInfos.size() > 0) {
					// The second argument is true exactly when the first page is the scene page.
					mLPageIndicator = makePageIndicator(mViewPager, true);
				} else {
					mLPageIndicator = makePageIndicator(mViewPager, false);
				}

				// Must be set before setPageIndicator, which returns early while isCompleted is
				// false; updateView and the show methods also wait on it.
				isCompleted = true;

				setPageIndicator();

				// 공용 Wait창을 제거 해주는 메시지
				SetUiTimer(MSG_MAIN_STOP_NOTI, 100, null);
				// Indicator 모듈 창을 닫는 루틴
				mApp.getModuleManager().quitModule(2);
				// 메인 메뉴 화면까지 넘어가는걸 보여 주는 딜레이를 막는 처리함
				restoreMainModule();
			} catch (Exception e) {
				// Errors are only printed; the finally block still clears IS_INITIALIZING_MAIN, so
				// a failed build does not leave it set.
				e.printStackTrace();
			} finally {
				// 초기화 완료로 변경
				IS_INITIALIZING_MAIN = false;
			}
			break;

			// The tapped entry becomes mCurCatagoryInfo, whose device ids ActionText searches
			// later; replaceView then opens its device list or runs its macro.
			case MSG_MAIN_CATAGORY_CLICK: {
				log.print("MSG_MAIN_CATAGORY_CLICK");
				shortCutDeviceID = -1;
				playBeep();
				mCurCatagoryInfo = (CatagoryInfo) msg.obj;
				// 사용자가 설정한 매뉴버튼이 선택된 되었을때 타이틀바 백그라운드 컬랬 변경
				selectedMenuColor(mCurCatagoryInfo);
				replaceView(mCurCatagoryInfo);
			}
			break;

			case MSG_MAIN_DEVICELIST_ITEM_CLICK: {
				log.e("MSG_MAIN_DEVICELIST_ITEM_CLICK");
				shortCutDeviceID = -1;
				playBeep();
				DeviceInfo item = (DeviceInfo) msg.obj;
				RunModule(item);
			}
			break;

			// The Scene widget issues the request itself; a null obj is ignored.
			case MSG_MAIN_SCENE_ITEM_CLICK: {
				log.e("MSG_MAIN_DEVICELIST_ITEM_CLICK");
				playBeep();
				Scene item = (Scene) msg.obj;
				if (item != null) {
					item.RequestSceneAction();
				}
			}
			break;

			// 10000 is the same value init passes to ShowPleaseWait1 and compares against
			// nModuleUsing.
			case MSG_MAIN_STOP_NOTI: {
				log.print("MSG_MAIN_STOP_NOTI");
				// 메인메뉴 로딩 타이머를 종료 시키고 success wait창 출력하도록 함
				mCore.StopNotiWait1(10000);
			}
			break;

			// Enters move-ribbon mode. If the scene page is showing, the pager first moves to
			// index 1. For a category page it then puts the overlay into the activity's main
			// frame, shows a bitmap of that page in place of the hidden pager, and places the
			// draggable layout at the page's ribbon top.
			case MSG_MAIN_MOVE_RIBBON:{
				log.print("[dijeon] ribbon MSG_MAIN_MOVE_RIBBON");
				if( mViewPager != null ){
					log.print("[dijeon] ribbon mViewPager != null nActivePage : " + nActivePage);
					final MyPagerAdapter pagerAdapter = (MyPagerAdapter) mViewPager.getAdapter();
					if(pagerAdapter == null)
						break;
					Fragment fragment = pagerAdapter.getItem(nActivePage);
					if( fragment != null && fragment instanceof ScenesPageView ){
						nActivePage = 1;
						mViewPager.setCurrentItem(nActivePage, true);
						fragment = pagerAdapter.getItem(nActivePage);
					}
					// The overlay is added to the frame on each entry. restoreMainModule detaches
					// it again, and Android's addView throws if the view still has a parent, so
					// entry relies on that detach having run.
					if( fragment != null && fragment instanceof CatagoryPageView ){
						final MainActivity mActivity = TCApp.getMainActivity();
						mActivity.setMainFragmentParams(true);
						FrameLayout frameView = mActivity.getMainFrameLayout();
						frameView.setVisibility(View.VISIBLE);
						moveRibbonLayout.setVisibility(View.VISIBLE);
						frameView.addView(moveRibbonLayout);

						CatagoryPageView pageView = (CatagoryPageView)fragment;
						catagoryBitmap = pageView.initMoveRibbon();
						mViewPager.setVisibility(View.INVISIBLE);
						catagoryView.setImageBitmap(catagoryBitmap);
						// The mask is sized to the snapshot so it covers exactly the bitmap area.
						catagoryViewMask.getLayoutParams().width = catagoryBitmap.getWidth();
						catagoryViewMask.getLayoutParams().height = catagoryBitmap.getHeight();
						catagoryLayout.setOnTouchListener(ribbonTouchListener);
						// The root padding is subtracted from the ribbon top. Example: ribbon top
						// 300 px with padding 20 px gives a topMargin of 280 px.
						int ribbonY = pageView.getRibbonTop();
						ribbonY -= (int) getResources().getDimension(R.dimen.main_move_ribbon_root_padding);
						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) catagoryLayout.getLayoutParams();
						layoutParams.topMargin = ribbonY;
						TCApp.getTitleBar().showRibbonTitle();
					}
				}
			}
			break;

			default:
				break;
		}
	}

	/**
	 * Posts MSG_MAIN_MOVE_RIBBON with no delay, so the mode switch runs in handleUIMessage on the
	 * UI thread.
	 */
	public void initMoveRibbon(){
		SetUiTimer(MSG_MAIN_MOVE_RIBBON, 0, null);
	}
	/**
	 * Cuts the icon name at the first '.', splits the rest on '_' and passes the second token to
	 * the core. Example: 'menu_ff8800.png' becomes 'menu_ff8800', whose second token 'ff8800' is
	 * used; 'a_b_c.png' gives 'b'. Names without a second token change nothing.
	 */
	private void selectedMenuColor(final CatagoryInfo _info) {
		if (_info != null) {
			String _menuIconPath = _info.getMenuIconPath();
			log.print("selectedMenuColor menuIconPath : " + _menuIconPath);
			if (_menuIconPath != null) {
				String _menuIconName = _menuIconPath.substring(0, _menuIconPath.indexOf("."));
				log.print("selectedMenuColor menuIconPath menuIconName : " + _menuIconName);
				String[] _split = _menuIconName.split("_");
				if (_split != null && _split.length >= 2)
					mCore.setSelectMenuColor(_split[1]);
			}
		}
	}

	/**
	 * WorkThread 전용 callback
	 */
	@Override
	public void handleWorkThread(int _msg, Object obj) {

		log.e("handleWorkThread  : " + _msg);
		switch (_msg) {
			// MainModule
			case CMD_ASYNC_ITEM: {
				// Runs off the UI thread: records the running room id, loads its data, builds the
				// category and scene lists (decoding every icon), then posts
				// MSG_MAIN_SHOW_VIEWPAGER. isRequireRefreshVarID is raised so the sender thread
				// rereads the scenes on its next pass.
				try {
					IS_INITIALIZING_MAIN = true;
					isRequireRefreshVarID = true;
					TimeCheck.print("Main DB 로딩++");
					// 방 ID 설정
					nCurrRoomID = mCore.m_nRunRoomID;
					// 현재 방의 내용을 따로 로딩
					mCurrRoomData = mDBParser.getRoomData(nCurrRoomID);

					long sTime = System.currentTimeMillis();
					mCatagoryInfos = getCatagoryInfo();
					// mSceneInfos에 해당 value가 변경된 경우에만 변수 목록에 추가
					mSceneInfos = getSceneInfo();
					TimeCheck.print("Main 이미지 처리 : " + (System.currentTimeMillis() - sTime));

					TimeCheck.print("Main DB 로딩--");

					SetUiTimer(MSG_MAIN_SHOW_VIEWPAGER, 0, null);
				} catch (Exception e) {
					e.printStackTrace();
					// On failure no pager message is posted, so the flag has to be cleared here
					// instead.
					IS_INITIALIZING_MAIN = false;
				}

				// Thread Check
				if (mWorkSendThread == null || mWorkSendThread.getState() == Thread.State.NEW || mWorkSendThread.getState() == Thread.State.TERMINATED) {
					// The sender thread is created again when it is absent, was never started, or
					// has finished, for example after its run loop hit an exception and set
					// mThreadStop.
					mWorkSendThread = new WorkSendThread();
					mWorkSendThread.setName("Scenes-SendToBS");
					mWorkSendThread.setPriority(Thread.MIN_PRIORITY);
					mWorkSendThread.start();
				}

			}
			break;

			default:
				break;
		}
	}



	/**
	 * Fragment의 상태 변화를 받는 리스너
	 */
	private DefaultFragment.OnFragmentStateListener mSubFragmentStateListener = new DefaultFragment.OnFragmentStateListener() {

		@Override
		public void onState(final DefaultFragment fragment, final ITCData.FragmentState state) {
			// QUIT removes the fragment from the child manager. DETACHED hides the container and
			// clears deviceList. Any other state records the fragment as deviceList and shows the
			// container. All of this runs on the UI thread.
			SetUiRunnable(new Runnable() {
				@Override
				public void run() {
					try {

						if (state == ITCData.FragmentState.QUIT) {
							FragmentManager fManager = getChildFragmentManager();
							FragmentTransaction ft = fManager.beginTransaction();
							ft.remove(fragment);
							ft.commitAllowingStateLoss();

						} else if (state == ITCData.FragmentState.DETACHED) {
							// deviceList becomes null only here, after the fragment is detached,
							// so quit() keeps absorbing back presses until then.
							id_main_device_list.setVisibility(View.GONE);
							deviceList = null;

						} else {

							deviceList = fragment;

							id_main_device_list.setVisibility(View.VISIBLE);

						}

					} catch (Exception e) {
						e.printStackTrace();
					}

					log.print("mSubFragmentStateListener  fragment : " + fragment + " state : " + state);
				}
			});

		}
	};

	/**
	 * Removes the current pages and frees every decoded icon bitmap for categories, devices and
	 * scenes, plus the ribbon snapshot; init calls it before each reload and onDestroyView calls
	 * it on exit. Nothing is freed when mViewPager is null, but restoreMainModule still runs.
	 */
	public void clearAll() {

		// ViewPager Adaptor 해제
		if (null != mViewPager) {

			MyPagerAdapter _adapter = (MyPagerAdapter) mViewPager.getAdapter();

			if (null != _adapter) {
				// View Pager Adptor 해지
				for (int i = 0; i < _adapter.getCount(); i++) {
					Fragment _fragment = _adapter.getItem(i);
					FragmentManager fManager = getChildFragmentManager();
					// Each page fragment is removed in its own transaction;
					// commitAllowingStateLoss lets the commit go through even after the fragment
					// state has been saved.
					FragmentTransaction ft = fManager.beginTransaction();
					ft.remove(_fragment);
					ft.commitAllowingStateLoss();

				}
			}

			// 메뉴 버튼 이미지 해제
			if (null != mCatagoryInfos) {
				for (CatagoryInfo item : mCatagoryInfos) {
					Drawable _drawable = item.getMenuIcon();
					if (null != _drawable) {
						if (_drawable instanceof BitmapDrawable) {
							Bitmap _bitmap = ((BitmapDrawable) _drawable).getBitmap();
							// Already-recycled bitmaps are skipped, so running clearAll twice does
							// not recycle the same bitmap twice.
							if (null != _bitmap && !_bitmap.isRecycled()) {
								_bitmap.recycle();
							}
						}
						// Clearing the callback stops the drawable from invalidating any view it
						// was set on.
						_drawable.setCallback(null);
					}

					List<DeviceInfo> _deviceInfos = item.getArrDevInfo();

					if (null == _deviceInfos) {
						continue;
					}

					for (DeviceInfo dItem : _deviceInfos) {
						_drawable = dItem.getDeviceIcon();
						if (null != _drawable) {
							if (_drawable instanceof BitmapDrawable) {
								Bitmap _bitmap = ((BitmapDrawable) _drawable).getBitmap();
								if (null != _bitmap && !_bitmap.isRecycled()) {
									_bitmap.recycle();
								}
							}
							_drawable.setCallback(null);
						}
					}

					// Lists are cleared in place, so any page or sub-list still holding these list
					// objects now sees them empty.
					_deviceInfos.clear();
				}

				mCatagoryInfos.clear();

			}

			// Scene List 아이콘 해제
			if (null != mSceneInfos) {

				for (SceneInfo item : mSceneInfos) {
					Drawable _drawable = item.getIcon();
					if (null != _drawable) {
						if (_drawable instanceof BitmapDrawable) {
							Bitmap _bitmap = ((BitmapDrawable) _drawable).getBitmap();
							if (null != _bitmap && !_bitmap.isRecycled()) {
								_bitmap.recycle();
							}
						}
						_drawable.setCallback(null);
					}

					_drawable = item.getPressIcon();
					if (null != _drawable) {
						if (_drawable instanceof BitmapDrawable) {
							Bitmap _bitmap = ((BitmapDrawable) _drawable).getBitmap();
							if (null != _bitmap && !_bitmap.isRecycled()) {
								_bitmap.recycle();
							}
						}
						_drawable.setCallback(null);
					}

				}
				mSceneInfos.clear();
			}

			if( catagoryView != null){
				Drawable drawable = catagoryView.getDrawable();
				if( drawable != null) {
					if( drawable instanceof BitmapDrawable ){
						Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
						if( bitmap != null && !bitmap.isRecycled())
							bitmap.recycle();
					}
					drawable.setCallback(null);
					catagoryView.setImageBitmap(null);
				}
			}

			if(catagoryBitmap != null && !catagoryBitmap.isRecycled()){
				catagoryBitmap.recycle();
				catagoryBitmap = null;
			}

			// The adapter is dropped last, after its fragments have been removed.
			mViewPager.setAdapter(null);
		}

		restoreMainModule();
	}

	/**
	 * Any configuration change leaves move-ribbon mode and shows the pager again.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		restoreMainModule();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		// Inflates the main layout and, separately, the move-ribbon overlay; the overlay stays
		// unattached until MSG_MAIN_MOVE_RIBBON adds it to the activity frame.
		View contentView = inflater.inflate(R.layout.main_module_main, container, false);

		// Base Layout Control Initailized
		mViewPager = (ViewPager) contentView.findViewById(R.id.main_viewpager);
		id_main_device_list = contentView.findViewById(R.id.id_main_device_list);

		// move_ribbon layout
		View layoutView = inflater.inflate(R.layout.main_module_move_ribbon, container, false);
		moveRibbonLayout = (RelativeLayout)layoutView.findViewById(R.id.main_move_ribbon);
		catagoryLayout = (RelativeLayout)layoutView.findViewById(R.id.main_move_ribbon_catagory_layout);
		catagoryView = (ImageView)layoutView.findViewById(R.id.main_move_ribbon_iv_catagory);
		catagoryViewMask = (ImageView)layoutView.findViewById(R.id.main_move_ribbon_catagory_mask);

		// The listener lists and pArrVarID must exist before init, because getSceneInfo clears and
		// fills pArrVarID.
		pArrVarID = new ArrayList<>();
		// Scene event Manager
		mSceneActionListeners = new ArrayList<SceneActionListener>();
		mCartagoryActionListeners = new ArrayList<CartagoryActionListener>();
		mDeviceActionListeners = new ArrayList<DeviceActionListener>();

		/* Custom */
		if (TCCore.MODEL.bIsURCModel && TCCore.MODEL.mID != 0x9008) {
			// Intercom Client initialized
			if(mApp.getIntercomManager() != null) {
				// Only for URC models whose model id is not 0x9008: the intercom client is started
				// and enabled from the DB setting, and the menu bar's intercom button follows that
				// state.
				log.print("[IntercomMainModule] initIntercomClient()");
				mApp.getIntercomManager().initIntercomClient();

					if(mApp.getTCCore() != null && mApp.getTCCore().mDBParser != null){
						// Intercom 활성화 설정
						boolean boolIntercomEnable = mApp.getTCCore().mDBParser.getIntercomEnable();
						mApp.getIntercomManager().setEnabledIntercom(boolIntercomEnable);
					}
					if (TCApp.getMenuBar() != null) {
						if (mApp.getIntercomManager().isEnabledIntercom()) {
							TCApp.getMenuBar().showIntercomMenuBtn();
						} else {
							TCApp.getMenuBar().hideIntercomMenuBtn();
						}
					}
			}
		}

		// The camera server is bound for every URC model, including the one excluded above.
		if (TCCore.MODEL.bIsURCModel) {
			mCore.bindCamServer(getActivity());
		}

		//  공용 처리
		init();

		return contentView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Order matters: the timer is stopped and the bitmaps freed while mViewPager still exists,
		// since clearAll frees nothing without it; the sender thread and the listener lists are
		// released afterwards.
		try {

			if (deviceList != null)
				((DefaultFragment) deviceList).quit();

			stopTimer();
			clearAll();

			mViewPager = null;
			mLPageIndicator = null;

			mCurCatagoryInfo = null;
			deviceList = null;
			nCurrRoomID = 0;

			// Thread Release
			if (mWorkSendThread != null)
				mWorkSendThread.stopThread();
			mWorkSendThread = null;

			// Event Clear
			pArrVarID.clear();

			mSceneActionListeners.clear();
			mCartagoryActionListeners.clear();
			mDeviceActionListeners.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 초기화
	private void init() {
		// isCompleted goes false first, so updateView, showMainPage and showScenesPage ignore
		// calls until the new pager is built.
		isCompleted = false;

		// Without a prepared DB, init stops here and isCompleted stays false, which keeps the
		// page-switching methods inactive.
		if (mDBParser == null || !mDBParser.isDbPrepared())
			return;

		// Scene & Ribbon 메뉴 판별
		if (mDBParser.get_menu_type() == 0) {
			// Menu type 1 selects GRID_VIEW; 0 and every other value use RIBBON_VIEW.
			menuType = MenuType.RIBBON_VIEW;
		} else if (mDBParser.get_menu_type() == 1) {
			menuType = MenuType.GRID_VIEW;
		} else {
			menuType = MenuType.RIBBON_VIEW;
		}

		// The pager stays hidden until MSG_MAIN_SHOW_VIEWPAGER installs the new adapter.
		mViewPager.setVisibility(View.GONE);

		int nModuleUsing = -1;
		if (null != mCore.mNotificationWait1 && null != mCore.mNotificationWait1.mData)
			nModuleUsing = mCore.mNotificationWait1.mData.getInt("nModuleUsing", -1);

		// Skipped when the active notice already carries nModuleUsing 10000; otherwise a wait
		// notice naming the running room is shown with 10000 as its second argument.
		if (nModuleUsing != 10000) {
			TC_CoreModel.Room mRoom = mDBParser.getRoomData(mCore.m_nRunRoomID);
			String szMsg = String.format("Setting up to control the \n%s ", mRoom.info.obj.name + ".");
			mCore.ShowPleaseWait1(szMsg, 10000);
		}

		// 메인메뉴 리스트 상단 레이아웃 영역 픽셀정보 설정
		ribbonRootPadding = (int) getResources().getDimension(R.dimen.main_move_ribbon_root_padding);
		// 초기화
		clearAll();
		// Old pages and bitmaps are freed before the load is queued; the work thread then runs
		// handleWorkThread with CMD_ASYNC_ITEM.
		setThreadEvent(CMD_ASYNC_ITEM);
	}

	/**
	 * A room-specific forced type takes priority; -1 means none is set, so the global main-button
	 * type is used instead. Callers treat 0 as MAIN and 1 as SCENE and ignore other values.
	 */
	public int getJumpType() {
		int force_main_btn_type = mDBParser.get_force_main_btn_type(nCurrRoomID);
		log.e("force_main_btn_type : " + force_main_btn_type);
		if (force_main_btn_type == -1) {
			force_main_btn_type = mDBParser.get_main_btn_type();
			log.e("main_btn_type : " + force_main_btn_type);
		}
		return force_main_btn_type;
	}

	/**
	 * 설정된 이동 버튼 타입에 따라 메인 페이지를 표시하고, 방이 바뀌었으면 다시 초기화함
	 */
	public void showMainPage() {

		// Ignored until a prepared DB has produced a completed pager.
		if (mDBParser == null || !mDBParser.isDbPrepared() || !isCompleted)
			return;

		// Device List 화면이 활성화 되어 있다면 SubMenu를 지움
		if (deviceList != null) {
			((DefaultFragment) deviceList).quit();
		}

		// 다른방이면 무조건 init
		if (nCurrRoomID != mCore.m_nRunRoomID || (moveRibbonLayout != null && moveRibbonLayout.getVisibility() == View.VISIBLE)) {
			// A room change, or an open move-ribbon overlay, forces leaving ribbon mode and a full
			// reload that starts at page 0.
			restoreMainModule();
			nActivePage = 0;
			init();
		} else {
			// A type that is neither MAIN nor SCENE leaves the page unchanged; the sub-list and
			// the added views are still closed.
			int main_btn_type = getJumpType();
			// 기본 이동 페이지 설정, 가이드 >> 옵션설정 에서 지정한 설정값에 따라서 페이지 이동하도록 구현
			if (main_btn_type == MAINMODULE_TYPE_MAIN) {
				// 씬 리스트와 메뉴 카테고리가 있을 경우 씬 리스트 페이지 이동
				if (mSceneInfos != null && mCatagoryInfos != null) {
					if (mSceneInfos.size() > 0 && mCatagoryInfos.size() > 0) {
						nActivePage = 1;
					} else {
						nActivePage = 0;
					}
				} else {
					nActivePage = 0;
				}
				// Only the scene page has its scroll reset; setPageIndicator then applies
				// nActivePage.
				MyPagerAdapter pagerAdapter = (MyPagerAdapter) mViewPager.getAdapter();
				if( pagerAdapter != null && pagerAdapter.getCount() > 0) {
					final Fragment fragment = pagerAdapter.getItem(nActivePage);
					if ( fragment instanceof ScenesPageView) {
						((ScenesPageView)fragment).setScrollInit();
					}
				}

				setPageIndicator();
			} else if (main_btn_type == MAINMODULE_TYPE_SCENE) {
				// 기본 페이지 설정에서 카테고리 메뉴 리스트로 설정해도 가이드에서 버튼설정을
				// 씬 리스트 페이지로 설정했으면 씬 리스트로 이동
				// (가이드에 기본페이지 구현이 없던, 기본값으로 메뉴로 설정했던것에 대한 대응)
				nActivePage = 0;
				MyPagerAdapter pagerAdapter = (MyPagerAdapter) mViewPager.getAdapter();
				if( pagerAdapter != null && pagerAdapter.getCount() > 0) {
					final Fragment fragment = pagerAdapter.getItem(nActivePage);
					if ( fragment instanceof ScenesPageView) {
						((ScenesPageView)fragment).setScrollInit();
					}
				}

				setPageIndicator();
			}
		}

		// Keyboard 또는 선택메뉴를 빠져 나온 경우가 있으므로, 해당 부분에서 단순히 Close함
		MainActivity mActivity = TCApp.getMainActivity();
		// Runs in every branch, including the reload branch.
		if (null != mActivity)
			mActivity.closeAllAddViews();
	}

	/**
	 * 사용자가 씬 페이지 버튼을 누를 시
	 */
	public void showScenesPage() {

		// Unlike showMainPage, an open move-ribbon overlay does not force a reload here.
		if (mDBParser == null || !mDBParser.isDbPrepared() || !isCompleted)
			return;

		// Device List 화면이 활성화 되어 있다면 SubMenu를 지움
		if (deviceList != null) {
			((DefaultFragment) deviceList).quit();
		}

		// 다른방이면 무조건 init
		if (nCurrRoomID != mCore.m_nRunRoomID) {
			nActivePage = 0;
			init();
		} else {
			// Index 0 is the scene page only when scenes exist; with none it is the first category
			// page.
			nActivePage = 0;
			// 리스트가 있으면 씬페이지로 이동
			MyPagerAdapter pagerAdapter = (MyPagerAdapter) mViewPager.getAdapter();
			if( pagerAdapter != null && pagerAdapter.getCount() > 0) {
				final Fragment fragment = pagerAdapter.getItem(nActivePage);
				if ( fragment instanceof ScenesPageView) {
					((ScenesPageView)fragment).setScrollInit();
				}
			}

			setPageIndicator();

		}
		// Keyboard 또는 선택메뉴를 빠져 나온 경우가 있으므로, 해당 부분에서 단순히 Close함
		MainActivity mActivity = TCApp.getMainActivity();
		if (null != mActivity)
			mActivity.closeAllAddViews();
	}

	/**
	 * 씬리스트 가변 변수 값 동기화 루틴
	 *
	 * @param _varId
	 * @param _value
	 */
	public void SetVariableValue(int _varId, int _value) {
		// Every scene bound to _varId receives the value, then the scene listeners are told on the
		// UI thread; WorkSendThread calls this with the values it has polled.
		if (null == mSceneInfos) {
			return;
		}
		for (SceneInfo item : mSceneInfos) {
			if (item.getVar_id() == _varId) {
				log.e("SetVariableValue nVarID : " + _varId + " byValue : " + _value);
				item.setVar_value(_value);
			}
		}
		SceneActionVariableValue();
	}

	// Click Beep Play
	public void playBeep() {
		mCore.PlayHapticBeep();
	}

	/**
	 * Page 0 of the room's menu pages holds the main buttons, and each later page is a device
	 * group linked to a main button by link_btn_id. Also rebuilds mAllCatagoryInfos. Needs
	 * mCurrRoomData with at least one menu page.
	 */
	public ArrayList<CatagoryInfo> getCatagoryInfo() {

		log.e("[getCatagoryInfo()] ++");

		ArrayList<CatagoryInfo> catagoryInfos = new ArrayList<CatagoryInfo>();

		mAllCatagoryInfos = new ArrayList<CatagoryInfo>();

		log.e("[getCatagoryInfo()] currRoomData.menu_devs.obj.size() : " + mCurrRoomData.menu_devs.obj.size());
		TC_CoreModel.MenuDeviceInfo mainMenuPage = mCurrRoomData.menu_devs.obj.get(0);

		// 디바이스 그룹 메뉴 처리
		ArrayList<TC_CoreModel.MenuDeviceInfo> subMenuPages = new ArrayList<TC_CoreModel.MenuDeviceInfo>();
		// Pages from index 1 on are the device groups.
		for (int i = 1; i < mCurrRoomData.menu_devs.obj.size(); i++) {
			subMenuPages.add(mCurrRoomData.menu_devs.obj.get(i));
		}

		// 메뉴 수에 따른 이미지 축소 비율
		int nImageDivideType = 2;

		// The divide type passed to BitmapUtil.getDecodeFromFile for every icon depends on the
		// item count. Example: 10 groups plus 30 buttons make 40, over 32 but not over 64, which
		// gives 3; 32 or fewer keep 2.
		if ((subMenuPages.size() + mainMenuPage.menu_buttons.size()) > 64) {
			nImageDivideType = 4;
		} else if ((subMenuPages.size() + mainMenuPage.menu_buttons.size()) > 32) {
			nImageDivideType = 3;
		}

		// Icons are read from the Custom folder under the app's internal data dir and the current
		// multi path.
		String _szPath = StorageHelper.getInternalDataDir() + "/" + mCore.m_szMultiPath + ".data/Custom/";

		for (TC_CoreModel.MenuButton item : mainMenuPage.menu_buttons) {

			CatagoryInfo info = new CatagoryInfo();

			info.setMenuId(item.id);
			info.setMenuName(item.name);
			info.setHiddenText(item.hidden_text);
			String image_path = item.image;
			log.e("[getCatagoryInfo()] MenuName : " + item.name + ", image_path : " + image_path);
			if (!TextUtils.isEmpty(image_path)) {

				Bitmap bmp = BitmapUtil.getDecodeFromFile(_szPath + image_path, nImageDivideType);

				info.setMenuIcon(new BitmapDrawable(bmp));
				// 사용자가 설정한 버튼 색상인지 판별하기 위함
				info.setMenuIconPath(image_path);

				try {
					int hexInt = 0;
					// The color comes from the file name: the text after the first '_' up to the
					// first '.' is parsed as hex. Example: 'btn_3fa9f5.png' gives 0x3fa9f5. A name
					// without '_' parses the whole stem, and any parse failure stores 0.
					String menuIconPath = image_path.substring(0, image_path.indexOf("."));
					if (null != menuIconPath) {
						String menuIconColor = menuIconPath.substring(menuIconPath.indexOf("_") + 1, menuIconPath.length());
						if (menuIconColor != null) {
							hexInt = Integer.parseInt(menuIconColor, 16);
						}
					}
					info.setColor(hexInt);
				} catch (Exception e) {
					info.setColor(0);
					log.e("Exception : " + e.getMessage());
				}
			}

			// Text color is set to white for every category, whatever its icon color.
			info.setTextColor(Color.WHITE);
			info.setArrMacro(item.macro);

			// Only the first group page whose link_btn_id equals this button's id is used; a
			// category without one gets no device list here.
			for (TC_CoreModel.MenuDeviceInfo subItem : subMenuPages) {
				if (subItem.link_btn_id == item.id) {

					List<DeviceInfo> deviceInfos = new ArrayList<DeviceInfo>();

					for (TC_CoreModel.MenuButton subMenuInfo : subItem.menu_buttons) {
						// Hidden devices are dropped. Hidden categories are still added to
						// mAllCatagoryInfos below.
						if (subMenuInfo.hidden != 0) // 활성화 안된 항목 제외 처리
							continue;

						DeviceInfo dVo = new DeviceInfo();
						dVo.setDeviceId(subMenuInfo.id);
						dVo.setDeviceName(subMenuInfo.name);
						dVo.setHiddenText(subMenuInfo.hidden_text);
						String sub_menu_image_path = subMenuInfo.image;
						log.e("[getCatagoryInfo()] sub_menu_image_path : " + sub_menu_image_path);
						dVo.setDeviceIcon(new BitmapDrawable(BitmapUtil.getDecodeFromFile(_szPath + sub_menu_image_path, nImageDivideType)));
						dVo.setArrMacro(subMenuInfo.macro);
						dVo.setColor(Color.WHITE);

						deviceInfos.add(dVo);
					}
					info.setArrDevInfo(deviceInfos);

					break;
				}
			}
			// The visible list feeds the pages; the full list feeds the jump search in updateView.
			if (item.hidden == 0) { // 활성화 안된 항목 제외 처리
				catagoryInfos.add(info);
			}
			mAllCatagoryInfos.add(info); // 메뉴 전체 관리, jump 기능을 위해 추가 함

		}

		log.e("[getCatagoryInfo()] --");

		return catagoryInfos;
	}

	/**
	 * Builds up to 100 scene entries for the current room and refills pArrVarID with the distinct
	 * variable ids of type 2 scenes. Both the load on the work thread and WorkSendThread call it
	 * when a refresh is flagged, and each call decodes all icons again.
	 */
	public ArrayList<SceneInfo> getSceneInfo() {

		log.e("getSceneInfo() ++");

		// Cleared first, so the id list reflects only the scenes built by this call.
		pArrVarID.clear();

		String _szPath = StorageHelper.getInternalDataDir() + "/" + mCore.m_szMultiPath + ".data/Room/";

		ArrayList<SceneInfo> sceneInfo = new ArrayList<SceneInfo>();

		int nImageDivideType = 2;
		// Same thresholds as for categories, based on the scene count alone.
		if (mCurrRoomData.scenes.obj.size() > 64) {
			nImageDivideType = 4;
		} else if (mCurrRoomData.scenes.obj.size() > 32) {// 씬 리스트 32 개 디버깅
			// 확인
			nImageDivideType = 3;
		}

		for (TC_CoreModel.ScenesInfo item : mCurrRoomData.scenes.obj) {

			SceneInfo sInfo = new SceneInfo();
			sInfo.setId(item.id);
			sInfo.setType(item.type);
			// -1 marks a scene without a variable; only type 2 replaces it.
			sInfo.setVar_id(-1);
			sInfo.setName(item.scene_n.name);
			sInfo.setPressName("");
			sInfo.setPressIcon(null);

			String image_path = item.scene_n.image_name;
			if (!TextUtils.isEmpty(image_path)) {
				// The 'R:' prefix is removed before the name is joined to the Room folder path;
				// the color then follows the same file-name hex rule as categories.
				image_path = image_path.replace("R:", "");
				log.e("image_path : " + image_path);
				long sTime = System.currentTimeMillis();
				Bitmap mBitmapImage;
				mBitmapImage = BitmapUtil.getDecodeFromFile(_szPath + image_path, nImageDivideType);
				sInfo.setIcon(new BitmapDrawable(mBitmapImage));

				try {
					int hexInt = 0;
					String menuIconPath = image_path.substring(0, image_path.indexOf("."));
					if (null != menuIconPath) {
						String menuIconColor = menuIconPath.substring(menuIconPath.indexOf("_") + 1, menuIconPath.length());
						if (menuIconColor != null) {
							hexInt = Integer.parseInt(menuIconColor, 16);
						}
					}
					log.e("hexInt : " + hexInt);
					sInfo.setColor(hexInt);
				} catch (Exception e) {
					e.printStackTrace();
					sInfo.setColor(0);
					log.e("11 Exception : " + e.getMessage());
				}
			}

			// MOMENTARY_LATCH
			if (item.type != 0) {

				// Any non-zero type may have a pressed state taken from scene_p. Type 2 also binds
				// a variable id, which is added to pArrVarID once for polling.
				if (item.scene_p != null) {
					sInfo.setPressName(item.scene_p.name);

					String image_path2 = item.scene_p.image_name.replace("R:", "");
					log.e("Press image_path : " + image_path2);
					long sTime = System.currentTimeMillis();
					Bitmap mBitmapImage;
					if (!TextUtils.isEmpty(image_path2)) {
						mBitmapImage = BitmapUtil.getDecodeFromFile(_szPath + image_path2, nImageDivideType);
						sInfo.setPressIcon(new BitmapDrawable(mBitmapImage));
					}
				}
				// Scene Variable
				if (item.type == 2) {
					sInfo.setVar_id(item.var_id);
					if(!pArrVarID.contains(item.var_id))
						pArrVarID.add(item.var_id);
				}
			}
			sceneInfo.add(sInfo);

			// Stops after the 100th entry, so a room with more scenes shows only the first 100.
			if( sceneInfo.size() > 99) break;

		}

		log.e("getSceneInfo() --");

		return sceneInfo;
	}

	/**
	 * Routes a text and color update to whichever button owns nButtonID: visible category buttons
	 * are checked first, then the devices of the currently selected category. Returns false when
	 * neither holds the id, including when no category list is loaded yet.
	 */
	public boolean ActionText(int nButtonID, String text, int nColor) {
		if (mCatagoryInfos != null) {
			for (CatagoryInfo info : mCatagoryInfos) {
				if (nButtonID == info.getMenuId()) {
					CartagoryAction(nButtonID, text, nColor);
					log.print("[ActionText]  CartagoryAction nButtonID : " + nButtonID);
					return true;
				}
			}
			if (mCurCatagoryInfo != null && mCurCatagoryInfo.getArrDevInfo() != null) {
				for (DeviceInfo info : mCurCatagoryInfo.getArrDevInfo()) {
					if (nButtonID == info.getDeviceId()) {
						DeviceAction(nButtonID, text, nColor);
						log.print("[ActionText]  DeviceInfo nButtonID : " + nButtonID);
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Runs the device's macro on the work thread through ModuleCommandProc with command 5 and
	 * press-hold off, after storing the device name in m_szButtonName.
	 */
	public void RunModule(final DeviceInfo info) {

		// SpeedCheck
		TimeCheck.print("[SpeedTest] Run Menu");
		setThreadRunnable(new Runnable() {
			@Override
			public void run() {
				mCore.m_szButtonName = info.getDeviceName(); //버튼 이름
				ITCData.Module_WParam wParam = new ITCData.Module_WParam();
				wParam.macro = info.getArrMacro();
				ITCData.Module_LParam lParam = new ITCData.Module_LParam();
				lParam.bPressHold = false;
				mCore.ModuleCommandProc(5, wParam, lParam);
			}
		});

	}

	/**
	 * A category with devices opens a new MainDeviceList in the sub-list container, replacing any
	 * previous one. A category without devices runs its own macro directly on the calling thread,
	 * which is the UI thread when called from handleUIMessage.
	 */
	private void replaceView(CatagoryInfo info) {

		if (isStopFragment() || info == null)
			return;

		if ((info.getArrDevInfo() != null && !info.getArrDevInfo().isEmpty())) {

			deviceList = new MainDeviceList(this);

			FragmentManager fManager = getChildFragmentManager();

			if (null != deviceList) {
				((DefaultFragment) deviceList).setOnFragmentStateListener(mSubFragmentStateListener);

				FragmentTransaction ft = fManager.beginTransaction();
				ft.replace(R.id.id_main_device_list, deviceList);
				ft.commitAllowingStateLoss();

			}

			// Timer Used (Sub Menu 바깥을 터치시 창을 닫도록 함)
			mCore.SetTimer(40, 0);

		} else {
			TimeCheck.print("[SpeedTest] Run Menu");
			mCore.m_szButtonName = info.getMenuName(); //버튼 이름

			ITCData.Module_WParam wParam = new ITCData.Module_WParam();
			wParam.macro = info.getArrMacro();
			ITCData.Module_LParam lParam = new ITCData.Module_LParam();
			lParam.bPressHold = false;
			mCore.ModuleCommandProc(5, wParam, lParam);

		}

	}

	/**
	 * Applies nActivePage to the indicator, sets the dimmed background for the scene page, and
	 * starts or stops scene polling. It also installs a page-change listener that repeats those
	 * steps on every swipe, replacing the listener on every call.
	 */
	private void setPageIndicator() {

		if (isStopFragment()) {
			return;
		}

		if (mLPageIndicator == null || !isCompleted) {
			return;
		}

		if (isScenePage()) {
			// 네비게이션바, 타이틀 바 뒷배경 딤드 처리
			isBackgroundBlur = true;
			TCApp.getMainActivity().setBackground(true);
		} else {
			// 네비게이션바, 타이틀 바 뒷배경 딤드 처리 해제
			isBackgroundBlur = false;
			TCApp.getMainActivity().setBackground(false);
		}
		// checkSceneStatus comes after this because it reads nActivePage through isScenePage.
		mLPageIndicator.setCurrentItem(nActivePage);
		// 현재 페이지가 SceneList인지 판별 한 후, 가변변수 Polling 처리를 동작하도록 함
		checkSceneStatus();
		mLPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(final int position) {

				// The swipe position becomes nActivePage, which isScenePage and the scroll reset
				// below both read.
				nActivePage = position;

				// 스크롤 변경시 변수 가변값 polling 처리를 하기 위해 현재 페에지가 씬 페이지 인지 체크함
				checkSceneStatus();

				if (isScenePage()) {
					// 네비게이션바, 타이틀 딤드 처리 상태값 변경
					isBackgroundBlur = true;
					TCApp.getMainActivity().setBackground(true);
				} else {
					// 네비게이션바, 타이틀 딤드 처리 상태값 변경
					isBackgroundBlur = false;
					TCApp.getMainActivity().setBackground(false);
				}

				if( mViewPager != null ) {
					MyPagerAdapter pagerAdapter = (MyPagerAdapter) mViewPager.getAdapter();
					if( pagerAdapter != null ) {
						final Fragment fragment = pagerAdapter.getItem(nActivePage);
						if ( fragment instanceof ScenesPageView) {
							((ScenesPageView)fragment).setScrollInit();
						}
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// 상태바 메뉴 타입 설정
		TCApp.getStatusBar().setPageInfo(mLPageIndicator);
	}

	/**
	 * Receives text and color updates for main category buttons, delivered by CartagoryAction on
	 * the UI thread.
	 */
	public interface CartagoryActionListener {
		public void OnActionText(int nButtonID, String Text, int nColor);
	}

	/**
	 * Receives text and color updates for device buttons, delivered by DeviceAction on the UI
	 * thread.
	 */
	public interface DeviceActionListener {
		public void OnActionText(int nButtonID, String Text, int nColor);
	}

	/**
	 * OnStart and OnEnd bracket one send and are called on WorkSendThread; OnVariableValue is
	 * posted to the UI thread after polled values are stored.
	 */
	public interface SceneActionListener {
		public void OnStart(int idx);

		public void OnEnd(int idx, boolean bSuccess);

		public void OnVariableValue();
	}

	/*
	BS 통신 emthod
	 */
	public void onRecvBSData(ITCData.Recv_Bs_Data data){
		log.debug("[RecvBSData 1] m_pRecvBSData.nCmd: " + data.nCmd);
		// Forwarded only when a sender thread exists; replies that arrive while there is none are
		// dropped.
		if (null != mWorkSendThread)
			mWorkSendThread.onRecvBSData(data);
	}

	/**
	 * Queues idx, a position in mSceneInfos rather than a scene id, for the sender thread,
	 * starting a new thread first when none is running.
	 */
	public void RequestSceneAction(int idx){
		if ( null == mWorkSendThread || mWorkSendThread.getState() == Thread.State.NEW || mWorkSendThread.getState() == Thread.State.TERMINATED) {
			mWorkSendThread = new WorkSendThread();
			mWorkSendThread.setName("Scenes-SendToBS");
			mWorkSendThread.setPriority(Thread.MIN_PRIORITY);
			mWorkSendThread.start();
		}
		if (null != mWorkSendThread)
			mWorkSendThread.setAction(idx);
	}

	/**
	 * Listeners are notified on the UI thread.
	 */
	public void CartagoryAction(final int nButtonID, final String Text, final int nColor){
		SetUiRunnable(new Runnable() {
			@Override
			public void run() {

				if (null != mCartagoryActionListeners && mCartagoryActionListeners.size() > 0) {
					for (CartagoryActionListener l : mCartagoryActionListeners) {
						l.OnActionText(nButtonID, Text, nColor);
					}
				}

			}
		});
	}

	public void DeviceAction(final int nButtonID, final String Text, final int nColor){
		SetUiRunnable(new Runnable() {
			@Override
			public void run() {

				if (null != mDeviceActionListeners && mDeviceActionListeners.size() > 0) {
					for (DeviceActionListener l : mDeviceActionListeners) {
						l.OnActionText(nButtonID, Text, nColor);
					}
				}
			}
		});
	}

	/**
	 * Unlike the text notifiers, start and end run directly on the caller's thread, which is
	 * WorkSendThread for scene sends.
	 */
	public void SceneActionStart(final int idx){
		if (null != mSceneActionListeners && mSceneActionListeners.size() > 0) {
			for (SceneActionListener l : mSceneActionListeners) {
				l.OnStart(idx);
			}
		}
	}

	public void SceneActionEnd(final int idx, final boolean bSuccess){
		if (null != mSceneActionListeners && mSceneActionListeners.size() > 0) {
			for (SceneActionListener l : mSceneActionListeners) {
				l.OnEnd(idx, bSuccess);
			}
		}
	}

	public void SceneActionVariableValue(){
		SetUiRunnable(new Runnable() {
			@Override
			public void run() {
				if (null != mSceneActionListeners && mSceneActionListeners.size() > 0) {
					for (SceneActionListener l : mSceneActionListeners) {
						l.OnVariableValue();
					}
				}
			}
		});
	}

	/*
	CartagoryActionListener
	 */
	public void registerCartagoryActionListener(CartagoryActionListener l) {
		// Duplicates are ignored, so each listener is called once per event.
		if (l == null)
			return;
		if (!mCartagoryActionListeners.contains(l)) {
			log.e("CartagoryActionListener " + l);
			mCartagoryActionListeners.add(l);
		}
	}

	/**
	 * Removing a listener that was never registered has no effect.
	 */
	public void unregisterCartagoryActionListener(CartagoryActionListener l) {
		if (l == null)
			return;
		log.e("CartagoryActionListener " + l);
		mCartagoryActionListeners.remove(l);
	}

	/*
	DeviceActionListener
	 */
	public void registerDeviceActionListener(DeviceActionListener l) {
		if (l == null)
			return;
		if (!mDeviceActionListeners.contains(l)) {
			log.e("DeviceActionListener " + l);
			mDeviceActionListeners.add(l);
		}
	}

	public void unregisterDeviceActionListener(DeviceActionListener l) {
		if (l == null)
			return;
		log.e("DeviceActionListener " + l);
		mDeviceActionListeners.remove(l);
	}

	/*
	SceneActionListener
	 */
	public void registerSceneActionListener(SceneActionListener l) {
		if (l == null)
			return;
		if (!mSceneActionListeners.contains(l)) {
			log.e("SceneActionListener " + l);
			mSceneActionListeners.add(l);
		}
	}

	public void unregisterSceneActionListener(SceneActionListener l) {
		if (l == null)
			return;
		log.e("SceneActionListener " + l);
		mSceneActionListeners.remove(l);
	}

	/**
	 * 씬 인터페이스, 씬 동작에 따른 처리 루틴
	 */
	private class WorkSendThread extends Thread {

		/**
		 * mWait paces the main loop and is signalled by new actions, by matching replies and at
		 * the end of each send; mRecvWait wakes SendToBS while it waits for a reply.
		 */
		private EventWait mWait = null;
		private EventWait mRecvWait = null;
		/**
		 * Pending scene indexes; a concurrent queue because setAction is called from other
		 * threads.
		 */
		private ConcurrentLinkedQueue<Integer> mIds = null;

		private ITCData.Recv_Bs_Data pRecvBSData = null;
		private boolean mThreadStop = false;

		/**
		 * Constructor
		 */
		public WorkSendThread() {
			mWait = new EventWait();
			mRecvWait = new EventWait();
			mIds = new ConcurrentLinkedQueue<Integer>();
			pRecvBSData = new ITCData.Recv_Bs_Data();

			mThreadStop = false;
		}

		@Override
		public void run() {

			// Each pass handles at most one queued index. With nothing queued, it runs a flagged
			// scene reload and polls variables, then waits up to 500 ms.
			while (!mThreadStop) {
				Integer idx = null;

				try {
					idx = mIds.poll();

					boolean bStatus = false;

					// A user action resets the polling counter and cancels a pending reload, so
					// the send goes out without a rebuild first.
					if (null != idx) {
						log.print("[MainModule] idx is not null. idx : " + idx + ", m_checkSec : " + m_checkSec + " is reset.");
						isRequireRefreshVarID = false;
						m_checkSec = 0;

					}

					// 변수 값 로딩 새로 고침
					if (isRequireRefreshVarID) {
						log.e("[MainModule] isRequireRefreshVarID is true. pArrVarID.size() : " + pArrVarID.size());
						mSceneInfos = getSceneInfo();
						log.e("[MainModule] getSceneInfo after => pArrVarID.size() : " + pArrVarID.size());
						isRequireRefreshVarID = false;
					}

					// The 8-byte payload is the running room id followed by the scene id, each
					// converted by DBParser.IntToByte.
					if (null != mSceneInfos && null != idx) {

						final SceneInfo info = mSceneInfos.get(idx);

						byte[] pBuffer = new byte[8];
						System.arraycopy(DBParser.IntToByte(mCore.m_nRunRoomID), 0, pBuffer, 0, 4); // 방 id
						System.arraycopy(DBParser.IntToByte(info.getId()), 0, pBuffer, 4, 4); // 씬 id

						HideWaiting();
						SceneActionStart(idx);
						// Listeners get OnStart before command 8403 is sent and OnEnd after it
						// with the result; the continue skips the 500 ms wait, so further queued
						// taps go out at once.
						if (SendToBS(8403, pBuffer, pBuffer.length)) {
							bStatus = true;
							log.print("ROOM_SCENE_ACTION OK!!! 1");
						} else {
							bStatus = false;
							log.print("ROOM_SCENE_ACTION FAIL!!! 1");
						}

						// A successful type 2 scene adds its variable id, so the next idle pass
						// polls the new value; add does not check for duplicates here.
						if (info.getType() == 2 && bStatus) {
							pArrVarID.add(info.getVar_id());
						}
						SceneActionEnd(idx, bStatus);
						continue;

					} else {
						// The core returns values for the listed ids. The list is cleared only
						// when something came back, so an empty reply is retried on the next pass.
						if (pArrVarID.size() > 0) {
							ArrayList<ITCData.Variable_Obj> pArrVarRecv = mCore.RefreshVariableButton(pArrVarID);
							log.print("pArrVarRecv.size() : " + pArrVarRecv.size());
							// sInfo의 Value 변경
							if (pArrVarRecv.size() > 0) {
								for (ITCData.Variable_Obj info : pArrVarRecv) {

									SetVariableValue(info.nVarID, info.nValue);
								}
								pArrVarID.clear();
							}
						}
					}

					mWait.await(500);

				} catch (Exception e) {
					e.printStackTrace();
					mThreadStop = true;
					mIds.clear();
				}
			}
		}

		/**
		 * The index is queued before the signal, so the woken loop finds it.
		 */
		public void setAction(int idx) {
			mIds.add(idx);
			mWait.signal();
		}

		/**
		 * Every reply is stored, but the waits are woken only for the five codes that SendToBS
		 * treats as final.
		 */
		public void onRecvBSData(ITCData.Recv_Bs_Data data) {
			log.debug("[RecvBSData 2] m_pRecvBSData.nCmd: " + data.nCmd);

			pRecvBSData = data;

			if (8404 == data.nCmd || 8401 == data.nCmd || 15 == data.nCmd
					|| 2012 == data.nCmd || 4366 == data.nCmd) {

				mRecvWait.signal();
				mWait.signal();
			}
		}

		/**
		 * Clears the queue, sets the stop flag and wakes both waits, so the loop exits after its
		 * current pass instead of sleeping out its timeout.
		 */
		public void stopThread() {
			try {
				mIds.clear();
				mThreadStop = true;
				mWait.signal();
				mRecvWait.signal();
				this.interrupt();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Sends one command and waits for its reply, returning true only when the reply code is
		 * 8404. It returns false at once when the network is down or the core's send returns a
		 * negative value. The finally block closes the BS connection and signals mWait in every
		 * case.
		 */
		public boolean SendToBS(int nCmd, byte[] pData, int nlength) {
			try {

				boolean bResult = false;
				try {

					if (!NetworkUtils.isConnected()) {
						log.e("[SendToBS] NetworkUtils.isConnected() == false ");
						return bResult;
					}
					ITCData.Send_Bs_Data pSBdata = new ITCData.Send_Bs_Data();
					pSBdata.nModuleFlag = 1;
					pSBdata.nCmd = nCmd;

					// nlength bytes are copied, so pData must fit into pSBdata.byData.
					if (pData != null) {
						System.arraycopy(pData, 0, pSBdata.byData, 0, nlength);
					}

					pSBdata.nDataLen = nlength;
					pSBdata.nPort = 0;
					pSBdata.bWaitAck = true;
					pSBdata.nWaitTime = 3000;


					// A fresh reply object is installed before sending, so a code left over from
					// an earlier reply cannot end the wait below.
					pRecvBSData = new ITCData.Recv_Bs_Data();
					log.e("[RecvBSData] SendToBSByModule_Action");
					if (mCore.SendToBSByModule_Action(pSBdata) >= 0) {

						log.e("[RecvBSData] Wait S.........." + pRecvBSData.nCmd);

						// 응답 명령을 받을 때까지 대기
						while (mCore.IsWorkScene()) {
							// Checks in 20 ms steps while mCore.IsWorkScene() is true, leaving
							// early on any of the five final codes. If the core stops reporting
							// work before a reply arrives, the code stays at its fresh value and
							// the result is false.
							if( pRecvBSData.nCmd == 8404
							|| pRecvBSData.nCmd == 8401
							|| pRecvBSData.nCmd == 15
							|| pRecvBSData.nCmd == 2012
							|| pRecvBSData.nCmd == 4366 ) {
								break;
							}
							mRecvWait.await(20);
						}

						log.e("[RecvBSData] Wait E.........." + pRecvBSData.nCmd);

						if (8404 == pRecvBSData.nCmd) {
							bResult = true;
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				return bResult;

			} finally {
				// BS와 통신이 끝나자 마자 TCP Close
				mCore.CloseBS();
				mWait.signal();
			}

		}

	}


	@Override
	public void onResume() {
		log.e("[MainModule] onResume");
		// Coming back to the screen makes the sender thread reload the scenes and their variable
		// ids on its next pass.
		isRequireRefreshVarID = true;
		super.onResume();
	}


	/**
	 * The empty body replaces the base handler, so no touch handling happens here.
	 */
	@Override
	public void dispatchTouchEvent(MotionEvent ev) {
	}


	// xxx 가변버튼 테스트
	private void checkSceneStatus() {

		// On the scene page it flags an immediate reload, resets the counter and starts a
		// single-thread scheduler that runs pollTask every second from time 0. On any other page
		// it shuts the scheduler down.
		log.print("[MainModule] checkSceneStatus");

		if (isScenePage()) {

			// flag true
			log.print("[MainModule] isScenePage() is true.");
			isRequireRefreshVarID = true;

			m_checkSec = 0;

			// A non-null m_timer means polling is already running, so repeated calls only reset
			// the counter and the flag.
			if (m_timer == null) {

				m_timer = Executors.newScheduledThreadPool(1);

				Runnable pollTask = new Runnable() {
					public void run() {
						log.print("[MainModule] timer m_checkSec: " + m_checkSec);
						if (SCENE_STATUS_POLLING_SEC <= m_checkSec) {

							try {
								log.print("[MainModule] SCENE_STATUS_POLLING_SEC <= m_checkSec.");
								isRequireRefreshVarID = true;
								m_checkSec = 0;
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}

						m_checkSec++;
					}
				};

				m_timer.scheduleAtFixedRate(pollTask, 0, 1, TimeUnit.SECONDS);
			}

		} else {
			stopTimer();
		}

	}

	/**
	 * shutdown stops further periodic runs of pollTask; the field is cleared so checkSceneStatus
	 * can create a new scheduler.
	 */
	private void stopTimer() {
		try {
			if (m_timer != null) {
				m_timer.shutdown();
				m_timer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	* move_ribbon
	* */
	public void finishMoveRibbon(){
		// Saves where the user dropped the ribbon, then rebuilds the pager through
		// MSG_MAIN_SHOW_VIEWPAGER, whose restoreMainModule call leaves ribbon mode.
		if( catagoryLayout != null) {
			ShowWaiting();

			int catagorySplit[] = new int[2];
			catagoryLayout.getLocationOnScreen(catagorySplit);
			// The key combines the data file indicator, the model id and the room id, so each room
			// of each data set keeps its own position.
			String key = mDBParser.getFileIndicator() + "_" + mDBParser.getModelID() + "_" + nCurrRoomID;
			log.print("[dijeon] finishMoveRibbon key | location : " + key + " | " +catagorySplit[1]);

			// The stored Y is the on-screen top minus ClassCommon.dpChangeToPx(1.0f); if that
			// returns 2, a top at 412 px stores 410.
			catagorySplit[1] -= ClassCommon.dpChangeToPx(1.0f);

			SharedPreferences preferences = mApp.getSharedPreferences(TAG_MOVE_RIBBON_Y, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt(key, catagorySplit[1]);
			// commit writes synchronously, so the value is stored before the pager rebuild is
			// posted.
			editor.commit();
			SetUiTimer(MSG_MAIN_SHOW_VIEWPAGER, 0, null);
		}
	}

	/**
	 * Leaves move-ribbon mode on the UI thread: hides and detaches the overlay, hides the room
	 * title, resets the activity's main fragment params, then shows the pager. When the overlay
	 * was never inflated, only the pager is shown.
	 */
	public void restoreMainModule(){
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (moveRibbonLayout != null) {
					moveRibbonLayout.setVisibility(View.GONE);
					if( (ViewGroup) moveRibbonLayout.getParent() != null)
						((ViewGroup) moveRibbonLayout.getParent()).removeView(moveRibbonLayout);
					if( TCApp.getTitleBar() != null)
						TCApp.getTitleBar().hideRoomTitle();
					if( TCApp.getMainActivity() != null)
						TCApp.getMainActivity().setMainFragmentParams(false);
				}

				if(mViewPager != null)
					mViewPager.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Drags catagoryLayout vertically by rewriting its topMargin. The margin is clamped between
	 * the top bar height minus the root padding and the overlay height minus the layout height
	 * minus the bottom bar height plus the root padding. Example: top bar 100, padding 20, overlay
	 * 1200, layout 300 and bottom bar 150 give limits of 80 and 770.
	 */
	View.OnTouchListener ribbonTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			event.getRawX();
			final int y = (int) event.getRawY();

			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
					// Keeps the grab point fixed: a finger at 500 with topMargin 280 gives _yDelta
					// 220, so moving the finger to 600 puts topMargin at 380.
					_yDelta = y - lParams.topMargin;
					break;

				case MotionEvent.ACTION_MOVE:
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();

					if (y - _yDelta < TCApp.getTopBarHeight() - ribbonRootPadding) {
							layoutParams.topMargin = TCApp.getTopBarHeight() - ribbonRootPadding;
					} else if (y - _yDelta > moveRibbonLayout.getHeight() - v.getHeight() - TCApp.getBottomBarHeight()
							+ ribbonRootPadding) {
						int end = (moveRibbonLayout.getHeight() - v.getHeight() - TCApp.getBottomBarHeight())
								+ ribbonRootPadding;
						layoutParams.topMargin = end;
					} else {
						layoutParams.topMargin = y - _yDelta;
					}

					v.setLayoutParams(layoutParams);
					break;

				default:

					break;
			}

			moveRibbonLayout.invalidate();

			// Every event is consumed, so the rest of the touch stream keeps arriving here for the
			// drag.
			return true;
		}
	};

}
