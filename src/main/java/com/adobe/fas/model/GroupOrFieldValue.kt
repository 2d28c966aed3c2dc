package com.adobe.fas.model

/**
 * This class represents a Group/Field value object
 *
 * @property key - A key for the object
 * @property label - A label for the object
 * @property text - A text for the object
 * @property assetID - An assetID for the object
 * @property style - A style for the object
 * @property esAssetID - An esAssetID for the object
 * @property scAssetID - An scAssetID for the object
 * @property type - A type for the object
 * @property kind - A kind for the object
 * @property value - A list of [ProfileFieldValue] for the object
 * @constructor Creates GroupOrFieldValue object
 */
data class GroupOrFieldValue(
    val key: String?,
    val label: String?,
    val text: String?,
    val assetID: String? = null,
    val style: String? = null,
    val esAssetID: String? = null,
    val scAssetID: String? = null,
    val type: String? = null,
    val kind: String? = null,
    val value: List<ProfileFieldValue>? = null
) {

    /**
     * Leaves label and every later field null; text becomes the second positional argument.
     */
    constructor(key: String?, text: String?) : this(key, null, text)

    constructor(
        key: String?,
        label: String?,
        text: String?
    ) : this(key, label, text, null, null, null, null, null, null, null)

    /**
     * Sets only key and value; label, text and the asset fields stay null.
     */
    constructor(
        key: String?,
        value: List<ProfileFieldValue>?
    ) : this(key, null, null, null, null, null, null, null, null, value)

    /**
     * Parameter order differs from property order, but each one lands in its matching property and
     * all others stay null.
     */
    constructor(
        key: String?,
        kind: String?,
        assetID: String?,
        type: String?
    ) : this(key, null, null, assetID, null, null, null, type, kind, null)

}
