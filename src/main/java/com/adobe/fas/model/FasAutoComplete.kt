/*
 * Holds a list of FasAutoCompleteEntry values as one wrapper object.
 */
package com.adobe.fas.model

data class FasAutoComplete(
        val values: List<FasAutoCompleteEntry>
)
