/*
 * Builds and sizes a grid of favorite channels in a RecyclerView, using data and size settings
 * from the owning FavoriteFragment. showData waits for the root to get a height, then setViewSize
 * picks a column count from the item count. setChannelViewLayoutParams computes item and list
 * sizes, and the adapter, drag helper, fast scroller and scroll listener are created once and
 * refreshed on later calls. Selection, drag and reorder callbacks share position fields and flags,
 * which resetState and onResumeDataChange clear. Call init before any data method, and create the
 * view with the attribute constructor, since only it inflates the layout that mRootView needs.
 */
package com.bratevo.tcandroid.module.normal_device.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader;
import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.normal_device.FavoriteFragment;
import com.bratevo.tcandroid.module.normal_device.adapter.AdapterDynamicGirdView;
import com.bratevo.tcandroid.module.normal_device.data.ClassListInfo;
import com.bratevo.tcandroid.module.normal_device.data.FavUtil;
import com.bratevo.tcandroid.module.normal_device2.adapter.FavoriteChannelAdapter;
import com.bratevo.tcandroid.module.normal_device2.adapter.OnStartDragListener;
import com.bratevo.tcandroid.module.normal_device2.adapter.SimpleItemTouchHelperCallback;
import com.bratevo.tcandroid.module.normal_device2.favorite.FastScroller;

import java.util.ArrayList;

public class FavMainView  extends FrameLayout implements DynamicGridView.ImmediateScrollListener, DynamicGridView.OnChangeScrollExtentListener, FastScrollFrameLayout.OnItemScrollListener{

    private final String TAG = FavMainView.class.getSimpleName();
    private Context context = null;
    /**
     * Owning fragment; supplies the favorite list, column sizing, margins and the info panel, so
     * it must be set through init before showData or any callback runs.
     */
    public FavoriteFragment pMain = null;
    private FrameLayout fl_listbg = null;

    /**
     * Grid used by the marker, scroll and scrollbar methods; the scrollbar methods null-check it,
     * and onResumeDataChange clears it.
     */
    public DynamicGridView gridChannel = null;
    /**
     * endReorderItem forwards a reorder to the fragment only when this is non-null.
     */
    private AdapterDynamicGirdView adapterChannel = null;

    /**
     * Marker image laid over the selected item; showMarkImageTablet sets its position and size,
     * and onImmediateScrollChanged moves it.
     */
    private ImageView mSelectedImage = null;
    private final int imageWidthPixels = 360;
    private final int imageHeightPixels = 270;
    private InfomationView   m_InfoView = null;
    /**
     * Drag start and end positions; -1 means no drag, and endReorderItem resets both to -1 after
     * use.
     */
    private int     mDragStartPosition = -1;
    private int     mDragEndPosition = -1;
    /**
     * Adapter position of the selected item, or -1 for none; it is mapped to a visible child index
     * by subtracting the first visible position.
     */
    public  int     mSelectedPosition = -1;
    public  int     mGridViewPosition = 0;
    /**
     * Container whose visibility shows or hides the marker image together with it.
     */
    private LinearLayout ll_view_image = null;
    /**
     * These state flags are cleared by resetState and onResumeDataChange.
     */
    private boolean bLongPress = false;
    private boolean bReordering = false;
    private boolean bDeviceScreenOff = false;
    private boolean bComeAlive = false;
    private boolean bPressedAddEdit = false;
    private boolean bGoToNormalDeviceFrag = false;
    Boolean isFadeoutRun = false;

    private ViewTreeObserver mViewTreeObserver;

    /**
     * Taken from the RecyclerView on first show, so the layout must give that RecyclerView a
     * GridLayoutManager or the cast fails.
     */
    public GridLayoutManager mGridLayoutManager;
    private RecyclerViewPreloader<ClassListInfo> mPreLoader;
    private ListPreloader.PreloadSizeProvider mSizeProvider;
    private ItemTouchHelper mItemTouchHelper;
    /**
     * Created on the first show, then reused with only its column height updated and a data
     * refresh.
     */
    private FavoriteChannelAdapter mFavoriteChannelAdapter;
    private RecyclerView mRecyclerViewChannel ;
    /**
     * Created once in setChannelViewLayoutParams; its content length is updated on every sizing
     * pass and it is reset after each show.
     */
    private FastScroller mFastScroller;
    /**
     * Inflated root; its measured height drives every size computed in setChannelViewLayoutParams.
     */
    private View mRootView;
    /**
     * Kept so the scroll listener is added to the RecyclerView only once across repeated shows.
     */
    private RecyclerView.OnScrollListener mScrollListener;

    /**
     * This constructor does not inflate the layout, so mRootView stays null and showData cannot be
     * used on a view built this way.
     */
    public FavMainView(Context context) {
        super(context);
        Log.i(TAG, "FavMainView() context");
        this.context = context;
    }

    /**
     * Inflating with this view as root attaches the layout to it and returns this view, so
     * mRootView refers to this FrameLayout itself.
     */
    public FavMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.i(TAG, "FavMainView() context, attrs");
        this.context = context;
        mRootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.nd_fav_main, this);
    }

    /**
     * Stores the fragment and the restored grid and selection positions; the other methods read
     * pMain without a null check.
     */
    public void init(FavoriteFragment p , int gridviewposition , int selectedposition) {
        Log.i(TAG, "init()");
        this.pMain = p;
        this.mGridViewPosition = gridviewposition;
        this.mSelectedPosition = selectedposition;
    }

    /**
     * Logs only; the new scroll extent is not used.
     */
    @Override
    public void onChangeScrollExtent(int scrollExtent) {
        Log.i(TAG, "onChangeScrollExtent()");
    }

    /**
     * Keeps the marker aligned with the selected item while the grid scrolls, and does nothing
     * while the grid is in edit mode.
     */
    @Override
    public void onImmediateScrollChanged() {
        Log.i(TAG, "onImmediateScrollChanged()");
        if(gridChannel.isEditMode()) {
            return;
        }

        // Example: selected 7 with first visible 4 gives child 3, which is shown; with first
        // visible 8 the child is -1, so the marker is hidden.
        if(mSelectedPosition >= 0){
            int firstPos = gridChannel.getFirstVisiblePosition();
            int child = mSelectedPosition - firstPos;

            if(child < 0 || child >= gridChannel.getChildCount()){
                ll_view_image.setVisibility(GONE);

            }else{
                ll_view_image.setVisibility(VISIBLE);

                View view = gridChannel.getChildAt(child);
                if (view != null && ll_view_image.getVisibility() == VISIBLE) {

                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mSelectedImage.getLayoutParams();
                    // The marker's top follows the child's top, offset by the fragment's vertical
                    // grid margin minus the marker gap.
                    params.topMargin = view.getTop() + pMain.gridUpDownMargine - pMain.itemMakerGap;
                    mSelectedImage.setLayoutParams(params);
                    mSelectedImage.requestLayout();
                }
            }
        }else{
            ll_view_image.setVisibility(GONE);
        }
    }

    /**
     * Clears the selection when a drag begins so a later scroll callback does not bring the marker
     * back.
     */
    @Override
    public void onImmediateDragStarted() {
        Log.i(TAG, "onImmediateDragStarted()");
        ll_view_image.setVisibility(View.GONE);
        mSelectedPosition = -1;
    }

    /**
     * Sizing needs the root's real height, so before the first layout the work is deferred to a
     * one-time pre-draw callback.
     */
    public void showData() {
        if(mRootView.getHeight() <= 0){
            mRootView.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            Log.i(TAG, "onPreDraw()");
                            // The listener removes itself so it runs once, and returning false
                            // cancels this frame so the next one draws with the new sizes.
                            mRootView.getViewTreeObserver().removeOnPreDrawListener(this);
                            setViewSize();

                            return false;

                        }
                    });
        }
        else{
            setViewSize();
        }
    }

    private void setViewSize() {

        ArrayList<ClassListInfo> arrList = pMain.getFavData();

        // The thresholds act on size minus one: 0 or 1 item gives 1 column, 2 to 5 give 2, 6 to 11
        // give 3, and 12 or more give 4; for example 6 items gives 5, which is over 4, so 3
        // columns.
        int intListSize = arrList.size()-1;
        int intViewCnt = 0;

        if(intListSize > 10){
            intViewCnt = 4;
        }else if(intListSize > 4){
            intViewCnt = 3;
        }else if(intListSize > 0){
            intViewCnt = 2;
        }else{
            intViewCnt = 1;
        }

        // The fragment learns the column count before the list is sized.
        pMain.updateSizes(intViewCnt);

        if (mRecyclerViewChannel == null) {
            Log.i(TAG, "showData() mRecyclerViewChannel == null");
            mRecyclerViewChannel = (RecyclerView) findViewById(R.id.recyclerView_channel);
        }

        // Sizing runs before the adapter is set up so the returned item height can be passed to
        // it.
        int columnImageHeight = setChannelViewLayoutParams(intViewCnt, arrList.size());

        // The pool for view type 0 and the item view cache are both sized to the whole list, so
        // every item view can stay cached rather than be rebound.
        mRecyclerViewChannel.getRecycledViewPool().setMaxRecycledViews(0, arrList.size());
        mRecyclerViewChannel.setItemViewCacheSize(arrList.size());
        mRecyclerViewChannel.setDrawingCacheEnabled(true);
        mRecyclerViewChannel.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        mRecyclerViewChannel.setHasFixedSize(true);

        // The layout manager is looked up once, and only that first pass sets its prefetch count,
        // from the list size at that time.
        if(mGridLayoutManager == null) {
            Log.i(TAG, "showData() mGridLayoutManager == null");
            mGridLayoutManager = (GridLayoutManager) mRecyclerViewChannel.getLayoutManager();
            mGridLayoutManager.setInitialPrefetchItemCount(arrList.size());
            mGridLayoutManager.setItemPrefetchEnabled(true);
        }
        // Span count is set on every pass because the column count changes with the list size.
        mGridLayoutManager.setSpanCount(intViewCnt);

        // The first pass creates the adapter and attaches the drag helper; later passes reuse
        // them, update the item height and notify a full data change.
        if (mFavoriteChannelAdapter == null) {
            Log.i(TAG, "showData() mFavoriteChannelAdapter == null");
            mFavoriteChannelAdapter = new FavoriteChannelAdapter(context, arrList, mGridLayoutManager, this);
            mFavoriteChannelAdapter.setColumnHeight(columnImageHeight);
            mRecyclerViewChannel.setAdapter(mFavoriteChannelAdapter);

            if (mItemTouchHelper == null) {
                Log.i(TAG, "showData() mItemTouchHelper == null");
                ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mFavoriteChannelAdapter);
                mItemTouchHelper = new ItemTouchHelper(callback);
                mItemTouchHelper.attachToRecyclerView(mRecyclerViewChannel);

                // The adapter requests a drag through this listener, which hands the holder to the
                // ItemTouchHelper created just above.
                mFavoriteChannelAdapter.setDragStartListener(new OnStartDragListener() {
                    @Override
                    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
                        mItemTouchHelper.startDrag(viewHolder);
                    }
                });
            }

        } else {
            Log.i(TAG, "showData() mFavoriteChannelAdapter.notifyDataSetChanged()");
            mFavoriteChannelAdapter.setColumnHeight(columnImageHeight);
            // onDetachedFromWindow sets the adapter to null, so it is attached again here before
            // the refresh.
            if (mRecyclerViewChannel.getAdapter() == null) {
                mRecyclerViewChannel.setAdapter(mFavoriteChannelAdapter);
            }
            mFavoriteChannelAdapter.notifyDataSetChanged();
        }
        // Each show starts at the top, and the fast scroller is reset so its thumb matches the new
        // content.
        mRecyclerViewChannel.scrollToPosition(0);

        if (mFastScroller != null) {
            mFastScroller.reset();
        }

        // Any non-idle scroll state hides the fragment's info panel and clears the adapter's
        // focus.
        if (mScrollListener == null) {
            mScrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if(newState != RecyclerView.SCROLL_STATE_IDLE) {
                        pMain.hideInfo();
                        doClearFocus();
                    }
                }
            };
            mRecyclerViewChannel.addOnScrollListener(mScrollListener);
        }
    }

    /**
     * Same sizing and adapter steps as setViewSize, but run at once without waiting for layout, so
     * the root must already have a height. It skips the drawing cache, prefetch and scroll
     * listener settings.
     */
    public void showManualFavoriteData() {
        Log.i(TAG, "showManualFavoriteData()");
        FavUtil.LogMsg("FavMainView::showManualFavoriteData()");

        ArrayList<ClassListInfo> arrList = pMain.getFavData();

        int intViewCnt = 1;
        int intListSize = arrList.size()-1;

        if(intListSize > 10){
            intViewCnt = 4;
        }else if(intListSize > 4){
            intViewCnt = 3;
        }else if(intListSize > 0){
            intViewCnt = 2;
        }

        pMain.updateSizes(intViewCnt);

        if (mRecyclerViewChannel == null) {
            mRecyclerViewChannel = (RecyclerView) findViewById(R.id.recyclerView_channel);
            // Move animations are turned off only when this method is the first to look up the
            // RecyclerView.
            mRecyclerViewChannel.getItemAnimator().setMoveDuration(0);
        }

        int columnImageHeight = setChannelViewLayoutParams(intViewCnt, arrList.size());

        mRecyclerViewChannel.getRecycledViewPool().setMaxRecycledViews(0, arrList.size());
        mRecyclerViewChannel.setItemViewCacheSize(arrList.size());

        if(mGridLayoutManager == null)
            mGridLayoutManager = (GridLayoutManager) mRecyclerViewChannel.getLayoutManager();
        mGridLayoutManager.setSpanCount(intViewCnt);

        if (mFavoriteChannelAdapter == null) {
            mFavoriteChannelAdapter = new FavoriteChannelAdapter(context, arrList, mGridLayoutManager, this);
            mFavoriteChannelAdapter.setColumnHeight(columnImageHeight);
            mRecyclerViewChannel.setAdapter(mFavoriteChannelAdapter);

            if(mItemTouchHelper == null) {
                ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mFavoriteChannelAdapter);
                mItemTouchHelper = new ItemTouchHelper(callback);
                mItemTouchHelper.attachToRecyclerView(mRecyclerViewChannel);

                mFavoriteChannelAdapter.setDragStartListener(new OnStartDragListener() {
                    @Override
                    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
                        mItemTouchHelper.startDrag(viewHolder);
                    }
                });
            }
        } else {
            mFavoriteChannelAdapter.setColumnHeight(columnImageHeight);
            if (mRecyclerViewChannel.getAdapter() == null) {
                mRecyclerViewChannel.setAdapter(mFavoriteChannelAdapter);
            }
            mFavoriteChannelAdapter.notifyDataSetChanged();
        }
        mRecyclerViewChannel.scrollToPosition(0);

        if(mFastScroller != null) {
            mFastScroller.reset();
        }
    }

    // Sizes the channel list for the given column count and returns the item image height.
    private int setChannelViewLayoutParams(int intViewCnt, int size) {
        Log.i(TAG, "setChannelViewLayoutParams() rowItemCount : " + intViewCnt + ", itemCount : " + size);
        // The half-spacing is 3, 2.5 or 2 dp for up to 2, 3 or 4+ columns; for example density 2.0
        // with 3 columns gives 5 px, and a spacing of 10 px.
        float density = TCApp.getDensity();
        int margine = 0;

        if(intViewCnt <= 2) {
            margine = (int)((6* density)/2);
        }else if(intViewCnt == 3) {
            margine = (int)((5* density)/2);
        }else{
            margine = (int)((4* density)/2);
        }

        int marginDbl = margine*2;
        int rootHeight = mRootView.getHeight();
        int height = rootHeight - marginDbl;
        Log.i(TAG, "setChannelViewLayoutParams() density : " + density + ", halfSpacing : " + margine + ", spacing : " + marginDbl + ", rootHeight : " + rootHeight+ ", marginHeight : " + height);
        int columnImageWidth, columnImageHeight;

        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) mRecyclerViewChannel.getLayoutParams();

        // Up to two columns: two 4:3 rows fill the height, and a single item makes the list one
        // item wide instead of two.
        if (intViewCnt <= 2) {

            columnImageHeight = (int) ((height - (margine * 4.0F)) / 2);
            columnImageWidth = (int) (columnImageHeight * (4.0F / 3.0F));

            if (size == 1) {
                param.width = columnImageWidth + marginDbl;
            } else {
                param.width = (columnImageWidth * 2) + (margine * 4);
            }
            param.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        } else if (intViewCnt == 3) {
            // With three columns, 17 dp is taken off twice before fitting two rows. Example:
            // density 2.0, root 800 px, height 790 minus 68 gives 722; the item is (722-20)/2 =
            // 351 tall and 468 wide, so the list is 468*3+30 = 1434 px wide.
            height = height - ((int) (density * 17) * 2);

            columnImageHeight = (int) ((height - (margine * 4.0F)) / 2);
            columnImageWidth = (int) (columnImageHeight * (4.0F / 3.0F));

            param.width = (columnImageWidth * intViewCnt) + (margine * 6);
            param.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        } else {
            // Four columns fit three rows, with six half-spacings of vertical gap.
            columnImageHeight = (int) ((height - (margine * 6.0F)) / 3);
            columnImageWidth = (int) (columnImageHeight * (4.0F / 3.0F));

            param.width = (columnImageWidth * intViewCnt) + (margine * 8);
            param.height = FrameLayout.LayoutParams.WRAP_CONTENT;

        }

        // The list gets the same half-spacing margin on all four sides.
        param.setMargins(margine, margine, margine, margine);
        Log.i(TAG, "setChannelViewLayoutParams() columnWidth : " + columnImageWidth + ", columnHeight : " + columnImageHeight);
        Log.i(TAG, "setChannelViewLayoutParams() itemDecorationCount : " + mRecyclerViewChannel.getItemDecorationCount());

        // Rows are rounded up: 8 items in 3 columns give 2 full rows plus 1, so 3 rows; with the
        // example above the total is 351*3 + 5*3*2 = 1083 px.
        int rowCnt = size/intViewCnt + (size%intViewCnt > 0 ? 1 : 0);
        int totalHeight = (columnImageHeight * rowCnt) + (margine*rowCnt*2);
        Log.i(TAG, "setChannelViewLayoutParams() columnHeight : " + columnImageHeight + ", colCount : " + rowCnt + ", totalHeight : " + totalHeight);

        // The fast scroller is built once, from the same thumb and track drawables loaded twice,
        // for the normal and focused states, plus the scroller dimensions.
        if(mFastScroller == null) {
            StateListDrawable drawThumb = (StateListDrawable) getResources().getDrawable(R.drawable.favorite_thumb_drawable);
            Drawable drawTrack = getResources().getDrawable(R.drawable.favorite_track_drawable);
            StateListDrawable drawThumbFocus = (StateListDrawable) getResources().getDrawable(R.drawable.favorite_thumb_drawable);
            Drawable drawTrackFocus = getResources().getDrawable(R.drawable.favorite_track_drawable);

            int widthFastScroll = getResources().getDimensionPixelSize(R.dimen.fast_scroller_default_width);
            int scrollRange = getResources().getDimensionPixelSize(R.dimen.fastscroll_minimum_range);
            int scrollerMargin = getResources().getDimensionPixelOffset(R.dimen.fastscroll_margin);
            int widthIntercept = getResources().getDimensionPixelSize(R.dimen.fast_scroller_intercept_width);
            int thumbHeightMin = getResources().getDimensionPixelSize(R.dimen.fast_scroller_min_thumb_height);

            mFastScroller = new FastScroller(
                    mRecyclerViewChannel,
                    drawThumb,
                    drawTrack,
                    drawThumbFocus,
                    drawTrackFocus,
                    widthFastScroll,
                    scrollRange,
                    scrollerMargin,
                    widthIntercept, // Intercept Area
                    thumbHeightMin);
        }
        // The fast scroller gets the content height because the grid's row count and item size
        // change with every pass.
        mFastScroller.setVerticalContentLength(totalHeight);

        return columnImageHeight;
    }

    /**
     * Delegates to the tablet variant, the only placement used.
     */
    private void showMarkImage(View fromView, int resID){
        Log.i(TAG, "showMarkImage()");
        showMarkImageTablet(fromView, resID);
    }

    /**
     * The marker is updated on the UI thread through the fragment's activity; failures inside the
     * task are dropped, and the outer catch covers failure to post it.
     */
    private void showMarkImageTablet(View fromView, int resID){
        Log.i(TAG, "showMarkImageTablet()");
        try {
                pMain.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        try {

                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mSelectedImage.getLayoutParams();
                            Rect fromRect = new Rect();  // 현재 위치 저장용

                            if (fromView != null) {
                                int arrLoc[] = new int[2];
                                int arrLocGird[] = new int[2];
                                fromView.getLocationOnScreen(arrLoc);
                                gridChannel.getLocationOnScreen(arrLocGird);
                                Log.i(TAG, "showMarkImageTablet() arrLoc[0] : " + arrLoc[0] + ", arrLoc[1] : " + arrLoc[1]);
                                Log.i(TAG, "showMarkImageTablet() arrLocGird[0] : " + arrLocGird[0] + ", arrLocGird[1] : " + arrLocGird[1]);

                                int screenWidth = TCApp.getWidth();
                                boolean bPortrait = true;
                                // In landscape on one specific device build, 60 dp is taken off
                                // the screen width before it is halved.
                                if(Build.DEVICE.equals("D01E") && TCApp.isOrientationLandscape()) {
                                    bPortrait = false;
                                }
                                if(!bPortrait) {
                                    screenWidth -= (int) ClassCommon.dpChangeToPx(60);
                                }
                                int halfWidth = screenWidth/2;

                                arrLoc[0] = arrLoc[0] - 4;
                                arrLoc[0] = arrLoc[0] - halfWidth + (int) ClassCommon.dpChangeToPx(1);

                                int firstPos = gridChannel.getFirstVisiblePosition(); // 전체 그리드 화면 중 첫번째 위치를 구한다.
                                int index = mSelectedPosition - firstPos;    // 선택된 위치에서 첫번째 위치를 뺀다. (ChildAt(index))
                                View view = gridChannel.getChildAt(index); // ChildAt(index)

                                if(mSelectedPosition < 3) {
                                    arrLoc[1] = view.getTop() + adapterChannel.getTabletTopMargin();
                                    arrLoc[1] = arrLoc[1] - 4;
                                }
                                else{
                                    arrLoc[1] = view.getTop() + (int) ClassCommon.dpChangeToPx(14);
                                    arrLoc[1] = arrLoc[1] - 4;
                                }

                                // The marker rectangle is the item's bounds shifted by the grid
                                // margins and widened by the gap on each side; for example a view
                                // from 100 to 300 with margin 10 and gap 4 gives 106 to 314, which
                                // is 208 wide.
                                fromRect.left = fromView.getLeft() + pMain.gridSideMargine-pMain.itemMakerGap;
                                fromRect.top = fromView.getTop() + pMain.gridUpDownMargine-pMain.itemMakerGap;
                                fromRect.right = fromView.getRight() + pMain.gridSideMargine+pMain.itemMakerGap;
                                fromRect.bottom = fromView.getBottom() + pMain.gridUpDownMargine+ pMain.itemMakerGap;

                                params.leftMargin = fromRect.left;
                                params.topMargin = fromRect.top;
                                Log.i(TAG, "showMarkImageTablet params.topMargin : " + params.topMargin);
                                params.height = fromRect.bottom-fromRect.top;
                                params.width = fromRect.right - fromRect.left;

                            } else if (resID == -1) {
                                ll_view_image.setVisibility(View.GONE);
                                mSelectedImage.setVisibility(View.GONE);
                                return;
                            }

                            // The tag caches the last resource id, so the drawable and layout
                            // params are applied again only when the id changes.
                            if(mSelectedImage.getTag() == null
                                    || (Integer) mSelectedImage.getTag() != resID ) {
                                mSelectedImage.setImageDrawable(context.getResources().getDrawable(resID));
                                mSelectedImage.setLayoutParams(params);
                                mSelectedImage.setTag(resID);
                            }
                            mSelectedImage.setVisibility(View.VISIBLE);
                            ll_view_image.setVisibility(View.VISIBLE);
                        } catch (Exception ee) { }
                    }
                });
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Rebuilds the grid on the UI thread after an item is removed, using the same sizing path as a
     * normal show.
     */
    public void deleteItem() {

        Log.i(TAG, "deleteItem()");

        pMain.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                showData();
            }
        });

    }

    /**
     * Cancelling drops any selection, drag and flag state through onResumeDataChange.
     */
    public void cancelItem() {
        Log.i(TAG, "cancelItem()");

        onResumeDataChange();
    }

    /**
     * Needs the adapter, so showData or showManualFavoriteData must have run first.
     */
    public void startReorderItem() {
        Log.i(TAG, "startReorderItem()");

        mFavoriteChannelAdapter.setEditMode(true);

    }

    // ReorderItem 처리
    public void endReorderItem() {
        Log.i(TAG, "endReorderItem()");

        // The fragment is told to reorder only when the positions differ; afterwards the marker is
        // hidden, the positions go back to -1 and the shared state is reset.
        bReordering = true;
        if (adapterChannel != null) {
            // REORDER가 발생되면 Update List를 호출하고
            if(mDragStartPosition != mDragEndPosition)
                pMain.ReorderChannel(mDragStartPosition, mDragEndPosition);
        }

        showMarkImage(null, -1);
        mDragStartPosition = -1;
        mDragEndPosition = -1;

        resetState();

    }

    /**
     * Also clears the static reorder flag on FastScrollFrameLayout, which is shared by every
     * instance of that class.
     */
    public void resetState(){
        Log.i(TAG, "resetState()");
        if(gridChannel != null) {
            gridChannel.setOnTouchListener(null);

        }
        mSelectedPosition = -1;
        bLongPress = false;
        FastScrollFrameLayout.STATE_REORDER = false;
    }

    public void updateItem() {
        Log.i(TAG, "updateItem()");
        pMain.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                showData();
            }
        });
    }

    /**
     * Rounds an odd count up to the next even number: 5 gives 6, and 4 stays 4.
     */
    private int getSizeOdd(int intSize) {
        Log.i(TAG, "getSizeOdd()");
        boolean bIsOdd = intSize % 2 == 0 ? false : true;
        if (bIsOdd) {
            intSize = intSize + 1;
        }
        return intSize;
    }

    /**
     * Moving the scroll offset down one pixel and back forces the scrollbar to redraw without
     * leaving the grid scrolled.
     */
    private void showScrollbar() {
        Log.i(TAG, "showScrollbar()");
        if (gridChannel != null) {
            setScrollbarEnable(true);
            int deltaY = gridChannel.getScrollY();
            gridChannel.setScrollY(deltaY - 1);
            gridChannel.setScrollY(deltaY);
        }
    }

    /**
     * An item scroll hides the fragment's info panel and turns the scrollbar on.
     */
    @Override
    public void onItemScrolled() {
        Log.i(TAG, "onItemScrolled()");

        pMain.hideInfo();
        setScrollbarEnable(true);
    }

    /**
     * Does nothing when there is no grid.
     */
    public void setScrollbarEnable(boolean bShow) {
        Log.i(TAG, "setScrollbarEnable()");

        if (gridChannel != null) {
            gridChannel.setVerticalScrollBarEnabled(bShow);
        }
    }

    private int scrollbarY = 0;

    /**
     * Returns the selection, drag positions, grid position and flags to their starting values,
     * then asks for the scrollbar.
     */
    public void onResumeDataChange() {
        Log.i(TAG, "onResumeDataChange()");
        gridChannel = null;

        mDragStartPosition = -1;
        mDragEndPosition = -1;
        mSelectedPosition = -1;
        mGridViewPosition = 0;

        bLongPress = false;
        bReordering = false;
        bLongPress = false;
        bReordering = false;
        bDeviceScreenOff = false;
        bComeAlive = false;
        bPressedAddEdit = false;

        showScrollbar();
    }

    /**
     * Logs only; the focus flag and position are not used.
     */
    public void onScroll(boolean bFocus, int yPos) {
        Log.i(TAG, "onScroll()");
    }

    /**
     * INVISIBLE keeps the scroll area's space in the layout, so hiding the thumb does not shift
     * the list.
     */
    public void removeThumb(boolean visible) {
        Log.i(TAG, "removeThumb()");
        FrameLayout fl = (FrameLayout) findViewById(R.id.fl_scroll_area);
        if(visible) fl.setVisibility(View.VISIBLE);
        else fl.setVisibility(View.INVISIBLE);
    }

    /**
     * Detaching the adapter lets the RecyclerView release its item views; a later show scrolls to
     * the top again and reattaches the adapter.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.i(TAG, "onDetachedFromWindow()");

        if (mRecyclerViewChannel != null) {
            mRecyclerViewChannel.scrollToPosition(0);
            mRecyclerViewChannel.setAdapter(null);
        }
    }

    /**
     * Forwards to the adapter, which must exist; the scroll listener calls this whenever scrolling
     * starts.
     */
    public void doClearFocus() {
        mFavoriteChannelAdapter.doClearFocus();
    }
}
