/*
 * Extends the protect task to files held by an external storage provider: it imports the file into
 * the DC service, protects the imported copy through the parent flow, and on success exports the
 * result to the provider's destination folder. The import's URI goes into mFileUri before
 * super.executeTask, which is how the parent's request picks up the imported asset. Failing steps
 * record a status and error code instead of throwing, and mCPDFOptions with its asset spec must be
 * non-null because they are read at once.
 */
package com.adobe.libs.services.protect;

import android.app.Application;

import com.adobe.dcapilibrary.dcapi.model.job.getStatusAPIResponse.DCAPIGetStatusResponse;
import com.adobe.dcapilibrary.dcapi.model.job.getStatusAPIResponse.Status;
import com.adobe.libs.dcnetworkingandroid.ServiceThrottledException;
import com.adobe.libs.services.cpdf.SVCPDFOptions;
import com.adobe.libs.services.exportAsset.SVExportAssetOperation;
import com.adobe.libs.services.importAsset.SVImportAssetOperation;
import com.adobe.libs.services.utils.SVConstants;

import java.io.IOException;

public abstract class SVProtectPDFConnectorAsyncTask extends SVProtectPDFAsyncTask
{
    public SVProtectPDFConnectorAsyncTask(Application contextApp, String filePathAbsolute, String cacheDirectoryPath,
                                          String fileUri, String cloudAssetId, boolean isCloudItem,
                                          SVCPDFOptions cpdfOptions,
                                          long fileSize, String password)
    {
        super(contextApp, filePathAbsolute, cacheDirectoryPath, fileUri, cloudAssetId, isCloudItem,
                cpdfOptions, fileSize, password);
    }

    @Override
    public void executeTask() throws IOException, ServiceThrottledException
    {
        // Synchronous import from the external provider path, authorized with
        // mConnectorAccessToken.
        DCAPIGetStatusResponse response = SVImportAssetOperation.importAsset(mCPDFOptions.mAssetSpec.mSource,
                mCPDFOptions.mExternalProviderName, mCPDFOptions.mExternalFilePath, mConnectorAccessToken);

        if (response != null && response.isSuccessful() && response.getStatus().equals(com.adobe.dcapilibrary.dcapi.model.job.getStatusAPIResponse.Status.DONE))
        {
            // Setting mFileUri makes protectPDFFile use this URI rather than one built from
            // mFileID.
            mFileUri = response.getAssetResult().getUri();
            super.executeTask();

            // Export runs only when the protect step left SUCCESS; any other result is left
            // unchanged.
            if (mResult.equals(SVConstants.CLOUD_TASK_RESULT.SUCCESS))
            {
                DCAPIGetStatusResponse exportAssetResponse = SVExportAssetOperation.exportAsset(
                        mFileID, mCPDFOptions.mDestinationFolderID, mCPDFOptions.mExternalProviderName,
                        mCPDFOptions.mExternalFilePath, mConnectorAccessToken);

                // On DONE, the exported file's name and ID are parsed into the task's result.
                if (exportAssetResponse.isSuccessful() && exportAssetResponse.getStatus().equals(com.adobe.dcapilibrary.dcapi.model.job.getStatusAPIResponse.Status.DONE))
                {
                    parseExportAssetResponse(mCPDFOptions.mExternalProviderName,
                            mCPDFOptions.mAssetSpec.mSource, exportAssetResponse.getAssetResult().getName(),
                            exportAssetResponse.getAssetResult().getId(), null, null);
                }
                else if (exportAssetResponse.isSuccessful())
                {
                    setStatusAndErrorCode(exportAssetResponse.getError().getStatus(),
                            exportAssetResponse.getError().getCode());
                }
                else if (!(exportAssetResponse.isSuccessful()))
                {
                    setFailureResult(exportAssetResponse);
                }
            }
        }
        else if (response != null && response.isSuccessful())
        {
            setStatusAndErrorCode(response.getError().getStatus(), response.getError().getCode());
        }
        else if (response != null)
        {
            setFailureResult(response);
        }
        else
        {
            // No import response at all: status -1 with a generic error code.
            setStatusAndErrorCode(-1, "Error");
        }

        // Deletes the cached copy of the source file, if any
        deleteCachedFile();
    }
}
