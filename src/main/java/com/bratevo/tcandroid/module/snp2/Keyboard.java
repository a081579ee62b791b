/*
 * Builds an on-screen text keyboard as a full-screen overlay and collects what the user types into
 * keyStr, shown in a text view. SetMsg supplies the initial text and a category label,
 * onCreateView inflates the layout, and init sizes the keys and fills four rows of Buttons for the
 * current mode through setLayout. Every key routes its touches to onTouch, which tells keys apart
 * by view id and the current keyboardType. It then either changes mode by rebuilding the rows,
 * edits keyStr, or passes the text to the OnKeyboardListener taken from the parent module.
 * Pressing Go sends the text and pressing exit sends a marker string before quitting.
 */
package com.bratevo.tcandroid.module.snp2;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

/**
 * SetMsg has to be called before the view is created, because onCreateView reads INPUT straight
 * away.
 */
public class Keyboard extends SNP2Base implements View.OnTouchListener
{
    /**
     * Mode values held in keyboardType; getBtnStr and setLayout switch on them, and
     * setKeyboardText uses KEYBOARD_NORMAL to mean the letter table.
     */
    public static final int KEYBOARD_LOWER = 0;
    public static final int KEYBOARD_UPPER = 1;
    public static final int KEYBOARD_NUMERIC = 2;
    public static final int KEYBOARD_PUNCTUATION = 3;
    public static final int KEYBOARD_NORMAL=4;//原子键盘的样式

    /**
     * These codes only pick the look of a button in setBtn and its touch behaviour in
     * onTouchFuntionKey; they are separate from the view ids.
     */
    private static final int KEY_TYPE_KEY = 0;               // char keys are type 0.
    private static final int KEY_TYPE_SHIFT_DOWN = 2;        // shift down is type 2
    private static final int KEY_TYPE_SHIFT_UP = 3;          // shift up is type 3
    private static final int KEY_TYPE_DEL = 4;               // del is type 4
    private static final int KEY_TYPE_FUNCTION1 = 5;         // function 1 is type 5
    private static final int KEY_TYPE_FUNCTION2 = 6;         // function 2 is type 6
    private static final int KEY_TYPE_SPACEBAR = 7;          // spacebar is type 7
    private static final int KEY_TYPE_GO = 8;                // go is type 8
    private static final int KEY_TYPE_ABC = 9;               // abc is type 9
    private static final int KEY_TYPE_123 = 10;              // 123 is type 10
    private static final int KEY_TYPE_PUNCTUATION = 11;      // #^& is type 11

    //widget id
    private static final int KEY_ID = 100000;    //must greater than 99999

    /**
     * Set by SetMsg; "InputText" gives the starting text and "selected" gives the second title
     * line.
     */
    private Hashtable<String, Object> INPUT;

    /**
     * The rows hold 10, 9, 9 and 7 entries, which matches the loop bounds in setLayout. The empty
     * strings sit under the shift and delete keys, which show images, and row 3 column 3 is always
     * drawn as " " whatever this table holds.
     */
    private String[][] keyboardKey = {
            {"q","w","e","r","t","y","u","i","o","p"},
            {"a","s","d","f","g","h","j","k","l"},
            {"","z","x","c","v","b","n","m",""},
            {"123","@","/"," ",":",".","Enter"},

    };
    /**
     * In this mode "#^&" at row 2 column 0 switches to punctuation and "abc" at row 3 column 0
     * goes back to lowercase letters.
     */
    private String[][] keyboardNumeric = {
            {"1","2","3","4","5","6","7","8","9","0"},
            {"-","+","=","(",")","$","&","*","\""},
            {"#^&","_",",",";","?","!","%","'",""},
            {"abc","@","/"," ",":",".","Enter"}
    };

    /**
     * Same shape as the other tables; here "123" at row 2 column 0 returns to the numeric mode.
     */
    private String[][] keyboardPunctuation = {
            {"[","]","{","}","<",">","^","`","#","\u2022"},
            {"-","\\","|","~","\u00A4","\uFFE0","\u20AC","\u20A4","\uFFE5"},
            {"123","_",",",";","?","!","%","'",""},
            {"abc","@","/","",":",".","Enter"},

    };

    /**
     * init fills these from width. Each instance is shared by every button of that size class, so
     * a change to one affects all of them.
     */
    public LinearLayout.LayoutParams keytype = null;
    public LinearLayout.LayoutParams keytypeshift = null;
    public LinearLayout.LayoutParams keytypeenter = null;
    public LinearLayout.LayoutParams keytypespace = null;
    /**
     * Written by setLayoutParams and read right after by init to compute the key widths.
     */
    public int width=0;//键盘的宽度


    private TextView text = null;
    private int keyboardType = KEYBOARD_LOWER;
    /**
     * The typed text. Changes go through setEditText so that the text view always shows the same
     * value.
     */
    private String keyStr = "";
    /**
     * True only while the delete key is held. The repeat handler checks it before each deletion.
     */
    private boolean isDelKeyDown = false;
    public  String selectedCate=null;
    private Timer timer = null;
    /**
     * True only during the rebuild in onConfigurationChanged. onTouch swallows events while it is
     * set.
     */
    public boolean isConfigurationChanged = false;

    /**
     * Taken from pMain.KeyboardHandler on every init. While it is null, Go and exit results are
     * dropped.
     */
    private OnKeyboardListener mOnKeyboardListener = null;

    // 长按删除键时每100ms删除一个字符
    private Handler mHandlerDelete = new Handler(){
        @Override
        public void handleMessage(Message msg){
            if (isDelKeyDown && keyStr.length() > 0) {
                keyStr =  keyStr.substring(0, keyStr.length() - 1);
                setEditText(keyStr);
                sendEmptyMessageDelayed(0, 100);
            }
        }
    };

    public Keyboard(SNP2MainModule p) {
        super(p);
    }

    /**
     * inflate with a non-null root attaches the layout and returns that root, so mRoot becomes the
     * container itself. init then resizes and rebuilds everything inside it.
     */
    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
        viewGroup.removeAllViewsInLayout();
        this.mRoot = inflater.inflate(R.layout.snp2_module_keyboard, viewGroup);

        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Each newly created view opens on lowercase letters.
        keyboardType = KEYBOARD_LOWER;
        FrameLayout layout = new FrameLayout(getActivity());
        //此处直接对父视图设置触屏事件，用于弹出键盘的时候屏蔽下面界面的触屏事件
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return true;  //消除原界面的触屏效果，表示处理事件结束
            }
        });
        // The layout is inflated before setEditText runs, because setEditText writes to the text
        // view that init finds.
        populateViewForOrientation(inflater, (ViewGroup) layout);
        setEditText((String) INPUT.get("InputText"));
        return layout;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Set before the rebuild so that touches arriving on the old buttons are ignored.
        isConfigurationChanged = true;
        super.onConfigurationChanged(newConfig);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        ViewGroup viewGroup = (ViewGroup) getView();
        // keyStr and keyboardType are fields, so the new layout shows the same text and mode,
        // sized for the new orientation.
        populateViewForOrientation(inflater, viewGroup);
        isConfigurationChanged = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the parent's flag in step with this screen being resumed; onPause clears it.
        pMain.bIsChildResumed = true;
    }
    @Override
    public void onPause() {
        super.onPause();
        pMain.bIsChildResumed = false;
    }

    public void SetMsg(Hashtable<String, Object> msg){
        this.INPUT = msg;
        // Stores the caller's table itself and takes the category label that setEditTitle shows.
        selectedCate=(String) INPUT.get("selected");
    }

    public void setLayoutParams() {
        View view = mRoot.findViewById(R.id.theme_keyboard);
        if (view != null) {
            // In landscape the keyboard gets 861 by 388 units on the reference width, scaled to
            // the actual width. When getWidth equals REFERENCE_WIDTH, that is 861 by 388.
            width = (int)(TCApp.getWidth()*861.0/TCApp.REFERENCE_WIDTH);//根据实际图设置的键盘控件宽度
            int height = (int)(TCApp.getWidth()*388.0/TCApp.REFERENCE_WIDTH);//键盘控件的高
            if(!TCApp.isOrientationLandscape())
            {
                // In portrait it spans the whole device width, and the height is 780/1200 of it; a
                // width of 1200 gives a height of 780.
                width = TCApp.getDeviceWidth();
                height = (int)(width*780f/1200f);
            }

            log.print("setLayoutParams");
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // Existing params are changed in place; new ones are only made when the view has none.
            if (lp == null) {
                view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
            } else {
                lp.width = width;
                lp.height = height;
            }
        }
    }

    @Override
    public void init() {
        super.init();
        setLayoutParams();
        if(TCApp.isOrientationLandscape()) {
            // The integer math multiplies before dividing to keep precision. For width 861:
            // 861*113/118 = 824, /10 gives 82 for a normal key, then shift 82*152/102 = 122, enter
            // 150 and space 188.
            int wi = (int) (width*113/118/10);
            keytype = new LinearLayout.LayoutParams(wi, LinearLayout.LayoutParams.MATCH_PARENT);
            keytypeshift = new LinearLayout.LayoutParams(wi*152/102, LinearLayout.LayoutParams.MATCH_PARENT);
            keytypeenter = new LinearLayout.LayoutParams(wi*187/102, LinearLayout.LayoutParams.MATCH_PARENT);
            keytypespace = new LinearLayout.LayoutParams(wi*235/102, LinearLayout.LayoutParams.MATCH_PARENT);
        }
        else
        {
            // For a portrait width of 1200: 1200*98/100/10 = 117, then shift 117*107/71 = 176,
            // enter 201 and space 304.
            int wi = (int) (width*98/100/10);
            keytype = new LinearLayout.LayoutParams(wi, LinearLayout.LayoutParams.MATCH_PARENT);
            keytypeshift = new LinearLayout.LayoutParams(wi*107/71, LinearLayout.LayoutParams.MATCH_PARENT);
            keytypeenter = new LinearLayout.LayoutParams(wi*122/71, LinearLayout.LayoutParams.MATCH_PARENT);
            keytypespace = new LinearLayout.LayoutParams(wi*185/71,LinearLayout.LayoutParams.MATCH_PARENT);
        }

        // Shows keyStr. setEditText writes here, so this must run before any text is set.
        this.text = (TextView) mRoot.findViewById(R.id.tv_text);
        text.setTypeface(mFontBold);
        text.setTextColor(getResources().getColor(R.color.yellow));
        text.setTextSize(ClassCommon.getScaleTextSize(mApp,
                Float.valueOf(getString(R.string.keypad_text_1))));
        text.setText(keyStr);
        registerEvent();
        mOnKeyboardListener = pMain.KeyboardHandler;//返回对象的句柄
        // Builds the keys for the kept keyboardType, then clears the main title while setEditTitle
        // fills in the category line.
        showKeyboard();
        setEditTitle("");

    }

    public void showKeyboard() {
        setLayout(keyboardType);
    }

    /**
     * Throws away and recreates every key for the given mode, so any mode switch rebuilds all four
     * rows. The ids stay the same in every mode, which is why onTouch also looks at keyboardType.
     */
    private void setLayout(int type) {

        keyboardType = type;
        //设置键盘退出的按钮ID
        ImageButton exit_btn = (ImageButton)mRoot.findViewById(R.id.ibtn_exit);
        // The exit button survives rebuilds but gets its listener set again each time.
        exit_btn.setOnTouchListener(this);
        LinearLayout line1 = (LinearLayout) mRoot.findViewById(R.id.ll_keypad_line1);
        LinearLayout line2 = (LinearLayout) mRoot.findViewById(R.id.ll_keypad_line2);
        LinearLayout line3 = (LinearLayout) mRoot.findViewById(R.id.ll_keypad_line3);
        LinearLayout line4 = (LinearLayout) mRoot.findViewById(R.id.ll_keypad_line4);

        line1.removeAllViews();
        line2.removeAllViews();
        line3.removeAllViews();
        line4.removeAllViews();

        for (int i = 0; i < 10; i++) {
            setMargin(line1, setBtn(KEY_TYPE_KEY, KEY_ID+i, getBtnStr(0, i)));
        }
        for (int i = 0; i < 9; i++) {
            setMargin(line2, setBtn(KEY_TYPE_KEY,KEY_ID+100+i, getBtnStr(1, i)));
        }

        for (int i = 0; i < 9; i++) {
            // Column 0 of row 2 is shift in the letter modes and the numeric/punctuation toggle
            // otherwise; column 8 is always delete.
            if (i == 0) {
                switch (keyboardType){
                    case KEYBOARD_LOWER:
                        setMargin(line3, setBtn(KEY_TYPE_SHIFT_UP,KEY_ID+200+i, getBtnStr(2, i)));
                        break;
                    case KEYBOARD_UPPER:
                        setMargin(line3, setBtn(KEY_TYPE_SHIFT_DOWN,KEY_ID+200+i, getBtnStr(2, i)));
                        break;
                    case KEYBOARD_NUMERIC:
                        setMargin(line3, setBtn(KEY_TYPE_FUNCTION2,KEY_ID+200+i, getBtnStr(2, i)));
                        break;
                    case KEYBOARD_PUNCTUATION:
                        setMargin(line3, setBtn(KEY_TYPE_FUNCTION2,KEY_ID+200+i, getBtnStr(2, i)));
                        break;
                    default:
                        setMargin(line3, setBtn(KEY_TYPE_KEY,KEY_ID+200+i, getBtnStr(2, i)));
                        break;
                }
            } else if(i == 8){
                setMargin(line3, setBtn(KEY_TYPE_DEL,KEY_ID+200+i, getBtnStr(2, i)));
            }else{
                setMargin(line3, setBtn(KEY_TYPE_KEY,KEY_ID+200+i, getBtnStr(2, i)));
            }
        }

        // Row 3: column 0 switches mode, column 3 is the spacebar with a fixed " " label, and
        // column 6 is Go. The other columns are plain character keys.
        for (int i = 0; i < 7; i++) {
            if(i == 0){
                setMargin(line4, setBtn(KEY_TYPE_FUNCTION1,KEY_ID+300+i, getBtnStr(3, i)));
            }else if (i == 3) {
                setMargin(line4, setBtn(KEY_TYPE_SPACEBAR,KEY_ID+300+i,  " "));
            } else if (i == 6) {
                setMargin(line4, setBtn(KEY_TYPE_GO,KEY_ID+300+i, getBtnStr(3, i)));
            } else {
                setMargin(line4, setBtn(KEY_TYPE_KEY,KEY_ID+300+i, getBtnStr(3, i)));
            }
        }
    }

    /**
     * The view is added first and its params are read back afterwards. The cast works because
     * setBtn gave every key a LinearLayout.LayoutParams, which is a MarginLayoutParams. Since that
     * object is shared, the 2 px margins are written onto it for every key of that size.
     */
    private void setMargin(LinearLayout line,Button btn) {
        line.addView(btn);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) btn.getLayoutParams();
        params.topMargin = 2;
        params.bottomMargin = 2;
    }

    /**
     * Returns the label for a key in the current mode, and the same text is what a character key
     * appends. Uppercase mode capitalises every entry except "" at row 2 column 8 and "Enter" at
     * row 3 column 6. Digits and symbols such as "123" come out unchanged. Modes without a case
     * here, including KEYBOARD_NORMAL, return null.
     */
    private String getBtnStr(int i, int j) {
        String btnStr = null;
        switch (keyboardType) {
            case KEYBOARD_LOWER:
                btnStr = keyboardKey[i][j];
                break;
            case KEYBOARD_UPPER:
                if ((i == 2 && j == 8) || (i == 3 && j == 6))
                    btnStr = keyboardKey[i][j];
                else
                    btnStr = String.valueOf(keyboardKey[i][j].toUpperCase());
                break;
            case KEYBOARD_NUMERIC:
                btnStr = keyboardNumeric[i][j];
                break;
            case KEYBOARD_PUNCTUATION:
                btnStr = keyboardPunctuation[i][j];
                break;
            default:
                break;
        }
        return btnStr;
    }

    /**
     * Applies the settings all keys share, then the background, text size and width for the key
     * type. setLayout only passes types that have a case here, so every key gets layout params.
     */
    private Button setBtn(int keyType,int keyID,String btnStr) {
        Button btn = new Button(getActivity());
        btn.setText(btnStr);
        btn.setId(keyID);
        btn.setTypeface(mFontNormal);

        //去掉默认的TRANSFORMATION方法
        btn.setTransformationMethod(null);
        btn.setTextColor(getResources().getColor(R.color.light_gray));
        btn.setOnTouchListener(this);
        float fontSize = ClassCommon.getScaleTextSize(mApp,
                Float.valueOf(getString(R.string.keypad_funtion_key_1)));
        switch (keyType) {
            case KEY_TYPE_KEY:
                btn.setBackgroundResource(R.drawable.sysui_keyboard_key_normal);
                btn.setPadding(0, 0, 0, 0);
               btn.setTextSize(ClassCommon.getScaleTextSize(mApp,
                       Float.valueOf(getString(R.string.keypad_default_key_1))));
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
                btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                btn.setLayoutParams(keytypeshift);
                break;
            case KEY_TYPE_FUNCTION1:
                btn.setPadding(0, 2, 0, 0);
                btn.setBackgroundResource(R.drawable.sysui_keyboard_function1_normal);
                btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                btn.setLayoutParams(keytypeenter);
                break;
            case KEY_TYPE_FUNCTION2:
                btn.setPadding(0, 2, 0, 0);
                btn.setBackgroundResource(R.drawable.sysui_keyboard_function2_normal);
                btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                btn.setLayoutParams(keytypeshift);
                break;
            case KEY_TYPE_SPACEBAR:
                btn.setBackgroundResource(R.drawable.sysui_keyboard_space_normal);
                btn.setLayoutParams(keytypespace);
                break;
            case KEY_TYPE_GO:
                // In landscape the right padding comes from a string resource. In portrait it is
                // 40 dp at medium density or below and 20 dp otherwise, which keeps the label
                // clear of the enter artwork.
                btn.setPadding(0, 2, TCApp.isOrientationLandscape() ? Integer.valueOf(getString(R.string.keypad_enter_right_padding)) :
                        (TCApp.getDensityDpi() <= DisplayMetrics.DENSITY_MEDIUM ? (int)ClassCommon.dpChangeToPx(40) : (int)ClassCommon.dpChangeToPx(20)), 0);
                btn.setBackgroundResource(R.drawable.sysui_keyboard_enter_normal);
                btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                btn.setLayoutParams(keytypeenter);
                break;
            default:
                break;
        }
        return btn;
    }

    /**
     * Beeps on release through osTouchEnter, then swaps the pressed and normal backgrounds. Mode
     * changes and edits happen only on ACTION_UP, so a cancelled gesture leaves the state as it
     * was.
     */
    private void onTouchFuntionKey(View v, MotionEvent event, int keyType) {
        osTouchEnter(v, event);
        switch (keyType) {
            case KEY_TYPE_SHIFT_DOWN:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(R.drawable.sysui_keyboard_shiftdn_press);
                }else if( event.getAction() == MotionEvent.ACTION_CANCEL){
                    v.setBackgroundResource(R.drawable.sysui_keyboard_shiftdn_normal);
                }else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundResource(R.drawable.sysui_keyboard_shiftdn_normal);
                    setLayout(KEYBOARD_LOWER);
                }
                break;

            case KEY_TYPE_SHIFT_UP:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(R.drawable.sysui_keyboard_shiftup_press);
                }else if( event.getAction() == MotionEvent.ACTION_CANCEL){
                    v.setBackgroundResource(R.drawable.sysui_keyboard_shiftup_normal);
                }
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundResource(R.drawable.sysui_keyboard_shiftup_normal);
                    setLayout( KEYBOARD_UPPER );
                }
                break;

            case KEY_TYPE_DEL:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(R.drawable.sysui_keyboard_delete_press);
                    // Arms the long-press repeat. A release within 1000 ms removes it before it
                    // fires, so the tap deletes exactly one character.
                    isDelKeyDown = true;
                    mHandlerDelete.sendEmptyMessageDelayed(0, 1000);
                }else if(event.getAction() == MotionEvent.ACTION_CANCEL){
                    v.setBackgroundResource(R.drawable.sysui_keyboard_delete_normal);
                    isDelKeyDown = false;
                    mHandlerDelete.removeMessages(0);
                }else if (event.getAction() == MotionEvent.ACTION_UP){
                    v.setBackgroundResource(R.drawable.sysui_keyboard_delete_normal);
                    isDelKeyDown = false;
                    mHandlerDelete.removeMessages(0);
                    // On an empty text, releasing delete does nothing.
                    if (keyStr.length() > 0) {
                        keyStr =  keyStr.substring(0, keyStr.length() - 1);
                        setEditText(keyStr);
                    }
                }
                break;

            case KEY_TYPE_PUNCTUATION:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(R.drawable.sysui_keyboard_function2_press);
                }else if( event.getAction() == MotionEvent.ACTION_CANCEL ){
                    v.setBackgroundResource(R.drawable.sysui_keyboard_function2_normal);
                }else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundResource(R.drawable.sysui_keyboard_function2_normal);
                    setLayout(KEYBOARD_PUNCTUATION);
                }
                break;

            // Only the look changes here; onTouch appends the space itself on release.
            case KEY_TYPE_SPACEBAR:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(R.drawable.sysui_keyboard_space_press);
                }else if(event.getAction() == MotionEvent.ACTION_CANCEL){
                    v.setBackgroundResource(R.drawable.sysui_keyboard_space_normal);
                }
                else  if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundResource(R.drawable.sysui_keyboard_space_normal);
                }
                break;

            case KEY_TYPE_GO:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(R.drawable.sysui_keyboard_enter_press);
                }else if( event.getAction() == MotionEvent.ACTION_CANCEL){
                    v.setBackgroundResource(R.drawable.sysui_keyboard_enter_normal);
                }
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundResource(R.drawable.sysui_keyboard_enter_normal);
                    // Sends the whole current text and leaves keyStr as it is.
                    onGoKeyClick(keyStr);
                }
                break;

            case KEY_TYPE_ABC:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(R.drawable.sysui_keyboard_function1_press);
                }else if(event.getAction() == MotionEvent.ACTION_CANCEL){
                    v.setBackgroundResource(R.drawable.sysui_keyboard_function1_normal);
                }
                else  if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundResource(R.drawable.sysui_keyboard_function1_normal);
                    setLayout(KEYBOARD_LOWER);
                }
                break;

            case KEY_TYPE_123:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The same type serves two keys: row 3 column 0 in the letter modes, drawn as
                    // function1, and row 2 column 0 in punctuation, drawn as function2. The
                    // background has to match whichever one was pressed.
                    if (keyboardType != KEYBOARD_PUNCTUATION){
                        v.setBackgroundResource(R.drawable.sysui_keyboard_function1_press);
                    }else{
                        v.setBackgroundResource(R.drawable.sysui_keyboard_function2_press);
                    }
                }else if(event.getAction() == MotionEvent.ACTION_CANCEL){
                    if (keyboardType != KEYBOARD_PUNCTUATION){
                        v.setBackgroundResource(R.drawable.sysui_keyboard_function1_normal);
                    }else{
                        v.setBackgroundResource(R.drawable.sysui_keyboard_function2_normal);
                    }
                }
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (keyboardType != KEYBOARD_PUNCTUATION){
                        v.setBackgroundResource(R.drawable.sysui_keyboard_function1_normal);
                    }else{
                        v.setBackgroundResource(R.drawable.sysui_keyboard_function2_press);
                    }
                    // setLayout recreates every button, so the background set just above is
                    // replaced at once.
                    setLayout(KEYBOARD_NUMERIC);
                }
                break;

            default:
                break;
        }
    }

    private void onDeleteKeyClick() {
        timer = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                mHandlerDelete.sendEmptyMessage(0);
            }
        };
        this.timer.schedule(task, 2000);
    }

    public void setEditText(String s) {
        this.keyStr = s;
        text.setText(keyStr);
    }

    public void setKeyboardText(int type, String keyboardText[][])//for setting string
    {
        // Replacement tables must keep rows of 10, 9, 9 and 7 entries, because setLayout reads
        // those positions. They show on the next setLayout, and types other than the three listed
        // are ignored.
        switch(type){
            case KEYBOARD_NORMAL:
                keyboardKey =  keyboardText;
                break;
            case KEYBOARD_NUMERIC:
                keyboardNumeric = keyboardText;
                break;
            case KEYBOARD_PUNCTUATION:
                keyboardPunctuation = keyboardText;
                break;
            default:
                break;
        }
    }

    public void setEditTitle(String Title) {
        // The first title gets the given text. The second always shows selectedCate, or nothing
        // when it is null.
        TextView tvTitle = (TextView) mRoot.findViewById(R.id.tv_title1);
        tvTitle.setTypeface(mFontBold);
        tvTitle.setText(Title);
        tvTitle.setTextSize(ClassCommon.getScaleTextSize(mApp,
                Float.valueOf(getString(R.string.keypad_title_1))));


        TextView tvTitle2 = (TextView) mRoot.findViewById(R.id.tv_title2);
        tvTitle2.setTypeface(mFontNormal);
        tvTitle2.setText(selectedCate!=null?""+selectedCate:"");
        tvTitle2.setTextSize(ClassCommon.getScaleTextSize(mApp,
                Float.valueOf(getString(R.string.keypad_title_1))));
    }



    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any exception is caught and the event reported as not consumed.
        try {
            if(isConfigurationChanged)
                return true;
            super.onTouch(v, event);

            // The exit button only swaps images on its own; osTouch quits on release, and the beep
            // plays after it.
            if (v.getId() == R.id.ibtn_exit){
                ImageButton exit_btn = (ImageButton)v;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    exit_btn.setImageResource(R.drawable.button_exit_press_n);
                }else if(event.getAction() == MotionEvent.ACTION_CANCEL){
                    exit_btn.setImageResource(R.drawable.button_exit_normal_n);
                }else if (event.getAction() == MotionEvent.ACTION_UP){
                    exit_btn.setImageResource(R.drawable.button_exit_normal_n);
                    osTouch(v,event);
                }
                osTouchEnter(v, event);
            }
            else
                switch (v.getId()) {
                    // Row 2 column 0 means shift up, shift down, "#^&" or "123" depending on the
                    // mode, in line with how setLayout styled it.
                    case KEY_ID+200://参考上面设置shift样式
                        switch (keyboardType) {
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
                            default:
                                break;
                        }
                        break;
                    case KEY_ID+208:
                        onTouchFuntionKey(v, event, KEY_TYPE_DEL);
                        break;
                    // Row 3 column 0: "123" from the letter modes, "abc" from the numeric and
                    // punctuation modes.
                    case KEY_ID+300:
                        switch (keyboardType) {
                            case KEYBOARD_LOWER:
                            case KEYBOARD_UPPER:
                                onTouchFuntionKey(v, event, KEY_TYPE_123);
                                break;
                            case KEYBOARD_NUMERIC:
                            case KEYBOARD_PUNCTUATION:
                                onTouchFuntionKey(v, event, KEY_TYPE_ABC);
                                break;
                            default:
                                break;
                        }
                        break;
                    case KEY_ID+303:
                        onTouchFuntionKey(v, event, KEY_TYPE_SPACEBAR);
                        if( event.getAction() == MotionEvent.ACTION_UP ){
                            // Adds the space to keyStr first, then pushes the new value to the
                            // text view.
                            setEditText(keyStr+=" ");
                        }
                        break;
                    case KEY_ID+306:
                        onTouchFuntionKey(v, event, KEY_TYPE_GO);
                        break;
                    default:
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            v.setBackgroundResource(R.drawable.sysui_keyboard_key_press);
                        }else if(event.getAction() == MotionEvent.ACTION_CANCEL){
                            v.setBackgroundResource(R.drawable.sysui_keyboard_key_normal);
                        }
                        else if (event.getAction() == MotionEvent.ACTION_UP) {
                            // Any other id is a character key. For example, id 100105 gives row
                            // 1001-1000 = 1 and column 5: "h" in lowercase, "H" in uppercase, "$"
                            // in numeric.
                            v.setBackgroundResource(R.drawable.sysui_keyboard_key_normal);
                            // 由控件ID还原行号和列号
                            int i = v.getId()/100 - 1000;
                            int j = v.getId()%100;
                            // The text comes from getBtnStr for the current mode. Uppercase mode
                            // is not left after a letter, so capitals continue until shift is
                            // pressed again.
                            keyStr = keyStr + getBtnStr(i , j);
                            setEditText(keyStr);//返回添加字符
                        }
                        osTouchEnter(v, event);
                        break;
                }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void updateView() {     }

    /**
     * Acts only on the release of the exit button. It sends the literal string "R.id.ibtn_exit" to
     * the listener instead of the typed text, then closes this screen.
     */
    public void osTouch(View v, MotionEvent event){
        if (event.getAction() != MotionEvent.ACTION_UP)//动作不为释放状态
            return;
        switch (v.getId()) {
            case R.id.ibtn_exit:
                onGoKeyClick("R.id.ibtn_exit");
                quit();
                break;
            default:
                break;
        }
    }

    public void osTouchEnter(View v, MotionEvent event){
        // Called for every key and for exit, so each released key beeps once through the parent.
        if (event.getAction() == MotionEvent.ACTION_UP)
            pMain.playBeep();
    }

    /**
     * The same path carries Go text and the exit marker. Without a listener both are logged and
     * then ignored.
     */
    public void onGoKeyClick(String s) {
        log.print("OKeyboardActivity::onGoKeyClick() "+mOnKeyboardListener);
        if(mOnKeyboardListener==null)
            return;
        mOnKeyboardListener.onGoKeyClick(s);
    }

    public void registerEvent() {

    }

    /**
     * Implemented by whatever pMain.KeyboardHandler holds. It receives the typed text on Go, or
     * "R.id.ibtn_exit" when the exit button is released.
     */
    public static interface OnKeyboardListener{

        void onGoKeyClick(String editText);
    }
}
