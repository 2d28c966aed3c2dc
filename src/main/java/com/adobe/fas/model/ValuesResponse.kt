/*
 * Wraps one ValuesDto as the response's values property.
 */
package com.adobe.fas.model

data class ValuesResponse(
    val values: ValuesDto
)
