/*
 * Serves bitmaps keyed the same way as YiStoreCache. Memory hits return without disk access, and
 * misses are decoded on one background thread from the key's cache file and then remembered.
 * Results always reach the listener through a post to the main thread.
 */
package com.dalvitec.support.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.dalvitec.support.cache.YiStoreCache;
import com.dalvitec.support.listener.YiImageLoaderListener;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images that YiStoreCache holds by key, keeps them in memory and hands them to the listener
 * on the main thread; when there is none the listener is not called, so its placeholder stays.
 */
public class YiAsyncImageLoader {
	/**
	 * Default entry sizing counts each bitmap as one, so at most 64 bitmaps are kept and the least
	 * recently used is evicted first.
	 */
	private static final LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(64);
	private static final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	private static final Handler mHandler = new Handler(Looper.getMainLooper());

	public static void loadBitmapFromStore(final String key, final YiImageLoaderListener listener) {
		// LruCache rejects a null key, so a null key skips the lookup and ends with no bitmap and
		// no callback.
		Bitmap cached = key == null ? null : mMemoryCache.get(key);
		if (cached != null) {
			deliver(key, cached, listener);
			return;
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				File file = key == null ? null : YiStoreCache.convertToFile(key);
				if (file != null && file.exists()) {
					bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
					if (bitmap != null) {
						mMemoryCache.put(key, bitmap);
					}
				}
				deliver(key, bitmap, listener);
			}
		});
	}

	private static void deliver(final String key, final Bitmap bitmap, final YiImageLoaderListener listener) {
		if (listener == null || bitmap == null) {
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onImageLoaded(key, bitmap);
			}
		});
	}

	public static void removeMemoryCache(String key) {
		if (key != null) {
			// Only memory is cleared; the file stays, so the next load decodes it again.
			mMemoryCache.remove(key);
		}
	}
}
