/*
 * Immutable product record: id, a pair of nullable price strings, trial flag, optional expiry.
 */
package com.adobe.libs.services.inappbilling

import kotlin.Pair

data class SVProductDetails(val productId: String,
                            val price: Pair<String?, String?>,
                            val isTrialConsumed: Boolean,
                            val expiryDate: String?)
