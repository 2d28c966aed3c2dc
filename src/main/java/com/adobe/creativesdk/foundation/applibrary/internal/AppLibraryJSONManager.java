/*
 * Downloads a per-language app catalog as JSON in the background, saves it under app-private
 * storage, parses it, and answers category, search and visibility queries over the result. init
 * starts a JSONDownloadTask unless a usable result already exists. The task's onPostExecute falls
 * back to the previously saved file when the download yields nothing, then hands the file to
 * parseJSON. parseJSON fills appLibraryJSON, flags the running app as hidden, builds the category
 * name map and the referenced sub-category set, then calls the stored InitComplete handler. The
 * query methods read that shared state, so most of them expect a successful parseJSON first.
 */
package com.adobe.creativesdk.foundation.applibrary.internal;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIMSEnvironment;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthIdentityManagementService;
import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdk.foundation.internal.utils.logging.Level;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppLibraryJSONManager {

    /**
     * Most recent download task; init checks its cancellation and status to decide whether another
     * download is needed.
     */
    private JSONDownloadTask mTask;

    /**
     * Set by parseJSON; isTaskExecutionComplete treats its being non-null as the sign that
     * initialization is done.
     */
    private JSONObject appLibraryJSON;
    /**
     * Maps category and sub-category ids to display text resolved from string resources named
     * after the JSON names.
     */
    private HashMap<String, String> categoryStringMap;
    /**
     * Language of the last init that started a download; static, so it lives as long as the class.
     */
    private static String sPrevInitLang;

    private Context mContext;
    final static String logTag = AppLibraryJSONManager.class.getSimpleName();


    /**
     * Key for the all-apps label in the category map, and also the string resource name looked up
     * for that label.
     */
    public final static String CATEGORY_ALL_APPS = "IDS_APPLIBRARY_ALL_APPS";

    public final static String CATEGORY_ID = "id";
    public final static String CATEGORY_NAME = "name";
    public final static String APP_ID = "app_id";
    public final static String APP_NAME = "name";
    public final static String APP_DESCRIPTION = "description";
    public final static String APP_DEVELOPER = "developer_name";
    public final static String APP_ICON_URL = "image_url";
    public final static String APP_PACKAGE = "package_name";
    public static final String APP_ENTRY_HIDDEN = "hidden";

    public static final String APP_SUB_CATEGORIES = "sub_categories";

    private static AppLibraryJSONManager sInstance;

    /**
     * parseJSON calls onInitComplete after a successful parse, and onInitFail for a missing file
     * or an I/O or JSON error.
     */
    public abstract static class InitComplete {
        public abstract void onInitComplete();

        public abstract void onInitFail();
    }

    private InitComplete mHandler;

    /**
     * Ids of sub-categories listed by at least one non-hidden app; rebuilt on each parse.
     */
    private HashSet<String> subCategoryReferenced;

    private AppLibraryJSONManager() {
    }

    /**
     * Lazily creates the single shared manager on first call and returns the same one after that.
     */
    public static AppLibraryJSONManager getInstance() {
        if (sInstance == null) {
            sInstance = new AppLibraryJSONManager();
        }
        return sInstance;
    }

    /**
     * Chooses the service root: the system property when present, otherwise the identity service's
     * environment, with stage and production mapped to their own hosts and any other environment
     * sent to the development host.
     */
    public static String getBaseURL() {
        // The "standin.server" setting, when set, points the apps service at this machine.
        String standIn = System.getProperty("standin.server");
        if (standIn != null) {
            return standIn + "/v1/";
        }
        // Determine based on the getEnvironment
        AdobeAuthIdentityManagementService service = AdobeAuthIdentityManagementService.getSharedInstance();

        AdobeAuthIMSEnvironment environment = service.getEnvironment();
        switch (environment) {
            case AdobeAuthIMSEnvironmentStageUS:
                return "https://apps-stage.adobe.io/v1/";
            case AdobeAuthIMSEnvironmentProductionUS:
                return "https://apps.adobe.io/v1/";
        }
        return "https://apps-dev.adobe.io/v1/";
    }

    /**
     * The catalog address ends with the default locale's language code, for example the base plus
     * apps/android/en for English.
     */
    public static String getJSONUrl() {
        String lang = Locale.getDefault().getLanguage();
        return getBaseURL() + "apps/android/" + lang;
    }

    public static String getAppImageFilename(String packagename) {
        return packagename + ".png";
    }

    /**
     * Icon address built from the package name, e.g. com.example.app gives
     * resources/apps/android/com.example.app.png under the base.
     */
    public static String getImageURL(String packagename) {
        return getBaseURL() + "resources/apps/android/" + getAppImageFilename(packagename);
    }

    /**
     * Returns null when the entry has no package key or its value can't be fetched as a string.
     */
    public static String getAppPackageName(JSONObject app) {
        String retval = null;
        if (!app.has(APP_PACKAGE))
            return retval;
        try {
            retval = app.getString(APP_PACKAGE);
        } catch (JSONException e) {
            e.printStackTrace();
            AdobeLogger.log(Level.ERROR, logTag, "Error in getting app package");
        }
        return retval;
    }

    /**
     * Callback and context are stored before the decision, so a download already in flight reports
     * to this latest callback.
     */
    public void init(Activity context, InitComplete callback, boolean ignoreCache) {
        mHandler = callback;
        mContext = context;

        String lang = Locale.getDefault().getLanguage();
        // A new download starts when forced, when there is no task, when the task was cancelled,
        // when the last task finished without parsed JSON, or when the language changed since the
        // last init. Otherwise the callback fires now only
        // if JSON is already parsed. If a download is still running, the stored handler is called
        // later by parseJSON.
        if (ignoreCache || mTask == null || mTask.isCancelled() || !lang.equals(sPrevInitLang)
                || (mTask.getStatus() == AsyncTask.Status.FINISHED && !isTaskExecutionComplete())) {
            // Recorded before the download runs.
            sPrevInitLang = lang;
            // The task keeps the Activity as its context for locating the files directory.
            mTask = new JSONDownloadTask(context, this);
            try {
                // A malformed address only prints the stack trace, and no callback fires in that
                // case.
                mTask.execute(new URL(getJSONUrl()));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        } else if (isTaskExecutionComplete()) {
            callback.onInitComplete();
        }

    }

    /**
     * Completion is judged by parsed JSON being present, not by the task's status.
     */
    private boolean isTaskExecutionComplete() {
        return appLibraryJSON != null;
    }

    /**
     * Only an unfinished download is cancelled; once JSON is parsed the call does nothing.
     */
    public void cancelInit() {
        if (mTask == null)
            return;

        if (isTaskExecutionComplete())
            return;

        AdobeLogger.log(Level.DEBUG, logTag, "cancelling json download task");
        // A cancelled AsyncTask receives onCancelled instead of onPostExecute, so no handler is
        // called for this attempt, and the next init starts a new download.
        mTask.cancel(true);
    }

    /**
     * Uses the same instance lock that parseJSON holds while calling the handler.
     */
    public synchronized void setOnInitCompleteHandler(InitComplete callback) {
        mHandler = callback;
    }


    /*
        hide the current app in the list
     */
    private void removeCurrentApp() throws JSONException {
        JSONArray apps = getApps();
        String pkg = mContext.getPackageName();
        // Only the first entry matching this app's package gets the hidden flag; later duplicates
        // stay visible.
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.getJSONObject(i);
            if (app.has(APP_PACKAGE) && app.getString(APP_PACKAGE).equals(pkg)) {
                AdobeLogger.log(Level.DEBUG, logTag, "hiding " + pkg);
                // Flagging instead of removing keeps array indices stable for search results and
                // adapter filters.
                app.put(APP_ENTRY_HIDDEN, true);
                break;
            }
        }

    }

    /**
     * Called from onPostExecute on the UI thread; a null file means neither the download nor a
     * cached copy was available.
     */
    public void parseJSON(File f) {
        if (f == null || !f.exists()) {
            AdobeLogger.log(Level.ERROR, logTag, "invalid json File");
            synchronized (this) {
                if(mHandler != null){
                    mHandler.onInitFail();
                }
            }
            return;
        }

        InputStream in = null;
        try {
            // The buffer is sized to the whole file and one read is expected to fill it; a short
            // read is only logged, and parsing continues.
            byte[] jsonB = new byte[(int) f.length()];
            in = new FileInputStream(f);
            if (jsonB.length != in.read(jsonB)) {
                AdobeLogger.log(Level.ERROR, logTag, "unable to read from json file.");
            }
            // Decoded with the platform default charset.
            String json = new String(jsonB);
            appLibraryJSON = new JSONObject(json);
            // Hiding the running app must come before initSubCategoryReference, so that
            // sub-categories used only by this app are not counted as referenced.
            removeCurrentApp();
            initCategoryNameMap();
            initSubCategoryReference();

            synchronized (this) {
                if(mHandler != null){
                    mHandler.onInitComplete();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            synchronized (this) {
                if(mHandler != null) {
                    mHandler.onInitFail();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            synchronized (this) {
                if(mHandler != null){
                    mHandler.onInitFail();
                }
            }
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    public JSONArray getCategories() {
        return getArray("categories");
    }

    public JSONArray getApps() {
        return getArray("apps");
    }

    /**
     * Returns null before parsing, or when the key is absent or not an array.
     */
    public JSONArray getArray(String key) {

        if (appLibraryJSON == null)
            return null;

        JSONArray retval = null;
        try {
            retval = appLibraryJSON.getJSONArray(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return retval;
    }


    /**
     * Matches the main category id ignoring case and collects its sub-category ids; a null
     * category array is not checked, so parsed JSON is required.
     */
    public ArrayList<String> getSubcategoryList(String mainCategoryID) {

        JSONArray jsonArray = getCategories();

        ArrayList<String> subCategories = new ArrayList<String>();

        int i = 0;
        int len = jsonArray.length();
        for (i = 0; i < len; i++) {
            try {
                JSONObject json_data = (JSONObject) jsonArray.get(i);

                if (json_data.getString(CATEGORY_ID).equalsIgnoreCase(mainCategoryID)) {
                    JSONArray subArray = (JSONArray) json_data.get(APP_SUB_CATEGORIES);
                    for (int j = 0; j < subArray.length(); j++) {
                        String id = ((JSONObject) subArray.get(j)).getString(CATEGORY_ID);
                        subCategories.add(id);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        AdobeLogger.log(Level.DEBUG, logTag, "sub cats for " + mainCategoryID + ":" + subCategories.size());
        return subCategories;
    }

    /**
     * Treats the text as a string resource name in the host app's package; when no such resource
     * exists (resId 0), the text itself is returned, so plain names still display.
     */
    private String getStringResourceByName(String aString) {
        String packageName = mContext.getPackageName();
        int resId = mContext.getResources().getIdentifier(aString, "string", packageName);
        if (resId == 0) {
            return aString;
        }
        AdobeLogger.log(Level.DEBUG, logTag, "resID for " + aString + " " + resId);

        return mContext.getString(resId);
    }

    private void insertCategoryNameInMap(JSONObject category) throws JSONException {
        String name = category.getString(CATEGORY_NAME);
        String id = category.getString(CATEGORY_ID);
        AdobeLogger.log(Level.DEBUG, logTag, "+ cat map " + name + " " + getStringResourceByName(name));
        categoryStringMap.put(id, getStringResourceByName(name));
    }

    /**
     * Unknown ids are logged and the id itself is returned as the label.
     */
    public String getCategoryString(String id) {
        if (categoryStringMap.containsKey(id)) {
            return categoryStringMap.get(id);
        }

        AdobeLogger.log(Level.ERROR, logTag, "category name res !found for " + id);
        return id;
    }

    private void initCategoryNameMap() {

        if (categoryStringMap == null) {
            categoryStringMap = new HashMap<String, String>();
        }

        // Cleared so that a re-parse in another language drops the old labels.
        categoryStringMap.clear();


        // The all-apps label is added even when the catalog has no categories.
        categoryStringMap.put(CATEGORY_ALL_APPS, getStringResourceByName(CATEGORY_ALL_APPS));

        JSONArray jsonArray = getCategories();
        int i = 0;
        int len = jsonArray == null ? 0 : jsonArray.length();

        for (i = 0; i < len; i++) {
            try {
                JSONObject mainCategory = (JSONObject) jsonArray.get(i);

                insertCategoryNameInMap(mainCategory);

                // A main category without sub_categories throws here after its own name is already
                // mapped, so only its sub-entries are skipped.
                JSONArray subCatArray = (JSONArray) mainCategory.get(APP_SUB_CATEGORIES);

                for (int j = 0; j < subCatArray.length(); j++) {
                    JSONObject subCategory = (JSONObject) subCatArray.get(j);
                    insertCategoryNameInMap(subCategory);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Case-insensitive substring test over name, developer and description, in that order; a
     * missing field reached before a match throws, and search then drops that app.
     */
    private boolean containsKeyword(JSONObject jsonobj, String keyword) throws JSONException {
        keyword = keyword.toLowerCase();
        String name = jsonobj.getString(APP_NAME).toLowerCase();
        if (name.contains(keyword))
            return true;
        String developer = jsonobj.getString(APP_DEVELOPER).toLowerCase();
        if (developer.contains(keyword))
            return true;
        String desc = jsonobj.getString(APP_DESCRIPTION).toLowerCase();
        if (desc.contains(keyword))
            return true;
        return false;
    }

    /**
     * Returns indices into the apps array for each app matching at least one whitespace-separated
     * word, e.g. "photo draw" keeps an app whose description contains draw. Hidden apps are not
     * excluded here. A leading space yields an empty first word, which every field contains, so
     * every readable app then matches.
     */
    public ArrayList<Integer> search(String searchkey) {

        String expanded = searchkey;
        ArrayList<Integer> retval = new ArrayList<Integer>();

        String[] stringArray = expanded.split("\\s+");
        JSONArray jsonArray = getApps();

        int i = 0;

        if (jsonArray != null) {
            int len = jsonArray.length();
            for (i = 0; i < len; i++) {
                try {
                    JSONObject json_data = jsonArray.getJSONObject(i);

                    if (json_data != null) {
                        for (String s : stringArray) {
                            if (containsKeyword(json_data, s)) {
                                retval.add(i);
                                // Stops at the first matching word so each index is added once.
                                break;
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return retval;
    }

    /**
     * The catch surrounds the whole loop, so one app without a sub_categories array ends the scan
     * and later apps are not recorded.
     */
    private void initSubCategoryReference() {
        subCategoryReferenced = new HashSet<String>();
        JSONArray apps = getApps();
        try {
            for (int i = 0; i < apps.length(); i++) {
                JSONObject app = apps.getJSONObject(i);
                // Any hidden key counts, whatever its value, the same test the adapter uses.
                if (app.has(APP_ENTRY_HIDDEN))
                    continue;

                JSONArray subCategories = app.getJSONArray(APP_SUB_CATEGORIES);
                for (int j = 0; j < subCategories.length(); j++) {
                    String subCatID = subCategories.getString(j);
                    subCategoryReferenced.add(subCatID);
                    AdobeLogger.log(Level.DEBUG, logTag, "+ subcat to ref : " + subCatID);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    /**
     * Valid only after parseJSON has built the set.
     */
    public boolean isSubCategoryReferenced(String subCatID) {
        return subCategoryReferenced.contains(subCatID);

    }

    /**
     * Looks only at the first main category with this id: true as soon as one of its
     * sub-categories is referenced, false if none are or the id is absent.
     */
    public boolean isMainCategoryReferenced(String mainCategory) {
        JSONArray categories = getCategories();
        try {
            for (int i = 0; i < categories.length(); i++) {
                JSONObject currMainCategory = categories.getJSONObject(i);
                if (!mainCategory.equals(currMainCategory.getString(CATEGORY_ID)))
                    continue;

                JSONArray subCategories = currMainCategory.getJSONArray(APP_SUB_CATEGORIES);
                for (int j = 0; j < subCategories.length(); j++) {
                    JSONObject subCategory = subCategories.getJSONObject(j);

                    String id = subCategory.getString(CATEGORY_ID);
                    AdobeLogger.log(Level.DEBUG, logTag, "check subcat " + id + " ref " + isSubCategoryReferenced(id));
                    if (isSubCategoryReferenced(id))
                        return true;
                }
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;

    }



    /**
     * Keeps catalog order; each id is scanned again by isMainCategoryReferenced, so the work grows
     * with the square of the category count.
     */
    public ArrayList<String> getReferencedCateogryList() {
        JSONArray categories = getCategories();
        ArrayList<String> retval = new ArrayList<String>();
        try {
            for (int i = 0; categories != null && i < categories.length(); i++) {
                JSONObject currMainCategory = categories.getJSONObject(i);
                String id = currMainCategory.getString(CATEGORY_ID);
                if (isMainCategoryReferenced(id)) {
                    retval.add(id);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retval;
    }



    /**
     * Downloads into a fixed file under the app's files directory, and that same file serves as
     * the cache for later failures.
     */
    private class JSONDownloadTask extends AsyncTask<URL, Integer, File> {

        private Context mContext;
        AppLibraryJSONManager mJSONManager;

        public JSONDownloadTask(Context context, AppLibraryJSONManager mJSONManager) {
            mContext = context;
            this.mJSONManager = mJSONManager;
        }

        /**
         * Returns null when the folder can't be created; the same path is used both as the
         * download target and as the cached copy.
         */
        private File getJSONFile() {
            File saveFolder = new File(mContext.getFilesDir(), "AppLibrary");

            if (!saveFolder.exists() && !saveFolder.mkdirs()) {
                AdobeLogger.log(Level.ERROR, logTag, "failed to create : " + saveFolder.getPath());
                return null;
            }
            return new File(saveFolder, "AppLibrary.json");
        }

        @Override
        protected File doInBackground(URL... jsonurl) {
            File outputFile = null;
            try {
                // Any exception leaves the result null, which makes onPostExecute try the cached
                // file.
                outputFile = DownloadUtil.downloadFile(jsonurl[0], getJSONFile(), this);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return outputFile;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            AdobeLogger.log(Level.DEBUG, logTag, "json download " + progress[0]);
        }

        @Override
        protected void onPostExecute(File result) {


            // After a failed download, the file saved by an earlier run is parsed instead; if
            // there is none, parseJSON reports failure.
            if (result == null) {
                AdobeLogger.log(Level.DEBUG, logTag, "trying cached app lib json");
                File saveFile = getJSONFile();
                if(saveFile != null && saveFile.exists()) {
                    result = saveFile;
                }
            }

            mJSONManager.parseJSON(result);

        }
    }


}
