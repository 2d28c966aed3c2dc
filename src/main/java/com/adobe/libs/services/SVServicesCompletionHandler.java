package com.adobe.libs.services;

import com.adobe.libs.services.utils.SVServicesWebViewUtil;

/**
 *
 *  Interface class for managing the callBack for Success and Failure
 *
 */
public interface SVServicesCompletionHandler
{
    void onSuccess();

    /**
     * Failures carry both a message and a web view error category.
     */
    void onFailure(String message, SVServicesWebViewUtil.ServicesWebViewErrorType errorType);
}
