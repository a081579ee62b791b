/*
 * A ScrollView that feeds every touch through a GestureDetector before normal dispatch. On a
 * mostly vertical scroll it schedules delayed updates of up/down arrow indicators found in a
 * separate container view. Each arrow is marked active or disabled depending on how much of the
 * first and the last visible child of the inner LinearLayout is scrolled out. setContainer must be
 * called, or the arrows are never touched. The background-versus-image choice is a static flag, so
 * it is shared by all instances.
 */
package com.bratevo.tcandroid.custom;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.bratevo.tcandroid.R;

public class CustomEventWithScrollView extends ScrollView {

	public GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;
	View mContainer;
	
	public CustomEventWithScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
	}
	
	public void init(){
		gestureDetector = new GestureDetector(new YScrollDetector());
	}
	
	public void setContainer(View container) {
		mContainer = container;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	/**
	 * The detector sees each event first. The non-short-circuit | still runs the normal dispatch,
	 * and the event counts as handled if either side handled it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(gestureDetector != null){
			boolean bRet = gestureDetector.onTouchEvent(ev);
			return super.dispatchTouchEvent(ev) | bRet;
		}
		else{
			return super.dispatchTouchEvent(ev);
		}
	}
	/**
	 * Static, so setBackgroundOrSrc on any instance changes how every instance draws its arrows:
	 * true sets the background resource, false sets the image source.
	 */
	static boolean bBackground = true;
	public void setBackgroundOrSrc(boolean bBackground){
		this.bBackground = bBackground;
	}
	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {

		 /**
		  * Pixels of the first or last child that may stay hidden before its arrow is shown as
		  * active.
		  */
		 private static final int HEIGHT_ALLOWED_INVISIBLE_AREA = 30;
		
		 /**
		  * Assumes the single scroll child is a LinearLayout. The top reference is its first child
		  * and the bottom reference is its last VISIBLE child. If no child is visible, the first
		  * child is used for both. Any failure, such as a wrong child type, is printed and
		  * ignored.
		  */
		 private void work(String strFun){
			 try{
				 int nViewCounts = ((LinearLayout)getChildAt(0)).getChildCount() - 1;
				 View firstToplevelView 	= ((LinearLayout)getChildAt(0)).getChildAt(0);
				 View lastToplevelView 		= ((LinearLayout)getChildAt(0)).getChildAt(0);
				 for( int i = nViewCounts; i >= 0; i--){
					 if(((LinearLayout)getChildAt(0)).getChildAt(i).getVisibility() == View.VISIBLE){
						 lastToplevelView = ((LinearLayout)getChildAt(0)).getChildAt(i);
						 break;
					 }
				 }
				 Rect firstRect = new Rect();
				 Rect lastRect = new Rect();
				 if(mContainer == null) return;
				 ImageButton upArrow = (ImageButton) mContainer.findViewById(R.id.ibtn_up);
				 ImageButton downArrow = (ImageButton) mContainer.findViewById(R.id.ibtn_down); 
				 
				 // getLocalVisibleRect is false when the view is completely off screen, so the up
				 // arrow is active there too. Otherwise a top of 45 (more than 30 px hidden above)
				 // makes it active, and a top of 20 makes it disabled.
				 if( firstToplevelView.getLocalVisibleRect(firstRect) ){
					 if(firstRect.top > HEIGHT_ALLOWED_INVISIBLE_AREA){
						 if(bBackground){
							 upArrow.setBackgroundResource(R.drawable.scroll_indicator_up_activity);
						 }
						 else{
							 upArrow.setImageResource(R.drawable.scroll_indicator_up_activity);
						 }
					 }
					 else{
						 if(bBackground)
							 upArrow.setBackgroundResource(R.drawable.scroll_indicator_up_disable);
						 else
							 upArrow.setImageResource(R.drawable.scroll_indicator_up_disable);
					 }
				 }
				 else{
					 if(bBackground)
						 upArrow.setBackgroundResource(R.drawable.scroll_indicator_up_activity);
					 else
						 upArrow.setImageResource(R.drawable.scroll_indicator_up_activity);
				 }
				 
				 if( lastToplevelView.getLocalVisibleRect(lastRect) ){
					 // With a last child 200 px tall, a visible bottom of 160 is below 170, so
					 // more than 30 px is hidden and the down arrow is active. A bottom of 185
					 // disables it.
					 if(lastRect.bottom < (lastToplevelView.getHeight() - HEIGHT_ALLOWED_INVISIBLE_AREA)){
						 if(bBackground)
							 downArrow.setBackgroundResource(R.drawable.scroll_indicator_down_activity);
						 else
							 downArrow.setImageResource(R.drawable.scroll_indicator_down_activity);
					 }
					 else{
						 if(bBackground)
							 downArrow.setBackgroundResource(R.drawable.scroll_indicator_down_disable);
						 else
							 downArrow.setImageResource(R.drawable.scroll_indicator_down_disable);
					 }
				 }
				 else{
					 if(bBackground)
						 downArrow.setBackgroundResource(R.drawable.scroll_indicator_down_activity);
					 else
						 downArrow.setImageResource(R.drawable.scroll_indicator_down_activity);
				 }
				
				 if(!( firstToplevelView.getLocalVisibleRect(firstRect) ) && !lastToplevelView.getLocalVisibleRect(lastRect) ){
					 if(bBackground){
						 upArrow.setBackgroundResource(R.drawable.scroll_indicator_up_activity);
						 downArrow.setBackgroundResource(R.drawable.scroll_indicator_down_activity);
					 }
					 else{
						 upArrow.setImageResource(R.drawable.scroll_indicator_up_activity);
						 downArrow.setImageResource(R.drawable.scroll_indicator_down_activity);
					 }
				 }
				 
			 }
			 catch (Exception e){
				 e.printStackTrace();
			 }
		 }
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		 public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		 {
			try{
				// Only scrolls with more vertical than horizontal movement schedule updates and
				// return true. The two delays of 250 ms and 750 ms recheck the arrows after the
				// content has moved further.
				if (Math.abs(distanceY) > Math.abs(distanceX)) {
					// update the scroll arrows twice while the scroll settles
					new Handler().postDelayed(new Runnable() {
	                        @Override
	                        public void run() {
	          	                work("onScroll ");
	                        }
	                    }, 250);
					new Handler().postDelayed(new Runnable()
	                    {
	                      @Override	        	 
	                      public void run()
	                      {
							  work("onScroll ");
	                      }
	                    }, 750);
					return true;
				}
				return false;
			}
			catch (Exception e){
				e.printStackTrace();
				return false;
			}
		 }
	}
	
}
