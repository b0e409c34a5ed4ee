/*
 * Each displayImage call first tags the view with its address, then answers from the memory cache
 * if it can. Otherwise it shows the loading drawable and decodes the picture on one of three
 * worker threads. The result is posted to the main thread and shown only if the view's tag still
 * holds the same address, so a reused view does not show an older picture. Only successful decodes
 * are cached, and only when the config asks for it.
 */
package com.syvero.toon.core.utils.toonimageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.syvero.toon.R;
import com.syvero.toon.common.utils.ThreadPool;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures from their address in the background and shows them in an ImageView (the last
 * address asked for a view wins).
 */
public class ToonImageLoader {

    private static final ToonImageLoader INSTANCE = new ToonImageLoader();
    /**
     * Used by the two-argument displayImage. It caches in memory and has no placeholder drawables,
     * so empty addresses and failures clear the view.
     */
    private static final ToonDisplayImageConfig PLAIN = new ToonDisplayImageConfig.Builder().cacheInMemory(true).build();

    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
    /**
     * Capacity is counted in bytes, since sizeOf returns each bitmap's byte count. 8 MB holds two
     * 1000 by 1000 ARGB_8888 pictures of about 4 MB each.
     */
    private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static ToonImageLoader getInstance() {
        return INSTANCE;
    }

    public void displayImage(String url, ImageView view) {
        displayImage(url, view, PLAIN);
    }

    public void displayImage(final String url, final ImageView view, final ToonDisplayImageConfig config) {
        // Tagged before any early return, so a pending load for an earlier address sees the change
        // and does not overwrite this view.
        view.setTag(R.id.toon_image_url, url);
        if (url == null || url.isEmpty()) {
            show(view, null, config.forEmptyUri);
            return;
        }
        // A cache hit is shown at once and skips the loading drawable.
        Bitmap cached = mCache.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        show(view, null, config.onLoading);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = config.bitmapConfig;
                try (InputStream in = new URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in, null, options);
                } catch (Exception e) {
                    // shown as failed below
                }
                // A failed decode leaves bitmap null and is not cached, so the next request for
                // this address tries again.
                if (bitmap != null && config.cacheInMemory) {
                    mCache.put(url, bitmap);
                }
                final Bitmap result = bitmap;
                ThreadPool.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Compares the address with the view's latest tag. If another address was
                        // requested in the meantime, the result is not shown, though it may
                        // already be in the cache.
                        if (url.equals(view.getTag(R.id.toon_image_url))) {
                            show(view, result, config.onFail);
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows the bitmap if there is one, else the fallback resource, else an empty image. Resource
     * id 0 means no drawable was configured.
     */
    private static void show(ImageView view, Bitmap bitmap, int fallback) {
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else if (fallback != 0) {
            view.setImageResource(fallback);
        } else {
            view.setImageDrawable(null);
        }
    }
}
