/*
 * Groups four endpoint descriptions, each a DcApiObject, under the JSON keys log, csp, time and
 * tag_sensei_warmup.
 */
package com.adobe.fas.model.discovery

import com.google.gson.annotations.SerializedName

/**
 * All four properties are non-null and read-only.
 */
data class DcSystem (

    @SerializedName("log")
    val log                                     : DcApiObject,
    @SerializedName("csp")
    val csp                                     : DcApiObject,
    @SerializedName("time")
    val time                                    : DcApiObject,
    @SerializedName("tag_sensei_warmup")
    val tagSenseiWarmup                         : DcApiObject

)
