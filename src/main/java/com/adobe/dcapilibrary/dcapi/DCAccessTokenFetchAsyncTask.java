/*
 * Runs the token call in doInBackground and reports in onPostExecute, with mError as the only link
 * between the two steps. A catch block sets it, and onPostExecute checks it first, so a recorded
 * failure always wins over the token. A null token returned without an exception still goes to
 * onFetchAccessToken.
 */
package com.adobe.dcapilibrary.dcapi;

import com.adobe.dcapilibrary.dcapi.client.DCAPIClient;
import com.adobe.libs.buildingblocks.utils.BBAsyncTask;
import com.adobe.libs.dcnetworkingandroid.DCHTTPError;
import com.adobe.libs.dcnetworkingandroid.ServiceThrottledException;

import java.io.IOException;

/** Fetches the access token off the main thread and hands it (or the failure) to the listener. */
public class DCAccessTokenFetchAsyncTask extends BBAsyncTask<Void, Void, String> {
    private final DCAPIClient.DCAPIClientInterface mClientInterface;
    private final DCAccessTokenFetchListener mListener;
    private DCHTTPError mError;

    public DCAccessTokenFetchAsyncTask(DCAPIClient.DCAPIClientInterface clientInterface, DCAccessTokenFetchListener listener) {
        mClientInterface = clientInterface;
        mListener = listener;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            return mClientInterface.getAccessToken();
        } catch (ServiceThrottledException e) {
            // 429 is the HTTP status for too many requests.
            mError = new DCHTTPError(429, e.getMessage());
        } catch (IOException e) {
            // 600, the code DCError's comment gives for no network, covers every other I/O
            // failure.
            mError = new DCHTTPError(600, e.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(String token) {
        if (mError != null) {
            mListener.onError(mError);
        } else {
            mListener.onFetchAccessToken(token);
        }
    }
}
