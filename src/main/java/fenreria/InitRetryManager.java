/*
 * Repeats the SDK init request until one succeeds, with at most one request in flight. A failure
 * raises a counter that sets a growing delay and registers a connectivity receiver. Success stores
 * the result, copies flags into FenreriaConfig, drops the receiver and calls the Callback.
 * Foreground, resume and reconnect events re-enter through scheduleBackoff, retryIfIdle or
 * scheduleDelayedRetry, and each does nothing once a result exists.
 */
package fenreria;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.fenreria.sdk.AdCore;
import com.fenreria.sdk.AnalyticsEvent;
import com.fenreria.sdk.NetworkUtils;
import com.fenreria.sdk.RequestHandle;
import com.fenreria.sdk.ResultListener;
import com.fenreria.sdk.SdkInitRequest;
import com.fenreria.sdk.SdkInitResponse;
import com.fenreria.sdk.StatsManager;

import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

class InitRetryManager {
    private final Context context;
    private final AdRequestInfo requestParams;
    private final Callback callback;
    /**
     * Failures since the last success or reset; it sets the delay in scheduleBackoff.
     */
    private int failureCount = 0;
    private Disposable retryTimer;
    /**
     * Non-null from send until onError or onResult clears it, which keeps requestInit to one
     * request at a time.
     */
    private RequestHandle pendingRequest;
    private AdCore initResult;
    private final Object lock = new Object();
    private boolean receiverRegistered = false;
    /**
     * Retries on reconnection only while an activity is started and no result or request exists.
     */
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (NetworkUtils.isNetworkConnected(context)) {
                    LifecycleTracker tracker = FenreriaSdk.getInstance().getLifecycleTracker();
                    if (null != tracker && tracker.hasStartedActivities()
                            && !hasInitResult()
                            && !hasPendingRequest()) {
                        retryIfIdle();
                    }
                }
            }
        }
    };

    InitRetryManager(Context context, AdRequestInfo requestDetails, Callback callback) {
        this.context = context;
        this.requestParams = requestDetails;
        this.callback = callback;
    }

    /**
     * The timer reference is cleared first so retryIfIdle no longer sees a timer once it has
     * fired.
     */
    private void onRetryTimeout(Long tick) {
        retryTimer = null;
        requestInit();
    }

    AdCore getInitResult() {
        return initResult;
    }

    /**
     * True once init has succeeded, so later foreground and connectivity events send nothing.
     */
    boolean hasInitResult() {
        return initResult != null;
    }

    private boolean hasPendingRequest() {
        return null != pendingRequest;
    }

    private void registerReceiver() {
        synchronized (lock) {
            if (receiverRegistered) {
                return;
            }

            receiverRegistered = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(connectivityReceiver, filter);
        }
    }

    private void unregisterReceiver() {
        synchronized (lock) {
            if (receiverRegistered) {
                context.unregisterReceiver(connectivityReceiver);
                receiverRegistered = false;
            }
        }
    }

    void requestInit() {
        if (null != pendingRequest) {
            return;
        }

        pendingRequest = SdkInitRequest.sendInitRequest(requestParams.getPlacementId(),
                requestParams.getRequestId(),
                FenreriaConfig.getInstance().advertiserId,
                new ResultListener<AdCore>() {
                    @Override
                    public void onError(int code, String error, String detail) {
                        SdkLog.logError("FenreRia", "init failed: " + code + ", " + detail);
                        // Cleared before scheduling so the timed requestInit isn't skipped by the
                        // in-flight guard.
                        pendingRequest = null;

                        ++failureCount;

                        // failureCount is now at least 1, so the delay is at least 10 seconds and
                        // a failure never retries at once.
                        scheduleBackoff();
                        registerReceiver();

                        StatsManager.saveEventsInBackground(new AnalyticsEvent[]{new SdkInitResponse(false, code, error, detail)});
                    }

                    @Override
                    public void onResult(AdCore result) {
                        pendingRequest = null;

                        resetBackoff();
                        unregisterReceiver();

                        Context context = InitRetryManager.this.context;
                        initResult = result;
                        FenreriaConfig config = FenreriaConfig.getInstance();
                        // CustomHostResolver checks publisherFlag before applying custom hosts.
                        config.publisherFlag = result.getPublisherFlag();
                        config.countryCode = result.getCountryCode();
                        callback.onInitSuccess(result);
                    }
                });
    }

    synchronized void retryIfIdle() {
        if (hasInitResult() || hasPendingRequest() || null != retryTimer) {
            return;
        }
        // A zero count makes scheduleBackoff send right away rather than wait.
        resetBackoff();
        scheduleBackoff();
    }

    void scheduleBackoff() {
        // cancel previous timer
        if (null != retryTimer) {
            retryTimer.dispose();
        }

        // The delay is failureCount squared times 10 seconds: 0 failures gives 0 (send now), 1
        // gives 10, 2 gives 40 and 3 gives 90.
        int delaySeconds = (int) Math.pow(failureCount, 2) * 10;
        if (delaySeconds > 0) {
            this.retryTimer = Observable.timer(delaySeconds, TimeUnit.SECONDS)
                    .subscribe((tick) -> this.onRetryTimeout((Long) tick));
        } else {
            requestInit();
        }
    }

    void resetBackoff() {
        failureCount = 0;

        if (null != retryTimer) {
            retryTimer.dispose();
            retryTimer = null;
        }
    }

    void scheduleDelayedRetry() {
        if (hasInitResult() || hasPendingRequest() || null != retryTimer) {
            return;
        }

        // After 200 ms on the main looper, retryIfIdle checks the same conditions again, because
        // state may have changed in the meantime.
        int delayMs = 200;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                retryIfIdle();
            }
        }, delayMs);
    }

    interface Callback {
        void onInitSuccess(AdCore result);
    }

}
