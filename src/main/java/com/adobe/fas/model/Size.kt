/*
 * Optional Range holder; withRange mutates this instance and returns it for chaining.
 */
package com.adobe.fas.model

import com.google.gson.annotations.SerializedName

class Size {
    @SerializedName("range")
    var range: Range? = null

    fun withRange(range: Range?): Size {
        this.range = range
        return this
    }
}
