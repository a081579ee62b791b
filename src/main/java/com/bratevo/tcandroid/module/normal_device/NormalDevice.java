/*
 * Drives the device remote-control screen as a fragment. It inflates the layout, finds the control
 * panels and bottom-bar buttons, and sends their touches through one onTouch listener. That
 * listener highlights the chosen button and records the active panel in m_nButtonModule (1
 * navigation keypad, 2 alpha keyboard, 3 other controls, 4 favorites). Favorites actions go to
 * m_pMainFav and fav_grid_list, while other controls are drawn by the horizontal list's adapter
 * and sized by a delayed mask step. Button presses reported through onBtnTouch are packed into a
 * nine-byte payload and sent to the core on a worker thread. Several handlers post work back to
 * their looper, and initmodule must run after inflation because it fills every view field.
 */
package com.bratevo.tcandroid.module.normal_device;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.data.ClassNDInfo;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.data.TC_CoreModel;
import com.bratevo.tcandroid.module.normal_device.adapter.AdapterTheOtherControls;
import com.bratevo.tcandroid.module.normal_device.data.ClassListInfo;
import com.bratevo.tcandroid.module.normal_device.data.ClassTheOtherContorlsInfo;
import com.bratevo.tcandroid.module.normal_device.data.MainFavorites;
import com.bratevo.tcandroid.module.normal_device.widget.FavMainView;
import com.bratevo.tcandroid.module.normal_device.widget.GalleryNavigator;
import com.bratevo.tcandroid.module.normal_device.widget.HorizontalListView;
import com.bratevo.tcandroid.module.normal_device.widget.InfomationView;
import com.bratevo.tcandroid.module.normal_device.widget.NDAlphaKeyboard;
import com.bratevo.tcandroid.viewtype.ActionType;
import com.bratevo.tcandroid.viewtype.DefaultFragment;
import com.bratevo.tcandroid.viewtype.ViewType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Fragment that is also the touch listener for the bar buttons and the favorites info window; the
 * core reached through pMain.mCore and mCore handles haptics, button state and sends.
 */
public class NormalDevice extends DefaultFragment implements View.OnTouchListener {

    // Main View
    private View mRoot;

    /**
     * Owning module; its mCore receives the button name, module commands, button state and the
     * keyboard send.
     */
    private NormalDeviceMainModule pMain;

    // Layout Windows
    private LinearLayout lLayout_nav_keypad = null;

    private AbsoluteLayout aLayout_numeric_keypad = null;

    private AbsoluteLayout aLayout_colored_buttons = null;

    private AbsoluteLayout aLayout_navigation_ctrls = null;

    /**
     * Filled once by selectedAlphaKeyboard with up to four layouts, indexes 0 to 3, chosen by the
     * m_bVisible flags.
     */
    public NDAlphaKeyboard alphaKeyboard = null;       // Alpha Key Board

    private FrameLayout lLayout_otherControls = null;// Other Controls

    /**
     * Its position and location are copied into otherControlPos and otherControlLocation whenever
     * the keypad, keyboard or favorites button is pressed.
     */
    public HorizontalListView listview = null;

    public GalleryNavigator navi = null;

    //Device Channel Controls
    private LinearLayout lLayout_channel = null;

    // Device Navigation Bar Buttons of the Normal Device
    private ImageButton btnNavKeypad = null;

    private ImageButton btnAlphaKeyboard = null;

    public ImageButton btnOtherControls = null;

    // Constant Values
    public static final int ADDITIONAL_AREA = 0;

    public static final int NUMBERIC_KEYPAD_AREA = 1;

    public static final int NAVIGATION_AREA = 2;

    public static final int TRANSPORT_AREA = 3;

    public static final int COLOR_BUTTONS_AREA = 4;

    public static final int CHANNEL_AREA = 5;

    private LinearLayout lLayout_transport = null;

    private Boolean visibleNavKeypad = false;

    public AdapterTheOtherControls adapter;

    /**
     * Orientation flag read by mask sizing, rate setup and title hiding; set in initmodule from
     * the current configuration and refreshed in onConfigurationChanged.
     */
    private boolean islandscape = true;

    public int deviceId = -1;

    public TextView text_device_title = null;

    public boolean isScroll;

    public static Boolean visibleOtherControls = false;
    private Typeface face = null;
    private Typeface boldFace = null;
    private Typeface iconFace = null;

    /**
     * Which keyboard layouts to build; the first true flag in the order lower, upper, number,
     * symbol decides which layout is shown first.
     */
    public boolean m_bVisibleLower = false;
    public boolean m_bVisibleUpper = false;
    public boolean m_bVisibleNumber = false;
    public boolean m_bVisibleSymbol = false;

    /**
     * Last event code seen by onTouch_toc; a repeat of the same code resets it to -1 instead of
     * being handled.
     */
    public int m_nEventTOC = -1;

    /**
     * While true, onTouch consumes every touch without acting, and initmodule marks the panel size
     * as saved until PannelSizehandler clears it.
     */
    public boolean isConfigurationChanged = false;
    public boolean isRotate = false;

    public boolean m_bRefData = false;

    public int currClickedGroupViewPos = 0;
    public View currClickedGroupView = null;
    public View leftGroupView = null;
    public View rightGroupView = null;

    public boolean m_bOtherControlsBtnPressed = false;

    /**
     * Cleared by exitTimer, which cancels, purges and drops it so a later call does nothing.
     */
    public Timer mTimer = null;
    // 즐겨찾기
    // 조작버튼 즐겨찾기인 레이아웃...
    public LinearLayout LLayout_control_favorites = null;

    private ImageButton btnFavorites = null;
    private FavMainView fav_grid_list = null;
    private InfomationView fav_infoview = null;
    private ProgressBar progressbar = null;
    /**
     * X position where the current info-window gesture went down; reset to 0 after a swipe closes
     * the window.
     */
    private float oldInfoWindowPointX;
    /**
     * Swipe threshold in event coordinates: moving more than 50 either way between down and up
     * closes the info window, anything smaller counts as a tap.
     */
    private int INFWINDOWFILD = 50;
    /**
     * m_nButtonModule is the panel shown now; now_ButtonModule is the one setConfigurationChanged
     * restores.
     */
    public int m_nButtonModule = -1; // 1:NavKeypad, 2:AK, 3:OC, 4:Fav
    public int now_ButtonModule = -1; // 1:NavKeypad, 2:AK, 3:OC, 4:Fav
    /**
     * Favorites controller; clicks, long presses, info taps, page display and data refresh all
     * forward to it, so it must be set before favorites are used.
     */
    public MainFavorites m_pMainFav = null;
    /**
     * List handed back by getFavData after the controller's setFavData call.
     */
    public ArrayList<ClassListInfo> infosFav = null;

    /**
     * Cleared once selectedFavorites has shown the favorites page.
     */
    boolean bIsFirst = true;
    /**
     * Start at 1 until a panel button press copies the list's state.
     */
    public int otherControlPos = 1;
    public int otherControlLocation = 1;
    /**
     * Panel that was active before the alpha keyboard opened; setAlphakeyboardClose re-highlights
     * button 1 or 3 from it, and other values leave all buttons normal.
     */
    public int m_nButtonModuleBefore = -1;

    private int mGridViewPosition = 0;
    private int mSelectedPosition = -1;

    /**
     * Set by initmodule on a configuration change and cleared when PannelSizehandler handles its
     * message, so it is true only between those two steps.
     */
    private boolean isConfigurationChangedSaved = false;

    public double tcAndroidImageWidthRate = 0.5;
    public double tcAndroidImageHeightRate = 0.5;

    /**
     * Variable id and value pairs replayed by setVarValue each time m_hPage shows the
     * other-controls state.
     */
    public ArrayList<ITCData.Variable_Obj> m_pArrOtherVar = new ArrayList<ITCData.Variable_Obj>();

    ScheduledExecutorService m_Status = null;

    /**
     * Lets selectedAlphaKeyboard build the layouts only once; this class only ever sets it to
     * true.
     */
    public boolean m_bSetKeyboard = false;

    /**
     * Filled by setRateDisplay; each divide value is stored only the first time its orientation is
     * seen, while it is still 0.
     */
    float nDpi = 0;
    Double nDivideLandscape = Double.valueOf(0.0);
    Double nDividePortrait = Double.valueOf(0.0);
    private boolean bInitLandscapeMode = false;
    private boolean bInitPortraitMode = false;

    /**
     * Bound to the looper of the thread that constructs the fragment; it only clears the
     * saved-configuration flag.
     */
    Handler PannelSizehandler = new Handler() {
        public void handleMessage(Message msg) {
            log.print("[speedtest] [NormalDevice:PannelSizehandler] Start " + isConfigurationChangedSaved);
            isConfigurationChangedSaved = false;
            log.print("[speedtest] [NormalDevice:PannelSizehandler] end");
        }
    };

    /**
     * Hands every message to the base Handler implementation.
     */
    Handler handlershowData_toc = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Lets showData_toc size the edge masks 100 ms after setting the adapter, once the message
     * reaches the looper.
     */
    public Handler OtherMaskHandler = new Handler() {
        public void handleMessage(Message msg) {
            setOthersControlsMask();
        }
    };

    /**
     * Shows the other-controls state: makes the title visible, replays stored variable values when
     * there are any, and marks panel 3 active. The other-controls button and
     * setConfigurationChanged both post here, so this work runs on the handler's looper and not
     * inside the touch callback.
     */
    public Handler m_hPage = new Handler() {
        public void handleMessage(Message msg) {
            text_device_title.setVisibility(View.VISIBLE);
            log.print("599 [NormalDeviceActivity:onTouch] toc_arrInfo == null");
            if (m_pArrOtherVar.size() > 0) {
                setVarValue();
            }

            m_nButtonModule = 3;
        }
    };

    /**
     * Registers with the default view and action types and keeps the owning module for core
     * access.
     */
    public NormalDevice(NormalDeviceMainModule pMain)
    {
        super(ViewType.DEFAULT, ActionType.DEFAULT);
        this.pMain = pMain;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with no parent, so the root element's layout attributes have no parent to
        // resolve against; mRoot must be set before initmodule because every lookup goes through
        // it.
        mRoot = inflater.inflate(R.layout.normal_device, null);

        initmodule();

        return mRoot;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Square and undefined orientations are treated as portrait.
        islandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void dispatchTouchEvent(MotionEvent event) {

    }

    @Override
    public void updateView() {

    }

    /**
     * Finds every view from mRoot, attaches this fragment as touch listener, scales the title text
     * and posts the startup handler messages.
     */
    public void initmodule() {
        islandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        text_device_title = (TextView) mRoot.findViewById(R.id.device_title);
        lLayout_nav_keypad = (LinearLayout) mRoot.findViewById(R.id.LLayout_nav_keypad);
        aLayout_numeric_keypad = (AbsoluteLayout) mRoot.findViewById(R.id.ALayout_numeric_keypad);
        aLayout_colored_buttons = (AbsoluteLayout) mRoot.findViewById(R.id.ALayout_colored_buttons);
        aLayout_navigation_ctrls = (AbsoluteLayout) mRoot.findViewById(R.id.ALayout_navigation_ctrls);

        // 즐겨찾기
        // 조작버튼 즐겨찾기인 레이아웃...
        LLayout_control_favorites = (LinearLayout) mRoot.findViewById(R.id.LLayout_control_favorites);
        progressbar = (ProgressBar) mRoot.findViewById(R.id.line_progressbar);
        fav_infoview = (InfomationView) mRoot.findViewById(R.id.LLayout_fav_infoview);
        lLayout_channel = (LinearLayout) mRoot.findViewById(R.id.device_channel_controls);
        lLayout_transport = (LinearLayout) mRoot.findViewById(R.id.nd_transprot_btn_bar);
        alphaKeyboard = (NDAlphaKeyboard) mRoot.findViewById(R.id.alpha_keyboard);
        lLayout_otherControls = (FrameLayout) mRoot.findViewById(R.id.other_controls);
        listview = (HorizontalListView) mRoot.findViewById(R.id.other_list);
        // Initialised right after lookup, before showData_toc gives it an adapter.
        listview.init(NormalDevice.this);
        navi = (GalleryNavigator) mRoot.findViewById(R.id.navi_);

        // Device Navigation Bar Buttons of the Normal Device
        btnNavKeypad = (ImageButton) mRoot.findViewById(R.id.btn_device_nav_keypad);
        btnAlphaKeyboard = (ImageButton) mRoot.findViewById(R.id.btn_device_alpha_keyboard);
        btnOtherControls = (ImageButton) mRoot.findViewById(R.id.btn_device_other_ctrl);

        // 즐겨찾기
        btnFavorites = (ImageButton) mRoot.findViewById(R.id.btn_device_favorites);

        // Device Navigation Buttons Bar Listener
        fav_infoview.setOnTouchListener(this);

        // The four bar buttons and the info window share onTouch, which dispatches on the view id.
        btnNavKeypad.setOnTouchListener(this);
        btnAlphaKeyboard.setOnTouchListener(this);
        btnOtherControls.setOnTouchListener(this);

        btnFavorites.setOnTouchListener(this);

        // Device Title Size
        text_device_title.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_sub_title_1))));

        // Device Other Controls
        handlershowData_toc.sendEmptyMessage(0);

        // Both branches post the same message; only the saved flag differs, and it is true on a
        // configuration change so it stays set until PannelSizehandler runs.
        if (isConfigurationChanged) {
            PannelSizehandler.sendEmptyMessage(0);
            isConfigurationChangedSaved = true;
        } else {
            PannelSizehandler.sendEmptyMessage(0);
            isConfigurationChangedSaved = false;
        }
    }

    /**
     * Cancel stops future runs and purge removes cancelled tasks from the queue; nulling the field
     * makes repeated calls harmless, and any exception is only printed.
     */
    public void exitTimer() {
        try {
            // Timer Clear
            if(mTimer!=null) {
                mTimer.cancel();
                mTimer.purge();
                mTimer=null;
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Restores the panel recorded in now_ButtonModule after a configuration change. It drops any
     * pending m_hPage message, resets every button image, highlights the restored one and
     * reselects its panel. Case 3 goes through m_hPage so other controls are rebuilt the same way
     * as a button press. Unknown values, including the initial -1, change nothing except the
     * cleared flag and message.
     */
    public void setConfigurationChanged() {
        m_bRefData = false;
        m_hPage.removeMessages(0);

        switch (now_ButtonModule) {
            case 1 :
                text_device_title.setVisibility(View.VISIBLE);
                setSwitchingBtn();
                btnNavKeypad.setImageResource(R.drawable.device_controlbar_nav_keypad_press);
                setVisible("NavKeypad");
                m_nButtonModule = 1;
                break;
            case 2 :
                // The title is hidden only in landscape; in portrait its visibility is left as it
                // was.
                if(islandscape) {
                    text_device_title.setVisibility(View.INVISIBLE);
                }
                setSwitchingBtn();
                btnAlphaKeyboard.setImageResource(R.drawable.device_controlbar_alpha_keyboard_press);
                setVisible("Alphakeyboard");
                m_nButtonModule = 2;
                break;
            case 3 :
                m_hPage.sendEmptyMessage(0);
                break;
            case 4 :
                setSwitchingBtn();
                btnFavorites.setImageResource(R.drawable.device_controlbar_nd_favorites_press);
                setVisible("Favorites");
                m_nButtonModule = 4;
                break;
            default :
                break;
        }
    }

    // Rate of Controller Surfaces
    private void setRateDisplay() {
        Double rate = 0.0;

        nDpi = ClassCommon.dpChangeToPx(1);
        rate = 1280.0/(double)TCApp.getWidth();

        // Only the exact factors 1 and 2 are singled out; a factor such as 1.5 falls through to
        // 0.5 and ignores the screen width.
        if(nDpi==1) {
            rate = (double)(0.5/rate);
        } else if(nDpi==2) {
            rate = 0.75;
        } else {
            rate = 0.5;
        }

        nDpi = (float) (rate*nDpi);
        // Each orientation's divisor is taken on first use and kept, so later width changes in
        // that orientation do not alter it.
        if(islandscape) {
            if(nDivideLandscape.doubleValue()==0) nDivideLandscape = rate;
        } else {
            if(nDividePortrait.doubleValue()==0) nDividePortrait = rate;
        }
    }

    /**
     * Computes the ratios of the screen size to a 1024 by 600 reference into local variables.
     */
    private void showData(ArrayList<ClassNDInfo> arrNDInfo) {
        double widthRate;
        double heightRate;

        widthRate = TCApp.getWidth()/1024;
        heightRate = TCApp.getHeight()/600;
    }

    // Draw Widgets at the Other Controls Surfaces
    public void showData_toc(ArrayList<ClassTheOtherContorlsInfo> arrNDInfo) {
        log.print("257 [NormalDevice:showData_toc]");
        adapter = new AdapterTheOtherControls(mApp, R.layout.theothercontrols_list_col, arrNDInfo, this);
        listview.setAdapter(adapter);

        OtherMaskHandler.sendEmptyMessageDelayed(0, 100);
    }

    /**
     * Sizes the two edge masks beside the other-controls list from the screen width and makes both
     * visible.
     */
    private void setOthersControlsMask() {
        ImageView lmask = (ImageView) mRoot.findViewById(R.id.theme_other_control_mask_l);
        ImageView rmask = (ImageView) mRoot.findViewById(R.id.theme_other_control_mask_r);

        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) lmask.getLayoutParams();
        LinearLayout.LayoutParams lrp = (LinearLayout.LayoutParams) rmask.getLayoutParams();

        // Landscape example: width 1280 gives 1280*13.2/15.8 = 1069.37, truncated to 1069, minus
        // 10 = 1059. The right width is then 1059*45/995 = 47, and both masks take that width.
        if(islandscape) {
            int nParentBG = (int)(TCApp.getWidth() * 13.2 / 15.8) - 10;
            int nMaskWidth_left = nParentBG * 430 / 995;
            int nMaskWidth_right = nParentBG * 45 / 995;

            llp.width = nMaskWidth_right;
            lrp.width = nMaskWidth_right;
        } else {
            // Portrait example: width and device width both 720 give 540 - 442 - 10 = 88, so each
            // mask gets 44.
            int nParentBG = (int)(TCApp.getWidth() * 12.6 / 16.8 - (int)(TCApp.getDeviceWidth() * 787.29 / 1280.0) - 10.0);
            int nMaskWidth = nParentBG / 2;

            llp.width = nMaskWidth;
            lrp.width = nMaskWidth;
        }

        // The params are set again so the layout picks up the new widths.
        lmask.setLayoutParams(llp);
        rmask.setLayoutParams(lrp);

        lmask.setVisibility(View.VISIBLE);
        rmask.setVisibility(View.VISIBLE);
    }

    /**
     * Puts all four bar buttons back to their normal images; callers then set the pressed image on
     * the button they chose.
     */
    public void setSwitchingBtn() {
        btnNavKeypad.setImageResource(R.drawable.device_controlbar_nav_keypad_normal);
        btnAlphaKeyboard.setImageResource(R.drawable.device_controlbar_alpha_keyboard_normal);
        btnOtherControls.setImageResource(R.drawable.device_controlbar_other_ctrl_normal);
        // 즐겨찾기
        btnFavorites.setImageResource(R.drawable.device_controlbar_nd_favorites_normal);
    }

    /**
     * Hands the long-pressed favorite's index, thumbnail and title to the favorites controller's
     * edit and move page.
     */
    public void onLongClick(int nIndex, Bitmap bmp, String pTitle)
    {
        log.print("onLongClick() - pos : " + nIndex);
        m_pMainFav.ShowEditMovePage(nIndex, bmp, pTitle);
    }

    /**
     * Only the index is forwarded; the view and id are not passed on.
     */
    public void onItemClick(View v, int nIndex, long id)
    {
        log.print("onItemClick() - pos : " + nIndex);
        m_pMainFav.onItemClick(nIndex);
    }

    public void showFavChannel()
    {
        fav_grid_list.showData();
    }

    /**
     * Can be called from any thread: the update is posted to the activity's UI thread, where the
     * info view is initialised on first use, opened and filled. getActivity() returns null once
     * the fragment is detached.
     */
    public void showInfo(final String strName, final String strTime, final String strRating)
    {
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(!fav_infoview.isInit()) {
                    fav_infoview.init();
                }
                fav_infoview.openPopupView();
                fav_infoview.setInfoText(strName, strTime, strRating);
            }
        });
    }

    /**
     * Same threading as showInfo; initialises the view first so closing works even if it was never
     * opened.
     */
    public void hideInfo()
    {
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(!fav_infoview.isInit()) {
                    fav_infoview.init();
                }
                fav_infoview.closeView();
            }
        });
    }

    /**
     * Spaces out the visible bar buttons by giving the spacer views one shared weight chosen by
     * how many buttons are visible: 381 for one, 192 for two, 97 for three, 40 for four. Spacers
     * beside hidden buttons are set GONE, only spacers still visible receive the weight, and with
     * no visible button the weight stays 0. Exceptions are printed and leave the layout partly
     * updated.
     */
    private void setCtrlBtnPadding() {
        int nCont = 0;
        float fWeight = 0.0f;

        try {
            if(btnNavKeypad.getVisibility()==View.VISIBLE) {
                nCont++;
            }
            if(btnAlphaKeyboard.getVisibility()==View.VISIBLE) {
                nCont++;
            }
            if(btnOtherControls.getVisibility()==View.VISIBLE) {
                nCont++;
            }
            if(btnFavorites.getVisibility()==View.VISIBLE) {
                nCont++;
            }

            View spaceViewOne = (View) mRoot.findViewById(R.id.space_device_btn_1);
            View spaceViewTwo = (View) mRoot.findViewById(R.id.space_device_btn_2);
            View spaceViewThree = (View) mRoot.findViewById(R.id.space_device_btn_3);
            View spaceViewFour = (View) mRoot.findViewById(R.id.space_device_btn_4);
            View spaceViewFive = (View) mRoot.findViewById(R.id.space_device_btn_5);

            // A single params object is shared by all spacers, so they all end up with the same
            // weight.
            LinearLayout.LayoutParams spacelp = (LinearLayout.LayoutParams) spaceViewOne.getLayoutParams();

            switch (nCont) {
                case 1 :
                    fWeight = 381;
                    spaceViewTwo.setVisibility(View.GONE);
                    spaceViewThree.setVisibility(View.GONE);
                    spaceViewFour.setVisibility(View.GONE);
                    break;
                // The checks run in a fixed order. Example: with the navigation keypad and
                // favorites both GONE, spacers two and three are removed.
                case 2 :
                    fWeight = 192;
                    if(btnNavKeypad.getVisibility()==View.GONE) {
                        spaceViewTwo.setVisibility(View.GONE);
                        if(btnFavorites.getVisibility()==View.GONE) {
                            spaceViewThree.setVisibility(View.GONE);
                        } else if(btnAlphaKeyboard.getVisibility()==View.GONE) {
                            spaceViewFour.setVisibility(View.GONE);
                        } else if(btnOtherControls.getVisibility()==View.GONE) {
                            spaceViewFive.setVisibility(View.GONE);
                        }
                    } else if(btnFavorites.getVisibility()==View.GONE) {
                        spaceViewTwo.setVisibility(View.GONE);
                        if(btnAlphaKeyboard.getVisibility()==View.GONE) {
                            spaceViewThree.setVisibility(View.GONE);
                        } else if(btnOtherControls.getVisibility()==View.GONE) {
                            spaceViewFour.setVisibility(View.GONE);
                        }
                    } else if(btnAlphaKeyboard.getVisibility()==View.GONE) {
                        spaceViewThree.setVisibility(View.GONE);
                        spaceViewFour.setVisibility(View.GONE);
                    }
                    break;
                case 3 :
                    fWeight = 97;

                    if(btnNavKeypad.getVisibility()==View.GONE) {
                        spaceViewTwo.setVisibility(View.GONE);
                    } else if(btnFavorites.getVisibility()==View.GONE) {
                        spaceViewTwo.setVisibility(View.GONE);
                    } else if(btnAlphaKeyboard.getVisibility()==View.GONE) {
                        spaceViewThree.setVisibility(View.GONE);
                    } else if(btnOtherControls.getVisibility()==View.GONE) {
                        spaceViewFour.setVisibility(View.GONE);
                    }
                    break;
                case 4 :
                    fWeight = 40;
                    break;
            }

            spacelp.weight = fWeight;

            setParamsButton(spaceViewOne, spacelp);
            setParamsButton(spaceViewTwo, spacelp);
            setParamsButton(spaceViewThree, spacelp);
            setParamsButton(spaceViewFour, spacelp);
            setParamsButton(spaceViewFive, spacelp);
        } catch(Exception de) {
            de.printStackTrace();
        }


    }

    /**
     * Spacers that are not visible keep their params untouched.
     */
    private void setParamsButton(View v, LinearLayout.LayoutParams spacelp)
    {
        if(v.getVisibility()==View.VISIBLE) {
            v.setLayoutParams(spacelp);
        }
    }

    public void startReorderItem()
    {
        fav_grid_list.startReorderItem();
    }

    public void deleteItem()
    {
        fav_grid_list.deleteItem();
    }

    /**
     * Unlike the other grid calls, a failure to reset is caught and printed and is not passed to
     * the caller.
     */
    public void cancelItem()
    {
        try {
            fav_grid_list.resetState();
        } catch(Exception ce) {
            ce.printStackTrace();
        }
    }

    public void updateItem()
    {
        fav_grid_list.updateItem();
    }

    public void setInfoViewClose()
    {
        fav_infoview.closeView();
    }

    /**
     * Calls setFavData on the controller before returning infosFav, so the caller gets whatever
     * that call left in the field; the list itself is returned and not a copy.
     */
    public ArrayList<ClassListInfo> getFavData()
    {
        m_pMainFav.setFavData();
        return infosFav;
    }

    /**
     * Stores the button name on the core before issuing module command 5 with a newly built wParam
     * and press-and-hold set in lParam.
     */
    public void RunModule(ITCData.CButtonData pButton)
    {
        pMain.mCore.m_szButtonName = pButton.m_strButtonName;

        ITCData.Module_WParam WParam = new ITCData.Module_WParam();
        ITCData.Module_LParam LParam = new ITCData.Module_LParam();

        LParam.bPressHold = true;

        log.print("317 [ONormalDevice:RunModule] Text: " + pMain.mCore.m_szButtonName);
        pMain.mCore.ModuleCommandProc(5, WParam, LParam);
    }

    /**
     * Filters repeated event codes. A code equal to the previous one is dropped and clears the
     * memory, and any other code is remembered and logged on a new thread. Example: events 0, 0, 0
     * are handled, dropped, then handled.
     */
    public void onTouch_toc(View v, final int event, final int position, final String type, final boolean bResult, final int btnId) {
        final int nEvent = event;
        if(m_nEventTOC == event) {
            log.print("449 [ONormalDevice:onTouch_toc] Text return;");

            m_nEventTOC = -1;
        } else {
            m_nEventTOC = event;

            Thread run = new Thread(new Runnable() {
                public void run() {
                    log.print("449 [ONormalDevice:onTouch_toc] event = " + nEvent + " position = " + position + " btnId = " + btnId);
                }
            });
            run.start();
        }
    }

    /**
     * On down the core is marked pressed and a worker thread sends the key; up and cancel return
     * it to the normal state. Other actions such as move change nothing.
     */
    public void onBtnTouch(View v, MotionEvent event, String title, int nId) {
        log.print("920 [ONormalDevice:onBtnTouch] ID : " + v.getId() + " ButtonName : " + title + " btnID : " + nId+ " event :" + DBParser.EventName(event.getAction()));

        if(event.getAction()==MotionEvent.ACTION_UP) {
            log.print("922 [ONormalActivity:onBtnTouch] UP :" + title + " BtnID:" + nId);

            pMain.mCore.SetButtonState(0);
        } else if(event.getAction()==MotionEvent.ACTION_DOWN) {
            log.print("926 [ONormalActivity:onBtnTouch] DOWN :" + title + " BtnID:" + nId);
            pMain.mCore.SetButtonState(1);

            // Payload layout: bytes 0 to 3 hold the keyboard's connected device id, 4 to 7 the
            // button id, and byte 8 the keyboard id. Each int is converted by DBParser.IntToByte.
            final byte[] data = new byte[9];

            final int timeout = 3000;
            final int send_code = 2028;
            final int nBtnId = nId;

            new Thread(new Runnable() {
                public void run() {
                    byte keyboard_id = 0;
                    int result = -1;

                    // This wait blocks only the worker thread, not the thread that delivered the
                    // touch.
                    pMain.mCore.WaitSendToBS(1000);

                    // Uses the core's current room and device ids, so the key goes to whatever
                    // device is active when the thread runs, not when the touch arrived.
                    TC_CoreModel.DeviceInfo deviceInfo = mDBParser.getDeviceData(mCore.m_nRunRoomID, mCore.m_nRunDeviceID);

                    byte[] con_dev_id = DBParser.IntToByte(deviceInfo.keyboard.con_dev_id);
                    System.arraycopy(con_dev_id, 0, data, 0, 4);

                    byte[] btn_id = DBParser.IntToByte(nBtnId);
                    System.arraycopy(btn_id, 0, data, 4, 4);

                    keyboard_id = (byte)deviceInfo.keyboard.keyboard_id;

                    data[8] = keyboard_id;

                    log.print("1224 m_bIsBusyMacro_Remote = true");
                    // The busy flag is raised before the send; on failure it is lowered below, and
                    // on success this thread leaves it set.
                    pMain.mCore.setFlagMacro(TCCore.FlagMacro.BUSY_MACRO_REMOTE, true);

                    // Blocking send with code 2028 and a 3000 ms timeout, run on a worker thread
                    // rather than the thread that delivers ACTION_DOWN. Only 1 is treated as success.
                    result = pMain.mCore.SendToBS(send_code, data, data.length, true, timeout);

                    // 1 is the acknowledge code
                    if(result != 1) {
                        log.print("1234 m_bIsBusyMacro_Remote = false");
                        pMain.mCore.setFlagMacro(TCCore.FlagMacro.BUSY_MACRO_REMOTE, false);

                        log.print("1236 m_bLoadingRoomlist = false");
                        log.print("1230 KEYBOARD_ACTION Fail!");
                        return;
                    }
                }
            }).start();

        } else if(event.getAction()==MotionEvent.ACTION_CANCEL) {
            log.print("1197 SetButtonState:BTN_NORMAL");
            pMain.mCore.SetButtonState(0);
        }
    }

    /**
     * Passes -1 to the favorites controller when the info window is tapped instead of swiped.
     */
    public void onClickInfomation()
    {
        m_pMainFav.onClickInfomation(-1);
    }

    /**
     * Single listener for the bar buttons and the info window. It does nothing while a
     * configuration change is in progress, and it returns true on every path, so each event is
     * consumed, even for ids it does not handle. Exceptions are printed and the touch is still
     * consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            log.print("527 [NormalDevice1:onTouch] event:" + DBParser.EventName(event.getAction()));
            if(isConfigurationChanged) {
                return true;
            }

            switch (v.getId()) {
                case R.id.btn_device_nav_keypad:
                    // Panel switches act on ACTION_DOWN; up and move events for these buttons
                    // change nothing.
                    if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        fav_infoview.closeView();
                        // haptic
                        pMain.mCore.PlayHapticBeep();

                        text_device_title.setVisibility(View.VISIBLE);
                        setSwitchingBtn();
                        btnNavKeypad.setImageResource(R.drawable.device_controlbar_nav_keypad_press);
                        setVisible("NavKeypad");
                        m_nButtonModule = 1;

                        otherControlPos = listview.getPostion();
                        otherControlLocation = listview.getCurrentLocation();
                    }
                    break;
                case R.id.LLayout_fav_infoview :
                    // Records where a press on the info window starts so ACTION_UP can tell a
                    // swipe from a tap. Example: down at x 100 and up at x 170 is a move of 70,
                    // which is more than 50 and closes the window. Up at x 130 is a move of 30 and
                    // opens the information instead.
                    if(event.getAction()==MotionEvent.ACTION_DOWN) {
                        oldInfoWindowPointX = event.getX();
                    }

                    if(event.getAction()==MotionEvent.ACTION_UP) {
                        if(event.getX() - oldInfoWindowPointX > INFWINDOWFILD) {
                            fav_infoview.closeView();
                            oldInfoWindowPointX = 0;
                            return true;
                        } else if(event.getX() - oldInfoWindowPointX < -INFWINDOWFILD) {
                            fav_infoview.closeView();
                            oldInfoWindowPointX = 0;
                            return true;
                        } else {
                            onClickInfomation();
                            return true;
                        }
                    }
                    break;
                case R.id.btn_device_alpha_keyboard:
                    if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        fav_infoview.closeView();
                        // haptic
                        mCore.PlayHapticBeep();
                        if(islandscape) {
                            text_device_title.setVisibility(View.INVISIBLE);
                        }

                        setSwitchingBtn();
                        btnAlphaKeyboard.setImageResource(R.drawable.device_controlbar_alpha_keyboard_press);
                        setVisible("Alphakeyboard");
                        // The previous panel is saved only when coming from another panel, so
                        // pressing the keyboard button twice keeps the earlier panel for
                        // setAlphakeyboardClose.
                        if(m_nButtonModule != 2) {
                            m_nButtonModuleBefore = m_nButtonModule;
                        }

                        m_nButtonModule = 2;

                        otherControlPos = listview.getPostion();
                        otherControlLocation = listview.getCurrentLocation();
                    }
                    break;
                case R.id.btn_device_other_ctrl:
                    // Other controls go through m_hPage, which sets module 3 when the message
                    // runs; no image is changed and no list position is saved here.
                    if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        fav_infoview.closeView();
                        log.print("1198 m_bLoadingRoomlist = true");
                        pMain.mCore.PlayHapticBeep();
                        m_hPage.sendEmptyMessage(0);
                    }
                    break;
                case R.id.btn_device_favorites :
                    // Does nothing while favorites is already active, for any event, so setVisible
                    // is not called again.
                    if(m_nButtonModule == 4) {
                        return true;
                    }

                    if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        fav_infoview.closeView();
                        pMain.mCore.PlayHapticBeep();

                        setSwitchingBtn();
                        ((ImageButton)v).setImageResource(R.drawable.device_controlbar_nd_favorites_press);
                        setVisible("Favorites");
                        m_nButtonModule = 4;

                        otherControlPos = listview.getPostion();
                        otherControlLocation = listview.getCurrentLocation();
                    }
                    break;
                default :
                    break;
            }

            // The keyboard's exit button is checked after the switch because its id matches none
            // of the cases; it closes on ACTION_UP.
            if(v.getId() == R.id.ibtn_alpha_keyboard_exit) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    setAlphakeyboardClose();
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Restores the button highlight for the panel saved before the keyboard opened; for 2, 4 or -1
     * no button is left pressed. m_nButtonModule itself stays 2.
     */
    public void setAlphakeyboardClose()
    {
        setSwitchingBtn();
        switch (m_nButtonModuleBefore) {
            case 1 :
                btnNavKeypad.setImageResource(R.drawable.device_controlbar_nav_keypad_press);
                break;
            case 3 :
                btnOtherControls.setImageResource(R.drawable.device_controlbar_other_ctrl_press);
                break;
        }

        setVisible("AlphakeyboardClose");
    }

    /**
     * Builds the four key layouts once and hands each enabled one to the keyboard widget, with
     * index 0 lower, 1 upper, 2 number and 3 symbol. Each row of key labels is paired with an int
     * row of the same length, all -1 here.
     */
    public void selectedAlphaKeyboard() {
        if( m_bSetKeyboard == true ) return;

        String[][] key_value_0 = null;
        String[][] key_value_1 = null;
        String[][] key_value_2 = null;
        String[][] key_value_3 = null;

        String[][] keyvalue_0 = {{"q","w","e","r","t","y","u","i","o","p"},{"a","s","d","f","g","h","j","k","l"},{"","z","x","c","v","b","n","m", "del"},{"123","@","/","", ":",".", "enter  "}};
        String[][] keyvalue_1 = {{"Q","W","E","R","T","Y","U","I","O","P"},{"A","S","D","F","G","H","J","K","L"},{"","Z","X","C","V","B","N","M","del"},{"123","","","", "","","enter  "}};
        String[][] keyvalue_2 = {{"1","2","3","4","5","6","7","8","9","0"},{"","","","","","","","",""},{"#^&","","","","","","","", "del"},{"abc","","","","", "","enter  "}};
        String[][] keyvalue_3 = {
                {"~","F1","F2","F3","F4","<",">","^","{","}"},{"`","F5","F6","F7","F8","#","▲","[","]"},{"123","F9","F10","F11","F12","◀","▼","▶","del"},{"abc","@","\"","","|", ".","enter  "}};

        // The key tables have rows of 10, 9, 9 and 7 entries, and each int table below has the
        // same shape.
        int[][] nvalue_0 = new int[][] {
                {-1,-1,-1,-1,-1,-1,-1,-1,-1,-1},
                {-1,-1,-1,-1,-1,-1,-1,-1,-1},
                {-1,-1,-1,-1,-1,-1,-1,-1,-1},
                {-1,-1,-1,-1,-1,-1,-1}
        };

        int[][] nvalue_1 = new int[][] {
                {-1,-1,-1,-1,-1,-1,-1,-1,-1,-1},
                {-1,-1,-1,-1,-1,-1,-1,-1,-1},
                {-1,-1,-1,-1,-1,-1,-1,-1,-1},
                {-1,-1,-1,-1,-1,-1,-1}
        };

        int[][] nvalue_2 = new int[][] {
                {-1,-1,-1,-1,-1,-1,-1,-1,-1,-1},
                {-1,-1,-1,-1,-1,-1,-1,-1,-1},
                {-1,-1,-1,-1,-1,-1,-1,-1,-1},
                {-1,-1,-1,-1,-1,-1,-1}
        };

        int[][] nvalue_3 = new int[][] {
                {-1,-1,-1,-1,-1,-1,-1,-1,-1,-1},
                {-1,-1,-1,-1,-1,-1,-1,-1,-1},
                {-1,-1,-1,-1,-1,-1,-1,-1,-1},
                {-1,-1,-1,-1,-1,-1,-1}
        };

        ITCData.CKeyboardData data = new ITCData.CKeyboardData();

        key_value_0 = keyvalue_0;
        key_value_1 = keyvalue_1;
        key_value_2 = keyvalue_2;
        key_value_3 = keyvalue_3;

        if(m_bVisibleLower) {
            alphaKeyboard.setKeyboard(0, key_value_0, nvalue_0);
        }

        if(m_bVisibleUpper) {
            alphaKeyboard.setKeyboard(1, key_value_1, nvalue_1);
        }

        if(m_bVisibleNumber) {
            alphaKeyboard.setKeyboard(2, key_value_2, nvalue_2);
        }

        if(m_bVisibleSymbol) {
            alphaKeyboard.setKeyboard(3, key_value_3, nvalue_3);
        }

        // Only the first enabled layout is shown. With no flag set nothing is shown, yet the guard
        // is still set, so a later call made after setting flags does nothing.
        if(m_bVisibleLower) {
            alphaKeyboard.showKeyboard(0);
        } else if(m_bVisibleUpper) {
            alphaKeyboard.showKeyboard(1);
        } else if(m_bVisibleNumber) {
            alphaKeyboard.showKeyboard(2);
        } else if(m_bVisibleSymbol) {
            alphaKeyboard.showKeyboard(3);
        }

        m_bSetKeyboard = true;
    }

    // btn click.
    public void onBtnFunction(View v, MotionEvent event, int nType) {
        if(event.getAction()==MotionEvent.ACTION_DOWN) {
            mCore.SetButtonState(1);
            mCore.PlayHapticBeep();
        } else if(event.getAction()==MotionEvent.ACTION_UP) {
            log.print("1207 SetButtonState:BTN_NORMAL");
            mCore.SetButtonState(0);
        }

        switch (nType) {
            case NDAlphaKeyboard.KEY_TYPE_SHIFT_DOWN: {
                log.print("948 [ONormalActivity:onBtnTouch] KEY_TYPE_SHIFT_DOWN");
            }
            break;
            case NDAlphaKeyboard.KEY_TYPE_SHIFT_UP: {
                log.print("948 [ONormalActivity:onBtnTouch] KEY_TYPE_SHIFT_UP");
            }
            break;
            case NDAlphaKeyboard.KEY_TYPE_SPACEBAR: {
                log.print("948 [ONormalActivity:onBtnTouch] KEY_TYPE_SPACEBAR");
            }
            break;
            case NDAlphaKeyboard.KEY_TYPE_DEL: {
                log.print("948 [ONormalActivity:onBtnTouch] KEY_TYPE_DEL");
            }
            break;
            case NDAlphaKeyboard.KEY_TYPE_ENTER: {
                log.print("948 [ONormalActivity:onBtnTouch] KEY_TYPE_ENTER");
            }
            break;
            case NDAlphaKeyboard.KEY_TYPE_ABC: {
                log.print("948 [ONormalActivity:onBtnTouch] KEY_TYPE_ABC");
            }
            break;
            case NDAlphaKeyboard.KEY_TYPE_123: {
                log.print("948 [ONormalActivity:onBtnTouch] KEY_TYPE_123");
            }
            break;
            case NDAlphaKeyboard.KEY_TYPE_PUNCTUATION: {
                log.print("948 [ONormalActivity:onBtnTouch] KEY_TYPE_PUNCTUATION");
            }
            break;
        }
    }

    /**
     * Accepts anything Double.parseDouble accepts, such as 1e3, NaN or surrounding whitespace; a
     * null argument throws NullPointerException, which is not caught here.
     */
    boolean isNumeric(String s)
    {
        try
        {
            Double.parseDouble(s);
            return true;
        }
        catch(NumberFormatException n)
        {
            return false;
        }
    }

    // Favorites
    public void selectedFavorites()
    {
        // Opens the favorites page through the controller and clears bIsFirst afterward.
        log.print("20151030 selectedFavorites");
        m_pMainFav.ShowFavoritesPage();
        bIsFirst = false;
    }

    /**
     * Only the Favorites key has an effect, calling setAccessFavServer on the favorites
     * controller. Any other key string, such as NavKeypad or Alphakeyboard, is accepted and
     * ignored, and a null key throws.
     */
    public void setVisible(String strKey)
    {
        if(strKey.equals("Favorites")) {
            m_pMainFav.setAccessFavServer();
        }
    }

    /**
     * Replays each stored variable through chgBtnImgFromID in list order.
     */
    public void setVarValue()
    {
        for( int i=0;i<m_pArrOtherVar.size();i++ ) {
            chgBtnImgFromID(m_pArrOtherVar.get(i).nVarID, m_pArrOtherVar.get(i).nValue);
        }
    }

    public void chgBtnImgFromID(int nVarID, int nValue)
    {
    }

    // Button Image Loading Background
    public void setBackgroundDrawable(View v, ClassNDInfo info, boolean bInit, boolean bDown) {
        // Each call starts a new task; bInit picks the normal image over the pressed one, and
        // bDown is only carried through to onPostExecute.
        new ImageLoadTask(v, bInit, bDown).execute(info);
    }

    /**
     * Builds a button image off the main thread and applies it in onPostExecute; the view is held
     * weakly so a discarded button can be collected while the task runs.
     */
    class ImageLoadTask extends AsyncTask<ClassNDInfo, Drawable, Drawable> {

        private final WeakReference<View> viewReference;
        private boolean bNormal;
        private boolean bDownEvent;

        public ImageLoadTask(View view, boolean bInit, boolean bDown) {
            viewReference = new WeakReference<View>(view);
            bNormal = bInit;
            bDownEvent = bDown;
        }

        // Runs in the task thread
        protected Drawable doInBackground(ClassNDInfo... params) {
            // Only the first ClassNDInfo passed in is used.
            ClassNDInfo info = params[0];
            Drawable resultBitmap = null;

            if(bNormal) {
                // The normal-image path pauses 10 ms on the worker after building the drawable;
                // the pressed path does not.
                resultBitmap = new BitmapDrawable(info.getImageNormal());
                SystemClock.sleep(10);
            } else {
                resultBitmap = new BitmapDrawable(info.getImagePress());
            }
            return resultBitmap;
        }

        // Once the image is loaded, associates it to the button
        protected void onPostExecute(Drawable result) {
            // A cancelled task still sets the text colour but not the background.
            if (isCancelled()) {
                result = null;
            }

            if(viewReference != null) {
                // The cast requires the view to be a Button; any other view type throws
                // ClassCastException here.
                Button btnTextView = (Button)viewReference.get();
                if(btnTextView != null && result != null) {
                    btnTextView.setBackgroundDrawable(result);
                }

                if(btnTextView != null) {
                    if(bDownEvent) {
                        btnTextView.setTextColor(0xffffffff);
                    } else {
                        btnTextView.setTextColor(0xffffffff);
                    }
                }
            }
        }
    }

    /**
     * Moves a progress bar's value linearly with interpolated time: with from 0 and to 100, an
     * interpolated time of 0.25 sets progress 25.
     */
    public class ProgressBarAnimation extends Animation {
        private ProgressBar progressBar;
        private float from;
        private float  to;

        public ProgressBarAnimation(ProgressBar progressBar, float from, float to) {
            super();
            this.progressBar = progressBar;
            this.from = from;
            this.to = to;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            float value = from + (to - from) * interpolatedTime;
            progressBar.setProgress((int) value);
        }
    }

    /**
     * When active, shows the bar and animates it from 0 to 100 over 4000 ms. When inactive, hides
     * it and clears the animation, so the progress value stays at the last one set.
     */
    public void setProgressMode(boolean bActive) {
        if(bActive) {
            ProgressBarAnimation anim = new ProgressBarAnimation(progressbar, 0, 100);
            progressbar.setVisibility(View.VISIBLE);
            anim.setDuration(4000);
            progressbar.startAnimation(anim);
        } else {
            progressbar.setVisibility(View.INVISIBLE);
            progressbar.clearAnimation();
        }
    }

    public void getCurrentVisibleView() {
    }

    private void inFavorites() {
    }
}
