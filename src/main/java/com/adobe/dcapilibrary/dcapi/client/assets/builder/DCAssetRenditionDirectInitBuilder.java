/*
 * Builds a download request for an image rendition that is addressed by asset id. It extends the
 * download request builder rather than the plain request builder. The constructor adds the asset
 * id as a query parameter. withFormat and withSize add optional query parameters and return the
 * same builder, so calls chain, for example new
 * DCAssetRenditionDirectInitBuilder(id).withFormat(IMAGE_FORMAT.PNG).withSize(256).
 */
package com.adobe.dcapilibrary.dcapi.client.assets.builder;

import androidx.annotation.StringDef;

import com.adobe.dcapilibrary.dcapi.model.DCDownloadRequestInit;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DCAssetRenditionDirectInitBuilder extends DCDownloadRequestInit.DCDownloadRequestInitBuilder<DCAssetRenditionDirectInitBuilder> {

    private static String ASSET_ID_STR = "asset_id";
    private static String FORMAT_STR = "format";
    private static String SIZE_STR = "size";

    public DCAssetRenditionDirectInitBuilder(String assetId) {
        // The asset id goes in as a query parameter, not a path parameter, so this class does not
        // extend the asset URI base.
        addQueryParameters(ASSET_ID_STR, assetId);
    }

    public DCAssetRenditionDirectInitBuilder withFormat(@IMAGE_FORMAT String format) {
        addQueryParameters(FORMAT_STR, format);
        return this;
    }

    /**
     * The int is passed as given with no range check; withSize(256) adds 256 under the size key.
     */
    public DCAssetRenditionDirectInitBuilder withSize(int size) {
        addQueryParameters(SIZE_STR, size);
        return this;
    }

    @Override
    public DCAssetRenditionDirectInitBuilder getThis() {
        return this;
    }

    /**
     * Lint restricts withFormat to jpg or png.
     */
    @StringDef({IMAGE_FORMAT.JPG, IMAGE_FORMAT.PNG})
    @Retention(RetentionPolicy.SOURCE)
    public @interface IMAGE_FORMAT {
        String JPG = "jpg";
        String PNG = "png";
    }

    @StringDef({ACCEPT.IMAGE_ALL, ACCEPT.IMAGE_JPEG, ACCEPT.IMAGE_PNG, ACCEPT.ANY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ACCEPT {
        String IMAGE_ALL = "image/*";
        String IMAGE_JPEG = "image/jpeg";
        String IMAGE_PNG = "image/png";
        String ANY = "*/*";
    }
}
