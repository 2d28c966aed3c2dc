/*
 * Callback that receives an auth request's outcome, either as a typed result or as a typed error.
 */
package com.adobe.creativesdk.foundation.adobeinternal.auth;

/**
 * The outcome of an auth request: a value or an error.
 */
public interface IAdobeAuthManagerCallback<T, E> {
    void onSuccess(T result);

    void onError(E error);
}
