/*
 * Carries an AIS failure as an error code plus a description, built either directly or from a
 * network exception whose response headers supply both. The network form reads x-adobe-status into
 * an AISErrorCode and x-adobe-status-message into the description, keeps the response, and exposes
 * the wrapped exception's retry interval.
 */
package com.adobe.creativesdk.foundation.paywall.ais.error;

import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpResponse;
import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;
import com.adobe.creativesdk.foundation.network.AdobeNetworkException;

import java.util.HashMap;

public class AISException extends AdobeCSDKException {
    private final String description;
    private final AISErrorCode errorCode;

    private AdobeNetworkException networkException;

    public AISException(AISErrorCode errorCode, String description, HashMap<String, Object> dataFields) {
        super(dataFields);
        this.errorCode = errorCode;
        this.description = description;
    }

    /**
     * Appends the server message to the caller's StringBuilder, so that builder changes as a side
     * effect: a prefix "Purchase failed: " becomes "Purchase failed: " followed by the message and
     * a space.
     */
    public AISException(AdobeNetworkException networkException, StringBuilder description) {
        super(networkException.getData(), networkException);
        String errorDescription = getErrorDescription(networkException);
        description.append(errorDescription);
        this.description = description.toString();
        this.errorCode = getErrorCodeFromNetworkException(networkException);
        this.networkException = networkException;
        if (networkException.getResponse() != null) {
            setResponse(networkException.getResponse());
        }
    }

    @Override
    public String getDescription() {
        return this.description;
    }

    public AISErrorCode getErrorCode() {
        return this.errorCode;
    }


    private String getErrorDescription(AdobeNetworkException networkException) {
        String description = "";
        AdobeNetworkHttpResponse response = networkException.getResponse();
        if (response != null) {
            description = response.getHeaderValueForKey("x-adobe-status-message");
        }
        // With no response or header this gives a single space, otherwise the message plus a
        // space, so the appended text always ends in a space.
        return (description != null) ? description.concat(" ") : " ";
    }

    private AISErrorCode getErrorCodeFromNetworkException(AdobeNetworkException networkException) {
        AISErrorCode errorCode = AISErrorCode.ErrorFromAISServer;
        AdobeNetworkHttpResponse response = networkException.getResponse();
        if (response != null) {
            String errorValue = response.getHeaderValueForKey("x-adobe-status");
            // A non-empty status header takes precedence even over a 503; an unknown value such as
            // "ERR_X" makes fromString return null, which is reset to ErrorFromAISServer below.
            if (errorValue != null && !errorValue.isEmpty()) {
                errorCode = AISErrorCode.fromString(errorValue);
            } else if(response.getStatusCode() == 503){
                errorCode = AISErrorCode.ServiceTemporarilyUnavailable;
            }
        }
        errorCode = (errorCode == null) ? AISErrorCode.ErrorFromAISServer : errorCode;
        return errorCode;
    }

    public AdobeNetworkException getNetworkException() {
        return networkException;
    }

    public String getRetryInterval()
    {
        // Stays empty when built with the first constructor, since networkException is then never
        // set.
        String retryInterval = "";
        if (networkException != null)
        {
            retryInterval = networkException.getRetryInterval();
        }
        return retryInterval;
    }
}
