/*
 * Describes a form; only uuid is nullable and can be reassigned.
 */
package com.adobe.fas.model

data class Form(
    var uuid: String?,
    val assetID: String,
    val title: String,
    val id: String,
    val lastAccessed: String,
    val type: String
)
