/*
 * Runs DCDiscoveryAPI.fetchDiscoveryResponse in doInBackground and reports the outcome to a
 * DCAPIResponseHandler in onPostExecute. doInBackground records a DCError when the fetch throws,
 * and onPostExecute chooses onError or onSuccess from that field. The error state belongs to the
 * instance, so one task serves one fetch.
 */
package com.adobe.dcapilibrary.dcapi.repository;

import android.content.Context;

import com.adobe.dcapilibrary.dcapi.DCAPIResponseHandler;
import com.adobe.dcapilibrary.dcapi.DCError;
import com.adobe.dcapilibrary.dcapi.client.DCAPIClient;
import com.adobe.dcapilibrary.dcapi.core.DCAuthorizationRestClient;
import com.adobe.dcapilibrary.dcapi.core.DCDiscoveryAPI;
import com.adobe.dcapilibrary.dcapi.model.discovery.discover.DCAPIDiscoveryResponse;
import com.adobe.libs.buildingblocks.utils.BBAsyncTask;
import com.adobe.libs.dcnetworkingandroid.ServiceThrottledException;

import java.io.IOException;

/** Gets the discovery document (memory, preferences or server) off the main thread. */
class DCAPIGetDiscoveryAsyncTask extends BBAsyncTask<Void, Void, DCAPIDiscoveryResponse> {
    private final DCAPIResponseHandler<DCAPIDiscoveryResponse> mResponseHandler;
    private final Context mContext;
    private final DCAPIClient.ClientEnvironments mEnvironment;
    private final DCAuthorizationRestClient mRestClient;
    /**
     * Written by doInBackground and read by onPostExecute; non-null means the fetch failed.
     */
    private DCError mError;

    DCAPIGetDiscoveryAsyncTask(DCAPIResponseHandler<DCAPIDiscoveryResponse> responseHandler, Context context,
                               DCAPIClient.ClientEnvironments environment, DCAuthorizationRestClient restClient) {
        mResponseHandler = responseHandler;
        mContext = context;
        mEnvironment = environment;
        mRestClient = restClient;
    }

    @Override
    protected DCAPIDiscoveryResponse doInBackground(Void... voids) {
        // Throttling keeps its own error code, so handlers can tell it from other failures; any
        // other IOException maps to code 600. Both paths return null.
        try {
            return DCDiscoveryAPI.getInstance().fetchDiscoveryResponse(mContext, mEnvironment, mRestClient);
        } catch (ServiceThrottledException e) {
            mError = new DCError(DCDiscoveryAPI.SERVICE_THROTTLED_ERROR_CODE, e.getMessage());
        } catch (IOException e) {
            mError = new DCError(600, e.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(DCAPIDiscoveryResponse response) {
        // The error is checked first because a failed fetch also passes null here; a successful
        // fetch that returns null still goes to onSuccess.
        if (mError != null) {
            mResponseHandler.onError(mError);
        } else {
            mResponseHandler.onSuccess(response);
        }
    }
}
