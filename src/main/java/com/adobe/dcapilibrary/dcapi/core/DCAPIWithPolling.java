/*
 * Wraps a job-submitting API call so that its result is followed by status polling until the job
 * reaches DONE or FAILED. Subclasses supply the request builder type R. The superclass sends the
 * first request and gets back a status response that carries a job URI. In the asynchronous path,
 * progress and errors pass straight to the caller, while a successful submit hands the response to
 * DCAPIPoll together with the caller's handler. In the synchronous path, callSync repeats
 * get-status calls on the calling thread and notifies the optional status monitor after each
 * response.
 */
package com.adobe.dcapilibrary.dcapi.core;

import com.adobe.dcapilibrary.dcapi.DCAPIProgressHandler;
import com.adobe.dcapilibrary.dcapi.DCError;
import com.adobe.dcapilibrary.dcapi.client.DCAPIClient;
import com.adobe.dcapilibrary.dcapi.client.jobs.builder.DCGetJobStatusInitBuilder;
import com.adobe.dcapilibrary.dcapi.core.polling.DCAPIPoll;
import com.adobe.dcapilibrary.dcapi.core.polling.DCAPIProgressMonitor;
import com.adobe.dcapilibrary.dcapi.core.polling.DCAPIStatusMonitor;
import com.adobe.dcapilibrary.dcapi.impl.DCGetStatus;
import com.adobe.dcapilibrary.dcapi.model.DCRequestInit;
import com.adobe.dcapilibrary.dcapi.model.job.getStatusAPIResponse.DCAPIGetStatusResponse;
import com.adobe.dcapilibrary.dcapi.model.job.getStatusAPIResponse.Status;
import com.adobe.libs.buildingblocks.utils.BBLogUtils;
import com.adobe.libs.dcnetworkingandroid.ServiceThrottledException;

import java.io.IOException;

public abstract class DCAPIWithPolling<R extends DCRequestInit.DCRequestInitBuilder> extends
        DCAPI<DCAPIGetStatusResponse, DCAPIProgressMonitor<DCAPIGetStatusResponse>, R> {
    private DCAPIClient.DCAPIClientInterface mClientInterface;
    private DCAuthorizationRestClient mDCAuthorizationRestClient;
    /**
     * Optional. It is null when the two-argument constructor is used, and then synchronous polling
     * reports no intermediate statuses.
     */
    private DCAPIStatusMonitor mDCStatusMonitor;

    public DCAPIWithPolling(DCAPIClient.DCAPIClientInterface clientInterface, DCAuthorizationRestClient dcRestClient, DCAPIStatusMonitor monitor) {
        super(clientInterface, dcRestClient, DCAPIGetStatusResponse.class);
        mClientInterface = clientInterface;
        mDCAuthorizationRestClient = dcRestClient;
        mDCStatusMonitor = monitor;
    }

    public DCAPIWithPolling(DCAPIClient.DCAPIClientInterface clientInterface, DCAuthorizationRestClient dcRestClient) {
        this(clientInterface,dcRestClient, null);
    }


    @Override
    public void call(final DCAPIProgressMonitor<DCAPIGetStatusResponse> apiResponseHandler, R dcapiInitBuilder, DCAPIProgressHandler progressHandler) {
        // The caller's handler is wrapped, and this wrapper never forwards onSuccess itself. The
        // submit response goes to the poller instead.
        super.call(new DCAPIProgressMonitor<DCAPIGetStatusResponse>() {
            @Override
            public void onRequestSubmitted() {
                apiResponseHandler.onRequestSubmitted();
            }

            @Override
            public void onProgressUpdate(Integer value) {
                apiResponseHandler.onProgressUpdate(value);
            }

            @Override
            public void onSuccess(DCAPIGetStatusResponse response) {
                // A fresh DCAPIPoll is created for each successful submission. It uses the same
                // client interface and authorized REST client as the submit did.
                new DCAPIPoll(mClientInterface, mDCAuthorizationRestClient).poll(apiResponseHandler, response);
            }

            @Override
            public void onError(DCError dcError) {
                apiResponseHandler.onError(dcError);
            }


        }, dcapiInitBuilder, progressHandler);
    }

    @Override
    public DCAPIGetStatusResponse callSync(R initBuilder, DCAPIProgressHandler progressHandler) throws IOException, ServiceThrottledException {

        // The first request. IOException and ServiceThrottledException from it propagate
        // unchanged.
        DCAPIGetStatusResponse getPNGStatusResponse = super.callSync(initBuilder, progressHandler);

        // For synchronous call, we need to make get status API calls till the job succeeds or fails
        if (getPNGStatusResponse.getJobUri() != null && !(getPNGStatusResponse.getStatus() != null&&
                (getPNGStatusResponse.getStatus() == Status.FAILED || getPNGStatusResponse.getStatus() == Status.DONE))) {
            // The monitor sees the first, unfinished response before any status call is made.
            if(mDCStatusMonitor!=null)
                mDCStatusMonitor.onStatusUpdate(getPNGStatusResponse);
            DCGetStatus dcGetStatus = new DCGetStatus(mDCAPIClientInterface, mDCAuthorizationRestClient);
            while (getPNGStatusResponse.getJobUri() != null && !(getPNGStatusResponse.getStatus() != null&&
                    (getPNGStatusResponse.getStatus() == Status.FAILED || getPNGStatusResponse.getStatus() == Status.DONE))) {
                try {
                    // Waits the server-given retry interval, which Thread.sleep reads as
                    // milliseconds. With no interval, the next status call runs at once.
                    if (getPNGStatusResponse.getRetryInterval() != null) {
                        Thread.sleep(getPNGStatusResponse.getRetryInterval().intValue());
                    }
                    // Each pass replaces the response with the latest status read from the job
                    // URI, and the loop condition is then checked on that new response. An
                    // IOException or ServiceThrottledException from a status call ends polling and
                    // propagates.
                    getPNGStatusResponse = dcGetStatus.callSync(new DCGetJobStatusInitBuilder(getPNGStatusResponse
                            .getJobUri().toString()), null);
                    if(mDCStatusMonitor!=null)
                        mDCStatusMonitor.onStatusUpdate(getPNGStatusResponse);
                } catch (InterruptedException exception) {
                    // An interruption stops polling and returns the last status seen, which may
                    // still be unfinished.
                    BBLogUtils.logException("DCAPILibraryTag", exception);
                    break;
                }
            }
        }
        return getPNGStatusResponse;
    }

}
