/*
 * Holds the settings a DCRestClient builds its session from. Both constructors are
 * package-private, so outside code gets a model through DCRestClientBuilder. The three-argument
 * constructor keeps the field defaults, including a disabled logging interceptor. The full
 * constructor sets every field. Only the base url can change later, through setBaseUrl, which
 * DCRestClient calls before rebuilding its session.
 */
package com.adobe.libs.dcnetworkingandroid;

public class DCRestClientModel {
    private String mBaseUrl;
    private int mReadWriteTimeout = 120;
    private int mCachePolicy = 1;
    private int mConnectionTimeOut = 10;
    private String mUserAgent;
    private String mXAPIClientID;
    private boolean mRetryOnConnectionFailure = false;

    /**
     * Starts as true, the opposite of the builder's default, so models made with the
     * three-argument constructor skip the logging interceptor.
     */
    private boolean mShouldDisableHttpLoggingInterceptor = true;

    DCRestClientModel(String baseUrl, String userAgent, String xAPIClientID) {
        this.mBaseUrl = baseUrl;
        this.mUserAgent = userAgent;
        this.mXAPIClientID = xAPIClientID;
    }
    
    DCRestClientModel(String baseUrl, int readWriteTimeout, int cachePolicy, int connectionTimeOut, boolean retryOnConnectionFailure, String userAgent, String xAPIClientID, boolean shouldDisableHttpLoggingInterceptor) {
        this.mBaseUrl = baseUrl;
        this.mReadWriteTimeout = readWriteTimeout;
        this.mCachePolicy = cachePolicy;
        this.mConnectionTimeOut = connectionTimeOut;
        this.mRetryOnConnectionFailure = retryOnConnectionFailure;
        this.mUserAgent = userAgent;
        this.mXAPIClientID = xAPIClientID;
        this.mShouldDisableHttpLoggingInterceptor = shouldDisableHttpLoggingInterceptor;
    }
    
    public void setBaseUrl(String bUrl) { 
        this.mBaseUrl = bUrl; 
    }
    
    public String getBaseUrl() { 
        return this.mBaseUrl; 
    }
    
    public int getReadWriteTimeout() { 
        return this.mReadWriteTimeout; 
    }
    
    public int getCachePolicy() { 
        return this.mCachePolicy; 
    }
    
    public int getConnectionTimeOut() { 
        return this.mConnectionTimeOut; 
    }
    
    public String getUserAgent() { 
        return this.mUserAgent; 
    }
    
    public String getXAPIClientID() { 
        return this.mXAPIClientID; 
    }

    public boolean getRetryOnConnectionFailure() {
        return this.mRetryOnConnectionFailure;
    }

    public boolean getShouldDisableHttpLoggingInterceptor() { return this.mShouldDisableHttpLoggingInterceptor; }

}
