/*
 * Draws a vertical strip of section labels beside a reorderable list, greys out labels that have
 * no entries, and reports the touched label to a BrowserMenuBase activity. setListView must run
 * before touches are handled: it stores the activity and list and, through setArrChar, decodes a
 * type code plus per-slot flags into the set of present section characters. A touch maps the
 * finger's y to a slot, highlights it and calls setIndexBarAlphabet. onDraw then copies the
 * highlighted slot's key into mCurrFoucsChar, which the release handler passes back to the
 * activity. Visibility is driven by showView's one-second fades and a two-second CountDownTimer
 * started on release, and a new touch cancels both the timer and a running fade-out.
 */
package com.bratevo.tcandroid.module.snp2.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.custom.CustomReorderListView;
import com.bratevo.tcandroid.module.snp2.BrowserMenuBase;
import com.bratevo.tcandroid.utils.Logger;

import java.util.ArrayList;

public class IndexBar extends View  {
	private static final Logger log = new Logger("IndexBar", Logger.Levels.INFO);
	private SectionIndexer sectionIndexter = null;
	private CustomReorderListView list = null;
	/**
	 * Characters drawn, one per slot; setArrChar picks 28 or 29 of them depending on the index
	 * type.
	 */
	private char[] labels;
	/**
	 * Section characters that have entries, filled by setArrChar; a slot is selectable only if its
	 * lTemp key is in here.
	 */
	private ArrayList<Character> arrChar = new ArrayList<Character>();
	/**
	 * Slot under the finger, or -1 before any touch; onDraw paints this slot white with a ring.
	 */
	private int mHighlightIndex = -1;

	private char mIntChar;
	private char mSpeicalChar;
	private char mSpeicalChar2;

	private CountDownTimer mCountDown = null;

	/**
	 * Index in arrChar of the first '1', '@' or '*' found by setListView, or -1; onDraw uses these
	 * to light the '#', '+' and last slots.
	 */
	private int mIntPosition = -1;
	private int mSpecialPosition = -1;
	private int mSpecialPosition2 = -1;

	private Context context = null;
	private Typeface face = null;
	
	public boolean TouchMoving = false;
	/**
	 * Guard read by setHighlightIndex; cleared on every press and at the end of a fade-out.
	 */
	private boolean bAlphaIsNoHave = false;
	/**
	 * Key of the highlighted slot, copied from lTemp in onDraw and reported on ACTION_UP if it is
	 * a present section.
	 */
	public char mCurrFoucsChar = '0'; 

	private int m_iIndexType = 0;
	boolean bShow = false;
	
	Animation fadeAnimation = null;
	
	/**
	 * True while a fade-out is running; a touch clears it so onAnimationEnd leaves the bar shown.
	 */
	private boolean bClosedAnimation = false;
	
	private int mAction = 0;
	
	Paint paintCircle = null;
	
	TextView tv = null;
	
	/**
	 * Lookup keys parallel to labels; they differ only for type 1, whose last slot shows '+' but
	 * matches '*'.
	 */
	private char[] lTemp;
	
	private BrowserMenuBase mBrowserMenuBase;
	
	/**
	 * Reference density: DPFromPixel scales sizes written for a 1.5 density screen to the current
	 * one.
	 */
	private final float DEFAULT_HDIP_DENSITY_SCALE = 1.5f;
	
	public IndexBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public IndexBar(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	public IndexBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	
	private void init() {
		face = ClassCommon.getFont(context);
		labels = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#+".toCharArray();
		lTemp = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#+".toCharArray();
		bit = ((BitmapDrawable)getResources().getDrawable(R.drawable.indexbox1)).getBitmap();
		tv = new TextView(context);
		setPaintCircle();
	}

	/**
	 * Expects list.get(0) to be the index type and each later element to be a flag, nonzero
	 * meaning that slot has entries; an empty list throws on get(0). Example: type 0 with [0, 1,
	 * 0, 5] gives arrChar = [A, C]. A negative type keeps the previous labels and leaves arrChar
	 * empty.
	 */
	public void setArrChar(ArrayList<Integer> list) {
		arrChar = new ArrayList<Character>();
		m_iIndexType = list.get(0);

		if(m_iIndexType == 0) {
			labels = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#+".toCharArray();
			lTemp = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#+".toCharArray();
			for(int i=1; i<list.size(); i++) {
				if(list.get(i)==0)
					continue;
				// Flag i belongs to slot i-1, so flag positions follow the label order of type 0.
				switch(i-1) {
					case 0: arrChar.add('A');break;
					case 1: arrChar.add('B');break;
					case 2: arrChar.add('C');break;
					case 3: arrChar.add('D');break;
					case 4: arrChar.add('E');break;
					case 5: arrChar.add('F');break;
					case 6: arrChar.add('G');break;
					case 7: arrChar.add('H');break;
					case 8: arrChar.add('I');break;
					case 9: arrChar.add('J');break;
					case 10: arrChar.add('K');break;
					case 11: arrChar.add('L');break;
					case 12: arrChar.add('M');break;
					case 13: arrChar.add('N');break;
					case 14: arrChar.add('O');break;
					case 15: arrChar.add('P');break;
					case 16: arrChar.add('Q');break;
					case 17: arrChar.add('R');break;
					case 18: arrChar.add('S');break;
					case 19: arrChar.add('T');break;
					case 20: arrChar.add('U');break;
					case 21: arrChar.add('V');break;
					case 22: arrChar.add('W');break;
					case 23: arrChar.add('X');break;
					case 24: arrChar.add('Y');break;
					case 25: arrChar.add('Z');break;
					case 26: arrChar.add('#');break;
					case 27: arrChar.add('+');break;
				}
			}
	}
	else if(m_iIndexType > 0) {
			
			if(m_iIndexType == 1) {
				// Type 1 adds a 29th slot: labels draws it as '+', while lTemp keys it as '*',
				// matching the '*' from case 28.
				labels = "+#ABCDEFGHIJKLMNOPQRSTUVWXYZ+".toCharArray();
				lTemp = "+#ABCDEFGHIJKLMNOPQRSTUVWXYZ*".toCharArray();
			}
			else if( m_iIndexType == 2) {
				labels = "+#ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
				lTemp = "+#ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
			}
			for(int i=1; i<list.size(); i++) {
				if(list.get(i)==0)
					continue;
				switch(i-1) {
					case 0: arrChar.add('+');break;
					case 1: arrChar.add('#');break;
					case 2: arrChar.add('A');break;
					case 3: arrChar.add('B');break;
					case 4: arrChar.add('C');break;
					case 5: arrChar.add('D');break;
					case 6: arrChar.add('E');break;
					case 7: arrChar.add('F');break;
					case 8: arrChar.add('G');break;
					case 9: arrChar.add('H');break;
					case 10: arrChar.add('I');break;
					case 11: arrChar.add('J');break;
					case 12: arrChar.add('K');break;
					case 13: arrChar.add('L');break;
					case 14: arrChar.add('M');break;
					case 15: arrChar.add('N');break;
					case 16: arrChar.add('O');break;
					case 17: arrChar.add('P');break;
					case 18: arrChar.add('Q');break;
					case 19: arrChar.add('R');break;
					case 20: arrChar.add('S');break;
					case 21: arrChar.add('T');break;
					case 22: arrChar.add('U');break;
					case 23: arrChar.add('V');break;
					case 24: arrChar.add('W');break;
					case 25: arrChar.add('X');break;
					case 26: arrChar.add('Y');break;
					case 27: arrChar.add('Z');break;
					// Only type 1 has a 29th slot, so type 2 skips adding '*'.
					case 28: 
						if(m_iIndexType == 2) break;
						arrChar.add('*');break;
				}
			}
		}
	}

	/**
	 * Takes the adapter as a SectionIndexer, so the list must already have an adapter implementing
	 * it or the cast throws.
	 */
	public void setListView(BrowserMenuBase activity, CustomReorderListView _list, ArrayList<Integer> arr) {
		mBrowserMenuBase = activity;
		setArrChar(arr);
		list = _list;
		sectionIndexter = (SectionIndexer) list.getAdapter();
		boolean bFirstNum = false;
		boolean bSpecialNum = false;
		boolean bSpecialNum2 = false;

		int ch_len = arrChar.size();
		char chTemp;
		// Each of the three scans stops at the first match, so only the earliest occurrence of
		// '1', '@' or '*' is recorded.
		for (int i = 0; i < ch_len; i++) {
			chTemp = (char) arrChar.get(i);
			if (chTemp == '1') {
				mIntPosition = i;
				if (sectionIndexter == null) {
					sectionIndexter = (SectionIndexer) list.getAdapter();
				}
				mIntChar = chTemp;
				bFirstNum = true;
				log.print("setListView mIntPosition = " + mIntPosition); 
			}
			if (bFirstNum)
				break;
		}

		for (int i = 0; i < ch_len; i++) {
			chTemp = (char) arrChar.get(i);
			if (chTemp == '@') {
				mSpecialPosition = i;
				if (sectionIndexter == null) {
					sectionIndexter = (SectionIndexer) list.getAdapter();
				}
				mSpeicalChar = chTemp;
				bSpecialNum = true;
				log.print("setListView mSpecialPosition = " + mSpecialPosition); 
			}
			if (bSpecialNum)
				break;
		}
		
		for (int i = 0; i < ch_len; i++) {
			chTemp = (char) arrChar.get(i);
			if (chTemp == '*') {
				mSpecialPosition2 = i;
				if (sectionIndexter == null) {
					sectionIndexter = (SectionIndexer) list.getAdapter();
				}
				mSpeicalChar2 = chTemp;
				bSpecialNum2 = true;
			}
			if (bSpecialNum2)
				break;
		}
	}

	/**
	 * Does nothing when the requested state already holds, so repeated calls don't restart a fade.
	 */
	public void showView(boolean bFadeIn) {
		if(bShow == bFadeIn) 
			return;
		
		setFadeInAndOut(bFadeIn);
	}
	
	private void setFadeInAndOut(final boolean bFadeIn) {
		final BrowserMenuBase activity = mBrowserMenuBase;
		// 나타날때
		if(bFadeIn) { 
			activity.setVisibleBullet(false);
			
			setHighlightIndex();
			fadeAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
			// Fade-in marks the bar shown at once, but fade-out clears bShow only when its
			// animation ends.
			bShow = bFadeIn;
			bClosedAnimation = false;
		}
		else {
			// 사라질때
			fadeAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
			fadeAnimation.setAnimationListener(

					new Animation.AnimationListener() {

						public void onAnimationStart(Animation animation) { 
							bClosedAnimation = true;
						}

						public void onAnimationRepeat(Animation animation) { }

						public void onAnimationEnd(Animation animation) {

							// A touch during fade-out clears bClosedAnimation and cancels the
							// animation; this early return then keeps the bar visible.
							if(!bClosedAnimation) {
								return;
							}

							activity.setVisibleBullet(true);
						
							bAlphaIsNoHave = false;
							bClosedAnimation = false;
							bShow = bFadeIn;
						}
					}
					);
		}
		
			
		fadeAnimation.setDuration(1000);
		startAnimation(fadeAnimation);
	}
	
	public boolean getbShow() {
		return bShow;
	}
	

	public void setHighlightIndex() {
		if(bAlphaIsNoHave) // 현재 위치의 Browser에 인덱스별로 정렬된게 없는 경우 하이라이트 안시킨다
			return;

		if (list == null) { // 아직 list가 생성 안됐으면 종료한다.
			return;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		try {
			if(!bShow) 
				return true;

			// The strip is split into labels.length+1 rows, and row 0 is left empty by onDraw.
			// Example: height 580 with 28 labels gives rows of 20 px, and y=75 maps to position 3.
			// A height below labels.length+1 gives a row height of zero, and the
			// ArithmeticException is caught below.
			int itemHeight = getMeasuredHeight() / (labels.length+1);

			int position = (int)event.getY() / itemHeight;
			if (position >= labels.length)
				position = labels.length-1;
			else if (position < 0)
				position = 0;

			if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {

				// 애니메이션이 실행중에 클릭하였을 때 정상적으로 리스트로 스크롤 되기위해 
				if(bClosedAnimation) {
					bClosedAnimation = false;	
					fadeAnimation.cancel();
				}
				
				// Called with false, this only cancels a pending hide timer, so the bar stays up
				// while the finger is down.
				startCountDown(false);
				
				TouchMoving = true;

				int ch_len = arrChar.size();
				char chTemp;
				// Highlights and reports the slot only if its lTemp key is a present section;
				// touching an empty slot leaves the previous highlight.
				for (int i = 0; i < ch_len; i++) {
					chTemp = (char) arrChar.get(i);
					if(chTemp == lTemp[position]) {
						mHighlightIndex = position;
						mBrowserMenuBase.setIndexBarAlphabet(true, labels[position]);
						invalidate();
						break;
					}
				}
				
				bAlphaIsNoHave = false;
			}
			else if(event.getAction() == MotionEvent.ACTION_UP){
				// Reports the release with the label under the finger, even if that slot has no
				// entries.
				mBrowserMenuBase.setIndexBarAlphabet(false, labels[position]);
				
				TouchMoving = false;
				
				int ch_len = arrChar.size();
				Character chTemp;
				// mCurrFoucsChar is the key onDraw stored for the last highlighted slot; it is
				// passed on only when that section exists.
				for (int i = 0; i < ch_len; i++) {
					chTemp = arrChar.get(i);
					if(chTemp.equals(mCurrFoucsChar)) {
							mBrowserMenuBase.getCurrentFoucsChar(mCurrFoucsChar);
							break;
					}
				}

				// Starts the two-second timer that fades the bar out after release.
				startCountDown(true);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Records the event's action for the timer. While it is not ACTION_UP, each 100 ms tick
	 * restarts the countdown, so the bar hides only 2 s after a call made with an ACTION_UP event.
	 */
	public void TouchCountDown(final MotionEvent event) {

		if(mCountDown != null)
			mCountDown.cancel();
		
		mAction = event.getAction();
		
		mCountDown = new CountDownTimer(2000, 100) {

		     public void onTick(long millisUntilFinished) {
		    	 // restart while the touch is not released
		    	 if(mAction != MotionEvent.ACTION_UP) {
		    		 mCountDown.cancel();
		    		 mCountDown.start();
		    	 }
		     }

		     public void onFinish() {
		    	 showView(false);
		     }
		  }.start();
	}
	
	/**
	 * Always cancels the current timer. Only with bUp true does it start a new 2 s timer that ends
	 * in showView(false).
	 */
	public void startCountDown(boolean bUp) {

		if(mCountDown != null)
			mCountDown.cancel();
		
		if(!bUp) {
			return;
		}
				
		mCountDown = new CountDownTimer(2000, 100) {

		     public void onTick(long millisUntilFinished) {
		     }

		     public void onFinish() {
		    	 log.print("20140602 startCountDown onFinish ");
		    	 showView(false);
		     }
		  }.start();
	}
	
	private Bitmap bit;
	/**
	 * Outlined white ring with a 1 dp stroke, drawn around the highlighted label.
	 */
	private void setPaintCircle(){
		paintCircle = new Paint();
		paintCircle.setColor(Color.WHITE);
		paintCircle.setAntiAlias(true);
		paintCircle.setStrokeWidth(ClassCommon.dpChangeToPx(1));
		paintCircle.setStyle(Paint.Style.STROKE);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Draw the letters
		android.graphics.Paint paint = new android.graphics.Paint();
		if (TCApp.isOrientationLandscape()) {
			paint.setTextSize(setLabelSize(15));
		} else {
			paint.setTextSize(setLabelSize(17));
		}
		
		paint.setTypeface(face);
		float widthCenter = paint.measureText("M") / 2;
		// X offset of the label column, with integer division done first. Example: width 50 gives
		// (50/5)*2.5 = 25.
		float heightCenter =  (int)((float)(getMeasuredWidth()/5) * 2.5);
		float itemHeight = getMeasuredHeight() / (labels.length+1);

		// The colour has the same RGB as dimmed labels but a zero alpha byte, so the hidden bar's
		// background is transparent and no labels are drawn.
		if(!bShow) 
			setBackgroundColor(0x474747);
		else {
			for (int i = 0; i < labels.length; i++) {

				boolean bHasIdx = false;
				boolean bHighlightIndex = false;
				
				if(mHighlightIndex != i) {
					int ch_len = arrChar.size();
					char chTemp;
					for (int j = 0; j < ch_len; j++) {
						chTemp = (char) arrChar.get(j);

						// In type 0, slots 26 '#' and 27 '+' are also lit when setListView found a
						// '1' or '@' respectively.
						if(m_iIndexType == 0) {
							if(labels[i] == chTemp) {
								bHasIdx = true;
								paint.setColor(0xff999999);
								break;
							}
							else if(i == 26) {
								if(mIntPosition != -1){
									bHasIdx = true;
									paint.setColor(0xff999999);
									break;
								}
								else
									continue;
							}
							else if(i == 27) {
								if(mSpecialPosition != -1){
									bHasIdx = true;
									paint.setColor(0xff999999);
									break;
								}
								else
									continue;
							}
						}
						else if(m_iIndexType > 0) {
							// In typed layouts, slot 0 '+' follows '@', slot 1 '#' follows '1' and
							// slot 28 follows '*'; otherwise a direct label match lights the slot.
							if(i == 1) {
								if(mIntPosition != -1){
									bHasIdx = true;
									paint.setColor(0xff999999);
									break;
								}
							}							
							else if(i == 0) {
								if(mSpecialPosition != -1){
									bHasIdx = true;
									paint.setColor(0xff999999);
									break;
								}
							}
							
							else if(i == 28) {
								if(mSpecialPosition2 != -1 ){
									bHasIdx = true;
									paint.setColor(0xff999999);
									break;
								}	
							}
	
							if(labels[i] == chTemp) {
								bHasIdx = true;
								paint.setColor(0xff999999);
								break;
							}
						}
					}

				}
				else {
					// The highlighted slot is always drawn white with a ring, and its key becomes
					// mCurrFoucsChar for the release handler.
					bHasIdx = true;					
					if (mCurrFoucsChar != lTemp[i]) {
						mCurrFoucsChar = lTemp[i];
						setHighlightIndex();
					}
					mCurrFoucsChar = lTemp[i];
					paint.setColor(0xffffffff);
					bHighlightIndex = true;
				}
				
				// Slots with no entries get the dim colour; available ones are grey 0xff999999.
				if(!bHasIdx) {
					{
						paint.setColor(0xff474747);
					}
				}

				float widthCenter2 = paint.measureText(String.valueOf(labels[i])) / 2;
				
				
				// Each label is centred on the column at heightCenter + widthCenter, with its
				// baseline half a row into row i+1, since row 0 is left empty.
				canvas.drawText(String.valueOf(labels[i]), widthCenter - widthCenter2 + heightCenter , itemHeight + (float) (itemHeight / 2) + (itemHeight * i), paint);

				if(bHighlightIndex){
					// Circle centre shares the label's x; its y sits 0.7 of a row into the row,
					// lifted by half an 'M' width. The radius is 8 dp.
					canvas.drawCircle(heightCenter + (widthCenter) , (int)((itemHeight/2)*1.4) + itemHeight + (itemHeight * i) - widthCenter, ClassCommon.dpChangeToPx(8), paintCircle);
				}
			}
		}
	}
	
	/**
	 * Returns the latest timer, or null before any countdown was started.
	 */
	public CountDownTimer getCountDownTimer()
	{
		return mCountDown;
	}

	/* IndexBar View Text Size 설정 */
	private float setLabelSize(int iSize)
	{
		// Scales the size with DPFromPixel and sets it in raw pixels (unit 0), then reads it back;
		// returns 0 if this throws.
		try {
			tv.setTextSize(0, DPFromPixel(iSize));
			return tv.getTextSize();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	// convert pixels to dp
	// scope : public
	public int DPFromPixel(int pixels) {
		// Computes pixels / 1.5 × density, truncated. Example: 17 at density 3.0 gives 34, and at
		// density 1.5 it stays 17.
		int dp = (int) (pixels/DEFAULT_HDIP_DENSITY_SCALE*context.getResources().getDisplayMetrics().density);
		return dp;
	}

	// convert dp to pixels
	// scope : public
	public int PixelFromDP(int nDp) {
		// Inverse of DPFromPixel up to truncation: nDp / density × 1.5, so 34 at density 3.0 gives
		// 17.
		int nPixels = (int) (nDp / context.getResources().getDisplayMetrics().density*DEFAULT_HDIP_DENSITY_SCALE);
		return nPixels;
	}
	
}
