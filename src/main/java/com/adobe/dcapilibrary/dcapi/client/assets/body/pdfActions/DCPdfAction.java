/*
 * Groups the optional sub-objects of a PDF action body, optimize, password_encrypt, ocr and
 * tagged_pdf, each serialized by Gson as a nested JSON object under its key. Any subset may be
 * set; fields left null are omitted under Gson's default settings, so only the chosen actions
 * appear. Setters and with* methods assign the reference in place, and with* returns this.
 */
package com.adobe.dcapilibrary.dcapi.client.assets.body.pdfActions;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DCPdfAction {

    @Expose
    @SerializedName("optimize")
    private DCOptimize optimize;
    @Expose
    @SerializedName("password_encrypt")
    private DCPasswordEncrypt passwordEncrypt;
    /**
     * Holds the DCOcr reference the caller passed in, so later changes made to that DCOcr through
     * withLang also change what this action serializes.
     */
    @Expose
    @SerializedName("ocr")
    private DCOcr ocr;
    @Expose
    @SerializedName("tagged_pdf")
    private DCTaggedPdf taggedPdf;

    /**
     * 
     * @return
     *     The optimize
     */
    public DCOptimize getOptimize() {
        return optimize;
    }

    /**
     * 
     * @param optimize
     *     The optimize
     */
    public void setOptimize(DCOptimize optimize) {
        this.optimize = optimize;
    }

    /**
     * For example, new DCPdfAction().withOptimize(new DCOptimize().withCompress(true)) serializes
     * only the optimize entry, containing compress set to true.
     */
    public DCPdfAction withOptimize(DCOptimize optimize) {
        this.optimize = optimize;
        return this;
    }

    /**
     * 
     * @return
     *     The passwordEncrypt
     */
    public DCPasswordEncrypt getPasswordEncrypt() {
        return passwordEncrypt;
    }

    /**
     * 
     * @param passwordEncrypt
     *     The password_encrypt
     */
    public void setPasswordEncrypt(DCPasswordEncrypt passwordEncrypt) {
        this.passwordEncrypt = passwordEncrypt;
    }

    public DCPdfAction withPasswordEncrypt(DCPasswordEncrypt passwordEncrypt) {
        this.passwordEncrypt = passwordEncrypt;
        return this;
    }

    /**
     * 
     * @return
     *     The ocr
     */
    public DCOcr getOcr() {
        return ocr;
    }

    /**
     * 
     * @param ocr
     *     The ocr
     */
    public void setOcr(DCOcr ocr) {
        this.ocr = ocr;
    }

    public DCPdfAction withOcr(DCOcr ocr) {
        this.ocr = ocr;
        return this;
    }

    /**
     * 
     * @return
     *     The taggedPdf
     */
    public DCTaggedPdf getTaggedPdf() {
        return taggedPdf;
    }

    /**
     * 
     * @param taggedPdf
     *     The tagged_pdf
     */
    public void setTaggedPdf(DCTaggedPdf taggedPdf) {
        this.taggedPdf = taggedPdf;
    }

    public DCPdfAction withTaggedPdf(DCTaggedPdf taggedPdf) {
        this.taggedPdf = taggedPdf;
        return this;
    }

}
