/*
 * Models one autocomplete entry whose t field stores a date as text.
 */
package com.adobe.fas.model

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

data class FasAutoCompleteEntry(
    val f: Int,
    val n: Int,
    val t: String, // date as yyyyMMdd
    val v: String
) {
    companion object {
        val format = SimpleDateFormat("yyyyMMdd", Locale.ENGLISH)
    }
    /**
     * Parses t with the shared yyyyMMdd format and falls back to the current time when the result
     * is null.
     */
    fun getDate(): Date = format.parse(t) ?: Date()
}
