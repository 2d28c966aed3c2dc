/*
 * Form values under string keys, with a nullable id and a version.
 */
package com.adobe.fas.model

data class ValuesDto(
    val id: String?,
    val formValues: Map<String, FieldValue>,
    val version: Int
)
