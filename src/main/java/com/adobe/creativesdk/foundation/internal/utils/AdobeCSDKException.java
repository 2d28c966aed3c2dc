package com.adobe.creativesdk.foundation.internal.utils;

import com.adobe.creativesdk.foundation.internal.net.AdobeNetworkHttpResponse;

import java.util.HashMap;

/**
 * <h1>AdobeCSDKException</h1>
 * <p/>
 * base exception of the CSDK
 *
 */

public abstract class AdobeCSDKException extends Exception
{

    /**
     * Neither constructor sets this, so it stays null until setResponse is called.
     */
    protected AdobeNetworkHttpResponse response;
    /**
     * Kept by reference with no copy, and may be null. AdobeCipherException always passes null
     * here.
     */
    protected HashMap<String, Object> _data;

    /**
     * constructor with custom data
     *
     * @param data Hash Map of custom data to store for the exception
     */


    public AdobeCSDKException(HashMap<String, Object> data)
    {
        super();
        _data = data;

    }

    public AdobeCSDKException(HashMap<String, Object> data, Exception exceptionToWrap)
    {
        super(exceptionToWrap);
        _data = data;
    }


    public HashMap<String, Object> getData()
    {
        return _data;
    }

    public void setResponse(AdobeNetworkHttpResponse response)
    {
        this.response = response;
    }

    public AdobeNetworkHttpResponse getResponse()
    {
        return this.response;
    }


    abstract public String getDescription();

    // Error Dictionary Keys
    public static final String AdobeErrorOtherErrorsKey = "AdobeErrorOtherErrorsKey";
    public static final String AdobeErrorPathKey = "AdobeErrorPathKey";
}
