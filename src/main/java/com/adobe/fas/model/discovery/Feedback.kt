/*
 * Gson model holding one DcApiObject read from the JSON key create.
 */
package com.adobe.fas.model.discovery

import com.google.gson.annotations.SerializedName

data class Feedback(
    @SerializedName("create") val create: DcApiObject
)
