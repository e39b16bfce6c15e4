/*
 * Tests the offline page cache end to end against a local MockWebServer. A page is prefetched
 * through OfflineManager, then the page and the stylesheets and images it links are read back
 * through WebResponseBuilder with no new network request. The dispatcher in setUp records every
 * request into a shared list, so a test can compare counts before and after a load. It answers
 * each fixed path with HTML, CSS, PNG text or a 304, and sends a 500 for anything else. restart()
 * drops the OfflineManager singleton so a test can continue in a fresh manager. Each test
 * prefetches first and waits for the callback before it looks at files under
 * CacheUtils.getCachePath.
 */
package com.fenreria.sdk;

import static fenreria.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mockwebserver3.Dispatcher;
import mockwebserver3.MockResponse;
import mockwebserver3.MockWebServer;
import mockwebserver3.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class OfflineCacheTest {
    /**
     * Links one stylesheet the server serves and one, broken.css, that falls to the 500 default,
     * plus a root-relative image, so a prefetch still reports loaded when one resource fails.
     */
    private static final String PAGE = "<html><head><link rel=\"stylesheet\" href=\"css/style.css\"><link rel=\"stylesheet\" href=\"broken.css\"></head>"
            + "<body><img src=\"/img/logo.png\"><p>Sky Run</p></body></html>";
    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    /**
     * Filled by the dispatcher; tests compare its size before and after a cache hit to prove
     * nothing went to the network.
     */
    private final List<RecordedRequest> requests = new ArrayList<>();

    /** A new process: the cache manager starts again from what is on disk. */
    private static void restart() {
        // Nulls the private static instance field by reflection, so the old manager is no longer
        // held there.
        ReflectionHelpers.setStaticField(OfflineManager.class, "instance", null);
    }

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so a manager left by an earlier test does not carry over.
        restart();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                // Matching uses only the encoded path, so query strings do not change which
                // response is sent.
                String path = request.getUrl().encodedPath();
                MockResponse.Builder ok = new MockResponse.Builder().code(200);
                switch (path) {
                    case "/moon/page.html":
                        // A ten minute max-age; the first test expects loading this page back to
                        // make no request.
                        return ok.addHeader("Content-Type", "text/html").addHeader("Cache-Control", "public, max-age=600")
                                .body(PAGE).build();
                    case "/old.html":
                        // Conditional request echoing the ETag handed out below gets a bodyless
                        // 304, which the expiry test uses to prove the cached body is kept.
                        if ("\"v1\"".equals(request.getHeaders().get("If-None-Match"))) {
                            return new MockResponse.Builder().code(304).build();
                        }
                        // Hands out ETag "v1" so a later revalidation can send it back in
                        // If-None-Match.
                        return ok.addHeader("Content-Type", "text/html").addHeader("ETag", "\"v1\"")
                                .addHeader("Cache-Control", "max-age=0").body("<html>old</html>").build();
                    case "/moon/css/style.css":
                        // One url() is relative and resolves against /moon/css/ to
                        // /moon/img/bg.png; the other is root-relative to /img/logo.png. Both are
                        // served below.
                        return ok.addHeader("Content-Type", "text/css").body("body { background: url(../img/bg.png) } p { background-image: url(\"/img/logo.png\") }").build();
                    case "/img/logo.png":
                    case "/moon/img/bg.png":
                        // The body embeds the path, e.g. PNG/moon/img/bg.png, so an assertion can
                        // tell which image came back.
                        return ok.addHeader("Content-Type", "image/png").body("PNG" + path).build();
                    default:
                        // Every other path, including broken.css and /missing.html, fails with
                        // 500.
                        return new MockResponse.Builder().code(500).body("down").build();
                }
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.close();
    }

    private String prefetch(String url) throws Exception {
        // One-element array so the anonymous callback can set a result that the enclosing method
        // reads.
        String[] result = new String[1];
        OfflineManager.getInstance(app).prefetchHtml(url, new HtmlResourceLoader.LoadCallback() {
            @Override
            public void onLoaded(String loaded, String html) {
                result[0] = "loaded";
            }

            @Override
            public void onFailed(String failed) {
                result[0] = "failed";
            }
        });
        // Blocks until one of the callbacks has set a result, because the callbacks may fire after
        // prefetchHtml returns.
        waitFor(null, () -> result[0] != null);
        return result[0];
    }

    private static String read(WebResourceResponse response) throws Exception {
        // Decodes the whole stream as UTF-8; every body served here is ASCII, so the text matches
        // what the server sent.
        return new String(IoUtils.readBytes(response.getData()), "UTF-8");
    }

    @Test
    public void prefetchedPageAndResourcesAreServedFromDisk() throws Exception {
        String page = server.url("/moon/page.html").toString();
        assertEquals("loaded", prefetch(page));
        String dir = CacheUtils.getCachePath(app);
        // the stylesheet's url() is relative to the stylesheet
        String image = server.url("/moon/css/") + "../img/bg.png";
        // The image named only inside the stylesheet must be cached too; it is looked up by its
        // unnormalised ../ form.
        for (String resource : new String[] {server.url("/moon/css/style.css").toString(), server.url("/img/logo.png").toString(), image}) {
            assertNotNull(resource, CacheUtils.findCachedHtml(dir, resource, true));
        }
        // The page config sits in the cache directory, named by the page's cache key plus _config,
        // and must record the page URL under html_url.
        String config = FileIo.readString(new File(dir, CacheUtils.toCacheKey(page, true) + "_config"), "utf-8");
        assertTrue(config, config.contains("\"html_url\":\"" + page + "\""));

        // Request count before serving from disk; the last assertion requires it to be unchanged.
        int before = requests.size();
        WebView webView = new WebView(app);
        WebResourceResponse html = WebResponseBuilder.loadResponse(webView, page, page, true);
        assertEquals(PAGE, read(html));
        assertEquals("text/html", html.getMimeType());
        // Loaded with the final flag false, unlike the page load above, and still answered from
        // disk.
        assertEquals("PNG/moon/img/bg.png", read(WebResponseBuilder.loadResponse(webView, image, page, false)));
        assertEquals(before, requests.size());
    }

    @Test
    public void protocolRelativeUrlTakesThePageSchemeAndAConfigWithoutPageMerges() {
        // A //host URL found on an https page must be listed with https.
        assertTrue(HtmlResourceLoader.extractResources("https://ads.example/moon/page.html",
                "<html><body><img src=\"//cdn.example/a.png\"></body></html>".getBytes(), null)
                .contains("https://cdn.example/a.png"));
        // A config holding only a resource, merged with an empty config, must leave getHtml null.
        CacheConfig resourcesOnly = new CacheConfig();
        resourcesOnly.addResource(new CacheConfig.CacheEntry());
        assertNull(resourcesOnly.merge(new CacheConfig()).getHtml());
    }

    @Test
    public void expiredPageIsRevalidatedAndKeptOn304() throws Exception {
        String page = server.url("/old.html").toString();
        assertEquals("loaded", prefetch(page));
        // a day later the page has expired
        File config = new File(CacheUtils.getCachePath(app), CacheUtils.toCacheKey(page, true) + "_config");
        // Rewrites every update_time number in the config to 1, so the entry looks long expired.
        FileIo.writeString(config, FileIo.readString(config, "utf-8").replaceAll("\"update_time\":\\d+", "\"update_time\":1"), "utf-8");
        WebResourceResponse html = WebResponseBuilder.loadResponse(new WebView(app), page, page, true);
        assertEquals("<html>old</html>", read(html));
        // The last recorded request must be the conditional GET carrying the stored ETag, and the
        // 304 must leave the cached body served.
        RecordedRequest last = requests.get(requests.size() - 1);
        assertEquals("\"v1\"", last.getHeaders().get("If-None-Match"));
    }

    @Test
    public void failingPageReportsFailure() throws Exception {
        // The 500 default answers /missing.html, so onFailed must fire.
        assertEquals("failed", prefetch(server.url("/missing.html").toString()));
    }

    @Test
    public void trimRemovesFilesNoPageUses() throws Exception {
        String page = server.url("/moon/page.html").toString();
        assertEquals("loaded", prefetch(page));
        // A file in the cache directory that no page config refers to.
        File stray = new File(CacheUtils.getCachePath(app), "stray");
        FileIo.writeString(stray, "x", "utf-8");
        // Trimming runs in a fresh manager; it must delete the stray file and keep the prefetched
        // page.
        restart();
        OfflineManager.getInstance(app).startFreeCache();
        // Trimming finishes after startFreeCache returns, so poll until the stray file is gone.
        waitFor(null, () -> !stray.exists());
        assertNotNull(CacheUtils.findCachedHtml(CacheUtils.getCachePath(app), page, true));
        assertFalse(stray.exists());
    }
}
