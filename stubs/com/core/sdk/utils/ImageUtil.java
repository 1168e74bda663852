// Stand-in for the com.core.sdk framework (not served by any registry): bitmap loading and view sizing.
package com.core.sdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;

public class ImageUtil {

    /**
     * Decodes the image file, or null if it cannot be read.
     */
    public static Bitmap getBitmap(String path) {
        if (!IOUtil.fileExist(path)) {
            return null;
        }
        try {
            return BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Decodes the image file scaled down (never up), keeping its aspect ratio, so that it fits
     * inside maxWidth x maxHeight; null if it cannot be read.
     */
    public static Bitmap getBitmap(String path, int maxWidth, int maxHeight) {
        if (!IOUtil.fileExist(path)) {
            return null;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            int w = bounds.outWidth;
            int h = bounds.outHeight;
            if (w <= 0 || h <= 0) {
                return null;
            }
            int sample = 1;
            while (maxWidth > 0 && maxHeight > 0 && (w / (sample * 2) >= maxWidth || h / (sample * 2) >= maxHeight)) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null || maxWidth <= 0 || maxHeight <= 0) {
                return bitmap;
            }
            float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
            if (scale >= 1f) {
                return bitmap;
            }
            int nw = Math.max(1, Math.round(bitmap.getWidth() * scale));
            int nh = Math.max(1, Math.round(bitmap.getHeight() * scale));
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, nw, nh, true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            return scaled;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Sets the view's layout width and height in pixels, keeping its other layout params.
     */
    public static void setLayoutParamsByPX(View view, int width, int height) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(width, height);
        } else {
            lp.width = width;
            lp.height = height;
        }
        view.setLayoutParams(lp);
    }
}
