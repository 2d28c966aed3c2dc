/*
 * Splits an outcome into a success typed by E and a failure carried as a DCError.
 */
package com.adobe.dcapilibrary.dcapi;

/** Receives the outcome of an asynchronous DC API call. */
public interface DCAPIResponseHandler<E> {
    void onSuccess(E response);

    void onError(DCError error);
}
