/*
 * Carries a page size and an optional page key that defaults to null.
 */
package com.adobe.fas.model

data class FormPageBody(
    val pagesize: Int,
    val pagekey: Int? = null
)
