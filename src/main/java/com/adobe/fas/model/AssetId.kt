package com.adobe.fas.model

/**
 * Body of createform: the cloud asset a form is made for.
 */
data class AssetId(
    val assetID: String
)
