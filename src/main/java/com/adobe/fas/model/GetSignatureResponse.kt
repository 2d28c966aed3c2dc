package com.adobe.fas.model

/**
 * A class to hold signature data
 * @property imgData - signature image data
 * @constructor Creates GetSignatureResponse object
 */
data class GetSignatureResponse(
  val imgData: String
)
