/*
 * Gson model of three DcApiObject entries under the JSON keys move, copy and copy_to_user.
 */
package com.adobe.fas.model.discovery

import com.google.gson.annotations.SerializedName

data class Operations(
    @SerializedName("move") val move: DcApiObject,
    @SerializedName("copy") val copy: DcApiObject,
    @SerializedName("copy_to_user") val copyToUser: DcApiObject
)
