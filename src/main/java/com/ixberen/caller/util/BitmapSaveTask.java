/*
 * Background task that shrinks one bitmap to fit maxDimens with ImageUtils.scaleBitmap and writes
 * it as PNG to filePath. It returns nothing, so callers get no signal of success or failure.
 */
package com.ixberen.caller.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.FileOutputStream;

final class BitmapSaveTask extends AsyncTask<Bitmap, Void, Void> {

        final int maxDimens;
        final String filePath;

        BitmapSaveTask(int maxDimens, String filePath) {
            super();
            this.maxDimens = maxDimens;
            this.filePath = filePath;
        }

        protected Void compressAndSave(Bitmap... bitmaps) {
            // Only the first bitmap passed to execute is used.
            final Bitmap bmp = ImageUtils.scaleBitmap(bitmaps[0], maxDimens);
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(filePath);
                // PNG is lossless, so the quality value 90 has no effect.
                bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // If the stream never opened, out is null and the resulting exception is swallowed
                // here along with any close failure.
                try {
                    out.close();
                } catch (Throwable ignore) {
                }
            }
            return null;
        }

        @Override
        protected Void doInBackground(Bitmap... objects) {
            return compressAndSave(objects);
        }
    }
