/*
 * Drives ImageLoader.displayImage against an HTTP server on 127.0.0.1. One test serves a 4x4 PNG
 * and expects it to replace the placeholder once loading ends. The other points at a closed port
 * and expects the placeholder to stay. Both tell the placeholder apart by the resource id
 * Robolectric records for the view's drawable. Both poll the main looper for a fixed time, because
 * the loader answers from another thread.
 */
package app.common.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    /**
     * A framework drawable, so the test needs no resource of its own to show.
     */
    private static final int PLACEHOLDER = android.R.drawable.ic_menu_gallery;

    /**
     * Robolectric records the resource id a drawable was built from; a downloaded bitmap is
     * expected to report a different one.
     */
    private static int placeholderOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Sleeps and idles the main looper 50 times at 50 ms, about 2.5 seconds in all, so results
     * posted back from the loading thread get applied. It has no early exit and always takes the
     * full time.
     */
    private static void waitForLoader() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void imageFromUrlReplacesPlaceholder() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Compressing a real 4x4 bitmap gives valid PNG bytes, and the width check of 4 later
        // proves they were decoded.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port, which is read back through getAddress to build
        // the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png.toByteArray());
            }
        });
        server.start();
        try {
            ImageView view = new ImageView(RuntimeEnvironment.getApplication());
            ImageLoader.getInstance(view.getContext()).displayImage(view,
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/a.png", PLACEHOLDER);
            // The placeholder is already set by the call itself, before any idling.
            assertEquals(PLACEHOLDER, placeholderOf(view));
            waitForLoader();
            assertNotEquals(PLACEHOLDER, placeholderOf(view));
            assertEquals(4, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        } finally {
            // stop(0) shuts the server down without waiting for open exchanges.
            server.stop(0);
        }
    }

    @Test
    public void failedLoadKeepsPlaceholder() throws Exception {
        int port;
        // Opening and closing a socket on port 0 yields a port with nothing listening, so the
        // request below fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        ImageLoader.getInstance(view.getContext()).displayImage(view, "http://127.0.0.1:" + port + "/b.png", PLACEHOLDER);
        waitForLoader();
        assertEquals(PLACEHOLDER, placeholderOf(view));
    }
}
