/*
 * Collects the constants and small enums that the services library shares: header names and HTTP
 * status codes, preference keys, cache folder names and size limits, activity request codes,
 * timeouts, and server entry points for each environment. SERVICES_VARIANTS maps a server-side
 * subscription name to a display name and a SERVICE_TYPE. SUBSCRIPTION_NAME reuses those same
 * names and gives each one a numeric rank. SVDCApiClientHelper matches the MASTER_URI_KEY_* values
 * against the account's master URI to choose a client environment. The class is final and cannot
 * be instantiated, so it is used only through static access.
 */
package com.adobe.libs.services.utils;

import com.adobe.libs.services.config.SVConfig;

import java.io.File;

/**
 * Any constant values used in BB or Client common to many classes could be kept here.
 *
 */
public final class SVConstants {

    public static final String AUTHENTICATION_TYPE = "device";
    public static final String SV_LOG_TAG = "java_android_services";

    public static final int INDETERMINANT_FILE_TRANSFER = -1;
    public static final int DETERMINANT_FILE_TRANSFER = 0;

    public static final String ASSETS_TAG = "assets";
    public static final String ASSET_TAG = "asset";
    public static final String PARENT_ID_TAG = "parent_id";
    public static final String SOURCE_TAG = "source";
    public static final String ASSETID_ID_UPDATE_TAG = "AsssetId Update Workflow";
    public static final String BLOCK_UPLOAD_TAG = "largeFileUpload";
    public static final String ERROR_CODE_DUPLICATE_NAME = "DuplicateName";
    /**
     * The trailing space lets an access token be appended directly after the prefix to form the
     * header value.
     */
    public static final String BEARER_TAG = "Bearer ";
    public static final String AUTHORIZATION_TAG = "Authorization";
    public static final String X_USER_AGENT = "User-Agent";
    public static final String X_API_CLIENT_ID_KEY = "x-api-client-id";
    public static final String STATUS_CODE_TAG = "StatusCode_";
    public static final String RETRY_AFTER_TAG = "Retry-After_";
    public static final int STATUS_CODE_INVALID_TOKEN = 401;
    public static final int NOT_MODIFIED_STATUS_CODE_304 = 304;
    public static final String IF_NONE_MATCH_HEADER = "If-None-Match";
    public static final String HTTP_STR = "http";
    public static final String HTTPS_STR = "https";
    public static final String DEVICE_TOKEN_PARAM_STRING = "device_token";

    // size constants
    public static final String SIZE_TAG = "size";

    // error constants
    public static final String ERROR_CODE_TAG = "ErrorCode_";
    public static final String SHARE_LINK_NOT_ALLOWED_ERROR_CODE = "NonNativeFilesNotAllowed";

    // Preferences
    public static final String SHARE_PREFERENCES = "com.adobe.libs.services.sharePreferences";

    public static final String BASE_URI_PREFERENCES = "com.adobe.libs.services.baseUriPreferences";
    public static final String CACHE_SIZE_KEY = "cacheSizeLimit";
    public static final String MAX_FILES = "MAX_FILES";
    public static final String MAX_RECIPIENTS = "MAX_RECIPIENTS";
    public static final String CAN_SEND_REVIEWS = "CAN_SEND_REVIEWS";
    public static final String CAN_SEND_AV = "CAN_SEND_AV";
    public static final String MAX_MESSAGE_LENGTH = "MAX_MESSAGE_LENGTH";
    public static final String MAX_SUBJECT_LENGTH = "MAX_SUBJECT_LENGTH";
    public static final String CAN_SEND_TO_INDIVIDUALS = "CAN_SEND_TO_INDIVIDUALS";
    public static final String MAX_REVIEW_RECIPIENTS = "MAX_REVIEW_RECIPIENTS";
    public static final String RESTRICTIONS = "RESTRICTIONS";
    public static final String RESTRICTIONS_WHITE_LIST = "RESTRICTIONS_WHITE_LIST";
    public static final String TOU_REVIEW_STRING_ID = "TOU_REVIEW_STRING_ID";
    public static final String CACHE_LOCATION_KEY = "cacheLocationKey";
    /**
     * Uses the platform path separator, so the cloud root is written as that single separator
     * character.
     */
    public static final String CLOUD_ROOT_DIRECTORY = File.separator;
    public static final String CLOUD_UPLOAD_FOLDER = "";
    /**
     * Copied from SVConfig.PRE_RC_ONLY when this class is initialized, so cloud logging follows
     * that setting.
     */
    public static final boolean SHOW_LOGS_CLOUD = SVConfig.PRE_RC_ONLY;

    /**
     * The multiplication is done in int and then widened to long: 10 * 1024 * 1024 = 10,485,760
     * bytes, well inside int range.
     */
    public static final long CLOUD_CACHE_MIN_LIMIT = 10 * 1024 * 1024; // 10MB
    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes, ten times the minimum limit above.
     */
    public static final long CLOUD_CACHE_SIZE_LIMIT = 100 * 1024 * 1024; // 100MB
    public static final double AVAILABLE_CACHE_PERCENT = 0.5;
    public static final String SHARED_FILE_CLOUD_CACHE_OUTGOING = "Outgoing";
    public static final String SHARED_FILE_CLOUD_CACHE_INCOMING = "Incoming";
    public static final String DC_CLOUD_CACHE = "DC";
    public static final String SEND_AND_TRACK_CLOUD_CACHE = "SendAndTrack";
    /**
     * The leading dot hides these cache folders from ordinary listings on Unix-like file systems.
     */
    public static final String CLOUD_LOCAL_DIRECTORY = ".Skybox.Cache";
    public static final String CLOUD_LOCAL_DIRECTORY_OLD = ".Skybox.CacheOld";
    public static final String REVIEW_CLOUD_CACHE = "Review";
    public static final String CLOUD_UPDATE_COPY_FILE = "temp_file";
    public static final String ETAG_FILE_SUFFIX = "_ETag";
    public static final String LAST_ACCESS_TAG = "last_access";
    public static final String FAVOURITE_TAG = "favorite";
    public static final String LAST_PAGEINDEX_TAG = "last_pagenum";
    public static final String MODIFIED_TAG = "modified";
    public static final String BOOKMARK_TAG = "bookmarks";
    public static final String OBJECT_TYPE_TAG = "object_type";
    public static final String MD5_DIGEST_TAG = "md5_digest";
    public static final String ID_TAG = "id";
    public static final String NAME_TAG = "name";
    public static final String RFE_ENABLED_TAG = "enabled";
    public static final String RFE_UI_VISIBLE_TAG = "ui_visible";
    public static final String RFE_AUTOUPLOAD_ALLOWED_TAG = "autoupload_allowed";
    public static final String RFE_UPLOAD_DIR = "auto_upload";

    public static final String ROOTED_TAG = "rooted";
    public static final String RENAMED_TO_TAG = "renamed_to";
    public static final String BMP_MIMETYPE_STR = "image/bmp";
    public static final String PHOTOSHOP_MIMETYPE_STR = "image/vnd.adobe.photoshop";
    /**
     * Android reports these two Android-specific types, and
     * SVFileUtils.getBlueHeronMimeTypeForFile swaps them for the standard BMP and Photoshop types
     * above before any cloud use.
     */
    public static final String BMP_ANDROID_MIMETYPE_STR = "image/x-ms-bmp";
    public static final String PHOTOSHOP_ANDROID_MIMETYPE_STR = "image/x-photoshop";
    public static final int STATUS_CODE_200 = 200;
    public static final int STATUS_CODE_201 = 201;
    public static final int STATUS_CODE_400 = 400;
    public static final int STATUS_CODE_FORBIDDEN = 403;
    public static final int STATUS_CODE_404 = 404;
    public static final int STATUS_CODE_429 = 429;
    public static final int STATUS_CODE_500 = 500;
    public static final int PRECONDITION_FAILED_STATUS_CODE_412 = 412;
    public static final int UNSUPPORTED_MEDIA_TYPE_STATUS_CODE_415 = 415;
    public static final int SERVICE_UNAVAILABLE_CODE_503 = 503;


    public static final String READER_CUSTOM_PROTOCOL = "readermobile://";


    /**
     * The private constructor, together with the final class, keeps this a holder of static values
     * only.
     */
    private SVConstants() {
        // hide constructor
    }

    /**
     * Each variant carries three values: the name the server uses, a display name, and the service
     * type it unlocks. Several variants can share one type: PDF_PACK and ACROBAT_STANDARD both map
     * to CREATEPDF_SERVICE, while CREATE_PDF maps to CREATEPDF_STANDALONE.
     */
    public enum SERVICES_VARIANTS {
        ADC_SUBSCRIPTION("Acrobat.com", "Adobe Document Cloud", SERVICE_TYPE.ADC_SERVICE),
        EXPORT_PDF_SUBSCRIPTION("ExportPDF", "Adobe Export PDF", SERVICE_TYPE.EXPORTPDF_SERVICE),
        CREATE_PDF_SUBSCRIPTION("CreatePDF", "Adobe Create PDF", SERVICE_TYPE.CREATEPDF_STANDALONE),
        PDF_PACK_SUBSCRIPTION("PDFPack", "Adobe PDF Pack", SERVICE_TYPE.CREATEPDF_SERVICE),
        ACROBAT_STANDARD_SUBSCRIPTION("AcrobatStd", "Adobe Acrobat Standard",
                SERVICE_TYPE.CREATEPDF_SERVICE),
        ACROBAT_PRO_SUBSCRIPTION("AcrobatPlus", "Adobe Acrobat Pro DC", SERVICE_TYPE.ACROBATPRO_SERVICE),
        ACROBAT_SEND_SUBSCRIPTION("SendNow", "Adobe Send & Track", SERVICE_TYPE.UNAVAILABLE_SERVICE),
        ACROBAT_PREMIUM_SUBSCRIPTION("AcrobatPremium", "Adobe Acrobat Premium",
                SERVICE_TYPE.ACROBAT_PREMIUM_SERVICE),
        SCAN_PREMIUM_SUBSCRIPTION("ScanPremium", "Adobe Scan Premium",
                SERVICE_TYPE.SCAN_PREMIUM_SERVICE);

        public final String mName;
        public final String mDisplayName;
        public final SERVICE_TYPE mServiceType;

        SERVICES_VARIANTS(String name, String displaynName, SERVICE_TYPE serviceType) {
            mName = name;
            mServiceType = serviceType;
            mDisplayName = displaynName;
        }

        /**
         * Scans values() in declaration order and compares each mName with a case-sensitive
         * equals. It never returns null. "AcrobatStd" returns ACROBAT_STANDARD_SUBSCRIPTION.
         * "acrobatstd", "Files" or a null name match nothing, because equals(null) is false, so
         * each falls back to ADC_SUBSCRIPTION.
         */
        public static SERVICES_VARIANTS getVariantFromName(String name) {
            SERVICES_VARIANTS foundVariant = null;
            for (SERVICES_VARIANTS variant : SERVICES_VARIANTS.values()) {
                if (variant.mName.equals(name)) {
                    foundVariant = variant;
                    break;
                }
            }
            if (foundVariant == null) {
                foundVariant = ADC_SUBSCRIPTION;
            }
            return foundVariant;
        }
    }

    // Subscription names
    public enum SUBSCRIPTION_NAME {
        /**
         * The names are taken from SERVICES_VARIANTS, so the two enums cannot drift apart for
         * these four entries. The rank follows declaration order from 0 to 5, so ACROBAT_PRO has
         * the lowest rank and UNDEFINED the highest.
         */
        ACROBAT_PRO(SERVICES_VARIANTS.ACROBAT_PRO_SUBSCRIPTION.mName, 0),
        ACROBAT_PREMIUM(SERVICES_VARIANTS.ACROBAT_PREMIUM_SUBSCRIPTION.mName, 1),
        PDF_PACK(SERVICES_VARIANTS.PDF_PACK_SUBSCRIPTION.mName, 2),
        EXPORT_PDF(SERVICES_VARIANTS.EXPORT_PDF_SUBSCRIPTION.mName, 3),
        /**
         * "Files" and "Undefined" have no matching SERVICES_VARIANTS entry, so getVariantFromName
         * resolves them to ADC_SUBSCRIPTION.
         */
        FILES("Files", 4),
        UNDEFINED("Undefined", 5);

        public final String mSubscriptionName;
        public final int mRank;

        SUBSCRIPTION_NAME(String subscriptionName, int rank) {
            mSubscriptionName = subscriptionName;
            mRank = rank;
        }
    }

    /**
     * These keys are compared against SVServicesAccount.getMasterURI() in SVDCApiClientHelper.
     * There, "Test" selects the client's DEV environment.
     */
    public static final String MASTER_URI_KEY_STAGE = "Stage";
    public static final String MASTER_URI_KEY_TEST = "Test";
    public static final String MASTER_URI_KEY_PROD = "Prod";

    // Services entry points
    public static final String MASTER_URI_STAGE = "https://files.stage.acrobat.com/api";
    public static final String MASTER_URI_TEST = "https://files.test.dexilab.acrobat.com/api";
    public static final String MASTER_URI_PRODUCTION = "https://files.acrobat.com/api";

    /**
     * Each of the three environments has a create-PDF endpoint alongside the files endpoint above.
     */
    public static final String CPDF_MASTER_URI_STAGE = "https://createpdf.stage.acrobat.com/createpdf/api";
    public static final String CPDF_MASTER_URI_TEST = "https://createpdf.test.dexilab.acrobat.com/createpdf/api";
    public static final String CPDF_MASTER_URI_PRODUCTION = "https://createpdf.acrobat.com/createpdf/api";

    /**
     * 14 * 60 * 1000 = 840,000 ms, which is 14 minutes.
     */
    public static final int CPDF_TIMEOUT = 14 * 60 * 1000;

    public enum SERVICE_TYPE {
        ADC_SERVICE, EXPORTPDF_SERVICE, CREATEPDF_SERVICE, COMPRESSPDF_SERVICE, PROTECTPDF_SERVICE, ACROBATPRO_SERVICE, UNAVAILABLE_SERVICE, COMBINEPDF_SERVICE, ORGANIZEPDF_SERVICE, CREATEPDF_STANDALONE, ACROBAT_PREMIUM_SERVICE, SCAN_PREMIUM_SERVICE;
    }

    public enum ACCOUNT_TYPE {
        ADOBEID, ENTERPRISE, FEDERATED, UNKNOWN;
    }

    public enum HTTP_METHOD_TYPE {
        GET, POST, DELETE, PUT;
    }

    public enum TOU_REVIEW_BUTTON_STRING_TYPE {
        REVIEW_AND_ACCEPT, ONLY_REVIEW,
    }

    // IMS constants
    public static final String IMS_SCOPE_STRING = "AdobeID,openid,skybox";
    public static final String IMS_STATE_STRING = "ReaderMobileAndroid4:Login";
    /**
     * Request codes must be distinct so that an activity result can be matched to the sign-in flow
     * that started it.
     */
    public static final int IMS_SIGN_IN_REQUEST_CODE = 2002;
    public static final int IMS_SIGN_UP_REQUEST_CODE = 2004;
    public static final int FACEBOOK_SIGN_IN_REQUEST_CODE = 2001;
    public static final int GOOGLE_SIGN_IN_REQUEST_CODE = 2005;
    public static final int RC_SIGN_IN = 9001;
    public static final int TOAST_MSG_DISPLAY_TIME_IN_MS = 1500;

    public enum SERVICE_AUTH_SIGNIN_TYPE {
        IMS,
        IMS_SIGNUP,
        APPLE,
        FACEBOOK,
        GOOGLE,
        UNKNOWN
    }

    /**
     * A consecutive block from 2500 to 2503, separate from the sign-in codes above, for the
     * services login flows.
     */
    public static final int SERVICES_LOGIN_REQ_CODE = 2500;
    public static final int SERVICES_FB_REQ_CODE = 2501;
    public static final int SERVICES_GOOGLE_REQ_CODE = 2502;
    public static final int SERVICES_APPLE_REQ_CODE = 2503;

    // socket timeout period - 20 sec
    public static final int SOCKET_TIMEOUT = 20 * 1000;
    // connection timeout period - 20 sec
    public static final int CONNECTION_TIMEOUT = 20 * 1000;

    // EPDF Task timeout is almost 17 min i.e (17 * 60 * 1000 millis)
    public static final int EPDF_TIMEOUT = 17 * 60 * 1000;

    /**
     * Outcomes a cloud task can report. Beyond plain success and failure, these include quota,
     * offline, memory, revoked-key and throttling cases.
     */
    public enum CLOUD_TASK_RESULT {
        SUCCESS,
        FAILURE,
        QUOTA_EXCEEDED,
        OFFLINE,
        LOW_MEMORY,
        ENCRYPTION_KEY_REVOKED,
        SERVICE_THROTTLED,
    }

    public static final int OUTBOX_MAX_NUMBER_ATTEMPTS = 2;

    public static final int MARKETING_PAGE_ACTIVITY_CODE = 7001;

}
