/*
 * Builds a room's volume panel and relays the user's volume input to the owning Room. init(room)
 * inflates the layout and picks one of three states: an "Off" notice, a fixed-volume notice, or
 * the live controls. It then calls setLayoutinit, which sizes each child in proportion to
 * TCApp.getWidth() over TCApp.REFERENCE_WIDTH and attaches the listeners. Slider drags send
 * throttled DoVolumeEvent calls and a final DoVolumeEventLast, while the vol_u and vol_d buttons
 * send RequestVolume and keep repeating through UIHandler while held. update() and
 * updateMute3rdParty() repaint the slider and mute icon from the Room's VolumeInfo, and init must
 * run before them because it sets every view field.
 */
package com.bratevo.tcandroid.module.room.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.custom.NoSkipSeekBar;
import com.bratevo.tcandroid.module.volume.data.VolumeInfo;
import com.bratevo.tcandroid.utils.Logger;

import java.lang.ref.WeakReference;

/**
 * Acts as the touch listener for both step buttons (vol_u and vol_d), so a single onTouch method
 * handles both by switching on the view id.
 */
public class Volume extends FrameLayout implements View.OnTouchListener
{

    private static final Logger log = new Logger("Volume", Logger.Levels.INFO);

    // msg
    protected static final int MSG_PRESSHOLD   = 0x01;

    // Timeout
    protected static final int PRESSHOLD_TIMEOUT    = 0x32;
    protected static final int LONGCLICK_TIMEOUT    = 0x32;

    /**
     * Font from ClassCommon.getFont, loaded in init and applied to the title and the notice text.
     */
    private Typeface typeFace = null;
    private TextView id_room_module_vol_name;
    /**
     * Notice text shown in place of the controls group when the room is off or its volume is
     * fixed.
     */
    private TextView id_room_module_vol_tost;
    private View id_room_module_vol_group;

    private View id_room_module_one_way_vol_con;
    private View id_room_module_two_way_vol_con;
    private NoSkipSeekBar id_room_module_two_way_vol_seekbar;

    /**
     * Smallest progress change that triggers an intermediate DoVolumeEvent during a drag;
     * recomputed at every drag start as 5% of the maximum.
     */
    private int mProgressDistance = 0;
    /**
     * Last progress value sent, or the baseline recorded at drag start; update() also shows it
     * while VolumeInfo reports tracking.
     */
    private int mProgress = 0;
    /**
     * Set once the user has moved the thumb in the current gesture; decides whether release sends
     * DoVolumeEventLast, and is cleared after each release.
     */
    private boolean mFromUser = false;

    /**
     * Room passed to init; it supplies VolumeInfo and receives every volume and mute request from
     * this panel.
     */
    private Room pRoom;

    private ImageButton id_room_module_one_way_mute_u;

    private TCApp mApp;
    private TCCore mCore;

    /**
     * Drives the press-and-hold repeat; it is created in the constructor, so the timer methods
     * work even before init.
     */
    private UIHandler mUiHandler;

    /**
     * Code-side constructor; it chains down to the three-argument form with no attributes.
     */
    public Volume(Context context)
    {
        this(context, null);
    }

    /**
     * Inflation constructor; it passes default style attribute 0.
     */
    public Volume(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public Volume(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // The app and core singletons are cached once; the core is used only for the haptic beep.
        mApp = TCApp.getInstance();
        mCore = mApp.getTCCore();
        // The no-argument Handler binds to the Looper of the thread running this constructor, so
        // repeat messages are handled on that thread.
        mUiHandler = new UIHandler(this);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Clears the pressed look on both step buttons so a hold cut short by detaching does not
        // leave them highlighted; this depends on init having set the container.
        super.onDetachedFromWindow();
        log.print("onDetachedFromWindow() ");
        id_room_module_one_way_vol_con.findViewById(R.id.id_room_module_one_way_vol_d).setPressed(false);
        id_room_module_one_way_vol_con.findViewById(R.id.id_room_module_one_way_vol_u).setPressed(false);
    }

    public void init(Room room)
    {
        // The room is stored first because setLayoutinit and the listeners read pRoom.
        pRoom = room;
        // Inflating with this as the root attaches the layout to the FrameLayout and returns it,
        // so the lookups below search this panel.
        View view = View.inflate(mApp, R.layout.room_module_volume, this);
        typeFace = ClassCommon.getFont(mApp);

        id_room_module_vol_tost = (TextView) view.findViewById(R.id.id_room_module_vol_tost);
        id_room_module_vol_tost.setTypeface(typeFace);
        id_room_module_vol_group = view.findViewById(R.id.id_room_module_vol_group);
        // Consumes every touch on the controls group by returning true, so touches do not pass
        // through to views behind it; lifting a finger restarts the room's timer.
        id_room_module_vol_group.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                int action = event.getAction();
                log.print("action " + action);
                if(action == MotionEvent.ACTION_UP)
                {
                    pRoom.resetTimer();
                }

                return true;
            }
        });
        id_room_module_vol_name = (TextView) view.findViewById(R.id.id_room_module_vol_name);
        id_room_module_vol_name.setTypeface(typeFace);

        id_room_module_one_way_vol_con = view.findViewById(R.id.id_room_module_one_way_vol_con);
        id_room_module_two_way_vol_con = view.findViewById(R.id.id_room_module_two_way_vol_con);
        id_room_module_two_way_vol_seekbar = (NoSkipSeekBar) view.findViewById(R.id.id_room_module_two_way_vol_seekbar);

        // Only the two-way container is toggled here, and the one-way container keeps its layout
        // visibility.
        if(room.isCurrentOneWayVolume)
        {
            id_room_module_two_way_vol_con.setVisibility(GONE);
        }
        else
        {
            id_room_module_two_way_vol_con.setVisibility(VISIBLE);
        }

        log.print("isOff() :" + room.isOff());
        // The Off check comes before the fixed check, so a room that is both off and fixed shows
        // "Off".
        if(room.isOff())
        {
            id_room_module_vol_group.setVisibility(GONE);
            id_room_module_vol_tost.setVisibility(VISIBLE);
            id_room_module_vol_tost.setText("Off");
            // The Off text is drawn at 1.8 times the pixel size that isFixedVolumeTextSize
            // returns; for example, 20 px becomes 36 px.
            id_room_module_vol_tost.setTextSize(TypedValue.COMPLEX_UNIT_PX, room.isFixedVolumeTextSize() * 1.8f);
            id_room_module_vol_tost.setTextColor(Color.RED);
        }
        else if(room.isFixedVolume())
        {
            id_room_module_vol_group.setVisibility(GONE);
            id_room_module_vol_tost.setVisibility(VISIBLE);
            String tost = "Volume has been set to fixed,\nand cannot be adjusted from this device";
            id_room_module_vol_tost.setText(tost);
            id_room_module_vol_tost.setTextSize(TypedValue.COMPLEX_UNIT_PX, room.isFixedVolumeTextSize());
            id_room_module_vol_tost.setTextColor(Color.WHITE);
        }
        else
        {
            id_room_module_vol_tost.setVisibility(GONE);
            id_room_module_vol_group.setVisibility(VISIBLE);
        }

        // Sizing and listener setup run last, after the visibility choice; they run in all three
        // states.
        setLayoutinit();
    }

    /**
     * Sizes every child relative to screen width and attaches the slider, step and mute listeners.
     * Each size is the reference value times TCApp.getWidth() / REFERENCE_WIDTH, truncated to int.
     * Each child is checked for null first, so a layout missing a view skips that block instead of
     * failing.
     */
    private void setLayoutinit()
    {
        if(id_room_module_vol_name != null)
        {
            ViewGroup.LayoutParams params = id_room_module_vol_name.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Title height is 31 reference units; on a screen twice REFERENCE_WIDTH wide this
            // gives 62 px, and at exactly the reference width it gives 31 px.
            params.height = (int) (TCApp.getWidth() * 31d / ((double) TCApp.REFERENCE_WIDTH));
            id_room_module_vol_name.setLayoutParams(params);
            id_room_module_vol_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, TCApp.getWidth() * 21f / TCApp.REFERENCE_WIDTH);

            VolumeInfo volumeInfo = pRoom.getVolumeInfo();
            // The title falls back to "Volume" when VolumeInfo is null, the title is null, or the
            // title is blank after trimming; for example, "  " shows "Volume".
            if(volumeInfo != null && volumeInfo.getVolumeTitle() != null && volumeInfo.getVolumeTitle().trim().length() > 0)
            {
                id_room_module_vol_name.setText(volumeInfo.getVolumeTitle());
            }
            else
            {
                id_room_module_vol_name.setText("Volume");
            }
        }


        if(id_room_module_one_way_vol_con != null)
        {
            ViewGroup.LayoutParams params = id_room_module_one_way_vol_con.getLayoutParams();
            int css = (int) (TCApp.getWidth() * 58d / ((double) TCApp.REFERENCE_WIDTH));
            // Without existing params new ones are installed; otherwise the existing object is
            // edited in place, which takes effect when the view is next laid out.
            if(params == null)
            {
                id_room_module_one_way_vol_con.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, css));

            }
            else
            {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = css;
            }

            View id_room_module_one_way_vol_bg = id_room_module_one_way_vol_con.findViewById(R.id.id_room_module_one_way_vol_bg);
            params = id_room_module_one_way_vol_bg.getLayoutParams();
            // The background strip is 276 by 50 reference units, slightly shorter than the 58-unit
            // container height.
            int tw = (int) (TCApp.getWidth() * 276d / ((double) TCApp.REFERENCE_WIDTH));
            int th = (int) (TCApp.getWidth() * 50d / ((double) TCApp.REFERENCE_WIDTH));
            if(params == null)
            {
                id_room_module_one_way_vol_bg.setLayoutParams(new ViewGroup.LayoutParams(tw, th));
            }
            else
            {
                params.width = tw;
                params.height = th;
            }

            View id_room_module_one_way_vol_d = id_room_module_one_way_vol_con.findViewById(R.id.id_room_module_one_way_vol_d);
            if(id_room_module_one_way_vol_d != null)
            {
                params = id_room_module_one_way_vol_d.getLayoutParams();
                // Each step button is a 58-unit square, matching the container height.
                int pw = (int) (TCApp.getWidth() * 58d / ((double) TCApp.REFERENCE_WIDTH));
                int ph = (int) (TCApp.getWidth() * 58d / ((double) TCApp.REFERENCE_WIDTH));
                if(params == null)
                {
                    id_room_module_one_way_vol_d.setLayoutParams(new ViewGroup.LayoutParams(pw, ph));
                }
                else
                {
                    params.width = pw;
                    params.height = ph;
                }
                // Touches on vol_d go to this class's onTouch, which gives the immediate step plus
                // the hold-to-repeat.
                id_room_module_one_way_vol_d.setOnTouchListener(this);
            }

            id_room_module_one_way_mute_u = (ImageButton) id_room_module_one_way_vol_con.findViewById(R.id.id_room_module_one_way_mute_u);
            if(id_room_module_one_way_mute_u != null)
            {
                params = id_room_module_one_way_mute_u.getLayoutParams();
                int vw = (int) (TCApp.getWidth() * 58d / ((double) TCApp.REFERENCE_WIDTH));
                int vh = (int) (TCApp.getWidth() * 58d / ((double) TCApp.REFERENCE_WIDTH));
                if(params == null)
                {
                    id_room_module_one_way_mute_u.setLayoutParams(new ViewGroup.LayoutParams(vw, vh));
                }
                else
                {
                    params.width = vw;
                    params.height = vh;
                }
                // The mute click plays the haptic beep, lets the Room update its own mute state,
                // and then sends RequestVolume with code 2; the icon itself is repainted later
                // through update or updateMute3rdParty.
                id_room_module_one_way_mute_u.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        mCore.PlayHapticBeep();

                        pRoom.updateMute3rdParty();

                        pRoom.RequestVolume(2);
                    }
                });

                // The starting icon follows isRoomMute; with no VolumeInfo the layout's own image
                // stays.
                VolumeInfo volumeInfo = pRoom.getVolumeInfo();
                if(volumeInfo != null)
                {
                    if(volumeInfo.isRoomMute())
                    {
                        id_room_module_one_way_mute_u.setImageResource(R.drawable.muted);
                    }
                    else
                    {
                        id_room_module_one_way_mute_u.setImageResource(R.drawable.selector_mute_u_2);
                    }
                }
            }

            View id_room_module_one_way_vol_u = id_room_module_one_way_vol_con.findViewById(R.id.id_room_module_one_way_vol_u);
            if(id_room_module_one_way_vol_u != null)
            {
                params = id_room_module_one_way_vol_u.getLayoutParams();
                int qw = (int) (TCApp.getWidth() * 58d / ((double) TCApp.REFERENCE_WIDTH));
                int qh = (int) (TCApp.getWidth() * 58d / ((double) TCApp.REFERENCE_WIDTH));
                if(params == null)
                {
                    id_room_module_one_way_vol_u.setLayoutParams(new ViewGroup.LayoutParams(qw, qh));
                }
                else
                {
                    params.width = qw;
                    params.height = qh;
                }
                // vol_u shares the same onTouch handler as vol_d, which tells them apart by id.
                id_room_module_one_way_vol_u.setOnTouchListener(this);
            }
        }

        if(id_room_module_two_way_vol_seekbar != null)
        {
            ViewGroup.LayoutParams params = id_room_module_two_way_vol_seekbar.getLayoutParams();
            // The slider is 275 by 40 reference units, and cpad, at 20 units, sets its padding and
            // thumb offset.
            int cw = (int) (TCApp.getWidth() * 275d / ((double) TCApp.REFERENCE_WIDTH));
            int ch = (int) (TCApp.getWidth() * 40d / ((double) TCApp.REFERENCE_WIDTH));
            int cpad = (int) (TCApp.getWidth() * 20d / ((double) TCApp.REFERENCE_WIDTH));

            if(params == null)
            {
                id_room_module_two_way_vol_seekbar.setLayoutParams(new ViewGroup.LayoutParams(cw, ch));
            }
            else
            {
                params.width = cw;
                params.height = ch;
            }

            // Half of cpad on every side, with the same thumb offset, keeps the thumb inside the
            // bar at both ends; for example, cpad 20 gives 10 px of padding.
            id_room_module_two_way_vol_seekbar.setPadding(cpad / 2, cpad / 2, cpad / 2, cpad / 2);
            id_room_module_two_way_vol_seekbar.setThumbOffset(cpad / 2);
            id_room_module_two_way_vol_seekbar.setMinimumHeight(ch);

            VolumeInfo volumeInfo = pRoom.getVolumeInfo();
            if(volumeInfo != null)
            {
                Resources res = getResources();
                // The thumb bitmap is chosen by mute state and scaled to a ch-by-ch square, so it
                // is as tall as the bar. The cast requires these drawables to be bitmaps, and
                // setBounds gives the new drawable a size before setThumb uses it.
                Bitmap bm = ((BitmapDrawable) res.getDrawable(volumeInfo.isRoomMute() ? R.drawable.sliderthumb_m : R.drawable.sliderthumb)).getBitmap();
                Bitmap bmScale = Bitmap.createScaledBitmap(bm, ch, ch, true);
                Drawable dr = new BitmapDrawable(res, bmScale);
                dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());

                id_room_module_two_way_vol_seekbar.setThumb(dr);
                id_room_module_two_way_vol_seekbar.setProgressDrawable(res.getDrawable(volumeInfo.isRoomMute() ? R.drawable.custom_slider_m : R.drawable.custom_slider));
                // The maximum is set before the progress because setProgress clamps to the current
                // maximum; with an old maximum of 100, a progress of 150 under a new maximum of
                // 200 would otherwise become 100.
                id_room_module_two_way_vol_seekbar.setMax(volumeInfo.getiMaxVolValue());
                id_room_module_two_way_vol_seekbar.setProgress(volumeInfo.getiCurrentVolValue());
            }
            else
            {
                // With no VolumeInfo the slider starts unmuted on a 0 to 100 scale at 0.
                Resources res = getResources();
                Bitmap bm = ((BitmapDrawable) res.getDrawable(R.drawable.sliderthumb)).getBitmap();
                Bitmap bmScale = Bitmap.createScaledBitmap(bm, ch, ch, true);
                Drawable dr = new BitmapDrawable(res, bmScale);
                dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());

                id_room_module_two_way_vol_seekbar.setThumb(dr);
                id_room_module_two_way_vol_seekbar.setProgressDrawable(res.getDrawable(R.drawable.custom_slider));
                id_room_module_two_way_vol_seekbar.setMax(100);
                id_room_module_two_way_vol_seekbar.setProgress(0);
            }

            // For NoSkipSeekBar event types 1 and 3, the bar's position is recorded. If the user
            // dragged, it is sent as the final value; otherwise the tracking flag set at drag
            // start is cleared. This path reads getVolumeInfo() without a null check.
            id_room_module_two_way_vol_seekbar.setOnEventListener(new NoSkipSeekBar.onSeekBarEvent()
            {

                @Override
                public void SeekBarEventDetected(View arg0, int eventType)
                {
                    switch(eventType)
                    {
                        case 1:
                        case 3:
                            mProgress = id_room_module_two_way_vol_seekbar.getProgress();
                            if(mFromUser)
                            {
                                pRoom.DoVolumeEventLast(mProgress);
                            }
                            else
                            {
                                pRoom.getVolumeInfo().setTracking(false);
                            }
                            mFromUser = false;
                            break;
                        default:
                            break;
                    }
                }
            });
            id_room_module_two_way_vol_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
            {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                {
                    if(fromUser)
                    {
                        // Throttling is measured from the last value sent; with a distance of 5
                        // and a last value of 40, 43 is skipped, while 45 is sent and becomes the
                        // new mProgress. mFromUser is set true even for skipped values, so release
                        // still sends the final position.
                        if(Math.abs(mProgress - progress) >= mProgressDistance)
                        {
                            log.print("onProgressChanged : " + progress);
                            mProgress = progress;
                            pRoom.DoVolumeEvent(mProgress);
                        }
                        mFromUser = true;
                    }
                }


                @Override
                public void onStartTrackingTouch(SeekBar seekBar)
                {
                    VolumeInfo volumeInfo = pRoom.getVolumeInfo();

                    // Five percent of the maximum, truncated; a maximum of 100 gives 5, while a
                    // maximum of 15 gives 0, so every change is sent.
                    mProgressDistance = (int) ((double) volumeInfo.getiMaxVolValue() * 0.05);

                    // The baseline is the device's reported volume rather than the bar position,
                    // so the first throttle check compares against it.
                    mProgress = volumeInfo.getiCurrentVolValue();
                    // While tracking is true, update() keeps the bar at mProgress, so incoming
                    // volume reports do not move the thumb under the finger.
                    volumeInfo.setTracking(true);
                }


                @Override
                public void onStopTrackingTouch(SeekBar seekBar)
                {
                    // A tap with no movement sends nothing, because mFromUser stays false; the
                    // flag is reset here so the next gesture starts clean.
                    mProgress = seekBar.getProgress();
                    if(mFromUser)
                    {
                        pRoom.DoVolumeEventLast(mProgress);
                    }
                    mFromUser = false;
                }
            });
        }
    }

    /**
     * Refreshes the slider range, position, thumb, track and mute icon from the Room's VolumeInfo.
     * It returns early when VolumeInfo is null. Any exception is logged and swallowed, so a
     * failure partway through leaves the earlier changes in place.
     */
    public void update()
    {
        try
        {
            log.D("TCT-4331 Volume update start");
            VolumeInfo volumeInfo = pRoom.getVolumeInfo();
            if(volumeInfo == null)
            {
                log.D("TCT-4331 Volume update none");
                return;
            }

            // The maximum comes first for the same clamping reason as in setLayoutinit.
            id_room_module_two_way_vol_seekbar.setMax(volumeInfo.getiMaxVolValue());
            // During a drag the bar shows the user's own value instead of the reported one.
            if(volumeInfo.isTracking())
            {
                id_room_module_two_way_vol_seekbar.setProgress(mProgress);
            }
            else
            {
                id_room_module_two_way_vol_seekbar.setProgress(volumeInfo.getiCurrentVolValue());
            }

            // Here the thumb is rebuilt as a 20-unit square; for example, at twice the reference
            // width it is 40 px.
            int cw = (int) (TCApp.getWidth() * 20d / ((double) TCApp.REFERENCE_WIDTH));

            Resources res = getResources();
            Bitmap bm = ((BitmapDrawable) res.getDrawable(volumeInfo.isRoomMute() ? R.drawable.sliderthumb_m : R.drawable.sliderthumb)).getBitmap();
            Bitmap bmScale = Bitmap.createScaledBitmap(bm, cw, cw, true);
            Drawable dr = new BitmapDrawable(res, bmScale);
            dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());

            id_room_module_two_way_vol_seekbar.setThumb(dr);
            id_room_module_two_way_vol_seekbar.setProgressDrawable(res.getDrawable(volumeInfo.isRoomMute() ? R.drawable.custom_slider_m : R.drawable.custom_slider));

            // The mute icon follows isRoomMute, as in setLayoutinit.
            if(volumeInfo.isRoomMute())
            {
                id_room_module_one_way_mute_u.setImageResource(R.drawable.muted);
            }
            else
            {
                id_room_module_one_way_mute_u.setImageResource(R.drawable.selector_mute_u_2);

            }

            log.D("TCT-4331 Volume update end");
        }
        catch(Exception e)
        {
            log.D("TCT-4331 Volume update Exception: " + e);
            log.printStackTrace(e);
        }
    }

    /**
     * Removes every pending message with this id; it does nothing when the handler is null.
     */
    public void KillUiTimer(int nTimer)
    {
        if(mUiHandler != null)
        {
            mUiHandler.removeMessages(nTimer);
        }
    }

    /**
     * Cancelling first keeps at most one pending message per id. arg1 carries the step code, and
     * nTimeOut is the delay in milliseconds.
     */
    public void SetUiTimer(int nTimer, int nTimeOut, int arg1)
    {
        KillUiTimer(nTimer);

        if(mUiHandler != null)
        {

            // Message.obtain takes a message from the shared pool instead of allocating a new one.
            Message msg = Message.obtain();
            msg.what = nTimer;
            msg.arg1 = arg1;

            mUiHandler.sendMessageDelayed(msg, nTimeOut);
        }
    }

    /**
     * Runs the press-and-hold repeat: each MSG_PRESSHOLD sends RequestVolume with its code and
     * re-arms itself while that button's tag is true. Releasing sets the tag false and removes the
     * pending message, which ends the chain. With PRESSHOLD_TIMEOUT at 0x32 (50 ms), a hold gives
     * about 20 further steps per second after the first. Codes other than 0 and 1 are ignored.
     */
    public void handleUIMessage(Message message)
    {
        if(message.what == MSG_PRESSHOLD)
        {
            KillUiTimer(MSG_PRESSHOLD);

            int cmd = message.arg1;
            log.print("MSG_PRESSHOLD cmd : " + cmd);
            if(cmd == 0)
            {
                pRoom.RequestVolume(0);
                View view = id_room_module_one_way_vol_con.findViewById(R.id.id_room_module_one_way_vol_d);
                // The tag is set to true in onTouch before the first timer is armed, so it is
                // present by the time this message arrives.
                if((Boolean) view.getTag())
                {
                    log.print("SetUiTimer MSG_PRESSHOLD");
                    SetUiTimer(MSG_PRESSHOLD, PRESSHOLD_TIMEOUT, 0);
                }
            }
            else if(cmd == 1)
            {
                pRoom.RequestVolume(1);
                View view = id_room_module_one_way_vol_con.findViewById(R.id.id_room_module_one_way_vol_u);
                if((Boolean) view.getTag())
                {
                    log.print("SetUiTimer MSG_PRESSHOLD");
                    SetUiTimer(MSG_PRESSHOLD, PRESSHOLD_TIMEOUT, 1);
                }
            }
        }
    }

    /**
     * Wraps handleUIMessage so an exception in one repeat is printed instead of escaping from the
     * handler.
     */
    private void handleMessage(Message message)
    {
        try
        {
            handleUIMessage(message);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Handles vol_u and vol_d touches. Returning true for every event, including other ids, makes
     * this listener consume the gesture, which is what delivers the later UP and CANCEL events.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        log.print("onTouch view ");
        if(view == null)
        {
            log.print("onTouch view is null");
            return false;
        }

        int action = event.getAction();
        switch(view.getId())
        {
            case R.id.id_room_module_one_way_vol_u:
            {
                // The view is looked up again by id; this is the view that fired the event,
                // because only these two ids reach this case.
                View touched = id_room_module_one_way_vol_con.findViewById(R.id.id_room_module_one_way_vol_u);
                if(action == MotionEvent.ACTION_DOWN)
                {
                    // The pressed state is set by hand because consuming the event here stops the
                    // view's own touch handling, which would otherwise show the press.
                    touched.setPressed(true);
                }
                else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                {
                    touched.setPressed(false);
                }
                switch(action)
                {
                    case MotionEvent.ACTION_DOWN:
                    {
                        // On DOWN: any pending repeat is cancelled, the beep plays, one step with
                        // code 1 is sent right away, the tag is marked held, and the first repeat
                        // is armed after 0x032 ms.
                        KillUiTimer(MSG_PRESSHOLD);

                        mCore.PlayHapticBeep();

                        pRoom.RequestVolume(1);
                        touched.setTag(true);
                        SetUiTimer(MSG_PRESSHOLD, 0x032, 1);
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    {
                        // Clearing the tag and removing the pending message both stop the repeat,
                        // whichever runs first.
                        touched.setTag(false);
                        mUiHandler.removeMessages(MSG_PRESSHOLD);
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }
            }
            break;
            case R.id.id_room_module_one_way_vol_d:
            {
                View touched = id_room_module_one_way_vol_con.findViewById(R.id.id_room_module_one_way_vol_d);
                if(action == MotionEvent.ACTION_DOWN)
                {
                    touched.setPressed(true);
                }
                else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                {
                    touched.setPressed(false);
                }
                switch(action)
                {
                    case MotionEvent.ACTION_DOWN:
                    {
                        // vol_d mirrors vol_u with step code 0.
                        KillUiTimer(MSG_PRESSHOLD);

                        mCore.PlayHapticBeep();

                        pRoom.RequestVolume(0);
                        touched.setTag(true);
                        SetUiTimer(MSG_PRESSHOLD, 0x032, 0);
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    {
                        touched.setTag(false);
                        mUiHandler.removeMessages(MSG_PRESSHOLD);
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }
            }
            break;
        }
        return true;
    }

    /**
     * Repaints the mute icon, slider track and thumb for a mute change started by the mute button.
     * It reads isMute(), whereas the other methods read isRoomMute(). It shows the muted look when
     * VolumeInfo exists and isMute() is false, and the unmuted look otherwise, including when
     * VolumeInfo is null. Exceptions are printed and swallowed.
     */
    public void updateMute3rdParty()
    {
        log.print("[SetVolume] oneWay updateMute3rdParty");
        try
        {
            // The thumb is a 20-unit square, the same size update() uses.
            int cw = (int) (TCApp.getWidth() * 20d / ((double) TCApp.REFERENCE_WIDTH));

            VolumeInfo volumeInfo = pRoom.getVolumeInfo();

            Resources res = getResources();
            Bitmap bm = null;
            Drawable dr = null;
            if(volumeInfo != null && !volumeInfo.isMute())
            {
                id_room_module_one_way_mute_u.setImageResource(R.drawable.muted);

                id_room_module_two_way_vol_seekbar.setProgressDrawable(res.getDrawable(R.drawable.custom_slider_m));
                dr = res.getDrawable(R.drawable.sliderthumb_m);
            }
            else
            {
                id_room_module_one_way_mute_u.setImageResource(R.drawable.selector_mute_u_2);

                id_room_module_two_way_vol_seekbar.setProgressDrawable(res.getDrawable(R.drawable.custom_slider));
                dr = res.getDrawable(R.drawable.sliderthumb);
            }
            // The cast requires the chosen thumb drawable to be a BitmapDrawable; the bitmap is
            // rescaled and wrapped in a new drawable with explicit bounds.
            bm = ((BitmapDrawable) dr).getBitmap();
            Bitmap bmScale = Bitmap.createScaledBitmap(bm, cw, cw, true);
            dr = new BitmapDrawable(res, bmScale);
            dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());

            id_room_module_two_way_vol_seekbar.setThumb(dr);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Static, and holding only a weak reference, so pending delayed messages do not keep this view
     * and its context alive.
     */
    private static class UIHandler extends Handler
    {
        private final WeakReference<Volume> mVolume;

        public UIHandler(Volume volume)
        {
            mVolume = new WeakReference<Volume>(volume);
        }

        @Override
        public void handleMessage(Message msg)
        {
            // If the view has already been collected, the message is dropped without effect.
            Volume volume = mVolume.get();
            if(volume != null)
            {
                volume.handleMessage(msg);
            }
        }
    }
}
