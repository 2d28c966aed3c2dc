/*
 * Holds a list of forms and a nullable next page key.
 */
package com.adobe.fas.model

data class FormResponse(
    val forms: List<Form>,
    val next_pagekey: Int?
)
