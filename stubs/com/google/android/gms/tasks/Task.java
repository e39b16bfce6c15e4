// Stand-in for Play services Tasks (not served): a finished task; its listeners are called on the main looper.
package com.google.android.gms.tasks;

import android.app.Activity;

import standins.StandIns;

public class Task<T> {
    private final Exception exception;

    public Task(Exception exception) {
        this.exception = exception;
    }

    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        // Ignores the activity; Play services drops such listeners when it stops.
        StandIns.post(() -> listener.onComplete(this));
        return this;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public Exception getException() {
        return exception;
    }
}
