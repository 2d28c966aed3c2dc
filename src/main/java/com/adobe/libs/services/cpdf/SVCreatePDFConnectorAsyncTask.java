/*
 * Runs a three-step connector workflow in the background: import the source from an external
 * provider, convert it with the inherited create-PDF step, then export the result back to the
 * provider. Each step runs only after the previous one finished with status DONE (import) or
 * SUCCESS (conversion). Failures are recorded through setStatusAndErrorCode or setFailureResult
 * for the inherited onPostExecute to report. The conversion reads the mFileUri set by the import,
 * and the export reads mFileID, which the conversion's parsing switched to the new PDF asset.
 * mCPDFOptions must be non-null here, since every step reads it.
 */
package com.adobe.libs.services.cpdf;

import android.app.Application;

import com.adobe.dcapilibrary.dcapi.model.job.getStatusAPIResponse.DCAPIGetStatusResponse;
import com.adobe.dcapilibrary.dcapi.model.job.getStatusAPIResponse.Status;
import com.adobe.libs.dcnetworkingandroid.ServiceThrottledException;
import com.adobe.libs.services.exportAsset.SVExportAssetOperation;
import com.adobe.libs.services.importAsset.SVImportAssetOperation;
import com.adobe.libs.services.utils.SVConstants;

import java.io.IOException;

public abstract class SVCreatePDFConnectorAsyncTask extends SVCreatePDFAsyncTask {

    /**
     * Only the options constructor exists, so the options, user ID and connector token are stored
     * locally.
     */
    public SVCreatePDFConnectorAsyncTask(Application application, String filePath, String assetId,
                                         String externalCloudUserID, String externalCloudConnectorAccessToken, boolean backgroundTransfer,
                                         SVCPDFOptions cPDFOptions, long cloudTransferId) {
        super(application, filePath, assetId, externalCloudUserID, externalCloudConnectorAccessToken, backgroundTransfer, cPDFOptions, cloudTransferId);
    }

    @Override
    public void executeTask() throws IOException, ServiceThrottledException {
        // Import uses the asset spec's source, the provider name, the external path and the
        // connector token. A null response is handled in the last branch below.
        DCAPIGetStatusResponse importAssetResponse = SVImportAssetOperation.importAsset(mCPDFOptions.mAssetSpec.mSource,
                mCPDFOptions.mExternalProviderName,
                mCPDFOptions.mExternalFilePath,
                mConnectorAccessToken);
        if (importAssetResponse != null && importAssetResponse.isSuccessful() && importAssetResponse.getStatus().equals(com.adobe.dcapilibrary.dcapi.model.job.getStatusAPIResponse.Status.DONE)) {
            // Initiate Create PDF
            mFileUri = importAssetResponse.getAssetResult().getUri();
            super.executeTask();

            // handleResponse set mResult during the conversion; any other result skips the export
            // and keeps the conversion's failure.
            if (mResult.equals(SVConstants.CLOUD_TASK_RESULT.SUCCESS)) {
                // Initiate Export
                DCAPIGetStatusResponse exportAssetResponse = SVExportAssetOperation.exportAsset(mFileID,
                        mCPDFOptions.mDestinationFolderID,
                        mCPDFOptions.mExternalProviderName,
                        mCPDFOptions.mExternalFilePath,
                        mConnectorAccessToken);
                // A DONE export reports the exported name and ID. The ID goes in the path slot so
                // parseExportAssetResponse can trim it, and size and time are null.
                if (exportAssetResponse.isSuccessful() && exportAssetResponse.getStatus().equals(com.adobe.dcapilibrary.dcapi.model.job.getStatusAPIResponse.Status.DONE)) {
                    String name = exportAssetResponse.getAssetResult().getName();
                    String id = exportAssetResponse.getAssetResult().getId();
                    parseExportAssetResponse(mCPDFOptions.mExternalProviderName, mCPDFOptions.mAssetSpec.mSource, name, id, null, null);
                } else if (exportAssetResponse.isSuccessful()) {
                    // The call succeeded but the job is not DONE, so the job's error status and
                    // code are recorded.
                    setStatusAndErrorCode(exportAssetResponse.getError().getStatus(), exportAssetResponse.getError().getCode());
                } else if (!exportAssetResponse.isSuccessful()) {
                    setFailureResult(exportAssetResponse);
                }
            }
        } else if (importAssetResponse != null && importAssetResponse.isSuccessful()) {
            setStatusAndErrorCode(importAssetResponse.getError().getStatus(), importAssetResponse.getError().getCode());
        } else if (importAssetResponse != null) {
            setFailureResult(importAssetResponse);
        } else {
            // A null import response is recorded as status -1 with a generic error code.
            setStatusAndErrorCode(-1, "Error");
        }
    }
}
