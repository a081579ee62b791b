/*
 * Shows the rooms as pages in a ViewPager and runs room commands off the UI thread. init() shows a
 * waiting view and queues CMD_ROOMS_ASYNC_LOAD. handleWorkThread then reads the room manager's
 * data, works out page and font sizes, fills the shared sRoomInfoMap and posts
 * MSG_ROOMS_SHOW_VIEWPAGER. handleUIMessage answers that by building the adapter and page
 * indicator, and it sets isCompleted, which gates reloads and volume refreshes. Room clicks go
 * from UI messages to worker commands that select a room or its now-playing device. Light, power
 * and link actions are queued to WorkSendThread, and their results come back on the UI thread to
 * the registered RoomActionListeners.
 */
package com.bratevo.tcandroid.module.room;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.custom.indicator.LPageIndicator;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.data.ITCData.Disp_Room_Obj;
import com.bratevo.tcandroid.data.ITCData.EventInfo;
import com.bratevo.tcandroid.data.ITCData.FragmentState;
import com.bratevo.tcandroid.data.ITCData.Link_Edit_Obj;
import com.bratevo.tcandroid.data.ITCData.Link_Edit_Table;
import com.bratevo.tcandroid.data.ITCData.Meta_Data;
import com.bratevo.tcandroid.data.ITCData.Run_Data_Default;
import com.bratevo.tcandroid.module.room.adapter.RoomAdapter;
import com.bratevo.tcandroid.module.room.data.CRoomInfo;
import com.bratevo.tcandroid.module.room.data.ResultData;
import com.bratevo.tcandroid.module.room.data.RoomLinkInfo;
import com.bratevo.tcandroid.module.volume.VolumeManager;
import com.bratevo.tcandroid.notification.NotificationWait1;
import com.bratevo.tcandroid.utils.TimeCheck;
import com.bratevo.tcandroid.viewtype.DefaultFragment;
import com.bratevo.tcandroid.viewtype.EventFragment;
import com.bratevo.tcandroid.viewtype.ViewType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class RoomMainModule extends EventFragment {
	/**
	 * UI message codes for handleUIMessage, each an offset from 500.
	 */
	static final public int MSG_ROOMS_INDEX_START		    = 500;
	static final public int MSG_ROOMS_SHOW_VIEWPAGER		= MSG_ROOMS_INDEX_START+0;
	static final public int MSG_ROOMS_ROOM_CLICK			= MSG_ROOMS_INDEX_START+1;
	static final public int MSG_ROOMS_NOWPLAYING_CLICK		= MSG_ROOMS_INDEX_START+2;
	static final public int MSG_ROOMS_LINK_BTN_CLICK		= MSG_ROOMS_INDEX_START+3;
	static final public int MSG_ROOMS_UPDATE_VIEW		    = MSG_ROOMS_INDEX_START+4;
	static final public int MSG_ROOMS_UPDATE_VOLUME		    = MSG_ROOMS_INDEX_START+5;

	/**
	 * Values for EventInfo.cmd sent to WorkSendThread; its setEvent queues only LIGHT, POWER and
	 * LINK, so CMD_ROOM_VOLUME is dropped there.
	 */
	static final public int CMD_ROOM_VOLUME			        = 1;
	static final public int CMD_ROOM_LIGHT					= 2;
	static final public int CMD_ROOM_POWER					= 3;
    static final public int CMD_ROOM_LINK					= 4;

	/**
	 * Worker commands reuse the same numbers as the MSG_ codes, for example 501 for both
	 * CMD_ROOMS_SELECT and MSG_ROOMS_ROOM_CLICK; they are told apart only by which handler
	 * receives them.
	 */
	static final public int CMD_ROOMS_ASYNC_LOAD			= MSG_ROOMS_INDEX_START+0;
	static final public int CMD_ROOMS_SELECT				= MSG_ROOMS_INDEX_START+1;
	static final public int CMD_NOWPLAYING_SELECT			= MSG_ROOMS_INDEX_START+2;
	static final public int CMD_ROOMS_ASYNC_RELOAD			= MSG_ROOMS_INDEX_START+3;
	static final public int CMD_ROOMS_UPDATE_VOLUME			= MSG_ROOMS_INDEX_START+4;


	/**
	 * Room and link being edited in the link list; getRoomLinkInfos sets them and playLink passes
	 * them to ModifyRoomLinkTable, so that call must come first.
	 */
	public int m_nTargetRoomID;
    public int m_nTargetLinkID;

    /**
     * Page size in pixels, scaled from the screen width during CMD_ROOMS_ASYNC_LOAD.
     */
    public int mRoomWidth;
    public int mRoomHeight;
    /**
     * Starts at 100, but each load overwrites it with 0.448 times the title height and then lowers
     * it to the smallest per-room size.
     */
    public float mRoomNameFontSize = 100;

    /**
     * True when no loaded room has a link page; the load then shortens pages from 420 to 354
     * reference units.
     */
    public boolean isAllNoDMS = false;

    public RoomManager pRoomManager = null;
    public VolumeManager pVolumeManager = null;


	/**
	 * Becomes true only once the pager is shown; init resets it, so reloads and volume refreshes
	 * are ignored until the next load finishes.
	 */
	private boolean isCompleted = false;
	/**
	 * Page kept across rebuilds; it falls back to 0 when the new adapter has too few pages.
	 */
	private int nActivePage = 0;
	private ArrayList<Integer> mRoomIds = new ArrayList<>();
	private ViewPager mViewPager;
	private LPageIndicator mLPageIndicator;
	private ArrayList<RoomUpdateListener> mRoomUpdateListeners;
	private ArrayList<RoomActionListener> mRoomActionListeners;
	private View mRootView;
	private WorkSendThread mWorkSendThread;
	/**
	 * Room id to room info for the rooms on screen, shared statically; the load rebuilds it, a
	 * reload updates it, getRoomLinkInfos reads it and onDestroyView clears it.
	 */
	public final static Map<Integer, CRoomInfo> sRoomInfoMap = new WeakHashMap<>();

 	/**
 	 * One-shot listener: after the first global layout it logs the root size and removes itself.
 	 */
 	private final ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout()
		{
			log.D( "TCT-4331 RoomMainModule onGlobalLayout" + " rootView w:" + mRootView.getWidth() +", h: "+ mRootView.getHeight() );
			mRootView.getViewTreeObserver().removeOnGlobalLayoutListener( this );
		}
	};

	public NotificationWait1 mShowRoomWait = null;
	/**
	 * Skipped while a download flag is set; otherwise shows the wait notice with a timeout
	 * argument of 10000.
	 */
	public void ShowRoomWait(String szName) {
		if(mCore.m_bDownload)
			return;
		mCore.ShowPleaseWait1(szName, 10000);
	}

    /**
     * Opens as a popup on the panel background.
     */
    public RoomMainModule() {
		super(ViewType.POPUP, R.drawable.background_panel);
	}

    /**
     * The worker step for this command only posts MSG_ROOMS_UPDATE_VOLUME, so the listeners are
     * refreshed on the UI thread.
     */
    public void updateVolume() {
		setThreadEvent(CMD_ROOMS_UPDATE_VOLUME);
	}
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// mViewPager must be found before init(), which hides it; the listener lists are created
		// right after.
		mRootView = inflater.inflate(R.layout.rooms_module_main, container, false);
		mViewPager = mRootView.findViewById(R.id.rooms_viewpager);
		id_room_linked_list = mRootView.findViewById( R.id.id_room_linked_list );
		init();
		mRoomUpdateListeners = new ArrayList<>();
		mRoomActionListeners = new ArrayList<>();

		mRootView.getViewTreeObserver().addOnGlobalLayoutListener( mOnGlobalLayoutListener );
		return mRootView;
	}

	@Override
	public void onResume() {
		super.onResume();
    }

    @Override
	public void onConfigurationChanged( Configuration newConfig )
	{
		super.onConfigurationChanged( newConfig );

		init();
	}

    @Override
    public void dispatchTouchEvent( MotionEvent ev )
    {
        // Only down, up and cancel are logged, with their timing; nothing else is done with the
        // event.
        if ( ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL )
        {
            String strAction = null;
            if ( ev.getAction() == MotionEvent.ACTION_DOWN )
                strAction = "ACTION_DOWN";
            else if ( ev.getAction() == MotionEvent.ACTION_UP )
                strAction = "ACTION_UP";
            else if ( ev.getAction() == MotionEvent.ACTION_CANCEL )
                strAction = "ACTION_CANCEL";

            strAction += "(" + ev.getAction() + ")";

            log.D( "TCT-4331 RoomMainModule dispatchTouchEvent action: "     + strAction
                   + ", x: "          + ev.getX()
                   + ", y: "          + ev.getY()
                   + ", downTime: "   + ev.getDownTime()
                   + ", eventTime: "  + ev.getEventTime()
                   + ", diffTime: "   + ( ev.getEventTime() - ev.getDownTime() ) );
        }
    }

    @Override
	public void onDestroyView() {
		// Tears down the wait notice and the sender thread, drops the action listeners, clears the
		// loading flag and the shared map, then hides the room title and page info.
		super.onDestroyView();
		if (mShowRoomWait != null)
			mShowRoomWait.quit();
		mShowRoomWait = null;

		if (mWorkSendThread != null)
			mWorkSendThread.stopThread();
		mWorkSendThread = null;

        // With the list set to null, RoomActionResult runnables that arrive later skip delivery,
        // because they check for null.
        mRoomActionListeners.clear();
		mRoomActionListeners = null;
		mCore.m_bLoadingRoomlist = false;

		sRoomInfoMap.clear();

        TCApp.getTitleBar().hideRoomTitle();
        TCApp.getStatusBar().setPageInfo(null);
        mViewPager = null;
	}

	private void init() 
	{
        isCompleted = false;
        pRoomManager = mCore.m_pRoomManager;
        pVolumeManager = mCore.m_pVolumeManager;
        mCore.m_nCurrModule = CMD_ROOM_LIGHT;

        mViewPager.setVisibility(View.GONE);
		ShowWaiting();
		setThreadEvent(CMD_ROOMS_ASYNC_LOAD);
	}

	public void selectRoom(Run_Data_Default data) {
		pRoomManager.selectRoom(data);
	}

	public void selectNowPlaying(Run_Data_Default data) {
		pRoomManager.selectNowPlaying(data);
	}

    private View id_room_linked_list;
    /**
     * Replaces the contents of the link-list container with a new RoomsLinkList child and adds it
     * to the back stack. It returns early for a null room or a finishing activity, and
     * commitAllowingStateLoss avoids an exception if state was already saved.
     */
    private void showLinkList( CRoomInfo pRoom ){
		log.print( "showLinkList() " );
        if( getActivity().isFinishing() ){ return; }
        if( pRoom == null ){return;}
        final RoomsLinkList f = new RoomsLinkList(this, pRoom);
        final FragmentManager fm = getChildFragmentManager();
        // The state listener shows or hides the container and removes the fragment when it quits.
        f.setOnFragmentStateListener( mSubFragmentFragmentStateListener );
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace( R.id.id_room_linked_list , f );
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    /**
     * Lists the linkable rooms in DB order, taking only rooms in sRoomInfoMap that have a link
     * page. The target room is disabled and checked, and every other room is enabled and
     * unchecked. A room's link object then overrides this: permanent unchecks, and a positive link
     * id equal to the target checks. The later test wins, so a permanent room whose link id equals
     * the target link 3 ends checked.
     */
    public ArrayList<RoomLinkInfo> getRoomLinkInfos(CRoomInfo o) {
		ArrayList<RoomLinkInfo> arrs = new ArrayList<>();
		m_nTargetRoomID = o.getRoomId();
        m_nTargetLinkID =  o.getLinkID();
		for (Integer roomId : mDBParser.getRooms()) {

            CRoomInfo roomInfo = sRoomInfoMap.get(roomId);
            log.print("[getRoomLinkInfos] sRoomInfoMap.size() : " + sRoomInfoMap.size());
            log.print("[getRoomLinkInfos] roomInfo : " + roomInfo);
            if (roomInfo != null && roomInfo.isHaveLinkPage()) {
				RoomLinkInfo info = new RoomLinkInfo();
				info.setId(roomInfo.getRoomId());
				info.setName(roomInfo.getRoomName());
				boolean isEnable = true;
				if(m_nTargetRoomID ==  roomInfo.getRoomId())
				{
                    log.print("@@@@@@@@ setEnable(false) : " + roomInfo.getRoomName());
                    isEnable = false;
					info.setEnable(isEnable);
					info.setChecked(true);
				}
				else
				{
					info.setEnable(isEnable);
					info.setChecked(false);
				}

                ITCData.Room_Link_Obj pObjRoomLink = pRoomManager.GetRoomLinkObjByRoomID( roomInfo.getRoomId() );

                if ( pObjRoomLink != null )
                {
                    log.print("pObjRoomLink:" + pObjRoomLink.byLinkID + "-" +pObjRoomLink.szLinkName );
                    if( 1 ==  pObjRoomLink.byIsPermanent){
                        info.setChecked(false);
                    }
                    if ( pObjRoomLink.byLinkID > 0 && pObjRoomLink.byLinkID == m_nTargetLinkID ) {
                        log.print("setChecked 2!");
                        info.setChecked(true);
                    }
                }
                log.print("@@@@@@@@ isEnable() : " + info.isEnable());
				arrs.add(info);
			}
		}
		return arrs;
	}

    @Override
    public void updateView() {
    }

	/**
	 * Requests made before the first load completes are dropped, not queued.
	 */
	public void ReloadReloadRoomData() {
		if (isCompleted) {
			log.D("TCT-4331 RoomMainModule ReloadReloadRoomData completed. setThreadEvent(CMD_ROOMS_ASYNC_RELOAD)");
			setThreadEvent(CMD_ROOMS_ASYNC_RELOAD);
		} else {
			log.D("TCT-4331 RoomMainModule ReloadReloadRoomData is not completed.");
		}
	}

	@Override
	public void handleUIMessage(Message msg) {
		switch (msg.what) {
			case MSG_ROOMS_SHOW_VIEWPAGER:
			{
				log.D("TCT-4331 RoomMainModule handleUIMessage MSG_ROOMS_SHOW_VIEWPAGER start");
				// The list comes from CMD_ROOMS_ASYNC_LOAD; an empty list or an uninitialised room
				// table closes the module instead.
				ArrayList<CRoomInfo> roomInfos = (ArrayList<CRoomInfo>) msg.obj;
				if (roomInfos.size() == 0) {
					log.e("roomIds.size() == 0 ===> quit");
					quit();
					log.D("TCT-4331 RoomMainModule handleUIMessage MSG_ROOMS_SHOW_VIEWPAGER quit. size 0");
					return;
				}
				log.e("MSG_ROOMS_SHOW_VIEWPAGER, RoomManager.m_bSetInitRoomTable : " + RoomManager.m_bSetInitRoomTable);
				if (!RoomManager.m_bSetInitRoomTable) {
					quit();
					log.D("TCT-4331 RoomMainModule handleUIMessage MSG_ROOMS_SHOW_VIEWPAGER quit. not init room table");
					return;
				}

				RoomAdapter adapter = new RoomAdapter(getChildFragmentManager(), roomInfos);
				int count = adapter.getCount();
				// A limit of count - 1 keeps every page alive, so 5 rooms give 4 offscreen pages;
				// with one room the 0 is raised by ViewPager to its minimum of 1.
				mViewPager.setOffscreenPageLimit(count - 1);
				mViewPager.setAdapter(adapter);
				mLPageIndicator = makePageIndicator(mViewPager, false);

				// Example: a saved page 3 with only 3 pages (0 to 2) resets to 0.
				if (count <= nActivePage)
					nActivePage = 0;

				setPageIndicator();

				HideWaiting();
				mApp.getMainActivity().closePopupAddViews();
				TCApp.getTitleBar().showRoomTitle();

				log.print("MSG_ROOMS_SHOW_VIEWPAGER --");
				// isCompleted is set before the room manager is told to start its metadata work
				// and before the pager becomes visible.
				isCompleted = true;
				pRoomManager.notifyMetaDataWork();
                pRoomManager.setActivePage(nActivePage);
                mViewPager.setVisibility(View.VISIBLE);
				log.D("TCT-4331 RoomMainModule handleUIMessage MSG_ROOMS_SHOW_VIEWPAGER end");
				break;
			}
			case MSG_ROOMS_ROOM_CLICK:
			{ // 비블럭킹
				log.D("TCT-4331 RoomMainModule handleUIMessage MSG_ROOMS_ROOM_CLICK start");
				TimeCheck.print("[SpeedTest] Room 버튼 클릭");
				// Only forwards the room info; the selection runs in handleWorkThread under
				// CMD_ROOMS_SELECT.
				setThreadEvent(CMD_ROOMS_SELECT, 0, msg.obj);
				log.D("TCT-4331 RoomMainModule handleUIMessage MSG_ROOMS_ROOM_CLICK end");
				break;
			}
			case MSG_ROOMS_NOWPLAYING_CLICK:
			{ // 비블럭킹
				log.D("TCT-4331 RoomMainModule handleUIMessage MSG_ROOMS_NOWPLAYING_CLICK start");
				TimeCheck.print("[SpeedTest] NowPlaying 버튼 클릭");
				setThreadEvent(CMD_NOWPLAYING_SELECT, 0, msg.obj);
				log.D("TCT-4331 RoomMainModule handleUIMessage MSG_ROOMS_NOWPLAYING_CLICK end");
				break;
			}
            case MSG_ROOMS_LINK_BTN_CLICK: {
				log.D("TCT-4331 RoomMainModule handleUIMessage MSG_ROOMS_LINK_BTN_CLICK start");
                // -1 is passed so any open volume control is hidden before the link list opens.
                HideVolume( -1 );
				CRoomInfo item = (CRoomInfo) msg.obj;
				showLinkList(item);
				log.D("TCT-4331 RoomMainModule handleUIMessage MSG_ROOMS_LINK_BTN_CLICK end");
				break;
			}
			case MSG_ROOMS_UPDATE_VIEW:
            { // 블럭킹
                log.D("TCT-4331 RoomMainModule handleUIMessage MSG_ROOMS_UPDATE_VIEW start");
				// The null check covers a call that arrives before an adapter has been set.
				RoomAdapter adapter = (RoomAdapter) mViewPager.getAdapter();
				if (adapter != null) {
					adapter.updateView();
				}
				log.D("TCT-4331 RoomMainModule handleUIMessage MSG_ROOMS_UPDATE_VIEW end");
                break;
			}
			case MSG_ROOMS_UPDATE_VOLUME:
			{ // 비블럭킹
				log.D("TCT-4331 RoomMainModule handleUIMessage MSG_ROOMS_UPDATE_VIEW start. nonBlocking");
				// Refreshes only while the fragment is not stopped and the first load has
				// finished.
				if (!isStopFragment()) {
					if (isCompleted)
						UpdateVolumeInfos();
				}
				log.D("TCT-4331 RoomMainModule handleUIMessage MSG_ROOMS_UPDATE_VIEW end. nonBlocking");
				break;
			}
			default:
				break;
		}
	}

	@Override
	public void handleWorkThread(int cmd, Object obj) {
		switch (cmd) {
			case CMD_ROOMS_ASYNC_LOAD: { // 블럭킹
				log.D("TCT-4331 RoomMainModule handleWorkThread CMD_ROOMS_ASYNC_LOAD start");
				TimeCheck.print("[SpeedTest] DB 매칭 ++");
				log.D("TCT-4331 RoomMainModule handleWorkThread LoadRoomData start");
				pRoomManager.LoadRoomData();
				log.D("TCT-4331 RoomMainModule handleWorkThread LoadRoomData end");
				// Polls every 10 ms until the room manager finishes updating its UI data, so
				// m_arrUI is read in a settled state.
				while (pRoomManager.m_bUpdatingUIData) {
					DBParser.ThreadSleep(10);
				}
				log.e("pRoomManager.m_arr.size() : " + pRoomManager.m_arrUI.size());

				//Room Size Set
				mRoomWidth = (int) ((double) TCApp.getWidth() * 287.0 / TCApp.REFERENCE_WIDTH);
				mRoomHeight = (int) ((double) TCApp.getWidth() * 420.0 / TCApp.REFERENCE_WIDTH);
				int nRoomTitleHeight = 0;
				int nRoomLayoutMarginLeft = 0;
				// Landscape scales title height and left margin by width; portrait scales them by
				// height against REFERENCE_HEIGHT.
				if (TCApp.isOrientationLandscape()) {
					nRoomTitleHeight = (int) ((double) TCApp.getWidth() * 58.0 / TCApp.REFERENCE_WIDTH);
					nRoomLayoutMarginLeft = (int) ((double) TCApp.getWidth() * 206.0 / TCApp.REFERENCE_WIDTH);
				} else {
					nRoomTitleHeight = (int) ((double) TCApp.getHeight() * 58.0 / TCApp.REFERENCE_HEIGHT);
					nRoomLayoutMarginLeft = (int) ((double) TCApp.getHeight() * 206.0 / TCApp.REFERENCE_HEIGHT);
				}

				// For a title height of 100, the floor is 34.5 and the start is 44.8; each room's
				// size is raised to at least 34.5 and the smallest one is kept, so the result lies
				// between 34.5 and 44.8.
				final float baseRoomNameFontSize = (float)nRoomTitleHeight * 0.345F;
				mRoomNameFontSize = (float)nRoomTitleHeight * 0.448F;
				if (TCApp.isOrientationLandscape()) {

				}
				// Both are cleared before the rebuild so rooms that are gone do not stay.
				mRoomIds.clear();
				sRoomInfoMap.clear();

                isAllNoDMS = true;
				ArrayList<CRoomInfo> roomInfoArrayList = new ArrayList<>();
				// DB order sets page order; a room missing from m_arrUI gets no page, and the
				// break keeps only the first match.
				for (Integer roomId : mDBParser.getRooms()) {
					for (CRoomInfo roomInfo : pRoomManager.m_arrUI) {
						if (roomId == roomInfo.getRoomId()) {
							// Font size for the room name, with nRoomLayoutMarginLeft passed as
							// the size argument.
							float nRoomNameFontSize = mApp.getFontSize(roomInfo.getRoomName(), mFontNormal,nRoomLayoutMarginLeft);
							// the room name font never goes below the base size
							nRoomNameFontSize = nRoomNameFontSize <= baseRoomNameFontSize ? baseRoomNameFontSize : nRoomNameFontSize;
							if(nRoomNameFontSize <= mRoomNameFontSize )
							{
								log.print("mRoomNameFontSize : "  + nRoomNameFontSize);
								mRoomNameFontSize = nRoomNameFontSize;
							}
							mRoomIds.add(roomId);
							log.print("room_id : " + roomId);
							// Copies the room's work device from the manager's metadata;
							// CMD_NOWPLAYING_SELECT later reads it.
							roomInfo.setWorkDeviceID(pRoomManager.GetMetaData(roomId).nDeviceID);
							sRoomInfoMap.put(roomId, roomInfo);
							if(roomInfo.isHaveLinkPage())
                                isAllNoDMS = false;
							roomInfoArrayList.add(roomInfo);
							break;
						}
					}
				}
				// Pages with no link area use the shorter height.
				if(isAllNoDMS) {
					mRoomHeight = (int) ((double) TCApp.getWidth() * 354.0 / TCApp.REFERENCE_WIDTH);
				}
				log.D("TCT-4331 RoomMainModule handleWorkThread send HandleMessage MSG_ROOMS_SHOW_VIEWPAGER start.");
				// Hands the built list to the UI thread as MSG_ROOMS_SHOW_VIEWPAGER.
				SetUiTimer(MSG_ROOMS_SHOW_VIEWPAGER, 0, roomInfoArrayList);
				log.D("TCT-4331 RoomMainModule handleWorkThread send HandleMessage MSG_ROOMS_SHOW_VIEWPAGER end.");

				TimeCheck.print("[SpeedTest] DB 매칭 --");
				log.D("TCT-4331 RoomMainModule handleWorkThread CMD_ROOMS_ASYNC_LOAD end");
				break;
			}
			// Refreshes the entries already in the map, keeping the pager and adapter, then asks
			// the adapter to redraw.
			case CMD_ROOMS_ASYNC_RELOAD: { // 블럭킹
				log.D("TCT-4331 RoomMainModule handleWorkThread CMD_ROOMS_ASYNC_RELOAD start. pRoomManager.m_arr.size() : " + pRoomManager.m_arrUI.size());

				HideWaiting();

				// Returns when no load has filled the map yet.
				if (sRoomInfoMap.size() == 0)
					return;

				Set<Integer> roomIds = sRoomInfoMap.keySet();
				Iterator<Integer> iterator = roomIds.iterator();
				while (iterator.hasNext()) {
					Integer roomId = iterator.next();
					CRoomInfo roomInfo = sRoomInfoMap.get(roomId);
					roomInfo.setWorkDeviceID(pRoomManager.GetMetaData(roomId).nDeviceID);

					log.e("CMD_ROOMS_ASYNC_RELOAD roomid : " + roomId +
							" RoomLinkState : " + mCore.m_pStatusBarData.GetDataRoomLinkState(roomId));
					// A link state of 1 marks the room linked and copies its link id; any other
					// state clears the link and sets its id to 0.
					if (mCore.m_pStatusBarData.GetDataRoomLinkState(roomId) == 1) {
						roomInfo.setLink(true);
                        roomInfo.setLinkID( mCore.m_pStatusBarData.GetRoomLinkID(roomId) ); // LinkID
					} else {
						roomInfo.setLink(false);
                        roomInfo.setLinkID( 0 ); // LinkID
					}

                    // Can only clear isAllNoDMS; the page height is not recomputed here.
                    if(roomInfo.isHaveLinkPage())
                        isAllNoDMS = false;
                    sRoomInfoMap.put(roomId, roomInfo);
				}
				log.D("TCT-4331 RoomMainModule handleWorkThread send HandleMessage MSG_ROOMS_UPDATE_VIEW start.");
				SetUiTimer(MSG_ROOMS_UPDATE_VIEW, 0, 0);
				log.D("TCT-4331 RoomMainModule handleWorkThread send HandleMessage MSG_ROOMS_UPDATE_VIEW end.");
				log.D("TCT-4331 RoomMainModule handleWorkThread CMD_ROOMS_ASYNC_RELOAD end.");
				break;
			}
			case CMD_ROOMS_UPDATE_VOLUME: { // 비블럭킹
				log.D("TCT-4331 RoomMainModule handleWorkThread send HandleMessage MSG_ROOMS_UPDATE_VOLUME start.");
				SetUiTimer(MSG_ROOMS_UPDATE_VOLUME, 0, null);
				log.D("TCT-4331 RoomMainModule handleWorkThread send HandleMessage MSG_ROOMS_UPDATE_VOLUME end.");
				break;
			}
			case CMD_ROOMS_SELECT: { // 비블럭킹
				// Stopping the sender thread first throws away queued light, power or link
				// actions. The wait notice shows only when the chosen room differs from the
				// running one. A device and page of -1 ask for the room itself.
				CRoomInfo pInfo = (CRoomInfo)obj;
				int nSelRoomID = pInfo.getRoomId();
				log.print("nSelRoomID : " + nSelRoomID);
				if (mWorkSendThread != null)
					mWorkSendThread.stopThread();
				mWorkSendThread = null;
				if (nSelRoomID != mCore.m_nRunRoomID) {
					String roomName = pInfo.getRoomName().trim() + ".";
					String text = String.format("Setting up to control the \n%s ", roomName);
					ShowRoomWait(text);
				}
                Run_Data_Default pRunData = new Run_Data_Default();
                pRunData.nRoomID = pInfo.getRoomId();
                pRunData.nDeviceID = -1;
                pRunData.nPageID = -1;
				selectRoom(pRunData);
				break;
			}
			case CMD_NOWPLAYING_SELECT: { // 비블럭킹
				CRoomInfo pInfo = (CRoomInfo)obj;
                int nSelRoomID = pInfo.getRoomId();

				log.print("nSelRoomID : " + nSelRoomID);

                // With no work device known, it finds the display room with the same id. If the
                // manager's RequestRoom succeeds, it copies that room's activity and work device
                // into the info.
                if ( pInfo.getWorkDeviceID() == -1 ) // Work 장비 정보가 없는 경우 처리
                {
                    log.print("info.getWorkDeviceID() == -2");
                    Disp_Room_Obj pDispRoom = null;
                    boolean bFindRoom = false;
                    for ( int i = 0; i < pRoomManager.m_pArrDispRoom.size(); ++i )
                    {
                        pDispRoom = pRoomManager.m_pArrDispRoom.get( i );
                        if ( pDispRoom.nRoomID == pInfo.getRoomId() )
                        {
                            bFindRoom = true;
                            break;
                        }
                    }

                    if ( bFindRoom && pRoomManager.RequestRoom( pDispRoom ) )
                    {
                        log.print( "RoomID:" + pDispRoom.nRoomID + " WorkDeviceID:" + pDispRoom.nWorkDeviceID );
                        pInfo.setWork( pDispRoom.szActivity );
                        pInfo.setWorkDeviceID( pDispRoom.nWorkDeviceID );
                    }
                }

				if (mWorkSendThread != null)
					mWorkSendThread.stopThread();
				mWorkSendThread = null;

                Run_Data_Default pRunData = new Run_Data_Default();
				// A known device (0 or more) opens now playing for it and makes it the current
				// module; otherwise it falls back to plain room selection.
				if(pInfo.getWorkDeviceID() >= 0) {
					pRunData.nRoomID = pInfo.getRoomId();
					pRunData.nDeviceID = pInfo.getWorkDeviceID();
					pRunData.nPageID = -1;
					mCore.m_nCurrModule = pInfo.getWorkDeviceID();
					selectNowPlaying(pRunData);
				}
				else
				{
					pRunData.nRoomID = pInfo.getRoomId();
					pRunData.nDeviceID = -1;
					pRunData.nPageID = -1;
					selectRoom(pRunData);
				}
				break;
			}
			default:
				break;
		}
	}

	public void RequesRoomAction(EventInfo evt) {
		// Creates and starts a new low-priority sender when there is none or the old one has
		// ended; a NEW thread is replaced too.
		if (mWorkSendThread == null || mWorkSendThread.getState() == Thread.State.NEW || mWorkSendThread.getState() == Thread.State.TERMINATED) {
			mWorkSendThread = new WorkSendThread();
			mWorkSendThread.setName("Room-SendToBS");
			mWorkSendThread.setPriority(Thread.MIN_PRIORITY);
			mWorkSendThread.start();
		}

		if (mWorkSendThread != null)
			mWorkSendThread.setEvent(evt);
	}

	public void RoomActionResult(final EventInfo pEvt) {
		// Results reach the listeners on the UI thread; after onDestroyView the list is null and
		// nothing is delivered.
		SetUiRunnable(new Runnable() {
			@Override
			public void run() {
				if (mRoomActionListeners != null && mRoomActionListeners.size() > 0) {
					Iterator<RoomActionListener> iterator = mRoomActionListeners.iterator();
					while (iterator.hasNext()) {
						RoomActionListener listener = iterator.next();
						listener.OnRecv(pEvt);
					}
				}
			}
		});
	}

	public void UpdateVolumeInfos() {
		// Asks every update listener to refresh volume, on the UI thread.
		SetUiRunnable(new Runnable() {
			@Override
			public void run() {
				log.D("TCT-4331 RoomMainModule UpdateVolumeInfos start");
				if (mRoomUpdateListeners != null && mRoomUpdateListeners.size() > 0) {
					Iterator<RoomUpdateListener> iterator = mRoomUpdateListeners.iterator();
					while (iterator.hasNext()) {
						RoomUpdateListener listener = iterator.next();
						listener.UpdateVolume();
					}
					log.D("TCT-4331 RoomMainModule UpdateVolumeInfos end");
				} else {
					log.D("TCT-4331 RoomMainModule UpdateVolumeInfos none");
				}
			}
		});
	}

	public void UpdateRoomInfos() {
		// Asks every update listener to refresh its room info, on the UI thread.
		SetUiRunnable(new Runnable() {
			@Override
			public void run() {
				if (mRoomUpdateListeners != null && mRoomUpdateListeners.size() > 0) {
					Iterator<RoomUpdateListener> iterator = mRoomUpdateListeners.iterator();
					while (iterator.hasNext()) {
						RoomUpdateListener listener = iterator.next();
						listener.UpdateRoomInfo();
					}
				}
			}
		});
	}

    public void HideVolume( final int nShowID ) {
        // Forwards nShowID to every update listener on the UI thread; callers here pass -1.
        SetUiRunnable(new Runnable() {
            @Override
            public void run() {
                if (mRoomUpdateListeners != null && mRoomUpdateListeners.size() > 0) {
                    Iterator<RoomUpdateListener> iterator = mRoomUpdateListeners.iterator();
                    while (iterator.hasNext()) {
                        RoomUpdateListener listener = iterator.next();
                        listener.HideVolume(nShowID);
                    }
                }
            }
        });
    }


	public void registerRoomUpdateListener(RoomUpdateListener listener) {
		// Null and already registered listeners are ignored.
		if (listener == null)
			return;
		if (!mRoomUpdateListeners.contains(listener))
			mRoomUpdateListeners.add(listener);
	}

	public void unregisterRoomUpdateListener(RoomUpdateListener listener) {
		if (listener == null)
			return;
		mRoomUpdateListeners.remove(listener);
	}

	public void registerRoomActionListener(RoomActionListener listener) {
		if (listener == null)
			return;
		if (!mRoomActionListeners.contains(listener))
			mRoomActionListeners.add(listener);
	}

	public void unregisterRoomActionListener(RoomActionListener listener) {
		if (listener == null)
			return;
		mRoomActionListeners.remove(listener);
	}

	/**
	 * Single consumer of the request queue. It waits while the queue is empty, runs one event,
	 * then pauses 200 ms. Any exception, including the interrupt from stopThread, ends the loop,
	 * and the queue is cleared on exit.
	 */
	private class WorkSendThread extends Thread {
		private boolean mThreadStop = false;
		private LinkedList<EventInfo> mRequest = null;

		WorkSendThread() {
			mThreadStop = false;
			mRequest = new LinkedList<>();
		}

		public void run() {
			while (true) {
				if (mThreadStop) {
					break;
				}
				try {
					synchronized (mRequest) {
						if (mRequest.isEmpty()) {
							// After waking it loops back, so the stop flag and emptiness are
							// checked again; a wake with nothing queued just waits again.
							mRequest.wait();
							continue;
						}
					}
					EventInfo evt = null;
					synchronized (mRequest) {
						evt = mRequest.poll();
					}

					if (evt != null && !mThreadStop) {
						// Actions are skipped, not delayed, while the volume module runs or volume
						// control has started.
						boolean isMediaModule = mModuleManager.isRunning(ITCData.ModuleID.MODULE_VOLUME);
						switch (evt.cmd) {
							case CMD_ROOM_LIGHT: {

								if (!mCore.m_pVolumeManager.m_bStartVolume && !isMediaModule)
									playLight(evt);
								break;
							}
							case CMD_ROOM_POWER: {

								if (!mCore.m_pVolumeManager.m_bStartVolume && !isMediaModule)
									playPower(evt);
								break;
							}
                            case CMD_ROOM_LINK: {

                                if (!mCore.m_pVolumeManager.m_bStartVolume && !isMediaModule)
                                    playLink(evt);
                                break;
                            }
						}
						// Spaces out consecutive sends by 200 ms.
						Thread.sleep(200);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mThreadStop = true;
					break;
				}
			}

			mRequest.clear();
		}

		public void setEvent(EventInfo evt) {
            // Other commands return without queuing; accepted ones first hide the volume control.
            switch ( evt.cmd ) {
                case CMD_ROOM_LIGHT:
                case CMD_ROOM_POWER:
                case CMD_ROOM_LINK:
                    HideVolume( -1 );
                    break;
                default:
                    return;
            }

            synchronized (mRequest) {
                // addFirst makes the newest request run first: a light request followed quickly by
                // a power request runs power first.
                mRequest.addFirst(evt);
                mRequest.notifyAll();
            }
		}

		public void stopThread() {
			// Sets the flag, drops pending work and wakes the waiter; interrupt breaks a sleep or
			// wait with InterruptedException, which run catches and exits on.
			try {
				mThreadStop = true;
				synchronized (mRequest) {
					mRequest.clear();
					mRequest.notifyAll();
				}
				interrupt();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void playLight(final EventInfo evt) {
			// Sends the room id as a 4-byte buffer under command 163. A negative return reports
			// false; otherwise it reports true, in both cases as a CMD_ROOM_LIGHT result carrying
			// the room id.
			try
			{
				CRoomInfo pInfo = (CRoomInfo)evt.obj;
				final ResultData result = new ResultData();
				result.id = pInfo.getRoomId();
				final EventInfo evt2 = new EventInfo();
				evt2.cmd = CMD_ROOM_LIGHT;
				evt2.obj = result;
				log.print("[playLight] nRoomIdx:" + pInfo.getRoomId());
				final byte[] buff = DBParser.IntToByte(pInfo.getRoomId());
				mCore.WaitSendToBS(1000);
				if(mCore.SendToBS(163, buff,
						4, true, 3000) < 0) {
					log.e("[playLight] LIGHTS_CMD_SET_OFF FAIL!!! ");
					result.obj = false;
                    RoomActionResult( evt2 );
					return;
				}
				result.obj = true;
				RoomActionResult(evt2);
				log.e("[playLight] LIGHTS_CMD_SET_OFF Success!!! nRoom:" + pInfo.getRoomName());
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

        private void playLink(final EventInfo evt) {
            // Builds one link-edit entry per list item at the same index, then writes the table
            // with the target link and room set by getRoomLinkInfos. No result goes to the
            // listeners; a null list only shows and hides waiting.
            try {
                ShowWaiting();
                ArrayList<RoomLinkInfo> arr = (ArrayList<RoomLinkInfo>)evt.obj;
                if ( arr != null ) {
                    Link_Edit_Table linkEditTable = new Link_Edit_Table();
                    for(int i=0; i<arr.size(); ++i) {
                        RoomLinkInfo linkInfo = arr.get(i);
                        log.print("nRoomID :" + linkInfo.getId() + " bChecked:" + linkInfo.isChecked());
                        linkEditTable.objLinkEdit[i] = new Link_Edit_Obj();
                        linkEditTable.objLinkEdit[i].nRoomID = linkInfo.getId();
                        linkEditTable.objLinkEdit[i].bChecked = linkInfo.isChecked();
                    }
                    pRoomManager.ModifyRoomLinkTable(m_nTargetLinkID, m_nTargetRoomID, linkEditTable, arr.size());
                }
                HideWaiting();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

		private void playPower(final EventInfo evt) {
			// Sets the remote-macro busy flag before sending command 13 for the room; on failure
			// it clears the flag and reports false. On success it marks the room off in status
			// data and sets its metadata device to -1, which a later reload copies into the room
			// info.
			try {
				CRoomInfo pInfo = (CRoomInfo)evt.obj;
				final ResultData result = new ResultData();
				result.id = pInfo.getRoomId();
				final EventInfo evt2 = new EventInfo();
				evt2.cmd = CMD_ROOM_POWER;
				evt2.obj = result;

				mCore.WaitSendToBS(1000);
				mCore.setFlagMacro(TCCore.FlagMacro.BUSY_MACRO_REMOTE, true);
				final byte[] buff = DBParser.IntToByte(pInfo.getRoomId());
				if (mCore.SendToBS(13, buff,
						4, true, 20000) < 0) {
					log.print("ROOMS_CMD_THIS_ROOM_OFF FAIL!!! ");
					mCore.setFlagMacro(TCCore.FlagMacro.BUSY_MACRO_REMOTE, false);
					result.obj = false;
                    RoomActionResult( evt2 );
					return;
				}

				mCore.m_pStatusBarData.SetRoomPowerOff(pInfo.getRoomId());
				Meta_Data meta_data = pRoomManager.GetMetaData(pInfo.getRoomId());
				meta_data.nDeviceID = -1;
				pRoomManager.SetMetaData(pInfo.getRoomId(), meta_data);
				result.obj = true;
                RoomActionResult( evt2 );
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

	}

    /**
     * Receives light and power results as EventInfo with a ResultData whose obj is true or false.
     */
    public interface RoomActionListener {
        public void OnRecv(EventInfo pEvt);
    }

    /**
     * Implemented by room views that register to refresh volume or room info, or to hide their
     * volume control.
     */
    public interface RoomUpdateListener {
		void UpdateVolume();

        void UpdateRoomInfo();
		void HideVolume( int nShowID );
	}

    private DefaultFragment.OnFragmentStateListener mSubFragmentFragmentStateListener = new DefaultFragment.OnFragmentStateListener() {
        // QUIT removes the child fragment, DETACHED hides the container, and any other state shows
        // it.
        @Override
        public void onState(DefaultFragment fragment, FragmentState state) {
            try {
                if (state == FragmentState.QUIT) {
                    FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                    ft.remove(fragment);
                    ft.commit();
                } else if (state == FragmentState.DETACHED) {
                    id_room_linked_list.setVisibility( View.GONE );
                } else {
                    id_room_linked_list.setVisibility( View.VISIBLE );
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            log.print("OnFragmentStateListener " + " fragment : " + fragment + " state : " + state);
        }
    };

    /**
     * Moves the indicator to the saved page, records page changes into nActivePage and hands the
     * indicator to the status bar; nothing happens without an indicator.
     */
    private void setPageIndicator() {
		if (mLPageIndicator != null) {
			mLPageIndicator.setCurrentItem(nActivePage);
			mLPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels )
                {
                    log.D( "TCT-4331 RoomMainModule onPageScrolled position: "  + position
                            + ", positionOffset: "       + positionOffset
                            + ", positionOffsetPixels: " + positionOffsetPixels );
                }

				@Override
				public void onPageSelected(int position)
				{
					log.D("TCT-4331 RoomMainModule onPageSelected position: " + position);
					// Stored so that the next pager build reopens on this page.
					nActivePage = position;
				}

				@Override
				public void onPageScrollStateChanged(int state) {
					String strState = String.valueOf( state );
					if ( state == ViewPager.SCROLL_STATE_IDLE )
					{
						strState = "SCROLL_STATE_IDLE(" + state + ")";
					}
					else if ( state == ViewPager.SCROLL_STATE_DRAGGING )
                    {
						strState = "SCROLL_STATE_DRAGGING(" + state + ")";
                    }
					else if ( state == ViewPager.SCROLL_STATE_SETTLING )
					{
						strState = "SCROLL_STATE_SETTLING(" + state + ")";
					}
                    log.D( "TCT-4331 RoomMainModule onPageScrollStateChanged state: " + strState );
				}
			});
			TCApp.getStatusBar().setPageInfo(mLPageIndicator);
		}
	}
}
