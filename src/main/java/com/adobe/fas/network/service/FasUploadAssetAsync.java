/*
 * Uploads one local file to the cloud document service as a background task, then mirrors the
 * uploaded file into the local cache. executeTask first resolves a target folder, fetching the
 * system folder ids when none is known yet. It then uses block upload for files above a size
 * threshold and a single-request upload otherwise, falling back to the single request when block
 * upload says so. After a successful upload, a cancelled task deletes the new asset again;
 * otherwise the task fetches the asset's metadata and copies the file into the cache under its
 * asset id. onPostExecute then reports success or failure to the optional callback from the result
 * fields the upload step set.
 */
package com.adobe.fas.network.service;

import android.app.Application;

import com.adobe.dcapilibrary.dcapi.DCAPIProgressHandler;
import com.adobe.dcapilibrary.dcapi.client.assets.body.blockUploadFinalize.DCAssetBlockUploadFinalizeBody;
import com.adobe.dcapilibrary.dcapi.client.assets.body.blockUploadInitialize.DCAssetBlockUploadInitializeBody;
import com.adobe.dcapilibrary.dcapi.client.assets.body.uploadAsset.DCAssetUploadFormParameterOptions;
import com.adobe.dcapilibrary.dcapi.client.assets.body.uploadAsset.DCOptions;
import com.adobe.dcapilibrary.dcapi.client.assets.builder.DCAssetGetMetaDataInitBuilder;
import com.adobe.dcapilibrary.dcapi.client.assets.builder.DCDeleteAssetInitBuilder;
import com.adobe.dcapilibrary.dcapi.client.assets.builder.DCUploadAssetInitBuilder;
import com.adobe.dcapilibrary.dcapi.client.folders.builder.DCGetSystemFoldersInitBuilder;
import com.adobe.dcapilibrary.dcapi.model.DCAPIBaseResponse;
import com.adobe.dcapilibrary.dcapi.model.asset.metadata.DCAssetMetadataBasicV1Response;
import com.adobe.dcapilibrary.dcapi.model.asset.uploadAssetAPIResponse.DCUploadAssetAPIResponse;
import com.adobe.dcapilibrary.dcapi.model.folder.getSystemFolders.DCSystemsFolderResponse;
import com.adobe.libs.buildingblocks.utils.BBFileUtils;
import com.adobe.libs.buildingblocks.utils.BBLogUtils;
import com.adobe.libs.dcnetworkingandroid.ServiceThrottledException;
import com.adobe.libs.services.asynctask.SVBlueHeronFileEntry;
import com.adobe.libs.services.asynctask.SVBlueHeronUploadAssetAsyncTask;
import com.adobe.libs.services.auth.SVServicesAccount;
import com.adobe.libs.services.blockUpload.SVBlockUploadAPI;
import com.adobe.libs.services.blockUpload.SVUploadAPIResponseModel;
import com.adobe.libs.services.blockUpload.SVUploadAPIResponseModelBuilder;
import com.adobe.libs.services.blueheron.SVBlueHeronCacheManager;
import com.adobe.libs.services.blueheron.SVBlueHeronFileTransferAbstractAsyncTask;
import com.adobe.libs.services.utils.SVConstants;
import com.adobe.libs.services.utils.SVDCApiClientHelper;
import com.adobe.libs.services.utils.SVFileUtils;
import com.adobe.libs.services.utils.SVUtils;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutionException;

/**
 * Subclasses can override removeCloudDocWithPath and sendUploadSuccessBroadcast, the hooks called
 * while the cache is updated; the broadcast hook does nothing here.
 */
public class FasUploadAssetAsync extends SVBlueHeronFileTransferAbstractAsyncTask {
    protected SVBlockUploadAPI mBlockUploadAPI;
    protected SVBlueHeronUploadAssetAsyncTask.SVBlueHeronUploadAssetCallback mUploadAssetCallback;
    /**
     * Null means no folder was given; populateUploadFolderID may fill it with the account's root
     * folder id unless persistence is TRANSIENT.
     */
    protected String mUploadFolderID;
    protected String mCloudSource;
    /**
     * Both constructors overwrite this default with the caller's value. A TRANSIENT upload never
     * looks up a folder, and uploadFile sends form options only for PERMANENT.
     */
    protected DCOptions.Persistence mPersistence = DCOptions.Persistence.TRANSIENT;
    /**
     * Set when the file exceeded the block threshold, and stays set even if the upload then fell
     * back to the single-request path.
     */
    protected boolean isFileUploadedUsingBlockUpload;

    /**
     * Delegates to the other constructor, then records the explicit target folder.
     */
    public FasUploadAssetAsync(Application app, String sourceFileName, boolean isModal, DCOptions.Persistence persistence, String uploadFolderID, String cloudSource, SVBlueHeronUploadAssetAsyncTask.SVBlueHeronUploadAssetCallback callback, SVBlockUploadAPI blockUploadAPI) {
        this(app, sourceFileName, isModal, persistence, cloudSource, callback, blockUploadAPI);
        this.mUploadFolderID = uploadFolderID;
    }

    public FasUploadAssetAsync(Application app, String sourceFileName, boolean isModal, DCOptions.Persistence persistence, String cloudSource, SVBlueHeronUploadAssetAsyncTask.SVBlueHeronUploadAssetCallback callback, SVBlockUploadAPI blockUploadAPI) {
        super(app, sourceFileName, null, isModal);
        this.mPersistence = persistence;
        this.mCloudSource = cloudSource;
        this.mUploadAssetCallback = callback;
        this.mBlockUploadAPI = blockUploadAPI;
    }

    /**
     * Only fills a null id, and only for non-TRANSIENT persistence; if the account has no root id
     * either, the field stays null, which executeTask checks for right after.
     */
    protected void populateUploadFolderID() {
        if (this.mUploadFolderID == null && !this.mPersistence.equals(DCOptions.Persistence.TRANSIENT)) {
            this.mUploadFolderID = SVServicesAccount.getInstance().getAcrobatDotComRootFolderID();
        }

    }

    public void executeTask() throws IOException, NoSuchAlgorithmException, ExecutionException, InterruptedException, ServiceThrottledException {
        // The first attempt uses whatever root folder id the account already holds.
        this.populateUploadFolderID();
        DCSystemsFolderResponse systemFolders;
        // A null id at this point means the account has no system folder ids yet. They are fetched
        // synchronously, stored on the account and the lookup is retried. If the fetch fails, the
        // id stays null and the upload goes ahead without a folder id.
        if (this.mUploadFolderID == null && !this.mPersistence.equals(DCOptions.Persistence.TRANSIENT)) {
            DCGetSystemFoldersInitBuilder getSystemsFolderInitBuilder = new DCGetSystemFoldersInitBuilder();
            systemFolders = SVDCApiClientHelper.getInstance().getDCAPIClient().getFolderOperations().getSystemsFolder().callSync(getSystemsFolderInitBuilder, null);
            if (systemFolders.isSuccessful()) {
                SVServicesAccount.getInstance().setSystemFoldersID(systemFolders);
                this.populateUploadFolderID();
            }
        }

        SVUploadAPIResponseModel asset = null;
        File localFile = new File(this.mFilePathAbsolute);
        // Only files strictly larger than the threshold use block upload. A file exactly at the
        // threshold, or a missing file (whose length reads as 0), takes the single-request path.
        if (localFile.length() > SVBlockUploadAPI.BLOCK_API_MINIMUM_FILE_SIZE) {
            this.isFileUploadedUsingBlockUpload = true;
            // Block upload always asks for PERMANENT persistence and auto-rename on duplicate
            // names, whatever mPersistence holds.
            asset = this.mBlockUploadAPI.blockUploadNewFile(localFile, DCAssetBlockUploadInitializeBody.Persistence.PERMANENT, this.mUploadFolderID, DCAssetBlockUploadFinalizeBody.OnDupName.AUTO_RENAME, null);
            // Falls back to the single-request upload when block upload failed with response code
            // 605 or flagged a fallback; a null result or any other failure is kept as it is.
            if (asset != null && !asset.getSuccessful() && (asset.getResponseCode().equals(605) || asset.isFallbackToOldAPI())) {
                asset = this.uploadFile(this.mFilePathAbsolute);
            }
        } else {
            asset = this.uploadFile(this.mFilePathAbsolute);
        }

        // Stays null unless the upload succeeded and returned a URI; every cloud call below
        // depends on it.
        String assetUri = null;
        if (asset != null && asset.getSuccessful()) {
            if (asset.getAssetUri() != null) {
                assetUri = asset.getAssetUri();
            } else {
                // A success that carries no URI is recorded as an error, using the status and code
                // from the response's error object.
                this.setStatusAndErrorCode(asset.getError().getStatus(), asset.getError().getCode());
            }
        } else if (asset != null) {
            // Records the response code, error body and retry-after header for onPostExecute to
            // report; a null result records nothing.
            this.setFailureResult(asset.getResponseCode(), asset.getErrorBody(), asset.getRetryAfterHeader());
        }

        // Cancellation is checked only after the upload has finished, so an asset that did get
        // created is deleted rather than left in the cloud; a failed delete is only logged.
        if (this.isCancelled()) {
            if (assetUri != null) {
                DCDeleteAssetInitBuilder assetDeleteInitBuilder = new DCDeleteAssetInitBuilder(assetUri);
                DCAPIBaseResponse deleteAssetResponse = SVDCApiClientHelper.getInstance().getDCAPIClient().getAssetOperations().delete().callSync(assetDeleteInitBuilder, null);
                if (!deleteAssetResponse.isSuccessful()) {
                    BBLogUtils.logError("Delete asset failed with code = " + deleteAssetResponse.getResponseCode() + " : message = " + deleteAssetResponse.getResponseMessage());
                }
            }
        } else if (assetUri != null) {
            // The metadata supplies the asset id and the server-side name, and both are used to
            // build the cache path; after auto-rename that name can differ from the local one.
            DCAssetGetMetaDataInitBuilder metaDataInitBuilder = new DCAssetGetMetaDataInitBuilder(assetUri);
            DCAssetMetadataBasicV1Response metaDataResponseObject = SVDCApiClientHelper.getInstance().getDCAPIClient().getAssetOperations().getMetadata().callSync(metaDataInitBuilder, null);
            if (metaDataResponseObject.isSuccessful()) {
                String assetId = metaDataResponseObject.getAssetId();
                String filePath = SVUtils.getFilePathWithLowerCaseAssetId(assetId, metaDataResponseObject.getName());
                File cachedFileToBeUpdatedForUpload = new File(filePath);
                // Re-created so that exists() reflects the file's current state; if the source
                // file is gone, the cache update is skipped without an error.
                localFile = new File(this.mFilePathAbsolute);
                if (localFile.exists()) {
                    if (cachedFileToBeUpdatedForUpload.exists()) {
                        // An existing cached copy at that path is dropped through the cache
                        // manager before it is overwritten; otherwise the parent directories are
                        // created so the copy has somewhere to go.
                        this.removeCloudDocWithPath(cachedFileToBeUpdatedForUpload.getAbsolutePath());
                    } else {
                        File cachedFilePath = cachedFileToBeUpdatedForUpload.getParentFile();
                        cachedFilePath.mkdirs();
                    }

                    BBFileUtils.copyFileContents(localFile, cachedFileToBeUpdatedForUpload);
                    // A failed copy is detected only by the target being absent afterwards, and it
                    // surfaces as an IOException.
                    if (!cachedFileToBeUpdatedForUpload.exists()) {
                        throw new IOException("File could not be copied into cache !");
                    } else {
                        // Stores the cloud's modification time with the cached file, then points
                        // the task's file id and path at the cached copy before the success hook
                        // runs.
                        long modifiedTimeStamp = SVUtils.getModifiedDateFromCloud(assetId);
                        SVUtils.updateCachedFile(cachedFileToBeUpdatedForUpload.getAbsolutePath(), assetId, modifiedTimeStamp);
                        super.updateFileID(assetId);
                        super.updateFilePath(filePath);
                        this.sendUploadSuccessBroadcast(assetId, cachedFileToBeUpdatedForUpload, modifiedTimeStamp);
                    }
                }
            }
        }

    }

    protected void removeCloudDocWithPath(String path) {
        SVBlueHeronCacheManager.getInstance().removeDocWithPath(path);
    }

    protected void sendUploadSuccessBroadcast(String assetId, File localFile, long lastModifiedFromDC) {
    }

    /**
     * Builds a file entry from the current path and file id, using one modification time for both
     * time fields; it stays -1 when the path is null or the file is missing. With a callback,
     * SUCCESS calls onSuccess and any other result calls onFailure with the stored status and
     * error codes; without one, nothing is reported.
     */
    protected void onPostExecute(Void param) {
        super.onPostExecute(param);
        String localFileName = null;
        long modificationTime = -1L;
        if (this.mFilePathAbsolute != null) {
            localFileName = BBFileUtils.getFileNameFromPath(this.mFilePathAbsolute);
            File localFile = new File(this.mFilePathAbsolute);
            if (localFile.exists()) {
                modificationTime = localFile.lastModified();
            }
        }

        String cachedFilePath = SVUtils.convertToAbsoluteCachedPath(this.mFileID, localFileName);
        SVBlueHeronFileEntry entry = new SVBlueHeronFileEntry(localFileName, cachedFilePath, this.mFileID, modificationTime, modificationTime, this.mCloudSource);
        if (this.mUploadAssetCallback != null && this.mResult == SVConstants.CLOUD_TASK_RESULT.SUCCESS) {
            this.mUploadAssetCallback.onSuccess(entry);
        } else if (this.mUploadAssetCallback != null) {
            this.mUploadAssetCallback.onFailure(this.mResult, this.mStatusCode, this.mErrorCode);
        }

    }

    /**
     * The callback hears of the cancellation before the base class handles it.
     */
    protected void onCancelled() {
        if (this.mUploadAssetCallback != null) {
            this.mUploadAssetCallback.onCancelled();
        }

        super.onCancelled();
    }

    /**
     * Progress is forwarded only for modal tasks, and only the first value reaches the callback;
     * the base class still gets every call.
     */
    protected void onProgressUpdate(Integer... param) {
        if (this.isModal() && this.mUploadAssetCallback != null) {
            this.mUploadAssetCallback.onProgressUpdate(param[0]);
        }

        super.onProgressUpdate(param);
    }

    /**
     * Sends the whole file in one request and wraps the reply in the same model block upload
     * returns, so executeTask treats both paths alike.
     */
    private SVUploadAPIResponseModel uploadFile(String filePath) throws IOException, ServiceThrottledException {
        String fileName = (new File(filePath)).getName();
        DCAssetUploadFormParameterOptions options = null;
        // Only PERMANENT uploads send form options naming the file, the parent folder URI (null
        // when no folder id is known) and auto-rename; any other persistence sends none.
        if (this.mPersistence.equals(DCOptions.Persistence.PERMANENT)) {
            String mUploadFolderURI = null;
            if (this.mUploadFolderID != null) {
                mUploadFolderURI = SVDCApiClientHelper.getInstance().getDCAPIClient().getDCFolderUri(this.mUploadFolderID);
            }

            DCOptions dcOptions = (new DCOptions()).withPersistence(DCOptions.Persistence.PERMANENT.value()).withName(fileName).withOnDupName(DCOptions.OnDupName.AUTO_RENAME.value()).withParentUri(mUploadFolderURI);
            options = (new DCAssetUploadFormParameterOptions()).withOptions(dcOptions);
        }

        String fileType = SVFileUtils.getBlueHeronMimeTypeForFile(filePath);
        DCUploadAssetInitBuilder builder = (new DCUploadAssetInitBuilder(fileName, filePath, fileType)).withOptionFormParameters(options);
        DCUploadAssetAPIResponse assets = SVDCApiClientHelper.getInstance().getDCAPIClient().getAssetOperations().upload().callSync(builder, new DCAPIProgressHandler() {
            public void onRequestProgress(long bytesWritten, long contentLength) {
                if (!FasUploadAssetAsync.this.isCancelled()) {
                    // Example: 2,500 of 10,000 bytes gives 2,500 × 100 / 10,000 = 25. Multiplying
                    // before dividing in long arithmetic keeps whole-percent precision.
                    FasUploadAssetAsync.this.broadcastUpdate(0, (int)(bytesWritten * 100L / contentLength), 0);
                }

            }

            public void onResponseProgress(long bytesRead, long contentLength, boolean done) {
            }
        });
        // Copies the success flag, URI, rename info, response code, error body, message and
        // retry-after header into the shared response model.
        SVUploadAPIResponseModel svUploadAPIResponseModel = (new SVUploadAPIResponseModelBuilder()).withIsSuccessful(assets.isSuccessful()).withAssetUri(assets.getUri()).withRenameInfo(assets.getRenameInfo()).withResponseCode(assets.getResponseCode()).withErrorBody(assets.getErrorBody()).withResponseMessage(assets.getResponseMessage()).withRetryAfterHeader(assets.getRetryAfterHeader()).createARUploadAPIResponseModel();
        return svUploadAPIResponseModel;
    }

    /**
     * Supplies no notification message for any result.
     */
    public String getSystemNotificationMsg(SVConstants.CLOUD_TASK_RESULT arg0) {
        return null;
    }
}
