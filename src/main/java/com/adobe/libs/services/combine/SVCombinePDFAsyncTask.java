/*
 * Combines several remote PDF assets into one new asset through the DC API's PDF actions call. It
 * then fetches the new asset's metadata and hands its ID, name, size and modified time to the
 * subclass through onResponseReceived. The status code, error code and CLOUD_TASK_RESULT are kept
 * in fields during the background work, and onPostExecute passes failure, offline or throttled
 * results to onFailure. The task cancels itself before starting when SVUtils reports no cloud
 * cache directory.
 */
package com.adobe.libs.services.combine;

import android.util.Pair;

import com.adobe.dcapilibrary.dcapi.DCErrorBodyUtils;
import com.adobe.dcapilibrary.dcapi.client.assets.body.pdfActions.DCAsset;
import com.adobe.dcapilibrary.dcapi.client.assets.body.pdfActions.DCPdfActionsParametersV1;
import com.adobe.dcapilibrary.dcapi.client.assets.builder.DCAssetGetMetaDataInitBuilder;
import com.adobe.dcapilibrary.dcapi.client.assets.builder.DCAssetPDFActionsInitBuilder;
import com.adobe.dcapilibrary.dcapi.model.asset.metadata.DCAssetMetadataBasicV1Response;
import com.adobe.dcapilibrary.dcapi.model.error.DCErrorV1;
import com.adobe.dcapilibrary.dcapi.model.job.getStatusAPIResponse.DCAPIGetStatusResponse;
import com.adobe.dcapilibrary.dcapi.model.job.getStatusAPIResponse.DCAssetResult;
import com.adobe.dcapilibrary.dcapi.model.job.getStatusAPIResponse.Status;
import com.adobe.libs.buildingblocks.utils.BBAsyncTask;
import com.adobe.libs.buildingblocks.utils.BBLogUtils;
import com.adobe.libs.dcnetworkingandroid.ServiceThrottledException;
import com.adobe.libs.services.SVCloudNetworkManager;
import com.adobe.libs.services.utils.SVConstants;
import com.adobe.libs.services.utils.SVDCApiClientHelper;
import com.adobe.libs.services.utils.SVUtils;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLException;

public abstract class SVCombinePDFAsyncTask extends BBAsyncTask<Void, Void, Boolean> {
    protected ArrayList<String> mSrcFilePaths;
    /**
     * Set only when the service throttles the call, taken either from the response or from the
     * thrown exception.
     */
    protected String mRetryAfterHeader;

    private ArrayList<String> mAssetIDList;
    private String mCombinedFileName;

    /**
     * -1 means no HTTP status is known.
     */
    private int mStatusCode = -1;
    private String mErrorCode = "";

    private SVConstants.CLOUD_TASK_RESULT mResult;

    /**
     * assetIDList and combinedFileName build the request; srcFilePaths is passed unchanged to
     * onResponseReceived.
     */
    public SVCombinePDFAsyncTask(boolean isRemote, ArrayList<String> assetIDList,
            String combinedFileName, ArrayList<String> srcFilePaths) {
        mAssetIDList = assetIDList;
        mCombinedFileName = combinedFileName;
        mSrcFilePaths = srcFilePaths;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return combinePDFFile();
    }

    @Override
    public void onPreExecute() {
        // Cancelling here keeps doInBackground from making a combine call when there is no cache
        // directory.
        if (SVUtils.getCloudCacheDir() == null) {
            cancel(true);
        }
    }

    private boolean combinePDFFile() {

        boolean isSuccess = false;
        try {
            DCPdfActionsParametersV1 pdfActionsParametersV1 = new DCPdfActionsParametersV1();
            pdfActionsParametersV1.setName(mCombinedFileName);

            List<DCAsset> dcAssetList = new ArrayList<DCAsset>();
            // asset uri population
            for (String assetID : mAssetIDList) {
                DCAsset dcAsset = new DCAsset();
                String assetUri = SVDCApiClientHelper.getInstance().getDCAPIClient()
                        .getDCAssetUri(assetID);
                dcAsset.setAssetUri(assetUri);
                dcAsset.setInclude("1-");
                dcAssetList.add(dcAsset);
            }
            pdfActionsParametersV1.setAssets(dcAssetList);
            pdfActionsParametersV1.setPersistence(DCPdfActionsParametersV1.Persistence.PERMANENT.value());
            DCAPIGetStatusResponse combineResponse = SVDCApiClientHelper.getInstance().getDCAPIClient()
                    .getAssetOperations().postPDFActions()
                    .callSync(new DCAssetPDFActionsInitBuilder(pdfActionsParametersV1), null);
            // There are three outcomes. A successful response whose job status is DONE succeeds. A
            // successful response with any other status fails, with codes taken from the job
            // error. An unsuccessful HTTP response fails, with codes taken from the error body.
            if (combineResponse.isSuccessful() && combineResponse.getStatus().equals(com.adobe.dcapilibrary.dcapi.model.job.getStatusAPIResponse.Status.DONE)) {
                // The metadata lookup runs inside this try, so an IO error or throttling there is
                // caught below before SUCCESS is set.
                parseCombineResponse(combineResponse.getAssetResult(), mSrcFilePaths);
                BBLogUtils.logWithTag("Combine Call Response", combineResponse.getBody());
                mResult = SVConstants.CLOUD_TASK_RESULT.SUCCESS;
                isSuccess = true;
            } else if (combineResponse.isSuccessful()) {
                isSuccess = false;
                mResult = SVConstants.CLOUD_TASK_RESULT.FAILURE;
                mErrorCode = combineResponse.getError().getCode();
                // The status defaults to -1 when the job error carries none.
                mStatusCode = -1;
                if (combineResponse.getError().getStatus() != null) {
                    mStatusCode = combineResponse.getError().getStatus();
                }

            } else {
                DCErrorV1 dcError = DCErrorBodyUtils
                        .convertToDCError(combineResponse.getErrorBody());
                mResult = SVConstants.CLOUD_TASK_RESULT.FAILURE;
                // The HTTP response code is kept as the status; 429 switches the result to
                // SERVICE_THROTTLED and records the Retry-After value.
                mStatusCode = combineResponse.getResponseCode();
                if (mStatusCode == 429) {
                    mResult = SVConstants.CLOUD_TASK_RESULT.SERVICE_THROTTLED;
                    mErrorCode = String.valueOf(429);
                    mRetryAfterHeader = combineResponse.getRetryAfterHeader();
                }
                String msg = "";
                // A parsed error body replaces mErrorCode, including the "429" just set; if it
                // cannot be parsed, the logged message stays empty.
                if (dcError != null && dcError.getError() != null) {
                    mErrorCode = dcError.getError().getCode();
                    msg = dcError.getError().getMessage();
                }

                BBLogUtils.logWithTag("Exception in Combine Call", "code = " + mErrorCode + ":message = "
                        + msg);
                SVUtils.logit("code = " + mErrorCode + ":message = " + msg);
                isSuccess = false;
            }
        } catch (SocketTimeoutException e) {
            // A timeout is reported as offline, with both codes derived from the exception.
            mResult = SVConstants.CLOUD_TASK_RESULT.OFFLINE;
            SVUtils.logit("Combine failed due to network error");
            mStatusCode = SVCloudNetworkManager.getStatusCodeFromException(e);
            mErrorCode = SVCloudNetworkManager.getErrorCodeFromException(e);
        } catch (ServiceThrottledException ste){
            SVUtils.logit("Combine failed due to service throttled error");
            mResult = SVConstants.CLOUD_TASK_RESULT.SERVICE_THROTTLED;
            mStatusCode = 429;
            mErrorCode = String.valueOf(429);
            mRetryAfterHeader = ste.getRetryAfterHeader();
        }catch (IOException e) {
            // SSL and unknown-host errors count as offline, as a timeout does, and any other IO
            // error is a failure; for example, an UnknownHostException gives OFFLINE.
            if ((e instanceof SSLException) || e instanceof UnknownHostException) {
                mResult = SVConstants.CLOUD_TASK_RESULT.OFFLINE;
            } else {
                mResult = SVConstants.CLOUD_TASK_RESULT.FAILURE;
            }
            BBLogUtils.logWithTag("Exception in Combine Call", e.getMessage());
            SVUtils.logit(e.getMessage());
            mStatusCode = SVCloudNetworkManager.getStatusCodeFromException(e);
            mErrorCode = SVCloudNetworkManager.getErrorCodeFromException(e);
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * If assetResult is null or the metadata call is unsuccessful, onResponseReceived is not
     * called, and the pair holds null for whatever was not found.
     */
    private Pair<String, String> parseCombineResponse(DCAssetResult assetResult,
            ArrayList<String> srcFilePaths) throws IOException, ServiceThrottledException {
        String assetId = null;
        String fileUri = null;
        if (assetResult != null) {
            fileUri = assetResult.getName();

            String assetUri = assetResult.getUri();

            DCAssetMetadataBasicV1Response metadataBasicV1Response = SVDCApiClientHelper
                    .getInstance().getDCAPIClient().getAssetOperations().getMetadata()
                    .callSync(new DCAssetGetMetaDataInitBuilder(assetUri), null);

            if (metadataBasicV1Response.isSuccessful()) {

                assetId = metadataBasicV1Response.getAssetId();
                int fileSize = metadataBasicV1Response.getSize().intValue();
                // The server's modified date is converted to epoch time before the callback.
                long lastModified = SVUtils.convertServerDateToEpoch(metadataBasicV1Response
                        .getModified());

                // Runs on the background thread, since it is reached from doInBackground.
                onResponseReceived(srcFilePaths, mCombinedFileName, fileUri,
                        assetId, lastModified, fileSize);
            }
        }
        return new Pair<String, String>(assetId, fileUri);
    }

    protected abstract void onResponseReceived(ArrayList<String> mSrcFilePaths,
            String mSrcFilePlaceholder, String mDestFileName, String mRemoteAssetID,
            long mModifiedTime, long size);

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // Only these three results reach onFailure; a successful combine has already been reported
        // through onResponseReceived during the background work.
        if (mResult.equals(SVConstants.CLOUD_TASK_RESULT.FAILURE) ||
            mResult.equals(SVConstants.CLOUD_TASK_RESULT.OFFLINE) ||
            mResult.equals(SVConstants.CLOUD_TASK_RESULT.SERVICE_THROTTLED)) {
            onFailure(mStatusCode, mErrorCode, mResult);
        }
    }

    public abstract void onFailure(int statusCode, String errorCode, SVConstants.CLOUD_TASK_RESULT result);
}
