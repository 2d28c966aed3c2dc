/*
 * Registers a download under id 7 and an upload under id 8 with the shared
 * AdobeUploadDownloadManager. It then runs AdobeCancelDownloadIntentService once with an intent
 * naming id 7 and checks that only the download handle is cancelled.
 */
package com.adobe.creativesdk.foundation.internal.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpTaskHandle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The notification's cancel action reaches the service, which stops the transfer it names and no other. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdobeCancelDownloadIntentServiceTest {

    @Test
    public void cancelsTheDownloadItIsToldAbout() {
        AdobeNetworkHttpTaskHandle download = new AdobeNetworkHttpTaskHandle();
        AdobeNetworkHttpTaskHandle upload = new AdobeNetworkHttpTaskHandle();
        AdobeUploadDownloadManager.getSharedInstance().addDownloadRequest(7, download);
        AdobeUploadDownloadManager.getSharedInstance().addUploadRequest(8, upload);

        // The service reads the request id from this extra. Id 8 belongs to the upload, so the
        // upload must stay running.
        Intent cancel = new Intent().putExtra("UPLOAD_DOWNLOAD_REQUEST_CANCELLATION_NOTIFICATION_ID", 7);
        // handleIntent runs the service's intent handling on the test thread, so both handles are
        // settled when the asserts run.
        Robolectric.buildIntentService(AdobeCancelDownloadIntentService.class, cancel).create().handleIntent();

        assertTrue(download.isCancelled());
        assertFalse(upload.isCancelled());
    }
}
