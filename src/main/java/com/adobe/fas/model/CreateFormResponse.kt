package com.adobe.fas.model

/**
 * Answer of createform: the id the new form is known by.
 */
data class CreateFormResponse(
    val formId: String
)
