/*
 * Couples a signature's identity with its renderer; both are required.
 */
package com.adobe.fas.model

data class SignatureData(
    val identity: SignatureIdentity,
    val render: SignatureRenderer
)
