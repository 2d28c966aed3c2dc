package com.adobe.fas.model.discovery

import com.google.gson.annotations.SerializedName

/*
Description of a single URI parameter.
*/
data class UriParameter(
        @SerializedName("name")
        val name: String?,
        @SerializedName("description")
        val description: String?,
        @SerializedName("enum")
        var listOfAcceptableValues: List<String> = emptyList(),
        @SerializedName("type")
        val type: String?,
        @SerializedName("default")
        val defaultValue: String?
)
