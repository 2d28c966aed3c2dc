/*
 * Collects the string names used when reporting analytics for the services library. They cover
 * terms-of-use prompts, sign-up and sign-in, the service marketing page, in-app purchases, upsell
 * actions and Document Cloud. Values come in two shapes: readable event or category phrases such
 * as "TOU Accepted", and dotted keys beginning with "adb.event" or "adb.user.attribute" that name
 * context properties. Comments inside the declaration mark which flow each group belongs to. The
 * class holds no state and no methods, so callers only read its fields.
 */
package com.adobe.libs.services.utils;

/**
 * All constants form one comma-separated public static final String declaration, so each is a
 * compile-time constant that is inlined into the code that uses it. A new name must go before the
 * closing semicolon and be joined by a comma. A changed value reaches callers only when they are
 * recompiled.
 */
public final class SVAnalyticsConstants
{
    /*-*******************ANALYTICS -BEGIN-**********************/
    public static final String SUSI = "SUSI",

    //Analytics Constants for TOU Flow
    TOU_PRIMARY_CATEGORY = "TOU",
            TOU_WILL_SHOW = "TOU Will Show",
            TOU_ACCEPTED = "TOU Accepted",
            TOU_ACCEPT_NEEDED = "TOU Accept needed",
            TOU_CANCELLED = "TOU Cancelled",
            TOU_WILL_SHOW_BACKGROUND = "TOU Will Show:Background",
            TOU_REVIEW_BUTTON_CLICKED = "Review button clicked",
            TOU_REVIEW_ALTERNATE_BUTTON_CLICKED = "Review alternate button clicked",
            TOU_SIGNOUT_CLICKED = "TOU Sign out Clicked",
            TOU_CHANGES_TO_TOU_DIALOG = "Changes to TOU Dialog",
            TOU_CHANGES_TO_DIALOG_SHOWN = "Changes to TOU Dialog Was Shown",
            TOU_ACCEPT_NEEDED_BACKGROUND = "TOU Accept needed:Background",

    //Analytics Constants for SUSI Flow
    SIGN_IN = "Sign-In",

    SIGN_OUT_SUCCESS = "Sign-Out Success",

    SIGN_UP = "Sign-Up",

    SIGNED_IN = "Signed In",

    SIGNED_OUT = "Signed Out",

    GOOGLE_SIGN_IN_SUCCESS = "Google Sign-In Success",
            FACEBOOK_SIGN_IN_SUCCESS = "Facebook Sign-In Success",
            ADOBE_SIGN_IN_SUCCESS = "Adobe Sign-In Success",
            GOOGLE_SIGN_IN_FAILURE = "Google Sign-In Failure",
            FACEBOOK_SIGN_IN_FAILURE = "Facebook Sign-In Failure",
            ADOBE_SIGN_IN_FAILURE = "Adobe Sign-In Failure",
            APPLE_SIGN_IN_BUTTON_TAPPED = "Apple Sign-In Button Tapped",
            ADOBE_SIGN_UP_BUTTON_TAPPED = "Adobe Sign-Up Button Tapped",
            GOOGLE_SIGN_IN_BUTTON_TAPPED = "Google Sign-In Button Tapped",
            ADOBE_SIGN_IN_OR_SIGN_UP_BUTTON_TAPPED = "Sign-In or Sign-Up Button Tapped",
            FACEBOOK_SIGN_IN_BUTTON_TAPPED = "Facebook Sign-In Button Tapped",
            ADOBE_SIGN_IN_BUTTON_TAPPED = "Adobe Sign-In Button Tapped",
            ADOBE_SIGN_UP_SUCCESS = "Adobe Sign-Up Success",
            ADOBE_SIGN_UP_FAILURE = "Adobe Sign-Up Failure",
            SUSI_SOURCE_ADOBE = "Adobe",
            SUSI_SOURCE_GOOGLE = "Google",
            SUSI_SOURCE_FACEBOOK = "Facebook",
            SUSI_SOURCE_APPLE = "Apple",
            PROP_SUSI_SOURCE = "adb.user.attribute.susisource",
            PROP_SUSI_FAILURE = "adb.event.context.susifailure",

    SIGNING_SCREEN_SHOWN = "Sign-In Screen Shown",
            CROSS_BUTTON_TAPPED = "Close Sign-In Tapped",
            LOGIN_CANCELED = "login canceled",
            LOGIN_ERROR = "login error",

    SIGNING_SCREEN_SHOWN_COUNT = "adb.event.context.sign_in_screen_launch_number",

    //Analytics Constants for Service Marketing Page
    SERVICE_MARKETING_PAGE_LOGIN_SUCCESS = "Service Marketing Page Login Success",
            SERVICE_MARKETING_PAGE_SIGNUP_TAPPED = "Service Marketing Page Sign Up Tapped",

    AUTHENTICATION_STATUS = "adb.event.context.subscription.authentication_status",

    MARKETING_PAGE_SHOWN = "Marketing Page Shown",
            MARKETING_PAGE_ENTRY_POINT_DATA = "adb.event.context.last_upsell_location",
            MARKETING_PAGE_SUBSCRIPTION_TYPE = "adb.event.context.subscription.subscription_type",
            MARKETING_PAGE_TAPPED_PURCHASE_NOT_AVAILABLE = "tapped - Purchase not available",
            MARKETING_SUBSCRIBE_BUTTON_TAPPED = "Subscribe tapped",
            MARKETING_PAGE_PRIMARY_CATEGORY = "Service Marketing",
            MARKETING_PAGE_SECONDARY_CATEGORY = "Subscription Page",
            PROP_SERVICE_MARKETING_PAGE_ACTION = "adb.event.eventInfo.marketingPageAction",

    //Analytics Constants for In APP Purchase Success/Failure
    IN_APP_PURCHASE_NOW_ALLOWED = "In-App Purchase Not Allowed",

    IN_APP_PURCHASE_CANCEL = "In-App Purchase Cancel",

    IN_APP_PURCHASE_STARTED = "In-App Purchase Started",

    IN_APP_PURCHASE_SUCCESS = "Subscribe Successful",

    IN_APP_PURCHASE_FAILURE_UNKNOWN = "Subscribe Failed",

    IN_APP_PURCHASE_SERVICE_ALREADY_PURCHASED = "In-App Purchase Service Already Purchased",

    IN_APP_PURCHASE_SUCCESS_BUT_ENTITLEMENT_FAILED = "In-App purchase Success with No Entitlement",

    SUBSCRIPTION_MISMATCH_SECONDARY_CAT = "Subscription Mismatch",
            SUBSCRIPTION_FAILURE = "adb.event.context.subscription.failed_error_code",
            LOGIN_BUTTON_LOCATIONS = "adb.event.context.subscription.login_location", //context string: location of login screen when login button is tapped

    ACROBAT_PREMIUM = "Acrobat Pro",
            SCAN_PREMIUM = "Scan Premium",
            ACROBAT_PRO = "Acrobat Pro",
            DOCUMENT_CLOUD = "Document Cloud",
            LAUNCH_SCREEN = "Launch Screen",

    //Analytics Constants for Actions Performed in Service Upsell Usage Point
    CREATE_PDF_FROM_HTML_FILE_TYPE = "WEB PAGE",

    CREATE_PDF = "Create PDF",
            EXPORT_PDF = "Export PDF",
            EXTERNAL_SEND = "External Send",

    ACROBAT_PREMIUM_TRIAL = "Acrobat Premium Trial",

    //Analytics Constants for Document Cloud
    DV_SOCIAL_SIGN_IN = "adb.event.context.dv.signinsource",
            DV_SIGNED_IN = "Signed-in after DV icon tap",
            INTERNAL = "Internal",
            EXTERNAL_VIEW = "External View";

    /*-*******************ANALYTICS END**********************/
}
