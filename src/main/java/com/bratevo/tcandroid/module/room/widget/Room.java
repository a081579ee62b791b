/*
 * Shows one room as a card (name, background image and color, now-playing icon, link badge) and
 * runs its volume, light-off and power-off controls. setRoomInfo must run first: it binds pMain
 * and the room and volume managers, then draws the card and registers two listeners that
 * onDetachedFromWindow removes again. Room-wide refreshes (UpdateRoomInfo, OnRecv) and setRoomInfo
 * all route through setNowPlaying and hideVolume, which recompute which top buttons are visible or
 * enabled. The volume panel is a Volume child created by showVolume after a background load; while
 * it exists, mVolume is non-null, light and power are disabled, and a one-second timer closes it
 * after three idle ticks unless volume input resets the count. Light-off and power-off send
 * commands 2 and 3 through pMain, and results come back as OnRecv cases 2 and 3.
 */
package com.bratevo.tcandroid.module.room.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.data.TC_CoreModel;
import com.bratevo.tcandroid.module.room.RoomMainModule;
import com.bratevo.tcandroid.module.room.RoomManager;
import com.bratevo.tcandroid.module.room.data.CRoomInfo;
import com.bratevo.tcandroid.module.room.data.ResultData;
import com.bratevo.tcandroid.module.volume.VolumeManager;
import com.bratevo.tcandroid.module.volume.data.VolumeInfo;
import com.bratevo.tcandroid.utils.BitmapUtil;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.utils.StorageHelper;
import com.bratevo.tcandroid.utils.TimeCheck;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Card view for one room; every click handler and listener reads pMain, roomInfo and the managers,
 * so setRoomInfo with a non-null room must run before the card is used.
 */
public class Room extends FrameLayout {
    private static final Logger log = new Logger(Room.class.getSimpleName(), Logger.Levels.ERROR);

    private ImageButton id_room_module_room_link;
    private ImageButton id_room_module_room_container_top_vol;
    private ImageButton id_room_module_room_container_top_light;
    private ImageButton id_room_module_room_container_top_power;
    private TextView id_room_module_room_name;
    private View id_room_module_room_link_container;
    private ImageView id_room_module_room_nowplaying;
    /**
     * Decoded now-playing icon; set from the matched menu button's image file and cleared to null
     * when no device is playing or no image matches.
     */
    private Bitmap nowplaying;
    /**
     * Badge bitmap last composed by setLinkState, either the plain link image or the wider
     * "Linked" pill.
     */
    private Bitmap bmLink;

    private FrameLayout id_room_module_room_content;
    private View id_room_module_room_container;
    private ImageView id_room_module_ok;
    private ProgressBar id_room_module_pb_wait;

    /**
     * pRoomManager and volumeManager are copied from pMain.mCore in setRoomInfo and stay null
     * until then.
     */
    private RoomManager pRoomManager;
    private VolumeManager volumeManager;
    private RoomMainModule pMain;
    /**
     * Room shown by this card; its color and work device id are rewritten by setNowPlaying.
     */
    private CRoomInfo roomInfo;
    private Typeface typeFace = null;

    /**
     * Single-thread scheduler that exists only while the volume panel is open; startTimer creates
     * it and stopTimer shuts it down and clears it.
     */
    private ScheduledExecutorService m_timer = null;

    /**
     * Idle ticks counted by the timer thread; the panel closes once this reaches 3, and every
     * volume input sets it back to 0.
     */
    private int m_iCloseCount = 0;

    /**
     * Open volume panel, or null when closed; most click handlers test this first so that a tap
     * while the panel is open just closes it.
     */
    private Volume mVolume;

    /**
     * Current link state from the status bar data; 1 selects the wide "Linked" badge, any other
     * value the single link icon.
     */
    private int mLinkState = 0;

    private TCApp mApp;

    /**
     * True when the volume info for this room reports type 0; set while matching the now-playing
     * device and again when the panel opens.
     */
    public boolean isCurrentOneWayVolume = false;

    /**
     * Cached now-playing device id; MAX_VALUE guarantees the first setNowPlaying call never
     * matches it and returns early, and -1 means nothing is playing.
     */
    private int mDeviceID = Integer.MAX_VALUE;

    public Room(Context context) {
        this(context, null);
    }

    public Room(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The app instance is fetched before init because init inflates the layout and loads the font
     * with it.
     */
    public Room(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mApp = TCApp.getInstance();
        init();
    }

    /**
     * Undoes the two registrations made in setRoomInfo; pMain is dereferenced here, so the card is
     * expected to have been bound before it is detached.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        log.print("onDetachedFromWindow() ");
        pMain.unregisterRoomActionListener(mRoomActionListener);
        pMain.unregisterRoomUpdateListener(mRoomUpdateListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        TimeCheck.print("[SpeedTest] Room Show");
    }

    /**
     * Inflates the card layout into this view, keeps references to its parts, attaches the click
     * handlers and sizes everything through setLayoutSize.
     */
    public void init() {
        log.D("TCT-4331 RoomWidget init start");

        // Inflating with this as root attaches the layout as a child, so the returned view is this
        // card and the later lookups search the inflated tree.
        View view = View.inflate(mApp, R.layout.rooms_module_page_item, this);
        log.D("TCT-4331 RoomWidget init 1");

        typeFace = ClassCommon.getFont(mApp);

        // Resets the cached device so the next setNowPlaying call always runs its full lookup.
        mDeviceID = Integer.MAX_VALUE;
        log.D("TCT-4331 RoomWidget init 2");

        // The top bar consumes every touch it receives; on finger-up it passes -1 to
        // pMain.HideVolume, and the HideVolume callback below closes any open panel whose room id
        // differs from the id passed.
        view.findViewById(R.id.id_room_module_room_container_top).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                log.print("action " + action);
                if (action == MotionEvent.ACTION_UP) {
                    pMain.HideVolume(-1);
                }
                return true;
            }
        });

        id_room_module_room_name = (TextView) view.findViewById(R.id.id_room_module_room_name);
        id_room_module_room_name.setTypeface(typeFace);
        // With the panel open a tap only closes it; otherwise it beeps and hands code 501 and the
        // room to pMain.SetUiTimer, the same call the content area makes.
        id_room_module_room_name.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mVolume != null) {
                    hideVolume();
                } else {
                    pMain.mCore.PlayHapticBeep();
                    log.D("TCT-4331 Room send HandleMessage MSG_ROOMS_ROOM_CLICK start. room_name");
                    pMain.SetUiTimer(501, 0, roomInfo);
                    log.D("TCT-4331 Room send HandleMessage MSG_ROOMS_ROOM_CLICK end. room_name");
                }
            }
        });
        log.D("TCT-4331 RoomWidget init 3");

        id_room_module_room_link_container = view.findViewById(R.id.id_room_module_room_link_container);
        // The link container itself does not take clicks; the link button inside it has its own
        // handler.
        id_room_module_room_link_container.setClickable(false);

        id_room_module_room_container_top_vol = (ImageButton) view.findViewById(R.id.id_room_module_room_container_top_vol);
        // Starts disabled; it is enabled only when the room has volume control and the now-playing
        // icon is visible, or when the matched device has type 0.
        id_room_module_room_container_top_vol.setEnabled(false);
        // Toggles the panel: opens it when closed, closes it when open.
        id_room_module_room_container_top_vol.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pMain.mCore.PlayHapticBeep();

                if (mVolume == null)
                    showVolume();
                else
                    hideVolume();
            }
        });

        id_room_module_room_container_top_light = (ImageButton) view.findViewById(R.id.id_room_module_room_container_top_light);
        // A tap while the panel is open closes it instead of sending the light-off request.
        id_room_module_room_container_top_light.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVolume != null) {
                    hideVolume();
                } else {
                    RequestLightOff();
                }
            }
        });

        id_room_module_room_container_top_power = (ImageButton) view.findViewById(R.id.id_room_module_room_container_top_power);
        // Same rule as the light button: close the panel first, otherwise send the power-off
        // request.
        id_room_module_room_container_top_power.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVolume != null) {
                    hideVolume();
                } else {
                    RequestPowerOff();
                }
            }
        });

        id_room_module_room_link = (ImageButton) view.findViewById(R.id.id_room_module_room_link);
        // Ignored unless the room has a link page; then it beeps and hands code 503 and the room
        // to pMain.SetUiTimer.
        id_room_module_room_link.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (roomInfo != null && roomInfo.isHaveLinkPage()) {
                    pMain.mCore.PlayHapticBeep();

                    log.D("TCT-4331 Room send HandleMessage MSG_ROOMS_LINK_BTN_CLICK start.");
                    pMain.SetUiTimer(503, 0, roomInfo);
                    log.D("TCT-4331 Room send HandleMessage MSG_ROOMS_LINK_BTN_CLICK end.");
                }
            }
        });

        id_room_module_room_content = (FrameLayout) view.findViewById(R.id.id_room_module_room_content);
        // Taps on the card body close an open panel or otherwise send code 501, like the room name
        // does.
        id_room_module_room_content.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVolume != null) {
                    hideVolume();
                } else {
                    pMain.mCore.PlayHapticBeep();

                    log.D("TCT-4331 Room send HandleMessage MSG_ROOMS_ROOM_CLICK start. room_content");
                    pMain.SetUiTimer(501, 0, roomInfo);
                    log.D("TCT-4331 Room send HandleMessage MSG_ROOMS_ROOM_CLICK end. room_content");
                }
            }
        });

        id_room_module_ok = (ImageView) view.findViewById(R.id.id_room_module_ok);

        id_room_module_pb_wait = (ProgressBar) view.findViewById(R.id.id_room_module_pb_wait);

        id_room_module_room_container = view.findViewById(R.id.id_room_module_room_container);

        id_room_module_room_nowplaying = (ImageView) view.findViewById(R.id.id_room_module_room_nowplaying);
        // Unlike the other handlers this one does not check the panel state; it always beeps and
        // sends code 502 with the room.
        id_room_module_room_nowplaying.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pMain.mCore.PlayHapticBeep();

                log.D("TCT-4331 Room send HandleMessage MSG_ROOMS_NOWPLAYING_CLICK start.");
                pMain.SetUiTimer(502, 0, roomInfo);
                log.D("TCT-4331 Room send HandleMessage MSG_ROOMS_NOWPLAYING_CLICK end.");
            }
        });

        setLayoutSize(view);
        log.D("TCT-4331 RoomWidget init end");
    }

    /**
     * Sizes each part by scaling a design value n against the screen width as width * n /
     * REFERENCE_WIDTH, truncated to int; with a screen twice as wide as the reference, 58 becomes
     * 116 px. Any view missing from the layout is skipped.
     */
    public void setLayoutSize(View view) {
        log.D("TCT-4331 RoomWidget setLayoutSize start");


        View id_room_module_room_border = view.findViewById(R.id.id_room_module_room_border);
        if (id_room_module_room_border != null) {
        log.D("TCT-4331 RoomWidget setLayoutSize 1");

            ViewGroup.LayoutParams rParam = id_room_module_room_border.getLayoutParams();
            int height;
            // Screens reported as over the 2x ratio get a shorter card border, 320 instead of 353
            // design units.
            if(TCApp.isOverRatio2X()){
                height = (int) (TCApp.getWidth() * 320.0 / TCApp.REFERENCE_WIDTH);
            }else{
                height = (int) (TCApp.getWidth() * 353.0 / TCApp.REFERENCE_WIDTH);
            }
            rParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
            rParam.height = height;
            id_room_module_room_border.setLayoutParams(rParam);
        log.D("TCT-4331 RoomWidget setLayoutSize 2");


            View id_room_module_room_container_topspace = view.findViewById(R.id.id_room_module_room_container_topspace);
            if (id_room_module_room_container_topspace != null) {
        log.D("TCT-4331 RoomWidget setLayoutSize 3");

                ViewGroup.LayoutParams sParam = id_room_module_room_container_topspace.getLayoutParams();
                int h;
                // The gap above the top bar shrinks the same way on such screens, 8 instead of 11
                // units.
                if(TCApp.isOverRatio2X()){
                    h = (int) (TCApp.getWidth() * 8.0 / TCApp.REFERENCE_WIDTH);
                }else {
                    h =(int) (TCApp.getWidth() * 11.0 / TCApp.REFERENCE_WIDTH);
                }
                sParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
                sParam.height = h;
                id_room_module_room_container_topspace.setLayoutParams(sParam);
        log.D("TCT-4331 RoomWidget setLayoutSize 4");

            }


            View id_room_module_room_container_top = view.findViewById(R.id.id_room_module_room_container_top);
            if (id_room_module_room_container_top != null) {
        log.D("TCT-4331 RoomWidget setLayoutSize 5");

                ViewGroup.LayoutParams param = id_room_module_room_container_top.getLayoutParams();
                param.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // The top bar is 58 units tall and the three buttons below are 58 units square, so
                // they fill its height.
                param.height = (int) (TCApp.getWidth() * 58.0 / TCApp.REFERENCE_WIDTH);
                id_room_module_room_container_top.setLayoutParams(param);
        log.D("TCT-4331 RoomWidget setLayoutSize 6");

                View space_left = id_room_module_room_container_top.findViewById(R.id.id_room_module_room_container_top_space_left);
                if (space_left != null) {
        log.D("TCT-4331 RoomWidget setLayoutSize 7");

                    param = space_left.getLayoutParams();
                    // Side spacers are 10 units wide each.
                    param.width = (int) (TCApp.getWidth() * 10.0 / TCApp.REFERENCE_WIDTH);
                    param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    space_left.setLayoutParams(param);
        log.D("TCT-4331 RoomWidget setLayoutSize 8");

                }

                View space_right = id_room_module_room_container_top.findViewById(R.id.id_room_module_room_container_top_space_right);
                if (space_left != null) {
        log.D("TCT-4331 RoomWidget setLayoutSize 9");

                    param = space_right.getLayoutParams();
                    param.width = (int) (TCApp.getWidth() * 10.0 / TCApp.REFERENCE_WIDTH);
                    param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    space_right.setLayoutParams(param);
        log.D("TCT-4331 RoomWidget setLayoutSize 10");

                }

                View vol = id_room_module_room_container_top.findViewById(R.id.id_room_module_room_container_top_vol);
                if (vol != null) {
        log.D("TCT-4331 RoomWidget setLayoutSize 11");

                    param = vol.getLayoutParams();
                    param.width = param.height = (int) (TCApp.getWidth() * 58.0 / TCApp.REFERENCE_WIDTH);
                    vol.setLayoutParams(param);
        log.D("TCT-4331 RoomWidget setLayoutSize 12");

                }

                View light = id_room_module_room_container_top.findViewById(R.id.id_room_module_room_container_top_light);
                if (light != null) {
        log.D("TCT-4331 RoomWidget setLayoutSize 13");

                    param = light.getLayoutParams();
                    param.width = param.height = (int) (TCApp.getWidth() * 58.0 / TCApp.REFERENCE_WIDTH);
                    light.setLayoutParams(param);
        log.D("TCT-4331 RoomWidget setLayoutSize 14");

                }

                View power = id_room_module_room_container_top.findViewById(R.id.id_room_module_room_container_top_power);
                if (power != null) {
        log.D("TCT-4331 RoomWidget setLayoutSize 15");

                    param = power.getLayoutParams();
                    param.width = param.height = (int) (TCApp.getWidth() * 58.0 / TCApp.REFERENCE_WIDTH);
                    power.setLayoutParams(param);
        log.D("TCT-4331 RoomWidget setLayoutSize 16");

                }
            }


            View id_room_module_room_container_bottom = view.findViewById(R.id.id_room_module_room_container_bottom);
            if (id_room_module_room_container_bottom != null) {
        log.D("TCT-4331 RoomWidget setLayoutSize 17");

                ViewGroup.LayoutParams param = id_room_module_room_container_bottom.getLayoutParams();
                param.width = ViewGroup.LayoutParams.MATCH_PARENT;
                param.height = (int) (TCApp.getWidth() * 58.0 / TCApp.REFERENCE_WIDTH);
                id_room_module_room_container_bottom.setLayoutParams(param);
        log.D("TCT-4331 RoomWidget setLayoutSize 18");

                // Only a left padding of 4 units is applied to the bottom bar.
                id_room_module_room_container_bottom.setPadding((int) (TCApp.getWidth() * 4.0 / TCApp.REFERENCE_WIDTH), 0, 0, 0);
        log.D("TCT-4331 RoomWidget setLayoutSize 19");

                // At this point the field still holds the view found in init; it is then looked up
                // again inside the bottom container and replaced, becoming null if that container
                // does not hold it.
                if (id_room_module_room_nowplaying != null) {
                    id_room_module_room_nowplaying.setBackgroundColor(Color.BLACK);
        log.D("TCT-4331 RoomWidget setLayoutSize 20");

                }

                id_room_module_room_nowplaying = (ImageView) id_room_module_room_container_bottom.findViewById(R.id.id_room_module_room_nowplaying);
                if (id_room_module_room_nowplaying != null) {
        log.D("TCT-4331 RoomWidget setLayoutSize 21");

                    param = id_room_module_room_nowplaying.getLayoutParams();
                    // The now-playing icon is sized 75 by 50 units.
                    param.width = (int) (TCApp.getWidth() * 75.0 / TCApp.REFERENCE_WIDTH);
                    param.height = (int) (TCApp.getWidth() * 50.0 / TCApp.REFERENCE_WIDTH);
                    id_room_module_room_nowplaying.setLayoutParams(param);
        log.D("TCT-4331 RoomWidget setLayoutSize 22");

                }
            }
        }

        if (id_room_module_room_link_container != null) {
        log.D("TCT-4331 RoomWidget setLayoutSize 23");

            ViewGroup.LayoutParams param = id_room_module_room_link_container.getLayoutParams();
            int height;
            // The link row is 60 units tall, scaled against the reference height in landscape and
            // against the reference width in portrait.
            if (TCApp.isOrientationLandscape()) {
                height = (int) (TCApp.getHeight() * 60.0 / TCApp.REFERENCE_HEIGHT);
            } else {
                height = (int) (TCApp.getWidth() * 60.0 / TCApp.REFERENCE_WIDTH);
            }
            param.width = ViewGroup.LayoutParams.MATCH_PARENT;
            param.height = height;
            id_room_module_room_link_container.setLayoutParams(param);
        log.D("TCT-4331 RoomWidget setLayoutSize 24");
        }


        if (id_room_module_ok != null) {
            log.D("TCT-4331 RoomWidget setLayoutSize 25");

            // The done icon is a quarter of the 353-unit card height; with a screen twice the
            // reference width, 353 gives 706 px and 0.25 * 706 = 176.5, truncated to 176.
            int size = (int) (TCApp.getWidth() * 353.0 / TCApp.REFERENCE_WIDTH);

            double dSize = 0.25 * size;
            size = (int) dSize;

            ViewGroup.LayoutParams param = id_room_module_ok.getLayoutParams();
            // Existing layout params are changed in place; only a view without params gets new
            // ones set.
            if (param != null) {
                param.width = size;
                param.height = size;
                log.D("TCT-4331 RoomWidget setLayoutSize 26");
            } else {
                id_room_module_ok.setLayoutParams(new ViewGroup.LayoutParams(size, size));
                log.D("TCT-4331 RoomWidget setLayoutSize 27");
            }
        }

        if (id_room_module_pb_wait != null) {
            // The progress spinner gets the same quarter-card square as the done icon.
            int size = (int) (TCApp.getWidth() * 353.0 / TCApp.REFERENCE_WIDTH);

            double dSize = 0.25 * size;
            size = (int) dSize;

            ViewGroup.LayoutParams param = id_room_module_pb_wait.getLayoutParams();
            if (param != null) {
                param.width = size;
                param.height = size;
                log.D("TCT-4331 RoomWidget setLayoutSize 28");
            } else {
                id_room_module_pb_wait.setLayoutParams(new ViewGroup.LayoutParams(size, size));
                log.D("TCT-4331 RoomWidget setLayoutSize 29");
            }
        }

        log.D("TCT-4331 RoomWidget setLayoutSize end");
    }

    /**
     * Binds the card to pMain and a room, then sets drawables, background, name, link badge,
     * button states and now-playing state, and finally registers the update and action listeners.
     */
    public void setRoomInfo(RoomMainModule pMain, final CRoomInfo roomInfo) {
        log.D("TCT-4331 RoomWidget setRoomInfo start");

        this.pMain = pMain;
        this.pRoomManager = pMain.mCore.m_pRoomManager;
        this.volumeManager = pMain.mCore.m_pVolumeManager;

        // On a null room only pMain and the managers are stored; nothing is drawn and no listener
        // is registered, so roomInfo keeps whatever it held before.
        if (roomInfo == null) {
            return;
        }

        this.roomInfo = roomInfo;

        // Button backgrounds come from the room manager, which supplies the drawables for these
        // resource ids.
        id_room_module_room_container_top_vol.setBackground(pRoomManager.getResourceDrawable(R.drawable.selector_btn_vol_open));
        id_room_module_room_container_top_light.setBackground(pRoomManager.getResourceDrawable(R.drawable.selector_btn_liteoff));
        id_room_module_room_container_top_power.setBackground(pRoomManager.getResourceDrawable(R.drawable.selector_btn_pwr));

        id_room_module_pb_wait.setIndeterminateDrawable(pRoomManager.getResourceDrawable(R.drawable.progress_wait));

        id_room_module_ok.setImageDrawable(pRoomManager.getResourceDrawable(R.drawable.complete));
        log.D("TCT-4331 RoomWidget setRoomInfo 1");

        // Starts from the room's own color; setNowPlaying can later replace it with a color parsed
        // from the icon file name.
        id_room_module_room_container.setBackgroundColor(this.roomInfo.getColor());
        log.D("TCT-4331 RoomWidget setRoomInfo 2");

        ImageView room_bg = (ImageView) id_room_module_room_container.findViewById(R.id.id_room_module_room_bg);
        room_bg.setImageBitmap(pMain.pRoomManager.getRoomImageBitmap(roomInfo.getRoomId()));
        log.D("TCT-4331 RoomWidget setRoomInfo 3");

        // The room name size is already in pixels, computed by pMain.
        id_room_module_room_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, pMain.mRoomNameFontSize);
        log.D("TCT-4331 RoomWidget setRoomInfo 4");
        id_room_module_room_name.setText(roomInfo.getRoomName());
        log.D("TCT-4331 RoomWidget setRoomInfo 5");

        log.print("update() isLink = " + roomInfo.isLink());

        int margeValue = 0;
        View id_room_module_room_link_group = id_room_module_room_link_container.findViewById(R.id.id_room_module_room_link_group);
        int width, height;
        // Badge cells are 48 units square; here landscape scales by width and portrait by height,
        // the opposite of the link row above.
        if (TCApp.isOrientationLandscape()) {
            width = (int) (TCApp.getWidth() * 48.0 / TCApp.REFERENCE_WIDTH);
            height = (int) (TCApp.getWidth() * 48.0 / TCApp.REFERENCE_WIDTH);
        } else {
            width = (int) (TCApp.getHeight() * 48.0 / TCApp.REFERENCE_HEIGHT);
            height = (int) (TCApp.getHeight() * 48.0 / TCApp.REFERENCE_HEIGHT);
        }

        // Cleared first so a room without a link page keeps state 0.
        mLinkState = 0;
        if (roomInfo.isHaveLinkPage()) {
            log.D("TCT-4331 RoomWidget setRoomInfo 6");
            mLinkState = pMain.mCore.m_pStatusBarData.GetDataRoomLinkState(this.roomInfo.getRoomId());
            log.D("TCT-4331 RoomWidget setRoomInfo 7");
            // setLinkState also reads roomInfo's color, so the badge is tinted with the color
            // known at this moment.
            setLinkState(mLinkState);
            log.D("TCT-4331 RoomWidget setRoomInfo 8");
        } else {
            log.D("TCT-4331 RoomWidget setRoomInfo 9");

            // Without a link page the group is one cell wide and the button shows the no-function
            // image.
            ViewGroup.LayoutParams params = id_room_module_room_link_group.getLayoutParams();
            if (params == null) {
                id_room_module_room_link_group.setLayoutParams(new ViewGroup.LayoutParams(width + margeValue, height + margeValue));
                log.D("TCT-4331 RoomWidget setRoomInfo 10");
            } else {
                params.width = (width + margeValue);
                params.height = (height + margeValue);
                log.D("TCT-4331 RoomWidget setRoomInfo 11");
            }

            id_room_module_room_link.setImageResource(R.drawable.nofunction);
            log.D("TCT-4331 RoomWidget setRoomInfo 14");
        }

        // The volume button is disabled up front and re-enabled below only when volume control
        // exists and the now-playing icon ended up visible.
        id_room_module_room_container_top_vol.setEnabled(false);

        // Hidden until the room information reports light control.
        id_room_module_room_container_top_light.setVisibility(View.INVISIBLE);

        if (roomInfo.isHavePowerOpt()) {
            id_room_module_room_container_top_power.setEnabled(true);
        } else {
            id_room_module_room_container_top_power.setEnabled(false);
        }
        log.D("TCT-4331 RoomWidget setRoomInfo 15");

        // Meta data names the device playing in this room; without it the icon is hidden and
        // volume stays disabled.
        ITCData.Meta_Data data = pRoomManager.GetMetaData(this.roomInfo.getRoomId());
        log.D("TCT-4331 RoomWidget setRoomInfo 16");
        if (data != null) {
            log.print("Now Playing nRoomID : " + this.roomInfo.getRoomId() + " nDeviceID : " + data.nDeviceID);
            // setNowPlaying returns early when the device id matches the cached one, so a repeated
            // bind with the same device does not redo the lookup.
            setNowPlaying(this.roomInfo.getRoomId(), data.nDeviceID);
            log.D("TCT-4331 RoomWidget setRoomInfo 17");
        } else {
            id_room_module_room_nowplaying.setVisibility(View.GONE);
            id_room_module_room_container_top_vol.setEnabled(false);
            log.D("TCT-4331 RoomWidget setRoomInfo 18");
        }

        ITCData.RoomInfomations roomInfomations = pRoomManager.GetRoomInfo(this.roomInfo.getRoomId());
        log.D("TCT-4331 RoomWidget setRoomInfo 19");
        if (roomInfomations != null) {
            // Any value above 0 counts as having volume control.
            if (roomInfomations.byIsExistVolumeCtrl > 0) {

                // An open panel keeps the collapse-style background; otherwise hideVolume resets
                // the light, volume and power buttons from room information.
                if (mVolume != null) {
                    id_room_module_room_container_top_vol.setBackgroundResource(R.drawable.selector_item_up_btn);
                    log.D("TCT-4331 RoomWidget setRoomInfo 20");
                } else {
                    hideVolume();
                    log.D("TCT-4331 RoomWidget setRoomInfo 21");
                }

                if (id_room_module_room_nowplaying.getVisibility() == View.VISIBLE) {
                    id_room_module_room_container_top_vol.setEnabled(true);
                } else {
                    id_room_module_room_container_top_vol.setEnabled(false);
                }
            } else {
                hideVolume();
                log.D("TCT-4331 RoomWidget setRoomInfo 22");
            }

            if (roomInfomations.byIsExistLightCtrl > 0) {
                id_room_module_room_container_top_light.setVisibility(View.VISIBLE);
                id_room_module_room_container_top_light.setEnabled(true);
                id_room_module_room_container_top_light.setBackgroundResource(R.drawable.selector_btn_liteon);
                log.D("TCT-4331 RoomWidget setRoomInfo 23");

            } else {
                id_room_module_room_container_top_light.setVisibility(View.INVISIBLE);
                log.D("TCT-4331 RoomWidget setRoomInfo 24");
            }
        }
        log.D("TCT-4331 RoomWidget setRoomInfo 25");

        // Device id -1 means nothing is playing, so any open panel is closed.
        if (data != null && data.nDeviceID == -1) {
            hideVolume();
            log.D("TCT-4331 RoomWidget setRoomInfo 26");
        }

        // These registrations are removed in onDetachedFromWindow.
        pMain.registerRoomUpdateListener(mRoomUpdateListener);
        pMain.registerRoomActionListener(mRoomActionListener);
        log.D("TCT-4331 RoomWidget setRoomInfo 27");

        // When pMain reports no DMS anywhere, the whole link row is hidden.
        if(pMain.isAllNoDMS){
            id_room_module_room_link_container.setVisibility(View.GONE);
            log.D("TCT-4331 RoomWidget setRoomInfo 28");
        }else{
            id_room_module_room_link_container.setVisibility(View.VISIBLE);
            log.D("TCT-4331 RoomWidget setRoomInfo 29");
        }

        // While the panel is open, light and power stay disabled, as showVolume leaves them.
        if(mVolume != null){
            id_room_module_room_container_top_light.setEnabled(false);
            id_room_module_room_container_top_power.setEnabled(false);
            log.D("TCT-4331 RoomWidget setRoomInfo 30");
        }

        log.D("TCT-4331 RoomWidget setRoomInfo end");
    }

    /**
     * Callbacks from pMain for refreshes that concern all room cards.
     */
    private RoomMainModule.RoomUpdateListener mRoomUpdateListener =
            new RoomMainModule.RoomUpdateListener() {
                @Override
                public void UpdateVolume() {
                    log.D("TCT-4331 RoomWidget UpdateVolume start");

                    if (mVolume != null) {
                        mVolume.update();
                        log.D("TCT-4331 RoomWidget UpdateVolume end");
                    }else{
                        log.D("TCT-4331 RoomWidget UpdateVolume none");
                    }
                }

                @Override
                public void UpdateRoomInfo() {
                    int nRoomIdx = roomInfo.getRoomId();
                    ITCData.Meta_Data data = pRoomManager.GetMetaData(nRoomIdx);

                    if (data != null) {
                        log.print("Now Playing nRoomID : " + nRoomIdx + " nDeviceID : " + data.nDeviceID);

                        // Skipped inside setNowPlaying when the device has not changed.
                        setNowPlaying(nRoomIdx, data.nDeviceID);
                    } else {
                        id_room_module_room_nowplaying.setVisibility(View.GONE);
                    }

                    ITCData.RoomInfomations roomInfomations = pRoomManager.GetRoomInfo(nRoomIdx);
                    if (roomInfomations != null) {
                        log.print("nRoomID : " + nRoomIdx + " byIsExistVolumeCtrl : " + roomInfomations.byIsExistVolumeCtrl);
                        log.print("nRoomID : " + nRoomIdx + " byIsExistLightCtrl : " + roomInfomations.byIsExistLightCtrl);
                        if (roomInfomations.byIsExistVolumeCtrl > 0) {

                            if (mVolume != null) {
                                id_room_module_room_container_top_vol.setBackgroundResource(R.drawable.selector_item_up_btn);
                            } else {
                                hideVolume();
                            }

                            if (id_room_module_room_nowplaying.getVisibility() == View.VISIBLE) {
                                id_room_module_room_container_top_vol.setEnabled(true);
                            } else {
                                id_room_module_room_container_top_vol.setEnabled(false);
                            }
                        } else {
                            hideVolume();
                        }

                        // Here the nothing-playing check applies only when room information
                        // exists, since it sits inside that block.
                        if (data != null && data.nDeviceID == -1) {
                            hideVolume();
                        }

                        if (roomInfomations.byIsExistLightCtrl > 0) {
                            id_room_module_room_container_top_light.setVisibility(View.VISIBLE);
                            id_room_module_room_container_top_light.setEnabled(true);
                            id_room_module_room_container_top_light.setBackgroundResource(R.drawable.selector_btn_liteon);
                        } else {
                            id_room_module_room_container_top_light.setVisibility(View.INVISIBLE);
                        }
                    }

                    // Reapplied last because hideVolume calls above may have enabled light or
                    // power while the panel is still open.
                    if (mVolume != null) {
                        id_room_module_room_container_top_light.setEnabled(false);
                        id_room_module_room_container_top_power.setEnabled(false);
                    }
                }

                @Override
                public void HideVolume(int nRoomId) {
                    // Closes this card's panel when the id passed differs from its room; with 5
                    // passed, the card for room 5 keeps its panel and the card for room 7 closes
                    // its own.
                    if ((nRoomId != roomInfo.getRoomId())) {
                        if (mVolume != null) {
                            hideVolume();
                        }
                    }
                }
            };

    /**
     * Receives results of room actions; Event.obj is cast to ResultData before the switch, and
     * each case acts only when the result's id matches this room (case 4 rereads the link state
     * instead).
     */
    private RoomMainModule.RoomActionListener mRoomActionListener =
            new RoomMainModule.RoomActionListener() {
                @Override
                public void OnRecv(ITCData.EventInfo Event) {
                    ResultData res = (ResultData) Event.obj;
                    switch (Event.cmd) {
                        // Volume result: refreshes the open panel.
                        case 1:
                            if (res.id == roomInfo.getRoomId()) {
                                if (mVolume != null) {
                                    mVolume.update();
                                }
                            }
                            break;

                        // Light-off result, matching command 2 from RequestLightOff; res.obj is
                        // unboxed as a boolean.
                        case 2:
                            if (res.id == roomInfo.getRoomId()) {
                                boolean bResult = (boolean) res.obj;

                                // The spinner shown by RequestLightOff is hidden whether the
                                // request succeeded or not.
                                id_room_module_pb_wait.setVisibility(View.GONE);

                                // On success the light button is disabled and the done icon shown;
                                // 1500 ms later it fades from opaque to clear over 500 ms and is
                                // set GONE.
                                if (bResult) {
                                    id_room_module_room_container_top_light.setEnabled(false);
                                    id_room_module_ok.setVisibility(View.VISIBLE);

                                    pMain.SetUiRunnable(new Runnable() {
                                        @Override
                                        public void run() {

                                            // The fade runs only if the icon is still visible when
                                            // the delayed task fires.
                                            if (id_room_module_ok.getVisibility() == View.VISIBLE) {
                                                AlphaAnimation anm = new AlphaAnimation(1.0f, 0.0f);
                                                anm.setDuration(500);
                                                id_room_module_ok.setAnimation(anm);
                                                id_room_module_ok.startAnimation(anm);

                                                id_room_module_ok.setVisibility(View.GONE);
                                                log.print("id_main_scene_ok GONE!!! ");
                                            }
                                        }
                                    }, 1500);
                                }
                            }

                            break;

                        // Power-off result, matching command 3 from RequestPowerOff; no spinner
                        // was shown for it.
                        case 3:
                            if (res.id == roomInfo.getRoomId()) {
                                boolean bResult = (boolean) res.obj;

                                if (bResult) {

                                    id_room_module_ok.setVisibility(View.VISIBLE);

                                    pMain.SetUiRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                            AlphaAnimation anm = new AlphaAnimation(1.0f, 0.0f);
                                            anm.setDuration(500);
                                            id_room_module_ok.setAnimation(anm);
                                            id_room_module_ok.startAnimation(anm);

                                            id_room_module_ok.setVisibility(View.GONE);
                                            log.print("id_room_module_ok GONE!!! ");
                                        }
                                    }, 1500);

                                    // After a successful power-off the now-playing state is
                                    // reread; setNowPlaying does nothing if the device id is
                                    // unchanged.
                                    ITCData.Meta_Data data = pRoomManager.GetMetaData(roomInfo.getRoomId());
                                    if (data != null) {
                                        log.print("Now Playing nRoomID : " + roomInfo.getRoomId() + " nDeviceID : " + data.nDeviceID);
                                        setNowPlaying(roomInfo.getRoomId(), data.nDeviceID);
                                    } else {
                                        id_room_module_room_nowplaying.setVisibility(View.GONE);
                                    }
                                }
                            }

                            break;
                       case 4:
                            // Link state change: the badge is rebuilt only when the new state
                            // differs from the stored one.
                            int link = pMain.mCore.m_pStatusBarData.GetDataRoomLinkState(roomInfo.getRoomId());
                            if (mLinkState != link) {
                                setLinkState(link);
                            }
                            break;
                    }
                }
            };

    /**
     * Stores the link state, sizes the badge group, decodes the matching drawable and composes a
     * bitmap tinted with the room color before putting it on the link button.
     */
    public void setLinkState(int linkState) {
        log.D("TCT-4331 RoomWidget setLinkState start");

        mLinkState = linkState;

        int margeValue = 0;
        View id_room_module_room_link_group = id_room_module_room_link_container.findViewById(R.id.id_room_module_room_link_group);
        int width, height;
        log.D("TCT-4331 RoomWidget setLinkState 1");
        if (TCApp.isOrientationLandscape()) {
            width = (int) (TCApp.getWidth() * 48.0 / TCApp.REFERENCE_WIDTH);
            height = (int) (TCApp.getWidth() * 48.0 / TCApp.REFERENCE_WIDTH);
        } else {
            width = (int) (TCApp.getHeight() * 48.0 / TCApp.REFERENCE_HEIGHT);
            height = (int) (TCApp.getHeight() * 48.0 / TCApp.REFERENCE_HEIGHT);
        }

        // State 1 doubles the group width for the "Linked" pill; if 48 units scale to 96 px, the
        // group becomes 192 by 96.
        if (mLinkState == 1) {

            ViewGroup.LayoutParams params = id_room_module_room_link_group.getLayoutParams();
            log.D("TCT-4331 RoomWidget setLinkState 2");
            if (params == null) {
                id_room_module_room_link_group.setLayoutParams(
                        new ViewGroup.LayoutParams(width * 2 + margeValue, height + margeValue));
                log.D("TCT-4331 RoomWidget setLinkState 3");
            } else {
                params.width = (width * 2 + margeValue);
                params.height = (height + margeValue);
                log.D("TCT-4331 RoomWidget setLinkState 4");
            }

            BitmapFactory.Options option =  new BitmapFactory.Options();
            // ARGB_8888 keeps the drawable's alpha when decoding, so the icon's transparent areas
            // stay clear when drawn over the colored shape.
            option.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitMap_link = BitmapFactory.decodeResource(mApp.getResources(), R.drawable.linked_n, option);

            log.D("TCT-4331 RoomWidget setLinkState 5");

            // The helper recycles the decoded bitmap itself before returning.
            bmLink = makeLinkedImage(bitMap_link, roomInfo.getColor());
            log.D("TCT-4331 RoomWidget setLinkState 6");
            bitMap_link.recycle();
            log.D("TCT-4331 RoomWidget setLinkState 7");
        } else {

            ViewGroup.LayoutParams params = id_room_module_room_link_group.getLayoutParams();
            log.D("TCT-4331 RoomWidget setLinkState 8");
            if (params == null) {
                id_room_module_room_link_group.setLayoutParams(new ViewGroup.LayoutParams(width + margeValue, height + margeValue));
                log.D("TCT-4331 RoomWidget setLinkState 9");
            } else {
                params.width = (width + margeValue);
                params.height = (height + margeValue);
                log.D("TCT-4331 RoomWidget setLinkState 10");
            }

            BitmapFactory.Options option =  new BitmapFactory.Options();
            option.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitMap_link = BitmapFactory.decodeResource(mApp.getResources(), R.drawable.link_n, option);
            log.D("TCT-4331 RoomWidget setLinkState 11");

            // Other states get the single circular icon, tinted with the room color.
            bmLink = makeLinkImage(bitMap_link, roomInfo.getColor());
            log.D("TCT-4331 RoomWidget setLinkState 12");
            bitMap_link.recycle();
            log.D("TCT-4331 RoomWidget setLinkState 13");
        }

        id_room_module_room_link.setImageBitmap(bmLink);
        log.D("TCT-4331 RoomWidget setLinkState end");
    }

    /**
     * Updates the now-playing icon and the room color for a device id, recomputes the volume
     * button, then refreshes the link badge and background; it does nothing when the id equals the
     * cached one.
     */
    public void setNowPlaying(final int nRoomIdx, int deviceID) {
        log.D("TCT-4331 RoomWidget setNowPlaying start");

        log.print("deviceID : " + deviceID);

        if (mDeviceID == deviceID) {
            log.D("TCT-4331 RoomWidget setNowPlaying none");
            return;
        }
        log.D("TCT-4331 RoomWidget setNowPlaying 1");

        mDeviceID = deviceID;
        // The room keeps the device it is working with, whichever branch follows.
        roomInfo.setWorkDeviceID(mDeviceID);
        log.D("TCT-4331 RoomWidget setNowPlaying 2");

        // Nothing playing: icon hidden, bitmap dropped, panel closed and room color set to 0.
        if (mDeviceID == -1) {
            id_room_module_room_nowplaying.setVisibility(View.GONE);
            nowplaying = null;
            log.D("TCT-4331 RoomWidget setNowPlaying 3");
            hideVolume();
            log.D("TCT-4331 RoomWidget setNowPlaying 4");
            roomInfo.setColor(0);
            log.D("TCT-4331 RoomWidget setNowPlaying 5");
        } else {
            boolean bDataExist = false;

            // The room's configuration from the DB parser supplies its devices and menu buttons.
            TC_CoreModel.Room room = pMain.mDBParser.getRoomData(nRoomIdx);

            ArrayList<TC_CoreModel.MenuButton> menu_buttons = new ArrayList<>();
            // All menu buttons of all menu devices are flattened into one list; null menu devices
            // are skipped.
            for (TC_CoreModel.MenuDeviceInfo menuDeviceInfo : room.menu_devs.obj) {
                if (menuDeviceInfo != null) {
                    for (TC_CoreModel.MenuButton menuButton : menuDeviceInfo.menu_buttons) {
                        menu_buttons.add(menuButton);
                    }
                }
            }
            log.D("TCT-4331 RoomWidget setNowPlaying 6");
            // Icon files are read from a Custom folder under the internal data directory and the
            // core's multi path with ".data" appended.
            final String path = StorageHelper.getInternalDataDir() + "/" + pMain.mCore.m_szMultiPath + ".data/Custom/";
            log.D("TCT-4331 RoomWidget setNowPlaying 6 device size: " + room.devices.size());

            for (int j = 0; j < room.devices.size(); j++) {
                log.D("TCT-4331 RoomWidget setNowPlaying 7-" + j);

                TC_CoreModel.Device device = room.devices.get(j);

                // A device matches by id; the outer loop keeps scanning after a match, so a later
                // device with the same id would decide the result again.
                if (device != null && device.obj.id == deviceID) {
                    for (int k = 0; k < menu_buttons.size(); k++) {
                        log.E("TCT-4331 RoomWidget setNowPlaying 7-" + j + "-" + k);

                        TC_CoreModel.MenuButton menu_button = menu_buttons.get(k);
                        // The icon comes from the menu button whose id equals the device's link
                        // button id.
                        if (menu_button.id == device.obj.link_btn_id) {
                            // Type 0 devices enable the volume button and take the one-way flag
                            // from the room's volume type; other types clear the flag.
                            if (device.obj.type == 0) {
                                if(volumeManager.getVolumeInfo(roomInfo.getRoomId()).getVolumeType() == 0) {
                                    isCurrentOneWayVolume = true;
                                } else {
                                    isCurrentOneWayVolume = false;
                                }
                                id_room_module_room_container_top_vol.setEnabled(true);
                            } else {
                                isCurrentOneWayVolume = false;
                            }

                            String image_path = menu_button.image;
                            log.D("TCT-4331 RoomWidget setNowPlaying 8-" + j);

                            if (!TextUtils.isEmpty(image_path)) {
                                log.e("image_path : " + image_path);
                                nowplaying = BitmapUtil.getDecodeFromFile(path + image_path);
                                log.D("TCT-4331 RoomWidget setNowPlaying 9-" + j);
                                id_room_module_room_nowplaying.setImageBitmap(nowplaying);
                                log.D("TCT-4331 RoomWidget setNowPlaying 10-" + j);
                                id_room_module_room_nowplaying.setVisibility(View.VISIBLE);
                                log.D("TCT-4331 RoomWidget setNowPlaying 11-" + j);
                                try {
                                    // The color is the hex text after the first "_" and before the
                                    // first "." in the image name; "btn_7F3366.png" gives
                                    // "7F3366", parsed as 0x7F3366 = 8336230. A name without "_"
                                    // is parsed from its start, because indexOf returns -1 and
                                    // adding 1 gives 0.
                                    String hextmp = image_path.substring(0, image_path.indexOf("."));
                                    String hex = hextmp.substring(hextmp.indexOf("_") + 1, hextmp.length());

                                    int hexInt = Integer.parseInt(hex, 16);
                                    log.e("hexInt : " + hexInt);


                                    roomInfo.setColor(hexInt);
                                    log.D("TCT-4331 RoomWidget setNowPlaying 12-" + j);
                                } catch (Exception e) {
                                    // A name without "." or with non-hex text throws here, and the
                                    // room color falls back to 0.
                                    roomInfo.setColor(0);
                                    log.E("TCT-4331 RoomWidget setNowPlaying 13-" + j + " Exception: "+ e);
                                    log.e("error : " + e.getMessage());
                                }

                                // Only a button with an image counts as data found; an empty image
                                // path hides the icon.
                                bDataExist = true;

                            } else {
                                id_room_module_room_nowplaying.setVisibility(View.GONE);
                                log.E("TCT-4331 RoomWidget setNowPlaying 14-" + j);
                                bDataExist = false;
                            }

                            // Stops at the first matching button for this device.
                            break;
                        }
                    }
                }
            }

            // 현재 Device 에 해당하는 데이터가 없을 경우 초기화.
            if (!bDataExist) {
                // Unmatched devices reset the cache to -1, so a later call with -1 returns early
                // while the same unmatched id is searched again in full.
                mDeviceID = -1;
                roomInfo.setWorkDeviceID(mDeviceID);
                log.D("TCT-4331 RoomWidget setNowPlaying 15");
                roomInfo.setColor(0);
                log.D("TCT-4331 RoomWidget setNowPlaying 16");
                nowplaying = null;

                id_room_module_room_nowplaying.setVisibility(View.GONE);
                log.D("TCT-4331 RoomWidget setNowPlaying 17");
            }
            log.D("TCT-4331 RoomWidget setNowPlaying 18");

            // Same volume button rules as in setRoomInfo, reapplied because the icon's visibility
            // may just have changed.
            ITCData.RoomInfomations roomInfomations = pRoomManager.GetRoomInfo(roomInfo.getRoomId());
            log.D("TCT-4331 RoomWidget setNowPlaying 19");
            if (roomInfomations != null) {
                if (roomInfomations.byIsExistVolumeCtrl > 0) {

                    if (mVolume != null) {
                        id_room_module_room_container_top_vol.setBackgroundResource(R.drawable.selector_item_up_btn);
                        log.D("TCT-4331 RoomWidget setNowPlaying 20");
                    } else {
                        hideVolume();
                        log.D("TCT-4331 RoomWidget setNowPlaying 21");
                    }

                    if (id_room_module_room_nowplaying.getVisibility() == View.VISIBLE) {
                        id_room_module_room_container_top_vol.setEnabled(true);
                    } else {
                        id_room_module_room_container_top_vol.setEnabled(false);
                    }
                    log.D("TCT-4331 RoomWidget setNowPlaying 22");
                } else {
                    hideVolume();
                    log.D("TCT-4331 RoomWidget setNowPlaying 23");
                }
            }
        }

        log.D("TCT-4331 RoomWidget setNowPlaying 24");

        // The badge is rebuilt after the color update above, so its tint follows the color parsed
        // from the icon name.
        if (roomInfo.isHaveLinkPage()) {
            mLinkState = pMain.mCore.m_pStatusBarData.GetDataRoomLinkState(this.roomInfo.getRoomId());
            log.D("TCT-4331 RoomWidget setNowPlaying 25");
            setLinkState(mLinkState);
            log.D("TCT-4331 RoomWidget setNowPlaying 26");
        } else {
            // Without a link page the badge group is one cell wide and shows the no-function
            // image, as in setRoomInfo.
            View id_room_module_room_link_group = id_room_module_room_link_container.findViewById(R.id.id_room_module_room_link_group);
            log.D("TCT-4331 RoomWidget setNowPlaying 27");

            int width, height;
            if (TCApp.isOrientationLandscape()) {
                width = (int) (TCApp.getWidth() * 48.0 / TCApp.REFERENCE_WIDTH);
                height = (int) (TCApp.getWidth() * 48.0 / TCApp.REFERENCE_WIDTH);
            } else {
                width = (int) (TCApp.getHeight() * 48.0 / TCApp.REFERENCE_HEIGHT);
                height = (int) (TCApp.getHeight() * 48.0 / TCApp.REFERENCE_HEIGHT);
            }

            int margeValue = 0;

            ViewGroup.LayoutParams params = id_room_module_room_link_group.getLayoutParams();
            if (params == null) {
                id_room_module_room_link_group.setLayoutParams(new ViewGroup.LayoutParams(width + margeValue, height + margeValue));
                log.D("TCT-4331 RoomWidget setNowPlaying 28");
            } else {
                params.width = (width + margeValue);
                params.height = (height + margeValue);
                log.D("TCT-4331 RoomWidget setNowPlaying 29");
            }

            id_room_module_room_link.setImageResource(R.drawable.nofunction);
            log.D("TCT-4331 RoomWidget setNowPlaying 32");
        }

        // Applies the color chosen above to the card, which is 0 when nothing matched.
        id_room_module_room_container.setBackgroundColor(roomInfo.getColor());
        log.D("TCT-4331 RoomWidget setNowPlaying end");
    }

    /**
     * Builds a square badge: a circle in the room color with the source icon scaled over the whole
     * square; null input yields null.
     */
    public Bitmap makeLinkImage(Bitmap bitMapLink, int roomColor) {
        log.D("TCT-4331 RoomWidget makeLinkImage start");

        if (bitMapLink != null) {
            // Square of 78 units with a circle of 66 units diameter; at a scale of 1 that is a 78
            // px bitmap with radius 33 centered at (39, 39), leaving 6 px around it.
            int image_w = (int) (TCApp.getWidth() * 78f / TCApp.REFERENCE_WIDTH);
            int image_h = (int) (TCApp.getWidth() * 78f / TCApp.REFERENCE_WIDTH);

            log.e("image_w : " + image_w);
            log.e("image_w : " + image_h);

            int circle_w = (int) (TCApp.getWidth() * 66f / TCApp.REFERENCE_WIDTH);
            circle_w /= 2;

            Rect dstRect = new Rect(0, 0, image_w, image_h);
            Rect srcRect = new Rect(0, 0, bitMapLink.getWidth(), bitMapLink.getHeight());
            Bitmap bitmapResult = null;

            log.D("TCT-4331 RoomWidget makeLinkImage 1");
            bitmapResult = Bitmap.createBitmap(image_w, image_h, Bitmap.Config.ARGB_8888);
            log.D("TCT-4331 RoomWidget makeLinkImage 2");
            Canvas canvas = new Canvas(bitmapResult);
            log.D("TCT-4331 RoomWidget makeLinkImage 3");

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            paint.setColor(roomColor);
            // Both centre coordinates use the height, which equals the width here.
            canvas.drawCircle(((float) image_h) / 2, ((float) image_h) / 2, circle_w, paint);

            log.D("TCT-4331 RoomWidget makeLinkImage 4");


            Paint temp = new Paint(Paint.ANTI_ALIAS_FLAG);
            temp.setFilterBitmap(true);

            // The icon is stretched from its full size to the whole square, so its transparent
            // areas let the circle show through.
            canvas.drawBitmap(bitMapLink, srcRect, dstRect, temp);
            log.D("TCT-4331 RoomWidget makeLinkImage 5");

            // The input bitmap is recycled here; callers must not draw it afterwards.
            bitMapLink.recycle();
            log.D("TCT-4331 RoomWidget makeLinkImage end");
            return bitmapResult;
        }
        log.D("TCT-4331 RoomWidget makeLinkImage none");

        return null;
    }

    /**
     * Builds the wide badge: a pill in the given color spanning 178 by 78 units, the icon over its
     * left 78-unit square, and the word "Linked" in white to its right.
     */
    public Bitmap makeLinkedImage(Bitmap bitMapLink, int linkColor) {
        log.D("TCT-4331 RoomWidget makeLinkedImage start");

        if (bitMapLink != null) {
            int image_w = 0;
            int image_h = 0;
            int bg_w = 0;
            int bg_h = 0;
            int circle_w = 0;
            bg_w = (int) (TCApp.getWidth() * 178f / TCApp.REFERENCE_WIDTH);
            bg_h = (int) (TCApp.getWidth() * 78f / TCApp.REFERENCE_WIDTH);
            image_w = (int) (TCApp.getWidth() * 78f / TCApp.REFERENCE_WIDTH);
            image_h = (int) (TCApp.getWidth() * 78f / TCApp.REFERENCE_WIDTH);

            circle_w = (int) (TCApp.getWidth() * 66f / TCApp.REFERENCE_WIDTH);
            // Half of 66 units gives the corner radius; integer division truncates, so 99 px
            // becomes 49.
            circle_w /= 2;

            Bitmap bitmapResult = null;

            log.D("TCT-4331 RoomWidget makeLinkedImage 1");
            bitmapResult = Bitmap.createBitmap(bg_w, bg_h, Bitmap.Config.ARGB_8888);
            log.D("TCT-4331 RoomWidget makeLinkedImage 2");
            Canvas canvas = new Canvas(bitmapResult);
            log.D("TCT-4331 RoomWidget makeLinkedImage 3");

            Rect dstRect = new Rect(0, 0, image_w, image_h);

            log.D("TCT-4331 RoomWidget makeLinkedImage 3-1");

            Rect srcRect = new Rect(0, 0, bitMapLink.getWidth(), bitMapLink.getHeight());
            log.D("TCT-4331 RoomWidget makeLinkedImage 3-2");

            Paint paint_bg = new Paint(Paint.ANTI_ALIAS_FLAG);
            log.D("TCT-4331 RoomWidget makeLinkedImage 3-3");

            paint_bg.setColor(linkColor);

            int y = bg_h / 2;
            log.D("TCT-4331 RoomWidget makeLinkedImage 4");

            // Inset of the pill from the edges; at scale 1 it is (78 - 66) / 2 = 6, giving rect
            // (6, 6, 172, 72) with corners of radius 33; at 1.5x, (117 - 98) / 2 = 9.5.
            float dis = (image_h - circle_w * 2) / 2.0f;

            RectF rect =
                    new RectF(dis, dis, bg_w - dis, bg_h - dis);

            float rx = circle_w;
            float ry = circle_w;

            canvas.drawRoundRect(rect, rx, ry, paint_bg);

            log.D("TCT-4331 RoomWidget makeLinkedImage 4-RoundRect");

            Paint temp = new Paint(Paint.ANTI_ALIAS_FLAG);
            temp.setFilterBitmap(true);

            canvas.drawBitmap(bitMapLink, srcRect, dstRect, temp);
            log.D("TCT-4331 RoomWidget makeLinkedImage 5");

            // Text is 28 units high and drawn with the card's font.
            int text_size = (int) (TCApp.getWidth() * 28f / TCApp.REFERENCE_WIDTH);

            paint_bg.setColor(Color.WHITE);
            paint_bg.setTextSize(text_size);
            paint_bg.setTypeface(typeFace);
            paint_bg.setAntiAlias(true);

            // At scale 1 the text starts at x = 33 * 2.2 = 72.6, truncated to 72, with baseline 39
            // + 28 / 2.5 = 50.2, truncated to 50.
            canvas.drawText("Linked", (int) (rx * 2.2f), (int) (y + text_size / 2.5f), paint_bg);
            log.D("TCT-4331 RoomWidget makeLinkedImage 6");

            // As in makeLinkImage, the caller's bitmap is recycled before returning.
            bitMapLink.recycle();
            log.D("TCT-4331 RoomWidget makeLinkedImage end");

            return bitmapResult;
        }
        log.D("TCT-4331 RoomWidget makeLinkedImage none");

        return null;
    }

    public VolumeInfo getVolumeInfo() {
        return volumeManager.getVolumeInfo(roomInfo.getRoomId());
    }

    /**
     * Only volume type 2 can be off, which is when its DMS zone state is 0; every other type
     * reports on.
     */
    public boolean isOff() {
        VolumeInfo info = volumeManager.getVolumeInfo(roomInfo.getRoomId());
        if (info.getVolumeType() == 2) {
            return info.getiDmsZoneState() == 0;
        }

        return false;
    }

    public boolean isFixedVolume() {
        return pMain.mCore.m_pStatusBarData.IsFixedVolume(roomInfo.getRoomId());
    }

    /**
     * Asks the app for the font size at which the given phrase fits 90% of the room width; a room
     * 600 px wide gives a 540 px limit.
     */
    public float isFixedVolumeTextSize() {
        log.D("TCT-4331 RoomWidget isFixedVolumeTextSize start");

        // The local pulls the app from pMain and hides the field of the same name.
        TCApp mApp = pMain.mApp;
        float size = mApp.getFontSize("and cannot be adjusted from this device", typeFace, (int)((double)pMain.mRoomWidth * 0.90));

        log.print("FixedVolumeTextSize :" + size);
        log.D("TCT-4331 RoomWidget isFixedVolumeTextSize end");

        return size;
    }

    /**
     * Closes other cards' panels through pMain, loads this room's volume on a new thread, then
     * posts back to the UI thread to add the panel.
     */
    public void showVolume() {
        pMain.HideVolume(roomInfo.getRoomId());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The load runs off the UI thread, and the panel is built only after it finishes,
                // so it starts from loaded values.
                volumeManager.loadRoomVolume(roomInfo.getRoomId());

                post(new Runnable() {
                    @Override
                    public void run() {
                        // A second open that finishes after the first finds a panel already
                        // present and stops here.
                        if (mVolume != null) {
                            return;
                        }
                        VolumeInfo volumeInfo = volumeManager.getVolumeInfo(roomInfo.getRoomId());
                        log.print("showVolume getVolumeType:" + volumeInfo.getVolumeType());
                        if(volumeInfo.getVolumeType() == 0) {
                            isCurrentOneWayVolume = true;
                        } else {
                            isCurrentOneWayVolume = false;
                        }
                        mVolume = new Volume(mApp);
                        mVolume.init(Room.this);
                        // The panel consumes all its touches, so taps on it do not reach the
                        // content area's click handler, which would close it.
                        mVolume.setOnTouchListener(new OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return true;
                            }
                        });
                        // Added on top of the card body inside the content frame; hideVolume
                        // removes it from the same frame.
                        id_room_module_room_content.addView(mVolume);

                        id_room_module_room_container_top_vol.setBackgroundResource(R.drawable.selector_item_up_btn);

                        if (mVolume != null) {
                            mVolume.update();
                        }

                        // Light and power stay disabled while the panel is open; hideVolume
                        // re-enables them from room information.
                        id_room_module_room_container_top_light.setEnabled(false);
                        id_room_module_room_container_top_power.setEnabled(false);

                        // Starts the idle countdown that closes the panel after three ticks
                        // without input.
                        startTimer();
                    }
                });
            }
        }).start();
    }

    /**
     * Removes the panel if present, stops the timer and recomputes the light, volume and power
     * buttons; it also runs with no panel open, which many callers rely on to refresh button
     * states.
     */
    public void hideVolume() {

        log.D("TCT-4331 RoomWidget hideVolume start");

        if (mVolume != null) {
            id_room_module_room_content.removeView(mVolume);
            log.D("TCT-4331 RoomWidget hideVolume 1");
        }
        mVolume = null;
        log.D("TCT-4331 RoomWidget hideVolume 2");

        stopTimer();
        log.D("TCT-4331 RoomWidget hideVolume 3");

        ITCData.RoomInfomations roomInfomations = pRoomManager.GetRoomInfo(roomInfo.getRoomId());
        log.D("TCT-4331 RoomWidget hideVolume 4");
        // Without room information the light button is hidden.
        if (roomInfomations != null && roomInfomations.byIsExistLightCtrl > 0) {
            id_room_module_room_container_top_light.setVisibility(View.VISIBLE);
            id_room_module_room_container_top_light.setEnabled(true);
            id_room_module_room_container_top_light.setBackgroundResource(R.drawable.selector_btn_liteon);
            log.D("TCT-4331 RoomWidget hideVolume 5");
        } else {
            id_room_module_room_container_top_light.setVisibility(View.INVISIBLE);
            log.D("TCT-4331 RoomWidget hideVolume 6");
        }

        log.D("TCT-4331 RoomWidget hideVolume 7");
        if (roomInfomations != null && roomInfomations.byIsExistVolumeCtrl > 0) {

            // Volume stays enabled only while a now-playing icon is visible.
            if (id_room_module_room_nowplaying.getVisibility() == View.VISIBLE) {
                id_room_module_room_container_top_vol.setEnabled(true);
            } else {
                id_room_module_room_container_top_vol.setEnabled(false);
            }

            id_room_module_room_container_top_vol.setBackgroundResource(R.drawable.selector_btn_vol_open);
            log.D("TCT-4331 RoomWidget hideVolume 8");
        } else {
            // No volume control: disabled with an empty background.
            id_room_module_room_container_top_vol.setEnabled(false);
            id_room_module_room_container_top_vol.setBackgroundResource(R.drawable.selector_btn_null);
            log.D("TCT-4331 RoomWidget hideVolume 9");
        }

        // Power follows the room's power option alone.
        if (roomInfo.isHavePowerOpt()) {
            id_room_module_room_container_top_power.setEnabled(true);
        } else {
            id_room_module_room_container_top_power.setEnabled(false);
        }
        log.D("TCT-4331 RoomWidget hideVolume end");

    }

    /**
     * Sends command 2 with the room as payload and shows the spinner, which OnRecv case 2 hides
     * when the result arrives.
     */
    public void RequestLightOff() {
        pMain.mCore.PlayHapticBeep();

        log.print("RequestLightOff nRoomIdx:" + roomInfo.getRoomId());
        ITCData.EventInfo Event = new ITCData.EventInfo();
        Event.cmd = 2;
        Event.obj = roomInfo;

        pMain.RequesRoomAction(Event);

        id_room_module_pb_wait.setVisibility(View.VISIBLE);
    }

    /**
     * Sends command 3 with the room; success shows the done icon in OnRecv case 3.
     */
    private void RequestPowerOff() {
        pMain.mCore.PlayHapticBeep();

        log.print("RequestPowerOff nRoomIdx:" + roomInfo.getRoomId());
        ITCData.EventInfo Event = new ITCData.EventInfo();
        Event.cmd = 3;
        Event.obj = roomInfo;

        pMain.RequesRoomAction(Event);
    }

    /**
     * Each step restarts the idle countdown, then sends a progress event for this room with the
     * step in arg2 and obj set to true.
     */
    public void DoVolumeEvent(int cmd) {
        resetTimer();

        ITCData.EventInfo EventInfo = new ITCData.EventInfo();
        EventInfo.cmd = VolumeManager.CMD_VOL_PROGRESS;
        EventInfo.arg1 = roomInfo.getRoomId();
        EventInfo.arg2 = cmd;
        EventInfo.module = ITCData.ModuleID.MODULE_ROOMS;
        EventInfo.obj = true;

        volumeManager.DoVolumeEvent(EventInfo);

    }

    /**
     * Same event as DoVolumeEvent with obj false, sent through DoVolumeEventLast instead.
     */
    public void DoVolumeEventLast(int cmd) {
        resetTimer();

        ITCData.EventInfo EventInfo = new ITCData.EventInfo();
        EventInfo.cmd = VolumeManager.CMD_VOL_PROGRESS;
        EventInfo.arg1 = roomInfo.getRoomId();
        EventInfo.arg2 = cmd;
        EventInfo.module = ITCData.ModuleID.MODULE_ROOMS;
        EventInfo.obj = false;

        volumeManager.DoVolumeEventLast(EventInfo);
    }

    /**
     * Sends the given command for this room with no step value; it also restarts the idle
     * countdown.
     */
    public void RequestVolume(int cmd) {
        resetTimer();

        ITCData.EventInfo Event = new ITCData.EventInfo();
        Event.cmd = cmd;
        Event.module = ITCData.ModuleID.MODULE_ROOMS;
        Event.arg1 = roomInfo.getRoomId();

        volumeManager.DoVolumeEvent(Event);
    }

    /**
     * Resets the count and creates the scheduler only if none exists, so a repeated call while
     * open just restarts the countdown.
     */
    public void startTimer() {

        resetTimer();

        if (m_timer == null) {
            m_timer = Executors.newScheduledThreadPool(1);
            Runnable taskNetworkCheck = new Runnable() {
                public void run() {
                    log.print("timer m_iCloaseCount: " + m_iCloseCount);

                    // after three idle ticks, close the volume panel
                    if (3 <= m_iCloseCount) {
                        try {
                            pMain.SetUiRunnable(new Runnable() {
                                                       @Override
                                                       public void run() {
                                                           hideVolume();
                                                       }
                                                   }
                            );
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The increment takes the same lock as resetTimer, which runs on the UI
                    // thread.
                    synchronized (Room.this) { m_iCloseCount++; }
                } // end of run()
            }; // end of Runnable


            // First run has no delay, then every 1000 ms.
            m_timer.scheduleAtFixedRate(taskNetworkCheck, 0, 1000, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Called for every volume input, so each one restarts the three-tick countdown.
     */
    public void resetTimer() {
        synchronized (Room.this) { m_iCloseCount = 0; }
    }

    /**
     * Shutdown stops further periodic runs; clearing the field lets the next startTimer create a
     * new scheduler.
     */
    public void stopTimer() {
        try {
            if (m_timer != null) {
                m_timer.shutdown();
                m_timer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards a mute refresh to the open panel only for volume type 1, and only when the volume
     * manager reports its work thread free.
     */
    public void updateMute3rdParty() {
        log.print("[SetVolume] updateMute3rdParty");
        VolumeInfo info = getVolumeInfo();
        if (info != null && info.getVolumeType() == 1) {
            log.print("[SetVolume] updateMute3rdParty getVolumeType() == 1");
            if (volumeManager.isAvailWorkThreadRequest()) {
                log.print("[SetVolume] updateMute3rdParty getVolumeType() == 1 isAvailWorkThreadRequest true");
                if(mVolume != null) {
                    mVolume.updateMute3rdParty();
                }
            } else {
                log.print("[SetVolume] updateMute3rdParty getVolumeType() == 1 isAvailWorkThreadRequest false");
            }
        }
    }
}
