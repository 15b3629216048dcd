/*
 * Loads bitmaps by URL through three tiers: an in-memory LruCache sized to one eighth of the heap,
 * image files in a caller-given directory, and downloads run on a lazily created two-thread pool.
 * Both loadImage variants turn the URL into a file name by removing every character that is not a
 * word character or a dot. They use that name as both the cache key and the file name, so
 * showCacheBitmap must be given the same stripped name. The listener variant checks memory and
 * disk first and answers at once on a hit; on a miss it downloads in the pool, posts the bitmap
 * back through a Handler, then saves and caches it. cancelTask drops the pool so the next load
 * builds a new one.
 */
package com.drasatec.wzg.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池加载图片
 */
public class ImageLoader {

    /**
     * 临时缓存
     */
    private LruCache<String, Bitmap> mMemoryCache;
    /**
     * 线程池
     */
    private ExecutorService mImageThreadPool = null;
    /** 文件大小 */
    private int fileSize = 0;
    /** 已下载文件大小 */
    private int downloadSize = 0;

    private FileUtil fileUtil;
    private Context context;
    /**
     * Set only by the two-argument constructor; sendMessage posts through it.
     */
    private Handler handler;

    public ImageLoader(Context context) {
        this.context = context;
        //获取应用程序最大可用内存
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // Cache capacity is in bytes, e.g. a 256 MB heap gives a 32 MB cache.
        int mCacheSize = maxMemory / 8;
        //给LruCache分配1/8
        mMemoryCache = new LruCache<String, Bitmap>(mCacheSize) {
            //测量bitmap的大小
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Returns bytes to match the capacity unit, e.g. a 1000x1000 ARGB_8888 bitmap has
                // 4000-byte rows, so it counts as 4,000,000.
                return value.getRowBytes() * value.getHeight();//每一行的字节数*高度
            }

        };
        fileUtil = new FileUtil();
    }

    public ImageLoader(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        //获取应用程序最大可用内存
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        int mCacheSize = maxMemory / 8;
        //给LruCache分配1/8
        mMemoryCache = new LruCache<String, Bitmap>(mCacheSize) {
            //测量bitmap的大小
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();//每一行的字节数*高度
            }

        };
        fileUtil = new FileUtil();
    }

    // 线程池
    public ExecutorService getThreadPool() {
        // Checked again inside the lock so two threads racing here still create only one pool.
        if (mImageThreadPool == null) {
            synchronized (ExecutorService.class) {
                if (mImageThreadPool == null) {
                    // At most two downloads run at once; further tasks queue.
                    mImageThreadPool = Executors.newFixedThreadPool(2);
                }
            }
        }
        return mImageThreadPool;
    }

    /**
     * 添加Bitmap到缓存
     *
     * @param url
     * @param bitmap
     */
    public void addBitmapToMemoryCache(String url, Bitmap bitmap) {
        // Keeps the first bitmap stored under a key, and skips null because LruCache rejects null
        // values.
        if (getBitmapFromMemCache(url) == null && bitmap != null) {
            mMemoryCache.put(url, bitmap);
        }

    }

    /**
     * 从缓存中获取Bitmap
     *
     * @param data
     */
    public Bitmap getBitmapFromMemCache(String data) {
        return mMemoryCache.get(data);
    }

    /**
     * 下载图片
     *
     * @param url
     */
    public void loadImage(final String fileDir, final String url) {

        final String imageType = url.substring(url.length() - 3).toUpperCase();
        final String fileName = url.replaceAll("[^\\w.]", "");

        // This variant never checks the caches and always downloads; errors while saving are
        // printed and ignored.
        getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap = getBitmapFormUrl(url);
                    FileUtil.savaBitmap(fileDir, fileName, bitmap, imageType);
                    addBitmapToMemoryCache(fileName, bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 下载图片
     *
     * @param url
     * @param listener
     */
    public void loadImage(final String fileDir, final String url, LoadListener listener) {
        // A null or empty url does nothing, and the listener is never called.
        if (null != url && !"".equals(url)) {
            final String imageType = url.substring(url.length() - 3).toUpperCase();
            final String fileName = url.replaceAll("[^\\w.]", "");

            Bitmap cached = showCacheBitmap(fileDir, fileName);

            if (cached != null) {
                Log.i("ImageLoader", "从手机或缓存下载图片");
                if (listener != null)
                    listener.onComplete(cached, url);

            } else {
                // Created on the calling thread, which therefore needs a Looper; the listener runs
                // on that thread.
                final Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (listener != null) {
                            listener.onComplete((Bitmap) msg.obj, url);
                        }
                    }
                };

                getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = getBitmapFormUrl(url);
                        Log.i("ImageLoader", "从网上下载图片");

                        // Sent before saving so the listener is not delayed by the disk write; the
                        // bitmap is null when the download or decode failed.
                        Message msg = handler.obtainMessage();
                        msg.obj = bitmap;
                        handler.sendMessage(msg);

                        try {
                            FileUtil.savaBitmap(fileDir, fileName,
                                    bitmap, imageType);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // A null bitmap is not cached, so a later call tries the network again.
                        addBitmapToMemoryCache(fileName, bitmap);
                    }
                });

            }
        }

    }

    /**
     * 获取显示图片对象
     *
     * @param dir 指定文件夹
     * @param url 文件名
     */
    public Bitmap showCacheBitmap(String dir, String url) {
        Bitmap bitmap = null;
        // Memory is tried first; disk is read only for an existing, non-empty file, and a disk hit
        // is copied into memory for later calls.
        if (getBitmapFromMemCache(url) != null) {
            bitmap = getBitmapFromMemCache(url);
        } else if (FileUtil.isFileExists(dir, url) && FileUtil.getFileSize(dir, url) != 0) {
            bitmap = FileUtil.getBitmap(dir, url);
            addBitmapToMemoryCache(url, bitmap);
        }
        return bitmap;
    }

    /**
     * HttpURLConnection
     *
     * @param urlstr
     */
    public InputStream getInputStreamFormUrl(String urlstr) {
        // Returns null on a bad URL or I/O failure; a returned stream belongs to the caller, who
        // must close it.
        InputStream in = null;
        try {
            URL url = new URL(urlstr);
            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
            in = urlConn.getInputStream();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return in;
    }

    private Bitmap getBitmapFormUrl(String url) {
        Bitmap bitmap = null;
        boolean isReady = false; // 是否已连接
        HttpURLConnection con = null;

        // The stream is closed automatically; decodeStream yields null when the data is not a
        // decodable image.
        try (InputStream in = new URL(url).openStream()) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            if (isReady && !bitmap.isRecycled()) bitmap.recycle();
        } finally {
            if (isReady) con.disconnect();
        }
        return bitmap;
    }

    public interface LoadListener {
        abstract public void onComplete(Bitmap bitmap, String url);
    }


    private void sendMessage(int what) {
        Message m = new Message();
        m.what = what;
        handler.sendMessage(m);
    }

    // 中止线程池
    public synchronized void cancelTask() {

        if (mImageThreadPool != null) {
            mImageThreadPool.shutdownNow();
            mImageThreadPool = null;
        }
    }

}
