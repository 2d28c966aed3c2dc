/*
 * Body carrying strings to add under the add key, with a formID.
 */
package com.adobe.fas.model

data class FasAutoCompleteAddBody(
        val add: List<String>,
        val formID: String
)
