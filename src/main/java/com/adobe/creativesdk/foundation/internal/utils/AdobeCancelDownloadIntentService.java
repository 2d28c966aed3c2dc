/*
 * An IntentService that, on its worker thread, reads a notification id from the intent extras and
 * asks the shared upload/download manager to cancel the matching request.
 */
package com.adobe.creativesdk.foundation.internal.utils;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

public class AdobeCancelDownloadIntentService extends IntentService {
    public AdobeCancelDownloadIntentService() {
        super("AdobeCancelDownloadIntentService");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        Bundle extras = intent.getExtras();
        int notificationId = extras.getInt("UPLOAD_DOWNLOAD_REQUEST_CANCELLATION_NOTIFICATION_ID");

        // The flag defaults to false, so an intent lacking it cancels a download.
        if (extras.getBoolean("UPLOAD_DOWNLOAD_REQUEST_CANCELLATION", false)) {
            AdobeUploadDownloadManager.getSharedInstance().cancelUploadRequest(notificationId);
        } else {
            AdobeUploadDownloadManager.getSharedInstance().cancelDownloadRequest(notificationId);
        }
    }
}
