/*
 * Implements a popup on-screen text keyboard as a fragment: four rows of buttons are built at
 * runtime from string tables, typed text is kept in keyStr and shown in a TextView, and Enter or
 * the exit button hands a string to an OnKeyboardListener. Each button id encodes its place as
 * KEY_ID + row*100 + column, so onTouch can decode a pressed id back into the table cell of the
 * current mode (lower, upper, numeric, punctuation) and append its label. Mode keys call
 * setLayout, which clears and rebuilds every row using the width params that init derives from
 * setLayoutParams. A single-thread scheduler posts a one-second tick to the main thread that
 * counts idle seconds and calls quit at the timeout; dispatchTouchEvent resets the count, and
 * onResume and onPause start and stop the timer. Holding delete repeats removal through the
 * UIHandler message loop.
 */
package com.bratevo.tcandroid.custom.keyboard;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.viewtype.ActionType;
import com.bratevo.tcandroid.viewtype.EventFragment;
import com.bratevo.tcandroid.viewtype.ViewType;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Also listens to its own buttons' touches; every generated key and the exit button route through
 * onTouch.
 */
public class TCKeyboard extends EventFragment implements OnTouchListener {

	/**
	 * Drives delete-key auto-repeat; created in onAttach and cleared of pending messages in
	 * onDetach, so it is null before attach.
	 */
	private TCKeyboard.UIHandler mHandlerDelete;

	/**
	 * (member) View
	 */
	public View		mRoot;

	/**
	 * (member) String
	 */
	private String	keyboardKey[][] =
			{	{"q", "w", "e", "r", "t", "y", "u", "i", "o", "p"},
				{"a", "s", "d", "f", "g", "h", "j", "k", "l"},
				{"", "z", "x", "c", "v", "b", "n", "m", ""},
				{"123", "@", "/", " ", ":", ".", "Enter"} };
	/**
	 * Same shape as the letter table (rows of 10, 9, 9, 7, matching the loops in setLayout), so
	 * getBtnStr indexes any mode with one row and column pair; "#^&" at [2][0] labels the key that
	 * switches to punctuation.
	 */
	private String	keyboardNumeric[][] =
			{	{"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"},
				{"-", "+", "=", "(", ")", "$", "&", "*", "\""},
				{"#^&", "_", ",", ";", "?", "!", "%", "'", ""},
				{"abc", "@", "/", " ", ":", ".", "Enter"} };
	/**
	 * Its [2][0] "123" labels the key that returns to numeric; [3][3] is empty, but setLayout
	 * always labels the spacebar with a space.
	 */
	private String	keyboardPunctuation[][] =
			{	{"[", "]", "{", "}", "<", ">", "^", "`", "#", "•"},
				{"-", "\\", "|", "~", "¤", "￠", "€", "₤", "￥"},
				{"123", "_", ",", ";", "?", "!", "%", "'", ""},
				{"abc", "@", "/", "", ":", ".", "Enter"} };

	/**
	 * Keyboard modes stored in keyboardType and read from mData under KEY_TYPE; getBtnStr has
	 * labels only for the first four, and KEYBOARD_NORMAL selects the letter table in
	 * setKeyboardText.
	 */
	public static final int			KEYBOARD_LOWER			= 0;
	public static final int			KEYBOARD_UPPER			= 1;
	public static final int			KEYBOARD_NUMERIC		= 2;
	public static final int			KEYBOARD_PUNCTUATION	= 3;
	public static final int			KEYBOARD_NORMAL			= 4;
	/**
	 * Keys of the mData bundle read in onCreateView and startTimer.
	 */
	public static final String		KEY_SELECTED		    = "selected";
	public static final String		KEY_TIMEOUT				= "timeout";
	public static final String		KEY_TYPE				= "type";
	public static final String		KEY_INPUTTEXT			= "InputText";
	/**
	 * Base of generated button ids: KEY_ID + row*100 + column, so row 3 column 6 (Enter) is
	 * 100306.
	 */
	private static final int		KEY_ID					= 100000;
	/**
	 * Button kinds that choose background and width in setBtn and the branch taken in
	 * onTouchFuntionKey.
	 */
	private static final int		KEY_TYPE_KEY			= 0;
	private static final int		KEY_TYPE_SHIFT_DOWN		= 2;
	private static final int		KEY_TYPE_SHIFT_UP		= 3;
	private static final int		KEY_TYPE_DEL			= 4;
	private static final int		KEY_TYPE_FUNCTION1		= 5;
	private static final int		KEY_TYPE_FUNCTION2		= 6;
	private static final int		KEY_TYPE_SPACEBAR		= 7;
	private static final int		KEY_TYPE_GO				= 8;
	private static final int		KEY_TYPE_ABC			= 9;
	private static final int		KEY_TYPE_123			= 10;
	private static final int		KEY_TYPE_PUNCTUATION	= 11;

	/**
	 * Width params shared by every button of one kind; init recreates them for the current
	 * orientation before setLayout builds buttons.
	 */
	public LinearLayout.LayoutParams	keytype			= null;
	public LinearLayout.LayoutParams	keytypeshift	= null;
	public LinearLayout.LayoutParams	keytypeenter	= null;
	public LinearLayout.LayoutParams	keytypespace	= null;
	/**
	 * Keyboard width in px, set by setLayoutParams and used by init to size keys.
	 */
	public int							width			= 0;

	/**
	 * (member) TextView
	 */
	private TextView	text					= null;
	
	/**
	 * (member) Int
	 */
	private int			keyboardType			= KEYBOARD_LOWER;
	
	/**
	 * (member) String
	 */
	private String		keyStr					= "";

	/**
	 * Shown in the second title line by setEditTitle; read from mData under KEY_SELECTED.
	 */
	public String		selectedCate			= null;

	/**
	 * (member) boolean
	 */
	private boolean		isDelKeyDown			= false;

	/**
	 * (member) Timer
	 */
	private Timer			timer				= null;
	/**
	 * Idle-timeout scheduler; non-null only between startTimer and stopTimer, and each tick
	 * compares it with the instance it captured.
	 */
	private ScheduledExecutorService	m_timer	= null;
	/**
	 * Idle seconds before quit, from KEY_TIMEOUT with 30 as default; -1 means no timer is started.
	 */
	private int				m_nTimeout			= -1;
	/**
	 * Idle seconds counted on the main thread; reset by dispatchTouchEvent and by stopTimer.
	 */
	private int				m_iCloseCount		= 0;
	/**
	 * True only while onConfigurationChanged rebuilds the view; onTouch consumes events during
	 * that time.
	 */
	public boolean							isConfigurationChanged = false;

	/**
	 * (member) Listener
	 */
	private OnKeyboardListener	mOnKeyboardListener	= null;


	/**
	 * (method) 생성자
	 */
	public TCKeyboard() {
		super(ViewType.POPUP_D_ADD, ActionType.KEYBOARD);
	}

	public void setOnKeyboardListener(OnKeyboardListener listener) {
		mOnKeyboardListener = listener;
	}
	/**
	 * Each touch passed here restarts the idle countdown that the timer tick compares with
	 * m_nTimeout.
	 */
	@Override
	public void dispatchTouchEvent(MotionEvent ev) {
		m_iCloseCount = 0;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The no-argument Handler binds to the looper of the thread running onAttach, so delete
		// repeats run on that thread.
		mHandlerDelete = new TCKeyboard.UIHandler();
	}

	@Override
	public void onDetach() {
		super.onDetach();
        // Drops pending delete-repeat messages so no deletion runs after detach.
        if (mHandlerDelete != null) mHandlerDelete.removeCallbacksAndMessages(null);
	}

	private void populateViewForOrientation(LayoutInflater inflater, ViewGroup view) {
		// Clearing first keeps a rebuild after rotation from stacking a second keyboard layout in
		// the container; init then resizes and redraws for the current orientation.
		view.removeAllViewsInLayout();
		mRoot = inflater.inflate(R.layout.snp2_module_keyboard, view);
		init();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		keyboardType = KEYBOARD_LOWER;

		FrameLayout view = new FrameLayout(getActivity());
		// Consumes every touch on the popup background so it does not reach views behind the
		// popup.
		view.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		populateViewForOrientation(inflater, view);

		// With no mData the keyboard opens in lower case with empty text and no category title.
		if(mData != null){
			selectedCate = mData.getString(KEY_SELECTED);
			int nType = mData.getInt(KEY_TYPE, KEYBOARD_LOWER);
			keyboardType = nType;
			String inputText = mData.getString(KEY_INPUTTEXT);
			// Empty or null input keeps the existing keyStr.
			if(!TextUtils.isEmpty(inputText))
				keyStr = inputText;
		}
		// This second init applies the mode and text read from mData; the one inside
		// populateViewForOrientation ran with the defaults.
		init();

		return view;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		isConfigurationChanged = true;
		// getView() is the FrameLayout returned by onCreateView, so the new layout goes into the
		// same container; keyStr and keyboardType carry over because they are fields.
		populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup)getView());
		isConfigurationChanged = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The timer runs only while resumed; onPause stops it and resets the count.
		startTimer();
	}

	@Override
	public void onPause() {
		super.onPause();
		stopTimer();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mOnKeyboardListener != null) {
			// The listener hears onDestroy before the idle timer is stopped.
			mOnKeyboardListener.onDestroy();
		}
		stopTimer();
	}

	public void registerEvent() {
	}
	public void startTimer() {
		// Re-read on every start, so a missing bundle or key gives 30 seconds.
		m_nTimeout = mData != null ? mData.getInt(KEY_TIMEOUT,30) : 30;
		// The null check stops a second scheduler when startTimer runs while one is active.
		if(m_timer ==null && m_nTimeout != -1){
			m_timer = Executors.newScheduledThreadPool(1);
			final ScheduledExecutorService current = m_timer;
			final Handler uiHandler = new Handler(Looper.getMainLooper());
			final Runnable tick = new Runnable(){
				@Override
				public void run() {
					// A tick posted before stopTimer, or by an earlier scheduler, can still reach
					// the main thread; comparing with the captured executor makes it a no-op.
					if (m_timer != current) return;
					log.print("timer m_iCloaseCount: "+m_iCloseCount+", m_nTimeout : "+ m_nTimeout);
					// Example with timeout 30: the first tick at 0 s sees count 0, the count
					// reaches 30 before the 31st tick at about 30 s, and that tick quits; timeout
					// 0 quits on the first tick.
					if(m_nTimeout<=m_iCloseCount) {
						try {
							quit();
							return;
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					m_iCloseCount++;
				}
			};
			Runnable task = new Runnable(){
				@Override
				public void run() {
					// Runs on the scheduler thread, so counting and quit are handed to the main
					// looper.
					uiHandler.post(tick);
				}
			};
			// The first tick runs at once, then one runs every 1000 ms, each handed to the main thread.
			m_timer.scheduleAtFixedRate(task, 0, 1*1000,
					TimeUnit.MILLISECONDS);
		}
	}

	public void stopTimer() {
		try {
			if(m_timer != null) {
				// shutdown stops further scheduled runs; nulling the field makes ticks already
				// posted fail their identity check.
				m_timer.shutdown();
				m_timer = null;
			}
			// Resetting here means a resumed keyboard starts its countdown from zero.
			m_iCloseCount = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setLayoutParams() {
		// Returns early if the layout lacks this view, leaving width at its previous value.
		View view = mRoot.findViewById(R.id.theme_keyboard);
		if(view == null) return;

		//표준 해상도 기준 width값 비율 조정
		width =  (int) (TCApp.getWidth()*861.0/TCApp.REFERENCE_WIDTH);
		// Landscape height scales the 388 reference height by app width over REFERENCE_WIDTH, as
		// width does with 861.
		int height = (int) (TCApp.getWidth()*388.0/TCApp.REFERENCE_WIDTH);

		// S : Portrait ######################################################################################
		if (!TCApp.isOrientationLandscape()) {
			// height keeps the 1200x780 ratio
			width = TCApp.getDeviceWidth();
			// Example: device width 1080 gives height 1080*780/1200 = 702.
			height = (int) (width * 780.0F / 1200.0F);
		}
		// E : Portrait ######################################################################################

		log.print("setLayoutParams");

		ViewGroup.LayoutParams param = view.getLayoutParams();
		// Existing params are changed in place; otherwise new ones with the computed size are set.
		if (param == null)
			view.setLayoutParams(new ViewGroup.LayoutParams(width,height));
		else {
			param.width = width;
			param.height = height;
		}
	}

	public void init() {
		// Must run first: the key widths below are derived from the width it computes.
		setLayoutParams();

		if(TCApp.isOrientationLandscape())
		{
			int singleCellWidthReference = 118;
			// Each step truncates. Example width 1180: keyWidth 1180*113/118/10 = 113, shift
			// 113*152/102 = 168, enter 113*187/102 = 207, space 113*235/102 = 260.
			int keyWidth = width*113/singleCellWidthReference/10;
			keytype 	= new LinearLayout.LayoutParams(keyWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			keytypeshift = new LinearLayout.LayoutParams((keyWidth*152)/102,LinearLayout.LayoutParams.MATCH_PARENT);
			keytypeenter = new LinearLayout.LayoutParams((keyWidth*187)/102,LinearLayout.LayoutParams.MATCH_PARENT);
			keytypespace = new LinearLayout.LayoutParams((keyWidth*235)/102,LinearLayout.LayoutParams.MATCH_PARENT);
		}
		else
		{
			int singleCellWidthReference = 100;
			// Portrait example width 1000: keyWidth 1000*98/100/10 = 98, shift 98*107/71 = 147,
			// enter 98*122/71 = 168, space 98*185/71 = 255.
			int keyWidth = width*98/singleCellWidthReference/10;
			keytype 	= new LinearLayout.LayoutParams(keyWidth,LinearLayout.LayoutParams.MATCH_PARENT);
			keytypeshift = new LinearLayout.LayoutParams((keyWidth*107)/71,LinearLayout.LayoutParams.MATCH_PARENT);
			keytypeenter = new LinearLayout.LayoutParams((keyWidth*122)/71,LinearLayout.LayoutParams.MATCH_PARENT);
			keytypespace = new LinearLayout.LayoutParams((keyWidth*185)/71,LinearLayout.LayoutParams.MATCH_PARENT);
		}

		// Relies on mRoot already holding the inflated layout; setting keyStr here shows the kept
		// text after a rebuild.
		text = (TextView)mRoot.findViewById(R.id.tv_text);
		text.setTypeface(mFontBold);		
		text.setTextColor(this.getResources().getColor(R.color.yellow));		
		text.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.keypad_text_1))));
		text.setText(keyStr);

		registerEvent();
		// Builds the key rows for the current keyboardType, then clears the first title and shows
		// selectedCate in the second.
		showKeyboard();
		setEditTitle("");
	}

	@Override
	public void updateView() {
	}

	public void showKeyboard() {		
		setLayout(keyboardType);
	}

	private void setLayout(int type) {
		// Stored first because getBtnStr and the row-3 key choice below both read keyboardType.
		keyboardType = type;
		
		// The exit button lives in the inflated layout, so it is rebound on each rebuild.
		ImageButton ibtn = (ImageButton) mRoot.findViewById(R.id.ibtn_exit);
		ibtn.setImageResource(R.drawable.selector_button_exit);
		ibtn.setOnTouchListener(this);
		
		LinearLayout line1 = (LinearLayout) mRoot.findViewById(R.id.ll_keypad_line1);
		LinearLayout line2 = (LinearLayout) mRoot.findViewById(R.id.ll_keypad_line2);
		LinearLayout line3 = (LinearLayout) mRoot.findViewById(R.id.ll_keypad_line3);
		LinearLayout line4 = (LinearLayout) mRoot.findViewById(R.id.ll_keypad_line4);
		
		// Rows are emptied so a mode switch replaces the previous buttons instead of appending to
		// them.
		line1.removeAllViews();
		line2.removeAllViews();
		line3.removeAllViews();
		line4.removeAllViews();
		
		for (int i = 0; i < 10; i++) {
			Button btn = setBtn(KEY_TYPE_KEY, KEY_ID + i, getBtnStr(0, i));
			setMargin(line1, btn);
		}
		
		for (int i = 0; i < 9; i++) {
			Button btn = setBtn(KEY_TYPE_KEY, KEY_ID + 100 + i, getBtnStr(1, i));
			setMargin(line2, btn);
		}
		
		for (int i = 0; i < 9; i++) {
			Button btn;
			// Column 0 of row 3 becomes shift in letter modes and a function key in numeric or
			// punctuation mode; column 8 is always delete, labelled from the table cell.
			if (i == 0)
			{
				int keyType = KEY_TYPE_KEY;
				switch (keyboardType)
				{
					case KEYBOARD_LOWER:		keyType = KEY_TYPE_SHIFT_UP; break;
					case KEYBOARD_UPPER:		keyType = KEY_TYPE_SHIFT_DOWN; break;
					case KEYBOARD_NUMERIC:
					case KEYBOARD_PUNCTUATION:	keyType = KEY_TYPE_FUNCTION2; break;
				}
				btn = setBtn(keyType, KEY_ID + 200 + i, getBtnStr(2, i));
			}
			else if (i == 8)
				btn = setBtn(KEY_TYPE_DEL, KEY_ID + 200 + i, getBtnStr(2, i));
			else
				btn = setBtn(KEY_TYPE_KEY, KEY_ID + 200 + i, getBtnStr(2, i));
			
			setMargin(line3, btn);
		}
		
		// Row 4: column 0 toggles between letters and numbers, column 3 is the spacebar whose
		// label ignores the table, column 6 is Enter; the rest type their label.
		for (int i = 0; i < 7; i++) {
			Button btn;
			if (i == 0)
				btn = setBtn(KEY_TYPE_FUNCTION1, KEY_ID + 300 + i, getBtnStr(3, i));
			else if (i == 3)
				btn = setBtn(KEY_TYPE_SPACEBAR, KEY_ID + 300 + i, " ");
			else if (i == 6)
				btn = setBtn(KEY_TYPE_GO, KEY_ID + 300 + i, getBtnStr(3, i));
			else
				btn = setBtn(KEY_TYPE_KEY, KEY_ID + 300 + i, getBtnStr(3, i));

			setMargin(line4, btn);
		}
	}

	/**
	 * Adds first, then reads the params; the cast holds because setBtn gives each button a
	 * LinearLayout.LayoutParams, and since those are shared per kind, the margins land on the
	 * shared object.
	 */
	private void setMargin(LinearLayout layout, Button btn) {
		layout.addView(btn);
		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) btn.getLayoutParams();
		param.topMargin = 2;
		param.bottomMargin = 2;
	}
		
	/**
	 * Returns the label for a row and column in the current mode; any other mode value gives null.
	 */
	private String getBtnStr(int row, int num) {
		switch (this.keyboardType) {
		case KEYBOARD_LOWER:
			return keyboardKey[row][num];

		case KEYBOARD_UPPER:
			// Upper case keeps the row-3 delete cell and the Enter label as written and
			// upper-cases the rest, so "q" becomes "Q".
			if ((row == 2 && num == 8) || (row == 3 && num == 6))
				return keyboardKey[row][num];
            else
                return String.valueOf(keyboardKey[row][num].toUpperCase());

		case KEYBOARD_NUMERIC:
			return keyboardNumeric[row][num];

		case KEYBOARD_PUNCTUATION:
			return keyboardPunctuation[row][num];
		}
		return null;
	}
	
	private Button setBtn(int type, int id, String text) {
		// 버튼
		final Button button = new Button(getActivity());
		button.setText(text);
		button.setId(id);
		// 버튼 텍스트 폰트
		button.setTypeface(mFontNormal);
		button.setTextColor(mApp.getResources().getColor(R.color.light_gray));
		// keep key labels as given (no automatic all-caps)
		button.setTransformationMethod(null);

		button.setOnTouchListener(this);
		float fontfuntionky = ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.keypad_funtion_key_1)));
		switch(type)
		{
		case KEY_TYPE_KEY:			
			button.setBackgroundResource(R.drawable.selector_sysui_keyboard_key);
			button.setPadding(0, 0, 0, 0);
			button.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.keypad_default_key_1))));
			button.setLayoutParams(keytype);
			break;
		case KEY_TYPE_SHIFT_UP:
			button.setBackgroundResource(R.drawable.selector_sysui_keyboard_shiftup);
			button.setLayoutParams(keytypeshift);
			break;
		case KEY_TYPE_SHIFT_DOWN:
			button.setBackgroundResource(R.drawable.selector_sysui_keyboard_shiftdn);
			button.setLayoutParams(keytypeshift);
			break;
		case KEY_TYPE_DEL:
			button.setPadding(10, 2, 0, 0);
			button.setBackgroundResource(R.drawable.selector_sysui_keyboard_delete);
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontfuntionky);
			// Delete takes the shift width, as does the row-3 function key below.
			button.setLayoutParams(keytypeshift);
			break;
		case KEY_TYPE_FUNCTION1:
			button.setPadding(0, 2, 0, 0);
			button.setBackgroundResource(R.drawable.selector_sysui_keyboard_function1);
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontfuntionky);
			button.setLayoutParams(keytypeenter);
			break;
		case KEY_TYPE_FUNCTION2:
			button.setPadding(0, 2, 0, 0);
			button.setBackgroundResource(R.drawable.selector_sysui_keyboard_function2);
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontfuntionky);
			button.setLayoutParams(keytypeshift);
			break;
		case KEY_TYPE_SPACEBAR:
			button.setBackgroundResource(R.drawable.selector_sysui_keyboard_space);
			button.setLayoutParams(keytypespace);
			break;
		case KEY_TYPE_GO:
			// Enter's right padding: landscape reads it from a string resource, portrait uses 40
			// dp at medium density or lower and 20 dp otherwise.
			int nRight = 0;
			if (TCApp.isOrientationLandscape())
				nRight = Integer.valueOf(getString(R.string.keypad_enter_right_padding));
			else if (TCApp.getDensityDpi() <= DisplayMetrics.DENSITY_MEDIUM)
				nRight = (int)ClassCommon.dpChangeToPx(40);
			else
				nRight = (int)ClassCommon.dpChangeToPx(20);
		    button.setPadding(0, 2, nRight, 0);
			button.setBackgroundResource(R.drawable.selector_sysui_keyboard_enter);
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontfuntionky);
			button.setLayoutParams(keytypeenter);
			break;
		}

		return button;
	}
	
	private void onTouchFuntionKey(View v, MotionEvent event, int type) {
		// Beeps on ACTION_UP for every type; mode changes act on ACTION_UP, while delete also
		// starts its repeat on ACTION_DOWN.
		osTouchEnter(v, event);
		switch (type) {
		case KEY_TYPE_SHIFT_UP:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {

			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				setLayout(KEYBOARD_UPPER);
			}
			break;
			
		case KEY_TYPE_SHIFT_DOWN:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {

			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				setLayout(KEYBOARD_LOWER);
			}
			break;
			
		case KEY_TYPE_PUNCTUATION:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {

			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				setLayout(KEYBOARD_PUNCTUATION);
			}
			break;
			
		case KEY_TYPE_DEL:
			// A held delete waits 1000 ms, then UIHandler removes a character every 100 ms while
			// isDelKeyDown stays true.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				isDelKeyDown = true;
				mHandlerDelete.sendEmptyMessageDelayed(0, 1000);
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				isDelKeyDown = false;
				mHandlerDelete.removeMessages(0);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				isDelKeyDown = false;
				// Release cancels a pending repeat and removes one character; an empty keyStr is
				// left alone.
				mHandlerDelete.removeMessages(0);
				if (keyStr.length() > 0) {
					keyStr = keyStr.substring(0, keyStr.length() - 1);
					setEditText(keyStr);
				}
			}
			break;
			
		case KEY_TYPE_SPACEBAR:
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{

			}
			else if (event.getAction() == MotionEvent.ACTION_CANCEL)
			{

			}
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{

			}			
			break;
			
		case KEY_TYPE_GO:
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				
			}
			else if (event.getAction() == MotionEvent.ACTION_CANCEL)
			{

			}
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				// Passes the typed text to the listener; this branch does not close the keyboard.
				onGoKeyClick(keyStr);
			}			
			break;
			
		case KEY_TYPE_ABC:
			
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{

			}
			else if (event.getAction() == MotionEvent.ACTION_CANCEL)
			{

			}
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				setLayout(KEYBOARD_LOWER);
			}			
			break;

		case KEY_TYPE_123:
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				// KEY_TYPE_123 comes from two buttons: row 4 column 0 in letter modes, drawn with
				// function1 images, and row 3 column 0 in punctuation mode, drawn with function2
				// images, so the check picks the matching image.
				if(keyboardType != KEYBOARD_PUNCTUATION)
					v.setBackgroundResource(R.drawable.sysui_keyboard_function1_press);
				else
					v.setBackgroundResource(R.drawable.sysui_keyboard_function2_press);
			}
			else if (event.getAction() == MotionEvent.ACTION_CANCEL)
			{
				if(keyboardType != KEYBOARD_PUNCTUATION)
					v.setBackgroundResource(R.drawable.sysui_keyboard_function1_normal);
				else
					v.setBackgroundResource(R.drawable.selector_sysui_keyboard_function2);
			}	
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				if(keyboardType != KEYBOARD_PUNCTUATION)
					v.setBackgroundResource(R.drawable.sysui_keyboard_function1_normal);
				else
					v.setBackgroundResource(R.drawable.sysui_keyboard_function2_press);
				
				setLayout(KEYBOARD_NUMERIC);
			}			
			break;
			
		default:
			break;
		}
		
	}
	
	private void onDeleteKeyClick() {
		timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				mHandlerDelete.sendEmptyMessage(0);
				
			}
		};
		// 이벤트 발생 2초 후 등록된 타이머 실행
		timer.schedule(timerTask, 2000);		
	}
	

	public class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Messages arriving after release are ignored; repeating stops when the text is empty
			// or the key is up.
			if (isDelKeyDown) {
				if (keyStr.length() > 0) {
					// 하나씩 지움
					keyStr = keyStr.substring(0, keyStr.length() - 1);
					setEditText(keyStr);
					
					// 딜레이를 이용해 반복 호출
					mHandlerDelete.sendEmptyMessageDelayed(0, 100);
				}
			}
		}
	}
	
	@Override
	public void handleUIMessage(Message msg) {
		
	}

	@Override
	public void handleWorkThread(int type, Object param) {
		
	}

	public void setEditText(String text) {
		// 이전에 있던 텍스트 삭제
		keyStr = text;
		// Replaces keyStr wholly; callers pass the already edited string.
		this.text.setText(keyStr);
	}
	
	/**
	 * KEYBOARD_NORMAL replaces the letter table used by both lower and upper modes; a new table
	 * needs the row lengths setLayout loops over and shows on the next setLayout.
	 */
	public void setKeyboardText(int type, String text[][]) {
		switch(type) {
		case KEYBOARD_NORMAL:
			keyboardKey = text;
			break;
			
		case KEYBOARD_NUMERIC:
			keyboardNumeric = text;
			break;
			
		case KEYBOARD_PUNCTUATION:
			keyboardPunctuation = text;
			break;
		}
	}

	public void setEditTitle(String title) {
		// Title 1 gets the given text; title 2 shows selectedCate, or nothing when it is null.
		TextView title1 = (TextView)mRoot.findViewById(R.id.tv_title1);
		title1.setTypeface(mFontBold);
		title1.setText(title);
		title1.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.keypad_title_1))));
		
		TextView tv_title2 = (TextView)mRoot.findViewById(R.id.tv_title2);
		tv_title2.setTypeface(mFontNormal);
		String strTitle = "";
		if(selectedCate != null)
			strTitle += selectedCate;
		tv_title2.setText(strTitle);
		tv_title2.setTextSize(ClassCommon.getScaleTextSize(mApp, Float.valueOf(getString(R.string.keypad_title_1))));
	}
	// popup key event..
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try{
			// Swallows touches while the view is rebuilt after rotation.
			if(isConfigurationChanged==true)return true;
			// Exit: on release osTouch sends a fixed string to the listener and quits, then the
			// release beeps.
			if (v.getId() == R.id.ibtn_exit) 
			{
				ImageButton bt = (ImageButton) v;
				if (event.getAction() == MotionEvent.ACTION_DOWN) 
				{
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) 
				{				
				} else if (event.getAction() == MotionEvent.ACTION_UP) 
				{
					osTouch(v, event);
				}
					osTouchEnter(v, event);
				return false;
			}
			
			// Row and column keys fall into the first group, where row-3 columns 0 and 8 are
			// singled out; row 4 columns 0, 3 and 6 have their own cases.
			switch (v.getId()) {
				case KEY_ID:
				case KEY_ID + 1:
				case KEY_ID + 2:
				case KEY_ID + 3:
				case KEY_ID + 4:
				case KEY_ID + 5:
				case KEY_ID + 6:
				case KEY_ID + 7:
				case KEY_ID + 8:
				case KEY_ID + 9:
				case KEY_ID + 100:
				case KEY_ID + 101:
				case KEY_ID + 102:
				case KEY_ID + 103:
				case KEY_ID + 104:
				case KEY_ID + 105:
				case KEY_ID + 106:
				case KEY_ID + 107:
				case KEY_ID + 108:
				case KEY_ID + 200:
				case KEY_ID + 201:
				case KEY_ID + 202:
				case KEY_ID + 203:
				case KEY_ID + 204:
				case KEY_ID + 205:
				case KEY_ID + 206:
				case KEY_ID + 207:
				case KEY_ID + 208:
				case KEY_ID + 301:
				case KEY_ID + 302:
				case KEY_ID + 304:
				case KEY_ID + 305:
					if (v.getId() == KEY_ID + 200) {
						
						// Row 3 column 0: lower goes to upper, upper back to lower, numeric to
						// punctuation, punctuation to numeric.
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
						}
					} else if (v.getId() == KEY_ID + 208) {
						onTouchFuntionKey(v, event, KEY_TYPE_DEL);
					} else {
						if (event.getAction() == MotionEvent.ACTION_DOWN)
						{
						}
						else if (event.getAction() == MotionEvent.ACTION_CANCEL)
						{				
						}
						else if (event.getAction() == MotionEvent.ACTION_UP)
						{						
							// Decodes the id: 100205 gives row 100205/100 - 1000 = 2 and column 5,
							// which is "b" in lower mode.
							int row = v.getId()/100- 1000;
							int num = v.getId() % 100;
							keyStr = keyStr + getBtnStr(row, num);						
							setEditText(keyStr);
						}
						osTouchEnter(v, event);
					}
					
					break;
					
				case KEY_ID + 300:
					// Row 4 column 0 switches to numbers from letter modes and to lower-case
					// letters from numeric or punctuation.
					if ((keyboardType == KEYBOARD_LOWER) || (keyboardType == KEYBOARD_UPPER))
						onTouchFuntionKey(v, event, KEY_TYPE_123);
					else if ((keyboardType == KEYBOARD_NUMERIC) || (keyboardType == KEYBOARD_PUNCTUATION))
						onTouchFuntionKey(v, event, KEY_TYPE_ABC);
					break;
					
				case KEY_ID + 303:
					onTouchFuntionKey(v, event, KEY_TYPE_SPACEBAR);
					// The space is appended here, after onTouchFuntionKey has beeped, since its
					// spacebar branch does nothing itself.
					if (event.getAction() == MotionEvent.ACTION_UP)
					{
						keyStr = keyStr + " ";
						setEditText(keyStr);
					}
					break;
					
				case KEY_ID + 306:
					onTouchFuntionKey(v, event, KEY_TYPE_GO);
					break;

				// Any other id types its decoded label in the same way.
				default:
					if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
					}
					else if (event.getAction() == MotionEvent.ACTION_CANCEL)
					{				
					}
					else if (event.getAction() == MotionEvent.ACTION_UP)
					{						
						int row = v.getId()/100- 1000;
						int num = v.getId() % 100;
						keyStr = keyStr + getBtnStr(row, num);						
						setEditText(keyStr);
					}
					osTouchEnter(v, event);
					break;
			}
			// False leaves the event unconsumed so the button's own handling, including pressed
			// drawables, still runs; an exception also yields false.
			return false;
		} catch (Exception ex) {
			return false;
		}
	}
	public void osTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.ibtn_exit && event.getAction() == MotionEvent.ACTION_UP) {
			// The listener receives this fixed string instead of keyStr before the fragment
			// closes.
			onGoKeyClick("R.id.ibtn_exit");
			quit();
		}
	}
	public void osTouchEnter(View v, MotionEvent event) {
		// Beeps only on release; other actions do nothing.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			mCore.PlayBeep();
		} else
			return;
	}
	public void onGoKeyClick(String text) {
		log.print("onGoKeyClick() "+text);
		// Without a listener, Enter and exit deliver nothing.
		if (mOnKeyboardListener == null)
			return;

		mOnKeyboardListener.onGoKeyClick(text);
	}

	/**
	 * (listener) 버튼 클릭 Listener
	 */
	public interface OnKeyboardListener {
		/**
		 * (method) 이벤트 발생시 알려줌
		 */
		void onDestroy();
		/**
		 * Gets keyStr on Enter, or the fixed exit string when the exit button is released.
		 */
		void onGoKeyClick(String text);
	}

}
