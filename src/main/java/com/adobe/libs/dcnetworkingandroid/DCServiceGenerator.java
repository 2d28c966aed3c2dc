/*
 * Builds Retrofit service proxies on OkHttp clients, each derived by newBuilder from one shared
 * static client, so they share its connection pool and dispatcher. Timeouts are set in seconds,
 * with negative values replaced by defaults, and retry on connection failure is set from the
 * caller. A network interceptor reads and removes the call-id header that DCRestClient adds, logs
 * each exchange, and wraps the response body in DCResponseBody so that reads report progress.
 * Pre-RC builds may add body-level logging, and cache policy 1 removes the cache.
 */
package com.adobe.libs.dcnetworkingandroid;

import com.adobe.libs.buildingblocks.config.BBConfig;
import com.adobe.libs.buildingblocks.utils.BBLogUtils;
import com.adobe.libs.dcnetworkingandroid.DCResponseBody.DCProgressCallbacks;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

public final class DCServiceGenerator {

  /**
   * Internal header name; the interceptor strips it before the request goes to the network, so
   * servers never receive it.
   */
  public static final String CALL_IDENTIFIER = "dcnetworking_callId";
  private static OkHttpClient sOkHttpClient = new OkHttpClient();

  public static <S> S createService(Class<S> serviceClass,
      String baseUrl, int cachePolicy, DCProgressCallbacks progressCallback) {

    // Uses a 10-second connect timeout, 120-second read/write timeouts, no retry, and leaves
    // logging enabled, subject to the pre-RC check.
    return DCServiceGenerator.createService(serviceClass, baseUrl, 10, 120, false, cachePolicy, false, progressCallback);
  }

  public static <S> S createService(Class<S> serviceClass,
                                    String baseUrl, int timeOut, int readWriteTimeout, boolean retryOnConnectionFailure, int cachePolicy, boolean shouldDisableHttpLoggingInterceptor, DCProgressCallbacks progressCallback) {
    Retrofit.Builder builder =
        new Retrofit.Builder()
            .baseUrl(baseUrl);

    builder.client(getOkHttpClient(timeOut, readWriteTimeout, retryOnConnectionFailure, cachePolicy, shouldDisableHttpLoggingInterceptor, progressCallback));

    Retrofit retrofit = builder.build();
    return retrofit.create(serviceClass);

  }

  private static OkHttpClient getOkHttpClient(int timeOut, int readWriteTimeout, boolean retryOnConnectionFailure,
                                              int cachePolicy, boolean shouldDisableHttpLoggingInterceptor, DCProgressCallbacks progressCallback) {

    OkHttpClient.Builder httpClient = DCServiceGenerator.getOkHttpClientBuilder(timeOut, readWriteTimeout, retryOnConnectionFailure,
        cachePolicy, progressCallback);

    // Logging is added only when the build config reports pre-RC and the caller has not disabled
    // it.
    if (BBConfig.isPreRC() && !shouldDisableHttpLoggingInterceptor) {
      HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor()
              .setLevel(HttpLoggingInterceptor.Level.BODY);

      if(!httpClient.interceptors().contains(httpLoggingInterceptor)) {
        httpClient.addInterceptor(httpLoggingInterceptor);
      }
    }

    return httpClient.build();
  }

  private static OkHttpClient.Builder getOkHttpClientBuilder(int connectTimeOut, int readWriteTimeout, boolean retryOnConnectionFailure,
                                                             int cachePolicy, final DCProgressCallbacks progressCallback) {

    OkHttpClient.Builder httpClient = sOkHttpClient.newBuilder();

    // A negative value becomes 10 seconds, for example -1 gives 10; zero passes through, which
    // OkHttp treats as no timeout.
    long cTimeInMilliSecs = connectTimeOut < 0 ? 10 : connectTimeOut;
    try {
      httpClient.connectTimeout(cTimeInMilliSecs, TimeUnit.SECONDS);
    } catch (Exception e) {
      // Falls back to 10 seconds if the builder rejects the value.
      httpClient.connectTimeout(10, TimeUnit.SECONDS);
    }

    // Read and write timeouts follow the same rule: a negative value becomes 120 seconds, and a
    // rejected value also falls back to 120.
    int rwTimeOut = readWriteTimeout < 0 ? 120 : readWriteTimeout;
    try {
      httpClient.writeTimeout(rwTimeOut, TimeUnit.SECONDS);
      httpClient.readTimeout(readWriteTimeout < 0 ? 120 : readWriteTimeout, TimeUnit.SECONDS);
    } catch (Exception e) {
      httpClient.writeTimeout(120, TimeUnit.SECONDS);
      httpClient.readTimeout(120, TimeUnit.SECONDS);
    }
    
    httpClient.retryOnConnectionFailure(retryOnConnectionFailure);
    
    // Strips the internal call id header and wraps the body for progress reporting
    httpClient.addNetworkInterceptor(new Interceptor() {
      @Override
      public Response intercept(Interceptor.Chain chain) throws IOException {

        Request request = chain.request();

        Long currentTaskId = null;
        String callIdStr = request.headers().get(CALL_IDENTIFIER);
        // Without the header the request is still sent and logged, but its body is not wrapped, so
        // no progress is reported.
        if(callIdStr != null) {
          // A header value that is not numeric makes parseLong throw NumberFormatException out of
          // the interceptor.
          currentTaskId = Long.parseLong(callIdStr);
        }

        request = request.newBuilder().removeHeader(CALL_IDENTIFIER).build();

        Response response = chain.proceed(request);
        
        // Logs a line such as "POST;<url>;201" under the automation tag for every exchange.
        BBLogUtils.logWithTag("Network_Automation", request.method() + ";" + request.url() + ";" + response.code());
        
        if (currentTaskId != null) {
          // Wrapping here means progress is reported as the caller reads the body, not while
          // OkHttp receives the headers.
          response = response.newBuilder()
                  .body(new DCResponseBody(response.body(), progressCallback, currentTaskId))
                  .build();
        }

        return response;
      }
    });
    
    // Any other value leaves the cache setting inherited from the shared default client.
    if(cachePolicy == 1) {
      httpClient.cache(null);
    }

    return httpClient;

  }
  
  
}
