/*
 * Immutable pairing of a renderer type string with its SignatureRenderData payload.
 */
package com.adobe.fas.model

data class SignatureRenderer(
    val type: String,
    val data: SignatureRenderData
)
