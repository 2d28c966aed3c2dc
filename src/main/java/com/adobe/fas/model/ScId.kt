/*
 * Gson-mapped wrapper carrying a single non-null id read from the JSON key "sc_id".
 */
package com.adobe.fas.model

import com.google.gson.annotations.SerializedName

data class ScId(@SerializedName("sc_id") val scId: String)
