/*
 * Collects the fields of an upload API response one at a time and then constructs an
 * SVUploadAPIResponseModel from them. Every with method stores its argument and returns the same
 * builder, so calls can be chained in any order, and createARUploadAPIResponseModel passes the
 * current values to the model constructor in a fixed order.
 */
package com.adobe.libs.services.blockUpload;

import com.adobe.dcapilibrary.dcapi.model.asset.uploadAssetFinalizeResponse.DCRenameInfo;
import com.adobe.dcapilibrary.dcapi.model.asset.uploadStatusResponse.DCError;

/**
 * A concrete builder class of UploadAPIResponseModel
 */
public class SVUploadAPIResponseModelBuilder
{
    /**
     * Left null unless withIsSuccessful is called, because it is a boxed Boolean with no
     * initializer; the primitive mFallbackToOldAPI instead defaults to false.
     */
    private Boolean mIsSuccessful;
    private String mAssetUri = null;
    private String mAssetId = null;
    private DCRenameInfo mRenameInfo = null;
    private String mResponseMessage = null;
    private Integer mResponseCode = null;
    private String mErrorBody;
    private DCError mError;
    private boolean mFallbackToOldAPI;
    private String mRetryAfterHeader;

    public SVUploadAPIResponseModelBuilder withIsSuccessful(Boolean isSuccessful)
    {
        mIsSuccessful = isSuccessful;
        return this;
    }

    public SVUploadAPIResponseModelBuilder withAssetUri(String uri)
    {
        this.mAssetUri = uri;
        return this;
    }
    public SVUploadAPIResponseModelBuilder withAssetId(String assetId)
    {
        this.mAssetId = assetId;
        return this;
    }

    public SVUploadAPIResponseModelBuilder withRenameInfo(DCRenameInfo renameInfo)
    {
        this.mRenameInfo = renameInfo;
        return this;
    }

    public SVUploadAPIResponseModelBuilder withResponseMessage(String responseMessage)
    {
        this.mResponseMessage = responseMessage;
        return this;
    }
    public SVUploadAPIResponseModelBuilder withResponseCode(Integer responseCode)
    {
        this.mResponseCode = responseCode;
        return this;
    }

    public SVUploadAPIResponseModelBuilder withErrorBody(String body)
    {
        this.mErrorBody = body;
        return this;
    }

    public SVUploadAPIResponseModelBuilder withError(DCError error)
    {
        this.mError = error;
        return this;
    }
    public SVUploadAPIResponseModelBuilder withFallbackToOldAPI(boolean fallbackToOldAPI)
    {
        this.mFallbackToOldAPI = fallbackToOldAPI;
        return this;
    }
    public SVUploadAPIResponseModelBuilder withRetryAfterHeader(String retryAfterHeader)
    {
        this.mRetryAfterHeader = retryAfterHeader;
        return this;
    }

    public SVUploadAPIResponseModel createARUploadAPIResponseModel()
    {
        // Each call makes a new model from the builder's current values, so the builder can be
        // reused and later with calls affect only models built afterwards; unset object fields are
        // passed as null.
        return new SVUploadAPIResponseModel(mIsSuccessful, mAssetUri, mAssetId, mRenameInfo, mResponseMessage, mResponseCode, mErrorBody, mError,  mFallbackToOldAPI, mRetryAfterHeader);
    }
}
