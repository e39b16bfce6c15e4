/*
 * Collects analytics events and posts them to the URL that StatsConfig supplies, as
 * gzip-compressed JSON grouped by module. init builds one process-wide instance holding a disk
 * store, an in-memory buffer used when a disk insert fails, a single-thread executor for storage
 * work and a cached pool for uploads. uploadEvents sends events at once and writes them to storage
 * if the request fails. startUpload later resends each stored batch through ResendTask, and
 * cleanUp flushes the buffer and rotates disk files on the storage thread. Until init has run,
 * every public entry point only logs and returns.
 */
package com.fenreria.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

public class StatsManager {

    /**
     * Set by the first init call and never replaced; every static entry point reads it.
     */
    private static StatsManager instance;

    private final StatsConfig settings;

    /**
     * Fallback store; saveEvent writes to it only when the disk insert reports failure.
     */
    private final LogBuffer memoryStore;

    private final DiskLogStore diskStore;

    /**
     * Runs storage work one task at a time in submission order: saves, the disk key listing in
     * startUpload, and cleanUp.
     */
    private final ExecutorService singleExecutor;

    /**
     * Runs UploadTask and ResendTask instances in parallel, adding threads as tasks arrive.
     */
    private final ExecutorService cachedExecutor;

    /**
     * startUpload calls getUploadUrl(null) only to test that a URL is set, so implementations must
     * accept a null payload. getCommonParams must return a non-null map, because buildPayload
     * iterates it.
     */
    public interface StatsConfig {
        /**
         * 上传URL
         * @return 上传的URL，不可为空
         */
        String getUploadUrl(String payload);

        /**
         * 通用事件参数，统一打在上报事件中
         * @return 通用事件参数
         */
        Map getCommonParams();

        /**
         * 判断事件是否需要上报
         * @return 是否有效
         */
        boolean isEventValid(AnalyticsEvent event);

        /**
         * Receives the uncompressed JSON payload. Its entries are treated as String to String and
         * added after Content-Type and Content-Encoding.
         */
        Map getHeaders(String postData);

        /**
         * 获取进程名称
         * @return 进程名称
         */
        String getProcessName();
    }

    /**
     * Takes the process name from the config when it gives one, else from /proc. The disk store
     * learns whether this is the main process by comparing that name with the package name.
     * storeFolder is null when no Stats directory could be created.
     */
    private StatsManager(Context context, StatsConfig config) {
        this.settings = config;

        String storeFolder = getStatsDirectory(context);
        this.memoryStore = new LogBuffer();
        String processName = config.getProcessName();
        if (processName == null) {
            processName = readProcessName();
        }
        boolean isMainProcess = TextUtils.equals(processName, context.getPackageName());
        this.diskStore = new DiskLogStore(isMainProcess, processName, storeFolder);

        this.singleExecutor = Executors.newSingleThreadExecutor();
        this.cachedExecutor = Executors.newCachedThreadPool();
    }

    /**
     * Falls back to the external cache when the internal directory cannot be created; returns null
     * when neither can be.
     */
    private static String getStatsDirectory(Context context) {
        String separator = File.separator;
        File directory;
        directory = new File(context.getFilesDir() + separator + "Stats");
        if (!directory.exists() || !directory.isDirectory()) {
            if (directory.mkdirs()) {
                // ownerOnly false makes the directory readable and traversable by all users, not
                // only the app.
                directory.setReadable(true, false);
                directory.setExecutable(true, false);
            }
        }

        if (!directory.exists()) {
            directory = new File(context.getExternalCacheDir() + separator + "Stats");
            if (!directory.exists() || !directory.isDirectory()) {
                if (directory.mkdirs()) {
                    directory.setReadable(true, false);
                    directory.setExecutable(true, false);
                } else {
                    return null;
                }
            }
        }
        return directory.getAbsolutePath();
    }

    /**
     * Common parameters of type String, Boolean, Number or Character become top-level properties;
     * other values, null included, are left out. Each object element is then filed under its
     * "module" value, which is removed from the element itself, and an element without a module
     * field is skipped. For instance, {"module":"ad","e":1} and {"module":"ad","e":2} become
     * "productItemsMap":{"ad":[{"e":1},{"e":2}]}. Order is kept within a module but not across
     * modules.
     */
    private static String buildPayload(StatsConfig config, JsonElement[] elements) {
        JsonObject object = new JsonObject();

        Map<String, Object> commonParamsMap = config.getCommonParams();
        for (Map.Entry<String, Object> entry : commonParamsMap.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof String) {
                object.addProperty(key, (String) value);
            }
            else if (value instanceof Boolean) {
                object.addProperty(key, (Boolean) value);
            }
            else if (value instanceof Number) {
                object.addProperty(key, (Number) value);
            } else if (value instanceof Character) {
                object.addProperty(key, (Character) value);
            }
        }

        Map<String, JsonArray> productItemsMap = new HashMap<>();
        for (JsonElement entry : elements) {
            try {
                if (entry.isJsonObject()) {
                    JsonObject item = entry.getAsJsonObject();
                    String module = item.get("module").getAsString();
                    item.remove("module");
                    JsonArray jsonArray = productItemsMap.get(module);
                    if (jsonArray == null) {
                        jsonArray = new JsonArray();
                        productItemsMap.put(module, jsonArray);
                    }
                    jsonArray.add(item);
                }
            } catch (Exception ignore) {

            }
        }
        JsonObject productItems = new JsonObject();
        for (Map.Entry<String, JsonArray> productItem : productItemsMap.entrySet()) {
            productItems.add(productItem.getKey(), productItem.getValue());
        }
        object.add("productItemsMap", productItems);
        return object.toString();
    }

    /**
     * Only the first call takes effect; later calls are ignored, even with another config.
     */
    public static void init(Context context, StatsConfig config) {
        if (instance == null) {
            instance = new StatsManager(context, config);
        }
    }

    /**
     * Writes the events on the storage thread, after any storage work queued earlier.
     */
    public static void saveEventsInBackground(final AnalyticsEvent[] events) {
        if (!isInitialized()) {
            return;
        }

        instance.singleExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // An event whose payload cannot be built is skipped; the others are still stored.
                for (AnalyticsEvent event : events) {
                    try {
                        saveEvent(event);
                    } catch (Exception ignore) {
                    }
                }
            }
        });
    }

    /**
     * An event whose toPayload throws is left out instead of failing the batch.
     */
    private static String buildEventsJson(StatsConfig config, AnalyticsEvent[] events) {
        List<JsonElement> jsonList = new LinkedList<>();
        for (AnalyticsEvent event : events) {
            try {
                jsonList.add(event.toPayload());
            } catch (Exception ignore) {

            }
        }
        return buildPayload(config, jsonList.toArray(new JsonElement[0]));
    }

    /**
     * Parses each stored line on its own, so one malformed line drops only that event.
     */
    private static String buildPayloadFromStrings(StatsConfig config, String[] events) {
        List<JsonElement> jsonList = new LinkedList<>();
        for (String event : events) {
            try {
                JsonParser parser = new JsonParser();
                JsonElement element = parser.parse(event);
                jsonList.add(element);
            } catch (Exception ignore) {

            }
        }
        return buildPayload(config, jsonList.toArray(new JsonElement[0]));
    }

    /**
     * Events the config rejects are dropped even on this retry path. When insertLog returns false,
     * the line goes to the memory buffer; an exception from toPayload reaches the caller's loop.
     */
    private static void saveEvent(AnalyticsEvent event) {
        if (!isInitialized()) {
            return;
        }

        if (!shouldInsert(event)) {
            Log.w("Stats", "event not insert: " + event.getEvent());
            return;
        }

        String jsonStr = event.toPayload().toString();
        if (!instance.diskStore.insertLog(0, jsonStr)) {
            Log.e("Stats", "disk log cache insert error");
            instance.memoryStore.writeEntry(0, jsonStr);
        }
    }

    /**
     * Filtering runs on the calling thread and the request on the cached pool. A batch whose
     * events are all rejected still makes a task, which returns at once.
     */
    public static void uploadEvents(AnalyticsEvent[] events) {
        if (!isInitialized()) {
            return;
        }

        List<AnalyticsEvent> toUpload = new ArrayList<>();
        for (AnalyticsEvent event : events) {
            if (!shouldInsert(event)) {
                Log.w("Stats", "event not insert: " + event.getEvent());
            } else {
                toUpload.add(event);
            }
        }

        instance.cachedExecutor.execute(new UploadTask(instance.settings, toUpload.toArray(new AnalyticsEvent[0])));
    }

    private static boolean isInitialized() {
        if (instance == null) {
            Log.e("FenreRia", "Stats not initialized.");
            return false;
        }
        return true;
    }

    /**
     * Sends one live batch. On any failure it hands the original events to saveEventsInBackground,
     * so they reach storage and are resent by a later startUpload.
     */
    private static class UploadTask implements Runnable {
        private final StatsConfig config;

        private final AnalyticsEvent[] events;

        public UploadTask(StatsConfig config, AnalyticsEvent[] events) {
            this.config = config;
            this.events = events;
        }

        @Override
        public void run() {
            AnalyticsEvent[] events = this.events;
            int numberOfEvents = events.length;

            try {
                if (events.length == 0) {
                    return;
                }
                String payload = buildEventsJson(config, events);

                byte[] postData = payload.getBytes();
                // When compression fails, gzip returns null and the raw bytes go out without
                // Content-Encoding.
                byte[] gzipData = gzip(postData);

                int originalBytes = postData.length;

                // The URL is chosen from the uncompressed payload.
                String url = config.getUploadUrl(payload);

                HttpUtil.HttpRequestBuilder builder = new HttpUtil.HttpRequestBuilder(url);
                builder.addHeader("Content-Type", "application/json;charset=UTF-8");
                if (gzipData != null) {
                    builder.setBody(gzipData);
                    builder.addHeader("Content-Encoding", "gzip");
                }  else {
                    builder.setBody(postData);
                }
                Map headers = config.getHeaders(payload);
                if (headers != null) {
                    for (Object element : headers.entrySet()) {
                        Map.Entry<String, String> entry = (Map.Entry<String, String>) element;
                        builder.addHeader(entry.getKey(), entry.getValue());
                    }
                }

                HttpUtil.HttpResponse response = builder.build().execute();
                // Any status other than 200, other 2xx codes included, counts as failure and
                // re-saves the batch.
                if (response.statusCode != 200) {
                    // 重传
                    saveEventsInBackground(events);
                    Log.e("Stats",
                            "UploadStats, upload failed: " + response.statusCode +
                                    ", saveEvents2Store.");
                }
            } catch (Exception e) {
                // Exceptions take the same re-save path, whether they come from the request or
                // from a header map with non-String entries.
                saveEventsInBackground(events);
                Log.e("Stats", "UploadStats, upload failed: " + e.getMessage() +
                        ", saveEvents2Store.");
            }
        }
    }

    /**
     * The stream is closed before toByteArray because closing writes the gzip trailer; reading
     * earlier would give an incomplete stream. Returns null on failure.
     */
    private static byte[] gzip(byte[] data) {
        GZIPOutputStream out = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            out = new GZIPOutputStream(bos);
            out.write(data);
            out.flush();
            out.close();
            return bos.toByteArray();
        } catch (Exception ex) {
            Log.e("Stats", ex.getMessage());
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ex) {
                    Log.e("Stats", ex.getMessage());
                }
            }
        }
    }

    /**
     * trim removes trailing NUL characters from the cmdline text, since they sort below space. Any
     * failure, an empty file included, yields null.
     */
    private static String readProcessName() {
        try {
            File cmdlineFile = new File("/proc/" + android.os.Process.myPid() + "/cmdline");
            BufferedReader reader = new BufferedReader(new FileReader(cmdlineFile));
            String process = reader.readLine().trim();
            reader.close();
            return process;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Callers must have checked isInitialized, since instance is dereferenced directly.
     */
    private static boolean shouldInsert(AnalyticsEvent event) {
        return instance.settings.isEventValid(event);
    }

    /**
     * Both memoryStore and diskStore reach ResendTask through this interface. A key is locked
     * before reading, then deleted after a successful send or resumed after a failure.
     */
    interface LogStore {
        String readFile(String fileName);

        boolean lockFile(String fileName);

        boolean resumeFile(String fileName);

        boolean deleteFile(String fileName);
    }

    /**
     * Resends one stored batch. The key is locked first; a task that cannot lock it ends, so a key
     * that startUpload queued twice is sent once. It is deleted only on 200 and resumed on any
     * failure.
     */
    private static class ResendTask implements Runnable {

        private final StatsConfig config;

        private final LogStore store;

        private final String key;

        public ResendTask(StatsConfig config, LogStore store, String key) {
            this.config = config;
            this.store = store;
            this.key = key;
        }

        @Override
        public void run() {
            // A key that another task has already locked is left to that task.
            if (!store.lockFile(key)) {
                return;
            }

            try {
                String eventsString = store.readFile(key);

                if (eventsString == null) {
                    return;
                }
                // Stored batches hold one JSON event per line.
                String[] entries = eventsString.split("\n");

                String payload = buildPayloadFromStrings(config, entries);

                byte[] postData = payload.getBytes();
                int originalBytes = postData.length;
                byte[] gzipData = gzip(postData);

                String url = config.getUploadUrl(payload);

                HttpUtil.HttpRequestBuilder builder = new HttpUtil.HttpRequestBuilder(url);
                builder.addHeader("Content-Type", "application/json;charset=UTF-8");
                if (gzipData != null) {
                    builder.setBody(gzipData);
                    builder.addHeader("Content-Encoding", "gzip");
                }  else {
                    builder.setBody(postData);
                }
                Map headers = config.getHeaders(payload);
                if (headers != null) {
                    for (Object element : headers.entrySet()) {
                        Map.Entry<String, String> entry = (Map.Entry<String, String>) element;
                        builder.addHeader(entry.getKey(), entry.getValue());
                    }
                }

                HttpUtil.HttpResponse response = builder.build().execute();
                if (response.statusCode == 200) {
                    store.deleteFile(key);
                } else {
                    String body = (String) response.body;
                    boolean delete = store.resumeFile(key);
                    Log.e("Stats", key + ", upload failed: " + response.statusCode +
                            body + ", resume file name: " + delete);
                }
            } catch (Exception e) {
                boolean b = store.resumeFile(key);
                Log.e("Stats", key + ", upload failed: " + e.getMessage() +
                        ", resume file name: " + b);
            }
        }
    }

    /**
     * Memory keys are queued straight away. Disk keys are listed on the storage thread, so saves
     * queued before this call are on disk before the listing runs. Nothing is sent unless
     * getUploadUrl(null) returns a non-empty URL.
     */
    public static void startUpload() {
        if (!isInitialized()) {
            return;
        }

        if (instance.settings == null || TextUtils.isEmpty(instance.settings.getUploadUrl(null))) {
            Log.e("Stats", "startUpload, request url is empty.");
            return;
        }

        List<String> memoryKeys = instance.memoryStore.getActiveKeys();
        for (String key : memoryKeys) {
            instance.cachedExecutor.execute(new ResendTask(instance.settings, instance.memoryStore, key));
        }

        instance.singleExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<String> diskKeys = instance.diskStore.listUploadFiles();
                for (String key : diskKeys) {
                    instance.cachedExecutor.execute(new ResendTask(instance.settings, instance.diskStore, key));
                }
            }
        });
    }

    /**
     * Runs on the storage thread after any saves already queued, flushing the buffer first and
     * rotating disk files second.
     */
    public static void cleanUp() {
        if (!isInitialized()) {
            return;
        }

        instance.singleExecutor.execute(new Runnable() {
            @Override
            public void run() {
                instance.memoryStore.flushBuffer();
                instance.diskStore.rotateStoreFiles();
            }
        });
    }
}
