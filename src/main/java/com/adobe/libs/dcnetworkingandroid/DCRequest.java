/*
 * Holds what is needed to build one HTTP call: a name, a URL, a body, headers, an optional
 * download path, lists of mixed and form multipart parts, and flags for chunked calls and
 * multipart responses. Each request creates its own DCCallContext when constructed, and the
 * sessions use that context's id as the key for handlers and tasks. The fields are public and also
 * reachable through getters and setters. Equality compares the URL, the name, the download path,
 * both part lists and the body, while the hash uses only the URL.
 */
package com.adobe.libs.dcnetworkingandroid;

import com.adobe.libs.buildingblocks.utils.BBUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class DCRequest {

    public String mHttpResquestName;
    public String mUrl;
    public RequestBody mRequestBody;
    public Map<String, String> mRequestHeaders;
    /**
     * When this is non-null and non-empty, the sessions treat the call as a download written to
     * this path.
     */
    public String mResponseFilePath;

    public List<MultipartBody.Part> mMixedDataHolderList;
    public List<MultipartBody.Part> mFormDataHolderList;

    private boolean mIsChunkedCall;
    private boolean mIsMultiPartResponseExpected;

    /**
     * Set once in the constructor and never replaced, so its random id names this request for as
     * long as it lives.
     */
    private DCJavaHTTPSession.DCCallContext mCallContext;

    public DCRequest() {
        mRequestHeaders = new HashMap<>();
        mMixedDataHolderList = new ArrayList<>();
        mFormDataHolderList = new ArrayList<>();
        // Each new request gets a fresh id taken from the high 64 bits of a random UUID.
        mCallContext = new DCJavaHTTPSession.DCCallContext();
    }

    public DCJavaHTTPSession.DCCallContext getCallContext() {
        return mCallContext;
    }

    public String getHttpResquestName() {
        return mHttpResquestName;
    }

    public void setHttpResquestName(String mHttpResquestName) {
        this.mHttpResquestName = mHttpResquestName;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public RequestBody getRequestBody() {
        return mRequestBody;
    }

    public void setRequestBody(RequestBody mRequestBody) {
        this.mRequestBody = mRequestBody;
    }

    public Map<String, String> getRequestHeaders() {
        return mRequestHeaders;
    }

    /**
     * The map is stored as given, so later changes the caller makes to it show up in this request.
     */
    public void setRequestHeaders(Map<String, String> mRequestHeaders) {
        this.mRequestHeaders = mRequestHeaders;
    }

    public String getResponseFilePath() {
        return mResponseFilePath;
    }

    public void setResponseFilePath(String mResponseFilePath) {
        this.mResponseFilePath = mResponseFilePath;
    }

    public List<MultipartBody.Part> getMixedDataHolderList() {
        return mMixedDataHolderList;
    }

    public void setMixedDataHolderList(List<MultipartBody.Part> mMixedDataHolderList) {
        this.mMixedDataHolderList = mMixedDataHolderList;
    }

    public List<MultipartBody.Part> getFormDataHolderList() {
        return mFormDataHolderList;
    }

    public void setFormDataHolderList(List<MultipartBody.Part> mFormDataHolderList) {
        this.mFormDataHolderList = mFormDataHolderList;
    }

    public boolean getIsChunkedCall() {
        return mIsChunkedCall;
    }

    public void setChunkedCall(boolean isChunkedCall) {
        this.mIsChunkedCall = isChunkedCall;
    }

    public boolean getIsMultiPartResponseExpected() {
        return mIsMultiPartResponseExpected;
    }

    public void setMultiPartResponseExpected(boolean isMultiPartResponseExpected) {
        this.mIsMultiPartResponseExpected = isMultiPartResponseExpected;
    }

    /**
     * Headers, the two flags and the call context are not compared, so two requests with different
     * ids can still be equal.
     */
    @Override
    public boolean equals(Object o)
    {
        boolean isEqual = false;

        if (o != null && o instanceof DCRequest) {
            if (o == this) {
                isEqual = true;
            } else {
                DCRequest that = (DCRequest) o;

                // @formatter:off
                isEqual =
                    BBUtils.compareStrings(that.mUrl, mUrl) &&
                    BBUtils.compareStrings(that.mHttpResquestName, mHttpResquestName) &&
                    BBUtils.compareStrings(that.mResponseFilePath, mResponseFilePath) &&
                    that.mMixedDataHolderList.equals(mMixedDataHolderList) &&
                    that.mFormDataHolderList.equals(mFormDataHolderList) &&
                    isEquals(that.mRequestBody, mRequestBody);
            } // @formatter:on
        }
        return isEqual;
    }

    private boolean isEquals(Object o1, Object o2)
    {
        // Two nulls count as equal and one null alone does not; otherwise the first object's own
        // equals decides.
        return (o1 == null && o2 == null) || (o1 != null && o1.equals(o2));
    }

    @Override
    public int hashCode()
    {
        // Hashing only mUrl keeps equal requests hashing alike, because equality requires matching
        // URLs; a null URL hashes to 0.
        return mUrl == null ? 0 : mUrl.hashCode();
    }
}
