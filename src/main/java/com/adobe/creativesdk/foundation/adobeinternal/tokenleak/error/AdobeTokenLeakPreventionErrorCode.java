/*
 * Lists the kinds of failure that AdobeTokenLeakPreventionException reports through getErrorCode.
 */
package com.adobe.creativesdk.foundation.adobeinternal.tokenleak.error;

public enum AdobeTokenLeakPreventionErrorCode {
    APPLICATION_CONTEXT_MISSING,
    REQUEST_FAILED_BY_SERVER,
    SERVICE_NOT_RESPONDING,
    INVALID_ENDPOINT,
    INVALID_JSON,
    EMPTY_DOMAIN_LIST,
    EMPTY_RESPONSE,
    NO_CLOUD_SPECIFIED
}
