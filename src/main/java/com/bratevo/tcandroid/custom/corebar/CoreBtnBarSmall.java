/*
 * A compact button bar with two rows that replace each other: a default row (volume control, mute,
 * shortcuts, main, power) and a volume row (volume down, mute, volume up). init inflates the
 * layout, sizes every button from the screen size, routes all touches to this listener, then sets
 * the starting mute icons and kiosk visibility. Each touch is mapped from its view id to a numeric
 * button id and handed either to the module with id 13 or to onTouch(int, int), which drives
 * pressed states, the volume manager and module navigation. UI timers 1 and 2 return through
 * handleUIMessage, where 1 finishes a power long press and 2 refreshes the mute icons.
 */
package com.bratevo.tcandroid.custom.corebar;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.kiosk.KioskHelper;
import com.bratevo.tcandroid.module.main.MainModule;
import com.bratevo.tcandroid.module.tcl.TCLMainModule;
import com.bratevo.tcandroid.module.volume.data.VolumeInfo;

public class CoreBtnBarSmall extends CoreBtnBar implements View.OnTouchListener {

    /**
     * Shown by showView and hidden by hideView, always the reverse of the volume row below.
     */
    private View id_btn_core_sm_def_controller;         // = Home/Mute
    private View id_btn_core_sm_vol_controller;         // = VOL -/+

    /**
     * Maps to button id 0; a release opens volume selection instead of changing the level
     * directly.
     */
    private ImageButton iBtnVolCtrl;
    /**
     * Paired with iBtnMuted in the same group: the refresh shows exactly one of the two, the icon
     * while muted and the text otherwise.
     */
    private TextView iBtnMute;
    private ImageButton iBtnMuted;

    private ImageButton iBtnShortcuts;
    private TextView iBtnMain;
    private ImageButton iBtnPower;

    private ImageButton iBtnVolMinus;		// id_btn_core_sm_vol_dn
    /**
     * Second mute pair, in the volume row; it is always switched together with iBtnMute and
     * iBtnMuted, so both rows show the same mute state.
     */
    private TextView iBtnSMVolMute;
    private ImageButton iBtnSMVolMuted;

    private ImageButton iBtnVolPlus;		// id_btn_core_sm_vol_up

    @Override
    public void handleUIMessage(Message msg)
    {
        // The message codes match the timer ids armed with SetUiTimer in this class: 1 is the
        // power long press and 2 is the mute view refresh.
        switch (msg.what) {
            case 1: // power long-press timer
                // isPowerSend is shared with the ACTION_UP branch of the power button, so only one
                // of the two paths powers off per press; this path passes true for a long press.
                if (!isPowerSend)
                {
                    mModuleManager.closeIntercomModuleWithoutPopup();
                    isPowerSend = true;
                    CurRoomPowerOff(true);
                }
                break;

            case 2: // volume/mute view refresh
                /* prevent volume button update in kiosk mode */
                try {
                    // In kiosk mode with volume buttons hidden, the icons are not refreshed;
                    // NoKioskException means no kiosk, so the refresh goes on.
                    if ( !KioskHelper.getInstance().isDisplayVolumeButton() ) {
                        break;
                    }
                } catch (KioskHelper.NoKioskException e) {}

                VolumeInfo volumeInfo = mVolumeManager.getVolumeInfo(mCore.m_nRunRoomID);

                // A missing or fixed volume leaves the icons as they are, with no mute state to
                // show.
                if (volumeInfo == null || volumeInfo.isFixed())
                {
                    log.d("VolumeInfo is null.");
                    break;
                }

                // These fields stay null when init stopped early on an exception or the mute
                // groups were not found.
                if (iBtnMuted == null || iBtnMute == null || iBtnSMVolMuted == null || iBtnSMVolMute == null)
                {
                    log.d("View is not initialized.");
                    break;
                }


                // The muted icon appears only when muted and not off; for example, mute true with
                // off true still shows the plain mute text.
                if (volumeInfo.isMute() && !volumeInfo.isOff())
                {
                    iBtnSMVolMuted.setVisibility(View.VISIBLE);
                    iBtnSMVolMute.setVisibility(View.GONE);

                    iBtnMuted.setVisibility(View.VISIBLE);
                    iBtnMute.setVisibility(View.GONE);
                }
                else
                {
                    iBtnSMVolMuted.setVisibility(View.GONE);
                    iBtnSMVolMute.setVisibility(View.VISIBLE);

                    iBtnMuted.setVisibility(View.GONE);
                    iBtnMute.setVisibility(View.VISIBLE);
                }

                break;

        }
    }
    @Override
    public void updateView()
    {
        // Cancels any pending timer 2 before arming it with a zero delay, so the refresh always
        // runs through handleUIMessage case 2 and not from this call.
        KillUiTimer(2);
        SetUiTimer(2, 0, null);
    }
    @Override
    public void showView()
    {
        // The two rows are exclusive; showView brings back the default row and hideView switches
        // to the volume row.
        id_btn_core_sm_def_controller.setVisibility(View.VISIBLE);
        id_btn_core_sm_vol_controller.setVisibility(View.GONE);
    }
    @Override
    public void hideView()
    {
        id_btn_core_sm_def_controller.setVisibility(View.GONE);
        id_btn_core_sm_vol_controller.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isVolumePressed()
    {
        // Either volume step button counts; the pressed flags are set by onTouch(int, int) and not
        // by the views themselves.
        if ( iBtnVolMinus != null && iBtnVolMinus.isPressed() ) return true;
        if ( iBtnVolPlus  != null && iBtnVolPlus.isPressed() ) return true;

        return false;
    }

    @Override
    public boolean onTouch(final int hard_id, int nState)
    {
        try {

            // Before any button-specific work, every ACTION_DOWN beeps and closes popups, even for
            // ids the switch ignores.
            if (nState == MotionEvent.ACTION_DOWN) {
                // play sound when pressed
                mCore.PlayHapticBeep();
                mCore.closeAllPopup();
            }

            switch (hard_id)
            {
                // Pressed state is set by hand because the event may come from a mapped id rather
                // than the view itself; CANCEL clears it the same way as UP.
                case 0:
                    log.print("HARD_BTN_VOL_CTRL");
                    if (nState == MotionEvent.ACTION_DOWN)
                        iBtnVolCtrl.setPressed(true);
                    else if (nState == MotionEvent.ACTION_UP || nState == MotionEvent.ACTION_CANCEL)
                        iBtnVolCtrl.setPressed(false);
                    if (nState == MotionEvent.ACTION_UP) {
                        // Only a release opens volume selection, and it runs on a new thread off
                        // the caller's thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                mCore.m_pVolumeManager.selectedVolume();
                            }
                        }).start();
                    }
                    break;
                case 1:
                    log.print("HARD_BTN_VOL_MINUS");
                    if (nState == MotionEvent.ACTION_DOWN)
                        iBtnVolMinus.setPressed(true);
                    else if (nState == MotionEvent.ACTION_UP || nState == MotionEvent.ACTION_CANCEL)
                        iBtnVolMinus.setPressed(false);
                    // Every state, DOWN, UP and CANCEL, is passed on, so the volume manager
                    // decides how a hold repeats or stops; the long value picks the action and is
                    // left as is.
                    mVolumeManager.DoVolumeAction(276L, nState);
                    break;
                case 3:
                    log.print("HARD_BTN_VOL_PLUS");
                    if (nState == MotionEvent.ACTION_DOWN)
                        iBtnVolPlus.setPressed(true);
                    else if (nState == MotionEvent.ACTION_UP || nState == MotionEvent.ACTION_CANCEL)
                        iBtnVolPlus.setPressed(false);
                    mVolumeManager.DoVolumeAction(275L, nState);
                    break;
                case 2:
                    log.print("HARD_BTN_VOL_MUTE");
                    // Both muted icons take the pressed state whichever of the four mute views was
                    // touched, keeping the two rows in step.
                    if (nState == MotionEvent.ACTION_DOWN) {
                        iBtnSMVolMuted.setPressed(true);
                        iBtnMuted.setPressed(true);
                    } else if (nState == MotionEvent.ACTION_UP || nState == MotionEvent.ACTION_CANCEL) {
                        iBtnSMVolMuted.setPressed(false);
                        iBtnMuted.setPressed(false);
                    }
                    mVolumeManager.DoVolumeAction(277L, nState);
                    break;

                case 4:
                    log.print("HARD_BTN_MAIN");
                    // Main has no pressed state here and acts only on release, first closing the
                    // intercom module.
                    if (nState == MotionEvent.ACTION_UP)
                    {
                        mModuleManager.closeIntercomModule();
                        mModuleManager.gotoMain();
                    }
                    break;

                case 5:
                    log.print("HARD_BTN_SHORTCUTS");
                    if (nState == MotionEvent.ACTION_DOWN)
                        iBtnShortcuts.setPressed(true);
                    else if (nState == MotionEvent.ACTION_UP || nState == MotionEvent.ACTION_CANCEL)
                        iBtnShortcuts.setPressed(false);
                    // On release the steps run in order: close intercom, popups and full camera
                    // view, quit module 2, restore the main module (id 1), then post UI message
                    // 109 with 18.
                    if (nState == MotionEvent.ACTION_UP)
                    {
                        mModuleManager.closeIntercomModule();
                        mCore.closeAllPopup();
                        mCore.closeFullCameraView();
                        mModuleManager.quitModule(2);
                        ((MainModule)mModuleManager.getModule(1)).restoreMainModule();
                        mCore.send2UI(109, Integer.valueOf(18));
                    }
                    break;

                // The view mapping in onTouch(View, MotionEvent) never yields 6 or 8, so these
                // cases run only when another caller passes those ids.
                case 6:
                    log.print("HARD_BTN_ROOMS");
                    if (nState == MotionEvent.ACTION_UP)
                        TCApp.getTitleBar().selectedRooms();
                    break;
                case 8:
                    log.print("HARD_BTN_NOW_PLAYING");
                    if (nState == MotionEvent.ACTION_UP)
                        TCApp.getTitleBar().doNowPlaying();
                    break;

                case 7:
                    log.print("HARD_BTN_POWER");
                    if (nState == MotionEvent.ACTION_DOWN)
                        iBtnPower.setPressed(true);
                    else if (nState == MotionEvent.ACTION_UP || nState == MotionEvent.ACTION_CANCEL)
                        iBtnPower.setPressed(false);

                    // DOWN clears isPowerSend and arms timer 1 for 3000 ms. Held that long,
                    // handleUIMessage powers off with true, so the later UP only kills the timer.
                    // Released at, say, 1200 ms, UP kills the timer and powers off with false.
                    // CANCEL kills the timer with no power off.
                    if (nState == MotionEvent.ACTION_DOWN)
                    {
                        isPowerSend = false;
                        KillUiTimer(1);
                        SetUiTimer((1), 3000, null);
                    }
                    else if (nState == MotionEvent.ACTION_UP)
                    {
                        KillUiTimer(1);
                        if (!isPowerSend)
                        {
                            mModuleManager.closeIntercomModuleWithoutPopup();
                            isPowerSend = true;
                            CurRoomPowerOff(false);
                        }
                    }
                    else if (nState == MotionEvent.ACTION_CANCEL)
                    {
                        KillUiTimer(1);
                    }
                    break;

                default:
                    break;
            }
            // Known and unknown ids alike report the event as handled.
            return true;
        }
        catch (Exception e)
        {
            // Any exception, such as a button field never set by init, becomes false instead of
            // reaching the caller.
            return false;
        }
    }



    /*******************************************************/
    /***************** Below code SM Version*****************/
    /*******************************************************/


    public CoreBtnBarSmall(Context context) {
        // All constructors chain to the three-argument one, so init runs once whichever is used.
        this(context, null);
    }

    public CoreBtnBarSmall(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoreBtnBarSmall(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // init reads inherited fields such as mApp, mVolumeManager and typeFace, so it runs only
        // after the super constructor returns.
        init();
   }

    public void init()
    {
        try {

            // The layout is inflated with this bar as its root, so the returned view is the bar
            // and lookups below search its new children.
            View view = View.inflate(mApp, R.layout.core_btn_bar_small, this);

            int nParentWidth = 0;
            int nParentHeight = 0;

            // button size is scaled by the screen width in landscape and by the height in portrait
            if ( TCApp.isOrientationLandscape() ) {

                nParentWidth = TCApp.getWidth();

                nParentWidth  = (int)( ( (double)nParentWidth*80.0d )/(double)TCApp.REFERENCE_WIDTH );

                nParentHeight  = (int)( ( (double)TCApp.getWidth()*58.0d )/(double)TCApp.REFERENCE_WIDTH );
            }
            else {

                // In portrait the height and REFERENCE_HEIGHT replace the width pair, with the
                // same 80 and 58 units.
                nParentWidth = TCApp.getHeight();

                nParentWidth  = (int)( ( (double)nParentWidth*80.0d )/(double)TCApp.REFERENCE_HEIGHT );

                nParentHeight  =   (int)( ( (double)TCApp.getHeight()*58.0d )/(double)TCApp.REFERENCE_HEIGHT );
            }

            // Either row may be missing from the layout; each block below checks for null and
            // leaves its fields null when the row is absent.
            id_btn_core_sm_def_controller = view.findViewById(R.id.id_btn_core_sm_def_controller);
            id_btn_core_sm_vol_controller = view.findViewById(R.id.id_btn_core_sm_vol_controller);

            /***************** Start Below Code Parse (Home/Mute)  Views *****************/

            if ( id_btn_core_sm_def_controller != null )
            {
                /*********************** Start Center Button View (Volume / Mute Button) ***********************/
                iBtnVolCtrl = (ImageButton)id_btn_core_sm_def_controller.findViewById(R.id.id_btn_core_vol);
                if ( iBtnVolCtrl != null )
                {
                    // Every button in both rows gets the same computed size, and only when the
                    // layout already supplied params.
                    ViewGroup.LayoutParams lp = iBtnVolCtrl.getLayoutParams();
                    if ( lp != null )
                    {
                        lp.width = nParentWidth;
                        lp.height = nParentHeight;
                        iBtnVolCtrl.setLayoutParams(lp);
                    }

                    iBtnVolCtrl.setOnTouchListener(this);
                }

                View iBtnMuteGroupView = id_btn_core_sm_def_controller.findViewById(R.id.id_btn_core_mute_group);

                if ( iBtnMuteGroupView != null )
                {

                    ViewGroup.LayoutParams lp = iBtnMuteGroupView.getLayoutParams();
                    if ( lp != null )
                    {
                        lp.width = nParentWidth;
                        lp.height = nParentHeight;
                        iBtnMuteGroupView.setLayoutParams(lp);
                    }

                    iBtnMute = (TextView)iBtnMuteGroupView.findViewById(R.id.id_btn_core_mute);
                    // Text is half the button height in pixels, for example 29 px for a 58 px
                    // button, matching the Main text below.
                    iBtnMute.setTextSize(TypedValue.COMPLEX_UNIT_PX, nParentHeight * 0.5f);
                    iBtnMute.setTypeface(typeFace);

                    iBtnMute.setOnTouchListener(this);
                    // Starting state is text shown and icon hidden; the volume info check further
                    // down may swap them.
                    iBtnMute.setVisibility(View.VISIBLE);

                    iBtnMuted = (ImageButton)iBtnMuteGroupView.findViewById(R.id.id_btn_core_vol_muted);
                    iBtnMuted.setOnTouchListener(this);
                    iBtnMuted.setVisibility(View.GONE);
                }

                /*********************** Start Center Button View (Shortcut Button) ***********************/
                iBtnShortcuts = (ImageButton)id_btn_core_sm_def_controller.findViewById(R.id.id_btn_core_shortcuts);
                if ( iBtnShortcuts != null )
                {
                    ViewGroup.LayoutParams lp = iBtnShortcuts.getLayoutParams();
                    if ( lp != null )
                    {
                        lp.width = nParentWidth;
                        lp.height = nParentHeight;
                        iBtnShortcuts.setLayoutParams(lp);
                    }

                    iBtnShortcuts.setOnTouchListener(this);
                }

                /*********************** Start Center Button View (Main Button) ***********************/
                iBtnMain = (TextView)id_btn_core_sm_def_controller.findViewById(R.id.id_btn_core_main);
                if ( iBtnMain != null )
                {
                    iBtnMain.setTextSize(TypedValue.COMPLEX_UNIT_PX, nParentHeight * 0.5f);
                    iBtnMain.setTypeface(typeFace);

                    ViewGroup.LayoutParams lp = iBtnMain.getLayoutParams();
                    if ( lp != null )
                    {
                        lp.width = nParentWidth;
                        lp.height = nParentHeight;
                        iBtnMain.setLayoutParams(lp);
                    }

                    iBtnMain.setOnTouchListener(this);
                }

                /*********************** Start Center Button View (Power Button) ***********************/
                iBtnPower = (ImageButton)id_btn_core_sm_def_controller.findViewById(R.id.id_btn_core_power);
                if ( iBtnPower != null )
                {
                    ViewGroup.LayoutParams lp = iBtnPower.getLayoutParams();
                    if ( lp != null )
                    {
                        lp.width = nParentWidth;
                        lp.height = nParentHeight;
                        iBtnPower.setLayoutParams(lp);
                    }

                    iBtnPower.setOnTouchListener(this);
                }
            }

            /***************** Start Below Code View (Vol -,Mute,Vol +) *****************/

            if ( id_btn_core_sm_vol_controller != null )
            {
                iBtnVolMinus = (ImageButton)id_btn_core_sm_vol_controller.findViewById(R.id.id_btn_core_sm_vol_dn);
                if ( iBtnVolMinus != null )
                {
                    ViewGroup.LayoutParams lp = iBtnVolMinus.getLayoutParams();
                    if ( lp != null )
                    {
                        lp.width = nParentWidth;
                        lp.height = nParentHeight;
                        iBtnVolMinus.setLayoutParams(lp);
                    }

                    iBtnVolMinus.setOnTouchListener(this);
                }

                View id_btn_core_sm_mute_group = id_btn_core_sm_vol_controller.findViewById(R.id.id_btn_core_sm_mute_group);
                if ( id_btn_core_sm_mute_group != null ) {

                    ViewGroup.LayoutParams lp = id_btn_core_sm_mute_group.getLayoutParams();
                    if ( lp != null )
                    {
                        lp.width = nParentWidth;
                        lp.height = nParentHeight;
                        id_btn_core_sm_mute_group.setLayoutParams(lp);
                    }

                    // Unlike the optional buttons, the mute text and icon are used without a null
                    // check once their group exists.
                    iBtnSMVolMute = (TextView)id_btn_core_sm_mute_group.findViewById(R.id.id_btn_core_sm_mute);
                    iBtnSMVolMute.setTextSize(TypedValue.COMPLEX_UNIT_PX, nParentHeight * 0.5f);
                    iBtnSMVolMute.setTypeface(typeFace);

                    iBtnSMVolMute.setOnTouchListener(this);
                    iBtnSMVolMute.setVisibility(View.VISIBLE);

                    iBtnSMVolMuted = (ImageButton)id_btn_core_sm_mute_group.findViewById(R.id.id_btn_core_sm_vol_muted);
                    iBtnSMVolMuted.setOnTouchListener(this);
                    iBtnSMVolMuted.setVisibility(View.GONE);

                    iBtnSMVolMuted.setOnTouchListener(this);
                }

                iBtnVolPlus = (ImageButton)id_btn_core_sm_vol_controller.findViewById(R.id.id_btn_core_sm_vol_up);
                if ( iBtnVolPlus != null )
                {
                    ViewGroup.LayoutParams lp = iBtnVolPlus.getLayoutParams();
                    if ( lp != null )
                    {
                        lp.width = nParentWidth;
                        lp.height = nParentHeight;
                        iBtnVolPlus.setLayoutParams(lp);
                    }

                    iBtnVolPlus.setOnTouchListener(this);
                }
            }

            /*******************************************************************************************/

            VolumeInfo volumeInfo = mVolumeManager.getVolumeInfo(mCore.m_nRunRoomID);

            // Same mute rule as the refresh in handleUIMessage, applied once at start; the kiosk
            // check there is not repeated, but the kiosk block below hides the default-row mute
            // views when needed.
            if (volumeInfo != null && !volumeInfo.isFixed())
            {
                if (volumeInfo.isMute() && !volumeInfo.isOff())
                {
                    iBtnSMVolMuted.setVisibility(View.VISIBLE);
                    iBtnSMVolMute.setVisibility(View.GONE);

                    iBtnMuted.setVisibility(View.VISIBLE);
                    iBtnMute.setVisibility(View.GONE);
                }
                else
                {
                    iBtnSMVolMuted.setVisibility(View.GONE);
                    iBtnSMVolMute.setVisibility(View.VISIBLE);

                    iBtnMuted.setVisibility(View.GONE);
                    iBtnMute.setVisibility(View.VISIBLE);
                }
            }

            /* kiosk mode */
            try {
                // Kiosk mode always hides shortcuts and main; the volume control with its mute
                // pair and the power button are hidden only when the kiosk settings say so. The
                // volume row is not touched here.
                if ( KioskHelper.getInstance().isKiosk() ) {
                    // hide main/shortcuts button
                    iBtnShortcuts.setVisibility(View.GONE);
                    iBtnMain.setVisibility(View.GONE);

                    // vol controller for kiosk mode
                    if ( !KioskHelper.getInstance().isDisplayVolumeButton() ) {
                        iBtnVolCtrl.setVisibility(View.GONE);
                        iBtnMuted.setVisibility(View.GONE);
                        iBtnMute.setVisibility(View.GONE);
                    }

                    if ( !KioskHelper.getInstance().isDisplayPowerButton() ) {
                        iBtnPower.setVisibility(View.GONE);
                    }

                }

            } catch (KioskHelper.NoKioskException e) {} /* catch and ignore */

        } catch (Exception e) {
            // Any other failure stops init at that point, leaving later fields null; the null
            // checks in handleUIMessage and isVolumePressed allow for this.
            e.printStackTrace();
        }
    }

    public void setLayoutParams(int width, int height)
    {
        // Nothing changes when the bar has no layout params yet, for example before it is attached
        // to a parent.
        ViewGroup.LayoutParams ctrlBAR_LayoutParams = getLayoutParams();
        if(ctrlBAR_LayoutParams != null)
        {
            ctrlBAR_LayoutParams.width = width;
            ctrlBAR_LayoutParams.height = height;
            // This calls the View overload that takes LayoutParams, not this int method, so there
            // is no recursion.
            setLayoutParams(ctrlBAR_LayoutParams);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        try {

            // A null view is refused with false, so the event is not consumed.
            if(v == null)
            {
                log.print("onTouch view is null");
                return false;
            }

            // The raw action is forwarded as the state, and the handlers compare it with
            // ACTION_DOWN, ACTION_UP and ACTION_CANCEL.
            int action = event.getAction();

            int hard_id;

            // map the touched view to its hard button id
            switch (v.getId())
            {
                case R.id.id_btn_core_vol:
                    hard_id = 0;
                    break;
                // All four mute views, text and icon in both rows, share id 2, so they behave as
                // one button.
                case R.id.id_btn_core_mute:
                case R.id.id_btn_core_vol_muted:
                case R.id.id_btn_core_sm_mute:
                case R.id.id_btn_core_sm_vol_muted:
                    hard_id = 2;
                    break;
                case R.id.id_btn_core_shortcuts:
                    hard_id = 5;
                    break;
                case R.id.id_btn_core_main:
                    hard_id = 4;
                    break;
                case R.id.id_btn_core_power:
                    hard_id = 7;
                    break;
                case R.id.id_btn_core_sm_vol_dn:
                    hard_id = 1;
                    break;
                case R.id.id_btn_core_sm_vol_up:
                    hard_id = 3;
                    break;
                // Views outside the table are consumed without any action, beep or pressed state.
                default :
                    return true;
            }

            // While module 13 is current, its own handler gets the id and action instead, so this
            // bar's beep, pressed states and actions are skipped.
            if (mCore.m_nCurrModule == 13)
            {
                ((TCLMainModule)mModuleManager.getModule(13)).onTouch(hard_id, action);
            }
            else
                onTouch(hard_id, action);
            return true;
        }
        catch (Exception e)
        {
            // Any exception, including one from the module handler, returns false.
            return false;
        }
    }

    private void setMuteUnMute()
    {
        // Sends the run room's id with 24 to the volume manager; no code in this class calls this
        // method.
        mVolumeManager.RequestSetDMZMute(mCore.m_nRunRoomID, 24);
    }
}
