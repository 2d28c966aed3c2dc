/*
 * Collects client settings through chained setters, each returning the builder, on top of fixed
 * defaults. createDCRestClient copies them into a DCRestClientModel, which is then passed to the
 * DCRestClient constructor. The defaults are 120 for read/write timeout, 10 for connection
 * timeout, cache policy 1, no retry on connection failure, and the logging interceptor not
 * disabled. The getters expose the same values, except the logging flag, which has no getter.
 */
package com.adobe.libs.dcnetworkingandroid;

public class DCRestClientBuilder {

    public DCRestClientBuilder(String baseUrl) {
        this.mBaseUrl = baseUrl;
    }
    
    public DCRestClientBuilder setReadWriteTimeOut(int miliSecs) {
        this.mReadWriteTimeout = miliSecs;
        return this;
    }
    
    public DCRestClientBuilder setCachePolicy(int cachePolicy) {
        this.mCachePolicy = cachePolicy;
        return this;
    }
    
    public DCRestClientBuilder setConnectionTimeOut(int miliSecs) {
        this.mConnectionTimeOut = miliSecs;
        return this;
    }
    
    public DCRestClientBuilder setXAPIClientID(String clientID) {
        this.mXAPIClientID = clientID;
        return this;
    }
    
    public DCRestClientBuilder setUserAgent(String userAgent) {
        this.mUserAgent = userAgent;
        return this;
    }

    public DCRestClientBuilder setRetryOnConnectionFailure(boolean isRetry) {
        this.mRetryOnConnectionFailure = isRetry;
        return this;
    }

    public DCRestClientBuilder setShouldDisableHttpLoggingInterceptor(boolean shouldDisableHttpLoggingInterceptor) {
        this.mShouldDisableHttpLoggingInterceptor = shouldDisableHttpLoggingInterceptor;
        return this;
    }

    /**
     * Returns a settings model, not a client; passing it to new DCRestClient(model) builds the
     * session from these values.
     */
    public DCRestClientModel createDCRestClient() {
        return new DCRestClientModel(mBaseUrl,
                                     mReadWriteTimeout,
                                     mCachePolicy,
                                     mConnectionTimeOut,
                                     mRetryOnConnectionFailure,
                                     mUserAgent,
                                     mXAPIClientID,
                                     mShouldDisableHttpLoggingInterceptor);
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    public int getReadWriteTimeout() {
        return mReadWriteTimeout;
    }

    public int getCachePolicy() {
        return mCachePolicy;
    }

    public int getConnectionTimeOut() {
        return mConnectionTimeOut;
    }

    public String getUserAgent() {
        return mUserAgent;
    }

    public String getXAPIClientID() {
        return mXAPIClientID;
    }

    public boolean getRetryOnConnectionFailure() {
        return mRetryOnConnectionFailure;
    }

    private String mBaseUrl;
    private int mReadWriteTimeout = 120;
    /**
     * 1 is the value DCServiceGenerator treats as dropping the HTTP cache.
     */
    private int mCachePolicy = 1;
    private int mConnectionTimeOut = 10;
    private String mUserAgent;
    private String mXAPIClientID;
    private boolean mRetryOnConnectionFailure = false;
    /**
     * Defaults to false here, so built models keep the logging interceptor unless a caller
     * disables it.
     */
    private boolean mShouldDisableHttpLoggingInterceptor = false;
}
