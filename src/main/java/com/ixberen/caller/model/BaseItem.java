/*
 * Common base of the items whose picture ImageLoader fetches. id is the local row id or the
 * server's id, and getBitmap downloads from key unless a subclass overrides it.
 */
package com.ixberen.caller.model;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixberen.caller.util.AppUtils;

/**
 * An item that ImageLoader shows. The key names its bitmap in the cache and, unless a subclass
 * loads the bitmap another way, is the address it is downloaded from.
 */
public class BaseItem {
    public long id;
    public String key;

    public Bitmap getBitmap(Context context) {
        return AppUtils.downloadBitmap(key);
    }
}
