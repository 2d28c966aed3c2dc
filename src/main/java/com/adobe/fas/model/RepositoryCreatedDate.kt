/*
 * Gson-mapped holder for a created-date range; withRange sets it and returns this same instance
 * for chaining.
 */
package com.adobe.fas.model

import com.google.gson.annotations.SerializedName

class RepositoryCreatedDate {

    @SerializedName("range")
    var range: Range? = null

    fun withRange(range: Range?): RepositoryCreatedDate {
        this.range = range
        return this
    }

}
