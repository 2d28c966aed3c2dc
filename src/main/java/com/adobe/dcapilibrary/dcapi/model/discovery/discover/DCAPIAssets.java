/*
 * Holds one discovery entry per asset operation, each read by Gson from its JSON key into a
 * DCAPIObject field. Gson sets the private fields by reflection, since the class has no setters or
 * constructor arguments. Callers reach each entry only through its getter, so once parsed the
 * object is read-only from outside. A key missing from the JSON leaves its field null, and the
 * getter then returns null, so callers must check an entry before using it.
 */
package com.adobe.dcapilibrary.dcapi.model.discovery.discover;

import com.google.gson.annotations.SerializedName;

public class DCAPIAssets {

    @SerializedName("upload")
    private DCAPIObject upload;

    @SerializedName("update")
    private DCAPIObject update;

    /**
     * The JSON key is import, which is a Java keyword, so the field needs another name and the
     * annotation binds the two; renaming the field is harmless, but changing the annotation string
     * breaks the match.
     */
    @SerializedName("import")
    private DCAPIObject importAsset;

    @SerializedName("export")
    private DCAPIObject export;

    @SerializedName("exportpdf")
    private DCAPIObject exportPdf;

    @SerializedName("createpdf")
    private DCAPIObject createPdf;

    @SerializedName("pdf_actions")
    private DCAPIObject pdfActions;

    @SerializedName("createpdf_from_html")
    private DCAPIObject createpdfFromHtml;

    @SerializedName("delete")
    private DCAPIObject delete;

    @SerializedName("download_uri")
    private DCAPIObject downloadUri;

    @SerializedName("download")
    private DCAPIObject download;

    @SerializedName("zip_download")
    private DCAPIObject zipDownload;

    @SerializedName("rendition_uri")
    private DCAPIObject renditionURI;

    @SerializedName("rendition")
    private DCAPIObject rendition;

    @SerializedName("rendition_direct")
    private DCAPIObject renditionDirect;
    
    /**
     * Keys are matched exactly and case-sensitively, so document_rendition and
     * document_rendition_status fill separate fields even though one key begins with the other.
     */
    @SerializedName("document_rendition")
    private DCAPIObject documentRendition;

    @SerializedName("document_rendition_status")
    private DCAPIObject documentRenditionStatus;

    @SerializedName("detect_fields")
    private DCAPIObject detectFields;

    @SerializedName("get_metadata")
    private DCAPIObject getMetadata;

    @SerializedName("get_metadata_field")
    private DCAPIObject getMetadataField;


    @SerializedName("put_metadata_field")
    private DCAPIObject putMetadataField;

    @SerializedName("patch_metadata_field")
    private DCAPIObject patchMetadataField;

    @SerializedName("delete_metadata_field")
    private DCAPIObject deleteMetadataField;

    public DCAPIObject getUpload() {
        return upload;
    }

    public DCAPIObject getUpdate() {
        return update;
    }

    public DCAPIObject getImportAsset() {
        return importAsset;
    }

    public DCAPIObject getExport() {
        return export;
    }

    public DCAPIObject getExportPdf() {
        return exportPdf;
    }

    public DCAPIObject getCreatePdf() {
        return createPdf;
    }

    public DCAPIObject getPdfActions() {
        return pdfActions;
    }

    public DCAPIObject getCreatepdfFromHtml() {
        return createpdfFromHtml;
    }

    public DCAPIObject getDelete() {
        return delete;
    }

    public DCAPIObject getDownloadUri() {
        return downloadUri;
    }

    public DCAPIObject getDownload() {
        return download;
    }

    public DCAPIObject getZipDownload(){
        return zipDownload;
    }

    public DCAPIObject getRenditionURI() {
        return renditionURI;
    }

    public DCAPIObject getRendition() {
        return rendition;
    }

    public DCAPIObject getRenditionDirect() {
        return renditionDirect;
    }

    public DCAPIObject getDocumentRendition() {
        return documentRendition;
    }

    public DCAPIObject getDocumentRenditionStatus() { return documentRenditionStatus; }

    public DCAPIObject getDetectFields(){
        return detectFields;
    }

    public DCAPIObject getGetMetadata(){
        return getMetadata;
    }

    public DCAPIObject getGetMetadataField(){
        return getMetadataField;
    }

    public DCAPIObject getPutMetadataField(){
        return putMetadataField;
    }

    public DCAPIObject getPatchMetadataField(){
        return patchMetadataField;
    }

    public DCAPIObject getDeleteMetadataField(){
        return deleteMetadataField;
    }

}
