/*
 * Exception that carries an AppStoreError kind and its own description text; the parent is built
 * with null, so getDescription is overridden to return the text kept here.
 */
package com.adobe.creativesdk.foundation.paywall.appstore.errors;

import com.adobe.creativesdk.foundation.internal.utils.AdobeCSDKException;

public class AppStoreException extends AdobeCSDKException {

    private final AppStoreError appStoreError;
    private final String description;

    public AppStoreException(AppStoreError appStoreError, String description){
        super(null);
        this.appStoreError = appStoreError;
        this.description = description;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public AppStoreError getErrorCode() {
        return appStoreError;
    }
}
