package com.adobe.fas.model.discovery

import com.google.gson.annotations.SerializedName

/*
Variable URI patterns.
*/
data class Templates(
        @SerializedName("asset_uri")
        val asset_uri: String,
        @SerializedName("folder_uri")
        val folder_uri: String,
        @SerializedName("search_uri")
        val search_uri: String,
        @SerializedName("commenting_uri")
        val commenting_uri: String,
        @SerializedName("ans_uri")
        val ans_uri: String
)
