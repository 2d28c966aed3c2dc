/*
 * Assembles the request init for uploading an asset as a multipart form. The constructor sets the
 * accept header and prepares the file part. The two setters record optional upload parameters and
 * their content type. build() then adds those parts and delegates to the base builder. Call both
 * setters before build(), because build() reads their values only at that point.
 */
package com.adobe.dcapilibrary.dcapi.client.assets.builder;

import com.adobe.dcapilibrary.dcapi.client.assets.body.uploadAsset.DCAssetUploadFormParameterOptions;
import com.adobe.dcapilibrary.dcapi.model.DCRequestInit;
import com.adobe.libs.dcnetworkingandroid.DCMultipartHolder;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DCUploadAssetInitBuilder extends DCRequestInit.DCRequestInitBuilder<DCUploadAssetInitBuilder> {
    /**
     * Starts as the version-1 parameters content type. It is read only when options are set, so
     * changing it without options has no effect.
     */
    private String mUploadParameterContentTypeHeader= DCUploadAssetInitBuilder.UPLOAD_PARAMETERS_CONTENT_TYPE.UPLOAD_PARAMETERS_CONTENT_TYPE_VERSION_1;
    private DCAssetUploadFormParameterOptions mDCAssetUploadFormParameterOptions;

    private DCMultipartHolder.MultipartFormDataHolder mFileDataHolder;
    private static final String PARAMETERS = "parameters";
    private static final String FILE = "file";

    @Retention(RetentionPolicy.SOURCE)
    public @interface UPLOAD_ASSET_ACCEPT_HEADER{
        String VERSION_1_KEY           = "asset_v1.json";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface UPLOAD_PARAMETERS_CONTENT_TYPE{
        String UPLOAD_PARAMETERS_CONTENT_TYPE_VERSION_1           = "asset_upload_parameters_v1.json";
    }

    public DCUploadAssetInitBuilder(final String filePath, final String fileName, final String mimeType){
        addAcceptHeader(DCUploadAssetInitBuilder.UPLOAD_ASSET_ACCEPT_HEADER.VERSION_1_KEY);
        this.mFileDataHolder = new DCMultipartHolder.MultipartFormDataHolder(FILE,fileName,filePath , mimeType, true);
    }

    @Override
    public DCRequestInit build() {
        // With no options, no "parameters" part is added and only the file part is sent. Otherwise
        // the options are turned into a string and added before the file part.
        if(mDCAssetUploadFormParameterOptions != null) {
            addFormDataParameters(new DCMultipartHolder.MultipartFormDataHolder(PARAMETERS, convertToString(this.mDCAssetUploadFormParameterOptions), null, mUploadParameterContentTypeHeader, false));
        }
        addFormDataParameters(mFileDataHolder);
        return super.build();
    }

    public DCUploadAssetInitBuilder withOptionFormParameters(DCAssetUploadFormParameterOptions mDCAssetUploadFormParameterOptions){
        this.mDCAssetUploadFormParameterOptions= mDCAssetUploadFormParameterOptions;
        return this;
    }

    /**
     * The value is not checked here and is used only when build() adds a parameters part.
     */
    public DCUploadAssetInitBuilder setUploadParametersContentType(final String mUploadParameterContentTypeHeader){
        this.mUploadParameterContentTypeHeader = mUploadParameterContentTypeHeader;
        return this;
    }

    @Override
    public DCUploadAssetInitBuilder getThis() {
        return this;
    }
}
