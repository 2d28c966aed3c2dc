/*
 * Wraps a single client identifier string for a token.
 */
package com.adobe.fas.model.auth

data class Token(
        val client_id : String
)
