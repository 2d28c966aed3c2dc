/*
 * Holds a field's text and optional attributes, all defaulting to null; only text can be
 * reassigned.
 */
package com.adobe.fas.model

import java.io.Serializable

data class FieldValue(
    var text:String?=null,
    val assetID:String?=null,
    val kind:String?=null,
    val style:String?=null,
    val type:String?=null,
    val role:String?=null,
    val ac_c:Int?=null,
    val ac_s:Int?=null,
    val flattened:Boolean?=null
):Serializable
