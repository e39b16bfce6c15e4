/*
 * Loads an HTML page for offline use, serving it from a file cache or the network and recording
 * what it cached in a CacheConfig. open starts a fresh config for the URL and fetches. A failed
 * request or a 304 serves the cached file, and a 2xx streams the body; with caching on, that
 * stream tees the bytes and, on close, stores the page and its extracted sub-resources. load and
 * readResourceFromCache read only from cache. The config field is shared: a caching stream's flush
 * fills whichever config is current when it runs, so another open before that replaces its target.
 */
package com.fenreria.sdk;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedDeque;

public class WebResourceLoader {

    private static final String TAG = "WebResourceLoader";

    private Context context;

    private OfflineFetcher fetcher;

    private OfflineCacheStore cacheStore;

    private OfflineConfigManager configManager;

    /**
     * Set by open; readFromCache and the flush thread of CachingInputStream write into whichever
     * config is current when they run.
     */
    private CacheConfig config;


    public WebResourceLoader(Context context, OfflineConfigManager configManager, OfflineFetcher fetcher, OfflineCacheStore cacheStore) {
        this.context = context;
        this.configManager = configManager;
        this.fetcher = fetcher;
        this.cacheStore = cacheStore;
    }


    /**
     * Runs on the flush thread after the page file is written. Each resource found in the HTML
     * keeps its entry from the config currently stored for the page when there is one, and the
     * others are added through updateAsset with no data. Then the whole config is saved.
     */
    private void cacheResources(String url, byte[] content) {
        Set<String> resources = HtmlResourceLoader.extractResources(url, content, null);
        CacheConfig existingCfg = configManager.getConfig(url);

        for (String item: resources) {
            CacheConfig.CacheEntry oldEntry = null;
            if (existingCfg != null) {
                oldEntry = existingCfg.getResource(item);
            }

            if (null != oldEntry) {
                config.updateResource(item, oldEntry);
            } else {
                config.updateAsset(item, null, 0L);
            }
        }

        configManager.saveConfig(config);
    }

    /**
     * Serves only an existing, non-empty regular file that opens without error, and records it as
     * the HTML entry of the current config, if there is one.
     */
    private InputStream readFromCache(String url) {
        File cacheFile = cacheStore.getResourceFile(url);
        if (cacheFile != null && cacheFile.exists() && cacheFile.isFile() && cacheFile.length() != 0){
            try {
                InputStream inputStream =  new FileInputStream(cacheFile);

                if (null != config) {
                    CacheConfig.CacheEntry entry = new CacheConfig.CacheEntry();
                    entry.setUrl(url);
                    entry.setPath(cacheFile.getPath());
                    config.setHtml(entry);
                }

                CacheUtils.touch(cacheFile);
                return inputStream;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * No response falls back to the cache, and a 304 serves the cache and refreshes the stored
     * headers and the config's update time. A 2xx streams the body, teeing it into the cache when
     * needCache is set. Any other status, or a 2xx with no body, returns null.
     */
    private InputStream fetchResource(String url, Map headers, boolean needCache) {
        HttpResult response = fetcher.fetchHtml(context, url, headers, 5000L);

        if (response == null) {
            return readFromCache(url);
        }

        Map responseHeaders = response.getHeaders();
        if (304 == response.getStatusCode()) {
            InputStream inputStream = readFromCache(url);
            if (null != inputStream) {
                cacheStore.saveHeaders(url, responseHeaders);
                CacheConfig oldConfig = configManager.getConfig(url);
                if (oldConfig != null && oldConfig.getHtml() != null) {
                    oldConfig.getHtml().setUpdateTime(System.currentTimeMillis());
                    configManager.saveConfig(oldConfig);
                }
            }

            // A 304 carries no body to stream, so the response is closed either way.
            response.close();

            return inputStream;
        } else if (response.getStatusCode() >= 200 && response.getStatusCode() < 300) {
            if (response.getBody() == null) {
                response.close();
                return null;
            }

            if (needCache) {
                cacheStore.saveHeaders(url, responseHeaders);
                return new CachingInputStream(url, response);
            }
            return new BufferedResponseStream(response);
        } else {
            response.close();
        }

        return null;
    }

    public InputStream load(String url) {
        // Never touches the network: an unexpired cache is served first; otherwise a cached file
        // is served only if the stored config counts as fresh, and null is returned when it does
        // not.
        InputStream inputStream;
        if (!this.cacheStore.isCacheExpired(url) && (inputStream = readFromCache(url)) != null){
            return inputStream;
        } else if (!OfflineManager.isCacheFresh(this.configManager.getConfig(url)) || (inputStream = readFromCache(url)) == null){
            return null;
        } else {
            return inputStream;
        }
    }

    // read resource from html cache config.
    public InputStream readResourceFromCache(String htmlUrl, String url) {
        // Walks the page config, then the resource entry, then the file path, returning null at
        // the first step that is missing.
        CacheConfig cfg = configManager.getConfig(htmlUrl);
        if(null == cfg)
            return null;
        CacheConfig.CacheEntry entry = cfg.getResource(url);
        if (null == entry) {
            Log.e(TAG, String.format("readResourceFromCache error: not found resource '%s' in html '%s", url, htmlUrl));
            return null;
        }

        String path = entry.getPath();
        if (null == path) {
            Log.e(TAG, "readResourceFromCache error: not found cache.");
            return null;
        }

        File file = new File(path);
        if (file.exists() && file.isFile() && file.length() != 0){
            try {
                return new FileInputStream(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public InputStream open(String url, Map headers, boolean needCache) {
        // Each open resets config, keyed by the normalized URL, before any readFromCache or flush
        // can fill it.
        config = new CacheConfig();
        config.setHtmlUrl(UrlUtils.normalizeUrl(url));
        return fetchResource(url, headers, needCache);
    }


    /**
     * Copies every byte the caller reads into a growing buffer and, on close, writes those bytes
     * to the cache on a new thread. Bulk reads go through InputStream's default, which calls
     * read() once per byte, so they are captured too.
     */
    public class CachingInputStream extends BufferedResponseStream {

        private String url;
        private byte[] buffer;
        private int count = 0;
        /**
         * A value of -1 turns off the completeness check in flushToCache.
         */
        private long length;

        public CachingInputStream(String url, HttpResult response) {
            super(response);
            this.url = url;
            this.length = response.getContentLength();
            buffer = new byte[1024 * 10];
        }

        /**
         * Starts at 10 KiB and grows by 4 KiB whenever full; for example, byte 10241 enlarges it
         * to 14336.
         */
        private void appendByte(byte b) {
            if (count >= buffer.length) {
                int newSize = buffer.length + 1024 * 4;
                buffer = Arrays.copyOf(buffer, newSize);
            }
            buffer[count++] = b;
        }

        private void flushToCache() {
            // only cache when the whole announced content was read
            if (length != -1 && length != count) {
                return;
            }

            // Empty bodies, announced or not, are not cached.
            if(count == 0)
                return;

            new Thread() {
                public void run() {
                    super.run();
                    // Trims the buffer to the bytes read, for example 12000 bytes of a 14336-byte
                    // buffer, before saving.
                    byte[] contentBuffer = Arrays.copyOf(buffer, count);
                    String path = cacheStore.saveResource(url, contentBuffer);
                    CacheConfig.CacheEntry entry = new CacheConfig.CacheEntry();
                    entry.setUrl(url);
                    entry.setPath(path);
                    entry.setResponseTime(System.currentTimeMillis());
                    entry.setUpdateTime(System.currentTimeMillis());
                    config.setHtml(entry);
                    cacheResources(url, contentBuffer);
                }
            }.start();

        }

        @Override
        public void close() throws IOException {
            // Closes the network side before flushing; the flush runs on its own thread and reads
            // the buffer afterward.
            super.close();
            flushToCache();
        }

        @Override
        public int read() {
            int b = super.read();
            if (b >= 0) {
                appendByte((byte) b);
            }
            return b;
        }
    }


    /**
     * Decouples reading from the network: a reader thread pulls the body in 1 KiB chunks into a
     * deque, while read() hands bytes out one at a time and waits on lock when it runs ahead.
     * close() or the end of the data drops the chunks, after which read() returns -1.
     */
    public static class BufferedResponseStream extends InputStream {

        private volatile Thread readerThread;

        private HttpResult response;
        private InputStream source;
        private int bufferedBytes = 0, totalRead, chunkOffset;
        private final Object lock = new Object();
        private boolean finished = false;


        private static class Chunk {

            private byte[] data;
            private int length;

            public Chunk(byte[] data, int length) {
                this.data = data;
                this.length = length;
            }

            public int getLength() { return length; }
            public byte[] getData() { return data; }
        }

        // current chunk
        private Chunk currentChunk;
        // chunks: the reader thread appends and read() takes, so the deque is a concurrent one.
        private ConcurrentLinkedDeque chunks = new ConcurrentLinkedDeque<Chunk>();

        @Override
        public void close() throws IOException {
            super.close();
            release();
            try {
                source.close();
            } catch (Exception ignored) {}
            try {
                response.close();
            } catch (Exception ignored) {}
        }

        private void release() {
            chunks = null;
            currentChunk = null;
        }

        public Map getResponseHeaders() {
            return response == null? null : response.getHeaders();
        }

        public BufferedResponseStream(HttpResult response) {
            this.response = response;
            this.source = response.getBody();

            readerThread = new Thread(new SourceReader(), "Source reader for " + "");
            readerThread.start();
        }

        private class SourceReader implements Runnable {
            @Override
            public void run() {
                readLoop();
            }
        }

        /**
         * chunkOffset is the index of the last byte handed out, or -1 for a fresh chunk. The next
         * chunk is taken only when the current one is used up; for example, a 3-byte chunk moves
         * on once chunkOffset reaches 2.
         */
        private void advanceChunk() {
            if (currentChunk != null && chunkOffset < currentChunk.getLength() - 1) {
                return;
            }
            if (chunks.size() <= 0) {
                return;
            }
            chunkOffset = -1;
            currentChunk = (Chunk) chunks.removeFirst();
        }

        private int readByte() {
            advanceChunk();
            if (currentChunk != null && chunkOffset < currentChunk.getLength() - 1) {
                totalRead++;
                // The pre-increment reads the next byte, and the mask maps negative byte values to
                // 0..255 so that -1 stays reserved for end of stream.
                int n = currentChunk.getData()[++chunkOffset];
                return ((int) n) & 0xff;
            }
            return -1;
        }

        private void readLoop() {
            while (true) {
                // The lock is held across source.read, so a consumer in read() enters its
                // synchronized block only between network reads.
                synchronized (lock) {

                    // A fresh array is needed for each read, because each chunk keeps its buffer
                    // until it is consumed.
                    byte[] buffer = new byte[1024];
                    int bytesRead = 0;
                    try {
                        bytesRead = source.read(buffer);
                    } catch (IOException e) {
                        finished = true;
                        lock.notify();
                        break;
                    }

                    // A stream closed meanwhile has dropped its chunks, so its reader ends here.
                    if (bytesRead > 0 && chunks != null) {
                        chunks.addLast(new Chunk(buffer, bytesRead));
                        bufferedBytes += bytesRead;
                        lock.notify();
                    } else {
                        finished = true;
                        lock.notify();
                        break;
                    }
                }
            }
        }

        @Override
        public int read() {
            if (chunks == null) {
                return -1;
            }

            int b = readByte();
            if(b >= 0)
                return b;

            // Waits for the reader's next notify unless the body has already ended, then tries
            // once more.
            synchronized (lock){
                if(!finished){
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            b = readByte();
            if(b >= 0)
                return b;

            // Dropping the chunks makes every later read() return -1 straight away.
            if(finished) {
                release();
            }
            return -1;
        }

    }


}
