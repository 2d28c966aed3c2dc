/*
 * Pairs an error code with the superclass's data map, cause and response. AdobeNetworkHttpService
 * builds one for each non-2xx answer (BadRequest, with the status in data), each transport failure
 * (NetworkFailure, with the cause) and each cancellation (Cancelled).
 */
package com.adobe.creativesdk.foundation.network;

import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpResponse;
import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;

import java.util.HashMap;

/** A request that did not end with a 2xx answer; the response, when there was one, goes with it. */
public class AdobeNetworkException extends AdobeCSDKException {

    public enum AdobeNetworkErrorCode {
        AdobeNetworkErrorBadRequest,
        AdobeNetworkErrorOffline,
        AdobeNetworkErrorCancelled,
        AdobeNetworkErrorNetworkFailure,
        AdobeNetworkErrorServiceDisconnected
    }

    /**
     * The data-map key under which the HTTP status is stored.
     */
    public static final String AdobeNetworkHTTPStatus = "AdobeNetworkHTTPStatus";

    private final AdobeNetworkErrorCode errorCode;

    public AdobeNetworkException(AdobeNetworkErrorCode errorCode) {
        this(errorCode, null, null);
    }

    public AdobeNetworkException(AdobeNetworkErrorCode errorCode, HashMap<String, Object> data, Exception cause) {
        super(data, cause);
        this.errorCode = errorCode;
    }

    public AdobeNetworkErrorCode getErrorCode() {
        return errorCode;
    }

    /** The HTTP status of the answer, 0 without one. */
    public Integer getStatusCode() {
        // The attached response's status wins. Failing that, the Integer stored under
        // AdobeNetworkHTTPStatus is used, so errors built without a response still report a
        // status.
        if (getResponse() != null) {
            return getResponse().getStatusCode();
        }
        Object status = _data != null ? _data.get(AdobeNetworkHTTPStatus) : null;
        return status instanceof Integer ? (Integer) status : 0;
    }

    /** The server's retry-after value, "" without one. */
    public String getRetryInterval() {
        // Returns the header's raw text as the server wrote it.
        String value = getResponse() != null ? getResponse().getHeaderValueForKey("retry-after") : null;
        return value != null ? value : "";
    }

    @Override
    public String getDescription() {
        // A 404 answer gives "AdobeNetworkErrorBadRequest HTTP 404"; a failed connection gives
        // NetworkFailure's name followed by the cause's message.
        StringBuilder description = new StringBuilder(errorCode.name());
        if (getResponse() != null) {
            description.append(" HTTP ").append(getResponse().getStatusCode());
        }
        if (getCause() != null) {
            description.append(" ").append(getCause().getMessage());
        }
        return description.toString();
    }
}
