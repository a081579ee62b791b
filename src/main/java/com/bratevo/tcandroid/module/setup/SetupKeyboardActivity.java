/*
 * Shows an on-screen four-row keyboard that builds a text string one key at a time and, when enter
 * is released, passes that string to a notification screen chosen by the request code the caller
 * sent. onCreate reads the caller's extras, sizes the keys from the screen width, draws the
 * lowercase layout and registers with the shared core object; onDestroy undoes that registration.
 * Every key is a generated Button whose id encodes its row and column, and one touch listener
 * decodes that id to switch layouts, edit keyStr or finish. A change of orientation rebuilds the
 * views but keeps the current layout and the typed text, and touches are ignored while that
 * rebuild runs. An OK result from the notification screen is passed back to the caller before this
 * screen finishes.
 */
package com.bratevo.tcandroid.module.setup;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.utils.Logger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This is "Keyboard Activity" class of TC.
 * 
 */
public class SetupKeyboardActivity extends Activity implements View.OnTouchListener {
  private static final Logger log = new Logger("SetupKeyboardActivity", Logger.Levels.DEBUG);

  /**
   * Shared application core, fetched in onCreate; this activity registers itself with it on create
   * and unregisters on destroy.
   */
  public TCCore m_pMain;

  /**
   * Key width parameters rebuilt by init for the current orientation; setBtn gives these same
   * instances to many buttons, so setMargin hands each button its own copy before changing
   * margins.
   */
  public LinearLayout.LayoutParams keytype = null;
  public LinearLayout.LayoutParams keytypeshift = null;
  public LinearLayout.LayoutParams keytypeenter = null;
  public LinearLayout.LayoutParams keytypespace = null;
  /**
   * Width reported by TCApp when init last ran; every key width below is derived from it.
   */
  public int width = 0;

  private Typeface face = null;
  private Typeface boldFace = null;

  private TextView text = null;

  // Keyboard Type
  // 0:LOWER(Default)
  // 1:UPPER
  // 2:NUMERIC
  // 3:PUNCTUATION
  // 4:NORMAL
  public static final int KEYBOARD_LOWER = 0;
  public static final int KEYBOARD_UPPER = 1;
  public static final int KEYBOARD_NUMERIC = 2;
  public static final int KEYBOARD_PUNCTUATION = 3;
  public static final int KEYBOARD_NORMAL = 4;
  /**
   * Current layout, one of the KEYBOARD_ constants. getBtnStr reads it to pick captions and
   * onTouch reads it to decide what the row 2 and row 3 function keys do.
   */
  private int keyboardType = 0;

  /**
   * Rows of 10, 9, 9 and 7 captions, matching the loop bounds in setLayout. Row 2 slots 0 and 8
   * are the shift and delete keys, and row 3 slots 0, 3 and 6 are the layout switch, space bar and
   * enter. Slot 3 is never shown, because setLayout labels the space bar itself.
   */
  private String keyboardKey[][] = { { "q", "w", "e", "r", "t", "y", "u", "i", "o", "p" }, { "a", "s", "d", "f", "g", "h", "j", "k", "l" }, { "", "z", "x", "c", "v", "b", "n", "m",
                                                                                                                                                "" }, { "123", "@", "/", " ", ":", ".",
    "enter  " } };

  /**
   * Numeric layout with the same shape; its row 2 slot 0 labels the key that switches to
   * punctuation, and row 3 slot 0 switches back to letters.
   */
  private String keyboardNumeric[][] = { { "1", "2", "3", "4", "5", "6", "7", "8", "9", "0" }, { "-", "+", "=", "(", ")", "$", "&", "*", "\"" }, { "#^&", "_", ",", ";", "?", "!", "%", "'",
                                                                                                                                                    "" }, { "abc", "@", "/", " ", ":", ".",
    "enter  " } };

  /**
   * Punctuation layout with the same shape; here row 2 slot 0 returns to the numeric layout.
   */
  private String keyboardPunctuation[][] = { { "[", "]", "{", "}", "<", ">", "^", "`", "#", "\u2022" }, { "-", "\\", "|", "~", "\u00A4", "\uFFE0", "\u20AC", "\u20A4", "\uFFE5" }, { "123", "_",
    ",", ";", "?", "!", "%", "'", "" }, { "abc", "@", "/", "", ":", ".", "enter  " } };

  /**
   * True from the delete key's ACTION_DOWN until its ACTION_UP or ACTION_CANCEL; the delayed clear
   * acts only while it is still true.
   */
  private boolean isDelKeyDown = false;
  /**
   * One-shot timer started on each delete press and cancelled on release.
   */
  private Timer timer = null;
  /**
   * Key types passed to setBtn, which picks background and width, and to onTouchFuntionKey, which
   * picks the touch behaviour; FUNCTION1 and FUNCTION2 are used only as styles.
   */
  private static final int KEY_TYPE_KEY = 0;
  private static final int KEY_TYPE_SHIFT_DOWN = 2;
  private static final int KEY_TYPE_SHIFT_UP = 3;
  private static final int KEY_TYPE_DEL = 4;
  private static final int KEY_TYPE_FUNCTION1 = 5;
  private static final int KEY_TYPE_FUNCTION2 = 6;
  private static final int KEY_TYPE_SPACEBAR = 7;
  private static final int KEY_TYPE_GO = 8;
  private static final int KEY_TYPE_ABC = 9;
  private static final int KEY_TYPE_123 = 10;
  private static final int KEY_TYPE_PUNCTUATION = 11;

  /**
   * Base of every key id: id = KEY_ID + row * 100 + column, so row 2 column 8 is 100208, and
   * onTouch recovers the row and column from that id.
   */
  private static final int KEY_ID = 100000;

  // edit text view content
  private String keyStr = null;
  /**
   * Title for tv_title1, taken from the "title" extra; tv_title1 is left untouched when it is
   * absent.
   */
  private String strEditTitle = null;

  // keyboard requestCode from the calling intent
  public int requestCode = -1;
  /**
   * Folder name from the "fold_name" extra, forwarded to the notification screen only for a
   * rename.
   */
  private String folder = null;

  /**
   * Optional second title line; setEditTitle shows an empty string when it is null.
   */
  public String selectedCate = null;

  // clears the whole text when the delete key is still held
  private Handler mHandlerDelete = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      // The Timer task runs on its own thread and only posts a message here; this no-argument
      // Handler is bound to the looper of the thread that built the activity, so the TextView is
      // changed on that thread. Checking the flag again drops the clear if the key was released
      // before the message arrived.
      if(isDelKeyDown) {
        keyStr = "";
        setEditText(keyStr);
      }
    }
  };

  /**
   * True only while onConfigurationChanged rebuilds the views; showKeyboard then keeps
   * keyboardType, and both touch handlers return early.
   */
  public boolean isConfigurationChanged = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    m_pMain = TCApp.getInstance().getTCCore();

    setContentView(R.layout.main_keyboard);

    // Extras must be read before init, because init shows the keyStr and title that getIntentInfo
    // stores.
    getIntentInfo();
    init();
    showKeyboard();

    m_pMain.registerActivity(this);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {

    // Set before the rebuild so that showKeyboard restores the current layout instead of resetting
    // to lowercase, and so touches on the old views are ignored meanwhile.
    isConfigurationChanged = true;

    super.onConfigurationChanged(newConfig);

    // Inflating the layout again drops every generated button; init and showKeyboard recreate
    // them, sized for the new orientation.
    setContentView(R.layout.main_keyboard);

    init();
    showKeyboard();

    isConfigurationChanged = false;

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    
    m_pMain.unregisterActivity(this);
  }

  public void exit() {

    // Closes without a result unless onActivityResult set one just before.
    finish();
  }

  public void init() {

    // Recomputes fonts and key sizes for the current orientation and width, then restyles the text
    // field and titles; any exception is only printed, which can leave the views partly set up.
    try {

      face = ClassCommon.getFont(this.getApplicationContext());
      boldFace = ClassCommon.getBoldFont(this.getApplicationContext());

      width = TCApp.getWidth();

      keytype = null;
      keytypeshift = null;
      keytypeenter = null;
      keytypespace = null;

      if(TCApp.isOrientationLandscape()) {

        // Landscape: ten keys fill 99/118 of the width, and the wide keys scale that unit by 152,
        // 187 and 235 over 101. With width 1180: 1180*99/118 = 990, /10 = 99 for a plain key,
        // shift 99*152/101 = 148, enter 183 and space 230, each truncated by integer division.
        keytype = new LinearLayout.LayoutParams((width * 99 / 118) / 10, LinearLayout.LayoutParams.FILL_PARENT);
        keytypeshift = new LinearLayout.LayoutParams((((width * 99 / 118) / 10) * 152) / 101, LinearLayout.LayoutParams.FILL_PARENT);
        keytypeenter = new LinearLayout.LayoutParams((((width * 99 / 118) / 10) * 187) / 101, LinearLayout.LayoutParams.FILL_PARENT);
        keytypespace = new LinearLayout.LayoutParams((((width * 99 / 118) / 10) * 235) / 101, LinearLayout.LayoutParams.FILL_PARENT);

      }
      else {

        // Portrait: ten keys fill 98/100 of the width, and the wide keys scale by 107, 122 and 185
        // over 71. With width 1000: 980/10 = 98 for a plain key, shift 98*107/71 = 147, enter 168
        // and space 255.
        keytype = new LinearLayout.LayoutParams(((width * 98 / 100) / 10), LinearLayout.LayoutParams.FILL_PARENT);
        keytypeshift = new LinearLayout.LayoutParams((((width * 98 / 100) / 10) * 107) / 71, LinearLayout.LayoutParams.FILL_PARENT);
        keytypeenter = new LinearLayout.LayoutParams((((width * 98 / 100) / 10) * 122) / 71, LinearLayout.LayoutParams.FILL_PARENT);
        keytypespace = new LinearLayout.LayoutParams((((width * 98 / 100) / 10) * 185) / 71, LinearLayout.LayoutParams.FILL_PARENT);

      }

      text = (TextView)findViewById(R.id.tv_text);
      text.setTypeface(boldFace);
      text.setTextColor(getResources().getColor(R.color.yellow));
      text.setTextSize(ClassCommon.getScaleTextSize(this.getApplicationContext(), Float.valueOf(this.getApplicationContext().getString(R.string.keypad_text_1))));
      // The "key" extra may be absent, and later code appends to keyStr, so null becomes empty
      // here; after a rotation the typed text is kept as it was.
      if(keyStr == null) {
        keyStr = "";
      }
      text.setText(keyStr);

      setEditTitle();
    }
    catch(Exception e) {

      e.printStackTrace();
    }
  }

  public void showKeyboard() {

    // A fresh start always opens the lowercase layout; a rotation reopens whichever layout was
    // showing.
    if(isConfigurationChanged) {
      setLayout(keyboardType);
    } else {
      setLayout(KEYBOARD_LOWER);
    }

  }

  private void setLayout(int layoutSelect) {

    // Stored first because getBtnStr, called for every caption below, reads keyboardType.
    keyboardType = layoutSelect;

    //exit button
    ImageButton ibtn_exit = null;
    ibtn_exit = (ImageButton)findViewById(R.id.ibtn_exit);

    ibtn_exit.setVisibility(View.VISIBLE);
    ibtn_exit.setOnTouchListener(this);

    LinearLayout ll_keypad_line1 = (LinearLayout)findViewById(R.id.ll_keypad_line1);
    LinearLayout ll_keypad_line2 = (LinearLayout)findViewById(R.id.ll_keypad_line2);
    LinearLayout ll_keypad_line3 = (LinearLayout)findViewById(R.id.ll_keypad_line3);
    LinearLayout ll_keypad_line4 = (LinearLayout)findViewById(R.id.ll_keypad_line4);

    // Old buttons are removed so that switching layouts replaces the keys instead of appending a
    // second set.
    ll_keypad_line1.removeAllViews();
    ll_keypad_line2.removeAllViews();
    ll_keypad_line3.removeAllViews();
    ll_keypad_line4.removeAllViews();

    Button btn = null;

    // Row 0: ten plain keys with ids 100000 to 100009.
    for(int i = 0; i < 10; i++) {
      btn = setBtn(KEY_TYPE_KEY, KEY_ID + i, getBtnStr(0, i));
      setMargin(ll_keypad_line1, btn);
    }

    for(int i = 0; i < 9; i++) {
      btn = setBtn(KEY_TYPE_KEY, KEY_ID + 100 + i, getBtnStr(1, i));
      setMargin(ll_keypad_line2, btn);
    }

    for(int i = 0; i < 9; i++) {
      // Slot 0 of row 2 changes role with the layout: shift up from lowercase, shift down from
      // uppercase, and a symbol switch from numeric or punctuation, while its caption still comes
      // from the current array.
      if(i == 0) {
        switch(keyboardType) {
          case KEYBOARD_LOWER:
            btn = setBtn(KEY_TYPE_SHIFT_UP, KEY_ID + 200 + i, getBtnStr(2, i));
            break;
          case KEYBOARD_UPPER:
            btn = setBtn(KEY_TYPE_SHIFT_DOWN, KEY_ID + 200 + i, getBtnStr(2, i));
            break;
          case KEYBOARD_NUMERIC:
          case KEYBOARD_PUNCTUATION:
            btn = setBtn(KEY_TYPE_FUNCTION2, KEY_ID + 200 + i, getBtnStr(2, i));
            break;
          default:
            btn = setBtn(KEY_TYPE_KEY, KEY_ID + 200 + i, getBtnStr(2, i));
            break;
        }
        setMargin(ll_keypad_line3, btn);
      } else if(i == 8) {
        btn = setBtn(KEY_TYPE_DEL, KEY_ID + 200 + i, getBtnStr(2, i));
        setMargin(ll_keypad_line3, btn);
      } else {
        btn = setBtn(KEY_TYPE_KEY, KEY_ID + 200 + i, getBtnStr(2, i));
        setMargin(ll_keypad_line3, btn);
      }
    }

    for(int i = 0; i < 7; i++) {
      if(i == 0) {
        // Row 3: slot 0 switches layouts, slot 3 is the space bar with a fixed " " caption, slot 6
        // is enter, and the other slots type their captions.
        btn = setBtn(KEY_TYPE_FUNCTION1, KEY_ID + 300 + i, getBtnStr(3, i));
        setMargin(ll_keypad_line4, btn);
      } else if(i == 3) {
        btn = setBtn(KEY_TYPE_SPACEBAR, KEY_ID + 300 + i, " ");
        setMargin(ll_keypad_line4, btn);
      } else if(i == 6) {
        btn = setBtn(KEY_TYPE_GO, KEY_ID + 300 + i, getBtnStr(3, i));
        setMargin(ll_keypad_line4, btn);
      } else {
        btn = setBtn(KEY_TYPE_KEY, KEY_ID + 300 + i, getBtnStr(3, i));
        setMargin(ll_keypad_line4, btn);
      }
    }
  }

  /**
   * Adds the button, then replaces its layout params with a copy that has 2-pixel top and bottom
   * margins; working on a copy leaves the shared keytype objects unchanged for the buttons that
   * follow.
   */
  private void setMargin(LinearLayout ll, Button btn) {
    ll.addView(btn);
    ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams(btn.getLayoutParams());
    mlp.setMargins(0, 2, 0, 2);
    btn.setLayoutParams(new LinearLayout.LayoutParams(mlp));
  }

  /**
   * Looks up the caption for a row and column in the array for keyboardType. Uppercase reuses the
   * lowercase array through toUpperCase, except row 2 slot 8 and row 3 slot 6, which keep their
   * text, so "enter  " stays lowercase. KEYBOARD_NORMAL matches no case and yields null. onTouch
   * also calls this on key release to get the string to append, so a plain key types its own
   * caption.
   */
  private String getBtnStr(int row, int index) {
    String tmpStr = null;

    switch(keyboardType) {
      case KEYBOARD_LOWER:
        tmpStr = keyboardKey[row][index];
        break;
      case KEYBOARD_UPPER:

        if((row == 2 && index == 8) || (row == 3 && index == 6)) {
          tmpStr = keyboardKey[row][index];
        } else {
          tmpStr = String.valueOf(keyboardKey[row][index].toUpperCase());
        }
        break;
      case KEYBOARD_NUMERIC:
        tmpStr = keyboardNumeric[row][index];
        break;
      case KEYBOARD_PUNCTUATION:
        tmpStr = keyboardPunctuation[row][index];
        break;
    }
    return tmpStr;
  }

  /**
   * Creates one key with the shared font, colour and touch listener, then applies the background,
   * padding, text size and width for its type. The transformation method is cleared so captions
   * are drawn exactly as stored.
   */
  private Button setBtn(int Type, int btnID, String str) {
    Button btn = new Button(getApplicationContext());
    btn.setText(str);
    btn.setId(btnID);
    btn.setTypeface(face);
    btn.setTextColor(getResources().getColor(R.color.light_gray));
    btn.setTransformationMethod(null);
    btn.setOnTouchListener(this);
    // Shared by the delete, function and enter keys and applied in SP units; plain keys use their
    // own size, and shift and space keep the button default.
    float textSize = ClassCommon.getScaleTextSize(getApplicationContext(), Float.valueOf(getString(R.string.keypad_funtion_key_1)));

    //Setting Background and Text...
    switch(Type) {
      case KEY_TYPE_KEY:
        btn.setBackgroundResource(R.drawable.sysui_keyboard_key_normal);
        btn.setPadding(0, 0, 0, 0);
        btn.setTextSize(ClassCommon.getScaleTextSize(this.getApplicationContext(), Float.valueOf(this.getString(R.string.keypad_default_key_1))));
        btn.setLayoutParams(keytype);
        break;
      case KEY_TYPE_SHIFT_DOWN:
        btn.setBackgroundResource(R.drawable.sysui_keyboard_shiftdn_normal);

        btn.setLayoutParams(keytypeshift);
        break;
      case KEY_TYPE_SHIFT_UP:
        btn.setBackgroundResource(R.drawable.sysui_keyboard_shiftup_normal);

        btn.setLayoutParams(keytypeshift);
        break;
      case KEY_TYPE_DEL:
        btn.setPadding(10, 2, 0, 0);
        btn.setBackgroundResource(R.drawable.sysui_keyboard_delete_normal);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        btn.setLayoutParams(keytypeshift);
        break;
      case KEY_TYPE_FUNCTION1:
        btn.setPadding(0, 2, 0, 0);
        btn.setBackgroundResource(R.drawable.sysui_keyboard_function1_normal);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        btn.setLayoutParams(keytypeenter);
        break;
      case KEY_TYPE_FUNCTION2:
        btn.setPadding(0, 2, 0, 0);
        btn.setBackgroundResource(R.drawable.sysui_keyboard_function2_normal);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        btn.setLayoutParams(keytypeshift);
        break;
      case KEY_TYPE_SPACEBAR:
        btn.setBackgroundResource(R.drawable.sysui_keyboard_space_normal);

        btn.setLayoutParams(keytypespace);
        break;
      case KEY_TYPE_GO:
        btn.setPadding(0, 2, 20, 0);
        btn.setBackgroundResource(R.drawable.sysui_keyboard_enter_normal);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        btn.setLayoutParams(keytypeenter);
        break;
    }

    return btn;
  }

  /**
   * tv_title1 is changed only when a title extra was given; tv_title2 shows selectedCate or an
   * empty string.
   */
  public void setEditTitle() {

    if(strEditTitle != null) {
      TextView tv_title1 = (TextView)findViewById(R.id.tv_title1);
      tv_title1.setTypeface(boldFace);
      tv_title1.setText(strEditTitle);
      tv_title1.setTextSize(ClassCommon.getScaleTextSize(this.getApplicationContext(), Float.valueOf(this.getApplicationContext().getString(R.string.keypad_title_1))));
    }

    TextView tv_title2 = (TextView)findViewById(R.id.tv_title2);
    tv_title2.setTypeface(face);

    String tmpStr = "";

    if(selectedCate != null) {
      tmpStr += selectedCate;
    }
    tv_title2.setText(tmpStr);
    tv_title2.setTextSize(ClassCommon.getScaleTextSize(this.getApplicationContext(), Float.valueOf(this.getApplicationContext().getString(R.string.keypad_title_1))));
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    try {

      // Events reaching old views during a rebuild are swallowed.
      if(isConfigurationChanged) {

        log.print("onTouch() && isConfigurationChanged == true then pass!!");
        return true;
      }

      // Exit shows a pressed image for the current orientation on down and restores it on cancel
      // or up; only an up closes the screen.
      if(v.getId() == R.id.ibtn_exit) {

        ImageButton btn = (ImageButton)v;
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
          if(!TCApp.isOrientationLandscape()) {
            btn.setBackgroundResource(R.drawable.button_exit_press);
          }
          else {
            btn.setBackgroundResource(R.drawable.button_exit_press_land);
          }
        }
        else if(event.getAction() == MotionEvent.ACTION_CANCEL) {
          if(!TCApp.isOrientationLandscape()) {
            btn.setBackgroundResource(R.drawable.button_exit_normal);
          }
          else {
            btn.setBackgroundResource(R.drawable.button_exit_normal_land);
          }
        }
        else if(event.getAction() == MotionEvent.ACTION_UP) {
          if(!TCApp.isOrientationLandscape()) {
            btn.setBackgroundResource(R.drawable.button_exit_normal);
          }
          else {
            btn.setBackgroundResource(R.drawable.button_exit_normal_land);
          }
          exit();
        }
      }
      else {
        // Function keys are routed to onTouchFuntionKey by id, with the action chosen from the
        // current layout; every other id is a plain key.
        switch(v.getId()) {
        // shift / symbol key
          case (KEY_ID + 200):
            switch(keyboardType) {
              case KEYBOARD_LOWER:
                onTouchFuntionKey(v, event, KEY_TYPE_SHIFT_UP);
                break;
              case KEYBOARD_UPPER:
                onTouchFuntionKey(v, event, KEY_TYPE_SHIFT_DOWN);
                break;
              case KEYBOARD_NUMERIC:
                onTouchFuntionKey(v, event, KEY_TYPE_PUNCTUATION);
                break;
              case KEYBOARD_PUNCTUATION:
                onTouchFuntionKey(v, event, KEY_TYPE_123);
                break;
            }
            break;
          case (KEY_ID + 208):
            onTouchFuntionKey(v, event, KEY_TYPE_DEL);
            break;
          case (KEY_ID + 300):
            switch(keyboardType) {
            // change keyboard
              case KEYBOARD_LOWER:
              case KEYBOARD_UPPER:
                onTouchFuntionKey(v, event, KEY_TYPE_123);
                break;
              case KEYBOARD_NUMERIC:
              case KEYBOARD_PUNCTUATION:
                onTouchFuntionKey(v, event, KEY_TYPE_ABC);
                break;
            }
            break;
          case (KEY_ID + 303):
            onTouchFuntionKey(v, event, KEY_TYPE_SPACEBAR);

            // onTouchFuntionKey only changes the space bar's image; the space itself is appended
            // here on release.
            if(event.getAction() == MotionEvent.ACTION_UP) {
              keyStr = keyStr + " ";
              setEditText(keyStr);
            }
            break;
          case (KEY_ID + 306):
            onTouchFuntionKey(v, event, KEY_TYPE_GO);
            break;
          default:
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
              v.setBackgroundResource(R.drawable.sysui_keyboard_key_press);
            }
            else if(event.getAction() == MotionEvent.ACTION_CANCEL) {
              v.setBackgroundResource(R.drawable.sysui_keyboard_key_normal);
            }
            else if(event.getAction() == MotionEvent.ACTION_UP) {
              v.setBackgroundResource(R.drawable.sysui_keyboard_key_normal);
              // button id encodes row and column
              int line = (v.getId() / 100) - 1000;
              int num = v.getId() % 100;
              // Text changes only on release, so a cancelled touch types nothing.
              keyStr = keyStr + getBtnStr(line, num);
              setEditText(keyStr);
            }

            break;
        }
      }

      return true;
    }
    catch(Exception e) {
      return false;
    }
  }

  /**
   * Each type shows its pressed image on down and restores it on cancel or up; only up performs
   * the action, so a cancelled touch does nothing.
   */
  private void onTouchFuntionKey(View v, MotionEvent event, int type) {

    if(isConfigurationChanged) {
      log.print("onTouchFuntionKey() && isConfigurationChanged == true then pass!!");
      return;
    }

    switch(type) {
      case KEY_TYPE_SHIFT_DOWN:
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
          v.setBackgroundResource(R.drawable.sysui_keyboard_shiftdn_press);
        }
        else if(event.getAction() == MotionEvent.ACTION_CANCEL) {
          v.setBackgroundResource(R.drawable.sysui_keyboard_shiftdn_normal);
        }
        else if(event.getAction() == MotionEvent.ACTION_UP) {
          v.setBackgroundResource(R.drawable.sysui_keyboard_shiftdn_normal);
          setLayout(KEYBOARD_LOWER);
        }
        break;
      case KEY_TYPE_SHIFT_UP:
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
          v.setBackgroundResource(R.drawable.sysui_keyboard_shiftup_press);
        }
        else if(event.getAction() == MotionEvent.ACTION_CANCEL) {
          v.setBackgroundResource(R.drawable.sysui_keyboard_shiftup_normal);
        }
        else if(event.getAction() == MotionEvent.ACTION_UP) {
          v.setBackgroundResource(R.drawable.sysui_keyboard_shiftup_normal);
          setLayout(KEYBOARD_UPPER);
        }
        break;
      // Delete: a press starts the two-second hold timer, and release stops it and removes one
      // character. If the hold already cleared the text, keyStr is empty on release and nothing
      // more is removed.
      case KEY_TYPE_DEL:
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
          v.setBackgroundResource(R.drawable.sysui_keyboard_delete_press);
          isDelKeyDown = true;

          onDeleteKeyClick();
        }
        else if(event.getAction() == MotionEvent.ACTION_CANCEL) {
          v.setBackgroundResource(R.drawable.sysui_keyboard_delete_normal);
          isDelKeyDown = false;
          stopTimer();
        }
        else if(event.getAction() == MotionEvent.ACTION_UP) {
          v.setBackgroundResource(R.drawable.sysui_keyboard_delete_normal);
          isDelKeyDown = false;
          stopTimer();

          if(keyStr.length() > 0) {
            keyStr = keyStr.substring(0, keyStr.length() - 1);
            setEditText(keyStr);
          }
        }
        break;
      // FUNCTION1 and FUNCTION2 only style keys in setBtn; onTouch never passes them here.
      case KEY_TYPE_FUNCTION1:
        break;
      case KEY_TYPE_FUNCTION2:
        break;
      case KEY_TYPE_SPACEBAR:
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
          v.setBackgroundResource(R.drawable.sysui_keyboard_space_press);
        }
        else if(event.getAction() == MotionEvent.ACTION_CANCEL) {
          v.setBackgroundResource(R.drawable.sysui_keyboard_space_normal);
        }
        else if(event.getAction() == MotionEvent.ACTION_UP) {
          v.setBackgroundResource(R.drawable.sysui_keyboard_space_normal);
        }
        break;
      // Releasing enter hands the current text and folder to onTouchEnter.
      case KEY_TYPE_GO:

        if(event.getAction() == MotionEvent.ACTION_DOWN) {
          v.setBackgroundResource(R.drawable.sysui_keyboard_enter_press);
        }
        else if(event.getAction() == MotionEvent.ACTION_CANCEL) {
          v.setBackgroundResource(R.drawable.sysui_keyboard_enter_normal);
        }
        else if(event.getAction() == MotionEvent.ACTION_UP) {
          v.setBackgroundResource(R.drawable.sysui_keyboard_enter_normal);
          onTouchEnter(keyStr, folder);
        }
        break;
      case KEY_TYPE_ABC:
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
          v.setBackgroundResource(R.drawable.sysui_keyboard_function1_press);
        }
        else if(event.getAction() == MotionEvent.ACTION_CANCEL) {
          v.setBackgroundResource(R.drawable.sysui_keyboard_function1_normal);
        }
        else if(event.getAction() == MotionEvent.ACTION_UP) {
          v.setBackgroundResource(R.drawable.sysui_keyboard_function1_normal);
          setLayout(KEYBOARD_LOWER);
        }
        break;
      // This switch is reached from row 3 slot 0 in the letter layouts and from row 2 slot 0 in
      // punctuation, so the image matches how setBtn styled that key: function2 in punctuation,
      // function1 otherwise.
      case KEY_TYPE_123:
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
          if(keyboardType == KEYBOARD_PUNCTUATION) {
            v.setBackgroundResource(R.drawable.sysui_keyboard_function2_press);
          }
          else {
            v.setBackgroundResource(R.drawable.sysui_keyboard_function1_press);
          }
        }
        else if(event.getAction() == MotionEvent.ACTION_CANCEL) {
          if(keyboardType == KEYBOARD_PUNCTUATION) {
            v.setBackgroundResource(R.drawable.sysui_keyboard_function2_normal);
          }
          else {
            v.setBackgroundResource(R.drawable.sysui_keyboard_function1_normal);
          }
        }
        else if(event.getAction() == MotionEvent.ACTION_UP) {
          if(keyboardType == KEYBOARD_PUNCTUATION) {
            v.setBackgroundResource(R.drawable.sysui_keyboard_function2_normal);
          }
          else {
            v.setBackgroundResource(R.drawable.sysui_keyboard_function1_normal);
          }
          setLayout(KEYBOARD_NUMERIC);
        }
        break;
      case KEY_TYPE_PUNCTUATION:
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
          v.setBackgroundResource(R.drawable.sysui_keyboard_function2_press);
        }
        else if(event.getAction() == MotionEvent.ACTION_CANCEL) {
          v.setBackgroundResource(R.drawable.sysui_keyboard_function2_normal);
        }
        else if(event.getAction() == MotionEvent.ACTION_UP) {

          v.setBackgroundResource(R.drawable.sysui_keyboard_function2_normal);
          setLayout(KEYBOARD_PUNCTUATION);
        }
        break;
    }
  }

  /**
   * Schedules one message two seconds after the press; stopTimer cancels it if the key is released
   * sooner, otherwise mHandlerDelete clears all the text. Example: held for three seconds, the
   * text empties at two seconds and the release has nothing left to remove.
   */
  private void onDeleteKeyClick() {

    timer = new Timer();
    TimerTask task = new TimerTask() {

      @Override
      public void run() {
        mHandlerDelete.sendEmptyMessage(0);
      }
    };
    timer.schedule(task, 2000);
  }

  /**
   * Does nothing when no timer is running; clearing the field lets the next press start a fresh
   * timer.
   */
  private void stopTimer() {

    if(timer != null) {
      timer.cancel();
      timer = null;
    }
  }

  /**
   * Stores the text and shows it; every key path that edits the text goes through here.
   */
  public void setEditText(String str) {

    keyStr = str;

    text.setText(keyStr);
  }

  /**
   * Replaces one caption table, which takes effect on the next setLayout. A new table needs the
   * same 10, 9, 9, 7 shape, because setLayout indexes fixed positions. KEYBOARD_NORMAL replaces
   * the letter table that lowercase and uppercase share; other values change nothing.
   */
  public void setKeyboardText(int srcType, String[][] text) {

    switch(srcType) {
      case KEYBOARD_NUMERIC:
        keyboardNumeric = text;
        break;
      case KEYBOARD_PUNCTUATION:
        keyboardPunctuation = text;
        break;
      case KEYBOARD_NORMAL:
        keyboardKey = text;
        break;
    }

  }

  /**
   * Request codes 2 and 3 are the ones onTouchEnter uses for add and rename. On RESULT_OK the
   * notification screen's data goes straight back to this activity's caller and this screen
   * closes; other results leave the keyboard open.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    super.onActivityResult(requestCode, resultCode, data);

    log.print("194 [onActivityResult] keyboard requestCode:" + requestCode + ", resultCode:" + resultCode);

    if(resultCode == RESULT_OK) {
      switch(requestCode) {
        case 2:

          setResult(RESULT_OK, data);
          exit();
          break;
        case 3:

          setResult(RESULT_OK, data);
          exit();
          break;
      }
    }
  }

  /**
   * Method of gets information of the Call Intent.
   */
  private void getIntentInfo() {
    // Missing string extras stay null, and requestCode defaults to -1, which matches no case in
    // onTouchEnter, so enter then does nothing.
    Intent intent = getIntent();

    keyStr = intent.getStringExtra("key");

    folder = intent.getStringExtra("fold_name");
    requestCode = intent.getIntExtra("requestCode", -1);
    strEditTitle = intent.getStringExtra("title");
  }

  /**
   * Opens the notification screen in add or rename mode, chosen by the caller's request code, with
   * two buttons and the typed text as base_name; rename also passes the folder. The result comes
   * back through onActivityResult under code 2 or 3.
   */
  public void onTouchEnter(String baseName, String foldName) {

    log.print("194 [onActivityResult] keyboard requestcode " + requestCode);

    Intent intentNoti = null;

    switch(requestCode) {
      case MultiBaseActivity.REQUEST_CODE_ADD:
        intentNoti = new Intent(this, SetupNotificationActivity.class);

        intentNoti.putExtra("notitype", SetupNotificationActivity.NOTI_TYPE_SETTING_ADD_PROFILE);
        intentNoti.putExtra("btncount", 2);
        intentNoti.putExtra("base_name", baseName);

        startActivityForResult(intentNoti, 2);
        break;
      case MultiBaseActivity.REQUEST_CODE_RENAME:
        intentNoti = new Intent(this, SetupNotificationActivity.class);

        intentNoti.putExtra("notitype", SetupNotificationActivity.NOTI_TYPE_SETTING_RENAME_PROFILE);
        intentNoti.putExtra("btncount", 2);
        intentNoti.putExtra("base_name", baseName);
        intentNoti.putExtra("fold_name", foldName);

        startActivityForResult(intentNoti, 3);
        break;
    }
  }
}
