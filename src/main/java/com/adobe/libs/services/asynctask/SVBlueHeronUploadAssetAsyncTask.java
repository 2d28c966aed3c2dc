/*
 * Uploads one local file to the cloud document service as a background task, then mirrors it into
 * the local cache. executeTask first settles the target folder ID, fetching the system folders
 * once if it is still unknown. It then picks block upload for files above a size threshold and the
 * single-request upload otherwise, and records the asset URI and any server-side rename in fields.
 * A cancelled task deletes the uploaded asset; otherwise metadata is fetched and the file is
 * copied to a cache path keyed by asset ID. onPostExecute builds a file entry from these shared
 * fields and reports through the callback.
 */
package com.adobe.libs.services.asynctask;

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
 * An AsyncTask for uploading a new asset to the cloud.
 */
public class SVBlueHeronUploadAssetAsyncTask extends SVBlueHeronFileTransferAbstractAsyncTask
{
    /**
     * Both constructors overwrite this default with the passed value, and it is dereferenced with
     * equals() in several places, so a null persistence is not tolerated.
     */
    protected DCOptions.Persistence mPersistence = DCOptions.Persistence.TRANSIENT;
    /**
     * Parent folder for the upload. It stays null for transient uploads unless a constructor
     * supplies it, and it is passed to block upload and, for permanent uploads, to the
     * single-request path.
     */
    protected String mUploadFolderID;
    protected String mCloudSource;
    protected boolean mFileIsRenamed;
    /**
     * uploadFile sets this to the local file name, and a rename-info block in the response
     * replaces it with the server's name; the cache path after upload is built from it.
     */
    protected String mFileNameOnServer;
    protected SVBlueHeronUploadAssetCallback mUploadAssetCallback;
    protected SVBlockUploadAPI mBlockUploadAPI;
    /**
     * Set as soon as the file exceeds the block threshold, and left true even when the upload then
     * falls back to the single-request API.
     */
    protected boolean isFileUploadedUsingBlockUpload;

    /**
     * This class calls onSuccess and onFailure from onPostExecute, onCancelled when cancelled, and
     * onProgressUpdate only for modal tasks.
     */
    public interface SVBlueHeronUploadAssetCallback
    {
        public void onSuccess(SVBlueHeronFileEntry fileEntry);

        public void onFailure(SVConstants.CLOUD_TASK_RESULT result, int statusCode, String errorCode);

        public void onCancelled();

        public void onPreExecute();

        public void onProgressUpdate(int progress);

        public void onAutoUploadComplete(String filePath, String fileid, SVConstants.CLOUD_TASK_RESULT result,
                int statusCode, String errCode) ;
    }

    public SVBlueHeronUploadAssetAsyncTask(final Application application, final String fileSourcePath, boolean isModalTask,
            final DCOptions.Persistence persistence, final String cloudSource, SVBlueHeronUploadAssetCallback callback, final SVBlockUploadAPI blockUploadAPI)
    {
        super(application, fileSourcePath, null, isModalTask);
        mPersistence = persistence;
        mCloudSource = cloudSource;
        mUploadAssetCallback = callback;
        mBlockUploadAPI = blockUploadAPI;
    }

    public SVBlueHeronUploadAssetAsyncTask(final Application application, final String fileSourcePath, boolean isModalTask,
                                           final DCOptions.Persistence persistence, String uploadDirID, final String cloudSource, SVBlueHeronUploadAssetCallback callback, final SVBlockUploadAPI blockUploadAPI)
    {
        // The folder ID is assigned after delegating, so it replaces the null that the shorter
        // constructor leaves.
        this(application, fileSourcePath, isModalTask, persistence, cloudSource, callback, blockUploadAPI);
        mUploadFolderID = uploadDirID;
    }

    /**
     * Fills the folder ID from the account's root folder only when none was given and the upload
     * is not transient; it can still be null if the account has no root ID yet.
     */
    protected void populateUploadFolderID()
    {
        if(mUploadFolderID == null && !mPersistence.equals(DCOptions.Persistence.TRANSIENT))
        {
            mUploadFolderID = SVServicesAccount.getInstance().getAcrobatDotComRootFolderID();
        }
    }

    @Override
    public void executeTask() throws IOException, NoSuchAlgorithmException, ExecutionException, InterruptedException, ServiceThrottledException
    {
        populateUploadFolderID();
        // A second check is needed because the account may not have loaded its system folders; on
        // a successful fetch they are stored and the lookup is retried, while on failure the
        // folder ID stays null and the upload goes ahead without a parent.
        if(mUploadFolderID == null && !mPersistence.equals(DCOptions.Persistence.TRANSIENT))
        {
            // Fetch the system folder IDs if the upload folder is still unknown
            DCSystemsFolderResponse folderResponse = SVDCApiClientHelper.getInstance().getDCAPIClient()
                    .getFolderOperations().getSystemsFolder().callSync(new DCGetSystemFoldersInitBuilder(), null);
            if (folderResponse.isSuccessful())
            {
                SVServicesAccount.getInstance().setSystemFoldersID(folderResponse);
                populateUploadFolderID();
            }
        }

        File uploadFile = new File(mFilePathAbsolute);
        String assetID = null;
        SVUploadAPIResponseModel uploadAPIResponseModel;
        final long totalLength = uploadFile.length();
        if(totalLength > SVBlockUploadAPI.BLOCK_API_MINIMUM_FILE_SIZE)
        {
            // A one-element array so the lambda can update the last reported value, since captured
            // locals must be effectively final.
            final int[] lastProgress = new int[]{0};

            isFileUploadedUsingBlockUpload = true;
            SVBlockUploadAPI.BlockUploadProgressUpdate progressUpdate = bytesTransfered -> {
                if (!isCancelled())
                {
                    // Multiplying before dividing keeps whole percentages; 2,621,440 of 10,485,760
                    // bytes gives 262,144,000 / 10,485,760 = 25.
                    int currentProgress = (int)((bytesTransfered * 100) / totalLength);
                    // Broadcasts only when the whole percentage changes, but always lets 100
                    // through so completion is reported even if 100 was sent before.
                    if (lastProgress[0] != currentProgress || currentProgress == 100)
                    {
                        lastProgress[0] = currentProgress;
                        broadcastUpdate(0, currentProgress, 0);
                    }
                }
            };
            // Block upload always requests permanent persistence and auto-rename on duplicate
            // names, whatever mPersistence holds.
            uploadAPIResponseModel = mBlockUploadAPI.blockUploadNewFile(uploadFile, DCAssetBlockUploadInitializeBody.Persistence.PERMANENT,
                    mUploadFolderID, DCAssetBlockUploadFinalizeBody.OnDupName.AUTO_RENAME, progressUpdate);

            // The whole file is resent through uploadFile when the block upload fails with
            // response code 605 or its model asks for a fallback; a null model skips the fallback
            // and sets no result.
            if(uploadAPIResponseModel != null && !uploadAPIResponseModel.getSuccessful() && (uploadAPIResponseModel.getResponseCode().equals(605) || uploadAPIResponseModel.isFallbackToOldAPI()))
            {
                // Block upload failed with code 605 or asked for a fallback, so use the regular upload API.
                uploadAPIResponseModel = uploadFile(mFilePathAbsolute);
            }
        }
        else
        {
            uploadAPIResponseModel = uploadFile(mFilePathAbsolute);
        }

        if(uploadAPIResponseModel != null && uploadAPIResponseModel.getSuccessful())
        {
            // A successful response without an asset URI is treated as an error, and its status
            // and code are recorded instead.
            if (uploadAPIResponseModel.getAssetUri() != null)
            {
                assetID = uploadAPIResponseModel.getAssetUri();
                /*Lets check the response has a renameinfo block to see if new rename info has been received.*/
                if(uploadAPIResponseModel.getRenameInfo() != null)
                {
                    mFileIsRenamed = true;
                    mFileNameOnServer = uploadAPIResponseModel.getRenameInfo().getName();
                }
            }
            else
            {
                // set the status to one of the predefined status codes of DC APi
                setStatusAndErrorCode(uploadAPIResponseModel.getError().getStatus(), uploadAPIResponseModel.getError().getCode());
            }
        }
        else
        {
            if (uploadAPIResponseModel != null)
            {
                // Passes the response code, error body and retry-after header to the base class so
                // it can derive the failure result; a null model records nothing here.
                setFailureResult(uploadAPIResponseModel.getResponseCode(), uploadAPIResponseModel.getErrorBody(),uploadAPIResponseModel.getRetryAfterHeader());
            }
        }

        // if the task was cancelled, delete the uploaded asset from the server.
        if (isCancelled())
        {
            // Deletes only when an asset was actually created; a failed delete is just logged and
            // does not change the task result.
            if (assetID != null)
            {
                DCAPIBaseResponse baseResponse = SVDCApiClientHelper.getInstance().getDCAPIClient().getAssetOperations()
                        .delete().callSync(new DCDeleteAssetInitBuilder(assetID), null);

                if(!baseResponse.isSuccessful())
                {
                    BBLogUtils.logError("Delete asset failed with code = " + baseResponse.getResponseCode() + " : message = " + baseResponse.getResponseMessage());
                }
            }
        }
        else if (assetID != null)
        {
            // The metadata call supplies the asset ID used for the cache path and the file ID; if
            // it fails, nothing is cached and no error status is set.
            DCAssetMetadataBasicV1Response metadataResponse = SVDCApiClientHelper.getInstance().getDCAPIClient().getAssetOperations()
                    .getMetadata().callSync(new DCAssetGetMetaDataInitBuilder(assetID), null);
            if(metadataResponse.isSuccessful())
            {
                String metadataid = metadataResponse.getAssetId();
                File destFile = new File(SVUtils.getFilePathWithLowerCaseAssetId(metadataid, mFileNameOnServer));
                File srcFile = new File(mFilePathAbsolute);
                /*
                    srcFile is the local file, destFile is its copy in the cache.
                    The cache copy is replaced with the contents of the local file.
                 */
                if(srcFile.exists())
                {
                    // An existing cached copy is removed through the cache manager first;
                    // otherwise the parent directories are created so the copy can succeed.
                    if(destFile.exists())
                        removeCloudDocWithPath(destFile.getAbsolutePath());
                    else
                        destFile.getParentFile().mkdirs();

                    BBFileUtils.copyFileContents(srcFile,destFile);
                    // The destination's existence is checked after copying, and a missing file
                    // ends the task with an IOException.
                    if(!destFile.exists())
                    {
                        throw new IOException("File could not be copied into cache !");
                    }
                    // The cache record is updated with the cloud's modified time before the base
                    // task's file ID and path change, and onPostExecute reads mFileID to build its
                    // entry.
                    long modifiedDate = SVUtils.getModifiedDateFromCloud(metadataid);
                    SVUtils.updateCachedFile(destFile.getAbsolutePath(), metadataid, modifiedDate);
                    super.updateFileID(metadataid);
                    super.updateFilePath(SVUtils.getFilePathWithLowerCaseAssetId(metadataid, mFileNameOnServer));
                    sendUploadSuccessBroadcast(metadataid, destFile, modifiedDate);
                }

            }
        }

    }

    /**
     * Empty hook, called after a successful cache copy, that subclasses can override.
     */
    protected void sendUploadSuccessBroadcast(String metadataid, File destFile, long modifiedDate) {
    }

    /**
     * Overridable so subclasses can change how a stale cached copy is removed.
     */
    protected void removeCloudDocWithPath(String docPath) {
        SVBlueHeronCacheManager.getInstance().removeDocWithPath(docPath);
    }

    /**
     * Reports final upload success or failure out
     */
    @Override
    protected void onPostExecute(Void result)
    {
        super.onPostExecute(result);
        String tempPath = null;
        long modifiedDate = -1;
        // tempPath stays null and modifiedDate stays -1 when there is no path or the local file no
        // longer exists.
        if(mFilePathAbsolute != null)
        {
            tempPath = BBFileUtils.getFileNameFromPath(mFilePathAbsolute);
            File origFile = new File(mFilePathAbsolute);
            if (origFile.exists())
            {
                modifiedDate = origFile.lastModified();
            }
        }
        // The entry takes its name from mFilePathAbsolute and its cached path from mFileID;
        // mFileIsRenamed travels with it so the receiver knows the server name differs.
        SVBlueHeronFileEntry uploadedFileEntry = new SVBlueHeronFileEntry(tempPath,
                                                                          SVUtils.convertToAbsoluteCachedPath(mFileID, tempPath),
                                                                          mFileID, modifiedDate,modifiedDate, mCloudSource,
                                                                          mFileIsRenamed);
        // onSuccess fires only for a SUCCESS result; any other result, including one never set,
        // goes to onFailure with the recorded status and error code.
        if(mUploadAssetCallback != null && mResult == SVConstants.CLOUD_TASK_RESULT.SUCCESS)
        {
            mUploadAssetCallback.onSuccess(uploadedFileEntry);
        }
        else
        {
            if(mUploadAssetCallback != null)
            {
                mUploadAssetCallback.onFailure(mResult, mStatusCode, mErrorCode);
            }
        }

    }

    @Override
    protected void onCancelled()
    {
        // The callback is told before the base class handles cancellation.
        if(mUploadAssetCallback != null)
        {
            mUploadAssetCallback.onCancelled();
        }
        super.onCancelled();
    }

    /**
     * Pushes the upload progress to the callback on the main thread.
     */
    @Override
    protected void onProgressUpdate(Integer... intValues) {
        // Non-modal tasks skip the callback, but the base class still receives every update.
        if(isModal() && mUploadAssetCallback != null)
        {
            // call it only if task is modal in nature
            mUploadAssetCallback.onProgressUpdate(intValues[0]);
        }
        super.onProgressUpdate(intValues);
    }

    /**
     * Single-request upload that resets the server name to the local file name and returns the
     * same response model as block upload, so executeTask handles both paths alike.
     */
    private SVUploadAPIResponseModel uploadFile(String filePath)
        throws IOException, ServiceThrottledException
    {
        DCUploadAssetAPIResponse apiResponse;
        DCAssetUploadFormParameterOptions dcOptions = null;

        // The name of the file as you want it to be named on our servers.
        File file = new File(filePath);
        mFileNameOnServer = file.getName();

        // Options are attached only for permanent uploads; other persistence values send no
        // options, and a null folder ID leaves the parent URI null.
        if(mPersistence.equals(DCOptions.Persistence.PERMANENT))
        {
            String assetUri = null;
            if(mUploadFolderID != null)
                assetUri = SVDCApiClientHelper.getInstance().getDCAPIClient().getDCFolderUri(mUploadFolderID);

            dcOptions = new DCAssetUploadFormParameterOptions().withOptions(
                    new DCOptions()
                            .withPersistence(mPersistence.value())
                            .withName(mFileNameOnServer)
                            .withOnDupName(DCOptions.OnDupName.AUTO_RENAME.value())
                            .withParentUri(assetUri)
            );
        }

        String mimeType = SVFileUtils.getBlueHeronMimeTypeForFile(filePath);
        DCUploadAssetInitBuilder builder = new DCUploadAssetInitBuilder(mFileNameOnServer, filePath, mimeType).withOptionFormParameters(dcOptions);

        apiResponse = SVDCApiClientHelper.getInstance().getDCAPIClient().getAssetOperations().upload().callSync(builder, new DCAPIProgressHandler() {
            @Override
            public void onRequestProgress(long bytesWritten, long contentLength) {
                // Update UI component with upload progress
                if(!isCancelled())
                {
                    // Same percentage rule as block upload: 300 of 1,200 bytes gives 30,000 /
                    // 1,200 = 25.
                    broadcastUpdate(0, (int)((bytesWritten * 100) / contentLength), 0);
                }
            }

            @Override
            public void onResponseProgress(long bytesRead, long contentLength, boolean done) {}
        });

        // No fallback flag is set here, so a failed single-request upload never triggers a further
        // retry.
        SVUploadAPIResponseModel uploadAPIResponseModel = new SVUploadAPIResponseModelBuilder()
                .withIsSuccessful(apiResponse.isSuccessful())
                .withAssetUri(apiResponse.getUri())
                .withRenameInfo(apiResponse.getRenameInfo())
                .withResponseCode(apiResponse.getResponseCode())
                .withErrorBody(apiResponse.getErrorBody())
                .withResponseMessage(apiResponse.getResponseMessage())
                .withRetryAfterHeader(apiResponse.getRetryAfterHeader())
                .createARUploadAPIResponseModel();

        return uploadAPIResponseModel;
    }

    @Override
    public String getSystemNotificationMsg(SVConstants.CLOUD_TASK_RESULT result) {
        return null;
    }
}
