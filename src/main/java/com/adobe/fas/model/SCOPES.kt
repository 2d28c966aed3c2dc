/*
 * Compile-time string constants, one per scope name, with lowercase values and underscores between
 * words.
 */
package com.adobe.fas.model

object SCOPES {
    const val CREATIVE_CLOUD = "creative_cloud"
    const val DOCUMENT_CLOUD = "document_cloud"
    const val LIGHTROOM = "lightroom"
    const val LEARN = "learn"
    const val PARCEL = "parcel"
    const val REVIEW = "review"
    const val STOCK = "stock"
}
