/*
 * A memory cache of bitmaps keyed by string, with its size limit counted in kilobytes: sizeOf
 * reports each bitmap in KB, so LruCache evicts the least recently used entries once their total
 * passes maxKb.
 */
package com.ixberen.caller;

import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

class BitmapCache extends LruCache<String, Bitmap> {
    final CallerApplication application;

    BitmapCache(CallerApplication application, int maxKb){
        super(maxKb);
        this.application = application;
    }

    /**
     * On API 11 and up this uses getByteCount. Older devices multiply row bytes by height, e.g.
     * 400 × 300 = 120000 bytes, which is 117 KB. Integer division counts bitmaps under 1 KB as 0.
     */
    protected int bitmapSizeKb(String key, Bitmap value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return value.getByteCount() / 1024;
        }
        return value.getRowBytes() * value.getHeight() / 1024;
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return bitmapSizeKb(key, value);
    }
}
