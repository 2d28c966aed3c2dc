/*
 * Refreshes the auth tokens on a background thread when a network is available, and sorts the
 * outcome into offline or timeout, success, or failure with an HTTP status code. It only logs the
 * outcome and does not report it to any caller.
 */
package com.adobe.libs.services.auth;

import com.adobe.libs.buildingblocks.utils.BBAsyncTask;
import com.adobe.libs.buildingblocks.utils.BBNetworkUtils;
import com.adobe.libs.services.SVCloudNetworkManager;
import com.adobe.libs.services.content.SVContext;
import com.adobe.libs.services.utils.SVUtils;

import java.net.SocketTimeoutException;

public class SVRefreshAuthenticationAsyncTask extends BBAsyncTask<Void, Void, Void> {

    private boolean mTaskSuccess = true;
    /**
     * Stays at -1 unless a non-timeout exception supplies a status code.
     */
    private int mStatusCode = -1;
    private boolean mIsOfflineOrTimeOutError = false;

    @Override
    protected Void doInBackground(Void... voids) {

        if (BBNetworkUtils.isNetworkAvailable(SVContext.getInstance().getAppContext())) {
            // If the task is already cancelled, the refresh is skipped and every flag keeps its
            // default, so the outcome reads as success.
            if (!isCancelled()) {
                try {
                    SVCloudNetworkManager.refreshTokens();
                } catch (SocketTimeoutException e) {
                    mIsOfflineOrTimeOutError = true;
                } catch (Exception e) {
                    mStatusCode = SVCloudNetworkManager.getStatusCodeFromException(e);
                    String errorCode = SVCloudNetworkManager.getErrorCodeFromException(e);
                    mTaskSuccess = false;
                    SVUtils.logit("ARRefreshAuthenticationAsyncTask not succeeded " + mStatusCode + " " + errorCode);
                }
            }
        } else {
            mIsOfflineOrTimeOutError = true;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Offline or timeout is checked first, so it takes precedence over the success flag.
        if (mIsOfflineOrTimeOutError) {
            SVUtils.logit("refresh authentication  Offline/Time out error");
        } else if (mTaskSuccess) {
            SVUtils.logit("refresh authentication success");
        } else {
            SVUtils.logit("refresh authentication failure - statusCode: " + mStatusCode);
        }
    }
}
