package com.adobe.libs.services.analytics;

import com.adobe.dcmanalytics.DCMAnalytics;
import com.adobe.libs.services.content.SVContext;

import java.util.HashMap;

/**
 * SVAnalytics is the analytics module of SVLibrary and its wrapper class of the analytics library
 */
public class SVAnalytics
{
    // Tracking Action constants
    public static final String IN_APP_PURCHASE_SUCCESS = "In-App Purchase:Success";
    public static final String IN_APP_PURCHASE_STARTED = "In-App Purchase:Started";
    public static final String IN_APP_PURCHASE_CANCEL = "In-App Purchase:Cancel";
    public static final String IN_APP_PURCHASE_SERVICE_ALREADY_PURCHASED = "In-App Purchase:Service Already Purchased";
    public static final String IN_APP_PURCHASE_FAILURE_UNKNOWN = "In-App Purchase:Failure:Unknown";
    public static final String SERVICE_MARKETING_PAGE_SIGNUP_TAPPED = "Service Marketing Page Sign Up Tapped";
    public static final String SERVICE_MARKETING_PAGE_LOGIN_SUCCESS = "Service Marketing Page Login Success";
    public static final String SERVICE_MARKETING_PAGE_LOGOUT_SUCCESS = "Service Marketing Page Logout Success";
    public static final String SERVICE_MARKETING_PAGE_SUBSCRIBE_TAPPED = "Service Marketing Page Subscribe Tapped";
    public static final String DOCUMENT_CLOUD_GET_STARTED = "Document Cloud:Get Started";

    // Tracking Category constants
    public static final String DOCUMENT_CLOUD= "Document Cloud";
    public static final String EXPORT_PDF = "Export PDF";
    public static final String CREATE_PDF = "Create PDF";

    // Tracking SubCategory Constants
    public static final String ACROBAT_PRO = "Acrobat Pro";
    public static final String ACROBAT_PREMIUM = "Acrobat Premium";
    public static final String PDF_PACK = "PDF Pack";

    private static DCMAnalytics sSharedAnalyticsInstance = null;

    private static SVAnalytics sInstance = null;

    /**
     * Lazily creates the single instance. The second null check inside the lock stops two threads
     * that both saw null from each creating one.
     */
    public static SVAnalytics getInstance() {
        if (sInstance == null) {
            synchronized (SVContext.class) {
                if (sInstance == null) {
                    sInstance = new SVAnalytics();
                }
            }
        }

        return sInstance;
    }

    // Pass-through methods
    public static synchronized void setSharedAnalytics(DCMAnalytics sharedInstance) {
        sSharedAnalyticsInstance = sharedInstance;
    }

    private void trackEvent(String event) {
        trackEvent(event, null);
    }

    /**
     * data may be null and is passed on unchanged.
     */
    public void trackEvent(String event, HashMap<String, Object> data) {
        if (sSharedAnalyticsInstance != null) {
            sSharedAnalyticsInstance.trackEvent(event, data);
        }
    }

    /**
     * Prefixes the category, and the subCategory if a category is present. For example, "Tapped"
     * with "Export PDF" and "PDF Pack" gives "Export PDF:PDF Pack:Tapped". A subCategory without a
     * category is ignored, and a null category returns "Tapped" alone.
     */
    private String generateFullActionString(String action, String category, String subCategory) {
        String fullAction = action;
        if(category != null) {
            if (subCategory != null) {
                fullAction = category + ":" + subCategory + ":" + action;
            } else {
                fullAction = category + ":" + action;
            }
        }

        return fullAction;
    }

    public void trackAction(String action, String category, String subCategory, HashMap<String, Object> data) {
        String fullAction = generateFullActionString(action, category, subCategory);
        // Unlike the other track methods, this goes through SVContext's analytics helper rather
        // than the shared instance set here; like them, it tracks nothing without one (the app
        // registers none).
        if (SVContext.getAnalyticsHelper() != null) {
            SVContext.getAnalyticsHelper().trackEvent(fullAction, data);
        }
    }

    /**
     * Tracks the Document Cloud get started event
     */
    public void trackDocumentCloudGetStarted() {
        trackEvent(DOCUMENT_CLOUD_GET_STARTED);
    }

    /**
     * Track if a user has tapped the sign up option from the marketing page
     *
     * @param typeOfPlan
     */
    public void trackMarketingPageSignUpTapped(String typeOfPlan) {
        // A null plan drops the event entirely. Otherwise the plan follows a colon, e.g. "Service
        // Marketing Page Sign Up Tapped:PDF Pack".
        if (typeOfPlan != null) {
            String event = SERVICE_MARKETING_PAGE_SIGNUP_TAPPED + ":" + typeOfPlan;
            trackEvent(event);
        }
    }

    /**
     * Tracks login success on marketing page
     *
     * @param typeOfPlan
     */
    public void trackMarketingPageLogInSuccess (String typeOfPlan)
    {
        if (typeOfPlan != null)
        {
            String event = SERVICE_MARKETING_PAGE_LOGIN_SUCCESS + ":" + typeOfPlan;
            trackEvent(event);
        }
    }

    /**
     * Tracks logout success on marketing page
     *
     * @param typeOfPlan
     */
    public void trackMarketingPageLogOutSuccess (String typeOfPlan)
    {
        if (typeOfPlan != null)
        {
            String event = SERVICE_MARKETING_PAGE_LOGOUT_SUCCESS + ":" + typeOfPlan;
            trackEvent(event);
        }
    }

    /**
     * Tracks the tap of subscribe button on marketing page
     *
     * @param typeOfPlan
     * @param data
     */
    public void trackMarketingPageSubscribeTapped(String typeOfPlan, HashMap<String, Object> data) {
        // Same rule as the other marketing events, but the extra data is forwarded with the event.
        if (typeOfPlan != null) {
            String event = SERVICE_MARKETING_PAGE_SUBSCRIBE_TAPPED + ":" + typeOfPlan;
            trackEvent(event, data);
        }
    }

    /**
     * Tracks IAP flow start
     *
     * @param productId
     */
    public void trackInAppPurchaseStarted(String productId) {
        // A null product id drops the event. The id is appended after a colon, as in the other IAP
        // events.
        if (productId != null) {
            String event = IN_APP_PURCHASE_STARTED + ":" + productId;
            trackEvent(event);
        }
    }

    /**
     * Tracks Successful IAP
     *
     * @param productId
     */
    public void trackInAppPurchaseSuccess(String productId) {
        if (productId != null) {
            String event = IN_APP_PURCHASE_SUCCESS + ":" + productId;
            trackEvent(event);
        }
    }

    /**
     * Tracks Cancellation of IAP
     *
     * @param productId
     */
    public void trackInAppPurchaseCancel(String productId) {
        if (productId != null) {
            String event = IN_APP_PURCHASE_CANCEL + ":" + productId;
            trackEvent(event);
        }
    }

    /**
     * Tracks an IAP attempt for a service that is already purchased
     *
     * @param productId
     */
    public void trackInAppPurchaseServiceAlreadyPurchased(String productId) {
        if (productId != null) {
            String event = IN_APP_PURCHASE_SERVICE_ALREADY_PURCHASED + ":" + productId;
            trackEvent(event);
        }
    }

    /**
     * Tracks Unknown IAP Failures
     *
     * @param productId
     */
    public void trackInAppPurchaseFailureUnknown(String productId) {
        if (productId != null) {
            String event = IN_APP_PURCHASE_FAILURE_UNKNOWN + ":" + productId;
            trackEvent(event);
        }
    }

    public void trackIAPEvent(String action, String flowType) {
        // IAP events bypass the plain event path but are still dropped while no shared instance is
        // set.
        if (sSharedAnalyticsInstance != null) {
            sSharedAnalyticsInstance.trackIAPEvent(action, flowType);
        }
    }
}
