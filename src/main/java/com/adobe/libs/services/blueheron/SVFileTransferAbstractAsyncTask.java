/*
 * Base class for background file transfers. doInBackground first checks connectivity, then runs
 * the subclass's executeTask. It turns any exception into a CLOUD_TASK_RESULT plus a status code
 * and an error code, which subclasses read afterwards. For modal tasks, onPreExecute registers two
 * local broadcast receivers that lower or raise the worker thread's priority and flip a
 * synchronized stopped flag, and onPostExecute or onCancelled unregisters them under the same
 * condition. Subclasses report progress through broadcastUpdate, which tags each update with the
 * current absolute path, and they can change that path or the file ID mid-transfer.
 */
package com.adobe.libs.services.blueheron;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.adobe.libs.buildingblocks.utils.BBAsyncTask;
import com.adobe.libs.buildingblocks.utils.BBNetworkUtils;
import com.adobe.libs.dcnetworkingandroid.ServiceThrottledException;
import com.adobe.libs.services.SVCloudNetworkManager;
import com.adobe.libs.services.utils.SVConstants;
import com.adobe.libs.services.utils.SVUtils;

import java.io.FileNotFoundException;
import java.net.SocketTimeoutException;

import org.apache.http.client.methods.HttpRequestBase;

public abstract class SVFileTransferAbstractAsyncTask extends BBAsyncTask<Void, Integer, Void> {
    public static final int NOTIFICATION_ID = 1;

    //File url transfer errors
    public static final String NETWORK_TIMED_OUT = "TimeOut";
    /**
     * Stored in mErrorCode when executeTask throws FileNotFoundException; NETWORK_TIMED_OUT above
     * is stored on SocketTimeoutException.
     */
    public static final String OBJECT_NOT_FOUND = "ObjectNotFound";

    /**
     * Shared by all instances and advanced only by getNotificationID; starting at 2 keeps
     * per-transfer IDs apart from NOTIFICATION_ID.
     */
    private static int sURLDownloadNotificationId = 2;

    protected String mFileUri;

    private String mFormat;
    private String mLocale;
    protected Application mApplication;

    /**
     * -1 means no HTTP status is known; the generic exception handler in doInBackground treats -1
     * as offline rather than as a server failure.
     */
    protected int mStatusCode = -1;
    protected String mErrorCode = "";
    protected String mRetryAfterHeader = "";

    protected SVConstants.CLOUD_TASK_RESULT mResult;

    protected HttpRequestBase mHttpRequest;

    protected String mFileID;

    protected String mFilePathAbsolute;
    protected String mOriginalFilePath;

    /**
     * Set only for modal tasks, to the thread running doInBackground, so the receivers can change
     * its priority; it stays null until that work starts.
     */
    protected Thread mThread = null;
    /**
     * Read and written only through the synchronized accessors below, so every access is guarded
     * by this instance's monitor.
     */
    private boolean mActivityStopped = false;

    private boolean mIsModal;

    /**
     * Registered only for modal tasks; on the stop broadcast it drops the worker to normal
     * priority and marks the activity stopped.
     */
    private BroadcastReceiver broadcastReceiver_stop = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mThread != null) {
                mThread.setPriority(Thread.NORM_PRIORITY);
            }
            setActivityStopped(true);
        }
    };

    /**
     * Counterpart of the stop receiver: it restores maximum priority and clears the stopped flag.
     */
    private BroadcastReceiver broadcastReceiver_restart = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mThread != null) {
                mThread.setPriority(Thread.MAX_PRIORITY);
            }

            setActivityStopped(false);
        }
    };

    protected void updateFilePath(String filePathAbsolute) {
        mFilePathAbsolute = filePathAbsolute;
    }

    protected void updateFileID(String newFileID) {
        mFileID = newFileID;
    }

    public String getFileID() {
        return mFileID;
    }

    /**
     * Sent as a local broadcast, so only receivers inside this app see it. The absolute path
     * serves as the identifier, so after updateFilePath, listeners keyed by the old path no longer
     * match. Nothing is sent when mApplication is null.
     */
    protected void broadcastUpdate(int unique_task_key, int progress, int fileTransferState) {
        if (mApplication != null) {
            Intent intent = new Intent("com.adobe.libs.services.ARFileTransferService.ProgressUpdate");
            intent.putExtra("PROGRESS_UPDATED_key", progress);
            intent.putExtra("FILE_TRANSFER_STATE_key", fileTransferState);
            intent.putExtra("file_progress_unique_identifier", mFilePathAbsolute);
            intent.putExtra("unique_task_key", unique_task_key);
            LocalBroadcastManager.getInstance(mApplication).sendBroadcast(intent);
        }
    }

    /**
     * mOriginalFilePath keeps the starting path even after updateFilePath changes
     * mFilePathAbsolute.
     */
    public SVFileTransferAbstractAsyncTask(Application application, String filePath, String fileID,
            boolean isModal) {
        super();

        mApplication = application;
        mFilePathAbsolute = filePath;
        mOriginalFilePath = filePath;
        mFileID = fileID;
        mIsModal = isModal;
    }

    public SVFileTransferAbstractAsyncTask(Application application, String filePath, String fileID,
            boolean isModal, String format, String locale) {
        this(application, filePath, fileID, isModal);
        mFormat = format;
        mLocale = locale;
    }

    protected boolean isModal() {
        return mIsModal;
    }

    protected String getFormat() {
        return mFormat;
    }

    protected String getLocale() {
        return mLocale;
    }

    protected synchronized boolean isActivityStopped() {
        return mActivityStopped;
    }

    /**
     * notify wakes one thread waiting on this instance's monitor so it can recheck the flag; it
     * has to run inside this synchronized method or it throws IllegalMonitorStateException.
     */
    private synchronized void setActivityStopped(boolean stopped) {
        this.mActivityStopped = stopped;
        notify();
    }

    /**
     * Synchronized on the class so concurrent tasks never get the same ID: the first call returns
     * 2, the next 3, and so on.
     */
    protected static synchronized int getNotificationID() {
        int idx = sURLDownloadNotificationId;
        sURLDownloadNotificationId++;
        return idx;
    }

    protected abstract void executeTask() throws Exception;

    /**
     * Called only for exceptions that reach the generic handler, after mStatusCode, mErrorCode and
     * mResult have been set.
     */
    protected abstract void handleExecuteException(Exception e);

    @Override
    protected void onPreExecute() {
        // Reset to SUCCESS before each run, so a run that throws nothing reports success.
        mResult = SVConstants.CLOUD_TASK_RESULT.SUCCESS;
        if (isModal() && mApplication != null) {
            LocalBroadcastManager.getInstance(mApplication).registerReceiver(broadcastReceiver_stop,
                    new IntentFilter("com.adobe.libs.services.ARFileTransferService.onStop"));
            LocalBroadcastManager.getInstance(mApplication).registerReceiver(
                    broadcastReceiver_restart, new IntentFilter("com.adobe.libs.services.ARFileTransferService.onRestart"));
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        SVUtils.logit(mFilePathAbsolute + " transfer cancelled");

        if (isModal() && mApplication != null) {
            LocalBroadcastManager.getInstance(mApplication).unregisterReceiver(broadcastReceiver_stop);
            LocalBroadcastManager.getInstance(mApplication).unregisterReceiver(
                    broadcastReceiver_restart);
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Without an application no connectivity check is possible, so a null one is reported as
        // OFFLINE and executeTask is never called.
        if (mApplication == null || !BBNetworkUtils.isNetworkAvailable(mApplication)) {
            mResult = SVConstants.CLOUD_TASK_RESULT.OFFLINE;
        } else {
            try {
                if (isModal()) {
                    //Modal transfers run this thread at the highest priority.
                    mThread = Thread.currentThread();
                    mThread.setPriority(Thread.MAX_PRIORITY);
                }

                executeTask();

            } catch (ServiceThrottledException ste) {
                // Throttling is recorded as status 429 together with the Retry-After header value,
                // so callers can delay a retry.
                mResult = SVConstants.CLOUD_TASK_RESULT.SERVICE_THROTTLED;
                mStatusCode = 429;
                mErrorCode = String.valueOf(429);
                mRetryAfterHeader = ste.getRetryAfterHeader();
            } catch (SocketTimeoutException soe) {
                mResult = SVConstants.CLOUD_TASK_RESULT.OFFLINE;
                mErrorCode = NETWORK_TIMED_OUT;
            } catch (FileNotFoundException fe) {
                SVUtils.logit(fe.getMessage());
                mResult = SVConstants.CLOUD_TASK_RESULT.FAILURE;
                mErrorCode = OBJECT_NOT_FOUND;
            } catch (SVFileDownloadException e) {
                SVUtils.logit(e.getMessage());
                mResult = SVConstants.CLOUD_TASK_RESULT.FAILURE;
            } catch (Exception e) {
                // The status comes from the exception: -1 means offline and any other value means
                // failure. For example, an exception that yields 500 gives FAILURE, while one from
                // which no status is found gives -1 and so OFFLINE.
                SVUtils.logit(e.getMessage());
                mStatusCode = SVCloudNetworkManager.getStatusCodeFromException(e);
                mErrorCode = SVCloudNetworkManager.getErrorCodeFromException(e);

                if (mStatusCode == -1) {
                    mResult = SVConstants.CLOUD_TASK_RESULT.OFFLINE;
                } else {
                    mResult = SVConstants.CLOUD_TASK_RESULT.FAILURE;
                }

                // A message of exactly "low memory" overrides either result with LOW_MEMORY.
                if (e.getMessage() != null && e.getMessage().equals("low memory")) {
                    mResult = SVConstants.CLOUD_TASK_RESULT.LOW_MEMORY;
                }

                handleExecuteException(e);
            }
        }

        // If the stop broadcast arrived while the transfer ran, the thread is left at normal
        // priority, so the maximum priority set earlier does not outlive the stop.
        if (isModal() && isActivityStopped() && !isCancelled() && mThread != null) {
            mThread.setPriority(Thread.NORM_PRIORITY);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void input) {
        if (isModal()) {
            if (mApplication != null) {
                LocalBroadcastManager.getInstance(mApplication).unregisterReceiver(broadcastReceiver_stop);
                LocalBroadcastManager.getInstance(mApplication).unregisterReceiver(
                        broadcastReceiver_restart);
            }
        }
    }

    protected abstract String getSystemNotificationMsg(SVConstants.CLOUD_TASK_RESULT result);
}
