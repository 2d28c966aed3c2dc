/*
 * Gson model of one operation in the discovery document. Only httpMethod, uri, the resource
 * parameter and the URI parameters have getters. The accept, contentType and formDataParameters
 * fields are public and read directly. The two nested classes hold the parameter shapes.
 */
package com.adobe.dcapilibrary.dcapi.model.discovery.discover;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;
import java.util.List;

/** One operation of the discovery document: method, URI template, media-type keys and parameters. */
public class DCAPIObject {
    @SerializedName("http_method")
    private String httpMethod;

    /**
     * LinkedHashMap keeps the key order of the JSON object, so iterating it sees the media-type
     * keys in the order the server listed them.
     */
    @SerializedName("accept")
    public LinkedHashMap<String, String> accept;

    @SerializedName("content_type")
    public LinkedHashMap<String, String> contentType;

    @SerializedName("uri")
    public String uri;

    @SerializedName("resource_parameter")
    private ResourceParameter resourceParameter;

    @SerializedName("uri_parameters")
    private List<UriParameter> uriParameters;

    @SerializedName("form_data_parameters")
    public List<DCFormDataParameter> formDataParameters;

    public String getHttpMethod() {
        return httpMethod;
    }

    public String getUri() {
        return uri;
    }

    public ResourceParameter getResourceParameter() {
        return resourceParameter;
    }

    public List<UriParameter> getUriParameters() {
        return uriParameters;
    }

    public static class ResourceParameter {
        @SerializedName("name")
        public String name;

        /**
         * Named defaultValue because default is a Java keyword; the JSON key stays default.
         */
        @SerializedName("default")
        public String defaultValue;
    }

    public static class UriParameter {
        @SerializedName("name")
        public String name;
    }
}
