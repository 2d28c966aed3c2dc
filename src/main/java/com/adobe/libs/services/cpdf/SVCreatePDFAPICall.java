/*
 * Describes one CreatePDF API call (base URI type, HTTP method, whether an access token is needed,
 * and authorization headers) and turns it into an Apache HttpClient request on demand.
 * getHttpRequest resolves the base URI through the SVCreatePDFAPI singleton on each call. It
 * builds a new request object every time, carrying the client ID, the User-Agent and the stored
 * authorization headers.
 */
package com.adobe.libs.services.cpdf;

import com.adobe.libs.services.content.SVContext;
import com.adobe.libs.services.utils.SVConstants;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;

public class SVCreatePDFAPICall {

    private SVCreatePDFAPI.BASE_URI_TYPE mBaseURIType;
    private SVConstants.HTTP_METHOD_TYPE mHttpMethodType;
    /**
     * Copied in the constructor, so later changes to the caller's list do not affect built
     * requests.
     */
    private List<NameValuePair> mAuthorizationHeaders;
    private boolean mRequiresAccessToken;

    /**
     * A null authorizationHeaders list fails at the copy, because ArrayList's copy constructor
     * does not accept null.
     */
    public SVCreatePDFAPICall(SVCreatePDFAPI.BASE_URI_TYPE baseURIType, SVConstants.HTTP_METHOD_TYPE httpMethodType,
                              boolean requiresAccessToken, List<NameValuePair> authorizationHeaders) {

        // pre-condition
        // httpMethod cannot be null
        // baseURLType cannot be null
        mAuthorizationHeaders = new ArrayList<NameValuePair>(authorizationHeaders);

        mBaseURIType = baseURIType;
        mHttpMethodType = httpMethodType;
        mRequiresAccessToken = requiresAccessToken;
    }

    /**
     * The method type picks the request class, then the fixed headers are added. Authorization
     * headers use setHeader, which replaces existing headers of the same name. So a later pair in
     * the list overrides an earlier one with that name, and any pair can override the client ID or
     * User-Agent.
     */
    public HttpRequestBase getHttpRequest() {
        HttpRequestBase httpRequest = null;

        String baseURI = SVCreatePDFAPI.getInstance().getBaseURI(mBaseURIType);
        switch (mHttpMethodType) {
            case GET:
                httpRequest = new HttpGet(baseURI);
                break;
            case POST:
                httpRequest = new HttpPost(baseURI);
                break;
            case PUT:
                httpRequest = new HttpPut(baseURI);
                break;
            case DELETE:
                httpRequest = new HttpDelete(baseURI);
                break;
        }

        // add api-client-id in all requests
        String apiClientId = SVContext.getServerApiClientId();
        httpRequest.addHeader("x-api-client-id", apiClientId);

        // add User-Agent in all requests
        String userAgent = SVContext.getServerApiUserAgent();
        httpRequest.addHeader("User-Agent", userAgent);

        // add Authorization headers
        int numOfHeaders = mAuthorizationHeaders.size();
        for (int j = 0; j < numOfHeaders; j++) {
            NameValuePair authorizationHeader = mAuthorizationHeaders.get(j);
            httpRequest.setHeader(authorizationHeader.getName(), authorizationHeader.getValue());
        }
        return httpRequest;
    }

    public SVConstants.HTTP_METHOD_TYPE getMethodType() {
        return mHttpMethodType;
    }

    public boolean requiresAcessToken() {
        return mRequiresAccessToken;
    }
}
