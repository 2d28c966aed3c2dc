/*
 * Extends the generic request description with a file path for saving a download's response. Its
 * builder collects the path alongside the inherited headers, parameters, body and etag, and
 * build() hands them all to the private constructor, which stores the path in the inherited
 * protected field.
 */
package com.adobe.dcapilibrary.dcapi.model;

import com.adobe.libs.dcnetworkingandroid.DCMultipartHolder;

import java.util.List;
import java.util.Map;

public class DCDownloadRequestInit extends DCRequestInit {


    private DCDownloadRequestInit(Map<String, String> headersMap,
                                  Map<String, Object> queryParameters, Map<String, Object> pathParameters,
                                  List<DCMultipartHolder.MultipartFormDataHolder> formDataParameters, String body,
                                  String etag, String responseFilePath) {
        super(headersMap, queryParameters, pathParameters, formDataParameters, body, etag);
        mResponseFilePath = responseFilePath;
    }

    public static abstract class DCDownloadRequestInitBuilder<T extends DCDownloadRequestInitBuilder<T>> extends
            DCRequestInit.DCRequestInitBuilder<T> {
        // Response path to save the file after download
        private String mResponseFilePath;

        /**
         * Overrides the base build() so chained builder calls yield a DCDownloadRequestInit rather
         * than a plain DCRequestInit.
         */
        @Override
        public DCDownloadRequestInit build() {
            return new DCDownloadRequestInit(mHeadersMap, mQueryParameters, mPathParameters,
                    mFormDataParameters, mBody, mEtag, mResponseFilePath);
        }

        /**
         * Last call wins; if never called, the built request's getResponseFilePath() returns null.
         */
        public T addResponseFilePath(String responseFilePath) {
            mResponseFilePath = responseFilePath;
            return getThis();
        }
    }
}
