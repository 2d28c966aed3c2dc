/*
 * Pairs image data with optional vector signature data; formID is mutable and starts null.
 */
package com.adobe.fas.model

data class Signature(
    val imgData: String,
    val sigData: SignatureData?,
    var formID: String? = null
)
