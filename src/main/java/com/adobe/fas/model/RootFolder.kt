/*
 * Gson-mapped root folder holding one required folder read from the "document_cloud" key.
 */
package com.adobe.fas.model

import com.google.gson.annotations.SerializedName

data class RootFolder(@SerializedName("document_cloud") val documentCloud: DocumentCloudFolder)
