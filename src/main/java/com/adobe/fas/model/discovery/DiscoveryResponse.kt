/*
 * Gson model of the top-level JSON: an integer expiry plus nested templates and resources objects.
 */
package com.adobe.fas.model.discovery

import com.google.gson.annotations.SerializedName

data class DiscoveryResponse(
    @SerializedName("expiry") val expiry: Int,
    @SerializedName("templates") val templates: Templates,
    @SerializedName("resources") val resources: Resources
)
