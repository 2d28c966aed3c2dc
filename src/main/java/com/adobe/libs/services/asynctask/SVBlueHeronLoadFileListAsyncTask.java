/*
 * Loads the listing of one cloud folder on a background thread. It reads a JSON copy from the
 * app's private cache directory first, then fetches from the service if the network was up at
 * start. Each listing is turned into file entries, sorted and pushed to the callback as progress,
 * so the caller may see the cached list and then the fresh one. The cloud fetch sends the stored
 * ETag, saves the returned one and reconciles renamed files against the cached listing before
 * overwriting the cached JSON. onPostExecute reports the renamed pairs if either source produced a
 * listing, and a failure otherwise.
 */
package com.adobe.libs.services.asynctask;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.adobe.dcapilibrary.dcapi.client.folders.builder.DCFolderListInitBuilder;
import com.adobe.dcapilibrary.dcapi.model.folder.getFolderList.DCFolderListingV1Response;
import com.adobe.dcapilibrary.dcapi.model.folder.getFolderList.DCMember;
import com.adobe.libs.buildingblocks.utils.BBAsyncTask;
import com.adobe.libs.buildingblocks.utils.BBFileUtils;
import com.adobe.libs.buildingblocks.utils.BBNetworkUtils;
import com.adobe.libs.dcnetworkingandroid.ServiceThrottledException;
import com.adobe.libs.services.auth.SVServicesAccount;
import com.adobe.libs.services.blueheron.SVBlueHeronCacheManager;
import com.adobe.libs.services.content.SVContext;
import com.adobe.libs.services.utils.SVConstants;
import com.adobe.libs.services.utils.SVDCApiClientHelper;
import com.adobe.libs.services.utils.SVUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

public class SVBlueHeronLoadFileListAsyncTask extends BBAsyncTask<Void, List<SVBlueHeronFileEntry>, Void>
{
    private Context mContext;

    /**
     * Parent path used to build each folder entry's path; it also appears in log lines.
     */
    private String mCurrentDirectory;
    /**
     * Keys the cache files: the listing JSON is stored under this ID and its ETag under this ID
     * plus "_ETag".
     */
    private String mCurrentDirectoryID;
    private SVBlueHeronLoadFileListCallback mLoadFileListCallback;

    /**
     * Pairs of (cached entry, cloud entry) for items renamed on disk during this run; built in
     * onPreExecute and handed to onFinish.
     */
    private List<Pair<SVBlueHeronFileEntry, SVBlueHeronFileEntry>> mUpdatedCloudCachePairEntryList;
    /**
     * Sampled once before the background work; if false, only the cached listing can be shown.
     */
    private boolean mIsNetworkAvailable;
    /**
     * True once either the cache or the cloud produced a listing; decides between onFinish and
     * onFailure.
     */
    private boolean mFolderContentLoaded;

    //public interface to include the callbacks
    public interface SVBlueHeronLoadFileListCallback
    {
        public void onPreExecute();
        /**
         * Receives each listing that displayFolder publishes: the cached one, then the cloud one
         * when both load.
         */
        public void onProgressUpdate(List<SVBlueHeronFileEntry> fileListEntries);
        public void onFailure();
        public void onFinish(List<Pair<SVBlueHeronFileEntry, SVBlueHeronFileEntry>> fileListEntries);
        public void onCancelled();
    };

    /**
     * Constructor to set files
     * @param context
     * @param currentDirectory
     * @param currentDirectoryID
     * @param loadFileListCallback
     */
    public SVBlueHeronLoadFileListAsyncTask(Context context, String currentDirectory, String currentDirectoryID,
                                            SVBlueHeronLoadFileListCallback loadFileListCallback)
    {
        mContext = context;
        mCurrentDirectory = currentDirectory;
        mCurrentDirectoryID = currentDirectoryID;
        mLoadFileListCallback = loadFileListCallback;
    }

    @Override
    protected void onPreExecute()
    {
        if (mLoadFileListCallback != null)
        {
            mLoadFileListCallback.onPreExecute();
        }

        // Reset on every run, because doInBackground fills the list and reads the flags set here.
        mUpdatedCloudCachePairEntryList = new ArrayList<Pair<SVBlueHeronFileEntry, SVBlueHeronFileEntry>>();
        mIsNetworkAvailable = BBNetworkUtils.isNetworkAvailable(mContext);
        mFolderContentLoaded = false;

        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        try
        {
            // Any exception, including a throttled or failed cloud call, is logged and dropped.
            // The outcome is judged only by mFolderContentLoaded, so a cache hit followed by a
            // network error still ends in onFinish.
            loadFilesFromCloud(mCurrentDirectoryID);
        }
        catch (Exception e)
        {
            SVUtils.logit(e.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result)
    {
        if (mFolderContentLoaded)
        {
            // Holds only entries renamed during reconciliation, so it is empty when nothing was
            // renamed, for example after a cache miss or when the cloud was not reached.
            mLoadFileListCallback.onFinish(mUpdatedCloudCachePairEntryList);
        }
        else
        {
            mLoadFileListCallback.onFailure();
        }

        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled(Void aVoid)
    {
        if (mLoadFileListCallback != null)
        {
            mLoadFileListCallback.onCancelled();
        }
        SVUtils.logit("ARBlueHeronLoadFileListAsyncTask - onCancelled");
        super.onCancelled();
    }

    @Override
    protected void onProgressUpdate(List<SVBlueHeronFileEntry>... values)
    {
        if (mLoadFileListCallback != null)
        {
            // Each publishProgress call passes a single list, so only the first vararg is used.
            mLoadFileListCallback.onProgressUpdate(values[0]);
        }
        super.onProgressUpdate(values);
    }


    private void loadFilesFromCloud(String currentDirectoryID) throws IOException, ServiceThrottledException
    {
        // Both stay null on a cache miss: a null etag sends the cloud call without one, and a null
        // list skips rename reconciliation.
        ArrayList<SVBlueHeronFileEntry> cachedFilesMetadata = null;
        String etag = null;

        //Load Files from Cache
        try
        {
            // Any failure here, such as a missing or unparseable cache file, jumps to the catch
            // and leaves the loaded flag false.
            DCFolderListingV1Response folderResponse = getCachedFolderContent(mCurrentDirectoryID);
            cachedFilesMetadata = displayFolder(folderResponse);
            mFolderContentLoaded = true;
            // Read after the flag is set, so a missing ETag file still counts as a cache hit but
            // leaves etag null for the cloud request.
            etag = getCachedFolderETag();
            SVUtils.logit("Loaded content from Cache - " + mCurrentDirectory);
        }
        catch (Exception ex)
        {
            SVUtils.logit("Could not load folder content from cache - " + ex.getMessage());
        }

        //Load Files from Cloud
        if (mIsNetworkAvailable)
        {
            // Exceptions from this call are not caught here; they end the task body but keep any
            // cached result already loaded.
            DCFolderListingV1Response folderResponse = getFolderContentsFromCloud(currentDirectoryID, etag);

            if (folderResponse != null)
            {
                ArrayList<SVBlueHeronFileEntry> cloudFilesMetadata = displayFolder(folderResponse);
                mFolderContentLoaded = true;
                // Compares the new entries with the listing read from cache earlier in this call,
                // before that cache is overwritten below.
                updateCachedFilesMetadata(cachedFilesMetadata, cloudFilesMetadata);
                SVUtils.logit("Loaded content from Cloud - " + mCurrentDirectory);

                try
                {
                    // A write failure is only logged and does not change the result already
                    // gathered.
                    setCachedFolderContent(folderResponse);
                }
                catch (Exception ex)
                {
                    SVUtils.logit("Could not set cache - " + mCurrentDirectory + ex.getMessage());
                }
            }
        }
    }

    /**
     * Gets folder contents from cloud with a synchronous call
     * @param dirId
     * @param etag
     * @return
     * @throws java.io.IOException
     */
    public DCFolderListingV1Response getFolderContentsFromCloud(final String dirId, String etag) throws IOException, ServiceThrottledException
    {
        String folderDir = SVDCApiClientHelper.getInstance().getDCAPIClient().getDCFolderUri(dirId);
        final DCFolderListInitBuilder dcFolderListInitBuilder = new DCFolderListInitBuilder(folderDir);

        // A null or empty ETag is not sent.
        if (etag != null && etag.length() > 0)
        {
            dcFolderListInitBuilder.addETag(etag);
        }

        DCFolderListingV1Response dcFolderListingV1Response = SVDCApiClientHelper.getInstance().getDCAPIClient()
                .getFolderOperations().getFolderListing().callSync(dcFolderListInitBuilder, null);

        // A null header leaves the stored ETag file unchanged.
        String eTag = dcFolderListingV1Response.getHeader("etag");

        if (eTag != null)
        {
            SVUtils.logit("ETag found - " + eTag);
            //Update Etag of the folder to file
            try
            {
                // Saved before the caller caches the listing itself; an IOException here is
                // swallowed so the listing is still returned.
                setCachedFolderETag(dirId, eTag);
            }
            catch (IOException ex)
            {
                //TODO Log exception
            }
        }
        return dcFolderListingV1Response;
    }

    /**
     * Displays content of a certain folder
     */
    private ArrayList<SVBlueHeronFileEntry> displayFolder(DCFolderListingV1Response folderResponse)
    {
        // Uses mCurrentDirectory as the parent path for folder entries.
        ArrayList<SVBlueHeronFileEntry> allFileEntries = convertResponseToSVBlueHeronFileEntry(folderResponse, mCurrentDirectory);

        if (allFileEntries != null && allFileEntries.size() > 0)
        {
            // Orders files before folders and, within each group, by case-insensitive name, since
            // a directory on the left compares as greater. For example, b.pdf, folder Docs and
            // A.pdf become A.pdf, b.pdf, Docs.
            Collections.sort(allFileEntries, new Comparator<SVBlueHeronFileEntry>() {
                @Override
                public int compare(SVBlueHeronFileEntry lhs, SVBlueHeronFileEntry rhs) {
                    if (lhs.isDir() == rhs.isDir())
                    {
                        return lhs.getFileName().toLowerCase().compareTo(rhs.getFileName().toLowerCase());
                    }

                    return (lhs.isDir()) ? 1 : -1;
                }
            });
        }

        //publishProgress outside of main thread
        if (!this.isCancelled())
        {
            publishProgress(new List[]{allFileEntries});
        }

        return allFileEntries;
    }

    /**
     * This method used to convert {@link com.adobe.dcapilibrary.dcapi.model.folder.getFolderList.DCFolderListingV1Response} object
     * into {@link SVBlueHeronFileEntry} object
     */
    public static ArrayList<SVBlueHeronFileEntry> convertResponseToSVBlueHeronFileEntry(
            DCFolderListingV1Response folderResponse, String currentDir)
    {
        ArrayList<SVBlueHeronFileEntry> allFileEntries = new ArrayList<SVBlueHeronFileEntry>();

        // A member counts as a file when it has an asset ID, and as a folder otherwise.
        for (DCMember member : folderResponse.getMembers())
        {
            boolean isFileMember = member.getAssetId() != null ? true : false;
            String name = member.getName();
            // The root constant acts as the separator: the name is appended directly under the
            // root, otherwise the constant goes between the current path and the name. Only folder
            // entries use this path.
            String filePath = currentDir + (currentDir.equals(SVConstants.CLOUD_ROOT_DIRECTORY) ? "" : SVConstants.CLOUD_ROOT_DIRECTORY) + name;
            // Members without a source are credited to the signed-in account's name.
            String creator = member.getSource() != null ? member.getSource() : SVServicesAccount.getInstance()
                    .getAcrobatDotComName();
            long editedDate = SVUtils.convertServerDateToEpoch(member.getModified());

            SVBlueHeronFileEntry currentEntry;
            if (isFileMember)
            {
                long assetSize = member.getSize().intValue();
                String assetId = member.getAssetId();
                // File entries point to a local cached location built from asset ID and name, so a
                // cloud rename changes this path.
                String fullFilePath = SVUtils.convertToAbsoluteCachedPath(assetId, name);
                currentEntry = new SVBlueHeronFileEntry(name, fullFilePath, assetId, editedDate, assetSize, creator);
            }
            else //Is a folder member
            {
                String folderId = member.getFolderId();
                currentEntry = new SVBlueHeronFileEntry(name, filePath, folderId, 0, creator, true);
            }
            allFileEntries.add(currentEntry);
        }
        return allFileEntries;
    }

    /**
     * Static and uses the application context, so it works without a task instance; it reads the
     * JSON that setCachedFolderContent wrote under the same folder ID.
     */
    public static DCFolderListingV1Response getCachedFolderContent(String folderID) throws IOException
    {
        Context context = SVContext.getInstance().getAppContext();
        File cacheDir = context.getDir(".Skybox.Cache", context.MODE_PRIVATE);

        final String cachedJsonFileData = BBFileUtils.readContentFromFile(new File(cacheDir, folderID));
        SVUtils.logit("Fetched folder contents from cache");
        Gson gson = new Gson();
        // Parsed with a plain Gson, while writing keeps only @Expose fields, so only those fields
        // survive a save and reload.
        return gson.fromJson(cachedJsonFileData, DCFolderListingV1Response.class);
    }

    /**
     * Returns Etag of the cached folder
     * @return
     * @throws IOException
     */
    private String getCachedFolderETag() throws IOException
    {
        File cacheDir = mContext.getDir(".Skybox.Cache", mContext.MODE_PRIVATE);
        final String cachedETag = BBFileUtils.readContentFromFile(new File(cacheDir, mCurrentDirectoryID + "_ETag"));
        SVUtils.logit("Fetched Folder ETag from Cache.");
        return cachedETag;
    }

    /**
     * Sets cache for a folder content
     * @param folderResponse
     * @throws IOException
     */
    private void setCachedFolderContent(DCFolderListingV1Response folderResponse) throws IOException
    {
        File cacheDir = mContext.getDir(".Skybox.Cache", mContext.MODE_PRIVATE);

        // Serializes only fields marked with Gson's @Expose annotation.
        Gson whiteList = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        final String json = whiteList.toJson(folderResponse);
        // Overwrites the file named by mCurrentDirectoryID, the same name getCachedFolderContent
        // reads.
        BBFileUtils.writeStringToFile(new File(cacheDir, mCurrentDirectoryID), json, false);
        SVUtils.logit("Set folder contents to cache" + "\n");
    }

    /**
     * Sets Etag of the folder to the cache
     * @param dirId
     * @param etag
     * @throws IOException
     */
    private void setCachedFolderETag(String dirId, String etag) throws IOException
    {
        File cacheDir = mContext.getDir(".Skybox.Cache", mContext.MODE_PRIVATE);
        // Uses the same file name that getCachedFolderETag reads for the current folder.
        BBFileUtils.writeStringToFile(new File(cacheDir, dirId + "_ETag"), etag, false);
        SVUtils.logit("Set folder Etag to cache" + "\n");
    }

    /**
     * This method is used to update the cached file meta data
     * @param cachedFilesMetadata
     * @param cloudFilesMetaData
     */
    private void updateCachedFilesMetadata(ArrayList<SVBlueHeronFileEntry> cachedFilesMetadata, ArrayList<SVBlueHeronFileEntry> cloudFilesMetaData)
    {
        //update for modified date
        for (SVBlueHeronFileEntry cloudEntry : cloudFilesMetaData)
        {
            String cloudFileID = cloudEntry.getAssetID();
            long cloudModifiedDate = cloudEntry.getModifiedTime();
            // Shifts the server epoch by the default zone's offset at that instant; for example,
            // in a zone at UTC+5:30 it adds 19,800,000 ms.
            long localModifiedDate = cloudModifiedDate + TimeZone.getDefault().getOffset(cloudModifiedDate);
            // Runs for every cloud entry, whether or not it appeared in the cached listing.
            SVBlueHeronCacheManager.getInstance().updateModifiedDate(cloudFileID, localModifiedDate);
        }

        if (cachedFilesMetadata != null)
        {
            // For each cached entry, the first cloud entry with the same ID is examined and the
            // inner loop then stops; TextUtils.equals treats two null IDs as equal.
            for (SVBlueHeronFileEntry cachedFileEntry : cachedFilesMetadata)
            {
                String cachedFileID = cachedFileEntry.getAssetID();
                for (SVBlueHeronFileEntry cloudEntry : cloudFilesMetaData)
                {
                    //get the file id to compare from the cloud and cache
                    String cloudFileID = cloudEntry.getAssetID();
                    if (TextUtils.equals(cachedFileID, cloudFileID))
                    {
                        //Rename the file if the file name from the cloud is different from cache.
                        if (!TextUtils.equals(cachedFileEntry.getFilePath(), cloudEntry.getFilePath()))
                        {
                            String cachedFileName = cachedFileEntry.getFileName();
                            String cachedFilePath = SVUtils.convertToAbsoluteCachedPath(cachedFileID, cachedFileName);

                            String cloudFileName = cloudEntry.getFileName();
                            String cloudFilePath = SVUtils.convertToAbsoluteCachedPath(cloudEntry.getAssetID(), cloudFileName);

                            File newFile = new File(cachedFilePath);
                            // If the cached file is not on disk, nothing is renamed and the pair
                            // is not reported.
                            if (newFile.exists())
                            {
                                //Rename the file
                                BBFileUtils.renameFile(cachedFilePath, cloudFilePath);
                                SVBlueHeronCacheManager.getInstance().renameAssetCacheEntryWithAssetID(cachedFileID, cachedFileEntry.isDir(), cachedFilePath,
                                    cloudFilePath);

                                //Store the cloud file name for refresh
                                mUpdatedCloudCachePairEntryList.add(new Pair<SVBlueHeronFileEntry, SVBlueHeronFileEntry>(cachedFileEntry, cloudEntry));
                            }
                        }
                        break;
                    }
                }
            }
        }
    }
}
