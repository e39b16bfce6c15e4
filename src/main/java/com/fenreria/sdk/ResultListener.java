/*
 * Callback that receives either the data or an error code, message and source.
 */
package com.fenreria.sdk;

public interface ResultListener<T> {
    public void onResult(T data);
    public void onError(int code, String msg, String from);
}
