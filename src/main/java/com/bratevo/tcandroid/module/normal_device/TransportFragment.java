/*
 * This fragment shows a transport panel of eight playback buttons in two lines and shows or hides
 * each one to match the page's button list. onCreateView inflates the layout into a wrapping
 * FrameLayout, finds and tags the buttons, then queues a work-thread command. On the worker,
 * mButtons is scanned into a ControlVisibility, which is posted back as a UI message; that message
 * sets the visibility of the buttons, lines and spacers. A touch-down on a button looks up the
 * Pages_Buttons entry whose hbtn_id equals the button's tag and passes it to
 * NormalDeviceMainModule.RunModule. onCreate also works out font sizes from the device height and
 * orientation, writing the reference size into static fields that every instance shares.
 */
package com.bratevo.tcandroid.module.normal_device;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Space;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.data.TC_CoreModel;
import com.bratevo.tcandroid.module.normal_device.views.CustomLayoutButtonClick;
import com.bratevo.tcandroid.module.normal_device.widget.NormalDevicesImageButton;
import com.bratevo.tcandroid.viewtype.ActionType;
import com.bratevo.tcandroid.viewtype.EventFragment;
import com.bratevo.tcandroid.viewtype.ViewType;

import java.util.ArrayList;
import java.util.List;

public class TransportFragment extends EventFragment implements View.OnTouchListener{
    private static final String TAG = "TransportFragment";

    private static final int MSG_NORMALDEVICE_INDEX_START = 2580;
    /**
     * Used both to post the visibility result and to recognise it in handleUIMessage, so the two
     * must stay equal (2580).
     */
    private static final int MSG_NORMALDEV_UPDATE_TRANSPORT_CTRL = MSG_NORMALDEVICE_INDEX_START;
    /**
     * Queued by init and handled in handleWorkThread.
     */
    private static final int CMD_TRANSPORT_ASYNC_LOAD = 200;

    /**
     * These values are both the view tags set in setButtonTag and the hbtn_id values in
     * Pages_Buttons, which is how loadButtons and onTouch match buttons to entries.
     */
    public static final int TAG_PLAYBACK_PLAY = 288;
    public static final int TAG_PLAYBACK_STOP = 289;
    public static final int TAG_PLAYBACK_PAUSE = 291;
    public static final int TAG_PLAYBACK_REWIND = 292;
    public static final int TAG_PLAYBACK_FORWARD = 293;
    public static final int TAG_PLAYBACK_SKIP_NEXT = 294;
    public static final int TAG_PLAYBACK_SKIP_PREV = 295;
    public static final int TAG_PLAYBACK_RECORD = 296;

    /**
     * Landscape base size. These fields are public, static and not final, so each onCreate
     * overwrites REFERENCE_WIDTH and REFERENCE_HEIGHT for every instance, swapping them in
     * portrait.
     */
    public static int _REFERENCE_HEIGHT = 600;
    public static int _REFERENCE_WIDTH = 1024;
    public static int REFERENCE_WIDTH = _REFERENCE_WIDTH;
    public static int REFERENCE_HEIGHT = _REFERENCE_HEIGHT;

    /**
     * Holds one flag per button, all false by default, so a button with no entry in mButtons stays
     * hidden. It is built on the worker thread and read on the UI thread.
     */
    class ControlVisibility {
		public boolean stop = false;
		public boolean play = false;
		public boolean pause = false;
		public boolean rec = false;
		public boolean back = false;
		public boolean rew = false;
		public boolean fwd = false;
		public boolean next = false;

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
	
	private FrameLayout mMainView;
	private LinearLayout mRoot;	
	private CustomLayoutButtonClick mTransportView;
	private LinearLayout mFirstLine;
	private LinearLayout mSecondLine;
	private Space mUpperSpace;
	private Space mLowerSpace;
	
	private NormalDevicesImageButton mBtnPlay ;
	private NormalDevicesImageButton mBtnStop ;
	private NormalDevicesImageButton mBtnPause;
	private NormalDevicesImageButton mBtnRewind ;
	private NormalDevicesImageButton mBtnForward;
	private NormalDevicesImageButton mBtnSkipNext ;
	private NormalDevicesImageButton mBtnSkipPrev ;
	private NormalDevicesImageButton mBtnRecord ;

    private NormalDeviceMainModule mNormalMain;
    /**
     * Read on the worker thread by loadButtons and on the UI thread by onTouch.
     */
    private List<TC_CoreModel.Pages_Buttons> mButtons;

    /**
     * Set in onCreate from the device height and the reference height.
     */
    private float maxFontSize;
    private float minFontSize;
	
	/**
	 * The system restores this fragment through this one; it shows no buttons until
	 * NormalDeviceMainModule shows its page again.
	 */
	public TransportFragment(){
		// With an empty list, every flag stays false in loadButtons and onTouch never finds a
		// match, so RunModule is never called on the null module.
		this(null, new ArrayList<TC_CoreModel.Pages_Buttons>());
	}

	public TransportFragment(NormalDeviceMainModule normaldevice_main, List<TC_CoreModel.Pages_Buttons> buttons){
		super(ViewType.DEFAULT, ActionType.DEFAULT);
        mNormalMain = normaldevice_main;
        mButtons = buttons;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
	   super.onCreateView(inflater, container, savedInstanceState);

	   // Inflating with a null parent leaves the root without layout params, hence the fallback
	   // below.
	   mRoot = (LinearLayout) inflater.inflate(R.layout.normal_device_transport,null);
	   
	   FrameLayout.LayoutParams fp = (FrameLayout.LayoutParams)mRoot.getLayoutParams();
	   if (fp == null){
		   fp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
	   }
	   fp.width  = FrameLayout.LayoutParams.MATCH_PARENT;
	   fp.height = FrameLayout.LayoutParams.MATCH_PARENT;
	   
	   mMainView = new FrameLayout(getActivity());
       // The same params object is given to mRoot and to the wrapper, so both fill their parent.
       mMainView.addView(mRoot, fp);
       mMainView.setLayoutParams(fp);

        // Must run after mRoot is inflated, because initViews looks up every view inside it.
        init();
        return mMainView;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
	    super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceStare) {
		super.onCreate(savedInstanceStare);

        int deviceHeight = TCApp.getDeviceHeight();
        if (TCApp.isOrientationLandscape()) {
            REFERENCE_WIDTH = _REFERENCE_WIDTH;
            REFERENCE_HEIGHT = _REFERENCE_HEIGHT;
        } else {
            REFERENCE_WIDTH = _REFERENCE_HEIGHT;
            REFERENCE_HEIGHT = _REFERENCE_WIDTH;
        }

        double scale = 40.0;
        // The int cast truncates before scaling. Example, landscape with height 720: 720*40/600 =
        // 48, so max = 24 and min = 16.56. In portrait, a height of 1024 against a reference of
        // 1024 gives 40, so max = 20.
        maxFontSize = (float)( 0.5 * (int)((double)deviceHeight * scale /REFERENCE_HEIGHT));
        minFontSize = (float)( 0.345 * (int)((double)deviceHeight * scale /REFERENCE_HEIGHT));
	}
	
	@Override
	public void onDestroy(){ 
		super.onDestroy();		
	}
	@Override
    public void updateView(){}
	
    @Override
    public void dispatchTouchEvent(MotionEvent ev){
    }
	
	private void init() {
		initViews();	
        // Loading runs off the UI thread, so until the result message arrives the buttons keep
        // their visibility from the layout.
        setThreadEvent(CMD_TRANSPORT_ASYNC_LOAD);
	}

    /**
     * Valid only after onCreateView, because mTransportView is assigned in initViews.
     */
    public void setOnTouchButtonListener(CustomLayoutButtonClick.OnTouchButtonListener onTouchButtonListener) {
        mTransportView.setOnTouchButtonListener(onTouchButtonListener);
    }

    @Override
    public void handleUIMessage(Message msg) {
        // Any other message id is ignored.
        switch (msg.what) {
            case MSG_NORMALDEV_UPDATE_TRANSPORT_CTRL:
                updateButtons((ControlVisibility) msg.obj);
                break;
        }
    }

    @Override
    public void handleWorkThread(int cmdId, Object obj) {
        switch (cmdId) {
            case CMD_TRANSPORT_ASYNC_LOAD:
                ControlVisibility controlVisibility = loadButtons();
                // handleUIMessage receives the result under this same id and applies it on the UI
                // thread.
                SetUiTimer(MSG_NORMALDEV_UPDATE_TRANSPORT_CTRL, 0, controlVisibility);
                break;
        }
    }

    private void initViews() {
        mTransportView = (CustomLayoutButtonClick) mRoot.findViewById(R.id.transport_view);

        mFirstLine = (LinearLayout) mRoot.findViewById(R.id.transport_control_frist_line);
        mSecondLine = (LinearLayout) mRoot.findViewById(R.id.transport_control_second_line);
        mUpperSpace = (Space) mRoot.findViewById(R.id.transport_control_upper_space);
        mLowerSpace = (Space) mRoot.findViewById(R.id.transport_control_lower_space);

        mBtnPlay = (NormalDevicesImageButton) mRoot.findViewById(R.id.transport_play);
        // All eight buttons share this fragment's onTouch and are told apart only by their tags.
        mBtnPlay.setOnTouchListener(this);
        mBtnStop = (NormalDevicesImageButton) mRoot.findViewById(R.id.transport_stop);
        mBtnStop.setOnTouchListener(this);
        mBtnPause		 = (NormalDevicesImageButton) mRoot.findViewById(R.id.transport_pause);
        mBtnPause.setOnTouchListener(this);
        mBtnRewind = (NormalDevicesImageButton) mRoot.findViewById(R.id.transport_rew);
        mBtnRewind.setOnTouchListener(this);
        mBtnForward = (NormalDevicesImageButton) mRoot.findViewById(R.id.transport_fwd);
        mBtnForward.setOnTouchListener(this);
        mBtnSkipNext = (NormalDevicesImageButton) mRoot.findViewById(R.id.transport_next);
        mBtnSkipNext.setOnTouchListener(this);
        mBtnSkipPrev = (NormalDevicesImageButton) mRoot.findViewById(R.id.transport_back);
        mBtnSkipPrev.setOnTouchListener(this);
        mBtnRecord = (NormalDevicesImageButton) mRoot.findViewById(R.id.transport_rec);
        mBtnRecord.setOnTouchListener(this);

        setButtonTag();
    }

    /**
     * The tags are boxed Integers; onTouch unboxes them to compare with hbtn_id.
     */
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

    private void updateButtons(ControlVisibility controlVisibility) {
        // GONE rather than INVISIBLE, so a hidden button gives up its space in the line.
        mBtnPlay.setVisibility(controlVisibility.play ? View.VISIBLE : View.GONE);
        mBtnStop.setVisibility(controlVisibility.stop ? View.VISIBLE : View.GONE);
        mBtnPause.setVisibility(controlVisibility.pause ? View.VISIBLE : View.GONE);
        mBtnRewind.setVisibility(controlVisibility.rew ? View.VISIBLE : View.GONE);
        mBtnForward.setVisibility(controlVisibility.fwd ? View.VISIBLE : View.GONE);
        mBtnSkipNext.setVisibility(controlVisibility.next ? View.VISIBLE : View.GONE);
        mBtnSkipPrev.setVisibility(controlVisibility.back ? View.VISIBLE : View.GONE);
        mBtnRecord.setVisibility(controlVisibility.rec ? View.VISIBLE : View.GONE);

        updateLinesLayout(controlVisibility);
    }

    /**
     * The first line covers stop, play, pause and rec, and the second covers back, rew, fwd and
     * next. If the first line has no visible button, the method returns early: the spacers are
     * shown and the second line keeps its current visibility. For example, if only fwd is set, the
     * first line is GONE and the second is left as it was. Otherwise the second-line check decides
     * the spacers: with both lines visible they are hidden, and with only the first line visible
     * they are shown and the second line is GONE.
     */
    private void updateLinesLayout(ControlVisibility controlVisibility) {
        if (controlVisibility.stop || controlVisibility.play || controlVisibility.pause || controlVisibility.rec) {
            showUpDownSpaces(false);
            mFirstLine.setVisibility(View.VISIBLE);
        } else {
            showUpDownSpaces(true);
            mFirstLine.setVisibility(View.GONE);
            return;
        }

        if (controlVisibility.back || controlVisibility.rew || controlVisibility.fwd || controlVisibility.next) {
            showUpDownSpaces(false);
            mSecondLine.setVisibility(View.VISIBLE);
        } else {
            showUpDownSpaces(true);
            mSecondLine.setVisibility(View.GONE);
        }
    }

    private void showUpDownSpaces(boolean bShow) {
        if (bShow) {
            mUpperSpace.setVisibility(View.VISIBLE);
            mLowerSpace.setVisibility(View.VISIBLE);
        } else {
            mUpperSpace.setVisibility(View.GONE);
            mLowerSpace.setVisibility(View.GONE);
        }
    }
	
	private boolean setEvent(NormalDevicesImageButton button){
		String tag = button.getTag().toString();
    	return true;
	}
	
	private void setImageResources(NormalDevicesImageButton button,String str){
		button.setImageResource(ClassCommon.getDrawableResourceId(str));
	}

    /**
     * A button is visible when hidden is 0, and any other value hides it. A flag that is set stays
     * true, so if there are duplicate entries, one visible entry is enough. Ids outside the eight
     * tags are skipped.
     */
    private ControlVisibility loadButtons() {
        ControlVisibility controlVisibility = new ControlVisibility();
        for (TC_CoreModel.Pages_Buttons b : mButtons) {
            Log.d(TAG, "loadButtons: b.hbtn_id : " + b.hbtn_id + ", name : " + getButtonNameForId(b.hbtn_id) + ", b.hidden : " + b.hidden);

            switch (b.hbtn_id) {
                case TAG_PLAYBACK_PLAY:
                    if (b.hidden == 0) controlVisibility.play = true;
                    break;
                case TAG_PLAYBACK_STOP:
                    if (b.hidden == 0) controlVisibility.stop = true;
                    break;
                case TAG_PLAYBACK_PAUSE:
                    if (b.hidden == 0) controlVisibility.pause = true;
                    break;
                case TAG_PLAYBACK_REWIND:
                    if (b.hidden == 0) controlVisibility.rew = true;
                    break;
                case TAG_PLAYBACK_FORWARD:
                    if (b.hidden == 0) controlVisibility.fwd = true;
                    break;
                case TAG_PLAYBACK_SKIP_NEXT:
                    if (b.hidden == 0) controlVisibility.next = true;
                    break;
                case TAG_PLAYBACK_SKIP_PREV:
                    if (b.hidden == 0) controlVisibility.back = true;
                    break;
                case TAG_PLAYBACK_RECORD:
                    if (b.hidden == 0) controlVisibility.rec = true;
                    break;
            }
        }
        return controlVisibility;
    }

    /**
     * Returns an empty string for an unknown id; it is used only in the log line.
     */
    private String getButtonNameForId(int hbtn_id) {
        String name = "";
        switch (hbtn_id) {
            case TAG_PLAYBACK_PLAY:
                name = "PLAY";
                break;
            case TAG_PLAYBACK_STOP:
                name = "STOP";
                break;
            case TAG_PLAYBACK_PAUSE:
                name = "PAUSE";
                break;
            case TAG_PLAYBACK_REWIND:
                name = "REWIND";
                break;
            case TAG_PLAYBACK_FORWARD:
                name = "FORWARD";
                break;
            case TAG_PLAYBACK_SKIP_NEXT:
                name = "SKIP_NEXT";
                break;
            case TAG_PLAYBACK_SKIP_PREV:
                name = "SKIP_PREV";
                break;
            case TAG_PLAYBACK_RECORD:
                name = "RECORD";
                break;
        }
        return name;
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        // getAction keeps the pointer-index bits, so only the first finger's ACTION_DOWN matches
        // below; moves, ups and extra pointers do nothing.
        int eid = e.getAction();

        switch (eid) {
            case MotionEvent.ACTION_DOWN:
                // The beep plays on every press, even when no matching entry is found.
                mCore.PlayHapticBeep();
                int hbtn_id = (Integer) v.getTag();
                TC_CoreModel.Pages_Buttons button = null;
                int i;
                // Linear search in which the first entry with this id wins.
                for (i = 0; i < mButtons.size(); ++i) {
                    button = mButtons.get(i);
                    if (button.hbtn_id == hbtn_id) break;
                }
                // no button with this id was found
                if (i >= mButtons.size()) {
                    // Needed because the loop leaves button pointing at the last entry it
                    // examined.
                    button = null;
                }
                if (button != null) {
                    mNormalMain.RunModule(button);
                }
                break;
        }

        // Returning false leaves the event unconsumed, so the button's own touch handling still
        // runs.
        return false;
    }
}
