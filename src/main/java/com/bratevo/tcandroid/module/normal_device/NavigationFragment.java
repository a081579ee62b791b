/*
 * Builds a directional key pad (four arrows, enter, four labelled side keys and a row of four
 * color keys) and drives it from three lists of Pages_Buttons handed in by NormalDeviceMainModule.
 * onCreate derives key and font sizes from the device size, and onCreateView inflates the layout,
 * wraps it in a FrameLayout and calls init, which sizes every view and queues the load command.
 * handleWorkThread answers that command with loadButtons, which enables, tags, labels or hides
 * each view from the lists and then posts an update message. onTouch reads the tag loadButtons
 * left on a view, matches it against the same lists and hands the matching entry to
 * NormalDeviceMainModule.RunModule as soon as the finger goes down. The static
 * REFERENCE_WIDTH/REFERENCE_HEIGHT pair is public and is rewritten by each onCreate and
 * configuration change, so all instances and readers share the last orientation seen.
 */
package com.bratevo.tcandroid.module.normal_device;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.custom.AutoResizeTextView;
import com.bratevo.tcandroid.data.TC_CoreModel.Pages_Buttons;
import com.bratevo.tcandroid.module.normal_device.widget.NormalDevicesImageButton;
import com.bratevo.tcandroid.viewtype.EventFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as the touch listener for every key it owns, so one onTouch serves arrows, enter, side keys
 * and color keys alike, telling them apart only by the Integer tag each view carries.
 */
public class NavigationFragment extends EventFragment implements View.OnTouchListener {
    private static final String TAG = "NavigationFragment";

    /**
     * Outer container returned from onCreateView; mRoot is its only child.
     */
    private FrameLayout mMainView;

    /**
     * Command queued by init and handled in handleWorkThread, where it triggers loadButtons.
     */
    private static final int CMD_NAVIGATION_ASYNC_LOAD = 200;

    private static final int MSG_NORMALDEVICE_INDEX_START = 2510 + 40;

    /**
     * Message posted through SetUiTimer with no delay once loadButtons has finished.
     */
    private final static int MSG_NORMALDEV_UPDATE_NAVIGATION_CTRL = MSG_NORMALDEVICE_INDEX_START;

    /**
     * Values of Pages_Buttons.hbtn_id that loadButtons maps to views; the id becomes the view's
     * tag, and onTouch matches that tag back against hbtn_id.
     */
    public static final int TAG_NAV_UP = 322;
    public static final int TAG_NAV_DOWN = 323;
    public static final int TAG_NAV_LEFT = 320;
    public static final int TAG_NAV_RIGHT = 321;
    public static final int TAG_NAV_ENTER = 324;
    public static final int TAG_NAV_MENU = 305;
    public static final int TAG_NAV_INFO = 306;
    public static final int TAG_NAV_GUIDE = 304;
    public static final int TAG_NAV_EXIT = 307;
    /**
     * Color key ids; in either color list each one picks the background selector, and in the ABCD
     * list it also picks the shape icon (yellow triangle, blue square, red circle, green diamond).
     */
    public static final int TAG_NAV_A_YELLOW = 548;
    public static final int TAG_NAV_B_BLUE = 549;
    public static final int TAG_NAV_C_RED = 550;
    public static final int TAG_NAV_D_GREEN = 551;

    /**
     * Landscape design size; nothing in this class writes these two, they only feed the pair
     * below.
     */
    public static int _REFERENCE_WIDTH = 1024;
    public static int _REFERENCE_HEIGHT = 600;
    /**
     * Public mutable statics set by onCreate and onConfigurationChanged; in landscape they equal
     * the design size, in portrait the two are swapped, and being static the last fragment to run
     * wins for every reader.
     */
    public static int REFERENCE_WIDTH = _REFERENCE_WIDTH;
    public static int REFERENCE_HEIGHT = _REFERENCE_HEIGHT;

    private Button mUp;
    private Button mDown;
    private Button mLeft;
    private Button mRight;

    private Button mEnter;

    private NormalDevicesImageButton mFirstColorBtn;
    private NormalDevicesImageButton mSecondColorBtn;
    private NormalDevicesImageButton mThirdColorBtn;
    private NormalDevicesImageButton mForthColorBtn;

    private Button mMenuBtn;
    private Button mInfoBtn;
    private Button mGuideBtn;
    private Button mExitBtn;
    private AutoResizeTextView mMenu;
    private AutoResizeTextView mInfo;
    private AutoResizeTextView mGuide;
    private AutoResizeTextView mExit;

    /**
     * Side length in pixels applied to the arrow, enter and four side keys in initViews; computed
     * in onCreate before any view exists.
     */
    private int pressedBtnSize;

    /**
     * Text size bounds given to the four AutoResizeTextView labels in initViews.
     */
    private float maxFontSize;
    private float minFontSize;

    private LinearLayout mRoot;
    /**
     * Holder of the four color keys; loadButtons makes it INVISIBLE, not GONE, when neither color
     * list shows a key, so it still takes its space in the layout.
     */
    private LinearLayout colorbtn_container;

    /**
     * Target of RunModule for pressed keys; null when the fragment was built by the no-argument
     * constructor.
     */
    private final NormalDeviceMainModule mNormalMain;
    /**
     * Element 0 holds the navigation entries, 1 the ABCD color entries and 2 the RGB color
     * entries; any element may be null, but the list needs at least three elements because
     * loadButtons reads indices 0 to 2.
     */
    private final ArrayList<List<Pages_Buttons>> mNavBtnsArray;
    /**
     * Filled by loadButtons from mNavBtnsArray and read by onTouch to map a tag back to its entry;
     * null until the load has run.
     */
    List<Pages_Buttons> mNavBtns;
    List<Pages_Buttons> mRGBBtns;
    List<Pages_Buttons> mABCDBtns;

    /**
     * The system restores this fragment through this one; the three lists are null until
     * NormalDeviceMainModule shows its page again.
     */
    public NavigationFragment() {
        // The three null slots keep the index reads in loadButtons in range; with every slot null,
        // no view ever gets a tag, so onTouch returns before it could call RunModule on the null
        // module.
        this(null, new ArrayList<List<Pages_Buttons>>(Arrays.<List<Pages_Buttons>>asList(null, null, null)));
    }

    /**
     * Keeps references only; the lists are read later in loadButtons, so changes made to
     * navBtnsArray before the load command runs are seen by it.
     */
    public NavigationFragment(NormalDeviceMainModule normalMain,
                              final ArrayList<List<Pages_Buttons>> navBtnsArray) {
        mNormalMain = normalMain;
        mNavBtnsArray = navBtnsArray;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both branches divide the key size by 1024 and the font size by 600; only which device
        // dimension feeds each one changes with orientation.
        if (TCApp.isOrientationLandscape()) {
            // LandScape
            int deviceHeight = TCApp.getDeviceHeight();
            int deviceWidth = TCApp.getDeviceWidth();

            REFERENCE_WIDTH = _REFERENCE_WIDTH;
            REFERENCE_HEIGHT = _REFERENCE_HEIGHT;

            log.print("LAND device Height : " + deviceHeight + ", width : "
                    + deviceWidth);

            // Integer division runs first, then the compound *= truncates back to int; for a width
            // of 2048: 2048*160/1024 = 320, and 320*0.8 = 256 pixels.
            pressedBtnSize = deviceWidth * 160 / REFERENCE_WIDTH;
            pressedBtnSize *= (0.8);
            // For a height of 1200: 1200*160/600 = 320, 320*0.17 = 54.4, plus 8% gives 58.752; the
            // minimum below gives 320*0.13 = 41.6, plus 8% = 44.928.
            maxFontSize = (float) ((deviceHeight * 160 / REFERENCE_HEIGHT) * 0.17);
            maxFontSize += maxFontSize * 0.08;
            minFontSize = (float) ((deviceHeight * 160 / REFERENCE_HEIGHT) * 0.13);
            minFontSize += minFontSize * 0.08;
        } else {
            // Portrait
            int deviceHeight = TCApp.getDeviceHeight();
            int deviceWidth = TCApp.getDeviceWidth();

            log.print("PORT device Height : " + deviceHeight + ", width : " + deviceWidth);
            // The swap makes REFERENCE_HEIGHT 1024 and REFERENCE_WIDTH 600, so the key size below
            // comes from deviceHeight and the fonts from deviceWidth, mirroring the landscape
            // branch.
            REFERENCE_WIDTH = _REFERENCE_HEIGHT;
            REFERENCE_HEIGHT = _REFERENCE_WIDTH;
            // For a height of 2048: 2048*160/1024 = 320, truncated to 256 after the 0.8 factor,
            // the same result as a landscape width of 2048.
            pressedBtnSize = deviceHeight * 160 / REFERENCE_HEIGHT;
            pressedBtnSize *= (0.8);
            maxFontSize = (float) ((deviceWidth * 160 / REFERENCE_WIDTH) * 0.17);
            maxFontSize += maxFontSize * 0.08;
            minFontSize = (float) ((deviceWidth * 160 / REFERENCE_WIDTH) * 0.13);
            minFontSize += minFontSize * 0.08;

        }

        log.print("pressedBtnSize : " + pressedBtnSize);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflating with a null parent gives the root no layout params, so getLayoutParams
        // normally returns null and the fallback below builds them.
        mRoot = (LinearLayout) inflater.inflate(R.layout.normal_device_navigation, null);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mRoot.getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        }
        // Forced to MATCH_PARENT even when params came from the layout, so the pad always fills
        // the FrameLayout.
        params.width = FrameLayout.LayoutParams.MATCH_PARENT;
        params.height = FrameLayout.LayoutParams.MATCH_PARENT;

        mMainView = new FrameLayout(getActivity());
        // The same params object serves both as mRoot's params inside mMainView and as mMainView's
        // own params in its eventual parent.
        mMainView.addView(mRoot, params);
        mMainView.setLayoutParams(params);


        // Has to follow the inflation because initViews looks everything up under mRoot, and
        // relies on onCreate having set pressedBtnSize and the font bounds.
        init();
        return mMainView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Recomputes the reference pair for the new orientation and replaces the font bounds with
        // a height-based rule; the bounds are only read in initViews, so they reach labels only
        // when views are built again.
        final int H = TCApp.getDeviceHeight();

        if (TCApp.isOrientationLandscape()) {
            REFERENCE_WIDTH = _REFERENCE_WIDTH;
            REFERENCE_HEIGHT = _REFERENCE_HEIGHT;
        } else {
            REFERENCE_WIDTH = _REFERENCE_HEIGHT;
            REFERENCE_HEIGHT = _REFERENCE_WIDTH;
        }

        // Integer division happens before the float conversion; in landscape with H = 600:
        // 600*40/600 = 40, giving a maximum of 20 and a minimum of 13.8.
        float size = (H * 40 / REFERENCE_HEIGHT);
        maxFontSize = (float) (size * 0.5);
        minFontSize = (float) (size * 0.345);
    }

    private void init() {
        initViews();

        // Queues the load on the work thread; the command comes back through handleWorkThread,
        // which calls loadButtons.
        this.setThreadEvent(CMD_NAVIGATION_ASYNC_LOAD);
    }

    /**
     * Looks up every key under mRoot, registers this fragment as its touch listener and applies
     * pressedBtnSize and the font bounds; view ids must exist in the layout or the following calls
     * throw on null.
     */
    private void initViews() {
        colorbtn_container = (LinearLayout)mRoot.findViewById(R.id.colorbtn_container);

        mFirstColorBtn = (NormalDevicesImageButton) mRoot.findViewById(R.id.navi_color_first);
        mFirstColorBtn.setOnTouchListener(this);
        mSecondColorBtn = (NormalDevicesImageButton) mRoot.findViewById(R.id.navi_color_second);
        mSecondColorBtn.setOnTouchListener(this);
        mThirdColorBtn = (NormalDevicesImageButton) mRoot.findViewById(R.id.navi_color_third);
        mThirdColorBtn.setOnTouchListener(this);
        mForthColorBtn = (NormalDevicesImageButton) mRoot.findViewById(R.id.navi_color_forth);
        mForthColorBtn.setOnTouchListener(this);

        mEnter = (Button) mRoot.findViewById(R.id.nav_sel);
        // The cast requires the enter key's parent to be a RelativeLayout; the side keys below
        // rely on the same parent type.
        RelativeLayout.LayoutParams relaParams = (RelativeLayout.LayoutParams) mEnter
                .getLayoutParams();
        relaParams.width = pressedBtnSize;
        relaParams.height = pressedBtnSize;
        mEnter.setLayoutParams(relaParams);
        mEnter.setOnTouchListener(this);

        mUp = (Button) mRoot.findViewById(R.id.nav_up);
        // The four arrow keys must sit in LinearLayouts for this cast to hold.
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mUp
                .getLayoutParams();
        linearParams.width = pressedBtnSize;
        linearParams.height = pressedBtnSize;
        mUp.setLayoutParams(linearParams);
        mUp.setOnTouchListener(this);

        mDown = (Button) mRoot.findViewById(R.id.nav_down);
        linearParams = (LinearLayout.LayoutParams) mDown
                .getLayoutParams();
        linearParams.width = pressedBtnSize;
        linearParams.height = pressedBtnSize;
        mDown.setLayoutParams(linearParams);
        mDown.setOnTouchListener(this);

        mLeft = (Button) mRoot.findViewById(R.id.nav_left);
        linearParams = (LinearLayout.LayoutParams) mLeft
                .getLayoutParams();
        linearParams.width = pressedBtnSize;
        linearParams.height = pressedBtnSize;
        mLeft.setLayoutParams(linearParams);
        mLeft.setOnTouchListener(this);

        mRight = (Button) mRoot.findViewById(R.id.nav_right);
        linearParams = (LinearLayout.LayoutParams) mRight
                .getLayoutParams();
        linearParams.width = pressedBtnSize;
        linearParams.height = pressedBtnSize;
        mRight.setLayoutParams(linearParams);
        mRight.setOnTouchListener(this);

        // Each side key is a Button paired with a separate AutoResizeTextView label; the label
        // gets the font bounds and the button gets the square size.
        mMenu = (AutoResizeTextView) mRoot.findViewById(R.id.nav_menu);
        mMenu.setMaxTextSize(maxFontSize);
        mMenu.setMinTextSize(minFontSize);
        mMenu.setTypeface(mFontNormal);
        mMenuBtn = (Button) mRoot.findViewById(R.id.nav_menu_btn);
        relaParams = (RelativeLayout.LayoutParams) mMenuBtn
                .getLayoutParams();
        relaParams.width = pressedBtnSize;
        relaParams.height = pressedBtnSize;
        mMenuBtn.setLayoutParams(relaParams);
        mMenuBtn.setOnTouchListener(this);

        mInfo = (AutoResizeTextView) mRoot.findViewById(R.id.nav_info);
        mInfo.setMaxTextSize(maxFontSize);
        mInfo.setMinTextSize(minFontSize);
        mInfo.setTypeface(mFontNormal);
        mInfoBtn = (Button) mRoot.findViewById(R.id.nav_info_btn);
        relaParams = (RelativeLayout.LayoutParams) mInfoBtn
                .getLayoutParams();
        relaParams.width = pressedBtnSize;
        relaParams.height = pressedBtnSize;
        mInfoBtn.setLayoutParams(relaParams);
        mInfoBtn.setOnTouchListener(this);

        mGuide = (AutoResizeTextView) mRoot.findViewById(R.id.nav_guide);
        mGuide.setMaxTextSize(maxFontSize);
        mGuide.setMinTextSize(minFontSize);
        mGuide.setTypeface(mFontNormal);
        mGuideBtn = (Button) mRoot.findViewById(R.id.nav_guide_btn);
        relaParams = (RelativeLayout.LayoutParams) mGuideBtn
                .getLayoutParams();
        relaParams.width = pressedBtnSize;
        relaParams.height = pressedBtnSize;
        mGuideBtn.setLayoutParams(relaParams);
        mGuideBtn.setOnTouchListener(this);

        mExit = (AutoResizeTextView) mRoot.findViewById(R.id.nav_exit);
        mExit.setMaxTextSize(maxFontSize);
        mExit.setMinTextSize(minFontSize);
        mExit.setTypeface(mFontNormal);
        mExitBtn = (Button) mRoot.findViewById(R.id.nav_exit_btn);
        relaParams = (RelativeLayout.LayoutParams) mExitBtn
                .getLayoutParams();
        relaParams.width = pressedBtnSize;
        relaParams.height = pressedBtnSize;
        mExitBtn.setLayoutParams(relaParams);
        mExitBtn.setOnTouchListener(this);
    }

    @Override
    public void handleUIMessage(Message msg) {
        int what = msg.what;
    }

    /**
     * Only CMD_NAVIGATION_ASYNC_LOAD is handled; any other code passes through with no effect.
     */
    @Override
    public void handleWorkThread(int what, Object obj) {
        switch (what) {
            case (CMD_NAVIGATION_ASYNC_LOAD): {
                loadButtons();
                // Runs only after loadButtons returns, so the update message always follows the
                // view changes.
                SetUiTimer(MSG_NORMALDEV_UPDATE_NAVIGATION_CTRL, 0, null);
                break;
            }
        }
    }

    /**
     * Applies the three lists to the views in a fixed order: navigation keys, then ABCD color
     * keys, then RGB color keys; a null list leaves its views as they were, and each color list
     * needs at least four entries because indices 0 to 3 are read.
     */
    private void loadButtons() {
        mNavBtns = mNavBtnsArray.get(0);
        if (mNavBtns != null) {
            for (Pages_Buttons navi : mNavBtns) {
                Log.d(TAG, "loadButtons: nav buttons name : " + navi.name
                        + ", n.id : " + navi.id + ", n.hbtn_id : " + navi.hbtn_id
                        + ", n.ui_id : " + navi.ui_id + ", n.hidden : " + navi.hidden);
                // Entries whose hbtn_id matches no TAG_NAV_* constant are skipped; when two
                // entries share an id, the later one's settings win.
                switch (navi.hbtn_id) {
                    case TAG_NAV_UP:
                        // A hidden arrow stays visible but disabled; onTouch drops events from
                        // disabled views, so it can't fire.
                        if (navi.hidden == 0) {
                            mUp.setEnabled(true);
                            // The tag is set only in the shown branch, and it is the only link
                            // onTouch has from this view back to its entry.
                            mUp.setTag(navi.hbtn_id);
                        } else {
                            mUp.setEnabled(false);
                        }
                        break;

                    case TAG_NAV_DOWN:
                        if (navi.hidden == 0) {
                            mDown.setEnabled(true);
                            mDown.setTag(navi.hbtn_id);
                        } else {
                            mDown.setEnabled(false);
                        }
                        break;

                    case TAG_NAV_RIGHT:
                        if (navi.hidden == 0) {
                            mRight.setEnabled(true);
                            mRight.setTag(navi.hbtn_id);
                        } else {
                            mRight.setEnabled(false);

                        }
                        break;

                    case TAG_NAV_LEFT:
                        if (navi.hidden == 0) {
                            mLeft.setEnabled(true);
                            mLeft.setTag(navi.hbtn_id);
                        } else {
                            mLeft.setEnabled(false);
                        }
                        break;

                    case TAG_NAV_ENTER:
                        if (navi.hidden == 0) {
                            mEnter.setEnabled(true);
                            mEnter.setTag(navi.hbtn_id);
                        } else {
                            mEnter.setEnabled(false);
                        }
                        break;

                    case TAG_NAV_MENU:
                        // The label text is set from name whether or not the key is hidden, and
                        // both branches use white text, so hiding changes only whether the button
                        // reacts.
                        mMenu.setText(navi.name);
                        if (navi.hidden == 0) {
                            mMenu.setTextColor(Color.WHITE);
                            mMenuBtn.setClickable(true);
                            mMenuBtn.setEnabled(true);
                            mMenuBtn.setTag(navi.hbtn_id);
                        } else {
                            mMenu.setTextColor(Color.WHITE);
                            mMenuBtn.setClickable(false);
                            mMenuBtn.setEnabled(false);
                        }
                        break;

                    case TAG_NAV_INFO:
                        mInfo.setText(navi.name);
                        if (navi.hidden == 0) {
                            mInfo.setTextColor(Color.WHITE);
                            mInfoBtn.setClickable(true);
                            mInfoBtn.setEnabled(true);
                            mInfoBtn.setTag(navi.hbtn_id);
                        } else {
                            mInfo.setTextColor(Color.WHITE);
                            mInfoBtn.setClickable(false);
                            mInfoBtn.setEnabled(false);
                        }
                        break;

                    case TAG_NAV_GUIDE:
                        mGuide.setText(navi.name);
                        if (navi.hidden == 0) {
                            mGuide.setTextColor(Color.WHITE);
                            mGuideBtn.setClickable(true);
                            mGuideBtn.setEnabled(true);
                            mGuideBtn.setTag(navi.hbtn_id);
                        } else {
                            mGuide.setTextColor(Color.WHITE);
                            mGuideBtn.setClickable(false);
                            mGuideBtn.setEnabled(false);
                        }
                        break;

                    case TAG_NAV_EXIT:
                        mExit.setText(navi.name);
                        if (navi.hidden == 0) {
                            mExit.setTextColor(Color.WHITE);
                            mExitBtn.setClickable(true);
                            mExitBtn.setEnabled(true);
                            mExitBtn.setTag(navi.hbtn_id);
                        } else {
                            mExit.setTextColor(Color.WHITE);
                            mExitBtn.setClickable(false);
                            mExitBtn.setEnabled(false);
                        }
                        break;
                }
            }
        }

        // Set when any ABCD slot is shown; combined with rgb_shown at the end to decide the
        // container's visibility.
        boolean abcd_shown = false;
        mABCDBtns = mNavBtnsArray.get(1);
        if (mABCDBtns != null) {
            // Order fixed
            Pages_Buttons color = mABCDBtns.get(0);

            Log.d(TAG, "loadButtons: abc buttons name : " + color.name
                    + ", a.id : " + color.id + ", a.hbtn_id : " + color.hbtn_id
                    + ", a.ui_id : " + color.ui_id + ", a.hidden : " + color.hidden
                    + " a.index : " + color.idx);

            // A hidden entry removes its key with GONE, so the remaining color keys close up in
            // the row.
            if (color.hidden == 0) {
                abcd_shown = true;
                mFirstColorBtn.setVisibility(View.VISIBLE);
                mFirstColorBtn.setTag(color.hbtn_id);

                // An hbtn_id outside the four color ids leaves the key visible and tagged but
                // keeps whatever image and background it already had.
                switch (color.hbtn_id) {
                    case TAG_NAV_A_YELLOW: {
                        mFirstColorBtn.setImageResource(R.drawable.nav_triangle);
                        mFirstColorBtn.setBackgroundResource(R.drawable.selector_normal_navi_btn_yellow);

                        break;
                    }

                    case TAG_NAV_B_BLUE: {
                        mFirstColorBtn.setImageResource(R.drawable.nav_square);
                        mFirstColorBtn.setBackgroundResource(R.drawable.selector_normal_navi_btn_blue);
                        break;
                    }

                    case TAG_NAV_C_RED: {
                        mFirstColorBtn.setImageResource(R.drawable.nav_circle);
                        mFirstColorBtn.setBackgroundResource(R.drawable.selector_normal_navi_btn_red);
                        break;
                    }

                    case TAG_NAV_D_GREEN: {
                        mFirstColorBtn.setImageResource(R.drawable.nav_diamond);
                        mFirstColorBtn.setBackgroundResource(R.drawable.selector_normal_navi_btn_green);
                        break;
                    }
                }

            } else {
                mFirstColorBtn.setVisibility(View.GONE);
            }


            // Same steps for the second slot, driven by list entry 1.
            color = mABCDBtns.get(1);
            Log.d(TAG, "loadButtons: abc buttons name : " + color.name
                    + ", a.id : " + color.id + ", a.hbtn_id : " + color.hbtn_id
                    + ", a.ui_id : " + color.ui_id + ", a.hidden : " + color.hidden
                    + " a.index : " + color.idx);
            if (color.hidden == 0) {
                abcd_shown = true;
                mSecondColorBtn.setVisibility(View.VISIBLE);
                mSecondColorBtn.setTag(color.hbtn_id);

                switch (color.hbtn_id) {
                    case TAG_NAV_A_YELLOW: {
                        mSecondColorBtn.setImageResource(R.drawable.nav_triangle);
                        mSecondColorBtn.setBackgroundResource(R.drawable.selector_normal_navi_btn_yellow);
                        break;
                    }

                    case TAG_NAV_B_BLUE: {
                        mSecondColorBtn.setImageResource(R.drawable.nav_square);
                        mSecondColorBtn.setBackgroundResource(R.drawable.selector_normal_navi_btn_blue);
                        break;
                    }

                    case TAG_NAV_C_RED: {
                        mSecondColorBtn.setImageResource(R.drawable.nav_circle);
                        mSecondColorBtn.setBackgroundResource(R.drawable.selector_normal_navi_btn_red);
                        break;
                    }

                    case TAG_NAV_D_GREEN: {
                        mSecondColorBtn.setImageResource(R.drawable.nav_diamond);
                        mSecondColorBtn.setBackgroundResource(R.drawable.selector_normal_navi_btn_green);
                        break;
                    }
                }
            } else {
                mSecondColorBtn.setVisibility(View.GONE);
            }


            // Same steps for the third slot, driven by list entry 2.
            color = mABCDBtns.get(2);
            Log.d(TAG, "loadButtons: abc buttons name : " + color.name
                    + ", a.id : " + color.id + ", a.hbtn_id : " + color.hbtn_id
                    + ", a.ui_id : " + color.ui_id + ", a.hidden : " + color.hidden
                    + " a.index : " + color.idx);
            if (color.hidden == 0) {
                abcd_shown = true;
                mThirdColorBtn.setVisibility(View.VISIBLE);
                mThirdColorBtn.setTag(color.hbtn_id);

                switch (color.hbtn_id) {
                    case TAG_NAV_A_YELLOW: {
                        mThirdColorBtn.setImageResource(R.drawable.nav_triangle);
                        mThirdColorBtn.setBackgroundResource(R.drawable.selector_normal_navi_btn_yellow);
                        break;
                    }

                    case TAG_NAV_B_BLUE: {
                        mThirdColorBtn.setImageResource(R.drawable.nav_square);
                        mThirdColorBtn.setBackgroundResource(R.drawable.selector_normal_navi_btn_blue);
                        break;
                    }

                    case TAG_NAV_C_RED: {
                        mThirdColorBtn.setImageResource(R.drawable.nav_circle);
                        mThirdColorBtn.setBackgroundResource(R.drawable.selector_normal_navi_btn_red);
                        break;
                    }

                    case TAG_NAV_D_GREEN: {
                        mThirdColorBtn.setImageResource(R.drawable.nav_diamond);
                        mThirdColorBtn.setBackgroundResource(R.drawable.selector_normal_navi_btn_green);
                        break;
                    }
                }
            } else {
                mThirdColorBtn.setVisibility(View.GONE);
            }


            // Same steps for the fourth slot, driven by list entry 3.
            color = mABCDBtns.get(3);
            Log.d(TAG, "loadButtons: abc buttons name : " + color.name
                    + ", a.id : " + color.id + ", a.hbtn_id : " + color.hbtn_id
                    + ", a.ui_id : " + color.ui_id + ", a.hidden : " + color.hidden
                    + " a.index : " + color.idx);
            if (color.hidden == 0) {
                abcd_shown = true;
                mForthColorBtn.setVisibility(View.VISIBLE);
                mForthColorBtn.setTag(color.hbtn_id);

                switch (color.hbtn_id) {
                    case TAG_NAV_A_YELLOW: {
                        mForthColorBtn.setImageResource(R.drawable.nav_triangle);
                        mForthColorBtn.setBackgroundResource(R.drawable.selector_normal_navi_btn_yellow);
                        break;
                    }

                    case TAG_NAV_B_BLUE: {
                        mForthColorBtn.setImageResource(R.drawable.nav_square);
                        mForthColorBtn.setBackgroundResource(R.drawable.selector_normal_navi_btn_blue);
                        break;
                    }

                    case TAG_NAV_C_RED: {
                        mForthColorBtn.setImageResource(R.drawable.nav_circle);
                        mForthColorBtn.setBackgroundResource(R.drawable.selector_normal_navi_btn_red);
                        break;
                    }

                    case TAG_NAV_D_GREEN: {
                        mForthColorBtn.setImageResource(R.drawable.nav_diamond);
                        mForthColorBtn.setBackgroundResource(R.drawable.selector_normal_navi_btn_green);
                        break;
                    }
                }
            } else {
                mForthColorBtn.setVisibility(View.GONE);
            }
        }


        // The RGB pass writes the same four keys after the ABCD pass, so when both lists exist its
        // visibility, tag and background win; for example, ABCD entry 0 shown but RGB entry 0
        // hidden leaves the first key GONE.
        boolean rgb_shown = false;
        mRGBBtns = mNavBtnsArray.get(2);
        if (mRGBBtns != null) {
            // Order fixed
            Pages_Buttons color = mRGBBtns.get(0);
            Log.d(TAG, "loadButtons: color buttons name : " + color.name
                    + ", r.id : " + color.id + ", r.hbtn_id : " + color.hbtn_id
                    + ", r.ui_id : " + color.ui_id + ", r.hidden : " + color.hidden);
            if (color.hidden == 0) {
                rgb_shown = true;
                mFirstColorBtn.setVisibility(View.VISIBLE);
                mFirstColorBtn.setTag(color.hbtn_id);

                // Only the background changes here; an icon left on the key by the ABCD pass or an
                // earlier load stays in place.
                switch (color.hbtn_id) {
                    case TAG_NAV_A_YELLOW: {
                        mFirstColorBtn.setBackgroundResource(R.drawable.selector_normal_navi_btn_yellow);
                        break;
                    }

                    case TAG_NAV_B_BLUE: {
                        mFirstColorBtn.setBackgroundResource(R.drawable.selector_normal_navi_btn_blue);
                        break;
                    }

                    case TAG_NAV_C_RED: {
                        mFirstColorBtn.setBackgroundResource(R.drawable.selector_normal_navi_btn_red);
                        break;
                    }

                    case TAG_NAV_D_GREEN: {
                        mFirstColorBtn.setBackgroundResource(R.drawable.selector_normal_navi_btn_green);
                        break;
                    }
                }
            } else {
                mFirstColorBtn.setVisibility(View.GONE);
            }

            color = mRGBBtns.get(1);
            Log.d(TAG, "loadButtons: color buttons name : " + color.name
                    + ", r.id : " + color.id + ", r.hbtn_id : " + color.hbtn_id
                    + ", r.ui_id : " + color.ui_id + ", r.hidden : " + color.hidden);
            if (color.hidden == 0) {
                rgb_shown = true;
                mSecondColorBtn.setVisibility(View.VISIBLE);
                mSecondColorBtn.setTag(color.hbtn_id);

                switch (color.hbtn_id) {
                    case TAG_NAV_A_YELLOW: {
                        mSecondColorBtn.setBackgroundResource(R.drawable.selector_normal_navi_btn_yellow);
                        break;
                    }

                    case TAG_NAV_B_BLUE: {
                        mSecondColorBtn.setBackgroundResource(R.drawable.selector_normal_navi_btn_blue);
                        break;
                    }

                    case TAG_NAV_C_RED: {
                        mSecondColorBtn.setBackgroundResource(R.drawable.selector_normal_navi_btn_red);
                        break;
                    }

                    case TAG_NAV_D_GREEN: {
                        mSecondColorBtn.setBackgroundResource(R.drawable.selector_normal_navi_btn_green);
                        break;
                    }
                }
            } else {
                mSecondColorBtn.setVisibility(View.GONE);
            }


            color = mRGBBtns.get(2);
            Log.d(TAG, "loadButtons: color buttons name : " + color.name
                    + ", r.id : " + color.id + ", r.hbtn_id : " + color.hbtn_id
                    + ", r.ui_id : " + color.ui_id + ", r.hidden : " + color.hidden);
            if (color.hidden == 0) {
                rgb_shown = true;
                mThirdColorBtn.setVisibility(View.VISIBLE);
                mThirdColorBtn.setTag(color.hbtn_id);

                switch (color.hbtn_id) {
                    case TAG_NAV_A_YELLOW: {
                        mThirdColorBtn.setBackgroundResource(R.drawable.selector_normal_navi_btn_yellow);
                        break;
                    }

                    case TAG_NAV_B_BLUE: {
                        mThirdColorBtn.setBackgroundResource(R.drawable.selector_normal_navi_btn_blue);
                        break;
                    }

                    case TAG_NAV_C_RED: {
                        mThirdColorBtn.setBackgroundResource(R.drawable.selector_normal_navi_btn_red);
                        break;
                    }

                    case TAG_NAV_D_GREEN: {
                        mThirdColorBtn.setBackgroundResource(R.drawable.selector_normal_navi_btn_green);
                        break;
                    }
                }
            } else {
                mThirdColorBtn.setVisibility(View.GONE);
            }


            color = mRGBBtns.get(3);
            Log.d(TAG, "loadButtons: color buttons name : " + color.name
                    + ", r.id : " + color.id + ", r.hbtn_id : " + color.hbtn_id
                    + ", r.ui_id : " + color.ui_id + ", r.hidden : " + color.hidden);
            if (color.hidden == 0) {
                rgb_shown = true;
                mForthColorBtn.setVisibility(View.VISIBLE);
                mForthColorBtn.setTag(color.hbtn_id);

                switch (color.hbtn_id) {
                    case TAG_NAV_A_YELLOW: {
                        mForthColorBtn.setBackgroundResource(R.drawable.selector_normal_navi_btn_yellow);
                        break;
                    }

                    case TAG_NAV_B_BLUE: {
                        mForthColorBtn.setBackgroundResource(R.drawable.selector_normal_navi_btn_blue);
                        break;
                    }

                    case TAG_NAV_C_RED: {
                        mForthColorBtn.setBackgroundResource(R.drawable.selector_normal_navi_btn_red);
                        break;
                    }

                    case TAG_NAV_D_GREEN: {
                        mForthColorBtn.setBackgroundResource(R.drawable.selector_normal_navi_btn_green);
                        break;
                    }
                }
            } else {
                mForthColorBtn.setVisibility(View.GONE);
            }
        }

        // INVISIBLE only when both lists are null or every entry in them is hidden.
        if(!abcd_shown && !rgb_shown){
            colorbtn_container.setVisibility(View.INVISIBLE);
        } else {
            colorbtn_container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Acts on DOWN and on UP/CANCEL; every path returns false, so the view's own touch handling
     * still runs after this listener.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Disabled views are keys that loadButtons marked hidden; their events are dropped here
        // before any lookup.
        if (!v.isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                Pages_Buttons nav_button = null;
                // Stays 0 when the view has no tag, so the color search below can then match only
                // an entry whose hbtn_id is 0.
                int btn_id = 0;
                if (v.getTag() != null) {
                    // The haptic beep plays for any tagged key, before it is known which list the
                    // id belongs to.
                    mCore.PlayHapticBeep();
                    btn_id = (Integer) v.getTag();

                    Log.d(TAG, "onTouch: btn_id : " + btn_id);

                    if (mNavBtns != null) {
                        // nav_button is reset to null on every mismatch, so after the loop it is
                        // non-null only when an entry matched.
                        for (int i = 0; i < mNavBtns.size(); i++) {
                            nav_button = mNavBtns.get(i);
                            Log.d(TAG, "onTouch: mNavBtns.hbtn_id : " + nav_button.hbtn_id + ", button.name  : " + nav_button.name);
                            if (nav_button.hbtn_id == btn_id) {
                                // Swaps in the pressed drawable for navigation keys only; the
                                // UP/CANCEL branch puts nav1_n back.
                                v.setBackgroundResource(R.drawable.nav1_p);
                                break;
                            } else {
                                nav_button = null;
                            }
                        }
                    }

                    if (null != nav_button) {
                        // The module runs on touch down, not on release, and the color lists are
                        // not searched once a navigation entry matched.
                        mNormalMain.RunModule(nav_button);
                        return false;
                    }
                } else {
                    Log.d(TAG, "[mlee] maybe nav is hidden");
                }

                // Not a navigation button: look it up among the color buttons
                List<Pages_Buttons> pressedColorList = null;

                // The ABCD list is preferred; the RGB list is searched only when ABCD is null, so
                // an id present only in the RGB list finds no entry while an ABCD list exists.
                if (mABCDBtns != null) {
                    pressedColorList = mABCDBtns;
                } else if (mRGBBtns != null) {
                    pressedColorList = mRGBBtns;
                }

                if (null == pressedColorList) {
                    return false;
                }

                Pages_Buttons color_button = null;
                // Same search as for navigation keys, but without changing the background; the
                // color keys keep their selector drawables.
                for (int i = 0; i < pressedColorList.size(); i++) {
                    color_button = pressedColorList.get(i);
                    Log.d(TAG, "onTouch: COLOR.hbtn_id : " + color_button.hbtn_id + ", button.name  : " + color_button.name);
                    if (color_button.hbtn_id == btn_id) {
                        break;
                    } else {
                        color_button = null;
                    }
                }

                if (null != color_button) {
                    mNormalMain.RunModule(color_button);
                    return false;
                }
                // Reached when no color entry matches the tag; nothing runs.
                return false;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Release only restores the background of navigation keys; untagged views and
                // loads that had no navigation list are left alone.
                if ((v.getTag() == null) || (null == mNavBtns)) {
                    return false;
                }

                int btn_id = (Integer) v.getTag();
                Pages_Buttons nav_button = null;
                for (int i = 0; i < mNavBtns.size(); i++) {
                    nav_button = mNavBtns.get(i);
                    if (nav_button.hbtn_id == btn_id) {
                        // Puts back the normal drawable replaced by nav1_p on ACTION_DOWN.
                        v.setBackgroundResource(R.drawable.nav1_n);
                        break;
                    } else {
                        nav_button = null;
                    }
                }
                return false;
            }
        }

        // Other actions such as ACTION_MOVE are ignored and left to the view.
        return false;
    }

    @Override
    public void dispatchTouchEvent(MotionEvent ev) {

    }

    @Override
    public void updateView() {

    }

}
