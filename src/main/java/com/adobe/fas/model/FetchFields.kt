/*
 * Carries an includes list that Gson serializes under the key includes.
 */
package com.adobe.fas.model

import com.google.gson.annotations.SerializedName

class FetchFields {
    @SerializedName("includes")
    var includes = arrayListOf<String>()
}
