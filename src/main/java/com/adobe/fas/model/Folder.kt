/*
 * Pairs a folder ID and URL, which Gson maps from snake_case keys.
 */
package com.adobe.fas.model

import com.google.gson.annotations.SerializedName

data class Folder(
    @SerializedName("folder_id")
    val folderId: String,
    @SerializedName("folder_url")
    val folderUrl: String
)
