/*
 * Fetches the file formats the create-PDF service accepts and caches them in the SVCreatePDFAPI
 * singleton. doInBackground checks connectivity, calls the discovery endpoint with a blocking call
 * and parses the JSON body into a set of lowercase format names, setting outcome flags along the
 * way. onPostExecute then picks one handler callback from those flags. Offline or timeout comes
 * first, then success, then throttling (reported as a 429 error), then a generic failure with a
 * null error.
 */
package com.adobe.libs.services.cpdf;

import com.adobe.dcapilibrary.dcapi.client.discovery.builder.DCCreatePDFOptionsInitBuilder;
import com.adobe.dcapilibrary.dcapi.model.discovery.createPDFOptions.DCCreatepdfOptionsV1Response;
import com.adobe.libs.buildingblocks.utils.BBAsyncTask;
import com.adobe.libs.buildingblocks.utils.BBNetworkUtils;
import com.adobe.libs.dcnetworkingandroid.DCHTTPError;
import com.adobe.libs.dcnetworkingandroid.ServiceThrottledException;
import com.adobe.libs.services.content.SVContext;
import com.adobe.libs.services.utils.SVDCApiClientHelper;

import java.net.SocketTimeoutException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SVCreatePDFPopulateFileFormatsAsyncTask extends BBAsyncTask<Void, Void, Void> {
    public interface PopulateCreatePDFFormatsTaskHandler {
        void onCreatePDFFormatsTaskSuccess();

        void onCreatePDFFormatsTaskFailure(DCHTTPError error);

        void onCreatePDFFormatsOfflineError();
    }

    /**
     * Starts true, so only the paths that clear it count as failures.
     */
    private boolean mSuccess = true;
    private boolean mIsOfflineOrTimeOutError;
    private boolean mIsServiceThrottledException;
    /**
     * Lowercased format names; duplicates collapse in the set.
     */
    private Set<String> mFileFormats = new HashSet<String>();
    private PopulateCreatePDFFormatsTaskHandler mTaskHandler;

    public SVCreatePDFPopulateFileFormatsAsyncTask(PopulateCreatePDFFormatsTaskHandler handler) {
        mTaskHandler = handler;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Void doInBackground(Void... params) {
        // No network is treated like a timeout, so the handler gets the offline callback.
        if (BBNetworkUtils.isNetworkAvailable(SVContext.getInstance().getAppContext())) {
            if (!isCancelled()) {
                try {
                    DCCreatePDFOptionsInitBuilder dcCreatePDFOptionsInitBuilder = new DCCreatePDFOptionsInitBuilder();
                    DCCreatepdfOptionsV1Response dcCreatepdfOptionsV1Response = SVDCApiClientHelper.getInstance().getDCAPIClient().getDiscoveryOperations().getCreatePDFOptions().
                            callSync(dcCreatePDFOptionsInitBuilder, null);
                    // A non-success response is a failure. HTTP 429 also marks throttling, so the
                    // handler receives a 429 error.
                    if (dcCreatepdfOptionsV1Response.isSuccessful()) {
                        // A body that cannot be parsed throws JSONException, which the generic
                        // catch below records as a failure.
                        JSONObject formatJsonObject = new JSONObject(dcCreatepdfOptionsV1Response.getBody());
                        populateFormatsArray(formatJsonObject);
                    } else {
                        mSuccess = false;
                        if (dcCreatepdfOptionsV1Response.getResponseCode() == 429) {
                            mIsServiceThrottledException = true;
                        }
                    }
                } catch (SocketTimeoutException ex) {
                    // A timeout sets only the offline flag and leaves mSuccess true. onPostExecute
                    // checks the offline flag first, so the success branch is not reached.
                    mIsOfflineOrTimeOutError = true;
                } catch (ServiceThrottledException e) {
                    mIsServiceThrottledException = true;
                    mSuccess = false;
                } catch (Exception ex) {
                    mSuccess = false;
                }
            }
        } else {
            mIsOfflineOrTimeOutError = true;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (mIsOfflineOrTimeOutError) {
            mTaskHandler.onCreatePDFFormatsOfflineError();
        } else if (mSuccess) {
            // Hands over the task's own set instance, and the cached flag is raised only after the
            // set is stored.
            SVCreatePDFAPI.getInstance().setSupportedCreatePDFFileFormats(mFileFormats);
            SVCreatePDFAPI.getInstance().setIsSupportedCreatePDFFileFormatsCached(true);
            mTaskHandler.onCreatePDFFormatsTaskSuccess();
        } else if (mIsServiceThrottledException) {
            handleFailure(new DCHTTPError(429, String.valueOf(429)));
        } else {
            handleFailure(null);
        }
    }

    /**
     * Takes the first key returned by each array entry's key iterator as a format name. For
     * example, [{"PDF":{}},{"docx":{}}] yields {"pdf","docx"}, and entries with no keys are
     * skipped. A missing "file_formats" key throws before the set is cleared, so the set keeps its
     * old contents and the task is marked failed.
     */
    private void populateFormatsArray(JSONObject formatJsonObject) {
        try {
            JSONArray formatJsonArray = formatJsonObject.getJSONArray("file_formats");
            if (formatJsonArray != null) {
                mFileFormats.clear();
                int formatsArraySize = formatJsonArray.length();
                for (int i = 0; i < formatsArraySize; i++) {
                    JSONObject jsonObject = formatJsonArray.getJSONObject(i);
                    Iterator iterator = jsonObject.keys();
                    if (iterator.hasNext()) {
                        String format = (String) iterator.next();
                        mFileFormats.add(format.toLowerCase());
                    }
                }
            }
        } catch (JSONException e) {
            // reported as a failure in onPostExecute
            mSuccess = false;
        }
    }

    /**
     * error is null for failures other than throttling.
     */
    private void handleFailure(DCHTTPError error) {
        mTaskHandler.onCreatePDFFormatsTaskFailure(error);
    }
}
