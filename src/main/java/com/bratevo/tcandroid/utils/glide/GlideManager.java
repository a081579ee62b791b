/*
 * Makes later Glide requests for the same model object wait until the earlier one finishes or is
 * removed, then loads each into its ImageView or into a preload target. addRequest records every
 * request in mDatas but posts a load only when no earlier entry shares the model. When a load
 * succeeds or an entry is removed, the next waiting entry with that model is posted. mLoadingDatas
 * tracks the entries already posted, which stops the same entry from being started twice. Failed
 * loads are retried on the same target after 3 s, and each load or retry runs on the handler's
 * thread and is dropped if its entry has left mDatas.
 */
package com.bratevo.tcandroid.utils.glide;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.PreloadTarget;
import com.bumptech.glide.request.target.Target;
import com.bratevo.tcandroid.TCApp;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class GlideManager {
    private final String TAG = GlideManager.class.getSimpleName();

    private final int HANDLE_MESSAGE_LOAD = 0;
    private final int HANDLE_MESSAGE_RELOAD = 1;
    /**
     * Delay in milliseconds before a failed load is retried.
     */
    private final int DELAY_LOAD = 3000;

    /**
     * Every request not yet finished or removed, including those waiting behind the same model. A
     * failed load keeps its entry here.
     */
    private final List<GlideData> mDatas;
    /**
     * The subset of mDatas already posted for loading.
     */
    private final List<GlideData> mLoadingDatas;
    private Handler mHandler;

    private GlideManager() {
        // Iteration over these wrapped lists is always done inside a synchronized block on the
        // list, as wrapped lists require.
        mDatas = Collections.synchronizedList(new ArrayList<GlideData>());
        mLoadingDatas = Collections.synchronizedList(new ArrayList<GlideData>());
        // Handler() binds to the current thread's Looper, so the first getInstance call must come
        // from a thread that has one, and every load then runs on that thread.
        mHandler = new MyHandler(this);
    }

    /**
     * The holder class is initialised on the first getInstance call, and the JVM runs that
     * initialisation once.
     */
    private static class Singleton {
        private static final GlideManager instance = new GlideManager();
    }

    public static GlideManager getInstance() {
        return Singleton.instance;
    }

    /**
     * GlideData does not override equals, so contains, equals and removal in both lists match the
     * exact entry object. The target is filled in by load.
     */
    private class GlideData {
        Object obj;
        RequestBuilder<Drawable> builder;
        ImageView imageView;
        Target<Drawable> target;

        GlideData(Object obj, RequestBuilder<Drawable> builder, ImageView imageView) {
            this.obj = obj;
            this.builder = builder;
            this.imageView = imageView;
        }
    }

    /**
     * Without an ImageView, load uses a preload target.
     */
    public void addRequest(@NonNull Object model, @NonNull RequestBuilder<Drawable> builder) {
        addRequest(model, builder, null);
    }

    /**
     * Models are compared with equals. A second request for an equal model is stored but waits
     * instead of loading.
     */
    public void addRequest(@NonNull Object model, @NonNull RequestBuilder<Drawable> builder, ImageView imageView) {
        boolean isExists = false;
        synchronized (mDatas) {
            for(GlideData item: mDatas)
            {
                if(item.obj.equals(model)) {
                    isExists = true;
                    Log.i(TAG, "addRequest() isExists. obj : " + model + ", builder : " + builder + ", imageView : " + imageView);
                    break;
                }
            }

            // Stored even when it is a duplicate so that a later success or removal can pick it
            // up.
            GlideData nData = new GlideData(model, builder, imageView);
            mDatas.add(nData);

            if (!isExists) {
                synchronized (mLoadingDatas) {
                    mLoadingDatas.add(nData);
                }
                Log.i(TAG, "addRequest() obj : " + model + ", builder : " + builder + ", imageView : " + imageView);
                Message message = mHandler.obtainMessage(HANDLE_MESSAGE_LOAD, nData);
                message.sendToTarget();
            }
        }
    }

    /**
     * Drops every entry bound to this ImageView, clears its Glide request and forgets any loading
     * mark, then promotes a waiting entry for the model.
     */
    public void removeRequest(ImageView imageView, Object model) {

        if (imageView == null) {
            Log.w(TAG, "removeRequest() imageView is null.");
            return;
        }

        GlideData nextItem = null;
        boolean isAlreadyLoading = false;

        synchronized (mDatas) {
            Iterator<GlideData> iterator = mDatas.iterator();
            while (iterator.hasNext()) {
                GlideData item = iterator.next();
                if (imageView.equals(item.imageView)) {
                    Log.i(TAG, "removeRequest() imageView : " + imageView);
                    // Removal goes through the iterator so that the loop over mDatas can continue.
                    iterator.remove();
                    try {
                        Glide.with(TCApp.getInstance()).clear(imageView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    synchronized (mLoadingDatas) {
                        Iterator<GlideData> loadingIterator = mLoadingDatas.iterator();
                        while (loadingIterator.hasNext()) {
                            GlideData loadingData = loadingIterator.next();
                            if (item.equals(loadingData)) {
                                Log.i(TAG, "removeRequest() loadingData : " + loadingData);
                                loadingIterator.remove();
                            }
                        }
                    }
                } else if(item.obj != null && item.obj.equals(model)) {
                    synchronized (mLoadingDatas) {
                        for(GlideData loadingData : mLoadingDatas) {
                            if (item.equals(loadingData)) {
                                Log.i(TAG, "removeRequest() nextItem is already loading.");
                                isAlreadyLoading = true;
                            }
                        }

                        if (!isAlreadyLoading) {
                            nextItem = item;
                        } else {
                            nextItem = null;
                        }
                    }
                }

            }

            // The chosen entry is marked as loading before its message is posted, so a later
            // removal or success will not post it again.
            if(nextItem != null) {

                synchronized (mLoadingDatas) {
                    mLoadingDatas.add(nextItem);
                }

                Log.i(TAG, "removeRequest() load nextItem.");
                Message message = mHandler.obtainMessage(HANDLE_MESSAGE_LOAD, nextItem);
                message.sendToTarget();
            }
        }
    }

    /**
     * Works like the ImageView variant but matches on the Target assigned in load, which is how
     * entries without a view are cancelled.
     */
    public void removeRequest(@NonNull Target<Drawable> target, Object model) {
        GlideData nextItem = null;
        boolean isAlreadyLoading = false;

        synchronized (mDatas) {
            Iterator<GlideData> iterator = mDatas.iterator();
            while (iterator.hasNext()) {
                GlideData item = iterator.next();
                if (target.equals(item.target)) {
                    Log.i(TAG, "removeRequest() target : " + target);
                    iterator.remove();
                    try {
                        Glide.with(TCApp.getInstance()).clear(target);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    synchronized (mLoadingDatas) {
                        Iterator<GlideData> loadingIterator = mLoadingDatas.iterator();
                        while (loadingIterator.hasNext()) {
                            GlideData loadingData = loadingIterator.next();
                            if (item.equals(loadingData)) {
                                Log.i(TAG, "removeRequest() loadingData : " + loadingData);
                                loadingIterator.remove();
                            }
                        }
                    }
                } else if(item.obj != null && item.obj.equals(model)) {
                    synchronized (mLoadingDatas) {
                        for(GlideData loadingData : mLoadingDatas) {
                            if (item.equals(loadingData)) {
                                Log.i(TAG, "removeRequest() nextItem is already loading.");
                                isAlreadyLoading = true;
                            }
                        }

                        if (!isAlreadyLoading) {
                            nextItem = item;
                        } else {
                            nextItem = null;
                        }
                    }
                }
            }

            if(nextItem != null) {

                synchronized (mLoadingDatas) {
                    mLoadingDatas.add(nextItem);
                }

                Log.i(TAG, "removeRequest() load nextItem.");
                Message message = mHandler.obtainMessage(HANDLE_MESSAGE_LOAD, nextItem);
                message.sendToTarget();
            }
        }
    }

    /**
     * Attaches a listener that retries or advances the queue, picks a target, and starts the
     * request. It runs only on the handler's thread.
     */
    private void load(GlideData nData) {
        final RequestBuilder<Drawable> builder = nData.builder;
        final ImageView imageView = nData.imageView;

        Log.i(TAG, "load() nData : " + nData + ", builder : " + builder + ", imageView : " + imageView);
        // Each call adds one more listener to the stored builder. Both callbacks return false, so
        // Glide still passes the result or the failure to the target.
        builder.addListener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                Log.i(TAG, "load.onLoadFailed() e : " + e + ", model : " + model + ", target : " + target + ", isFirstResource : " + isFirstResource);
                synchronized (mDatas) {
                    for (GlideData data : mDatas) {
                        // Matches on both model and target so that only the entry whose load
                        // actually failed is retried, 3000 ms later, through RELOAD.
                        if (data.obj.equals(model) && target.equals(data.target)) {
                            Log.i(TAG, "load.onLoadFailed() reload. target : " + target + ", data.target : " + data.target);
                            Message message = mHandler.obtainMessage(HANDLE_MESSAGE_RELOAD, data);
                            mHandler.sendMessageDelayed(message, DELAY_LOAD);
                        }
                    }
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                Log.i(TAG, "load.onResourceReady() resource : " + resource + ", model : " + model + ", target : " + target + ", dataSource : " + dataSource + ", isFirstResource : " + isFirstResource);
                synchronized (mDatas) {
                    GlideData nextItem = null;
                    boolean isAlreadyLoading = false;
                    Iterator<GlideData> iterator = mDatas.iterator();
                    while (iterator.hasNext()) {
                        GlideData data = iterator.next();
                        if (data.obj.equals(model)) {
                            // The finished entry leaves both lists, so a later RELOAD or LOAD
                            // message for it is ignored by handleMessage.
                            if (target.equals(data.target)) {
                                Log.i(TAG, "load.onResourceReady() remove. target : " + target + ", data.target : " + data.target);
                                iterator.remove();
                                synchronized (mLoadingDatas) {
                                    Iterator<GlideData> loadingIterator = mLoadingDatas.iterator();
                                    while (loadingIterator.hasNext()) {
                                        GlideData loadingData = loadingIterator.next();
                                        if (data.equals(loadingData)) {
                                            Log.i(TAG, "load.onResourceReady() loadingData : " + loadingData);
                                            loadingIterator.remove();
                                        }
                                    }
                                }
                            } else {
                                // Other entries with the same model follow the same rule as in
                                // removeRequest: the last one is chosen only if none of them is
                                // already loading.
                                synchronized (mLoadingDatas) {
                                    Iterator<GlideData> loadingIterator = mLoadingDatas.iterator();
                                    while (loadingIterator.hasNext()) {
                                        GlideData loadingData = loadingIterator.next();
                                        if (data.equals(loadingData)) {
                                            Log.i(TAG, "load.onResourceReady() nextItem is already loading.");
                                            isAlreadyLoading = true;
                                        }
                                    }

                                    if (!isAlreadyLoading) {
                                        nextItem = data;
                                    } else {
                                        nextItem = null;
                                    }
                                }
                            }
                        }
                    }

                    if(nextItem != null) {

                        synchronized (mLoadingDatas) {
                            mLoadingDatas.add(nextItem);
                        }

                        Log.i(TAG, "load.onResourceReady() load nextItem. obj : " + nextItem.obj + ", builder : " + nextItem.builder +", imageView : " + nextItem.imageView);
                        Message message = mHandler.obtainMessage(HANDLE_MESSAGE_LOAD, nextItem);
                        message.sendToTarget();
                    }
                }
                return false;
            }
        });

        // A view gets a DrawableImageViewTarget. Otherwise a PreloadTarget caches the image
        // without showing it.
        if (imageView != null) {
            nData.target = new DrawableImageViewTarget(imageView);
        } else {
            // -1 means the builder has no override size, so the preload falls back to the original
            // size.
            if (nData.builder.getOverrideWidth() != -1 && nData.builder.getOverrideHeight() != -1) {
                nData.target = PreloadTarget.obtain(Glide.with(TCApp.getInstance()), nData.builder.getOverrideWidth(), nData.builder.getOverrideHeight());
            } else {
                nData.target = PreloadTarget.obtain(Glide.with(TCApp.getInstance()), Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
            }
        }
        Log.i(TAG, "load() target : " + nData.target);
        // The target is assigned before into(), so the listener's target comparisons can find this
        // entry.
        builder.into(nData.target);
    }

    /**
     * Reuses the same builder and target, so the listener keeps matching this entry by target.
     */
    private void reload(GlideData nData) {
        Log.i(TAG, "reload() target : " + nData.target);
        nData.builder.into(nData.target);
    }

    /**
     * Holds the manager only weakly, so queued messages cannot keep it reachable.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<GlideManager> mWeakReference;

        MyHandler(GlideManager instance) {
            mWeakReference = new WeakReference<>(instance);
        }

        @Override
        public void handleMessage(Message msg) {
            GlideManager instance = mWeakReference.get();

            if (instance != null)
                instance.handleMessage(msg);
        }
    }

    private void handleMessage(Message msg) {
        // Messages for entries already removed from mDatas, by success or by removeRequest, are
        // skipped.
        if (!mDatas.contains(msg.obj)) {
            return;
        }
        switch (msg.what) {
            case HANDLE_MESSAGE_LOAD:
                load((GlideData)msg.obj);
                break;
            case HANDLE_MESSAGE_RELOAD:
                reload((GlideData)msg.obj);
                break;
        }
    }
}
