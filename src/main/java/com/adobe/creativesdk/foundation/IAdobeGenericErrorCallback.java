/*
 * A listener that receives an operation's failure, typed as E.
 */
package com.adobe.creativesdk.foundation;

public interface IAdobeGenericErrorCallback<E> {
    void onError(E error);
}
