/*
 * Placeholder drawable set on an ImageView while a BitmapWorkerTask loads the real image. It holds
 * the task weakly, so ImageLoader can find, compare or cancel the job through the view's drawable
 * without keeping the task alive.
 */
package com.ixberen.caller.util;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

class AsyncDrawable extends BitmapDrawable {

    final ImageLoader loader;
    private final WeakReference<BitmapWorkerTask> taskReference;

    public AsyncDrawable(ImageLoader loader, Resources res, BitmapWorkerTask bitmapWorkerTask) {
        // The placeholder resource must be a bitmap drawable, otherwise this cast throws.
        super(res, ((BitmapDrawable) res.getDrawable(loader.placeholderResId)).getBitmap());
        taskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
        this.loader = loader;
    }

    public BitmapWorkerTask getTask() {
        return taskReference.get();
    }
}
