package com.adobe.fas.model

/**
 * Generic value of a profile field, carrying the displayed text together with optional
 * metadata such as its key, label, style, asset ids, type and kind.
 */

data class ProfileFieldValue(
    val key: String?,
    val label: String?,
    val text: String?,
    val assetID: String? = null,
    val style: String? = null,
    val esAssetID: String? = null,
    val scAssetID: String? = null,
    val type: String? = null,
    val kind: String? = null
) {
    /**
     * Leaves label and all optional metadata null; only key and text are set.
     */
    constructor(key: String?, text: String?) : this(key, null, text)
}
