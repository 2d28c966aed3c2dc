/*
 * Pairs stored field values with form metadata.
 */
package com.adobe.fas.model

data class GetFormdataResponse (
    val values: ValuesResponse,
    val form: GetFormResponse
) {
    /**
     * Merges the elements of all pages into one list in page order, or returns null rather than an
     * empty list when form or pages is missing.
     */
    fun getElements(): List<Elements>? {
        return if (form.form != null) {
            if (form.form.pages != null) {
                form.form.pages.flatMap { p -> p.elements }
            } else {
                null
            }
        } else {
            null
        }
    }
}
