/*
 * Validity flag plus optional reason, text and numeric expiry, and token.
 */
package com.adobe.fas.model.auth

data class TokenValidation(
    val valid : Boolean,
    val reason : String?,
    val expires_at_str : String?,
    val expires_at : Long?,
    val token : Token?
)
