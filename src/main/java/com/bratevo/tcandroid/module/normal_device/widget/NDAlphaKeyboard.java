/*
 * Renders a four-row on-screen keyboard (lower case, upper case, numeric or punctuation) and
 * reports key presses to a NormalDevice host. setKeyboard stores a label table and a tag table for
 * each layout. showKeyboard then rebuilds every row from the tables of the chosen layout. Touches
 * land in onTouch, which decodes the button id. Plain keys go to pMain.onBtnTouch. Function keys
 * go through onTouchFuntionKey, which swaps press images, may rebuild the layout, and then calls
 * pMain.onBtnFunction. pMain and the tables must be set before the keyboard is shown or touched.
 */
package com.bratevo.tcandroid.module.normal_device.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.normal_device.NormalDevice;

public class NDAlphaKeyboard extends LinearLayout implements View.OnTouchListener{
    
	/**
	 * Key type codes tell setBtn which background and width to use, and tell onTouchFuntionKey and
	 * pMain.onBtnFunction which action a function key performs.
	 */
	public static final int KEY_TYPE_KEY = 0;                   //일반 key
    public static final int KEY_TYPE_SHIFT_DOWN = 2;			//SHIFT 키(down)
    public static final int KEY_TYPE_SHIFT_UP = 3;              //SHIFT 키(up)
    public static final int KEY_TYPE_DEL = 4;                   //BACK-SPACE 키
    public static final int KEY_TYPE_FUNCTION1 = 5;             //기능키1 (abc, 123)
    public static final int KEY_TYPE_FUNCTION2 = 6;             //기능키2 (#^&,.?!)
    public static final int KEY_TYPE_SPACEBAR = 7;              //SPACE BAR
    public static final int KEY_TYPE_ENTER = 8;                 //Enter
    public static final int KEY_TYPE_ABC = 9;                   //abc
    public static final int KEY_TYPE_123 = 10;                   //123
    public static final int KEY_TYPE_PUNCTUATION = 11;			//#^&
    
    /**
     * Layout codes select which of the four label and tag tables getBtnStr and getBtnTag read;
     * setKeyboard and showKeyboard take the same values.
     */
    public static final int KEYBOARD_LOWER = 0;            //소문자
    public static final int KEYBOARD_UPPER = 1;            //대문자
    public static final int KEYBOARD_NUMERIC = 2;          //숫자
    public static final int KEYBOARD_PUNCTUATION = 3;      //특수문자
    
    /**
     * Label tables are indexed [row][column] and stay null until setKeyboard fills them. setLayout
     * reads columns 0-9 of row 0, 0-8 of rows 1 and 2, and 0-6 of row 3, so each table needs at
     * least that many entries.
     */
    private String[][] keyLower = null;
    private String[][] keyUpper = null;
    private String[][] keyNumeric = null;
    private String[][] keyPunctuation = null;
    
    /**
     * Tag tables parallel the label tables. A plain key whose tag is -1 gets no touch listener in
     * setBtn.
     */
    private int[][] keyLowerId = null;
    private int[][] keyUpperId = null;
    private int[][] keyNumericId = null;
    private int[][] keyPunctuationId = null;
    
    private Context context = null;
    public NormalDevice pMain = null;
    private Typeface face = null;
    private Typeface faceCommon = null;
    /**
     * Holds the layout currently shown. onTouch reads it to decide what the shared keys at ids
     * KEY_ID+200 and KEY_ID+300 do.
     */
    private int keyboardType = 0;
	/**
	 * Built from key releases: plain keys append their table label, space appends a blank, and del
	 * drops the last character.
	 */
	private String keyStr = "";
	public String selectedCate = null; //Category 구역버튼 선택 값

    /**
     * Built once in init and shared by every button of the same kind; setMargin puts margins on a
     * copy, so these shared objects are not changed.
     */
    public LayoutParams keytype = null;
    public LayoutParams keytypeshift = null;
    public LayoutParams keytypeenter = null;
    public LayoutParams keytypespace = null;
    
    /**
     * Buttons get id KEY_ID + row*100 + column. For example, row 2 column 8 is 100208 (the del
     * key). onTouch switches on these ids and decodes them back to row and column.
     */
    private static final int KEY_ID = 100000;
    
    ImageButton exit = null;
    public int width = 0;

	public NDAlphaKeyboard(Context context) {
        super(context);
        this.context = context;
        init();
    }
    
    public NDAlphaKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }
    
    /**
     * Inflates the row container layout, then sizes the key widths from the screen width. Every
     * later call to setLayout depends on these parameters.
     */
    public void init() {
    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.nd_alpha_keyboard, this);
        
        face = ClassCommon.getFont(context);
        faceCommon = ClassCommon.getFont(context);

        //정확히 부동분수가 계산되게 하기 위해서 width를 double형으로 하여야하고 계산의 과정을 한단계를 거치게 한다.
        width = TCApp.getWidth();

        keytype = null;
        keytypeshift = null;
        keytypeenter = null;
        keytypespace = null;
        
        if(TCApp.isOrientationLandscape())   //가로의 경우
        {
        	// Landscape widths are in units of width/14.5. With width 1450, a key is 100, shift is
        	// 100+50=150, enter is 100+72=172 and space is 100+100+69=269 pixels. The last addend
        	// of each is an integer division.
        	double key = (double) width / 14.5;
        	keytype = new LayoutParams((int)key, LayoutParams.MATCH_PARENT);
            int keyShift = (int) ((double) width / 14.5) + width / 29;
            keytypeshift = new LayoutParams(keyShift, LayoutParams.MATCH_PARENT);
            int keyEnter = (int) ((double) width / 14.5) + width / 20;
            keytypeenter = new LayoutParams(keyEnter, LayoutParams.MATCH_PARENT);
            double keySpace = (double) width / 14.5 + (double) width / 14.5 + (double) (width / 21);
            keytypespace = new LayoutParams((int)keySpace, LayoutParams.MATCH_PARENT);
        }
        else   //세로의 경우
        {
        	// Portrait widths use width/11. With width 1100, a key is 100, shift is 150, enter is
        	// 100+73=173 and space is 100+100+64=264 pixels.
        	keytype = new LayoutParams(width/11, LayoutParams.MATCH_PARENT);
            keytypeshift = new LayoutParams(width/11 + (width/22), LayoutParams.MATCH_PARENT);
            keytypeenter = new LayoutParams(width/11 + (width/15), LayoutParams.MATCH_PARENT);
            keytypespace = new LayoutParams(width/11 + width/11 + (width/17), LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * setKeyboard must already have been called for type; otherwise getBtnStr indexes a null
     * table.
     */
    public void showKeyboard(int type){
        setLayout(type);
    }
    
    /**
     * Clears the four rows and refills them with 10, 9, 9 and 7 buttons for the given layout.
     * Every layout switch comes back here, so every button is recreated each time.
     */
    private void setLayout(int Type) {
    	
    	keyboardType = Type;
    	
    	// The exit button is wired only in portrait. In landscape its touches never reach onTouch
    	// and exit stays null.
    	if(!TCApp.isOrientationLandscape()) {
	    	//종료버튼 이미지 클릭 리스너 건다
    		exit = (ImageButton)this.findViewById(R.id.ibtn_alpha_keyboard_exit);
	    	exit.setOnTouchListener(NDAlphaKeyboard.this);
    	}

    	LinearLayout llKeypadLine1 = (LinearLayout)findViewById(R.id.ll_keypad_line1);
		LinearLayout llKeypadLine2 = (LinearLayout)findViewById(R.id.ll_keypad_line2);
		LinearLayout llKeypadLine3 = (LinearLayout)findViewById(R.id.ll_keypad_line3);
		LinearLayout llKeypadLine4 = (LinearLayout)findViewById(R.id.ll_keypad_line4);
									
		// Without clearing, each layout switch would append a second set of keys to the rows.
		llKeypadLine1.removeAllViews();
		llKeypadLine2.removeAllViews();
		llKeypadLine3.removeAllViews();
		llKeypadLine4.removeAllViews();
		
		//10개 라인
		for(int i=0; i<10; i++) {
			// Row 0 buttons get ids 100000-100009 and are all plain keys.
			setMargin(llKeypadLine1, setBtn(0, KEY_ID+i, getBtnStr(0, i), getBtnTag(0, i)));
		}
		
		//9개 라인
		for(int i=0; i<9; i++) {
			setMargin(llKeypadLine2, setBtn(0, (KEY_ID+100)+i, getBtnStr(1,i), getBtnTag(1, i)));
		}
		
		//9개 라인
		for(int i=0; i<9; i++) {
			
			// Column 0 of row 2 is the mode key. In the letter layouts it shows the table label as
			// a shift key. Numeric shows "#^&" and punctuation shows "123", both in the function2
			// style.
			if(i == 0) {							//첫번째 키 BTN 설정1       -  기능버튼
				
				switch(Type) {
				case KEYBOARD_NUMERIC : // 숫자키 일때
					setMargin(llKeypadLine3, setBtn(KEY_TYPE_FUNCTION2, (KEY_ID+200)+i, "#^&", getBtnTag(2,i)));
					break;
					
				case KEYBOARD_LOWER : //소문자키 일때
					setMargin(llKeypadLine3, setBtn(KEY_TYPE_SHIFT_UP, (KEY_ID+200)+i, getBtnStr(2,i), getBtnTag(2,i)));
					break;
					
				case KEYBOARD_UPPER : //대문자키 일때
					setMargin(llKeypadLine3, setBtn(KEY_TYPE_SHIFT_DOWN, (KEY_ID+200)+i, getBtnStr(2,i), getBtnTag(2,i)));
				    break;
				    
				case KEYBOARD_PUNCTUATION : // 특수키 일때
					setMargin(llKeypadLine3, setBtn(KEY_TYPE_FUNCTION2, (KEY_ID+200)+i, "123", getBtnTag(2,i)));
					break;
				}
			}
			else {
				if(i == 8) {					//마지막 키 BTN 설정 2     - 기능 버튼
					// Column 8 of row 2 (id 100208) is always del, whatever the table holds there.
					setMargin(llKeypadLine3, setBtn(KEY_TYPE_DEL, (KEY_ID+200)+i, "del", getBtnTag(2,i)));
				}
				else {
					setMargin(llKeypadLine3, setBtn(0, (KEY_ID+200)+i, getBtnStr(2, i), getBtnTag(2,i)));
				}
			}
		}
		
		//7개 라인
		for(int i=0; i<7; i++) {
			
			// Row 3 has fixed keys at columns 0 (123/abc switch, id 100300), 3 (space, 100303) and
			// 6 (enter, 100306). Columns 1, 2, 4 and 5 are plain keys from the table.
			if(i == 0) {						//첫번째 키 BTN 설정1       - 기능 버튼
				
				if(keyboardType == KEYBOARD_LOWER || keyboardType == KEYBOARD_UPPER)
					setMargin(llKeypadLine4, setBtn(KEY_TYPE_FUNCTION1, (KEY_ID+300)+i, "123", getBtnTag(3, i)));
				else
					setMargin(llKeypadLine4, setBtn(KEY_TYPE_FUNCTION1, (KEY_ID+300)+i, "abc", getBtnTag(3, i)));
				
			}
			else {
				if(i == 3) {					//네번째 키 BTN 설정2      - SPACE BAR 버튼
					setMargin(llKeypadLine4, setBtn(KEY_TYPE_SPACEBAR, (KEY_ID+300)+i, " ", getBtnTag(3, i)));
				}
				else {
					if(i == 6) {				//마지막 키 BTN 설정3 - 기능 버튼
						setMargin(llKeypadLine4, setBtn(KEY_TYPE_ENTER, (KEY_ID+300)+i, "enter  ", getBtnTag(3, i)));
					}
					else {
						setMargin(llKeypadLine4, setBtn(0, (KEY_ID+300)+i, getBtnStr(3,i), getBtnTag(3, i)));
					}
				}
			}
		}
    }
    
    /**
     * Adds btn to the row first, then swaps in new parameters that keep btn's width and height and
     * add 2-pixel left and right margins.
     */
    private void setMargin(LinearLayout get_view_group_id, Button btn)
    {
    	get_view_group_id.addView(btn);
		// A new object is built because btn still holds one of the shared keytype* instances;
		// setting margins on that instance directly would change every key that uses it.
		MarginLayoutParams lp = new MarginLayoutParams(btn.getLayoutParams());
		lp.setMargins(2,0,2,0);//l,t,r,b
		btn.setLayoutParams(new LinearLayout.LayoutParams(lp));
    }
    
    
    /**
     * Looks up the label at row x, column y in the table of the current keyboardType. If the type
     * is none of the four, it returns null.
     */
    private String getBtnStr(int x, int y){
	   
    	String str = null;
    	
    	switch(keyboardType){
    	case KEYBOARD_LOWER: 
    		str = keyLower[x][y]; 
    		break;
    	case KEYBOARD_UPPER: 
    		str = keyUpper[x][y]; 
    		break;
    	case KEYBOARD_NUMERIC: 
    		str = keyNumeric[x][y]; 
    		break;
    	case KEYBOARD_PUNCTUATION: 
    		str = keyPunctuation[x][y]; 
    		break;
    	}
    	return str;
    }
    
    /**
     * Same lookup as getBtnStr, but in the tag table; it returns 0 when the type matches no case.
     */
    private int getBtnTag(int x, int y){

    	int tag = 0;
    	
    	switch(keyboardType){
    	case KEYBOARD_LOWER: 
    		tag = keyLowerId[x][y]; 
    		break;
    	case KEYBOARD_UPPER: 
    		tag = keyUpperId[x][y]; 
    		break;
    	case KEYBOARD_NUMERIC: 
    		tag = keyNumericId[x][y]; 
    		break;
    	case KEYBOARD_PUNCTUATION: 
    		tag = keyPunctuationId[x][y]; 
    		break;
    	}
    	return tag;
    }
    
    /**
     * Creates one key with the given id and tag and the text colour. The type picks the background
     * image, the shared width parameters and, for some function keys, the text size and padding;
     * every other type is treated as a plain key.
     */
    private Button setBtn(int type, int id, String value, int tag){

        // Every button, plain or function, gets the shared onTouch listener unless it is a plain
        // key tagged -1.
        Button btn = new Button(context.getApplicationContext());
        btn.setText(value);              //Btn Text
        btn.setTag(tag);                 //저장할 Tag ID 값  
        btn.setId(id);
        btn.setTypeface(faceCommon);
        btn.setTextColor(getResources().getColor(R.color.light_gray));
        
        //default key는 tag가 -1 임.
        if(!(tag == -1 && type == KEY_TYPE_KEY))
        	btn.setOnTouchListener(this);
 
        // This scaled size is applied only to del, the two function keys and enter.
        float textsize = ClassCommon.getScaleTextSize(context.getApplicationContext(), 
        		Float.valueOf(context.getString(R.string.keypad_funtion_key_1)));
        
        if(type != KEY_TYPE_KEY) {
        	
            switch(type) {
            case KEY_TYPE_SHIFT_DOWN:
            	btn.setBackgroundResource(R.drawable.sysui_keyboard_shiftdn_normal);
                btn.setLayoutParams(keytypeshift);    //Layout 변경
                break;
            case KEY_TYPE_SHIFT_UP:
            	btn.setBackgroundResource(R.drawable.sysui_keyboard_shiftup_normal);
                btn.setLayoutParams(keytypeshift);    //Layout 변경
                break;
            case KEY_TYPE_DEL:
            	btn.setPadding(10, 2, 0, 0);
            	btn.setBackgroundResource(R.drawable.sysui_keyboard_delete_normal);
                btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, textsize);
                btn.setLayoutParams(keytypeshift);    //Layout 변경
                break;
            case KEY_TYPE_FUNCTION1:
            	btn.setPadding(0, 2, 0, 0);
            	btn.setBackgroundResource(R.drawable.sysui_keyboard_function1_normal);
                btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, textsize);
                btn.setLayoutParams(keytypeenter);    //Layout 변경
                break;
            case KEY_TYPE_FUNCTION2:
            	btn.setPadding(0, 2, 0, 0);
            	btn.setBackgroundResource(R.drawable.sysui_keyboard_function2_normal);
                btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, textsize);
                btn.setLayoutParams(keytypeshift);    	 //Layout 변경
                break;
            case KEY_TYPE_SPACEBAR:
            	btn.setBackgroundResource(R.drawable.sysui_keyboard_space_normal);
                btn.setLayoutParams(keytypespace);       //Layout 변경
                break;
            case KEY_TYPE_ENTER:
            	btn.setPadding(0, 2, 10, 0);
            	btn.setBackgroundResource(R.drawable.sysui_keyboard_enter_normal);
                btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, textsize);
                btn.setLayoutParams(keytypeenter);       //Layout 변경
                break;
            }
        }
        else {
        	// Plain keys need a non-null value, since its length is read below.
        	btn.setBackgroundResource(R.drawable.sysui_keyboard_key_normal);
        	
        	// 3글자 이상이면 앞 3글자만 표시
        	if (value.length() <= 2)
        	{
        		btn.setTextSize(ClassCommon.getScaleTextSize(context.getApplicationContext(),
                		Float.valueOf(context.getString(R.string.keypad_default_key_1))));
        	}
        	else
        	{
        		// Labels longer than two characters use the second text size and show at most
        		// three characters, e.g. "shift" becomes "shi"; a three-letter label is shown
        		// whole.
        		String st = value.substring(0, 3);
        		btn.setText(st);
        		btn.setTextSize(ClassCommon.getScaleTextSize(context.getApplicationContext(),
                		Float.valueOf(context.getString(R.string.keypad_default_key_2))));
        	}
            btn.setLayoutParams(keytype);
        }
        return btn;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) { //모든 키
    	// Handles every key and always consumes the event. The view id tells which key was
    	// touched, and keyboardType decides what the shared keys do.
    	final int id = v.getId();
    	
    	Button btn = null;
    	Integer tag = null;
    	
    	switch(id) {
    	//하단부 부분
    	case KEY_ID + 200:    // SHIFT키
    		// The mode key's action follows the layout: lower goes to upper, upper goes to lower,
    		// numeric goes to punctuation and punctuation goes to numeric.
    		switch(keyboardType){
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
    	case KEY_ID + 208:    // 오른쪽 DEL키
    		onTouchFuntionKey(v, event, KEY_TYPE_DEL);
    		break;
    	case KEY_ID + 300:    // 아래쪽 abc(123)키
    		switch(keyboardType){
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
    	case KEY_ID + 303:    // Space키
    		onTouchFuntionKey(v, event, KEY_TYPE_SPACEBAR);
    		
    		// Space comes from a literal rather than the tables, so its character is added here on
    		// release.
    		if(event.getAction()==MotionEvent.ACTION_UP){
    			keyStr += " ";         //Space키는 Text array에 저장되지 않으므로 별도로 처리
    		}
    		break;
    	case KEY_ID + 306:    // Enter
    		onTouchFuntionKey(v, event, KEY_TYPE_ENTER);
    		break;
    	// The exit image swaps on press and release. Only the release is passed on to
    	// pMain.onTouch.
    	case R.id.ibtn_alpha_keyboard_exit:
	    	if (event.getAction() == MotionEvent.ACTION_DOWN) {
		    	//이미지를 클릭 시 이미지 변경
		    	exit.setImageResource(R.drawable.button_exit_press_land);
		    	return true;
	    	}
	    	else if(event.getAction() == MotionEvent.ACTION_UP) {
		    	//이미지를 클릭 시 이미지 변경
		    	exit.setImageResource(R.drawable.button_exit_normal_land);
		    	pMain.onTouch(v, event);
		    	return true;
	    	}
	    	break;
    		
    	// Any other id is a plain key. It is handed to pMain.onBtnTouch on every action, with its
    	// shown (possibly shortened) text and its tag.
    	default : //일반 키의 경우(문자열 및 데이터 처리 필요)
    		btn = (Button)v;
    		// The tag was stored as an int by setBtn and is read back through its string form.
    		tag = new Integer(v.getTag().toString());
    		
    		pMain.onBtnTouch(v, event, btn.getText().toString(), tag);
    		
    		if(event.getAction()==MotionEvent.ACTION_DOWN){
    			v.setBackgroundResource(R.drawable.sysui_keyboard_key_press);
    		}
    		else if(event.getAction()==MotionEvent.ACTION_CANCEL){
    			v.setBackgroundResource(R.drawable.sysui_keyboard_key_normal);
    		}
    		else if(event.getAction()==MotionEvent.ACTION_UP){
    			v.setBackgroundResource(R.drawable.sysui_keyboard_key_normal);
    			// Decodes the table position from the id: 100205/100-1000 = 2 and 100205%100 = 5,
    			// so row 2, column 5. The full table label is appended, not the shortened button
    			// text.
    			int x = v.getId()/100-1000;
    			int y = v.getId()%100;
    			keyStr += getBtnStr(x, y);  //일반적인 textview에 text 붙이기
    		}
    		break;
    	}
    	return true;
    }
	
	/**
	 * Swaps a function key's image for press, cancel and release, and switches the layout on
	 * release. It then reports the type to pMain.onBtnFunction; enter returns early and is not
	 * reported.
	 */
	private void onTouchFuntionKey(View v, MotionEvent event, int type){
		
		switch(type){
		case KEY_TYPE_SHIFT_DOWN:                         	//SHIFT_DOWN
			
			// When a pMain visibility flag is off, the break skips only the image and layout
			// change. pMain.onBtnFunction below is still called.
			if(!pMain.m_bVisibleLower)
				break;
			
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				v.setBackgroundResource(R.drawable.sysui_keyboard_shiftdn_press);
			}
			else if(event.getAction()==MotionEvent.ACTION_CANCEL){
				v.setBackgroundResource(R.drawable.sysui_keyboard_shiftdn_normal);
			}
			else if(event.getAction()==MotionEvent.ACTION_UP){
				v.setBackgroundResource(R.drawable.sysui_keyboard_shiftdn_normal);
				// setLayout replaces every button, including v, so v is no longer in the rows when
				// onBtnFunction receives it.
				setLayout(KEYBOARD_LOWER);
			}
			break;
		case KEY_TYPE_SHIFT_UP:                         	//SHIFT_UP
			
			if(!pMain.m_bVisibleUpper)
				break;
			
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				v.setBackgroundResource(R.drawable.sysui_keyboard_shiftup_press);
			}
			else if(event.getAction()==MotionEvent.ACTION_CANCEL){
				v.setBackgroundResource(R.drawable.sysui_keyboard_shiftup_normal);
			}
			else if(event.getAction()==MotionEvent.ACTION_UP){
				v.setBackgroundResource(R.drawable.sysui_keyboard_shiftup_normal);
				setLayout(KEYBOARD_UPPER);
			}
			break;
		case KEY_TYPE_DEL:                           		//DEL
			
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				v.setBackgroundResource(R.drawable.sysui_keyboard_delete_press);
			}
			else if(event.getAction()==MotionEvent.ACTION_CANCEL){
				v.setBackgroundResource(R.drawable.sysui_keyboard_delete_normal);
			}
			else if(event.getAction()==MotionEvent.ACTION_UP){
				v.setBackgroundResource(R.drawable.sysui_keyboard_delete_normal);
				if(keyStr.length()>0){
					keyStr = keyStr.substring(0, keyStr.length()-1);
				}
			}
			break;
		case KEY_TYPE_123:                    		//숫자 변경
			
			if(!pMain.m_bVisibleNumber)
				break;
			
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				// KEY_TYPE_123 comes from the function2-styled mode key in punctuation, and from
				// the function1-styled bottom key in the letter layouts. The image family matches
				// the key that was touched.
				if(keyboardType != KEYBOARD_PUNCTUATION)
					v.setBackgroundResource(R.drawable.sysui_keyboard_function1_press);
				else
					v.setBackgroundResource(R.drawable.sysui_keyboard_function2_press);
			}
			else if(event.getAction()==MotionEvent.ACTION_CANCEL){
				if(keyboardType != KEYBOARD_PUNCTUATION)
					v.setBackgroundResource(R.drawable.sysui_keyboard_function1_normal);
				else
					v.setBackgroundResource(R.drawable.sysui_keyboard_function2_normal);
			}
			else if(event.getAction()==MotionEvent.ACTION_UP){
				if(keyboardType != KEYBOARD_PUNCTUATION)
					v.setBackgroundResource(R.drawable.sysui_keyboard_function1_normal);
				else
					v.setBackgroundResource(R.drawable.sysui_keyboard_function2_normal);
				setLayout(KEYBOARD_NUMERIC);
			}
			break;
		case KEY_TYPE_ABC:                    		// 알파벳 변경
			
			if(!pMain.m_bVisibleLower)
				break;
			
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				v.setBackgroundResource(R.drawable.sysui_keyboard_function1_press);
			}
			else if(event.getAction()==MotionEvent.ACTION_CANCEL){
				v.setBackgroundResource(R.drawable.sysui_keyboard_function1_normal);
			}
			else if(event.getAction()==MotionEvent.ACTION_UP){
				v.setBackgroundResource(R.drawable.sysui_keyboard_function1_normal);
				setLayout(KEYBOARD_LOWER);
			}
			break;
		case KEY_TYPE_PUNCTUATION:                			// 특수문자 변경
			
			if(!pMain.m_bVisibleSymbol)
				break;
				
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				v.setBackgroundResource(R.drawable.sysui_keyboard_function2_press);
			}
			else if(event.getAction()==MotionEvent.ACTION_CANCEL){
				v.setBackgroundResource(R.drawable.sysui_keyboard_function2_normal);
			}
			else if(event.getAction()==MotionEvent.ACTION_UP){
				v.setBackgroundResource(R.drawable.sysui_keyboard_function2_normal);
				setLayout(KEYBOARD_PUNCTUATION);
			}
			break;
		case KEY_TYPE_SPACEBAR:                				// Space Bar키
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				v.setBackgroundResource(R.drawable.sysui_keyboard_space_press);
			}
			else if(event.getAction()==MotionEvent.ACTION_CANCEL){
				v.setBackgroundResource(R.drawable.sysui_keyboard_space_normal);
			}
			else if(event.getAction()==MotionEvent.ACTION_UP){
				v.setBackgroundResource(R.drawable.sysui_keyboard_space_normal);
			}
			break;
		case KEY_TYPE_ENTER:                				// Enter키 (onBtnFunction 호출 안 함)
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				v.setBackgroundResource(R.drawable.sysui_keyboard_enter_press);
			}
			else if(event.getAction()==MotionEvent.ACTION_CANCEL){
				v.setBackgroundResource(R.drawable.sysui_keyboard_enter_normal);
			}
			else if(event.getAction()==MotionEvent.ACTION_UP){
				v.setBackgroundResource(R.drawable.sysui_keyboard_enter_normal);
			}
			// Enter returns here, so it is the one type that does not reach pMain.onBtnFunction.
			return;
		}
		
		pMain.onBtnFunction(v, event, type);
	}
	
	/**
	 * Stores the table pair for one layout. An unknown type is ignored. The arrays are kept as
	 * passed and read again on every setLayout.
	 */
	public void setKeyboard(int keyboardType, String[][] key, int[][] keyId) {
		
		switch(keyboardType){
    	case KEYBOARD_LOWER: 
        	keyLower = key;
        	keyLowerId = keyId;
    		break;
    	case KEYBOARD_UPPER: 
        	keyUpper = key;
        	keyUpperId = keyId;
    		break;
    	case KEYBOARD_NUMERIC: 
        	keyNumeric = key;
        	keyNumericId = keyId;
    		break;
    	case KEYBOARD_PUNCTUATION: 
        	keyPunctuation = key;
        	keyPunctuationId = keyId;
    		break;
    	}
	}
}
