/*
 * Gson model grouping eleven DcApiObject entries, each read from the snake_case JSON key named in
 * its SerializedName annotation.
 */
package com.adobe.fas.model.discovery

import com.google.gson.annotations.SerializedName

/**
 * Gson matches JSON keys only through these annotations, so renaming a Kotlin property leaves
 * parsing unchanged, while changing an annotation string changes which key is read.
 */
data class Folders(
    @SerializedName("get_root") val getRoot: DcApiObject,
    @SerializedName("get_system_folders") val getSystemFolders: DcApiObject,
    @SerializedName("create") val create: DcApiObject,
    @SerializedName("delete") val delete: DcApiObject,
    @SerializedName("list") val list: DcApiObject,
    @SerializedName("list_next_page") val listNextPage: DcApiObject,
    @SerializedName("breadcrumbs") val breadcrumbs: DcApiObject,
    @SerializedName("get_metadata") val get_metadata: DcApiObject,
    @SerializedName("get_metadata_field") val get_metadataField: DcApiObject,
    @SerializedName("put_metadata_field") val putMetadataField: DcApiObject,
    @SerializedName("patch_metadata_field") val patchMetadataField: DcApiObject
)
