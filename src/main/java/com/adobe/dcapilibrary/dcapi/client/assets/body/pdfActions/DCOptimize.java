/*
 * Holds two optional flags, linearize and compress, for the optimize entry of a PDF action. Both
 * are boxed Booleans, so null means unset and, under Gson's default settings, the key is left out.
 * Setters and with* methods assign in place, and the with* methods return this for chaining.
 */
package com.adobe.dcapilibrary.dcapi.client.assets.body.pdfActions;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DCOptimize {

    @Expose
    @SerializedName("linearize")
    private Boolean linearize;
    @Expose
    @SerializedName("compress")
    private Boolean compress;

    /**
     * 
     * @return
     *     The linearize
     */
    public Boolean getLinearize() {
        return linearize;
    }

    /**
     * 
     * @param linearize
     *     The linearize
     */
    public void setLinearize(Boolean linearize) {
        this.linearize = linearize;
    }

    /**
     * Chaining withLinearize(true).withCompress(false) yields one object with both flags set.
     */
    public DCOptimize withLinearize(Boolean linearize) {
        this.linearize = linearize;
        return this;
    }

    /**
     * 
     * @return
     *     The compress
     */
    public Boolean getCompress() {
        return compress;
    }

    /**
     * 
     * @param compress
     *     The compress
     */
    public void setCompress(Boolean compress) {
        this.compress = compress;
    }

    public DCOptimize withCompress(Boolean compress) {
        this.compress = compress;
        return this;
    }

}
