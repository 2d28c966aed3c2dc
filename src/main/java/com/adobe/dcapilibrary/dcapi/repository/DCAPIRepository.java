package com.adobe.dcapilibrary.dcapi.repository;

import android.content.Context;

import com.adobe.dcapilibrary.dcapi.DCAPIResponseHandler;
import com.adobe.dcapilibrary.dcapi.client.DCAPIClient;
import com.adobe.dcapilibrary.dcapi.core.DCAuthorizationRestClient;
import com.adobe.dcapilibrary.dcapi.core.DCDiscoveryAPI;
import com.adobe.dcapilibrary.dcapi.model.discovery.discover.DCAPIDiscoveryResponse;
import com.adobe.libs.dcnetworkingandroid.ServiceThrottledException;

import java.io.IOException;

/**
 * <p><b>Class : </b>DCAPIRepository</p>
 * <p><b>Description : </b>
 * This is a DCAPIRepository class that implements DCAPIRepositoryInterface
 *  -
 *  it fetches the results from Discovery API from remote service.
 *  Decouples the Data storage layer from Model in MVP.
 *  Currently fetches the discovery response only.
 *  </p>
 */
public class DCAPIRepository implements DCAPIRepositoryInterface<DCAPIDiscoveryResponse> {
    /**
     * Set once in the constructor and reused by every fetch, so all calls go to the same
     * environment with the same authorization client.
     */
    private DCAPIClient.ClientEnvironments mClientEnvironment;
    private DCAuthorizationRestClient mDCAuthorizationRestClient;

    public DCAPIRepository(DCAPIClient.ClientEnvironments clientEnvironment,
                           DCAuthorizationRestClient dcAuthorizationRestClient) {
        mClientEnvironment = clientEnvironment;
        mDCAuthorizationRestClient = dcAuthorizationRestClient;
    }

    @Override
    public void fetchResponse(Context context, DCAPIResponseHandler<DCAPIDiscoveryResponse> dcapiResponseHandler) {
        // Each call builds a new task, so repeated calls start independent fetches. The result
        // reaches dcapiResponseHandler later, not on return from this method.
        DCAPIGetDiscoveryAsyncTask getDiscoveryAsyncTask = new DCAPIGetDiscoveryAsyncTask(dcapiResponseHandler, context, mClientEnvironment, mDCAuthorizationRestClient);
        getDiscoveryAsyncTask.taskExecute();
    }

    @Override
    public DCAPIDiscoveryResponse fetchResponseSync(Context context) throws IOException, ServiceThrottledException {
        // Runs on the calling thread and blocks until the response is available. IOException and
        // ServiceThrottledException reach the caller unchanged.
        DCAPIDiscoveryResponse dcapiDiscoveryResponse = DCDiscoveryAPI.getInstance().fetchDiscoveryResponse(context, mClientEnvironment,mDCAuthorizationRestClient);

        return dcapiDiscoveryResponse;
    }
}
