/*
 * Compresses a file that lives with an external storage provider, in three steps. It imports the
 * file into the document cloud with the connector token, compresses the imported asset through the
 * parent's executeTask, and exports the result back to the provider's destination folder. Each
 * step runs only after the one before it reports DONE. A failure is recorded through
 * setStatusAndErrorCode or setFailureResult. mCPDFOptions and its mAssetSpec are dereferenced at
 * the start, so they must be non-null.
 */
package com.adobe.libs.services.compress;

import android.app.Application;

import com.adobe.dcapilibrary.dcapi.model.job.getStatusAPIResponse.DCAPIGetStatusResponse;
import com.adobe.dcapilibrary.dcapi.model.job.getStatusAPIResponse.Status;
import com.adobe.libs.dcnetworkingandroid.ServiceThrottledException;
import com.adobe.libs.services.cpdf.SVCPDFOptions;
import com.adobe.libs.services.exportAsset.SVExportAssetOperation;
import com.adobe.libs.services.importAsset.SVImportAssetOperation;
import com.adobe.libs.services.utils.SVConstants;

import java.io.IOException;

public abstract class SVCompressPDFConnectorAsyncTask extends SVCompressPDFAsyncTask
{
    public SVCompressPDFConnectorAsyncTask(Application application, String absolutePath, String fdID, String uri, String accessToken, boolean isFileInCloud, SVCPDFOptions mCPDFOptions, long cloudCacheSizeLimit)
    {
        super(application, absolutePath, fdID, uri, accessToken, isFileInCloud, mCPDFOptions, cloudCacheSizeLimit);
    }

    @Override
    public void executeTask( ) throws IOException, ServiceThrottledException {
        DCAPIGetStatusResponse dcapiGetStatusResponse = SVImportAssetOperation.importAsset(mCPDFOptions.mAssetSpec.mSource, mCPDFOptions.mExternalProviderName,
                mCPDFOptions.mExternalFilePath, mConnectorAccessToken);

        // Four outcomes are possible. A successful response with DONE status continues. A
        // successful response with any other status records that response's error status and code.
        // An unsuccessful response goes to setFailureResult. A null response records -1 with
        // "Error".
        if (dcapiGetStatusResponse != null && dcapiGetStatusResponse.isSuccessful() && dcapiGetStatusResponse.getStatus().equals(com.adobe.dcapilibrary.dcapi.model.job.getStatusAPIResponse.Status.DONE))
        {
            // Setting mFileUri before the parent runs makes compressPDFFile use the imported
            // asset's URI instead of looking one up from mFileID.
            mFileUri = dcapiGetStatusResponse.getAssetResult().getUri();
            super.executeTask();
            // Export runs only when the inherited result equals SUCCESS after compression. It
            // passes mFileID, not the import URI, as the asset to send back.
            if(mResult.equals( SVConstants.CLOUD_TASK_RESULT.SUCCESS)) {
                DCAPIGetStatusResponse exportAssetResponse = SVExportAssetOperation.exportAsset(mFileID, mCPDFOptions.mDestinationFolderID, mCPDFOptions.mExternalProviderName,
                        mCPDFOptions.mExternalFilePath, mConnectorAccessToken);

                if (exportAssetResponse.isSuccessful() && exportAssetResponse.getStatus().equals(com.adobe.dcapilibrary.dcapi.model.job.getStatusAPIResponse.Status.DONE)) {
                    // We know asset is saved to File Provider successfully we parseExportAssetResponse() to continue.
                    parseExportAssetResponse(mCPDFOptions.mExternalProviderName, mCPDFOptions.mAssetSpec.mSource, exportAssetResponse.getAssetResult().getName(), exportAssetResponse.getAssetResult().getId(), null, null);
                } else if (exportAssetResponse.isSuccessful()) {
                    // Reached when the export call succeeded but its job status is not DONE.
                    setStatusAndErrorCode(exportAssetResponse.getError().getStatus(), exportAssetResponse.getError().getCode());
                } else if (!exportAssetResponse.isSuccessful()) {
                    setFailureResult(exportAssetResponse);
                }
            }

        }
        else  if (dcapiGetStatusResponse != null && dcapiGetStatusResponse.isSuccessful())
        {
            setStatusAndErrorCode(dcapiGetStatusResponse.getError().getStatus(), dcapiGetStatusResponse.getError().getCode());
        }
        else if(dcapiGetStatusResponse != null)
        {
            setFailureResult(dcapiGetStatusResponse);
        }
        else{
            // No import response at all, so a generic -1 status with the code "Error" is recorded.
            setStatusAndErrorCode(-1, "Error");
        }
    }
}
