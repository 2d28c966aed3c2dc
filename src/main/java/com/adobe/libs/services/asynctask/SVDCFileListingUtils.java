/*
 * Stores folder listings and their ETags as files in a private app directory, one file named by
 * the folder ID and one named "<folderID>_ETag". Listings are written and read back as JSON with
 * Gson. A second directory holds an older listing format that is read as a raw JSONObject, and
 * migrateOldDCListingCache moves the current directory there. Writers create the directory and
 * replace earlier contents, while readers match cache files by name.
 */
package com.adobe.libs.services.asynctask;

import android.content.Context;

import com.adobe.dcapilibrary.dcapi.model.folder.getFolderList.DCFolderListingV1Response;
import com.adobe.libs.buildingblocks.utils.BBFileUtils;
import com.adobe.libs.services.content.SVContext;
import com.adobe.libs.services.utils.SVUtils;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SVDCFileListingUtils
{
    /**
     * Returns cached Folder Content or null.
     *
     * @param folderID
     * @return
     */
    public static DCFolderListingV1Response getCachedFolderContent(String folderID)
    {
        Context context = SVContext.getInstance().getAppContext();
        File cacheDir = context.getDir(".Skybox.Cache", Context.MODE_PRIVATE);
        File[] fileList = cacheDir.listFiles();

        DCFolderListingV1Response cachedFolderListing = null;

        for (File eachFile : fileList)
        {
            // A file matches when its name is a substring of folderID, not only when the names are
            // equal, so several files can match one ID.
            if (folderID.contains(eachFile.getName()))
            {

                try
                {
                    String content = BBFileUtils.readContentFromFile(eachFile);
                    SVUtils.logit("Fetched folder contents from cache");
                    // The loop keeps scanning, so the last file that parses wins; a read or parse
                    // failure is only logged and keeps any earlier result.
                    cachedFolderListing = new Gson().fromJson(content, DCFolderListingV1Response.class);
                }
                catch (Exception e)
                {
                    SVUtils.logit("Fetched folder contents from cache Failed");
                }
            }
        }

        return cachedFolderListing;
    }

    public static JSONObject getCachedFolderContentOld(String folderID)
        throws IOException, JSONException
    {
        Context context = SVContext.getInstance().getAppContext();
        File cacheDir = context.getDir(".Skybox.CacheOld", Context.MODE_PRIVATE);
        File[] fileList = cacheDir.listFiles();
        JSONObject cachedFolderListing;

        for (File eachFile : fileList)
        {
            // Unlike the Gson reader, this returns the first matching file, and read or JSON
            // errors propagate to the caller.
            if (folderID.contains(eachFile.getName()))
            {
                String content = BBFileUtils.readContentFromFile(eachFile);
                SVUtils.logit("Fetched folder contents from cache");
                cachedFolderListing = new JSONObject(content);
                return cachedFolderListing;
            }
        }

        return null;
    }

    /**
     * Returns the cached ETag of the folder.
     *
     * @param folderID
     * @return
     * @throws IOException
     */
    public static String getCachedFolderETag(String folderID)
        throws IOException
    {
        Context context = SVContext.getInstance().getAppContext();
        File cacheDir = context.getDir(".Skybox.Cache", Context.MODE_PRIVATE);

        // trim() drops surrounding whitespace, such as a trailing newline, so the tag can be
        // compared directly with a server value.
        String eTag = BBFileUtils.readContentFromFile(new File(cacheDir, folderID + "_ETag")).trim();
        SVUtils.logit("Fetched Folder ETag from Cache.");
        return eTag;
    }

    /**
     * Moves the current folder listing cache directory to the old cache directory.
     */
    public static void migrateOldDCListingCache()
    {
        Context context = SVContext.getInstance().getAppContext();
        File cacheDir = context.getDir(".Skybox.Cache", Context.MODE_PRIVATE);
        File oldCacheDir = context.getDir(".Skybox.CacheOld", Context.MODE_PRIVATE);
        oldCacheDir.mkdir();
        // The boolean returned by renameTo is not checked, so a failed move leaves the current
        // cache in place without any signal.
        cacheDir.renameTo(oldCacheDir);
    }

    /**
     * This method set or over writes the cache for the folder listing.
     *
     * @param folderContent cached content of the folder
     * @param folderID      folder name taken as key
     */
    public static void setCachedFolderContent(DCFolderListingV1Response folderContent, String folderID)
        throws IOException
    {
        Context context = SVContext.getInstance().getAppContext();
        File cacheDir = context.getDir(".Skybox.Cache", Context.MODE_PRIVATE);
        cacheDir.mkdirs();

        File cacheFile = new File(cacheDir, folderID);
        // Replaces the listing file for this folder ID with the Gson JSON of the response.
        BBFileUtils.writeStringToFile(cacheFile, new Gson().toJson(folderContent), false);
        SVUtils.logit("Set folder contents to cache" + "\n");
    }
    
    public static void setCachedFolderETag(String folderID, String eTag)
        throws IOException
    {
        Context context = SVContext.getInstance().getAppContext();
        File cacheDir = context.getDir(".Skybox.Cache", Context.MODE_PRIVATE);
        cacheDir.mkdirs();

        File cacheFile = new File(cacheDir, folderID + "_ETag");
        // A null ETag deletes the tag file, so later reads no longer find a stored tag for this
        // folder.
        if (eTag != null)
            BBFileUtils.writeStringToFile(cacheFile, eTag, false);
        else
            cacheFile.delete();
        SVUtils.logit("Set folder Etag to cache" + "\n");
    }

}
