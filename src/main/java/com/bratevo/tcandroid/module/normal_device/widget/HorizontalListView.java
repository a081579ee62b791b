/*
 * Shows adapter items in a horizontal strip that moves in whole steps of rectSize pixels. Touches
 * go to a GestureDetector: drags shift the pixel position val by less than one step from the last
 * snapped position, and flings or a 350 ms idle timer snap val to a step boundary through Scroller
 * animations. Each requestLayout runs onLayout, which reads val or the running Scroller, clamps
 * it, then recycles off-screen children, fetches new ones from the adapter and places them. After
 * each snap the step index curLoc is pushed to the NormalDevice given to init, which must be set
 * before any snap.
 */
package com.bratevo.tcandroid.module.normal_device.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.module.normal_device.NormalDevice;
import com.bratevo.tcandroid.utils.Logger;

import java.util.LinkedList;
import java.util.Queue;

public class HorizontalListView extends AdapterView<ListAdapter> 
{
	private final static Logger log = new Logger( "HorizontalListView", Logger.Levels.DEBUG );

    public boolean m_bisScroll;
    public boolean m_bScrollStop;
    protected ListAdapter mAdapter;
    /**
     * Adapter index of the next item to add on the left; -1 means no item remains before the first
     * child.
     */
    private int mLeftViewIndex;
    /**
     * Adapter index of the next item to add on the right; it equals getCount() once the last item
     * is attached.
     */
    private int mRightViewIndex;
    /**
     * Scroll x in pixels that the children are currently laid out for; onLayout moves children by
     * the difference to mNextX and then stores mNextX here.
     */
    protected int mCurrentX;
    protected int mNextX;
    /**
     * Largest allowed scroll x; stays Integer.MAX_VALUE until fillListRight attaches the last
     * adapter item and can measure where the content ends.
     */
    private int mMaxX;
    public Scroller mScroller;
    public GestureDetector mGesture;
    /**
     * Left coordinate of the first attached child, usually negative; it grows when left children
     * are dropped and shrinks when new ones are prepended.
     */
    private int mDisplayOffset;
    NormalDevice pMain;
    /**
     * Detached children kept for reuse and handed to the adapter as convertView.
     */
    private Queue<View> mRemovedViewQueue;
    /**
     * Target scroll position in pixels; onLayout starts every pass from it, and snaps leave it on
     * a multiple of rectSize.
     */
    private int val;
    private boolean mDataChanged;
    /**
     * Width in pixels of one scroll step, computed in initView; all snapping divides by it, so it
     * must be nonzero.
     */
    private int rectSize;
    /**
     * Snapped position at the last fling or reset; drags may only move val less than one rectSize
     * away from it.
     */
    private int m_ibeforeVal;
    /**
     * Index of the current step, normally val / rectSize, reported to pMain.navi.
     */
    private int curLoc;
    /**
     * Set when a fling starts and cleared at the end of onFling; checkNeedFillList does nothing
     * while it is set.
     */
    private boolean m_isFling;
    public boolean mAlwaysOverrideTouch;
    /**
     * True while checkNeedFillList runs, so a fling arriving meanwhile is ignored by onFling.
     */
    private boolean m_isfillList;
    /**
     * Idle timer created by checkScrolling; replaced on every drag event and cancelled by a fling.
     */
    private CountDownTimer mCountDown;
    Context context;
    
    
    public HorizontalListView(Context context, AttributeSet attrs) 
    {
            super(context, attrs);
            mAlwaysOverrideTouch = true;
            mLeftViewIndex = -1;
            mRightViewIndex = 0;
            mMaxX = Integer.MAX_VALUE;
            rectSize = 0;
            mDisplayOffset = 0;
            m_ibeforeVal = 0;
            curLoc = 0;
            mRemovedViewQueue = new LinkedList<View>();
            mCountDown = null;
            mDataChanged = false;
            m_isFling = false;
            m_bisScroll = false;
            m_bScrollStop = false;
            m_isfillList = false;
            
            mCountDown = null;
            this.context = context;
            // initView recomputes rectSize and the start position, overriding several values set
            // above, and creates the Scroller and GestureDetector the touch methods rely on.
            initView();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
            return mGesture.onTouchEvent(event);
    }

    /**
     * Must be called before any snap or setCurrentLocation, since those dereference pMain.navi.
     */
    public void init(NormalDevice normalDevice)
	{
		this.pMain = normalDevice;
	}
    /**
     * Attaches a child without starting a new layout pass and measures it no larger than this
     * view; a child without layout params gets MATCH_PARENT in both directions.
     */
    private void addAndMeasureChild(View child, int viewPos) 
    {
            LayoutParams params = child.getLayoutParams();
            if(params == null) 
            {
                    params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(child, viewPos, params, true);
            child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)              
    {  
    	log.print( "20140307 dispatchTouchEvent ev " + ev.getAction() );
    	// Every event goes to the gesture detector before the children see it, so drags and flings
    	// are detected even when a child consumes the touch.
    	mGesture.onTouchEvent(ev);
    	
       if(ev.getAction() == MotionEvent.ACTION_UP && m_isFling) 
       {
       }
       
       return super.dispatchTouchEvent(ev);
     }
    
    /**
     * Snaps val to the step boundary at or below it, animates there and reports the new index.
     * Example with rectSize 300: val 650 gives scrollCurLoc 600 and curLoc 2; val 120 gives 0,
     * which is raised to 300, so curLoc 1.
     */
    private void checkNeedFillList(boolean isAnim)
    {
    	// Returns at once while m_isFling is set; onFling clears that flag only when it runs to
    	// its end.
    	if(m_isFling){return;}
    	 m_isfillList = true;
    	
    	int scrollCurLoc = 0;
    	int viewWidthAll = 0;
    	synchronized( this )
		{
	    	log.print("20140219 checkNeedFillList");
	    	m_bisScroll = false;
	    	
	    	viewWidthAll = val % rectSize;
	    	
	    	if(((mAdapter.getCount() -2 )%2)==0)
				viewWidthAll = (mAdapter.getCount()-2)/2;
	    	else
				viewWidthAll = (mAdapter.getCount()-2)/2+1;
	    	
	    	// Both branches pick the same target; they differ only in the bounce direction, and
	    	// the bounce is used only when the adapter holds one item and curLoc is 1.
	    	if(curLoc*rectSize > val)
	    	{
	    		//스크롤중 --- 좌측으로
	    		scrollCurLoc = (val/rectSize)*rectSize;
	    		if(scrollCurLoc <= 0)
	    		{
	    			scrollCurLoc = rectSize;
	    		}
	    		
	    		// A target above mMaxX is held at mMaxX by the clamp in onLayout.
	    		if(scrollCurLoc >= mMaxX)
	    		{
	    			scrollCurLoc = mMaxX+2;
	    		}
	    		
				if(curLoc== 1 && curLoc == mAdapter.getCount())
				{
					scrollToElastic(scrollCurLoc, true);
				}
				else
				{
					// scrollTo reads the old this.val as the animation start, so val is updated
					// only after the synchronized block.
					scrollTo(scrollCurLoc);
				}
			}
			else
			{
				//스크롤중 ----우측으로
				
				scrollCurLoc = (val/rectSize)*rectSize;
				if(scrollCurLoc <= 0)
				{
					scrollCurLoc = rectSize;
				}
				
				if(scrollCurLoc >= mMaxX)
				{
					scrollCurLoc = mMaxX+2;
				}
				
				if(curLoc== 1 && curLoc == mAdapter.getCount())
				{
					scrollToElastic(scrollCurLoc, false);
				}
				else
				{
					scrollTo(scrollCurLoc);
				}
			}
			
			// Derived from the snapped target rather than from val, then sent to the navigation
			// view.
			curLoc = scrollCurLoc/rectSize;
			log.print("20140219 checkNeedFillList last curLoc " + curLoc);
			pMain.navi.setPosition(curLoc);
			pMain.navi.invalidate();
			
			pMain.isScroll = true;
		}
    	val = scrollCurLoc;
    	m_isfillList = false;
    	requestLayout();
    }
    private void checkNeedFillList()
    {
    	checkNeedFillList( true );
    }
    
    /**
     * Reads the outer edges of the attached children and adds adapter views on both sides until
     * the visible width, shifted by dx, is covered.
     */
    private void fillList( final int dx ) 
    {
            int edge = 0;
            View child = getChildAt(0);
            if(child != null) {
                    edge = child.getLeft();
            }
            fillListLeft(edge, dx);
            
            edge = 0;
            child = getChildAt(getChildCount()-1);
            if(child != null) {
                    edge = child.getRight();
            }
            fillListRight(edge, dx);
            
    }
    /**
     * Prepends earlier items while the shifted left edge is still inside the view, moving
     * mDisplayOffset left by each new width so existing children keep their place.
     */
    private void fillListLeft(int leftEdge, final int dx) 
    {
            while(leftEdge + dx > 0 && mLeftViewIndex >= 0) 
            {
                    View child = mAdapter.getView(mLeftViewIndex, mRemovedViewQueue.poll(), this);
                    addAndMeasureChild(child, 0);
                    leftEdge -= child.getMeasuredWidth();
                    mLeftViewIndex --;
                    mDisplayOffset -= child.getMeasuredWidth();
            }
    }
    private void fillListRight(int rightEdge, final int dx) 
    {
            // Appends later items until the shifted right edge reaches the view width or the
            // adapter runs out.
            while(rightEdge + dx < getWidth() && mRightViewIndex < mAdapter.getCount()) 
            {
                    View child = mAdapter.getView(mRightViewIndex, mRemovedViewQueue.poll(), this);
                    addAndMeasureChild(child, -1);
                    rightEdge += child.getMeasuredWidth();
                    
                    if(mRightViewIndex == mAdapter.getCount()-1) 
                    {
                            // Content end relative to the scroll origin: mCurrentX 600, rightEdge
                            // 1500 and width 1080 give mMaxX 1020; content narrower than the view
                            // gives 0.
                            mMaxX = mCurrentX + rightEdge - getWidth();
                            if (mMaxX < 0)
                                    mMaxX = 0;
                    }
                    mRightViewIndex ++;
            }
    }

    @Override
    public ListAdapter getAdapter() 
    {
            return mAdapter;
    }
    @Override
    public View getSelectedView() 
    {
            return null;
    }
    /**
     * Resets the strip to step 1: val, mCurrentX and mNextX equal rectSize and the first child
     * starts at -rectSize, so layout begins already scrolled by one step. A fresh Scroller is
     * created on each call, which drops any running animation.
     */
    private void initView() 
    {
    	synchronized( this )
		{
	    		// rectSize is derived from the device width with fixed ratios that differ between
	    		// landscape and portrait.
	    		int deviceWidth = TCApp.getDeviceWidth();
	    		
	    		if(TCApp.isOrientationLandscape())
	    		{
	    			int paddingTop = (int)((double)deviceWidth * 13.2 / 15.8);
	    			int inRectIconHeight = paddingTop * 430 / 994 + paddingTop*45/994;
	    			
	    			rectSize = inRectIconHeight;
	    			
	    			mMaxX = Integer.MAX_VALUE;
	                mLeftViewIndex = -1;
	                mRightViewIndex = 0;
	                mDisplayOffset = - rectSize;
	                
	                mCurrentX = 1*rectSize;
	                mNextX = 1*rectSize;
	                
	                val = 1*rectSize;
	                curLoc = 1;
	    		}
	    		else
	    		{
	    			int totWidth = TCApp.getWidth();
	    			int preImageWidth = (int)((double)totWidth * 787.29 / 1280.00);
	    			int paddingLeft = (int)((double)deviceWidth*12.6/16.8 - preImageWidth - 10);
	    			int inRectIconHeight = preImageWidth + paddingLeft/2;
	    			
	    			rectSize = inRectIconHeight;
	    			
	    			mMaxX = Integer.MAX_VALUE;
	                mLeftViewIndex = -1;
	                mRightViewIndex = 0;
	                mDisplayOffset = - rectSize;
	                
	                mCurrentX = 1*rectSize;
	                mNextX = 1*rectSize;
	                
	                val = 1*rectSize;
	                curLoc = 1;
	    		}
	    		
                m_ibeforeVal = val;
                mScroller = new Scroller(getContext());
                mGesture = new GestureDetector(getContext(), mOnGesture);
	    	}
    }
    
    /**
     * Returning true on down lets the detector follow the rest of the gesture.
     */
    protected boolean onDown(MotionEvent e) 
    {
            return true;
    }

    private GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() 
    {
            @Override
            public boolean onDown(MotionEvent e) 
            {
            	log.print("20140219 onDown");
            	// A new touch stops the running animation; the next layout then uses val directly.
            	mScroller.forceFinished(true);
                return HorizontalListView.this.onDown(e);
            }
            
            @Override
            public boolean onSingleTapUp(MotionEvent e) 
            {
            	log.print("20140219 onSingleTapUp");
            	m_bisScroll = false;
                return false;
            }
            
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
            {
            	log.print("20140219 onFling");
            	
            	
            	// m_bScrollStop set here keeps the pending idle timer from snapping, since the
            	// fling snaps on its own.
            	synchronized( HorizontalListView.this )
            	{
            		m_bisScroll  = true;
            		m_bScrollStop = true;
            		m_isFling = true;
            		if( TCApp.isOrientationLandscape() == true )
                	{
                    	// Short lists do not page by fling: 4 or fewer items in landscape, 3 or
                    	// fewer in portrait.
                    	if(mAdapter.getCount() <=4 )
                    	{
                        	m_bisScroll = false;
                    		return true;
                    	}
                	}
                	else
                	{
                    	if(mAdapter.getCount() <=3 )
                    	{
                        	m_bisScroll = false;
                    		return true;
                    	}
                		
                	}
                	
                	return HorizontalListView.this.onFling(e1, e2, velocityX, velocityY);
            	}
            }
            
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) 
            {
            	log.print("20140219 onScroll");
            	// Clearing this lets the idle timer snap once dragging stops.
            	m_bScrollStop = false;
            	
            	// Drags are ignored for 4 or fewer items in either orientation.
            	if(mAdapter.getCount() <=4 )
            	{
            		return true;
            	}
            	m_bisScroll = true;
            	synchronized( HorizontalListView.this )
            	{
	                // mNextX is overwritten from val at the start of onLayout, so val is the value
	                // that actually moves the content.
	                mNextX += (int) distanceX;
	                
	                {
		    			log.print("20140219 onScroll distanceX " + distanceX + ", mNextX = " + mNextX);
		    		}
	                // Keeps a drag within one step of m_ibeforeVal: with rectSize 300 and
	                // m_ibeforeVal 300, val may move within 1..599; an event that would take it to
	                // 600 or 0 is dropped whole.
	                if(Math.abs((int)(val + distanceX) - m_ibeforeVal) < rectSize)
                	{
                		val = (int) (val + distanceX);
	                }
            	}
                
                requestLayout();
                // Restarts the idle timer on every drag event.
                checkScrolling();
                return true;
            }
            
            @Override
            public boolean onSingleTapConfirmed(final MotionEvent e) 
            {
            	log.print("20140219 onSingleTapConfirmed");
                return super.onSingleTapConfirmed(e);
            }
    };
    
    
    /**
     * Snaps one step in the fling direction, sets val and m_ibeforeVal to the snapped position and
     * reports the index to the navigation view.
     */
    protected boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
    	synchronized( this )
    	{
    	 	log.print("20140219 onFling start");
            if(m_isfillList)
            {
                  log.print("20140219 onFling return");
            	m_bisScroll= false;
    			 return true;
    		 }
        
    		// ceil((count - 2) / 2), the last portrait step: 7 items give 3, 6 items give 2.
    		int viewWidthAll = (int)(((mAdapter.getCount()-2)%2)==0?(mAdapter.getCount()-2)/2:(mAdapter.getCount()-2)/2+1);
    		int scrollCurLoc = 0;
    		
    		synchronized( this )
    		{	
    			//왼쪽으로 플링
    			if(e2.getX() > e1.getX())
    			{
    				scrollCurLoc = (val/rectSize)*rectSize;
    				if(scrollCurLoc <= 0)
    				{
    					scrollCurLoc = rectSize;
    				}
    				
    				if(scrollCurLoc >= mMaxX)
    				{
    					scrollCurLoc = mMaxX+2;
    				}
    				
    				
    				curLoc = scrollCurLoc/rectSize;
    				
    				
    				if( curLoc == 0 )
    				{
    					log.print( "20140219 onFling if if curLoc " + curLoc + ", val " + val );
    					scrollToElastic(scrollCurLoc, true);
    				}
    				else
    				{
    					log.print( "20140219 onFling if else curLoc " + curLoc + ", val " + val );
    					scrollTo(scrollCurLoc);
    				}
    			}
    			else
    			{
    				if( TCApp.isOrientationLandscape() )
    				{
    					// Landscape forward: the next boundary above val, capped at step count -
    					// 3; with rectSize 300, val 650 and 8 items the target is 900, step 3.
    					scrollCurLoc = ((val/rectSize)+1)*rectSize;
    					if(scrollCurLoc >= (mAdapter.getCount()-3)*rectSize)
    					{
    						scrollCurLoc = (mAdapter.getCount()-3)*rectSize;
    					}
    					
    					curLoc = scrollCurLoc/rectSize;
    					
    					if(curLoc == mAdapter.getCount()-2)
    					{
    						log.print( "20140219 onFling else if curLoc " + curLoc + ", val " + val );
    						scrollToElastic(scrollCurLoc, false);
    					}
    					else
    					{
    						log.print( "20140219 onFling else else curLoc " + curLoc + ", val " + val );
    						scrollTo(scrollCurLoc);
    					}
    				}
    				else
    				{
    					
	    				// Portrait forward is capped at step viewWidthAll; if curLoc was already
	    				// there before the fling, a bounce plays instead of a move.
	    				int curLoc_back = curLoc;
	    				
	    				scrollCurLoc = ((val/rectSize)+1)*rectSize;
	    				viewWidthAll = (int)(((mAdapter.getCount()-2)%2)==0?(mAdapter.getCount()-2)/2:(mAdapter.getCount()-2)/2+1);
	    				if(scrollCurLoc >= viewWidthAll*rectSize)
	    				{
	    					scrollCurLoc = viewWidthAll*rectSize;
	    				}
	    				
	    				curLoc = scrollCurLoc/rectSize;
	    				
	    				if(curLoc == viewWidthAll+1)
	    				{
	    					scrollToElastic(val, false);
	    				}
	    				else if(curLoc_back == viewWidthAll)
	    				{
	    					scrollToElastic(scrollCurLoc, false);
	    				}
	    				else
	    				{
	    					scrollTo(scrollCurLoc);
	    				}
	    					
    				}
    			}
    			
				
				// If the index ended at count - 2 in landscape or viewWidthAll + 1 in portrait,
				// both target and index move back one step.
				if( TCApp.isOrientationLandscape() )
				{
	                if(mAdapter.getCount()-2 == curLoc)
	                {
	                  scrollCurLoc = scrollCurLoc - rectSize;
	                  curLoc = curLoc-1;
	                }
				}
				else
				{
	                if(curLoc == viewWidthAll+1)
	                {
	              	  scrollCurLoc = scrollCurLoc - rectSize;
	              	  curLoc = curLoc-1;
	                }
				}
				
                
    			log.print( "20140219 onFling last curLoc " + curLoc + ", val " + val );
                pMain.navi.setPosition(curLoc);
                pMain.navi.invalidate();
                pMain.isScroll = true;
    		}
    		
    		// Becomes the new anchor for the drag limit in onScroll.
    		m_ibeforeVal = scrollCurLoc;
    		// A pending idle snap is cancelled because the fling has already chosen the position.
    		if( mCountDown != null )
    		{
    			mCountDown.cancel();
    		}
    		
    		val = scrollCurLoc;
    		
    		requestLayout();
    		
			m_bisScroll= false;
			m_isFling = false;
	        return true;
    	}
    	
    }
    
    /**
     * Runs on every requestLayout: picks the scroll x for this pass, clamps it to 0..mMaxX, then
     * drops, adds and places children by dx = mCurrentX - mNextX, where a positive dx moves
     * content right.
     */
    @Override
    protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) 
    {    	
            super.onLayout(changed, left, top, right, bottom);
            
            if(mAdapter == null) 
            {
                    return;
            }
            
            mNextX = val;

            // After an adapter change the strip is rebuilt from index 0 at step 1, but this pass
            // still scrolls to the old x.
            if(mDataChanged) 
            {
                    int oldCurrentX = mCurrentX;
                    initView();
                    removeAllViewsInLayout();
                    mNextX = oldCurrentX;
                    mDataChanged = false;
            }
            
            
            // While an animation runs, its current x replaces val.
            if (mScroller.computeScrollOffset())
            {
                    int scrollx = mScroller.getCurrX();
                    mNextX = scrollx;
            }
            
            if(mNextX < 0) 
            {
                    mNextX = 0;
                    mScroller.forceFinished(true);
            }
            if(mNextX > mMaxX) 
            {
                    mNextX = mMaxX;
                    mScroller.forceFinished(true);
            }
            
            int dx = mCurrentX - mNextX;
            
            removeNonVisibleItems(dx);
            fillList(dx);
            positionItems(dx);
            
            log.print("20140219 onLayout mCurrentX = " + mCurrentX + ", mNextX = " + mNextX + ", dx = " + dx);
            
            // No movement and no running scroller means nothing to animate, and mCurrentX already matches.
            if (dx == 0 && mScroller.isFinished())
            	return;
            
            mCurrentX = mNextX;
            
            // Another layout is queued for the next frame while the Scroller runs; each pass
            // advances the animation one step.
            if(!mScroller.isFinished()) 
            {
                    post(new Runnable() 
                    {
                            @Override
                            public void run() {
                                    requestLayout();
                            }
                    });
            } 
    }
    /**
     * Lays children side by side from mDisplayOffset after shifting it by dx, each at top 0 with
     * its measured size.
     */
    private void positionItems(final int dx) {
            if(getChildCount() > 0) {
                    mDisplayOffset += dx;
                    int left = mDisplayOffset;
                    for(int i=0;i<getChildCount();i++) {
                            View child = getChildAt(i);
                            int childWidth = child.getMeasuredWidth();
                            child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
                            left += childWidth ;
                    }
            }
    }
    /**
     * Detaches children that would lie fully outside the view after moving by dx and queues them
     * for reuse; removing one on the left moves mDisplayOffset right by its width so the others
     * keep their place.
     */
    private void removeNonVisibleItems(final int dx) 
    {
            View child = getChildAt(0);
            while(child != null && child.getRight() + dx <= 0) 
            {
                    mDisplayOffset += child.getMeasuredWidth();
                    mRemovedViewQueue.offer(child);
                    removeViewInLayout(child);
                    mLeftViewIndex ++;
                    child = getChildAt(0);
                    
            }
            
            child = getChildAt(getChildCount()-1);
            while(child != null && child.getLeft() + dx >= getWidth()) 
            {
                    mRemovedViewQueue.offer(child);
                    removeViewInLayout(child);
                    mRightViewIndex --;
                    child = getChildAt(getChildCount()-1);
            }
    }
    
    /**
     * Rebuilds from scratch: start position, no children and a new layout pass.
     */
    private synchronized void reset() 
    {
            initView();
            removeAllViewsInLayout();
            requestLayout();
    }

    @Override
    public void setSelection(int position) 
    {
            
    }
    
    /**
     * Animates from the current this.val to the given target. At curLoc count - 2 or later it
     * slides back one step instead; otherwise, for example, this.val 320 and target 300 animate by
     * -20.
     */
    public synchronized void scrollTo(int val)
    {
        if(mAdapter.getCount()-2 <= curLoc)
        {
        	mScroller.startScroll(this.val, 0, -rectSize, 0);
        }
        else
        {
	        // A target more than one step behind runs from mMaxX back one step.
	        if(val - this.val < -rectSize)
	        {
	        	mScroller.startScroll(mMaxX, 0, -rectSize, 0);
	        }
	        else
	        {
	        	if(curLoc == 1 && this.val <= 0)
	        	{
	        		scrollToElastic(val, true);
	        	}
	        	else
	        	{
             		int scroll = val - this.val;
	        		mScroller.startScroll(this.val, 0, scroll, 0);
	        	}
        	}
        }
        requestLayout();
    }
    
    /**
     * Bounce that starts 195 px from val on the side chosen by isBack and returns to val over 1000
     * ms; val 300 with isBack runs from 105 to 300.
     */
    public synchronized void scrollToElastic(int val, boolean isBack)
    {
    	 if(isBack)
         {
         	mScroller.startScroll(val-195, 0, 195, 0, 1000);
         }
         else
         {
         	mScroller.startScroll(val+195, 0, -195, 0, 1000);
         }
     	
        requestLayout();
    }
    
    @Override
    public void setAdapter(ListAdapter adapter)
    {
            // Moves the observer from the old adapter to the new one; the new adapter must be
            // non-null.
            if(mAdapter != null) 
            {
                    mAdapter.unregisterDataSetObserver(mDataObserver);
            }
            mAdapter = adapter;
            mAdapter.registerDataSetObserver(mDataObserver);
            reset();
    }
    
    /**
     * Returns the pixel position val, not an item index.
     */
    public int getPostion()
    {
                    return val;
    }
    
    public int getCurrentLocation()
    {
        return curLoc;
    }
    
    /**
     * Jumps to step loc: reset clears children and animation, then val and the drag anchor become
     * loc * rectSize. scrollTo then starts where it ends, so nothing moves unless loc is count - 2
     * or later, where it slides back one step.
     */
    public void setCurrentLocation(int loc, int direct)
    {
    	reset();
        curLoc = loc;
        val = curLoc * rectSize;
        m_ibeforeVal = val;
        {
        	scrollTo( val);
        }
        
        pMain.navi.setPosition(curLoc);
        pMain.navi.invalidate();
        pMain.isScroll = true;
    }
    /**
     * onChanged only marks the data as changed and leaves the rebuild to onLayout; onInvalidated
     * resets at once.
     */
    private DataSetObserver mDataObserver = new DataSetObserver()
    {
            @Override
            public void onChanged() {
                    synchronized (HorizontalListView.this) 
                    {
                            mDataChanged = true;
                    }
                    invalidate();
                    requestLayout();
            }

            @Override
            public void onInvalidated() {
                    reset();
                    invalidate();
                    requestLayout();
            }
    };
    
    // Snaps to the nearest item once no scroll event has arrived for 350 ms
    private void checkScrolling()
    {    	
    	if( mCountDown != null )
    	{
    		mCountDown.cancel();
    	}
    	
    	// Each call replaces the timer; only onFinish acts, and it skips the snap when a fling has
    	// set m_bScrollStop since the last drag.
    	mCountDown = new CountDownTimer( 350, 100 )
    	{
    		
			@Override
			public void onTick( long millisUntilFinished )
			{
			}
			
			@Override
			public void onFinish()
			{
				if( m_bScrollStop == false )
				{
					checkNeedFillList();
				}
				
				// Cleared so that the next drag starts a new timer without cancelling this
				// finished one.
				mCountDown = null;
			}
		}.start();
    }
    
}
