/*
 * Gson model of the user response. Each section is an object that stays null when the body lacks
 * it. Nested static classes hold identity, subscriptions and Acrobat limits, while the conversion
 * limits and storage state use their own classes.
 */
package com.adobe.dcapilibrary.dcapi.model.user.getUser;

import com.adobe.dcapilibrary.dcapi.model.DCAPIBaseResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/** The user (user_v1.json): identity, subscriptions and limits, as far as the fields asked for. */
public class DCGetUserV1Response extends DCAPIBaseResponse {
    @Expose
    @SerializedName("identity")
    private Identity identity;

    @Expose
    @SerializedName("subscriptions")
    private Subscriptions subscriptions;

    @Expose
    @SerializedName("limits_conversions")
    private DCLimitsConversions limitsConversions;

    @Expose
    @SerializedName("limits_acrobat")
    private LimitsAcrobat limitsAcrobat;

    /**
     * Same encryption_key_status shape as the separate storage response, read here as part of the
     * user.
     */
    @Expose
    @SerializedName("storage_document_cloud")
    private DCStorageDocumentCloud storageDocumentCloud;

    public Identity getIdentity() {
        return identity;
    }

    public Subscriptions getSubscriptions() {
        return subscriptions;
    }

    public DCLimitsConversions getLimitsConversions() {
        return limitsConversions;
    }

    public LimitsAcrobat getLimitsAcrobat() {
        return limitsAcrobat;
    }

    public DCStorageDocumentCloud getStorageDocumentCloud() {
        return storageDocumentCloud;
    }

    /**
     * Two strings, each null when absent.
     */
    public static class Identity {
        @Expose
        @SerializedName("display_name")
        private String displayName;

        @Expose
        @SerializedName("country_code")
        private String countryCode;

        public String getDisplayName() {
            return displayName;
        }

        public String getCountryCode() {
            return countryCode;
        }
    }

    /**
     * The JSON nests the list under a second subscriptions key inside subscriptions, hence this
     * wrapper: getSubscriptions().getSubscriptions() yields the list.
     */
    public static class Subscriptions {
        @Expose
        @SerializedName("subscriptions")
        private List<DCSubscription> subscriptions;

        public List<DCSubscription> getSubscriptions() {
            return subscriptions;
        }
    }

    /**
     * acrobatPro is a Boolean, so a missing key reads as null, which is neither true nor false;
     * unboxing it into a boolean would then throw NullPointerException.
     */
    public static class LimitsAcrobat {
        @Expose
        @SerializedName("acrobat_pro")
        private Boolean acrobatPro;

        public Boolean getAcrobatPro() {
            return acrobatPro;
        }
    }
}
