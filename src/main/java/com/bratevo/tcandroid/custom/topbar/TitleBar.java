/*
 * A top-bar view that shows the running room's name and a "now playing" label, and switches
 * between a default title, a room-menu title and a move-ribbon title. init inflates the layout,
 * sizes everything from the screen and top-bar height, and wires the touch and click handlers.
 * Those handlers route taps either to module 13 or to room selection and now-playing start-up.
 * setData and setNowPlayingModule decide the label text. Font fitting for both labels runs on a
 * two-thread pool, and each result is posted back through UIHandler, which also carries delayed
 * message 107 to refresh from metadata.
 */
package com.bratevo.tcandroid.custom.topbar;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.custom.AutoResizeTextView;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.data.TC_CoreModel;
import com.bratevo.tcandroid.debug.DeviceCheckActivity;
import com.bratevo.tcandroid.kiosk.KioskHelper;
import com.bratevo.tcandroid.module.ModuleManager;
import com.bratevo.tcandroid.module.hda.common.HDACommonUtils;
import com.bratevo.tcandroid.module.main.MainModule;
import com.bratevo.tcandroid.module.normal_device2.NormalDeviceMainModule2;
import com.bratevo.tcandroid.module.tcl.TCLMainModule;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.utils.StorageHelper;
import com.bratevo.tcandroid.utils.TimeCheck;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TitleBar extends FrameLayout {
    private static final Logger log = new Logger("TitleBar", Logger.Levels.DEBUG);

    private AutoResizeTextView id_title_room;
    private TextView 		   id_title_room_menu_name;
    private TextView 		   id_title_move_ribbon_name;

    private ImageButton		   id_title_room_menu_exit;
    private ImageButton		   id_title_move_ribbon_exit;
    private TextView 		   id_title_now_playing;
    private TextView  		   id_title_now_playing_title;

    /**
     * The default, room-menu and move-ribbon containers are switched as a set by showRoomTitle,
     * hideRoomTitle and showRibbonTitle, so exactly one of them is visible after each call. The
     * now-playing container is controlled separately by setData and setNowPlaying.
     */
    private View			   id_title_default_container;
    private View			   id_title_room_menu_container;
    private View			   id_title_move_ribbon_container;
    private View			   id_title_now_playing_container;

    /**
     * Holds the last requested room name even before it is drawn. init reapplies it to freshly
     * inflated views, and posted fit results are dropped unless their text still matches it.
     */
    private String			   tvRoomName;
    /**
     * Holds the last requested now-playing text. It is used the same way as tvRoomName: reapplied
     * by init, and used as the staleness check for posted fit results.
     */
    private String       	   tvNowPlaying;
    /**
     * These are pixel widths scaled from the reference width in init. They are the starting widths
     * for the shrink loops in setNowPlaying and setRoomName.
     */
    private int				   mNowPlayingWidth;
    private int				   mRoomNameWidth;

    private TopBarContainer    mTopBarContainer;

    private Typeface           typeFace								= null;
    private ITCData.Meta_Data  m_pMetaData                             = null;
    private TC_CoreModel.DeviceInfo m_pDeviceData            		= null;
    /**
     * When this is non-empty, setData shows it as the now-playing text and skips all device-based
     * text.
     */
    private String             tvNowPlayingModule                      = "";
    /**
     * A value of -1 means no module override. selectedNowPlay compares this with the top running
     * module to decide between reshowing that module and starting the device.
     */
    private int                mModuleID                               = -1;
    private int                m_nTitleRoomID                          = -1;
    /**
     * Set by setData when it picks a device. doNowPlaying compares it with the core's running
     * device ID.
     */
    private int                m_nTitleDeviceID                        = -1;
    /**
     * These are the pixel size given to both exit buttons, computed in init from a 78 by 58
     * reference size.
     */
    private int                height, width;
    /**
     * The font bounds come from the top-bar height. maxFontSize is truncated to a whole number
     * before storing and minFontSize is not.
     */
    private float			   maxFontSize;
    private float			   minFontSize;

    private TCApp  mApp  			= TCApp.getInstance();
    private TCCore mCore 			= mApp.getTCCore();
    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that constructs this view. It is nulled on detach.
     */
    private UIHandler mUiHandler    = new UIHandler(this);
    /**
     * Two worker threads run the font-fitting loops and RunMetaDevice, keeping that work off the
     * UI thread.
     */
    private ExecutorService mExecutorService = Executors.newFixedThreadPool(2);

    public TitleBar(Context context) {
        this(context, null);
    }
    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    /**
     * init runs here after the field initializers, so mApp, mCore, the handler and the executor
     * already exist when it touches them.
     */
    public TitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // shutdownNow interrupts running fit tasks. Removing all callbacks and messages drops both
        // pending fit results and delayed timer messages. After mUiHandler is nulled, KillUiTimer
        // and SetUiTimer do nothing.
        mExecutorService.shutdownNow();
        if (mUiHandler != null) {
            mUiHandler.removeCallbacksAndMessages(null);
        }
        mUiHandler = null;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // Sizes depend on screen width and orientation, so the whole layout is rebuilt.
            // Outside kiosk mode the running room's metadata is then re-applied. Any exception is
            // swallowed, leaving whatever init managed to build.
            init();
            if (!KioskHelper.getInstance().isKiosk()) {
                setData(mCore.m_pRoomManager.GetMetaData(mCore.m_nRunRoomID));
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Room-menu mode shows only the room-menu container; init selects it when module 2 is on top.
     */
    public void showRoomTitle() {
        id_title_default_container.setVisibility(View.GONE);
        id_title_move_ribbon_container.setVisibility(View.GONE);
        id_title_room_menu_container.setVisibility(View.VISIBLE);
    }

    public void hideRoomTitle() {
        id_title_default_container.setVisibility(View.VISIBLE);
        id_title_room_menu_container.setVisibility(View.GONE);
        id_title_move_ribbon_container.setVisibility(View.GONE);
    }

    public void showRibbonTitle() {
        id_title_default_container.setVisibility(View.GONE);
        id_title_room_menu_container.setVisibility(View.GONE);
        id_title_move_ribbon_container.setVisibility(View.VISIBLE);
    }

    /**
     * Takes a View visibility constant such as View.GONE and affects only the default container.
     */
    public void setTitleDefaultContainerVisibility(int visible) {
        id_title_default_container.setVisibility(visible);
    }

    /**
     * The touch listeners call isSwiping on this container. Until it is set, that call throws
     * inside their try, so they return false and taps are ignored.
     */
    public void setTopBarContainer(TopBarContainer container) {
        mTopBarContainer = container;
    }

    public void init() {
        // Clearing first lets init run again on configuration change without stacking a second
        // copy of the layout. Because this view is passed as the root, temp is this view itself.
        removeAllViews();

        View temp = View.inflate(mApp, R.layout.title_bar, this);

        // do typeface ..
        typeFace = ClassCommon.getFont(mApp);

        // Example: on a screen twice the reference width, the room name gets 600 px and the
        // now-playing label 480 px. With a top-bar height of 101 px, maxFontSize becomes 50 (50.5
        // truncated) and minFontSize becomes 34.845.
        mRoomNameWidth     = (int) (TCApp.getWidth() * 300.0 / TCApp.REFERENCE_WIDTH);
        mNowPlayingWidth   = (int) (TCApp.getWidth() * 240.0 / TCApp.REFERENCE_WIDTH);
        maxFontSize = (int) (TCApp.getTopBarHeight() * 0.5);
        minFontSize = TCApp.getTopBarHeight() * 0.345F;

        id_title_default_container = temp.findViewById(R.id.id_title_default_container);
        id_title_room_menu_container = temp.findViewById(R.id.id_title_room_menu_container);
        id_title_move_ribbon_container = temp.findViewById(R.id.id_title_move_ribbon_container);
        id_title_now_playing_container = temp.findViewById(R.id.id_title_now_playing_container);
        // INVISIBLE keeps the container's space in the layout until setData or setNowPlaying
        // decides whether to show it.
        id_title_now_playing_container.setVisibility(View.INVISIBLE);

        id_title_room = (AutoResizeTextView) temp.findViewById(R.id.id_title_room);
        id_title_room.setMaxTextSize(maxFontSize);
        id_title_room.setMinTextSize(minFontSize);
        id_title_room.setTypeface(typeFace);

        // The room name may take at most 80% of the screen width. Its left padding is 20 dp at
        // medium density or below, otherwise 10 dp, and setRoomName re-applies the same rule after
        // each text change.
        id_title_room.setMaxWidth((int) (TCApp.getWidth() * 0.8));
        if (TCApp.getDensityDpi() <= DisplayMetrics.DENSITY_MEDIUM) {
            id_title_room.setPadding((int) ClassCommon.dpChangeToPx(20), 0, 0, 0);
        }else {
            id_title_room.setPadding((int) ClassCommon.dpChangeToPx(10), 0, 0, 0);
        }
        // In kiosk mode, the kiosk settings decide whether the room name is shown
        try {
            // Outside kiosk mode isDisplayRoomName throws NoKioskException, which is caught below,
            // so the room name keeps the visibility given by the layout.
            if (KioskHelper.getInstance().isDisplayRoomName()) {
                id_title_room.setVisibility(View.VISIBLE);
            } else {
                id_title_room.setVisibility(View.GONE);
            }
        } catch (KioskHelper.NoKioskException e) {
        }

        id_title_now_playing = (TextView) temp.findViewById(R.id.id_title_now_playing);
        id_title_now_playing.setTypeface(typeFace);

        // The now-playing label may take at most 40% of the screen width. Its padding is on the
        // right, using the same density rule as the room name.
        id_title_now_playing.setMaxWidth((int) (TCApp.getWidth() * 0.4));
        if (TCApp.getDensityDpi() <= DisplayMetrics.DENSITY_MEDIUM) {
            id_title_now_playing.setPadding(0, 0, (int) ClassCommon.dpChangeToPx(20), 0);
        }else {
            id_title_now_playing.setPadding(0, 0, (int) ClassCommon.dpChangeToPx(10), 0);
        }

        // Room Menu
        id_title_room_menu_name = (TextView) temp.findViewById(R.id.id_title_room_menu_name);
        id_title_move_ribbon_name = (TextView) temp.findViewById(R.id.id_title_move_ribbon_name);
        id_title_room_menu_exit = (ImageButton) temp.findViewById(R.id.id_title_room_menu_exit);
        id_title_move_ribbon_exit = (ImageButton) temp.findViewById(R.id.id_title_move_ribbon_exit);

        // Firmware type 1, or a room missing from the database, leaves the room name empty.
        // Otherwise the name goes through the asynchronous fit in setRoomName.
        m_nTitleRoomID = mCore.m_nRunRoomID;

        TC_CoreModel.Room pRoom = mCore.mDBParser.getRoomData(m_nTitleRoomID);
        if (pRoom != null) {
            if (mCore.mDBParser.getFirmwareType() == 1) {
                id_title_room.setText("");
            } else {
                setRoomName(pRoom.info.obj.name);
            }
        } else {
            id_title_room.setText("");
        }
        hideRoomTitle();

        // In landscape both button sides scale from screen width, otherwise from screen height.
        // Example: a landscape width twice the reference gives 156 by 116 px.
        if (TCApp.isOrientationLandscape()) { // landscape
            width = (int) (TCApp.getWidth() * 78.0 / TCApp.REFERENCE_WIDTH);
            height = (int) (TCApp.getWidth() * 58.0 / TCApp.REFERENCE_WIDTH);
        } else {
            width = (int) (TCApp.getHeight() * 78.0 / TCApp.REFERENCE_HEIGHT);
            height = (int) (TCApp.getHeight() * 58.0 / TCApp.REFERENCE_HEIGHT);
        }

        id_title_now_playing_title = (TextView) temp.findViewById(R.id.id_title_now_playing_title);
        if (id_title_now_playing_title != null) {
            // The label text is 24% of the top-bar height, for example 24 px for a 100 px bar. It
            // is hidden in kiosk mode.
            id_title_now_playing_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(TCApp.getTopBarHeight() * 0.24));
            id_title_now_playing_title.setTypeface(typeFace);
            if (KioskHelper.getInstance().isKiosk()) {
                id_title_now_playing_title.setVisibility(View.GONE);
            } else {
                id_title_now_playing_title.setVisibility(View.VISIBLE);
            }
        }

        // =====
        // Set Listeners...
        // =====
        if (id_title_room_menu_exit != null) {
            ViewGroup.LayoutParams params = id_title_room_menu_exit.getLayoutParams();
            if (params != null) {
                params.width = width;
                params.height = height;
                id_title_room_menu_exit.setLayoutParams(params);
            }
            // Quits module 2, the module whose presence on top makes init show this room-menu
            // title.
            id_title_room_menu_exit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    log.D("TCT-4331 TitleBar Room Exit Button Click");
                    mCore.PlayHapticBeep();
                    mApp.getModuleManager().quitModule(2);
                }
            });
        }

        if (id_title_move_ribbon_exit != null) {
            ViewGroup.LayoutParams params = id_title_move_ribbon_exit.getLayoutParams();
            if (params != null) {
                params.width = width;
                params.height = height;
                id_title_move_ribbon_exit.setLayoutParams(params);
            }
            // Restores the default title first, then has module 1, cast to MainModule, end the
            // move-ribbon mode.
            id_title_move_ribbon_exit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    log.print("[devtag] exit click!!");
                    mCore.PlayHapticBeep();
                    hideRoomTitle();
                    MainModule main = (MainModule) mApp.getModuleManager().getModule(1);
                    main.finishMoveRibbon();
                }
            });
        }

        if (id_title_now_playing != null) {
            id_title_now_playing.requestLayout();
            // Returning true for each event keeps the gesture coming, so ACTION_UP reaches this
            // listener. Returning false while swiping or after an exception drops the rest of that
            // gesture. In module 13 every action is forwarded with code 8; elsewhere only
            // ACTION_UP starts doNowPlaying.
            id_title_now_playing.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        log.print("id_title_now_playing onTouch view " );

                        if( v == null) {
                            log.print("id_title_now_playing onTouch view is null" );
                            return false;
                        }

                        if(mTopBarContainer.isSwiping()) {
                            log.print("id_title_now_playing onTouch view is Swiping" );
                            return false;
                        }

                        int action = event.getAction();

                        if( mCore.m_nCurrModule == 13){
                            TCLMainModule module = (TCLMainModule) mApp.getModuleManager().getModule(13);
                            module.onTouch(8, action);
                        }else{
                            if (action == MotionEvent.ACTION_UP) {
                                doNowPlaying();
                            }
                        }
                    }catch(Exception e) {
                        return false;
                    }

                    return true;
                }
            });
        }

        if (id_title_room_menu_name != null) {
            // Both menu titles use a fixed text size of maxFontSize pixels, not the fitted size.
            id_title_room_menu_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) maxFontSize);
            id_title_room_menu_name.setTypeface(typeFace);
        }

        if (id_title_move_ribbon_name != null) {
            id_title_move_ribbon_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) maxFontSize);
            id_title_move_ribbon_name.setTypeface(typeFace);
        }

        // This follows the same pattern as the now-playing listener, but uses forwarding code 6
        // for module 13 and selectedRooms on ACTION_UP.
        id_title_room.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                try {
                    log.print("id_title_room onTouch view " );
                    if( v == null) {
                        log.print("id_title_room onTouch view is null" );
                        return false;
                    }

                    if(mTopBarContainer.isSwiping()) {
                        log.print("id_title_room onTouch view is Swiping" );
                        return false;
                    }

                    int action = event.getAction();

                    if( mCore.m_nCurrModule == 13 ){
                        TCLMainModule module = (TCLMainModule) mApp.getModuleManager().getModule(13);
                        module.onTouch(6, action);

                    }else {
                        if (action == MotionEvent.ACTION_UP) {
                            selectedRooms();
                        }
                    }
                } catch (Exception e){
                    return false;
                }
                return true;
            }
        });

        ModuleManager moduleManager = mApp.getModuleManager();
        // When module 2 is on top the room-menu title is shown. Otherwise the cached texts are put
        // back into the freshly inflated views, which start out empty after a re-init.
        if(moduleManager != null && moduleManager.getTopRunning() == 2) {
            showRoomTitle();
        } else {
            hideRoomTitle();
            if(!TextUtils.isEmpty(tvRoomName)) {
                setRoomName(tvRoomName);
            }
            if(!TextUtils.isEmpty(tvNowPlaying)) {
                setNowPlaying(tvNowPlaying, false);
            }
        }
    }

    /**
     * The module and its text are stored at once, but the refresh is posted to the handler's
     * thread. There it re-reads the running room's metadata and calls setData outside kiosk mode.
     * Any exception here is swallowed.
     */
    public void setNowPlayingModule(final int moduleId, final String now_playing) {
        try {
            mModuleID = moduleId;
            tvNowPlayingModule = now_playing;

            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!KioskHelper.getInstance().isKiosk()) {
                        ITCData.Meta_Data meta_data = mCore.m_pRoomManager.GetMetaData(mCore.m_nRunRoomID);
                        setData(meta_data);
                    }
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * The text is chosen in this order: the module override, then a cleared label when
     * disconnected or when metadata or device data is missing, then a label built from device
     * type. Each early exit clears tvNowPlaying so a later init does not restore stale text. The
     * metadata is stored before the parser check, so selectedNowPlay can still use it.
     */
    public void setData(ITCData.Meta_Data	meta_data){

        m_pMetaData = meta_data;

        if(mCore.mDBParser == null){
            log.print("[setData] TitleBar is null. return");
            return;
        }
        m_nTitleRoomID  = mCore.m_nRunRoomID;

        TC_CoreModel.Room pRoom = mCore.mDBParser.getRoomData(m_nTitleRoomID);
        if(pRoom == null){
            log.e("[setData] roomData is null. return");
            return;
        }

        log.debug("[setData] room_name : " + pRoom.info.obj.name);
        if (mCore.mDBParser.getFirmwareType() == 1) {
            id_title_room.setText("");
        } else {
            setRoomName(pRoom.info.obj.name);
        }

        // While a module of type 2 runs, the default title is hidden whatever the room name.
        if ( HDACommonUtils.isRunningModuleType(2) ) {
            id_title_default_container.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(tvNowPlayingModule)) {
            log.print("[setData] tvNowPlayingModule : " + tvNowPlayingModule);
            setNowPlaying(tvNowPlayingModule, false);
            id_title_now_playing_container.setVisibility(View.VISIBLE);
            return;
        }

        // A count above 4 (five or more) empties and hides the label.
        if ( mCore.m_nDisconnectCnt > 4) {
            log.print("[setData] Disconnect Network while over 2 minutes");

            tvNowPlaying = "";
            id_title_now_playing.setText(tvNowPlaying);
            id_title_now_playing_container.setVisibility(View.GONE);
            log.print("delete icon setImageBitmap(null)");
            return;
        }

        if (m_pMetaData == null) {
            log.print("[setData] Exception return : m_pMain.m_pMetaData==null");
            tvNowPlaying = "";
            id_title_now_playing.setText(tvNowPlaying);
            id_title_now_playing_container.setVisibility(View.GONE);
            return;
        }
        log.debug("[setData] m_nTitleRoomID:" + m_nTitleRoomID + " m_nRunRoomID:" + mCore.m_nRunRoomID);
        if(m_nTitleRoomID != mCore.m_nRunRoomID) {
            log.print("m_nTitleRoomID = m_nCurrRoomID:" + mCore.m_nRunRoomID );
            m_nTitleRoomID = mCore.m_nRunRoomID;
            m_nTitleDeviceID = m_pMetaData.nDeviceID;
            tvNowPlaying = "";
            id_title_now_playing.setText(tvNowPlaying);
            id_title_now_playing_container.setVisibility(View.GONE);
            return;
        }

        log.debug("[setData] Title Play Info Start m_pMain.m_nTitleDeviceID:" + m_nTitleDeviceID + " m_pMain.m_pMetaData.nDeviceID:" + this.m_pMetaData.nDeviceID);


        m_pDeviceData = mCore.mDBParser.getDeviceData(m_nTitleRoomID, m_pMetaData.nDeviceID);
        log.debug("[setData] m_pDeviceData:" + m_pDeviceData);
        if(m_pDeviceData == null) {
            tvNowPlaying = "";
            id_title_now_playing.setText(tvNowPlaying);
            id_title_now_playing_container.setVisibility(View.GONE);
            return;
        }
        log.print("[setData] m_pDeviceData.type:" + m_pDeviceData.type);
        log.print("[setData] m_pDeviceData.name:" + m_pDeviceData.name);

        String strPlayingText = "";
        id_title_now_playing_container.setVisibility(View.VISIBLE);

        // Type 0 shows the device name after a leading space, for example "TV" becomes " TV". Each
        // label here starts with that space.
        if(m_pDeviceData.type == 0) {
            strPlayingText = " " + m_pDeviceData.name;
            m_nTitleDeviceID = m_pMetaData.nDeviceID;

        } else if(m_pDeviceData.type == 1) {
            // Flag 3 gives a fixed label. Flag 4 maps the service index from the device name to an
            // SNP-1 label. Flag 17 delegates to setDataSNP2. Any other flag uses the name.
            int flag = mCore.getModuleFlag(m_pDeviceData);

            if( flag == 3 ) { 		// iPod
                strPlayingText = " iPod";
            } else if( flag == 4 ) { 	// SNP
                // Index 3 and any unlisted index fall to default and leave the text empty. The
                // container stays visible with a blank label.
                switch( mCore.GetSNPServiceIdxByString(m_pDeviceData.name)) {
                    case 0:
                        strPlayingText = " SNP-1 \u2022 Pandora";
                        break;
                    case 1:
                        strPlayingText = " SNP-1 \u2022 My Music";
                        break;
                    case 2:
                        strPlayingText = " SNP-1 \u2022 vTuner";
                        break;
                    case 4:
                        strPlayingText = " SNP-1 \u2022 Rhapsody";
                        break;
                    case 5:
                        strPlayingText = " SNP-1 \u2022 SiriusXM";
                        break;
                    default:
                        break;
                }
            } else if (flag == 17) { // SNP-2
                strPlayingText = setDataSNP2();

            } else { 				// any devices
                strPlayingText = " " + m_pDeviceData.name;
            }

            // The device ID is recorded for both types, so doNowPlaying can tell whether the
            // tapped label matches the running device. Other types leave it unchanged and the text
            // empty.
            m_nTitleDeviceID = m_pMetaData.nDeviceID;
        }

        if( id_title_now_playing != null){
            setNowPlaying(strPlayingText, false);
        }
    }

    /**
     * Finds the current device in the room's device list by ID. If its first two-way object has a
     * non-empty param, that param names the service; otherwise the device name does. Index 4 uses
     * a different label than SNP-1, and 7 and 9 are added. A null room or empty two-way list
     * throws before the switch and returns the empty string.
     */
    private String setDataSNP2() {
        String strPlayingText = "";
        try {
            log.print(String.format("*---setDataSNP2() :[%d][%s]- start",
                    m_pMetaData.nDeviceID, m_pDeviceData.name));
            String note_sub = null;
            boolean makeName = false;
            TC_CoreModel.Room pRoom = mCore.mDBParser.getRoomData(m_nTitleRoomID);
            for (int seq = 0; seq < pRoom.devices.size(); seq++) {
                if (m_pDeviceData.id == pRoom.devices.get(seq).obj.id) {
                    note_sub = pRoom.devices.get(seq).obj.two_way_obj.get(0).param;

                    log.print("766 [setDataSNP2] find Device:" + note_sub);
                    makeName = !TextUtils.isEmpty(note_sub);

                    break;
                }
            }
            int nServIdx = makeName ?
                    mCore.GetSNPServiceIdxByString(note_sub) :
                    mCore.GetSNPServiceIdxByString(m_pDeviceData.name);

            switch (nServIdx) {
                case 0:
                    strPlayingText = " SNP-2 \u2022 Pandora";
                    break;
                case 1:
                    strPlayingText = " SNP-2 \u2022 My Music";
                    break;
                case 2:
                    strPlayingText = " SNP-2 \u2022 vTuner";
                    break;
                case 4:
                    strPlayingText = " SNP-2 \u2022 Napster";
                    break;
                case 5:
                    strPlayingText = " SNP-2 \u2022 SiriusXM";
                    break;
                case 7:
                    strPlayingText = " SNP-2 \u2022 Windows Media";
                    break;
                case 9:
                    strPlayingText = " SNP-2 \u2022 Deezer";
                    break;
                default:
                    break;
            }
            log.print("*---setDataSNP2() - end");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strPlayingText;
    }
    /**
     * Public entry for a room-title tap. It beeps, closes the intercom, and then either starts the
     * device check screen when debug.mod exists in external storage, or, when the parser option is
     * non-zero, quits module 18 and starts the rooms module.
     */
    public void selectedRooms()
    {
        log.D("TCT-4331 TitleBar Room Button Click");
        mCore.PlayHapticBeep();

        mApp.getModuleManager().closeIntercomModule();

        log.print("[selectedRooms] Start");

        File file = new File(StorageHelper.getExternalDir(), "debug.mod");

        if (file.exists())
        {
            log.print("[selectedRooms] Start LCD Check Program.");
            Intent intent = new Intent(mApp, DeviceCheckActivity.class);
            ClassCommon.startNewActivity(mApp, intent);
            return;
        }

        if(mCore.mDBParser.getOption() == 0) {
            log.print("[MODULE_ROOMS] mDBParser.getOption() = 0");
            return;
        }

        // The flag is cleared before the rooms module starts, and module 18 is quit before it.
        mCore.m_bSelectRooms = false;
        mApp.getModuleManager().quitModule(18);
        mCore.StartRoomsModule();
    }


    /**
     * If the override module is already on top, it only reshows that module's now-playing screen.
     * Otherwise RunMetaDevice runs on a worker thread with the stored metadata's device ID. A null
     * m_pMetaData throws in the logging, so nothing runs and no beep plays.
     */
    private void selectedNowPlay()
    {
        try {
            log.print("[selectedNowPlay] m_nCurrDeviceID:" + mCore.m_nRunDeviceID);
            log.print("[selectedNowPlay] m_nCurrModule:" + mCore.m_nCurrModule);
            log.print("[selectedNowPlay] m_pMetaData.nDeviceID:" + m_pMetaData.nDeviceID);
            log.print("[selectedNowPlay] tvNowPlayingModule:" + tvNowPlayingModule);
            log.print("[selectedNowPlay] mModuleID:" + mModuleID);

            ModuleManager moduleManager = mApp.getModuleManager();
            int topRunning = moduleManager.getTopRunning();
            if (mModuleID != -1 && topRunning == mModuleID) {
                mCore.PlayHapticBeep();
                moduleManager.ShowNowPlaying(mModuleID);
                return;
            }
            mCore.PlayHapticBeep();
            setThreadRunnable(new Runnable() {
                @Override
                public void run() {
                    ITCData.RunMetaData runMetaData = new ITCData.RunMetaData();
                    runMetaData.nDeviceID = m_pMetaData.nDeviceID;
                    mCore.RunMetaDevice(runMetaData);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The name is cached at once, but a label that already matches it ignoring case skips the
     * refit.
     */
    private void setRoomName(final String room_name) {
        tvRoomName = room_name;
        final String roomname1 = (String) id_title_room.getText();

        if (TextUtils.isEmpty(roomname1) || !roomname1.equalsIgnoreCase(room_name)) {
            setThreadRunnable(new Runnable() {
                @Override
                public void run() {
                    float size;
                    int max_width = mRoomNameWidth;
                    do {
                        // The width starts one pixel below mRoomNameWidth and shrinks by one each
                        // pass. Since maxFontSize is above minFontSize, the loop stops once
                        // getFontSize returns a size no larger than maxFontSize. Example: if the
                        // first call already fits, max_width ends at 299 for a 300 px start.
                        size = mApp.getFontSize(room_name, typeFace, --max_width);
                    } while (!(size <= minFontSize) && !(maxFontSize >= size));

                    final int finalMax_width = max_width;
                    mUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A later setRoomName call changes tvRoomName, so an older worker's
                            // result fails this check and is dropped. The layout width adds the
                            // left padding so the fitted text width is kept. The padding rule is
                            // re-applied after the text.
                            if (id_title_room != null && TextUtils.equals(room_name, tvRoomName)) {
                                // include the left padding in the width
                                int final_max_width = finalMax_width + id_title_room.getPaddingLeft();
                                ViewGroup.LayoutParams params = id_title_room.getLayoutParams();
                                if (params == null) {
                                    id_title_room.setLayoutParams(new ViewGroup.LayoutParams(final_max_width,
                                            ViewGroup.LayoutParams.MATCH_PARENT));
                                } else {
                                    params.width = final_max_width;
                                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                                }
                                id_title_room.setText(room_name);
                                id_title_room.requestLayout();
                                if (TCApp.getDensityDpi() <= DisplayMetrics.DENSITY_MEDIUM) {
                                    id_title_room.setPadding((int) ClassCommon.dpChangeToPx(20), 0, 0, 0);
                                } else {
                                    id_title_room.setPadding((int) ClassCommon.dpChangeToPx(10), 0, 0, 0);
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * The text is stored before the module check, so a hidden title still has it for the next
     * init. Each worker fits its own text and applies it only while it is still the newest, so a
     * newer call's text wins.
     */
    public void setNowPlaying(final String now_playing, final boolean isKiosk) {
        tvNowPlaying = now_playing;
        final String nowplaying1 = (String) id_title_now_playing.getText();
        log.print("setNowPlaying() nowplaying : " + tvNowPlaying + ", nowplaying1 ; " + nowplaying1);

        // The text is cached before this check, so a hidden label can still be restored by init.
        if(HDACommonUtils.isRunningModuleType(2)) {
            id_title_now_playing_container.setVisibility(View.INVISIBLE);
            return;
        }
        // Text equal to the current label, ignoring case, skips the refit entirely.
        if (TextUtils.isEmpty(nowplaying1) || !nowplaying1.equalsIgnoreCase(tvNowPlaying)) {
            setThreadRunnable(new Runnable() {
                @Override
                public void run() {
                    float size;
                    int max_width = mNowPlayingWidth;
                    // This uses the same one-pixel shrink loop as setRoomName, starting from
                    // mNowPlayingWidth. Unlike the room name, the final size found is also applied
                    // directly as the label's pixel size.
                    do {
                        size = mApp.getFontSize(now_playing, typeFace, --max_width);
                        log.print("setNowPlaying() max_width : " + max_width + ", size ; " + size);
                    } while (!(size <= minFontSize) && !(maxFontSize >= size));

                    final float finalSize = size;
                    final int finalMax_width = max_width;
                    mUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (id_title_now_playing != null && TextUtils.equals(now_playing, tvNowPlaying)) {
                                int final_max_width = finalMax_width + id_title_now_playing.getPaddingRight();
                                ViewGroup.LayoutParams params = id_title_now_playing.getLayoutParams();
                                if (params == null) {
                                    id_title_now_playing.setLayoutParams(new ViewGroup.LayoutParams(final_max_width, ViewGroup.LayoutParams.MATCH_PARENT));
                                } else {
                                    params.width = final_max_width;
                                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                                }
                                id_title_now_playing.setTextSize(TypedValue.COMPLEX_UNIT_PX, finalSize);
                                id_title_now_playing.setText(now_playing);
                                log.print("setNowPlaying() height : " + ViewGroup.LayoutParams.MATCH_PARENT + ", width : " + final_max_width + ", size : " + finalSize + ", " +
                                        "tvNowPlaying : " + tvNowPlaying);
                                if (TCApp.getDensityDpi() <= DisplayMetrics.DENSITY_MEDIUM) {
                                    id_title_now_playing.setPadding(0, 0, (int) ClassCommon.dpChangeToPx(20), 0);
                                } else {
                                    id_title_now_playing.setPadding(0, 0, (int) ClassCommon.dpChangeToPx(10), 0);
                                }
                                // setData and init always pass false, so only a caller passing
                                // true hides the "now playing" title label.
                                if (isKiosk) {
                                    id_title_now_playing_title.setVisibility(View.GONE);
                                } else {
                                    id_title_now_playing_title.setVisibility(View.VISIBLE);
                                }
                                id_title_now_playing_container.setVisibility(VISIBLE);
                                id_title_now_playing_container.requestLayout();
                            }
                        }
                    });

                }
            });
        }
    }

    /**
     * With two pool threads, fits from successive calls may finish out of order. That is why each
     * posted result checks that its text is still the newest.
     */
    public void setThreadRunnable(Runnable runnable) {
        mExecutorService.submit(runnable);
    }

    public void KillUiTimer(int what) {
        if (mUiHandler != null) {
            mUiHandler.removeMessages(what);
        }
    }

    /**
     * Any pending message with the same code is removed first, so only one timer per code is ever
     * waiting. Example: two calls with code 107 and a 500 ms delay a moment apart run setData
     * once, with the second object.
     */
    public void SetUiTimer(int what, int delayTime, Object obj) {
        KillUiTimer(what);
        if (mUiHandler != null) {
            Message msg = Message.obtain();
            msg.what = what;
            msg.obj = obj;
            mUiHandler.sendMessageDelayed(msg, delayTime);
        }
    }

    /**
     * Only code 107 is handled: it applies the message's metadata through setData outside kiosk
     * mode. Other codes are ignored, and exceptions are printed.
     */
    private void handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case 107:
                    if (!KioskHelper.getInstance().isKiosk()) {
                        setData((ITCData.Meta_Data) msg.obj);
                    }
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * After closing the intercom, it acts only when the shown device differs from the running one,
     * or the current module is 17, 4, 3 or 18, or module 25 with panels. Otherwise a tap does
     * nothing more.
     */
    public void doNowPlaying() {
        TimeCheck.print("[SpeedTest] NowPlaying Click");
        log.print("m_nTitleDeviceID : " + m_nTitleDeviceID + " | mCore.m_nRunDeviceID : " + mCore.m_nRunDeviceID);

        mApp.getModuleManager().closeIntercomModule();
        // a different device, or the same device shown in one of these modules
        if (m_nTitleDeviceID != mCore.m_nRunDeviceID
                || mCore.m_nCurrModule == 17
                || mCore.m_nCurrModule == 4
                || mCore.m_nCurrModule == 3
                || mCore.m_nCurrModule == 18
                || (mCore.m_nCurrModule == 25 && mCore.mDBParser.get_panel_cnt() != 0)) {
            // Module 18 is quit before the page reset and the now-playing start. When panels
            // exist, module 25 is reset to page 0 so it reopens at its first page.
            mApp.getModuleManager().quitModule(18);
            try { // reset to the first page
                if(mCore.mDBParser.get_panel_cnt() != 0){
                    NormalDeviceMainModule2 normalDeviceMainModule2 = (NormalDeviceMainModule2) mApp.getModuleManager().getModule(25);
                    normalDeviceMainModule2.nActivePage = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            selectedNowPlay();
        }
    }

    /**
     * It holds the view through a weak reference, so queued messages do not keep a detached bar
     * alive. Messages arriving after the view is collected are dropped.
     */
    private static class UIHandler extends Handler {
        private final WeakReference<TitleBar> mTitleBar;

        public UIHandler(TitleBar titleBar) {
            super();
            mTitleBar = new WeakReference<TitleBar>(titleBar);
        }

        @Override
        public void handleMessage(Message msg) {
            TitleBar titleBar = mTitleBar.get();
            if (titleBar != null) {
                titleBar.handleMessage(msg);
            }
        }
    }
}
