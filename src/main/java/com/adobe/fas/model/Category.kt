package com.adobe.fas.model

/**
 * A profile category is a group of field values.
 */
typealias Category = GroupOrFieldValue
