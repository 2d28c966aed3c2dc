/*
 * Service endpoint strings. The snake_case property names serve as the JSON keys without
 * SerializedName annotations.
 */
package com.adobe.fas.model

data class UriResponse(
    val ims: String,
    val api: String,
    val ui_helpers: String,
    val users: String,
    val download: String,
    val rendition: String,
    val send_api: String,
    val prefs: String,
    val upload: String,
    val cloud_do_not_use: String
)
