/*
 * Body carrying the strings to remove, as a single remove list.
 */
package com.adobe.fas.model

data class FasAutoCompleteDeleteBody(
        val remove: List<String>
)
