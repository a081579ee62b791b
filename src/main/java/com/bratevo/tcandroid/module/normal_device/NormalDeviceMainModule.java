/*
 * Shows the control pages for one device of the running room. A work-thread load reads the device
 * record, works out which of six switching buttons to show, and then swaps a child fragment for
 * the chosen page into the controls area. Control moves in pairs: a CMD_ code posted with
 * setThreadEvent is handled in handleWorkThread, which gathers page buttons and posts an MSG_ code
 * with SetUiTimer, and handleUIMessage turns that code into view changes. mCurrentPage is the
 * shared state: touches on the switching buttons set it, updateSwitchingCtrl fills it while it is
 * unset, and refreshButtonPressedState draws it. updateSizes must run before the views are built,
 * because initViews and onCreateView read the pixel sizes it derives from a reference screen.
 */
package com.bratevo.tcandroid.module.normal_device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.data.ITCData.FragmentState;
import com.bratevo.tcandroid.data.ITCData.Module_LParam;
import com.bratevo.tcandroid.data.ITCData.Module_WParam;
import com.bratevo.tcandroid.data.TC_CoreModel.ConnectedDevice;
import com.bratevo.tcandroid.data.TC_CoreModel.Device;
import com.bratevo.tcandroid.data.TC_CoreModel.HardButton;
import com.bratevo.tcandroid.data.TC_CoreModel.Keyboard;
import com.bratevo.tcandroid.data.TC_CoreModel.Page;
import com.bratevo.tcandroid.data.TC_CoreModel.Pages_Buttons;
import com.bratevo.tcandroid.data.TC_CoreModel.Room;
import com.bratevo.tcandroid.utils.TimeCheck;
import com.bratevo.tcandroid.viewtype.DefaultFragment;
import com.bratevo.tcandroid.viewtype.DefaultFragment.OnFragmentStateListener;
import com.bratevo.tcandroid.viewtype.EventFragment;
import com.bratevo.tcandroid.viewtype.ViewType;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements View.OnTouchListener itself, so all six switching buttons share one onTouch handler
 * that branches on the touched view's id.
 */
public class NormalDeviceMainModule extends EventFragment implements View.OnTouchListener{
    
    /**
     * Outer container returned from onCreateView; onConfigurationChanged empties and refills this
     * same view rather than creating a new one.
     */
    private RelativeLayout mMainView; 
    
    private RelativeLayout mControls;
    private TextView mDevName;

    /**
     * Wrapper around the spinner; the macro-check messages show and hide it.
     */
    private RelativeLayout mProgressParent;
    private ProgressBar mProgress;
    
    /**
     * Pixel sizes filled by updateSizes for the current orientation. The port* values are set only
     * in portrait and controlsLeftRightSpace only in landscape, so each keeps its last value while
     * the other orientation is active.
     */
    private int switchCtrlSize;
    private int portSwtichCtrlTopMargine;
    private int portSwitchCtrlHeight;
    private int portMainCtrlTopMargine;
    private int portswitchCtrlLRMargine;    
    private int mainControlContainerHeight;
    private int mainControlContainerWidth;
    private float maxFontSize;
    private float minFontSize;
    private int progressWidth;
    private int progressHeight;


    private int controlsLeftRightSpace;
    
    private ImageButton mSwitchCtrlTransport;
    private ImageButton mSwitchCtrlNav;
    private ImageButton mSwitchCtrlOther;
    private ImageButton mSwitchCtrlKeyboard;
    private ImageButton mSwitchCtrlKeypad;
    private ImageButton mSwitchCtrlFav;
    
    private static final String TAG ="NormalDeviceMainModule";
    public static final String NORMAL_DEV_NOTIFICATION = "NOR_DEV_NOTI";
    /**
     * UI message ids, offset from 2500 and numbered in sequence; posted with SetUiTimer and
     * handled in handleUIMessage.
     */
    private static final int MSG_NORMALDEVICE_INDEX_START = 2500;
    private static final int MSG_NORMAL_DEVICE_SHOW_VIEWPAGER = MSG_NORMALDEVICE_INDEX_START+0;
    private static final int MSG_NORMALDEV_UPDATE_SWITCHING_CTRL = MSG_NORMALDEVICE_INDEX_START+1;
    private static final int MSG_NORMALDEV_SHOW_TRANSPORT = MSG_NORMALDEVICE_INDEX_START+2;
    private static final int MSG_NORMALDEV_SHOW_NAVIGATION = MSG_NORMALDEVICE_INDEX_START+3;
    private static final int MSG_NORMALDEV_SHOW_OTHERCTRL = MSG_NORMALDEVICE_INDEX_START+4;
    private static final int MSG_NORMALDEV_SHOW_KEYBOARD = MSG_NORMALDEVICE_INDEX_START+5;
    private static final int MSG_NORMALDEV_SHOW_KEYPAD = MSG_NORMALDEVICE_INDEX_START+6;
    private static final int MSG_NORMALDEV_SHOW_FAV = MSG_NORMALDEVICE_INDEX_START+7;
    private static final int MSG_NORMALDEV_SHOW_PROGRESS = MSG_NORMALDEVICE_INDEX_START+8;
    private static final int MSG_NORMALDEV_HIDE_PROGRESS = MSG_NORMALDEVICE_INDEX_START+9;


    /**
     * Work-thread command ids, posted with setThreadEvent and handled in handleWorkThread.
     */
    private final static int CMD_NORMAL_DEVICE_ASYNC_LOAD = 200; 
    private final static int CMD_NORMAL_DEVICE_SHOW_TRANSPORT = 201; 
    private final static int CMD_NORMAL_DEVICE_SHOW_NAVIGATION = 202; 
    private final static int CMD_NORMAL_DEVICE_SHOW_OTHERCTRL = 203; 
    private final static int CMD_NORMAL_DEVICE_SHOW_KEYBOARD = 204; 
    private final static int CMD_NORMAL_DEVICE_SHOW_KEYPAD = 205; 
    private final static int CMD_NORMAL_DEVICE_SHOW_FAV = 206; 
    private final static int CMD_NORMAL_DEVICE_CHECK_MACRO = 207; 
    /**
     * Area codes compared with Page.type and stored in mCurrentPage. ADDITIONAL_AREA is 0, so "no
     * page" is marked with -1 and the checks use < 0 rather than == 0.
     */
    public static final int NUMBERIC_KEYPAD_AREA=1;
    public static final int NAVIGATION_AREA=2;
    public static final int TRANSPORT_AREA=3;
    public static final int CHANNEL_AREA=4;
    public static final int ABCD_COLOR_BUTTONS_AREA=5;
    public static final int RGYB_COLOR_BUTTONS_AREA=6;
    public static final int ADDITIONAL_AREA=0;
    
    /**
     * Reference screen that updateSizes scales against: 1024 wide by 600 high in landscape.
     */
    public static int _REFERENCE_HEIGHT = 600;
    public static int _REFERENCE_WIDTH = 1024;
    
    /**
     * Static and rewritten by every updateSizes call. Portrait swaps them to 600 wide by 1024
     * high, so across all instances they hold whichever orientation ran last.
     */
    public static int REFERENCE_WIDTH =_REFERENCE_WIDTH;    
    public static int REFERENCE_HEIGHT =_REFERENCE_HEIGHT;
    
    /**
     * Says which switching buttons to show; filled by loadPages or by the broadcast receiver and
     * applied by updateSwitchingCtrl. Every flag starts false, so a button stays hidden unless
     * something sets its flag.
     */
    class SwitchingCtrlVisibility{
        public boolean transport = false;
        public boolean nav = false;
        public boolean other = false;
        public boolean abc = false;
        public boolean numeric = false;
        public boolean fav = false;
    }
    
    /**
     * Area code of the page on screen, or -1 when none has been chosen. onDestroyView resets it to
     * -1, so the next load picks the first visible page again.
     */
    public int mCurrentPage = -1;
    
    /**
     * Number of macro polls since the spinner was last forced hidden; see
     * CMD_NORMAL_DEVICE_CHECK_MACRO.
     */
    private int nWaitCnt =0;
    
    /**
     * Device fields copied by loadDevice. mPages drives loadPages and every page-button lookup.
     */
    private String mDeviceName;    
    private String mModelName;  
    
    private int mDeviceType;
    private int mId;
    private int mLinkBtnId;
    private List<HardButton> mHardBtns;
    
    private List<Page> mPages;
    
    /**
     * Connected-device id and keyboard id from the device record. hasKeyborad and hasFav look them
     * up, and KeyboardFragment receives them.
     */
    private int mKeyboardConDevID;
    private int mKeyboardKeyboardID;
    
    /**
     * Keyboard found by the last successful hasKeyborad match; read when the keyboard page is
     * built.
     */
    private Keyboard mKeyboards;
    
    /**
     * Receiver for the test broadcast; non-null only while it is registered.
     */
    private BroadcastReceiver mReceiver;

    // Fragments
    private FavoriteFragment mFavoriteFragment;
    /**
     * Kept so ActionText can forward typed text to the additional-controls page.
     */
    private OtherControlFragment otherControlFragment;

    private View mRoot;
    private LinearLayout normaldev_controls_container;
    private LinearLayout switching_controls_port;

    
    /**
     * Passes ViewType.DEFAULT and true to the EventFragment constructor.
     */
    public NormalDeviceMainModule() {
        super(ViewType.DEFAULT, true);
    }
    
    /**
     * Overridden with an empty body, so touch dispatch from the parent class does nothing here;
     * button touches arrive through onTouch instead.
     */
    @Override
    public void dispatchTouchEvent(MotionEvent ev) {
    }
    
    /**
     * Drives the switching buttons: down shows the pressed image, up commits the page change, and
     * cancel restores the normal image. The button for the page already on screen keeps its
     * pressed image throughout. Returning false lets the button's own touch handling continue.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        // Shows the pressed image only; mCurrentPage does not change until the finger lifts.
        case MotionEvent.ACTION_DOWN:
            switch (v.getId())
            {
            case R.id.switchingctrl_transport:
                if (mCurrentPage != TRANSPORT_AREA)
                    mSwitchCtrlTransport.setImageResource(R.drawable.nd_trans_p);
                break;
            case R.id.switchingctrl_nav:
                if (mCurrentPage != NAVIGATION_AREA)
                    mSwitchCtrlNav.setImageResource(R.drawable.nd_nav_p);
                break;
            case R.id.switchingctrl_other:
                if (mCurrentPage != ADDITIONAL_AREA)
                    mSwitchCtrlOther.setImageResource(R.drawable.nd_oth_p);
                break;
            case R.id.switchingctrl_keyboard:
                if (mCurrentPage != ABCD_COLOR_BUTTONS_AREA)
                    mSwitchCtrlKeyboard.setImageResource(R.drawable.nd_abc_p);
                break;
            case R.id.switchingctrl_keypad:
                if (mCurrentPage != NUMBERIC_KEYPAD_AREA)
                    mSwitchCtrlKeypad.setImageResource(R.drawable.nd_123_p);
                break;
            case R.id.switchingctrl_fav:
                if (mCurrentPage != CHANNEL_AREA)
                    mSwitchCtrlFav.setImageResource(R.drawable.nd_fav_p);
                break;
            }
            break;
        // Lifting on a new button sets mCurrentPage first, so refreshButtonPressedState draws the
        // new selection when the resulting UI message runs. Lifting on the button of the current
        // page posts nothing.
        case MotionEvent.ACTION_UP:
            switch (v.getId())
            {
            case R.id.switchingctrl_transport:      
                if (mCurrentPage != TRANSPORT_AREA){
                    mCurrentPage = TRANSPORT_AREA;
                    setThreadEvent(CMD_NORMAL_DEVICE_SHOW_TRANSPORT);
                }
                break;
            case R.id.switchingctrl_nav:
                if (mCurrentPage != NAVIGATION_AREA){
                    mCurrentPage = NAVIGATION_AREA;
                    setThreadEvent(CMD_NORMAL_DEVICE_SHOW_NAVIGATION);
                }
                break;
            case R.id.switchingctrl_other:
                if (mCurrentPage != ADDITIONAL_AREA){
                    mCurrentPage = ADDITIONAL_AREA;
                    setThreadEvent(CMD_NORMAL_DEVICE_SHOW_OTHERCTRL);
                }
                break;
            case R.id.switchingctrl_keyboard:
                if (mCurrentPage != ABCD_COLOR_BUTTONS_AREA){
                    mCurrentPage = ABCD_COLOR_BUTTONS_AREA;
                    setThreadEvent(CMD_NORMAL_DEVICE_SHOW_KEYBOARD);
                }
                break;
            case R.id.switchingctrl_keypad:
                if (mCurrentPage != NUMBERIC_KEYPAD_AREA){
                    mCurrentPage = NUMBERIC_KEYPAD_AREA;
                    setThreadEvent(CMD_NORMAL_DEVICE_SHOW_KEYPAD);
                }
                break;
            case R.id.switchingctrl_fav:
                Log.i(TAG, "switchingctrl_fav mCurrentPage : " + mCurrentPage);
                // Only the favorites button reacts specially to a repeat tap: it beeps and returns
                // before closeNotiFragments, so open notification fragments stay.
                if (mCurrentPage != CHANNEL_AREA){
                    mCurrentPage = CHANNEL_AREA;
                    setThreadEvent(CMD_NORMAL_DEVICE_SHOW_FAV);
                } else{
                    mCore.PlayHapticBeep();

                    return false;
                }
                    
                break;
            }
            // Every other release, whether or not it changed the page, removes notification
            // fragments and plays the haptic beep.
            closeNotiFragments();

            mCore.PlayHapticBeep();
            
            break;
        // Cancel, such as a finger sliding off the button, restores the normal image unless that
        // button belongs to the current page, whose pressed image must stay.
        case MotionEvent.ACTION_CANCEL:
            switch (v.getId())
            {
            case R.id.switchingctrl_transport:
                if (mCurrentPage != TRANSPORT_AREA)
                    mSwitchCtrlTransport.setImageResource(R.drawable.nd_trans_n);
                break;
            case R.id.switchingctrl_nav:
                if (mCurrentPage != NAVIGATION_AREA)
                    mSwitchCtrlNav.setImageResource(R.drawable.nd_nav_n);
                break;
            case R.id.switchingctrl_other:
                if (mCurrentPage != ADDITIONAL_AREA)
                    mSwitchCtrlOther.setImageResource(R.drawable.nd_oth_n);
                break;
            case R.id.switchingctrl_keyboard:
                if (mCurrentPage != ABCD_COLOR_BUTTONS_AREA)
                    mSwitchCtrlKeyboard.setImageResource(R.drawable.nd_abc_n);
                break;
            case R.id.switchingctrl_keypad:
                if (mCurrentPage != NUMBERIC_KEYPAD_AREA)
                    mSwitchCtrlKeypad.setImageResource(R.drawable.nd_123_n);
                break;
            case R.id.switchingctrl_fav:
                if (mCurrentPage != CHANNEL_AREA)
                    mSwitchCtrlFav.setImageResource(R.drawable.nd_fav_n);
                break;
            }
            break;
        default:
            break;
        }
        return false;
    }
    
    /**
     * Sets the pressed image on the button for mCurrentPage and the state-list selectors on the
     * other five, so only the current page looks held down. When mCurrentPage is -1 or any other
     * unmatched code, no case runs and the images stay as they were.
     */
    private void refreshButtonPressedState(){
        log.print("refreshButtonPressedState mCurrentPage : " + mCurrentPage);
        switch (mCurrentPage)
        {
        case TRANSPORT_AREA:
            mSwitchCtrlTransport.setImageResource(R.drawable.nd_trans_p);
            mSwitchCtrlNav.setImageResource(R.drawable.selector_normal_dev_switchctrl_nav);
            mSwitchCtrlOther.setImageResource(R.drawable.selector_normal_dev_switchctrl_other);
            mSwitchCtrlKeyboard.setImageResource(R.drawable.selector_normal_dev_switchctrl_abc);
            mSwitchCtrlKeypad.setImageResource(R.drawable.selector_normal_dev_switchctrl_numeric);
            mSwitchCtrlFav.setImageResource(R.drawable.selector_normal_dev_switchctrl_fav);
            break;
        case NAVIGATION_AREA:
            mSwitchCtrlTransport.setImageResource(R.drawable.selector_normal_dev_switchctrl_transport);
            mSwitchCtrlNav.setImageResource(R.drawable.nd_nav_p);
            mSwitchCtrlOther.setImageResource(R.drawable.selector_normal_dev_switchctrl_other);
            mSwitchCtrlKeyboard.setImageResource(R.drawable.selector_normal_dev_switchctrl_abc);
            mSwitchCtrlKeypad.setImageResource(R.drawable.selector_normal_dev_switchctrl_numeric);
            mSwitchCtrlFav.setImageResource(R.drawable.selector_normal_dev_switchctrl_fav);
            break;
        case ADDITIONAL_AREA:
            mSwitchCtrlTransport.setImageResource(R.drawable.selector_normal_dev_switchctrl_transport);
            mSwitchCtrlNav.setImageResource(R.drawable.selector_normal_dev_switchctrl_nav);
            mSwitchCtrlOther.setImageResource(R.drawable.nd_oth_p);
            mSwitchCtrlKeyboard.setImageResource(R.drawable.selector_normal_dev_switchctrl_abc);
            mSwitchCtrlKeypad.setImageResource(R.drawable.selector_normal_dev_switchctrl_numeric);
            mSwitchCtrlFav.setImageResource(R.drawable.selector_normal_dev_switchctrl_fav);
            break;
        case ABCD_COLOR_BUTTONS_AREA:
            mSwitchCtrlTransport.setImageResource(R.drawable.selector_normal_dev_switchctrl_transport);
            mSwitchCtrlNav.setImageResource(R.drawable.selector_normal_dev_switchctrl_nav);
            mSwitchCtrlOther.setImageResource(R.drawable.selector_normal_dev_switchctrl_other);
            mSwitchCtrlKeyboard.setImageResource(R.drawable.nd_abc_p);
            mSwitchCtrlKeypad.setImageResource(R.drawable.selector_normal_dev_switchctrl_numeric);
            mSwitchCtrlFav.setImageResource(R.drawable.selector_normal_dev_switchctrl_fav);
            break;
        case NUMBERIC_KEYPAD_AREA:
            mSwitchCtrlTransport.setImageResource(R.drawable.selector_normal_dev_switchctrl_transport);
            mSwitchCtrlNav.setImageResource(R.drawable.selector_normal_dev_switchctrl_nav);
            mSwitchCtrlOther.setImageResource(R.drawable.selector_normal_dev_switchctrl_other);
            mSwitchCtrlKeyboard.setImageResource(R.drawable.selector_normal_dev_switchctrl_abc);
            mSwitchCtrlKeypad.setImageResource(R.drawable.nd_123_p);
            mSwitchCtrlFav.setImageResource(R.drawable.selector_normal_dev_switchctrl_fav);
            break;
        case CHANNEL_AREA:
            mSwitchCtrlTransport.setImageResource(R.drawable.selector_normal_dev_switchctrl_transport);
            mSwitchCtrlNav.setImageResource(R.drawable.selector_normal_dev_switchctrl_nav);
            mSwitchCtrlOther.setImageResource(R.drawable.selector_normal_dev_switchctrl_other);
            mSwitchCtrlKeyboard.setImageResource(R.drawable.selector_normal_dev_switchctrl_abc);
            mSwitchCtrlKeypad.setImageResource(R.drawable.selector_normal_dev_switchctrl_numeric);
            mSwitchCtrlFav.setImageResource(R.drawable.nd_fav_p);
            break;
        }
    }

    /**
     * Forwards text input only while the additional-controls page is current and its fragment
     * exists; returns false in every case.
     */
    public boolean ActionText(int nBarType, String keyboardChar, int keyEvent) {
        if (mCurrentPage == ADDITIONAL_AREA && otherControlFragment != null)
            otherControlFragment.ActionText(nBarType, keyboardChar,
                    keyEvent);
        return false;
    }
    
    /**
     * Runs the UI half of each step. Whatever the message, refreshButtonPressedState is called at
     * the end so the button images follow mCurrentPage.
     */
    @Override
    public void handleUIMessage(Message msg) {
        switch (msg.what) {
        // Arrives after the device load: shows the name, applies button visibility (which may
        // choose mCurrentPage), then asks the work thread for that page's buttons. If mCurrentPage
        // is still -1, as when no button is visible, no page is requested.
        case MSG_NORMAL_DEVICE_SHOW_VIEWPAGER:
            setUpdateDeviceName(mDeviceName);
            updateSwitchingCtrl((SwitchingCtrlVisibility) msg.obj);
            Log.d(TAG, "handleUIMessage: mCurrentPage : " + mCurrentPage);

            switch (mCurrentPage)
            {
            case ADDITIONAL_AREA:   
                setThreadEvent(CMD_NORMAL_DEVICE_SHOW_OTHERCTRL);
                break;
            case NUMBERIC_KEYPAD_AREA:
                setThreadEvent(CMD_NORMAL_DEVICE_SHOW_KEYPAD);
                break;
            case NAVIGATION_AREA:   
                setThreadEvent(CMD_NORMAL_DEVICE_SHOW_NAVIGATION);
                break;
            case TRANSPORT_AREA:
                setThreadEvent(CMD_NORMAL_DEVICE_SHOW_TRANSPORT);
                break;
            case CHANNEL_AREA:  
                setThreadEvent(CMD_NORMAL_DEVICE_SHOW_FAV);
                break;
            case ABCD_COLOR_BUTTONS_AREA:
                setThreadEvent(CMD_NORMAL_DEVICE_SHOW_KEYBOARD);
                break;
            default:
                break;
            }

            // Cancels any pending macro check before scheduling a new one with a delay of 1000, so
            // repeated loads keep a single poll chain.
            KillThreadTimer(CMD_NORMAL_DEVICE_CHECK_MACRO);
            setThreadEvent(CMD_NORMAL_DEVICE_CHECK_MACRO, 1000);            

            break;      

        // The favorites fragment is built once and reused; later visits go through
        // removeReplaceMainView to re-add the same instance.
        case MSG_NORMALDEV_SHOW_FAV: {
            if (mFavoriteFragment == null) {
                mFavoriteFragment = new FavoriteFragment(ViewType.DEFAULT);
                updateMainView(mFavoriteFragment);
            } else {
                removeReplaceMainView(mFavoriteFragment);
            }
            break;
        }
        // This page and the ones below build a new fragment from the button lists gathered on the
        // work thread. A list may be null when that page type is missing or hidden.
        case MSG_NORMALDEV_SHOW_TRANSPORT: {
            List<Pages_Buttons> buttons = (List<Pages_Buttons>) msg.obj;
            updateMainView(new TransportFragment(this, buttons));
            break;
        }
        case MSG_NORMALDEV_SHOW_NAVIGATION: {
            ArrayList<List<Pages_Buttons>> area = (ArrayList<List<Pages_Buttons>>) msg.obj;
            updateMainView(new NavigationFragment(this, area));
            break;
        }
        case MSG_NORMALDEV_SHOW_OTHERCTRL: {
            List<Page> pages = (List<Page>) msg.obj;
            // Stored so ActionText can reach it.
            otherControlFragment = new OtherControlFragment(this, pages);
            updateMainView(otherControlFragment);
            break;
        }
        // Uses mKeyboards, which hasKeyborad set during loadPages, together with the ids from
        // loadDevice.
        case MSG_NORMALDEV_SHOW_KEYBOARD: {            
            updateMainView(new KeyboardFragment(ViewType.DEFAULT, mKeyboards, mKeyboardConDevID, mKeyboardKeyboardID, null));
            break;
        }
        case MSG_NORMALDEV_SHOW_KEYPAD: {   
            ArrayList<List<Pages_Buttons>> area = (ArrayList<List<Pages_Buttons>>) msg.obj;
            updateMainView(new KeypadFragment(this, area));
            break;
        }
        case MSG_NORMALDEV_UPDATE_SWITCHING_CTRL:
            updateSwitchingCtrl((SwitchingCtrlVisibility) msg.obj);
            break;
        case MSG_NORMALDEV_SHOW_PROGRESS:
            mProgressParent.setVisibility(View.VISIBLE);
            break;
        case MSG_NORMALDEV_HIDE_PROGRESS:
            mProgressParent.setVisibility(View.GONE);
            break;
        }

        refreshButtonPressedState();

        TimeCheck.print("NormalDevice Show");
    }

    /**
     * Work-thread half: loads the device and collects page buttons, then hands the results to
     * handleUIMessage through SetUiTimer with no delay.
     */
    @Override
    public void handleWorkThread(int what, Object obj) {
        switch (what) {
        // The device id comes from the fragment data key nDeviceID, with 0 as the default.
        // loadDevice must run before loadPages, because it fills mPages and the keyboard ids that
        // loadPages reads.
        case CMD_NORMAL_DEVICE_ASYNC_LOAD: {
            int currentDeviceID = mData.getInt("nDeviceID", 0);
            
            Log.d(TAG, "handleWorkThread: nDeviceID : " + currentDeviceID);
            loadDevice(mCore.mDBParser.getRoomData(mCore.m_nRunRoomID), currentDeviceID);
                        
            SwitchingCtrlVisibility switchingCtrlVisibility = loadPages();
            SetUiTimer(MSG_NORMAL_DEVICE_SHOW_VIEWPAGER, 0, switchingCtrlVisibility); 
            break;
        }
        case CMD_NORMAL_DEVICE_SHOW_TRANSPORT: {
            SetUiTimer(MSG_NORMALDEV_SHOW_TRANSPORT, 0,
                    getPageButtons(TRANSPORT_AREA));
            break;
        }
        // Navigation gets three lists in order: navigation, ABCD colour buttons, then RGYB colour
        // buttons; NavigationFragment receives them by position.
        case CMD_NORMAL_DEVICE_SHOW_NAVIGATION: {
            ArrayList<List<Pages_Buttons>>area = new ArrayList<List<Pages_Buttons>>();
            area.add(getPageButtons(NAVIGATION_AREA));
            area.add(getPageButtons(ABCD_COLOR_BUTTONS_AREA));
            area.add(getPageButtons(RGYB_COLOR_BUTTONS_AREA));
            SetUiTimer(MSG_NORMALDEV_SHOW_NAVIGATION, 0, area);
            break;
        }
        case CMD_NORMAL_DEVICE_SHOW_OTHERCTRL: {
            SetUiTimer(MSG_NORMALDEV_SHOW_OTHERCTRL, 0,
                    getPagesButtonsForAdditional());
            break;
        }
        case CMD_NORMAL_DEVICE_SHOW_KEYBOARD: {
            SetUiTimer(MSG_NORMALDEV_SHOW_KEYBOARD, 0, null);
            break;
        }
        // Keypad gets the numeric keypad list first, then the channel list.
        case CMD_NORMAL_DEVICE_SHOW_KEYPAD: {
            ArrayList<List<Pages_Buttons>>area = new ArrayList<List<Pages_Buttons>>();
            area.add(getPageButtons(NUMBERIC_KEYPAD_AREA));
            area.add(getPageButtons(CHANNEL_AREA));            
            SetUiTimer(MSG_NORMALDEV_SHOW_KEYPAD, 0, area);
            break;
        }
        case CMD_NORMAL_DEVICE_SHOW_FAV: {
            SetUiTimer(MSG_NORMALDEV_SHOW_FAV, 0, null);
            break;
        }
        // Polls mCore.IsWorkMacro. While it reports true, the spinner is shown and the check
        // re-posts itself with a delay of 100. After 100 such polls the spinner is hidden and the
        // count reset, but polling continues, so the next busy poll shows the spinner again. Once
        // it reports false, the spinner is hidden and the chain stops.
        case CMD_NORMAL_DEVICE_CHECK_MACRO: {
            if (mCore.IsWorkMacro()) {
                nWaitCnt++;

                SetUiTimer(MSG_NORMALDEV_SHOW_PROGRESS, 0, null);
                setThreadEvent(CMD_NORMAL_DEVICE_CHECK_MACRO, 100);

                if (nWaitCnt >= 100) {
                    nWaitCnt = 0;
                    SetUiTimer(MSG_NORMALDEV_HIDE_PROGRESS, 0, null);
                }
            } else {
                SetUiTimer(MSG_NORMALDEV_HIDE_PROGRESS, 0, null);
            }
        }
        }
        
        TimeCheck.print("NormalDevice DB loading");
    }
        
    /**
     * Wraps the inflated layout in a new RelativeLayout. In landscape the layout gets height
     * mainControlContainerHeight and is centred vertically (-1 is RelativeLayout.TRUE); in
     * portrait it fills the container. This depends on updateSizes having run in onCreate.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mRoot = inflater.inflate(R.layout.normal_device_module_main, null);
        mMainView = new RelativeLayout(getActivity());
        RelativeLayout.LayoutParams params = null;
        
        if (TCApp.isOrientationLandscape()){
            params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, mainControlContainerHeight);
            params.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        }
        else {
            params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        }
        mMainView.addView(mRoot, params);

        mControls = (RelativeLayout) mRoot.findViewById(R.id.normaldev_controls);
        // init binds the views and starts the async load, so every new view triggers a fresh
        // device load.
        init();
        
        return mMainView;
    }

    /**
     * Rebuilds the view for the new orientation. Sizes are computed first because initViews reads
     * them, then the layout is inflated fresh into the same mMainView, then init reloads the
     * device. mCurrentPage is not reset, so the page shown before rotation is requested again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        updateSizes();
        mMainView.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRoot = inflater.inflate(R.layout.normal_device_module_main, null);
        RelativeLayout.LayoutParams params = null;
        
        if (TCApp.isOrientationLandscape()){
            params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, mainControlContainerHeight);
            params.addRule(RelativeLayout.CENTER_VERTICAL, -1);     
        }
        else {
            params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        }
        mMainView.addView(mRoot, params);

        init();
    }
    
       
    /**
     * Resetting mCurrentPage makes the next view start from the first visible page. Favorites
     * popups are dismissed before the parent tears the view down.
     */
    @Override
    public void onDestroyView() {
        mCurrentPage = -1;
        Log.d(TAG, "onDestroyView: mCurrentPage : " + mCurrentPage);
        dismissChildPopupFrags();
        super.onDestroyView();
    }
    
    /**
     * Only the favorites page has child popups to dismiss; a null mFavoriteFragment means
     * favorites were never opened.
     */
    private void dismissChildPopupFrags(){
        if (mFavoriteFragment != null) {
            mFavoriteFragment.m_pMainFav.dismissChildPopupFrags();
        }
    }
    
    /**
     * Registers the receiver once per fragment instance and computes sizes before onCreateView
     * reads them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TimeCheck.print("NormalDevice onCreate");
        registTestReceiver();
        
        updateSizes();
    }   
    
    /**
     * Derives pixel sizes from the screen in proportion to a reference screen, using integer
     * arithmetic so each result is truncated. Landscape uses 1024 by 600; portrait swaps the
     * references to 600 by 1024.
     */
    private void updateSizes(){
        if (TCApp.isOrientationLandscape()){
            
            int screenWidth = TCApp.getDeviceWidth();
            int screenHeight = TCApp.getDeviceHeight();

            REFERENCE_WIDTH =_REFERENCE_WIDTH;              
            REFERENCE_HEIGHT =_REFERENCE_HEIGHT;
            
            log.print("LAND device Height : " + screenHeight);
            
            // Example for a landscape screen 1280 by 800: switchCtrlSize = 800*78/600 = 104.
            switchCtrlSize = screenHeight * 78 / _REFERENCE_HEIGHT;
            
            // The multiply and divide are integer before the float factor. For height 800,
            // 800*58/600 = 77, so the maximum is 38.5 and the minimum is 77*0.345 = 26.565.
            maxFontSize = screenHeight * 58 / REFERENCE_HEIGHT * 0.5f;
            minFontSize = (float) (screenHeight * 58 / REFERENCE_HEIGHT * 0.345);
            log.print("maxFontSize : " + maxFontSize + ", minFontSize : " + minFontSize);
            
            // For width 1280: side space is 1280*212/1024 = 265, the container is 550 high by 750
            // wide, and the spinner is 100 square.
            controlsLeftRightSpace = (screenWidth * 212 / REFERENCE_WIDTH);
            mainControlContainerHeight = screenWidth * 440 / REFERENCE_WIDTH;
            mainControlContainerWidth = screenWidth * 600 / REFERENCE_WIDTH;
            
            progressHeight = screenWidth * 80 / REFERENCE_WIDTH;
            progressWidth = screenWidth * 80 / REFERENCE_WIDTH;
        } else {
            
            int screenWidth = TCApp.getDeviceWidth();
            int screenHeight = TCApp.getDeviceHeight();

            // Portrait example, 800 wide by 1280 high: switch row height 1280*110/1024 = 137, main
            // top margin 168, switch row top margin 1280*634/1024 = 792.
            REFERENCE_WIDTH =_REFERENCE_HEIGHT;
            REFERENCE_HEIGHT =_REFERENCE_WIDTH;
            
            
            log.print("PORT device Height : " + screenHeight);
                
            // Scales width against the 600 reference, so when width and height simply swap on
            // rotation the button height is unchanged: 800*78/600 = 104 in both orientations.
            switchCtrlSize = screenWidth * 78 / _REFERENCE_HEIGHT;
            portSwitchCtrlHeight = screenHeight * 110 / REFERENCE_HEIGHT;
            portMainCtrlTopMargine = screenHeight * 135 / REFERENCE_HEIGHT;
            portSwtichCtrlTopMargine = screenHeight * 634 / REFERENCE_HEIGHT;
            
            log.print("portSwitchCtrlHeight : " + portSwitchCtrlHeight);
            
            // For height 1280: 1280*58/1024 truncates to 72, so the maximum font is 36 and the
            // minimum is 24.84.
            maxFontSize = screenHeight * 58 / REFERENCE_HEIGHT * 0.5f;
            minFontSize = (float) (screenHeight * 58 / REFERENCE_HEIGHT * 0.345);
            log.print("maxFontSize : " + maxFontSize + ", minFontSize : " + minFontSize);
            
            // Side margin is 800*10/600 = 13. The container is 550 high and the screen width minus
            // 20 wide (780), and the spinner is 1280*80/1024 = 100 square.
            portswitchCtrlLRMargine = screenWidth * 10 / REFERENCE_WIDTH;
            mainControlContainerHeight = screenHeight * 440 / REFERENCE_HEIGHT; 
            mainControlContainerWidth = screenWidth - 20;
            
            progressHeight = screenHeight * 80 / REFERENCE_HEIGHT;
            progressWidth = screenHeight * 80 / REFERENCE_HEIGHT;
        }
        log.print("controlsLeftRightSpace : " + controlsLeftRightSpace +
                ", mainControlContainerHeight: " + mainControlContainerHeight +
                ", mainControlContainerWidth: " + mainControlContainerWidth);
    }

    /**
     * Clears the status bar page info before the parent's resume runs.
     */
    @Override
    public void onResume() {
        TCApp.getStatusBar().setPageInfo(null);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        unregistTestReceiver();
        super.onDestroy();
    }

    /**
     * Listens for the NOR_SW_TEST broadcast, whose boolean extras set each switching button. A
     * missing extra counts as true, so an intent with no extras shows all six. The result goes
     * through a UI message that updates visibility but requests no page.
     */
    private void registTestReceiver(){
        if (mReceiver == null){
            mReceiver = new BroadcastReceiver (){
                  
                @Override
                public void onReceive(Context context, Intent intent) {
                    SwitchingCtrlVisibility swtichingDevVisibility = new SwitchingCtrlVisibility();

                    swtichingDevVisibility.transport = intent.getBooleanExtra("trans", true);
                    swtichingDevVisibility.nav = intent.getBooleanExtra("nav", true);
                    swtichingDevVisibility.other = intent.getBooleanExtra("other", true);
                    swtichingDevVisibility.abc = intent.getBooleanExtra("abc", true);
                    swtichingDevVisibility.numeric = intent.getBooleanExtra("num", true);
                    swtichingDevVisibility.fav = intent.getBooleanExtra("fav", true);
                    
                    SetUiTimer(MSG_NORMALDEV_UPDATE_SWITCHING_CTRL, 0, swtichingDevVisibility);

                }   
            };
            IntentFilter filter = new IntentFilter("com.bratevo.tcandroid.NOR_SW_TEST");
            getActivity().registerReceiver(mReceiver, filter);
        }
    }
    /**
     * Unregisters from the same activity it was registered with. Clearing mReceiver lets a later
     * registTestReceiver register again.
     */
    private void unregistTestReceiver(){
        if (mReceiver != null){
            getActivity().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }
    
    /**
     * Binds the views, then queues the device load. An exception from either is printed and
     * swallowed, so the view is left unloaded instead of crashing.
     */
    public void init(){
        try{
            initViews();
            setThreadEvent(CMD_NORMAL_DEVICE_ASYNC_LOAD); 
     
        } catch (Exception e) {
             e.printStackTrace();
        }
    }
    
    /**
     * Applies the sizes from updateSizes. The layout-params casts depend on each view's parent
     * type in normal_device_module_main: the controls container sits in a RelativeLayout in
     * landscape and in a FrameLayout in portrait.
     */
    private void initViews(){
        if(TCApp.isOrientationLandscape()){
            normaldev_controls_container = (LinearLayout) mRoot.findViewById(R.id.normaldev_controls_container);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) normaldev_controls_container.getLayoutParams();
            params.height = mainControlContainerHeight;
            params.width = mainControlContainerWidth;
            
            params.leftMargin = controlsLeftRightSpace;
            params.rightMargin = controlsLeftRightSpace;
            normaldev_controls_container.setLayoutParams(params);
        } else{
            // Popup modules keep the layout's own sizes for the main frame and the notification
            // frame.
            if(this.viewType != ViewType.MODULE_POPUP) {
                FrameLayout normaldev_controls_main = (FrameLayout) mRoot.findViewById(R.id.normaldev_controls_main);

                ((android.widget.RelativeLayout.LayoutParams)normaldev_controls_main.getLayoutParams()).width = mainControlContainerWidth;
                ((android.widget.RelativeLayout.LayoutParams)normaldev_controls_main.getLayoutParams()).height = mainControlContainerHeight;
                ((android.widget.RelativeLayout.LayoutParams)normaldev_controls_main.getLayoutParams()).topMargin = portMainCtrlTopMargine;

                RelativeLayout nd_noti_frame = (RelativeLayout) mRoot.findViewById(R.id.normaldev_noti);
                
                ((FrameLayout.LayoutParams)nd_noti_frame.getLayoutParams()).width = mainControlContainerWidth;
                ((FrameLayout.LayoutParams)nd_noti_frame.getLayoutParams()).height = mainControlContainerHeight;
            }
            
            normaldev_controls_container = (LinearLayout) mRoot.findViewById(R.id.normaldev_controls_container);           
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) normaldev_controls_container.getLayoutParams();
            params.height = mainControlContainerHeight;
            params.width = mainControlContainerWidth;
            
            normaldev_controls_container.setLayoutParams(params);
            
            // In portrait the switching button row also gets its height and top margin.
            switching_controls_port = (LinearLayout) mRoot.findViewById(R.id.switching_controls_port);
            
            RelativeLayout.LayoutParams porParams = (android.widget.RelativeLayout.LayoutParams) switching_controls_port.getLayoutParams();
            porParams.height = portSwitchCtrlHeight;
            porParams.topMargin = portSwtichCtrlTopMargine;
            switching_controls_port.setLayoutParams(porParams);     
        }
        
        // The spinner size is applied in both orientations.
        mProgressParent = (RelativeLayout) mRoot.findViewById(R.id.normal_wait_spinner);
        mProgress = (ProgressBar) mRoot.findViewById(R.id.normal_wait_progress);
        RelativeLayout.LayoutParams progressParams = (RelativeLayout.LayoutParams) mProgress.getLayoutParams();
        progressParams.height = progressHeight;
        progressParams.width = progressWidth;
        mProgress.setLayoutParams(progressParams);
        
        // Each switching button gets this fragment as its touch listener and a height of
        // switchCtrlSize; widths come from the layout.
        mSwitchCtrlTransport = (ImageButton) mRoot.findViewById(R.id.switchingctrl_transport);
        mSwitchCtrlTransport.setOnTouchListener(this);
        LinearLayout.LayoutParams lpTransport = (LinearLayout.LayoutParams)mSwitchCtrlTransport.getLayoutParams();
        lpTransport.height = switchCtrlSize;
        mSwitchCtrlTransport.setLayoutParams(lpTransport);
        
        mSwitchCtrlNav = (ImageButton) mRoot.findViewById(R.id.switchingctrl_nav);
        mSwitchCtrlNav.setOnTouchListener(this);        
        
        LinearLayout.LayoutParams lpNav = (LinearLayout.LayoutParams)mSwitchCtrlNav.getLayoutParams();
        lpNav.height = switchCtrlSize;
        mSwitchCtrlNav.setLayoutParams(lpNav);          
        
        mSwitchCtrlOther = (ImageButton) mRoot.findViewById(R.id.switchingctrl_other);
        mSwitchCtrlOther.setOnTouchListener(this);  
        
        LinearLayout.LayoutParams lpOther = (LinearLayout.LayoutParams)mSwitchCtrlOther.getLayoutParams();
        lpOther.height = switchCtrlSize;
        mSwitchCtrlOther.setLayoutParams(lpOther);      
        
        mSwitchCtrlKeyboard = (ImageButton) mRoot.findViewById(R.id.switchingctrl_keyboard);
        mSwitchCtrlKeyboard.setOnTouchListener(this);   
        LinearLayout.LayoutParams lpKeyboard = (LinearLayout.LayoutParams)mSwitchCtrlKeyboard.getLayoutParams();
        lpKeyboard.height = switchCtrlSize;
        mSwitchCtrlKeyboard.setLayoutParams(lpKeyboard);     

        mSwitchCtrlKeypad = (ImageButton) mRoot.findViewById(R.id.switchingctrl_keypad);
        mSwitchCtrlKeypad.setOnTouchListener(this); 
        
        LinearLayout.LayoutParams lpNumeric = (LinearLayout.LayoutParams)mSwitchCtrlKeypad.getLayoutParams();
        lpNumeric.height = switchCtrlSize;
        mSwitchCtrlKeypad.setLayoutParams(lpNumeric);   
        
        mSwitchCtrlFav = (ImageButton) mRoot.findViewById(R.id.switchingctrl_fav);
        mSwitchCtrlFav.setOnTouchListener(this);    
        
        LinearLayout.LayoutParams lpFav = (LinearLayout.LayoutParams)mSwitchCtrlFav.getLayoutParams();
        lpFav.height = switchCtrlSize;
        mSwitchCtrlFav.setLayoutParams(lpFav);      

        // The device name is drawn at maxFontSize in pixels.
        mDevName = (TextView) mRoot.findViewById(R.id.normal_device_name);
        mDevName.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxFontSize);
        mDevName.setTypeface(mFontNormal);
    }
   
    private void setUpdateDeviceName(String szDevName) {
        mDevName.setText(szDevName);
        mDevName.requestLayout();
    }

    // Shows only the available switches; the first visible one becomes the start page.
    private void updateSwitchingCtrl(SwitchingCtrlVisibility visibility) {
        // Buttons are checked in a fixed order: transport, navigation, other, keyboard, keypad,
        // favorites. curPage takes the first visible one. Example: with transport and navigation
        // hidden and other visible, curPage becomes ADDITIONAL_AREA (0). If none are visible,
        // curPage stays -1.
        int curPage = -1;
        int nVisibility = View.VISIBLE;

        if (visibility.transport)
            curPage = TRANSPORT_AREA;
        else
            nVisibility = View.GONE;
        mSwitchCtrlTransport.setVisibility(nVisibility);
        Log.d(TAG, "updateSwitchingCtrl: curPage : " + curPage);
        // nVisibility is reset to VISIBLE before each button, because the previous branch may have
        // set it to GONE.
        nVisibility = View.VISIBLE;
        if (visibility.nav)
        {
            if (curPage < 0) 
                curPage = NAVIGATION_AREA;
        }
        else
            nVisibility = View.GONE;
        mSwitchCtrlNav.setVisibility(nVisibility);
        Log.d(TAG, "updateSwitchingCtrl: curPage : " + curPage);
        nVisibility = View.VISIBLE;
        if (visibility.other)
        {
            if (curPage < 0) 
                curPage = ADDITIONAL_AREA;
        }
        else
            nVisibility = View.GONE;
        mSwitchCtrlOther.setVisibility(nVisibility);
        Log.d(TAG, "updateSwitchingCtrl: curPage : " + curPage);
        nVisibility = View.VISIBLE;
        if (visibility.abc)
        {
            if (curPage < 0) 
                curPage = ABCD_COLOR_BUTTONS_AREA;
        }
        else
            nVisibility = View.GONE;
        mSwitchCtrlKeyboard.setVisibility(nVisibility);
        Log.d(TAG, "updateSwitchingCtrl: curPage : " + curPage);
        nVisibility = View.VISIBLE;
        if (visibility.numeric)
        {
            if (curPage < 0) 
                curPage = NUMBERIC_KEYPAD_AREA;
        }
        else
            nVisibility = View.GONE;
        mSwitchCtrlKeypad.setVisibility(nVisibility);
        Log.d(TAG, "updateSwitchingCtrl: curPage : " + curPage);
        nVisibility = View.VISIBLE;
        if (visibility.fav)
        {
            if (curPage < 0) 
                curPage = CHANNEL_AREA;
        }
        else
            nVisibility = View.GONE;
        mSwitchCtrlFav.setVisibility(nVisibility);
        Log.d(TAG, "updateSwitchingCtrl: curPage : " + curPage);
        
        // An existing choice is kept, so a rebuild after rotation or a test broadcast leaves the
        // current page alone; only an unset page takes the first visible one.
        if (mCurrentPage < 0)
            mCurrentPage = curPage;
    }
    
    /**
     * Re-runs init, which binds the views and reloads the device.
     */
    @Override
    public void updateView(){
        init();
    }
        
    /**
     * Replaces whatever is in normaldev_controls with the given fragment, using the child fragment
     * manager. It is skipped when the activity is finishing or the fragment is null, and the cast
     * requires a DefaultFragment. commitAllowingStateLoss lets the commit go through even after
     * state has been saved.
     */
    private void updateMainView(Fragment fragment) {
        if (!getActivity().isFinishing() && fragment != null)
        {
            FragmentManager fragmentManager = getChildFragmentManager();
            ((DefaultFragment) fragment).setOnFragmentStateListener(mMainFragmentStateListener);
            FragmentTransaction fragmentTransaction =  fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.normaldev_controls, fragment);
            fragmentTransaction.commitAllowingStateLoss();

        }
    }
    
    /**
     * Re-shows an existing fragment instance. It removes the fragment, runs
     * executePendingTransactions so the removal has completed, then replaces the same instance
     * back into the container.
     */
    private void removeReplaceMainView(Fragment fragment) {
        if (!getActivity().isFinishing() && fragment != null)
        {
            FragmentManager fragmentManager = getChildFragmentManager();
            ((DefaultFragment) fragment).setOnFragmentStateListener(mMainFragmentStateListener);
            fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
            FragmentTransaction fragmentTransaction =  fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.normaldev_controls, fragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }
    
    /**
     * Removes fragments tagged NOR_DEV_NOTI from the fragment manager that holds this fragment,
     * not the child manager used for pages. Returns early when no manager is attached; any
     * exception is printed and ignored.
     */
    public void closeNotiFragments(){
        try {
            FragmentManager fragmentManager = getFragmentManager();
            Fragment fragment;
            if (fragmentManager == null)
                return;
            
            for (Fragment frag : fragmentManager.getFragments()){
                fragment = frag;
                if(fragment != null){
                    Log.d(TAG, "closeNotiFragments 1 : " + fragment);
                    Log.d(TAG, "closeNotiFragments 1 : " + fragment.getTag());
                    if (NORMAL_DEV_NOTIFICATION.equals(fragment.getTag())) {
                        fragmentManager.beginTransaction().remove(fragment).commit();
                        
                    }
                }
            }
       } catch (Exception e) {
            e.printStackTrace();
      }
    }    
     
    /**
     * Skips devices whose type is 1 and matches the rest on id. With duplicate ids the last match
     * wins, and null is returned when nothing matches.
     */
    private Device getCurrentDevice(List<Device> devices, int nDeviceID) {
        Device foundDevice = null;
        for (Device d : devices) {
            Log.d(TAG, "getCurrentDevice: nDeviceID : " + nDeviceID);
            if (d.obj.type != 1) {
                if (d.obj.id == nDeviceID) {
                    Log.d(TAG, "getCurrentDevice: device name : " + d.obj.name);
                    foundDevice = d;
                }
            }
        }
        return foundDevice;
    }
    
    /**
     * Copies the matched device's fields. When no device matches, the earlier values remain
     * unchanged.
     */
    private void loadDevice(Room room, int nDeviceID) {
        Device device = getCurrentDevice(room.devices, nDeviceID);
        if (device == null)
            return;
        
        mId = device.obj.id;
        mDeviceName = device.obj.name;
        mModelName = device.obj.model_name;
        mDeviceType = device.obj.type;
        mLinkBtnId = device.obj.link_btn_id;        
        mHardBtns = device.obj.hard_btns;
        mPages = device.obj.pages;
        
        mKeyboardConDevID = device.obj.keyboard.con_dev_id;
        mKeyboardKeyboardID = device.obj.keyboard.keyboard_id;  
    }
    
    /**
     * Looks only at the first connected device whose id matches. It returns false if that device
     * has no keyboards or none matches keyboard_id, without checking later devices with the same
     * id. On a match it also stores the keyboard in mKeyboards, which the keyboard page uses.
     */
    private boolean hasKeyborad(int con_dev_id, int keyboard_id) {          
        boolean bKeyboard = false;
        for (ConnectedDevice cd : mCore.mDBParser.getConDevices()){
            if (cd.id == con_dev_id) {
                if (cd.obj == null || cd.obj.keyboards == null)
                    return bKeyboard;
                
                for (Keyboard keyboard : cd.obj.keyboards){
                    if (keyboard.id == keyboard_id){
                        bKeyboard = true;
                        mKeyboards = keyboard;
                        return bKeyboard;
                    }
                }
                return bKeyboard;
           }
        }
        
        return bKeyboard;
    }
 
    /**
     * Returns true when the first connected device with this id has fav.channel equal to 1, or a
     * non-empty fav.update string. Returns false when no device matches or its obj or fav is
     * missing.
     */
    private boolean hasFav(int con_dev_id) {            
        boolean bFav = false;
        
        for (ConnectedDevice cd : mCore.mDBParser.getConDevices()){
            if (cd.id == con_dev_id) {
                if (cd.obj == null || cd.obj.fav == null) {
                    Log.d(TAG, "hasFav() NO FAV");
                    return bFav;
                }

                if (cd.obj.fav.channel == 1)
                    bFav = true;
                else{
                    if (!TextUtils.isEmpty(cd.obj.fav.update))
                        bFav = true;
                }
                if (bFav)
                    Log.d(TAG, "hasFav() Favorites exist!!!!!!");
                else
                    Log.d(TAG, "hasFav() NO FAV");
                
                return bFav;
           }
        }
        if (!bFav)
            Log.d(TAG, "hasFav() NO FAV");
        return bFav;
    }
    
    /**
     * Turns page types and hidden flags into button visibility. The keyboard and favorites buttons
     * depend on connected-device data rather than on pages.
     */
    private SwitchingCtrlVisibility loadPages() {
        SwitchingCtrlVisibility visibility = new SwitchingCtrlVisibility();
        
        for (Page p : mPages) {
            
            switch (p.type) {
            // For keypad and transport, each page of that type overwrites the flag, so the last
            // one listed decides.
            case NUMBERIC_KEYPAD_AREA:
                if (p.hidden == 0)
                    visibility.numeric = true;
                else
                    visibility.numeric = false;
                break;
            // Navigation, ABCD and RGYB pages share one button. It turns on as soon as any of them
            // is not hidden, and later hidden pages do not turn it off.
            case NAVIGATION_AREA:
            case ABCD_COLOR_BUTTONS_AREA:
            case RGYB_COLOR_BUTTONS_AREA:
                if (!visibility.nav)
                {
                    if (p.hidden == 0) {
                        visibility.nav = true;
                    }
                    else
                        visibility.nav = false;
                }
                break;
            case TRANSPORT_AREA:
                if (p.hidden == 0)
                    visibility.transport = true;
                else
                    visibility.transport = false;
                
                break;
            // Any non-hidden additional page turns the button on; hidden ones never clear it.
            case ADDITIONAL_AREA:
                if (p.hidden == 0)
                    visibility.other = true;
                else
                {
                    if (!visibility.other)
                        visibility.other = false;
                }
            break;
            default:
                break;
            }
        }
        // Also called for its side effect of setting mKeyboards.
        if (hasKeyborad(mKeyboardConDevID, mKeyboardKeyboardID))
            visibility.abc = true;
        
        // The favorites lookup uses the keyboard's connected-device id.
        if (hasFav(mKeyboardConDevID))
            visibility.fav = true;
        
        return visibility;
    }

    /**
     * Returns the buttons of the last page whose type is nType, or null if there is no such page
     * or that page has hidden set to 1. The loop logs the buttons of every matching page.
     */
    private List<Pages_Buttons> getPageButtons(int nType) {
        Page currPage = null;
        for (Page p : mPages){
            if (p.type == nType){
                log.print("getPageButtons() page.hidden : " + p.hidden);
                for(Pages_Buttons b : p.buttons){
                    log.print("getPageButtons() name : " + b.name + ", hidden : " + b.hidden);
                }
                currPage = p;
            }
        }
        
        if (currPage == null || currPage.hidden == 1)
            return null;
        return currPage.buttons;
    }
    
    /**
     * Unlike getPageButtons, keeps every non-hidden additional page in list order, and returns an
     * empty list when there are none.
     */
    private List<Page> getPagesButtonsForAdditional() {
        List<Page> pages = new ArrayList<>();

        for (Page p : mPages) {
            if (p.type == ADDITIONAL_AREA) {
                log.print("getPagesForAdditional() p.hidden : " + p.hidden);

                if (p.hidden == 0) {
                    pages.add(p);
                    for (Pages_Buttons b : p.buttons) {
                        log.print("getPagesForAdditional() name : " + b.name + ", hidden : " + b.hidden +
                                ", hidden_text : " + b.hidden_text + ", index : " + b.idx);
                    }
                }
            }
        }

        return pages;
    }

    /**
     * Runs a button's macro: records the button name on mCore, then sends command 5 to
     * mCore.ModuleCommandProc with the button's macro and press-hold set to true.
     */
    public void RunModule(Pages_Buttons b) {
        mCore.m_szButtonName = b.name;
        Module_WParam wParam = new Module_WParam();
        wParam.macro = b.macro;
        
        Module_LParam lParam = new Module_LParam();
        lParam.bPressHold = true;
        log.print("317 [ONormalDevice:RunModule] Text: " + mCore.m_szButtonName);
        log.print("317 [ONormalDevice:RunModule] button.hbtn_id: " + b.hbtn_id);
        
        mCore.ModuleCommandProc(5, wParam, lParam);

    }
    
    /**
     * Logs state changes from page fragments; updateMainView and removeReplaceMainView attach it
     * to every fragment they show.
     */
    private OnFragmentStateListener mMainFragmentStateListener = new OnFragmentStateListener(){
        @Override
        public void onState(DefaultFragment fragment, FragmentState state) {
            Log.i(TAG,  "mMainFragmentStateListener fragment : " + fragment + ", state : " + state);    
        }
    };
}
