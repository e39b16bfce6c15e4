package com.fenreria.sdk;

import io.reactivex.rxjava3.disposables.Disposable;

/**
 * The Marker of an image load: cancelling it disposes the load's subscription.
 */
class DisposableMarker implements Marker {

    private final Disposable delegate;

    public DisposableMarker(Disposable delegate) {
        this.delegate = delegate;
    }

    @Override
    public void cancel() {
        // RxJava's dispose is idempotent, so cancelling twice is harmless.
        delegate.dispose();
    }
}
