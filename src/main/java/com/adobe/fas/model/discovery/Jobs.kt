/*
 * Gson model holding one DcApiObject read from the JSON key status.
 */
package com.adobe.fas.model.discovery

import com.google.gson.annotations.SerializedName

data class Jobs(
    @SerializedName("status") val status: DcApiObject
)
