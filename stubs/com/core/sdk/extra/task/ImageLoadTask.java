// Stand-in for the com.core.sdk framework (not served by any registry): loads an image off the main thread.
package com.core.sdk.extra.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import roboguice.util.SafeAsyncTask;

/**
 * Loads a bitmap in the background and hands it to {@link #onSuccess(Bitmap)} on the main thread. The url is an
 * http(s) address (downloaded once and kept at savePath), "file:" + a local path, or empty (read savePath). The
 * image is scaled to the width set with {@link #setImageWidth(int)}. Every call hands out a new Bitmap, which the
 * caller owns.
 */
public abstract class ImageLoadTask extends SafeAsyncTask<Bitmap> {

    private final String url;

    private final String savePath;

    private String uuid;

    private int imageWidth = 0;

    public ImageLoadTask(Context context, String url, String savePath) {
        this.url = url;
        this.savePath = savePath;
    }

    public String getUrl() {
        return url;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    @Override
    public Bitmap call() throws Exception {
        String path = savePath;
        if (url != null && url.startsWith("file:")) {
            path = url.substring("file:".length());
        } else if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            File file = new File(savePath);
            if (!file.exists() || file.length() == 0) {
                download(url, file);
            }
        }
        Bitmap bitmap = decode(path);
        if (bitmap == null) {
            throw new Exception("can not decode image: " + path);
        }
        return bitmap;
    }

    private static void download(String address, File file) throws Exception {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        File tmp = new File(file.getPath() + ".tmp");
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        try {
            if (conn.getResponseCode() / 100 != 2) {
                throw new Exception("image download failed, http " + conn.getResponseCode() + ": " + address);
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            conn.disconnect();
        }
        if (!tmp.renameTo(file)) {
            throw new Exception("can not save image to " + file);
        }
    }

    private Bitmap decode(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        if (imageWidth > 0 && bounds.outWidth > imageWidth) {
            int sample = 1;
            while (bounds.outWidth / (sample * 2) >= imageWidth) {
                sample *= 2;
            }
            opts.inSampleSize = sample;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap != null && imageWidth > 0 && bitmap.getWidth() != imageWidth) {
            int h = Math.max(1, bitmap.getHeight() * imageWidth / bitmap.getWidth());
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, imageWidth, h, true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return bitmap;
    }

    @Override
    protected abstract void onSuccess(Bitmap bitmap) throws Exception;

    @Override
    protected void onException(Exception e) throws RuntimeException {
        super.onException(e);
    }
}
