/*
 * Fetches the PDF export formats and OCR locales from the discovery service and reports them to an
 * ExportPDFOptionsTaskHandler. onPreExecute checks for a network, doInBackground makes the
 * synchronous call and fills mFormatsMap and mLocalesArray, and onPostExecute either caches both
 * in SVCreatePDFAPI or falls back to a fixed list of four formats. Format keys map to localized
 * display names from a static table that is built from string resources. Offline and timeout
 * failures go to a different handler callback from other failures.
 */
package com.adobe.libs.services.epdf;

import android.content.Context;

import com.adobe.dcapilibrary.dcapi.client.discovery.builder.DCExportPDFOptionsInitBuilder;
import com.adobe.dcapilibrary.dcapi.model.discovery.exportPdfOptions.DCExportpdfOptionsV1Response;
import com.adobe.dcapilibrary.dcapi.model.discovery.exportPdfOptions.DCLocale;
import com.adobe.libs.buildingblocks.utils.BBAsyncTask;
import com.adobe.libs.buildingblocks.utils.BBLogUtils;
import com.adobe.libs.buildingblocks.utils.BBNetworkUtils;
import com.adobe.libs.dcnetworkingandroid.ServiceThrottledException;
import com.adobe.libs.services.R;
import com.adobe.libs.services.content.SVContext;
import com.adobe.libs.services.cpdf.SVCreatePDFAPI;
import com.adobe.libs.services.utils.SVDCApiClientHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AsyncTask which returns a map containing all possible formats of file conversion from PDF
 */
public class SVExportPDFOptionsAsyncTask extends BBAsyncTask<Void, Void, Void>
{
    public static final String extensionDoc = "doc";
    public static final String extensionDocx = "docx";
    public static final String extensionPptx = "pptx";
    public static final String extensionRtf = "rtf";
    public static final String extensionXlsx = "xlsx";

    /**
     * Shared by all instances: it maps a lowercase extension to its display name, with $EXTENSION$
     * replaced by the extension itself. Only formats listed here can reach mFormatsMap.
     */
    private static final Map<String, String> sLocalizedFormatsMap = new HashMap<>();


    private ExportPDFOptionsTaskHandler mTaskHandler;
    /**
     * Set when there is no network or when the call throws IOException or JSONException. It sends
     * onPostExecute down the offline path, which skips both caching and completion.
     */
    private boolean mIsOfflineOrTimeOutError;
    private ArrayList<String> mLocalesArray;
    /**
     * Starts true and is cleared by any failure; it decides whether the results are cached in
     * SVCreatePDFAPI.
     */
    private boolean mSuccess;
    private boolean mCloudAvailable;
    /**
     * A LinkedHashMap keeps insertion order, so handlers see the compulsory formats first.
     */
    private Map<String, String> mFormatsMap;

    public SVExportPDFOptionsAsyncTask(ExportPDFOptionsTaskHandler taskHandler)
    {
        mIsOfflineOrTimeOutError = false;
        mLocalesArray = new ArrayList<>();
        mSuccess = true;
        mFormatsMap = new LinkedHashMap<>();

        mTaskHandler = taskHandler;
        setupLocalizedFormatsMap();
    }

    @Override
    protected void onPreExecute()
    {
        // Network state is read once here. Without a network the start callback never fires and
        // doInBackground skips the call.
        mCloudAvailable = BBNetworkUtils.isNetworkAvailable(SVContext.getInstance().getAppContext());
        if (mCloudAvailable)
        {
            mTaskHandler.onExportPDFOptionsTaskStart();
        }
    }

    @Override
    protected Void doInBackground(Void... voids)
    {
        if (mCloudAvailable)
        {
            if (!isCancelled())
            {
                try
                {
                    DCExportpdfOptionsV1Response response = SVDCApiClientHelper.getInstance().getDCAPIClient().getDiscoveryOperations().getExportPDFOptions().callSync(new DCExportPDFOptionsInitBuilder(), null);
                    // A non-successful response goes through handleFailure here, which installs
                    // the fallback formats. onPostExecute then sees mSuccess as false, calls
                    // handleFailure again and reports an error.
                    if (response.isSuccessful())
                    {
                        String responseString = response.getBody();
                        JSONObject responseJSON = new JSONObject(responseString);
                        JSONObject formatsJSON = responseJSON.getJSONObject("formats");
                        populateFormatsArray(formatsJSON);
                        populateLocalesArray(response);
                    }
                    else
                    {
                        handleFailure();
                    }
                }
                catch (ServiceThrottledException e)
                {
                    BBLogUtils.logException("Exception while getting export pdf options", e);
                    mSuccess = false;
                }
                catch (IOException | JSONException exception)
                {
                    BBLogUtils.logException("Exception while getting export pdf options", exception);
                    // Malformed JSON is treated like a network failure and takes the offline path.
                    mIsOfflineOrTimeOutError = true;
                    mSuccess = false;
                }
            }
        }
        else
        {
            mIsOfflineOrTimeOutError = true;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result)
    {
        if (mIsOfflineOrTimeOutError)
        {
            mTaskHandler.onExportPDFOptionsOfflineError();
        }
        else
        {
            if (mSuccess)
            {
                SVCreatePDFAPI.getInstance().setExportLocaleArray(mLocalesArray);
                SVCreatePDFAPI.getInstance().setExportFormatsMap(mFormatsMap);
                SVCreatePDFAPI.getInstance().setIsExportOptionsCached(true);
            }
            else
            {
                handleFailure();
                mTaskHandler.onExportPDFOptionsError();
            }
            handleCompletion();
        }
    }

    private void handleCompletion()
    {
        mTaskHandler.onExportPDFOptionsTaskCompletion(mFormatsMap, mLocalesArray);
    }

    private void populateFormatsArray(JSONObject formatsJSON)
    {
        mFormatsMap.clear();
        try
        {
            // These four are added first in a fixed order and then removed from the JSON so the
            // key loop does not add them again. Of the localized names, only pptx is left for the
            // loop to match.
            final String[] compulsoryExtensions = { extensionDocx, extensionDoc, extensionRtf, extensionXlsx };
            for (String currentExtension : compulsoryExtensions)
            {
                addFormat(currentExtension, formatsJSON);
                formatsJSON.remove(currentExtension);
            }

            Iterator<String> keysIterator = formatsJSON.keys();
            while (keysIterator.hasNext())
            {
                addFormat(keysIterator.next(), formatsJSON);
            }
        }
        catch (JSONException exception)
        {
            // A missing compulsory format or a missing provisioned flag ends up here. That
            // replaces whatever was already added with the four fallback formats and sets mSuccess
            // to false.
            handleFailure();
        }
    }

    private void addFormat(String currentFormat, JSONObject formatsJSON) throws JSONException
    {
        // Throws JSONException if the entry or its provisioned flag is absent. A key is kept only
        // when it is provisioned and has a localized name, so a provisioned key with no entry in
        // sLocalizedFormatsMap is dropped.
        Boolean provisioned = formatsJSON.getJSONObject(currentFormat).getBoolean("provisioned");
        String current = sLocalizedFormatsMap.get(currentFormat.toLowerCase());
        if (provisioned && (current != null))
        {
            mFormatsMap.put(currentFormat, current);
        }
    }

    private void populateLocalesArray(DCExportpdfOptionsV1Response response)
    {
        mLocalesArray.clear();

        // Locales with null codes are skipped; an empty list leaves mLocalesArray empty.
        List<DCLocale> localesList = response.getLocales();

        for (DCLocale locale : localesList)
        {
            String currentLocale = locale.getCode();
            if (currentLocale != null)
            {
                mLocalesArray.add(currentLocale);
            }
        }
    }

    private void handleFailure()
    {
        // Outside the offline case, mFormatsMap is replaced with the four compulsory formats,
        // without pptx, and mLocalesArray is left as it is.
        mSuccess = false;
        //handle offline case here and dont populate the map
        if (mIsOfflineOrTimeOutError)
        {
            mTaskHandler.onExportPDFOptionsOfflineError();
            return;
        }

        Context context = SVContext.getInstance().getAppContext();

        mFormatsMap.clear();
        mFormatsMap.put(extensionDocx, context.getString(R.string.IDS_MICROSOFT_WORD_DOCX_STR).replace("$EXTENSION$", extensionDocx));
        mFormatsMap.put(extensionDoc, context.getString(R.string.IDS_MICROSOFT_WORD_DOC_STR).replace("$EXTENSION$", extensionDoc));
        mFormatsMap.put(extensionRtf, context.getString(R.string.IDS_RICH_TEXT_FORMAT_DOC_STR).replace("$EXTENSION$", extensionRtf));
        mFormatsMap.put(extensionXlsx, context.getString(R.string.IDS_MICROSOFT_EXCEL_DOC_STR).replace("$EXTENSION$", extensionXlsx));
    }

    private void setupLocalizedFormatsMap()
    {
        // The isEmpty guard means only the first construction reads the string resources; later
        // instances reuse the filled table.
        if (sLocalizedFormatsMap != null && sLocalizedFormatsMap.isEmpty())
        {
            Context context = SVContext.getInstance().getAppContext();

            sLocalizedFormatsMap.put(extensionDocx, context.getString(R.string.IDS_MICROSOFT_WORD_DOCX_STR).replace("$EXTENSION$", extensionDocx));
            sLocalizedFormatsMap.put(extensionDoc, context.getString(R.string.IDS_MICROSOFT_WORD_DOC_STR).replace("$EXTENSION$", extensionDoc));
            sLocalizedFormatsMap.put(extensionRtf, context.getString(R.string.IDS_RICH_TEXT_FORMAT_DOC_STR).replace("$EXTENSION$", extensionRtf));
            sLocalizedFormatsMap.put(extensionXlsx, context.getString(R.string.IDS_MICROSOFT_EXCEL_DOC_STR).replace("$EXTENSION$", extensionXlsx));
            sLocalizedFormatsMap.put(extensionPptx, context.getString(R.string.IDS_MICROSOFT_POWERPOINT_DOC_STR).replace("$EXTENSION$", extensionPptx));
        }
    }

    /**
     * On a run that is not offline, onExportPDFOptionsTaskCompletion comes last on both the
     * success and the error path, and on error it follows onExportPDFOptionsError. An offline run
     * receives only onExportPDFOptionsOfflineError.
     */
    public interface ExportPDFOptionsTaskHandler
    {
        void onExportPDFOptionsTaskStart();

        void onExportPDFOptionsTaskCompletion(Map<String, String> formatsMap, ArrayList<String> localesArray);

        void onExportPDFOptionsOfflineError();

        void onExportPDFOptionsError();
    }
}
