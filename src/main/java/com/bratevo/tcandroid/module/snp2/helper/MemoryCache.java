package com.bratevo.tcandroid.module.snp2.helper;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bitmaps kept in memory by key for ImageLoader. Worker threads put while the UI thread gets,
 * so the map is synchronized. The least recently used bitmaps go first once the held bytes pass
 * a quarter of the heap.
 */
public class MemoryCache
{
    private Map<String, Bitmap> cache = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));
    private long size = 0;
    private long limit = Runtime.getRuntime().maxMemory() / 4;

    public Bitmap get(String id)
    {
        return cache.get(id);
    }

    public void put(String id, Bitmap bitmap)
    {
        synchronized(cache)
        {
            Bitmap old = cache.put(id, bitmap);
            size += getSizeInBytes(bitmap) - getSizeInBytes(old);
            checkSize();
        }
    }

    private void checkSize()
    {
        Iterator<Map.Entry<String, Bitmap>> iter = cache.entrySet().iterator();
        while(size > limit && iter.hasNext())
        {
            size -= getSizeInBytes(iter.next().getValue());
            iter.remove();
        }
    }

    public void clear()
    {
        synchronized(cache)
        {
            cache.clear();
            size = 0;
        }
    }

    private long getSizeInBytes(Bitmap bitmap)
    {
        if(bitmap == null)
            return 0;
        return (long)bitmap.getRowBytes() * bitmap.getHeight();
    }
}
