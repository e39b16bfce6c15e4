package com.fenreria.sdk;

/**
 * Adapts a disposable observer to the Cancellable interface.
 */
class DelegatingAdapter implements Cancellable {

    private final Observers.DisposableObserver delegate;

    public DelegatingAdapter(Observers.DisposableObserver delegate) {
        this.delegate = delegate;
    }
}
