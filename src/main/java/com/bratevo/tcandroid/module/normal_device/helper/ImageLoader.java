/*
 * Loads one list item's image into an ImageView with Glide and reports the outcome through
 * ImageLoaderListener. getUrl picks the source, and getRequestBuilder turns it into a sized
 * request with no disk cache and with MyRequestListener attached. startLoad runs that request at
 * once, posts it to MyHandler, or gives remote URLs to GlideManager. On success the listener sets
 * the view background and has the adapter fill the text; on failure of the item's main URL it
 * drops the GlideManager entry and reports false.
 */
package com.bratevo.tcandroid.module.normal_device.helper;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.normal_device.data.ClassListInfo;
import com.bratevo.tcandroid.module.normal_device2.adapter.FavoriteChannelAdapter;
import com.bratevo.tcandroid.utils.glide.GlideManager;

import java.lang.ref.WeakReference;

public class ImageLoader {
    private final String TAG = ImageLoader.class.getSimpleName();

    /**
     * Fallback decode size, used whenever the view has not been laid out yet and reports a zero
     * width or height.
     */
    public final static int ICON_DEFAULT_WIDTH = 360;
    public final static int ICON_DEFAULT_HEIGHT = 270;
    private ClassListInfo mItem;
    private ImageView mImageView;
    private TextView mTextView;
    private FavoriteChannelAdapter mAdapter;
    private int mPosition;

    public ImageLoader(FavoriteChannelAdapter adapter, ClassListInfo item, ImageView imageView, TextView textView, int position) {
        super();
        mAdapter = adapter;
        mItem = item;
        mImageView = imageView;
        mTextView = textView;
        mPosition = position;

    }

    public final static int SCALE = 1;

    /**
     * Called once per load outcome: true after a resource is ready, false when the item's main
     * image URL fails.
     */
    public interface ImageLoaderListener {

        void onComplete(ClassListInfo classLitInfo, boolean isSettingImage);

    }

    private ImageLoaderListener mImageLoaderListener;

    public void setListener(ImageLoaderListener listener) {
        mImageLoaderListener = listener;
    }

    /**
     * Cancels only when the given view is the one this loader owns. It clears Glide's request on
     * that view, removes its GlideManager entry with no URL, and returns whether this happened.
     */
    public boolean stopLoad(ImageView imageView) {
        if (mImageView.equals(imageView)) {
            Glide.with(TCApp.getInstance()).clear(mImageView);
            GlideManager.getInstance().removeRequest(imageView, null);
            return true;
        }
        return false;
    }

    /**
     * useMessage only matters for bundled icons, where true defers into() to a MyHandler message
     * instead of running it in this call.
     */
    public void startLoad(boolean useMessage) {
        Log.i(TAG, "startLoad() position : " + mPosition);

        int width = mImageView.getWidth();
        int height = mImageView.getHeight();

        Log.i(TAG, "startLoad() height : " + mImageView.getHeight() + ", width : " + mImageView.getWidth());

        mImageView.setBackgroundColor(Color.TRANSPARENT);

        RequestBuilder<Drawable> requestBuilder = getRequestBuilder();
        // Repeats the size choice already made in getRequestBuilder from a fresh read of the view
        // size; the later override call is the one that applies.
        if (width > 0 && height > 0) {
            requestBuilder = requestBuilder.override(width / SCALE, height / SCALE);
        } else {
            requestBuilder = requestBuilder.override(ICON_DEFAULT_WIDTH, ICON_DEFAULT_HEIGHT);
        }

        String url = getUrl();
        // Bundled drawable icons are loaded directly, remote images go through GlideManager
        if (url.startsWith("urc_ic")) {
            if (useMessage) {
                mHandler.obtainMessage(HANDLE_MESSAGE_LOAD, requestBuilder).sendToTarget();
            } else {
                requestBuilder.into(mImageView);
            }
        }
        else {
            // Remote URLs never reach into() here; the request, URL and view are passed to
            // GlideManager instead.
            GlideManager.getInstance().addRequest(url, requestBuilder, mImageView);
        }

    }

    /**
     * Builds the request without starting it. The model is an int resource id for names starting
     * with "urc_ic" and the URL string otherwise, and that model is what MyRequestListener later
     * sees.
     */
    private RequestBuilder<Drawable> getRequestBuilder() {
        String url = getUrl();

        Log.i(TAG, "getRequestBuilder() url : " + url + ", position : " + mPosition);

        RequestBuilder<Drawable> requestBuilder;

        if (url.startsWith("urc_ic")) {
            int resId = ClassCommon.getDrawableResourceId(url);
            if(resId == 0) {
                Log.w(TAG, "getRequestBuilder() resId == 0");
            }
            requestBuilder = Glide
                    .with(TCApp.getInstance())
                    .load(resId);
        } else {
            requestBuilder = Glide
                    .with(TCApp.getInstance())
                    .load(url);
        }

        if (mImageView != null) {

            int width = mImageView.getWidth();
            int height = mImageView.getHeight();

            if (width > 0 && height > 0) {
                requestBuilder = requestBuilder.override(width / SCALE, height / SCALE);
            } else {
                requestBuilder = requestBuilder.override(ICON_DEFAULT_WIDTH, ICON_DEFAULT_HEIGHT);
            }
        } else {
            requestBuilder = requestBuilder.override(ICON_DEFAULT_WIDTH, ICON_DEFAULT_HEIGHT);
        }

        // Nothing from this request is written to or read from Glide's disk cache.
        requestBuilder = requestBuilder.diskCacheStrategy(DiskCacheStrategy.NONE);

        requestBuilder = requestBuilder.addListener(new MyRequestListener());

        return requestBuilder;
    }

    /**
     * Holds the loader weakly so a queued load message does not keep it alive; a message arriving
     * after the loader is collected is dropped.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<ImageLoader> mWeakReference;

        MyHandler(ImageLoader imageLoader) {
            super();
            mWeakReference = new WeakReference<>(imageLoader);
        }

        @Override
        public void handleMessage(Message msg) {

            ImageLoader imageLoader = mWeakReference.get();

            if (imageLoader != null) {
                imageLoader.handleMessage(msg);
            }

        }
    }

    /**
     * Created with the current thread's Looper at construction, so an ImageLoader must be built on
     * a thread that has one, such as the main thread.
     */
    private Handler mHandler = new MyHandler(this);

    private final int HANDLE_MESSAGE_LOAD = 0;

    /**
     * The message object is the RequestBuilder posted by startLoad; into() runs on the handler's
     * thread.
     */
    private void handleMessage(Message msg) {
        switch (msg.what) {
            case HANDLE_MESSAGE_LOAD: {
                RequestBuilder<Drawable> requestBuilder = (RequestBuilder<Drawable>) msg.obj;
                requestBuilder.into(mImageView);
            }
            break;
        }
    }

    private class MyRequestListener implements RequestListener<Drawable> {

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

            Log.w(TAG, "onLoadFailed() e : " + e + ", model : " + model + ", target : " + target + ", isFirstResource : " + isFirstResource + ", position : " + mPosition);

            String url = model.toString();

            // Only a failure of the item's main image URL is reported. Failures of a bundled icon
            // or of failImageUrl are just logged, and no callback fires for them.
            if (mItem.strImageUrl.equals(url)) {
                Log.i(TAG, "onLoadFailed() url : " + url + ", position : " + mPosition);

                GlideManager.getInstance().removeRequest(target, url);

                if (mImageLoaderListener != null) {
                    mImageLoaderListener.onComplete(mItem, false);
                }
            }

            // Returning false lets Glide continue with its default failure handling on the target.
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

            Log.i(TAG, "onResourceReady() resource : " + resource + ", model : " + model + ", target : " + target + ", dataSource : " + dataSource + ", isFirstResource : " + isFirstResource + ", position : " + mPosition);

            ImageView imageView = null;

            if (target instanceof DrawableImageViewTarget) {
                imageView = ((DrawableImageViewTarget) target).getView();
            }

            if (imageView != null) {

                if (URLUtil.isNetworkUrl(model.toString())) {

                    Uri uri = Uri.parse(model.toString());
                    String lastPath = uri.getLastPathSegment();

                    // A network image whose last path segment ends in "ba.png", such as
                    // icon_ba.png, gets a black background. Any other network image gets white,
                    // and resource ids get transparent.
                    if (lastPath != null && lastPath.endsWith("ba.png")) {
                        imageView.setBackgroundColor(Color.BLACK);
                    } else {
                        imageView.setBackgroundColor(Color.WHITE);
                    }

                } else {
                    imageView.setBackgroundColor(Color.TRANSPARENT);
                }

            }

            mAdapter.setText(mItem, mTextView);

            if (mImageLoaderListener != null) {
                mImageLoaderListener.onComplete(mItem, true);
            }

            return false;
        }
    }

    /**
     * Source priority: the indicator item always shows the bundled add/edit icon, then a non-null
     * failImageUrl, then strImageUrl.
     */
    private String getUrl() {
        String url;

        if (mItem.bIndicator == true) {
            url = "urc_icon_add_edit";
        } else if (mItem.failImageUrl != null) {
            url = mItem.failImageUrl;
        } else {
            url = mItem.strImageUrl;
        }

        Log.i(TAG, "getUrl() url : " + url);

        return url;
    }

    public ClassListInfo getItem() {
        return mItem;
    }
}
