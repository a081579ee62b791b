/*
 * Shows a horizontally scrolling row of item views from a ListData model and lets property
 * commands restyle, select, hide or clear those items. Gestures and setSelection only move a
 * target offset (mNextX) or start the Scroller, then request layout. onLayout clamps the target to
 * 0..mMaxX, drops children scrolled out of view into a recycle queue, fetches new ones from the
 * adapter and places them side by side. It reposts itself while the scroller runs. setValue edits
 * data.arrBtn and calls the adapter's notify methods, which feed back into layout through the
 * data-set observer. Sizes come from template button rectangles scaled by the width and height
 * rates held on adapter.pMain.
 */
package com.bratevo.tcandroid.module.tcl.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.bratevo.tcandroid.module.tcl.Util;
import com.bratevo.tcandroid.module.tcl.data.ListControl;
import com.bratevo.tcandroid.module.tcl.data.ListData;
import com.bratevo.tcandroid.module.tcl.data.Rui;
import com.bratevo.tcandroid.module.tcl.data.TCLMap.RECT;

import java.util.LinkedList;
import java.util.Queue;

public class TCL_Widget_List_Horizontal extends AdapterView<ListAdapter> {

    /**
     * Adapter installed through setAdapter and used for all layout; the constructor's adapter goes
     * to the separate adapter field, and onLayout does nothing until setAdapter is called.
     */
    protected ListAdapter mAdapter;  
    private int x, y;
    private int width, height;
    public boolean mAlwaysOverrideTouch = true;
    /**
     * Adapter index of the next item to add on the left, one before the first child; -1 means
     * nothing is left to add on that side.
     */
    private int mLeftViewIndex = -1;
    /**
     * Adapter index of the next item to add on the right, one past the last child.
     */
    private int mRightViewIndex = 0;
    /**
     * Scroll offset in pixels applied by the last layout pass; mNextX is the offset the next pass
     * moves to.
     */
    protected int mCurrentX;
    protected int mNextX;
    /**
     * Largest allowed offset; recomputed by setMax on every layout, so this start value only holds
     * before the first pass.
     */
    private int mMaxX = Integer.MAX_VALUE;
    /**
     * X coordinate of the first child's left edge; it grows when children leave on the left and
     * shrinks when they are added there, so the remaining children keep their place.
     */
    private int mDisplayOffset = 0;
    protected Scroller mScroller;
    private GestureDetector mGesture;
    /**
     * Views removed by removeNonVisibleItems wait here and are handed back to getView as convert
     * views.
     */
    private Queue<View> mRemovedViewQueue = new LinkedList<View>();
    private OnItemSelectedListener mOnItemSelected;
    private OnItemClickListener mOnItemClicked;
	private boolean mDataChanged = false;
	/**
	 * mWidth is one item slot in pixels, including the gap to the next item; mSize is the number
	 * of items shown at once, taken from nDisplayRowNum.
	 */
	private int mWidth = -1, mSize = -1;
	private TCL_Widget_Slider_Horizontal scrollbar = null;
	public boolean bAddItem = false;
	/**
	 * Scaled on-screen origin and size set by setPosition; setRectSize reads its left and top.
	 */
	private RECT m_Rect = null;
	
	public  ListData data;
	private TCL_Adpater_List adapter;
	
	public TCL_Widget_List_Horizontal(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * Order matters here: mSize must be set before showDisplay, because setLayout divides the
	 * total width by it. setVisible(-1, ...) then applies the model's initial visibility.
	 */
	public TCL_Widget_List_Horizontal(Context context, ListData data, TCL_Adpater_List adapter, int mMinusHeight, double dTCLStdWidth, double dTCLStdHeight) {
		super(context);
		initView();
		this.data = data;
		this.adapter = adapter;
		this.mSize = data.nDisplayRowNum;
		this.m_nMinusHeight = mMinusHeight;
		this.defaultWidth = dTCLStdWidth;
		this.defaultHeight = dTCLStdHeight;
		showDisplay();
		setVisible(-1, data.bIsVisible);
	}

	@Override 
	public int getFirstVisiblePosition(){ 
	    try {
	        // Integer division gives the slot under the left edge, e.g. offset 250 with mWidth 100
	        // gives 2; a zero mWidth throws ArithmeticException and yields 0.
	        return mCurrentX/mWidth;
        } catch (Exception e) {
            return 0;
        }
	} 

	@Override 
	public int getLastVisiblePosition() { 
	    // Returns one past the last index shown when the offset is slot-aligned: first 2 with
	    // mSize 4 gives 6, while items 2 to 5 are visible.
	    return getFirstVisiblePosition() + mSize;
	} 
	
	/**
	 * Only onScroll is called in this class, at the end of each layout pass that has an adapter.
	 */
	private OnScrollListener mSetOnScrollListener;
    public void setOnScrollListener(OnScrollListener l) {
        mSetOnScrollListener = l;
    }
    
    public interface OnScrollListener {
        /** The view is not scrolling. */
        public int SCROLL_STATE_IDLE = 0;

        /** The user is scrolling using touch, and their finger is still on the screen */
        public int SCROLL_STATE_TOUCH_SCROLL = 1;

        /**
         * The user had previously been scrolling using touch and had performed a fling. The
         * animation is now coasting to a stop
         */
        public int SCROLL_STATE_FLING = 2;

        /**
         * Reports a change of the scroll state.
         * 
         * @param view The view whose scroll state is being reported
         * @param scrollState The current scroll state. One of {@link #SCROLL_STATE_IDLE},
         *            {@link #SCROLL_STATE_TOUCH_SCROLL} or {@link #SCROLL_STATE_FLING}.
         */
        public void onScrollStateChanged(TCL_Widget_List_Horizontal view, int scrollState);

        /**
         * Called on every layout pass of the list.
         * 
         * @param view The view whose scroll state is being reported
         * @param firstVisibleItem the index of the first visible cell
         * @param visibleItemCount the number of visible cells
         * @param totalItemCount the number of items in the list adaptor
         */
        public void onScroll(TCL_Widget_List_Horizontal view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount);
    } 
    
    
    public void showDisplay() {
		setLayout(data.pos);
		
	}
	
	/**
	 * Derives the list's size and origin from data.arrTempBtn, not from the rect argument. Scaled
	 * copies are used, so the template rectangles stay in unscaled units.
	 */
	public void setLayout(RECT rect) {
		try {
			{
			RECT rect1 = new RECT();
			RECT rect2 = new RECT();
			// Finds the first neighbouring pair of templates with different left edges. The slot
			// width is then the button width plus the gap. For example, lefts 0 and 100 with right
			// 80, rate 1 and mSize 4 give width 80*4 + 20*4 = 400 and mWidth 100.
			for (int i = 0; i < data.arrTempBtn.size() - 1; i++) {
				if (data.arrTempBtn.get(i).pos.left == data.arrTempBtn.get(i + 1).pos.left)
					continue;

				rect1.left = data.arrTempBtn.get(i + 1).pos.left;
				rect1.right = data.arrTempBtn.get(i + 1).pos.right;
				rect1.top = data.arrTempBtn.get(i + 1).pos.top;
				rect1.bottom = data.arrTempBtn.get(i + 1).pos.bottom;
				
				rect2.left = data.arrTempBtn.get(i).pos.left;
				rect2.right = data.arrTempBtn.get(i).pos.right;
				rect2.top = data.arrTempBtn.get(i).pos.top;
				rect2.bottom = data.arrTempBtn.get(i).pos.bottom;
				
				setRect(rect1);
				setRect(rect2);
				
				this.width = (int) (rect1.right - rect1.left) * this.mSize;
				this.width += (int) (rect1.left - rect2.right) * this.mSize;	
				break;
			}
			}
			// If no such pair exists, width keeps its earlier value (0 at first). An mSize of 0
			// throws here, so the layout params below are not set.
			this.mWidth = this.width / this.mSize;			
			
			{	
			RECT rect1 = new RECT();
			// Height and origin come from the first template button alone.
			rect1.left = data.arrTempBtn.get(0).pos.left;
			rect1.right = data.arrTempBtn.get(0).pos.right;
			rect1.top = data.arrTempBtn.get(0).pos.top;
			rect1.bottom = data.arrTempBtn.get(0).pos.bottom;
			setRect(rect1);
			
				this.height = (int) (rect1.bottom - rect1.top);

				this.x = (int) (rect1.left);
				this.y = (int) (rect1.top);
			}

			LayoutParams param = new AbsoluteLayout.LayoutParams(width, height, x, y);

			setLayoutParams(param);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
	/**
	 * Resets all scroll bookkeeping and builds a fresh Scroller and GestureDetector. Any running
	 * animation is dropped with the old scroller.
	 */
	private synchronized void initView() {
		mLeftViewIndex = -1;
		mRightViewIndex = 0;
		mDisplayOffset = 0;
		mCurrentX = 0;
		mNextX = 0;
		mMaxX = Integer.MAX_VALUE;
		mScroller = new Scroller(getContext());
		mGesture = new GestureDetector(getContext(), mOnGesture);
	}

	@Override 
	public void setOnItemSelectedListener(OnItemSelectedListener listener){
	    mOnItemSelected = listener;
	} 

	@Override 
	public void setOnItemClickListener(OnItemClickListener listener){
	    mOnItemClicked = listener;
	} 

	
	@Override 
	public ListAdapter getAdapter() { 
	    return mAdapter; 
	} 

	@Override 
	public void setAdapter(ListAdapter adapter) {
		// The previous adapter is unregistered so its changes stop marking this view dirty; the
		// new adapter must be non-null.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mDataObserver);
		reset();
	}

	private synchronized void reset(){
	    initView();
	    removeAllViewsInLayout();
	    requestLayout();
	} 

	@Override 
	public void setSelection(int position){
		try{
			
			// Clamps the target to 0..count-mSize and writes the clamped value back to
			// data.nTopIndex. With fewer items than mSize the upper clamp is negative, and
			// onLayout then pins the offset at 0.
			if( position < 0 ){
				data.nTopIndex = position = 0;
			}
			else if( position > mAdapter.getCount() - mSize ){
				data.nTopIndex = position = mAdapter.getCount() - mSize;
			}
			int nTopIndex = getFirstVisiblePosition();
			
			Util.Log("4422 setselection "+nTopIndex+", position "+position);
			// Steps one slot at a time from the current first item to position, each step starting
			// a zero-length scroll to mWidth*step. The last call, made with step equal to
			// position, sets the final target the next onLayout reads from the scroller. For
			// example, first 1, position 3 and mWidth 100 end at offset 300.
			if( nTopIndex < position ){
				for( ; nTopIndex <= position; nTopIndex++ ){
					mScroller.startScroll(mNextX, 0, mWidth*nTopIndex - mNextX, 0, 0);
					mNextX += (mWidth);
					requestLayout();
				}
			}
			else if( nTopIndex > position ){
				for( ; nTopIndex >= position; nTopIndex-- ){
					mScroller.startScroll(mNextX, 0, mWidth*nTopIndex - mNextX, 0, 0);
					mNextX -= (mWidth);
					requestLayout();
				}
			}
			

		}
		catch(Exception e){
			e.printStackTrace();
		}
	} 

	private void addAndMeasureChild(final View child, int viewPos) {
	    LayoutParams params = child.getLayoutParams();
	    if(params == null) params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	    // Adds without triggering another layout request, since this runs inside onLayout;
	    // children are measured no larger than the list itself.
	    addViewInLayout(child, viewPos, params, true);
	    child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
	}

	@Override 
	synchronized protected void onLayout(boolean changed, int left, int top, int right, int bottom){
	    super.onLayout(changed, left, top, right, bottom);
	    
	    if(mAdapter == null){
	        return;
	    }
	    // mMaxX is derived from the item count in the model every pass. When the data changed, it
	    // is then replaced by one based on the adapter count.
	    setMax();
	    
	    // A data change rebuilds every child from scratch but keeps the old offset as the target.
	    // The fill below therefore starts at item 0 and adds items until they cover that offset
	    // plus the view width. Children left of the viewport are dropped on a later pass.
	    if(mDataChanged){
	    	int oldCurrentX = mCurrentX;
	        initView();
	        removeAllViewsInLayout();
	        mNextX = oldCurrentX;
	        mMaxX = (mAdapter.getCount()-mSize) * mWidth;
	        mDataChanged = false;
	    }
	    
	    // While a fling or animated scroll runs, the scroller's position overrides any
	    // gesture-driven target.
	    if(mScroller.computeScrollOffset()){
	        mNextX = mScroller.getCurrX();
	    }
	    
	    if(mNextX <= 0){
	        mNextX = 0;
	        mScroller.forceFinished(true);
	    }
	    // With fewer items than mSize, mMaxX is negative, so it is raised to 0 and the list cannot
	    // scroll.
	    if(mNextX >= mMaxX) {
	    	if(mMaxX<0)	mMaxX = 0;
	        mNextX = mMaxX;
	        mScroller.forceFinished(true);
	    }
	    
	    // dx is how far children move this pass: from 300 to 350, dx is -50 and everything shifts
	    // 50 pixels left. Removal, fill and positioning must run in this order with the same dx.
	    int dx = mCurrentX - mNextX;
	    
	    removeNonVisibleItems(dx);
	    fillList(dx);
	    positionItems(dx);
	    
	    mCurrentX = mNextX;
	    
	    // Reposting requestLayout is what drives each animation frame until the scroller finishes.
	    if(!mScroller.isFinished()){
	    	post(new Runnable() {
				@Override
				public void run() {
		    	    	requestLayout();
				}
			});
	    }

		if (mSetOnScrollListener != null) {
			mSetOnScrollListener.onScroll(this, getFirstVisiblePosition(),
					mSize,
					mAdapter.getCount());
		}
	} 

	/**
	 * Uses the current outer children's edges, or 0 with no children, as the point from which each
	 * side is filled.
	 */
	private void fillList(final int dx) {
	    int edge = 0;
	    View child = getChildAt(getChildCount()-1);
	    if(child != null) {
	        edge = child.getRight();
	    }
	    fillListRight(edge, dx);
	    
	    edge = 0;
	    child = getChildAt(0);
	    if(child != null) {
	        edge = child.getLeft();
	    }
	    fillListLeft(edge, dx);
	}

	private void fillListRight(int rightEdge, final int dx) {
	    // Adds items on the right while the last edge, after shifting by dx, is still inside the
	    // view and the adapter has more items.
	    while(rightEdge + dx < getWidth() && mRightViewIndex < mAdapter.getCount()){
	        
	        View child = mAdapter.getView(mRightViewIndex, mRemovedViewQueue.poll(), this);
	        addAndMeasureChild(child, -1);
	        rightEdge += child.getMeasuredWidth();
	        
	        if (mMaxX < 0) {
	            mMaxX = 0;
	        }
	        mRightViewIndex++;
	    }
	}

	private void fillListLeft(int leftEdge, final int dx) {
	    // Adds items before the first child while its shifted left edge is still inside the view.
	    // The offset is lowered by each width so positionItems starts further left.
	    while(leftEdge + dx > 0 && mLeftViewIndex >= 0){
	        View child = mAdapter.getView(mLeftViewIndex, mRemovedViewQueue.poll(), this);
	        addAndMeasureChild(child, 0);
	        leftEdge -= child.getMeasuredWidth();
	        mLeftViewIndex--;
	        mDisplayOffset -= child.getMeasuredWidth();
	    }
	}

	private void removeNonVisibleItems(final int dx) {
	    View child = getChildAt(0);
	    // Drops children whose shifted right edge is at or left of 0. The offset moves right by
	    // their width so the rest keep position, and the left index moves up.
	    while(child != null && child.getRight() + dx <= 0){
	        mDisplayOffset += child.getMeasuredWidth();
	        mRemovedViewQueue.offer(child);
	        removeViewInLayout(child);
	        mLeftViewIndex++;
	        child = getChildAt(0);
	        
	    }
	    
	    child = getChildAt(getChildCount()-1);
	    // Drops children whose shifted left edge is at or past the right border. The right index
	    // is lowered so those items are fetched again when scrolled back.
	    while(child != null && child.getLeft() + dx >= getWidth()){
	        mRemovedViewQueue.offer(child);
	        removeViewInLayout(child);
	        mRightViewIndex--;
	        child = getChildAt(getChildCount()-1);
	    }
	}

	private void positionItems(final int dx) {
	    if(getChildCount() > 0){
	        // Children are laid out edge to edge from the updated offset, each at its measured
	        // size and at top 0.
	        mDisplayOffset += dx;
	        int left = mDisplayOffset;
	        for(int i=0;i<getChildCount();i++){
	            View child = getChildAt(i);
	            int childWidth = child.getMeasuredWidth();
	            child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
	            left += childWidth;
	        }
	    }
	}

	/**
	 * Animated scroll to the absolute offset x using the Scroller's default duration; onLayout
	 * performs the movement.
	 */
	public synchronized void scrollTo(int x) {
	    mScroller.startScroll(mNextX, 0, x - mNextX, 0);
	    requestLayout();
	}
	
	public void setMax(){
		try{
			// Offset at which the last window begins: 10 items, mSize 4 and mWidth 100 give 600,
			// showing items 6 to 9. On any exception the old mMaxX is kept.
			mMaxX = (data.arrBtn.size()-mSize) * mWidth;
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On finger release, starts polling for the end of any fling. Every event also goes to the
		// gesture detector before normal dispatch, so children still receive touches.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			CheckendFling();
		}
	    mGesture.onTouchEvent(ev);
	    return super.dispatchTouchEvent(ev);
	}

	protected boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	    synchronized(this) {
	        // Velocity is negated because content moves opposite to the finger; the fling is
	        // bounded to 0..mMaxX.
	        mScroller.fling(mNextX, 0, (int)-velocityX, 0, 0, mMaxX, 0, 0);
	    }
	    requestLayout();
	    return true;
	}

	protected boolean onDown(MotionEvent e){
	    // Touching stops any running scroll so the content holds still under the finger.
	    mScroller.forceFinished(true);
	    return true;
	}

	private GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {
	    @Override
	    public boolean onDown(MotionEvent e) {
	        return TCL_Widget_List_Horizontal.this.onDown(e);
	    }

	    @Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	        return TCL_Widget_List_Horizontal.this.onFling(e1, e2, velocityX, velocityY);
	    }

	    @Override
	    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
	        synchronized(TCL_Widget_List_Horizontal.this){
	            // distanceX is positive when the finger moves left, which raises the offset and
	            // reveals items further right.
	            mNextX += (int)distanceX;
	        }
	        requestLayout();

	        return true;
	    }
	};

	  private DataSetObserver mDataObserver = new DataSetObserver() {
	        @Override
	        public void onChanged() {
	            synchronized(TCL_Widget_List_Horizontal.this){
	                // Only flags the change; the rebuild happens in the next onLayout.
	                mDataChanged = true;
	            }
	            invalidate();
	            requestLayout();
	        }

	        @Override
	        public void onInvalidated() {
	            // Invalidation discards all children and returns the offset to 0.
	            reset();          
	            
	            invalidate();
	            requestLayout();
	        }

	    };
	    
	
	boolean bChgSel = false;
	
	int mCurPosition = -1;
	

	@Override
	public View getSelectedView() {
		return null;
	};
	
	public void setPosition(int pos) {
		data.nTopIndex = pos;
		mCurPosition = pos;
	}
	
	public int getPosition() {
		return data.nTopIndex;
	}
	
	public TCL_Widget_Slider_Horizontal getScrollbar()
	{
		return scrollbar;
	}
	
	public void setScrollbar(TCL_Widget_Slider_Horizontal obj)
	{
		scrollbar = obj;
	}

	public void setValue(ListData data) {
			this.data = data;
			
			showDisplay();
	}
	
	public int getVisibleCnt() {
		return data.nDisplayRowNum;
	}
	
	public boolean bSelectedChild = false;
	public int selectedChild = -1;
	/**
	 * The Handler is bound to the looper of the thread that built the view, so the adapter call
	 * after a fling ends runs there rather than on the polling thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			adapter.setHighligthRemove(true);
		}
		
	};
	
	private double defaultWidth = 0, defaultHeight = 0;
	private int m_nMinusHeight = 0;

	/**
	 * Applies one property command to the list or to an item. nSubID -1 targets the whole list;
	 * otherwise it is an item index and nDepth1 a text index inside it. A null property is
	 * ignored.
	 */
	public void setValue(int nSubID, int nDepth1, Rui.RUI_SET_PROPERTIES nProperty, String strTmp, int nTmp) {
		
		if( nProperty == null )
			return;

		switch (nProperty) {
		case PFONT_SIZE:
			setChildFontSize(nSubID, nDepth1, nTmp);
			break;
		case PFONT_COLOR:
			setChildFont_color(nSubID, nDepth1, nTmp);
			break;
		case PBOLD:
			setChildBold(nSubID, nDepth1, nTmp);
			break;
		case PITALICS:
			setChildItalic(nSubID, nDepth1, nTmp);
			break;
		case POFFSET:
			setChildOffset(nSubID, nDepth1, strTmp);
			break;
		case PHALIGN:
			setChildHAlign(nSubID, nDepth1, nTmp);
			break;
		case PVALIGN:
			setChildVAlign(nSubID, nDepth1, nTmp);
			break;
		case PDROPSHADOW_ACTIVATE:
			setChildDropShadow_activate(nSubID, nDepth1, nTmp);
			break;
		case PDROPSHADOW_COLOR:
			setChildDropShadow_color(nSubID, nDepth1, nTmp);
			break;
		case PTEXT:
			setChildText(nSubID, nDepth1, strTmp);
	        break;
		case PIMAGE_NORMAL:
	        setNormalState(nSubID, strTmp);
	        break;
		case PIMAGE_PRESSED:
	        setPressedState(nSubID, strTmp);
	        break;			

		case PLISTDATAPRINT: 
	        // Scrolls to item nTmp; the model's items are loaded into the adapter only if the
	        // adapter is still empty.
	        setListPrint(nTmp);
	        if (adapter.getCount() == 0) {
		        adapter.setItems(data.arrBtn);
		        adapter.notifyDataSetChanged();
	        }
	        break;
		case PPOSITION:
			if( nSubID != -1 )
				break;

			setPosition(strTmp);
	        break;
		case PRECTSIZE:
			if( nSubID == -1 ) {
				setRectSize(strTmp);
			}
			else
			{
				if( nDepth1 == -1 )
					break;

				setChildRectSize(nSubID, nDepth1, strTmp);
			}
			break;
		case PSELECTED_CHILD:
			try{
				// nTmp is an offset from the top item; a negative value counts as 0. The absolute
				// index is clamped to the adapter's range, e.g. top 5 and nTmp 2 with 6 items
				// gives index 5.
				int nIndex;
				if( nTmp < 0 )
					nTmp = 0;

				nIndex = data.nTopIndex + nTmp;				
				if( nIndex < 0 ){
					nIndex = 0;
				}
				else if ( nIndex > (adapter.getCount()-1) ){
					nIndex = adapter.getCount()-1;
				}

				data.arrBtn.get(nIndex).bDisableState = false;
				
				int nCount = data.arrBtn.size();
				for( int i = 0; i < nCount; i++ )
					data.arrBtn.get(i).setnState(0);
				data.arrBtn.get(nIndex).setnState(3);
				
				setListTop(nIndex);
				
				nIndex -= data.nTopIndex;
				adapter.pMain.onListViewUpdated(null, data.strId, data.nTopIndex, nIndex);
			}
			catch(Exception e){
				e.printStackTrace();
			}
			break;
		case PNORMAL_STATE:
			setNormalState(nSubID);
			break;
		case PHIGHLIGHT_STATE:
			setHighLightState(nSubID);
			break;
		case PDISABLED_STATE:
			setDisabledState(nSubID);
			break;
		case PVISIBLE:
			// Only 1 counts as visible. At list level, 0 hides and 1 shows; setting a whole item
			// also sets each of its texts.
			boolean bVal = nTmp == 1;
			if (nSubID == -1) {
				setVisible(nTmp, false);
			} else {
				if (nDepth1 == -1) {
					data.arrBtn.get(nSubID).bIsVisible = bVal;
					for (int i = 0; i < data.arrBtn.get(nSubID).arrText.size(); i++) {
						data.arrBtn.get(nSubID).arrText.get(i).bIsVisible = bVal;
					}
				} else {
					data.arrBtn.get(nSubID).arrText.get(nDepth1).bIsVisible = bVal;
				}
				
				adapter.notifyDataSetChanged();
			}
			break;
		case PLISTCLEAR:
			clearList();
			break;
		case PEND:
			ListControl listControl = new ListControl(data);
			// Only 0 and 1 update the model and refresh; other values leave everything unchanged.
			if(nTmp == 1) {
				listControl.update(nSubID, true);
			} else if(nTmp == 0) {
				listControl.update(nSubID, false);
			} else {
				break;
			}
			
			adapter.notifyDataSetChanged();
			
			break;

		default:
			break;
		}
	}
	
	/**
	 * With nSubID -1 the flag bOrgState decides; otherwise 0 hides and 1 shows. Any other value
	 * leaves visibility as is but records the list as not visible.
	 */
	void setVisible(int nSubID, boolean bOrgState) {
		try{
			boolean bMode = false;
			if(nSubID == -1){
				if(!bOrgState) {
					setVisibility(View.INVISIBLE);
				} else {
					setVisibility(View.VISIBLE);
					bMode = true;
				}
			}
			else
			if(nSubID == 0){
				setVisibility(View.INVISIBLE);			
			}
			else
			if(nSubID == 1){
				setVisibility(View.VISIBLE);
				bMode = true;
			}		
			
			data.bIsVisible = bMode;
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	void setPosition(String strTmp) {
		try{
			String[] strTemp; 
			int n_x = 0, n_y = 0;
			int x1=0, y1=0;
			
			Util.Log("3412 setPosition 0"+x+", "+y);
			
			// Expects "x:y" in unscaled units. A leading NUL character means 0:0; an empty string
			// throws at charAt and nothing changes.
			if(strTmp.charAt(0) != '\0')	{
					strTemp = strTmp.split(":");
					n_x = Integer.parseInt(strTemp[0]);
					n_y = Integer.parseInt(strTemp[1]);
				
					// Values outside 1..2047 place the view at 0 on that axis. The raw value is
					// still stored in data.pos below. With rates 1.5 and 2, "100:50" places the
					// view at 150, 100.
					if(n_x <= 0 || n_x >= 2048) x1 = 0;
					else	x1 = (int) setRect(n_x, true);
					
					if(n_y <= 0  || n_y >= 2048) y1 = 0;
					else	y1 = (int) setRect(n_y, false);
			}
			else
			{
				n_x = 0; n_y = 0; y1 = 0; x1= 0;
			}

			// Moves the model rectangle while keeping its unscaled width and height.
			data.pos.right = n_x + (data.pos.right - data.pos.left);
			data.pos.bottom = n_y + (data.pos.bottom - data.pos.top);
			data.pos.left = n_x;
			data.pos.top = n_y;
			
			// The on-screen rectangle uses the scaled origin and the current scaled width and
			// height.
			m_Rect = new RECT();
			m_Rect.left = x1;
			m_Rect.top = y1;
			m_Rect.right = x1 + width;
			m_Rect.bottom = y1 + height;
			
			Util.Log("3412 setPosition "+x1+", "+y1);
			
			LayoutParams param = new AbsoluteLayout.LayoutParams(width, height, x1, y1);
			setLayoutParams(param);
		}
		catch(Exception e){
	 	e.printStackTrace();
	  	}
	}
	
	void setNormalState(int nSubID, String strPath) {
		try{
			// Slot 0 of arrBgImg holds the normal image; setPressedState writes slot 1.
			data.arrBtn.get(nSubID).arrBgImg.set(0, strPath);
			adapter.notifyDataSetChanged();	
		}
		catch(Exception e){
	 	e.printStackTrace();
	  	}
	}
	
	void setPressedState(int nSubID, String strPath) {
		try{
			data.arrBtn.get(nSubID).arrBgImg.set(1, strPath);
			adapter.notifyDataSetChanged();	
		}
		catch(Exception e){
	 	e.printStackTrace();
	  	}
	}
	
	void setNormalState(int nSubID) {
		try{
			// State 0 is the normal look; setDisabledState uses 2, and setHighLightState uses 3.
			data.arrBtn.get(nSubID).bDisableState = false;
			data.arrBtn.get(nSubID).setnState(0);
			adapter.notifyDataSetChanged();	
		}
		catch(Exception e){
	 	e.printStackTrace();
	  	}
	}
	
	void setHighLightState(int nSubID) {
		try{
			data.arrBtn.get(nSubID).bDisableState = false;
			int nCount = data.arrBtn.size();
			// Clears every item to state 0 first, so at most one item is highlighted.
			for( int i = 0; i < nCount; i++ )
				data.arrBtn.get(i).setnState(0);
			data.arrBtn.get(nSubID).setnState(3);
			adapter.notifyDataSetChanged();	
		}
		catch(Exception e){
	 	e.printStackTrace();
	  	}
	}
	
	void setDisabledState(int nSubID) {
		try{
			data.arrBtn.get(nSubID).setnState(2);		
			data.arrBtn.get(nSubID).bDisableState = true;
			adapter.notifyDataSetChanged();	
		}
		catch(Exception e){
	 	e.printStackTrace();
	  	}
	}
	
	void setRectSize(String strTmp) {
		try{
			int n_x1 = 0, n_y1 = 0;
			String[] strTemp; 
			
			// Parses "w:h" in unscaled units; values outside 1..2047 give a zero scaled size on
			// that axis. The raw numbers still go into data.pos. The origin is read from m_Rect,
			// which setPosition sets.
			if( strTmp.charAt(0) != '\0' ) {
				strTemp = strTmp.split(":");
				n_x1 = Integer.parseInt(strTemp[0]);
				n_y1 = Integer.parseInt(strTemp[1]);
					
				if(n_x1 <= 0 || n_x1 >= 2048) 
					width = 0;
				else	
					width = setRect(n_x1, true);
					
				if(n_y1 <= 0 || n_y1 >= 2048) 
					height = 0;
				else
					height = setRect(n_y1, false);
			
				
			}
			else
			{
				width = 0;
				height = 0;
			}

			m_Rect.right = (int)m_Rect.left + width;
			m_Rect.bottom = (int)m_Rect.top + height;
			data.pos.right = (int)data.pos.left + n_x1;
			data.pos.bottom = (int)data.pos.top + n_y1;

			LayoutParams param = new AbsoluteLayout.LayoutParams(width, height, (int)m_Rect.left, (int)m_Rect.top);
			setLayoutParams(param);	
		}
		catch(Exception e){
	 	e.printStackTrace();
	  	}
	}
	
	void setChildRectSize(int n_name, int n_val, String strTmp) {
		try{
			int n_x1 = 0, n_y1 = 0;
			String[] strTemp; 
			
			// Values outside 1..2047, or a leading NUL, give a size of 0. The result is stored
			// unscaled in the text element's rectangle.
			if(strTmp.charAt(0) != '\0') {
				strTemp = strTmp.split(":");
				n_x1 = Integer.parseInt(strTemp[0]);
				n_y1 = Integer.parseInt(strTemp[1]);
					
				if(n_x1 <= 0 || n_x1 >= 2048) n_x1 = 0;
				if(n_y1 <= 0 || n_y1 >= 2048) n_y1 = 0;
			}

			data.arrBtn.get(n_name).arrText.get(n_val).pos.right = (int)data.arrBtn.get(n_name).arrText.get(n_val).pos.left + n_x1;
			data.arrBtn.get(n_name).arrText.get(n_val).pos.bottom = (int)data.arrBtn.get(n_name).arrText.get(n_val).pos.top + n_y1;
			adapter.notifyDataSetChanged();	
		}
		catch(Exception e){
	 	e.printStackTrace();
	  	}
	}
	
	void setChildText(int n_name, int n_val, String strText ) {
		try{
			data.arrBtn.get(n_name).arrText.get(n_val).strText = strText;
			adapter.notifyDataSetChanged();	
		}
		catch(Exception e){
	 	e.printStackTrace();
	  	}
	}
	
	void setChildOffset(int n_name, int n_val, String strTmp){
		try{
			int n_x1 = 0, n_y1 = 0;
			String[] strTemp; 
			
			// Same parsing and range rule as setChildRectSize; the offsets are stored unscaled.
			if(strTmp.charAt(0) != '\0') {
				strTemp = strTmp.split(":");
				n_x1 = Integer.parseInt(strTemp[0]);
				n_y1 = Integer.parseInt(strTemp[1]);
					
				if(n_x1 <= 0 || n_x1 >= 2048) n_x1 = 0;
				if(n_y1 <= 0 || n_y1 >= 2048) n_y1 =  0;
			}

			data.arrBtn.get(n_name).arrText.get(n_val).nOffsetX = n_x1;
			data.arrBtn.get(n_name).arrText.get(n_val).nOffsetY = n_y1;
			adapter.notifyDataSetChanged();	
		}
		catch(Exception e){
	 	e.printStackTrace();
	  	}
	}
	
	void setChildHAlign(int n_name, int n_val, int n_align) {
		try{
			data.arrBtn.get(n_name).arrText.get(n_val).nHAlign = n_align;
			adapter.notifyDataSetChanged();	
		}
		catch(Exception e){
	 	e.printStackTrace();
	  	}
	}
	
	void setChildVAlign(int n_name, int n_val, int n_align) {
		try{
			data.arrBtn.get(n_name).arrText.get(n_val).nVAlign = n_align;
			adapter.notifyDataSetChanged();	
		}
		catch(Exception e){
	 	e.printStackTrace();
	  	}
	}
	
	void setChildFontSize(int n_name, int n_val, int n_size) {
		try{
			data.arrBtn.get(n_name).arrText.get(n_val).nSize = n_size;
			adapter.notifyDataSetChanged();	
		}
		catch(Exception e){
	 	e.printStackTrace();
	  	}
	}
	
	void setListPrint(int m_nIndex) {
		try{
				
			setSelection(m_nIndex);
		
		}
		catch(Exception e){
	 	e.printStackTrace();
	  	}
	}

	void setListTop(int nIndex) {
		// Keeps nIndex inside the window nTopIndex..nTopIndex+mSize-1. For example, top 2, mSize 4
		// and index 7 make 4 the new top. Index 1 makes 1 the top. An index already inside only
		// refreshes.
		int visibleLast = mSize-1;
		Util.Log("123 data.nTopIndex "+data.nTopIndex+", visiblecnt "+visibleLast+", selectedIndex "+nIndex);
		if( data.nTopIndex + visibleLast < nIndex ) {
			int nValue = nIndex - visibleLast;
			data.nTopIndex = nValue;
			adapter.notifyDataSetInvalidated();
			setSelection(nValue);
		}
		else if( data.nTopIndex > nIndex ) {
			data.nTopIndex = nIndex;
			adapter.notifyDataSetInvalidated();
			setSelection(nIndex);
		}
		else {
			adapter.notifyDataSetChanged();
		}
	}
	
	void setChildBold(int n_name, int n_val, int n_bold) {
		try{
			
			data.arrBtn.get(n_name).arrText.get(n_val).bIsBold = n_bold == 1;
			adapter.notifyDataSetChanged();	
		}
		catch(Exception e){
	 	e.printStackTrace();
	  	}
	}
	void setChildItalic(int n_name, int n_val, int n_italic) {
		try{
			// Stores the raw value as a byte for the font, while the boolean is true only for 1.
			data.arrBtn.get(n_name).arrText.get(n_val).font.btItalic = (byte) n_italic;
			data.arrBtn.get(n_name).arrText.get(n_val).bIsItalic = n_italic == 1;
			adapter.notifyDataSetChanged();	
		}
		catch(Exception e){
	 	e.printStackTrace();
	  	}
	}
	void setChildFont_color(int n_name, int n_val, int n_color) {
		try{
			data.arrBtn.get(n_name).arrText.get(n_val).nTextCol = n_color;
			adapter.notifyDataSetChanged();	
		}
		catch(Exception e){
	 	e.printStackTrace();
	  	}
	}
	void setChildDropShadow_activate(int n_name, int n_val,  int n_active) {
		try{
			
			data.arrBtn.get(n_name).arrText.get(n_val).bIsShadowActive 
				= n_active == 0 ? false : (n_active == 1 ? true : false);
			adapter.notifyDataSetChanged();
		}
		catch(Exception e){
	 	e.printStackTrace();
	  	}
	}
	void setChildDropShadow_color(int n_name, int n_val, int n_color) {
		try{
			
			data.arrBtn.get(n_name).arrText.get(n_val).nShadowCol = n_color;
			adapter.notifyDataSetChanged();	
		}
		catch(Exception e){
	 	e.printStackTrace();
	  	}
	}
	
	void clearList() {
		try{
			// Clears the base data through ListControl and empties the item list, then resets the
			// scrollbar to 0 and marks the list for fresh items.
			ListControl listControl = new ListControl(data);
			listControl.removeBaseData();
			data.arrBtn.clear();
			adapter.notifyDataSetChanged();
			if( getScrollbar() != null )
				getScrollbar().setProgressRate(0);
			data.bInitItem = true;
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void CheckendFling()
	{
		// Each check runs on a new thread.
		endFlingThread m_endFling = new endFlingThread();
		Thread t = new Thread(m_endFling);
		t.start();
	}

	class endFlingThread implements Runnable {
		@Override
		public void run() {
			// While the scroller is unfinished, the check starts another thread at once with no
			// delay, so polling repeats until the fling stops. It then reports the top index with
			// -1 as the item and signals the handler.
			if(!mScroller.isFinished()) {
				adapter.setHighligthRemove(false);
				CheckendFling();
			} else {
				adapter.pMain.onListViewUpdated(null, data.strId, data.nTopIndex,
						-1);
				handler.sendEmptyMessage(0);
			}
		}
	}
	

	/**
	 * Scales the rectangle by the screen width and height rates.
	 */
	private void setRect(RECT rect) {
		// Scales all four edges in place, truncating toward zero: left 100 with width rate 1.333
		// becomes 133.
		double dwidth = adapter.pMain.m_dTCLWidthRate;
		double dheight = adapter.pMain.m_dTCLHeightRate;
		double dCurrWidth, dCurrHeight;
		
		dCurrWidth = (double)(rect.left) * dwidth;
		rect.left = (long) (dCurrWidth);
		dCurrWidth = (double)(rect.right) * dwidth;
		rect.right = (long) (dCurrWidth);
			
		dCurrHeight = (double)rect.top * dheight;
		rect.top = (long) (dCurrHeight);
		
		dCurrHeight = (double)rect.bottom * dheight;
		rect.bottom = (long) (dCurrHeight);
	}

	/**
	 * Scales a single value by the width rate (bHeightWidth true) or the height rate.
	 */
	private int setRect(int nValue, boolean bHeightWidth){
		// true scales by the width rate and false by the height rate, truncating: 100 with rate
		// 0.75 gives 75.
		double dwidth = adapter.pMain.m_dTCLWidthRate;
		double dheight = adapter.pMain.m_dTCLHeightRate;
		int tmpSize = 0;
				
		if( bHeightWidth )
			tmpSize = (int) (nValue * dwidth);
		else
			tmpSize = (int) (nValue * dheight);
	
			return tmpSize;
	}
}
