/*
 * Cloud-level failure that carries one of two error codes, plus optional data passed on to
 * AdobeCSDKException.
 */
package com.adobe.creativesdk.foundation.adobeinternal.cloud;

import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;

import java.util.HashMap;

/** A cloud could not be found or used. */
public class AdobeCloudException extends AdobeCSDKException {
    public enum AdobeCloudErrorCode {
        AdobeCloudErrorNoCloudSpecified,
        AdobeCloudErrorOffline
    }

    private final AdobeCloudErrorCode errorCode;

    public AdobeCloudException(AdobeCloudErrorCode errorCode, HashMap<String, Object> data) {
        super(data);
        this.errorCode = errorCode;
    }

    public AdobeCloudErrorCode getErrorCode() {
        return errorCode;
    }

    /**
     * The description is only the enum constant's name, for example "AdobeCloudErrorOffline".
     */
    @Override
    public String getDescription() {
        return errorCode.name();
    }
}
