/*
 * Holds one intent string; SignatureBuilder sets it to "signature".
 */
package com.adobe.fas.model

data class SignatureIdentity(val intent: String)
