/*
 * Two callbacks that a RestApi call reports to, each carrying a result of type T.
 */
package com.welrenex.molpaysdk.net;

/**
 * Receives the outcome of a RestApi call on the main thread.
 */
public interface ResultCallback<T> {
    void onSuccess(T result);

    void onFail(T result);
}
