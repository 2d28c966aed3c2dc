/*
 * Holds the pieces of one API request (headers, query, path and form-data parameters, body, etag
 * and an optional response file path) and provides a self-typed builder for assembling them.
 * Subclass builders pass their own type as T and return themselves from getThis(), so every add or
 * set call returns the subclass type and chains keep access to its extra methods. build() passes
 * the builder's collections themselves, not copies, so changes made on the builder after build()
 * also show up in the built object.
 */
package com.adobe.dcapilibrary.dcapi.model;

import com.adobe.libs.dcnetworkingandroid.DCMultipartHolder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DCRequestInit {

    // Map of all the headers
    private Map<String, String> mHeadersMap;

    // Map of all the query parameters
    private Map<String, Object> mQueryParameters;

    // Map of all the path parameters
    private Map<String, Object> mPathParameters;

    // List of all the form data parameters
    private List<DCMultipartHolder.MultipartFormDataHolder> mFormDataParameters;

    // Request body
    private String mBody;

    // etag string
    private String mEtag;

    // Particular path where the response is saved
    protected String mResponseFilePath;

    /**
     * Protected, so only build() and subclasses create instances; it never sets mResponseFilePath,
     * which stays null unless a subclass constructor assigns it.
     */
    protected DCRequestInit(Map<String, String> headersMap, Map<String, Object> queryParameters,
                            Map<String, Object> pathParameters,
                            List<DCMultipartHolder.MultipartFormDataHolder> formDataParameters, String body,
                            String etag) {
        this.mHeadersMap = headersMap;
        this.mQueryParameters = queryParameters;
        this.mPathParameters = pathParameters;
        this.mFormDataParameters = formDataParameters;
        this.mBody = body;
        this.mEtag = etag;
    }

    public Map<String, String> getHeadersMap() {
        return mHeadersMap;
    }

    public Map<String, Object> getQueryParameters() {
        return mQueryParameters;
    }

    public Map<String, Object> getPathParameters() {
        return mPathParameters;
    }

    public List<DCMultipartHolder.MultipartFormDataHolder> getFormDataParameters() {
        return mFormDataParameters;
    }

    public String getBody() {
        return mBody;
    }

    public String getEtag() {
        return mEtag;
    }

    public String getResponseFilePath() {
        return mResponseFilePath;
    }

    public static abstract class DCRequestInitBuilder<T extends DCRequestInitBuilder<T>> {

        // To convert object to string
        private final Gson mGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

        // Map of all the headers
        protected Map<String, String> mHeadersMap = new HashMap<>();

        // Map of all the query parameters
        protected Map<String, Object> mQueryParameters = new HashMap<>();

        // Map of all the path parameters
        protected Map<String, Object> mPathParameters = new HashMap<>();

        // List of all the form data parameters
        protected List<DCMultipartHolder.MultipartFormDataHolder> mFormDataParameters = new ArrayList<>();

        // Request body
        protected String mBody;

        // etag string
        protected String mEtag;

        public abstract T getThis();

        public DCRequestInit build() {
            return new DCRequestInit(mHeadersMap, mQueryParameters, mPathParameters, mFormDataParameters,
                    mBody, mEtag);
        }

        /**
         * Uses HashMap put, so a repeated header name replaces the earlier value, e.g.
         * addHeader("Accept", "a") then addHeader("Accept", "b") leaves only "b".
         */
        public T addHeader(String headerName, String headerValue) {
            mHeadersMap.put(headerName, headerValue);
            return getThis();
        }

        public T addQueryParameters(String name, Object queryParameter) {
            mQueryParameters.put(name, queryParameter);
            return getThis();
        }

        public T addPathParameters(String name, Object pathParameter) {
            mPathParameters.put(name, pathParameter);
            return getThis();
        }

        /**
         * Form data is a list, so entries keep insertion order and duplicates are kept.
         */
        public T addFormDataParameters(DCMultipartHolder.MultipartFormDataHolder formDataParameters) {
            mFormDataParameters.add(formDataParameters);
            return getThis();
        }

        public T setBody(String body) {
            mBody = body;
            return getThis();
        }

        /**
         * Goes through addHeader, so it overrides any Accept header set earlier;
         * addContentTypeHeader works the same way for Content-Type.
         */
        public T addAcceptHeader(String version) {
            addHeader("Accept", version);
            return getThis();
        }

        public T addContentTypeHeader(String version) {
            addHeader("Content-Type", version);
            return getThis();
        }

        /**
         * Stored as a field rather than a header; the built request exposes it through getEtag().
         */
        public T addETag(String eTag) {
            mEtag = eTag;
            return getThis();
        }

        protected String convertToString(Object object) {
            return mGson.toJson(object);
        }
    }
}
