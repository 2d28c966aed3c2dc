/*
 * Runs an export whose source and destination are external storage providers, in three steps
 * inside executeTask. First it imports the source file through SVImportAssetOperation and points
 * mFileUri at the imported asset. Then it runs the inherited export. Only if that export left a
 * SUCCESS result does it send mFileID to the destination folder with SVExportAssetOperation. A
 * failure at any step records a status and error code and stops the sequence, and the final
 * successful response is handed to parseExportAssetResponse.
 */
package com.adobe.libs.services.epdf;

import android.app.Application;

import com.adobe.dcapilibrary.dcapi.model.job.getStatusAPIResponse.DCAPIGetStatusResponse;
import com.adobe.libs.dcnetworkingandroid.ServiceThrottledException;
import com.adobe.libs.services.cpdf.SVCPDFOptions;
import com.adobe.libs.services.exportAsset.SVExportAssetOperation;
import com.adobe.libs.services.importAsset.SVImportAssetOperation;
import com.adobe.libs.services.utils.SVConstants;

import java.io.IOException;

public abstract class SVExportPDFConnectorAsyncTask extends SVExportPDFAsyncTask
{
    public SVExportPDFConnectorAsyncTask(final Application app, final String sourcePath, final String assetID, final String assetName, final String extension, final boolean renameReplaceExisting, final SVCPDFOptions options, final long timeOut)
    {
        super(app, sourcePath, assetID, assetName, extension, renameReplaceExisting, options, timeOut);
    }

    @Override
    public void executeTask() throws IOException, ServiceThrottledException
    {
        final DCAPIGetStatusResponse resp = SVImportAssetOperation.importAsset(mCPDFOptions.mAssetSpec.mSource, mCPDFOptions.mExternalProviderName, mCPDFOptions.mExternalFilePath, mConnectorAccessToken);

        // The import counts as done only when the response exists, reports success and has status
        // DONE. A successful call that has not reached DONE records the error status and code from
        // its body, a failed call goes to setFailureResult, and a null response records status -1.
        if (resp == null || !resp.isSuccessful() || !resp.getStatus().equals(com.adobe.dcapilibrary.dcapi.model.job.getStatusAPIResponse.Status.DONE))
        {
            if (resp != null && resp.isSuccessful())
                setStatusAndErrorCode(resp.getError().getStatus(), resp.getError().getCode());
            else if (resp != null)
            {
                setFailureResult(resp);
            }
            else
            {
                setStatusAndErrorCode(-1, "Error");
            }
            return;
        }
        // Setting mFileUri makes the inherited exportPDFFile address the imported asset by URI
        // instead of by mFileID.
        mFileUri = resp.getAssetResult().getUri();

        super.executeTask();

        // mResult is set by the inherited export; on any result other than SUCCESS, the upload to
        // the destination is skipped.
        if (!mResult.equals(SVConstants.CLOUD_TASK_RESULT.SUCCESS))
            return;

        final DCAPIGetStatusResponse resp1 = SVExportAssetOperation.exportAsset(mFileID, mCPDFOptions.mDestinationFolderID, mCPDFOptions.mExternalProviderName, mCPDFOptions.mExternalFilePath, mConnectorAccessToken);

        if (!resp1.isSuccessful() || !resp1.getStatus().equals(com.adobe.dcapilibrary.dcapi.model.job.getStatusAPIResponse.Status.DONE))
        {
            if (resp1.isSuccessful())
                setStatusAndErrorCode(resp1.getError().getStatus(), resp1.getError().getCode());
            else if (!resp1.isSuccessful())
            {
                setFailureResult(resp1);
            }
            return;
        }

        parseExportAssetResponse(mCPDFOptions.mExternalProviderName, mCPDFOptions.mAssetSpec.mSource, resp1.getAssetResult().getName(), resp1.getAssetResult().getId(), null, null);
    }
}
