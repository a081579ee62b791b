/*
 * Hosts a screen for controlling lights and scenes: a main list fragment and a notification pane,
 * each in its own child container, and a current screen type that chooses which list is loaded and
 * what a touch does. Startup runs in order: onCreateView creates m_comm and calls init, init
 * queues CMD_LGLIGHT_ASYNC_LOAD, handleWorkThread loads the title off the UI thread, then
 * MSG_LGLIGHT_SHOW_MAIN installs the LGLightLights main fragment. showList is the central refresh:
 * it fetches the list for nTypeScreen into arrInfo on mCommThread, then posts a UI update. Touch,
 * slider and long-press callbacks change nTypeScreen or send requests through m_comm, and
 * ShowNotiPage builds numbered dialogs whose buttons NotiHandler handles.
 */
package com.bratevo.tcandroid.module.lglight;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.module.lglight.data.ClassLGLightData;
import com.bratevo.tcandroid.module.lglight.data.LGLightComm;
import com.bratevo.tcandroid.viewtype.DefaultFragment;
import com.bratevo.tcandroid.viewtype.EventFragment;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Timer;

public class LGLightMainModule extends EventFragment
{
	/**
	 * Command id queued by init through setThreadEvent and matched in handleWorkThread to load the
	 * title.
	 */
	public static final int CMD_LGLIGHT_ASYNC_LOAD = 300;
	private static final int MSG_LGLIGHT_INDEX_START = 2200;
	/**
	 * UI message posted with SetUiTimer once the title load finishes, whether or not it succeeded;
	 * handleUIMessage answers it by installing the main fragment.
	 */
	public static final int MSG_LGLIGHT_SHOW_MAIN = 2200;
	/**
	 * Screen ids stored in nTypeScreen: 0 to 2 are light screens, 3 to 5 are scene screens, and 6
	 * adjusts the light levels of the selected scene.
	 */
	public static final int SCREEN_LIGHTS = 0;
	public static final int SCREEN_LIGHTS_ADJUST = 6;
	public static final int SCREEN_LIGHTS_ROOMS = 2;
	public static final int SCREEN_LIGHTS_SHARED = 1;
	public static final int SCREEN_SCENES = 3;
	public static final int SCREEN_SCENES_ROOMS = 5;
	public static final int SCREEN_SCENES_SHARED = 4;

	public String strTitle = null; // 제목

	/**
	 * Read from the fragment arguments in init: 1 starts on SCREEN_LIGHTS and any other value
	 * starts on SCREEN_SCENES. It is also passed to getTitleLabel.
	 */
	public int nControlType = 1; //전달받은
	public String strControlTypeName = ""; //방마다 들어가는 이름
	/**
	 * Current screen. It selects the m_comm list call in GetListDataAndUIUpdate and the request
	 * each touch or slider handler sends.
	 */
	public int nTypeScreen = -1;
	public int nTypeScreenOld = -1;
	/**
	 * The list currently shown. GetListDataAndUIUpdate replaces it with each fetch result, setData
	 * hands it out, and onDestroyView sets it to null.
	 */
	private ArrayList<ClassLGLightData> arrInfo = null;
	/**
	 * Room used for light and scene requests. It starts from the arguments and changes when a room
	 * item is chosen; the shared screens send -1 in its place.
	 */
	private int nRoomID = 0;
	public String strRoomName = ""; //방마다 들어가는 이름
	public LGLightComm m_comm = null;
	public int nPageDetail = 0;
	/**
	 * Index of the last notification requested. NotiHandler reads it to decide what a button press
	 * means.
	 */
	public int nNotiPage = 0;
	public boolean bIsOpenMenu = false;

	/**
	 * Item last touched in onTouchSceneItem. The adjust screen, editSceneInfo and
	 * setAllLightOffInRoom all read it, so it must be set before any of them runs.
	 */
	ClassLGLightData SelectedInfo = null;

	public boolean bIsChildResumed = false;



	/**
	 * The only background thread used by showList and onTouchLightItem. showList returns before
	 * fetching while it is non-null. Each thread clears the field in finally only if the field
	 * still refers to that thread, so a replaced thread cannot null out its successor.
	 */
	public Thread mCommThread;

	public LGLightLights mMainView;

	public DefaultFragment mNotifView;
	private View mRoot;
	private View id_lglight_main;
	private View id_lglight_notif;

	private Timer mOverlayTimer = null;
	private Timer mTimer = null;
	/**
	 * Runs on the UI thread through SetUiRunnable. QUIT removes the fragment, DETACHED hides the
	 * main container and drops mMainView, and any other state adopts the fragment as mMainView and
	 * shows the container. The cast holds because handleUIMessage only ever passes LGLightLights.
	 */
	private DefaultFragment.OnFragmentStateListener mMainFragmentStateListener = new DefaultFragment.OnFragmentStateListener()
	{
		@Override
		public void onState(DefaultFragment fragment, ITCData.FragmentState state)
		{
			final DefaultFragment fragment_ = fragment;
			final ITCData.FragmentState state_ = state;
			SetUiRunnable(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						if (state_ == ITCData.FragmentState.QUIT)
						{
							FragmentTransaction mFragmentTransaction = getChildFragmentManager().beginTransaction();
							mFragmentTransaction.remove(fragment_);
							mFragmentTransaction.commitAllowingStateLoss();

						}
						else if (state_ == ITCData.FragmentState.DETACHED)
						{
							id_lglight_main.setVisibility(View.GONE);
							mMainView = null;
						}
						else
						{
							mMainView = (LGLightLights) fragment_;
							id_lglight_main.setVisibility(View.VISIBLE);
						}
					}
					catch (Exception e)
					{
						log.e("mMainFragmentStateListener() " + e.getMessage());
						e.printStackTrace();
					}

					log.print("mMainFragmentStateListener  fragment : " + String.valueOf(fragment_) + " state : " + String.valueOf(state_));
				}
			});
		}
	};

	/**
	 * Same pattern for the notification pane. mNotifView being non-null is what quit and
	 * ShowNotiPage use to tell that a notification is showing.
	 */
	private DefaultFragment.OnFragmentStateListener mNotifFragmentStateListener = new DefaultFragment.OnFragmentStateListener()
	{
		@Override
		public void onState(DefaultFragment fragment, ITCData.FragmentState state)
		{
			final DefaultFragment fragment_ = fragment;
			final ITCData.FragmentState state_ = state;
			SetUiRunnable(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						if (state_ == ITCData.FragmentState.QUIT)
						{
							FragmentTransaction mFragmentTransaction = getChildFragmentManager().beginTransaction();
							mFragmentTransaction.remove(fragment_);
							mFragmentTransaction.commitAllowingStateLoss();

						}
						else if (state_ == ITCData.FragmentState.DETACHED)
						{
							id_lglight_notif.setVisibility(View.GONE);
							mNotifView = null;
						}
						else
						{
							mNotifView = (DefaultFragment) fragment_;
							id_lglight_notif.setVisibility(View.VISIBLE);
						}
					}
					catch (Exception e)
					{
						log.e("mPopupFragmentStateListener() " + e.getMessage());
						e.printStackTrace();
					}
					log.print("mPopupFragmentStateListener  fragment : " + String.valueOf(fragment_) + " state : " + String.valueOf(state_));
				}
			});

		}
	};

	public boolean bIsHold = false; // 씬을 동작시킬때 버튼이 눌려진 상태를 판별하기 위한 변수임.

	/**
	 * what 0 arrives 4 s after a scene is pressed, and what 1 arrives 2 s after a light room is
	 * pressed. Each sets bIsHold first. what 2 arrives when a fetched list was empty and moves one
	 * step down a fallback chain, then reloads: 0 goes to 1 then 2, and 3 goes to 4 then 5. Room
	 * screens and the adjust screen return without reloading, so the chain stops there.
	 */
	public Handler m_Handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0:
					bIsHold = true;
					log.print("4초가 지났습니다 - 메시지창을 띄우자!");
					playBeep();
					ShowNotiPage(1);

					break;
				case 1:
					bIsHold = true;
					log.print("2초가 지났습니다 - 방안의 모든 불 끄자!");
					playBeep();
					setAllLightOffInRoom();

					break;
				case 2:// 조회된 값이 없다면~
				{
					switch (nTypeScreen)
					{
						case SCREEN_LIGHTS:
							nTypeScreen = SCREEN_LIGHTS_SHARED;
							break;

						case SCREEN_LIGHTS_SHARED:
							nTypeScreen = SCREEN_LIGHTS_ROOMS;
							break;

						case SCREEN_SCENES:
							nTypeScreen = SCREEN_SCENES_SHARED;
							break;

						case SCREEN_SCENES_SHARED:
							nTypeScreen = SCREEN_SCENES_ROOMS;
							break;

						default:
							return;
					}

					showList();
				}
				break;

				default:
					break;
			}
		}
	};

	/**
	 * Screen saved before entering SCREEN_LIGHTS_ADJUST. The cancel button and the OK on
	 * notification page 2 restore it.
	 */
	public int nTypeScreenBefore = -1;

	/**
	 * Page 1 is the long-press confirmation, where buttonTag 1 saves the current screen and opens
	 * the adjust screen. Page 2 is the saved-level notice and returns to the saved screen. Every
	 * other page only closes the notification.
	 */
	public NotificationList.OnNotiListener NotiHandler = new NotificationList.OnNotiListener()
	{

		@Override
		public void onNotiClicked(int buttonTag)
		{
			log.print(String.format("onNotiClicked(%d)", buttonTag));
			bIsHold = false;
			playBeep();
			closeNotif();

			switch (nNotiPage)
			{
				case 1:
				{
					if (buttonTag == 1)
					{
						nTypeScreenBefore = nTypeScreen;

						nTypeScreen = SCREEN_LIGHTS_ADJUST;
						showList();
					} // end if
				}
				break;

				case 2:
				{
					nTypeScreen = nTypeScreenBefore;
					showList();
				}
				break;

				default:
					break;
			}

		}// end onNotiClicked

		@Override
		public void onNotiCloseTimeOut()
		{
			log.print("onNotiCloseTimeOut()");

		}
	};

	public LGLightMainModule()
	{
		super(true);
	}

	/**
	 * Runs after the title fetch. It shows a new main fragment and clears the status bar page
	 * info.
	 */
	@Override
	public void handleUIMessage(Message msg)
	{
		if (msg.what == MSG_LGLIGHT_SHOW_MAIN)
		{
			updateMainView(new LGLightLights(this));
			TCApp.getStatusBar().setPageInfo(null);
		}
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		mRoot = inflater.inflate(R.layout.lglight_module_main, container, false);
		id_lglight_main = mRoot.findViewById(R.id.id_lglight_main);
		id_lglight_notif = mRoot.findViewById(R.id.id_lglight_notif);

		// m_comm must exist before init, because the command init queues calls
		// m_comm.getTitleLabel.
		m_comm = new LGLightComm(this);

		init();
		return mRoot;
	}

	@Override
	public boolean quit()
	{
		// An open notification takes the quit first, so back closes the dialog rather than the
		// module.
		if (mNotifView!=null)
		{
			return mNotifView.quit();
		}
		return super.quit();
	}


	public void handleWorkThread(int nCmd, Object object)
	{

		log.print("cmd : " + nCmd);
		switch (nCmd)
		{
			case CMD_LGLIGHT_ASYNC_LOAD:
			{
				try
				{
					strTitle = m_comm.getTitleLabel(nControlType, nRoomID);
				}
				catch (Exception e)
				{
					log.e("handleWorkThread() " + e.getMessage());
					e.printStackTrace();
				}
				finally
				{
					// This is in finally so the main fragment appears even when the title request
					// throws; strTitle then keeps its earlier value, null on first load.
					SetUiTimer(MSG_LGLIGHT_SHOW_MAIN, 0, null);
				}
			}
			break;
		}
	}


	@Override
	public void dispatchTouchEvent(MotionEvent event)
	{
		// Any touch resets nActionCnt to 3 and pauses m_comm while a finger is down.
		// GetListDataAndUIUpdate with bisContinueAction true redraws only once nActionCnt is 0 or
		// below, so recent touches hold off those redraws.
		m_comm.nActionCnt = 3;
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			m_comm.bIsPause = true;
		}
		else if (event.getAction() == MotionEvent.ACTION_UP)
		{
			m_comm.bIsPause = false;
		}
	}

	@Override
	public void updateView()
	{

	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Pending long-press and empty-list messages are dropped so they cannot act on a view that
		// is gone.
		m_Handler.removeCallbacksAndMessages(null);
		if (arrInfo != null)
		{
			arrInfo.clear();
		}
		arrInfo = null;
		if(mNotifView!=null)
		{
			mNotifView.quit();
		}
		mNotifView = null;

		if(mMainView!=null)
		{
			mMainView.quit();
		}
		mMainView = null;
		m_comm.finalize2();
		if (mCommThread != null){
			mCommThread.interrupt();
		}
		mCommThread = null;
	}

	private void init()
	{
		log.print("init");

		mCore.m_nCurrModule = 22;

		nControlType = mData.getInt("nControlType", 1);
		strControlTypeName = mData.getString("strControlTypeName");
		nRoomID = mData.getInt("nRoomID", 0);
		strRoomName = mData.getString("szRoomName");

		log.print("strControlTypeName"+strControlTypeName);

		// Any nControlType other than 1, including 0, opens the scene screen.
		if (nControlType == 1)
			nTypeScreen = SCREEN_LIGHTS;
		else
			nTypeScreen = SCREEN_SCENES;

		arrInfo = new ArrayList<ClassLGLightData>();

		setThreadEvent(CMD_LGLIGHT_ASYNC_LOAD);
	}

	public void playBeep()
	{
		mCore.PlayHapticBeep();
	}

	private void updateMainView(Fragment fragment)
	{
		log.print("LGLightMainModule updateMainView getActivity().isFinishing() : " + getActivity().isFinishing());
		log.print("LGLightMainModule updateMainView fragment : " + fragment);
		// The listener is attached before the commit so the fragment can report its states.
		// commitAllowingStateLoss keeps the commit from throwing if the activity has already saved
		// its state.
		if (!getActivity().isFinishing() && fragment != null)
		{
			final Fragment fragment_ = fragment;
			FragmentManager mFm = getChildFragmentManager();
			if (fragment_!=null)
			{
				((DefaultFragment) fragment_).setOnFragmentStateListener(mMainFragmentStateListener);

				FragmentTransaction mFragmentTransaction = mFm.beginTransaction();
				mFragmentTransaction.replace(R.id.id_lglight_main, fragment_);
				mFragmentTransaction.commitAllowingStateLoss();
			}
		}
	}


	private void updateNotifView(DefaultFragment fragment)
	{
		if (!getActivity().isFinishing() && fragment!=null)
		{
			final DefaultFragment fragment_ = fragment;
			FragmentManager mFm = getChildFragmentManager();
			if (fragment_!=null)
			{
				// Registers the pane listener, which sets mNotifView when the fragment reports a
				// non-detached state.
				fragment_.setOnFragmentStateListener(mNotifFragmentStateListener);

				FragmentTransaction mFragmentTransaction = mFm.beginTransaction();
				mFragmentTransaction.replace(R.id.id_lglight_notif, fragment_);
				mFragmentTransaction.commitAllowingStateLoss();
			}

		}
	}

	//xml 명령들처리
	public void onTouch(int nViewId, int nEvent)
	{

		log.print("onTouch()");
		// Event 0 only beeps; event 1 acts on the view id.
		switch (nEvent)
		{

			case 0: // ACTION_DOWN
			{
				playBeep();
			}
			break;

			case 1: // ACTION_UP
			{
				switch (nViewId)
				{
					// 처음 메인 화면에서 뒤로가기
					// 핸드폰 뒤로가기 버튼눌렀을 경우
					case R.id.ibtn_exit:
					{
						quit();
					}
					break;

					// 메인화면의 메뉴를 눌렀을 경우.
					case R.id.ibtn_menu:
					case R.id.ibtn_menu_:
					{
						// The menu buttons toggle the popup, so pressing twice opens and then
						// closes it.
						bIsOpenMenu = !bIsOpenMenu;
						if (bIsOpenMenu)
						{
							mMainView.openPopupMenu(strRoomName);
						}
						else
						{
							mMainView.closePopupMenu();
						}
					}
					break;

					case R.id.ibtn_cancel:
					{
						// On the adjust screen cancel goes back to the saved screen; on any other
						// screen it quits the module.
						if (nTypeScreen == SCREEN_LIGHTS_ADJUST)
						{
							nTypeScreen = nTypeScreenBefore;
							showList();
						} // end if
						else
						{
							quit();
						} // end else
					}
					break;

					case R.id.ibtn_save:
					{
						editSceneInfo();
					}
					break;

					case R.id.iv_popup3_fisrt:
					{
						// The first popup item switches between a main screen and its shared
						// screen; for example, SCREEN_LIGHTS (0) goes to SCREEN_LIGHTS_SHARED (1),
						// while 1 or 2 go back to 0.
						switch (nTypeScreen)
						{
							case SCREEN_LIGHTS:
								nTypeScreen = SCREEN_LIGHTS_SHARED;
								break;

							// 공유 조명 또는 방 선택 화면 --> 조명 화면
							case SCREEN_LIGHTS_SHARED:
							case SCREEN_LIGHTS_ROOMS:
								nTypeScreen = SCREEN_LIGHTS;
								break;

							// 방 선택 또는 공유 씬 화면 --> 씬 화면
							case SCREEN_SCENES_ROOMS:
							case SCREEN_SCENES_SHARED:
								nTypeScreen = SCREEN_SCENES;
								break;

							// 씬 화면 --> 공유 씬 화면
							case SCREEN_SCENES:
								nTypeScreen = SCREEN_SCENES_SHARED;
								break;

							default:
								break;
						} // end switch()

						showList();

						// 팝업 닫아주기~
						bIsOpenMenu = false;
						mMainView.closePopupMenu();

					}
					break;

					case R.id.iv_popup3_second:
					{
						// The second popup item goes toward the rooms screen, for example 0 or 1
						// to 2, and from a rooms screen back to the shared screen, for example 5
						// to 4.
						switch (nTypeScreen)
						{
							case SCREEN_LIGHTS:
								nTypeScreen = SCREEN_LIGHTS_ROOMS;
								break;

							// 조명 방 --> 컨트롤 하고자 하는 방을 선택
							case SCREEN_LIGHTS_SHARED:
								nTypeScreen = SCREEN_LIGHTS_ROOMS;
								break;

							// 씬 기본 화면.
							case SCREEN_SCENES:
								nTypeScreen = SCREEN_SCENES_ROOMS;
								break;

							// 방 보여줌
							case SCREEN_SCENES_SHARED:
								nTypeScreen = SCREEN_SCENES_ROOMS;
								break;

							case SCREEN_LIGHTS_ROOMS:
								nTypeScreen = SCREEN_LIGHTS_SHARED;
								break;

							// 씬 Shared 보여줌
							case SCREEN_SCENES_ROOMS:
								nTypeScreen = SCREEN_SCENES_SHARED;
								break;

							default:
								break;
						}
						showList();

						// 팝업 닫아주기~
						bIsOpenMenu = false;
						mMainView.closePopupMenu();
					}
					break;


					default:
						break;
				}
			}
			break;

			default:
				break;
		}
	}

	public void onTouchLightItem(final ClassLGLightData info, int nEvent, final boolean bUseBeforeLightBrightness)
	{

		log.print("onTouchLightItem() - " + nEvent);
		switch (nEvent)
		{
			case 0: // ACTION_DOWN
			{

			}
			break;

			case 1: // ACTION_UP
			{
				// A new toggle interrupts any running request thread and takes its place in
				// mCommThread.
				if (mCommThread != null)
				{
					mCommThread.interrupt();
				}
				mCommThread = null;

				mCommThread = new Thread(new Runnable()
				{
					public void run()
					{
						try
						{
							ShowWaiting();
							int nResult = -1;

							// Flag 1 asks to restore the level the light had before, and 0 asks to
							// switch it off.
							int nBeforeFlag = bUseBeforeLightBrightness ? 1 : 0;
							switch (nTypeScreen)
							{
								case SCREEN_LIGHTS:
									nResult = m_comm.SetGroupInfo(nRoomID, info.byItemType, info.nId, 1, nBeforeFlag, 1);
									break;

								case SCREEN_LIGHTS_SHARED:
									nResult = m_comm.SetGroupInfo(-1, info.byItemType, info.nId, 1, nBeforeFlag, 1);
									break;

								// do nothing
								case SCREEN_LIGHTS_ROOMS:
									break;
								case SCREEN_LIGHTS_ADJUST:
									nResult = m_comm.SetBulbValue(info.byItemType, info.nId, 1, nBeforeFlag, 1);
									break;
								default:
									break;
							}

							// A negative result, or none because the rooms screen sends nothing,
							// applies the change locally. Example: level 70 with flag 0 saves 70
							// and shows 0; a later toggle with flag 1 shows 70 again. A
							// non-negative result is taken as the new level.
							if (nResult < 0)
							{
								if (bUseBeforeLightBrightness)
								{
									info.nLightBrightness = info.nSavedLightBrightness;
								}
								else
								{
									info.nSavedLightBrightness = info.nLightBrightness;
									info.nLightBrightness = 0;
								}
							}
							else
							{
								info.nLightBrightness = nResult;
							}

							mMainView.onUIUpdate();
						}
						catch (Exception e)
						{
							log.e("onTouchLightItem() " + e.getMessage());
						}
						finally
						{
							HideWaiting();
							if (mCommThread == Thread.currentThread()) mCommThread = null;
						}
					}
				});
				mCommThread.start();

				playBeep();
			}
			break;

			default:
				break;
		}
	}

	/**
	 * Every slider move sends its value with last flag 0 and keeps m_comm paused;
	 * onStopTrackingTouch sends the final value with flag 1 and resumes.
	 */
	public void onProgressChanged(ClassLGLightData info, int i, int nValue)
	{
		log.print("onProgressChanged() : " + nValue);
		m_comm.bIsPause = true;

		setBulbValueFromTrackingTouch(info, i, nValue, 0);
	}

	public void onStartTrackingTouch(ClassLGLightData info, int i, int nValue)
	{
		m_comm.bIsPause = true;

	}

	public void onStopTrackingTouch(ClassLGLightData info, int i, int nValue)
	{
		log.print("onStopTrackingTouch() : " + nValue);
		m_comm.bIsPause = false;

		setBulbValueFromTrackingTouch(info, i, nValue, 1);
	}

	public void setBulbValueFromTrackingTouch(final ClassLGLightData info, int nIndex, final int nValue, final int nLastValue)
	{
		setThreadRunnable(new Runnable()
		{
			public void run()
			{
				try
				{
					// Mirrors the screen switch in onTouchLightItem, but with mode 0 and the
					// slider value instead of a toggle; the rooms screen sends nothing.
					switch (nTypeScreen)
					{
						case SCREEN_LIGHTS:
							m_comm.SetGroupInfo(nRoomID, info.byItemType, info.nId, 0, nValue, nLastValue);
							break;

						case SCREEN_LIGHTS_SHARED:
							m_comm.SetGroupInfo(-1, info.byItemType, info.nId, 0, nValue, nLastValue);
							break;

						case SCREEN_LIGHTS_ROOMS:
							break;

						case SCREEN_LIGHTS_ADJUST:
							m_comm.SetBulbValue(info.byItemType, info.nId, 0, nValue, nLastValue);
							break;
						default:
							break;
					}

				}
				catch (Exception e)
				{
					log.e("setBulbValueFromTrackingTouch() " + e.getMessage());
				}

			}
		});

		playBeep();

	}

	//이벤트를 제어한다.
	public void onTouchSceneItem(View v, int nEvent, int nPosition)
	{
		log.print("onTouchSceneItem() "+nEvent);

		// SelectedInfo is replaced on every event, including down, from the position in the
		// current arrInfo.
		SelectedInfo = arrInfo.get(nPosition);

		switch (nTypeScreen)
		{
			// 씬 화면 갱신을 해준다.
			case SCREEN_SCENES:
			case SCREEN_SCENES_SHARED:
			{
				switch (nEvent)
				{
					case MotionEvent.ACTION_DOWN:
						bIsHold = false;
						// Arms the 4 s long press. If it fires, bIsHold makes the matching
						// ACTION_UP skip activating the scene.
						m_Handler.sendEmptyMessageDelayed(0, 4000);

						break;

					case MotionEvent.ACTION_UP:
					{
						m_Handler.removeMessages(0);

						if (bIsHold)
						{
							log.print("bIsHold == true then pass~~");
							return;
						}

						setThreadRunnable(new Runnable()
						{
							public void run()
							{
								try
								{
									ShowWaiting();
									// Activates the touched scene in nRoomID. Item touches on the
									// main view are re-enabled in finally whether or not the
									// request worked.
									m_comm.SetSceneInfo(nRoomID, SelectedInfo.nId);
								}
								catch (Exception e)
								{
									log.e("onTouchSceneItem() "+e.getMessage());
									HideWaiting();
								}
								finally
								{
									HideWaiting();
									mMainView.setListItemTouchAble(true);
								}

							}
						});

						playBeep();
					}
					break;

					// 누름 이외의 이벤트는 길게 누르기 대기를 취소한다.
					default:
						m_Handler.removeMessages(0);
						break;
				}

			}
			break;

			// 씬 기본 화면 한화면에서 디테일 화면으로 넘어갈 때 사용.
			case SCREEN_SCENES_ROOMS:
				// 씬의 방 정보를 받아와서 사용자가 선택함으로서 그 방안의 씬리스트들을 보여준다.
				switch (nEvent)
				{
					case MotionEvent.ACTION_UP:
						playBeep();
						nTypeScreen = SCREEN_SCENES;
						// Choosing a scene room makes that room current and loads its scene list.
						nRoomID = SelectedInfo.nId;
						strRoomName = SelectedInfo.strValue;

						showList();
						break;
				}
				break;

			case SCREEN_LIGHTS_ROOMS:
				// 조명의 방 정보를 받아와서 사용자가 선택합으로서 조명 화면이 나오게 한다.
				switch (nEvent)
				{
					// 아래부분이 onClick()과 같다.
					case MotionEvent.ACTION_DOWN:
						bIsHold = false;
						// Arms the 2 s all-lights-off long press. ACTION_UP cancels it and still
						// opens the room, because this branch does not check bIsHold.
						m_Handler.sendEmptyMessageDelayed(1, 2000);

						break;

					case MotionEvent.ACTION_UP:
					{
						m_Handler.removeMessages(1);
						playBeep();

						nTypeScreen = SCREEN_LIGHTS;
						nRoomID = SelectedInfo.nId;
						strRoomName = SelectedInfo.strValue;

						showList();
					}
					break;

					// 누름 이외의 이벤트는 길게 누르기 대기를 취소한다.
					default:
						m_Handler.removeMessages(1);
						break;
				}
				break;

			default:
				break;
		}

	}

	private void editSceneInfo()
	{

		setThreadRunnable(new Runnable()
		{
			public void run()
			{
				try
				{
					ShowWaiting();
					// Sends the edited light levels of the selected scene. Success shows page 2
					// with the scene name; an exception shows page 3 with its message.
					m_comm.EditSceneInfo(nRoomID, SelectedInfo, arrInfo);
					ShowNotiPage(2, SelectedInfo.strValue);
				}
				catch (Exception e)
				{
					log.e("editSceneInfo() "+e.getMessage());
					HideWaiting();
					ShowNotiPage(3, e.getMessage());
				}
				finally
				{
					HideWaiting();
				}
			}
		});
	}

	private void setAllLightOffInRoom()
	{

		setThreadRunnable(new Runnable()
		{
			public void run()
			{
				try
				{
					// Turns off every light in the selected room; a failure shows page 5.
					m_comm.SetLightRoomValue(SelectedInfo.nId, 1, 0);
				}
				catch (Exception e)
				{
					log.e("setAllLightOffInRoom() "+e.getMessage());
					HideWaiting();
					ShowNotiPage(5);
				}
				finally
				{

					HideWaiting();
				}
			}
		});
		// Called after queuing the runnable, so the waiting indicator may be shown after the work
		// has started.
		ShowWaiting();
	}

	public void showList()
	{
		// The title and the header are refreshed on every call, even when a fetch is already
		// running and this call skips its own fetch.
		mMainView.setTextTitle(strTitle);

		if (nTypeScreen == SCREEN_LIGHTS_ADJUST)
		{
			// The adjust screen is headed by the scene name, every other screen by the room name.
			mMainView.setUI(SelectedInfo.strValue);
		}
		else
		{
			mMainView.setUI(strRoomName);
		}

		if (mCommThread != null)	return;

		ShowWaiting();
		log.print("showList() ++");
		// 기존 데이터를 Clear 시킨다.
		m_comm.StopUIUpdate();

		// Updates stop and the old list is cleared before the new fetch, so a stale list is not
		// refreshed while loading.
		arrInfo.clear();
		mCommThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					if (isStopFragment()) return;

					GetListDataAndUIUpdate(false);

					// An empty result sends handler message 2 after 10 ms to try the next fallback
					// screen. Only the two light-list screens restart periodic updates.
					if (arrInfo.size() == 0)
					{
						m_Handler.sendEmptyMessageDelayed(2, 10);
					}
					else
					{
						switch (nTypeScreen)
						{
							case SCREEN_LIGHTS:
							case SCREEN_LIGHTS_SHARED:
								m_comm.StartUIUpdate();
								break;
							default:
								break;
						}
					}
				}
				catch (Exception e)
				{
					log.e("showList() " + e.getMessage());
					e.printStackTrace();
					ShowNotiPage(6);
				}
				finally
				{
					HideWaiting();
					if (mCommThread == Thread.currentThread()) mCommThread = null;
					log.print("showList() --");
				} ////end finally
			}
		});
		mCommThread.start();

	}

	public void GetListDataAndUIUpdate(boolean bisContinueAction) throws Exception
	{
		log.print("GetListDataAndUIUpdate()");
		// Each screen replaces arrInfo with a new list. The adjust screen also activates the
		// selected scene so its lights show the levels being edited.
		switch (nTypeScreen)
		{
			case SCREEN_LIGHTS:
				arrInfo = m_comm.getLightsList(nRoomID);
				break;
			case SCREEN_LIGHTS_SHARED:
				arrInfo = m_comm.getSharedLightList();
				break;
			case SCREEN_LIGHTS_ROOMS:
				arrInfo = m_comm.getLightRoomsList();
				break;
			case SCREEN_SCENES_ROOMS:
				arrInfo = m_comm.getSceneRoomsList();
				break;
			case SCREEN_SCENES_SHARED:
				arrInfo = m_comm.getSharedSceneList();
				break;
			case SCREEN_SCENES:
				arrInfo = m_comm.getScenesList(nRoomID);
				break;
			case SCREEN_LIGHTS_ADJUST:
				arrInfo = m_comm.getSceneLightList(nRoomID, SelectedInfo.nId);
				m_comm.SetSceneInfo(nRoomID, SelectedInfo.nId);
				break;
			default:
				break;
		}

		SetUiRunnable(new Runnable()
		{
			@Override
			public void run()
			{
				if (isStopFragment()) return;
				// false redraws the whole list with showData; true only refreshes values, and only
				// once nActionCnt has dropped to 0 or below.
				if (!bisContinueAction)
				{
					mMainView.showData();
				}
				else
				{
					log.print("*--- m_comm.nActionCnt = " + m_comm.nActionCnt);
					if (m_comm.nActionCnt <= 0)
					{
						log.print("asdfasdfasdfasdf");
						mMainView.onUIUpdate();
					}
				}

			}
		});
		log.print("GetListDataAndUIUpdate() - end");
	}

	//  Adapter에게 전달하는 실제 데이터
	public Object setData()
	{
		// Returns the current list reference. A fetch assigns a new list, so a holder of an older
		// reference does not see newer data.
		return arrInfo;
	}

	public ArrayList<?> setArrayData()
	{
		return null;
	}

	/*===================================================================================================
	 * Notification View
	 *==================================================================================================*/
	public void ShowNotiPage(Hashtable<String, Object> INPUT)
	{
		log.print("ShowNotiPage()");

		SetUiRunnable(new Runnable()
		{
			@Override
			public void run()
			{
				// Skips showing anything once the fragment is stopping.
				if (isStopFragment())
				{
					log.print("ShowNotiPage() this.bIsDestroying == true");
					return;
				}

				nPageDetail = 1;

				log.print("===");
				log.print(String.format("[%s]", INPUT.get("content").toString()));
				log.print("===");

				// notiType is read through its string form, so the map must contain content and
				// notiType; only indexes 1 to 6 of the int overloads fill them.
				int notiType = Integer.parseInt(INPUT.get("notiType").toString());

				// A pane of the same type that is already open has its contents reset in place;
				// any other pane is closed and replaced with a new one.
				if (mNotifView instanceof NotificationList && notiType == ((NotificationList) mNotifView).m_iListType)
				{
					// 이미 Noti창이 열려있어 데이터만 다시 세팅!!
					log.print("Noti 창이 열려있어 데이터만 다시 세팅!!");
					((NotificationList) mNotifView).SetMsg(INPUT);
				}
				else
				{
					if (mNotifView instanceof NotificationList)
					{
						log.print("=== 2 1");
						closeNotif();
					}

					log.print("=== 2 2");
					NotificationList m_Noti = new NotificationList(LGLightMainModule.this);
					m_Noti.SetMsg(INPUT);

					updateNotifView(m_Noti);
				}

				log.print("ShowNotiPage() - end");
			}
		});
	}

	public void ShowNotiPage(int nIdx)
	{
		ShowNotiPage(nIdx, null);
	}

	public void ShowNotiPage(int nIdx, Object param)
	{
		log.print(String.format("ShowNotiPage(%d)", nIdx));
		// Recorded before the dialog is shown so NotiHandler can tell which page a button belongs
		// to.
		nNotiPage = nIdx;

		Hashtable<String, Object> INPUT = new Hashtable<String, Object>();
		switch (nIdx)
		{
			case 1:
			{
				// Page 1 is the only two-button dialog: notiType 2 with a 30000 ms timeout. The
				// others use notiType 1, one button and timeout -1. Pages 2 and 3 need a non-null
				// param.
				INPUT.put("nTimeOut", 30000);
				INPUT.put("notiType", 2);

				INPUT.put("title", "Confirmation");
				INPUT.put("content", "Are you sure you want to change the light level of this scene?");

				INPUT.put("btn1", "Yes");
				INPUT.put("btn1_comment", "Change the light level");

				INPUT.put("btn2", "No");
				INPUT.put("btn2_comment", "Do not change the light level");
			}
			break;

			case 2:
			{
				INPUT.put("nTimeOut", -1);
				INPUT.put("notiType", 1);

				INPUT.put("title", "Notification");
				INPUT.put("content", String.format("A new light level has been saved for\n\"%s\"", param.toString()));

				INPUT.put("btn1", "OK");
			}
			break;

			case 3:
			{
				INPUT.put("nTimeOut", -1);
				INPUT.put("notiType", 1);

				INPUT.put("title", "Error");
				INPUT.put("content", String.format("%s", param.toString()));

				INPUT.put("btn1", "OK");
			}
			break;

			case 4:
			{
				INPUT.put("nTimeOut", -1);
				INPUT.put("notiType", 1);

				INPUT.put("title", "Notification");
				INPUT.put("content", String.format("Success to turn off all the lights in this Room."));

				INPUT.put("btn1", "OK");
			}
			break;

			case 5:
			{
				INPUT.put("nTimeOut", -1);
				INPUT.put("notiType", 1);

				INPUT.put("title", "Error");
				INPUT.put("content", String.format("Failed to urn off all the lights in this Room."));

				INPUT.put("btn1", "OK");
			}
			break;

			case 6:
			{
				INPUT.put("nTimeOut", -1);
				INPUT.put("notiType", 1);

				INPUT.put("title", "Error");
				INPUT.put("content", String.format("Failure to request data."));

				INPUT.put("btn1", "OK");
			}
			break;
		}
		ShowNotiPage(INPUT);

		log.print(String.format("ShowNotiPage(%d) - end", nIdx));
	}

	public void exitOverlayTimer()
	{
		// Cancels the timer and nulls it, so repeat calls do nothing.
		if (mOverlayTimer != null)
		{
			mOverlayTimer.cancel();
			mOverlayTimer = null;
		}
	}

	/*===================================================================================================
	 * Member timer
	 *==================================================================================================*/
	public void exitTimer()
	{

		// Same pattern as exitOverlayTimer, for mTimer.
		if (mTimer != null)
		{
			mTimer.cancel();
			mTimer = null;
		}
	}

	/*===================================================================================================
	 * Noti관련해서 메소드들
	 *==================================================================================================*/
	public void closeNotif()
	{
		// mNotifView is cleared only by the pane listener when the fragment reports DETACHED, not
		// here.
		if (mNotifView != null) mNotifView.quit();
	}
}
