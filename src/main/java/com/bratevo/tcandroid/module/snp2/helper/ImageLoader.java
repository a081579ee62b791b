/*
 * Loads images into ImageViews off the UI thread, using a memory cache and a file cache.
 * DisplayImage records which key each view should show, serves a memory hit at once, and otherwise
 * queues a PhotosLoader on a thread pool. For a non-http key the loader decodes a drawable
 * resource; for an http key it reads the file cache, or downloads into it, and downsamples the
 * result. It stores the bitmap in memory and posts a BitmapDisplayer to the handler. Both the
 * worker and the displayer first check the view's recorded key, so a view rebound to another key
 * in the meantime is left alone.
 */
package com.bratevo.tcandroid.module.snp2.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.module.normal_device.helper.FileCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader
{
    MemoryCache memoryCache = new MemoryCache();
    FileCache fileCache;
    /**
     * Holds the latest key requested for each view. Weak keys let views be collected, and the
     * synchronized wrapper covers access from both the UI thread and pool threads.
     */
    private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    ExecutorService executorService;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * this loader; every BitmapDisplayer runs there.
     */
    Handler handler = new Handler();
    private Context context = null;

    // 없음을 표시할 이미지.(background)
    final int stub_id = R.drawable.list_blank;
    boolean bBackground = false;

    public ImageLoader(Context context)
    {
        this.context = context;
        fileCache = new FileCache(context);
        // Starts with two worker threads; clearData later replaces this pool with one of five.
        executorService = Executors.newFixedThreadPool(2);
    }

    // default image show
    public void DisplayImage(String url, ImageView imageView)
    {
        DisplayImage(url, imageView, -1);
    }

    public void DisplayImage(String url, ImageView imageView, int resId)
    {
        // Any url containing "http" is used as the key as given.
        // Otherwise the key is the resource id as text, e.g. -1 becomes "-1".
        String urlstr = "";
        if(url != null && url.contains("http") == true)
            urlstr = url;
        else
            urlstr = "" + resId;
        // The key is recorded before any loading, so pending work for an earlier key on this view
        // sees the change and drops its result.
        imageViews.put(imageView, urlstr);

        Bitmap bitmap = memoryCache.get(urlstr);
        if(bitmap != null)
        {
            imageView.setImageBitmap(bitmap);
        }
        else
        {
            // On a miss the view is blanked at once, and http keys also get the list_blank
            // background as a placeholder until BitmapDisplayer removes it.
            queuePhoto(urlstr, resId, imageView);
            imageView.setImageBitmap(null);
            if(urlstr.contains("http") == true) {
                imageView.setBackgroundResource(R.drawable.list_blank);
            }
        }
    }
    private void queuePhoto(String url, int resId, ImageView imageView)
    {
        PhotoToLoad p = new PhotoToLoad(url, resId, imageView);
        executorService.submit(new PhotosLoader(p));
    }

    private Bitmap getBitmap(String url) throws SocketTimeoutException
    {
        // Locks on the interned URL, so two workers asking for the same URL run one at a time, and
        // the second finds the file the first wrote.
        synchronized (url.intern())
        {
            File f = fileCache.getFile(url);

            try
            {
                // From SD cache
                Bitmap b = decodeFile(f);
                // A cached file that decodes is used with no network request. decodeFile returns
                // null for a missing or unreadable file, which falls through to the download.
                if(b != null)
                    return b;

                // From web
                URL imageUrl = new URL(url);
                HttpURLConnection conn = (HttpURLConnection)imageUrl.openConnection();
                if(conn == null)
                    return null;

                try
                {
                    conn.setConnectTimeout(30000);
                    conn.setReadTimeout(30000);
                    conn.setInstanceFollowRedirects(true);

                    int rc = conn.getResponseCode();
                    // Any status other than 200 returns null and writes no file, so a later call
                    // requests the URL again.
                    if(rc != HttpURLConnection.HTTP_OK)
                        return null;

                    InputStream is = conn.getInputStream();
                    OutputStream os = new FileOutputStream(f);
                    try
                    {
                        Utils.CopyStream(is, os);
                    }
                    catch(RuntimeException ex)
                    {
                        // A copy cut short leaves no partial file for the next load to decode.
                        f.delete();
                        throw ex;
                    }
                    finally
                    {
                        os.close();
                    }
                }
                finally
                {
                    conn.disconnect();
                }
                // The new file is decoded the same way as a cache hit, so downloaded and cached
                // images get the same downsampling.
                Bitmap bitmap = decodeFile(f);
                return bitmap;
            }
            catch(Throwable ex)
            {
                ex.printStackTrace();
                // decodeFile rethrows OutOfMemoryError so that it reaches this point, where the
                // memory cache is emptied before null is returned.
                if(ex instanceof OutOfMemoryError)
                    memoryCache.clear();

                return null;
            }
        }
    }

    private Bitmap decodeFile(File f)
    {
        try
        {
            // decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream stream1 = new FileInputStream(f);
            BitmapFactory.decodeStream(stream1, null, o);
            stream1.close();

            // Find the correct scale value. It should be the power of 2.
            final int REQUIRED_SIZE = 70;
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            // Keeps halving while both halved sides stay at least 70. Example: 500x300 becomes
            // 250x150, then 125x75 with scale 4; halving 125 gives 62, which is under 70, so the
            // loop stops and the image decodes at about 125x75.
            while(true)
            {
                if(width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE)
                    break;
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            // decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            FileInputStream stream2 = new FileInputStream(f);
            Bitmap bmp;
            try
            {
                bmp = BitmapFactory.decodeStream(stream2, null, o2);
            }
            finally
            {
                stream2.close();
            }
            return bmp;
        }
        catch(Throwable e)
        {
            // Only OutOfMemoryError escapes, so getBitmap can clear the memory cache.
            if(e instanceof OutOfMemoryError)
                throw (OutOfMemoryError)e;
        }
        // Any other failure, including a missing file, gives null.
        return null;
    }

    // Task for the queue
    private class PhotoToLoad
    {
        public String url;
        public int resId;
        public ImageView imageView;

        public PhotoToLoad(String u, int id, ImageView i)
        {
            url = u;
            resId = id;
            imageView = i;
        }
    }

    class PhotosLoader implements Runnable
    {
        PhotoToLoad photoToLoad;

        PhotosLoader(PhotoToLoad photoToLoad)
        {
            this.photoToLoad = photoToLoad;
        }

        @Override
        public void run()
        {
            try
            {
                // Skips all work if the view was rebound after this task was queued.
                if(imageViewReused(photoToLoad))
                    return;

                Bitmap bmp = null;
                // For non-http keys the url field holds only the resource id as text, so resId is
                // what gets decoded.
                if(photoToLoad.url.contains("http") == false)
                    bmp = BitmapFactory.decodeResource(context.getResources(), photoToLoad.resId, TCCore.GetBitmapOption());
                else
                    bmp = getBitmap(photoToLoad.url);

                // The bitmap is cached under the key DisplayImage looks up, and before the second
                // reuse check. A load whose view has moved on still serves later requests for that
                // key.
                memoryCache.put(photoToLoad.url, bmp);
                if(imageViewReused(photoToLoad))
                    return;

                BitmapDisplayer bd = new BitmapDisplayer(bmp, photoToLoad);
                handler.post(bd);
            }
            catch(Throwable th)
            {
                th.printStackTrace();
            }
        }
    }

    boolean imageViewReused(PhotoToLoad photoToLoad)
    {
        // A view counts as reused when it has no entry, as after clearimageViewsMap, or when its
        // entry now names another key.
        String tag = imageViews.get(photoToLoad.imageView);
        if(tag == null || !tag.equals(photoToLoad.url))
            return true;
        return false;
    }

    // Used to display bitmap in the UI thread
    class BitmapDisplayer implements Runnable
    {
        Bitmap bitmap;
        PhotoToLoad photoToLoad;

        public BitmapDisplayer(Bitmap b, PhotoToLoad p)
        {
            bitmap = b;
            photoToLoad = p;
        }

        public void run()
        {
            // Checked again on the handler's thread, because the view may have been rebound
            // between posting and running.
            if(imageViewReused(photoToLoad))
                return;
            if(bitmap != null) {
                photoToLoad.imageView.setImageBitmap(bitmap);
                // Removes the list_blank placeholder that DisplayImage set for http keys.
                if(photoToLoad.imageView.getBackground() != null)
                    photoToLoad.imageView.setBackgroundDrawable(null);
            }
        }
    }

    public void clearCache()
    {
        memoryCache.clear();
    }

    public void deleteFiles()
    {
        fileCache.clear();
    }

    public void clearimageViewsMap()
    {
        imageViews.clear();
    }

    /**
     * shutdownNow drops queued tasks and interrupts running ones. With the view map emptied, any
     * task still running is stopped by its next reuse check.
     */
    public void clearData()
    {
        clearCache();
        deleteFiles();
        clearimageViewsMap();

        executorService.shutdownNow();
        executorService = Executors.newFixedThreadPool(5);
    }

}
