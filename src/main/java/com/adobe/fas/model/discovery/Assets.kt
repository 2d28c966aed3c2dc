package com.adobe.fas.model.discovery

import com.google.gson.annotations.SerializedName

/**
 * Container for Assets API Info
 */
data class Assets(
    @SerializedName("tag") val tag: DcApiObject,
    @SerializedName("upload") val upload: DcApiObject,
    @SerializedName("update") val update: DcApiObject,
    @SerializedName("import") val import: DcApiObject,
    @SerializedName("export") val export: DcApiObject,
    @SerializedName("exportpdf") val exportpdf: DcApiObject,
    @SerializedName("createpdf") val createpdf: DcApiObject,
    @SerializedName("pdf_actions") val pdfActions: DcApiObject,
    @SerializedName("createpdf_from_html") val createpdfFromHtml: DcApiObject,
    @SerializedName("delete") val delete: DcApiObject,
    @SerializedName("download_uri") val download_uri: DcApiObject,
    @SerializedName("download") val download: DcApiObject,
    @SerializedName("zip_download_uri") val zipDownloadUri: DcApiObject,
    @SerializedName("zip_download") val zipDownload: DcApiObject,
    @SerializedName("rendition_uri") val renditionUri: DcApiObject,
    @SerializedName("rendition") val rendition: DcApiObject,
    @SerializedName("rendition_direct") val renditionDirect: DcApiObject,
    @SerializedName("document_rendition") val document_rendition: DcApiObject,
    @SerializedName("document_rendition_status") val documentRenditionStatus: DcApiObject,
    @SerializedName("get_metadata") val getMetadata: DcApiObject,
    @SerializedName("get_metadata_field") val getMetadataField: DcApiObject,
    @SerializedName("put_metadata_field") val putMetadataField: DcApiObject,
    @SerializedName("patch_metadata_field") val patchMetadataField: DcApiObject,
    @SerializedName("delete_metadata_field") val deleteMetadataField: DcApiObject,
    @SerializedName("tag_sensei") val tagSensei: DcApiObject,
    @SerializedName("block_upload_initialize") val blockUploadInitialize: DcApiObject,
    @SerializedName("block_upload_extend") val blockUploadExtend: DcApiObject,
    @SerializedName("block_upload_finalize") val blockUploadFinalize: DcApiObject,
    @SerializedName("upload_status") val uploadStatus: DcApiObject
    )
