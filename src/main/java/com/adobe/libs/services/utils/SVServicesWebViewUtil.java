/*
 * Declares only an enum naming three services web-view error kinds.
 */
package com.adobe.libs.services.utils;

public class SVServicesWebViewUtil {

    public enum ServicesWebViewErrorType {
        PURCHASE_NOT_ALLOWED,
        FATAL_ERROR,
        DEFAULT
    }
}
