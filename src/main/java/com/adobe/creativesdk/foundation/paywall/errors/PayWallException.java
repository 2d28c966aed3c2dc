package com.adobe.creativesdk.foundation.paywall.errors;

import com.adobe.creativesdk.foundation.internal.ngl.AdobeNextGenerationLicensingErrorCode;
import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;
import com.adobe.creativesdk.foundation.paywall.ais.error.AISErrorCode;
import com.adobe.creativesdk.foundation.paywall.appstore.errors.AppStoreError;

import java.util.HashMap;

/**
 * This represents a subscription exception class. It provides the
 * {@link PayWallError} and description for the exception.
 */
public class PayWallException extends AdobeCSDKException {

    /**
     * Type of exception
     * {@link PayWallError}
     */
    private final PayWallError error;

    /**
     * Human readable description
     */
    private final String description;

    /**
     * The constructor used sets at most one of these three codes, and the other two stay null. The
     * three-argument constructor leaves all three null, so check the getter that matches the
     * source before reading it.
     */
    private AdobeNextGenerationLicensingErrorCode nglError;

    private AISErrorCode aisError;

    private AppStoreError appStoreError;

    public PayWallException(final PayWallError error, final AISErrorCode aisError, final String description, final HashMap<String, Object> errorMsgMap) {
        super(errorMsgMap);
        this.error = error;
        this.description = description;
        this.aisError = aisError;
    }

    public PayWallException(final PayWallError error, final AdobeNextGenerationLicensingErrorCode nglLicensingErrorCode, final String description, final HashMap<String, Object> errorMsgMap) {
        super(errorMsgMap);
        this.error = error;
        this.description = description;
        this.nglError = nglLicensingErrorCode;
    }

    public PayWallException(final PayWallError error, final AppStoreError appStoreError, final String description, final HashMap<String, Object> errorMsgMap) {
        super(errorMsgMap);
        this.error = error;
        this.description = description;
        this.appStoreError = appStoreError;
    }

    /**
     * Construct a new instance of PayWallException.
     *
     * @param error       The class of error that occured.
     * @param description Description/Message for the error.
     * @param errorMsgMap Extended information for the exception/error
     */
    public PayWallException(final PayWallError error, final String description, final HashMap<String, Object> errorMsgMap) {
        super(errorMsgMap);
        this.error = error;
        this.description = description;
    }

    /**
     * Same as the NGL constructor above, but also passes the underlying exception on to
     * AdobeCSDKException with the message map.
     */
    public PayWallException(final PayWallError error, final AdobeNextGenerationLicensingErrorCode nglLicensingErrorCode, final String description, final HashMap<String, Object> errorMsgMap, final Exception throwable) {
        super(errorMsgMap, throwable);
        this.error = error;
        this.description = description;
        this.nglError = nglLicensingErrorCode;
    }

    /**
     * Get description/message for the exception
     */
    @Override
    public String getDescription() {
        return description;
    }

    /**
     * Get {@link PayWallError}
     *
     * @return {@link PayWallError} for the exception
     */
    public PayWallError getError() {

        return error;
    }

    /**
     * Non-null only when the AIS constructor was used.
     */
    public AISErrorCode getAISError() {
        return aisError;
    }

    public AdobeNextGenerationLicensingErrorCode getNGLError() {
        return nglError;
    }

    public AppStoreError getAppStoreError() {
        return appStoreError;
    }
}
