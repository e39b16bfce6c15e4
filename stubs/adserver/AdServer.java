// Stand-in for the SDK's ad server, which cannot be had here: an HTTPS server on this machine
// (mockwebserver3, with a certificate made at start) that answers the SDK's init, ad, stats and
// tracking requests from the request and the ads in stubs/adserver/inventory.json, hands out URLs
// that point at itself and records everything it receives. Only code that starts it trusts it.
package adserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLSocketFactory;

import mockwebserver3.Dispatcher;
import mockwebserver3.MockResponse;
import mockwebserver3.MockWebServer;
import mockwebserver3.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

public class AdServer extends Dispatcher {
    /** The fields the SDK's signed init form must carry. */
    static final List<String> INIT_FIELDS = Arrays.asList("appKey", "nonce", "timestamp", "deviceId",
            "advertiserId", "sdkVersion", "os", "language", "signature");

    private final MockWebServer server = new MockWebServer();
    private final HeldCertificate certificate = new HeldCertificate.Builder()
            .addSubjectAlternativeName("127.0.0.1").addSubjectAlternativeName("localhost").build();
    private final JsonObject inventory;
    private final List<Received> received = new ArrayList<>();
    private volatile int failures;
    private volatile int failureCode = 500;

    /** One request as it arrived, its body decoded (form fields, or gunzipped text). */
    public static class Received {
        public final String method;
        public final String path;
        public final String body;
        public final Map<String, String> form;

        Received(String method, String path, String body, Map<String, String> form) {
            this.method = method;
            this.path = path;
            this.body = body;
            this.form = form;
        }
    }

    public AdServer(String inventoryFile) throws IOException {
        inventory = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(inventoryFile)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        server.setDispatcher(this);
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory());
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    /** Sockets that trust this server's certificate. */
    public SSLSocketFactory clientSocketFactory() {
        return new HandshakeCertificates.Builder().addTrustedCertificate(certificate.certificate()).build()
                .sslSocketFactory();
    }

    /** "127.0.0.1:port", for the SDK's host setting. */
    public String host() {
        return "127.0.0.1:" + server.getPort();
    }

    public String baseUrl() {
        return "https://" + host();
    }

    /** The next count requests are answered with this HTTP error code. */
    public void failNext(int count, int code) {
        failureCode = code;
        failures = count;
    }

    public synchronized List<Received> received(String pathPrefix) {
        List<Received> list = new ArrayList<>();
        for (Received r : received) {
            if (r.path.startsWith(pathPrefix)) {
                list.add(r);
            }
        }
        return list;
    }

    public void close() {
        server.close();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getUrl().encodedPath();
        byte[] raw = request.getBody() != null ? request.getBody().toByteArray() : new byte[0];
        String body = decode(raw, "gzip".equals(request.getHeaders().get("Content-Encoding")));
        Map<String, String> form = parseForm(request.getHeaders().get("Content-Type"), body);
        synchronized (this) {
            received.add(new Received(request.getMethod(), path, body, form));
        }
        if (failures > 0) {
            failures--;
            return new MockResponse.Builder().code(failureCode).body("server error").build();
        }
        if (path.equals("/api/ig/sdk/init")) {
            for (String field : INIT_FIELDS) {
                if (form.get(field) == null || form.get(field).isEmpty()) {
                    return json(400, "{\"msg\":\"missing " + field + "\"}");
                }
            }
            return json(200, "{\"publisher_flag\":1,\"country_code\":\"US\",\"upload_url\":\"" + baseUrl()
                    + "/stats/upload\"}");
        } else if (path.equals("/advert/rewarded_video")) {
            JsonObject query = JsonParser.parseString(body).getAsJsonObject();
            String wid = query.has("wid") ? query.get("wid").getAsString() : "";
            if (!inventory.has(wid)) {
                return json(200, "{\"data\":null,\"msg\":\"no fill\"}");
            }
            return json(200, "{\"data\":" + inventory.get(wid).toString().replace("{base}", baseUrl()) + "}");
        } else if (path.equals("/advert/preload")) {
            return json(200, "{}");
        } else if (path.startsWith("/video/")) {
            byte[] video = new byte[4096];
            for (int i = 0; i < video.length; i++) {
                video[i] = (byte) (i * 31);
            }
            return new MockResponse.Builder().code(200).addHeader("Content-Type", "video/mp4")
                    .body(new Buffer().write(video)).build();
        } else if (path.startsWith("/track/") || path.equals("/stats/upload")) {
            return json(200, "{}");
        }
        return json(404, "{\"msg\":\"not found\"}");
    }

    private static MockResponse json(int code, String body) {
        return new MockResponse.Builder().code(code).addHeader("Content-Type", "application/json").body(body).build();
    }

    private static String decode(byte[] raw, boolean gzip) {
        if (!gzip) {
            return new String(raw, StandardCharsets.UTF_8);
        }
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(raw))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    private static Map<String, String> parseForm(String contentType, String body) {
        Map<String, String> form = new LinkedHashMap<>();
        if (contentType == null || !contentType.startsWith("application/x-www-form-urlencoded") || body.isEmpty()) {
            return form;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq >= 0 ? pair.substring(0, eq) : pair, StandardCharsets.UTF_8);
            form.put(key, eq >= 0 ? URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8) : "");
        }
        return form;
    }
}
