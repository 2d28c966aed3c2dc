/*
 * Enumerates AIS failure kinds, each paired with the error code string a server may report, so
 * that fromString can map such a string back to a constant.
 */
package com.adobe.creativesdk.foundation.paywall.ais.error;

public enum AISErrorCode {
    ErrorFromAISServer(""),
    RequestJSONCreationFailed(""),
    ResponseJSONParsingFailed(""),
    NetworkOffline(""),
    PurchaseInfoIsNull(""),
    AlreadyActiveSubscription("ERR_ALREADY_ACTIVE_SUBSCRIPTION"),
    InvalidTouchApp("ERR_INVALID_TOUCHAPP"),
    InvalidStoreName("ERR_INVALID_STORE"),
    InvalidProduct("ERR_INVALID_PRODUCT"),
    ReceiptExpired("ERR_RECEIPT_EXPIRED"),
    MandatoryParamMissing("ERR_MANDATORY_PARAM_MISSING"),
    NonTypeOneUser("ERR_NON_TYPE_1_USER"),
    ReceiptValidationFailed("ERR_RECEIPT_VALIDATION_FAILED"),
    PurchaseNotFound("ERR_PURCHASE_NOT_FOUND"),
    InvalidAccessToken("ERR_INVALID_ACCESS_TOKEN"),
    AlreadyProcessingSameReceipt("ERR_ALREADY_PROCESSING_SAME_RECEIPT"),
    AdobeChangedUserIdConflict("ERR_CHANGE_ADOBE_ID"),
    InternalServerError("INTERNAL_SERVER_ERROR"),
    AppStoreUnavailable("ERR_STORE_UNAVAILABLE"),
    ServiceTemporarilyUnavailable(""),
    UnknownError("");

    /**
     * Text matched by fromString; constants whose text is empty are meant to be set directly, as
     * AISException does for its defaults, rather than looked up.
     */
    private final String aisErrorCode;

    AISErrorCode(String aisErrorCode) {
        this.aisErrorCode = aisErrorCode;
    }

    /**
     * This method returns AISErrorcode from String
     * @param text String value for AISErrorCode
     * @return AISErrorCode
     */
    public static AISErrorCode fromString(String text) {
        // Scans in declaration order and compares ignoring case, so "err_invalid_store" yields
        // InvalidStoreName; several constants share an empty code, so only the first of those can
        // ever be returned.
        for (AISErrorCode aisError : AISErrorCode.values()) {
            if (aisError.aisErrorCode.equalsIgnoreCase(text)) {
                return aisError;
            }
        }
        // No match, including null text, returns null; callers must handle it.
        return null;
    }
}
