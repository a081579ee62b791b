/*
 * Builds and runs the multi-page button panel screen for one device of the current room, along
 * with its quick-bar dock and its keyboard and favorites title buttons. loadDatas reads the device
 * record from the core database, turns its visible pages into panel descriptors, fills the dock
 * list, and splits the panels into PanelFragment pages by column capacity. initView then binds
 * those pages to a ViewPager and sizes the layout. Title-button clicks go through the work-thread
 * queue (handleWorkThread) and come back as UI messages (handleUIMessage) that open popups.
 * nActivePage, pageViews and device2Info are shared by loading, paging and motion-panel switching,
 * so loadDatas must run before init and setPageIndicator.
 */
package com.bratevo.tcandroid.module.normal_device2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.common.SystemSettings;
import com.bratevo.tcandroid.custom.indicator.LPageIndicator;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.data.TC_CoreModel;
import com.bratevo.tcandroid.module.normal_device.FavoriteFragment;
import com.bratevo.tcandroid.module.normal_device.KeyboardFragment;
import com.bratevo.tcandroid.module.normal_device2.adapter.PanelPagerAdapter;
import com.bratevo.tcandroid.module.normal_device2.data.NormalDevice2DTO;
import com.bratevo.tcandroid.module.normal_device2.data.PanelDTO;
import com.bratevo.tcandroid.module.normal_device2.helper.PanelFactory;
import com.bratevo.tcandroid.viewtype.EventFragment;
import com.bratevo.tcandroid.viewtype.ViewType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The same instance is handed to every PanelFragment and to the dock panel creator. It listens for
 * touches only to play a haptic beep, and for clicks only to queue popup commands.
 */
public class NormalDeviceMainModule2 extends EventFragment implements View.OnTouchListener, View.OnClickListener {
    /**
     * Index of the page shown in the pager. It is reset to 0 in initView when it is past the page
     * count, and in loadDatas when the room or device changes. The page-change listener updates
     * it.
     */
    public int nActivePage = 0;
    /**
     * Passed to setDefaultFragmentParams on resume and on rotation, so the activity layout keeps
     * matching full-view mode. resetMotionFullMode clears it.
     */
    public boolean isMotionFullView = false;

    private View mRoot;
    private View mBaseView;
    public RelativeLayout ipCamFullLayout;
    private CustomPanelViewPager mPanelViewPager;
    public View mFullWaitSpinner;
    private LinearLayout mDockListLayout;
    private TextView mDevNameTV;
    private View mWaitSpinner;
    private View mTitleLayout;
    private Button mButtonKeyboard;
    private Button mButtonFavorite;
    private ImageView mImageViewCapture;

    private static final String TAG = "NormalDevice2";
    public NormalDevice2DTO device2Info;

    /**
     * Panel text and title sizes in pixels, since getDimension scales by density. They are read
     * from dimension resources in onCreateView.
     */
    public float normalTextSize;
    public float normalTextSize9Panel;
    public float normalTextSize9PanelPortrait;
    public float normalTitleSize;

    private String mDeviceName;
    private String mModelName;
    private int mId;
    private int mDeviceType;
    private int mLinkBtnId;
    private List<TC_CoreModel.HardButton> mHardBtns;
    private List<TC_CoreModel.Page> mPages;
    private List<TC_CoreModel.QuickBarInfo> mQuicks;
    private int mKeyboardConDevID;
    private int mKeyboardKeyboardID;
    private TC_CoreModel.Keyboard mKeyboards;
    /**
     * Start at -1 so that, together with the null device2Info check, the comparison in loadDatas
     * treats the first load as a change.
     */
    private int nDeviceID = -1;
    private int nRoomID = -1;
    private LPageIndicator mLPageIndicator;
    private int mItemWidth, mItemHeight;
    /**
     * Area codes compared with Page.type in loadPages. The three 0x10xx values mark camera,
     * page-break and spacer pages; 0 to 7 mark the button areas.
     */
    public static final int CAMERA_AREA = 0x1002; // 4098
    public static final int PAGE_BREAK_AREA = 0x1001; // 4097
    public static final int SPACER_AREA = 0x1000; // 4096
    public static final int ADDITIONAL_AREA = 0;
    public static final int NUMBERIC_KEYPAD_AREA = 1;
    public static final int NAVIGATION_AREA = 2;
    public static final int TRANSPORT_AREA = 3;
    public static final int CHANNEL_AREA = 4;
    public static final int ABCD_COLOR_BUTTONS_AREA = 5;
    public static final int RGYB_COLOR_BUTTONS_AREA = 6;
    public static final int GUIDE_AREA = 7;

    /**
     * Landscape reference size. initFont copies it into REFERENCE_WIDTH and REFERENCE_HEIGHT,
     * swapped in portrait. Both pairs are static, so every instance shares them.
     */
    public static int _REFERENCE_WIDTH = 820, _REFERENCE_HEIGHT = 480;
    public static int REFERENCE_WIDTH = _REFERENCE_WIDTH, REFERENCE_HEIGHT = _REFERENCE_HEIGHT;
    /**
     * onUiHandler Messages
     */
    private static final int MSG_NORMAL_DEVICE_2_INDEX_START = 2800;
    /**
     * Each UI message code is an offset from 2800 and is handled in handleUIMessage.
     */
    public static final int MSG_NORMAL_DEVICE_2_SHOW_VIEWPAGER = MSG_NORMAL_DEVICE_2_INDEX_START;
    public static final int MSG_NORMAL_DEVICE_2_SHOW_KEYBOARD = MSG_NORMAL_DEVICE_2_INDEX_START + 5;
    public static final int MSG_NORMAL_DEVICE_2_SHOW_FAV = MSG_NORMAL_DEVICE_2_INDEX_START + 7;


    /**
     * onWorkThread queue
     */
    private static final int CMD_NORMAL_DEVICE_2_ASYNC_LOAD = 200;
    /**
     * Each work-thread command code is an offset from 200. handleWorkThread forwards each one to
     * the matching UI message.
     */
    public static final int CMD_NORMAL_DEVICE_2_SHOW_KEYBOARD = CMD_NORMAL_DEVICE_2_ASYNC_LOAD + 4;
    public static final int CMD_NORMAL_DEVICE_2_SHOW_FAV = CMD_NORMAL_DEVICE_2_ASYNC_LOAD + 6;


    /**
     * Set to false once the favorites popup has been shown, and back to true in onDestroyView.
     */
    public boolean bIsFavFirst=true;
    /**
     * Guards setPageLoading so the favorites Waiting object is installed at most once per view
     * lifetime. It is reset in onCreateView, updateView and onDestroyView.
     */
    private boolean mIsSyncFavorite = false;
    private boolean isFragmentLoading = false;
    /**
     * A synchronizedList guards single calls, but iterating it still needs a lock on the list
     * itself. That is why every loop over it below synchronizes on the list.
     */
    private final List<OnLoadingListener> mOnLoadingListeners = Collections.synchronizedList(new ArrayList<>());
    /**
     * Registered with the shared favorites popup in onCreateView and removed in onDestroyView. It
     * only logs the state it receives.
     */
    FavoriteFragment.OnLoadingListener favoriteLoadingListener = new FavoriteFragment.OnLoadingListener() {
        @Override
        public void onLoading(boolean isLoading) {
            log.print("[dijeon] favoriteLoadingListener isLoading : " +isLoading);
        }
    };

    /**
     * Visibility of the full-screen camera layout, saved by setCapture and restored by
     * releaseCapture. It stays GONE until a capture happens.
     */
    private int mIpCamVisibility = View.GONE;
    public interface OnLoadingListener {
        void onLoading(boolean isLoading);
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    public NormalDeviceMainModule2() {
        super(ViewType.DEFAULT, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Data loads here, before any view exists, so onCreateView can build the pager straight
        // from pageViews.
        loadDatas();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Marks the page as loading and lets the favorites sync check in setPageLoading run again
        // for this new view.
        isFragmentLoading = true;
        mIsSyncFavorite = false;
        log.d("onCreateView");
        Configuration configuration = getResources().getConfiguration();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        log.print("[dijeon] onCreateView, config : " +configuration+", dm >> "+dm.density+" | "+dm.densityDpi);



        // Inflated without a parent. The returned view becomes the fragment's view, and
        // onConfigurationChanged later inflates into that same view.
        mRoot = inflater.inflate(R.layout.normal_device2_module_main, null);
        mBaseView = mRoot.findViewById(R.id.normal_device2_root_view);
        ipCamFullLayout = mRoot.findViewById(R.id.normal_device2_main_ipcam_full_layout);
        mFullWaitSpinner = mRoot.findViewById(R.id.motion_spiner);
        mImageViewCapture = mRoot.findViewById(R.id.imageView_capture);

        normalTextSize = getResources().getDimension(R.dimen.normal_device_2_panel_text_normal_size);
        normalTextSize9Panel = getResources().getDimension(R.dimen.normal_device_2_panel_text_normal_size_9panel);
        normalTextSize9PanelPortrait = getResources().getDimension(R.dimen.normal_device_2_panel_text_normal_size_9panel_port);
        normalTitleSize = getResources().getDimension(R.dimen.unified_title_text_size);
        // Registered here and removed in onDestroyView, so each view lifetime adds the listener
        // once.
        TCApp.getMainActivity().getFavoriteFragmentModulePopup().addOnLoadChangeListener(favoriteLoadingListener);
        // init needs the pageViews and device2Info built by the loadDatas call in onCreate.
        init();
        return mRoot;
    }

    /**
     * Returns smallestScreenWidthDp, not the current width, so the value does not change on
     * rotation. The 768 checks in initView therefore select by device size, while the orientation
     * branch selects the fraction. Returns 0 if reading the configuration throws, and 0 fails
     * every 768 comparison.
     */
    @SuppressLint("NewApi")
    public int getScreenWidthDp() {
        int screenWidthDp = 0;
        try {

            screenWidthDp = getResources().getConfiguration().smallestScreenWidthDp;
        } catch (Exception e ) {
            e.printStackTrace();
        }
        return screenWidthDp;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        log.d("[dijeon] onConfigurationChanged isMotionFullView : "+isMotionFullView);
        try {
            // Keeps the activity's fragment layout in step with full-view mode after rotation.
            // Failures are only logged, so the rebuild below still runs.
            TCApp.getMainActivity().setDefaultFragmentParams(isMotionFullView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ViewGroup parent = (ViewGroup) getView();
        // The layout is rebuilt in place instead of recreating the fragment. Old children are
        // dropped, and inflating with a parent attaches the new tree and returns that parent, so
        // mRoot becomes the fragment's own view.
        parent.removeAllViews();
        LayoutInflater inflater =  (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRoot = inflater.inflate(R.layout.normal_device2_module_main, parent);
        mBaseView = mRoot.findViewById(R.id.normal_device2_root_view);
        ipCamFullLayout = mRoot.findViewById(R.id.normal_device2_main_ipcam_full_layout);
        mImageViewCapture = mRoot.findViewById(R.id.imageView_capture);
        // Reloading creates a new device2Info and new pages to fill the fresh layout.
        // setPageIndicator then applies the active page to the new indicator.
        loadDatas();
        init();
        setPageIndicator();
    }

    @Override
    public void onDestroyView() {
        log.d("[dijeon] onDestroyView");
        try {
            // Clearing these flags makes the next onCreateView start with fresh loading and
            // favorites-sync state. Errors inside the try are only logged, so super.onDestroyView
            // always runs.
            mIsSyncFavorite = false;
            isFragmentLoading = false;
            resetMotionFullMode();
            TCApp.getMainActivity().getFavoriteFragmentModulePopup().removeOnLoadChangeListener(favoriteLoadingListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        bIsFavFirst=true;
        super.onDestroyView();
    }

    /**
     * Leaves full-view mode and restores the default fragment params. On URC models it also
     * releases the DB-download wake lock so the screen may turn off again.
     */
    public void resetMotionFullMode() {
        isMotionFullView = false;
        TCApp.getMainActivity().setDefaultFragmentParams(false);
        // enable screen off for URC
        if (TCCore.MODEL.bIsURCModel)
            mCore.mSystemSettings.sendToReleaseWakeLock(SystemSettings.ModuleNum.WAKELOCK_DB_DOWNLOAD);
    }
    /**
     * Called by onCreateView, onConfigurationChanged and updateView, each time after loadDatas has
     * rebuilt the data.
     */
    private void init() {
        initView();
    }

    private void initView() {
        log.d("initView");
        mPanelViewPager = mRoot.findViewById(R.id.normal_device2_root_viewpager);
        mDockListLayout = mRoot.findViewById(R.id.normal_device2_dock_list);
        mTitleLayout = mRoot.findViewById(R.id.bottom_button_layout);
        mWaitSpinner = mRoot.findViewById(R.id.normal_device2_spiner);
        mDevNameTV = mRoot.findViewById(R.id.title_name);
        mDevNameTV.setTypeface(mFontNormal);
        mButtonKeyboard = mRoot.findViewById(R.id.title_left_button);
        mButtonFavorite = mRoot.findViewById(R.id.title_right_button);
        mButtonKeyboard.setOnTouchListener(this);
        mButtonFavorite.setOnTouchListener(this);
        mButtonKeyboard.setOnClickListener(this);
        mButtonFavorite.setOnClickListener(this);
        // getPanelPageView never returns null, so this only catches a view built before loadDatas
        // set pageViews. In that case the module quits.
        if (pageViews == null) {
            quit();
            return;
        }
        // After a reload with fewer pages, for example nActivePage 3 with only two pages, the
        // index falls back to 0.
        if (pageViews.size() <= nActivePage) {
            nActivePage = 0;
        }
        mDevNameTV.setText(mDeviceName);

        // The dock is built as one extra panel whose descriptor carries the dock list. The panel
        // creator adds it into mDockListLayout.
        if (isDockEnabled()) {
            // quick bar panel
            PanelDTO panelDTO = new PanelDTO(0, 99);
            panelDTO.setQuickBar(device2Info.dockList);

            PanelFactory.getInstance().getPanelCreator(panelDTO)
                    .addPanel(this, mDockListLayout, panelDTO, panelDTO.panelType);
            mDockListLayout.setVisibility(View.VISIBLE);
            // The dock fractions are changed only when the smallest screen width is exactly 768
            // dp; other devices keep the values from the layout file.
            if(TCApp.isOrientationLandscape()) {
                if(768 == getScreenWidthDp()) {
                    ((ConstraintLayout.LayoutParams)mDockListLayout.getLayoutParams()).matchConstraintPercentHeight = 0.12244898F;
                }
            } else {
                if(768 == getScreenWidthDp()) {
                    ((ConstraintLayout.LayoutParams)mDockListLayout.getLayoutParams()).matchConstraintPercentWidth = 0.171875F;
                }
            }
        } else {
            // Without a dock, the title bar gets a 2 dp top margin in landscape, converted to
            // pixels.
            mDockListLayout.setVisibility(View.GONE);
            if(TCApp.isOrientationLandscape()) {
                ((ConstraintLayout.LayoutParams)mTitleLayout.getLayoutParams()).topMargin = (int)ClassCommon.dpChangeToPx(2.0F);
            }
        }
        log.print("[dijeon] aa device2Info.panelType : "+device2Info.panelType);
        // In landscape, the pager height fraction depends on panels per page: 3 and 6 each get
        // their own value, otherwise a 768 dp device gets one value and all others another. In
        // portrait, only 9-panel layouts on 768 dp devices change the width.
        if(TCApp.isOrientationLandscape()) {
            if(device2Info.panelType == 3) {
                ((ConstraintLayout.LayoutParams)mPanelViewPager.getLayoutParams()).matchConstraintPercentHeight = 0.7326531F;
            } else if(device2Info.panelType == 6) {
                ((ConstraintLayout.LayoutParams)mPanelViewPager.getLayoutParams()).matchConstraintPercentHeight = 0.6510204F;
            } else if(768 == getScreenWidthDp()) {
                ((ConstraintLayout.LayoutParams)mPanelViewPager.getLayoutParams()).matchConstraintPercentHeight = 0.48979592F;
            }
            else {
                ((ConstraintLayout.LayoutParams)mPanelViewPager.getLayoutParams()).matchConstraintPercentHeight = 0.577551F;
            }
        } else {
            if(device2Info.panelType == 9) {
                if(768 == getScreenWidthDp()) {
                    ((ConstraintLayout.LayoutParams)mPanelViewPager.getLayoutParams()).matchConstraintPercentWidth = 0.484375F;
                }
            }
        }
        PanelPagerAdapter adapter = new PanelPagerAdapter(getChildFragmentManager(), pageViews);
        // An offscreen limit equal to the page count keeps every PanelFragment alive, so
        // setOnOffMotionPanel can reach pages that are not on screen.
        mPanelViewPager.setOffscreenPageLimit(pageViews.size());
        mPanelViewPager.setAdapter(adapter);
        mLPageIndicator = makePageIndicator(mPanelViewPager, false);

        // hasKeyborad also stores the matching keyboard in mKeyboards, which the keyboard popup in
        // handleUIMessage reads. INVISIBLE keeps the button's space in the title layout.
        if (hasKeyborad(mKeyboardConDevID, mKeyboardKeyboardID)) {
            mButtonKeyboard.setVisibility(View.VISIBLE);
        } else {
            mButtonKeyboard.setVisibility(View.INVISIBLE);
        }
        // Favorites are looked up with the keyboard's connected-device ID, the same ID that
        // hasKeyborad used.
        if (hasFav(mKeyboardConDevID)) {
            mButtonFavorite.setVisibility(View.VISIBLE);
        } else {
            mButtonFavorite.setVisibility(View.INVISIBLE);
        }
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        /** Send Haptic **/
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mCore.PlayHapticBeep();
        }
        // Returning false leaves the event unconsumed, so onClick still runs after the haptic
        // beep.
        return false;
    }

    @Override
    public void onClick(View v) {
        // Clicks are not handled here directly. The command goes to the work thread, which posts
        // the UI message that opens the popup.
        if (v.equals(mButtonKeyboard)) {
            setThreadEvent(CMD_NORMAL_DEVICE_2_SHOW_KEYBOARD);
        } else if (v.equals(mButtonFavorite)) {
            setThreadEvent(CMD_NORMAL_DEVICE_2_SHOW_FAV);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        log.print("onResume");
        try {
            // The same param refresh as in onConfigurationChanged, so returning to this screen
            // restores the full-view layout. setPageIndicator then registers the page listener and
            // the status-bar page info again.
            TCApp.getMainActivity().setDefaultFragmentParams(isMotionFullView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setPageIndicator();
    }

    @Override
    public void handleUIMessage(Message msg) {
        switch (msg.what) {
            case MSG_NORMAL_DEVICE_2_SHOW_KEYBOARD: {
                // Built from the mKeyboards value that hasKeyborad set in initView, and handed to
                // send2UI with code 110, as the favorites popup below is.
                KeyboardFragment keyboardFragment = new KeyboardFragment(ViewType.MODULE_POPUP, mKeyboards, mKeyboardConDevID, mKeyboardKeyboardID, mDeviceName);
                mCore.send2UI(110, keyboardFragment);
                break;
            }
            case MSG_NORMAL_DEVICE_2_SHOW_FAV: {
                Log.i(TAG, "handleUIMessage() MSG_NORMAL_DEVICE_2_SHOW_FAV");

                // The favorites fragment is one shared instance held by the main activity, not
                // created for each click.
                mCore.send2UI(110, TCApp.getMainActivity().getFavoriteFragmentModulePopup());


                bIsFavFirst=false;
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void handleWorkThread(int cmd, Object fData) {
        switch (cmd) {
            case CMD_NORMAL_DEVICE_2_SHOW_KEYBOARD:
                // Each command is turned into its UI message with SetUiTimer, so the popup is
                // built on the UI thread.
                SetUiTimer(MSG_NORMAL_DEVICE_2_SHOW_KEYBOARD, 0, null);

                break;
            case CMD_NORMAL_DEVICE_2_SHOW_FAV:
                Log.i(TAG, "handleWorkThread() CMD_NORMAL_DEVICE_2_SHOW_FAV");
                SetUiTimer(MSG_NORMAL_DEVICE_2_SHOW_FAV, 0, null);
                break;
            default:
                break;
        }
    }

    private void loadDatas(){
        // The device ID comes from mData, and is 0 when absent.
        int deviceID = mData.getInt("nDeviceID", 0);
        Log.d(TAG, "handleWorkThread: nDeviceID : " + nDeviceID + ", getDeviceID : " + deviceID + ", nRoomID : " + nRoomID);
        int runRoomID = mCore.m_nRunRoomID;
        // The page position is kept across reloads of the same device in the same room. Any change
        // of room or device, or the first load while device2Info is still null, restarts at page
        // 0.
        if (runRoomID != nRoomID ||
                deviceID != nDeviceID ||
                device2Info == null) {
            nRoomID = runRoomID;
            nDeviceID = deviceID;
            nActivePage = 0;
        }
        // Order matters here. loadPages creates the new device2Info whose dockList loadDockList
        // fills, and getPanelPageView splits the panelList that loadPages built.
        loadDevice(mCore.mDBParser.getRoomData(mCore.m_nRunRoomID), nDeviceID);
        loadPages();
        loadDockList();
        pageViews = getPanelPageView();
    }

    private void loadDevice(TC_CoreModel.Room room, int deviceID){
        // When no device matches, the m* fields keep the values of the previous device, and
        // loadPages and loadDockList use those.
        TC_CoreModel.Device device = getCurrentDevice(room.devices, deviceID);
        if(device != null) {
            mId   = device.obj.id;
            mDeviceName  = device.obj.name;
            mModelName   = device.obj.model_name;
            mDeviceType  = device.obj.type;
            mLinkBtnId   = device.obj.link_btn_id;
            mHardBtns    = device.obj.hard_btns;
            mPages       = device.obj.pages;
            mQuicks      = device.obj.quick_bar;
            mKeyboardConDevID = device.obj.keyboard.con_dev_id;
            mKeyboardKeyboardID = device.obj.keyboard.keyboard_id;
        } else {
            return;
        }
    }
    private void loadDockList(){
        log.print("dijeon loadDockList");
        // Each visible quick-bar entry becomes at most one dock item. btn_id 0 gives a spacer
        // marked by btn_type -1; otherwise the first page button the entry refers to is copied.
        device2Info.dockList.clear();

        if(mQuicks == null) {
            return;
        }
        boolean isFind = false;
        for(TC_CoreModel.QuickBarInfo quickBarInfo : mQuicks){
            if (quickBarInfo.hidden != 0){
                continue;
            }

            log.print("dijeon loadDockList "+quickBarInfo.name+" | "+quickBarInfo.btn_id);
            if (quickBarInfo.btn_id == 0){
                TC_CoreModel.Pages_Buttons space = new TC_CoreModel.Pages_Buttons();
                space.idx = quickBarInfo.id;
                space.btn_type = -1;
                device2Info.dockList.add(space);
                continue;
            }

            boolean isFindBreak = false;
            // Buttons on type-0 pages are matched by id, buttons on other pages by hbtn_id. For
            // example, entry btn_id 15 matches a type-0 page button with id 15, or a type-2 page
            // button with hbtn_id 15.
            for (TC_CoreModel.Page page : mPages){
                if(page.buttons == null){continue;}
                for(TC_CoreModel.Pages_Buttons button : page.buttons){
                    // A copy is made for each scanned button but added only on a match, so mPages
                    // itself is never changed. The copy takes the page type as btn_type and the
                    // quick-bar entry id as idx, and its macro goes into a new ArrayList.
                    TC_CoreModel.Pages_Buttons copy = new TC_CoreModel.Pages_Buttons();
                    copy.btn_type = page.type;
                    copy.idx = quickBarInfo.id;
                    copy.name = button.name;
                    copy.hbtn_id = quickBarInfo.btn_id;
                    if(button.macro != null && button.macro.size() > 0) {
                        copy.macro = new ArrayList<>();
                        copy.macro.addAll(button.macro);
                    }
                    if (page.type == 0){
                        if (quickBarInfo.btn_id == button.id){
                            log.print("dijeon loadDockList find >> "+quickBarInfo.btn_id);
                            isFindBreak = true;
                        }else{
                            continue;
                        }
                    }else{
                        if (quickBarInfo.btn_id != button.hbtn_id){
                            continue;
                        }else{
                            log.print("dijeon loadDockList find >> "+quickBarInfo.btn_id);
                            isFindBreak = true;
                        }
                    }
                    if (isFindBreak){
                        copy.idx = quickBarInfo.id;
                        device2Info.dockList.add(copy);
                        break;
                    }
                }
                // Only the first match across all pages is added for an entry.
                if (isFindBreak){break;}
            }
            // Set for any visible non-spacer entry, even one that matched no button.
            isFind = true;
        }

        // A dock made only of spacers, or only of hidden entries, is emptied, which makes
        // isDockEnabled false and hides the dock. For example, two entries with btn_id 0 first
        // give two spacers and then an empty list.
        if (!isFind){
            device2Info.dockList.clear();
        }
        log.print("dijeon loadDockList fin.");
    }
    /**
     * Strips spacers (btn_type -1) from both ends of the dock list. Indices are collected first,
     * then trailing ones are removed from the highest down, then leading ones. For example, [S, A,
     * S, S] gives left [0] and right [3, 2]; removing 3, then 2, then 0 leaves [A].
     */
    private void clearDockSpace(){   //dock space clear
        log.print("dijeon clearDockSpace");
        ArrayList<Integer> leftSpaceList = new ArrayList<>();
        ArrayList<Integer> rightSpaceList = new ArrayList<>();

        int list_size = device2Info.dockList.size();
        if (list_size < 1) {return;}

        for (int i = 0;i < list_size;i++){
            if (device2Info.dockList.get(i).btn_type == -1) {
                leftSpaceList.add(i);
            }else{
                break;
            }
        }
        for (int i = list_size-1;i >= 0;i--){
            if (device2Info.dockList.get(i).btn_type == -1) {
                rightSpaceList.add(i);
            }else{
                break;
            }
        }

        for (Integer pos : rightSpaceList) {
            log.print("dijeon clearDockSpace rightSpaceList > "+pos);
            device2Info.dockList.remove(pos.intValue());
        }
        for (int i = leftSpaceList.size()-1;i >= 0 ;i--) {
            log.print("dijeon clearDockSpace leftSpaceList > "+i);
            device2Info.dockList.remove(i);
        }
        log.print("dijeon clearDockSpace fin.");
    }

    /**
     * Looks up the connected device with con_dev_id and, in it, the keyboard with keyboard_id. On
     * a match the keyboard is stored in mKeyboards as a side effect. Only the first connected
     * device with that ID is checked: the break ends the search even when its list lacks the
     * keyboard.
     */
    private boolean hasKeyborad(int con_dev_id, int keyboard_id) {
        Log.d(TAG, "hasKeyborad() con_dev_id: " + con_dev_id + ", keyboard_id: " + keyboard_id);
        List<TC_CoreModel.ConnectedDevice> condevices;
        condevices = mCore.mDBParser.getConDevices();

        for (TC_CoreModel.ConnectedDevice condevice : condevices) {
            if (condevice.id == con_dev_id) {
                if (condevice.obj == null || condevice.obj.keyboards == null){
                    return false;
                }
                List<TC_CoreModel.Keyboard> keyboards = condevice.obj.keyboards;

                for (TC_CoreModel.Keyboard k : keyboards) {
                    Log.d(TAG, "hasKeyborad() k.id: " + k.id);
                    if (k.id == keyboard_id) {
                        mKeyboards = k;
                        for(TC_CoreModel.Keyboard_Key key : mKeyboards.items) {
                            Log.d(TAG, "hasKeyborad() key.id: " + key.id + ", key.name: " + key.name);
                        }
                        return true;
                    }
                }
                break;
            }
        }
        return false;
    }

    /**
     * True when the device's fav_page is 1. setPageLoading uses it to decide whether to start a
     * favorites wait.
     */
    public boolean isSyncFavorite(int roomId, int deviceID){
        return mCore.mDBParser.getDeviceData(roomId, deviceID).fav_page == 1;
    }


    /**
     * Scans the whole list and keeps the last device with the ID, so with duplicate IDs the later
     * one wins. Devices of type 1 are never returned, and the result is null when none matches.
     */
    private TC_CoreModel.Device getCurrentDevice(List<TC_CoreModel.Device> devices, int deviceId) {
        TC_CoreModel.Device retDevice = null;
        for (TC_CoreModel.Device device : devices) {
            Log.d(TAG, "getCurrentDevice: nDeviceID : " + deviceId);
            // type 1 devices are skipped
            if (device.obj.type != 1) {
                if (device.obj.id == deviceId) {
                    Log.d(TAG, "getCurrentDevice: device name : " + device.obj.name);
                    retDevice = device;
                }
            }
        }
        return retDevice;
    }
    
    private ArrayList<PanelFragment> pageViews;
    /**
     * Splits panelList into pages of at most device2Info.panelType columns. For example, with
     * capacity 3 and panels of 2, 1 and 2 columns: the count goes 2, then 3, then 3+2 exceeds 3.
     * The first page closes with two panels, and the third panel starts page two, which is added
     * after the loop.
     */
    private ArrayList<PanelFragment> getPanelPageView() {
        ArrayList<PanelFragment> pageViews = new ArrayList<>();
        if(device2Info == null) {
            return pageViews;
        }
        log.d("getPanelPageView() device2 Info.panelType : " + device2Info.panelType + ", getPageCount() : " + device2Info.getPageCount());
        PanelFragment panelFragment = new PanelFragment(this);

        int tmpColumnCount = 0;
        int oddCount = 0;
        for(PanelDTO panel : device2Info.panelList) {

            // panel type 12 is a page break
            if((tmpColumnCount + panel.columnCount) > device2Info.panelType || panel.panelType == 12) {
                // A page break closes the current page only when that page holds columns. The
                // break panel is then added to the new page, with tmpColumnCount set to its own
                // column count. A break on an empty page is skipped entirely.
                if(panel.panelType == 12) {
                    if(tmpColumnCount > 0) {
                        tmpColumnCount = panel.columnCount;
                        pageViews.add(panelFragment);
                        panelFragment = new PanelFragment(this);
                    } else {
                        continue;
                    }
                } else {
                    tmpColumnCount = panel.columnCount;
                    pageViews.add(panelFragment);
                    panelFragment = new PanelFragment(this);
                }
                oddCount = 0;
            } else {
                tmpColumnCount += panel.columnCount;
            }
            // Consecutive type-8 panels alternate isOdd, and any other panel or a new page resets
            // the run. For example, three in a row give true, false, true.
            if(panel.panelType == 8) {
                ++oddCount;
                if((oddCount % 2) == 0) {
                    panel.isOdd = false;
                } else {
                    panel.isOdd = true;
                }
            } else {
                oddCount = 0;
            }
            panelFragment.addPanel(panel);
        }

        // The last page is added only if it has columns and at least one panel.
        if(tmpColumnCount > 0) {
            if(panelFragment != null && panelFragment.getPanelList() != null && panelFragment.getPanelList().size() > 0) {
                pageViews.add(panelFragment);
            }
        }

        return pageViews;
    }
    /**
     * 해당 장비 이름으로 화면 구성
     */
    private void loadPages() {

        // A fresh device2Info drops the panels and dock items of any previous load.
        device2Info = new NormalDevice2DTO();

        int panelCnt = mCore.mDBParser.get_panel_cnt();

        /** 0: 기본값*/
        if(panelCnt == 0) {
            panelCnt = 3;
        }
        // panelType holds the per-page column capacity that getPanelPageView splits on and that
        // initView uses to size the pager.
        device2Info.panelType = panelCnt;
        device2Info.panelList.clear();
        // With no pages, panelList stays empty and getPanelPageView yields no pager pages.
        if (mPages == null) {
            return;
        }
        // panel template 만들기
        for (TC_CoreModel.Page p : mPages){
            PanelDTO panelDTO = null;
            if (p.hidden != 0)
                continue;
            Log.d(TAG, "[dijeon] p.type : " + p.type);



            // Each page type maps to a fixed pair of PanelDTO constructor values. Types outside
            // these constants leave panelDTO null.
            switch (p.type) {
                case ADDITIONAL_AREA :
                    panelDTO = new PanelDTO(2, 8);
                    break;
                case NUMBERIC_KEYPAD_AREA :
                    panelDTO = new PanelDTO(2, 1);
                    break;
                case NAVIGATION_AREA :
                    panelDTO = new PanelDTO(2, 3);
                    break;
                case TRANSPORT_AREA :
                    panelDTO = new PanelDTO(2, 7);
                    break;
                case CHANNEL_AREA :
                    panelDTO =  new PanelDTO(1, 2);
                    break;
                case ABCD_COLOR_BUTTONS_AREA :
                    Log.d("NormalDevice2", "[dijeon] ABCD_COLOR_BUTTONS_AREA");
                    panelDTO =  new PanelDTO(1, 5);
                    break;
                case RGYB_COLOR_BUTTONS_AREA :
                    Log.d("NormalDevice2", "[dijeon] RGYB_COLOR_BUTTONS_AREA");
                    panelDTO = new PanelDTO(1, 6);
                    break;
                case GUIDE_AREA :
                    panelDTO = new PanelDTO(1, 4);
                    break;
                case SPACER_AREA :
                    panelDTO = new PanelDTO(1, 11);
                    break;
                case CAMERA_AREA :
                    panelDTO = new PanelDTO(3, 10);
                    break;
                case PAGE_BREAK_AREA :
                    panelDTO = new PanelDTO(0, 12);
                    break;
                default:
                    break;

            }

            // Hidden pages were already skipped above. Here spacers are dropped from 3-column
            // layouts, and unknown types are dropped. setPage attaches the source page to its
            // descriptor.
            if((p.type == SPACER_AREA && device2Info.panelType == 3) || panelDTO == null) {
                continue;
            }
            panelDTO.setPage(p);
            device2Info.panelList.add(panelDTO);
        }

    }

    /**
     * Stores the button name on the shared core, then sends the button's macro as WParam with a
     * press-and-hold LParam through ModuleCommandProc with command 5.
     */
    public void RunModule(TC_CoreModel.Pages_Buttons button) {
        mCore.m_szButtonName = button.name;

        ITCData.Module_WParam WParam = new ITCData.Module_WParam();
        WParam.macro = button.macro;
        ITCData.Module_LParam LParam = new ITCData.Module_LParam();
        LParam.bPressHold = true;

        log.print("317 [dijeon] [ONormalDevice:RunModule] Text: " + mCore.m_szButtonName);
        log.print("317 [dijeon] [ONormalDevice:RunModule] button.hbtn_id: " + button.hbtn_id);

        mCore.ModuleCommandProc(5, WParam, LParam);
    }


    /**
     * Fills device2Info with a fixed set of eight panels at capacity 9, without reading the
     * database and without touching the dock list.
     */
    private void loadDummyPages(){
        device2Info = new NormalDevice2DTO();
        device2Info.panelType = 9;
        device2Info.panelList.clear();
        device2Info.panelList.add(new PanelDTO(1, 2));
        device2Info.panelList.add(new PanelDTO(2, 1));
        device2Info.panelList.add(new PanelDTO(1, 4));
        device2Info.panelList.add(new PanelDTO(2, 7));
        device2Info.panelList.add(new PanelDTO(1, 6));
        device2Info.panelList.add(new PanelDTO(1, 9));
        device2Info.panelList.add(new PanelDTO(1, 11));
        device2Info.panelList.add(new PanelDTO(2, 8));
    }


    /**
     * The dock shows only when loadDockList left at least one item.
     */
    private boolean isDockEnabled() {
        return device2Info.dockList != null && device2Info.dockList.size() > 0;
    }


    @Override
    public void updateView() {
        log.d("updateView");
        mIsSyncFavorite = false;
        isFragmentLoading = true;
        loadDatas();
        init();
        setPageIndicator();
    }

    private void setPageIndicator(){
        // setup indicator
        if(mLPageIndicator != null) {
            log.print("mLPageIndicator not null");
            // Motion panels on every page other than the active one are switched off before the
            // listener is set.
            mLPageIndicator.setCurrentItem(nActivePage);
            setOffInvisibleMotionPanel();
            mLPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

                @Override
                public void onPageSelected(int position) {
                    // Reselecting the current page does nothing. On a change, the old page's
                    // motion panel is switched off and the new one's on, each switch posted to the
                    // UI thread from a short-lived thread. prePosition is captured before
                    // nActivePage moves to the new position.
                    if (nActivePage == position){
                        return;
                    }
                    final int prePosition = nActivePage;
                    Thread pre = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((PanelFragment) pageViews.get(prePosition)).setOnOffMotionPanel(false);
                                }
                            });
                        }
                    });
                    pre.start();

                    Thread cur = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((PanelFragment) pageViews.get(position)).setOnOffMotionPanel(true);
                                }
                            });
                        }
                    });
                    cur.start();
                    nActivePage = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) { }
            });
            // The status bar receives the indicator so it can show page info.
            TCApp.getStatusBar().setPageInfo(mLPageIndicator);
        } else {
            log.print("mLPageIndicator null");
        }
    }
    /**
     * Does nothing when nActivePage is out of range; any exception is only logged.
     */
    private void setOffInvisibleMotionPanel() {
        try {
            if(pageViews.size() <= nActivePage) {
                return;
            }
            for (int i = 0; i < pageViews.size(); i++) {

                if (i != nActivePage) {
                    pageViews.get(i).setOnOffMotionPanel(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Sets the static reference size to 820 by 480 in landscape and 480 by 820 in portrait.
     */
    private void initFont(){
        TCApp.getDeviceHeight();
        if(TCApp.isOrientationLandscape()){
            REFERENCE_WIDTH = _REFERENCE_WIDTH;
            REFERENCE_HEIGHT = _REFERENCE_HEIGHT;
        }else{
            REFERENCE_WIDTH = _REFERENCE_HEIGHT;
            REFERENCE_HEIGHT = _REFERENCE_WIDTH;
        }

    }

    /**
     * Forwards the text action to every page, and always returns false whatever the pages do.
     */
    public boolean ActionText(int viewType, String text, int defaultTS){
        if (pageViews != null) {
            for (PanelFragment fragment : pageViews) {
                fragment.ActionText(viewType, text, defaultTS);
            }
        }
        return false;
    }

    /**
     * Forwards the loading state to the motion panel of every page.
     */
    public void setMotionPanelStatus(boolean isLoading) {
        if (pageViews != null) {
            for (PanelFragment fragment : pageViews) {
                fragment.setMotionPanelStatus(isLoading);
            }
        }
    }

    /**
     * Decided by the first connected device with the ID: true when its favorites have channel 1 or
     * a non-empty update string. It is false when that device has no favorites data or no device
     * matches.
     */
    private boolean hasFav(int con_dev_id) {
        List<TC_CoreModel.ConnectedDevice> condevices;
        condevices = mCore.mDBParser.getConDevices();

        for (TC_CoreModel.ConnectedDevice condevice : condevices) {
            if (condevice.id == con_dev_id) {
                if(condevice.obj != null && condevice.obj.fav != null){
                    if(condevice.obj.fav.channel == 1 || !TextUtils.isEmpty(condevice.obj.fav.update)) {
                        Log.d(TAG, "hasFav() Favorites exist!!!!!!");
                        return true;
                    } else {
                        Log.d(TAG, "hasFav() NO FAV");
                        return false;
                    }
                } else {
                    Log.d(TAG, "hasFav() NO FAV");
                    return false;
                }
            }
        }
        Log.d(TAG, "hasFav() NO FAV");
        return false;
    }


    public void onBtnTouch(final View v, final MotionEvent event, final String btnName, final int btnId, final int conDev, final int keyboardId) {

        // The handling is queued with setThreadRunnable; the parameters are final so the runnable
        // can read them.
        setThreadRunnable(new Runnable() {
            @Override
            public void run() {
                log.d("920 [ONormalDevice:onBtnTouch] ID : " + v.getId() + " ButtonName : " + btnName + " btnID : " + btnId + " event :" + DBParser.EventName(event.getAction()));
                /*
                 * Update button status UI
                 */
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    log.d("922 [ONormalActivity:onBtnTouch] UP :" + btnName + " BtnID:"+ btnId);
                    mCore.SetButtonState(0);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    log.d("926 [ONormalActivity:onBtnTouch] DOWN :" + btnName + " BtnID:" + btnId);
                    mCore.SetButtonState(1);
                    // The payload is 9 bytes: bytes 0-3 hold the connected-device ID and bytes 4-7
                    // the button ID, each from DBParser.IntToByte. Byte 8 is keyboardId cast to
                    // byte, which keeps its low 8 bits, so 300 becomes 44.
                    byte[] data = new byte[9];
                    mCore.WaitSendToBS(1000);
                    System.arraycopy((DBParser.IntToByte(conDev)), 0, data, 0, 4);
                    System.arraycopy((DBParser.IntToByte(btnId)), 0, data, 4, 4);
                    data[8] = (byte)keyboardId;
                    log.d("1224 m_bIsBusyMacro_Remote = true");
                    // The busy-macro flag is raised before sending. SendToBS is called with code
                    // 2028 and timeout 3000, and any result other than 1 clears the flag and
                    // m_bLoadingRoomlist again.
                    mCore.setFlagMacro(TCCore.FlagMacro.BUSY_MACRO_REMOTE, true);
                    if(mCore.SendToBS(2028, data, data.length, true, 3000) != 1) {
                        log.d("1234 m_bIsBusyMacro_Remote = false");
                        mCore.setFlagMacro(TCCore.FlagMacro.BUSY_MACRO_REMOTE, false);
                        log.d("1236 m_bLoadingRoomlist = false");
                        mCore.m_bLoadingRoomlist = false;
                        log.d("1230 KEYBOARD_ACTION Fail!");

                    }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    log.d("1197 SetButtonState:BTN_NORMAL");
                    mCore.SetButtonState(0);
                    return;
                }
            }
        });

    }

    /**
     * Freezes the screen: draws mBaseView into its drawing cache, shows that bitmap in
     * mImageViewCapture, and hides the live parts after saving the camera layout's visibility.
     * Returns early if any view is not bound yet. It is synchronized with releaseCapture, so a
     * capture and its release do not interleave.
     */
    public synchronized void setCapture(){

        if (mBaseView == null
                || ipCamFullLayout == null || mImageViewCapture == null
                || mPanelViewPager == null
                || mDockListLayout == null || mTitleLayout == null) {
            return;
        }
        mIpCamVisibility = ipCamFullLayout.getVisibility();
        mBaseView.buildDrawingCache();
        mImageViewCapture.setImageBitmap(mBaseView.getDrawingCache());
        mImageViewCapture.setVisibility(View.VISIBLE);

        ipCamFullLayout.setVisibility(View.GONE);
        mPanelViewPager.setVisibility(View.GONE);
        mDockListLayout.setVisibility(View.GONE);
        mTitleLayout.setVisibility(View.GONE);
    }

    /**
     * Undoes setCapture. The live views come back (the dock only if it has items), the camera
     * layout gets its saved visibility, and the bitmap and drawing cache are dropped. Called
     * before any setCapture, it sets the camera layout to GONE.
     */
    public synchronized void releaseCapture(){
        if (mBaseView == null
                || ipCamFullLayout == null || mImageViewCapture == null
                || mPanelViewPager == null
                || mDockListLayout == null || mTitleLayout == null) {
            return;
        }

        mPanelViewPager.setVisibility(View.VISIBLE);
        if (isDockEnabled()) {
            mDockListLayout.setVisibility(View.VISIBLE);
        }
        mTitleLayout.setVisibility(View.VISIBLE);

        ipCamFullLayout.setVisibility(mIpCamVisibility);
        mImageViewCapture.setVisibility(View.GONE);
        mImageViewCapture.setImageBitmap(null);
        mBaseView.destroyDrawingCache();

    }
    public boolean setPageLoading(boolean isLoading) {
        log.print("setPageLoading isLoading : "+isLoading+", mIsSyncFavorite : "+mIsSyncFavorite);

        // The favorites check below runs only while no sync has started in this view. It installs
        // a Waiting on the shared popup when the popup has none and the device's fav_page is 1.
        isFragmentLoading = isLoading;

        if (!mIsSyncFavorite) {

            FavoriteFragment fragPopup = TCApp.getMainActivity().getFavoriteFragmentModulePopup();
            FavoriteFragment.Waiting waiting = fragPopup.getWaiting();

            log.print("setPageLoading waiting : "+waiting);
            if(waiting == null) {

                boolean isSync = isSyncFavorite(nRoomID, nDeviceID);
                log.print("setPageLoading nRoomID : "+nRoomID+", nDeviceID : "+nDeviceID+", isSyncFavorite : "+isSync);

                if(isSync) {
                    fragPopup.setWaiting(new FavoriteFragment.Waiting());
                    mIsSyncFavorite = true;
                }
            }
        }

        // Listeners are notified under the list lock, so adds and removes on other threads wait
        // until the loop ends. The method always returns true.
        synchronized (mOnLoadingListeners) {
            for (OnLoadingListener listener : mOnLoadingListeners) {
                listener.onLoading(isLoading);
            }
        }

        log.print("[dijeon] addFrag setPageLoading ok isFragmentLoading : "+ isFragmentLoading);
        return true;
    }

    /**
     * Set to true by onCreateView and updateView and to false by onDestroyView; otherwise it holds
     * the last value given to setPageLoading.
     */
    public boolean isPageLoading(){
        return isFragmentLoading;
    }

    @Override
    public void dispatchTouchEvent(MotionEvent event) {

    }

    /**
     * Duplicates are allowed; removeOnLoadingListener removes every equal entry.
     */
    public void addOnLoadingListener(OnLoadingListener listener) {
        synchronized (mOnLoadingListeners) {
            mOnLoadingListeners.add(listener);
        }
    }

    public void removeOnLoadingListener(OnLoadingListener removeListener) {
        synchronized (mOnLoadingListeners) {
            // Removal goes through the iterator so the list can change while it is being walked.
            Iterator<OnLoadingListener> iterator = mOnLoadingListeners.iterator();
            while (iterator.hasNext()) {
                OnLoadingListener listener = iterator.next();
                if (listener.equals(removeListener)) {
                    iterator.remove();
                }
            }
        }
    }

    public void clearOnLoadingListener() {
        synchronized (mOnLoadingListeners) {
            mOnLoadingListeners.clear();
        }
    }
}
