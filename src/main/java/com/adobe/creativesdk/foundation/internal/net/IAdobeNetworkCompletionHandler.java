package com.adobe.creativesdk.foundation.internal.net;

import com.adobe.creativesdk.foundation.network.AdobeNetworkException;

/** Told once per request: onSuccess for a 2xx answer, onError for anything else. */
public interface IAdobeNetworkCompletionHandler {
    void onSuccess(AdobeNetworkHttpResponse response);

    void onError(AdobeNetworkException exception);
}
