/*
 * Records where an upgrade offer was shown: which service is sold, on which screen, and at which
 * touch point. It is Parcelable so it can pass between Android components. Its toString builds the
 * analytics label from the three enums' display strings.
 */
package com.adobe.libs.services.inappbilling;

import android.os.Parcel;
import android.os.Parcelable;

public class SVInAppBillingUpsellPoint implements Parcelable {

    /**
     * Each constant carries the display text that toString returns, so name() and toString()
     * differ; for example, EXPORT_PDF prints "Export".
     */
    public enum ServiceToPurchase {

        EXPORT_PDF("Export"),
        CREATE_PDF("Create"),
        COMBINE_PDF("Combine"),
        COMPRESS_PDF("Compress"),
        PROTECT_PDF("Protect"),
        ORGANIZE_PAGES("Organize"),
        EDIT("Edit"),
        ADOBE_DOCUMENT_CLOUD("Document Cloud"),
        DYNAMIC_VIEW("Dynamic View"),
        STAR_TO_CLOUD("Star to Cloud"),
        ADOBE_PDF_PACK("Adobe PDF Pack"),
        ADOBE_ACROBAT_PRO_DC("Adobe Acrobat Pro DC"),
        ADOBE_ACROBAT_PREMIUM("Adobe Acrobat Premium"),
        OCR_LIMIT_INCREASE("OCR Limit Increase"),
        INVALID("Invalid");

        String mService;

        ServiceToPurchase(String service) {
            this.mService = service;
        }

        public String toString() {
            return mService;
        }
    }

    /**
     * Screen names used in the upsell label. UNKNOWN is special in the outer toString, which then
     * leaves out both the screen and the touch point.
     */
    public enum TouchPointScreen {

        HOME("Home"),
        VIEWER("Viewer"),
        DOCUMENTS("Documents"),
        SEARCH("Search"),
        SHARED("Shared"),
        SETTINGS("Settings"),
        UNKNOWN("Unknown"),
        OS_SHARE("OS Share"),
        STAR_TO_CLOUD_OPT_IN_DIALOG("Star To Cloud Opt-In Dialog"),
        BRANCH_DEEP_LINK("Branch Deep Link"),
        SCAN("Scan"),
        SCAN_RECENT("Scan Recent"),
        SCAN_FILE_LIST("Scan File List"),
        SCAN_COMPONENT("Scan Component");

        private String mScreen;

        TouchPointScreen(String screen) {
            this.mScreen = screen;
        }

        public String toString() {
            return mScreen;
        }
    }

    /**
     * The control that triggered the offer. Its display text is the last segment of the label.
     */
    public enum TouchPoint {

        FAB("FAB"),
        CONTEXT_BOARD("Context Board"),
        PLAN_AND_PRODUCTS("Plans"),
        THUMBNAIL_VIEW_IN_CONTEXT_BOARD("Context Board : Thumbnail View"),
        THUMBNAIL_VIEW_IN_ACTION_BAR("Action Bar : Thumbnail View"),
        CONNECTOR_LIST_IN_DOCUMENTS("Connector List"),
        SHARE("Share"),
        TRACKING_CARD("Tracking Card"),
        SIGN_IN("Sign In"),
        UNKNOWN("Unknown"),
        OS_SHARE_MENU("OS Share Menu"),
        DEEP_LINK("Deep Link"),
        TOOLS_CAROUSEL("Tools Carousel"),
        ACROBAT_PREMIUM_SETTINGS_BANNER("Acrobat Premium Setting Banner"),
        CONTEXT_MENU("Context Menu"),
        RECENT_LIST_OPEN_BUTTON("Recent List Open Button"),
        SCAN("Scan"),
        IN_APP_TRIAL_MESSAGE("In App Trial Message"),
        SCAN_DCA_CARD("Scan DCA Card"),
        SCAN_OCR_LIMIT_DIALOG("Scan OCR Limit Dialog");

        String mPoint;

        TouchPoint(String point) {
            this.mPoint = point;
        }

        public String toString() {
            return mPoint;
        }

    }

    private ServiceToPurchase mServiceToPurchase;
    private TouchPointScreen mScreen;
    private TouchPoint mTouchPoint;

    /**
     * No null checks are made here. toString always dereferences the service, and it dereferences
     * the touch point whenever the screen is not UNKNOWN.
     */
    public SVInAppBillingUpsellPoint(ServiceToPurchase service, TouchPointScreen screen, TouchPoint tp) {
        this.mServiceToPurchase = service;
        this.mScreen = screen;
        this.mTouchPoint = tp;
    }

    /**
     * Reads the three values in the same order writeToParcel writes them: service, screen, touch
     * point. Enum constants deserialize back to the same constants.
     */
    protected SVInAppBillingUpsellPoint(Parcel in) {
        mServiceToPurchase = (ServiceToPurchase) in.readSerializable();
        mScreen = (TouchPointScreen) in.readSerializable();
        mTouchPoint = (TouchPoint) in.readSerializable();
    }

    /**
     * Required by Parcelable so Android can rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<SVInAppBillingUpsellPoint> CREATOR = new Creator<SVInAppBillingUpsellPoint>() {
        @Override
        public SVInAppBillingUpsellPoint createFromParcel(Parcel in) {
            return new SVInAppBillingUpsellPoint(in);
        }

        @Override
        public SVInAppBillingUpsellPoint[] newArray(int size) {
            return new SVInAppBillingUpsellPoint[size];
        }
    };

    @Override
    public int describeContents()
    {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order defines the parcel layout that the Parcel constructor reads. Changing one
        // side without the other would assign the wrong enum types and fail the casts.
        dest.writeSerializable(mServiceToPurchase);
        dest.writeSerializable(mScreen);
        dest.writeSerializable(mTouchPoint);
    }

    public String toString() {
        String upsellString = mServiceToPurchase.toString();
        // Example: EXPORT_PDF, VIEWER and FAB give "Export : Viewer : FAB"; with screen UNKNOWN,
        // the label is just "Export".
        if (mScreen != TouchPointScreen.UNKNOWN) {
            upsellString += " : " + mScreen.toString() + " : " + mTouchPoint.toString();
        }

        return upsellString;
    }

    public ServiceToPurchase getServiceToBePurchased() {
        return mServiceToPurchase;
    }

    public TouchPointScreen getTouchPointScreen() {
        return mScreen;
    }

    public TouchPoint getTouchPoint() {
        return mTouchPoint;
    }

}
