/*
 * Gson model of one parameter entry; every field is nullable, and the JSON key default is bound to
 * defaultValue.
 */
package com.adobe.fas.model.discovery

import com.google.gson.annotations.SerializedName

data class ResourceParameter(
    @SerializedName("name") val name: String?,
    @SerializedName("description") val description: String?,
    @SerializedName("type") val type: String?,
    @SerializedName("required") val required: Boolean?,
    @SerializedName("default") val defaultValue: String?
)
