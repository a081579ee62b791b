/*
 * Queues background image loads for one ImageView and runs them one at a time through Glide via
 * GlideManager, with optional blur and cross-fade. Each loadBackground call appends a Request to
 * mRequests and starts the head of the queue only when no load is in flight. The Glide listener
 * keeps a private copy of each displayed result for the current path, storing blurred and normal
 * variants separately so a later request for the same path can reuse them. It then posts the
 * request to a main-looper Handler. The handler notifies the OnLoadListeners, removes the request,
 * and either starts the next one or clears mIsLoading.
 */
package com.bratevo.tcandroid.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.utils.glide.GlideManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class BackgroundManager {
    /**
     * Default cross-fade length in milliseconds for callers building requests.
     */
    public static final int CROSS_FADE_DURATION_MILLIS = 6000;
    /**
     * Divisor applied to the view size for blurred decodes; at 1 a blurred image is decoded at
     * full view size.
     */
    public static final int SCALE = 1;
    /**
     * Blur preference states. BLUR_NONE lets each request's isDefaultBlur decide, and it is the
     * initial value only, because every load and setIsBlur replace it with 0 or 1.
     */
    public static final int BLUR_NONE = -1;
    public static final int BLUR_DISABLE = 0;
    public static final int BLUR_ENABLE = 1;

    private String TAG = BackgroundManager.class.getSimpleName();
    private final Logger log = new Logger(TAG, Logger.Levels.DEBUG);


    /**
     * The only message code; each one carries a finished Request in msg.obj.
     */
    private final int HANDLE_MESSAGE_LOAD = 0;
    private Context mContext;
    private ImageView mBackgroundView;
    /**
     * Path whose bitmaps are held in mDrawableBlur and mDrawableNormal. The listener updates it
     * when a new path finishes loading, and clear resets it.
     */
    private String mPath;
    private int crossFadeDurationMillis = CROSS_FADE_DURATION_MILLIS;
    /**
     * Private bitmap copies owned by this class. Each is recycled before being replaced, so
     * callers must check isRecycled before use.
     */
    private BitmapDrawable mDrawableBlur;
    private BitmapDrawable mDrawableNormal;
    private int mBlur = BLUR_NONE;
    private boolean mIsBlur = false;
    /**
     * True from the start of loadBackgroundInternal until handleMessage finds the queue empty.
     * While it is true, new requests only wait in the queue.
     */
    private boolean mIsLoading = false;

    /**
     * FIFO queue. Element 0 is the load in flight, and an entry is removed only when its result is
     * handled on the main thread.
     */
    private final List<Request> mRequests = Collections.synchronizedList(new ArrayList<Request>());
    /**
     * Copy-on-write, so listeners can be added or removed while handleMessage is iterating over
     * them.
     */
    private final CopyOnWriteArrayList<OnLoadListener> mOnLoadListeners = new CopyOnWriteArrayList<>();

    private Handler mHandler = new MyHandler(this);

    public interface OnLoadListener {
        void onResourceReady(BackgroundManager manager, Request request);
        void onLoadFailed(BackgroundManager manager, Request request);
    }

    /**
     * Holds the inputs of one load and, once loading starts, its outcome: isBlur is set when it
     * starts, and resource or exception is set when it finishes.
     */
    public static class Request {
        public View view;
        public String path;
        public boolean isDefaultBlur;
        public boolean isForceBlur;
        public boolean isCrossFade;
        public int durationMillis;
        public boolean isPreload;

        public boolean isBlur;
        public Drawable resource;
        public Exception exception;
        public Request(View view, String path, boolean isDefaultBlur, boolean isForceBlur, boolean isCrossFade, int durationMillis, boolean isPreload) {
            this.view = view;
            this.path = path;
            this.isDefaultBlur = isDefaultBlur;
            this.isForceBlur = isForceBlur;
            this.isCrossFade = isCrossFade;
            this.durationMillis = durationMillis;
            this.isPreload = isPreload;
        }
    }

    public BackgroundManager(Context context) {
        mContext = context;
    }

    public void addOnLoadListener(OnLoadListener onLoadListener) {
        mOnLoadListeners.add(onLoadListener);
    }

    public void removeOnLoadListener(OnLoadListener onLoadListener) {
        mOnLoadListeners.remove(onLoadListener);
    }


    public void setBackgroundView(ImageView backgroundView) {
        mBackgroundView = backgroundView;
    }

    public View getBackgroundView() {
        return mBackgroundView;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }


    /**
     * Sets an explicit blur preference that later requests without isForceBlur will follow.
     */
    public void setIsBlur(boolean isBlur) {
        mIsBlur = isBlur;
        mBlur = isBlur ? BLUR_ENABLE : BLUR_DISABLE;
    }

    public boolean isBlur() {
        return mIsBlur;
    }

    public int getBlur() {
        return mBlur;
    }

    /**
     * Cancels the view's pending Glide request and empties the queue, so the next loadBackground
     * starts immediately. Setting mPath to null means the cached drawables no longer match any
     * path and will not be reused.
     */
    public void clear() {
        GlideManager.getInstance().removeRequest(mBackgroundView, null);
        mRequests.clear();
        mPath = null;
        mIsLoading = false;
    }

    /**
     * Reloads the most recent path with the given blur value forced. If nothing is queued and no
     * path is known, it only records the blur preference.
     */
    public void loadBlur(boolean isBlur, boolean isCrossFade, int durationMillis, boolean isPreload) {
        log.print("loadBlur() isBlur : " + isBlur + ", isCrossFade : " + isCrossFade + ", durationMillis : " + durationMillis + ", isPreload : " + isPreload);
        String path = null;
        if (mRequests.isEmpty()) {
            if (mPath == null)
            {
                mIsBlur = isBlur;
                if (isBlur)
                    mBlur = 1;
                else
                    mBlur = 0;
                return;
            }
            path = mPath;
        } else {
            // Uses the last queued request, not the one in flight, so the blur applies to the
            // newest background.
            Request request1 = mRequests.get(mRequests.size() - 1);
            path = request1.path;
        }
        // isForceBlur is passed as true, so loadBackgroundInternal uses isBlur directly and
        // ignores the stored preference.
        loadBackground(path, isBlur, true, isCrossFade, durationMillis, isPreload);
    }

    /**
     * Builds a Request bound to the current background view and queues it. The returned object is
     * the same instance that listeners receive, so callers can match callbacks by identity.
     */
    public synchronized Request loadBackground(String path, boolean isDefaultBlur, boolean isForceBlur, boolean isCrossFade, int durationMillis, boolean isPreload) {
        log.print("loadBackground() Add path : " + path + ", isDefaultBlur : " + isDefaultBlur + ", isForceBlur : " + isForceBlur + ", isCrossFade : " + isCrossFade + ", durationMillis : " + durationMillis + ", isPreload : " + isPreload + ", isLoading : " + mIsLoading);
        Request request = new Request(mBackgroundView, path, isDefaultBlur, isForceBlur, isCrossFade, durationMillis, isPreload);
        mRequests.add(request);
        if (!mIsLoading)
            loadBackgroundInternal(mRequests.get(0));
        return request;
    }

    /**
     * Queues a caller-built request. Loading uses mBackgroundView rather than request.view.
     */
    public synchronized void loadBackground(Request request) {
        String path = request.path;
        boolean isDefaultBlur = request.isDefaultBlur;
        boolean isForceBlur = request.isForceBlur;
        boolean isCrossFade = request.isCrossFade;
        int durationMillis = request.durationMillis;
        boolean isPreload = request.isPreload;
        log.print("loadBackground() Request Add path : " + path + ", isDefaultBlur : " + isDefaultBlur + ", isForceBlur : " + isForceBlur + ", isCrossFade : " + isCrossFade + ", durationMillis : " + durationMillis + ", isPreload : " + isPreload + ", isLoading : " + mIsLoading);
        mRequests.add(request);
        if (!mIsLoading)
            loadBackgroundInternal(mRequests.get(0));
    }

    /**
     * Starts one queued request: it resolves blur, picks a cached or remote source, configures
     * Glide, and hands the request to GlideManager. It runs on the caller's thread or, for later
     * queued requests, on the main thread.
     */
    private synchronized void loadBackgroundInternal(final Request request) {
        mIsLoading = true;
        String path = request.path;
        Object model = path;
        boolean isDefaultBlur = request.isDefaultBlur;
        boolean isForceBlur = request.isForceBlur;
        // A forced request uses isDefaultBlur directly. Otherwise BLUR_ENABLE gives true,
        // BLUR_DISABLE gives false, and BLUR_NONE falls back to isDefaultBlur. For example, with
        // mBlur = BLUR_NONE, isDefaultBlur = true and isForceBlur = false, the result is true.
        boolean isBlur = isForceBlur ? isDefaultBlur : (mBlur == BLUR_ENABLE || (mBlur == BLUR_NONE && isDefaultBlur));
        request.isBlur = isBlur;
        boolean isCrossFade = request.isCrossFade;
        int durationMillis = request.durationMillis;
        boolean isPreload = request.isPreload;
        log.print("loadBackground() request : " + request + ", path : " + path + ", isDefaultBlur : " + isDefaultBlur + ", isForceBlur : " + isForceBlur + ", isBlur : " + isBlur + ", isCrossFade : " + isCrossFade + ", durationMillis : " + durationMillis + ", isPreload : " + isPreload);
        // Stores the resolved value as the new preference, so in that example mBlur becomes 1 and
        // later unforced requests blur even if their default is false.
        mIsBlur = isBlur;
        if (isBlur)
            mBlur = 1;
        else
            mBlur = 0;

        RequestBuilder<Drawable> requestBuilder = null;
        // Reuses a cached variant only for the same path, the same blur state and a bitmap that
        // has not been recycled. The model then becomes the drawable, so the listener takes its
        // BitmapDrawable branch. path must be non-null, because equals is called on it.
        if (path.equals(mPath) && isBlur && mDrawableBlur != null && !mDrawableBlur.getBitmap().isRecycled()) {
            log.print("loadBackground() request load cache blur drawable");
            request.resource = mDrawableBlur;
            model = mDrawableBlur;
            requestBuilder = Glide.with(TCApp.getInstance()).load(mDrawableBlur);
        } else if (path.equals(mPath) && !isBlur && mDrawableNormal != null && !mDrawableNormal.getBitmap().isRecycled()) {
            log.print("loadBackground() request load cache normal drawable");
            request.resource = mDrawableNormal;
            model = mDrawableNormal;
            requestBuilder = Glide.with(TCApp.getInstance()).load(mDrawableNormal);
        } else {
            // Loads from the path and sizes the decode to the background view when one is set.
            log.print("loadBackground() request load remote");
            requestBuilder = Glide.with(TCApp.getInstance()).load(path);
            if (isBlur) {
                if (mBackgroundView != null) {

                    log.print("loadBackground() Blur width : " + mBackgroundView.getWidth()  / SCALE + ", height : " + mBackgroundView.getHeight()  / SCALE);
                    // For example, a 1080x1920 view with SCALE 1 requests a 1080x1920 decode
                    // before blurring.
                    requestBuilder = requestBuilder.apply(RequestOptions.overrideOf(mBackgroundView.getWidth() / SCALE, mBackgroundView.getHeight() / SCALE));
                    // Uses CENTER_OUTSIDE on API 19 and above and CENTER_INSIDE below it.
                    if (android.os.Build.VERSION.SDK_INT >= 19) {
                        requestBuilder = requestBuilder.apply(RequestOptions.downsampleOf(DownsampleStrategy.CENTER_OUTSIDE));
                    } else {
                        requestBuilder = requestBuilder.apply(RequestOptions.downsampleOf(DownsampleStrategy.CENTER_INSIDE));
                    }

                }
                // The blur transformation is applied even when no view is set, in which case the
                // decode has no size override.
                requestBuilder = requestBuilder.apply(RequestOptions.bitmapTransform(new BlurTransformation()));
            } else if (mBackgroundView != null) {
                log.print("loadBackground() no Blur width : " + mBackgroundView.getWidth() + ", height : " + mBackgroundView.getHeight());
                requestBuilder = requestBuilder.apply(RequestOptions.overrideOf(mBackgroundView.getWidth(), mBackgroundView.getHeight()));
                requestBuilder = requestBuilder.apply(RequestOptions.downsampleOf(DownsampleStrategy.CENTER_OUTSIDE));
            }
        }

        // Cross-fade is applied only to loads that are shown in the view.
        if (isCrossFade && !isPreload) {
            requestBuilder = requestBuilder.transition(DrawableTransitionOptions.withCrossFade(new DrawableCrossFadeFactory.Builder(durationMillis).setCrossFadeEnabled(true).build()));
        }
        // Glide's memory and disk caches are disabled. Reuse within one path goes through
        // mDrawableBlur and mDrawableNormal instead.
        requestBuilder = requestBuilder.apply(RequestOptions.skipMemoryCacheOf(true));
        requestBuilder = requestBuilder.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE));
        // Each listener carries its own request, so the result is reported against the request
        // that started it.
        requestBuilder = requestBuilder.addListener(new MyRequestListener(request));
        // Preloads are sent to GlideManager without a view. The listener skips caching for them,
        // but they still pass through the queue and notify listeners.
        if (isPreload) {
            GlideManager.getInstance().addRequest(model, requestBuilder);
        } else {
            // keep showing the current background until the new one is ready
            Drawable bitmapDrawable = null;
            if (mBackgroundView != null)
                bitmapDrawable = new BitmapDrawable(BitmapUtil.copyDrawableToBitmap(mBackgroundView.getDrawable()));
            requestBuilder = requestBuilder.apply(RequestOptions.placeholderOf(bitmapDrawable));
            GlideManager.getInstance().addRequest(model, requestBuilder, mBackgroundView);
        }
    }

    /**
     * Receives Glide's callback for one request, updates the drawable cache, and posts the request
     * to the main-thread handler.
     */
    private class MyRequestListener implements RequestListener<Drawable> {
        private Request request;
        MyRequestListener(Request request) {
            this.request = request;
        }
        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            log.print("onLoadFailed() e : " + e + ", model : " + model + ", target : " + target + ", isFirstResource : " + isFirstResource);
            // Records the error and posts the request so the queue moves on. Returning false
            // leaves Glide's normal failure handling for the target in place.
            GlideManager.getInstance().removeRequest(target, model);
            request.exception = e;
            mHandler.sendMessage(mHandler.obtainMessage(HANDLE_MESSAGE_LOAD, request));
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            log.print("onResourceReady() resource : " + resource + ", model : " + model + ", target : " + target + ", dataSource : " + dataSource + ", isFirstResource : " + isFirstResource);
            boolean sent = false;
            try {
                // Preload results are not cached.
                if (request.isPreload) {
                    log.print("onResourceReady() preload.");
                } else {
                    // A String model means a remote load. For the same path, only the matching
                    // variant is replaced and the other is kept. For a new path, mPath moves to
                    // it, both old variants are recycled, and only the variant just loaded is
                    // stored.
                    if (model instanceof String) {
                        if (model.equals(mPath)) {
                            if (request.isBlur) {
                                if (mDrawableBlur != null && !mDrawableBlur.getBitmap().isRecycled()) {
                                    mDrawableBlur.getBitmap().recycle();
                                }
                                // The cache keeps its own immutable copy, so recycling it later
                                // never touches the bitmap Glide gave the target. A resource that
                                // is not a BitmapDrawable throws here and is reported through the
                                // catch block.
                                mDrawableBlur = new BitmapDrawable(((BitmapDrawable) resource).getBitmap().copy(((BitmapDrawable) resource).getBitmap().getConfig(), false));
                            } else {
                                if (mDrawableNormal != null && !mDrawableNormal.getBitmap().isRecycled()) {
                                    mDrawableNormal.getBitmap().recycle();
                                }
                                mDrawableNormal = new BitmapDrawable(((BitmapDrawable) resource).getBitmap().copy(((BitmapDrawable) resource).getBitmap().getConfig(), false));
                            }
                        } else {
                            mPath = (String)model;
                            if (mDrawableBlur != null && !mDrawableBlur.getBitmap().isRecycled()) {
                                mDrawableBlur.getBitmap().recycle();
                            }
                            if (mDrawableNormal != null && !mDrawableNormal.getBitmap().isRecycled()) {
                                mDrawableNormal.getBitmap().recycle();
                            }
                            if (request.isBlur) {
                                mDrawableBlur = new BitmapDrawable(((BitmapDrawable) resource).getBitmap().copy(((BitmapDrawable) resource).getBitmap().getConfig(), false));
                            } else {
                                mDrawableNormal = new BitmapDrawable(((BitmapDrawable) resource).getBitmap().copy(((BitmapDrawable) resource).getBitmap().getConfig(), false));
                            }
                        }
                    } else if (model instanceof BitmapDrawable) {
                        if (request.isBlur) {
                            log.print("onResourceReady() model : " + model + ", blurDrawable : " + mDrawableBlur);
                            if (!model.equals(mDrawableBlur)) {
                                if (mDrawableBlur != null && !mDrawableBlur.getBitmap().isRecycled()) {
                                    mDrawableBlur.getBitmap().recycle();
                                }
                                mDrawableBlur = new BitmapDrawable(((BitmapDrawable) resource).getBitmap().copy(((BitmapDrawable) resource).getBitmap().getConfig(), false));
                            }
                        } else {
                            log.print("onResourceReady() model : " + model + ", normalDrawable : " + mDrawableNormal);
                            if (!model.equals(mDrawableNormal)) {
                                if (mDrawableNormal != null && !mDrawableNormal.getBitmap().isRecycled()) {
                                    mDrawableNormal.getBitmap().recycle();
                                }
                                mDrawableNormal = new BitmapDrawable(((BitmapDrawable) resource).getBitmap().copy(((BitmapDrawable) resource).getBitmap().getConfig(), false));
                            }
                        }
                    }
                }
                // Width and height are read only for logging.
                int width = ((BitmapDrawable) resource).getBitmap().getWidth();
                int height = ((BitmapDrawable) resource).getBitmap().getHeight();
                log.print("onResourceReady() width : " + width + ", height : " + height);

                request.resource = resource;
                // sent prevents the catch block from posting a second message for the same
                // request, which would remove it twice and start a load a second time.
                mHandler.sendMessage(mHandler.obtainMessage(HANDLE_MESSAGE_LOAD, request));
                sent = true;
                // Returning true tells Glide the result was handled, so the target does not
                // receive the drawable. The view is updated only when getTopRunning() returns 13.
                int topModuleID = TCApp.getInstance().getModuleManager().getTopRunning();
                log.print("onResourceReady() topModule : " + ITCData.ModuleID.toString(topModuleID));
                if (topModuleID != 13)
                    return true;
            } catch (Exception e) {
                e.printStackTrace();
                // An exception before posting is reported as a failure. After posting, it is only
                // printed.
                if (!sent) {
                    request.exception = e;
                    mHandler.sendMessage(mHandler.obtainMessage(HANDLE_MESSAGE_LOAD, request));
                }
            }
            return false;
        }
    }

    /**
     * Runs on the main thread. For each listener, exception takes precedence over resource, and a
     * request with neither is not reported. The request is then dropped from the queue and the
     * next one, if any, is started.
     */
    private void handleMessage(Message msg) {
        switch (msg.what) {
            case HANDLE_MESSAGE_LOAD: {
                Request request = (Request) msg.obj;
                synchronized (mOnLoadListeners) {
                    for (OnLoadListener onLoadListener : mOnLoadListeners) {
                        if (request.exception != null)
                            onLoadListener.onLoadFailed(this, request);
                        else if (request.resource != null)
                            onLoadListener.onResourceReady(this, request);
                    }
                }

                // Request does not override equals, so remove matches this exact instance.
                mRequests.remove(request);
                if (mRequests.isEmpty()) {
                    log.print("handleMessage() Request is empty.");
                    // Clearing mIsLoading lets the next loadBackground call start immediately.
                    mIsLoading = false;
                } else {
                    log.print("handleMessage() Request size : " + mRequests.size());
                    loadBackgroundInternal(mRequests.get(0));
                }
            }
            break;
        }
    }

    /**
     * Delivers messages on the main looper so listeners run on the UI thread. The weak reference
     * keeps pending messages from holding the manager, and if the manager has been collected the
     * message is dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<BackgroundManager> mWeakReference;

        MyHandler(BackgroundManager instance) {
            super(Looper.getMainLooper());
            mWeakReference = new WeakReference<BackgroundManager>(instance);
        }

        @Override
        public void handleMessage(Message msg) {
            BackgroundManager manager = mWeakReference.get();
            if (manager != null)
                manager.handleMessage(msg);
        }
    }
}
