/*
 * Keeps two independent id-to-handle maps, so an upload and a download may share a notification
 * id. The add methods register a running transfer, and the cancel methods remove it and stop it.
 */
package com.adobe.creativesdk.foundation.internal.utils;

import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpTaskHandle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The transfers that show a notification, by notification id, so that the notification's cancel action
 * (AdobeCancelDownloadIntentService) can stop them.
 */
public class AdobeUploadDownloadManager {
    private static AdobeUploadDownloadManager sInstance;
    private final Map<Integer, AdobeNetworkHttpTaskHandle> mUploads = new ConcurrentHashMap<>();
    private final Map<Integer, AdobeNetworkHttpTaskHandle> mDownloads = new ConcurrentHashMap<>();

    /**
     * Created on first use; synchronized so that concurrent first callers share one instance.
     */
    public static synchronized AdobeUploadDownloadManager getSharedInstance() {
        if (sInstance == null) {
            sInstance = new AdobeUploadDownloadManager();
        }
        return sInstance;
    }

    public void addUploadRequest(int notificationId, AdobeNetworkHttpTaskHandle handle) {
        // An existing handle for the id is replaced without being cancelled. A null handle makes
        // ConcurrentHashMap throw.
        mUploads.put(notificationId, handle);
    }

    public void addDownloadRequest(int notificationId, AdobeNetworkHttpTaskHandle handle) {
        mDownloads.put(notificationId, handle);
    }

    public void cancelUploadRequest(int notificationId) {
        // Removing first makes a repeated or unknown cancel do nothing.
        cancel(mUploads.remove(notificationId));
    }

    public void cancelDownloadRequest(int notificationId) {
        cancel(mDownloads.remove(notificationId));
    }

    private static void cancel(AdobeNetworkHttpTaskHandle handle) {
        if (handle != null) {
            handle.cancel();
        }
    }
}
