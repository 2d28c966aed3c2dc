package com.adobe.fas.model

/**
 * A class for encapsulating a profile object
 * @property key - key of the profile
 * @property label - label of the profile
 * @property value - list of [Category] stored in the profile
 * @constructor Creates Profile object
 */
data class Profile(
    val key: String,
    val label: String?,
    val value: List<Category>
) {
    /**
     * Leaves label null; key and categories must still be given.
     */
    constructor(
        key: String,
        value: List<Category>
    ) : this(key, null, value)
}
