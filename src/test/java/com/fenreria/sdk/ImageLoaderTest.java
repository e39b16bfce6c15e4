/*
 * Serves generated PNG and GIF bytes from a local MockWebServer and checks the image loader. A PNG
 * lands in an ImageView as a bitmap and is cached, so a second load makes no new request. A GIF
 * becomes a running GifDrawable, and a 404 ends with only the finished callback. A load cancelled
 * before its delayed response sets nothing.
 */
package com.fenreria.sdk;

import static fenreria.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import mockwebserver3.Dispatcher;
import mockwebserver3.MockResponse;
import mockwebserver3.MockWebServer;
import mockwebserver3.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    /**
     * Every path the server receives, so tests can count network hits.
     */
    private final List<String> requests = new ArrayList<>();
    /**
     * Callback events in order; data entries name the class of what was delivered.
     */
    private final List<String> callbacks = new ArrayList<>();

    /**
     * Encodes a blank 40 by 20 RGB image with the JVM's ImageIO, so a width of 40 can be checked
     * after decoding.
     */
    private static byte[] image(String format) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), format, out);
        return out.toByteArray();
    }

    @Before
    public void setUp() throws Exception {
        byte[] png = image("png");
        byte[] gif = image("gif");
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getUrl().encodedPath();
                requests.add(path);
                MockResponse.Builder ok = new MockResponse.Builder().code(200);
                switch (path) {
                    case "/logo.png":
                        return ok.body(new Buffer().write(png)).build();
                    case "/slow.png":
                        // The two-second header delay leaves time to cancel the load before any
                        // bytes arrive.
                        return ok.headersDelay(2, TimeUnit.SECONDS).body(new Buffer().write(png)).build();
                    case "/anim.gif":
                        return ok.body(new Buffer().write(gif)).build();
                    default:
                        // Any other path, such as /missing.png, gets a 404.
                        return new MockResponse.Builder().code(404).build();
                }
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.close();
    }

    private ImageCallback callback() {
        return new ImageCallback() {
            @Override
            public void onData(Object data) {
                callbacks.add("data " + data.getClass().getSimpleName());
            }

            @Override
            public void onFinished() {
                callbacks.add("finished");
            }
        };
    }

    @Test
    public void pngLoadsIntoTheViewThenComesFromTheCache() throws Exception {
        String url = server.url("/logo.png").toString();
        ImageView view = new ImageView(app);
        LoaderFactory.getImageLoader(app).load(url).setCallback(callback()).into(view);
        waitFor(null, () -> view.getDrawable() != null);
        assertTrue(view.getDrawable() instanceof BitmapDrawable);
        assertEquals(40, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        assertEquals("data BitmapDrawable", callbacks.get(0));
        // The downloaded file is now in the asset cache under its URL.
        assertNotNull(AssetCache.getInstance(app).getCachedFile(url));

        ImageView again = new ImageView(app);
        LoaderFactory.getImageLoader(app).asBitmap().setUrl(url).into(again);
        waitFor(null, () -> again.getDrawable() != null);
        // There is still one request, so the second load, made through asBitmap, didn't go to the
        // server.
        assertEquals(1, requests.size());
    }

    @Test
    public void gifBecomesAStartedGifDrawable() throws Exception {
        ImageView view = new ImageView(app);
        LoaderFactory.getImageLoader(app).load(server.url("/anim.gif").toString()).into(view);
        waitFor(null, () -> view.getDrawable() != null);
        GifDrawable gif = (GifDrawable) view.getDrawable();
        // The GIF drawable is already running once it is set on the view.
        assertTrue(gif.isRunning());
        assertEquals(40, gif.getIntrinsicWidth());
        File oneFrame = new File(app.getCacheDir(), "one.gif");
        Files.write(oneFrame.toPath(), image("gif"));
        // A GIF with one frame, written straight to disk, decodes with a frame count of 1.
        assertEquals(1, new ImageDecoder(oneFrame.getPath()).getFrameCount());
    }

    @Test
    public void missingImageEndsWithoutDataAndCancelledLoadSetsNothing() throws Exception {
        // build() starts a load with no target view.
        LoaderFactory.getImageLoader(app).asBitmap().setUrl(server.url("/missing.png").toString())
                .setCallback(callback()).build();
        waitFor(null, () -> callbacks.size() == 1);
        // A 404 delivers no data, only finished.
        assertEquals("finished", callbacks.get(0));

        ImageView view = new ImageView(app);
        Marker marker = LoaderFactory.getImageLoader(app).load(server.url("/slow.png").toString())
                .setCallback(callback()).into(view);
        marker.cancel();
        // Waits in real time past the two-second delay, then lets the main looper run anything
        // posted, so a late result would show up here.
        Thread.sleep(3000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(view.getDrawable());
        // Only the earlier finished entry remains, so the cancelled load delivered neither data
        // nor finished.
        assertEquals(1, callbacks.size());
    }
}
