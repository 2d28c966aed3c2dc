/*
 * Describes a file by extension, MIME type and size in a Long.
 */
package com.adobe.fas.model

data class File(
    val extension: String,
    val mimetype: String,
    val size: Long
)
