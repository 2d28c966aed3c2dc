/*
 * Describes one API endpoint for Gson, which maps each @SerializedName JSON key onto a property:
 * HTTP method, URI, accept and content-type maps, authentication entries, and resource, URI and
 * form-data parameters.
 */
package com.adobe.fas.model.discovery

import com.adobe.dcapilibrary.dcapi.model.discovery.discover.DCFormDataParameter
import com.google.gson.annotations.SerializedName

/**
 * Only accept and contentType are var, and only they have empty-map defaults when a Kotlin caller
 * omits them.
 */
data class DcApiObject (
    @SerializedName("http_method")
    val httpMethod                                      : String?,
    @SerializedName("accept")
    var accept                                          : Map<String, String> = emptyMap(),
    @SerializedName("content_type")
    var contentType                                     : Map<String, String> = emptyMap(),
    @SerializedName("uri")
    val uri                                             : String?,
    @SerializedName("authentication")
    val authentication                                  : List<String>,
    @SerializedName("resource_parameter")
    val resourceParameter                               : ResourceParameter?,
    @SerializedName("uri_parameters")
    val uriParameters                                   : List<UriParameter>,
    @SerializedName("form_data_parameters")
    val formDataParameters                              : List<DCFormDataParameter>
)
