/*
 * Shows the TV channel line-up as a checkable list inside a popup, and saves any changed favorite
 * channels when the user presses save. onCreate sizes the popup from the device dimensions.
 * onCreateView lays out the views, then waits on a background thread until pMain shows no
 * notification page before it builds the list from pMain.m_ComTMS.pChannelLineUp. Pressing save
 * closes the popups and diffs the list's check states against
 * pMain.m_ComTMS.pFavoritesInfo.channels on pMain.thTCPCmd. The diff sends and stores the result,
 * and rolls the channels back if that fails. The list, the favorites data and the worker thread
 * all live on pMain and are shared with it.
 */
package com.bratevo.tcandroid.module.normal_device;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.custom.AutoResizeTextView;
import com.bratevo.tcandroid.module.normal_device.adapter.AdapterChannelLineUp;
import com.bratevo.tcandroid.module.normal_device.data.ClassListInfo;
import com.bratevo.tcandroid.module.normal_device.data.FavUtil;
import com.bratevo.tcandroid.module.normal_device.data.FavoritesInfo;
import com.bratevo.tcandroid.module.normal_device.data.HCMComTMS;
import com.bratevo.tcandroid.module.normal_device.data.MainFavorites;
import com.bratevo.tcandroid.module.normal_device.data.OnNotiListener;
import com.bratevo.tcandroid.module.normal_device.data.TMS_ChannelLineUp;
import com.bratevo.tcandroid.module.normal_device.views.FastScrollListView;
import com.bratevo.tcandroid.module.normal_device2.favorite.FastScroller;
import com.bratevo.tcandroid.viewtype.ActionType;
import com.bratevo.tcandroid.viewtype.EventFragment;
import com.bratevo.tcandroid.viewtype.ViewType;

import java.util.ArrayList;

public class ChannelLineUpFragment extends EventFragment implements View.OnTouchListener, View.OnClickListener, FastScrollListView.OnChangeScrollExtentListener  {

    private FrameLayout.LayoutParams params = null;

    private Typeface face = null;
    private Typeface boldFace = null;

    private RecyclerView list ;

    private AdapterChannelLineUp adapter = null;
    private FastScroller mFastScroller;

    public int itemHeight;
    public int checkBoxSize;
    public float minTitleItemFontSize;
    public float maxTitleItemFontSize;
    public float minSubTitleItemFontSize;
    public float maxSubTitleItemFontSize;

    /**
     * Design-time popup dimensions; every size in updateSizes is scaled from them against the real
     * screen.
     */
    public static int _REFERENCE_WIDTH = 522;
    public static int _REFERENCE_HEIGHT = 307;
    /**
     * These are static, so every instance shares them; updateSizes swaps them in portrait so
     * REFERENCE_HEIGHT always matches the long or short side being measured.
     */
    public static int REFERENCE_WIDTH = _REFERENCE_WIDTH;
    public static int REFERENCE_HEIGHT = _REFERENCE_HEIGHT;

    /**
     * Set by init to 5 rows in landscape and 7 in portrait.
     */
    public static int BROWSER_LIST_ITEM_CNT = 5;

    /**
     * While true, getData and showData reuse the existing list and adapter so check states survive
     * rotation, and onTouch swallows all touches.
     */
    private boolean isConfigurationChanged = false;
    private boolean isConfigurationChangedScroll = false;

    private boolean m_bRotation = false;

    private FrameLayout mRoot = null;
    private FrameLayout mMainView;


    private RelativeLayout list_container;

    private RelativeLayout channel_noti_title;
    private LinearLayout channel_container;
    private LinearLayout mProgress;

    private AutoResizeTextView browserTitle;


    /**
     * After getData this is the same list object as infos, because setData returns infos; the
     * adapter shows it and ShowFavoritesPage reads its check states.
     */
    private ArrayList<ClassListInfo> arrInfo;
    private ArrayList<ClassListInfo> infos;
    /**
     * Below, m_nEventAction and m_nScrollState decide whether updateList refreshes now or only
     * marks m_bHaveUpdateUI for later.
     */
    private int mFirstViewItem= 0; // first visible position

    private int m_nEventAction = -1;
    private boolean m_bHaveUpdateUI = false;

    /**
     * Title text size bounds, computed in updateSizes and applied in init.
     */
    private float maxFontSize;
    private float minFontSize;

    private int notiWidth;
    private int notiHeight;
    private int bodyHeight;
    private int titleHeight;

    private int m_nScrollState = RecyclerView.SCROLL_STATE_IDLE;
    /**
     * Kept so showData can remove the previous listener before adding a new one, leaving only one
     * attached.
     */
    private View.OnLayoutChangeListener mLayoutChangeListener = null;
    /**
     * Owner of the line-up, favorites data, notification pages and worker thread used throughout
     * this fragment.
     */
    public MainFavorites pMain;

    public ChannelLineUpFragment(MainFavorites pMain){
        super(ViewType.POPUP_D_ADD, ActionType.DEFAULT);
        this.pMain = pMain;
    }

    /**
     * Scales popup, title, row and font sizes from the device size, using the orientation-specific
     * reference. Integer division happens before the double factor, so fonts move in whole steps.
     * Example, landscape with h=1080: 1080*28/307 = 98, giving maxFontSize 49.0 and minFontSize
     * 33.81. titleHeight is 32400/307 = 105 and itemHeight 43200/307 = 140. Must run before init,
     * which writes these values into layout params.
     */
    private void updateSizes() {
        if (TCApp.isOrientationLandscape()) {
            int w = TCApp.getDeviceWidth();
            int h = TCApp.getDeviceHeight();

            REFERENCE_WIDTH = _REFERENCE_WIDTH;
            REFERENCE_HEIGHT = _REFERENCE_HEIGHT;

            log.print("LAND device Height : " + h);


            maxFontSize = (float) ((int) (h * 28 / REFERENCE_HEIGHT) * 0.5);
            minFontSize = (float) ((int) (h * 28 / REFERENCE_HEIGHT) * 0.345);
            log.print("maxFontSize : " + maxFontSize + ", minFontSize : " + minFontSize);

            minTitleItemFontSize = (float) ((int) (h * 36 / REFERENCE_HEIGHT) * 0.2);
            maxTitleItemFontSize = (float) ((int) (h * 36 / REFERENCE_HEIGHT) * 0.38);
            log.print("maxTitleItemFontSize : " + maxTitleItemFontSize + ", minTitleItemFontSize : " + minTitleItemFontSize);

            minSubTitleItemFontSize = (float) ((int) (h * 36 / REFERENCE_HEIGHT) * 0.1);
            maxSubTitleItemFontSize = (float) ((int) (h * 36 / REFERENCE_HEIGHT) * 0.27);
            log.print("maxSubTitleItemFontSize : " + maxSubTitleItemFontSize + ", minSubTitleItemFontSize : " + minSubTitleItemFontSize);


            notiWidth = (int) (w * 295 / REFERENCE_WIDTH);
            notiHeight = (int) (h * 230 / REFERENCE_HEIGHT);
            bodyHeight = (int) (h * 198 / REFERENCE_HEIGHT);

            titleHeight = (int) (h * 30 / REFERENCE_HEIGHT);
            itemHeight = (int) (h * 40 / REFERENCE_HEIGHT);
            checkBoxSize = (int) (h * 16 / REFERENCE_HEIGHT);
        } else {
            int w = TCApp.getDeviceWidth();
            int h = TCApp.getDeviceHeight();

            // Portrait swaps the reference, so height is divided by 522. Example, h=1920:
            // titleHeight = 57600/522 = 110.
            REFERENCE_WIDTH = _REFERENCE_HEIGHT;
            REFERENCE_HEIGHT = _REFERENCE_WIDTH;
            log.print("PORT device Height : " + h);

            maxFontSize = (float) ((int) (h * 28 / REFERENCE_HEIGHT) * 0.5);
            minFontSize = (float) ((int) (h * 28 / REFERENCE_HEIGHT) * 0.345);
            log.print("maxFontSize : " + maxFontSize + ", minFontSize : " + minFontSize);

            minTitleItemFontSize = (float) ((int) (h * 36 / REFERENCE_HEIGHT) * 0.2);
            maxTitleItemFontSize = (float) ((int) (h * 36 / REFERENCE_HEIGHT) * 0.38);
            log.print("maxTitleItemFontSize : " + maxTitleItemFontSize + ", minTitleItemFontSize : " + minTitleItemFontSize);

            minSubTitleItemFontSize = (float) ((int) (h * 36 / REFERENCE_HEIGHT) * 0.1);
            maxSubTitleItemFontSize = (float) ((int) (h * 36 / REFERENCE_HEIGHT) * 0.27);
            log.print("maxSubTitleItemFontSize : " + maxSubTitleItemFontSize + ", minSubTitleItemFontSize : " + minSubTitleItemFontSize);


            notiWidth = (int) (w * 295 / REFERENCE_WIDTH);
            // Portrait uses taller popup and body proportions (374 and 345) than landscape (230
            // and 198).
            notiHeight = (int) (h * 374 / REFERENCE_HEIGHT);
            bodyHeight = (int) (h * 345 / REFERENCE_HEIGHT);

            titleHeight = (int) (h * 30 / REFERENCE_HEIGHT);
            itemHeight = (int) (h * 40 / REFERENCE_HEIGHT);
            checkBoxSize = (int) (h * 16 / REFERENCE_HEIGHT);
        }
    }

    /**
     * Registered on pMain in onCreate. A click beeps, and closes the page only when it is the 4008
     * page that onCheckItemClick opens.
     */
    public OnNotiListener m_NotiHandler = new OnNotiListener() {
        @Override
        public void onNotiClicked(int nPageId) {
            FavUtil.LogMsg(String.format("OChannelLineUpActivity::onNotiClicked(%d)", nPageId));
            pMain.playBeep();
            if (pMain.nNotiPage == 4008) pMain.finishNotiPage();
        }

        @Override
        public void onNotiCloseTimeOut() {
            FavUtil.LogMsg("OChannelLineUpActivity::onNotiCloseTimeOut()");
        }
    };

    @Override
    public void handleWorkThread(int state, Object result) {

    }

    @Override
    public void updateView() {

    }

    @Override
    public void dispatchTouchEvent(MotionEvent event) {

    }

    @Override
    public void handleUIMessage(Message message) {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRoot = (FrameLayout) inflater.inflate(R.layout.normal_device_channel_line_up, null);

        // Returning true consumes every touch reaching the root, so taps on empty popup space
        // never pass through to the screen behind.
        mRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        init();

        setBrowserTitle("Channel Line-Up");
        // Polls every 100 ms until pMain has neither a waiting nor a shown notification page, then
        // builds the list on the UI thread. An interrupt only prints and the loop keeps polling.
        // If the fragment is detached by then, getActivity is null and nothing is loaded.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (pMain.isExistNotiWaitPage() || pMain.isExistNotiPage())
                {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                final android.app.Activity activity = getActivity();
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getData();
                    }
                });
            }
        }).start();

        return mRoot;
    }

    /**
     * Both helpers tolerate being called before init has found the progress view.
     */
    private void showProgress() {
        if (mProgress != null) {
            mProgress.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        if (mProgress != null) {
            mProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateSizes();
        isConfigurationChangedScroll = true;
        isConfigurationChanged = true;
        init();
        setBrowserTitle("Channel Line-Up");

        getData();
        registerEvent();
        m_bRotation = false;
        isConfigurationChanged = false;
    }

    /**
     * Needs mRoot inflated and updateSizes already run. It resizes the popup, body and title, and
     * makes both title buttons titleHeight squares. The list starts invisible until the layout
     * listener in showData shows it, and the method ends by attaching the touch handlers.
     */
    public void init() {
        browserTitle = (AutoResizeTextView) mRoot.findViewById(R.id.id_list_title);
        browserTitle.setTypeface(mFontNormal);
        browserTitle.setTextColor(getResources().getColor(R.color.j_white));
        browserTitle.setMaxTextSize(maxFontSize);
        browserTitle.setMinTextSize(minFontSize);

        mProgress = (LinearLayout) mRoot.findViewById(R.id.channel_line_up_progress);

        face = ClassCommon.getFont(getContext());
        boldFace = ClassCommon.getBoldFont(getContext());

        list = (RecyclerView) mRoot.findViewById(R.id.list);
        list.setVisibility(View.INVISIBLE);
        if (ClassCommon.isLandScape(getContext())) BROWSER_LIST_ITEM_CNT = 5;
        else BROWSER_LIST_ITEM_CNT = 7;

        channel_container = (LinearLayout) mRoot.findViewById(R.id.channel_container);
        RelativeLayout.LayoutParams l_params11 = (RelativeLayout.LayoutParams) channel_container.getLayoutParams();
        l_params11.width = notiWidth;
        l_params11.height = notiHeight;
        channel_container.setLayoutParams(l_params11);

        list_container = (RelativeLayout) mRoot.findViewById(R.id.list_container);
        LinearLayout.LayoutParams l_params12 = (LinearLayout.LayoutParams) list_container.getLayoutParams();
        l_params12.width = notiWidth;
        l_params12.height = bodyHeight;
        list_container.setLayoutParams(l_params12);

        channel_noti_title = (RelativeLayout) mRoot.findViewById(R.id.channel_noti_title);
        LinearLayout.LayoutParams l_params13 = (LinearLayout.LayoutParams) channel_noti_title.getLayoutParams();
        l_params13.height = titleHeight;
        channel_noti_title.setLayoutParams(l_params13);

        ImageButton saveButton = (ImageButton) mRoot.findViewById(R.id.ibtn_save);
        ImageButton goBackButton = (ImageButton) mRoot.findViewById(R.id.ibtn_go_back);

        RelativeLayout.LayoutParams l_params14 = (RelativeLayout.LayoutParams) saveButton.getLayoutParams();
        l_params14.width = titleHeight;
        l_params14.height = titleHeight;
        saveButton.setLayoutParams(l_params14);

        RelativeLayout.LayoutParams l_params15 = (RelativeLayout.LayoutParams) goBackButton.getLayoutParams();
        l_params15.width = titleHeight;
        l_params15.height = titleHeight;
        goBackButton.setLayoutParams(l_params15);

        registerEvent();
        setText();
    }



    /**
     * Both buttons route to onTouch, which tells them apart by view id. Calling this twice just
     * replaces the same listener.
     */
    public void registerEvent() {

        ImageButton saveButton = (ImageButton) mRoot.findViewById(R.id.ibtn_save);
        ImageButton goBackButton = (ImageButton) mRoot.findViewById(R.id.ibtn_go_back);

        saveButton.setOnTouchListener(this);
        goBackButton.setOnTouchListener(this);
    }

    private void setText() {
    }
    public void setBrowserTitle(String title) {
        // Only an exact "Channel Line-Up:" match, ignoring case, is rewritten, and only in
        // landscape. The calls in this class pass the title without the colon, so they go straight
        // to setText.
        if (title.equalsIgnoreCase("Channel Line-Up:")) {
            title = ClassCommon.isLandScape(getContext())? "Channel Line-Up:" : title;

        }
        browserTitle.setText(title);
    }

    @Override
    public void onChangeScrollExtent(int visible){
    }

    /**
     * On a normal load, rebuilds arrInfo from the line-up with current favorite flags. During a
     * configuration change it keeps the existing list.
     */
    public void getData() {
        if (!isConfigurationChanged)
            arrInfo = (ArrayList<ClassListInfo>) setData();
        showData();
    }

    /**
     * The fast scroller is built once and reused across rotations. The layout listener is replaced
     * each call and, on every layout, feeds the list's scroll range to the scroller and makes the
     * list visible. setAdapter comes last, so the first layout with data triggers that listener.
     */
    public void showData(){
        if (!isConfigurationChanged)
            adapter = new AdapterChannelLineUp(getContext(), R.layout.normal_device_channel_list_item, arrInfo, this);
        if(mFastScroller == null) {

            StateListDrawable verticalThumbDrawable = (StateListDrawable) getResources().getDrawable(R.drawable.favorite_thumb_drawable);
            Drawable verticalTrackDrawable = getResources().getDrawable(R.drawable.favorite_track_drawable);
            StateListDrawable horizontalThumbDrawable = (StateListDrawable) getResources().getDrawable(R.drawable.favorite_thumb_drawable);
            Drawable horizontalTrackDrawable = getResources().getDrawable(R.drawable.favorite_track_drawable);
            int defaultWidth = getResources().getDimensionPixelSize(R.dimen.fast_scroller_default_width);
            int minScrollbarLength = getResources().getDimensionPixelSize(R.dimen.fastscroll_minimum_range);
            int margin = getResources().getDimensionPixelOffset(R.dimen.fastscroll_margin);
            int interceptWidth = getResources().getDimensionPixelSize(R.dimen.fast_scroller_intercept_width);
            int minThumbHeight = getResources().getDimensionPixelSize(R.dimen.fast_scroller_min_thumb_height);


            mFastScroller = new FastScroller(list, verticalThumbDrawable, verticalTrackDrawable, horizontalThumbDrawable, horizontalTrackDrawable, defaultWidth, minScrollbarLength, margin,
                    interceptWidth, minThumbHeight);
        }
        if (mLayoutChangeListener != null) list.removeOnLayoutChangeListener(mLayoutChangeListener);
        mLayoutChangeListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                log.print("showData.onLayoutChange() left : " + left + ", top : " + top + ", right : " + right + ", bottom : " + bottom + ", oldLeft : " + oldLeft + ", oldTop : " + oldTop + ", oldRight : " + oldRight + ", oldBottom : " + oldBottom + ", curWidth : " + (right - left) + ", curHeight : " + (bottom - top) + ", oldWidth : " + (oldRight - oldLeft) + ", oldHeight : " + (oldBottom - oldTop));
                int contentLength = list.computeVerticalScrollRange();
                int w = list.getWidth();
                int h = list.getHeight();
                log.print("showData.onLayoutChange() contentLength : " + contentLength + ", width : " + w + ", height : " + h);
                mFastScroller.setVerticalContentLength(contentLength);
                list.setVisibility(View.VISIBLE);
            }
        };
        list.addOnLayoutChangeListener(mLayoutChangeListener);
        list.setAdapter(adapter);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // During rotation every touch is consumed, so buttons cannot act on half-rebuilt views.
        if (isConfigurationChanged) return true;
        switch (v.getId()){
            case R.id.cover_view:
                return false;
            // DOWN only beeps; UP does the work. Returning false lets the button run its own touch
            // handling as well, such as its pressed state.
            case R.id.ibtn_save:
                if(event.getAction() == MotionEvent.ACTION_DOWN ){
                    pMain.playBeep();
                }
                else if( event.getAction() == MotionEvent.ACTION_UP){
                    // Closes the main module's notification fragments and the popup views, then
                    // leaves this page before the save thread starts. The save reads infos and
                    // pMain, not this fragment's views.
                    Object fragment = TCApp.getInstance().getModuleManager().getModule(25);
                    if (fragment instanceof NormalDeviceMainModule) {
                        NormalDeviceMainModule normalDeviceMainModule = (NormalDeviceMainModule) fragment;
                        normalDeviceMainModule.closeNotiFragments();
                    }
                    TCApp.getMainActivity().closePopupAddViews();
                    quit();
                    ShowFavoritesPage();
                }
                return false;
            // Going back leaves without touching the favorites, so unsaved check changes are
            // dropped.
            case R.id.ibtn_go_back:
                if(event.getAction() == MotionEvent.ACTION_DOWN ){
                    pMain.playBeep();
                }
                else if( event.getAction() == MotionEvent.ACTION_UP){
                    quit();
                }
                return false;
        }
        return false;
    }

    /**
     * Refuses to start while pMain's worker thread is alive, so only one save runs at a time. The
     * worker copies the region and line-up id into the favorites data and snapshots the channel
     * list for rollback. It then diffs each list row against the favorites.
     */
    private void ShowFavoritesPage() {
        FavUtil.LogMsg("OChannelLineUpActivity::ShowFavoritesPage()");
        if (pMain.isThreadAlive()) {
            FavUtil.LogMsg("this.isThreadAlive() == true then return!!");
            return;
        }

        pMain.thTCPCmd = new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<FavoritesInfo.Channel> arrChannels = null;
                try {
                    pMain.m_ComTMS.pFavoritesInfo.region.country = pMain.m_ComTMS.strCountry;
                    pMain.m_ComTMS.pFavoritesInfo.region.postalCode = pMain.m_ComTMS.strPostalCode;
                    pMain.m_ComTMS.pFavoritesInfo.lineupId = pMain.m_ComTMS.strLineupId;

                    arrChannels = new ArrayList<FavoritesInfo.Channel>();
                    arrChannels.addAll(pMain.m_ComTMS.pFavoritesInfo.channels);

                    int nVal = 0;
                    boolean bModify=false;

                    // Rows are matched to favorites of type "channel" by both channel number
                    // (strSecondText) and station id (strKey). Found and checked, or not found and
                    // unchecked, means no change. Found and unchecked removes it, and not found
                    // and checked adds it. Example: favorites hold station A on "5" and that row
                    // is unchecked, so the entry is removed and bModify becomes true.
                    for (int i = 0; i < infos.size(); i++) {
                        ClassListInfo checkItem = infos.get(i);

                        boolean bFound = false;
                        int nFound = -1;

                        // Each row searches the current list afresh, so removals from earlier rows
                        // cannot leave stale indices.
                        for (int j = 0; j < pMain.m_ComTMS.pFavoritesInfo.channels.size(); j++) {
                            FavoritesInfo.Channel channel = pMain.m_ComTMS.pFavoritesInfo.channels.get(j);
                            if (channel.type.equals("channel") == false) continue;

                            if (channel.channel.equals(checkItem.strSecondText) == true && channel.stationId.equals(checkItem.strKey) == true) {
                                bFound = true;
                                nFound = j;
                                break;
                            }
                        }

                        if (bFound) {
                            if (checkItem.bIndicator) continue;

                            // 찾았고 즐겨찾기에 없으면 list에서 삭제
                            pMain.m_ComTMS.pFavoritesInfo.channels.remove(nFound);
                        }
                        else {
                            if (checkItem.bIndicator == false) continue;

                            // 못 찾았고 즐겨찾기에 있으면 즐겨찾기에 추가
                            TMS_ChannelLineUp.Channel newChannel = pMain.m_ComTMS.pChannelLineUp.channels.get(i);
                            if (newChannel == null) continue;

                            pMain.m_ComTMS.pFavoritesInfo.AddChannel(newChannel, pMain.m_ComTMS.pFavoritesInfo.channels);
                        }
                        bModify = true;
                    }

                    FavUtil.LogMsg("OChannelLineUpActivity::ShowFavoritesPage() size : " + pMain.m_ComTMS.pFavoritesInfo.channels.size());

                    // The data is sent and stored only when something changed. A result below 1
                    // throws, so the local DB is written only after a successful send.
                    if (bModify) {
                        nVal = pMain.m_ComTMS.SetFavoritesData(mCore.m_nRunRoomID, pMain.m_pNormal.mDeviceId);
                        if (nVal < 1) {
                            throw new Exception("Failed to save favorites channel.");
                        }

                        HCMComTMS.SaveDB(pMain.m_ComTMS.pFavoritesInfo, HCMComTMS.DB_FILE_NAME_FAV);
                    }

                    // Returns to the favorites page, passing whether anything changed.
                    pMain.ShowFavoritesMain(true, bModify);
                }
                catch (Exception e) {
                    FavUtil.LogMsg("OChannelLineUpActivity::ShowFavoritesPage() Error : " + e);
                    e.printStackTrace();

                    // On failure, the favorites channels are restored from the snapshot, so memory
                    // matches what was last stored. The error is then shown as a notification
                    // page.
                    pMain.m_ComTMS.pFavoritesInfo.channels.clear();
                    pMain.m_ComTMS.pFavoritesInfo.channels.addAll(arrChannels);

                    pMain.ShowNotiPage((Exception) e);
                }
                finally {
                    FavUtil.LogMsg("OChannelLineUpActivity::ShowFavoritesPage() - end");
                }
            }
        });
        pMain.thTCPCmd.start();
    }

    /**
     * Any index above 128 opens notification page 4008, which m_NotiHandler closes when clicked.
     * Lower indices do nothing here.
     */
    public void onCheckItemClick(int nIndex) {
        FavUtil.LogMsg(String.format("ORegionListActivity::onCheckItemClick(%d)", nIndex));

        if (nIndex > 128) {
            pMain.ShowNotiPage(4008);
        }
    }

    /**
     * Creates one row per line-up channel, in line-up order. The key, first text and second text
     * hold the station id, call sign and channel number. The check state starts from whether the
     * channel is already a favorite, and the image URL comes from the channel's preferred image.
     * An empty line-up yields an empty list.
     */
    public Object setData(){

        FavUtil.LogMsg("OChannelLineUpActivity::setData()");

        infos = new ArrayList<ClassListInfo>();

        TMS_ChannelLineUp pLineUp = pMain.m_ComTMS.pChannelLineUp;

        for (int i = 0; i < pLineUp.channels.size(); i++) {
            ClassListInfo info = new ClassListInfo();

            TMS_ChannelLineUp.Channel channel = pLineUp.channels.get(i);
            info.strKey = channel.stationId;
            info.strFirstText = channel.callSign;
            info.strSecondText = channel.channel;
            info.strImageUrl = pMain.m_ComTMS.GetDownLoadURL(channel.preferredImage.uri);
            info.bIndicator = pMain.m_ComTMS.IsFavoritesChannel(channel);

            infos.add(info);
        }

        FavUtil.LogMsg("OChannelLineUpActivity::setData() - end");

        return infos;
    }




    /**
     * Refreshes the adapter only when there is data, no touch is down or moving, and the list is
     * not scrolling. Otherwise it only sets m_bHaveUpdateUI so the refresh can be done later. The
     * refresh is posted to the UI thread, so it can be called from a worker thread.
     */
    public void updateList() {
        FavUtil.LogMsg("BrowserMenuBaseActivity::updateList()");

        if(adapter == null) {
            FavUtil.LogMsg("adapter == null");
            return;
        }
        if(arrInfo == null) {
            FavUtil.LogMsg("arr == null");
            return;
        }

        // 터치이벤트 action_down 발생할때와 action_move 발생할때는 업데이트가 일어나지 않도록 한다.
        if (m_nEventAction == MotionEvent.ACTION_DOWN || m_nEventAction == MotionEvent.ACTION_MOVE) {
            m_bHaveUpdateUI = true;
            FavUtil.LogMsg("@--- m_bHaveUpdateUI = true then ui update pass!!");
            return;
        }

        if(m_nScrollState != RecyclerView.SCROLL_STATE_IDLE) {
            // 스크롤 중에는 업데이트를 미룬다.
            m_bHaveUpdateUI = true;
            return;
        }

        m_bHaveUpdateUI = false;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                m_bHaveUpdateUI = false;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pMain.NotiHandler = m_NotiHandler;
        updateSizes();
    }

}
