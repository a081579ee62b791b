/*
 * Adapter that fills a RecyclerView grid with favorite items (ClassListInfo) and sends taps, long
 * presses and drags to mFavMainView.pMain. Each bind sets tile margins, turns surf types into
 * built-in icon names, starts an ImageLoader and attaches the click and touch listeners. Outside
 * edit mode, holding any tile except the last starts a Handler-driven timer, and after it runs
 * long enough pMain.onLongClick fires. In edit mode, only the tile at bmSlectedChannelPos can
 * start a drag. onItemMove reorders mItems live, and onItemClear reverts that move before passing
 * the start and end positions to ReorderChannel. Failed image loads get a rotating fallback icon
 * name and are retried once no tracked item is still loading.
 */
package com.bratevo.tcandroid.module.normal_device2.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.normal_device.data.ClassListInfo;
import com.bratevo.tcandroid.module.normal_device.helper.ImageLoader;
import com.bratevo.tcandroid.module.normal_device.widget.FavMainView;
import com.bratevo.tcandroid.utils.glide.GlideManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Grid Adapter <br/>
 */
public class FavoriteChannelAdapter extends RecyclerView.Adapter<FavoriteChannelAdapter.ViewHolder> implements ItemTouchHelperAdapter {
    private final String TAG = FavoriteChannelAdapter.class.getSimpleName();

    /**
     * Set in onAttachedToRecyclerView; onItemMove uses it to look up laid-out holders, so the
     * adapter must be attached before any drag.
     */
    public RecyclerView mRecyclerView;
    private Context mContext;
    private ArrayList<ClassListInfo> mItems;
    private GridLayoutManager mGridLayoutManager;
    /**
     * Holds every ImageLoader created by setImage. onViewRecycled removes entries whose stopLoad
     * matches the recycled image, and loadFailImage scans the rest to decide when to retry
     * failures.
     */
    private ArrayList<ImageLoader> mImageLoaders;
    private FavMainView mFavMainView;

    /**
     * A press must last DELAY_SHOW_PROGRESS (1000 ms) before the START message fires; after that,
     * SET_PROGRESS ticks every DELAY_SET_PROGRESS (100 ms).
     */
    private final int HANDLE_MESSAGE_START_PROGRESS = 0;
    private final int HANDLE_MESSAGE_SET_PROGRESS = 1;
    private final int DELAY_SHOW_PROGRESS = 1000;
    private final int DELAY_SET_PROGRESS = 100;
    private MyHandler mHandler;
    /**
     * Zero means the progress timer is not running; it is set to the wall-clock time when the
     * START message is handled.
     */
    private long mProgressStartTime = 0;
    private boolean mIsEditMode = false;
    /**
     * Selector view focused by the last click; doClearFocus uses it to block focus on its
     * container again.
     */
    private View mFocusView;
    /**
     * Holder most recently pressed, or bound at the selected position; the timer reads its image
     * and text, and setEditMode highlights it.
     */
    private ViewHolder mSelectedViewHolder;
    /**
     * Counter behind the fallback icon names, kept in the range 1..12 by setFailImageUrl.
     */
    private int nCycle = 0;
    /**
     * -1 means unset. The start is recorded on ACTION_DOWN in edit mode, and the end is
     * overwritten on every onItemMove step.
     */
    private int mDragStartPosition = -1;
    private int mDragEndPosition = -1;
    /**
     * Set when the timer reaches 4000 ms; later UP and MOVE events are then turned into CANCEL so
     * the release does not count as a click.
     */
    private boolean mIsProgressFinish = false;
    private OnStartDragListener mOnStartDragListener;
    /**
     * A value of zero or less leaves the inflated layout height unchanged during binding.
     */
    private int mColumnHeight = -1;

    public FavoriteChannelAdapter(Context context, ArrayList<ClassListInfo> items, GridLayoutManager gridLayoutManager, FavMainView favMainView) {
        mContext = context;
        mItems = items;
        mGridLayoutManager = gridLayoutManager;
        mImageLoaders = new ArrayList<>();
        // The handler keeps only a weak reference to this adapter, so pending delayed messages do
        // not keep it alive.
        mHandler = new MyHandler(this);
        mFavMainView = favMainView;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        Log.i(TAG, "onAttachedToRecyclerView()");
        mRecyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        Log.i(TAG, "onDetachedFromRecyclerView()");

        // Only holders that are currently laid out come back non-null; their Glide requests are
        // removed so no image load finishes into a detached view.
        int cnt = getItemCount();
        int i;
        for (i = 0; i < cnt; i++) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
            if (holder instanceof ViewHolder) {
                ViewHolder viewHolder = (ViewHolder) holder;
                GlideManager.getInstance().removeRequest(viewHolder.image, null);
            }
        }
    }

    @Override
    @NonNull
    public FavoriteChannelAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        Log.i(TAG, "onCreateViewHolder() viewType : " + viewType);

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.urc_item_favorite_grid, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FavoriteChannelAdapter.ViewHolder viewHolder, int position) {
        Log.i(TAG, "onBindViewHolder() position : " + position);

        // Margins depend on the grid's current span count, so they are set again on every bind.
        applySpacing(viewHolder, position);

        ClassListInfo item = mItems.get(position);
        // Called for its side effect: surf types get a built-in icon name written into
        // strImageUrl. The return value is not used here.
        isHardIcon(item);
        // Clears a name left over from an earlier bind of this recycled holder before the new
        // image loads.
        resetText(viewHolder.text);
        setImage(item, viewHolder.image, viewHolder.text, position);
        setSelector(viewHolder, position);

        // Only a positive height set through setColumnHeight overrides the row height; holders
        // that are already bound keep their height until they are rebound.
        if (mColumnHeight > 0) {
            GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();
            layoutParams.height = mColumnHeight;
        }

        viewHolder.itemView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The tag stores the bind-time position that the click and touch listeners read.
        // onItemMove renumbers tags during a drag because tiles are not rebound then.
        viewHolder.itemView.setTag(position);
        viewHolder.itemView.setOnClickListener(mOnClickListener);

        // Manual favorites get no touch listener, so they get neither the long-press timer nor
        // dragging.
        if (!mFavMainView.pMain.isManualFavorite) {
            viewHolder.itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int pos = (int) v.getTag();
                    float scaleX = event.getX();
                    float scaleY = event.getY();
                    int eventAction = event.getAction();
                    int pointerCount = event.getPointerCount();
                    String eventTxt = "";

                    if (mIsEditMode) {
                        int selectedPos = mFavMainView.pMain.m_pMainFav.bmSlectedChannelPos;
                        Log.i(TAG, "onTouch() pos : " + pos + ", selectedPos : " + selectedPos);

                        // Tiles other than the selected one consume the touch, so they neither
                        // click nor start a drag.
                        if (selectedPos != pos) {
                            return true;
                        }

                        switch (MotionEventCompat.getActionMasked(event)) {
                            case MotionEvent.ACTION_DOWN:
                                // Resetting the end to -1 means a press that never moves leaves
                                // start and end different but one of them -1, so onItemClear does
                                // not reorder.
                                mOnStartDragListener.onStartDrag(viewHolder);
                                mDragStartPosition = pos;
                                mDragEndPosition = -1;
                                break;
                        }
                    } else {
                        Log.i(TAG, "onTouch() pos : " + pos);

                        // The last tile gets no long-press timer; its click is handled separately
                        // in mOnClickListener.
                        if (getItemCount() == pos + 1) {
                            return false;
                        }

                        // Once the finger leaves the tile bounds, any pending or running timer is
                        // stopped.
                        if (scaleX > 0 && scaleY > 0 && scaleX < v.getWidth() && scaleY < v.getHeight()) {

                        } else {
                            stopProgress();
                        }

                        if (eventAction == MotionEvent.ACTION_DOWN) {
                            eventTxt = "ACTION_DOWN";
                            mIsProgressFinish = false;
                            // The timer only starts after 1000 ms; a shorter press is treated as
                            // an ordinary tap.
                            startProgress(DELAY_SHOW_PROGRESS);
                            mSelectedViewHolder = viewHolder;
                        } else if (eventAction == MotionEvent.ACTION_UP) {
                            eventTxt = "ACTION_UP";
                            // Changing the action to CANCEL before returning false makes the
                            // view's own touch handling treat the release as a cancel, so no click
                            // fires after a visible or completed long press.
                            if (mProgressStartTime > 0) {
                                event.setAction(MotionEvent.ACTION_CANCEL);
                            }
                            if (mIsProgressFinish) {
                                event.setAction(MotionEvent.ACTION_CANCEL);
                            }
                            stopProgress();
                        } else if (eventAction == MotionEvent.ACTION_MOVE) {
                            eventTxt = "ACTION_MOVE";
                            // Once the long press has completed, the move is passed on as a
                            // cancel.
                            if ((scaleX > 0 || scaleY > 0 || scaleX < v.getWidth() || scaleY < v.getHeight())
                                    && mIsProgressFinish) {
                                event.setAction(MotionEvent.ACTION_CANCEL);
                            }
                        } else if (eventAction == MotionEvent.ACTION_CANCEL) {
                            eventTxt = "ACTION_CANCEL";
                            stopProgress();
                        }

                        eventTxt += "(" + eventAction + ")";
                    }

                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        int pos = holder.getAdapterPosition();
        int oldPos = holder.getOldPosition();
        Log.i(TAG, "onViewRecycled() position : " + pos + ", oldPos : " + oldPos);

        // The explicit iterator lets loaders be removed during the scan without a
        // ConcurrentModificationException. Every loader whose stopLoad returns true for this
        // holder's image is removed.
        Iterator<ImageLoader> iterator = mImageLoaders.iterator();

        while (iterator.hasNext()) {
            ImageLoader imageLoader = iterator.next();
            if (imageLoader.stopLoad(holder.image)) {
                Log.i(TAG, "onViewRecycled() remove position : " + pos);
                iterator.remove();
            }
        }

        super.onViewRecycled(holder);
    }

    /** View.OnClickListener */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int pos = (int) v.getTag();
            Log.i(TAG, "onBindViewHolder() onClick() pos : " + pos);

            // Outside manual favorites, the last tile closes the info view and reports position -1
            // instead of its index.
            if (!mFavMainView.pMain.isManualFavorite && getItemCount() == pos + 1) {
                mFavMainView.pMain.setInfoViewClose();
                mFavMainView.pMain.onItemClick(-1);
            } else {
                if (!mFavMainView.pMain.isManualFavorite) {
                    // Moves focus: the previously focused selector is released, this tile's
                    // container is allowed to focus children, and its selector takes focus and is
                    // remembered.
                    doClearFocus();
                    ViewGroup viewGroup = (ViewGroup) v;
                    viewGroup.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                    ImageView selector = v.findViewById(R.id.item_selector);
                    selector.requestFocus();
                    mFocusView = selector;
                }

                mFavMainView.pMain.onItemClick(pos);
            }
        }
    };

    @Override
    public void onItemDismiss(int position) {
        Log.i(TAG, "onItemDismiss() position : " + position);

        mItems.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        Log.i(TAG, "onItemMove() source.position : " + source.getAdapterPosition() + ", target.position : " + target.getAdapterPosition());

        int sourcePos = source.getAdapterPosition();
        int targetPos = target.getAdapterPosition();

        // Only the last value matters; onItemClear compares it with the start position.
        mDragEndPosition = targetPos;

        // Moving down renumbers tags to match the list move below. For example, moving 2 to 5
        // changes tags 3, 4 and 5 to 2, 3 and 4, and tag 2 becomes 5.
        if (sourcePos < targetPos) {
            for (int i = 0; i < getItemCount(); i++) {
                RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(i);
                if (viewHolder != null) {
                    int pos = (int) viewHolder.itemView.getTag();
                    if (pos > sourcePos && pos <= targetPos) {
                        Log.i(TAG, "onItemMove() " + pos + " -> " + (pos - 1));
                        viewHolder.itemView.setTag(pos - 1);

                    } else if (pos == sourcePos) {
                        Log.i(TAG, "onItemMove() " + pos + " -> " + targetPos);
                        viewHolder.itemView.setTag(targetPos);
                    }
                }
            }
        } else {
            // Moving up shifts the other way. For example, moving 5 to 2 changes tags 2, 3 and 4
            // to 3, 4 and 5, and tag 5 becomes 2.
            for (int i = 0; i < getItemCount(); i++) {
                RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(i);
                if (viewHolder != null) {
                    int pos = (int) viewHolder.itemView.getTag();
                    if (pos < sourcePos && pos >= targetPos) {
                        Log.i(TAG, "onItemMove() " + pos + " -> " + (pos + 1));
                        viewHolder.itemView.setTag(pos + 1);

                    } else if (pos == sourcePos) {
                        Log.i(TAG, "onItemMove() " + pos + " -> " + targetPos);
                        viewHolder.itemView.setTag(targetPos);
                    }
                }
            }
        }

        // The span is worked out from the item count minus one. More than 10 gives 4, 5 to 10
        // gives 3, exactly 1 gives 1, and 0 or 2 to 4 gives 2. The value only affects the return
        // value and does not change the grid's layout manager.
        int spanCount = 0;
        int channelCount = mItems.size() - 1;

        if (channelCount > 10) {
            spanCount = 4;
        } else if (channelCount > 4) {
            spanCount = 3;
        } else if (channelCount == 1) {
            spanCount = 1;
        } else {
            spanCount = 2;
        }

        // The list is updated before notifyItemMoved so the adapter's data matches the animation;
        // the item moves to targetPos and the ones between shift by one.
        mItems.add(targetPos, mItems.remove(sourcePos));
        notifyItemMoved(sourcePos, targetPos);

        // Grids at or below these item counts always return false, without checking rows.
        if (spanCount == 4) {
            if (getItemCount() <= 12) {
                return false;
            }
        }

        if (spanCount == 3) {
            if (getItemCount() <= 6) {
                return false;
            }
        }

        if (spanCount == 2) {
            if (getItemCount() <= 4) {
                return false;
            }
        }

        if (spanCount == 1) {
            if (getItemCount() <= 2) {
                return false;
            }
        }

        // Returns true only when the target is the first column of a different row than the
        // source. With span 3, a move from 4 to 6 gives 6 % 3 == 0 and rows 1 and 2, so true; a
        // move from 4 to 3 stays in row 1, so false.
        if (targetPos % spanCount == 0) {
            if ((sourcePos / spanCount != (targetPos / spanCount))) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onItemMoved(RecyclerView recyclerView, RecyclerView.ViewHolder source, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {

    }

    /**
     * Inner, non-static class, so its drag callbacks can read and reset the adapter's edit and
     * drag state.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

        public ImageView image;
        public TextView text;
        public ImageView selector;

        public ViewHolder(View view) {
            super(view);

            image = (ImageView) view.findViewById(R.id.item_img);
            text = (TextView) view.findViewById(R.id.item_text);
            selector = (ImageView) view.findViewById(R.id.item_selector);
        }

        @Override
        public void onItemSelected(RecyclerView.ViewHolder viewHolder) {
            Log.i(TAG, "onItemSelected()");
            // Clicks are disabled while the tile is being dragged, so dropping it does not also
            // fire mOnClickListener.
            itemView.setClickable(false);
        }

        @Override
        public void onItemClear(RecyclerView.ViewHolder viewHolder) {
            Log.i(TAG, "onItemClear()");
            // Ending a drag clears the selected position and the highlight, leaves edit mode and
            // turns clicks back on, whether or not the item moved.
            mFavMainView.pMain.m_pMainFav.bmSlectedChannelPos = -1;
            selector.setSelected(false);
            setEditMode(false);
            itemView.setClickable(true);

            // A reorder is reported only when a drag started and ended on different, valid
            // positions.
            if (mDragStartPosition != mDragEndPosition) {
                if (mDragStartPosition != -1 && mDragEndPosition != -1) {
                    Log.i(TAG, "onItemClear() start : " + mDragStartPosition + ", end : " + mDragEndPosition);
                    // mItems is the list ReorderChannel moves on success, so the drag's move is undone first.
                    mItems.add(mDragStartPosition, mItems.remove(mDragEndPosition));
                    // Positions are reset afterwards so the next drag begins with no stale
                    // endpoint.
                    mFavMainView.pMain.ReorderChannel(mDragStartPosition, mDragEndPosition);
                    mDragStartPosition = -1;
                    mDragEndPosition = -1;
                }
            }
        }

        @Override
        public void onItemChoose(RecyclerView.ViewHolder viewHolder) {
            Log.i(TAG, "onItemChoose()");
        }
    }

    /**
     * itemType == Icon
     * channel, manualFavorite 타입이면 true, 그 외 surf 타입은 내장 아이콘 이름을 strImageUrl 에 설정한다.
     **/
    private boolean isHardIcon(ClassListInfo item) {
        // A null type leaves strImageUrl unchanged and returns false.
        if (item.strType == null) {
            return false;
        }

        String type = "";

        Log.i(TAG, "isHardIcon() type : " + item.strType + ", url : " + item.strImageUrl);

        // For "channel" and "manualFavorite", strImageUrl is kept as it is.
        if (item.strType.equals("channel")) {
            return true;

        } else if (item.strType.equals("manualFavorite")) {
            return true;

        } else if (item.strType.equals("mysurf")) {
            type = "my";

        } else if (item.strType.equals("sportssurf")) {
            type = "sport";

        } else if (item.strType.equals("newssurf")) {
            type = "news";

        } else if (item.strType.equals("kidsurf")) {
            type = "kid";

        } else if (item.strType.equals("moviesurf")) {
            type = "movie";

        } else if (item.strType.equals("realitysurf")) {
            type = "reality";

        } else if (item.strType.equals("musicsurf")) {
            type = "music";

        } else if (item.strType.equals("lifestylesurf")) {
            type = "lifestyle";

        } else if (item.strType.equals("dramasurf")) {
            type = "drama";

        } else if (item.strType.equals("documentarysurf")) {
            type = "docu";

        } else if (item.strType.equals("comedysurf")) {
            type = "comedy";

        } else if (item.strType.equals("artsurf")) {
            type = "art";
        }

        // Every other type overwrites strImageUrl with a built-in name; for example, "kidsurf"
        // becomes "urc_ic_surf_kid".
        item.strImageUrl = "urc_ic_surf_" + type;

        return false;
    }

    /**
     * 내부 이미지, 웹 이미지 설정
     */
    private void setImage(ClassListInfo item, ImageView imageView, TextView item_text, int index) {
        // A new loader is made on every bind and kept in mImageLoaders so recycling can stop it
        // and failures can be retried.
        ImageLoader imageLoader = new ImageLoader(this, item, imageView, item_text, index);
        imageLoader.setListener(mImageLoaderListener);
        mImageLoaders.add(imageLoader);
        // The first attempt passes false; loadFailImage restarts failed loads with true.
        imageLoader.startLoad(false);
    }

    /** ImageLoaderListener */
    private ImageLoader.ImageLoaderListener mImageLoaderListener = new ImageLoader.ImageLoaderListener() {
        @Override
        public void onComplete(ClassListInfo item, boolean isSuccess) {
            // load state: 0 = not complete, 1 = success, 2 = fail
            if (isSuccess) {
                // Every completion updates the item's state and then checks whether all tracked
                // loads have finished.
                item.mLoadState = 1;
            } else {
                item.mLoadState = 2;
            }
            // Load fail image
            loadFailImage();
        }
    };

    public void setText(ClassListInfo item, TextView item_text) {
        // Indicator items show no label. Items whose fallback or current image name starts with
        // the generic-star prefix get the station name as a label; all others are left blank.
        if (item.bIndicator) {
            item_text.setText("");

        } else if (item.failImageUrl != null && item.failImageUrl.startsWith("urc_ic_generic_star_")) {
            getItemText(item_text, item.strStationName);

        } else {
            if (item.strImageUrl.startsWith("urc_ic_generic_star_")) {
                getItemText(item_text, item.strStationName);

            } else {
                item_text.setText("");
            }
        }
    }

    private void resetText(TextView item_text) {
        if (item_text != null) {
            item_text.setText("");
        }
    }

    /**
     * Grid item - selector
     */
    private void setSelector(ViewHolder viewHolder, int position) {
        if (mFavMainView.pMain.m_pMainFav.bmSlectedChannelPos == position) {
            mSelectedViewHolder = viewHolder;

            if (mIsEditMode) {
                viewHolder.selector.setSelected(true);
            } else {
                viewHolder.selector.setSelected(false);
            }
        } else {
            viewHolder.selector.setSelected(false);
        }
    }

    /**
     * Grid item - text
     */
    private void getItemText(TextView item_text, String name) {
        float nTextSize;
        int columnCount = getColumnCount();

        // One or two columns give 20, three give 18, and four or more give 15. The size is passed
        // through ClassCommon.getScaleTextSize and applied in sp.
        if (columnCount == 1 || columnCount == 2) {
            nTextSize = 20;
        } else if (columnCount == 3) {
            nTextSize = 18;
        } else {
            nTextSize = 15;
        }

        if (name == null) {
            name = "";
        } else if (name.length() > 8) {
            name = name.substring(0, 8);
        }

        item_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClassCommon.getScaleTextSize(mContext, nTextSize));
        item_text.setTypeface(item_text.getTypeface(), Typeface.BOLD);
        item_text.setText(name);
    }

    private int getColumnCount() {
        return mGridLayoutManager.getSpanCount();
    }

    /**
     * Grid item - spacing
     */
    private void applySpacing(ViewHolder viewHolder, int position) {
        float density = TCApp.getDensity();
        int spanCount = mGridLayoutManager.getSpanCount();
        int column = position % spanCount;
        int spacingPx;

        // Gap width in dp by span: 6 for up to two columns, 5 for three, 4 for more. Each side
        // gets half, so neighbouring tiles together make one full gap. For example, with density 2
        // and span 3 the gap is 10 px, each margin is 5 px, and two adjacent tiles are 10 px
        // apart.
        if (spanCount <= 2) {
            spacingPx = (int) (6 * density);
        } else if (spanCount == 3) {
            spacingPx = (int) (5 * density);
        } else {
            spacingPx = (int) (4 * density);
        }

        GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();
        layoutParams.setMargins(spacingPx / 2, spacingPx / 2, spacingPx / 2, spacingPx / 2);
    }

    private void startProgress(int delay) {
        // Removing a pending start first means a repeated ACTION_DOWN restarts the full 1000 ms
        // wait instead of queueing a second timer.
        mHandler.removeMessages(HANDLE_MESSAGE_START_PROGRESS);
        Message msg = mHandler.obtainMessage(HANDLE_MESSAGE_START_PROGRESS);
        mHandler.sendMessageDelayed(msg, delay);
    }

    private void stopProgress() {
        // Both messages are removed and the start time is cleared, so a tick already taken from
        // the queue finds mProgressStartTime at 0 and does not reschedule. The UI progress is
        // reset to 0.
        mHandler.removeMessages(HANDLE_MESSAGE_START_PROGRESS);
        mHandler.removeMessages(HANDLE_MESSAGE_SET_PROGRESS);
        mProgressStartTime = 0;
        setProgress(0);
    }

    private void setProgress(int msec) {
        mFavMainView.pMain.setProgress(msec);
    }

    public void setEditMode(boolean isEditMode) {
        // Entering edit mode highlights the selected holder's selector; leaving it does not remove
        // the highlight here, which onItemClear does.
        if (isEditMode) {
            if (mSelectedViewHolder != null) {
                mSelectedViewHolder.selector.setSelected(true);
            }
        }

        mIsEditMode = isEditMode;
    }

    public void setDragStartListener(OnStartDragListener startDragListener) {
        mOnStartDragListener = startDragListener;
    }

    public void doClearFocus() {
        if (mFocusView != null) {
            ((ViewGroup)mFocusView.getParent()).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            mFocusView.clearFocus();
        }
    }

    /**
     * 불러오기 실패
     */
    private void loadFailImage() {
        // Does nothing while any tracked item still has state 0. Otherwise each failed item is set
        // back to 0, given a fallback name, and restarted with startLoad(true).
        ArrayList<ImageLoader> list = new ArrayList<>();

        for (ImageLoader imageLoader : mImageLoaders) {
            ClassListInfo item = imageLoader.getItem();

            if (item.mLoadState == 0) {
                Log.i(TAG, "loadFailImage() No load complete.");
                // 모든 이미지를 불러오기 전까지 아래 프로세스 진행하지 않음
                return;

            } else if (item.mLoadState == 2) {
                list.add(imageLoader);
            }
        }

        // All states and names are reset before any restart, so a completion callback raised
        // during a restart finds the other retried items still pending and returns early.
        for (ImageLoader loader : list) {
            loader.getItem().mLoadState = 0;
            setFailImageUrl(loader.getItem());
        }

        for (ImageLoader loader : list) {
            loader.startLoad(true);
        }
    }

    private void setFailImageUrl(ClassListInfo item) {
        // An item that already has a fallback keeps the same star icon on later retries.
        if (item.failImageUrl != null) {
            return;
        }

        nCycle++;

        // The counter cycles from 1 to 12, so the thirteenth fallback wraps back to 01. "%02d"
        // pads the number, so 3 becomes "urc_ic_generic_star_03".
        if (nCycle > 12) {
            nCycle = 1;
        }

        item.failImageUrl = "urc_ic_generic_star_" + String.format("%02d", nCycle);
    }

    public void setColumnHeight(int columnHeight) {
        mColumnHeight = columnHeight;
    }

    /* Handler */
    private static class MyHandler extends Handler {
        /**
         * If the adapter has been garbage-collected, delayed messages are dropped instead of being
         * handled.
         */
        private final WeakReference<FavoriteChannelAdapter> mWeakReference;

        MyHandler(FavoriteChannelAdapter favoriteChannelAdapter) {
            mWeakReference = new WeakReference<>(favoriteChannelAdapter);
        }

        @Override
        public void handleMessage(Message msg) {
            FavoriteChannelAdapter favoriteChannelAdapter = mWeakReference.get();
            if (favoriteChannelAdapter != null) {
                favoriteChannelAdapter.handleMessage(msg);
            }
        }
    }

    /**
     * 메세지 처리
     */
    private void handleMessage(Message msg) {

        switch (msg.what) {
            case HANDLE_MESSAGE_START_PROGRESS:
                // Runs 1000 ms after the press: it records the start time, closes the info view
                // and begins the 100 ms progress ticks.
                mProgressStartTime = System.currentTimeMillis();
                mFavMainView.pMain.setInfoViewClose();
                mHandler.sendMessageDelayed(mHandler.obtainMessage(HANDLE_MESSAGE_SET_PROGRESS), DELAY_SET_PROGRESS);
                break;

            case HANDLE_MESSAGE_SET_PROGRESS:
                // A tick after stopProgress finds the start time at 0, so it neither reports
                // progress nor schedules another tick.
                if (mProgressStartTime > 0) {
                    long showTime = System.currentTimeMillis() - mProgressStartTime;

                    // 4000 ms is measured from the START message, so the total hold is about 5000
                    // ms from the first touch.
                    if (showTime >= 4000) {
                        mIsProgressFinish = true;

                        // The position is read before stopProgress, which resets the progress
                        // display but does not touch the holder.
                        int position = mSelectedViewHolder.getAdapterPosition();
                        stopProgress();

                        ImageView imageView = mSelectedViewHolder.itemView.findViewById(R.id.item_img);
                        TextView textView = mSelectedViewHolder.itemView.findViewById(R.id.item_text);

                        Bitmap bitmap = null;
                        // Passes the tile's bitmap if an image is set, otherwise null, together
                        // with the tile's current label.
                        Drawable drawable = imageView.getDrawable();
                        if (drawable != null) {
                            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                            bitmap = bitmapDrawable.getBitmap();
                        }

                        mFavMainView.pMain.onLongClick(position, bitmap, textView.getText().toString());
                        break;
                    }

                    // Until the threshold is reached, pMain gets the elapsed milliseconds and the
                    // next tick is scheduled 100 ms later.
                    setProgress((int) showTime);

                    mHandler.sendMessageDelayed(mHandler.obtainMessage(HANDLE_MESSAGE_SET_PROGRESS), DELAY_SET_PROGRESS);
                }

                break;
        }
    }

    public void chooseDropTarget(RecyclerView.ViewHolder selected) {

    }
}
