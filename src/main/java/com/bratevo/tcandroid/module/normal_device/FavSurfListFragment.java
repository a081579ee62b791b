/*
 * Builds a popup where the user ticks which of twelve fixed "Surf" categories appear in the
 * favorites list, then saves the choice through the shared MainFavorites object. Sizes are derived
 * from the device dimensions in updateSizes, which onCreate runs before onCreateView calls init,
 * because init reads those sizes. The list data is loaded on the UI thread only after no
 * notification page is showing. Pressing save closes the popup and starts a background thread.
 * That thread compares each row's tick state with pMain's favorites list, pushes any changes
 * remotely, stores them locally, and restores the old list if anything throws.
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
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.custom.AutoResizeTextView;
import com.bratevo.tcandroid.module.normal_device.adapter.AdapterFavSurfList;
import com.bratevo.tcandroid.module.normal_device.data.ClassListInfo;
import com.bratevo.tcandroid.module.normal_device.data.FavUtil;
import com.bratevo.tcandroid.module.normal_device.data.FavoritesInfo;
import com.bratevo.tcandroid.module.normal_device.data.HCMComTMS;
import com.bratevo.tcandroid.module.normal_device.data.MainFavorites;
import com.bratevo.tcandroid.module.normal_device.data.OnNotiListener;
import com.bratevo.tcandroid.module.normal_device.data.TMS_ChannelLineUp;
import com.bratevo.tcandroid.module.normal_device.views.FastScrollListView;
import com.bratevo.tcandroid.viewtype.ActionType;
import com.bratevo.tcandroid.viewtype.EventFragment;
import com.bratevo.tcandroid.viewtype.ViewType;

import java.util.ArrayList;

public class FavSurfListFragment extends EventFragment
        implements View.OnTouchListener, View.OnClickListener, FastScrollListView.OnChangeScrollExtentListener {
    /**
     * Base design size in landscape; updateSizes scales every dimension as deviceSize *
     * designValue / reference.
     */
    public static int _REFERENCE_WIDTH = 522;
    public static int _REFERENCE_HEIGHT = 307;
    /**
     * Static and shared by every instance; updateSizes rewrites both fields on each call, swapping
     * width and height for portrait.
     */
    public static int REFERENCE_WIDTH = _REFERENCE_WIDTH;
    public static int REFERENCE_HEIGHT = _REFERENCE_HEIGHT;
    /**
     * Visible-row count, rewritten by init as 5 in landscape and 7 in portrait; being static, the
     * last value set is what every reader sees.
     */
    public static int BROWSER_LIST_ITEM_CNT = 5;
    /**
     * Shared controller that owns the favorites data (m_ComTMS), the command thread, the beep and
     * the notification pages; every data path here goes through it.
     */
    public MainFavorites pMain;
    public int checkBoxSize;
    public int itemHeight;
    public float maxTitleItemFontSize;
    public float minTitleItemFontSize;
    public float maxSubTitleItemFontSize;
    public float minSubTitleItemFontSize;
    private AutoResizeTextView browserTitle;
    /**
     * Rebuilt on each call to setDataUseFavSurf; the save thread reads each row's bIndicator from
     * here.
     */
    private ArrayList<ClassListInfo> infos;
    private float maxFontSize;
    private float minFontSize;
    private int notiWidth;
    private int notiHeight;
    private int bodyHeight;
    private int titleHeight;
    private LinearLayout channel_container;
    private RelativeLayout list_container;
    private RelativeLayout channel_noti_title;
    private RecyclerView list;
    private FrameLayout mRoot;
    private FrameLayout mMainView;
    private Typeface face = null;
    private Typeface boldFace = null;
    private FrameLayout.LayoutParams params = null;
    /**
     * True only while onConfigurationChanged rebuilds the views; it makes getData and showData
     * keep the existing list and adapter, and makes onTouch swallow touches.
     */
    private boolean isConfigurationChanged = false;
    private boolean isConfigurationChangedScroll = false;
    private boolean m_bRotation = false;
    private int mFirstViewItem = 0;
    private int m_nScrollState = SCROLL_STATE_DONE;
    private static final int SCROLL_STATE_DONE = 0;
    /**
     * Same list object as infos, because getData stores what setDataUseFavSurf returns.
     */
    private ArrayList<ClassListInfo> arrInfo;
    private AdapterFavSurfList adapter;
    /**
     * Compared with ACTION_DOWN and ACTION_MOVE in updateList; at its initial -1 it matches
     * neither, so it does not defer updates.
     */
    private int m_nEventAction = -1;
    private boolean m_bHaveUpdateUI = false;
    /**
     * Installed as pMain.NotiHandler in onCreate, so pMain routes notification-page clicks and
     * timeouts here while this popup exists.
     */
    public OnNotiListener m_NotiHandler = new OnNotiListener() {
        @Override
        public void onNotiClicked(int nType) {
            FavUtil.LogMsg(String.format("OChannelLineUpActivity::onNotiClicked(%d)", nType));
            pMain.playBeep();
            // 4008 is the page that onCheckItemClick opens, so a click on that page closes it;
            // clicks on any other page only beep.
            if (pMain.nNotiPage == 4008) {
                pMain.finishNotiPage();
            }
        }

        @Override
        public void onNotiCloseTimeOut() {
            FavUtil.LogMsg("OChannelLineUpActivity::onNotiCloseTimeOut()");
        }
    };

    /**
     * The view type and action are fixed; only the controller varies between instances.
     */
    public FavSurfListFragment(MainFavorites pMain) {
        super(ViewType.POPUP_D_ADD, ActionType.DEFAULT);
        this.pMain = pMain;
    }

    /**
     * Derives font sizes and pixel dimensions from the device size. Example for a 1920x1080
     * landscape device: 1080*28/307 = 98.5, truncated to 98, gives maxFontSize 49.0 and
     * minFontSize 33.81; notiWidth = 1920*295/522 = 1085; notiHeight = 1080*230/307 = 809;
     * titleHeight = 105; itemHeight = 140.
     */
    private void updateSizes() {
        if (TCApp.isOrientationLandscape()) {
            int t_nWidth = TCApp.getDeviceWidth();
            int t_nHeight = TCApp.getDeviceHeight();
            REFERENCE_WIDTH = _REFERENCE_WIDTH;
            REFERENCE_HEIGHT = _REFERENCE_HEIGHT;
            log.print("LAND device Height : " + t_nHeight);
            // The int cast truncates the scaled value before it is multiplied, so every font size
            // is a whole number times the factor.
            maxFontSize = (float) ((int) ((double) t_nHeight * 28 / REFERENCE_HEIGHT) * 0.5);
            minFontSize = (float) ((int) ((double) t_nHeight * 28 / REFERENCE_HEIGHT) * 0.345);
            log.print("maxFontSize : " + maxFontSize + ", minFontSize : " + minFontSize);

            maxTitleItemFontSize = (float) ((int) ((double) t_nHeight * 36 / REFERENCE_HEIGHT) * 0.38);
            minTitleItemFontSize = (float) ((int) ((double) t_nHeight * 36 / REFERENCE_HEIGHT) * 0.2);
            log.print("maxTitleItemFontSize : " + maxTitleItemFontSize + ", minTitleItemFontSize : " + minTitleItemFontSize);
            maxSubTitleItemFontSize = (float) ((int) ((double) t_nHeight * 36 / REFERENCE_HEIGHT) * 0.27);
            minSubTitleItemFontSize = (float) ((int) ((double) t_nHeight * 36 / REFERENCE_HEIGHT) * 0.10);
            log.print("maxSubTitleItemFontSize : " + maxSubTitleItemFontSize + ", minSubTitleItemFontSize : " + minSubTitleItemFontSize);

            notiWidth = (int) ((double) t_nWidth * 295 / REFERENCE_WIDTH);
            notiHeight = (int) ((double) t_nHeight * 230 / REFERENCE_HEIGHT);
            bodyHeight = (int) ((double) t_nHeight * 198 / REFERENCE_HEIGHT);
            titleHeight = (int) ((double) t_nHeight * 30 / REFERENCE_HEIGHT);

            itemHeight = (int) ((double) t_nHeight * 40 / REFERENCE_HEIGHT);

            checkBoxSize = (int) ((double) t_nHeight * 16 / REFERENCE_HEIGHT);


        } else {
            int t_nWidth = TCApp.getDeviceWidth();
            int t_nHeight = TCApp.getDeviceHeight();
            // In portrait the references swap to 307x522, so the same design values map onto a
            // tall screen.
            REFERENCE_WIDTH = _REFERENCE_HEIGHT;
            REFERENCE_HEIGHT = _REFERENCE_WIDTH;
            log.print("PORT device Height : " + t_nHeight);
            maxFontSize = (float) ((int) ((double) t_nHeight * 28 / REFERENCE_HEIGHT) * 0.5);
            minFontSize = (float) ((int) ((double) t_nHeight * 28 / REFERENCE_HEIGHT) * 0.345);
            log.print("maxFontSize : " + maxFontSize + ", minFontSize : " + minFontSize);

            maxTitleItemFontSize = (float) ((int) ((double) t_nHeight * 36 / REFERENCE_HEIGHT) * 0.38);
            minTitleItemFontSize = (float) ((int) ((double) t_nHeight * 36 / REFERENCE_HEIGHT) * 0.20);
            log.print("maxTitleItemFontSize : " + maxTitleItemFontSize + ", minTitleItemFontSize : " + minTitleItemFontSize);
            maxSubTitleItemFontSize = (float) ((int) ((double) t_nHeight * 36 / REFERENCE_HEIGHT) * 0.27);
            minSubTitleItemFontSize = (float) ((int) ((double) t_nHeight * 36 / REFERENCE_HEIGHT) * 0.10);
            log.print("maxSubTitleItemFontSize : " + maxSubTitleItemFontSize + ", minSubTitleItemFontSize : " + minSubTitleItemFontSize);

            notiWidth = (int) ((double) t_nWidth * 295 / REFERENCE_WIDTH);
            // Portrait uses taller design values (374 and 345 instead of 230 and 198), so the
            // popup and list body fill more of the height.
            notiHeight = (int) ((double) t_nHeight * 374 / REFERENCE_HEIGHT);
            bodyHeight = (int) ((double) t_nHeight * 345 / REFERENCE_HEIGHT);
            titleHeight = (int) ((double) t_nHeight * 30 / REFERENCE_HEIGHT);

            itemHeight = (int) ((double) t_nHeight * 40 / REFERENCE_HEIGHT);

            checkBoxSize = (int) ((double) t_nHeight * 16 / REFERENCE_HEIGHT);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflating without a parent leaves the root with no layout params, which is why the null
        // branch below supplies MATCH_PARENT.
        mRoot = (FrameLayout) inflater
                .inflate(R.layout.normal_device_channel_line_up, null);

        // Returning true consumes every touch on the popup background, so touches do not reach
        // whatever lies beneath the popup.
        mRoot.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;
            }
        });

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mRoot.getLayoutParams();
        if (params == null)
            params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, // w
                    FrameLayout.LayoutParams.MATCH_PARENT); // h

        params.width = FrameLayout.LayoutParams.MATCH_PARENT;
        params.height = FrameLayout.LayoutParams.MATCH_PARENT;

        // The returned view is this wrapper, so onConfigurationChanged can swap mRoot inside it
        // while the fragment keeps the same root view.
        mMainView = new FrameLayout(getActivity());
        mMainView.addView(mRoot, params);

        mMainView.setLayoutParams(params);

        // init must run before setBrowserTitle, because it is init that finds browserTitle.
        init();

        setBrowserTitle("Select FavSurf Options");

        // wait until no notification page is showing before loading the list
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Polls every 100 ms on a background thread until pMain shows neither a waiting
                // page nor a notification page. An interrupt is only logged and the loop keeps
                // polling.
                while (pMain.isExistNotiWaitPage() || pMain.isExistNotiPage()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // If the fragment was detached while waiting, there is no activity and the list is
                // never loaded.
                android.app.Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // getData builds the adapter and attaches it to the RecyclerView, so it must run
                // on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getData();
                    }
                });
            }
        }).start();

        return mMainView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        mMainView.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRoot = (FrameLayout) inflater.inflate(R.layout.normal_device_channel_line_up, null);
        mRoot.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;
            }
        });
        mMainView.addView(mRoot);

        // Must come before init so that the container and title sizes use the new orientation's
        // references.
        updateSizes();

        View vRoot = mRoot.findViewById(R.id.root_view);
        if (vRoot != null) {
            vRoot.setVisibility(View.VISIBLE);
        }

        isConfigurationChangedScroll = true;
        isConfigurationChanged = true;
        // With isConfigurationChanged true, the getData call below reuses arrInfo and the existing
        // adapter and only attaches them to the new RecyclerView.
        init();

        setBrowserTitle("Select FavSurf Options");

        getData();

        registerEvent();

        m_bRotation = false;
        // From here onTouch accepts touches again.
        isConfigurationChanged = false;

    }

    /**
     * Looks up the views in the current mRoot and applies the sizes computed by updateSizes. The
     * casts assume the layout's parent types: a RelativeLayout for channel_container and the
     * buttons, and a LinearLayout for list_container and channel_noti_title. A change to the
     * layout file would throw ClassCastException here.
     */
    public void init() {
        browserTitle = (AutoResizeTextView) mRoot.findViewById(R.id.id_list_title);
        browserTitle.setTypeface(mFontNormal);
        browserTitle.setTextColor(getResources().getColor(R.color.j_white));
        browserTitle.setMaxTextSize(maxFontSize);
        browserTitle.setMinTextSize(minFontSize);

        face = ClassCommon.getFont(getContext());
        boldFace = ClassCommon.getBoldFont(getContext());

        list = (RecyclerView) mRoot.findViewById(R.id.list);

        if (ClassCommon.isLandScape(getContext())) {
            BROWSER_LIST_ITEM_CNT = 5;
        } else {
            BROWSER_LIST_ITEM_CNT = 7;
        }

        channel_container = (LinearLayout) mRoot.findViewById(R.id.channel_container);
        // The popup box gets notiWidth x notiHeight, the list area gets notiWidth x bodyHeight,
        // and the title strip gets titleHeight.
        RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) channel_container.getLayoutParams();
        params.width = notiWidth;
        params.height = notiHeight;
        channel_container.setLayoutParams(params);

        list_container = (RelativeLayout) mRoot.findViewById(R.id.list_container);
        LinearLayout.LayoutParams params2 = (android.widget.LinearLayout.LayoutParams) list_container.getLayoutParams();
        params2.width = notiWidth;
        params2.height = bodyHeight;
        list_container.setLayoutParams(params2);

        channel_noti_title = (RelativeLayout) mRoot.findViewById(R.id.channel_noti_title);
        LinearLayout.LayoutParams params3 = (android.widget.LinearLayout.LayoutParams) channel_noti_title.getLayoutParams();
        params3.height = titleHeight;
        channel_noti_title.setLayoutParams(params3);

        ImageButton ibtnSave = (ImageButton) mRoot.findViewById(R.id.ibtn_save);
        ImageButton ibtnBack = (ImageButton) mRoot.findViewById(R.id.ibtn_go_back);
        // Both title buttons are squares of titleHeight, so they scale with the title strip.
        android.widget.RelativeLayout.LayoutParams params4 = (android.widget.RelativeLayout.LayoutParams) ibtnSave.getLayoutParams();
        params4.width = titleHeight;
        params4.height = titleHeight;
        ibtnSave.setLayoutParams(params4);
        android.widget.RelativeLayout.LayoutParams params5 = (android.widget.RelativeLayout.LayoutParams) ibtnBack.getLayoutParams();
        params5.width = titleHeight;
        params5.height = titleHeight;
        ibtnBack.setLayoutParams(params5);

        registerEvent();
    }

    /**
     * Routes touches on the save and back buttons to this fragment's onTouch; it has to run again
     * after each re-inflation, because the new buttons have no listeners.
     */
    public void registerEvent() {

        ImageButton ibtnSave = (ImageButton) mRoot.findViewById(R.id.ibtn_save);
        ImageButton ibtnBack = (ImageButton) mRoot.findViewById(R.id.ibtn_go_back);

        ibtnSave.setOnTouchListener(this);
        ibtnBack.setOnTouchListener(this);


    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Both branches apply the same bold face, colour and text size. The size comes from parsing
     * the j_browser_text string resource with Float.valueOf, which throws NumberFormatException if
     * that string is not numeric.
     */
    private void setText() {
        if (ClassCommon.isLandScape(getContext())) {
            TextView tvBrowser = (TextView) mRoot.findViewById(R.id.id_list_title);
            tvBrowser.setTypeface(boldFace);
            tvBrowser.setTextColor(getResources().getColor(R.color.j_white));
            tvBrowser.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(getContext(), Float.valueOf(getString(R.string.j_browser_text))));
        } else {
            TextView tvBrowser = (TextView) mRoot.findViewById(R.id.id_list_title);
            tvBrowser.setTypeface(boldFace);
            tvBrowser.setTextColor(getResources().getColor(R.color.j_white));
            tvBrowser.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(getContext(), Float.valueOf(getString(R.string.j_browser_text))));
        }
    }

    public void setBrowserTitle(String strTitle) {
        if (strTitle.equalsIgnoreCase("Select FavSurf Options:") && ClassCommon.isLandScape(getContext())) {
            strTitle = "Select FavSurf Options:";
        }

        // Requires init to have run, since browserTitle is null until then.
        browserTitle.setText(strTitle);
    }

    /**
     * On a normal load it rebuilds the rows from pMain's current favorites; after a rotation it
     * keeps the rows already in memory.
     */
    public void getData() {
        if (isConfigurationChanged == false) {
            arrInfo = (ArrayList<ClassListInfo>) setDataUseFavSurf();
        }

        showData();
    }

    public void showData() {
        if (isConfigurationChanged == false) {
            // The adapter gets this fragment along with the rows and the row layout.
            adapter = new AdapterFavSurfList(getContext(), R.layout.favsurf_overlay_check_list_row,arrInfo,this);
        }

        list.setAdapter(adapter);
    }

    // favsurf 데이터 삽입
    private Object setDataUseFavSurf() {
        ClassListInfo info;
        infos = new ArrayList<ClassListInfo>();

        // Exactly twelve rows in fixed order. Each index maps to a display name and a type key,
        // and the type key is what gets matched against favorite entries on save.
        for (int i = 0; i < 12; i++) {
            info = new ClassListInfo();

            switch (i) {
                case 0:
                    info.strFirstText = "MySurf (All Favorites)";
                    info.strType = "mysurf";
                    break;
                case 1:
                    info.strFirstText = "SportsSurf";
                    info.strType = "sportssurf";
                    break;
                case 2:
                    info.strFirstText = "NewsSurf";
                    info.strType = "newssurf";
                    break;
                case 3:
                    info.strFirstText = "KidSurf";
                    info.strType = "kidsurf";
                    break;
                case 4:
                    info.strFirstText = "MovieSurf";
                    info.strType = "moviesurf";
                    break;
                case 5:
                    info.strFirstText = "RealitySurf";
                    info.strType = "realitysurf";
                    break;
                case 6:
                    info.strFirstText = "MusicSurf";
                    info.strType = "musicsurf";
                    break;
                case 7:
                    info.strFirstText = "LifestyleSurf";
                    info.strType = "lifestylesurf";
                    break;
                case 8:
                    info.strFirstText = "DramaSurf";
                    info.strType = "dramasurf";
                    break;
                case 9:
                    info.strFirstText = "DocumentarySurf";
                    info.strType = "documentarysurf";
                    break;
                case 10:
                    info.strFirstText = "ComedySurf";
                    info.strType = "comedysurf";
                    break;
                case 11:
                    info.strFirstText = "ArtSurf";
                    info.strType = "artsurf";
                    break;
            }

            // A row starts ticked when pMain's favorites already contain that type, so the popup
            // opens showing the saved state.
            info.bIndicator = pMain.m_ComTMS.IsFavoritesType(info.strType);

            infos.add(info);
        }

        return infos;
    }

    /**
     * Refreshes the list unless the user is mid-gesture or the list is scrolling; in those cases
     * it only sets m_bHaveUpdateUI to record that a refresh is pending.
     */
    public void updateList() {
        FavUtil.LogMsg("BrowserMenuBaseActivity::updateList()");

        if (adapter == null) {
            FavUtil.LogMsg("adapter == null");
            return;
        }

        if (arrInfo == null) {
            FavUtil.LogMsg("arr == null");
            return;
        }

        if (m_nEventAction == MotionEvent.ACTION_DOWN || m_nEventAction == MotionEvent.ACTION_MOVE) {
            m_bHaveUpdateUI = true;
            FavUtil.LogMsg("@--- m_bHaveUpdateUI = true then ui update pass!!");
        } else {
            if (m_nScrollState != SCROLL_STATE_DONE) {
                m_bHaveUpdateUI = true;
            } else {
                m_bHaveUpdateUI = false;
                // Posted to the UI thread so this method can be called from a worker thread;
                // getActivity must not be null at that point.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                        m_bHaveUpdateUI = false;
                    }
                });
            }
        }
    }

    /**
     * Empty implementations of EventFragment's hooks; this popup does all its work through its own
     * listeners.
     */
    @Override
    public void dispatchTouchEvent(MotionEvent event) {

    }

    @Override
    public void handleUIMessage(Message msg) {

    }

    @Override
    public void handleWorkThread(int id, Object param) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both steps must happen before onCreateView. The handler must be in place before any
        // notification page opens, and updateSizes fills the sizes that init reads.
        pMain.NotiHandler = m_NotiHandler;
        updateSizes();

    }

    @Override
    public boolean onTouch(View v, MotionEvent me) {

        // Touches are ignored while onConfigurationChanged is swapping views.
        if (isConfigurationChanged == true) {
            return true;
        }

        switch (v.getId()) {
            case R.id.ibtn_save:

                // Each button beeps on press and acts on release.
                if (me.getAction() == MotionEvent.ACTION_DOWN) {
                    pMain.playBeep();
                } else if (me.getAction() == MotionEvent.ACTION_UP) {
                    FavUtil.LogMsg("SAVE!!!");
                    // Save closes the popup first and then starts the save thread. The thread
                    // works only on infos and pMain, not on this fragment's views.
                    TCApp.getMainActivity().closePopupAddViews();
                    quit();
                    SelectFavSurfOptions();
                }
                break;
            case R.id.ibtn_go_back:
                if (me.getAction() == MotionEvent.ACTION_DOWN) {
                    pMain.playBeep();
                } else if (me.getAction() == MotionEvent.ACTION_UP) {
                    quit();
                }
                break;
            case R.id.cover_view:

                if (me.getAction() == MotionEvent.ACTION_DOWN) {
                } else if (me.getAction() == MotionEvent.ACTION_UP) {
                }
                break;
            default:
                break;
        }

        // Returning false leaves the event to the button's own touch handling, which is what gives
        // it a pressed state.
        return false;
    }

    @Override
    public void updateView() {

    }

    /**
     * Syncs channel-type favorites against the rows and follows the same snapshot, apply, save and
     * rollback pattern as SelectFavSurfOptions. The return when pMain reports a live thread allows
     * only one command thread at a time.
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
                ArrayList<FavoritesInfo.Channel> channelsBack = null;
                try {
                    pMain.m_ComTMS.pFavoritesInfo.region.country = pMain.m_ComTMS.strCountry;
                    pMain.m_ComTMS.pFavoritesInfo.region.postalCode = pMain.m_ComTMS.strPostalCode;
                    pMain.m_ComTMS.pFavoritesInfo.lineupId = pMain.m_ComTMS.strLineupId;

                    channelsBack = new ArrayList<FavoritesInfo.Channel>();
                    // Copy of the favorites list taken before any change, used in the catch block
                    // to restore it.
                    channelsBack.addAll(pMain.m_ComTMS.pFavoritesInfo.channels);
                    boolean b_updateFavorites = false;

                    for (int iChannel = 0; iChannel < infos.size(); iChannel++) {
                        ClassListInfo item = infos.get(iChannel);
                        FavoritesInfo.Channel favorite = null;
                        boolean isFound = false;
                        int i;
                        for (i = 0; i < pMain.m_ComTMS.pFavoritesInfo.channels.size(); i++) {
                            favorite = pMain.m_ComTMS.pFavoritesInfo.channels.get(i);
                            // A favorite matches a row only when its type is "channel" and both
                            // its channel number and station id equal the row's fields.
                            if (favorite.type.equals("channel") && favorite.channel.equals(item.strSecondText) && favorite.stationId.equals(item.strKey)) {
                                isFound = true;
                                break;
                            }
                        }

                        if (isFound == true) {
                            if (item.bIndicator == true) {//등록
                                continue;
                            }

                            pMain.m_ComTMS.pFavoritesInfo.channels.remove(i);
                        }else{
                            if (item.bIndicator == false) {//해지
                                continue;
                            }

                            // When a ticked row has no matching favorite, the channel at the same
                            // index in pMain's lineup is added.
                            TMS_ChannelLineUp.Channel channel = pMain.m_ComTMS.pChannelLineUp.channels.get(iChannel);
                            if (channel == null) {
                                continue;
                            }

                            pMain.m_ComTMS.pFavoritesInfo.AddChannel(channel, pMain.m_ComTMS.pFavoritesInfo.channels);

                        }
                        b_updateFavorites = true;
                    }

                    FavUtil.LogMsg("OChannelLineUpActivity::ShowFavoritesPage() size : " + pMain.m_ComTMS.pFavoritesInfo.channels.size());

                    if (b_updateFavorites == true) {
                        int ret = pMain.m_ComTMS.SetFavoritesData(mCore.m_nRunRoomID, pMain.m_pNormal.mDeviceId);
                        if (1 > ret) {
                            throw new Exception("Failed to save favorites channel.");
                        }
                        HCMComTMS.SaveDB(pMain.m_ComTMS.pFavoritesInfo, HCMComTMS.DB_FILE_NAME_FAV);
                    }
                    // Runs on success whether or not anything changed, passing whether a save was
                    // made.
                    pMain.ShowFavoritesMain(true, b_updateFavorites);

                } catch (Exception e) {
                    FavUtil.LogMsg("OChannelLineUpActivity::ShowFavoritesPage() Error : " + e);
                    e.printStackTrace();
                    pMain.m_ComTMS.pFavoritesInfo.channels.clear();
                    pMain.m_ComTMS.pFavoritesInfo.channels.addAll(channelsBack);
                    pMain.ShowNotiPage(e);
                } finally {
                    FavUtil.LogMsg("OChannelLineUpActivity::ShowFavoritesPage() - end");
                }
            }
        });

        pMain.thTCPCmd.start();
    }

    @Override
    public void onChangeScrollExtent(int ext) {

    }

    /**
     * Called back by the adapter when a row's checkbox is pressed. It beeps, and for an index of
     * 128 or more it opens notification page 4008, which m_NotiHandler closes when that page is
     * clicked.
     */
    public void onCheckItemClick(ClassListInfo data, int nPosition, int nIndex) {
        FavUtil.LogMsg(String.format("ORegionListActivity::onCheckItemClick(%d)", nIndex));
        pMain.playBeep();

        if (nIndex >= 128) {
            pMain.ShowNotiPage(4008);
        }

    }

    /**
     * Applies the ticks to pMain's favorites list on a background thread stored in pMain.thTCPCmd.
     * It returns without doing anything while pMain reports a live thread, so a second save cannot
     * run alongside a pending one.
     */
    private void SelectFavSurfOptions() {
        FavUtil.LogMsg( "OFavSurfListActivity::SelectFavSurfOptions()");
        if (pMain.isThreadAlive()) {
            FavUtil.LogMsg("this.isThreadAlive() == true then return!!");
            return;
        }

        pMain.thTCPCmd = new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<FavoritesInfo.Channel> channelsBack = null;
                try {
                    channelsBack = new ArrayList<FavoritesInfo.Channel>();
                    channelsBack.addAll(pMain.m_ComTMS.pFavoritesInfo.channels);
                    FavoritesInfo.Channel favorite = null;
                    boolean isFound = false;
                    boolean b_updateFavorites = false;

                    // For each row, a linear search finds the first favorite whose type equals the
                    // row's type key. Found and ticked means keep; found and unticked means remove
                    // that entry; missing and unticked means skip; missing and ticked means insert
                    // at the front. Example: favorites [sportssurf, a channel] with sportssurf
                    // unticked and newssurf ticked become [newssurf, the channel].
                    for (ClassListInfo item : infos) {

                        isFound = false;
                        int i;
                        for (i = 0; i < pMain.m_ComTMS.pFavoritesInfo.channels.size(); i++) {
                            favorite = pMain.m_ComTMS.pFavoritesInfo.channels.get(i);
                            if (item.strType.equals(favorite.type)) {
                                isFound = true;
                                break;
                            }
                        }

                        if (isFound == true) {
                            if (item.bIndicator == true) {//등록
                                continue;
                            }

                            // i still holds the index where the search stopped, so only the first
                            // entry with that type is removed.
                            pMain.m_ComTMS.pFavoritesInfo.channels.remove(i);
                        }else{
                            if (item.bIndicator == false) {//해지
                                continue;
                            }

                            // New surf entries go to position 0, so each newly ticked type lands
                            // before everything already in the list, and one inserted later in
                            // this loop sits in front of an earlier one.
                            pMain.m_ComTMS.pFavoritesInfo.InsertSurf(0, item.strType, pMain.m_ComTMS.pFavoritesInfo.channels);
                        }

                        // Reached only when the list was actually changed; unchanged rows continue
                        // before this line.
                        b_updateFavorites = true;
                    }

                    FavUtil.LogMsg("OFavSurfListActivity::SelectFavSurfOptions() size : " + pMain.m_ComTMS.pFavoritesInfo.channels.size());

                    if (b_updateFavorites == true) {
                        // The remote save must return 1 or more. A lower value throws, and the
                        // catch block restores channelsBack, so the local copy never differs from
                        // what was accepted remotely.
                        int ret = pMain.m_ComTMS.SetFavoritesData(mCore.m_nRunRoomID, pMain.m_pNormal.mDeviceId);
                        if (1 > ret) {
                            throw new Exception("Failed to save favorites channel.");
                        }
                        // The local file is written only after the remote save succeeds.
                        HCMComTMS.SaveDB(pMain.m_ComTMS.pFavoritesInfo, HCMComTMS.DB_FILE_NAME_FAV);
                    }
                    pMain.ShowFavoritesMain(true, b_updateFavorites);

                } catch (Exception e) {
                    FavUtil.LogMsg("OFavSurfListActivity::SelectFavSurfOptions() Error : " + e);
                    e.printStackTrace();
                    pMain.m_ComTMS.pFavoritesInfo.channels.clear();
                    pMain.m_ComTMS.pFavoritesInfo.channels.addAll(channelsBack);
                    // pMain is handed the exception, which it uses to open a notification page.
                    pMain.ShowNotiPage(e);
                } finally {
                    FavUtil.LogMsg( "OFavSurfListActivity::SelectFavSurfOptions() - end");
                }
            }
        });

        pMain.thTCPCmd.start();
    }

}
