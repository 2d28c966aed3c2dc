/*
 * Wraps DCOptions under the key options, so the serialized part reads {"options": {...}}.
 * withOptions returns this for chaining.
 */
package com.adobe.dcapilibrary.dcapi.client.assets.body.uploadAsset;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** The "parameters" part of an upload. */
public class DCAssetUploadFormParameterOptions {
    @Expose
    @SerializedName("options")
    private DCOptions options;

    public DCOptions getOptions() {
        return options;
    }

    public DCAssetUploadFormParameterOptions withOptions(DCOptions options) {
        this.options = options;
        return this;
    }
}
