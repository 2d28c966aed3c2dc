/*
 * Reports a collaboration failure with an error code, an optional description, and the data map
 * and cause handed to AdobeCSDKException. The shorter constructors pass null for whatever they
 * omit. getDescription falls back to a generic message that names the code, and getHttpStatusCode
 * reads the AdobeNetworkHTTPStatus entry from the inherited _data.
 */
package com.adobe.creativesdk.foundation.internal.collaboration;

import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;

import java.util.HashMap;

public class AdobeCollaborationException extends AdobeCSDKException {

    private final AdobeCollaborationErrorCode errorCode;
    private final String description;

    public AdobeCollaborationException(AdobeCollaborationErrorCode code, HashMap<String, Object> data, String errString, Exception e) {
        super(data,e);
        this.errorCode = code;
        this.description = errString;
    }

    public AdobeCollaborationException(AdobeCollaborationErrorCode errorCode, HashMap<String, Object> data, String errorDescription) {
        this(errorCode,data,errorDescription,null);
    }

    public AdobeCollaborationException(AdobeCollaborationErrorCode code) {
        this(code,null,null);
    }

    public AdobeCollaborationErrorCode getErrorCode() {
        return errorCode;
    }

    public String getDescription() {
        if (description == null) {
            // For example, with no description given, this text includes the code's enum name.
            return "Adobe Collaboration Error. Error code :" + errorCode;
        }
        return description;
    }

    public Integer getHttpStatusCode() {
        // Returns 0 when there is no data map or it has no AdobeNetworkHTTPStatus entry.
        return (_data != null && _data.containsKey("AdobeNetworkHTTPStatus")) ? (Integer) _data.get("AdobeNetworkHTTPStatus") : 0;
    }

}
