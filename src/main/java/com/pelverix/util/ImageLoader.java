/*
 * Every display overload funnels into load, which first records which key the view now expects and
 * then either shows a memory-cached bitmap at once or queues a background job. That job turns the
 * url into a local file, downloading web images into a cache folder under an MD5 name, decodes it
 * with power-of-two downsampling and caches the bitmap. It then posts to the main thread, where
 * the result is applied only if the view still expects the same key. The executor, HTTP client,
 * bitmap cache and view-to-key map are static and shared by all calls.
 */
package com.pelverix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.pelverix.base.SupperApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Shows images from the web (http/https) or from a file path in image views. Images are kept in
 * memory and in a file cache, and loaded on background threads. A view shows the image of the
 * last call made for it: the tag (the data the view is bound to) of a finished load must still
 * be the view's tag, so a recycled row never shows an older row's image.
 */
public class ImageLoader {

    /**
     * Decoded images are sampled down by powers of two until neither side exceeds this many
     * pixels.
     */
    private static final int MAX_SIZE = 1024;

    /**
     * Only three loads run at once; further loads wait in the pool's queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Holds the key each view last asked for; weak keys let an entry vanish once its view is
     * collected.
     */
    private static final Map<ImageView, Object> viewTags = new WeakHashMap<ImageView, Object>();

    /**
     * The budget is one eighth of the heap limit in bytes, matching sizeOf, which counts each
     * bitmap's bytes; the least recently used bitmaps go first. Entries are keyed by url, not by
     * tag.
     */
    private static final LruCache<String, Bitmap> memoryCache =
            new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    /** Shows the image; the default image is shown while loading, for an empty url and on failure. */
    public static void displayImage(String url, Object tag, ImageView view, int defaultRes) {
        load(url, tag, view, defaultRes);
    }

    /** Shows the image; the view keeps what it shows until the image is there. */
    public static void displayImage(String url, Object tag, ImageView view) {
        load(url, tag, view, 0);
    }

    public static void displayImage(String url, ImageView view, int defaultRes) {
        load(url, url, view, defaultRes);
    }

    public static void displayImage(String url, ImageView view) {
        load(url, url, view, 0);
    }

    private static void load(final String url, Object tag, final ImageView view, final int defaultRes) {
        if (view == null) {
            return;
        }
        // Without a tag the url object itself becomes the key, and keys are later compared by
        // identity.
        final Object key = tag == null ? url : tag;
        // Recorded before any early return, so an empty url or a cache hit also voids any load
        // still pending for this view.
        synchronized (viewTags) {
            viewTags.put(view, key);
        }
        if (url == null || url.trim().length() == 0) {
            if (defaultRes > 0) {
                view.setImageResource(defaultRes);
            }
            return;
        }
        // A hit is set directly on the view, so calls are expected on the main thread.
        Bitmap cached = memoryCache.get(url);
        if (cached != null && !cached.isRecycled()) {
            view.setImageBitmap(cached);
            return;
        }
        if (defaultRes > 0) {
            view.setImageResource(defaultRes);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = loadBitmap(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A failed load is not cached, so the next call for the url tries again.
                if (bitmap != null) {
                    memoryCache.put(url, bitmap);
                }
                final Bitmap result = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (viewTags) {
                            // Identity check: a later call for this view, such as a recycled row,
                            // replaced the key, so this stale result is dropped, though it stays
                            // in the memory cache.
                            if (viewTags.get(view) != key) {
                                return;
                            }
                        }
                        if (result != null) {
                            view.setImageBitmap(result);
                        } else if (defaultRes > 0) {
                            view.setImageResource(defaultRes);
                        }
                    }
                });
            }
        });
    }

    /**
     * Web urls map to a cache file downloaded only when missing or empty; "file:" urls lose the
     * prefix; anything else is taken as a path. No file, e.g. after a failed download, yields
     * null.
     */
    private static Bitmap loadBitmap(String url) throws Exception {
        String path;
        if (url.startsWith("http://") || url.startsWith("https://")) {
            File file = new File(getCacheDir(), md5(url));
            if (!file.exists() || file.length() == 0) {
                download(url, file);
            }
            path = file.getAbsolutePath();
        } else if (url.startsWith("file:")) {
            path = url.substring("file:".length());
        } else {
            path = url;
        }
        if (!new File(path).exists()) {
            return null;
        }
        // A bounds-only decode reads the size without allocating pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Example: 3000x2000 exceeds 1024 at sample 1 and at 2 (1500 wide), so sample becomes 4
        // and it decodes at 750x500.
        while (options.outWidth / sample > MAX_SIZE || options.outHeight / sample > MAX_SIZE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Downloads to a temporary file first, so a broken download never sits in the cache. */
    private static void download(String url, File target) throws Exception {
        Response response = client.newCall(new Request.Builder().url(url).build()).execute();
        try {
            // A failed response writes nothing, so loadBitmap finds no file and returns null.
            if (!response.isSuccessful() || response.body() == null) {
                return;
            }
            File tmp = new File(target.getAbsolutePath() + ".tmp");
            InputStream in = response.body().byteStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
            // An empty download is deleted rather than renamed.
            if (tmp.length() > 0) {
                tmp.renameTo(target);
            } else {
                tmp.delete();
            }
        } finally {
            // Closing the response releases the connection on every path, including the early
            // return.
            response.close();
        }
    }

    private static File getCacheDir() {
        File dir = new File(SupperApplication.getInstance().getCacheDir(), "images");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Two lowercase hex digits per byte give a 32-character name, the same for a url in every run,
     * so later runs find the cached file.
     */
    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : d) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
