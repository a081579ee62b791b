/*
 * Shows one page of up to six auto-resizing text buttons and starts the module tied to a button
 * when the user taps it. The constructor copies each Pages_Buttons into a ButtonUIInfo. onCreate
 * picks font-size bounds from the screen height. onResume binds the six views and paints them from
 * those copies through updateView. onTouch records the pressed button's id from the view tag, and
 * the gesture callbacks use that id to call mNormalMain.RunModule. ActionText swaps a button's
 * text and colour for a while. UIHandler later restores them, but only once mCore reports that the
 * text macro has stopped.
 */
package com.bratevo.tcandroid.module.normal_device;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.view.GestureDetectorCompat;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.custom.AutoResizeTextView;
import com.bratevo.tcandroid.data.TC_CoreModel;
import com.bratevo.tcandroid.viewtype.DefaultFragment;

import java.util.ArrayList;

public class OtherControl extends DefaultFragment implements View.OnTouchListener{

	private static final String TAG = "OtherControl";

	/**
	 * Reference screen size in landscape. The underscore pair never changes; the plain pair holds
	 * the size for the current orientation.
	 */
	public static int _REFERENCE_WIDTH = 820;
	public static int _REFERENCE_HEIGHT = 480;
	/**
	 * These are static, so every OtherControl instance shares them, and each onCreate or
	 * onConfigurationChanged overwrites them for all instances.
	 */
	public static int REFERENCE_WIDTH = _REFERENCE_WIDTH;
	public static int REFERENCE_HEIGHT = _REFERENCE_HEIGHT;

	private GestureDetectorCompat mGestureDetector;
	private LinearLayout mRoot;
	private FrameLayout mMainView;
	private AutoResizeTextView mButton1;
	private AutoResizeTextView mButton2;
	private AutoResizeTextView mButton3;
	private AutoResizeTextView mButton4;
	private AutoResizeTextView mButton5;
	private AutoResizeTextView mButton6;
	/**
	 * Id of the button whose ACTION_DOWN was seen last, or -1 when none is pending. onTouch sets
	 * it and the gesture callbacks consume it.
	 */
	int btn_id;

	private float maxFontSize;
	private float minFontSize;
	private NormalDeviceMainModule mNormalMain;

	private ArrayList<TC_CoreModel.Pages_Buttons> mInfos;
	/**
	 * Display state for each button, in the same order as mInfos. ActionText and UIHandler change
	 * name and color here without touching the source buttons.
	 */
	private ArrayList<ButtonUIInfo> mInfosUI;

	/**
	 * With this constructor mInfos and mInfosUI stay null, so updateView returns at once and the
	 * gesture callbacks are never given a button id to look up.
	 */
	public OtherControl(){
		super();
		btn_id = -1;
	}

	public OtherControl(NormalDeviceMainModule normal, ArrayList<TC_CoreModel.Pages_Buttons> buttons)
	{
		super();
		btn_id = -1;
		mNormalMain = normal;
		mInfos = buttons;
		mInfosUI = new ArrayList<ButtonUIInfo>();

		for(TC_CoreModel.Pages_Buttons btn : mInfos)
		{
			Log.d(TAG, "OtherControl: btn.name : " + btn.name);
			ButtonUIInfo UIInfo = new ButtonUIInfo();
			UIInfo.id = btn.id;
			UIInfo.index = btn.idx;
			UIInfo.hidden = btn.hidden;
			UIInfo.hidden_text = btn.hidden_text;
			UIInfo.name = btn.name;
			// originName keeps the starting label so UIHandler can put it back after ActionText
			// has replaced name.
			UIInfo.originName = btn.name;
			UIInfo.color = Color.WHITE;
			mInfosUI.add(UIInfo);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		int h = TCApp.getDeviceHeight();
		
		// In portrait the reference width and height swap, so REFERENCE_HEIGHT is 820 instead of
		// 480.
		if( TCApp.isOrientationLandscape() )
		{
			REFERENCE_WIDTH = _REFERENCE_WIDTH;
			REFERENCE_HEIGHT = _REFERENCE_HEIGHT;
		}
		else
		{
			REFERENCE_WIDTH = _REFERENCE_HEIGHT;
			REFERENCE_HEIGHT = _REFERENCE_WIDTH;
		}
		
		// The (int) cast truncates before scaling. Example: landscape, h=960 gives 960*40/480=80,
		// so max is 80*0.5=40, then 40*1.08=43.2, and min is 80*0.345=27.6, then 27.6*1.08=29.808.
		maxFontSize = (int)(h * 40.0 / REFERENCE_HEIGHT);
		maxFontSize *= 0.5f ;
		maxFontSize = (float)(maxFontSize + maxFontSize  * 0.08);
		minFontSize = (int)(h * 40.0 / REFERENCE_HEIGHT);
		minFontSize = (float)(minFontSize * 0.345);
		minFontSize = (float)(minFontSize + minFontSize  * 0.08);
		log.print("maxFontSize : " + maxFontSize + ", minFontSize : " + minFontSize);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		int h = TCApp.getDeviceHeight();

		if( TCApp.isOrientationLandscape() )
		{
			REFERENCE_WIDTH = _REFERENCE_WIDTH;
			REFERENCE_HEIGHT = _REFERENCE_HEIGHT;
		}
		else
		{
			REFERENCE_WIDTH = _REFERENCE_HEIGHT;
			REFERENCE_HEIGHT = _REFERENCE_WIDTH;
		}

		maxFontSize = (int)(h * 40.0 / REFERENCE_HEIGHT);
		maxFontSize = (float)(maxFontSize * 0.5);
		maxFontSize = (float)(maxFontSize + maxFontSize  * 0.08);
		minFontSize = (int)(h * 40.0 / REFERENCE_HEIGHT);
		minFontSize = (float)(minFontSize * 0.345);
		minFontSize = (float)(minFontSize + minFontSize  * 0.08);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated without a parent and wrapped in a new FrameLayout, which becomes
		// the fragment's view.
		mRoot = (LinearLayout) inflater.inflate(R.layout.normal_device_other_control, null);
		mMainView = new FrameLayout(getActivity());
		mMainView.addView(mRoot);

		// onDown returns true, so the detector reports ACTION_DOWN as handled and onTouch keeps
		// receiving the rest of the gesture.
		mGestureDetector = new GestureDetectorCompat(getActivity(), new GestureDetector.OnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				log.print("onDown : ");
				
				return true;
			}

			@Override
			public void onShowPress(MotionEvent e) {
				log.print("onShowPress : ");

				// Reached when a press is held past the tap timeout. The module starts here,
				// before the finger lifts.
				if(btn_id != -1)
				{
					mCore.PlayHapticBeep();

					TC_CoreModel.Pages_Buttons theButton = null;
					for(int i=0; i<mInfos.size(); ++i)
					{
						TC_CoreModel.Pages_Buttons btn = mInfos.get(i);
						if(btn.id == btn_id) {
							theButton = btn;
							break;
						}
					}

					if( theButton != null ) {
						mNormalMain.RunModule(theButton);
					}

					// Clearing the id means onSingleTapUp for the same press finds -1 and does not
					// run the module a second time.
					btn_id = -1;
				}
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				log.print("onSingleTapUp : ");

				// Handles quick taps where onShowPress never fired. It finds the button by id in
				// mInfos, not by position.
				if(btn_id != -1)
				{
					mCore.PlayHapticBeep();

					TC_CoreModel.Pages_Buttons theButton = null;
					for(int i=0; i<mInfos.size(); ++i)
					{
						TC_CoreModel.Pages_Buttons btn = mInfos.get(i);
						if(btn.id == btn_id) {
							theButton = btn;
							break;
						}
					}

					if( theButton != null ) {
						mNormalMain.RunModule(theButton);
					}

					btn_id = -1;
				}
				
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				log.print("onScroll : ");
				
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				log.print("onLongPress : ");
				
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				log.print("onFling : ");
				return true;
			}
			
		});
		
		return mMainView;
	}

	/**
	 * initViews must come first: updateView writes to the button fields it fills.
	 */
	private void init()
	{
		initViews();
		updateView();
	}
	
	/**
	 * Runs on every resume, so views are rebound and repainted from mInfosUI, which keeps any text
	 * set by ActionText.
	 */
	public void onResume() {
		super.onResume();
		
		init();
	}

	/**
	 * Needs mRoot from onCreateView, and applies the font bounds computed in onCreate or
	 * onConfigurationChanged.
	 */
	private void initViews(){
		mButton1 = (AutoResizeTextView)mRoot.findViewById(R.id.otherbtn_1);
		mButton1.setOnTouchListener(this);
		mButton1.setMaxTextSize(maxFontSize);
		mButton1.setMinTextSize(minFontSize);
		mButton1.setTypeface(mFontNormal);
		
		mButton2 = (AutoResizeTextView)mRoot.findViewById(R.id.otherbtn_2);
		mButton2.setOnTouchListener(this);
		mButton2.setMaxTextSize(maxFontSize);
		mButton2.setMinTextSize(minFontSize);
		mButton2.setTypeface(mFontNormal);
		
		mButton3 = (AutoResizeTextView)mRoot.findViewById(R.id.otherbtn_3);
		mButton3.setOnTouchListener(this);
		mButton3.setMaxTextSize(maxFontSize);
		mButton3.setMinTextSize(minFontSize);
		mButton3.setTypeface(mFontNormal);
		
		mButton4 = (AutoResizeTextView)mRoot.findViewById(R.id.otherbtn_4);
		mButton4.setOnTouchListener(this);
		mButton4.setMaxTextSize(maxFontSize);
		mButton4.setMinTextSize(minFontSize);
		mButton4.setTypeface(mFontNormal);
		
		mButton5 = (AutoResizeTextView)mRoot.findViewById(R.id.otherbtn_5);
		mButton5.setOnTouchListener(this);
		mButton5.setMaxTextSize(maxFontSize);
		mButton5.setMinTextSize(minFontSize);
		mButton5.setTypeface(mFontNormal);
		
		mButton6 = (AutoResizeTextView)mRoot.findViewById(R.id.otherbtn_6);
		mButton6.setOnTouchListener(this);
		mButton6.setMaxTextSize(maxFontSize);
		mButton6.setMinTextSize(minFontSize);
		mButton6.setTypeface(mFontNormal);
	}

	/**
	 * Only the first entry whose id matches changes; if no id matches, nothing happens. The result
	 * is always false.
	 */
	public boolean ActionText(int nButtonID, String text, int nTextColor)
	{
		log.print("ActionText, nButtonID : " + nButtonID + ", text : " + text + ", color : " + nTextColor);

		for(ButtonUIInfo btn : mInfosUI)
		{
			if(btn.id == nButtonID)
			{
				btn.name = text;
				btn.color = nTextColor;

				// The repaint is handed to mNormalMain.SetUiRunnable rather than calling
				// updateView directly.
				mNormalMain.SetUiRunnable(new Runnable() {
					@Override
					public void run() {
						updateView();
					}
				});

				// Dropping any pending message for this id restarts the 1500 ms countdown, so
				// repeated calls extend how long the new text stays.
				if(UIHandler.hasMessages(nButtonID))
					UIHandler.removeMessages(nButtonID);

				// The message's what field carries the button id, so each button has its own
				// independent timer.
				Message m = UIHandler.obtainMessage(nButtonID);
				UIHandler.sendMessageDelayed(m, 1500);

				break;
			}
		}

		return false;
	}

	public void updateView()
	{
		// A fragment built with the no-argument constructor has no button data to show.
		if(mInfosUI == null)
			return;
		int nSize = mInfosUI.size();
		for(int i = 0; i < nSize; ++i)
		{
			ButtonUIInfo btn = mInfosUI.get(i);

			// idx picks the slot: 0 to 5 map to mButton1 to mButton6, and any other value is
			// skipped.
			switch (btn.index) {
				case 0:
					// INVISIBLE keeps the slot's layout space, so the other buttons do not move.
					if(btn.hidden == 1) {
						mButton1.setVisibility(View.INVISIBLE);
					}
					else {
						String str = btn.name;
						// With hidden_text set, the button stays visible, tagged and touchable,
						// but shows an empty label.
						if( btn.hidden_text == 1 )
							str = "";

						mButton1.setVisibility(View.VISIBLE);
						mButton1.setText(str);
						// The tag links the view to its button id; onTouch reads it back on
						// ACTION_DOWN.
						mButton1.setTag(btn.id);

						mButton1.setTextColor(btn.color);
						mButton1.requestLayout();
					}
					break;

				case 1:
					if(btn.hidden == 1) {
						mButton2.setVisibility(View.INVISIBLE);
					}
					else {
						String str = btn.name;
						if( btn.hidden_text == 1 )
							str = "";

						mButton2.setVisibility(View.VISIBLE);
						mButton2.setText(str);
						mButton2.setTag(btn.id);

						mButton2.setTextColor(btn.color);
						mButton2.requestLayout();
					}
					break;

				case 2:
					if(btn.hidden == 1) {
						mButton3.setVisibility(View.INVISIBLE);
					}
					else {
						String str = btn.name;
						if( btn.hidden_text == 1 )
							str = "";

						mButton3.setVisibility(View.VISIBLE);
						mButton3.setText(str);
						mButton3.setTag(btn.id);

						mButton3.setTextColor(btn.color);
						mButton3.requestLayout();
					}
					break;

				case 3:
					if(btn.hidden == 1) {
						mButton4.setVisibility(View.INVISIBLE);
					}
					else {
						String str = btn.name;
						if( btn.hidden_text == 1 )
							str = "";

						mButton4.setVisibility(View.VISIBLE);
						mButton4.setText(str);
						mButton4.setTag(btn.id);

						mButton4.setTextColor(btn.color);
						mButton4.requestLayout();
					}
					break;

				case 4:
					if(btn.hidden == 1) {
						mButton5.setVisibility(View.INVISIBLE);
					}
					else {
						String str = btn.name;
						if( btn.hidden_text == 1 )
							str = "";

						mButton5.setVisibility(View.VISIBLE);
						mButton5.setText(str);
						mButton5.setTag(btn.id);

						mButton5.setTextColor(btn.color);
						mButton5.requestLayout();
					}
					break;

				case 5:
					if(btn.hidden == 1) {
						mButton6.setVisibility(View.INVISIBLE);
					}
					else {
						String str = btn.name;
						if( btn.hidden_text == 1 )
							str = "";

						mButton6.setVisibility(View.VISIBLE);
						mButton6.setText(str);
						mButton6.setTag(btn.id);

						mButton6.setTextColor(btn.color);
						mButton6.requestLayout();
					}
					break;
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Swaps the background to show the pressed state; UP and CANCEL both restore the normal
		// one.
		int action = event.getAction();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				v.setBackgroundResource(R.drawable.button_p);
				break;
			case MotionEvent.ACTION_UP:
				v.setBackgroundResource(R.drawable.button_n);
				break;
			case MotionEvent.ACTION_CANCEL:
				v.setBackgroundResource(R.drawable.button_n);
				break;
		}

		// A view without a tag, such as one only ever hidden, leaves btn_id unchanged.
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			Object tag =  v.getTag();
			if(tag != null)
				btn_id = (Integer) tag;
		}

		// Every event is fed to the detector, and its result decides whether this view goes on
		// receiving the gesture.
		return mGestureDetector.onTouchEvent(event);
	}
	
	public void dispatchTouchEvent(android.view.MotionEvent event) {
		
	};

	/**
	 * Fires 1500 ms after ActionText for the button id held in msg.what.
	 */
	private Handler UIHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int nButtonId = msg.what;
			log.print("OtherControl UIHandler, buttonId : " + nButtonId);

			for(ButtonUIInfo btn : mInfosUI)
			{
				if(btn.id == nButtonId)
				{
					// While mCore reports a text macro running, the changed text stays and the
					// check is rescheduled every 1500 ms until it stops.
					boolean isTextMacroStat = mCore.IsTextMacroStat();
					if( !isTextMacroStat)
					{
						if(UIHandler.hasMessages(nButtonId))
							UIHandler.removeMessages(nButtonId);

						btn.color = Color.WHITE;
						btn.name = btn.originName;
						updateView();
					}
					else
					{
						// text macro still running: check again later
						Message m = UIHandler.obtainMessage(nButtonId);
						UIHandler.sendMessageDelayed(m, 1500);
					}

					break;
				}
			}
		}
	};

	/**
	 * One button's display state: id matches Pages_Buttons.id, and index chooses the view slot.
	 */
	class ButtonUIInfo
	{
		public int id;
		public int index;
		public int hidden;
		public int hidden_text;
		public String name;
		public String originName;
		public int color;
	}
}
