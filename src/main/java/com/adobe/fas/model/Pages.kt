package com.adobe.fas.model

/**
 * A class used to store the list of [Elements] and pageSize
 * @constructor Creates Pages object
 */
data class Pages(
    val elements: List<Elements>,
    val pageSize: PageSize
) {
    /**
     * Assign uuid to elements that has no uuid
     */
    fun assignElementUuidIfNotSet() {
        // Each element decides for itself whether it needs a uuid; an empty list changes nothing.
        elements.forEach {
            it.assignUuidIfNotSet()
        }
    }
}
