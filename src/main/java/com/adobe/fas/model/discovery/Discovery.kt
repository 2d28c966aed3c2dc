/*
 * Maps the discovery JSON, through Gson's @SerializedName keys, onto five DcApiObject endpoint
 * descriptions.
 */
package com.adobe.fas.model.discovery

import com.google.gson.annotations.SerializedName

/**
 * Each property name matches its JSON key exactly, so the annotations repeat the names.
 */
data class Discovery (

    @SerializedName("discover")
    val discover                                : DcApiObject,
    @SerializedName("createpdf_options")
    val createpdf_options                       : DcApiObject,
    @SerializedName("get_services")
    val get_services                            : DcApiObject,
    @SerializedName("exportpdf_options")
    val exportpdf_options                       : DcApiObject,
    @SerializedName("source_options")
    val source_options                          : DcApiObject

)
