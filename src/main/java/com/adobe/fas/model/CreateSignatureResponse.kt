package com.adobe.fas.model

/**
 * Answer of a new signature: the asset a form value points at, and the global one the profile keeps.
 */
data class CreateSignatureResponse(
    val assetID: String,
    val globalAssetID: String
)
