/*
 * Shows the iPod track that is playing and sends the user's transport commands to the dock. Play
 * state comes from fields that pMain keeps up to date: `m_playInfo`, `m_statInfo` and
 * `nDetailPlayState`. `SetPlayInfo` turns these into time labels, a progress bar, scrolling title
 * text and status overlays on the artwork. Button handlers post work to pMain's worker via
 * `setThreadRunnable`, which calls `m_msComm.PlayControl` or `SetStateInfo`. Views are changed
 * through `SetUiRunnable` posts. `onPause` saves the current track so that `onResume` and
 * `onConfigurationChanged` can tell whether it changed while the page was away. A `Timer` and the
 * `mStartNextScroll` handler scroll the song, artist and album fields one after another.
 */
package com.bratevo.tcandroid.module.ipod;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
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
import com.bratevo.tcandroid.custom.CustomScrollTextView;
import com.bratevo.tcandroid.module.ipod.data.ClassNowPlayingInfo;
import com.bratevo.tcandroid.module.ipod.data.ClassNowPlayingTimeInfo;
import com.bratevo.tcandroid.module.ipod.widget.CustomIPodCtrlBar;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class NowPlaying extends iPodBase implements View.OnTouchListener, View.OnClickListener,
        CustomScrollTextView.finishedTextScrollListener {

    /**
     * Track index saved in onPause and compared with `m_playInfo.dwTrackIndex` on resume and in
     * `SetPlayInfo` to detect a track change. Until the first pause it is 0.
     */
    int dwTrackIndex;

    private View mRoot;

    /**
     * Values of `scrollStatus` naming the field whose scroll last finished in the automatic chain;
     * `mStartNextScroll` uses it to choose which field scrolls next.
     */
    public static final int SCROLL_ITEM_SONG = 0;
    public static final int SCROLL_ITEM_ARTIST = 1;
    public static final int SCROLL_ITEM_ALBUM = 2;

    /**
     * No chain step is pending. It is set when the chain is stopped, when a view is rebuilt and
     * after the album field finishes.
     */
    public static final int SCROLL_STOP = -1;

    public TextView deviceName = null;
    private ClassNowPlayingInfo info = null;

    private CustomScrollTextView song = null;
    private CustomScrollTextView artist = null;
    private CustomScrollTextView album = null;

    public int scrollStatus = SCROLL_STOP;
    /**
     * True while the automatic song → artist → album chain runs. A tap on any text field clears
     * it, so pending chain steps end without starting another field.
     */
    public boolean isTextScrollAllStart = false;

    private Matrix m_matrix = null;

    private int menu = -1;
    private int playStatus = -1;
    public boolean isShuffle = false;
    /**
     * These match the `dwRepeat` values 0, 1 and 2 that `SetStateInfo` and `setRepeate` copy into
     * `repeatStatus`; `setRepeateUI` maps each one to an icon.
     */
    public static final int REPEAT_OFF = 0;
    public static final int REPEAT_ONCE = 1;
    public static final int REPEAT_ALL = 2;
    public int repeatStatus = REPEAT_OFF;
    /**
     * Delays the next chain scroll by 2 s. `finishedTextScroll` replaces it, and
     * `textScrollAllStop` and `onDestroyView` cancel it.
     */
    private Timer mTimer = null;

    /**
     * Arguments to `statusPlay`. Only `PLAY_MENU_PLAY` gives the play/pause button its pause
     * image; the others also choose which artwork overlay appears.
     */
    public static final int PLAY_MENU_PAUSED = 0;
    public static final int PLAY_MENU_PLAY = 1;
    public static final int PLAY_MENU_REWIND = 2;
    public static final int PLAY_MENU_FORWARD = 3;

    /**
     * Built in `SetPlayInfo` when the track changes; `getData` copies it into `info` for display.
     */
    ClassNowPlayingInfo trackInfo = null;

    boolean bisRefreshTitleTimerStarted = false;
    /**
     * Title saved in onPause. Empty means the page has not been paused yet, so resume shows
     * `pMain.imgData` without comparing tracks.
     */
    String strTrackTitle = "";
    /**
     * Last value passed to `statusPlay`, kept even when the overlay is not updated.
     */
    int nBeforStatus = 0;

    long millisDiff = 0L;

    /**
     * Owning module. It supplies play and state info, the dock command channel, beeps, numbered
     * timers, and the worker and UI posting queues.
     */
    private iPodMainModule pMain = null;

    public NowPlaying(iPodMainModule iMain) {
        pMain = iMain;
    }

    /**
     * Empties the container and inflates the layout into it, then resizes and rebinds. Every view
     * lookup below goes through `mRoot`, so it must run before any other view code. Called from
     * onCreateView and on each orientation change.
     */
    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
        viewGroup.removeAllViewsInLayout();
        mRoot = inflater.inflate(R.layout.ipod_module_nowplaying, viewGroup);
        setLayoutParams();
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // Static flag on the control bar class, set before `populateViewForOrientation` inflates
        // the layout that contains the bar.
        CustomIPodCtrlBar.CTRL_HIDEMENUBUTTON = true;

        FrameLayout frameLayout = new FrameLayout(getActivity());

        // Returning true consumes any touch that reaches the frame without being handled by a
        // child, so it goes no further up the hierarchy.
        frameLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        populateViewForOrientation(inflater, frameLayout);

        return frameLayout;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The popup belongs to the control bar that the re-inflation below replaces, so it is
        // closed first.
        ctrlBar.closeCtrlBarPopup();
        super.onConfigurationChanged(newConfig);
        // `getView()` is the FrameLayout made in onCreateView, so the layout for the new
        // orientation is swapped in without recreating the page.
        populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup) getView());
        // Repeats the onResume steps in a posted runnable, after the new views exist, so that the
        // fresh views get text, artwork and status again.
        pMain.SetUiRunnable(new Runnable()  {
            @Override
            public void run()
            {
                if (pMain.isStopFragment()) {
                    log.print("this.bIsDestroying == true, then exit() !!");
                    return;
                }
                
                // playback was stopped while this page was away, so go back to the menu
                if ((!"".equals(strTrackTitle)) && (pMain.m_playInfo.dwPlayerStatus == 0))
                {
                    log.print("play가 stop되었으니... top으로 갑시다.");
                    pMain.ShowMenuBrowserPage();
                    return;
                }
                
                deviceName.setText(pMain.dockInfo.strIPodName + " on PSX-2");

                {
                    // Same decision as in onResume. A changed index or title since onPause starts
                    // pMain's timer 5 with 100, as init does; otherwise the stored `pMain.imgData`
                    // is shown again.
                    if (!"".equals(strTrackTitle)) { // if TrackTitle is existed, we can check artwork
                        if ( (dwTrackIndex != pMain.m_playInfo.dwTrackIndex) 
                            || (!strTrackTitle.equals(pMain.m_playInfo.strTrackTitle)) ) { // if track is not match, sendMessage
                            pMain.timer.setTimer(100, 5);
                        } else {
                            // if track is match, then check artwork's status
                            setArtwork (pMain.imgData); // check artwork's status
                        }
                    } else { // if TrackTitle is not existed, we can set artwork.
                        setArtwork (pMain.imgData);
                    }
                }

                SetStateInfo(); // set shuffle, repeat
                RefreshStatus();
                pMain.bIsChildResumed = true;
                onWindowFocusChanged (true);
            }
        });
    }


    /**
     * Sizes the module container to the app's main bar width and height. The params object is
     * edited in place and not re-applied; inflating into the parent already requests a layout
     * pass, which picks up the new size.
     */
    public void setLayoutParams()
    {
        View vContainer = mRoot.findViewById(R.id.id_ipod_module_container);
        if (vContainer != null)
        {
            log.print("setLayoutParams");

            ViewGroup.LayoutParams params = vContainer.getLayoutParams();
            if (params != null)
            {

                params.width = TCApp.getMainBarWidth();
                params.height = TCApp.getMainBarHeight();
            }

        }
    }


    /*******************************************************
     * Module Function
     *******************************************************/
    @Override
    public void onResume()
    {
        super.onResume();
        log.print("onResume()");

        // Nothing is refreshed while pMain reports it is stopping.
        if (pMain.isStopFragment())
        {
            log.print("this.bIsDestroying == true, then exit() !!");
            return;
        }


        /**** Check the stop try ****/
        // playback was stopped while this page was away, so go back to the menu
        if ((!"".equals(strTrackTitle)) && (pMain.m_playInfo.dwPlayerStatus == 0))
        {
            log.print("play가 stop되었으니... top으로 갑시다.");
            pMain.ShowMenuBrowserPage();
            return;
        }

        
        // Device label: the dock's iPod name followed by a fixed suffix.
        deviceName.setText(pMain.dockInfo.strIPodName + " on PSX-2");

        {
            // Example: paused on index 4 with title "A" and resumed on index 5, so timer 5 starts.
            // On a first resume `strTrackTitle` is empty and `imgData` is shown at once.
            if (!"".equals(strTrackTitle)) { // if TrackTitle is existed, we can check artwork
                if ( (dwTrackIndex != pMain.m_playInfo.dwTrackIndex) 
                    || (!strTrackTitle.equals(pMain.m_playInfo.strTrackTitle)) ) { // if track is not match, sendMessage
                    pMain.timer.setTimer(100, 5);
                } else {
                    // if track is match, then check artwork's status
                    setArtwork (pMain.imgData); // check artwork's status
                }
            } else { // if TrackTitle is not existed, we can set artwork.	
                setArtwork (pMain.imgData);
            }
        }
        // `SetStateInfo` queries shuffle and repeat on the worker. `onWindowFocusChanged(true)`
        // then squares the artwork and fills in the play info.
        SetStateInfo(); // set shuffle, repeat
        RefreshStatus();
        // Tells pMain this page is active; onPause clears it.
        pMain.bIsChildResumed = true;
        onWindowFocusChanged (true);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        log.print("ONowPlayingActivity::onPause()");

        // remember the current track to compare with on resume
        dwTrackIndex = pMain.m_playInfo.dwTrackIndex;
        strTrackTitle = pMain.m_playInfo.strTrackTitle;
        pMain.bIsChildResumed = false;

        ctrlBar.closeCtrlBarPopup();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Cancelling drops any scheduled chain step, so no message reaches `mStartNextScroll` for
        // views that are gone.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }


    @Override
    public boolean quit()
    {
        // `ctrlBar` is assigned in init, so it is checked before the popup is closed, then the
        // base quit runs.
        if (ctrlBar != null) {
            ctrlBar.closeCtrlBarPopup();
        }
        return super.quit();
    }

    /*******************************************************
     * iPodBase Functions
     *******************************************************/

    @Override
    public void setThisButton (boolean state)
    {
        // there is no sub button on this Fragment.
    }

    @Override
    public void updateView() {
    }

    @Override
    public void setTitle(int resId) {
    }

    /**
     * Called directly from onResume and onConfigurationChanged. Artwork sizing is posted so that
     * it runs after layout has measured the views. `SetPlayInfo` runs at once with both flags true
     * unless pMain is stopping.
     */
    public void onWindowFocusChanged(boolean hasFocus)
    {
        if (hasFocus)
        {
            pMain.SetUiRunnable(new Runnable()  {
                @Override
                public void run()
                {
                    setArtWorkWidth();
                }
            });
        }

        if (hasFocus) {
            if (pMain.isStopFragment()) return;

            SetPlayInfo();
        }
    }

    /**
     * Binds views from the freshly inflated `mRoot`, then applies fonts, listeners, the first
     * timer request and the title bar. Text fields show 2 lines in landscape and 1 in portrait.
     */
    public void init() {

        ctrlBar = (CustomIPodCtrlBar)mRoot.findViewById(R.id.ctrl_bar);
        deviceName = (TextView)mRoot.findViewById(R.id.tv_device_name);
        song = (CustomScrollTextView)mRoot.findViewById(R.id.tv_song);
        artist = (CustomScrollTextView)mRoot.findViewById(R.id.tv_artist);
        album = (CustomScrollTextView)mRoot.findViewById(R.id.tv_album);


        if (TCApp.isOrientationLandscape()) {
            song.setShowLine(2);
            artist.setShowLine(2);
            album.setShowLine(2);
        } else {
            song.setShowLine(1);
            artist.setShowLine(1);
            album.setShowLine(1);
        }

        // New views have nothing scrolling, so the chain state is reset with them.
        scrollStatus = SCROLL_STOP;

        setText();
        registerEvent();

        if (m_matrix == null)
        {
            m_matrix = new Matrix();
        }

        // `m_matrix` survives re-inflation, and `preScale` multiplies into its current value on
        // every init.
        m_matrix.preScale(1, -1);

        pMain.timer.setTimer(100, 5);

        // Shows the pause image on the play/pause button without touching any overlay; the real
        // state is applied later by `SetPlayInfo`.
        statusPlay(PLAY_MENU_PLAY, false);

        TCApp.getTitleBar().setNowPlayingModule(3, " iPod");
    }

    /**
     * Text sizes come from string resources parsed with `Float.valueOf` and scaled by
     * `ClassCommon.getScaleTextSize`. A non-numeric resource throws `NumberFormatException` here.
     */
    private void setText() {
        deviceName.setTypeface(mFontNormal);
        deviceName.setTextColor(getResources().getColor(R.color.j_default));
        deviceName.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.j_menu_title))));

        song.setTypeface(mFontNormal);
        song.setTextColor(getResources().getColor(R.color.white));
        song.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.nowplay_size_title))));

        artist.setTypeface(mFontNormal);
        artist.setTextColor(getResources().getColor(R.color.psx_gray));
        artist.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.nowplay_size_detail))));

        album.setTypeface(mFontNormal);
        album.setTextColor(getResources().getColor(R.color.psx_gray));
        album.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.nowplay_size_detail))));

        TextView tvCurrentTime = (TextView)mRoot.findViewById(R.id.tv_current_time);
        tvCurrentTime.setTypeface(mFontNormal);
        tvCurrentTime.setTextColor(getResources().getColor(R.color.j_default));
        tvCurrentTime.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.j_menu_title))));

        TextView tvTrackNumber = (TextView)mRoot.findViewById(R.id.tv_track_number);
        tvTrackNumber.setTypeface(mFontNormal);
        tvTrackNumber.setTextColor(getResources().getColor(R.color.j_default));
        tvTrackNumber.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.j_menu_title))));

        TextView tvRemainingTime = (TextView)mRoot.findViewById(R.id.tv_remaining_time);
        tvRemainingTime.setTypeface(mFontNormal);
        tvRemainingTime.setTextColor(getResources().getColor(R.color.j_default));
        tvRemainingTime.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.j_menu_title))));

    }

    /**
     * Hides all overlays before wiring. Play, stop and skip buttons use touch listeners and act on
     * `ACTION_UP`. Repeat, shuffle, the overlays and the text fields use click listeners.
     */
    public void registerEvent() {
        initArtWorkOverlay();

        ctrlBar.setOnCtrlBarItemTouchListener(ctrlbarItemTouchListener);

        song.setOnClickListener(this);
        artist.setOnClickListener(this);
        album.setOnClickListener(this);
        song.setFinishedTextScrollListener(this);
        artist.setFinishedTextScrollListener(this);
        album.setFinishedTextScrollListener(this);

        ((ImageButton)mRoot.findViewById(R.id.img_btn_repeat)).setOnClickListener(this);
        ((ImageButton)mRoot.findViewById(R.id.img_btn_shuffle)).setOnClickListener(this);

        ((ImageButton)mRoot.findViewById(R.id.img_btn_skip_back)).setOnTouchListener(this);
        ((ImageButton)mRoot.findViewById(R.id.img_btn_play_pause)).setOnTouchListener(this);
        ((ImageButton)mRoot.findViewById(R.id.img_btn_stop)).setOnTouchListener(this);
        ((ImageButton)mRoot.findViewById(R.id.img_btn_skip_ahead)).setOnTouchListener(this);

        ((ImageButton)mRoot.findViewById(R.id.img_status_paused)).setOnClickListener(this);
        ((ImageButton)mRoot.findViewById(R.id.img_status_play)).setOnClickListener(this);
        ((ImageButton)mRoot.findViewById(R.id.img_status_rewind)).setOnClickListener(this);
        ((ImageButton)mRoot.findViewById(R.id.img_status_forward)).setOnClickListener(this);

        // The menu button's touch listener is attached in landscape only.
        if (TCApp.isOrientationLandscape()) {
            ((ImageButton)mRoot.findViewById(R.id.btn_ipod_now_playing_menu)).setOnTouchListener(this);
        }

    }

    /**
     * `trackInfo` must already be set by `SetPlayInfo`; `showData` reads through `info`.
     */
    public void getData()
    {
        info = trackInfo;
        showData();
    }

    /**
     * The progress max comes from `trackInfo`. `SetPlayInfo` sets it to 100 to match the
     * percentage it gives the progress bar.
     */
    public void showData()
    {
        song.setText(info.getSong());
        artist.setText(info.getArtist());
        album.setText(info.getAlbum());

        ((ProgressBar)mRoot.findViewById(R.id.pb_play_time)).setMax(info.getProgressMaxValue());
    }

    public void updateArtwork(Bitmap bmp)
    {
        ((ImageView)mRoot.findViewById(R.id.img_art_work)).setImageBitmap(bmp);
    }

    /**
     * Example: current 3 min 5 s shows "3:05" and remaining 1 min 58 s shows "-1:58".
     * `DecimalFormat("##,###")` groups thousands, so track 1234 shows as "1,234" with the locale's
     * separator.
     */
    public void updatePlayTime(ClassNowPlayingTimeInfo timeInfo)
    {
        // prevents null pointer
        TextView tvCurrentTime = (TextView)mRoot.findViewById(R.id.tv_current_time);
        // Returns when the layout has no current-time view, before any of the other labels are
        // updated.
        if (tvCurrentTime == null) {
            return;
        }

        ((TextView)mRoot.findViewById(R.id.tv_current_time)).setText(String.format("%d:%02d", timeInfo.getCurrentMin(), timeInfo.getCurrentSec()));
        DecimalFormat numberFormat = new DecimalFormat("##,###");
        ((TextView)mRoot.findViewById(R.id.tv_track_number)).setText("track " + numberFormat.format(timeInfo.getTrackNowValue()) + " of " + numberFormat.format(timeInfo.getTrackMaxValue()));
        ((TextView)mRoot.findViewById(R.id.tv_remaining_time)).setText(String.format("-%d:%02d", timeInfo.getRemainMin(), timeInfo.getRemainSec()));
        ((ProgressBar)mRoot.findViewById(R.id.pb_play_time)).setProgress(timeInfo.getNowProgressValue());

    }

    /**
     * Hides all four status overlays. `statusPlay` calls it before showing one, so at most one
     * overlay is visible afterward.
     */
    public void initArtWorkOverlay()
    {
        ((ImageButton)mRoot.findViewById(R.id.img_status_paused)).setVisibility(View.GONE);
        ((ImageButton)mRoot.findViewById(R.id.img_status_play)).setVisibility(View.GONE);
        ((ImageButton)mRoot.findViewById(R.id.img_status_rewind)).setVisibility(View.GONE);
        ((ImageButton)mRoot.findViewById(R.id.img_status_forward)).setVisibility(View.GONE);
    }

    /**
     * Posts the full update, including the overlay, to the UI queue. Worker runnables such as
     * `pause()` use this form because the view changes happen in the posted runnable.
     */
    public void statusPlay(final int menu)
    {
        pMain.SetUiRunnable(new Runnable()  {
            @Override
            public void run()
            {
                statusPlay(menu, true);
            }
        });
    }

    /**
     * Runs on the caller's thread and holds the page's monitor. Any exception is printed instead
     * of being thrown.
     */
    public void statusPlay(int menu, boolean bImageSet)
    {
        synchronized (this)
        {
            try
            {
                // play/pause button image, then the status overlay on the artwork
                ImageButton ib = (ImageButton)mRoot.findViewById(R.id.img_btn_play_pause);
                switch (menu)
                {
                    case PLAY_MENU_PAUSED:
                        ib.setImageResource(R.drawable.selector_btn_trans_play);
                        break;

                    case PLAY_MENU_PLAY:
                        ib.setImageResource(R.drawable.selector_btn_trans_pause);
                        break;

                    case PLAY_MENU_REWIND:
                        ib.setImageResource(R.drawable.selector_btn_trans_play);
                        break;

                    case PLAY_MENU_FORWARD:
                        ib.setImageResource(R.drawable.selector_btn_trans_play);
                        break;

                    default:
                        ib.setImageResource(R.drawable.selector_btn_trans_play);
                        break;
                }

                // With `bImageSet` false only the button image changes; whatever overlay is
                // showing stays as it is.
                if (bImageSet)
                {
                    initArtWorkOverlay();

                    ImageButton imgPaused = (ImageButton)mRoot.findViewById(R.id.img_status_paused);
                    ImageButton imgPlay = (ImageButton)mRoot.findViewById(R.id.img_status_play);
                    ImageButton imgRewind = (ImageButton)mRoot.findViewById(R.id.img_status_rewind);
                    ImageButton imgForward = (ImageButton)mRoot.findViewById(R.id.img_status_forward);
                    switch (menu)
                    {
                        case PLAY_MENU_PAUSED:
                            imgPaused.setVisibility(View.VISIBLE);
                            break;

                        case PLAY_MENU_PLAY:
                            imgPlay.setVisibility(View.VISIBLE);
                            // fade the play overlay out after 2 seconds
                            mHandler.sendEmptyMessageDelayed(0, 2000);
                            break;

                        case PLAY_MENU_REWIND:
                            imgRewind.setVisibility(View.VISIBLE);
                            break;

                        case PLAY_MENU_FORWARD:
                            imgForward.setVisibility(View.VISIBLE);
                            break;

                        default:
                            break;
                    }
                }

                // Records the state even when the button image alone was updated.
                nBeforStatus = menu;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fades the play overlay from opaque to transparent over 2 s. The view is set GONE right after
     * the animation starts, while the animation plays out.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            AlphaAnimation mAnimation = new AlphaAnimation(1, 0);
            mAnimation.setDuration(2000);

            ImageButton imgButton = (ImageButton) mRoot.findViewById(R.id.img_status_play);
            imgButton.setAnimation(mAnimation);
            imgButton.startAnimation(mAnimation);
            imgButton.setVisibility(View.GONE);

        }
    };

    /**
     * Runs on the handler's looper thread after a `TimerTask` fires. Finished song starts artist;
     * finished artist starts album. It does nothing if a tap cleared `isTextScrollAllStart` in the
     * meantime.
     */
    Handler mStartNextScroll = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            log.print("mStartNextScroll, got message");
            if (!isTextScrollAllStart) {
                log.print("mStartNextScroll will return");
                return;
            }

            switch (scrollStatus) {
                case SCROLL_ITEM_SONG: {
                    log.print("mStartNextScroll, SCROLL_ITEM_SONG");
                    textScrollStart(artist);
                    break;
                }

                case SCROLL_ITEM_ARTIST: {
                    log.print("mStartNextScroll, SCROLL_ITEM_ARTIST");
                    textScrollStart(album);
                    break;
                }

                default:
                    break;
            }
        }
    };

    /**
     * Sends touches on control bar items into the same dispatch as the page's own buttons.
     */
    private CustomIPodCtrlBar.onCtrlBarItemTouchListener ctrlbarItemTouchListener = new CustomIPodCtrlBar.onCtrlBarItemTouchListener() {
        @Override
        public void onTouch(View v, MotionEvent event) {
            NowPlaying.this.onTouch (v, event);
        }
    };

    /**
     * Each view is cast to `ImageButton`, and any exception is printed. It always returns false,
     * so the view still gets its own touch handling, such as pressed-state drawables.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        try
        {

            final ImageButton btn = (ImageButton)v;
            final int nTouchId = btn.getId();
            switch (nTouchId)
            {
                case R.id.img_btn_play_pause:
                    if (event.getAction() == MotionEvent.ACTION_UP)
                    {
                        pMain.setThreadRunnable(new Runnable() {
                            @Override
                            public void run()
                            {
                                log.print("onTouch()---------------------nDetailPlayState : " + pMain.nDetailPlayState);

                                // The choice is made on the worker when the runnable runs: state 1
                                // pauses, any other state plays.
                                if (pMain.nDetailPlayState != 1)
                                    play();
                                else if ( pMain.nDetailPlayState == 1)
                                    pause();
                            }
                        });
                    }
                    break;

                case R.id.img_btn_skip_ahead:
                    if (event.getAction() == MotionEvent.ACTION_UP)
                    {
                        pMain.setThreadRunnable(new Runnable() {
                            @Override
                            public void run()
                            {
                                skipPlus();
                            }
                        });
                    }
                    break;

                case R.id.img_btn_skip_back:
                    if (event.getAction() == MotionEvent.ACTION_UP)
                    {
                        pMain.setThreadRunnable(new Runnable() {
                            @Override
                            public void run()
                            {
                                skipMinus();
                            }
                        });
                    }
                    break;

                case R.id.img_btn_stop:
                    if (event.getAction() == MotionEvent.ACTION_UP)
                    {
                        pMain.setThreadRunnable(new Runnable() {
                            @Override
                            public void run()
                            {
                                stop();
                            }
                        });
                    }
                    break;

                default:
                    break;
            }

            switch (btn.getId())
            {
                // On press it beeps and starts timer 4 with 3000. On release the menu opens only
                // while that timer is still alive, and the timer is then killed. If it is gone,
                // release returns without navigating.
                case R.id.btn_ipod_now_playing_menu:
                {
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        pMain.playBeep();
                        pMain.timer.setTimer(3000, 4, true);
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP)
                    {
                        if (!pMain.timer.isAlive(4))
                        {
                            return false;
                        }

                        pMain.timer.killTimer(4, true);

                        pMain.ShowMenuBrowserPage(false, 0); // boolean pause, int nDelay
                    }
                    break;
                }
            }

            switch (btn.getId())
            {
                // Same press-and-release pattern as the landscape menu button, using timer 4.
                case R.id.ibtn_menu:
                {
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        pMain.playBeep();
                        pMain.timer.setTimer(3000, 4, true);
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP)
                    {
                        if (!pMain.timer.isAlive(4))
                        {
                            return false;
                        }

                        pMain.timer.killTimer(4, true);

                        pMain.ShowMenuBrowserPage(false, 0); // boolean pause, int nDelay
                    }
                    break;
                }

                case R.id.ibtn_options:
                {
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        pMain.playBeep();
                    }
                    break;
                }

                // Jukebox, more, shortcuts and shuffle items: on release, beep, open the page,
                // then close the control bar popup.
                case R.id.img_btn_ctrl_jukebox:
                {
                    if (event.getAction() == MotionEvent.ACTION_UP)
                    {
                        pMain.playBeep();
                        pMain.ShowConJukeboxPage();
                        if (ctrlBar != null)
                            ctrlBar.closeCtrlBarPopup();
                    }
                    break;
                }
                case R.id.img_btn_ctrl_more:
                {
                    if (event.getAction() == MotionEvent.ACTION_UP)
                    {
                        pMain.playBeep();
                        pMain.ShowConPlayMorePage();
                        if (ctrlBar != null)
                            ctrlBar.closeCtrlBarPopup();
                    }
                    break;
                }
                case R.id.img_btn_ctrl_shortcuts:
                {
                    if (event.getAction() == MotionEvent.ACTION_UP)
                    {
                        pMain.playBeep();
                        pMain.ShowConShortcutsPage();
                        if (ctrlBar != null)
                            ctrlBar.closeCtrlBarPopup();
                    }
                    break;
                }
                case R.id.img_btn_ctrl_shuffle:
                {
                    if (event.getAction() == MotionEvent.ACTION_UP)
                    {
                        pMain.playBeep();
                        pMain.ShowConShufflePage();
                        if (ctrlBar != null)
                            ctrlBar.closeCtrlBarPopup();
                    }
                    break;
                }

                default:
                {
                    break;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The first switch sends dock commands through the worker. The second runs on the UI thread
     * and handles taps on the text fields.
     */
    @Override
    public void onClick(View v) {


        log.print("ONowPlayingActivity::onClick()---------------------###");

        switch (v.getId())
        {
            case R.id.img_status_paused:
            case R.id.img_status_rewind:
            case R.id.img_status_forward:
                pMain.setThreadRunnable(new Runnable() {
                    @Override
                    public void run()
                    {
                        play();
                    }
                });
                break;

            case R.id.img_btn_shuffle:
                pMain.setThreadRunnable(new Runnable() {
                    @Override
                    public void run()
                    {
                        setSuffle();
                    }
                });
                break;

            case R.id.img_btn_repeat:
                pMain.setThreadRunnable(new Runnable() {
                    @Override
                    public void run()
                    {
                        setRepeate();
                    }
                });
                break;
        }

        switch (v.getId())
        {
            case R.id.tv_song:
                log.print("onClick() - tv_song");
                // Beeps only when the tapped field's text can scroll. The chain is then cancelled
                // and only the tapped field scrolls.
                if (bIsScroll(v)) pMain.playBeep();

                isTextScrollAllStart = false;
                textScrollAllStop();
                textScrollStart(v);
                break;

            case R.id.tv_artist:
                log.print("onClick() - tv_artist");
                if (bIsScroll(v)) pMain.playBeep();

                isTextScrollAllStart = false;
                textScrollAllStop();
                textScrollStart(v);
                break;

            case R.id.tv_album:
                log.print("onClick() - tv_album");
                if (bIsScroll(v)) pMain.playBeep();

                isTextScrollAllStart = false;
                textScrollAllStop();
                textScrollStart(v);
                break;
        }
    }

    /**
     * Posts the icon change. A `repeatStatus` outside 0–2 leaves the current icon.
     */
    public void setRepeateUI()
    {
        pMain.SetUiRunnable(new Runnable() {
            @Override
            public void run()
            {
                ImageButton btn = (ImageButton)mRoot.findViewById (R.id.img_btn_repeat);
                switch (repeatStatus)
                {
                    case REPEAT_OFF:
                        btn.setImageResource(R.drawable.indicator_repeat_off);
                        break;

                    case REPEAT_ONCE:
                        btn.setImageResource(R.drawable.indicator_repeat_once);
                        break;

                    case REPEAT_ALL:
                        btn.setImageResource(R.drawable.indicator_repeat_all);
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * Posts the icon change that matches `isShuffle`; any exception from the lookup is printed.
     */
    public void setShuffleUI()
    {
        pMain.SetUiRunnable(new Runnable() {
            @Override
            public void run()
            {
                try
                {
                    ImageButton btn = (ImageButton)mRoot.findViewById (R.id.img_btn_shuffle);

                    if (isShuffle)
                        btn.setImageResource(R.drawable.indicator_shuffle_on);
                    else
                        btn.setImageResource(R.drawable.indicator_shuffle_off);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Stops each field whose scroll status is non-zero and cancels the pending chain step. It does
     * not clear `isTextScrollAllStart`; callers set that themselves.
     */
    public void textScrollAllStop()
    {
        scrollStatus = SCROLL_STOP;

        textScrollStop(song);
        textScrollStop(artist);
        textScrollStop(album);

        if (mTimer != null)
        {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Starts only the song field. Artist and album follow through `finishedTextScroll` callbacks.
     */
    public void textScrollAllStart()
    {
        isTextScrollAllStart = true;
        scrollStatus = SCROLL_ITEM_SONG;

        song.setIsMarquee(true);
    }

    public void textScrollStop(View v)
    {
        CustomScrollTextView tv = (CustomScrollTextView)v;
        // Only a field that reports a non-zero scroll status is told to stop.
        if (tv.getScrollStatus() != 0)
        {
            tv.stopScroll();
        }
    }

    public void textScrollStart(View v)
    {
        CustomScrollTextView tv = (CustomScrollTextView)v;
        tv.setIsMarquee(true);
    }

    public boolean bIsScroll(View v)
    {
        return ((CustomScrollTextView)v).bIsScroll();
    }

    /**
     * Callback when a field finishes scrolling. The old timer is cancelled and a new one created.
     * While the chain is active the next field is scheduled 2 s later if its text overflows.
     * Otherwise the method calls itself for that field, which skips it. Example: song long, artist
     * short, album long. Song ends, the artist check fails, the nested call schedules album for 2
     * s later.
     */
    @Override
    public void finishedTextScroll(int getId)
    {
        log.print("finishedTextScroll called, getId=" + getId);
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        if (isTextScrollAllStart)
        {
            switch (getId)
            {
                case R.id.tv_song:
                    log.print("switch, getId=tv_song");
                    scrollStatus = SCROLL_ITEM_SONG;

                    if (canScroll(artist))
                    {
                        TimerTask mTask = new TimerTask() {
                            @Override
                            public void run()
                            {
                                mStartNextScroll.sendEmptyMessage(0);
                            }
                        };

                        // A `TimerTask` runs on the Timer's own thread, so it only sends a message
                        // and leaves the view work to `mStartNextScroll`.
                        mTimer.schedule(mTask, 2000);
                    }
                    else
                    {
                        // The nested call replaces `mTimer` again; the outer call has scheduled
                        // nothing on it.
                        finishedTextScroll (R.id.tv_artist);
                    }

                    break;

                case R.id.tv_artist:
                    log.print("switch, getId=tv_artist");
                    scrollStatus = SCROLL_ITEM_ARTIST;

                    if (canScroll(album))
                    {
                        TimerTask mTask = new TimerTask() {
                            @Override
                            public void run()
                            {
                                mStartNextScroll.sendEmptyMessage(0);
                            }
                        };
			    		
                        mTimer.schedule(mTask, 2000);
                    }
                    else
                    {
                        finishedTextScroll (R.id.tv_album);
                    }

                    break;

                case R.id.tv_album:
                    log.print("switch, getId=tv_album");
                    // Album is last, so the chain ends here.
                    isTextScrollAllStart = false;
                    scrollStatus = SCROLL_STOP;
                    break;
            }
        }
    }

    /**
     * True only when the measured width of the full text exceeds the field's available width.
     * Example: 420 against 300 gives true, and equal widths give false. A null field or text gives
     * false.
     */
    private boolean canScroll(CustomScrollTextView tv)
    {
        boolean retVal = false;
        if (tv != null && tv.getOriginalText() != null)
        {
            int textWidth = tv.getScrollLength(tv.getOriginalText().toString());
            int availableWidth = tv.getAvailableWidth();

            log.print("canScroll=" + (textWidth > availableWidth) + ", textWidth=" + textWidth + ", availableWidth=" + availableWidth);
            if (textWidth > availableWidth)
                retVal = true;
        }

        return retVal;
    }

    /**
     * Counts how many times artwork sizing has been re-posted while the view still had no height.
     */
    private int m_nFocusOutCnt = 0;

    /**
     * Makes the artwork and the status overlay container a square using the smaller side. Example:
     * 480×360 becomes 360×360. Both are then made visible and the counter is reset.
     */
    private void setArtWorkWidth()
    {
        ImageView artWork = (ImageView)mRoot.findViewById(R.id.img_art_work);
        LinearLayout ll = (LinearLayout) mRoot.findViewById(R.id.ll_status);

        int nHeight = artWork.getHeight();
        if (nHeight > 0)
        {
            if (artWork.getWidth() < artWork.getHeight())
                nHeight = artWork.getWidth();

            artWork.getLayoutParams().height = nHeight;
            artWork.getLayoutParams().width = nHeight;

            ll.getLayoutParams().height = nHeight;
            ll.getLayoutParams().width = nHeight;

            artWork.setVisibility(View.VISIBLE);
            ll.setVisibility(View.VISIBLE);

            artWork.requestLayout();
            ll.requestLayout();

            m_nFocusOutCnt = 0;
        }
        else
        {
            // not laid out yet, retry a few times
            if (m_nFocusOutCnt > 3)
                return;

            m_nFocusOutCnt += 1;

            pMain.SetUiRunnable(new Runnable() {
                @Override
                public void run()
                {
                    setArtWorkWidth();
                }
            });
        }
    }

    /**
     * Entry point for pMain to push changes from any thread; the update runs through the UI queue.
     */
    public void SetPlayInfoFromMain(final boolean bIsTrackChanged, final boolean bIsPlayStateChanged) {
        pMain.SetUiRunnable(new Runnable() {
            @Override
            public void run()
            {
                SetPlayInfo(bIsTrackChanged, bIsPlayStateChanged);
            }
        });
    }

    public void SetPlayInfo() {
        SetPlayInfo(true, true);
    }

    /**
     * Example: position 90000 and length 240000 give 9000000/240000 = 37 % with integer division.
     * Current time 90 s shows 1:30 and remaining 150 s shows 2:30. A length of 0 leaves progress
     * at 0.
     */
    public void SetPlayInfo(boolean bIsTrackChanged, boolean bIsPlayStateChanged) {
        int nProgress = 0;

        ClassNowPlayingTimeInfo info = new ClassNowPlayingTimeInfo();
        if (pMain.m_playInfo.dwTrackLen > 0)
        {
            nProgress = (pMain.m_playInfo.dwTrackPos * 100) / pMain.m_playInfo.dwTrackLen;
        }

        if (nProgress > 100)
            nProgress = 100;
        info.setNowProgressValue(nProgress);

        int x = pMain.m_playInfo.dwTrackPos / 1000;
        info.setCurrentMin(x / 60);
        info.setCurrentSec(x % 60);

        info.setTrackMaxValue(pMain.m_playInfo.dwTrackNum);
        // The track index is zero-based, so the label shows it plus one.
        info.setTrackNowValue(pMain.m_playInfo.dwTrackIndex + 1);

        x = (pMain.m_playInfo.dwTrackLen - pMain.m_playInfo.dwTrackPos) / 1000;
        info.setRemainMin(x / 60);
        info.setRemainSec(x % 60);

        updatePlayTime(info);

        // refresh the text views when the track has changed
        if (bIsTrackChanged) {
            log.print("******************* bIsTrackChanged = :"+ bIsTrackChanged);
            log.print(String.format("(%d/%d) : %s", 
                    info.getTrackNowValue(), info.getTrackMaxValue(), 
                    pMain.m_playInfo.strTrackTitle));
            trackInfo = new ClassNowPlayingInfo(); 

            trackInfo.setSong(pMain.m_playInfo.strTrackTitle);
            trackInfo.setArtist(pMain.m_playInfo.strArtistName);
            trackInfo.setAlbum(pMain.m_playInfo.strAlbum);
            trackInfo.setProgressMaxValue(100);

            getData();

            // Restarts the title scroll chain when the current track differs from the one saved in
            // onPause.
            if ( (dwTrackIndex != pMain.m_playInfo.dwTrackIndex) 
                    || (!strTrackTitle.equals(pMain.m_playInfo.strTrackTitle)) )
            {
                textScrollAllStop();
                textScrollAllStart();
            }
        }

        if (!bIsPlayStateChanged)
            return;

        log.print(String.format("m_playInfo.dwPlayerStatus : %d, detail status : %d", pMain.m_playInfo.dwPlayerStatus, pMain.nDetailPlayState));
        // Status values follow the case comments below. Any other value, including 0, leaves the
        // play UI unchanged.
        switch(pMain.m_playInfo.dwPlayerStatus)
        {
            case 1: // PLAY
                showPlayStatus (false);
                break;

            case 2: // PAUSE
                showPauseStatus (false);
                break;

            case 3: // FF
                statusPlay( PLAY_MENU_FORWARD );
                break;

            case 4: // REW
                statusPlay( PLAY_MENU_REWIND );
                break;

            default:
                break;
        }
    }

    /**
     * When not forced, `nDetailPlayState` 2 shows paused, 4 rewind and 3 forward. Any other value
     * shows paused only if `bIsPlayformFFOrREW` is false.
     */
    private void showPauseStatus (boolean bIsForceShowing)
    {
        if (bIsForceShowing)
        {
            statusPlay( PLAY_MENU_PAUSED );
        }
        else
        {
            if ( pMain.nDetailPlayState == 2 )
            {
                statusPlay( PLAY_MENU_PAUSED );
            }
            else if (pMain.nDetailPlayState == 4 )
            {
                statusPlay( PLAY_MENU_REWIND );
            }
            else if (pMain.nDetailPlayState == 3 )
            {
                statusPlay( PLAY_MENU_FORWARD );
            }
            else
            {
                if (!bIsPlayformFFOrREW)
                {
                    statusPlay( PLAY_MENU_PAUSED );
                }
            }
        }	
    }

    /**
     * If no paused, rewind or forward overlay is showing, only the button image changes. Otherwise
     * the play overlay replaces it and fades out. A pending `pMain.bIsNotiInsert` then starts
     * timer 5 and is cleared. In the non-forced path this needs detail state 1; states 4 and 3
     * show rewind and forward.
     */
    private void showPlayStatus (boolean bIsForceShowing)
    {
        if (bIsForceShowing)
        {
            ImageButton imgPaused = (ImageButton)mRoot.findViewById(R.id.img_status_paused);
            ImageButton imgRewind = (ImageButton)mRoot.findViewById(R.id.img_status_rewind);
            ImageButton imgForward = (ImageButton)mRoot.findViewById(R.id.img_status_forward);

            if ((imgPaused.getVisibility() != ImageView.VISIBLE) && (imgRewind.getVisibility() != ImageView.VISIBLE) && (imgForward.getVisibility() != ImageView.VISIBLE) )
            {
                statusPlay(PLAY_MENU_PLAY, false);
            }
            else 
            {
                statusPlay( PLAY_MENU_PLAY );

                log.print("*--- @@@@@@@@@ --- * " + pMain.bIsNotiInsert);

                if(pMain.bIsNotiInsert)
                {
                    log.print("*--- @@@@@@@@@ --- *");

                    pMain.timer.setTimer(100, 5);

                    pMain.bIsNotiInsert = false;
                }
            }
            // Clearing it lets a later pause report show the paused overlay again.
            bIsPlayformFFOrREW = false;
        }
        else
        {
            if ( pMain.nDetailPlayState == 1 )
            {
                ImageButton imgPaused = (ImageButton)mRoot.findViewById(R.id.img_status_paused);
                ImageButton imgRewind = (ImageButton)mRoot.findViewById(R.id.img_status_rewind);
                ImageButton imgForward = (ImageButton)mRoot.findViewById(R.id.img_status_forward);
                if ((imgPaused.getVisibility() != ImageView.VISIBLE) 
                        && (imgRewind.getVisibility() != ImageView.VISIBLE) && (imgForward.getVisibility() != ImageView.VISIBLE) )
                {
                    statusPlay(PLAY_MENU_PLAY, false);
                }
                else 
                {
                    statusPlay( PLAY_MENU_PLAY );

                    log.print("*--- @@@@@@@@@ --- * " + pMain.bIsNotiInsert);

                    if(pMain.bIsNotiInsert)
                    {
                        log.print("*--- @@@@@@@@@ --- *");

                        pMain.timer.setTimer(100, 5);

                        pMain.bIsNotiInsert = false;
                    }
                }
                bIsPlayformFFOrREW = false;
            }
            else if ( pMain.nDetailPlayState == 4 )
            {
                statusPlay( PLAY_MENU_REWIND );
            }
            else if ( pMain.nDetailPlayState == 3 )
            {
                statusPlay( PLAY_MENU_FORWARD );
            }
        }
    }

    /**
     * On the worker it sets the shared `m_statInfo` mask and queries the dock. On failure the
     * icons stay unchanged. `dwRepeat` 0–2 and `dwShuffle` 0/1 are copied into the fields, and
     * other values are ignored.
     */
    public void SetStateInfo()
    {
        pMain.setThreadRunnable(new Runnable() {
            @Override
            public void run()
            {
                // stat 업데이트
                pMain.m_statInfo.dwMask = 395;

                if (!pMain.m_msComm.GetStateInfo(pMain.m_statInfo))
                {
                    log.print("GetStateInfo() == FALSE");
                    return;
                }


                if (pMain.m_statInfo.dwRepeat == 0) {
                    repeatStatus = 0;
                    setRepeateUI();
                }
                else if (pMain.m_statInfo.dwRepeat == 1) {
                    repeatStatus = 1;
                    setRepeateUI();
                }
                else if (pMain.m_statInfo.dwRepeat == 2) {
                    repeatStatus = 2;
                    setRepeateUI();
                }

                if (pMain.m_statInfo.dwShuffle == 0) {
                    isShuffle = false;
                    setShuffleUI();
                }
                else if (pMain.m_statInfo.dwShuffle == 1) {
                    isShuffle = true;
                    setShuffleUI();
                }
            }
        });
    }

    /**
     * Runs on the worker. It advances repeat 0→1→2→0 in the shared `m_statInfo`, sends it, and on
     * success copies the new mode and refreshes the icon.
     */
    private void setRepeate()
    {
        log.print("ONowPlayingActivity::setRepeate()");
        pMain.playBeep();

        pMain.m_statInfo.dwMask = 256;

        // advance to the next repeat mode
        if (pMain.m_statInfo.dwRepeat == 0) {
            pMain.m_statInfo.dwRepeat = 1;
        }
        else if (pMain.m_statInfo.dwRepeat == 1) {
            pMain.m_statInfo.dwRepeat = 2;
        }
        else if (pMain.m_statInfo.dwRepeat == 2) {
            pMain.m_statInfo.dwRepeat = 0;
        }

        // 1. send protocol
        if (!pMain.m_msComm.SetStateInfo(pMain.m_statInfo, 0)) {
            log.print("m_msComm.SetStateInfo() - false");
        }
        else 
        {
            log.print("^^^^^");
            if (pMain.m_statInfo.dwRepeat == 0) {
                repeatStatus = 0;
            }
            else if (pMain.m_statInfo.dwRepeat == 1) {
                repeatStatus = 1;
            }
            else {
                repeatStatus = 2;
            }

            pMain.SetUiRunnable(new Runnable() {
                @Override
                public void run()
                {
                    setRepeateUI();
                }
            });
        }
    }

    /**
     * Runs on the worker. It flips shuffle (0 becomes 1, anything else becomes 0) in the shared
     * `m_statInfo`, sends it, and on success updates `isShuffle` and the icon.
     */
    private void setSuffle()
    {
        log.print("ONowPlayingActivity::setSuffle()");
        pMain.playBeep();

        pMain.m_statInfo.dwMask = 128;

        // current status reverse
        if (pMain.m_statInfo.dwShuffle == 0) {
            pMain.m_statInfo.dwShuffle = 1;
        }
        else {
            pMain.m_statInfo.dwShuffle = 0;
        }

        // 1. send protocol
        if (!pMain.m_msComm.SetStateInfo(pMain.m_statInfo, 0)) {
            log.print("m_msComm.SetStateInfo() - false");
        }
        else {
            log.print("^^^^^");
            if ( pMain.m_statInfo.dwShuffle == 0) {
                isShuffle = false;
            }
            else {
                isShuffle = true;
            }

            pMain.SetUiRunnable(new Runnable() {
                @Override
                public void run()
                {
                    setShuffleUI();
                }
            });
            log.print("^^^^^ 2");
        }
    }

    /**
     * Beeps and sends control code 4; reached from the skip-back button through the worker.
     */
    private void skipMinus()
    {
        log.print("ONowPlayingActivity::skipMinus()");
        pMain.playBeep();
        pMain.m_msComm.PlayControl(4);
    }

    private void skipPlus()
    {
        log.print("ONowPlayingActivity::skipPlus()");
        pMain.playBeep();
        pMain.m_msComm.PlayControl(3);
    }

    /**
     * Sends control code 6. If that fails it sleeps 80 ms on the calling thread and sends it once
     * more. Exceptions, including interruption, are logged.
     */
    private void rewind()
    {
        log.print("ONowPlayingActivity::rewind()");

        try
        {
            pMain.playBeep();
            boolean resFal = pMain.m_msComm.PlayControl(6);
            if (!resFal)
            {
                Thread.sleep (80);
                resFal = pMain.m_msComm.PlayControl(6);
            }
        }
        catch(Exception e)
        {
            log.print("\tError :" + e.getMessage());
        }
    }

    /**
     * Same single retry after 80 ms, with control code 5.
     */
    private void forword()
    {
        log.print("ONowPlayingActivity::forword()");

        try
        {
            pMain.playBeep();
            boolean resFal = pMain.m_msComm.PlayControl(5);
            if (!resFal)
            {
                Thread.sleep (80);
                resFal = pMain.m_msComm.PlayControl(5);
            }
        }
        catch(Exception e)
        {
            log.print("\tError :" + e.getMessage());
        }
    }

    /**
     * Beeps and sends control code 2; reached from the stop button through the worker.
     */
    private void stop()
    {
        log.print("ONowPlayingActivity::stop()");
        pMain.playBeep();
        pMain.m_msComm.PlayControl(2);
    }

    /**
     * The command depends on `dwPlayerStatus`. PLAY, FF and REW send 7 then 1, and the second
     * result counts. PAUSE sends 7 only when detail state is not 2. On success it resets
     * `pMain.nffCnt` and posts the paused overlay. Any other status sends nothing.
     */
    private void pause()
    {
        log.print("pause()");
        log.print(String.format("m_playInfo.dwPlayerStatus : %d", pMain.m_playInfo.dwPlayerStatus));

        boolean bRetVal = false;
        switch(pMain.m_playInfo.dwPlayerStatus)
        {
            case 1: // PLAY
                {
                    log.print("pause...");
                    pMain.playBeep();
                    pMain.m_msComm.PlayControl(7);
                    bRetVal = pMain.m_msComm.PlayControl(1);
                }
                break;
            case 2: // PAUSE
                log.print(String.format("nDetailPlayState : %d", pMain.nDetailPlayState));
                if (pMain.nDetailPlayState != 2)
                {
                    pMain.playBeep();
                    bRetVal = pMain.m_msComm.PlayControl(7);
                }
                else
                    log.print("Nothing ...");
                break;
            case 3: // FF
            case 4: // REW
                {
                    pMain.playBeep();
                    pMain.m_msComm.PlayControl(7);
                    bRetVal = pMain.m_msComm.PlayControl(1);
                }
                break;
            default:
                break;
        }

        if (!bRetVal)
        {
            log.print (String.format("Result : false"));
        }
        else
        {
            pMain.nffCnt = 0;
            statusPlay( PLAY_MENU_PAUSED );
        }

    }

    /**
     * Set by `play()` when leaving PAUSE, FF or REW and cleared by `showPlayStatus`; while set,
     * `showPauseStatus` skips the paused overlay for unlisted detail states.
     */
    boolean bIsPlayformFFOrREW = false;
    /**
     * PLAY sends 7 only when detail state is not 1. PAUSE sends 7 then 1. FF and REW send 7, 1, 1
     * and keep the last result. Success resets `nffCnt`; the overlay is left to the next status
     * update.
     */
    private void play()
    {
        log.print("play()");
        log.print(String.format("m_playInfo.dwPlayerStatus : %d", pMain.m_playInfo.dwPlayerStatus));

        boolean bRetVal = false;
        switch(pMain.m_playInfo.dwPlayerStatus)
        {
            case 1: // PLAY
                {
                    log.print(String.format("nDetailPlayState : %d", pMain.nDetailPlayState));
                    if (pMain.nDetailPlayState != 1)
                    {
                        pMain.playBeep();
                        bRetVal = pMain.m_msComm.PlayControl(7);
                    }
                    else
                        log.print("Nothing...");
                }
                break;
            case 2: // PAUSE
                {
                    log.print("Play...");
                    pMain.playBeep();
                    pMain.m_msComm.PlayControl(7);
                    bRetVal = pMain.m_msComm.PlayControl(1);

                    bIsPlayformFFOrREW = true;
                }
                break;
            case 3: // FF
            case 4: // REW
                {
                    pMain.playBeep();
                    bRetVal = pMain.m_msComm.PlayControl(7);
                    bRetVal = pMain.m_msComm.PlayControl(1);
                    bRetVal = pMain.m_msComm.PlayControl(1);

                    bIsPlayformFFOrREW = true;
                }
                break;
            default:
                break;
        }

        if (!bRetVal)
        {
            log.print(String.format("Result : false"));
        }
        else
        {
            pMain.nffCnt = 0;
        }
    }

    /**
     * Null data shows the default album art. Otherwise the bytes are decoded with `TCCore`'s
     * options; `decodeByteArray` returns null for data it cannot decode, and that null is passed
     * on. Each artwork update also queries shuffle and repeat again.
     */
    @Override
    public void setArtwork(byte[] data)
    {
        log.print("ONowPlayingActivity::setArtwork()");
        if (data == null)
            updateArtwork(BitmapFactory.decodeResource(mApp.getResources(), 
                    R.drawable.album_art_def, TCCore.GetBitmapOption()));
        else
            updateArtwork(BitmapFactory.decodeByteArray(data, 0, data.length, TCCore.GetBitmapOption()));

        SetStateInfo();
    }

    void RefreshStatus()
    {
    }
}
