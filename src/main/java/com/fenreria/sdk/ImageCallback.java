/*
 * Listener for image data via onData and completion via onFinished.
 */
package com.fenreria.sdk;

public interface ImageCallback {
    void onData(Object data);

    void onFinished();
}
