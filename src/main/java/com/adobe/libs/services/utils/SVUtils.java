/*
 * Static helpers for the cloud services layer. They find where cloud files are cached on the
 * device and map asset ids to cached paths. They make blocking metadata and user calls through the
 * shared DC API client singleton and log headers and JSON when cloud logging is on. They also map
 * subscription variants to analytics names, purchasable services and string resources. Timed-out
 * purchases are kept in one preferences file as two parallel comma-separated lists, "userId
 * variantName" entries and their epoch-millisecond times. addUserAdobeIDToTimedOutList appends to
 * these lists, updatePendingProvisioningList prunes them and checkIfProvisioningPending searches
 * them after pruning. Share limits fetched from the server are saved to a separate preferences
 * file.
 */
package com.adobe.libs.services.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.adobe.dcapilibrary.dcapi.client.assets.body.putMetadataField.DCAssetPutMetadataFieldBody;
import com.adobe.dcapilibrary.dcapi.client.assets.builder.DCAssetGetMetaDataFieldInitBuilder;
import com.adobe.dcapilibrary.dcapi.client.assets.builder.DCAssetGetMetaDataInitBuilder;
import com.adobe.dcapilibrary.dcapi.client.assets.builder.DCAssetPutMetaDataFieldInitBuilder;
import com.adobe.dcapilibrary.dcapi.client.user.builder.DCGetStorageDocumentCloudInitBuilder;
import com.adobe.dcapilibrary.dcapi.client.user.builder.DCGetUserRequestInitBuilder;
import com.adobe.dcapilibrary.dcapi.model.DCAPIBaseResponse;
import com.adobe.dcapilibrary.dcapi.model.asset.metadata.DCAssetMetadataBasicV1Response;
import com.adobe.dcapilibrary.dcapi.model.user.getStorageDocumentCloud.DCUserStorageDocumentCloudV1;
import com.adobe.dcapilibrary.dcapi.model.user.getUser.DCGetUserV1Response;
import com.adobe.libs.buildingblocks.utils.BBFileUtils;
import com.adobe.libs.buildingblocks.utils.BBLogUtils;
import com.adobe.libs.buildingblocks.utils.BBServicesUtils;
import com.adobe.libs.buildingblocks.utils.BBSharedPreferencesUtils;
import com.adobe.libs.buildingblocks.utils.BBThreadUtils;
import com.adobe.libs.dcnetworkingandroid.ServiceThrottledException;
import com.adobe.libs.services.R;
import com.adobe.libs.services.SVCloudNetworkManager;
import com.adobe.libs.services.analytics.SVAnalytics;
import com.adobe.libs.services.auth.SVServicesAccount;
import com.adobe.libs.services.blueheron.SVBlueHeronAPI;
import com.adobe.libs.services.blueheron.SVBlueHeronCacheManager;
import com.adobe.libs.services.blueheron.SVBlueHeronUserShareLimitsAsyncTask;
import com.adobe.libs.services.config.SVConfig;
import com.adobe.libs.services.content.SVContext;
import com.adobe.libs.services.inappbilling.SVInAppBillingUpsellPoint;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members; the private constructor below blocks instantiation.
 */
public final class SVUtils
{
    /**
     * Two-value device maker category: one named maker and a catch-all for every other maker.
     */
    public static enum OEM
    {
        SAMSUNG,
        OTHERS
    }
    /**
     * Preferences file shared by the timed-out purchase methods. It is public so other code can
     * open the same file.
     */
    public static final String  CLOUD_SERVICES_PURCHASE_TIME_OUT_PREFERENCE =  "com.adobe.libs.services.cpdf.timedoutpreferences";
    /**
     * Key for the comma-separated list of "userId variantName" entries, one per timed-out
     * purchase.
     */
    private static final String PURCHASE_TIME_OUT_USER_IDS                  =   "purchaseTimedOutUserIDs";
    /**
     * Key for the matching comma-separated list of epoch-millisecond times; the i-th time belongs
     * to the i-th entry of the user id list.
     */
    private static final String PURCHASE_TIME_OUT_TIME                      =   "purchaseTimedOutTime";
    /**
     * updatePendingProvisioningList drops timed-out entries older than this: 24 * 60 * 60 * 1000 =
     * 86,400,000 ms.
     */
    private static final int    PROVISIONING_WAITING_PERRIOD                =   24 * 60 * 60 * 1000;   //24 hours in milliseconds

    /**
     * Used both as the preferences file name and as the boolean key inside that file.
     */
    private static final String DC_FILE_LISTING_VALIDITY = "dcFileListingValidity";
	public static final String ALLOWED_ENCODED_CHARS = "/";

    // Making constructor private so that none can instantiate this class
    private SVUtils()
    {

    }
    /**
     * API to get DC base directory. This is the root directory and under this DC files are stored.
     * @return The {@link File} representing DC base directory.
     */
    public static File getCloudBaseDir()
    {
        // The root is resolved from the configured cache location preference and the application
        // context, so the result follows that preference if it changes.
        return BBServicesUtils.getCloudCacheBaseDir(SVConfig.getCloudCacheLocationPreference(), SVContext.getInstance()
                .getAppContext());
    }

	/**
	 * Method to get the folder where cloud files are cached.
	 *
	 * @return The {@link File} representing the cache directory for Cloud Services.
	 */
	public static File getCloudCacheDir()
	{
		// Hidden cache folder under the base directory. Each asset gets a subfolder named by its
		// lowercased id, and getAssetIDFromCachedPath and isFileInCloudCache both rely on this
		// layout.
		return new File(getCloudBaseDir(), ".Skybox.Cache");
	}

	/**
	 * Temporary download directory for RFE tasks
	 * @return dir where all files are downloaded and processed for RFE
	 */
	public static String getTempDownloadDirForRFEUploads()
	{
		// Only a path is built here; nothing creates the auto_upload folder, so callers must
		// create it before writing into it.
		File appDir = BBServicesUtils.getAppPrivateInternalDir(SVContext.getInstance().getAppContext());
		File autoUploadFolder = new File(appDir, "auto_upload");
		return autoUploadFolder.getAbsolutePath();
	}

    public static void logit(String msg)
    {
        // Logging depends on the SHOW_LOGS_CLOUD flag. Null messages are dropped, and every
        // message goes to the "cloud_debug" tag at debug level.
        if (SVConstants.SHOW_LOGS_CLOUD && msg != null)
        {
            Log.d("cloud_debug", msg);
        }
    }


    /**
     * Logs each header of the request as "name : value", one log entry per header, when cloud
     * logging is on.
     */
    public static void printHttpRequestHeaders(HttpRequestBase method)
    {
        if (SVConstants.SHOW_LOGS_CLOUD)
        {
            // A null request is reported in the log rather than dereferenced.
            if (method == null)
                logit("http request is null");
            else
            {
                // Headers are listed in the order getAllHeaders returns them.
                Header[] headers = method.getAllHeaders();
                for (Header header : headers)
                {
                    logit(header.getName() + " : " + header.getValue());
                }
            }
        }
    }

    /**
     * Pretty-prints a JSON object into the cloud log, one log entry per line of output.
     */
    public static void printJSON(JSONObject toPrint)
    {
        if (SVConstants.SHOW_LOGS_CLOUD)
        {
            if (toPrint == null)
            {
                logit("\nJSON response\n***************\n null");
            }
            else
            {
                try
                {
                    logit("\nJSON response\n***************\n");
                    // toString(4) indents nested values by four spaces. Splitting on newlines logs
                    // each line separately, so large responses are not one huge log entry.
                    String[] jsonMsg = toPrint.toString(4).split("\n");
                    for (String msg : jsonMsg)
                    {
                        logit(msg + "\n");
                    }
                }
                catch (JSONException e)
                {
                    // A JSONException from pretty-printing is logged as a single line and not
                    // rethrown.
                    logit("Invalid JSON being logged !");
                }
            }
        }
    }

    /**
     * Turns a server timestamp of the form yyyy-MM-ddTHH:mm:ss into epoch milliseconds and returns
     * 0 when the text does not parse. The argument must be non-null, because replace is called on
     * it directly.
     */
    public static long convertServerDateToEpoch(String dateTime)
    {
        long time = 0;
        // Swapping 'T' for a space lets the text match the pattern below. For example,
        // "2000-01-02T03:04:05" becomes "2000-01-02 03:04:05".
        dateTime = dateTime.replace('T', ' ');
        String dateFormat = "yyyy-MM-dd HH:mm:ss";
        Locale locale = Locale.getDefault();
        // No time zone is set on the formatter, so the parsed fields are read in the device's
        // default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat, locale);

        try
        {
            // parse(String) reads from the start and ignores trailing text, so a suffix after the
            // seconds, such as fractional seconds or a zone designator, does not affect the
            // result.
            Date modDate = simpleDateFormat.parse(dateTime);
            time = modDate.getTime();
        }
        catch (ParseException e)
        {
        }
        // Still 0 if parsing failed, because the ParseException is swallowed above.
        return time;
    }

    /**
     * Makes a blocking metadata request for the asset. On a non-success response, IOException or
     * throttling, it returns the current time. A modified string that does not parse gives 0
     * through convertServerDateToEpoch.
     */
    public static long getModifiedDateFromCloud(String uuid)
    {
        long modifiedDate = 0;
        try
        {
            // The client turns the bare asset id into the DC asset URI that the metadata request
            // builder expects.
            String dcPath = SVDCApiClientHelper.getInstance().getDCAPIClient().getDCAssetUri(uuid);
            DCAssetGetMetaDataInitBuilder _request = new  DCAssetGetMetaDataInitBuilder(dcPath);
            DCAssetMetadataBasicV1Response response = SVDCApiClientHelper.getInstance().getDCAPIClient().getAssetOperations().getMetadata().callSync(_request, null);
            if (!response.isSuccessful())
            {
                BBLogUtils.logError("Error while get metadata field = " + response.getResponseCode() + " message = " + response.getResponseMessage());
                // Falls back to now, so callers cannot tell a failed lookup from a file that was
                // just modified.
                modifiedDate = System.currentTimeMillis();
            }
            else
            {
                // The server's modified field is parsed by convertServerDateToEpoch above, with
                // its default-time-zone reading.
                String serverModifiedDate = response.getModified();
                modifiedDate = SVUtils.convertServerDateToEpoch(serverModifiedDate);
            }
        }
        catch (IOException | ServiceThrottledException e)
        {
            modifiedDate = System.currentTimeMillis();
        }
        return modifiedDate;
    }

    /**
     * Fetches only the "bookmarks" metadata field for the asset with a blocking call and returns
     * the string the response holds. It returns null if the call throws an IOException or is
     * throttled.
     */
    public static String getUserBookmarksListFromCloud(String uuid)
    {

        String fileBookmarkList = null;
        try
        {
            String dcPath = SVDCApiClientHelper.getInstance().getDCAPIClient().getDCAssetUri(uuid);
            // The field name passed to the builder limits the request to the bookmarks field
            // instead of the full metadata.
            DCAssetGetMetaDataFieldInitBuilder _request = new DCAssetGetMetaDataFieldInitBuilder(dcPath,"bookmarks");
            DCAssetMetadataBasicV1Response response = SVDCApiClientHelper.getInstance().getDCAPIClient().getAssetOperations().getMetadataField().callSync(_request, null);
            fileBookmarkList = response.getBookmarks();
        }
        catch (IOException | ServiceThrottledException e)
        {
            BBLogUtils.logException("Error while fetching bookmarks from cloud", e);
        }
        return fileBookmarkList;
    }

	/**
	 * Blocking lookup of the asset's "favorite" metadata field. It returns false when the call
	 * throws an IOException or is throttled.
	 */
	public static boolean isFavouriteCloudFile(String uuid){
		boolean isFavorite = false;
		try
		{
			String dcPath = SVDCApiClientHelper.getInstance().getDCAPIClient().getDCAssetUri(uuid);
			// Same field-request pattern as the bookmarks lookup, with "favorite" as the field
			// name.
			DCAssetGetMetaDataFieldInitBuilder _request = new DCAssetGetMetaDataFieldInitBuilder(dcPath,"favorite");
			DCAssetMetadataBasicV1Response response = SVDCApiClientHelper.getInstance().getDCAPIClient().getAssetOperations().getMetadataField().callSync(_request, null);
			isFavorite = response.getFavorite();
		}
		catch (IOException | ServiceThrottledException e)
		{
			BBLogUtils.logException("Error while fetching bookmarks from cloud", e);
		}
		return isFavorite;
	}

    /**
     * Converts an asset id and file name to an absolute asset path (in the device).
     *
     * @param id The asset id.
     * @param filePath The file name.
     * @return The absolute asset path.
     */
    public static String convertToAbsoluteCachedPath(String id, String filePath)
    {
    	// All path building is delegated, with the id lowercased there. For example, id "AbC" and
    	// name "x.pdf" give <cache dir>/abc/x.pdf, and a null id puts the file directly in the
    	// cache dir.
    	filePath = getFilePathWithLowerCaseAssetId(id, filePath);
		return filePath;
    }

    /**
     * It will return asset id from a cached file path.
     *
     * @param path The path to get id
     * @return The asset id.
     */
    public static String getAssetIDFromCachedPath(String path)
    {
        File f;
        File parentFile;

        // Only paths inside the cloud cache are accepted. For those, the asset id is taken from
        // the name of the file's parent folder.
        if (path != null && isFileInCloudCache(path))
        {
            f = new File(path);
            parentFile = f.getParentFile();
            if (parentFile != null)
            {
                // For paths built by getFilePathWithLowerCaseAssetId this folder name is the
                // lowercased id, so the result may differ in case from the server's id.
                return parentFile.getName();
            }
        }

        return null;
    }

    /**
     * Updates the cache entry in the bookkeeping table.
     *
     * @param id The asset ID of the file.
     * @param path  The device path of the file.
     * @param size  The size of the file.
     */
    public static void updateCachedFile(String id, String path, long size)
    {
        // The entry is recorded with the "DC" tag as its source in the cache manager's
        // bookkeeping.
        SVBlueHeronCacheManager.getInstance().updateCache(id, path, size, "DC");
    }
   /**
    * Migrates the cache bookkeeping stored in shared preferences into the cache manager's
    * database.
    */
   public static void upgradeFromSharedPrefsToDB()
    {
        SVBlueHeronCacheManager.getInstance().upgradeCacheToDB();
    }

    /**
     * Asset ids as held by the cache manager, which can differ in case from the folder names on
     * disk.
     */
    public static ArrayList<String> getCachedFilesAssetIDs()
    {
        return SVBlueHeronCacheManager.getInstance().getAssetIDs();
    }

    public static void updateCachedFileLastViewedPageIndex(String id, int pageIndex)
    {
        // Stores the page index in the cache manager so getLastViewedPageIndex can return it
        // later.
        SVBlueHeronCacheManager.getInstance().updateLastViewedPageIndex(id, pageIndex);
    }

	// Finds the cached asset id that matches the given one, ignoring case
	public static String getActualCacheAssetIdFromList(ArrayList<String> assetIdList, String lowerCaseAssetId)
	{
		// If nothing in the list matches, the input is returned unchanged.
		String assetId = lowerCaseAssetId;
		for(String id:assetIdList){
			// Null list entries and a null input are skipped, so a null input is returned as null.
			if(id != null && lowerCaseAssetId != null){
				// Matches in either direction, ignoring case, and as a substring. If several ids
				// match, the last one in the list wins. Example: list ["A1", "B2"] with input "b2"
				// returns "B2".
				if(lowerCaseAssetId.toLowerCase().contains(id.toLowerCase()) || id.toLowerCase().contains(lowerCaseAssetId.toLowerCase())){
					assetId = id;
				}
			}
		}
		return assetId;
	}

    public static int getLastViewedPageIndex(String id)
    {
        return SVBlueHeronCacheManager.getInstance().getLastViewedPageIndex(id);
    }

    /**
     * Renames a file from one path to another path.
     *
     * @param file The file whose name has to be changed.
     * @param oldName The old name.
     * @param newName The new name.
     * @return true is renaming is successful, else false.
     */
    public static boolean renameCloudFile(File file, String oldName, String newName){
        // Starts true, so a file that does not exist or does not sit under oldName counts as
        // success.
        boolean result = true;
        if (BBFileUtils.fileExists(file)) {
            // Directories are walked recursively, and the loop stops at the first child that fails
            // to rename. A directory that cannot be written or listed is left alone and still
            // reports true.
            if (file.isDirectory()) {
                if (file.isDirectory() && file.canWrite()) {
                    File[] files = file.listFiles();
                    if (files != null) {
                        for (int i = 0; i < files.length; i++) {

                            result = renameCloudFile(files[i], oldName, newName);
                            if(!result){
                                break;
                            }
                        }
                    }
                }
            } else {
                final String path = file.getAbsolutePath();


                // oldName is treated as a directory path, and only files lying inside it are
                // moved.
                final File newFile = new File(oldName);
                if (BBFileUtils.isFilePresentInsideDirectory(file, newFile)) {

                    // Pattern.quote and Matcher.quoteReplacement make both names literal, so
                    // characters such as '.' or '$' in paths are not treated as regex syntax. Only
                    // the first occurrence is replaced. Example: oldName "/c/old", newName
                    // "/c/new", file "/c/old/a.pdf" gives "/c/new/a.pdf".
                    final String newPath = path.replaceFirst(Pattern.quote(oldName), Matcher.quoteReplacement(newName));
                    // The result of the move becomes this file's result, and a false here stops
                    // the loop in the parent directory.
                    result = BBFileUtils.moveFileInternal(file, new File(newPath), false);
                }
            }
        }
        return result;
    }

    /**
     * Verifies whether a String URI is a HTTPS one.
     *
     * @param uriInString A URI in string format.
     * @return Returns true iff the URI is a HTTPS one.
     */
    public static boolean isHttpsURI(final String uriInString)
    {
        // Null input and strings that java.net.URL rejects both return false.
        if (uriInString != null)
        {
            try
            {
                final URL url = new URL(uriInString);
                String protocol = url.getProtocol();
                return protocol != null && "https".equals(protocol);
            }
            catch (MalformedURLException e)
            {
            }
        }

        return false;
    }

	public static boolean isFileInCloudCache(String filePath)
	{
		// True only when the path lies under the hidden cache folder, which is how cloud files are
		// told apart from local ones elsewhere in this class.
		return BBFileUtils.isFilePresentInsideDirectory(filePath, getCloudCacheDir());
	}

	/**
	 * Returns the display name of a locale given as "language-country", localized in that locale.
	 *
	 * @param localeStr The actual locale.
	 * @return The localized locale.
	 */
	public static String getDisplayNameForLocale(String localeStr)
	{
		// The input must contain a '-' between the language and the country. With only one part,
		// reading localeCodes[1] throws.
		String[] localeCodes = localeStr.split("-");
		Locale locale = new Locale(localeCodes[0], localeCodes[1]);
		// The name is rendered in the locale itself. For example, "fr-FR" gives the French wording
		// for French (France).
		return locale.getDisplayName(locale);
	}

    /**
     * The upload option will only be shown for single files, and only if it's not a Cloud Services file.
     *
     * @param files The files on which the callback added should apply.
     * @return Whether to show or not the Upload option.
     */
    public static boolean showUploadOption(String[] files)
    {
        // The array must be non-null. An empty array skips the loop and returns true.
        if (files.length > 1)
        { return false; }

        for (String filePath : files)
        {
            // Any null path or any path already inside the cloud cache hides the upload option.
            if (filePath == null || isFileInCloudCache(filePath))
            { return false; }
        }

        return true;
    }

    /**
     * The export to other than PDF option will only be shown for single files, and only if it's a PDF.
     *
     * @param files The files on which the callback added should apply.
     * @return Whether to show or not the Export option.
     */
    public static boolean showExportOption(String[] files)
    {
        // The array must be non-null. An empty array skips the loop and returns true.
        if (files.length > 1)
        { return false; }

        for (String filePath : files)
        {
            // Shown only for a single non-null PDF path, as judged by BBFileUtils.isPDF.
            if (filePath == null || !BBFileUtils.isPDF(filePath))
            { return false; }
        }

        return true;
    }

    /**
     * The Create option will only be shown for single files, and only if it isn't a PDF.
     *
     * @param files The files on which the callback added should apply.
     * @return Whether to show or not the Create option.
     */
    public static boolean showCreateOption(String[] files)
    {
        // The array must be non-null. An empty array skips the loop and returns true.
        if (files.length > 1)
        { return false; }

        for (String filePath : files)
        {
            // This is the inverse of the export check: a null path or a PDF hides the create
            // option.
            if (filePath == null || BBFileUtils.isPDF(filePath))
            { return false; }
        }

        return true;
    }

    /**
     * Run a network query to update the user's subscription status. DO NOT CALL ON MAIN THREAD.
     * It makes a synchronous network call.
     */
    public static void updateSubscriptionStatus() throws IOException, ServiceThrottledException
    {
        // In PRE_RC_ONLY builds the main-thread condition is passed to checkAssert.
        if (SVConfig.PRE_RC_ONLY)
            checkAssert(!BBThreadUtils.isUIThread(), "update subscription status: called on the main thread");

        // When no one is signed in, nothing is requested or updated.
        boolean isLoggedIn = SVServicesAccount.getInstance().isSignedIn();
        if (isLoggedIn)
        {
            // separated by commas
            final String EXPAND_FIELDS = "subscriptions,limits/conversions,limits/acrobat,storage/document_cloud";
            DCGetUserRequestInitBuilder builder = new DCGetUserRequestInitBuilder(EXPAND_FIELDS);
            DCGetUserV1Response response = (DCGetUserV1Response) SVDCApiClientHelper.getInstance().getDCAPIClient().getUserOperations().getUser().callSync(builder,null);
            // Account details change only on success. A failed response is only logged, while
            // IOException and throttling propagate to the caller.
            if (response.isSuccessful())
                SVServicesAccount.getInstance().updateUserAccountDetails(response);
            else
            {
                BBLogUtils.logWithTag("java_android_services","Error while getUser API call: " + response.getResponseMessage());
            }
        }
    }

    /**
     * Run a network query to update the user's limits on sharing. DO NOT CALL ON MAIN THREAD.
     * It makes a synchronous network call.
     */
    public static SVBlueHeronUserShareLimitsAsyncTask.SVLimitsResponse updateShareLimitsStatus()
    {
        // Stays null when signed out, when the request fails, or when the server returns no JSON.
        SVBlueHeronUserShareLimitsAsyncTask.SVLimitsResponse response = null;
        boolean isLoggedIn = SVServicesAccount.getInstance().isSignedIn();
        if (isLoggedIn)
        {
            // Each known failure is stored and logged after the try block with its own message.
            // Any other exception is logged straight away by the generic catch.
            SocketTimeoutException ste = null;
            JSONException je = null;
            ServiceThrottledException ste1 = null;

            // get the share limits.
            try
            {
                HttpRequestBase request = SVBlueHeronAPI.getInstance().getHttpRequest(
                        SVBlueHeronAPI.API_LIST.GET_USER_ME_LIMITS);
                // Blocking GET on the user limits endpoint, built through the legacy Blue Heron
                // API rather than the DC API client.
                JSONObject responseJSON = SVCloudNetworkManager.executeHttpRequest(request,
                        SVConstants.HTTP_METHOD_TYPE.GET);

                if (responseJSON != null)
                {
                    response = SVBlueHeronUserShareLimitsAsyncTask.SVLimitsResponse.fromJson(responseJSON);
                }
            }
            catch (SocketTimeoutException e)
            {
                ste = e;
            }
            catch (JSONException e)
            {
                je = e;
            }
            catch (ServiceThrottledException sse)
            {
                ste1 = sse;
            }
            catch (Exception e)
            {
                //Need to catch the generic exception incase of network error
                BBLogUtils.logException("error while querying the server", e);
            }

            if (ste != null)
            {
                BBLogUtils.logException("users_me_limits API failed due to network error", ste);
            }
            if (je != null)
            {
                BBLogUtils.logException("error while extracting User sharing permissions from JSON", je);
            }

            if (ste1 != null)
            {
                BBLogUtils.logException("service throttled while extracting User sharing permissions from JSON", ste1);
            }

            // Runs even when the response is null. In that case nothing is written, so previously
            // stored limits stay in place.
            putShareLimitsInfoInPreferences(response);
        }
        return response;
    }

    /**
     * Fetches the user's document cloud storage info and updates the user's encryption key status.
     */
    public static void updateEncryptionKeyStatus() throws IOException, ServiceThrottledException
    {
        DCGetStorageDocumentCloudInitBuilder builder = new DCGetStorageDocumentCloudInitBuilder();
        DCUserStorageDocumentCloudV1 response = SVDCApiClientHelper.getInstance().getDCAPIClient().getUserOperations().getStorageDocumentCloud().callSync(builder, null);
        if (response.isSuccessful())
        {
            // On success the account object updates its encryption key status from the storage
            // response. A failure only logs the code and message.
            SVServicesAccount.getInstance().updateEncryptionKeyStatus(response);
        }
        else
            BBLogUtils.logError("update encryption key status failed with code = " + response.getResponseCode() + " : message = " + response.getResponseMessage());
    }

    public static void updateLastAccessForAsset(String uuid) throws IOException, ServiceThrottledException
    {
        // In PRE_RC_ONLY builds a call from the UI thread fails fast with an AssertionError before
        // any network work.
        if(SVConfig.PRE_RC_ONLY && BBThreadUtils.isUIThread())
            throw new AssertionError("update last access: called in the main thread");
        // The body carries an empty string as the last_access value and is sent to the asset's
        // "last_access" metadata field.
        DCAssetPutMetadataFieldBody putMetaDataField = new DCAssetPutMetadataFieldBody().withLastAccess("");
        String dcPath = SVDCApiClientHelper.getInstance().getDCAPIClient().getDCAssetUri(uuid);
        DCAssetPutMetaDataFieldInitBuilder request = new DCAssetPutMetaDataFieldInitBuilder(putMetaDataField,dcPath,"last_access");
        DCAPIBaseResponse basicV1Response = SVDCApiClientHelper.getInstance().getDCAPIClient().getAssetOperations().putMetaDataField().callSync(request, null);
        // A failed update is only logged. The caller gets no signal except the thrown IOException
        // or throttling exception.
        if(!basicV1Response.isSuccessful())
            BBLogUtils.logError("Error while updating last access code = " + basicV1Response.getResponseCode() + " message = " + basicV1Response.getResponseMessage());
    }

    /**
     * @param pageName   name of the marketing page
     * @param action     define action like "click"
     * @param contextMap define context key-value pairs
     */
    public static void trackMarketingPageAction(String pageName, String action, HashMap<String, Object> contextMap)
    {
        // Callers may pass null. A map that is passed in is changed in place by the put below.
        if (contextMap == null)
        {
            contextMap = new HashMap<>();
        }
        // The page name is prefixed to the action. For example, "paywall" and "click" give
        // "paywall:click", which is used both as the event name and as the marketingPageAction
        // value.
        action = pageName + ":" + action;
        contextMap.put("adb.event.eventInfo.marketingPageAction", action);
        SVAnalytics.getInstance().trackEvent(action, contextMap);
    }

    /**
     * @param action     action name like "LEARN_MORE" , "PAYMENT_METHOD" etc
     * @param contextMap define context key-value pairs
     */
    public static void trackInAppPurchaseReport(String action, HashMap<String, Object> contextMap)
    {
        // contextMap must be non-null. Events without a subscription type are logged as errors and
        // not tracked.
        if (contextMap.get("adb.event.context.subscription.subscription_type") != null)
        {
            SVAnalytics.getInstance().trackAction(action, "Service Marketing", "Subscription Page", contextMap);
        }
        else
        {
            BBLogUtils.logError("trackInAppPurchaseReport - null serviceType passed");
        }
    }

    /**
     * Returns null for any variant not listed below.
     */
    public static String getServiceType(SVConstants.SERVICES_VARIANTS serviceVariant)
    {
        String serviceType = null;

        switch (serviceVariant)
        {
            case ACROBAT_PREMIUM_SUBSCRIPTION:
                serviceType = "Acrobat Premium";
                break;

            case PDF_PACK_SUBSCRIPTION:
                serviceType = "PDF Pack";
                break;

            case SCAN_PREMIUM_SUBSCRIPTION:
                serviceType = "Scan Premium";
                break;

            case ACROBAT_PRO_SUBSCRIPTION:
                serviceType = "Acrobat Pro";
                break;

            case EXPORT_PDF_SUBSCRIPTION:
                serviceType = "Export PDF";
                break;

            case ACROBAT_STANDARD_SUBSCRIPTION:
            // Standard and Create PDF subscriptions report the same analytics name.
            case CREATE_PDF_SUBSCRIPTION:
                serviceType = "Create PDF";
                break;

            case ADC_SUBSCRIPTION:
                serviceType = "Document Cloud";
                break;

            default:
                break;
        }

        return serviceType;
    }

    /**
     * The switch reads the variant's mServiceType rather than the variant itself. Both
     * CREATEPDF_SERVICE and CREATEPDF_STANDALONE map to CREATE_PDF, and unlisted types give
     * INVALID.
     */
    public static SVInAppBillingUpsellPoint.ServiceToPurchase getServiceFromServiceVariant(SVConstants.SERVICES_VARIANTS serviceVariant)
    {
        SVInAppBillingUpsellPoint.ServiceToPurchase serviceToPurchase = SVInAppBillingUpsellPoint.ServiceToPurchase.INVALID;
        switch (serviceVariant.mServiceType)
        {
            case EXPORTPDF_SERVICE:
                serviceToPurchase = SVInAppBillingUpsellPoint.ServiceToPurchase.EXPORT_PDF;
                break;

            case ACROBATPRO_SERVICE:
                serviceToPurchase = SVInAppBillingUpsellPoint.ServiceToPurchase.ADOBE_ACROBAT_PRO_DC;
                break;

            case ADC_SERVICE:
                serviceToPurchase = SVInAppBillingUpsellPoint.ServiceToPurchase.ADOBE_DOCUMENT_CLOUD;
                break;

            case CREATEPDF_SERVICE:
                serviceToPurchase = SVInAppBillingUpsellPoint.ServiceToPurchase.CREATE_PDF;
                break;

            case COMBINEPDF_SERVICE:
                serviceToPurchase = SVInAppBillingUpsellPoint.ServiceToPurchase.COMBINE_PDF;
                break;

            case ORGANIZEPDF_SERVICE:
                serviceToPurchase = SVInAppBillingUpsellPoint.ServiceToPurchase.ORGANIZE_PAGES;
                break;

            case CREATEPDF_STANDALONE:
                serviceToPurchase = SVInAppBillingUpsellPoint.ServiceToPurchase.CREATE_PDF;
                break;

            default:
                break;
        }
        return serviceToPurchase;
    }


    /*
            returns true if allow the purchase otherwise returns false so no purchase
        */
    public static boolean hasAppStoreSetup(SVConstants.SERVICES_VARIANTS serviceVariant)
    {
        // Starts true, so signed-out users are allowed. Only a signed-in account is asked whether
        // it can buy the variant.
        boolean allowPurchase = true;

        if (SVServicesAccount.getInstance().isSignedIn())
        {
            if (SVServicesAccount.getInstance().isSignedIn())
            {
                allowPurchase = SVServicesAccount.getInstance().canPurchaseService(serviceVariant);
            }
        }

        return allowPurchase;
    }

    public static int getServiceDescriptionResourceId(SVConstants.SERVICES_VARIANTS serviceVariant)
    {
        // Unlisted variants get the empty-string resource instead of an invalid id.
        int serviceDescriptionResId = R.string.IDS_EMPTY_STR;
        switch (serviceVariant)
        {
            case ACROBAT_PREMIUM_SUBSCRIPTION:
                serviceDescriptionResId = R.string.IDS_ACROBAT_PREMIUM_SERVICE;
                break;

            case PDF_PACK_SUBSCRIPTION:
                serviceDescriptionResId = R.string.IDS_PDF_PACK_SERVICE;
                break;

            case ACROBAT_PRO_SUBSCRIPTION:
                serviceDescriptionResId = R.string.IDS_ACROBAT_PRO_SERVICE;
                break;

            case EXPORT_PDF_SUBSCRIPTION:
                serviceDescriptionResId = R.string.IDS_EXPORT_PDF_SERVICE;
                break;

            case ADC_SUBSCRIPTION:
                serviceDescriptionResId = R.string.IDS_BLUE_HERON_LABEL;
                break;

            case CREATE_PDF_SUBSCRIPTION:
                serviceDescriptionResId = R.string.IDS_CPDF_PACK_SERVICE;
                break;

            default:
                break;
        }
        return serviceDescriptionResId;
    }


    /**
     * This functions checks the potential timedout puchases in the last 24 hours.
     * @param serviceVariant : the service for which the purchase has timedout
     * @return True if we have found a timedout purchase in last 24 hours for the concerned service (or a higher one) or else False
     */
    public static boolean checkIfProvisioningPending(SVConstants.SERVICES_VARIANTS serviceVariant)
    {
        boolean provisioningPending = false;

        // Removes the expired and already provisioned entries from the SharedPreferences first
        updatePendingProvisioningList();

        String userId = SVServicesAccount.getInstance().getUserAdobeID();

        // With no signed-in user id the result is false.
        if (userId != null)
        {
            SharedPreferences sharedPref = SVContext.getInstance().getAppContext()
                    .getSharedPreferences(CLOUD_SERVICES_PURCHASE_TIME_OUT_PREFERENCE, Context.MODE_PRIVATE);

            String userIdReplayPurchase = sharedPref.getString(PURCHASE_TIME_OUT_USER_IDS, null);
            if (userIdReplayPurchase != null)
            {
                // Each check is a substring search for "userId variantName" in the stored list,
                // and a timed-out purchase of a higher tier also counts. Export PDF checks four
                // names, PDF Pack three, Premium two and Pro one. Any other variant stays false.
                // Example: the list holds "u1 " plus the Pro name, and an Export PDF query for u1
                // returns true.
                if (serviceVariant == SVConstants.SERVICES_VARIANTS.EXPORT_PDF_SUBSCRIPTION)
                    provisioningPending = (userIdReplayPurchase.contains(userId + " " + SVConstants.SERVICES_VARIANTS.EXPORT_PDF_SUBSCRIPTION.mName) ||
                            userIdReplayPurchase.contains(userId + " " + SVConstants.SERVICES_VARIANTS.ACROBAT_PRO_SUBSCRIPTION.mName) ||
                            userIdReplayPurchase.contains(userId + " " + SVConstants.SERVICES_VARIANTS.PDF_PACK_SUBSCRIPTION.mName) ||
                            userIdReplayPurchase.contains(userId + " " + SVConstants.SERVICES_VARIANTS.ACROBAT_PREMIUM_SUBSCRIPTION.mName));

                else if (serviceVariant == SVConstants.SERVICES_VARIANTS.PDF_PACK_SUBSCRIPTION)
                    provisioningPending = (userIdReplayPurchase.contains(userId + " " + SVConstants.SERVICES_VARIANTS.PDF_PACK_SUBSCRIPTION.mName) ||
                            userIdReplayPurchase.contains(userId + " " + SVConstants.SERVICES_VARIANTS.ACROBAT_PREMIUM_SUBSCRIPTION.mName) ||
                            userIdReplayPurchase.contains(userId + " " + SVConstants.SERVICES_VARIANTS.ACROBAT_PRO_SUBSCRIPTION.mName));

                else if (serviceVariant == SVConstants.SERVICES_VARIANTS.ACROBAT_PREMIUM_SUBSCRIPTION)
                    provisioningPending = (userIdReplayPurchase.contains(userId + " " + SVConstants.SERVICES_VARIANTS.ACROBAT_PREMIUM_SUBSCRIPTION.mName) ||
                            userIdReplayPurchase.contains(userId + " " + SVConstants.SERVICES_VARIANTS.ACROBAT_PRO_SUBSCRIPTION.mName));

                else if (serviceVariant == SVConstants.SERVICES_VARIANTS.ACROBAT_PRO_SUBSCRIPTION)
                    provisioningPending = userIdReplayPurchase.contains(userId + " " + SVConstants.SERVICES_VARIANTS.ACROBAT_PRO_SUBSCRIPTION.mName);
            }
        }
        return provisioningPending;
    }

    /**
     * Rebuilds both stored lists. An entry survives if it is younger than 24 hours and either
     * belongs to another user, or no one is signed in, or the signed-in user still lacks a
     * subscription for that variant. Entries the current user now holds a subscription for are
     * dropped as provisioned.
     */
    public static void updatePendingProvisioningList()
    {
        String userId = SVServicesAccount.getInstance().getUserAdobeID();
        SharedPreferences sharedPref = SVContext.getInstance().getAppContext()
                .getSharedPreferences(CLOUD_SERVICES_PURCHASE_TIME_OUT_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        String userIdsReplayPurchase = sharedPref.getString(PURCHASE_TIME_OUT_USER_IDS, null);
        String userTimeOut = sharedPref.getString(PURCHASE_TIME_OUT_TIME, null);
        if (userIdsReplayPurchase != null)
        {
            // Entries and times are split on ',' and paired by index.
            String[] userIdsList = userIdsReplayPurchase.split(",");
            String[] userTimeOutList = userTimeOut.split(",");

            // If the two lists no longer line up, the whole preferences file is cleared instead of
            // pairing entries with the wrong times.
            if (userIdsList.length != userTimeOutList.length)
            {
                editor.clear();
            }
            else
            {
                String tempUserId = null;
                String tempUserTimeOutList = null;

                for (int i = 0; i < userIdsList.length; i++)
                {
                    // Each entry has the form "userId variantName". tempList[1] is the variant
                    // name that is looked up for the subscription check.
                    String[] tempList = userIdsList[i].split(" ");
                    if (userId == null || !tempList[0].equals(userId) ||
                            !SVServicesAccount.getInstance().isSubscriptionAvailableForService(SVConstants.SERVICES_VARIANTS.getVariantFromName(tempList[1])))
                    {
                        // Example: an entry stored 25 hours ago has diff 90,000,000 ms, which is
                        // not below 86,400,000, so it is dropped.
                        long diff = System.currentTimeMillis() - Long.parseLong(userTimeOutList[i]);
                        if (diff < PROVISIONING_WAITING_PERRIOD)
                        {
                            if (tempUserId == null)
                            {
                                tempUserId = userIdsList[i];
                                tempUserTimeOutList = userTimeOutList[i];
                            }
                            else
                            {
                                // Kept entries and times are appended in the same order, so the
                                // rebuilt lists stay paired.
                                tempUserId = tempUserId + "," + userIdsList[i];
                                tempUserTimeOutList = tempUserTimeOutList + "," + userTimeOutList[i];
                            }
                        }
                    }
                }

                // When nothing survives, the whole file is cleared.
                if (tempUserId == null)
                {
                    editor.clear();
                }
                else
                {
                    editor.putString(PURCHASE_TIME_OUT_USER_IDS, tempUserId);
                    editor.putString(PURCHASE_TIME_OUT_TIME, tempUserTimeOutList);
                }
            }
        }
        // apply writes to disk in the background, but the in-memory preferences change at once. A
        // read straight afterwards in checkIfProvisioningPending therefore sees the pruned lists.
        editor.apply();
    }

    /**
     * Appends the signed-in user and variant, with the current time, to the two parallel lists and
     * keeps them in lockstep. Example: "u1 A" / "1000" becomes "u1 A,u2 B" / "1000,2000". It uses
     * the given context but opens the same file as the other methods.
     */
    public static void addUserAdobeIDToTimedOutList(Context context, SVConstants.SERVICES_VARIANTS serviceVariant)
    {
        SharedPreferences sharedPref = context.getSharedPreferences(CLOUD_SERVICES_PURCHASE_TIME_OUT_PREFERENCE, Context.MODE_PRIVATE);
        String userId = SVServicesAccount.getInstance().getUserAdobeID();
        String userIdsReplayPurchase = sharedPref.getString(PURCHASE_TIME_OUT_USER_IDS, null);
        String userTimeOut = sharedPref.getString(PURCHASE_TIME_OUT_TIME, null);
        if (userIdsReplayPurchase == null)
        {
            userIdsReplayPurchase = userId + " " + serviceVariant.mName;
            userTimeOut = "" + System.currentTimeMillis();
        }
        else
        {
            userIdsReplayPurchase = userIdsReplayPurchase + "," + userId + " " + serviceVariant.mName;
            userTimeOut = userTimeOut + "," + System.currentTimeMillis();
        }
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(PURCHASE_TIME_OUT_USER_IDS, userIdsReplayPurchase);
        editor.putString(PURCHASE_TIME_OUT_TIME, userTimeOut);
        editor.apply();
    }

    public static boolean isInAppPurchaseAvailableInUsersCountry()
    {
        // Starts true. Signed-out users and country codes not in the list can purchase.
        boolean couldPurchase = true;
        String[] restrictedCountryCodeList = {"CN"};
        if (SVServicesAccount.getInstance().isSignedIn())
        {
            String countryCode = SVServicesAccount.getInstance().getCountryCode();
            for (String restrictedCode : restrictedCountryCodeList)
            {
                // The comparison ignores case, and a null country code never matches, so it leaves
                // purchase allowed.
                if(restrictedCode.equalsIgnoreCase(countryCode))
                {
                    couldPurchase = false;
                    break;
                }
            }
        }
        return couldPurchase;
    }

    /**
     * Saves every share limit field under its own key. A null response writes nothing.
     */
    private static void putShareLimitsInfoInPreferences(SVBlueHeronUserShareLimitsAsyncTask.SVLimitsResponse response)
    {
        if(response != null)
        {
            SharedPreferences pref = SVContext.getInstance().getAppContext().getSharedPreferences("com.adobe.libs.services.sharePreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("CAN_SEND_AV", response.mCanSendAv);
            editor.putBoolean("CAN_SEND_REVIEWS", response.mCanSendReviews);
            editor.putBoolean("CAN_SEND_TO_INDIVIDUALS", response.mCanSendToIndividuals);
            editor.putBoolean("RESTRICTIONS", response.mRestrictions);
            editor.putInt("MAX_SUBJECT_LENGTH", response.mMaxSubjectLength);
            editor.putInt("MAX_FILES", response.mMaxFiles);
            editor.putInt("MAX_MESSAGE_LENGTH", response.mMaxMessageLength);
            editor.putInt("MAX_RECIPIENTS", response.mMaxRecipients);
            editor.putInt("MAX_SUBJECT_LENGTH", response.mMaxSubjectLength);
            editor.putInt("MAX_REVIEW_RECIPIENTS", response.mMaxReviewRecipients);
            // The whitelist is stored as a JSON string through Gson, since SharedPreferences has
            // no list type.
            String restrictionsWhiteListJ = new Gson().toJson(response.mRestrictionsWhiteList);
            editor.putString("RESTRICTIONS_WHITE_LIST", restrictionsWhiteListJ);
            editor.apply();
        }
    }

    /**
     * Builds the analytics subscription type string. The default is the variant's own display
     * name, and the listed variants append higher tiers joined by " : ". Example:
     * EXPORT_PDF_SUBSCRIPTION gives its display name, then PDF Pack's, then Acrobat Pro's.
     */
    public static String getMarketingPageSubscriptionTypeContextDataForTablets(SVConstants.SERVICES_VARIANTS variant)
    {
        String serviceTypeTagVal = variant.mDisplayName;

        switch (variant)
        {
            case ACROBAT_PREMIUM_SUBSCRIPTION:
                serviceTypeTagVal = SVConstants.SERVICES_VARIANTS.ACROBAT_PREMIUM_SUBSCRIPTION.mDisplayName + " : " +
                        SVConstants.SERVICES_VARIANTS.ACROBAT_PRO_SUBSCRIPTION.mDisplayName;
                break;

            case PDF_PACK_SUBSCRIPTION:
                serviceTypeTagVal = SVConstants.SERVICES_VARIANTS.PDF_PACK_SUBSCRIPTION.mDisplayName + " : " +
                        SVConstants.SERVICES_VARIANTS.ACROBAT_PRO_SUBSCRIPTION.mDisplayName;
                break;

            case ACROBAT_PRO_SUBSCRIPTION:
                serviceTypeTagVal = SVConstants.SERVICES_VARIANTS.ACROBAT_PRO_SUBSCRIPTION.mDisplayName;
                break;

            case EXPORT_PDF_SUBSCRIPTION:
                serviceTypeTagVal = SVConstants.SERVICES_VARIANTS.EXPORT_PDF_SUBSCRIPTION.mDisplayName + " : " +
                        SVConstants.SERVICES_VARIANTS.PDF_PACK_SUBSCRIPTION.mDisplayName + " : " +
                        SVConstants.SERVICES_VARIANTS.ACROBAT_PRO_SUBSCRIPTION.mDisplayName;
                break;

            case CREATE_PDF_SUBSCRIPTION:
                serviceTypeTagVal = SVConstants.SERVICES_VARIANTS.CREATE_PDF_SUBSCRIPTION.mDisplayName + " : " +
                        SVConstants.SERVICES_VARIANTS.PDF_PACK_SUBSCRIPTION.mDisplayName + " : " +
                        SVConstants.SERVICES_VARIANTS.ACROBAT_PRO_SUBSCRIPTION.mDisplayName;
                break;

            default:
                break;
        }
        return serviceTypeTagVal;
    }

    /*
   	Returns the file path with lowercase asset id, in order to handle case insensitive file path system.

   	@param assetId The asset id for the file.
   	@param fileName The file name of the file.
   	*/

    public static String getFilePathWithLowerCaseAssetId(String assetId, String fileName)
    {
        String filePath;

        // A null asset id places the file directly in the cache folder with no per-asset
        // subfolder.
        if (assetId != null)
        {
            // The id folder is lowercased so the same asset always resolves to one folder whatever
            // the id's case. Example: "AbC", "x.pdf" gives <cache dir>/abc/x.pdf.
            filePath = new File(getCloudCacheDir(), assetId.toLowerCase()).getAbsolutePath() + File.separator + fileName;
        }
        else
        {
            filePath = getCloudCacheDir() + File.separator + fileName;
        }

        return filePath;
    }

    public static void setDcFileListingValidity(boolean value)
    {
        // The preferences file name and the key inside it are the same constant.
        SharedPreferences sharedPreferences = SVContext.getInstance().getAppContext().getSharedPreferences(DC_FILE_LISTING_VALIDITY, Context.MODE_PRIVATE);
        BBSharedPreferencesUtils.putBoolean(sharedPreferences, DC_FILE_LISTING_VALIDITY, value);
    }

    public static boolean getDcFileListingValidity()
    {
        SharedPreferences sharedPreferences = SVContext.getInstance().getAppContext().getSharedPreferences(DC_FILE_LISTING_VALIDITY, Context.MODE_PRIVATE);
        // Defaults to true when the flag has never been written.
        return sharedPreferences.getBoolean(DC_FILE_LISTING_VALIDITY, true);
    }

    // Intentionally a no-op
    public static void checkAssert(boolean shouldBeTrue, String message)
    {
    }

    /**
     * Same expansion list that updateSubscriptionStatus builds in its local EXPAND_FIELDS.
     */
    private static final String GET_USER_FIELDS_QUERY = "subscriptions,limits/conversions,limits/acrobat,storage/document_cloud";
}
