/*
 * Holds an error code string and its message as one immutable value.
 */
package com.adobe.fas.network

data class ApiGenericError(
    val error_code: String,
    val message: String
)
