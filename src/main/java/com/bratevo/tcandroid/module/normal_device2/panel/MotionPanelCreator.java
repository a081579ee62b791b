/*
 * Builds and drives a motion panel that shows a single camera stream inside a panel slot and can
 * expand it to a full-screen camera layout owned by the main module. addPanel first resolves the
 * panel's camera into m_pArrCam, either from the database camera table or from a raw stream
 * address, then binds an IPCam view to this object, which answers its IPCamInterface queries from
 * that list. Taps record the touched view and let runModule slide in an overlay with expand and
 * control buttons, which a one-second timer hides again after about four idle ticks. A second 200
 * ms timer watches whether the stream has produced an image and shows a wait spinner after roughly
 * three seconds without one. Low-battery state swaps the camera for a warning label and closes the
 * full view.
 */
package com.bratevo.tcandroid.module.normal_device2.panel;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.common.SystemSettings;
import com.bratevo.tcandroid.custom.BreakTextView;
import com.bratevo.tcandroid.custom.corebar.StatusBar;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.data.TC_CoreModel;
import com.bratevo.tcandroid.data.TC_Model;
import com.bratevo.tcandroid.module.ipcam.IPCamInterface;
import com.bratevo.tcandroid.module.ipcam.IPCamUtilHelper;
import com.bratevo.tcandroid.module.ipcam.widget.IPCam;
import com.bratevo.tcandroid.module.normal_device2.NormalDeviceMainModule2;
import com.bratevo.tcandroid.module.normal_device2.data.PanelDTO;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the touch listener for the inline camera view and the low-battery label, and as the
 * IPCamInterface that both the inline and full-screen IPCam views query, always with camera index
 * 0.
 */
public class MotionPanelCreator extends PanelCreator implements View.OnTouchListener, IPCamInterface {
    private View mRootView;
    private RelativeLayout mainLayout;
    private IPCam ipCamView;
    private IPCam ipCamFullView;
    private View mWaitSpinner;
    /**
     * Camera list fed to the IPCam views; initCameraTable replaces it on each call and adds at
     * most one entry, so an empty list means no camera could be resolved.
     */
    private ArrayList<ITCData.CCamData> m_pArrCam = null;
    /**
     * Popup command set for the database camera; its funcs list decides whether the overlay's
     * control button appears and fills the control list.
     */
    private TC_CoreModel.CameraPopupInfo popup_cmds = null;
    private RelativeLayout overlayLayout;
    private TextView lowBatterTV;
    /**
     * Single-thread executor that counts down overlay idle time; non-null means a countdown is
     * running, which also makes showOverlay return without rebuilding.
     */
    private ScheduledExecutorService m_timer = null;
    /**
     * Executor polling for the first stream image; null when no watch is active, so
     * startSpinnerTimer can create a fresh one.
     */
    private ScheduledExecutorService m_spinnerTimer = null;
    private final int TIMEOUT_OVERLAY = 4500;
    private final int TIMEOUT_SHOW_SPINNER = 3;
    /**
     * Number of idle ticks before the overlay hides; startTimer sets it to 4 on every call.
     */
    private int m_nTimeout = -1;
    private Context context;
    private ImageButton controlView;
    /**
     * Idle ticks counted by the overlay timer; any touch on the control list or a control action
     * resets it to 0 to extend the overlay's life. Writes are synchronized on this object because
     * they come from the timer, the UI thread and action threads.
     */
    private int m_iCloseCount = 0;
    /**
     * Approximate seconds since the spinner watch started, advanced by 0.2 per 200 ms tick.
     */
    private float m_spinnerCount = 0;
    /**
     * View that received the last ACTION_DOWN; runModule uses it to decide whether a gesture
     * should open the overlay.
     */
    private View touchedView;
    /**
     * Cached low-battery state; while true, setOnOffCameraView ignores requests and the camera
     * view stays hidden.
     */
    private boolean isLowBattery = false;


    public MotionPanelCreator() {
    }

    @Override
    public void addPanel(NormalDeviceMainModule2 pMain, ViewGroup pnlMain, View focusLayout, PanelDTO panelDTO, int currentPnlSize) {
        // initCameraTable reads pMain and panelInfo, so the base setup has to run first.
        super.addPanel(pMain, pnlMain, panelDTO, currentPnlSize);
        this.context = pMain.getActivity();
        initCameraTable();

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView = layoutInflater.inflate(R.layout.normal_device2_panel_motion_main, pnlMain, false);

        lowBatterTV = (TextView) mRootView.findViewById(R.id.normal_device2_motion_tv_low_battery);

        ipCamView = (IPCam) mRootView.findViewById(R.id.normal_device2_motion_ipcam_view);
        mWaitSpinner = mRootView.findViewById(R.id.motion_spiner);
        overlayLayout = mRootView.findViewById(R.id.normal_device2_overlay_rl_root);

        // With a resolved camera the view depends on the battery level; without one the IPCam is
        // still bound and shown so it can draw its no-image placeholder.
        if (m_pArrCam != null && m_pArrCam.size() > 0) {
            setCameraView(isLowBattery());
        } else {
            ipCamView.isNeedInitNoImage(true);
            ipCamView.update(this, 0);
            ipCamView.setVisibility(View.VISIBLE);
        }

        ConstraintLayout.LayoutParams rootParams = (ConstraintLayout.LayoutParams) mRootView.getLayoutParams();
        // MATCH_CONSTRAINT on both axes with all four edges tied to focusLayout makes the panel
        // exactly cover that focus area.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        params.topToTop = focusLayout.getId();
        params.leftToLeft = focusLayout.getId();
        params.rightToRight = focusLayout.getId();
        params.bottomToBottom = focusLayout.getId();

        mRootView.setLayoutParams(params);
        pnlMain.addView(mRootView);

        // If the module is already in full-view mode, for example when the panel is rebuilt, the
        // full-screen camera is reopened at once.
        if (pMain.isMotionFullView)expandPanel();

        try {
            // Registers the handler so the core can close the full view by sending message 1; a
            // failure here is only logged and the panel still works inline.
            TCApp.getInstance().getTCCore().setCameraViewHandler(cameraFullViewHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Resolves the panel's camera into m_pArrCam. A positive camera_id selects the first matching
     * entry in the camera table; otherwise a direct stream address is used. If neither yields a
     * camera the list stays empty and callers fall back to the placeholder view.
     */
    private void initCameraTable() {

        log.d("MotionPanelCreator initCameraTable start");

        TC_Model.CameraTable cameraTable = pMain.mDBParser.getCameraTable();

        m_pArrCam = new ArrayList<>();

        log.d("MotionPanelCreator initCameraTable cameraTable.items : "
                + cameraTable.items.size() + ", camera_id : " + panelInfo.page.camera_id);

        // Database path: builds a full CCamData with network, credentials and the address of each
        // stream quality, then stops at the first id match.
        if (panelInfo.page.camera_id > 0) {

            for (TC_Model.CameraInfo info : cameraTable.items) {

                if (panelInfo.page.camera_id == info.id) {

                    ITCData.CCamData data = new ITCData.CCamData();

                    log.d("MotionPanelCreator initCameraTable find !");

                    data.m_nCamID = info.id;
                    data.m_nModelID = info.model_id;
                    data.m_byIsHidden = info.hidden;
                    data.m_byType = info.camera_type;

                    data.m_dwVersion = info.version;

                    data.m_struNetAddr = this.pMain.mDBParser.getNet_Addr_Info(info.net);

                    data.m_strTypeName = info.model_type;
                    data.m_strLabelName = info.label;

                    // Credentials and stream addresses are stored encoded in the database and
                    // decoded through getStringS_ENC before use.
                    data.m_strUserName = pMain.mDBParser.getStringS_ENC(info.username);
                    data.m_strPass = pMain.mDBParser.getStringS_ENC(info.password);

                    data.m_strStreamType = info.stream_type;
                    data.nRTSPPort = info.rtsp_port;

                    data.m_strLowAddrInfo = pMain.mDBParser.getStringS_ENC(info.addr_info.low);
                    data.m_strLowOrgAddrInfo = pMain.mDBParser.getStringS_ENC(info.addr_info.low_org);
                    data.m_strMidAddrInfo = pMain.mDBParser.getStringS_ENC(info.addr_info.medium);
                    data.m_strMidOrgAddrInfo = pMain.mDBParser.getStringS_ENC(info.addr_info.medium_org);
                    data.m_strHighAddrInfo = pMain.mDBParser.getStringS_ENC(info.addr_info.high);
                    data.m_strHighOrgAddrInfo = pMain.mDBParser.getStringS_ENC(info.addr_info.high_org);

                    // A stored port of 0 falls back to 80, so a camera with port 0 is reached on
                    // port 80.
                    data.dwPort = data.m_struNetAddr.dwPort == 0 ? 80 : data.m_struNetAddr.dwPort;
                    data.strIP = DBParser.getIPAddress(data.m_struNetAddr.dwIP);

                    data.dwExtPort = info.external_port;

                    data.m_byIsCamFuncList = 0;

                    // Popup commands are loaded only on this database path; for a raw address
                    // popup_cmds stays null, which later hides the control button.
                    popup_cmds = pMain.mCore.mDBParser.getCameraPopupNotHiddenInfo(data.m_nCamID);
                    m_pArrCam.add(data);
                    break;
                }
            }
        } else {
            // The trimmed address must be longer than four characters so its first four can be
            // checked as a scheme prefix.
            if (panelInfo.page.camera_addr != null && panelInfo.page.camera_addr.trim().length() > 4) {
                ITCData.CCamData data = new ITCData.CCamData();
                data.m_strLowAddrInfo = panelInfo.page.camera_addr;

                if (panelInfo.page.camera_addr.trim().substring(0, 4).equalsIgnoreCase("rtsp")) {
                    data.m_strStreamType = "rtsp";
                } else if (panelInfo.page.camera_addr.trim().substring(0, 4).equalsIgnoreCase("http")) {
                    data.m_strStreamType = "http";
                }

                data.m_strUserName = "";
                data.m_strPass = "";

                m_pArrCam.add(data);
            }
        }
    }

    @Override
    void runModule() {
        // Opens the inline overlay only when the gesture began on the camera view or the
        // low-battery label; the work is posted to the UI thread because it touches views.
        if (touchedView != null) {
            if (touchedView.getId() == R.id.normal_device2_motion_ipcam_view
                    || touchedView.getId() == R.id.normal_device2_motion_tv_low_battery) {
                pMain.SetUiRunnable(new Runnable() {
                    @Override
                    public void run() {
                        showOverlay(overlayLayout, false);
                        startTimer(overlayLayout);
                    }
                });
            }

        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only ACTION_DOWN updates touchedView; every event is still handed to the inherited
        // gesture detector, whose result decides whether the touch is consumed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchedView = view;
                break;
        }
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onSingleTapIPCamView(int iIndex) {

    }

    @Override
    public void onDoubleTapIPCamView(int iIndex) {

    }

    /**
     * The IPCamInterface queries in this block all delegate to IPCamUtilHelper with the shared
     * camera list, so they all reflect whatever initCameraTable last resolved.
     */
    @Override
    public ITCData.CCamData getCamData(int iIndex) {
        return IPCamUtilHelper.getInstance().getCamData(m_pArrCam, iIndex);
    }

    @Override
    public String convertOffsiteUrl(String strURL, int camId) {
        return IPCamUtilHelper.getInstance().convertOffsiteUrl(m_pArrCam, strURL, camId);
    }

    @Override
    public boolean GetIPByMac(int camId) {
        return IPCamUtilHelper.getInstance().GetIPByMac(m_pArrCam, camId);
    }

    @Override
    public String getPwFromDbUrl(int camId) {
        return IPCamUtilHelper.getInstance().getPwFromDbUrl(m_pArrCam, camId);
    }

    @Override
    public String getIdFromDbUrl(int camId) {
        return IPCamUtilHelper.getInstance().getIdFromDbUrl(m_pArrCam, camId);
    }

    @Override
    public int getCamTotCount() {
        if (m_pArrCam != null)
            return m_pArrCam.size();
        return 0;
    }

    /**
     * The camera counts as active when the core's current module is 25, or when it is 34 while the
     * full view is open; otherwise streaming is treated as inactive.
     */
    @Override
    public boolean isActive(int camId) {
        if (TCApp.getInstance().getTCCore().m_nCurrModule == 25)
            return true;
        else if (pMain.isMotionFullView)
            return TCApp.getInstance().getTCCore().m_nCurrModule == 34;
        return false;
    }

    @Override
    public void HideWaiting() {
        pMain.HideWaiting();
    }

    /**
     * Picks the spinner by mode: the module-owned full-screen spinner during full view, otherwise
     * this panel's own spinner.
     */
    private void HideSpinner() {
        pMain.SetUiRunnable(new Runnable() {
            @Override
            public void run() {
                log.print("[jdoe] IPCamView( HideSpinner - pMain.isMotionFullView : " + pMain.isMotionFullView);
                if (pMain.isMotionFullView) {
                    if (pMain.mFullWaitSpinner != null)
                        pMain.mFullWaitSpinner.setVisibility(View.GONE);
                } else {
                    if(mWaitSpinner != null)
                        mWaitSpinner.setVisibility(View.GONE);
                }
            }
        });
    }

    private void ShowSpinner() {
        pMain.SetUiRunnable(new Runnable() {
            @Override
            public void run() {
                log.print("[jdoe] IPCamView( ShowSpinner - pMain.isMotionFullView : " + pMain.isMotionFullView);
                if (pMain.isMotionFullView) {
                    if (pMain.mFullWaitSpinner != null)
                        pMain.mFullWaitSpinner.setVisibility(View.VISIBLE);
                } else {
                    if(mWaitSpinner != null)
                        mWaitSpinner.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * With no camera list the fragment is treated as stopped, so the IPCam views do not stream for
     * an unconfigured panel.
     */
    @Override
    public boolean isStopFragment() {
        if (m_pArrCam == null) return true;
        return pMain.isStopFragment();
    }

    @Override
    public void SetUiRunnable(Runnable run) {
        pMain.SetUiRunnable(run);
    }

    /**
     * Scales a 78 by 58 reference button to the screen, using width against REFERENCE_WIDTH in
     * landscape and height against REFERENCE_HEIGHT in portrait; for example a width of twice
     * REFERENCE_WIDTH gives 156 by 116.
     */
    private void setCoreBtnLayoutParam(View view){
        int width=0, height=0;
        if(TCApp.isOrientationLandscape()) {
            width = (int) ((double) TCApp.getWidth() * 78 / TCApp.REFERENCE_WIDTH);
            height = (int) ((double) TCApp.getWidth() * 58 / TCApp.REFERENCE_WIDTH);
        } else {
            width = (int) ((double) TCApp.getHeight() * 78 / TCApp.REFERENCE_HEIGHT);
            height = (int) ((double) TCApp.getHeight() * 58 / TCApp.REFERENCE_HEIGHT);
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();

        if(params != null) {
            params.width = width;
            params.height = height;
        }
        view.setLayoutParams(params);
    }
    /**
     * Configures and slides in an overlay, either the inline one or the full-screen one when
     * isFullMode is true; the same layout ids are looked up inside whichever root is passed.
     */
    private void showOverlay(final RelativeLayout layout, final boolean isFullMode) {
        if (layout == null) return;

        // While a hide countdown runs the overlay is already set up, so a repeated tap only lets
        // the caller restart the countdown.
        if (m_timer != null) return;
        RelativeLayout mainlayout = layout.findViewById(R.id.normal_device2_overlay_rl_main);
        if (mainlayout != null) {
            ViewGroup.LayoutParams params = mainlayout.getLayoutParams();
            if (params != null) {
                // A 768 dp wide screen in landscape uses a fixed dimension for the bar height; all
                // other screens match the core button bar.
                if(pMain.getScreenWidthDp()==768
                        && TCApp.isOrientationLandscape())
                    params.height = (int) context.getResources().getDimension(R.dimen.normal_device_2_panel_motion_overlay_main);
                else
                    params.height = TCApp.getCoreBtnBarHeight();
                mainlayout.setLayoutParams(params);
            }
        }

        // In full mode the status bar fills the space between the bottom bar and the core button
        // bar.
        if (isFullMode) {
            StatusBar statusBar = (StatusBar) layout.findViewById(R.id.id_status_bar);
            if (statusBar != null) {
                ViewGroup.LayoutParams params = statusBar.getLayoutParams();
                if (params != null) {
                    params.height = TCApp.getBottomBarHeight() - TCApp.getCoreBtnBarHeight();
                    statusBar.setLayoutParams(params);
                }
                statusBar.setVisibility(View.VISIBLE);
                statusBar.init();
            }
        }


        // The expand button toggles: in full mode it shows the contract icon and closes the full
        // view, inline it opens it.
        ImageButton expandView = layout.findViewById(R.id.normal_device2_overlay_iv_expand);
        setCoreBtnLayoutParam(expandView);
        if (isFullMode) {
            expandView.setImageDrawable(context.getResources().getDrawable(R.drawable.selector_motion_contract));
        }
        expandView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFullMode) {
                    hideExpandPanel();
                } else {
                    expandPanel();
                }
            }
        });


        int camera_popup_cnt = 0;
        controlView = layout.findViewById(R.id.normal_device2_overlay_iv_control);

        // If popup_cmds or its nested lists are null the exception is caught and the count stays
        // 0, which hides the control button.
        try {
            camera_popup_cnt = popup_cmds.cmds.funcs.size();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The control button is shown only when there is at least one popup command; pressing it
        // hides the button and opens the list, and the list panel starts hidden each time the
        // overlay is built.
        if (camera_popup_cnt > 0) {
            setCoreBtnLayoutParam(controlView);
            controlView.setVisibility(View.VISIBLE);

            controlView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    controlView.setVisibility(View.GONE);
                    popControlList(layout);
                }
            });

            FrameLayout controlLayout = layout.findViewById(R.id.normal_device2_overlay_rl_control);
            controlLayout.setVisibility(View.GONE);
        } else
            controlView.setVisibility(View.GONE);


        // The show animation runs only from a hidden state, with a hardware layer during the
        // animation; at the end the layout is made visible and the layer dropped.
        Animation showAnimation = AnimationUtils.loadAnimation(context, R.anim.overlay_show);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                layout.setVisibility(View.VISIBLE);
                layout.setLayerType(View.LAYER_TYPE_NONE, null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        if (layout.getVisibility() == View.INVISIBLE || layout.getVisibility() == View.GONE) {
            layout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            layout.startAnimation(showAnimation);
        }

    }


    /**
     * Animates out only a visible layout and sets it GONE when the animation ends; a hidden layout
     * is left untouched.
     */
    private void hideOverlay(final ViewGroup layout) {
        if (layout != null) {
            Animation hideAnimation = AnimationUtils.loadAnimation(context, R.anim.overlay_hide);
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    layout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            if (layout.getVisibility() == View.VISIBLE)
                layout.startAnimation(hideAnimation);
        }

    }

    /**
     * Leaves full view: clears the flag first so spinner calls target the inline spinner, stops
     * both timers, and undoes what expandPanel set up.
     */
    private void hideExpandPanel() {
        pMain.isMotionFullView = false;
        stopTimer();
        stopSpinnerTimer();

        // Releases the wake lock that expandPanel takes on URC models; failures are only logged.
        try {
            if(TCCore.MODEL.bIsURCModel)
                pMain.mCore.mSystemSettings.sendToReleaseWakeLock(SystemSettings.ModuleNum.WAKELOCK_DB_DOWNLOAD);
        } catch (Exception e){
            e.printStackTrace();
        }

        TCApp.getMainActivity().setDefaultFragmentParams(false);
        if (overlayLayout != null && overlayLayout.getVisibility() == View.VISIBLE)
            overlayLayout.setVisibility(View.GONE);

        // Releases the full-screen IPCam before hiding its layout so its stream is not left
        // running.
        if (pMain.ipCamFullLayout != null) {
            IPCam fullview = pMain.ipCamFullLayout.findViewById(R.id.normal_device2_main_ipcam_fullview);
            fullview.release();
            pMain.ipCamFullLayout.setVisibility(View.GONE);
        }

        if (pMain.mFullWaitSpinner != null) {

            pMain.mFullWaitSpinner.setVisibility(View.GONE);
        }

    }

    /**
     * Enters full view. The flag and fragment parameters change even when the module has no
     * full-screen layout; the camera setup below runs only when that layout exists.
     */
    private void expandPanel() {
        pMain.isMotionFullView = true;

        TCApp.getMainActivity().setDefaultFragmentParams(true);

        // The inline overlay's countdown is stopped here because the overlay is hidden below and
        // the full view uses its own overlay.
        if (pMain.ipCamFullLayout != null) {

            stopTimer();

            try {
                if(TCCore.MODEL.bIsURCModel)
                    pMain.mCore.mSystemSettings.sendToWakeLock(SystemSettings.ModuleNum.WAKELOCK_DB_DOWNLOAD);
            } catch (Exception e){
                e.printStackTrace();
            }

            // The full-screen overlay starts hidden and only appears after a touch on the full
            // camera view.
            final RelativeLayout fullViewOverlay = pMain.ipCamFullLayout.findViewById(R.id.normal_device2_overlay_rl_root);
            if (fullViewOverlay.getVisibility() == View.VISIBLE)
                fullViewOverlay.setVisibility(View.GONE);

            // Binds the full-screen IPCam to this creator at camera index 0, so it streams the
            // same camera as the inline view.
            ipCamFullView = (IPCam) pMain.ipCamFullLayout.findViewById(R.id.normal_device2_main_ipcam_fullview);
            ipCamFullView.isNeedInitNoImage(false);
            ipCamFullView.update(this, 0);

            // A view already visible from earlier use has its status reset instead of being shown
            // again.
            if (ipCamFullView.getVisibility() == View.GONE)
                ipCamFullView.setVisibility(View.VISIBLE);
            else
                ipCamFullView.resetIPCamStatus();

            ipCamFullView.setClickable(true);

            // Returning false leaves the touch for the IPCam to handle after the overlay is shown
            // and its countdown restarted.
            ipCamFullView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    showOverlay(fullViewOverlay, true);
                    startTimer(fullViewOverlay);

                    return false;
                }
            });

            if (overlayLayout != null && overlayLayout.getVisibility() == View.VISIBLE)
                overlayLayout.setVisibility(View.GONE);


            pMain.ipCamFullLayout.setVisibility(View.VISIBLE);
            // Starts the watch that shows the full-screen spinner if no image arrives in time.
            startSpinnerTimer();
        }
    }

    /**
     * Opens the popup command list inside the given overlay and sizes it for the screen; the
     * list's own countdown later hides it and hands control back to the overlay countdown.
     */
    private void popControlList(final RelativeLayout overlayLayout) {
        log.print("[jdoe] popControlList !!");
        // Stopping the overlay countdown first keeps the overlay open while the list is shown and
        // lets startTimer below create a new countdown for the list.
        stopTimer();
        if (overlayLayout != null) {

            final FrameLayout controlLayout = overlayLayout.findViewById(R.id.normal_device2_overlay_rl_control);
            ViewGroup.LayoutParams params = controlLayout.getLayoutParams();
            log.print("[jdoe] popControlList TCApp.getWidth() : " + TCApp.getWidth() + ", TCApp.getWidth() / 3.4 : " + TCApp.getWidth() / 3.4);
            // The list width is a fraction of screen width; for example a width of 1020 gives 300
            // in landscape (divided by 3.4) and 485 in portrait (divided by 2.1).
            if(TCApp.isOrientationLandscape())
                params.width = (int) (TCApp.getWidth() / 3.4);
            else
                params.width = (int) (TCApp.getWidth() / 2.1);
            controlLayout.setLayoutParams(params);

            // In full view the list is lifted above the status bar area, which has the same height
            // as set in showOverlay.
            ViewGroup.MarginLayoutParams controlLayoutParams = (ViewGroup.MarginLayoutParams) controlLayout.getLayoutParams();
            if (pMain.isMotionFullView) {
                controlLayoutParams.bottomMargin = TCApp.getBottomBarHeight() - TCApp.getCoreBtnBarHeight();
                controlLayout.setLayoutParams(controlLayoutParams);
            }

            final ListView listview = overlayLayout.findViewById(R.id.normal_device2_overlay_control_listview);
            ViewGroup.MarginLayoutParams listviewParams = (ViewGroup.MarginLayoutParams) listview.getLayoutParams();;
            // The list sits one pixel less than the bar height above the bottom, so it overlaps
            // the bar edge by one pixel.
            if(pMain.getScreenWidthDp()==768
                    && TCApp.isOrientationLandscape())
                listviewParams.bottomMargin = (int) context.getResources().getDimension(R.dimen.normal_device_2_panel_motion_overlay_main) - 1;
            else
                listviewParams.bottomMargin = TCApp.getCoreBtnBarHeight() - 1;
            listview.setLayoutParams(listviewParams);


            ViewGroup.LayoutParams listviewLayoutParams = listview.getLayoutParams();

            ArrayList<String> controlLst = new ArrayList<>();
            if (popup_cmds != null) {
                for (String funName : popup_cmds.cmds.funcs) {
                    log.d("MotionPanelCreator initCameraTable funName : " + funName);
                    controlLst.add(funName);
                }
            }

            ControlListAdapter adapter = new ControlListAdapter(context, controlLst);

            listview.setAdapter(adapter);

            //리스트 세로 길이 고정
            if (controlLst.size() <= 2) {
                listviewLayoutParams.height = (int) context.getResources().getDimension(R.dimen.normal_device_2_panel_motion_overlay_min);
            } else {
                listviewLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            listview.setLayoutParams(listviewLayoutParams);

            // The bottom strip is two pixels shorter than the bar, using the same 768 dp landscape
            // rule as the overlay.
            RelativeLayout bottom = overlayLayout.findViewById(R.id.normal_device2_overlay_control_bottom);
            ViewGroup.LayoutParams bottomParams = bottom.getLayoutParams();
            if(pMain.getScreenWidthDp()==768
                    && TCApp.isOrientationLandscape())
                bottomParams.height = (int) context.getResources().getDimension(R.dimen.normal_device_2_panel_motion_overlay_main) - 2;
            else
                bottomParams.height = TCApp.getCoreBtnBarHeight() - 2;
            bottom.setLayoutParams(bottomParams);

            // The down arrow only hides the list; the layout listener below restores the rest.
            ImageView control_down_iv = overlayLayout.findViewById(R.id.normal_device2_overlay_control_down);
            setCoreBtnLayoutParam(control_down_iv);
            control_down_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    controlLayout.setVisibility(View.GONE);
                }
            });

            // Detects when the list becomes hidden, whether by the down arrow or by its timeout:
            // the control button comes back, the listener removes itself so it fires once, and a
            // fresh countdown starts for the whole overlay.
            controlLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (controlLayout.getVisibility() != View.VISIBLE) {
                        if (controlLayout.getVisibility() == View.GONE || controlLayout.getVisibility() == View.INVISIBLE) {
                            controlView.setVisibility(View.VISIBLE);
                            controlLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            stopTimer();
                            startTimer(overlayLayout);
                        }
                    }
                }
            });


            // Any touch on the list resets the idle count, so scrolling keeps the list open;
            // returning false lets the list still scroll.
            listview.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    synchronized (MotionPanelCreator.this) { m_iCloseCount = 0; }

                    return false;
                }
            });

            // The countdown targets the list panel, so after about four idle ticks the list hides,
            // which triggers the layout listener above.
            controlLayout.setVisibility(View.VISIBLE);
            startTimer(controlLayout);
        }
    }

    /**
     * Starts, or restarts, the idle countdown for a layout. If a countdown is already running only
     * the count is reset, and the running task keeps hiding the layout it was first started with.
     */
    private void startTimer(final ViewGroup layout) {
        synchronized (MotionPanelCreator.this) { m_iCloseCount = 0; }
        // With 4 and ticks at 0, 1, 2 and 3 seconds raising the count to 4, the tick at about 4
        // seconds sees 4 > 4 fail and hides the layout.
        m_nTimeout = 4;

        if (m_timer == null && m_nTimeout > 0) {
            m_timer = Executors.newScheduledThreadPool(1);

            final Runnable showTimer = new Runnable() {
                @Override
                public void run() {
                    log.print("[jdoe] timer m_iCloaseCount: " + m_iCloseCount + ", m_nTimeout : " + m_nTimeout);
                    if (m_nTimeout > m_iCloseCount) {
                        synchronized (MotionPanelCreator.this) { m_iCloseCount++; }
                    } else {

                        try {
                            pMain.SetUiRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    hideOverlay(layout);
                                }
                            });
                        } catch (Exception e) {

                            e.printStackTrace();
                        } finally {
                            // The hide is posted to the UI thread and the countdown is then shut
                            // down and cleared, so the next startTimer call creates a new one.
                            stopTimer();
                        }
                    }
                }
            };

            // The first tick runs immediately, then once per second.
            m_timer.scheduleAtFixedRate(showTimer, 0, 1000, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Polls every 200 ms until the active IPCam reports an image, then hides the spinner and
     * stops. The spinner is shown only once about three seconds, around fifteen ticks, pass
     * without an image. Calling it while a watch runs only resets the elapsed time.
     */
    private void startSpinnerTimer() {
        m_spinnerCount = 0;

        if (m_spinnerTimer == null) {
            m_spinnerTimer = Executors.newScheduledThreadPool(1);

            final Runnable showSpinnerTimer = new Runnable() {
                @Override
                public void run() {
                    log.print("[jdoe] spinnertimer m_spinnerCount: " + m_spinnerCount);

                    try {
                        // The mode is read on every tick, so switching between inline and full
                        // view mid-watch checks the matching camera view.
                        if (pMain.isMotionFullView) {
                            if (ipCamFullView.isUpdateImage()) {
                                HideSpinner();
                                stopSpinnerTimer();
                            } else {
                                if (m_spinnerCount >= TIMEOUT_SHOW_SPINNER) {
                                    ShowSpinner();
                                }
                            }
                        } else {
                            if (ipCamView.isUpdateImage()) {
                                HideSpinner();
                                stopSpinnerTimer();
                            } else {
                                if (m_spinnerCount >= TIMEOUT_SHOW_SPINNER) {
                                    ShowSpinner();
                                }
                            }
                        }

                        // The count approximates seconds, so it is compared against
                        // TIMEOUT_SHOW_SPINNER in seconds; exceptions are logged and the next tick
                        // tries again.
                        m_spinnerCount += 0.2;
                    } catch (Exception e) {
                        e.printStackTrace();
                        log.print("[jdoe] spinnertimer exception : " + e.getMessage());
                    }
                }
            };

            m_spinnerTimer.scheduleAtFixedRate(showSpinnerTimer, 0, 200, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Shuts down and clears the overlay countdown if one exists, and also posts a spinner hide.
     */
    private void stopTimer() {

        try {
            if (m_timer != null) {
                m_timer.shutdown();
                m_timer = null;
            }
            HideSpinner();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing the field after shutdown lets startSpinnerTimer build a new executor the next time.
     */
    private void stopSpinnerTimer() {

        try {
            if (m_spinnerTimer != null) {
                m_spinnerTimer.shutdown();
                m_spinnerTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the cached flag from the system battery level and returns it.
     */
    private boolean isLowBattery() {
        SystemSettings systemSettings = pMain.mCore.mSystemSettings;

        // Levels of 21 or lower count as low, so 21 is low and 22 is not.
        if(SystemSettings.getBatteryLevel() <= 21) {
            isLowBattery = true;
        } else {
            isLowBattery = false;
        }
        return isLowBattery;
    }

    /**
     * Switches between the low-battery label and the live camera view for the current state.
     */
    private void setCameraView(boolean isLowBattery) {

        if (isLowBattery) {
            // Panels of type 9 use the module's 9-panel text size.
            float textsize = (panelType == 9) ? this.pMain.normalTextSize9Panel : this.pMain.normalTextSize;

            lowBatterTV.setTypeface(pMain.mFontNormal);
            lowBatterTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);

            lowBatterTV.setVisibility(View.VISIBLE);
            // The label takes the touch listener so taps on it can still open the overlay through
            // runModule, while the expand button is hidden.
            lowBatterTV.setOnTouchListener(this);
            ImageButton expandButton = overlayLayout.findViewById(R.id.normal_device2_overlay_iv_expand);
            expandButton.setVisibility(View.GONE);

            ipCamView.setVisibility(View.GONE);
            // A low battery also closes any open full view and releases its resources and timers.
            hideExpandPanel();
        } else {

            ipCamView.isNeedInitNoImage(false);
            ipCamView.setVisibility(View.VISIBLE);
            ipCamView.update(MotionPanelCreator.this, 0);

            ipCamView.setOnTouchListener(this);
            lowBatterTV.setVisibility(View.GONE);
            ImageButton expandButton = overlayLayout.findViewById(R.id.normal_device2_overlay_iv_expand);
            expandButton.setVisibility(View.VISIBLE);


            // The inline spinner watch starts each time the live view is restored.
            startSpinnerTimer();
        }
    }
    /**
     * Turns streaming on or off for the inline camera; synchronized so overlapping calls do not
     * interleave their view and timer changes.
     */
    synchronized public void setOnOffCameraView(boolean isOn) {
        if (isLowBattery) return;

        // Ignored while the battery is low or when there is no camera, since the view then shows
        // the warning or a placeholder.
        if (ipCamView == null || m_pArrCam == null || m_pArrCam.size() == 0) return;
        int cur_visible = ipCamView.getVisibility();
        if (isOn) {
            ipCamView.isNeedInitNoImage(false);
            ipCamView.setVisibility(View.VISIBLE);
            ipCamView.update(MotionPanelCreator.this, 0);

            ipCamView.resetIPCamStatus();
            startSpinnerTimer();
        } else {
            // Pausing and stopping the stream ends playback; the black background is pushed 200 ms
            // later on the calling thread's looper.
            ipCamView.pause();
            ipCamView.stop();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ipCamView.pushBlackBG();
                }
            }, 200);

            stopSpinnerTimer();
        }
    }

    /**
     * Handler created on the thread constructing this object; message 1 from the core closes the
     * full view and other codes are ignored.
     */
    public Handler cameraFullViewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            log.print("[MotionPanel] cameraFullViewHandler");
            switch (msg.what) {
                case 1:
                    hideExpandPanel();
                    break;
            }
        }
    };

    /**
     * Applies a new battery state only when it differs from the cached one, and touches the views
     * only when a camera exists.
     */
    public void setMotionPanelStatus(boolean isLowBattery) {
        if(this.isLowBattery != isLowBattery) {
            this.isLowBattery = isLowBattery;
            if (m_pArrCam != null && m_pArrCam.size() > 0)
                setCameraView(this.isLowBattery);
        }
    }

    /**
     * Adapter that shows one row per popup command name; tapping a row sends that command by its
     * position.
     */
    private class ControlListAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;
        private Context mContext = null;
        private ArrayList<String> controlLst;

        public ControlListAdapter(Context context, ArrayList<String> arrayList) {
            mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mContext = context;
            controlLst = arrayList;
        }

        @Override
        public int getCount() {
            return (controlLst == null) ? 0 : controlLst.size();
        }

        @Override
        public Object getItem(int i) {
            // Out-of-range positions or a missing list return null instead of throwing.
            return (controlLst == null || i < 0 || i >= controlLst.size()) ? null : controlLst.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A row with a null name yields no view.
            if (controlLst == null || controlLst.get(position) == null) return null;

            View v = convertView;
            // Recycled rows are reused, so text, font, size and click listener are set again on
            // each bind.
            if (v == null) {
                v = mLayoutInflater.inflate(R.layout.item_normal_device2_motion_controllist, parent, false);
            }

            Typeface tf = ClassCommon.getFont(mContext);

            BreakTextView mTvControlName = v.findViewById(R.id.normal_device2_tv_control_name);
            mTvControlName.setTypeface(tf);
            mTvControlName.setText(controlLst.get(position));

            //textsize
            mTvControlName.setTextSize(TypedValue.COMPLEX_UNIT_PX, pMain.normalTitleSize);
            log.print("[jdoe] popControlList position : " + position + ", " + mTvControlName.getText());
            try {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The action runs on a new thread so the send stays off the UI thread;
                        // resetting the idle count first keeps the list open after a command.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (MotionPanelCreator.this) { m_iCloseCount = 0; }
                                // The row position is sent as the popup action index along with
                                // the page's camera id.
                                pMain.mCore.SendCameraPopupAction(panelInfo.page.camera_id, position);
                            }
                        }).start();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            return v;
        }
    }

}
