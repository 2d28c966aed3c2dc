package com.adobe.dcapilibrary.dcapi.core.polling;

import android.os.Handler;

import com.adobe.dcapilibrary.dcapi.DCAPIResponseHandler;
import com.adobe.dcapilibrary.dcapi.DCError;
import com.adobe.dcapilibrary.dcapi.client.DCAPIClient;
import com.adobe.dcapilibrary.dcapi.client.jobs.builder.DCGetJobStatusInitBuilder;
import com.adobe.dcapilibrary.dcapi.core.DCAuthorizationRestClient;
import com.adobe.dcapilibrary.dcapi.impl.DCGetStatus;
import com.adobe.dcapilibrary.dcapi.model.job.getStatusAPIResponse.DCAPIGetStatusResponse;
import com.adobe.dcapilibrary.dcapi.model.job.getStatusAPIResponse.Status;
import com.adobe.libs.buildingblocks.utils.BBLogUtils;

/**
 * Drives one job-status poll chain. QUEUED and IN_PROGRESS schedule another GET status request.
 * DONE, any other status, a null response or a request error end the chain with one onSuccess or
 * onError call.
 */
public class DCAPIPoll implements DCAPIPollInterface<DCAPIGetStatusResponse> {

    /**
     * Both clients are reused for every GET status request in the chain.
     */
    private DCAPIClient.DCAPIClientInterface mClientInterface;
    private DCAuthorizationRestClient mDCAuthorizationRestClient;

    public DCAPIPoll(DCAPIClient.DCAPIClientInterface clientInterface, DCAuthorizationRestClient
            dcAuthorizationRestClient) {
        mClientInterface = clientInterface;
        mDCAuthorizationRestClient = dcAuthorizationRestClient;
    }

    /**
     * Takes the first status response. Later rounds re-enter handleGetStatusResponse from the GET
     * status callback, not through this method.
     */
    @Override
    public void poll(DCAPIProgressMonitor<DCAPIGetStatusResponse> apiProgressMonitor, DCAPIGetStatusResponse
            apiGetStatusResponse) {
        // Handling of GetStatusResponse
        handleGetStatusResponse(apiGetStatusResponse, apiProgressMonitor);
    }

    /**
     * Handles getStatusResponse based on getStatus in {@link Status}
     *
     * @param dcapiGetStatusResponse
     * @param apiProgressMonitor
     */
    private void handleGetStatusResponse(
            DCAPIGetStatusResponse dcapiGetStatusResponse,
            DCAPIProgressMonitor<DCAPIGetStatusResponse> apiProgressMonitor) {
        // A null response is reported as error 603 instead of being thrown, and no further poll is
        // scheduled.
        if (dcapiGetStatusResponse == null) {
            apiProgressMonitor.onError(new DCError(603, "Some error in parsing data."));
        } else {
            // DONE is terminal: the full response is handed over and nothing more is scheduled.
            if (dcapiGetStatusResponse.getStatus().equals(Status.DONE)) {
                apiProgressMonitor.onSuccess(dcapiGetStatusResponse);
            } else if (dcapiGetStatusResponse.getStatus().equals(Status.IN_PROGRESS)) {
                apiProgressMonitor.onProgressUpdate(dcapiGetStatusResponse.getProgress());
                // The next poll uses the job URI and retry interval from this response, so the
                // delay can change from round to round.
                pollAfterRetryInterval(apiProgressMonitor, dcapiGetStatusResponse.getJobUri().toString(),
                        dcapiGetStatusResponse.getRetryInterval());
            } else if (dcapiGetStatusResponse.getStatus().equals(Status.QUEUED)) {
                // This fires on every QUEUED round, so the monitor may get onRequestSubmitted more
                // than once.
                apiProgressMonitor.onRequestSubmitted();
                pollAfterRetryInterval(apiProgressMonitor, dcapiGetStatusResponse.getJobUri().toString(),
                        dcapiGetStatusResponse.getRetryInterval());
            } else {
                // Every status other than DONE, IN_PROGRESS and QUEUED ends polling, with the
                // error status and code taken from the response.
                apiProgressMonitor.onError(new DCError(dcapiGetStatusResponse.getError().getStatus(),
                        dcapiGetStatusResponse.getError().getCode()));
            }
        }
    }

    /**
     * @param apiProgressMonitor {@link DCAPIProgressMonitor}
     * @param jobUri             Get job status relative path
     * @param retryInterval      Delay before the next poll for job status
     */
    private void pollAfterRetryInterval(final DCAPIProgressMonitor<DCAPIGetStatusResponse>
                                                apiProgressMonitor, final String jobUri,
                                        final Integer retryInterval) {
        // Post delayed a Runnable with interval as Retry-After
        new Handler().postDelayed(new Runnable() {
            // Runs on the Looper of the thread that created the Handler. That thread must have a
            // Looper, or new Handler() throws. The Integer retry interval is unboxed as the delay
            // in milliseconds.
            @Override
            public void run() {
                BBLogUtils.logWithTag("DCAPILibraryTag", "getStatus jobUri = " + jobUri + "retryInterval = " +
                        String.valueOf(retryInterval));
                // Invoke the Get status request
                invokeGetStatusRequest(apiProgressMonitor, jobUri);
            }
        }, retryInterval);
    }

    /**
     * Invokes the Get job status request
     *
     * @param apiProgressMonitor {@link DCAPIProgressMonitor}
     * @param jobUri             URI For which GET job status is to be invoked
     */
    private void invokeGetStatusRequest(final DCAPIProgressMonitor<DCAPIGetStatusResponse> apiProgressMonitor,
                                        final String jobUri) {
        // Get Jobs resource
        DCGetStatus getJobsResource = new DCGetStatus(mClientInterface,
                mDCAuthorizationRestClient);
        // Call the resource
        getJobsResource.call(new DCAPIResponseHandler<DCAPIGetStatusResponse>() {
                                 // Handle Success of GET job status API Request
                                 @Override
                                 public void onSuccess(DCAPIGetStatusResponse dcBaseResponse) {
                                     // Handling of GetStatusResponse
                                     handleGetStatusResponse(dcBaseResponse, apiProgressMonitor);
                                 }

                                 // Handle error of GET job status API Request
                                 @Override
                                 public void onError(DCError dcError) {
                                     // Notify user of error
                                     apiProgressMonitor.onError(dcError);
                                 }
                             },
                new DCGetJobStatusInitBuilder(jobUri), null);
    }
}
