/*
 * Singleton that builds HTTP requests for a document conversion cloud service and turns the
 * service's error codes into localized user messages. The constructor registers one call
 * descriptor per API constant and seeds default export locales, export formats, create formats and
 * five per-operation error tables. Before the first request is built, getHttpRequest fetches the
 * base URIs from the selected master URI's base_uris endpoint. It then appends the constant's
 * endpoint path to the descriptor's request URI and, when the descriptor asks for it, adds a
 * bearer token. Setters let callers replace the cached locale, format and file-type collections in
 * place.
 */
package com.adobe.libs.services.cpdf;

import android.content.Context;
import android.text.TextUtils;

import com.adobe.libs.dcnetworkingandroid.ServiceThrottledException;
import com.adobe.libs.services.R;
import com.adobe.libs.services.SVCloudNetworkManager;
import com.adobe.libs.services.SVGetAccessTokenTask;
import com.adobe.libs.services.auth.SVServicesAccount;
import com.adobe.libs.services.content.SVContext;
import com.adobe.libs.services.utils.SVConstants;
import com.adobe.libs.services.utils.SVUtils;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only getInstance is synchronized; every other method reads and writes the shared maps, lists and
 * flags of the single instance without locking.
 */
public class SVCreatePDFAPI {
    // cpdf mime types
    private static final String ACCEPT_HEADER_VALUE = "application/vnd.adobe.dex+json;version=1";
    /**
     * Used as the Content-Type only by the combine POST. Export and create posts send the
     * versioned vendor type below instead.
     */
    private static final String CONTENT_TYPE_APPLICATION_JSON = "application/json";
    /**
     * Same versioned vendor media type as the Accept value, with a charset added. It is the
     * Content-Type for the export and create POST bodies.
     */
    private static final String CONTENT_TYPE_HEADER_VALUE = "application/vnd.adobe.dex+json;version=1; charset=UTF-8";

    /**
     * Created on the first getInstance call and then reused for the life of the process.
     */
    private static SVCreatePDFAPI sInstance = null;

    /**
     * Indexed by BASE_URI_TYPE ordinal, so its length follows the enum. Entries stay null until
     * populateBaseURIs stores a validated set of URIs.
     */
    private String[] mBaseURI = new String[BASE_URI_TYPE.values().length];
    /**
     * Filled once by registerAPIs. Each of the thirteen CPDF_API_LIST constants has an entry. A
     * new constant must be registered there too, or getHttpRequest, getMethodType and
     * requiresAccessToken will dereference a null descriptor.
     */
    private Map<CPDF_API_LIST, SVCreatePDFAPICall> mApiMap = new HashMap<CPDF_API_LIST, SVCreatePDFAPICall>();
    /**
     * Becomes true only after populateBaseURIs has validated and stored all three URIs.
     * invalidateBaseURI resets it, which makes the next getHttpRequest fetch the URIs again.
     */
    private boolean mBaseURIpopulated = false;
    /**
     * Nothing in this class sets this except setIsExportOptionsCached. Callers decide when the
     * export options count as fetched.
     */
    private boolean mExportOptionsCached = false;
    /**
     * Starts with a built-in list of locale codes. setExportLocaleArray replaces its contents
     * without replacing the list object.
     */
    private ArrayList<String> mExportLocales = new ArrayList<String>();
    /**
     * A LinkedHashMap, so iteration returns extensions in insertion order: docx, doc, rtf, xlsx
     * for the defaults, or the caller's order after setExportFormatsMap.
     */
    private Map<String,String> mExportPDFFormatsMap = new LinkedHashMap<String,String>();

    /**
     * Like mExportOptionsCached, this flag changes only through its setter and is independent of
     * the set's contents.
     */
    private boolean mSupportedCreatePDFFileFormatsCached = false;
    /**
     * A HashSet of lowercase extensions, so its order is undefined and contains checks are
     * case-sensitive.
     */
    private Set<String> mSupportedCreatePDFFileFormats = new HashSet<String>();

    /**
     * Each table maps a service error code string to a localized message for one operation. Every
     * table also has a "429" key for throttled requests.
     */
    private Map<String,String> mExportErrorCodes = new HashMap<String,String>();
    private Map<String,String> mCreateErrorCodes = new HashMap<String,String>();
    private Map<String,String> mCombineErrorCodes = new HashMap<String, String>();
    private Map<String,String> mCompressErrorCodes = new HashMap<String, String>();
    private Map<String,String> mProtectErrorCodes = new HashMap<String, String>();

    /**
     * Shared key across all five tables. The protect lookup handles it separately so the file name
     * can be formatted into the message.
     */
    private static final String SOURCE_IS_ENCRYPTED = "SourceIsEncrypted";

    /**
     * Every constant needs both a descriptor in registerAPIs and a path in getApiUriEndpoint. A
     * constant without a path is sent to the descriptor's URI unchanged.
     */
    public enum CPDF_API_LIST {
        POST_EXPORTPDF,
        GET_EXPORTPDF_LOCALES,
        GET_EXPORTPDF_TARGET_FORMATS,
        GET_USERS_ME_STORAGE_DC,
        POST_CREATEPDF,
        GET_CREATEPDF_FILE_FORMATS,
        GET_USERS_ME_LIMITS_CONVERSIONS,
        GET_USERS_ME_LIMITS_ACROBAT,
        GET_USERS_ME_SUBSCRIPTIONS,
        GET_USERS_ME_PREFS_RFE,
        PUT_USERS_ME_PREFS_RFE,
        GET_USERS_ME,
        POST_COMBINEPDF,
    }

    /**
     * Ordinals index mBaseURI. Every registered call uses API or USERS; IMS is only stored by
     * populateBaseURIs and returned by getBaseURI.
     */
    public enum BASE_URI_TYPE {
        API,
        USERS,
        IMS,
    }

    /**
     * Per-environment master URIs chosen by getMasterUri. They are used only to fetch the
     * base_uris document, never for API calls directly.
     */
    private static final String CPDF_MASTER_URI_PRODUCTION = "https://createpdf.acrobat.com/createpdf/api";
    private static final String CPDF_MASTER_URI_STAGE = "https://createpdf.stage.acrobat.com/createpdf/api";
    private static final String CPDF_MASTER_URI_TEST = "https://createpdf.test.dexilab.acrobat.com/createpdf/api";

    // Lazy Thread-safe singleton
    public synchronized static SVCreatePDFAPI getInstance() {
        // Synchronization on the class stops two threads from both seeing null and each building
        // an instance.
        if(sInstance == null) {
            sInstance = new SVCreatePDFAPI();
        }
        return sInstance;
    }

    /**
     * Each init step reads string resources through SVContext, so the application context must
     * already be set before the first getInstance call.
     */
    private SVCreatePDFAPI() {
        registerAPIs();
        initLocalesArray();
        initExportPDFFileFormatsArray();
        initCreatePDFFileFormatsArray();
        initErrorCodesArray();
    }

    private void registerAPIs() {
        List<NameValuePair> headers = new ArrayList<NameValuePair>();

        headers.clear();
        headers.add(new BasicNameValuePair("Accept", ACCEPT_HEADER_VALUE));
        headers.add(new BasicNameValuePair("Content-Type", CONTENT_TYPE_HEADER_VALUE));
        // Export and create POST a body, so they send a Content-Type as well as an Accept header.
        mApiMap.put(CPDF_API_LIST.POST_EXPORTPDF, new SVCreatePDFAPICall(BASE_URI_TYPE.API, SVConstants.HTTP_METHOD_TYPE.POST, true, headers));

        headers.clear();
        headers.add(new BasicNameValuePair("Accept", ACCEPT_HEADER_VALUE));
        // This call and GET_CREATEPDF_FILE_FORMATS are the only registrations that pass false as
        // the third argument. Every other call passes true.
        mApiMap.put(CPDF_API_LIST.GET_EXPORTPDF_LOCALES, new SVCreatePDFAPICall(BASE_URI_TYPE.API, SVConstants.HTTP_METHOD_TYPE.GET, false, headers));

        headers.clear();
        headers.add(new BasicNameValuePair("Accept", ACCEPT_HEADER_VALUE));
        mApiMap.put(CPDF_API_LIST.GET_EXPORTPDF_TARGET_FORMATS, new SVCreatePDFAPICall(BASE_URI_TYPE.API, SVConstants.HTTP_METHOD_TYPE.GET, true, headers));

        headers.clear();
        headers.add(new BasicNameValuePair("Accept", ACCEPT_HEADER_VALUE));
        headers.add(new BasicNameValuePair("Content-Type", CONTENT_TYPE_HEADER_VALUE));
        mApiMap.put(CPDF_API_LIST.POST_CREATEPDF, new SVCreatePDFAPICall(BASE_URI_TYPE.API, SVConstants.HTTP_METHOD_TYPE.POST, true, headers));

        headers.clear();
        headers.add(new BasicNameValuePair("Accept", ACCEPT_HEADER_VALUE));
        mApiMap.put(CPDF_API_LIST.GET_CREATEPDF_FILE_FORMATS, new SVCreatePDFAPICall(BASE_URI_TYPE.API, SVConstants.HTTP_METHOD_TYPE.GET, false, headers));

        headers.clear();
        headers.add(new BasicNameValuePair("Accept", ACCEPT_HEADER_VALUE));
        mApiMap.put(CPDF_API_LIST.GET_USERS_ME_LIMITS_CONVERSIONS, new SVCreatePDFAPICall(BASE_URI_TYPE.USERS, SVConstants.HTTP_METHOD_TYPE.GET, true, headers));

        headers.clear();
        headers.add(new BasicNameValuePair("Accept", ACCEPT_HEADER_VALUE));
        mApiMap.put(CPDF_API_LIST.GET_USERS_ME_LIMITS_ACROBAT, new SVCreatePDFAPICall(BASE_URI_TYPE.USERS, SVConstants.HTTP_METHOD_TYPE.GET, true, headers));

        headers.clear();
        headers.add(new BasicNameValuePair("Accept", ACCEPT_HEADER_VALUE));
        mApiMap.put(CPDF_API_LIST.GET_USERS_ME_SUBSCRIPTIONS, new SVCreatePDFAPICall(BASE_URI_TYPE.USERS, SVConstants.HTTP_METHOD_TYPE.GET, true, headers));

        headers.clear();
        headers.add(new BasicNameValuePair("Accept", ACCEPT_HEADER_VALUE));
        mApiMap.put(CPDF_API_LIST.GET_USERS_ME_PREFS_RFE, new SVCreatePDFAPICall(BASE_URI_TYPE.USERS, SVConstants.HTTP_METHOD_TYPE.GET, true, headers));

        headers.clear();
        headers.add(new BasicNameValuePair("Accept", ACCEPT_HEADER_VALUE));
        // PUT and GET on prefs/rfe share one endpoint path, so the two calls differ only in HTTP
        // method.
        mApiMap.put(CPDF_API_LIST.PUT_USERS_ME_PREFS_RFE, new SVCreatePDFAPICall(BASE_URI_TYPE.USERS, SVConstants.HTTP_METHOD_TYPE.PUT, true, headers));

        headers.clear();
        headers.add(new BasicNameValuePair("Accept", ACCEPT_HEADER_VALUE));
        mApiMap.put(CPDF_API_LIST.GET_USERS_ME_STORAGE_DC, new SVCreatePDFAPICall(BASE_URI_TYPE.USERS, SVConstants.HTTP_METHOD_TYPE.GET, true, headers));

        headers.clear();
        headers.add(new BasicNameValuePair("Accept", ACCEPT_HEADER_VALUE));
        mApiMap.put(CPDF_API_LIST.GET_USERS_ME, new SVCreatePDFAPICall(BASE_URI_TYPE.USERS, SVConstants.HTTP_METHOD_TYPE.GET, true, headers));

        headers.clear();
        headers.add(new BasicNameValuePair("Accept", ACCEPT_HEADER_VALUE));
        // Combine is the only call that declares plain application/json as its body type.
        headers.add(new BasicNameValuePair("Content-Type", CONTENT_TYPE_APPLICATION_JSON));
        mApiMap.put(CPDF_API_LIST.POST_COMBINEPDF, new SVCreatePDFAPICall(BASE_URI_TYPE.API, SVConstants.HTTP_METHOD_TYPE.POST, true, headers));

    }
    /**
     * Maps each constant to a path relative to the base URI. A constant with no case leaves the
     * result as "", and getHttpRequest then leaves the request URI alone.
     */
    public static String getApiUriEndpoint(CPDF_API_LIST api) {
        String endpoint = "";
        switch (api) {
            case POST_EXPORTPDF:
                endpoint = "exportpdf";
                break;
            case GET_EXPORTPDF_LOCALES:
                endpoint = "exportpdf/locales";
                break;
            case GET_EXPORTPDF_TARGET_FORMATS:
                // The query string is part of the path text. Appending it and parsing with new URI
                // turns "?validated=1" into the request's query.
                endpoint = "exportpdf/target_formats?validated=1";
                break;
            case POST_CREATEPDF:
                endpoint = "createpdf";
                break;
            case GET_CREATEPDF_FILE_FORMATS:
                endpoint = "createpdf/file_formats";
                break;
            case GET_USERS_ME_LIMITS_CONVERSIONS:
                endpoint = "users/me/limits/conversions";
                break;
            case GET_USERS_ME_LIMITS_ACROBAT:
                endpoint = "users/me/limits/acrobat";
                break;
            case GET_USERS_ME_SUBSCRIPTIONS:
                endpoint = "users/me/subscriptions";
                break;
            case GET_USERS_ME_PREFS_RFE:
            // Falls through, so GET and PUT resolve to the same path.
            case PUT_USERS_ME_PREFS_RFE:
                endpoint = "users/me/prefs/rfe";
                break;
            case GET_USERS_ME_STORAGE_DC:
                endpoint = "users/me/storage/document_cloud";
                break;
            case GET_USERS_ME:
                endpoint = "users/me";
                break;
            case POST_COMBINEPDF:
                endpoint = "combinepdf";
                break;

        }
        return endpoint;
    }

    /**
     * Each label comes from a string resource with the $EXTENSION$ placeholder replaced. The docx
     * entry, for example, gets "docx" written into the Word DOCX label.
     */
    private void initExportPDFFileFormatsArray() {
        mExportPDFFormatsMap.clear();
        // Reading resources requires the application context from SVContext. If that context is
        // absent, construction of the singleton fails here.
        Context context = SVContext.getInstance().getAppContext();

        mExportPDFFormatsMap.put("docx", context.getString(R.string.IDS_MICROSOFT_WORD_DOCX_STR).replace("$EXTENSION$", "docx"));
        mExportPDFFormatsMap.put("doc", context.getString(R.string.IDS_MICROSOFT_WORD_DOC_STR).replace("$EXTENSION$", "doc"));
        mExportPDFFormatsMap.put("rtf", context.getString(R.string.IDS_RICH_TEXT_FORMAT_DOC_STR).replace("$EXTENSION$", "rtf"));
        mExportPDFFormatsMap.put("xlsx", context.getString(R.string.IDS_MICROSOFT_EXCEL_DOC_STR).replace("$EXTENSION$", "xlsx"));

    }

    /**
     * Default locale codes in lowercase language-region form, kept in list order until
     * setExportLocaleArray replaces them.
     */
    private void initLocalesArray() {
        mExportLocales.clear();
        mExportLocales.add("fi-fi");
        mExportLocales.add("en-gb");
        mExportLocales.add("sr-sr");
        mExportLocales.add("mk-mk");
        mExportLocales.add("nl-nl");
        mExportLocales.add("zh-cn");
        mExportLocales.add("en-us");
        mExportLocales.add("ko-kr");
        mExportLocales.add("sl-si");
        mExportLocales.add("lt-lt");
        mExportLocales.add("ru-ru");
        mExportLocales.add("es-es");
        mExportLocales.add("iw-il");
        mExportLocales.add("da-dk");
        mExportLocales.add("zh-hk");
        mExportLocales.add("uk-ua");
        mExportLocales.add("pl-pl");
        mExportLocales.add("hu-hu");
        mExportLocales.add("bg-bg");
        mExportLocales.add("hr-hr");
        mExportLocales.add("ro-ro");
        mExportLocales.add("el-gr");
        mExportLocales.add("it-it");
        mExportLocales.add("ja-jp");
        mExportLocales.add("mt-mt");
        mExportLocales.add("pt-br");
        mExportLocales.add("no-no");
        mExportLocales.add("de-ch");
        mExportLocales.add("cs-cz");
        mExportLocales.add("tr-tr");
        mExportLocales.add("ca-ca");
        mExportLocales.add("lv-lv");
        mExportLocales.add("sk-sk");
        mExportLocales.add("nb-no");
        mExportLocales.add("sv-se");
        mExportLocales.add("de-de");
        mExportLocales.add("et-ee");
        mExportLocales.add("fr-fr");
    }

    /**
     * Default extensions accepted for PDF creation, all lowercase and without dots. Callers
     * comparing a file extension must match that form.
     */
    private void initCreatePDFFileFormatsArray() {
        mSupportedCreatePDFFileFormats.clear();
        mSupportedCreatePDFFileFormats.add("doc");
        mSupportedCreatePDFFileFormats.add("docx");
        mSupportedCreatePDFFileFormats.add("xls");
        mSupportedCreatePDFFileFormats.add("xlsx");
        mSupportedCreatePDFFileFormats.add("ppt");
        mSupportedCreatePDFFileFormats.add("pptx");
        mSupportedCreatePDFFileFormats.add("odf");
        mSupportedCreatePDFFileFormats.add("odt");
        mSupportedCreatePDFFileFormats.add("odp");
        mSupportedCreatePDFFileFormats.add("ods");
        mSupportedCreatePDFFileFormats.add("odg");
        mSupportedCreatePDFFileFormats.add("sxd");
        mSupportedCreatePDFFileFormats.add("sxc");
        mSupportedCreatePDFFileFormats.add("sxi");
        mSupportedCreatePDFFileFormats.add("sxw");
        mSupportedCreatePDFFileFormats.add("stw");
        mSupportedCreatePDFFileFormats.add("pub");
        mSupportedCreatePDFFileFormats.add("ps");
        mSupportedCreatePDFFileFormats.add("txt");
        mSupportedCreatePDFFileFormats.add("text");
        mSupportedCreatePDFFileFormats.add("rtf");
        mSupportedCreatePDFFileFormats.add("bmp");
        mSupportedCreatePDFFileFormats.add("gif");
        mSupportedCreatePDFFileFormats.add("jpg");
        mSupportedCreatePDFFileFormats.add("jpeg");
        mSupportedCreatePDFFileFormats.add("png");
        mSupportedCreatePDFFileFormats.add("tif");
        mSupportedCreatePDFFileFormats.add("tiff");
        mSupportedCreatePDFFileFormats.add("indd");
        mSupportedCreatePDFFileFormats.add("ai");
        mSupportedCreatePDFFileFormats.add("psd");
        mSupportedCreatePDFFileFormats.add("form");
    }


    /**
     * Several codes share one message within a table. In the export table, for example,
     * StorageQuotaExceeded, StorageLimitExceeded and QuotaExceeded all show the storage-quota
     * text. The "429" keys are stored as strings, so a throttled status passed as text resolves
     * through the same lookup as a named code.
     */
    private void initErrorCodesArray() {
        Context context = SVContext.getInstance().getAppContext();

        mExportErrorCodes.clear();
        // "Error" and "CloudError" both map to the generic export failure message, which is also
        // the fallback used by getExportPDFErrorReasonFromCode.
        mExportErrorCodes.put("Error", context.getString(R.string.IDS_EXPORT_FAILED_ERROR));
        mExportErrorCodes.put("StorageQuotaExceeded", context.getString(R.string.IDS_EXPORT_FAILED_STORAGE_QUOTA_EXCEEDED));
        mExportErrorCodes.put("CloudError", context.getString(R.string.IDS_EXPORT_FAILED_ERROR));
        mExportErrorCodes.put("DocumentCorrupted", context.getString(R.string.IDS_EXPORT_FAILED_DOCUMENT_CORRUPTED));
        mExportErrorCodes.put("ExportPDFQuotaExceeded", context.getString(R.string.IDS_EXPORT_FAILED_QUOTA_EXCEEDED));
        mExportErrorCodes.put("PDFIsPortfolio", context.getString(R.string.IDS_EXPORT_FAILED_PDF_PORTFOLIO));
        mExportErrorCodes.put("PDFNoTables", context.getString(R.string.IDS_EXPORT_FAILED_PDF_NOTABLES));
        mExportErrorCodes.put(SOURCE_IS_ENCRYPTED, context.getString(R.string.IDS_EXPORT_FAILED_PASSWORD_PROTECTED));
        mExportErrorCodes.put("TimeOut", context.getString(R.string.IDS_EXPORT_FAILED_TIME_OUT));
        mExportErrorCodes.put("PDFIsEncryptedOrForm", context.getString(R.string.IDS_EXPORT_FAILED_ENCRYPTED_OR_FORM));
        mExportErrorCodes.put("PDFPolicyProtected", context.getString(R.string.IDS_EXPORT_FAILED_POLICY_PROTECTED));
        mExportErrorCodes.put("PDFIsXFAForm", context.getString(R.string.IDS_EXPORT_FAILED_XFA_FORM));
        mExportErrorCodes.put("StorageLimitExceeded", context.getString(R.string.IDS_EXPORT_FAILED_STORAGE_QUOTA_EXCEEDED));
        mExportErrorCodes.put("UploadTooLarge", context.getString(R.string.IDS_EXPORT_FAILED_TOO_LARGE));
        mExportErrorCodes.put("VirusDetected", context.getString(R.string.IDS_EXPORT_FAILED_VIRUS_DETECTED));
        mExportErrorCodes.put("MissingParameter", context.getString(R.string.IDS_EXPORT_FAILED_FILE_NOT_FOUND));
        mExportErrorCodes.put("ObjectNotFound", context.getString(R.string.IDS_EXPORT_FAILED_FILE_NOT_FOUND));
        mExportErrorCodes.put("QuotaExceeded", context.getString(R.string.IDS_EXPORT_FAILED_STORAGE_QUOTA_EXCEEDED));
        mExportErrorCodes.put("UserEncrypted", context.getString(R.string.IDS_EXPORT_FAILED_USER_ENCRYPTED));
        // Error string when api throttled
        mExportErrorCodes.put(String.valueOf(429), context.getString(R.string.IDS_IMS_THROTTLE_ERROR));

        mCreateErrorCodes.clear();
        mCreateErrorCodes.put("Error", context.getString(R.string.IDS_CREATE_FAILED_ERROR));
        mCreateErrorCodes.put("StorageQuotaExceeded", context.getString(R.string.IDS_CREATE_FAILED_STORAGE_QUOTA_EXCEEDED));
        mCreateErrorCodes.put("CloudError", context.getString(R.string.IDS_CREATE_FAILED_ERROR));
        mCreateErrorCodes.put(SOURCE_IS_ENCRYPTED, context.getString(R.string.IDS_CREATE_FAILED_PASSWORD_PROTECTED));
        mCreateErrorCodes.put("TimeOut", context.getString(R.string.IDS_CREATE_FAILED_TIME_OUT));
        mCreateErrorCodes.put("StorageLimitExceeded", context.getString(R.string.IDS_CREATE_FAILED_STORAGE_QUOTA_EXCEEDED));
        mCreateErrorCodes.put("UploadTooLarge", context.getString(R.string.IDS_CREATE_FAILED_TOO_LARGE));
        mCreateErrorCodes.put("VirusDetected", context.getString(R.string.IDS_CREATE_FAILED_VIRUS_DETECTED));
        mCreateErrorCodes.put("UnsupportedType", context.getString(R.string.IDS_CREATE_FAILED_UNSUPPORTED_TYPE));
        mCreateErrorCodes.put("CreatePDFQuotaExceeded", context.getString(R.string.IDS_CREATE_FAILED_QUOTA_EXCEEDED));
        mCreateErrorCodes.put("MissingParameter", context.getString(R.string.IDS_CREATE_FAILED_FILE_NOT_FOUND));
        mCreateErrorCodes.put("ObjectNotFound", context.getString(R.string.IDS_CREATE_FAILED_FILE_NOT_FOUND));
        mCreateErrorCodes.put("QuotaExceeded", context.getString(R.string.IDS_CREATE_FAILED_STORAGE_QUOTA_EXCEEDED));
        mCreateErrorCodes.put("UserEncrypted", context.getString(R.string.IDS_CREATE_FAILED_USER_ENCRYPTED));
        // Error string when api throttled
        mCreateErrorCodes.put(String.valueOf(429), context.getString(R.string.IDS_IMS_THROTTLE_ERROR));

        mCombineErrorCodes.clear();
        mCombineErrorCodes.put("Error", context.getString(R.string.IDS_COMBINE_FAILED_ERROR));
        mCombineErrorCodes.put("StorageQuotaExceeded", context.getString(R.string.IDS_COMBINE_FAILED_STORAGE_QUOTA_EXCEEDED));
        mCombineErrorCodes.put("CloudError", context.getString(R.string.IDS_COMBINE_FAILED_ERROR));
        mCombineErrorCodes.put("DocumentCorrupted", context.getString(R.string.IDS_COMBINE_FAILED_DOCUMENT_CORRUPTED));
        mCombineErrorCodes.put("ExportPDFQuotaExceeded", context.getString(R.string.IDS_COMBINE_FAILED_QUOTA_EXCEEDED));
        mCombineErrorCodes.put("PDFIsPortfolio", context.getString(R.string.IDS_COMBINE_FAILED_PDF_PORTFOLIO));
        mCombineErrorCodes.put("PDFNoTables", context.getString(R.string.IDS_COMBINE_FAILED_PDF_NOTABLES));
        mCombineErrorCodes.put(SOURCE_IS_ENCRYPTED, context.getString(R.string.IDS_COMBINE_FAILED_PASSWORD_PROTECTED));
        mCombineErrorCodes.put("TimeOut", context.getString(R.string.IDS_COMBINE_FAILED_TIME_OUT));
        mCombineErrorCodes.put("PDFIsEncryptedOrForm", context.getString(R.string.IDS_COMBINE_FAILED_ENCRYPTED_OR_FORM));
        mCombineErrorCodes.put("PDFPolicyProtected", context.getString(R.string.IDS_COMBINE_FAILED_POLICY_PROTECTED));
        mCombineErrorCodes.put("PDFIsXFAForm", context.getString(R.string.IDS_COMBINE_FAILED_XFA_FORM));
        mCombineErrorCodes.put("StorageLimitExceeded", context.getString(R.string.IDS_COMBINE_FAILED_STORAGE_QUOTA_EXCEEDED));
        mCombineErrorCodes.put("UploadTooLarge", context.getString(R.string.IDS_COMBINE_FAILED_TOO_LARGE));
        mCombineErrorCodes.put("VirusDetected", context.getString(R.string.IDS_COMBINE_FAILED_VIRUS_DETECTED));
        mCombineErrorCodes.put("MissingParameter", context.getString(R.string.IDS_COMBINE_FAILED_FILE_NOT_FOUND));
        mCombineErrorCodes.put("ObjectNotFound", context.getString(R.string.IDS_COMBINE_FAILED_FILE_NOT_FOUND));
        mCombineErrorCodes.put("QuotaExceeded", context.getString(R.string.IDS_COMBINE_FAILED_STORAGE_QUOTA_EXCEEDED));
        mCombineErrorCodes.put("UserEncrypted", context.getString(R.string.IDS_COMBINE_FAILED_USER_ENCRYPTED));
        // These three codes appear only in the combine table, so export, create, compress and
        // protect lookups for them fall back to each operation's generic message.
        mCombineErrorCodes.put("InputMustBePDF", context.getString(R.string.IDS_COMBINE_INPUT_NON_PDF));
        mCombineErrorCodes.put("InvalidFilename", context.getString(R.string.IDS_COMBINE_INVALID_FILE_NAME_ERROR));
        mCombineErrorCodes.put("PageExtractionNotAllowed", context.getString(R.string.IDS_COMBINE_PAGE_EXTRACTION_ERROR));
        mCombineErrorCodes.put("CreatePDFQuotaExceeded", context.getString(R.string.IDS_COMBINE_FAILED_STORAGE_QUOTA_EXCEEDED));
        mCombineErrorCodes.put("UnsupportedType", context.getString(R.string.IDS_COMBINE_FAILED_UNSUPPORTED_TYPE));
        // Error string when api throttled
        mCombineErrorCodes.put(String.valueOf(429), context.getString(R.string.IDS_IMS_THROTTLE_ERROR));

        mCompressErrorCodes.clear();
        // Compress and protect register "Unknown" explicitly. For other operations that code
        // reaches the fallback, which gives the same generic text.
        mCompressErrorCodes.put("Unknown", context.getString(R.string.IDS_COMPRESS_FAILED_ERROR));
        mCompressErrorCodes.put("Error", context.getString(R.string.IDS_COMPRESS_FAILED_ERROR));
        mCompressErrorCodes.put("DocumentCorrupted", context.getString(R.string.IDS_COMPRESS_FAILED_DOCUMENT_CORRUPTED));
        mCompressErrorCodes.put(SOURCE_IS_ENCRYPTED, context.getString(R.string.IDS_COMPRESS_FAILED_PASSWORD_PROTECTED));
        mCompressErrorCodes.put("TimeOut", context.getString(R.string.IDS_COMPRESS_FAILED_TIME_OUT));
        mCompressErrorCodes.put("PDFPolicyProtected", context.getString(R.string.IDS_COMPRESS_FAILED_POLICY_PROTECTED));
        mCompressErrorCodes.put("InvalidFilename", context.getString(R.string.IDS_COMPRESS_INVALID_FILE_NAME_ERROR));
        mCompressErrorCodes.put("PDFCompressed", context.getString(R.string.IDS_COMPRESS_ALREADY_COMPRESSED_ERROR));
        // Error string when api throttled
        mCompressErrorCodes.put(String.valueOf(429), context.getString(R.string.IDS_IMS_THROTTLE_ERROR));

        mProtectErrorCodes.clear();
        mProtectErrorCodes.put("Unknown", context.getString(R.string.IDS_PROTECT_FAILED_ERROR));
        mProtectErrorCodes.put("Error", context.getString(R.string.IDS_PROTECT_FAILED_ERROR));
        mProtectErrorCodes.put("StorageQuotaExceeded", context.getString(R.string.IDS_PROTECT_FAILED_STORAGE_QUOTA_EXCEEDED));
        mProtectErrorCodes.put("CloudError", context.getString(R.string.IDS_PROTECT_FAILED_ERROR));
        mProtectErrorCodes.put("DocumentCorrupted", context.getString(R.string.IDS_PROTECT_FAILED_DOCUMENT_CORRUPTED));
        mProtectErrorCodes.put("ExportPDFQuotaExceeded", context.getString(R.string.IDS_PROTECT_FAILED_QUOTA_EXCEEDED));
        mProtectErrorCodes.put("PDFIsPortfolio", context.getString(R.string.IDS_PROTECT_FAILED_PDF_PORTFOLIO));
        mProtectErrorCodes.put("PDFNoTables", context.getString(R.string.IDS_PROTECT_FAILED_PDF_NOTABLES));
        // For protect, an encrypted source shows the "already protected" message rather than a
        // password failure. getProtectPDFErrorReasonFromCode formats the file name into it.
        mProtectErrorCodes.put(SOURCE_IS_ENCRYPTED, context.getString(R.string.IDS_ALREADY_PROTECTED_FILE));
        mProtectErrorCodes.put("TimeOut", context.getString(R.string.IDS_PROTECT_FAILED_TIME_OUT));
        mProtectErrorCodes.put("PDFIsEncryptedOrForm", context.getString(R.string.IDS_PROTECT_FAILED_ENCRYPTED_OR_FORM));
        mProtectErrorCodes.put("PDFPolicyProtected", context.getString(R.string.IDS_PROTECT_FAILED_POLICY_PROTECTED));
        mProtectErrorCodes.put("PDFIsXFAForm", context.getString(R.string.IDS_PROTECT_FAILED_XFA_FORM));
        mProtectErrorCodes.put("StorageLimitExceeded", context.getString(R.string.IDS_PROTECT_FAILED_STORAGE_QUOTA_EXCEEDED));
        mProtectErrorCodes.put("UploadTooLarge", context.getString(R.string.IDS_PROTECT_FAILED_TOO_LARGE));
        mProtectErrorCodes.put("VirusDetected", context.getString(R.string.IDS_PROTECT_FAILED_VIRUS_DETECTED));
        mProtectErrorCodes.put("MissingParameter", context.getString(R.string.IDS_PROTECT_FAILED_FILE_NOT_FOUND));
        mProtectErrorCodes.put("ObjectNotFound", context.getString(R.string.IDS_PROTECT_FAILED_FILE_NOT_FOUND));
        mProtectErrorCodes.put("QuotaExceeded", context.getString(R.string.IDS_PROTECT_FAILED_STORAGE_QUOTA_EXCEEDED));
        mProtectErrorCodes.put("UserEncrypted", context.getString(R.string.IDS_PROTECT_FAILED_USER_ENCRYPTED));
        mProtectErrorCodes.put("CreatePDFQuotaExceeded", context.getString(R.string.IDS_PROTECT_FAILED_STORAGE_QUOTA_EXCEEDED));
        mProtectErrorCodes.put("UnsupportedType", context.getString(R.string.IDS_PROTECT_FAILED_UNSUPPORTED_TYPE));
        // Error string when api throttled
        mProtectErrorCodes.put(String.valueOf(429), context.getString(R.string.IDS_IMS_THROTTLE_ERROR));
    }

    /**
     * A code missing from the table, including null, gives a null from HashMap.get and falls back
     * to the generic export failure text. For example, "VirusDetected" gets the virus message,
     * while "Foo" gets the generic one.
     */
    public String getExportPDFErrorReasonFromCode(String errorCode) {
        String errorReason = mExportErrorCodes.get(errorCode);
        if(errorReason == null) {
            Context context = SVContext.getInstance().getAppContext();
            errorReason = context.getString(R.string.IDS_EXPORT_FAILED_ERROR);
        }
        return errorReason;
    }

    /**
     * Same lookup-then-fallback pattern as export, using the combine table and the generic combine
     * failure text.
     */
    public String getCombinePDFErrorReasonFromCode(String errorCode) {
        String errorReason = mCombineErrorCodes.get(errorCode);
        if (errorReason == null) {
            Context context = SVContext.getInstance().getAppContext();
            errorReason = context.getString(R.string.IDS_COMBINE_FAILED_ERROR);
        }
        return errorReason;
    }

    /**
     * Takes sourceName because the already-compressed message is formatted with the file's name.
     */
    public String getCompressPDFErrorReasonFromCode(String errorCode, String sourceName) {
        String errorReason;
        // PDFCompressed is checked before the table so the resource can be formatted with
        // sourceName through getString's format arguments. The null check keeps a null code out of
        // equals.
        if (errorCode != null && errorCode.equals("PDFCompressed")) {
            Context context = SVContext.getInstance().getAppContext();
            errorReason = context.getString(R.string.IDS_COMPRESS_ALREADY_COMPRESSED_ERROR, sourceName);
        } else {
            errorReason = mCompressErrorCodes.get(errorCode);
        }

        // Covers unknown codes and a null code: the table has no null key, so get returns null.
        if (errorReason == null) {
            Context context = SVContext.getInstance().getAppContext();
            errorReason = context.getString(R.string.IDS_COMPRESS_FAILED_ERROR);
        }

        return errorReason;
    }

    /**
     * Create lookup with the generic create failure text as the fallback for unknown or null
     * codes.
     */
    public String getCreatePDFErrorReasonFromCode(String errorCode) {
        String errorReason = mCreateErrorCodes.get(errorCode);
        if(errorReason == null) {
            Context context = SVContext.getInstance().getAppContext();
            errorReason = context.getString(R.string.IDS_CREATE_FAILED_ERROR);
        }
        return errorReason;
    }

    /**
     * For SourceIsEncrypted the result is the "already protected" text with sourceName formatted
     * in. Any other code goes through the table lookup. An unmatched code falls back to the
     * generic protect failure text.
     */
    public String getProtectPDFErrorReasonFromCode(String errorCode, String sourceName) {
        String errorReason = mProtectErrorCodes.get(errorCode);
        if(errorCode != null && errorCode.equals(SOURCE_IS_ENCRYPTED)) {
            Context context = SVContext.getInstance().getAppContext();
            errorReason = context.getString(R.string.IDS_ALREADY_PROTECTED_FILE, sourceName);
        } else {
            errorReason = mProtectErrorCodes.get(errorCode);

        }
        if(errorReason == null) {
            Context context = SVContext.getInstance().getAppContext();
            errorReason = context.getString(R.string.IDS_PROTECT_FAILED_ERROR);
        }

        return errorReason;
    }

    /**
     * Uses no table and ignores sourceName. Only the text "429" gets the throttle message; every
     * other code, including null, gets the generic save-a-copy failure. TextUtils.equals accepts
     * null on either side.
     */
    public String getSaveACopyErrorReasonFromCode(String errorCode, String sourceName) {
        String errorReason;
        if (TextUtils.equals(errorCode, String.valueOf(429))) {
            Context context = SVContext.getInstance().getAppContext();
            errorReason = context.getString(R.string.IDS_IMS_THROTTLE_ERROR);
        } else {
            Context context = SVContext.getInstance().getAppContext();
            errorReason = context.getString(R.string.IDS_SAVE_A_COPY_FAILED_ERROR);
        }
        return errorReason;
    }

    // this returns a http request for an API.
    public HttpRequestBase getHttpRequest(CPDF_API_LIST api, String ...args) throws IOException, ServiceThrottledException {
        // Base URIs are fetched lazily on the first request. If the fetch throws, the exception
        // propagates and the flag stays false, so the next call tries again.
        if(!isBaseURIPopulated()) {
            getBaseURIs();
        }
        // The descriptor supplies the request object with its method, headers and starting URI. An
        // unregistered constant makes this null, and the next line throws.
        SVCreatePDFAPICall cpdfApiCall = mApiMap.get(api);
        HttpRequestBase requestBase =  cpdfApiCall.getHttpRequest();
        String apiUriEndpoint = getApiUriEndpoint(api);
        // Skipped for an empty path, which leaves the descriptor's URI as is.
        if (apiUriEndpoint != null && apiUriEndpoint.length() > 0) {
            URI originalURI = null;
            try {
                // Plain string concatenation with no separator added, so the request's existing
                // URI must supply the trailing slash. A prefix ending in "/" plus "users/me" gives
                // the path "/users/me".
                originalURI = new URI(requestBase.getURI() + getApiUriEndpoint(api));
                URI decodedURI = null;
                // GET_USERS_ME is rebuilt with the five-argument URI constructor so the fields
                // list becomes the query. This constructor quotes characters not legal in a query;
                // the commas and slashes pass through unchanged.
                if (api == CPDF_API_LIST.GET_USERS_ME) {
                    String fields = "fields=subscriptions,limits/conversions,limits/acrobat," +
                            "storage/document_cloud";
                    decodedURI = new URI(originalURI.getScheme(), originalURI.getAuthority(),
                            originalURI.getPath(), fields, originalURI.getFragment());
                }
                if (decodedURI != null) {
                    originalURI = decodedURI;
                }
                requestBase.setURI(originalURI);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }

        // The token is fetched for each request that needs one, and is sent as "Bearer " followed
        // by the token.
        if(requiresAccessToken(api)) {
            SVGetAccessTokenTask svGetAccessTokenTask = SVGetAccessTokenTask.INSTANCE;
            String accessToken = svGetAccessTokenTask.getAccessToken();
            requestBase.setHeader("Authorization", "Bearer " + accessToken);
        }

        return requestBase;
    }

    /**
     * Builds the request as getHttpRequest does, then runs it with the descriptor's HTTP method
     * and returns the JSON result from SVCloudNetworkManager.
     */
    public JSONObject executeAPI(CPDF_API_LIST api, String ...args) throws IOException, ServiceThrottledException {
        return SVCloudNetworkManager.executeHttpRequest(getHttpRequest(api), getMethodType(api));
    }

    /**
     * Reads the method from the registered descriptor. For an unregistered constant the lookup is
     * null and this throws NullPointerException.
     */
    public SVConstants.HTTP_METHOD_TYPE getMethodType(CPDF_API_LIST api) {
        SVCreatePDFAPICall cpdfApiCall = mApiMap.get(api);
        return cpdfApiCall.getMethodType();
    }

    /**
     * Same descriptor lookup as getMethodType, with the same NullPointerException for an
     * unregistered constant.
     */
    public boolean requiresAccessToken(CPDF_API_LIST api) {
        SVCreatePDFAPICall cpdfApiCall = mApiMap.get(api);
        return cpdfApiCall.requiresAcessToken();
    }

    /**
     * A GET on the master URI's base_uris resource with client id and user agent headers but no
     * token. It can be called directly to refresh; populateBaseURIs updates the stored URIs only
     * when the response passes validation.
     */
    public void getBaseURIs() throws IOException, ServiceThrottledException {
        String baseURI = getMasterUri();
        baseURI = baseURI + "/base_uris";
        HttpGet baseURIsRequest = new HttpGet(baseURI);
        baseURIsRequest.addHeader("Accept", ACCEPT_HEADER_VALUE);
        baseURIsRequest.addHeader("x-api-client-id", SVContext.getServerApiClientId());
        baseURIsRequest.addHeader("User-Agent", SVContext.getServerApiUserAgent());

        JSONObject object = SVCloudNetworkManager.executeHttpRequest(baseURIsRequest, SVConstants.HTTP_METHOD_TYPE.GET);
        populateBaseURIs(object);
    }

    /**
     * A custom URI, when set, is returned as is and overrides the environment setting. Otherwise
     * "Prod", "Stage" and "Test" choose their master URI, and any other value keeps the production
     * default set just before the comparison.
     */
    private static String getMasterUri() {
        String customURI = SVServicesAccount.getInstance().getCustomURI();

        if (customURI == null) {
            customURI = CPDF_MASTER_URI_PRODUCTION;
            String env = SVServicesAccount.getInstance().getMasterURI();
            if(env.equals("Prod")) {
                customURI = CPDF_MASTER_URI_PRODUCTION;
            } else if (env.equals("Stage")) {
                customURI = CPDF_MASTER_URI_STAGE;
            } else if (env.equals("Test")) {
                customURI = CPDF_MASTER_URI_TEST;
            }
        }

        return customURI;
    }

    /**
     * All three keys are required. A missing key raises JSONException, which is rethrown as
     * IOException, so callers see one failure type.
     */
    private void populateBaseURIs(JSONObject jsonObject) throws IOException {
        try {
            String baseIMS = null;
            String baseAPI = null;
            String baseUsers = null;

            baseIMS = jsonObject.getString("ims");
            baseAPI = jsonObject.getString("api");
            baseUsers = jsonObject.getString("users");

            boolean mAllowHttpUris = false;
            //Do not allow HTTP Urls unless custom URI override is enabled
            if (SVServicesAccount.getInstance().getCustomURI() != null) {
                mAllowHttpUris = true;
            }

            // Without an override, any one of the three values failing SVUtils.isHttpsURI rejects
            // the whole set. An api value with an http scheme, for example, throws IOException
            // even if ims and users pass.
            if (!mAllowHttpUris &&
                    !(SVUtils.isHttpsURI(baseIMS) && SVUtils.isHttpsURI(baseAPI) && SVUtils.isHttpsURI(baseUsers))) {
                throw new IOException();
            }

            // Writes happen only after every check has passed, so a failed fetch leaves the
            // previous URIs and the flag as they were.
            mBaseURI[BASE_URI_TYPE.IMS.ordinal()] = baseIMS;
            mBaseURI[BASE_URI_TYPE.API.ordinal()] = baseAPI;
            mBaseURI[BASE_URI_TYPE.USERS.ordinal()] = baseUsers;

            mBaseURIpopulated = true;
        } catch (JSONException ex) {
            throw new IOException();
        }
    }

    /**
     * Returns null for a type whose URI has not been populated yet.
     */
    public String getBaseURI(BASE_URI_TYPE type) {
        return mBaseURI[type.ordinal()];
    }

    public boolean isBaseURIPopulated() {
        return mBaseURIpopulated;
    }

    /**
     * Clears only the flag. The old URIs stay readable through getBaseURI until the next
     * successful fetch overwrites them.
     */
    public void invalidateBaseURI() {
        mBaseURIpopulated = false;
    }

    public boolean isExportOptionsCached() {
        return mExportOptionsCached;
    }

    public void setIsExportOptionsCached(boolean isCached) {
        mExportOptionsCached = isCached;
    }

    /**
     * Empties and refills the existing list, so references already handed out by
     * getExportLocalesArray see the new contents. Because clear runs before addAll, passing the
     * list that getExportLocalesArray returned leaves it empty. The cached flag is not changed
     * here.
     */
    public void setExportLocaleArray(ArrayList<String> locales) {
        mExportLocales.clear();
        mExportLocales.addAll(locales);
    }

    /**
     * Keeps the caller's iteration order when the argument is ordered, since putAll inserts in
     * that order into the LinkedHashMap.
     */
    public void setExportFormatsMap(Map<String, String> exportPDFFileFormats) {
            mExportPDFFormatsMap.clear();
            mExportPDFFormatsMap.putAll(exportPDFFileFormats);
    }

    /**
     * Returns the live map itself, so changes the caller makes affect every later reader.
     */
    public Map<String,String> getExportPDFFormatsMap() {
        return mExportPDFFormatsMap;
    }

    /**
     * Returns the live list itself, not a copy.
     */
    public ArrayList<String> getExportLocalesArray() {
        return mExportLocales;
    }

    public boolean isSupportedCreatePDFFileFormatsCached() {
        return mSupportedCreatePDFFileFormatsCached;
    }

    public void setIsSupportedCreatePDFFileFormatsCached(boolean isCached) {
        mSupportedCreatePDFFileFormatsCached = isCached;
    }

    /**
     * Replaces the contents in place. As with the locales, passing the set returned by
     * getSupportedCreatePDFFileFormats clears it before the copy runs.
     */
    public void setSupportedCreatePDFFileFormats(Set<String> fileFormats) {
        mSupportedCreatePDFFileFormats.clear();
        mSupportedCreatePDFFileFormats.addAll(fileFormats);
    }

    /**
     * Returns the live set, so contains checks always see the latest contents from
     * setSupportedCreatePDFFileFormats.
     */
    public Set<String> getSupportedCreatePDFFileFormats() {
        return mSupportedCreatePDFFileFormats;
    }

}
