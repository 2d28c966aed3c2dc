/*
 * Shared job-result handling for cloud PDF conversion tasks built on the file-transfer async task.
 * A subclass's background work gets a DCAPIGetStatusResponse and passes it to handleResponse. That
 * method either parses the finished asset result or records failure state in mResult, mStatusCode
 * and mErrorCode. Parsing fetches the output asset's metadata with a blocking call, switches the
 * task's file ID to the new asset and may report details through onResponseReceived. onPostExecute
 * then reads mResult and sends control to onSuccess with mFileName or to the abstract onFailure.
 */
package com.adobe.libs.services.cpdf;

import android.app.Application;
import android.util.Pair;

import com.adobe.dcapilibrary.dcapi.client.assets.builder.DCAssetGetMetaDataInitBuilder;
import com.adobe.dcapilibrary.dcapi.model.asset.metadata.DCAssetMetadataBasicV1Response;
import com.adobe.dcapilibrary.dcapi.model.job.getStatusAPIResponse.DCAPIGetStatusResponse;
import com.adobe.dcapilibrary.dcapi.model.job.getStatusAPIResponse.DCAssetResult;
import com.adobe.dcapilibrary.dcapi.model.job.getStatusAPIResponse.Status;
import com.adobe.libs.dcnetworkingandroid.ServiceThrottledException;
import com.adobe.libs.services.blueheron.SVBlueHeronFileTransferAbstractAsyncTask;
import com.adobe.libs.services.utils.SVConstants;
import com.adobe.libs.services.utils.SVDCApiClientHelper;
import com.adobe.libs.services.utils.SVUtils;

import java.io.IOException;

/**
 * A base class for cPDF services. It handles the job status responses of cPDF tasks.
 */
public abstract class SVCPDFBaseAsyncTask extends SVBlueHeronFileTransferAbstractAsyncTask {
    /**
     * Connector options. When null, parseCPDFResponse reports the result's metadata through
     * onResponseReceived; when set, it skips that callback.
     */
    protected SVCPDFOptions mCPDFOptions;
    /**
     * Set by the first two constructors; the options constructor leaves it null.
     */
    protected String mCloudSource;
    /**
     * Output name. parseResponse replaces it with the result asset's name when the server supplies
     * one, and onPostExecute passes it to onSuccess.
     */
    protected String mFileName;

    //connector parameters
    protected String mConnectorAccessToken;
    /**
     * Filled only by the options constructor. The second constructor hands the user ID and token
     * to the superclass instead, so these fields stay null there.
     */
    protected String mUserID;

    protected long mCloudTransferId;

    /**
     * Plain conversion constructor: there are no connector credentials or options, so mCPDFOptions
     * stays null and parsed metadata is reported via onResponseReceived.
     */
    public SVCPDFBaseAsyncTask(Application application, String filePath, String assetId, boolean backgroundTransfer,
                               String cloudSource, long cloudTransferId) {

        super(application, filePath, assetId, backgroundTransfer);

        mCloudSource = cloudSource;
        mCloudTransferId = cloudTransferId;
    }

    /**
     * Passes the user ID and connector token to the superclass rather than storing them in mUserID
     * and mConnectorAccessToken; mCPDFOptions stays null.
     */
    public SVCPDFBaseAsyncTask(Application application, String filePath, String assetId, boolean backgroundTransfer,
                               String userId, String connectorAccessToken, String cloudSource, long cloudTransferId) {
        super(application, filePath, assetId, backgroundTransfer, userId, connectorAccessToken);

        mCloudSource = cloudSource;
        mCloudTransferId = cloudTransferId;
    }

    /**
     * Connector constructor: keeps the credentials and options locally and leaves mCloudSource
     * null. With non-null options, parseCPDFResponse skips its onResponseReceived call.
     */
    public SVCPDFBaseAsyncTask(Application application, String filePath, String assetId,
                               String externalCloudUserID, String externalCloudConnectorAccessToken,
                               boolean backgroundTransfer, SVCPDFOptions cPDFOptions, long cloudTransferId) {
        super(application, filePath, assetId, backgroundTransfer);
        mUserID = externalCloudUserID;
        mConnectorAccessToken = externalCloudConnectorAccessToken;
        mCPDFOptions = cPDFOptions;
        mCloudTransferId = cloudTransferId;
    }

    protected void closeService() {
    }

    /**
     * The superclass's post-execution handling runs first. Any mResult other than SUCCESS goes to
     * onFailure with the local path and the recorded error code.
     */
    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (mResult == SVConstants.CLOUD_TASK_RESULT.SUCCESS) {
            SVUtils.logit("SVCPDFBaseAsyncTask complete !");
            onSuccess(mFileName);
        } else {
            SVUtils.logit("SVCPDFBaseAsyncTask completed with Error !");
            onFailure(mFilePathAbsolute, mErrorCode, mResult);
        }
    }

    protected abstract void onFailure(String filePathAbsolute, String errorCode, SVConstants.CLOUD_TASK_RESULT result);

    /**
     * Supplies no notification message text (null) for any result.
     */
    @Override
    protected String getSystemNotificationMsg(SVConstants.CLOUD_TASK_RESULT result) {
        return null;
    }

    /**
     * Three outcomes. A successful call whose job is DONE is parsed and marked SUCCESS. A
     * successful call whose job has any other status is a FAILURE carrying the job error's status
     * and code, with status -1 when the error has none. An unsuccessful call goes to
     * setFailureResult. parseResponse runs before mResult is set, so if it throws, SUCCESS is
     * never recorded.
     */
    protected void handleResponse(DCAPIGetStatusResponse dcAPIGetStatusResponse) throws IOException, ServiceThrottledException {
        if (dcAPIGetStatusResponse.isSuccessful() && dcAPIGetStatusResponse.getStatus().equals(com.adobe.dcapilibrary.dcapi.model.job.getStatusAPIResponse.Status.DONE)) {
            parseResponse(dcAPIGetStatusResponse.getAssetResult());
            mResult = SVConstants.CLOUD_TASK_RESULT.SUCCESS;
        } else if (dcAPIGetStatusResponse.isSuccessful()) {
            mResult = SVConstants.CLOUD_TASK_RESULT.FAILURE;
            mStatusCode = (dcAPIGetStatusResponse.getError().getStatus() != null) ? dcAPIGetStatusResponse.getError().getStatus().intValue() : -1;
            mErrorCode = dcAPIGetStatusResponse.getError().getCode();
        } else {
            setFailureResult(dcAPIGetStatusResponse);
        }
    }

    /**
     * Expects parseCPDFResponse to return the pair (new asset ID, output name). A null ID, from a
     * missing asset result or a failed metadata call, becomes an IOException. Otherwise the task's
     * file ID is switched to the new asset, so later steps such as export act on the converted
     * file. A null name keeps the previous mFileName.
     */
    protected void parseResponse(DCAssetResult assetResult) throws IOException, ServiceThrottledException {
        Pair<String, String> cPDFResponse = parseCPDFResponse(assetResult, mFileID);

        String assetId = cPDFResponse.first;
        if (assetId == null) {
            throw new IOException("asset ID cannot be retrieved. Conversion failed. ");
        } else {
            String fileName = cPDFResponse.second;

            this.updateFileID(assetId);
            if (fileName != null) {
                this.mFileName = fileName;
            }
        }
    }

    /**
     * For the ONEDRIVE provider only, the path is cut to the segment after the first "items/". For
     * example, "drives/x/items/ABC" becomes "ABC". The category passed on is always an empty
     * string.
     */
    protected void parseExportAssetResponse(String fileProvider, String assetId, String updatedAssetName, String exportedAssetPath,
                                            Long size, Long modifiedTime) {
        if (fileProvider.equals("ONEDRIVE")) {
            exportedAssetPath = exportedAssetPath.split("items/")[1];
        }
        onResponseReceived(assetId, updatedAssetName, exportedAssetPath, size, modifiedTime, "");
    }

    /**
     * Result callback. On the export path, size and modifiedTime arrive as null.
     */
    protected abstract void onResponseReceived(String assetId, String updatedAssetName, String updatedPath, Long size, Long modifiedTime, String category);

    /**
     * Returns the pair (asset ID from the metadata, name from the result). Metadata is fetched
     * with a blocking call on the result's URI, so the ID is the metadata's asset ID rather than
     * the result's. The ID is null when assetResult is null or the metadata call fails. The name
     * is still returned whenever assetResult was present.
     */
    private Pair<String, String> parseCPDFResponse(DCAssetResult assetResult,
                                                   String sourceAssetId) throws IOException, ServiceThrottledException {
        String name = null;
        if (assetResult != null) {
            name = assetResult.getName();
            String assetURI = assetResult.getUri();
            DCAssetMetadataBasicV1Response getMetadataResponse =
                    SVDCApiClientHelper.getInstance().getDCAPIClient().getAssetOperations().getMetadata().
                            callSync(new DCAssetGetMetaDataInitBuilder(assetURI), null);
            if (getMetadataResponse.isSuccessful()) {
                String responseAssetId = getMetadataResponse.getAssetId();
                Long assetSize = getMetadataResponse.getSize();
                String modified = getMetadataResponse.getModified();
                // The server's modified timestamp is converted to an epoch value for the callback.
                long modifiedLong = SVUtils.convertServerDateToEpoch(modified);

                if (mCPDFOptions == null) {
                    String category;
                    category = getMetadataResponse.getType();

                    // Reports under the source asset ID, which is the task's ID from before
                    // updateFileID runs. The new asset ID goes in the path slot and the metadata
                    // type is the category.
                    onResponseReceived(sourceAssetId, name, responseAssetId, assetSize, modifiedLong, category);
                }
                return new Pair<>(responseAssetId, name);
            }
        }

        return new Pair<>(null, name);
    }

    /**
     * The default success hook only logs; subclasses override it to act on the output name.
     */
    protected void onSuccess(String nameOfFile) {
        SVUtils.logit("SVCPDFBaseAsyncTask complete ! " + nameOfFile);
    }
}
