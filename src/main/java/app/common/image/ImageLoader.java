/*
 * Shows network images in ImageView rows. displayImage records the latest URL for each view and
 * serves a cache hit at once; otherwise it shows the placeholder and hands the download to a pool
 * of three threads. A finished bitmap is cached, then posted to the main thread and set only if
 * the view still wants that URL, so a recycled row never shows a stale image.
 */
package app.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载：占位图先显示，图片在后台线程下载解码后回到主线程显示，失败时保留占位图
 */
public class ImageLoader {

    private static ImageLoader instance;

    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * LruCache counts each bitmap as one entry by default, so at most 40 decoded images are kept
     * and the least recently used one is evicted.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<>(40);
    /*列表行会复用ImageView，只显示它最后一次请求的地址*/
    private final Map<ImageView, String> targets = new WeakHashMap<>();

    /**
     * Lazily creates the single shared loader; synchronized so that concurrent first calls create
     * only one instance.
     */
    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void displayImage(final ImageView imageView, final String url, final int placeholder) {
        synchronized (targets) {
            // The URL is recorded before any early return, so any later call on the same view
            // overrides a download still pending for it, even a cache hit or a null URL.
            targets.put(imageView, url);
        }
        Bitmap cached = url == null ? null : cache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        imageView.setImageResource(placeholder);
        if (url == null || url.length() == 0) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                if (bitmap == null) {
                    return;
                }
                cache.put(url, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (targets) {
                            // For example, a row asks for A and is then reused for B; when A
                            // arrives the map holds B, so A is not shown, though it stays cached.
                            if (!url.equals(targets.get(imageView))) {
                                return;
                            }
                        }
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    /**
     * Returns null on a non-200 status, on data that cannot be decoded, or on any exception, which
     * leaves the placeholder showing; connect and read each time out after 10 s.
     */
    private static Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
