/*
 * Shows item images in ImageViews from the shared bitmap cache, falling back to a background
 * BitmapWorkerTask. display first lets cancelPotentialWork stop any different job still bound to
 * the view. It then either sets the cached bitmap directly or installs an AsyncDrawable
 * placeholder that links the view to a new task before starting it. The task later calls
 * getBitmapTask to check that it still owns the view before showing its result.
 */
package com.ixberen.caller.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ImageView;

import com.ixberen.caller.CallerApplication;
import com.ixberen.caller.R;
import com.ixberen.caller.model.BaseItem;

public class ImageLoader {

    Context context;
    /**
     * Default placeholder; it must resolve to a bitmap drawable because AsyncDrawable casts it.
     */
    int placeholderResId = R.drawable.blank;

    /**
     * Load images with the default placeholder resource
     */
    public ImageLoader(final Context context) {
        this.context = context;
    }

    /**
     * Load images with placeholder resource
     */
    public ImageLoader(final Context context, int placeholderResId) {
        this.context = context;
        this.placeholderResId = placeholderResId;
    }

    /**
     * Returns null when the view is null or its drawable is not an AsyncDrawable, meaning no load
     * is pending for it.
     */
    final BitmapWorkerTask getBitmapTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getTask();
            }
        }
        return null;
    }

    public boolean cancelPotentialWork(BaseItem item, ImageView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapTask(imageView);
        if (bitmapWorkerTask != null) {
            // Keeps a running task only if its tag equals the item id as text, so item id 42
            // matches tag "42". A task with no tag is always cancelled.
            if (bitmapWorkerTask.tag != null && bitmapWorkerTask.tag.equals("" + item.id)) {
                // The same work is already in progress.
                return false;
            } else {
                // Cancel previous task
                bitmapWorkerTask.cancel(true);
            }
        }
        // No task associated with the ImageView, or an existing task was
        // cancelled.
        return true;
    }

    public void display(BaseItem item, ImageView img) {
        if (cancelPotentialWork(item, img)) {
            Bitmap bmp = CallerApplication.bitmapCache.get(item.key);
            if (bmp == null) {
                final BitmapWorkerTask task = new BitmapWorkerTask(this, img, item);
                final AsyncDrawable asyncDrawable = new AsyncDrawable(this, context.getResources(), task);
                // The placeholder must be set before the task starts, so that the task's ownership
                // check finds it.
                img.setImageDrawable(asyncDrawable);

                // From Honeycomb on, plain execute runs tasks one at a time, so the thread pool is
                // used to load several images at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                } else {
                    task.execute((Void[]) null);
                }
            } else {
                img.setImageBitmap(bmp);
            }
        }
    }
}
