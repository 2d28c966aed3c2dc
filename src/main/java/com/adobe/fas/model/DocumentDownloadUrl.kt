package com.adobe.fas.model

/**
 * Where the background PDF of a form can be downloaded.
 */
data class DocumentDownloadUrl(
    val uri: String
)
