/*
 * Starts the SDK. start runs the advertising-ID lookup on an IO thread, sets up StatsManager and
 * hooks lifecycle events. When the lookup ends, onReady runs on the main thread, marks the SDK
 * ready and sends the first init request through InitRetryManager. Lifecycle and resume events
 * then trigger or cancel that manager's retries, and success is passed to AdData.onInitialized.
 */
package fenreria;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.fenreria.sdk.AdCore;
import com.fenreria.sdk.AnalyticsEvent;
import com.fenreria.sdk.CustomTabsLauncher;
import com.fenreria.sdk.RandomStrings;
import com.fenreria.sdk.SharedPrefs;
import com.fenreria.sdk.StatsManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

class SdkInitializer implements InitRetryManager.Callback {
    private final Application application;
    /**
     * Set only in onReady, so no foreground or resume retry starts before the first request.
     */
    private boolean initialized = false;
    private final InitRetryManager retryManager;
    private final AdData config;

    SdkInitializer(Application application, AdRequestInfo requestParams, AdData config) {
        this.application = application;
        this.config = config;

        retryManager = new InitRetryManager(application, requestParams, this);
    }

    private static void logBuildInfo(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append("[FenreRia SDK]\n");
        sb.append("======Build Info======\n");
        sb.append("Version: ").append("0.14.5").append("\n");
        sb.append("Time: ").append("2022-08-12 15:33:54").append("\n");
        sb.append("Commit: ").append("e7e47ce").append("\n");

        sb.append("======Device Info======\n");
        sb.append("OS: ").append(Build.VERSION.RELEASE).append(" (API " + Build.VERSION.SDK_INT).append(")\n");
        sb.append("Manufacturer: ").append(Build.MANUFACTURER).append("\n");
        sb.append("Model: ").append(Build.MODEL).append("\n");
        sb.append("GAID: ").append(FenreriaConfig.getInstance().advertiserId);
        Log.i("FenreRia", sb.toString());
    }

    /**
     * This runs off the main thread because the ID lookup blocks. requestInit reads advertiserId,
     * so the ID must be settled before onNext triggers onReady.
     */
    private static void fetchAdvertisingId(Context context, ObservableEmitter emitter) {
        // 优先使用之前缓存的广告 ID
        FenreriaConfig.getInstance().advertiserId = SharedPrefs.getString(context, "advertiser_id", null);

        // 确认 uid 值
        if (TextUtils.isEmpty(UidStore.getUid(context))) {
            // 使用随机生成的 id 作为 uid
            String randomId = InstallationIdStore.getInstallationId(context);
            // A null installation ID leaves the uid unset; an existing uid is never replaced.
            if (null != randomId) {
                UidStore.saveUid(context, randomId);
            }
        }

        AdvertisingIdClient.Info info = null;

        try {
            info = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 无法获取 GAID 时保留之前缓存的广告 ID，没有缓存时使用空字符串
        String cached = FenreriaConfig.getInstance().advertiserId;
        // A failed or throwing lookup leaves info null, and the value chosen is saved for the next
        // start.
        String gaid = info != null ? info.getId() : (cached != null ? cached : "");
        FenreriaConfig.getInstance().advertiserId = gaid;

        // 保存 GAID
        SharedPrefs.putString(context, "advertiser_id", gaid);

        // Logged after the ID is resolved, so the GAID line shows the value that will be sent.
        logBuildInfo(context);
        emitter.onNext(Boolean.TRUE);
        emitter.onComplete();
    }

    private void onReady(Boolean ready) {
        CustomTabsLauncher.init(application);

        initialized = true;
        // The first request is sent here rather than in start so that it carries the resolved
        // advertising ID.
        retryManager.requestInit();
    }

    private void initAsync() {
        FenreriaConfig.getInstance().sdkVersion = "0.14.5";
        FenreriaConfig.getInstance().osVersion = "android_" + Build.VERSION.RELEASE;

        Context context = application.getApplicationContext();
        Observable.create(emitter -> fetchAdvertisingId(context, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((ready) -> this.onReady((Boolean) ready));
    }

    private void initAdSdk() {
        StatsManager.StatsConfig config = new StatsManager.StatsConfig() {
            @Override
            public String getProcessName() {
                return FenreriaSdk.getInstance().getProcessName();
            }

            @Override
            public Map getCommonParams() {
                Map params = new HashMap();

                // FenreriaSdk specific params
                params.put("noce", RandomStrings.generate(6));
                // These are built fresh on each call: a 6-character random string, the current
                // time in milliseconds and the stored uid.
                params.put("requestMs", System.currentTimeMillis());
                params.put("uid", UidStore.getUid(application));

                return params;
            }

            @Override
            public String getUploadUrl(String url) {
                AdCore result = retryManager.getInitResult();
                // Returns null until init has succeeded.
                return result != null ? result.getUploadUrl() : null;
            }

            @Override
            public Map getHeaders(String url) {
                return null;
            }

            @Override
            public boolean isEventValid(AnalyticsEvent event) {
                return true;
            }
        };

        StatsManager.init(application, config);
    }

    void start(LifecycleTracker lifecycleTracker) {
        initAsync();

        initAdSdk();

        lifecycleTracker.addListener(new LifecycleListener() {
            @Override
            public void onForeground() {
                if (initialized && !retryManager.hasInitResult()) {
                    // With no failures this sends at once; otherwise it restarts the timer at the
                    // current delay. requestInit's in-flight guard stops a duplicate send.
                    retryManager.scheduleBackoff();
                }
            }

            @Override
            public void onBackground() {
                // Cancels any retry timer and zeroes the failure count, so the next foreground
                // tries at once.
                retryManager.resetBackoff();
            }
        });
    }

    @Override
    public void onInitSuccess(AdCore result) {
        config.onInitialized();
    }

    void onResume() {
        if (initialized) {
            // scheduleDelayedRetry does nothing if a result, request or timer already exists.
            retryManager.scheduleDelayedRetry();
        }
    }
}
