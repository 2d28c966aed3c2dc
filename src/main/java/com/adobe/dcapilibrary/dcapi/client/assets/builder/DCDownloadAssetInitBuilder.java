/*
 * Fills a download request in its constructor. The URI goes in as the download_uri path parameter,
 * and the local path becomes the file the response is written to. getThis keeps chained builder
 * calls at this type.
 */
package com.adobe.dcapilibrary.dcapi.client.assets.builder;

import com.adobe.dcapilibrary.dcapi.model.DCDownloadRequestInit;

/** Downloads the bytes at a download URI (from download_uri) into a local file. */
public class DCDownloadAssetInitBuilder extends DCDownloadRequestInit.DCDownloadRequestInitBuilder<DCDownloadAssetInitBuilder> {
    private static final String DOWNLOAD_URI = "download_uri";

    public DCDownloadAssetInitBuilder(String downloadUri, String localFilePath) {
        addPathParameters(DOWNLOAD_URI, downloadUri);
        addResponseFilePath(localFilePath);
    }

    @Override
    public DCDownloadAssetInitBuilder getThis() {
        return this;
    }
}
