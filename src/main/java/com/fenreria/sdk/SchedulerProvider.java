/*
 * Supplies RxJava schedulers backed by one shared pool of five threads, created lazily and
 * recreated if it has been shut down. Every public method returns a scheduler over that same pool.
 */
package com.fenreria.sdk;

import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.core.Scheduler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class SchedulerProvider {
    private static volatile ExecutorService executor;

    private static ExecutorService getExecutor() {
        // Double-checked creation: the volatile field lets the unlocked check see a fully built
        // pool, and the second check inside the lock stops two threads from both creating one.
        if (executor == null || executor.isShutdown()) {
            synchronized (NetworkRequests.class) {
                if (executor == null || executor.isShutdown()) {
                    // Core and maximum size are both 5 and the queue is unbounded, so a sixth
                    // concurrent task waits in the queue. The keep-alive does not shrink the pool,
                    // since core threads do not time out by default.
                    executor = new ThreadPoolExecutor(5, 5, 60L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
                }
            }
        }
        return executor;
    }

    public static Scheduler getTaskHandle() {
        // Schedulers.from wraps the pool in a new Scheduler on each call, but all of them submit
        // to the same executor.
        return Schedulers.from(getExecutor());
    }

    /** The pool that network requests run on. */
    public static Scheduler networkScheduler() {
        return getTaskHandle();
    }

    public static Scheduler io() {
        return getTaskHandle();
    }
}
