/*
 * Delivers app icons to view holders. For an installed app the icon comes from the package
 * manager; otherwise it comes from a per-app file in the cache directory, refreshed by downloading
 * from a URL. getImageForAppID answers with a cached file at once. It may also start an AsyncTask
 * that downloads to a temporary file, swaps it in, and calls the handler again with the result. An
 * in-memory set records which app IDs have been requested, so an ID that already has a cached file
 * is re-downloaded only on its first request until clearCache.
 */
package com.adobe.creativesdk.foundation.applibrary.internal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdk.foundation.internal.utils.logging.Level;

import java.io.File;
import java.net.URL;
import java.util.HashSet;

public class AppIconDownloadManager {
    /**
     * Created on the first getInstance call and kept for the process, so mDownloadCache persists
     * across activities.
     */
    private static   AppIconDownloadManager sInstance = null;
    private static final String logTag       =
            AppIconDownloadManager.class.getSimpleName();
    private static final String APP_LIB_IMAGE_CACHE_DIR = "AppLibraryIconCache";
    /**
     * Holds the app IDs requested since creation or since the last clearCache. It stores IDs, not
     * images.
     */
    private HashSet<String> mDownloadCache = new HashSet<>();

    public static
    AppIconDownloadManager getInstance() {
        if (sInstance == null) {
            sInstance = new AppIconDownloadManager();
        }
        return sInstance;
    }

    /**
     * Forgets which IDs were requested but leaves the files on disk. The next request for each ID
     * therefore serves its cached file and also downloads it again.
     */
    public void clearCache() {
        mDownloadCache.clear();
    }

    /**
     * Callbacks for one request. The File overload receives cached or downloaded icons, and the
     * Drawable overload receives an installed app's icon. onError receives the app ID when no icon
     * is available.
     */
    public static abstract class ImageAvailableHandler {
        public abstract void onImageAvailable(String appID, File iconFile);
        public abstract void onImageAvailable(String appID, Drawable iconDrawable);
        public abstract void onError(String appID);
    }

    private class ImageDownloadTask extends AsyncTask<URL, Integer, File> {
        private File mImageFile = null;
        private final String mAppID;
        private ImageAvailableHandler mHandler;
        public ImageDownloadTask(File imageFile, String appID, ImageAvailableHandler handler) {
            mImageFile = imageFile;
            mAppID = appID;
            mHandler = handler;
        }

        protected File doInBackground(URL... urls) {
            // Downloads next to the target under an underscore-prefixed name, so a failed or
            // partial download never overwrites the cached icon.
            File tmpImg =
                    new File(mImageFile.getParent(), "_" + mImageFile.getName());

            // The result of DownloadUtil.downloadFile, which may be null, is passed to
            // onPostExecute on the main thread.
            return DownloadUtil.downloadFile(urls[0], tmpImg, this);
        }

        protected void onProgressUpdate(Integer ... values) {
            AdobeLogger.log(Level.DEBUG, logTag, mAppID + "image download " + values[0]);
        }

        protected void onPostExecute(File result) {
            // The download failed, so the task falls back to the old cached file if one exists;
            // otherwise it reports an error below.
            if (result == null) {
                if (mImageFile.exists())
                    result = mImageFile;
            }
            else {
                // The old file is deleted first so that the rename below has a free target. A
                // failed delete is only logged.
                if (! mImageFile.delete()) {
                    AdobeLogger.log(Level.DEBUG, logTag, "deleting old file failed.");
                }

                // substring(1) strips the leading underscore added in doInBackground, so "_x.png"
                // becomes "x.png". If the rename fails, the temporary file is delivered instead.
                String renamedFileName = result.getName().substring(1);
                File renamedFile = new File(result.getParent(), renamedFileName);
                if (! result.renameTo(renamedFile)) {
                    AdobeLogger.log(Level.ERROR, logTag, "rename to file (rm _) failed");
                }
                else {
                    AdobeLogger.log(Level.DEBUG, logTag, "renamed to " + renamedFile.getPath());
                    result = renamedFile;
                }
            }

            if (result == null)
                mHandler.onError(mAppID);
            else {
                mHandler.onImageAvailable(mAppID, result);
            }
        }
    }

    public boolean getImageForAppID(URL imageURL,
                                    Context context,
                                    final String appID,
                                    String packageName,
                                    boolean checkIfInstalled, ImageAvailableHandler handler) {
        AdobeLogger.log(Level.DEBUG, logTag, "get img : " + appID + " : " +
                imageURL.toString());
        // When checkIfInstalled is set and a package name is given, an installed app's own icon is
        // returned as a Drawable, and nothing is cached or downloaded. If the icon lookup throws,
        // the method falls through to the file cache.
        if (checkIfInstalled && packageName != null && !packageName.isEmpty()) {
            Intent launchIntent =
                    context.getPackageManager().getLaunchIntentForPackage(packageName);

            if (launchIntent != null) {
                AdobeLogger.log(Level.DEBUG, logTag, packageName + " installed");
                try {
                    handler.onImageAvailable(appID, context.getPackageManager().getApplicationIcon(packageName));
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        // Icons live in a subfolder of the context's cache directory. Failing to create it ends
        // the request with onError.
        File imgCacheDir = new File(context.getCacheDir(), APP_LIB_IMAGE_CACHE_DIR);
        if (! imgCacheDir.exists()) {
            if (! imgCacheDir.mkdirs()) {
                AdobeLogger.log(Level.ERROR, logTag, "unable to create img cache dir " + imgCacheDir.getPath());
                handler.onError(appID);
                return false;
            }
        }

        // The app ID names the cache file, so a null or empty ID is rejected before any file is
        // built.
        if (appID == null || appID.isEmpty()) {
            AdobeLogger.log(Level.ERROR, logTag, "invalid app ID" + appID);
            handler.onError(appID);
            return false;
        }

        // The file name comes from AppLibraryJSONManager.getAppImageFilename, so each app ID maps
        // to a single cache file.
        File imgFile = new File(imgCacheDir, AppLibraryJSONManager.getAppImageFilename(appID));
        // A cached file is delivered at once. If this ID was requested before, that is the whole
        // answer. Otherwise a download still starts, and the handler may be called a second time
        // with the new file.
        if (imgFile.exists()) {
            AdobeLogger.log(Level.DEBUG, logTag, "cached img available for " + appID);
            handler.onImageAvailable(appID, imgFile);
            if (mDownloadCache.contains(appID)) {
                AdobeLogger.log(Level.DEBUG, logTag, "already cached.");
                return true;
            }
        }

        // Marks the ID as requested before the download finishes. A repeat request while the
        // download runs gets only the cached file if one exists; without a file, another download
        // starts.
        mDownloadCache.add(appID);
        new ImageDownloadTask(imgFile, appID, handler).execute(imageURL);
        return true;
    }
}
