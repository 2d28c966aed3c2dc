/*
 * Holds an optional Range, serialized by Gson as "range", set through the chainable withRange.
 */
package com.adobe.fas.model

import com.google.gson.annotations.SerializedName

class LastAccessDate() {
    @SerializedName("range")
    var range: Range? = null

    fun withRange(range: Range?): LastAccessDate {
        this.range = range
        return this
    }
}
