/*
 * Lazily created shared scheduled executor with one core thread; tasks rejected after shutdown are
 * dropped silently by DiscardPolicy instead of throwing.
 */
package com.fenreria.sdk;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;

final class SingleThreadScheduler extends ScheduledThreadPoolExecutor {

    /**
     * The holder is initialized on the first getInstance call, so the instance is built once,
     * lazily.
     */
    private abstract static class InstanceHolder {
        private static final SingleThreadScheduler instance = new SingleThreadScheduler();
    }

    private SingleThreadScheduler() {
        super(1, new ThreadPoolExecutor.DiscardPolicy());
    }

    static SingleThreadScheduler getInstance() {
        return InstanceHolder.instance;
    }
}
