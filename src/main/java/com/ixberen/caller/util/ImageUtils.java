/*
 * Bitmap helpers: scaling down in proportion to a size limit, building a path in an app folder on
 * external storage, and saving a scaled PNG through BitmapSaveTask in the background.
 */
package com.ixberen.caller.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;

public class ImageUtils {

    /**
     * Scale bitmap to a maximum dimension
     */
    public static Bitmap scaleBitmap(Bitmap bmp, final int maxDimens) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();

        if ((height < maxDimens && width < maxDimens)) {
            return bmp;
        }
        int newHeight = -1;
        int newWidth = -1;
        float multFactor;

        if (height > width) {
            // scale the width
            multFactor = (float) width / (float) height;
            newHeight = maxDimens;
            newWidth = (int) (multFactor * maxDimens);
        } else if (width > height) {
            // scale the height
            multFactor = (float) height / (float) width;
            newWidth = maxDimens;
            newHeight = (int) (multFactor * maxDimens);
        } else if (height == width) {
            // square image so the values are equal
            newHeight = maxDimens;
            newWidth = maxDimens;
        }

        return Bitmap.createScaledBitmap(bmp, newWidth, newHeight, false);
    }

    /**
     * Creates the folder on first use. The returned path is the folder plus filename, so
     * "photo.png" gives the storage root followed by "/Caller/photo.png".
     */
    public static String getStoragePath(final String filename) {
        final String directory = Environment.getExternalStorageDirectory() + "/Caller/";
        File dirObject = new File(directory);
        if (!dirObject.isDirectory()) {
            dirObject.mkdirs();
        }
        return (directory + filename);
    }

    /**
     * Returns at once; the file is written later on a background thread.
     */
    public static void saveBitmap(Resources res, Bitmap bitmap, String filePath, int maxDimens) {
        new BitmapSaveTask(maxDimens, filePath).execute(bitmap);
    }
}
