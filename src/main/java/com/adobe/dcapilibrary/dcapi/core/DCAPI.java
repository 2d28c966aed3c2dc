package com.adobe.dcapilibrary.dcapi.core;

import com.adobe.dcapilibrary.dcapi.DCAPIProgressHandler;
import com.adobe.dcapilibrary.dcapi.DCAPIResponseHandler;
import com.adobe.dcapilibrary.dcapi.DCError;
import com.adobe.dcapilibrary.dcapi.client.DCAPIClient;
import com.adobe.dcapilibrary.dcapi.model.DCAPIBaseResponse;
import com.adobe.dcapilibrary.dcapi.model.DCRequestInit;
import com.adobe.dcapilibrary.dcapi.model.discovery.discover.DCAPIDiscoveryResponse;
import com.adobe.dcapilibrary.dcapi.model.discovery.discover.DCAPIObject;
import com.adobe.dcapilibrary.dcapi.model.discovery.discover.DCFormDataParameter;
import com.adobe.dcapilibrary.dcapi.repository.DCAPIRepository;
import com.adobe.dcapilibrary.dcapi.repository.DCAPIRepositoryInterface;
import com.adobe.libs.buildingblocks.utils.BBLogUtils;
import com.adobe.libs.dcnetworkingandroid.DCHTTPError;
import com.adobe.libs.dcnetworkingandroid.DCJavaHTTPSession;
import com.adobe.libs.dcnetworkingandroid.DCMultipartHolder;
import com.adobe.libs.dcnetworkingandroid.DCRequest;
import com.adobe.libs.dcnetworkingandroid.DCRestClient;
import com.adobe.libs.dcnetworkingandroid.ServiceThrottledException;
import com.damnhandy.uri.template.UriTemplate;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * <p> DCAPI is an abstract class which implements DCAPIInterface, which contains definitions for calling a DC API
 * asynchronously as well as synchronously.
 * <p> DCAPI.call( ) handles all the details to create a request as required and fires the request to call a DC API.
 * <p> First a Discovery call is fired to get the Metadata. A DiscoveryResponse is received which has the required Request metadata.
 * Using the DiscoveryResponse and the DCRequestInit Object, DCAPI creates a DCRequest Object which is used to fire the HTTP request
 * */
public abstract class DCAPI<E extends DCAPIBaseResponse, T extends DCAPIResponseHandler<E>, R extends DCRequestInit.DCRequestInitBuilder> implements DCAPIInterface<E, T, R> {

    /**
     * Sent on every request, with the client id as its value.
     */
    private final static String X_API_APP_INFO_HEADER = "x-api-app-info";

    protected DCJavaHTTPSession.DCCallContext mDCCallContext;
    protected DCAPIClient.DCAPIClientInterface mDCAPIClientInterface;
    protected DCAuthorizationRestClient mDCAuthorizationRestClient;
    /**
     * Kept because E is erased at runtime; Gson parsing and reflective instantiation both need the
     * class.
     */
    private Class<E> mClassE;

    public DCAPI(DCAPIClient.DCAPIClientInterface dcapiInterface, DCAuthorizationRestClient dcAuthorizationRestClient, Class<E> classE){
        mClassE = classE;
        mDCAPIClientInterface = dcapiInterface;
        mDCAuthorizationRestClient = dcAuthorizationRestClient;
    }

    /**
     * Method used to asynchronously call a discover API call.
     * First a discovery API call to populate request metadata.
     * Gets a DiscoveryResponse object with metadata to make a DC API call.
     * Using the DiscoveryResponse, DCAPI creates a DCRequest object which is further used to fire a HTTP request to call a DC API
     * */
    @Override
    public void call(final T apiResponseHandler, final R requestInitBuilder, final DCAPIProgressHandler progressHandler){
        // A new repository is made per call; a discovery failure reaches
        // apiResponseHandler.onError and no request is built.
        getDcApiRepository().fetchResponse(mDCAPIClientInterface.getContext(), new DCAPIResponseHandler<DCAPIDiscoveryResponse>() {
            @Override
            public void onSuccess(DCAPIDiscoveryResponse dcapiDiscoveryResponse) {
                // Null from getDCRequestObj means the resource or the operation is missing from
                // discovery, which is reported as error 605.
                DCRequest httpRequest;
                //create a DCRequest Object using DCRequestInit Object and the DiscoveryResponse Object
                if((httpRequest = getDCRequestObj(dcapiDiscoveryResponse,requestInitBuilder))!=null) {
                    //execute the DCRequest Object asynchronously to call a DC API
                    execute(apiResponseHandler, httpRequest, new DCRestClient.DCProgressHandler() {
                        @Override
                        public void onRequestProgress(long completed, long total) {
                            // progressHandler may be null; progress events are then dropped.
                            if (progressHandler != null) {
                                progressHandler.onRequestProgress(completed, total);
                            }
                        }

                        @Override
                        public void onResponseProgress(long completed, long total, boolean singlePage) {
                            if (progressHandler != null) {
                                progressHandler.onResponseProgress(completed, total, singlePage);
                            }
                        }
                    });
                }
                else {
                    // 605 matches the code callSync puts in its unsuccessful response for the same
                    // case.
                    apiResponseHandler.onError(new DCError(605, "Operation  not found in discovery response"));
                }

            }

            @Override
            public void onError(DCError error) {
                apiResponseHandler.onError(error);
            }
        });
    }

    /**
     * Method used to synchronously call a discover API call.
     * First a discovery API call to populate request metadata.
     * Gets a DiscoveryResponse object with metadata to make a DC API call.
     * Using the DiscoveryResponse, DCAPI creates a DCRequest object which is further used to fire a HTTP request to call a DC API
     * */
    @Override
    public E callSync(R requestInitBuilder, final DCAPIProgressHandler progressHandler) throws IOException, ServiceThrottledException {
        E responseObject = null;
        //fetch metadata through a discovery call
        DCAPIRepositoryInterface<DCAPIDiscoveryResponse> dcapiRepositoryInterface = getDcApiRepository();
        DCAPIDiscoveryResponse dcapiDiscoveryResponse = dcapiRepositoryInterface.fetchResponseSync(mDCAPIClientInterface.getContext());
        //create a DCRequest Object using DCRequestInit Object and the DiscoveryResponse Object
        DCRequest httpRequest;
        // Same null check as call(); a missing operation does not throw here.
        if((httpRequest = getDCRequestObj(dcapiDiscoveryResponse,requestInitBuilder))!=null) {
            //execute the DCRequest Object synchronously to call a DC API
            Response<ResponseBody> response = mDCAuthorizationRestClient.invokeRequestSynchronously(httpRequest, null, isMultipartRequest(httpRequest), new DCRestClient.DCProgressHandler() {
                @Override
                public void onRequestProgress(long completed, long total) {
                    if (progressHandler != null) {
                        progressHandler.onRequestProgress(completed, total);
                    }
                }

                @Override
                public void onResponseProgress(long completed, long total, boolean singlePage) {
                    if (progressHandler != null) {
                        progressHandler.onResponseProgress(completed, total, singlePage);
                    }
                }
            });
            // Non-2xx responses do not throw; convertToE returns them with isSuccessful false and
            // the error body attached.
            responseObject = convertToE(response);
        }
        else {
            // The caller gets an unsuccessful E with code 605, built through E's no-arg
            // constructor.
            responseObject = newInstanceOfE();
            responseObject.setSuccessful(false);
            responseObject.setResponseCode(605);
            responseObject.setResponseMessage("Operation  not found in discovery response");
        }
        return responseObject;
    }

    /**
     * E needs an accessible no-arg constructor; reflection failures are rethrown as IOException so
     * they fit callSync's throws clause.
     */
    private E newInstanceOfE() throws IOException {
        E responseObject;
        try {
            responseObject = mClassE.newInstance();
        } catch (InstantiationException e) {
            BBLogUtils.logWithTag("DCAPILibraryTag", "instantiation of type E failed");
            throw new IOException("instantiation of type E failed");
        } catch (IllegalAccessException e) {
            BBLogUtils.logWithTag("DCAPILibraryTag", "illegal access");
            throw new IOException("illegal access");
        }
        return responseObject;
    }

    /**
     * cancel the HTTP call
     * */
    @Override
    public void cancelCall() {
        // Null until a request has been created; only the most recently created request can be
        // cancelled.
        if(mDCCallContext!=null) {
            mDCAuthorizationRestClient.cancelCall(mDCCallContext);
        }
    }

    /**
     * Using a DiscoveryResponse and a DCRequestInit Object, creates a DCRequest Object.
     * */
    private DCRequest getDCRequestObj(DCAPIDiscoveryResponse dcAPIDiscoveryResponse, R requestInitBuilder){
        // Order matters: the app info header must be on the builder before build(), Accept and
        // Content-Type keys are resolved after build() so they see the headers the builder set,
        // and resource defaults are added to the templates map before the URI is expanded.
        DCRequestInit dcRequestInit;
        DCAPIObject dcapiRequest;
        DCRequest dcRequest = null;
        //fetch request metadata corresponding to the requested API call.
        //If metadata not found, return null
        if((dcapiRequest = getDCAPIRequestObject(dcAPIDiscoveryResponse))!=null) {
            //add x-api-app-info header in every call
            addXApiAppInfoHeader(requestInitBuilder);
            //add request specific values in the data structure DCRequestInitBuilder Object.
            dcRequestInit = requestInitBuilder.build();
            //add the resourceParameter in request if its values is provided in the RequestInit.
            addResourceParameter(dcAPIDiscoveryResponse.getTemplates(), dcapiRequest.getResourceParameter());
            //if Accept header is provided, add it in request
            addAcceptHeader(dcapiRequest.accept, dcRequestInit);
            //if contentType header is provided, add it in the request.
            addContentTypeHeader(dcapiRequest.contentType, dcRequestInit);
            //if content Type is provided, update the value of that particular contentType header in each part data.
            addContentTypeHeaderInFormDataParameters(dcapiRequest.formDataParameters, dcRequestInit.getFormDataParameters());
            //using the Request Uri and specific path parameters provided in the DCRequestInitBuilder Object, construct the request Uri
            String requestUri = expandUri(dcAPIDiscoveryResponse.getTemplates(), dcapiRequest.getUri(), dcRequestInit.getPathParameters(), dcRequestInit.getQueryParameters());
            // Also records the call context that cancelCall uses.
            dcRequest = createDCRequest(dcRequestInit, requestUri, dcapiRequest.getHttpMethod());
        }
        return dcRequest;
    }

    private void addXApiAppInfoHeader(R requestInitBuilder){
        requestInitBuilder.addHeader(X_API_APP_INFO_HEADER, mDCAPIClientInterface.getClientId());
    }

    /**
     if contentType is provided, update its header value in each part in the multipart request.
     */
    private void addContentTypeHeaderInFormDataParameters(List<DCFormDataParameter> formDataParameterList, List<DCMultipartHolder.MultipartFormDataHolder> multipartFormDataHolderList) {
        // Does nothing unless both lists are non-empty.
        if(formDataParameterList != null && !formDataParameterList.isEmpty() && multipartFormDataHolderList != null && !multipartFormDataHolderList.isEmpty()) {
            for (DCMultipartHolder.MultipartFormDataHolder multipartFormDataHolder: multipartFormDataHolderList) {
                // A part's content type holds a key into the matching parameter's contentType map,
                // not a media type.
                String key = multipartFormDataHolder.getContentType();
                if (key != null) {
                    String value = null;
                    for (DCFormDataParameter formDataParameter : formDataParameterList) {
                        // Parts match parameters by name; the first match with a contentType map
                        // decides, even when that map lacks the key.
                        if (formDataParameter.getContentType() != null && formDataParameter.getName().equals(multipartFormDataHolder.getPartName())) {
                            value = formDataParameter.getContentType().get(key);
                            break;
                        }
                    }
                    // If the key is unknown, the part keeps the key as its content type.
                    if (value != null) {
                        multipartFormDataHolder.setContentType(value);
                    } else {
                        //invalid key
                        BBLogUtils.logWithTag("DCAPILibraryTag", "invalid part content type header key");
                    }
                }
            }
        }
    }

    /**
     * if contentType is provided, update its header value in the HTTP request.
     */
    private void addContentTypeHeader(LinkedHashMap<String, String> contentTypeList,DCRequestInit dcRequestInit) {
        // A null or empty discovery map leaves the header as the builder set it.
        if (contentTypeList != null && !contentTypeList.isEmpty()) {
            String value = null;
            //add contentType header only in single part requests.
            if(dcRequestInit.getFormDataParameters().isEmpty()) {
                // Reached only for requests without form data parts. A known key is replaced by
                // its value, an unknown key is sent as is, and with no header the first discovery
                // entry is used.
                if (dcRequestInit.getHeadersMap().containsKey("Content-Type")) {
                    String key = dcRequestInit.getHeadersMap().get("Content-Type");
                    if ((value = contentTypeList.get(key)) != null) {
                        dcRequestInit.getHeadersMap().put("Content-Type", value);
                    } else {
                        //invalid key
                        BBLogUtils.logWithTag("DCAPILibraryTag", "invalid content type header key");
                    }
                } else {
                    //add the first element value of contentType header in the list
                    addFirstTypeHeader("Content-Type", contentTypeList, dcRequestInit);
                }
            }
        }
    }

    /**
     * Fetch DCAPIObject corresponding to the provided resource and operation in the discovery response
     * */
    private DCAPIObject getDCAPIRequestObject(DCAPIDiscoveryResponse dcAPIDiscoveryResponse){
        // Returns null, after logging, when either the resource or the operation is missing.
        LinkedTreeMap<String,DCAPIObject> operations;
        DCAPIObject dcapiObject = null;
        //check if the resource is available in discovery response
        if(dcAPIDiscoveryResponse.getResources().containsKey(getResource())){
            operations = dcAPIDiscoveryResponse.getResources().get(getResource());
            //check if the operation is available in that resource operations
            if(operations.containsKey(getOperation())) {
                dcapiObject = operations.get(getOperation());
            }else {
                BBLogUtils.logWithTag("DCAPILibraryTag", "operation not found in discovery response");
            }
        }else {
            BBLogUtils.logWithTag("DCAPILibraryTag", "resource not found in discovery response");
        }
        return dcapiObject;
    }

    /**
     * if accept header is provided, update its header value in the HTTP request.
     */
    private void addAcceptHeader(LinkedHashMap<String, String> acceptValue, DCRequestInit dcRequestInit) {
        // Same key-to-value scheme as Content-Type: a known Accept key is replaced, an unknown key
        // is sent unchanged, and with no Accept header the first discovery entry is used.
        if(acceptValue != null && !acceptValue.isEmpty() ) {
            String value = null;
            if(dcRequestInit.getHeadersMap().containsKey("Accept")) {
                String key = dcRequestInit.getHeadersMap().get("Accept");
                if ((value = acceptValue.get(key)) != null) {
                    dcRequestInit.getHeadersMap().put("Accept", value);
                } else {
                    //invalid key
                    BBLogUtils.logWithTag("DCAPILibraryTag", "invalid accept header key");
                }
            } else {
                addFirstTypeHeader("Accept", acceptValue, dcRequestInit);
            }
        }
    }

    /**
     * Adds the first value in the HashMap for the header key in the DCRequestInit object.
     */
    private void addFirstTypeHeader(String headerKey, LinkedHashMap<String, String> headerMap,DCRequestInit dcRequestInit){
        // LinkedHashMap iterates in insertion order, so this takes the first entry as parsed; an
        // empty map adds nothing.
        Iterator<String> iterator = headerMap.values().iterator();
        if(iterator.hasNext()){
            String value = iterator.next();
            dcRequestInit.getHeadersMap().put(headerKey, value);
        }
    }

    /**
     * If resource parameters are provided in DCRequestInit Object, set the same in resource parameters HashMap to create the request uri.
     */
    private void addResourceParameter(Map<String, Object> map, DCAPIObject.ResourceParameter resourceParameter){
        // Writes into the discovery templates map itself, and only when the name is unbound. For
        // example, if templates already maps the name to "a" and the default is "b", "a" stays.
        if(resourceParameter != null){
            if(resourceParameter.defaultValue != null && !resourceParameter.defaultValue.isEmpty()) {
                if (!map.containsKey(resourceParameter.name)) {
                    map.put(resourceParameter.name, resourceParameter.defaultValue);
                }
            }
        }
    }

    /**
     * Provides a Discovery Call Repository Object for a DiscoveryResponse
     * */
    private DCAPIRepositoryInterface<DCAPIDiscoveryResponse> getDcApiRepository(){
        return (DCAPIRepositoryInterface) new DCAPIRepository(mDCAPIClientInterface.getEnvironment(), mDCAuthorizationRestClient);
    }

    /**
     * Expand the request uri template defined by the call to finally formulate the exact request url.
     */
    private String expandUri(Map<String, Object> templateValues,String templateStr, Map<String, Object> pathParameters,Map<String, Object> queryParameters){
        //here setting of different values is important so as to not miss any value
        UriTemplate uriTemplate = UriTemplate.fromTemplate(templateStr).set(templateValues).set(pathParameters).set(queryParameters);
        // The set calls above apply in order, and a later value replaces an earlier one with the
        // same name: query parameters override path parameters, which override template values.
        // Variables the template does not name are left out of the URL.
        return uriTemplate.expand();
    }

    /**
     * Creates a DCRequest object with the populated DCRequestInit object, requestUri and the created httpRequestName.
     */
    private DCRequest createDCRequest(DCRequestInit dcRequestInit,String uri, String httpRequestName){
        DCRequest dcRequest = new DCRequest();
        // Saved for cancelCall; each new request replaces the previous context.
        mDCCallContext = dcRequest.getCallContext();
        dcRequest.setUrl(uri);
        dcRequest.setRequestHeaders(dcRequestInit.getHeadersMap());
        dcRequest.setHttpResquestName(httpRequestName);
        // Must follow setRequestHeaders because it writes into the request's header map.
        setETag(dcRequest,dcRequestInit.getEtag());
        setFormDataParameters(dcRequest, dcRequestInit.getFormDataParameters());
        setBody(dcRequest, dcRequestInit.getBody());
        dcRequest.setResponseFilePath(dcRequestInit.getResponseFilePath());
        return dcRequest;
    }

    private void setBody(DCRequest request, String body) {
        // A null or empty body leaves the request without a body.
        if(body != null && !body.isEmpty()) {
            mDCAuthorizationRestClient.setRequestBody(request,body);
        }
    }

    private void setFormDataParameters(DCRequest request, List<DCMultipartHolder.MultipartFormDataHolder> list) {
        if(list != null && !list.isEmpty()){
            mDCAuthorizationRestClient.setFormParameters(request,list);
        }
    }

    private void setETag(DCRequest request, String etag) {
        // Conditional request header; it is skipped when the etag is null or empty.
        if(etag != null && !etag.isEmpty()) {
            request.getRequestHeaders().put("If-None-Match", etag);
        }
    }

    /**
     * Method used to execute a DCRequest Object to further fire a actual HTTP network call.
     */
    protected void execute(final DCAPIResponseHandler<E> apiResponseHandler, DCRequest dcRequest, final DCRestClient.DCProgressHandler progressHandler){
        // The request is treated as multipart exactly when it has form data parts.
        mDCAuthorizationRestClient.invokeRequest(dcRequest,null, isMultipartRequest(dcRequest), new DCRestClient.DCCompletionHandler(){
            @Override
            public void onHttpSuccess() {
                // This success callback has no response, so the handler receives null.
                apiResponseHandler.onSuccess(null);
            }

            @Override
            public void onHttpSuccess(Response<ResponseBody> response, long statusCode,boolean eTag) {
                E responseObject = null;
                try {
                    responseObject = convertToE(response);

                } catch (IOException e) {
                    BBLogUtils.logException("DCAPILibraryTag", e);
                    apiResponseHandler.onError(new DCError(603, "Some error in parsing data."));
                    return;
                }
                apiResponseHandler.onSuccess(responseObject);
            }

            @Override
            public void sendHTTPProgress(long bytesSent, long totalBytes) {

            }

            @Override
            public void onHTTPError(DCHTTPError httpError) {
                // The HTTP status code, message and headers are carried into the DCError.
                apiResponseHandler.onError(new DCError(httpError.getErrorCode(), httpError.getErrorResponseMessage(), httpError.getHeader()));
            }

            @Override
            public void onNetworkFailure() {
                // 600 signals that no network was available.
                apiResponseHandler.onError(new DCError(600, "No Network Available"));
            }

        }, progressHandler);
    }

    /**
     * Convert Response Object to a response Object of type E.
     * */
    private E convertToE(Response<ResponseBody> response) throws IOException {
        E responseObject;
        ResponseBody responseBody = response.body();
        ResponseBody errorBody = response.errorBody();

        String responseBodyStr;
        Gson gson = new Gson();
        if(responseBody != null) {
            // string() consumes the body; it cannot be read a second time.
            responseBodyStr =  responseBody.string();
        }else{
            // A missing body is parsed as "{}" so Gson still produces an instance to hold the
            // status fields set below.
            responseBodyStr =  new JsonObject().toString();
        }
        responseObject = gson.fromJson(responseBodyStr.trim().isEmpty() ? new JsonObject().toString() : responseBodyStr, mClassE);

        // The raw body text is stored only when a body was present.
        if(responseBody != null){
            responseObject.setBody(responseBodyStr);
        }

        responseObject.setHeaders(response.headers());
        responseObject.setResponseCode(response.code());
        responseObject.setResponseMessage(response.message());
        responseObject.setSuccessful(response.isSuccessful());

        // For non-2xx responses the success body is null, so E is built from "{}" and the error
        // text is stored here.
        if(errorBody != null){
            responseObject.setErrorBody(errorBody.string());
        }

        return responseObject;
    }

    private boolean isMultipartRequest(DCRequest request) {
        // Multipart means the form data holder list is non-null and non-empty.
        return (request.getFormDataHolderList() != null && !request.getFormDataHolderList().isEmpty());
    }

    /**
     * An abstract method to fetch a specific resource key for a DC API
     * */
    protected abstract String getResource();

    /**
     * An abstract method to fetch a specific operation key for a DC API
     * */
    protected abstract String getOperation();
}
