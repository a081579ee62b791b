package com.bratevo.tcandroid.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.bratevo.tcandroid.TCApp;

/**
 * Memory cache of decoded bitmaps for the core, sized to an eighth of the app's heap. TCCore
 * makes it in alloc() and empties it in dealloc().
 */
public class BitmapLoader {
	private final TCApp mApp;
	private final LruCache<String, Bitmap> mCache;

	public BitmapLoader(TCApp app) {
		mApp = app;
		int nMaxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		mCache = new LruCache<String, Bitmap>(nMaxKb) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	/** Drops every cached bitmap. */
	public void clear() {
		mCache.evictAll();
	}
}
