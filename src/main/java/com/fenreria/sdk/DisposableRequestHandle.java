package com.fenreria.sdk;

import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Cancels a request by disposing its Rx subscription.
 */
class DisposableRequestHandle implements RequestHandle {
    private final Disposable disposable;

    DisposableRequestHandle(Disposable disposable) {
        this.disposable = disposable;
    }

    @Override
    public void cancel() {
        // Disposing stops further delivery; a repeat cancel does nothing.
        disposable.dispose();
    }
}
