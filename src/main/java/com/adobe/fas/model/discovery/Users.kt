/*
 * Holds a fixed set of DcApiObject values that Gson fills from one JSON object, one value per key
 * such as get_user or put_prefs. Each property reads the key named in its SerializedName
 * annotation, so the Kotlin name may differ from the key: getLimitsAcrobat reads
 * get_limits_acrobat.
 */
package com.adobe.fas.model.discovery

import com.google.gson.annotations.SerializedName

/**
 * All twenty properties have non-null types, but Gson can build the object without running
 * Kotlin's constructor null checks, so a key absent from the JSON leaves that property null at
 * runtime despite its declared type.
 */
data class Users(
    @SerializedName("get_user")
    val get_user: DcApiObject,
    @SerializedName("get_cohorts")
    val get_cohorts: DcApiObject,
    @SerializedName("get_identity")
    val get_identity: DcApiObject,
    @SerializedName("put_identity")
    val put_identity: DcApiObject,
    @SerializedName("get_limits_acrobat")
    val getLimitsAcrobat: DcApiObject,
    @SerializedName("get_limits_conversions")
    val getLimitsConversions: DcApiObject,
    @SerializedName("get_limits_esign")
    val getLimitsEsign: DcApiObject,
    @SerializedName("get_limits_fillsign")
    val getLimitsFillsign: DcApiObject,
    @SerializedName("get_limits_pdf_services")
    val getLimitsPdfServices: DcApiObject,
    @SerializedName("get_limits_review")
    val getLimitsReview: DcApiObject,
    @SerializedName("get_limits_send")
    val getLimitsSend: DcApiObject,
    @SerializedName("get_limits_storage_document_cloud")
    val getLimitsStorageDocumentCloud: DcApiObject,
    @SerializedName("get_prefs")
    val get_prefs: DcApiObject,
    @SerializedName("put_prefs")
    val put_prefs: DcApiObject,
    @SerializedName("get_state_recentsearches")
    val getStateRecentSearches: DcApiObject,
    @SerializedName("post_state_recentsearches")
    val postStateRecentSearches: DcApiObject,
    @SerializedName("delete_state_recentsearches")
    val deleteStateRecentSearches: DcApiObject,
    @SerializedName("get_subscriptions")
    val get_subscriptions: DcApiObject,
    @SerializedName("get_storage_document_cloud")
    val getStorageDocumentCloud: DcApiObject,
    @SerializedName("get_upsell")
    val get_upsell: DcApiObject

)
