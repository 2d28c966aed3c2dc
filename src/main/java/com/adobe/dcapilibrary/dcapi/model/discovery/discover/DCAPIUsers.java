/*
 * Holds the per-user operation entries of a discovery reply, one DCAPIObject per JSON key, filled
 * by Gson through reflection because the class offers only getters. Each field stays null when its
 * key is absent, and its getter then returns null, so a caller must check an entry before using
 * it. Nothing here validates or combines entries; each getter returns the parsed field as is.
 */
package com.adobe.dcapilibrary.dcapi.model.discovery.discover;

import com.google.gson.annotations.SerializedName;

public class DCAPIUsers {

    @SerializedName("get_user")
    private DCAPIObject getUser;

    @SerializedName("get_cohorts")
    private DCAPIObject getCohorts;

    @SerializedName("get_identity")
    private DCAPIObject getIdentity;

    @SerializedName("put_identity")
    private DCAPIObject putIdentity;

    @SerializedName("get_limits_acrobat")
    private DCAPIObject getLimitsAcrobat;

    @SerializedName("get_limits_conversion")
    private DCAPIObject getLimitsConversion;

    @SerializedName("get_limits_esign")
    private DCAPIObject getLimitsEsign;

    /**
     * get_limits_conversions is a separate key from get_limits_conversion above, and each fills
     * only its own field; a reply carrying just one of them leaves the other getter returning
     * null.
     */
    @SerializedName("get_limits_conversions")
    private DCAPIObject getLimitsConversions;

    @SerializedName("get_limits_fillsign")
    private DCAPIObject getLimitsFillsign;

    @SerializedName("get_limits_pdf_services")
    private DCAPIObject getLimitsPdfServices;

    @SerializedName("get_limits_review")
    private DCAPIObject getLimitsReview;

    @SerializedName("get_limits_storage_document_cloud")
    private DCAPIObject getLimitsStorageDocumentCloud;

    @SerializedName("get_prefs")
    private DCAPIObject getPrefs;

    @SerializedName("put_prefs")
    private DCAPIObject putPrefs;

    /**
     * The key mixes underscores with camel case and Gson matches it exactly, so
     * get_state_recentsearches or any other casing would not bind and the field would stay null.
     */
    @SerializedName("get_state_recentSearches")
    private DCAPIObject getStateRecentSearches;

    @SerializedName("post_state_recentSearches")
    private DCAPIObject postStateRecentSearches;

    @SerializedName("delete_state_recentSearches")
    private DCAPIObject deleteStateRecentSearches;

    @SerializedName("get_subscriptions")
    private DCAPIObject getSubscriptions;

    @SerializedName("get_storage_document_cloud")
    private DCAPIObject getStorageDocumentCloud;

    @SerializedName("get_upsell")
    private DCAPIObject getUpsell;

    public DCAPIObject getGetUser() {
        return getUser;
    }

    public DCAPIObject getGetCohorts() {
        return getCohorts;
    }

    public DCAPIObject getGetIdentity() {
        return getIdentity;
    }

    public DCAPIObject getPutIdentity() {
        return putIdentity;
    }

    public DCAPIObject getGetLimitsAcrobat() {
        return getLimitsAcrobat;
    }

    public DCAPIObject getGetLimitsConversion() {
        return getLimitsConversion;
    }

    public DCAPIObject getGetLimitsEsign() {
        return getLimitsEsign;
    }

    public DCAPIObject getGetLimitsConversions() {
        return getLimitsConversions;
    }

    public DCAPIObject getGetLimitsFillsign() {
        return getLimitsFillsign;
    }

    public DCAPIObject getGetLimitsPdfServices() {
        return getLimitsPdfServices;
    }

    public DCAPIObject getGetLimitsReview() {
        return getLimitsReview;
    }

    public DCAPIObject getGetLimitsStorageDocumentCloud() {
        return getLimitsStorageDocumentCloud;
    }

    public DCAPIObject getGetPrefs() {
        return getPrefs;
    }

    public DCAPIObject getPutPrefs() {
        return putPrefs;
    }

    public DCAPIObject getGetStateRecentSearches() {
        return getStateRecentSearches;
    }

    public DCAPIObject getPostStateRecentSearches() {
        return postStateRecentSearches;
    }

    public DCAPIObject getDeleteStateRecentSearches() {
        return deleteStateRecentSearches;
    }

    public DCAPIObject getGetSubscriptions() {
        return getSubscriptions;
    }

    public DCAPIObject getGetStorageDocumentCloud() {
        return getStorageDocumentCloud;
    }

    public DCAPIObject getGetUpsell() {
        return getUpsell;
    }
}
