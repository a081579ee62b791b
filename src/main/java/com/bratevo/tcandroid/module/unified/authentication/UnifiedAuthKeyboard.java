/*
 * Builds an on-screen QWERTY keyboard as a vertical LinearLayout. Construction inflates a layout
 * with a title, a label, an input field and a back button, then fills four row containers with
 * generated keys whose ids encode row and column. Each key and the back button send their touches
 * to onTouch. onTouch does one of three things: it appends a character from the current table to
 * mInputStr or deletes from it; it switches mKeyboardType and relabels keys in place through
 * setKeyLayout; or it reports to the OnKeyboardListener. Key sizes are only known after layout, so
 * onLayout clears mKeyboardWidth and setLayout rebuilds the shared LayoutParams from the measured
 * size. A Handler repeats deletion while the delete key is held, and detaching the view cancels it
 * and notifies the listener.
 */
package com.bratevo.tcandroid.module.unified.authentication;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.utils.Logger;

/**
 * 키패드 화면
 */
public class UnifiedAuthKeyboard extends LinearLayout implements View.OnTouchListener {

    private static Logger log = new Logger(UnifiedAuthKeyboard.class.getSimpleName(), Logger.Levels.DEBUG);

    private TextView mInputLabel;
    private TextView mBottomTitle;
    /**
     * Row containers from the inflated layout. initialize appends keys to them and setKeyLayout
     * looks the keys up again by id.
     */
    private LinearLayout mKeypadLine1;
    private LinearLayout mKeypadLine2;
    private LinearLayout mKeypadLine3;
    private LinearLayout mKeypadLine4;

    /**
     * Values for mKeyboardType. getBtnStr has a table only for LOWER, UPPER, NUMERIC and
     * PUNCTUATION and returns null for any other value.
     */
    public static final int KEYBOARD_LOWER = 0x00;
    public static final int KEYBOARD_UPPER = 0x01;
    public static final int KEYBOARD_NUMERIC = 0x02;
    public static final int KEYBOARD_PUNCTUATION = 0x03;
    public static final int KEYBOARD_NORMAL = 0x04;

    /**
     * Size in pixels of one ordinary key, set by setLayout. Both stay 0 until then, and the shift
     * and enter image setters treat values below 1 as not yet measured.
     */
    private int keyWidth;
    private int keyHeight;

    /**
     * Key roles used by newButton, setButtonLayout and onTouchFuntionKey. A role picks size,
     * background, icon and press behaviour, not the typed character.
     */
    private static final int KEY_TYPE_KEY = 0x00;
    private static final int KEY_TYPE_SHIFT_DOWN = 0x02;
    private static final int KEY_TYPE_SHIFT_UP = 0x03;
    private static final int KEY_TYPE_DEL = 0x04;
    private static final int KEY_TYPE_FUNCTION1 = 0x05;
    private static final int KEY_TYPE_FUNCTION2 = 0x06;
    private static final int KEY_TYPE_SPACEBAR = 0x07;
    private static final int KEY_TYPE_GO = 0x08;
    private static final int KEY_TYPE_ABC = 0x09;
    private static final int KEY_TYPE_123 = 0x0A;
    private static final int KEY_TYPE_PUNCTUATION = 0x0B; // 특수문자

    /**
     * Key ids are 100000 + 100 * row + column; for example the key at row 2, column 3 is 100203.
     * onTouch reverses this to index the key tables, so ids must keep this pattern and match the
     * table shapes.
     */
    private static final int KEY_ID_LINE1 = 100000;
    private static final int KEY_ID_LINE2 = 100100;
    private static final int KEY_ID_LINE3 = 100200;
    private static final int KEY_ID_LINE4 = 100300;
    /**
     * Named keys by position: shift is row 2 column 0, delete is row 2 column 8, the 123/abc
     * toggle is row 3 column 0, space is row 3 column 3 and enter is row 3 column 6.
     */
    private static final int KEY_ID_SHIFT = KEY_ID_LINE3;
    private static final int KEY_ID_DEL = KEY_ID_LINE3 + 8;
    private static final int KEY_ID_NUMBER_TOGGLE = KEY_ID_LINE4;
    private static final int KEY_ID_SPACE = KEY_ID_LINE4 + 3;
    private static final int KEY_ID_ENTER = KEY_ID_LINE4 + 6;

    /**
     * Lowercase table. Each row has exactly as many entries as buttons built for it (10, 9, 9, 7).
     * The shift, empty delete, 123, space and Enter entries are only labels: their ids are matched
     * before onTouch's default branch, so they are never typed.
     */
    private String[][] keyboardKey = {
            {"q", "w", "e", "r", "t", "y", "u", "i", "o", "p"},
            {"a", "s", "d", "f", "g", "h", "j", "k", "l"},
            {"shift", "z", "x", "c", "v", "b", "n", "m", ""},
            {"123", "@", "/", " ", ":", ".", " Enter"}
    };

    /**
     * Numeric table. Row 2 column 0 labels the key that switches to punctuation, and row 3 column
     * 0 labels the key that returns to letters.
     */
    private String[][] keyboardNumeric = {
            {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"},
            {"-", "+", "=", "(", ")", "$", "&", "*", "\""},
            {"#^&", "_", ",", ";", "?", "!", "%", "'", ""},
            {"abc", "@", "/", " ", ":", ".", " Enter"}
    };

    /**
     * Punctuation table. Row 2 column 0 labels the key back to the numeric table. The empty space
     * entry is never shown because setKeyLayout does not relabel the space key.
     */
    private String[][] keyboardPunctuation = {
            {"[", "]", "{", "}", "<", ">", "^", "`", "#", "\u2022"},
            {"-", "\\", "|", "~", "\u00a4", "\uffe0", "\u20ac", "\u20a4", "\uffe5"},
            {"123", "_", ",", ";", "?", "!", "%", "'", ""},
            {"abc", "@", "/", "", ":", ".", " Enter"}
    };

    private Resources mResources;
    private Context mContext;

    /**
     * Delivers what-0 messages that repeat deletion while mIsDelKeyDown is true. Its queue is
     * cleared on ACTION_UP, ACTION_CANCEL and detach.
     */
    private Handler mHandlerDelete;

    public Typeface mFontNormal;
    private float mFuntionKeyTextSize; // 키보드 기능키 폰트사이즈
    private float mKeyTextSize;

    /**
     * Shared params built by setLayout, one object per role, reused by every key of that role.
     * They are null until the first setLayout, which is why setData only relayouts once
     * mKeyboardWidth is set.
     */
    public LayoutParams mLayoutParamKey = null;
    public LayoutParams mLayoutParamShift = null;
    public LayoutParams mLayoutParamEnter = null;
    public LayoutParams mLayoutParamSpace = null;

    private int mKeyGap;
    /**
     * -1 means not measured. setLayout computes sizes only while it is -1, and onLayout resets it
     * on each changed layout.
     */
    private int mKeyboardWidth = -1;
    private int mKeyboardHeight = -1;

    /**
     * Current table, read by getBtnStr and onTouch. setKeyLayout stores it before relabelling so
     * the new labels come from the new table.
     */
    private int mKeyboardType = KEYBOARD_LOWER;

    private TextView mInputText = null;

    /**
     * Typed text. setEditText copies it into mInputText, and the enter key passes it to
     * onGoKeyClick.
     */
    private String mInputStr = "";

    /**
     * True from ACTION_DOWN on delete until ACTION_UP or ACTION_CANCEL. Once it is false, the
     * handler stops scheduling further deletes.
     */
    private boolean mIsDelKeyDown = false;

    /**
     * May be null; every call site checks for null before calling it.
     */
    private OnKeyboardListener mOnKeyboardListener = null;

    /**
     * Each constructor runs initialize, so all key views exist as soon as the view is created,
     * before any size is known.
     */
    public UnifiedAuthKeyboard(Context context) {
        super(context);
        initialize(context);
    }

    public UnifiedAuthKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public UnifiedAuthKeyboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * Interface for listener
     */

    public interface OnKeyboardListener {

        /**
         * Called from osTouch on ACTION_UP of the back button.
         */
        void onCloseClick();

        /**
         * Called on ACTION_UP of the enter key with the whole current mInputStr. The text is not
         * cleared afterwards.
         */
        void onGoKeyClick(String input);

        /**
         * Called from onDetachedFromWindow after pending delete messages have been removed.
         */
        void onDestroy();
    }

    public void setOnKeyboardListener(OnKeyboardListener onKeyboardListener) {
        mOnKeyboardListener = onKeyboardListener;
    }

    /**
     * 키보드 세팅
     */
    private void initialize(Context context) {
        log.print("initialize, start");

        mContext = context;
        mResources = mContext.getResources();

        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(mResources.getColor(R.color.unified_auth_keyboard_bg));

        // Bound to the looper of the thread that constructs the view. Each message deletes the
        // last character and, while the key is still down and text remains, schedules the next one
        // 100 ms later, so a held key deletes about ten characters a second after the first wait.
        mHandlerDelete = new Handler() {
            @Override
            public void handleMessage(Message message) {
                log.print("handleMessage, mIsDelKeyDown : " + mIsDelKeyDown);

                if (mIsDelKeyDown) {
                    // An empty string ends the repeat chain because no further message is sent.
                    if (!TextUtils.isEmpty(mInputStr)) { // edit-text null 체크
                        mInputStr = mInputStr.substring(0, mInputStr.length() - 1);
                        setEditText(mInputStr);
                        mHandlerDelete.sendEmptyMessageDelayed(0, 100); // 길게 누르면 글자 지워지는 기능
                    }
                }
            }
        };

        // Always starts in lowercase, so the shift slot below is built with the shift-up role.
        mKeyboardType = KEYBOARD_LOWER;

        mFontNormal = ClassCommon.getFont(TCApp.getInstance());
        // Text sizes are read from string resources, parsed as floats and scaled by ClassCommon.
        mFuntionKeyTextSize = ClassCommon.getScaleTextSize(mContext, Float.valueOf(mResources.getString(R.string.keypad_funtion_key_1)));
        mKeyTextSize = ClassCommon.getScaleTextSize(mContext, Float.valueOf(mResources.getString(R.string.keypad_default_key_1)));

        log.print("initialize, end");

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the fill-parent params below decide its size inside this
        // layout.
        View keyboardView = inflater.inflate(R.layout.unified_module_keyboard, null, false);

        LinearLayout.LayoutParams lpFill = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        keyboardView.setEnabled(false);
        addView(keyboardView, lpFill);

        // findViewById on this view searches the inflated tree that was just added.
        mBottomTitle = (TextView) findViewById(R.id.unified_keyboard_bottom_title);
        mInputLabel = (TextView) findViewById(R.id.unified_keyboard_label);
        mInputText = (TextView) findViewById(R.id.unified_keyboard_input);

        // The back button shares onTouch, which forwards its ACTION_UP to osTouch.
        final Button btn = (Button) findViewById(R.id.unified_keyboard_back);
        btn.setOnTouchListener(this);

        mKeypadLine1 = (LinearLayout) findViewById(R.id.unified_ll_keypad_line1);
        mKeypadLine2 = (LinearLayout) findViewById(R.id.unified_ll_keypad_line2);
        mKeypadLine3 = (LinearLayout) findViewById(R.id.unified_ll_keypad_line3);
        mKeypadLine4 = (LinearLayout) findViewById(R.id.unified_ll_keypad_line4);

        for (int i = 0; i < 10; i++) {
            // Row 0: ten letter keys with ids 100000 to 100009, labelled from the current table.
            addButton(mKeypadLine1, KEY_TYPE_KEY, KEY_ID_LINE1 + i, getBtnStr(0, i));
        }

        for (int i = 0; i < 9; i++) { // a~l
            addButton(mKeypadLine2, KEY_TYPE_KEY, KEY_ID_LINE2 + i, getBtnStr(1, i));
        }

        // Row 2: column 0 is shift, with its role chosen from mKeyboardType (always shift-up
        // here). newButton turns column 8 into the delete ImageView because it checks KEY_ID_DEL.
        // The other columns are letters.
        int keyType;
        for (int i = 0; i < 9; i++) {
            if (i == 0) {
                switch (mKeyboardType) {
                    case KEYBOARD_LOWER:
                        keyType = KEY_TYPE_SHIFT_UP;
                        break;
                    case KEYBOARD_UPPER:
                        keyType = KEY_TYPE_SHIFT_DOWN;
                        break;
                    case KEYBOARD_NUMERIC:
                    case KEYBOARD_PUNCTUATION:
                        keyType = KEY_TYPE_FUNCTION2;
                        break;
                    default:
                        keyType = KEY_TYPE_KEY;
                        break;
                }
                addButton(mKeypadLine3, keyType, KEY_ID_SHIFT + i, getBtnStr(2, i));
            } else if (i == 8) {
                addButton(mKeypadLine3, KEY_TYPE_DEL, KEY_ID_SHIFT + i, getBtnStr(2, i));
            } else {
                addButton(mKeypadLine3, KEY_TYPE_KEY, KEY_ID_SHIFT + i, getBtnStr(2, i));
            }
        }

        // Row 3: toggle, @, /, space, :, ., enter. The space key gets a literal single-space label
        // instead of the table entry.
        for (int i = 0; i < 7; i++) { // @, /, ., :
            if (i == 0) {
                addButton(mKeypadLine4, KEY_TYPE_FUNCTION1, KEY_ID_NUMBER_TOGGLE + i, getBtnStr(3, i));
            } else if (i == 3) {
                addButton(mKeypadLine4, KEY_TYPE_SPACEBAR, KEY_ID_NUMBER_TOGGLE + i, " ");
            } else if (i == 6) {
                addButton(mKeypadLine4, KEY_TYPE_GO, KEY_ID_NUMBER_TOGGLE + i, getBtnStr(3, i));
            } else {
                addButton(mKeypadLine4, KEY_TYPE_KEY, KEY_ID_NUMBER_TOGGLE + i, getBtnStr(3, i));
            }
        }

    }

    /**
     * 다이얼로그 화면 설정
     *
     * @param title    Title 설정
     * @param label    라벨 설정
     * @param editText 데이터 설정
     */
    public void setData(String title, String label, String editText) {
        // Replaces title, label and text. Resetting to lowercase happens only after the first
        // measurement, because setKeyLayout needs the LayoutParams from setLayout.
        mInputLabel.setText(label);
        mBottomTitle.setText(title);

        setEditText(editText);

        if (-1 != mKeyboardWidth) {
            setKeyLayout(KEYBOARD_LOWER);
        }

    }

    /**
     * 화면 회전 또는 화면 레이아웃이 구성될때 호출 됨
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // A changed layout (the first pass, rotation or resize) forces setLayout to recompute from
        // the measured size. Unchanged passes keep the existing params.
        log.print("onLayout, changed : " + changed);

        super.onLayout(changed, l, t, r, b);

        if (changed) {
            mKeyboardWidth = -1;
            setLayout(getMeasuredWidth(), getMeasuredHeight());
        }

        log.print("onLayout, end");
    }

    /**
     * Computes sizes only while mKeyboardWidth is -1; otherwise calling this does nothing. Example
     * with width 1080, padding 20 and gap 4: inner width is 1040, and keyWidth is (1040 - 80) / 10
     * = 96, since each of the ten keys has a gap on both sides.
     */
    public void setLayout(int width, int height) {

        if (-1 == mKeyboardWidth) {

            final int horizontalPadding = mResources.getDimensionPixelSize(R.dimen.unified_auth_keyboard_key_horizontal_padding);
            mKeyboardWidth = width - horizontalPadding * 2;
            mKeyboardHeight = height;

            mKeyGap = mResources.getDimensionPixelSize(R.dimen.unified_auth_keyboard_key_gap); // 버튼 사이의 여백
            // Room for two bottom bars comes off the height. With height 800, bar 60 and gap 4,
            // keyHeight is (800 - 120 - 32) / 4 = 162.
            final int keypadPaddingHeight = mResources.getDimensionPixelSize(R.dimen.bottom_layout_height) * 2;

            keyWidth = (mKeyboardWidth - mKeyGap * 10 * 2) / 10; // 버튼 너비

            keyHeight = (height - keypadPaddingHeight - mKeyGap * 4 * 2) / 4;


            ////////////////////////////////////////////////////////////////////////////// 크기 설정

            log.print("setLayout, keyboard size : " + mKeyboardWidth + "x" + mKeyboardHeight + ", keySize : "
                    + keyWidth + "x" + keyHeight);

            // Reference row width. Integer division can make it a few pixels smaller than
            // mKeyboardWidth; with the numbers above it is 96 * 10 + 80 = 1040.
            int lineWidth = keyWidth * 10 + mKeyGap * 10 * 2;
            mLayoutParamKey = new LayoutParams(keyWidth, keyHeight);
            mLayoutParamKey.setMargins(mKeyGap, mKeyGap, mKeyGap, mKeyGap);
            // Shift and delete share this width so that row 2 (7 letters, 2 wide keys, 9 gap
            // pairs) fills lineWidth. With the numbers above it is (1040 - 672 - 72) / 2 = 148.
            mLayoutParamShift = new LayoutParams((lineWidth - keyWidth * 7 - mKeyGap * 9 * 2) / 2, keyHeight);
            mLayoutParamShift.setMargins(mKeyGap, mKeyGap, mKeyGap, mKeyGap);
            // The space key is two and a half ordinary keys wide, truncated; 96 * 2.5 gives 240.
            mLayoutParamSpace = new LayoutParams((int) (keyWidth * 2.5F), keyHeight);
            mLayoutParamSpace.setMargins(mKeyGap, mKeyGap, mKeyGap, mKeyGap);
            // The toggle and enter keys split what remains of row 3 after 4 keys, the space key
            // and 7 gap pairs. Here that is (1040 - 240 - 384 - 56) / 2 = 180 each.
            mLayoutParamEnter = new LayoutParams(
                    (lineWidth - (int) (keyWidth * 2.5F) - keyWidth * 4 - mKeyGap * 7 * 2) / 2, keyHeight);
            mLayoutParamEnter.setMargins(mKeyGap, mKeyGap, mKeyGap, mKeyGap);

            // Applies the new sizes and current labels to the existing keys. Until this runs, they
            // keep the default params given by addView.
            setKeyLayout(mKeyboardType);
        }

        log.print("setLayout, end");
    }

    @Override
    protected void onDetachedFromWindow() {
        log.print("onDetachedFromWindow");
        // Cancels any pending repeat delete so it cannot change mInputStr after the view has left
        // the window.
        if (null != mHandlerDelete) {
            mHandlerDelete.removeCallbacksAndMessages(null);
        }

        if (null != mOnKeyboardListener) {
            mOnKeyboardListener.onDestroy();
        }

        super.onDetachedFromWindow();
        log.print("onDetachedFromWindow, end");
    }

    /**
     * 키레이아웃 설정
     *
     * @param keyboardType 키보드 타입
     */
    private void setKeyLayout(int keyboardType) {
        log.print("setKeyLayout, keyboardType : " + keyboardType);
        // Stored first because getBtnStr reads mKeyboardType. The method then relabels and resizes
        // every key in place by id, without creating views.
        mKeyboardType = keyboardType;

        LinearLayout line;
        int keyId;
        int keyLayoutType;
        for (int i = 0; i < 10; i++) {
            line = mKeypadLine1; // Line 1
            Button btn = (Button) line.findViewById(KEY_ID_LINE1 + i);
            btn.setText(getBtnStr(0, i));
            setButtonLayout(btn, KEY_TYPE_KEY);
        }

        for (int i = 0; i < 9; i++) {
            line = mKeypadLine2; // Line 2
            Button btn = (Button) line.findViewById(KEY_ID_LINE2 + i);
            btn.setText(getBtnStr(1, i));
            setButtonLayout(btn, KEY_TYPE_KEY);
        }

        for (int i = 0; i < 9; i++) {
            keyId = KEY_ID_SHIFT + i;
            line = mKeypadLine3; // Line 3

            // In row 2 this lookup returns the delete ImageView at column 8, so only Buttons
            // receive text.
            View fnKey = line.findViewById(keyId);
            if (fnKey instanceof Button) { // Button 일 경우에만
                ((Button) fnKey).setText(getBtnStr(2, i));
            }

            // The shift slot's role follows the table. In numeric and punctuation it becomes a
            // plain function key showing '#^&' or '123'.
            if (KEY_ID_SHIFT == keyId) {
                switch (mKeyboardType) {
                    case KEYBOARD_LOWER:
                        keyLayoutType = KEY_TYPE_SHIFT_UP;
                        break;
                    case KEYBOARD_UPPER:
                        keyLayoutType = KEY_TYPE_SHIFT_DOWN;
                        break;
                    case KEYBOARD_NUMERIC:
                    case KEYBOARD_PUNCTUATION:
                        keyLayoutType = KEY_TYPE_FUNCTION2;
                        break;
                    default:
                        keyLayoutType = KEY_TYPE_KEY;
                        break;
                }
                setButtonLayout(fnKey, keyLayoutType);

            } else if (KEY_ID_DEL == keyId) {
                // DEL
                setButtonLayout(fnKey, KEY_TYPE_DEL);
            } else {
                // 일반 문자열 처리
                setButtonLayout(fnKey, KEY_TYPE_KEY);
            }
        }

        // Row 3: the space key keeps its original single-space label. The toggle and enter keys
        // get text from the table, and enter gets its icon again through setButtonLayout.
        for (int i = 0; i < 7; i++) {
            keyId = KEY_ID_NUMBER_TOGGLE + i;
            line = mKeypadLine4;

            View fnKey = line.findViewById(keyId);
            if (fnKey instanceof Button) { // Button 일 경우에만
                Button btn = (Button) fnKey;
                if (KEY_ID_NUMBER_TOGGLE == keyId) {
                    btn.setText(getBtnStr(3, i));
                    setButtonLayout(btn, KEY_TYPE_FUNCTION1);
                } else if (KEY_ID_SPACE == keyId) { // spacebar
                    setButtonLayout(btn, KEY_TYPE_SPACEBAR);
                } else if (KEY_ID_ENTER == keyId) { // Enter
                    btn.setText(getBtnStr(3, i));
                    setButtonLayout(btn, KEY_TYPE_GO);
                } else {
                    btn.setText(getBtnStr(3, i));
                    setButtonLayout(mKeypadLine4.findViewById(keyId), KEY_TYPE_KEY);
                }
            }
        }

        log.print("setKeyLayout, end");
    }

    private void addButton(ViewGroup group, int buttonType, int id, String buttonText) {
        group.addView(newButton(buttonType, id, buttonText));
    }

    /**
     * 키보드 버튼 문자열 가져오기
     *
     * @param line     라인 번호
     * @param location 컬럼 번호
     * @return 키보드 버튼 문자열
     */
    private String getBtnStr(int line, int location) {

        // Looks up the label at (line, location) in the table for mKeyboardType; indices must lie
        // within that row's length. For example (0, 0) gives "q" in lowercase and "1" in numeric.
        String color = null;
        switch (mKeyboardType) {
            case KEYBOARD_LOWER: // lower case
                color = keyboardKey[line][location];
                break;
            case KEYBOARD_UPPER: // upper case
                // In uppercase, the delete placeholder, Enter and the 123 toggle keep their table
                // text and everything else is upper-cased. Row 2 column 0 becomes "SHIFT", but the
                // shift image setter then overwrites it.
                if ((line == 2 && location == 8) || (line == 3 && location == 6) || (line == 3 && location == 0)) {
                    color = keyboardKey[line][location];
                } else {
                    color = String.valueOf(keyboardKey[line][location].toUpperCase());
                }
                break;
            case KEYBOARD_NUMERIC: // numeric case
                color = keyboardNumeric[line][location];
                break;
            case KEYBOARD_PUNCTUATION: // punctuation case
                color = keyboardPunctuation[line][location];
                break;
        }

        log.print("getBtnStr");

        return color;
    }

    /**
     * 키보드 버튼 생성
     *
     * @param buttonType 버튼 타입
     * @param id         버튼 아이디
     * @param buttonText 버튼 문자열
     * @return 버튼
     */
    private View newButton(int buttonType, int id, String buttonText) {
        View buttonView;
        // Delete is the only ImageView; every other key is a Button, which is why setKeyLayout
        // checks instanceof before setting text.
        if (KEY_ID_DEL == id) {
            buttonView = new ImageView(mContext);
            ((ImageView) buttonView).setImageResource(R.drawable.backspace);
            ((ImageView) buttonView).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            ((ImageView) buttonView).setPadding(2, 2, 2, 2);
        } else {
            Button button = new Button(mContext);
            buttonView = button;

            button.setPadding(0, 0, 0, 0);
            button.setTypeface(mFontNormal);
            button.setTextColor(mResources.getColor(R.color.light_gray));
            // Removing the transformation method disables a Button's default all-caps display, so
            // lowercase labels appear as written.
            button.setTransformationMethod(null);

            button.setTextSize(mKeyTextSize);
            button.setText(buttonText);

            if (buttonType != KEY_TYPE_KEY) {
                if (KEY_TYPE_SHIFT_UP == buttonType) {
                    setShiftUpImage(button);
                } else if (KEY_TYPE_SHIFT_DOWN == buttonType) {
                    setShiftDownImage(button);
                } else if (KEY_TYPE_GO == buttonType) {
                    setEnterImage(button);
                }
            }
        }

        // Ordinary and space keys use button_n, and all function keys use button3_n. Touch
        // handling swaps in the matching _p drawable while a key is pressed.
        if (buttonType == KEY_TYPE_KEY || buttonType == KEY_TYPE_SPACEBAR) {
            buttonView.setBackgroundResource(R.drawable.button_n);
        } else {
            buttonView.setBackgroundResource(R.drawable.button3_n);
        }
        buttonView.setOnTouchListener(this);
        // The id must be set because onTouch and setKeyLayout find and dispatch keys only by id.
        buttonView.setId(id);

        log.print("newButton, buttonText : " + buttonText + ", id : " + id);
        return buttonView;
    }

    /**
     * shift-down Image 설정
     *
     * @param button shift-down 버튼
     */
    private void setShiftDownImage(Button button) {
        // Places the icon above the text at half a key's size. During initialize, keyWidth and
        // keyHeight are still 0, so fixed sizes from integer resources are used instead. The label
        // is forced to "shift".
        Drawable shiftDown = ContextCompat.getDrawable(mContext, R.drawable.shift_lo2);

        if (keyWidth >= 1 && keyHeight >= 1) // keyHeight and keyWidth 가 int값이라서 /2 해도 0 이 될 수 있음
            shiftDown.setBounds(0, 0, keyWidth / 2, keyHeight / 2);
        else
            shiftDown.setBounds(0, 0, mResources.getInteger(R.integer.auth_keyboard_shift_width_half),
                    mResources.getInteger(R.integer.auth_keyboard_shift_height_half));

        final int padding = mResources.getDimensionPixelSize(R.dimen.unified_auth_keyboard_key_image_padding);

        button.setPadding(padding, 0, padding, padding);
        button.setCompoundDrawablePadding(0);
        button.setCompoundDrawables(null, shiftDown, null, null);
        button.setText("shift");
    }

    /**
     * shift-up Image 설정
     *
     * @param button shift-up 버튼
     */
    private void setShiftUpImage(Button button) {
        // Same as the shift-down setter with a different icon, no side padding and horizontally
        // centred text.
        Drawable shiftUp = ContextCompat.getDrawable(mContext, R.drawable.shift_up2);

        if (keyWidth >= 1 && keyHeight >= 1)
            shiftUp.setBounds(0, 0, keyWidth / 2, keyHeight / 2);
        else
            shiftUp.setBounds(0, 0, mResources.getInteger(R.integer.auth_keyboard_shift_width_half),
                    mResources.getInteger(R.integer.auth_keyboard_shift_height_half));

        button.setPadding(0, 0, 0, mResources.getDimensionPixelSize(R.dimen.unified_auth_keyboard_key_image_padding));
        button.setGravity(Gravity.CENTER_HORIZONTAL);
        button.setCompoundDrawablePadding(0);
        button.setCompoundDrawables(null, shiftUp, null, null);
        button.setText("shift");
    }

    /**
     * Enter Image 설정
     *
     * @param button 엔터 버튼
     */
    private void setEnterImage(Button button) {
        // Places the icon right of the label, half a key wide and one key high, with the text
        // aligned left.
        Drawable enter = ContextCompat.getDrawable(mContext, R.drawable.enter);

        if (keyWidth >= 1 && keyHeight >= 1)
            enter.setBounds(0, 0, keyWidth / 2, keyHeight);
        else
            enter.setBounds(0, 0, mResources.getInteger(R.integer.auth_keyboard_enter_width_half),
                    mResources.getInteger(R.integer.auth_keyboard_enter_height_half));

        final int padding = mResources.getDimensionPixelSize(R.dimen.unified_auth_keyboard_key_image_padding);
        button.setPadding(padding, padding, padding, padding);
        button.setGravity(Gravity.CENTER | Gravity.LEFT);
        button.setTextAlignment(TEXT_ALIGNMENT_GRAVITY);
        button.setCompoundDrawables(null, null, enter, null);
        log.print("[alexk] mKeyTextSize : " + mKeyTextSize);
        button.setTextSize(mKeyTextSize);
    }

    /**
     * 버튼 레이아웃 정리하기
     *
     * @param buttonView 버튼
     * @param buttonType 버튼 타입
     * @return 버튼
     */
    private View setButtonLayout(View buttonView, int buttonType) {
        // Gives an existing key its role's shared LayoutParams, plus a background and icon for
        // some roles, and returns the same view. Every role except FUNCTION2 casts only when it
        // needs a Button.
        if (buttonType != KEY_TYPE_KEY) {
            switch (buttonType) {
                case KEY_TYPE_FUNCTION2:
                    // This case sets the size, clears the shift image, padding and gravity, and
                    // leaves the background as it is.
                    ((Button) buttonView).setCompoundDrawables(null, null, null, null);
                    buttonView.setPadding(0, 0, 0, 0);
                    ((Button) buttonView).setGravity(Gravity.CENTER);
                    buttonView.setLayoutParams(mLayoutParamShift);
                    break;
                // The toggle key takes the same size as enter.
                case KEY_TYPE_FUNCTION1:
                    buttonView.setBackgroundResource(R.drawable.button3_n);
                    buttonView.setLayoutParams(mLayoutParamEnter);
                    break;
                case KEY_TYPE_SHIFT_UP:
                    buttonView.setBackgroundResource(R.drawable.button3_n);
                    buttonView.setLayoutParams(mLayoutParamShift);
                    // The shift image is applied again on every relayout because the FUNCTION2
                    // branch clears it.
                    setShiftUpImage((Button) buttonView);
                    break;
                case KEY_TYPE_SHIFT_DOWN:
                    buttonView.setBackgroundResource(R.drawable.button3_n);
                    buttonView.setLayoutParams(mLayoutParamShift);
                    setShiftDownImage((Button) buttonView);
                    break;
                case KEY_TYPE_DEL:
                    // Delete keeps the background set in newButton and only takes the wide size.
                    buttonView.setLayoutParams(mLayoutParamShift);
                    break;
                case KEY_TYPE_SPACEBAR:
                    buttonView.setLayoutParams(mLayoutParamSpace);
                    break;
                case KEY_TYPE_GO:
                    buttonView.setBackgroundResource(R.drawable.button3_n);
                    buttonView.setLayoutParams(mLayoutParamEnter);
                    setEnterImage((Button) buttonView);
                    break;
            }
        } else {
            buttonView.setLayoutParams(mLayoutParamKey);
        }

        log.print("setButtonLayout, mKeyGap : " + mKeyGap);

        return buttonView;
    }

    /**
     * Common press handling for function keys: DOWN shows the pressed drawable, CANCEL restores
     * it, and UP restores it and performs the action. Other actions such as MOVE change nothing.
     */
    private void onTouchFuntionKey(View view, MotionEvent event, int keyType) {
        log.print("onTouchFuntionKey");
        switch (keyType) {
            case KEY_TYPE_ABC:
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    view.setBackgroundResource(R.drawable.button3_p);
                else if (event.getAction() == MotionEvent.ACTION_CANCEL)
                    view.setBackgroundResource(R.drawable.button3_n);
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    view.setBackgroundResource(R.drawable.button3_n);
                    setKeyLayout(KEYBOARD_LOWER);
                }
                break;
            case KEY_TYPE_SHIFT_UP:
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    view.setBackgroundResource(R.drawable.button3_p);
                else if (event.getAction() == MotionEvent.ACTION_CANCEL)
                    view.setBackgroundResource(R.drawable.button3_n);
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    view.setBackgroundResource(R.drawable.button3_n);
                    setKeyLayout(KEYBOARD_UPPER);
                }
                break;
            case KEY_TYPE_SPACEBAR:
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    view.setBackgroundResource(R.drawable.button_p);
                else if (event.getAction() == MotionEvent.ACTION_CANCEL)
                    view.setBackgroundResource(R.drawable.button_n);
                else if (event.getAction() == MotionEvent.ACTION_UP)
                    view.setBackgroundResource(R.drawable.button_n);
                break;
            case KEY_TYPE_DEL:
                // DOWN starts the repeat after one second, and UP always deletes one character. A
                // quick tap therefore deletes exactly one, and a long press deletes one more on
                // release.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setBackgroundResource(R.drawable.button3_p);
                    mIsDelKeyDown = true;
                    mHandlerDelete.sendEmptyMessageDelayed(0, 1000); // 1초 후에 글자 지워지는 기능 시작
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    view.setBackgroundResource(R.drawable.button3_n);
                    mIsDelKeyDown = false;
                    mHandlerDelete.removeMessages(0);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    view.setBackgroundResource(R.drawable.button3_n);
                    mIsDelKeyDown = false;
                    mHandlerDelete.removeMessages(0);
                    if (!TextUtils.isEmpty(mInputStr)) {
                        mInputStr = mInputStr.substring(0, mInputStr.length() - 1);
                        setEditText(mInputStr);
                    }
                }
                break;
            case KEY_TYPE_123:
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    view.setBackgroundResource(R.drawable.button3_p);
                else if (event.getAction() == MotionEvent.ACTION_CANCEL)
                    view.setBackgroundResource(R.drawable.button3_n);
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    view.setBackgroundResource(R.drawable.button3_n);
                    setKeyLayout(KEYBOARD_NUMERIC);
                }
                break;
            case KEY_TYPE_SHIFT_DOWN:
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    view.setBackgroundResource(R.drawable.button3_p);
                else if (event.getAction() == MotionEvent.ACTION_CANCEL)
                    view.setBackgroundResource(R.drawable.button3_n);
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    view.setBackgroundResource(R.drawable.button3_n);
                    setKeyLayout(KEYBOARD_LOWER);
                }
                break;
            case KEY_TYPE_PUNCTUATION:
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    view.setBackgroundResource(R.drawable.button_p);
                else if (event.getAction() == MotionEvent.ACTION_CANCEL)
                    view.setBackgroundResource(R.drawable.button_n);
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    view.setBackgroundResource(R.drawable.button_n);
                    setKeyLayout(KEYBOARD_PUNCTUATION);
                }
                break;
            case KEY_TYPE_GO:
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    view.setBackgroundResource(R.drawable.button3_p);
                else if (event.getAction() == MotionEvent.ACTION_CANCEL)
                    view.setBackgroundResource(R.drawable.button3_n);
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    view.setBackgroundResource(R.drawable.button3_n);
                    if (mOnKeyboardListener != null) {
                        // Passes the current text on but does not clear it.
                        mOnKeyboardListener.onGoKeyClick(mInputStr);
                    }
                }
                break;

        }
        log.print("onTouchFuntionKey, end");
    }

    /**
     * 입력 문자열 설정
     *
     * @param editText 입력 문자열
     */
    public void setEditText(String editText) {
        log.print("setEditText");

        // Replaces the text rather than appending to it. Every edit path goes through here, so
        // mInputStr and the visible field stay the same.
        mInputStr = editText;
        mInputText.setText(mInputStr);

        log.print("setEditText, end");
    }

    /**
     * 터치 이벤트
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Dispatches on view id and always returns true, consuming every event, so the keys' own
        // click handling never runs.
        switch (v.getId()) {
            // The shift slot's meaning depends on the table: shift up or down for letters, to
            // punctuation from numeric, and back to numeric from punctuation.
            case KEY_ID_SHIFT:
                switch (mKeyboardType) {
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
            case KEY_ID_DEL:
                onTouchFuntionKey(v, event, KEY_TYPE_DEL);
                break;
            case KEY_ID_SPACE:
                onTouchFuntionKey(v, event, KEY_TYPE_SPACEBAR);
                // A space is added only on UP, after the press visuals have been handled.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mInputStr += " ";
                    setEditText(mInputStr);
                }
                break;
            case KEY_ID_ENTER:
                onTouchFuntionKey(v, event, KEY_TYPE_GO);
                break;
            // From either letter table the toggle goes to numeric; from numeric or punctuation it
            // returns to lowercase.
            case KEY_ID_NUMBER_TOGGLE:
                switch (mKeyboardType) {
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
            case R.id.unified_keyboard_back:
                // Only UP is forwarded, so the close callback fires once per tap.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    osTouch(v, event);
                }
                break;
            default:
                // Any other id is a character key, which types on UP.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(R.drawable.button_p);

                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setBackgroundResource(R.drawable.button_n);

                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundResource(R.drawable.button_n);

                    // 버튼 아이디에서 라인 번호와 컬럼 번호를 계산
                    int line = (v.getId() / 100 - 1000);
                    int location = v.getId() % 100;

                    // The character comes from the current table, so that same key types c, C or ;
                    // depending on mKeyboardType.
                    mInputStr += getBtnStr(line, location);
                    setEditText(mInputStr);
                }
                break;
        }
        // Every UP, including on the back button, plays a beep, posted to run after this handler
        // returns.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            v.post(new Runnable() {
                @Override
                public void run() {
                    TCApp.getInstance().getTCCore().PlayBeep();
                }
            });
        }

        log.print("onTouch");
        return true;
    }

    /**
     * OS에서 On AckTouch Event
     */
    public void osTouch(View view, MotionEvent event) {
        // Checks id and action again, so a direct call with any other view or action does nothing.
        log.print("osTouch");
        if (view.getId() == R.id.unified_keyboard_back && event.getAction() == MotionEvent.ACTION_UP) {
            if (mOnKeyboardListener != null) {
                mOnKeyboardListener.onCloseClick();
            }
        }
    }

}
