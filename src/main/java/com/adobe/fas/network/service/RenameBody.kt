/*
 * Gson-serialized rename request that puts the new name under value and the duplicate policy under
 * on_dup_name.
 */
package com.adobe.fas.network.service

import com.google.gson.annotations.SerializedName

data class RenameBody(
    @SerializedName("value")
    val value: String,
    @SerializedName("on_dup_name")
    val onDup: String
)
