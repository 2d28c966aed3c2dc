/*
 * Writes a local file back to an existing cloud asset as a background task. onPreExecute registers
 * a cache-manager client that marks this asset as in transition and reports no asset as purgeable.
 * executeTask copies the file to a temp file and uploads it, using block upload for large files
 * and the single-request update API otherwise, then refreshes the cached copy. onPostExecute and
 * onCancelled both unregister the client, but only onPostExecute notifies the completion listener.
 * getSystemNotificationMsg turns the task result into the user-facing message.
 */
package com.adobe.fas.blueheron;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.adobe.dcapilibrary.dcapi.client.assets.builder.DCUpdateAssetInitBuilder;
import com.adobe.dcapilibrary.dcapi.model.DCAPIBaseResponse;
import com.adobe.fas.R;
import com.adobe.libs.buildingblocks.utils.BBFileUtils;
import com.adobe.libs.buildingblocks.utils.BBLogUtils;
import com.adobe.libs.dcnetworkingandroid.ServiceThrottledException;
import com.adobe.libs.services.blockUpload.SVBlockUploadAPI;
import com.adobe.libs.services.blockUpload.SVUploadAPIResponseModel;
import com.adobe.libs.services.blueheron.SVBlueHeronCacheManager;
import com.adobe.libs.services.blueheron.SVBlueHeronFileTransferAbstractAsyncTask;
import com.adobe.libs.services.content.SVContext;
import com.adobe.libs.services.utils.SVBlueHeronConnectorsUtils;
import com.adobe.libs.services.utils.SVConstants;
import com.adobe.libs.services.utils.SVDCApiClientHelper;
import com.adobe.libs.services.utils.SVFileUtils;
import com.adobe.libs.services.utils.SVUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutionException;

public class ARBlueHeronFileUpdateAsyncTask extends SVBlueHeronFileTransferAbstractAsyncTask
{
    /**
     * Connector name that getStringForConnector puts into the offline and failure messages; it is
     * set once in the constructor.
     */
    private String mSource;

    /**
     * The asset id used for the upload, the cloud date lookup, the cache update and the
     * notification path. The constructor fills it from the fileName argument, so callers pass the
     * asset id as fileName.
     */
    private String mAssetId = null;

    /**
     * Created and registered in onPreExecute, then unregistered in onPostExecute or onCancelled
     * with this same instance.
     */
    private SVBlueHeronCacheManager.SVBlueHeronCacheManagerClient mCacheManagerClient;
    private SVBHFileUpdateTaskCompletionListener mTaskCompletionListener;

    /**
     * Called only from onPostExecute, so a cancelled task never reaches it.
     */
    public interface SVBHFileUpdateTaskCompletionListener
    {
        void onTaskCompletion();
    }

    public ARBlueHeronFileUpdateAsyncTask(Application application, String trackableObjectPath, String fileName, boolean isSilent, SVBHFileUpdateTaskCompletionListener taskCompletionListener)
    {
        super(application, trackableObjectPath, fileName, isSilent);
        this.mAssetId = fileName;
        mSource = "Document Cloud";
        mTaskCompletionListener = taskCompletionListener;
    }


    @Override
    public void onPreExecute()
    {
        super.onPreExecute();
        // While this client is registered, the cache manager is told that mAssetId is in
        // transition and that no asset may be purged.
        mCacheManagerClient = new SVBlueHeronCacheManager.SVBlueHeronCacheManagerClient()
        {
            @Override
            public boolean isInTransitionalState(final String assetId)
            {
                // The asset being updated by this task must not be touched by the cache manager
                return !TextUtils.isEmpty(mAssetId) && TextUtils.equals(assetId, mAssetId);
            }

            @Override
            public boolean isPurgeable(final String assetId)
            {
                // Returns false for every asset id, so nothing counts as purgeable while the task
                // is registered.
                return false;
            }
        };
        SVBlueHeronCacheManager.getInstance().registerClient(mCacheManagerClient);
    }

    @Override
    public void executeTask() throws IOException, InterruptedException, ExecutionException, NoSuchAlgorithmException, ServiceThrottledException
    {
        // The upload reads a copy of this local file rather than the file itself, so it sends a
        // snapshot taken at copy time.
        File mIconstickyNOte= new File(mFilePathAbsolute);
        File cacheDir = null;
        File tempFile = null;
        try
        {
            cacheDir = SVUtils.getCloudBaseDir();
            // The temp file has a fixed name in the cloud base directory, so any leftover copy is
            // deleted before the new copy is made.
            tempFile = new File(cacheDir, "temp_file");
            if (tempFile.exists())
            {
                tempFile.delete();
            }
            BBFileUtils.copyFileContents(mIconstickyNOte, tempFile);

            // A copy that leaves no temp file ends the task with FileNotFoundException before any
            // network call is made.
            if (!tempFile.exists())
            {
                throw new FileNotFoundException("Temp file could not be created !");
            }

            // The MIME type comes from the original path because the temp file's name has no
            // extension.
            String mimeType = SVFileUtils.getBlueHeronMimeTypeForFile(mIconstickyNOte.getAbsolutePath());
            boolean isUpdated = false;
            // The comparison is strict: a file exactly BLOCK_API_MINIMUM_FILE_SIZE long, or an
            // empty one, goes to updateFile, and only larger files use block upload.
            if (tempFile.length() > SVBlockUploadAPI.BLOCK_API_MINIMUM_FILE_SIZE)
            {
                SVUploadAPIResponseModel uploadResponseModel = new SVBlockUploadAPI().updateExistingFile(tempFile, mAssetId, mimeType);
                // A null block-upload response leads to no further upload attempt and fails the task.
                if (uploadResponseModel != null)
                {
                    if (uploadResponseModel.getSuccessful() == false)
                    {
                        // Fall back to the regular update API when the block upload can't be used
                        if (uploadResponseModel.getResponseCode().equals(605) || uploadResponseModel.isFallbackToOldAPI())
                        {
                            isUpdated = updateFile(tempFile, mAssetId, mimeType);
                        }
                        else
                        {
                            // Any other unsuccessful block response records its code, error body
                            // and retry-after value as the failure and leaves isUpdated false, so
                            // the cache is not refreshed.
                            setFailureResult(uploadResponseModel.getResponseCode(), uploadResponseModel.getErrorBody(), uploadResponseModel.getRetryAfterHeader());
                        }
                    }
                    else
                    {
                        isUpdated = true;
                    }
                }
                else
                {
                    throw new IOException("Block upload failed");
                }
            }
            else
            {
                isUpdated = updateFile(tempFile, mAssetId, mimeType);
            }

            // The cached modification date is refreshed only if the upload succeeded and the task was not cancelled.
            if(isUpdated && !isCancelled())
            {
                // refresh the cached copy with the cloud modification date
                final long remoteModifiedDate = SVUtils.getModifiedDateFromCloud(mAssetId);
                SVUtils.updateCachedFile(mFilePathAbsolute, mAssetId, remoteModifiedDate);
             }
        }
        finally
        {
            // Runs both on success and when any exception escapes, so the temp copy does not
            // outlive the task.
            if (tempFile.exists())
            {
                tempFile.delete();
            }
        }
    }

    @Override
    protected void onPostExecute(Void aVoid)
    {
        super.onPostExecute(aVoid);
        // Ends the cache-manager protection set up in onPreExecute before the listener is told the
        // task is done.
        SVBlueHeronCacheManager.getInstance().unregisterClient(mCacheManagerClient);

        if (mTaskCompletionListener != null)
        {
            mTaskCompletionListener.onTaskCompletion();
        }
    }

    @Override
    protected void onCancelled()
    {
        super.onCancelled();
        // Releases the cache-manager client on cancellation without calling the completion
        // listener.
        SVBlueHeronCacheManager.getInstance().unregisterClient(mCacheManagerClient);
    }

    /**
     * Failures are logged and recorded through setFailureResult. Callers in this class use the
     * returned flag to decide whether to refresh the cached copy.
     */
    private Boolean updateFile(File file, String fileId, String mimeType) throws IOException, ServiceThrottledException {

        String assetURI = SVDCApiClientHelper.getInstance().getDCAPIClient().getDCAssetUri(fileId);
        DCUpdateAssetInitBuilder updateRequestBuilder = new DCUpdateAssetInitBuilder(file.getName(), file.getAbsolutePath(), mimeType, assetURI);
        // A synchronous call that blocks the task's worker thread until the service responds.
        DCAPIBaseResponse mLatestUpdateResponse = SVDCApiClientHelper.getInstance().getDCAPIClient().
                getAssetOperations().update().callSync(updateRequestBuilder, null);
        if (!mLatestUpdateResponse.isSuccessful()) {
            BBLogUtils.logError("Error while updating file = " + mLatestUpdateResponse.getResponseCode() + " message = " + mLatestUpdateResponse.getResponseMessage());
            setFailureResult(mLatestUpdateResponse);
        }

        // True only for a successful response. On failure the response has already been logged and
        // stored through setFailureResult.
        return mLatestUpdateResponse.isSuccessful();
    }

     @Override
    protected void handleExecuteException(Exception e)
    {
        // Adds nothing to the superclass handling.
        super.handleExecuteException(e);
    }


    @Override
    protected String getSystemNotificationMsg( SVConstants.CLOUD_TASK_RESULT cloudTaskResult)
    {
        // SUCCESS puts the file name into the finish-update text, and every other result uses the
        // connect-error text filled with mSource.
        String notificationString = "";

        Context ctx = SVContext.getInstance().getAppContext();


            String fileName = null;
            String tempString = "";
            // Only the last path component of this lower-cased-asset-id path is used, and only in
            // the SUCCESS message.
            String localFilePath = SVUtils.getFilePathWithLowerCaseAssetId(mAssetId, BBFileUtils.getFileNameFromPath(mFilePathAbsolute));
            switch (cloudTaskResult)
            {
                case SUCCESS:
                    fileName = new File(localFilePath).getName();
                    tempString = ctx.getString(R.string.IDS_CLOUD_FINISH_UPDATE);
                    // String.replace swaps every literal "%s" for the file name, rather than
                    // applying format rules.
                    notificationString= tempString.replace("%s", fileName);
                    break;
                // OFFLINE, FAILURE and the default branch all produce the same connect-error
                // message.
                case OFFLINE:
                    tempString = ctx.getString(R.string.IDS_CLOUD_CONNECT_ERROR);
                    notificationString = SVBlueHeronConnectorsUtils.getStringForConnector(tempString, mSource);
                    break;
                case FAILURE:
                    tempString = ctx.getString(R.string.IDS_CLOUD_CONNECT_ERROR);
                    notificationString = SVBlueHeronConnectorsUtils.getStringForConnector(tempString, mSource);
                    break;
                default:
                    tempString = ctx.getString(R.string.IDS_CLOUD_CONNECT_ERROR);
                    notificationString = SVBlueHeronConnectorsUtils.getStringForConnector(tempString, mSource);
                    break;
            }

        return notificationString;
    }


}
