/*
 * Describes one remote API call, made up of its base URL category, HTTP verb, whether it needs an
 * access token and its authorization headers, and turns that description into an Apache HttpClient
 * request. getHttpRequest takes a set of base URLs, picks the one for the stored category, builds
 * the request for the stored verb, and then adds client-id, user-agent and authorization headers.
 */
package com.adobe.libs.services.blueheron;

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

public class SVBlueHeronAPICall
{
    private SVBlueHeronAPI.BASE_URI_TYPE mBaseURIType;
    private SVConstants.HTTP_METHOD_TYPE mHttpMethodType;
    private boolean mRequiresAccessToken;
    private List<NameValuePair> mAuthorizationHeaders;

    public SVBlueHeronAPICall(SVBlueHeronAPI.BASE_URI_TYPE baseUriType, SVConstants.HTTP_METHOD_TYPE httpMethodType,
                              boolean requiresAccessToken, List<NameValuePair> authHeaders)
    {
        // Copies the caller's list so later changes to it do not alter this call; a null list
        // throws NullPointerException here.
        mAuthorizationHeaders = new ArrayList<NameValuePair>(authHeaders);
        mBaseURIType = baseUriType;
        mHttpMethodType = httpMethodType;
        mRequiresAccessToken = requiresAccessToken;
    }

    public HttpRequestBase getHttpRequest(SVBlueHeronBaseUriResponse baseURIsResponse)
    {
        HttpRequestBase requestBase = null;
        // The URL is looked up on every call, so the same instance follows whatever base URLs the
        // given response currently holds.
        String requestURL = baseURIsResponse.getURLForAPI(mBaseURIType);

        switch (mHttpMethodType)
        {
            case GET:
                requestBase = new HttpGet(requestURL);
                break;
            case POST:
                requestBase = new HttpPost(requestURL);
                break;
            case PUT:
                requestBase = new HttpPut(requestURL);
                break;
            case DELETE:
                requestBase = new HttpDelete(requestURL);
                break;
            // Any other method type leaves requestBase null, and that null is returned without
            // headers.
            default:
                break;
        }
        if (requestBase != null)
        {
            requestBase.addHeader("x-api-client-id", SVContext.getServerApiClientId());
            requestBase.addHeader("User-Agent", SVContext.getServerApiUserAgent());

            int size = mAuthorizationHeaders.size();
            for (int i=0 ; i < size ; i++)
            {
                NameValuePair nameValuePair = mAuthorizationHeaders.get(i);
                // setHeader replaces any header of the same name that is already present, so an
                // authorization entry named User-Agent or x-api-client-id overrides the value
                // added above rather than duplicating it.
                requestBase.setHeader(nameValuePair.getName(), nameValuePair.getValue());
            }
        }

        return requestBase;
    }

    public SVConstants.HTTP_METHOD_TYPE getMethodType()
    {
        return mHttpMethodType;
    }

    /**
     * Returns the flag given at construction; getHttpRequest does not read it when building the
     * request.
     */
    public boolean requiresAcessToken()
    {
        return mRequiresAccessToken;
    }


}
