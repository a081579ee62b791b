/*
 * A transport control panel with eight buttons, covering play, stop, pause, rewind, forward, skip
 * next, skip previous and record. The constructor inflates the layout, finds the buttons and gives
 * each a string tag. Each button is then shown or hidden according to setEvent, and the two button
 * rows and the spacer views are arranged to match. Touch events passed to onTouch go to the touch
 * listener inherited from CustomLayoutButtonClick.
 */
package com.bratevo.tcandroid.module.normal_device.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Space;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.normal_device.widget.NormalDevicesImageButton;

public class TransportView extends CustomLayoutButtonClick implements View.OnTouchListener {
    /**
     * setButtonTag stores these codes as the buttons' view tags, one per button, and setEvent
     * reads them back.
     */
    public static final String TAG_PLAYBACK_PLAY = "288";
    public static final String TAG_PLAYBACK_STOP = "289";
    public static final String TAG_PLAYBACK_PAUSE = "291";
    public static final String TAG_PLAYBACK_REWIND = "292";
    public static final String TAG_PLAYBACK_FORWARD = "293";
    public static final String TAG_PLAYBACK_SKIP_NEXT = "294";
    public static final String TAG_PLAYBACK_SKIP_PREV = "295";
    public static final String TAG_PLAYBACK_RECORD = "296";

    private NormalDevicesImageButton mBtnPlay;

    private NormalDevicesImageButton mBtnStop;

    private NormalDevicesImageButton mBtnPause;

    private NormalDevicesImageButton mBtnRewind;

    private NormalDevicesImageButton mBtnForward;

    private NormalDevicesImageButton mBtnSkipNext;

    private NormalDevicesImageButton mBtnSkipPrev;

    private NormalDevicesImageButton mBtnRecord;

    private LinearLayout mFirstLine;

    private LinearLayout mSecondLine;

    /**
     * These spacers are visible only when a button row is hidden, as set through showUpDownSpaces.
     */
    private Space mUpperSpace;
    private Space mLowerSpace;

    public TransportView(Context context) {
        this(context, null);
    }

    public TransportView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TransportView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    /**
     * The order matters here. The layout must be inflated before the views can be looked up, and
     * the tags must be set before registerEvent reads them.
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated into this view, so the findViewById calls in initViews can find
        // its children.
        inflater.inflate(R.layout.normal_device_transport_view, this);
        initViews();
        // This must come before registerEvent. setEvent calls getTag().toString(), which throws a
        // NullPointerException if a button has no tag.
        setButtonTag();
        registerEvent();
    }

    private void initViews() {
        mFirstLine = (LinearLayout)findViewById(R.id.transport_control_frist_line);
        mSecondLine = (LinearLayout)findViewById(R.id.transport_control_second_line);

        mUpperSpace = (Space)findViewById(R.id.transport_control_upper_space);
        mLowerSpace = (Space)findViewById(R.id.transport_control_lower_space);

        mBtnPlay = (NormalDevicesImageButton) findViewById(R.id.transport_play);
        mBtnStop = (NormalDevicesImageButton) findViewById(R.id.transport_stop);
        mBtnPause = (NormalDevicesImageButton) findViewById(R.id.transport_pause);

        mBtnRewind = (NormalDevicesImageButton) findViewById(R.id.transport_rew);
        mBtnForward = (NormalDevicesImageButton) findViewById(R.id.transport_fwd);
        mBtnSkipNext = (NormalDevicesImageButton) findViewById(R.id.transport_next);
        mBtnSkipPrev = (NormalDevicesImageButton) findViewById(R.id.transport_back);


        mBtnRecord = (NormalDevicesImageButton) findViewById(R.id.transport_rec);
    }

    private void setButtonTag() {
        mBtnPlay.setTag(TAG_PLAYBACK_PLAY);
        mBtnStop.setTag(TAG_PLAYBACK_STOP);
        mBtnPause.setTag(TAG_PLAYBACK_PAUSE);

        mBtnRewind.setTag(TAG_PLAYBACK_REWIND);
        mBtnForward.setTag(TAG_PLAYBACK_FORWARD);

        mBtnSkipNext.setTag(TAG_PLAYBACK_SKIP_NEXT);
        mBtnSkipPrev.setTag(TAG_PLAYBACK_SKIP_PREV);

        mBtnRecord.setTag(TAG_PLAYBACK_RECORD);
    }

    private void registerEvent() {
        // Collects one flag per button. Each flag comes from setEvent and sets that button to
        // VISIBLE or GONE.
        ControlVisibility visibility = new ControlVisibility();
        // In the code shown, setEvent always returns true. So every button is made VISIBLE, and
        // updateLinesLayout shows both rows with the spacers hidden.
        visibility.play = setEvent(mBtnPlay) ? true : false;
        mBtnPlay.setVisibility(visibility.play ? View.VISIBLE : View.GONE);

        visibility.stop = setEvent(mBtnStop) ? true : false;
        mBtnStop.setVisibility(visibility.stop ? View.VISIBLE : View.GONE);

        visibility.pause = setEvent(mBtnPause) ? true : false;
        mBtnPause.setVisibility(visibility.pause ? View.VISIBLE : View.GONE);

        visibility.rew = setEvent(mBtnRewind) ? true : false;
        mBtnRewind.setVisibility(visibility.rew ? View.VISIBLE : View.GONE);

        visibility.fwd = setEvent(mBtnForward) ? true : false;
        mBtnForward.setVisibility(visibility.fwd ? View.VISIBLE : View.GONE);

        visibility.next = setEvent(mBtnSkipNext) ? true : false;
        mBtnSkipNext.setVisibility(visibility.next ? View.VISIBLE : View.GONE);

        visibility.back = setEvent(mBtnSkipPrev) ? true : false;
        mBtnSkipPrev.setVisibility(visibility.back ? View.VISIBLE : View.GONE);

        visibility.rec = setEvent(mBtnRecord) ? true : false;
        mBtnRecord.setVisibility(visibility.rec ? View.VISIBLE : View.GONE);

        updateLinesLayout(visibility);
    }

    /**
     * The first row holds stop, play, pause and record. The second row holds back, rewind, forward
     * and next. If the first row has no visible button, the method shows the spacers, hides that
     * row and returns early, leaving the second row's visibility unchanged.
     */
    private void updateLinesLayout(ControlVisibility visibility){
        if(visibility.stop
        || visibility.play
        || visibility.pause
        || visibility.rec){
            showUpDownSpaces(false);
            mFirstLine.setVisibility(View.VISIBLE);
        } else {
            showUpDownSpaces(true);
            mFirstLine.setVisibility(View.GONE);
            return;
        }

        if(visibility.back
        || visibility.rew
        || visibility.fwd
        || visibility.next){
            showUpDownSpaces(false);
            mSecondLine.setVisibility(View.VISIBLE);
        } else {
            showUpDownSpaces(true);
            mSecondLine.setVisibility(View.GONE);
        }
    }

    private void showUpDownSpaces(boolean bShow){
        if(bShow){
            mUpperSpace.setVisibility(View.VISIBLE);
            mLowerSpace.setVisibility(View.VISIBLE);
        } else {
            mUpperSpace.setVisibility(View.GONE);
            mLowerSpace.setVisibility(View.GONE);
        }
    }

    /**
     * The result decides whether the button is shown. Here the only work done is reading the
     * button's tag, and the result is always true.
     */
    private boolean setEvent(NormalDevicesImageButton _btn) {
        _btn.getTag().toString();

        return true;
    }

    private void setImageResources(NormalDevicesImageButton _btn, String _strImageName){
        // Looks up the drawable's resource id by its name using ClassCommon, then applies it as
        // the button image.
        int id = ClassCommon.getDrawableResourceId(_strImageName);
        _btn.setImageResource(id);
    }


    /**
     * 터치 이벤트를 리스너에 전달
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mSetOnTouchButtonListener != null) mSetOnTouchButtonListener.onTouchButton(v, event);
        // Returns false so the touch is not consumed. The listener only sees the event, and the
        // view's normal touch handling still runs.
        return false;
    }

    /**
     * Holds one visibility flag per button, each false by default. registerEvent fills it in and
     * updateLinesLayout uses it to decide which rows to show.
     */
    class ControlVisibility{
        public boolean stop;
        public boolean play;
        public boolean pause;
        public boolean rec;

        public boolean back;
        public boolean rew;
        public boolean fwd;
        public boolean next;

        @Override
        public String toString() {
            return "ControlVisibility{" +
                    "stop=" + stop +
                    ", play=" + play +
                    ", pause=" + pause +
                    ", rec=" + rec +
                    ", back=" + back +
                    ", rew=" + rew +
                    ", fwd=" + fwd +
                    ", next=" + next +
                    '}';
        }
    }


}
