/*
 * Describes a fetched form whose nullable layout can be scanned for element types that FAS lists
 * as unsupported.
 */
package com.adobe.fas.model

import com.adobe.fas.DataStorage.FASElement

data class GetFormResponse(
    val form: FormDto?,
    val name: String?,
    val source: String,
    val type: String?,
    val hasUnsavedChanges: Boolean?
) {
    /**
     * Returns false when form or pages is null.
     */
    fun hasUnsupportedElement(): Boolean {
        return if (form != null) {
            if (form.pages != null) {
                form.pages.flatMap { p -> p.elements }.any {    // has any match
                    // Flattened elements never count, and a null flattened flag is treated as not
                    // flattened.
                    if (it.flattened != true) {
                            FASElement.unsupportedElementType.any { p -> p == (it.toElementType()) }     // has any match
                    } else {
                        false
                    }
                }
            } else {
                false
            }
        } else {
            false
        }
    }
}
