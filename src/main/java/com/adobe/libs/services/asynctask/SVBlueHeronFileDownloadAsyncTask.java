/*
 * Downloads one cloud asset to a local file and records it in the local cache. downloadFile reads
 * the asset metadata, picks the local path, clears any old cache entry and checks cache space. It
 * then asks for a download URI, streams the bytes with percentage progress, and stores the
 * modified date, last page, bookmarks and favourite status. Service failures are kept with
 * setFailureResult and reported by onPostExecute through the callback, while IOException and
 * ServiceThrottledException delete the local file and propagate. onCancelled stops the running
 * transfer and deletes the file.
 */
package com.adobe.libs.services.asynctask;

import android.app.Application;

import com.adobe.dcapilibrary.dcapi.DCAPIProgressHandler;
import com.adobe.dcapilibrary.dcapi.DCAPIResponseHandler;
import com.adobe.dcapilibrary.dcapi.client.assets.builder.DCAssetGetMetaDataInitBuilder;
import com.adobe.dcapilibrary.dcapi.client.assets.builder.DCDownloadAssetInitBuilder;
import com.adobe.dcapilibrary.dcapi.client.assets.builder.DCGetDownloadUriInitBuilder;
import com.adobe.dcapilibrary.dcapi.impl.DCAssetResource;
import com.adobe.dcapilibrary.dcapi.model.DCAPIBaseResponse;
import com.adobe.dcapilibrary.dcapi.model.asset.downloadUri.DCAssetUriDownloadV1;
import com.adobe.dcapilibrary.dcapi.model.asset.metadata.DCAssetMetadataBasicV1Response;
import com.adobe.libs.buildingblocks.utils.BBFileUtils;
import com.adobe.libs.buildingblocks.utils.BBLogUtils;
import com.adobe.libs.dcnetworkingandroid.ServiceThrottledException;
import com.adobe.libs.services.blueheron.SVBlueHeronCacheManager;
import com.adobe.libs.services.blueheron.SVBlueHeronFileTransferAbstractAsyncTask;
import com.adobe.libs.services.utils.SVConstants;
import com.adobe.libs.services.utils.SVDCApiClientHelper;
import com.adobe.libs.services.utils.SVUtils;

import java.io.File;
import java.io.IOException;

public class SVBlueHeronFileDownloadAsyncTask extends SVBlueHeronFileTransferAbstractAsyncTask
{
    public interface SVBlueHeronFileDownloadCallback
    {
        void onPreExecute();
        void onSuccess(SVBlueHeronFileEntry blueHeronFileEntry);
        void onFailure(String fileId, String filePath, SVConstants.CLOUD_TASK_RESULT resultCode,
                       int statusCode, String errorCode);
        void onCancelled();
        void onProgressUpdate(int breadCrumbCount, int progress);
    }

    protected String                                          mSource;
    /**
     * When null, the file goes to the cache path built from the asset ID and file name. Otherwise
     * the file name of mFilePathAbsolute is placed in this folder, with a separator added only
     * when missing, so "/sdcard/dl" or "/sdcard/dl/" with "/x/doc.pdf" both give
     * "/sdcard/dl/doc.pdf".
     */
    protected String                                          mDownloadFolder;
    protected String                                          mMimeType;
    /**
     * -1 means unknown; downloadFile then fills it from the metadata's modified time, and after a
     * successful transfer it is written to the cached file info.
     */
    private long                                              mCloudModifiedDate;
    private SVBlueHeronFileDownloadCallback                   mFileDownloadCallback;

    /**
     * Kept so onCancelled can cancel the running transfer; it stays null until a download URI has
     * been obtained.
     */
    private DCAssetResource<DCAPIBaseResponse, DCAPIResponseHandler<DCAPIBaseResponse>, DCDownloadAssetInitBuilder> mDCDownloadAssetOperation;

    public SVBlueHeronFileDownloadAsyncTask(final Application application, final String fileId,
                                            final String filePathAbsolute, final long cloudModifiedDate,
                                            final boolean isBackground, final String source,
                                            final SVBlueHeronFileDownloadCallback fileDownloadCallback)
    {
        // The base constructor takes the path before the ID, the reverse of this constructor's
        // parameter order.
        super(application, filePathAbsolute, fileId, isBackground);
        mCloudModifiedDate = cloudModifiedDate;
        mSource = source;
        mFileDownloadCallback = fileDownloadCallback;
    }

    public SVBlueHeronFileDownloadAsyncTask(final Application application, final String fileId,
                                            final String filePathAbsolute, final long cloudModifiedDate,
                                            final boolean isBackground, final String source,
                                            final SVBlueHeronFileDownloadCallback fileDownloadCallback, final String downloadFolder)
    {
        this(application, fileId, filePathAbsolute, cloudModifiedDate, isBackground, source, fileDownloadCallback);
        mDownloadFolder = downloadFolder;
    }
    @Override
    public void onPreExecute()
    {
        if (mFileDownloadCallback != null)
        {
            mFileDownloadCallback.onPreExecute();
        }
        super.onPreExecute();
    }

    @Override
    public void executeTask() throws IOException, ServiceThrottledException
    {
        try
        {
            downloadFile();
        }
        catch (IOException | ServiceThrottledException e)
        {
            // Removes whatever was written at the local path before rethrowing, so a partial file
            // is not kept as a cached document.
            deleteFile();
            throw e;
        }
    }

    @Override
    protected void onPostExecute(final Void inParam)
    {
        super.onPostExecute(inParam);

        // A cancelled task reports nothing here, since onCancelled has already called the
        // callback's onCancelled.
        if (!isCancelled() && mFileDownloadCallback != null)
        {
            // The entry describes the cache path built from the asset ID even when mDownloadFolder
            // was used; name, date and size come back as null or -1 when that path cannot be
            // built.
            final String fileName = getFileNameFromPath();
            final String filePath = SVUtils.convertToAbsoluteCachedPath(mFileID, fileName);
            final long modifiedDate = getModifiedDate();
            final long size = getFileSize();
            final SVBlueHeronFileEntry blueHeronFileEntry = new SVBlueHeronFileEntry(fileName, filePath, mFileID,
                                                                                     modifiedDate, size,
                                                                                     mSource);
            // mResult comes from the base class or setFailureResult; anything other than SUCCESS
            // goes to onFailure with the original path, status code and error code.
            if (mResult == SVConstants.CLOUD_TASK_RESULT.SUCCESS)
            {
                mFileDownloadCallback.onSuccess(blueHeronFileEntry);
            }
            else
            {
                mFileDownloadCallback.onFailure(mFileID, mFilePathAbsolute, mResult, mStatusCode, mErrorCode);
            }
        }
    }

    /**
     * Uses the local file's last-modified time, not mCloudModifiedDate; returns -1 when the path
     * cannot be built or the file does not exist.
     */
    protected long getModifiedDate()
    {
        String cachedFile = SVUtils.getFilePathWithLowerCaseAssetId(mFileID,
                                                                    BBFileUtils.getFileNameFromPath(mFilePathAbsolute));
        if(cachedFile == null)
        {
            return -1;
        }
        File file = new File(cachedFile);
        return file.exists() ? file.lastModified() : -1;
    }

    /**
     * Size in bytes of the cached file, with the same -1 cases as getModifiedDate.
     */
    protected long getFileSize()
    {
        String cachedFile = SVUtils.getFilePathWithLowerCaseAssetId(mFileID,
                                                                    BBFileUtils.getFileNameFromPath(mFilePathAbsolute));
        if(cachedFile == null)
        {
            return -1;
        }
        File file = new File(cachedFile);
        return file.exists() ? file.length() : -1;
    }

    protected String getFileNameFromPath()
    {
        String cachedFile = SVUtils.getFilePathWithLowerCaseAssetId(mFileID,
                                                                    BBFileUtils.getFileNameFromPath(mFilePathAbsolute));
        if(cachedFile == null)
        {
            return null;
        }
        return BBFileUtils.getFileNameFromPath(cachedFile);
    }

    @Override
    protected void onCancelled()
    {
        // The callback is notified first, then the network call is cancelled, then the base class
        // runs, and the partial file is removed last.
        if (mFileDownloadCallback != null)
        {
            mFileDownloadCallback.onCancelled();
        }
        if(mDCDownloadAssetOperation != null)
        {
            mDCDownloadAssetOperation.cancelCall();
        }
        super.onCancelled();
        deleteFile();
    }

    @Override
    protected void onProgressUpdate(final Integer... values)
    {
        super.onProgressUpdate(values);
    }

    private void downloadFile() throws IOException, ServiceThrottledException
    {
        // Metadata is fetched first because it supplies the URI for the download request, the size
        // for the cache check and progress, and the modified time.
        String docUrl = SVDCApiClientHelper.getInstance().getDCAPIClient().getDCAssetUri(mFileID);
        DCAssetMetadataBasicV1Response metaDataResp = SVDCApiClientHelper.getInstance().getDCAPIClient().getAssetOperations().getMetadata().callSync(new DCAssetGetMetaDataInitBuilder(docUrl), null);
        // Metadata fields are read only when the call succeeded and the task is still live; a
        // failure is handled further down, after the path is prepared.
        if(metaDataResp.isSuccessful() && !isCancelled())
        {
            // A date passed in by the caller wins over the server value.
            if(mCloudModifiedDate == -1)
            {
                mCloudModifiedDate = SVUtils.convertServerDateToEpoch(metaDataResp.getModified());
            }
            mMimeType = metaDataResp.getType();
        }

        String localFile = mDownloadFolder == null ? SVUtils
                .getFilePathWithLowerCaseAssetId(mFileID,
                                                 BBFileUtils.getFileNameFromPath(mFilePathAbsolute)) :
                           mDownloadFolder + (mDownloadFolder.endsWith(File.separator) ? "" : File.separator) + BBFileUtils
                                   .getFileNameFromPath(mFilePathAbsolute);

        final File locFile = new File(localFile);
        // An existing file at the target path is dropped from the cache manager before it is
        // overwritten; otherwise the parent folders are created so the download has somewhere to
        // write.
        if (locFile.exists())
        {
            SVBlueHeronCacheManager.getInstance().removeDocWithPath(localFile);
        }
        else
        {
            File destinationDir = locFile.getParentFile();
            destinationDir.mkdirs();
        }

        // A metadata failure is recorded here, after the old copy has already been removed; if the
        // task was cancelled, neither branch runs and no result is set.
        if (!isCancelled() && !metaDataResp.isSuccessful())
        {
            setFailureResult(metaDataResp);
            BBLogUtils.logError("Error while get metadata field = " + metaDataResp.getResponseCode() + " message = " + metaDataResp
                    .getResponseMessage());
        }
        else if (!isCancelled())
        {
            // The size may be null, in which case the cache check is skipped and no progress is
            // sent. When checkAndPurgeCache returns false, the IOException reaches executeTask,
            // which deletes the file and rethrows.
            final Long size = metaDataResp.getSize();
            if (size != null && !SVBlueHeronCacheManager.getInstance().checkAndPurgeCache(size))
            {
                throw new IOException("low memory");
            }

            final long startTime = System.currentTimeMillis();
            DCAssetUriDownloadV1 uriDownloadResponse = SVDCApiClientHelper.getInstance().getDCAPIClient().getAssetOperations().getDownloadUri().callSync(new DCGetDownloadUriInitBuilder(metaDataResp.getUri()), null);
			if(!isCancelled() && uriDownloadResponse.isSuccessful())
		    {
			String urlsList = uriDownloadResponse.getUri();
			mDCDownloadAssetOperation = SVDCApiClientHelper.getInstance().getDCAPIClient().getAssetOperations().download();
			// The anonymous handler can capture only effectively final locals, so the size is
			// copied and the last percentage is kept in a one-element array. Its -1 start makes
			// the first report differ, even at 0%.
			final Long sizeF = size;
			final int previousPercentage[] = new int[1];
			previousPercentage[0] = -1;
			DCAPIBaseResponse r = mDCDownloadAssetOperation.callSync(new DCDownloadAssetInitBuilder(urlsList, locFile.getAbsolutePath()), new DCAPIProgressHandler() {
				@Override
				public void onResponseProgress(long bytesWritten, long totalSize, boolean finished)
				{
					if(sizeF != null)
					{
						// Whole percent by integer division: with size 2,000,000 and 500,000 bytes
						// written, 50,000,000 / 2,000,000 = 25. An update goes out only when this
						// number changes.
						int percentageChanged = (int)((bytesWritten * 100)/sizeF);
						if (!isCancelled() && previousPercentage[0] != percentageChanged)
						{
							previousPercentage[0] = percentageChanged;
							broadcastUpdate(0, previousPercentage[0], 0);
						}
					}
				}
			});
			// Success requires the task to still be live; a cancel during the transfer sends the
			// response to setFailureResult instead.
			if(!isCancelled() && r.isSuccessful())
		    {
			final long endTime = System.currentTimeMillis();
			SVUtils.logit("ARBlueHeronFileDownloadAsyncTask: downloadFile: time taken for download " + (endTime - startTime) +
					" ms for file " + localFile);

			// now update the cached file info, so that cached file and file info
			// is together as one
			SVUtils.updateCachedFile(locFile.getAbsolutePath(), mFileID,
									 mCloudModifiedDate);
			// A last page of null or -1 leaves the stored page index untouched.
			if (metaDataResp.getLastPagenum() != null && metaDataResp.getLastPagenum() != -1)
			{
				SVUtils.updateCachedFileLastViewedPageIndex(mFileID, metaDataResp.getLastPagenum());
			}

			// update the cached bookmarks and favourite status from the cloud
			String bookmarks = SVUtils.getUserBookmarksListFromCloud(mFileID);
			// The bookmarks and favourite status read through SVUtils for this asset are copied
			// into the cache manager's entry for it.
			SVBlueHeronCacheManager.getInstance().updateCachedFileBookmarksList(mFileID,
					bookmarks);

			boolean isFavorite = SVUtils.isFavouriteCloudFile(mFileID);
			SVBlueHeronCacheManager.getInstance().updateCachedFileFavouriteStatus(mFileID,
					isFavorite);
		    }
			else
			{
			    // Transfer failures and URI failures are each recorded from their own response, so
			    // the status and error code reflect the step that failed.
			    setFailureResult(r);
		            BBLogUtils.logError("Error while downloading file = " + r.getResponseCode() + " message = " + r.getResponseMessage());
			}
		    }else
		    {
		    	setFailureResult(uriDownloadResponse);
		    	 BBLogUtils.logError("Error while getting downloading uri = " + uriDownloadResponse.getResponseCode() + " message = " + uriDownloadResponse.getResponseMessage());
		    }
        }
    }

    /**
     * Builds the target path by the same rule as downloadFile and removes it through the cache
     * manager. It runs after an I/O or throttling error and on cancel.
     */
    protected void deleteFile()
    {
        String localFile = mDownloadFolder == null ? SVUtils
                .getFilePathWithLowerCaseAssetId(mFileID,
                                                 BBFileUtils.getFileNameFromPath(mFilePathAbsolute)) :
                           mDownloadFolder + (mDownloadFolder.endsWith(File.separator) ? "" : File.separator) + BBFileUtils
                                   .getFileNameFromPath(mFilePathAbsolute);
        SVBlueHeronCacheManager.getInstance().removeDocWithPath(localFile);
    }

    @Override
    public String getSystemNotificationMsg(final SVConstants.CLOUD_TASK_RESULT result)
    {
        return null;
    }
}
