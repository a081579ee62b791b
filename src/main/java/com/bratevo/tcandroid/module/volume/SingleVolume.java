/*
 * Shows the volume of the room that is running when the view is created, as either a slider
 * (NoSkipSeekBar) or a text message. While the user drags, changes of at least 5% of the maximum
 * go to volumeManager through DoVolumeEvent with obj true. On release, or on seekbar event codes 1
 * and 3, the final position goes through DoVolumeEventLast with obj false. The VolumeInfo tracking
 * flag is set during a drag so that updateView shows the local mProgress instead of the stored
 * value. setLayoutSize sizes the text and slider, then calls initSeekBar and updateView.
 */
package com.bratevo.tcandroid.module.volume;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.custom.NoSkipSeekBar;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.module.volume.data.VolumeInfo;
import com.bratevo.tcandroid.viewtype.ActionType;
import com.bratevo.tcandroid.viewtype.DefaultFragment;
import com.bratevo.tcandroid.viewtype.ViewType;

public class SingleVolume extends DefaultFragment {
    private View mRoot;
    private VolumeMainModule pMain;
    private int roomid;
    /**
     * Last value sent, or the stored value read when a drag starts; updateView shows it while the
     * room is tracking.
     */
    private int mProgress = 0;
    /**
     * Smallest change that triggers an intermediate event. It is 5% of the maximum, truncated: a
     * maximum of 100 gives 5, and 15 gives 0, so every change is sent.
     */
    private int mProgressDistance = 0;
    /**
     * Set by any user change and cleared after the final event; it decides whether a final event
     * is sent, and isPressed returns it.
     */
    private boolean mFromUser = false;

    private TextView id_volume_tost;
    private NoSkipSeekBar id_volume_seekbar;
    /**
     * Thumb size in pixels, which also sets the slider height, padding and margins; setLayoutSize
     * computes it before calling initSeekBar, which scales the thumb bitmap to it.
     */
    private int mSeek_height;

    public SingleVolume() {
    }

    public SingleVolume(VolumeMainModule p) {
        super(ViewType.DEFAULT, ActionType.DEFAULT);
        pMain = p;
    }

    @Override
    public void dispatchTouchEvent(MotionEvent event) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRoot = inflater.inflate(R.layout.volume_module_single, container, false);

        mRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                pMain.resetTimeout();
                return true;
            }
        });

        mRoot.setBackgroundColor(Color.rgb(46,46,46));
        // roomid is assigned only here, so this view keeps controlling the room that was running
        // at creation.
        roomid = mCore.m_nRunRoomID;

        //tost
        id_volume_tost = (TextView) mRoot.findViewById(R.id.id_volume_tost);
        id_volume_tost.setTypeface(mFontNormal);

        //seekbar
        id_volume_seekbar = (NoSkipSeekBar) mRoot.findViewById(R.id.id_volume_seekbar);

        id_volume_seekbar.setOnEventListener(new NoSkipSeekBar.onSeekBarEvent() {
            @Override
            public void SeekBarEventDetected(View view, int event) {
                // Codes 1 and 3 restart the timer and send the final position like
                // onStopTrackingTouch; when there was no user change, they also clear the room's
                // tracking flag. As the last case, it needs no break.
                switch (event) {
                    case 1:
                    case 3:
                    pMain.startTimer();
                    mProgress = id_volume_seekbar.getProgress();
                    if(mFromUser){
                        ITCData.EventInfo eInfo = new ITCData.EventInfo();
                        eInfo.cmd = VolumeManager.CMD_VOL_PROGRESS;
                        eInfo.arg1 = roomid;
                        eInfo.arg2 = mProgress;
                        eInfo.module = ITCData.ModuleID.MODULE_VOLUME;
                        eInfo.obj = false;
                        pMain.volumeManager.DoVolumeEventLast(eInfo);
                    }else if(pMain.volumeManager.getVolumeInfo(roomid) != null){
                        pMain.volumeManager.getVolumeInfo(roomid).setTracking(false);
                    }
                    mFromUser = false;
                }
            }
        });

        id_volume_seekbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Finger up or cancel starts the delayed trigger timer; returning false lets the
                // seekbar still handle the touch.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    pMain.startTimerMQTTDelayTrigger();
                }
                return false;
            }
        });

        id_volume_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This runs for every change, including setProgress calls from updateView, so each
                // one restarts the timeout.
                pMain.resetTimeout();

                if(fromUser) {
                    // send only when the change reaches the minimum step (5% of max)
                    if (Math.abs(mProgress - progress) >= mProgressDistance) {
                        log.print("onProgressChanged : " + progress);
                        mProgress = progress;
                        ITCData.EventInfo eInfo = new ITCData.EventInfo();
                        eInfo.cmd = VolumeManager.CMD_VOL_PROGRESS;
                        eInfo.arg1 = roomid;
                        eInfo.arg2 = mProgress;
                        eInfo.module = ITCData.ModuleID.MODULE_VOLUME;
                        eInfo.obj = true;
                        pMain.volumeManager.DoVolumeEvent(eInfo);
                    }

                    // Set even when the step was too small, so the exact release position is still
                    // sent when the drag stops.
                    mFromUser = true;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The timer is stopped for the whole drag; onStopTrackingTouch or event codes 1
                // and 3 start it again.
                pMain.stopTimer();
                VolumeInfo volInfo = pMain.volumeManager.getVolumeInfo(roomid);
                // Without volume info, the step keeps its previous value and tracking is not
                // marked.
                if(volInfo == null) return;

                mProgressDistance = (int) (volInfo.getiMaxVolValue()*0.05);
                mProgress =  volInfo.getiCurrentVolValue();
                volInfo.setTracking(true);

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                pMain.startTimer();
                mProgress = seekBar.getProgress();
                // Only a drag that changed the value sends a final event, and it carries the
                // release position even if it was below the step.
                if(mFromUser) {
                    ITCData.EventInfo eInfo = new ITCData.EventInfo();
                    eInfo.cmd = VolumeManager.CMD_VOL_PROGRESS;
                    eInfo.arg1 = roomid;
                    eInfo.arg2 = mProgress;
                    eInfo.module = ITCData.ModuleID.MODULE_VOLUME;
                    eInfo.obj = false;
                    pMain.volumeManager.DoVolumeEventLast(eInfo);
                }
                mFromUser = false;
            }
        });

        setLayoutSize();
        return mRoot;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Order of checks: an off zone shows red "Off", a fixed volume shows a white notice, otherwise
     * the slider is shown. With no volume info, nothing changes.
     */
    @Override
    public void updateView() {
        VolumeInfo volInfo = pMain.volumeManager.getVolumeInfo(roomid);

        if(volInfo!=null){
            if(volInfo.isOff()){
                id_volume_seekbar.setVisibility(View.GONE);
                id_volume_tost.setText("Off");
                id_volume_tost.setTextSize(TypedValue.COMPLEX_UNIT_PX, pMain.mFixedVolumeTextSize*1.08f);
                id_volume_tost.setTextColor(Color.RED);
            }else if(volInfo.isFixed()){
                id_volume_seekbar.setVisibility(View.GONE);
                id_volume_tost.setText("Volume has been set to fixed,\nand cannot be adjusted from this device");

                id_volume_tost.setTextSize(TypedValue.COMPLEX_UNIT_PX, pMain.mFixedVolumeTextSize);
                id_volume_tost.setTextColor(Color.WHITE);
            }else{
                id_volume_tost.setText("");
                // Thumb and track are chosen again on each update so that they follow the mute
                // state.
                initSeekBar();
                id_volume_seekbar.setVisibility(View.VISIBLE);
                // The maximum is set before the progress so a new value is not clamped to an older
                // maximum.
                id_volume_seekbar.setMax(volInfo.getiMaxVolValue());

                log.e("isTracking : " + volInfo.isTracking());

                // During a drag, the local value is shown so that incoming updates do not move the
                // thumb under the finger.
                if(volInfo.isTracking()){
                    id_volume_seekbar.setProgress(mProgress);
                }else {
                    id_volume_seekbar.setProgress(volInfo.getiCurrentVolValue());
                }
                log.print("Vol Info vol value: " + volInfo.getiCurrentVolValue() + " nMax: " + volInfo.getiMaxVolValue() + " nMin: " + volInfo.getiMinVolValue() + " Mute:" + volInfo.isMute() + " bFixed:" + volInfo.isFixed()+" bZoneOff:"+volInfo.isOff());
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A drag cannot finish once the view is gone, so the tracking flag is cleared here;
        // otherwise updateView would keep preferring a stale local value.
        if(pMain.volumeManager.getVolumeInfo(roomid) != null)
            pMain.volumeManager.getVolumeInfo(roomid).setTracking(false);
    }

    private void setLayoutSize() {
        ViewGroup.LayoutParams Lp = mRoot.getLayoutParams();
        if(Lp == null) {
            mRoot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pMain.nVolume_container_height));
        } else {
            Lp.height = pMain.nVolume_container_height;
        }

        if(TCApp.isOrientationLandscape()) {
            // Example: a container 200 high gives a 36 px thumb in landscape and 32 px in
            // portrait.
            mSeek_height = (int) (pMain.nVolume_container_height * 0.18f);
        } else {
            mSeek_height = (int) (pMain.nVolume_container_height * 0.16f);
        }

        if(id_volume_tost != null) {
            ViewGroup.LayoutParams p = id_volume_tost.getLayoutParams();
            // The message area takes three quarters of the container height, e.g. 150 of 200.
            int heights = (int) (pMain.nVolume_container_height * 0.75);
            if (p == null) {
                id_volume_tost.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heights));
            } else {
                p.width = ViewGroup.LayoutParams.MATCH_PARENT;
                p.height = heights;
            }
        }

        if(id_volume_seekbar != null) {
            initSeekBar();
            // Example: a bar width of 500 with the large button bar gives 450; adding a 36 px
            // thumb makes 486.
            int w = (int) (TCApp.getVolumeBarWidth() * (TCApp.isCoreBtnBarLarge() ? 0.9f : 0.6f));
            w = w + mSeek_height;
            id_volume_seekbar.setThumbOffset(mSeek_height / 2);
            id_volume_seekbar.setMinimumHeight(mSeek_height);
            log.print("mSeek_height : "+mSeek_height);

            // Height is twice the thumb, and half a thumb of margin on each side leaves room for
            // the thumb at both ends.
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) id_volume_seekbar.getLayoutParams();
            if (p != null) {
                p.height = mSeek_height * 2;
                p.width = w;
                p.leftMargin = mSeek_height / 2;
                p.rightMargin = mSeek_height / 2;
            }

            // Full-thumb padding left and right and half-thumb padding above and below. Example: a
            // 72 px height minus 36 px padding leaves a 36 px band for the track.
            id_volume_seekbar.setPadding(mSeek_height,mSeek_height/2,mSeek_height,mSeek_height/2);

            // Once sized, the slider or message is filled from the current volume info.
            updateView();
        }
    }

    /**
     * Uses the muted thumb and track only when volume info exists and is muted. The thumb resource
     * is cast to BitmapDrawable and scaled to an mSeek_height square.
     */
    private void initSeekBar(){
        VolumeInfo volInfo = pMain.volumeManager.getVolumeInfo(roomid);
        Resources res = getResources();
        Bitmap b1 =  ((BitmapDrawable)res.getDrawable(volInfo != null && volInfo.isMute()?R.drawable.sliderthumb_m:R.drawable.sliderthumb)).getBitmap();
        Bitmap bitmapResized = Bitmap.createScaledBitmap(b1, mSeek_height, mSeek_height, true);
        Drawable thumb = new BitmapDrawable(res, bitmapResized);
        // Bounds are set to the scaled bitmap's intrinsic size so the thumb is drawn at
        // mSeek_height.
        thumb.setBounds(0, 0, thumb.getIntrinsicWidth(),
                thumb.getIntrinsicHeight());
        id_volume_seekbar.setThumb(thumb);
        id_volume_seekbar.setProgressDrawable(res.getDrawable(volInfo != null && volInfo.isMute()?R.drawable.custom_slider_m:R.drawable.custom_slider));
    }

    /**
     * True from the first user change until the drag ends, or until event code 1 or 3 arrives.
     */
    public boolean isPressed() {
        return mFromUser;
    }

}
