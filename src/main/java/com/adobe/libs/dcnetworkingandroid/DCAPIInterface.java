/*
 * Declares a Retrofit service in which each method maps one HTTP verb to a request against a
 * complete URL given per call through @Url, so no fixed path is bound here. Each method also takes
 * a header map that applies to that single request. Retrofit generates the implementation at
 * runtime, and every method returns an unexecuted Call that the caller must run.
 */
package com.adobe.libs.dcnetworkingandroid;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.OPTIONS;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface DCAPIInterface {
    @GET
    Call<ResponseBody> get(@Url final String url,
                           @HeaderMap final Map<String, String> headersMap);

    @Streaming
    @GET
    Call<ResponseBody> getWithStreaming(@Url final String url,
                                        @HeaderMap final Map<String, String> headersMap);

    @POST
    Call<ResponseBody> post(@Url final String url,
                            @Body final RequestBody requestBody,
                            @HeaderMap final Map<String, String> headersMap);

    /**
     * Each MultipartBody.Part in the list becomes one part of the multipart request body, and
     * Retrofit's multipart support supplies the boundary.
     */
    @Multipart
    @POST
    Call<ResponseBody> postWithMultipart(@Url final String url,
                                         @HeaderMap final Map<String, String> headersMap,
                                         @Part final List<MultipartBody.Part> parts);

    @PUT
    Call<ResponseBody> put(@Url final String url,
                           @Body final RequestBody requestBody,
                           @HeaderMap final Map<String, String> headersMap);

    @Multipart
    @PUT
    Call<ResponseBody> putWithMultipart(@Url final String url,
                                        @HeaderMap final Map<String, String> headersMap,
                                        @Part final List<MultipartBody.Part> parts);

    @DELETE
    Call<ResponseBody> delete(@Url final String url,
                              @HeaderMap final Map<String, String> headersMap);

    /**
     * A HEAD response carries no body, so the call yields Void and only the status and headers are
     * meaningful.
     */
    @HEAD
    Call<Void> head(@Url final String url,
                    @HeaderMap final Map<String, String> headersMap);

    @OPTIONS
    Call<ResponseBody> options(@Url final String url,
                               @HeaderMap final Map<String, String> headersMap);

    @PATCH
    Call<ResponseBody> patch(@Url final String url,
                             @Body final RequestBody requestBody,
                             @HeaderMap final Map<String, String> headersMap);

}
