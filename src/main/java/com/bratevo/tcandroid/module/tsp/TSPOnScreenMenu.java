/*
 * Shows a remote-control pad (direction keys, select, menu and back) as a popup page over TSPMain
 * and turns each button release into a command sent through pMain's m_Comn. Creating the view
 * starts a thread that sends (12, 1), and destroying it starts one that sends (12, 0). onTouch
 * gives press feedback by swapping pressed state or drawables, then passes the event to osTouch.
 * osTouch runs each command on a new thread stored in thTCPCmd and drops new touches while the
 * previous thread is alive. Menu and back call quit on release.
 */
package com.bratevo.tcandroid.module.tsp;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.viewtype.DefaultFragment;

public class TSPOnScreenMenu extends DefaultFragment implements View.OnTouchListener {
    /**
     * While true, onTouch consumes every touch with no feedback and no command.
     */
    public boolean isConfigurationChanged = false;
    /**
     * The latest command thread; osTouch checks isAlive on it so only one command thread runs at a
     * time.
     */
    public Thread thTCPCmd = null;
    public View mRoot;
    private TSPMain pMain;

    public TSPOnScreenMenu() {
    }

    /**
     * pMain is used in onCreateView, onDestroyView and osTouch. The no-argument constructor, which
     * the system uses to restore the page, leaves it null, and such a page builds no view.
     */
    public TSPOnScreenMenu(TSPMain TspMain) {
        this.pMain = TspMain;
    }

    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
        viewGroup.removeAllViewsInLayout();
        // Inflating with a root attaches the layout to viewGroup and returns viewGroup, so mRoot
        // is the frame itself and init's findViewById calls search the freshly inflated children.
        mRoot = inflater.inflate(R.layout.tsp_module_on_scrren_menu, viewGroup);
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A page re-created without its module has no device to send to.
        if (pMain == null)
            return null;

        ViewGroup viewGroup = new FrameLayout(getActivity());

        // The frame consumes touches that land outside the buttons, so they do not fall through to
        // views behind this page.
        viewGroup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        populateViewForOrientation(inflater, viewGroup);

        // Stored in thTCPCmd, so presses made before this send finishes are dropped by osTouch.
        this.thTCPCmd = new Thread(new Runnable() {
            @Override
            public void run() {
                log.print("[TSPOnScreenMenu::onCreateView] DMS-AV Setup Menu On!!!");
                pMain.m_Comn.conSetAVR((byte) 12, (byte) 1);
            }
        });
        this.thTCPCmd.start();
        return viewGroup;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (pMain == null)
            return;
        ViewGroup viewGroup = (ViewGroup) getView();
        populateViewForOrientation(LayoutInflater.from(getActivity()), viewGroup);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (pMain == null)
            return;
        // Clears TSPMain's reference to this page before the off command is sent.
        pMain.mTSPOnScreenMenu = null;
        this.thTCPCmd = new Thread(new Runnable() {
            @Override
            public void run() {
                log.print("[TSPOnScreenMenu::onDestroyView] DMS-AV Setup Menu Off...");
                pMain.m_Comn.conSetAVR((byte) 12, (byte) 0);
            }
        });
        this.thTCPCmd.start();
    }

    public void init() {
        setPageTitle("On Screen Menu");

        registerEvent();

        //rLayout_navbase_9
        View RLayout9 = mRoot.findViewById(R.id.rLayout_navbase_9);
        if (RLayout9 != null) {
            int col4 = TCApp.getWidth();
            // Landscape example: width 1400 gives 1400 × 0.714 / 2 = 499.8, cast to 499; portrait
            // uses the full width.
            if (TCApp.isOrientationLandscape()) col4 = (int) (TCApp.getWidth() * 0.714f / 2);

            log.print("setLayoutParams");
            ViewGroup.LayoutParams mParam = RLayout9.getLayoutParams();
            if (mParam == null) {
                // Height is 0.830 of the width, so a 499 pixel width gives 414; existing params
                // are edited in place before the first layout.
                RLayout9.setLayoutParams(new ViewGroup.LayoutParams(col4, (int) (col4 * 0.830f)));
            } else {
                mParam.width = col4;
                mParam.height = (int) (col4 * 0.830f);
            }
            //rLayout_navbase_10
            View RLayout10 = mRoot.findViewById(R.id.rLayout_navbase_10);
            if (RLayout10 != null) {
                // The landscape line below yields the same value; for col4 499 the square is 374
                // pixels, for 1080 it is 810.
                int R10Size = (int) (col4 * 0.75f);
                if (TCApp.isOrientationLandscape()) R10Size = (int) (col4 * 0.75f);

                ViewGroup.LayoutParams mParam10 = RLayout10.getLayoutParams();
                if (mParam10 == null) {
                    RLayout10.setLayoutParams(new ViewGroup.LayoutParams(R10Size, R10Size));
                } else {
                    mParam10.width = R10Size;
                    mParam10.height = R10Size;
                }
            }
        }

    }

    public void registerEvent() {
        // All seven buttons route to onTouch on this fragment; a layout missing any of these ids
        // makes the setOnTouchListener calls below throw.
        Button btnSel = (Button) mRoot.findViewById(R.id.ibtn_navbase9_sel);
        ImageButton ibtnUp = (ImageButton) mRoot.findViewById(R.id.ibtn_navbase9_up);
        ImageButton ibtnLeft = (ImageButton) mRoot.findViewById(R.id.ibtn_navbase9_left);
        ImageButton ibtnRight = (ImageButton) mRoot.findViewById(R.id.ibtn_navbase9_right);
        ImageButton ibtnDown = (ImageButton) mRoot.findViewById(R.id.ibtn_navbase9_down);
        ImageButton ibtnGoBack = (ImageButton) mRoot.findViewById(R.id.ibtn_goback);
        ImageButton ibtnMenu = (ImageButton) mRoot.findViewById(R.id.ibtn_menu);
        btnSel.setOnTouchListener(this);
        ibtnUp.setOnTouchListener(this);
        ibtnLeft.setOnTouchListener(this);
        ibtnRight.setOnTouchListener(this);
        ibtnDown.setOnTouchListener(this);
        ibtnGoBack.setOnTouchListener(this);
        ibtnMenu.setOnTouchListener(this);
    }

    public void setPageTitle(String strTitle) {
        TextView tvTitle = (TextView) mRoot.findViewById(R.id.device_title);
        tvTitle.setTypeface(mFontNormal);
        tvTitle.setText(strTitle);
        tvTitle.setTextColor(getResources().getColor(R.color.light_gray));
        // The base size is a string resource parsed as a float, so a non-numeric value throws
        // NumberFormatException.
        tvTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_sub_title_1)).floatValue()));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (isConfigurationChanged)
            return true;

        // Direction and select keys show feedback through setPressed; ACTION_CANCEL also clears it
        // so a dragged-off finger does not leave the key stuck down.
        switch (v.getId()) {
            case R.id.ibtn_navbase9_sel:
                if (event.getAction() == MotionEvent.ACTION_DOWN) //0
                {
                    v.setPressed(true);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) //1
                {
                    v.setPressed(false);
                }
                break;

            case R.id.ibtn_navbase9_up:
                if (event.getAction() == MotionEvent.ACTION_DOWN) //0
                {
                    v.setPressed(true);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) //1
                {
                    v.setPressed(false);
                }
                break;

            case R.id.ibtn_navbase9_right:
                if (event.getAction() == MotionEvent.ACTION_DOWN) //0
                {
                    v.setPressed(true);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) //1
                {
                    v.setPressed(false);
                }
                break;

            case R.id.ibtn_navbase9_down:
                if (event.getAction() == MotionEvent.ACTION_DOWN) //0
                {
                    v.setPressed(true);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) //1
                {
                    v.setPressed(false);
                }
                break;

            case R.id.ibtn_navbase9_left:
                if (event.getAction() == MotionEvent.ACTION_DOWN) //0
                {
                    v.setPressed(true);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) //1
                {
                    v.setPressed(false);
                }
                break;

                // Menu and back swap drawables themselves, with a separate image set per
                // orientation; both UP and CANCEL restore the normal image.
                case R.id.ibtn_menu:
                    if(TCApp.isOrientationLandscape()) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) //0
                        {
                            ((ImageButton) v).setImageResource(R.drawable.sysui_button_menu2_press_r_p);
                        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) //3
                        {
                            ((ImageButton) v).setImageResource(R.drawable.sysui_button_menu2_normal_r_p);
                        } else if (event.getAction() == MotionEvent.ACTION_UP) //1
                        {
                            ((ImageButton) v).setImageResource(R.drawable.sysui_button_menu2_normal_r_p);
                        }
                    }else{
                        if (event.getAction() == MotionEvent.ACTION_DOWN) //0
                        {
                            ((ImageButton) v).setImageResource(R.drawable.sysui_control_menu_press_r_p);
                        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) //3
                        {
                            ((ImageButton) v).setImageResource(R.drawable.sysui_control_menu_normal_r_p);
                        } else if (event.getAction() == MotionEvent.ACTION_UP) //1
                        {
                            ((ImageButton) v).setImageResource(R.drawable.sysui_control_menu_normal_r_p);
                        }
                    }
                    break;

                case R.id.ibtn_goback:
                    if(TCApp.isOrientationLandscape()) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) //0
                        {
                            ((ImageButton) v).setImageResource(R.drawable.button_go_back_press);
                        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) //3
                        {
                            ((ImageButton) v).setImageResource(R.drawable.button_go_back_normal);
                        } else if (event.getAction() == MotionEvent.ACTION_UP) //1
                        {
                            ((ImageButton) v).setImageResource(R.drawable.button_go_back_normal);
                        }
                    }else{
                        if (event.getAction() == MotionEvent.ACTION_DOWN) //0
                        {
                            ((ImageButton) v).setImageResource(R.drawable.sysui_control_goback_press_l_p);
                        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) //3
                        {
                            ((ImageButton) v).setImageResource(R.drawable.sysui_control_goback_normal_l_p);
                        } else if (event.getAction() == MotionEvent.ACTION_UP) //1
                        {
                            ((ImageButton) v).setImageResource(R.drawable.sysui_control_goback_normal_l_p);
                        }


                    }
                    break;
        }

        // Runs for every touched view, including MOVE events, which osTouch ignores.
        osTouch(v, event);

        // Returning true consumes the whole gesture so later MOVE, UP and CANCEL events reach this
        // listener.
        return true;
    }

    public void getData() {
    }

    public void showData() {
    }

    @Override
    public void dispatchTouchEvent(MotionEvent ev) {
    }

    @Override
    public void updateView() {
    }

    public void setScreenInfoTitle(String strTitle) {
        TextView tvTitle = (TextView) mRoot.findViewById(R.id.tv_screen_info_title);
        tvTitle.setTypeface(mFontNormal);
        tvTitle.setText(strTitle);
        tvTitle.setTextColor(getResources().getColor(R.color.light_gray));
        tvTitle.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.common_sub_title_1)).floatValue()));
    }

    /**
     * False before any thread has been started.
     */
    public boolean isThreadAlive() {
        if (this.thTCPCmd == null) return false;
        return this.thTCPCmd.isAlive();
    }

    public void osTouch(final View v, final MotionEvent event)
    {
        // Only DOWN and UP start a thread; DOWN sends nothing but still occupies thTCPCmd until
        // its log line finishes.
        if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_DOWN)
        {
            // A touch arriving while the previous thread still runs is dropped entirely, including
            // an UP, in which case that release sends no command.
            if(isThreadAlive())
            {
                log.print("this.isThreadAlive() == true then return!!");
                return;
            }
            // The haptic beep fires on DOWN only, on the calling thread before any thread starts.
            if(event.getAction() != MotionEvent.ACTION_UP)
                mCore.PlayHapticBeep();

            // The action is copied now because the system may reuse the MotionEvent once dispatch
            // returns, before the thread reads it.
            final int action = event.getAction();
            this.thTCPCmd = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    switch (v.getId()) {
                        case R.id.ibtn_navbase9_left:
                            log.print("151 [onTouch] ibtn_navbase9_left event:"
                                    + action);
                            if (action == MotionEvent.ACTION_UP) {
                                // Both branches of the conditional give 86, so a left release
                                // always sends (86, 0).
                                pMain.m_Comn.conSetAVR((byte) 12 == 12 ? (byte) 86 : (byte) 86, (byte) 0);
                            }
                            break;

                        case R.id.ibtn_navbase9_right:
                            log.print("157 [onTouch] ibtn_navbase9_right event:"
                                    + action);
                            if (action == MotionEvent.ACTION_UP) {
                                // right
                                pMain.m_Comn.conSetAVR((byte) 87, (byte) 0);
                            }
                            break;

                        case R.id.ibtn_navbase9_sel:
                            log.print("138 [onTouch] ibtn_navbase9_sel event:"
                                    + action);
                            if (action == MotionEvent.ACTION_UP) {
                                // ok
                                pMain.m_Comn.conSetAVR((byte) 88, (byte) 0);
                            }
                            break;

                        case R.id.ibtn_navbase9_up:
                            log.print("145 [onTouch] ibtn_navbase9_up event:"
                                    + action);
                            if (action == MotionEvent.ACTION_UP) {
                                // up
                                pMain.m_Comn.conSetAVR((byte) 84, (byte) 0);
                            }
                            break;

                        case R.id.ibtn_navbase9_down:
                            log.print("163 [onTouch] ibtn_navbase9_down event:"
                                    + action);
                            if (action == MotionEvent.ACTION_UP) {
                                // down
                                pMain.m_Comn.conSetAVR((byte) 85, (byte) 0);
                            }
                            break;

                        case R.id.ibtn_menu:
                            log.print("178 [onTouch] ibtn_menu event:"
                                    + action);
                            if (action == MotionEvent.ACTION_UP) {
                                // Menu and back both end the page on release, which in turn leads
                                // to onDestroyView sending the off command.
                                quit();
                            }
                            break;

                        case R.id.ibtn_goback:
                            log.print("169 [onTouch] ibtn_goback event:"
                                    + action);
                            if (action == MotionEvent.ACTION_UP) {
                                quit();
                            }
                            break;
                    }

                }});
            this.thTCPCmd.start();
        }

    }

}
