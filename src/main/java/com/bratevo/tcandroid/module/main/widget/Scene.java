/*
 * One tappable scene tile: it inflates an icon, two name labels, a checkmark and a progress
 * spinner, sizes them in setData, and draws the SceneInfo found at idx in pMain.mSceneInfos.
 * setData must run before any touch event or detach, since both use pMain. It also registers a
 * listener whose start and end callbacks drive the feedback. When a run starts, a 2400 ms timeout
 * shows the spinner if no success has arrived yet. A one-second executor then hides the spinner
 * after about 30 s. A successful end swaps the spinner for a checkmark that fades out, and
 * detaching stops the timer and unregisters the listener.
 */
package com.bratevo.tcandroid.module.main.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.main.MainModule;
import com.bratevo.tcandroid.module.main.data.SceneInfo;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.utils.TimeCheck;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Scene extends FrameLayout {
	private static final Logger log = new Logger(Scene.class.getSimpleName(), Logger.Levels.DEBUG);
	
	private TCApp mApp = TCApp.getInstance();
	private MainModule pMain;
	private Typeface mFontNormal;
	/**
	 * Position of this tile's scene in pMain.mSceneInfos, and the index that listener callbacks
	 * are compared against.
	 */
	private int idx;
	/**
	 * Swipe threshold in pixels. A move longer than this along its main axis cancels the press.
	 */
	private int min_distance = 100;
	/**
	 * Static, so every tile shares one text size, and the most recent computation wins.
	 */
	private static float mTextSize = -1;

	private int mWidth;
	private int mHeight;
	
    private ImageView id_main_scene_icon;
    private TextView id_main_scene_name;
    private TextView id_main_scene_name2;
    private ImageView id_main_scene_ok;
    private ProgressBar pb_wait;
    
	public Scene(Context context) {
		this(context, null);
	}
	
	public Scene(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public Scene(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		View view = View.inflate(mApp, R.layout.main_module_scene_item, this);
		mFontNormal = ClassCommon.getFont(mApp);
        id_main_scene_icon = (ImageView)view.findViewById(R.id.id_main_scene_icon);
        id_main_scene_name = (TextView)view.findViewById(R.id.id_main_scene_name);
        id_main_scene_name2 = (TextView)view.findViewById(R.id.id_main_scene_name2);
        id_main_scene_ok = (ImageView)view.findViewById(R.id.id_main_scene_ok);
		id_main_scene_name.setTypeface(mFontNormal);
		id_main_scene_name.setTextColor(Color.WHITE);
		pb_wait = (ProgressBar)view.findViewById(R.id.pb_wait);
		
		// Width and height are taken only if params already exist; setData overwrites both anyway.
		ViewGroup.LayoutParams params = getLayoutParams();
		if(params != null){
			mWidth = params.width;
			mHeight = params.height;
			log.print("mWidth : " + mWidth);
			log.print("mHeight : " + mHeight);
		}
	}
	
	@Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        log.print("onDetachedFromWindow() ");
        stopTimer();
        pMain.unregisterSceneActionListener(mSceneActionListener);
    } 
	
	@Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        TimeCheck.print("TCv1.5 main Show");
    } 
		
	private float downX;
	private float downY;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		log.print("onTouchEvent : " + event.getAction() + " y:" + event.getY());
		float offsetX, offsetY;
		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				setPressed(true);
				pMain.SetUiTimer(503, 300, this); // TOUCH_TIMER_ID
				break;
			case MotionEvent.ACTION_MOVE:
				offsetX = downX - event.getX();
				offsetY = downY - event.getY();
				
				// Only the dominant axis is tested. For example, offsets of (120, 30) count as a
				// horizontal swipe because 120 > 30 and 120 > 100.
				if ( Math.abs(offsetX) > Math.abs(offsetY) )
				{
					//Left / Right
					if ( Math.abs(offsetX) > min_distance )
					{
						setPressed(false);
						pMain.KillUiTimer(503); // TOUCH_TIMER_ID
					}
				}
				else
				{
					//Up / Down
					if ( Math.abs(offsetY) > min_distance )
					{
						setPressed(false);
						pMain.KillUiTimer(503); // TOUCH_TIMER_ID
					}
				}
				break;

			case MotionEvent.ACTION_UP:
				setPressed(false);
				offsetX = downX - event.getX();
				offsetY = downY - event.getY();
				
				if ( Math.abs(offsetX) > Math.abs(offsetY) )
				{
					//Left / Right
					if ( Math.abs(offsetX) > min_distance )
					{
						pMain.KillUiTimer(503); // TOUCH_TIMER_ID
					}
				}
				else
				{
					//Up / Down
					if ( Math.abs(offsetY) > min_distance )
					{
						pMain.KillUiTimer(503); // TOUCH_TIMER_ID
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				setPressed(false);
				pMain.KillUiTimer(503); // TOUCH_TIMER_ID
				break;
		}
		
		return true;
	}

	public void setData(MainModule pMain, int idx, int w, int h) {
		this.pMain = pMain;
		this.idx = idx;
		log.print("idx : " + idx);
		
		// Uses a sample string at 88% of the tile width as the target. For example, w = 188 gives
		// a target of 165 px.
		if (mTextSize < 0 || mWidth != w) {
			mTextSize = getTextSize("Relaxing by the Pool", (int)(w * 0.88f)); 
		}
		
		mWidth = w;
		mHeight = h;
		setLayoutParams(new ViewGroup.LayoutParams(mWidth, mHeight));
		// The checkmark and the spinner are both made square at half the tile width, for example
		// 94 px for w = 188.
		if(id_main_scene_ok != null){
			ViewGroup.LayoutParams params = id_main_scene_ok.getLayoutParams();
			if(params != null){
				params.width = mWidth / 2;
				params.height = mWidth / 2;
			}else{
				id_main_scene_ok.setLayoutParams(new ViewGroup.LayoutParams(mWidth / 2,mWidth / 2));
			}
		}

		if(pb_wait != null){
			ViewGroup.LayoutParams params = pb_wait.getLayoutParams();
			if(params != null){
				params.width = mWidth / 2;
				params.height = mWidth / 2;
			}else{
				pb_wait.setLayoutParams(new ViewGroup.LayoutParams(mWidth / 2,mWidth / 2));
			}
		}
		
		if ( id_main_scene_name != null )
		{
			int text_height;
			// The label is 25 reference units tall, scaled by screen width in landscape and by
			// height in portrait.
			if ( TCApp.isOrientationLandscape() )
				text_height = (int)(TCApp.getWidth() * 25.f / TCApp.REFERENCE_WIDTH);
			else
				text_height = (int)(TCApp.getHeight() * 25.f / TCApp.REFERENCE_HEIGHT);
			ViewGroup.LayoutParams params = id_main_scene_name.getLayoutParams();
			if ( params != null )
			{
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				params.height = text_height;
			}
			else
			{
				id_main_scene_name.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, text_height ) );
			}
		}
		
		// Content is drawn before the listener is registered, so later callbacks redraw from the
		// same SceneInfo.
		update();
		pMain.registerSceneActionListener(mSceneActionListener);
	}
	
	public int getIdx() {
		return idx;
	}
	
	/**
	 * Returns without drawing while scene data is absent. Otherwise it sets both label sizes, with
	 * name2 at 1.5× for the text-only look.
	 */
	private void update() {
		if(pMain.mSceneInfos == null) {
			return;
		}
		
		id_main_scene_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		id_main_scene_name.setTextColor(Color.WHITE);
		
		id_main_scene_name2.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize * 1.5f); //150%
		id_main_scene_name2.setTextColor(Color.WHITE);
		
		SceneInfo info = pMain.mSceneInfos.get(idx);
		boolean isToggleOn = false;
		// A scene counts as toggled on only when its type is 2 and its variable is nonzero. In
		// that case the pressed icon and name are used instead of the normal ones.
		if(	info.getType() == 2 &&
			info.getVar_value() != 0) {
			isToggleOn =true; 
		}
		if(isToggleOn) {
			id_main_scene_icon.setImageDrawable(info.getPressIcon());
			// With no icon, the mask65 drawable fills the icon slot and the large name2 label
			// carries the text. When an icon exists, name2 is hidden.
			if(info.getPressIcon() == null){
				id_main_scene_name2.setVisibility(View.VISIBLE);
				id_main_scene_name2.setText("");
				id_main_scene_name.setText("");
				if( !TextUtils.isEmpty(info.getPressName()) ) {
					id_main_scene_name.setText(info.getPressName());
					id_main_scene_name2.setText(info.getPressName());
				}
				id_main_scene_icon.setImageResource(R.drawable.mask65);
			}else {
				id_main_scene_name2.setVisibility(View.GONE);
				id_main_scene_name.setText("");
				if( !TextUtils.isEmpty(info.getPressName()) ) {
					id_main_scene_name.setText(info.getPressName());
				}
			}
		}else {
			id_main_scene_name.setText(info.getName());
			id_main_scene_icon.setImageDrawable(info.getIcon());
			if(info.getIcon() == null){
				id_main_scene_name2.setVisibility(View.VISIBLE);
				id_main_scene_name2.setText(info.getName());
				id_main_scene_icon.setImageResource(R.drawable.mask65);
			}else {
				id_main_scene_name2.setVisibility(View.GONE);
			}
		}
	}
	
	public void setClick() {
		log.print("onClick()");
		RequestSceneAction();
	}
	
	/**
	 * Resets the tile to idle: clears the success flag, hides the spinner, cancels any pending
	 * mActionTimeout and stops the 30 s timer.
	 */
	private void clearUIEvent() {
		isActionOk = false;
		pb_wait.setVisibility(View.GONE);
		pMain.SetUiRemoveCallbacks(mActionTimeout);
		stopTimer();
	}
	
	public void RequestSceneAction(){
		log.print("RequestSceneAction idx : " + idx);
		// Feedback is cleared before the request, so leftovers from an earlier run cannot show
		// over the new one.
		clearUIEvent();
		pMain.RequestSceneAction(idx);
	}
	
	private boolean isActionOk;
	private MainModule.SceneActionListener mSceneActionListener = new MainModule.SceneActionListener() {
		
		@Override
		public void OnStart(final int index) {
			// Each tile ignores callbacks for other scenes. The UI work is handed to
			// pMain.SetUiRunnable rather than done inline.
			if(index == idx) {
				pMain.SetUiRunnable(new Runnable() {
					
					@Override
					public void run() {
						log.print("OnStart index :  " + index + "  idx : " + idx);
						clearUIEvent();
						// The spinner appears only if the end callback has not reported success
						// within 2400 ms.
						pMain.SetUiRunnable(mActionTimeout, 2400);
					}
				});
			}
		}
		
		@Override
		public void OnEnd(final int index, final boolean isOk) {
			if(index == idx) {
				pMain.SetUiRunnable(new Runnable() {
					
					@Override
					public void run() {
						log.print("OnEnd index :  " + index + "  idx : " + idx);
						log.print("OnEnd isOk : " + isOk);
						isActionOk = isOk;
						
						// The checkmark is shown only when the spinner is already visible. On a
						// success faster than 2400 ms, the pending timeout sees isActionOk true
						// and shows nothing.
						if(isActionOk && pb_wait.getVisibility() == View.VISIBLE) {
							pb_wait.setVisibility(View.GONE);
							id_main_scene_ok.setVisibility(View.VISIBLE);
							log.print("id_main_scene_ok VISIBLE!!! ");

							pMain.SetUiRunnable(new Runnable() {
								
								@Override
								public void run() {
									// Checked again because the view may have been hidden during
									// the 1500 ms wait. The fade then runs for 500 ms.
									if(id_main_scene_ok.getVisibility() == View.VISIBLE) {
										AlphaAnimation animation = new AlphaAnimation(1.f, 0.f);
										animation.setDuration(500);
										id_main_scene_ok.setAnimation(animation);
										id_main_scene_ok.startAnimation(animation);
										id_main_scene_ok.setVisibility(View.GONE);
										log.print("id_main_scene_ok GONE!!! ");
									}
								}
							}, 1500);
						}
						
						// On failure, the spinner is hidden and the pending timeout is removed, so
						// it cannot show the spinner later.
						if(!isActionOk) {
							pb_wait.setVisibility(View.GONE);
							pMain.SetUiRemoveCallbacks(mActionTimeout);
						}
						
						stopTimer();
						// 동작 후 상태 변경에 따른 UI 갱신
						update();
					}
				});
			}
		}

		@Override
		public void OnVariableValue() {
			// 0 or 1 변경시
			log.print("idx : " + idx);
			update();
		}
	};
	
	private Runnable mActionTimeout = new Runnable() {
		
		@Override
		public void run() {
			// At this point the spinner shows and the 30 s watchdog starts only if success has not
			// been reported.
			if(!isActionOk) {
				pb_wait.setVisibility(View.VISIBLE);
				startTimer();
			}
		}
	};
	
	private ScheduledExecutorService m_timer = null;
	private int m_timerCount = 0;
	public void startTimer() {
		// The executor is created only once while it runs. Repeat calls just reset m_timerCount,
		// which restarts the 30 s window.
		if (m_timer == null) {
			m_timer = Executors.newScheduledThreadPool(1);
			Runnable TimerTask = new Runnable() {
				public void run() {
					// The count grows by 1000 on each one-second tick starting at time 0, so the
					// hide is posted on about the 31st tick. Posting moves the view change onto
					// the view's thread.
					if (m_timerCount >= 30000) {
						Scene.this.post(new Runnable() {
							
							@Override
							public void run() {
								pb_wait.setVisibility(View.GONE);
								stopTimer();
							}
						});
					}else {
						m_timerCount += 1000;
					}
				}
			};
			m_timer.scheduleAtFixedRate(TimerTask, 0, 1000, TimeUnit.MILLISECONDS);
		}
		m_timerCount = 0;
	}
	
	public void stopTimer() {
		try {
			if (m_timer != null) {
				// shutdownNow plus nulling lets the next startTimer build a fresh executor.
				m_timer.shutdownNow();
				m_timer = null;
			}
			m_timerCount = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 주어진 문자열을 넣었을 때 기기 해상도에 따라 최적의 텍스트사이즈를 구함
	 * 
	 * @param text
	 * @param TargetSize : 목표 Width or Height
	 * @return textSize
	 */
	private float getTextSize(String text, int TargetSize){
		log.print("targetWidth : " + TargetSize);
		float curTextSize = 2;
		float messureTextWidth = TargetSize + 1;

		float max = 100;
		float min = 2;

		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTypeface(mFontNormal);

		// 이진 탐색법
		while (max - min > 0.5f) {
			curTextSize = (max + min) / 2;
			textPaint.setTextSize(curTextSize);
			messureTextWidth = textPaint.measureText(text);
			if (messureTextWidth >= TargetSize) {
				max = curTextSize;
			} else {
				min = curTextSize;
			}
		}

		return min;
	}
}
