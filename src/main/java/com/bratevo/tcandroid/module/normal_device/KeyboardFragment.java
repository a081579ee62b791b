/*
 * Shows an on-screen keyboard for a connected device and forwards each key press and release to
 * the core as button events. Keys come from mKeyboards.items. Four layouts (lower, upper, numeric,
 * function) are found by the ids 'q', 'Q', '1' and '~', and each layout is the 31 consecutive
 * items starting at that id, placed on the 31 key buttons in row order. init wires the views and
 * issues the load command; handleWorkThread then lists the available layouts and schedules a
 * message on which handleUIMessage shows the first one. Shift and function keys switch layouts
 * through the type stored in their tags, while every other key's tag holds the id that onBtnTouch
 * sends on press.
 */
package com.bratevo.tcandroid.module.normal_device;

import android.content.res.Configuration;
import android.graphics.Color;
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
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.TC_CoreModel;
import com.bratevo.tcandroid.viewtype.EventFragment;
import com.bratevo.tcandroid.viewtype.ViewType;

import java.util.ArrayList;
import java.util.List;

public class KeyboardFragment extends EventFragment implements View.OnClickListener, View.OnTouchListener{
    private static final String TAG = "KeyboardFragment";

    /**
     * Layout kinds; these values fill mEnabledKeyTypes and are stored as tags on the shift and
     * function keys, where showTypeKeyboard reads them back.
     */
    private static final int LOWER_TYPE   = 0x01;
    private static final int UPPER_TYPE   = 0x02;
    private static final int NUMERIC_TYPE = 0x03;
    private static final int FUNCTION_TYPE = 0x04;

    /**
     * Command passed to setThreadEvent in init and matched in handleWorkThread.
     */
    private static final int CMD_NORMAL_DEVICE_KEYBOARD_LOAD = 200;
    /**
     * Key ids for the space and enter buttons, set as their tags in initViews and sent as the key
     * id in bytes 4 to 7 of the press payload; they are not taken from mKeyboards.
     */
    private static final int TAG_SPACE = 0xF000;
    private static final int TAG_ENTER = 0xF001;

    private static final int MSG_NORMALDEVICE_INDEX_START = 2530;
    /**
     * Message scheduled once the layouts are known; handleUIMessage answers it by showing the
     * first available layout.
     */
    private static final int MSG_NORMAL_DEVICE_SHOW_KEYBOARD = MSG_NORMALDEVICE_INDEX_START + 0;


    /**
     * Keys per layout; it equals the 10 + 9 + 8 + 4 buttons that initViews puts into mKeyButtons,
     * so showKeyboard fills every button exactly once.
     */
    private static final int KEYBOARD_COUNT = 31;

    private View mRoot;
    /**
     * Letter and symbol keys in row order; index k shows item startIndex + k of the current
     * layout.
     */
    private ArrayList<Button> mKeyButtons;
    private Button mButtonShift,mButtonFn,mButtonBlank,mButtonEnter;
    private int mCurrentKB;
    /**
     * Set by the hasXKeyboard scans during the load command and read by the show methods to decide
     * which toggle keys are enabled, so a layout must not be shown before the scan has run.
     */
    private boolean mHasLower, mHasUpper, mHasNumeric, mHasFunction;
    /**
     * Available layouts in the fixed order lower, upper, numeric, function; its first entry is the
     * layout shown after loading.
     */
    private ArrayList<Integer> mEnabledKeyTypes;
    private TC_CoreModel.Keyboard mKeyboards;
    private ImageView mShiftKeyImg;
    private Button mButton_Close;
    /**
     * Sent with every key press: the connection device id fills bytes 0 to 3 of the payload and
     * the keyboard id is cut to one byte at byte 8.
     */
    private int mKeyboardConDevID, mKeyboardKeyboardID;
    private AppCompatTextView mDeviceNameTextView;
    private String mDeviceName;

    /**
     * Reference screen in landscape; REFERENCE_WIDTH and REFERENCE_HEIGHT hold the same pair,
     * swapped in portrait. They are static, so every instance shares whatever the latest onCreate
     * or onConfigurationChanged wrote.
     */
    public static int _REFERENCE_WIDTH = 1024;
    public static int _REFERENCE_HEIGHT = 600;
    public static int REFERENCE_WIDTH = _REFERENCE_WIDTH;
    public static int REFERENCE_HEIGHT = _REFERENCE_HEIGHT;

    /**
     * Key text size in pixels; onCreate computes it before onCreateView runs, so initViews and
     * getButton can apply it.
     */
    private float maxFontSize;
    private float minFontSize;


    /**
     * The keyboard must hold each layout's 31 keys contiguously, since showKeyboard indexes its
     * items directly from the layout's first key.
     */
    public KeyboardFragment(ViewType type, TC_CoreModel.Keyboard keyboard, int conDevId, int keyboardId, String deviceName) {
        super(type);
        mKeyboards = keyboard;
        mKeyboardConDevID = conDevId;
        mKeyboardKeyboardID = keyboardId;
        mDeviceName = deviceName;
    }

    /**
     * Scales the text with the screen height: textHeight is the height's share of 76 reference
     * pixels and the font is 32% of it. Landscape on a 600-pixel-high screen gives textHeight 600
     * * 76 / 600 = 76 and maxFontSize 24.32; in portrait the reference height becomes 1024.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int deviceHeight = TCApp.getDeviceHeight();
        if (TCApp.isOrientationLandscape()) {
            REFERENCE_WIDTH = _REFERENCE_WIDTH;
            REFERENCE_HEIGHT = _REFERENCE_HEIGHT;
        } else {
            REFERENCE_WIDTH = _REFERENCE_HEIGHT;
            REFERENCE_HEIGHT = _REFERENCE_WIDTH;
        }
        int textHeight = (int) ((double) deviceHeight * 76 / (double) REFERENCE_HEIGHT);
        maxFontSize = (float) (textHeight * 0.32);

        log.print("maxFontSize : " + maxFontSize + ", minFontSize : " + minFontSize);
    }

    /**
     * Inflates the popup or the inline layout depending on viewType, then init wires the keys and
     * starts loading the layouts.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(viewType == ViewType.MODULE_POPUP){
            mRoot = inflater.inflate(R.layout.normal_device2_keyboard, null);
            // Consumes every touch that reaches the popup's root, so touches on its empty areas
            // stop there.
            mRoot.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }else{
            mRoot = inflater.inflate(R.layout.normal_device_keyboard, null);
            LinearLayout root = mRoot.findViewById(R.id.keyboard_root);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) root.getLayoutParams();
            // When keyboard_root has no layout params, fresh MATCH_PARENT ones are made so the
            // centering gravity can still be set.
            if(lp == null){
                lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                );
            }
            lp.gravity = Gravity.CENTER;
            root.setLayoutParams(lp);
        }
        init();
        return mRoot;
    }

    /**
     * Recomputes the reference size and font for the new orientation with a factor of 0.43 instead
     * of 0.32. Buttons already styled keep their old size until initViews runs again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int deviceHeight = TCApp.getDeviceHeight();
        if (TCApp.isOrientationLandscape()) {
            REFERENCE_WIDTH = _REFERENCE_WIDTH;
            REFERENCE_HEIGHT = _REFERENCE_HEIGHT;
        } else {
            REFERENCE_WIDTH = _REFERENCE_HEIGHT;
            REFERENCE_HEIGHT = _REFERENCE_WIDTH;
        }
        int textHeight = (int) ((double) deviceHeight * 76 / (double) REFERENCE_HEIGHT);
        maxFontSize = (float) (textHeight * 0.43);

        log.print("maxFontSize : " + maxFontSize + ", minFontSize : " + minFontSize);
    }

    /**
     * Keeps one list across view recreation and lets initViews clear it, so it never holds buttons
     * from an old view. The load command is issued only after the buttons exist, since its result
     * ends in showKeyboard filling them.
     */
    private void init(){
        if (mKeyButtons == null) {
            mKeyButtons = new ArrayList<>();
        }

        initViews();

        setThreadEvent(CMD_NORMAL_DEVICE_KEYBOARD_LOAD);
    }

    private void initViews(){

        // The shift key switches layouts from onTouch on release, not through onClick.
        mButtonShift = (Button)mRoot.findViewById(R.id.shift_key);
        mButtonShift.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxFontSize);
        mButtonShift.setTypeface(mFontNormal);
        mButtonShift.setOnTouchListener(this);

        mShiftKeyImg=(ImageView)mRoot.findViewById(R.id.shift_key_img);

        // The function key switches layouts through onClick, using its tag.
        mButtonFn= (Button) mRoot.findViewById(R.id.function_key);
        mButtonFn.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxFontSize);
        mButtonFn.setTypeface(mFontNormal);
        mButtonFn.setOnClickListener(this);

        mButtonBlank = (Button) mRoot.findViewById(R.id.space_key);
        mButtonBlank.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxFontSize);
        mButtonBlank.setTypeface(mFontNormal);
        mButtonBlank.setTag(TAG_SPACE);
        mButtonBlank.setOnTouchListener(this);

        mButtonEnter = (Button) mRoot.findViewById(R.id.enter_key);
        mButtonEnter.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxFontSize);
        mButtonEnter.setTypeface(mFontNormal);
        mButtonEnter.setTag(TAG_ENTER);
        mButtonEnter.setOnTouchListener(this);

        // Order matters: showKeyboard maps items to these buttons by position, row by row.
        mKeyButtons.clear();
        mKeyButtons.add(getButton(R.id.first_line_1));
        mKeyButtons.add(getButton(R.id.first_line_2));
        mKeyButtons.add(getButton(R.id.first_line_3));
        mKeyButtons.add(getButton(R.id.first_line_4));
        mKeyButtons.add(getButton(R.id.first_line_5));
        mKeyButtons.add(getButton(R.id.first_line_6));
        mKeyButtons.add(getButton(R.id.first_line_7));
        mKeyButtons.add(getButton(R.id.first_line_8));
        mKeyButtons.add(getButton(R.id.first_line_9));
        mKeyButtons.add(getButton(R.id.first_line_10));

        mKeyButtons.add(getButton(R.id.second_line_1));
        mKeyButtons.add(getButton(R.id.second_line_2));
        mKeyButtons.add(getButton(R.id.second_line_3));
        mKeyButtons.add(getButton(R.id.second_line_4));
        mKeyButtons.add(getButton(R.id.second_line_5));
        mKeyButtons.add(getButton(R.id.second_line_6));
        mKeyButtons.add(getButton(R.id.second_line_7));
        mKeyButtons.add(getButton(R.id.second_line_8));
        mKeyButtons.add(getButton(R.id.second_line_9));

        mKeyButtons.add(getButton(R.id.third_line_1));
        mKeyButtons.add(getButton(R.id.third_line_2));
        mKeyButtons.add(getButton(R.id.third_line_3));
        mKeyButtons.add(getButton(R.id.third_line_4));
        mKeyButtons.add(getButton(R.id.third_line_5));
        mKeyButtons.add(getButton(R.id.third_line_6));
        mKeyButtons.add(getButton(R.id.third_line_7));
        mKeyButtons.add(getButton(R.id.third_line_8));

        mKeyButtons.add(getButton(R.id.fourth_line_1));
        mKeyButtons.add(getButton(R.id.fourth_line_2));
        mKeyButtons.add(getButton(R.id.fourth_line_3));
        mKeyButtons.add(getButton(R.id.fourth_line_4));

        // Only the popup layout has a close button and a device name.
        if(viewType == ViewType.MODULE_POPUP){
            mButton_Close=(Button)mRoot.findViewById(R.id.btn_close);
            mButton_Close.setOnTouchListener(this);
            mButton_Close.setOnClickListener(this);

            mDeviceNameTextView = mRoot.findViewById(R.id.device_name);
            mDeviceNameTextView.setText(mDeviceName);
        }
    }

    /**
     * Looks up a key, applies the shared font and routes its touches to onTouch; the tag is set
     * later by showKeyboard.
     */
    private Button getButton(int rid){
        Button button;
        button = (Button) mRoot.findViewById(rid);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxFontSize);
        button.setTypeface(mFontNormal);
        button.setOnTouchListener(this);
        return button;
    }

    /**
     * Nothing to refresh here; key labels change only through the show methods.
     */
    @Override
    public void updateView() {

    }

    /**
     * Shows the first available layout in the order lower, upper, numeric, function. With no
     * layout found, the keys keep their inflated text and have no tags, so onTouch ignores them.
     */
    @Override
    public void handleUIMessage(Message uiMsg) {
        switch (uiMsg.what) {
            case MSG_NORMAL_DEVICE_SHOW_KEYBOARD:
                if (!mEnabledKeyTypes.isEmpty()) {
                    showTypeKeyboard(mEnabledKeyTypes.get(0));
                }
                break;
        }
    }

    /**
     * Scans the key list once per layout kind, which also sets the mHasX flags, then schedules the
     * show message with no delay.
     */
    @Override
    public void handleWorkThread(int cmd, Object object) {
        switch (cmd){
            case CMD_NORMAL_DEVICE_KEYBOARD_LOAD:
                if (mEnabledKeyTypes == null){
                    mEnabledKeyTypes = new ArrayList<>();
                }

                // Cleared so that a repeated load does not list a layout twice.
                mEnabledKeyTypes.clear();

                if (hasLowerKeyboard())
                    mEnabledKeyTypes.add(LOWER_TYPE);
                if (hasUpperKeyboard())
                    mEnabledKeyTypes.add(UPPER_TYPE);
                if (hasNumericKeyboard())
                    mEnabledKeyTypes.add(NUMERIC_TYPE);
                if (hasFunctionKeyboard())
                    mEnabledKeyTypes.add(FUNCTION_TYPE);

                SetUiTimer(MSG_NORMAL_DEVICE_SHOW_KEYBOARD, 0, null);
                break;
        }
    }


    /**
     * Records the current layout, then sets the toggles and keys for it; a value other than the
     * four kinds only changes mCurrentKB.
     */
    private void showTypeKeyboard(int type){
        mCurrentKB = type;
        switch (type){
            case LOWER_TYPE:
                showLowerKeyboard();
                break;
            case UPPER_TYPE:
                showUpperKeyboard();
                break;
            case NUMERIC_TYPE:
                showNumericKeyboard();
                break;
            case FUNCTION_TYPE:
                showFunctionKeyboard();
                break;
        }
    }

    /**
     * Copies 31 items from startIndex onward onto the key buttons, so items must hold at least
     * startIndex + 31 entries or get throws IndexOutOfBoundsException. For startIndex 5 the
     * buttons show items 5 to 35. Each button's tag becomes the item id, which onTouch later sends
     * as the key id.
     */
    private void showKeyboard(int startIndex){
        List<TC_CoreModel.Keyboard_Key> items;
        String itemString;
        Button button;
        items = mKeyboards.items;
        int k = 0;

        for (int i = startIndex; i < (startIndex + KEYBOARD_COUNT); i++) {
            itemString = items.get(i).name;

            // Convert arrow key names to symbols
            if (itemString.equalsIgnoreCase("Arrow Up")) {
                // Arrow names become triangle symbols; only the label changes, and the tag still
                // carries the item id.
                itemString = "\u25b2";
            } else if (itemString.equalsIgnoreCase("Arrow Down")) {
                itemString = "\u25bc";
            } else if (itemString.equalsIgnoreCase("Arrow Left")) {
                itemString = "\u25c4";
            } else if (itemString.equalsIgnoreCase("Arrow Right")) {
                itemString = "\u25ba";
            }
            Log.d(TAG, "showKeyboard() items.get(i).name: " + items.get(i).name + " => " + itemString);

            button = mKeyButtons.get(k);
            button.setTag(items.get(i).id);

            // A "del" item keeps the button's existing label but still takes the item's id as its
            // tag.
            if (!itemString.equals("del")) {
                button.setText(itemString);
            }
            k++;
        }
    }
    // Lower type

    private boolean hasLowerKeyboard(){
        // Looks for an item whose id equals the char code of 'q' (113); the result is also cached
        // in mHasLower for the toggle keys.
        for (TC_CoreModel.Keyboard_Key keyboard_key: mKeyboards.items){
            if (keyboard_key.id == 'q'){ // id of q
                mHasLower = true;
                return true;
            }
        }
        mHasLower = false;
        return false;
    }

    private void showLowerKeyboard() {
        List<TC_CoreModel.Keyboard_Key> items;

        items = mKeyboards.items;

        // Stays -1 when no 'q' exists, and then the keys keep whatever the previous layout wrote.
        int startIndex = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).id == 'q') {
                startIndex = i;
                break;
            }
        }

        // Shift leads to the upper layout when one exists; otherwise it is disabled but keeps any
        // earlier tag.
        if (mHasUpper){
            mButtonShift.setTag(UPPER_TYPE);
            mButtonShift.setEnabled(true);
            mButtonShift.setClickable(true);
            mButtonShift.setTextColor(Color.WHITE);
        }else {
            mButtonShift.setEnabled(false);
            mButtonShift.setClickable(false);
            mButtonShift.setTextColor(Color.WHITE);
        }

        mShiftKeyImg.setImageResource(R.drawable.shift_up);
        mButtonShift.setGravity(Gravity.BOTTOM|Gravity.CENTER);
        mButtonShift.setText("shift");

        // The function key leads to the numeric layout when one exists.
        if (mHasNumeric){
            mButtonFn.setTag(NUMERIC_TYPE);
            mButtonFn.setEnabled(true);
            mButtonFn.setClickable(true);
            mButtonFn.setTextColor(Color.WHITE);
        }else {
            mButtonFn.setEnabled(false);
            mButtonFn.setClickable(false);
            mButtonFn.setTextColor(Color.WHITE);
        }

        mButtonFn.setText("123");
        mButtonEnter.setText("Enter    ");

        if (startIndex >= 0) {
            showKeyboard(startIndex);
        }
    }

    // Upper type

    private boolean hasUpperKeyboard(){
        // Same scan as hasLowerKeyboard, keyed on 'Q' and caching mHasUpper.
        for (TC_CoreModel.Keyboard_Key keyboard_key: mKeyboards.items){
            if(keyboard_key.id == 'Q'){
                mHasUpper = true;
                return true;
            }
        }
        mHasUpper = false;
        return false;
    }

    private void showUpperKeyboard() {
        int startIndex;
        List<TC_CoreModel.Keyboard_Key> items;

        items = mKeyboards.items;

        startIndex = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).id == 'Q') {
                startIndex = i;
                break;
            }
        }

        // Shift goes back to the lower layout when one exists.
        if (mHasLower){
            mButtonShift.setTag(LOWER_TYPE);
            mButtonShift.setEnabled(true);
            mButtonShift.setClickable(true);
            mButtonShift.setTextColor(Color.WHITE);
        }else {
            mButtonShift.setEnabled(false);
            mButtonShift.setClickable(false);
            mButtonShift.setTextColor(Color.WHITE);
        }

        // Shows shift_lo while upper keys are visible; the lower layout shows shift_up.
        mShiftKeyImg.setImageResource(R.drawable.shift_lo);
        mButtonShift.setGravity(Gravity.BOTTOM|Gravity.CENTER);
        mButtonShift.setText("shift");

        if (mHasNumeric){
            mButtonFn.setTag(NUMERIC_TYPE);
            mButtonFn.setEnabled(true);
            mButtonFn.setClickable(true);
            mButtonFn.setTextColor(Color.WHITE);
        }else {
            mButtonFn.setEnabled(false);
            mButtonFn.setClickable(false);
            mButtonFn.setTextColor(Color.WHITE);
        }

        mButtonFn.setText("123");
        mButtonEnter.setText("Enter  ");

        if (startIndex >= 0){
            showKeyboard(startIndex);
        }

    }

    // Numeric type
    private boolean hasNumericKeyboard(){
        // Same scan keyed on '1', caching mHasNumeric.
        for (TC_CoreModel.Keyboard_Key keyboard_key: mKeyboards.items){
            if(keyboard_key.id == '1'){
                mHasNumeric = true;
                return true;
            }
        }
        mHasNumeric = false;
        return false;
    }

    private void showNumericKeyboard() {
        int startIndex;
        List<TC_CoreModel.Keyboard_Key> items;

        items = mKeyboards.items;


        startIndex = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).id == '1') {
                startIndex = i;
                break;
            }
        }

        // Shift leads to the function layout here, and the icon is cleared so that the centered
        // text stands alone.
        if (mHasFunction){
            mButtonShift.setTag(FUNCTION_TYPE);
            mButtonShift.setEnabled(true);
            mButtonShift.setClickable(true);
            mButtonShift.setTextColor(Color.WHITE);
        }else {
            mButtonShift.setEnabled(false);
            mButtonShift.setClickable(false);
            mButtonShift.setTextColor(Color.WHITE);
        }

        mShiftKeyImg.setImageBitmap(null);
        mButtonShift.setGravity(Gravity.CENTER);

        mButtonShift.setText("#^@");
        // The function key returns to letters, preferring lower over upper; with neither, it shows
        // "abc" but is disabled.
        if (mHasLower){
            mButtonFn.setText("abc");
            mButtonFn.setTag(LOWER_TYPE);
            mButtonFn.setEnabled(true);
            mButtonFn.setClickable(true);
            mButtonFn.setTextColor(Color.WHITE);
        }else if (mHasUpper){
            mButtonFn.setText("ABC");
            mButtonFn.setTag(UPPER_TYPE);
            mButtonFn.setEnabled(true);
            mButtonFn.setClickable(true);
            mButtonFn.setTextColor(Color.WHITE);
        }else {
            mButtonFn.setText("abc");
            mButtonFn.setEnabled(false);
            mButtonFn.setClickable(false);
            mButtonFn.setTextColor(Color.WHITE);
        }
        mButtonEnter.setText("Enter  ");

        if (startIndex >= 0) {
            showKeyboard(startIndex);
        }
    }

    // Function type
    private boolean hasFunctionKeyboard(){
        // Same scan keyed on '~', caching mHasFunction.
        for (TC_CoreModel.Keyboard_Key keyboard_key: mKeyboards.items){
            if(keyboard_key.id == '~'){ // id of ~
                mHasFunction = true;
                return true;
            }
        }
        mHasFunction = false;
        return false;
    }
    private void showFunctionKeyboard() {
        int startIndex;
        List<TC_CoreModel.Keyboard_Key> items;

        items = mKeyboards.items;


        startIndex = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).id == '~') {
                startIndex = i;
                break;
            }
        }

        // Shift goes back to the numeric layout; the function key goes only to the lower letters,
        // even when just the upper layout exists.
        if (mHasNumeric){
            mButtonShift.setTag(NUMERIC_TYPE);
            mButtonShift.setEnabled(true);
            mButtonShift.setClickable(true);
            mButtonShift.setTextColor(Color.WHITE);
        }else {
            mButtonShift.setEnabled(false);
            mButtonShift.setClickable(false);
            mButtonShift.setTextColor(Color.WHITE);
        }

        mShiftKeyImg.setImageBitmap(null);
        mButtonShift.setGravity(Gravity.CENTER);

        mButtonShift.setText("123");
        if (mHasLower){
            mButtonFn.setTag(LOWER_TYPE);
            mButtonFn.setEnabled(true);
            mButtonFn.setClickable(true);
            mButtonFn.setTextColor(Color.WHITE);
        }else{
            mButtonFn.setEnabled(false);
            mButtonFn.setClickable(false);
            mButtonFn.setTextColor(Color.WHITE);
        }

        mButtonFn.setText("abc");
        mButtonEnter.setText("Enter  ");

        if (startIndex >= 0) {
            showKeyboard(startIndex);
        }
    }

    /**
     * Ignores the events passed to it; keys are handled by their own listeners.
     */
    @Override
    public void dispatchTouchEvent(MotionEvent ev) {

    }

    /**
     * Close ends the fragment; the function key shows the layout named by its tag, which the
     * current show method set.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                quit();
                break;
            case R.id.function_key:
                showTypeKeyboard((Integer) v.getTag());
                break;
        }
    }

    /**
     * Returns false on every path, so buttons still run their own press handling and click
     * listeners. That is how the close button reaches onClick after its haptic beep.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int ID;
        String ButtonName ;
        int btnID=0;
        int event1 = event.getAction();
        if(view.equals(mButton_Close)) {
            // Haptic feedback on press
            if (event1 == MotionEvent.ACTION_DOWN) {
                mCore.PlayHapticBeep();
            }
            return false;
        }
        else{
            // Keys without a tag are ignored, such as letter keys before any layout loads or a
            // shift key that was never enabled.
            if (view.getTag() == null) {
                return false;
            }
            btnID = (Integer) view.getTag();
            ID = view.getId();
            switch (ID) {
                case R.id.shift_key:
                    switch (event1) {
                        case MotionEvent.ACTION_DOWN:
                            break;
                        case MotionEvent.ACTION_UP:
                            // Shift switches layout on release; press and cancel do nothing.
                            showTypeKeyboard((Integer) view.getTag());
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            break;
                    }
                    break;

                default:
                    // All other keys, space and enter included, pass press, release and cancel to
                    // onBtnTouch. The label is only logged; the tag is what gets sent, and the
                    // beep plays on press only.
                    ButtonName = ((Button)view).getText().toString();

                    onBtnTouch(view, event, ButtonName, btnID, mKeyboardConDevID, mKeyboardKeyboardID);

                    // Haptic feedback on press
                    if(event1 == MotionEvent.ACTION_DOWN) {
                        mCore.PlayHapticBeep();
                    }
            }
        }
        return false;
    }

    /**
     * Queues the work through setThreadRunnable. Release and cancel reset the core button state to
     * 0. Press sets it to 1, passes 1000 to WaitSendToBS and sends command 2028 with a 9-byte
     * payload.
     */
    private void onBtnTouch(final View view, final MotionEvent event, final String name, final int btnID, final int con_dev_id, final int keyboard_id) {
        // Captured before queuing, since the MotionEvent object may be recycled after onTouch
        // returns.
        final int action = event.getAction();

        setThreadRunnable(new Runnable() {
            @Override
            public void run() {
                log.d( "920 [ONormalDevice:onBtnTouch] ID : "+view.getId()+" ButtonName : "+name+" btnID : " + btnID + " event :"+DBParser.EventName(action));
                if (action == MotionEvent.ACTION_UP) {
                    log.d( "922 [ONormalActivity:onBtnTouch] UP :"+ name+" BtnID:"+btnID);
                    mCore.SetButtonState(0);

                    return;
                } else if (action == MotionEvent.ACTION_DOWN) {
                    // Payload layout: 4 bytes of connection id, 4 bytes of key id, 1 byte of
                    // keyboard id.
                    int dataSize=4+4+1;

                    log.d( "926 [ONormalActivity:onBtnTouch] DOWN :"+ name+" BtnID:"+btnID);
                    mCore.SetButtonState(1);

                    byte[] data = new byte[dataSize];
                    //wait Server Info
                    mCore.WaitSendToBS(1000);
                    // IntToByte writes each id as 4 bytes. The keyboard id then keeps only its low
                    // 8 bits, so 300 is sent as 44.
                    System.arraycopy(DBParser.IntToByte(con_dev_id), 0, data, 0, 4);
                    // Key ID
                    System.arraycopy(DBParser.IntToByte(btnID), 0, data, 4, 4);

                    // Keyboard ID
                    data[8] = (byte)keyboard_id;
                    log.d( "1224 m_bIsBusyMacro_Remote = true");
                    // The busy flag is raised before sending and lowered again only when SendToBS
                    // does not return 1.
                    mCore.setFlagMacro(TCCore.FlagMacro.BUSY_MACRO_REMOTE, true);

                    // A result other than 1 also clears m_bLoadingRoomlist; on success both flags
                    // stay as set here.
                    if (mCore.SendToBS(2028, data, dataSize, true, 3000) != 1) {
                        // Release the busy flag when sending fails
                        log.d( "1234 m_bIsBusyMacro_Remote = false");
                        mCore.setFlagMacro(TCCore.FlagMacro.BUSY_MACRO_REMOTE, false);
                        log.d( "1236 m_bLoadingRoomlist = false");
                        mCore.m_bLoadingRoomlist = false;

                        log.d( "1230 KEYBOARD_ACTION Fail!");
                    }

                } else if(action==MotionEvent.ACTION_CANCEL){
                    log.d( "1197 SetButtonState:BTN_NORMAL");
                    mCore.SetButtonState(0);
                }

            }
        });

    }


}
