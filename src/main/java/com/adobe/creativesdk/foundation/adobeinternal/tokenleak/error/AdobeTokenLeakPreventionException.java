/*
 * Reports a token leak prevention failure as a typed error code plus a free-text description, both
 * fixed at construction.
 */
package com.adobe.creativesdk.foundation.adobeinternal.tokenleak.error;

import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;

public class AdobeTokenLeakPreventionException extends AdobeCSDKException {
    private final AdobeTokenLeakPreventionErrorCode errorCode;
    private final String description;

    public AdobeTokenLeakPreventionException(AdobeTokenLeakPreventionErrorCode errorCode, String description) {
        // The base class is given null, so the description is held only here, and getDescription
        // is overridden to return it.
        super(null);
        this.errorCode = errorCode;
        this.description = description;
    }
    @Override
    public String getDescription() {
        return this.description;
    }

    public AdobeTokenLeakPreventionErrorCode getErrorCode() {
        return this.errorCode;
    }
}
