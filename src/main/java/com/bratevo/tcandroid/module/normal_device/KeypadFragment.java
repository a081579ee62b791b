/*
 * Shows a number keypad and a channel keypad whose labels and enabled state come from two button
 * lists supplied by NormalDeviceMainModule, and sends each key press back to that module. The
 * views are bound in onCreateView. A work-thread command then leads to a UI message that runs
 * updateView, so the lists are read only after that round trip. updateView first disables every
 * key. It then re-enables each key whose list entry has hidden equal to 0 and uses the entry's
 * name as the label. On a touch, the pressed key's tag is matched by id against the list entries
 * and the match is passed to RunModule. Text size is scaled from the device height and applied
 * again when the configuration changes.
 */
package com.bratevo.tcandroid.module.normal_device;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.data.TC_CoreModel;
import com.bratevo.tcandroid.viewtype.EventFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KeypadFragment extends EventFragment implements View.OnTouchListener {

  private static final String TAG = "KeypadFragment";

  /**
   * Base design size in pixels. onCreate and onConfigurationChanged copy these values into
   * REFERENCE_WIDTH and REFERENCE_HEIGHT, swapping them in portrait so the height reference
   * becomes 1024.
   */
  public static int _REFERENCE_WIDTH = 1024;
  public static int _REFERENCE_HEIGHT = 600;

  /**
   * These are static, so every KeypadFragment shares them and the most recent onCreate or
   * onConfigurationChanged sets their values.
   */
  public static int REFERENCE_WIDTH = _REFERENCE_WIDTH;
  public static int REFERENCE_HEIGHT = _REFERENCE_HEIGHT;

  /**
   * Each value serves both as a view tag and as a button id. updateView's case labels and the ids
   * in the Pages_Buttons entries use these same numbers, so changing one also means changing the
   * matching case.
   */
  public static final int TAG_KEYPAD_1 = 0x151;
  public static final int TAG_KEYPAD_2 = 0x152;
  public static final int TAG_KEYPAD_3 = 0x153;
  public static final int TAG_KEYPAD_4 = 0x154;
  public static final int TAG_KEYPAD_5 = 0x155;
  public static final int TAG_KEYPAD_6 = 0x156;
  public static final int TAG_KEYPAD_7 = 0x157;
  public static final int TAG_KEYPAD_8 = 0x158;
  public static final int TAG_KEYPAD_9 = 0x159;
  public static final int TAG_KEYPAD_0 = 0x150;
  public static final int TAG_KEYPAD_SPECIAL = 0x15A;
  public static final int TAG_KEYPAD_ENTER = 0x15C;

  /**
   * Tags for the channel row, matched against the ids in the second list of mKeyPads.
   */
  public static final int TAG_KEYPAD_PREV = 0x116;
  public static final int TAG_KEYPAD_CH_UP = 0x117;
  public static final int TAG_KEYPAD_CH_DOWN = 0x118;

  // MSG ID
  private static final int MSG_NORMALDEVICE_INDEX_START = 2 * 1000 + 540;
  /**
   * Posted once CMD_KEYPADCTRL_ASYNC_LOAD reaches handleWorkThread; handleUIMessage turns it into
   * a call to updateView.
   */
  private static final int MSG_NORMALDEV_UPDATE_KEYPAD_CTRL = MSG_NORMALDEVICE_INDEX_START + 0x00;

  // THREAD CMD
  private static final int CMD_KEYPADCTRL_ASYNC_LOAD = 200;

  /**
   * Receives each matched key press through RunModule in onTouch.
   */
  private NormalDeviceMainModule mNormalMain;

  private LinearLayout mRoot;
  private Button mKeypadPrev;
  private Button mKeypadChUp;
  private Button mKeypadChDown;

  private Button mKeypad1;
  private Button mKeypad2;
  private Button mKeypad3;
  private Button mKeypad4;
  private Button mKeypad5;
  private Button mKeypad6;
  private Button mKeypad7;
  private Button mKeypad8;
  private Button mKeypad9;
  private Button mKeypad0;
  private Button mKeypadSpecial;
  /**
   * Labelled from the list entry whose id is TAG_KEYPAD_ENTER, which is also its tag.
   */
  private Button mKeypadStar;

  /**
   * Text size in pixels for all keys, derived from the device height.
   */
  private float maxFontSize;
  private float minFontSize;

  /**
   * Assigned from mKeyPads in updateView. Until then both are null, so onTouch finds no match and
   * a press only plays the haptic beep.
   */
  private List<TC_CoreModel.Pages_Buttons> mNumBtns;
  private List<TC_CoreModel.Pages_Buttons> mChannelBtns;

  /**
   * Must hold at least two entries: index 0 for the number keys and index 1 for the channel keys.
   * Either entry may be null, and that group then stays disabled.
   */
  private ArrayList<List<TC_CoreModel.Pages_Buttons>> mKeyPads;

  /**
   * The system restores this fragment through this one; both lists are null until
   * NormalDeviceMainModule shows its page again.
   */
  public KeypadFragment() {
    // The two null entries keep mKeyPads.get(0) and get(1) in updateView within range while
    // leaving every key disabled.
    this(null, new ArrayList<List<TC_CoreModel.Pages_Buttons>>(Arrays.<List<TC_CoreModel.Pages_Buttons>>asList(null, null)));
  }

  /**
   * The list is stored by reference, so changes the caller later makes to it appear on the next
   * updateView.
   */
  public KeypadFragment(final NormalDeviceMainModule normalDeviceMainModule, ArrayList<List<TC_CoreModel.Pages_Buttons>> currentPage) {
    mNormalMain = normalDeviceMainModule;
    mKeyPads = currentPage;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    int device_height = TCApp.getDeviceHeight();

    boolean rotate = TCApp.isOrientationLandscape();
    // Landscape keeps the 1024 by 600 reference; portrait swaps it.
    if(rotate) {
      REFERENCE_WIDTH = _REFERENCE_WIDTH;
      REFERENCE_HEIGHT = _REFERENCE_HEIGHT;
    } else {
      REFERENCE_WIDTH = _REFERENCE_HEIGHT;
      REFERENCE_HEIGHT = _REFERENCE_WIDTH;
    }

    // 폰트 사이즈 계산
    int max_font_size;
    // Holding the height as a double makes the division fractional before the int cast. For
    // example, a landscape device 1200 px high gives 50*1200/600.0 = 100, halved to 50 and raised
    // by 8% to 54.0 px. A portrait device 2048 px high, measured against 1024, gives the same
    // 54.0.
    double d_REFERENCE_HEIGHT = REFERENCE_HEIGHT;
    max_font_size = (int)(50 * device_height/d_REFERENCE_HEIGHT);

    // Halving and then adding 8% yields 54% of max_font_size. The earlier int cast drops any
    // fraction, so 99.9 becomes 99 and gives 53.46.
    maxFontSize = (float)(max_font_size*0.5);
    maxFontSize = (float)(maxFontSize + maxFontSize*0.08);

    log.print("maxFontSize : " + maxFontSize + ", minFontSize : " + minFontSize);
  }

  @SuppressLint("InflateParams")
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // No parent is passed, so the root's own layout attributes are ignored; the SuppressLint
    // annotation silences the lint warning about this.
    mRoot = (LinearLayout) inflater.inflate(R.layout.normal_device_keypad, null);

    // keypad root
    LinearLayout rootLayout = (LinearLayout) mRoot.findViewById(R.id.keypad_root);
    android.widget.LinearLayout.LayoutParams rootLayoutParams = (android.widget.LinearLayout.LayoutParams) rootLayout.getLayoutParams();
    // A child without layout params gets MATCH_PARENT in both directions before it is centered.
    if(rootLayoutParams == null)
      rootLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    rootLayoutParams.gravity = Gravity.CENTER;
    rootLayout.setLayoutParams(rootLayoutParams);

    // Must run after mRoot is assigned, because initViews looks up every button inside it.
    init();
    return mRoot;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    int device_height = TCApp.getDeviceHeight();
    // Repeats the scaling from onCreate, since the orientation may have changed. Unlike onCreate,
    // it pushes the new size to the existing buttons at once.
    boolean rotate = TCApp.isOrientationLandscape();

    if(rotate) {
      REFERENCE_WIDTH = _REFERENCE_WIDTH;
      REFERENCE_HEIGHT = _REFERENCE_HEIGHT;
    } else {
      REFERENCE_WIDTH = _REFERENCE_HEIGHT;
      REFERENCE_HEIGHT = _REFERENCE_WIDTH;
    }

    // 폰트 사이즈 계산
    int max_font_size;
    double d_REFERENCE_HEIGHT = REFERENCE_HEIGHT;
    max_font_size = (int)(50*device_height/d_REFERENCE_HEIGHT);

    maxFontSize = (float)(max_font_size*0.5);
    maxFontSize = (float)(maxFontSize + maxFontSize*0.08);

    log.print("maxFontSize : " + maxFontSize + ", minFontSize : " + minFontSize);
    applyFontSize();
  }

  private void applyFontSize() {
    // mKeypad0 is set in initViews, so this returns early when called before the views exist.
    if(mKeypad0 == null)
      return;
    Button[] btns = {mKeypadChUp, mKeypadPrev, mKeypadChDown, mKeypad0, mKeypad1, mKeypad2, mKeypad3,
        mKeypad4, mKeypad5, mKeypad6, mKeypad7, mKeypad8, mKeypad9, mKeypadSpecial, mKeypadStar};
    for (Button btn : btns) {
      if(btn != null)
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxFontSize);
    }
  }

  private void init() {
    initViews();

    // Starts the asynchronous path. handleWorkThread receives this command and schedules the UI
    // message that makes updateView fill in the labels.
    setThreadEvent(CMD_KEYPADCTRL_ASYNC_LOAD);
  }

  //동기식 초기화
  private void initViews() {
    // Each key gets the shared font, an Integer tag that onTouch reads back as an int, and this
    // fragment as its touch listener. The layout must contain every id used here, or the chained
    // calls throw NullPointerException.
    mKeypadChUp = (Button)mRoot.findViewById(R.id.keypad_ch_up);
    mKeypadChUp.setTypeface(mFontNormal);
    mKeypadChUp.setTag(TAG_KEYPAD_CH_UP);
    mKeypadChUp.setOnTouchListener(this);
    mKeypadPrev = (Button)mRoot.findViewById(R.id.keypad_prev);
    mKeypadPrev.setTypeface(mFontNormal);
    mKeypadPrev.setTag(TAG_KEYPAD_PREV);
    mKeypadPrev.setOnTouchListener(this);
    mKeypadChDown = (Button)mRoot.findViewById(R.id.keypad_ch_down);
    mKeypadChDown.setTypeface(mFontNormal);
    mKeypadChDown.setTag(TAG_KEYPAD_CH_DOWN);
    mKeypadChDown.setOnTouchListener(this);

    mKeypad0 = (Button)mRoot.findViewById(R.id.keypad_0);
    mKeypad0.setTypeface(mFontNormal);
    mKeypad0.setTag(TAG_KEYPAD_0);
    mKeypad0.setOnTouchListener(this);
    mKeypad1 = (Button)mRoot.findViewById(R.id.keypad_1);
    mKeypad1.setTypeface(mFontNormal);
    mKeypad1.setTag(TAG_KEYPAD_1);
    mKeypad1.setOnTouchListener(this);
    mKeypad2 = (Button)mRoot.findViewById(R.id.keypad_2);
    mKeypad2.setTypeface(mFontNormal);
    mKeypad2.setTag(TAG_KEYPAD_2);
    mKeypad2.setOnTouchListener(this);
    mKeypad3 = (Button)mRoot.findViewById(R.id.keypad_3);
    mKeypad3.setTypeface(mFontNormal);
    mKeypad3.setTag(TAG_KEYPAD_3);
    mKeypad3.setOnTouchListener(this);
    mKeypad4 = (Button)mRoot.findViewById(R.id.keypad_4);
    mKeypad4.setTypeface(mFontNormal);
    mKeypad4.setTag(TAG_KEYPAD_4);
    mKeypad4.setOnTouchListener(this);
    mKeypad5 = (Button)mRoot.findViewById(R.id.keypad_5);
    mKeypad5.setTypeface(mFontNormal);
    mKeypad5.setTag(TAG_KEYPAD_5);
    mKeypad5.setOnTouchListener(this);
    mKeypad6 = (Button)mRoot.findViewById(R.id.keypad_6);
    mKeypad6.setTypeface(mFontNormal);
    mKeypad6.setTag(TAG_KEYPAD_6);
    mKeypad6.setOnTouchListener(this);
    mKeypad7 = (Button)mRoot.findViewById(R.id.keypad_7);
    mKeypad7.setTypeface(mFontNormal);
    mKeypad7.setTag(TAG_KEYPAD_7);
    mKeypad7.setOnTouchListener(this);
    mKeypad8 = (Button)mRoot.findViewById(R.id.keypad_8);
    mKeypad8.setTypeface(mFontNormal);
    mKeypad8.setTag(TAG_KEYPAD_8);
    mKeypad8.setOnTouchListener(this);
    mKeypad9 = (Button)mRoot.findViewById(R.id.keypad_9);
    mKeypad9.setTypeface(mFontNormal);
    mKeypad9.setTag(TAG_KEYPAD_9);
    mKeypad9.setOnTouchListener(this);
    mKeypadSpecial = (Button)mRoot.findViewById(R.id.keypad_special);
    mKeypadSpecial.setTypeface(mFontNormal);
    mKeypadSpecial.setTag(TAG_KEYPAD_SPECIAL);
    mKeypadSpecial.setOnTouchListener(this);
    mKeypadStar = (Button)mRoot.findViewById(R.id.keypad_star);
    mKeypadStar.setTypeface(mFontNormal);
    // The star key carries TAG_KEYPAD_ENTER, so it matches the list entry with that id.
    mKeypadStar.setTag(TAG_KEYPAD_ENTER);
    mKeypadStar.setOnTouchListener(this);
    // Runs after all buttons exist, so the size computed in onCreate reaches each one.
    applyFontSize();
  }

  @Override
  public void handleUIMessage(Message msg) {
    // Only the keypad update message is handled; any other what value is ignored.
    switch (msg.what) {
      case MSG_NORMALDEV_UPDATE_KEYPAD_CTRL:
        updateView();
        break;
    }
  }

  @Override
  public void handleWorkThread(int msg, Object data) {
    switch(msg) {
      case CMD_KEYPADCTRL_ASYNC_LOAD:
        // Schedules MSG_NORMALDEV_UPDATE_KEYPAD_CTRL, which handleUIMessage turns into updateView;
        // no view is changed here on the work thread.
        SetUiTimer(MSG_NORMALDEV_UPDATE_KEYPAD_CTRL, 0, null);
        break;
      default:
        break;
    }
  }

  @Override
  public void updateView() {

    // Disabling everything first means a key missing from both lists, or belonging to a null list,
    // ends up disabled instead of keeping its earlier state.
    setDisableBtns();

    // The list fields are refreshed here so that onTouch searches the same lists that set the
    // labels.
    mNumBtns = mKeyPads.get(0);
    if(mNumBtns != null){
      for (TC_CoreModel.Pages_Buttons numBtn : mNumBtns) {
        Log.d(TAG, TAG + ": " + numBtn.name + ", ID : " + numBtn.id + ", Hidden : " + numBtn.hidden);
        // Ids without a case are logged and otherwise ignored. A hidden value other than 0 keeps
        // the key disabled but still applies its new label; for example, an entry with id 0x155
        // and hidden 1 sets mKeypad5's text and leaves it disabled.
        switch (numBtn.id) {
          case 0x150:
            mKeypad0.setText(numBtn.name);
            if (numBtn.hidden == 0)
              mKeypad0.setEnabled(true);
            else
              mKeypad0.setEnabled(false);
            break;
          case 0x151:
            mKeypad1.setText(numBtn.name);
            if (numBtn.hidden == 0)
              mKeypad1.setEnabled(true);
            else
              mKeypad1.setEnabled(false);
            break;
          case 0x152:
            mKeypad2.setText(numBtn.name);
            if (numBtn.hidden == 0)
              mKeypad2.setEnabled(true);
            else
              mKeypad2.setEnabled(false);
            break;
          case 0x153:
            mKeypad3.setText(numBtn.name);
            if (numBtn.hidden == 0)
              mKeypad3.setEnabled(true);
            else
              mKeypad3.setEnabled(false);
            break;
          case 0x154:
            mKeypad4.setText(numBtn.name);
            if (numBtn.hidden == 0)
              mKeypad4.setEnabled(true);
            else
              mKeypad4.setEnabled(false);
            break;
          case 0x155:
            mKeypad5.setText(numBtn.name);
            if (numBtn.hidden == 0)
              mKeypad5.setEnabled(true);
            else
              mKeypad5.setEnabled(false);
            break;
          case 0x156:
            mKeypad6.setText(numBtn.name);
            if (numBtn.hidden == 0)
              mKeypad6.setEnabled(true);
            else
              mKeypad6.setEnabled(false);
            break;
          case 0x157:
            mKeypad7.setText(numBtn.name);
            if (numBtn.hidden == 0)
              mKeypad7.setEnabled(true);
            else
              mKeypad7.setEnabled(false);
            break;
          case 0x158:
            mKeypad8.setText(numBtn.name);
            if (numBtn.hidden == 0)
              mKeypad8.setEnabled(true);
            else
              mKeypad8.setEnabled(false);
            break;
          case 0x159:
            mKeypad9.setText(numBtn.name);
            if (numBtn.hidden == 0)
              mKeypad9.setEnabled(true);
            else
              mKeypad9.setEnabled(false);
            break;
          case 0x15A:
            mKeypadSpecial.setText(numBtn.name);
            if (numBtn.hidden == 0)
              mKeypadSpecial.setEnabled(true);
            else
              mKeypadSpecial.setEnabled(false);
            break;
          case 0x15C:
            mKeypadStar.setText(numBtn.name);
            if (numBtn.hidden == 0)
              mKeypadStar.setEnabled(true);
            else
              mKeypadStar.setEnabled(false);
            break;
        }
      }
    }

    // Only the three channel ids have cases here, so number ids in this list are ignored.
    mChannelBtns = mKeyPads.get(1);
    if(mChannelBtns != null){
      for (TC_CoreModel.Pages_Buttons channelBtn : mChannelBtns) {
        Log.d(TAG, TAG + ": " + channelBtn.name + ", ID : " + channelBtn.id + ", Hidden : " + channelBtn.hidden);

        switch (channelBtn.id) {
          case 0x116:
            mKeypadPrev.setText(channelBtn.name);
            if (channelBtn.hidden == 0)
              mKeypadPrev.setEnabled(true);
            else
              mKeypadPrev.setEnabled(false);
            break;
          case 0x117:
            mKeypadChUp.setText(channelBtn.name);
            if (channelBtn.hidden == 0)
              mKeypadChUp.setEnabled(true);
            else
              mKeypadChUp.setEnabled(false);
            break;
          case 0x118:
            mKeypadChDown.setText(channelBtn.name);
            if (channelBtn.hidden == 0)
              mKeypadChDown.setEnabled(true);
            else
              mKeypadChDown.setEnabled(false);
            break;
        }
      }
    }
  }

  /**
   * Called at the start of each updateView, before either list is read.
   */
  private void setDisableBtns(){
    mKeypadChUp.setEnabled(false);
    mKeypadPrev.setEnabled(false);
    mKeypadChDown.setEnabled(false);

    mKeypad0.setEnabled(false);
    mKeypad1.setEnabled(false);
    mKeypad2.setEnabled(false);
    mKeypad3.setEnabled(false);
    mKeypad4.setEnabled(false);
    mKeypad5.setEnabled(false);
    mKeypad6.setEnabled(false);
    mKeypad7.setEnabled(false);
    mKeypad8.setEnabled(false);
    mKeypad9.setEnabled(false);
    mKeypadSpecial.setEnabled(false);
    mKeypadStar.setEnabled(false);
  }

  @Override
  public boolean onTouch(View view, MotionEvent motionEvent) {
    // Only ACTION_DOWN triggers work, so a press is sent once when the finger lands, not on move
    // or release.
    switch (motionEvent.getAction()) {
      case MotionEvent.ACTION_DOWN:
        mCore.PlayHapticBeep();
        // initViews set each tag as an Integer, and the cast unboxes it back to an int.
        int btn_id = (int) view.getTag();
        TC_CoreModel.Pages_Buttons currentBtn = null;
        // Linear search of the number list. currentBtn is reset to null on each miss, so after the
        // loop it is non-null only when an id matched.
        for(int i = 0; mNumBtns != null && i < mNumBtns.size(); i++){
          currentBtn = mNumBtns.get(i);
          if(currentBtn.id == btn_id)
            break;
          else
            currentBtn = null;
        }
        if(currentBtn != null){
          mNormalMain.RunModule(currentBtn);
        }
        else{
          // The channel list is searched only when no number entry matched; if neither list
          // matches, nothing is run.
          for(int i = 0; mChannelBtns != null && i < mChannelBtns.size();i++){
            currentBtn = mChannelBtns.get(i);
            if(currentBtn.id == btn_id)
              break;
            else
              currentBtn = null;
          }
          if(currentBtn != null){
            mNormalMain.RunModule(currentBtn);
          }
        }
    }
    // Returning false leaves the event unconsumed, so the Button still handles its own pressed
    // state and click.
    return false;
  }

  @Override
  public void dispatchTouchEvent(MotionEvent ev) {
    
  }
}
