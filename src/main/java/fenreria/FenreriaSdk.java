/*
 * The process-wide SDK entry point. init stores the application, registers a LifecycleTracker and
 * starts an SdkInitializer. The initializer's completion callback marks the SDK ready, saves any
 * waiting custom user id, starts the offline cache, and then runs the init callbacks on the main
 * thread. Callbacks added before readiness wait in pendingCallbacks, and callbacks added after it
 * run at once. Every switch to background starts the stats cleanup and upload, and a second init
 * only registers its callback.
 */
package fenreria;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fenreria.sdk.OfflineManager;
import com.fenreria.sdk.StatsManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.LinkedList;
import java.util.List;

public class FenreriaSdk {
    private static final FenreriaConfig config = FenreriaConfig.getInstance();
    private static final HostResolverProvider hostResolverProvider = HostResolverProvider.getInstance();
    /**
     * Callbacks registered through addInitCallback before the SDK is ready; runInitCallbacks
     * drains this list.
     */
    private final List<AdData> pendingCallbacks;
    private final LifecycleListener readyCallback;
    private Application application;
    private String customUserId;
    /**
     * Set by any setCustomUserId call, even before init, so the ready callback can log an error
     * when publisherFlag asks for an id and none was given.
     */
    private boolean customUserIdSet;
    private SdkInitializer adLoader;
    private LifecycleTracker lifecycleTracker;
    private boolean initialized;
    private AdRequestInfo requestInfo;
    /**
     * The callback given to the first init; runInitCallbacks calls it once, apart from
     * pendingCallbacks.
     */
    private AdData initCallback;
    private String processName;

    private FenreriaSdk() {
        pendingCallbacks = new LinkedList<>();
        readyCallback = new LifecycleListener() {
            @Override
            public void onForeground() {
            }

            @Override
            public void onBackground() {
                StatsManager.cleanUp();
                StatsManager.startUpload();
            }
        };
    }

    public static FenreriaSdk getInstance() {
        return InstanceHolder.instance;
    }

    public static String getVersion() {
        return "0.14.5";
    }

    /**
     * Synchronized so that two concurrent calls cannot both see a null application and initialize
     * twice.
     */
    public static synchronized void init(Application application, AdRequestInfo requestInfo, AdData callback) {
        if (getInstance().application == null) {
            getInstance().initialize(application, requestInfo, callback);
        } else {
            // A repeat call keeps the first request info and only adds its callback, which runs at
            // once if the SDK is already ready.
            SdkLog.logError("FenreRia", "don't repeat initialize!");
            getInstance().addInitCallback(callback);
        }
    }

    public static boolean isSdkReady() {
        return getInstance().isInitialized();
    }

    private static String readProcessName() {
        try {
            // Reads the first line of /proc/<pid>/cmdline. Any failure is caught and yields null,
            // including an empty file, where readLine returns null and trim throws.
            File file = new File("/proc/" + android.os.Process.myPid() + "/cmdline");
            BufferedReader cmdlineReader = new BufferedReader(new FileReader(file));
            String process = cmdlineReader.readLine().trim();
            cmdlineReader.close();
            return process;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void addInitCallback(AdData callback) {
        // If the first init's callback is added again, initCallback is cleared, so
        // runInitCallbacks does not call it both as initCallback and from the pending list.
        if (callback == initCallback) {
            initCallback = null;
        }
        if (isSdkReady()) {
            callback.onInitialized();
        } else {
            pendingCallbacks.add(callback);
        }
    }

    /**
     * Sets the app's own user id, used as the SDK's uid; before init it is kept until init stores
     * it.
     */
    public void setCustomUserId(String userId) {
        customUserIdSet = true;
        // Between init and readiness, the id still waits in customUserId and is saved by the ready
        // callback, so the last id set before readiness is the one stored.
        if (application != null && initialized) {
            UidStore.saveUid(application, userId);
        } else {
            customUserId = userId;
        }
    }

    public LifecycleTracker getLifecycleTracker() {
        return lifecycleTracker;
    }

    private void initialize(Application application, AdRequestInfo requestInfo, AdData callback) {
        this.application = application;
        this.requestInfo = requestInfo;
        initCallback = callback;
        // An id set before init is saved now and then cleared, so the ready callback does not save
        // it again.
        if (!TextUtils.isEmpty(customUserId)) {
            UidStore.saveUid(application, customUserId);
            customUserId = null;
        }

        lifecycleTracker = new LifecycleTracker(application);
        application.registerActivityLifecycleCallbacks(lifecycleTracker);
        // Attaching readyCallback here means the stats cleanup and upload on backgrounding start
        // only after init.
        lifecycleTracker.addListener(readyCallback);
        adLoader = new SdkInitializer(application, requestInfo, new AdData() {
            @Override
            public void onInitialized() {
                // initialized is set before the callbacks are posted, so an addInitCallback
                // arriving in between runs at once instead of waiting in the queue.
                initialized = true;
                if (config.publisherFlag != null) {
                    // The flag is compared by its JSON text, so only a JSON number 1 matches; a
                    // JSON string "1" renders with quotes and does not.
                    if ("1".equals(config.publisherFlag.toString())) {
                        if (!customUserIdSet) {
                            SdkLog.logError("FenreRia",
                                    "Please setCustomUserId.");
                        }
                    }
                }
                if (!TextUtils.isEmpty(customUserId)) {
                    UidStore.saveUid(application, customUserId);
                    customUserId = null;
                }
                OfflineManager.getInstance(application.getApplicationContext()).startFreeCache();

                // The callbacks run later, on the main thread, through a new Handler on the main
                // looper.
                new Handler(Looper.getMainLooper()).post(() -> runCallbacks());
            }

            private void runCallbacks() {
                FenreriaSdk.this.runInitCallbacks();
            }
        });
        adLoader.start(lifecycleTracker);
    }

    public Application getApplication() {
        return application;
    }

    public Context getAppContext() {
        return application != null ? application.getApplicationContext() : null;
    }

    public String getProcessName() {
        if (processName == null) {
            // The name is computed once and cached, but a null result from readProcessName is not
            // kept, so the next call tries again.
            processName = Build.VERSION.SDK_INT >= 28 ? Application.getProcessName() : readProcessName();
        }

        return processName;
    }

    private boolean isInitialized() {
        return initialized;
    }

    private void runInitCallbacks() {
        if (initCallback != null) {
            initCallback.onInitialized();
            initCallback = null;
        }

        List<AdData> callbacks = pendingCallbacks;
        // The list is copied before the loop, so callbacks that remove entries while running do
        // not disturb it; each callback is removed after it runs.
        AdData[] pending = callbacks.toArray(new AdData[0]);
        for (AdData listener : pending) {
            listener.onInitialized();
            pendingCallbacks.remove(listener);
        }
    }

    public void removeInitCallback(AdData callback) {
        pendingCallbacks.remove(callback);
    }

    public void refreshAds() {
        // Only before readiness, and only once initialize has created the loader, does this ask
        // the loader to resume.
        if (!initialized && adLoader != null) {
            adLoader.onResume();
        }
    }

    private abstract static class InstanceHolder {
        /**
         * Holder-class idiom: the singleton is created on the first getInstance call.
         */
        private static final FenreriaSdk instance = new FenreriaSdk();
    }
}
