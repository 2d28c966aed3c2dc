/*
 * Root folders plus the system folders read from the system_folders JSON key.
 */
package com.adobe.fas.model

import com.google.gson.annotations.SerializedName

data class SystemFolderResponse(
    val roots: RootFolder,
    @SerializedName("system_folders")
    val systemFolders: SystemFolder
)
