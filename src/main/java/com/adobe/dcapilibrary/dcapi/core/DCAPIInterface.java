package com.adobe.dcapilibrary.dcapi.core;

import com.adobe.dcapilibrary.dcapi.DCAPIProgressHandler;
import com.adobe.dcapilibrary.dcapi.DCAPIResponseHandler;
import com.adobe.dcapilibrary.dcapi.model.DCAPIBaseResponse;
import com.adobe.dcapilibrary.dcapi.model.DCRequestInit;
import com.adobe.libs.dcnetworkingandroid.ServiceThrottledException;

import java.io.IOException;

/**
 *  Defines methods to fire a request for making a DC API call.
 */
public interface DCAPIInterface<E extends DCAPIBaseResponse, T extends DCAPIResponseHandler<E>, R extends DCRequestInit.DCRequestInitBuilder> {
    /**
     * Method used to asynchronously fire a request for making a DC API call
     * */
    void call(T apiResponseHandler, R requestInitBuilder, DCAPIProgressHandler progressHandler);

    /**
     * Method used to synchronously fire a request for making a DC API call
     * */
    E callSync(R requestInitBuilder, DCAPIProgressHandler progressHandler) throws IOException, ServiceThrottledException;

    /**
     * Method used to cancel a fired request which is not yet completed.
     * */
    void cancelCall();
}
