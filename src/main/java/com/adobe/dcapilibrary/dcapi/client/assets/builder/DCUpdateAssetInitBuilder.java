/*
 * Builds a multipart request that sends new file content for an existing asset. The asset URI goes
 * in as a path parameter through the parent constructor.
 */
package com.adobe.dcapilibrary.dcapi.client.assets.builder;

import com.adobe.libs.dcnetworkingandroid.DCMultipartHolder;

public class DCUpdateAssetInitBuilder extends DCAssetUriInitBuilder<DCUpdateAssetInitBuilder> {

    private static final String FILE = "file";

    public DCUpdateAssetInitBuilder(String filePath, String fileName, String mimeType, String assetUri) {
        super(assetUri);
        // The file is added as form data under the field name file, with the given name, path and
        // MIME type.
        addFormDataParameters(new DCMultipartHolder.MultipartFormDataHolder(FILE, fileName, filePath, mimeType, true));
    }

    @Override
    public DCUpdateAssetInitBuilder getThis() {
        return this;
    }
}
