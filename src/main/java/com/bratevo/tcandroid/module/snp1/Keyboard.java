/*
 * Provides an on-screen text keyboard fragment. It builds four rows of Button views from string
 * tables for lower-case, upper-case, numeric and punctuation modes, and gives each button the id
 * KEY_ID + row*100 + index, which onTouch decodes to route the touch. Character keys append their
 * label to keyStr and show it; function keys switch mode by rebuilding the rows, delete trims the
 * text or clears it after a 2 s hold, and Go passes the text to onGoKeyClick. onGoKeyClick acts on
 * the text according to pMain.nSearchType on a new thread, then closes the keyboard. On rotation
 * the views are re-inflated in place, and isConfigurationChanged keeps the typed text and mode and
 * blocks touches meanwhile.
 */
package com.bratevo.tcandroid.module.snp1;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.bratevo.tcandroid.module.snp1.data.Util;
import com.bratevo.tcandroid.viewtype.DefaultFragment;

import java.net.SocketTimeoutException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The fragment is also the touch listener for every key button and the exit button, so all input
 * funnels into onTouch.
 */
public class Keyboard extends DefaultFragment implements View.OnTouchListener{
    // GUI
    public View mRoot;

    /**
     * Host module whose fields (nPageDetail, nSearchType, strSearchText, nGoBackCnt,
     * bIsChildResumed) this fragment reads and writes.
     */
    public SNP1MainModule pMain;

    //Key Draw ID
    private final static int KEY_TYPE_KEY	            = 0;
    /**
     * Key kinds: setBtn uses them to choose a button's drawable and width, and onTouch uses them
     * (with ABC, 123 and PUNCTUATION) to tell onTouchFuntionKey which action to take.
     */
    private final static int KEY_TYPE_SHIFT_DOWN        = 2;
    private final static int KEY_TYPE_SHIFT_UP          = 3;
    private final static int KEY_TYPE_DEL               = 4;
    private final static int KEY_TYPE_FUNCTION1         = 5;
    private final static int KEY_TYPE_FUNCTION2         = 6;
    private final static int KEY_TYPE_SPACEBAR          = 7;
    private final static int KEY_TYPE_GO                = 8;
    private final static int KEY_TYPE_ABC               = 9;
    private final static int KEY_TYPE_123               = 10;
    private final static int KEY_TYPE_PUNCTUATION       = 11;

    //keyboard
    public final static int KEYBOARD_LOWER             = 0;
    /**
     * Keyboard modes held in keyboardType; KEYBOARD_NORMAL is used only by setKeyboardText, to
     * replace the letter table shared by lower and upper modes.
     */
    public final static int KEYBOARD_UPPER             = 1;
    public final static int KEYBOARD_NUMERIC           = 2;
    public final static int KEYBOARD_PUNCTUATION       = 3;
    public final static int KEYBOARD_NORMAL            = 4;
    /**
     * Base for button ids: id = KEY_ID + row*100 + index, so 'x' (row 2, index 2) gets 100202;
     * onTouch relies on this layout.
     */
    private final static int KEY_ID                     = 100000;

    /**
     * Row lengths 10, 9, 9, 7 must match the loop counts in setLayout. The empty strings at row 2
     * index 0 and 8 are the labels of the shift and delete keys; row 3 index 0 is the mode key,
     * index 3 the space and index 6 Go.
     */
    private String keyboardKey[][] = {{"q","w","e","r","t","y","u","i","o","p"}
                                    ,{"a","s","d","f","g","h","j","k","l"}
                                    ,{"","z","x","c","v","b","n","m",""}
                                    ,{"123","@","/"," ",":",".","Enter"}};

    /**
     * Row 2 index 0 labels the key that switches to punctuation mode, and row 3 index 0 the key
     * that returns to lower-case letters.
     */
    private String keyboardNumeric[][] = {{"1","2","3","4","5","6","7","8","9","0"}
                                        ,{"-","+","=","(",")","$","&","*","\""}
                                        ,{"#^&","_",",",";","?","!","%","'",""}
                                        ,{"abc","@","/"," ",":",".","Enter"}};


    /**
     * Same shape as the other tables; the space slot (row 3 index 3) is empty, but setLayout
     * labels the space key " " directly and the space action appends " " itself.
     */
    private String keyboardPunctuation[][] = {{"[","]","{","}","<",">","^","`","#","•"}
                                            ,{"-","\\","|","~","¤","￠","€","₤","￥"}
                                            ,{"123","_",",",";","?","!","%","'",""}
                                            ,{"abc","@","/","",":",".","Enter"}};

    /**
     * One params object per key kind, created in init and shared by every button of that kind, so
     * setMargin's margin changes apply to all of them.
     */
    public LinearLayout.LayoutParams keytype = null;
    public LinearLayout.LayoutParams keytypeshift = null;
    public LinearLayout.LayoutParams keytypeenter = null;
    public LinearLayout.LayoutParams keytypespace = null;
    /**
     * Keyboard panel width in pixels from setLayoutParams; init derives every key width from it.
     */
    public int width = 0;
    /**
     * Page value copied from pMain.nPageDetail in init and written back in onResume.
     */
    int nPage = 0;

    private TextView  text = null;
    /**
     * Current mode; kept in a field so a rebuild after rotation can restore it.
     */
    private int keyboardType = 0;
    /**
     * Text typed so far, shown in text; cleared on a fresh init but kept across a rotation.
     */
    private String keyStr = "";
    /**
     * True only while the delete key is held; the delayed handler clears the text only if it is
     * still set.
     */
    private boolean isDelKeyDown = false;
    public String selectedCate = null;
    private Timer timer = null;
    /**
     * Enabled in onResume and disabled after Go with non-empty text, so keys are ignored until the
     * fragment resumes again.
     */
    private boolean                 bTouchAble = false;

    /**
     * Set while the views are rebuilt after rotation; it makes init keep keyStr, showKeyboard keep
     * the mode and onTouch swallow every event.
     */
    public boolean isConfigurationChanged = false;

    /**
     * Leaves pMain null; onResume, onPause and most handlers dereference it, so pMain must be
     * assigned before the fragment is shown.
     */
    public Keyboard() {

    }

    public Keyboard(SNP1MainModule pMain) {
        this.pMain = pMain;
    }

    /**
     * The timer task runs on a timer thread, so it only posts here; this handler then clears the
     * whole text on the handler's looper, provided delete is still held.
     */
    private Handler mHandlerDelete = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if(isDelKeyDown){
                keyStr = "";
                setEditText(keyStr);
            }
        }
    };

    /**
     * Used both on creation and after rotation, so the same container is reused and only its
     * contents change.
     */
    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
        // Drops the previously inflated layout so a second inflate replaces it rather than
        // stacking on it.
        viewGroup.removeAllViewsInLayout();

        // Inflating with a non-null root attaches the layout and returns the root itself, so mRoot
        // is the container and findViewById searches the whole keyboard.
        mRoot = inflater.inflate(R.layout.snp2_module_keyboard, viewGroup);

        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Wrapper whose listener returns true, so touches that no key consumes end here instead of
        // reaching views behind the keyboard.
        FrameLayout frameLayout = new FrameLayout(getActivity());
        frameLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent pMain) {
                return true;
            }
        });

        populateViewForOrientation(inflater, frameLayout);

        return frameLayout;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The flag is raised before re-inflating so init keeps the typed text and showKeyboard
        // restores the current mode. It is cleared only inside the runnable given to
        // pMain.SetUiRunnable, after onResume restores the title and touch state, so onTouch
        // ignores touches until then.
        super.onConfigurationChanged(newConfig);

        isConfigurationChanged = true;

        populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup) getView());

        pMain.SetUiRunnable(new Runnable() {
            @Override
            public void run() {
                onResume();
                showKeyboard();

                isConfigurationChanged = false;
            }
        });
    }

    /**
     * The parameter named pMain is the MotionEvent; this.pMain is the module, whose nGoBackCnt is
     * set to 30 on each ACTION_DOWN, while other actions leave it unchanged.
     */
    @Override
    public void dispatchTouchEvent(MotionEvent pMain) {
        if(pMain.getAction() == MotionEvent.ACTION_DOWN){
            this.pMain.nGoBackCnt = 30;
        }
    }

    @Override
    public void updateView() {

    }

    @Override
    public void onResume() {
        super.onResume();

        // Restores the page value captured in init, undoing any change the module made to
        // nPageDetail meanwhile.
        pMain.nPageDetail = nPage;

        setEditTitle("Search : ");

        pMain.bIsChildResumed = true;
        // Re-enables the keys after Go disabled them.
        bTouchAble = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        pMain.bIsChildResumed = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Search types 0 and 1 leave nPageDetail as is; every other type resets it to 0. osTouch
        // sets type 0 before closing, so the exit button keeps the page.
        if(pMain.nSearchType == 0 || pMain.nSearchType == 1){
        }
        else{
            //search
            pMain.nPageDetail = 0;
        }
    }

    public void exit(){
        quit();
    }

    /**
     * Sizes the theme_keyboard view and stores the width used for key sizes. If that view is
     * missing it returns early, and width keeps its earlier value (0 on the first call).
     */
    public void setLayoutParams() {
        View themeapp = mRoot.findViewById(R.id.theme_keyboard);

        if(themeapp == null )return ;
        width = (int)(TCApp.getWidth() * 861.0/ TCApp.REFERENCE_WIDTH);
        int height = (int)(TCApp.getWidth() * 388.0 / TCApp.REFERENCE_WIDTH);

        // portrait
        if(!TCApp.isOrientationLandscape()){

            // In portrait the panel spans the device width with a 1200:780 aspect; e.g. width 1080
            // gives height 1080*780/1200 = 702.
            width = TCApp.getDeviceWidth();
            height = (int)(width*780f/1200f);
        }

        log.print("setLayoutParams");
        ViewGroup.LayoutParams layoutParams = themeapp.getLayoutParams();
        // Existing params are changed in place; only a view without params gets new ones.
        if (layoutParams == null){
            themeapp.setLayoutParams(new ViewGroup.LayoutParams(width,	height));
        }else{
            layoutParams.width  = width;
            layoutParams.height = height;
        }
    }

    public void init(){

        setLayoutParams();

        // Integer division runs left to right, so widths are truncated at each step. Landscape
        // with width 861: base 861*113/118/10 = 82, shift 82*152/102 = 122, enter 82*187/102 =
        // 150, space 82*235/102 = 188.
        if(TCApp.isOrientationLandscape()){
            keytype = new LinearLayout.LayoutParams(width*113/118/10, LinearLayout.LayoutParams.MATCH_PARENT);
            keytypeshift = new LinearLayout.LayoutParams(width*113/118/10*152/102, LinearLayout.LayoutParams.MATCH_PARENT);
            keytypeenter = new LinearLayout.LayoutParams(width*113/118/10*187/102, LinearLayout.LayoutParams.MATCH_PARENT);
            keytypespace = new LinearLayout.LayoutParams(width*113/118/10*235/102, LinearLayout.LayoutParams.MATCH_PARENT);
        }
        else{
            // Portrait with width 1080: base 1080*98/100/10 = 105, shift 105*107/71 = 158, enter
            // 105*122/71 = 180, space 105*185/71 = 273.
            keytype = new LinearLayout.LayoutParams(width*98/100/10, LinearLayout.LayoutParams.MATCH_PARENT);
            keytypeshift = new LinearLayout.LayoutParams(width*98/100/10*107/71, LinearLayout.LayoutParams.MATCH_PARENT);
            keytypeenter = new LinearLayout.LayoutParams(width*98/100/10*122/71, LinearLayout.LayoutParams.MATCH_PARENT);
            keytypespace = new LinearLayout.LayoutParams(width*98/100/10*185/71, LinearLayout.LayoutParams.MATCH_PARENT);
        }

        text = (TextView) mRoot.findViewById(R.id.tv_text);
        text.setTypeface(mFontBold);
        text.setTextColor(getResources().getColor(R.color.yellow));
        text.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.keypad_text_1))));

        // Only a rebuild after rotation keeps the typed text; a fresh creation starts empty.
        if (isConfigurationChanged) {
            text.setText(keyStr);
        } else {
            keyStr = "";
        }

        // The title is cleared here and set to "Search : " by onResume.
        setEditTitle("");
        showKeyboard();

        // Must come after showKeyboard; onResume writes this value back to the module.
        nPage = pMain.nPageDetail;
    }

    public void showKeyboard(){
        // During a rotation rebuild the last mode is redrawn; otherwise the keyboard always opens
        // in lower case.
        if (isConfigurationChanged){
            setLayout(keyboardType);
        }
        else{
            setLayout(KEYBOARD_LOWER);
        }
    }

	
	public void getData(){
		
	}
	
	public void showData(){
		
	}
	
	public void registerEvent(){
		
	}

    /**
     * Assigns the mode before building, because getBtnStr reads keyboardType to choose labels.
     * Every call rebuilds all four rows, so mode switches replace the buttons rather than restyle
     * them.
     */
    private void setLayout(int keyboardType){
        this.keyboardType = keyboardType;

        // Exit button
        ImageButton imgExit = (ImageButton)mRoot.findViewById(R.id.ibtn_exit);
        // The exit button is found again on each rebuild because mRoot can change after rotation.
        imgExit.setOnTouchListener(this);

        LinearLayout ll1 = (LinearLayout)mRoot.findViewById(R.id.ll_keypad_line1);
        LinearLayout ll2 = (LinearLayout)mRoot.findViewById(R.id.ll_keypad_line2);
        LinearLayout ll3 = (LinearLayout)mRoot.findViewById(R.id.ll_keypad_line3);
        LinearLayout ll4 = (LinearLayout)mRoot.findViewById(R.id.ll_keypad_line4);

        // Without clearing, each mode switch would append a second set of keys to the rows.
        ll1.removeAllViews();
        ll2.removeAllViews();
        ll3.removeAllViews();
        ll4.removeAllViews();

        for(int i=0;i<10;i++){
            setMargin(ll1, setBtn(KEY_TYPE_KEY, KEY_ID+i, getBtnStr(0, i)));
        }

        for(int i=0;i<9;i++){
            setMargin(ll2, setBtn(KEY_TYPE_KEY, KEY_ID+100+i, getBtnStr(1, i)));
        }

        for(int i=0;i<9;i++){
            // Row 2 index 0 is the shift or mode key, whose look depends on the mode; index 8 is
            // delete.
            if(i == 0){
                switch(this.keyboardType){
                case KEYBOARD_LOWER:
                    setMargin(ll3, setBtn(KEY_TYPE_SHIFT_UP, KEY_ID+200+i, getBtnStr(2, i)));
                    break;

                case KEYBOARD_UPPER:
                    setMargin(ll3, setBtn(KEY_TYPE_SHIFT_DOWN, KEY_ID+200+i, getBtnStr(2, i)));
                    break;

                case KEYBOARD_NUMERIC:
                    setMargin(ll3, setBtn(KEY_TYPE_FUNCTION2, KEY_ID+200+i, getBtnStr(2, i)));
                    break;

                case KEYBOARD_PUNCTUATION:
                    setMargin(ll3, setBtn(KEY_TYPE_FUNCTION2, KEY_ID+200+i, getBtnStr(2, i)));
                    break;

                default:
                    setMargin(ll3, setBtn(KEY_TYPE_KEY, KEY_ID+200+i, getBtnStr(2, i)));
                    break;
                }
            }else if(i == 8){
                setMargin(ll3, setBtn(KEY_TYPE_DEL, KEY_ID+200+i, getBtnStr(2, i)));
            }else{
                setMargin(ll3, setBtn(KEY_TYPE_KEY, KEY_ID+200+i, getBtnStr(2, i)));
            }
        }

        for(int i=0;i<7;i++){
        	// Row 3: index 0 switches modes, index 3 is the space bar (always labelled " "), index
        	// 6 is Go.
        	if(i == 0){
        		setMargin(ll4, setBtn(KEY_TYPE_FUNCTION1, KEY_ID+300+i, getBtnStr(3, i)));
        	}else if(i == 3){
                setMargin(ll4, setBtn(KEY_TYPE_SPACEBAR, KEY_ID+300+i, " "));
            }else if(i == 6){
                setMargin(ll4, setBtn(KEY_TYPE_GO, KEY_ID+300+i, getBtnStr(3, i)));
            }else{
                setMargin(ll4, setBtn(KEY_TYPE_KEY, KEY_ID+300+i, getBtnStr(3, i)));
            }
        }

    }

    /**
     * Params are read after addView: even a button without params then has the LinearLayout
     * defaults, so the MarginLayoutParams cast holds.
     */
    private void setMargin(LinearLayout ll, Button bt){
        ll.addView(bt);
        ViewGroup.MarginLayoutParams mPar = (ViewGroup.MarginLayoutParams)bt.getLayoutParams();
        mPar.topMargin = 2;
        mPar.bottomMargin = 2;
    }

    /**
     * Looks up the label for row and index in the current mode's table. Upper mode upper-cases
     * every entry except the delete slot (2,8) and Enter (3,6), e.g. (0,0) "q" becomes "Q". Any
     * other mode returns null.
     */
    private String getBtnStr(int line,int index){
        String strBtn = null;
        switch(keyboardType){
        case KEYBOARD_LOWER:
            strBtn = keyboardKey[line][index];
            break;

        case KEYBOARD_UPPER:
            if((line == 2 && index == 8) || (line == 3 && index == 6)){
                strBtn = keyboardKey[line][index];
            }else{
                strBtn = String.valueOf(keyboardKey[line][index].toUpperCase());
            }
            break;

        case KEYBOARD_NUMERIC:
            strBtn = keyboardNumeric[line][index];
            break;

        case KEYBOARD_PUNCTUATION:
            strBtn = keyboardPunctuation[line][index];
            break;

        default :
            break;
        }
        return strBtn;
    }

    /**
     * Creates one key with the given id and label; the kind decides background, padding, text size
     * and width. Kinds without a case get no params until setMargin adds the button.
     */
    private Button setBtn(int KEY_TYPE,int id,String text){
        Button bt = new Button(getActivity());
        bt.setText(text);
        bt.setId(id);
        bt.setTypeface(mFontNormal);
        // Removing the transformation shows labels in the case given, not upper-cased by any
        // all-caps style from the theme.
        bt.setTransformationMethod(null);
        bt.setTextColor(getResources().getColor(R.color.light_gray));
        bt.setOnTouchListener(this);
        float textSize = ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.keypad_funtion_key_1)));

        switch(KEY_TYPE){
        case KEY_TYPE_KEY:
            bt.setBackgroundResource(R.drawable.sysui_keyboard_key_normal);
            bt.setPadding(0,0,0,0);
            bt.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.keypad_default_key_1))));
            bt.setLayoutParams(keytype);
            break;

        case KEY_TYPE_GO:
            // Landscape takes the right padding from a string resource; portrait uses 40 dp at
            // density 160 dpi or lower and 20 dp above.
            int paddingRight = TCApp.isOrientationLandscape() ? Integer.valueOf(getString(R.string.keypad_enter_right_padding)) : (TCApp.getDensityDpi()<=160)?(int)ClassCommon.dpChangeToPx(40):(int)ClassCommon.dpChangeToPx(20);
            bt.setPadding(0,2,paddingRight,0);
            bt.setBackgroundResource(R.drawable.sysui_keyboard_enter_normal);
            bt.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            bt.setLayoutParams(keytypeenter);
            break;

        case KEY_TYPE_FUNCTION1:
            bt.setPadding(0,2,0,0);
            bt.setBackgroundResource(R.drawable.sysui_keyboard_function1_normal);
            bt.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            bt.setLayoutParams(keytypeenter);
            break;

        case KEY_TYPE_FUNCTION2:
            bt.setPadding(0,2,0,0);
            bt.setBackgroundResource(R.drawable.sysui_keyboard_function2_normal);
            bt.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            bt.setLayoutParams(keytypeshift);
            break;

        case KEY_TYPE_DEL:
            bt.setPadding(10, 2, 0, 0);
            bt.setBackgroundResource(R.drawable.sysui_keyboard_delete_normal);
            bt.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            bt.setLayoutParams(keytypeshift);
            break;

        case KEY_TYPE_SHIFT_UP:
            bt.setBackgroundResource(R.drawable.sysui_keyboard_shiftup_normal);
            bt.setLayoutParams(keytypeshift);
            break;

        case KEY_TYPE_SHIFT_DOWN:
            bt.setBackgroundResource(R.drawable.sysui_keyboard_shiftdn_normal);
            bt.setLayoutParams(keytypeshift);
            break;

        case KEY_TYPE_SPACEBAR:
            bt.setBackgroundResource(R.drawable.sysui_keyboard_space_normal);
            bt.setLayoutParams(keytypespace);
            break;
        default:
            break;
        }
        return bt;
    }

    public void setEditTitle(String title){
        TextView title1 = (TextView)mRoot.findViewById(R.id.tv_title1);
        title1.setTypeface(mFontBold);
        title1.setText(title);
        title1.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.keypad_title_1))));

        TextView title2 = (TextView)mRoot.findViewById(R.id.tv_title2);
        title2.setTypeface(mFontNormal);
        title2.setText(selectedCate != null ? ""+selectedCate : "");

        title2.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.keypad_title_1))));
    }

    @Override
    public boolean onTouch(View v, MotionEvent pMain) {
        if (isConfigurationChanged){
            return true;
        }

        if(!bTouchAble){
            return false;
        }

        switch(v.getId()){
            case R.id.ibtn_exit:
                // Action 0 is ACTION_DOWN. On ACTION_UP osTouch closes the keyboard, and
                // osTouchEnter also beeps.
                if(pMain.getAction() ==  0){
                    ((ImageButton)v).setImageResource(R.drawable.button_exit_press_n);
                }
                else if(pMain.getAction() == MotionEvent.ACTION_CANCEL){
                    ((ImageButton)v).setImageResource(R.drawable.button_exit_normal_n);
                }
                else if(pMain.getAction() == MotionEvent.ACTION_UP){
                    ((ImageButton)v).setImageResource(R.drawable.button_exit_normal_n);
                    osTouch(v, pMain);
                }
                osTouchEnter(v, pMain);
                break;
            // Row 2 index 0: the key's action depends on the mode: shift up in lower, shift down
            // in upper, punctuation in numeric, back to numeric in punctuation.
            case KEY_ID+200:
                switch(keyboardType){
                case KEYBOARD_LOWER:
                    onTouchFuntionKey(v, pMain, KEY_TYPE_SHIFT_UP);
                    break;

                case KEYBOARD_UPPER:
                    onTouchFuntionKey(v, pMain, KEY_TYPE_SHIFT_DOWN);
                    break;

                case KEYBOARD_NUMERIC:
                    onTouchFuntionKey(v, pMain, KEY_TYPE_PUNCTUATION);
                    break;

                case KEYBOARD_PUNCTUATION:
                    onTouchFuntionKey(v, pMain, KEY_TYPE_123);
                    break;
                default:
                    break;
                }
                break;

            case KEY_ID+208:
                onTouchFuntionKey(v, pMain, KEY_TYPE_DEL);
                break;

            // Row 3 index 0: letters switch to numeric, numeric and punctuation switch back to
            // lower-case letters.
            case KEY_ID+300:
                switch(keyboardType){
                case KEYBOARD_LOWER:
                case KEYBOARD_UPPER:
                    onTouchFuntionKey(v, pMain, KEY_TYPE_123);
                    break;

                case KEYBOARD_NUMERIC:
                case KEYBOARD_PUNCTUATION:
                    onTouchFuntionKey(v, pMain, KEY_TYPE_ABC);
                    break;
                default:
                    break;
                }
                break;

            // onTouchFuntionKey only handles the look and the beep; the space is appended here on
            // release.
            case KEY_ID+303:
                onTouchFuntionKey(v, pMain, KEY_TYPE_SPACEBAR);
                if(pMain.getAction() == MotionEvent.ACTION_UP){
                    keyStr += " ";
                    setEditText(keyStr);
                }
                break;
            case KEY_ID+306:
                onTouchFuntionKey(v, pMain, KEY_TYPE_GO);
                break;

            default:
                if(pMain.getAction() == 0){
                    v.setBackgroundResource(R.drawable.sysui_keyboard_key_press);
                }
                else if(pMain.getAction() == MotionEvent.ACTION_CANCEL){
                    v.setBackgroundResource(R.drawable.sysui_keyboard_key_normal);
                }
                else if(pMain.getAction() == MotionEvent.ACTION_UP){
                    v.setBackgroundResource(R.drawable.sysui_keyboard_key_normal);
                    // id encodes line (hundreds) and index (units) above KEY_ID
                    int id = v.getId()%100;
                    // For button 100202: 100202 % 100 = 2 and 100202/100 - 1000 = 2, so row 2
                    // index 2, giving "x" in lower mode or "X" in upper.
                    keyStr += getBtnStr((v.getId()/100)-KEY_ID/100, id);
                    setEditText(keyStr);
                }
                osTouchEnter(v, pMain);
                break;
            }
        return true;
    }


    /**
     * Beeps on release first, then gives press and cancel feedback and performs the key's action
     * on ACTION_UP. Mode actions rebuild the layout, which removes v itself.
     */
    private void onTouchFuntionKey(View v,MotionEvent pMain,int keyType){
        osTouchEnter(v, pMain);

        switch(keyType){
        case KEY_TYPE_DEL:
            // Pressing delete starts a 2 s timer. Releasing before it fires removes one character,
            // e.g. "abc" becomes "ab". Holding past 2 s clears the text, so the release then finds
            // it empty and removes nothing.
            if(pMain.getAction() == 0){
                v.setBackgroundResource(R.drawable.sysui_keyboard_delete_press);
                isDelKeyDown = true;
                onDeleteKeyClick();
            }
            else if(pMain.getAction() == MotionEvent.ACTION_CANCEL){
                v.setBackgroundResource(R.drawable.sysui_keyboard_delete_normal);
                isDelKeyDown = false;
                stopTimer();
            }
            else if(pMain.getAction() == MotionEvent.ACTION_UP){
                v.setBackgroundResource(R.drawable.sysui_keyboard_delete_normal);
                isDelKeyDown = false;
                stopTimer();
                if(keyStr.length()>0){
                    keyStr = keyStr.substring(0, keyStr.length()-1);
                    setEditText(keyStr);
                }
            }
            break;

        case KEY_TYPE_SHIFT_DOWN:
            if(pMain.getAction() == 0){
                v.setBackgroundResource(R.drawable.sysui_keyboard_shiftdn_press);
            }
            else if(pMain.getAction() == MotionEvent.ACTION_CANCEL){
                v.setBackgroundResource(R.drawable.sysui_keyboard_shiftdn_normal);
            }
            else if(pMain.getAction() == MotionEvent.ACTION_UP){
                v.setBackgroundResource(R.drawable.sysui_keyboard_shiftdn_normal);
                setLayout(KEYBOARD_LOWER);
            }
            break;

        case KEY_TYPE_SHIFT_UP:
            if(pMain.getAction() == 0){
                v.setBackgroundResource(R.drawable.sysui_keyboard_shiftup_press);
            }
            else if(pMain.getAction() == MotionEvent.ACTION_CANCEL){
                v.setBackgroundResource(R.drawable.sysui_keyboard_shiftup_normal);
            }
            else if(pMain.getAction() == MotionEvent.ACTION_UP){
                v.setBackgroundResource(R.drawable.sysui_keyboard_shiftup_normal);
                setLayout(KEYBOARD_UPPER);
            }
            break;

        case KEY_TYPE_GO:
            if(pMain.getAction() == 0){
                v.setBackgroundResource(R.drawable.sysui_keyboard_enter_press);
            }
            else if(pMain.getAction() == MotionEvent.ACTION_CANCEL){
                v.setBackgroundResource(R.drawable.sysui_keyboard_enter_normal);
            }
            else if(pMain.getAction() == MotionEvent.ACTION_UP){
                v.setBackgroundResource(R.drawable.sysui_keyboard_enter_normal);
                // Keys are disabled only for non-empty text, because onGoKeyClick returns without
                // acting or closing when the text is empty.
                if(keyStr.length()>0){
                    bTouchAble = false;
                }

                onGoKeyClick(keyStr);
            }
            break;

        case KEY_TYPE_PUNCTUATION:
            if(pMain.getAction() == 0){
                v.setBackgroundResource(R.drawable.sysui_keyboard_function2_press);
            }
            else if(pMain.getAction() == MotionEvent.ACTION_CANCEL){
                v.setBackgroundResource(R.drawable.sysui_keyboard_function2_normal);
            }
            else if(pMain.getAction() == MotionEvent.ACTION_UP){
                v.setBackgroundResource(R.drawable.sysui_keyboard_function2_normal);
                setLayout(KEYBOARD_PUNCTUATION);
            }
            break;

        case KEY_TYPE_ABC:
            if(pMain.getAction() == 0){
                v.setBackgroundResource(R.drawable.sysui_keyboard_function1_press);
            }
            else if(pMain.getAction() == MotionEvent.ACTION_CANCEL){
                v.setBackgroundResource(R.drawable.sysui_keyboard_function1_normal);
            }
            else if(pMain.getAction() == MotionEvent.ACTION_UP){
                v.setBackgroundResource(R.drawable.sysui_keyboard_function1_normal);
                setLayout(KEYBOARD_LOWER);
            }
            break;

        case KEY_TYPE_123:
            if(pMain.getAction() == 0){
                if(keyboardType != KEYBOARD_PUNCTUATION){
                    v.setBackgroundResource(R.drawable.sysui_keyboard_function1_press);
                }else{
                    v.setBackgroundResource(R.drawable.sysui_keyboard_function2_press);
                }
            }
            else if(pMain.getAction() == MotionEvent.ACTION_CANCEL){
                if(keyboardType != KEYBOARD_PUNCTUATION){
                    v.setBackgroundResource(R.drawable.sysui_keyboard_function1_normal);
                }else{
                    v.setBackgroundResource(R.drawable.sysui_keyboard_function2_normal);
                }
            }
            else if(pMain.getAction() == MotionEvent.ACTION_UP){
                if(keyboardType != KEYBOARD_PUNCTUATION){
                    v.setBackgroundResource(R.drawable.sysui_keyboard_function1_normal);
                }else{
                    v.setBackgroundResource(R.drawable.sysui_keyboard_function2_press);
                }
                setLayout(KEYBOARD_NUMERIC);
            }
            break;

        case KEY_TYPE_SPACEBAR:
            if(pMain.getAction() == 0){
                v.setBackgroundResource(R.drawable.sysui_keyboard_space_press);
            }
            else if(pMain.getAction() == MotionEvent.ACTION_CANCEL){
                v.setBackgroundResource(R.drawable.sysui_keyboard_space_normal);
            }
            else if(pMain.getAction() == MotionEvent.ACTION_UP){
                v.setBackgroundResource(R.drawable.sysui_keyboard_space_normal);
            }
            break;
        }
    }

    /**
     * A new Timer is created for each press and fires once after 2000 ms. Its task posts to
     * mHandlerDelete instead of touching views from the timer thread.
     */
    private void onDeleteKeyClick(){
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
     * Cancelling drops the pending clear; nulling lets the next press start a fresh timer.
     */
    private void stopTimer(){
        if(timer!=null){
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Keeps the field and the view in step; callers reach it from the UI thread, with the delayed
     * clear coming through mHandlerDelete.
     */
    public void setEditText(String keyStr){
        this.keyStr = keyStr;
        text.setText(this.keyStr);
    }

    /**
     * Replaces a label table; the change shows on the next setLayout. KEYBOARD_NORMAL replaces the
     * letter table, and LOWER or UPPER change nothing. Replacement rows must hold at least 10, 9,
     * 9 and 7 entries, since setLayout indexes up to those counts.
     */
    public void setKeyboardText(int keyIndex, String key[][]){
        switch(keyIndex){
        case KEYBOARD_NORMAL:
            keyboardKey = key;
            break;

        case KEYBOARD_NUMERIC:
            keyboardNumeric = key;
            break;

        case KEYBOARD_PUNCTUATION:
            keyboardPunctuation = key;
            break;

        default :
            break;
        }
    }

    public void osTouchEnter(View v, MotionEvent event){
        // Action 1 is ACTION_UP, so each key beeps once, on release.
        if(event.getAction() == 1){
            pMain.playBeep();
        }
    }

    public void osTouch(View v, MotionEvent event){
        switch(v.getId()){
        case R.id.ibtn_exit:
            if(event.getAction() == 1){ 

                // Type 0 makes onDestroyView leave nPageDetail unchanged.
                pMain.nSearchType = 0;
                // Exit keypad
                exit();
            }
            break;
        }
    }
    /**
     * Runs on a new thread. Empty text returns before the try, so nothing is sent and the keyboard
     * stays open. Otherwise the text is stored in strSearchText and handled by nSearchType: 1
     * shows confirm page 2; 2 to 5, 8 and 9 send a search command and show a waiting notice; 6 and
     * 7 send playlist commands and reset nPageDetail. Other types send nothing.
     */
    public void onGoKeyClick(final String text){

        Util.Log("OKeyboardActivity::onGoKeyClick()");

        Thread thread = new Thread(new Runnable() {

            public void run() {
                if(text.length() < 1){
                    return;
                }
                try {

                    pMain.strSearchText = text;

                    switch(pMain.nSearchType){
                    case 1:
                        pMain.ShowConfirmPage(2);

                        break;
                    case 2:
                        //search
                        pMain.m_msComm.snpCommandControl((byte)0x46, text);
                        pMain.ShowNoti0Page("Searching\nPlease Wait...");
                        break;
                    case 3:
                        //search
                        pMain.m_msComm.snpCommandControl((byte)0x47, text);
                        pMain.ShowNoti0Page("Searching\nPlease Wait...");
                        break;
                    case 4:
                        //search
                        pMain.m_msComm.snpCommandControl((byte)0x48, text);
                        pMain.ShowNoti0Page("Searching\nPlease Wait...");
                        break;
                    case 5:
                        //search
                        pMain.m_msComm.snpCommandControl((byte)0x49, text);
                        pMain.ShowNoti0Page("Searching\nPlease Wait...");
                        break;
                    case 6:
                        //playlist - new playlist
                        pMain.m_msComm.snpCommandControl((byte)0x8B, text);
                        String str = pMain.strAlbumNameToAddtoPlaylist;
                        // E.g. album "A" and text "Mix" give "A\nhas been added
                        // to\nMix\nPlaylist.".
                        str = String.format("%s\nhas been added to\n%s\nPlaylist.", str, text);
                        pMain.ShowNoti0Page(str);

                        pMain.nPageDetail = 0;

                        break;

                    case 7:
                        //playlist - rename playlist
                        pMain.m_msComm.snpCommandControl((byte)0x8A, text);
                        str = String.format("Playlist rename to %s.", text);
                        pMain.ShowNoti0Page(str);

                        pMain.nPageDetail = 0;

                        break;

                    // Type 9 falls through and sends the same command as type 8.
                    case 9:

                    case 8:
                        pMain.m_msComm.snpCommandControl((byte)0x6F, text);
                        pMain.ShowNoti0Page("Searching\nPlease Wait...");
                        break;
                    }
                } catch (SocketTimeoutException e) {
                    Util.Log("OKeyboardActivity::onGoKeyClick() timeout error : " + e);

                    // On a timeout the search types still show the waiting notice and reset
                    // nPageDetail; other types only log.
                    switch(pMain.nSearchType){
                    case 2: //search
                    case 3: //search
                    case 4: //search
                    case 5: //search
                    case 8:
                    case 9:
                        pMain.ShowNoti0Page("Searching\nPlease Wait...");
                        pMain.nPageDetail = 0;

                        break;
                    }

                } catch (Exception e) {
                    Util.Log("OKeyboardActivity::onGoKeyClick() error : " + e);

                } finally {

                    // Runs after success, timeout or any other exception, so non-empty text always
                    // closes the keyboard.
                    exit();
                }
            }
        });
        thread.start();
    }

}
