/*
 * Lists the app store failure kinds, each carrying a fixed int code that callers pass around in
 * place of the constant, and getError turns such a code back into a constant. The codes are not in
 * declaration order and include negatives, so ordinal() is not the code; use getCode instead.
 */
package com.adobe.creativesdk.foundation.paywall.appstore.errors;

public enum AppStoreError {
    AppStoreBillingUnavailable(3),
    AppStoreDeveloperError(5),
    AppStoreError(6),
    AppStoreFeatureNotSupported(-2),
    AppStoreItemAlreadyOwned(7),
    AppStoreItemNotOwned(8),
    AppStoreItemUnavailable(4),
    AppStoreServiceDisconnected(-1),
    AppStoreServiceTimeout(-3),
    AppStoreServiceUnavailable(2),
    AppStoreUserCanceled(1),
    AppStoreProductDetailsListEmpty(9),
    AppStoreProductAlreadyAcknowledged(10),
    AppStorePurchaseInfoNull(11),
    AppStoreAccountNotAvailable(12),
    AppStoreUnknown(13);

    private final int code;

    AppStoreError(int code){
        this.code = code;
    }

    /**
     * Only codes -3 to -1 and 1 to 8 have a case here; any other value, such as 0 or 12, returns
     * AppStoreUnknown.
     */
    public static AppStoreError getError(int code){
        switch(code){
            case -1:
                return AppStoreServiceDisconnected;
            case -2:
                return AppStoreFeatureNotSupported;
            case -3:
                return AppStoreServiceTimeout;
            case 1:
                return AppStoreUserCanceled;
            case 2:
                return AppStoreServiceUnavailable;
            case 3:
                return AppStoreBillingUnavailable;
            case 4:
                return AppStoreItemUnavailable;
            case 5:
                return AppStoreDeveloperError;
            case 6:
                return AppStoreError;
            case 7:
                return AppStoreItemAlreadyOwned;
            case 8:
                return AppStoreItemNotOwned;
            default:
                return AppStoreUnknown;
        }
    }

    public int getCode() {
        return code;
    }
}
