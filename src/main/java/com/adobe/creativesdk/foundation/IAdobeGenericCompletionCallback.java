/*
 * A listener that receives an asynchronous operation's result, typed T.
 */
package com.adobe.creativesdk.foundation;

public interface IAdobeGenericCompletionCallback<T> {
    void onCompletion(T result);
}
