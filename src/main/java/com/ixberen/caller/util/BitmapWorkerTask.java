/*
 * Loads one item's bitmap off the main thread, caches it under the item's key in
 * CallerApplication.bitmapCache and shows it in the target ImageView. Before starting, it checks
 * the cache and cancels itself on a hit. After loading, it shows the result only if the view still
 * points to this task through its AsyncDrawable, so a reused view is not given an old image.
 */
package com.ixberen.caller.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.ixberen.caller.CallerApplication;
import com.ixberen.caller.model.BaseItem;

import java.lang.ref.WeakReference;

/**
 * The AsyncTask that loads the image of an item in the background.
 */
class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {

    /**
     * ImageLoader.cancelPotentialWork compares this against the item id to detect duplicate work.
     */
    String tag = null;
    private BaseItem item = null;
    /**
     * Weak, so a pending task does not keep a discarded view alive.
     */
    private final WeakReference<ImageView> imageViewReference;
    final ImageLoader loader;

    public BitmapWorkerTask(ImageLoader loader, ImageView imageView, BaseItem item) {
        this.loader = loader;
        imageViewReference = new WeakReference<ImageView>(imageView);
        this.item = item;
    }

    private void showBitmap(Bitmap bitmap) {
        if (imageViewReference != null && bitmap != null) {
            final ImageView imageView = imageViewReference.get();
            // The view's current drawable names the task that owns it. If another task has
            // replaced this one, the bitmap is dropped.
            final BitmapWorkerTask bitmapWorkerTask = loader.getBitmapTask(imageView);
            if (this == bitmapWorkerTask && imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Loads the bitmap of the item
     * @return the bitmap
     */
    protected Bitmap loadBitmap(Void... params) {
        // Runs on the background thread. A null item, which onPreExecute sets on a cache hit,
        // gives no bitmap.
        return item == null ? null : item.getBitmap(loader.context);
    }

    /**
     * Called after bitmap was loaded
     */
    protected void onBitmapLoaded(Bitmap bitmap) {
        // Skips caching and display for cancelled tasks, including the cache-hit case from
        // onPreExecute.
        if (!isCancelled()) {
            if (bitmap != null && item.key != null) {
                // Store bitmap in cache
                CallerApplication.bitmapCache.put(item.key, bitmap);
            }
            // show bitmap
            showBitmap(bitmap);
        }
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        return loadBitmap(params);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        onBitmapLoaded(bitmap);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Bitmap bmp = CallerApplication.bitmapCache.get(item.key);
        if (bmp != null) {
            // Cancelling keeps onPostExecute from running, and clearing item makes any background
            // load return null; the cached bitmap is shown right away instead.
            cancel(true);
            item = null;
            showBitmap(bmp);
        }
    }
}
