/*
 * Mutable result of one block upload. SVUploadAPIResponseModelBuilder creates it, and
 * SVBlockUploadAPI fills it through setters. It holds whether the upload calls went through, the
 * resulting asset's URI, id and rename info, and on failure the status code, error body or
 * DCError, request id, Retry-After value, the failing stage and whether to fall back to the older
 * upload API.
 */
package com.adobe.libs.services.blockUpload;

import com.adobe.dcapilibrary.dcapi.model.asset.uploadAssetFinalizeResponse.DCRenameInfo;
import com.adobe.dcapilibrary.dcapi.model.asset.uploadStatusResponse.DCError;

public class SVUploadAPIResponseModel {

    /**
     * Can be true even when monitoring reported FAILED, so check mBlockUploadFailedAPI and mError
     * as well.
     */
    private Boolean isSuccessful;
    private String assetUri;
    private String assetId;

    /**
     * Taken from any successful finalize response, even if the later monitor step fails.
     */
    private DCRenameInfo renameInfo;
    private String mResponseMessage;
    /**
     * SVBlockUploadAPI sets -1 when no stage supplies a status code.
     */
    private Integer mResponseCode;

    /**
     * Set to true by SVBlockUploadAPI only when initialize answers 404.
     */
    private boolean mFallbackToOldAPI;

    private String mErrorBody;

    private DCError mError;

    private String mRetryAfterHeader;

    private String mXRequestId;

    /**
     * One of the BLOCK_UPLOAD_FAILED_API strings, or null when no stage failed.
     */
    private String mBlockUploadFailedAPI;

    /**
     * The request id and failed-stage fields are not parameters here, so they start as null until
     * their setters run.
     */
    public SVUploadAPIResponseModel(Boolean isSuccessful, String assetUri,String assetId, DCRenameInfo renameInfo, String mResponseMessage, Integer mResponseCode, String mErrorBody, DCError mError, boolean mFallbackToOldAPI, String mRetryAfterHeader) {
        this.isSuccessful = isSuccessful;
        this.assetUri = assetUri;
        this.assetId = assetId;
        this.renameInfo = renameInfo;
        this.mResponseMessage = mResponseMessage;
        this.mResponseCode = mResponseCode;
        this.mErrorBody = mErrorBody;
        this.mError = mError;
        this.mFallbackToOldAPI = mFallbackToOldAPI;
        this.mRetryAfterHeader = mRetryAfterHeader;
    }

    public Boolean getSuccessful() {
        return isSuccessful;
    }

    public void setSuccessful(Boolean successful) {
        isSuccessful = successful;
    }

    public String getAssetUri() {
        return assetUri;
    }

    public void setAssetUri(String assetUri) {
        this.assetUri = assetUri;
    }

    public DCRenameInfo getRenameInfo() {
        return renameInfo;
    }

    public void setRenameInfo(DCRenameInfo renameInfo) {
        this.renameInfo = renameInfo;
    }

    public Integer getResponseCode() {
        return mResponseCode;
    }

    public boolean isFallbackToOldAPI() {
        return mFallbackToOldAPI;
    }

    public void setFallbackToOldAPI(boolean fallbackToOldAPI) {
        this.mFallbackToOldAPI = fallbackToOldAPI;
    }

    public void setResponseCode(Integer responseCode) {
        this.mResponseCode = responseCode;
    }

    public String getAssetId() {
        return assetId;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public String getErrorBody() {
        return mErrorBody;
    }

    public void setErrorBody(String errorBody) {
        this.mErrorBody = errorBody;
    }

    public DCError getError() {
        return mError;
    }

    public void setError(DCError error) {
        this.mError = error;
    }

    public String getResponseMessage() {
        return mResponseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        this.mResponseMessage = responseMessage;
    }

    public String getXRequestId() {
        return mXRequestId;
    }

    public void setXRequestId(String xRequestId) {
        this.mXRequestId = xRequestId;
    }

    public String getBlockUploadFailedAPI() {
        return mBlockUploadFailedAPI;
    }

    public void setBlockUploadFailedAPI(String blockUploadFailedAPI) {
        this.mBlockUploadFailedAPI = blockUploadFailedAPI;
    }

    public String getRetryAfterHeader() {
        return mRetryAfterHeader;
    }

    public void setRetryAfterHeader(String retryAfterHeader) {
        this.mRetryAfterHeader = retryAfterHeader;
    }
}
