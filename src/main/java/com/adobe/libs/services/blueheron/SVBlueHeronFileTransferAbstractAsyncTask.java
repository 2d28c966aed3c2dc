/*
 * Base class for cloud file transfer tasks, built on the general file transfer task. It cancels
 * itself before starting if there is no cloud cache directory. In the background it runs the
 * parent work and then, for modal tasks, blocks while the activity is stopped. Its failure helpers
 * record the result, HTTP status and error code, and on a 403 status they make a synchronous
 * storage-limits call to report a full quota or a revoked encryption key instead of a plain
 * failure.
 */
package com.adobe.libs.services.blueheron;

import android.app.Application;

import com.adobe.dcapilibrary.dcapi.DCErrorBodyUtils;
import com.adobe.dcapilibrary.dcapi.client.user.builder.DCGetUserStorageDocumentCloudInitBuilder;
import com.adobe.dcapilibrary.dcapi.model.DCAPIBaseResponse;
import com.adobe.dcapilibrary.dcapi.model.error.DCErrorV1;
import com.adobe.dcapilibrary.dcapi.model.user.getUserLimitsStorageDocumentCloud.DCUserLimitsStorageDocumentCloudV1;
import com.adobe.libs.buildingblocks.utils.BBLogUtils;
import com.adobe.libs.dcnetworkingandroid.ServiceThrottledException;
import com.adobe.libs.services.auth.SVServicesAccount;
import com.adobe.libs.services.utils.SVConstants;
import com.adobe.libs.services.utils.SVDCApiClientHelper;
import com.adobe.libs.services.utils.SVUtils;

import java.io.IOException;

public abstract class SVBlueHeronFileTransferAbstractAsyncTask extends SVFileTransferAbstractAsyncTask
{
    public static interface SVBHFileUpdateTaskCompletionListener
    {
        public void onTaskCompletion();
    }

    protected SVBHFileUpdateTaskCompletionListener mTaskCompletionListener;

    public SVBlueHeronFileTransferAbstractAsyncTask(final Application application, final String srcFileId, final String newFileName, final boolean isModal)
    {
        super(application, srcFileId, newFileName, isModal);
    }

    public SVBlueHeronFileTransferAbstractAsyncTask(Application application, final String srcFileId, final String newFileName, final boolean isModal,
                                                    final String fromFolderId, final String toFolderId)
    {
        super(application, srcFileId, newFileName, isModal, fromFolderId, toFolderId);
    }

    @Override
    protected void onPreExecute()
    {
        // Without a cloud cache directory there is nowhere to put transferred files, so the task
        // is cancelled and the parent's pre-execute step is skipped.
        if(SVUtils.getCloudCacheDir() == null)
        {
            cancel(true);
            return;
        }
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(final Void... param)
    {
        super.doInBackground(param);

        if(isModal())
        {
            // A modal task must not finish while its activity is stopped, so this thread parks
            // until the activity resumes; a task that is already cancelled skips the wait.
            if(isActivityStopped() && !isCancelled())
            {
                synchronized (this) {
                    // wait() returns only on notify, notifyAll or interruption, so the loop checks
                    // the stopped state again after each wake-up, and an interruption is swallowed
                    // so the thread keeps waiting.
                    while(isActivityStopped())
                    {
                        try {
                            wait();
                        } catch(InterruptedException e) { /* nothing to do here */}
                    }
                }
            }
        }

        return null;
    }

    @Override
    protected void handleExecuteException(final Exception e)
    {
        BBLogUtils.logException("API call failed", e);
        // Uses whatever status code is already recorded, so only a failure already stored as 403
        // triggers the storage check.
        checkStorageLimit();
    }

    protected void setFailureResult(DCAPIBaseResponse response)
    {
        setFailureResult(response.getResponseCode(), response.getErrorBody(), response.getRetryAfterHeader());
    }

    protected void setFailureResult(Integer statusCode, String errorBody, String retryAfterHeader)
    {

        String errorMessage = "";

        DCErrorV1 dcError =  DCErrorBodyUtils.convertToDCError(errorBody);

        // Starts as a generic failure; the 429 branch and the storage check below may narrow it.
        mResult = SVConstants.CLOUD_TASK_RESULT.FAILURE;
        mStatusCode = statusCode;
        mRetryAfterHeader = retryAfterHeader;

        if (statusCode == 429)
        {
            mErrorCode = String.valueOf(429);
            mResult = SVConstants.CLOUD_TASK_RESULT.SERVICE_THROTTLED;
        }

        // An error code parsed from the body replaces the "429" code set above, but the
        // SERVICE_THROTTLED result stays.
        if (dcError != null && dcError.getError() != null)
        {
            mErrorCode = dcError.getError().getCode();
            errorMessage = dcError.getError().getMessage();
        }

        // Must run after mStatusCode is assigned, because the check reads that field.
        checkStorageLimit();
        BBLogUtils.logWithTag("Exception in Call", "code = " + mErrorCode + ":" + "message = " + errorMessage);
        SVUtils.logit("code = " + mErrorCode + ":" + "message = " + errorMessage);
    }

    // on 403, query the remaining storage to tell a full quota from a revoked encryption key
    private void checkStorageLimit() {
        if (mStatusCode == 403) {
            try {
                DCUserLimitsStorageDocumentCloudV1 storageLimits = SVDCApiClientHelper.getInstance().getDCAPIClient()
                        .getUserOperations().getLimitsStorageDocumentCloud()
                        .callSync(new DCGetUserStorageDocumentCloudInitBuilder(), null);
                // No storage left means QUOTA_EXCEEDED; otherwise the key status is refreshed, and
                // a disabled key means ENCRYPTION_KEY_REVOKED; if neither applies, the earlier
                // result is kept.
                if (storageLimits.getStorageRemaining() <= 0.0) {
                    mResult = SVConstants.CLOUD_TASK_RESULT.QUOTA_EXCEEDED;
                }
                else
                {
                    SVUtils.updateEncryptionKeyStatus();
                    if (!SVServicesAccount.getInstance().isEncryptionKeyStatusEnabled())
                    {
                        mResult = SVConstants.CLOUD_TASK_RESULT.ENCRYPTION_KEY_REVOKED;
                    }
                }
            } catch (IOException | ServiceThrottledException e) {
                // If the limits call fails, the result stays as it was set before the check.
                BBLogUtils.logFlow("GET_USERS_ME_QUOTAS_STORAGE failed with exception : " + e);
            }
        }
    }



    protected void setStatusAndErrorCode(final Integer statusCode, final String errorCode)
    {
        mResult = SVConstants.CLOUD_TASK_RESULT.FAILURE;
        // Null inputs become the fallbacks "Error" and -1, so callers never see a null error code
        // or status.
        mErrorCode = errorCode != null ? errorCode : "Error";
        mStatusCode = statusCode != null ? statusCode : -1;
    }
}
