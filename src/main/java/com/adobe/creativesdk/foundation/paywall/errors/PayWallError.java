package com.adobe.creativesdk.foundation.paywall.errors;

/**
 * Enum of error types that can be reported by the pay wall.
 */
public enum PayWallError {

    /*
     * Error Types
     */
    PurchaseTokenMismatchFromNGLAndAppStore,

    InvalidProductId,

    ProductListEmpty,

    ItemAlreadyOwned,

    /**
     * PayWallException can carry an NGL, AIS or app store code alongside one of these values,
     * which getError() returns.
     */
    ErrorFromNGL,

    ErrorFromAIS,

    ErrorFromAppStore,

    ErrorFromClientApp,

    UserNotAuthenticated,


    RestoreNotApplicableToBeCalledByClientApp,

    UnableToRestorePurchase,

    PurchaseInfoIsNull,

    MandatoryPurchaseCancelled,


    /**
     * Network is offline.
     */
    NetworkOffline,

    /**
     * Unknown error
     */
    UnknownError
}
